/*
 * Shows a search row for a chat conversation, or for several matching messages merged into one
 * row. The Object-typed overrides cast to SearchImLineVo and forward to bindContent,
 * bindContactAvatar, bindGroupInfo and openChat; the three binders call the matching base method
 * first. Both avatar binders write headImage and nameText, so where both set them, the later call
 * wins. mergeCount drives the split: above 1, the row shows a record count with no time, and a
 * click opens a second-level list of the merged lines; otherwise the row shows the message and a
 * click opens the chat.
 */
package com.garsadex.pocket.search.viewholders;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.search.vo.SearchImLineVo;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * IM消息ViewHolder
 *
 */
public class ImLineViewHolder extends BaseSearchViewHolder {

    public ImageView headImage;//头像
    public TextView numText;//群成员人数
    public TextView lastTimeText;//最后一条消息的时间
    public TextView nameText;//会话名称
    public TextView lastContentText;//最后一条消息的内容，合并多条时显示记录条数

    public ImLineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View v) {
        v.findViewById(R.id.txt_icon).setVisibility(View.GONE);
        v.findViewById(R.id.txt_draft_tag).setVisibility(View.GONE);
        headImage = (ImageView) v.findViewById(R.id.img_head);
        lastTimeText = (TextView) v.findViewById(R.id.txt_chat_last_time);
        nameText = (TextView) v.findViewById(R.id.txt_chat_name);
        numText = (TextView) v.findViewById(R.id.txt_chat_num);
        lastContentText = (TextView) v.findViewById(R.id.txt_chat_last_content);
    }

    @Override
    public void onItemClick(Object object, String strHighlight) {
        openChat((SearchImLineVo) object, strHighlight);
    }

    @Override
    public void bindAvatar(Object object, String keyword, ImageWorker imageWorker) {
        bindContactAvatar((SearchImLineVo) object, keyword, imageWorker);
    }

    @Override
    public void bindGroupAvatar(Object object, String keyword, ImageWorker userImgWorker, ImageWorker groupImgWorker) {
        bindGroupInfo((SearchImLineVo) object, keyword, userImgWorker, groupImgWorker);
    }

    @Override
    public void bindClickListener(Object object, String strHighlight) {
        bindContent((SearchImLineVo) object, strHighlight);
    }

    /**
     * With mergeCount 3, the text becomes the number_of_record string filled with "3" and the time
     * view is hidden. With 0 or 1, the message and its sortTime are shown.
     */
    public void bindContent(SearchImLineVo vo, String strHighlight) {
        super.bindClickListener(vo, strHighlight);
        if (vo != null) {
            if (vo.mergeCount > 1) {
                lastContentText.setText(lastContentText.getResources().getString(R.string.number_of_record, vo.mergeCount + ""));
            } else {
                String content = RichTextCodec.toPlainText(vo.content);
                lastContentText.setText(content);
                // The limit is the screen width minus 94 dp, from this class's getTextLimit.
                int limit = getTextLimit(lastContentText);
                applyHighlight(lastContentText, limit, vo.content, strHighlight);
            }

            numText.setVisibility(View.GONE);
            // The member count in parentheses, for example "(12)", appears only for IM_GROUP
            // groups. Contact rows and other group types keep it hidden.
            if (vo.group != null && vo.group.type == GroupType.IM_GROUP) {// 群
                numText.setVisibility(View.VISIBLE);
                numText.setText("(" + vo.group.memberCount + ")");
            } else {
                numText.setVisibility(View.GONE);
            }

            if (vo.mergeCount > 1) {
                lastTimeText.setVisibility(View.GONE);
            } else {
                lastTimeText.setVisibility(View.VISIBLE);
                lastTimeText.setText(TimeUtils.formatTime(vo.sortTime, true));
            }
        }
    }

    public void bindContactAvatar(SearchImLineVo vo, String strHighlight, ImageWorker workerUser) {
        super.bindAvatar(vo, strHighlight, workerUser);

        // applyDeletedState decides from the contact and createdById whether to show the deleted
        // state. When it returns false, the contact's thumbnail and name are loaded, which needs
        // vo.contact to be non-null. When it returns true, the worker's default image replaces the
        // avatar.
        boolean result = ContactViewUtils.applyDeletedState(headImage, nameText, workerUser, vo.contact, vo.createdById);
        if (!result) {
            workerUser.displayImage(PictureInfo.newContactSmall(vo.contact.thumbLabel), vo.contact.getName(), headImage);
            nameText.setText(vo.contact.getName());
        } else {
            workerUser.setDefaultImage(headImage);
        }
    }

    public void bindGroupInfo(SearchImLineVo vo, String strHighlight, ImageWorker workerUser, ImageWorker workerGroup) {
        super.bindGroupAvatar(vo, strHighlight, workerUser, workerGroup);
        // A null group leaves the avatar and name as they were. A JOB_RELATED group shows a fixed
        // drawable instead of a loaded thumbnail.
        if (vo.group != null) {
            if (vo.group.type != null && vo.group.type == GroupType.JOB_RELATED) {
                headImage.setImageResource(R.drawable.v2__apps_ic__workflow);
            } else {
                workerGroup.displayImage(PictureInfo.newGroupSmall(vo.group.thumbLabel), headImage);
            }
            nameText.setText(vo.group.getName());
        }
    }

    public void openChat(SearchImLineVo vo, String strHighlight) {
        // Single lines open the chat directly. Groups that are not JOB_RELATED open by localId,
        // JOB_RELATED groups go through openGroupChatFull with localId and orderById, and contacts
        // open with localId and orderById. A line with neither a group nor a contact does nothing
        // on click.
        if (vo.mergeCount <= 1) {
            if (vo.group != null) {
                if (vo.group.type != GroupType.JOB_RELATED) {
                    new ChatNavigator().openGroupChat(itemView.getContext(), vo.group, vo.localId);
                } else {
                    new ChatNavigator().openGroupChatFull(itemView.getContext(), vo.group, null, true, true, null, null, vo.localId, vo.orderById);
                }
            } else if (vo.contact != null) {
                new ChatNavigator().openContactChatOrdered(itemView.getContext(), vo.contact, vo.localId, vo.orderById, new int[0]);
            }
        }

        // 进入消息二级界面
        else {
            // Builds the second-level list from copies of the merged lines, clearing each copy's
            // own mergedList so the next screen gets flat entries. A line whose copy throws
            // CloneNotSupportedException is left out. A null mergedList is replaced on vo by an
            // empty one, which gives an empty list.
            ArrayList<SearchImLineVo> list = new ArrayList<SearchImLineVo>();
            if (vo.mergedList == null) {
                vo.mergedList = new ArrayList<SearchImLineVo>();
            }
            for (SearchImLineVo temp : vo.mergedList) {
                try {
                    SearchImLineVo line = temp.copy();
                    if (line.mergedList != null) {
                        line.mergedList.clear();
                    }
                    list.add(line);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            SearchLauncher.showManyMessages(itemView.getContext(), list, strHighlight);
        }
    }

    @Override
    public int getTextLimit(TextView tv) {
        Resources res = tv.getResources();
        // The limit subtracts 94 dp, 5 dp more than the avatar-text rows.
        return res.getDisplayMetrics().widthPixels - DensityUtils.dpToPx(res, (77 + 17));
    }

    @Override
    public void applyHighlight(TextView textView, int limit, String content, String keyword) {
        ClipboardUtils.highlight(textView, limit, content, keyword, 1, 6);
    }
}
