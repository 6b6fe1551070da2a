/*
 * Puts plain text on the system clipboard and provides the text helpers used around lists and
 * search results. These join collections into one string, parse separated numbers back, strip
 * HTML, count the lines text wraps to in a TextView, and colour keyword matches. The highlight
 * methods chain two steps. trimToKeyword first shortens long content so the first match can be
 * seen within the allowed lines. colorKeyword then colours every case-insensitive match in that
 * result before it is set on the view.
 */
package com.garsadex.pocket.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Clipboard copying plus the text helpers around it: joining/splitting lists and keyword
 * highlighting for search rows.
 */
public class ClipboardUtils {

    /** Colour of a highlighted keyword, the one the search rows use. */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#ff7f00");

    /**
     * Put in front of content that trimToKeyword cut from the front, to show that text was left
     * out.
     */
    private static final String ELLIPSIS = "...";

    /** Turns one element into its text for {@link #join(Collection, NameFormatter, String)}. */
    public interface NameFormatter<T> {
        /**
         * May return null; join then appends nothing for that element.
         */
        String format(T value);
    }

    private ClipboardUtils() {
    }

    public static void copy(CharSequence text) {
        // Uses the application instance so callers without a Context can copy; nothing is copied
        // if that instance is null.
        copy(text, MoaApplication.getInstance2());
    }

    public static void copy(CharSequence text, Context context) {
        if (context == null) {
            return;
        }
        // Looks the service up through the application context; if the service is unavailable,
        // nothing is copied.
        ClipboardManager cm = (ClipboardManager) context.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Null text becomes an empty clip, which replaces the previous clip with empty text.
            cm.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
        }
    }

    /** Joins the elements with separator; null elements become empty entries. */
    public static String join(Collection<?> items, String separator) {
        // Null elements become "" and others go through String.valueOf, so [1, null, 3] with ","
        // gives "1,,3".
        return join(items, new NameFormatter<Object>() {
            @Override
            public String format(Object value) {
                return value == null ? "" : String.valueOf(value);
            }
        }, separator);
    }

    public static <T> String join(Collection<? extends T> items, NameFormatter<? super T> formatter, String separator) {
        // Null or empty input gives "", whereas splitLongs gives null for empty text, so the two
        // are not exact inverses on empty values.
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (T item : items) {
            // The separator goes before every element except the first, so three elements get two
            // separators.
            if (!first) {
                sb.append(separator);
            }
            first = false;
            String s = formatter.format(item);
            sb.append(s == null ? "" : s);
        }
        return sb.toString();
    }

    /** Reverse of join for numbers: "3,7" gives [3, 7]; empty or null text gives null, bad entries are skipped. */
    public static List<Long> splitLongs(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<Long> result = new ArrayList<Long>();
        // Pattern.quote makes the separator literal, so "." or "|" split on that character and are
        // not read as regex. String.split drops trailing empty pieces, and " 3 , x ,7" gives [3,
        // 7] after trimming and skipping "x".
        for (String s : text.split(java.util.regex.Pattern.quote(separator))) {
            try {
                result.add(Long.valueOf(s.trim()));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return result;
    }

    public static List<Integer> splitIntegers(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<Integer> result = new ArrayList<Integer>();
        // Same parsing as splitLongs; values beyond the int range, such as "3000000000", throw
        // NumberFormatException and are skipped.
        for (String s : text.split(java.util.regex.Pattern.quote(separator))) {
            try {
                result.add(Integer.valueOf(s.trim()));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return result;
    }

    /** Drops HTML markup, keeping the visible text. */
    public static String toPlainText(String text) {
        if (text == null) {
            return "";
        }
        // Html.fromHtml also turns entities such as &amp; into their characters.
        return Html.fromHtml(text).toString();
    }

    /**
     * Lays the text out with the view's own paint at the given width and counts the lines it wraps
     * to. Null text or a non-positive width counts as 0 lines, so for those fitsWithinLines gives
     * true and isOverMaxLines gives false.
     */
    private static int lineCount(TextView tv, int width, CharSequence text) {
        if (text == null || width <= 0) {
            return 0;
        }
        TextPaint paint = tv.getPaint();
        // Spacing multiplier 1 and extra spacing 0, without font padding; only the line count is
        // read.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
        return layout.getLineCount();
    }

    public static boolean fitsWithinLines(TextView tv, int width, int maxLines, String text) {
        return lineCount(tv, width, text) <= maxLines;
    }

    public static boolean isOverMaxLines(TextView tv, int width, int maxLines, CharSequence text) {
        return lineCount(tv, width, text) > maxLines;
    }

    /** Colours every occurrence of keyword in text, ignoring case. */
    private static SpannableString colorKeyword(CharSequence text, String keyword, int color) {
        SpannableString ss = new SpannableString(text == null ? "" : text);
        if (TextUtils.isEmpty(keyword) || text == null) {
            return ss;
        }
        // Matching is done on lowercased copies, and the offsets found are used on the original
        // text; this lines up when lowercasing keeps the length, as it does for ASCII and Chinese
        // text.
        String lower = text.toString().toLowerCase();
        String key = keyword.toLowerCase();
        int idx = lower.indexOf(key);
        while (idx >= 0) {
            ss.setSpan(new ForegroundColorSpan(color), idx, idx + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of each match, so matches never overlap: "aaa" with
            // keyword "aa" colours only the first two characters.
            idx = lower.indexOf(key, idx + key.length());
        }
        return ss;
    }

    /**
     * Shortens content so the first keyword stays visible in maxLines lines of width limit: when it
     * would fall beyond them, the text starts maxLength characters before it, after an ellipsis.
     */
    private static String trimToKeyword(TextView tv, int limit, String content, String keyword, int maxLines, int maxLength) {
        if (content == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword) || limit <= 0) {
            return content;
        }
        // Only the first case-insensitive occurrence decides the trimming; content without the
        // keyword is returned whole.
        int idx = content.toLowerCase().indexOf(keyword.toLowerCase());
        if (idx < 0) {
            return content;
        }
        // The head runs to the end of the keyword. If it fits both by wrapped line count and by
        // total width across maxLines lines, the keyword is already visible and nothing is cut.
        String head = content.substring(0, idx + keyword.length());
        if (lineCount(tv, limit, head) <= maxLines && tv.getPaint().measureText(head) <= (float) limit * maxLines) {
            return content;
        }
        // A negative maxLength counts as 0, which starts the text at the keyword itself. With the
        // keyword at index 50 and maxLength 10, the result is "..." plus the content from index
        // 40. With the keyword at index 5, the start is 0 and the content is returned unchanged.
        int start = Math.max(0, idx - Math.max(0, maxLength));
        return start == 0 ? content : ELLIPSIS + content.substring(start);
    }

    public static void highlight(TextView tv, int limit, String content, String keyword, int maxLines, int maxLength) {
        // Trimming runs before colouring, so span offsets refer to the shortened text, ellipsis
        // included.
        tv.setText(colorKeyword(trimToKeyword(tv, limit, content, keyword, maxLines, maxLength), keyword, HIGHLIGHT_COLOR));
    }

    public static void highlightWithSuffix(TextView tv, int limit, String content, String keyword, int maxLines,
            int maxLength, String suffix) {
        // The suffix is appended after colouring, so it is never highlighted even if it contains
        // the keyword.
        SpannableStringBuilder sb = new SpannableStringBuilder(
                colorKeyword(trimToKeyword(tv, limit, content, keyword, maxLines, maxLength), keyword, HIGHLIGHT_COLOR));
        if (suffix != null) {
            sb.append(suffix);
        }
        tv.setText(sb);
    }

    /**
     * No trimming: the whole content is shown with every match coloured.
     */
    public static void highlight(TextView tv, String content, String keyword) {
        tv.setText(colorKeyword(content, keyword, HIGHLIGHT_COLOR));
    }

    /**
     * The caller picks the colour here, and the name is not trimmed.
     */
    public static CharSequence getHighlightedName(Contact contact, String keyword, int color) {
        return colorKeyword(contact.getName(), keyword, color);
    }
}
