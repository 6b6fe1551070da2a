/*
 * Searches schedules on the server with a protobuf request through ScheduleProtoService, then
 * stores the returned schedules locally and builds the page. Continuation takes two values: the
 * cursor, a schedule time of the last row, and the static prevMdTime, the last row's mdtime.
 * nextCursor sets both, so it must run before the next searchPage for that page to continue. A
 * first page (cursor of zero or less) and reset clear prevMdTime.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.AttachmentVO;
import com.garsadex.pocket.protobuf.PB_SdSearchReq;
import com.garsadex.pocket.protobuf.PB_SdSearchRsp;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.transform.ScheduleProtoService;
import com.garsadex.pocket.schedule.transform.ScheduleTransform;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.search.vo.SearchScheduleLineVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.List;

class ScheduleSearchSource extends SearchDispatcher {
    /**
     * mdtime of the last row from the most recent nextCursor call, shared by all instances.
     */
    private static long prevMdTime = 0;

    @Override
    public void searchAll(String keyword, Object tag, long cursor, SearchSourceFactory.SearchParams params, SearchCallback callback) {
    }

    @Override
    public void searchPage(String keyword, Object tag, long cursor, int limit, final SearchCallback callback) {

        if (cursor <= 0) {
            prevMdTime = 0;
        }

        final SearchCallback.SearchPage page = new SearchCallback.SearchPage();

        PB_SdSearchReq send = new PB_SdSearchReq();
        send.keyword = keyword;

        // Continuation fields are sent only when both values are known; a positive cursor with
        // prevMdTime still 0 is sent as a first-page request.
        if (cursor > 0 && prevMdTime > 0) {
            send.prev_sdtime = cursor;
            send.prev_mdtime = prevMdTime;
        }
        // A negative limit leaves count unset in the request.
        if (limit >= 0) {
            send.count = limit;
        }

        new ScheduleProtoService().search(send, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> t) {
                if (!handleFailure(page, t)) {
                    PB_SdSearchRsp rsp = (PB_SdSearchRsp) t.data;
                    List<Schedule> items = ScheduleTransform.fromSdInfoList(rsp.sds, (ScheduleTransform.EntityCallback) null);
                    if (items != null) {
                        for (Schedule item : items) {
                            // Each schedule gets an attachment view derived from its own
                            // attachments before saving.
                            item.attachmentVo = AttachmentVO.fromAttachments(item.attachments);
                        }
                    }
                    try {
                        ScheduleDaoImpl.instance.saveAll(items);
                    } catch (SQLException e) {
                        // A save failure is only logged; the page is still built.
                        logError("ScheduleDaoImpl.dao.insertOrUpdate", e);
                    }

                    // rsp.end is wrapped in a SearchResult2, and the page flag comes from its
                    // hasMore.
                    SearchResult2<Schedule> result = new SearchResult2<>(items, rsp.end);
                    page.vo = SearchResultVo.SearchVoFactory.fromSchedules(items);
                    page.vo.flag = result.hasMore;
                }
            }
        });
        // deliver never calls the callback; this call passes the same page object that deliver
        // fills.
        callback.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo searchResultVo) {
        // Uses the last row's nextScheduleTime when positive, else its endTime (e.g.
        // nextScheduleTime 0, endTime 5000 gives 5000), and saves that row's mdtime for the next
        // request. Returns -1 when there are no rows.
        long cursor = -1;
        if (searchResultVo != null && CollectionUtils.isNotEmpty(searchResultVo.scheduleList)) {
            SearchScheduleLineVo vo = searchResultVo.scheduleList.get(searchResultVo.scheduleList.size() - 1);
            cursor = vo.nextScheduleTime > 0 ? vo.nextScheduleTime : vo.endTime;
            prevMdTime = vo.mdtime;
        }
        return cursor;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        // Reports true when fewer than limit schedules came back.
        return searchResultVo.scheduleList.size() < limit;
    }

    @Override
    public void reset() {
        prevMdTime = 0;
    }
}
