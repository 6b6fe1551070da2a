/*
 * Describes one cloud-drive entry, either a folder or a file, as an ORMLite row of t_cloud that
 * can also travel between Android components as a Parcelable. The four enums are stored by ordinal
 * through ENUM_INTEGER, and each fromValue maps those same integers back. Fields without
 * @DatabaseField exist only in memory: attachment is parceled but never stored, while sortIndex
 * and the three PB_PermitItem values are neither stored nor parceled. writeToParcel and the Parcel
 * constructor must handle fields in the same order. Equality and hashing rest on name, parentId
 * and hashcode alone.
 */
package com.garsadex.pocket.cloud.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.protobuf.PB_PermitItem;

/**
 * 云盘pojo
 * 
 */
@DatabaseTable(tableName = "t_cloud")
public class Cloud extends BaseModel implements Parcelable {

    /**
     * 分享权限
     * 
     * 
     */
    public enum SharePermit {
	/**
	 * Constant order matters: ENUM_INTEGER columns hold the ordinal, and fromValue hard-codes 0
	 * for SHAREABLE and 1 for NOT_SHARE, so reordering changes what stored rows read back as.
	 */
	SHAREABLE, NOT_SHARE;

	/**
	 * Unknown values such as 2 or -1 return null rather than throwing, so callers must handle a
	 * null permit.
	 */
	public static SharePermit fromValue(int v) {
	    switch (v) {
	    case 0:
		return SHAREABLE;
	    case 1:
		return NOT_SHARE;
	    default:
		return null;
	    }
	}
    }

    /**
     * 上传状态
     * 
     * 
     */
    public enum UploadStatus {
	/**
	 * Stored by ordinal, so SUCCESS reads back from 0, UPLOADING from 1 and FAIL from 2; new
	 * constants belong at the end.
	 */
	SUCCESS, // 上传成功
	UPLOADING, // 上传中
	FAIL, // 上传失败
	;
    }

    /**
     * 文件类型 ： 文件夹、文件、全部
     * 
     * 
     */
    public enum CloudType {
	ALL, // 全部
	DIR, // 文件夹
	FILE, // 文件
	CD_FILEGROUP, // 外勤文件夹
	FAKE_CD_FILEGROUP_DIR;// 外勤文件夹的伪装文件夹

	/**
	 * Case values equal the ordinals, from 0 for ALL to 4 for FAKE_CD_FILEGROUP_DIR; any other
	 * integer gives null.
	 */
	public static CloudType fromValue(int v) {
	    switch (v) {
	    case 0:
		return ALL;
	    case 1:
		return DIR;
	    case 2:
		return FILE;
	    case 3:
		return CD_FILEGROUP;
	    case 4:
		return FAKE_CD_FILEGROUP_DIR;
	    default:
		return null;
	    }
	}
    }

    /**
     * 权限范围
     * 
     * 
     */
    public enum PermitType {
	PERSON, DOMAIN, CD_GROUP, // 个人 、 工作圈 、 外勤组
	;

	/**
	 * 0, 1 and 2 follow the ordinal order PERSON, DOMAIN, CD_GROUP; anything else gives null.
	 */
	public static PermitType fromValue(int v) {
	    switch (v) {
	    case 0:
		return PERSON;
	    case 1:
		return DOMAIN;
	    case 2:
		return CD_GROUP;
	    default:
		return null;
	    }
	}
    }

    /** 服务端id */
    @DatabaseField(columnName = "server_id")
    public long serverId;

    /**
     * 文件名
     */
    @DatabaseField(canBeNull = false, columnName = "name")
    public String name;

    /**
     * 下载路径 stringId
     */
    @DatabaseField(columnName = "path")
    public String filePath;

    /**
     * 文件类型：文件夹/文件
     */
    @DatabaseField(columnName = "cloud_type", dataType = DataType.ENUM_INTEGER)
    public CloudType cloudType;

    /**
     * 权限范围：个人/工作圈/外勤组
     */
    @DatabaseField(columnName = "cloud_permit", dataType = DataType.ENUM_INTEGER)
    public PermitType cloudPermitType;

    /**
     * 附件序列化内容
     */
    @DatabaseField(columnName = "json_attachment")
    public String jsonAttachment;

    /**
     * Not a column, so a row loaded from t_cloud leaves it null; it does go through the Parcel,
     * via Java serialization.
     */
    public Attachment attachment;

    /**
     * 文件夹id
     */
    @DatabaseField(columnName = "parent_id")
    public long parentId;

    @DatabaseField(columnName = "uploaded_size")
    public long uploadedSize;

    /**
     * 上传进度
     */
    @DatabaseField(columnName = "progress")
    public float uploadProcess;

    /**
     * 上传状态
     */
    @DatabaseField(columnName = "status", dataType = DataType.ENUM_INTEGER)
    public UploadStatus status;

    /**
     * 拓展字段
     */
    @DatabaseField(columnName = "expand")
    public String expand;

    /**
     * hashcode
     */
    @DatabaseField(columnName = "hashcode")
    public String hashcode;

    /**
     * py name
     */
    @DatabaseField(columnName = "py_name")
    public String pyName;

    /**
     * Stored by ordinal like the other enum columns; a null value also parcels as null through
     * writeSerializable.
     */
    @DatabaseField(columnName = "shared_permit", dataType = DataType.ENUM_INTEGER)
    public SharePermit sharedPermit;

    /** root_group_id */
    @DatabaseField(columnName = "root_group_id")
    public long rootGroupId;

    /**
     * 查看权限序列化内容
     */
    @DatabaseField(columnName = "json_look")
    public String jsonLook;

    @DatabaseField(columnName = "json_all")
    public String jsonAll;

    @DatabaseField(columnName = "json_upload")
    public String jsonUpload;

    /**
     * invisible fields
     */
    public int sortIndex;

    /**
     * Like sortIndex, these have no column and are not written to the Parcel, so both a reload and
     * a Parcel round trip lose them; toString still prints their pids.
     */
    public PB_PermitItem allPermit;
    public PB_PermitItem lookPermit;
    public PB_PermitItem uploadPermit;

    public Cloud() {
	super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after BaseModel reads its own
     * part; a new field must go in at the same position in both methods.
     */
    public Cloud(Parcel in) {
	super(in);
	serverId = in.readLong();
	name = in.readString();
	filePath = in.readString();
	// Enums and the attachment come back through Java serialization, so a null written on the
	// other side reads back as null.
	cloudType = (CloudType) in.readSerializable();
	cloudPermitType = (PermitType) in.readSerializable();
	jsonAttachment = in.readString();
	attachment = (Attachment) in.readSerializable();
	parentId = in.readLong();
	uploadedSize = in.readLong();
	uploadProcess = in.readFloat();
	status = (UploadStatus) in.readSerializable();
	expand = in.readString();
	hashcode = in.readString();
	pyName = in.readString();
	sharedPermit = (SharePermit) in.readSerializable();
	rootGroupId = in.readLong();
	jsonLook = in.readString();
	jsonAll = in.readString();
	jsonUpload = in.readString();
    }

    @Override
    public int describeContents() {
	// 0 means the parcel carries no file descriptors.
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	// The superclass part goes first, matching super(in) in the Parcel constructor.
	super.writeToParcel(dest, flags);
	dest.writeLong(serverId);
	dest.writeString(name);
	dest.writeString(filePath);
	dest.writeSerializable(cloudType);
	dest.writeSerializable(cloudPermitType);
	dest.writeString(jsonAttachment);
	dest.writeSerializable(attachment);
	dest.writeLong(parentId);
	dest.writeLong(uploadedSize);
	dest.writeFloat(uploadProcess);
	dest.writeSerializable(status);
	dest.writeString(expand);
	dest.writeString(hashcode);
	dest.writeString(pyName);
	dest.writeSerializable(sharedPermit);
	dest.writeLong(rootGroupId);
	dest.writeString(jsonLook);
	dest.writeString(jsonAll);
	dest.writeString(jsonUpload);
    }

    /**
     * Android uses this to rebuild Cloud objects from a Parcel; each one goes through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Cloud> CREATOR = new Parcelable.Creator<Cloud>() {
	@Override
	public Cloud createFromParcel(Parcel in) {
	    return new Cloud(in);
	}

	@Override
	public Cloud[] newArray(int size) {
	    return new Cloud[size];
	}
    };

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("Cloud{");
	sb.append("serverId=");
	sb.append(serverId);
	sb.append(", name='");
	sb.append(name);
	sb.append('\'');
	sb.append(", filePath='");
	sb.append(filePath);
	sb.append('\'');
	sb.append(", cloudType=");
	sb.append(cloudType);
	sb.append(", cloudPermitType=");
	sb.append(cloudPermitType);
	sb.append(", jsonAttachment='");
	sb.append(jsonAttachment);
	sb.append('\'');
	sb.append(", attachment=");
	sb.append(attachment);
	sb.append(", parentId=");
	sb.append(parentId);
	sb.append(", uploadedSize=");
	sb.append(uploadedSize);
	sb.append(", uploadProcess=");
	sb.append(uploadProcess);
	sb.append(", status=");
	sb.append(status);
	sb.append(", expand='");
	sb.append(expand);
	sb.append('\'');
	sb.append(", hashcode='");
	sb.append(hashcode);
	sb.append('\'');
	sb.append(", py_name='");
	sb.append(pyName);
	sb.append('\'');
	sb.append(", shared_permit=");
	sb.append(sharedPermit);
	sb.append('\'');
	sb.append(", root_group_id=");
	sb.append(rootGroupId);
	sb.append('\'');
	sb.append(", jsonLook=");
	sb.append(jsonLook);
	sb.append('\'');
	sb.append(", jsonAll=");
	sb.append(jsonAll);
	sb.append('\'');

	sb.append(", upload=");
	// Only pids are printed for the upload and all permits, while look also shows gids; a missing
	// item prints as "null ".
	sb.append(uploadPermit == null ? "null " : uploadPermit.pids);
	sb.append('\'');

	sb.append(", all=");
	sb.append(allPermit == null ? "null " : allPermit.pids);
	sb.append('\'');

	sb.append(", look=");
	sb.append(lookPermit == null ? "null " : "look.pids=" + lookPermit.pids + ",look.gids=" + lookPermit.gids);

	sb.append('\'');
	sb.append('}');
	return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
	// Only parentId, hashcode and name count, so two records that differ only in serverId, status
	// or progress compare equal.
	if (this == o)
	    return true;
	// getClass rather than instanceof, so an instance of a subclass never equals a plain Cloud.
	if (o == null || getClass() != o.getClass())
	    return false;

	Cloud cloud = (Cloud) o;

	if (parentId != cloud.parentId)
	    return false;
	if (hashcode != null ? !hashcode.equals(cloud.hashcode) : cloud.hashcode != null)
	    return false;
	// A null name equals only a null name; hashcode follows the same rule above.
	return !(name != null ? !name.equals(cloud.name) : cloud.name != null);
    }

    @Override
    public int hashCode() {
	// Uses the same three fields as equals, so equal objects hash alike. Example: name null,
	// parentId 1, hashcode null gives 0, then 31*0 + 1 = 1, then 31*1 + 0 = 31.
	int result = name != null ? name.hashCode() : 0;
	// Folds the long's high 32 bits into the low ones, the same way Long.hashCode does.
	result = 31 * result + (int) (parentId ^ (parentId >>> 32));
	result = 31 * result + (hashcode != null ? hashcode.hashCode() : 0);
	return result;
    }
}
