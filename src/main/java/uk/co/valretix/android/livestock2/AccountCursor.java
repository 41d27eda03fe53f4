/*
 * A SQLite cursor over account rows that reads each column by name, so a getter throws
 * IllegalArgumentException if the query did not select that column.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class AccountCursor extends SQLiteCursor {
			AccountCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
		}
		
		public String getUsername() {
			return this.getString(
					this.getColumnIndexOrThrow(
							"username"));
		}
		
		/**
		 * The stored password is passed through CharSubstitution.decode before it is returned,
		 * while getUsername returns its column unchanged.
		 */
		public String getPassword() {
			return CharSubstitution.decode(this.getString(
					this.getColumnIndexOrThrow(
							"password")));
		}
}
