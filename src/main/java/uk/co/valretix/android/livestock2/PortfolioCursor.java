package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Cursor over portfolio rows that reads the "imageid" column as an int rather than as text.
 */
public class PortfolioCursor extends SQLiteCursor {
	PortfolioCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public int getImageId() {
		return this.getInt(this.getColumnIndexOrThrow("imageid"));
	}
}
