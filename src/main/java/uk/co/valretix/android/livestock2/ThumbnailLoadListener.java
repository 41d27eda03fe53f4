/*
 * Receives the image loader's callbacks for one gallery card. When the thumbnail bitmap arrives,
 * it starts palette generation in the background, and a PaletteListener then recolours the card's
 * back, labels and front panel, and for the help page the action bar. The cancel, failure and
 * start callbacks do nothing, so a failed load leaves the card in its inflated colours.
 */
package uk.co.valretix.android.livestock2;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ThumbnailLoadListener implements ImageLoadingListener {

	final SalesGalleryAdapter adapter;
	final int position;
	final ActionBar bar;
	final RelativeLayout backLayout;
	final TextView titleView;
	final TextView dateView;
	final TextView dlsView;
	final RelativeLayout frontLayout;
	
	/**
	 * Read by PaletteListener: only position 0 may recolour the action bar, and only while the
	 * gallery's help is enabled.
	 */
	int boundPosition;

	/**
	 * The caller passes the page's back layout, title, date, dls and front layout.
	 */
	ThumbnailLoadListener(SalesGalleryAdapter adapter, int position, ActionBar bar, RelativeLayout backLayout,
			TextView titleView, TextView dateView, TextView dlsView, RelativeLayout frontLayout) {
		this.adapter = adapter;
		this.position = position;
		this.bar = bar;
		this.backLayout = backLayout;
		this.titleView = titleView;
		this.dateView = dateView;
		this.dlsView = dlsView;
		this.frontLayout = frontLayout;
		boundPosition = position;
	}
	

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		Palette.generateAsync(bitmap, new PaletteListener(this));
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason reason) {
		
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	
	
}
