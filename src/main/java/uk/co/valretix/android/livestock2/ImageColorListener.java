package uk.co.valretix.android.livestock2;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.loader.core.listener.ImageLoadListener;
import com.image.loader.core.listener.LoadFailure;

/**
 * Colours the details screen from the loaded image: when a bitmap arrives, its palette is computed
 * off the UI thread and applied by SwatchColorListener.
 */
class ImageColorListener implements ImageLoadListener {

	final ImageDetailsFragment fragment;
	final RelativeLayout layout;
	final TextView titleView;
	final ActionBarActivity activity;
	
	ImageColorListener(ImageDetailsFragment f, RelativeLayout l, TextView t, ActionBarActivity a) {
		fragment = f;
		layout = l;
		titleView = t;
		activity = a;
	}
	
	@Override
	public void applyPalette(Bitmap bmp) {
		// Colouring happens later in the async callback, so the views held here must still be
		// alive when it fires.
		Palette.generateAsync(bmp, new SwatchColorListener(this));
	}
	
	@Override
	public void onLoadCancelled() {		
	}

	@Override
	public void onLoadFailed(LoadFailure reason) {
	}

	@Override
	public void onLoadStarted() {
	}

}
