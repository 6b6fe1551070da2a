/*
 * Runs a paged network search over cloud items and turns each returned page into a SearchResultVo.
 * searchPage sends the keyword, the limit, the cursor, a directory server id and the static
 * lastParentId. Its callback loads the creators' contacts, stores the items locally, checks
 * whether the advanced cloud module grants company power, and then builds the page. nextCursor
 * takes the last row's cloud id as the next cursor and its updateTime as the next lastParentId, so
 * it must run between page requests; reset puts lastParentId back to -1. searchAll does nothing.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.cloud.dao.CloudDao;
import com.garsadex.pocket.cloud.net.CloudNetApi;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.callback.SearchCallback.SearchPage;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory.SearchParams;
import com.garsadex.pocket.search.extras.CloudSearchExtra;
import com.garsadex.pocket.search.result.SearchResult2;
import com.garsadex.pocket.search.vo.SearchCloudLineVo;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class CloudDispatcher extends SearchDispatcher {
    /**
     * Static, so it is shared by every CloudDispatcher instance; -1 means no page has been read
     * since the last reset.
     */
    private static long lastParentId = -1;

    @Override
    public void searchAll(String keyword, Object searchParam, long cursor, SearchParams params, SearchCallback searchResult) {
    }

    @Override
    public void searchPage(String keyword, Object searchExtra, long cursor, int limit,
                           SearchCallback searchResult) {
        CloudSearchExtra cloudSearchExtra = (CloudSearchExtra) searchExtra;
        AppLogger.info("cloudSearchExtra=" + cloudSearchExtra + ", bufferLastParentId=" + lastParentId);
        final SearchPage page = new SearchPage();
        // When no CloudSearchExtra is given, directory server id 1 is sent.
        CloudNetApi.search(keyword, limit, cursor, cloudSearchExtra == null ? 1 : cloudSearchExtra.dirServerId, lastParentId, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                boolean isCompanyPower = false;
                // The result is only built when the callback reports no error; on error
                // page.vo stays unset.
                if (!handleFailure(page, callbackInfo)) {
                    SearchResult2 value = (SearchResult2) callbackInfo.data;
                    final List<Cloud> clouds = value.items;
                    // Creator ids are collected into a set, so duplicates collapse; a null item
                    // list gives an empty set.
                    cacheContactIds(new CreatorProvider() {
                        @Override
                        public Set<String> getCreators() {
                            Set<String> creators = new HashSet<>();
                            if (clouds != null) {
                                for (Cloud cloud : clouds) {
                                    creators.add(cloud.createdBy);
                                }
                            }
                            return creators;
                        }
                    });
                    try {
                        // A database failure is only logged; the page is still built from the
                        // network items.
                        CloudDao.INSTANCE.batchInsertOrUpdate(clouds);
                    } catch (SQLException e) {
                        logError("CloudDaoImpl.dao.batchInsertOrUpdate", e);
                    }
                    // isCompanyPower becomes true only when the module is enabled and its product
                    // config exists with info equal to 1; otherwise it stays false.
                    if (StoreService3.isModuleEnabled(ConfigureModule.DC_ADVANCED_CLOUD)) {
                        ProductConfig productConfig = StoreService3.loadComProductConfig(ConfigureModule.PARA_DC_ADVANCED_CLOUD);
                        if (productConfig != null && productConfig.info == 1) {
                            isCompanyPower = true;
                        }
                    }
                    page.vo = SearchResultVo.SearchVoFactory.forClouds(isCompanyPower, clouds);
                    page.vo.pageInfo = value.hasMore;
                }
            }
        });
        // The same page object filled by deliver is passed on, holding either a result or an error
        // code.
        searchResult.onResult(page);

    }

    @Override
    public long nextCursor(SearchResultVo result) {
        long cursor = -1;
        // A null result or an empty cloud list leaves the cursor at -1 and lastParentId unchanged.
        if (result != null && CollectionUtils.isNotEmpty(result.cloudList)) {
            SearchCloudLineVo last = result.cloudList.get(result.cloudList.size() - 1);
            cursor = last.cloudId;
            lastParentId = last.updateTime;
        }
        return cursor;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        return searchResultVo.cloudList.size() < limit;
    }

    @Override
    public void reset() {
        // Clears the shared parent id so the next searchPage call sends -1 again.
        lastParentId = -1;
    }
}
