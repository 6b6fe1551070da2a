package com.garsadex.pocket.IM.service;

import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.common.callback.Callback;

import java.util.List;

/**
 * 群聊(讨论组)历史消息：本地读取，以及向服务器拉取更早的消息。
 */
public class ChatHistoryLoader {

    private final ImGroupMessageService service = new ImGroupMessageService();

    /**
     * 同步讨论组的最新消息到本地；在后台线程调用
     */
    public boolean load() {
        return service.syncDiscussGroups();
    }

    /**
     * 本地保存的全部群聊消息
     */
    public List<IMGroupChatMessage> loadAll() {
        return service.loadLocalGroupMessages();
    }

    /**
     * 先取群的最新消息id，再从最新处向前拉取count条
     */
    public void loadHistory(long groupId, final int count, final Callback callback, final boolean async) {
        service.requestLastMsgId(groupId, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info == null || info.error) {
                    callback.deliver(info);
                    return;
                }
                long lastMsgId = info.data instanceof Long ? (Long) info.data : 0L;
                service.pullLatestGroupMessages(lastMsgId, count, callback, async);
            }
        });
    }

    /**
     * 拉取lastMsgId之前的count条消息；lastMsgId为0时从最新处拉取
     */
    public void loadHistoryBefore(long groupId, final int count, final long lastMsgId, final Callback callback,
                                  final boolean async) {
        if (lastMsgId <= 0) {
            loadHistory(groupId, count, callback, async);
            return;
        }
        service.requestLastMsgId(groupId, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info == null || info.error) {
                    callback.deliver(info);
                    return;
                }
                long version = info.data instanceof Long ? (Long) info.data : 0L;
                service.pullGroupMessages(version, count, lastMsgId, callback, async);
            }
        });
    }
}
