/*
 * Base for the long-press menus on chat bubbles. A subclass fills items in buildItems, which the
 * constructor calls once after capturing the activity's group and contact. showMenu later shows
 * those labels in a dialog and routes the chosen index and the message position back to the
 * subclass's onMenuSelected. The shared actions (copy, multi-select, share to note, forward) each
 * look up the message by position in the activity's adapter and work on its first content entry.
 * Copy and forward also clear fields on that message object before using it.
 */
package com.garsadex.pocket.IM.activity.menu;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ChatContentCopyHelper;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImCommonReply;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImCrmProduct;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImCustomer;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImLegWrk;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImNotifyReply;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImProcessEntity;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImStatistics;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImText;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImWrkReport;
import com.garsadex.pocket.IM.activity.ImJsonParser.ThirdAppAudit;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity.ChatMode;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog.OnItemSelectListener;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.share.ShareJsonParser.ShareLink;
import com.garsadex.pocket.share.ShareJsonParser.ShareUserCard;
import com.garsadex.pocket.share.ShareJsonParser.ShareWorkAttendance;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 聊天气泡长按菜单基类
 */
public abstract class ChatMenuBase {
    /**
     * 菜单项
     */
    protected String[] items;
    /**
     * context
     */
    protected AbsChatActivity activity;
    /**
     * 群组
     */
    protected Group group;
    /**
     * 联系人
     */
    protected Contact contact;

    /**
     * group and contact are read before buildItems so subclasses can use them there. buildItems
     * runs inside this constructor, before the subclass's own field initializers, so items should
     * be built only from the activity and these captured fields.
     */
    public ChatMenuBase(AbsChatActivity activity) {
        this.activity = activity;
        this.group = this.activity.getGroup();
        this.contact = this.activity.getContact();

        buildItems();
    }

    /**
     * 侦听菜单点击
     * 
     * @param itemIndex 菜单项索引
     */
    protected abstract void onMenuSelected(int itemIndex, int position);

    /**
     * 构造items
     */
    protected void buildItems() {
    }

    /**
     * 显示菜单
     * 
     * @param position 点击消息在列表中的位置
     */
    public void showMenu(final int position) {
        // A subclass that leaves items unset, as the empty base buildItems does, never gets a
        // dialog.
        if (items == null || items.length < 1) {
            return;
        }

        // 不能点击
        if (activity instanceof MoaChatActivity && !((MoaChatActivity) activity).longClickable) {
            return;
        }

        // 多选模式
        if (activity.getCallback() == ChatMode.Edit) {
            return;
        }

        // Reached only when the activity allows long clicks and is not already in ChatMode.Edit,
        // so no menu opens while messages are being picked.
        hidePanels();

        IMBaseChatMessage message = (IMBaseChatMessage) activity.getAdapter().getItem(position);
        // The sender's name becomes the dialog title; a message without a sender gets an empty
        // title.
        String title = message.from != null ? message.from.getName() : "";
        ConfirmDialog.show(activity, title, items, new OnItemSelectListener() {

            @Override
            public void onItemSelected(int which, String content) {
                // which is the index into items, so a subclass must switch in the same order it
                // built the array. position is the final parameter captured when the menu opened,
                // not read again at click time.
                onMenuSelected(which, position);
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hidePanels() {
        KeyboardUtils2.hideKeyboard(activity);
    }

    // 复制
    protected void copyMessage(int position) {
        hidePanels();
        IMBaseChatMessage message = (IMBaseChatMessage) activity.getAdapter().getItem(position);
        // Only the first content entry is copied; null or empty contents copy nothing.
        if (message.contents != null && message.contents.size() > 0) {
            IMChatContent chatContent = message.contents.get(0);
            // 清除@联系人位置信息
            if (chatContent.atContactPosArrayList != null) {
                // This clears the mention positions on the content held by the adapter's message
                // itself.
                chatContent.atContactPosArrayList.clear();
            }
            copyContent(chatContent);
        }
    }

    /**
     * Turns one content entry into clipboard text according to its type. Most structured types
     * keep JSON in text: each is parsed and a readable form is copied. When the parser returns
     * null or throws a caught exception, the raw text is copied instead. Types not listed go to
     * ChatContentCopyHelper.getCopyText.
     */
    private void copyContent(@NonNull IMChatContent chatContent) {
        switch (chatContent.contentType) {
            case TXT:
                // Plain text passes through EmojiReplyParser.spansToEmojiNames before copying,
                // whereas PHONE text below is copied as is.
                CharSequence chatChars = EmojiReplyParser.spansToEmojiNames(chatContent.text,
                        MoaApplication.getInstance2());
                ClipboardUtils.copy(chatChars);
                break;
            case PHONE:
                CharSequence phone = chatContent.text;
                ClipboardUtils.copy(phone);
                break;
            case LOCATION:
                // The location is a comma-separated string and only its third field is copied: for
                // "x,y,z" the clipboard gets "z".
                String[] parts = chatContent.location.split(",");
                ClipboardUtils.copy((CharSequence) parts[2]);
                break;
            case CT_USER_CARD:
                ShareUserCard userCard = ShareJsonParser.parseShareCard(chatContent.text);
                if (userCard == null) {
                    ClipboardUtils.copy((CharSequence) chatContent.text);
                } else {
                    StringBuilder builder = new StringBuilder();
                    // With name "Wang", department "Sales" and position "Lead", the copied text is
                    // "Wang\nSales Lead".
                    builder.append(userCard.name).append("\n").append(userCard.departmentName).append(" ").append(userCard.position);
                    ClipboardUtils.copy((CharSequence) builder.toString());
                }
                break;
            case CT_USER_LINK:
                ShareLink link = ShareJsonParser.parseShareLink(chatContent.text);
                if (link != null) {
                    StringBuilder builder = new StringBuilder();
                    // The title and the url are copied on separate lines; a failed parse copies
                    // the raw JSON.
                    builder.append(link.title).append("\n").append(link.url);
                    ClipboardUtils.copy((CharSequence) builder.toString());
                } else {
                    ClipboardUtils.copy((CharSequence) chatContent.text);
                }
                break;
            case CT_USER_NOTICE:
                String jsonString = chatContent.text;
                ClipboardUtils.copy((CharSequence) ChatContentCopyHelper.getShareNotifyText(activity, jsonString));
                break;
            case NOTIFY_REPLY:
                ImNotifyReply reply = ImJsonParser.parseNotifyReply(chatContent.text);
                if (reply == null) {
                    ClipboardUtils.copy((CharSequence) chatContent.text);
                } else {
                    // reply.content.text is inserted into the copy_content_notify_reply format
                    // string.
                    ClipboardUtils.copy((CharSequence) activity.getString(R.string.copy_content_notify_reply, reply.content.text));
                }
                break;
            case CT_WORKATTENDANCE:
                ShareWorkAttendance attendance = ShareJsonParser.parseShareWorkAttendance(chatContent.text);
                if (attendance == null) {
                    ClipboardUtils.copy((CharSequence) chatContent.text);
                } else {
                    // The sign date is formatted with TimeUtils.DEFAULT_FORMAT and placed with the
                    // attendance content in copy_content_wa.
                    ClipboardUtils.copy((CharSequence) activity.getString(R.string.copy_content_wa, attendance.content,
                            TimeUtils.formatTime(attendance.signDate, TimeUtils.DEFAULT_FORMAT)));
                }
                break;
            case PROCESS:
                String processJson = chatContent.text;
                ImProcessEntity processEntity = ImProcessEntity.parseJson(processJson);
                if (processEntity != null) {
                    ClipboardUtils.copy((CharSequence) processEntity.getShowString(activity));
                } else {
                    ClipboardUtils.copy((CharSequence) processJson);
                }
                break;
            case THIRD_APP_AUDIT:
                String appJson = chatContent.text;
                ThirdAppAudit appAudit = ThirdAppAudit.parse(appJson);
                if (appAudit == null) {
                    ClipboardUtils.copy((CharSequence) appJson);
                } else {
                    ClipboardUtils.copy((CharSequence) appAudit.content);
                }
                break;
            case PHOTOINPUT:
                String photoinputJson = chatContent.text;
                try {
                    // Gson throws JsonSyntaxException on malformed JSON, and that is the only
                    // failure caught here; the raw JSON is copied in that case.
                    ImText imText = new Gson().fromJson(photoinputJson, ImText.class);
                    ClipboardUtils.copy((CharSequence) imText.getText());
                } catch (JsonSyntaxException e) {
                    ClipboardUtils.copy((CharSequence) photoinputJson);
                }
                break;
            case CUSTOMER:
                String customerJson = chatContent.text;
                ImCustomer customer = ImJsonParser.parseCustomer(customerJson);
                if (customer != null) {
                    // With customerName "Acme", contactName "Li", contactPost "CEO" and
                    // mobilephone "555", the result is "Acme", a newline, the contact label, ":
                    // Li", two spaces, "CEO", another newline, then the copy_phone label directly
                    // followed by "555". The post is added only when a contact name exists.
                    String copyContent = customer.customerName;
                    // 联系人
                    if (!TextUtils.isEmpty(customer.contactName)) {
                        copyContent += "\n" + activity.getString(R.string.contact) + ": " + customer.contactName + " ";
                        // 联系人职位
                        if (!TextUtils.isEmpty(customer.contactPost)) {
                            copyContent += " " + customer.contactPost;
                        }
                    }
                    // 联系电话
                    if (!TextUtils.isEmpty(customer.mobilephone)) {
                        copyContent += "\n" + activity.getString(R.string.copy_phone)
                                + customer.mobilephone;
                    }
                    ClipboardUtils.copy((CharSequence) copyContent);
                } else {
                    ClipboardUtils.copy((CharSequence) customerJson);
                }
                break;
            case LEGWRK:
                ImLegWrk imLegWrk = ImLegWrk.parseJson(chatContent.text);
                if (imLegWrk == null) {
                    ClipboardUtils.copy((CharSequence) chatContent.text);
                } else {
                    ClipboardUtils.copy((CharSequence) activity.getString(R.string.legwrk_copy, imLegWrk.content));
                }
                break;
            case WRKREPORT:
                ImWrkReport imWrkReport = ImWrkReport.parseJson(chatContent.text);
                if (imWrkReport == null) {
                    ClipboardUtils.copy((CharSequence) chatContent.text);
                } else {
                    ClipboardUtils.copy((CharSequence) (activity.getString(R.string.work_report) + "\n" + imWrkReport.content));
                }
                break;
            case COMMON_REPLY:
                ImCommonReply imCommonReply = ImCommonReply.parseJson(chatContent.text);
                if (imCommonReply == null) {
                    ClipboardUtils.copy((CharSequence) chatContent.text);
                } else {
                    // The description from getReplyDscString goes on the first line and the reply
                    // text on the second.
                    ClipboardUtils.copy((CharSequence) (ImCommonReply.getReplyDscString(activity.getResources(), imCommonReply)
                            + "\n" + imCommonReply.content.text));
                }
                break;
            case TASK:
                try {
                    String taskContent = chatContent.text;
                    JSONObject js = new JSONObject(taskContent);
                    // Only the taskContent field of the task JSON is copied; a parse error or a
                    // missing key falls back to the raw text.
                    ClipboardUtils.copy((CharSequence) js.getString("taskContent"));
                } catch (Exception e) {
                    ClipboardUtils.copy((CharSequence) chatContent.text);
                    e.printStackTrace();
                }
                break;
            case STATISTICS:
                try {
                    String json = chatContent.text;
                    Resources res = MoaApplication.getInstance2().getResources();
                    ImStatistics imStatistics = new Gson().fromJson(json, ImStatistics.class);
                    // A null parse result copies nothing. Each known type string picks a title
                    // resource placed above the content. An unmatched type leaves str as "", so an
                    // empty string is copied.
                    if (imStatistics != null) {
                        CharSequence str = "";
                        if ("customervisitsDayStatistics".equals(imStatistics.type)) {
                            str = res.getString(R.string.legwrk_im_statistics_day) + "\n" + imStatistics.content;
                        } else if ("customervisitsMonthStatistics".equals(imStatistics.type)) {
                            str = res.getString(R.string.legwrk_im_statistics_month) + "\n" + imStatistics.content;
                        } else if ("waPersonalMonthStatement".equals(imStatistics.type)) {
                            str = res.getString(R.string.wa_im_statistics_month) + "\n" + imStatistics.content;
                        } else if ("dailyMonthStatistics".equals(imStatistics.type)) {
                            str = res.getString(R.string.daily_month_statistics) + "\n" + imStatistics.content;
                        } else if ("dailySubmittedStatistics".equals(imStatistics.type)) {
                            str = res.getString(R.string.wrkrpt_daily_statistics) + "\n" + imStatistics.content;
                        } else if ("monthlySubmittedStatistics".equals(imStatistics.type)) {
                            str = res.getString(R.string.wrkrpt_monthly_statistics) + "\n" + imStatistics.content;
                        } else if ("weeklySubmittedStatistics".equals(imStatistics.type)) {
                            str = res.getString(R.string.wrkrpt_weekly_statistics) + "\n" + imStatistics.content;
                        } else if ("pwPersonalMonthStatement".equals(imStatistics.type)) {
                            str = res.getString(R.string.planwork_person_month_report_title) + "\n" + imStatistics.content;
                        } else if ("pwPersonalWeekStatement".equals(imStatistics.type)) {
                            str = res.getString(R.string.planwork_person_week_report_title) + "\n" + imStatistics.content;
                        }
                        ClipboardUtils.copy(str);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ClipboardUtils.copy((CharSequence) chatContent.text);
                }
                break;
            case CRM_PRODUCT:
                String json = chatContent.text;
                ImCrmProduct crm = new Gson().fromJson(json, ImCrmProduct.class);
                StringBuilder copyString = new StringBuilder();
                // The crm_product label goes on the first line and the product content on the
                // next.
                copyString.append(MoaApplication.getInstance2().getResources().getString(R.string.crm_product)).append("\n").append(crm.content);
                ClipboardUtils.copy((CharSequence) copyString.toString());
                break;
            default:
                ClipboardUtils.copy((CharSequence) ChatContentCopyHelper.getCopyText(activity, chatContent));
                break;
        }
    }

    // 编辑
    protected void startEdit(int position) {
        // Adds the message to the adapter's selection and switches the activity to ChatMode.Edit;
        // the size check is true right after the add. Once in Edit mode, showMenu returns early,
        // so no more long-press menus open until the mode changes.
        IMBaseChatMessage message = (IMBaseChatMessage) activity.getAdapter().getItem(position);
        activity.getAdapter().getSelectedMessages().add(message);
        activity.setEmpty(activity.getAdapter().getSelectedMessages().size() > 0);
        activity.setCallback(ChatMode.Edit);
    }

    // 分享到笔记
    protected void shareMessage(int position) {
        // Opens a new note tagged with the group's server id, so a non-null group is required.
        // ChatGroupMenu calls this only for a non-null group that is not IM_GROUP. The message
        // must also have at least one content entry, because get(0) runs before any check.
        IMBaseChatMessage oldMessage = (IMBaseChatMessage) activity.getAdapter().getItem(position);
        IMChatContent content = oldMessage.contents.get(0);
        // A switch on a null enum throws NullPointerException, so a missing type ends here with no
        // note.
        if (content.contentType == null) {
            return;
        }
        switch (content.contentType) {
            case LOCATION:
                // The location string is passed as is, with no text and no pictures.
                AppRouter.NoteIntents.startNewNoteWithPictures(activity, null, content.location, null,
                        group.getServerId());
                break;
            case CT_USER_LINK:
                String shareText = toShareText(content.text);
                AppRouter.NoteIntents.startNewNote(activity, shareText, group.getServerId());
                break;
            case CT_USER_NOTICE:
                String jsonString = content.text;
                String noticeText = ChatContentCopyHelper.getShareNotifyText(activity, jsonString);
                AppRouter.NoteIntents.startNewNote(activity, noticeText, group.getServerId());
                break;
            case PICTURE:
                ArrayList<String> paths = new ArrayList<String>();
                // The picture content's text is passed as the single picture path.
                paths.add(content.text);
                AppRouter.NoteIntents.startNewNoteWithPictures(activity, null, null, paths, group.getServerId());
                break;
            default:
                // Other types use the same text that copying would produce, with emoji spans
                // converted to names.
                if (CollectionUtils.isNotEmpty(oldMessage.contents)) {
                    String result = ChatContentCopyHelper.getCopyText(activity, (IMChatContent) oldMessage.getContents().get(0));
                    String noteText = EmojiReplyParser.spansToEmojiNames(result, MoaApplication.getInstance2());
                    AppRouter.NoteIntents.startNewNote(activity, noteText, group.getServerId());
                }
                break;
        }
    }

    /**
     * 提取分享分析出来的文本
     */
    public String toShareText(String jsonString) {
        // Returns the input unchanged unless it parses as a share link, in which case the title
        // and the url are returned on separate lines.
        String shareText = jsonString;

        ShareLink shareLink = ShareJsonParser.parseShareLink(jsonString);
        if (shareLink != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(shareLink.title).append("\n").append(shareLink.url);
            shareText = builder.toString();
        }

        return shareText;
    }

    // 转发
    protected void forwardMessage(int position) {
        // Forwards by passing a one-element list to AppRouter.ChatIntents.startTransformChat.
        // First it edits the adapter's own message object: group messages get
        // unReadMineMsgMemberCount -1, jsonExtension is emptied and mention positions are cleared.
        IMBaseChatMessage oldMessage = (IMBaseChatMessage) activity.getAdapter().getItem(position);
        // null check
        if (!CollectionUtils.isNotEmpty(oldMessage.getContents())) {
            return;
        }

        if (oldMessage instanceof IMGroupChatMessage) {
            // 复制转发时，强制置-1
            ((IMGroupChatMessage) oldMessage).unReadMineMsgMemberCount = -1;
        }
        IMChatContent content = (IMChatContent) oldMessage.getContents().get(0);
        oldMessage.jsonExtension = ""; // 清除扩展信息

        // 清除@联系人位置信息
        if (content.atContactPosArrayList != null) {
            content.atContactPosArrayList.clear();
        }
        // 对于电话信息，将电话信息转化为普通文本
        if (content.contentType == IMContentType.PHONE) {
            try {
                // Phone content is forwarded as a clone whose first content is retyped to TXT, so
                // the receiving chat gets plain text. If cloning throws, the error is logged and
                // nothing is forwarded.
                IMBaseChatMessage newMessage = (IMBaseChatMessage) oldMessage.clone();
                ((IMChatContent) newMessage.contents.get(0)).contentType = IMContentType.TXT;
                ArrayList<IMBaseChatMessage> list = new ArrayList<IMBaseChatMessage>();
                list.add(newMessage);
                AppRouter.ChatIntents.startTransformChat(activity, list);
            } catch (CloneNotSupportedException e) {
                AppLogger.error("exception", e);
            }
        } else {
            // Every other type forwards the edited original object itself.
            ArrayList<IMBaseChatMessage> list = new ArrayList<IMBaseChatMessage>();
            list.add(oldMessage);
            AppRouter.ChatIntents.startTransformChat(activity, list);
        }
    }

}
