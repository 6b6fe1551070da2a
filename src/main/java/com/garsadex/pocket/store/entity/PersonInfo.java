/*
 * Describes one person attached to an order: an id, a Contact, and a start and end time. Gson
 * fills it, and it is the element type of Order.personInfos, which is parcelled through CREATOR.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.roster.pojo.Contact;

public class PersonInfo implements Parcelable {
    @SerializedName("pid")
    public long personId;
    public Contact contact;
    @SerializedName("startTime")
    public long startTime;
    @SerializedName("endTime")
    public long endTime;

    public PersonInfo(){}

    /**
     * Field order must match writeToParcel: personId, contact, startTime, endTime. contact may be
     * null, since writeParcelable and readParcelable both handle null.
     */
    protected PersonInfo(Parcel in) {
        personId = in.readLong();
        contact = in.readParcelable(Contact.class.getClassLoader());
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public static final Creator<PersonInfo> CREATOR = new Creator<PersonInfo>() {
        @Override
        public PersonInfo createFromParcel(Parcel in) {
            return new PersonInfo(in);
        }

        @Override
        public PersonInfo[] newArray(int size) {
            return new PersonInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(personId);
        dest.writeParcelable(contact, flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }
}
