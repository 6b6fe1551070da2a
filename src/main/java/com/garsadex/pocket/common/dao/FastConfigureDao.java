/*
 * Declares the contract for saving and fetching configuration records keyed by an integer type,
 * either one at a time or in batches.
 */
package com.garsadex.pocket.common.dao;

import com.garsadex.pocket.common.service.CrmConfigure2;

import java.sql.SQLException;
import java.util.List;

public abstract class FastConfigureDao {
	public abstract void save(CrmConfigure2 configure) throws SQLException;

	public abstract CrmConfigure2 findByType(final int type) throws SQLException;

	public abstract void saveAll(final List<CrmConfigure2> configures) throws Exception;

	/**
	 * 找到type在指定类型列表中的一系列配置
	 */
	public abstract List<CrmConfigure2> findByTypes(final List<Integer> types) throws Exception;
}
