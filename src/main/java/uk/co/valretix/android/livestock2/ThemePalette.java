package uk.co.valretix.android.livestock2;

import android.graphics.Color;

/**
 * The app's fixed colours as ARGB ints. The collection colours come in two shades: light ones
 * behind titles and sale rows (Vetta "y", Dollar Bin "d", Exclusive+ "+", Agency "A"), dark ones
 * for the widget's text. The alert colours mark a trend above (getAlertColor) or below
 * (getAlertTextColor) a file's lifetime monthly rate.
 */
public class ThemePalette {
	private static final int VETTA = 0xFFE1BEE7;
	private static final int DOLLAR_BIN = 0xFFFFF59D;
	private static final int EXCLUSIVE_PLUS = 0xFFB3E5FC;
	private static final int AGENCY = 0xFFFFCCBC;
	private static final int DARK_VETTA = 0xFF7B1FA2;
	private static final int DARK_DOLLAR_BIN = 0xFFF9A825;
	private static final int DARK_EXCLUSIVE_PLUS = 0xFF0288D1;
	private static final int DARK_AGENCY = 0xFFE64A19;
	private static final int DARK_OTHER = 0xFF455A64;

	public static int getTextColor() {
		return VETTA;
	}

	public static int getHighlightColor() {
		return DOLLAR_BIN;
	}

	public static int getLinkColor() {
		return EXCLUSIVE_PLUS;
	}

	public static int getBorderColor() {
		return AGENCY;
	}

	/** Colour of download counts. */
	public static int getAccentColor() {
		return 0xFF2E7D32;
	}

	/** Colour of earnings. */
	public static int getMutedColor() {
		return 0xFF1565C0;
	}

	public static int getDarkAccentColor() {
		return DARK_VETTA;
	}

	public static int getDarkBorderColor() {
		return DARK_DOLLAR_BIN;
	}

	public static int getDarkLinkColor() {
		return DARK_EXCLUSIVE_PLUS;
	}

	public static int getDarkBackgroundColor() {
		return DARK_AGENCY;
	}

	public static int getDarkHighlightColor() {
		return DARK_OTHER;
	}

	public static int getAlertColor() {
		return 0xFF43A047;
	}

	public static int getAlertTextColor() {
		return 0xFFE53935;
	}

	/**
	 * Background of a sale row from its collection code; any other code, or none, is transparent.
	 */
	public static int getColorForCode(String code) {
		if ("y".equals(code))
			return getTextColor();
		if ("d".equals(code))
			return getHighlightColor();
		if ("+".equals(code))
			return getLinkColor();
		if ("A".equals(code))
			return getBorderColor();
		return Color.TRANSPARENT;
	}
}
