/*
 * Runs a paged network product search whose cursor is the count of items loaded so far. When no
 * extra is given, searchPage falls back to a ProductSearchExtra built with 1, and it passes that
 * extra's sub type to the API. The callback builds the page from the items and that extra, then
 * adds the page's item count to the static loadedCount. nextCursor returns that count, reset
 * zeroes it, and hasMore always answers true.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_product.net.CrmProductNetApi;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.callback.SearchCallback.SearchPage;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory.SearchParams;
import com.garsadex.pocket.search.extras.ProductSearchExtra;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.search.vo.SearchResultVo;

import java.util.List;

public class ProductDispatcher extends SearchDispatcher {
    /**
     * Static, so one running count is shared by every ProductDispatcher until reset.
     */
    private static int loadedCount = 0;

    @Override
    public void searchAll(String keyword, Object extra, long cursor, SearchParams params, SearchCallback searchResult) {
    }

    @Override
    public void searchPage(String keyword, Object searchExtra, long cursor, int limit, SearchCallback searchResult) {
        final ProductSearchExtra productSearchExtra;
        if (searchExtra == null) {
            productSearchExtra = new ProductSearchExtra(1);
        } else {
            productSearchExtra = (ProductSearchExtra) searchExtra;
        }
        AppLogger.info("productSearchExtra=" + productSearchExtra);
        final SearchPage page = new SearchPage();
        // 游标为已加载的条数
        CrmProductNetApi.search(keyword, (int) cursor, limit, productSearchExtra.getSubType(), new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (!handleFailure(page, callbackInfo)) {
                    SearchResult2 result = (SearchResult2) callbackInfo.data;
                    final List products = result.items;
                    page.vo = SearchResultVo.SearchVoFactory.forProducts(products, productSearchExtra);
                    page.vo.pageInfo = result.hasMore;
                    // For example, pages of 10 and 7 items make the next cursor 17.
                    loadedCount += page.vo.countItems();
                }
            }
        });
        searchResult.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo result) {
        return loadedCount;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        return true;
    }

    @Override
    public void reset() {
        loadedCount = 0;
    }
}
