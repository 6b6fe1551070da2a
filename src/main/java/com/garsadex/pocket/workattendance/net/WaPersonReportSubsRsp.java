/*
 * Groups the PersonReportTypeData entries under one int report type and parcels them. The type
 * goes first and the list second, the same order in which the Parcel constructor reads them.
 */
package com.garsadex.pocket.workattendance.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤上报信息子项的返回值，包含计数信息
 */
public class WaPersonReportSubsRsp implements Parcelable {
    /**
     * 各类型对应的计数
     */
    public List<PersonReportTypeData> typeDataList = new ArrayList<>();

    /**
     * 上报信息的类型
     */
    public int reportType;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.reportType);
        // Each PersonReportTypeData goes into writeList with its class name. It is rebuilt through
        // its CREATOR when the constructor reads the list with that class's loader, and a null
        // list reads back as null.
        dest.writeList(this.typeDataList);
    }

    public WaPersonReportSubsRsp() {
    }

    public WaPersonReportSubsRsp(Parcel in) {
        this.reportType = in.readInt();
        this.typeDataList = in.readArrayList(PersonReportTypeData.class.getClassLoader());
    }

    public static Parcelable.Creator<WaPersonReportSubsRsp> CREATOR = new Parcelable.Creator<WaPersonReportSubsRsp>() {
        @Override
        public WaPersonReportSubsRsp createFromParcel(Parcel source) {
            return new WaPersonReportSubsRsp(source);
        }

        @Override
        public WaPersonReportSubsRsp[] newArray(int size) {
            return new WaPersonReportSubsRsp[size];
        }
    };
}
