/*
 * Loads recent collection records from a CollectionStoreImpl-backed DAO, and inherits toast
 * support from ToastHelper through the given activity.
 */
package com.garsadex.pocket.roster.vo;

import android.app.Activity;

import com.garsadex.pocket.base.ToastHelper;
import com.garsadex.pocket.roster.dao.CollectionRecentlyDao;
import com.garsadex.pocket.roster.dao.CollectionStoreImpl;
import com.garsadex.pocket.roster.pojo.CollectionRecently;

import java.sql.SQLException;
import java.util.List;

public class RecentCollectionLoader extends ToastHelper {

    /**
     * Each loader creates its own store instance.
     */
    private CollectionRecentlyDao dao = new CollectionStoreImpl();

    public RecentCollectionLoader(Activity activity) {
        super(activity);
    }

    /**
     * Returns the DAO's listAll result, and any SQLException reaches the caller.
     */
    public List<CollectionRecently> loadRecent(int size) throws SQLException {
        return dao.listAll();
    }
}
