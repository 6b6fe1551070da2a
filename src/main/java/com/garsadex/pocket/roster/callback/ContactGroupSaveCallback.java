/*
 * Handles the server reply to adding or removing group members. On error it only sets resultCode
 * to -1. Otherwise it goes through each ContactGroupChange in order. For each one it updates the
 * current user's notify setting, saves the change through AddMembersTask, and notes the contact id
 * of each added member. It then passes those ids to ContactService.loadContacts. resultCode ends
 * as 1 on success, as -1 when a save or the load fails, and stays 0 when the reply carries no
 * change list.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.ContactGroupChange;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.vo.RecordTimeVo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 群组增加成员或者减少成员返回回调
 */
public class ContactGroupSaveCallback implements Callback {
    /**
     * Only the one-argument constructor sets this. With the no-argument constructor it stays null,
     * so the IM group trimming in collectContactIds never applies.
     */
    private GroupType groupType;
    //成功时为1 如果网络通讯或保存失败，则该成员变量为-1
    public int resultCode;

    public ContactGroupSaveCallback(GroupType groupType) {
        this.groupType = groupType;
    }

    public ContactGroupSaveCallback() {
    }

    @Override
    public <T> void deliver(CallbackInfo<T> callbackInfo) {
        if (callbackInfo.error) {
            this.resultCode = -1;
            return;
        }
        //对返回数据做解析
        List<T> allChanges = callbackInfo.dataList;
        if (allChanges != null) {
            // The cast assumes dataList holds ContactGroupChange items.
            List<Long> contactSIds = collectContactIds((List<ContactGroupChange>) allChanges);
            // A null list means a database save failed inside collectContactIds, which has already
            // set resultCode to -1.
            if (null != contactSIds) {
                if (contactSIds.size() > 0) {
                    // The HashSet drops repeated ids. The IM trimming can produce them, for
                    // example with four members, where indices 1 and 2 are picked twice.
                    HashSet<Long> set = new HashSet<Long>(contactSIds);
                    //根据联系人的id查询联系人
                    int result = ContactService.loadContacts(set);
                    if (result == -1) {
                        this.resultCode = result;
                        return;
                    }
                }
                // Also reached when no member was added, so a reply with only removals still
                // counts as success.
                this.resultCode = 1;
            }
        }
    }


    //保存群关系变化，返回新增成员的联系人id
    private List<Long> collectContactIds(List<ContactGroupChange> allChanges) {
        List<Long> contactSIds = null;
        List<RecordTimeVo> members = new ArrayList<RecordTimeVo>();
        for (ContactGroupChange contactGroupChange : allChanges) {
            if (contactGroupChange == null) {
                continue;
            }
            //群关系信息
            OpType opType = contactGroupChange.opType;
            ContactGroup contactGroup = contactGroupChange.contactGroup;
            // For ADD changes, contactId is used when positive, and contactGroup.contactServerId
            // otherwise. If neither is positive the member is not collected.
            if (OpType.ADD == opType) {
                RecordTimeVo member_ = new RecordTimeVo();
                if (contactGroupChange.contactId > 0) {
                    member_.id = contactGroupChange.contactId;
                    member_.updateTime = contactGroup.joinTime;
                    members.add(member_);
                } else if (contactGroup != null && contactGroup.contactServerId > 0) {
                    member_.id = contactGroup.contactServerId;
                    member_.updateTime = contactGroup.joinTime;
                    members.add(member_);
                }
            }

            // Runs for every non-null change, whatever its opType. The opType is passed on so the
            // task can tell adds from other operations.
            try {
                updateGroupNotify(contactGroup);
                AddMembersTask task = new AddMembersTask();
                task.saveChange(contactGroup, opType);
            } catch (SQLException e) {
                // 保存失败
                e.printStackTrace();
                this.resultCode = -1;
                // contactSIds is still null here, so the remaining changes are not saved and
                // deliver skips loading contacts.
                return contactSIds;
            }
        }
        contactSIds = new ArrayList();
        //IM群成员超过3个时，按时间排序后只取前后各3个
        if (groupType != null && groupType == GroupType.IM_GROUP && members.size() > 3) {
            try {
                // If the ordering breaks the sort contract and sort throws, the ids are still
                // taken from the list in whatever order it was left.
                Collections.sort(members);
            } catch (IllegalArgumentException e) {
            }
            for (int i = 0; i < 3; i++) {
                RecordTimeVo m = members.get(i);
                if (m != null) {
                    contactSIds.add(m.id);
                }
            }
            // Walks from the last index down to size-3. For size 5 that is indices 4, 3, 2, so
            // index 2 is taken twice.
            for (int i = members.size() - 1; i > members.size() - 3 - 1; i--) {
                RecordTimeVo m = members.get(i);
                if (m != null) {
                    contactSIds.add(m.id);
                }
            }
        } else {
            for (RecordTimeVo member : members) {
                if (member != null) {
                    contactSIds.add(member.id);
                }
            }
        }
        return contactSIds;
    }

    /**
     * Acts only when the change concerns the current user. It then copies notifyType into the
     * local Group row found by relatedSId, and does nothing if no such row exists. An SQLException
     * propagates to collectContactIds.
     */
    private void updateGroupNotify(ContactGroup contactGroup) throws SQLException {
        long uid = contactGroup.contactServerId;
        if (MoaApplication.getInstance2().getCurrentUserId() == uid) {
            ContactGroup.GroupNotifyType notifyType = contactGroup.notifyType;
            long gid = contactGroup.relatedSId;
            GroupDao groupDao = new GroupDao();
            Group g = groupDao.queryByServerId(gid);
            if (g != null) {
                g.reciverMsg = notifyType;
                groupDao.update(g);
            }

        }
    }
}
