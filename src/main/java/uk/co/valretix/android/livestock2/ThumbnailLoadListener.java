package uk.co.valretix.android.livestock2;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Image-loader callback that starts palette extraction once the thumbnail has loaded.
 */
class ThumbnailLoadListener implements com.a.a.b.a.c {

	final SalesGalleryAdapter adapter;
	final int position;
	final ActionBar bar;
	final RelativeLayout thumbLayout;
	final TextView titleView;
	final TextView titleBackView;
	final TextView dateView;
	final RelativeLayout backLayout;
	
	int boundPosition;

	/**
	 * The arguments are received in a different order from the caller's. The caller passes back,
	 * title, date, dls and front into these slots.
	 */
	ThumbnailLoadListener(SalesGalleryAdapter adapter, int position, ActionBar bar, RelativeLayout thumbLayout,
			TextView titleView, TextView titleBackView, TextView dateView, RelativeLayout backLayout) {
		this.adapter = adapter;
		this.position = position;
		this.bar = bar;
		this.thumbLayout = thumbLayout;
		this.titleView = titleView;
		this.titleBackView = titleBackView;
		this.dateView = dateView;
		this.backLayout = backLayout;
		boundPosition = position;
	}
	

	@Override
	public void b() {
		
	}
	
	@Override
	public void a(Bitmap bitmap) {
		// Palette generation runs off the UI thread. The colours are applied in PaletteListener.
		Palette.generateAsync(bitmap, new PaletteListener(this));
	}
	
	@Override
	public void a(com.a.a.b.a.a_2 reason) {
		
	}
	
	@Override
	public void a() {
		
	}
	
	
}
