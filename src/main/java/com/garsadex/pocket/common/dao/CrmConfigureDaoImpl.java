/*
 * Keeps one CRM configuration row per type for the current user and device. queryByType finds that
 * row by type, among rows narrowed by DaoUtils.restrictToOwnerClient. saveByType stamps the type,
 * owner id and client id onto the object, then updates the row it finds or creates a new one.
 */
package com.garsadex.pocket.common.dao;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.service.CrmConfigure;
import com.garsadex.pocket.database.DaoResolver;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * The CRM configurations of the current user and device, one row per type.
 */
public class CrmConfigureDaoImpl extends BaseDao2<CrmConfigure> {

    public static final CrmConfigureDaoImpl INSTANCE = new CrmConfigureDaoImpl();

    /** The row of the type, or null. */
    @SuppressWarnings("unchecked")
    public CrmConfigure queryByType(int type) throws SQLException {
        Dao<CrmConfigure, Integer> dao = DaoResolver.daoFor(CrmConfigure.class);
        QueryBuilder<CrmConfigure, Integer> qb = dao.queryBuilder();
        Where<CrmConfigure, Integer> where = qb.where();
        where.eq("type", type);
        where.and();
        DaoUtils.restrictToOwnerClient((Where) where);
        // queryForFirst gives null when no row has this type for the current owner and device, and
        // saveByType takes that as the cue to create.
        return qb.queryForFirst();
    }

    /** Writes the configuration as the row of the type; returns its local id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public long saveByType(CrmConfigure configure, int type) throws SQLException {
        configure.type = type;
        long ownerId = ApplicationUtils.getServerId();
        // An id of zero or below leaves the object's own owner id in place; the client id below
        // works the same way.
        if (ownerId > 0) {
            configure.setOwnId(ownerId);
        }
        long clientId = ApplicationUtils.getDid();
        if (clientId > 0) {
            configure.clientId = clientId;
        }
        Dao dao = DaoResolver.daoFor(CrmConfigure.class);
        CrmConfigure old = queryByType(type);
        if (old != null) {
            // Copying the old row's id makes update overwrite that row instead of adding a second
            // row of the same type.
            configure.setId(old.getId());
            dao.update(configure);
        } else {
            dao.create(configure);
        }
        return configure.id;
    }
}
