/*
 * Loads one department's sub-departments and members on a new background thread and reports back
 * through the callback on the main thread. Unless refresh is set, it first sends the local
 * database rows, marked merge, when there are any. It then fetches the department and its children
 * from the server and sends a diff against the local rows, tagging each item ADD, UPDATE or
 * DELETE. A callback can therefore be called twice: with local data and then the diff, or with
 * local data and then an error.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.roster.vo.ContactChoice;
import com.garsadex.pocket.roster.vo.GroupChoice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选人界面的部门内容：某部门的下级部门与成员。先给本地数据（merge），再给与服务器比对后的变化。
 */
public class ChooserSelection {
    private static final String TAG = "ChooserSelection";

    /** 一次加载的结果；merge 为 true 时只需并入列表，否则按各项的 choice 增删改 */
    public static class SelectionResult {
        public boolean merge;
        public List<GroupChoice> groupChoices;
        public List<ContactChoice> contactChoices;
    }

    /**
     * Bound to the main looper, so every delivery runs on the UI thread even though loading
     * happens on the worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void requestSelection(long groupId, Callback callback) {
        requestSelection(groupId, false, callback);
    }

    /**
     * @param refresh true 时跳过本地结果，只给服务器比对后的结果
     */
    public void requestSelection(final long groupId, final boolean refresh, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Group> localGroups;
                List<Contact> localContacts;
                try {
                    localGroups = GroupDao.INSTANCE.querySubGroups(groupId);
                    localContacts = ContactDaoImpl.INSTANCE.listByDepartment(groupId);
                } catch (SQLException e) {
                    AppLogger.error(TAG, "requestSelection: " + e);
                    localGroups = new ArrayList<Group>();
                    localContacts = new ArrayList<Contact>();
                }
                // The local result is skipped when refresh is set or when both local lists are
                // empty.
                if (!refresh && (!localGroups.isEmpty() || !localContacts.isEmpty())) {
                    SelectionResult local = new SelectionResult();
                    local.merge = true;
                    local.groupChoices = GroupChoice.fromGroups(localGroups);
                    local.contactChoices = ContactChoice.fromContacts(localContacts);
                    deliver(callback, local, 0);
                }
                List<Group> fetched = new GroupService2().fetchGroups(Collections.singletonList(groupId));
                // If the department itself cannot be fetched, an error with code -1 is sent and
                // loading stops; a local result may already have been delivered.
                if (fetched.isEmpty()) {
                    deliver(callback, null, -1);
                    return;
                }
                Group group = fetched.get(0);
                // A null sub-id list or member blob is treated as empty, which turns every local
                // item into a DELETE.
                List<Long> subIds = group.subGids == null ? new ArrayList<Long>() : group.subGids;
                List<Long> memberIds = group.groupBlob == null || group.groupBlob.conSIds == null ? new ArrayList<Long>()
                        : group.groupBlob.conSIds;
                List<Group> serverGroups = new GroupService2().fetchGroups(subIds);
                ContactService.loadContacts(memberIds);
                List<Contact> serverContacts = ContactService.queryContacts(memberIds);

                SelectionResult result = new SelectionResult();
                result.merge = false;
                result.groupChoices = new ArrayList<GroupChoice>();
                for (Group g : serverGroups) {
                    // ADD versus UPDATE is decided by Group.equals against the local list.
                    // Deletions below, by contrast, are matched by server id in subIds. For
                    // example, local [A, B] with server sub ids [B, C] gives C ADD, B UPDATE and A
                    // DELETE.
                    result.groupChoices.add(new GroupChoice(g, localGroups.contains(g) ? OpType.UPDATE : OpType.ADD));
                }
                for (Group g : localGroups) {
                    if (!subIds.contains(g.serverId)) {
                        result.groupChoices.add(new GroupChoice(g, OpType.DELETE));
                    }
                }
                result.contactChoices = new ArrayList<ContactChoice>();
                for (Contact c : serverContacts) {
                    result.contactChoices.add(new ContactChoice(c, localContacts.contains(c) ? OpType.UPDATE : OpType.ADD));
                }
                for (Contact c : localContacts) {
                    // Members are matched by server id, the same way as sub-departments above: any
                    // local contact whose id is not in memberIds is reported as DELETE.
                    if (!memberIds.contains(c.serverId)) {
                        result.contactChoices.add(new ContactChoice(c, OpType.DELETE));
                    }
                }
                deliver(callback, result, 0);
            }
        }, TAG).start();
    }

    /**
     * errorCode is read only when result is null; a non-null result is always delivered as data,
     * without the error flag.
     */
    private void deliver(final Callback callback, final SelectionResult result, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackInfo<SelectionResult> info = new CallbackInfo<SelectionResult>();
                if (result == null) {
                    info.error = true;
                    info.errorCode = errorCode;
                } else {
                    info.data = result;
                }
                // The callback must be non-null; it is called on the main thread.
                callback.deliver(info);
            }
        });
    }
}
