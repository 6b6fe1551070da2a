/*
 * Holds one ordinary employee's location-report setting, built either from a sync response by
 * fromResponse or from a Parcel, and written back to a Parcel. Both ways in copy uploadLocation
 * into status and time into detail, so the derived transient fields match the stored ones right
 * after creation. writeToParcel writes only the five non-transient fields, in the same order the
 * Parcel constructor reads them.
 */
package com.garsadex.pocket.worktrack.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSyncRsp;
import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 普通员工的外勤轨迹设置：本人的定位时间、是否同意上报、上报频率和设置人。
 */
public class WtSettingOrdinary implements Parcelable {
    /** 需要上报的定位时间，null 表示无需上报 */
    public WtLocationTime time;
    /** 上报状态：1 同意上报，0 拒绝，-1 尚未确认 */
    public int uploadLocation;
    /** 最后一次上报时间（本地时间） */
    public long lastLocationTime;
    /** 上报间隔（分钟） */
    public int frequency;
    /** 设置定位时间的管理员 */
    public long contactId;
    /**
     * Neither written to the Parcel nor filled by fromResponse or the Parcel constructor, so a
     * freshly built instance has it null.
     */
    public transient Contact contact;
    /** 确认状态，同 uploadLocation(-1 尚未确认)；由 uploadLocation 得出 */
    public transient int status;
    /** 待确认的定位时间，同 time；由 time 得出 */
    public transient WtLocationTime detail;

    public WtSettingOrdinary() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them (time, uploadLocation,
     * lastLocationTime, frequency, contactId); changing one side without the other misreads every
     * later field.
     */
    protected WtSettingOrdinary(Parcel in) {
        time = in.readParcelable(WtLocationTime.class.getClassLoader());
        uploadLocation = in.readInt();
        lastLocationTime = in.readLong();
        frequency = in.readInt();
        contactId = in.readLong();
        status = uploadLocation;
        detail = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(time, flags);
        dest.writeInt(uploadLocation);
        dest.writeLong(lastLocationTime);
        dest.writeInt(frequency);
        dest.writeLong(contactId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtSettingOrdinary> CREATOR = new Creator<WtSettingOrdinary>() {
        @Override
        public WtSettingOrdinary createFromParcel(Parcel in) {
            return new WtSettingOrdinary(in);
        }

        @Override
        public WtSettingOrdinary[] newArray(int size) {
            return new WtSettingOrdinary[size];
        }
    };

    /**
     * Returns null for a null response, and each missing scalar becomes 0, so an absent
     * upload_location reads as 0 (refused) rather than -1; last_location_time goes through
     * ApplicationUtils.toLocalTime only when it is present.
     */
    public static WtSettingOrdinary fromResponse(PB_WtSyncRsp rsp) {
        if (rsp == null) {
            return null;
        }
        WtSettingOrdinary s = new WtSettingOrdinary();
        s.time = WtLocationTime.fromPb(rsp.location_time);
        s.uploadLocation = rsp.upload_location == null ? 0 : rsp.upload_location;
        s.lastLocationTime = rsp.last_location_time == null ? 0 : ApplicationUtils.toLocalTime(rsp.last_location_time);
        s.frequency = rsp.frequency == null ? 0 : rsp.frequency;
        s.contactId = rsp.manager_pid == null ? 0 : rsp.manager_pid;
        s.status = s.uploadLocation;
        s.detail = s.time;
        return s;
    }

    @Override
    public String toString() {
        return "WtSettingOrdinary{time=" + time + ", uploadLocation=" + uploadLocation + ", lastLocationTime="
                + lastLocationTime + ", frequency=" + frequency + ", contactId=" + contactId + '}';
    }
}
