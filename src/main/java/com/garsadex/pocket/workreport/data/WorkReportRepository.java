/*
 * Searches work reports on the server by keyword, one page per call. The request carries the
 * current did and user id, the keyword and the page size, plus the last item of the previous page
 * as a cursor. The response is converted to WrkReport objects and delivered in a SearchResult2
 * together with a flag saying whether another page may follow.
 */
package com.garsadex.pocket.workreport.data;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.protobuf.PB_WRSearchReq;
import com.garsadex.pocket.protobuf.PB_WRSearchRsp;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作汇报的服务端搜索.
 */
public class WorkReportRepository {

    /** 工作汇报服务 */
    private static final short SERVER_WORKREPORT = 57;

    /** 按关键字搜索汇报 (服务类型 57) */
    private static final int WR_SEARCH = 0x3900000C;

    /**
     * 按关键字搜索汇报, 在调用线程上发送. prevId/prevDate 为上一页最后一条的 id 和日期(第一页为 0);
     * callback 的 data 为 SearchResult2&lt;WrkReport&gt;, hasMore 为服务端是否还有.
     */
    public static void searchWorkReports(final String keyword, final long prevId, final long prevDate, final int count,
                                         Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_WRSearchReq req = new PB_WRSearchReq();
                req.did = MoaApplication.getInstance2().getCurrentDid();
                req.pid = MoaApplication.getInstance2().getCurrentUserId();
                req.keyword = keyword;
                req.count = count;
                // The cursor fields are left unset for the first page, when prevId is 0.
                if (prevId > 0) {
                    req.prev_wrid = prevId;
                    req.prev_wrdate = prevDate;
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_WRSearchRsp rsp = new Wire().parseFrom(in, PB_WRSearchRsp.class);
                // A null result code counts as success. Any nonzero code goes to the callback as
                // an error, and nothing is converted.
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                List<WrkReport> items = WrkReportConverter.fromPbWorkReportList(rsp.wrs);
                if (items == null) {
                    items = new ArrayList<WrkReport>();
                }
                // The server's end flag wins when present. Without it, a full page means more may
                // follow: with count 20, 20 items give true and 7 give false.
                boolean hasMore = rsp.end != null ? !rsp.end : items.size() >= count;
                CallbackUtils.successCallback(cb, new SearchResult2<WrkReport>(items, hasMore));
            }
        }.send(SERVER_WORKREPORT, WR_SEARCH, callback);
    }
}
