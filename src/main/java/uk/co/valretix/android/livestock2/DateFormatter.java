package uk.co.valretix.android.livestock2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns the site's dd/MM/yyyy dates into the yyyy-MM-dd form that the database keeps.
 */
public class DateFormatter {
	/**
	 * Text that doesn't start with a dd/MM/yyyy date comes back unchanged.
	 */
	public static String toSaleDate(String siteDate) {
		try {
			SimpleDateFormat siteFmt = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(siteFmt.parse(siteDate.trim()));
		} catch (ParseException e) {
			return siteDate;
		}
	}
}
