/*
 * Stores one expense line item in ORMLite table t_purchase. purchaseType and attachments are
 * object fields, with persisted copies in the json_type and json_attachments text columns. The
 * Parcel constructor reads fields in the same order writeToParcel writes them. appFlagId and the
 * JSON strings are not written to the Parcel.
 */
package com.garsadex.pocket.expenses.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.annotation.EntityField;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.SendStatus;

import java.util.List;

/**
 * 对应一个项目发生的报销记录---公款直达，对应一个一个发生对象，保存于DB
 * 
 *
 */
@DatabaseTable(tableName = "t_purchase")
public class Purchase extends BaseModel implements Parcelable {

	/** 服务器ID **/
	@DatabaseField(columnName = "server_id")
	public long serverId;
	
	@DatabaseField(columnName = "appFlagId")
	public String appFlagId;

	/** 支出金额 **/
	@DatabaseField(columnName = "amount")
	public double amount;
	
	/** 发生类型 **/
	@EntityField(a = 1)
	public PurchaseType purchaseType;
	
	@DatabaseField(columnName = "json_type")
	public String jsonType;
	/** 发生日期 **/
	@DatabaseField(columnName = "purchase_date")
	public long purchaseDate;
	
	/** 附件 **/
	@EntityField(a = 2)
	public List<Attachment> attachments;
	
	@DatabaseField(columnName = "json_attachments")
	public String jsonAttrs;
	/** 描述 **/
	@DatabaseField(columnName = "description")
	public String description;

	/**
	 * 发送状态
	 */
	@DatabaseField(columnName = "send_status", dataType = DataType.ENUM_INTEGER)
	public SendStatus sendStatus;
	
	/**
	 * Defaults to 0 and is carried through the Parcel.
	 */
	@DatabaseField(columnName = "is_used")
    public int isUsed = 0;

	/**
	 * A new Purchase starts as SUCCESS unless the caller changes it.
	 */
	public Purchase() {
		sendStatus = SendStatus.SUCCESS;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(this.serverId);
		dest.writeDouble(this.amount);
		dest.writeSerializable(this.purchaseType);
		dest.writeLong(this.purchaseDate);
		dest.writeTypedList(this.attachments);
		dest.writeString(this.description);
		// Stored as the enum ordinal, or -1 for null, and decoded by SendStatus.parse; the column
		// also stores an integer, so reordering the SendStatus constants changes what saved values
		// mean.
		dest.writeInt(this.sendStatus == null ? -1 : this.sendStatus.ordinal());
		dest.writeInt(this.isUsed);
	}

	/**
	 * Must read in exactly the order writeToParcel writes, with the BaseModel part first.
	 */
	protected Purchase(Parcel in) {
		super(in);
		this.serverId = in.readLong();
		this.amount = in.readDouble();
		this.purchaseType = (PurchaseType) in.readSerializable();
		this.purchaseDate = in.readLong();
		this.attachments = in.createTypedArrayList(Attachment.CREATOR);
		this.description = in.readString();
		int tmpStatus = in.readInt();
		this.sendStatus = SendStatus.parse(tmpStatus);
		this.isUsed = in.readInt();
	}

	public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
		public Purchase createFromParcel(Parcel source) {
			return new Purchase(source);
		}

		public Purchase[] newArray(int size) {
			return new Purchase[size];
		}
	};
}
