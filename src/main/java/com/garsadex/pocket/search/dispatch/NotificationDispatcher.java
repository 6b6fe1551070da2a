/*
 * Runs a paged network search over notifications and uses the last result's server id as the next
 * cursor. For a non-null list, searchPage's callback loads the creators' contacts and saves the
 * notifications locally. It then builds the page with the server's hasMore flag. nextCursor
 * returns -1 for a null or empty result. searchAll and reset do nothing, so paging depends only on
 * the cursor the caller passes back.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.net.NotificationNetApi;
import com.garsadex.pocket.notify.pojo.Notification;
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

class NotificationDispatcher extends SearchDispatcher {
    @Override
    public void searchAll(String keyword, Object searchParam, long cursor, SearchParams params, SearchCallback searchResult) {
    }

    @Override
    public void searchPage(String keyword, Object searchExtra, long cursor, int limit, SearchCallback searchResult) {
        final SearchPage page = new SearchPage();
        NotificationNetApi.search(keyword, limit, cursor, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                if (!handleFailure(page, callbackInfo)) {
                    page.vo = new SearchResultVo();
                    SearchResult2 value = (SearchResult2) callbackInfo.data;
                    final List<Notification> notifications = value.items;
                    // With a null list, caching and saving are skipped; the page is still built
                    // below.
                    if (notifications != null) {
                        cacheContactIds(new CreatorProvider() {
                            @Override
                            public Set<String> getCreators() {
                                Set<String> ids = new HashSet<>();
                                for (Notification notification : notifications) {
                                    // Creator ids that are empty, non-numeric or not positive are
                                    // dropped later, in cacheContactIds.
                                    ids.add(notification.getCreatedBy());
                                }
                                return ids;
                            }
                        });
                        try {
                            // A save failure is only logged and does not mark the page as an
                            // error.
                            NotificationDaoImpl.instance.batchSave(notifications);
                        } catch (SQLException e) {
                            logError("NotificationDaoImpl.mNotificationDao.batchInsertOrUpdate", e);
                        }
                    }
                    page.vo = SearchResultVo.SearchVoFactory.forNotifications(notifications);
                    // pageInfo holds 1 when the server reported more results and 0 otherwise.
                    page.vo.pageInfo = value.hasMore;
                }
            }
        });
        searchResult.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo result) {
        if (result != null && CollectionUtils.isNotEmpty(result.notificationItems)) {
            Notification item = result.notificationItems.get(result.notificationItems.size() - 1);
            // This server id is passed as the cursor to the next searchPage call.
            return item.getServerId();
        }
        return -1;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        return searchResultVo.notificationItems.size() < limit;
    }

    @Override
    public void reset() {

    }
}
