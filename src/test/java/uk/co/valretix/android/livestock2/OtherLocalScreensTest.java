/*
 * Tests the screens that need no network: the status-debug report and its menu, the tabbed about
 * screen, help, the date-format preference as the partner sales list uses it, and the older
 * settings screen. Each test starts after freshApp with the database instance, fills the database
 * directly, builds the activity with Robolectric and reads its views, menu actions and started
 * intents. The about test installs three empty shadow classes so that the framework's own tab code
 * runs. row and waitFor are taken from OtherSiteScreensTest.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.valretix.android.livestock2.OtherSiteScreensTest.row;
import static uk.co.valretix.android.livestock2.OtherSiteScreensTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The screens that work on the device alone: status report, about, help and both settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherLocalScreensTest {
	Application app;
	LiveStockDatabase db;

	@Before
	public void setUp() {
		LiveStockStart.freshApp();
		app = RuntimeEnvironment.getApplication();
		db = LiveStockDatabase.getInstance(app);
	}

	@Test
	public void statusReportShowsTheAccountAndItsMenuSendsResetsAndShowsTheLog() {
		// Credentials, account data, one log line at level 20 and three pending subs are all
		// written before the screen builds its report.
		db.saveUserCredentials("jdoe", "s3cret!pass");
		db.saveAccountData(new String[] {"112.50", "420", "35", "987.65", "1", "2011-01-15", "2100", "2"});
		db.writeLog("Sign-in refused", 20);
		db.getWritableDatabase().execSQL("UPDATE istock_pendingsubs SET numSubs=3");
		LiveStockStatusDebug screen = Robolectric.buildActivity(LiveStockStatusDebug.class).setup().get();
		TextView report = (TextView) screen.findViewById(R.id.debug_text);
		assertTrue(report.getText().toString().contains("username: jdoe\n"));
		assertTrue(report.getText().toString().contains("DLs: 420\n"));

		// Menu item 1 sends the report as a chooser whose wrapped intent carries the report text
		// as EXTRA_TEXT.
		shadowOf(screen).clickMenuItem(1);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(report.getText().toString(), email.getStringExtra(Intent.EXTRA_TEXT));

		// Menu item 2 clears the pending subs count to 0.
		shadowOf(screen).clickMenuItem(2);
		assertEquals(0, db.getPendingSubsCount());

		// Menu item 3 replaces the report with the log, where the level-20 line shows with a W
		// prefix and the username line is gone.
		shadowOf(screen).clickMenuItem(3);
		assertTrue(report.getText().toString().contains("W Sign-in refused"));
		assertFalse(report.getText().toString().contains("username"));
	}

	/** Robolectric's own TabActivity, TabHost and TabSpec shadows hand out a bare tab host; these let the framework's code run. */
	@Implements(TabActivity.class)
	public static class FrameworkTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	@Test
	@Config(shadows = {FrameworkTabActivity.class, FrameworkTabHost.class, FrameworkTabSpec.class})
	public void aboutHasAnAboutTabAndAChangesTab() {
		// With the empty shadows in place, the real tab host builds two tabs and the about tab
		// shows first.
		LiveStockAbout screen = Robolectric.buildActivity(LiveStockAbout.class).setup().get();
		TabHost tabs = screen.getTabHost();
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_about).getVisibility());
		// Switching by the tag Changes shows the changelog and hides the about content.
		tabs.setCurrentTabByTag("Changes");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tab_changelog).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tab_about).getVisibility());
		String changes = ((TextView) screen.findViewById(R.id.changes_text)).getText().toString();
		assertTrue(changes.contains("2016-05-25\n* Release v2.11.99\n"));
	}

	@Test
	public void helpShowsItsTextAndOkClosesIt() {
		LiveStockHelp screen = Robolectric.buildActivity(LiveStockHelp.class).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.help_text)).getText().toString()
				.contains("LiveStock allows you to monitor your iStockphoto sales"));
		// OK finishes help with RESULT_OK.
		screen.findViewById(R.id.help_ok).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void dateFormatChosenInSettingsIsUsedByThePartnerSalesList() throws Exception {
		LiveStockPrefs prefs = Robolectric.buildActivity(LiveStockPrefs.class).setup().get();
		ListPreference dateFormat = (ListPreference) prefs.findPreference("prefs_date_format");
		// MM/dd/yy is the value on a fresh app, before anything is chosen.
		assertEquals("MM/dd/yy", dateFormat.getValue());
		// what choosing an entry in the preference's list dialog does
		dateFormat.setValue("yyyy-MM-dd");

		// Set before the screen is built; this test's one sale is saved with the pp type.
		LiveStockNonISRecentSalesFragment.salesType = 1;
		db.saveTitle(1001, "Red apple");
		db.saveNonIsSale(new Integer[] {1001, 1}, "2024-03-05 17:45", 125, "PartnerSiteA", "pp");
		LiveStockNonIS screen = Robolectric.buildActivity(LiveStockNonIS.class).setup().get();
		final ListView list = screen.recentSalesFragment.getListView();
		// The list loads off the main thread, so the test polls until an adapter is set.
		waitFor(new Callable<Boolean>() { public Boolean call() { return list.getAdapter() != null; } });
		// The date uses the chosen yyyy-MM-dd form; under the default MM/dd/yy the same sale reads
		// 03/05/24 17:45, as in the partner sales test.
		assertTrue(row(list, 0).endsWith(" 2024-03-05 17:45"));
	}

	@Test
	public void oldSettingsScreenClosesAtOnceAndSavesWhatItShows() {
		LiveStockPreferences screen = Robolectric.buildActivity(LiveStockPreferences.class).setup().get();
		// The screen is already finishing right after setup, yet its views stay usable, and the
		// wakeup box starts checked.
		assertTrue(screen.isFinishing());
		assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_wakeup)).isChecked());
		((Spinner) screen.findViewById(R.id.spinner_update_freq)).setSelection(3);
		((CheckBox) screen.findViewById(R.id.checkbox_wakeup)).setChecked(false);
		// OK saves spinner position 3 as PREF_UPDATE_FREQ and the unchecked box as PREF_WAKEUP;
		// the -1 and true defaults in the reads make the checks fail if nothing was saved.
		screen.findViewById(R.id.pref_okButton).performClick();
		SharedPreferences saved = app.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
		assertEquals(3, saved.getInt("PREF_UPDATE_FREQ", -1));
		assertFalse(saved.getBoolean("PREF_WAKEUP", true));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
