/*
 * Three separate operations on group membership. loadContacts reads relations through
 * ContactGroupDao and reports synchronously. loadMembers delegates the blocking server sync to a
 * new AddMembersTask. updateNotifyType writes push fields onto the given relations and saves each
 * one.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;

import java.sql.SQLException;
import java.util.List;

/**
 * 群组成员：读取本地成员、与服务器同步成员、保存成员的推送设置。
 */
public class ContactListLoader {
    private static final String TAG = "ContactListLoader";

    /** 本地的群组成员，在调用线程上回调：data 与 dataList 都是成员列表 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void loadContacts(long groupServerId, Callback callback) {
        try {
            // A database error reports -1 through the callback; otherwise the same list object
            // goes in both data and dataList.
            List<Contact> members = ContactGroupDao.INSTANCE.queryGroupMembers(groupServerId);
            CallbackInfo info = new CallbackInfo();
            info.data = members;
            info.dataList = members;
            callback.deliver(info);
        } catch (SQLException e) {
            AppLogger.error(TAG, "loadContacts: " + e);
            CallbackUtils.errorCallback(callback, -1);
        }
    }

    /** 与服务器同步群组成员（阻塞）。 @return 0 成功，-1 失败 */
    public int loadMembers(long groupServerId) {
        return new AddMembersTask().syncMembers(groupServerId);
    }

    /** 保存这些成员关系的推送设置（NO_PUSH 为不推送），成功时 data 为这些关系 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void updateNotifyType(List<ContactGroup> contactGroups, ContactGroup.GroupNotifyType type, Callback callback)
            throws SQLException {
        // Each relation is saved as it is reached; a SQLException propagates, leaving earlier
        // relations saved and the callback uncalled.
        for (ContactGroup cg : contactGroups) {
            // A null type saves the relations unchanged; PUSH sets push 0 and any other type sets
            // 1.
            if (type != null) {
                cg.notifyType = type;
                cg.push = type == ContactGroup.GroupNotifyType.PUSH ? 0 : 1;
            }
            ContactGroupDao.INSTANCE.save(cg);
        }
        CallbackInfo info = new CallbackInfo();
        info.data = contactGroups;
        info.dataList = contactGroups;
        callback.deliver(info);
    }
}
