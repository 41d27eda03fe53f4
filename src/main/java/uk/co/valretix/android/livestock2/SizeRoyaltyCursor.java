/*
 * Cursor over rows whose size, count and royalty are read from the columns size, ct and roy, so
 * the query must name its count and royalty columns ct and roy.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class SizeRoyaltyCursor extends SQLiteCursor {
	SizeRoyaltyCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public String getSize() {
		return this.getString(this.getColumnIndexOrThrow("size"));
	}

	public String getCounted() {
		return this.getString(this.getColumnIndexOrThrow("ct"));
	}

	public String getRoyalty() {
		return this.getString(this.getColumnIndexOrThrow("roy"));
	}

	public String[] getValues() {
		// The order is size, count, royalty, matching the three getters.
		String[] string = { getSize(), getCounted(), getRoyalty() };
		return string;
	}
}
