/*
 * Shows an expense row in the avatar-and-text layout. The title goes on one ellipsized,
 * keyword-highlighted line, and the sub line gives the creator's name, a money label and the
 * formatted amount. The creator's avatar is loaded unless ContactViewUtils already drew a deleted
 * state. A click opens the expense approval screen for serverId2, tagged with the source string
 * "enter_from_search".
 */
package com.garsadex.pocket.search.viewholders;

import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.search.vo.SearchExpenseLineVo;
import com.garsadex.procuratorate.R;

/**
 * 费用费用
 */
public class ExpenseSearchViewHolder extends AvatarTextViewHolder<SearchExpenseLineVo> {

    public ExpenseSearchViewHolder(View itemView) {
        super(itemView);
    }


    
    
    
    @Override
    public void onItemClick(SearchExpenseLineVo t, String keyword) {
        openExpense(t, keyword);
    }

    public void openExpense(SearchExpenseLineVo t, String keyword) {
        ExpenseNavigator.openExpenseApproval(itemView.getContext(), t.serverId2, false, "enter_from_search");

    }

    
    @Override
    public void bindClickListener(SearchExpenseLineVo t, String keyword) {
        // Text binding is routed through bindClickListener, so it runs from both bind and
        // bindAvatar.
        bindExpense(t, keyword);
    }

    public void bindExpense(SearchExpenseLineVo t, String keywrod) {
        // Calls super to attach the click handler without recursing into this class's override.
        super.bindClickListener(t, keywrod);
        mainText.setSingleLine();
        mainText.setEllipsize(TextUtils.TruncateAt.END);

        String content = RichTextCodec.escape(t.title);
        // Passes maxLines 1 to match the single-line setting above, with the limit taken from
        // getTextLimit for this view.
        applyHighlightColor(mainText, getTextLimit(mainText), content, keywrod, 1);
        // A null creator gives an empty name. For a creator named Zhang the line reads "Zhang：",
        // followed by the localized money label and the formatted amount.
        String subText = ( t.createBy == null ? "" : t.createBy.name) + ""
                + "：" + itemView.getResources().getString(R.string.expenses_money_title2) + ExpenseWorkflowUtils.formatAmount(t.amount);
        this.subText.setText(subText);

    }

    @Override
    public void bindAvatar(SearchExpenseLineVo t, String keyword, ImageWorker imageWorker) {
        super.bindAvatar(t, keyword, imageWorker);

        // When applyDeletedState returns true it has already handled the avatar, so the creator's
        // thumbnail is only loaded when it returns false.
        if (!ContactViewUtils.applyDeletedState(avatarImage, null, imageWorker, t.createBy, t.createdById)) {
            imageWorker.displayImage(PictureInfo.newContactSmall(t.createBy.thumbLabel), t.createBy.name, avatarImage);

        }
    }
}
