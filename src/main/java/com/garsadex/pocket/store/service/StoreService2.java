package com.garsadex.pocket.store.service;

/**
 * 应用中心使用的商店服务入口
 */
public class StoreService2 {

    /** 应用列表的商店过滤配置 */
    public interface StoreFilterConfig extends com.garsadex.pocket.store.service.StoreFilterConfig {
    }
}
