/*
 * Bundles an id, a type, a times value, a contact list and an end time so they can travel through
 * an Intent as a Parcelable. The two constructors differ only in whether endTime is set, and the
 * shorter one leaves it at 0. The parcel layout is id, type, contacts, times, endTime, and the
 * reading constructor must mirror it.
 */
package com.garsadex.pocket.planwork.activity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

public class PwContinueEntity implements Parcelable {

	public PwContinueEntity(long id, int type, PwTimesVo times, List<Contact> contacts) {
		this.id = id;
		this.type = type;
		this.times = times;
		this.contacts = contacts;
	}

	public PwContinueEntity(long id, int type, PwTimesVo times, List<Contact> contacts, long endTime) {
		this.id = id;
		this.type = type;
		this.times = times;
		this.contacts = contacts;

		this.endTime = endTime;
	}

	protected PwContinueEntity(Parcel in) {
		id = in.readLong();
		type = in.readInt();
		// When writeTypedList was given a null list, createTypedArrayList returns null, so
		// contacts may be null after unparcelling.
		contacts = in.createTypedArrayList(Contact.CREATOR);
		times = in.readParcelable(PwTimesVo.class.getClassLoader());
		endTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeTypedList(contacts);
		dest.writeParcelable(times, flags);

		// Written last so it lines up with the reader's final readLong.
		dest.writeLong(endTime);
	}

	public static final Parcelable.Creator<PwContinueEntity> CREATOR = new Parcelable.Creator<PwContinueEntity>() {
		public PwContinueEntity createFromParcel(Parcel source) {
			return new PwContinueEntity(source);
		}

		public PwContinueEntity[] newArray(int size) {
			return new PwContinueEntity[size];
		}
	};

	public long id;
	public int type;
	public List<Contact> contacts;
	public PwTimesVo times;
	public long endTime;

}
