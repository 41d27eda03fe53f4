/*
 * Drives the file-level screens in Robolectric: the file browser, file details, a file's sales
 * list, the performance graphs, the sales gallery, search and search suggestions. Every test reads
 * one shared database, which setUp seeds, and a StockSiteServer that TestSite starts. Each test
 * builds a screen with Robolectric and checks view text or adapter rows. To reach the next screen,
 * a test takes the intent the current activity started and builds that activity with open.
 * Background loads are waited for with waitUntil, and options menus are driven through clickMenu
 * without a real window.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.stocksite.StockSiteServer;

/** The file and portfolio screens on a database filled through LiveStockDatabase, against the site's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilesScreensTest {
	/**
	 * Started fresh for each test and stopped in tearDown, so one test's change to its data, such
	 * as pageSize, does not reach the others.
	 */
	private StockSiteServer site;
	private LiveStockDatabase db;

	@Before
	public void setUp() throws Exception {
		// The reset runs before the site starts and before getInstance, so no rows or cached
		// instance from an earlier test are used.
		DataStoreTest.resetDatabase(RuntimeEnvironment.getApplication());
		site = TestSite.start(RuntimeEnvironment.getApplication());
		db = LiveStockDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.saveFileType(1001, 1, 1, 1);
		db.saveFileType(1002, 4, 1, 1);
		// File 1001 gets two snapshots, 11 days and 1 day old. The browser test expects one row
		// per file, and the details screen shows the newer snapshot's 4 downloads and $3.55.
		db.saveRecentDownload(new String[] {"2.05", "3", day(-11), "Red apple on a wooden table", "1001", "900",
				day(-600), "A shiny red apple on an oak table", "XXXLarge", "n"});
		db.saveRecentDownload(new String[] {"3.55", "4", day(-1), "Red apple on a wooden table", "1001", "930",
				day(-600), "A shiny red apple on an oak table", "XXXLarge", "n"});
		db.saveRecentDownload(new String[] {"2.40", "1", day(-3), "Vector city skyline", "1002", "410",
				day(-565), "Flat vector skyline of a city at night.", "XLarge", "y"});
		// Four sales of file 1001, 1, 40, 100 and 450 days back, so each time window holds a
		// different count. Three months hold the sales at 1 and 40 days, and twelve months also
		// hold the one at 100 days.
		sale(day(-1) + " 10:15", "1.50", "Large");
		sale(day(-40) + " 16:30", "0.60", "Small");
		sale(day(-100) + " 10:05", "1.20", "Medium");
		sale(day(-450) + " 13:20", "0.25", "XSmall");
	}

	@After
	public void tearDown() {
		site.stop();
	}

	@Test
	public void browserListsFilesAndARowOpensItsDetailsWithTrends() throws Exception {
		LiveStockBrowseDB browser = Robolectric.buildActivity(LiveStockBrowseDB.class,
				new Intent(RuntimeEnvironment.getApplication(), LiveStockBrowseDB.class)).setup().get();
		// The browser expects two rows from three snapshots, one per file.
		ListAdapter rows = browser.getListAdapter();
		assertEquals(2, rows.getCount());
		// A null convertView makes the adapter inflate a fresh row.
		View row = rows.getView(0, null, browser.getListView());
		assertEquals("Vector city skyline", text(row, R.id.dbpfrow_title));
		assertEquals("$2.40", text(row, R.id.dbpfrow_royalty));
		// Position 1 is the apple file, because the skyline file sorts first.
		browser.getListView().performItemClick(null, 1, 1);

		ImageDetails details = open(browser, ImageDetails.class).get();
		assertEquals("#1001", text(details, R.id.fileNumber));
		assertEquals("4", text(details, R.id.imgDownloads));
		assertEquals("$3.55", text(details, R.id.imgEarnings));
		assertEquals("Red apple on a wooden table", details.getTitle().toString());
		assertEquals("1", text(details, R.id.imgDLThisMon));
		assertEquals("$1.50", text(details, R.id.imgEarningsThisMon));
		// 0.67 is 2 sales in three months divided by 3. 0.25 is 3 sales in twelve months divided
		// by 12.
		assertEquals("0.67", text(details, R.id.imgDL3Mon));
		assertEquals("0.25", text(details, R.id.imgDL12Mon));
		// Up must lead back to the main screen on every screen tested.
		assertUpOpensMain(details);
	}

	@Test
	public void detailsMenuOpensTheSalesListAndTheFullSizeThumbnail() throws Exception {
		final ImageDetails details = details(1001);
		clickMenu(details, R.id.menu_list);
		// The sales screen gets the file number as a String extra under "imageId", while details
		// was started with an int under "imgId".
		Intent salesIntent = shadowOf(details).getNextStartedActivity();
		assertEquals("1001", salesIntent.getStringExtra("imageId"));
		final ImageSales sales = Robolectric.buildActivity(ImageSales.class, salesIntent).setup().get();
		// The sales fragment loads off the main thread, so its adapter can be null until the load
		// is done. The wait ends only when all four stored sales are listed.
		waitUntil(new Callable<Boolean>() { public Boolean call() {
			return salesList(sales) != null && salesList(sales).getCount() == 4; } });
		// Row 0 is the newest sale, yesterday's $1.50.
		assertEquals("$1.50", text(salesList(sales).getView(0, null, null), R.id.dbfsrow_royalty));
		assertEquals("Red apple on a wooden table", sales.getTitle().toString());

		// The menu is clicked on the details activity again, so open follows the thumbnail intent
		// that this click started.
		clickMenu(details, R.id.menu_fullscreen);
		final Activity thumb = open(details, LiveStockLargeThumb.class).get();
		waitUntil(new Callable<Boolean>() { public Boolean call() {
			Drawable d = ((ImageView) thumb.findViewById(R.id.large_thumb_img)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 300; } });
	}

	@Test
	public void detailsTakeTheirTextColourFromTheThumbnailsPalette() throws Exception {
		final TextView number = (TextView) details(1002).findViewById(R.id.fileNumber);
		// the stand-in's thumbnail of 1002 is a dark muted #2c3e50, which colours the texts
		waitUntil(new Callable<Boolean>() { public Boolean call() {
			int c = number.getCurrentTextColor();
			// The sum of the three channel distances is allowed to stay under 24, so a palette
			// colour close to the expected one still passes.
			return Math.abs(Color.red(c) - 0x2c) + Math.abs(Color.green(c) - 0x3e) + Math.abs(Color.blue(c) - 0x50) < 24; } });
	}

	@Test
	public void salesGraphsItemOpensPerformanceAndItsMenuSwitchesGraphs() throws Exception {
		// The title extra is passed here, and the sales screen is expected to show it as its
		// title.
		Intent salesIntent = new Intent(RuntimeEnvironment.getApplication(), ImageSales.class)
				.putExtra("imageId", "1001").putExtra("imageTitle", "Red apple on a wooden table");
		ImageSales sales = Robolectric.buildActivity(ImageSales.class, salesIntent).setup().get();
		clickMenu(sales, R.id.menu_graphs);
		LiveStockPerformance perf = open(sales, LiveStockPerformance.class).get();
		// The default graph holds the three sales within the year. Their royalties sum to 1.50 +
		// 0.60 + 1.20 = 3.30, and each adds 1 to values[1].
		assertEquals(3, perf.row.count);
		assertEquals(3.30f, sum(perf.row.values[0]), 0.001f);
		assertEquals(3f, sum(perf.row.values[1]), 0.001f);
		assertTrue(((ViewGroup) perf.findViewById(R.id.perfRoyaltyGraph)).getChildAt(0) instanceof LivestockChartView);

		// Graph choices 1 to 4 are plain menu ids, not resource ids.
		clickMenu(perf, 2);
		// Graph 2 also takes in the sale from 450 days back, so it holds 4 entries.
		assertEquals(4, perf.row.count);
		assertEquals(4f, sum(perf.row.values[0]), 0.001f);
		clickMenu(perf, 3);
		// Index 10 of graph 3 holds two sales, with royalties 1.50 + 1.20 = 2.70.
		assertEquals(2f, perf.row.values[1][10], 0.001f);
		assertEquals(2.70f, perf.row.values[0][10], 0.001f);
		clickMenu(perf, 4);
		// Views went from 900 at day -11 to 930 at day -1, which is 30 views over 10 days, or
		// about 3 a day.
		assertEquals(3f, perf.row.values[0][11], 0.4f); // 30 more views in the 10 days to yesterday
		// For graph 4 the download pane holds a TextView instead of a LivestockChartView.
		assertTrue(((ViewGroup) perf.findViewById(R.id.perfDownloadGraph)).getChildAt(0) instanceof TextView);
		clickMenu(perf, 1);
		// Going back to graph 1 must restore the default three-sale row.
		assertEquals(3, perf.row.count);
		assertUpOpensMain(perf);
		assertUpOpensMain(sales);
	}

	@Test
	public void viewsGraphTakesEachDailyReadingAcrossTheDayTheClocksGoForward() throws Exception {
		// The default zone is changed below and restored in finally, because day() and other tests
		// read it.
		TimeZone zone = TimeZone.getDefault();
		try {
			// the last 23-hour day, in a zone that had one in the past 300 days
			int d = 0;
			// Each zone is tried in turn until one has a day that was one hour short within the
			// past 300 days.
			for (String id : new String[] {"America/Edmonton", "Australia/Sydney"}) {
				TimeZone.setDefault(TimeZone.getTimeZone(id));
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				// Steps back one day at a time from yesterday, stopping when midnight to midnight
				// of day d and d+1 spans 23 hours. If no such day is found, the loop ends at d =
				// -300.
				for (d = -1; d > -300 && f.parse(day(d + 1)).getTime() - f.parse(day(d)).getTime() != 23 * 3600000L; d--) { }
				if (d > -300) break;
			}
			// two readings on that day, the second after one more download, and one the next day
			db.saveRecentDownload(new String[] {"1.20", "1", day(d), "Green pears", "1003", "500", day(-400), "Pears", "Large", "n"});
			// A second reading on the same day with 2 downloads and unchanged views, then a
			// reading the next day with 523 views.
			db.saveRecentDownload(new String[] {"2.40", "2", day(d), "Green pears", "1003", "500", day(-400), "Pears", "Large", "n"});
			db.saveRecentDownload(new String[] {"2.40", "2", day(d + 1), "Green pears", "1003", "523", day(-400), "Pears", "Large", "n"});
			LiveStockPerformance perf = Robolectric.buildActivity(LiveStockPerformance.class,
					new Intent(RuntimeEnvironment.getApplication(), LiveStockPerformance.class).putExtra("imageId", "1003")).setup().get();
			// what the views graph draws (a chart of an endless rate never finishes drawing)
			PerformanceRow row = ReflectionHelpers.callInstanceMethod(perf, "loadViewStats", ClassParameter.from(int.class, 1003));
			assertEquals(3, row.count);
			// 523 - 500 = 23 views. Three points summing to 23 means the two same-day readings add
			// no views, and the short day's views are counted as they are.
			assertEquals(23f, sum(row.values[0]), 0.001f);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void salesRefreshFetchesTheFirstPageAndRefreshAllEveryPageFromTheSite() throws Exception {
		// With one sale per page, fetching one page and fetching every page give different row
		// counts.
		site.data().pageSize = 1;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSales.class).putExtra("imageId", "1002");
		final ImageSales sales = Robolectric.buildActivity(ImageSales.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() { public Boolean call() { return salesList(sales) != null; } });
		// File 1002 has no stored sales, so the list starts empty.
		assertEquals(0, salesList(sales).getCount());

		// Refresh takes only the first page, so one row appears.
		clickMenu(sales, R.id.menu_refresh);
		waitUntil(new Callable<Boolean>() { public Boolean call() { return salesList(sales).getCount() == 1; } });
		assertEquals("$2.40", text(salesList(sales).getView(0, null, null), R.id.dbfsrow_royalty));

		clickMenu(sales, R.id.menu_refreshall);
		waitUntil(new Callable<Boolean>() { public Boolean call() { return salesList(sales).getCount() == 2; } });
		// The database is checked directly, so the second page's sale is proven to be stored and
		// not only listed.
		Cursor stored = db.getSalesForImage("1002");
		stored.moveToPosition(1);
		assertEquals("1.50", stored.getString(6));
		stored.close();
	}

	@Test
	public void galleryShowsACardPerRecentDownloadAndATapTurnsItToItsSales() throws Exception {
		// A partner-programme sale of file 1001 two days back. It is saved as 140 and shown as
		// $1.40.
		db.saveNonIsSale(new Integer[] {1001, 1}, day(-2) + " 09:00", 140, "PartnerSiteA", "pp");
		SalesGallery gallery = Robolectric.buildActivity(SalesGallery.class,
				new Intent(RuntimeEnvironment.getApplication(), SalesGallery.class)).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_view_pager);
		// One card for each of the three saved snapshots.
		assertEquals(3, pager.getAdapter().getCount());
		CardRelativeLayout card = (CardRelativeLayout) pager.findViewWithTag(0);
		assertEquals("Red apple on a wooden table", text(card, R.id.title));
		assertEquals("4 DLs", text(card, R.id.dls));
		// the four credit sales and the partner sale, once, under its own kind
		LinearLayout back = (LinearLayout) card.findViewById(R.id.listBack);
		assertEquals(5, back.getChildCount());
		// Child 1 is the partner sale. It sits between yesterday's sale and the one 40 days back.
		assertEquals("Partner Prog", text(back.getChildAt(1), R.id.sgsr_size));
		assertEquals("$1.40", text(back.getChildAt(1), R.id.sgsr_royalty));

		// Each tap flips the card. Two seconds of looper time lets the flip finish before the
		// faces are checked.
		card.performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, card.findViewById(R.id.back).getVisibility());
		assertEquals(View.INVISIBLE, card.findViewById(R.id.front).getVisibility());
		card.performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, card.findViewById(R.id.front).getVisibility());

		pager.setCurrentItem(1);
		// A single download uses the singular "DL".
		assertEquals("1 DL", text(pager.findViewWithTag(1), R.id.dls));
		assertUpOpensMain(gallery);
	}

	@Test
	public void searchFindsTitleAndDescriptionWordsAndNothingForOtherWords() throws Exception {
		ActivityController<LiveStockSearch> controller = Robolectric.buildActivity(LiveStockSearch.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "wooden")).setup();
		LiveStockSearch search = controller.get();
		// "wooden" matches only file 1001's title, and its two snapshots still give one row.
		assertEquals(1, search.getListAdapter().getCount());
		assertEquals("1001", text(search.getListAdapter().getView(0, null, null), R.id.dbpfrow_id));

		// newIntent sends the next query to the same activity, which must rebuild its list.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "night"));
		assertEquals(1, search.getListAdapter().getCount());
		search.getListView().performItemClick(null, 0, 0);
		assertEquals("#1002", text(open(search, ImageDetails.class).get(), R.id.fileNumber));

		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zebra"));
		assertEquals(0, search.getListAdapter().getCount());
	}

	@Test
	public void aPickedSuggestionOpensTheDetailsOfThatFile() throws Exception {
		// The provider is asked for suggestions with the word in selectionArgs. "oak" is found
		// only in 1001's description.
		Cursor suggestions = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://uk.co.valretix.android.livestockclassic.LiveStockSearchProvider/search_suggest_query"),
				null, " ?", new String[] {"oak"}, null);
		assertEquals(1, suggestions.getCount());
		suggestions.moveToFirst();
		assertEquals("Red apple on a wooden table", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		String data = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		suggestions.close();

		// Picking a suggestion sends the custom view action with the suggestion's data URI. The
		// search screen then opens that file's details and finishes.
		Intent picked = new Intent("uk.co.valretix.livestockclassic.ACTION_LIVESTOCK_SEARCH_VIEW", Uri.parse(data));
		LiveStockSearch search = Robolectric.buildActivity(LiveStockSearch.class, picked).setup().get();
		assertTrue(search.isFinishing());
		ImageDetails details = open(search, ImageDetails.class).get();
		assertEquals("#1001", text(details, R.id.fileNumber));
		assertEquals("$3.55", text(details, R.id.imgEarnings));
	}

	private void sale(String date, String royalty, String size) {
		// Every sale is of file 1001. Only its date, royalty and size vary.
		db.saveSale(new String[] {date, royalty, "Pay-as-you-go", size, "1001", "Standard", "3", "n", "1"});
	}

	/**
	 * Today's date plus offset days, in the default time zone at the moment of the call. The
	 * daylight-saving test relies on this.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static ImageDetails details(int imageId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetails.class)
				.putExtra("portRow", -1).putExtra("imgId", imageId);
		return Robolectric.buildActivity(ImageDetails.class, intent).setup().get();
	}

	/** Starts the activity that from last started, checking it is of the expected class. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The class is checked first, so a wrong next screen fails with a clear message before it
		// is built.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	private static void assertUpOpensMain(Activity activity) {
		// Up must start LiveStock with FLAG_ACTIVITY_CLEAR_TOP.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(LiveStock.class.getName(), up.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** Selects an item of the options menu that the activity and its fragments build. */
	private static void clickMenu(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		// The menu is built through onCreatePanelMenu, so items that fragments add are included.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = menu.findItem(id);
		assertNotNull(item);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		// Runs the work the selection posted, such as starting another activity.
		ShadowLooper.idleMainLooper();
	}

	private static ListAdapter salesList(ImageSales sales) {
		// The sales list lives in a fragment, and its adapter is null until the first load ends.
		return ((ImageSalesFragment) sales.getSupportFragmentManager().findFragmentById(R.id.sales_fragment)).getListAdapter();
	}

	private static String text(Object parent, int id) {
		// Takes either an activity or a view as the root of the search.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static float sum(float[] values) {
		float total = 0;
		for (float v : values)
			total += v;
		return total;
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// The last check runs the condition once more, so a timeout fails the test instead of
		// passing silently.
		assertTrue(condition.call());
	}
}
