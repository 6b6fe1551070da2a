/*
 * Holds one page of search results. After construction, no field is null.
 */
package com.garsadex.pocket.task.data;

import com.garsadex.pocket.task.pojo.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页任务搜索结果: groupId 是下一页的起点, pageFlag 为 1 表示没有更多.
 */
public class TaskSearchResult {
    public long groupId;
    public List<Task> tasks;
    public int pageFlag;

    /**
     * Null boxed arguments become 0 or an empty list, for example (null, null, 1) gives groupId 0,
     * no tasks and pageFlag 1.
     */
    public TaskSearchResult(Long fromTask, List<Task> tasks, Integer endFlag) {
        this.groupId = fromTask == null ? 0 : fromTask;
        this.tasks = tasks == null ? new ArrayList<Task>() : tasks;
        this.pageFlag = endFlag == null ? 0 : endFlag;
    }
}
