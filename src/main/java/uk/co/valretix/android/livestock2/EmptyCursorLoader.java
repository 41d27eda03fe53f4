/*
 * A cursor loader whose background load and query both return null, so it never delivers a cursor.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;

public class EmptyCursorLoader extends SimpleCursorLoader {
	@Override
	public Cursor loadInBackground() {
		return query();
	}

	public EmptyCursorLoader(Context context) {
		super(context);
	}

	@Override
	public Cursor query() {
		return null;
	}
}
