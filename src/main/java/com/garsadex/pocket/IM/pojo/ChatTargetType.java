package com.garsadex.pocket.IM.pojo;

/**
 * 记录当前聊天的类型
 *
 */
public enum ChatTargetType {
    /**
     * 个人
     */
    USER,
    /**
     * 群组（团队、讨论组、群组）
     *
     */
    GROUP,
    /**
     * 普通聊天，包括个人聊天普通联系人聊天，群组聊天（团队、讨论组、群组）
     *
     */
    USER_GROUP
}
