/*
 * Opens the CRM database as an ORMLite helper over SQLCipher, at schema version 5 and with the key
 * from ImConfig.loadKey(). getInstance hands out a shared, counted instance, and close only really
 * closes it when the count returns to zero. onCreate builds every table in
 * EntityClassGroups.crmEntityClasses plus extra schema items. onUpgrade applies version steps in
 * order, and drops and rebuilds all those tables when a step fails or the version goes down. The
 * Dao getters create each Dao on first call and cache it.
 */
package com.garsadex.pocket.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.database.SchemaUpgrade.LegacyUpgrades;
import com.garsadex.pocket.common.service.CrmConfigure;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.worktrack.pojo.WtTrack;
import com.garsadex.pocket.worktrack.pojo.WtUserPoint;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

public class CrmDatabaseHelper extends OrmLiteSqliteOpenHelper {
	final String logTag = "CrmDatabaseHelper";

	private static CrmDatabaseHelper instance = null;
	/**
	 * Counts getInstance calls not yet matched by close; it is static, so it is shared across
	 * instances.
	 */
	private static final AtomicInteger refCount = new AtomicInteger(0);

	// Daos
	private Dao<CrmConfigure, Integer> crmConfigureDao = null;
	private Dao<CrmOrder, Integer> crmOrderDao = null;
	private Dao<CrmProduct, Integer> crmProductDao = null;
	private Dao<CrmContract, Integer> crmContractDao = null;
	private Dao<CrmBp, Integer> crmBpDao = null;
	private Dao<CustmSea, Integer> custmSeaDao = null;
	private Dao<WtTrack, Integer> wtTrackDao = null;
	private Dao<WtUserPoint, Integer> wtUserPointDao = null;
	private Dao<Schedule, Integer> scheduleDao = null;
	
	public CrmDatabaseHelper(Context context) {
		// The file name comes from AccountDbConfig.getCrmDbName(), which gives "crm.db"; 5 is the
		// schema version that onUpgrade receives as newVersion.
		super(context, AccountDbConfig.getCrmDbName(), null, 5, ImConfig.loadKey());
	}

	/**
	 * Every call, including the one that creates the helper, adds one holder, so each caller must
	 * call close once for the last close to release the database.
	 */
	public static synchronized CrmDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CrmDatabaseHelper(context);
		}
		refCount.incrementAndGet();
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			AppLogger.info(logTag, "onCreate");
			createTables(database, connectionSource);
			createSchemaExtras(database, connectionSource);
		} catch (SQLException e) {
			AppLogger.info(logTag, Log.getStackTraceString(e));
			// The failure is rethrown unchecked, so a half-built schema is not reported as
			// created; dropAndRecreate catches and logs it.
			throw new RuntimeException(e);
		}

	}

	private void createTables(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
		// Uses the same class list as dropTables, so the tables created and dropped stay in step.
		for (Class<?> entityClass : EntityClassGroups.crmEntityClasses) {
			TableUtils.createTable(connectionSource, entityClass);
		}
	}

	/**
	 * Calls the same LegacyUpgrades routines as the version 3 and 4 steps, so a fresh database
	 * gets what an upgraded one gets from them.
	 */
	private void createSchemaExtras(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException {
		LegacyUpgrades.createSustmSeaTable(this);

		LegacyUpgrades.createWtIndexes(this);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		// A downgrade cannot be stepped back, so all CRM tables are dropped and rebuilt empty.
		if (newVersion < oldVersion) {
			dropAndRecreate(database, connectionSource);
			return;
		}

		// index counts completed steps. It reaches newVersion only when every step from oldVersion
		// onward succeeded, or the pair was already handled. Example: going from 2 to 5 runs three
		// steps, and index goes 2→3→4→5.
		int index = oldVersion;
		try {
			AppLogger.info(logTag, "onUpgrade oldVersion = " + oldVersion + " ; newVersion = " + newVersion);
			// 这对版本号已经处理过，不再升级 (index is set to newVersion, so finally keeps the tables)
			if (MoaApplication.getInstance2().dbOldVersion == oldVersion
					&& MoaApplication.getInstance2().dbNewVersion == newVersion) {
				index = newVersion;
				return;
			}

			// version 2
			if ((newVersion >= 2) && (oldVersion < 2)) {
				LegacyUpgrades.addCrmProductNewSales(this);
				index++;
			}

			if ((newVersion >= 3) && (oldVersion < 3)) {
				LegacyUpgrades.createSustmSeaAndCrmOrderColumns(this);
				LegacyUpgrades.createSustmSeaTable(this);

				index++;
			}

			if ((newVersion >= 4) && (oldVersion < 4)) {
				LegacyUpgrades.createWtTables(this);
				LegacyUpgrades.createWtIndexes(this);
				index++;
			}

			if ((newVersion >= 5) && (oldVersion < 5)) {
				LegacyUpgrades.createScheduleTable(this);
				index++;
			}

		} catch (Exception e) {
			AppLogger.info(logTag, Log.getStackTraceString(e));
			e.printStackTrace();
		} finally {

			// 升级成功
			if (index == newVersion) {
				AppLogger.info(logTag, "update database success; index = " + index + " ; newVersion = " + newVersion);

			// 升级失败，重建表
			} else if (index < newVersion) {
				// After the rebuild, the pair is recorded on the application object, so a later
				// onUpgrade with the same oldVersion and newVersion returns early and keeps the
				// rebuilt tables.
				AppLogger.info(logTag, "update database success; index = " + index + " ; newVersion = " + newVersion);
				dropAndRecreate(database, connectionSource);
				MoaApplication.getInstance2().dbOldVersion = oldVersion;
				MoaApplication.getInstance2().dbNewVersion = newVersion;

			} else {
				if (index > newVersion) {
					AppLogger.info(logTag, "update database success; index = " + index + " ; newVersion = " + newVersion);
				}
			}
		}

	}

	/**
	 * dropTables runs inside try so that onCreate in finally still runs if dropping throws. Errors
	 * from onCreate, including its RuntimeException, are logged and not rethrown.
	 */
	private void dropAndRecreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			dropTables(connectionSource);
		} finally {
			try {
				onCreate(database, connectionSource);
			} catch (Exception | Error e) {
				AppLogger.info(logTag, Log.getStackTraceString(e));
			}
		}

	}

	public void dropTables(ConnectionSource connectionSource) {

		// Each table is dropped on its own, so one failure, such as a table that does not exist,
		// is logged and the loop moves on; classes without @DatabaseTable are skipped.
		for (Class<?> clazz : EntityClassGroups.crmEntityClasses) {
			try {
				if (clazz.isAnnotationPresent(DatabaseTable.class)) {
					DatabaseTable databaseTable = (DatabaseTable) clazz.getAnnotation(DatabaseTable.class);
					String sql = String.format("DROP TABLE `%s`;", databaseTable.tableName());

					DatabaseConnection conn = connectionSource.getReadWriteConnection(databaseTable.tableName());
					conn.executeStatement(sql, -1);

					AppLogger.info(logTag, "drop table " + databaseTable.tableName() + " success");
				}
			} catch (Exception | Error e) {
				AppLogger.info(logTag, Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Releases one holder; only the call that brings the count to 0 closes the database and clears
	 * instance, so the next getInstance builds a new helper.
	 */
	@Override
	public void close() {
		if (refCount.decrementAndGet() == 0) {
			super.close();
			instance = null;
		}
	}

	/**
	 * Every Dao getter works this way: the first call builds the Dao through ORMLite's getDao, and
	 * later calls return the cached one. A SQLException from getDao leaves the field null, so the
	 * next call tries again.
	 */
	public Dao<CrmConfigure, Integer> getCrmConfigureDao() throws SQLException {
		if (crmConfigureDao == null) {
			crmConfigureDao = getDao(CrmConfigure.class);
		}

		return crmConfigureDao;
	}

	public Dao<CrmOrder, Integer> getCrmOrderDao() throws SQLException {
		if (crmOrderDao == null) {
			crmOrderDao = getDao(CrmOrder.class);
		}

		return crmOrderDao;
	}

	public Dao<CrmProduct, Integer> getCrmProductDao() throws SQLException {
		if (crmProductDao == null) {
			crmProductDao = getDao(CrmProduct.class);
		}

		return crmProductDao;
	}

	public Dao<CrmContract, Integer> getCrmContractDao() throws SQLException {
		if (crmContractDao == null) {
			crmContractDao = getDao(CrmContract.class);
		}

		return crmContractDao;
	}

	public Dao<CrmBp, Integer> getCrmBpDao() throws SQLException {
		if (crmBpDao == null) {
			crmBpDao = getDao(CrmBp.class);
		}

		return crmBpDao;
	}

	public Dao<CustmSea, Integer> getCustmSeaDao() throws SQLException {
		if (custmSeaDao == null) {
			custmSeaDao = getDao(CustmSea.class);
		}

		return custmSeaDao;
	}

	public Dao<WtTrack, Integer> getWtTrackDao() throws SQLException {
		if (wtTrackDao == null) {
			wtTrackDao = getDao(WtTrack.class);
		}

		return wtTrackDao;
	}

	public Dao<WtUserPoint, Integer> getWtUserPointDao() throws SQLException {
		if (wtUserPointDao == null) {
			wtUserPointDao = getDao(WtUserPoint.class);
		}

		return wtUserPointDao;
	}

	public Dao<Schedule, Integer> getScheduleDao() throws SQLException {
		if (scheduleDao == null) {
			scheduleDao = getDao(Schedule.class);
		}

		return scheduleDao;
	}
}
