/*
 * Keeps workflow types in the local database through ORMLite, split by listType into "manager" and
 * "apply" rows and limited to rows that are not deleted and match the owner and client filter.
 * fetchManagerTypes and fetchApplyTypes send the stored sync version in a GET request, and on a
 * successful response replace that list type's cached rows and store the server's version, then
 * broadcast an intent whether or not anything changed. Each type's catalog is kept as JSON in
 * catalogJson: save encodes it, and the find and list methods decode it back into catalog. The
 * sync version is stored per user and list type; it is set to 0 before the rows are rewritten and
 * to the server's version after, so a failure in between leaves 0 stored.
 */
package com.garsadex.pocket.workflow.cache;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.dao.SyncTableStatusDaoImpl;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.loader.HttpAsyncThread.Callback;
import com.garsadex.pocket.loader.HttpAsyncThread.HttpMethod;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.entity.CatalogEntity;
import com.garsadex.pocket.workflow.entity.response.WorkFlowTypeResponse;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;

import java.sql.SQLException;
import java.util.List;

public class WorkflowTypeManager {

	/**
	 * Created lazily inside the synchronized getInstance.
	 */
	private static WorkflowTypeManager instance;

	public static final String TAG = WorkflowTypeManager.class.getSimpleName();

	/**
	 * Shared by both fetch callbacks, so their delete-then-reinsert blocks cannot interleave.
	 */
	private static final Object LOCK = new Object();

	protected SyncTableStatusDaoImpl syncStatusManager = SyncTableStatusDaoImpl.INSTANCE;

	private WorkflowTypeManager() {

	}

	public static synchronized WorkflowTypeManager getInstance() {
		if (instance == null) {
			instance = new WorkflowTypeManager();
		}
		return instance;
	}

	/**
	 * Returns the first match or null; save relies on it to choose between insert and update.
	 */
	public WorkflowTypeEntity findByProcessIdAndType(String processDefineId, String listType) throws SQLException {
		WorkflowTypeEntity result = null;
		QueryBuilder<?, Integer> builder = DaoResolver.daoFor(WorkflowTypeEntity.class).queryBuilder();
		Where where = builder.where();
		where.eq("is_delete", IsDelete.NO);
		where.and();
		where.eq("processdefineid", processDefineId);
		where.and();
		where.eq("listType", listType);
		DaoUtils.addOwnerClientFilter(where);
		List<?> list = builder.query();
		if (list.size() > 0) {
			result = (WorkflowTypeEntity) list.get(0);
			decodeCatalog(result);
		}
		return result;
	}

	public List<WorkflowTypeEntity> listByProcessDefine(String processDefineId) throws SQLException {
		QueryBuilder<?, Integer> builder = DaoResolver.daoFor(WorkflowTypeEntity.class).queryBuilder();
		Where where = builder.where();
		where.eq("is_delete", IsDelete.NO);
		where.and();
		where.eq("processdefineid", processDefineId);
		DaoUtils.addOwnerClientFilter(where);
		List list = builder.query();
		decodeCatalogs(list);
		return list;
	}

	public void save(WorkflowTypeEntity typeInfo) throws SQLException {
		if (typeInfo != null) {
			Dao dao = DaoResolver.daoFor(WorkflowTypeEntity.class);
			// Owner, client, deleted flag and catalog JSON are set before the lookup, so both the
			// insert and the update write them.
			typeInfo.setOwnId(MoaApplication.getInstance2().getCurrentUserId());
			typeInfo.clientId = ApplicationUtils.getDid();
			typeInfo.setDelete(IsDelete.NO);
			typeInfo.catalogJson = CatalogEntity.toJsonString(typeInfo.catalog);
			// processDefineId is turned into a string to match the query; reusing the found row's
			// id makes update overwrite that row instead of adding a second one for the same
			// process and listType.
			WorkflowTypeEntity tmp = findByProcessIdAndType(typeInfo.processDefineId + "", typeInfo.listType);
			if (tmp == null) {
				dao.createIfNotExists(typeInfo);
			} else {
				typeInfo.setId(tmp.getId());
				dao.update(typeInfo);
			}
		}
	}

	/**
	 * 根据列表类型(申请/管理)获取流程类型列表
	 */
	public List<WorkflowTypeEntity> listByListType(String listType) throws SQLException {
		QueryBuilder<?, Integer> builder = DaoResolver.daoFor(WorkflowTypeEntity.class).queryBuilder();
		Where where = builder.where();

		// 处理已删除数据
		where.eq("is_delete", IsDelete.NO);
		// 处理多客户端
		DaoUtils.addOwnerClientFilter(where);
		// 申请/管理
		where.and();
		where.eq("listType", listType);
		// 排序
		builder.orderBy("processdefineid", false);
		List list = builder.query();
		decodeCatalogs(list);
		return list;
	}

	/**
	 * Query results carry only catalogJson; this rebuilds catalog for each entity.
	 */
	private void decodeCatalogs(List<WorkflowTypeEntity> list) {
		for (WorkflowTypeEntity entity : list) {
			entity.catalog = CatalogEntity.fromJsonString(entity.catalogJson);
		}
	}

	private void decodeCatalog(WorkflowTypeEntity entity) {
		entity.catalog = CatalogEntity.fromJsonString(entity.catalogJson);
	}

	public List<WorkflowTypeEntity> listByStatusAndType(String status, String listType) throws SQLException {
		QueryBuilder<?, Integer> builder = DaoResolver.daoFor(WorkflowTypeEntity.class).queryBuilder();
		Where where = builder.where();
		where.eq("is_delete", IsDelete.NO);
		where.and();
		where.eq("status", status);
		where.and();
		where.eq("listType", listType);
		where.and();
		where.eq("defineOrigin", "1");
		DaoUtils.addOwnerClientFilter(where);
		List list = builder.query();
		decodeCatalogs(list);
		return list;
	}

	/**
	 * 根据分组ID和列表类型获取
	 */
	public List<WorkflowTypeEntity> listByProcessTypeAndType(String processTypeId, String lType) throws SQLException {
		QueryBuilder<?, Integer> builder = DaoResolver.daoFor(WorkflowTypeEntity.class).queryBuilder();
		Where where = builder.where();
		where.eq("is_delete", IsDelete.NO);
		// 分组Id
		where.and();
		where.eq("processTypeId", processTypeId);
		where.and();
		where.eq("listType", lType);
		DaoUtils.addOwnerClientFilter(where);
		List list = builder.query();
		decodeCatalogs(list);
		return list;
	}

	/**
	 * 根据列表类型删除流程类型
	 */
	public int deleteByListType(String listType) throws SQLException {

		// Removes the rows outright, including rows already marked deleted, for this list type
		// within the owner and client filter.
		DeleteBuilder<?, Integer> builder = DaoResolver.daoFor(WorkflowTypeEntity.class).deleteBuilder();
		Where where = builder.where();
		where.eq("listType", listType);
		DaoUtils.addOwnerClientFilter(where);
		return builder.delete();
	}

	public int deleteByProcessDefine(String processDefineId) throws SQLException {
		// A null or empty id returns 0 without touching the database.
		if (TextUtils.isEmpty(processDefineId)) {
			return 0;
		}
		DeleteBuilder<?, Integer> builder = DaoResolver.daoFor(WorkflowTypeEntity.class).deleteBuilder();
		Where where = builder.where();
		where.eq("processdefineid", processDefineId);
		DaoUtils.addOwnerClientFilter(where);
		return builder.delete();
	}

	/**
	 * Clamps a negative stored version to 0, and returns 0 when no rows of the list type are
	 * cached: stored 15 with an empty table gives 0. On SQLException it returns whatever value it
	 * had reached.
	 */
	private int getSyncVersion(String listType) {
		int version = 0;
		try {
			long userId = MoaApplication.getInstance2().getCurrentUserId();
			SyncTableStatus status = syncStatusManager.findStatus("t_WorkflowTypeEntity", userId, listType);
			if (status != null) {
				version = status.version;
			}
			if (version < 0) {
				version = 0;
			}
			// 查询当前类型下面数据 如果数据为空版本为0
			List<WorkflowTypeEntity> list = listByListType(listType);
			if (null == list || list.size() <= 0) {
				version = 0;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void saveSyncVersion(String listType, int version) throws SQLException {
		SyncTableStatus status = new SyncTableStatus();
		// Uses the same table name as getSyncVersion; serverId and ownId are both the current user
		// id.
		status.tableName = "t_WorkflowTypeEntity";
		long userId = MoaApplication.getInstance2().getCurrentUserId();
		status.serverId = userId;
		status.type = listType;
		status.ownId = userId;
		status.clientId = ApplicationUtils.getDid();
		status.version = version;
		syncStatusManager.saveStatus(status);
	}

	public void fetchManagerTypes(int maxRecord, boolean asyncMode) {
		int version = getSyncVersion("manager");
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.loadAllProcessesUrl());
		builder.setMethod(HttpMethod.GET);
		builder.addParam("maxRecord", maxRecord + "");
		builder.addParam("version", version);
		builder.setCallback(new Callback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(String jsonData) {

				// Sent in every outcome; the update extra is added only when the cached table
				// changed.
				Intent intent = new Intent("action_pull_workflow_type_table");

				WorkFlowTypeResponse workflowTypeResp = null;
				Gson gson = new Gson();
				// Malformed JSON is logged and treated as a null response, as in fetchApplyTypes.
				try {
					workflowTypeResp = gson.fromJson(jsonData, WorkFlowTypeResponse.class);
				} catch (JsonSyntaxException e) {
					AppLogger.error(TAG, Log.getStackTraceString(e));
				}
				if (workflowTypeResp != null) {
					List<WorkflowTypeEntity> list = workflowTypeResp.data;
					// Full replacement: the version is zeroed first, so if deleting, saving or
					// parsing the version throws, the stored version stays 0 and the update extra
					// is not set.
					if (list != null && list.size() > 0 && workflowTypeResp.success) {
						WorkflowTypeManager typeManager = WorkflowTypeManager.getInstance();
						try {
							saveSyncVersion("manager", 0);
							synchronized (LOCK) {
								typeManager.deleteByListType("manager");
								int size = list.size();
								for (int i = 0; i < size; i++) {
									WorkflowTypeEntity result = list.get(i);
									result.listType = "manager";
									typeManager.save(result);
								}
							}
							int ver = Integer.parseInt(workflowTypeResp.version);
							saveSyncVersion("manager", ver);
							intent.putExtra("extra_workflow_type_table_update", true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (workflowTypeResp.success) {
						WorkflowTypeManager typeManager = WorkflowTypeManager.getInstance();

						try {
							int ver = Integer.parseInt(workflowTypeResp.version);
							if (getSyncVersion("manager") != ver) {
								saveSyncVersion("manager", 0);
								typeManager.deleteByListType("manager");
								// Because getSyncVersion reports 0 whenever no manager rows are
								// cached, this stored version is not the one sent while the table
								// stays empty.
								saveSyncVersion("manager", ver);
								intent.putExtra("extra_workflow_type_table_update", true);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						AppLogger.error(TAG, workflowTypeResp.msg + "");
					}

				} else {
					AppLogger.error(TAG, "workflowTypeResp = null");
				}
				MoaApplication.getInstance2().sendBroadcast(intent);
			}
		});
		if (asyncMode) {
			builder.start();
		} else {
			builder.runSync();
		}
	}

	public void fetchApplyTypes(int maxRecord, boolean asyncMode) {
		int version = getSyncVersion("apply");
		HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
		builder.setUrl(WorkflowUrls.loadUserPermProcessesUrl());
		builder.setMethod(HttpMethod.GET);
		builder.addParam("maxRecord", maxRecord + "");
		builder.addParam("version", version);

		builder.setCallback(new Callback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish(String jsonData) {
				// Same flow as fetchManagerTypes, with its own action, URL and the "apply" list
				// type.
				Intent intent = new Intent("pullWorkflowTypeForApplyer");

				WorkFlowTypeResponse workflowTypeResp = null;
				Gson gson = new Gson();
				try {
					workflowTypeResp = gson.fromJson(jsonData, WorkFlowTypeResponse.class);
				} catch (JsonSyntaxException e) {
					AppLogger.error(TAG, Log.getStackTraceString(e));
				}
				if (workflowTypeResp != null) {
					List<WorkflowTypeEntity> list = workflowTypeResp.data;
					if (list != null && list.size() > 0 && workflowTypeResp.success) {
						try {
							saveSyncVersion("apply", 0);
							synchronized (LOCK) {
								deleteByListType("apply");

								int size = list.size();
								for (int i = 0; i < size; i++) {
									WorkflowTypeEntity result = list.get(i);
									result.listType = "apply";
									save(result);
								}
							}
							int version = Integer.parseInt(workflowTypeResp.version);
							saveSyncVersion("apply", version);
							intent.putExtra("extra_workflow_type_table_update", true);
						} catch (Exception e) {
							AppLogger.error(TAG, Log.getStackTraceString(e));
						}
					} else if (workflowTypeResp.success) {
						try {
							int version = Integer.parseInt(workflowTypeResp.version);
							// Compares against getSyncVersion, which is 0 for an empty apply
							// table, so a non-zero server version always clears and rewrites here
							// when nothing is cached.
							if (getSyncVersion("apply") != version) {
								saveSyncVersion("apply", 0);
								deleteByListType("apply");
								saveSyncVersion("apply", version);
								intent.putExtra("extra_workflow_type_table_update", true);
							}
						} catch (SQLException e) {
							AppLogger.error(TAG, Log.getStackTraceString(e));
						}
					} else {
						AppLogger.error(TAG, workflowTypeResp.msg);
					}

				} else {
					AppLogger.error("", "workflowTypeResp = null");
				}

				MoaApplication.getInstance2().sendBroadcast(intent);
			}
		});

		if (asyncMode) {
			builder.start();
		} else {
			builder.runSync();
		}
	}

	/** The types one may apply for whose processTypeId is key. */
	public List<WorkflowTypeEntity> queryTypesByKey(String key) throws SQLException {
		return listByProcessTypeAndType(key, "apply");
	}

	/** Removes the cached types of listType and stores version as its sync version. */
	public void deleteByType(String listType, int version) throws SQLException {
		deleteByListType(listType);
		saveSyncVersion(listType, version);
	}

	/** Makes the next fetch of listType a full one. */
	public void clearPulledFlag(String listType) throws SQLException {
		saveSyncVersion(listType, 0);
	}
}
