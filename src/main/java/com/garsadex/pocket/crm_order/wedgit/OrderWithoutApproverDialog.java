/*
 * Builds a dialog body on top of BaseDialog, with a message, a tips line and a content area that
 * can be padded. bindContent finds the three views, so every setter here must run after it.
 * setMessageWithLink can turn one word of the message into a tappable link that forwards taps to
 * the caller's listener.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.BaseDialog;
import com.garsadex.procuratorate.R;

@Deprecated
public class OrderWithoutApproverDialog extends BaseDialog {
    private LinearLayout contentLayout;
    private TextView messageView;
    private TextView tipsView;

    public OrderWithoutApproverDialog(Context context) {
        super(context);
    }

    @Override
    protected Integer getContentLayoutId() {
        return R.layout.view_content_of_order_without_approver_dialog;
    }

    @Override
    protected void bindContent(View content) {
        contentLayout = (LinearLayout) content.findViewById(R.id.ll_content_of_order_without_approver);
        messageView = (TextView) content.findViewById(R.id.tv_msg_of_order_without_approver);
        tipsView = (TextView) content.findViewById(R.id.tv_tips_of_order_without_approver);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void setMessageWithLink(String message, final String toClick, final View.OnClickListener listener) {
        // Only the first occurrence of toClick is linked, since both ends of the span come from
        // indexOf; for example, "Tap here now" with "here" spans characters 4 to 8. When toClick
        // is absent the text is set plain.
        if (message.contains(toClick)) {
            try {
                SpannableStringBuilder ssb = new SpannableStringBuilder(message);
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        int color = context.getResources().getColor(R.color.public_color_link);
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                };
                ssb.setSpan(clickSpan, message.indexOf(toClick), message.indexOf(toClick) + toClick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                messageView.setText(ssb);
                // Without LinkMovementMethod the TextView would not route taps to the
                // ClickableSpan.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                // Any failure while building the span falls back to the plain message.
                setMessage(message);
                e.printStackTrace();
            }
        } else {
            setMessage(message);
        }
    }

    public void adjustContentTop() {
        setTitleVisibility(View.GONE);
        // Hides the title and pads only the top of the content by the dimension resource, keeping
        // left, right and bottom at zero.
        contentLayout.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.single_dialog_title_margin_top), 0, 0);
    }

    public void hideTips() {
        tipsView.setVisibility(View.GONE);
    }

    public void hideTitle() {
        setTitleVisibility(View.GONE);
    }

    /** The dialog has only its confirm button, so there is no second button to hide. */
    public void hideNegativeButton() {
    }
}
