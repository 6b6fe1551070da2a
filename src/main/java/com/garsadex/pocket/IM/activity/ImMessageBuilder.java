/*
 * Builds outgoing IM message objects. One-to-one messages are wrapped in ImPostUserMsgReq and
 * group messages in ImPostGroupMsgReq; shared objects such as cards, links, notes and reports
 * become bare IMBaseChatMessage instances whose payload is Gson JSON. Every builder creates one
 * message holding exactly one IMChatContent and marks it read. Most builders take the sender from
 * the current contact of the application instance. The one-to-one builders pass the previous
 * message of the conversation to copyRoutingDids to choose device ids. Builders that need a file
 * or compression result return null when it is missing, so callers must check the result.
 */
package com.garsadex.pocket.IM.activity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;

/**
 * 构建各种im消息内容的实体
 */
public class ImMessageBuilder {

    /******
     * 构建用户会话消息体
     *
     *@param msg  消息内容
     *@param to  会话对象
     *@param contentType 消息类型
     *@param lastMsg 上一条消息，用于确定收发设备
     */
    public static ImPostUserMsgReq buildUserMessageFromMe(String msg, Contact to, @NonNull IMContentType contentType,
                                                          IMBaseChatMessage lastMsg) {
        // Fills in the signed-in contact as sender and otherwise behaves exactly like
        // buildUserMessage.
        return buildUserMessage(msg, to, MoaApplication.getInstance2().getCurrentContact(), contentType, lastMsg);
    }

    /**
     * Only CT_USER_CARD, TXT, LOCATION and BIRTHDAY_BLESS fill the content. For any other type the
     * content keeps its defaults, while the message still records contentType and msg as its text.
     * For the four handled types msg must be non-null, because its length becomes contentSize.
     */
    public static ImPostUserMsgReq buildUserMessage(String msg, Contact to, Contact from, @NonNull IMContentType contentType,
                                                    IMBaseChatMessage lastMsg) {
        ImPostUserMsgReq postRq = new ImPostUserMsgReq();

        IMUserChatMessage imUserChatMessage = new IMUserChatMessage();

        IMChatContent imChatContent = new IMChatContent();
        switch (contentType) {
            case CT_USER_CARD:
                imChatContent.contentSize = msg.length();
                imChatContent.contentType = IMContentType.CT_USER_CARD;
                imChatContent.text = msg;
                break;
            case TXT:
                imChatContent.contentSize = msg.length();
                imChatContent.contentType = IMContentType.TXT;
                imChatContent.text = msg;
                break;
            case LOCATION:
                imChatContent.contentSize = msg.length();
                imChatContent.contentType = IMContentType.LOCATION;
                // A location payload is stored in the location field instead of text.
                imChatContent.location = msg;
                break;
            case BIRTHDAY_BLESS:
                imChatContent.contentSize = msg.length();
                imChatContent.contentType = IMContentType.BIRTHDAY_BLESS;
                imChatContent.text = msg;
                break;
        }
        // Routing ids are taken from lastMsg before the content is attached. The message also
        // keeps the raw msg as its text content, whatever the type.
        copyRoutingDids(lastMsg, imUserChatMessage);
        imUserChatMessage.contents.add(imChatContent);
        imUserChatMessage.to = to;
        imUserChatMessage.setCreatedTime(System.currentTimeMillis());
        imUserChatMessage.from = from;
        imUserChatMessage.isRead = true;
        imUserChatMessage.setContentType(contentType);
        imUserChatMessage.setTxtContent(msg);

        postRq.msg = imUserChatMessage;
        // Every request built in this class starts with sequence 0.
        postRq.sequence = 0L;
        return postRq;
    }

    /**
     * Chooses device ids from the previous message of the conversation. If that message is a user
     * message addressed to the current server id, the ids are swapped: a last fromDid of 7 and
     * toDid of 9 become fromDid 9 and toDid 7. If it was sent from the current server id, the ids
     * are copied unchanged. In every other case, including a null lastMsg, the new message keeps
     * its default ids.
     */
    private static void copyRoutingDids(IMBaseChatMessage lastMsg, IMUserChatMessage newMsg) {
        if(lastMsg != null 
            && lastMsg instanceof IMUserChatMessage 
            && ((IMUserChatMessage)lastMsg).to != null
            && (((IMUserChatMessage)lastMsg).to.serverId == AppSession.getCurrentServerId())) {
            newMsg.fromDid = lastMsg.toDid;
            newMsg.toDid = lastMsg.fromDid;
        }else if(lastMsg != null && lastMsg.from != null && lastMsg.from.serverId == AppSession.getCurrentServerId()) {
            newMsg.fromDid = lastMsg.fromDid;
            newMsg.toDid = lastMsg.toDid;
        }
    }

    // 构建单张图片消息，图片文件不存在时返回null
    public static ImPostUserMsgReq buildPictureMessage(BitmapUtils.CompResult comp, int compressType, Contact to, IMBaseChatMessage lastMsg) throws OutOfMemoryError {
        // Returns null for a null compression result or for a file that is absent or missing on
        // disk.
        if (comp == null) {
            return null;
        }
        ImPostUserMsgReq postRq = new ImPostUserMsgReq();
        IMUserChatMessage imUserChatMessage = new IMUserChatMessage();
        IMChatContent imChatContent = new IMChatContent();
        File file = comp.file;
        if (file == null || !file.exists()) {
            return null;
        }
        ImJsonParser.ImPictureOrFile pic = new ImJsonParser.ImPictureOrFile();
        // Width and height are copied only when the compression result carries a size. Otherwise
        // both the descriptor and the content keep their defaults.
        if (comp.size != null) {
            pic.setHeight(comp.size.height);
            pic.setWidth(comp.size.width);
        }

        pic.setSize(comp.file.length());
        // The compression hash is used both as the descriptor's file key and as the content's
        // attachHashCode.
        pic.setFileKey(comp.hash);
        // The caller's compressType is stored as the descriptor flag.
        pic.flag = compressType;
        imChatContent.contentType = IMContentType.PICTURE;
        imChatContent.originalPicturePath = file.getAbsolutePath();
        if (comp.size != null) {
            imChatContent.height = comp.size.height;
            imChatContent.width = comp.size.width;
        }
        imChatContent.contentSize = comp.file.length();
        // The descriptor, converted to a string, becomes the content text that carries the picture
        // metadata.
        imChatContent.text = pic.toString();
        imChatContent.attachHashCode = comp.hash;
        copyRoutingDids(lastMsg, imUserChatMessage);
        imUserChatMessage.contents.add(imChatContent);
        imUserChatMessage.setContentType(IMContentType.PICTURE);
        imUserChatMessage.to = to;
        imUserChatMessage.setCreatedTime(System.currentTimeMillis());
        imUserChatMessage.from = MoaApplication.getInstance2().getCurrentContact();
        imUserChatMessage.isRead = true;

        postRq.msg = imUserChatMessage;
        postRq.sequence = 0L;

        System.gc();
        return postRq;
    }

    // 构建图片消息，两个文件都存在时才构建，内容取自picComp
    public static ImPostUserMsgReq buildPairPictureMessage(BitmapUtils.CompResult thumbComp, BitmapUtils.CompResult picComp, Contact to, IMBaseChatMessage lastMsg) throws OutOfMemoryError {
        // Needs both results and both files. Only the thumbnail's existence is checked, and every
        // field of the message comes from picComp. Unlike buildPictureMessage, no compression flag
        // is written to the descriptor.
        if (picComp == null|| thumbComp ==null) {
            return null;
        }
        ImPostUserMsgReq postRq = new ImPostUserMsgReq();
        IMUserChatMessage imUserChatMessage = new IMUserChatMessage();
        IMChatContent imChatContent = new IMChatContent();
        File picFile = picComp.file;
        File thumbFile = thumbComp.file;
        if (picFile == null || !picFile.exists() || thumbFile ==null ||!thumbFile.exists()) {
            return null;
        }
        ImJsonParser.ImPictureOrFile pic = new ImJsonParser.ImPictureOrFile();
        if (picComp.size != null) {
            pic.setHeight(picComp.size.height);
            pic.setWidth(picComp.size.width);
        }
        pic.setSize(picComp.file.length());
        pic.setFileKey(picComp.hash);
        imChatContent.contentType = IMContentType.PICTURE;
        AppLogger.info("EntityBuilder", "buildsendMsg:" + picFile.getAbsolutePath());
        imChatContent.originalPicturePath = picFile.getAbsolutePath();
        if (picComp.size != null) {
            imChatContent.height = picComp.size.height;
            imChatContent.width = picComp.size.width;
        }
        imChatContent.contentSize = picComp.file.length();
        imChatContent.text = pic.toString();
        imChatContent.attachHashCode = picComp.hash;
        copyRoutingDids(lastMsg, imUserChatMessage);
        imUserChatMessage.contents.add(imChatContent);
        imUserChatMessage.setContentType(IMContentType.PICTURE);
        imUserChatMessage.to = to;
        imUserChatMessage.setCreatedTime(System.currentTimeMillis());
        imUserChatMessage.from = MoaApplication.getInstance2().getCurrentContact();
        imUserChatMessage.isRead = true;

        postRq.msg = imUserChatMessage;
        postRq.sequence = 0L;
        System.gc();
        return postRq;
    }

    /**
     * Builds a standalone picture message from ready descriptor text and a byte length. The
     * current contact is the sender, and no recipient, routing ids or creation time are set.
     */
    public static IMBaseChatMessage buildPictureBaseMessage(String text, long length) {
        IMBaseChatMessage i = new IMBaseChatMessage();
        IMChatContent icc = new IMChatContent();
        icc.contentType = IMContentType.PICTURE;
        icc.contentSize = length;
        icc.text = text;
        i.contents.add(icc);
        i.setContentType(IMContentType.PICTURE);
        i.from = MoaApplication.getInstance2().getCurrentContact();
        i.isRead = true;

        return i;
    }

    public static ImPostUserMsgReq buildVoiceMessage(File audioFile, Contact to,
                                                     long voiceLen, IMBaseChatMessage lastMsg) {
        // Reads the whole audio file into memory to carry it as voiceBytes. A null read result
        // makes the method return null.
        byte[] b = FileUtils2.readBytes(audioFile);
        if (b == null) {
            return null;
        }
        ImPostUserMsgReq p = new ImPostUserMsgReq();
        IMUserChatMessage i = new IMUserChatMessage();
        i.setContentType(IMContentType.VOICE);
        IMChatContent icc = new IMChatContent();
        icc.contentType = IMContentType.VOICE;
        icc.voiceBytes = b;
        // The message keeps the bytes, the absolute file path and the caller-supplied duration
        // together.
        icc.voice = audioFile.getAbsolutePath();
        icc.voiceTime = voiceLen;
        copyRoutingDids(lastMsg, i);
        i.contents.add(icc);
        i.to = to;
        i.setCreatedTime(System.currentTimeMillis());
        i.from = MoaApplication.getInstance2().getCurrentContact();
        i.isRead = true;
        i.setContentType(IMContentType.VOICE);

        p.msg = i;
        p.sequence = 0L;

        return p;
    }

    /*****
     * 构造群聊天消息内容，注意这个不会添加@人的内容
     *
     * @param msg  消息内容   
     * @param group 消息发至群
     * @return   构造好的群聊消息体 
     */
    public static ImPostGroupMsgReq buildGroupMessage(String msg,  Group group, IMContentType contentType) {
        // Passes null @ positions, so the message's atPids list ends up empty.
        return ImMessageBuilder.buildGroupChatMessage(msg, MoaApplication.getInstance2().getCurrentContact() , group, contentType, null);
    }

    public static ImPostGroupMsgReq buildGroupMessageWithAt(String msg, Group group, IMContentType contentType, ArrayList<ImJsonParser.ImAtContactPos> atContactPos) {
        // Both branches forward atContactPos unchanged, null included.
        if (atContactPos == null) {
            return buildGroupChatMessage(msg, MoaApplication.getInstance2().getCurrentContact(),group, contentType, null);
        } else {
            return buildGroupChatMessage(msg, MoaApplication.getInstance2().getCurrentContact(),group, contentType, atContactPos);
        }
    }

    public static ImPostGroupMsgReq buildGroupChatMessage(String msg, Contact from, Group toGroup, IMContentType contentType, ArrayList<ImJsonParser.ImAtContactPos> atContactPos) {
        ImPostGroupMsgReq postRq = new ImPostGroupMsgReq();

        IMGroupChatMessage groupChatMessage = fillGroupMessage(msg, from, toGroup, contentType, atContactPos);
        // fillGroupMessage sets only the content's type, so the message-level type is set here.
        groupChatMessage.setContentType(contentType);
        postRq.msg = groupChatMessage;
        postRq.sequence = 0L;
        return postRq;
    }

    /**
     * TXT stores the raw text and also a Gson JSON extension. LOCATION stores msg as location,
     * CT_USER_CARD stores it as text, and any other type attaches content that has only its type
     * set. Sender, group, timestamp, unread count and @ pids are filled the same way for every
     * type.
     */
    private static IMGroupChatMessage fillGroupMessage(String msg, Contact from, Group toGroup, IMContentType contentType, ArrayList<ImJsonParser.ImAtContactPos> atContactPos) {

        IMGroupChatMessage groupChatMessage = new IMGroupChatMessage();

        IMChatContent imChatContent = new IMChatContent();
        imChatContent.contentType = contentType;

        if (contentType == IMContentType.TXT) {
            imChatContent.text = msg;

            // The extension object holds the text with emoji spans turned into emoji names, done
            // only for non-empty msg, plus the @ positions. Gson serializes it into jsonExtension.
            ImJsonParser.ImText text = new ImJsonParser.ImText();
            if (!TextUtils.isEmpty(msg)) {
                text.setText(EmojiReplyParser.spansToEmojiNames(msg, MoaApplication.getInstance2()));
            }
            text.setAtContactPosArrayList(atContactPos, msg);
            // 需要添加的json扩展参数
            Gson gson = new Gson();
            String json = gson.toJson(text);
            groupChatMessage.jsonExtension = json;
        } else if (contentType == IMContentType.LOCATION) {
            imChatContent.location = msg;
        } else if (contentType == IMContentType.CT_USER_CARD) {
            imChatContent.text = msg;
        }

        imChatContent.atContactPosArrayList = atContactPos;
        groupChatMessage.isRead = true;
        groupChatMessage.contents.add(imChatContent);
        groupChatMessage.createdTime = System.currentTimeMillis();
        groupChatMessage.from = from;
        groupChatMessage.group = toGroup;
        groupChatMessage.txtContent = msg;
        // A null group gives server id 0 and leaves the unread count unset. Otherwise the unread
        // count excludes the sender: a group of 5 members starts at 4.
        groupChatMessage.groupServerId = toGroup == null ? 0 : toGroup.serverId;

        // 除去自己的 所有群里人数
        if (toGroup != null)
            groupChatMessage.unReadMineMsgMemberCount = toGroup.memberCount - 1;


        /**
         * 设置@的人
         */
        ArrayList<Long> asList = new ArrayList<Long>();
        // Collects the pid of each non-null @ entry. A null or empty list yields an empty atPids,
        // never a null one.
        if (CollectionUtils.isNotEmpty(atContactPos)) {
            for (ImJsonParser.ImAtContactPos atContact : atContactPos) {
                if (atContact != null) {
                    asList.add(atContact.pid);
                }
            }
        }
        //@的联系人
        groupChatMessage.atPids = asList;


        return groupChatMessage;
    }

    /******
     * 构建一条新的消息对象
     * 
     * @param message
     *        消息文本
     * @param cType
     *        消息的内容的类型
     * @return 跟消息相关的所有的数据
     */
    public static IMBaseChatMessage buildTypedMessage(String message, IMContentType cType) {
        // message must be non-null, because its length becomes contentSize. No sender, recipient
        // or creation time is set.
        IMBaseChatMessage baseMessage = new IMBaseChatMessage();
        baseMessage.setContentType(cType);
        baseMessage.setRead(true);
        IMChatContent chatContent = new IMChatContent();
        chatContent.contentSize = message.length();
        chatContent.text = message;
        chatContent.contentType = cType;
        baseMessage.getContents().add(chatContent);
        return baseMessage;
    }

    /**
     * The customer object is serialized with Gson and stored as the content text. contentSize is
     * the length of that JSON string in chars.
     */
    public static IMBaseChatMessage buildCustomerMessage(ImJsonParser.ImCustomer customer) {
        IMBaseChatMessage baseMessage = new IMBaseChatMessage();
        baseMessage.setContentType(IMContentType.CUSTOMER);
        baseMessage.setRead(true);
        
        Gson gson = new Gson();
        String message = gson.toJson(customer);
        
        IMChatContent chatContent = new IMChatContent();
        chatContent.contentSize = message.length();
        chatContent.text = message;
        chatContent.contentType = IMContentType.CUSTOMER;
        baseMessage.getContents().add(chatContent);
        return baseMessage;
    }
    
    /**
     * The message is typed TXT, while its single content is typed CT_USER_LINK and holds the link
     * as Gson JSON.
     */
    public static IMBaseChatMessage buildShareLinkMessage(ShareJsonParser.ShareLink shareLink) {
        IMBaseChatMessage baseMessage = new IMBaseChatMessage();
        baseMessage.setContentType(IMContentType.TXT);
        baseMessage.setRead(true);
        IMChatContent chatContent = new IMChatContent();

        Gson gson = new Gson();
        String message = gson.toJson(shareLink);
        chatContent.contentSize = message.length();
        chatContent.text = message;
        chatContent.contentType = IMContentType.CT_USER_LINK;
        baseMessage.getContents().add(chatContent);
        return baseMessage;
    }

    /**
     * The message is typed TXT, while its content is typed CT_USER_NOTICE and holds the
     * notification as Gson JSON.
     */
    public static IMBaseChatMessage buildShareNotifyMessage(ShareJsonParser.ShareNotify shareNotify) {
        IMBaseChatMessage baseMessage = new IMBaseChatMessage();
        baseMessage.setContentType(IMContentType.TXT);
        baseMessage.setRead(true);
        IMChatContent chatContent = new IMChatContent();

        Gson gson = new Gson();
        String message = gson.toJson(shareNotify);
        chatContent.contentSize = message.length();
        chatContent.text = message;
        chatContent.contentType = IMContentType.CT_USER_NOTICE;
        baseMessage.getContents().add(chatContent);
        return baseMessage;
    }

    /**
     * The message is typed TXT, while its content is typed NOTE and holds the note as Gson JSON.
     */
    public static IMBaseChatMessage buildNoteMessage(ImJsonParser.ImNoteVO noteVo) {
        IMBaseChatMessage baseMessage = new IMBaseChatMessage();
        baseMessage.setContentType(IMContentType.TXT);
        baseMessage.setRead(true);
        IMChatContent chatContent = new IMChatContent();

        Gson gson = new Gson();
        String message = gson.toJson(noteVo);
        chatContent.contentSize = message.length();
        chatContent.text = message;
        chatContent.contentType = IMContentType.NOTE;
        baseMessage.getContents().add(chatContent);
        return baseMessage;
    }

    /**
     * The message and its content are both typed LEGWRK, and the payload is Gson JSON.
     */
    public static IMBaseChatMessage buildLegWrkMessage(ImJsonParser.ImLegWrk legWrk) {
        IMBaseChatMessage baseMessage = new IMBaseChatMessage();
        baseMessage.setContentType(IMContentType.LEGWRK);
        baseMessage.setRead(true);
        IMChatContent chatContent = new IMChatContent();

        Gson gson = new Gson();
        String message = gson.toJson(legWrk);
        chatContent.contentSize = message.length();
        chatContent.text = message;
        chatContent.contentType = IMContentType.LEGWRK;
        baseMessage.getContents().add(chatContent);
        return baseMessage;
    }

    /**
     * The message and its content are both typed CRM_PRODUCT, and the product is stored as Gson
     * JSON.
     */
    public static IMBaseChatMessage buildCrmProductMessage(ImJsonParser.ImCrmProduct product) {
        IMBaseChatMessage baseMessage = new IMBaseChatMessage();
        baseMessage.setContentType(IMContentType.CRM_PRODUCT);
        baseMessage.setRead(true);
        IMChatContent chatContent = new IMChatContent();

        Gson gson = new Gson();
        String message = gson.toJson(product);
        chatContent.contentSize = message.length();
        chatContent.text = message;
        chatContent.contentType = IMContentType.CRM_PRODUCT;
        baseMessage.getContents().add(chatContent);
        return baseMessage;
    }

    /**
     * The message and its content are both typed WRKREPORT, and the report is stored as Gson JSON.
     */
    public static IMBaseChatMessage buildWrkReportMessage(ImJsonParser.ImWrkReport reportVo) {
        IMBaseChatMessage baseMessage = new IMBaseChatMessage();
        baseMessage.setContentType(IMContentType.WRKREPORT);
        baseMessage.setRead(true);
        IMChatContent chatContent = new IMChatContent();

        Gson gson = new Gson();
        String message = gson.toJson(reportVo);
        chatContent.contentSize = message.length();
        chatContent.text = message;
        chatContent.contentType = IMContentType.WRKREPORT;
        baseMessage.getContents().add(chatContent);
        return baseMessage;
    }

    /**
     * The message is typed TXT, while its content is typed CT_USER_CARD and holds the card as Gson
     * JSON.
     */
    public static IMBaseChatMessage buildUserCardMessage(ShareJsonParser.ShareUserCard userCard) {
        IMBaseChatMessage baseMessage = new IMBaseChatMessage();
        baseMessage.setContentType(IMContentType.TXT);
        baseMessage.setRead(true);
        IMChatContent chatContent = new IMChatContent();

        Gson gson = new Gson();
        String message = gson.toJson(userCard);
        chatContent.contentSize = message.length();
        chatContent.text = message;
        chatContent.contentType = IMContentType.CT_USER_CARD;
        baseMessage.getContents().add(chatContent);
        return baseMessage;
    }

    public static IMBaseChatMessage buildPhoneMessage(String phone) {
        // Creates an IMUserChatMessage behind the base type. sendUserMessage depends on this when
        // it casts the result back.
        IMBaseChatMessage baseMessage = new IMUserChatMessage();
        baseMessage.setCreatedTime(System.currentTimeMillis());
        baseMessage.setContentType(IMContentType.PHONE);
        baseMessage.setRead(true);
        IMChatContent chatContent = new IMChatContent();
        chatContent.text = phone;
        chatContent.contentType = IMContentType.PHONE;
        baseMessage.getContents().add(chatContent);
        
        return baseMessage;
    }
    
    /****
     * 创建一条单聊消息
     * 
     * @param to
     *        消息发送到谁
     * @param phone
     *        消息内容
     * @return 构造好的单聊消息
     */
    public static IMUserChatMessage sendUserMessage(Contact to, String phone) {
        // to must be non-null, because its serverId is read below. The method builds and returns
        // the phone message; its only outside call is requestSessions.
        IMUserChatMessage baseMessage = (IMUserChatMessage) buildPhoneMessage(phone);
        baseMessage.from = MoaApplication.getInstance2().getCurrentContact();
        baseMessage.to = to;
        
        // 扔会话
        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(to.serverId);
        // Passes the recipient's server id to ChatMessageSender.requestSessions as a one-element
        // list, with null and 0 as the other arguments.
        new ChatMessageSender().requestSessions(ids, null, 0);
        return baseMessage;
    }

    /**
     * Group counterpart of buildPictureMessage. It returns null when comp or its file is missing,
     * writes flag into the descriptor, and stores the descriptor as Gson JSON in the content text.
     */
    public static ImPostGroupMsgReq buildGroupPictureMessage(BitmapUtils.CompResult comp, int flag, Group to) {
        if (comp == null) {
            return null;
        }

        ImPostGroupMsgReq postRq = new ImPostGroupMsgReq();
        IMGroupChatMessage groupChatMessage = new IMGroupChatMessage();
        IMChatContent imChatContent = new IMChatContent();

        File f = comp.file;
        if (f == null || !f.exists()) {
            return null;
        }
        ImJsonParser.ImPictureOrFile pic = new ImJsonParser.ImPictureOrFile();
        if (comp.size != null) {
            pic.setHeight(comp.size.height);
            pic.setWidth(comp.size.width);
            imChatContent.height = comp.size.height;
            imChatContent.width = comp.size.width;
        }

        pic.setSize(comp.file.length());
        pic.setFileKey(comp.hash);
        pic.flag = flag;
        imChatContent.contentType = IMContentType.PICTURE;
        AppLogger.info("EntityBuilder", "build send msg:" + f.getAbsoluteFile());
        imChatContent.originalPicturePath = f.getAbsolutePath();
        imChatContent.contentSize = comp.file.length();
        imChatContent.text = new Gson().toJson(pic);
        imChatContent.attachHashCode = comp.hash;
        groupChatMessage.isRead = true;
        groupChatMessage.contents.add(imChatContent);
        groupChatMessage.createdTime = System.currentTimeMillis();
        groupChatMessage.from = MoaApplication.getInstance2().getCurrentContact();
        groupChatMessage.group = to;
        groupChatMessage.contentType = IMContentType.PICTURE;
        // A null group gives server id 0. No unread count or @ list is set for pictures.
        groupChatMessage.groupServerId = to == null ? 0 : to.serverId;

        postRq.msg = groupChatMessage;
        postRq.sequence = 0L;
        System.gc();
        return postRq;
    }

    /**
     * Requires both results and both files to exist, but only picComp supplies dimensions, size,
     * hash and path. No flag is written to the descriptor.
     */
    public static ImPostGroupMsgReq buildGroupPairPictureMessage(BitmapUtils.CompResult thumbComp, BitmapUtils.CompResult picComp , Group to) {
        if (thumbComp == null || picComp ==null) {
            return null;
        }

        ImPostGroupMsgReq postRq = new ImPostGroupMsgReq();
        IMGroupChatMessage groupChatMessage = new IMGroupChatMessage();
        IMChatContent imChatContent = new IMChatContent();

        File thumbFile = thumbComp.file;
        File picFile = picComp.file;
        if (picFile == null || thumbFile == null || !picFile.exists() || !thumbFile.exists()) {
            return null;
        }
        ImJsonParser.ImPictureOrFile pic = new ImJsonParser.ImPictureOrFile();
        if (picComp.size != null) {
            pic.setHeight(picComp.size.height);
            pic.setWidth(picComp.size.width);
            imChatContent.height = picComp.size.height;
            imChatContent.width = picComp.size.width;
        }

        pic.setSize(picComp.file.length());
        pic.setFileKey(picComp.hash);
        imChatContent.contentType = IMContentType.PICTURE;
        AppLogger.info("EntityBuilder", "build send msg:" + picFile.getAbsoluteFile());
        imChatContent.originalPicturePath = picFile.getAbsolutePath();
        imChatContent.contentSize = picComp.file.length();
        imChatContent.text = new Gson().toJson(pic);
        imChatContent.attachHashCode = picComp.hash;
        groupChatMessage.isRead = true;
        groupChatMessage.contents.add(imChatContent);
        groupChatMessage.createdTime = System.currentTimeMillis();
        groupChatMessage.from = MoaApplication.getInstance2().getCurrentContact();
        groupChatMessage.group = to;
        groupChatMessage.contentType = IMContentType.PICTURE;
        groupChatMessage.groupServerId = to == null ? 0 : to.serverId;

        postRq.msg = groupChatMessage;
        postRq.sequence = 0L;
        System.gc();
        return postRq;
    }

    /**
     * Reads the whole audio file into memory and returns null when the read yields null. Unlike
     * fillGroupMessage, it sets no unread count and no @ list.
     */
    public static ImPostGroupMsgReq buildGroupVoiceMessage(File audioFile,  Group to, long voiceLen) {
        byte[] b = FileUtils2.readBytes(audioFile);
        if (b == null) {
            return null;
        }
        ImPostGroupMsgReq postRq = new ImPostGroupMsgReq();
        IMGroupChatMessage groupChatMessage = new IMGroupChatMessage();
        IMChatContent imChatContent = new IMChatContent();

        imChatContent.contentType = IMContentType.VOICE;
        imChatContent.voiceBytes = b;
        imChatContent.voiceTime = voiceLen;
        imChatContent.voice = audioFile.getAbsolutePath();

        groupChatMessage.contents.add(imChatContent);
        groupChatMessage.contentType = IMContentType.VOICE;
        groupChatMessage.group = to;
        groupChatMessage.createdTime = System.currentTimeMillis();
        // A null group gives server id 0.
        groupChatMessage.groupServerId = to == null ? 0 : to.serverId;
        groupChatMessage.from = MoaApplication.getInstance2().getCurrentContact();
        groupChatMessage.isRead = true;
        postRq.msg = groupChatMessage;
        postRq.sequence = 0L;

        return postRq;
    }
}
