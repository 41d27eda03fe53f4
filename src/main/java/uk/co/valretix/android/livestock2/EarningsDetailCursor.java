/*
 * A cursor over earnings-detail rows that reads each column as a String by name. getValues gathers
 * all nine columns into one positional array. Unlike DownloadsCursor, the title is returned
 * without HTML conversion.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class EarningsDetailCursor extends SQLiteCursor {
	EarningsDetailCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public String getImageId() {
		return this.getString(
				this.getColumnIndexOrThrow("imageid"));
	}
	
	public String getElDate() {
		return this.getString(
				this.getColumnIndexOrThrow("eldate"));
	}
	
	public String getTitle() {
		return this.getString(
				this.getColumnIndexOrThrow("title"));
	}
	
	public String getUploadDate() {
		return this.getString(
				this.getColumnIndexOrThrow("uploadDate"));
	}

	public String getDescription() {
		return this.getString(
				this.getColumnIndexOrThrow("description"));
	}
	public String getElRoyalty() {
		return this.getString(
				this.getColumnIndexOrThrow("elRoyalty"));
	}
	
	public String getElOptions() {
		return this.getString(
				this.getColumnIndexOrThrow("elOptions"));
	}
	
	public String getVetta() {
		return this.getString(
				this.getColumnIndexOrThrow("vetta"));
	}
	
	public String getRedeemedCredits() {
		return this.getString(
				this.getColumnIndexOrThrow("redeemedcredits"));
	}
	
	/**
	 * Order: 0 royalty, 1 date, 2 title, 3 image id, 4 upload date, 5 description, 6 options, 7
	 * vetta, 8 redeemed credits. Any code that indexes the array depends on these positions.
	 */
	public String[] getValues() {
		String[] s = new String[] {
				getElRoyalty(),
				getElDate(),
				getTitle(),
				getImageId(),
				getUploadDate(),	
				getDescription(),	
				getElOptions(),
				getVetta(),
				getRedeemedCredits()
		};
		
		// Only the royalty entry is replaced in screenshot mode, and the other eight stay as read.
		if (LiveStock.screenshotMode) {
			s[0] = "2,345.67";
		}
		
		return s;
	}
}
