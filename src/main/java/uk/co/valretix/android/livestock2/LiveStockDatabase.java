/*
 * Keeps the app's SQLite store of account, sales, download, lightbox, statistics, scrape-queue and
 * message data behind one shared helper instance from getInstance. Many reads go through the
 * cached handle sqliteDb, which openDatabaseIfNeeded reopens when needed, and return custom
 * cursors already moved to their first row, or arrays filled from them. Writes take the helper's
 * writable database, check for a matching row, then insert or update, and several of them close
 * that database afterwards. Stored figures feed one another: saved credit totals drive later
 * deltas, the row with image id 0 holds the non-site totals, and a metadata key marks the last
 * reported sale.
 */
package uk.co.valretix.android.livestock2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate for a new file and onUpgrade when the
 * stored schema version is below the one passed in the constructor.
 */
public class LiveStockDatabase extends SQLiteOpenHelper {

	/**
	 * Application context handed in by getInstance; used to read the SQL scripts and error text
	 * from string resources.
	 */
	private Context context;
	/**
	 * Type names from the file_type array resource. getRedeemedTotals uses each name as an rctype
	 * key, and getRedeemedCreditsByType uses each position as the numeric file type.
	 */
	private String[] fileTypes;
	/**
	 * When true, getRecentDownloadsFiltered limits its rows to a fixed list of image ids.
	 */
	private boolean useDemoImageIds=false;
	/**
	 * Cached handle shared by most query methods. It is null until openDatabaseIfNeeded runs, and
	 * onUpgrade points it at the upgrade's own database before calling updateLastReportedSale.
	 */
	private SQLiteDatabase sqliteDb = null;
	
	/**
	 * Creates the single helper on first use. Being synchronized stops two threads from both
	 * seeing null and building two instances. The application context is stored so the long-lived
	 * singleton does not hold on to a shorter-lived context.
	 */
	static synchronized LiveStockDatabase getInstance(Context context) {
		if (sharedInstance==null) {
			sharedInstance = new LiveStockDatabase(context.getApplicationContext());
		}
		return sharedInstance;
	}
	
	private LiveStockDatabase(Context context) {
		// The version number 52 here is what onUpgrade's steps are measured against. When the
		// screenshots string resource equals "1", a separate database file name is used, so that
		// data stays apart from the normal store.
		super(context, context.getString(R.string.screenshots).contentEquals("1") ? "LiveStockFake" : "LiveStock2", null, 52);	
		this.context = context;
		fileTypes = this.context.getResources().getStringArray(R.array.file_type);
	}
	
	/**
	 * Set once by getInstance and then reused by every caller in the process.
	 */
	private static LiveStockDatabase sharedInstance=null;

	/**
	 * Runs the creation script from a string resource inside one transaction, so a failing
	 * statement rolls back everything before it. The script is split on newlines and each
	 * non-blank line is executed on its own, so every statement must fit on a single line.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String create_sql = context.getString(R.string.LiveStockDatabase_onCreate);
		String[] create_lines = create_sql.split("\n");
		db.beginTransaction();
		try {
			executeStatements(db, create_lines);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Executes each non-blank line as one statement. Lines of only whitespace are skipped, so
	 * blank separators in the resource scripts are harmless.
	 */
	private synchronized void executeStatements(SQLiteDatabase db, String[] lines) {
		for (String line : lines) {
			if (line.trim().length() > 0) {
				db.execSQL(line);
			}
		}
	}

	/**
	 * Despite its name, scriptName carries the SQL text itself, which onUpgrade has already read
	 * from resources. As in onCreate, all lines run in one transaction, so each upgrade step is
	 * applied either completely or not at all.
	 */
	private void runScript(final SQLiteDatabase db, String scriptName) {
		String sql = scriptName;
		String[] lines = sql.split("\n");
		db.beginTransaction();
		try {
			executeStatements(db, lines);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Steps cascade: each runs when oldVersion is at or below its number, so an upgrade from 10
	 * runs the scripts for 10, 11, 12 and onward in order up to the last step. Versions 19, 35 and
	 * 47 have no step of their own, so an upgrade from 19 starts with the script for 20. Each
	 * script runs against the schema the earlier ones left behind.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		Log.d("onUpgrade", "start");
		if (oldVersion<=6) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv6));
		if (oldVersion<=7) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv7));
		if (oldVersion<=8) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv8));
		if (oldVersion<=9) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv9));
		if (oldVersion<=10) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv10));
		if (oldVersion<=11) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv11));
		if (oldVersion<=12) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv12));
		if (oldVersion<=13) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv13));
		if (oldVersion<=14) {
			// The version 14 step reads the single stored user row. The result of moveToFirst is
			// not checked, so this step expects the credentials table to hold a row.
			AccountCursor cursor = (AccountCursor) db.rawQueryWithFactory(new AccountCursorFactory(), "SELECT username, password FROM istock_user", null, null);
			cursor.moveToFirst();
			String username = cursor.getUsername();
			String bcasedpass = cursor.getPassword();
			cursor.close();
			// The stored password is passed through CharSubstitution.encode twice before being
			// written back. saveUserCredentials applies the same function once to each newly saved
			// password.
			String bdencoded = CharSubstitution.encode(CharSubstitution.encode(bcasedpass));
			ContentValues vals = new ContentValues();
			vals.put("username", username);
			vals.put("password", bdencoded);
			db.setLockingEnabled(true);
			try {
				// The update has no where clause, so every row of the credentials table receives
				// these values.
				db.update("istock_user", vals, null, null);
			}
			catch (SQLException ex) {
				Log.e("Error writing user/pass", ex.toString());
			}
		}
		if (oldVersion<=15) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv15));
		if (oldVersion<=16) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv16));
		if (oldVersion<=17) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv17));
		if (oldVersion<=18) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv18));
		if (oldVersion<=20) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv20));
		if (oldVersion<=21) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv21));
		if (oldVersion<=22) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv22));
		if (oldVersion<=23) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv23));
		if (oldVersion<=24) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv24));
		if (oldVersion<=25) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv25));
		if (oldVersion<=26) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv26));
		if (oldVersion<=27) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv27));
		if (oldVersion<=28) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv28));
		if (oldVersion<=29) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv29));
		if (oldVersion<=30) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv30));
		if (oldVersion<=31) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv31));
		if (oldVersion<=32) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv32));
		if (oldVersion<=33) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv33));
		if (oldVersion<=34) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv34));
		if (oldVersion<=36) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv36));
		if (oldVersion<=37) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv37));
		if (oldVersion<=38) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv38));
		if (oldVersion<=39) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv39));
		if (oldVersion<=40) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv40));
		if (oldVersion<=41) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv41));
		if (oldVersion<=42) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv42));
		if (oldVersion<=43) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv43));
		if (oldVersion<=44) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv44));
		if (oldVersion<=45) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv45));
		if (oldVersion<=46) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv46));
		if (oldVersion<=48) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv48));
		if (oldVersion<=49) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv49));
		if (oldVersion<=50) runScript(db, context.getString(R.string.LiveStockDatabase_onUpgrade_Fromv50));
		// The final step points the shared handle at the upgrade's database, because
		// updateLastReportedSale reads and writes through sqliteDb and the helper is still opening
		// at this point. Recording the current highest sale id keeps sales that already exist from
		// being listed as new by getRecentSalesSummary.
		if (oldVersion<=51) { sqliteDb = db; updateLastReportedSale(); }

		Log.d("onUpgrade", "end");
	}
	
	/**
	 * Returns the credentials cursor positioned on its first row, or null if the query throws. The
	 * caller owns the cursor and must close it.
	 */
	public AccountCursor getUserCredentials() {
		openDatabaseIfNeeded();
		AccountCursor cursor = null;
		try {
			cursor = (AccountCursor) sqliteDb.rawQueryWithFactory(new AccountCursorFactory(), "SELECT username, password FROM istock_user", null, null);
			cursor.moveToFirst();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Picks the newest account snapshot whose timestamp is not later than now, so rows stamped in
	 * the future are ignored. An empty result closes the cursor and throws NoDataException, so a
	 * non-null cursor returned here always has a current row.
	 */
	public BalanceCursor getAccountData() throws NoDataException {
		openDatabaseIfNeeded();
		BalanceCursor cursor = null;
		cursor = (BalanceCursor) sqliteDb.rawQueryWithFactory(new BalanceCursorFactory(), "SELECT ts,totalUploads,totalDownloads," +
				"totalEarnings,currentBalance,newSitemails,pendingUploads FROM istock_accountdata WHERE ts <= CURRENT_TIMESTAMP ORDER BY ts DESC LIMIT 1", null, null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				throw new NoDataException(context.getString(R.string.error_no_data));
			}
		}
		return cursor;
	}
	
	/**
	 * Static, so a name read once is shared by every caller until saveUserCredentials replaces it.
	 */
	private static String cachedUsername = null;
	public String getUsername() {
		if (cachedUsername != null) return cachedUsername;
		String result = null;
		AccountCursor cursor = getUserCredentials();
		if (cursor != null) {
			// A name is cached when the cursor has rows or still yields a non-empty name.
			// Otherwise the earlier cached value, which may be null, is what gets returned.
			if (cursor.getCount() > 0 || (cursor.getUsername().length() > 0)) {
				result = cursor.getUsername();
				cachedUsername = result;
			}
			cursor.close();
		}
		result = cachedUsername;
		return(result);
	}
	
	/**
	 * Reads the timestamp from the snapshot chosen by getAccountData. NoDataException is rethrown
	 * unchanged, so callers can tell an empty table from a null result.
	 */
	public String getLatestTimestamp() throws NoDataException {
		String result = null;
		BalanceCursor cursor;
		try {
			cursor = getAccountData();
			if (cursor != null) {
				cursor.moveToFirst();
				result = cursor.getTimestamp();
				cursor.close();
			}
		} catch (NoDataException e) {
			throw e;
		}
		return(result);
	}

	/**
	 * Same path as getLatestTimestamp, reading the current-balance column of the newest snapshot.
	 */
	public String getCurrentBalance() throws NoDataException {
		String result = null;
		BalanceCursor cursor;
		try {
			cursor = getAccountData();
			if (cursor != null) {
				cursor.moveToFirst();
				result = cursor.getCurrentBalance();
				cursor.close();
			}
		} catch (NoDataException e) {
			throw e;
		}
		return(result);
	}

	/**
	 * Same path as getLatestTimestamp, reading the pending-uploads column of the newest snapshot.
	 */
	public String getPendingUploads() throws NoDataException {
		String result = null;
		BalanceCursor cursor;
		try {
			cursor = getAccountData();
			if (cursor != null) {
				cursor.moveToFirst();
				result = cursor.getPendingUploads();
				cursor.close();
			}
		} catch (NoDataException e) {
			throw e;
		}
		return(result);
	}

	/**
	 * getAccountData throws when there is no row, so the cursor used here already sits on the
	 * newest snapshot.
	 */
	public String getTotalDownloads() throws NoDataException {
		BalanceCursor cursor = getAccountData();
		String result = cursor.getTotalDownloads();
		cursor.close();
		return(result);
	}
	
	/**
	 * Returns at most three unseen blog entries, highest entry id first. When none are unseen, the
	 * cursor is closed and NoDataException is thrown. clearXnetBlog is the method that marks
	 * entries seen.
	 */
	public TitledEntryCursor getXnetBlogEntries() throws NoDataException {
		openDatabaseIfNeeded();
		TitledEntryCursor cursor = (TitledEntryCursor) sqliteDb.rawQueryWithFactory(new TitledEntryCursorFactory(),
				"SELECT entryid, title, entrydate from istock_xnetblog WHERE seen=0 ORDER BY entryid DESC LIMIT 3", null, null);
		if (!cursor.moveToFirst()) {
			cursor.close();
			throw new NoDataException(context.getString(R.string.error_no_data));			
		}
		return(cursor);
	}
	
	/**
	 * All lightboxes ordered by name, with the cursor on its first row; null if the query throws.
	 */
	public LightboxCursor getLightboxes() {
		openDatabaseIfNeeded();
		LightboxCursor cursor = null;
		try {
			cursor = (LightboxCursor) sqliteDb.rawQueryWithFactory(new LightboxCursorFactory(), 
					"SELECT _id, lightboxid, name, public, itemcount, views " +
			"FROM istock_lightboxes ORDER BY name ASC", null, null);
			cursor.moveToFirst();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Looks up a lightbox by the table's _id rather than by its lightbox id, and returns that
	 * row's getValues. The result is an empty array when the query fails.
	 */
	public Object[] getLightboxById(long _id) {
		Object[] result = new Object[0];
		String query = "SELECT _id, lightboxid, name, public, itemcount, views " +
		"FROM istock_lightboxes WHERE _id =" + _id;
		openDatabaseIfNeeded();
		try {
			LightboxCursor cursor = (LightboxCursor) sqliteDb.rawQueryWithFactory(new LightboxCursorFactory(), query, null, null);
			cursor.moveToFirst();
			result = cursor.getValues();
			cursor.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return(result);
	}

	/**
	 * Joins the lightbox image table with the link table, so only images linked to the given
	 * lightbox id are listed, ordered by title. _id and imageid are aliased so the cursor sees
	 * unqualified column names.
	 */
	public RawCursor getLightboxImages(long _id) {
		openDatabaseIfNeeded();
		RawCursor rc = null;
		String lbImageListQuery = "SELECT istock_lightbox._id AS _id, " +
				"istock_lightbox.imageid AS imageid, membername, type, title " +
				"FROM istock_lightbox, istock_lightbox_link " +
				"WHERE istock_lightbox_link.lightboxid = " +
				_id + " AND istock_lightbox_link.imageid=istock_lightbox.imageid" +
				" ORDER BY title ASC";
		try {
			rc = (RawCursor) sqliteDb.rawQueryWithFactory(new RawCursorFactory(), lbImageListQuery, null, null);
			rc.moveToFirst();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return(rc);
	}
	
	/**
	 * Sums royalty and counts sales per lightbox for sales after a start date. The order_by text
	 * is appended as raw SQL after ORDER BY. The start date comes from the time zone held in
	 * TimeZones: threshold 7 steps back seven days (604800000 ms), threshold 30 steps back one
	 * calendar month, and any other value uses today.
	 */
	public BasicCursor getLightboxEarnings(String order_by, int threshold) {
		BasicCursor dc = null;
		Date now = new Date();
		LiveStockApplication.getTimeZones();
		TimeZone myEdmontonTz = TimeZones.edmontonZone;
		Calendar ts = new GregorianCalendar(myEdmontonTz);
		String soy;
		ts.setTimeInMillis(now.getTime() - (threshold==7?604800000L:0));
		int curyr = ts.get(Calendar.YEAR);
		int curmn = ts.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so leaving curmn unchanged for threshold 30 gives last
		// month's number. For example March (MONTH 2) yields month 2, and January (MONTH 0)
		// becomes month 12 of the year before. Every other threshold adds 1 to get the current
		// month number.
		if (threshold==30) {
			if (curmn==0) {
				curyr -= 1;
				curmn = 12;
			}
		}
		else curmn += 1;
		// Built as YYYY-MM-DD and compared as text. Since "2020-02-15 09:00" sorts after
		// "2020-02-15", sales on the start day itself also pass the > test.
		soy = String.format("%04d-%02d-%02d",curyr,curmn,ts.get(Calendar.DAY_OF_MONTH));
		String query = "SELECT istock_lightboxes._id, istock_lightboxes.lightboxid AS lbid, " +
		"istock_lightboxes.name AS lbname, istock_lightboxes.public AS lbpublic, " +
		"istock_lightboxes.itemcount AS lbitemcount, istock_lightboxes.views AS lbviews, " +
		"TOTAL(istock_filesales.royalty) AS earned, COUNT(istock_filesales.royalty) AS dls " +
		"FROM istock_lightboxes, istock_filesales, istock_lightbox_link " +
		"WHERE istock_lightboxes.lightboxid=istock_lightbox_link.lightboxid AND " +
		"istock_filesales.imageid=istock_lightbox_link.imageid AND " +
		"istock_filesales.saledate>'" + soy + "' " +
		"GROUP BY istock_lightboxes.lightboxid ORDER BY " +
		order_by;
		openDatabaseIfNeeded();
		try {
			dc = (BasicCursor) sqliteDb.rawQueryWithFactory(new BasicCursorFactory(), query, null, null);
			dc.moveToFirst();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return(dc);
	}

	/**
	 * Groups sales by size, with a count and a royalty total. whereClause sits between the table
	 * name and GROUP BY, so it must be empty or a complete WHERE clause. Adding 0.0 makes sum
	 * treat the royalty values as real numbers.
	 */
	public LicenseSizeCursor getSalesBySize(String whereClause) {
		String query = 
			"SELECT size,count(royalty) AS ct,sum(royalty+0.0) AS " +
			"roy FROM istock_filesales " + whereClause + " GROUP BY size ORDER BY size";
		openDatabaseIfNeeded();
		LicenseSizeCursor rc = null;
		try {
			rc = (LicenseSizeCursor) sqliteDb.rawQueryWithFactory(
					new LicenseSizeCursorFactory(), query, null, null);
			rc.moveToFirst();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}	
	
	/**
	 * Same size grouping as getSalesBySize, limited to one image by matching the id's decimal text
	 * with LIKE.
	 */
	public SizeRoyaltyCursor getImageSalesBySize(int imageid) {
		String query = 
			"SELECT size,count(royalty) AS ct,sum(royalty+0.0) AS " +
			"roy FROM istock_filesales WHERE imageid LIKE '" + imageid +
			"' GROUP BY size ORDER BY size";
		openDatabaseIfNeeded();
		SizeRoyaltyCursor rc = null;
		try {
			rc = (SizeRoyaltyCursor) sqliteDb.rawQueryWithFactory(
					new SizeRoyaltyCursorFactory(), query, null, null);
			rc.moveToFirst();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}

	/**
	 * Accepted, rejected, may-resubmit and deactivated counts for each month of one year, from the
	 * CSV monthly table, in month order.
	 */
	public SubmissionStatsCursor getCsvMonthlyStats(int year) {
		String query =
			"SELECT year,month,acceptedfiles,rejectedfiles,mayresubmitfiles," +
			"deactivatedfiles FROM istock_csvmonthlystats WHERE year = " + year +
			" ORDER BY month ASC";
		openDatabaseIfNeeded();
		SubmissionStatsCursor csc = null;
		try {
			csc = (SubmissionStatsCursor) sqliteDb.rawQueryWithFactory(new SubmissionStatsCursorFactory(), query, null, null);
			csc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return csc;
	}

	/**
	 * Extended-licence royalty and download columns for each month of one year, in month order.
	 */
	public MonthlyRoyaltyCursor getCsvMonthlyElStats(int year) {
		String query =
			"SELECT year,month,elroy,eldls FROM istock_csvmonthlystats WHERE year = " +
			year + " ORDER BY month ASC";
		openDatabaseIfNeeded();
		MonthlyRoyaltyCursor mrc = null;
		try {
			mrc = (MonthlyRoyaltyCursor) sqliteDb.rawQueryWithFactory(new MonthlyRoyaltyCursorFactory(), query, null, null);
			mrc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return mrc;
	}

	/**
	 * Extended-licence figures for each day of one month from the CSV daily table, in day order,
	 * read through the same cursor type as the monthly form.
	 */
	public MonthlyRoyaltyCursor getCsvDailyElStats(int year, int month) {
		String query =
			"SELECT year,month,day,elroy,eldls FROM istock_csvdailystats WHERE year = " +
			year + " AND month = " + month + " ORDER BY day ASC";
		openDatabaseIfNeeded();
		MonthlyRoyaltyCursor mrc = null;
		try {
			mrc = (MonthlyRoyaltyCursor) sqliteDb.rawQueryWithFactory(new MonthlyRoyaltyCursorFactory(), query, null, null);
			mrc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return mrc;
	}
	
	/**
	 * Unlimited form: a limit of 0 adds no LIMIT clause.
	 */
	public SaleCursor getSalesForImage(String imageid) {
		return getSalesForImageLimited(imageid, 0);
	}

	/**
	 * Newest sale first. The image id is bound as a parameter, and saledate is selected a second
	 * time as dt for the cursor. A positive nSales appends a LIMIT.
	 */
	public SaleCursor getSalesForImageLimited(String imageid, int nSales) {
		String query =
			"SELECT _id,imageid,saledate,method,size,saletype,royalty,redeemedcredits,collection,saledate AS dt FROM istock_filesales " +
			"WHERE imageid=? ORDER BY saledate DESC";
		if (nSales>0) {
			query += " LIMIT " + nSales;
		}
		openDatabaseIfNeeded();
		SaleCursor sc = null;
		try {
			sc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, new String[] {imageid}, null);
			sc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return sc;
	}
	
	/**
	 * Merges site sales with the sales recorded by saveNonIsSale into one newest-first list. The
	 * 10000000 and 20000000 offsets keep _id values from the two tables apart. saveNonIsSale also
	 * writes each of its sales into the file-sales table with saletype GI, PP or Sub, so those
	 * types are dropped from the first half and each sale is listed once. The id is bound twice,
	 * once for each half of the UNION.
	 */
	public SaleCursor getSalesForImageWithNonIs(String imageid, int nSales) {
		String query =
			"SELECT 10000000+_id AS _id, imageid, saledate, size, royalty, redeemedcredits FROM istock_filesales " +
			"WHERE imageid=? AND saletype NOT IN ('GI','PP','Sub') " + "UNION " +
			"SELECT 20000000+_id AS _id, imageid, saledate, sitetype AS size, royalty, '0' AS redeemedcredits " + 
			"FROM istock_non_is_sales WHERE imageid=? " +
			"ORDER BY saledate DESC";
		if (nSales>0) {
			query += " LIMIT " + nSales;
		}
		openDatabaseIfNeeded();
		SaleCursor sc = null;
		try {
			sc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, new String[] {imageid, imageid}, null);
			sc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return sc;
	}
	
	/**
	 * Sales in a range, oldest first. Bounds are compared as text against "YYYY-MM-DD HH:MM"-style
	 * dates, so a bare date used as end sorts before that day's timestamped sales.
	 */
	public SaleCursor getSalesBetween(String start, String end) {
		String query =
			"SELECT imageid,saledate,method,size,saletype,royalty,collection,redeemedcredits FROM istock_filesales " +
			"WHERE saledate >= '" + start + "' AND saledate <= '" + end +
			"' ORDER BY saledate ASC";
		openDatabaseIfNeeded();
		SaleCursor sc = null;
		try {
			sc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, null, null);
			sc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return sc;
	}

	/**
	 * elsaledate rebuilds eldate so it sorts in date order: it takes characters 7-8, then 1-2,
	 * then 4-5, so "05/04/12" becomes "120504". Ordering on it returns the newest numToGet
	 * licences.
	 */
	public EarningsDetailCursor getRecentExtendedLicenses(int numToGet) {
		String query =
			"SELECT imageid,eldate,title,uploadDate,description,elRoyalty,elOptions,vetta,redeemedcredits," +
			"SUBSTR(eldate,7,2)||SUBSTR(eldate,1,2)||SUBSTR(eldate,4,2) AS elsaledate " +
			"FROM istock_recentextendedlicenses " +
			"ORDER BY elsaledate DESC LIMIT " + numToGet;
		openDatabaseIfNeeded();
		EarningsDetailCursor dc = null;
		try {
			dc = (EarningsDetailCursor) sqliteDb.rawQueryWithFactory(new EarningsDetailCursorFactory(), query, null, null);
			dc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return dc;
	}
	
	/**
	 * Uses the filtered form, which keeps only downloads that have a file-type row.
	 */
	public DownloadsCursor getRecentDownloads(int numToGet) {
		return getRecentDownloadsQuery(numToGet, false);
	}
	
	/**
	 * The unfiltered query reads the downloads table alone, with DISTINCT. The filtered one joins
	 * the file-type table on imageid with LIKE, which drops downloads that lack a type row and
	 * adds the filetype and licensetype columns. Both sort by last download date, then by _id,
	 * both newest first.
	 */
	public DownloadsCursor getRecentDownloadsQuery(int numToGet, boolean unfiltered) {
		String query;
		if (unfiltered) {
			query = "SELECT DISTINCT _id,imageid,totalroyalty,totaldownloads,lastdownloaddate," +
					"title,views,uploadDate,description,maxSize,vetta " +
				"FROM istock_recentdownloads " +
				"ORDER BY lastdownloaddate DESC, _id DESC";
		}
		else {
			query = "SELECT rdl._id AS _id,rdl.imageid AS imageid,totalroyalty,totaldownloads,lastdownloaddate," +
					"title,views,uploadDate,description,maxSize,vetta,filetype,licensetype " +
				"FROM istock_recentdownloads rdl, istock_filetype ft " +
				"WHERE rdl.imageid LIKE ft.imageid " +
				"ORDER BY lastdownloaddate DESC, _id DESC";
        }
		// The limit is appended after either branch; numToGet is written into the SQL as-is.
		query += " LIMIT " + numToGet;
		openDatabaseIfNeeded();
		DownloadsCursor dc = null;
		try {
			dc = (DownloadsCursor) sqliteDb.rawQueryWithFactory(new DownloadsCursorFactory(), query, null, null);
			dc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return dc;
	}

	/**
	 * Same filtered join as getRecentDownloadsQuery, with the optional fixed id list from
	 * useDemoImageIds inserted before ORDER BY.
	 */
	public DownloadsCursor getRecentDownloadsFiltered(int numToGet) {
		String query =
			"SELECT rdl._id AS _id,rdl.imageid AS imageid,totalroyalty,totaldownloads,lastdownloaddate," +
					"title,views,uploadDate,description,maxSize,vetta,filetype,licensetype " +
				"FROM istock_recentdownloads rdl, istock_filetype ft " +
				"WHERE rdl.imageid LIKE ft.imageid " +
				(useDemoImageIds ? "AND rdl.imageid IN (21157355,7781063,11860424,7150770,4321695,5527346,3435934,4491562,5700380,13358207,14437967,9930994,16964760,4059374,4306202,15964015) " : "") +
				"ORDER BY lastdownloaddate DESC, _id DESC";
		query += " LIMIT " + numToGet;
		openDatabaseIfNeeded();
		DownloadsCursor dc = null;
		try {
			dc = (DownloadsCursor) sqliteDb.rawQueryWithFactory(new DownloadsCursorFactory(), query, null, null);
			dc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return dc;
	}

	/**
	 * Non-site sales of one site type joined to their stored titles, newest first. The inner join
	 * leaves out sales with no title row. The cursor comes from runRawQuery and may be null.
	 */
	public Cursor getNonIsSales(int numToGet, int siteType) {
		String query = "SELECT ni._id AS _id,ni.imageid AS imageid,ist.title AS title,ni.saledate AS saledate," +
				"ni.royalty AS royalty,ni.siteid AS siteid " +
				" FROM istock_non_is_sales ni, istock_title ist " +
				" WHERE ni.imageid=ist.imageid AND ni.sitetype=" + siteType + " ORDER BY saledate DESC LIMIT " + numToGet;
		return(runRawQuery(query));
	}
	
	/**
	 * Runs a plain query on the shared handle and moves the cursor to its first row. The result is
	 * null when the handle cannot be opened.
	 */
	private Cursor runRawQuery(String query) {
		Cursor c = null;
		openDatabaseIfNeeded();
		if (sqliteDb!=null && sqliteDb.isOpen()) {
			c = sqliteDb.rawQuery(query, null);
			if (c != null) {
				c.moveToFirst();
			}
		}
		return(c);
	}

	/**
	 * Several methods close the database they get from the helper, which can leave this cached
	 * handle closed. isOpen is therefore checked on every call and the handle fetched again when
	 * needed. setLockingEnabled turns on the handle's own locking for calls from several threads.
	 */
	private void openDatabaseIfNeeded() {
		if ((sqliteDb==null) || !sqliteDb.isOpen()) {
			sqliteDb = getReadableDatabase();
			sqliteDb.setLockingEnabled(true);
		}
	}

	/**
	 * The latest stored download row for one image, joined to its file type. LIMIT 1 on descending
	 * _id picks the most recently inserted row.
	 */
	public DownloadsCursor getDownloadForImage(int imageid) {
		String query =
			"SELECT rdl._id AS _id,rdl.imageid AS imageid,totalroyalty,totaldownloads,lastdownloaddate," +
					"title,views,uploadDate,description,maxSize,vetta,filetype " +
				"FROM istock_recentdownloads rdl, istock_filetype ft " +
				"WHERE rdl.imageid LIKE ft.imageid AND rdl.imageid LIKE '" +
				imageid + "' ORDER BY _id DESC LIMIT 1";
		Log.d("getSpecificDlData", query);
		openDatabaseIfNeeded();
		DownloadsCursor dc = null;
		try {
			dc = (DownloadsCursor) sqliteDb.rawQueryWithFactory(new DownloadsCursorFactory(), query, null, null);
			dc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return dc;
	}
	
	/**
	 * Counts downloads per year-month, taken as the first seven characters of lastdownloaddate
	 * (for example "2020-03"), strictly between datestart and dateend. Only rows whose days from
	 * upload to last download are at least numtoGet and below months are kept. Keys are the
	 * year-month text and values the counts. A failing query returns the map empty or partly
	 * filled.
	 */
	public HashMap countDownloadsByMonth(int numtoGet, int months, String datestart, String dateend) {
		HashMap counts = new HashMap();
		openDatabaseIfNeeded();
		String nameQuery = "SELECT substr(lastdownloaddate,1,7) AS lastgroupdate," +
			"count(lastdownloaddate) AS num FROM istock_recentdownloads WHERE lastdownloaddate > '" + datestart +
			"' AND lastdownloaddate < '" + dateend + "' AND julianday" +
			"(lastdownloaddate)-julianday(uploadDate) >= " + numtoGet + 
			" AND julianday(lastdownloaddate)-julianday(uploadDate)" +
			" < " + months + " GROUP BY substr(lastdownloaddate,1,7)";
		try {
			DownloadsCursor dc = (DownloadsCursor) sqliteDb.rawQueryWithFactory(new DownloadsCursorFactory(), nameQuery, null, null);
			for (int row=0; row<dc.getCount(); row++) {
				dc.moveToPosition(row);
				counts.put(dc.getLastGroupDate(), dc.getTotalCount());
			}
			dc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return counts;
	}

	/**
	 * Image ids of the latest accepted files, newest timestamp first.
	 */
	public ImageIdCursor getRecentlyAccepted(int numToGet) {
		String query =
			"SELECT imageid FROM istock_recentlyaccepted ORDER BY ts DESC LIMIT " + numToGet;
		openDatabaseIfNeeded();
		ImageIdCursor dc = null;
		try {
			dc = (ImageIdCursor) sqliteDb.rawQueryWithFactory(new ImageIdCursorFactory(), query, null, null);
			dc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return dc;
	}

	/**
	 * Ids and rejection reasons of the latest rejected files, newest timestamp first.
	 */
	public RejectedImageCursor getRecentlyRejected(int numToGet) {
		String query =
			"SELECT imageid,reason FROM istock_recentlyrejected ORDER BY ts DESC LIMIT " + numToGet;
		openDatabaseIfNeeded();
		RejectedImageCursor dc = null;
		try {
			dc = (RejectedImageCursor) sqliteDb.rawQueryWithFactory(new RejectedImageCursorFactory(), query, null, null);
			dc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return dc;
	}

	/**
	 * Earliest year in the monthly stats. It is 0 when the table is empty, because MIN then yields
	 * NULL and getInt reads that as 0, or when the query fails.
	 */
	public int getMinSaleYear() {
		int year = 0;
		openDatabaseIfNeeded();
		String query = "SELECT MIN(year) FROM istock_monthlystats LIMIT 1";
		try {
			Cursor c = sqliteDb.rawQuery(query, null);
			if (c != null) {
				c.moveToFirst();	
				year = c.getInt(0);
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return year;
	}

	/**
	 * One row per year with summed downloads and royalty, oldest year first; null if the query
	 * throws.
	 */
	public Cursor getYearlyTotals() {
		openDatabaseIfNeeded();
		Cursor c = null;
		String query = "SELECT year,SUM(downloads) AS dls,SUM(royalty) AS roy FROM istock_monthlystats GROUP BY year ORDER BY year ASC";
		try {
			c = sqliteDb.rawQuery(query, null);
			if (c != null) c.moveToFirst();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Month rows for one year. The year is matched with LIKE against its decimal text, so it acts
	 * as equality.
	 */
	public MonthlyDownloadsCursor getMonthlyStatsForYear(int year) {
		String query =
			"SELECT year,month,downloads,royalty FROM istock_monthlystats WHERE " +
			" year LIKE '" + year + "' ORDER BY month ASC";		
		openDatabaseIfNeeded();
		MonthlyDownloadsCursor dc = null;
		try {
			dc = (MonthlyDownloadsCursor) sqliteDb.rawQueryWithFactory(new MonthlyDownloadsCursorFactory(), query, null, null);
			dc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return dc;
	}

	/**
	 * Rebuilds monthly downloads and royalty for one lightbox directly from the sales. Year and
	 * month are cut from saledate, rows are filtered by the "YYYY-" prefix, and results are
	 * grouped by month.
	 */
	public MonthlyDownloadsCursor getLightboxMonthlyStats(int year, int lightboxid) {
		String query = "SELECT substr(saledate,1,4) AS year, substr(saledate,6,2) AS month, " +
				"count(redeemedcredits) AS downloads, total(royalty) AS royalty " +
				"FROM istock_filesales fs, istock_lightbox_link lb WHERE fs.imageid=lb.imageid AND lb.lightboxid=" + lightboxid +
				" AND saledate LIKE '" + String.format("%04d-", year) + "%' " +
				"GROUP BY month ORDER BY month ASC";	
		openDatabaseIfNeeded();
		MonthlyDownloadsCursor dc = null;
		try {
			dc = (MonthlyDownloadsCursor) sqliteDb.rawQueryWithFactory(new MonthlyDownloadsCursorFactory(), query, null, null);
			dc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return dc;
	}
	
	/**
	 * Royalty and date of each sale of one image after the given timestamp, oldest first;
	 * timestamp is compared as text.
	 */
	public RoyaltySaleCursor getRoyaltiesSince(int imageid, String timestamp) {
		String query = "SELECT royalty, saledate FROM istock_filesales WHERE " +
				" imageid LIKE '" + imageid + "' AND saledate > '" + timestamp +
				"' ORDER BY saledate ASC";	
		openDatabaseIfNeeded();
		RoyaltySaleCursor rc = null;
		try {
			rc = (RoyaltySaleCursor) sqliteDb.rawQueryWithFactory(new RoyaltySaleCursorFactory(), query, null, null);
			rc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}

	/**
	 * View counts recorded with each stored download row of one image after the timestamp, oldest
	 * first; null if the query throws.
	 */
	public Cursor getRecentViewsSince(int imageid, String timestamp) {
		String query = "SELECT views,lastdownloaddate FROM istock_recentdownloads " +
			"WHERE imageid LIKE '" + imageid + "' AND lastdownloaddate > '" + timestamp +
			"' ORDER BY lastdownloaddate ASC";	
		openDatabaseIfNeeded();
		Cursor c = null;
		try {
			c = sqliteDb.rawQuery(query, null);
			c.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return c;
	}
	
	/**
	 * The month is padded to two digits so LIKE compares against the stored two-digit month text.
	 */
	public DailyRoyaltyCursor getDailyStatsForMonth(int year, int month) {
		String query =
			"SELECT year,month,day,downloads,royalty FROM istock_dailystats WHERE " +
			" year LIKE '" + year + "' AND month LIKE '" +
			String.format("%02d",month) + "' ORDER BY day ASC";
		openDatabaseIfNeeded();
		DailyRoyaltyCursor rc = null;
		try {
			rc = (DailyRoyaltyCursor) sqliteDb.rawQueryWithFactory(new DailyRoyaltyCursorFactory(), query, null, null);
			rc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Daily downloads and royalty for one lightbox in one month, cut from saledate and filtered by
	 * the "YYYY-MM-" prefix.
	 */
	public DailyRoyaltyCursor getLightboxDailyStats(int year, int month, int lightboxid) {
		String query =
			"SELECT substr(saledate,1,4) AS year, substr(saledate,6,2) AS month, " +
			"substr(saledate,9,2) AS day, " +
			"count(redeemedcredits) AS downloads, total(royalty) AS royalty " +
			"FROM istock_filesales fs, istock_lightbox_link lb WHERE fs.imageid=lb.imageid AND lb.lightboxid=" + lightboxid +
			" AND saledate LIKE '" + String.format("%04d-%02d-",year,month) + "%' " +
			"GROUP BY day ORDER BY day ASC";
		openDatabaseIfNeeded();
		DailyRoyaltyCursor rc = null;
		try {
			rc = (DailyRoyaltyCursor) sqliteDb.rawQueryWithFactory(new DailyRoyaltyCursorFactory(), query, null, null);
			rc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}

	/**
	 * Partner download and royalty columns for each day of one month from the CSV daily table.
	 */
	public YearlyTotalsCursor getCsvDailyStats(int year, int month) {
		String query =
			"SELECT year,month,day,ppdls,pproy FROM istock_csvdailystats WHERE " +
			" year = " + year + " AND month = " + 
			month + " ORDER BY day ASC";
		openDatabaseIfNeeded();
		YearlyTotalsCursor rc = null;
		try {
			rc = (YearlyTotalsCursor) sqliteDb.rawQueryWithFactory(new YearlyTotalsCursorFactory(), query, null, null);
			rc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * The latest 20 months with referral earnings above zero, newest first.
	 */
	public YearlyTotalsCursor getReferralEarnings() {
		openDatabaseIfNeeded();
		YearlyTotalsCursor rc = null;
		try {
			rc = (YearlyTotalsCursor) sqliteDb.rawQueryWithFactory(new YearlyTotalsCursorFactory(),
					"SELECT year,month,referralearn FROM istock_csvmonthlystats WHERE " +
					"referralearn>0 ORDER BY year DESC, month DESC LIMIT 20", null, null);
			rc.moveToFirst();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}

	/**
	 * The latest 20 months with a non-zero admin adjustment, newest first.
	 */
	public YearlyTotalsCursor getAdminAdjustments() {
		openDatabaseIfNeeded();
		YearlyTotalsCursor rc = null;
		try {
			rc = (YearlyTotalsCursor) sqliteDb.rawQueryWithFactory(new YearlyTotalsCursorFactory(),
					"SELECT year,month,adminadjustments FROM istock_csvmonthlystats WHERE " +
					"adminadjustments <> 0 ORDER BY year DESC, month DESC LIMIT 20", null, null);
			rc.moveToFirst();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Partner download and royalty columns for each month of one year.
	 */
	public YearlyTotalsCursor getCsvMonthlyDownloads(int year) {
		String query =
			"SELECT year,month,ppdls,pproy FROM istock_csvmonthlystats WHERE " +
			" year = " + year + " ORDER BY month ASC";
		openDatabaseIfNeeded();
		YearlyTotalsCursor rc = null;
		try {
			rc = (YearlyTotalsCursor) sqliteDb.rawQueryWithFactory(new YearlyTotalsCursorFactory(), query, null, null);
			rc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}

	/**
	 * Partner and GI download and royalty columns for each day of one month.
	 */
	public YearlyTotalsCursor getCsvDailyDetails(int year, int month) {
		String query =
			"SELECT year,month,day,ppdls,pproy,gidls,giroy FROM istock_csvdailystats WHERE " +
			" year = " + year + " AND month = " + 
			month + " ORDER BY day ASC";
		openDatabaseIfNeeded();
		YearlyTotalsCursor rc = null;
		try {
			rc = (YearlyTotalsCursor) sqliteDb.rawQueryWithFactory(new YearlyTotalsCursorFactory(), query, null, null);
			rc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}

	/**
	 * Partner and GI download and royalty columns for each month of one year.
	 */
	public YearlyTotalsCursor getCsvMonthlyDetails(int year) {
		String query =
			"SELECT year,month,ppdls,pproy,gidls,giroy FROM istock_csvmonthlystats WHERE " +
			" year = " + year + " ORDER BY month ASC";
		openDatabaseIfNeeded();
		YearlyTotalsCursor rc = null;
		try {
			rc = (YearlyTotalsCursor) sqliteDb.rawQueryWithFactory(new YearlyTotalsCursorFactory(), query, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		rc.moveToFirst();
		return rc;
	}

	/**
	 * GI download and royalty columns for each month of one year.
	 */
	public YearlyTotalsCursor getCsvMonthlyGiStats(int year) {
		String query =
			"SELECT year,month,gidls,giroy FROM istock_csvmonthlystats WHERE " +
			" year = " + year + " ORDER BY month ASC";
		openDatabaseIfNeeded();
		YearlyTotalsCursor rc = null;
		try {
			rc = (YearlyTotalsCursor) sqliteDb.rawQueryWithFactory(new YearlyTotalsCursorFactory(), query, null, null);
			rc.moveToFirst();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return rc;
	}

	/**
	 * Returns the value FileTypeCursor.getFileType reads from the image's first file-type row, or
	 * 0 when no row exists or the query fails.
	 */
	public int getFileTypeModifier(String imageid) {
		int mod = 0;
		String query =
			"SELECT _id, imageid, filetype, modifier, licensetype FROM istock_filetype WHERE " +
			"imageid = ?";
		openDatabaseIfNeeded();
		try {
			FileTypeCursor c = (FileTypeCursor) sqliteDb.rawQueryWithFactory(new FileTypeCursorFactory(),
					query, new String[] {imageid}, null);
			if (c.moveToFirst()) mod = c.getFileType();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mod;
	}
	
	/**
	 * One row per image from the stored downloads, with the latest download date as lastdldate.
	 * 0+imageid sorts ids as numbers rather than text.
	 */
	public PortfolioCursor getPortfolioDownloads() {
		openDatabaseIfNeeded();
		PortfolioCursor c = null;
		try {
			c = (PortfolioCursor) sqliteDb.rawQueryWithFactory(
					new PortfolioCursorFactory(),
					"SELECT _id, imageid, title, uploadDate, totalroyalty, views, totaldownloads, MAX(lastdownloaddate) AS lastdldate " +
					"FROM istock_recentdownloads GROUP BY imageid ORDER BY 0+imageid DESC, _id DESC",
					null, null);
			c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Every character other than letters, digits and spaces becomes "_", which LIKE treats as any
	 * single character. Runs of spaces become "%". For example "red, car" turns into "%red_%car%".
	 * Matches on title or description are grouped to one row per image.
	 */
	public PortfolioCursor searchPortfolio(String query) {
		if (query==null) query="";
		String cleanedQuery = query.replaceAll("[^a-zA-Z0-9 ]", "_");
		cleanedQuery = "%" + cleanedQuery.trim().replaceAll(" +", "%") + "%";
		String sql = "SELECT _id, imageid, title, uploadDate, totalroyalty, views, totaldownloads, " +
				"MAX(lastdownloaddate) AS lastdldate " +
				"FROM istock_recentdownloads " +
				"WHERE title LIKE '" + cleanedQuery + "' OR description LIKE '" + cleanedQuery + "' " +
				"GROUP BY imageid ORDER BY 0+imageid DESC, _id DESC";
		openDatabaseIfNeeded();
		Log.d("getPortSearchResults", sql);
		PortfolioCursor c = null;
		try {
			c = (PortfolioCursor) sqliteDb.rawQueryWithFactory(
						new PortfolioCursorFactory(), sql, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Same matching as searchPortfolio. The column aliases use the platform's search-suggestion
	 * column names, so the cursor can be handed to search suggestions; the second text line is the
	 * first 80 characters of the description.
	 */
	public PortfolioCursor searchPortfolioSuggestions(String query) {
		if (query==null) query="";
		String cleanedQuery = query.replaceAll("[^a-zA-Z0-9 ]", "_");
		cleanedQuery = "%" + cleanedQuery.trim().replaceAll(" +", "%") + "%";
		String sql = "SELECT _id AS _ID, title AS SUGGEST_COLUMN_TEXT_1, " +
				"substr(description,1,80) AS SUGGEST_COLUMN_TEXT_2, imageid AS SUGGEST_COLUMN_INTENT_DATA " +
				"FROM istock_recentdownloads " +
				"WHERE title LIKE '" + cleanedQuery + "' OR description LIKE '" + cleanedQuery + "' " +
				"GROUP BY imageid ORDER BY 0+imageid DESC, _id DESC";
		openDatabaseIfNeeded();
		PortfolioCursor c = null;
		try {
			c = (PortfolioCursor) sqliteDb.rawQueryWithFactory(
						new PortfolioCursorFactory(), sql, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Maps a file-type name from the targets table to its row in getRcTargets; negative indexes
	 * are skipped there.
	 */
	static Map fileTypeIndexes = new MediaTypeMap(); 

	/**
	 * Index 0 ranks images by earnings and then downloads; index 1 ranks them by downloads and
	 * then earnings. Both take one saledate LIKE pattern and return the top ten.
	 */
	private static final String[] bestSellerQueries = {
		"SELECT imageid, count(imageid) AS dls, sum(royalty) AS earn FROM istock_filesales " +
			"WHERE saledate LIKE ? GROUP BY imageid ORDER BY earn DESC, dls DESC LIMIT 10",
		"SELECT imageid, count(imageid) AS dls, sum(royalty) AS earn FROM istock_filesales " +
			"WHERE saledate LIKE ? GROUP BY imageid ORDER BY dls DESC, earn DESC LIMIT 10",
	};

	/**
	 * Lightbox forms of bestSellerQueries; the lightbox id is the second bound argument.
	 */
	private static final String[] lightboxBestSellerQueries = {
		"SELECT fs.imageid AS imageid, count(fs.imageid) AS dls, sum(fs.royalty) AS earn " +
		"FROM istock_filesales fs, istock_lightbox_link lb " +
		"WHERE fs.saledate LIKE ? AND fs.imageid=lb.imageid AND lb.lightboxid=? GROUP BY fs.imageid ORDER BY earn DESC, dls DESC LIMIT 10",
		"SELECT fs.imageid AS imageid, count(fs.imageid) AS dls, sum(fs.royalty) AS earn " +
		"FROM istock_filesales fs, istock_lightbox_link lb " +
		"WHERE fs.saledate LIKE ? AND fs.imageid=lb.imageid AND lb.lightboxid=? GROUP BY fs.imageid ORDER BY dls DESC, earn DESC LIMIT 10",
	};
	
	/**
	 * Builds four rows of 31 day slots for one month and one file type: row 0 total redeemed
	 * credits, row 1 royalty, row 2 number of sales, row 3 redeemed-credit changes recorded by
	 * writeRoyaltyTotal. Sales before cutoff are left out, and days without data stay 0.
	 */
	public float[][] getDailySalesGraph(int year, int month,
			int filetype, String rcOffset, int collection, String cutoff) {
		float[][] results = new float[4][31];
		openDatabaseIfNeeded();
		String collClause;
		// Codes 1 to 5 each pick one collection letter; any other value, including 0, adds no
		// collection filter.
		switch(collection) {
			case 1: collClause = " AND collection LIKE 'n' "; break;
			case 2: collClause = " AND collection LIKE 'd' "; break;
			case 3: collClause = " AND collection LIKE '+' "; break;
			case 4: collClause = " AND collection LIKE 'y' "; break;
			case 5: collClause = " AND collection LIKE 'A' "; break;
			default: collClause = ""; break;
		}
		// A prefix such as "2020-03-", so LIKE matches every sale in that month.
		String monthStr = String.format("%04d-%02d-", year, month);
		String query = "SELECT substr(saledate,1,10) AS dt, total(redeemedcredits) AS rc, " +
				"total(royalty) as royalty, count(redeemedcredits) as counted " +
				"FROM istock_filesales fs, istock_filetype ft " +
				"WHERE saledate LIKE '" + monthStr + "%' " +
				"AND filetype = " + filetype + " " +
				"AND ft.imageid = fs.imageid " + 
				collClause +
				"AND saledate >= '" + cutoff + "' "+
				"GROUP BY dt";
		try {
			SaleCursor dc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, null, null);
			for (int row=0; row<dc.getCount(); row++) {
				dc.moveToPosition(row);
				float redeemedCredits = 0.0f, royalty=0.0f, counted=0.0f;
				int day = 0;
				try {
					redeemedCredits = Float.parseFloat(dc.getTotalRedeemedCredits());
					royalty = Float.parseFloat(dc.getRoyalty());
					counted = Float.parseFloat(dc.getCounted());
					// Characters 8-9 of "YYYY-MM-DD" are the day, so "2020-03-07" fills slot 6. A
					// value that fails to parse leaves day at 0, and that row is skipped.
					day = Integer.parseInt(dc.getDate().substring(8, 10));
				} catch (NumberFormatException e) { }
				if (day > 0) {
					results[0][day-1] = redeemedCredits;
					results[1][day-1] = royalty;
					results[2][day-1] = counted;
				}
			}
			dc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ts holds seconds, as written by writeRoyaltyTotal. rcOffset is subtracted as seconds
		// before the date is taken, so "25200" shifts each stamp back seven hours. rctype is
		// matched against FileTypeCursor.typeName for the requested type.
		query = "SELECT date(ts-"+rcOffset+",'unixepoch') AS dt, delta " +
			"FROM istock_redeemedcredits " + 
			"WHERE dt like '" + monthStr + "%' " +
			"AND rctype LIKE '" + FileTypeCursor.typeName(filetype) + "' " +
			"ORDER BY ts ASC";
		try {
			Cursor c = sqliteDb.rawQuery(query, null);
			if (c != null) {
				int day;
				int delta;
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					day=0;
					delta=0;
					try {
						day = Integer.parseInt(c.getString(0).substring(8, 10));
						delta = c.getInt(1);
					} catch (NumberFormatException e) { }
					// Rows arrive in ts order, so when one day has several changes, the last one
					// overwrites the earlier ones.
					if (day > 0) {
						results[3][day-1] = delta;
					}
				}	
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}
	
	/**
	 * Same as getDailySalesGraph, limited to sales of images linked to one lightbox. Row 3 is not
	 * filled here and stays 0.
	 */
	public float[][] getLightboxDailySalesGraph(int year, int month, int filetype, String rcOffset, int collection, int lightboxid, String cutoff) {
		float[][] results = new float[4][31];
		openDatabaseIfNeeded();
		String collClause;
		switch(collection) {
			case 1: collClause = " AND collection LIKE 'n' "; break;
			case 2: collClause = " AND collection LIKE 'd' "; break;
			case 3: collClause = " AND collection LIKE '+' "; break;
			case 4: collClause = " AND collection LIKE 'y' "; break;
			case 5: collClause = " AND collection LIKE 'A' "; break;
			default: collClause = ""; break;
		}
		String query = "SELECT substr(saledate,1,10) AS dt, total(redeemedcredits) AS rc, " +
		"total(royalty) as royalty, count(redeemedcredits) as counted " +
		"FROM istock_filesales fs, istock_filetype ft, istock_lightbox_link lb " +
		"WHERE fs.imageid=lb.imageid AND lb.lightboxid=" + lightboxid +
		" AND saledate LIKE '" + String.format("%04d-%02d-",year,month) + "%' " +
		"AND filetype = " + filetype + " " +
		"AND ft.imageid = fs.imageid " + 
		collClause +
		"AND saledate >= '" + cutoff + "' "+
		"GROUP BY dt";

		try {
			SaleCursor dc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, null, null);
			for (int row=0; row<dc.getCount(); row++) {
				dc.moveToPosition(row);
				float redeemedCredits = 0.0f, royalty=0.0f, counted=0.0f;
				int day = 0;
				try {
					redeemedCredits = Float.parseFloat(dc.getTotalRedeemedCredits());
					royalty = Float.parseFloat(dc.getRoyalty());
					counted = Float.parseFloat(dc.getCounted());
					day = Integer.parseInt(dc.getDate().substring(8, 10));
				} catch (NumberFormatException e) { }
				if (day > 0) {
					results[0][day-1] = redeemedCredits;
					results[1][day-1] = royalty;
					results[2][day-1] = counted;
				}
			}
			dc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Three rows of 12 month slots for one year and file type: credits, royalty and sale count,
	 * with sales before cutoff excluded.
	 */
	public float[][] getMonthlySalesGraph(int year, int filetype, int collection,
			String cutoff) {
		float[][] results = new float[3][12];
		openDatabaseIfNeeded();
		String collClause;
		switch(collection) {
			case 1: collClause = " AND collection LIKE 'n' "; break;
			case 2: collClause = " AND collection LIKE 'd' "; break;
			case 3: collClause = " AND collection LIKE '+' "; break;
			case 4: collClause = " AND collection LIKE 'y' "; break;
			case 5: collClause = " AND collection LIKE 'A' "; break;
			default: collClause = ""; break;
		}
		String yearStr = String.format("%04d-", year);
		String query = "SELECT substr(saledate,1,7) AS dt, total(redeemedcredits) AS rc, " +
				"total(royalty) as royalty, count(redeemedcredits) as counted " +
				"FROM istock_filesales fs, istock_filetype ft " +
				"WHERE saledate LIKE '" + yearStr + "%' " +
				"AND filetype = " + filetype + " " +
				"AND ft.imageid = fs.imageid " + 
					collClause +
					"AND saledate >= '" + cutoff + "' "+
					"GROUP BY dt";
			try {
				SaleCursor dc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, null, null);
				for (int row=0; row<dc.getCount(); row++) {
					dc.moveToPosition(row);
					float redeemedCredits = 0.0f, royalty=0.0f, counted=0.0f;
					int month=0;
					try {
						redeemedCredits = Float.parseFloat(dc.getTotalRedeemedCredits());
						royalty = Float.parseFloat(dc.getRoyalty());
						counted = Float.parseFloat(dc.getCounted());
						// Characters 5-6 of "YYYY-MM" are the month, so "2020-11" fills slot 10.
						month = Integer.parseInt(dc.getDate().substring(5, 7));
					} catch (NumberFormatException e) { }
					if (month > 0) {
						results[0][month-1] = redeemedCredits;
						results[1][month-1] = royalty;
						results[2][month-1] = counted;
					}
				}
				dc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		return results;
	}

	/**
	 * Same as getMonthlySalesGraph, limited to images linked to one lightbox.
	 */
	public float[][] getLightboxMonthlySalesGraph(int year, int filetype, int collection, int lightboxid, String cutoff) {
		float[][] results = new float[3][12];
		openDatabaseIfNeeded();
		String collClause;
		switch(collection) {
			case 1: collClause = " AND collection LIKE 'n' "; break;
			case 2: collClause = " AND collection LIKE 'd' "; break;
			case 3: collClause = " AND collection LIKE '+' "; break;
			case 4: collClause = " AND collection LIKE 'y' "; break;
			case 5: collClause = " AND collection LIKE 'A' "; break;
			default: collClause = ""; break;
		}
		String query = "SELECT substr(saledate,1,7) AS dt, total(redeemedcredits) AS rc, " +
			"total(royalty) as royalty, count(redeemedcredits) as counted " +
			"FROM istock_filesales fs, istock_filetype ft, istock_lightbox_link lb " +
			"WHERE fs.imageid=lb.imageid AND lb.lightboxid=" + lightboxid +
			" AND saledate LIKE '" + String.format("%04d-",year) + "%' " +
			"AND filetype = " + filetype + " " +
			"AND ft.imageid = fs.imageid " + 
			collClause +
			"AND saledate >= '" + cutoff + "' "+
			"GROUP BY dt";

		try {
			SaleCursor dc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, null, null);
			for (int row=0; row<dc.getCount(); row++) {
				dc.moveToPosition(row);
				float redeemedCredits = 0.0f, royalty=0.0f, counted=0.0f;
				int month=0;
				try {
					redeemedCredits = Float.parseFloat(dc.getTotalRedeemedCredits());
					royalty = Float.parseFloat(dc.getRoyalty());
					counted = Float.parseFloat(dc.getCounted());
					month = Integer.parseInt(dc.getDate().substring(5, 7));
				} catch (NumberFormatException e) { }
				if (month > 0) {
					results[0][month-1] = redeemedCredits;
					results[1][month-1] = royalty;
					results[2][month-1] = counted;
				}
			}
			dc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Each entry is "year-month:value" or "year-month-day:value" for a best period. Entries 0-4
	 * rank by royalty (all-time month, month in year, all-time day, day in year, day in month) and
	 * 5-9 rank by downloads in the same order. Adding 0.0 or 0 makes the sort numeric although the
	 * columns may hold text.
	 */
	public String[] getTopStatsTexts(int year, int month) {
		String monthText = String.format("%02d", month);
		String[] topStats = {"","","","","","","","","",""};
		topStats[0] = queryScalarString("SELECT year || '-' || month || ':' || royalty " +
				"FROM istock_monthlystats ORDER BY royalty+0.0 DESC LIMIT 1");
		topStats[1] = queryScalarString("SELECT year || '-' || month || ':' || royalty " +
				"FROM istock_monthlystats WHERE year = '" + year +
				"' ORDER BY royalty+0.0 DESC LIMIT 1");
		topStats[2] = queryScalarString("SELECT year || '-' || month || '-' || day " +
				"|| ':' || royalty " +
				"FROM istock_dailystats ORDER BY royalty+0.0 DESC LIMIT 1");
		topStats[3] = queryScalarString("SELECT year || '-' || month || '-' || day " +
				"|| ':' || royalty " +
				"FROM istock_dailystats WHERE year = '" + year +
				"' ORDER BY royalty+0.0 DESC LIMIT 1");
		topStats[4] = queryScalarString("SELECT year || '-' || month || '-' || day " +
				"|| ':' || royalty " +
				"FROM istock_dailystats WHERE year = '" + year +
				"' AND month = '" + monthText +
				"' ORDER BY royalty+0.0 DESC LIMIT 1");
		topStats[5] = queryScalarString("SELECT year || '-' || month || ':' || downloads " +
				"FROM istock_monthlystats ORDER BY downloads+0 DESC LIMIT 1");
		topStats[6] = queryScalarString("SELECT year || '-' || month || ':' || downloads " +
				"FROM istock_monthlystats WHERE year = '" + year +
				"' ORDER BY downloads+0 DESC LIMIT 1");
		topStats[7] = queryScalarString("SELECT year || '-' || month || '-' || day " +
				"|| ':' || downloads " +
				"FROM istock_dailystats ORDER BY downloads+0 DESC LIMIT 1");
		topStats[8] = queryScalarString("SELECT year || '-' || month || '-' || day " +
				"|| ':' || downloads " +
				"FROM istock_dailystats WHERE year = '" + year +
				"' ORDER BY downloads+0 DESC LIMIT 1");
		topStats[9] = queryScalarString("SELECT year || '-' || month || '-' || day " +
				"|| ':' || downloads " +
				"FROM istock_dailystats" +
				" WHERE year = '" + year + "' AND month = '" +
				monthText + "' ORDER BY downloads+0 DESC LIMIT 1");
		return(topStats);
	}

	/**
	 * Four top lists of numResults entries each: months by royalty, days by royalty, months by
	 * downloads, days by downloads. Slots past the rows found stay null.
	 */
	public String[][] getTopStatsLists(int year, int month, int numResults) {
		String[][] toplists = new String[4][numResults];
		toplists[0] = queryStringColumn("SELECT year || '-' || month || ':' || royalty " +
				"FROM istock_monthlystats ORDER BY royalty+0.0 DESC LIMIT " + numResults, numResults);
		toplists[1] = queryStringColumn("SELECT year || '-' || month || '-' || day " +
			"|| ':' || royalty " +
				"FROM istock_dailystats ORDER BY royalty+0.0 DESC LIMIT " + numResults, numResults);
		toplists[2] = queryStringColumn("SELECT year || '-' || month || ':' || downloads " +
			"FROM istock_monthlystats ORDER BY downloads+0 DESC LIMIT " + numResults, numResults);
		toplists[3] = queryStringColumn("SELECT year || '-' || month || '-' || day " +
				"|| ':' || downloads " +
				"FROM istock_dailystats ORDER BY downloads+0 DESC LIMIT " + numResults, numResults);
		return(toplists);
	}
	
	/**
	 * Daily averages as text: index 0 is royalty over all days, 1 the twelve months before the
	 * given date, 2 six months, 3 three months, 4 one month. Indexes 5-9 are the matching download
	 * averages. Comparisons are made on zero-padded text, so month and day order correctly.
	 */
	public String[] getAverageStats(int year, int month, int day) {
		String yearText = String.format("%4d", year);
		String yearMinusOneText = String.format("%4d", year - 1);
		String monthText = String.format("%02d", month);
		String dayText = String.format("%02d", day);
		String[] averageStats = new String[10];
	// average earnings
		averageStats[0] = queryScalarString("SELECT avg(royalty) AS avg_royalty " +
				"FROM istock_dailystats LIMIT 1");
		averageStats[5] = queryScalarString("SELECT avg(downloads) AS avg_dls " +
				"FROM istock_dailystats LIMIT 1");
		// The twelve-month window is this year's days before the given month and day plus last
		// year's days after them. For month 3, day 15 it spans from last year's 03-16 to this
		// year's 03-14.
		averageStats[1] = queryScalarString("SELECT avg(royalty) AS avg_royalty " +
				"FROM istock_dailystats WHERE " +
				"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
				"(month = '" + monthText + "' AND day <'" + dayText + "')))  OR " +
				"(year = '" + yearMinusOneText + "' AND (month > '" + monthText + "' OR " +
				"(month = '" + monthText + "' AND day > '" + dayText + "'))) LIMIT 1");
		averageStats[6] = queryScalarString("SELECT avg(downloads) AS avg_dls " +
				"FROM istock_dailystats WHERE " +
				"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
				"(month = '" + monthText + "' AND day <'" + dayText + "')))  OR " +
				"(year = '" + yearMinusOneText + "' AND (month > '" + monthText + "' OR " +
				"(month = '" + monthText + "' AND day > '" + dayText + "'))) LIMIT 1");
	// average earnings six months
		if (month > 6) {
			// From July on, the six-month window stays inside the year. For month 9, day 15 it
			// covers 03-16 up to 09-14.
			String monthMinusSixText = String.format("%02d", month - 6);
			averageStats[2] = queryScalarString("SELECT avg(royalty) AS avg_royalty " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  AND " +
					"(month > '" + monthMinusSixText + "' OR (month = '" + monthMinusSixText + "' AND " +
					"day > '" + dayText + "')) LIMIT 1");
			averageStats[7] = queryScalarString("SELECT avg(downloads) AS avg_dls " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  AND " +
					"(month > '" + monthMinusSixText + "' OR (month = '" + monthMinusSixText + "' AND " +
					"day > '" + dayText + "')) LIMIT 1");
		} else {
			// Otherwise the window crosses into last year, starting after month+6 there. For month
			// 3, day 15 it takes this year's days before 03-15 plus last year's days after 09-15.
			String monthPlusSixText = String.format("%02d", month + 6);
			averageStats[2] = queryScalarString("SELECT avg(royalty) AS avg_royalty " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  OR " +
					"(year = '" + yearMinusOneText + "' AND (month > '" + monthPlusSixText + "' OR " +
					"(month = '" + monthPlusSixText + "' AND day > '" + dayText + "'))) LIMIT 1");
			averageStats[7] = queryScalarString("SELECT avg(downloads) AS avg_dls " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  OR " +
					"(year = '" + yearMinusOneText + "' AND (month > '" + monthPlusSixText + "' OR " +
					"(month = '" + monthPlusSixText + "' AND day > '" + dayText + "'))) LIMIT 1");
		}
	// average earnings three months
		if (month > 3) {
			// After March, the three-month window stays inside the year, starting after month-3.
			String monthMinusThreeText = String.format("%02d", month - 3);
			averageStats[3] = queryScalarString("SELECT avg(royalty) AS avg_royalty " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  AND " +
					"(month > '" + monthMinusThreeText + "' OR (month = '" + monthMinusThreeText + "' AND " +
					"day > '" + dayText + "')) LIMIT 1");
			averageStats[8] = queryScalarString("SELECT avg(downloads) AS avg_dls " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  AND " +
					"(month > '" + monthMinusThreeText + "' OR (month = '" + monthMinusThreeText + "' AND " +
					"day > '" + dayText + "')) LIMIT 1");
		} else {
			// For January to March, the three-month window starts last year after month+9, so
			// month 2 starts after 11 of the year before.
			String monthPlusNineText = String.format("%02d", month + 9);
			averageStats[3] = queryScalarString("SELECT avg(royalty) AS avg_royalty " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  OR " +
					"(year = '" + yearMinusOneText + "' AND (month > '" + monthPlusNineText + "' OR " +
					"(month = '" + monthPlusNineText + "' AND day > '" + dayText + "'))) LIMIT 1");
			averageStats[8] = queryScalarString("SELECT avg(downloads) AS avg_dls " +
					"FROM istock_dailystats WHERE " +
					"(year LIKE '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  OR " +
					"(year = '" + yearMinusOneText + "' AND (month > '" + monthPlusNineText + "' OR " +
					"(month = '" + monthPlusNineText + "' AND day > '" + dayText + "'))) LIMIT 1");
		}
	// average earnings month
		if (month > 1) {
			// From February on, the one-month window runs from the same day of the previous month.
			String monthMinusOneText = String.format("%02d", month - 1);
			averageStats[4] = queryScalarString("SELECT avg(royalty) AS avg_royalty " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  AND " +
					"(month > '" + monthMinusOneText + "' OR (month = '" + monthMinusOneText + "' AND " +
					"day > '" + dayText + "')) LIMIT 1");
			averageStats[9] = queryScalarString("SELECT avg(downloads) AS avg_dls " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  AND " +
					"(month > '" + monthMinusOneText + "' OR (month = '" + monthMinusOneText + "' AND " +
					"day > '" + dayText + "')) LIMIT 1");
		} else {
			// For January, the one-month window starts last year after month 12, at the same day.
			String monthPlusElevenText = String.format("%02d", month + 11);
			averageStats[4] = queryScalarString("SELECT avg(royalty) AS avg_royalty " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  OR " +
					"(year = '" + yearMinusOneText + "' AND (month > '" + monthPlusElevenText + "' OR " +
					"(month = '" + monthPlusElevenText + "' AND day > '" + dayText + "'))) LIMIT 1");
			averageStats[9] = queryScalarString("SELECT avg(downloads) AS avg_dls " +
					"FROM istock_dailystats WHERE " +
					"(year = '" + yearText + "' AND (month < '" + monthText + "' OR " +
					"(month = '" + monthText + "' AND day <'" + dayText + "')))  OR " +
					"(year = '" + yearMinusOneText + "' AND (month > '" + monthPlusElevenText + "' OR " +
					"(month = '" + monthPlusElevenText + "' AND day > '" + dayText + "'))) LIMIT 1");
		}
		return(averageStats);
	}

	// pads a value with a single decimal digit to two decimals
	private String queryScalarString(String query) {
		// Returns "" when the query gives no row or a null value. For the padding, "12.5" has its
		// dot second from the end and becomes "12.50", while "12.55" and "7" are returned
		// unchanged.
		openDatabaseIfNeeded();
		String result = null;
		try {
			Cursor c = sqliteDb.rawQuery(query, null);
			c.moveToFirst();
			result = "";
			if (c.getCount() > 0) {
				result = c.getString(0);
				if (result==null) result = "";
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int l = result.length();
		if (l > 2 && result.substring(l - 2, l - 1).contentEquals(".")) {
			result += "0";
		}
		return(result);
	}

	/**
	 * Reads the first column of up to numRows rows. Slots beyond the rows returned stay null, and
	 * each filled value gets the same one-decimal padding as queryScalarString.
	 */
	private String[] queryStringColumn(String query, int numRows) {
		String[] result = new String[numRows];
		openDatabaseIfNeeded();
		try {
			Cursor c = sqliteDb.rawQuery(query, null);
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				result[i] = c.getString(0);
				int l = result[i].length();
				if (l > 2 && result[i].substring(l - 2, l - 1).contentEquals(".")) {
					result[i] += "0";
				}
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(result);
	}

	/**
	 * Row count of any table as text; tableName is placed into the SQL as-is.
	 */
	public String countRows(String tableName) {
		return(queryScalarString("SELECT COUNT(*) FROM " + tableName));
	}

	/**
	 * The array is sized from the distinct sizes that match the same clause, then filled row by
	 * row from getSalesBySize. whereClause is appended straight after the table name here, so it
	 * must be empty or begin with a space, such as " WHERE imageid=5".
	 */
	public String[][] getSalesSizeCountsFor(String whereClause) {
		int numSizes = Integer.parseInt(queryScalarString("SELECT COUNT(DISTINCT size) FROM istock_filesales" + whereClause));
		String[][] sizeTotals = new String[numSizes][2];
		try {
			LicenseSizeCursor c = getSalesBySize(whereClause);						
			for (int i=0; i<c.getCount(); i++) {
				sizeTotals[i] = c.getValues();
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) { e.printStackTrace(); }
		return(sizeTotals);
	}
	
	/**
	 * Sales counted and summed per month and size for one year, from startingDate on. The cursor
	 * is returned without being positioned, so the caller must move it.
	 */
	public Cursor getMonthlySalesByFilter(String year, String startingDate) {
		Cursor c = null;
		openDatabaseIfNeeded();
		c = sqliteDb.rawQuery("SELECT COUNT(royalty) AS num, TOTAL(royalty) AS dosh, substr(saledate,6,2) AS mn, size " +
				"FROM istock_filesales WHERE substr(saledate,1,4) LIKE '" + year + "' AND saledate >= '" + startingDate + "' " +
						"GROUP BY substr(saledate,6,2), size ", null);
		return(c);
	}
	
	/**
	 * The array is sized by the distinct sizes across all sales, so when one image sold in fewer
	 * sizes, the trailing slots stay null.
	 */
	public String[][] getSalesSizeCounts(int imageid) {
		int numSizes = Integer.parseInt(queryScalarString("SELECT COUNT(DISTINCT size) FROM istock_filesales"));
		String[][] sizeTotals = new String[numSizes][2];
		try {
			SizeRoyaltyCursor c = getImageSalesBySize(imageid);						
			for (int i=0; i<c.getCount(); i++) {
				sizeTotals[i] = c.getValues();
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) { e.printStackTrace(); }
		return(sizeTotals);
	}

	/**
	 * Returns 24 hour slots of {royalty total, sale count} for one image, with "0" in hours that
	 * have no sales. Characters 12-13 of "2020-05-04 17:30" are "17", so that sale counts in slot
	 * 17.
	 */
	public String[][] getHourlySales (int imageid) {
		String[][] dayData = new String[24][2];
		int hr;
		openDatabaseIfNeeded();
		for (int i=0; i<24; i++) {
			dayData[i][0] = "0";
			dayData[i][1] = "0";
		}
		try {
			Cursor c = sqliteDb.rawQuery("SELECT substr(saledate,12,2) AS hr, COUNT(saledate) AS dl, " +
					"TOTAL(royalty) AS roy FROM istock_filesales WHERE imageid LIKE '" + imageid + "' GROUP BY " +
					"substr(saledate,12,2)", null);
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				hr = Integer.parseInt(c.getString(0));
				dayData[hr][1] = c.getString(1);
				dayData[hr][0] = c.getString(2);
				c.moveToNext();
			}
			c.close();
		} catch (NumberFormatException e) { e.printStackTrace(); }
		return(dayData);
	}
	
	/**
	 * Places each month's submission counts at index month-1; rows whose month falls outside 1-12
	 * are ignored, and months without a row stay zero.
	 */
	public int[][] getMonthlyStatsFromCsv(int year) {
		int[][] cumulator = new int[12][3];
		try {
			SubmissionStatsCursor c = getCsvMonthlyStats(year);
			int currentMonth;
			for (int i = 0; i < c.getCount(); i++) {
				currentMonth = c.getMonth();
				if (currentMonth >= 1 && currentMonth <= 12)
					cumulator[currentMonth - 1] = c.getCounts();
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) { e.printStackTrace(); }
		return(cumulator);	
	}

	/**
	 * Fills one slot per month from getCsvMonthlyElStats, placing values at index month-1 and
	 * ignoring months outside 1-12.
	 */
	public int[][] getCsvDailyCounts(int year) {
		int[][] cumulator = new int[12][2];
		try {
			MonthlyRoyaltyCursor c = getCsvMonthlyElStats(year);
			int currentMonth;
			for (int i = 0; i < c.getCount(); i++) {
				currentMonth = c.getMonth();
				if (currentMonth >= 1 && currentMonth <= 12)
					cumulator[currentMonth - 1] = c.getValues();
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) { e.printStackTrace(); }
		return(cumulator);
	}
	
	/**
	 * Fills one slot per day of the month from getCsvDailyElStats, ignoring days outside 1-31.
	 */
	public int[][] getCsvDailyStatsMonth(int year, int month) {
		int[][] cumulator = new int[31][2];
		try {
			MonthlyRoyaltyCursor c = getCsvDailyElStats(year, month);
			int currentDay;
			for (int i = 0; i < c.getCount(); i++) {
				currentDay = c.getDay();
				if (currentDay >= 1 && currentDay <= 31)
					cumulator[currentDay - 1] = c.getValues();
				c.moveToNext();
			}
			c.close();
		} catch (Exception e) { e.printStackTrace(); }
		return(cumulator);
	}

	/**
	 * Returns "" when the key has no row and null when the query fails.
	 */
	public String getMetadata(String key) {
		String query = "SELECT is_val FROM istock_metadata WHERE is_key = ? LIMIT 1";
		openDatabaseIfNeeded();
		String result = null;
		try {
			IsValueCursor c = (IsValueCursor) sqliteDb.rawQueryWithFactory(new IsValueCursorFactory(), query, new String[] {key}, null);
			c.moveToFirst();
			result = "";
			if (c.getCount() > 0) result = c.getIsValue();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(result);
	}
	
	// checks whether an identical recent-download row is already stored
	private Boolean recentDownloadExists(SQLiteDatabase db, String[] recentDownloadData) {
		// Compares fields 0, 1, 2, 4, 6, 8 and 9 of the row layout writeDownloadsRow uses. Title,
		// views and description are not compared, so a row that differs only in those fields
		// counts as existing.
		Boolean exists = false;
		try {
			Cursor c = db.query("istock_recentdownloads", new String[] {"imageid"},
					"totalroyalty = ? AND totaldownloads = ? AND lastdownloaddate = ? AND " +
					"imageid = ? AND uploadDate = ? AND " + 
					"maxSize = ? AND vetta = ? ",
					new String[] {recentDownloadData[0], recentDownloadData[1], recentDownloadData[2],
					recentDownloadData[4], recentDownloadData[6], recentDownloadData[8 ], recentDownloadData[9]}, 
					null, null, null);
			if (c.getCount()>0) exists = true;
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(exists);
	}	

	/**
	 * elData is bound as-is, so its eight entries must follow writeExtendedLicenseRow's order:
	 * royalty, date, title, image id, upload date, description, vetta, redeemed credits.
	 */
	private Boolean extendedLicenseExists(SQLiteDatabase db, String[] elData) {
		Boolean exists = false;
		try {
			Cursor c = db.query("istock_recentextendedlicenses", new String[] {"imageid"}, 
					"elRoyalty = ? AND eldate = ? AND title = ? AND " +
					"imageid = ? AND uploadDate = ? AND " + 
					"description = ? AND vetta = ? AND redeemedcredits = ? ", 
					elData, null, null, null);
			if (c.getCount()>0) exists = true;
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(exists);
	}
	
	/**
	 * Returns the negation of "a matching row was found". Because of that, it also reports true
	 * when any argument is null or the query fails.
	 */
	public Boolean extendedLicenseMissing(String imageid, String eldate, String royalty) {
		boolean result = false;
		try {
			if (imageid != null && eldate != null && royalty != null) {
				SQLiteDatabase db = getReadableDatabase();
				Cursor c = db.query("istock_recentextendedlicenses", new String[] {"imageid"}, 
						"imageid = ? AND eldate = ? AND elRoyalty = ?", 
						new String[] {imageid, eldate, royalty}, null, null, null);
				result = c.getCount()>0;
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(!result);
	}
	
	/**
	 * A sale counts as existing when the first six fields match: date, royalty, method, size,
	 * image id and sale type. Credits, collection and payment type are not compared.
	 */
	private Boolean salesExists(SQLiteDatabase db, String[] saleData) {
		Boolean exists = false;
		try {
			Cursor c = db.query("istock_filesales", new String[] {"imageid"}, 
					"saledate = ? AND royalty = ? AND method = ? AND " +
					"size = ? AND imageid = ? AND saletype = ? ", 
					new String[] {saleData[0], saleData[1], saleData[2],
					saleData[3], saleData[4], saleData[5]}, 
					null, null, null);
			if (c.getCount()>0) exists = true;
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(exists);
	}
	
	// per weekday averages over the last numWeeks weeks: [0] royalty, [1] downloads, smoothed towards weekday/weekend means
	private float[][] getWeekdayAverages(SQLiteDatabase db, int numWeeks, String now) {
		// Returns null when numWeeks is below 1. Days are grouped by strftime('%w'), which gives 0
		// for Sunday through 6 for Saturday, over the 7 × numWeeks days before now. Each sum is
		// divided by numWeeks, and royalty is then divided by 100.
		float[][] daySums = null;
		if (numWeeks < 1) return(daySums);
		daySums = new float[2][7];	
		int numDays = 7 * numWeeks;
		try {
			Cursor c = db.query("istock_csvdailystats",
				new String[] {"strftime('%w',(year||'-'||substr('0'||month,-2)||'-'||substr('0'||day,-2))) AS dow",
				"sum(fileroy)/" + numWeeks + " AS roy", "sum(filedls)/" + numWeeks + " AS dls"},
				"(year||'-'||substr('0'||month,-2)||'-'||substr('0'||day,-2)) > strftime('%Y-%m-%d','" +
				now + "','-" + numDays + " day')", null,
				"strftime('%w',(year||'-'||substr('0'||month,-2)||'-'||substr('0'||day,-2)))",
				null, "dow ASC");
			// Only a full set of seven weekday groups fills the array; with fewer, every value
			// stays 0. Exceptions other than NumberFormatException reach the caller.
			if (c.getCount() == 7) {
				c.moveToFirst();
				int dayidx = c.getColumnIndex("dow");
				int royidx = c.getColumnIndex("roy");
				int dlsidx = c.getColumnIndex("dls");				
				for (int i=0; i < 7; i++) {
					int dow = Integer.parseInt(c.getString(dayidx));
					float upscaledroy, royalty, dls;
					upscaledroy = Float.parseFloat(c.getString(royidx));
					dls = Float.parseFloat(c.getString(dlsidx));
					royalty = upscaledroy/100;
					daySums[0][dow] = royalty;
					daySums[1][dow] = dls;
					c.moveToNext();
				}
			}
			c.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Example: Monday to Friday at 10, 10, 10, 10, 20 give a weekday mean of 12, so Friday
		// becomes 16 and the others 11. Sunday and Saturday are moved halfway toward their own
		// mean in the same way.
		for (int i=0; i<2; i++) {
			float sum_inner = (daySums[i][1]+daySums[i][2]+daySums[i][3]+daySums[i][4]+daySums[i][5])/5;
			float sum_wkend = (daySums[i][0]+daySums[i][6])/2;
			for (int j=1; j<6; j++) {
				daySums[i][j] = (daySums[i][j]+sum_inner)/2;
			}
			daySums[i][0] = (daySums[i][0]+sum_wkend)/2;
			daySums[i][6] = (sum_wkend+daySums[i][6])/2;
		}
		return(daySums);
	}

	/**
	 * Projects month-end royalty and downloads: the month's sum before today, plus the weekday
	 * averages of the last four weeks for the days still left. Dates come from the time zone held
	 * in TimeZones. Returns {royalty, downloads}.
	 */
	public float[] estimateRoyalty() {
		float dailyDls, dailyRoy;
		openDatabaseIfNeeded();
		LiveStockApplication.getTimeZones();	
		TimeZone myEdmontonTz = TimeZones.edmontonZone;
		Calendar ts = new GregorianCalendar(myEdmontonTz);
		int year = ts.get(Calendar.YEAR);
		int month = ts.get(Calendar.MONTH) + 1;
		int day = ts.get(Calendar.DAY_OF_MONTH);
		String date = String.format("%4d-%02d-%02d",year,month,day);		
		float[][] wkdayaverages = null;
		try {
			// If building the averages throws, the estimate falls back to {0, 0}.
			wkdayaverages = getWeekdayAverages(sqliteDb, 4, date);
		} catch (Exception e) {
			Log.d("estimatedRoyalty", e.toString());
			return new float[] {0f, 0f};	
		}
		DailyRoyaltyCursor dc = null;
		float mtdroy = 0f, mtddls = 0f;
		try {
			// Adding 0 turns month and day text into numbers. Only days before today are summed,
			// and a missing or unparsable sum leaves both totals at 0.
			String query = "SELECT sum(downloads) AS dls, sum(royalty) AS roy " +
				"FROM istock_dailystats WHERE year = '" + year + "' AND 0+month = " + 
				month + " AND 0+day < " + day;
			dc = (DailyRoyaltyCursor) sqliteDb.rawQueryWithFactory(new DailyRoyaltyCursorFactory(), 
					query, null, null);
			dc.moveToFirst();
			mtdroy = Float.parseFloat(dc.getString(1));
			mtddls = Float.parseFloat(dc.getString(0));
			dc.close();
		} catch (Exception e) {
			mtdroy = 0f;
			mtddls = 0f;
			if (dc != null) dc.close();
		}
		GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
		int numDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Splits the remaining days into whole weeks and leftover days. In a 31-day month on day
		// 12, 19 days remain, giving 2 weeks and 5 days.
		int weeksLeft = (numDaysInMonth - day)/7;
		int daysLeft = numDaysInMonth - day - (weeksLeft*7);
		float weeklyRoy = wkdayaverages[0][0]+wkdayaverages[0][1]+wkdayaverages[0][2]+wkdayaverages[0][3]+
				wkdayaverages[0][4]+wkdayaverages[0][5]+wkdayaverages[0][6];
		float weeklyDls = wkdayaverages[1][0]+wkdayaverages[1][1]+wkdayaverages[1][2]+wkdayaverages[1][3]+
				wkdayaverages[1][4]+wkdayaverages[1][5]+wkdayaverages[1][6];
		GregorianCalendar lastcal = new GregorianCalendar(year, month - 1, numDaysInMonth);
		// DAY_OF_WEEK counts Sunday as 1, so subtracting 1 matches the 0-6 numbering of
		// strftime('%w') in the averages.
		int lastDow = lastcal.get(Calendar.DAY_OF_WEEK) - 1;		
		dailyRoy = mtdroy + (weeksLeft * weeklyRoy);
		dailyDls = mtddls + (weeksLeft * weeklyDls);
		int tempDow = lastDow;
		// Leftover days are counted backwards from the month's last day. A month ending on a
		// Tuesday with 5 days left adds Tuesday, Monday, Sunday, Saturday and Friday.
		for (int y=0; y<daysLeft; y++) {
			dailyRoy += wkdayaverages[0][tempDow];
			dailyDls += wkdayaverages[1][tempDow];
			tempDow--;
			if (tempDow < 0) tempDow = 6;
		}
		return new float[] {dailyRoy, dailyDls};
	}

	/**
	 * Upserts by year and month: the update runs first, and a new row is inserted only when no row
	 * changed.
	 */
	private synchronized void writeMonthlyStatsRow(SQLiteDatabase db, String[] rowData) {
		ContentValues vals = new ContentValues();
		vals.put("year",rowData[0]);
		vals.put("month",rowData[1]);
		vals.put("downloads",rowData[2]);
		vals.put("royalty",rowData[3]);
		try {
			if (db.update("istock_monthlystats", vals, "year = ? AND month = ?", new String[] {rowData[0], rowData[1]})==0)
				db.insert("istock_monthlystats", null, vals);
		}
		catch (SQLException ex) {
			Log.e("writeMnthStatsRowT", ex.toString());
		}
	}

	/**
	 * Joins a transaction that is already open instead of starting its own. Only when it began the
	 * transaction does it mark success and end it, so an SQLException rolls back its own batch.
	 * Rows with an empty year or month are skipped.
	 */
	public void saveMonthlyStatsRows(List allData) {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		boolean wasAlreadyInTransaction = db.inTransaction();
		if (!wasAlreadyInTransaction) db.beginTransaction();	
		try {
			for (int i=0; i < allData.size(); i++) {
				String[] rowData = (String[]) allData.get(i);
				if (!rowData[0].equals("") && !rowData[1].equals(""))		  
					writeMonthlyStatsRow(db, rowData);
			}
			if (!wasAlreadyInTransaction) db.setTransactionSuccessful();
		}
		catch (SQLException ex) {
			Log.e("saveMonthlyStatsRows", ex.toString());
		}
		finally {
			if (!wasAlreadyInTransaction) db.endTransaction();
		}
	}

	/**
	 * Upserts one parsed CSV month keyed on year and month, with all figures of the record in one
	 * row.
	 */
	private void writeMonthlyCsvStatsRow(SQLiteDatabase db, RoyaltyRecord rowData) {
		ContentValues vals = new ContentValues();
		vals.put("year",rowData.year);
		vals.put("month",rowData.month);
		vals.put("fileroy",rowData.fileRoyalties);
		vals.put("filedls",rowData.fileDownloads);
		vals.put("printroy",rowData.printRoyalties);
		vals.put("printdls",rowData.printDownloads);
		vals.put("elroy",rowData.extendedRoyalties);
		vals.put("eldls",rowData.extendedDownloads);
		vals.put("totalroy",rowData.totalRoyalties);
		vals.put("totaldls",rowData.totalDownloads);
		vals.put("referralearn",rowData.referralEarnings);
		vals.put("acceptedfiles",rowData.acceptedFiles);
		vals.put("rejectedfiles",rowData.rejectedFiles);
		vals.put("deactivatedfiles",rowData.deactivatedFiles);
		vals.put("mayresubmitfiles",rowData.mayResubmitFiles);
		vals.put("drawings",rowData.drawings);
		vals.put("adminadjustments",rowData.adminAdjustment);
		vals.put("photodls",rowData.photoDownloads);
		vals.put("vectordls",rowData.illustrationDownloads);
		vals.put("flashdls",rowData.flashDownloads);
		vals.put("videodls",rowData.videoDownloads);
		vals.put("audiodls",rowData.audioDownloads);
		vals.put("pproy",rowData.partnerRoyalties);
		vals.put("ppdls",rowData.partnerDownloads);
		vals.put("giroy",rowData.giSalesRoyalties);
		vals.put("gidls",rowData.giSalesDownloads);
		try {
			if (db.update("istock_csvmonthlystats", vals, "year = ? AND month = ?", new String[] {rowData.year + "", rowData.month + ""})==0)
				db.insert("istock_csvmonthlystats", null, vals);
		}
		catch (SQLException ex) {
			Log.e("writeMonthlyCSVStatsRow", ex.toString());
		}
	}

	/**
	 * Same transaction handling as saveMonthlyStatsRows. Records with a year or month of 0 or less
	 * are skipped.
	 */
	public void saveMonthlyCsvStatsRows(List allData) {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		boolean wasAlreadyInTransaction = db.inTransaction();
		if (!wasAlreadyInTransaction) db.beginTransaction();	
		try {
			for (int i=0; i < allData.size(); i++) {
				RoyaltyRecord rowData = (RoyaltyRecord) allData.get(i);
				if (rowData.year > 0 && rowData.month > 0)
					writeMonthlyCsvStatsRow(db, rowData);
			}
			if (!wasAlreadyInTransaction) db.setTransactionSuccessful();
		}
		catch (SQLException ex) {
			Log.e("saveMonthlyCSVStatsRows", ex.toString());
		}
		finally {
			if (!wasAlreadyInTransaction) db.endTransaction();
		}
	}
	
	/**
	 * Upserts one day keyed on year, month and day text.
	 */
	private synchronized void writeDailyStatsRow(SQLiteDatabase db, String[] rowData) {
		ContentValues vals = new ContentValues();
		vals.put("year",rowData[0]);
		vals.put("month",rowData[1]);
		vals.put("day",rowData[2]);
		vals.put("downloads",rowData[3]);
		vals.put("royalty",rowData[4]);
		try {
			if (db.update("istock_dailystats", vals, "year = ? AND month = ? AND day = ?", 
					new String[] {rowData[0], rowData[1], rowData[2]})==0)
				db.insert("istock_dailystats", null, vals);
		}
		catch (SQLException ex) {
			Log.e("writeDailyStatsRow", ex.toString());
		}
	}
	
	/**
	 * Same transaction handling as saveMonthlyStatsRows. Rows with an empty year, month or day are
	 * skipped.
	 */
	public void saveDailyStatsRows(List allData) {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		boolean wasAlreadyInTransaction = db.inTransaction();
		if (!wasAlreadyInTransaction) db.beginTransaction();	
		try {
			for (int i=0; i < allData.size(); i++) {
				String[] daysdata = (String[]) allData.get(i);
				if (!daysdata[0].equals("") && !daysdata[1].equals("") && !daysdata[2].equals(""))
					writeDailyStatsRow(db, daysdata);
			}
			if (!wasAlreadyInTransaction) db.setTransactionSuccessful();
		}
		catch (SQLException ex) {
			Log.e("saveDailyStatsRows", ex.toString());
		}
		finally {
			if (!wasAlreadyInTransaction) db.endTransaction();
		}
	}

	/**
	 * Upserts one parsed CSV day keyed on year, month and day.
	 */
	private void writeDailyCsvStatsRow(SQLiteDatabase db, DailyCsvStats rowData) {
		ContentValues vals = new ContentValues();
		vals.put("year",rowData.year);
		vals.put("month",rowData.month);
		vals.put("day",rowData.day);
		vals.put("fileroy",rowData.fileRoyalties);
		vals.put("filedls",rowData.fileDownloads);
		vals.put("printroy",rowData.printRoyalties);
		vals.put("printdls",rowData.printDownloads);
		vals.put("elroy",rowData.elRoyalties);
		vals.put("eldls",rowData.elDownloads);
		vals.put("totalroy",rowData.totalRoyalties);
		vals.put("totaldls",rowData.totalDownloads);
		vals.put("pproy",rowData.partnerRoyalties);
		vals.put("ppdls",rowData.partnerDownloads);
		vals.put("giroy",rowData.giSalesRoyalties);
		vals.put("gidls",rowData.giSalesDownloads);
		try {
			if (db.update("istock_csvdailystats", vals, "year = ? AND month = ? AND day = ?", 
					new String[] {rowData.year + "", rowData.month + "", rowData.day + ""})==0)
				db.insert("istock_csvdailystats", null, vals);
		}
		catch (SQLException ex) {
			Log.e("writeDailyCSVStatsRow", ex.toString());
		}
	}

	/**
	 * Same transaction handling as saveMonthlyStatsRows. Records with any date part of 0 or less
	 * are skipped.
	 */
	public void saveDailyCsvStatsRows(List allData) {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		boolean wasAlreadyInTransaction = db.inTransaction();
		if (!wasAlreadyInTransaction) db.beginTransaction();	
		try {
			for (int i=0; i < allData.size(); i++) {
				DailyCsvStats daysdata = (DailyCsvStats) allData.get(i);
				if (daysdata.year > 0 && daysdata.month > 0 && daysdata.day > 0)
					writeDailyCsvStatsRow(db, daysdata);
			}
			if (!wasAlreadyInTransaction) db.setTransactionSuccessful();
		}
		catch (SQLException ex) {
			Log.e("saveDailyCSVStatsRows", ex.toString());
		}
		finally {
			if (!wasAlreadyInTransaction) db.endTransaction();
		}
	}
	
	/**
	 * Row layout: 0 total royalty, 1 total downloads, 2 last download date, 3 title, 4 image id, 5
	 * views, 6 upload date, 7 description, 8 max size, 9 vetta. Always inserts; saveRecentDownload
	 * does the duplicate check first.
	 */
	private synchronized void writeDownloadsRow(SQLiteDatabase db, String[] rowData) {
		ContentValues vals = new ContentValues();
		vals.put("totalroyalty",rowData[0]);
		vals.put("totaldownloads",rowData[1]);
		vals.put("lastdownloaddate",rowData[2]);
		vals.put("title",rowData[3]);
		vals.put("imageid",rowData[4]);
		vals.put("views",rowData[5]);
		vals.put("uploadDate",rowData[6]);
		vals.put("description",rowData[7]);
		vals.put("maxSize",rowData[8]);
		vals.put("vetta",rowData[9]);
		try {
			db.insert("istock_recentdownloads", null, vals);
		}
		catch (SQLException ex) {
			Log.e("writeDownloadsRow", ex.toString());
		}
	}
	
	/**
	 * Inserts a probe row and deletes it again by its title. Returns "success", or the exception
	 * text when the insert throws.
	 */
	public synchronized String testDownloadsInsert() {
		String result;
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		result = "success";
		ContentValues vals = new ContentValues();
		vals.put("totalroyalty","0");
		vals.put("totaldownloads","0");
		vals.put("lastdownloaddate","0000-00-00");
		vals.put("title","test test test test");
		vals.put("imageid","1");
		vals.put("views","0");
		vals.put("uploadDate","0000-00-00");
		vals.put("description","test data");
		vals.put("maxSize","test");
		vals.put("vetta", "n");
		try {
			db.insert("istock_recentdownloads", null, vals);
		}
		catch (SQLException ex) {
			result = ex.toString();
		}
		if (result.contentEquals("success")) {
			db.delete("istock_recentdownloads", "title LIKE 'test test test test'", null);
		}
		return result;
	}

	/**
	 * Stores a download row only when field 0 is not empty, field 1 does not start with "U", and
	 * recentDownloadExists finds no match.
	 */
	public synchronized void saveRecentDownload(String[] rowdata) {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		if ((rowdata != null) && (rowdata[0] != null) && (rowdata[1] != null)) {
			if (!rowdata[0].equals("") && !rowdata[1].startsWith("U") && !recentDownloadExists(db, rowdata)) {
				writeDownloadsRow(db, rowdata);
			}
		}
	}
	
	/**
	 * Field order matches extendedLicenseExists, which binds the same array as its arguments.
	 */
	private synchronized void writeExtendedLicenseRow(SQLiteDatabase db, String[] rowData) {
		ContentValues vals = new ContentValues();
		vals.put("elRoyalty",rowData[0]);
		vals.put("eldate",rowData[1]);
		vals.put("title",rowData[2]);
		vals.put("imageid",rowData[3]);
		vals.put("uploadDate",rowData[4]);
		vals.put("description",rowData[5]);
		vals.put("vetta",rowData[6]);
		vals.put("redeemedcredits",rowData[7]);

		try {
			db.insert("istock_recentextendedlicenses", null, vals);
		}
		catch (SQLException ex) {
			Log.e("Error writing els data", ex.toString());
		}
	}

	/**
	 * Field 7 is normalised to an integer first, non-numeric text becoming "0", so the duplicate
	 * check compares the same text that gets stored. A new licence is written, then also recorded
	 * as a sale.
	 */
	public synchronized void saveExtendedLicense(String[] elData) {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		int testRC = 0;
		try {
			testRC = Integer.parseInt(elData[7]);
		} catch (Exception e) {}
		elData[7] = "" + testRC;
		if (!elData[0].equals("") && !extendedLicenseExists(db, elData)) {
			writeExtendedLicenseRow(db, elData);
			// The sale row drops the first character of the royalty text, uses "EL" as method,
			// "-EL-" as size and "Extended License" as sale type, and sets the time to 00:00.
			// saveSaleIfNew then multiplies the credits in field 6 by five.
			String[] saledata = new String[] {DateFormatter.toSaleDate(elData[1]) + " 00:00",
				elData[0].substring(1), "EL", "-EL-", elData[3], "Extended License",
				elData[7], elData[6], "0"};
			saveSaleIfNew(db, saledata);
		}
	}
	
	/**
	 * Row layout: 0 date, 1 royalty, 2 method, 3 size, 4 image id, 5 sale type, 6 redeemed
	 * credits, 7 collection, 8 payment type.
	 */
	private synchronized void writeSalesRow(SQLiteDatabase db, String[] rowData) {
		ContentValues vals = new ContentValues();
		vals.put("saledate",rowData[0]);
		vals.put("royalty",rowData[1]);
		vals.put("method",rowData[2]);
		vals.put("size",rowData[3]);
		vals.put("imageid",rowData[4]);
		vals.put("saletype",rowData[5]);
		vals.put("redeemedcredits",rowData[6]);
		vals.put("collection",rowData[7]);
		vals.put("paymenttype", rowData[8]);
		try {
			db.insert("istock_filesales", null, vals);
		}
		catch (SQLException ex) {
			Log.e("writeSalesRow", ex.toString());
		}
	}
	
	/**
	 * If the first attempt to open the writable database throws SQLiteException, it waits 100 ms
	 * and tries once more; a second failure reaches the caller. The database is closed after the
	 * save.
	 */
	public synchronized void saveSale(String[] rowdata) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
		}
		catch (SQLiteException sle) {
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException ie) {}
			db = getWritableDatabase();
		}
		db.setLockingEnabled(true);
		saveSaleIfNew(db, rowdata);
		db.close();
	}
	
	/**
	 * Replaces field 6 of the caller's array with five times its integer value, so "3" becomes
	 * "15" and non-numeric text becomes "0". Rows with an empty date are ignored, and salesExists
	 * blocks duplicates.
	 */
	public synchronized void saveSaleIfNew(SQLiteDatabase db, String[] rowData) {
		int testRC = 0;
		try {
			testRC = 5*Integer.parseInt(rowData[6]); 
		} catch (Exception e) {}
		rowData[6] = "" + testRC;
		if (!rowData[0].equals("")) {
			if (!salesExists(db, rowData)) {
				writeSalesRow(db, rowData);
			}
		}
	}

	/**
	 * Plain insert of one accepted id; saveAccepted checks for duplicates first.
	 */
	private synchronized void writeAcceptedRow(SQLiteDatabase db, String imageid) {
		ContentValues vals = new ContentValues();
		vals.put("imageid",imageid);
		try {
			db.insert("istock_recentlyaccepted", null, vals);
		}
		catch (SQLException ex) {
			Log.e("writeAcceptedRow", ex.toString());
		}
	}
	
	/**
	 * Returns false when the id is empty or already stored, and true when the row was written.
	 */
	public synchronized boolean saveAccepted(String imageid) {
		boolean itWasOK = true;
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		if (!imageid.equals("") && !acceptedExists(db, imageid))
			writeAcceptedRow(db, imageid);
		else itWasOK = false;
		db.close();
		return(itWasOK);		
	}

	/**
	 * Plain insert of id and reason; saveRejected checks for duplicates first.
	 */
	private synchronized void writeRejectedRow(SQLiteDatabase db, String[] rowData) {
		ContentValues vals = new ContentValues();
		vals.put("imageid",rowData[0]);
		vals.put("reason",rowData[1]);
		try {
			db.insert("istock_recentlyrejected", null, vals);
		}
		catch (SQLException ex) {
			Log.e("writeRejectedRow", ex.toString());
		}
	}
	
	/**
	 * Returns false when the id is empty or already stored. Only field 0 is used to check for
	 * duplicates.
	 */
	public synchronized boolean saveRejected(String[] rowData) {
		boolean itWasOK = true;
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		if (!rowData[0].equals("") && !rejectedExists(db, rowData[0]))
			writeRejectedRow(db, rowData);
		else itWasOK = false;
		db.close();
		return(itWasOK);		
	}

	/**
	 * True when the accepted table already holds this image id.
	 */
	private boolean acceptedExists(SQLiteDatabase db, String imageid) {
		Cursor existsQuery = db.query("istock_recentlyaccepted", new String[] {"imageid"},
				"imageid = ?", new String[] {imageid}, null, null, null);
		boolean result;
		result = existsQuery.getCount()>0;
		existsQuery.close();
		return(result);
	}
	
	/**
	 * True when the rejected table already holds this image id.
	 */
	private boolean rejectedExists(SQLiteDatabase db, String imageid) {
		Cursor existsQuery = db.query("istock_recentlyrejected", new String[] {"imageid"},
				"imageid = ?", new String[] {imageid}, null, null, null);
		boolean result;
		result = existsQuery.getCount()>0;
		existsQuery.close();
		return(result);
	}
	
	/**
	 * Runs the duplicate check on the shared handle for display code.
	 */
	public boolean isAccepted(String imageid) {
		openDatabaseIfNeeded();
		return(acceptedExists(sqliteDb, imageid));
	}
	
	public boolean isRejected(String imageid) {
		openDatabaseIfNeeded();
		return(rejectedExists(sqliteDb, imageid));
	}
	
	/**
	 * True when a lightbox with this lightbox id is stored.
	 */
	private Boolean lightboxExists(SQLiteDatabase db, String lightbox_id) {
		Boolean exists = false;
		Cursor c = db.query("istock_lightboxes", new String[] {"lightboxid"},
				"lightboxid = ?", new String[] {lightbox_id}, null, null, null);
		if (c.getCount()>0) exists = true;
		c.close();
		return(exists);
	}
	
	/**
	 * An empty item count becomes "0" before parsing. If a number fails to parse, vals keeps only
	 * the fields put before the failure. Existing lightboxes are updated by lightbox id; new ones
	 * are inserted.
	 */
	private synchronized void writeLightboxRow(SQLiteDatabase db, String[] rowData) {
		ContentValues vals = new ContentValues();
		if (rowData[3].length()==0) rowData[3] = "0";
		try {
			vals.put("lightboxid",Integer.parseInt(rowData[0]));
			vals.put("name",rowData[1]);
			vals.put("public",rowData[2]);
			vals.put("itemcount",Integer.parseInt(rowData[3]));
			vals.put("views",Integer.parseInt(rowData[4]));
		} catch (NumberFormatException nfex) {
			Log.e("writeLightboxRow", nfex.toString());
		}
		try {
			if (lightboxExists(db, rowData[0])) {
				db.update("istock_lightboxes", vals, "lightboxid = ?", new String[] {rowData[0]});
			}
			else {
				db.insert("istock_lightboxes", null, vals);
			}
		}
		catch (SQLException ex) {
			Log.e("writeLightboxRow", ex.toString());
		}
	}
	
	/**
	 * Writes one lightbox row when its id is not empty, then closes the database.
	 */
	public synchronized void saveLightbox(String[] rowData) {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);

		if (!rowData[0].equals("")) {
			writeLightboxRow(db, rowData);
		}
		
		db.close();
	}

	/**
	 * True when the pair of lightbox id and image id is already linked.
	 */
	private Boolean lightboxLinkExists(SQLiteDatabase db, int lightbox_id, int image_id) {
		Boolean exists = false;
		Cursor c = db.query("istock_lightbox_link", new String[] {"lightboxid"},
				"lightboxid = ? AND imageid = ?", new String[] {lightbox_id + "", image_id + ""},
				null, null, null);
		if (c.getCount()>0) exists = true;
		c.close();
		return(exists);
	}
	
	/**
	 * Runs on the caller's database and leaves it open, so it can be used inside
	 * saveLightboxImage's batch.
	 */
	public synchronized void saveLightboxLink(SQLiteDatabase db, int lightbox_id, int image_id)  {
		if (!lightboxLinkExists(db, lightbox_id, image_id)) {
			ContentValues vals = new ContentValues();
			vals.put("lightboxid",lightbox_id);
			vals.put("imageid",image_id);
			try {
				db.insert("istock_lightbox_link", null, vals);
			}
			catch (SQLException ex) {
				Log.e("saveLightboxLink", ex.toString());
			}
		}
	}

	/**
	 * True when the lightbox image table already holds this image id.
	 */
	private Boolean lightboxImageExists(SQLiteDatabase db, String image) {
		Boolean exists = false;
		Cursor c = db.query("istock_lightbox", new String[] {"imageid"},
				"imageid = ?", new String[] {image}, null, null, null);
		if (c.getCount()>0) exists = true;
		c.close();
		return(exists);
	}
	
	/**
	 * Field 0 is the image id and field 4 the lightbox it is linked to; both must parse as
	 * integers. The image row is upserted, then the link is added. SQLException is logged and
	 * rethrown to the caller.
	 */
	private synchronized void writeLightboxImageRow(SQLiteDatabase db, String[] rowData) {
		ContentValues vals = new ContentValues();
		vals.put("imageid",Integer.parseInt(rowData[0]));
		vals.put("membername",rowData[1]);
		vals.put("type",rowData[2]);
		vals.put("title",rowData[3]);
		try {
			if (lightboxImageExists(db, rowData[0])) {
				db.update("istock_lightbox", vals, "imageid = ?", new String[] {rowData[0]});
			}
			else {
				db.insert("istock_lightbox", null, vals);
			}
			saveLightboxLink(db, Integer.parseInt(rowData[4]), Integer.parseInt(rowData[0]));
		}
		catch (SQLException ex) {
			Log.e("writeLBImageRowNoTr", ex.toString());
			throw(ex);
		}
	}
	
	/**
	 * Opens the writable database only when db is null and returns it, so a caller can pass the
	 * same handle back for each image in a list.
	 */
	public synchronized SQLiteDatabase saveLightboxImage(SQLiteDatabase db, String[] rowData) {
		if (db == null) db = getWritableDatabase();
		db.setLockingEnabled(true);

		if (!rowData[0].equals("")) {
			writeLightboxImageRow(db, rowData);
		}
		
		return db;
	}
	
	// supplied total minus the last stored total for the same type
	private int getRoyaltyDelta(SQLiteDatabase db, String rctype, int rctotal) {
		// Looks up the newest stored total for the type. With no earlier row, the supplied total
		// itself is returned, and a failed query gives 0.
		int result = rctotal;
		Cursor delta_get;
		try {
			delta_get = db.query("istock_redeemedcredits", new String[] {"rctotal"},
					"rctype = ?", new String[] {rctype}, null, null, "ts DESC", "1");
			if (delta_get==null) {
				return 0;
			}
			if (delta_get.getCount()>0) {
				delta_get.moveToFirst();
				try {
					result = rctotal-delta_get.getInt(0);
				} catch (Exception ex) {
					Log.e("royaltyTotalChanged", ex.toString());
					result = 0;
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		try {
			delta_get.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(result);
	}
	
	/**
	 * Stores a reading only when it differs from the last one for that type. With a previous total
	 * of 120, a new 125 is stored with delta 5. A first reading of 80 equals its own delta, so it
	 * is stored with delta 0, which keeps the starting total out of the daily changes.
	 */
	private synchronized void writeRoyaltyTotal(SQLiteDatabase db, String rctype, int rctotal, int rrate) {
		ContentValues vals = new ContentValues();
		vals.put("rctype", rctype);
		vals.put("rctotal", rctotal);
		vals.put("rrate", rrate);
		vals.put("ts", System.currentTimeMillis()/1000);
		
		try {
			int delta = getRoyaltyDelta(db, rctype, rctotal);
			if (delta != 0) {
				vals.put("delta", (delta==rctotal?0:delta));
				db.insert("istock_redeemedcredits", null, vals);
			}
		}
		catch (SQLException ex) {
			Log.e("writeRoyaltyTotal", ex.toString());
		}
	}
	
	/**
	 * Both numbers must parse as integers, otherwise nothing is written. Empty types are also
	 * ignored.
	 */
	public void saveRoyaltyTotal(String rctype, String rctotal, String rrate) {
		int rctotal_int;
		int rrate_int;
		try {
			rctotal_int = Integer.parseInt(rctotal);
			rrate_int = Integer.parseInt(rrate);
		} catch (NumberFormatException e) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		if (!rctype.equals("")) {
			writeRoyaltyTotal(db, rctype, rctotal_int, rrate_int);
		}
		db.close();
	}
	
	/**
	 * Newest stored total for each type name in fileTypes, in the same order; types without a row
	 * give 0.
	 */
	public int[] getRedeemedTotals() {
		String[] rcTypes = fileTypes;
		int[] totals = new int[rcTypes.length];
		Cursor totalsCursor = null;
		openDatabaseIfNeeded();
		for (int i=0; i<rcTypes.length; i++) {
			try {
				totalsCursor = sqliteDb.rawQuery("SELECT rctotal FROM istock_redeemedcredits WHERE rctype = ? ORDER BY ts DESC LIMIT 1", new String[] {rcTypes[i]});
				totalsCursor.moveToFirst();
				totals[i] = totalsCursor.getInt(0);
				totalsCursor.close();
			} catch (Exception e) {
				totals[i] = 0;
				if (totalsCursor != null && !totalsCursor.isClosed()) totalsCursor.close();
			}
		}
		return(totals);
	}

	/**
	 * Sums redeemed credits per file type over the last days days, counting today. The start date
	 * walks back across month ends: on the 3rd with days 7 it reaches -3, then adds February's 28
	 * days to land on the 25th of February. The position in fileTypes is used as the numeric file
	 * type.
	 */
	public int[] getRedeemedCreditsByType(int days) {
		Date date = new Date();
		LiveStockApplication.getTimeZones();
		TimeZone myEdmontonTz = TimeZones.edmontonZone;
		Calendar ts = new GregorianCalendar(myEdmontonTz);
		ts.setTimeInMillis(date.getTime());
		int now_yr = ts.get(Calendar.YEAR);
		int now_mn = ts.get(Calendar.MONTH) + 1;
		int now_dy = ts.get(Calendar.DAY_OF_MONTH);
		now_dy -= (days-1);
		while (now_dy < 1) {
			now_mn--;
			if (now_mn<1) {
				now_mn = 12;
				now_yr -= 1;
			}
			GregorianCalendar gc = new GregorianCalendar(now_yr, now_mn - 1, 1);
			int mnlen = gc.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
			now_dy += mnlen;
		}
		String dailyOffset = String.format("%04d-%02d-%02d", now_yr, now_mn, now_dy);		
		String[] rcTypes = fileTypes;
		int[] totals = new int[rcTypes.length];
		Cursor totalsCursor = null;
		openDatabaseIfNeeded();
		for (int i=0; i<rcTypes.length; i++) {
			try {
				totalsCursor = sqliteDb.rawQuery("SELECT TOTAL(redeemedcredits) FROM istock_filesales fs, " +
					"istock_filetype ft WHERE fs.saledate > ? AND fs.imageid=ft.imageid AND ft.filetype = ?", 
					new String[] {dailyOffset, i+""});
				totalsCursor.moveToFirst();
				totals[i] = totalsCursor.getInt(0);
				totalsCursor.close();
			} catch (Exception e) {
				totals[i] = 0;
				if (totalsCursor != null && !totalsCursor.isClosed()) totalsCursor.close();
			}
		}
		return(totals);
	}

	/**
	 * True when a file-type row exists for the image.
	 */
	private Boolean fileTypeExists(SQLiteDatabase db, int image_id) {
		Boolean exists = false;
		Cursor c;
		c = db.rawQuery("SELECT imageid FROM istock_filetype WHERE imageid=" + image_id + " LIMIT 1", null); 
		if (c.getCount()>0) {
			exists=true;
		}
		c.close();
		return(exists);
	}
	
	/**
	 * Plain insert; saveFileType checks for an existing row first.
	 */
	private synchronized void writeFileTypeRow(SQLiteDatabase db, int image_id, int filetype, int modifier, int licensetype) {
		ContentValues vals = new ContentValues();
		vals.put("imageid",image_id);
		vals.put("filetype",filetype);
		vals.put("modifier", modifier);
		vals.put("licensetype",licensetype);
		try {
			db.insert("istock_filetype", null, vals);
		}
		catch (SQLException ex) {
			Log.e("writeFileTypeRow", ex.toString());
		}
	}
	
	/**
	 * Stores the first type seen for an image; later calls for the same id change nothing.
	 * Failures are logged with the values that were being written.
	 */
	public synchronized void saveFileType(int image_id, int filetype, int modifier, int licensetype) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.setLockingEnabled(true);
			if (!fileTypeExists(db, image_id)) {
				writeFileTypeRow(db, image_id, filetype, modifier, licensetype);
			}
			db.close();
		}
		catch (Exception e) {
			Log.e("saveFileType", image_id + " " + filetype + " " + modifier + " " + licensetype);
			Log.e("saveFileType", e.toString());
		}
	}
	
	/**
	 * The password is passed through CharSubstitution.encode once. The update has no where clause,
	 * so it replaces every credentials row, and the cached name changes only when the update does
	 * not throw.
	 */
	public synchronized void saveUserCredentials(String username, String password) {
		ContentValues vals = new ContentValues();
		vals.put("username",username);
		vals.put("password", CharSubstitution.encode(password));
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		try {
			db.update("istock_user", vals, null, null);
			cachedUsername = username;
		} catch (SQLException ex) {
			Log.e("Error writing user/pass", ex.toString());
		}
		db.close();
	}

	/**
	 * Fields 0-4 and 7 go into a new snapshot row, so every call adds history instead of replacing
	 * it. Fields 5 and 6 go into metadata.
	 */
	public synchronized void saveAccountData(String[] datarow) {
		ContentValues vals = new ContentValues();
		vals.put("currentBalance",datarow[0]);
		vals.put("totalDownloads",datarow[1]);
		vals.put("totalUploads",datarow[2]);
		vals.put("totalEarnings",datarow[3]);
		vals.put("newSitemails",datarow[4]);
		vals.put("pendingUploads",datarow[7]);
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		try {
			db.insert("istock_accountdata", null, vals);
			writeMetadata(db, "membersince",datarow[5]);
			writeMetadata(db, "uploadstatus",datarow[6]);
		}
		catch (SQLException ex) {
			Log.e("setData", ex.toString());
		}
		db.close();
	}

	/**
	 * Upserts by key on the caller's database; exceptions reach the caller.
	 */
	public synchronized void writeMetadata(SQLiteDatabase db, String key, String value) {
		ContentValues vals = new ContentValues();
		vals.put("is_key",key);
		vals.put("is_val",value);	
		if (db.update("istock_metadata", vals, "is_key = ?", new String[] {key}) < 1)
			db.insert("istock_metadata", null, vals);
	}
	
	/**
	 * Same upsert as writeMetadata, on its own writable database, which it closes afterwards.
	 */
	public synchronized void saveMetadata(String key, String value) {
		ContentValues vals = new ContentValues();
		vals.put("is_key",key);
		vals.put("is_val",value);
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		try {
			if (db.update("istock_metadata", vals, "is_key = ?", new String[] {key}) < 1)
				db.insert("istock_metadata", null, vals);
		}
		catch (SQLException ex) {
			Log.e("Error writing metadata", ex.toString());
		}
		db.close();
	}
	
	/**
	 * Being synchronized, closing waits for any synchronized write on this instance to finish.
	 */
	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Summary of the newest download, or five "***" placeholders when there is none.
	 */
	public String[] getLatestSaleInfo() {
		String[] values = new String[] {"***","***","***","***","***"};
		DownloadsCursor dc = getRecentDownloads(1);
		if (dc.getCount()>0) values = dc.getSummaryValues();
		dc.close();
		return(values);
	}
	
	/**
	 * Values of the newest extended licence, or nine "***" placeholders when there is none.
	 */
	public String[] getLatestExtendedInfo() {
		String[] values = new String[] {"***","***","***","***","***","***","***","***","***"};
		EarningsDetailCursor ec = getRecentExtendedLicenses(1);
		if (ec.getCount()>0) values = ec.getValues();
		ec.close();
		return(values);
	}
	
	/**
	 * Summary of the image's newest sale, or six "***" placeholders when it has none.
	 */
	public String[] getLatestSaleForImage(String imageid) {
		String[] result = new String[] {"***","***","***","***","***","***"};
		SaleCursor sc = getSalesForImageLimited(imageid, 1);
		if (sc.getCount()>0) result = sc.getSummary();
		sc.close();
		return(result);
	}

	/**
	 * Returns royalty and sale counts for one lightbox as text pairs: 0-1 since the same day last
	 * month, 2-3 over the last seven days, 4-5 since yesterday. The first window uses the
	 * zero-based Calendar.MONTH as the month number, so it lands one month back, and January
	 * becomes December of the year before. Because "2020-03-14 09:00" sorts after "2020-03-14",
	 * each window includes its start day.
	 */
	public String[] getLightboxSaleStats(int lightboxid) {
		String[] stats = new String[] {"0","0","0","0","0","0"};
		Date now = new Date();	
		LiveStockApplication.getTimeZones();
		TimeZone myEdmontonTz = TimeZones.edmontonZone;
		Calendar cal = new GregorianCalendar(myEdmontonTz);
		cal.setTimeInMillis(now.getTime());
		int dyear = cal.get(Calendar.YEAR);
		int dmonth = cal.get(Calendar.MONTH);
		if (dmonth==0) {
			dmonth = 12;
			dyear -= 1;
		}
		String query = "SELECT TOTAL(f.royalty) AS royalty, COUNT(f.royalty) AS dls FROM istock_filesales f, " +
					"istock_lightbox_link ll " +
					"WHERE f.saledate>'" + String.format("%04d-%02d-%02d", dyear, dmonth, cal.get(Calendar.DAY_OF_MONTH)) + "' " +
					"AND f.imageid=ll.imageid AND ll.lightboxid=" + lightboxid;
		Log.d("getLightboxSaleStats", query);
		openDatabaseIfNeeded();
		try {
			Cursor c = sqliteDb.rawQuery(query, null);
			c.moveToFirst();
			stats[0] = c.getString(0);
			stats[1] = c.getString(1);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cal.setTimeInMillis(now.getTime()-7*24L*60L*60L*1000L);
		dyear = cal.get(Calendar.YEAR);
		dmonth = cal.get(Calendar.MONTH) + 1;
		query = "SELECT TOTAL(f.royalty) AS royalty, COUNT(f.royalty) AS dls FROM istock_filesales f, " +
				"istock_lightbox_link ll " +
				"WHERE f.saledate>'" + String.format("%04d-%02d-%02d", dyear, dmonth, cal.get(Calendar.DAY_OF_MONTH)) + "' " +
				"AND f.imageid=ll.imageid AND ll.lightboxid=" + lightboxid;
		Log.d("getLightboxSaleStats", query);
		openDatabaseIfNeeded();
		try {
			Cursor c = sqliteDb.rawQuery(query, null);
			c.moveToFirst();
			stats[2] = c.getString(0);
			stats[3] = c.getString(1);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cal.setTimeInMillis(now.getTime()-24L*60L*60L*1000L);
		dyear = cal.get(Calendar.YEAR);
		dmonth = cal.get(Calendar.MONTH) + 1;
		query = "SELECT TOTAL(f.royalty) AS royalty, COUNT(f.royalty) AS dls FROM istock_filesales f, " +
				"istock_lightbox_link ll " +
				"WHERE f.saledate>'" + String.format("%04d-%02d-%02d", dyear, dmonth, cal.get(Calendar.DAY_OF_MONTH)) + "' " +
				"AND f.imageid=ll.imageid AND ll.lightboxid=" + lightboxid;
		Log.d("getLightboxSaleStats", query);
		openDatabaseIfNeeded();
		try {
			Cursor c = sqliteDb.rawQuery(query, null);
			c.moveToFirst();
			stats[4] = c.getString(0);
			stats[5] = c.getString(1);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stats;
	}
	
	/**
	 * Takes the larger of two counts for the date: stored download rows dated that day, and sales
	 * whose date starts with that day. 0 if either query fails.
	 */
	public int countDownloadsOnDate(Date date, Calendar cal) {
		int ndls = 0;
		cal.setTimeInMillis(date.getTime());
		int dyear = cal.get(Calendar.YEAR);
		int dmonth = cal.get(Calendar.MONTH) + 1;
		int dday = cal.get(Calendar.DAY_OF_MONTH);
		String query = "SELECT COUNT(_id) AS num FROM istock_recentdownloads WHERE lastdownloaddate LIKE '" +
				String.format("%04d-%02d-%02d", dyear, dmonth, dday) + "'";
		openDatabaseIfNeeded();
		try {
			DownloadsCursor dc = (DownloadsCursor) sqliteDb.rawQueryWithFactory(new DownloadsCursorFactory(), query, null, null);
			dc.moveToFirst();
			ndls = dc.getTotalCount();
			dc.close();
			Cursor c = sqliteDb.rawQuery("SELECT count('_id') AS num FROM istock_filesales WHERE saledate LIKE '" + 
					String.format("%04d-%02d-%02d %%", dyear, dmonth, dday) + "'", null);
			c.moveToFirst();
			int newstyledls = c.getInt(0);
			c.close();
			ndls = Math.max(ndls, newstyledls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ndls;
	}
	
	/**
	 * Total redeemed credits for sales on the date; truncated to an int, and 0 when the total does
	 * not parse.
	 */
	public int sumRedeemedCreditsOnDate(Date date, Calendar cal) {
		int result = 0;
		cal.setTimeInMillis(date.getTime());
		int dyear = cal.get(Calendar.YEAR);
		int dmonth = cal.get(Calendar.MONTH) + 1;
		int dday = cal.get(Calendar.DAY_OF_MONTH);
		String query =
			"SELECT total(redeemedcredits) AS rc FROM istock_filesales WHERE " +
			"saledate LIKE '" + String.format("%04d-%02d-%02d ", dyear, dmonth, dday) + "%'";
		openDatabaseIfNeeded();
		try {
			SaleCursor sc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, null, null);
			sc.moveToFirst();
			try {
				result = (int) Double.parseDouble(sc.getTotalRedeemedCredits());
			}
			catch (NumberFormatException ex) {}
			sc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns size, royalty, credits, date and payment type for each sale of one image on a date
	 * given as YYYY-MM-DD. The result is null when there are none, and an empty array when the
	 * query fails.
	 */
	public String[][] getSalesForImageOnDate(String imageid, String date) {
		String query =
			"SELECT size, royalty, redeemedcredits, saledate, paymenttype FROM istock_filesales " +
			"WHERE imageid = ? AND saledate LIKE ? ORDER BY saledate DESC";
		openDatabaseIfNeeded();
		String[][] sales = new String[0][];
		try {
			SaleCursor c = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query,
					new String[] {imageid, date + " %"}, null);
			if (c.getCount() < 1) {
				c.close();
				sales = null;
			}
			else {
				int dimensions = 5;
				sales = new String[c.getCount()][dimensions];
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					sales[i][0] = c.getSize();
					sales[i][1] = c.getRoyalty();
					sales[i][2] = c.getRedeemedCredits();
					sales[i][3] = c.getSaleDate();
					sales[i][4] = c.getPaymentType();
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sales;
	}
	
	/**
	 * Total royalty of sales on the date; 0 if the query fails.
	 */
	public float getRoyaltyOnDate(Date date, Calendar cal) {
		cal.setTimeInMillis(date.getTime());
		int dyear = cal.get(Calendar.YEAR);
		int dmonth = cal.get(Calendar.MONTH) + 1;
		int dday = cal.get(Calendar.DAY_OF_MONTH);
		String query =
			"SELECT TOTAL(royalty) AS todaysroyalty FROM istock_filesales WHERE " +
					"saledate LIKE '" + String.format("%04d-%02d-%02d", dyear, dmonth, dday) + " %'";
		openDatabaseIfNeeded();
		float roy = 0;
		try {
			SaleCursor sc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, null, null);
			sc.moveToFirst();
			roy = sc.getTodaysRoyalty();
			sc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return roy;
	}

	/**
	 * Slot 0 is the larger of the download-row count and the sale count for the day, slot 1 the
	 * royalty and slot 2 the redeemed credits; all start at 0.
	 */
	public float[] getDayTotals(Date today, Calendar cal) {
		float[] results = new float[3];
		cal.setTimeInMillis(today.getTime());
		int dyear = cal.get(Calendar.YEAR);
		int dmonth = cal.get(Calendar.MONTH) + 1;
		int dday = cal.get(Calendar.DAY_OF_MONTH);
		results[0] = results[1] = results[2] = 0.0f;
		String query = "SELECT COUNT(_id) AS num FROM istock_recentdownloads WHERE lastdownloaddate LIKE '" +
				String.format("%04d-%02d-%02d", dyear, dmonth, dday) + "'";
		openDatabaseIfNeeded();
		DownloadsCursor dc = (DownloadsCursor) sqliteDb.rawQueryWithFactory(new DownloadsCursorFactory(), query, null, null);
		dc.moveToFirst();
		int ndls = dc.getTotalCount();
		dc.close();
		query =	"SELECT count('_id') AS num, TOTAL(royalty) AS todaysroyalty, total(redeemedcredits) AS rc FROM istock_filesales WHERE " +
					"saledate LIKE '" + String.format("%04d-%02d-%02d", dyear, dmonth, dday) + " %'";
		try {
			SaleCursor sc = (SaleCursor) sqliteDb.rawQueryWithFactory(new SaleCursorFactory(), query, null, null);
			sc.moveToFirst();
			results[0] = Math.max(ndls, sc.getInt(0));
			results[1] = sc.getTodaysRoyalty();
			results[2] = (float) Double.parseDouble(sc.getTotalRedeemedCredits());
			sc.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Sum of pending subscriptions. Falls back to 0 when the text does not parse as an integer.
	 * The database is closed afterwards.
	 */
	public int getPendingSubsCount() {
		SQLiteDatabase gDb = getReadableDatabase();
		int result = 0;
		try {
			Cursor c = gDb.rawQuery("SELECT total(numSubs) FROM istock_pendingsubs", null);
			if (c.getCount()>0) {
				c.moveToFirst();
				try {
					result = Integer.parseInt(c.getString(0));
				} catch (NumberFormatException e) {
					result = 0;
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e("getSubsPendingCount", e.toString());
		}
		gDb.close();
		return(result);
	}
	
	/**
	 * Sales count and royalty total for one image after sinceDate, or "??" placeholders when no
	 * row comes back.
	 */
	public String[] getDownloadsAndRoyaltySince(String imageid, String sinceDate) {
		String[] result = new String[] {"??","??"};
		String[] selectionArgs = new String[] {imageid, sinceDate};
		SQLiteDatabase db = getReadableDatabase();
		db.setLockingEnabled(true);
		Cursor queryResult;
		try {
			queryResult = db.rawQuery("SELECT count(saledate) AS dls, total(royalty) AS roy FROM istock_filesales " +
					"WHERE imageid LIKE ? AND saledate > ?", selectionArgs);
			if (queryResult.getCount() > 0) {
				queryResult.moveToFirst();
				result[0] = queryResult.getString(0);
				result[1] = queryResult.getString(1);
			}
			queryResult.close();
		} catch (Exception e) {
			Log.e("getDlsRoyaltySince", e.toString());
		}
		db.close();
		return result;
	}

	/**
	 * Number of months whose downloads exceed the given figure, truncated to an int; adding 0
	 * makes the comparison numeric.
	 */
	public int countMonthsAboveDownloads(float downloads) {
		SQLiteDatabase db = getReadableDatabase();
		db.setLockingEnabled(true);
		Cursor queryResult;
		int result = 0;
		try {
			queryResult = db.rawQuery("SELECT count(downloads) AS dls FROM istock_monthlystats WHERE 0+downloads > " + (int) downloads, null);
			if (queryResult.getCount() > 0) {
				queryResult.moveToFirst();
				result = queryResult.getInt(0);
			}
			queryResult.close();
		} catch (Exception e) {
			Log.e("numBetterDlMonths", e.toString());
		}
		db.close();
		return result;
	}

	/**
	 * Same count as countMonthsAboveDownloads, limited to one year.
	 */
	public int countMonthsAboveDownloadsInYear(float downloads, int year) {
		SQLiteDatabase db = getReadableDatabase();
		db.setLockingEnabled(true);
		Cursor queryResult;
		int result = 0;
		try {
			queryResult = db.rawQuery("SELECT count(downloads) AS dls FROM istock_monthlystats " +
					"WHERE 0+downloads > " + (int) downloads + " AND year LIKE '" + year + "'", null);
			if (queryResult.getCount() > 0) {
				queryResult.moveToFirst();
				result = queryResult.getInt(0);
			}
			queryResult.close();
		} catch (Exception e) {
			Log.e("numBetterDlMonths", e.toString());
		}
		db.close();
		return result;
	}

	/**
	 * Number of months whose royalty exceeds the estimate; adding 0.0 makes the comparison
	 * numeric.
	 */
	public int countMonthsAboveRoyalty(float estimatedRoyalties) {
		SQLiteDatabase db = getReadableDatabase();
		db.setLockingEnabled(true);
		Cursor queryResult;
		int result = 0;
		try {
			queryResult = db.rawQuery("SELECT count(royalty) AS roy FROM istock_monthlystats WHERE 0.0+royalty > " + estimatedRoyalties, null);
			if (queryResult.getCount() > 0) {
				queryResult.moveToFirst();
				result = queryResult.getInt(0);
			}
			queryResult.close();
		} catch (Exception e) {
			Log.e("numBetterRoyMonths", e.toString());
		}
		db.close();
		return result;
	}

	/**
	 * Same count as countMonthsAboveRoyalty, limited to one year.
	 */
	public int countMonthsAboveRoyaltyInYear(float estimatedRoyalties, int year) {
		SQLiteDatabase db = getReadableDatabase();
		db.setLockingEnabled(true);
		Cursor queryResult;
		int result = 0;
		try {
			queryResult = db.rawQuery("SELECT count(royalty) AS roy FROM istock_monthlystats " +
					"WHERE 0.0+royalty > " + estimatedRoyalties + " AND year LIKE '" + year + "'", null);
			if (queryResult.getCount() > 0) {
				queryResult.moveToFirst();
				result = queryResult.getInt(0);
			}
			queryResult.close();
		} catch (Exception e) {
			Log.e("numBetterRoyMonths", e.toString());
		}
		db.close();
		return result;
	}

	public String getTitleOrDefaultById(int imageId) {
		return(getTitleOrDefault(""+imageId));
	}
	
	/**
	 * Falls back to "file #" followed by the id when no title is stored.
	 */
	public String getTitleOrDefault(String imageId) {
		String result = queryTitle(imageId);
		if (result.length()==0) result = "file #" + imageId;
		return(result);
	}

	/**
	 * Tries the newest download row's title first and uses the title table only when that gives
	 * nothing. Returns "" if neither has one.
	 */
	public String queryTitle(String imageId) {
		SQLiteDatabase db = getReadableDatabase();
		db.setLockingEnabled(true);
		String result="";
		Cursor queryResult;
		try {
			queryResult = db.rawQuery("SELECT title FROM istock_recentdownloads WHERE imageid LIKE ? ORDER BY _id DESC LIMIT 1", new String[] {imageId});
			if (queryResult.getCount() > 0) {
				queryResult.moveToFirst();
				result = queryResult.getString(0);
			}
			queryResult.close();
		} catch (Exception e) {
			Log.e("getTitleByImageId", e.toString());
		}
		if (result.length()==0) {
			try {
				queryResult = db.rawQuery("SELECT title FROM istock_title WHERE imageid LIKE ? ORDER BY _id DESC LIMIT 1", new String[] {imageId});
				if (queryResult.getCount() > 0) {
					queryResult.moveToFirst();
					result = queryResult.getString(0);
				}
				queryResult.close();
			} catch (Exception e) {
				Log.e("getTitleByImageId", e.toString());
			}			
		}
		db.close();
		return(result);
	}
	
	/**
	 * Tries the vetta column of the newest download row first and then the title table's
	 * collection column; returns "" if neither has a value.
	 */
	public String queryCollection(String imageId) {
		SQLiteDatabase db = getReadableDatabase();
		db.setLockingEnabled(true);
		String result="";
		Cursor queryResult;
		try {
			queryResult = db.rawQuery("SELECT vetta FROM istock_recentdownloads WHERE imageid LIKE ? ORDER BY _id DESC LIMIT 1", new String[] {imageId});
			if (queryResult.getCount() > 0) {
				queryResult.moveToFirst();
				result = queryResult.getString(0);
			}
			queryResult.close();
		} catch (Exception e) {
			Log.e("getCollectionByImageId", e.toString());
		}
		if (result.length()==0) {
			try {
				queryResult = db.rawQuery("SELECT collection FROM istock_title WHERE imageid LIKE ? ORDER BY _id DESC LIMIT 1", new String[] {imageId});
				if (queryResult.getCount() > 0) {
					queryResult.moveToFirst();
					result = queryResult.getString(0);
				}
				queryResult.close();
			} catch (Exception e) {
				Log.e("getCollectionByImageId", e.toString());
			}			
		}
		db.close();
		return(result);
	}
	
	/**
	 * Each entry's description becomes the entry id. Inserts that hit a constraint are skipped, so
	 * entries already stored keep their seen flag.
	 */
	public void saveXnetBlogEntries(List xnetBlogEntries) {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		for (Iterator iterator = xnetBlogEntries.iterator(); iterator.hasNext();) {
			SaleDate thisEntry = (SaleDate) iterator.next();
			ContentValues vals = new ContentValues();
			vals.put("entryid", thisEntry.getDescription());
			vals.put("title", thisEntry.getTitle());
			vals.put("entrydate", thisEntry.getDateString());
			try {
				db.insertOrThrow("istock_xnetblog", null, vals);
			} catch (SQLiteConstraintException cex) {
				continue;
			}
		}
	}
	
	/**
	 * Marks every unseen blog entry as seen.
	 */
	public void clearXnetBlog() {
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(true);
		try {
			db.execSQL("UPDATE istock_xnetblog SET seen=1 WHERE seen=0");
		} catch (SQLException e) {
			Log.e("clearXnet", e.toString());
		}
	}
	
	/**
	 * Returns up to ten BestSeller objects for one month. index picks the ranking in
	 * bestSellerQueries, and year 2020, month 3 gives the pattern "2020-03%".
	 */
	public ArrayList getMonthlyBestSellers(int year, int month, int index) {
		ArrayList results = new ArrayList(10);
		String yearMonth = String.format("%d-%02d%%", year, month);
		SQLiteDatabase db = getReadableDatabase();
		db.setLockingEnabled(true);
		Cursor c;
		try {
			c = db.rawQuery(bestSellerQueries[index], new String[] {yearMonth});
			for (int i=0; i<c.getCount(); i++) {
				c.moveToPosition(i);
				String imageid = c.getString(0);
				int dls = c.getInt(1);
				float roy = c.getFloat(2);	
				results.add(new BestSeller(imageid, dls, roy));
			}
			c.close();
		} catch (Exception e) {
			Log.e("getMonthlyBestSellers", e.toString());
		}
		db.close();
		return results;
	}
	
	/**
	 * Lightbox form of getMonthlyBestSellers, binding the lightbox id after the month pattern.
	 */
	public ArrayList getLightboxMonthlyBestSellers(int year, int month, int index, int lightboxid) {
		ArrayList results = new ArrayList(10);
		String yearMonth = String.format("%d-%02d%%", year, month);
		SQLiteDatabase db = getReadableDatabase();
		db.setLockingEnabled(true);
		Cursor c;
		try {
			c = db.rawQuery(lightboxBestSellerQueries[index], new String[] {yearMonth, lightboxid + ""});
			for (int i=0; i<c.getCount(); i++) {
				c.moveToPosition(i);
				String imageid = c.getString(0);
				int dls = c.getInt(1);
				float roy = c.getFloat(2);	
				results.add(new BestSeller(imageid, dls, roy));
			}
			c.close();
		} catch (Exception e) {
			Log.e("getMonthlyBestSellersLB", e.toString());
		}
		db.close();
		return results;
	}

	/**
	 * Reads the total-download figure of the newest stored download row; an image with no row
	 * counts as 0.
	 */
	public boolean hasDownloadsAtLeast(int imageid, int minDownloads) {
		int union_downloads = 0;
		SQLiteDatabase gDb = getReadableDatabase();
		try {
			Cursor c;
			c = gDb.rawQuery("SELECT totaldownloads FROM istock_recentdownloads WHERE imageid LIKE ? ORDER BY _id DESC LIMIT 1", new String[] {""+imageid});
			if (c.getCount() > 0) {
				c.moveToFirst();				
				union_downloads = c.getInt(0);
			}
			c.close();
		} catch (Exception e) { e.printStackTrace(); }
		if (union_downloads < minDownloads) {
			return false;
		}
		return true;
	}

	/**
	 * Sets every positive pending-subscription count to zero.
	 */
	public void resetPendingSubs() {
		SQLiteDatabase gDb = getWritableDatabase();
		gDb.setLockingEnabled(true);
		try {
			gDb.execSQL("UPDATE istock_pendingsubs SET numSubs=0 WHERE numSubs>0");
		} catch (SQLException ex) {
			Log.e("resetAllPendingSubs", ex.toString());
		}
	}
	
	/**
	 * Each target string holds colon-separated entries of comma-separated fields, and the third
	 * field of each entry is kept. "x,y,250:x,y,500" gives 250 and 500 in slots 0 and 1 of that
	 * type's row. Fields that fail to parse give 0.
	 */
	public int[][] getRcTargets() {
		int[][] result = new int[5][6];
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT filetype,target FROM istock_rctargets", null);
			if (c != null) {
				for (int row=0; row<c.getCount(); row++) {
					c.moveToPosition(row);
					String filetype = c.getString(0);
					String target_string = c.getString(1);
					int filetype_index = (Integer) fileTypeIndexes.get(filetype);
					if (filetype_index >= 0) {
						String[] targets = target_string.split(":");
						for (int i=0; i<targets.length; i++) {
							String[] each_target = targets[i].split(",");
							try {
								result[filetype_index][i] = Integer.parseInt(each_target[2]);
							} catch (NumberFormatException e) {
								result[filetype_index][i] = 0;
							}
						}
					}
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(result);
	}
	
	/**
	 * Replaces the stored targets only when the stored serial sorts before the new one. The
	 * comparison is on text, so serials must have equal length to order as numbers.
	 */
	public void saveRcTargets(String serial, String photo, String vector,
			String video, String audio, String flash) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT target FROM istock_rctargets WHERE filetype='serial'", null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					String current_string = c.getString(0);
					if (current_string.compareTo(serial) < 0) {
						db.execSQL("UPDATE istock_rctargets SET target=? WHERE filetype='serial'", new Object[] {serial});
						db.execSQL("UPDATE istock_rctargets SET target=? WHERE filetype='Photo'", new Object[] {photo});
						db.execSQL("UPDATE istock_rctargets SET target=? WHERE filetype='Vector'", new Object[] {vector});
						db.execSQL("UPDATE istock_rctargets SET target=? WHERE filetype='Video'", new Object[] {video});
						db.execSQL("UPDATE istock_rctargets SET target=? WHERE filetype='Audio'", new Object[] {audio});
						db.execSQL("UPDATE istock_rctargets SET target=? WHERE filetype='Flash'", new Object[] {flash});
					}
				}
				c.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the per-image subscription count from the non-site totals.
	 */
	public int getPendingSubs(int imageid) {
		return(queryNonIsTotal(imageid, "sub"));
	}
	
	public int getGiCount(int imageid) {
		return(queryNonIsTotal(imageid, "gi"));	
	}

	public int getPpCount(int imageid) {
		return(queryNonIsTotal(imageid, "pp"));
	}
	
	/**
	 * The column read is queryType followed by "dls". Returns -1 for a negative id or an image
	 * with no totals row. The row with image id 0 holds the overall totals.
	 */
	private int queryNonIsTotal(int imageid, String queryType) {
		int result = -1;
		if (imageid >= 0) {
			SQLiteDatabase sdb = getReadableDatabase();
			try {
				Cursor c = sdb.rawQuery("SELECT " + queryType + "dls FROM istock_non_is_totals WHERE imageid=" + imageid, null);
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						result = c.getInt(0);
					}
					c.close();		
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
		return(result);
	}

	/**
	 * Scrape types used by these wrappers: 0 GI, 3 PP, 4 title, 5 file, 6 subscription.
	 */
	public void setPpScrapePending(int imageid, int dls) {
		setScrapePending(imageid, 3, dls);
	}

	public void setTitleScrapePending(int imageid, int dls) {
		setScrapePending(imageid, 4, dls);
	}

	public void setGiScrapePending(int imageid, int dls) {
		setScrapePending(imageid, 0, dls);
	}

	public void setSubScrapePending(int imageid, int dls) {
		setScrapePending(imageid, 6, dls);
	}

	public void markFileScrapePending(int imageid, int dls) {
		setScrapePending(imageid, 5, dls);
	}

	/**
	 * Queues a file scrape with a count of 0. Ids that do not parse are logged and ignored.
	 */
	public void setNewFilePending(String imageid) {
		try {
			setScrapePending(Integer.parseInt(imageid), 5, 0);
		} catch (NumberFormatException e) {
			Log.e("setNewFilePending", e.toString());
		}
	}

	/**
	 * Upserts by image id and scrape type, so each pair is queued at most once, holding the newest
	 * count.
	 */
	private void setScrapePending(int imageid, int scrapeType, int dls) {
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("imageid", imageid);
		vals.put("scrapetype", scrapeType);
		vals.put("dls", dls);
		try {
			if (sdb.update("istock_scrape_pending", vals, "imageid = ? AND scrapetype = ?", new String[] {imageid + "", scrapeType + ""}) == 0)
				sdb.insert("istock_scrape_pending", null, vals);
		} catch (SQLException e) {
			Log.e("Error writing istock_scrape_pending", e.toString());
		}
	}
	
	/**
	 * Sums the queryType-plus-"dls" column over all CSV months; 0 when the query fails.
	 */
	private int sumCsvDls(String queryType) {
		int result = 0;
		SQLiteDatabase sdb = getReadableDatabase();
		try {
			Cursor c = sdb.rawQuery("SELECT SUM(" + queryType + "dls) FROM istock_csvmonthlystats", null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					result = c.getInt(0);
				}
				c.close();		
			}
		} catch (Exception e) { e.printStackTrace(); }
		return(result);		
	}

	/**
	 * True when the CSV months report more GI downloads than the totals row for image 0 holds.
	 */
	public boolean hasNewGiSales() {
		int totalGiDls = sumCsvDls("gi");
		int oldTotalGiDls = getGiCount(0);
		return(totalGiDls>oldTotalGiDls);
	}
	
	/**
	 * Same comparison as hasNewGiSales, for partner downloads.
	 */
	public boolean hasNewPpSales() {
		int totalPpDls = sumCsvDls("pp");
		int oldTotalPpDls = getPpCount(0);
		return(totalPpDls>oldTotalPpDls);		
	}

	/**
	 * Copies the CSV sum for src into destCol of the totals row for image 0.
	 */
	private void updateNonIsStat(String destCol, String src) {
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put(destCol, sumCsvDls(src));
		try {
			sdb.update("istock_non_is_totals", vals, "imageid = ?", new String[] {"0"});
		} catch (SQLException e) {
			Log.e("updateNonISStats", e.toString());
		}
	}
	
	public void updateGiStats() {
		updateNonIsStat("gidls", "gi");
	}
	
	public void updatePpStats() {
		updateNonIsStat("ppdls", "pp");
	}

	// the site's CSV has no subscription column, so the totals row sums the per-file counts
	public void updateSubStats() {
		// Both bound values are 0, so the totals row takes the sum of every other row, with IFNULL
		// giving 0 when no other rows exist.
		SQLiteDatabase sdb = getWritableDatabase();
		try {
			sdb.execSQL("UPDATE istock_non_is_totals SET subdls=(SELECT IFNULL(SUM(subdls),0) " +
					"FROM istock_non_is_totals WHERE imageid<>?) WHERE imageid=?", new Object[] {0, 0});
		} catch (SQLException e) {
			Log.e("updateNonISStats", e.toString());
		}
	}
	
	public void noOp() {}

	public ArrayList getGiScrapePending() {
		return(getScrapePending(0));	
	}
	
	public ArrayList getPpScrapePending() {
		return(getScrapePending(3));
	}
	
	public ArrayList getSubScrapePending() {
		return(getScrapePending(6));
	}
	
	public ArrayList getTitleScrapePending() {
		return(getScrapePending(4));	
	}

	public ArrayList getFileScrapePending() {
		return(getScrapePending(5));	
	}
	
	/**
	 * Returns {imageid, dls} pairs for one scrape type. DISTINCT removes repeated pairs.
	 */
	public ArrayList getScrapePending(int scrapeType) {
		ArrayList result = new ArrayList(64);
		SQLiteDatabase sdb = getReadableDatabase();
		try {
			Cursor c = sdb.rawQuery("SELECT DISTINCT imageid,dls FROM istock_scrape_pending WHERE " +
					"scrapetype=" + scrapeType, null);
			if (c != null) {
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					result.add(new Integer[] {c.getInt(0), c.getInt(1)});
				}
				c.close();
			}
		} catch (Exception e) { e.printStackTrace(); }
		return(result);
	}

	public void clearFileScrape(Integer imageid) {
		deleteScrapePending(imageid, 5);
	}
	
	public void clearGiScrape(Integer imageid) {
		deleteScrapePending(imageid, 0);
	}
	
	public void clearSubScrape(Integer imageid) {
		deleteScrapePending(imageid, 6);
	}
	
	public void clearPpScrape(Integer imageid) {
		deleteScrapePending(imageid, 3);		
	}
	
	public void clearTitleScrape(Integer imageid) {
		deleteScrapePending(imageid, 4);	
	}
	
	/**
	 * Removes one image from one scrape queue.
	 */
	private void deleteScrapePending(Integer imageid, int scrapeType) {
		getWritableDatabase().delete("istock_scrape_pending", "scrapetype=" + scrapeType + 
				" AND imageid=" + imageid, null);
	}
	
	/**
	 * giData holds {image id, download count for this sale type}. A row with the same image, date,
	 * royalty and site throws DuplicateSaleException. Otherwise the sale is inserted, the
	 * per-image totals are inserted or updated, and the sale is also copied into the file-sales
	 * table with royalty converted from hundredths, so 250 becomes "2.50".
	 */
	public boolean saveNonIsSale(Integer[] giData,
			String saleDate, int royalty, String partnerName, String saleType) throws DuplicateSaleException {
		int imageId = giData[0];
		int giDls = giData[1];
		SQLiteDatabase db = getReadableDatabase();
		int seen = 0;
		int partnerId = getSiteId(partnerName);
		int giInFile = getGiCount(imageId);
		int ppInFile = getPpCount(imageId);
		int subInFile = getPendingSubs(imageId);
		// An image counts as unseen when none of its three counts is positive. Its totals row is
		// then inserted with every figure filled, and later sales only update the column for their
		// own type.
		boolean unseen = (giInFile <= 0 && ppInFile <= 0 && subInFile <= 0);
		int imageFileIndex = -1;
		String imageFileType = "Unknown";
		// saleType selects the site-type index stored with the sale (0 gi, 1 pp, 2 sub) and the
		// label used in the copied sale row. It also replaces the matching count with the figure
		// from giData.
		if (saleType.contentEquals("gi")) {
			imageFileIndex = 0;
			imageFileType = "GI";
			giInFile = giDls;
		} else if (saleType.contentEquals("pp")) {
			imageFileIndex = 1;
			imageFileType = "PP";
			ppInFile = giDls;
		} else if (saleType.contentEquals("sub")) {
			imageFileIndex = 2;
			imageFileType = "Sub";
			subInFile = giDls;
		}
		try {
			Cursor c = db.rawQuery("SELECT _id FROM istock_non_is_sales WHERE imageid=? AND saledate=? AND " +
					"royalty=? AND siteid=? LIMIT 1", 
					new String[] {imageId + "", saleDate, royalty + "", partnerId + ""});
			if (c != null) {
				if (c.getCount() > 0) seen = 1;
				c.close();
			}
		} catch (Exception ex) { 
			Log.e("saveNonISSale", ex.toString()); 
			return false; 
		}
		if (seen != 0) {
			throw new DuplicateSaleException("Seen image #" + imageId);
		}
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("imageid", imageId);
		vals.put("saledate", saleDate);
		vals.put("royalty", royalty);
		vals.put("siteid", partnerId);
		vals.put("sitetype", imageFileIndex);
		ContentValues valstwo = new ContentValues();
		valstwo.put("imageid", imageId);
		valstwo.put(saleType+"dls", giDls);
		if (unseen) { // also fill in empty figures
			valstwo.put("giroyalty", 0);
			valstwo.put("pproyalty", 0);
			valstwo.put("subroyalty", 0);
			valstwo.put("gidls", giInFile);
			valstwo.put("ppdls", ppInFile);
			valstwo.put("subdls", subInFile);			
		}
		boolean result;
		try {
			sdb.insert("istock_non_is_sales", null, vals);
			if (unseen) sdb.insert("istock_non_is_totals", null, valstwo);
			else sdb.update("istock_non_is_totals", valstwo, "imageid=?", new String[] {imageId+""});
			result = true;
		} catch (SQLException e) {
			Log.e("saveNonISSale", e.toString());
			result = false;
		}
		// Locale.US keeps a dot as the decimal mark, matching the royalty text stored by the other
		// writers.
		String[] rowData = new String[] {saleDate, String.format(Locale.US, "%.2f", royalty / 100.0), imageFileType,
				imageFileType, imageId+"", imageFileType, "0", imageFileType, "0"};
		this.saveSaleIfNew(sdb, rowData);
		return(result);		
	}
	
	/**
	 * Static cache of partner name to site id, loaded from the sites table on first use.
	 */
	private static HashMap siteIds = null;
	/**
	 * Unknown partners get one more than the highest id in use, and the new pair is stored. With
	 * {A:1, B:3}, partner C receives 4.
	 */
	private int getSiteId(String partner) {
		if (siteIds == null) loadSiteMap();
		if (!siteIds.containsKey(partner)) {
			int maxValue = 0;
			for (Iterator iterator = siteIds.values().iterator(); iterator.hasNext();) {
				int thisValue = (Integer) iterator.next();
				if (thisValue > maxValue) maxValue = thisValue;
			}
			siteIds.put(partner, maxValue+1);
			writeSiteRow(partner, maxValue+1);
			return(maxValue+1);
		}
		else return(((Integer) siteIds.get(partner)).intValue());
	}
	
	/**
	 * Reverse lookup by scanning the map; returns "Unknown" when no partner has the id.
	 */
	public String getSiteName(int siteId) {
		if (siteIds == null) loadSiteMap();
		if (siteIds.containsValue(siteId)) {
			for (Iterator iterator = siteIds.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				if (((Integer)siteIds.get(key)).intValue() == siteId) {
					return(key);
				}
			}
		}
		return("Unknown");
	}
	
	private void writeSiteRow(String site, int siteid) {
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("sitename", site);
		vals.put("siteid", siteid);
		sdb.insert("istock_non_is_sites", null, vals);
	}
	
	/**
	 * Fills the cache from the sites table. With an empty table, reading the first row throws and
	 * ends in the catch, leaving the map empty.
	 */
	private void loadSiteMap() {
		if (siteIds == null) siteIds = new HashMap(8);
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT sitename,siteid FROM istock_non_is_sites", null);
			if (c != null) {
				c.moveToFirst();
				do {
					siteIds.put(c.getString(0), c.getInt(1));
				} while (c.moveToNext());
				c.close();
			}
		} catch (Exception e) {
			Log.e("loadPartnerMap", e.toString());			
		}
	}
	
	public void saveTitle(Integer imageid, String title) {
		saveTitleWithCollection(imageid, title, "");
	}

	/**
	 * Insert only. An image that already has a title row is logged at debug level and left
	 * unchanged.
	 */
	public void saveTitleWithCollection(Integer imageid, String title, String vetta) {
		SQLiteDatabase sdb = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("imageid", imageid);
		vals.put("title", title);
		vals.put("collection", vetta);
		try {
			long response = sdb.insertOrThrow("istock_title", null, vals);
			if (response < 0) Log.d("saveTitle", "saveTitle didn't save - probably an existing imageid");
		} catch (SQLException ex) {
			Log.d("saveTitle", ex.toString());
		} catch (Exception ex) {
			Log.e("saveTitle", ex.toString());
		}
	}
	
	/**
	 * The first choice is always id 0, "No Lightbox", followed by the stored lightboxes in name
	 * order.
	 */
	public ArrayList getLightboxChoices() {
		ArrayList result = new ArrayList();
		result.add(new LabeledValue(0, "No Lightbox"));
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT lightboxid,name FROM istock_lightboxes ORDER BY name ASC", null);
			if (c != null) {
				c.moveToFirst();
				do {
					result.add(new LabeledValue(c.getInt(0), c.getString(1)));
				} while (c.moveToNext());
				c.close();
			}
		} catch (Exception e) {
			Log.e("loadPartnerMap", e.toString());
		}
		return result;
	}

	/**
	 * Reads the unread messages before marking them, so the returned list still contains them.
	 */
	public ArrayList getUnreadMessages(boolean markRead) {
		ArrayList results = this.queryUnreadMessages();
		if (markRead) this.markMessagesSeen();
		return(results);
	}

	/**
	 * Each stored date is eight digits, so "20200315" is shown as "  2020-03-15" on a line above
	 * the message text. Oldest first.
	 */
	private ArrayList queryUnreadMessages() {
		ArrayList results = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.query("livestock_messages", new String[] {"msgdate","msg"}, "seen = 0", 
					null, null, null, "msgdate ASC");
			if (c != null) {
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					String rawDate = c.getString(0);
					String rawMessage = c.getString(1);
					results.add(String.format("  %s-%s-%s\n%s", rawDate.substring(0, 4), 
							rawDate.substring(4, 6), rawDate.substring(6, 8), rawMessage));
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(results);
	}

	private void markMessagesSeen() {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("seen", 1);		
		db.update("livestock_messages", vals, "seen=?", new String[] {"0"});
	}
	
	/**
	 * A message whose insert breaks a constraint is silently skipped.
	 */
	public void saveMessage(String msgDate, String message) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues vals = new ContentValues();
		vals.put("msgdate", msgDate);
		vals.put("msg", message);
		try {
			db.insertOrThrow("livestock_messages", null, vals);
		} catch (SQLiteConstraintException cex) {
		}
	}
	
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604800000 milliseconds.
	 */
	public void cleanErrorLog() {
		final long oneWeek = 7 * 24 * 60 * 60 * 1000;
		deleteOldErrors(oneWeek);
	}
	
	/**
	 * julianday differences are in days, so multiplying by 86400000 converts age to milliseconds.
	 * Rows older than one week are deleted.
	 */
	public void deleteOldErrors(long time) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			long oneWeek = 7 * 24 * 60 * 60 * 1000L;
			db.delete("livestock_errors", "(julianday(CURRENT_TIMESTAMP)-julianday(ts))*86400000 > 0+?",
				new String[] {oneWeek+""});
		} catch (Exception e) {
			Log.e("cleanErrorLog", e.toString());
		}
	}
	
	/**
	 * Level 20 is written as a warning.
	 */
	public void logWarning(String message) {
		writeLog(message, 20);
	}
	
	/**
	 * Level 100 is written as an error.
	 */
	public void logError(String message) {
		writeLog(message, 100);
	}
	
	/**
	 * Each log write also trims entries older than a week. If writing fails, the message goes to
	 * the system log instead.
	 */
	public void writeLog(String message, int level) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues vals = new ContentValues();
			vals.put("error", message);
			vals.put("level", level);
			db.insert("livestock_errors", null, vals);
			cleanErrorLog();
		} catch (Exception e) {
			Log.e("logMsg", e.toString());
			Log.w("logMsg", "Trying to report:");
			Log.w("logMsg", message);
			Log.w("logMsg", "" + level);
		}
	}
	
	/**
	 * Takes the newest numLines entries at or above the level, then walks them backwards so the
	 * text reads oldest first. Level 100 is marked E, 20 to 99 W, and lower levels I.
	 */
	public CharSequence getErrorLog(int numLines, int atLeastLevel) {
		StringBuilder result= new StringBuilder(10240);
		SQLiteDatabase gDb = getReadableDatabase();
		try {
			Cursor c = gDb.query("livestock_errors", new String[] {"datetime(ts)","level","error"}, 
				"level >= ?", new String[] {"" + atLeastLevel}, null, null, "_id DESC", ""+numLines);
			if (c != null) {
				if (c.getCount()>0) for (int i=c.getCount()-1; i >= 0; i--) {
					c.moveToPosition(i);
					result.append(c.getString(0));
					result.append("\n  ");
					int level = c.getInt(1);
					result.append(level==100?"E ":(level>=20?"W ":"I "));
					result.append(c.getString(2));
					result.append('\n');
				}
				c.close();
			}
		} catch (Exception e) { e.printStackTrace(); }
		return result.toString();
	}
	
	/**
	 * Image id of one stored download row, or -1 when the row is missing.
	 */
	public int getImageIdForDownloadRow(long rowId) {
		SQLiteDatabase db = getReadableDatabase();
		int result = -1;
		try {
			Cursor c = db.query("istock_recentdownloads", new String[] {"imageid"}, "_id = ?", new String[] {rowId+""}, null, null, null, "1");
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					result = c.getInt(0);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(result);
	}

	/**
	 * Lists up to five sales added since the last reported sale id as "type date: title". A sale
	 * is listed only if it falls after the same day last month, or, for GI, PP and Sub sales,
	 * after the start of the month two months back. Unused slots stay null.
	 */
	public String[] getRecentSalesSummary() {
		String[] result = new String[5];
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		String earlyEnoughForUnclearedCommissions;
		String earlyEnoughForGiOrPpOrSub;
		// For month 2 or later the cutoff is two months back inside the year. Otherwise it wraps:
		// month 2 becomes 12 and month 1 becomes 11 of the year before, with day 00 so the whole
		// month passes.
		if (month > 1) earlyEnoughForUnclearedCommissions = String.format("%4d-%02d-%02d", year, month-1, day);
		else earlyEnoughForUnclearedCommissions = String.format("%4d-12-%02d", year-1, day);
		if (month > 2) earlyEnoughForGiOrPpOrSub = String.format("%4d-%02d-00", year, month-2);
		else {
			year -= 1;
			month += 10;
			earlyEnoughForGiOrPpOrSub = String.format("%4d-%02d-00", year, month);
		}
		int index = 0;
		// getLastReportedSaleId runs first and, through getMetadata, opens the shared handle that
		// updateLastReportedSale uses below.
		int highPoint = getLastReportedSaleId();
		SQLiteDatabase db = getReadableDatabase();
		try {
			String query = "SELECT fs.saledate,fs.saletype,fs.imageid FROM istock_filesales fs " + 
				"WHERE fs._id > ? AND (fs.saledate>'" + earlyEnoughForUnclearedCommissions + "' " +
				"OR ((saletype='GI' OR saletype='PP' OR saletype='Sub') AND saledate>'" + 
				earlyEnoughForGiOrPpOrSub + "')) ORDER BY fs._id DESC LIMIT 5";
			Cursor c = db.rawQuery(query, new String[] {highPoint + ""});
			if (c != null) {
				String date, type, imageid, title;
				c.moveToFirst();
				do {
					date = c.getString(0);
					type = c.getString(1);
					imageid = c.getString(2);
					title = queryTitle(imageid);
					if (title.length() == 0) title = "Image #" + imageid;
					result[index++] = type + " " + date.substring(0, 10) + ": " + title;
				} while (c.moveToNext()); 
				c.close();
			}
			// Advancing the marker after listing keeps the same sales from being reported twice.
			// An empty result ends in the catch, so the marker then stays where it was.
			updateLastReportedSale();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return(result);
	}
	
	/**
	 * Earliest last-download date among rows whose vetta is not 'd'; "" when there are none.
	 */
	public String getOldestDownloadDate() {
		SQLiteDatabase db = getReadableDatabase();
		String result = "";
		try {
			Cursor c = db.query("istock_recentdownloads", new String[] {"lastdownloaddate"}, 
					"vetta <> 'd'", null, null, null, "lastdownloaddate ASC", "1");
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					result = c.getString(0);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(result);
	}

	/**
	 * Looks up the image's file type and modifier, then reads the newest rate stored under the
	 * type label FileTypeCursor.licenseLabel builds from them. Returns 0 when either lookup finds
	 * nothing.
	 */
	public int getLatestRateForImage(String imageid) {
		int result = 0;
		int filetype=-1, licensetype=0;
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT filetype, modifier FROM istock_filetype WHERE imageid=?", new String[] {imageid});
			if (c != null) {
				if (c.getCount()>0) {
					c.moveToFirst();
					filetype = c.getInt(0);
					licensetype = c.getInt(1);
				}
				c.close();
			}
			String licensetypestr = FileTypeCursor.licenseLabel(filetype, licensetype);
			if (filetype >= 0) {
				c = db.rawQuery("SELECT rrate FROM istock_redeemedcredits WHERE rctype=? " + 
						"ORDER BY ts DESC LIMIT 1", new String[] {licensetypestr});
				if (c != null) {
					if (c.getCount() > 0) {
						c.moveToFirst();
						result = c.getInt(0);
					}
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return(result);
	}
	
	/**
	 * Parses the stored marker; -1 when it is missing or not a number, which makes every sale
	 * count as new.
	 */
	private int getLastReportedSaleId() {
		int result = -1;
		String tempResult = getMetadata("lastreportedsale");
		try {
			result = Integer.parseInt(tempResult);
		} catch (Exception e) {
			Log.e("LiveStockDatabase", "getLastReportedSaleId failed to parse the value from the database - falling back to the default");
		}
		return(result);
	}

	/**
	 * Stores the highest sale id as the marker. Uses sqliteDb directly, so the handle must already
	 * be open or set, as in onUpgrade.
	 */
	private void updateLastReportedSale() {
		Cursor c;
		try {
			c = sqliteDb.rawQuery("SELECT MAX(_id) FROM istock_filesales", null);
			if (c != null) {
				c.moveToFirst();
				String tempResult = c.getString(0);
				writeMetadata(sqliteDb, "lastreportedsale", tempResult);
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to 168 when no numeric value is stored.
	 */
	public int getCashCreditThreshold() {
		int result = 168;
		String tempResult = getMetadata("cashcreditthreshold");
		try {
			result = Integer.parseInt(tempResult);
		} catch (Exception e) {
			Log.e("LiveStockDatabase", "getCashCreditThreshold failed to parse the value from the database - falling back to the default");
		}
		return(result);
	}
	
	/**
	 * Stored as text; getCashCreditThreshold parses it back.
	 */
	public void setCashCreditThreshold(String value) {
		saveMetadata("cashcreditthreshold",value);
	}

	/**
	 * Two rows of 31 day slots for one month, holding royalty summed separately for payment types
	 * 0 and 1. Other payment types and out-of-range days are ignored.
	 */
	public float[][] getDayTotalsByMonth(int year, int month) {
		int rows = 2;
		int cols = 31;
		float[][] results = new float[rows][cols];
		String date = String.format("%4d-%02d-%%", year, month);
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT SUBSTR(saledate,9,2) AS day,royalty,paymenttype FROM istock_filesales " +
					"WHERE saledate LIKE ?", new String[] {date});
			if (c != null) {
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					int day = Integer.parseInt(c.getString(0))-1;
					float royalty = c.getFloat(1);
					int paymentType = c.getInt(2);
					if (day >= 0 && day < cols && 
							(paymentType == 0 || paymentType == 1)) results[paymentType][day] += royalty;
				}
				c.close();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return(results);
	}

	/**
	 * Same sums as getDayTotalsByMonth, limited to images linked to one lightbox.
	 */
	public float[][] getLightboxDaySales(int year, int month, int lightboxid) {
		int rows = 2;
		int cols = 31;
		float[][] results = new float[rows][cols];
		String date = String.format("%4d-%02d-%%", year, month);
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT SUBSTR(saledate,9,2) AS day,royalty,paymenttype " +
				"FROM istock_filesales fs, istock_lightbox_link lb " +
				"WHERE fs.imageid=lb.imageid AND lb.lightboxid=? AND saledate LIKE ?", 
				new String[] {lightboxid + "", date});
			if (c != null) {
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					int day = Integer.parseInt(c.getString(0))-1;
					float royalty = c.getFloat(1);
					int paymentType = c.getInt(2);
					if (day >= 0 && day < cols &&
							(paymentType == 0 || paymentType == 1)) results[paymentType][day] += royalty;
				}
				c.close();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return(results);		
	}
	
	/**
	 * Row 0 holds the number of distinct images sold each month. Row 1 holds sales per image using
	 * integer division, so 7 sales of 3 images give 2.
	 */
	public float[][] getYearMonthStats(int year) {
		int rows = 2;
		int cols = 12;
		float[][] results = new float[rows][cols];
		String date = String.format("%4d-%%", year);
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT SUBSTR(saledate,6,2) AS month,SUM(royalty),COUNT(distinct imageid) AS uids, " +
					"COUNT(imageid) AS sales " +
					"FROM istock_filesales WHERE saledate LIKE ? GROUP BY month", new String[] {date});
			if (c != null) {
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					int month = Integer.parseInt(c.getString(0))-1;
					c.getFloat(1);
					int uids = c.getInt(2);
					int sales = c.getInt(3);
					if (month >= 0 && month < cols) {
						results[0][month] = uids;
						results[1][month] = (uids>0?(sales/uids):0);
					}
				}
				c.close();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return(results);	
	}

	/**
	 * Same figures as getYearMonthStats, limited to one lightbox.
	 */
	public float[][] getLightboxMonthStats(int year, int lightboxid) {
		int rows = 2;
		int cols = 12;
		float[][] results = new float[rows][cols];
		String date = String.format("%4d-%%", year);
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT SUBSTR(saledate,6,2) AS month,SUM(royalty),COUNT(distinct fs.imageid) AS uids, " +
					"COUNT(fs.imageid) AS sales " +
					"FROM istock_filesales fs, istock_lightbox_link lb " +
					"WHERE fs.imageid=lb.imageid AND lb.lightboxid=? AND saledate LIKE ? GROUP BY month", 
					new String[] {lightboxid + "", date});
			if (c != null) {
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					int month = Integer.parseInt(c.getString(0))-1;
					c.getFloat(1);
					int uids = c.getInt(2);
					int sales = c.getInt(3);
					if (month >= 0 && month < cols) {
						results[0][month] = uids;
						results[1][month] = (uids>0?(sales/uids):0);
					}
				}
				c.close();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return(results);	
	}

	/**
	 * Two rows of 12 month slots holding royalty summed separately for payment types 0 and 1.
	 */
	public float[][] getMonthPaymentTypeRoyalty(int year) {
		int rows = 2;
		int cols = 12;
		float[][] results = new float[rows][cols];
		String date = String.format("%4d-%%", year);
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT SUBSTR(saledate,6,2) AS month,royalty,paymenttype FROM istock_filesales " +
					"WHERE saledate LIKE ?", new String[] {date});
			if (c != null) {
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					int month = Integer.parseInt(c.getString(0))-1;
					float royalty = c.getFloat(1);
					int paymentType = c.getInt(2);
					if (month >= 0 && month < cols &&
							(paymentType == 0 || paymentType == 1)) results[paymentType][month] += royalty;
				}
				c.close();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return(results);
	}

	/**
	 * Same sums as getMonthPaymentTypeRoyalty, limited to one lightbox.
	 */
	public float[][] getLightboxMonthPaymentRoyalty(int year, int lightboxid) {
		int rows = 2;
		int cols = 12;
		float[][] results = new float[rows][cols];
		String date = String.format("%4d-%%", year);
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT SUBSTR(saledate,6,2) AS month,royalty,paymenttype " +
				"FROM istock_filesales fs, istock_lightbox_link lb " +
				"WHERE fs.imageid=lb.imageid AND lb.lightboxid=? AND saledate LIKE ?",
				new String[] {lightboxid + "", date});
			if (c != null) {
				for (int i=0; i<c.getCount(); i++) {
					c.moveToPosition(i);
					int month = Integer.parseInt(c.getString(0))-1;
					float royalty = c.getFloat(1);
					int paymentType = c.getInt(2);
					if (month >= 0 && month < cols &&
							(paymentType == 0 || paymentType == 1)) results[paymentType][month] += royalty;
				}
				c.close();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return(results);				
	}
	// ---- methods added for other areas ----
}
