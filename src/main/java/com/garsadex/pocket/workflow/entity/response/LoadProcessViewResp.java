/*
 * Form detail response that adds nothing to the base fields itself but declares two Parcelable
 * nested types. ActExts holds a name, a description and a nested AssignUserID, and AssignUserID
 * holds a user id and a user name. Each type reads its fields in its Parcel constructor in exactly
 * the order writeToParcel writes them.
 */
package com.garsadex.pocket.workflow.entity.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 获取表单详细信息的响应对象。
 * <p/>
 * 
 */
public class LoadProcessViewResp extends BaseWorkflowResp {

	public static class ActExts implements Parcelable {

		public String name;

		public String description;

		public AssignUserID assignUser;

		public ActExts() {
		}

		public ActExts(Parcel in) {
			this.name = in.readString();
			this.description = in.readString();
			// ActExts's class loader is used to find AssignUserID's CREATOR; a null assignUser
			// written by writeParcelable reads back as null.
			this.assignUser = in.readParcelable(this.getClass().getClassLoader());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeString(this.description);
			// Writes the nested user after the two strings, matching the read order in the Parcel
			// constructor.
			dest.writeParcelable(this.assignUser, 0);
		}

		public static final Parcelable.Creator<ActExts> CREATOR = new Parcelable.Creator<ActExts>() {
			public ActExts createFromParcel(Parcel source) {
				return new ActExts(source);
			}

			public ActExts[] newArray(int size) {
				return new ActExts[size];
			}
		};
	}

	public static class AssignUserID implements Parcelable {

		public String userId;

		public String userName;

		public AssignUserID() {
		}

		/**
		 * Reads userId and then userName, matching writeToParcel.
		 */
		public AssignUserID(Parcel in) {
			this.userId = in.readString();
			this.userName = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.userId);
			dest.writeString(this.userName);
		}

		public static final Parcelable.Creator<AssignUserID> CREATOR = new Parcelable.Creator<AssignUserID>() {
			public AssignUserID createFromParcel(Parcel source) {
				return new AssignUserID(source);
			}

			public AssignUserID[] newArray(int size) {
				return new AssignUserID[size];
			}
		};
	}
}
