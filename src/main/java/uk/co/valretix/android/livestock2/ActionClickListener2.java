/*
 * Handles a click by passing the stored callback to the static d.a method. The LiveStock reference
 * is kept, but onClick does not use it.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

import a.a.a.a.a.d;

class ActionClickListener2 implements View.OnClickListener {
    final LiveStock stock;
    final d callback;

    ActionClickListener2(LiveStock stock, d callback) {
        this.stock = stock;
        this.callback = callback;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The clicked view is not passed on; only the callback given to the constructor is.
        d.a(callback);
    }
}
