/*
 * A raw HashMap from media type names to integer codes, with "serial" mapped to -1.
 */
package uk.co.valretix.android.livestock2;

import java.util.HashMap;

final class MediaTypeMap extends HashMap {
	MediaTypeMap() {
		put("serial", -1);
		put("Photo", 0);
		put("Vector", 1);
		put("Video", 2);
		put("Audio", 3);
		put("Flash", 4);
	}
}
