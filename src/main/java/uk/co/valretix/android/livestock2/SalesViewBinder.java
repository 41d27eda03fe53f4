/*
 * Formats four known cursor columns into labelled text for SimpleCursorAdapter and leaves every
 * other column to the adapter's default binding.
 */
package uk.co.valretix.android.livestock2;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

public class SalesViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Always gives two decimal places, so 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    static DecimalFormat moneyFormat = new DecimalFormat("0.00");

    /**
     * Binds the Cursor column defined by the specified index to the specified view.
     * <p/>
     * When binding is handled by this ViewBinder, this method must return true.
     * If this method returns false, SimpleCursorAdapter will attempt to handle
     * the binding on its own.
     *
     * @param view           the view to bind the data to
     * @param cursor         the cursor to get the data from
     * @param columnIndex    the column at which the data can be found in the cursor
     * @return true if the data was bound to the view, false otherwise
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean handled = false;
        // getColumnIndex returns -1 for a column the cursor lacks, and a real column index is
        // never -1, so that branch is simply skipped.
        if (columnIndex == cursor.getColumnIndex("earned")) {
            String s = cursor.getString(columnIndex);
            try {
                // If the text does not parse, s keeps its raw value and still gets the "$" prefix,
                // so "n/a" shows as "$n/a".
                float f = Float.parseFloat(s);
                s = moneyFormat.format(f);
            }
            catch (NumberFormatException nfe) { /* leave as is */ }
            ((TextView) view).setText("$" + s);
            handled = true;
        }
        else if (columnIndex == cursor.getColumnIndex("lbviews")) {
            ((TextView) view).setText(cursor.getString(columnIndex) + " views");
            handled = true;
        }
        else if (columnIndex == cursor.getColumnIndex("lbitemcount")) {
            ((TextView) view).setText(cursor.getString(columnIndex) + " items");
            handled = true;
        }
        else if (columnIndex == cursor.getColumnIndex("dls")) {
            ((TextView) view).setText(cursor.getString(columnIndex) + " DLs");
            handled = true;
        }
        // A false result tells SimpleCursorAdapter to bind the column itself.
        return handled;
    }
}
