/*
 * Stores per-user settings in the PersonalConfigure table, keyed by a configure module and an
 * optional option string. Each query and delete is limited to the current own_id and client_id
 * through DaoUtils.addOwnerClientFilter. saveForModule looks up an existing row by module and
 * option, then inserts or updates. The insert and update overrides from BaseDao2 use the same two
 * helpers. Both helpers set owner and client ids from MoaApplication before writing.
 */
package com.garsadex.pocket.common.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

/**
 * 个人配置
 */
public class PersonalConfigureDaoImpl extends BaseDao2 {

	public static PersonalConfigureDaoImpl INSTANCE = new PersonalConfigureDaoImpl();

	/**
	 * A null configure throws IllegalArgumentException, while a null module returns -1 and writes
	 * nothing. The lookup uses the module argument and the configure's own configureOption.
	 */
	public long saveForModule(PersonalConfigure mConfigure, ConfigureModule module)
			throws SQLException {
		if (mConfigure == null) {
			throw new IllegalArgumentException("T is null");
		}
		long id = -1;
		// 数据入库
		if (module == null) {
			return id;
		}

		Dao dao = DaoResolver.daoFor(mConfigure.getClass());

		// findByModuleAndOption swallows SQLException and returns null, so a failed lookup leads
		// to an insert.
		PersonalConfigure oldConfigure = findByModuleAndOption(module, mConfigure.configureOption);
		if (oldConfigure == null) {
			return insertConfigure(dao, mConfigure);
		} else {
			return updateConfigure(dao, mConfigure, oldConfigure);
		}
	}

	/**
	 * The generic overrides cast their arguments, so any object that is not a PersonalConfigure
	 * throws ClassCastException.
	 */
	@Override
	public long insert(Dao dao, Object obj) throws SQLException {
		return insertConfigure(dao, (PersonalConfigure) obj);
	}

	@Override
	public long update(Dao dao, Object newObj, Object oldObj) throws SQLException {
		return updateConfigure(dao, (PersonalConfigure) newObj, (PersonalConfigure) oldObj);
	}

	/**
	 * 创建一个全新的配置
	 * 
	 * @return 新建的数据的id
	 */
	public long insertConfigure(Dao<?, Integer> dao, PersonalConfigure configure)
			throws SQLException {
		if (configure == null) {
			return -1;
		}
		// Ids come from MoaApplication's current user and did; non-positive values leave the
		// fields as they were.
		long ownerId = MoaApplication.getInstance2().getCurrentUserId();
		if (ownerId > 0) {
			configure.setOwnId(ownerId);
		}
		long clientId = MoaApplication.getInstance2().getCurrentDid();
		if (clientId > 0) {
			configure.clientId = clientId;
		}
		// ORMLite's createIfNotExists returns the existing row when one with the same id is
		// already stored, so the returned id may belong to that row.
		PersonalConfigure newConfigure = (PersonalConfigure) ((Dao) dao).createIfNotExists(configure);
		return newConfigure.id;
	}

	/**
	 * 更新已经存在的配置
	 * 
	 * @return 已存在的配置的id
	 */
	public long updateConfigure(Dao<?, Integer> dao, PersonalConfigure newConfigure,
			PersonalConfigure oldConfigure) throws SQLException {
		if (newConfigure == null) {
			return -1;
		}
		long ownerId = MoaApplication.getInstance2().getCurrentUserId();
		if (ownerId > 0) {
			newConfigure.setOwnId(ownerId);
		}
		long clientId = MoaApplication.getInstance2().getCurrentDid();
		if (clientId > 0) {
			newConfigure.clientId = clientId;
		}
		// The old row's id is copied so the update by id overwrites that row; oldConfigure must
		// not be null.
		newConfigure.setId(oldConfigure.getId());
		((Dao) dao).update(newConfigure);
		return newConfigure.id;
	}

	/**
	 * 获取指定模块的设置列表
	 */
	public List<PersonalConfigure> findByModule(final ConfigureModule module) {
		List<PersonalConfigure> group = new ArrayList<PersonalConfigure>();
		// A null module returns an empty list. A SQLException below is swallowed and also returns
		// an empty list, so callers cannot tell an error from no rows.
		if (module == null) {
			return group;
		}
		try {
			Dao<PersonalConfigure, Integer> dao = DaoResolver.daoFor(PersonalConfigure.class);
			QueryBuilder<PersonalConfigure, Integer> qb = dao.queryBuilder();
			Where<?, Integer> where = qb.where();
			where.eq("f_configure_module", module);
			DaoUtils.addOwnerClientFilter(where);

			group.addAll(qb.query());
		} catch (SQLException e) {
		}

		return group;
	}

	/**
	 * Unlike findByModule, this propagates SQLException. A null or empty module list returns an
	 * empty list without querying.
	 */
	public List<PersonalConfigure> findByModules(List<ConfigureModule> modules)
			throws SQLException {
		List<PersonalConfigure> group = new ArrayList<PersonalConfigure>();
		if (CollectionUtils.isNotEmpty(modules)) {
			Dao<PersonalConfigure, Integer> dao = DaoResolver.daoFor(PersonalConfigure.class);
			QueryBuilder<PersonalConfigure, Integer> qb = dao.queryBuilder();
			Where<?, Integer> where = qb.where();
			where.in("f_configure_module", modules);
			DaoUtils.addOwnerClientFilter(where);
			List<PersonalConfigure> configures = qb.query();
			if (CollectionUtils.isNotEmpty(configures)) {
				group.addAll(configures);
			}
		}
		return group;
	}

	/**
	 * 获取指定模块及选项的设置
	 */
	public PersonalConfigure findByModuleAndOption(final ConfigureModule module,
			final String option) {
		PersonalConfigure configure = null;
		if (module == null) {
			return configure;
		}

		try {
			Dao<PersonalConfigure, Integer> dao = DaoResolver.daoFor(PersonalConfigure.class);
			QueryBuilder qb = dao.queryBuilder();
			Where where = qb.where();
			where.eq("f_configure_module", module);

			// With a null or empty option, every option in the module matches and the first row
			// returned is used.
			if (!TextUtils.isEmpty(option)) {
				where.and();
				where.eq("f_configure_option", option);
			}

			DaoUtils.addOwnerClientFilter(where);

			// A SQLiteException from the query is logged together with the prepared SQL, and null
			// is returned.
			try {
				List<PersonalConfigure> configures = qb.query();
				if (configures != null && configures.size() > 0) {
					configure = configures.get(0);
				}
			} catch (SQLiteException e) {
				// 查询失败时记录出错的语句
				try {
					AppLogger.error("[PersonalConfigureImpl.queryForList]query\u5f02\u5e38\uff0c\u5931\u8d25\u8bed\u53e5\u662f"
							+ qb.prepareStatementString(), e);
				} catch (Exception e1) {
					AppLogger.error("[PersonalConfigureImpl.queryForList]query.prepareStatementString\u5f02\u5e38", e);
				}
			}

		} catch (SQLException e) {
		}

		return configure;
	}

	/**
	 * 通过模块及操作删除指定配置
	 */
	public int deleteByModuleAndOption(final ConfigureModule module, final String option)
			throws SQLException {
		// Returns -1 when no DAO is available, otherwise the number of rows deleted. An empty
		// option deletes every row of the module for this owner and client.
		int flag = -1;

		Dao<PersonalConfigure, Integer> dao = DaoResolver.daoFor(PersonalConfigure.class);
		if (dao == null) {
			return flag;
		}

		DeleteBuilder<PersonalConfigure, Integer> deleteBuilder = dao.deleteBuilder();
		Where<PersonalConfigure, Integer> where = deleteBuilder.where();
		where.eq("f_configure_module", module);
		if (!TextUtils.isEmpty(option)) {
			where.and();
			where.eq("f_configure_option", option);
		}
		DaoUtils.addOwnerClientFilter(where);
		flag = deleteBuilder.delete();

		return flag;
	}

}
