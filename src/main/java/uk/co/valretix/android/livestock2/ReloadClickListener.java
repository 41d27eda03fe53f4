/*
 * Handles a click by asking LiveStock to advance its file type and refresh for the current date
 * offset.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final LiveStock stock;

    ReloadClickListener(LiveStock stock) {
        this.stock = stock;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Set before the refresh call, so the refresh can read the flag.
        stock.advanceFileType = true;
        stock.setDateOffsetAndRefresh(false);
    }
}
