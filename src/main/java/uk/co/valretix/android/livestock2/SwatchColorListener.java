/*
 * Applies colours from a palette built from the loaded image. A light swatch colours the
 * backgrounds, a vibrant or muted swatch colours the action bar, and a dark swatch colours the
 * file number, the description text and two columns of the info table. Each step falls back to a
 * second swatch and is skipped when neither exists. All views come from the ImageColorListener
 * that started the generation.
 */
package uk.co.valretix.android.livestock2;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Palette.PaletteAsyncListener;
import android.support.v7.graphics.Palette.Swatch;
import android.view.ViewGroup;
import android.widget.TextView;

class SwatchColorListener implements PaletteAsyncListener {

	final ImageColorListener holder;
	
	SwatchColorListener(ImageColorListener h) {
		holder = h;
	}
	
	@Override
	public void onGenerated(Palette palette) {
    	// Light vibrant is preferred and light muted is the fallback; the backgrounds stay
    	// unchanged if both are missing or either view is null.
    	Swatch swatch = palette.getLightVibrantSwatch();
    	if (swatch == null)
    		swatch = palette.getLightMutedSwatch();
    	if (swatch != null && holder.layout != null && holder.descriptionView != null) {
            holder.layout.setBackgroundColor(swatch.getRgb());
            holder.descriptionView.setBackgroundColor(swatch.getRgb());
    	}
    	swatch = palette.getVibrantSwatch();
    	if (swatch == null)
    		swatch = palette.getMutedSwatch();
    	if (swatch != null) {
    		int rgb = swatch.getRgb();
    		ActionBar bar = holder.activity.getSupportActionBar();
    		bar.setBackgroundDrawable(new ColorDrawable(rgb));
    		// The main and split action bars get the same colour.
    		bar.setSplitBackgroundDrawable(new ColorDrawable(rgb));
    	}
    	swatch = palette.getDarkMutedSwatch();
    	if (swatch == null)
    		swatch = palette.getDarkVibrantSwatch();
    	if (swatch != null && holder.layout != null && holder.descriptionView != null) {
            int rgb = swatch.getRgb();
            ((TextView) holder.layout.findViewById(R.id.fileNumber)).setTextColor(rgb);
            holder.descriptionView.setTextColor(rgb);
            ViewGroup infoTable = (ViewGroup) holder.layout.findViewById(R.id.imgTable);
            if (infoTable != null) {
            	// Each row must be a ViewGroup whose children 0 and 2 are TextViews; only those
            	// two are recoloured.
            	for (int r = 0; r < infoTable.getChildCount(); r++) {
	            	ViewGroup row = (ViewGroup) infoTable.getChildAt(r);
	            	((TextView) row.getChildAt(0)).setTextColor(rgb);
	            	((TextView) row.getChildAt(2)).setTextColor(rgb);
            	}
            }    		
    	}
	}

}
