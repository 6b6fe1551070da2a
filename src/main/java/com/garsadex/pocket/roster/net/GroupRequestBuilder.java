/*
 * Builds Wire request messages for creating, modifying and deleting groups and returns them as
 * Message for the caller to send. Create and modify convert each roster Group with GroupConverter
 * and skip null entries. Delete carries only the ids and a delete-type op.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.protobuf.PB_Group;
import com.garsadex.pocket.protobuf.PB_GroupContral;
import com.garsadex.pocket.protobuf.PB_GroupCreate;
import com.garsadex.pocket.protobuf.PB_RstCreateGroupsReq;
import com.garsadex.pocket.protobuf.PB_RstDeleteGroupsReq;
import com.garsadex.pocket.protobuf.PB_RstDeleteOrganType;
import com.garsadex.pocket.protobuf.PB_RstModifyGroupsReq;
import com.garsadex.pocket.roster.pojo.Group;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

public class GroupRequestBuilder {
    /**
     * 创建分组
     * 
     */
    public Message buildCreateGroupsReq(List<GroupCreateInfo> infos) {
        PB_RstCreateGroupsReq req = new PB_RstCreateGroupsReq();

        List<PB_GroupCreate> groupsCreate = new ArrayList<PB_GroupCreate>();
        for (GroupCreateInfo cInfo : infos) {
            // Null entries are skipped, so the request can hold fewer groups than infos; a null
            // infos list itself throws.
            if (cInfo == null) {
                continue;
            }
            PB_GroupCreate create = new PB_GroupCreate();

            GroupConverter groupConverter = new GroupConverter();
            PB_Group pbGroup = groupConverter.toProtoGroup(cInfo.group);
            // gid is forced to 0 on every group being created, whatever id cInfo.group held before
            // conversion.
            pbGroup.gid = 0L;
            create.group = pbGroup;
            // The member ids travel in the same create entry as their group.
            create.pids = cInfo.memberIds;

            groupsCreate.add(create);
        }
        req.groups = groupsCreate;

        return req;
    }

    /**
     * 修改分组
     * 
     */
    public Message buildModifyGroupsReq(final List<Group> list, final PB_GroupContral gc) {
        PB_RstModifyGroupsReq req = new PB_RstModifyGroupsReq();

        GroupConverter groupConverter = new GroupConverter();
        List<PB_Group> pbGroups = new ArrayList<PB_Group>();
        // Null groups are skipped; a null list throws NullPointerException.
        for (Group group : list) {
            if (group == null) {
                continue;
            }

            PB_Group pbGroup = groupConverter.toProtoGroup(group);

            pbGroups.add(pbGroup);
        }
        req.groups = pbGroups;

        // gc is the field-selection control for the modify, such as one made by
        // GroupContralBuilder.
        req.gc = gc;

        return req;
    }

    /**
     * 删除分组
     * 
     */
    public Message buildDeleteGroupsReq(final List<Long> gids, final PB_RstDeleteOrganType op) {
        PB_RstDeleteGroupsReq req = new PB_RstDeleteGroupsReq();
        req.gids = gids;
        req.op = op;

        return req;
    }

}
