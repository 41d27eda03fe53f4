/*
 * Starts colour extraction when an image finishes loading. The bitmap goes to Palette's
 * asynchronous generation. The SwatchColorListener created there reads this object's layout,
 * description view and activity to apply the colours. Cancelled, failed and started loads do
 * nothing, so the views keep their existing colours.
 */
package uk.co.valretix.android.livestock2;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageColorListener implements ImageLoadingListener {

	final ImageDetailsFragment fragment;
	final RelativeLayout layout;
	final TextView descriptionView;
	final ActionBarActivity activity;
	
	ImageColorListener(ImageDetailsFragment f, RelativeLayout l, TextView t, ActionBarActivity a) {
		fragment = f;
		layout = l;
		descriptionView = t;
		activity = a;
	}
	
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
		// Generation runs asynchronously, so the colours are applied some time after the image
		// appears, in SwatchColorListener.onGenerated.
		Palette.generateAsync(bmp, new SwatchColorListener(this));
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason reason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

}
