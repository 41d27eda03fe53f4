/*
 * Handles a click by hiding the stored notice. The LiveStock reference
 * is kept, but onClick does not use it.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Crouton;

class HideNoticeClickListener implements View.OnClickListener {
    final LiveStock stock;
    final Crouton notice;

    HideNoticeClickListener(LiveStock stock, Crouton notice) {
        this.stock = stock;
        this.notice = notice;
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The clicked view is not passed on; only the notice given to the constructor is.
        Crouton.hide(notice);
    }
}
