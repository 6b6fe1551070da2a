/*
 * Builds intents that open LaunchActivity and starts them, and every start method wraps the call
 * so that any exception is logged under "IntentManager" instead of being thrown. Two builders
 * share the work: the private one takes an Activity, and the public one takes any Context. The
 * start methods differ only in which extras and flags they add: a tab "index", a "from_where"
 * source, a nested push intent, a "type" and an admin flag. The key strings are literals repeated
 * in each method, so renaming a key means changing every place it appears.
 */
package com.garsadex.pocket.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity2.LaunchActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 打开 {@link LaunchActivity} 的 Intent 管理类
 */

public class MainIntentManager extends AppRouter {

    @NonNull
    private Intent createLaunchIntent(@NonNull Activity src) {
        return new Intent(src, LaunchActivity.class);
    }

    /**
     * Public and takes any Context, so callers that are not activities can build the same launch
     * intent.
     */
    @NonNull
    public Intent createIntent(@NonNull Context from) {
        Intent intent = new Intent(from, LaunchActivity.class);

        return intent;
    }

    public void startLaunchActivity(@NonNull Activity src) {
        try {
            src.startActivity(createLaunchIntent(src));
        } catch (Exception e) {
            AppLogger.error("IntentManager", e);
        }
    }

    /**
     * No flags are added here. When the context is not an Activity, Android may need
     * FLAG_ACTIVITY_NEW_TASK, which startWithFlags can supply; if startActivity throws, the error
     * is only logged.
     */
    public void startLaunchFromContext(@NonNull Context context) {
        try {
            context.startActivity(createIntent(context));
        } catch (Exception e) {
            AppLogger.error("IntentManager", e);
        }
    }

    /**
     * @param flag    参考 {@link Intent#FLAG_ACTIVITY_NEW_TASK} 等
     */
    public void startWithFlags(@NonNull Context context, int flag) {
        try {
            Intent intent = createIntent(context);
            // Flags are ORed onto the intent, so several can be passed as one value, for example
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP.
            intent.addFlags(flag);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error("IntentManager", e);
        }
    }

    /**
     * Adds only the "from_where" extra and no "index".
     */
    public void startFromWhere(@NonNull Activity src, String fromWhere) {
        try {
            Intent intent = createLaunchIntent(src);
            intent.putExtra("from_where", fromWhere);
            src.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error("IntentManager", e);
        }

    }

    /**
     * 打开指定tab
     *
     * @param tabIndex {@link TabIndex}
     * @param from     表明打开该服的页面
     */
    public void startAtIndex(@NonNull Activity src, @TabIndex int tabIndex, String from) {
        try {
            Intent intent = createLaunchIntent(src);
            intent.putExtra("index", tabIndex);
            intent.putExtra("from_where", from);
            src.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error("IntentManager", e);
        }
    }

    /**
     * @param from         {@link FromType}
     * @param isAdmin      管理通讯录
     */
    public void startWithPushIntent(@NonNull Activity src, @TabIndex int tabIndex, Intent extra, @FromType String from, boolean isAdmin) {
        try {
            Intent intent = createLaunchIntent(src);
            intent.putExtra("index", tabIndex);
            // The push intent is nested as a Parcelable extra only when one is given, and "type"
            // is added only when it is non-empty. The admin flag is always written, so false is
            // stored explicitly rather than left absent.
            if (extra != null) {
                intent.putExtra("key_push_intent", extra);
            }
            if (!TextUtils.isEmpty(from)) {
                intent.putExtra("type", from);
            }
            intent.putExtra("extra_admin_register", isAdmin);

            src.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error("IntentManager", e);
        }
    }

    /**
     * Same as startWithPushIntent, except that no "index" extra is written.
     */
    public void startWithPush(@NonNull Activity src, Intent extra, @FromType String from, boolean isAdmin) {
        try {
            Intent intent = createLaunchIntent(src);
            if (extra != null) {
                intent.putExtra("key_push_intent", extra);
            }
            if (!TextUtils.isEmpty(from)) {
                intent.putExtra("type", from);
            }
            intent.putExtra("extra_admin_register", isAdmin);

            src.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error("IntentManager", e);
        }
    }


    /**
     * @param from     来源
     * @param flag     参考 {@link Intent#FLAG_ACTIVITY_NEW_TASK} 等
     */
    public void startAtIndexWithFlags(@NonNull Activity context, @TabIndex int tabIndex, String from, int flag) {
        try {
            Intent intent = createLaunchIntent(context);
            intent.addFlags(flag);
            intent.putExtra("index", tabIndex);
            intent.putExtra("from_where", from);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error("IntentManager", e);
        }
    }

    /**
     * Both annotations are kept only in source and list no allowed values, so they mark the
     * meaning of a parameter, but the compiler checks nothing about it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabIndex {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FromType {
    }


}
