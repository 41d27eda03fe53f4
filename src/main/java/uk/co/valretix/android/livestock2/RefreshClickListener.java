/*
 * Handles a click by making LiveStock reset its state and refresh.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final LiveStock stock;

    RefreshClickListener(LiveStock stock) {
        this.stock = stock;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // All work is delegated; the clicked view is not used.
        stock.resetAndRefresh();
    }
}
