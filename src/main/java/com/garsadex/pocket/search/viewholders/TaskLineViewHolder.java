/*
 * Shows a search row for a task. bindContent shows the decoded task content with the keyword
 * highlighted and hides the two sub lines and the tag image. bindTaskAvatar shows either the
 * creator's avatar or a completed icon, and openTask opens the task details on click. The
 * Object-typed overrides cast to SearchTaskLineVo and forward to these methods; the two binders
 * call the matching base method first.
 */
package com.garsadex.pocket.search.viewholders;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.search.activity.SearchMainActivity;
import com.garsadex.pocket.search.vo.SearchTaskLineVo;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
 * 搜索任务信息的ViewHolder
 *
 */
public class TaskLineViewHolder extends BaseSearchViewHolder {

    public ImageView headImage; //任务发起人头像,已完成的任务显示完成图标
    public TextView missionContentText; //任务内容
    public TextView subText1;
    public TextView subText2;
    public ImageView tagImage;

    public TaskLineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClick(Object object, String strHighlight) {
        openTask((SearchTaskLineVo) object, strHighlight);
    }

    @Override
    public void bindAvatar(Object object, String keyword, ImageWorker userImgWorker) {
        bindTaskAvatar((SearchTaskLineVo) object, keyword, userImgWorker);
    }

    @Override
    public void bindClickListener(Object object, String strHighlight) {
        bindContent((SearchTaskLineVo) object, strHighlight);
    }

    @Override
    protected void initViews(View v) {
        headImage = (ImageView) v.findViewById(R.id.img_head);
        missionContentText = (TextView) v.findViewById(R.id.txt_mission_content);
        subText1 = (TextView) v.findViewById(R.id.txt_sub_1);
        subText2 = (TextView) v.findViewById(R.id.txt_sub_2);
        tagImage = (ImageView) v.findViewById(R.id.img_tag);
    }

    public void bindContent(SearchTaskLineVo vo, String strHighlight) {
        super.bindClickListener(vo, strHighlight);

        // Null content is replaced on the value object itself before decoding.
        if (vo.content == null) {
            vo.content = "";
        }

        missionContentText.setMaxLines(2);
        missionContentText.setEllipsize(TextUtils.TruncateAt.END);

        String content = RichTextCodec.toPlainText(vo.content);
        int limit = getTextLimit(missionContentText);
        applyHighlightColor(missionContentText, limit, content, strHighlight, 2);
        // subText1, subText2 and tagImage are hidden on every bind and never filled here.
        subText1.setVisibility(View.GONE);
        subText2.setVisibility(View.GONE);
        tagImage.setVisibility(View.GONE);
    }

    @Override
    public int getTextLimit(TextView tv) {
        Resources res = tv.getResources();
        // The limit is the screen width minus 89 dp, the same as the avatar-text rows.
        return res.getDisplayMetrics().widthPixels - DensityUtils.dpToPx(res, (77 + 12));
    }

    @Override
    public void applyHighlightColor(TextView textView, int limit, String content, String keyword, int maxLines) {
        // Uses 6 as the last argument, where the notification, sales and schedule rows use 10.
        ClipboardUtils.highlight(textView, limit, content, keyword, maxLines, 6);
    }

    public void bindTaskAvatar(SearchTaskLineVo vo, String strHighlight, ImageWorker workerUser) {
        super.bindAvatar(vo, strHighlight, workerUser);

        // Unfinished tasks show the creator. When applyDeletedState returns false, the creator's
        // thumbnail and name go to the image worker, which reads vo.createBy; when it returns
        // true, this method sets nothing more. Finished tasks always show the fixed completed
        // drawable.
        if (vo.status != Task.TaskStatue.TS_FINISHED) {
            boolean result = ContactViewUtils.applyDeletedState(headImage, null, workerUser, vo.createBy, vo.createdById);
            if (!result) {
                workerUser.displayImage(PictureInfo.newContactSmall(vo.createBy.thumbLabel), vo.createBy.getName(), headImage);
            }
        } else {
            headImage.setImageResource(R.drawable.ico_mission_complete_head);
        }
    }

    public void openTask(SearchTaskLineVo vo, String strHighlight) {
        // Task details open only from an Activity context. SearchMainActivity.class is passed for
        // both class arguments, along with the serverId.
        if (this.itemView.getContext() instanceof Activity) {
            AppRouter.MissionIntents.startMissionDetailsDefault((Activity) this.itemView
                            .getContext(), vo.serverId, SearchMainActivity.class,
                    SearchMainActivity.class);
        }
    }
}
