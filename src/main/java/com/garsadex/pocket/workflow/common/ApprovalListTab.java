/*
 * Defines the tab kinds of the approval list and turns an integer tab index into one of them.
 */
package com.garsadex.pocket.workflow.common;

/**
 * 审批列表tab切换
 */
public class ApprovalListTab {
    /**
     * 审批列表类型
     */
    public enum ApprovalListType {
        /**
         * 待处理
         */
        WILL_HANDLE,
        /**
         * 已处理
         */
        HANDLED,
        /**
         * 我处理过
         */
        MINE_HANDLE_OVER,
        /**
         * 我发起的
         */
        MINE,
        /**
         * 抄送信息
         */
        CC_TO_ME,
        /**
         * 抄送未读信息
         */
        CC_TO_ME_UNREAD;

        /**
         * Maps 0 to 4 onto the first five constants in declaration order, e.g. 3 gives MINE; any
         * other number yields null, so CC_TO_ME_UNREAD is never returned.
         */
        public static ApprovalListType fromValue(Integer value) {
            if (value == 0) {
                return WILL_HANDLE;
            } else if (value == 1) {
                return HANDLED;
            } else if (value == 2) {
                return MINE_HANDLE_OVER;
            } else if (value == 3) {
                return MINE;
            } else if (value == 4) {
                return CC_TO_ME;
            }
            return null;
        }
    }
}
