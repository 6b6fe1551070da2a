package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.subscriptonnumber.SubMessageActivity;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.subscribe.model.SubscribeApi;
import com.garsadex.pocket.subscribe.presenter.PublicAccountPresenter;

import java.sql.SQLException;
import java.util.Map;

/**
 * type 1: 订阅号详情 (local first, from the server when status is true), LoaderResult of
 * SubscribeDetailVo; type 2: 通知设置, the ContactGroup of the public account (push flag);
 * type 3: 通知更新, refreshes the detail from the server; type 4: refreshes the subscribes behind
 * the public accounts in SubMessageActivity.SubscribeParams.
 */
public class SubscribeDetailLoader extends BaseLoader<Object, Object> {

    private static final String TAG = "SubscribeDetailLoader";

    /** false: the first (local) load; true: the load from the server. */
    public boolean status;

    private final int type;

    public SubscribeDetailLoader(Context context, LoaderRequest request, boolean status, int type) {
        super(context, request);
        this.status = status;
        this.type = type;
    }

    @Override
    public Object loadInBackground() {
        if (request == null) {
            return null;
        }
        switch (type) {
            case 1:
                return loadDetail(request.startId);
            case 2:
                return loadPushSetting();
            case 3:
                return toResult(SubscribeApi.fetchDetail(request.startId));
            case 4:
                refreshPublicAccounts();
                return null;
            default:
                return null;
        }
    }

    private LoaderResult<Object> loadDetail(long subscribeId) {
        Callback.CallbackInfo info = status ? SubscribeApi.fetchDetail(subscribeId) : SubscribeApi.getDetail(subscribeId);
        // Nothing stored locally yet: go to the server right away.
        if (!status && !info.error && info.data == null) {
            status = true;
            info = SubscribeApi.fetchDetail(subscribeId);
        }
        return toResult(info);
    }

    private Object loadPushSetting() {
        if (!(request.data instanceof PublicAccountPresenter)) {
            return null;
        }
        long publicAccountId = ((PublicAccountPresenter) request.data).mapToPublicAccountId(request.startId);
        if (publicAccountId <= 0) {
            return null;
        }
        try {
            return ContactGroupDao.INSTANCE.queryContactGroup(publicAccountId, ApplicationUtils.getServerId());
        } catch (SQLException e) {
            AppLogger.error(TAG, e);
            return null;
        }
    }

    private void refreshPublicAccounts() {
        if (!(request.data instanceof SubMessageActivity.SubscribeParams)) {
            return;
        }
        SubMessageActivity.SubscribeParams params = (SubMessageActivity.SubscribeParams) request.data;
        for (Map.Entry<Long, Long> entry : ImConfig.typeToServerId.entrySet()) {
            if (entry.getValue() != null && params.serverIds.contains(entry.getValue())) {
                SubscribeApi.fetchDetail(entry.getKey());
            }
        }
    }

    private static LoaderResult<Object> toResult(Callback.CallbackInfo info) {
        LoaderResult<Object> result = new LoaderResult<Object>();
        result.error = info.error;
        // The server reports a removed subscribe with its own code; the screens check DATA_DELETED.
        result.errorCode = info.errorCode == com.garsadex.pocket.common.config.ErrorCodes.SUBSCRIBE_DELETED
                ? com.garsadex.pocket.common.config.ErrorCodes.DATA_DELETED : info.errorCode;
        result.results = info.data;
        return result;
    }
}
