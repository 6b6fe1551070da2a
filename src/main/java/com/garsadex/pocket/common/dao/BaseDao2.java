package com.garsadex.pocket.common.dao;

import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.database.DaoResolver;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Generic persistence of one entity class through the DAO that DaoResolver gives for it. Rows are
 * looked up by their local id or by server_id among the current user's and device's rows
 * (own_id, client_id). Subclasses override insert and update to serialize their fields first,
 * and save to look their rows up another way.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class BaseDao2<T> {

    /**
     * Creates the row and returns its local id. Subclasses override this to serialize their
     * fields first.
     */
    public long insert(Dao dao, Object obj) throws SQLException {
        Object created = dao.createIfNotExists(obj);
        return idOf(dao, created);
    }

    /**
     * Writes newObj over the existing row oldObj and returns the local id.
     */
    public long update(Dao dao, Object newObj, Object oldObj) throws SQLException {
        if (newObj instanceof BaseModel && oldObj instanceof BaseModel) {
            ((BaseModel) newObj).id = ((BaseModel) oldObj).id;
        }
        dao.update(newObj);
        return idOf(dao, newObj);
    }

    /**
     * Updates the row with the same server id, or inserts a new one. Returns the local id.
     */
    public long save(T obj, long serverId) throws SQLException {
        Dao dao = DaoResolver.daoFor(obj.getClass());
        T old = (T) queryOwnByServerId(dao, serverId);
        if (old != null) {
            return update(dao, obj, old);
        }
        return insert(dao, obj);
    }

    /**
     * Updates the row with local id localId, or inserts obj when there is none.
     */
    public long saveObjectWithId(T obj, int localId) throws SQLException {
        Dao dao = DaoResolver.daoFor(obj.getClass());
        T old = (T) dao.queryForId(localId);
        if (old != null) {
            return update(dao, obj, old);
        }
        return insert(dao, obj);
    }

    /**
     * Creates the row under the given local id; returns that id, or 0 when a row already has it.
     */
    public long createWithId(T obj, long specId) throws SQLException {
        Dao dao = DaoResolver.daoFor(obj.getClass());
        if (dao.queryForId((int) specId) != null) {
            return 0;
        }
        if (obj instanceof BaseModel) {
            ((BaseModel) obj).id = (int) specId;
        }
        dao.create(obj);
        return specId;
    }

    /** Writes obj over the row with local id id. */
    public long updateById(T obj, int id) throws SQLException {
        if (obj instanceof BaseModel) {
            ((BaseModel) obj).id = id;
        }
        Dao dao = DaoResolver.daoFor(obj.getClass());
        return dao.update(obj) > 0 ? id : -1;
    }

    public T findById(Class<?> cls, long id) throws SQLException {
        return (T) DaoResolver.daoFor(cls).queryForId((int) id);
    }

    /** The current user's row with this server id, or null. */
    public T queryByServerId(Class<?> cls, long serverId) throws SQLException {
        return (T) queryOwnByServerId(DaoResolver.daoFor(cls), serverId);
    }

    public int deleteById(Class<T> cls, int id) throws SQLException {
        return DaoResolver.daoFor(cls).deleteById(id);
    }

    public int deleteById(Class<T> cls, long id) throws SQLException {
        return deleteById(cls, (int) id);
    }

    /** Deletes the current user's rows with this server id; returns how many went. */
    public int deleteByServerId(Class<?> cls, long serverId) throws SQLException {
        DeleteBuilder<?, Integer> delete = DaoResolver.daoFor(cls).deleteBuilder();
        Where<?, Integer> where = delete.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("server_id", serverId);
        return delete.delete();
    }

    private static Object queryOwnByServerId(Dao<?, Integer> dao, long serverId) throws SQLException {
        QueryBuilder<?, Integer> builder = dao.queryBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("server_id", serverId);
        List<?> rows = builder.query();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    private static long idOf(Dao dao, Object row) throws SQLException {
        if (row == null) {
            return -1;
        }
        if (row instanceof BaseModel) {
            return ((BaseModel) row).id;
        }
        Object id = dao.extractId(row);
        return id instanceof Number ? ((Number) id).longValue() : -1;
    }
}
