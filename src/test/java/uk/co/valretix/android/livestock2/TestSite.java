package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;

import stubs.stocksite.StockSiteServer;

/**
 * Test helper: starts the stock site's stand-in on a free loopback port with the data file, points
 * the site-origin preference at it and saves the account's name and password the way the Account
 * screen does. Stop it with site.stop() in @After; setRefuseAll(true) makes it refuse everything,
 * and once stopped the origin still points at it, so the site is unreachable.
 */
public final class TestSite {

	private TestSite() {
	}

	public static StockSiteServer start(Context context) {
		StockSiteServer site;
		try {
			site = new StockSiteServer(StockSiteServer.DEFAULT_DATA_FILE).start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("prefs_site_origin", site.origin()).commit();
		SiteUrls.init(context);
		LiveStockDatabase.getInstance(context).saveUserCredentials(site.data().username, site.data().password);
		return site;
	}
}
