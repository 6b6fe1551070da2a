/*
 * Loads contacts for two id sets and departments for a third from local storage on a background
 * thread. It caches the outcome, so a restarted loader delivers it again without querying. A
 * failed department query discards the whole result and delivers null.
 */
package com.garsadex.pocket.cloud;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 从本地通讯录加载文件组成员选择所需的联系人和部门；加载失败时结果为null
 */
public class RosterLoader extends AsyncTaskLoader<RosterLoader.RosterLoadResult> {

    public static class RosterLoadResult {
        /**
         * filterSet对应的联系人
         */
        public List<Contact> contacts;
        /**
         * existSet对应的联系人
         */
        public List<Contact> existContacts;
        /**
         * filterGroup对应的部门
         */
        public List<Group> groups;
        /**
         * Chooser mode (EXTRA_MODE) for choosing among these people; 0 is the plain mode.
         */
        public int options;
        /**
         * Whether everyone is already chosen as an upload member.
         */
        public boolean selectAll;
    }

    private final Set<Long> filterSet;
    private final Set<Long> existSet;
    private final Set<Long> filterGroup;
    /**
     * The last delivered result, which may be null; it is kept until onReset.
     */
    private RosterLoadResult result;

    public RosterLoader(Context context, Set<Long> filterSet, Set<Long> existSet, Set<Long> filterGroup) {
        super(context);
        this.filterSet = filterSet;
        this.existSet = existSet;
        this.filterGroup = filterGroup;
    }

    @Override
    protected void onStartLoading() {
        // A cached non-null result is handed back at once; null, including a failed load, triggers
        // a new query.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public RosterLoadResult loadInBackground() {
        RosterLoadResult loaded = new RosterLoadResult();
        // A null id set leaves its list null, while a null or empty department set gives an empty
        // list without touching the database. options and selectAll are never set here, so they
        // stay 0 and false.
        loaded.contacts = filterSet == null ? null : ContactService.queryContacts(filterSet);
        loaded.existContacts = existSet == null ? null : ContactService.queryContacts(existSet);
        try {
            loaded.groups = filterGroup == null || filterGroup.isEmpty() ? new ArrayList<Group>(0)
                    : GroupDao.RosterGroupService.queryGroups(filterGroup);
        } catch (SQLException e) {
            AppLogger.error("RosterLoader", "query groups failed", e);
            // Contacts already queried are dropped and the caller receives null.
            return null;
        }
        return loaded;
    }

    @Override
    public void deliverResult(RosterLoadResult data) {
        // The result is stored even while stopped, so the next onStartLoading can deliver it; it
        // is passed on only while started.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        result = null;
    }
}
