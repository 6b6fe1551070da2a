/*
 * Lists the kinds of groups and maps each one to the constant of the same name in the roster
 * package's GroupType.
 */
package com.garsadex.pocket.model.pojo;

// 分组类别
public enum GroupType {

    // 认证
    AUTHENTICATION,
    // 客户类型
    CUSTOMER,
    // 组织架构分组
    ORGAN,
    // 群组
    IM_GROUP,
    // 组织分组单据
    GroupType,
    // 动态群
    JOB_RELATED;

    /**
     * Each of the six constants has a case; a constant added here without one falls to default and
     * maps to null.
     */
    public com.garsadex.pocket.roster.pojo.GroupType toNew() {
        com.garsadex.pocket.roster.pojo.GroupType rlt;
        switch (this) {
            case AUTHENTICATION:
                rlt = com.garsadex.pocket.roster.pojo.GroupType.AUTHENTICATION;
                break;
            case CUSTOMER:
                rlt = com.garsadex.pocket.roster.pojo.GroupType.CUSTOMER;
                break;
            case ORGAN:
                rlt = com.garsadex.pocket.roster.pojo.GroupType.ORGAN;
                break;
            case IM_GROUP:
                rlt = com.garsadex.pocket.roster.pojo.GroupType.IM_GROUP;
                break;
            case GroupType:
                rlt = com.garsadex.pocket.roster.pojo.GroupType.GroupType;
                break;
            case JOB_RELATED:
                rlt = com.garsadex.pocket.roster.pojo.GroupType.JOB_RELATED;
                break;
            default:
                rlt = null;
        }
        return rlt;
    }
}
