/*
 * Shows a search row for a notification. The title goes into mainText and the decoded content into
 * subText, both highlighted with the keyword, and the creator's avatar goes into avatarImage. The
 * Object-typed overrides cast to SearchNotifyLineVo and forward to bindContent, bindContactAvatar
 * and openNotify; the two binders call the base methods first.
 */
package com.garsadex.pocket.search.viewholders;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.search.vo.SearchNotifyLineVo;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.DensityUtils;

/**
 * 搜索的通知信息条目的ViewHolder
 *
 */
public class NotifyLineViewHolder extends AvatarTextViewHolder {

    public NotifyLineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClick(Object object, String strHighlight) {
        openNotify((SearchNotifyLineVo) object, strHighlight);
    }

    @Override
    public void bindAvatar(Object object, String keyword, ImageWorker imageWorker) {
        bindContactAvatar((SearchNotifyLineVo) object, keyword, imageWorker);
    }

    @Override
    public void bindClickListener(Object object, String strHighlight) {
        bindContent((SearchNotifyLineVo) object, strHighlight);
    }

    public void bindContent(SearchNotifyLineVo vo, String strHighlight) {
        super.bindClickListener(vo, strHighlight);
        // One limit, measured from mainText, serves both lines. The title is highlighted with the
        // fixed 1 and 6, and the content with 2 lines and 10.
        int limit = getTextLimit(mainText);
        applyHighlight(mainText, limit, vo.title, strHighlight);
        String content = RichTextCodec.toPlainText(vo.content);
        applyHighlightColor(subText, limit, content, strHighlight, 2);

        // The line counts and end ellipsis are applied after the highlight calls have set the
        // text.
        mainText.setMaxLines(1);
        mainText.setEllipsize(TextUtils.TruncateAt.END);
        subText.setMaxLines(2);
        subText.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void bindContactAvatar(SearchNotifyLineVo vo, String strHighlight, ImageWorker workerUser) {
        super.bindAvatar(vo, strHighlight, workerUser);

        // Passing null for the name view means only the avatar reflects a deleted creator. When
        // applyDeletedState returns false, the creator's thumbnail is loaded, which reads
        // vo.createBy.
        boolean result = ContactViewUtils.applyDeletedState(avatarImage, null, workerUser, vo.createBy, vo.createdById);
        if (!result) {
            workerUser.displayImage(PictureInfo.newContactSmall(vo.createBy.thumbLabel), vo.createBy.name, avatarImage);
        }
        avatarImage.setOnClickListener(null);// 全部搜索此处默认点击无反应
    }

    @Override
    public int getTextLimit(TextView tv) {
        Resources res = tv.getResources();
        return res.getDisplayMetrics().widthPixels - DensityUtils.dpToPx(res, (77 + 12));
    }

    @Override
    public void applyHighlight(TextView textView, int limit, String content, String keyword) {
        ClipboardUtils.highlight(textView, limit, content, keyword, 1, 6);
    }

    @Override
    public void applyHighlightColor(TextView textView, int limit, String text, String strHighlight, int maxLines) {
        // This passes 10 directly rather than getMaxLength(), so overriding getMaxLength does not
        // affect this row's content line.
        ClipboardUtils.highlight(textView, limit, text, strHighlight, maxLines, 10);
    }

    public void openNotify(SearchNotifyLineVo vo, String strHighlight) {
        // The calling screen's simple class name is sent, with the serverId and true, to the
        // notification detail screen.
        AppRouter.NotifyIntents.startNotifyContent(this.itemView.getContext(), vo.serverId, this.itemView.getContext().getClass().getSimpleName(), true);
    }
}
