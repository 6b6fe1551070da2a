package com.garsadex.pocket.main.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loader 2 of the main screen: fills the cache of member counts, group server id to the number of
 * its members.
 */
public class InitCacheDataLoader extends AsyncTaskLoader<Object> {

    public InitCacheDataLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        Map<Long, Integer> counts = new HashMap<Long, Integer>();
        List<Group> groups = MoaApplication.getInstance2().getAllGroups();
        if (groups != null) {
            for (Group group : groups) {
                if (group != null && group.serverId > 0) {
                    counts.put(group.serverId, group.memberCount);
                }
            }
        }
        return counts;
    }
}
