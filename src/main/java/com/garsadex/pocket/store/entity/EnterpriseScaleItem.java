/*
 * Describes one company-size option, a user count with its price and label, read from the JSON
 * names cnt, price and text and passed between components as a Parcelable.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 企业规模列表的子项
 */
public class EnterpriseScaleItem implements Parcelable {

    /**
     * 人数
     */
    @SerializedName("cnt")
    public int userCount;

    /**
     * 价格
     */
    @SerializedName("price")
    public long price;

    /**
     * 文本描述
     */
    @SerializedName("text")
    public String text;

    public EnterpriseScaleItem() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order int, long, String must match the Parcel constructor below; reading in another
        // order would take bytes meant for one field as another.
        dest.writeInt(this.userCount);
        dest.writeLong(this.price);
        dest.writeString(this.text);
    }

    protected EnterpriseScaleItem(Parcel in) {
        this.userCount = in.readInt();
        this.price = in.readLong();
        this.text = in.readString();
    }

    public static final Creator<EnterpriseScaleItem> CREATOR = new Creator<EnterpriseScaleItem>() {
        @Override
        public EnterpriseScaleItem createFromParcel(Parcel source) {
            return new EnterpriseScaleItem(source);
        }

        @Override
        public EnterpriseScaleItem[] newArray(int size) {
            return new EnterpriseScaleItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EnterpriseScaleItem{" +
                "userCount=" + userCount +
                ", price=" + price +
                ", text='" + text + '\'' +
                '}';
    }
}
