/*
 * Hashes a password's UTF-8 bytes with SHA-256 and returns the 32-byte digest as 64 lower-case hex
 * characters; equal input always gives an equal string.
 */
package com.lanlanix.pinyin.poetry.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way password hash (SHA-256, lower-case hex) so the server never sees the typed text.
 */
public class PasswordEncoder {
    public static String encode(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two unsigned digits: 0x0a gives "0a" and -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
