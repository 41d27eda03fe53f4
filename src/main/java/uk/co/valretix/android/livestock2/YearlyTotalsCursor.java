/*
 * A cursor over yearly total rows that reads date parts, partner and GI download and royalty
 * figures, referral earnings and admin adjustments as ints by column name.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class YearlyTotalsCursor extends SQLiteCursor {
	YearlyTotalsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
	
	/**
	 * Every getter uses getColumnIndexOrThrow. A query that omits a column, such as referralearn,
	 * fails only when that getter is called, not when the cursor is created.
	 */
	public int getYear() {
		return this.getInt(
				this.getColumnIndexOrThrow("year"));
	}
	
	public int getMonth() {
		return this.getInt(
				this.getColumnIndexOrThrow("month"));
	}

	public int getDay() {
		return this.getInt(
				this.getColumnIndexOrThrow("day"));
	}

	public int getPartnerDownloads() {
		return this.getInt(
				this.getColumnIndexOrThrow("ppdls"));
	}
	
	public int getPartnerRoyalty() {
		return this.getInt(
				this.getColumnIndexOrThrow("pproy"));
	}
	
	public int getGiSalesDownloads() {
		return this.getInt(
				this.getColumnIndexOrThrow("gidls"));
	}
	
	public int getGiSalesRoyalty() {
		return this.getInt(
				this.getColumnIndexOrThrow("giroy"));
	}

	public int getReferralEarnings() {
		return this.getInt(
				this.getColumnIndexOrThrow("referralearn"));
	}

	public int getAdminAdjustments() {
		return this.getInt(
				this.getColumnIndexOrThrow("adminadjustments"));
	}
}
