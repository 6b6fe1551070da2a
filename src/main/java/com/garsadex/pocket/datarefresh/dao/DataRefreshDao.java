package com.garsadex.pocket.datarefresh.dao;

import com.j256.ormlite.dao.Dao;
import com.garsadex.pocket.common.dao.BaseDao;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;

import java.sql.SQLException;

/**
 * 刷新时间记录接口
 */
public interface DataRefreshDao extends BaseDao<DataRefresh> {


	/**
	 * 通过操作类型和服务端ID查找记录，如果未找到，返回null
	 * <p>如果查询到多条，取第一条</p>
	 * */
	DataRefresh findByServerIdAndOpType(long serverId, int opType) throws SQLException;

	/**
	 * update refresh info
	 * @param dao
	 * @param newInfo new record info
	 * @param oldInfo old record info
	 * @return long 更新成功时返回记录id，否则返回0
	 */
	public long update(Dao<?, Integer> dao, DataRefresh newInfo, DataRefresh oldInfo) throws SQLException;

}
