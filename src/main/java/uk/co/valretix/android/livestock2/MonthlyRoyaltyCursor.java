/*
 * A cursor over monthly royalty rows that reads month, day, royalty and download columns as ints.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class MonthlyRoyaltyCursor extends SQLiteCursor {
	MonthlyRoyaltyCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
	
	public int getMonth() {
		return this.getInt(
				this.getColumnIndexOrThrow("month"));
	}
	
	public int getDay() {
		return this.getInt(
				this.getColumnIndexOrThrow("day"));
	}
	
	public int getElRoyalty() {
		return this.getInt(
				this.getColumnIndexOrThrow("elroy"));
	}

	public int getElDownloads() {
		return this.getInt(
				this.getColumnIndexOrThrow("eldls"));
	}
	
	/**
	 * Returns {elroy, eldls} in that order, and the month and day columns are left out.
	 */
	public int[] getValues() {
		return new int[] {
				getElRoyalty(),
				getElDownloads()
		};
	}
}
