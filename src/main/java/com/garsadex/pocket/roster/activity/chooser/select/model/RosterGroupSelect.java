/*
 * Holds the department scope for one groupType and provides two static helpers that work on lists
 * of RosterGroupSelectGid. buildStatueList turns departments already taken into status rows for
 * the chooser. Departments belonging to the current step are marked WA_SELF_MARK, and the others
 * keep their stored status ordinal. createSelectList goes the other way: it builds a scope list
 * from Group records, dropping duplicates and any department whose ancestor, per groupService, is
 * also chosen. Neither helper reads or writes an instance's groupType or selectedGids.
 */
package com.garsadex.pocket.roster.activity.chooser.select.model;

import com.garsadex.pocket.protobuf.PB_WaGroupStatus;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService;
import com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 某一类审批（groupType）的适用部门范围。
 */
public class RosterGroupSelect {
    private int groupType;
    /**
     * Starts as an empty list, so the getter returns a usable list until the setter replaces it.
     */
    private List<RosterGroupSelectGid> selectedGids = new ArrayList<RosterGroupSelectGid>();

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public List<RosterGroupSelectGid> getSelectedGids() {
        return selectedGids;
    }

    public void setSelectedGids(List<RosterGroupSelectGid> selectedGids) {
        this.selectedGids = selectedGids;
    }

    /**
     * 把已占用的部门转成选择器显示用的部门状态行；ownIds 为本步骤自己的部门，可为 null。
     */
    public static List<WorkAttendanceGroupStatueResponse> buildStatueList(List<RosterGroupSelectGid> used,
            List<Long> ownIds) {
        // used: the groups already taken by any step of this kind; ownIds: this step's own groups,
        // which stay selectable (self mark); the others are marked as taken.
        List<WorkAttendanceGroupStatueResponse> list = new ArrayList<WorkAttendanceGroupStatueResponse>();
        // Records every gid already emitted, so each gid produces one row even when it appears
        // twice in used or in both used and ownIds.
        List<Long> listed = new ArrayList<Long>();
        if (used != null) {
            // The stored status is an ordinal, so this array turns it back into the enum constant.
            PB_WaGroupStatus[] all = PB_WaGroupStatus.values();
            for (RosterGroupSelectGid g : used) {
                // Null entries are skipped, and the first occurrence of a gid decides its row.
                if (g == null || listed.contains(g.getGid())) {
                    continue;
                }
                PB_WaGroupStatus status;
                // Membership in ownIds wins over the stored status, so this step's own department
                // stays WA_SELF_MARK whatever status another step saved for it.
                if (ownIds != null && ownIds.contains(g.getGid())) {
                    status = PB_WaGroupStatus.WA_SELF_MARK;
                } else {
                    // Ordinal 0, negative values and values of all.length or more fall back to
                    // WA_OTHER_MARK; for example, status 0 gives WA_OTHER_MARK rather than all[0].
                    status = g.getStatus() > 0 && g.getStatus() < all.length ? all[g.getStatus()] : PB_WaGroupStatus.WA_OTHER_MARK;
                }
                add(list, g.getGid(), status);
                listed.add(g.getGid());
            }
        }
        // Appends this step's departments that used lacked, after all rows from used, so the
        // step's own choices appear even before they are stored as taken.
        if (ownIds != null) {
            for (Long gid : ownIds) {
                if (gid != null && !listed.contains(gid)) {
                    add(list, gid, PB_WaGroupStatus.WA_SELF_MARK);
                    listed.add(gid);
                }
            }
        }
        return list;
    }

    /**
     * Each row carries the gid both as groupId and as the single entry of groupIds, and has state
     * set to 1.
     */
    private static void add(List<WorkAttendanceGroupStatueResponse> out, long gid, PB_WaGroupStatus status) {
        WorkAttendanceGroupStatueResponse r = new WorkAttendanceGroupStatueResponse();
        r.groupId = gid;
        r.groupStatus = status;
        r.groupIds.add(gid);
        r.state = 1;
        out.add(r);
    }

    /**
     * 由各步骤已选的部门重建范围：每个部门标为本范围占用，上级取部门资料里的上级；
     * 已选部门的下级部门（按 groupService 的部门树）不重复列出。没有部门时返回空列表。
     */
    public static List<RosterGroupSelectGid> createSelectList(List<RosterGroupSelectGid> current, List<Group> groups,
            GroupService groupService) {
        List<RosterGroupSelectGid> list = new ArrayList<RosterGroupSelectGid>();
        // A null groups list yields an empty scope, not null.
        if (groups == null) {
            return list;
        }
        // All distinct ids are collected before pruning, so a child is dropped even when its
        // parent comes later in groups; e.g. groups [5, 3] where 3 is an ancestor of 5 gives a
        // list holding only 3.
        List<Long> chosen = new ArrayList<Long>();
        for (Group g : groups) {
            if (g != null && !chosen.contains(g.serverId)) {
                chosen.add(g.serverId);
            }
        }
        for (Group g : groups) {
            // Null groups and ids already added are skipped, so a repeated Group yields one entry.
            if (g == null || containsGid(list, g.serverId)) {
                continue;
            }
            // Without a groupService no pruning happens, and every distinct non-null group is
            // listed.
            if (groupService != null) {
                // The ancestor set may contain the group's own id; the comparison below skips it
                // so a group is not pruned by itself.
                Set<Long> ancestors = groupService.getAncestorGids(g.serverId);
                boolean underChosen = false;
                if (ancestors != null) {
                    for (Long a : ancestors) {
                        if (a != g.serverId && chosen.contains(a)) {
                            underChosen = true;
                            break;
                        }
                    }
                }
                if (underChosen) {
                    continue;
                }
            }
            RosterGroupSelectGid item = new RosterGroupSelectGid();
            item.setGid(g.serverId);
            item.setParentGid(g.pid);
            // Stored as the ordinal, which is how buildStatueList reads it back.
            item.setStatus(PB_WaGroupStatus.WA_SELF_MARK.ordinal());
            item.setGidType(g.serverId == 1 ? 2 : 1);
            list.add(item);
        }
        return list;
    }

    /**
     * Linear search by gid over the list being built.
     */
    private static boolean containsGid(List<RosterGroupSelectGid> list, long gid) {
        for (RosterGroupSelectGid g : list) {
            if (g.getGid() == gid) {
                return true;
            }
        }
        return false;
    }
}
