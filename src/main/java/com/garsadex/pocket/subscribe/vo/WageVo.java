/*
 * Parcelable payslip row, with its name/value items in WageItemVo, carried between screens in a
 * Parcel. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them. Booleans travel as single bytes, and itemList travels as a typed list that
 * WageItemVo.CREATOR rebuilds.
 */
package com.garsadex.pocket.subscribe.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 工资条: one payslip line of the wage list, with its items once the detail is loaded.
 */
public class WageVo implements Parcelable {

    public long id;
    /** the text the list row shows */
    public String text;
    /** rows that can no longer be opened are greyed out */
    public boolean disabled;
    public boolean isRead;
    /** key and parameter the detail request needs */
    public String detailKey;
    public String detailParam;
    public List<WageItemVo> itemList = new ArrayList<WageItemVo>();
    /** the payslip title the detail screen shows */
    public String title;

    public WageVo() {
    }

    /**
     * The read order must match writeToParcel exactly; a field added to one and not the other
     * shifts every value read after it.
     */
    protected WageVo(Parcel in) {
        id = in.readLong();
        text = in.readString();
        // One byte per boolean: any non-zero byte reads back as true.
        disabled = in.readByte() != 0;
        isRead = in.readByte() != 0;
        detailKey = in.readString();
        detailParam = in.readString();
        // A null itemList written by writeTypedList comes back as null here, not as an empty list.
        itemList = in.createTypedArrayList(WageItemVo.CREATOR);
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeString(detailKey);
        dest.writeString(detailParam);
        dest.writeTypedList(itemList);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this through the static field named CREATOR, so the name must stay.
     */
    public static final Creator<WageVo> CREATOR = new Creator<WageVo>() {
        @Override
        public WageVo createFromParcel(Parcel in) {
            return new WageVo(in);
        }

        @Override
        public WageVo[] newArray(int size) {
            return new WageVo[size];
        }
    };

    /** one name/value row of a payslip */
    public static class WageItemVo implements Parcelable {
        public String name;
        public String value;

        public WageItemVo() {
        }

        /**
         * Used by WageModel.toVos for each salary item.
         */
        public WageItemVo(String name, String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Reads name then value, the order writeToParcel writes them.
         */
        protected WageItemVo(Parcel in) {
            name = in.readString();
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<WageItemVo> CREATOR = new Creator<WageItemVo>() {
            @Override
            public WageItemVo createFromParcel(Parcel in) {
                return new WageItemVo(in);
            }

            @Override
            public WageItemVo[] newArray(int size) {
                return new WageItemVo[size];
            }
        };
    }
}
