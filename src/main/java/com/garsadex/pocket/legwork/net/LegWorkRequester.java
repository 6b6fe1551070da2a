/*
 * Fetches per-day totals of copied-to field-work records. The request is built on the caller's
 * thread but sent from a BackgroundTask, so requestCopyToRecords returns at once and the callback
 * arrives from that task. Each day record in the reply becomes a LegWorkOrder carrying the day,
 * the count and the read flag, and the list is sorted before delivery.
 */
package com.garsadex.pocket.legwork.net;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.legwork.vo.LegWorkOrder;
import com.garsadex.pocket.protobuf.PB_GetCcTotalReq;
import com.garsadex.pocket.protobuf.PB_GetCcTotalRsp;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 外勤抄送记录的请求。
 */
public class LegWorkRequester {

    /** 外勤服务 */
    private static final short SERVER_LEGWORK = 55;

    /**
     * 在后台按天取抄送给我（self 为 true 时为我的）的外勤记录，每页 count 天，time 为上一页最后一天（0 为第一页）。
     * callback 的 dataList 为 LegWorkOrder：id 为当天，type 为外勤数，selected 为已读。
     */
    public static void requestCopyToRecords(final boolean self, final int count, final long time, final Callback callback) {
        // Built outside the task so the anonymous class captures the final parameters; only send
        // runs in the background.
        final ProtoRequest2 request = new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetCcTotalReq req = new PB_GetCcTotalReq();
                // BY_COUNT with count asks for a page of count days. prev_day is set only when
                // time is positive, so a time of 0 requests the first page.
                req.type = PB_GetCcTotalReq.PB_Type.BY_COUNT;
                req.count = count;
                if (time > 0) {
                    req.prev_day = time;
                }
                req.isreport = self;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetCcTotalRsp rsp = new Wire().parseFrom(in, PB_GetCcTotalRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    List<LegWorkOrder> orders = new ArrayList<LegWorkOrder>();
                    if (rsp.daycnts != null) {
                        for (PB_GetCcTotalRsp.PB_Record r : rsp.daycnts) {
                            // Entries without a day are skipped because the day becomes the
                            // order's id. A missing lwcount becomes 0 and a missing read flag
                            // becomes false.
                            if (r == null || r.day == null) {
                                continue;
                            }
                            LegWorkOrder order = new LegWorkOrder();
                            order.id = r.day;
                            order.type = r.lwcount == null ? 0 : r.lwcount;
                            order.selected = r.read != null && r.read;
                            orders.add(order);
                        }
                        // Sorted by LegWorkOrder's own ordering; when daycnts is absent, an empty
                        // list is delivered.
                        Collections.sort(orders);
                    }
                    CallbackUtils.successCallback(cb, orders);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        };
        new BackgroundTask() {
            @Override
            public void run() {
                request.send(SERVER_LEGWORK, ProtocolCodes.LW_GET_CC_TOTAL, callback);
            }
        }.start();
    }
}
