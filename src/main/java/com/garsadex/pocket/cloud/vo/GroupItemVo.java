/*
 * Wraps a roster Group as a CloudItemVo of type TYPE_GROUP, reading id, name, sort key and
 * creation time from the group; getData returns the group itself.
 */
package com.garsadex.pocket.cloud.vo;

import com.garsadex.pocket.roster.pojo.Group;

public class GroupItemVo extends CloudItemVo {
    private final Group group;

    public GroupItemVo(Group group) {
        this.group = group;
    }

    @Override
    public int getType() {
        return TYPE_GROUP;
    }

    @Override
    public long getId() {
        return group.serverId;
    }

    @Override
    public String getName() {
        return group.name;
    }

    @Override
    public String getSortKey() {
        // A null spell sorts as empty; any other is upper-cased for sorting.
        return group.spell == null ? "" : group.spell.toUpperCase();
    }

    @Override
    public long getTime() {
        return group.createdTime;
    }

    @Override
    public Object getData() {
        return group;
    }
}
