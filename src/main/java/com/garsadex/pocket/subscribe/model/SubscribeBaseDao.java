package com.garsadex.pocket.subscribe.model;

import com.garsadex.pocket.common.dao.BaseDao2;

/**
 * 订阅号的dao 基类
 */
public abstract class SubscribeBaseDao extends BaseDao2<Subscribe> {
}
