package com.garsadex.pocket.appservice;

/**
 * 可由 AppServiceLauncher 启动的后台服务; 与 ServiceTarget 一一对应 (同名).
 */
public enum ServiceType {
    AUTO_SIGN_IN,
    MAINTAIN;

    public ServiceTarget toTarget() {
        return ServiceTarget.valueOf(name());
    }
}
