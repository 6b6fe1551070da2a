/*
 * Runs a paged network search over expense processes, using the last item's submit time as the
 * cursor. searchPage puts the keyword, cursor and limit into a TimeKeyRequest. Its callback loads
 * the contacts of each process starter and builds the page, setting pageInfo to 1 when nothing
 * came back and to 0 otherwise. nextCursor returns -1 when there are no items. searchAll and reset
 * do nothing, so no state is kept between calls.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.expenses.net.ExpenseProtobufNet;
import com.garsadex.pocket.expenses.net.request.TimeKeyRequest;
import com.garsadex.pocket.expenses.net.response.ProcessListResponse;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.callback.SearchCallback.SearchPage;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory.SearchParams;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ExpenseDispatcher extends SearchDispatcher {

    @Override
    public void searchAll(String keyword, Object extra, long cursor, SearchParams params, SearchCallback searchResult) {
    }

    @Override
    public void searchPage(String keyword, Object searchExtra, long cursor, int limit, SearchCallback searchListener) {
        final SearchPage page = new SearchPage();
        TimeKeyRequest request = new TimeKeyRequest();
        request.key = keyword;
        // A cursor of 0 or below, such as the -1 returned by nextCursor, leaves request.time at
        // its default.
        if (cursor > 0) {
            request.time = cursor;
        }
        // A negative limit is likewise left out of the request.
        if (limit >= 0) {
            request.limit = limit;
        }
        ExpenseProtobufNet.search(request, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (!handleFailure(page, callbackInfo)) {
                    ProcessListResponse value = (ProcessListResponse) callbackInfo.data;
                    final List<ProcessListResponse.ProcessListItem> items = value.data;
                    // Contact caching is skipped for a null or empty list; the page is still built
                    // below.
                    if (CollectionUtils.isNotEmpty(items)) {
                        cacheContactIds(new CreatorProvider() {
                            @Override
                            public Set<String> getCreators() {
                                Set<String> ids = new HashSet<>();
                                for (ProcessListResponse.ProcessListItem item : items) {
                                    // The numeric starter id is turned into a string here and
                                    // parsed back to a long in cacheContactIds, which drops values
                                    // of 0 or below.
                                    ids.add(String.valueOf(item.startUserId));
                                }
                                return ids;
                            }
                        });
                    }
                    page.vo = SearchResultVo.SearchVoFactory.forExpenses(items);
                    // pageInfo 1 marks an empty page, and 0 marks a page with items.
                    if (!CollectionUtils.isNotEmpty(page.vo.expenseItems)) {
                        page.vo.pageInfo = 1;
                    } else {
                        page.vo.pageInfo = 0;
                    }
                }
            }
        });
        searchListener.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo result) {
        if (result != null && CollectionUtils.isNotEmpty(result.expenseItems)) {
            ProcessListResponse.ProcessListItem item = result.expenseItems.get(result.expenseItems.size() - 1);
            // The next cursor is the last item's submitTime, sent back as request.time on the
            // next call.
            return item.submitTime;
        }
        return -1;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        return searchResultVo.expenseItems.size() < limit;
    }

    @Override
    public void reset() {

    }


}
