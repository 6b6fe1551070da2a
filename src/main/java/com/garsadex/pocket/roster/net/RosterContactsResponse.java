/*
 * Holds one structure fetch result as two lists, member changes and sub-group changes. Each entry
 * pairs an op type with a server id and an optional converted object. Both lists start empty
 * rather than null.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.ArrayList;
import java.util.List;

/** 部门结构的变化：各成员与下级部门的增删改。 */
public class RosterContactsResponse {

    public static class RosterContactItem {
        public OpType opType;
        public long serverId;
        public Contact contact;
    }

    public static class RosterGroupItem {
        public OpType opType;
        public long serverId;
        public Group group;
    }

    /**
     * fetch appends entries in reply order, with items for members and groups for sub-groups.
     */
    public List<RosterContactItem> items = new ArrayList<RosterContactItem>();
    public List<RosterGroupItem> groups = new ArrayList<RosterGroupItem>();
}
