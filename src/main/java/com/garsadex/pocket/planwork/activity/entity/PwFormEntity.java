/*
 * Holds a status, position, contacts and times as a Parcelable form value. The no-argument
 * constructor leaves status at 0 and the references null, so callers fill the public fields
 * directly. Reading follows the write order: status, position, contacts, times.
 */
package com.garsadex.pocket.planwork.activity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

public class PwFormEntity implements Parcelable {

	public PwFormEntity() {}

	protected PwFormEntity(Parcel in) {
		status = in.readInt();
		position = in.readParcelable(PwPosition.class.getClassLoader());
		contacts = in.createTypedArrayList(Contact.CREATOR);
		times = in.readParcelable(PwTimesVo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		// writeParcelable accepts null, so position and times may be left unset when the form is
		// sent.
		dest.writeParcelable(position, flags);
		dest.writeTypedList(contacts);
		dest.writeParcelable(times, flags);
	}

	public static final Parcelable.Creator<PwFormEntity> CREATOR = new Parcelable.Creator<PwFormEntity>() {
		public PwFormEntity createFromParcel(Parcel source) {
			return new PwFormEntity(source);
		}

		public PwFormEntity[] newArray(int size) {
			return new PwFormEntity[size];
		}
	};

	public int status;
	public PwPosition position;
	public List<Contact> contacts;
	public PwTimesVo times;
}
