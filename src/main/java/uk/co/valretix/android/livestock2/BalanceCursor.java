/*
 * A SQLite cursor over balance rows that returns each column as a String by name. When
 * LiveStock.screenshotMode is set, the balance, upload, download, earnings and sitemail getters
 * return fixed sample strings instead of reading the row, but the pending-upload and timestamp
 * getters still read the real columns.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class BalanceCursor extends SQLiteCursor {
	BalanceCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
	
	public String getCurrentBalance() {
		// In screenshot mode no column is read, so the sample value comes back even if the cursor
		// is not on a row.
		if (LiveStock.screenshotMode) {
			return "12,345.67";
		} else {
			return this.getString(
					this.getColumnIndexOrThrow(
							"currentBalance"));
		}
	}
	
	public String getTotalUploads() {
		if (LiveStock.screenshotMode) {
			return "12345";
		} else {		
			return this.getString(
					this.getColumnIndexOrThrow(
							"totalUploads"));
		}
	}
	
	public String getTotalDownloads() {
		if (LiveStock.screenshotMode) {
			return "1234567";
		} else {		
			return this.getString(
					this.getColumnIndexOrThrow(
							"totalDownloads"));
		}
	}
	
	public String getTotalEarnings() {
		if (LiveStock.screenshotMode) {
			return "234,567.89";
		} else {			
			return this.getString(
					this.getColumnIndexOrThrow(
							"totalEarnings"));
		}
	}
	
	public String getNewSitemails() {
		if (LiveStock.screenshotMode) {
			return "5";
		} else {
			return this.getString(
					this.getColumnIndexOrThrow(
							"newSitemails"));
		}
	}
	
	/**
	 * This getter has no screenshot-mode branch, so the real value shows even in screenshot mode.
	 */
	public String getPendingUploads() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"pendingUploads"));
	}
	
	public String getTimestamp() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"ts"));
	}
}
