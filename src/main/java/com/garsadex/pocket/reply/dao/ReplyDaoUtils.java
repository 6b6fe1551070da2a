/*
 * Converts Reply fields between their in-memory forms and the string columns stored in the
 * database. Reply-to ids are joined into replyToStr and split back, and the attachment list is
 * turned into JSON and parsed back with Gson. The DAOs call the format and to methods before
 * writing, and the parse and from methods after reading.
 */
package com.garsadex.pocket.reply.dao;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply 存取数据库前后的字段转换工具
 */
public class ReplyDaoUtils {
    /**
     * 格式化 reply.replyToIds --> #replyToStr#
     */
    public static void formatReplyTo(Reply reply) {
        if(reply != null) {
            if(reply.getReplyToIds() == null) {
                new ArrayList<>();
            }
            // replyToStr is reassigned on every call from whatever replyToIds holds.
            reply.replyToStr = Reply.joinIds(reply.replyToIds);
        }
    }
    public static void parseReplyTo(Reply reply) {
        if(reply != null) {
            // replyToIds is replaced by the result of Reply.splitIds on the stored string.
            reply.replyToIds = Reply.splitIds(reply.replyToStr);
        }
    }
    /**
     * reply.attachmentList --> reply.jsonAttachs
     * <p/>
     * <i>经过此方法后</i><br/>
     * <li><font color='green'>#reply.attachmentList#</font>：不会变化</li>
     * <li><font color='green'>#reply.jsonAttachs#</font>：会产生新的相应字数据</li>
     */
    public static void toJsonAttachments(Reply reply) {
        if(reply == null) {
            AppLogger.info("ReplyDaoUtils", "reply == null");
            return;
        }

        Gson gson = null;
        // A null or empty list leaves jsonAttachs as it was, so any earlier JSON value stays.
        if (reply.attachmentList != null && reply.attachmentList.size() > 0) {
            gson = gson == null ? new Gson() : gson;
            reply.jsonAttachs = gson.toJson(reply.attachmentList);
        }
    }
    /**
     * reply.jsonAttachs --> reply.attachmentList
     * <p/>
     * <i>经过此方法后</i><br/>
     * <li><font color='green'>#reply.attachmentList#：可能会产生新的相应字数据</font>
     * <li><font color='green'>#reply.jsonAttachs#</font>：不会变化</li>
     */
    public static void fromJsonAttachments(Reply reply) {
        if(reply == null) {
            AppLogger.info("ReplyDaoUtils", "reply == null");
            return;
        }

        Gson gson = null;
        // Null or empty JSON leaves attachmentList unchanged; JSON that fails to parse is logged
        // and also leaves it unchanged.
        if (!TextUtils.isEmpty(reply.jsonAttachs)) {
            gson = gson == null ? new Gson() : gson;
            try {
                reply.attachmentList = (List) gson.fromJson(reply.jsonAttachs, new TypeToken<List<Attachment>>() {
                }.getType());
            } catch (Exception e) {
                AppLogger.info("ReplyDaoUtils", Log.getStackTraceString(e));
            }
        }
    }

}
