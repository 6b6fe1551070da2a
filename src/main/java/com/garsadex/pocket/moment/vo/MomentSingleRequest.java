/*
 * Carries the server id of one moment through an Android Parcel so it can be passed between
 * components.
 */
package com.garsadex.pocket.moment.vo;

import android.os.Parcel;
import android.os.Parcelable;

/** Request of one moment by its server id, handed to the detail loaders as "params". */
public class MomentSingleRequest implements Parcelable {

    public long momentId;

    public MomentSingleRequest() {
    }

    /**
     * Reads back the single long that writeToParcel wrote; if a field is added, both methods must
     * read and write it in the same order.
     */
    protected MomentSingleRequest(Parcel in) {
        momentId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(momentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild requests from a Parcel, one at a time or as arrays.
     */
    public static final Creator<MomentSingleRequest> CREATOR = new Creator<MomentSingleRequest>() {
        @Override
        public MomentSingleRequest createFromParcel(Parcel in) {
            return new MomentSingleRequest(in);
        }

        @Override
        public MomentSingleRequest[] newArray(int size) {
            return new MomentSingleRequest[size];
        }
    };
}
