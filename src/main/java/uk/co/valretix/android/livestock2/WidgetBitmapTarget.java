/*
 * An image-loader listener that, when an image finishes loading, puts the bitmap into the widget
 * RemoteViews under the view id j. If notify is set, it also broadcasts
 * ACTION_LIVESTOCK_WIDGET_UPDATE2.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WidgetBitmapTarget extends
		SimpleImageLoadingListener {
	WidgetBitmapTarget(LiveStock4x2WidgetProvider liveStock4x2WidgetProvider,
			RemoteViews views2, int i, boolean b, Context context) {
		provider = liveStock4x2WidgetProvider;
		views = views2;
		j = i;
		notify = b;
		this.context = context;
	}

	final LiveStock4x2WidgetProvider provider;
	final RemoteViews views;
	final int j;
	final boolean notify;
	final Context context;

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The bitmap is only recorded in the RemoteViews. It is not shown on screen until those
		// views are applied to a widget.
		views.setImageViewBitmap(j, loadedImage);
		if (notify) {
			Intent i = new Intent(
					"uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_WIDGET_UPDATE2"); 
			context.sendBroadcast(i);
		}

	}
}
