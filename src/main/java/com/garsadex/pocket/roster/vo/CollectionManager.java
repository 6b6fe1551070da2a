/*
 * Loads saved collection entries through the static CollectionStoreImpl.RecentlyDao and, when
 * limit is positive and smaller than the result, keeps only the first limit entries in the DAO's
 * order.
 */
package com.garsadex.pocket.roster.vo;

import android.content.Context;

import com.garsadex.pocket.roster.dao.CollectionStoreImpl;
import com.garsadex.pocket.roster.pojo.CollectionRecently;

import java.sql.SQLException;
import java.util.List;

/**
 * 读取本地收藏联系人。
 */
public class CollectionManager {
    private final Context context;

    public CollectionManager(Context context) {
        this.context = context;
    }

    /**
     * @param limit 最多返回的条数，0 或负数为全部
     * @return 本地收藏，最新的在前
     */
    public List<CollectionRecently> queryList(int limit) throws SQLException {
        List<CollectionRecently> list = CollectionStoreImpl.RecentlyDao.listAll();
        if (limit > 0 && list.size() > limit) {
            // subList is a view over the DAO's list, so a limit of 3 on 5 entries yields entries 0
            // to 2.
            return list.subList(0, limit);
        }
        return list;
    }
}
