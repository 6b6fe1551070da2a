/*
 * Numeric error codes that CallbackUtils and the services put into errorCode, and that callers
 * compare against. Local codes are zero or positive. Server codes are negative and grouped by
 * module, and in most blocks the values count down by one from -(module * 1000 + 1), for example
 * -2001 and -2002 for module 2. Within a block, constants follow the text order of their names.
 * getModule gets the module back by dropping the sign and dividing by 1000. Two constants with the
 * same value cannot be told apart by any comparison.
 */
package com.garsadex.pocket.common.config;

/**
 * 错误码. 0 及正数为客户端本地的错误 (0 成功, 3 无应答或网络错误, 9 无网络, 10 应答为空,
 * 15 异常, 16 登录失败; 1~17 其余值由传输层和 ErrorMessages 直接使用, 具名的本地错误从 100 起),
 * 负数为服务端返回的错误: -(模块号 * 1000 + 序号), 模块号即协议的服务类型, 见 getModule.
 */
public class ErrorCodes {

    // ---- 本地 ----
    public static final int LOGIN_SUCCESS = 0;
    /**
     * Delivered by CallbackUtils.jniErrorCallback. As a positive value, getModule(3) gives 0.
     */
    public static final int SERVER_NO_RESPONSE_OR_NET_ERROR = 3;
    /**
     * Delivered by CallbackUtils.noNetErrorCallback for a Callback.
     */
    public static final int LOGIN_NO_NET = 9;
    /**
     * Two paths deliver 10: handleResp when the response object itself is null, and
     * moaResultByteArrayInputStreamErrorCallback. A receiver reading 10 cannot tell which one ran.
     */
    public static final int EMPTY_RESULT = 10;
    /**
     * Sent by CallbackUtils.exceptionCallback when an exception was caught. It is a different
     * value from NET_ERROR (105), which netErrorCallback sends.
     */
    public static final int NET_EXCEPTION = 15;
    public static final int LOGIN_FAILED = 16;
    /**
     * Named local codes start here at 100 and run without a gap to ERROR_CODE_SPECIAL at 119, so
     * 120 is the next unused local value.
     */
    public static final int ALREADY_VERIFYING = 100;
    public static final int VERIFYING = 101;
    public static final int NOT_VERIFIED = 102;
    /**
     * Sent by CallbackUtils.connectErrorCallback. getModule(103) is 0, because only negative codes
     * carry a module.
     */
    public static final int NOT_CONNECTED = 103;
    public static final int NO_RESPONSE = 104;
    /**
     * One value serves two helpers: netErrorCallback on a Callback and networkErrorCallback on a
     * SendingListener. Only the listener form also says which SendingChannel failed.
     */
    public static final int NET_ERROR = 105;
    public static final int REQUEST_NULL = 106;
    /**
     * Sent by CallbackUtils.handleError.
     */
    public static final int JSON_TO_OBJECT_NULL = 107;
    /**
     * Sent by both ioErrorCallback forms: the Callback one and the SendingListener one, which also
     * carries its channel.
     */
    public static final int STREAM_ERROR = 108;
    /**
     * Sent by sqlExceptionErrorCallback to a Callback or a SendingListener. markSqlException also
     * sets it in place on an OnReturnResultWithCode, filling both errorCode and code.
     */
    public static final int DATABASE_ERROR = 109;
    public static final int DATABASE_UPDATE_ERROR = 110;
    /**
     * The fallback code. The errorCallback and setError overloads that take an Integer use 111
     * when that Integer is null, and errorCallback(Callback) sends it outright.
     * ComTemplateService.call also returns it when its request delivered nothing or threw.
     */
    public static final int DEFAULT_ERROR = 111;
    public static final int ERR_INTENT_EXTRA_VALUE_ILLEGAL = 112;
    public static final int RESEND_ERROR = 113;
    public static final int CHOOSE_NOT_SAVED = 114;
    public static final int NO_DATA = 115;
    public static final int REEDIT_REQUIRED = 116;
    public static final int SAVE_TEMPLATE_CLOSE = 117;
    public static final int RELOGIN_REQUIRED = 118;
    public static final int ERROR_CODE_SPECIAL = 119;

    // ---- 服务端, 模块 0 ----
    public static final int ACCESS_DENIED = -1;
    /**
     * Module 0 runs from -1 to -50. getModule(-50) = 50 / 1000 = 0, the same result as for any
     * local code, so test code < 0, not getModule, to tell a module 0 server error from a local
     * one.
     */
    public static final int ALREADY_DELETED = -2;
    public static final int ALREADY_SENT = -3;
    public static final int AREA_STATE_CODE_ERROR = -4;
    public static final int ARGUMENTS_ERROR = -5;
    public static final int BACKEND_ERROR_1 = -6;
    public static final int BACKEND_ERROR_2 = -7;
    /**
     * The numbered names here have single-digit suffixes, so suffix and position agree:
     * BACKEND_ERROR_1 is -6 and BACKEND_ERROR_5 is -10. With two-digit suffixes this no longer
     * holds (see ORG_BACKEND_ERROR_10).
     */
    public static final int BACKEND_ERROR_3 = -8;
    public static final int BACKEND_ERROR_4 = -9;
    public static final int BACKEND_ERROR_5 = -10;
    public static final int CONTENT_NOT_EXIST = -11;
    public static final int CREATE_WORKFLOW_FAILED = -12;
    /**
     * ComTemplateService also sets this server code itself. getTemplateInfo sets it when the
     * server's answer lacks the requested template. querySavePosition sets it when no template
     * with a positive server id is kept, or when the lookup throws.
     */
    public static final int DATA_DELETED = -13;
    /**
     * CONTRACT_DELETED further down is defined as this constant, so both read -14 and match the
     * same response.
     */
    public static final int DELETED = -14;
    public static final int DETAIL_UNAVAILABLE = -15;
    public static final int ERROR_DELETED = -16;
    public static final int ERROR_GENERAL = -17;
    public static final int ERR_DUPLICATE_NAME = -18;
    public static final int ERR_ITEM_DELETED = -19;
    public static final int ERR_ITEM_NOT_EXIST = -20;
    public static final int ERR_NO_PERMISSION = -21;
    public static final int INVALID_CODE = -22;
    public static final int INVALID_DATA = -23;
    public static final int INVALID_OPERATION = -24;
    /**
     * Also produced locally: invalidCallback and markInvalid set -25, so a negative code does not
     * always come from a server response. getModule(-25) gives 0.
     */
    public static final int INVALID_PARAM = -25;
    public static final int LIMIT_COUNT_REACHED = -26;
    public static final int MODIFICATION_TIMEOUT = -27;
    public static final int NAME_REPEATED = -28;
    public static final int NOT_CONFIGURED = -29;
    public static final int NOT_EXIST = -30;
    public static final int NO_OPERATION_PERMISSION = -31;
    public static final int NO_PERMISSION = -32;
    public static final int NO_RECORD = -33;
    public static final int OPERATION_DENIED = -34;
    public static final int OTHER_ERROR = -35;
    public static final int OTHER_REASON = -36;
    public static final int PERMISSION_DENIED = -37;
    public static final int RECORD_DELETED = -38;
    public static final int REPORT_SERVER_ERROR = -39;
    public static final int SERVER_ERROR = -40;
    public static final int SERVER_NOT_FOUND = -41;
    public static final int SERVER_OPERATION_ERROR = -42;
    public static final int SERVICE_ERROR = -43;
    public static final int SILENT_ERROR = -44;
    public static final int SILENT_VOTE_ERROR_1 = -45;
    public static final int SILENT_VOTE_ERROR_2 = -46;
    public static final int SILENT_VOTE_ERROR_3 = -47;
    public static final int SILENT_VOTE_ERROR_4 = -48;
    public static final int SILENT_VOTE_ERROR_5 = -49;
    /**
     * Last of module 0. No constant lies between -51 and -2000; the next block starts at -2001.
     */
    public static final int SILENT_VOTE_ERROR_6 = -50;

    // ---- 服务端, 模块 2 ----
    public static final int ACCOUNT_BIND_ERROR = -2001;
    /**
     * Module 2 counts down one at a time from -2001 to -2093. getModule(-2002) = 2002 / 1000 = 2
     * by integer division.
     */
    public static final int ACCOUNT_DELETED = -2002;
    public static final int ACCOUNT_DISABLED = -2003;
    public static final int ACCOUNT_ERROR_OR_DELETED = -2004;
    public static final int ACCOUNT_EXCEPTION = -2005;
    public static final int ACCOUNT_LOCKED = -2006;
    public static final int ACCOUNT_LOGGED_IN_ELSEWHERE = -2007;
    public static final int ACCOUNT_WRONG = -2008;
    public static final int ACTIVATE_BACKEND_ERROR = -2009;
    public static final int ACTIVATE_CODE_ERROR = -2010;
    public static final int ACTIVATE_USER_NOT_EXIST = -2011;
    public static final int BARCODE_LOGIN_ERROR_1 = -2012;
    public static final int BARCODE_LOGIN_ERROR_2 = -2013;
    public static final int BARCODE_LOGIN_ERROR_3 = -2014;
    public static final int BARCODE_LOGIN_ERROR_4 = -2015;
    public static final int BARCODE_PARAM_ERROR = -2016;
    public static final int BARCODE_TIMEOUT = -2017;
    public static final int BIND_ERROR = -2018;
    public static final int BIND_PARAM_ERROR = -2019;
    public static final int CAPTCHA_REQUIRED = -2020;
    public static final int CAPTCHA_TOO_MANY_TRIES = -2021;
    public static final int CELLPHONE_NOT_ACTIVATED = -2022;
    public static final int CELLPHONE_USED = -2023;
    public static final int CLIENT_VERSION_TOO_LOW = -2024;
    public static final int ENTRY_IP_CHANGED = -2025;
    public static final int EXTERNAL_NETWORK = -2026;
    public static final int INVALID_CELLPHONE = -2027;
    public static final int INVALID_SIGNATURE = -2028;
    public static final int IP_POOL_CHANGED = -2029;
    public static final int KICKED_BY_OTHER_DEVICE = -2030;
    public static final int KICKED_BY_WEB = -2031;
    public static final int KICKED_BY_WEB_LOGIN = -2032;
    public static final int KICKED_RESET_PASSWORD = -2033;
    public static final int LOCAL_NETWORK = -2034;
    public static final int LOGIN_ACCOUNT_ERROR = -2035;
    public static final int LOGIN_BACKEND_ERROR = -2036;
    public static final int LOGIN_PASSWORD_ERROR = -2037;
    public static final int OLD_PWD_ERROR = -2038;
    public static final int PASSWD_MORE = -2039;
    public static final int PASSWORD_ALREADY_SENT = -2040;
    public static final int PASSWORD_BACKEND_ERROR = -2041;
    public static final int PASSWORD_ERROR = -2042;
    public static final int PASSWORD_EXPIRED = -2043;
    public static final int PASSWORD_INCORRECT = -2044;
    public static final int PASSWORD_MODIFY_KICKED = -2045;
    public static final int PASSWORD_RETRY_EXCEEDED = -2046;
    public static final int PASSWORD_SEND_FAILED = -2047;
    public static final int PASSWORD_WRONG = -2048;
    public static final int PHONE_ACTIVATED_BY_OTHER = -2049;
    public static final int PHONE_NUMBER_NOT_MATCH = -2050;
    public static final int REG_ACCOUNT_ERROR = -2051;
    public static final int REG_ACCOUNT_IN_DOMAIN = -2052;
    public static final int REG_ACCOUNT_IN_OTHER_DOMAIN = -2053;
    public static final int REG_ALREADY_SET = -2054;
    public static final int REG_CODE_ERROR = -2055;
    public static final int REG_DOMAIN_EXIST = -2056;
    public static final int REG_DOMAIN_FORBIDDEN = -2057;
    public static final int REG_DOMAIN_NAME_INVALID = -2058;
    public static final int REG_ERROR_MAX = -2059;
    public static final int REG_ERROR_MIN = -2060;
    public static final int REG_GET_CODE_ERROR = -2061;
    public static final int REG_NO_PERMISSION = -2062;
    public static final int REG_PARAM_ERROR = -2063;
    public static final int REG_PASSWORD_ERROR = -2064;
    public static final int REG_PHONE_EXIST = -2065;
    public static final int REG_PHONE_INVALID = -2066;
    public static final int SECURITY_CODE_EXPIRED = -2067;
    public static final int SECURITY_CODE_INVALID = -2068;
    public static final int SECURITY_CODE_REQUIRED = -2069;
    public static final int SERVER_VERSION_NOT_ALLOWED = -2070;
    public static final int SERVER_VERSION_TOO_OLD = -2071;
    public static final int SESSION_BACKEND_ERROR = -2072;
    /**
     * Worked case: a response whose result field is -2073 makes CallbackUtils.handleResp deliver
     * error -2073, which is this constant, and getModule(-2073) = 2.
     */
    public static final int SESSION_EXPIRED = -2073;
    public static final int SIGNATURE_INVALID = -2074;
    public static final int SILENT_LOGIN_ERROR = -2075;
    public static final int STATUS_CHANGED = -2076;
    public static final int STATUS_MODIFIED = -2077;
    public static final int TOKEN_EXPIRED = -2078;
    public static final int UPDATE_REQUIRED = -2079;
    public static final int USERNAME_PASSWORD_ERROR = -2080;
    public static final int USERNAME_PASSWORD_ERROR_CONTACT_ADMIN = -2081;
    public static final int VALIDATE_CODE_ERROR = -2082;
    public static final int VALIDATION_BACKEND_ERROR = -2083;
    public static final int VALIDATION_CODE_ERROR = -2084;
    public static final int VALIDATION_CODE_OUT_OF_DATE = -2085;
    public static final int VALIDATION_CODE_SEND_FAILED = -2086;
    public static final int VERIFY_FAILED = -2087;
    public static final int VERIFY_REJECTED = -2088;
    public static final int VERSION_NORESTINGOUT = -2089;
    public static final int VERSION_NOT_ALLOW = -2090;
    public static final int VERSION_NOT_ALLOWED = -2091;
    public static final int VERSION_TOO_LOW = -2092;
    /**
     * End of module 2. Values down to -2999 would still give module 2, while -3000 already gives
     * 3.
     */
    public static final int WRONG_PASSWORD = -2093;

    // ---- 服务端, 模块 3 ----
    public static final int CANNOT_REMOVE_SELF = -3001;
    /**
     * Module 3 runs through -3055 in name order. getModule(-3055) = 3055 / 1000 = 3.
     */
    public static final int CHANGE_ADMIN = -3002;
    public static final int COMPANY_ID_EXISTS = -3003;
    public static final int COMPANY_NAME_EXISTS = -3004;
    public static final int COMPANY_NOT_ACTIVE = -3005;
    public static final int CONTACT_NOT_EXIST = -3006;
    public static final int DEPARTMENT_NOT_EXIST = -3007;
    public static final int DEPARTMENT_NOT_FOUND = -3008;
    public static final int DOMAIN_LIST = -3009;
    public static final int DOMAIN_LOCK = -3010;
    public static final int DOMAIN_NOT_EXISTS = -2147474683; // 申请加入页 (CompanyAccountFragment) 所判断的值
    public static final int DOMAIN_SETTING_UNAVAILABLE = -3012;
    public static final int GROUP_BACKEND_ERROR_1 = -3013;
    public static final int GROUP_BACKEND_ERROR_2 = -3014;
    public static final int GROUP_BACKEND_ERROR_3 = -3015;
    public static final int GROUP_BACKEND_ERROR_4 = -3016;
    public static final int GROUP_BACKEND_ERROR_5 = -3017;
    public static final int GROUP_BACKEND_ERROR_6 = -3018;
    public static final int GROUP_DELETED = -3019;
    public static final int GROUP_EDIT_ERROR = -3020;
    public static final int GROUP_INFO_NOT_EXIST = -3021;
    public static final int GROUP_INVALID = -3022;
    public static final int GROUP_NAME_REPEATED = -3023;
    public static final int GROUP_NOT_EMPTY = -3024;
    public static final int GROUP_NOT_EXIST = -3025;
    public static final int GROUP_NOT_FOUND = -3026;
    public static final int GROUP_USER_NOT_EXIST = -3027;
    public static final int MEMBER_LIMIT_REACHED = -3028;
    public static final int ORG_BACKEND_ERROR_1 = -3029;
    /**
     * The numbered names sort as text, so _10 to _18 sit between _1 and _2. ORG_BACKEND_ERROR_10
     * is -3030 while ORG_BACKEND_ERROR_2 is -3039, so read the value, not the suffix.
     */
    public static final int ORG_BACKEND_ERROR_10 = -3030;
    public static final int ORG_BACKEND_ERROR_11 = -3031;
    public static final int ORG_BACKEND_ERROR_12 = -3032;
    public static final int ORG_BACKEND_ERROR_13 = -3033;
    public static final int ORG_BACKEND_ERROR_14 = -3034;
    public static final int ORG_BACKEND_ERROR_15 = -3035;
    public static final int ORG_BACKEND_ERROR_16 = -3036;
    public static final int ORG_BACKEND_ERROR_17 = -3037;
    public static final int ORG_BACKEND_ERROR_18 = -3038;
    public static final int ORG_BACKEND_ERROR_2 = -3039;
    public static final int ORG_BACKEND_ERROR_3 = -3040;
    public static final int ORG_BACKEND_ERROR_4 = -3041;
    public static final int ORG_BACKEND_ERROR_5 = -3042;
    public static final int ORG_BACKEND_ERROR_6 = -3043;
    public static final int ORG_BACKEND_ERROR_7 = -3044;
    public static final int ORG_BACKEND_ERROR_8 = -3045;
    public static final int ORG_BACKEND_ERROR_9 = -3046;
    public static final int ORG_NO_PERMISSION = -3047;
    public static final int PARENT_DEPARTMENT_NOT_EXIST = -3048;
    public static final int SILENT_ORG_ERROR = -3049;
    public static final int TRANSFER_FAILED = -3050;
    public static final int TRANSFER_HANDOVER_USER_NOT_EXIST = -3051;
    public static final int TRANSFER_LIMIT_REACHED = -3052;
    public static final int USER_IN_OTHER_COMPANY = -3053;
    public static final int USER_IN_THIS_COMPANY = -3054;
    public static final int USER_NOT_EXIST = -3055;

    // ---- 服务端, 模块 4 ----
    public static final int MESSAGE_ERROR = -4001;
    /**
     * Module 4 holds -4001 to -4004. getModule(-4002) = 4.
     */
    public static final int QUIT_GROUP_ERROR = -4002;
    public static final int SENSITIVE_WORDS = -4003;
    public static final int SILENT_GROUP_ERROR = -4004;

    // ---- 服务端, 模块 6 ----
    public static final int APPROVER_DISMISSED = -6001;
    /**
     * Module 6 holds the four APPROVER_ values, -6001 to -6004, each distinct, so a test that
     * should match all four must list all four.
     */
    public static final int APPROVER_LEAVE_OFFICE = -6002;
    public static final int APPROVER_LEFT_OFFICE = -6003;
    public static final int APPROVER_RESIGNED = -6004;

    // ---- 服务端, 模块 9 ----
    public static final int CLOUD_CREATE_DOMAIN_DIR_ERROR = -9001;
    /**
     * Module 9 runs from -9001 to -9032. getModule(-9032) = 9032 / 1000 = 9.
     */
    public static final int CLOUD_CREATE_PERSON_DIR_ERROR = -9002;
    public static final int CLOUD_CREATE_ROOT_DIR_ERROR = -9003;
    public static final int CLOUD_CURRENT_FILE_NOT_EXIST = -9004;
    public static final int CLOUD_MOVED = -9005;
    public static final int CLOUD_NOT_EXIST = -9006;
    public static final int CLOUD_NO_PERMISSION = -9007;
    public static final int CLOUD_PARENT_NOT_DIR = -9008;
    public static final int CLOUD_REPEATED_NAME = -9009;
    public static final int CLOUD_TARGET_NOT_EXIST = -9010;
    public static final int DOWNLOAD_URL_INVALID = -9011;
    public static final int ERROR_DIR_EXISTS = -9012;
    public static final int ERROR_FILE_ALL_P_EMPTY = -9013;
    public static final int FILE_DELETED = -9014;
    public static final int FILE_DISK_TYPE_ERROR = -9015;
    public static final int FILE_GROUP_CREATE_DIR_NO_PERMISSION = -9016;
    public static final int FILE_GROUP_CREATE_PARAM_ERROR = -9017;
    public static final int FILE_GROUP_MEMBER_NULL = -9018;
    public static final int FILE_GROUP_NOT_EXIST = -9019;
    public static final int FILE_GROUP_NO_ALL_PERMISSION = -9020;
    public static final int FILE_GROUP_REMOVE_SELF_FAILED = -9021;
    public static final int FILE_GROUP_UPLOAD_MEMBER_NULL = -9022;
    public static final int FILE_IN_BLACK_LIST = -9023;
    public static final int FILE_MOVE_NO_PERMISSION = -9024;
    public static final int FILE_NOT_EXIST = -9025;
    public static final int FILE_NOT_FOUND = -9026;
    public static final int FILE_NO_UPLOAD_PERMISSION = -9027;
    /**
     * The five FILE_TRANSCODE_FAILED values are separate, -9028 to -9032. A test that should match
     * any of them must list all five, since they share no single value.
     */
    public static final int FILE_TRANSCODE_FAILED_1 = -9028;
    public static final int FILE_TRANSCODE_FAILED_2 = -9029;
    public static final int FILE_TRANSCODE_FAILED_3 = -9030;
    public static final int FILE_TRANSCODE_FAILED_4 = -9031;
    public static final int FILE_TRANSCODE_FAILED_5 = -9032;

    // ---- 服务端, 模块 10 ----
    public static final int NOTIFY_BACKEND_ERROR_1 = -10001;
    /**
     * From module 10 on the values have five digits, and integer division still works:
     * getModule(-10012) = 10012 / 1000 = 10.
     */
    public static final int NOTIFY_BACKEND_ERROR_2 = -10002;
    public static final int NOTIFY_BACKEND_ERROR_3 = -10003;
    public static final int NOTIFY_BACKEND_ERROR_4 = -10004;
    public static final int NOTIFY_DATA_ERROR = -10005;
    public static final int NOTIFY_DELETED = -10006;
    public static final int NOTIFY_GROUP_NOT_EXIST = -10007;
    public static final int NOTIFY_NOT_EXIST = -10008;
    public static final int NOTIFY_NO_PERMISSION = -10009;
    public static final int NOTIFY_PERSON_NOT_EXIST = -10010;
    public static final int NOTIFY_TIME_ERROR = -10011;
    public static final int NOTIFY_TYPE_INVALID = -10012;

    // ---- 服务端, 模块 15 ----
    public static final int APP_BACKEND_ERROR_1 = -15001;
    /**
     * Module 15 runs from -15001 to -15009. getModule(-15009) = 15.
     */
    public static final int APP_BACKEND_ERROR_2 = -15002;
    public static final int APP_BACKEND_ERROR_3 = -15003;
    public static final int APP_BACKEND_ERROR_4 = -15004;
    public static final int APP_EXIST = -15005;
    public static final int APP_NOT_EXIST = -15006;
    public static final int APP_NO_PERMISSION = -15007;
    public static final int APP_PARAM_ERROR = -15008;
    public static final int APP_TYPE_ERROR = -15009;

    // ---- 服务端, 模块 16 ----
    public static final int PRIVILEGE_USER_INVALID = -16001;

    // ---- 服务端, 模块 17 ----
    public static final int ATTENDANCE_DEPT_SELECTED = -17001;
    /**
     * Module 17 runs from -17001 to -17031 in one name order: the ATTENDANCE_ names, then WA_,
     * WORKATTENDANCE_ and finally WORK_ATTENDANCE_.
     */
    public static final int ATTENDANCE_ERROR_MAX = -17002;
    public static final int ATTENDANCE_ERROR_MIN = -17003;
    public static final int ATTENDANCE_EXTRA_ERROR = -17004;
    public static final int ATTENDANCE_NONE = -17005;
    public static final int ATTENDANCE_NOT_UNIQUE = -17006;
    public static final int ATTENDANCE_NO_PERMISSION = -17007;
    public static final int ATTENDANCE_OLD_VERSION = -17008;
    public static final int ATTENDANCE_OVERTIME_INVALID = -17009;
    public static final int ATTENDANCE_PARAM_ERROR = -17010;
    public static final int ATTENDANCE_SIGN_INVALID = -17011;
    public static final int ATTENDANCE_SIGN_NOT_STARTED = -17012;
    public static final int ATTENDANCE_SIGN_REPEATED = -17013;
    public static final int WA_ATTENDANCE_CHANGED = -17014;
    public static final int WA_ATTENDANCE_DELETED = -17015;
    public static final int WA_AUTO_SIGN_FORBIDDEN = -17016;
    public static final int WA_CONFIG_OUTDATED = -17017;
    public static final int WA_GROUP_CHANGED = -17018;
    public static final int WA_GROUP_OUTDATED = -17019;
    public static final int WA_MEMBER_CHANGED = -17020;
    public static final int WA_NOT_ALLOWED = -17021;
    public static final int WA_NO_GROUP = -17022;
    public static final int WA_OVERTIME_INVALID = -17023;
    public static final int WA_POSITION_CHANGED = -17024;
    public static final int WA_RULE_CHANGED = -17025;
    public static final int WA_RULE_OUTDATED = -17026;
    public static final int WA_SCHEDULE_CHANGED = -17027;
    public static final int WA_TIME_CHANGED = -17028;
    public static final int WA_WIFI_CHANGED = -17029;
    /**
     * WORKATTENDANCE_DEPT_SELECTED (-17030) and ATTENDANCE_DEPT_SELECTED (-17001) are different
     * values, so matching one does not match the other.
     */
    public static final int WORKATTENDANCE_DEPT_SELECTED = -17030;
    public static final int WORK_ATTENDANCE_DELETED = -17031;

    // ---- 服务端, 模块 22 ----
    public static final int LEGWORK_GROUP_NOT_EXIST = -22001;
    /**
     * Module 22 runs from -22001 to -22011. getModule(-22011) = 22011 / 1000 = 22.
     */
    public static final int LEGWORK_NO_PERMISSION = -22002;
    public static final int LEGWORK_PERSON_NOT_EXIST = -22003;
    public static final int LEGWORK_RECORD_NOT_EXIST = -22004;
    public static final int LIKE_NOT_ALLOWED = -22005;
    public static final int LIKE_REJECTED = -22006;
    public static final int MERR_LEGWORK_COROUTINE_FAILED = -22007;
    public static final int MERR_LEGWORK_NOT_SUPPORTED = -22008;
    public static final int MERR_LEGWORK_PERMISSION_DENY = -22009;
    public static final int MERR_LEGWORK_RECORD_ALREALY_EXIST = -22010;
    public static final int MERR_LEGWORK_RECORD_NOT_EXIST = -22011;

    // ---- 服务端, 模块 24 ----
    public static final int NOTE_BACKEND_ERROR_1 = -24001;
    /**
     * Module 24 runs from -24001 to -24011. The eight NOTE_BACKEND_ERROR values come first, at
     * -24001 to -24008.
     */
    public static final int NOTE_BACKEND_ERROR_2 = -24002;
    public static final int NOTE_BACKEND_ERROR_3 = -24003;
    public static final int NOTE_BACKEND_ERROR_4 = -24004;
    public static final int NOTE_BACKEND_ERROR_5 = -24005;
    public static final int NOTE_BACKEND_ERROR_6 = -24006;
    public static final int NOTE_BACKEND_ERROR_7 = -24007;
    public static final int NOTE_BACKEND_ERROR_8 = -24008;
    public static final int NOTE_GROUP_NOT_EXIST = -24009;
    public static final int NOTE_NOT_EXIST = -24010;
    public static final int NOTE_PERMISSION_DENIED = -24011;

    // ---- 服务端, 模块 27 ----
    public static final int MASS_TEXTING_CONTENT_EMPTY = -27001;
    /**
     * Module 27 runs from -27001 to -27005. getModule(-27005) = 27.
     */
    public static final int MASS_TEXTING_INSUFFICIENT_BALANCE = -27002;
    public static final int MASS_TEXTING_INVALID_PARAM = -27003;
    public static final int MASS_TEXTING_SERVER_NOT_READY = -27004;
    public static final int SENT_WITHIN_ONE_HOUR = -27005;

    // ---- 服务端, 模块 36 ----
    public static final int VOTED = -36001;
    /**
     * Module 36 runs from -36001 to -36006. VOTED takes -36001 because it sorts before the VOTE_
     * names.
     */
    public static final int VOTE_BACKEND_ERROR_1 = -36002;
    public static final int VOTE_BACKEND_ERROR_2 = -36003;
    public static final int VOTE_BACKEND_ERROR_3 = -36004;
    public static final int VOTE_NOT_EXIST = -36005;
    public static final int VOTE_REPEATED = -36006;

    // ---- 服务端, 模块 52 ----
    public static final int CLAIM_COUNT_LIMIT = -52001;
    /**
     * Module 52 runs from -52001 to -52027. As with the org codes, MISSION_BACKEND_ERROR_10 to _15
     * (-52007 to -52012) come before _2 (-52013).
     */
    public static final int CLAIM_DAY_LIMIT = -52002;
    public static final int MISSION_ADD_CREATOR = -52003;
    public static final int MISSION_ADD_MYSELF_FAILED = -52004;
    public static final int MISSION_ADD_PRINCIPAL = -52005;
    public static final int MISSION_BACKEND_ERROR_1 = -52006;
    public static final int MISSION_BACKEND_ERROR_10 = -52007;
    public static final int MISSION_BACKEND_ERROR_11 = -52008;
    public static final int MISSION_BACKEND_ERROR_12 = -52009;
    public static final int MISSION_BACKEND_ERROR_13 = -52010;
    public static final int MISSION_BACKEND_ERROR_14 = -52011;
    public static final int MISSION_BACKEND_ERROR_15 = -52012;
    public static final int MISSION_BACKEND_ERROR_2 = -52013;
    public static final int MISSION_BACKEND_ERROR_3 = -52014;
    public static final int MISSION_BACKEND_ERROR_4 = -52015;
    public static final int MISSION_BACKEND_ERROR_5 = -52016;
    public static final int MISSION_BACKEND_ERROR_6 = -52017;
    public static final int MISSION_BACKEND_ERROR_7 = -52018;
    public static final int MISSION_BACKEND_ERROR_8 = -52019;
    public static final int MISSION_BACKEND_ERROR_9 = -52020;
    public static final int MISSION_DELETE_CREATOR = -52021;
    public static final int MISSION_DELETE_FAILED = -52022;
    public static final int MISSION_DELETE_MYSELF_FAILED = -52023;
    public static final int MISSION_DELETE_PRINCIPAL = -52024;
    public static final int MISSION_NOT_EXIST = -52025;
    public static final int TASK_NOT_EXIST = -52026;
    public static final int TASK_NO_PERMISSION = -52027;

    // ---- 服务端, 模块 54 ----
    public static final int CUSTM_COUNT_EXCEED_LIMIT = -54001;
    /**
     * Module 54 runs from -54001 to -54009. The CUSTM_ and CUSTOMER_ names are distinct values:
     * CUSTM_IS_DEL (-54002) does not match CUSTOMER_DELETED (-54004).
     */
    public static final int CUSTM_IS_DEL = -54002;
    public static final int CUSTM_POSSIBLE_SIMILAR = -54003;
    public static final int CUSTOMER_DELETED = -54004;
    public static final int CUSTOMER_MISSING = -54005;
    public static final int CUSTOMER_NOT_EXIST = -54006;
    public static final int CUSTOMER_NOT_FOUND = -54007;
    public static final int CUSTOMER_NO_ACCESS = -54008;
    public static final int CUSTOMER_NO_PERMISSION = -54009;

    // ---- 服务端, 模块 64 ----
    public static final int SALES_OPP_FOLLOWER_CONFLICT = -64001;
    /**
     * Module 64 runs from -64001 to -64005. getModule(-64005) = 64.
     */
    public static final int SALES_OPP_NOT_EXIST = -64002;
    public static final int SALES_OPP_NO_FOLLOWER = -64003;
    public static final int SALES_OPP_NO_PERMISSION = -64004;
    public static final int SALES_OPP_RECORD_GONE = -64005;

    // ---- 服务端, 模块 67 ----
    public static final int SCHEDULE_INVALID = -67001;
    /**
     * Module 67 runs from -67001 to -67005. getModule(-67005) = 67.
     */
    public static final int SCHEDULE_NOT_EXIST = -67002;
    public static final int SCHEDULE_SERVER_ERROR_1 = -67003;
    public static final int SCHEDULE_SERVER_ERROR_2 = -67004;
    public static final int SCHEDULE_SERVER_ERROR_3 = -67005;

    // ---- 服务端, 模块 69 ----
    public static final int MOMENT_DELETED = -69001;
    /**
     * Module 69 runs from -69001 to -69004.
     */
    public static final int MOMENT_INVALID_DATA = -69002;
    public static final int MOMENT_NO_ONE_CAN_SEE = -69003;
    public static final int MOMENT_NO_PERMISSION = -69004;

    // ---- 服务端, 模块 70 ----
    public static final int SUBSCRIBE_DELETED = -70001;
    /**
     * Module 70 holds -70001 and -70002.
     */
    public static final int SUBSCRIBE_NOT_EXIST = -70002;

    // ---- 服务端, 模块 71 ----
    public static final int COMMENT_TEMPLATE_NOT_EXIST = -71001;
    /**
     * Module 71 holds -71001 and -71002, for which getModule gives 71.
     */
    public static final int COMMENT_TEMPLATE_REPEATED = -71002;

    // ---- 服务端, 模块 73 ----
    public static final int ATTACHMENT_DELETED = -73001;
    /**
     * Module 73 holds -73001 and -73002.
     */
    public static final int ATTACHMENT_NOT_EXIST = -73002;

    // ---- 服务端, 模块 80 ----
    public static final int PLANWORK_CLIENT_VERSION_LOW = -80001;
    /**
     * Module 80 counts down from -80001 in name order. getModule(-80031) = 80031 / 1000 = 80.
     */
    public static final int PLANWORK_CLOCK_ERROR = -80002;
    public static final int PLANWORK_CLOCK_EXIST = -80003;
    public static final int PLANWORK_CLOCK_OVER_TIME = -80004;
    public static final int PLANWORK_CLOCK_PARAM_ERROR = -80005;
    public static final int PLANWORK_DELETED = -80006;
    public static final int PLANWORK_EXCEPTION_CLOCK_ERROR = -80007;
    public static final int PLANWORK_LAST_ONE = -80008;
    public static final int PLANWORK_LIST_EXIST = -80009;
    /**
     * PLANWORK_NOT_EXIST_1 and _2 (-80010, -80011), like PLANWORK_PW_NOT_EXIST_1 and _2 (-80014,
     * -80015), are separate values each.
     */
    public static final int PLANWORK_NOT_EXIST_1 = -80010;
    public static final int PLANWORK_NOT_EXIST_2 = -80011;
    public static final int PLANWORK_NO_PERMISSION = -80012;
    public static final int PLANWORK_PARAM_ERROR = -80013;
    public static final int PLANWORK_PW_NOT_EXIST_1 = -80014;
    public static final int PLANWORK_PW_NOT_EXIST_2 = -80015;
    public static final int PLANWORK_PW_NOT_RECORD = -80016;
    public static final int PLANWORK_SHIFT_DELETED = -80017;
    public static final int PLANWORK_SHIFT_LIST_MAX_COUNT = -80018;
    public static final int PLANWORK_UNIQUE_CODE_EXIST = -80019;
    public static final int PLANWORK_USER_NO_DATE_INFO = -80020;
    public static final int PW_CLOCK_DISABLED = -80021;
    public static final int PW_CLOCK_NOT_IN_SHIFT = -80022;
    public static final int PW_CLOCK_NO_SCHEDULE = -80023;
    public static final int PW_CLOCK_OUT_OF_RANGE = -80024;
    /**
     * Because this equals PLANWORK_CLOCK_EXIST, the two cannot both be case labels in one switch,
     * and an equality test against either one also matches the other.
     */
    public static final int PW_CLOCK_REPEATED = -80003; // 已打卡, as PLANWORK_CLOCK_EXIST: one refusal, one code
    public static final int PW_CLOCK_SHIFT_CHANGED = -80026;
    public static final int PW_CLOCK_TOO_EARLY = -80027;
    public static final int PW_CLOCK_TOO_LATE = -80028;
    public static final int PW_CLOCK_WIFI_MISMATCH = -80029;
    /**
     * PW_NOT_RECORD (-80030) and PLANWORK_PW_NOT_RECORD (-80016) are different values despite the
     * shared ending.
     */
    public static final int PW_NOT_RECORD = -80030;
    public static final int SHIFT_IN_USE = -80031;

    // ---- 服务端, 模块 81 ----
    public static final int NO_VERIFY_PERSONS = -81001;
    /**
     * Module 81 runs from -81001 to -81053. getModule(-81053) = 81.
     */
    public static final int ORDER_BP_OWNER_DIMISSION_1 = -81002;
    public static final int ORDER_BP_OWNER_DIMISSION_2 = -81003;
    public static final int ORDER_BP_UNDO_1 = -81004;
    public static final int ORDER_BP_UNDO_2 = -81005;
    public static final int ORDER_CANCELLED = -81006;
    public static final int ORDER_CANCEL_ERROR = -81007;
    public static final int ORDER_CANCEL_UPDATE_PDSALE_ERROR = -81008;
    public static final int ORDER_CANNOT_ADD_BP = -81009;
    public static final int ORDER_CHANGE_STATUS_UPDATE_PDSALE_ERROR = -81010;
    public static final int ORDER_CONFIRMING = -81011;
    public static final int ORDER_CREATE_PROCDEF_ERROR = -81012;
    public static final int ORDER_CREATE_WORKFLOW_ERROR = -81013;
    public static final int ORDER_DELETED = -81014;
    public static final int ORDER_DELETE_WORKFLOW_ERROR = -81015;
    public static final int ORDER_GET_COUNT_BY_CUSTOMER_ERROR = -81016;
    public static final int ORDER_ID_EXISTED = -81017;
    public static final int ORDER_LOAD_PROCESS_VIEW_ERROR = -81018;
    public static final int ORDER_NOT_EXISTS = -81019;
    public static final int ORDER_NO_PERMISSION_1 = -81020;
    public static final int ORDER_NO_PERMISSION_2 = -81021;
    public static final int ORDER_NO_PERMISSION_3 = -81022;
    public static final int ORDER_NO_VERIFY_PERSONS = -81023;
    public static final int ORDER_PARAM_ERROR_1 = -81024;
    /**
     * ORDER_PARAM_ERROR_10 to _15 sit between _1 and _2, so ORDER_PARAM_ERROR_2 is -81031, not
     * -81025.
     */
    public static final int ORDER_PARAM_ERROR_10 = -81025;
    public static final int ORDER_PARAM_ERROR_11 = -81026;
    public static final int ORDER_PARAM_ERROR_12 = -81027;
    public static final int ORDER_PARAM_ERROR_13 = -81028;
    public static final int ORDER_PARAM_ERROR_14 = -81029;
    public static final int ORDER_PARAM_ERROR_15 = -81030;
    public static final int ORDER_PARAM_ERROR_2 = -81031;
    public static final int ORDER_PARAM_ERROR_3 = -81032;
    public static final int ORDER_PARAM_ERROR_4 = -81033;
    public static final int ORDER_PARAM_ERROR_5 = -81034;
    public static final int ORDER_PARAM_ERROR_6 = -81035;
    public static final int ORDER_PARAM_ERROR_7 = -81036;
    public static final int ORDER_PARAM_ERROR_8 = -81037;
    public static final int ORDER_PARAM_ERROR_9 = -81038;
    public static final int ORDER_REFUND_NOT_ALLOWED = -81039;
    public static final int ORDER_REFUND_OWNER_DIMISSION = -81040;
    public static final int ORDER_SERVER_ERROR_1 = -81041;
    /**
     * Likewise ORDER_SERVER_ERROR_10 and _11 come before _2, which is -81044.
     */
    public static final int ORDER_SERVER_ERROR_10 = -81042;
    public static final int ORDER_SERVER_ERROR_11 = -81043;
    public static final int ORDER_SERVER_ERROR_2 = -81044;
    public static final int ORDER_SERVER_ERROR_3 = -81045;
    public static final int ORDER_SERVER_ERROR_4 = -81046;
    public static final int ORDER_SERVER_ERROR_5 = -81047;
    public static final int ORDER_SERVER_ERROR_6 = -81048;
    public static final int ORDER_SERVER_ERROR_7 = -81049;
    public static final int ORDER_SERVER_ERROR_8 = -81050;
    public static final int ORDER_SERVER_ERROR_9 = -81051;
    public static final int ORDER_VERIFY_PERSONS_SET_WF_ERROR = -81052;
    public static final int ORDER_WORKFLOW_NO_VPIDS = -81053;

    // ---- 服务端, 模块 82 ----
    public static final int BACKPAY_DELETED = -82001;
    /**
     * Module 82 runs from -82001 to -82028. getModule(-82028) = 82.
     */
    public static final int BP_CANCELLED = -82002;
    public static final int BP_CANCEL_ERROR = -82003;
    public static final int BP_CONFIRMING = -82004;
    public static final int BP_CREATE_WORKFLOW_ERROR = -82005;
    public static final int BP_DELETE_WORKFLOW_ERROR = -82006;
    public static final int BP_NOT_EXISTED = -82007;
    public static final int BP_NO_PERMISSION = -82008;
    public static final int BP_NO_VERIFY_PERSONS = -82009;
    public static final int BP_ORDER_DELETED_1 = -82010;
    public static final int BP_ORDER_DELETED_2 = -82011;
    public static final int BP_ORDER_STATUS_ERROR = -82012;
    public static final int BP_PARAM_ERROR = -82013;
    public static final int BP_PAY_METHOD_USED = -82014;
    public static final int BP_SERVER_ERROR_1 = -82015;
    public static final int BP_SERVER_ERROR_2 = -82016;
    public static final int BP_SERVER_ERROR_3 = -82017;
    public static final int BP_SERVER_ERROR_4 = -82018;
    public static final int BP_SERVER_ERROR_5 = -82019;
    public static final int BP_SERVER_ERROR_6 = -82020;
    public static final int NO_BP_STEP = -82021;
    public static final int NO_REFUND_STEP = -82022;
    public static final int REFUND_CANCELLED = -82023;
    public static final int REFUND_CONFIRMING = -82024;
    public static final int REFUND_CREATE_WORKFLOW_ERROR = -82025;
    public static final int REFUND_DELETED = -82026;
    public static final int REFUND_NO_VERIFY_PERSONS = -82027;
    public static final int VERIFIER_LEAVE_OFFICE = -82028;

    // ---- 服务端, 模块 83 ----
    /** 合同已被删除: the contract screens read the code CrmContractPvService hands on as DELETED. */
    public static final int CONTRACT_DELETED = DELETED;
    /**
     * The module 83 values proper start at -83002 and run to -83014. getModule(-83002) = 83002 /
     * 1000 = 83.
     */
    public static final int RPCT_CONTRACT_NOT_EXIST = -83002;
    public static final int RPCT_CONTRACT_OWNER_ERROR = -83003;
    public static final int RPCT_ES_ERROR = -83004;
    public static final int RPCT_NO_PERMISSION = -83005;
    public static final int RPCT_PARAM_ERROR = -83006;
    public static final int RPCT_SERVER_ERROR_1 = -83007;
    public static final int RPCT_SERVER_ERROR_2 = -83008;
    public static final int RPCT_SERVER_ERROR_3 = -83009;
    public static final int RPCT_SERVER_ERROR_4 = -83010;
    public static final int RPCT_SERVER_ERROR_5 = -83011;
    public static final int RPCT_SERVER_ERROR_6 = -83012;
    public static final int RPCT_VERIFY_PERSONS_SET_WF_ERROR = -83013;
    public static final int RPCT_WORKFLOW_NO_VPIDS = -83014;

    // ---- 服务端, 模块 84 ----
    public static final int PRODUCT_CATALOG_NOT_EXISTS = -84001;
    /**
     * Module 84 runs from -84001 to -84024. getModule(-84024) = 84.
     */
    public static final int PRODUCT_CLASS_MAX_LEVEL_LIMIT = -84002;
    public static final int PRODUCT_CLASS_MAX_LIMIT = -84003;
    public static final int PRODUCT_CLASS_NAME_DUPLICATED = -84004;
    public static final int PRODUCT_CLASS_NAME_EMPTY = -84005;
    public static final int PRODUCT_ES_ERROR = -84006;
    public static final int PRODUCT_NAME_DUPLICATED = -84007;
    public static final int PRODUCT_NOT_BOUGHT = -84008;
    public static final int PRODUCT_NOT_EXISTS = -84009;
    public static final int PRODUCT_PARAM_ERROR = -84010;
    public static final int PRODUCT_PROP_EXISTS = -84011;
    public static final int PRODUCT_SALE_EXISTS = -84012;
    public static final int PRODUCT_SERVER_ERROR_1 = -84013;
    public static final int PRODUCT_SERVER_ERROR_2 = -84014;
    public static final int PRODUCT_SERVER_ERROR_3 = -84015;
    public static final int PRODUCT_SERVER_ERROR_4 = -84016;
    public static final int PRODUCT_SERVER_ERROR_5 = -84017;
    public static final int PRODUCT_SERVER_ERROR_6 = -84018;
    public static final int PRODUCT_SERVER_ERROR_7 = -84019;
    public static final int PRODUCT_SERVER_ERROR_8 = -84020;
    public static final int PRODUCT_UNIT_BEEN_USED = -84021;
    public static final int PRODUCT_UNIT_NAME_DUPLICATED = -84022;
    public static final int PRODUCT_UNIT_NAME_EMPTY = -84023;
    public static final int PRODUCT_UNIT_NOT_EXISTS = -84024;

    // ---- 服务端, 模块 86 ----
    public static final int CS_ALREADY_DELETED = -86001;
    /**
     * Module 86 runs from -86001 to -86021 in name order, with CUSTM_SEA_DELETED and NO_CUSTMSEA
     * last.
     */
    public static final int CS_ALREADY_IN_THIS = -86002;
    public static final int CS_CUSTOMER_CANNOT_BACK = -86003;
    public static final int CS_CUSTOMER_CANNOT_MERGE = -86004;
    public static final int CS_CUSTOMER_DELETED = -86005;
    public static final int CS_HAS_FOLLOWER = -86006;
    public static final int CS_MOVE_SOURCE_NULL_1 = -86007;
    public static final int CS_MOVE_SOURCE_NULL_2 = -86008;
    public static final int CS_NOT_EMPTY = -86009;
    public static final int CS_NOT_IN_PS = -86010;
    public static final int CS_NO_PERMISSION = -86011;
    public static final int CS_OVER_GET_COUNT = -86012;
    public static final int CS_PARAM_ERROR = -86013;
    public static final int CS_PERSON_ALREADY_LEFT = -86014;
    public static final int CS_SAME_NAME = -86015;
    public static final int CS_SERVER_ERROR_1 = -86016;
    public static final int CS_SERVER_ERROR_2 = -86017;
    public static final int CS_SERVER_ERROR_3 = -86018;
    public static final int CS_SERVER_ERROR_4 = -86019;
    public static final int CUSTM_SEA_DELETED = -86020;
    public static final int NO_CUSTMSEA = -86021;

    // ---- 服务端, 模块 87 ----
    public static final int WORK_TRACK_SETTING_EXISTS = -87001;
    /**
     * Module 87 runs from -87001 to -87026. WT_SERVER_ERROR_10 to _16 come before _2, which is
     * -87015.
     */
    public static final int WT_CONTAINED_SETTING = -87002;
    public static final int WT_NOT_OPENED = -87003;
    public static final int WT_NO_PERMISSION = -87004;
    public static final int WT_NO_PERMISSION_1 = -87005;
    public static final int WT_NO_PERMISSION_2 = -87006;
    public static final int WT_SERVER_ERROR_1 = -87007;
    public static final int WT_SERVER_ERROR_10 = -87008;
    public static final int WT_SERVER_ERROR_11 = -87009;
    public static final int WT_SERVER_ERROR_12 = -87010;
    public static final int WT_SERVER_ERROR_13 = -87011;
    public static final int WT_SERVER_ERROR_14 = -87012;
    public static final int WT_SERVER_ERROR_15 = -87013;
    public static final int WT_SERVER_ERROR_16 = -87014;
    public static final int WT_SERVER_ERROR_2 = -87015;
    public static final int WT_SERVER_ERROR_3 = -87016;
    public static final int WT_SERVER_ERROR_4 = -87017;
    public static final int WT_SERVER_ERROR_5 = -87018;
    public static final int WT_SERVER_ERROR_6 = -87019;
    public static final int WT_SERVER_ERROR_7 = -87020;
    public static final int WT_SERVER_ERROR_8 = -87021;
    public static final int WT_SERVER_ERROR_9 = -87022;
    public static final int WT_TIME_IN_USE = -87023;
    public static final int WT_UPLOAD_TOO_CLOSE = -87024;
    public static final int WT_UPLOAD_TOO_FREQUENT = -87025;
    public static final int WT_USER_DISABLED = -87026;

    /** 服务端错误码所属的模块 (服务类型); 本地错误为 0. */
    public static int getModule(int code) {
        // A negative code loses its sign and last three digits: getModule(-17031) = 17031 / 1000 =
        // 17. Zero and positive codes give 0. For Integer.MIN_VALUE the negation overflows back to
        // MIN_VALUE, so the result is -2147483.
        return code < 0 ? (-code) / 1000 : 0;
    }
}
