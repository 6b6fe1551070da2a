/*
 * Applies synced groups locally, then refreshes their members. Items that are not GroupSelection,
 * or that lack a group or choice, or whose choice is NOCHANGE, are skipped. DELETE removes the
 * group by server id; any other choice updates it and collects its member ids. After the loop,
 * ContactService.refreshContacts is called once with all collected ids, even when none were
 * collected.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.vo.GroupSelection;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** 群组的同步结果：dataList 为 {@link GroupSelection}，按其 choice 删除或保存本地群组；保存的群组的成员资料随后重新取来存入本地。 */
public class GroupCallback implements Callback {

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info == null || info.error || info.dataList == null) {
            return;
        }
        // The ordered set removes ids shared by several groups, so each contact is refreshed once,
        // in first-seen order.
        Set<Long> members = new LinkedHashSet<Long>();
        for (Object o : (List<?>) info.dataList) {
            if (!(o instanceof GroupSelection)) {
                continue;
            }
            GroupSelection s = (GroupSelection) o;
            if (s.group == null || s.choice == null || s.choice == OpType.NOCHANGE) {
                continue;
            }
            try {
                if (s.choice == OpType.DELETE) {
                    GroupDao.INSTANCE.deleteByServerId(s.group.serverId);
                } else {
                    GroupDao.INSTANCE.update(s.group);
                    if (s.group.groupBlob != null && s.group.groupBlob.conSIds != null) {
                        members.addAll(s.group.groupBlob.conSIds);
                    }
                }
            } catch (SQLException e) {
                // A failed group is only logged. If its update failed, its members are not
                // collected, and the loop goes on to the next group.
                AppLogger.error("GroupCallback", "deliver: " + e);
            }
        }
        // a changed group's members are fetched again: their data may be what changed
        ContactService.refreshContacts(members);
    }
}
