package com.garsadex.pocket.task.data;

/**
 * 一对 long: 任务操作中失败的一项, start 为对象 id (任务或联系人), end 为错误码.
 */
public class LongRange {
    public long start;
    public long end;
}
