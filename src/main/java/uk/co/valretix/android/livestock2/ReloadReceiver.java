/*
 * Broadcast receiver that, on any intent, asks LiveStock to apply the date offset and refresh,
 * passing true.
 */
package uk.co.valretix.android.livestock2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReloadReceiver extends BroadcastReceiver {
    final LiveStock stock;

    public ReloadReceiver(LiveStock stock) {
        super();
        this.stock = stock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are ignored; every broadcast this receiver gets triggers
        // the same refresh.
        stock.setDateOffsetAndRefresh(true);
    }
}
