/*
 * Searches sales opportunities on the server through SalesOppApi. It caches the customer ids of
 * the returned items and stores the items through SalesOppDao before building the page from them.
 * Paging uses the id of the last item as the cursor. searchAll and reset do nothing.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.salesopp.dao.SalesOppDao;
import com.garsadex.pocket.salesopp.net.SalesOppApi;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SalesOppSearchSource extends SearchDispatcher {

    @Override
    public void searchAll(String keyword, Object tag, long cursor, SearchSourceFactory.SearchParams params, SearchCallback callback) {
    }

    @Override
    public void searchPage(String keyword, Object tag, long cursor, int limit, final SearchCallback callback) {
        final SearchCallback.SearchPage page = new SearchCallback.SearchPage();
        // deliver fills page.vo but never calls the callback; the single callback.onResult below
        // passes this same page object once search returns.
        SalesOppApi.search(keyword, limit, cursor, new Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> void deliver(CallbackInfo<T> t) {
                // Items are processed only when handleFailure returns false.
                if (!handleFailure(page, t)) {
                    SearchResult2<SalesOpp> result = (SearchResult2<SalesOpp>) t.data;
                    final List<SalesOpp> items = result.items;
                    if (items != null) {
                        // The set is built from each item's custSid only when getCustomerIds is
                        // called; repeated customers collapse into one entry.
                        cacheCustomerIds(new CustomerIdProvider() {
                            @Override
                            public Set<Long> getCustomerIds() {
                                Set<Long> ids = new HashSet<>();
                                for (SalesOpp c : items) {
                                    ids.add(c.custSid);
                                }
                                return ids;
                            }
                        });
                        try {
                            SalesOppDao.getInstance().batchInsertOrUpdate(items);
                        } catch (SQLException e) {
                            // A storage failure is only logged, and the page is still built from
                            // the items.
                            logError("SalesOppDaoImpl.getInstance().batchInsertOrUpdate", e);
                        }
                    }
                    page.vo = SearchResultVo.SearchVoFactory.fromSalesOpps(items);
                    // The page flag is copied from the response's hasMore.
                    page.vo.flag = result.hasMore;
                }
            }
        });
        callback.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo searchResultVo) {
        // The id of the last item, or -1 when there is no result or it has no sales opportunities.
        return searchResultVo != null && CollectionUtils.isNotEmpty(searchResultVo.salesOpps) ?
                searchResultVo.salesOpps.get(searchResultVo.salesOpps.size() - 1).id : -1;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        // Reports true when fewer than limit items came back.
        return searchResultVo.salesOpps.size() < limit;
    }

    @Override
    public void reset() {
    }
}
