/*
 * Builds a plain-text transcript of a one-to-one or group chat and hands it to an email app
 * through an Android share chooser, with copies of any pictures attached. Each export entry point
 * checks that the list is non-empty and that its first message has the expected chat type. It then
 * writes a heading and walks the messages in list order, adding a dashed date separator whenever
 * the day changes and a sender-and-time line before each message. appendContentToMail renders each
 * message's first content item into the shared StringBuilder and may add file Uris to the shared
 * attachment list. sendMail packages both into one ACTION_SEND_MULTIPLE intent.
 */
package com.garsadex.pocket.IM.activity.transform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.IM.activity.ChatContentCopyHelper;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChatMailExporter {
    /**
     * Log tag used by every AppLogger call in this class.
     */
    public static final String TAG = ChatMailExporter.class.getName();

    /**
     * Exports a one-to-one chat. A null or empty list only logs. If the first message is not an
     * IMUserChatMessage, nothing is sent and nothing is logged. The heading joins the current
     * user's name, a joining string resource, the peer name taken from the first message's to
     * field and a suffix resource.
     */
    public static void exportUserChatToMail(Activity activity, List<IMBaseChatMessage> messages) {
        if (messages != null && messages.size() > 0) {
            IMBaseChatMessage msg = messages.get(0);
            if (msg instanceof IMUserChatMessage) {
                IMUserChatMessage userMsg = (IMUserChatMessage) msg;
                StringBuilder toBuilder = new StringBuilder();
                StringBuilder contentBuilder = new StringBuilder();

                // getCurrentContact() is dereferenced directly here, so a missing current contact
                // ends the export with a NullPointerException.
                String subject = MoaApplication.getInstance2().getCurrentContact().getName() + activity.getString(R.string.and)
                        + userMsg.to.name
                        + activity.getString(R.string.chat_content_to_mail_user);
                contentBuilder.append(subject + "\n");
                // Both formatters use the app's locale from TimeUtils, and the yyyy-MM-dd string
                // also serves as the day key that decides when a separator is written.
                SimpleDateFormat symdDateFormat = new SimpleDateFormat("yyyy-MM-dd", TimeUtils.getLocale());
                SimpleDateFormat symdTimeFormat = new SimpleDateFormat("hh:mm:ss", TimeUtils.getLocale());
                ArrayList<Uri> attachments = new ArrayList<Uri>();

                // lastDate starts as null, and equalsIgnoreCase(null) is false, so the first
                // message always gets a separator. For messages on days A, A, B, separators appear
                // before the first and the third message. A day appears under one separator only
                // if the list is in time order.
                String lastDate = null;
                for (IMBaseChatMessage um : messages) {
                    Date createTime = new Date(um.getCreatedTime());
                    String date = symdDateFormat.format(createTime);
                    if (!date.equalsIgnoreCase(lastDate)) {
                        // This export puts four newlines after the date separator, while the group
                        // export puts two.
                        contentBuilder.append("-----" + date + "-----" + "\n\n\n\n");
                    }
                    contentBuilder.append(um.from.name + " " + symdTimeFormat.format(createTime) + "\n\n");

                    // Only the first content item of each message is exported, and a message with
                    // an empty contents list throws IndexOutOfBoundsException here.
                    IMChatContent content = um.contents.get(0);

                    // Text goes into the same builder, and attachment Uris into the same list, for
                    // every message, so the attachments end up in transcript order.
                    appendContentToMail(activity, content, contentBuilder, attachments);

                    lastDate = date;
                }
                sendMail(activity, toBuilder.toString(), contentBuilder.toString(), attachments);
            }
        } else {
            AppLogger.info(TAG, "illegal argument on transformToEmailWithUserMsg");
        }
    }

    /**
     * Returns with no output when the content or its type is null. Plain-text types append
     * content.text followed by a blank line. Structured types are parsed from content.text, and
     * when the parser returns null the message is logged and skipped, leaving only its sender
     * line. Types not listed fall through to ChatContentCopyHelper.getCopyText.
     */
    private static void appendContentToMail(Activity activity, IMChatContent content, StringBuilder contentBuilder, ArrayList<Uri> attachments) {
        if (content == null || content.contentType == null) return;
        switch (content.contentType) {
            case TXT: {
                contentBuilder.append(content.text + "\n\n");
                break;
            }
            case CT_BB: {
                contentBuilder.append(content.text + "\n\n");
                break;
            }
            // content.text may hold JSON wrapping the text. If Gson rejects the syntax, the raw
            // string is appended instead, so the message is never lost.
            case PHOTOINPUT: {
                try {
                    ImJsonParser.ImText imText = new Gson().fromJson(content.text, ImJsonParser.ImText.class);
                    contentBuilder.append(imText.getText());
                } catch (JsonSyntaxException e) {
                    contentBuilder.append(content.text);
                }
                contentBuilder.append("\n\n");
                break;
            }
            // Appends a picture placeholder line, then copies the original file to the same path
            // with ".jpg" appended and attaches that copy. If either stream cannot be opened, the
            // trace is printed and no Uri is added, but the placeholder text stays in the body.
            case PICTURE: {
                int i = 1;
                contentBuilder.append(activity.getString(R.string.pic_im_to_mail, (i++) + ""));
                String filePath = content.originalPicturePath;
                String tmpPath = filePath + ".jpg";
                AppLogger.info(TAG, "add image attachement for send email the image path--->" + filePath);
                try {
                    FileUtils2.copyStream(new FileInputStream(filePath), new FileOutputStream(tmpPath));
                    attachments.add(Uri.fromFile(new File(tmpPath)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            case LOCATION: {
                contentBuilder.append("[" + content.location + "]\n\n");
                break;
            }
            case PHONE: {
                contentBuilder.append(content.text).append("\n\n");
                break;
            }
            // Voice messages get only a placeholder string: no attachment and no trailing blank
            // lines.
            case VOICE: {
                contentBuilder.append(activity.getString(R.string.mail_voice));
                break;
            }
            // These types add nothing beyond the sender-and-time line already written for the
            // message.
            case VIDEO:
            case CT_USER_SIGN:
            case NOTE:
                break;
            // A shared user card becomes the name on one line, then the department and position.
            case CT_USER_CARD: {
                String text = content.text;
                ShareJsonParser.ShareUserCard card = ShareJsonParser.parseShareCard(text);
                if (card == null) {
                    AppLogger.info(TAG, "parse msg Content error:" + text);
                    break;
                }
                contentBuilder.append(card.name + "\n" + card.departmentName + " " + card.position + " \n\n");
                break;
            }
            case CT_USER_LINK: {
                String text = content.text;
                ShareJsonParser.ShareLink link = ShareJsonParser.parseShareLink(text);
                if (link == null) {
                    AppLogger.info(TAG, "parse msg Content error:" + text);
                    break;
                }
                contentBuilder.append(link.title + "\n" + link.url + "\n\n");
                break;
            }
            case CT_USER_NOTICE: {
                contentBuilder.append(ChatContentCopyHelper.getShareNotifyText(activity, content.text) + "\n\n");
                break;
            }
            case CT_WORKATTENDANCE: {
                ShareJsonParser.ShareWorkAttendance attendance = ShareJsonParser.parseShareWorkAttendance(content.text);
                if (attendance == null) {
                    AppLogger.info(TAG, "parse msg Content error:" + content.text);
                    break;
                }
                // The attendance sign date is formatted with TimeUtils.DEFAULT_PATTERN and
                // inserted with the attendance content into the copy_content_wa template.
                contentBuilder.append(activity.getString(R.string.copy_content_wa, attendance.content,
                        TimeUtils.formatTime(attendance.signDate, TimeUtils.DEFAULT_PATTERN))).append(" \n\n");
                break;
            }
            case NOTIFY_REPLY: {
                ImJsonParser.ImNotifyReply reply = ImJsonParser.parseNotifyReply(content.text);
                if (reply == null) {
                    AppLogger.info(TAG, "parse msg Content error:" + content.text);
                    break;
                }
                contentBuilder.append(activity.getString(R.string.copy_content_notify_reply, reply.content.text))
                        .append("\n\n");
                break;
            }
            case PROCESS: {
                String text = content.text;
                ImJsonParser.ImProcessEntity entity = ImJsonParser.ImProcessEntity.parseJson(text);
                if (entity == null) {
                    AppLogger.info(TAG, "parse msg Content error:" + text);
                    break;
                }
                contentBuilder.append(entity.getShowString(activity)).append("\n\n");
                break;
            }
            case THIRD_APP_AUDIT: {
                String text = content.text;
                ImJsonParser.ThirdAppAudit audit = ImJsonParser.ThirdAppAudit.parse(text);
                if (audit == null) {
                    AppLogger.info(TAG, "parse msg Content error:" + text);
                    break;
                }
                contentBuilder.append(audit.content).append("\n\n");
                break;
            }
            // Any other content type uses the same text the copy action produces, followed by a
            // blank line.
            default: {
                contentBuilder.append(ChatContentCopyHelper.getCopyText(activity, content) + "\n\n");
            }
        }
    }

    /**
     * Exports a group chat the same way as the user export, but requires an IMGroupChatMessage
     * first and takes the heading from the group name through a formatted string resource.
     */
    public static void exportGroupChatToMail(Activity activity, List<IMBaseChatMessage> messages) {
        if (messages != null && messages.size() > 0) {
            IMBaseChatMessage msg = messages.get(0);
            if (msg instanceof IMGroupChatMessage) {
                IMGroupChatMessage groupMsg = (IMGroupChatMessage) msg;
                StringBuilder toBuilder = new StringBuilder();
                StringBuilder contentBuilder = new StringBuilder();
                String subject = activity.getString(R.string.chat_content_to_mail, groupMsg.group.getName());
                contentBuilder.append(subject).append("\n");
                SimpleDateFormat symdDateFormat = new SimpleDateFormat("yyyy-MM-dd", TimeUtils.getLocale());
                SimpleDateFormat symdTimeFormat = new SimpleDateFormat("hh:mm:ss", TimeUtils.getLocale());
                ArrayList<Uri> attachments = new ArrayList<Uri>();

                String lastDate = null;
                for (IMBaseChatMessage um : messages) {
                    Date createTime = new Date(um.getCreatedTime());
                    String date = symdDateFormat.format(createTime);
                    if (!date.equalsIgnoreCase(lastDate)) {
                        // The group transcript puts only two newlines after each date separator.
                        contentBuilder.append("-----" + date + "-----" + "\n\n");
                    }
                    contentBuilder.append(um.from.name + " " + symdTimeFormat.format(createTime) + "\n\n");

                    IMChatContent content = um.contents.get(0);

                    appendContentToMail(activity, content, contentBuilder, attachments);

                    lastDate = date;
                }
                sendMail(activity, toBuilder.toString(), contentBuilder.toString(), attachments);
            }
        } else {
            AppLogger.info(TAG, "illegal argument on sendGroupEmail");
        }
    }

    private static void sendMail(Activity activity, String address, String body, ArrayList<Uri> attachments) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("multipart/*");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.sendmail)));
    }
}
