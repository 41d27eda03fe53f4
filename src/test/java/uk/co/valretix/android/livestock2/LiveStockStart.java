package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubs.stocksite.StockSiteServer;

/**
 * The start command (README, "Start"): starts LiveStock as Android starts the launcher, through the
 * manifest and LiveStockApplication, with the stock site's stand-in running and the site setting
 * pointed at it; prints what the screen shows and saves a PNG of it (-Dlivestock.png, default
 * target/livestock.png). A first run has no account, so LiveStock opens the Account screen, which is
 * then the screen on top. With -Dlivestock.account=true the stand-in's account is saved first and the
 * service's run is let through, so the main screen shows the account's figures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveStockStart {
	private StockSiteServer site;

	@After
	public void stopSite() {
		if (site != null) site.stop();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof LiveStockApplication);
		boolean account = Boolean.getBoolean("livestock.account");
		freshApp();
		site = TestSite.start(app);
		// a first run: the account's name and password are as empty as a new database holds them
		if (!account) LiveStockDatabase.getInstance(app).saveUserCredentials("", "");

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LiveStock.class.getName(), launch.getComponent().getClassName());
		LiveStock stock = Robolectric.buildActivity(LiveStock.class, launch).setup().visible().get();
		idle();
		if (account) {
			((Toolbar) stock.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_main_refresh, 0);
		}
		runServices(app);

		// Android brings up what the screen asked for: the Account screen on a first run.
		Activity top = stock;
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(stock).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() != null) {
				Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
				top = Robolectric.buildActivity(cls, next.intent).setup().visible().get();
				idle();
			}
		}
		if (!account) assertTrue(top instanceof LiveStockAccount);

		String text = screenText(top);
		System.out.println("---- " + top.getClass().getSimpleName() + " ----\n" + text);
		File png = new File(System.getProperty("livestock.png", "target/livestock.png"));
		savePng(top, png);
		System.out.println("---- screen saved to " + png.getAbsolutePath());
		assertTrue(text.length() > 0 && png.length() > 0);
	}

	/** Drops what the app keeps in static fields from an earlier test: the database and user name. */
	static void freshApp() {
		ReflectionHelpers.setStaticField(LiveStockDatabase.class, "sharedInstance", null);
		ReflectionHelpers.setStaticField(LiveStockDatabase.class, "cachedUsername", null);
		Crouton.cancelAllCroutons(); // the notice queue outlives the test's activities
	}

	/** Runs the main looper's due work, with the list's 100 ms delay. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Lets the notices queued before the one wanted show their time, up to a minute of the clock. */
	static boolean noticeShown(Activity a, String text) {
		for (int i = 0; i < 60 && !screenText(a).contains(text); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return screenText(a).contains(text);
	}

	/** Runs the services started so far, as Android would, and waits for their update threads. */
	static void runServices(Application app) throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof ServiceUpdateThread) t.join(60000);
			}
			idle();
		}
	}

	/** The texts of the views that are on screen, one a line. */
	static String screenText(Activity a) {
		StringBuilder sb = new StringBuilder();
		appendText(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void appendText(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) appendText(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	private static void savePng(Activity a, File file) throws Exception {
		View decor = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
