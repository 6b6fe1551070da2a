package com.garsadex.pocket.store.service;

/**
 * 应用列表按商店购买状态显示应用时的配置
 */
public interface StoreFilterConfig {

    /** 未购买的商店应用是否照常显示，以便引导购买 */
    boolean isGuideEnabled();
}
