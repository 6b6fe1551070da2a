/*
 * Plain holder grouping two lists of task rows with a list of ids.
 */
package com.garsadex.pocket.task.vo;

import java.util.List;

public class MissionPage {

    /**
     * 任务列表
     */
    public List<MissionListVo> missions;

    /**
     * 其他任务列表
     */
    public List<MissionListVo> otherMissions;

    /**
     * id列表
     */
    public List<Long> ids;

}
