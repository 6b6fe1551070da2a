/*
 * Stores a ConfigCache value as JSON in the personal configuration table, under a fixed module and
 * an empty option string. The row's version serves as the local version. Unlike the CRM variant, a
 * SQLException from the save reaches the caller of writeToDb.
 */
package com.garsadex.pocket.common.service;

import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;

import java.sql.SQLException;
import java.util.ArrayList;

public abstract class PersonalConfigCache<T> extends ConfigCache<T> {
    private ConfigureModule module;

    public PersonalConfigCache(String name, ConfigureModule module, String cacheKey, Class<T> elementClass, Class<T[]> arrayClass, boolean isList) {
        super(name, cacheKey, elementClass, arrayClass, isList);
        this.module = module;
    }

    public PersonalConfigCache(String name, ConfigureModule module, String cacheKey, Class<T> elementClass, boolean isList) {
        super(name, cacheKey, elementClass, isList);
        this.module = module;
    }

    @Override
    protected final void writeToDb(Object data, Integer version) throws SQLException {
        // A null list is stored as an empty list, and a null version as -1.
        if (isList && data == null) {
            data = new ArrayList<T>();
        }
        PersonalConfigureService.saveConfigureVersion(module, GsonUtils.toJson(data), "", version == null ? -1 : version);
    }

    @Override
    protected final Object readFromDb() {
        // The empty option must match the one writeToDb passes, or the stored row would not be
        // found.
        PersonalConfigure configure = PersonalConfigureService.queryConfigure(module, "");
        if (configure != null) {
            if (!isList) {
                return GsonUtils.parseJson(configure.configureJson, elementClass);
            } else {
                return this.parseJson(configure.configureJson);
            }
        } else {
            return null;
        }
    }

    @Override
    public final int getVersion() {
        PersonalConfigure configure = PersonalConfigureService.queryConfigure(module, "");
        return configure != null ? configure.version : -1;
    }

    @Override
    public final boolean isValid() {
        // Valid means a row exists for the module with the empty option, whatever its content or
        // version.
        PersonalConfigure configure = PersonalConfigureService.queryConfigure(module, "");
        if (configure != null) {
            return true;
        }
        return false;
    }
}
