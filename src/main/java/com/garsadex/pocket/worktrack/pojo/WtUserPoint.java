/*
 * Holds a user's real-time status as an ORMLite row in t_wt_user_point: report type, exception and
 * no-need types, join time and a location. Each row is built from a protobuf real-time record, and
 * fromRealTimeList maps every record through fromRealTime. equals and hashCode use only pid, so a
 * hashed set keeps at most one entry per user.
 */
package com.garsadex.pocket.worktrack.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserRealTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时查看获取的员工记录
 */
@DatabaseTable(tableName = "t_wt_user_point")
public class WtUserPoint extends BaseModel {

    // 员工主键标识
    @DatabaseField(columnName = "pid")
    public long pid;

    // 员工上报类型
    @DatabaseField(columnName = "type")
    public int type;

    // 导致员工异常离岗的类型
    @DatabaseField(columnName = "exception_type")
    public int exceptionType;


    // 员工无需上岗的原因
    @DatabaseField(columnName = "no_need_type")
    public int noneedType;

    // 员工加入时间
    @DatabaseField(columnName = "p_join_time")
    public long pJoinTime;

    /**
     * These flattened point columns are stored in the table, but fromRealTime fills only the point
     * field. After fromRealTime they keep zero or null.
     */
    @DatabaseField(columnName = "p_lat")
    public float pointLat;

    @DatabaseField(columnName = "p_lon")
    public float pointLon;

    @DatabaseField(columnName = "p_pos")
    public String pointPos;

    @DatabaseField(columnName = "p_radius")
    public float pointRadius;

    @DatabaseField(columnName = "p_time")
    public long pointTime;

    // 点位对象
    public WtPoint point;


    // 由列表转换
    public static List<WtUserPoint> fromRealTimeList(List<PB_WtUserRealTime> reals) {
        // Returns null for null or empty input and skips null entries.
        if (reals != null && reals.size() > 0) {
            List<WtUserPoint> list = new ArrayList<WtUserPoint>();
            for (PB_WtUserRealTime real : reals) {
                WtUserPoint info = fromRealTime(real);
                if (info != null) {
                    list.add(info);
                }
            }
            return list;
        }
        return null;
    }

    public static WtUserPoint fromRealTime(PB_WtUserRealTime real) {
        if (real == null) {
            return null;
        }
        WtUserPoint info = new WtUserPoint();
        if (real.pid != null) {
            info.pid = real.pid;
        }
        if (real.type != null) {
            info.type = real.type;
        }
        if (real.exception_type != null) {
            info.exceptionType = real.exception_type;
        }
        // point is null when the record carries no point. When a point is present, a missing point
        // type defaults to 2 inside WtPoint.fromProto.
        info.point = WtPoint.fromProto(real.point);
        if (real.noneed_type != null) {
            info.noneedType = real.noneed_type;
        }
        if (real.join_time != null) {
            info.pJoinTime = real.join_time;
        }

        return info;
    }

    @Override
    public String toString() {
        return "WtUserPoint{" +
                "pid=" + pid +
                ", type=" + type +
                ", exceptionType=" + exceptionType +
                ", noneedType=" + noneedType +
                ", pJoinTime=" + pJoinTime +
                ", point=" + point +
                ", pointLon=" + pointLon +
                ", pointLat=" + pointLat +
                ", pointPos='" + pointPos + '\'' +
                ", pointRadius=" + pointRadius +
                ", pointTime=" + pointTime +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WtUserPoint that = (WtUserPoint) o;

        // Identity rests on pid alone, so two snapshots of the same user taken at different times
        // are equal.
        return pid == that.pid;

    }

    @Override
    public int hashCode() {
        // Folds the long pid into an int by xoring its high and low halves, which stays consistent
        // with equals.
        return (int) (pid ^ (pid >>> 32));
    }
}
