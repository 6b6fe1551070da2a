/*
 * Converts announcement markup in several ways: it strips the markup to plain text, finds image
 * and location tags, turns bold, color and link tags into span records, and draws placeholder and
 * location-card bitmaps. The regex patterns are shared static state. The parse and find methods
 * report offsets in the exact string they are given, so callers that normalize line breaks first
 * must use the normalized text for later lookups. parseMarkup removes only bold, color and link
 * tags and shifts offsets to match, while image and location tags stay in its output for the tag
 * finders. The bitmap helpers are independent and scale by width only.
 */
package com.garsadex.pocket.notify.richtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公告富文本标记([img ...][/img]、[gps ...]地址[/gps]、[b]、[color=..] 等)的文本处理
 */
public class RichTextCodec {

    /**
     * The lazy body match stops at the first closing tag and crosses line breaks. The \b keeps
     * names like [imgx] from matching.
     */
    private static final Pattern IMG_TAG = Pattern.compile("\\[img\\b[^\\]]*\\][\\s\\S]*?\\[/img\\]", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the inner text, which is used as the address.
     */
    private static final Pattern GPS_TAG = Pattern.compile("\\[gps\\b[^\\]]*\\]([\\s\\S]*?)\\[/gps\\]", Pattern.CASE_INSENSITIVE);
    /**
     * 其余的格式标签：[b]、[/b]、[color=#ff0000]、[url=...] 等
     */
    private static final Pattern OTHER_TAG = Pattern.compile(
            "\\[/?(?:b|i|u|s|color|size|font|url|align|quote)(?:[= ][^\\]]*)?\\]", Pattern.CASE_INSENSITIVE);

    /**
     * A value runs to the next whitespace or ']' and keeps any quotes, so a quoted number later
     * parses to 0.
     */
    private static final Pattern IMG_ATTR = Pattern.compile("(\\w+)=([^\\s\\]]*)");

    private static final String IMAGE_TEXT = "[图片]";
    private static final String GPS_TEXT = "[位置]";

    /**
     * 去掉标记得到纯文本：图片显示为[图片]，位置显示为[位置]加地址
     */
    public static String toPlainText(String markup) {
        // Null becomes an empty string, and an empty string is returned as is.
        if (TextUtils.isEmpty(markup)) {
            return markup == null ? "" : markup;
        }
        String text = normalizeMarkup(markup);
        text = IMG_TAG.matcher(text).replaceAll(Matcher.quoteReplacement(IMAGE_TEXT));
        Matcher gps = GPS_TAG.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (gps.find()) {
            // quoteReplacement stops a '$' or '\' in an address from being read as a group
            // reference. Example: [gps lon=1 lat=2]Park[/gps] becomes [位置]Park.
            gps.appendReplacement(sb, Matcher.quoteReplacement(GPS_TEXT + gps.group(1)));
        }
        gps.appendTail(sb);
        // Format tags are stripped last, so any inside a location address go too.
        return OTHER_TAG.matcher(sb.toString()).replaceAll("");
    }

    /**
     * 转义HTML特殊字符，使文本在按HTML显示(如搜索高亮)时原样显示
     */
    public static String escape(String text) {
        // htmlEncode escapes characters such as <, > and & so they show as text. Null gives an
        // empty string.
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    /**
     * 统一换行为\n
     */
    public static String normalizeMarkup(String markup) {
        if (markup == null) {
            return "";
        }
        // CRLF is replaced before a lone CR, so a Windows line break yields one \n and not two.
        return markup.replace("\r\n", "\n").replace('\r', '\n');
    }

    // ---------------- 标签解析(位置以传入文本为准) ----------------

    private static String attr(String tag, String name) {
        // Only the first attribute with this name counts, compared without case. Returns null when
        // the attribute is absent.
        Matcher m = IMG_ATTR.matcher(tag);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) {
                return m.group(2);
            }
        }
        return null;
    }

    private static double toDouble(String value) {
        try {
            // Missing or unparsable values give 0, so an absent width, height or coordinate reads
            // as 0.
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static ImageSpanInfo toGpsInfo(Matcher m) {
        String whole = m.group();
        // Attributes come only from the opening tag up to its first ']', so text in the body is
        // never read as an attribute.
        String head = whole.substring(0, whole.indexOf(']') + 1);
        return new ImageSpanInfo(m.start(), m.end(), toDouble(attr(head, "lon")), toDouble(attr(head, "lat")), m.group(1));
    }

    private static ImageTagSpan toImageSpan(Matcher m) {
        String whole = m.group();
        String head = whole.substring(0, whole.indexOf(']') + 1);
        ImageTagSpan span = new ImageTagSpan(m.start(), m.end(), whole, attr(head, "hash"),
                (float) toDouble(attr(head, "width")), (float) toDouble(attr(head, "height")));
        // Size is parsed as a double, then truncated to a long.
        span.size = (long) toDouble(attr(head, "size"));
        return span;
    }

    /**
     * 文本中所有的位置标签
     */
    public List<ImageSpanInfo> parseGpsTags(String text) {
        // Null text gives an empty list, not null.
        List<ImageSpanInfo> result = new ArrayList<ImageSpanInfo>();
        if (text != null) {
            Matcher m = GPS_TAG.matcher(text);
            while (m.find()) {
                result.add(toGpsInfo(m));
            }
        }
        return result;
    }

    /**
     * 从start开始的位置标签，没有时为null
     */
    public ImageSpanInfo findGpsTagAt(String text, int start) {
        if (text == null || start < 0 || start > text.length()) {
            return null;
        }
        Matcher m = GPS_TAG.matcher(text);
        // find(start) searches onward from start, so the start check rejects tags that begin
        // later. A start equal to the length finds nothing and gives null.
        return m.find(start) && m.start() == start ? toGpsInfo(m) : null;
    }

    /**
     * 文本中所有的图片标签
     */
    public List<ImageTagSpan> parseImageTags(String text) {
        List<ImageTagSpan> result = new ArrayList<ImageTagSpan>();
        if (text != null) {
            Matcher m = IMG_TAG.matcher(text);
            while (m.find()) {
                result.add(toImageSpan(m));
            }
        }
        return result;
    }

    /**
     * 从start开始的图片标签，没有时为null
     */
    public ImageTagSpan findImageTagAt(String text, int start) {
        if (text == null || start < 0 || start > text.length()) {
            return null;
        }
        Matcher m = IMG_TAG.matcher(text);
        // Same rule as findGpsTagAt: the tag must begin exactly at start.
        return m.find(start) && m.start() == start ? toImageSpan(m) : null;
    }

    // ---------------- 图片 ----------------

    /**
     * 宽度超过maxWidth时等比缩小
     */
    private static Bitmap fitWidth(Bitmap bitmap, int maxWidth) {
        if (bitmap == null || maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            // Returns the same bitmap instance when no scaling is needed.
            return bitmap;
        }
        // Long arithmetic keeps height times maxWidth from overflowing an int. Example: 1000x600
        // with maxWidth 500 gives 500x300. The floor of 1 keeps very flat images valid.
        int height = Math.max(1, (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    private static Bitmap placeholder(int width, int height, int maxWidth, int color) {
        // A missing width falls back to maxWidth, or else 200. A missing height becomes three
        // quarters of the width, so 0, 0, 0 gives 200x150.
        int w = width > 0 ? width : (maxWidth > 0 ? maxWidth : 200);
        int h = height > 0 ? height : w * 3 / 4;
        // Oversized placeholders shrink in proportion: 800x600 with maxWidth 400 becomes 400x300.
        if (maxWidth > 0 && w > maxWidth) {
            h = Math.max(1, (int) ((long) h * maxWidth / w));
            w = maxWidth;
        }
        // RGB_565 has no alpha, which is enough for a flat fill.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.RGB_565);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * 图片加载失败时占位
     */
    public Bitmap createFailedPlaceholder(int width, int height, int maxWidth) {
        return placeholder(width, height, maxWidth, Color.rgb(0xcc, 0xcc, 0xcc));
    }

    /**
     * 编辑和显示时图片加载前占位
     */
    public Bitmap createEditPlaceholder(int width, int height, int maxWidth) {
        return placeholder(width, height, maxWidth, Color.rgb(0xee, 0xee, 0xee));
    }

    public Bitmap scaleForEdit(Bitmap bitmap, int editWidth) {
        return fitWidth(bitmap, editWidth);
    }

    public Bitmap scaleForView(Bitmap bitmap, int viewWidth) {
        return fitWidth(bitmap, viewWidth);
    }

    /**
     * 位置卡片：浅色底上显示地址(和经纬度)
     */
    public Bitmap createGpsBitmap(int width, double longitude, double latitude, String address, boolean editable) {
        int w = width > 0 ? width : 400;
        // Height is a fifth of the width but at least 60. The default width 400 gives 400x80, with
        // text a third of that height.
        int h = Math.max(60, w / 5);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(editable ? Color.rgb(0xf2, 0xf2, 0xf2) : Color.rgb(0xf7, 0xf7, 0xf7));
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
        paint.setTextSize(h / 3f);
        // Without an address, the coordinates are shown as lon,lat in Java's double format.
        String text = TextUtils.isEmpty(address) ? longitude + "," + latitude : address;
        // Text may use the width minus a third of the height, leaving a right margin.
        int count = paint.breakText(text, true, w - h / 3f, null);
        if (count < text.length()) {
            // When the text does not fit, one more character is dropped to make room for the
            // ellipsis.
            text = text.substring(0, Math.max(0, count - 1)) + "…";
        }
        // Text starts a sixth of the height from the left. The baseline sits a third of the text
        // size below the middle, which roughly centers the glyphs.
        canvas.drawText(GPS_TEXT + text, h / 6f, h / 2f + paint.getTextSize() / 3f, paint);
        return bitmap;
    }

    // ---------------- 格式标签 ----------------

    private static final Pattern FORMAT_TAG = Pattern.compile("\\[(/?)(b|color|url)(?:=([^\\]]*))?\\]", Pattern.CASE_INSENSITIVE);

    /**
     * 显示前的文本：统一换行
     */
    public CharSequence prepareText(CharSequence content) {
        // toString drops any spans on the input, so the result is plain normalized text.
        return content == null ? "" : normalizeMarkup(content.toString());
    }

    /**
     * 编辑时只保留图片和位置标签，去掉加粗、颜色、链接等格式标签
     */
    public static String toEditMarkup(String markup) {
        // Removes both opening and closing forms of every OTHER_TAG name. Image and location tags
        // stay.
        return markup == null ? "" : OTHER_TAG.matcher(markup).replaceAll("");
    }

    /**
     * 解析[b]、[color=..]、[url=..]标签：结果文本去掉这些标签，格式和链接的位置以结果文本为准；
     * 图片和位置标签原样保留。没有闭合的开始标签被去掉，多余的结束标签原样保留
     */
    public RichTextParseResult parseMarkup(String markup) {
        RichTextParseResult result = new RichTextParseResult();
        if (markup == null) {
            return result;
        }
        StringBuilder out = new StringBuilder();
        // Each open entry holds the tag name, its '=' value, its offset in out, and the raw tag
        // text.
        java.util.List<Object[]> open = new ArrayList<Object[]>();
        Matcher m = FORMAT_TAG.matcher(markup);
        int last = 0;
        while (m.find()) {
            // Offsets are read from out after the text before each tag is copied, so they exclude
            // every removed tag but count the kept image and location tag text.
            out.append(markup, last, m.start());
            last = m.end();
            // Locale.US keeps lowercasing independent of the device language.
            String name = m.group(2).toLowerCase(java.util.Locale.US);
            if (m.group(1).isEmpty()) {
                // Opening tags are never copied to out, so one that is never closed simply
                // vanishes.
                open.add(new Object[]{name, m.group(3), out.length(), m.group()});
                continue;
            }
            int index = -1;
            // Searching from the end pairs a closing tag with the innermost open tag of the same
            // name. Crossed tags like [b][color=red]x[/b]y[/color] still pair by name.
            for (int i = open.size() - 1; i >= 0; i--) {
                if (name.equals(open.get(i)[0])) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                out.append(m.group());
                continue;
            }
            Object[] tag = open.remove(index);
            int start = (Integer) tag[2];
            // Example: a[b]xy[/b] gives the text axy and a bold span from 1 to 3 over xy.
            int end = out.length();
            String value = (String) tag[1];
            String content = out.substring(start, end);
            if ("b".equals(name)) {
                result.getFormats().push(new FormatSpan(start, end, content, FormatSpan.FormatType.BOLD));
            } else if ("color".equals(name)) {
                result.getFormats().push(new FormatSpan(start, end, content, FormatSpan.FormatType.COLOR, value));
            } else {
                // A url tag with no value uses its own content as the target.
                result.getLinks().push(new UrlSpan(start, end, content, TextUtils.isEmpty(value) ? content : value));
            }
        }
        // Open entries still left here are discarded, which drops unclosed tags from both the text
        // and the results.
        out.append(markup.substring(last));
        result.setText(out.toString());
        return result;
    }

    /**
     * 正文中的一张图片
     */
    public static class ImageInfo {
        public String key;
        public int width;
        public int height;
        public long size;
    }

    /**
     * 正文中所有图片(按出现顺序)
     */
    public List<ImageInfo> parseImages(String markup) {
        List<ImageInfo> images = new ArrayList<ImageInfo>();
        // parseImageTags scans left to right, which gives appearance order. Null markup yields an
        // empty list.
        for (ImageTagSpan span : parseImageTags(markup)) {
            ImageInfo info = new ImageInfo();
            info.key = span.fileKey;
            // Width and height are truncated from float. Tag offsets and raw tag text are not
            // carried over.
            info.width = (int) span.width;
            info.height = (int) span.height;
            info.size = span.size;
            images.add(info);
        }
        return images;
    }
}
