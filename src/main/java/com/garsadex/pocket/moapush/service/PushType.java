package com.garsadex.pocket.moapush.service;

/**
 * 推送通道。XIAOMI、HUAWEI、MEIZU之外的都按百度通道注册(见PushRegistration)。
 */
public enum PushType {
    BAIDU,
    XIAOMI,
    HUAWEI,
    MEIZU
}
