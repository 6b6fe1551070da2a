/*
 * Loads the report list, subscribe type 2, through SubscribeApi. It reads from either the local
 * store or the server depending on status, then copies the CallbackInfo's error, error code and
 * data into a LoaderResult.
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
 * 报表（订阅类型 2）主列表：status 为 false 时取本地的，为 true 时从服务端取（本地的一并发送，只回变化的）。
 */
public class ReportMainLoader extends BaseLoader<LoaderResult<SubscribeLineRspVo>, Object> {

    /**
     * Passed to both SubscribeApi calls to select reports.
     */
    private static final int REPORT_TYPE = 2;

    /** false: 本地加载；true: 服务端加载 */
    public boolean status;

    public ReportMainLoader(Context context, LoaderRequest request, boolean status) {
        super(context, request);
        this.status = status;
    }

    @Override
    public LoaderResult<SubscribeLineRspVo> loadInBackground() {
        // status is a public field, so its value at the moment loadInBackground runs decides the
        // source.
        Callback.CallbackInfo info = status
                ? SubscribeApi.fetchSubscribes(SubscribeApi.createRecordQuery(true), REPORT_TYPE)
                : SubscribeApi.queryLocalSubscribes(REPORT_TYPE);
        LoaderResult<SubscribeLineRspVo> result = new LoaderResult<SubscribeLineRspVo>();
        result.error = info.error;
        result.errorCode = info.errorCode;
        // results stays null whenever data is not a SubscribeLineRspVo, including when it is null.
        // Callers must therefore check for null as well as the error flag.
        if (info.data instanceof SubscribeLineRspVo) {
            result.results = (SubscribeLineRspVo) info.data;
        }
        return result;
    }
}
