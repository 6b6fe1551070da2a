package com.garsadex.pocket.appservice;

import com.garsadex.pocket.appservice.autosignin.helper.AutoSignInHelper;

/**
 * State of the background services as the older auto sign-in service sees it: the switches,
 * the attendance data sync and the heartbeat of the worker thread. Built on
 * {@link ServiceController} and {@link AutoSignInHelper}.
 */
public class ServiceStatusManager {

    private static final ServiceStatusManager INSTANCE = new ServiceStatusManager();

    private ServiceStatusManager() {
    }

    public static ServiceStatusManager getInstance() {
        return INSTANCE;
    }

    /** Whether the automatic attendance (auto sign-in) switch is on. */
    public static boolean isAutoAttendanceEnabled() {
        return ServiceController.isSwitchOn(ServiceTarget.AUTO_SIGN_IN);
    }

    /** Syncs the attendance data with the server in the background. */
    public static void syncAttendanceData() {
        ServiceController.syncBackground();
    }

    /** Records that the service's worker ran at time. */
    public static void updateHeartbeat(ServiceType type, long time) {
        AutoSignInHelper.saveLastWorkTime(type.toTarget(), time);
    }

    /** True when the service's worker has not run for longer than its loop allows. */
    public boolean isStalled(ServiceType type) {
        return AutoSignInHelper.isSignInTimedOut(type.toTarget());
    }
}
