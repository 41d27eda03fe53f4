/*
 * Exercises LiveStockDatabase through the save and read calls that the screens and the service
 * use. It covers creation on first use, upgrading a file of an older version, daily, monthly and
 * CSV stats, sales and best sellers, account data and metadata, lightboxes, inspections, news
 * entries and messages. resetDatabase deletes the LiveStock2 file after freshApp, so the next
 * getInstance builds it anew; DataBackupTest calls it too. Several tests save the same row twice
 * to check that a repeat replaces the row or is dropped rather than adding another.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database as the screens use it: created or upgraded on first use, then saved to and read back. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	private Context context;

	/** The database is a process-wide singleton; each test starts from no database at all. */
	static void resetDatabase(Context context) {
		LiveStockStart.freshApp();
		context.deleteDatabase("LiveStock2");
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		resetDatabase(context);
	}

	private LiveStockDatabase db() {
		return LiveStockDatabase.getInstance(context);
	}

	@Test
	public void createdOnFirstUseWithTheRowsThatAreOnlyUpdated() {
		LiveStockDatabase db = db();
		db.saveUserCredentials("alice", "s3cret");
		AccountCursor account = db.getUserCredentials();
		assertEquals("alice", account.getUsername());
		assertEquals("s3cret", account.getPassword());
		account.close();
		// Counts read as zero and targets can be saved straight away because creation seeds the
		// rows these methods only update.
		assertEquals(0, db.getGiCount(0));
		assertEquals(0, db.getPendingSubsCount());
		// Each target string carries its number in the third comma-separated field; getRcTargets
		// returns them as ints, so 'a,b,100' reads as 100.
		db.saveRcTargets("1", "a,b,100", "a,b,200", "a,b,0", "a,b,0", "a,b,0");
		assertEquals(100, db.getRcTargets()[0][0]);
		assertEquals(200, db.getRcTargets()[1][0]);
	}

	@Test
	public void upgradesADatabaseOfAnOlderVersion() {
		File file = context.getDatabasePath("LiveStock2");
		file.getParentFile().mkdirs();
		// Built with plain SQLite rather than LiveStockDatabase, so the helper first meets this
		// file at version 14 and runs only the later upgrade steps on it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// the tables that a version 14 database holds, as the scripts up to it made them
		for (int script : new int[] {R.string.LiveStockDatabase_onUpgrade_Fromv6, R.string.LiveStockDatabase_onUpgrade_Fromv7,
				R.string.LiveStockDatabase_onUpgrade_Fromv9, R.string.LiveStockDatabase_onUpgrade_Fromv11,
				R.string.LiveStockDatabase_onUpgrade_Fromv13}) {
			// Scripts are split on newlines and run one statement at a time, skipping blank lines,
			// because execSQL runs a single statement.
			for (String sql : context.getString(script).split("\n")) {
				if (sql.trim().length() > 0) old.execSQL(sql);
			}
		}
		old.execSQL("UPDATE istock_user SET username = 'alice', password = 'plainpw'");
		old.execSQL("INSERT INTO istock_filesales (imageid, saledate, royalty, size) VALUES (1001, '2024-03-05 10:00', '1.50', 'Large')");
		old.execSQL("INSERT INTO istock_filesales (imageid, saledate, royalty, size) VALUES (1001, '2024-03-06 11:00', '2.00', 'Small')");
		old.setVersion(14);
		old.close();

		LiveStockDatabase db = db();
		// the v14 step stores the old plain-text password encoded, so it reads back the same
		assertEquals("plainpw", db.getUserCredentials().getPassword());
		assertEquals(2, db.getSalesForImage("1001").getCount());
		// sales already stored before the upgrade are not reported as new ones
		assertEquals("2", db.getMetadata("lastreportedsale"));
		// tables of later versions are there, with their seeded rows
		assertEquals("1", db.countRows("istock_pendingsubs"));
		db.saveMessage("202403051200", "Hello");
		assertEquals(1, db.getUnreadMessages(false).size());
	}

	@Test
	public void statsTotalsReadBackAsTheStatsScreenReadsThem() {
		LiveStockDatabase db = db();
		// Each row is year, month, day, downloads and royalty, all as strings.
		db.saveDailyStatsRows(Arrays.asList(new String[] {"2024", "03", "05", "4", "12.5"}, new String[] {"2024", "03", "06", "1", "2"}));
		// Saving day 05 again replaces it: there are still 2 rows, and day 05 now has 6 downloads
		// and 15.25.
		db.saveDailyStatsRows(Arrays.asList(new String[][] {{"2024", "03", "05", "6", "15.25"}}));
		DailyRoyaltyCursor days = db.getDailyStatsForMonth(2024, 3);
		assertEquals(2, days.getCount());
		assertEquals("05", days.getDay());
		assertEquals("6", days.getDownloads());
		assertEquals(15.25, Double.parseDouble(days.getRoyalty()), 0.001);
		days.close();

		// Monthly rows drop the day: year, month, downloads and royalty.
		db.saveMonthlyStatsRows(Arrays.asList(new String[][] {{"2024", "02", "30", "80.5"}, {"2024", "03", "7", "17.25"}}));
		MonthlyDownloadsCursor months = db.getMonthlyStatsForYear(2024);
		assertEquals(2, months.getCount());
		months.moveToLast();
		assertEquals("03", months.getMonth());
		assertEquals("7", months.getDownloads());
		months.close();

		// DailyCsvStats finds each field through this header-to-column map, so the CSV line must
		// follow the header's order.
		String[] header = {"Date", "File Royalties ($)", "File Downloads", "Print Royalties ($)", "Print Downloads",
				"Extended License Royalties ($)", "Extended License Downloads", "Total Royalties ($)", "Total Downloads",
				"Partner Program Royalty", "Partner Program Downloads", "G.I. Sales Royalties ($)", "G.I. Sales Downloads"};
		HashMap<String, Integer> index = new HashMap<String, Integer>();
		for (int i = 0; i < header.length; i++) index.put(header[i], i);
		List<DailyCsvStats> csv = new ArrayList<DailyCsvStats>();
		csv.add(new DailyCsvStats("2024-03-05,10.50,7,0,0,0,0,10.50,7,1.25,2,0.75,1", index));
		db.saveDailyCsvStatsRows(csv);
		YearlyTotalsCursor ppgi = db.getCsvDailyDetails(2024, 3);
		assertEquals(5, ppgi.getDay());
		assertEquals(2, ppgi.getPartnerDownloads());
		// The partner royalty of 1.25 in the CSV line reads back as the int 125.
		assertEquals(125, ppgi.getPartnerRoyalty());
		assertEquals(1, ppgi.getGiSalesDownloads());
		ppgi.close();

		// on 15 March the six-month window starts after 15 September, the three-month one after 15 December
		db.saveDailyStatsRows(Arrays.asList(new String[][] {{"2023", "08", "20", "10", "100"}, {"2023", "11", "20", "4", "40"}, {"2024", "01", "10", "1", "0.75"}}));
		// The rows saved earlier in this test also fall inside the windows, so the expected
		// averages depend on them as well.
		String[] averages = db.getAverageStats(2024, 3, 15);
		assertEquals(14.5, Double.parseDouble(averages[2]), 0.001);
		assertEquals(6, Double.parseDouble(averages[3]), 0.001);
	}

	@Test
	public void salesReadBackAsTheSalesScreensReadThem() {
		LiveStockDatabase db = db();
		// The title arrives HTML-escaped and reads back unescaped, so '&amp;' becomes '&'.
		db.saveRecentDownload(new String[] {"12.00", "9", "2024-03-06", "Red &amp; blue", "1001", "930", "2022-07-01", "desc", "Large", "n"});
		// File type 3 and licence type 2 are joined onto the download by image id, which is why
		// the filtered query returns them.
		db.saveFileType(1001, 3, 0, 2);
		DownloadsCursor recent = db.getRecentDownloadsFiltered(100);
		assertEquals(1, recent.getCount());
		assertEquals("Red & blue", recent.getTitle());
		assertEquals("3", recent.getFileType());
		assertEquals("2", recent.getLicenseType());
		recent.close();
		DownloadsCursor unfiltered = db.getRecentDownloadsQuery(100, true);
		assertEquals("Red & blue", unfiltered.getTitle());
		unfiltered.close();

		db.saveSale(new String[] {"2024-03-05 10:00", "1.50", "Credits", "Large", "1001", "Standard", "1", "n", "0"});
		db.saveSale(new String[] {"2024-03-06 11:00", "1.20", "Credits", "Medium", "1001", "Standard", "1", "n", "0"});
		db.saveSale(new String[] {"2024-03-06 12:00", "2.40", "Credits", "XLarge", "1002", "Standard", "2", "n", "0"});
		db.saveSale(new String[] {"2024-03-06 12:00", "2.40", "Credits", "XLarge", "1002", "Standard", "2", "n", "0"});
		// File 1001 has two sales, 1.50 + 1.20 = 2.70, and it comes first both here and with a
		// last argument of 1.
		ArrayList best = db.getMonthlyBestSellers(2024, 3, 0);
		assertEquals(2, best.size());
		BestSeller top = (BestSeller) best.get(0);
		assertEquals("1001", top.imageid);
		assertEquals(2, top.downloads);
		assertEquals(2.70f, top.royalty, 0.001f);
		assertEquals("1001", ((BestSeller) db.getMonthlyBestSellers(2024, 3, 1).get(0)).imageid);

		// the row expander of the recent-sales list reads date, size, credits and royalty
		SaleCursor sales = db.getSalesForImage("1001");
		assertEquals(2, sales.getCount());
		// The newest sale comes first: the 11:00 Medium sale leads.
		assertEquals("2024-03-06 11:00", sales.getDate());
		assertEquals("Medium", sales.getSize());
		assertEquals("5", sales.getRedeemedCredits());
		sales.close();

		// an extended licence is also kept as a sale on the day of its MM/dd/yy date
		db.saveExtendedLicense(new String[] {"$75.00", "03/05/12", "Red", "1003", "2022-07-01", "desc", "n", "36"});
		SaleCursor el = db.getSalesForImage("1003");
		assertEquals("2012-03-05 00:00", el.getSaleDate());
		assertEquals("-EL-", el.getSize());
		assertEquals("75.00", el.getRoyalty());
		el.close();
		assertEquals("1003", db.getRecentExtendedLicenses(5).getImageId());
	}

	@Test
	public void accountDataAndMetadataReadBack() throws Exception {
		LiveStockDatabase db = db();
		// With no account row yet, reads throw NoDataException rather than returning a default.
		try {
			db.getCurrentBalance();
			fail("no account data yet");
		} catch (NoDataException expected) {
		}
		db.saveAccountData(new String[] {"123.45", "678", "90", "1,234.56", "2", "2009-01-01", "ok", "3"});
		BalanceCursor account = db.getAccountData();
		assertEquals("123.45", account.getCurrentBalance());
		assertEquals("678", account.getTotalDownloads());
		assertEquals("90", account.getTotalUploads());
		assertEquals("2", account.getNewSitemails());
		assertEquals("3", account.getPendingUploads());
		account.close();
		assertEquals("678", db.getTotalDownloads());
		assertEquals("3", db.getPendingUploads());
		// saveAccountData also stores the member-since field as metadata.
		assertEquals("2009-01-01", db.getMetadata("membersince"));
		db.saveMetadata("statsReload", "2024-03-05");
		// A second save under the same key replaces the value.
		db.saveMetadata("statsReload", "2024-03-06");
		assertEquals("2024-03-06", db.getMetadata("statsReload"));
		assertEquals("", db.getMetadata("never-saved"));
	}

	@Test
	public void lightboxesReadBackWithTheirSales() {
		LiveStockDatabase db = db();
		db.saveLightbox(new String[] {"77", "Faves", "true", "2", "10"});
		// The same lightbox id saved twice leaves one row, holding the later name and counts.
		db.saveLightbox(new String[] {"77", "Favourites", "true", "3", "12"});
		db.saveLightboxImage(null, new String[] {"1001", "alice", "photo", "Red", "77"});
		LightboxCursor boxes = db.getLightboxes();
		assertEquals(1, boxes.getCount());
		assertEquals("Favourites", boxes.getName());
		// Looked up by the row id from the cursor; the returned array holds the lightbox id first.
		Object[] box = db.getLightboxById(boxes.getLong(0));
		boxes.close();
		assertEquals(77, box[0]);
		assertEquals(3, box[3]);
		assertEquals("Red", db.getLightboxImages(77).getString(4));

		db.saveSale(new String[] {"2024-03-05 10:00", "1.50", "Credits", "Large", "1001", "Standard", "1", "n", "0"});
		db.saveSale(new String[] {"2024-03-05 11:00", "9.00", "Credits", "Large", "1002", "Standard", "1", "n", "0"});
		// Only files in lightbox 77 count, so 1002's larger sale is left out.
		ArrayList best = db.getLightboxMonthlyBestSellers(2024, 3, 0, 77);
		assertEquals(1, best.size());
		assertEquals("1001", ((BestSeller) best.get(0)).imageid);
		assertEquals(1f, db.getLightboxMonthStats(2024, 77)[0][2], 0f);
	}

	@Test
	public void inspectionsNewsAndMessagesReadBack() throws Exception {
		LiveStockDatabase db = db();
		assertTrue(db.saveAccepted("1001"));
		// saveAccepted returns false for an id that is already stored.
		assertFalse(db.saveAccepted("1001"));
		assertTrue(db.isAccepted("1001"));
		assertTrue(db.saveRejected(new String[] {"1002", "Blurry"}));
		assertTrue(db.isRejected("1002"));
		assertEquals("1001", db.getRecentlyAccepted(10).getImageId());
		assertEquals("Blurry", db.getRecentlyRejected(10).getReason());

		SaleDate entry = new SaleDate();
		entry.setTitle("Site news");
		entry.setDescription("tag:1");
		entry.setDate("Tue, 05 Mar 2024 10:00:00 +0000");
		// The same entry saved twice is kept once, and its RFC 822 date reads back as yyyy-MM-dd.
		db.saveXnetBlogEntries(Arrays.asList(entry, entry));
		TitledEntryCursor news = db.getXnetBlogEntries();
		assertEquals(1, news.getCount());
		assertEquals("Site news", news.getTitle());
		assertEquals("2024-03-05", news.getEntryDate());
		news.close();
		db.clearXnetBlog();
		try {
			// After clearing, reading throws NoDataException instead of returning an empty cursor.
			db.getXnetBlogEntries();
			fail("news entries were cleared");
		} catch (NoDataException expected) {
		}

		db.saveMessage("202403051200", "Hello");
		db.saveMessage("202403051200", "Hello");
		// A repeated message is stored once. It reads back as two spaces, the date, a newline and
		// the body.
		assertEquals(Arrays.asList("  2024-03-05\nHello"), db.getUnreadMessages(true));
		// Reading with true marks the messages as read, so a second call returns none.
		assertEquals(0, db.getUnreadMessages(true).size());
	}
}
