/*
 * Cursor whose one getter returns the is_val column of the current row as a string;
 * getColumnIndexOrThrow throws IllegalArgumentException if the query did not select that column.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class IsValueCursor extends SQLiteCursor {
	IsValueCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public String getIsValue() {
		return this.getString(this.getColumnIndexOrThrow("is_val"));
	}
}
