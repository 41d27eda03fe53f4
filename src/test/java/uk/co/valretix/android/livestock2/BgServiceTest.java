/*
 * Drives LiveStockService under Robolectric against the stub stock site that TestSite starts. The
 * tests cover a full alarm-triggered update run, a run the site refuses, runs skipped for lack of
 * network, alarm re-arming from the update frequency, and arming on boot. Each test starts from
 * LiveStockStart.freshApp() with background data allowed, and any stub site a test started is
 * stopped afterwards. The helpers start the service as Android would, wait for every
 * ServiceUpdateThread to end and then drain the main looper, so broadcasts, notifications and
 * toasts sent at the end of a run are visible to the assertions.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubs.stocksite.SiteData;
import stubs.stocksite.StockSiteServer;

/** The background service, its update run, the alarm and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class BgServiceTest {
	/**
	 * Prefix of the app's action and extra names; BALANCE_DONE is itself the prefix of its success
	 * extra.
	 */
	static final String PKG = "uk.co.valretix.android.livestock2.";
	static final String BALANCE_DONE = PKG + "ACTION_LIVESTOCK_BALANCE_DONE";

	private Application app;
	private SharedPreferences prefs;
	private AlarmManager alarms;
	private StockSiteServer site;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LiveStockStart.freshApp();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// as on every device since API 14, background data is allowed
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
	}

	@After
	public void tearDown() {
		// Only tests that started the stub site have one to stop; the others leave site null.
		if (site != null) site.stop();
	}

	/** Primes the service as the main screen does and returns the alarm it leaves armed. */
	private ScheduledAlarm prime() {
		// A prime_only start only arms the next alarm. peekNextScheduledAlarm returns null when
		// none is armed, which the zero-frequency check relies on.
		Robolectric.buildService(LiveStockService.class,
				new Intent(app, LiveStockService.class).putExtra("prime_only", true)).create().startCommand(0, 1);
		return shadowOf(alarms).peekNextScheduledAlarm();
	}

	/** Starts the service for a start request, as Android would, and waits for its run to end. */
	static void runService(Intent start) throws InterruptedException {
		// The run happens on a ServiceUpdateThread, so the caller must wait for it before reading
		// its results.
		Robolectric.buildService(LiveStockService.class, start).create().startCommand(0, 1);
		awaitRun();
	}

	static void awaitRun() throws InterruptedException {
		// Joins each live ServiceUpdateThread for up to 60 seconds. The main looper is idled only
		// afterwards, so that messages the run posted to it are delivered before any assertion.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ServiceUpdateThread) t.join(60000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps the last match in send order, so after two runs in one test the second run's broadcast
	 * wins; returns null when none was sent.
	 */
	static Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) found = i;
		}
		return found;
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void alarmTickRunsWholeUpdate() throws Exception {
		site = TestSite.start(app);
		LiveStockDatabase db = LiveStockDatabase.getInstance(app);
		// acceptance checking is under way
		db.saveMetadata("checkingacceptance", "y");

		// Firing the alarm only records a start request, with the background extra set. Building a
		// service from that captured intent is what actually runs the update.
		shadowOf(alarms).fireAlarm(prime());
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertTrue(start.getBooleanExtra(PKG + "background", false));
		LiveStockService service = Robolectric.buildService(LiveStockService.class, start).create().startCommand(0, 1).get();
		// the alarm's wake lock is held, and the service kept, until the update run ends
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(service).isStoppedBySelf());
		awaitRun();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(service).isStoppedBySelf());

		assertTrue(lastBroadcast(BALANCE_DONE).getBooleanExtra(BALANCE_DONE + "success", false));
		assertNotNull(lastBroadcast(PKG + "ACTION_LIVESTOCK_RECENT_SCRAPE_DONE"));
		assertNotNull(lastBroadcast(PKG + "ACTION_LIVESTOCK_WIDGET_UPDATE"));
		// The balance and the recent title come from the stub site's data, so they prove the run
		// reached the site and saved what it read.
		assertEquals("112.50", db.getCurrentBalance());
		DownloadsCursor recent = db.getRecentDownloads(1);
		assertEquals("Red apple on a wooden table", recent.getTitle());
		recent.close();
		// Notification 3 carries the inspections title because acceptance checking was marked as
		// under way before the run.
		assertEquals(app.getString(R.string.title_inspections), notification(3).extras.getString(Notification.EXTRA_TITLE));
		// the first run finds no earlier downloads total, so it reports no new sales
		assertNull(notification(2));
		assertNull(lastBroadcast("New_Istock_Balance_Observed"));

		// a new sale on the site is reported on the next run
		SiteData.Sale sale = new SiteData.Sale();
		sale.file = 1002; sale.kind = "credit"; sale.size = "Medium"; sale.credits = 6; sale.license = "Standard"; sale.party = "";
		// The new sale is dated one minute after the newest stub sale and put at index 0, so the
		// next run sees it as the latest. That is why file 1002's title becomes the text of
		// notification 2.
		sale.cents = 240; sale.date = site.data().sales.get(0).date.plusMinutes(1);
		site.data().sales.add(0, sale);
		// Reuses the alarm's start intent, so this second run is a background run as well.
		runService(start);
		assertEquals("Vector city skyline", notification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(lastBroadcast("New_Istock_Balance_Observed"));
	}

	@Test
	public void runRefusedBySiteReportsFailure() throws Exception {
		site = TestSite.start(app);
		LiveStockDatabase db = LiveStockDatabase.getInstance(app);
		// The wrong password makes the stub site refuse the login. With verbose set, the failure
		// shows as a toast and is also logged and broadcast with success false.
		db.saveUserCredentials("jdoe", "wrong password");

		runService(new Intent(app, LiveStockService.class).putExtra("run_now", true).putExtra(PKG + "verbose", true));

		assertFalse(lastBroadcast(BALANCE_DONE).getBooleanExtra(BALANCE_DONE + "success", true));
		assertNull(lastBroadcast("New_Istock_Balance_Observed"));
		assertEquals(app.getString(R.string.error_login_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(db.getErrorLog(5, 0).toString().contains("accountStatus 0"));
		assertNull(notification(2));
	}

	@Test
	public void noNetworkOrNoWifiSkipsTheRun() {
		site = TestSite.start(app);
		Intent tick = new Intent(app, LiveStockService.class).putExtra(PKG + "run_now", true).putExtra(PKG + "background", true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Threads alive before the starts, so that only threads made by these starts count.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		// A null active network stands for no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildService(LiveStockService.class, tick).create().startCommand(0, 1);
		// a background run with Wi-Fi only and no Wi-Fi is skipped too
		shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		prefs.edit().putBoolean("prefs_wifi_only", true).commit();
		Robolectric.buildService(LiveStockService.class, tick).create().startCommand(0, 1);

		for (Thread t : Thread.getAllStackTraces().keySet()) assertFalse(t instanceof ServiceUpdateThread && !before.contains(t));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(site.requests().isEmpty());
		assertNull(lastBroadcast(BALANCE_DONE));
		// the next tick stays armed
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void alarmRearmedAtUpdateFrequencyAndNoneAtZero() {
		// The frequency preference is a string of minutes. For 45 the trigger is 45 * 60 * 1000 =
		// 2,700,000 ms after the current elapsed realtime, and the assertion needs that clock not
		// to move between priming and checking.
		prefs.edit().putString("prefs_update_frequency", "45").commit();
		ScheduledAlarm alarm = prime();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(SystemClock.elapsedRealtime() + 45 * 60 * 1000, alarm.triggerAtTime);
		assertEquals(PKG + "ACTION_LIVESTOCK_ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());

		prefs.edit().putString("prefs_update_frequency", "0").commit();
		// A frequency of 0 leaves no alarm armed, so prime() returns null.
		assertNull(prime());
	}

	@Test
	public void bootArmsAlarmOnlyWithStartOnBoot() {
		// Without prefs_startOnBoot, a boot broadcast arms nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		prefs.edit().putBoolean("prefs_startOnBoot", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// With prefs_startOnBoot set, the first tick is one minute after boot rather than at the
		// update frequency.
		assertEquals(SystemClock.elapsedRealtime() + 60 * 1000, alarm.triggerAtTime);
		assertEquals(PKG + "ACTION_LIVESTOCK_ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
	}
}
