/*
 * Handles a group-owner-change system message. It first marks the listed members as changed. For
 * groups other than IM and job-related groups, it then finds the new owner, locally or else
 * through up to two network fetches. It moves ownership in ContactGroupDao and writes a localized
 * sentence into the caller's builder. On success the sentence goes to chatContent.systemContent
 * and message.txtContent; any failure leaves both unchanged and yields -1.
 */
package com.garsadex.pocket.IM.handler;

import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

public class ChangeAdminMessageHandler {
    
    /**
     * 1 when the text was stored, otherwise -1.
     */
    int result;
    IMGroupChatMessage message;
    Group group;
    Contact contact;
    IMChatContent chatContent;
    StringBuilder builder;
    List<Long> memberIds;
    List<String> memberNames;
    
    ChangeAdminMessageHandler(IMGroupChatMessage message, Group group, Contact contact, IMChatContent chatContent, StringBuilder builder, List<Long> memberIds, List<String> memberNames) {
        this.message = message;
        this.group = group;
        this.contact = contact;
        this.chatContent = chatContent;
        this.builder = builder;
        this.memberIds = memberIds;
        this.memberNames = memberNames;
    }
    
    void handle() {
        /* 收到消息的时候需要更新群组成员时间,确保外部访问到的是最新版本 */
        final GroupMemberUpdater holder = new GroupMemberUpdater();
        // Recorded before any check, so the member change is marked even when the owner change is
        // rejected.
        holder.markMembersChanged(this.memberIds, this.message);
        
        this.result = buildChangeAdminMessage(group, contact, chatContent, builder, memberIds, memberNames);
        if (this.result > 0) {
            this.message.txtContent = builder.toString();
        }
        
    }
    
    private int buildChangeAdminMessage(Group group, Contact contact, IMChatContent chatContent, StringBuilder builder, List<Long> memberIds, List<String> memberNames) {
        if (group.type == GroupType.IM_GROUP) {
            AppLogger.error("HandleIMChangeAdminSystemMessage", "group = " + group + "; type = IM_GROUP have no change group owner");
            return -1;
        }
        // 2,要显示的字符串
        int r = appendChangeAdminText(group, contact, builder, memberIds, memberNames);
        // r is the positive row count from changeGroupManager, or -1.
        if (r > 0) {
            // 3,update chatContent content. type = system type
            if (builder.length() == 0) {
                return -1;
            }
            chatContent.systemContent = builder.toString();
        } else {
            return -1;
        }
        return 1;
    }
    
    /**
     * 拼接更换群主显示语句
     */
    private int appendChangeAdminText(Group group, Contact contact, StringBuilder builder, List<Long> memberIds, List<String> memberNames) {
        if (group.type == GroupType.JOB_RELATED) {
            return -1;
        }
        try {
            // Only a list of exactly one id is acted on; any other size ends in -1.
            if (memberIds.size() == 1) {
                String userName = null;
                // The name is taken only when exactly one name is present; otherwise userName
                // stays null in the formatted sentence.
                if (memberNames != null && memberNames.size() == 1) {
                    userName = memberNames.get(0);
                }
                long adminId = memberIds.get(0);
                ContactGroupDao dao = new ContactGroupDao();
                // 确定是否是存在的
                Contact newAdmin = ContactService.getContact(adminId);
                if (newAdmin == null) {
                    int count = 0;
                    // At most two fetch attempts; the loop stops at the first non-null contact.
                    while (newAdmin == null && count < 2) {
                        /* 本地无法找到新的群主时，自动联网获取新的联系人信息 */
                        newAdmin = ContactService.fetchContact(adminId);
                        count++;
                    }
                    if (newAdmin == null) {// 两次联网都没有找到新的群主信息
                        AppLogger.error("HandleIMChangeAdminSystemMessage", "query new manager from net error");
                        return -1;
                    }
                }
                long from = contact.serverId;
                // When the sender id equals ImConfig.pendingId, the owner stored for this group is
                // used as the previous owner instead.
                if (ImConfig.pendingId == contact.serverId) {
                    from = dao.findOwnerId(group.serverId);
                }
                // Text is appended only after the database change reports a positive count.
                int ret = dao.changeGroupManager(from, adminId, group.serverId);
                if (ret > 0) {
                    long uid = MoaApplication.getInstance2().getCurrentUserId();
                    // Three phrasings: someone else made you the owner, someone else handed
                    // ownership to userName, or the current user handed it to userName.
                    if (contact.serverId != uid) {
                        if (adminId == uid) {
                            builder.append(MoaApplication.getInstance2().getString(R.string.change_group_manager_im_tip_to_you, contact.name));
                        } else {
                            builder.append(MoaApplication.getInstance2().getString(R.string.change_group_manager_im_tip, contact.name, userName));
                        }
                    } else {
                        builder.append(MoaApplication.getInstance2().getString(R.string.my_change_group_manager_im_tip, userName));
                    }
                    return ret;
                } else {
                    AppLogger.error("HandleIMChangeAdminSystemMessage", "change group manager failure");
                }
            }
        } catch (SQLException e) {
        }
        // Reached on every rejection, including an SQLException from the DAO calls, which leaves
        // no log entry.
        return -1;
    }
}
