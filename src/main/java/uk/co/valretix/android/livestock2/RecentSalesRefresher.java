/*
 * Rebuilds the recent-sales list: it closes the old cursor, queries up to 100 filtered recent
 * downloads, updates the latest-sale display, installs a new SalesListAdapter, and switches
 * between the list and a placeholder. It reads and writes LiveStock's recentCursor and
 * recentAdapter and touches views, so it has to run on the UI thread.
 */
package uk.co.valretix.android.livestock2;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

class RecentSalesRefresher implements Runnable {
    final LiveStock stock;
    final ListView listView;

    RecentSalesRefresher(LiveStock stock, ListView listView) {
        this.stock = stock;
        this.listView = listView;
    }

    @Override
    public void run() {
        if (stock.recentCursor != null) {
            try {
                // Management is stopped before closing, so the activity does not later try to
                // requery or close a cursor that is already closed.
                stock.stopManagingCursor(stock.recentCursor);
                stock.recentCursor.close();
            }
            catch (Exception e) {
                // A failure to close is only logged, and the refresh still goes on with a new
                // cursor.
                Log.e("LiveStock", "Closing recentSalesCursor 1: " + e.getMessage());
            }
        }
        stock.recentCursor =
                stock.dataStore.getRecentDownloadsFiltered(100);
        stock.startManagingCursor(stock.recentCursor);
        // The new cursor is passed here before the adapter is built from it.
        stock.updateLatestSale(stock.recentCursor);
        stock.recentAdapter = new SalesListAdapter(stock,
                stock.recentCursor);
        listView.setAdapter(stock.recentAdapter);
        listView.setOnItemClickListener(stock.recentClickListener);
        // With rows, the list is shown and the placeholder hidden; with none, the placeholder text
        // is changed but neither view's visibility is.
        if (stock.recentCursor.getCount() > 0) {
            stock.findViewById(R.id.recentSalesList).setVisibility(View.VISIBLE);
            stock.findViewById(R.id.recentSalesPlaceholder).setVisibility(View.GONE);
        }
        else {
            // stock.recentCursor is zero length.
            TextView tv = (TextView)
                    stock.findViewById(R.id.recentSalesPlaceholder);
            tv.setText(R.string.tap_refresh);
            // 20 scaled pixels, independent of the row font-size setting.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }
}
