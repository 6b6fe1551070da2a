package com.garsadex.pocket.common;

/**
 * Older home of the request and error codes. The codes themselves live in common.config
 * (ProtocolCodes, ErrorCodes, RequestScope); the nested classes here reach them under the old
 * names. The few codes only this class names follow the same scheme: a command is
 * (serverType &lt;&lt; 24 | number), a server error is -(module * 1000 + number).
 */
public class CommonConstants {

    public static class ErrorCodes extends com.garsadex.pocket.common.config.ErrorCodes {
    }

    public static class ProtocolCodes extends com.garsadex.pocket.common.config.ProtocolCodes {
    }

    public static final class RequestScope {
        public static final com.garsadex.pocket.common.config.RequestScope PART =
                com.garsadex.pocket.common.config.RequestScope.PART;
        public static final com.garsadex.pocket.common.config.RequestScope ALL =
                com.garsadex.pocket.common.config.RequestScope.ALL;
    }

    /** 考勤: the server's attendance settings changed, the client must sync them again. */
    public static final int ERR_NEED_RESYNC = -17032;

    public static final int NOTE_LIKE = ProtocolCodes.NOTE_LIKE;
    public static final int PROTOCOL_REPLY_CREATE = ProtocolCodes.CMD_ADD_REPLY;
    public static final int PROTOCOL_REPLY_DELETE = ProtocolCodes.CMD_DEL_REPLY;

    /** 客户模块列表 (serverType 54) */
    public static final int CUSTM_MODULE_GET_LIST = 0x36000022;

    // 订阅的记录 (serverType 70)
    public static final int CMD_SUB_GET_RECORD_LIST = 0x46000003;
    public static final int CMD_SUB_SET_RECORD = 0x46000004;
    public static final int CMD_SUB_GET_RECORDS = 0x46000005;
}
