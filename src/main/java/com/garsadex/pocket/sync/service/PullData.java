/*
 * Groups one-off pulls that fetch IM, attendance, contact-favourite and store-flag data from the
 * server. Each method builds its own helper objects and keeps no state between calls. pullIM and
 * pullCollectionContact log and drop their request failures, while a SQLException from the local
 * favourites store reaches the caller. pullStoreFlag works through a callback, stores the flag and
 * announces it with an application-wide broadcast.
 */
package com.garsadex.pocket.sync.service;

import android.content.Intent;

import com.garsadex.pocket.IM.handler.ImDataPuller;
import com.garsadex.pocket.IM.handler.ImSyncHandler;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.callback.CollectionCallback;
import com.garsadex.pocket.roster.dao.CollectionStoreImpl;
import com.garsadex.pocket.roster.net.CollectionRequester;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.sync.AttendanceSyncHandler;
import com.garsadex.pocket.workattendance.net.RequestType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class PullData {
    private final String tag = "PullData";

    public void pullIM() {
        try {
            // Any exception from the group message pull, runtime ones included, is logged and
            // dropped, so a caller running several pulls in sequence carries on.
            ImSyncHandler handler = new ImSyncHandler();
            handler.pullUserGroupMessages();
        } catch (Exception ex) {
            AppLogger.info("[pullIM]异常", ex);
        }
    }

    public void pullIMData() {
        new ImDataPuller().pull();
    }

    /**
     * 获取所有考勤数据
     */
    public void pullWorkAttendanceAll() {
        // A full pull is the incremental path with the first-run flag set to true; the flag goes
        // into the AttendanceSyncHandler.
        pullWorkAttendance(true);
    }

    /**
     * 考勤增量同步
     *
     * @param isFirstSQL
     */
    public void pullWorkAttendance(boolean isFirstSQL) {
        // Requests the SYNC_SIGN data; the handler built with isFirstSQL receives the result.
        AttendanceDataLoader.sync(new AttendanceSyncHandler(isFirstSQL), RequestType.SYNC_SIGN);
    }

    /**
     * 拉取联系人收藏更改的协议
     *
     * @throws SQLException
     */
    public void pullCollectionContact() throws SQLException {
        CollectionStoreImpl impl = new CollectionStoreImpl();
        // The local id/version pairs are sent with the request; a SQLException from reading them
        // propagates before any request is made.
        List<IdVersion> list = impl.listVos();
        CollectionCallback callback = new CollectionCallback<>();
        try {
            CollectionRequester.pullChanges(list, callback);
        } catch (IOException e) {
            // An IOException from the request is only logged and printed, so the caller sees a
            // normal return.
            AppLogger.info(tag, "pullCollectionContact: IOException");
            e.printStackTrace();
        }
    }

    /**
     * 拉取商店新标志状态
     */
    public void pullStoreFlag() {
        StoreService3.queryStoreFlag(new LoadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean t) {
                // A null result is logged and nothing is stored, but the broadcast below still
                // goes out, so listeners are notified either way.
                if (t != null) {
                    AppLogger.info(tag, "store--->new flag:" + t);
                    AccountService.setStoreFlag(t.booleanValue());
                } else {
                    AppLogger.info(tag, "store--->new flag is null");
                }
                // Sent with the application context's sendBroadcast, so it is a global broadcast,
                // not a LocalBroadcastManager one.
                Intent intent = new Intent(
                        BroadcastActions.PRODUCE_CHANGE);
                MoaApplication.getInstance2().sendBroadcast(intent);
            }

            @Override
            public void onError(int errCode, String s) {
                // On error nothing is stored and no broadcast is sent.
                AppLogger.info(tag, "store--->error:" + errCode + "message:"
                        + s);
            }
        });
    }
}
