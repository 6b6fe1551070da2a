/*
 * Holder for an int operation type, a group id and the Group it applies to.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.roster.pojo.Group;

public class GroupOpInfo {
    public int type;

    public long gid;

    public Group group;
}
