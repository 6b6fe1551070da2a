package com.garsadex.pocket;

/**
 * 页面跳转入口（沿用 IntentManager 的跳转方法）。
 */
public class ActivityLauncher extends IntentManager {
}
