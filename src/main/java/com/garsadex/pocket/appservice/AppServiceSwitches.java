/*
 * Holds the background-service switches as booleans keyed by string, plus the push channel.
 * Reading a switch checks an in-memory session map first and falls back to the preference store
 * with the switch's own default. A set that is not persisted therefore overrides storage until the
 * process ends, while a persisted one also survives restarts. Core, push and alarm default on;
 * mock and location limit default off. The push channel skips the map and lives only in the store.
 */
package com.garsadex.pocket.appservice;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.moapush.service.PushType;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台服务的开关 (调试命令与登录页的功能选项设置): 核心服务, 推送服务, 模拟定位, 闹钟唤醒, 定位限制,
 * 以及推送通道. persist 为 true 时写入本地存储, 否则只在本次运行有效.
 */
public class AppServiceSwitches {

    static final String KEY_CORE = "service_switch_core";
    static final String KEY_PUSH = "service_switch_push";
    static final String KEY_MOCK = "service_switch_mock";
    static final String KEY_ALARM = "service_switch_alarm";
    static final String KEY_LBS_LIMIT = "service_switch_lbs_limit";
    static final String KEY_PUSH_TYPE = "service_push_type";

    private static final AppServiceSwitches INSTANCE = new AppServiceSwitches();

    /** 本次运行的值, 优先于存储 */
    private final Map<String, Boolean> session = new HashMap<String, Boolean>();

    public static AppServiceSwitches getInstance() {
        return INSTANCE;
    }

    private PreferenceStore store() {
        return MoaApplication.getInstance2().getKvStore();
    }

    /**
     * The value always goes into the session map, so a later get sees it even when it is not
     * persisted; persisted values are also written to the store.
     */
    synchronized void set(String key, boolean on, boolean persist) {
        session.put(key, on);
        if (persist) {
            store().putBoolean(key, on);
        }
    }

    /**
     * A session value wins; otherwise the store is read with def as its default. Example:
     * set(KEY_PUSH, false, false) followed by get(KEY_PUSH, true) gives false until the process
     * restarts, and then the stored value is read again.
     */
    synchronized boolean get(String key, boolean def) {
        Boolean value = session.get(key);
        return value != null ? value : store().getBoolean(key, def);
    }

    public void setCoreEnabled(boolean enabled, boolean persist) {
        set(KEY_CORE, enabled, persist);
    }

    public boolean isCoreEnabled() {
        return get(KEY_CORE, true);
    }

    public void setPushEnabled(boolean enabled, boolean persist) {
        set(KEY_PUSH, enabled, persist);
    }

    public boolean isPushEnabled() {
        return get(KEY_PUSH, true);
    }

    public void setMockEnabled(boolean enabled, boolean persist) {
        set(KEY_MOCK, enabled, persist);
    }

    public boolean isMockEnabled() {
        return get(KEY_MOCK, false);
    }

    public void setAlarmEnabled(boolean enabled, boolean persist) {
        set(KEY_ALARM, enabled, persist);
    }

    public boolean isAlarmEnabled() {
        return get(KEY_ALARM, true);
    }

    public void setLbsLimitEnabled(boolean enabled, boolean persist) {
        set(KEY_LBS_LIMIT, enabled, persist);
    }

    public boolean isLbsLimitEnabled() {
        return get(KEY_LBS_LIMIT, false);
    }

    /** 推送通道, 下次注册推送时用 */
    public void switchPushType(PushType type) {
        // A null type is saved under DEFAULT's name.
        store().putString(KEY_PUSH_TYPE, (type == null ? PushType.DEFAULT : type).name());
    }

    public PushType getPushType() {
        try {
            String name = store().getString(KEY_PUSH_TYPE);
            // A missing or empty name falls back to DEFAULT, and so does an unknown one, because
            // valueOf throws and the catch handles it.
            return name == null || name.length() == 0 ? PushType.DEFAULT : PushType.valueOf(name);
        } catch (Exception e) {
            return PushType.DEFAULT;
        }
    }
}
