/*
 * Stores one user's daily summary as an ORMLite row in t_wt_track: move distance, stay time, lost
 * time, report type and join time. Each row is built from a protobuf one-day track. fromTracks
 * applies fromTrack to every entry and stamps each result with the same canBeSeen value. equals
 * and hashCode use only pid and date, so two records for the same user and day count as one in
 * hashed collections. Parcel support writes the BaseModel part first, then these fields.
 */
package com.garsadex.pocket.worktrack.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.protobuf.worktrack.PB_UserOneDayTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户一天的汇总记录（外出分布等）
 */
@DatabaseTable(tableName = "t_wt_track")
public class WtTrack extends BaseModel {

    //服务器的主标识
    @DatabaseField(columnName = "pid")
    public long pid;

    //日期
    @DatabaseField(columnName = "date")
    public long date;

    //移动距离
    @DatabaseField(columnName = "move_distance")
    public long moveDistance;

    //停留时间
    @DatabaseField(columnName = "stay_time")
    public long stayTime;

    //丢失时间
    @DatabaseField(columnName = "lost_time")
    public long lostTime;

    //上报类型
    @DatabaseField(columnName = "report_type")
    public int reportType;

    // 加入时间
    @DatabaseField(columnName = "p_join_time")
    public long pJoinTime;

    /**
     * 是否可查看外出分布
     */
    @DatabaseField(columnName = "can_be_seen")
    public int canBeSeen = 0;

    /**
     * ORMLite needs this no-argument constructor to build rows, and the static builders below use
     * it too.
     */
    public WtTrack() {
    }

    // 由列表转换
    public static List<WtTrack> fromTracks(List<PB_UserOneDayTrack> tracks, int canBeSeen) {
        // Returns null, not an empty list, for null or empty input, and skips null entries.
        if (tracks != null && tracks.size() > 0) {
            List<WtTrack> list = new ArrayList<WtTrack>();
            for (PB_UserOneDayTrack o : tracks) {
                WtTrack track = fromTrack(o, canBeSeen);
                if (track != null) {
                    list.add(track);
                }

            }
            return list;
        }
        return null;
    }

    /**
     * Returns null for a null track. Each null field leaves its zero default, and version goes
     * into the field inherited from BaseModel. canBeSeen comes from the caller, not from the
     * track.
     */
    public static WtTrack fromTrack(PB_UserOneDayTrack track, int canBeSeen) {
        if (track == null) {
            return null;
        }
        WtTrack info = new WtTrack();
        if (track.pid != null) {
            info.pid = track.pid;
        }
        if (track.date != null) {
            info.date = track.date;
        }
        if (track.move_distance != null) {
            info.moveDistance = track.move_distance;
        }
        if (track.stay_time != null) {
            info.stayTime = track.stay_time;
        }
        if (track.lost_time != null) {
            info.lostTime = track.lost_time;
        }
        if (track.type != null) {
            info.reportType = track.type;
        }
        if (track.join_time != null) {
            info.pJoinTime = track.join_time;
        }
        if (track.version != null) {
            info.version = track.version;
        }
        info.canBeSeen = canBeSeen;
        return info;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WtTrack wtTrack = (WtTrack) o;

        // Only pid and date take part, so two tracks that differ only in distance or times are
        // equal.
        if (pid != wtTrack.pid) return false;
        return date == wtTrack.date;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by xoring its halves, then combines the two with 31 to match
        // equals. For example, pid 1 and date 2 give 31 * 1 + 2 = 33.
        int result = (int) (pid ^ (pid >>> 32));
        result = 31 * result + (int) (date ^ (date >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "WtTrack{" +
                "pid=" + pid +
                ", date=" + date +
                ", moveDistance=" + moveDistance +
                ", stayTime=" + stayTime +
                ", lostTime=" + lostTime +
                ", reportType=" + reportType +
                ", pJoinTime=" + pJoinTime +
                ", canBeSeen=" + canBeSeen +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its part first, and the Parcel constructor reads it first through
        // super(in). The field order below must match the reads there.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.pid);
        dest.writeLong(this.date);
        dest.writeLong(this.moveDistance);
        dest.writeLong(this.stayTime);
        dest.writeLong(this.lostTime);
        dest.writeInt(this.reportType);
        dest.writeLong(this.pJoinTime);
        dest.writeInt(this.canBeSeen);
    }

    protected WtTrack(Parcel in) {
        super(in);
        this.pid = in.readLong();
        this.date = in.readLong();
        this.moveDistance = in.readLong();
        this.stayTime = in.readLong();
        this.lostTime = in.readLong();
        this.reportType = in.readInt();
        this.pJoinTime = in.readLong();
        this.canBeSeen = in.readInt();
    }

    public static final Parcelable.Creator<WtTrack> CREATOR = new Parcelable.Creator<WtTrack>() {
        public WtTrack createFromParcel(Parcel source) {
            return new WtTrack(source);
        }

        public WtTrack[] newArray(int size) {
            return new WtTrack[size];
        }
    };
}
