/*
 * A TextView that shows a title followed by clickable fragments and handles their clicks itself,
 * without a movement method. setClickableText appends each item's text with a ClickableSpan that
 * hands the item to the listener. Once the text is spannable and laid out, onTouchEvent maps the
 * touch point to a character offset and claims the event only when a span lies under it. All other
 * touches return false, so the parent still receives them.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 含可点击片段的 TextView: 只有点在可点击片段上的触摸才由它处理, 其它触摸照常交给父 view
 * (LinkMovementMethod 会吃掉整个 view 的触摸).
 */
public class TextViewFixTouch extends TextView {

    /** 一个可点击片段: text 是显示的文字, data 是点击时交给监听的数据 */
    public static class ClickableTextItem {
        public String text;
        public String data;
    }

    public interface OnClickableSpanListener {
        void onClickableSpan(ClickableTextItem item);
    }

    public TextViewFixTouch(Context context) {
        super(context);
    }

    public TextViewFixTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 显示 title 和其后的各可点击片段 */
    public void setClickableText(String title, List<ClickableTextItem> items, final OnClickableSpanListener listener) {
        // A null title becomes empty text, so the fragments then start at offset 0.
        SpannableStringBuilder builder = new SpannableStringBuilder(title == null ? "" : title);
        // Uses the theme's default link color when there is one; otherwise it falls back to the
        // fixed color 0xFF3F7FD0.
        final int linkColor = getLinkTextColors() != null ? getLinkTextColors().getDefaultColor() : 0xFF3F7FD0;
        if (items != null) {
            for (final ClickableTextItem item : items) {
                // Null items and items without text get no span and are never reported to the
                // listener.
                if (item == null || item.text == null) {
                    continue;
                }
                // The start is read before the append, so the span covers exactly this item's text
                // and nothing earlier.
                int start = builder.length();
                builder.append(item.text);
                // Each span captures its own final item, so a click reports the fragment that was
                // tapped.
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onClickableSpan(item);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(linkColor);
                        // Fragments take the link color but are drawn without an underline.
                        ds.setUnderlineText(false);
                    }
                }, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        // getLayout() is null until the view has been laid out; in that case, or for plain text,
        // normal TextView handling applies.
        if (!(text instanceof Spannable) || layout == null) {
            return super.onTouchEvent(event);
        }
        // Converts view coordinates to layout coordinates by removing the padding and adding the
        // scroll offset.
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spannable) text).getSpans(offset, offset, ClickableSpan.class);
        // getOffsetForHorizontal clamps a point past the end of a line to the line's last offset,
        // which may sit inside a span. The getLineRight check stops such touches from counting as
        // link taps.
        if (spans.length == 0 || x > layout.getLineRight(line)) {
            // Not on a link: the touch goes on to the parent.
            return false;
        }
        // DOWN and MOVE on a link are consumed too, so the view keeps the gesture; the click fires
        // only on UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            spans[0].onClick(this);
        }
        return true;
    }
}
