/*
 * Holds a shared static CallbackRegistry and the action name under which group member list changes
 * are announced.
 */
package com.garsadex.pocket.common.util;

import com.garsadex.pocket.utils.event.CallbackRegistry;

/**
 * 用于群通讯录成员变化事件通知的util类
 *
 */
public class GroupMemberHolder {
    
    /**
     * 注册callback用于接受用户的数据变化事件
     */
    public static CallbackRegistry helper = new CallbackRegistry();

    /**
     *用户变化事件主题
     */
    public static class GroupMemberChangeAction {
        public static String action = "GROUP_MEMBER_CHANGE_ON_MEMBER_LIST";
    }

}
