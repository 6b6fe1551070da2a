/*
 * Searches the server's notifications by keyword one page at a time on a background task. The
 * callback receives either an error code or a SearchResult2 holding the converted notifications
 * and whether more pages remain. The request carries the current user, the device and the page
 * cursor.
 */
package com.garsadex.pocket.notify.net;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.protobuf.PB_Notification;
import com.garsadex.pocket.protobuf.PB_SearchNotificationsReq;
import com.garsadex.pocket.protobuf.PB_SearchNotificationsRsp;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.utils.BackgroundTask;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Server search over notifications.
 */
public class NotificationNetApi {

    /**
     * Searches notifications for {@code keyword}, {@code limit} at a time, older than the
     * notification {@code cursor} (the last row's server id, sent as prev_time; 0 = newest).
     * Delivers a {@link SearchResult2} of {@link Notification}s.
     */
    public static void search(final String keyword, final int limit, final long cursor, final Callback callback) {
        // All of the work runs inside the background task, so the callback is invoked from there
        // and not from the caller's thread.
        new BackgroundTask() {
            @Override
            public void run() {
                PB_SearchNotificationsReq req = new PB_SearchNotificationsReq();
                req.did = MoaApplication.getInstance2().getCurrentDid();
                req.uid = MoaApplication.getInstance2().getCurrentUserId();
                req.keyword = keyword;
                req.count = limit;
                // A cursor of 0 or below leaves prev_time unset, so the first page requested is
                // the newest.
                req.prev_time = cursor > 0 ? cursor : null;
                MoaResult result = new MoaResult();
                try {
                    // A non-zero code is a transport failure and is passed on unchanged.
                    int code = RequestSender.send((short) 36, ProtocolCodes.NOTIFY_SEARCH, req.toByteArray(), result);
                    if (code != 0) {
                        CallbackUtils.errorCallback(callback, code);
                        return;
                    }
                    // An empty response body is reported through its own error callback instead of
                    // being parsed.
                    if (StreamUtils.isStreamNull(result.objectBytes)) {
                        CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
                        return;
                    }
                    PB_SearchNotificationsRsp rsp = new Wire().parseFrom(result.objectBytes, PB_SearchNotificationsRsp.class);
                    // A null result counts as success; any non-zero value is a server error.
                    if (rsp.result != null && rsp.result != 0) {
                        CallbackUtils.errorCallback(callback, rsp.result.intValue());
                        return;
                    }
                    List<Notification> items = new ArrayList<Notification>();
                    if (rsp.nts != null) {
                        for (PB_Notification pb : rsp.nts) {
                            Notification n = NotificationConverter.toNotification(pb);
                            // Entries that the converter cannot turn into a Notification are left
                            // out, so a page can hold fewer than limit items.
                            if (n != null) {
                                items.add(n);
                            }
                        }
                    }
                    // A missing end flag is read as the last page. If end is null, more is false;
                    // if end is false, more is true.
                    boolean end = rsp.end == null || rsp.end;
                    CallbackUtils.successCallback(callback, new SearchResult2<Notification>(items, !end));
                } catch (IOException e) {
                    // Failures in sending and in parsing both end here.
                    CallbackUtils.ioErrorCallback(callback);
                }
            }
        }.start();
    }
}
