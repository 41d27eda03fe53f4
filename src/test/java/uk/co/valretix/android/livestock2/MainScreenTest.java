/*
 * Tests the LiveStock main screen against a StockSiteServer started by TestSite and the database
 * it fills. Data reaches that database in three ways: through the app's service, which
 * LiveStockStart.runServices runs by hand, through direct database writes, or through broadcasts.
 * Each test opens LiveStock through open, which keeps the controller so it can be paused and
 * resumed, and acts through the toolbar menu with click. Results are checked as view text, toasts,
 * notices, dialogs and started intents. freshApp in setUp clears static state left by earlier
 * tests.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import stubs.stocksite.StockSiteServer;

/** The main screen's jobs, on the stock site's stand-in and a database filled from it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Application app;
	private StockSiteServer site;
	private ActivityController<LiveStock> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Clears the static database instance and cached user name, so this test opens a new
		// database.
		LiveStockStart.freshApp();
		site = TestSite.start(app);
		// What's New stays until tapped and later notices queue behind it: seen, but for its own test
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("prefs_last_seen_version", Integer.MAX_VALUE).commit();
	}

	@After
	public void tearDown() {
		site.stop();
	}

	private LiveStock open(Intent intent) {
		// The controller is kept so tests can pause and resume the same activity. idle then runs
		// the list's delayed work.
		controller = Robolectric.buildActivity(LiveStock.class, intent).setup();
		LiveStockStart.idle();
		return controller.get();
	}

	/** Credit sales of file 1001 today and yesterday (the site's day), one credit each (stored as 5). */
	private static void saveSales() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Called first so that TimeZones.edmontonZone is set before it is used.
		LiveStockApplication.getTimeZones();
		// Dates are formatted in that zone, so "today" matches the day the screen reports.
		day.setTimeZone(TimeZones.edmontonZone);
		db().saveSale(new String[] {day.format(new Date()) + " 10:00", "1.50", "Credits", "Large", "1001", "Standard", "1", "n", "0"});
		db().saveSale(new String[] {day.format(new Date(System.currentTimeMillis() - 86400000L)) + " 10:00", "1.20", "Credits", "Medium", "1001", "Standard", "1", "n", "0"});
	}

	/** LiveStock after a forced re-check over a week went through the service to the stand-in. */
	private LiveStock filled() throws Exception {
		LiveStock stock = open(null);
		click(stock, R.id.menu_force_refresh);
		// Picking the week span in the action mode starts the service, and runServices then runs
		// it to completion.
		stock.actionMode.getMenu().performIdentifierAction(R.id.force_refresh_week, 0);
		LiveStockStart.runServices(app);
		return stock;
	}

	private static void click(LiveStock stock, int id) {
		((Toolbar) stock.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		LiveStockStart.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen of the app that a started, past other apps' ones (the speech-data check). */
	private static Intent next(Activity a) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) { }
		// Returns null once no started intent is left.
		return i;
	}

	private static LiveStockDatabase db() {
		return LiveStockDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void refreshThroughTheServiceFillsTheDashboard() throws Exception {
		LiveStock stock = open(null);
		click(stock, R.id.menu_main_refresh);
		// The service only runs when runServices executes it, so the screen is checked after that.
		LiveStockStart.runServices(app);
		assertEquals(app.getString(R.string.balance_unchanged), ShadowToast.getTextOfLatestToast());
		assertEquals("1 DLs, $1.50, 25 RCs", text(stock, R.id.dataToday));
		ListView recent = (ListView) stock.findViewById(R.id.recentSalesList);
		int sales = recent.getAdapter().getCount();
		assertTrue(sales > 0 && recent.isShown());
		// a second Refresh with no new sales adds nothing
		click(stock, R.id.menu_main_refresh);
		LiveStockStart.runServices(app);
		assertEquals("1 DLs, $1.50, 25 RCs", text(stock, R.id.dataToday));
		assertEquals(sales, recent.getAdapter().getCount());
		assertEquals("$112.50", text(stock, R.id.dataBalance));
		assertEquals("17", text(stock, R.id.dataDownloads));
		assertEquals("3 +2", text(stock, R.id.dataUploads));
		assertEquals("$180.76", text(stock, R.id.dataEarnings));
		// The timestamp is expected to start with a four-digit year beginning with 20.
		assertTrue(text(stock, R.id.tvTimestamp).startsWith(app.getString(R.string.label_last_checked_at) + " 20"));
		// the toolbar built next shows the unread sitemail count
		android.view.MenuItem sitemail = ((Toolbar) open(null).findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_sitemailButton);
		assertTrue(sitemail.isVisible());
		assertEquals("1", sitemail.getTitle());
	}

	@Test
	public void refreshWarnsOfflineAndReportsARefusedSignIn() throws Exception {
		LiveStock stock = open(null);
		// Clears earlier starts so that the null check below sees only this refresh.
		shadowOf(app).clearStartedServices();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the refresh starts no service and shows the no-network notice.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(stock, R.id.menu_main_refresh);
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(LiveStockStart.noticeShown(stock, app.getString(R.string.error_no_network)));
		shadowOf(cm).setActiveNetworkInfo(online);
		// With a bad password the service runs and reports a failed balance check through a toast.
		db().saveUserCredentials("jdoe", "wrong password");
		click(stock, R.id.menu_main_refresh);
		LiveStockStart.runServices(app);
		assertEquals(app.getString(R.string.balance_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunOpensTheAccountScreenAndAGoodSignInIsNoticed() throws Exception {
		// Empty credentials make LiveStock start the Account screen for a result.
		db().saveUserCredentials("", "");
		LiveStock stock = open(null);
		Intent account = next(stock);
		assertEquals(LiveStockAccount.class.getName(), account.getComponent().getClassName());
		// Returning RESULT_OK from that screen must show the sign-in notice.
		shadowOf(stock).receiveResult(account, Activity.RESULT_OK, null);
		LiveStockStart.idle();
		assertTrue(LiveStockStart.noticeShown(stock, "iStock Login Successful"));
	}

	@Test
	public void forcedRecheckAsksTheServiceForEachSpan() {
		LiveStock stock = open(null);
		shadowOf(app).clearStartedServices();
		int[] items = {R.id.force_refresh_new, R.id.force_refresh_today, R.id.force_refresh_two_days,
				R.id.force_refresh_three_days, R.id.force_refresh_week};
		// Days each span covers, counting today. The "new" item covers only today, so it has no
		// force_all and no scrape_since.
		int[] days = {1, 2, 3, 4, 8};
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		LiveStockApplication.getTimeZones();
		sdf.setTimeZone(TimeZones.edmontonZone);
		for (int i = 0; i < items.length; i++) {
			click(stock, R.id.menu_force_refresh);
			stock.actionMode.getMenu().performIdentifierAction(items[i], 0);
			// The action mode closes after a pick.
			assertNull(stock.actionMode);
			Intent run = shadowOf(app).getNextStartedService();
			assertTrue(run.getBooleanExtra("run_now", false) && run.getBooleanExtra("force_scrape", false));
			assertEquals(days[i] > 1, run.getBooleanExtra("force_all", false));
			// scrape_since is days-1 days back, in the Edmonton zone. For example the week item is
			// 8 days, so the value is today minus 7 days in yyyyMMdd form.
			assertEquals(days[i] > 1 ? sdf.format(new Date(System.currentTimeMillis() - 86400000L * (days[i] - 1))) : null,
					run.getStringExtra("scrape_since"));
		}
	}

	@Test
	public void todayAndYesterday() {
		saveSales();
		db().saveAccountData(new String[] {"150.00", "99", "10", "500.00", "0", "2012-01-01", "220100", "0"});
		LiveStock stock = open(null);
		click(stock, R.id.menu_yesterday);
		assertEquals("Yesterday:", text(stock, R.id.main_label_today));
		// Yesterday's sale was 1.20 and today's was 1.50. Each credit sale shows 5 RCs.
		assertEquals("1 DLs, $1.20, 5 RCs", text(stock, R.id.dataToday));
		click(stock, R.id.menu_today);
		assertEquals("Today:", text(stock, R.id.main_label_today));
		assertEquals("1 DLs, $1.50, 5 RCs", text(stock, R.id.dataToday));
	}

	@Test
	public void speaksTodaysStatsAndTheLatestSale() throws Exception {
		// an engine whose US English voice has a variant: isLanguageAvailable(US) is then COUNTRY_AVAILABLE
		ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "f1"));
		LiveStock stock = filled();
		// The speech data check passes and the engine reports SUCCESS, so speech is ready before
		// Speak is tapped.
		shadowOf(stock).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
				TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		click(stock, R.id.menu_speak);
		assertEquals(Locale.US, tts.getCurrentLanguage());
		// The pattern takes singular or plural words and optional cents, so any day's figures
		// pass.
		assertTrue(tts.getSpokenTextList().get(0).matches("Today's eye stock sales: \\d+ down loads?, \\d+ dollars?( and \\d+ cents?)?, \\d+ redeemed credits?\\."));
		assertEquals("latest sale, Red apple on a wooden table", tts.getSpokenTextList().get(1));
	}

	@Test
	public void creditTargetsAndDevelopersMessages() {
		LiveStock stock = open(null);
		click(stock, R.id.menu_refresh_rc_targets);
		// The first target row's third value is 5000 after the refresh.
		assertEquals(5000, db().getRcTargets()[0][2]);
		// Resuming the screen shows the developer messages that have not been read.
		controller.pause().resume();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Messages", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Welcome to LiveStock"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LiveStockStart.idle();
		assertFalse(dialog.isShowing());
		// read messages are not shown again
		controller.pause().resume();
		// The latest dialog is still the one already closed, so no new dialog opened for read
		// messages.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void queuesOneFileNumberForANewScrape() {
		LiveStock stock = open(null);
		click(stock, R.id.menu_scrape_pending);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edit_text_file_no)).setText("1003");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LiveStockStart.idle();
		click(stock, R.id.menu_scrape_pending);
		((TextView) dialog.findViewById(R.id.edit_text_file_no)).setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LiveStockStart.idle();
		assertEquals(1, db().getFileScrapePending().size());
		assertEquals(1003, (int) ((Integer[]) db().getFileScrapePending().get(0))[0]);
	}

	@Test
	public void recentSalesRowOpensTheFileAndItsThumbnailExpandsTheRow() throws Exception {
		LiveStock stock = filled();
		ListView list = (ListView) stock.findViewById(R.id.recentSalesList);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, stock.findViewById(R.id.recentSalesPlaceholder).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Red apple on a wooden table", ((TextView) row.findViewById(R.id.salesrow_title)).getText().toString());
		// Clicking the row starts the details screen for that row's file.
		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		Intent details = next(stock);
		assertEquals(ImageDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(1001, details.getIntExtra("imgId", 0));
		// Tapping the thumbnail fills the row's sales table in place.
		row.findViewById(R.id.salesrow_thumb).performClick();
		assertTrue(((android.widget.TableLayout) row.findViewById(R.id.saleslist)).getChildCount() > 0);
	}

	@Test
	@Config(qualifiers = "w900dp-h600dp-land")
	public void onAWideScreenARowOpensTheFileBesideTheList() throws Exception {
		LiveStock stock = filled();
		ListView list = (ListView) stock.findViewById(R.id.recentSalesList);
		// Row 1 is file 1002.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		LiveStockStart.idle();
		Fragment details = stock.getSupportFragmentManager().findFragmentById(R.id.detail_column);
		assertTrue(details instanceof ImageDetailsFragment);
		assertEquals(1002, details.getArguments().getInt("imgId"));
		// No activity is started in this layout.
		assertNull(next(stock));
	}

	@Test
	public void creditIconCyclesThroughTheUploadedFileTypes() throws Exception {
		LiveStock stock = filled();
		ImageView icon = (ImageView) stock.findViewById(R.id.dataRCsIcon);
		int[] expected = {R.drawable.vector_icon_notification, R.drawable.video_icon_notification,
				R.drawable.photo_icon_notification};
		// Each tap moves the icon to the next file type, in this order.
		for (int id : expected) {
			icon.performClick();
			assertEquals(id, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void newsBannerShowsTheEntriesAndClears() throws Exception {
		// The news banner only shows when this preference is on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_xnet_blog", true).commit();
		LiveStock stock = filled();
		TextView news = (TextView) stock.findViewById(R.id.tvXnet);
		assertEquals(View.VISIBLE, news.getVisibility());
		// Two entries, one per line.
		assertEquals(2, news.getText().toString().split("\n").length);
		stock.findViewById(R.id.buttonXnetClear).performClick();
		assertEquals(View.GONE, news.getVisibility());
		assertEquals(View.GONE, stock.findViewById(R.id.buttonXnetClear).getVisibility());
	}

	@Test
	public void openingClearsNotificationsMovesOldPreferencesAndShowsWhatsNewOnce() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new Notification());
		app.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putInt("PREF_UPDATE_FREQ", 2).putInt("PREF_STATS_FONT_SIZE", 0).putBoolean("PREF_WAKEUP", false).commit();
		// With no version recorded as seen, What's New shows on this open.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("prefs_last_seen_version").commit();
		LiveStock stock = open(null);
		assertEquals(0, shadowOf(nm).size());
		assertEquals(120, stock.updateFrequency);
		assertEquals(12, stock.statsFontSize);
		assertFalse(stock.wakeupEnabled);
		TextView notice = findText(stock.getWindow().getDecorView(), "What's New:");
		((View) notice.getParent().getParent()).performClick(); // the notice's frame takes the tap
		LiveStockStart.idle();
		assertFalse(LiveStockStart.screenText(stock).contains("What's New:"));
		// once per version
		assertFalse(LiveStockStart.screenText(open(null)).contains("What's New:"));
	}

	private static TextView findText(View v, String start) {
		// Depth-first. Returns the first TextView whose text starts with the given prefix, or null
		// if none does.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) return (TextView) v;
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			TextView found = findText(((android.view.ViewGroup) v).getChildAt(i), start);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void openingFromAnotherAppShowsThatFile() {
		// Another app passes a file number under this extra.
		Intent intent = new Intent(app, LiveStock.class).putExtra("uk.org.roid.and.portfoliomanager.Showsalesfor", 1002);
		LiveStock stock = open(intent);
		Intent details = next(stock);
		assertEquals(ImageDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(1002, details.getIntExtra("imgId", 0));
		// LiveStock opens that file's details and finishes itself.
		assertTrue(stock.isFinishing());
	}

	@Test
	public void serviceBroadcastsRefreshTheScreen() {
		LiveStock stock = open(null);
		db().saveAccountData(new String[] {"150.00", "99", "10", "500.00", "0", "2012-01-01", "220100", "0"});
		// The scrape-done broadcast makes the screen reload from the database, so the balance
		// saved after opening shows up.
		app.sendBroadcast(new Intent("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_RECENT_SCRAPE_DONE"));
		LiveStockStart.idle();
		assertEquals("$150.00", text(stock, R.id.dataBalance));
		db().getWritableDatabase().execSQL("UPDATE istock_accountdata SET currentBalance='175.00'");
		// The new-balance broadcast also reloads the screen and shows the updating notice.
		app.sendBroadcast(new Intent("New_Istock_Balance_Observed"));
		LiveStockStart.idle();
		assertEquals("$175.00", text(stock, R.id.dataBalance));
		assertTrue(LiveStockStart.noticeShown(stock, app.getString(R.string.label_stats_updating)));
	}

	@Test
	public void eachMenuItemOpensItsScreen() {
		LiveStock stock = open(null);
		// Takes away screens started on opening, so each next() below belongs to one click.
		while (next(stock) != null) { }
		// Each row pairs a menu item with the screen it should start.
		Object[][] screens = {
				{R.id.menu_sitemail, LiveStockSitemail.class}, {R.id.menu_sitemailButton, LiveStockSitemail.class},
				{R.id.menu_inspect, LiveStockInspections.class}, {R.id.menu_chart, LiveStockStats.class},
				{R.id.menu_gallery, SalesGallery.class}, {R.id.menu_about, LiveStockAbout.class},
				{R.id.menu_account, LiveStockAccount.class}, {R.id.menu_prefs, LiveStockPrefs.class},
				{R.id.menu_gipp, LiveStockNonIS.class}, {R.id.menu_browse_pf, LiveStockBrowseDB.class},
				{R.id.menu_lightboxes, Lightboxes.class}, {R.id.menu_debug, LiveStockStatusDebug.class}};
		for (Object[] s : screens) {
			click(stock, (Integer) s[0]);
			assertEquals(((Class<?>) s[1]).getName(), next(stock).getComponent().getClassName());
		}
	}
}
