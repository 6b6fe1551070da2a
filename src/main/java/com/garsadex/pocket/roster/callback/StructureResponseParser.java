/*
 * Turns a department-structure response into StructureData for display while applying group
 * changes to the local table. Members are built by StructureService from the response items, and
 * each changed group item is deleted from or upserted through GroupDao, then listed with its
 * operation. Unchanged items are skipped. A database error on one item is logged, so the remaining
 * items still go through.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.StructureData;
import com.garsadex.pocket.roster.activity.StructureService;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.RosterContactsResponse;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.GroupChoice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 部门结构应答：callback 收到 {@link RosterContactsResponse}；parse 把变化存入本地并转为界面用的数据。
 */
public class StructureResponseParser {
    public Callback callback;
    /** 拉取的部门 id */
    public long updateTime;

    public StructureData parse(Group group, long groupId, RosterContactsResponse response) {
        StructureData data = new StructureData();
        data.fromCache = false;
        data.parentGroup = group;
        // With no response, the result still has empty, non-null member and group lists, and
        // fromCache stays false.
        if (response == null) {
            data.members = new ArrayList<com.garsadex.pocket.roster.vo.ContactChoice>();
            data.groups = new ArrayList<GroupChoice>();
            return data;
        }
        Group parent = group;
        // With no parent group given, a stub carrying only groupId stands in as the parent the
        // members are built under.
        if (parent == null) {
            parent = new Group();
            parent.serverId = groupId;
        }
        data.members = StructureService.buildContactList(response.items, parent);
        List<GroupChoice> groups = new ArrayList<GroupChoice>();
        for (RosterContactsResponse.RosterGroupItem item : response.groups) {
            if (item.opType == null || item.opType == OpType.NOCHANGE) {
                continue;
            }
            try {
                if (item.opType == OpType.DELETE) {
                    GroupDao.INSTANCE.deleteByServerId(item.serverId);
                    // A deleted group may come without its details; a bare Group carrying just the
                    // server id is enough to tell the display which entry to remove.
                    Group g = item.group != null ? item.group : new Group();
                    g.serverId = item.serverId;
                    groups.add(new GroupChoice(g, OpType.DELETE));
                } else if (item.group != null) {
                    GroupDao.INSTANCE.update(item.group);
                    groups.add(new GroupChoice(item.group, item.opType));
                }
            } catch (SQLException e) {
                AppLogger.error("StructureResponseParser", "parse: " + e);
            }
        }
        data.groups = groups;
        return data;
    }
}
