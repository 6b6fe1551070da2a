package com.garsadex.pocket.moment.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page request of the feed, handed to the list loaders as the "params" argument.
 */
public class MomentRequest implements Parcelable {

    /** pull-to-refresh rather than loading more */
    public boolean refresh;
    /** page size */
    public int count;
    /** server id the page starts below; 0 for the newest */
    public long fromId;
    /** only the current user's moments */
    public boolean onlyMine;
    /** the label filtered by; null for all */
    public String category;
    /** whether a label or "mine" filter is on */
    public boolean filtered;
    /** the local lines shown with the first page (not parcelled) */
    public List<MomentLineVo> localLines;

    public MomentRequest() {
    }

    protected MomentRequest(Parcel in) {
        refresh = in.readByte() != 0;
        count = in.readInt();
        fromId = in.readLong();
        onlyMine = in.readByte() != 0;
        category = in.readString();
        filtered = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (refresh ? 1 : 0));
        dest.writeInt(count);
        dest.writeLong(fromId);
        dest.writeByte((byte) (onlyMine ? 1 : 0));
        dest.writeString(category);
        dest.writeByte((byte) (filtered ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MomentRequest [refresh=" + refresh + ", count=" + count + ", fromId=" + fromId + ", onlyMine="
                + onlyMine + ", category=" + category + ", filtered=" + filtered + "]";
    }

    public static final Creator<MomentRequest> CREATOR = new Creator<MomentRequest>() {
        @Override
        public MomentRequest createFromParcel(Parcel in) {
            return new MomentRequest(in);
        }

        @Override
        public MomentRequest[] newArray(int size) {
            return new MomentRequest[size];
        }
    };
}
