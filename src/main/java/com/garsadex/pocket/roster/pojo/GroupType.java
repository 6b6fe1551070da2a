package com.garsadex.pocket.roster.pojo;

/**
 * Stored by name as ENUM_STRING and parceled by name, so renaming a constant breaks stored rows
 * and parcels.
 */
public enum GroupType {

    /** 非普通群组,是可以管控客户的*/
    AUTHENTICATION,
    /** 客户群*/
    CUSTOMER,
    /** 部门群组,不能管控客户的*/
    ORGAN,
    /** 普通群组*/
    IM_GROUP,
    /**用于数据库查询全部类型,这个类型理论上不应该在数据库里 */
    GroupType,
    /**任务类型群组*/
    JOB_RELATED;


}
