package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignResult;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.util.List;

/**
 * 一次签到/签退的结果: 结果状态, 时间与范围判断, Wi-Fi 匹配, 设备绑定, 以及服务器给的考勤地点.
 * status 与 signResult 是同一个值 (setSignResult 同时设置).
 */
public class SignInResult {
    public PB_WaSignResult signResult;
    public PB_WaSignResult status;
    public PB_WaSignTimeType timeType;
    public PB_WaSignRangeType rangeType;
    /** 设备绑定结果 (PB_WaSignBoundType 的序号), 没有时为 null */
    public Integer boundType;
    /** 0 为 Wi-Fi 匹配 */
    public int wifiMatch;
    public int pointType;
    public int locType;
    /** 考勤规则 id (加班时为服务器新建的记录 id) */
    public long serverId;
    public long orderId;
    public long signTime;
    /** 应签到的时间 */
    public long time;
    public String address;
    public double latitude;
    public double longitude;
    public List<WaPosition> moreAddressList;

    public void setSignResult(PB_WaSignResult result) {
        this.signResult = result;
        this.status = result;
    }
}
