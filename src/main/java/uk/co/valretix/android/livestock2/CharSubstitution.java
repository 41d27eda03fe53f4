/*
 * Letter-for-letter substitution over the 52 ASCII letters. encode finds each character's position
 * in the plain alphabet and takes the character at that position in the second table; decode does
 * the same lookup with the tables swapped. Any other character is copied unchanged, so the output
 * always has the input's length.
 */
package uk.co.valretix.android.livestock2;

public class CharSubstitution {
	public static String encode(String s) {
		char[] charsIn = s.toCharArray();
		char[] charsOut = new char[s.length()];
		String keyIn = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String keyOut = "iSZndJwqLahONTlIzHKXxkYpPvEcVegUtmBsobGCuFMRyfWrjADQ";
		for (int i=0;i<charsIn.length;i++) {
			// indexOf returns -1 for characters not in the table, which is how digits, spaces and
			// other non-letters pass through untouched.
			int val = keyIn.indexOf(charsIn[i]);
			charsOut[i] = (val == -1) ? charsIn[i] : keyOut.charAt(val);
		}
		return new String(charsOut);
	}
	public static String decode(String s) {
		char[] charsIn = s.toCharArray();
		char[] charsOut = new char[s.length()];
		String keyIn = "iSZndJwqLahONTlIzHKXxkYpPvEcVegUtmBsobGCuFMRyfWrjADQ";
		String keyOut = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		for (int i=0;i<charsIn.length;i++) {
			int val = keyIn.indexOf(charsIn[i]);
			charsOut[i] = (val == -1) ? charsIn[i] : keyOut.charAt(val);
		}
		return new String(charsOut);
	}
}
