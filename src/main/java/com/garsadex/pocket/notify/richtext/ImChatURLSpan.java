/*
 * Link span for announcement text that draws in one fixed color with no underline, while clicks
 * keep URLSpan's normal handling.
 */
package com.garsadex.pocket.notify.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * 公告正文中的链接：指定颜色，不加下划线；点击时按URLSpan打开
 */
public class ImChatURLSpan extends URLSpan {
    private final int color;

    public ImChatURLSpan(String url, int color) {
        super(url);
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
