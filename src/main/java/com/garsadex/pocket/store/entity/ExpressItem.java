/*
 * Represents one title/content row of an item list; it is parcelable so ExpressInfo can write a
 * list of it with writeTypedList and read it back through this CREATOR.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 物品清单条目
 */
public class ExpressItem implements Parcelable {

    /**
     * 标题
     */
    public String title;

    /**
     * 内容
     */
    public String content;

    public ExpressItem() {}

    protected ExpressItem(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // title then content; the Parcel constructor reads the same two strings in this order.
        dest.writeString(this.title);
        dest.writeString(this.content);
    }

    public static final Creator<ExpressItem> CREATOR = new Creator<ExpressItem>() {
        @Override
        public ExpressItem createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public ExpressItem[] newArray(int size) {
            return createArray(size);
        }

        public ExpressItem createEntity(Parcel source) {
            return new ExpressItem(source);
        }

        public ExpressItem[] createArray(int size) {
            return new ExpressItem[size];
        }
    };
}
