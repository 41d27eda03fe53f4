/*
 * Opens the screens that fetch from the stock site: inspections, sitemail, lightboxes with their
 * details, and partner sales. Each runs on a database the test fills itself and a local server
 * started in setUp and stopped in tearDown. The screens load off the main thread, so the tests
 * poll with waitFor, which idles the main looper every 20 ms until a condition holds or 60 seconds
 * pass. open builds a screen from an explicit intent for its class and idles once. row and text
 * flatten list rows and view trees into space-joined strings, and OtherLocalScreensTest reuses row
 * and waitFor.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.stocksite.StockSiteServer;

/**
 * The screens that read the stock site (inspections, sitemail, lightboxes, partner sales), each
 * opened with the intent LiveStock opens it with, on a filled database and the site's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSiteScreensTest {
	Application app;
	LiveStockDatabase db;
	StockSiteServer site;

	@Before
	public void setUp() throws Exception {
		LiveStockStart.freshApp();
		app = RuntimeEnvironment.getApplication();
		site = TestSite.start(app);
		db = LiveStockDatabase.getInstance(app);
	}

	@After
	public void tearDown() {
		site.stop();
	}

	@Test
	public void inspectionsShowTheSavedFilesAndTheRefreshAddsTheSitesOnes() throws Exception {
		// Two accepted files with titles and two rejected files with reasons; no title is saved
		// for 1004 or 1005.
		db.saveTitle(1001, "Red apple");
		db.saveTitle(1002, "Vector city skyline");
		db.saveAccepted("1001");
		db.saveAccepted("1002");
		db.saveRejected(new String[] {"1004", "Focus"});
		db.saveRejected(new String[] {"1005", "Noise"});
		final LiveStockInspections screen = open(LiveStockInspections.class);
		ViewGroup accepted = (ViewGroup) screen.findViewById(R.id.insAcceptTable);
		ViewGroup rejected = (ViewGroup) screen.findViewById(R.id.insRejectTable);
		// Each saved file is one child row in its table, read as #id followed by its title or its
		// reason.
		assertEquals(2, accepted.getChildCount());
		assertTrue(text(accepted).contains("#1001 Red apple"));
		assertTrue(text(accepted).contains("#1002 Vector city skyline"));
		assertEquals(2, rejected.getChildCount());
		assertTrue(text(rejected).contains("#1005 Noise"));

		// The refresh menu item starts an InspectionsLoadThread, which the loop below joins for up
		// to 60 seconds.
		shadowOf(screen).clickMenuItem(R.id.menu_refresh_insp);
		// The load thread's saves and the screen's repaint share the database, so let the thread end first.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof InspectionsLoadThread) t.join(60000);
		// Idling then runs what the thread posted back, after which loading is false.
		idle();
		assertFalse(screen.loading);
		// The site lists 1001-1003 as accepted and 1006 and 1004 as rejected.
		assertEquals(3, accepted.getChildCount());
		assertTrue(text(accepted).contains("#1003"));
		assertEquals(3, rejected.getChildCount());
		assertTrue(text(rejected).contains("#1006 Overfiltering"));

		// Home goes up to LiveStock with FLAG_ACTIVITY_CLEAR_TOP set.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(LiveStock.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void sitemailListsTheMessagesAndATapReadsOne() throws Exception {
		LiveStockSitemail screen = open(LiveStockSitemail.class);
		final ListView list = (ListView) screen.findViewById(R.id.mailTable);
		waitFor(new Callable<Boolean>() { public Boolean call() { return list.getAdapter() != null; } });
		// Rows read as read state, then sender, then subject.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("(Unread) inspectionteam "));
		assertTrue(row(list, 0).endsWith(" About file 1004"));
		assertTrue(row(list, 1).startsWith("(Read) alice "));

		// Clicks with a null view, and the dialog that opens is found through messageDialog.
		list.performItemClick(null, 0, 0);
		AlertDialog message = messageDialog(null);
		assertEquals("About file 1004", shadowOf(message).getTitle().toString());
		assertEquals("File 1004 was not accepted: Focus. You may resubmit it.",
				shadowOf(message).getMessage().toString().trim());

		// OK drops the dialog, so the next message gets one of its own.
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first dialog is passed in, so messageDialog waits for a different one.
		list.performItemClick(null, 1, 1);
		message = messageDialog(message);
		assertEquals("Hello jdoe,\nwelcome aboard. Your first files are live.",
				shadowOf(message).getMessage().toString().trim());
	}

	@Test
	public void sitemailShowsNoListWhenTheSiteRefusesTheSignIn() throws Exception {
		// Saves a wrong password before the screen opens, so its sign-in is refused.
		db.saveUserCredentials("jdoe", "wrong password");
		LiveStockSitemail screen = open(LiveStockSitemail.class);
		// Right after open, the latest dialog is the loading ProgressDialog; the test waits for it
		// to be dismissed.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(progress).hasBeenDismissed(); } });
		// After the refusal there is no adapter, the authorization endpoint was called, and no
		// request reached sitemail.php; each failing request is named in the assertion message.
		assertNull(((ListView) screen.findViewById(R.id.mailTable)).getAdapter());
		assertTrue(site.requests().toString().contains("/api/authorization"));
		for (String request : site.requests()) assertFalse(request, request.contains("sitemail.php"));
	}

	@Test
	public void lightboxesListEarningsAndADetailRefreshFetchesItsFiles() throws Exception {
		// Sales are dated today in the default zone so that they count in the screen's figures.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		db.saveLightbox(new String[] {"5", "Fruit", "1", "2", "10"});
		db.saveLightbox(new String[] {"6", "Skylines and sea", "0", "2", "3"});
		db.saveLightboxImage(null, new String[] {"1001", "jdoe", "Image", "Red apple", "5"});
		db.saveLightboxImage(null, new String[] {"1002", "jdoe", "Image", "Vector city skyline", "6"});
		sale(today + " 09:15:00", "1.50", "1001");
		sale(today + " 08:05:00", "2.40", "1002");
		final Lightboxes screen = open(Lightboxes.class);
		waitFor(new Callable<Boolean>() { public Boolean call() { return screen.getListAdapter() != null; } });
		assertEquals(2, screen.getListAdapter().getCount());
		// Each row reads name, views, items, the summed royalty of its files' sales and their
		// download count; Fruit's $1.50 is file 1001's only sale.
		assertEquals("Fruit 10 views 2 items $1.50 1 DLs", row(screen.getListView(), 0));
		assertEquals("Skylines and sea 3 views 2 items $2.40 1 DLs", row(screen.getListView(), 1));

		// The service's "lightboxes updated" broadcast reloads the list.
		db.saveLightbox(new String[] {"7", "Waves", "1", "1", "4"});
		db.saveLightboxImage(null, new String[] {"1003", "jdoe", "Video", "Waves at dusk", "7"});
		sale(today + " 07:00:00", "6.00", "1003");
		// The update broadcast reloads the list, which grows to three rows with Waves.
		app.sendBroadcast(new Intent("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_LIGHTBOXES_UPDATE"));
		waitFor(new Callable<Boolean>() { public Boolean call() { return screen.getListAdapter().getCount() == 3; } });

		ListView lv = screen.getListView();
		// Clicking row 0 starts the details screen, which is built from that started intent.
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		final LiveStockLightboxDetails details = (LiveStockLightboxDetails) Robolectric
				.buildActivity(LiveStockLightboxDetails.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("Fruit", ((TextView) details.findViewById(R.id.lbdhead_id)).getText().toString());
		// Only file 1001's 1.50 sale counts toward Fruit's 30-day line.
		assertEquals("Last 30 days: $1.50, 1 DLs", ((TextView) details.findViewById(R.id.lbd_text30)).getText().toString());
		assertEquals(1, details.getListAdapter().getCount());

		// The site holds a second file, by another contributor, in lightbox 5.
		details.findViewById(R.id.lbd_refreshbutton).performClick();
		// After the refresh the details list holds the two files the server returns for lightbox
		// 5.
		waitFor(new Callable<Boolean>() { public Boolean call() { return details.getListAdapter().getCount() == 2; } });
		assertEquals("Green pears", row(details.getListView(), 0));
		assertEquals("Red apple on a wooden table", row(details.getListView(), 1));
		// Each row shows its file's thumbnail.
		waitFor(new Callable<Boolean>() { public Boolean call() {
			// The thumbnail request for file 2001 shows that the rows fetch their images from the
			// server.
			return site.requests().toString().contains("/file_thumbview_approve/2001/"); } });
	}

	@Test
	public void partnerSalesShowEachTypeAndForceItsRefresh() throws Exception {
		// The list opens on type 2, titled Recent Subs Sales, with the two sub sales.
		LiveStockNonISRecentSalesFragment.salesType = 2;
		db.saveTitle(1001, "Red apple");
		db.saveTitle(1002, "Vector city skyline");
		// Five sales of three types: two pp, one gi and two sub; royalties are in hundredths, so
		// 125 shows as $1.25.
		db.saveNonIsSale(new Integer[] {1001, 1}, "2024-03-05 17:45", 125, "PartnerSiteA", "pp");
		db.saveNonIsSale(new Integer[] {1002, 1}, "2024-02-10 09:30", 75, "PartnerSiteB", "pp");
		db.saveNonIsSale(new Integer[] {1002, 2}, "2024-03-01 13:15", 250, "AgencyOne", "gi");
		db.saveNonIsSale(new Integer[] {1001, 1}, "2024-03-03 10:30", 28, "Subscriptions", "sub");
		db.saveNonIsSale(new Integer[] {1002, 1}, "2024-03-04 15:00", 28, "Subscriptions", "sub");
		final LiveStockNonIS screen = open(LiveStockNonIS.class);
		final ListView list = screen.recentSalesFragment.getListView();
		waitFor(new Callable<Boolean>() { public Boolean call() { return list.getAdapter() != null; } });
		assertEquals("Recent Subs Sales", screen.getTitle().toString());
		assertEquals(2, list.getAdapter().getCount());
		// After resuming, the screen still listens for the service's partner-sales-done broadcast.
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_NON_IS_DONE")));

		SplitToolbar toolbar = (SplitToolbar) screen.findViewById(R.id.toolbar);
		// Show P.P. switches to the two pp rows; their dates print in the default MM/dd/yy, so
		// 2024-03-05 becomes 03/05/24.
		toolbar.getMenu().performIdentifierAction(R.id.menu_show_pp, 0);
		waitFor(new Callable<Boolean>() { public Boolean call() { return row(list, 0).contains("PartnerSiteA"); } });
		assertEquals("Recent P.P. Sales", screen.getTitle().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Red apple Sold via PartnerSiteA $1.25 03/05/24 17:45", row(list, 0));
		assertEquals("Vector city skyline Sold via PartnerSiteB $0.75 02/10/24 09:30", row(list, 1));

		// Refresh P.P. starts LiveStockService with both run_now and force_pp set to true.
		toolbar.getMenu().performIdentifierAction(R.id.menu_refresh_pp, 0);
		Intent refresh = shadowOf(app).getNextStartedService();
		assertEquals(LiveStockService.class.getName(), refresh.getComponent().getClassName());
		assertTrue(refresh.getBooleanExtra("run_now", false) && refresh.getBooleanExtra("force_pp", false));

		// The service's "new balance observed" broadcast reloads the list.
		db.saveNonIsSale(new Integer[] {1001, 2}, "2024-03-06 08:00", 125, "PartnerSiteA", "pp");
		app.sendBroadcast(new Intent("New_Istock_Balance_Observed"));
		waitFor(new Callable<Boolean>() { public Boolean call() { return list.getAdapter().getCount() == 3; } });
	}

	/** Waits for the message dialog that a tap opens, other than the one given. */
	static AlertDialog messageDialog(final Dialog before) throws Exception {
		// ProgressDialog extends AlertDialog, so it is excluded explicitly; the dialog must also
		// differ from before and be showing.
		waitFor(new Callable<Boolean>() { public Boolean call() {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing(); } });
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void sale(String date, String royalty, String imageId) {
		// Saves a credit sale in which only the date, royalty and file id vary.
		db.saveSale(new String[] {date, royalty, "credit", "Large", imageId, "Standard", "1", "Main", "credit"});
	}

	<T extends Activity> T open(Class<T> screen) throws Exception {
		// setup runs create, start and resume, and the idle afterwards runs what the screen posted
		// to the main looper during those steps.
		T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the background work that a screen started has shown its result. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked right after each idle, so a met condition returns before any
		// sleep; after 60 seconds fail throws.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (done.call()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static String row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Returns an empty string when there is no adapter or fewer rows than position, so a poll
		// such as the PartnerSiteA check keeps waiting instead of throwing; getView with a null
		// convert view builds a fresh row.
		return adapter == null || adapter.getCount() <= position ? "" : text(adapter.getView(position, null, list));
	}

	/** The texts of a view and its children, joined with single spaces. */
	static String text(View view) {
		StringBuilder b = new StringBuilder();
		// Only visible TextViews add text, while groups are walked whether or not they are
		// visible.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) b.append(((TextView) view).getText()).append(' ');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) b.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
		// Runs of spaces collapse and the ends are trimmed, so children reading Fruit and 10 views
		// give Fruit 10 views.
		return b.toString().replaceAll(" +", " ").trim();
	}
}
