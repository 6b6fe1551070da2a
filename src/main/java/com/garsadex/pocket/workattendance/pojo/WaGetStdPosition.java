/*
 * Parcelable container for one standard WaPosition plus a list of further WaPosition entries.
 */
package com.garsadex.pocket.workattendance.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WaGetStdPosition implements Parcelable{

    //标准位置
    public WaPosition stdPosition;
    public List<WaPosition> positions;

    public WaGetStdPosition() {
    }

    /**
     * Reads the single position first, then the list, matching writeToParcel; the list goes
     * through WaPosition.CREATOR, and a null list written as null reads back as null.
     */
    protected WaGetStdPosition(Parcel in) {
        stdPosition = in.readParcelable(WaPosition.class.getClassLoader());
        positions = in.createTypedArrayList(WaPosition.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the caller's flags through to the nested position.
        dest.writeParcelable(stdPosition, flags);
        dest.writeTypedList(positions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WaGetStdPosition> CREATOR = new Creator<WaGetStdPosition>() {
        @Override
        public WaGetStdPosition createFromParcel(Parcel in) {
            return new WaGetStdPosition(in);
        }

        @Override
        public WaGetStdPosition[] newArray(int size) {
            return new WaGetStdPosition[size];
        }
    };
}
