package com.garsadex.pocket.IM.handler;

import com.garsadex.pocket.log.AppLogger;

/**
 * 从服务器拉取私聊和群聊的新消息
 */
public class ImDataPuller {

    public void pull() {
        try {
            new ImSyncHandler().pullUserGroupMessages();
        } catch (Exception e) {
            AppLogger.info("ImDataPuller", e);
        }
    }
}
