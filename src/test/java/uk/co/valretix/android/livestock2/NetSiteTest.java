/*
 * Runs the app's network jobs against a local stock-site server and checks what they write to the
 * database. The jobs covered are the account sign-in screen, the stats loader, the sales scraper,
 * the web scraper and the feed parser, each tried once with the server answering and once with it
 * refusing or stopped. setUp calls freshApp, starts the server, then opens the database and a
 * main-looper Handler that the WebScraper calls take as their progress argument. tearDown stops
 * whatever server site points to. Most checks read one number through count, and the screen test
 * polls the main looper through signIn.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.stocksite.SiteData;
import stubs.stocksite.StockSiteServer;

/**
 * The jobs that talk to the stock site, run through the app's own network code against the
 * site's stand-in, each also with the stand-in refusing or gone.
 */
@RunWith(RobolectricTestRunner.class)
public class NetSiteTest {
	Application app;
	LiveStockDatabase db;
	/**
	 * Reassigned when a test starts a new server after stopping the old one, so that tearDown
	 * stops the running one.
	 */
	StockSiteServer site;
	Handler progress;

	@Before
	public void setUp() {
		LiveStockStart.freshApp();
		app = RuntimeEnvironment.getApplication();
		// The returned server is what the tests stop, switch with setRefuseAll, read requests from
		// and take expected data from through data().
		site = TestSite.start(app);
		db = LiveStockDatabase.getInstance(app);
		progress = new Handler(Looper.getMainLooper());
	}

	@After
	public void tearDown() {
		site.stop();
	}

	@Test
	public void accountScreenTestsAndSavesTheSignInAndRefusesAWrongPasswordOrAGoneSite() throws Exception {
		// Blank credentials first, so the later getUserCredentials reads can only come from what
		// the screen saved.
		db.saveUserCredentials("", "");
		// setup() takes the activity through create, start and resume, so its views are ready for
		// signIn.
		ActivityController<LiveStockAccount> c = Robolectric.buildActivity(LiveStockAccount.class).setup();
		LiveStockAccount screen = c.get();
		signIn(screen, "jdoe", "s3cret!pass");
		// A good sign-in finishes the screen with RESULT_OK; the controller is then taken through
		// pause, stop and destroy before the saved pair is read back.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		c.pause().stop().destroy();
		assertEquals("jdoe", db.getUserCredentials().getUsername());
		assertEquals("s3cret!pass", db.getUserCredentials().getPassword());

		// A second screen for the failing cases: a wrong password leaves it open and puts the
		// login-failed string somewhere in its view tree.
		screen = Robolectric.buildActivity(LiveStockAccount.class).setup().get();
		signIn(screen, "jdoe", "wrong");
		assertFalse(screen.isFinishing());
		assertTrue(shows(screen.getWindow().getDecorView(), app.getString(R.string.error_login_failed)));

		// With the server stopped, the same good pair fails at the connection and the screen's
		// notice carries the connection-refused text.
		site.stop();
		signIn(screen, "jdoe", "s3cret!pass");
		assertFalse(screen.isFinishing());
		assertTrue(LiveStockStart.noticeShown(screen, "Connection refused"));
	}

	/** The site answers the web sign-in with a page: a sign-in that leaves it unread holds the pool and hangs. */
	@Test(timeout = 60000)
	public void statsLoaderFetchesDailyAndMonthlyStatsAndCsvsAndNothingWhenRefused() throws Exception {
		// verifyAccount runs first, while the server still answers every request.
		new LiveStockConnection(app).verifyAccount(db);
		site.setRefuseAll(true);
		// With every request refused, loadStats(1) writes no daily rows and leaves statsReload
		// empty.
		new StatsLoader(app, false).loadStats(1);
		assertEquals(0, count("SELECT COUNT(*) FROM istock_dailystats"));
		assertEquals("", db.getMetadata("statsReload"));

		site.setRefuseAll(false);
		new StatsLoader(app, false).loadStats(1);
		// Each of the four sums must equal the number of sales in the server's data; with 5 sales,
		// every sum must be 5.
		assertEquals(site.data().sales.size(), count("SELECT SUM(downloads) FROM istock_dailystats"));
		assertEquals(site.data().sales.size(), count("SELECT SUM(downloads) FROM istock_monthlystats"));
		assertEquals(site.data().sales.size(), count("SELECT SUM(totaldls) FROM istock_csvdailystats"));
		assertEquals(site.data().sales.size(), count("SELECT SUM(totaldls) FROM istock_csvmonthlystats"));
		// A successful load leaves a 10-character statsReload value, where the refused run left an
		// empty string.
		assertEquals(10, db.getMetadata("statsReload").length());
	}

	@Test
	public void creditTotalsAndExtraDataBlocksAndNothingFromAGoneSite() throws Exception {
		new LiveStockConnection(app).verifyAccount(db);
		site.stop();
		// loadStats(2) against the stopped server saves no redeemed-credit rows.
		new StatsLoader(app, false).loadStats(2);
		assertEquals(0, count("SELECT COUNT(*) FROM istock_redeemedcredits"));

		// Assigned back to site so that tearDown stops this server.
		site = TestSite.start(app);
		new StatsLoader(app, false).loadStats(2);
		// count returns the first column of the first row, so these read the rctotal values
		// themselves: 12 for Photo and 20 for Video.
		assertEquals(12, count("SELECT rctotal FROM istock_redeemedcredits WHERE rctype='Photo'"));
		assertEquals(20, count("SELECT rctotal FROM istock_redeemedcredits WHERE rctype='Video'"));
		// The target, the cash threshold and the single unread welcome message all come from the
		// same loadStats(2) run.
		assertEquals(5000, db.getRcTargets()[0][2]);
		assertEquals(150, db.getCashCreditThreshold());
		List messages = db.getUnreadMessages(false);
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).toString().contains("Welcome to LiveStock"));
	}

	@Test
	public void extendedLicencesAreSavedWithTheirOptionsAndNoneWhenTheSignInIsRefused() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		site.setRefuseAll(true);
		// With the sign-in refused, scrapeSaleList saves no extended licences.
		SalesScraper.scrapeSaleList(app, nm);
		assertEquals(0, count("SELECT COUNT(*) FROM istock_recentextendedlicenses"));

		site.setRefuseAll(false);
		// null is the success result; count then reads file 1001's redeemedcredits value directly,
		// which is 36.
		assertEquals(null, SalesScraper.scrapeSaleList(app, nm));
		assertEquals(2, count("SELECT COUNT(*) FROM istock_recentextendedlicenses"));
		assertEquals(36, count("SELECT redeemedcredits FROM istock_recentextendedlicenses WHERE imageid=1001"));
	}

	@Test
	public void recentDownloadsQueueTheirFilesForTheirCreditSales() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		site.setRefuseAll(true);
		// A refused sign-in makes scrapeImages return the failed-to-log-in string rather than
		// null.
		assertEquals(app.getString(R.string.error_failed_to_log_in_when_scraping), SalesScraper.scrapeImages(app, nm, null));
		site.setRefuseAll(false);
		assertEquals(null, SalesScraper.scrapeImages(app, nm, null));
		assertEquals(3, count("SELECT COUNT(DISTINCT imageid) FROM istock_recentdownloads"));
		// the file with an empty description is kept with the label for none
		assertEquals(app.getString(R.string.label_unknown_description), DatabaseUtils.stringForQuery(db.getReadableDatabase(),
				"SELECT description FROM istock_recentdownloads WHERE imageid=1003", null));
		assertEquals(7, count("SELECT COUNT(*) FROM istock_filesales WHERE method='Pay-as-you-go'"));
		// each credit sale at the site's time, 12:xx included, in the device's zone
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Each credit sale's date is taken as UTC and printed in the JVM's default zone as
		// yyyy-MM-dd HH:mm, and exactly one file-sales row must carry that text; a 12:30 sale
		// prints as 12:30 when the zone is UTC and as 13:30 one hour east.
		for (SiteData.Sale s : site.data().sales(0, "credit"))
			assertEquals(1, count("SELECT COUNT(*) FROM istock_filesales WHERE saledate=?", local.format(Date.from(s.date.toInstant(ZoneOffset.UTC)))));
		// only the file filed under the dollar bin is kept out of the downloads by age
		assertEquals(1, count("SELECT COUNT(*) FROM istock_recentdownloads WHERE vetta='d'"));
		// A finished scrape leaves nothing pending.
		assertEquals(0, count("SELECT COUNT(*) FROM istock_scrape_pending"));
		// a refresh back to a given day pages on until the uploads list ends
		assertEquals(null, SalesScraper.scrapeImages(app, nm, "20000101"));
	}

	@Test
	public void agencyPartnerAndSubscriptionSalesFromTheListsAndEachFilesPage() throws Exception {
		// One WebScraper instance serves both the refused and the answered runs.
		WebScraper scraper = new WebScraper(app);
		site.setRefuseAll(true);
		scraper.scrapeRoyaltySales(db, progress);
		// Under refusal, scrapeGiSales reports false.
		assertFalse(scraper.scrapeGiSales(db, progress));
		site.setRefuseAll(false);
		// Each list call is followed by the call whose boolean result is checked: royalty then GI,
		// partner list then partner details, subscription downloads then subscription sales.
		scraper.scrapeRoyaltySales(db, progress);
		assertTrue(scraper.scrapeGiSales(db, progress));
		scraper.scrapePartnerProgramSales(db, progress);
		assertTrue(scraper.scrapePartnerSaleDetails(db, progress));
		scraper.scrapeSubscriptionDownloads(db, progress);
		assertTrue(scraper.scrapeSubscriptionSales(db, progress));
		// Rows per sitetype: 2 for 0, 3 for 1 and 3 for 2.
		assertEquals(2, count("SELECT COUNT(*) FROM istock_non_is_sales WHERE sitetype=0"));
		assertEquals(3, count("SELECT COUNT(*) FROM istock_non_is_sales WHERE sitetype=1"));
		assertEquals(3, count("SELECT COUNT(*) FROM istock_non_is_sales WHERE sitetype=2"));
		// Here the royalty is in hundredths: 250 for file 1002, which the file-sales table holds
		// as the text 2.50.
		assertEquals(250, count("SELECT royalty FROM istock_non_is_sales WHERE imageid=1002 AND sitetype=0"));
		// in the file-sales table the same sale is in dollars, as its other rows are
		assertEquals("2.50", DatabaseUtils.stringForQuery(db.getReadableDatabase(), "SELECT royalty FROM istock_filesales WHERE imageid=1002 AND saletype='GI'", null));
		assertEquals(0, count("SELECT COUNT(*) FROM istock_scrape_pending"));
	}

	@Test
	public void newsFeedEntriesAndNoneFromAGoneSite() {
		String feed = "http://www.istockphoto.com/webservices/feeds/?feedFormat=IStockATOM_0_3&feedName=istockfeed.news.xnetNews&xml=1";
		// The server started in setUp answers this feed with two entries, each returned as a
		// SaleDate.
		List entries = new FeedParser(feed).parseEntries();
		assertEquals(2, entries.size());
		assertEquals("New royalty rates for video", ((SaleDate) entries.get(0)).getTitle());
		assertEquals("news-2", ((SaleDate) entries.get(1)).getDescription());
		site.stop();
		// Against the stopped server, parseEntries returns an empty list rather than throwing.
		assertEquals(0, new FeedParser(feed).parseEntries().size());
	}

	/**
	 * Fills both fields and clicks the test button, then idles the main looper every 20 ms until
	 * progressDialog is null. It gives up after 500 rounds, about 10 seconds, without failing, so
	 * the callers' assertions decide the outcome.
	 */
	private void signIn(LiveStockAccount screen, String user, String password) throws InterruptedException {
		((EditText) screen.findViewById(R.id.pw_txtUsername)).setText(user);
		((EditText) screen.findViewById(R.id.pw_txtPassword)).setText(password);
		screen.findViewById(R.id.pw_Test).performClick();
		for (int i = 0; i < 500 && screen.progressDialog != null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Depth-first search for any TextView whose text contains the given text; EditText extends
	 * TextView, so typed field text matches too.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * longForQuery returns the first column of the first row, so count also reads plain values
	 * such as rctotal; a query with no rows throws SQLiteDoneException.
	 */
	private long count(String sql, String... args) {
		return DatabaseUtils.longForQuery(db.getReadableDatabase(), sql, args);
	}
}
