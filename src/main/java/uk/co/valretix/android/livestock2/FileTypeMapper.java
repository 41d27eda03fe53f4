package uk.co.valretix.android.livestock2;

public class FileTypeMapper {
	/**
	 * Returns the text colour for a type code; unknown codes fall back to the highlight colour.
	 */
	public static int colorForType(String typeCode) {
		return (typeCode.contentEquals("y") ? ThemePalette.getDarkAccentColor() 
				: typeCode.contentEquals("d") ? ThemePalette.getDarkBorderColor() 
				: typeCode.contentEquals("+") ? ThemePalette.getDarkLinkColor() 
				: typeCode.contentEquals("A") ? ThemePalette.getDarkBackgroundColor() 
				: ThemePalette.getDarkHighlightColor());
	}
}
