/*
 * Cursor giving the image id and rejection reason of the current row, both as strings; either
 * getter throws IllegalArgumentException if the query lacks its column.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class RejectedImageCursor extends SQLiteCursor {
	RejectedImageCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public String getImageId() {
		return this.getString(this.getColumnIndexOrThrow("imageid"));
	}

	public String getReason() {
		return this.getString(this.getColumnIndexOrThrow("reason"));
	}
}
