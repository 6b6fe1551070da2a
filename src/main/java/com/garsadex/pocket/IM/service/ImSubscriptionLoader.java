package com.garsadex.pocket.IM.service;

import com.garsadex.pocket.IM.activity.ImListVO.ImType;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;

/**
 * 订阅号在消息首页合并项的未读数
 */
public class ImSubscriptionLoader {

    private static final String TAG = "ImSubscriptionLoader";

    /**
     * 订阅号的未读总数(同时写回首页的合并项)
     */
    public int countUnread() {
        return new MessageCacheService().countUnread(ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST);
    }

    /**
     * 打开列表后清掉合并项的未读数
     */
    public void clearUnread(ImType type) {
        MessageCacheDaoImpl dao = new MessageCacheDaoImpl();
        try {
            MessageCache cache = dao.findByType(type);
            if (cache != null) {
                dao.updateUnReadCount(cache.serverId, type, 0);
            }
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }
}
