package com.garsadex.pocket.common;

/**
 * Build-wide switches and identifiers of this (private deployment) build. The third-party app ids
 * are empty because none is configured for it; each share target is enabled only when its id is
 * set.
 */
public class AppConstants2 {

    /** The application id (manifest package). */
    public static final String PACKAGE_NAME = "com.garsadex.procuratorate";
    public static final String packageName = PACKAGE_NAME;

    /** Prefix of the content provider authorities; the manifest must declare the same names. */
    public static final String AUTHORITY_PREFIX = PACKAGE_NAME;
    /** Prefix of the app's own intent actions, as in BroadcastActions. */
    public static final String ACTION_PREFIX = PACKAGE_NAME + ".action";

    // 第三方平台的应用 id（本版本未配置）
    public static final String WX_APP_ID = "";
    public static final String WECHAT_APP_ID = WX_APP_ID;
    public static final String QQ_APP_ID = "";
    /** Page the invitation and share messages link to; empty when the deployment has none. */
    public static final String INVITE_LINK = "";
    public static final String SHARE_TARGET_URL = INVITE_LINK;

    // 统计
    public static final boolean ANALYTICS_ENABLED = false;
    public static final boolean ENABLE_ANALYTICS = ANALYTICS_ENABLED;
    public static final boolean STATISTICS_ENABLED = ANALYTICS_ENABLED;
    public static final boolean UMENG_ENABLED = ANALYTICS_ENABLED;
    /** Logs the create/destroy of list screens. */
    public static final boolean TRACK_ACTIVITY_LIFECYCLE = false;

    // 分享
    public static final boolean wechatShareEnabled = true;
    public static final boolean momentsShareEnabled = wechatShareEnabled;
    public static final boolean qqShareEnabled = QQ_APP_ID.length() > 0;
    public static final boolean qzoneShareEnabled = qqShareEnabled;
    public static final boolean weiboShareEnabled = false;
    public static final boolean shareWechatFriendEnabled = wechatShareEnabled;
    public static final boolean shareWechatMomentsEnabled = momentsShareEnabled;
    public static final boolean shareSinaWeiboEnabled = weiboShareEnabled;
    public static final boolean shareQzoneEnabled = qzoneShareEnabled;
    public static final boolean shareToContactEnabled = true;
    public static final boolean shareCopyLinkEnabled = true;

    // 功能开关
    public static final boolean advertEnabled = true;
    public static final boolean SUBSCRIBE_ENABLED = true;
    public static final boolean HELP_ENABLED = true;
    public static final boolean CASE_ENABLED = true;
    public static final boolean PROFESSION_ENABLED = true;
    public static final boolean CLOUD_SERVICE_ENABLED = true;
    /** Shows the organisation type to administrators in the settings. */
    public static final boolean SHOW_ORGAN_TYPE = true;
    /** Shows the register / other login links under the login form. */
    public static final boolean SHOW_BOTTOM_LAYOUT = true;
    /** Checks whether the splash (first run) screen is due before verifying the ticket. */
    public static final boolean SPLASH_CHECK_ENABLED = true;
    /** The app list comes from a third-party configuration instead of the store. */
    public static final boolean IS_THIRD_CONFIG = false;

    /** A crash whose trace holds this text does not flush the logs (there is no memory left to). */
    public static final String CRASH_FILTER_KEYWORD = "java.lang.OutOfMemoryError";

    // 推送通道，取值同 PB_AndroidPushType
    public static final int PUSH_TYPE_BAIDU = 1;
    public static final int PUSH_TYPE_XIAOMI = 2;
    public static final int PUSH_TYPE_HUAWEI = 3;
    public static final int PUSH_TYPE_MEIZU = 4;
}
