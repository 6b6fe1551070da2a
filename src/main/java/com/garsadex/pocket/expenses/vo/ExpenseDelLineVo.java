/*
 * Carries one deleted reimbursement on top of the contact base: its process instance id, last
 * handling date, deletion reason, amount, title and application number. These six fields are
 * parceled after the superclass fields, in declaration order. Two instances are equal when their
 * process instance ids match.
 */
package com.garsadex.pocket.expenses.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.vo.BaseContactVo;

public class ExpenseDelLineVo extends BaseContactVo implements Parcelable{
    /**
     * Reads in exactly the order writeToParcel writes. A new field has to be added to both methods
     * at the same position.
     */
    protected ExpenseDelLineVo(Parcel in) {
        super(in);
        this.processInstId = in.readString();
        this.processLastUpdateDate = in.readLong();
        this.delReason = in.readString();
        this.totalAmount = in.readDouble();
        this.reimTitle = in.readString();
        this.reimbNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.processInstId);
        dest.writeLong(this.processLastUpdateDate);
        dest.writeString(this.delReason);
        dest.writeDouble(this.totalAmount);
        dest.writeString(this.reimTitle);
        dest.writeString(this.reimbNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExpenseDelLineVo> CREATOR = new Creator<ExpenseDelLineVo>() {
        public ExpenseDelLineVo createFromParcel(Parcel source) {
            return new ExpenseDelLineVo(source);
        }

        public ExpenseDelLineVo[] newArray(int size) {
            return new ExpenseDelLineVo[size];
        }
    };

    /**
     * 默认构造函数
     */
    public ExpenseDelLineVo() {
        super();
    }

    public String processInstId; //报销审批实例的id
    public long processLastUpdateDate; //报销处理人的操作日期
    public String delReason; //删除原因
    public double totalAmount;//报销金额
    public String reimTitle;//报销标题
    public String reimbNumber;//申请单号

    @Override
    public String toString() {
        return "ExpenseDelLineVo{" +
                "processInstId='" + processInstId + '\'' +
                ", processLastUpdateDate=" + processLastUpdateDate +
                ", delReaon=" + delReason +
                ", totalAmount=" + totalAmount +
                ", reimTitle=" + reimTitle +
                ", reimbNumber=" + reimbNumber +
                '}';
    }

    /**
     * A null argument or one that is not an ExpenseDelLineVo is passed to the superclass equals.
     * Otherwise only processInstId decides. When this object's processInstId is null the result is
     * false, whatever obj is. Example: two instances with processInstId "p1" are equal even when
     * their amounts differ.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null || !(obj instanceof ExpenseDelLineVo)) {
            result = super.equals(obj);
        } else {
            ExpenseDelLineVo another = (ExpenseDelLineVo) obj;
            if (processInstId != null) {
                result = processInstId.equals(another.processInstId);
            }
        }
        return result;
    }

}
