/*
 * Converts bytes to and from standard Base64 text with "=" padding. A static initializer builds
 * the 64-character alphabet and a 128-entry reverse table once, encode packs each 3 bytes into 4
 * characters, and decode reverses that after stripping the padding. Malformed input to decode
 * raises IllegalArgumentException.
 */
package uk.co.valretix.android.livestock2;

public class Base64 {

    private static char[] encodeTable;
    /**
     * Indexed by character code; entries for characters outside the alphabet stay -1, which decode
     * treats as illegal.
     */
    private static byte[] decodeTable;

    static {
        // The encode table holds the 64 characters of the Base64 alphabet.
        encodeTable = new char[64];
        int x = 'A';
        int i = 0;
        for (/*i set*/; x <= 'Z'; x++)
            encodeTable[i++] = (char) x;
        for (x = 'a'; x <= 'z'; x++)
            encodeTable[i++] = (char) x;
        for (x = '0'; x <= '9'; x++)
            encodeTable[i++] = (char) x;
        encodeTable[i++] = '+';
        // i is 63 here, so '+' and '/' occupy indices 62 and 63.
        encodeTable[i  ] = '/';
        // The decode table is filled with -1's
        decodeTable = new byte[128];
        for (i = 0; i < decodeTable.length; i++)
            decodeTable[i] = -1;
        for (i = 0; i < 64; i++)
            decodeTable[encodeTable[i]] = (byte) i;
    }

    // Encodes the byte sequence
    public static char[] encode(byte[] data) {
        return encode(data, data.length);
    }

    // Encodes the first dataLength bytes of the sequence
    public static char[] encode(byte[] data, int dataLength) {
        // Number of characters carrying data; output positions at or past it become '='. For 1
        // byte this is 2 (two '='), for 2 bytes it is 3 (one '='), and for 3 bytes it is 4 (none).
        int remaining = (dataLength * 4 + 2) / 3;
        // Rounded up to whole groups of 4 characters, so 1, 2 or 3 input bytes all give 4
        // characters.
        char[] out = new char[((dataLength + 2) / 3) * 4];
        int x = 0;
        int y = 0;
        while (x < dataLength) {
            // Set up three bytes of data to process
            int b1 = data[x++] & 0xff;
            // Missing bytes in the last group read as 0, so their bits only fill positions that
            // the remaining check then turns into '='.
            int b2 = x < dataLength ? (data[x++] & 0xff) : 0;
            int b3 = x < dataLength ? (data[x++] & 0xff) : 0;
            // Transform the three bytes into 4 encoded characters.
            int c1 = b1 >>> 2;
            int c2 = ((b1 & 0x3) << 4) | (b2 >>> 4);
            int c3 = ((b2 & 0xf) << 2) | (b3 >>> 6);
            int c4 = b3 & 0x3f;
            // Write the four encoded characters to the output
            out[y++] = encodeTable[c1];
            out[y++] = encodeTable[c2];
            // y is compared after the first two characters are written, so it holds the output
            // index of the third character.
            out[y] = y < remaining ? encodeTable[c3] : '=';
            y++;
            out[y] = y < remaining ? encodeTable[c4] : '=';
            y++;
        }
        return out;
    }

    // Decodes a Base64 encoded string into
    // a byte array
    public static byte[] decode(String s) {
        return decode(s.toCharArray());
    }

    public static byte[] decode(char[] data) {
        int y = 0;
        int len = data.length;
        // Only lengths that are multiples of 4 are accepted; an empty array passes and yields an
        // empty result.
        if (len % 4 != 0) {
            throw new IllegalArgumentException(
                    "Length of Base64 encoded input string is not a multiple of 4.");
        }
        // Padding is stripped first so that len counts only data characters; "xx==" leaves len 2.
        while (len > 0  &&  data[len - 1] == '=') {
            len--;
        }
        // Byte count from the data characters: len 2 gives 1 byte, 3 gives 2, and 4 gives 3.
        int len34 = len * 3 / 4;
        byte[] out = new byte[len34];
        int x = 0;
        while (x < len) {
            char c1 = data[x++];
            char c2 = data[x++];
            // A short final group is padded with 'A', which decodes to 0 and adds no bits.
            char c3 = x < len ? data[x++] : 'A';
            char c4 = x < len ? data[x++] : 'A';
            // Characters above 127 would overflow the 128-entry table, so they are rejected before
            // lookup.
            if (c1 > 127  ||  c2 > 127  ||  c3 > 127  ||  c4 > 127) {
                throw new IllegalArgumentException(
                        "Illegal character in Base64 encoded data.");
            }
            byte b1 = decodeTable[c1];
            byte b2 = decodeTable[c2];
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];
            if (b1 < 0  ||  b2 < 0  ||  b3 < 0  ||  b4 < 0) {
                throw new IllegalArgumentException(
                        "Illegal character in Base64 encoded data.");
            }
            int o1 = (b1 << 2) | (b2 >>> 4);
            int o2 = ((b2 & 15) << 4) | (b3 >>> 2);
            int o3 = ((b3 & 3) << 6) | b4;
            out[y++] = (byte) o1;
            // These guards stop the last group from writing bytes past len34, the positions that
            // came from padding.
            if (y < len34) {
                out[y++] = (byte) o2;
            }
            if (y < len34) {
                out[y++] = (byte) o3;
            }
        }
        return out;
    }
}
