/*
 * Keeps, for each item of the settings page, whether it has new content, and answers whether the
 * item is shown at all. refresh and refreshAll queue the work on one background thread, and the
 * result goes into a shared concurrent map. The main thread then gets MineStatusEvent and
 * MinePlaceholder, and subscribers read the map through isAvailable. Before an item's first
 * refresh finishes, isAvailable returns false for it. isEnabled reads configuration and privileges
 * at once, on whichever thread calls it.
 */
package com.garsadex.pocket.mine.util;

import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.AppUpdateChecker;
import com.garsadex.pocket.mine.event.MineStatusEvent;
import com.garsadex.pocket.mine.misc.MinePlaceholder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设置页各项的显示与提示:
 * isEnabled 为该项是否显示 (读配置与本地权限, 可在主线程调用);
 * isAvailable 为该项是否有新内容 (加粗/红点), 由 refresh 在后台算好后发出 MineStatusEvent.
 */
public final class MinePermissions {

    private static final String TAG = "MinePermissions";

    /** 应用中心有新产品的标志 (KV 存储). */
    private static final String KEY_STORE_NEW_FLAG = "store_new_flag";

    /** 注册超过 5 天且未推荐过好友时提示推荐. */
    private static final long RECOMMEND_AFTER = 5L * 24 * 3600 * 1000;

    /**
     * refreshAll and MineNoticeHelper.hasNotice go over these constants in declaration order, so a
     * new constant is picked up by both without other changes.
     */
    public enum Permission {
        /** 应用中心 */
        STORE,
        /** 推荐好友 */
        RECOMMEND,
        /** 设置 (新版本) */
        UPDATE
    }

    /**
     * One thread, so the items are computed one at a time in the order they were queued. compute
     * may read storage or check for a new version, so it is kept off the main thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Written on the executor thread and read from the main thread, hence the concurrent map. An
     * item with no entry yet counts as having no new content.
     */
    private static final Map<Permission, Boolean> AVAILABLE = new ConcurrentHashMap<Permission, Boolean>();

    private MinePermissions() {
    }

    /** 该项是否显示. */
    public static boolean isEnabled(Permission permission) {
        // A switch on a null enum throws NullPointerException, so callers must pass a constant.
        switch (permission) {
            case STORE:
                // The store needs both the configuration switch and the store-management
                // privilege; either one being false hides it.
                return AppConfig.storeEnabled && PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_STORE);
            case RECOMMEND:
                return AppConfig.recommendEnabled;
            case UPDATE:
            // The update item is always shown. The default branch is not reached by the three
            // current constants.
            default:
                return true;
        }
    }

    /** 该项是否有新内容 (上次 refresh 的结果). */
    public static boolean isAvailable(Permission permission) {
        Boolean value = AVAILABLE.get(permission);
        // Guards the unboxing: a missing entry gives false instead of a NullPointerException.
        return value != null && value;
    }

    /** 在后台重新计算该项, 完成后在主线程上发出 MineStatusEvent 与 MinePlaceholder (页签角标). */
    public static void refresh(final Permission permission) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays false when compute throws, so a failed check reads as "nothing new" and
                // the events are still posted.
                boolean value = false;
                try {
                    // Short-circuit: a hidden item never runs compute and is always stored as
                    // false.
                    value = isEnabled(permission) && compute(permission);
                } catch (Exception e) {
                    AppLogger.error(TAG, "refresh " + permission, e);
                }
                // Stored before the events are posted, so a subscriber that calls isAvailable on
                // the event already sees the new value.
                AVAILABLE.put(permission, value);
                // 订阅者 (设置页, 主界面的页签角标) 在收到事件的线程上改界面, 故在主线程上发出.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MineStatusEvent(permission));
                        // Posted once per refreshed item, so refreshAll sends three
                        // MinePlaceholder events, one after each item.
                        EventBus.getDefault().post(new MinePlaceholder());
                    }
                });
            }
        });
    }

    public static void refreshAll() {
        for (Permission permission : Permission.values()) {
            refresh(permission);
        }
    }

    private static boolean compute(Permission permission) {
        switch (permission) {
            case STORE:
                // 应用中心有新产品: 同步时置位, 打开应用中心时清除 (AccountService 的 store_new_flag).
                return MoaApplication.getInstance2().getKvStore().getBoolean(KEY_STORE_NEW_FLAG);
            case RECOMMEND:
                Contact contact = MoaApplication.getInstance2().getCurrentContact();
                // No current contact (for example before login) means there is no recommendation
                // prompt.
                if (contact == null) {
                    return false;
                }
                PreferenceStore prefs = MoaApplication.getInstance2().getKvStore();
                // The key includes the contact's server id, so each account on the device keeps
                // its own "already recommended" flag.
                boolean recommended = prefs.getBoolean("recommend" + contact.serverId);
                // Example: activeTime 6 days ago gives 518,400,000 ms, which is more than
                // 432,000,000, so the item is flagged unless the contact already recommended.
                return !recommended && System.currentTimeMillis() - contact.activeTime > RECOMMEND_AFTER;
            case UPDATE:
                // This check runs on the executor thread and may block it until it returns.
                return new AppUpdateChecker().hasNewVersion();
            default:
                return false;
        }
    }
}
