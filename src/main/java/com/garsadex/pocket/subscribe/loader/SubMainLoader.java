/*
 * Loads the subscription-account list, subscribe type 1, through SubscribeApi. The refreshing
 * flag, passed to BaseLoader by the constructor, chooses a server fetch over the local query. The
 * CallbackInfo's error, error code and data are then copied into a LoaderResult.
 */
package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.subscribe.model.SubscribeApi;
import com.garsadex.pocket.subscribe.vo.SubscribeLineRspVo;

/**
 * 订阅号（订阅类型 1）主列表：refreshing 为 false 时取本地的，为 true 时从服务端取（本地的一并发送，只回变化的）。
 */
public class SubMainLoader extends BaseLoader<LoaderResult<SubscribeLineRspVo>, Object> {

    /**
     * Passed to both SubscribeApi calls to select subscription accounts.
     */
    private static final int SUBSCRIBE_TYPE = 1;

    public SubMainLoader(Context context, LoaderRequest request, boolean refreshing) {
        // refreshing is handed to the BaseLoader constructor; loadInBackground reads the inherited
        // field.
        super(context, request, refreshing);
    }

    @Override
    public LoaderResult<SubscribeLineRspVo> loadInBackground() {
        Callback.CallbackInfo info = refreshing
                ? SubscribeApi.fetchSubscribes(SubscribeApi.createRecordQuery(true), SUBSCRIBE_TYPE)
                : SubscribeApi.queryLocalSubscribes(SUBSCRIBE_TYPE);
        LoaderResult<SubscribeLineRspVo> result = new LoaderResult<SubscribeLineRspVo>();
        result.error = info.error;
        result.errorCode = info.errorCode;
        // Null data, or data of any other type, leaves results null.
        if (info.data instanceof SubscribeLineRspVo) {
            result.results = (SubscribeLineRspVo) info.data;
        }
        return result;
    }
}
