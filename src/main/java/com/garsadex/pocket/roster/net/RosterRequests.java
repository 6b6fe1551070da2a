/*
 * Converts loosely typed item lists into the typed lists that ContactNet expects, then passes them
 * on with the caller's callback. Items of other types, including null, fail the instanceof checks
 * and are skipped. An empty list, or one with no matching items, still leads to a call with an
 * empty list.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 重发失败的通讯录成员增删请求。
 */
public final class RosterRequests {

    private RosterRequests() {
    }

    /** 新增这些成员（Contact）；其他类型的项略过 */
    public static void addRosters(List<?> items, Callback callback) {
        List<Contact> contacts = new ArrayList<Contact>();
        for (Object item : items) {
            if (item instanceof Contact) {
                contacts.add((Contact) item);
            }
        }
        ContactNet.createContacts(contacts, callback);
    }

    /** 删除这些成员：Contact 或其 serverId（Long）；其他类型的项略过 */
    public static void deleteRosters(List<?> items, Callback callback) {
        // Input order is kept and duplicate ids are not removed.
        List<Long> serverIds = new ArrayList<Long>();
        for (Object item : items) {
            if (item instanceof Contact) {
                serverIds.add(((Contact) item).serverId);
            } else if (item instanceof Long) {
                serverIds.add((Long) item);
            }
        }
        ContactNet.deleteContacts(serverIds, callback);
    }
}
