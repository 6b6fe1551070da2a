package com.garsadex.pocket.common.text;

import android.content.Context;

import com.garsadex.pocket.common.emoji.EmojiMessageParser;

/**
 * Formats message text for display: the emoji names in it become emoji pictures.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * @param outside true for text shown outside a chat bubble (larger emoji), false inside one or
     *                in the input box
     */
    public static CharSequence format(String content, Context context, boolean outside) {
        if (content == null) {
            return "";
        }
        return EmojiMessageParser.buildEmojiSpans(content, context, outside);
    }
}
