/*
 * Builds thumbnail URLs from an image id and a size preference code, and passes each one through
 * SiteUrls.rewrite before returning it.
 */
package uk.co.valretix.android.livestock2;

public class ThumbnailUrls {
	public static String buildThumbnailUrl(String imageId, String fullsize) {
		// Map thumbview preference codes to the server's size codes.
		String trueFileCode= fullsize;
		// Preference code "1" becomes server code "3" and "2" becomes "6"; any other code goes
		// into the URL unchanged.
		switch (fullsize) {
		case "1": trueFileCode = "3"; break;
		case "2": trueFileCode = "6"; break;
		}
		return(SiteUrls.rewrite("http://i.istockimg.com/file_thumbview_approve/" + imageId + "/" + trueFileCode + "/stock-photo-" + imageId +"-.jpg"));
    }

	
	public static String thumbnailUrlForId(int imageId, String fullsize) {
		// An int overload that turns the id into a string and builds the same URL.
		return(buildThumbnailUrl(imageId + "", fullsize));
	}
	
}
