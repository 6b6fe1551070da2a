/*
 * Keeps expense records in a local ORMLite table, with reads and most writes scoped to the current
 * owner and client through DaoUtils filters. Every save goes through insertOrUpdate, which looks
 * the expense up by server id and then either inserts it or merges it into the stored row. Before
 * storing, nested objects are flattened to JSON text by ExpenseJsonHelper, and every read turns
 * them back into objects. The role flags is_my_create, is_my_approval and is_my_pay are set per
 * expense type (0, 10, 20) on save, and the delete methods clear a flag instead of removing rows.
 */
package com.garsadex.pocket.expenses.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.log.Ln;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ExpenseDaoImpl extends ExpenseDao {
    /**
     * Shared instance, created lazily by getExpenseDao.
     */
    private static ExpenseDao _instance;

    public static ExpenseDao getExpenseDao() {
        if (_instance == null) {
            _instance = new ExpenseDaoImpl();
        }
        return _instance;
    }

    /**
     * Throws IllegalArgumentException for a null expense or server id. The lookup uses
     * queryByServerId, which applies the owner/client filter, so a row with the same server id
     * under another owner is not found and a new row is inserted. Returns the local row id from
     * whichever path runs.
     */
    @Override
    protected long insertOrUpdate(Expense expense, Integer expenseType) throws SQLException {
        Ln.i("interface", "[insertOrUpdate]expense=" + expense
                + "expenseType=" + expenseType);
        if (expense == null) throw new IllegalArgumentException("Expense is null");
        if (expense.serverId == null) {
            throw new IllegalArgumentException("Expense.serverId is null");
        }
        long res;
        Dao<?, Integer> dao = DaoResolver.daoFor(Expense.class);
        Expense exist = this.queryByServerId(expense.serverId);
        if (null == exist) {
            res = insertNew(dao, expense,expenseType);
        } else {
            res = updateExisting(dao, expense, exist, expenseType);
        }
        Ln.i("interface", "[ExpenseDaoImpl insertOrUpdate]synchronized end");
        return res;
    }

    /**
     * Merges an incoming expense into an existing row. Role flags are first copied from the stored
     * row and then the new type is applied, so a row saved as type 0 and later as type 10 ends
     * with both isMyCreate and isMyApproval at 1. Returns -1 only when expense is null.
     */
    public long updateExisting(Dao<?, Integer> dao, Expense expense, Expense exist, Integer expenseType) throws SQLException {
        Ln.i("interface", "[update]expense=" + expense
                + "exist=" + exist
                + "expenseType=" + expenseType);
        if (expense == null) {
            Ln.w("[update]expense == null!!!");
            return -1;
        }

        ExpenseJsonHelper.serializeExpense(expense);

        //合并数据
        ExpenseJsonHelper.copyMyFlags(expense,exist,expenseType);

        // Owner and client ids are stamped only when the application reports positive values;
        // otherwise the incoming expense keeps whatever it carried.
        long ownId = ApplicationUtils.getServerId();
        if (ownId > 0) {
            expense.setOwnId(ownId);
        }

        long did = ApplicationUtils.getDid();
        if (did > 0) {
            expense.clientId = did;
        }
        // Reusing the stored primary key is what makes update target the existing row rather than
        // a row matching the incoming object's id.
        expense.setId(exist.id);
        ((Dao<Expense, Integer>) dao).update(expense);
        Ln.i("interface", "[update]end");
        return expense.id;
    }

    /**
     * Inserts a new row with only the flag for the given type raised; other flags keep the
     * incoming object's values. Returns -1 for a null expense.
     */
    public long insertNew(Dao<?, Integer> dao, Expense expense, Integer expenseType) throws SQLException {
        Ln.i("interface", "[insert]expense=" + expense
                + "expenseType=" + expenseType);
        if (expense == null) {
            Ln.w("[insert]expense == null!!!");
            return -1;
        }
        ExpenseJsonHelper.serializeExpense(expense);

        //设置报销类型标记
        ExpenseJsonHelper.applyExpenseType(expense,expenseType);
        long ownId = ApplicationUtils.getServerId();
        if (ownId > 0) {
            expense.setOwnId(ownId);
        }

        long did = ApplicationUtils.getDid();
        if (did > 0) {
            expense.clientId = did;
        }
        // createIfNotExists inserts unless a row with the object's id already exists, in which
        // case that row is returned, so the result is the id ORMLite reports.
        Expense local = ((Dao<Expense, Integer>) dao).createIfNotExists(expense);
        Ln.i("interface", "[insert]end");
        return local.id;
    }


    /**
     * Returns the first row with this server id for the current owner/client, with its JSON fields
     * deserialized, or null when none matches. A null server id throws IllegalArgumentException.
     */
    @Override
    public Expense queryByServerId(String serverId) throws SQLException {
        Ln.i("interface", "[queryByServerId]serverId=" + serverId);
        if (serverId == null) {
            throw new IllegalArgumentException("serverId must != null");
        }

        Expense res;
        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Expense.class).queryBuilder();
        Where<?, Integer> where = builder.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        List<Expense> qres = (List<Expense>) builder.query();
        if (qres != null && qres.size() >= 1) {
            res = qres.get(0);
            ExpenseJsonHelper.deserializeExpense(res);
        } else {
            res = null;
        }
        Ln.i("interface", "[queryByServerId]end result == " + (res == null ? "null" : res.getId()));
        return res;
    }


    /**
     * Does not remove the row; it sets the role flag for the type back to 0 (0 to is_my_create, 10
     * to is_my_approval, 20 to is_my_pay). Null server id or type throws IllegalArgumentException.
     */
    @Override
    public void deleteByServerId(String serverId, Integer expenseType) throws SQLException {
        Ln.i("interface", "[deleteByServerId]serverId=" + serverId + "expenseType=" + expenseType);
        if (serverId == null) {
            throw new IllegalArgumentException("serverId must != null");
        }
        if (expenseType == null) {
            throw new IllegalArgumentException("expenseType is null ");
        }
        UpdateBuilder builder = DaoResolver.daoFor(Expense.class).updateBuilder();
        Where where = builder.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        switch (expenseType) {
            case 0:
                builder.updateColumnValue("is_my_create", 0);
                break;
            case 10:
                builder.updateColumnValue("is_my_approval", 0);
                break;
            case 20:
                builder.updateColumnValue("is_my_pay", 0);
                break;
            default:
                break;
        }
        int res = builder.update();
        Ln.i("interface", "[deleteByServerId]result=" + res);
    }

    /**
     * Same flag clearing as deleteByServerId, applied to every row whose server id is in the list,
     * within the owner/client restriction.
     */
    @Override
    public void batchDelete(List<String> serverIds, Integer expenseType) throws SQLException {
        Ln.i("interface", "[batchDelete]serverIds=" + serverIds + "expenseType=" + expenseType);
        if (expenseType == null) {
            throw new IllegalArgumentException("expenseType is null ");
        }
        UpdateBuilder builder = DaoResolver.daoFor(Expense.class).updateBuilder();
        Where where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.in("server_id", serverIds);
        switch (expenseType) {
            case 0:
                builder.updateColumnValue("is_my_create", 0);
                break;
            case 10:
                builder.updateColumnValue("is_my_approval", 0);
                break;
            case 20:
                builder.updateColumnValue("is_my_pay", 0);
                break;
            default:
                break;
        }
        int res = builder.update();
        Ln.i("interface", "[batchDelete]result=" + res);
    }

    /**
     * Hands the list to BatchTaskOptimize, whose processBatch callback receives lists of expenses
     * and writes each one inside ORMLite callBatchTasks. A batch reports false if any item throws
     * SQLException or yields an id of 0 or less; null items are skipped. An exception from
     * callBatchTasks is logged and also turns into false. The overall result is what batchProcess
     * returns.
     */
    @Override
    protected boolean batchInsertOrUpdate(final List<Expense> expenses, final Integer expenseType) throws SQLException {
        Ln.i("interface", "[batchInsertOrUpdate]expenseType=" + expenseType);
        boolean res = false;
        BatchTaskOptimize<Expense> batchOpt = new BatchTaskOptimize<Expense>() {
            @Override
            public boolean processBatch(final List<Expense> batch) {
                boolean res = true;
                try {
                    res = DaoResolver.daoFor(Expense.class).callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            boolean result = true;
                            for (Expense expense : batch) {
                                if (expense != null) {
                                    long saveres = 0;
                                    try {
                                        // The SQLException is caught per item so later items in
                                        // the batch are still written; saveres stays 0 and marks
                                        // the batch as failed.
                                        saveres = insertOrUpdate(expense,expenseType);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    if (saveres <= 0) {
                                        result = false;
                                    }
                                }
                            }
                            return result;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    res = false;
                }
                return res;
            }
        };
        res = batchOpt.batchProcess(expenses);
        return res;
    }

    @Override
    public List<Expense> queryMyCreateProcessing() throws SQLException {
        Ln.i("interface", "[queryMyCreateProcessing]");
        List<Expense> res = null;
        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Expense.class).queryBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.in("is_my_create", 1);
        where.and();
        where.in("status", 0, 12);
        builder.orderBy("last_approval_time", false);
        builder.orderBy("created_time", false);
        res = (List<Expense>) builder.query();
        if (null == res) {
            res = new ArrayList<Expense>();
        }
        for (Expense expense : res) {
            ExpenseJsonHelper.deserializeExpense(expense);
        }
        return res;
    }

    /**
     * Counts the same rows that queryMyCreateProcessing returns, without loading them.
     */
    @Override
    public long queryMyCreateProcessingNum() throws SQLException {
        Ln.i("interface", "[queryMyCreateProcessingNum]");
        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Expense.class).queryBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("is_my_create", 1);
        where.and();
        where.in("status", 0, 12);
        return builder.countOf();
    }

    /**
     * Pages through my finished expenses (status 30 and 40) using a cursor of the previous page's
     * last row. Rows sort by status ascending, so all 30 rows come before 40 rows, each group by
     * descending approval then creation time. Example: the first call passes prevTime 0 and gets
     * all 30 and 40 rows; if the last one has status 30, approval time T and creation time C, the
     * next call returns every 40 row plus 30 rows older than (T, C).
     */
    @Override
    public List<Expense> queryMyCreateFinish(long prevTime, long reqCreateTime, int lastExpenseStatus, int limitCount) throws SQLException {
        Ln.i("interface", "[queryMyCreateFinish]prevTime=" + prevTime
                + "reqCreateTime=" + reqCreateTime
                + "lastExpenseStatus=" + lastExpenseStatus
                + "count=" + limitCount);
        //没有上一组数据时按已批准状态查询
        if (prevTime <= 0) {
            // With no previous page the status becomes 30, which together with prevTime of 0 falls
            // through to the final branch and selects every finished row, whatever status the
            // caller passed.
            lastExpenseStatus = 30;
        }
        List<Expense> res = null;
        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Expense.class).queryBuilder();
        Where where = builder.where();

        // The cursor test, approval time below prevTime or equal with creation time below
        // reqCreateTime, follows the sort order so the page starts right after the previous last
        // row. After a status 40 row only older 40 rows remain.
        if (lastExpenseStatus == 40) { //最后一条是打款状态的，按approval_time，created_time查
            where.eq("status", 40);
            where.and();
            where.or(
                    where.lt("last_approval_time", prevTime),
                    where.eq("last_approval_time", prevTime).and().lt("created_time", reqCreateTime));
        } else if (prevTime > 0 && lastExpenseStatus == 30) {  //最后一条已批准的报销状态，打款或者已批准的
            where.or(
                    where.eq("status", 40),
                    where.eq("status", 30).and().or(
                            where.lt("last_approval_time", prevTime),
                            where.eq("last_approval_time", prevTime).and().lt("created_time", reqCreateTime)));
        } else {  //其他情况，查询全部已批准和已打款的
            where.in("status", 30, 40);
        }

        DaoUtils.addOwnerClientFilter(where);

        where.and();
        where.eq("is_my_create", 1);

        //按状态升序排序
        builder.orderBy("status", true);
        builder.orderBy("last_approval_time", false);
        builder.orderBy("created_time", false);
        // A limit of 0 or less returns every matching row.
        if (limitCount > 0) {
            builder.limit((long) limitCount);
        }

        res = (List<Expense>) builder.query();
        if (null == res) {
            res = new ArrayList<Expense>();
        }
        for (Expense expense : res) {
            ExpenseJsonHelper.deserializeExpense(expense);
        }
        return res;
    }

    /**
     * Lists expenses flagged for my approval whose execute_person is the current user's server id,
     * newest approval first, then newest creation. Never returns null.
     */
    @Override
    public List<Expense> queryMyApprovalWaiting() throws SQLException {
        Ln.i("interface", "[queryMyApprovalWaiting]");

        List<Expense> res = null;
        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Expense.class).queryBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.in("is_my_approval", 1);
        where.and();
        where.eq("execute_person", ApplicationUtils.getServerId());

        builder.orderBy("last_approval_time", false); //先按审批时间倒排序
        builder.orderBy("created_time", false);
        res = (List<Expense>) builder.query();
        if (null == res) {
            res = new ArrayList<Expense>();
        }
        for (Expense expense : res) {
            ExpenseJsonHelper.deserializeExpense(expense);
        }
        return res;
    }


    /**
     * Counts the same rows that queryMyApprovalWaiting returns.
     */
    @Override
    public long queryMyApprovalWaitingNum() throws SQLException {
        Ln.i("interface", "[queryMyApprovalWaitingNum]");

        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(Expense.class).queryBuilder();
        Where<?, Integer> where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.eq("is_my_approval", 1);
        where.and();
        where.eq("execute_person", ApplicationUtils.getServerId());
        return builder.countOf();
    }

    /**
     * Sets group_id on the row with this server id for the current owner/client.
     */
    @Override
    public void updateGid(String serverId, long gid) throws SQLException {
        Ln.i("interface", "[updateGid]serverId=" + serverId + "groupId=" + gid);
        UpdateBuilder<?, Integer> builder = DaoResolver.daoFor(Expense.class).updateBuilder();
        Where where = builder.where();
        DaoUtils.restrictToOwnerClient(where);
        where.and();
        where.in("server_id", serverId);
        builder.updateColumnValue("group_id", gid);
        builder.update();
    }
}
