/*
 * Plain SQLiteCursor subclass with no added getters; it gives BasicCursorFactory a distinct cursor
 * type to build for the queries it serves.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class BasicCursor extends SQLiteCursor {
	BasicCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
}
