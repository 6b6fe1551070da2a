/*
 * Turns chat messages, drafts and groups into the two shapes the conversation list uses: ImListVO
 * rows and MessageCache entries. Every message conversion depends on messageDigest, which builds a
 * one-line summary from the message's content type. fillCacheContent and fillListVOContent copy
 * that summary into the target, and a null summary makes the calling converter return null.
 * One-to-one rows take their peer from whichever side of the message is not the current user.
 * Group rows map GroupType to an ImType and may query the group's members through ContactGroupDao.
 * The class holds no mutable state of its own and reads app-wide singletons for the current user,
 * resources and configuration.
 */
package com.garsadex.pocket.IM.pojo;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.groupchat.ContactOrderComparator;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 实体转化类
 */
public class EntityConvert {

    /**
     * Log tag passed to the AppLogger.info calls in this class.
     */
    private final String tag = "EntityConvert";

    /**
     * IMUserChatMessage 转化为 MessageCache
     */
    public MessageCache userMessageToCache(IMUserChatMessage message) {
        // Fields are filled in stages. Type and ids come first, then the peer, then the summary,
        // and fillCacheSenderInfo runs last so it can override both imType and latestContent.
        MessageCache ret = new MessageCache();
        // This is only a first guess at the type; fillCacheSenderInfo replaces it with a DAO
        // lookup for every sender except the fixed account.
        ret.imType = contactImType(message.from);
        ret.latestMessageSId = message.msgServerId;
        ret.sendStatus = message.getSendStatus();
        Contact from = message.from;
        Contact to = message.to;
        // The current user's id comes from ApplicationUtils here, while fillListVOPeer reads it
        // from MoaApplication.
        long currentUserId = ApplicationUtils.getServerId();
        // The peer is the side that is not the current user. For example, with current user 10,
        // from 10 and to 20, the entry describes contact 20; with from 30 and to 10 it describes
        // contact 30.
        if (from != null && from.serverId != currentUserId) {
            ret.name = from.name;
            ret.serverId = from.serverId;
            ret.labels = from.thumbLabel;
        } else if (to != null && to.serverId != currentUserId) {
            ret.name = to.name;
            ret.serverId = to.serverId;

            ret.labels = to.thumbLabel;
        } else {
            // This is reached when both sides are null or both belong to the current user, so no
            // peer can be chosen and no cache entry is produced.
            AppLogger.info(tag, "from.serverId = " + (from != null ? from.serverId : null) + "; to.serverId = " +
                (to != null ? to.serverId : null));
            return null;
        }
        // A null summary from messageDigest makes fillCacheContent return false, and the whole
        // message is dropped as null.
        if (fillCacheContent((IMBaseChatMessage) message, ret)) {
            ret.createdTime = message.getCreatedTime();
            ret.read = message.isRead;
            // This must follow fillCacheContent, because for the fixed account it overwrites the
            // digest with the "pubName:text" form.
            fillCacheSenderInfo(message, ret);
            return ret;
        }
        return null;
    }

    /**
     * The checks are ordered and the first match wins. The REPORT pidType or membership in
     * ImConfig.publicAccountIds gives REPORT, then the SUBSCRIPTION pidType gives
     * SUBSCRIPTION_NUMBER, and anything else gives USER, including a null contact. So a
     * SUBSCRIPTION contact whose id is listed in publicAccountIds still maps to REPORT.
     */
    public ImListVO.ImType contactImType(Contact c) {
        return c != null && ((c.pidType != null && c.pidType == PidType.REPORT) ||
            (ImConfig.publicAccountIds != null && ImConfig.publicAccountIds.contains(c.serverId))) ?
            ImListVO.ImType.REPORT :
            (c != null && c.pidType != null && c.pidType == PidType.SUBSCRIPTION) ?
                ImListVO.ImType.SUBSCRIPTION_NUMBER :
                ImListVO.ImType.USER;
    }

    /**
     * Gson target for the reply JSON, so the field names must match the JSON keys. This class
     * reads only content and pubName; sid is never read here.
     */
    private class Content {
        public Reply.ContentJsonData content;
        public String pubName;
        public String sid;
    }

    /**
     * 填充MessagecCache发送者信息
     */
    private void fillCacheSenderInfo(IMUserChatMessage message, MessageCache ret) {
        // For the fixed account, the summary is rebuilt from reply JSON. For any other non-null
        // sender, only imType is refreshed. A null sender leaves ret unchanged.
        Contact from = message.from;
        // messages from this fixed account carry their reply content as JSON
        if (from != null && from.serverId == 1055495L) {
            // The result is null unless the message is a NOTIFY_REPLY or COMMON_REPLY. Gson then
            // returns null for the null input, so the digest written earlier is kept.
            String json = replyContentText(message);
            try {
                Gson gson = new Gson();
                Content content = gson.fromJson(json, Content.class);
                if (content != null && content.content != null) {
                    Reply.ContentJsonData c = content.content;
                    // The summary becomes the publisher name, a colon and the reply text. For
                    // example, pubName "News" and text "hello" give "News:hello".
                    ret.latestContent = content.pubName + ":" + c.text;
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON is only logged, and the summary set by fillCacheContent stays in
                // place.
                AppLogger.info(tag, Log.getStackTraceString(e));
            }
        } else if (from != null) {
            IMUserMessageDaoImpl m = IMUserMessageDaoImpl.INSTANCE;
            // This replaces the type set by contactImType in userMessageToCache.
            ret.imType = m.getImType(from.serverId);
        }
    }

    /**
     * Builds a one-line workflow summary from a PROCESS content's JSON. It returns an empty string
     * rather than null when parsing fails, so messageDigest still shows the message with a blank
     * summary.
     */
    public String workflowContentText(IMChatContent text) {
        ImJsonParser.ImProcessEntity ent = ImJsonParser.ImProcessEntity.parseJson(text.text);
        if (ent == null) {
            return "";
        }
        WorkflowEntity w = ent.getJpersonalTrans();
        if (w == null) {
            return "";
        }

        String type = w.type;
        String submitUserName = w.submitUserName;

        type = TextUtils.isEmpty(type) ? "" : type;
        submitUserName = TextUtils.isEmpty(submitUserName) ? "" : submitUserName;
        if (w.taskType != null) {
            switch (w.taskType) {
            case todo:
                return MoaApplication.getInstance2().getResources().getString(R.string.workflow_should_handle, submitUserName, type);
            case copyto:
                return MoaApplication.getInstance2().getResources().getString(R.string.workflow_copyto, w.submitUserName, w.type);
            case submit:
                // Only the state "3" counts as passed, with a separate string when reimburseUpdate
                // is set. Any other state, including null, gives the not-pass string.
                if ("3".equals(w.currentState)) {
                    if (ent.reimburseUpdate) {
                        return MoaApplication.getInstance2().getResources().getString(R.string.workflow_has_edited_pass, type);
                    } else {
                        return MoaApplication.getInstance2().getResources().getString(R.string.workflow_has_pass, type);
                    }
                } else {
                    return MoaApplication.getInstance2().getResources().getString(R.string.workflow_not_pass, type);
                }
            }
        }
        // Reached when taskType is null or matches none of the three cases.
        return "";
    }

    /**
     * IMUserChatMessage 转换为 ImListVO
     */
    public ImListVO userMessageToListVO(IMUserChatMessage message) {
        // A null message gives null instead of throwing.
        if (message == null) {
            return null;
        }
        ImListVO ret = new ImListVO();
        if (message.from != null) {
            // Unlike userMessageToCache, the type comes only from the DAO lookup. With a null
            // sender, imType keeps whatever default ImListVO has.
            ret.imType = IMUserMessageDaoImpl.INSTANCE.getImType(message.from.serverId);
        }
        ret.latestMessageSId = message.msgServerId;

        ret.sendStatus = message.sendStatus;
        // The peer is resolved before the content. If the digest is null, the partly filled row is
        // discarded and null is returned.
        if (fillListVOPeer(message, ret) && new EntityConvert().fillListVOContent((IMBaseChatMessage) message, ret)) {
            // the message list shows subtitle as the row's name (AbsMsgFragment, LaunchReceiver)
            ret.subtitle = ret.name;
            // All three time fields carry the same creation time.
            ret.createdTime = message.createdTime;
            ret.lastTime = message.createdTime;
            ret.time = message.createdTime;
            return ret;
        }
        return null;
    }


    /**
     * Sets name, sid and contact from the non-current-user side and returns false when neither
     * side qualifies. It uses the same selection rule as userMessageToCache, but takes the current
     * user id from MoaApplication.
     */
    private boolean fillListVOPeer(IMUserChatMessage message, ImListVO ret) {
        Contact from = message.from;
        Contact to = message.to;
        long currentUserId = MoaApplication.getInstance2().getCurrentUserId();
        if (from != null && from.serverId != currentUserId) {
            ret.name = from.name;
            ret.sid = from.serverId;
            ret.contact = from;
        } else if (to != null && to.serverId != currentUserId) {
            ret.name = to.name;
            ret.sid = to.serverId;
            ret.contact = to;
        } else {
            return false;
        }
        return true;
    }

    /**
     * IMGroupChatMessage 转换为 ImListVO
     */
    public ImListVO groupMessageToListVO(IMGroupChatMessage message) {
        // Returns a row only when the group and the sender are both non-null and the digest is
        // non-null; otherwise it returns null.
        ImListVO ret = new ImListVO();
        Group g = message.group;
        if (g != null) {
            // The GroupType-to-ImType mapping is the same one used in groupMessageToCache. Any
            // type not listed falls through to GROUP.
            if (g.type == GroupType.JOB_RELATED) {
                ret.imType = ImListVO.ImType.DISCUSSGROUP;
                ret.name = g.name;
                ret.latestMessageFromName = g.name;
                ret.listKind = ImListVO.ImListKind.MESSAGE;
            } else if (g.type == GroupType.AUTHENTICATION) {
                ret.imType = ImListVO.ImType.PUBLIC_TEAM;
                ret.name = g.name;
            } else if (g.type == GroupType.CUSTOMER) {
                ret.imType = ImListVO.ImType.PRIVATE_TEAM;
                ret.name = g.name;
            } else if (g.type == GroupType.IM_GROUP) {
                ret.imType = ImListVO.ImType.IM_GROUP;
                ret.name = g.name;
            } else {
                ret.imType = ImListVO.ImType.GROUP;
                ret.name = g.name;
            }

            ret.sendStatus = message.sendStatus;
            ret.latestMessageSId = message.msgServerId;
            ret.group = g;
            ret.sid = g.serverId;

            // For IM groups, the members are loaded and sorted with the group's
            // ContactOrderComparator, and at most the first three become the thumbnail contacts.
            // For example, five members give the first three and two members give both.
            if (g.type == GroupType.IM_GROUP) {
                ContactGroupDao cgDao = new ContactGroupDao();
                try {
                    List<Contact> thumb = cgDao.queryGroupMembers(g.serverId);
                    Collections.sort(thumb, new ContactOrderComparator(g));
                    ret.thumbContacts.addAll(thumb.size() > 3 ? thumb.subList(0, 3) : thumb.subList(0, thumb.size()));
                } catch (SQLException e) {
                    // A database failure leaves thumbContacts as it was, and the row is still
                    // built.
                    e.printStackTrace();
                }
            }
            Contact from = message.from;
            if (from != null) {
                // The name of the latest sender replaces any earlier value of this field.
                ret.latestMessageFromName = from.name;
                if (fillListVOContent((IMBaseChatMessage) message, ret)) {
                    // the message list shows subtitle as the row's name (AbsMsgFragment, LaunchReceiver)
                    ret.subtitle = ret.name;
                    ret.createdTime = message.createdTime;
                    ret.lastTime = message.createdTime;
                    ret.time = message.createdTime;
                    // Because && binds tighter than ||, this reads as (a positive atServerId equal
                    // to the current user's id) or (the message was sent by the current contact).
                    // In either case, the atPids check below is skipped.
                    boolean isAtCurrentUserMessage =
                        message.atServerId > 0 && message.atServerId == ApplicationUtils.getServerId()
                            || (message.from != null && message.from.equals(ApplicationUtils.getCurrentContact()));
                    if (!isAtCurrentUserMessage) {
                        // Otherwise the row is flagged when atPids contains the current user's
                        // server id or the value 1. For example, atPids [1] flags the row for
                        // every reader who is neither the sender nor the atServerId target.
                        if (CollectionUtils.isNotEmpty(message.atPids) && (message.atPids.contains(ApplicationUtils.getServerId())
                            || message.atPids
                            .contains(1L))) {
                            ret.isSomeOneAtMe = true;
                        }
                    }
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * On success, both summary fields receive the same string. On a null digest, ret is left
     * untouched and false tells the caller to drop the row.
     */
    public boolean fillListVOContent(IMBaseChatMessage message, ImListVO ret) {
        String c = messageDigest(message);
        if (c != null) {
            ret.latestContent = c;
            // the message list reads the summary as lastContent
            ret.lastContent = c;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same type mapping and mention rules as groupMessageToListVO, but fills cache
     * fields. It stores labels instead of thumbnail contacts and stores the mention flag as the
     * int 1.
     */
    public MessageCache groupMessageToCache(IMGroupChatMessage message) {
        MessageCache ret = new MessageCache();
        Group g = message.group;
        if (g != null) {
            // JOB_RELATED groups get no labels here, while groupToCache gives them the group's
            // thumbLabel.
            if (g.type == GroupType.JOB_RELATED) {
                ret.imType = ImListVO.ImType.DISCUSSGROUP;
                ret.name = g.name;
            } else if (g.type == GroupType.AUTHENTICATION) {
                ret.imType = ImListVO.ImType.PUBLIC_TEAM;
                ret.name = g.name;
                ret.labels = g.thumbLabel;
            } else if (g.type == GroupType.CUSTOMER) {
                ret.imType = ImListVO.ImType.PRIVATE_TEAM;
                ret.name = g.name;
                ret.labels = g.thumbLabel;
            } else if (g.type == GroupType.IM_GROUP) {
                ret.imType = ImListVO.ImType.IM_GROUP;
                ret.name = g.name;
                // IM groups build their labels from a database query of members rather than from
                // the group's own thumbLabel.
                ret.labels = groupMemberLabels(g);
            } else {
                ret.imType = ImListVO.ImType.GROUP;
                ret.name = g.name;
                ret.labels = g.thumbLabel;
            }

            ret.sendStatus = message.sendStatus;
            ret.latestMessageSId = message.msgServerId;
            ret.serverId = g.serverId;
            Contact contact = message.from;
            if (contact != null) {
                ret.latestMessageFromName = contact.name;
                if (fillCacheContent((IMBaseChatMessage) message, ret)) {
                    ret.createdTime = message.createdTime;
                    ret.read = message.isRead;

                    // Same precedence as the list-row version: the two && pairs are joined by ||.
                    boolean isAtCurrentUserMessage =
                        message.atServerId > 0 && message.atServerId == ApplicationUtils.getServerId()
                            || (message.from != null && message.from.equals(ApplicationUtils.getCurrentContact()));
                    if (!isAtCurrentUserMessage) {
                        if (CollectionUtils.isNotEmpty(message.atPids) && (message.atPids.contains(ApplicationUtils.getServerId())
                            || message.atPids
                            .contains(1L))) {
                            // This is an int flag on MessageCache, unlike the boolean
                            // isSomeOneAtMe on ImListVO.
                            ret.isSomeOnAtMe = 1;
                        }
                    }
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * 获取群成员标签
     * 目前默认三个,多余的过滤
     */
    public String groupMemberLabels(Group g) {
        ContactGroupDao cgDao = new ContactGroupDao();
        try {
            List<Contact> thumb = cgDao.queryGroupMembers(g.serverId);
            Collections.sort(thumb, new ContactOrderComparator(g));
            // subList(0, size) covers groups with three or fewer members, so the list is never cut
            // past its end.
            thumb = thumb.size() > 3 ? thumb.subList(0, 3) : thumb.subList(0, thumb.size());
            StringBuffer sb = new StringBuffer();
            for (Contact c : thumb) {
                // Null entries are skipped, so fewer than three labels can appear even in a larger
                // group.
                if (c != null) {
                    sb.append(c.thumbLabel).append(ImConfig.lineSeparator);
                }
            }
            int lineL = ImConfig.lineSeparator.length();
            // This guards the substring against a buffer shorter than one separator. That happens
            // when no non-null member was appended, and null is then returned.
            if (sb.length() - lineL >= 0) {
                return sb.substring(0, sb.length() - lineL);
            }
        } catch (SQLException e) {
            // A query failure is printed, and null is returned as the labels.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This is the cache counterpart of fillListVOContent and writes only latestContent. It returns
     * false on a null digest so the converters drop the message.
     */
    public boolean fillCacheContent(IMBaseChatMessage message, MessageCache ret) {
        String c = messageDigest(message);
        if (c != null) {
            ret.latestContent = c;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks a summary by the message's content type. Explicit branches handle most types, and the
     * first content's own contentType is used when the message type matches none of them. Any
     * exception inside is logged and turns into null, which callers treat as "no row".
     */
    public String messageDigest(IMBaseChatMessage message) {
        try {
            String ret = null;
            // Every label string is resolved up front, before the type is known, so a missing
            // resource fails the whole call into the outer catch.
            Resources r = MoaApplication.getInstance2().getResources();
            String pic = r.getString(R.string.picture_type);
            String voice = r.getString(R.string.voice_type);
            String location = r.getString(R.string.location_type);
            String vedio = r.getString(R.string.vedio_type);
            String card = r.getString(R.string.card_type);
            String notice = r.getString(R.string.notification_type);
            String link = r.getString(R.string.link_type);
            String sign = r.getString(R.string.sign_type);
            String phone = r.getString(R.string.phone_type);
            String note = "[" + r.getString(R.string.notepad) + "]";
            String workattendance = "[" + r.getString(R.string.attendance) + "]";
            String notify = "[" + r.getString(R.string.notify_reply) + "]";
            String customer_user_card = "[" + r.getString(R.string.customer_user_card) + "]";
            String legwrk = r.getString(R.string.legwrk_record);
            String work_report = "[" + r.getString(R.string.work_report) + "]";
            String attach = "[" + r.getString(R.string.attach) + "]";
            String salesoppo_comunicate_rrecord = "[" + r.getString(R.string.salesopp_comunicate_record) + "]";
            String customer_comunicate_rrecord = "[" + r.getString(R.string.customer_comunicate_record) + "]";

            String store_professional_person_number_update = r.getString(R.string.store_professional_person_number_update);
            List<IMChatContent> ret1 = message.contents;
            IMContentType type = message.getContentType();
            String txtContent = message.getTextContent();
            // The first content's text fills in when the message has no text of its own. The TXT,
            // CT_USER_CARD and fallback TXT branches use this value.
            if (TextUtils.isEmpty(txtContent) && CollectionUtils.isNotEmpty(ret1)) {
                txtContent = ret1.get(0).text;
            }
            if (IMContentType.PICTURE == type) {
                return pic;
            } else if (IMContentType.VOICE == type) {
                return voice;
            } else if (IMContentType.LOCATION == type) {
                if (ret1 != null && ret1.size() > 0) {
                    // The location string is split on commas and its third field, when present, is
                    // shown after the label. In the fallback switch the third field is used only
                    // when there are exactly three fields.
                    String[] parts = ret1.get(0).location != null ? ret1.get(0).location.split(",") : new String[0];
                    // For example, "x,y,Park" gives the location label followed by "Park", while
                    // "x,y" or a null location gives the label alone.
                    return parts.length >= 3 ? location + parts[2] : location;
                } else {
                    return location;
                }
            } else if (IMContentType.VIDEO == type) {
                return vedio;
            } else if (IMContentType.CT_USER_CARD == type) {
                // The card summary is the label, name, department with every "/" removed, and
                // position, separated by spaces. For example, "Sales/East" becomes "SalesEast". If
                // the card does not parse, only the label is shown.
                ShareJsonParser.ShareUserCard userCard = ShareJsonParser.parseShareCard(txtContent);
                if (null != userCard) {
                    return card + " " + userCard.name + " " + userCard.departmentName.replace("/", "") + " " + userCard.position;
                } else {
                    return card;
                }
            } else if (IMContentType.CT_USER_NOTICE == type) {
                return notice;
            } else if (IMContentType.CT_USER_LINK == type) {
                return link;
            } else if (IMContentType.CT_USER_SIGN == type) {
                return sign;
            } else if (IMContentType.TXT == type) {
                // A text card of kind "proUserCnt" shows a fixed update string. Other text shows
                // its content, and empty text falls out of the chain so the method returns null.
                String s = ImJsonParser.ImText.isTextCard(message.jsonExtension);
                if ("proUserCnt".equals(s)) {
                    return store_professional_person_number_update;
                } else if (!TextUtils.isEmpty(txtContent)) {
                    return txtContent;
                }
            } else if (IMContentType.NOTE == type) {
                return note;
            } else if (IMContentType.PHONE == type) {
                return phone;
            } else if (IMContentType.CT_WORKATTENDANCE == type) {
                return workattendance;
            } else if (IMContentType.NOTIFY_REPLY == type) {
                return notify;
            } else if (IMContentType.CUSTOMER == type) {
                return customer_user_card;
            } else if (IMContentType.LEGWRK == type) {
                return legwrk;
            } else if (IMContentType.CLOUD_DISK == type) {
                return attach;
            } else if (IMContentType.WRKREPORT == type) {
                return work_report;
            } else if (IMContentType.COMMON_REPLY == type) {
                return notify;
            } else if (IMContentType.BUY_PRO == type) {
                // The title comes from the first content when there is one; otherwise a generic
                // title resource is used.
                if (CollectionUtils.isNotEmpty(ret1)) {
                    return ImJsonParser.getBuyProTitle(r, ret1.get(0));
                } else {
                    return r.getString(R.string.store_professional_im_title);
                }
            } else if (IMContentType.BUY_PRO_USER_CNT == type) {
                return r.getString(R.string.store_professional_person_number_update);
            } else if (IMContentType.BUY_PRO_SA == type) {
                if (CollectionUtils.isNotEmpty(ret1)) {
                    return ImJsonParser.getBuyProSaTitle(r, ret1.get(0));
                } else {
                    return r.getString(R.string.store_professional_buypro_sa_im_title);
                }
            } else {
                // This fallback is reached only when the message type matches none of the explicit
                // branches. It then inspects the first content: return cases exit at once, while
                // break cases set ret, which is returned at the end.
                if (ret1 != null && ret1.size() > 0) {
                    IMChatContent text = ret1.get(0);
                    if (text != null && text.contentType != null) {
                        switch (text.contentType) {
                            case TXT:
                                return txtContent;
                            case PICTURE:
                                return pic;
                            case VOICE:
                                return voice;
                            case VIDEO:
                                return vedio;
                            case LOCATION:
                                // This splits the content's text rather than its location field. A
                                // label suffix is added only for exactly three fields, so
                                // "x,y,z,w" shows the label alone.
                                String[] strs = text.text.split(",");
                                if (strs.length == 3) {
                                    return location + strs[2];
                                }
                                return location;
                            case CT_USER_CARD:
                                if (ret1.size() > 0) {
                                    ShareJsonParser.ShareUserCard userCard = ShareJsonParser.parseShareCard(ret1.get(0).text);
                                    return userCard != null ? card + " " + userCard.name + " " +
                                        userCard.departmentName.replace("/", "") + " " + userCard.position : card;
                                } else {
                                    return card;
                                }
                            case CT_USER_NOTICE:
                                return notice;
                            case NOTE:
                                return note;
                            case CT_USER_LINK:
                                return link;
                            case CT_USER_SIGN:
                                return sign;
                            case NOTIFY_REPLY:
                                return notify;
                            case CT_WORKATTENDANCE:
                                return workattendance;
                            case CUSTOMER:
                                return customer_user_card;
                            case LEGWRK:
                                return legwrk;
                            case WRKREPORT:
                                return work_report;
                            case COMMON_REPLY:
                                return notify;
                            case SYSTEM:
                                // System content returns its own system text, which may be null
                                // and would drop the row.
                                return text.systemContent;
                            case PROCESS:
                                // This never returns null, because workflowContentText returns ""
                                // on failure.
                                return workflowContentText(text);
                            case THIRD_APP_AUDIT:
                                ImJsonParser.ThirdAppAudit aud = ImJsonParser.ThirdAppAudit.parse(text.text);
                                return aud == null ? "" : aud.content;
                            case TIPS:
                                ImJsonParser.ImTips tips = ImJsonParser.ImTips.parseJson(text.text);
                                return tips != null ? tips.getTitle() : "[tips]";
                            case DELETE:
                                return text.text;
                            case SCHEDULE:
                                ImJsonParser.ImSchedule schedule = ImJsonParser.parseSchedule(text.text);
                                // If the schedule fails to parse, ret stays null and the row is
                                // dropped.
                                if (schedule != null) ret = schedule.content;
                                break;
                            case SCHEDULE_NEW:
                                schedule = ImJsonParser.parseSchedule(text.text);
                                if (schedule != null) ret = schedule.content;
                                break;
                            case PHOTOINPUT:
                                try {
                                    // Text that is not valid JSON falls back to the raw content
                                    // text instead of being dropped.
                                    ImJsonParser.ImText imText = new Gson().fromJson(text.text, ImJsonParser.ImText.class);
                                    ret = imText.getText();
                                } catch (JsonSyntaxException e) {
                                    ret = text.text;
                                }
                                break;
                            case GUIDELIST:
                                ImJsonParser.ImGuide guide = ImJsonParser.ImGuide.parse(text.text);
                                // An unparsed guide shows its raw text rather than null.
                                ret = guide != null ? guide.title : text.text;
                                break;
                            case CUSFOLLOW:
                                try {
                                    ImJsonParser.ImText imText = new Gson().fromJson(text.text, ImJsonParser.ImText.class);
                                    ret = imText.getText();
                                } catch (JsonSyntaxException e) {
                                    ret = text.text;
                                }
                                break;
                            case COM_RECORD:
                                try {
                                    // Only the "salesChance" and "customer" types produce a label.
                                    // A missing or other type, or invalid JSON, leaves null.
                                    ret = null;
                                    JSONObject json = new JSONObject(text.text);
                                    if (json.has("type")) {
                                        String type1 = json.getString("type");
                                        if ("salesChance".equals(type1)) {
                                            ret = salesoppo_comunicate_rrecord;
                                        } else if ("customer".equals(type1)) {
                                            ret = customer_comunicate_rrecord;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case FILE:
                                ret = attach;
                                break;
                            case SALES_ADD:
                                ret = ImJsonParser.getJsonTextField(text);
                                break;
                            case SALES_REMIND:
                                ret = ImJsonParser.getJsonTextFallback(text);
                                break;
                            case CRM_PRODUCT:
                                ImJsonParser.ImCrmProduct product = ImJsonParser.ImCrmProduct.convert(text.text);
                                if (product != null) {
                                    // The product's fields are not shown; a successful parse only
                                    // selects the bracketed product label.
                                    ret = "[" + r.getString(R.string.crm_product) + "]";
                                }
                                break;
                            case WORK_TRACK:
                                ImJsonParser.ImWorkTrack track = ImJsonParser.ImWorkTrack.convert(text.text);
                                ret = track != null ? track.content : null;
                                break;
                            case PUBLIC_SEA:
                                ImJsonParser.ImPublicSea sea = ImJsonParser.ImPublicSea.convert(text.text);
                                // If the parse gives null, ret is null and the row is dropped.
                                ret = sea != null ? sea.text.content : null;
                                break;
                            case CRM_CONTRACT:
                                ImJsonParser.ImCrmContract contract = ImJsonParser.ImCrmContract.convert(text.text);
                                ret = contract != null ? contract.content : null;
                                break;
                            case BUY_PRO:
                                ret = ImJsonParser.getBuyProTitle(r, text);
                                break;
                            case BUY_PRO_USER_CNT:
                                ret = ImJsonParser.getBuyProTitle(r, text);
                                break;
                            case BIRTHDAY_BLESS:
                                ret = ImJsonParser.getBlessHintText(r,text);
                                break;
                            case DAY_BLESS:
                                ret = ImJsonParser.getBirthdayBlessText(r,text);
                                break;
                            case DAY_REMINDER:
                                ret = ImJsonParser.getBirthdayTodayText(r,text);
                                break;
                            case MONTH_REMINDER:
                                ret = ImJsonParser.getMonthRemindText(r,text);
                                break;
                            case REIMBURSE:
                                ImJsonParser.ImReimburse reimburse = ImJsonParser.ImReimburse.convert(text.text);
                                ret = reimburse != null ? reimburse.describe : null;
                                break;
                            case PLAN_WORK:
                                ImJsonParser.ImPlanwork planwork = ImJsonParser.ImPlanwork.convert(text.text);
                                ret = planwork != null ? planwork.content : null;
                                break;
                            case RECEIPT:
                                ImJsonParser.ImReceipt receipt = ImJsonParser.ImReceipt.convert(text.text);
                                ret = receipt != null ? receipt.content : null;
                                break;
                            case CA:
                                try {
                                    String s = text.text;
                                    ImJsonParser.ImCusAna cusAna = new Gson().fromJson(s, ImJsonParser.ImCusAna.class);
                                    // Only one of these ifs can match a given timeType. An
                                    // unrecognised timeType, or a parse failure caught below,
                                    // leaves ret at its earlier value of null.
                                    if ("customerDayStatistics".equals(cusAna.timeType)) {
                                        ret = "[" + r.getString(R.string.day_histogram) + "]";
                                    }
                                    if ("customerWeekStatistics".equals(cusAna.timeType)) {
                                        ret = "[" + r.getString(R.string.week_histogram) + "]";
                                    }
                                    if ("customersMonthStatistics".equals(cusAna.timeType)) {
                                        ret = "[" + r.getString(R.string.month_histogram) + "]";
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case STATISTICS:
                                // The generic statistics label is the default, and it survives
                                // both an unrecognised type and a JSON error, such as a missing
                                // "type" key.
                                ret = r.getString(R.string.statistics);

                                try {
                                    String s = text.text;
                                    JSONObject json = new JSONObject(s);
                                    String type1 = json.getString("type");
                                    if ("customervisitsDayStatistics".equals(type1)) {
                                        ret = "[" + r.getString(R.string.legwrk_im_statistics_day) + "]";
                                    } else if ("customervisitsMonthStatistics".equals(type1)) {
                                        ret = "[" + r.getString(R.string.legwrk_im_statistics_month) + "]";
                                    } else if ("waPersonalMonthStatement".equals(type1)) {
                                        ret = "[" + r.getString(R.string.wa_im_statistics_month) + "]";
                                    } else if ("dailyMonthStatistics".equals(type1)) {
                                        ret = "[" + r.getString(R.string.daily_month_statistics) + "]";
                                    } else if ("dailySubmittedStatistics".equals(type1)) {
                                        ret = "[" + r.getString(R.string.wrkrpt_daily_statistics) + "]";
                                    } else if ("weeklySubmittedStatistics".equals(type1)) {
                                        ret = "[" + r.getString(R.string.wrkrpt_weekly_statistics) + "]";
                                    } else if ("monthlySubmittedStatistics".equals(type1)) {
                                        ret = "[" + r.getString(R.string.wrkrpt_monthly_statistics) + "]";
                                    } else if ("pwPersonalMonthStatement".equals(type1)) {
                                        ret = "[" + r.getString(R.string.planwork_person_month_report_title) + "]";
                                    } else if ("pwPersonalWeekStatement".equals(type1)) {
                                        ret = "[" + r.getString(R.string.planwork_person_week_report_title) + "]";
                                    }
                                } catch (Exception e) {
                                    AppLogger.info( tag, Log.getStackTraceString(e));
                                }
                                break;
                            case TASK:
                                // Starting from "" means a task whose JSON lacks "content" or does
                                // not parse still gets a row with an empty summary.
                                ret = "";
                                try {
                                    String s = text.text;
                                    JSONObject json = new JSONObject( s);
                                    ret = json.getString("content");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case CLOUD_DISK:
                                ret = attach;
                                break;
                            case SCHEDULE_REMIND:
                                ret = text.text;
                                break;
                            default:
                                // Content types not handled above show the localised
                                // unknown-message string instead of null.
                                return r.getString(R.string.unknow_message);
                        }
                    }
                } else if (ret1 != null && ret1.size() == 0) {
                    // An empty contents list gives an empty summary. A null list gives the unknown
                    // string only for the UNKNOW type and null for every other type.
                    ret = "";
                } else if (IMContentType.UNKNOW == type) {
                    ret = r.getString(R.string.unknow_message);
                }
            }

            return ret;
        } catch (Exception e) {
            // Any runtime failure in this method, such as a parse or resource error, is logged
            // here, and null is returned.
            AppLogger.logException("exception", e);
        }
        return null;
    }

    /**
     * Returns the first content's text when that content is non-null and typed, and null when it
     * is null or untyped. A null or empty list falls back to message.txtContent.
     */
    public String messageTextContent(IMBaseChatMessage message) {
        List<IMChatContent> ret = message.contents;
        if (ret != null && ret.size() > 0) {
            IMChatContent text = ret.get(0);
            if (text != null && text.contentType != null) {
                return text.text;
            }
        } else {
            return message.txtContent;
        }
        return null;
    }

    /**
     * Returns text only for NOTIFY_REPLY and COMMON_REPLY messages whose first content is non-null
     * and typed; every other case gives null. fillCacheSenderInfo parses the result as the reply
     * JSON.
     */
    private String replyContentText(IMBaseChatMessage message) {
        List<IMChatContent> ret = message.contents;
        String retStr = null;
        IMContentType type = message.getContentType();
        if (IMContentType.NOTIFY_REPLY == type || IMContentType.COMMON_REPLY == type) {
            if (ret != null && ret.size() > 0) {
                IMChatContent text = ret.get(0);
                if (text != null && text.contentType != null) {
                    retStr = text.text;
                }
            }
        }
        return retStr;
    }

    /**
     * Builds a cache entry that carries only the draft text, the peer or group id, and a type
     * derived from draftType. Name, time and labels stay at their defaults.
     */
    public MessageCache draftToCache(Draft draft) {
        MessageCache cache = new MessageCache();
        if (!TextUtils.isEmpty(draft.serverId)) {
            // Long.valueOf throws NumberFormatException for a non-numeric id. An empty id leaves
            // serverId at its default.
            cache.serverId = Long.valueOf(draft.serverId);
        }
        cache.draftContent = draft.content;
        // The codes map as follows: 0 to USER, 2 to IM_GROUP, 3 to PRIVATE_TEAM, 4 to PUBLIC_TEAM
        // and 5 to DISCUSSGROUP. Any other value, 1 included, leaves imType at its default.
        switch (draft.draftType) {
            case 0:
                cache.imType = ImListVO.ImType.USER;
                break;
            case 2:
                cache.imType = ImListVO.ImType.IM_GROUP;
                break;
            case 3:
                cache.imType = ImListVO.ImType.PRIVATE_TEAM;
                break;
            case 4:
                cache.imType = ImListVO.ImType.PUBLIC_TEAM;
                break;
            case 5:
                cache.imType = ImListVO.ImType.DISCUSSGROUP;
                break;
        }
        return cache;
    }

    /**
     * Only four group types are mapped. Null and every other type give null, unlike the message
     * converters, which fall back to GROUP.
     */
    public ImListVO.ImType groupTypeToImType(GroupType groupType) {
        ImListVO.ImType ret = null;
        if (groupType != null) {
            switch (groupType) {
                case IM_GROUP:
                    ret = ImListVO.ImType.IM_GROUP;
                    break;
                case JOB_RELATED:
                    ret = ImListVO.ImType.DISCUSSGROUP;
                    break;
                case AUTHENTICATION:
                    ret = ImListVO.ImType.PUBLIC_TEAM;
                    break;
                case CUSTOMER:
                    ret = ImListVO.ImType.PRIVATE_TEAM;
                    break;
            }
        }
        return ret;
    }

    /**
     * Builds an entry for a group that has no message yet. The status is SUCCESS, there is no
     * sender name and the time is the group's creation time. A null group throws an explicit
     * NullPointerException.
     */
    public MessageCache groupToCache(Group g) {
        if (g == null) {
            throw new NullPointerException("g is null");
        }
        MessageCache ret = new MessageCache();
        ret.serverId = g.serverId;
        ret.imType = groupTypeToImType(g.type);
        ret.name = g.name;
        ret.sendStatus = SendStatus.SUCCESS;
        ret.latestMessageFromName = null;
        ret.createdTime = g.createdTime;
        // IM groups query their members for labels; every other type, JOB_RELATED included, uses
        // the group's own thumbLabel.
        if (g.type == GroupType.IM_GROUP) {
            ret.labels = groupMemberLabels(g);
        } else {
            ret.labels = g.thumbLabel;
        }
        return ret;
    }

}
