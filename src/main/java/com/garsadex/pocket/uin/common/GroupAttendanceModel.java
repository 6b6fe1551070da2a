package com.garsadex.pocket.uin.common;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 部门选择器里考勤（或审批步骤）范围的数据：哪个考勤（id），已选的部门，
 * 以及每个部门的占用状态行。状态行里 startTime 存的是上级部门 id，据此算出上下级关系。
 * The chooser keeps the model in MoaApplication while it is open.
 */
public class GroupAttendanceModel {

    /** Asked for the status lines; it delivers them to the chooser's callback as dataList. */
    public interface GroupCallback {
        void onResult(Callback cb);
    }

    /** Loads the status lines into the given callback. */
    public interface StatusLoader {
        void load(Callback cb);
    }

    /** The attendance whose range is chosen; 0 for a new one. */
    public long id;
    /** The template type whose groups the chooser asks for (a report template's range). */
    public int moduleType;
    /** The groups the attendance already covers. */
    public List<Group> groups = new ArrayList<Group>();

    private List<WorkAttendanceGroupStatueResponse> groupStatuses = new ArrayList<WorkAttendanceGroupStatueResponse>();
    private GroupCallback callback;

    public void setCallback(GroupCallback callback) {
        this.callback = callback;
    }

    /** null when no callback is set; the chooser then loads the statuses from the server. */
    public StatusLoader getStatusLoader() {
        if (callback == null) {
            return null;
        }
        return new StatusLoader() {
            @Override
            public void load(Callback cb) {
                callback.onResult(cb);
            }
        };
    }

    public List<WorkAttendanceGroupStatueResponse> getGroupStatuses() {
        return groupStatuses;
    }

    public void setGroupStatuses(List<WorkAttendanceGroupStatueResponse> groupStatuses) {
        this.groupStatuses = groupStatuses != null ? groupStatuses
                : new ArrayList<WorkAttendanceGroupStatueResponse>();
    }

    /** Group id to its parent's id, from the status lines. */
    public HashMap<Long, Long> getParentIds() {
        HashMap<Long, Long> parents = new HashMap<Long, Long>();
        for (WorkAttendanceGroupStatueResponse line : groupStatuses) {
            parents.put(line.groupId, line.startTime);
        }
        return parents;
    }

    /** Group id to the ids of its direct subgroups, from the status lines. */
    public HashMap<Long, List<Long>> getSubGroupIds() {
        HashMap<Long, List<Long>> subs = new HashMap<Long, List<Long>>();
        for (WorkAttendanceGroupStatueResponse line : groupStatuses) {
            List<Long> list = subs.get(line.startTime);
            if (list == null) {
                list = new ArrayList<Long>();
                subs.put(line.startTime, list);
            }
            list.add(line.groupId);
        }
        return subs;
    }
}
