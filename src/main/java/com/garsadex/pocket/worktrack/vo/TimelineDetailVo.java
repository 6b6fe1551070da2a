package com.garsadex.pocket.worktrack.vo;

import android.support.v4.util.SimpleArrayMap;

import com.garsadex.pocket.worktrack.pojo.WtEvent;
import com.garsadex.pocket.worktrack.pojo.WtPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹详情中的一段时间线：停留(0)、移动(1)、无定位(2)、下线(6)等，含其定位点与事件。
 */
public class TimelineDetailVo {
    public long id;
    /** 轨迹所属员工 id */
    public long userId;
    /** 0 停留，1 移动，2 无定位，4 无定位(结尾)，5 异常，6 下线 */
    public int type;
    /** 异常原因：0 未用，1 关闭上传，2 关闭服务，3 获取不到，4 未同意 */
    public int exceptionType;
    public long startTime;
    public long endTime;
    /** 定位间隔(毫秒) */
    public long interval;
    /** 移动距离(米) */
    public double label;
    /** 移动速度 */
    public double speed;
    /** 这段时间内的定位点，按时间顺序 */
    public List<WtPoint> points = new ArrayList<WtPoint>();
    /** 事件(换机、外勤)及其所在的定位点 */
    public SimpleArrayMap<WtEvent, WtPoint> events = new SimpleArrayMap<WtEvent, WtPoint>();
}
