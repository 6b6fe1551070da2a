/*
 * Carries a person's attendance report for one timestamp: the contact, three status ints and a
 * list of per-type sub-reports. It is written to and read from a Parcel in the same fixed order.
 * Sorting goes through compareTo, which orders reports by timestamp, earliest first.
 */
package com.garsadex.pocket.workattendance.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤上报信息的返回值
 */
public class WaPersonReportRsp implements Parcelable, Comparable{
    /**
     * 上报日期
     */
    public long timestamp;

    /**
     * 联系人
     */
    public Contact contact;

    public int statusA;

    public int statusB;

    public int statusC;

    /**
     * 分类型的上报值
     */
    public List<WaPersonReportSubsRsp> subReports = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeParcelable(this.contact, 1);
        dest.writeInt(this.statusA);
        dest.writeInt(this.statusB);
        dest.writeInt(this.statusC);
        // writeList stores each WaPersonReportSubsRsp with its class name. The constructor reads
        // them back with readArrayList and this class's loader, which must be able to resolve
        // WaPersonReportSubsRsp and then PersonReportTypeData inside it.
        dest.writeList(this.subReports);
    }

    public WaPersonReportRsp() {
    }

    public WaPersonReportRsp(Parcel in) {
        this.timestamp = in.readLong();
        this.contact = in.readParcelable(Contact.class.getClassLoader());
        this.statusA = in.readInt();
        this.statusB = in.readInt();
        this.statusC = in.readInt();
        this.subReports = in.readArrayList(WaPersonReportRsp.class.getClassLoader());
    }

    public static Parcelable.Creator<WaPersonReportRsp> CREATOR = new Parcelable.Creator<WaPersonReportRsp>() {
        @Override
        public WaPersonReportRsp createFromParcel(Parcel source) {
            return new WaPersonReportRsp(source);
        }

        @Override
        public WaPersonReportRsp[] newArray(int size) {
            return new WaPersonReportRsp[size];
        }
    };

    @Override
    public int compareTo(Object another) {
        return compareTimestamp((WaPersonReportRsp)another);
    }

    /**
     * Returns 1, -1 or 0 from a direct timestamp comparison, so ascending sorts put earlier
     * reports first. For example, 1000 against 2000 gives -1. A null argument gives -1, and a
     * non-matching type fails at the cast in compareTo.
     */
    public int compareTimestamp(WaPersonReportRsp data) {
        if (data == null) {
            return -1;
        } else if (timestamp > data.timestamp) {
            return 1;
        }
        else if (timestamp < data.timestamp) {
            return -1;
        }
        return 0;
    }
}
