package com.garsadex.pocket.appservice;

/**
 * Starts and stops the background services by {@link ServiceType}; see
 * {@link AppServiceWakeUpHelper}.
 */
public class AppServiceController {

    private AppServiceController() {
    }

    public static void startService(ServiceType type) {
        AppServiceWakeUpHelper.start2(type.toTarget());
    }

    /** Stops the service; it starts again only when started explicitly. */
    public static void stopService(ServiceType type) {
        AppServiceWakeUpHelper.stop(type.toTarget());
    }

    /** Ends the service's current run (e.g. for today); its alarm wakes it again. */
    public static void abortService(ServiceType type) {
        AppServiceWakeUpHelper.pause(type.toTarget());
    }
}
