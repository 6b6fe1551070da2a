package com.garsadex.pocket.app.notifier;

/**
 * 应用项状态：统计分析应用(servertype 85)按是否开通月度分析选择名称与图标。
 */
public interface AppNotifier {

    /** 月度分析是否已开通 */
    boolean isEnabled();
}
