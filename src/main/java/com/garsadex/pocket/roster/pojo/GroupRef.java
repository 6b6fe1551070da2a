/*
 * Converts protobuf groups into small Gson-mapped pairs of a group id and a department group id.
 */
package com.garsadex.pocket.roster.pojo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.PB_Group;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupRef {

    /**
     * 群组id
     */
    @SerializedName("gid")
    public long groupId;

    /**
     * 部门群id
     */
    @SerializedName("fid")
    public long departmentGroupId;

    /**
     * Always returns a list, which is empty for a null or empty input; null elements are skipped
     * because fromGroup returns null for them.
     */
    public static List<GroupRef> fromGroupList(List<PB_Group> groups) {
        List<GroupRef> refs = new ArrayList<GroupRef>();
        if (CollectionUtils.isNotEmpty(groups)) {
            for (PB_Group g : groups) {
                GroupRef ref = fromGroup(g);
                if (ref != null) {
                    refs.add(ref);
                }
            }
        }
        return refs;
    }

    public static GroupRef fromGroup(PB_Group group) {
        if (group == null) {
            return null;
        } else {
            GroupRef ref = new GroupRef();
            // A null gid or department_gid becomes -454; the null check also keeps the unboxing
            // from throwing.
            ref.groupId = group.gid == null ? -454 : group.gid;
            ref.departmentGroupId = group.department_gid == null ? -454 : group.department_gid;
            return ref;
        }
    }
}
