/*
 * Shows a field-work record row in the avatar-and-text layout. The content takes up to two
 * ellipsized, keyword-highlighted lines, and the sub line is either a 'customer deleted' message
 * or the customer label and name on one ellipsized line. The creator's avatar is loaded unless a
 * deleted state is drawn instead. A click opens the record's detail screen, but only when the
 * context is an Activity.
 */
package com.garsadex.pocket.search.viewholders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.search.vo.SearchLegworkLineVo;
import com.garsadex.procuratorate.R;

/**
 * 外勤
 */
public class LegworkSearchViewHolder extends AvatarTextViewHolder<SearchLegworkLineVo> {

    public LegworkSearchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClick(SearchLegworkLineVo t, String keyword) {
        openLegwork(t, keyword);
    }

    @Override
    public void bindClickListener(SearchLegworkLineVo t, String keyword) {
        bindLegwork(t, keyword);
    }

    public void bindLegwork(SearchLegworkLineVo t, String keyword) {
        // Calls super to attach the click handler; this class's override routes back here and
        // would otherwise recurse.
        super.bindClickListener(t, keyword);

        mainText.setMaxLines(2);
        mainText.setEllipsize(TextUtils.TruncateAt.END);
        {// content
            String content = RichTextCodec.escape(t.content);
            // The 2 passed as maxLines matches setMaxLines above.
            applyHighlightColor(mainText, getTextLimit(mainText), content, keyword, 2);
        }

        {// customerName
            if (t.customerDeleted) {
                this.subText.setText(R.string.legwrk_customer_has_del);
            } else {
                // A null customer name is replaced on the value object, so the line reads as the
                // label followed by ":" instead of ending in "null".
                if (t.customerName == null) {
                    t.customerName = "";
                }
                String customerKey = itemView.getContext().getString(R.string.app_name_customer);
                this.subText.setText(customerKey + ":" + t.customerName);
            }
            // Applied in both branches, so the deleted message is also limited to one ellipsized
            // line.
            subText.setSingleLine();
            subText.setEllipsize(TextUtils.TruncateAt.END);
        }

    }

    @Override
    public void bindAvatar(SearchLegworkLineVo t, String keyword, ImageWorker imageWorker) {
        super.bindAvatar(t, keyword, imageWorker);
        // The thumbnail is loaded only when applyDeletedState returns false, meaning it did not
        // already handle the avatar.
        if (!ContactViewUtils.applyDeletedState(avatarImage, null, imageWorker, t.createBy, t.createdById)) {
            imageWorker.displayImage(PictureInfo.newContactSmall(t.createBy.thumbLabel), t.createBy.name, avatarImage);
        }
    }

    @Override
    public int getMaxLength() {
        return 6;
    }

    public void openLegwork(SearchLegworkLineVo t, String keyword) {
        if (itemView.getContext() instanceof Activity) {
            // The 0L second argument is passed as is; without an Activity context the click has no
            // effect.
            IntentManager.LegworkIntents.startLegWrkDetail((Activity) (itemView.getContext()), t.serverId, 0L);
        }
    }

}
