package uk.co.valretix.android.livestock2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns the site's MM/dd/yy extended-license dates into the yyyy-MM-dd form that the database keeps.
 */
public class DateFormatter {
	/**
	 * Text that doesn't start with an MM/dd/yy date comes back unchanged.
	 */
	public static String toSaleDate(String siteDate) {
		try {
			SimpleDateFormat siteFmt = new SimpleDateFormat("MM/dd/yy", Locale.US);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(siteFmt.parse(siteDate.trim()));
		} catch (ParseException e) {
			return siteDate;
		}
	}
}
