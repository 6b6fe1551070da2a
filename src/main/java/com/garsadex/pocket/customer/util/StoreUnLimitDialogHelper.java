/*
 * Builds the dialog shown when a usage limit is reached for one of three record types; it states
 * the limit and offers two ways out. limitType picks the title, the tip with the count, the first
 * link's text and the store detail page that link opens. The second link, to the professional
 * edition order page, is the same for every type. The message is one spannable text with two
 * clickable spans, and the dialog closes through its button or a link.
 */
package com.garsadex.pocket.customer.util;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.ExtendedFieldDialogBuilder;
import com.garsadex.procuratorate.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StoreUnLimitDialogHelper {
    /**
     * Source-retained marker for the limitType argument. It lists no values, so nothing checks the
     * argument at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LimitType {
    }

    /**
     * @param limitType 功能类型：1 客户，2 销售机会，3 订单
     * @param count 功能限制数
     */
    public static BaseDialogBuilder createLimitDialog(final Activity activity, @LimitType int limitType, int count) {
        // dialog is final so that the button and link listeners can dismiss it.
        final ExtendedFieldDialogBuilder dialog = new ExtendedFieldDialogBuilder(activity, false).finishSelf();
        dialog.getButtonsPart().setText(R.string.know);
        dialog.getButtonsPart().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        SpannableStringBuilder textBuffer = new SpannableStringBuilder();
        String firstTipText = "";
        String linkTextOne = "";
        // Separator between the two links; it puts each link on its own line with the "or" text
        // between them.
        String linkDuli = "\n" + activity.getString(R.string.or) + "\n";
        String linkTextTow = activity.getString(R.string.app_name) + activity.getString(R.string.store_professional);
        View.OnClickListener listener0 = null;
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppRouter.StoreIntents.startProfessionalSubmitOrder(activity, null, true);
            }
        };
        // Values other than 1, 2 and 3 leave the title unset, the tip and first link empty and
        // listener0 null, so the first link does nothing.
        if (limitType == 1) {
            dialog.getMessagePart().setTitle(activity.getString(R.string.limit_warn_title, activity.getString(R.string.app_name_customer)));
            firstTipText = activity.getString(R.string.limit_warn_tips, activity.getString(R.string.app_name_customer), String.valueOf(count));
            linkTextOne = activity.getString(R.string.app_store) + "(" + activity.getString(R.string.store_title_customer_unlimit) + ")";
            listener0 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AppRouter.StoreIntents.startCommonStoreDetail(activity, "customerUnLimit", "144705271616603025866", null, false);
                }
            };
        } else if (limitType == 2) {
            dialog.getMessagePart().setTitle(activity.getString(R.string.limit_warn_title, activity.getString(R.string.app_name_sales_opp)));
            firstTipText = activity.getString(R.string.limit_warn_tips, activity.getString(R.string.app_name_sales_opp), String.valueOf(count));
            linkTextOne = activity.getString(R.string.app_store) + "(" + activity.getString(R.string.store_title_salesopp_unlimit) + ")";
            listener0 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AppRouter.StoreIntents.startCommonStoreDetail(activity, "salesoppUnLimit", "144705271616603025868", null, false);
                }
            };
        } else if (limitType == 3) {
            dialog.getMessagePart().setTitle(activity.getString(R.string.limit_warn_title, activity.getString(R.string.app_name_crm_order)));
            firstTipText = activity.getString(R.string.limit_warn_tips, activity.getString(R.string.app_name_crm_order), String.valueOf(count));
            linkTextOne = activity.getString(R.string.app_store) + "(" + activity.getString(R.string.store_title_order_unlimit) + ")";
            listener0 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AppRouter.StoreIntents.startCommonStoreDetail(activity, "crmOrderUnLimit", "144705271616603025867", null, false);
                }
            };
        }
        // The text is laid out as tip, first link, separator, second link. The span offsets below
        // are found by searching this combined text.
        textBuffer.append(firstTipText);
        textBuffer.append(linkTextOne);
        textBuffer.append(linkDuli);
        textBuffer.append(linkTextTow);


        // Any exception or error while adding spans is logged, and the dialog is still shown with
        // whatever spans were set before the failure.
        try {
            // A final copy is needed because listener0 is reassigned above, and an anonymous class
            // can only capture an effectively final local.
            final View.OnClickListener listener0ref = listener0;

            ClickableSpan cSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener0ref != null) {
                        listener0ref.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Both spans draw in the link colour without underline, which replaces
                    // ClickableSpan's default look.
                    ds.setColor(activity.getResources().getColor(R.color.public_color_link));
                    ds.setUnderlineText(false);
                }
            };
            // indexOf returns the first match, so the span covers the link only if the same text
            // does not appear earlier in the tip.
            int index1 = textBuffer.toString().indexOf(linkTextOne);
            textBuffer.setSpan(cSpan1, index1, index1 + linkTextOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            ClickableSpan cSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(activity.getResources().getColor(R.color.public_color_link));
                    ds.setUnderlineText(false);
                }
            };
            textBuffer.setSpan(cSpan2, textBuffer.toString().indexOf(linkTextTow), textBuffer.toString().indexOf(linkTextTow) + linkTextTow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception | Error e) {
            AppLogger.error("StoreUnLimitDialogHelper",e);
        }

        dialog.getContentView().setText(textBuffer);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the links would not respond.
        dialog.getContentView().getTextView().setMovementMethod(LinkMovementMethod.getInstance());
        // Not cancelable, so the dialog closes through its button or one of the links.
        dialog.setCancelable(false);
        return dialog;
    }

}
