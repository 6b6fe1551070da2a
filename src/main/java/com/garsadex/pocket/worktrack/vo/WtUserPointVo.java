/*
 * Pairs one employee's live location record with the matching contact. from and fromList look the
 * contact up by pid. equals and hashCode use only pid. The Parcel methods copy only selected
 * fields of the location record and its point, field by field behind presence bytes, followed by
 * the contact.
 */
package com.garsadex.pocket.worktrack.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.worktrack.pojo.WtPoint;
import com.garsadex.pocket.worktrack.pojo.WtUserPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 一名员工的实时位置：位置记录与对应的联系人。按员工 id 判断相同。
 */
public class WtUserPointVo implements Parcelable {
    public WtUserPoint userPoint;
    public Contact contact;

    public WtUserPointVo() {
    }

    public WtUserPointVo(WtUserPoint userPoint, Contact contact) {
        this.userPoint = userPoint;
        this.contact = contact;
    }

    /** 用本地通讯录补上联系人 */
    public static WtUserPointVo from(WtUserPoint point) {
        // A null point gives null, which fromList skips.
        if (point == null) {
            return null;
        }
        return new WtUserPointVo(point, ContactService.getContact(point.pid));
    }

    public static List<WtUserPointVo> fromList(List<WtUserPoint> points) {
        List<WtUserPointVo> list = new ArrayList<WtUserPointVo>();
        if (points != null) {
            for (WtUserPoint p : points) {
                // Null entries are dropped, so the result can be shorter than the input; a null
                // input gives an empty list.
                WtUserPointVo vo = from(p);
                if (vo != null) {
                    list.add(vo);
                }
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WtUserPointVo)) {
            return false;
        }
        WtUserPointVo other = (WtUserPointVo) o;
        // Only pid is compared. Two different instances with null userPoint are never equal, even
        // though both hash to 0.
        return userPoint != null && other.userPoint != null && userPoint.pid == other.userPoint.pid;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode on pid, so equal pids give equal hashes.
        return userPoint == null ? 0 : (int) (userPoint.pid ^ (userPoint.pid >>> 32));
    }

    @Override
    public String toString() {
        return "WtUserPointVo{userPoint=" + userPoint + ", contact=" + (contact == null ? null : contact.name) + '}';
    }

    protected WtUserPointVo(Parcel in) {
        // The presence byte decides whether any user-point fields follow. When it is 0, userPoint
        // stays null and the next value read is the contact.
        if (in.readByte() != 0) {
            userPoint = new WtUserPoint();
            userPoint.pid = in.readLong();
            userPoint.type = in.readInt();
            userPoint.exceptionType = in.readInt();
            userPoint.noneedType = in.readInt();
            userPoint.pJoinTime = in.readLong();
            // A second presence byte guards the nested point, so a null point reads back as null.
            if (in.readByte() != 0) {
                WtPoint p = new WtPoint();
                // These reads must match the writes in writeToParcel field for field. Changing
                // order or type in only one method shifts every later read, including the contact.
                p.longitude = in.readFloat();
                p.latitude = in.readFloat();
                p.radius = in.readFloat();
                p.time = in.readLong();
                p.position = in.readString();
                p.type = in.readInt();
                userPoint.point = p;
            }
        }
        // Unlike WtTrackLineVo, the contact travels in the Parcel rather than being looked up
        // again.
        contact = in.readParcelable(Contact.class.getClassLoader());
    }

    /** 联系人与位置记录都写入；位置记录只写界面用到的字段 */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields of userPoint and point not written here are not restored on read.
        dest.writeByte((byte) (userPoint != null ? 1 : 0));
        if (userPoint != null) {
            dest.writeLong(userPoint.pid);
            dest.writeInt(userPoint.type);
            dest.writeInt(userPoint.exceptionType);
            dest.writeInt(userPoint.noneedType);
            dest.writeLong(userPoint.pJoinTime);
            WtPoint p = userPoint.point;
            // Written after the five user-point fields and before the contact, matching the read
            // side.
            dest.writeByte((byte) (p != null ? 1 : 0));
            if (p != null) {
                dest.writeFloat(p.longitude);
                dest.writeFloat(p.latitude);
                dest.writeFloat(p.radius);
                dest.writeLong(p.time);
                dest.writeString(p.position);
                dest.writeInt(p.type);
            }
        }
        // Written last, whether or not userPoint is null.
        dest.writeParcelable(contact, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtUserPointVo> CREATOR = new Creator<WtUserPointVo>() {
        @Override
        public WtUserPointVo createFromParcel(Parcel in) {
            return new WtUserPointVo(in);
        }

        @Override
        public WtUserPointVo[] newArray(int size) {
            return new WtUserPointVo[size];
        }
    };
}
