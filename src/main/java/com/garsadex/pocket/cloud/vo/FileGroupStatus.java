/*
 * Pairs a file group with one of four status codes, storing each value under two field names so
 * that readers of either name see the same data.
 */
package com.garsadex.pocket.cloud.vo;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 文件组变化事件(EventBus)
 */
public class FileGroupStatus {
    public static final int ADDED = 0;
    public static final int UPDATED = 1;
    public static final int DELETED = 2;
    /**
     * 当前用户已不在文件组中(不能再查看)
     */
    public static final int REMOVED = 3;

    /**
     * Lets lint check that only these four codes are passed; with source retention it leaves
     * nothing at run time.
     */
    @IntDef({ADDED, UPDATED, DELETED, REMOVED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UpdateStatus {
    }

    public final CloudLineVo fileGroup;
    public final CloudLineVo vo;
    @UpdateStatus
    public final int status;
    @UpdateStatus
    public final int updateStatus;

    public FileGroupStatus(CloudLineVo fileGroup, @UpdateStatus int status) {
        this.fileGroup = fileGroup;
        this.vo = fileGroup;
        this.status = status;
        this.updateStatus = status;
    }
}
