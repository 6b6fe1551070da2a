/*
 * Turns a group member-removal event into local changes and the system text shown for it. execute
 * first calls MessageReadMarker, then buildContent asks the notifier to load the group and
 * appendMemberChangeText picks one of three cases: the current user removed by someone else, other
 * members leaving or removed, or the current user quitting. Each case appends text to the shared
 * builder and updates the local group, member list or contact-group relations. Only when the
 * builder ends non-empty does execute copy the text into the message and notify group-member
 * listeners.
 */
package com.garsadex.pocket.IM.handler;

import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.util.GroupMemberHolder;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.callback.QueryAndSaveGroupCallback;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

public class DeleteSystemMessageHandler {
    Contact contact;
    StringBuilder builder;
    IMChatContent chatContent;
    Group group;
    List<Long> memberIds;
    List<String> memberNames;
    IMGroupChatMessage message;
    IMMessageHandler notifier;
    /**
     * Set by execute from buildContent: 1 when text was built, -1 otherwise, and 0 until execute
     * runs.
     */
    int result;

    DeleteSystemMessageHandler(IMGroupChatMessage message, Group group, Contact contact, IMChatContent chatContent, StringBuilder builder, List<Long> memberIds, List<String> memberNames, IMMessageHandler notifier) {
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
        // Runs before any local group or relation rows are deleted further down.
        new MessageReadMarker().handleMembersDeleted(this.memberIds, this.message);
        this.result = buildContent(this.group, this.contact, this.chatContent, this.builder, this.memberIds, this.memberNames);
        if (this.result > 0) {
            // When result is -1 the message keeps its earlier txtContent and no listener is
            // notified. The key below is the action string followed by the decimal server id, so
            // serverId 42 gives the action plus "42".
            this.message.txtContent = this.builder.toString();
            // clear the cached entry kept for this group
            GroupMemberHolder.helper.notifyCallbacks(String.format("%s%d", GroupMemberHolder.GroupMemberChangeAction.action, Long.valueOf(this.group.serverId)), null);
        }
    }

    /**
     * Returns 1 after copying non-empty text into chatContent.systemContent, or -1 when no text was
     * produced, for example when the removed-id list is empty.
     */
    private int buildContent(Group group, Contact contact, IMChatContent chatContent, StringBuilder builder, List<Long> memberIds, List<String> memberNames) {
        QueryAndSaveGroupCallback param = new QueryAndSaveGroupCallback();
        this.notifier.loadGroupById(group.serverId, param);
        // Builder length is checked only after appending, so text already in the builder before
        // this call also counts as non-empty.
        appendMemberChangeText(group, contact, builder, memberIds, memberNames);
        if (builder.length() == 0) {
            return -1;
        }
        chatContent.systemContent = builder.toString();
        return 1;
    }

    private void appendMemberChangeText(Group g, Contact c, StringBuilder builder, List<Long> memberIds, List<String> memberNames) {
        try {
            long currentUserId = MoaApplication.getInstance2().getCurrentUserId();
            long cServerId = c.serverId;
            // Case choice, with current user 7: operator 9 and ids [7,8] take this branch, meaning
            // you were removed. Ids without 7 take the next branch. Ids containing 7 with operator
            // 7 fall to the final branch, meaning you quit.
            if (memberIds.contains(Long.valueOf(currentUserId)) && cServerId != currentUserId) {
                // Group types other than these four append nothing, yet the local group is still
                // deleted and buildContent then returns -1.
                if (g.type == GroupType.CUSTOMER || g.type == GroupType.AUTHENTICATION) {
                    builder.append(MoaApplication.getInstance2().getString(R.string.your_remove_from_team, new Object[]{c.name}));
                } else if (g.type == GroupType.IM_GROUP) {
                    builder.append(MoaApplication.getInstance2().getString(R.string.your_remove_from_group, new Object[]{c.name}));
                } else if (g.type == GroupType.JOB_RELATED) {
                    builder.append(MoaApplication.getInstance2().getString(R.string.your_quit_from_discuss));
                }
                AppLogger.info("HandleIMDeleteSystemMessage", "delete group = " + g);
                // A failed delete is only logged, and the removal text already appended is kept.
                int delRet = new GroupService2().deleteByServerId(g.serverId);
                if (delRet <= 0) {
                    AppLogger.info("HandleIMDeleteSystemMessage", "delete group failure, serverId = " + g.serverId);
                }
            } else if (!memberIds.contains(Long.valueOf(currentUserId)) || cServerId != currentUserId) {
                // The member list is updated before any text is built, on both the self-leave and
                // removed-by-operator paths.
                this.notifier.updateGroupMembers(g, IMChatContent.ChatContentType.DEL_GROUP_MEMBERS, memberIds);
                // The operator's own id in the list means the operator left, for example operator
                // 9 with ids [9]. In this path only the operator's contact-group relation is
                // deleted.
                if (memberIds.contains(Long.valueOf(cServerId))) {
                    builder.append(c.name);
                    if (g.type == GroupType.CUSTOMER || g.type == GroupType.AUTHENTICATION) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.quit_from_team));
                    } else if (g.type == GroupType.IM_GROUP) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.quit_from_group));
                    } else if (g.type == GroupType.JOB_RELATED) {
                        builder.append(MoaApplication.getInstance2().getString(R.string.quit_from_discuss));
                    }
                    // The relation is removed only if the operator exists as a local contact, and
                    // a missing contact skips it without a log entry.
                    Contact cc = ContactService.getByServerId(cServerId);
                    if (cc != null) {
                        int ret = ContactGroupDao.INSTANCE.deleteRelation(cc, g);
                        if (ret <= 0) {
                            AppLogger.info("HandleIMDeleteSystemMessage", "delete contact and group relation failed ! c.serverId = " + cc.serverId + "; g.serverId = " + g.serverId);
                        }
                    }
                } else {
                    // memberNames is read by the same index as memberIds, so it must be at least
                    // as long. Each name is followed by a comma, for example "A,B,".
                    StringBuilder ids = new StringBuilder("");
                    ContactGroupDao relDao = ContactGroupDao.INSTANCE;
                    int N = memberIds.size();
                    // Each id's relation is deleted in turn, and a failed delete is logged before
                    // the loop moves to the next id.
                    for (int i = 0; i < N; i++) {
                        Long id = memberIds.get(i);
                        long mid = id.longValue();
                        ids.append(memberNames.get(i)).append(",");
                        Contact cc2 = ContactService.getByServerId(mid);
                        if (cc2 != null) {
                            int ret2 = relDao.deleteRelation(cc2, g);
                            if (ret2 <= 0) {
                                AppLogger.info("HandleIMDeleteSystemMessage", "delete contact and group relation failed ! c.serverId = " + cc2.serverId + "; g.serverId = " + g.serverId);
                            }
                        }
                    }
                    // Non-empty only when memberIds had entries. The trailing comma is cut by
                    // subSequence, so "A,B," becomes "A,B".
                    if (ids.toString().length() > 0) {
                        // Discussion groups get plain "names + quit" text without the who_take
                        // prefix.
                        if (g.type == GroupType.JOB_RELATED) {
                            builder.append(ids.subSequence(0, ids.length() - 1));
                            builder.append(MoaApplication.getInstance2().getString(R.string.quit_from_discuss));
                        } else {
                            // The operator is shown as the localized "you" string when the current
                            // user did the removal, else by contact name.
                            String who = c.serverId == currentUserId ? MoaApplication.getInstance2().getString(R.string.you) : c.name;
                            // insert(0) puts the prefix ahead of anything already in builder,
                            // giving prefix, names and suffix in that order. Types other than the
                            // four listed get no suffix.
                            builder.insert(0, MoaApplication.getInstance2().getString(R.string.who_take, new Object[]{who}));
                            builder.append(ids.subSequence(0, ids.length() - 1));
                            if (g.type == GroupType.CUSTOMER || g.type == GroupType.AUTHENTICATION) {
                                builder.append(MoaApplication.getInstance2().getString(R.string.remove_from_team));
                            } else if (g.type == GroupType.IM_GROUP) {
                                builder.append(MoaApplication.getInstance2().getString(R.string.remove_from_group));
                            }
                        }
                    } else {
                        // With an empty memberIds the whole builder is cleared, including any
                        // earlier text, so buildContent returns -1.
                        builder.delete(0, builder.length());
                    }
                }
            } else {
                // The current user quit on their own, so the group is deleted locally as in the
                // first branch.
                if (g.type == GroupType.CUSTOMER || g.type == GroupType.AUTHENTICATION) {
                    builder.append(MoaApplication.getInstance2().getString(R.string.your_quit_from_team));
                } else if (g.type == GroupType.IM_GROUP) {
                    builder.append(MoaApplication.getInstance2().getString(R.string.your_quit_from_group));
                } else if (g.type == GroupType.JOB_RELATED) {
                    builder.append(MoaApplication.getInstance2().getString(R.string.your_quit_from_discuss));
                }
                AppLogger.info("HandleIMDeleteSystemMessage", "delete group = " + g);
                int delRet2 = new GroupService2().deleteByServerId(g.serverId);
                if (delRet2 <= 0) {
                    AppLogger.info("HandleIMDeleteSystemMessage", "delete group failure , serverId = " + g.serverId);
                } else {
                    // The message cache is updated only after a successful group delete.
                    new MessageCacheService().updateGroupCache(g);
                }
            }
        } catch (SQLException e) {
            // Text appended before a SQLException stays in builder, so buildContent can still
            // return 1 after the error is logged.
            AppLogger.error("HandleIMDeleteSystemMessage", "", e);
        }
    }
}
