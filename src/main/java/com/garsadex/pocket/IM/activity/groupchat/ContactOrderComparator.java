/*
 * Orders a group's contacts so the member whose serverId equals the group's groupOwnId sorts
 * first, and all others follow by ascending join time.
 */
package com.garsadex.pocket.IM.activity.groupchat;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.Comparator;

public class ContactOrderComparator implements Comparator<Contact> {
    private Group group;

    @Override
    public int compare(Contact lhs, Contact rhs) {
        return compareContacts(lhs, rhs);
    }

    public ContactOrderComparator(Group group) {
        this.group = group;
    }

    /**
     * Join times are compared as longs, so join times far apart keep their order.
     */
    public int compareContacts(Contact lhs, Contact rhs) {
        // The owner check on lhs runs first, so lhs wins whenever it is the owner; group must be
        // non-null.
        if (group.groupOwnId == lhs.serverId) {
            return -1;
        } else if (group.groupOwnId == rhs.serverId) {
            return 1;
        } else
            return Long.compare(lhs.joinTime, rhs.joinTime);
    }

}
