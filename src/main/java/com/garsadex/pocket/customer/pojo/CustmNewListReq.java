/*
 * Parcelable holder for a new-list query: permit type, sort type, an optional map position and a
 * page size. Only permitType, sortType and position are written to the Parcel, so pageSize returns
 * to 20 after unparceling. Its nested Postion is a separate type from CustmListReqParam.Postion
 * and has no protobuf conversion.
 */
package com.garsadex.pocket.customer.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class CustmNewListReq implements Parcelable {
    public int permitType;
    public int sortType;
    // map_postion
    public Postion position;
    // 最大页面大小, 没有给数量大小，则默认=20
    public int pageSize = 20;

    public CustmNewListReq() {
    }

    /**
     * Reads mirror writeToParcel field by field, so the two methods must change together.
     */
    protected CustmNewListReq(Parcel in) {
        permitType = in.readInt();
        sortType = in.readInt();
        // A null position is written as null and read back as null.
        position = in.readParcelable(Postion.class.getClassLoader());
    }

    public static final Creator<CustmNewListReq> CREATOR = new Creator<CustmNewListReq>() {

        @Override
        public CustmNewListReq createFromParcel(Parcel source) {
            return new CustmNewListReq(source);
        }

        @Override
        public CustmNewListReq[] newArray(int size) {
            return new CustmNewListReq[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(permitType);
        dest.writeInt(sortType);
        dest.writeParcelable(position, flags);
    }

    /**
     * Position parcelled as address, then longitude, then latitude; the Parcel constructor reads
     * in that same order.
     */
    public static class Postion implements Parcelable {
        public String address;
        public double longitude;
        public double latitude;

        public Postion() {
        }

        protected Postion(Parcel in) {
            address = in.readString();
            longitude = in.readDouble();
            latitude = in.readDouble();
        }

        public static final Creator<Postion> CREATOR = new Creator<Postion>() {

            @Override
            public Postion createFromParcel(Parcel source) {
                return new Postion(source);
            }

            @Override
            public Postion[] newArray(int size) {
                return new Postion[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeDouble(longitude);
            dest.writeDouble(latitude);
        }
    }
}
