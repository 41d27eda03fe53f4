/*
 * Cursor over rows with an integer filetype column, plus static helpers that convert between file
 * type names, the integer codes 0 to 6 and display labels. parseFileType turns text into a code,
 * and typeName, licenseLabel and labelWithLicense turn a code back into a label.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

public class FileTypeCursor extends SQLiteCursor {
	FileTypeCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
			SQLiteQuery query) {
		super(db, driver, editTable, query);
	}

	public int getFileType() {
		return this.getInt(this.getColumnIndexOrThrow("filetype"));
	}

	public static int parseFileType(String ft) {
		int type = 0;
		if (ft != null) {
			// contentEquals needs an exact, case-sensitive match. Null or unrecognised text stays
			// 0, and Basic, Detailed, Complex and Elaborate all share code 4.
			if (ft.contentEquals("Image"))
				type = 1;
			else if (ft.contentEquals("Illustration"))
				type = 2;
			else if (ft.contentEquals("Video"))
				type = 3;
			else if (ft.contentEquals("Basic") || ft.contentEquals("Detailed") || ft.contentEquals("Complex") || ft.contentEquals("Elaborate"))
				type = 4;
			else if (ft.contentEquals("Logo"))
				type = 5;
			else if (ft.contentEquals("Flash"))
				type = 6;
		}
		return type;
	}

	public static String typeName(int ft) {
		// Codes without a case, including 0, 1 and 5, keep the name Photo.
		String name = "Photo";
		switch (ft) {
		case 2:
			name = "Illustration";
			break;
		case 3:
			name = "Video";
			break;
		case 4:
			name = "Audio";
			break;
		case 6:
			name = "Flash";
			break;
		default:
			break;
		}
		return name;
	}

	public static String licenseLabel(int ft, int vetta) {
		// Only 1 becomes y; any other value gives n, which keeps the plain name.
		String vv = (vetta == 1) ? "y" : "n";
		return labelWithLicense(ft, vv);
	}

	public static String labelWithLicense(int ft, String lic) {
		String name = typeName(ft);
		// lic must not be null. A value of A replaces the type name entirely, y prefixes it, and
		// anything else keeps it: code 2 with y gives Vetta Illustration.
		if (lic.contentEquals("A"))
			name = "Agency";
		else if (lic.contentEquals("y"))
			name = "Vetta " + name;
		return name;
	}

	public static final int licenseToInt(String lic) {
		int licInt = 0;
		try {
			// Null, empty or non-numeric text is logged and yields 0, so a stored 0 looks the same
			// as a failed parse; the string 7 gives 7.
			licInt = Integer.parseInt(lic);
		} catch (Exception ex) {
			Log.e("licenseAsInt", ex.toString());
		}
		return licInt;
	}
}
