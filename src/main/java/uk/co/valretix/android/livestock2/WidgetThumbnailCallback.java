/*
 * Image loading listener that puts a finished thumbnail into the widget's remote views. When told
 * to at construction, it also broadcasts the widget update action.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WidgetThumbnailCallback extends SimpleImageLoadingListener {

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// Only a successful load reaches here; failed or cancelled loads leave the thumbnail
		// unchanged, since no other callback is overridden.
		views.setImageViewBitmap(R.id.bigwidget_thumb, bitmap);
		if (broadcastUpdate) {
			Intent updateIntent = new Intent("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_WIDGET_UPDATE2");
			context.sendBroadcast(updateIntent);
		}
	}

	WidgetThumbnailCallback(LiveStockLargeWidgetProvider provider, RemoteViews vws, boolean broadcastUpdate, Context context) {
		super();
		this.provider = provider;
		views = vws;
		this.broadcastUpdate = broadcastUpdate;
		this.context = context;
	}
	
	final LiveStockLargeWidgetProvider provider;
	final RemoteViews views;
	final boolean broadcastUpdate;
	final Context context;
}
