/*
 * Reorders member and sub-group lists in place by an id list kept on a group: members follow the
 * conSIds in the decoded groupBlob, and sub-groups follow the parent's subGids.
 */
package com.garsadex.pocket.roster.helper;

import com.garsadex.pocket.roster.dao.ContactCache;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按部门资料里保存的顺序排列其成员和下级部门（部门排序功能设定的顺序）。
 * 不在顺序表里的排在后面，彼此保持原来的先后。
 */
public final class ContactGroupHelper {

    private ContactGroupHelper() {
    }

    private static void sortByOrder(final List<Long> order, List<?> items, final boolean contacts) {
        if (order == null || order.isEmpty() || items == null || items.size() < 2) {
            return;
        }
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                // The subtraction can't overflow, because indexes lie between 0 and
                // Integer.MAX_VALUE / 2. E.g. order [7, 3] and items 3, 9, 7 give indexes 1,
                // MAX/2, 0, which sort to 7, 3, 9.
                return index(a) - index(b);
            }

            private int index(Object o) {
                long id = contacts ? ((Contact) o).serverId : ((Group) o).serverId;
                int i = order.indexOf(id);
                return i < 0 ? Integer.MAX_VALUE / 2 : i;
            }
        });
    }

    /** 成员按部门保存的成员顺序排列 */
    public static void applyGroupOrder(Group group, List<Contact> contacts) {
        if (group == null) {
            return;
        }
        // Decoding the blob first makes conSIds available for a group just read from the table;
        // with no blob, the list is left as it is.
        ContactCache.cacheGroup(group);
        sortByOrder(group.groupBlob == null ? null : group.groupBlob.conSIds, contacts, true);
    }

    /** 下级部门按上级部门保存的顺序排列 */
    public static void sortGroups(Group parent, List<Group> groups) {
        if (parent == null) {
            return;
        }
        sortByOrder(parent.subGids, groups, false);
    }
}
