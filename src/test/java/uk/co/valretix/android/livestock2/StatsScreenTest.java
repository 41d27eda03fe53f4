/*
 * Drives the statistics activity under Robolectric against a database seeded with two years of
 * figures, then reads back what each chart or table was given. fill() stores the rows through the
 * database's save methods, open() builds the activity, and chart() and listing() tap entries of
 * the toolbar popups. plotted, plotTitle and text then read the first child of a chart frame,
 * either by reflection or by gathering its text. Expected numbers are worked out from the seeded
 * rows and from today's date in the America/Edmonton zone taken in setUp, and tests that check
 * figures call fill() before open(). The reload tests start the TestSite server instead and poll
 * the main looper until the reload button is enabled again.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.stocksite.StockSiteServer;

/**
 * The statistics screen on a database that holds sales of this year and the last: the views that
 * its popups, options menu and filters draw, the steps between months and years, the colour key,
 * the export and the reload from the site's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsScreenTest {
	/**
	 * Header row of the site's royalty CSV. fill() maps each name to its column index so that
	 * RoyaltyRecord and DailyCsvStats can read the comma-separated rows it builds. The month rows
	 * supply all 25 columns, while the daily rows stop after G.I. Sales Downloads, the thirteenth.
	 */
	static final String[] CSV = {"Month", "File Royalties ($)", "Print Royalties ($)", "Extended License Royalties ($)",
			"Total Royalties ($)", "Partner Program Royalty", "G.I. Sales Royalties ($)", "File Downloads", "Print Downloads",
			"Extended License Downloads", "Total Downloads", "Partner Program Downloads", "G.I. Sales Downloads",
			"Referral Earning ($)", "Accepted Files", "Rejected Files", "Deactivated Files", "May Resubmit Files", "Drawings ($)",
			"Admin Adjustment ($)", "Photo Downloads", "Illustration Downloads", "Flash Downloads", "Video Downloads", "Audio Downloads"};

	Application app;
	LiveStockDatabase db;
	LiveStockStats stats;
	/**
	 * Kept so a test can recreate the activity the way a rotation does.
	 */
	ActivityController<LiveStockStats> controller;
	/** Today in the site's time zone, as the screen reads it. */
	int y, m, d;

	@Before
	public void setUp() {
		LiveStockStart.freshApp();
		app = RuntimeEnvironment.getApplication();
		db = LiveStockDatabase.getInstance(app);
		// Uses the same zone as date(), so the dates fill() writes agree with y, m and d. One is
		// added to the month because Calendar.MONTH counts from 0.
		Calendar today = new GregorianCalendar(TimeZone.getTimeZone("America/Edmonton"));
		y = today.get(Calendar.YEAR);
		m = today.get(Calendar.MONTH) + 1;
		d = today.get(Calendar.DAY_OF_MONTH);
	}

	/** Last year and this year up to today, through the database's own save methods. */
	void fill() {
		// Maps each header name to its position, for example "Month" to 0 and "Audio Downloads" to
		// 24.
		HashMap<String, Integer> columns = new HashMap<String, Integer>();
		for (int i = 0; i < CSV.length; i++) columns.put(CSV[i], i);
		List<String[]> months = new ArrayList<String[]>(), days = new ArrayList<String[]>();
		List<RoyaltyRecord> csvMonths = new ArrayList<RoyaltyRecord>();
		List<DailyCsvStats> csvDays = new ArrayList<DailyCsvStats>();
		for (int year = y - 1; year <= y; year++) {
			// The bases keep the years apart. Last year's December row holds 32 downloads and $64,
			// and this year's month m holds 10+m downloads and $2*(10+m). Last year's royalties
			// sum to 2*(240+78) = $636, which is the all-years figure checked later.
			int base = year == y ? 10 : 20;
			for (int mo = 1; mo <= (year == y ? m : 12); mo++) {
				// The columns are year, month, downloads and royalties, which is the order the
				// year-graph assertions rely on.
				months.add(new String[] {"" + year, String.format("%02d", mo), "" + (base + mo), "" + 2 * (base + mo)});
				// $mo partner program, $2*mo G.I., one $50 EL; mo+1 files accepted, 2 rejected
				csvMonths.add(new RoyaltyRecord(String.format("%d-%02d,1,0,50,60,%d,%d,1,0,1,9,%d,%d,1.50,%d,2,3,1,0,-0.25,1,0,0,0,0",
						year, mo, mo, 2 * mo, mo, 2 * mo, mo + 1), columns));
			}
		}
		// Runs to at least day 28 so that last year's same month always gets 28 days of 1 download
		// and $1, even early in the month, while this year stops at today. Each day of today's
		// month gets `day` downloads, $3*day, and one $1 Large sale of file 1001 whose last field
		// is day % 2, which is 1 on odd days. Only day 1 carries a $25 EL and one EL download.
		for (int day = 1; day <= Math.max(28, d); day++) {
			if (day <= d) {
				days.add(new String[] {"" + y, String.format("%02d", m), String.format("%02d", day), "" + day, "" + 3 * day});
				csvDays.add(new DailyCsvStats(String.format("%d-%02d-%02d,1,0,%d,60,1,3,1,0,%d,9,1,2", y, m, day,
						day == 1 ? 25 : 0, day == 1 ? 1 : 0), columns));
				db.saveSale(new String[] {String.format("%d-%02d-%02d 10:00", y, m, day), "1.00", "Credits", "Large", "1001",
						"Standard", "1", "n", "" + day % 2});
			}
			if (day <= 28) days.add(new String[] {"" + (y - 1), String.format("%02d", m), String.format("%02d", day), "1", "1"});
		}
		// Each list is saved in one call after the loops have finished building it.
		db.saveMonthlyStatsRows(months);
		db.saveDailyStatsRows(days);
		db.saveMonthlyCsvStatsRows(csvMonths);
		db.saveDailyCsvStatsRows(csvDays);
		// Besides the daily sales there is one $2 Small sale of 1002 on this month's day 1, which
		// gives d + 1 sales of two files. There is also one $4 XLarge sale a year earlier.
		db.saveSale(new String[] {String.format("%d-%02d-01 11:00", y, m), "2.00", "Credits", "Small", "1002", "Standard", "1", "n", "1"});
		db.saveSale(new String[] {String.format("%d-%02d-01 11:00", y - 1, m), "4.00", "Credits", "XLarge", "1002", "Standard", "1", "n", "0"});
		db.saveFileType(1001, 1, 0, 1);
		db.saveFileType(1002, 1, 0, 1);
		// The titles let the best-seller report show "Red apple" instead of an id.
		db.saveTitle(1001, "Red apple");
		db.saveTitle(1002, "City skyline");
		// one file bought a month after upload, one a year after, one two years ago
		db.saveRecentDownload(new String[] {"1", "1", String.format("%d-%02d-01", y, m), "Red apple", "1001", "9", date(-31), "", "Large", "n"});
		// File 1002 was uploaded 380 days before its sale, so the by-age table counts it as
		// mature, while 1001 counts as young. Sale 1003 lies about two years back.
		db.saveRecentDownload(new String[] {"1", "1", String.format("%d-%02d-01", y, m), "City skyline", "1002", "9", date(-380), "", "Large", "n"});
		db.saveRecentDownload(new String[] {"1", "1", date(-700), "Old", "1003", "9", date(-800), "", "Large", "n"});
		// Lightbox 5, "Fruit", holds only file 1001, so filtering on it keeps just the daily $1
		// sales.
		db.saveLightbox(new String[] {"5", "Fruit", "true", "1", "10"});
		db.saveLightboxImage(null, new String[] {"1001", "jdoe", "photo", "Red apple", "5"});
		db.saveAccountData(new String[] {"112.50", "420", "35", "987.65", "1", date(-620), "201100", "2"});
		// The redeemed-credits overview reads this row back as "Photo 300".
		db.saveRoyaltyTotal("Photo", "300", "20");
		db.saveRcTargets("2", "0,0,250:1,250,1250", "0,0,250", "0,0,100", "0,0,50", "0,0,50");
	}

	/**
	 * Shifts today in the site's zone by a signed number of days and formats the result as
	 * yyyy-MM-dd through %tF. This is the form the reload date and the stored download dates are
	 * compared in. For example, date(-100) gives the day 100 days before today.
	 */
	static String date(int days) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("America/Edmonton"));
		c.add(Calendar.DAY_OF_MONTH, days);
		return String.format("%tF", c);
	}

	LiveStockStats open() {
		// setup() takes the activity through create, start and resume, and visible() attaches its
		// window so views can take clicks and touches.
		controller = Robolectric.buildActivity(LiveStockStats.class).setup().visible();
		return stats = controller.get();
	}

	/** Taps entry number `entry` of the popup that a toolbar button opens; the tap closes the popup. */
	void pick(int button, String popupField, int entry) {
		stats.findViewById(button).performClick();
		// The popup is read from the private field named popupField. The isShowing check confirms
		// that the button click opened it.
		QuickActionPopup popup = ReflectionHelpers.getField(stats, popupField);
		// The tracks group has one child ahead of the entries, so entry n is child n + 1.
		assertTrue(popup.popupWindow.isShowing());
		((ViewGroup) popup.popupWindow.getContentView().findViewById(R.id.tracks)).getChildAt(entry + 1).performClick();
		// Running the main looper for 20 ms lets the work queued by the tap finish before the
		// popup is checked as closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertFalse(popup.popupWindow.isShowing());
	}

	/**
	 * Graph popup entries used below: 1 year, 2 all years, 3–5 cash and unique sales, 6 daily
	 * credits, 8 file age, 9 uploads, 10–11 ELs, 12–13 sizes, 14 normalised, 15 partner program
	 * year, 16 G.I. year.
	 */
	void chart(int entry) {
		pick(R.id.statsGraphButton, "chartPopup", entry);
	}

	void listing(int entry) {
		pick(R.id.statsTextButton, "listingPopup", entry);
	}

	/**
	 * Tests fetch this child afresh after every step rather than keeping a reference.
	 */
	View shown(int frame) {
		return ((FrameLayout) stats.findViewById(frame)).getChildAt(0);
	}

	/**
	 * Holds one value per day, month or bucket. Today is at index d-1, this month at m-1 and
	 * December at 11.
	 */
	float[] plotted(int frame) {
		return ReflectionHelpers.getField(shown(frame), "primaryValues");
	}

	String plotTitle(int frame) {
		return ReflectionHelpers.getField(shown(frame), "title");
	}

	/**
	 * Gathers text depth-first, adds a space after each piece and collapses runs of spaces, so
	 * rows can be matched as whole phrases such as "Feb $44.00 22 $2.00 $1.57 ".
	 */
	static String text(View view) {
		StringBuilder b = new StringBuilder();
		if (view instanceof TextView) b.append(((TextView) view).getText()).append(' ');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
		return b.toString().replaceAll(" +", " ");
	}

	String title() {
		return stats.getTitle().toString();
	}

	/** A horizontal fling across a chart or table, left to right when `back`. */
	static void fling(View view, boolean back) {
		// One gesture made of down, move to the midpoint and up, crossing 300 px in 20 ms at y =
		// 40. The shared down time t ties the three events together.
		long t = SystemClock.uptimeMillis();
		float from = back ? 50 : 350, to = back ? 350 : 50;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 40, 0));
	}

	String monthName(int month) {
		return app.getResources().getStringArray(R.array.long_month)[month];
	}

	@Test
	public void reloadFetchesTheWholeHistoryFromTheSiteAndSurvivesARotation() throws Exception {
		StockSiteServer site = TestSite.start(app);
		try {
			// Stores account data before the screen opens.
			db.saveAccountData(new String[] {"112.50", "420", "35", "987.65", "1", date(-620), "201100", "2"});
			open();
			View reload = stats.findViewById(R.id.statsReload);
			reload.performClick();
			// The button stays disabled while the reload runs. The loop below waits on exactly
			// this state.
			assertFalse(reload.isEnabled());
			// a rotation hands the running task to the new screen, which it redraws when done
			Object task = ReflectionHelpers.getField(stats, "reloadTask");
			// The recreated screen must hold the same task object, and the task's callback must
			// now point at the new screen.
			LiveStockStats turned = controller.recreate().get();
			assertSame(task, ReflectionHelpers.getField(turned, "reloadTask"));
			assertSame(turned, ReflectionHelpers.getField(task, "callback"));
			// Waits for up to 120 s. It runs the main looper so that results posted from
			// background work are delivered, then sleeps 20 ms between checks.
			long end = System.currentTimeMillis() + 120000;
			while (!reload.isEnabled() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue(reload.isEnabled());
			// After a successful reload, today's date is stored under "statsReload".
			assertEquals(String.format("%d-%02d-%02d", y, m, d), db.getMetadata("statsReload"));
			// the sales of 450 and 380 days ago are in the monthly and daily totals
			assertEquals(Integer.parseInt(date(-450).substring(0, 4)), db.getMinSaleYear());
			String old = date(-450);
			assertTrue(db.getDailyStatsForMonth(Integer.parseInt(old.substring(0, 4)), Integer.parseInt(old.substring(5, 7))).getCount() > 0);
		} finally {
			site.stop();
		}
	}

	@Test
	public void reloadsWithFailedFetchesKeepTheLastReloadDate() throws Exception {
		StockSiteServer site = TestSite.start(app);
		try {
			db.saveAccountData(new String[] {"112.50", "420", "35", "987.65", "1", date(-620), "201100", "2"});
			// An earlier reload date is seeded so the test can show that a failed reload leaves it
			// unchanged.
			db.saveMetadata("statsReload", date(-100));
			// the site refuses the stored password, so every fetch fails
			db.saveUserCredentials(site.data().username, "changed");
			// The loader is first called directly and then through the screen's button. Both paths
			// keep date(-100).
			new StatsLoader(app, false).loadStats(1);
			assertEquals(date(-100), db.getMetadata("statsReload"));
			open();
			View reload = stats.findViewById(R.id.statsReload);
			reload.performClick();
			long end = System.currentTimeMillis() + 120000;
			while (!reload.isEnabled() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue(reload.isEnabled());
			assertEquals(date(-100), db.getMetadata("statsReload"));
		} finally {
			site.stop();
		}
	}

	@Test
	public void reloadWithoutANetworkOnlySaysSo() {
		fill();
		open();
		// With no active network the click shows an error and starts nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		stats.findViewById(R.id.statsReload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stats.findViewById(R.id.statsReload).isEnabled());
		assertTrue(text(stats.getWindow().getDecorView()).contains(app.getString(R.string.error_no_network)));
		// No reload date has been stored.
		assertEquals("", db.getMetadata("statsReload"));
	}

	@Test
	public void monthGraphIsTheDefaultAndSwipesAndButtonsStepMonthsAndYears() {
		fill();
		open();
		assertEquals(app.getString(R.string.stats_menu_month), title());
		// Today's royalties are $3*d, at index d-1.
		assertEquals(3f * d, plotted(R.id.statsRoyaltyGraph)[d - 1], 0.001f);
		assertEquals("Royalties: " + monthName(m) + " " + y, plotTitle(R.id.statsRoyaltyGraph));
		// The previous month wraps across the year: when m = 1 it is December of y-1.
		int pm = m == 1 ? 12 : m - 1, py = m == 1 ? y - 1 : y;

		// A fling on the download graph also moves the royalty graph, so both frames share one
		// period.
		fling(shown(R.id.statsDownloadGraph), true);
		assertEquals("Royalties: " + monthName(pm) + " " + py, plotTitle(R.id.statsRoyaltyGraph));
		fling(shown(R.id.statsRoyaltyGraph), false);
		assertEquals("Royalties: " + monthName(m) + " " + y, plotTitle(R.id.statsRoyaltyGraph));

		stats.findViewById(R.id.statsPrevYear).performClick();
		assertEquals("Royalties: " + monthName(m) + " " + (y - 1), plotTitle(R.id.statsRoyaltyGraph));
		// In last year's same month, day 1 holds $1.
		assertEquals(1f, plotted(R.id.statsRoyaltyGraph)[0], 0.001f);
		stats.findViewById(R.id.statsNextYear).performClick();
		// The second press starts from this year and leaves the year at y, as the title check
		// shows.
		stats.findViewById(R.id.statsNextYear).performClick();
		assertEquals("Royalties: " + monthName(m) + " " + y, plotTitle(R.id.statsRoyaltyGraph));
		stats.findViewById(R.id.statsPrevMonth).performClick();
		assertEquals("Royalties: " + monthName(pm) + " " + py, plotTitle(R.id.statsRoyaltyGraph));
		stats.findViewById(R.id.statsNextMonth).performClick();
		assertEquals("Royalties: " + monthName(m) + " " + y, plotTitle(R.id.statsRoyaltyGraph));
	}

	@Test
	public void yearAllYearsThreeYearAndNormalisedGraphsStepByYear() {
		fill();
		open();
		chart(1);
		assertEquals(app.getString(R.string.stats_menu_year), title());
		// This month's royalties are $2*(10+m).
		assertEquals(2f * (10 + m), plotted(R.id.statsRoyaltyGraph)[m - 1], 0.001f);
		fling(shown(R.id.statsRoyaltyGraph), true);
		// Flinging back to last year shows December at $64.
		assertEquals(64f, plotted(R.id.statsRoyaltyGraph)[11], 0.001f);
		assertEquals("Royalties: " + (y - 1), plotTitle(R.id.statsRoyaltyGraph));

		chart(2);
		assertEquals(app.getString(R.string.stats_menu_allyears), title());
		float[] years = plotted(R.id.statsRoyaltyGraph);
		assertEquals(2, years.length);
		// The first element is last year's total of $636.
		assertEquals(636f, years[0], 0.001f);

		chart(16);
		assertEquals(app.getString(R.string.stats_menu_year_gi), title());
		// The year cursor is still on y-1 from the earlier fling, so December's G.I. royalty is
		// 2*12 = 24.
		assertEquals(24f, plotted(R.id.statsRoyaltyGraph)[11], 0.001f);
		fling(shown(R.id.statsDownloadGraph), false);
		assertTrue(plotTitle(R.id.statsRoyaltyGraph).endsWith(": " + y));

		chart(14);
		assertEquals(app.getString(R.string.stats_menu_normalised), title());
		// Only today's month is divided by the days gone. For example, with m = 5 and d = 10 the
		// value is 30/10 = 3.
		assertEquals(2f * (10 + m) / d, plotted(R.id.statsRoyaltyGraph)[m - 1], 0.001f);
		fling(shown(R.id.statsRoyaltyGraph), true);
		// A past December is divided by its full 31 days.
		assertEquals(64f / 31, plotted(R.id.statsRoyaltyGraph)[11], 0.001f);
	}

	@Test
	public void perDayFiguresDivideOnlyTodaysMonthByTheDaysGone() {
		fill();
		open();
		// the cursor on a month of last year whose length is not today's day
		int x = d == 28 ? 4 : 2, length = x == 2 ? 28 : 30;
		stats.findViewById(R.id.statsPrevYear).performClick();
		// Only one of these two loops runs. Together they walk the month cursor from m to x.
		for (int i = m; i > x; i--) stats.findViewById(R.id.statsPrevMonth).performClick();
		for (int i = m; i < x; i++) stats.findViewById(R.id.statsNextMonth).performClick();
		chart(14);
		// For x = 2 this is 44 / 28, about 1.571.
		assertEquals(2f * (20 + x) / length, plotted(R.id.statsRoyaltyGraph)[x - 1], 0.001f);
		listing(0);
		// The row reads month, royalties, downloads, $2.00 per download, and the per-day figure.
		assertTrue(text(shown(R.id.statsDownloadGraph)).contains(String.format("%s $%d.00 %d $2.00 $%1.2f ",
				monthName(x).substring(0, 3), 2 * (20 + x), 20 + x, 2f * (20 + x) / length)));
		// back in this year, with the cursor still away from today's month
		stats.findViewById(R.id.statsNextYear).performClick();
		// When x equals m the cursor is already on today's month, so this check is skipped.
		if (x != m) {
			assertTrue(text(shown(R.id.statsDownloadGraph)).contains(String.format("%s $%d.00 %d $2.00 $%1.2f ",
					monthName(m).substring(0, 3), 2 * (10 + m), 10 + m, 2f * (10 + m) / d)));
			chart(14);
			assertEquals(2f * (10 + m) / d, plotted(R.id.statsRoyaltyGraph)[m - 1], 0.001f);
		}
	}

	@Test
	public void cashSaleAndUniqueSaleGraphs() {
		fill();
		open();
		chart(3);
		assertEquals(app.getString(R.string.stats_menu_cashmonth), title());
		// day 1: the $1 and $2 sales were both cash sales
		assertEquals(3f, plotted(R.id.statsRoyaltyGraph)[0], 0.001f);
		// The value is 100 on day 1, where both sales are cash.
		assertEquals(100f, plotted(R.id.statsDownloadGraph)[0], 0.001f);
		chart(4);
		assertEquals(app.getString(R.string.stats_menu_cashyear), title());
		// Adds the $2 sale to the (d+1)/2 odd days with a $1 cash sale. For d = 7 that is 2 + 4 =
		// 6.
		assertEquals(2f + (d + 1) / 2, plotted(R.id.statsRoyaltyGraph)[m - 1], 0.001f);
		chart(5);
		assertEquals(app.getString(R.string.stats_menu_uniquefilesalesyear), title());
		// Files 1001 and 1002 are the two that sold.
		assertEquals(2f, plotted(R.id.statsRoyaltyGraph)[m - 1], 0.001f);
		// d + 1 sales of 2 files
		assertEquals((d + 1) / 2, plotted(R.id.statsDownloadGraph)[m - 1], 0.001f);
	}

	@Test
	public void partnerProgramMonthAndYearGraphs() {
		fill();
		// The stored default view "10" makes the partner program month graph open first.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_stats_default_view", "10").commit();
		open();
		assertEquals(app.getString(R.string.stats_menu_month_pp), title());
		assertEquals(1f, plotted(R.id.statsDownloadGraph)[d - 1], 0.001f);
		chart(15);
		assertEquals(app.getString(R.string.stats_menu_year_pp), title());
		// This month's partner program royalty is $m.
		assertEquals((float) m, plotted(R.id.statsRoyaltyGraph)[m - 1], 0.001f);
		fling(shown(R.id.statsRoyaltyGraph), true);
		assertEquals(app.getString(R.string.label_pp_royalties) + ": " + (y - 1), plotTitle(R.id.statsRoyaltyGraph));
	}

	@Test
	public void downloadsByFileAge() {
		fill();
		open();
		chart(8);
		assertEquals(app.getString(R.string.stats_menu_year_by_age), title());
		// the newest month leads the table: one young and one mature download
		assertTrue(text(shown(R.id.statsRoyaltyGraph)).contains(monthName(m).substring(0, 3) + " 1 1 0 "));
		// This month has one sale of a young file.
		assertEquals(1f, plotted(R.id.statsDownloadGraph)[m - 1], 0.001f);
	}

	@Test
	public void uploadsAcceptedAndRejectedByMonth() {
		fill();
		open();
		chart(9);
		assertEquals(app.getString(R.string.stats_menu_uploads), title());
		// m+1 files were accepted this month.
		assertEquals(m + 1f, plotted(R.id.statsRoyaltyGraph)[m - 1], 0.001f);
		// Two files were rejected in January.
		assertEquals(2f, plotted(R.id.statsDownloadGraph)[0], 0.001f);
		fling(shown(R.id.statsRoyaltyGraph), true);
		// Last December accepted 12+1 = 13 files.
		assertEquals(13f, plotted(R.id.statsRoyaltyGraph)[11], 0.001f);
	}

	@Test
	public void extendedLicenceGraphsByYearAndMonth() {
		fill();
		open();
		chart(10);
		assertEquals(app.getString(R.string.stats_menu_els), title());
		// Each month carries the $50 EL.
		assertEquals(50f, plotted(R.id.statsRoyaltyGraph)[m - 1], 0.001f);
		chart(11);
		assertEquals(app.getString(R.string.stats_menu_daily_els), title());
		// The $25 EL falls on day 1.
		assertEquals(25f, plotted(R.id.statsRoyaltyGraph)[0], 0.001f);
		fling(shown(R.id.statsRoyaltyGraph), true);
		// Flinging back on the daily chart moves it to the previous month.
		assertTrue(plotTitle(R.id.statsRoyaltyGraph).contains(monthName(m == 1 ? 12 : m - 1)));
	}

	@Test
	public void salesBySizeSizeByYearAndTheColourKey() {
		fill();
		open();
		chart(12);
		assertEquals(app.getString(R.string.stats_menu_by_size_graph), title());
		// sizes XS..XXXL: d "Large" sales of $1, one "Small" of $2, one "XLarge" of $4
		assertEquals(d, plotted(R.id.statsRoyaltyGraph)[3], 0.001f);
		// Index 4 is XLarge, which has a single sale.
		assertEquals(1f, plotted(R.id.statsDownloadGraph)[4], 0.001f);

		chart(13);
		assertEquals(app.getString(R.string.stats_menu_size_by_year_graph), title());
		// Holds one row of size values for each month.
		float[][] sizes = ReflectionHelpers.getField(shown(R.id.statsDownloadGraph), "stackedValues");
		assertEquals(d, sizes[m - 1][3], 0.001f);
		// The colour key button is visible for this stacked chart.
		assertEquals(View.VISIBLE, stats.findViewById(R.id.statsColourButton).getVisibility());
		stats.findViewById(R.id.statsColourButton).performClick();
		AlertDialog key = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(key.isShowing());
		// The swatch in the key dialog uses series colour 6.
		assertEquals(LivestockChartView.SERIES_COLORS[6], ((ColorDrawable) key.findViewById(R.id.tv1).getBackground()).getColor());
		key.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(key.isShowing());
	}

	@Test
	public void creditChartsAndSummaryTables() {
		fill();
		open();
		chart(6);
		assertEquals(app.getString(R.string.stats_menu_daily_redeemed_credits), title());
		assertEquals(10f, plotted(R.id.statsDownloadGraph)[0], 0.001f);
		// Day 1 shows 10 credits.
		assertTrue(text(shown(R.id.statsRoyaltyGraph)).contains(" 1 10 "));
		listing(3);
		assertEquals(app.getString(R.string.stats_menu_monthly_redeemed_credits), title());
		// The value is 5*(d+1), five for each of this month's d + 1 sales.
		assertEquals(5f * (d + 1), plotted(R.id.statsDownloadGraph)[m - 1], 0.001f);
		listing(1);
		assertEquals(app.getString(R.string.stats_menu_redeemed_credits_overview), title());
		assertTrue(text(shown(R.id.statsRoyaltyGraph)).contains("Photo 300 "));
		assertTrue(text(shown(R.id.statsDownloadGraph)).contains(app.getString(R.string.label_yes) + " 950 "));
	}

	@Test
	public void eachTextReport() {
		fill();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_dl_images", false).commit();
		open();
		// Each row gives the listing entry, the title string expected for it and a phrase its
		// table must contain. For d = 10 the first phrase is "$30.00".
		Object[][] reports = {
				{0, R.string.stats_menu_text, "$" + String.format("%1.2f", 3f * d)},
				{4, R.string.stats_menu_best_sellers_month, "Red apple"},
				{5, R.string.stats_menu_best, "Best month ever $64.00 "},
				{6, R.string.stats_menu_best_list, "$64"},
				{7, R.string.stats_menu_averages, app.getString(R.string.label_all_time) + ":"},
				{8, R.string.stats_menu_by_size, "XSmall $0.00 Small $2.00 "},
				{9, R.string.stats_menu_ref_admin, "$1.50"},
				{10, R.string.stats_menu_ppgidaily, String.format("%2d %s %4d $3.00 2", d, monthName(m).substring(0, 3), y)},
				{11, R.string.stats_menu_ppgi, String.format("%s %4d $%d.00 %d", monthName(m).substring(0, 3), y, 2 * m, 2 * m)},
				{12, R.string.stats_menu_monthly_summary, "DLs:"}};
		for (Object[] report : reports) {
			listing((Integer) report[0]);
			assertEquals(app.getString((Integer) report[1]), title());
			assertTrue(report[2] + " in " + text(shown(R.id.statsRoyaltyGraph)),
					text(shown(R.id.statsRoyaltyGraph)).contains((String) report[2]));
		}
		// This checks the second frame of the last report, the monthly summary.
		assertTrue(text(shown(R.id.statsDownloadGraph)).contains("best month of"));
		listing(0);
		// Flinging back on the first report moves it to last year.
		fling(shown(R.id.statsDownloadGraph), true);
		assertTrue(text(shown(R.id.statsDownloadGraph)).startsWith("" + (y - 1)));
	}

	@Test
	public void lightboxMediaCollectionAndPeriodFilters() {
		fill();
		open();
		((Spinner) stats.findViewById(R.id.statsLBSpinner)).setSelection(1);
		// Running the looper lets the spinner's selection handling happen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Month Graph for 'Fruit'", title());
		// Only 1001 is in "Fruit", so today shows its single $1 sale.
		assertEquals(1f, plotted(R.id.statsRoyaltyGraph)[d - 1], 0.001f);
		assertEquals(View.VISIBLE, stats.findViewById(R.id.statsLightboxActiveButton).getVisibility());
		((Spinner) stats.findViewById(R.id.statsLBSpinner)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();

		chart(12);
		// Media entry 1 sets fileType to 2.
		pick(R.id.statsMediaButton, "mediaPopup", 1);
		assertEquals(2, stats.fileType);
		// complexity buckets for illustrations, none of which sold
		assertEquals(LiveStockStats.complexityLevels.length, plotted(R.id.statsRoyaltyGraph).length);
		pick(R.id.statsMediaButton, "mediaPopup", 0);
		// Period entry 2 sets filterMode to 2.
		pick(R.id.statsPeriodButton, "periodPopup", 2);
		assertEquals(2, stats.filterMode);
		// the last month only: last year's XLarge sale drops out
		assertEquals(0f, plotted(R.id.statsDownloadGraph)[4], 0.001f);
		// This month's d Large sales remain.
		assertEquals(d, plotted(R.id.statsDownloadGraph)[3], 0.001f);
		chart(6);
		// Collection entry 2 sets collectionType to 2, and the credits drop to 0. Entry 1 brings
		// back the 10.
		pick(R.id.statsCollectionButton, "collectionPopup", 2);
		assertEquals(2, stats.collectionType);
		assertEquals(0f, plotted(R.id.statsDownloadGraph)[0], 0.001f);
		pick(R.id.statsCollectionButton, "collectionPopup", 1);
		assertEquals(10f, plotted(R.id.statsDownloadGraph)[0], 0.001f);
	}

	@Test
	public void exportSendsTheSalesBetweenTwoDatesAndNoneWhenTheEndIsBeforeTheStart() {
		fill();
		open();
		// Menu item 16 opens the export screen, whose intent is then taken from the started
		// activities.
		shadowOf(stats).clickMenuItem(16);
		Intent intent = shadowOf(stats).getNextStartedActivity();
		LiveStockExportStats export = Robolectric.buildActivity(LiveStockExportStats.class, intent).setup().get();
		DatePicker start = (DatePicker) export.findViewById(R.id.export_start_date);
		DatePicker end = (DatePicker) export.findViewById(R.id.export_end_date);
		// DatePicker months count from 0, hence m - 1.
		start.updateDate(y, m - 1, 1);
		end.updateDate(y, m - 1, d);
		export.findViewById(R.id.export_button).performClick();
		Intent chooser = shadowOf(export).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals("date,royalty,size,id,method,type,redeemedcredits,collection", lines[0]);
		// The output is a header line plus the d + 1 sales from day 1 to today.
		assertEquals(d + 2, lines.length);
		assertTrue(lines[1].contains("1001") || lines[1].contains("1002"));

		start.updateDate(y, m - 1, d);
		// The end date falls before the start date.
		end.updateDate(y - 1, m - 1, 1);
		export.findViewById(R.id.export_button).performClick();
		send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send);
		// Only the header line is sent.
		assertEquals(1, send.getStringExtra(Intent.EXTRA_TEXT).split("\n").length);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void chartGridStaysInThePlotOnADenseScreenAndASecondarySeriesDrawsAlone() {
		final List<Float> grid = new ArrayList<Float>();
		final int[] points = {0};
		// Records the x of every vertical line and counts every circle drawn.
		Canvas canvas = new Canvas() {
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
				if (x1 == x2) grid.add(x1);
			}

			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				points[0]++;
			}
		};
		for (int type = 0; type <= 1; type++) {
			// Type 0 draws 31 daily values and type 1 draws 12 monthly ones, both onto the same
			// canvas.
			LivestockChartView chart = new LivestockChartView(app, new float[type == 0 ? 31 : 12], null, null, "t", null, type);
			chart.layout(0, 0, 400, 300);
			chart.onDraw(canvas);
		}
		// The two charts draw 11 vertical grid lines in all, each left of the 400 px width.
		assertEquals(11, grid.size());
		for (float x : grid) assertTrue(x + " beyond the plot", x < 400);
		// With no primary series, the three secondary values draw three points.
		LivestockChartView chart = new LivestockChartView(app, null, new float[] {1, 2, 3}, null, "t", null, 1);
		chart.layout(0, 0, 400, 300);
		chart.onDraw(canvas);
		assertEquals(3, points[0]);
	}
}
