package com.garsadex.pocket.common.vo;

/**
 * 修改状态枚举类
 */
public enum ChangeType {
    /**
     * 无状态
     */
    TYPE_NONE,
    /**
     * 删除
     */
    TYPE_DEL,
    /**
     * 添加
     */
    TYPE_ADD,
    /**
     * 修改
     */
    TYPE_MODIFY;

}
