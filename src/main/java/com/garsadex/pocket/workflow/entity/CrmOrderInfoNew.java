/*
 * Extends the order model with two string lists from the "proString" and "fieldJson" keys. Its
 * parcel layout is the parent's fields followed by proStrings and then fieldJsons. Its own CREATOR
 * is what lets readParcelable rebuild the subclass rather than a plain CrmOrderInfo.
 */
package com.garsadex.pocket.workflow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CrmOrderInfoNew extends CrmOrderInfo {

    @SerializedName("proString")
    public ArrayList<String> proStrings;

    /** The order's custom fields, one JSON string each. */
    @SerializedName("fieldJson")
    public ArrayList<String> fieldJsons;

    public CrmOrderInfoNew() {
    }

    protected CrmOrderInfoNew(Parcel in) {
        // Parent fields must be read first because writeToParcel writes them first. A null list
        // round-trips as null.
        super(in);
        proStrings = in.createStringArrayList();
        fieldJsons = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(proStrings);
        dest.writeStringList(fieldJsons);
    }

    public static final Parcelable.Creator<CrmOrderInfoNew> CREATOR =
            new Parcelable.Creator<CrmOrderInfoNew>() {

                @Override
                public CrmOrderInfoNew createFromParcel(Parcel source) {
                    return new CrmOrderInfoNew(source);
                }

                @Override
                public CrmOrderInfoNew[] newArray(int size) {
                    return new CrmOrderInfoNew[size];
                }
            };
}
