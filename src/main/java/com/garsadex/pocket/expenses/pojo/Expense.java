/*
 * Stores an expense record in ORMLite table t_expense on top of BaseModel fields. purchases,
 * approvalStep and personIds are object fields rather than columns, and their persisted forms are
 * the json_* text columns. writeToParcel and the Parcel constructor must keep the same field
 * order, starting with the BaseModel part. The JSON strings, personIds and the three is_my flags
 * are not written to the Parcel, so they are lost when an Expense passes through a Parcel.
 */
package com.garsadex.pocket.expenses.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.annotation.EntityField;
import com.garsadex.pocket.common.pojo.BaseModel;

import java.util.List;

/**
 * 保存报销记录记录，每次申请报销会产生一条此类别的记录
 * 
 *
 */
@DatabaseTable(tableName = "t_expense")
public class Expense extends BaseModel implements Parcelable {

	/** 服务器端ID **/
	@DatabaseField(columnName = "server_id")
	public String serverId;
	
	/** 报销标题 **/
	@DatabaseField(columnName = "title")
	public String title;
	
	/** 报销总额 **/
	@DatabaseField(columnName = "total_amount")
    public double totalAmount;
	
	/**可报销金额*/
    @DatabaseField(columnName = "assistance")
    public double assistance;
	
	/** 备注 **/
	@DatabaseField(columnName = "remark")
	public String remark;
	
	/** 报销单号**/
	@DatabaseField(columnName = "number")
	public String number;
	
	/** 报销项目列表**/
	@EntityField(a = 1)
	public List<Purchase> purchases;
	
	/**json 保存的项目列表*/
    @DatabaseField(columnName = "json_purchases")
    public String jsonPurchases;
	
	/** 审批人列表 **/
	@EntityField(a = 2)
	public ApprovalStep approvalStep;
	
	/**序列化后的json审批人列表*/
    @DatabaseField(columnName = "json_approval_step")
    public String jsonApprovalStep;
	
	/** 审批状态 **/
	@DatabaseField(columnName = "status")
	public Integer status;
	
	/** 负责执行报销的人的ID **/
	@DatabaseField(columnName = "execute_person")
	public long executePerson;
	
	/**负责执行报销的人*/
    @EntityField(a = 3)
    public List<Long> personIds;
	
	/** 收银人 **/
    @DatabaseField(columnName = "cashier")
    public long cashier;
	
	/** 最后一次审批的时间 **/
	@DatabaseField(columnName = "last_approval_time")
	public long lastApprovalTime;
	
    /**主集合id*/
	@DatabaseField(columnName = "group_id")
    public long groupId;
	
	@DatabaseField(columnName = "is_my_approval")
    public int isMyApproval;//0表示不是我的审批,1表示是我的审批
	
	@DatabaseField(columnName = "is_my_pay")
    public int isMyPay;//同上
	
	@DatabaseField(columnName = "is_my_create")
    public int isMyCreate;//同上
	
	/**
     * 存储相关执行流程--序列化成json
     */
    @DatabaseField(columnName = "json_processes")
    public String jsonProcesses;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the BaseModel fields first, matching super(in) in the reading constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(this.serverId);
		dest.writeString(this.title);
		dest.writeDouble(this.totalAmount);
		dest.writeDouble(this.assistance);
		dest.writeString(this.remark);
		dest.writeString(this.number);
		// Read back with createTypedArrayList(Purchase.CREATOR), so each Purchase is rebuilt by
		// its own Parcel constructor.
		dest.writeTypedList(this.purchases);
		// Uses Java serialization, so ApprovalStep and its lists must stay Serializable.
		dest.writeSerializable(this.approvalStep);
		// A null status is written as -1.
		dest.writeInt(this.status == null ? -1 : this.status);
		dest.writeLong(this.executePerson);
		dest.writeLong(this.cashier);
		dest.writeLong(this.lastApprovalTime);
		dest.writeLong(this.groupId);
	}

	/**
	 * ORMLite needs a no-argument constructor to build rows read from the table.
	 */
	public Expense() {
	}

	protected Expense(Parcel in) {
		super(in);
		this.serverId = in.readString();
		this.title = in.readString();
		this.totalAmount = in.readDouble();
		this.assistance = in.readDouble();
		this.remark = in.readString();
		this.number = in.readString();
		this.purchases = in.createTypedArrayList(Purchase.CREATOR);
		this.approvalStep = (ApprovalStep) in.readSerializable();
		int tmpStatus = in.readInt();
		// No -1 check is made here, so a status that was null comes back as -1.
		this.status = tmpStatus;
		this.executePerson = in.readLong();
		this.cashier = in.readLong();
		this.lastApprovalTime = in.readLong();
		this.groupId = in.readLong();
	}

	/**
	 * Parcel uses this to rebuild Expense objects and arrays from the stream.
	 */
	public static final Creator<Expense> CREATOR = new Creator<Expense>() {
		public Expense createFromParcel(Parcel source) {
			return new Expense(source);
		}

		public Expense[] newArray(int size) {
			return new Expense[size];
		}
	};
}
