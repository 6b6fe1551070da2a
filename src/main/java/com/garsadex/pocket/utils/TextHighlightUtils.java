package com.garsadex.pocket.utils;

import android.widget.TextView;

/**
 * Shows a text with every occurrence of a keyword coloured.
 */
public class TextHighlightUtils {

    private TextHighlightUtils() {
    }

    public static void highlightKeyword(TextView view, String content, String keyword) {
        ClipboardUtils.highlight(view, content, keyword);
    }
}
