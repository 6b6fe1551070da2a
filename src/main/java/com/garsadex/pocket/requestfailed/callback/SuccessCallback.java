/*
 * Deletes the saved failed request named by requestId after a successful call, and after a failed
 * one only when deleteWhenFailed is set; otherwise the row stays stored.
 */
package com.garsadex.pocket.requestfailed.callback;

import android.util.Log;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.sql.SQLException;

@SuppressWarnings("serial")
/**
 * 网络请求成功后删除请求记录的general callback<br>
 * 注意：默认失败后保存请求记录
 *
 */
public class SuccessCallback implements Callback {

    /**
     * Id of the stored FailedRequest row this callback removes.
     */
    public int requestId;
    /**
     * Defaults to false, so failed calls keep the row unless the caller sets it.
     */
    public boolean deleteWhenFailed;

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (!info.error) {
            try {
                FailedRequestManager manager = new FailedRequestManager();
                int result = 0;
                // Repeats only while the delete reports a negative result; zero rows means nothing to delete.
                do {
                    result = manager.deleteRequest(requestId);
                } while (result < 0);
            } catch (SQLException e) {
                AppLogger.error("SuccessCallback", Log.getStackTraceString(e));
            }
        } else {
            // Uses the same delete loop as the success branch; an SQLException is logged and the
            // row remains.
            if (deleteWhenFailed) {
                try {
                    FailedRequestManager manager = new FailedRequestManager();
                    int result = 0;
                    do {
                        result = manager.deleteRequest(requestId);
                    } while (result < 0);
                } catch (SQLException e) {
                    AppLogger.error("SuccessCallback", Log.getStackTraceString(e));
                }
            }
        }
    }

}
