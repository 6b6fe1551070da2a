/*
 * Stores a ConfigCache value as JSON in the CRM configuration table, one row per type, and uses
 * that row's version as the local version. Reads go through CrmConfigService, so a failed query
 * and a missing row both read as no data and version -1.
 */
package com.garsadex.pocket.common.service;

import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.dao.CrmConfigureDaoImpl;

import java.sql.SQLException;
import java.util.ArrayList;

public abstract class CrmConfigCache<T> extends ConfigCache<T> {
    private int type;

    public CrmConfigCache(String name, int type, String cacheKey, Class<T> elementClass, Class<T[]> arrayClass, boolean isList) {
        super(name, cacheKey, elementClass, arrayClass, isList);
        this.type = type;
    }

    public CrmConfigCache(String name, int type, String cacheKey, Class<T> elementClass, boolean isList) {
        super(name, cacheKey, elementClass, isList);
        this.type = type;
    }

    @Override
    protected final void writeToDb(Object data, Integer version) throws SQLException {
        // A null list is stored as an empty list instead, and a null version is stored as -1.
        if (isList && data == null) {
            data = new ArrayList<T>();
        }
        CrmConfigService.saveConfigure(type, GsonUtils.toJson(data), version == null ? -1 : version);
    }

    @Override
    protected final Object readFromDb() {
        CrmConfigure configure = CrmConfigService.queryConfigure(type);
        if (configure != null) {
            if (!isList) {
                return GsonUtils.parseJson(configure.content, elementClass);
            } else {
                // List mode relies on arrayClass, which only the six-argument constructor passes
                // on.
                return this.parseJson(configure.content);
            }
        } else {
            return null;
        }
    }

    @Override
    public final int getVersion() {
        CrmConfigure configure = CrmConfigService.queryConfigure(type);
        return configure != null ? configure.version : -1;
    }

    @Override
    public final boolean isValid() {
        try {
            // Queries the DAO directly rather than through CrmConfigService, so the SQLException
            // is caught and logged here; any failure counts as invalid.
            CrmConfigure configure = CrmConfigureDaoImpl.INSTANCE.queryByType(type);
            if (configure != null) {
                return true;
            }
        } catch (SQLException e) {
            logInfo("isAlreadySync", "CrmConfigureDaoImpl.dao.queryByType fail");
        }
        return false;
    }
}
