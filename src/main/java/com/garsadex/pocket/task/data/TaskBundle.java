/*
 * A plain holder of two lists with no defaults, so either may be null.
 */
package com.garsadex.pocket.task.data;

import com.garsadex.pocket.task.pojo.Task;

import java.util.List;

/**
 * 批量取得的任务, 以及已删除任务的 id.
 */
public class TaskBundle {
    /**
     * Both lists are public and unset until a caller assigns them.
     */
    public List<Task> tasks;
    public List<Long> taskIds;
}
