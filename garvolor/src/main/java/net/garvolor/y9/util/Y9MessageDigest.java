/*
 * Hex MD5 of a string; the text is encoded as UTF-8 first, so non-ASCII input hashes the same on
 * every platform, and a null text throws NullPointerException.
 */
package net.garvolor.y9.util;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class Y9MessageDigest {

    /**
     * 32 位小写十六进制 MD5
     */
    public static String MD5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
