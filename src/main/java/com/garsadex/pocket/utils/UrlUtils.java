package com.garsadex.pocket.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garsadex.pocket.log.AppLogger;

import java.util.Locale;

/**
 * Sorting of the links a web page opens: web pages stay in the page; phone, mail, sms, map and
 * market links go to the system apps; other app schemes are handed to the app that claims them.
 */
public class UrlUtils {

    private static final String TAG = "UrlUtils";

    private static final String[] EXTERNAL_SCHEMES = { "tel:", "mailto:", "sms:", "smsto:", "geo:", "market:" };
    private static final String[] PAGE_SCHEMES = { "http:", "https:", "file:", "about:", "javascript:", "data:" };

    private static final String COMPANY_DOMAIN = "portal.example";

    private UrlUtils() {
    }

    private static boolean startsWithAny(String url, String[] prefixes) {
        if (url == null) {
            return false;
        }
        String u = url.toLowerCase(Locale.US);
        for (String p : prefixes) {
            if (u.startsWith(p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExternalUrl(String url) {
        return startsWithAny(url, EXTERNAL_SCHEMES);
    }

    /** A link of another app's own scheme (not a web page, not a system app link). */
    public static boolean isSpecialUrl(String url) {
        return url != null && url.indexOf(':') > 0 && !isExternalUrl(url) && !startsWithAny(url, PAGE_SCHEMES);
    }

    /** Whether the page belongs to the company's own site. */
    public static boolean isCompanyUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(Locale.US);
        return h.equals(COMPANY_DOMAIN) || h.endsWith("." + COMPANY_DOMAIN);
    }

    private static void view(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.info(TAG, "no app for " + intent.getData());
        }
    }

    /** Phone links open the dialer (never call directly); the others open their app. */
    public static void openExternalUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        String action = url.toLowerCase(Locale.US).startsWith("tel:") ? Intent.ACTION_DIAL
                : url.toLowerCase(Locale.US).startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW;
        view(context, new Intent(action, uri));
    }

    public static void handleSpecialUrl(Context context, String url) {
        view(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
