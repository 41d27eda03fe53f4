package uk.co.valretix.android.livestock2;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image-loader callback that starts palette extraction once the thumbnail has loaded.
 */
class ThumbnailLoadListener implements ImageLoadingListener {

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
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// Palette generation runs off the UI thread. The colours are applied in PaletteListener.
		Palette.generateAsync(bitmap, new PaletteListener(this));
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason reason) {
		
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	
	
}
