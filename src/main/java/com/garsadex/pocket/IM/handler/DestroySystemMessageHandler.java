/*
 * Handles a group-destroyed system event by flagging the message, deleting the group locally and
 * building the notice text. execute flags IM_GROUP messages as deleted and calls
 * MessageReadMarker. buildContent then marks the group deleted through GroupService2, clears its
 * stored chat messages and cache entry for IM_GROUP, and appends the text through
 * appendDestroyText. The text reaches message.txtContent only when buildContent returns 1.
 */
package com.garsadex.pocket.IM.handler;

import android.text.TextUtils;

import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

public class DestroySystemMessageHandler {
    Contact contact;
    StringBuilder builder;
    IMChatContent chatContent;
    Group group;
    List<Long> memberIds;
    List<String> memberNames;
    IMGroupChatMessage message;
    IMMessageHandler notifier;
    /**
     * 1 when text was built, or -1 when the group was null, its delete failed or no text resulted.
     */
    int result;

    DestroySystemMessageHandler(IMGroupChatMessage message, Group group, Contact contact, IMChatContent chatContent, StringBuilder builder, List<Long> memberIds, List<String> memberNames, IMMessageHandler notifier) {
        this.message = message;
        this.group = group;
        this.contact = contact;
        this.chatContent = chatContent;
        this.builder = builder;
        this.memberIds = memberIds;
        this.memberNames = memberNames;
        this.notifier = notifier;
    }

    void execute() {
        if (this.group.type == GroupType.IM_GROUP) {
            // Only IM_GROUP messages are flagged, and this happens before buildContent, whatever
            // it returns.
            this.message.isDelete = IsDelete.YES;
        }
        new MessageReadMarker().handleGroupDestroyed(this.memberIds, this.message);
        this.result = buildContent(this.group, this.contact, this.chatContent, this.builder, this.memberNames);
        if (this.result > 0) {
            this.message.txtContent = this.builder.toString();
        }
    }

    private int buildContent(Group group, Contact contact, IMChatContent chatContent, StringBuilder builder, List<String> names) {
        if (group != null) {
            String name = null;
            // A name is used only when exactly one is supplied. A null list or any other size is
            // logged, and the operator's own name is used later.
            if (names != null && names.size() == 1) {
                name = names.get(0);
            } else {
                AppLogger.info("HandleIMDestroySystemMessage", "names = " + names + "; names.size = " + (names != null ? Integer.valueOf(names.size()) : null));
            }
            int delRet = new GroupService2().updateByOpType(OpType.DELETE, group);
            if (delRet <= 0) {
                AppLogger.info("HandleIMDestroySystemMessage", "delete group failed , group.serverId = " + group.serverId);
                // Returning here skips message cleanup and text building, so execute leaves
                // txtContent unchanged.
                return -1;
            }
            // The flag is set on the in-memory object after the stored update succeeded.
            group.isDelete = IsDelete.YES;
            if (group.type == GroupType.IM_GROUP) {
                try {
                    int u = new GroupChatMessageDaoImpl().deleteByToServerId(group.serverId);
                    // The cache entry is removed only when at least one message row was deleted.
                    // With zero rows it stays and the case is logged.
                    if (u > 0) {
                        MessageCache cache = new EntityConvert().groupToCache(group);
                        if (cache != null) {
                            new MessageCacheDaoImpl().delete(cache);
                        }
                    } else {
                        AppLogger.info("HandleIMDestroySystemMessage", "delete group msg failed , group = " + group.serverId);
                    }
                } catch (SQLException e) {
                    // A SQLException here is printed, and text building still goes on.
                    e.printStackTrace();
                }
            }
            appendDestroyText(group, contact, name, builder);
            if (builder.length() == 0) {
                return -1;
            }
            chatContent.systemContent = builder.toString();
            return 1;
        }
        AppLogger.info("HandleIMDestroySystemMessage", "group = " + group + " ; ot = delete");
        return -1;
    }

    private void appendDestroyText(Group g, Contact c, String name, StringBuilder builder) {
        // When the current user is the operator the text depends only on type: IM_GROUP and
        // JOB_RELATED get quit strings, and every other type gets my_destory_group.
        if (c.serverId == MoaApplication.getInstance2().getCurrentUserId()) {
            if (g.type == GroupType.IM_GROUP) {
                builder.append(MoaApplication.getInstance2().getString(R.string.your_quit_from_group));
            } else if (g.type == GroupType.JOB_RELATED) {
                builder.append(MoaApplication.getInstance2().getString(R.string.your_quit_from_discuss));
            } else {
                builder.append(MoaApplication.getInstance2().getString(R.string.my_destory_group));
            }
        } else if (g.type == GroupType.JOB_RELATED) {
            builder.append(MoaApplication.getInstance2().getString(R.string.your_quit_from_discuss));
        } else if (TextUtils.isEmpty(name)) {
            builder.append(MoaApplication.getInstance2().getString(R.string.destory_group, new Object[]{c.getName()}));
        } else {
            builder.append(MoaApplication.getInstance2().getString(R.string.destory_group, new Object[]{name}));
        }
    }
}
