/*
 * Creates a new GroupService2 for each call and forwards to it, so threading and callbacks follow
 * GroupService2.
 */
package com.garsadex.pocket.roster.service;

import com.garsadex.pocket.common.callback.Callback;

import java.util.Collection;

/** 按 id 取群组（本地没有的向服务器取），同 {@link GroupService2#loadGroups}。 */
public class GroupInfoService {

    public void loadGroups(Collection<Long> groupServerIds, Callback callback) {
        new GroupService2().loadGroups(groupServerIds, callback);
    }
}
