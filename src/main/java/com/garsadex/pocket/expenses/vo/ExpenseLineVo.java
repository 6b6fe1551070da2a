/*
 * Holds a summary row for one expense claim that is built from Expense records and passed between
 * Android components as a Parcelable. The nested factory turns each Expense into a row. It then
 * fills the rows' contact fields through VoHelper and resolves each executor Contact through an
 * EntityCache built from the collected executor ids. The nested comparators all order rows newest
 * first, by last approval time and then by creation time; two of them first group rows by status.
 * equals treats two rows as the same claim when their non-null processInstId values match. The
 * Parcel write and the Parcel read must use the same field order, after the fields handled by
 * BaseContactVo.
 */
package com.garsadex.pocket.expenses.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.vo.BaseContactVo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 费用报销单简要信息
 */
public class ExpenseLineVo extends BaseContactVo implements Parcelable {

    /** 标题 */
    public String title;
    /** 服务器id */
    public String processInstId;
    /** 总金额 */
    public double sum;
    /** 状态 */
    public int status;
    /** 最后审批时间 */
    public long lastApprovalTime;
    /* 创建时间 */
    public long createdTime;
    /** 执行人 */
    public Contact executePerson;
    /**
     * Raw executor id copied from Expense.executePerson; executePerson holds the Contact resolved
     * from it by fromExpenses and stays null for rows built by fromExpense alone.
     */
    public long executePersonId;

    public ExpenseLineVo() {
    }


    /**
     * A null or empty createByStr leaves createdById at its default, and a non-numeric string
     * makes Long.parseLong throw NumberFormatException.
     */
    protected ExpenseLineVo(String serverId, String createByStr) {
        this.processInstId = serverId;
        if (!TextUtils.isEmpty(createByStr)) {
            // createdById is not declared here, so it comes from BaseContactVo and also travels
            // through the base class part of the Parcel.
            this.createdById = Long.parseLong(createByStr);
        }
    }

    @Override
    public String toString() {
        // The labels differ from the field names: title prints as info and lastApprovalTime prints
        // as time, and createdTime and executePersonId are left out.
        return "ExpenseLineVo{" +
                "info='" + title + '\'' +
                ", processInstId=" + processInstId +
                ", sum=" + sum +
                ", status=" + status +
                ", time=" + lastApprovalTime +
                ", executePerson=" + executePerson +
                '}';
    }

    public static class ExpenseLineFactory {
        /**
         * A null list yields an empty list. Otherwise each Expense becomes one row, in input
         * order, and a null element throws when fromExpense reads its fields.
         */
        @NonNull
        public static List<ExpenseLineVo> fromExpenses(List<Expense> expenses) {
            List<ExpenseLineVo> ret;
            if (expenses == null) {
                ret = new ArrayList<ExpenseLineVo>();
            } else {
                ret = new ArrayList<ExpenseLineVo>();

                ExpenseLineVo expenseLineVo;
                // The set collapses duplicate executor ids, so three expenses sharing executor 7
                // add only one id to the cache request.
                Set<Long> contactIds = new HashSet<Long>();
                for (Expense expense : expenses) {
                    expenseLineVo = ExpenseLineFactory.fromExpense(expense);
                    contactIds.add(expense.executePerson);
                    ret.add(expenseLineVo);
                }
                // VoHelper.fillContacts receives the finished list once, so the whole batch is
                // handled in one call instead of one call per row.
                VoHelper.fillContacts(ret);

                // The cache is built only after the loop, because it needs every executor id; each
                // row then looks up its own executePersonId in it.
                EntityCache<Contact> contactCache = new EntityCache<Contact>(Contact.class, contactIds);
                for (ExpenseLineVo expenseLineVoTmp : ret) {
                    // The looked-up value replaces executePerson, and executePersonId stays
                    // unchanged whatever the lookup returns.
                    expenseLineVoTmp.executePerson = contactCache.getActive(expenseLineVoTmp.executePersonId);
                }
            }
            return ret;
        }

        /**
         * The expense must be non-null. Its serverId becomes processInstId and its createdBy
         * string is parsed into createdById by the protected constructor.
         */
        public static ExpenseLineVo fromExpense(Expense expense) {
            ExpenseLineVo ret = new ExpenseLineVo(expense.serverId, expense.createdBy);

            ret.title = expense.title;
            ret.sum = expense.totalAmount;
            // Expense.status is boxed, so a null status keeps the row's status at 0.
            if (expense.status != null) {
                ret.status = expense.status;
            }
            ret.lastApprovalTime = expense.lastApprovalTime;
            ret.executePersonId = expense.executePerson;
            ret.createdTime = expense.createdTime;

            return ret;
        }
    }

    /*********************************************************************
     * ExpenseLineVo 比较器类
     *
     **********************************************************************/
    public static class ExpenseLineComparators {

        /**
         * 按ExpenseLineVo时间比较
         */
        public static class TimeComparator implements Comparator<ExpenseLineVo> {

            /**
             * A larger lastApprovalTime sorts first, and createdTime breaks ties the same way.
             * Example: lhs times (100, 5) against rhs (100, 9) returns 1, so rhs goes first. The
             * same instance returns 0 at once.
             */
            @Override
            public int compare(ExpenseLineVo lhs, ExpenseLineVo rhs) {
                int ret = 0;
                if (lhs == rhs) {
                    ret = 0;
                } else if (lhs.lastApprovalTime > rhs.lastApprovalTime) {
                    ret = -1;
                } else if (lhs.lastApprovalTime < rhs.lastApprovalTime) {
                    ret = 1;
                } else if (lhs.createdTime > rhs.createdTime) {
                    ret = -1;
                } else if (lhs.createdTime < rhs.createdTime) {
                    ret = 1;
                } else {
                    ret = 0;
                }
                return ret;
            }
        }

        /**
         * 按ExpenseLineVo状态，时间比较
         * <p/>
         * 状态30排在状态40之前，其余按时间排序
         */
        public static class StatusTimeComparator implements Comparator<ExpenseLineVo> {

            /**
             * Only status 40 gets rank 1; status 30 and every other status get rank 0.
             */
            private static int statusRank(ExpenseLineVo line) {
                return line.status == 40 ? 1 : 0;
            }

            /**
             * Status 40 sorts after every other status, so 30 goes before 40. Lines of equal rank,
             * including 30 versus 30, fall through to the time order used by TimeComparator.
             */
            @Override
            public int compare(ExpenseLineVo lhs, ExpenseLineVo rhs) {
                int ret = 0;
                if (lhs == rhs) {
                    ret = 0;
                } else if (statusRank(lhs) != statusRank(rhs)) {
                    // Lower rank first: status 30 against 40 gives ranks 0 and 1 and returns -1,
                    // and status 12 against 40 also returns -1.
                    ret = statusRank(lhs) < statusRank(rhs) ? -1 : 1;
                } else if (lhs.lastApprovalTime > rhs.lastApprovalTime) {
                    ret = -1;
                } else if (lhs.lastApprovalTime < rhs.lastApprovalTime) {
                    ret = 1;
                } else if (lhs.createdTime > rhs.createdTime) {
                    ret = -1;
                } else if (lhs.createdTime < rhs.createdTime) {
                    ret = 1;
                } else {
                    ret = 0;
                }
                return ret;
            }
        }

        /**
         * 按ExpenseLineVo状态优先，比较，时间比较
         * <p/>
         * 状态12、0排在状态30、40之前，30排在40之前，其余按时间排序
         */
        public static class StatusPriorityComparator implements Comparator<ExpenseLineVo> {

            /**
             * Status 40 ranks 2, status 30 ranks 1, and any other value ranks 0.
             */
            private static int statusRank(ExpenseLineVo line) {
                return line.status == 40 ? 2 : (line.status == 30 ? 1 : 0);
            }

            /**
             * Status 12 or 0 goes before 30 or 40, and 30 before 40. Other statuses rank with 12
             * and 0; lines of equal rank, such as 12 versus 0, are ordered by time, newest first.
             * Example: status 0 with time 1 sorts before status 40 with time 99.
             */
            @Override
            public int compare(ExpenseLineVo lhs, ExpenseLineVo rhs) {
                int ret = 0;
                if (lhs == rhs) {
                    ret = 0;
                } else if (statusRank(lhs) != statusRank(rhs)) {
                    // Example: status 30 against 40 compares ranks 1 and 2 and returns -1.
                    ret = statusRank(lhs) < statusRank(rhs) ? -1 : 1;
                } else if (lhs.lastApprovalTime > rhs.lastApprovalTime) {
                    ret = -1;
                } else if (lhs.lastApprovalTime < rhs.lastApprovalTime) {
                    ret = 1;
                } else if (lhs.createdTime > rhs.createdTime) {
                    ret = -1;
                } else if (lhs.createdTime < rhs.createdTime) {
                    ret = 1;
                } else {
                    ret = 0;
                }
                return ret;
            }
        }

    }

    /**
     * For another ExpenseLineVo only processInstId decides. A row whose processInstId is null
     * compares unequal to every ExpenseLineVo, and any other type falls back to super.equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof ExpenseLineVo) {
            ret = (processInstId != null) && (processInstId.equals(((ExpenseLineVo) o).processInstId));
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

    /*************************************************************
     * Parcelable
     *************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base class fields go first, and the Parcel constructor calls super(in) first, so the two
        // stay aligned.
        super.writeToParcel(dest, flags);

        dest.writeString(title);
        dest.writeDouble(sum);
        dest.writeInt(status);
        dest.writeLong(lastApprovalTime);
        // Contact is written as a nested Parcelable and read back with Contact's class loader.
        dest.writeParcelable(executePerson, flags);
        dest.writeString(processInstId);
        dest.writeLong(createdTime);
        dest.writeLong(executePersonId);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering one side alone shifts
     * every later field.
     */
    protected ExpenseLineVo(Parcel in) {
        super(in);

        title = in.readString();
        sum = in.readDouble();
        status = in.readInt();
        lastApprovalTime = in.readLong();
        executePerson = in.readParcelable(Contact.class.getClassLoader());
        processInstId = in.readString();
        createdTime = in.readLong();
        executePersonId = in.readLong();
    }

    /**
     * Android rebuilds instances through this static CREATOR field; newArray lets it create typed
     * arrays.
     */
    public static final Creator<ExpenseLineVo> CREATOR = new Creator<ExpenseLineVo>() {
        @Override
        public ExpenseLineVo createFromParcel(Parcel source) {
            return new ExpenseLineVo(source);
        }

        @Override
        public ExpenseLineVo[] newArray(int size) {
            return new ExpenseLineVo[size];
        }
    };
}
