/*
 * A SimpleCursorAdapter that installs StatsViewBinder at construction, so the royalty and title
 * columns get their special formatting.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class StatsCursorAdapter extends SimpleCursorAdapter {
    public StatsCursorAdapter (Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        setViewBinder(new StatsViewBinder());
    }
}
