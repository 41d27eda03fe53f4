/*
 * Broadcast receiver that reacts only to the recent-scrape-done action by posting message code 1
 * to LiveStock's statsHandler, so the refresh runs on that handler's thread.
 */
package uk.co.valretix.android.livestock2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScrapeDoneReceiver extends BroadcastReceiver {
    final LiveStock stock;

    public ScrapeDoneReceiver(LiveStock stock) {
        super();
        this.stock = stock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (intent.getAction().equals(
                "uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_RECENT_SCRAPE_DONE") ) {
            // Code 1 is the value UpdateHandler turns into a stats refresh and redraw of recent
            // sales.
            stock.statsHandler.sendEmptyMessage(1);
        }
    }

}
