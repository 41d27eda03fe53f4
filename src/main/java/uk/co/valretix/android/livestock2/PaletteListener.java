package uk.co.valretix.android.livestock2;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.graphics.Palette;

/**
 * Colours a card from its thumbnail's palette. It tints the action bar only for page 0 while help
 * is still enabled.
 */
class PaletteListener implements Palette.PaletteAsyncListener {
	final ThumbnailLoadListener owner;
	
	
	PaletteListener(ThumbnailLoadListener listener) {
		owner = listener;
	}

	@Override
	public void onGenerated(Palette palette) {
		
		Palette.Swatch swatch = palette.getVibrantSwatch();
		
		if (swatch != null) {
			int colour = swatch.getRgb();
			
			if (owner.adapter.gallery.helpEnabled && owner.boundPosition == 0) {
				ColorDrawable colourDrawable = new ColorDrawable(colour);
				colourDrawable.setAlpha(255);
				owner.bar.setBackgroundDrawable(colourDrawable);
			}
		}
		
		// A light muted swatch is preferred, with light vibrant as the fallback. It fills the
		// back panel and the label backgrounds.
		swatch = palette.getLightMutedSwatch();
		
		if (swatch == null) {
			swatch = palette.getLightVibrantSwatch();
		}
		
		if (swatch != null) {
			int colour = swatch.getRgb();
			owner.backLayout.setBackgroundColor(colour);
			owner.titleView.setBackgroundColor(colour);
			owner.dateView.setBackgroundColor(colour);
			owner.dlsView.setBackgroundColor(colour);
		}
		
		// Dark swatches are used for the text colour and the front panel.
		swatch = palette.getDarkVibrantSwatch();
		
		if (swatch == null) {
			swatch = palette.getDarkMutedSwatch();
		}
		
		if (swatch != null) {
			int colour = swatch.getRgb();
			owner.titleView.setTextColor(colour);
			owner.dateView.setTextColor(colour);
			owner.dlsView.setTextColor(colour);
			owner.frontLayout.setBackgroundColor(colour);
		}
		
		// Cleared after the first palette arrives, so only one card can tint the bar.
		owner.adapter.gallery.helpEnabled = false;
	}

}
