/*
 * Carries one directory server id for a cloud search between Android components as a Parcelable.
 * writeToParcel stores the long, and the Parcel constructor, reached through CREATOR, reads that
 * same single value back. Any field added later must be written and read in the same order in both
 * places.
 */
package com.garsadex.pocket.search.extras;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudSearchExtra implements Parcelable {
    public long dirServerId;

    public CloudSearchExtra(long dirServerId) {
        this.dirServerId = dirServerId;
    }

    protected CloudSearchExtra(Parcel in) {
        dirServerId = in.readLong();
    }

    public static final Creator<CloudSearchExtra> CREATOR = new Creator<CloudSearchExtra>() {
        @Override
        public CloudSearchExtra createFromParcel(Parcel in) {
            return new CloudSearchExtra(in);
        }

        @Override
        public CloudSearchExtra[] newArray(int size) {
            return new CloudSearchExtra[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dirServerId);
    }

    @Override
    public String toString() {
        return "CloudSearchExtra{" +
                "dirServerId=" + dirServerId +
                '}';
    }
}
