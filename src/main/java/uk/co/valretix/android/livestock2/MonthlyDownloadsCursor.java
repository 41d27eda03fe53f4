/*
 * Cursor giving the month, downloads and royalty columns of the current row, all read with
 * getString whatever their stored type, so callers parse any numbers themselves.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class MonthlyDownloadsCursor extends SQLiteCursor {
	MonthlyDownloadsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
			SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public String getMonth() {
		return this.getString(this.getColumnIndexOrThrow("month"));
	}
	public String getDownloads() {
		return this.getString(this.getColumnIndexOrThrow("downloads"));
	}
	public String getRoyalty() {
		return this.getString(this.getColumnIndexOrThrow("royalty"));
	}
}
