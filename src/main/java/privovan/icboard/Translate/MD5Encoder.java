/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lower-case hex characters.
 */
package privovan.icboard.Translate;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of a UTF-8 string, for the translation request's signature.
 */
public class MD5Encoder {

    public static String encode(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask turns each signed byte into 0 to 255, and %02x pads to two digits, so a
                // byte of 5 prints as 05 and the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
