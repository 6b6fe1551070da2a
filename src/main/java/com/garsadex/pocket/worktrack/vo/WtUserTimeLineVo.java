/*
 * One row of the location-time settings list, passed between Android components as a Parcelable.
 * contact is not written to the parcel; it is looked up again from ContactService when the parcel
 * is read.
 */
package com.garsadex.pocket.worktrack.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;

/**
 * 定位时间设置列表的一行：员工与其所用的定位时间。
 */
public class WtUserTimeLineVo implements Parcelable {
    /** 员工 id */
    public long pid;
    /** 员工服务器 id */
    public long serverId;
    /**
     * Not parcelled. The parcel constructor reloads it from pid, or from serverId when pid is 0.
     */
    public Contact contact;
    /** 员工当前所用的定位时间 */
    public WtLocationTime locationTime;
    /** 员工已保存的定位时间记录，没有时为 null */
    public WtLocationTime record;

    public WtUserTimeLineVo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: pid, serverId,
     * locationTime, record. Changing one side without the other makes the parcel read wrong
     * values.
     */
    protected WtUserTimeLineVo(Parcel in) {
        pid = in.readLong();
        serverId = in.readLong();
        locationTime = in.readParcelable(WtLocationTime.class.getClassLoader());
        record = in.readParcelable(WtLocationTime.class.getClassLoader());
        // For example, pid 0 with serverId 1234 looks up 1234, while pid 5 looks up 5 whatever
        // serverId holds.
        contact = ContactService.getContact(pid != 0 ? pid : serverId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pid);
        dest.writeLong(serverId);
        dest.writeParcelable(locationTime, flags);
        dest.writeParcelable(record, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtUserTimeLineVo> CREATOR = new Creator<WtUserTimeLineVo>() {
        @Override
        public WtUserTimeLineVo createFromParcel(Parcel in) {
            return new WtUserTimeLineVo(in);
        }

        @Override
        public WtUserTimeLineVo[] newArray(int size) {
            return new WtUserTimeLineVo[size];
        }
    };
}
