/*
 * Adds query parameters to a URL from a Map or a Gson JsonObject. Both paths copy the URL into a
 * builder and pass each kept pair to append. append picks the separator from what the builder
 * already holds, so parameters can follow a URL that already has a query.
 */
package com.garsadex.pocket.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Appends query parameters to a URL, each name and value URL-encoded in UTF-8, e.g.
 * ("http://h/p", {a=1, b="x y"}) gives "http://h/p?a=1&amp;b=x+y". Null values are left out.
 */
public class UrlParamEncoder {

    private UrlParamEncoder() {
    }

    private static String encode(String s) {
        try {
            // URLEncoder turns a space into '+' and '/' into "%2F".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void append(StringBuilder sb, String name, String value) {
        sb.append(sb.indexOf("?") >= 0 ? (sb.charAt(sb.length() - 1) == '?' ? "" : "&") : "?");
        sb.append(encode(name)).append('=').append(encode(value));
    }

    public static String appendParams(String url, Map<String, Object> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                append(sb, e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return sb.toString();
    }

    public static String appendParams(String url, JsonObject params) {
        if (url == null || params == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull()) {
                continue;
            }
            // Primitives go in as their plain text and arrays or objects as their JSON text, e.g.
            // c=[1,2] gives c=%5B1%2C2%5D.
            append(sb, e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return sb.toString();
    }

    public static String buildUrl(String url, Map<String, Object> params) {
        return appendParams(url, params);
    }
}
