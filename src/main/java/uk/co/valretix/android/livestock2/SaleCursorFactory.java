/*
 * Cursor factory that makes every query run through it return a SaleCursor, so callers can cast
 * the result to that type.
 */
package uk.co.valretix.android.livestock2;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

class SaleCursorFactory implements SQLiteDatabase.CursorFactory {
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		return new SaleCursor(db, driver, editTable, query);
	}
}
