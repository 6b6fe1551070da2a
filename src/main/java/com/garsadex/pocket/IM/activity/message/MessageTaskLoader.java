/*
 * Loads message-list rows on a background thread, with the int passed at construction choosing the
 * source: 1 loads all IM rows, 2 loads subscription rows and 4 loads report rows, each straight
 * from MessageCacheService. Types 3 and 5 reload subscription or report rows. If their refresh
 * interval has passed, they fetch the server's subscriptions, keep only lines with status 1, and
 * drop cached rows whose sid matches none of those lines' imPid values. When the server returns
 * none, the cached latest entry of that kind is deleted and null is delivered. Any other type
 * delivers null.
 */
package com.garsadex.pocket.IM.activity.message;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.subscribe.model.SubscribeApi;
import com.garsadex.pocket.subscribe.vo.SubscribeLineRspVo;
import com.garsadex.pocket.subscribe.vo.SubscribeLineVo;

import java.util.ArrayList;
import java.util.List;

public class MessageTaskLoader extends AsyncTaskLoader<Object> {
    private int loadType;

    public MessageTaskLoader(Context context, int loadType) {
        super(context);
        this.loadType = loadType;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start runs loadInBackground again.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {
        List<ImListVO> vos = null;
        if (loadType == 1) {
            MessageCacheService service = new MessageCacheService();
            vos = service.getAllImList();
        } else if (loadType == 2) {
            MessageCacheService service = new MessageCacheService();
            vos = service.getSubscriptionList();
        } else if (loadType == 3) {
            // Skips the sync while SubscribeApi does not allow a refresh and delivers null, as vos
            // is still unset here.
            if (!SubscribeApi.isRefreshAllowed()) {
                AppLogger.warn("MessageTaskLoader", "同步商品订阅信息时间小于12个小时");
                return vos;
            }

            MessageCacheService service = new MessageCacheService();
            vos = service.getSubscriptionList();
            if (vos == null || vos.isEmpty()) {
                return vos;
            }
            try {
                // The second argument is 1 here and 2 in the report branch; a null response or
                // missing data ends with vos set to null.
                Callback.CallbackInfo callbackInfo = SubscribeApi.fetchSubscribes(null, 1);
                if (callbackInfo != null && callbackInfo.data != null) {
                    List<SubscribeLineVo> localSubscribeLines = ((SubscribeLineRspVo) callbackInfo.data).subscribes;
                    if (localSubscribeLines == null || localSubscribeLines.isEmpty()) {
                        service.deleteLatestOfType(ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST);
                        vos = null;
                        return vos;
                    }
                    // Collects every non-null line whose status is not 1 and then removes them, so
                    // only status 1 lines and null entries remain; e.g. statuses [1, 0, 1] leave
                    // the two status 1 lines.
                    List<SubscribeLineVo> tmp = new ArrayList<SubscribeLineVo>();
                    for (SubscribeLineVo line : localSubscribeLines) {
                        if (line == null) {
                            continue;
                        }

                        if (line.status == 1) {
                            continue;
                        }
                        tmp.add(line);
                    }

                    if (tmp.size() > 0) {
                        localSubscribeLines.removeAll(tmp);
                    }
                    // If nothing with status 1 is left, the latest subscription entry is deleted
                    // from the cache and null is delivered.
                    if (localSubscribeLines.isEmpty()) {
                        service.deleteLatestOfType(ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST);
                        vos = null;
                        return vos;
                    }
                    // The refresh is recorded only once a non-empty filtered list exists; the
                    // empty and null-response paths return without recording it.
                    new DataRefreshService().markRd();
                    this.removeUnmatchedItems(service, vos, localSubscribeLines, true, 1);
                } else {
                    vos = null;
                }
            } catch (Exception e) {
                // On any exception the error is logged, and vos is delivered as it stood when the
                // exception happened.
                AppLogger.error("exception", e);
            }
        } else if (loadType == 4) {
            MessageCacheService service = new MessageCacheService();
            vos = service.getReportList();
        } else if (loadType == 5) {
            // Passes 12 * 60 * 60 * 1000 = 43,200,000 ms, i.e. 12 hours, to DataRefreshService to
            // decide whether a report sync is due.
            if (!new DataRefreshService().shouldRefreshRe(12 * 60 * 60 * 1000L)) {
                AppLogger.warn("MessageTaskLoader", "同步商品订阅信息时间小于12个小时");
                return vos;
            }

            MessageCacheService service = new MessageCacheService();
            vos = service.getReportList();
            if (vos == null || vos.isEmpty()) {
                return vos;
            }

            try {
                Callback.CallbackInfo callbackInfo = SubscribeApi.fetchSubscribes(null, 2);
                if (callbackInfo != null && callbackInfo.data != null) {
                    List<SubscribeLineVo> localSubscribeLines = ((SubscribeLineRspVo) callbackInfo.data).subscribes;
                    if (localSubscribeLines == null || localSubscribeLines.isEmpty()) {
                        service.deleteLatestOfType(ImListVO.ImType.REPORT_IN_MESSAGE_MAIN_LIST);
                        vos = null;
                        return vos;
                    }

                    // Same status filter as the subscription branch; only status 1 lines take part
                    // in matching.
                    List<SubscribeLineVo> tmp = new ArrayList<SubscribeLineVo>();
                    for (SubscribeLineVo line : localSubscribeLines) {
                        if (line == null) {
                            continue;
                        }

                        if (line.status == 1) {
                            continue;
                        }
                        tmp.add(line);
                    }

                    if (tmp.size() > 0) {
                        localSubscribeLines.removeAll(tmp);
                    }
                    if (localSubscribeLines.isEmpty()) {
                        service.deleteLatestOfType(ImListVO.ImType.REPORT_IN_MESSAGE_MAIN_LIST);
                        vos = null;
                        return vos;
                    }

                    // Records the report refresh, then prunes report rows with fromType 2.
                    new DataRefreshService().markRe();
                    this.removeUnmatchedItems(service, vos, localSubscribeLines, true, 2);
                } else {
                    vos = null;
                }
            } catch (Exception e) {
                AppLogger.error("exception", e);
            }
        }
        return vos;
    }

    /**
     * 移除不在订阅列表中的会话; 列表被清空且clearTemp为true时, 删除对应类型的最新消息.
     */
    private void removeUnmatchedItems(MessageCacheService service, List<ImListVO> vos, List<SubscribeLineVo> subs, boolean clearTemp,
            int fromType) {
        // Copies each non-null sub's imPid into an array sized to the whole list, filling from
        // index 0.
        long[] sublist = new long[subs.size()];
        int i = 0;
        for (SubscribeLineVo sub : subs) {
            if (sub == null) {
                continue;
            }

            sublist[i] = sub.imPid;
            ++i;
        }

        if (sublist.length > 0) {
            List<ImListVO> temp = new ArrayList<ImListVO>();
            // Each row is checked against every id, so the cost grows with rows times
            // subscriptions; e.g. ids [5, 9] and rows with sid [5, 7] mark only the sid 7 row for
            // removal.
            for (ImListVO vo : vos) {
                // 过滤无效的列表信息
                if (vo == null) {
                    continue;
                }

                boolean flag = false;
                for (long id : sublist) {
                    if (vo.sid == id) {
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    temp.add(vo);
                }
            }

            // 清理无效数据
            if (temp.size() > 0) {
                // Removes rows from the caller's list in place, which is the same list
                // loadInBackground returns.
                vos.removeAll(temp);
                // The latest entry of the matching type is deleted only when pruning empties the
                // list: fromType 1 for subscriptions, 2 for reports.
                if (vos.size() == 0) {
                    if (clearTemp) {
                        if (fromType == 1) {
                            service.deleteLatestOfType(ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST);
                        } else if (fromType == 2) {
                            service.deleteLatestOfType(ImListVO.ImType.REPORT_IN_MESSAGE_MAIN_LIST);
                        }
                    }
                }
            }
        }
    }
}
