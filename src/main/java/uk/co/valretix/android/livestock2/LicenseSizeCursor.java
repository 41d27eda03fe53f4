/*
 * A cursor over licence-size rows that reads size, count and royalty as Strings from the columns
 * "size", "ct" and "roy".
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class LicenseSizeCursor extends SQLiteCursor {
	LicenseSizeCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
	
	public String getSize() {
		return this.getString(
				this.getColumnIndexOrThrow("size"));
	}
	
	public String getCounted() {
		return this.getString(
				this.getColumnIndexOrThrow("ct"));
	}
	
	public String getRoyalty() {
		return this.getString(
				this.getColumnIndexOrThrow("roy"));
	}
	
	/**
	 * Returns {size, count, royalty} in that order.
	 */
	public String[] getValues() {
		return new String[] {
				getSize(),
				getCounted(),
				getRoyalty()
		};
	}
}
