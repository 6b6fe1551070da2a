/*
 * Holds summary fields for one reimbursement process. Gson maps most of these fields from JSON by
 * their @SerializedName keys, and the object is passed between components as a Parcelable.
 * copyFrom fills it from an ExpenseDetailVo and forces the state to 4 when the detail is
 * withdrawn. The Parcel round trip does not carry uid or firstApproverPid; when the object is read
 * back, firstApproverPid is rebuilt from firstApprovalId.
 */
package com.garsadex.pocket.expenses.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 报销单，摘要信息
 */
public class ExpenseShortInfo implements Parcelable {

    /** 提交人 */
    public Contact contact;

    /** 费用单报销类型 */
    @SerializedName("processTypeId")
    public long processTypeId;

    /** 费用报销单uuid */
    @SerializedName("processInstId")
    public String processInstId;

    /** 报销类型名字 */
    @SerializedName("processName")
    public String processName;

    /** 流程上次更新时间 */
    @SerializedName("processLastUpdateDate")
    public long processLastUpdateDate;

    /** 申请金额 */
    @SerializedName("totalAmount")
    public double totalAmount; // => totalAmount

    /** 流程状态 */
    @SerializedName("processState")
    public int processState; // => status

    /** 流程提交人 企信号 */
    @SerializedName("pid")
    public long pid; // => createBy

    /** 第一个审核人ID */
    @SerializedName("firstApprovalId")
    public long firstApprovalId;

    /** 流程提交人，工作流申请数据中的写法（uid） */
    @SerializedName("uid")
    public long uid;

    /** 第一个审核人ID，删除报销单时交给服务器；读自 Parcel 时与 firstApprovalId 相同 */
    @SerializedName("firstApproverPid")
    public long firstApproverPid;

    /** 第一个审批节点的执行人 */
    public Contact executePerson;

    /** 报销单号 */
    @SerializedName("reimbNumber")
    public String reimbNumber;

    public ExpenseShortInfo() {
    }

    /**
     * A null argument leaves every field unchanged. firstApprovalId, uid, firstApproverPid and
     * executePerson are never touched and keep their earlier values.
     */
    public void copyFrom(ExpenseDetailVo expenseDetailVo) {
        if (expenseDetailVo != null) {
            this.contact = expenseDetailVo.createBy;
            this.processTypeId = expenseDetailVo.expenseId;
            this.processInstId = expenseDetailVo.title;
            this.processName = expenseDetailVo.ownerProcessId;
            this.reimbNumber = expenseDetailVo.reimbNumber;
            this.processLastUpdateDate = expenseDetailVo.lastUpdateTime;
            this.totalAmount = expenseDetailVo.amount;
            this.processState = expenseDetailVo.status;
            // The withdrawn flag wins over the copied status: a detail with status 2 that is
            // withdrawn stores 4.
            if (expenseDetailVo.withdrawn) {
                this.processState = 4;
            }
            // pid prefers the server id of the attached creator Contact and falls back to
            // createdById only when no Contact is present.
            if (expenseDetailVo.createBy != null) {
                this.pid = expenseDetailVo.createBy.serverId;
            } else {
                this.pid = expenseDetailVo.createdById;
            }
        }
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
        // The field order here must match the Parcel constructor below.
        dest.writeParcelable(contact, flags);
        dest.writeLong(processTypeId);
        dest.writeString(processInstId);
        dest.writeString(processName);
        dest.writeLong(this.processLastUpdateDate);
        dest.writeDouble(totalAmount);
        dest.writeInt(processState);
        dest.writeLong(pid);
        dest.writeLong(firstApprovalId);
        dest.writeParcelable(executePerson, flags);
        dest.writeString(reimbNumber);
    }

    protected ExpenseShortInfo(Parcel in) {
        contact = in.readParcelable(Contact.class.getClassLoader());
        processTypeId = in.readLong();
        processInstId = in.readString();
        processName = in.readString();
        processLastUpdateDate = in.readLong();
        totalAmount = in.readDouble();
        processState = in.readInt();
        pid = in.readLong();
        firstApprovalId = in.readLong();
        // firstApproverPid is not in the Parcel, so it is copied from firstApprovalId and any
        // different value it held before parceling is lost; uid is not written either and reads
        // back as 0.
        firstApproverPid = firstApprovalId;
        executePerson = in.readParcelable(Contact.class.getClassLoader());
        reimbNumber = in.readString();
    }

    /**
     * Android rebuilds instances through this static CREATOR field.
     */
    public static final Creator<ExpenseShortInfo> CREATOR = new Creator<ExpenseShortInfo>() {
        public ExpenseShortInfo createFromParcel(Parcel source) {
            return new ExpenseShortInfo(source);
        }

        public ExpenseShortInfo[] newArray(int size) {
            return new ExpenseShortInfo[size];
        }
    };
}
