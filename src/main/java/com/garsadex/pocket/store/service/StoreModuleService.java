/*
 * Answers whether a module is bought and unexpired by asking StoreService3, which reads the
 * locally saved state.
 */
package com.garsadex.pocket.store.service;

import com.garsadex.pocket.common.pojo.ConfigureModule;

/**
 * 按模块查询商店购买状态（本地保存的状态）
 */
public class StoreModuleService {

    /** 模块已购买且未过期 */
    public static boolean isModuleEnabled(ConfigureModule module) {
        return StoreService3.isModuleEnabled(module);
    }
}
