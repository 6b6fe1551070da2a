/*
 * Sends count and search requests to the field-work service and turns the protobuf replies into
 * app objects. getStatis sends one count request per selected id, in order. Each successful reply
 * adds one key to a shared list, and the loop stops at the first error its per-request callback
 * records. Only when the loop ends without an error are all keys reported together. search sends
 * one request per page and converts each returned PB_Legwork through LegWorkRepository before
 * delivering it.
 */
package com.garsadex.pocket.legwork.dto;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.protobuf.PB_GetLegworksNumByTimeReq;
import com.garsadex.pocket.protobuf.PB_GetLegworksNumByTimeRsp;
import com.garsadex.pocket.protobuf.PB_Legwork;
import com.garsadex.pocket.protobuf.PB_SearchLegworksReq;
import com.garsadex.pocket.protobuf.PB_SearchLegworksRsp;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 外勤统计和搜索的网络请求，在调用线程上发送。
 */
public class LegWorkStatisNet {

    /** 外勤服务 */
    private static final short SERVER_LEGWORK = 55;

    /**
     * 统计时间段内各成员（flag 为 true 时各部门）的外勤数，callback 的 data 为 ReplyQuery，
     * 每个 key 的 subId 为成员（部门）id、statisValue 为外勤数。companyId 大于 0 时成员的统计限于该部门；
     * 没有给出成员时统计 userId 本人；targetRange 大于 0 时只统计前 targetRange 个。任一请求失败即回调该错误。
     */
    public static void getStatis(final long userId, final long startTime, final long endTime, List memberIds,
                                 final boolean flag, final long companyId, int targetRange, Callback callback)
            throws IOException {
        // Filled by the anonymous requests below, one key per successful reply, in the order the
        // ids are sent.
        final List<ReplyQuery.QueryKey> keys = new ArrayList<ReplyQuery.QueryKey>();
        List<Long> ids = new ArrayList<Long>();
        if (memberIds != null) {
            // Entries that are not Long are dropped silently, so [3L, "x", 5L] becomes [3, 5] and
            // an Integer id would be dropped too.
            for (Object id : memberIds) {
                if (id instanceof Long) {
                    ids.add((Long) id);
                }
            }
        }
        // In member mode (flag false) with no usable ids, the caller's own userId is counted. In
        // department mode with no ids, no request is sent and an empty result is delivered.
        if (ids.isEmpty() && !flag && userId > 0) {
            ids.add(userId);
        }
        // A targetRange of 0 or less means no cap; ids [3, 5, 8] with targetRange 2 keep [3, 5].
        // subList is a view, and the backing list is not changed afterwards.
        if (targetRange > 0 && ids.size() > targetRange) {
            ids = ids.subList(0, targetRange);
        }
        // Single-element arrays let the anonymous callback write the error back, because captured
        // locals must be final.
        final int[] error = new int[1];
        final boolean[] failed = new boolean[1];
        for (final Long id : ids) {
            new ProtoRequest2() {
                @Override
                public Message buildRequest() {
                    PB_GetLegworksNumByTimeReq req = new PB_GetLegworksNumByTimeReq();
                    // In department mode the id goes into did. In member mode it goes into uid,
                    // with companyId sent as did only when positive, which narrows the member's
                    // count to that department.
                    if (flag) {
                        req.did = id;
                    } else {
                        req.uid = id;
                        if (companyId > 0) {
                            req.did = companyId;
                        }
                    }
                    req.stime = startTime;
                    req.etime = endTime;
                    return req;
                }

                @Override
                public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                    PB_GetLegworksNumByTimeRsp rsp = new Wire().parseFrom(in, PB_GetLegworksNumByTimeRsp.class);
                    // A missing result is treated as success, and a missing num as a count of 0.
                    if (rsp.result == null || rsp.result == 0) {
                        // the statistics screen shows a key's startTime as the count, its endTime as the length (none here)
                        ReplyQuery.QueryKey key = new ReplyQuery.QueryKey(id, rsp.num == null ? 0 : rsp.num, 0);
                        key.statisValue = key.startTime;
                        keys.add(key);
                    } else {
                        CallbackUtils.errorCallback(cb, rsp.result);
                    }
                }
            }.send(SERVER_LEGWORK, ProtocolCodes.LW_GET_LEGWORKS_NUM_BY_TIME, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        failed[0] = true;
                        error[0] = info.errorCode;
                    }
                }
            });
            // Checked right after each send, so the loop stops at the first failing id only if
            // send has delivered its callback before returning. Keys already gathered are then
            // dropped and only the error code is reported.
            if (failed[0]) {
                CallbackUtils.errorCallback(callback, error[0]);
                return;
            }
        }
        // Reached only when no send reported an error; keys.size() is passed as the total.
        CallbackUtils.successCallback(callback, new ReplyQuery(keys, keys.size(), null, 0L));
    }

    /**
     * 按关键字搜索外勤，cursor 为上一页最后一条的外勤时间（0 为第一页）；callback 的 data 为 SearchResult2&lt;LegWork&gt;
     */
    public static void search(final String keyword, final int limit, final long cursor, Callback callback) {
        // Each call sends a single page request and keeps no state between pages, so the caller
        // must carry the cursor from the previous page.
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SearchLegworksReq req = new PB_SearchLegworksReq();
                req.keyword = keyword;
                req.count = limit;
                // A cursor of 0 or less leaves prev_lwtime unset, which asks for the first page.
                if (cursor > 0) {
                    req.prev_lwtime = cursor;
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SearchLegworksRsp rsp = new Wire().parseFrom(in, PB_SearchLegworksRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    List<LegWork> works = new ArrayList<LegWork>();
                    // A reply with no legworks gives an empty page rather than an error.
                    if (rsp.legworks != null) {
                        for (PB_Legwork pb : rsp.legworks) {
                            works.add(LegWorkRepository.toLegWork(pb));
                        }
                    }
                    // The flag passed is the inverse of the server's end: end=false gives true,
                    // end=true gives false, and a missing end gives false.
                    CallbackUtils.successCallback(cb, new SearchResult2<LegWork>(works, rsp.end == null ? Boolean.FALSE : !rsp.end));
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }.send(SERVER_LEGWORK, ProtocolCodes.LW_SEARCH_LEGWORKS, callback);
    }
}
