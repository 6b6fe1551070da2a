package com.garsadex.pocket.task.data;

import com.garsadex.pocket.task.pojo.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次任务列表同步的结果: 未完成的任务、其它 (已完成) 任务、被删除任务的 id 和总数.
 */
public class TaskListGroup {
    /** 未完成的任务 */
    public List<Task> tasks = new ArrayList<Task>();
    /** 已完成 (或同步得到) 的其它任务 */
    public List<Task> otherTasks = new ArrayList<Task>();
    /** 已删除任务的服务器 id */
    public List<Long> ids = new ArrayList<Long>();
    /** 服务器上的任务总数 */
    public int count;
}
