package uk.co.valretix.android.livestock2;

public class FileTypeMapper {
	/**
	 * Returns a colour, not a size; unknown codes fall back to the highlight colour.
	 */
	public static int sizeForType(String typeCode) {
		return (typeCode.contentEquals("y") ? ThemePalette.getDarkAccentColor() 
				: typeCode.contentEquals("d") ? ThemePalette.getDarkBorderColor() 
				: typeCode.contentEquals("+") ? ThemePalette.getDarkLinkColor() 
				: typeCode.contentEquals("A") ? ThemePalette.getDarkBackgroundColor() 
				: ThemePalette.getDarkHighlightColor());
	}
}
