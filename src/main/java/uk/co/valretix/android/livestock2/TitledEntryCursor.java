/*
 * Cursor giving the title and entrydate columns of the current row as strings; either getter
 * throws IllegalArgumentException when the query did not select its column.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class TitledEntryCursor extends SQLiteCursor {
	TitledEntryCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public String getTitle() {
		return this.getString(this.getColumnIndexOrThrow("title"));
	}
	public String getEntryDate() {
		return this.getString(this.getColumnIndexOrThrow("entrydate"));
	}
}
