/*
 * Shows a chat's messages as four kinds of row, chosen per position by getItemViewType: time
 * separator, text divider, own message and other people's message. getView builds or reuses a row
 * through createView and fills it with text. The first content item of a message decides which
 * screen a tap on the bubble opens. The adapter also shows the send state of each message and
 * marks the rows in selectedMessages. Callers add selections to that list directly and then remove
 * them with deleteSelectedMessages or clearSelection. Rows read the image uploader and action
 * listener from fields that release sets to null.
 */
package com.garsadex.pocket.IM.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.IM.dao.GroupMessageDao;
import com.garsadex.pocket.IM.dao.UserMessageDao;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.listener.ActionListener;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.storefunction.birthdaybless.activity.BirthdayListActivity;
import com.garsadex.pocket.subscribe.func.VoicePlayer;
import com.garsadex.pocket.utils.TimeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表的适配器：时间分隔行、文字分割线和消息行(自己的靠右，别人的靠左，群聊显示发送人)。
 * 编辑模式下点选的消息记在selectedMessages中。
 */
public class ChatContentAdapter<T extends IMBaseChatMessage> extends BaseAdapter {

    /**
     * 聊天类型
     */
    public enum ChatMode {
        Private_Message, Group_Message
    }

    /**
     * 批量操作时消息所属的类别
     */
    public enum MessageCategory {
        Private_Message, Group_Message
    }

    /**
     * These four constants must stay 0 to 3 and match getViewTypeCount, because ListView recycles
     * convertViews by type and createView builds a different set of child views for each type.
     */
    private static final int TYPE_TIME = 0;
    private static final int TYPE_DIVIDER = 1;
    private static final int TYPE_MINE = 2;
    private static final int TYPE_OTHER = 3;

    private final Context context;
    /**
     * The caller's list itself is kept, not a copy, so removals made here also change the caller's
     * list.
     */
    private List<T> messages;
    /**
     * A message counts as selected by List.contains, which uses equals, so the same message object
     * or an equal one marks the row.
     */
    private final List<IMBaseChatMessage> selectedMessages = new ArrayList<IMBaseChatMessage>();
    private final EntityConvert convert = new EntityConvert();
    private ImageWorker imageFetcher;
    private ImageWorker avatarLoader;
    private PictureUploader pictureUploader;
    private ActionListener actionListener;

    public ChatContentAdapter(Context context, List<T> messages) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount and the remove methods never see
        // null.
        this.messages = messages != null ? messages : new ArrayList<T>();
    }

    /**
     * 消息中所有图片附件(图片的json, 没有时为hash)，浏览大图时使用: 大图界面按json解析出fileKey下载
     */
    public static ArrayList<String> extractPictureHashes(List<? extends IMBaseChatMessage> messages) {
        // For each PICTURE content, the JSON in text is preferred; attachHashCode is used only
        // when text is empty, and a picture with both empty is skipped. Messages [pic with text
        // "j1", a text message, pic with empty text and hash "h2"] give ["j1", "h2"], in list
        // order. getView relies on this same preference to find a tapped picture's index.
        ArrayList<String> hashes = new ArrayList<String>();
        if (messages == null) {
            return hashes;
        }
        for (IMBaseChatMessage message : messages) {
            if (message == null || message.contents == null) {
                continue;
            }
            for (IMChatContent content : message.contents) {
                if (content != null && content.contentType == IMContentType.PICTURE
                        && !TextUtils.isEmpty(content.text)) {
                    hashes.add(content.text);
                } else if (content != null && content.contentType == IMContentType.PICTURE
                        && !TextUtils.isEmpty(content.attachHashCode)) {
                    hashes.add(content.attachHashCode);
                }
            }
        }
        return hashes;
    }

    public void setImageFetcher(ImageWorker imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    /** 头像加载 */
    public void setAvatarLoader(ImageWorker avatarLoader) {
        this.avatarLoader = avatarLoader;
    }

    /** 图片消息上传中时显示上传进度 */
    public void setPictureUploader(PictureUploader pictureUploader) {
        this.pictureUploader = pictureUploader;
    }

    /** 点击发送失败的消息时通知 listener (重发或删除) */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 删除选中的消息: 先从本地库删除, 再从列表中移除; category 决定是单聊还是群聊消息.
     */
    public void deleteSelectedMessages(MessageCategory category) {
        // The delete goes to the database first; a message whose delete throws stays in the list,
        // yet the whole selection is cleared afterwards. Any category other than Private_Message,
        // null included, goes to the group message DAO.
        for (IMBaseChatMessage message : new ArrayList<IMBaseChatMessage>(selectedMessages)) {
            try {
                if (category == MessageCategory.Private_Message) {
                    UserMessageDao.INSTANCE.deleteById(message.getId());
                } else {
                    GroupMessageDao.INSTANCE.deleteById(message.getId());
                }
            } catch (SQLException e) {
                AppLogger.info("ChatContentAdapter", "delete message failed: " + e);
                continue;
            }
            messages.remove(message);
        }
        selectedMessages.clear();
        notifyDataSetChanged();
    }

    /**
     * The live selection list is returned, so callers select and deselect by changing it and then
     * call notifyDataSetChanged.
     */
    public List<IMBaseChatMessage> getSelectedMessages() {
        return selectedMessages;
    }

    public void clearSelection() {
        selectedMessages.clear();
        notifyDataSetChanged();
    }

    public void removeMessage(IMBaseChatMessage message) {
        messages.remove(message);
        selectedMessages.remove(message);
        notifyDataSetChanged();
    }

    public void clear() {
        messages.clear();
        selectedMessages.clear();
        notifyDataSetChanged();
    }

    /**
     * 界面销毁时释放图片加载
     */
    public void release() {
        // Messages stay in place; after this, failure taps do nothing because the listener is read
        // at tap time, and sending rows show "…" instead of a percentage.
        selectedMessages.clear();
        imageFetcher = null;
        avatarLoader = null;
        pictureUploader = null;
        actionListener = null;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null here, while getItemViewType and getView index the list
        // without a check.
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts whenever an earlier row is removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Time blocks and dividers are tested before ownership, so those rows never become mine or
        // other rows.
        IMBaseChatMessage message = messages.get(position);
        if (message instanceof ImTimeBlockMessage) {
            return TYPE_TIME;
        }
        if (message instanceof ImDivMessage) {
            return TYPE_DIVIDER;
        }
        return isMine(message) ? TYPE_MINE : TYPE_OTHER;
    }

    private boolean isMine(IMBaseChatMessage message) {
        // A message is the user's own if flagged fromSelf or if its sender's serverId equals the
        // logged-in user's; a null sender with fromSelf false counts as someone else's.
        return message.fromSelf || (message.from != null && message.from.serverId == ApplicationUtils.getServerId());
    }

    private static class Holder {
        TextView name;
        TextView content;
        TextView status;
    }

    /**
     * Malformed JSON gives null instead of an exception, so a cloud-disk row with bad data shows
     * only its digest and has no tap action.
     */
    private static ImJsonParser.ImCloud parseCloud(String json) {
        try {
            return new Gson().fromJson(json, ImJsonParser.ImCloud.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Converts dp to pixels and truncates; at density 2.0, dp(10) is 20 px.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    private View createView(int type) {
        Holder holder = new Holder();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(10), dp(6), dp(10), dp(6));
        // Time and divider rows get only the content view; name and status stay null, so they must
        // only be reused for rows of the same type.
        if (type == TYPE_TIME || type == TYPE_DIVIDER) {
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.content = new TextView(context);
            holder.content.setTextColor(Color.parseColor("#999999"));
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(holder.content);
        } else {
            // Own messages are aligned right with a green bubble, and others' messages left with a
            // white bubble, as set below.
            row.setGravity(type == TYPE_MINE ? Gravity.RIGHT : Gravity.LEFT);
            holder.name = new TextView(context);
            holder.name.setTextColor(Color.parseColor("#999999"));
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(holder.name);
            holder.content = new TextView(context);
            holder.content.setTextColor(Color.parseColor("#333333"));
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.content.setPadding(dp(10), dp(8), dp(10), dp(8));
            // The bubble colour is fixed when the row is built; a row keeps its colour when reused
            // because reuse stays within one view type.
            holder.content.setBackgroundColor(Color.parseColor(type == TYPE_MINE ? "#A0E75A" : "#FFFFFF"));
            row.addView(holder.content);
            holder.status = new TextView(context);
            holder.status.setTextColor(Color.parseColor("#FF3B30"));
            holder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(holder.status);
        }
        row.setTag(holder);
        return row;
    }

    /**
     * 卡片在类别后显示的内容(位置的地址、名片的人名已在摘要里): 语音的秒数, 外勤的内容, 公告的标题
     */
    private static String nameOf(IMChatContent content) {
        // Only voice, legwork and notice contents add a suffix; a voice of voiceTime 5 gives 5",
        // and zero or negative seconds give none. Every other type returns null.
        switch (content.contentType) {
            case VOICE:
                return content.voiceTime > 0 ? content.voiceTime + "\"" : null;
            case LEGWRK:
                ImJsonParser.ImLegWrk legwork = ImJsonParser.ImLegWrk.parseJson(content.text);
                return legwork != null ? legwork.content : null;
            case CT_USER_NOTICE:
                ShareJsonParser.ShareNotify notice = ShareJsonParser.parseShareNotify(content.text);
                return notice != null ? notice.title : null;
            default:
                return null;
        }
    }

    /**
     * 其他会打开内容的消息: 语音播放, 外勤打开外勤详情, 流程打开审批, 公告打开公告, 本月生日打开生日名单(标题为卡片上的文字)
     */
    private View.OnClickListener openerOf(final IMChatContent content, final String title) {
        // Null means the bubble gets no tap action; each case returns null when the id or data it
        // needs is missing or fails to parse.
        switch (content.contentType) {
            case VOICE:
                if (TextUtils.isEmpty(content.attachHashCode)) {
                    return null;
                }
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoicePlayer.getInstance().play(context, content.attachHashCode, null);
                    }
                };
            case LEGWRK:
                final ImJsonParser.ImLegWrk legwork = ImJsonParser.ImLegWrk.parseJson(content.text);
                // The listener casts context to Activity, so this adapter must be built with an
                // Activity context for legwork cards.
                if (legwork == null || legwork.legWorkSid <= 0) {
                    return null;
                }
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentManager.LegworkIntents.startLegWrkDetail((Activity) context, legwork.legWorkSid, 0);
                    }
                };
            case PROCESS:
                final ImJsonParser.ImProcessEntity process = ImJsonParser.ImProcessEntity.parseJson(content.text);
                if (process == null || process.getJpersonalTrans() == null) {
                    return null;
                }
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentManager.WorkflowIntents.startWorkFlowApproval(context, process.getJpersonalTrans());
                    }
                };
            case CT_USER_NOTICE:
                final ShareJsonParser.ShareNotify notice = ShareJsonParser.parseShareNotify(content.text);
                if (notice == null || notice.sid <= 0) {
                    return null;
                }
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentManager.NotifyIntents.startNotifyContent(context, notice.sid, context.getClass().getSimpleName(), false);
                    }
                };
            // The birthday list gets the raw content text under "PERSION" and the bubble's shown
            // text as "TITLE", which already includes any suffix from nameOf.
            case MONTH_REMINDER:
                if (TextUtils.isEmpty(content.text)) {
                    return null;
                }
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BirthdayListActivity.class);
                        intent.putExtra("PERSION", content.text);
                        intent.putExtra("TITLE", title);
                        context.startActivity(intent);
                    }
                };
            default:
                return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is worked out before reuse so the holder fields match the layout that
        // convertView was built with.
        int type = getItemViewType(position);
        View view = convertView != null ? convertView : createView(type);
        Holder holder = (Holder) view.getTag();
        IMBaseChatMessage message = messages.get(position);
        if (type == TYPE_TIME) {
            holder.content.setText(TimeUtils.formatTipsTime(((ImTimeBlockMessage) message).blockTime));
        } else if (type == TYPE_DIVIDER) {
            holder.content.setText(((ImDivMessage) message).stringId);
        } else {
            String senderName = null;
            if (type == TYPE_OTHER && message instanceof IMGroupChatMessage) {
                // A sender name is shown only on other people's group messages, taken from the
                // sender contact if present and otherwise from fromName.
                senderName = message.from != null ? message.from.name : ((IMGroupChatMessage) message).fromName;
            }
            holder.name.setVisibility(TextUtils.isEmpty(senderName) ? View.GONE : View.VISIBLE);
            holder.name.setText(senderName);
            String text = message.txtContent;
            // txtContent is shown only for non-empty text messages; every other message shows the
            // converter's digest.
            if (message.contentType != IMContentType.TXT || TextUtils.isEmpty(text)) {
                text = convert.messageDigest(message);
            }
            final IMChatContent first = message.contents != null && !message.contents.isEmpty() ? message.contents.get(0) : null;
            View.OnClickListener open = null;
            // The opener branches are tried in a fixed order (picture, cloud disk, location, card,
            // then the nameOf and openerOf pair), and only the first content item is looked at.
            if (first != null && first.contentType == IMContentType.PICTURE
                    && !(TextUtils.isEmpty(first.text) && TextUtils.isEmpty(first.attachHashCode))) {
                // 图片: 打开大图浏览(本聊天的全部图片)
                open = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list of hashes is rebuilt at tap time from the current messages.
                        // indexOf uses the same text-over-hash choice, so with ["j1", "h2"] a tap
                        // on the second picture opens at index 1; if two pictures share a value,
                        // the first one's index is used.
                        ArrayList<String> hashes = extractPictureHashes(messages);
                        IntentManager.MiscIntents.startImageShow(context, hashes,
                                true, hashes.indexOf(TextUtils.isEmpty(first.text) ? first.attachHashCode : first.text));
                    }
                };
            } else if (first != null && first.contentType == IMContentType.CLOUD_DISK) {
                // 执云文件: 显示文件名, 点击打开文件详情(可下载)
                final ImJsonParser.ImCloud cloud = parseCloud(first.text);
                if (cloud != null) {
                    // The file name from the cloud JSON is appended to the digest.
                    text = text + " " + cloud.content;
                    open = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.startFileDetail(context,
                                    AnnexViewItemVo.AnnexConverter.fromJsonValue(cloud.file, cloud.content), cloud.cloudDiskSid);
                        }
                    };
                }
            } else if (first != null && first.contentType == IMContentType.LOCATION && !TextUtils.isEmpty(first.location)) {
                // 位置: 在地图上查看
                open = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Another cast of context to Activity; location bubbles also need an
                        // Activity context.
                        IntentManager.MiscIntents.startMapShareLocation((Activity) context, "", first.location);
                    }
                };
            } else if (first != null && first.contentType == IMContentType.CT_USER_CARD) {
                // 名片: 打开这个人的资料
                final ShareJsonParser.ShareUserCard card = ShareJsonParser.parseShareCard(first.text);
                if (card != null && card.sid > 0) {
                    open = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Contact contact = new Contact();
                            contact.serverId = card.sid;
                            contact.name = card.name;
                            IntentManager.PersonDetailIntents.startPersonDetail(context, contact, false);
                        }
                    };
                }
            } else if (first != null) {
                String name = nameOf(first);
                if (!TextUtils.isEmpty(name)) {
                    text = text + " " + name;
                }
                open = openerOf(first, text);
            }
            // Always set, even to null, so a reused row does not keep the tap action of the
            // message it showed before.
            holder.content.setOnClickListener(open);
            holder.content.setText(text);
            if (message.sendStatus == SendStatus.FAILURE) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("!");
                // Tapping the mark hands the failed message to the listener as it is at tap time;
                // nothing happens when none is set.
                holder.status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onFailedMessageClick(message);
                        }
                    }
                });
            } else if (message.sendStatus == SendStatus.SENDING) {
                holder.status.setVisibility(View.VISIBLE);
                // Progress is looked up in the uploader's task map, keyed by this message; a value
                // of 40 shows "40%", and a missing entry or missing uploader shows "…".
                Integer progress = pictureUploader != null ? pictureUploader.getUploadTasks().get(message) : null;
                holder.status.setText(progress != null ? progress + "%" : "…");
                // Clears the failure listener a reused row may still carry.
                holder.status.setOnClickListener(null);
            } else {
                holder.status.setVisibility(View.GONE);
            }
            // The background is set on every bind, so a reused row does not keep the selection
            // colour of another message.
            view.setBackgroundColor(selectedMessages.contains(message) ? Color.parseColor("#E3F2FD") : Color.TRANSPARENT);
        }
        return view;
    }
}
