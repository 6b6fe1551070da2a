/*
 * Catalog list response that Gson fills from the success and data keys, and that can be passed
 * through an Android Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, success first and then the list.
 */
package com.garsadex.pocket.workflow.entity.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取目录列表接口的返回类型
 *  
 */
public class CatalogListResponse implements Parcelable {

    /**
     * 成功
     */
    @SerializedName("success")
    public boolean success;

    /**
     * 目录列表
     */
    @SerializedName("data")
    public List<CatalogResponse> data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // success is written as a single byte, 1 or 0, and read back as true when the byte is
        // nonzero.
        dest.writeByte(success ? (byte) 1 : (byte) 0);
        // A null list is written as a marker, and createTypedArrayList turns it back into null.
        dest.writeTypedList(data);
    }

    public CatalogListResponse() {
    }

    protected CatalogListResponse(Parcel in) {
        this.success = in.readByte() != 0;
        this.data = in.createTypedArrayList(CatalogResponse.CREATOR);
    }

    public static final Parcelable.Creator<CatalogListResponse> CREATOR = new Parcelable.Creator<CatalogListResponse>() {
        public CatalogListResponse createFromParcel(Parcel source) {
            return new CatalogListResponse(source);
        }

        public CatalogListResponse[] newArray(int size) {
            return new CatalogListResponse[size];
        }
    };
}
