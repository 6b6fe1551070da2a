package com.garsadex.pocket.IM.callback;

import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.vo.SessionListVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity2.ImDataCache;

/**
 * Stores a fetched session list in ImDataCache only when it is newer than latestSession, then lets
 * the kept read marks set the unread counts; errors and empty results are only logged.
 */
public class SessionListCallback implements Callback {
    final String tag = "SessionListCallback";
    public SessionListVo latestSession;

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info.error) {
            AppLogger.info(tag, info.toString());
        } else {
            SessionListVo sessions = (SessionListVo) info.data;
            if (sessions == null) {
                AppLogger.info(tag, info.toString());
            } else {
                // An equal version counts as not newer and is not saved.
                if (latestSession == null || latestSession.version < sessions.version) {
                    ImDataCache.getInstance().setData(sessions);
                    ImDataCache.getInstance().save();
                }
                // 已读位置计入未读数：登录时(ImLoadTask)和每次消息同步后(finishSync)都请求会话列表
                new MessageCacheService().applyReadMarks();
            }
        }
    }
}
