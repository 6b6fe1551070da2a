package com.garsadex.pocket.worktrack.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 某员工某天的轨迹详情：轨迹摘要行与按时间排列的各段时间线。
 */
public class TrackDataVo {
    /** 轨迹摘要与员工 */
    public WtTrackLineVo lineVo;
    /** 各段时间线，按时间顺序；列表与地图都用它 */
    public List<TimelineDetailVo> details = new ArrayList<TimelineDetailVo>();
    /** 是否显示停留点等详细信息 */
    public boolean showDetail;
}
