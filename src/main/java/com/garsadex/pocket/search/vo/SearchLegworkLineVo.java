/*
 * Parcelable holder for one legwork search result. On top of the inherited contact fields it
 * carries its time, its content text, and the related customer's server id, name and deleted flag.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.vo.BaseContactVo;

public class SearchLegworkLineVo extends BaseContactVo implements Parcelable {

    public long lwTime;

    public String content;

    public long customerServerId;

    public String customerName;

    public boolean customerDeleted;

    public SearchLegworkLineVo() {

    }

    /**
     * Reads the superclass block and then the fields in write order. The deleted flag is true for
     * any non-zero byte.
     */
    protected SearchLegworkLineVo(Parcel in) {
        super(in);
        lwTime = in.readLong();
        content = in.readString();
        customerServerId = in.readLong();
        customerName = in.readString();
        customerDeleted = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(lwTime);
        dest.writeString(content);
        dest.writeLong(customerServerId);
        dest.writeString(customerName);
        // The boolean is stored as a single byte, 1 or 0, matching the read in the Parcel
        // constructor.
        dest.writeByte((byte) (customerDeleted ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SearchLegworkLineVo> CREATOR = new Parcelable.Creator<SearchLegworkLineVo>() {
        @Override
        public SearchLegworkLineVo createFromParcel(Parcel in) {
            return new SearchLegworkLineVo(in);
        }

        @Override
        public SearchLegworkLineVo[] newArray(int size) {
            return new SearchLegworkLineVo[size];
        }
    };

    /**
     * Prints this class's fields, then appends the superclass's text.
     */
    @Override
    public String toString() {
        return "SearchLegworkLineVo{" +
                "content='" + content + '\'' +
                ", lwtime=" + lwTime +
                ", customerServerId=" + customerServerId +
                ", customerName='" + customerName + '\'' +
                ", customerIsDeleted=" + customerDeleted +
                "} " + super.toString();
    }
}
