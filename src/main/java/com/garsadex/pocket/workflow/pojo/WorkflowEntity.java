/*
 * Maps one cached approval item to an ORMLite row and to a Parcel. The Parcel constructor and
 * writeToParcel first let BaseModel handle its own data, then take the fields in one fixed order.
 * submitContact is transient, so it is neither a column nor parcelled. Items are the same when
 * uniqueId and taskType are, and hashCode uses just those two fields.
 */
package com.garsadex.pocket.workflow.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.workflow.common.TaskType;

/**
 * One approval item (my application, a task to approve or a copy sent to me) as the server sends
 * it and as it is cached in t_WorkflowEntity. Column names are the field names; the queries in
 * WorkflowCache use them. A row is identified by uniqueId plus taskType.
 */
@DatabaseTable(tableName = "t_WorkflowEntity")
public class WorkflowEntity extends BaseModel {

	@DatabaseField
	public String submitUser;
	@DatabaseField
	public String submitUserName;
	@DatabaseField
	public String submitTime;
	@DatabaseField
	public String info;
	@DatabaseField
	public String typeId;
	@DatabaseField
	public String type;
	/**
	 * ENUM_STRING stores the constant's name, so renaming a TaskType constant leaves old rows
	 * holding a name that no longer matches.
	 */
	@DatabaseField(dataType = DataType.ENUM_STRING)
	public TaskType taskType;
	@DatabaseField
	public String processInstanceId;
	@DatabaseField
	public String taskInstanceId;
	@DatabaseField
	public String currentState;
	@DatabaseField
	public String currentUsers;
	@DatabaseField
	public String currentUserNames;
	@DatabaseField
	public String createTime;
	@DatabaseField
	public String endTime;
	@DatabaseField
	public String taskOrigin;
	@DatabaseField
	public String sum;
	@DatabaseField
	public String uniqueId;
	@DatabaseField
	public String processLastUpdate;
	@DatabaseField
	public String processTypeId;
	@DatabaseField
	public String readState;
	@DatabaseField
	public String jobRelatedId;
	@DatabaseField
	public String replaceInfo;

	/** The submitter's contact, looked up for display; neither stored nor parcelled. */
	public transient Contact submitContact;

	/**
	 * ORMLite builds rows read from the database through this no-argument constructor.
	 */
	public WorkflowEntity() {
		super();
	}

	protected WorkflowEntity(Parcel in) {
		// BaseModel's data comes first because writeToParcel calls super before writing its own
		// fields.
		super(in);
		submitUser = in.readString();
		submitUserName = in.readString();
		submitTime = in.readString();
		info = in.readString();
		typeId = in.readString();
		type = in.readString();
		String task = in.readString();
		// taskType travels as its constant name, or null. valueOf throws IllegalArgumentException
		// when the name is not a current constant.
		taskType = task == null ? null : TaskType.valueOf(task);
		processInstanceId = in.readString();
		taskInstanceId = in.readString();
		currentState = in.readString();
		currentUsers = in.readString();
		currentUserNames = in.readString();
		createTime = in.readString();
		endTime = in.readString();
		taskOrigin = in.readString();
		sum = in.readString();
		uniqueId = in.readString();
		processLastUpdate = in.readString();
		processTypeId = in.readString();
		readState = in.readString();
		jobRelatedId = in.readString();
		// This is the last read, matching the last write; a field added to one method must go at
		// the same place in the other.
		replaceInfo = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(submitUser);
		dest.writeString(submitUserName);
		dest.writeString(submitTime);
		dest.writeString(info);
		dest.writeString(typeId);
		dest.writeString(type);
		// The enum is written by name so it fits writeString, and null is kept as null.
		dest.writeString(taskType == null ? null : taskType.name());
		dest.writeString(processInstanceId);
		dest.writeString(taskInstanceId);
		dest.writeString(currentState);
		dest.writeString(currentUsers);
		dest.writeString(currentUserNames);
		dest.writeString(createTime);
		dest.writeString(endTime);
		dest.writeString(taskOrigin);
		dest.writeString(sum);
		dest.writeString(uniqueId);
		dest.writeString(processLastUpdate);
		dest.writeString(processTypeId);
		dest.writeString(readState);
		dest.writeString(jobRelatedId);
		dest.writeString(replaceInfo);
	}

	public static final Parcelable.Creator<WorkflowEntity> CREATOR = new Parcelable.Creator<WorkflowEntity>() {
		@Override
		public WorkflowEntity createFromParcel(Parcel source) {
			// Rebuilds through the Parcel constructor, which reads in write order.
			return new WorkflowEntity(source);
		}

		@Override
		public WorkflowEntity[] newArray(int size) {
			return new WorkflowEntity[size];
		}
	};

	/** Same item: same uniqueId and task type (the lists skip repeats through contains). */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WorkflowEntity)) {
			return false;
		}
		WorkflowEntity other = (WorkflowEntity) o;
		// An item with a null uniqueId equals only itself. The same uniqueId under two task types
		// makes two different items.
		return uniqueId != null && uniqueId.equals(other.uniqueId) && taskType == other.taskType;
	}

	@Override
	public int hashCode() {
		// Null fields count as 0, so an item with both fields null hashes to 0.
		return (uniqueId == null ? 0 : uniqueId.hashCode()) * 31 + (taskType == null ? 0 : taskType.hashCode());
	}

	@Override
	public String toString() {
		// Logs only the identifying and state fields, not the texts and names.
		return "WorkflowEntity{uniqueId=" + uniqueId + ", taskType=" + taskType + ", processInstanceId="
				+ processInstanceId + ", taskInstanceId=" + taskInstanceId + ", typeId=" + typeId + ", type=" + type
				+ ", currentState=" + currentState + ", readState=" + readState + ", submitUser=" + submitUser
				+ ", processLastUpdate=" + processLastUpdate + "}";
	}
}
