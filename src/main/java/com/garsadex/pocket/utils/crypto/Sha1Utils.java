/*
 * Hashes the UTF-8 bytes of the text with SHA-1 and hex-encodes the 20-byte digest in lower case;
 * null text, or a missing algorithm or charset, gives null.
 */
package com.garsadex.pocket.utils.crypto;

import com.garsadex.pocket.utils.codec.HexUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of text, as 40 lower-case hex digits.
 */
public class Sha1Utils {

    private Sha1Utils() {
    }

    public static String sha1(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return HexUtils.toHexString(md.digest(text.getBytes("UTF-8")), false);
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
