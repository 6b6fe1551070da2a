/*
 * Parcelable list row for one staff member's track on one day. Identity is staffId plus the
 * track's date, so equals and hashCode treat rows for the same staff-day as one. The contact is
 * not written to the Parcel; it is looked up again from staffId whenever a row is built from a
 * track or a Parcel.
 */
package com.garsadex.pocket.worktrack.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.worktrack.pojo.WtTrack;

/**
 * 轨迹列表的一行：某员工某天的轨迹摘要与员工。同一员工同一天为同一行。
 */
public class WtTrackLineVo implements Parcelable {
    /** 本地轨迹记录的 id，0 表示没有记录 */
    public long id;
    public long staffId;
    public WtTrack track;
    public Contact contact;

    public WtTrackLineVo() {
    }

    /**
     * A null track gives id 0 and staffId 0, and the contact lookup still runs with 0.
     */
    public WtTrackLineVo(WtTrack track) {
        this.track = track;
        this.id = track == null ? 0 : track.id;
        this.staffId = track == null ? 0 : track.pid;
        this.contact = ContactService.getContact(staffId);
    }

    /**
     * Only staffId and track.date are compared. id and contact are ignored, and a null track
     * counts as date 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WtTrackLineVo)) {
            return false;
        }
        WtTrackLineVo other = (WtTrackLineVo) o;
        long date = track == null ? 0 : track.date;
        long otherDate = other.track == null ? 0 : other.track.date;
        return staffId == other.staffId && date == otherDate;
    }

    @Override
    public int hashCode() {
        long date = track == null ? 0 : track.date;
        // Folds each long to an int the way Long.hashCode does and combines them with 31, so rows
        // that are equal hash the same.
        return (int) (staffId ^ (staffId >>> 32)) * 31 + (int) (date ^ (date >>> 32));
    }

    protected WtTrackLineVo(Parcel in) {
        // Reads id, staffId, then track, in the same order writeToParcel writes them.
        id = in.readLong();
        staffId = in.readLong();
        track = in.readParcelable(WtTrack.class.getClassLoader());
        // 联系人不随 Parcel 传递，按员工 id 从通讯录取回
        contact = ContactService.getContact(staffId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(staffId);
        dest.writeParcelable(track, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtTrackLineVo> CREATOR = new Creator<WtTrackLineVo>() {
        @Override
        public WtTrackLineVo createFromParcel(Parcel in) {
            return new WtTrackLineVo(in);
        }

        @Override
        public WtTrackLineVo[] newArray(int size) {
            return new WtTrackLineVo[size];
        }
    };

    @Override
    public String toString() {
        return "WtTrackLineVo{staffId=" + staffId + ", track=" + track + '}';
    }
}
