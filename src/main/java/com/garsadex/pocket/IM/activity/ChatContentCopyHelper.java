/*
 * Turns one chat message content into the plain text put on the clipboard when the user copies it.
 * getCopyText switches on the content type. Plain kinds return the stored text. Structured kinds
 * parse the JSON held in chatContent.text and build lines from its fields, often under a localized
 * heading taken from string resources. When parsing fails, many branches fall back to the raw text
 * and others leave an empty string. Types without their own case go to ImAttachmentUtils, and
 * getShareNotifyText formats notice shares.
 */
package com.garsadex.pocket.IM.activity;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.IM.activity.ImJsonParser.FileHashEntity;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImBuyProSa;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImCloud;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImCommonReply;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImCrmContract;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImCrmProduct;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImCusAna;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImCustomer;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImLegWrk;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImNotifyReply;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPlanwork;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImProcessEntity;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPublicSea;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImSchedule;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImStatistics;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImText;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImWorkTrack;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImWrkReport;
import com.garsadex.pocket.IM.activity.refact.msgtype.ImAttachmentUtils;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.share.ShareJsonParser.ShareLink;
import com.garsadex.pocket.share.ShareJsonParser.ShareNotify;
import com.garsadex.pocket.share.ShareJsonParser.ShareUserCard;
import com.garsadex.pocket.share.ShareJsonParser.ShareWorkAttendance;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import org.json.JSONObject;

/** 聊天内容拷贝处理类 */
public class ChatContentCopyHelper {
    
    /**
     * A null contentType returns the empty string. The switch also starts from an empty copyText,
     * so a branch that assigns nothing yields "" rather than null. A branch can still return null
     * when the parsed field it copies is null. Some branches read resources through the given
     * context and others through MoaApplication.getInstance2(), so both must be usable when this
     * is called.
     */
    public static final String getCopyText(Context context, IMChatContent chatContent) {
        String copyText = "";
        if (chatContent.contentType == null) {
            return copyText;
        }
        switch (chatContent.contentType) {
            case TXT:
                // The text goes through EmojiReplyParser.spansToEmojiNames with the application
                // instance, not the context passed in.
                copyText = EmojiReplyParser.spansToEmojiNames(chatContent.text,
                        MoaApplication.getInstance2());
                break;
            case PHONE:
                copyText = chatContent.text;
                break;
            case LOCATION:
                // Takes the third comma-separated field, when present.
                String[] parts = chatContent.location != null ? chatContent.location.split(",") : new String[0];
                // For "a,b,c" the split gives three parts and the copy is "c". "a,b,c,d" still
                // copies only "c". A null location or fewer than three fields leaves the copy
                // empty.
                if (parts.length >= 3) {
                    copyText = parts[2];
                }
                break;
            case CT_USER_CARD:
                ShareUserCard card = ShareJsonParser.parseShareCard(chatContent.text);
                if (card != null) {
                    // A parsed card copies as the name, then a newline, then department and
                    // position joined by one space. A null field shows as the word null through
                    // string concatenation. A card that fails to parse copies its raw JSON.
                    copyText = card.name + "\n" + card.departmentName + " "
                            + card.position;
                } else {
                    copyText = chatContent.text;
                }
                break;
            case CT_USER_LINK:
                ShareLink shareLink = ShareJsonParser.parseShareLink(chatContent.text);
                if (shareLink != null) {
                    // The link copies as its title, a newline, then its URL.
                    copyText = shareLink.title + "\n" + shareLink.url;
                } else {
                    copyText = chatContent.text;
                }
                break;
            case CT_USER_NOTICE:
                copyText = getShareNotifyText(context, chatContent.text);
                break;
            case NOTIFY_REPLY:
                ImNotifyReply reply = ImJsonParser.parseNotifyReply(chatContent.text);
                if (reply != null) {
                    // The reply's content text is filled into the copy_content_notify_reply format
                    // resource.
                    copyText = context.getString(
                            R.string.copy_content_notify_reply, reply.content.text);
                } else {
                    copyText = chatContent.text;
                }
                break;
            case CT_WORKATTENDANCE:
                ShareWorkAttendance wa = ShareJsonParser
                        .parseShareWorkAttendance(chatContent.text);
                if (wa != null) {
                    // signDate is formatted with TimeUtils.DATE_FORMAT and passed with the content
                    // as the two arguments of copy_content_wa.
                    copyText = context.getString(R.string.copy_content_wa, wa.content,
                            TimeUtils.formatTime(wa.signDate, TimeUtils.DATE_FORMAT));
                } else {
                    copyText = chatContent.text;
                }
                break;
            case PROCESS:
                ImProcessEntity imProcessEntity = ImProcessEntity
                        .parseJson(chatContent.text);
                if (imProcessEntity != null) {
                    // The entity builds its own display text from the context.
                    copyText = imProcessEntity.getShowString(context);
                } else {
                    copyText = chatContent.text;
                }
                break;
            case PHOTOINPUT:
                // 没做处理之前的内容
                copyText = chatContent.text;
                // Leaves the raw text in place when the JSON is malformed. A JSON null literal
                // makes im null, and the raw text is kept then too.
                ImText im = null;
                try {
                    Gson gson = new Gson();
                    im = gson.fromJson(copyText, ImText.class);
                    if (im != null) {
                        copyText = im.getText();
                    }
                } catch (JsonSyntaxException e) {
                }
                break;
            case CUSTOMER:
                // Starts from the raw text, so a customer that fails to parse copies as that text.
                copyText = chatContent.text;
                ImCustomer imCustomer = ImJsonParser.parseCustomer(copyText);
                if (imCustomer != null) {
                    copyText = imCustomer.customerName;
                    // Example: customer "Acme", contact "Li", post "Boss", phone "123" gives
                    // "Acme", a newline, the contact label, ": Li", two spaces and "Boss", then a
                    // newline, the copy_phone label and "123". The double space comes from the
                    // trailing space after the name plus the leading space before the post. The
                    // phone line is added even when there is no contact.
                    if (!TextUtils.isEmpty(imCustomer.contactName)) {
                        copyText = copyText + "\n"
                                + context.getString(R.string.contact) + ": "
                                + imCustomer.contactName + " ";
                        if (!TextUtils.isEmpty(imCustomer.contactPost)) {
                            copyText = copyText + " " + imCustomer.contactPost;
                        }
                    }
                    if (!TextUtils.isEmpty(imCustomer.mobilephone)) {
                        copyText = copyText + "\n"
                                + context.getString(R.string.copy_phone)
                                + imCustomer.mobilephone;
                    }
                }
                break;
            case LEGWRK:
                ImLegWrk legWrk = ImLegWrk.parseJson(chatContent.text);
                if (legWrk != null) {
                    // The content is filled into the legwrk_copy format resource.
                    copyText = context.getString(R.string.legwrk_copy, legWrk.content);
                } else {
                    copyText = chatContent.text;
                }
                break;
            case WRKREPORT:
                ImWrkReport wrk = ImWrkReport.parseJson(chatContent.text);
                if (wrk != null) {
                    // The work_report heading sits on its own line above the report content.
                    copyText = context.getString(R.string.work_report) + "\n"
                            + wrk.content;
                } else {
                    copyText = chatContent.text;
                }
                break;
            case COMMON_REPLY:
                ImCommonReply cReply = ImCommonReply.parseJson(chatContent.text);
                if (cReply != null) {
                    // The wrkreport_reply heading sits on its own line above the reply text.
                    copyText = context.getString(R.string.wrkreport_reply) + "\n"
                            + cReply.content.text;
                } else {
                    copyText = chatContent.text;
                }
                break;

            case TASK:
                String text = chatContent.text;
                // Only the taskContent field is copied. Text that is not a JSON object, or that
                // lacks that key, throws a JSONException. The catch then falls back to the raw
                // text.
                try {
                    JSONObject taskObject = new JSONObject(text);
                    copyText = taskObject.getString("taskContent");
                } catch (Exception ex) {
                    copyText = chatContent.text;
                    ex.printStackTrace();
                }
                break;

            case STATISTICS: {
                String jsonStr = chatContent.text;
                // Each known type maps to a localized heading placed on its own line above the
                // content. An unknown type or a null parse copies nothing. Any exception copies
                // the raw text.
                try {
                    Resources res = MoaApplication.getInstance2().getResources();
                    ImStatistics obj = new Gson().fromJson(jsonStr, ImStatistics.class);
                    if (obj != null) {
                        // Example: type "dailyMonthStatistics" with content "x" copies the
                        // daily_month_statistics heading, a newline, then "x".
                        if (("customervisitsDayStatistics").equals(obj.type)) {
                            copyText = res.getString(R.string.legwrk_im_statistics_day)
                                    + "\n" + obj.content;
                        } else if ("customervisitsMonthStatistics".equals(obj.type)) {
                            copyText = res.getString(R.string.legwrk_im_statistics_month)
                                    + "\n" + obj.content;
                        } else if ("waPersonalMonthStatement".equals(obj.type)) {
                            copyText = res.getString(R.string.wa_im_statistics_month)
                                    + "\n" + obj.content;
                        } else if ("dailyMonthStatistics".equals(obj.type)) {
                            copyText = res.getString(R.string.daily_month_statistics)
                                    + "\n" + obj.content;
                        } else if ("dailySubmittedStatistics".equals(obj.type)) {
                            copyText = res.getString(R.string.wrkrpt_daily_statistics)
                                    + "\n" + obj.content;
                        } else if ("monthlySubmittedStatistics".equals(obj.type)) {
                            copyText = res.getString(R.string.wrkrpt_monthly_statistics)
                                    + "\n" + obj.content;
                        } else if ("weeklySubmittedStatistics".equals(obj.type)) {
                            copyText = res.getString(R.string.wrkrpt_weekly_statistics)
                                    + "\n" + obj.content;
                        } else if ("pwPersonalMonthStatement".equals(obj.type)) {
                            copyText = res.getString(R.string.planwork_month_report_title)
                                    + "\n" + obj.content;
                        } else if ("pwPersonalWeekStatement".equals(obj.type)) {
                            copyText = res.getString(R.string.planwork_week_report_title)
                                    + "\n" + obj.content;
                        } else {
                            // An unrecognized type copies nothing rather than the raw JSON.
                            copyText = "";
                        }
                    } else {
                        copyText = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    copyText = chatContent.text;
                }

                break;
            }
            case SALES_ADD:
                // Both sales cases pass the whole chatContent to ImJsonParser, not just its text.
                copyText = ImJsonParser.getJsonTextField(chatContent);
                break;
            case SALES_REMIND:
                copyText = ImJsonParser.getJsonTextFallback(chatContent);
                break;
            case SCHEDULE_NEW:
            case SCHEDULE:
                // The new and the old schedule types share one parser. A failed parse leaves the
                // copy empty, not raw.
                ImSchedule schedule = ImJsonParser.parseSchedule(chatContent.text);
                if (schedule != null) {
                    copyText = schedule.content;
                }
                break;
            case SCHEDULE_REMIND:
                copyText = chatContent.text;
                break;
            case CLOUD_DISK: {
                // A Gson failure is caught and logged, and the copy stays empty.
                try {
                    Gson gson = new Gson();
                    ImCloud cloud = gson.fromJson(chatContent.text, ImCloud.class);
                    if (cloud != null) {
                        copyText = cloud.content;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
                break;
            case FILE:
                try {
                    Gson gson = new Gson();
                    FileHashEntity hashEntity = gson.fromJson(chatContent.text,
                            FileHashEntity.class);
                    // Only the file name is copied, and a null name becomes "". Blank or
                    // null-literal text makes hashEntity null. The access then throws, the catch
                    // takes it, and the copy stays empty.
                    if (hashEntity.name == null) {
                        hashEntity.name = "";
                    }
                    copyText = hashEntity.name;

                } catch (Exception | Error e) {
                    // 错误的json串也可能抛出Error，所以一并捕获
                    e.printStackTrace();
                }
                break;
            case COM_RECORD: {
                try {
                    Resources res = MoaApplication.getInstance2().getResources();
                    JSONObject js = new JSONObject(chatContent.text);
                    // A missing type key throws before anything is assigned, so the copy stays
                    // empty.
                    String type = js.getString("type");

                    // customer and salesChance records get a heading line. Any other type gets
                    // none, and the += below appends the content to the initial empty string.
                    // Example: type "customer" with content "called" gives the
                    // customer_comunicate_record heading, a newline, then "called".
                    if ("customer".equals(type)) {
                        copyText = res.getString(R.string.customer_comunicate_record)
                                + "\n";
                    } else if ("salesChance".equals(type)) {
                        copyText = res.getString(R.string.salesopp_comunicate_record)
                                + "\n";
                    }
                    if (js.has("content")) {
                        copyText += js.getString("content");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                break;
            case CA: {
                try {
                    Resources res = MoaApplication.getInstance2().getResources();
                    Gson gson = new Gson();
                    ImCusAna obj = gson.fromJson(chatContent.text, ImCusAna.class);
                    // The builder is filled in and then assigned to copyText.
                    StringBuilder sb = new StringBuilder();
                    // timeType picks a day, week or month heading. An unknown timeType leaves the
                    // text starting with the newline before the content. A null parse throws on
                    // obj.timeType here, and the catch leaves the copy empty.
                    if ("customerDayStatistics".equals(obj.timeType)) {
                        sb.append(res.getString(R.string.day_his));
                    } else if ("customerWeekStatistics".equals(obj.timeType)) {
                        sb.append(res.getString(R.string.week_his));
                    } else if ("customersMonthStatistics".equals(obj.timeType)) {
                        sb.append(res.getString(R.string.month_his));
                    }
                    sb.append("\n").append(obj.content);
                    copyText = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                break;
            case PLAN_WORK: {
                ImPlanwork work = ImPlanwork.convert(chatContent.text);
                // A null result copies empty text, not the raw JSON. The same holds for the next
                // four cases.
                if (work != null) {
                    copyText = work.content;
                } else {
                    copyText = "";
                }
            }
                break;
            case BUY_PRO_SA: {
                ImBuyProSa imData = ImBuyProSa.parse(chatContent.text);
                if (imData != null) {
                    copyText = imData.content;
                } else {
                    copyText = "";
                }
            }
                break;
            case CRM_CONTRACT: {
                ImCrmContract imData = ImCrmContract.convert(chatContent.text);
                if (imData != null) {
                    copyText = imData.content;
                } else {
                    copyText = "";
                }
            }
                break;
            case PUBLIC_SEA: {
                ImPublicSea imData = ImPublicSea.convert(chatContent.text);
                if (imData != null) {
                    // This type keeps its content one level down, under text.
                    copyText = imData.text.content;
                } else {
                    copyText = "";
                }
            }
                break;
            case WORK_TRACK: {
                ImWorkTrack imData = ImWorkTrack.convert(chatContent.text);
                if (imData != null) {
                    copyText = imData.content;
                } else {
                    copyText = "";
                }
            }
                break;
            case CRM_PRODUCT: {
                ImCrmProduct imData = ImCrmProduct.convert(chatContent.text);
                if (imData != null) {
                    copyText = imData.content;
                } else {
                    copyText = "";
                }
            }
                break;
            default:
                // Every type without its own case gets its text from
                // ImAttachmentUtils.getDescription.
                copyText = ImAttachmentUtils.getDescription(context,
                        chatContent);
                break;
        }
        return copyText;
    }

    /**
     * Used by the CT_USER_NOTICE case. A parsed notice copies as the remind heading, a newline,
     * then its title. Text that does not parse is returned unchanged.
     */
    public static String getShareNotifyText(Context context, String jsonText) {
        ShareNotify shareNotify = ShareJsonParser.parseShareNotify(jsonText);
        if (shareNotify != null) {
            return context.getString(R.string.remind) + "\n" + shareNotify.title;
        } else {
            return jsonText;
        }
    }
}
