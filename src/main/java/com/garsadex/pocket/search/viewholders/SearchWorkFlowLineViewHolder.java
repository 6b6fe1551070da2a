/*
 * Binds one workflow search result row. The title goes on the main line. The sub line shows the
 * content item that contains a keyword word, or the first item when none does, and it is hidden
 * when the row has no items. The three overrides cast the untyped row data and pass it to
 * bindContent, bindImage and openDetail, which each call the parent's implementation first.
 * Tapping a row opens the approval screen for the row's server id.
 */
package com.garsadex.pocket.search.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.search.vo.SearchWorkFlowLineVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

public class SearchWorkFlowLineViewHolder extends AvatarTextViewHolder {


    public ImageView avatarView;
    public TextView mainText2;
    public TextView subText3;

    @Override
    public void bindClickListener(Object data, String keyword) {
        SearchWorkFlowLineVo vo=(SearchWorkFlowLineVo)data;
        bindContent(vo,keyword);
    }


    @Override
    public void onItemClick(Object data, String keyword) {
        SearchWorkFlowLineVo vo=(SearchWorkFlowLineVo)data;
        openDetail(vo,keyword);
    }

    @Override
    public void bindAvatar(Object data, String keyword, ImageWorker imageWorker) {
        SearchWorkFlowLineVo vo=(SearchWorkFlowLineVo)data;
        bindImage(vo,keyword,imageWorker);
    }

    public SearchWorkFlowLineViewHolder(View view){
        super(view);
    }

    /**
     * Looks up this holder's own three views without calling super.initViews, and the methods
     * below work through these fields.
     */
    @Override
    protected void initViews(View view) {
        avatarView = (ImageView)view.findViewById(R.id.img_avatar);
        mainText2 = (TextView)view.findViewById(R.id.txt_main);
        subText3 = (TextView)view.findViewById(R.id.txt_sub);
    }

    /**
     * Calls the parent's bindClickListener directly, because this class's override delegates back
     * here and would recurse.
     */
    public void bindContent(SearchWorkFlowLineVo vo, String keyword) {
        //绑定点击事件
        super.bindClickListener(vo,keyword);

        //显示工作流标题
        if (null == vo.title) {
            vo.title = "";
        }
        subText3.setVisibility(View.VISIBLE);
        mainText2.setSingleLine();
        mainText2.setEllipsize(TextUtils.TruncateAt.END);
        mainText2.setText(vo.title);
        subText3.setMaxLines(2);
        subText3.setEllipsize(TextUtils.TruncateAt.END);

        //获取所找内容
        boolean flag = false;
        if (CollectionUtils.isNotEmpty(vo.contentItems)) {
            loop:
            for (int i = 0; i < vo.contentItems.size(); i ++) {
                SearchWorkFlowLineVo.ContentItem item = vo.contentItems.get(i);
                if (null == item.value) {
                    // A null value is replaced in the item itself, so the lowercase search below
                    // cannot throw.
                    item.value = "";
                }
                // The pattern splits on runs of spaces or apostrophes, so "foo bar" gives
                // ["foo","bar"] and each word is tried on its own. Matching is case-insensitive
                // and runs on the raw value, before rich-text conversion.
                String[] strs = keyword.split("[' ']+");
                // A keyword made only of separators, such as "  ", splits into an empty array, so
                // the whole keyword is searched instead. An empty keyword splits into one empty
                // string, which every value contains, so the first item matches.
                if (strs.length <= 0) {
                    strs = new String[] {keyword};
                }
                for (String str : strs) {
                    if (item.value.toLowerCase().indexOf(str.toLowerCase()) != -1) {
                        String value = RichTextCodec.toPlainText(item.value);
                        applyHighlightSuffix(subText3,getTextLimit(subText3),value,keyword,2,item.name+"\uff1a");
                        flag = true;
                        // The labelled break leaves both loops at the first matching item, so
                        // later items are never checked.
                        break loop;
                    }
                }
            }

            //列表显示第一项
            if(!flag) {
                // Reached only when nothing matched. The list is non-empty here, and the loop has
                // already turned every null value into an empty string.
                SearchWorkFlowLineVo.ContentItem item = vo.contentItems.get(0);
                String value = RichTextCodec.toPlainText(item.value);
                subText3.setText(item.name+"\uff1a"+value);
            }
        }  else {
            subText3.setVisibility(View.GONE);
        }

    }

    public void bindImage(SearchWorkFlowLineVo vo, String keyword, ImageWorker imageWorker) {
        super.bindAvatar(vo,keyword,imageWorker);

        // The contact thumbnail is loaded only when applyDeletedState returns false, and
        // vo.contact must be non-null on that path.
        boolean res = ContactViewUtils.applyDeletedState(avatarView,
                null,
                imageWorker,
                vo.contact, 0L);
        if (!res) {
            imageWorker.displayImage(PictureInfo.newContactSmall(vo.contact.thumbLabel),
                 vo.contact.name, avatarView);
        }
    }

    public void openDetail(SearchWorkFlowLineVo vo,String keyword) {
        Context context=itemView.getContext();
        // The keyword is not used; only vo.serverId selects the approval to open.
        AppRouter.WorkflowIntents.startApprovalActivity(context,vo.serverId);
    }
}
