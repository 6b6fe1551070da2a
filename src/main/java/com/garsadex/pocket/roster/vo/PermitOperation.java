package com.garsadex.pocket.roster.vo;

/** 权限动作类型 */
public enum PermitOperation {

    /** 查询一个 */
    QUERY_ONE,

    /** 查询多个 */
    QUERY_MULTI,

    /** 修改一个 */
    MODIFY_ONE,

    /** 修改多个 */
    MODIFY_MULTI,

    /** 删除一个 */
    DELETE_ONE,

    /** 删除多个 */
    DELETE_MULTI,

    /** 添加一个 */
    ADD_ONE,

    /** 添加多个 */
    ADD_MULTI
}
