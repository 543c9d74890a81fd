/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lower-case hex.
 */
package com.dorsator.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GBMD5 {

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String md5String(String string) {
        StringBuilder result = new StringBuilder();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            for (byte b : digest) {
                // The 16 digest bytes give 32 characters; masking with 0xff turns a byte of -1
                // into 255, written "ff".
                result.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            // Any exception, a null string included, is printed and leaves the result empty.
            e.printStackTrace();
        }
        return result.toString();
    }
}
