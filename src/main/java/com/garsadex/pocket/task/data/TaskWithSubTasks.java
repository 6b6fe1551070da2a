/*
 * A plain pair of a task and a list, with no defaults set.
 */
package com.garsadex.pocket.task.data;

import com.garsadex.pocket.task.pojo.Task;

import java.util.List;

/**
 * 一个主任务和它的子任务 (子任务为 null 表示没有).
 */
public class TaskWithSubTasks {
    public Task task;
    public List<Task> subTasks;
}
