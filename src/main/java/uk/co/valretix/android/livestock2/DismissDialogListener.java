/*
 * Dialog button handler that removes LiveStock's managed dialog with id 3.
 */
package uk.co.valretix.android.livestock2;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final LiveStock stock;

    DismissDialogListener(LiveStock stock) {
        this.stock = stock;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // removeDialog drops the managed instance, so the next showDialog for this id builds the
        // dialog again.
        stock.removeDialog(LiveStock.DLG_MESSAGE);
    }
}
