/*
 * Parcelable pair of a count and a total, whose form label is the count alone. The two ints are
 * written and read in the same order, count then total.
 */
package com.garsadex.pocket.customer.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.annotation.FormUtils;

public class SmsCustmCount implements Parcelable, FormUtils.LabelProvider {
    public int count;
    public int total;

    @Override
    public String getLabel() {
        // Only count appears in the label; for example, count 3 out of total 10 is labeled "3".
        return String.valueOf(count);
    }

    public SmsCustmCount() {

    }

    public SmsCustmCount(int count, int total) {
        this.count = count;
        this.total = total;
    }

    /**
     * The reads must match the order used in writeToParcel, or count and total would be swapped.
     */
    protected SmsCustmCount(Parcel in) {
        count = in.readInt();
        total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(total);
    }

    public static final Creator<SmsCustmCount> CREATOR = new Creator<SmsCustmCount>() {

        @Override
        public SmsCustmCount createFromParcel(Parcel part) {
            return new SmsCustmCount(part);

        }

        @Override
        public SmsCustmCount[] newArray(int size) {
            return new SmsCustmCount[size];
        }

    };
}
