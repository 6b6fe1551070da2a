/*
 * Searches chat messages in the local database in a single pass. searchAll queries one-to-one and
 * group text messages with the same keyword, cursor and limit, and merges both into one page.
 * nextCursor always returns emptyCursor, so a second searchAll call with that cursor gets an empty
 * page without touching the database. hasMore is always false, and searchPage and reset do
 * nothing.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.callback.SearchCallback.SearchPage;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory.SearchParams;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;

class ImDispatcher extends SearchDispatcher {

    /**本地搜索完成的标志*/
    public long emptyCursor = 65535L;

    @Override
    public void searchAll(String keyword, Object extra, long cursor, SearchParams params, SearchCallback searchResult) {
        SearchPage page = new SearchPage();
        try {
            // The sentinel cursor yields an empty IM page built from two null lists.
            if(cursor==emptyCursor){
                page.vo = SearchResultVo.SearchVoFactory.forIm(null,null);
            }else {
                page.vo = SearchResultVo.SearchVoFactory.forIm(IMUserMessageDaoImpl.INSTANCE.searchTxtMessages(keyword, cursor, params.limit),
                        GroupChatMessageDaoImpl.instance.searchTextMessages(keyword, cursor, params.limit));
                // pageInfo is 1 when no message matched and 0 otherwise.
                if (!CollectionUtils.isNotEmpty(page.vo.imList)) {
                    page.vo.pageInfo = 1;
                } else {
                    page.vo.pageInfo = 0;
                }
            }
        } catch (SQLException e) {
            logError("CustomerDaoImpl.dao.searchGlobal", e);
            page.error = true;
            // A failure in either query is reported as error code 11, with no result set.
            page.errorCode = 11;
        }
        searchResult.onResult(page);
    }

    @Override
    public void searchPage(String keyword, Object searchExtra, long cursor, int limit, SearchCallback searchResult) {

    }

    @Override
    public long nextCursor(SearchResultVo result) {
        return emptyCursor;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        return false;
    }

    @Override
    public void reset() {

    }
}
