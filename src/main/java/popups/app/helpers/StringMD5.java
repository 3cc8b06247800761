/*
 * Hashes the UTF-8 bytes of the text with MD5 and returns the digest as 32 lowercase hex
 * characters.
 */
package popups.app.helpers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringMD5 {

    public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking gives 0 to 255, so a byte of -1 becomes ff rather than ffffffff.
            int value = b & 0xff;
            // toHexString drops leading zeros, so 0x0a would give "a" without this pad.
            if (value < 0x10) {
                hex.append('0');
            }
            hex.append(Integer.toHexString(value));
        }
        return hex.toString();
    }
}
