/*
 * Passes an id, a type, one record and a contact list between screens as a Parcelable. The public
 * constructor sets all four fields. The Parcel constructor reads them back in the order
 * writeToParcel writes them: id, type, record, contacts.
 */
package com.garsadex.pocket.planwork.activity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

public class PwModifyEntity implements Parcelable {

	public PwModifyEntity(long id, int type, PwRecordVo record, List<Contact> contacts) {
		this.id = id;
		this.type = type;
		this.record = record;
		this.contacts = contacts;
	}

	protected PwModifyEntity(Parcel in) {
		id = in.readLong();
		type = in.readInt();
		record = in.readParcelable(PwRecordVo.class.getClassLoader());
		// A null list written by writeTypedList comes back here as null, not as an empty list.
		contacts = in.createTypedArrayList(Contact.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeParcelable(record, flags);
		dest.writeTypedList(contacts);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PwModifyEntity> CREATOR = new Parcelable.Creator<PwModifyEntity>() {
		public PwModifyEntity createFromParcel(Parcel source) {
			return new PwModifyEntity(source);
		}

		public PwModifyEntity[] newArray(int size) {
			return new PwModifyEntity[size];
		}
	};

	public long id;
	public int type;
	public PwRecordVo record;
	public List<Contact> contacts;

}
