/*
 * A refund record: every field of a payment record plus a reason from the "reason" key. It parcels
 * as the parent's layout followed by the reason string, and its own CREATOR lets it be rebuilt as
 * a refund.
 */
package com.garsadex.pocket.workflow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CrmRefundInfo extends CrmBackpayInfo {

    @SerializedName("reason")
    public String reason;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.reason);
    }

    public CrmRefundInfo() {
        super();
    }

    protected CrmRefundInfo(Parcel in) {
        // super(in) consumes the parent's fields, which leaves reason as the last string in the
        // parcel.
        super(in);
        this.reason = in.readString();
    }

    public static final Parcelable.Creator<CrmRefundInfo> CREATOR
            = new Parcelable.Creator<CrmRefundInfo>() {

        @Override
        public CrmRefundInfo createFromParcel(Parcel source) {
            return new CrmRefundInfo(source);
        }

        @Override
        public CrmRefundInfo[] newArray(int size) {
            return new CrmRefundInfo[size];
        }
    };
}
