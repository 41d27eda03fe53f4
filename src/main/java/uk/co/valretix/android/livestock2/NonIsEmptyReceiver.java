/*
 * Broadcast receiver that keeps a reference to its LiveStockNonIS screen and does nothing when a
 * broadcast arrives.
 */
package uk.co.valretix.android.livestock2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NonIsEmptyReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public NonIsEmptyReceiver(LiveStockNonIS screen) {
		super();
		this.screen = screen;
	}

	final LiveStockNonIS screen;

}
