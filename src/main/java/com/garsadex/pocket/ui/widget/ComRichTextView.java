package com.garsadex.pocket.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.utils.ClipboardUtils;

/**
 * Read-only rich text: its links (ClickableColorSpan) react to taps, and a long press copies the
 * text unless another long-click callback is set.
 */
public class ComRichTextView extends TextView {

    /** Long press on the view; copies its text. Subclasses change what a long press does. */
    public class LongClickCallback implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            ClipboardUtils.copy(getText());
            return true;
        }
    }

    public ComRichTextView(Context context) {
        super(context);
    }

    public ComRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComRichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Makes the links clickable and the long press copy the text. */
    public void initView() {
        setMovementMethod(LinkMovement.getInstance());
        setOnLongClickListener(new LongClickCallback());
    }
}
