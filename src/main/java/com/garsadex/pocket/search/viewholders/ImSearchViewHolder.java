/*
 * Shows an instant-message search row on top of ImLineViewHolder. Both bind methods take Object
 * and cast it to SearchImLineVo, so callers must pass that type or a ClassCastException is thrown.
 * bindGroupAvatar binds the message content and then, for a group, overwrites the name with the
 * group name. It then feeds the member list into a composite avatar 64dp wide, and any failure in
 * that step is logged rather than thrown.
 */
package com.garsadex.pocket.search.viewholders;

import android.util.Log;
import android.view.View;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.expenses.wedgit.ImageAvatarView;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.search.vo.SearchImLineVo;
import com.garsadex.procuratorate.R;

/**
 * 即时消息搜索
 */
public class ImSearchViewHolder extends ImLineViewHolder {

    public ImageAvatarView avatarView;

    public ImSearchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View view) {
        // Calls super first so the parent's views, such as nameText, are looked up before this
        // row's avatar view.
        super.initViews(view);
        avatarView = (ImageAvatarView) view.findViewById(R.id.img_head_avatar);
    }

    @Override
    public void bindAvatar(Object t, String keyword, ImageWorker imageWorker) {
        // Content binding replaces the default avatar step, so the base click-listener wiring is
        // not reached through this path.
        super.bindContent((SearchImLineVo) t, keyword);
    }

    @Override
    public void bindGroupAvatar(Object object, String keyword, ImageWorker imageWorker, ImageWorker groupImageWorker) {
        SearchImLineVo t = (SearchImLineVo) object;
        bindAvatar(t, keyword, imageWorker);
        try {
            // Set after bindAvatar, so the group name replaces whatever name the content binding
            // wrote.
            if (t.group != null) {
                nameText.setText(t.group.getName());
            }
            // The image worker and width are set before the member list is handed over.
            avatarView.setImageWorker(imageWorker);
            avatarView.setDpWidth(64);
            avatarView.setContacts(t.members);
        } catch (Exception e) {
            AppLogger.error("MsgViewHolder", "多个头像实现出现问题:" + Log.getStackTraceString(e));
        }

    }

}
