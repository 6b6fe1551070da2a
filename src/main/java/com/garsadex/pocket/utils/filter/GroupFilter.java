package com.garsadex.pocket.utils.filter;

import com.garsadex.pocket.roster.pojo.Group;

/**
 * Matches the group whose server id is groupId.
 */
public class GroupFilter implements Filter<Group> {

    public long groupId;

    @Override
    public boolean matches(Group group) {
        return group != null && group.serverId == groupId;
    }
}
