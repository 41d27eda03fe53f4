/*
 * Formats two cursor columns for the stats list: totalroyalty gets a leading dollar sign, and
 * title has its HTML turned into plain text.
 */
package uk.co.valretix.android.livestock2;

import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class StatsViewBinder implements SimpleCursorAdapter.ViewBinder {
    @Override
    public boolean setViewValue(View v, Cursor c, int col) {
        int processedBy=0;
        if (col==c.getColumnIndex("totalroyalty")) {
            processedBy++;
            ((TextView)v).setText("$"+c.getString(col));
        }
        if (col==c.getColumnIndex("title")) {
            processedBy+=2;
            ((TextView)v).setText(Html.fromHtml(c.getString(col)).toString());
        }
        // true tells SimpleCursorAdapter this binder set the view; false lets the adapter bind
        // other columns its default way.
        return processedBy>0;
    }
}
