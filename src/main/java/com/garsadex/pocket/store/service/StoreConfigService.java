package com.garsadex.pocket.store.service;

import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.ProductConfig;

import java.util.List;

/**
 * 商品配置的查询
 */
public class StoreConfigService extends StoreService {

    /** 高级云服务的配置（如 seniorMgr） */
    public static void queryCloudMgrConfig(String functionName, LoadCallback<List<ProductConfig>> callback) {
        loadProductConfigs(functionName, callback);
    }
}
