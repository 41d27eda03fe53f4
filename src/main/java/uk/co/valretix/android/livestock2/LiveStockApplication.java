/*
 * Keeps one TimeZones instance in a static field, created on the first getTimeZones call and
 * returned by every later call.
 */
package uk.co.valretix.android.livestock2;

import android.app.Application;

public class LiveStockApplication extends Application {
	
	private static TimeZones timeZones;

	@Override
	public void onCreate() {
		super.onCreate();
		// Thumbnails and widgets build site URLs before any connection exists.
		SiteUrls.init(this);
	}

	public static TimeZones getTimeZones() {
		if(timeZones == null) {
			timeZones = new TimeZones();
		}
		
		return(timeZones);
	}
}
