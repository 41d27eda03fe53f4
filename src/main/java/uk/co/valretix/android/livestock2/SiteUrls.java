package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The stock site's origin, read from the preference prefs_site_origin, whose default is
 * R.string.site_origin. Left at the default, every site address is used as the code writes it.
 * Set to another origin (e.g. a stand-in on http://127.0.0.1:8089), every site address, whatever
 * its host, keeps its path and query and goes to that origin. init runs when the app starts and
 * when a connection or scraper is built; ThumbnailUrls has no Context and uses the origin read last.
 */
final class SiteUrls {

	private static volatile String origin;
	private static volatile String siteOrigin;

	static void init(Context c) {
		siteOrigin = c.getString(R.string.site_origin);
		origin = PreferenceManager.getDefaultSharedPreferences(c).getString("prefs_site_origin", siteOrigin).trim().replaceAll("/+$", "");
	}

	static String rewrite(String url) {
		String o = origin;
		if (o == null || o.length() == 0 || o.equals(siteOrigin)) {
			return url;
		}
		// the path starts at the first '/' after "scheme://host[:port]"
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return o + (path < 0 ? "/" : url.substring(path));
	}
}
