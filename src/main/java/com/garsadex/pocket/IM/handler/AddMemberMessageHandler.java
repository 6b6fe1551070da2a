/*
 * Turns an add-members group system message into display text and refreshes local group state.
 * handle first marks the listed members as changed. buildAddMemberMessage then restores a deleted
 * group for the inviter and, when invited, for the current user, and asks the callback to load the
 * group. It composes the localized sentence into the caller's builder, then stores it on
 * chatContent and passes the members to the callback's update. Only when a non-empty sentence
 * results does handle copy it into message.txtContent and notify listeners for this group.
 */
package com.garsadex.pocket.IM.handler;

import android.util.Log;

import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.util.GroupMemberHolder;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.callback.QueryAndSaveGroupCallback;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

public class AddMemberMessageHandler {
    /**
     * Outcome of buildAddMemberMessage: 1 when text was built, -1 otherwise, and 0 until handle
     * runs.
     */
    int result;
    IMGroupChatMessage message;
    Group group;
    Contact contact;
    IMChatContent chatContent;
    StringBuilder builder;
    /**
     * memberIds and memberNames are read by the same index, so each name must sit at its id's
     * position and the name list must be at least as long.
     */
    List<Long> memberIds;
    List<String> memberNames;
    /**
     * Collaborator that loads the group, ensures member contacts exist and applies the member list
     * update.
     */
    IMMessageHandler callback;
    
    AddMemberMessageHandler(IMGroupChatMessage message, Group group, Contact contact,
            IMChatContent chatContent, StringBuilder builder, List<Long> memberIds, List<String> memberNames, IMMessageHandler callback) {
        this.message = message;
        this.group = group;
        this.contact = contact;
        this.chatContent = chatContent;
        this.builder = builder;
        this.memberIds = memberIds;
        this.memberNames = memberNames;
        this.callback = callback;
    }
    
    void handle() {
        /* 收到消息的时候需要更新群组成员时间,确保外部访问到的是最新版本 */
        final GroupMemberUpdater holder = new GroupMemberUpdater();
        // Runs before the text is built, so the member change is recorded even when no text
        // results.
        holder.markMembersChanged(this.memberIds, this.message);

        result = buildAddMemberMessage(group, contact, chatContent, builder, memberIds, memberNames);
        if (result > 0) {
            message.txtContent = builder.toString();
            // The listener key is the action string directly followed by the group's server id,
            // e.g. the action plus 1024 for group 1024. The data argument is null.
            GroupMemberHolder.helper.notifyCallbacks(String.format("%s%d", GroupMemberHolder.GroupMemberChangeAction.action, group.serverId), null);
        }
    }
    
    /**
     * 拼接新增提示语句
     */
    private int buildAddMemberMessage(Group group, Contact contact, IMChatContent chatContent, StringBuilder builder, List<Long> memberIds, List<String> memberNames) {
        // 1,删除状态的选恢复
        if (IsDelete.YES == group.isDelete()) {
            // 邀请人
            restoreGroupForMember(group, contact.serverId);
            // For a deleted group the inviter is restored first. The current user is restored here
            // as well only when someone else invited them. Only the first restore call writes the
            // delete flag.
            if (contact.serverId != MoaApplication.getInstance2().getCurrentUserId() && memberIds != null && memberIds.contains(MoaApplication.getInstance2().getCurrentUserId())) {
                // 如果被邀请人里面包括自己
                restoreGroupForMember(group, MoaApplication.getInstance2().getCurrentUserId());
            }
        }
        // This check is independent of the deleted check, so a group that is already live still
        // gets the current user's contact ensured when they are among the invitees.
        if (memberIds != null && memberIds.contains(MoaApplication.getInstance2().getCurrentUserId())) {
            restoreGroupForMember(group, MoaApplication.getInstance2().getCurrentUserId());
        }

        QueryAndSaveGroupCallback dealWithContacts = new QueryAndSaveGroupCallback();
        callback.loadGroup(group, dealWithContacts);

        // 2,要显示的字符串
        appendAddMemberText(group, contact, builder, memberIds, memberNames);

        // 3,最终获得的将要显示的内容如下。
        if (builder.length() == 0) {
            // appendAddMemberText's return value is not checked; an empty builder alone marks the
            // message as rejected, and chatContent and the members are then left untouched.
            return -1;
        }

        // 4,update chatContent content. type = system type
        chatContent.systemContent = builder.toString();
        // The member update is applied only once text exists, and it is tagged as an add-members
        // change.
        callback.updateGroupMembers(group, IMChatContent.ChatContentType.ADD_GROUP_MEMBERS, memberIds);
        return 1;
    }
    
    /**
     * 拼接添加成员显示语句
     */
    private int appendAddMemberText(Group group, Contact contact, StringBuilder builder, List<Long> memberIds, List<String> memberNames) {
        // uid is the current user, and the sentence is phrased from their point of view.
        long uid = MoaApplication.getInstance2().getCurrentUserId();
        GroupType type = group.type;
        // For organization groups the method logs and returns without appending, so the builder
        // stays as the caller passed it.
        if (type == GroupType.ORGAN) {
            AppLogger.error("HandleIMAddSystemMessage", "group type = " + type + " have a member");
            return -1;
        }
        // 只有一个人且是自定义群组或讨论组时
        if (memberIds != null && memberIds.size() == 1 && (type == GroupType.CUSTOMER || type == GroupType.AUTHENTICATION|| type == GroupType.JOB_RELATED || type == GroupType.IM_GROUP)) {
            long serverId = memberIds.get(0); // 被邀请人
            String userName = memberNames.get(0); // 被邀请人姓名
            // 邀请自己
            if (uid == contact.serverId && serverId == contact.serverId) {
                // The current user joined their own group. Only job-related and IM groups get text
                // here; for a customer or authentication group the builder stays empty yet 1 is
                // returned, so buildAddMemberMessage then treats the message as empty.
                if (contact.serverId == group.groupOwnId) {
                    if (type == GroupType.JOB_RELATED) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.your)).append(MoaApplication.getInstance2().getString(R.string.entered_discuss));
                    } else if (type == GroupType.IM_GROUP) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.your)).append(MoaApplication.getInstance2().getString(R.string.entered_group));
                    }
                } else {
                    builder.append(MoaApplication.getInstance2().getString(R.string.your));
                    if (type == GroupType.CUSTOMER || type == GroupType.AUTHENTICATION) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.entered_team));
                    } else if (type == GroupType.JOB_RELATED) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.entered_discuss));
                    } else {
                        builder.append(MoaApplication.getInstance2().getString(R.string.entered_group));
                    }
                }
                return 1;
            } else if (serverId == contact.serverId) {
                // 被邀请
                builder.append(userName);
                if (type == GroupType.CUSTOMER || type == GroupType.AUTHENTICATION) {
                    builder.append(MoaApplication.getInstance2().getString(R.string.entered_team));
                } else if (type == GroupType.JOB_RELATED) {
                    builder.append(MoaApplication.getInstance2().getString(R.string.entered_discuss));
                } else {
                    builder.append(MoaApplication.getInstance2().getString(R.string.entered_group));
                }
                return 1;
            }
        }

        // Collects the invitee names, each followed by '、', and skips the inviter. The current
        // user's entry, the your string, is moved to the front. Example: invitees [7, uid, 9]
        // named A, B, C with inviter 7 give "your、C、".
        StringBuilder adderNames = new StringBuilder("");
        if (memberIds != null) {
            for (int i = 0; i < memberIds.size(); ++i) {
                long id = memberIds.get(i);
                if (contact != null && contact.serverId == id) {
                    continue;
                }
                String name = memberNames.get(i);
                if (uid == id) {
                    adderNames.insert(0, MoaApplication.getInstance2().getString(R.string.your) + "、");
                } else {
                    adderNames.append(name).append("、");
                }
            }
        }
        // A null inviter or an empty name list clears the builder and returns -1.
        if (contact != null && adderNames.toString().length() > 0) {
            if (contact.serverId == uid) {
                if (type == GroupType.JOB_RELATED) {
                    // In a job-related group started by the current user, the you string and '、'
                    // come before the list when the user is among the invitees.
                    if (memberIds != null && memberIds.contains(uid)) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.you)).append("、");
                    }
                    // subSequence drops the trailing '、' left by the loop.
                    builder.append(adderNames.subSequence(0, adderNames.length() - 1));
                    builder.append(MoaApplication.getInstance2().getString(R.string.entered_discuss));
                } else {
                    // 自己
                    builder.append(MoaApplication.getInstance2().getString(R.string.your_invite));
                    builder.append(adderNames.subSequence(0, adderNames.length() - 1));
                    if (group.type == GroupType.CUSTOMER || group.type == GroupType.AUTHENTICATION) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.entered_team));
                    } else if (group.type == GroupType.IM_GROUP) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.entered_group));
                    }
                }
            } else {
                if (type == GroupType.JOB_RELATED) {
                    builder.append(adderNames.subSequence(0, adderNames.length() - 1));
                    builder.append(MoaApplication.getInstance2().getString(R.string.entered_discuss));
                } else {
                    // 其他人
                    builder.append(MoaApplication.getInstance2().getString(R.string.who_invite, contact.name));
                    builder.append(adderNames.subSequence(0, adderNames.length() - 1));
                    if (group.type == GroupType.CUSTOMER || group.type == GroupType.AUTHENTICATION) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.entered_team));
                    } else if (group.type == GroupType.IM_GROUP) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.entered_group));
                    } else {
                        builder.append(MoaApplication.getInstance2().getString(R.string.entered_group));
                    }
                }
            }
            return 1;
        } else {
            builder.delete(0, builder.length());
            AppLogger.error("HandleIMAddSystemMessage", "Error : addMember length is 0");
            return -1;
        }
    }
    
    /**
     * 将群组设置为非删除状态
     */
    private void restoreGroupForMember(Group group, long memberId) {
        try {
            // Only the first call for a deleted group writes the NO flag through GroupDao; later
            // calls see NO and skip the write.
            if (IsDelete.YES == group.isDelete()) {
                // 需要将组设置为非删除
                group.setDelete(IsDelete.NO);
                new GroupDao().update(group);
            }
            // 确保聊天详情中的群成员在自己朋友中存在
            callback.ensureGroupContact(group, memberId);
        } catch (SQLException e) {
            // A failed group update is logged and not rethrown, and ensureGroupContact is skipped
            // for that member.
            AppLogger.error("exception", Log.getStackTraceString(e));
        }
    }
}
