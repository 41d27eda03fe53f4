/*
 * Broadcast receiver that reloads the screen's recent sales fragment whenever a broadcast it is
 * registered for arrives, ignoring the intent's contents.
 */
package uk.co.valretix.android.livestock2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NonIsRefreshReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		screen.recentSalesFragment.reloadSales();
	}
	NonIsRefreshReceiver(LiveStockNonIS screen) {
		super();
		this.screen = screen;
	}
	final LiveStockNonIS screen;
}
