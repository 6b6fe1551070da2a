/*
 * Sets a TextView's text so it fits in maxLines lines at a given pixel width. It measures the text
 * with a StaticLayout in the view's paint and cuts the last kept line with an ellipsis itself.
 */
package com.garsadex.pocket.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Fits a title into a width: at most maxLines lines, the rest cut with an ellipsis.
 */
public class TextStyleUtils {

    private TextStyleUtils() {
    }

    public static void applyStyle(TextView view, int width, String text, int maxLines) {
        if (text == null) {
            text = "";
        }
        view.setMaxLines(Math.max(1, maxLines));
        view.setEllipsize(TextUtils.TruncateAt.END);
        // A width of zero or less cannot be measured, so the whole text is set and the view's own
        // maxLines and ellipsize apply.
        if (width <= 0) {
            view.setText(text);
            return;
        }
        StaticLayout layout = new StaticLayout(text, view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        if (layout.getLineCount() <= maxLines) {
            view.setText(text);
            return;
        }
        int lastStart = layout.getLineStart(maxLines - 1);
        CharSequence last = TextUtils.ellipsize(text.substring(lastStart), view.getPaint(), width, TextUtils.TruncateAt.END);
        view.setText(text.substring(0, lastStart) + last);
    }
}
