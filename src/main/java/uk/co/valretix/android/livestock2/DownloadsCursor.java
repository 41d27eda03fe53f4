/*
 * A cursor over per-image download rows that exposes each column through a named getter.
 * getSummaryValues gathers most of these into one fixed-order array. In screenshot mode, the total
 * count and the first two summary values are replaced with sample figures, and all other values
 * stay real.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.text.Html;
import android.util.Log;

public class DownloadsCursor extends SQLiteCursor {
	DownloadsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(db, driver, editTable, query);
	}
	
	/**
	 * Only logs a warning and returns true, without calling the superclass, so the rows stay the
	 * ones loaded by the original query.
	 */
	public boolean requery() {
		Log.w("DownloadsDataCursor","requery()-ing");
		return true;
	}
	
	/**
	 * Reads the "num" column as an int, or returns 789 in screenshot mode.
	 */
	public int getTotalCount() {
		if (LiveStock.screenshotMode) {
			return 789;
		} else {	
			return this.getInt(
					this.getColumnIndexOrThrow("num"));
		}
	}
	
	public String getImageId() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"imageid"));
	}
	
	public String getTotalRoyalty() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"totalroyalty"));
	}
	
	public String getTotalDownloads() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"totaldownloads"));
	}
	
	public String getLastDownloadDate() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"lastdownloaddate"));
	}
	
	public String getLastGroupDate() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"lastgroupdate"));
	}
	
	/**
	 * The title is stored as HTML text, and Html.fromHtml turns entities into characters and drops
	 * tags, so "Sun &amp; Sea" becomes "Sun & Sea".
	 */
	public String getTitle() {
		return Html.fromHtml(
				this.getString(
						this.getColumnIndexOrThrow(
								"title"))).toString();
	}
		
	public String getViews() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"views"));
	}
	
	public String getUploadDate() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"uploadDate"));
	}

	public String getDescription() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"description"));
	}
	
	public String getMaxSize() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"maxSize"));
	}
	
	public String getVetta() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"vetta"));
	}
	
	public String getFileType() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"filetype"));
	}
	
	public String getLicenseType() {
		return this.getString(
				this.getColumnIndexOrThrow(
						"licensetype"));
	}
	
	/**
	 * Builds eleven values by position: 0 total royalty, 1 total downloads, 2 last download date,
	 * 3 title, 4 image id, 5 views, 6 upload date, 7 description, 8 max size, 9 vetta, and 10 an
	 * empty string. Last group date, file type and licence type are not included, and reordering
	 * the array shifts every index.
	 */
	public String[] getSummaryValues() {
		String iid = getImageId();
		
		String[] s = new String[] {
				getTotalRoyalty(),
				getTotalDownloads(),
				getLastDownloadDate(),

				getTitle(),
				iid,
				
				getViews(),	
				getUploadDate(),
				getDescription(),	
				getMaxSize(),	
				getVetta(),		
				""
		};
		
		// Applied after all columns are read, so only the royalty and download entries are
		// replaced.
		if (LiveStock.screenshotMode) {
			s[0] = "2,345.67";
			s[1] = "12345";
		}
		
		return s;
	}
}
