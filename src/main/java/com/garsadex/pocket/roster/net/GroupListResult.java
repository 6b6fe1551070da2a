/*
 * Mutable page holder; groups starts null, and cursor and total start at zero.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/** 分页取群组的一页：群组、下一页的游标与总数。 */
public class GroupListResult {
    public List<Group> groups;
    public long cursor;
    public long total;
}
