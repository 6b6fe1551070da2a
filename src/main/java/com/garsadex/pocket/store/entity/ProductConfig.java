/*
 * Pairs a function name with a long info value, read by Gson from the functionName and info keys,
 * and carries both across a Parcel.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 商品配置信息
 */
public class ProductConfig implements Parcelable {

    @SerializedName("functionName")
    public String functionName;
    @SerializedName("info")
    public long info;


    /**
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<ProductConfig> CREATOR = new Creator<ProductConfig>() {
        @Override
        public ProductConfig[] newArray(int size) {
            return new ProductConfig[size];
        }

        @Override
        public ProductConfig createFromParcel(Parcel source) {
            return new ProductConfig(source);
        }
    };

    public ProductConfig() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the string, then the long; the Parcel constructor reads them back in the same order,
     * so the two must change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(functionName);
        dest.writeLong(info);
    }

    protected ProductConfig(Parcel in) {
        functionName = in.readString();
        info = in.readLong();
    }

    @Override
    public String toString() {
        return "ProductConfig{" +
               "functionName='" + functionName + '\'' +
               ", info=" + info +
               '}';
    }
}
