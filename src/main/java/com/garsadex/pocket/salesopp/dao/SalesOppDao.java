/*
 * Reads and writes locally stored sales opportunities through ORMLite, matching rows by serverId
 * and limiting lookups to the current owner and client through DaoUtils. A single shared instance
 * is used. Bulk saves run inside one ORMLite batch call, and clearing the cache removes only rows
 * that the user does not follow.
 */
package com.garsadex.pocket.salesopp.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 本地商机的存取，按serverId匹配当前用户在本机的记录
 */
public class SalesOppDao extends BaseDao2<SalesOpp> {

    private static final String TAG = "SalesOppDao";

    private static final SalesOppDao INSTANCE = new SalesOppDao();

    public static SalesOppDao getInstance() {
        return INSTANCE;
    }

    public SalesOpp queryByServerId(long serverId) throws SQLException {
        return queryByServerId(SalesOpp.class, serverId);
    }

    /**
     * A null or empty id set returns a fresh empty list without querying; otherwise one IN query
     * on server_id runs, narrowed by the owner/client filter.
     */
    public List<SalesOpp> getByServerIds(Collection<Long> serverIds) throws SQLException {
        if (serverIds == null || serverIds.isEmpty()) {
            return new ArrayList<SalesOpp>();
        }
        Dao<?, Integer> dao = DaoResolver.daoFor(SalesOpp.class);
        QueryBuilder<?, Integer> qb = dao.queryBuilder();
        Where<?, Integer> where = qb.where();
        where.in("server_id", serverIds.toArray());
        DaoUtils.addOwnerClientFilter(where);
        return (List) qb.query();
    }

    /** 在一个事务中逐条按serverId插入或更新 */
    public void batchInsertOrUpdate(final List<SalesOpp> opps) throws SQLException {
        if (opps == null || opps.isEmpty()) {
            return;
        }
        try {
            // callBatchTasks runs the whole loop as one batch; null entries and those with
            // serverId 0 or below are skipped because save matches rows on serverId.
            DaoResolver.daoFor(SalesOpp.class).callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (SalesOpp opp : opps) {
                        if (opp != null && opp.serverId > 0) {
                            save(opp, opp.serverId);
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // callBatchTasks declares Exception: SQL errors pass through unchanged and anything
            // else is wrapped, so callers only handle SQLException.
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /** 清理缓存：删除本机缓存的、当前用户未跟进的商机 */
    public void clearCache() {
        try {
            DeleteBuilder<?, Integer> db = DaoResolver.daoFor(SalesOpp.class).deleteBuilder();
            Where<?, Integer> where = db.where();
            where.eq("f_is_follow", false);
            DaoUtils.addOwnerClientFilter(where);
            int rows = db.delete();
            AppLogger.info(TAG, "clearCache: " + rows);
        } catch (SQLException e) {
            AppLogger.error(TAG, "clearCache: " + e);
        }
    }
}
