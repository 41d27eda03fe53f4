/*
 * Checks, under Robolectric, how StringUtils.parseToMap turns delimited text into key-value pairs,
 * including a repeated key and an entry that has no pair separator.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void parseToMapSplitsPairsAndMarksABrokenEntry() {
		HashMap map = StringUtils.parseToMap("a=1;b=2;a=3", ";", "=");
		// A repeated key keeps its later value, so "a=3" replaces "a=1".
		assertEquals("3", map.get("a"));
		assertEquals("2", map.get("b"));

		HashMap broken = StringUtils.parseToMap("a=1;oops;c=2", ";", "=");
		assertEquals("1", broken.get("a"));
		// The entry without "=" is expected to show up as key "0" with value "0", and "c=2" after
		// it is expected to be left out of the map.
		assertEquals("0", broken.get("0"));
		assertEquals(null, broken.get("c"));
	}
}
