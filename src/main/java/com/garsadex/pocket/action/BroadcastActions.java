/*
 * Holds the app's broadcast action names and the keys of the extras those broadcasts carry, as
 * string constants in a class that cannot be instantiated. Each action value is the prefix
 * com.garsadex.procuratorate.action. followed by exactly the constant's own name. Each extra key
 * is com.garsadex.procuratorate.extra. followed by the name with any EXTRA_ head removed. Android
 * matches intent actions and extra keys by exact string, so a sender and a receiver meet only when
 * both use the same constant. Within each group the constants are kept in ASCII name order, which
 * makes near-duplicates easy to spot when adding one.
 */
package com.garsadex.pocket.action;

/**
 * Broadcast action strings of the app, each distinct and in the app's package, and the extras the
 * broadcasts carry.
 */
public final class BroadcastActions {

    /**
     * Private, and the class is final, so the constants are reached only through the class name
     * and no instance or subclass can exist.
     */
    private BroadcastActions() {
    }

    /**
     * Every field here is a compile-time constant, so javac copies the value into each class that
     * reads it; after a value changes, those classes must be recompiled to see the new string.
     */
    public static final String ACTION_ADDRESSBOOK_REFRESH = "com.garsadex.procuratorate.action.ACTION_ADDRESSBOOK_REFRESH";
    public static final String ACTION_APPLY_COUNT_CHANGED = "com.garsadex.procuratorate.action.ACTION_APPLY_COUNT_CHANGED";
    public static final String ACTION_APP_EVENT_CHANGE = "com.garsadex.procuratorate.action.ACTION_APP_EVENT_CHANGE";
    public static final String ACTION_APP_TASK_CHANGE = "com.garsadex.procuratorate.action.ACTION_APP_TASK_CHANGE";
    public static final String ACTION_ATTENDANCE_CHANGED = "com.garsadex.procuratorate.action.ACTION_ATTENDANCE_CHANGED";
    public static final String ACTION_AUTO_SIGN_IN = "com.garsadex.procuratorate.action.ACTION_AUTO_SIGN_IN";
    /**
     * Differs from AUTO_SIGN_IN_ALARM only by the ACTION_ head. Because the value repeats the
     * whole name, the two strings differ too, and a filter for one never receives the other.
     */
    public static final String ACTION_AUTO_SIGN_IN_ALARM = "com.garsadex.procuratorate.action.ACTION_AUTO_SIGN_IN_ALARM";
    /**
     * Shares the ACTION_AUTO_SIGN_IN stem with the two lines above but is its own string; action
     * matching is whole-string, never by prefix.
     */
    public static final String ACTION_AUTO_SIGN_IN_WATCHDOG = "com.garsadex.procuratorate.action.ACTION_AUTO_SIGN_IN_WATCHDOG";
    public static final String ACTION_CHAT_MESSAGE_RECEIVED = "com.garsadex.procuratorate.action.ACTION_CHAT_MESSAGE_RECEIVED";
    /**
     * Separate from APP_UPDATE_ACTION and NEW_VERSION below; the three are distinct strings, and
     * each needs its own filter entry.
     */
    public static final String ACTION_CLIENT_UPDATE = "com.garsadex.procuratorate.action.ACTION_CLIENT_UPDATE";
    /**
     * Distinct from SOCKET_CONNECT_STATUS below; a receiver that wants both must register both.
     */
    public static final String ACTION_CONNECT_STATE_CHANGE = "com.garsadex.procuratorate.action.ACTION_CONNECT_STATE_CHANGE";
    public static final String ACTION_EVENT_ADD = "com.garsadex.procuratorate.action.ACTION_EVENT_ADD";
    public static final String ACTION_EVENT_DELETE = "com.garsadex.procuratorate.action.ACTION_EVENT_DELETE";
    public static final String ACTION_EVENT_RELOAD = "com.garsadex.procuratorate.action.ACTION_EVENT_RELOAD";
    /**
     * The short name still yields a full prefixed string, so it equals no other action here.
     */
    public static final String ACTION_FINISHED = "com.garsadex.procuratorate.action.ACTION_FINISHED";
    /**
     * Not a special case of ACTION_MESSAGE_ARRIVE: the two are separate strings, and one broadcast
     * carries only one of them.
     */
    public static final String ACTION_GROUP_MESSAGE_ARRIVE = "com.garsadex.procuratorate.action.ACTION_GROUP_MESSAGE_ARRIVE";
    public static final String ACTION_IM_LIST_UPDATE = "com.garsadex.procuratorate.action.ACTION_IM_LIST_UPDATE";
    /**
     * Distinct from IM_SEND_STATUS and ACTION_NOTIFY_SEND_STATUS; the one a sender uses decides
     * which receivers hear it.
     */
    public static final String ACTION_IM_SEND_RESULT = "com.garsadex.procuratorate.action.ACTION_IM_SEND_RESULT";
    public static final String ACTION_KEEP_ALIVE_ALARM = "com.garsadex.procuratorate.action.ACTION_KEEP_ALIVE_ALARM";
    public static final String ACTION_LOGIN = "com.garsadex.procuratorate.action.ACTION_LOGIN";
    public static final String ACTION_MESSAGE_ARRIVE = "com.garsadex.procuratorate.action.ACTION_MESSAGE_ARRIVE";
    public static final String ACTION_MESSAGE_LIST_READY = "com.garsadex.procuratorate.action.ACTION_MESSAGE_LIST_READY";
    public static final String ACTION_NET_STATUS_REFRESH = "com.garsadex.procuratorate.action.ACTION_NET_STATUS_REFRESH";
    /**
     * ACTION_NEW_MESSAGE and ACTION_NEW_MESSAGE_NOTIFY are separate actions; a filter for the
     * shorter one does not match the longer one.
     */
    public static final String ACTION_NEW_MESSAGE = "com.garsadex.procuratorate.action.ACTION_NEW_MESSAGE";
    public static final String ACTION_NEW_MESSAGE_NOTIFY = "com.garsadex.procuratorate.action.ACTION_NEW_MESSAGE_NOTIFY";
    public static final String ACTION_NOTIFY_SEND_STATUS = "com.garsadex.procuratorate.action.ACTION_NOTIFY_SEND_STATUS";
    public static final String ACTION_PERSONAL_INFO_CHANGE = "com.garsadex.procuratorate.action.ACTION_PERSONAL_INFO_CHANGE";
    public static final String ACTION_REFRESH_MESSAGES = "com.garsadex.procuratorate.action.ACTION_REFRESH_MESSAGES";
    public static final String ACTION_SEND_STATUS_REFRESH = "com.garsadex.procuratorate.action.ACTION_SEND_STATUS_REFRESH";
    public static final String ACTION_SESSION_CHANGE = "com.garsadex.procuratorate.action.ACTION_SESSION_CHANGE";
    /**
     * Three near names exist: this one, ACTION_SUBSCRIPTION_CHANGE on the next line, and
     * SUBSCRIBE_CHANGE further down. Each value is different, so picking the wrong one leaves the
     * broadcast with no receiver.
     */
    public static final String ACTION_SUBSCRIBE_CHANGE = "com.garsadex.procuratorate.action.ACTION_SUBSCRIBE_CHANGE";
    public static final String ACTION_SUBSCRIPTION_CHANGE = "com.garsadex.procuratorate.action.ACTION_SUBSCRIPTION_CHANGE";
    /**
     * Not the same string as SYNC_WORK_ATTENDANCE or WORK_ATTENDANCE below.
     */
    public static final String ACTION_SYNC_ATTENDANCE = "com.garsadex.procuratorate.action.ACTION_SYNC_ATTENDANCE";
    public static final String ACTION_SYNC_DONE = "com.garsadex.procuratorate.action.ACTION_SYNC_DONE";
    public static final String ACTION_SYNC_FAILED = "com.garsadex.procuratorate.action.ACTION_SYNC_FAILED";
    /**
     * Distinct from WEB_LOGIN_STATUS further down.
     */
    public static final String ACTION_WEB_LOGIN = "com.garsadex.procuratorate.action.ACTION_WEB_LOGIN";
    public static final String ACTION_WORK_DATA_CHANGE = "com.garsadex.procuratorate.action.ACTION_WORK_DATA_CHANGE";
    /**
     * Same case as the auto sign-in pair: WT_UPLOAD_ALARM below is a different string despite the
     * shared stem.
     */
    public static final String ACTION_WT_UPLOAD_ALARM = "com.garsadex.procuratorate.action.ACTION_WT_UPLOAD_ALARM";
    /**
     * The ALERT_ names start here; ALERT_ is just part of the name after the action prefix, not a
     * separate namespace.
     */
    public static final String ALERT_HANDLE_IM_ACTIVE = "com.garsadex.procuratorate.action.ALERT_HANDLE_IM_ACTIVE";
    public static final String ALERT_HANDLE_IM_END = "com.garsadex.procuratorate.action.ALERT_HANDLE_IM_END";
    public static final String ALERT_IM_NUMBER = "com.garsadex.procuratorate.action.ALERT_IM_NUMBER";
    public static final String ALERT_NOTIFY_NUMBER = "com.garsadex.procuratorate.action.ALERT_NOTIFY_NUMBER";
    public static final String ALERT_UNTREAT_UPDATE = "com.garsadex.procuratorate.action.ALERT_UNTREAT_UPDATE";
    public static final String ALERT_WORKFLOW_NUMBER = "com.garsadex.procuratorate.action.ALERT_WORKFLOW_NUMBER";
    /**
     * One of five attendance actions, with ACTION_ATTENDANCE_CHANGED, ACTION_SYNC_ATTENDANCE,
     * SYNC_WORK_ATTENDANCE and WORK_ATTENDANCE; all five values differ.
     */
    public static final String ALERT_WORK_ATTENDANCE_CHANGE = "com.garsadex.procuratorate.action.ALERT_WORK_ATTENDANCE_CHANGE";
    public static final String APP_DOWNLOAD_NOTIFY = "com.garsadex.procuratorate.action.APP_DOWNLOAD_NOTIFY";
    public static final String APP_UPDATE_ACTION = "com.garsadex.procuratorate.action.APP_UPDATE_ACTION";
    /**
     * Names ending in _RECEIVER are still action strings under the same prefix, not class names; a
     * receiver class is tied to them only through an IntentFilter.
     */
    public static final String AUTO_PLAN_WORK_ACTION_RECEIVER = "com.garsadex.procuratorate.action.AUTO_PLAN_WORK_ACTION_RECEIVER";
    public static final String AUTO_PLAN_WORK_ALARM = "com.garsadex.procuratorate.action.AUTO_PLAN_WORK_ALARM";
    public static final String AUTO_PLAN_WORK_DIED_RECEIVER = "com.garsadex.procuratorate.action.AUTO_PLAN_WORK_DIED_RECEIVER";
    public static final String AUTO_SIGN_IN_ACTION_RECEIVER = "com.garsadex.procuratorate.action.AUTO_SIGN_IN_ACTION_RECEIVER";
    /**
     * The non-ACTION_ twin of ACTION_AUTO_SIGN_IN_ALARM. Intents compare by action, so an intent
     * built with one name does not match one built with the other.
     */
    public static final String AUTO_SIGN_IN_ALARM = "com.garsadex.procuratorate.action.AUTO_SIGN_IN_ALARM";
    public static final String AUTO_SIGN_IN_DIED_RECEIVER = "com.garsadex.procuratorate.action.AUTO_SIGN_IN_DIED_RECEIVER";
    public static final String COLLECTION_CHANGE_RECEIVER = "com.garsadex.procuratorate.action.COLLECTION_CHANGE_RECEIVER";
    public static final String CORE_CONNECT_REAL_LOOP = "com.garsadex.procuratorate.action.CORE_CONNECT_REAL_LOOP";
    /**
     * Contains WT_UPLOAD like ACTION_WT_UPLOAD_ALARM and WT_UPLOAD_ALARM, but is a third, separate
     * string.
     */
    public static final String CORE_CONNECT_WT_UPLOAD = "com.garsadex.procuratorate.action.CORE_CONNECT_WT_UPLOAD";
    public static final String CUSTM_COUNT_LOADED = "com.garsadex.procuratorate.action.CUSTM_COUNT_LOADED";
    public static final String CUSTM_NULLABLE_SET_CHANGE = "com.garsadex.procuratorate.action.CUSTM_NULLABLE_SET_CHANGE";
    public static final String DELETE_APP_CACHE = "com.garsadex.procuratorate.action.DELETE_APP_CACHE";
    /**
     * Its name matches EXTRA_DISCUSS_MSG below, but nothing in this class binds the two; a sender
     * must add that extra itself.
     */
    public static final String DISCUSS_MSG_LOADED = "com.garsadex.procuratorate.action.DISCUSS_MSG_LOADED";
    public static final String DOWNLOAD_STATUS_CHANGE_RECEIVER = "com.garsadex.procuratorate.action.DOWNLOAD_STATUS_CHANGE_RECEIVER";
    public static final String IM_MESSAGE_ACTION = "com.garsadex.procuratorate.action.IM_MESSAGE_ACTION";
    public static final String IM_SEND_STATUS = "com.garsadex.procuratorate.action.IM_SEND_STATUS";
    public static final String IM_STATUS_ACTION = "com.garsadex.procuratorate.action.IM_STATUS_ACTION";
    public static final String IM_SUB_MSG_UPDATE = "com.garsadex.procuratorate.action.IM_SUB_MSG_UPDATE";
    public static final String IM_SYNC_ACTION = "com.garsadex.procuratorate.action.IM_SYNC_ACTION";
    public static final String IM_UPDATE = "com.garsadex.procuratorate.action.IM_UPDATE";
    public static final String IM_USER_CHAT = "com.garsadex.procuratorate.action.IM_USER_CHAT";
    public static final String JOINED_TEAM_CHANGE = "com.garsadex.procuratorate.action.JOINED_TEAM_CHANGE";
    public static final String JOIN_DOMAIN_REQUEST = "com.garsadex.procuratorate.action.JOIN_DOMAIN_REQUEST";
    public static final String LEGWORK_LOCATION_TIMES_CHANGE = "com.garsadex.procuratorate.action.LEGWORK_LOCATION_TIMES_CHANGE";
    public static final String LOGIN_SET_PHOTO = "com.garsadex.procuratorate.action.LOGIN_SET_PHOTO";
    /**
     * One of three update-related actions, with ACTION_CLIENT_UPDATE and APP_UPDATE_ACTION, each a
     * separate string.
     */
    public static final String NEW_VERSION = "com.garsadex.procuratorate.action.NEW_VERSION";
    public static final String NOTIFY_DATA_CHANGED = "com.garsadex.procuratorate.action.NOTIFY_DATA_CHANGED";
    public static final String NOTIFY_STATUS = "com.garsadex.procuratorate.action.NOTIFY_STATUS";
    public static final String PRODUCE_CHANGE = "com.garsadex.procuratorate.action.PRODUCE_CHANGE";
    public static final String REAL_LOOP_DIED_RECEIVER = "com.garsadex.procuratorate.action.REAL_LOOP_DIED_RECEIVER";
    /**
     * Pairs by name with EXTRA_REVISIT_SWITCH_STATE. That key uses the extra prefix, so it never
     * equals this action string.
     */
    public static final String REVISIT_SWITCH_STATE_CHANGED = "com.garsadex.procuratorate.action.REVISIT_SWITCH_STATE_CHANGED";
    /**
     * Name-matches the EXTRA_SCHEDULE_* keys and SCHEDULE_RELATED_MODULE below; which of them a
     * sender puts on the intent is not fixed here.
     */
    public static final String SCHEDULE_CHANGED = "com.garsadex.procuratorate.action.SCHEDULE_CHANGED";
    public static final String SMS_CODE = "com.garsadex.procuratorate.action.SMS_CODE";
    public static final String SOCKET_CONNECT_STATUS = "com.garsadex.procuratorate.action.SOCKET_CONNECT_STATUS";
    public static final String STORE_CHANGED = "com.garsadex.procuratorate.action.STORE_CHANGED";
    /**
     * Third of the subscribe names. Its stem equals that of ACTION_SUBSCRIBE_CHANGE, but the value
     * differs because the ACTION_ head is part of the string.
     */
    public static final String SUBSCRIBE_CHANGE = "com.garsadex.procuratorate.action.SUBSCRIBE_CHANGE";
    public static final String SYNC_WORK_ATTENDANCE = "com.garsadex.procuratorate.action.SYNC_WORK_ATTENDANCE";
    /**
     * Name-matches EXTRA_TASK_RULE; that extra has to be put on the intent separately.
     */
    public static final String TASK_RULE_CHANGE = "com.garsadex.procuratorate.action.TASK_RULE_CHANGE";
    public static final String UNFINISH_TASK_CHANGE = "com.garsadex.procuratorate.action.UNFINISH_TASK_CHANGE";
    public static final String WEB_LOGIN_STATUS = "com.garsadex.procuratorate.action.WEB_LOGIN_STATUS";
    /**
     * Spelled WORKFLOW, while WORK_FLOW_APPLY_TEMPLATE_CHANGE and WORK_FLOW_ENTITY_STATE_CHANGE
     * use WORK_FLOW; a search for one spelling misses the other.
     */
    public static final String WORKFLOW_TYPE_PULLED = "com.garsadex.procuratorate.action.WORKFLOW_TYPE_PULLED";
    public static final String WORK_ATTENDANCE = "com.garsadex.procuratorate.action.WORK_ATTENDANCE";
    public static final String WORK_FLOW_APPLY_TEMPLATE_CHANGE = "com.garsadex.procuratorate.action.WORK_FLOW_APPLY_TEMPLATE_CHANGE";
    public static final String WORK_FLOW_ENTITY_STATE_CHANGE = "com.garsadex.procuratorate.action.WORK_FLOW_ENTITY_STATE_CHANGE";
    /**
     * Last of the WT_UPLOAD trio; see ACTION_WT_UPLOAD_ALARM.
     */
    public static final String WT_UPLOAD_ALARM = "com.garsadex.procuratorate.action.WT_UPLOAD_ALARM";
    /**
     * Sits last in ASCII order and, like the rest, under the action prefix rather than the extra
     * one.
     */
    public static final String YEAR = "com.garsadex.procuratorate.action.YEAR";

    // extras
    public static final String APP_UPDATE_FINISHED_PATH = "com.garsadex.procuratorate.extra.APP_UPDATE_FINISHED_PATH";
    /**
     * For extra keys, the value is the extra prefix plus the field name with any EXTRA_ head
     * removed. For example, EXTRA_TASK_SID gives com.garsadex.procuratorate.extra.TASK_SID, while
     * APP_UPDATE_REASON keeps its whole name.
     */
    public static final String APP_UPDATE_REASON = "com.garsadex.procuratorate.extra.APP_UPDATE_REASON";
    /**
     * Extras are looked up by exact key, so the writer and the reader must both use this constant.
     */
    public static final String EXTRA_DISCUSS_MSG = "com.garsadex.procuratorate.extra.DISCUSS_MSG";
    /**
     * The three MASS_TEXTING_CUSTM keys are separate entries; reading one gives nothing from the
     * others.
     */
    public static final String EXTRA_MASS_TEXTING_CUSTM_COUNT = "com.garsadex.procuratorate.extra.MASS_TEXTING_CUSTM_COUNT";
    public static final String EXTRA_MASS_TEXTING_CUSTM_LABEL_DOC = "com.garsadex.procuratorate.extra.MASS_TEXTING_CUSTM_LABEL_DOC";
    public static final String EXTRA_MASS_TEXTING_CUSTM_TYPE = "com.garsadex.procuratorate.extra.MASS_TEXTING_CUSTM_TYPE";
    public static final String EXTRA_REVISIT_SWITCH_STATE = "com.garsadex.procuratorate.extra.REVISIT_SWITCH_STATE";
    /**
     * CHANGE_TYPE, SID and VO are three keys that may travel on one intent, each read separately.
     */
    public static final String EXTRA_SCHEDULE_CHANGE_TYPE = "com.garsadex.procuratorate.extra.SCHEDULE_CHANGE_TYPE";
    public static final String EXTRA_SCHEDULE_SID = "com.garsadex.procuratorate.extra.SCHEDULE_SID";
    public static final String EXTRA_SCHEDULE_VO = "com.garsadex.procuratorate.extra.SCHEDULE_VO";
    public static final String EXTRA_TASK_RULE = "com.garsadex.procuratorate.extra.TASK_RULE";
    public static final String EXTRA_TASK_SID = "com.garsadex.procuratorate.extra.TASK_SID";
    public static final String EXTRA_TASK_VO = "com.garsadex.procuratorate.extra.TASK_VO";
    /**
     * Has no EXTRA_ head, yet lives under the extra prefix like the other keys.
     */
    public static final String SCHEDULE_RELATED_MODULE = "com.garsadex.procuratorate.extra.SCHEDULE_RELATED_MODULE";
}
