/*
 * Facade over AppServiceSwitches for the login page. Each getter reads the same stored switch, and
 * saveSwitches writes four values from a SwitchState, persisting them only when its forever flag
 * is true. Mock location and the push channel are not covered here.
 */
package com.garsadex.pocket.appservice;

/**
 * 登录页功能选项用的后台服务开关; 与 AppServiceSwitches 是同一份设置.
 */
public class ServiceSwitches {

    /** 一次设置的各开关; forever 为 true 时保存下来, 否则只在本次运行有效 */
    public static class SwitchState {
        public boolean coreService;
        public boolean alarm;
        public boolean pushService;
        public boolean lbsLimit;
        public boolean forever;
    }

    private static final ServiceSwitches INSTANCE = new ServiceSwitches();

    public static ServiceSwitches getInstance() {
        return INSTANCE;
    }

    public boolean isCoreServiceOn() {
        return AppServiceSwitches.getInstance().isCoreEnabled();
    }

    public boolean isAlarmOn() {
        return AppServiceSwitches.getInstance().isAlarmEnabled();
    }

    public boolean isPushServiceOn() {
        return AppServiceSwitches.getInstance().isPushEnabled();
    }

    public boolean isLbsLimitOn() {
        return AppServiceSwitches.getInstance().isLbsLimitEnabled();
    }

    /**
     * All four switches share one forever flag, and state must not be null. A SwitchState left at
     * its field defaults turns every switch off.
     */
    public void saveSwitches(SwitchState state) {
        AppServiceSwitches switches = AppServiceSwitches.getInstance();
        switches.setCoreEnabled(state.coreService, state.forever);
        switches.setAlarmEnabled(state.alarm, state.forever);
        switches.setPushEnabled(state.pushService, state.forever);
        switches.setLbsLimitEnabled(state.lbsLimit, state.forever);
    }
}
