/*
 * Turns bytes into upper-case hex, high nibble first: {0x1F, (byte) 0xA0} gives "1FA0". Masking
 * with 0x0f drops the sign bits that >> 4 keeps.
 */
package jalrarix.sdk4.libbasebinder;

public class HEX {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    // two upper-case hex digits per byte
    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
            hex[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(hex);
    }
}
