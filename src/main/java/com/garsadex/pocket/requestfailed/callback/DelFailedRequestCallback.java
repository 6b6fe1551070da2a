/*
 * Removes a saved failed request once its network call has reported back. A failure with a
 * negative error code deletes the row. A success deletes it only when dataList is a List; other
 * success payloads keep it.
 */
package com.garsadex.pocket.requestfailed.callback;

import android.util.Log;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;
import com.garsadex.pocket.roster.net.OperateResult;

import java.sql.SQLException;
import java.util.List;

/**
 * 网络请求失败删除请求记录的callback<br>
 * 注意：对返回结果是List的做了处理
 *
 */
public class DelFailedRequestCallback implements Callback {

    public int requestId;
    final String tag = "DelFailedRequestCallback";

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info.error) {
            if (info.errorCode < 0) {
                try {
                    FailedRequestManager manager = new FailedRequestManager();
                    int result = 0;
                    // Runs the delete once; a row that is already gone returns 0 and ends the
                    // loop, as does an SQLException.
                    do {
                        result = manager.deleteRequest(requestId);
                    } while (result < 0);
                } catch (SQLException e) {
                    // The SQLException is logged, not rethrown, so the row may stay stored.
                    AppLogger.error(tag, Log.getStackTraceString(e));
                }
            }
        } else if (info.dataList instanceof List) {
            List list = (List) info.dataList;
            if (list != null) {
                for (Object o : list) {
                    // Each element is cast to OperateResult, so any other element type throws
                    // ClassCastException; the scan stops at the first negative code, but the
                    // delete below runs either way.
                    OperateResult result = (OperateResult) o;
                    if (result.code < 0) {
                        break;
                    }
                }
                try {
                    FailedRequestManager manager = new FailedRequestManager();
                    int result = 0;
                    do {
                        result = manager.deleteRequest(requestId);
                    } while (result < 0);
                } catch (SQLException e) {
                    AppLogger.error(tag, Log.getStackTraceString(e));
                }
            }
        }
    }

}
