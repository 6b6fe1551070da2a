/*
 * Builds the group control message that sets which group fields a request covers. The full and
 * brief variants share buildContral and differ only in whether every field flag is true or false.
 * The op comes from the request scope through ContactEnumMapper.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.protobuf.PB_GroupContral;
import com.garsadex.pocket.protobuf.PB_GroupContralType;

public class GroupContralBuilder {
    /**
     * 创建分组控制字
     */
    public PB_GroupContral buildFullContral(final RequestScope rScope) {
        return buildContral(true, rScope);
    }

    public PB_GroupContral buildBriefContral(final RequestScope rScope) {
        return buildContral(false, rScope);
    }

    private PB_GroupContral buildContral(boolean full, final RequestScope rScope) {
        PB_GroupContral groupContral = new PB_GroupContral();

        groupContral.op = toProtoContralType(rScope);

        // Every flag, including udversion below, copies full, so a brief control sets them all
        // false while op still carries the scope.
        groupContral.gtype = full;
        groupContral.name = full;
        groupContral.owner_pid = full;
        groupContral.photo = full;
        groupContral.create_time = full;
        groupContral.address = full;
        groupContral.department_gid = full;
        groupContral.person_cnt = full;
        groupContral.group_cnt = full;
        groupContral.related_info = full;

        groupContral.udversion = full;

        return groupContral;
    }

    private PB_GroupContralType toProtoContralType(RequestScope rScope) {
        return ContactEnumMapper.toProtoGroupContralType(rScope);
    }
}
