package com.garsadex.pocket.comment.model;

/**
 * 评论/阅读记录所属的对象类型。
 */
public enum CommentTarget {
    /** 工作汇报 */
    WRKREPORT,
    /** 外勤(客户拜访) */
    LEGWORK,
    /** 沟通记录 */
    COM_RECORD
}
