/*
 * Holds one summarised sign-in record: who signed, when and where, photo and voice remark lists,
 * device, binding, range and timing results, and extra-time, location and position details.
 * writeToParcel and the Parcel constructor encode the fields in one fixed order, including fields
 * declared after CREATOR, so both must change together. Nullable enums and Integers are packed
 * into ints or strings with sentinel values that the constructor maps back to null. compareTo
 * sorts records by signTime, earliest first.
 */
package com.garsadex.pocket.workattendance.net;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_WaMode;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.pojo.BoundInfo;
import com.garsadex.pocket.workattendance.pojo.PersonNotSignDetail;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * 汇总的签到信息
 */
public class WorkAttendanceSumSignResponse implements Parcelable, Comparable {
    public boolean isOffline;// 是否离线
    public Contact contact;
    public long signTime;
    public AttendanceCategory signType;
    public double latitude;
    public double longitude;
    public String address = "";
    public long recordTime;
    /**
     * 存放图片ID
     */
    public ArrayList<String> photoUrls = new ArrayList<>();

    /**
     * 存放语音Url
     */
    public ArrayList<String> remarkUrls = new ArrayList<>();

    public long id;

    /**
     * 签到设备ID
     */
    public String deviceId = "";
    /**
     * 签到设备名
     */
    public String deviceName = "";
    /**
     * 签到所在的范围
     */
    public int distance;

    public int accuracy;

    public long extraId = 0;
    public int flag = -1;

    /**
     * 保留字段
     */
    public int reserved = 0;

    /**
     * 签到时间对应的小时,保留字段
     */
    public Integer startHour;

    /**
     * 签退时间对应的小时，保留字段
     */
    public Integer endHour;
    /**
     * 绑定的考勤机信息
     */
    public BoundInfo boundInfo;

    public PB_WaSignRangeType signRangeType;

    public PB_WaSignTimeType signTimeType;

    public PersonNotSignDetail notSignDetail;

    /**
     * 签到时的Wifi信息
     */
    public WifiInfo wifiInfo;
    /**
     * 自定义字段
     */
    public List<PB_Attachment> attachments = new ArrayList<>();

    /**
     * 考勤类型
     */
    public PB_WaMode mode;

    public int typeA;

    public int typeB;

    /**
     * 定位信息
     */
    public List<WaPosition> positions;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.contact, 1);
        dest.writeLong(this.signTime);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
        dest.writeLong(this.recordTime);
        dest.writeLong(this.id);
        // isOffline is encoded inversely, 0 for true and 1 for false, and the constructor reads 0
        // as true, so both sides must keep this mapping.
        dest.writeInt(this.isOffline ? 0 : 1);
        dest.writeList(this.photoUrls);
        dest.writeList(this.remarkUrls);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeInt(this.distance);
        dest.writeInt(this.accuracy);
        dest.writeLong(this.extraId);
        // signType travels by enum name, with "" standing for null. The constructor turns an empty
        // string back into null and otherwise calls valueOf, which throws if the name is not a
        // constant of AttendanceCategory.
        dest.writeString(this.signType == null ? "" : this.signType.name());
        dest.writeInt(this.flag);
        dest.writeLong(this.extraTime);
        dest.writeInt(this.reserved);
        // -1 marks a null hour, so an hour actually set to -1 reads back as null.
        dest.writeInt(this.startHour == null ? -1 : this.startHour);
        dest.writeInt(this.endHour == null ? -1 : this.endHour);
        dest.writeParcelable(this.boundInfo, flags);
        // Each enum goes out as its ordinal, with -1 for null. Reading indexes values() with that
        // ordinal (for example, 2 becomes values()[2]), so both sides must see the same constant
        // order.
        dest.writeInt(this.signRangeType == null ? -1 : this.signRangeType.ordinal());
        dest.writeInt(this.signTimeType == null ? -1 : this.signTimeType.ordinal());
        dest.writeParcelable(this.notSignDetail,flags);
        dest.writeTypedList(this.positions);
        dest.writeLong(this.serverId);
        dest.writeLong(this.pid);
        // Integer.MIN_VALUE is the null marker here, so every other int, including -1 and 0,
        // survives as a real value.
        dest.writeInt(this.boundType == null ? Integer.MIN_VALUE : this.boundType);
        dest.writeInt(this.outOfRange == null ? Integer.MIN_VALUE : this.outOfRange);
        dest.writeString(this.locationName);
        dest.writeString(this.originalAddress);
        dest.writeString(this.signInfo);
        dest.writeInt(this.extraType);
        dest.writeTypedList(this.moreAddressList);
    }

    public WorkAttendanceSumSignResponse() {
    }

    public WorkAttendanceSumSignResponse(Parcel in) {
        this.contact = in.readParcelable(Contact.class.getClassLoader());
        this.signTime = in.readLong();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
        this.recordTime = in.readLong();
        this.id = in.readLong();
        this.isOffline = in.readInt() == 0;
        // readArrayList returns a raw list that is assigned to ArrayList<String>. A null list
        // written earlier reads back as null and replaces the empty default.
        this.photoUrls = in.readArrayList(String.class.getClassLoader());
        this.remarkUrls = in.readArrayList(String.class.getClassLoader());
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.distance = in.readInt();
        this.accuracy = in.readInt();
        this.extraId = in.readLong();
        String signTypeStr = in.readString();
        this.signType = TextUtils.isEmpty(signTypeStr) ? null : AttendanceCategory.valueOf(signTypeStr);
        this.flag = in.readInt();
        this.extraTime = in.readLong();
        this.reserved = in.readInt();
        // tmpHour is reused for both hours. When it reads -1, the field is left unassigned and so
        // stays null.
        int tmpHour = in.readInt();
        if (tmpHour != -1)
            this.startHour = tmpHour;
        tmpHour = in.readInt();
        if (tmpHour != -1)
            this.endHour = tmpHour;
        this.boundInfo = in.readParcelable(BoundInfo.class.getClassLoader());
        int rangeType = in.readInt();
        if (rangeType != -1)
            this.signRangeType = PB_WaSignRangeType.values()[rangeType];
        int timeType = in.readInt();
        if (timeType != -1)
            this.signTimeType = PB_WaSignTimeType.values()[timeType];
        this.notSignDetail=in.readParcelable(PersonNotSignDetail.class.getClassLoader());
        this.positions =in.createTypedArrayList(WaPosition.CREATOR);
        this.serverId = in.readLong();
        this.pid = in.readLong();
        int bound = in.readInt();
        // Auto-boxing turns any int other than the marker into a new Integer, and the marker gives
        // null.
        this.boundType = bound == Integer.MIN_VALUE ? null : bound;
        int range = in.readInt();
        this.outOfRange = range == Integer.MIN_VALUE ? null : range;
        this.locationName = in.readString();
        this.originalAddress = in.readString();
        this.signInfo = in.readString();
        this.extraType = in.readInt();
        this.moreAddressList = in.createTypedArrayList(WaPosition.CREATOR);
    }

    public static Parcelable.Creator<WorkAttendanceSumSignResponse> CREATOR = new Parcelable.Creator<WorkAttendanceSumSignResponse>() {
        @Override
        public WorkAttendanceSumSignResponse createFromParcel(Parcel source) {
            return new WorkAttendanceSumSignResponse(source);
        }

        @Override
        public WorkAttendanceSumSignResponse[] newArray(int size) {
            return new WorkAttendanceSumSignResponse[size];
        }
    };

    /**
     * 加班时间
     */
    public long extraTime;
    /** 考勤规则 id 与人员 id */
    public long serverId;
    public long pid;
    /** 设备绑定结果 (PB_WaSignBoundType 序号), 没有时为 null */
    public Integer boundType;
    /** 不为 null 即在范围外 */
    public Integer outOfRange;
    public String locationName;
    public String originalAddress;
    public String signInfo;
    /** 1 为加班 */
    public int extraType;
    public List<WaPosition> moreAddressList;


    /**
     * Delegates to Object's identity equality, so two records with equal fields still compare
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    /**
     * Long.compare gives -1, 0 or 1. For example, signTime 500 against 900 gives -1, so earlier
     * sign-ins sort first. A null argument fails the instanceof test and gives 0.
     */
    public int compareSignTime(WorkAttendanceSumSignResponse data) {
        if (data instanceof WorkAttendanceSumSignResponse)
            return Long.compare(signTime, data.signTime);
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        return compareSignTime((WorkAttendanceSumSignResponse) another);
    }
}
