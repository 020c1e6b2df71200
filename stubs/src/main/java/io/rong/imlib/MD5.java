// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): MD5 hex digest.
package io.rong.imlib;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String encrypt(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(string).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
