package com.garsadex.pocket.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * TextView helpers: copying its text, counting the lines it takes.
 */
public class TextViewUtils {

    private TextViewUtils() {
    }

    public static void copyText(CharSequence text) {
        ClipboardUtils.copy(text);
    }

    /** How many lines the view's text takes at the width, in the view's paint. */
    public static int measureLineCount(TextView view, int width) {
        CharSequence text = view.getText();
        if (text == null || text.length() == 0 || width <= 0) {
            return 0;
        }
        StaticLayout layout = new StaticLayout(text, view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
        return layout.getLineCount();
    }
}
