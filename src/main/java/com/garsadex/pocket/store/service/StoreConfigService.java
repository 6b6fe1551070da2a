package com.garsadex.pocket.store.service;

import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.ProductConfig;

import java.util.List;

/**
 * 商品配置的查询
 */
public class StoreConfigService extends StoreService {
}
