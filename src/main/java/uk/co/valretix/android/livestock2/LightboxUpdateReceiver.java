/*
 * Broadcast receiver that reloads the lightbox table when the service reports updated lightboxes.
 */
package uk.co.valretix.android.livestock2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LightboxUpdateReceiver extends BroadcastReceiver {
	final Lightboxes lightboxes;

	public LightboxUpdateReceiver(Lightboxes lightboxes) {
		super();
		this.lightboxes = lightboxes;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		lightboxes.reloadStats();
	}
}
