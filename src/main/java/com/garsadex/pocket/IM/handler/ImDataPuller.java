package com.garsadex.pocket.IM.handler;

import com.garsadex.pocket.log.AppLogger;

/**
 * 消息同步结束后的后续拉取(ImSyncHandler.finishSync 经 PullData.pullIMData 调用)。
 * 私聊和群聊的新消息刚由调用方同步完，会话列表由 finishSync 随后请求；这里不再启动消息同步，
 * 否则每次同步结束都会开始下一次同步，永不停止。
 */
public class ImDataPuller {

    public void pull() {
        AppLogger.info("ImDataPuller", "messages synced; nothing more to pull");
    }
}
