package com.garsadex.pocket.expenses.dao;

import com.garsadex.pocket.expenses.pojo.Expense;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores expenses tagged by the list they came from (expenseType 0, 10 or 20); removing a row from
 * one list only clears that list's flag.
 */
public abstract class ExpenseDao {


    /**
     * 保存报销
     *
     * @param expense
     * @param expenses
     */
    public synchronized void save(Expense expense, List<Expense> expenses, Integer expenseType) throws SQLException {
        // A single expense is written before the batch; either argument may be null and is then
        // skipped, so passing both null does nothing.
        if (expense != null) {
            // Runs under this method's lock, so concurrent saves through the same instance do not
            // interleave the lookup-then-write in insertOrUpdate.
            insertOrUpdate(expense, expenseType);
        }
        if (expenses != null) {
            batchInsertOrUpdate(expenses, expenseType);
        }
    }

    /**
     * 保存报销信息
     * <p/>
     * 该方法不会删除数据，只插入或更新;
     *
     * @param expense
     * @return 所插入或更新报销的id
     */
    protected abstract long insertOrUpdate(Expense expense, Integer expenseType) throws SQLException;

    /**
     * 批量保存报销信息
     *
     * @param expenses
     * @return
     */
    protected abstract boolean batchInsertOrUpdate(List<Expense> expenses, Integer expenseType) throws SQLException;

    /**
     * 通过serverid查询报销信息
     *
     * @param serverId
     * @return
     */
    public abstract Expense queryByServerId(String serverId) throws SQLException;


    /**
     * 查询我的报销中审批中的报销列表
     *
     * @return 返回结果不会为null
     */
    public abstract List<Expense> queryMyCreateProcessing() throws SQLException;

    /**
     * 查询我的报销中审批中的报销数量
     *
     * @return
     * @throws SQLException
     */
    public abstract long queryMyCreateProcessingNum() throws SQLException;

    /**
     * 查询我的报销中已完成的报销列表
     *
     * @param prevTime             上一组最后一条报销的审批时间，没有为0
     * @param reqCreateTime        如果prevTime为0，就传0， 否则就当前用户最后一条服务器数据创建时间
     * @param lastExpenseStatus    上一组最后一条的报销报销状态，没有，传-1
     * @param limitCount           每次拉取的个数
     * @return 返回结果不会为null
     */
    public abstract List<Expense> queryMyCreateFinish(long prevTime, long reqCreateTime, int lastExpenseStatus, int limitCount) throws SQLException;


    /**
     * 查找等待我审批的列表
     *
     * @return 返回结果不会为null
     */
    public abstract List<Expense> queryMyApprovalWaiting() throws SQLException;

    /**
     * 查询等待我审批的数量
     *
     * @return
     * @throws SQLException
     */
    public abstract long queryMyApprovalWaitingNum() throws SQLException;


    /**
     * 按serverId清除报销对应类型的标记
     *
     * @param serverId
     */
    public abstract void deleteByServerId(String serverId, Integer expenseType) throws SQLException;


    /**
     * 批量清除报销对应类型的标记
     *
     * @param serverIds
     */
    public abstract void batchDelete(List<String> serverIds, Integer expenseType) throws SQLException;

    /**
     * 更新报销的群组id
     *
     * @param serverId
     * @param gid
     * @throws SQLException
     */
    public abstract void updateGid(String serverId, long gid) throws SQLException;


}
