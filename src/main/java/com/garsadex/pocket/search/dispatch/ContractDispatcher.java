/*
 * Runs a paged network contract search in which the cursor is the running count of contracts
 * loaded so far. searchPage passes that count to the API, builds the page from the returned items,
 * and adds their number to the static loadedCount. nextCursor returns that count and reset zeroes
 * it. hasMore always answers true, and searchAll does nothing.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_contract.net.ContractApi;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.callback.SearchCallback.SearchPage;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory.SearchParams;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.search.vo.SearchResultVo;

import java.util.List;

public class ContractDispatcher extends SearchDispatcher {
    /**
     * Static, so it is shared by every ContractDispatcher; for example, pages of 20 and 15 items
     * leave it at 35, which becomes the next cursor.
     */
    private static int loadedCount = 0;

    @Override
    public void searchAll(String keyword, Object extra, long cursor, SearchParams params, SearchCallback searchResult) {
    }

    @Override
    public void searchPage(String keyword, Object searchExtra, long cursor, int limit, SearchCallback searchResult) {
        AppLogger.info("contractSearchExtra=" + searchExtra);
        final SearchPage page = new SearchPage();
        // 游标为已加载的条数
        ContractApi.searchContract(keyword, (int) cursor, limit, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (!handleFailure(page, callbackInfo)) {
                    SearchResult2 value = (SearchResult2) callbackInfo.data;
                    final List contracts = value.items;
                    page.vo = SearchResultVo.SearchVoFactory.forContracts(contracts);
                    page.vo.pageInfo = value.hasMore;
                    // A null item list counts as zero, so the running total does not change.
                    int count = contracts == null ? 0 : contracts.size();
                    loadedCount += count;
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
