/*
 * Recolours the action bar to match a gallery card when the pager settles on that card's page; the
 * scroll callbacks do nothing. The page is looked up by its position tag through the adapter. A
 * palette is then computed synchronously from the card's thumbnail bitmap, and its vibrant colour
 * is used when one exists.
 */
package uk.co.valretix.android.livestock2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class GalleryPageListener implements ViewPager.OnPageChangeListener {
	final SalesGallery gallery;
	final ViewPager pager;
	final ActionBar bar;
	
	GalleryPageListener(SalesGallery gallery, ViewPager pager, ActionBar bar) {
		this.gallery = gallery;
		this.pager = pager;
		this.bar = bar;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
		SalesGalleryAdapter adapter = (SalesGalleryAdapter)pager.getAdapter();
		View page = adapter.getPageView(pager, position);
		
		// Pages that have not been built yet come back null and are skipped, and devices below
		// Honeycomb keep the bar as it is.
		if (page != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		
			Drawable drawable = ((ViewGroup)page.findViewById(R.id.front)).getBackground();
			
			ImageView thumb = (ImageView)page.findViewById(R.id.thumb);
			// Assumes the thumbnail already holds a BitmapDrawable.
			BitmapDrawable bitmapDrawable = (BitmapDrawable)thumb.getDrawable();
			Bitmap thumbBitmap = bitmapDrawable.getBitmap();
	
			Palette palette = Palette.generate(thumbBitmap);
			Palette.Swatch swatch = palette.getVibrantSwatch();
			
			ColorDrawable colourDrawable;
			
			if (swatch != null) {
				int colour = swatch.getRgb();
				colourDrawable = new ColorDrawable(colour);
				colourDrawable.setAlpha(255);
			} else {
				// With no vibrant swatch, the bar takes the front panel's current colour, which
				// PaletteListener may have set from a dark swatch; that background must be a
				// ColorDrawable.
				colourDrawable = new ColorDrawable(((ColorDrawable)drawable).getColor());
			}
			
			bar.setBackgroundDrawable(colourDrawable);
			
		}
	}
	
	
}
