/*
 * Cursor over sale rows with one getter per column, most returning text. When the static
 * LiveStock.screenshotMode flag is set, getTodaysRoyalty and getTotalRedeemedCredits return fixed
 * figures without reading the row, so those two work even if the query lacks their columns.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class SaleCursor extends SQLiteCursor {
	SaleCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
			SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public float getTodaysRoyalty() {
		// todaysroyalty is the only column read as a float.
		return (LiveStock.screenshotMode) ? (float) 1357.91 : this.getFloat(this.getColumnIndexOrThrow("todaysroyalty"));
	}

	public String getImageId() {
		return this.getString(this.getColumnIndexOrThrow("imageid"));
	}

	public String getSaleDate() {
		return this.getString(this.getColumnIndexOrThrow("saledate"));
	}

	public String getPaymentType() {
		return this.getString(this.getColumnIndexOrThrow("paymenttype"));
	}

	public String getMethod() {
		return this.getString(this.getColumnIndexOrThrow("method"));
	}

	public String getSize() {
		return this.getString(this.getColumnIndexOrThrow("size"));
	}

	public String getSaleType() {
		return this.getString(this.getColumnIndexOrThrow("saletype"));
	}

	public String getRoyalty() {
		return this.getString(this.getColumnIndexOrThrow("royalty"));
	}

	/**
	 * The "rc" column, a total of redeemed credits. In screenshot mode a fixed figure replaces it.
	 */
	public String getTotalRedeemedCredits() {
		return (LiveStock.screenshotMode) ? "2468" : this.getString(this.getColumnIndexOrThrow("rc"));
	}

	public String getRedeemedCredits() {
		return this.getString(this.getColumnIndexOrThrow("redeemedcredits"));
	}

	public String getCounted() {
		return this.getString(this.getColumnIndexOrThrow("counted"));
	}

	public String getCollection() {
		return this.getString(this.getColumnIndexOrThrow("collection"));
	}

	/**
	 * Reads the dt column, which is separate from the saledate column returned by getSaleDate.
	 */
	public String getDate() {
		return this.getString(this.getColumnIndexOrThrow("dt"));
	}

	public String[] getSummary() {
		// Holds eight values in a fixed order: sale date, royalty, size, image id, method, sale
		// type, redeemed credits and collection. Each getter throws if its column is missing, and
		// none of them is affected by screenshot mode.
		String[] array = {
				this.getSaleDate(),
				this.getRoyalty(),
				this.getSize(),
				this.getImageId(),
				this.getMethod(),
				this.getSaleType(),
				this.getRedeemedCredits(),
				this.getCollection()
		};
		if (LiveStock.screenshotMode) {
		}
		return array;

	}
}
