/*
 * Fetches recommendation data asynchronously, sending the cached version to
 * OprtManRequests.fetchRecommendAsync, or 0 when there is no cache. It converts the protobuf reply
 * to a RecommendGetResult and hands it to the caller's callback. When the info is newer than the
 * cached copy, it then stores it as JSON in personal configuration. The caller's callback gets one
 * delivery per response: the received error info, the converted result, or a new error info if
 * conversion fails before delivery.
 */
package com.garsadex.pocket.reply.callback2;

import com.google.gson.Gson;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.protobuf.PB_RecommendGetRsp;
import com.garsadex.pocket.roster.activity.recommend.RecommendGetResult;
import com.garsadex.pocket.roster.activity.recommend.RecommendInfo;
import com.garsadex.pocket.statistics.net.OprtManRequests;

/**
 * 刷新推荐信息，有更新时存入本地配置
 *
 */
public class RecommendCacheLoader {

    public static void fetch(final RecommendInfo cached, final Callback callback) {
        OprtManRequests.fetchRecommendAsync(cached == null ? 0 : cached.getVersion(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> ci) {
                if (ci.error) {
                    callback.deliver(ci);
                    return;
                }

                boolean delivered = false;
                try {
                    RecommendGetResult result = RecommendGetResult.convertPBGetRsp((PB_RecommendGetRsp) ci.data);

                    // 回调
                    CallbackInfo<RecommendGetResult> info = new CallbackInfo<RecommendGetResult>();
                    info.data = result;
                    // The flag is set before delivering, so an exception thrown by the caller's
                    // callback, or later by the save, is caught without sending a second, error
                    // delivery.
                    delivered = true;
                    callback.deliver(info);

                    // 如果有更新，就存起来
                    RecommendInfo newRi = result.recommendInfo;
                    // Saves only on a strictly higher version: with cached version 3, a result at
                    // version 3 is skipped and one at version 4 is written.
                    if (newRi != null && (cached == null || cached.getVersion() < newRi.getVersion())) {
                        String json = new Gson().toJson(newRi);
                        PersonalConfigureService.saveConfigureJson(ConfigureModule.RECOMMEND_CACHE, json);
                    }
                } catch (Exception e) {
                    if (!delivered) {
                        CallbackInfo<RecommendGetResult> err = new CallbackInfo<RecommendGetResult>();
                        err.error = true;
                        callback.deliver(err);
                    }
                }
            }
        });
    }
}
