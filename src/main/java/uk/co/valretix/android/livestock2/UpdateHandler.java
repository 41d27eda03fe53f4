/*
 * Runs on the thread whose Looper it was created on and turns message code 1 into a stats refresh
 * followed by redrawing recent sales.
 */
package uk.co.valretix.android.livestock2;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
    final LiveStock stock;

    UpdateHandler(LiveStock stock) {
        super();
        this.stock = stock;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                stock.setDateOffsetAndRefresh(false);
                // Runs after the date-offset refresh, so the recent-sales list is rebuilt after
                // the refresh call returns.
                stock.showRecentSales(stock.appContext);
                break;
        }
    }
}
