/*
 * Runs a paged work-report search through WorkReportRepository, records the creators of the
 * returned reports for contact caching, stores the reports through WrkReportDao and wraps them in
 * a SearchResultVo. Paging uses two cursors: the serverId of the last report, which nextCursor
 * returns, and its createdTime, which nextCursor stores in a static field that the next searchPage
 * passes on. So nextCursor has to run on each page before the following searchPage, and reset
 * clears only the createdTime cursor.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.search.vo.SearchWrkReportLineVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workreport.c.WrkReportDao;
import com.garsadex.pocket.workreport.data.WorkReportRepository;
import com.garsadex.pocket.workreport.pojo.WrkReport;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 对工作报告
 */
class WorkReportSearchProvider extends SearchDispatcher {

    private static long lastCursor = 0L;

    @Override
    public void searchAll(String keyword, Object params, long cursor, SearchSourceFactory.SearchParams searchParams, final SearchCallback callback) {

    }

    @Override
    public void searchPage(String keyword, Object params, long cursor, final int count, final SearchCallback callback) {
        final SearchCallback.SearchPage page = new SearchCallback.SearchPage();
        // cursor is the serverId that nextCursor returned, and lastCursor adds the createdTime of
        // that same report, or 0 for a first page.
        WorkReportRepository.searchWorkReports(keyword, cursor, lastCursor, count, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                if (!handleFailure(page, info)) {
                    final SearchResult2 result = (SearchResult2) info.data;
                    final List<WrkReport> items = result.items;

                    cacheContactIds(new SearchDispatcher.CreatorProvider() {
                        @Override
                        public Set<String> getCreators() {
                            // A HashSet, so a person who created several reports is listed once.
                            Set<String> ids = new HashSet<>();
                            for (WrkReport item : items) {
                                ids.add(item.createdBy);
                            }
                            return ids;
                        }
                    });

                    // save
                    try {
                        // A failed save is only logged, so the page is still built and delivered.
                        WrkReportDao.getInstance().saveBatch(items);
                    } catch (SQLException e) {
                        logError("WrkReportImpl.getInstance().batchInsertOrUpdate", e);
                    }

                    page.vo = SearchResultVo.SearchVoFactory.ofReports(items);
                    page.vo.flag = result.hasMore;
                }
            }
        });
        callback.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo vo) {
        // Returns -1 when vo is null or holds no reports, and lastCursor then keeps its old value.
        // Example: a last report with serverId 812 and createdTime 1700 returns 812 and sets
        // lastCursor to 1700.
        long startIndex = -1L;
        if (vo != null && CollectionUtils.isNotEmpty(vo.workReportList)) {
            SearchWrkReportLineVo lastVo = vo.workReportList.get(vo.workReportList.size() - 1);
            startIndex = lastVo.report.serverId;
            lastCursor = lastVo.report.createdTime;
        }
        return startIndex;
    }

    @Override
    public boolean hasMore(SearchResultVo vo) {
        // True when the page holds fewer reports than limit; vo and its workReportList must not be
        // null.
        return vo.workReportList.size() < limit;
    }

    @Override
    public void reset() {
        lastCursor = 0L;
    }
}
