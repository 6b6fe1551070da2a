/*
 * Filters a page of contact search results before passing it on: when the delivered data is a
 * successful SearchContactResponse, contacts whose server id is already in seenIds are removed
 * from its list in place. The same info object then goes to the callback set with setCallback.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.net.SearchContactResponse;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.Iterator;
import java.util.Set;

/**
 * 找人的回调：把结果中已在 seenIds 里的人去掉后交给 setCallback 设置的回调。
 */
public class SearchContactCallback implements Callback {
    /** 前几页已出现过的人 */
    public Set<Long> seenIds;

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (!info.error && info.data instanceof SearchContactResponse && seenIds != null) {
            SearchContactResponse response = (SearchContactResponse) info.data;
            if (response.contacts != null) {
                // Locks on the set object itself, so writers that also synchronize on it can't
                // change it during the scan.
                synchronized (seenIds) {
                    for (Iterator<Contact> it = response.contacts.iterator(); it.hasNext(); ) {
                        Contact c = it.next();
                        if (c != null && seenIds.contains(c.serverId)) {
                            it.remove();
                        }
                    }
                }
            }
        }
        // Errors and other data types are still forwarded unchanged; with no callback set, the
        // result is dropped.
        if (callback != null) {
            callback.deliver(info);
        }
    }
}
