/*
 * Flattens a Task into the lightweight row used in task lists, copying people, status and times,
 * and storing a count of subtasks instead of their ids. Identity uses serverId once both sides
 * have one, and falls back to the local database id while either side still has serverId 0.
 * Status, deadline, finish time and update time are copied a second time into the sort fields at
 * the bottom. The people lists go into new lists, so adding or removing entries on the task
 * afterwards does not change the row.
 */
package com.garsadex.pocket.task.vo;

import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MissionListVo {

    /**
     * 服务器任务id，用于和服务器校对返回
     */
    public long serverId;

    /**
     * 本地任务id，匹配数据库id，用于前端任务内部逻辑
     */
    public long localId;

    /**
     * 发送状态
     * <p>{@link SendStatus#NORMAL} 已发送，此条任务已经在服务器存在,属于本地例如编辑等操作没有同步到服务器的任务状态也是这个<br/>
     * {@link SendStatus#SENDING} 发送中，此条任务创建正在向服务器创建中<br/>
     * {@link SendStatus#FAILURE} 发送失败，此条任务创建向服务器创建失败<p/>
     */
    public SendStatus sendStatus;

    /**
     * 任务内容
     */
    public String taskContent;

    /**
     * 任务创建者
     */
    public SimpleContact creator;

    /**
     * 负责人
     */
    public List<SimpleContact> headPersons;

    /**
     * 参与人
     */
    public List<SimpleContact> memberPersons;

    /**
     * 任务状态
     * <p>{@link com.garsadex.pocket.task.pojo.Task.TaskStatue#TS_INIT} 初始化<br/>
     * {@link com.garsadex.pocket.task.pojo.Task.TaskStatue#TS_HANDING} 正在处理<br/>
     * {@link com.garsadex.pocket.task.pojo.Task.TaskStatue#TS_FINISHED}已完成<p/>
     */
    public Task.TaskStatue taskStatue;

    /**
     * 任务截止时间
     */
    public long deadTime;

    /**
     * 创建时间
     */
    public long createdTime;

    /**
     * 最后跟新时间
     */
    public long updatedTime;

    /**
     * 完成id
     */
    public long finishId;

    /**
     * 完成时间
     */
    public long finishTime;

    /**
     * 子任务数目
     */
    public int subTaskCount;

    /**
     * 任务优先级
     */
    public int priority;

    /** 排序用 (见 ImComparators.TaskStatusComparator): 任务状态, 截止时间, 完成时间, 置顶 (最近更新) 时间 */
    public Task.TaskStatue status;
    /**
     * This and the next two fields mirror deadTime, finishTime and updatedTime; fromTask sets both
     * copies, so a row built by hand must set them as well for sorting to see them.
     */
    public long deadline;
    public long finishedTime;
    public long topTime;

    /**
     * When either serverId is 0, only localIds are compared: a row with serverId 0 and localId 7
     * equals any row with localId 7, even one that has a serverId. Two rows with serverId 12 are
     * equal whatever their localIds.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof MissionListVo) {
            MissionListVo vo = (MissionListVo) o;
            if (vo.serverId == 0 || this.serverId == 0) {
                ret = vo.localId == this.localId;
            } else {
                ret = vo.serverId == this.serverId;
            }
        } else {
            // Any other type falls back to Object identity, which gives false because o cannot be
            // this row.
            ret = super.equals(o);
        }

        return ret;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MissionListVo{")
                .append("mid=").append(serverId)
                .append(", content='").append(taskContent).append('\'')
                .append(", localId=").append(localId)
                .append('}');
        return sb.toString();
    }

    /**
     * The task must be non-null; subTaskCount is 0 when subTaskIds is null or empty and its size
     * otherwise, so three ids give 3.
     */
    public static MissionListVo fromTask(Task task) {
        MissionListVo vo = new MissionListVo();
        vo.serverId = task.serverId;
        vo.creator = task.creator;
        vo.subTaskCount = CollectionUtils.isNotEmpty(task.subTaskIds) ? task.subTaskIds.size() : 0;
        vo.taskContent = task.taskContent;
        vo.sendStatus = task.sendStatus;
        vo.taskStatue = task.taskStatue;
        vo.headPersons = new ArrayList<SimpleContact>();
        vo.memberPersons = new ArrayList<SimpleContact>();
        // The local id comes from the inherited accessor rather than from a field declared on
        // Task.
        vo.localId = task.getId();
        vo.finishId = task.finishId;
        vo.createdTime = task.createdTime;
        vo.deadTime = task.deadTime;
        vo.updatedTime = task.updatedTime;
        vo.finishTime = task.finishTime;
        vo.priority = task.priority;
        vo.status = task.taskStatue;
        vo.deadline = task.deadTime;
        vo.finishedTime = task.finishTime;
        vo.topTime = task.updatedTime;

        // A failure while copying is logged and leaves the people lists partly or fully empty
        // instead of aborting the conversion.
        try {
            if (task.headPersons != null) {
                vo.headPersons.addAll(task.headPersons);
            }
            if (task.memberPersons != null) {
                vo.memberPersons.addAll(task.memberPersons);
            }
        } catch (Exception e) {
            AppLogger.error("", e);
        }
        return vo;
    }

    /**
     * Never returns null: a null input gives an empty list, and null elements are skipped.
     */
    public static List<MissionListVo> fromTaskList(List<Task> taskList) {
        List<MissionListVo> ret = new ArrayList<MissionListVo>();
        if (taskList != null) {
            for (Task task : taskList) {
                if (task != null) {
                    ret.add(fromTask(task));
                }
            }
        }

        return ret;
    }
}
