/*
 * Stores and reads per-user refresh records through ORMLite. Insert stamps the device id and the
 * current user as owner before creating a row. Update copies the existing row's id onto the new
 * record and stamps the device id. findByServerIdAndOpType matches server_id and op_type plus
 * conditions that DaoUtils appends. Both writes reject a negative updated time with
 * IllegalArgumentException.
 */
package com.garsadex.pocket.datarefresh.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;

import java.sql.SQLException;
import java.util.List;

public class DataRefreshDaoImpl extends BaseDao2<DataRefresh> implements DataRefreshDao {

	@Override
	public long update(Dao<?, Integer> dao, DataRefresh newInfo, DataRefresh oldInfo) throws SQLException {
		// Stays 0 when oldInfo is null or the update throws; otherwise a positive ORMLite row
		// count is replaced by the record id.
		long No =0;
		if(oldInfo !=null ){
			if(newInfo ==null){
				throw new NullPointerException("DataReflash is null");
			}
			long updateTime = newInfo.getUpdatedTime();
			if(updateTime < 0){
				throw new IllegalArgumentException("DataReflash's updateTime < 0, updateTime = "+updateTime);
			}

			// ORMLite picks the row to update by this id, so whatever id newInfo carried is
			// discarded in favour of the old record's.
			newInfo.setId(oldInfo.getId());
			newInfo.clientId = ApplicationUtils.getDid();
			try {
				No = ((Dao<DataRefresh, Integer>)dao).update(newInfo);
				// For example, one row updated for id 42 returns 42, while zero rows updated
				// returns 0.
				No = No>0?newInfo.getId():No;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return No;
	}

	@Deprecated
	public DataRefresh findRefreshById(Class<? extends Object> cls, long id) throws SQLException {
		return super.findById(cls, id);
	}

	/**
	 * serverId is not used. The object goes through insert, so it gets the current user as owner
	 * and returns the created row count.
	 */
	@Deprecated
	public long saveStub(DataRefresh obj, long serverId) throws SQLException { return insert(DaoResolver.daoFor(DataRefresh.class), obj);}

	@Override
	@Deprecated
	public int deleteByServerId(Class cls, long serverId) throws SQLException {
		return super.deleteByServerId(cls, serverId);
	}

	@Override
	public long insert(Dao dao, Object obj)throws SQLException {
		DataRefresh dr = (DataRefresh) obj;
		long vId =0;
		if(dr !=null ){
			long updateTime = dr.getUpdatedTime();
			if(updateTime < 0){
				throw new IllegalArgumentException("DataReflash's updateTime < 0, updateTime = "+updateTime);
			}
			// 设置id为0
			dr.setId(0);
			dr.clientId = ApplicationUtils.getDid();
			// 当前用户id有效时才保存
			long ownId = MoaApplication.getInstance2().getCurrentUserId();
			// When the current user id is not positive, nothing is created and 0 is returned.
			if(ownId > 0){
				dr.setOwnId(ownId);
				// ORMLite's create returns the number of rows created, so a successful insert
				// yields 1, not the new id.
				vId = ((Dao<DataRefresh, Integer>)dao).create(dr);
			}
		}else{
			throw new NullPointerException("DataReflash is null");
		}
		return vId;
	}


	/**
	 * @see 	DataRefreshDao#findByServerIdAndOpType(long, int)
	 */
	@Override
	public DataRefresh findByServerIdAndOpType(long serverId, int opType) throws SQLException {
		DataRefresh result = null;
			Dao<DataRefresh, Integer> dao = (Dao<DataRefresh, Integer>) DaoResolver.daoFor(DataRefresh.class);
			QueryBuilder<DataRefresh, Integer> queryBuilder = dao.queryBuilder();
			Where<DataRefresh, Integer> where = queryBuilder.where();
			where.eq("server_id", serverId);
			where.and();
			where.eq("op_type", opType);
			// DaoUtils appends further conditions to this same where clause, after the and-joined
			// server_id/op_type pair.
			DaoUtils.addOwnerClientFilter(where);
			List<DataRefresh> alias=null;
			try{
				alias=queryBuilder.query();
				// When several rows share the keys only the first is used; a query error is
				// printed and gives null instead of being thrown.
				result = (alias!=null&&alias.size()>=1)?alias.get(0):null;
			}catch(SQLException e){
				e.printStackTrace();
				return null;
			}
		return result!=null?result:null;
	}
}
