/*
 * Static wrappers around the personal configuration DAO for saving, querying and deleting rows
 * identified by module and option. Each save builds a fresh PersonalConfigure and hands it to
 * saveForModule together with its module. Some methods turn a SQLException into an empty list or
 * -1, while others let it propagate.
 */
package com.garsadex.pocket.common.service;

import com.garsadex.pocket.common.dao.PersonalConfigureDaoImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人配置信息服务类
 * 
 */
public class PersonalConfigureService {

	/**
	 * 保存新的个人数据配置
	 * 
	 * @param configureModule
	 *            数据所属模块
	 * @param configureJson
	 *            如果content里面是json串，则为json对象的toJson
	 * @param configureOption
	 *            用于该模块下面复选功能项的勾选情况
	 * @return 保存记录所属的主key_id
	 * @throws SQLException
	 */
	public static long saveConfigure(ConfigureModule configureModule, String configureJson, String configureOption)
            throws SQLException {
		// A null module returns -1 without touching the database.
		if (configureModule == null)
			return -1;
		PersonalConfigure configure = new PersonalConfigure();
		configure.configureModule = configureModule;
		configure.configureJson = configureJson;
		configure.configureOption = configureOption;
		return PersonalConfigureDaoImpl.INSTANCE.saveForModule(configure, configureModule);
	}

    public static long saveConfigureVersion(ConfigureModule configureModule, String configureJson, String configureOption, int version) throws SQLException {
        if (configureModule == null)
            return -1;
        PersonalConfigure configure = new PersonalConfigure();
        configure.configureModule = configureModule;
        configure.configureJson = configureJson;
        configure.configureOption = configureOption;
        // Same as saveConfigure but also records the version that ConfigCache compares with the
        // server's.
        configure.version = version;
        return PersonalConfigureDaoImpl.INSTANCE.saveForModule(configure, configureModule);
    }

    /**
     * 保存json串
     * @param configureModule 数据所属模块
     * @param configureJson 如果content里面是json串，则为json对象的toJson
     * @throws SQLException 保存抛出的异常
     */
    public static void saveConfigureJson(ConfigureModule configureModule, String configureJson) throws SQLException {
        // There is no null-module check here, and neither option nor version is set on the new
        // row.
        PersonalConfigure configure = new PersonalConfigure();
        configure.configureModule = configureModule;
        configure.configureJson = configureJson;
        PersonalConfigureDaoImpl.INSTANCE.saveForModule(configure, configureModule);
    }

	/**
	 * 根据个人数据配置所属模块和个人数据功能项组合数据获取该配置数据
	 */
	public static PersonalConfigure queryConfigure(ConfigureModule configureModule, String configureOption) {
		// Only the row whose option matches configureOption is returned; the config caches in this
		// package pass an empty string.
		return PersonalConfigureDaoImpl.INSTANCE.findByModuleAndOption(configureModule, configureOption);
	}

	/**
	 * 根据个人数据配置所属模块 获取该模块下所有配置数据
	 */
	public static List<PersonalConfigure> queryConfigures(ConfigureModule configureModule) {
		return PersonalConfigureDaoImpl.INSTANCE.findByModule(configureModule);
	}

	/**
	 * 根据某些模块,批量查询个人配置
	 */
	public static List<PersonalConfigure> queryConfiguresByModules(List<ConfigureModule> configureModule) {
		try {
			return PersonalConfigureDaoImpl.INSTANCE.findByModules(configureModule);
		} catch (SQLException e) {
			// A query failure is logged and returned as an empty list, so callers cannot tell it
			// apart from having no rows.
			AppLogger.error("PersonalConfigureImpl.dao.queryListForList(modules), modules=" + configureModule, e);
			return new ArrayList<PersonalConfigure>();
		}
	}

	/**
	 * 删除某个模块下某个功能项的配置数据
	 * 
	 * @param module
	 *            模块名称
	 * @param configureOption
	 *            配置功能项
	 * @return 返回删除记录个数
	 * @throws SQLException
	 */
	public static int countConfigures(ConfigureModule module, String configureOption) throws SQLException {
		// Deletes the rows matching the module and option, and returns the DAO's delete result; a
		// SQLException propagates.
		return PersonalConfigureDaoImpl.INSTANCE.deleteByModuleAndOption(module, configureOption);
	}

	/**
	 * 删除配置对象
	 * 
	 * @param configure
	 *            待删除的配置信息
	 */
	public static int removeConfigure(PersonalConfigure configure) {
		int count;
		try {
			// configure must be non-null. A result of -1 signals a database failure, not a count.
			count = PersonalConfigureDaoImpl.INSTANCE.deleteById(PersonalConfigure.class, configure.getId());
		} catch (SQLException e) {
			e.printStackTrace();
			count = -1;
		}
		return count;
	}

	/**
	 * 删除配置对象
	 * 
	 * @param configureId
	 *            待删除的配置信息ID
	 */
	public static int removeConfigureById(int configureId) {
		int count;
		try {
			// Same as removeConfigure, keyed by id instead of by object.
			count = PersonalConfigureDaoImpl.INSTANCE.deleteById(PersonalConfigure.class, configureId);
		} catch (SQLException e) {
			e.printStackTrace();
			count = -1;
		}
		return count;
	}
}
