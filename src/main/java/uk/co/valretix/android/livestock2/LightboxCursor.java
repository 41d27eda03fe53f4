/*
 * Cursor over lightbox rows with one getter per column, plus getValues, which packs the current
 * row into an array. Each getter throws IllegalArgumentException when its column is missing from
 * the query.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class LightboxCursor extends SQLiteCursor {
	LightboxCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
	public int getLightboxId() {
		return this.getInt(this.getColumnIndexOrThrow("lightboxid"));
	}
	public String getName() {
		return this.getString(this.getColumnIndexOrThrow("name"));
	}
	public String getPublicFlag() {
		return this.getString(this.getColumnIndexOrThrow("public"));
	}
	public int getItemCount() {
		return this.getInt(this.getColumnIndexOrThrow("itemcount"));
	}
	public int getItemTotal() {
		// Reads the same itemcount column as getItemCount, so both return the same number.
		return this.getInt(this.getColumnIndexOrThrow("itemcount"));
	}
	public Object[] getValues() {
		// The order is id, name, public flag, count and total, with the int values boxed to
		// Integer.
		Object[] values = { getLightboxId(), getName(), getPublicFlag(), getItemCount(), getItemTotal() };
		return values;
	}
}
