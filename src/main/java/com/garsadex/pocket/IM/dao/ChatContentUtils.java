/*
 * Converts chat message contents to and from the serialized chatContentBlob column. encode strips
 * heavy fields and then serializes, while decode deserializes and converts legacy content objects
 * into the current type. Both catch and log their own failures, leaving the message's fields as
 * they were.
 */
package com.garsadex.pocket.IM.dao;

import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息内容与数据库BLOB字段之间的转换
 */
public class ChatContentUtils {

    private static final String TAG = "ChatContentUtils";

    /**
     * 保存前清掉不应写进数据库的原图数据和缩略图位图
     */
    public static void prepareChatContents(List<IMChatContent> contents) {
        if (contents == null) {
            return;
        }
        // The fields are cleared on the caller's own objects, so after a save the in-memory
        // message no longer holds the original picture bytes or the thumbnail.
        for (IMChatContent content : contents) {
            if (content != null) {
                content.originalPictureBytes = null;
                content.thumbBitmap = null;
            }
        }
    }

    /**
     * 把消息内容序列化到chatContentBlob；序列化失败或为空时保留原值
     */
    public static void encode(IMBaseChatMessage message) {
        // This runs before the null check because prepareChatContents returns early on null
        // itself.
        prepareChatContents(message.contents);
        if (message.contents == null) {
            return;
        }
        try {
            byte[] c = DatabaseUtils.serializeList(message.contents);
            // A null or empty result keeps the previous blob, so a failed serialization does not
            // blank stored content.
            if (c != null && c.length > 0) {
                message.chatContentBlob = c;
            }
        } catch (IOException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * 由chatContentBlob还原消息内容，兼容旧版本保存的model.pojo.IMChatContent
     */
    @SuppressWarnings("unchecked")
    public static void decode(IMBaseChatMessage message) {
        if (message == null || message.chatContentBlob == null) {
            return;
        }
        try {
            List<Object> list = (List<Object>) DatabaseUtils.deserializeList(message.chatContentBlob);
            if (list == null) {
                return;
            }
            List<IMChatContent> contents = new ArrayList<IMChatContent>();
            // One converter instance is reused for every legacy element in the list.
            com.garsadex.pocket.model.pojo.IMChatContent converter = new com.garsadex.pocket.model.pojo.IMChatContent();
            // Elements of any other type are dropped. A list holding only such elements leaves
            // contents empty, not null.
            for (Object object : list) {
                if (object instanceof com.garsadex.pocket.model.pojo.IMChatContent) {
                    contents.add(converter.model_IMChatContentTo_im_ImChatContent((com.garsadex.pocket.model.pojo.IMChatContent) object));
                } else if (object instanceof IMChatContent) {
                    contents.add((IMChatContent) object);
                }
            }
            message.contents = contents;
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }
}
