/*
 * Builds a two-part text for a TextView: a plain message followed by a word carrying a
 * TextViewClickColorSpan. It then enables link handling so the span receives taps. The retry form
 * reads both strings from resources and tags the span RESEND; the plain form uses NONE.
 */
package com.garsadex.pocket.ui.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * The line under an item that failed to send: a message followed by a tappable word.
 */
public class FailTipHelper {

    private static final String LINK_COLOR = "#3f8fe6";

    private FailTipHelper() {
    }

    /** "发送失败，重试" with "重试" tappable (action RESEND). */
    public static void showRetryTip(TextView view, TextViewClickColorSpan.OnSpanClickListener listener) {
        show(view, view.getResources().getString(R.string.ui_send_failed), view.getResources().getString(R.string.ui_retry),
                TextViewClickColorSpan.ClickAction.RESEND, listener);
    }

    /** The message and then word, word tappable. */
    public static void showTip(TextView view, String message, String word, TextViewClickColorSpan.OnSpanClickListener listener) {
        show(view, message, word, TextViewClickColorSpan.ClickAction.NONE, listener);
    }

    private static void show(TextView view, String message, String word, TextViewClickColorSpan.ClickAction action,
            TextViewClickColorSpan.OnSpanClickListener listener) {
        // A null message becomes empty, so the span then starts at 0.
        SpannableStringBuilder sb = new SpannableStringBuilder(message == null ? "" : message);
        // The span starts at the message length, for example a 5-character message puts the span
        // from index 5 to the end.
        int start = sb.length();
        // With a null word no span is added, and the view shows only the message.
        if (word != null) {
            sb.append(word);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            sb.setSpan(new TextViewClickColorSpan(LINK_COLOR, action, listener), start, sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(sb);
        // Without LinkMovementMethod, the TextView would not pass taps to the clickable span.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
