/*
 * Reads local field-work records and drafts by local or server id, and saves batches of records
 * keyed by serverId through the BaseDao2 helpers.
 */
package com.garsadex.pocket.legwork.permission;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.legwork.pojo.LegWork;

import com.garsadex.pocket.database.DaoResolver;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 本地外勤记录和草稿的读取
 */
public class LegWorkDao extends BaseDao2<LegWork> {

    /**
     * Shared instance; the class has no fields of its own.
     */
    public static final LegWorkDao INSTANCE = new LegWorkDao();

    /** 按本地id读取（草稿） */
    public LegWork queryById(int localId) throws SQLException {
        return findById(LegWork.class, localId);
    }

    /** 在一个事务中逐条按serverId插入或更新 */
    public void batchInsertOrUpdate(final List<LegWork> works) throws SQLException {
        // Null or empty input returns without opening a batch.
        if (works == null || works.isEmpty()) {
            return;
        }
        try {
            // callBatchTasks runs the whole loop as one batch on the LegWork DAO.
            DaoResolver.daoFor(LegWork.class).callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (LegWork work : works) {
                        // Records that are null or lack a positive serverId are skipped, since
                        // save keys on serverId.
                        if (work != null && work.serverId > 0) {
                            save(work, work.serverId);
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // SQLException passes through unchanged, and any other exception from the batch is
            // wrapped, so callers handle a single type.
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /** 按serverId读取当前用户在本机的记录 */
    public LegWork queryByServerId(long serverId) throws SQLException {
        return queryByServerId(LegWork.class, serverId);
    }
}
