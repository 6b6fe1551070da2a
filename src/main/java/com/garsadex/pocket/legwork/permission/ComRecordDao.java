/*
 * Reads and updates locally stored communication records by server id, narrowing every query with
 * DaoUtils.addOwnerClientFilter on the same where clause.
 */
package com.garsadex.pocket.legwork.permission;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地沟通记录的读取，按serverId查找当前用户在本机的记录
 */
public class ComRecordDao extends BaseDao2<ComRecord> {

    public ComRecord queryByServerId(long serverId) throws SQLException {
        return queryByServerId(ComRecord.class, serverId);
    }

    public List<ComRecord> queryByServerIds(List<Long> serverIds) throws SQLException {
        // A null or empty id list returns a new empty list without querying the database.
        if (serverIds == null || serverIds.isEmpty()) {
            return new ArrayList<ComRecord>();
        }
        Dao<?, Integer> dao = DaoResolver.daoFor(ComRecord.class);
        QueryBuilder<?, Integer> qb = dao.queryBuilder();
        Where<?, Integer> where = qb.where();
        where.in("server_id", serverIds.toArray());
        DaoUtils.addOwnerClientFilter(where);
        // Raw cast, because the DAO is resolved with a wildcard entity type.
        return (List) qb.query();
    }

    /** 更新记录的回复数 */
    public int updateReplyCount(long serverId, int count) throws SQLException {
        // Returns the number of rows changed, which is 0 when no row matches both the serverId and
        // the owner filter.
        Dao<?, Integer> dao = DaoResolver.daoFor(ComRecord.class);
        UpdateBuilder<?, Integer> ub = dao.updateBuilder();
        ub.updateColumnValue("reply_count", count);
        Where<?, Integer> where = ub.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        return ub.update();
    }
}
