package com.garsadex.pocket.workattendance.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.util.List;

public class GetExtraStatDetailRsp implements Parcelable, Comparable {
    public Contact contact;

    public long statId;

    public long startTime;

    public long endTime;

    /**
     * 加班时间
     */
    public long extraTime;

    public long updateTime;

    public String remark = "";

    public String code = "";

    public String name = "";

    /**
     * 定位信息
     */
    public List<WaPosition> positions;

    public boolean isApproved;

    public boolean isValid;

    /**
     * 排序值
     */
    public int sortKey;

    public int count;

    public int minValue = -1;

    public int maxValue = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Orders by sortKey ascending by subtraction, e.g. sortKey 3 against 7 gives -4, so this item
     * sorts first.
     */
    public int compareSortKey(GetExtraStatDetailRsp data) {
        if (data instanceof GetExtraStatDetailRsp)
            return ((int) (sortKey - data.sortKey));
        // A null argument fails the instanceof check and compares as equal.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.statId);
        dest.writeParcelable(this.contact, flags);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.extraTime);
        dest.writeString(this.remark);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeByte(this.isApproved ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sortKey);
        dest.writeInt(this.count);
        dest.writeInt(this.minValue);
        dest.writeInt(this.maxValue);
        dest.writeLong(this.updateTime);
        // positions goes as a typed list, so a null list comes back as null, not as an empty list.
        dest.writeTypedList(this.positions);
    }

    public GetExtraStatDetailRsp() {
    }

    protected GetExtraStatDetailRsp(Parcel in) {
        this.statId = in.readLong();
        this.contact = in.readParcelable(Contact.class.getClassLoader());
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.extraTime = in.readLong();
        this.remark = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.isApproved = in.readByte() != 0;
        this.isValid = in.readByte() != 0;
        this.sortKey = in.readInt();
        this.count = in.readInt();
        this.minValue = in.readInt();
        this.maxValue = in.readInt();
        this.updateTime = in.readLong();
        this.positions = in.createTypedArrayList(WaPosition.CREATOR);
    }

    public static final Parcelable.Creator<GetExtraStatDetailRsp> CREATOR = new Parcelable.Creator<GetExtraStatDetailRsp>() {
        @Override
        public GetExtraStatDetailRsp createFromParcel(Parcel source) {
            return new GetExtraStatDetailRsp(source);
        }

        @Override
        public GetExtraStatDetailRsp[] newArray(int size) {
            return new GetExtraStatDetailRsp[size];
        }
    };

    @Override
    public int compareTo(Object another) {
        return compareSortKey((GetExtraStatDetailRsp) another);
    }
}
