/*
 * Statistics request parameters: an optional schedule id and type plus a date range, with -1 in
 * any field meaning unset. It travels between Android components as a Parcelable and converts to
 * PB_PwStatCond.
 */
package com.garsadex.pocket.planwork.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.PB_PwStatCond;

/**
 * 统计接口参数
 */
public class PwStatComParam implements Parcelable {
    /** 可选,排班id */
    public long pwId = -1;
    /** 可选,排班类型 */
    public int pwType = -1;
    /** 必填,日期范围,开始日期 */
    public long startDate = -1;
    /** 必填,日期范围,结束日期 */
    public long endDate = -1;

    public PwStatComParam() {
    }

    /**
     * Reads pwId, pwType, startDate and endDate in the order writeToParcel writes them, and the
     * long and int types must line up as well.
     */
    protected PwStatComParam(Parcel in) {
        this.pwId = in.readLong();
        this.pwType = in.readInt();
        this.startDate = in.readLong();
        this.endDate = in.readLong();
    }

    public static final Parcelable.Creator<PwStatComParam> CREATOR = new Parcelable.Creator<PwStatComParam>() {
        public PwStatComParam createFromParcel(Parcel source) {
            return new PwStatComParam(source);
        }

        public PwStatComParam[] newArray(int size) {
            return new PwStatComParam[size];
        }
    };

    /**
     * Returns null for null input, and copies each field only when it is not -1, so unset values
     * stay unset in the message. For example, pwId -1, pwType 2 and dates 100 to 200 give a
     * condition without b_id.
     */
    public static PB_PwStatCond toStatCond(PwStatComParam param) {
        if(param == null) {
            return null;
        }

        PB_PwStatCond result = new PB_PwStatCond();
        if(param.pwId != -1) {
            result.b_id = param.pwId;
        }
        if(param.pwType != -1) {
            result.type = param.pwType;
        }
        if(param.startDate != -1) {
            result.sdate = param.startDate;
        }
        if(param.endDate != -1) {
            result.edate = param.endDate;
        }
        return result;
    }

    @Override
    public String toString() {
        return "PwStatComParam{" +
                "pwId=" + pwId +
                ", pwType=" + pwType +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.pwId);
        dest.writeInt(this.pwType);
        dest.writeLong(this.startDate);
        dest.writeLong(this.endDate);
    }
}
