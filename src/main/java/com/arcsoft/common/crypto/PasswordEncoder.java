/*
 * Hashes the text with MD5 over its UTF-8 bytes and spells each of the 16 digest bytes as two hex
 * digits, giving a 32-character string.
 */
package com.arcsoft.common.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The form in which passwords travel to the account server: the MD5 digest in lower-case hex. */
public class PasswordEncoder {
    public static String encode(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Null is hashed as an empty string instead of failing.
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // High nibble first, leading zero kept: byte 0x0A gives "0a".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is missing", e);
        }
    }
}
