/*
 * Runs a paged network search over leg work records and uses the last record's lwtime as the
 * cursor. For a non-null list, searchPage's callback loads the creators' contacts and the linked
 * customers, then stores the records in the local database. It then builds the page with the
 * server's hasMore flag. nextCursor returns -1 when there is nothing to page from. No state is
 * kept, so reset and searchAll do nothing.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.legwork.dto.LegWorkStatisNet;
import com.garsadex.pocket.legwork.permission.LegWorkDao;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.callback.SearchCallback.SearchPage;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory.SearchParams;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class LegWorkDispatcher extends SearchDispatcher {

    @Override
    public void searchAll(String keyword, Object searchParam, long cursor, SearchParams params, SearchCallback searchResult) {
    }

    @Override
    public void searchPage(String keyword, Object searchExtra, long cursor, int limit, SearchCallback searchResult) {
        final SearchPage page = new SearchPage();
        LegWorkStatisNet.search(keyword, limit, cursor, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (!handleFailure(page, callbackInfo)) {
                    SearchResult2 value = (SearchResult2) callbackInfo.data;
                    final List<LegWork> legWorks = value.items;
                    // A null list skips caching and storing, but a page is still built from it
                    // below.
                    if (legWorks != null) {
                        cacheContactIds(new CreatorProvider() {
                            @Override
                            public Set<String> getCreators() {
                                Set<String> ids = new HashSet<>();
                                for (LegWork legWork : legWorks) {
                                    ids.add(legWork.getCreatedBy());
                                }
                                return ids;
                            }
                        });
                        // cacheCustomerIds drops null and non-positive customer ids before
                        // fetching.
                        cacheCustomerIds(new CustomerIdProvider() {
                            @Override
                            public Set<Long> getCustomerIds() {
                                Set<Long> ids = new HashSet<>();
                                for (LegWork legWork : legWorks) {
                                    ids.add(legWork.customerId);
                                }
                                return ids;
                            }
                        });
                        try {
                            // A database failure is only logged, so the search result still
                            // reaches the caller.
                            LegWorkDao.INSTANCE.batchInsertOrUpdate(legWorks);
                        } catch (SQLException e) {
                            logError("LegWorkDaoImpl.dao.batchInsertOrUpdate", e);
                        }
                    }
                    page.vo = SearchResultVo.SearchVoFactory.forLegWorks(legWorks);
                    // hasMore was already reduced to 1 or 0 by SearchResult2.
                    page.vo.pageInfo = value.hasMore;
                }
            }
        });
        searchResult.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo result) {
        if (result != null && CollectionUtils.isNotEmpty(result.legWorkItems)) {
            LegWork item = result.legWorkItems.get(result.legWorkItems.size() - 1);
            // This lwtime is sent as the cursor of the next searchPage call.
            return item.lwtime;
        }
        return -1;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        return searchResultVo.legWorkItems.size() < limit;
    }

    @Override
    public void reset() {

    }
}
