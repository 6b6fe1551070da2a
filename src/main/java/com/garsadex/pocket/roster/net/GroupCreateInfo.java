/*
 * Mutable holder whose two fields start null until a caller assigns them.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/** 新建群组的请求内容：群组信息和成员 id。 */
public class GroupCreateInfo {
    public Group group;
    public List<Long> memberIds;
}
