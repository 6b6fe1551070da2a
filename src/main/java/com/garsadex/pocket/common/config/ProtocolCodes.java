/*
 * Holds the client's integer protocol codes and the helpers that pack, unpack and name them. Each
 * constant is a compile-time int whose top byte is the module number and whose low 24 bits are a
 * sequence within that module; the trailing comment on each line shows that pair in decimal.
 * protocolCode builds such a value, toCategory and the 0xFFFFFF mask take it apart, and
 * codeToString maps a value back to a constant name by scanning the class's public static int
 * fields with reflection. describe joins the name and the decoded pair into one log string. There
 * is no mutable state, so the methods can be called in any order and from any thread.
 */
package com.garsadex.pocket.common.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 协议码: 高 8 位为服务类型 (模块号, 与请求中的 serverType 相同), 低 24 位为该模块内的序号,
 * 与 RequestCodes.packRequestCode 的打包方式一致. 服务端推送按 toCategory 分发到各模块.
 * 服务类型为 0 的是本地使用的编号 (列表加载, 定时刷新), 不发往服务端.
 */
public class ProtocolCodes {

    // ---- serverType 0 ----
    public static final int COPY_TO_ME_CUSTOMERS = 0x00000001; // 0/1
    /**
     * Every serverType 0 code has a zero top byte, so it equals a plain small int. For example
     * CUSTOMER_LIST is 0x00000002: toCategory gives 0, the low 24 bits give 2, and describe prints
     * "CUSTOMER_LIST(0/2)".
     */
    public static final int CUSTOMER_LIST = 0x00000002; // 0/2
    public static final int CUSTOMER_MAIN_LIST = 0x00000003; // 0/3
    public static final int LOAD_CUSTOMERS = 0x00000004; // 0/4
    public static final int OP_TYPE_COMMON = 0x00000005; // 0/5
    public static final int OP_TYPE_DAILY = 0x00000006; // 0/6
    public static final int OP_TYPE_DEFAULT = 0x00000007; // 0/7
    public static final int OP_TYPE_EXTRA = 0x00000008; // 0/8
    public static final int OP_TYPE_FIELD = 0x00000009; // 0/9
    public static final int OP_TYPE_MISC = 0x0000000A; // 0/10
    public static final int OP_TYPE_RECORD = 0x0000000B; // 0/11
    public static final int OP_TYPE_SYNC = 0x0000000C; // 0/12
    public static final int OP_TYPE_TIMED_FIRST = 0x0000000D; // 0/13
    /**
     * This closes the local block at sequence 14 (0x0E). A new local code would take 0x0000000F,
     * written "0/15" in the trailing comment, because describe prints the sequence in decimal, not
     * hex.
     */
    public static final int OP_TYPE_TIMED_SECOND = 0x0000000E; // 0/14

    // ---- serverType 2 ----
    public static final int AUTH_CANCEL_PUSH = 0x02000001; // 2/1
    /**
     * The module number 2 sits in the top byte. For example 0x02000002 >>> 24 is 2, and 0x02000002
     * & 0xFFFFFF is 2, giving "2/2". Every constant in this block decodes the same way.
     */
    public static final int CHANGE_ACCOUNT = 0x02000002; // 2/2
    public static final int CHANGE_ACCOUNT_ALTERNATE = 0x02000003; // 2/3
    public static final int CHANGE_ACCOUNT_WITH_AUTH_CODE = 0x02000004; // 2/4
    public static final int CHECK_PASSWORD = 0x02000005; // 2/5
    public static final int LOGIN_RESET_PUSH = 0x02000006; // 2/6
    public static final int SECURE_VERIFY_TICKET = 0x02000007; // 2/7
    public static final int SYSTEM_AUTH = 0x02000008; // 2/8
    public static final int SYSTEM_CHECK_ACCOUNT = 0x02000009; // 2/9
    /**
     * The hex suffix 0x0A is written as "2/10" in the trailing comment. That matches the decimal
     * sequence describe prints, so anyone adding a code should write the comment in decimal as
     * well.
     */
    public static final int SYSTEM_CHECK_SMS_CODE = 0x0200000A; // 2/10
    public static final int SYSTEM_CONNECT = 0x0200000B; // 2/11
    public static final int SYSTEM_DEVICE_BIND = 0x0200000C; // 2/12
    public static final int SYSTEM_REGISTER = 0x0200000D; // 2/13
    public static final int SYSTEM_RESET_PASSWORD = 0x0200000E; // 2/14
    public static final int SYSTEM_SMS_CODE = 0x0200000F; // 2/15
    public static final int SYSTEM_TIME_SYNC = 0x02000010; // 2/16
    public static final int SYSTEM_TOKEN = 0x02000011; // 2/17
    public static final int VPN_HEARTBEAT = 0x02000012; // 2/18
    /**
     * This is the last code in the block without a Javadoc line. From 2/20 on, each constant
     * carries a note, but the numbering continues without a gap up to 2/33.
     */
    public static final int WEB_STATUS_PUSH = 0x02000013; // 2/19
    /** 扫码登录确认, JSON (LoginApi) */
    public static final int BARCODE_CONFIRM = 0x02000014; // 2/20
    /** 解散公司 (AccountService) */
    public static final int DELETE_DOMAIN = 0x02000015; // 2/21
    /** 加入申请数 (AccountService) */
    public static final int GET_JOIN_APPLY_NUM = 0x02000016; // 2/22
    /** 下线网页版 (LoginApi) */
    public static final int KICK_WEB = 0x02000017; // 2/23
    /** 修改密码 (LoginApi) */
    public static final int MODIFY_PASSWORD = 0x02000018; // 2/24
    /** 首次登录设置密码 (LoginApi) */
    public static final int PWD_FORCE_MODIFY = 0x02000019; // 2/25
    /** 公司改名 (AccountService) */
    public static final int RENAME_DOMAIN = 0x0200001A; // 2/26
    /** 注册: 设置密码 (AccountService) */
    public static final int SET_REG_PASSWORD = 0x0200001B; // 2/27
    /** 注册: 设置姓名 (AccountService) */
    public static final int SET_REG_USERNAME = 0x0200001C; // 2/28
    /** 注销登录 (LoginApi) */
    public static final int SYSTEM_LOGOUT = 0x0200001D; // 2/29
    /**
     * The value equals protocolCode(2, 30): (2 << 24) | 30 = 0x02000000 | 0x1E = 0x0200001E.
     */
    public static final int GET_JOIN_APPLY = 0x0200001E; // 2/30
    public static final int SET_JOIN_APPLY = 0x0200001F; // 2/31
    /**
     * This code and JOIN_DOMAIN_PUSH (13/1) have similar names but different top bytes, 0x02 and
     * 0x0D. Their int values never collide, and toCategory sends them to different modules.
     */
    public static final int JOIN_DOMAIN = 0x02000020; // 2/32
    /** 按单位号查单位 (申请加入) */
    public static final int SEARCH_DOMAIN = 0x02000021; // 2/33

    // ---- serverType 3 ----
    public static final int AVATAR_CLEAR_PUSH = 0x03000001; // 3/1
    /**
     * Module 3 codes start at 0x03000001. Within this block, only the short-named V (3/11) and dX
     * (3/12) break the RST_ naming, and each has its own value.
     */
    public static final int DOMAIN_SYNC_PUSH = 0x03000002; // 3/2
    public static final int GET_DOMAIN_SET = 0x03000003; // 3/3
    public static final int PERSON_CHANGE_PUSH = 0x03000004; // 3/4
    public static final int RST_GET_ADMIN = 0x03000005; // 3/5
    public static final int RST_GET_ALL_GROUP = 0x03000006; // 3/6
    public static final int RST_GET_DOMAIN_SET = 0x03000007; // 3/7
    public static final int RST_GET_FAVORITES = 0x03000008; // 3/8
    public static final int RST_GET_PERSON_ALL_GROUP = 0x03000009; // 3/9
    public static final int SET_DOMAIN_SET = 0x0300000A; // 3/10
    /** 通讯录成员增删 */
    public static final int V = 0x0300000B; // 3/11
    /** 通讯录申请处理 */
    public static final int dX = 0x0300000C; // 3/12
    public static final int RST_FAV_CHANGE = 0x0300000D; // 3/13
    public static final int RST_GET_PERSONS = 0x0300000E; // 3/14
    public static final int RST_MODIFY_PERSONS = 0x0300000F; // 3/15
    public static final int RST_DELETE_PERSONS = 0x03000010; // 3/16
    public static final int RST_CHANGE_ADMIN = 0x03000011; // 3/17
    public static final int RST_CHECK_TRANSFER = 0x03000012; // 3/18
    public static final int RST_SEND_NOTIFY = 0x03000013; // 3/19
    public static final int RST_GET_GROUPS = 0x03000014; // 3/20
    public static final int RST_CREATE_GROUPS = 0x03000015; // 3/21
    public static final int RST_MODIFY_GROUPS = 0x03000016; // 3/22
    public static final int RST_DELETE_GROUPS = 0x03000017; // 3/23
    public static final int RST_RESORT_MEMBERS = 0x03000018; // 3/24
    public static final int RST_GM_PERSON_CHANGE = 0x03000019; // 3/25
    public static final int RST_GET_GROUP_MEMBER = 0x0300001A; // 3/26
    public static final int RST_GET_USER_PERMIT = 0x0300001B; // 3/27
    public static final int RST_GET_ALL_LEAVE = 0x0300001C; // 3/28
    public static final int RST_GET_HIDE_PERSON = 0x0300001D; // 3/29
    public static final int RST_GET_PERMITS = 0x0300001E; // 3/30
    public static final int RST_SET_PERMITS = 0x0300001F; // 3/31
    /**
     * The sequence jumps from 3/31 to 3/33, and no constant holds 0x03000020. codeToString on that
     * value finds no matching field and returns "0x3000020", because Integer.toHexString drops the
     * leading zero. describe then prints "0x3000020(3/32)".
     */
    public static final int RST_CREATE_PERSONS = 0x03000021; // 3/33
    /**
     * This is the highest module 3 code here, 3/34 = 0x22. A new code would need an unused low
     * 24-bit value, for example 0x03000023 or the free 0x03000020. Reusing a value would make
     * codeToString report whichever name reflection meets first.
     */
    public static final int RST_CHK_ACCOUNTS = 0x03000022; // 3/34

    // ---- serverType 4 ----
    public static final int GET_GROUP_MSG_NUM = 0x04000001; // 4/1
    /**
     * Module 4 runs without gaps from 4/1 to 4/25 (0x04000001 to 0x04000019). The value 4/19,
     * REPORT_READ_STATUS, is also held by the short alias bK further down.
     */
    public static final int GET_GROUP_USER_STATUS = 0x04000002; // 4/2
    public static final int GET_SESSION_LIST = 0x04000003; // 4/3
    public static final int IM_GROUP_MSG = 0x04000004; // 4/4
    public static final int IM_GROUP_MSG_SILENT = 0x04000005; // 4/5
    public static final int IM_GROUP_MSG_SYNC = 0x04000006; // 4/6
    public static final int IM_GROUP_READ_STATUS = 0x04000007; // 4/7
    public static final int IM_GROUP_READ_STATUS_SYNC = 0x04000008; // 4/8
    public static final int IM_READ_STATUS = 0x04000009; // 4/9
    public static final int IM_READ_STATUS_SYNC = 0x0400000A; // 4/10
    public static final int IM_USER_MSG = 0x0400000B; // 4/11
    public static final int IM_USER_MSG_SILENT = 0x0400000C; // 4/12
    public static final int IM_USER_MSG_SYNC = 0x0400000D; // 4/13
    public static final int LEAVE_GROUP_REPORT = 0x0400000E; // 4/14
    public static final int MODIFY_SESSION = 0x0400000F; // 4/15
    public static final int POST_GROUP_MSG = 0x04000010; // 4/16
    public static final int POST_USER_MSG = 0x04000011; // 4/17
    public static final int REPORT_GROUP_READ_STATUS = 0x04000012; // 4/18
    public static final int REPORT_READ_STATUS = 0x04000013; // 4/19
    public static final int REPORT_SYNC_INFO = 0x04000014; // 4/20
    public static final int ROAM_GROUP_MSG = 0x04000015; // 4/21
    public static final int ROAM_USER_MSG = 0x04000016; // 4/22
    public static final int SYNC_ALL_MSG = 0x04000017; // 4/23
    public static final int SYNC_GROUP_MSG = 0x04000018; // 4/24
    /**
     * This ends module 4 at 0x19 = 25. The alias bK declared later refers to REPORT_READ_STATUS,
     * not to any constant in this tail.
     */
    public static final int SYNC_READ_STATUS = 0x04000019; // 4/25

    // ---- serverType 6 ----
    public static final int WORKFLOW_PROXY = 0x06000001; // 6/1
    /**
     * Module 6 has only two codes, 0x06000001 and 0x06000002. toCategory returns 6 for both.
     */
    public static final int WORKFLOW_PUSH = 0x06000002; // 6/2

    // ---- serverType 9 ----
    public static final int FILE_DOWNLOAD = 0x09000001; // 9/1
    /**
     * Module 9 spans 9/1 to 9/3. FILE_UPLOAD_CALLBACK is 0x09000003, so its low 24 bits are 3.
     */
    public static final int FILE_UPLOAD = 0x09000002; // 9/2
    public static final int FILE_UPLOAD_CALLBACK = 0x09000003; // 9/3

    // ---- serverType 13 ----
    public static final int JOIN_DOMAIN_PUSH = 0x0D000001; // 13/1
    /**
     * Module 13 is 0x0D in the top byte. For example 0x0D000002 >>> 24 = 13, so the decimal module
     * number differs from the hex digits shown.
     */
    public static final int SERVICE_FEEDBACK = 0x0D000002; // 13/2
    public static final int SERVICE_GET_CONFIG = 0x0D000003; // 13/3
    public static final int SERVICE_GET_DOMAIN = 0x0D000004; // 13/4
    public static final int SERVICE_GET_NOTICE = 0x0D000005; // 13/5
    public static final int SERVICE_GET_SERVER = 0x0D000006; // 13/6
    public static final int SERVICE_GET_VERSION = 0x0D000007; // 13/7

    // ---- serverType 15 ----
    public static final int APP_GET_AD = 0x0F000001; // 15/1
    /**
     * Module 15 is 0x0F in the top byte. Codes run 15/1 to 15/12 with no gaps, ending at
     * 0x0F00000C.
     */
    public static final int APP_GET_LIST = 0x0F000002; // 15/2
    public static final int APP_PUSH = 0x0F000003; // 15/3
    public static final int APP_FIND = 0x0F000004; // 15/4
    public static final int APP_WEB_START = 0x0F000005; // 15/5
    public static final int APP_ADD_USED_LIST = 0x0F000006; // 15/6
    public static final int APP_REMOVE_USED_LIST = 0x0F000007; // 15/7
    public static final int APP_ADMIN_BATCH_MANAGE = 0x0F000008; // 15/8
    public static final int APP_GET_ICON_LIST = 0x0F000009; // 15/9
    public static final int APP_H5_GET_WHITE_LIST = 0x0F00000A; // 15/10
    public static final int APP_THIRD_START = 0x0F00000B; // 15/11
    public static final int APP_THIRD_LOGIN = 0x0F00000C; // 15/12

    // ---- serverType 16 ----
    public static final int ACL_SYNC = 0x10000001; // 16/1
    /**
     * From module 16 upward, the top byte needs two hex digits: 0x10 = 16, so 0x10000002 decodes
     * to 16/2.
     */
    public static final int PRIVILEGE_CHANGE_PUSH = 0x10000002; // 16/2
    public static final int PRIVILEGE_GET_MODULE_LIST = 0x10000003; // 16/3
    public static final int PRIVILEGE_MANAGE_PUSH = 0x10000004; // 16/4
    /** 模块权限加人 (AclRequest) */
    public static final int PRIVILEGE_ADD_RECORD = 0x10000005; // 16/5
    /** 模块权限去人 (AclRequest) */
    public static final int PRIVILEGE_CANCEL = 0x10000006; // 16/6
    /** 管理权限分配的修改 (PrivilegeChecker) */
    public static final int PRVLG_MAN_UPDATE = 0x10000007; // 16/7
    /** 管理权限分配的查询 (PrivilegeChecker) */
    public static final int PRVLG_MAN_GET = 0x10000008; // 16/8

    // ---- serverType 17 ----
    public static final int WA_AUTO_SIGN_PUSH = 0x11000001; // 17/1
    /**
     * Module 17 is top byte 0x11, so WA_CHANGE_PUSH 0x11000002 decodes to 17/2.
     */
    public static final int WA_CHANGE_PUSH = 0x11000002; // 17/2
    public static final int WA_PULL_PUSH = 0x11000003; // 17/3
    public static final int WA_SYNC = 0x11000004; // 17/4

    // ---- serverType 22 ----
    public static final int CMD_ADD_REPLY = 0x16000001; // 22/1
    /**
     * Module 22 is top byte 0x16. CMD_ADD_REPLY (22/1), CMD_DEL_REPLY (22/3) and CMD_SET_LIKE
     * (22/7) each also have a two-letter alias below, but codeToString still reports these longer
     * names.
     */
    public static final int CMD_BATCH_GET_REPLYS = 0x16000002; // 22/2
    public static final int CMD_DEL_REPLY = 0x16000003; // 22/3
    public static final int CMD_GET_NUMS = 0x16000004; // 22/4
    public static final int CMD_GET_RECVS = 0x16000005; // 22/5
    public static final int CMD_GET_REPLYS = 0x16000006; // 22/6
    public static final int CMD_SET_LIKE = 0x16000007; // 22/7

    // ---- serverType 23 ----
    /** 看过的人 (LookProto, ReportReadMarker) */
    public static final int LK_GET_LOOK = 0x17000001; // 23/1

    // ---- serverType 24 ----
    public static final int NOTE_LIKE = 0x18000001; // 24/1
    /**
     * Module 24 is top byte 0x18. NOTE_LIKE (24/1) shares its value with the alias eu.
     */
    public static final int NOTE_GET_NOTES = 0x18000002; // 24/2
    public static final int NOTE_GET_NOTE = 0x18000003; // 24/3
    public static final int NOTE_ADD_NOTE = 0x18000004; // 24/4
    public static final int NOTE_DELETE_NOTE = 0x18000005; // 24/5

    // ---- serverType 25 ----
    public static final int PUBLIC_ACCOUNT_SEND_MSG = 0x19000001; // 25/1

    // ---- serverType 26 ----
    public static final int DC_GET_MIX_CFG = 0x1A000001; // 26/1
    /**
     * Module 26 is top byte 0x1A, so 0x1A000002 decodes to 26/2.
     */
    public static final int DC_GET_PRODUCT_CONFIG = 0x1A000002; // 26/2
    public static final int DC_GET_PRODUCT_STATUS = 0x1A000003; // 26/3
    public static final int DC_SYNC_START_IMAGE = 0x1A000004; // 26/4
    public static final int GET_DOMAIN_BLESS = 0x1A000005; // 26/5
    public static final int GET_PHONE_ADDRESS = 0x1A000006; // 26/6
    public static final int GET_PRIVATE_INFO = 0x1A000007; // 26/7
    public static final int PRODUCT_CONFIG_PUSH = 0x1A000008; // 26/8
    public static final int PRODUCT_STATUS_PUSH = 0x1A000009; // 26/9
    public static final int START_IMAGE_PUSH = 0x1A00000A; // 26/10
    /**
     * No constant in this class holds 26/12 = 0x1A00000C; the trailing comment on DC_SYNC_HP
     * points elsewhere for it. codeToString on 0x1A00000C therefore returns "0x1a00000c", in
     * lowercase hex.
     */
    public static final int UPDATE_DOMAIN_BLESS = 0x1A00000B; // 26/11
    /** 企业主页的同步 (HomepageRepository) */
    public static final int DC_SYNC_HP = 0x1A00000D; // 26/13 (26/12: StoreApi.STORE_PROXY)
    /** 企业主页的修改 (HomepageRepository) */
    public static final int DC_UPDATE_HP = 0x1A00000E; // 26/14
    /** 企业的 VIP 助手 (VipAssistantService) */
    public static final int DC_GET_VIP_ASSISTANT = 0x1A00000F; // 26/15
    /** 联系 VIP 助手的记录 (VipAssistantService) */
    public static final int DC_VIP_ASSISTANT_CONSULT = 0x1A000010; // 26/16

    // ---- serverType 27 ----
    public static final int DS_FIND_KEY_WORD = 0x1B000001; // 27/1
    /**
     * Module 27 is top byte 0x1B, with codes 27/1 to 27/4.
     */
    public static final int DS_GET_REMAIN = 0x1B000002; // 27/2
    public static final int DS_SEND_CHECK = 0x1B000003; // 27/3
    public static final int DS_SEND_LIST = 0x1B000004; // 27/4

    // ---- serverType 28 ----
    public static final int REIMBURSE = 0x1C000001; // 28/1
    /**
     * Module 28 is top byte 0x1C, with two codes.
     */
    public static final int REIMBURSE_LIST_PUSH = 0x1C000002; // 28/2

    // ---- serverType 35 ----
    public static final int FIND_DOMAIN = 0x23000001; // 35/1

    // ---- serverType 36 ----
    public static final int VOTE_CREATE = 0x24000001; // 36/1
    /**
     * Module 36 is top byte 0x24. The sequence skips 36/7: VOTE_RESULT_UPLOAD is 0x24000006 and
     * NOTIFY_ADD is 0x24000008, so 0x24000007 has no name.
     */
    public static final int VOTE_DELETE = 0x24000002; // 36/2
    public static final int VOTE_DETAIL = 0x24000003; // 36/3
    public static final int VOTE_GET_INFO = 0x24000004; // 36/4
    public static final int VOTE_RESULT_SEARCH = 0x24000005; // 36/5
    public static final int VOTE_RESULT_UPLOAD = 0x24000006; // 36/6
    /** 发送通知 */
    public static final int NOTIFY_ADD = 0x24000008; // 36/8
    public static final int NOTIFY_MODIFY = 0x24000009; // 36/9
    public static final int NOTIFY_DELETE = 0x2400000A; // 36/10
    public static final int NOTIFY_GET = 0x2400000B; // 36/11
    public static final int NOTIFY_GET_LIST = 0x2400000C; // 36/12
    public static final int NOTIFY_LIST = 0x2400000D; // 36/13
    public static final int NOTIFY_USER_ACTION = 0x2400000E; // 36/14
    public static final int NOTIFY_GET_STATISTICS = 0x2400000F; // 36/15
    public static final int NOTIFY_REMIND_USERS = 0x24000010; // 36/16
    public static final int NOTIFY_GET_INTERVAL = 0x24000011; // 36/17
    public static final int NOTIFY_SET_INTERVAL = 0x24000012; // 36/18
    /**
     * This is the last module 36 code, 0x13 = 19.
     */
    public static final int NOTIFY_SEARCH = 0x24000013; // 36/19

    // ---- serverType 45 ----
    public static final int UNIFIED_REQ = 0x2D000001; // 45/1

    // ---- serverType 51 ----
    public static final int FRAME_ANONYMOUS_QUERY = 0x33000001; // 51/1
    /**
     * Module 51 is top byte 0x33, with codes 51/1 to 51/7.
     */
    public static final int OPRTMAN_CHANNEL_RELATE = 0x33000002; // 51/2
    public static final int OPRTMAN_FLUSH_STATES = 0x33000003; // 51/3
    public static final int OPRTMAN_GET_PUBLIC_MSG = 0x33000004; // 51/4
    public static final int OPRTMAN_UPLOAD_PHOTO = 0x33000005; // 51/5
    public static final int OPRTMAN_WEBPAGE_USE = 0x33000006; // 51/6
    public static final int RECOMMEND_GET = 0x33000007; // 51/7

    // ---- serverType 52 ----
    public static final int ACQUIRE_COUPON = 0x34000001; // 52/1
    /**
     * Module 52 is top byte 0x34. ACQUIRE_COUPON (0x34000001) shares its value with ok.
     * codeToString still returns "ACQUIRE_COUPON", because a name longer than two characters is
     * returned as soon as it matches.
     */
    public static final int BATCH_GET_TASK = 0x34000002; // 52/2
    public static final int CHANGE_TASK_HEAD = 0x34000003; // 52/3
    public static final int CHANGE_TASK_MEMBERS = 0x34000004; // 52/4
    public static final int CREATE_TASK = 0x34000005; // 52/5
    public static final int CREATE_TASK_GROUP = 0x34000006; // 52/6
    public static final int DELETE_TASK = 0x34000007; // 52/7
    public static final int EXIT_TASK = 0x34000008; // 52/8
    public static final int FILTER_TASK = 0x34000009; // 52/9
    /**
     * 0x3400000A decodes to 52/10, and the alias nA holds the same value.
     */
    public static final int FINISH_TASK = 0x3400000A; // 52/10
    public static final int GET_COUPONS = 0x3400000B; // 52/11
    public static final int GET_TASK = 0x3400000C; // 52/12
    public static final int GET_TASK_FINISH_RULE = 0x3400000D; // 52/13
    public static final int GET_TASK_OPT_LIST = 0x3400000E; // 52/14
    public static final int MODIFY_TASK = 0x3400000F; // 52/15
    public static final int SEARCH_TASKS = 0x34000010; // 52/16
    public static final int SET_ACQUIRED = 0x34000011; // 52/17
    public static final int SET_COMPLETED = 0x34000012; // 52/18
    /**
     * 0x34000013 decodes to 52/19, shared with om.
     */
    public static final int SET_COUPON_MISSION_FINISHED = 0x34000013; // 52/19
    public static final int SET_TASK_FINISH_RULE = 0x34000014; // 52/20
    public static final int TASK_CHANGE_PUSH = 0x34000015; // 52/21
    public static final int TASK_FINISH_RULE_PUSH = 0x34000016; // 52/22
    public static final int TASK_MNG_GET_FINISH_RULE = 0x34000017; // 52/23
    public static final int TASK_REFRESH_PUSH = 0x34000018; // 52/24
    public static final int TASK_SYNC = 0x34000019; // 52/25
    /**
     * 0x3400001A decodes to 52/26, shared with nK. It is the last module 52 code.
     */
    public static final int UNFINISH_TASK = 0x3400001A; // 52/26

    // ---- serverType 54 ----
    public static final int CUSTM_ANALYSIS_GET_LIST = 0x36000001; // 54/1
    /**
     * Module 54 is top byte 0x36, so 0x36000001 decodes to 54/1.
     */
    public static final int CUSTM_ANALYSIS_GET_TREND = 0x36000002; // 54/2
    public static final int CUSTM_ANALYSIS_IR = 0x36000003; // 54/3
    public static final int CUSTM_ANALYSIS_IR_LIST = 0x36000004; // 54/4
    public static final int CUSTM_ANALYSIS_STAT = 0x36000005; // 54/5
    public static final int CUSTM_ORDER_ANALYSIS = 0x36000006; // 54/6
    public static final int CUSTM_STORE_NEAR_BY_COUNT = 0x36000007; // 54/7
    public static final int CUSTM_SYNC_WITH_LABELS = 0x36000008; // 54/8
    public static final int CUSTOMER_ATTR_PUSH = 0x36000009; // 54/9
    public static final int CUSTOMER_LABEL_PUSH = 0x3600000A; // 54/10
    public static final int CUSTOMER_NULLABLE_ATTR_PUSH = 0x3600000B; // 54/11
    public static final int NETCMD_CUSTM_CREATE = 0x3600000C; // 54/12
    public static final int NETCMD_CUSTM_DELETE = 0x3600000D; // 54/13
    public static final int NETCMD_CUSTM_ES_SEARCH = 0x3600000E; // 54/14
    public static final int NETCMD_CUSTM_FILTER = 0x3600000F; // 54/15
    public static final int NETCMD_CUSTM_GETINFO = 0x36000010; // 54/16
    public static final int NETCMD_CUSTM_GET_CUSTM = 0x36000011; // 54/17
    public static final int NETCMD_CUSTM_GET_DELETELIST = 0x36000012; // 54/18
    public static final int NETCMD_CUSTM_GET_LIST_WITH_LABEL = 0x36000013; // 54/19
    public static final int NETCMD_CUSTM_GET_NEARBY = 0x36000014; // 54/20
    public static final int NETCMD_CUSTM_GET_OPTLOG_LIST = 0x36000015; // 54/21
    public static final int NETCMD_CUSTM_GET_STORE_NEARBY = 0x36000016; // 54/22
    public static final int NETCMD_CUSTM_GET_TYPE = 0x36000017; // 54/23
    /**
     * 0x36000018 decodes to 54/24, the value hI also holds.
     */
    public static final int NETCMD_CUSTM_MODIFY = 0x36000018; // 54/24
    public static final int NETCMD_CUSTM_PERMISSION = 0x36000019; // 54/25
    public static final int NETCMD_CUSTM_RESTORE = 0x3600001A; // 54/26
    public static final int NETCMD_CUSTM_SET_ATTR = 0x3600001B; // 54/27
    public static final int NETCMD_CUSTM_SMS_GET_LIST = 0x3600001C; // 54/28
    public static final int NETCMD_CUSTM_SMS_SEND = 0x3600001D; // 54/29
    public static final int NETCMD_CUSTM_STORE_MAP_SEARCH = 0x3600001E; // 54/30
    public static final int NETCMD_CUSTM_SYNC_WITH_LABELS = 0x3600001F; // 54/31
    public static final int NETCMD_GET_CUSTM_LABEL = 0x36000020; // 54/32
    public static final int NETCMD_SET_CUSTM_LABEL = 0x36000021; // 54/33
    /**
     * The sequence goes from 54/33 (0x21) to 54/35 (0x23). 0x36000022 has no name and would be
     * logged as hex.
     */
    public static final int CUS_TALK_ADD = 0x36000023; // 54/35
    public static final int CUS_TALK_MOD = 0x36000024; // 54/36
    public static final int CUS_TALK_DEL = 0x36000025; // 54/37
    public static final int CUS_TALK_GET = 0x36000026; // 54/38
    public static final int CUS_TALK_GET_LIST = 0x36000027; // 54/39
    public static final int CUS_TALK_GET_NUM = 0x36000028; // 54/40

    // ---- serverType 55 ----
    public static final int GET_LOCATE_MODE = 0x37000001; // 55/1
    /**
     * Module 55 is top byte 0x37, so 0x37000001 decodes to 55/1.
     */
    public static final int GET_LW_CONFIG = 0x37000002; // 55/2
    public static final int GET_RETURN_VISIT_SWITCH = 0x37000003; // 55/3
    public static final int LOCATE_MODE_PUSH = 0x37000004; // 55/4
    public static final int LW_CONFIG_PUSH = 0x37000005; // 55/5
    public static final int NETCMD_GET_RETURN_VISIT_SMS = 0x37000006; // 55/6
    /**
     * Three constants share 0x37000007: this one, RETURN_VISIT_SMS_SEND and lG. Both long names
     * pass the length test in codeToString, so it returns whichever one Class.getFields lists
     * first. Java does not fix that order, so logs may show either name for this code.
     */
    public static final int NETCMD_SEND_RETURN_VISIT_SMS = 0x37000007; // 55/7
    /** 回访短信发送失败后排队重发的标记：重发走 NETCMD_SEND_RETURN_VISIT_SMS */
    public static final int RETURN_VISIT_SMS_SEND = NETCMD_SEND_RETURN_VISIT_SMS;
    /**
     * 55/8 = 0x37000008 has no constant, because RETURN_VISIT_SMS_SEND reuses 55/7 rather than
     * taking the next number. codeToString(0x37000008) yields "0x37000008".
     */
    public static final int RETURN_VISIT_SWITCH_PUSH = 0x37000009; // 55/9
    public static final int LW_ADD_LEGWORK = 0x3700000A; // 55/10
    public static final int LW_MOD_LEGWORK = 0x3700000B; // 55/11
    public static final int LW_DEL_LEGWORKS = 0x3700000C; // 55/12
    public static final int LW_GET_LEGWORK = 0x3700000D; // 55/13
    public static final int LW_GET_LEGWORKS = 0x3700000E; // 55/14
    public static final int LW_GET_LEGWORKS_BY_IDS = 0x3700000F; // 55/15
    public static final int LW_GET_SERVER_TIMESTAMP = 0x37000010; // 55/16
    public static final int SET_LOCATE_MODE = 0x37000011; // 55/17
    public static final int SET_RETURN_VISIT_SWITCH = 0x37000012; // 55/18
    public static final int SET_LW_CONFIG = 0x37000013; // 55/19
    public static final int LW_GET_LWTIME = 0x37000014; // 55/20
    public static final int LW_GET_CC_GROUPS = 0x37000015; // 55/21
    public static final int LW_GET_LEGWORKS_BY_TIME = 0x37000016; // 55/22
    public static final int LW_SEARCH_LEGWORKS = 0x37000017; // 55/23
    public static final int LW_GET_LEGWORKS_NUM_BY_TIME = 0x37000018; // 55/24
    public static final int LW_GET_CC_TOTAL = 0x37000019; // 55/25
    public static final int LW_GET_CC_DETAIL = 0x3700001A; // 55/26
    public static final int LW_SEARCH_LEGWORK_MAP = 0x3700001B; // 55/27
    /**
     * This is the last module 55 code, 0x1C = 28.
     */
    public static final int LW_GET_CC_CONFIG = 0x3700001C; // 55/28

    // ---- serverType 56 ----
    public static final int CMD_GET_PERMIT_NUM = 0x38000001; // 56/1
    /**
     * Module 56 is top byte 0x38, with codes 56/1 to 56/6.
     */
    public static final int GET_PERMIT = 0x38000002; // 56/2
    public static final int PERMIT_CHANGE_PUSH = 0x38000003; // 56/3
    public static final int SET_PERMIT = 0x38000004; // 56/4
    public static final int GET_CRM_PERMIT = 0x38000005; // 56/5
    public static final int SET_CRM_PERMIT = 0x38000006; // 56/6

    // ---- serverType 57 ----
    public static final int WORKREPORT_PUSH = 0x39000001; // 57/1

    // ---- serverType 64 ----
    public static final int COM_GET_OPT_LOG_LIST = 0x40000001; // 64/1
    /**
     * Module 64 is top byte 0x40. oS (64/5) and oq (64/6) are its only short names, and each has a
     * value no longer name shares, so codeToString returns "oS" or "oq" for them.
     */
    public static final int SALES_STEP_PUSH = 0x40000002; // 64/2
    public static final int SC_GET_COUNT_BY_CUSTMID = 0x40000003; // 64/3
    public static final int SC_SYNC_STEP_TYPE = 0x40000004; // 64/4
    /** 商机阶段修改 */
    public static final int oS = 0x40000005; // 64/5
    /** 商机更新 */
    public static final int oq = 0x40000006; // 64/6
    /**
     * The sequence jumps from 64/6 to 64/9, so 0x40000007 and 0x40000008 have no name.
     */
    public static final int SC_SEARCH = 0x40000009; // 64/9
    public static final int SC_SET_STEP = 0x4000000A; // 64/10
    public static final int SC_GET_DELETE_LIST = 0x4000000B; // 64/11
    public static final int SC_RESTORE = 0x4000000C; // 64/12
    public static final int SC_GET_SERVICE_TARGET_DETAIL = 0x4000000D; // 64/13
    public static final int SC_SET_SERVICE_TARGET = 0x4000000E; // 64/14
    public static final int SC_GET = 0x4000000F; // 64/15

    // ---- serverType 67 ----
    public static final int CMD_SD_CREATE = 0x43000001; // 67/1
    /**
     * Module 67 is top byte 0x43, with codes 67/1 to 67/12.
     */
    public static final int CMD_SD_DELETE = 0x43000002; // 67/2
    public static final int CMD_SD_GET = 0x43000003; // 67/3
    public static final int CMD_SD_GET_LIST = 0x43000004; // 67/4
    public static final int CMD_SD_MODIFY = 0x43000005; // 67/5
    public static final int CMD_SD_RELATE_SYN = 0x43000006; // 67/6
    public static final int CMD_SD_REMIND_GET_MSG = 0x43000007; // 67/7
    public static final int CMD_SD_REMIND_GET_TODAY_LIST = 0x43000008; // 67/8
    /**
     * 0x43000009 decodes to 67/9, and the alias qi holds the same value.
     */
    public static final int CMD_SD_REMIND_SAVE_MSG = 0x43000009; // 67/9
    public static final int SCHEDULE_CHANGE_PUSH = 0x4300000A; // 67/10
    public static final int SCHEDULE_SEARCH = 0x4300000B; // 67/11
    public static final int SD_RELATE_CNT = 0x4300000C; // 67/12

    // ---- serverType 69 ----
    public static final int MOMENT_BLACKLIST_PUSH = 0x45000001; // 69/1
    /**
     * Module 69 is top byte 0x45. rf holds 69/3, and no longer name shares it.
     */
    public static final int MOMENT_TAG_CHANGE_PUSH = 0x45000002; // 69/2
    /** 同事圈删除 */
    public static final int rf = 0x45000003; // 69/3
    /**
     * The sequence jumps from 69/3 to 69/7, so 0x45000004 to 0x45000006 map to no name.
     */
    public static final int MOMENT_CHECK = 0x45000007; // 69/7
    public static final int MOMENT_CHECK_BLACK = 0x45000008; // 69/8
    public static final int MOMENT_GET_BLACK = 0x45000009; // 69/9
    public static final int MOMENT_CHANGE_BLACK = 0x4500000A; // 69/10
    public static final int MOMENT_GET_CATEGORY = 0x4500000B; // 69/11
    public static final int MOMENT_SET_CATEGORY = 0x4500000C; // 69/12
    public static final int MOMENT_GET_FIXED_CATEGORY = 0x4500000D; // 69/13

    // ---- serverType 70 ----
    public static final int SUBSCRIBE_SYNC = 0x46000001; // 70/1
    /** 工资条状态修改 */
    public static final int sp = 0x46000002; // 70/2
    /** 工资条列表 (WageProtoNet) */
    public static final int SALARY_GET_LIST = 0x46000006; // 70/6
    /** 工资条密码校验 (WageProtoNet) */
    public static final int SALARY_CHECK_PERMIT = 0x46000007; // 70/7

    // ---- serverType 71 ----
    public static final int TEMPLATE_CHANGE_PUSH = 0x47000001; // 71/1
    /**
     * Module 71 is top byte 0x47, with codes 71/1 to 71/6.
     */
    public static final int TM_GET_TEMPLATES = 0x47000002; // 71/2
    public static final int TP_DEL_TEMPLATES = 0x47000003; // 71/3
    public static final int TP_GET_LIMIT_GID_INFOS = 0x47000004; // 71/4
    public static final int TP_GET_TEMPLATES = 0x47000005; // 71/5
    public static final int TP_SET_TEMPLATE = 0x47000006; // 71/6

    // ---- serverType 73 ----
    public static final int AS_GET_ATTACHMENT_COUNT = 0x49000001; // 73/1
    /**
     * Module 73 is top byte 0x49, with codes 73/1 to 73/5.
     */
    public static final int DELETE_ATTACHMENT = 0x49000002; // 73/2
    public static final int GET_ATTACHMENT_LIST = 0x49000003; // 73/3
    public static final int MODIFY_ATTACHMENT = 0x49000004; // 73/4
    public static final int UPLOAD_ATTACHMENT = 0x49000005; // 73/5

    // ---- serverType 80 ----
    public static final int PLANWORK_CHANGE_PUSH = 0x50000001; // 80/1
    /**
     * Module 80 is top byte 0x50. The block runs without gaps from 80/1 to 80/31, with tv at 80/5.
     */
    public static final int PLANWORK_PERMIT_PUSH = 0x50000002; // 80/2
    public static final int PW_GET_STAT_PERMIT = 0x50000003; // 80/3
    public static final int PW_SYNC = 0x50000004; // 80/4
    /** 排班签到 */
    public static final int tv = 0x50000005; // 80/5
    /**
     * 0x50000006 decodes to 80/6. Every entry from 80/7 to 80/31 carries its own note.
     */
    public static final int PW_GET_MAN_LIST = 0x50000006; // 80/6
    /** 可申请查看的排班 */
    public static final int PW_GET_I_CAN_LOOK = 0x50000007; // 80/7
    /** 统计: 一天的打卡人数 */
    public static final int PW_GET_DAY_CLOCK_STAT = 0x50000008; // 80/8
    /** 统计: 某打卡状态的人员 */
    public static final int PW_GET_DAY_CLOCK_STAT_LIST = 0x50000009; // 80/9
    /** 统计: 个人月报 */
    public static final int PW_GET_REPORT_STAT_DETAIL = 0x5000000A; // 80/10
    /** 统计: 个人一天的打卡 */
    public static final int PW_GET_DAY_CLOCK_STAT_DETAIL = 0x5000000B; // 80/11
    /** 统计: 个人月报中某状态的打卡 */
    public static final int PW_GET_REPORT_ITEM_STAT = 0x5000000C; // 80/12
    /** 统计: 月报列表 */
    public static final int PW_GET_REPORT_STAT_LIST = 0x5000000D; // 80/13
    /** 统计: 排班记录的日期 */
    public static final int PW_GET_STAT_LIST = 0x5000000E; // 80/14
    /** 排班表 (记录、人员与班次) */
    public static final int PW_USER_GET_DETAIL_LIST = 0x5000000F; // 80/15
    /** 排班详情 */
    public static final int PW_GET_BASE = 0x50000010; // 80/16
    /** 排班的记录 */
    public static final int PW_GET_DATE_LIST = 0x50000011; // 80/17
    /** 可续排的时间段 */
    public static final int PW_GET_FREE_DATE_LIST = 0x50000012; // 80/18
    /** 新建排班 */
    public static final int PW_BASE_CREATE = 0x50000013; // 80/19
    /** 续排 */
    public static final int PW_CREATE_BASE_LIST = 0x50000014; // 80/20
    /** 删除排班 */
    public static final int PW_BASE_DELETE = 0x50000015; // 80/21
    /** 修改排班 (人员、可查看人、偏差、地点) */
    public static final int PW_BASE_MODIFY = 0x50000016; // 80/22
    /** 班次列表 */
    public static final int PW_SHIFT_GET_LIST = 0x50000017; // 80/23
    /** 新建班次 */
    public static final int PW_SHIFT_ADD = 0x50000018; // 80/24
    /** 修改班次 */
    public static final int PW_SHIFT_MODIFY = 0x50000019; // 80/25
    /** 删除班次 */
    public static final int PW_SHIFT_DELETE = 0x5000001A; // 80/26
    /** 班次是否在用 */
    public static final int PW_SHIFT_GET_USING = 0x5000001B; // 80/27
    /** 补签 (异常说明) */
    public static final int PW_CLOCK_EXTRA = 0x5000001C; // 80/28
    /** 我的排班记录 */
    public static final int PW_USER_GET_DATE_LIST = 0x5000001D; // 80/29
    /** 自动打卡设置 */
    public static final int PW_USER_GET_AUTO_SIGN = 0x5000001E; // 80/30
    /** 保存自动打卡设置 */
    public static final int PW_USER_SET_AUTO_SIGN = 0x5000001F; // 80/31

    // ---- serverType 81 ----
    public static final int GROUP_SELECT = 0x51000001; // 81/1
    /**
     * Module 81 is top byte 0x51, with codes 81/1 to 81/24 in order.
     */
    public static final int ORDERS_GET_DETAIL = 0x51000002; // 81/2
    public static final int ORDERS_GET_DETAIL_PART = 0x51000003; // 81/3
    public static final int ORDER_ANALYSIS = 0x51000004; // 81/4
    public static final int ORDER_ANALYSIS_NRP = 0x51000005; // 81/5
    public static final int ORDER_ANALYSIS_RISK = 0x51000006; // 81/6
    public static final int ORDER_ANALYSIS_RP = 0x51000007; // 81/7
    public static final int ORDER_ANALYSIS_TREND = 0x51000008; // 81/8
    public static final int ORDER_COUNT_GET_BY_CUST = 0x51000009; // 81/9
    public static final int ORDER_CREATE = 0x5100000A; // 81/10
    public static final int ORDER_CUSTOMER_LIST_GET = 0x5100000B; // 81/11
    public static final int ORDER_CUSTOMER_SEARCH = 0x5100000C; // 81/12
    public static final int ORDER_CUSTOM_SETTING_GET = 0x5100000D; // 81/13
    public static final int ORDER_CUSTOM_SETTING_UPDATE = 0x5100000E; // 81/14
    public static final int ORDER_DELETE = 0x5100000F; // 81/15
    public static final int ORDER_GET = 0x51000010; // 81/16
    public static final int ORDER_GET_BY_CUSTOMER = 0x51000011; // 81/17
    public static final int ORDER_GET_DELETE = 0x51000012; // 81/18
    public static final int ORDER_MODIFY = 0x51000013; // 81/19
    public static final int ORDER_RECOVERY = 0x51000014; // 81/20
    public static final int ORDER_UNDO = 0x51000015; // 81/21
    public static final int VERIFY_PERSON_GET = 0x51000016; // 81/22
    public static final int VERIFY_PERSON_SET = 0x51000017; // 81/23
    public static final int WORK_FLOW_DEFINE_GET = 0x51000018; // 81/24

    // ---- serverType 82 ----
    public static final int BACKPAY_STATE_CHANGE_PUSH = 0x52000001; // 82/1
    /**
     * Module 82 is top byte 0x52, with codes 82/1 to 82/23.
     */
    public static final int CUSTOMER_RECEIVED_PAYMENT_LIST = 0x52000002; // 82/2
    public static final int ORDER_CUSTOM_PAY_WAY_GET = 0x52000003; // 82/3
    public static final int ORDER_CUSTOM_PAY_WAY_SET = 0x52000004; // 82/4
    public static final int RECEIVED_PAYMENTS_COUNT_GET_BY_CUSTOMER = 0x52000005; // 82/5
    public static final int RECEIVED_PAYMENTS_CREATE = 0x52000006; // 82/6
    public static final int RECEIVED_PAYMENTS_DELETE = 0x52000007; // 82/7
    public static final int RECEIVED_PAYMENTS_GET = 0x52000008; // 82/8
    public static final int RECEIVED_PAYMENTS_GET_BY_CUSTOMER = 0x52000009; // 82/9
    public static final int RECEIVED_PAYMENTS_GET_DELETE = 0x5200000A; // 82/10
    public static final int RECEIVED_PAYMENTS_LIST_GET_BY_COND = 0x5200000B; // 82/11
    public static final int RECEIVED_PAYMENTS_MODIFY = 0x5200000C; // 82/12
    public static final int RECEIVED_PAYMENTS_RECOVER = 0x5200000D; // 82/13
    public static final int RECEIVED_PAYMENTS_UNDO = 0x5200000E; // 82/14
    public static final int RECEIVED_PAYMENT_ANALYSIS = 0x5200000F; // 82/15
    public static final int RECEIVED_PAYMENT_CHECK_PERMIT = 0x52000010; // 82/16
    public static final int RECEIVED_PAYMENT_CUSTOMER = 0x52000011; // 82/17
    public static final int RECEIVED_PAYMENT_GET_BY_ORDER = 0x52000012; // 82/18
    public static final int RECEIVED_PAYMENT_GET_DETAIL = 0x52000013; // 82/19
    public static final int RECEIVED_PAYMENT_GET_DETAIL_PART = 0x52000014; // 82/20
    public static final int RECEIVED_PAYMENT_ORDER = 0x52000015; // 82/21
    public static final int RECEIVED_PAYMENT_TREND_ANALYSIS = 0x52000016; // 82/22
    /**
     * VERIFY_PERSON_UPDATE is 82/23, while VERIFY_PERSON_GET and VERIFY_PERSON_SET are 81/22 and
     * 81/23. Because their top bytes differ, VERIFY_PERSON_SET (0x51000017) and this code
     * (0x52000017) are distinct ints.
     */
    public static final int VERIFY_PERSON_UPDATE = 0x52000017; // 82/23

    // ---- serverType 83 ----
    public static final int CONTRACT_BY_CUSTOMER = 0x53000001; // 83/1
    /**
     * Module 83 is top byte 0x53, with codes 83/1 to 83/11.
     */
    public static final int CONTRACT_CREATE = 0x53000002; // 83/2
    public static final int CONTRACT_CUSTOM_SETTING_GET = 0x53000003; // 83/3
    public static final int CONTRACT_CUSTOM_SETTING_UPDATE = 0x53000004; // 83/4
    public static final int CONTRACT_DELETE = 0x53000005; // 83/5
    public static final int CONTRACT_GET_BY_ORDER = 0x53000006; // 83/6
    public static final int CONTRACT_GET_DETAIL = 0x53000007; // 83/7
    public static final int CONTRACT_GET_LIST = 0x53000008; // 83/8
    public static final int CONTRACT_MODIFY = 0x53000009; // 83/9
    public static final int CONTRACT_PROPERTY_CHANGED = 0x5300000A; // 83/10
    public static final int CONTRACT_SEARCH = 0x5300000B; // 83/11

    // ---- serverType 84 ----
    public static final int PD_CUS_GET_LIST = 0x54000001; // 84/1

    // ---- serverType 86 ----
    public static final int CUSTM_CREATE_PUBLIC_SEA = 0x56000001; // 86/1
    /**
     * Module 86 is top byte 0x56, with codes 86/1 to 86/11.
     */
    public static final int CUSTM_DELETE_PUBLIC_SEA = 0x56000002; // 86/2
    public static final int CUSTM_MODIFY_PUBLIC_SEA = 0x56000003; // 86/3
    public static final int CUSTM_MODULE_SEARCH = 0x56000004; // 86/4
    public static final int CUSTM_PS_GET_CUSTM_LIST = 0x56000005; // 86/5
    public static final int CUSTM_PS_HELP = 0x56000006; // 86/6
    public static final int CUSTM_PUBLIC_SEA_COUNT = 0x56000007; // 86/7
    public static final int CUSTM_PUBLIC_SEA_GET_LIST = 0x56000008; // 86/8
    public static final int CUSTM_PUBLIC_SEA_GET_PEOPLE = 0x56000009; // 86/9
    public static final int CUSTM_PUBLIC_SEA_MOVE = 0x5600000A; // 86/10
    public static final int CUSTM_PUBLIC_SEA_SELF_GET = 0x5600000B; // 86/11

    // ---- serverType 87 ----
    public static final int WT_CHANGE_PUSH = 0x57000001; // 87/1
    /**
     * Module 87 is top byte 0x57. Codes run 87/1 to 87/22, then skip to 87/24.
     */
    public static final int WT_GET_PERMIT = 0x57000002; // 87/2
    public static final int WT_GET_PHONE_SETTING = 0x57000003; // 87/3
    public static final int WT_SETTING_GET = 0x57000004; // 87/4
    public static final int WT_SYNC = 0x57000005; // 87/5
    public static final int WT_USER_UPLOAD = 0x57000006; // 87/6
    public static final int WT_USER_SET_SETTING = 0x57000007; // 87/7
    public static final int WT_FREQUENCY_GET = 0x57000008; // 87/8
    public static final int WT_SETTING_MODIFY = 0x57000009; // 87/9
    public static final int WT_TIME_GET_LIST = 0x5700000A; // 87/10
    public static final int WT_TIME_CREATE = 0x5700000B; // 87/11
    public static final int WT_TIME_MODIFY = 0x5700000C; // 87/12
    public static final int WT_TIME_DELETE = 0x5700000D; // 87/13
    public static final int WT_LOCATION_TIME_GET_USER = 0x5700000E; // 87/14
    public static final int WT_SEARCH = 0x5700000F; // 87/15
    public static final int WT_USER_GET_REAL_TIME = 0x57000010; // 87/16
    public static final int WT_USER_GET_REAL_TIME_LIST = 0x57000011; // 87/17
    public static final int WT_GET_REAL_TIME_STATUS = 0x57000012; // 87/18
    public static final int WT_USER_GET_DETAIL_TRACK = 0x57000013; // 87/19
    public static final int WT_USER_GET_TRACK_LIST = 0x57000014; // 87/20
    public static final int WT_GET_TRACK_LIST = 0x57000015; // 87/21
    public static final int WT_USER_LOCATION_TIME_GET = 0x57000016; // 87/22
    /**
     * 0x57000018 decodes to 87/24. 0x57000017 (87/23) has no name.
     */
    public static final int WT_SETTING_CREATE = 0x57000018; // 87/24

    // ---- serverType 102 ----
    public static final int GET_PUSH_SETTING = 0x66000001; // 102/1
    /**
     * Module 102 (0x66) is the highest top byte in this class. Every top byte here is below 0x80,
     * so every code is a positive int.
     */
    public static final int REG_DEVICE_INFO = 0x66000002; // 102/2
    public static final int SET_PUSH_SETTING = 0x66000003; // 102/3
    public static final int UNREG_DEVICE_INFO = 0x66000004; // 102/4

    // ---- 失败请求重发使用的简写 (同 SynFailedRequestManagement 中的注释) ----
    /** 消息已读上报 */
    public static final int bK = REPORT_READ_STATUS;
    /** 便签点赞 */
    public static final int eu = NOTE_LIKE;
    /** 客户编辑 */
    public static final int hI = NETCMD_CUSTM_MODIFY;
    /** 评论创建 */
    public static final int mX = CMD_ADD_REPLY;
    /** 评论删除 */
    public static final int mZ = CMD_DEL_REPLY;
    /** 完成任务 */
    public static final int nA = FINISH_TASK;
    /** 取消完成任务 */
    public static final int nK = UNFINISH_TASK;
    /** 点赞 */
    public static final int nb = CMD_SET_LIKE;
    /** 推广短信 (回访短信) */
    public static final int lG = RETURN_VISIT_SMS_SEND;
    /** 优惠券领取同步 */
    public static final int ok = ACQUIRE_COUPON;
    /** 优惠券任务完成同步 */
    public static final int om = SET_COUPON_MISSION_FINISHED;
    /** 日程操作 */
    public static final int qi = CMD_SD_REMIND_SAVE_MSG;

    /** 协议码所属的服务类型 (模块号). */
    public static int toCategory(int code) {
        // The unsigned shift keeps the result in 0..255 even when the top bit is set. For example,
        // protocolCode(200, 1) is 0xC8000001, a negative int; >> 24 would give -56, while >>> 24
        // gives 200. For 0x66000001, the result is 102.
        return code >>> 24;
    }

    /** 由服务类型和模块内序号组成协议码. */
    public static int protocolCode(int serverType, int n) {
        // Only the sequence is masked. protocolCode(3, 0x1000005) drops the bit above 24 and
        // returns 0x03000005. serverType is not masked, so only its low 8 bits survive the shift:
        // protocolCode(256, 1) is 1, and protocolCode(55, 7) is 0x37000007.
        return (serverType << 24) | (n & 0xFFFFFF);
    }

    /** 协议码的常量名 (简写优先让位于全名); 未知时为十六进制值. */
    public static String codeToString(int code) {
        // This keeps the most recent one- or two-character name whose value matched. It is used
        // only if the loop ends without finding a longer name.
        String shortName = null;
        // The class's public fields are read by reflection on every call, with no cache. The cost
        // grows with the number of constants, so the method suits logging rather than hot paths.
        for (Field f : ProtocolCodes.class.getFields()) {
            // Only static int fields are compared, so getInt(null) below is only called where no
            // instance is needed.
            if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                // Passing null reads the static field's value. Each matching field is then checked
                // by name length.
                if (f.getInt(null) == code) {
                    // A name longer than two characters returns at once. For 0x04000013, if bK
                    // comes first it is only stored, and REPORT_READ_STATUS is returned when the
                    // loop reaches it.
                    if (f.getName().length() > 2) {
                        return f.getName();
                    }
                    // If several short names matched, the last one seen would win. In this class
                    // no two short names share a value, so for 0x0300000B the result is always
                    // "V".
                    shortName = f.getName();
                }
            } catch (IllegalAccessException e) {
                // public constants are always readable
            }
        }
        // Integer.toHexString prints lowercase digits without leading zeros, and a negative code
        // as its 32-bit two's complement. For example codeToString(-1) gives "0xffffffff", and
        // 0x09000004 gives "0x9000004".
        return shortName != null ? shortName : "0x" + Integer.toHexString(code);
    }

    /** 日志用描述: 名称及服务类型/序号. */
    public String describe(int code) {
        // This combines the name, the module from toCategory and the low 24 bits in decimal. For
        // example describe(0x0400000B) returns "IM_USER_MSG(4/11)". It reads no instance state,
        // yet it is not static, so callers need a ProtocolCodes object to use it.
        return codeToString(code) + "(" + toCategory(code) + "/" + (code & 0xFFFFFF) + ")";
    }
}
