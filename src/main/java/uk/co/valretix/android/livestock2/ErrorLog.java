package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.util.Log;

/**
 * Writes diagnostic lines into the database's error log, which the status screen shows. Warnings go
 * in at level 20, messages at level 10; a failure to log is only reported to logcat.
 */
public class ErrorLog {
	public static void logWarning(LiveStockDatabase db, String message) {
		if (db != null) db.logWarning(message); else Log.w("ErrorLog", message);
	}

	public static void logMessage(LiveStockDatabase db, String message) {
		if (db != null) db.writeLog(message, 10); else Log.i("ErrorLog", message);
	}

	public static void logMessage(Context context, String message) {
		logMessage(context == null ? null : LiveStockDatabase.getInstance(context), message);
	}
}
