/*
 * Holds shipping details: tracking number, item count, an attachment and a list of ExpressItem
 * rows. It moves them across components as a Parcelable, in the field order shared by
 * writeToParcel and the Parcel constructor.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.pojo.Attachment;

import java.util.List;

public class ExpressInfo implements Parcelable {

    /**
     * 快递单号
     */
    public String trackingNumber;

    /**
     * 发货物品件数
     */
    public int itemCount;

    /**
     * 物品清单附件
     */
    public Attachment attachment;

    /**
     * 物品清单
     */
    public List<ExpressItem> items;

    /**
     * 快递状态
     */
    public Integer expressStatus = 0;

    public ExpressInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trackingNumber);
        dest.writeInt(this.itemCount);
        dest.writeParcelable(this.attachment, flags);
        dest.writeTypedList(this.items);
        // writeValue tags the value with its type, so a null expressStatus survives the round trip
        // as null, which writeInt could not carry.
        dest.writeValue(this.expressStatus);
    }

    protected ExpressInfo(Parcel in) {
        this.trackingNumber = in.readString();
        this.itemCount = in.readInt();
        // The Attachment class loader is passed so the nested Parcelable can be built; a null
        // attachment comes back as null.
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
        // A null items list comes back as null, not as an empty list.
        this.items = in.createTypedArrayList(ExpressItem.CREATOR);
        this.expressStatus = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<ExpressInfo> CREATOR = new Creator<ExpressInfo>() {
        @Override
        public ExpressInfo createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public ExpressInfo[] newArray(int size) {
            return createArray(size);
        }

        public ExpressInfo createEntity(Parcel source) {
            return new ExpressInfo(source);
        }

        public ExpressInfo[] createArray(int size) {
            return new ExpressInfo[size];
        }
    };
}
