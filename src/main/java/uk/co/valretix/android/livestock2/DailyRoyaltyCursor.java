/*
 * A cursor over per-day royalty rows. Each getter reads its named column of the current row as a
 * String, so day, download and royalty values come back as text.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class DailyRoyaltyCursor extends SQLiteCursor {
	DailyRoyaltyCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
	
	public String getDay() {
		return this.getString(
				this.getColumnIndexOrThrow("day"));
	}
	
	public String getDownloads() {
		return this.getString(
				this.getColumnIndexOrThrow("downloads"));
	}
	
	public String getRoyalty() {
		return this.getString(
				this.getColumnIndexOrThrow("royalty"));
	}
}
