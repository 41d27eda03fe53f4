/*
 * A SimpleCursorAdapter whose constructor installs a SalesViewBinder, so earnings, view, item and
 * download columns are shown with units and money formatting.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class SalesCursorAdapter extends SimpleCursorAdapter {

    public SalesCursorAdapter(Context context, int layout, Cursor c,
                              String[] from, int[] to) {
        super(context, layout, c, from, to);
        setViewBinder(new SalesViewBinder());
    }

}
