/*
 * Deletes one moment on the server and then in the local database, with the inherited result
 * holding the moment's server id. onCompleted sends the delete request with this object as its
 * callback. onSuccess then reads the server's per-item result and either reports an error through
 * deliver or removes the local row.
 */
package com.garsadex.pocket.moment.delete;

import com.garsadex.pocket.common.callback.AsyncRequestCallback;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLog;
import com.garsadex.pocket.moment.net.MomentProtobufNet;
import com.garsadex.pocket.moment.dao.MomentDaoImpl;
import com.garsadex.pocket.moment.vo.MomentDeleteResult;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MomentDelCallback extends AsyncRequestCallback<Long> {
    public MomentDelCallback(FailedRequest failedReq) {
        super(failedReq);
    }

    public MomentDelCallback(int moduleId, FailedRequest.OperateDetailType type, Long data) {
        super(moduleId, type, data);
    }

    @Override
    public <T> void onSuccess(Callback.CallbackInfo<T> info) {
        // Only the first entry of dataList is checked. A failure is reported only when its
        // serverId equals result and its errorCode is non-zero. ALREADY_DELETED still removes the
        // local row, but the error is delivered. An empty list or a zero code removes the row
        // without calling deliver here.
        boolean needShowFailed = false;
        List<T> dataList = info.dataList;
        if (CollectionUtils.isNotEmpty(dataList)) {
            MomentDeleteResult momentDeleteResult = (MomentDeleteResult) dataList.get(0);
            if (momentDeleteResult.serverId == result && momentDeleteResult.errorCode != 0) {
                needShowFailed = true;
                // 已经删除， 执行本地删除
                if(momentDeleteResult.errorCode == ErrorCodes.ALREADY_DELETED){
                    deleteLocalMoment();
                }
            }
        }

        if (needShowFailed) {
            info.error = true;
            info.errorCode = ((MomentDeleteResult) info.dataList.get(0)).errorCode;
            deliver(info);
        } else {
            deleteLocalMoment();
        }
    }

    /**
     * A SQLException is logged and not rethrown, so the caller cannot see that the local delete
     * failed.
     */
    private void deleteLocalMoment() {
        // 删除本地数据
        try {
            MomentDaoImpl.instance.removeMoment(true, result);
        } catch (SQLException e) {
            AppLog.error("[MomentDelCallback.callbackSuccess]ImplDaoInstanceFactory.getMomentDao().deleteByServerId异常", e);
        }
    }

    @Override
    public void onCompleted() {
        // The single id is wrapped in a list, which is the form MomentProtobufNet.del takes.
        List<Long> deletes = new ArrayList<Long>();
        deletes.add(result);
        try {
            MomentProtobufNet.del(deletes, this);
        } catch (IOException e) {
            AppLog.error("[MomentDelCallback.callAgain]MomentProtobufNet.del异常", e);
            // If the request cannot be sent, it is removed from the queue instead of being
            // retried.
            removeFromQueue();
        }
    }
}
