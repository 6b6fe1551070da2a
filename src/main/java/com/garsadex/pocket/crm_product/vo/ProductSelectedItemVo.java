/*
 * Id and name of a selected product, which can be written to and read from a Parcel.
 */
package com.garsadex.pocket.crm_product.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择产品
 */
public class ProductSelectedItemVo implements Parcelable {
    public long id;

    public String name;

    public ProductSelectedItemVo(long id, String name) {
        this.id = id;
        this.name = name;
    }

    protected ProductSelectedItemVo(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the name, and the Parcel constructor reads them in the same
        // order; changing one side alone would misread the data.
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    /**
     * Rebuilds items from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<ProductSelectedItemVo> CREATOR = new Parcelable.Creator<ProductSelectedItemVo>() {
        @Override
        public ProductSelectedItemVo createFromParcel(Parcel source) {
            return new ProductSelectedItemVo(source);
        }

        @Override
        public ProductSelectedItemVo[] newArray(int size) {
            return new ProductSelectedItemVo[size];
        }
    };
}
