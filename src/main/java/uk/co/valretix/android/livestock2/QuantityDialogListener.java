/*
 * Dialog button handler that reads a number from an EditText and, when it is positive, asks the
 * data store to mark a file scrape as pending for that quantity.
 */
package uk.co.valretix.android.livestock2;

import android.content.DialogInterface;
import android.widget.EditText;

class QuantityDialogListener implements DialogInterface.OnClickListener {
    final EditText text;
    final LiveStock stock;

    QuantityDialogListener(LiveStock stock, EditText text) {
        this.stock = stock;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 marks "no valid number"; blank or non-numeric text leaves it there, so nothing is
        // scheduled.
        int quantity = -1;
        try {
            String value = text.getText().toString().trim();
            quantity = Integer.parseInt(value);
        } catch (NumberFormatException nfe) { /* ignore */ }
        // Zero and negative entries are ignored as well, so only 1 and above reach the data store.
        if (quantity > 0) {
            stock.dataStore.markFileScrapePending(quantity, -1);
        }
    }
}
