/*
 * Parcelable filter option holding a label string and two ints, a filter type and a filter value.
 */
package com.garsadex.pocket.workattendance.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectFilterEntity implements Parcelable {
    public String label;
    public int filterType;
    public int filterValue;

    public SelectFilterEntity() {
    }

    /**
     * Reads label, filterType and filterValue in the order writeToParcel writes them; changing one
     * side without the other silently swaps the two ints.
     */
    protected SelectFilterEntity(Parcel in) {
        label = in.readString();
        filterType = in.readInt();
        filterValue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(filterType);
        dest.writeInt(filterValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<SelectFilterEntity> CREATOR = new Creator<SelectFilterEntity>() {
        @Override
        public SelectFilterEntity createFromParcel(Parcel in) {
            return new SelectFilterEntity(in);
        }

        @Override
        public SelectFilterEntity[] newArray(int size) {
            return new SelectFilterEntity[size];
        }
    };
}
