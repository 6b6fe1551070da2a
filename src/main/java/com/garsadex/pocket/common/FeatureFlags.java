package com.garsadex.pocket.common;

/**
 * Features of the main screen that a deployment turns on or off.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** The feature introduction shown after an upgrade. */
    public static final boolean featureIntroEnabled = AppConfig.quickIntroEnabled;

    /** The check for a newer app version; off in private deployments, which update otherwise. */
    public static final boolean appUpdateEnabled = !AppConfig.isPrivateDeployment();

    /** Recommending the app to others. */
    public static final boolean recommendEnabled = AppConfig.recommendEnabled;
}
