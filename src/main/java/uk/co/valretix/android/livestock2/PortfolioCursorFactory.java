package uk.co.valretix.android.livestock2;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Makes queries return PortfolioCursor, whose image id getter returns an int.
 */
class PortfolioCursorFactory implements SQLiteDatabase.CursorFactory {
	@Override
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		return new PortfolioCursor(db, driver, editTable, query);
	}
}
