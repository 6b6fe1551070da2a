/*
 * Holds one option read from server JSON, with short keys such as userCnt, desc and srvData mapped
 * onto longer field names, and makes it Parcelable. toString labels values with the JSON key names
 * rather than the field names.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProUserCnt implements Parcelable {

    @SerializedName("userCnt")
    public int userCount;
    @SerializedName("price")
    public long price;
    @SerializedName("desc")
    public String description;
    @SerializedName("sign")
    public String sign;
    /**
     * Nested Parcelable, written with writeParcelable and read back with SrvData's class loader.
     */
    @SerializedName("srvData")
    public SrvData serviceData;
    @SerializedName("phone")
    public String phone;

    @Override
    public String toString() {
        return "ProUserCnt{" +
                "userCnt=" + userCount +
                ", price=" + price +
                ", desc='" + description + '\'' +
                ", sign='" + sign + '\'' +
                ", srvData=" + serviceData +
                ", phone='" + phone + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ProUserCnt() {
    }

    /**
     * Writing order must match the Parcel constructor: userCount, price, description, sign,
     * serviceData, phone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userCount);
        dest.writeLong(price);
        dest.writeString(description);
        dest.writeString(sign);
        dest.writeParcelable(serviceData, flags);
        dest.writeString(phone);
    }

    /**
     * Reads in the same order as writeToParcel. Passing SrvData's class loader lets readParcelable
     * find the class for the nested object.
     */
    protected ProUserCnt(Parcel in) {
        userCount = in.readInt();
        price = in.readLong();
        description = in.readString();
        sign = in.readString();
        serviceData = in.readParcelable(SrvData.class.getClassLoader());
        phone = in.readString();
    }

    public static final Creator<ProUserCnt> CREATOR = new Creator<ProUserCnt>() {
        @Override
        public ProUserCnt createFromParcel(Parcel in) {
            return new ProUserCnt(in);
        }

        @Override
        public ProUserCnt[] newArray(int size) {
            return new ProUserCnt[size];
        }
    };
}
