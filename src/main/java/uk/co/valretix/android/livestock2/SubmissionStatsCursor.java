/*
 * Cursor over monthly submission rows whose getters read month and four file counts as ints, plus
 * getCounts, which gathers the four counts into one array.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class SubmissionStatsCursor extends SQLiteCursor {
	SubmissionStatsCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
			SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public int getMonth() {
		return this.getInt(this.getColumnIndexOrThrow("month"));
	}

	public int getAcceptedFiles() {
		return this.getInt(this.getColumnIndexOrThrow("acceptedfiles"));
	}

	public int getRejectedFiles() {
		return this.getInt(this.getColumnIndexOrThrow("rejectedfiles"));
	}

	public int getMayResubmitFiles() {
		return this.getInt(this.getColumnIndexOrThrow("mayresubmitfiles"));
	}

	public int getDeactivatedFiles() {
		int val = this.getInt(this.getColumnIndexOrThrow("deactivatedfiles"));
		// A negative stored count is reported as 0, so -2 becomes 0; zero and positive counts are
		// returned as stored.
		return (val < 0) ? 0 : val;
	}

	public int[] getCounts() {
		// The order is accepted, rejected, may-resubmit and deactivated, the last already clamped
		// at 0; month is not included.
		int[] array = {
				getAcceptedFiles(),
				getRejectedFiles(),
				getMayResubmitFiles(),
				getDeactivatedFiles()
		};
		return array;
	}
}
