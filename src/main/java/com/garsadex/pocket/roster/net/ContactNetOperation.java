/*
 * Runs contact favorite operations on a worker thread and hands the results back on the main
 * thread. cancelFavorite starts a thread named by TAG and gathers the error flag, code and data
 * from CollectionStoreImpl.RecentlyDao.loadByServerId into one CallbackResult. It then turns them
 * into a status. deliver posts onResult through a Handler on the main looper and skips a null
 * callback.
 */
package com.garsadex.pocket.roster.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;
import com.garsadex.pocket.common.interfaces.ResultCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.CollectionStoreImpl;
import com.garsadex.pocket.roster.pojo.CollectionRecently;

import java.sql.SQLException;

/**
 * 通讯录界面上的联系人网络操作：在后台线程发请求，结果回到主线程。
 */
public class ContactNetOperation {
    private static final String TAG = "ContactNetOperation";

    private final Context context;
    /**
     * The handler is bound to the main looper whichever thread constructs this object, so every
     * delivery lands on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ContactNetOperation(Context context) {
        this.context = context;
    }

    /**
     * 取消收藏：从服务器和本地删除该收藏，callback 在主线程收到结果（status 0 为成功，否则为错误码）。
     */
    public void cancelFavorite(final CollectionRecently favorite, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CallbackResult<Object> result = new CallbackResult<Object>();
                // A missing favorite or contact is reported as status -1 before the store is
                // touched.
                if (favorite == null || favorite.getContact() == null) {
                    result.isError = true;
                    deliver(callback, -1, result);
                    return;
                }
                try {
                    CollectionStoreImpl.RecentlyDao.loadByServerId(favorite.getContact().serverId, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            result.isError = info.error;
                            result.errorCode = info.errorCode;
                            result.data = info.data;
                        }
                    });
                } catch (SQLException e) {
                    AppLogger.error(TAG, "cancelFavorite: " + e);
                    result.isError = true;
                }
                // Status is 0 without error. With an error it is the reported code, or -1 when
                // that code is 0. For example, code 7 gives 7 and code 0 gives -1.
                deliver(callback, result.isError ? (result.errorCode != 0 ? result.errorCode : -1) : 0, result);
            }
        }, TAG).start();
    }

    private void deliver(final ResultCallback callback, final int status, final CallbackResult<?> result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(status, result);
            }
        });
    }
}
