/*
 * Names the push channels, one constant for each channel.
 */
package com.garsadex.pocket.moapush.service;

/**
 * 推送通道。DEFAULT为按机型自动选择；XIAOMI、HUAWEI、MEIZU之外的都按百度通道注册(见PushRegistration)。
 */
public enum PushType {
    DEFAULT,
    BAIDU,
    XIAOMI,
    HUAWEI,
    MEIZU
}
