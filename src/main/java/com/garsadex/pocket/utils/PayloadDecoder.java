package com.garsadex.pocket.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the payload of a "moa://" call from a page: URL-encoded text, either the JSON itself or
 * its Base64 form.
 */
public class PayloadDecoder {

    private PayloadDecoder() {
    }

    public static String decode(String payload) {
        String text;
        try {
            text = URLDecoder.decode(payload, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            text = payload;
        }
        String trimmed = text.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            return text;
        }
        try {
            return new String(Base64.decode(trimmed, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }
}
