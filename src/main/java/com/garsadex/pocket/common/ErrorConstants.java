package com.garsadex.pocket.common;

import com.garsadex.pocket.common.config.ErrorCodes;

/**
 * Error codes the screens test for by meaning; the values are the server's codes in ErrorCodes.
 */
public final class ErrorConstants {

    private ErrorConstants() {
    }

    public static final class ServerErrors {

        private ServerErrors() {
        }

        /** 该数据已被删除 */
        public static final int DATA_DELETED = ErrorCodes.DATA_DELETED;
        /** 群组已被删除 */
        public static final int GROUP_DELETED = ErrorCodes.GROUP_DELETED;
        /** 客户已被删除 */
        public static final int CUSTOMER_DELETED = ErrorCodes.CUSTOMER_DELETED;
        /** 票据失效，需要重新验证 */
        public static final int TICKET_INVALID = ErrorCodes.SESSION_EXPIRED;
        /** 考勤规则已变更 */
        public static final int WA_RULE_CHANGED = ErrorCodes.WA_RULE_CHANGED;
        /** 考勤组已变更 */
        public static final int WA_GROUP_CHANGED = ErrorCodes.WA_GROUP_CHANGED;
        /** 排班已变更 */
        public static final int WA_SCHEDULE_CHANGED = ErrorCodes.WA_SCHEDULE_CHANGED;
        /** 已经签到过 */
        public static final int WA_ALREADY_SIGNED = ErrorCodes.ATTENDANCE_SIGN_REPEATED;
        /** 已经签退（下班） */
        public static final int WA_ALREADY_OFF_WORK = -17032;
        /** 禁止自动签到 */
        public static final int WA_SIGN_FORBIDDEN = ErrorCodes.WA_AUTO_SIGN_FORBIDDEN;
    }
}
