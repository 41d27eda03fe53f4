/*
 * Creates each of the three home-screen widgets through Robolectric's AppWidgetManager shadow over
 * rows written straight into the database. It then checks the texts they show, what a tap or
 * refresh starts, and that the last sale's thumbnail loads. setUp writes one account row, one
 * recent download, its file type and one sale of file 1001 stamped with the current time in the
 * America/Edmonton zone. The large and 4x2 tests also start the stub stock site so the image
 * loader has a thumbnail to fetch.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import stubs.stocksite.StockSiteServer;

/** The three widgets: figures from the database, the last sale with its thumbnail, tap and refresh. */
@RunWith(RobolectricTestRunner.class)
public class BgWidgetTest {
	private Application app;
	private AppWidgetManager widgets;
	private StockSiteServer site;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LiveStockStart.freshApp();
		widgets = AppWidgetManager.getInstance(app);
		// an account of $112.50 and 17 downloads, with one sale of file 1001 today (site time)
		SimpleDateFormat edmonton = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		edmonton.setTimeZone(TimeZone.getTimeZone("America/Edmonton"));
		String now = edmonton.format(new Date());
		LiveStockDatabase db = LiveStockDatabase.getInstance(app);
		// Balance and downloads are stored as text; the widgets add the dollar sign, so '112.50'
		// shows as $112.50.
		db.getWritableDatabase().execSQL("INSERT INTO istock_accountdata (ts,currentBalance,totalDownloads) VALUES ('2020-01-01 00:00:00','112.50','17')");
		db.getWritableDatabase().execSQL("INSERT INTO istock_recentdownloads (imageid,totalroyalty,totaldownloads,lastdownloaddate,title,vetta) VALUES (1001,'3.00',5,?,'Red apple','n')", new Object[] {now});
		db.getWritableDatabase().execSQL("INSERT INTO istock_filetype (imageid,filetype,licensetype) VALUES (1001,0,1)");
		// This sale's size and royalty make up the 'Large $1.50' detail line, and it is also the
		// $1.50 earned today.
		db.getWritableDatabase().execSQL("INSERT INTO istock_filesales (imageid,saledate,royalty,size,collection) VALUES (1001,?,'1.50','Large','n')", new Object[] {now});
	}

	@After
	public void tearDown() {
		if (site != null) site.stop();
	}

	private View widget(Class<? extends AppWidgetProvider> provider, int layout) {
		// createWidget runs the provider's update for a new widget id, and getViewFor returns the
		// view built from it, so clicks on its children fire the intents the provider set.
		return shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(provider, layout));
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/** Clicks the refresh button and checks that it starts the service for a verbose run. */
	private void assertRefreshStartsService(View widget, int button) {
		// The refresh button must start LiveStockService with the verbose extra, so the run
		// reports its outcome to the user.
		widget.findViewById(button).performClick();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(LiveStockService.class.getName(), start.getComponent().getClassName());
		assertTrue(start.getBooleanExtra("uk.co.valretix.android.livestock2.verbose", false));
	}

	/** Waits for the image loader to put the site's thumbnail into the widget. */
	private void assertThumbnailArrives(View widget, int id) throws InterruptedException {
		// The thumbnail arrives off the main thread. The loop idles the main looper every 20 ms
		// for up to 20 seconds until a BitmapDrawable is set, and the final assertion fails if it
		// never is.
		long end = System.currentTimeMillis() + 20000;
		while (!(((ImageView) widget.findViewById(id)).getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(((ImageView) widget.findViewById(id)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void smallWidgetShowsFiguresAndOpensApp() {
		View w = widget(LiveStockSmallWidgetProvider.class, R.layout.livestock_widget);
		assertEquals("$112.50", text(w, R.id.widget_balance));
		assertEquals("17", text(w, R.id.widget_dls));
		assertEquals("$1.50", text(w, R.id.widget_balance_today));
		assertEquals("Red apple", text(w, R.id.widget_saletitle));
		// Tapping the widget's body opens the LiveStock activity.
		w.findViewById(R.id.widget_layout).performClick();
		assertEquals(LiveStock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void largeWidgetShowsLastSaleAndRefreshes() throws Exception {
		site = TestSite.start(app);
		View w = widget(LiveStockLargeWidgetProvider.class, R.layout.livestock_bigwidget);
		assertEquals("$112.50", text(w, R.id.bigwidget_balance));
		assertEquals("17", text(w, R.id.bigwidget_dls));
		assertEquals("Red apple", text(w, R.id.bigwidget_saletitle));
		assertEquals("Large $1.50", text(w, R.id.bigwidget_saledetails));
		assertRefreshStartsService(w, R.id.bigwidget_refresh);
		assertThumbnailArrives(w, R.id.bigwidget_thumb);
	}

	@Test
	public void fourByTwoWidgetShowsLastSalesAndRefreshes() throws Exception {
		site = TestSite.start(app);
		View w = widget(LiveStock4x2WidgetProvider.class, R.layout.livestock_4x2widget);
		assertEquals("$112.50", text(w, R.id.widget4x2_balance));
		assertEquals("17", text(w, R.id.widget4x2_dls));
		assertEquals("Red apple", text(w, R.id.widget4x2_saletitle));
		assertEquals("Large $1.50", text(w, R.id.widget4x2_saledetails));
		assertRefreshStartsService(w, R.id.widget4x2_refresh);
		assertThumbnailArrives(w, R.id.widget4x2_thumb);
	}
}
