/*
 * Restores the resident loop service at process start. It does so only when session bytes exist
 * and the core switch is on; that switch defaults to on. Any exception is logged, so startup goes
 * on.
 */
package com.garsadex.pocket.appservice;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.appservice.loop.ProxyServiceManager;
import com.garsadex.pocket.log.AppLogger;

/**
 * 进程启动时恢复后台服务: 已登录 (有会话票据) 且核心服务开关开着时拉起常驻循环.
 */
public class AppServiceBootstrap {

    public static void init() {
        try {
            if (ApplicationUtils.getSessionBytes() != null && AppServiceSwitches.getInstance().isCoreEnabled()) {
                ProxyServiceManager.getInstance().startLoopService(false);
            }
        } catch (Exception e) {
            AppLogger.error("Moaloop", "恢复后台服务异常", e);
        }
    }
}
