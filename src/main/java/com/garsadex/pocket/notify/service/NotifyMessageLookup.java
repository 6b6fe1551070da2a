/*
 * Gives the message tab two notification figures through one shared FavoriteManager. The untreated
 * count is requested inside a BackgroundTask and handed straight to the caller's Callback. The
 * newest notification is requested as a one-item page, and the raw reply is turned into a
 * DataCallback.Result marked as coming from the network.
 */
package com.garsadex.pocket.notify.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.DataCallback;
import com.garsadex.pocket.common.callback.ListCallback;
import com.garsadex.pocket.notify.entity.NotifyItem;
import com.garsadex.pocket.notify.model.NotificationLine;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification figures for the message tab: the untreated count and the newest notification.
 */
public class NotifyMessageLookup {

    private final FavoriteManager manager = new FavoriteManager();

    /** Delivers the number of unread notifications as an Integer. */
    public void loadUntreatCount(final Callback callback) {
        new BackgroundTask() {
            @Override
            public void run() {
                manager.getUntreatCount(callback);
            }
        }.start();
    }

    /** Delivers the newest notification (a one-item list) from the server. */
    public void loadLatestNotify(final ListCallback callback) {
        // Asks for one item and rebuilds the reply, so the caller gets NotifyItem objects instead
        // of raw NotificationLine values.
        manager.fetchNotifications(-1L, 1, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                DataCallback.Result<NotifyItem> result = new DataCallback.Result<NotifyItem>();
                result.source = DataCallback.Source.NET;
                // On error the list stays unset, and only failed and errorCode carry the outcome.
                if (info.error) {
                    result.failed = true;
                    result.errorCode = info.errorCode;
                } else {
                    List<NotifyItem> items = new ArrayList<NotifyItem>();
                    // A null dataList gives an empty list rather than a failure, so callers must
                    // check for size zero.
                    if (info.dataList != null) {
                        for (Object line : info.dataList) {
                            NotificationLine l = (NotificationLine) line;
                            // A missing date becomes time 0 so the item can still be built.
                            items.add(new NotifyItem(l.getServerId(), l.getPlainText(),
                                    l.getDate() == null ? 0L : l.getDate().getTime()));
                        }
                    }
                    result.list = items;
                }
                // Reached once for each reply, on both the error path and the success path.
                callback.onResult(result);
            }
        }, true);
    }
}
