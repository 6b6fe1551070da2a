package com.garsadex.pocket.task.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 任务权限
 */
public class TaskRule implements Parcelable{
	/**
	 * 任务规则
	 */
	public int taskRule;

	public static final int TFR_ALL = 0;
	public static final int TFR_HEAD = TFR_ALL + 1;

	public TaskRule(){
		
	}
	
	public TaskRule(Parcel in) {
        taskRule = in.readInt();

    }

    public static final Creator<TaskRule> CREATOR = new Creator<TaskRule>() {
        public TaskRule createFromParcel(Parcel in) {
            return new TaskRule(in);
        }

        public TaskRule[] newArray(int size) {
            return new TaskRule[size];
        }
    };

    public String toString() {
        return "taskRule{" +
                "taskRule=" + taskRule +
                "}";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link PARCELABLE_WRITE_RETURN_VALUE}.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskRule);
    }

}
