/*
 * Digests the text's bytes with MessageDigest and writes the 16-byte result as hex. A standard
 * Java runtime always supports MD5 and UTF-8, so its checked exceptions are rewrapped as
 * IllegalStateException. A null text fails with NullPointerException.
 */
package com.valrador.loginsdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text, as the sign-in service expects passwords: 32 lower-case hex digits of the UTF-8
 * bytes.
 */
public class MD5Lib {

    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xF drops the sign extension of negative bytes, e.g. byte 0xA3
                // (-93) gives 'a' then '3'.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
