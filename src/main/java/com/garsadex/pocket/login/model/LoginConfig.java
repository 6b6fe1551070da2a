package com.garsadex.pocket.login.model;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;

/**
 * 登陆的 相关信息配置
 */
public class LoginConfig {
    /**
     * 本次 登陆的 服务器地址
     */
    public String serverUrl;
    /**
     * 登陆的帐号
     */
    public String username;
    /**
     * 登陆的密码
     */
    public String password;
    /**
     * 手机的型号
     */
    public String deviceModel = ActivityUtils.getDeviceName(MoaApplication.getInstance2());
    /**
     * 登录方式
     */
    public int loginType = 0;
    /**
     * 设备UUID
     */
    public String osVersion = DeviceUidUtils.getUid(MoaApplication.getInstance2());
}
