/*
 * Admin settings for work tracking, built from PB_WtSetting. fromPb copies the member and group id
 * lists and derives needLocationCount and rangeCount from their sizes. fromPb does not set the
 * online and offline counts, the last upload time or the synced flag, so they keep their defaults
 * until other code sets them.
 */
package com.garsadex.pocket.worktrack.pojo;

import com.garsadex.pocket.protobuf.worktrack.PB_WtSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员的外勤轨迹设置：需要定位的人员、可查看范围、上报频率，以及本地缓存的在线/离线人数。
 */
public class WtSettingAdmin {
    public Integer version;
    /** 需要上报位置的人员 */
    public List<Long> members;
    /** 可查看位置的部门 */
    public List<Long> groups;
    public int frequency;
    public int needLocationCount;
    public int rangeCount;
    public int onlineCount;
    public int offlineCount;
    public long lastUploadTime;
    public boolean synced;

    public static WtSettingAdmin fromPb(PB_WtSetting pb) {
        if (pb == null) {
            return null;
        }
        WtSettingAdmin s = new WtSettingAdmin();
        // version stays null when the protobuf has none.
        s.version = pb.version;
        s.members = pb.pids == null ? new ArrayList<Long>() : new ArrayList<Long>(pb.pids);
        s.groups = pb.gids == null ? new ArrayList<Long>() : new ArrayList<Long>(pb.gids);
        // A missing frequency becomes 0.
        s.frequency = pb.frequency == null ? 0 : pb.frequency;
        // The counts reflect the list sizes at conversion time and do not follow later edits to
        // the lists.
        s.needLocationCount = s.members.size();
        s.rangeCount = s.groups.size();
        return s;
    }

    @Override
    public String toString() {
        return "WtSettingAdmin{version=" + version + ", members=" + members + ", groups=" + groups
                + ", frequency=" + frequency + ", onlineCount=" + onlineCount + ", offlineCount=" + offlineCount
                + ", lastUploadTime=" + lastUploadTime + ", synced=" + synced + '}';
    }
}
