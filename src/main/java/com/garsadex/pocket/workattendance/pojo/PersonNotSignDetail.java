/*
 * Parcelable record pairing a Contact with a time, counters, a flag, a sort index, an id and an
 * int type; instances sort ascending by sortIndex through compareTo.
 */
package com.garsadex.pocket.workattendance.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;

public class PersonNotSignDetail implements Parcelable,Comparable {
    public Contact contact;
    public long time;
    public int countE;
    public int countF;
    public boolean enabled;
    public int sortIndex;
    /** 这个人的 serverId */
    public long id;
    /** 未签的是上班还是下班 (PB_WaType 序号) */
    public int waType;

    public PersonNotSignDetail() {
    }

    /**
     * Parcel order is time, enabled, sortIndex, countE, countF, contact, id, waType, which differs
     * from declaration order; reads and writes must stay in this same sequence.
     */
    protected PersonNotSignDetail(Parcel in) {
        time = in.readLong();
        enabled = in.readByte() != 0;
        sortIndex = in.readInt();
        countE = in.readInt();
        countF = in.readInt();
        contact = in.readParcelable(Contact.class.getClassLoader());
        id = in.readLong();
        waType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        // The boolean travels as one byte, 1 or 0, and reads back true for any non-zero byte.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(sortIndex);
        dest.writeInt(countE);
        dest.writeInt(countF);
        dest.writeParcelable(contact, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeLong(id);
        dest.writeInt(waType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonNotSignDetail> CREATOR = new Creator<PersonNotSignDetail>() {
        @Override
        public PersonNotSignDetail createFromParcel(Parcel in) {
            return new PersonNotSignDetail(in);
        }

        @Override
        public PersonNotSignDetail[] newArray(int size) {
            return new PersonNotSignDetail[size];
        }
    };

    /**
     * Subtracts sort indexes, so 2 against 7 gives -5 and 2 sorts first; a null argument gives 1.
     */
    public int compareIndex(PersonNotSignDetail another){
        if (null != another) {
            return sortIndex - another.sortIndex;
        } else {
            return 1;
        }
    }

    /**
     * Casts to PersonNotSignDetail, so any other argument type throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareIndex((PersonNotSignDetail)another);
    }
}
