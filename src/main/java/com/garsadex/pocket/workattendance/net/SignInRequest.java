package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_WaOutType;
import com.garsadex.pocket.protobuf.PB_WaPosition;
import com.garsadex.pocket.protobuf.PB_WaType;

import java.util.List;

/**
 * 签到/签退请求. 各处对同一项的叫法不同: 考勤规则 id 为 serverId 或 workAttendanceId,
 * 第几次上下班为 index、indexId 或 workIndex, 加班为 overtime 或 overTime; 发送时取有值的那个.
 */
public class SignInRequest {
    public long serverId;
    public long workAttendanceId;
    public int index;
    public int indexId;
    public int workIndex;
    public boolean overtime;
    public boolean overTime;
    public PB_WaType waType;
    public PB_WaPosition position;
    public WifiInfo wifiInfo;
    public String deviceUid;
    /** 0 位置, 1 Wi-Fi */
    public int locType;
    /** 异常签到: 原记录 id, 打卡时间, 外勤类别, 附件 */
    public long orderId;
    public long time;
    public PB_WaOutType outSideType;
    public List<PB_Attachment> attachments;
    /** 自动签到的定位结果 */
    public AutoLocResult locResult;

    public long getServerId() {
        return serverId != 0 ? serverId : workAttendanceId;
    }

    public int getIndex() {
        return index != 0 ? index : indexId != 0 ? indexId : workIndex;
    }

    public boolean isOverTime() {
        return overtime || overTime;
    }
}
