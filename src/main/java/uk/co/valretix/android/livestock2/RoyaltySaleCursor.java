/*
 * Cursor giving the royalty and sale date columns of the current row as strings; either getter
 * throws IllegalArgumentException if the query did not select its column.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class RoyaltySaleCursor extends SQLiteCursor {
	RoyaltySaleCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
			SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public String getRoyalty() {
		return this.getString(this.getColumnIndexOrThrow("royalty"));
	}

	public String getSaleDate() {
		return this.getString(this.getColumnIndexOrThrow("saledate"));
	}
}
