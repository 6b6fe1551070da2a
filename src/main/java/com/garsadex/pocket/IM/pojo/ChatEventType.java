package com.garsadex.pocket.IM.pojo;

/**
 * IM 事件类型
 * 
 */
public enum ChatEventType {
    /**
     * 我创建了群，群中有1个人
     */
    I_CREATE_TEAM_ONE_MEMBER,

    /**
     * 我创建了群，群中有多个人
     */
    I_CREATE_TEAM_MULTI_MEMBER,

    /**
     * 别的人创建了群，群中有多个人
     */
    OTHER_CREATE_TEAM,

    /**
     * 我被别人添加进群
     */
    I_JOIN_TEAM,

    /**
     * 我把其他人添加进群
     */
    I_ADD_OTHER_TO_TEAM,

    /**
     * 其他人把我添加进群
     */
    OTHER_ADD_I_TO_TEAM,

    /**
     * 别人把别人添加进群
     */
    OTHER_ADD_OTHER_TO_TEAM,

    /**
     * 我退出群
     */
    I_QUIT_TEAM,

    /**
     * 其他人退出群
     */
    OTHER_QUIT_TEAM,

    /**
     * 我把其他人从群中剔除
     */
    I_PUSH_OTHER_FROM_TEAM,

    /**
     * 别人把我从群中剔除
     */
    OTHER_PUSH_I_FROM_TEAM,

    /**
     * 别人把别人从群中剔除
     */
    OTHER_PUSH_OTHER_FROM_TEAM,

    /**
     * 我解散群
     */
    I_DESTORY_TEAM,

    /**
     * 别人解散群
     */
    OTHER_DESTORY_TEAM,

    /**
     * 我传位给别人
     */
    I_TRANSFER_MANAGER_TO_OTHER,

    /**
     * 其他人传位给我
     */
    OTHER_TRANSFER_MANAGER_TO_I,

    /**
     * 其他人传位给其他人
     */
    OTHER_TRANSFER_MANAGER_TO_OTHER,

    /**
     * 我创建了群组，群组中有多个人
     */
    I_CREATE_IM_GROUP_MULTI_MEMBER,

    /**
     * 别的人创建了群组，群中有多个人
     */
    OTHER_CREATE_IM_GROUP,

    /**
     * 我被别人添加进群组
     */
    OTHER_ADD_I_TO_IM_GROUP,

    /**
     * 我把其他人添加进群
     */
    I_ADD_OTHER_TO_IM_GROUP,

    /**
     * 别人把别人添加进群组
     */
    OTHER_ADD_OTHER_TO_IM_GROUP,

    /**
     * 我退出群组
     */
    I_QUIT_IM_GROUP,

    /**
     * 其他人退出群组
     */
    OTHER_QUIT_IM_GROUP,

    /**
     * 我把其他人从群组中剔除
     */
    I_PUSH_OTHER_FROM_IM_GROUP,

    /**
     * 别人把我从群组中剔除
     */
    OTHER_PUSH_I_FROM_IM_GROUP,

    /**
     * 别人把别人从群组中剔除
     */
    OTHER_PUSH_OTHER_FROM_IM_GROUP,

    /**
     * 我解散群组
     */
    I_DESTORY_IM_GROUP,

    /**
     * 别人解散群组
     */
    OTHER_DESTORY_IM_GROUP,

    /**
     * 我加入讨论组
     */
    I_JOIN_DISCUSS,

    /**
     * 别人加入讨论组
     */
    OTHER_JOIN_DISCUSS,

    /**
     * 我从讨论组中退出了
     */
    I_QUIT_DISCUSS,

    /**
     * 其他人从讨论组中退出了
     */
    OTHER_QUIT_DISCUSS,

    /**
     * 解散了讨论组
     */
    DESTROY_DISCUSS,

    /**
     * 群组升级为团队
     */
    IM_GROUP_TO_GROUP,

    /**
     * 数据错误
     */
    ERROR_DATA,

    /**
     * 错误数据。我把自己加进了群组
     */
    ERROR_I_ADD_I_TO_IM_GROUP,

    /**
     * 错误数据。我加入团队
     */
    ERROR_I_JOIN_TEAM,

    /**
     * 别的人把不存在的人添加进群组
     */
    ERROR_OTHER_ADD_OTHER_TO_IM_GROUP,

    /**
     * 别的人把不存在的人添加进私有团队
     */
    ERROR_OTHER_ADD_OTHER_TO_PRIVATE_TEAM
}
