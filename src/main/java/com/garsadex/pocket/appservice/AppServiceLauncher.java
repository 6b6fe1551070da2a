/*
 * Starts the target that matches a ServiceType through AppServiceWakeUpHelper; a null type is
 * ignored.
 */
package com.garsadex.pocket.appservice;

/**
 * 界面里启动某个后台服务的入口.
 */
public class AppServiceLauncher {

    public static void launch(ServiceType type) {
        if (type != null) {
            AppServiceWakeUpHelper.start2(type.toTarget());
        }
    }
}
