/*
 * Static helpers that save and read the per-type CRM configuration row through the DAO. Every
 * exception is logged and swallowed.
 */
package com.garsadex.pocket.common.service;

import com.garsadex.pocket.common.dao.CrmConfigureDaoImpl;
import com.garsadex.pocket.log.AppLogger;

/**
 * crm业务配置服务类
 */
public class CrmConfigService {

    /**
     * 保存crm业务类型所对应的配置数据
     *
     * @param type           业务类型
     * @param content        数据，如果是json数据的话，则为 toJSON 的数据
     * @param newestVersion  最新的版本号
     */
    public static void saveConfigure(int type, String content, int newestVersion) {
        CrmConfigure configure = new CrmConfigure();
        configure.type = type;
        configure.content = content;
        configure.version = newestVersion;
        try {
            // A failed save is only logged; the caller gets no sign of it.
            CrmConfigureDaoImpl.INSTANCE.saveByType(configure, type);
        } catch (Exception e) {
            AppLogger.info("CrmConfigureService saveConfigure", e);
        }
    }

    public static CrmConfigure queryConfigure(int type) {
        CrmConfigure crmConfigure = null;
        try {
            crmConfigure = CrmConfigureDaoImpl.INSTANCE.queryByType(type);
        } catch (Exception e) {
            AppLogger.info("CrmConfigureService queryConfigure", e);
        }
        // Null both when no row exists for the type and when the query threw.
        return crmConfigure;
    }
}
