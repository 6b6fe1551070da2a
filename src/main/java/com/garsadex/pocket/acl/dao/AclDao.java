/*
 * Stores ACL permission rows in the local database through ORMLite and is reached as a lazily
 * created singleton. Lookups and deletes match a contact server id together with a module id. They
 * also pass the where clause through DaoUtils.addOwnerClientFilter, so they only see rows that
 * filter lets through. save inserts a row only when no matching row is found, and create stamps
 * the owner and client id before the insert.
 */
package com.garsadex.pocket.acl.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.ACL;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;

import java.sql.SQLException;
import java.util.List;

/**
 * acl权限数据的本地存储
 */
public class AclDao {

    private AclDao() {
    }

    private static AclDao instance;

    /**
     * Synchronized so that first calls from several threads still create a single instance.
     */
    public synchronized static AclDao getInstance() {
        if (instance == null) {
            instance = new AclDao();
        }
        return instance;
    }

    /**
     * 已存在相同conSid和moduleId的记录时返回1，否则创建一条记录
     */
    public int save(ACL acl) throws SQLException {
        // The lookup returns null when either id is 0 or negative, so an ACL with conSId 0 is
        // always inserted without a duplicate check.
        ACL dbAcl = queryByConSidAndModel(acl.conSId, acl.moduleId);
        if (dbAcl == null) {
            return create(acl);
        }
        // 1 is the same row count that dao.create reports for one inserted row, so callers see 1
        // whether the row was created or already existed.
        return 1;
    }

    /**
     * 创建记录
     */
    private int create(ACL acl) throws SQLException {
        Dao dao = DaoResolver.daoFor(ACL.class);
        // The owner is the current user and the client id comes from ApplicationUtils.getDid. This
        // matches the owner/client filter that the queries apply.
        long ownerId = MoaApplication.getInstance2().getCurrentUserId();
        acl.setOwnId(ownerId);
        acl.clientId = ApplicationUtils.getDid();
        return dao.create(acl);
    }

    /**
     * 根据conSid和moduleId查询acl
     */
    private ACL queryByConSidAndModel(long contactServerId, long moduleId) throws SQLException {
        ACL acl = null;
        if (contactServerId > 0 && moduleId > 0) {
            Dao<?, Integer> dao = DaoResolver.daoFor(ACL.class);

            QueryBuilder<?, Integer> qb = dao.queryBuilder();
            Where where = qb.where();
            where.eq("f_con_ser_id", contactServerId);
            where.and();
            where.eq("model_id", moduleId);
            DaoUtils.addOwnerClientFilter(where);
            List<?> list = qb.query();
            // When several rows match, the first one the query returns is used.
            if (list != null && list.size() >= 1) {
                acl = (ACL) list.get(0);
            }
        }
        return acl;
    }

    /**
     * 根据moduleId（模块id）查询当前用户的acl权限状态
     */
    public ACL queryByModelId(long moduleId) throws SQLException {
        ACL acl = null;
        if (moduleId > 0) {
            Dao<?, Integer> dao = DaoResolver.daoFor(ACL.class);
            // The current user id is used as the contact server id, so this reads the current
            // user's own ACL for the module.
            long conSerId = MoaApplication.getInstance2().getCurrentUserId();
            QueryBuilder<?, Integer> qb = dao.queryBuilder();
            Where where = qb.where();
            where.eq("f_con_ser_id", conSerId);
            where.and();
            where.eq("model_id", moduleId);
            DaoUtils.addOwnerClientFilter(where);
            List<?> list = qb.query();
            if (list != null && list.size() >= 1) {
                acl = (ACL) list.get(0);
            }
        }

        return acl;
    }

    /**
     * 根据contact ServerId 和 moduleId 删除acl，参数无效时返回-1
     */
    public int deleteByConSidAndModel(long contactServerId, int moduleId) throws SQLException {
        int ret = -1;
        // Returns -1 when either id is 0 or negative. Otherwise it returns the number of rows
        // deleted, which is 0 when nothing matches.
        if(contactServerId > 0 && moduleId > 0){
             Dao<?, Integer> dao = DaoResolver.daoFor(ACL.class);
            DeleteBuilder<?, Integer> db = dao.deleteBuilder();
            Where where = db.where();
            where.eq("f_con_ser_id",contactServerId);
            where.and();
            where.eq("model_id",moduleId);
            DaoUtils.addOwnerClientFilter(where);
             ret = db.delete();
        }
        return ret;
    }


}
