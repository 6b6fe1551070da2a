/*
 * Holds a per-person attendance detail record: the contact, a stat id, start, end and extra time
 * spans, approval and validity flags, sign-on and sign-off binding, range and location results,
 * and two position lists. It moves between components as a Parcelable. writeToParcel and the
 * Parcel constructor encode the fields in a fixed order that differs from declaration order, so
 * the two must be edited together. Records sort by sortKey through compareTo, which casts its
 * argument and delegates to compareSortKey.
 */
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
    /** 考勤规则 id 与人员 id */
    public long serverId;
    public long pid;
    /** 签到/签退的设备绑定结果 (PB_WaSignBoundType 序号), -1 为没有 */
    public int signOnBoundType = -1;
    public int signOffBoundType = -1;
    public boolean signOnOutOfRange;
    public boolean signOffOutOfRange;
    /** "纬度,经度,地点" */
    public String signOnLocation;
    public String signOffLocation;
    public String originalAddress;
    public String signInfo;
    public long recordTime;
    /** 1 为加班 */
    public int extraType;
    public List<WaPosition> moreAddressList;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the plain difference of the sortKeys, so a smaller key sorts first. For example, 3
     * against 7 gives -4. A null argument fails the instanceof test and gives 0, which ranks it as
     * equal.
     */
    public int compareSortKey(GetExtraStatDetailRsp data) {
        if (data instanceof GetExtraStatDetailRsp)
            return ((int) (sortKey - data.sortKey));
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the constructor exactly: statId first, then contact, the three
        // time spans, the three strings and so on. A single swap shifts every later read.
        dest.writeLong(this.statId);
        dest.writeParcelable(this.contact, flags);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.extraTime);
        // writeString carries null through, so a field that a caller set to null reads back as
        // null rather than the "" default.
        dest.writeString(this.remark);
        dest.writeString(this.code);
        dest.writeString(this.name);
        // Each boolean goes out as a single byte, 1 or 0, and reads back as true for any nonzero
        // byte.
        dest.writeByte(this.isApproved ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sortKey);
        dest.writeInt(this.count);
        dest.writeInt(this.minValue);
        dest.writeInt(this.maxValue);
        dest.writeLong(this.updateTime);
        // writeTypedList writes a length and then each WaPosition without its class name. The
        // matching createTypedArrayList rebuilds the items with WaPosition.CREATOR, so the list
        // must hold only WaPosition. A null list is written with length -1 and reads back as null.
        dest.writeTypedList(this.positions);
        dest.writeLong(this.serverId);
        dest.writeLong(this.pid);
        dest.writeInt(this.signOnBoundType);
        dest.writeInt(this.signOffBoundType);
        dest.writeByte(this.signOnOutOfRange ? (byte) 1 : (byte) 0);
        dest.writeByte(this.signOffOutOfRange ? (byte) 1 : (byte) 0);
        dest.writeString(this.signOnLocation);
        dest.writeString(this.signOffLocation);
        dest.writeString(this.originalAddress);
        dest.writeString(this.signInfo);
        dest.writeLong(this.recordTime);
        dest.writeInt(this.extraType);
        dest.writeTypedList(this.moreAddressList);
    }

    public GetExtraStatDetailRsp() {
    }

    protected GetExtraStatDetailRsp(Parcel in) {
        this.statId = in.readLong();
        // contact is read with Contact's class loader so that the nested parcelable class
        // resolves.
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
        this.serverId = in.readLong();
        this.pid = in.readLong();
        this.signOnBoundType = in.readInt();
        this.signOffBoundType = in.readInt();
        this.signOnOutOfRange = in.readByte() != 0;
        this.signOffOutOfRange = in.readByte() != 0;
        this.signOnLocation = in.readString();
        this.signOffLocation = in.readString();
        this.originalAddress = in.readString();
        this.signInfo = in.readString();
        this.recordTime = in.readLong();
        this.extraType = in.readInt();
        this.moreAddressList = in.createTypedArrayList(WaPosition.CREATOR);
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
