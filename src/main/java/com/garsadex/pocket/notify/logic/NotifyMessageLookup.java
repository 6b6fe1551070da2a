package com.garsadex.pocket.notify.logic;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.RequestEvent;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.utils.BackgroundTask;

/**
 * Notification look-ups for the chat screen.
 */
public class NotifyMessageLookup {

    private final FavoriteManager manager = new FavoriteManager();

    /** Server id of the discussion group of notification {@code nid}; 0 when none. Blocking. */
    public long queryGroupServerId(long nid, boolean fromNet) {
        return manager.getRelatedGroupId(nid, fromNet);
    }

    /** Delivers the notification (stored copy, else the server's) to {@code event}. */
    public void loadNotification(final long nid, final RequestEvent event) {
        new BackgroundTask() {
            @Override
            public void run() {
                manager.getNotification(nid, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        RequestEvent.EventResult<T> result = new RequestEvent.EventResult<T>();
                        result.hasError = info.error;
                        result.error = info.errorCode;
                        result.data = info.data;
                        event.onEvent(result);
                    }
                });
            }
        }.start();
    }
}
