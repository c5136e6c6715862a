/*
 * Hashes a string with MD5 and turns bytes into lowercase hex. md5Digest gives 16 bytes, which
 * encodeHex turns into 32 characters.
 */
package fr.m6.m6musicplayer.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest and hex encoding helpers.
 */
public class CryptoUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private CryptoUtils() {
    }

    /**
     * MD5 of the UTF-8 bytes of text.
     */
    public static byte[] md5Digest(String text) {
        try {
            // UTF-8 is named so the digest does not depend on the device's default charset. A null
            // text throws NullPointerException here.
            return MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two lowercase hex digits per byte, for example {0x0f, (byte) 0xa0} gives "0fa0".
     */
    public static char[] encodeHex(byte[] data) {
        char[] hex = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask undoes sign extension. For example, (byte) 0xa0 is -96; shifting gives -6,
            // and & 0x0f leaves 10, the index of 'a'.
            hex[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0x0f];
            hex[2 * i + 1] = HEX_DIGITS[data[i] & 0x0f];
        }
        return hex;
    }
}
