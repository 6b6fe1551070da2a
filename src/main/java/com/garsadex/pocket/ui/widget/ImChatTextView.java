package com.garsadex.pocket.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of a chat-like item; links in text the user sent himself take the text's own colour,
 * links in others' text the normal link colour.
 */
public class ImChatTextView extends TextView {

    private boolean selfData;

    private ColorStateList normalLinkColors;

    public ImChatTextView(Context context) {
        super(context);
    }

    public ImChatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImChatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isSelfData() {
        return selfData;
    }

    public void setSelfData(boolean selfData) {
        if (selfData && !this.selfData) {
            normalLinkColors = getLinkTextColors();
        } else if (!selfData && this.selfData && normalLinkColors != null) {
            setLinkTextColor(normalLinkColors);
        }
        this.selfData = selfData;
        if (selfData) {
            setLinkTextColor(getCurrentTextColor());
        }
    }
}
