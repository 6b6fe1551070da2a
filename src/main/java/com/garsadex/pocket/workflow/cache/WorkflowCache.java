/*
 * Keeps a per-user local database cache of workflow approval entries in step with a remote
 * service, and answers list and count queries over that cache. Each pull or sync method builds an
 * HttpAsyncThread request, parses the reply with WorkFlowData, and passes each returned list to a
 * save routine. That routine tags entries with a TaskType, keeps the locally stored readState,
 * upserts rows through save, and removes or marks local rows the server no longer returned. Four
 * integer versions kept in a PreferenceStore let syncWorkflow skip lists whose version has not
 * changed. The save routines end by broadcasting "action_workflow_table_change" so listeners can
 * reload.
 */
package com.garsadex.pocket.workflow.cache;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.activity.WorkFlowApplyListActivity;
import com.garsadex.pocket.workflow.common.ApprovalListTab;
import com.garsadex.pocket.workflow.common.ApprovalState;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.parsejson.WorkFlowData;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.service.WorkflowHttpService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared single instance: the constructor is private and getInstance is the only place an instance
 * is made, so every caller works on the same object and the same versionStore field.
 */
public class WorkflowCache {

    public static final String TAG = WorkflowCache.class.getSimpleName();
    /**
     * Created lazily in getInstance while holding the class lock.
     */
    private static WorkflowCache instance;

    /**
     * Holds the four list versions. clearVersions and syncWorkflow reassign it through
     * createVersionStore, and the sync callback reads it back, so it stays null until one of those
     * has run.
     */
    private PreferenceStore versionStore;

    private WorkflowCache() {

    }

    /**
     * synchronized so that two threads calling at the same time cannot each create their own
     * instance.
     */
    public static synchronized WorkflowCache getInstance() {
        if (instance == null) {
            instance = new WorkflowCache();
        }
        return instance;
    }

    private PreferenceStore createVersionStore() {
        // The store name joins the account key and the current user id, so each account and user
        // pair keeps its own versions. A different user reads a different store instead of reusing
        // another user's numbers.
        return new PreferenceStore(MoaApplication.getInstance2(), "wfcache_" + ApplicationUtils.getAccountKey() + "_" + MoaApplication.getInstance2().getCurrentUserId());
    }

    /**
     * Resets all four versions to -1, the same default getInt falls back to in syncWorkflow. The
     * next sync then sends -1 for every list and treats any other version in the reply as a
     * change. Failures are logged and swallowed.
     */
    public void clearVersions() {
        try {
            versionStore = createVersionStore();
            versionStore.putInt("will_version", -1);
            versionStore.putInt("mine_handle_version", -1);
            versionStore.putInt("mine_version", -1);
            versionStore.putInt("unread_version", -1);
            AppLogger.info(TAG, "clearVersion");
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.info(TAG, ex.toString());
        }
    }

    /**
     * 通过实例id
     * 
     * @param processInstanceId
     * @throws SQLException
     */
    public List<WorkflowEntity> queryByProcessId(String processInstanceId) throws SQLException {
        // Conditions are chained in ORMLite's statement style: each where.and() joins the
        // condition added before it with the one added after it.
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = DaoResolver
                .daoFor(WorkflowEntity.class).queryBuilder();
        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        // The DaoUtils condition comes first here and in deleteByProcessId, while most other
        // queries compare "own_id" with the current user id directly.
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("processInstanceId", processInstanceId);
        // Returns the live (is_delete NO) rows for the instance across all task types, or an empty
        // list when nothing matches.
        return queryBuilder.query();
    }

    /**
     * 通过实例id
     * 
     * @param processInstanceId
     * @throws SQLException
     */
    public List<WorkflowEntity> queryByProcessIdAndType(String processInstanceId, TaskType taskType) throws SQLException {

        // Returns null, not an empty list, when the id is empty or the type is missing, so callers
        // must check for null.
        if (TextUtils.isEmpty(processInstanceId) || taskType == null) {
            return null;
        }

        QueryBuilder<WorkflowEntity, Integer> queryBuilder = DaoResolver
                .daoFor(WorkflowEntity.class).queryBuilder();
        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("processInstanceId", processInstanceId);
        where.and();
        where.eq("taskType", taskType);
        return queryBuilder.query();
    }

    /**
     * 根据id删除某个任务实例中的某一类
     * 
     * @param uniqueId
     * @throws SQLException
     */
    public int deleteByUniqueId(String uniqueId, TaskType taskType) throws SQLException {
        // Removes matching rows outright rather than setting is_delete. Rows match on the current
        // user id and uniqueId whatever their is_delete value.
        DeleteBuilder<WorkflowEntity, Integer> deleteBuilder = DaoResolver.daoFor(WorkflowEntity.class)
                .deleteBuilder();
        Where<WorkflowEntity, Integer> where = deleteBuilder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("uniqueId", uniqueId);
        if (taskType != null) {
            where.and();
            where.eq("taskType", taskType);
        }
        return deleteBuilder.delete();
    }

    /**
     * 根据实例id，删除某个实例中的某一类
     * 
     * @param processInstanceId
     * @throws SQLException
     */
    public int deleteByProcessId(String processInstanceId, TaskType taskType) throws SQLException {
        // An empty or null id deletes nothing and reports 0 rows instead of building a delete
        // without an id condition.
        if (TextUtils.isEmpty(processInstanceId)) {
            return 0;
        }
        DeleteBuilder<WorkflowEntity, Integer> deleteBuilder = DaoResolver.daoFor(WorkflowEntity.class)
                .deleteBuilder();
        Where<WorkflowEntity, Integer> where = deleteBuilder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("processInstanceId", processInstanceId);
        if (taskType != null) {
            where.and();
            where.eq("taskType", taskType);
        }
        // Returns the number of rows the delete removed.
        return deleteBuilder.delete();
    }

    /**
     * 保存或更新WorkflowEntity
     * 
     * @throws SQLException
     */
    public void save(WorkflowEntity workflowEntity) throws SQLException {
        // Locking on the class makes the lookup and the following insert or update one step across
        // threads, so two saves of the same uniqueId and type cannot both insert.
        synchronized (WorkflowCache.class) {
            if (workflowEntity == null) {
                return;
            }
            Dao<WorkflowEntity, Integer> daoFor = DaoResolver.daoFor(WorkflowEntity.class);
            // Every saved row is stamped with the current user and is_delete NO, which are the
            // values the queries here filter on. The passed entity itself is changed in place.
            workflowEntity.setOwnId(MoaApplication.getInstance2().getCurrentUserId());
            workflowEntity.setDelete(IsDelete.NO);
            // set id
            WorkflowEntity findEntity = queryByUniqueId(workflowEntity.uniqueId, workflowEntity.taskType);
            // The lookup matches on uniqueId and taskType among the current user's live rows, so
            // one uniqueId may be stored once per task type. A row already flagged as deleted is
            // not found, and a new row is inserted beside it.
            if (findEntity == null) {
                // New rows go through createIfNotExists, which checks for an existing row by the
                // entity's id field.
                daoFor.createIfNotExists(workflowEntity);
            } else {
                // Copying the stored primary key makes update rewrite the existing row in full
                // with the new entity's values.
                workflowEntity.setId(findEntity.getId());
                int update = daoFor.update(workflowEntity);

                if (update > 0) {
                }
            }
        }
    }

    /**
     * 查询我发起的正在处理中的
     * 
     * @throws SQLException
     */
    public List<WorkflowEntity> querySubmitInProgress() throws SQLException {
        // The current user's own submitted items that are still open, meaning state HANDLING,
        // REJECT or WAIT_CONFIRM compared as ordinal strings. Results are sorted newest
        // processLastUpdate first.
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = DaoResolver
                .daoFor(WorkflowEntity.class).queryBuilder();

        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("submitUser", MoaApplication.getInstance2().getCurrentUserId() + "");
        where.and();
        where.eq("taskType", TaskType.submit);
        where.and();
        where.in("currentState", ApprovalState.HANDLING.ordinal() + "",
                ApprovalState.REJECT.ordinal() + "",
                ApprovalState.WAIT_CONFIRM.ordinal() + "");
        queryBuilder.orderBy("processLastUpdate", false);
        return queryBuilder.query();
    }

    /**
     * 查询我发起的已完结的
     * 
     * @throws SQLException
     */
    public List<WorkflowEntity> querySubmitFinished(long offset, long limit) throws SQLException {
        // Complement of querySubmitInProgress: the same filters, but the state lies outside the
        // three open ones. offset and limit page the sorted result, and saveSubmitHandleOver
        // passes 0 and Long.MAX_VALUE to fetch every row.
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = DaoResolver
                .daoFor(WorkflowEntity.class).queryBuilder();

        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("submitUser", MoaApplication.getInstance2().getCurrentUserId() + "");
        where.and();
        where.eq("taskType", TaskType.submit);
        where.and();
        where.notIn("currentState", ApprovalState.HANDLING.ordinal() + "",
                ApprovalState.REJECT.ordinal() + "",
                ApprovalState.WAIT_CONFIRM.ordinal() + "");
        queryBuilder.orderBy("processLastUpdate", false);
        queryBuilder.limit(Long.valueOf(limit));
        queryBuilder.offset(Long.valueOf(offset));
        return queryBuilder.query();
    }

    /**
     * 查询待办的
     * 
     * @throws SQLException
     */
    public List<WorkflowEntity> queryTodo(String readState) throws SQLException {
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = DaoResolver
                .daoFor(WorkflowEntity.class).queryBuilder();

        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("taskType", TaskType.todo);
        if (readState != null) {
            where.and();
            where.eq("readState", readState);
        }
        queryBuilder.orderBy("processLastUpdate", false);
        queryBuilder.orderBy("createTime", false);

        return queryBuilder.query();
    }

    /**
     * 查询待办的总数
     * 
     * @throws SQLException
     */
    public long countTodo(String readState) throws SQLException {
        // Unlike queryTodo, this also requires currentUsers to equal the user id as a string and
        // currentState to be at most 2. Its count can therefore be smaller than the size of
        // queryTodo's list for the same readState.
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = DaoResolver
                .daoFor(WorkflowEntity.class).queryBuilder();

        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("currentUsers", MoaApplication.getInstance2().getCurrentUserId() + "");
        where.and();
        where.eq("taskType", TaskType.todo);
        where.and().le("currentState", 2);
        if (readState != null) {
            where.and();
            where.eq("readState", readState);
        }
        queryBuilder.orderBy("createTime", false);
        // countOf returns the number of rows that satisfy the where clause.
        return queryBuilder.countOf();
    }

    /**
     * 查询抄送的
     * 
     * @throws SQLException
     */
    public List<WorkflowEntity> queryCopyTo(String readState, long limit) throws SQLException {
        // Unlike queryTodo, readState is always added as a condition here.
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = DaoResolver
                .daoFor(WorkflowEntity.class).queryBuilder();

        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("taskType", TaskType.copyto);
        where.and();
        where.eq("readState", readState);
        // limit caps the rows after sorting, newest processLastUpdate first. The read lists pass
        // 50.
        queryBuilder.orderBy("processLastUpdate", false).limit(limit);
        return queryBuilder.query();
    }

    /**
     * 查询抄送的总数
     * 
     * @throws SQLException
     */
    public long countCopyTo(String readState) throws SQLException {
        // Counts copyto rows with the given readState, without the row cap that queryCopyTo
        // applies.
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = DaoResolver
                .daoFor(WorkflowEntity.class).queryBuilder();

        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("taskType", TaskType.copyto);
        where.and();
        where.eq("readState", readState);
        queryBuilder.orderBy("processLastUpdate", false);
        return queryBuilder.countOf();
    }

    /**
     * 当前所有审批数量
     * 
     * @throws SQLException
     */
    public long countAll() throws SQLException {
        // Counts every live row of the current user across all task types. syncWorkflow treats a
        // count of 0 as a cache that has never been filled.
        QueryBuilder<WorkflowEntity, Integer> queryBuilder = DaoResolver
                .daoFor(WorkflowEntity.class).queryBuilder();

        Where<WorkflowEntity, Integer> where = queryBuilder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        queryBuilder.orderBy("processLastUpdate", false);
        return queryBuilder.countOf();
    }

    /**
     * 查询未读列表
     */
    public List<WorkflowEntity> queryUnreadList() {
        List<WorkflowEntity> result = new ArrayList<WorkflowEntity>();
        try {
            List<WorkflowEntity> outwork = queryTodo("0");
            if (outwork != null) {
                result.addAll(outwork);
            }
            List<WorkflowEntity> copyto = queryCopyTo("0", 50);
            if (copyto != null) {
                result.addAll(copyto);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询已读列表
     */
    public List<WorkflowEntity> queryReadList() {
        // Same assembly as queryUnreadList, but with readState "1".
        List<WorkflowEntity> result = new ArrayList<WorkflowEntity>();
        try {
            List<WorkflowEntity> outwork = queryTodo("1");
            if (outwork != null) {
                result.addAll(outwork);
            }
            List<WorkflowEntity> copyto = queryCopyTo("1", 50);
            if (copyto != null) {
                result.addAll(copyto);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过uniqueId查询
     * 
     * @param uniqueId
     * @throws SQLException
     */
    public WorkflowEntity queryByUniqueId(String uniqueId, TaskType taskType) throws SQLException {
        // Returns the first match or null. save relies on this result to choose between insert and
        // update.
        QueryBuilder<WorkflowEntity, Integer> builder = DaoResolver.daoFor(WorkflowEntity.class)
                .queryBuilder();
        Where<WorkflowEntity, Integer> where = builder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("uniqueId", uniqueId);
        where.and();
        where.eq("taskType", taskType);
        List<WorkflowEntity> list = builder.query();
        // If several rows match, the first one in the list the query returns is used.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 查询流程某一类型下是否有待办的流程
     * 
     * @param processTypeId
     * @throws SQLException
     */
    public WorkflowEntity queryProcessingByType(String processTypeId) throws SQLException {
        // Finds one open submission (HANDLING, REJECT or WAIT_CONFIRM) of the given process type
        // for the current user. The single row comes from ModelUtil.queryFirst.
        QueryBuilder<WorkflowEntity, Integer> builder = DaoResolver.daoFor(WorkflowEntity.class)
                .queryBuilder();
        Where<WorkflowEntity, Integer> where = builder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("taskType", TaskType.submit);
        where.and();
        where.eq("processTypeId", processTypeId);
        String[] states = new String[] {
                ApprovalState.HANDLING.ordinal() + "", ApprovalState.REJECT.ordinal() + "",
                ApprovalState.WAIT_CONFIRM.ordinal() + "" };
        where.and();
        where.in("currentState", states);
        return ModelUtil.queryFirst(builder);

    }

    /**
     * 多类型处理中查询
     * 
     * @param processTypeIds
     * @throws SQLException
     */
    public WorkflowEntity queryProcessingByTypeIds(Object[] processTypeIds) throws SQLException {
        // A null or empty id array returns null before any query is built.
        if (processTypeIds == null || processTypeIds.length == 0) {
            return null;
        }
        QueryBuilder<WorkflowEntity, Integer> builder = DaoResolver.daoFor(WorkflowEntity.class)
                .queryBuilder();
        Where<WorkflowEntity, Integer> where = builder.where();
        where.eq("own_id", MoaApplication.getInstance2().getCurrentUserId());
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("taskType", TaskType.submit);
        where.and();
        where.in("processTypeId", processTypeIds);
        // Uses the same open-state set as queryProcessingByType, but processTypeId may match any
        // element of the array.
        String[] states = new String[] {
                ApprovalState.HANDLING.ordinal() + "", ApprovalState.REJECT.ordinal() + "",
                ApprovalState.WAIT_CONFIRM.ordinal() + "" };
        where.and();
        where.in("currentState", states);
        return ModelUtil.queryFirst(builder);

    }

    /**
     * 找出与uniqueId,taskType相同的
     * 
     * @param cacheEntities
     * @param taskType
     * @param uniqueId
     */
    private WorkflowEntity findMatching(List<WorkflowEntity> cacheEntities, TaskType taskType,
            String uniqueId) {
        // A linear scan that returns the first entry with the same TaskType (enum compared by
        // identity) and an equal uniqueId. A null list, a null type or an empty id gives null.
        if (cacheEntities == null || taskType == null || TextUtils.isEmpty(uniqueId)) {
            return null;
        }
        for (WorkflowEntity entity : cacheEntities) {
            if (entity != null && entity.taskType == taskType && uniqueId.equals(entity.uniqueId)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns the cached entries that have no counterpart in requestEntities by taskType and
     * uniqueId. For example, cache {A,B,C} and request {B} give {A,C}. A null cache gives an empty
     * list, and a null request list gives every non-null cached entry. Request entries must
     * already carry their taskType, or nothing matches.
     */
    private List<WorkflowEntity> subtractEntities(List<WorkflowEntity> cacheEntities,
            List<WorkflowEntity> requestEntities) {
        List<WorkflowEntity> retEntities = new ArrayList<WorkflowEntity>();
        if (cacheEntities != null) {

            for (WorkflowEntity entity : cacheEntities) {
                if (entity == null) {
                    continue;
                }
                if (findMatching(requestEntities, entity.taskType, entity.uniqueId) == null) {
                    retEntities.add(entity);
                }
            }
        }
        return retEntities;
    }

    /**
     * 拉我发起的和处理中的
     * 
     * @param maxRecord
     */
    public void pullSubmitByMe(int maxRecord, boolean isAsync) {
        // Requests only the MINE list for the current user as submitUser, with sortStartTime "-1"
        // and at most maxRecord items.
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.addParam("method", "get");
        builder.addParam("submitUser", MoaApplication.getInstance2().getCurrentUserId());
        builder.setUrl(WorkflowUrls.getServiceUrl());
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.addParam("queryType", "" + ApprovalListTab.ApprovalListType.MINE.ordinal());
        builder.addParam("sortStartTime", "-1");
        builder.addParam("maxRecord", maxRecord + "");
        builder.setCallback(new HttpAsyncThread.HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(String result) {
                // Only retCode "0" counts as success; any other code just logs retMsg.
                // startUnTreatSync runs in every branch.
                WorkFlowData data = WorkFlowData.parseFromJson(result);
                if (data != null) {
                    // pull success
                    String retCode = data.retCode;
                    String retMsg = data.retMsg;
                    if ("0".equals(retCode)) {
                        List<List<WorkflowEntity>> datas = data.datas;
                        if (datas != null && datas.size() > 0) {
                            // Only the first inner list is used. saveSubmitByMe sends the
                            // table-change broadcast itself.
                            List<WorkflowEntity> submitEntities = datas.get(0);
                            saveSubmitByMe(submitEntities);
                        }
                    } else {
                        // error
                        AppLogger.info(TAG, retMsg);
                    }
                    WorkflowHttpService.startUnTreatSync();
                } else {
                    // error
                    WorkflowHttpService.startUnTreatSync();
                    // A reply that fails to parse still broadcasts the table change. A parsed
                    // reply with a non-"0" code or no lists sends no broadcast from this callback.
                    Intent intent = new Intent("action_workflow_table_change");
                    MoaApplication.getInstance2().sendBroadcast(intent);
                }
            }
        });
        // isAsync selects builder.start(); otherwise runSync() is called.
        if (isAsync) {
            builder.start();
        } else {
            builder.runSync();
        }
    }

    /**
     * Replaces the local set of open submissions with the server's list. Open local submissions
     * missing from that list are deleted, and the others are upserted while keeping the local
     * readState. A null list counts as empty, which deletes every open local submission. The
     * broadcast is sent even when a step throws.
     */
    private void saveSubmitByMe(List<WorkflowEntity> submitEntities) {
        try {
            if (submitEntities == null) {
                submitEntities = new ArrayList<WorkflowEntity>();
            }

            if (submitEntities != null) {
                // 给本地的都设为submit类型
                for (WorkflowEntity entity : submitEntities) {
                    if (entity == null) {
                        continue;
                    }
                    // The type is set before subtractEntities runs because matching compares
                    // taskType, and incoming entries must carry submit to match the cached rows.
                    entity.taskType = TaskType.submit;
                }
                // 找到多余的、并删除
                // 从本地取出处理中的集合
                List<WorkflowEntity> cacheEntities = querySubmitInProgress();
                // Only open states are fetched, so finished submissions in the cache are neither
                // deleted here nor used as a source of readState.
                List<WorkflowEntity> deleteEntities = subtractEntities(cacheEntities, submitEntities);
                if (deleteEntities != null) {
                    for (WorkflowEntity entity : deleteEntities) {
                        if (entity == null) {
                            continue;
                        }
                        deleteByUniqueId(entity.uniqueId, entity.taskType);
                    }
                }
                // 遍历存储至本地
                int size = submitEntities.size();
                for (int i = 0; i < size; i++) {
                    WorkflowEntity workflowEntity = submitEntities.get(i);
                    if (workflowEntity == null) {
                        continue;
                    }
                    // 从缓存中拿readState保存
                    WorkflowEntity oldEntity = findMatching(cacheEntities, workflowEntity.taskType,
                            workflowEntity.uniqueId);
                    if (oldEntity != null) {
                        // The cached readState replaces the one in the server entry, so a read
                        // mark set locally survives the refresh.
                        workflowEntity.readState = oldEntity.readState;
                    }
                    // 做完以上判断再设taskType
                    workflowEntity.taskType = TaskType.submit;
                    // save finds the existing row by uniqueId and type and updates it, or inserts
                    // a new row if there is none.
                    save(workflowEntity);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.info(TAG, ex.toString());
        }
        Intent intent = new Intent("action_workflow_table_change");
        MoaApplication.getInstance2().sendBroadcast(intent);
    }

    /**
     * 拉我发起的和我已处理完的
     * 
     * @param sortStartTime
     * @param maxRecord
     */
    public void pullSubmitHandleOver(String sortStartTime, int maxRecord, boolean isAsync) {
        // Fetches the MINE_HANDLE_OVER list from sortStartTime onward. Unlike
        // saveSubmitHandleOver, which syncWorkflow uses, this callback only upserts entries and
        // deletes no local rows.
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.addParam("method", "get");
        builder.addParam("submitUser", MoaApplication.getInstance2().getCurrentUserId());
        builder.setUrl(WorkflowUrls.getServiceUrl());
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.addParam("queryType", ApprovalListTab.ApprovalListType.MINE_HANDLE_OVER.ordinal() + "");
        builder.addParam("sortStartTime", sortStartTime);// 从什么时候返回数据
        builder.addParam("maxRecord", maxRecord + "");
        builder.setCallback(new HttpAsyncThread.HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(String result) {
                WorkFlowData data = WorkFlowData.parseFromJson(result);
                // A single intent is reused so the extras set while saving reach the one broadcast
                // sent at the end.
                Intent intent = new Intent("action_workflow_table_change");

                if (data != null) {
                    // pull success
                    String retCode = data.retCode;
                    String retMsg = data.retMsg;
                    if ("0".equals(retCode)) {
                        List<List<WorkflowEntity>> datas = data.datas;

                        if (datas != null && datas.size() > 0) {
                            // getInstance returns this same object, since getInstance is the only
                            // place an instance is created.
                            WorkflowCache cache = WorkflowCache.getInstance();
                            try {
                                List<WorkflowEntity> submitEntities = datas.get(0);
                                // 给本地的都设为submit类型
                                if (submitEntities != null && submitEntities.size() > 0) {
                                    for (WorkflowEntity entity : submitEntities) {
                                        if (entity == null) {
                                            continue;
                                        }
                                        entity.taskType = TaskType.submit;
                                    }
                                }
                                // All finished submissions are read so that each incoming entry
                                // can take over its cached readState by uniqueId.
                                if (submitEntities != null && submitEntities.size() > 0) {
                                    // 取出已完成类型的entity数据（类型为submit）
                                    List<WorkflowEntity> cacheEntities = querySubmitFinished(0, Long.MAX_VALUE);

                                    // 遍历存储至本地
                                    int size = submitEntities.size();
                                    for (int i = 0; i < size; i++) {
                                        WorkflowEntity workflowEntity = submitEntities.get(i);
                                        // 从缓存中拿readState保存
                                        WorkflowEntity oldEntity = findMatching(cacheEntities,
                                                workflowEntity.taskType, workflowEntity.uniqueId);
                                        if (oldEntity != null) {
                                            workflowEntity.readState = oldEntity.readState;
                                        }
                                        workflowEntity.taskType = TaskType.submit;
                                        AppLogger.info(TAG, "pullSubmitByMeAndHandleOver:"
                                                + workflowEntity);
                                        cache.save(workflowEntity);
                                    }
                                    // extra_with_data is set only when a non-empty list was saved
                                    // all the way through without an exception.
                                    intent.putExtra("extra_with_data", true);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                AppLogger.info(TAG, ex.toString());
                            }
                        }
                    } else {
                        // error
                        AppLogger.info(TAG, retMsg);
                    }
                }
                // on finish, notify change
                WorkflowHttpService.startUnTreatSync();
                // The broadcast is sent for every reply, parsed or not, and is always flagged with
                // extra_pull_apply_handle_over.
                intent.putExtra("extra_pull_apply_handle_over", true);
                MoaApplication.getInstance2().sendBroadcast(intent);
            }
        });
        if (isAsync) {
            builder.start();
        } else {
            builder.runSync();
        }
    }

    /**
     * syncWorkflow uses this for the second returned list. It works like saveSubmitByMe but over
     * finished submissions: cached finished rows missing from the server list are deleted, then
     * each entry is upserted with its cached readState. extra_with_data marks a run that reached
     * the end without an exception, including a null or empty list; the broadcast is sent either
     * way.
     */
    private void saveSubmitHandleOver(List<WorkflowEntity> submitEntities) {
        Intent intent = new Intent("action_workflow_table_change");
        try {

            if (submitEntities == null) {
                submitEntities = new ArrayList<WorkflowEntity>();
            }
            if (submitEntities != null) {
                // 给本地的都设为submit类型
                for (WorkflowEntity entity : submitEntities) {
                    if (entity == null) {
                        continue;
                    }
                    entity.taskType = TaskType.submit;
                }

                // 取出已完成类型的我发起的
                List<WorkflowEntity> cacheEntities = querySubmitFinished(0, Long.MAX_VALUE);
                // 找到多余的、并删除
                List<WorkflowEntity> deleteEntities = subtractEntities(cacheEntities, submitEntities);
                // Deleting by uniqueId together with the submit type leaves rows of other types
                // for the same item untouched.
                if (deleteEntities != null) {
                    for (WorkflowEntity entity : deleteEntities) {
                        if (entity == null) {
                            continue;
                        }
                        deleteByUniqueId(entity.uniqueId, entity.taskType);
                    }
                }

                int size = submitEntities.size();
                for (int i = 0; i < size; i++) {
                    WorkflowEntity workflowEntity = submitEntities.get(i);
                    // 从缓存中拿readState保存
                    WorkflowEntity oldEntity = findMatching(cacheEntities, workflowEntity.taskType,
                            workflowEntity.uniqueId);
                    if (oldEntity != null) {
                        workflowEntity.readState = oldEntity.readState;
                    }
                    workflowEntity.taskType = TaskType.submit;
                    save(workflowEntity);
                }
                intent.putExtra("extra_with_data", true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        intent.putExtra("extra_pull_apply_handle_over", true);
        MoaApplication.getInstance2().sendBroadcast(intent);
    }

    /**
     * Fetches the WILL_HANDLE list with the current user as actorUser and hands the first list to
     * saveTodo. The reply handling matches pullSubmitByMe.
     */
    public void pullTodo(int maxRecord, boolean isAsync) {
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.addParam("method", "get");
        builder.addParam("actorUser", MoaApplication.getInstance2().getCurrentUserId());
        builder.setUrl(WorkflowUrls.getServiceUrl());
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        builder.addParam("queryType", ApprovalListTab.ApprovalListType.WILL_HANDLE.ordinal() + "");
        builder.addParam("sortStartTime", "-1");
        builder.addParam("maxRecord", maxRecord + "");
        AppLogger.info(TAG, "pullTodoWorkflow-->start");
        builder.setCallback(new HttpAsyncThread.HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(String result) {
                AppLogger.info(TAG, "pullTodoWorkflow-->resultData=" + result);
                WorkFlowData data = WorkFlowData.parseFromJson(result);
                if (data != null) {
                    // pull success
                    String retCode = data.retCode;
                    String retMsg = data.retMsg;
                    if ("0".equals(retCode)) {
                        List<List<WorkflowEntity>> datas = data.datas;
                        if (datas != null && datas.size() > 0) {
                            List<WorkflowEntity> todoEntities = datas.get(0);
                            saveTodo(todoEntities);
                        }
                    } else {
                        // error
                        AppLogger.info(TAG, retMsg);
                    }
                    WorkflowHttpService.startUnTreatSync();
                } else {
                    // error
                    WorkflowHttpService.startUnTreatSync();
                    Intent intent = new Intent("action_workflow_table_change");
                    MoaApplication.getInstance2().sendBroadcast(intent);
                }
            }
        });
        if (isAsync) {
            builder.start();
        } else {
            builder.runSync();
        }
    }

    private void saveTodo(List<WorkflowEntity> todoEntities) {
        try {
            if (todoEntities == null) {
                todoEntities = new ArrayList<WorkflowEntity>();
            }
            if (todoEntities != null) {
                // 给本地的都设为todo类型
                for (WorkflowEntity entity : todoEntities) {
                    if (entity == null) {
                        continue;
                    }
                    entity.taskType = TaskType.todo;
                }
                // 取出待办类型的EntitiyS
                List<WorkflowEntity> cacheEntities = queryTodo(null);
                // 找到多余的，标记为已读
                List<WorkflowEntity> deleteEntities = subtractEntities(cacheEntities, todoEntities);
                if (deleteEntities != null) {
                    for (WorkflowEntity entity : deleteEntities) {
                        if (entity == null) {
                            continue;
                        }
                        entity.readState = "1";
                        save(entity);
                    }
                }
                // 遍历存储至本地
                int size = todoEntities.size();
                for (int i = 0; i < size; i++) {
                    WorkflowEntity workflowEntity = todoEntities.get(i);
                    // 从缓存中拿readState保存
                    WorkflowEntity oldEntity = findMatching(cacheEntities, workflowEntity.taskType,
                            workflowEntity.uniqueId);
                    // When the entry is also in the cached set, its local readState replaces the
                    // server's value.
                    if (oldEntity != null) {
                        workflowEntity.readState = oldEntity.readState;
                    }
                    workflowEntity.taskType = TaskType.todo;
                    save(workflowEntity);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Intent intent = new Intent("action_workflow_table_change");
        MoaApplication.getInstance2().sendBroadcast(intent);
    }

    /**
     * Copy-to entries are only added or updated; none are removed, and no cached readState is
     * carried over. An incoming entry's readState therefore replaces the stored one.
     */
    private void saveCopyTo(List<WorkflowEntity> copyEntities) {
        try {
            if (copyEntities == null) {
                copyEntities = new ArrayList<WorkflowEntity>();
            }
            if (copyEntities != null) {
                int size = copyEntities.size();
                for (int i = 0; i < size; i++) {
                    WorkflowEntity workflowEntity = copyEntities.get(i);
                    workflowEntity.taskType = TaskType.copyto;
                    save(workflowEntity);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = new Intent("action_workflow_table_change");
        // The extra lets receivers tell a copy-to update apart from other table changes.
        intent.putExtra("extra_pull_copyto_workflow", true);
        MoaApplication.getInstance2().sendBroadcast(intent);
    }

    /**
     * 同步工作流入口
     * 
     * @param isAsync
     */
    public void syncWorkflow(boolean isAsync) {
        try {
            // If countAll throws, control jumps to the outer catch and no request is sent.
            long count = countAll();
            Log.i("workflow", "asyncWorkflowEntity-->count=" + count);
            if (count == 0) {
                // 代表本地从未请求过工作流的数据，则把缓存的版本号清零。
                clearVersions();
            }
            HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
            builder.addParam("method", "get");
            String sId = String.valueOf(MoaApplication.getInstance2().getCurrentUserId());
            // The four comma-separated slots line up with the four queryType values. With user id
            // 42 this sends submitUser "42,42,," and actorUser ",,42,42", so the user is the
            // submitter for the first two lists and the actor for the last two.
            builder.addParam("submitUser", sId + "," + sId + ",,");// 我发起的、已完结的
            builder.addParam("actorUser", ",," + sId + "," + sId);// 待办的、抄送到我的
            builder.setUrl(WorkflowUrls.getServiceUrl());
            builder.setMethod(HttpAsyncThread.HttpMethod.GET);
            // The order MINE, MINE_HANDLE_OVER, WILL_HANDLE, CC_TO_ME_UNREAD fixes the index of
            // each returned list and each version that onFinish reads.
            builder.addParam(
                    "queryType",
                    ApprovalListTab.ApprovalListType.MINE.ordinal() + ","
                            + ApprovalListTab.ApprovalListType.MINE_HANDLE_OVER.ordinal() + ","
                            + ApprovalListTab.ApprovalListType.WILL_HANDLE.ordinal() + ","
                            + ApprovalListTab.ApprovalListType.CC_TO_ME_UNREAD.ordinal());
            builder.addParam("sortStartTime", "-1");
            // The page size of WorkFlowApplyListActivity caps each list in the reply.
            builder.addParam("maxRecord", WorkFlowApplyListActivity.pageSize + "");
            {
                // 初始化versionStore
                versionStore = createVersionStore();
                int willVersion = versionStore.getInt("will_version", -1);
                int mineHandleVersion = versionStore.getInt("mine_handle_version", -1);
                int mineVersion = versionStore.getInt("mine_version", -1);
                int unreadVersion = versionStore.getInt("unread_version", -1);

                // cacheV sends the stored versions in the same four-slot order, using -1 for any
                // version never stored.
                builder.addParam("cacheV", mineVersion + "," + mineHandleVersion + ","
                        + willVersion + "," + unreadVersion);
                builder.setCallback(new HttpAsyncThread.HttpCallback() {
                    @Override
                    public void onStart() {
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onFinish(String result) {
                        Log.i("workflow", "asyncWorkflowEntity-->resultData=" + result);
                        WorkFlowData data = WorkFlowData.parseFromJson(result);
                        if (data != null) {
                            // pull success
                            String retCode = data.retCode;
                            String retMsg = data.retMsg;
                            if ("0".equals(retCode)) {
                                List<List<WorkflowEntity>> datas = data.datas;
                                if (datas != null) {
                                    // 本地缓存的版本号
                                    int willVersion = versionStore.getInt("will_version", -1);
                                    int mineVersion = versionStore.getInt("mine_version", -1);
                                    int unreadVersion = versionStore.getInt("unread_version", -1);
                                    int mineHandleVersion = versionStore.getInt("mine_handle_version", -1);
                                    // 接口返回的版本号，没有返回时沿用本地的
                                    int newWillVersion;
                                    int newMineHandleVersion;
                                    int newMineVersion;
                                    int newUnreadVersion;
                                    // Server versions are used only when exactly four arrive.
                                    // Otherwise the local versions are kept, which makes every
                                    // comparison below equal, so no list is saved.
                                    if (data.versions != null && data.versions.length == 4) {
                                        newMineVersion = data.versions[0];
                                        newMineHandleVersion = data.versions[1];
                                        newWillVersion = data.versions[2];
                                        newUnreadVersion = data.versions[3];
                                    } else {
                                        newUnreadVersion = unreadVersion;
                                        newMineVersion = mineVersion;
                                        newMineHandleVersion = mineHandleVersion;
                                        newWillVersion = willVersion;
                                    }

                                    int size = datas.size();
                                    // log build
                                    StringBuilder sb = new StringBuilder("");
                                    // Each list is saved only if it is present and its version
                                    // changed. For example, a stored mine version of -1 and a
                                    // reply of 5 saves datas[0], while a stored unread version of
                                    // 3 and a reply of 3 skips datas[3] even when it holds
                                    // entries.
                                    if (size > 0) {
                                        if (mineVersion != newMineVersion && datas.get(0) != null) {
                                            saveSubmitByMe(datas.get(0));
                                            sb.append(
                                                    "SubmitByMeAndHandling "
                                                            + "data size = "
                                                            + (datas.get(0) != null ? datas.get(0)
                                                                    .size() : 0)).append("  ");
                                        }
                                    }
                                    if (size > 1) {
                                        if (mineHandleVersion != newMineHandleVersion
                                                && datas.get(1) != null) {
                                            // saveSubmitHandleOver deletes finished local
                                            // submissions that are missing from this list, which
                                            // the standalone pullSubmitHandleOver does not do.
                                            saveSubmitHandleOver(datas.get(1));
                                            sb.append(
                                                    "SubmitByMeAndHandleOver "
                                                            + "data size = "
                                                            + (datas.get(1) != null ? datas.get(1)
                                                                    .size() : 0)).append("  ");
                                        }
                                    }
                                    if (size > 2) {
                                        if (willVersion != newWillVersion
                                                && datas.get(2) != null) {
                                            saveTodo(datas.get(2));
                                            sb.append(
                                                    "Todo " + "data size = "
                                                            + (datas.get(2) != null ? datas.get(2)
                                                                    .size() : 0)).append("  ");
                                        }
                                    }
                                    if (size > 3) {
                                        if (unreadVersion != newUnreadVersion
                                                && datas.get(3) != null) {
                                            // saveCopyTo only adds or updates rows, so copy-to
                                            // rows already cached stay in place.
                                            saveCopyTo(datas.get(3));
                                            sb.append(
                                                    "CopyTo " + "data size = "
                                                            + (datas.get(3) != null ? datas.get(3)
                                                                    .size() : 0)).append("  ");
                                        }
                                    }
                                    // save version info
                                    versionStore.putInt("will_version", newWillVersion);
                                    // The new versions are stored after the saves, including those
                                    // for lists that were skipped or absent from datas. The save
                                    // routines catch their own exceptions, so a version is
                                    // recorded even when its list failed to save.
                                    versionStore.putInt("mine_handle_version", newMineHandleVersion);
                                    versionStore.putInt("mine_version", newMineVersion);
                                    versionStore.putInt("unread_version", newUnreadVersion);

                                    AppLogger.info(TAG, sb.toString());
                                }
                            } else {
                                // A non-"0" code broadcasts the change without touching the cache
                                // or the stored versions.
                                Intent intent = new Intent("action_workflow_table_change");
                                MoaApplication.getInstance2().sendBroadcast(intent);
                                AppLogger.info("tag_data_api",
                                        "async workflow failure, return msg is " + retMsg);
                            }
                            // on finish, notify change
                            WorkflowHttpService.startUnTreatSync();
                        } else {
                            // A reply that fails to parse broadcasts the change but skips
                            // startUnTreatSync, unlike the other branches.
                            Intent intent = new Intent("action_workflow_table_change");
                            MoaApplication.getInstance2().sendBroadcast(intent);
                        }
                    }
                });
            }
            // isAsync selects builder.start(); otherwise runSync() is called.
            if (isAsync) {
                builder.start();
            } else {
                builder.runSync();
            }
        } catch (Exception e) {
            // Any exception raised while reading the count or building the request is logged, and
            // this sync is abandoned.
            AppLogger.error("[asyncWorkflowEntity]异常", e);
        }
    }
}
