/*
 * Base record that ORM-mapped tables extend and that Android passes between components as a
 * Parcel: it holds the generated id, created and updated audit fields, version, soft-delete flag,
 * owner id and device id. The owner and device ids are filled from ApplicationUtils when an
 * instance is built, so a new row carries the current user and device unless a setter or parcel
 * replaces them. writeToParcel and the Parcel constructor must keep the same field order, as must
 * writeObject and readObject, because each side reads values back by position only.
 */
package com.garsadex.pocket.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.garsadex.pocket.ApplicationUtils;

import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BaseModel implements Parcelable {
	@DatabaseField(generatedId = true, columnName = "id", unique = true, index = true)
	public int id;

	@DatabaseField(columnName = "created_time")
	public long createdTime;

	@DatabaseField(columnName = "created_by")
	public String createdBy;

	@DatabaseField(columnName = "updated_time")
	public long updatedTime;

	@DatabaseField(columnName = "updated_by")
	public String updatedBy;

	@SerializedName("ver")
	@DatabaseField(columnName = "version")
	public int version;

	/**
	 * Stored as the enum name text in a non-null column whose default is NO.
	 */
	@DatabaseField(columnName = "is_delete", dataType = DataType.ENUM_STRING, defaultValue = "NO", canBeNull = false)
	public IsDelete isDelete;

	// 用于记录当前对象是否在数据库中存在
	public Boolean isLocalExist;

	// 所属用户id
	@DatabaseField(columnName = "own_id")
	public long ownId = ApplicationUtils.getServerId();

	// 设备id (DID)
	@DatabaseField(columnName = "client_id")
	public long clientId = ApplicationUtils.getDid();

	// 本地对应的记录
	public BaseModel local;

	public BaseModel() {
		super();
	}

	/**
	 * Field initializers run before this body, so clientId takes the current device id rather than
	 * a parceled one, isLocalExist and local stay null, and ownId is then replaced by the parceled
	 * value.
	 */
	protected BaseModel(Parcel in) {
		this.id = in.readInt();
		this.createdTime = in.readLong();
		this.createdBy = in.readString();
		this.updatedTime = in.readLong();
		this.updatedBy = in.readString();
		this.version = in.readInt();
		String is = in.readString();
		// A null written by writeToParcel comes back as null, and null or empty leaves isDelete
		// null instead of reaching valueOf, which throws on both.
		if (!TextUtils.isEmpty(is)) {
			this.isDelete = IsDelete.valueOf(is);
		}
		this.ownId = in.readLong();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public IsDelete isDelete() {
		return isDelete;
	}

	public void setDelete(IsDelete delete) {
		this.isDelete = delete;
	}

	public long getOwnId() {
		return ownId;
	}

	public void setOwnId(long ownId) {
		this.ownId = ownId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeLong(this.createdTime);
		dest.writeString(this.createdBy);
		dest.writeLong(this.updatedTime);
		dest.writeString(this.updatedBy);
		dest.writeInt(this.version);
		// Only the enum name is written, so YES travels as the string "YES" and is rebuilt through
		// IsDelete.valueOf.
		dest.writeString(this.isDelete == null ? null : this.isDelete.name());
		dest.writeLong(this.ownId);
	}

	public static final Parcelable.Creator<BaseModel> CREATOR = new Parcelable.Creator<BaseModel>() {

		@Override
		public BaseModel createFromParcel(Parcel source) {
			return new BaseModel(source);
		}

		@Override
		public BaseModel[] newArray(int size) {
			return new BaseModel[size];
		}
	};

	/**
	 * Reads the same eight values in the order writeObject writes them; an empty isDelete string
	 * leaves that field as it is.
	 */
	protected void readObject(ObjectInputStream in) throws NotActiveException,
			ClassNotFoundException, IOException {
		in.defaultReadObject();
		this.id = in.readInt();
		this.createdTime = in.readLong();
		this.createdBy = in.readUTF();
		this.updatedTime = in.readLong();
		this.updatedBy = in.readUTF();
		this.version = in.readInt();
		String is = in.readUTF();
		if (!TextUtils.isEmpty(is)) {
			this.isDelete = IsDelete.valueOf(is);
		}
		this.ownId = in.readLong();
	}

	protected void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(this.id);
		out.writeLong(this.createdTime);
		out.writeUTF(this.createdBy);
		out.writeLong(this.updatedTime);
		out.writeUTF(this.updatedBy);
		out.writeInt(this.version);
		// writeUTF does not accept null, an empty string is read back as null
		out.writeUTF(this.isDelete == null ? "" : this.isDelete.name());
		out.writeLong(this.ownId);
	}

}
