package com.garsadex.pocket.common;

import com.garsadex.pocket.MoaApplication;

import java.io.Serializable;

/**
 * App-wide switches of this build (taken from {@link AppConstants2}) and the little run-time state the
 * screens share: the chat on screen and a screen to open once the main tabs show.
 */
public class AppConfig {

    /** The package of the app's classes (not the application id), for building class names. */
    public static final String PACKAGE_NAME = "com.garsadex.pocket";

    public static final String WX_APP_ID = AppConstants2.WX_APP_ID;

    /** This build is a private deployment (see AppConstants2). */
    private static final boolean PRIVATE_DEPLOYMENT = true;

    /** This build has no demo account. */
    private static final boolean DEMO = false;

    public static final boolean analyticsEnabled = AppConstants2.ANALYTICS_ENABLED;
    public static final boolean statisticsEnabled = AppConstants2.STATISTICS_ENABLED;
    public static final boolean umengEnabled = AppConstants2.UMENG_ENABLED;
    public static final boolean subscribeEnabled = AppConstants2.SUBSCRIBE_ENABLED;
    public static final boolean helpEnabled = AppConstants2.HELP_ENABLED;
    public static final boolean storeEnabled = true;
    public static final boolean quickIntroEnabled = true;
    /** Recommending the app to friends is for the public service only. */
    public static final boolean recommendEnabled = !PRIVATE_DEPLOYMENT;
    public static final boolean privateCloudEnabled = PRIVATE_DEPLOYMENT;

    public static boolean isPrivateDeployment() {
        return PRIVATE_DEPLOYMENT;
    }

    public static boolean isDemo() {
        return DEMO;
    }

    /** A screen to open once the main tabs show, with the data passed to it as extra "transfor_data". */
    public static class PendingLaunch {
        public Class<?> target;
        public Serializable data;
    }

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** The chat now on screen, or null. */
    public MoaApplication.ChatSource chatSource;

    public PendingLaunch pendingLaunch;
}
