/*
 * A cursor for queries that return image ids, read as a String from the "imageid" column of the
 * current row.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class ImageIdCursor extends SQLiteCursor {
	ImageIdCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
	
	public String getImageId() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"imageid"));
	}	
}
