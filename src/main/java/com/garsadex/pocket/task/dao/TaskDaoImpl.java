/*
 * Stores and reads tasks through ORMLite, with TaskDaoUtils converting between a task's object
 * fields and its stored JSON and blob columns on every write and read. Insert and update stamp
 * each task with the current user and client id before writing. Read queries keep only rows not
 * marked deleted, apply the owner/client filter from DaoUtils and rebuild the object fields of
 * each row. The two main-page lists are further narrowed to tasks where the current user is a head
 * or member person. Deletion is either a physical delete by server id, which can pull in subtasks,
 * or a logical delete. Batch saves go through ORMLite batch calls and may then trigger the
 * untreated-task count.
 */
package com.garsadex.pocket.task.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.moacache.core.CacheManager;
import com.garsadex.moacache.annotation.CacheCondition;
import com.garsadex.moacache.annotation.CacheData;
import com.garsadex.moacache.annotation.CacheFunt;
import android.content.Intent;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskUntreatedEvents;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class TaskDaoImpl extends BaseDao2<Task> {
    public static TaskDaoImpl INSTANCE = new TaskDaoImpl();

    /**
     * newObj holds the values to write and oldObj only supplies the row id. Returns -1 if either
     * is null, otherwise the id of the updated row.
     */
    @CacheData(dataIndex = 2, pattern = 3, module = Task.class)
    @Override
    public long update(Dao dao, Object newObj, Object oldObj) throws SQLException {
        Task task = (Task) newObj, task2 = (Task) oldObj;
        if (task == null || task2 == null) {
            return -1;
        }
        // The object fields must be serialized into their columns before the write, or the stored
        // JSON and blob would keep their previous values.
        TaskDaoUtils.serializeTaskFields(task);

        // The owner and client id are overwritten only when the application reports a positive
        // value, so a value of 0 keeps whatever the task already carried.
        long uid = MoaApplication.getInstance2().getCurrentUserId();
        if (uid > 0) {
            task.setOwnId(uid);
        }

        long currentDid = MoaApplication.getInstance2().getCurrentDid();
        if (currentDid > 0) {
            task.clientId = currentDid;
        }

        // ORMLite's update matches rows by id, so copying the old id makes the write replace the
        // existing row instead of missing it.
        task.setId(task2.getId());
        ((Dao) dao).update(task);
        return task.id;
    }

    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        Task task = (Task) obj;
        if (task == null) {
            AppLogger.info("TaskDaoImpl", "insert task is null ");
            return -1;
        }

        TaskDaoUtils.serializeTaskFields(task);

        // The creator's server id is stored as text, so a creator with serverId 42 gives createdBy
        // "42".
        if (task.creator != null) {
            task.createdBy = task.creator.serverId + "";
        }
        long uid = MoaApplication.getInstance2().getCurrentUserId();
        if (uid > 0) {
            task.setOwnId(uid);
        }

        long currentDid = MoaApplication.getInstance2().getCurrentDid();
        if (currentDid > 0) {
            task.clientId = currentDid;
        }
        // createIfNotExists returns the existing row when one with this id is already stored, and
        // in that case the new values are not written.
        Task ret = (Task) ((Dao) dao).createIfNotExists(task);
        return ret.id;
    }

    /**
     * Returns null for a null or empty set, and also when the query throws before any result is
     * assigned, since the exception is only logged.
     */
    public List<Task> queryByServerIds(Set<Long> serverIds) {
        List<Task> tasks = null;
        if (serverIds == null || serverIds.size() == 0) {
            return tasks;
        }
        try {
            Dao<Task, Integer> dao = DaoResolver.daoFor(Task.class);
            QueryBuilder<Task, Integer> taskQueryBuilder = dao.queryBuilder();
            Where<Task, Integer> where = taskQueryBuilder.where();
            where.eq("is_delete", IsDelete.NO);
            where.and();
            where.in("server_id", serverIds);
            DaoUtils.addOwnerClientFilter(where);
            tasks = taskQueryBuilder.query();
            for (Task task : tasks) {
                TaskDaoUtils.deserializeTaskFields(task);
            }
        } catch (Exception e) {
            AppLogger.info("TaskDaoImpl", "queryByServerid:" + e.toString());
        }

        return tasks;
    }

    /**
     * Server ids of 0 or less are rejected without a query. A missing row gives null, which
     * deserializeTaskFields accepts.
     */
    public Task queryByServerId(long serverId) {
        if (serverId <= 0) {
            return null;
        }

        Task task = null;
        try {
            Dao<Task, Integer> dao = DaoResolver.daoFor(Task.class);
            QueryBuilder<Task, Integer> taskQueryBuilder = dao.queryBuilder();
            Where<Task, Integer> where = taskQueryBuilder.where();
            where.eq("is_delete", IsDelete.NO);
            where.and();
            where.eq("server_id", serverId);
            DaoUtils.addOwnerClientFilter(where);
            task = ModelUtil.queryFirst(taskQueryBuilder);
            TaskDaoUtils.deserializeTaskFields(task);
        } catch (Exception e) {
            AppLogger.info("TaskDaoImpl", "queryByServerid:" + e.toString());
        }

        return task;
    }

    /**
     * SQL errors propagate to the caller here instead of being logged as in the other lookups.
     */
    public List<Task> queryByServerIdList(List<Long> serverIds) throws SQLException {
        Dao<Task, Integer> dao = DaoResolver.daoFor(Task.class);
        QueryBuilder<Task, Integer> taskQueryBuilder = dao.queryBuilder();
        Where<Task, Integer> where = taskQueryBuilder.where();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        where.and();
        where.in("server_id", serverIds);
        List<Task> tasks = where.query();
        if (tasks != null) {
            for (Task task : tasks) {
                TaskDaoUtils.deserializeTaskFields(task);
            }
        }
        return tasks;
    }

    /**
     * Only negative ids are rejected, so an id of 0 still runs a query.
     */
    public Task queryById(int id) {
        if (id < 0) {
            return null;
        }

        Task task = null;
        try {
            Dao<Task, Integer> dao = DaoResolver.daoFor(Task.class);
            QueryBuilder<Task, Integer> taskQueryBuilder = dao.queryBuilder();
            Where<Task, Integer> where = taskQueryBuilder.where();
            where.eq("is_delete", IsDelete.NO);
            where.and();
            where.eq("id", id);
            DaoUtils.addOwnerClientFilter(where);
            task = ModelUtil.queryFirst(taskQueryBuilder);
            TaskDaoUtils.deserializeTaskFields(task);
        } catch (Exception e) {
            AppLogger.info("TaskDaoImpl", "queryBtServerid:" + e.toString());
        }
        return task;
    }

    /**
     * Lists finished top-level tasks (parent_serverid 0) that have a server id, newest finish time
     * first. The offset argument is used as the row limit. A positive lastFinishServerId pages
     * backwards through rows with a smaller f_task_finish_id. Because of the contact filter at the
     * end, the result can be shorter than the limit: with a limit of 20 and 5 fetched tasks where
     * the user is neither head nor member, 15 come back.
     */
    public List<Task> querySuccessMainTasks(long offset, long lastFinishServerId) {
        List<Task> tasks = null;
        try {
            Dao<Task, Integer> dao = DaoResolver.daoFor(Task.class);
            QueryBuilder<Task, Integer> taskQueryBuilder = dao.queryBuilder();
            Where<Task, Integer> where = taskQueryBuilder.where();
            where.eq("is_delete", IsDelete.NO);
            where.and();
            where.gt("server_id", 0);
            // With 0 or less, the finish id only has to exceed that value, which starts the list
            // from the first page.
            if (lastFinishServerId > 0) {
                where.and();
                where.lt("f_task_finish_id", lastFinishServerId);
            } else {
                where.and();
                where.gt("f_task_finish_id", lastFinishServerId);//查询所有的任务
            }
            where.and();
            where.eq("parent_serverid", 0);
            DaoUtils.addOwnerClientFilter(where);
            where.and();
            where.eq("f_task_status", Task.TaskStatue.TS_FINISHED);
            taskQueryBuilder.limit(offset);
            taskQueryBuilder.orderBy("f_task_finish_time", false);
            tasks = taskQueryBuilder.query();
            if (tasks != null && tasks.size() > 0) {
                for (Task task : tasks) {
                    TaskDaoUtils.deserializeTaskFields(task);
                }
            }

        } catch (SQLException e) {
            AppLogger.info("TaskDaoImpl", "querySuccessMainTask exception:"
                    + e.toString());
        }
        return filterByCurrentContact(tasks);
    }

    /**
     * Lists every unfinished, not deleted top-level task, newest created first, then keeps only
     * those involving the current user. The cache key matches the one clearUnFinishTaskCache
     * removes.
     */
    @CacheFunt(key = "UnFinishTask", module = Task.class, pattern = 1)
    public List<Task> querySuccessMainPageUnFinishTask() {
        AppLogger.info("TaskDaoImpl", "querySuccessMainPageUnFinishTask");
        List<Task> tasks = null;
        try {
            // The printed timings separate database time from JSON conversion time and have no
            // effect on the result.
            long start = System.currentTimeMillis();
            System.out.println("querySuccessMainPageUnFinishTask-->start:" + start);
            Dao<Task, Integer> dao = DaoResolver.daoFor(Task.class);
            QueryBuilder<Task, Integer> taskQueryBuilder = dao.queryBuilder();
            Where<Task, Integer> where = taskQueryBuilder.where();
            // 仅查询未完成的任务
            where.ne("f_task_status", Task.TaskStatue.TS_FINISHED);
            where.and();
            where.eq("is_delete", IsDelete.NO);
            where.and();
            where.eq("parent_serverid", 0);
            DaoUtils.addOwnerClientFilter(where);
            taskQueryBuilder.orderBy("created_time", false);
            tasks = taskQueryBuilder.query();
            System.out.println("querySuccessMainPageUnFinishTask-->数据库查询时间:" + (System.currentTimeMillis() - start));

            start = System.currentTimeMillis();
            if (tasks != null && tasks.size() > 0) {
                for (Task task : tasks) {
                    TaskDaoUtils.deserializeTaskFields(task);
                }
            }
            System.out.println("querySuccessMainPageUnFinishTask-->json对象装换时间:" + (System.currentTimeMillis() - start));


        } catch (SQLException e) {
            AppLogger.info("TaskDaoImpl", "querySuccessMainTask exception:"
                    + e.toString());
        }
        return filterByCurrentContact(tasks);
    }

    public List<Task> createEmptyTaskList(){
        return  new ArrayList<Task>();
    }

    /**
     * Deletes the given main tasks together with the subtasks listed in their stored subTaskIds.
     * For example, ids [10] with task 10 holding subTaskIds [11, 12] delete server ids 10, 11 and
     * 12. Only main tasks that are not marked deleted contribute their subtasks.
     */
    @CacheData(dataIndex = 1, dataType = 1, pattern = 2, module = Task.class)
    public void delMainTask(List<Long> delIds) throws SQLException {
        if (delIds == null || delIds.size() == 0) {
            return;
        }
        List<Long> delTaskRelIds = new ArrayList<Long>();
        delTaskRelIds.addAll(delIds);
        // The set removes duplicate ids before the lookup. Duplicates in the delete list do no
        // harm, because they only repeat values in an IN clause.
        List<Task> mainTasks = queryByServerIds(new HashSet<Long>(delIds));
        for (Task task : mainTasks) {
            if (task != null && task.subTaskIds != null && task.subTaskIds.size() > 0) {
                delTaskRelIds.addAll(task.subTaskIds);
            }
        }
        //删除主任务及其子任务
        batchDeleteByServerIds(delTaskRelIds);
    }

    @CacheData(dataIndex = 2, dataType = 1, pattern = 2, module =
            Task.class)
    @Override
    public int deleteByServerId(Class<?> clazz, long serverId) throws SQLException {
        return super.deleteByServerId(clazz, serverId);
    }

    /**
     * 逻辑删除: 把这些服务器 id 的任务标为已删除 (当前用户的数据范围内), 并清掉未完成任务的缓存.
     */
    public void logicDeleteTasks(List<Long> serverIds) throws SQLException {
        if (serverIds == null || serverIds.isEmpty()) {
            return;
        }
        Dao<Task, Integer> dao = DaoResolver.daoFor(Task.class);
        UpdateBuilder<Task, Integer> builder = dao.updateBuilder();
        builder.updateColumnValue("is_delete", IsDelete.YES);
        Where<Task, Integer> where = builder.where();
        where.in("server_id", serverIds);
        DaoUtils.addOwnerClientFilter(where);
        builder.update();
        // The cached unfinished-task list would otherwise still hold the tasks just marked
        // deleted.
        clearUnFinishTaskCache();
    }

    /** 通知界面: 未完成的任务有变化 */
    public void notifyTaskChanged() {
        MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.UNFINISH_TASK_CHANGE));
    }

    /**
     * Physically removes the rows with these server ids within the owner/client scope. Returns
     * true only when at least one row was deleted, and false for a null list or when nothing
     * matched. It is synchronized together with batchInsertOrUpdate on this instance.
     */
    public synchronized boolean batchDeleteByServerIds(List<Long> delIds) throws SQLException {
        boolean isSuc = false;
        if (delIds == null) {
            AppLogger.info("TaskDaoImpl", "batchDel delIds == null");
            return isSuc;
        }
        Dao<Task, Integer> dao = DaoResolver.daoFor(Task.class);
        DeleteBuilder<Task, Integer> taskQueryBuilder = dao.deleteBuilder();
        Where<Task, Integer> where = taskQueryBuilder.where();
        where.in("server_id", delIds);
        DaoUtils.addOwnerClientFilter(where);
        int ret = taskQueryBuilder.delete();
        if (ret > 0) {
            isSuc = true;
        }
        return isSuc;
    }

    @CacheCondition(paramerIndex = 1, value = "true", operator = "==", dataType = "Boolean")
    @CacheFunt(key = "UnFinishTask", module = Task.class, pattern = 2)
    public synchronized boolean batchInsertOrUpdate(boolean isCleanCache, List<Task> tasks) throws SQLException {
        BatchTaskHandler optimize = new BatchTaskHandler();
        optimize.setBatchSize(15);
        boolean ret = optimize.batchProcess(tasks);
        notifyIfPending(tasks, ret);
        return ret;
    }

    /**
     * Notifies the untreated-task listeners once if any saved task is still initial or in progress.
     */
    private void notifyIfPending(List<Task> tasks, boolean ret) {
        if (ret) {
            for (Task task : tasks) {
                if (task != null && (task.taskStatue == Task.TaskStatue.TS_INIT || task.taskStatue == Task.TaskStatue.TS_HANDING)) {
                    // The returned count is discarded, and the break makes sure this call runs
                    // only once however many pending tasks there are.
                    new TaskUntreatedEvents().getStoredCount();
                    break;
                }
            }
        }
    }

    /**
     * Keeps tasks whose head or member list contains a contact equal to one carrying only the
     * current user's server id, so the match depends on SimpleContact equality. Null entries are
     * dropped. A null or empty list is returned unchanged. For example, with user 7, a task with
     * heads [3] and members [7] is kept, and one with heads [3] and no members is dropped.
     */
    public List<Task> filterByCurrentContact(List<Task> tasks) {
        if (tasks != null && tasks.size() > 0) {
            List<Task> curTask = new ArrayList<Task>();
            SimpleContact my = new SimpleContact();
            my.serverId = MoaApplication.getInstance2().getCurrentUserId();
            for (Task task : tasks) {
                if (task == null) {
                    continue;
                }
                // 过滤负责人和参与人
                if (task.headPersons == null || task.headPersons.size() <= 0
                        || !task.headPersons.contains(my)) {
                    if (task.memberPersons == null || task.memberPersons.size() <= 0
                            || !task.memberPersons.contains(my)) {
                        continue;
                    }
                }
                curTask.add(task);
            }
            tasks = curTask;
        }
        return tasks;
    }

    /**
     * This drops the entry stored under the same key that querySuccessMainPageUnFinishTask is
     * annotated with.
     */
    public void clearUnFinishTaskCache() {
        CacheManager.getInstance().removeByKey(Task.class, "UnFinishTask");
    }

    /**
     * Runs each batch inside ORMLite's callBatchTasks. Any exception from that call is printed and
     * reported as false.
     */
    private class BatchTaskHandler extends BatchTaskOptimize<Task> {
        @Override
        public boolean processBatch(final List<Task> tasks) {
            boolean ret = false;
            try {
                ret = DaoResolver.daoFor(Task.class).callBatchTasks(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return handleAllTasks();
                    }

                    // Saves every non-null task by server id. A save that throws or returns an id
                    // of 0 or less marks the batch false, but the loop goes on, so the remaining
                    // tasks are still saved. Null entries are skipped without affecting the
                    // result.
                    public Boolean handleAllTasks() throws Exception {
                        DaoResolver.daoFor(Task.class);
                        boolean result = true;
                        for (Task task : tasks) {
                            if (task == null) {
                                continue;
                            }
                            long id = 0;
                            try {
                                id = save(task, task.serverId);
                            } catch (Exception e) {
                                AppLogger.info("TaskDaoImpl", "batchHandle exception:" + e.toString());
                            }

                            if (id <= 0) {
                                result = false;
                            }
                        }
                        return result;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

}
