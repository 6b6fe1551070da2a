/*
 * Searches customers in the local database in searchAll and on the server in searchPage, with the
 * two sharing static state. searchAll clears the list of loaded server ids on the first page and
 * then records every customer it returns. searchPage sends that list to the server together with
 * the stored pageIndex and lastSourceId. Both set the page cursor to the incoming cursor plus the
 * number of customers returned, which nextCursor reads back; reset clears all three static fields.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.dao.CustomerEditField;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.callback.SearchCallback.SearchPage;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory.SearchParams;
import com.garsadex.pocket.search.vo.CustomerSearchResult;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class CustomerDispatcher extends SearchDispatcher {
    /**
     * Static and shared by every instance; it can hold repeats, because addLoadedIds appends
     * without checking.
     */
    private static List<Long> loadedIds = new ArrayList<>();
    private static int pageIndex = 0;
    /**
     * -1 means no server answer has been seen since reset; in that case the FOLLOW list type's
     * search code is sent as the search type instead.
     */
    private static int lastSourceId = -1;

    @Override
    public void searchAll(String keyword, Object searchParam, long cursor, SearchParams params, SearchCallback searchResult) {
        SearchPage page = new SearchPage();
        try {
            // params must not be null, because its limit is read here.
            List<Customer> customers = CustomerDaoImpl.dao.search(keyword, cursor, params.limit);
            // 第一页时清空已加载的id
            if (cursor <= 0) {
                loadedIds.clear();
            }
            addLoadedIds(customers);
            page.vo = SearchResultVo.SearchVoFactory.forCustomers(customers);
            // For example, cursor 20 with 10 customers found gives a next cursor of 30.
            page.vo.cursor = page.vo.customers.size() + cursor;
        } catch (SQLException e) {
            logError("CustomerDaoImpl.dao.searchGlobal", e);
            // A SQL failure is reported as error code 11, with no result set.
            page.error = true;
            page.errorCode = 11;
        }
        searchResult.onResult(page);
    }

    @Override
    public void searchPage(String keyword, Object searchExtra, long cursor, int limit, SearchCallback searchResult) {
        final SearchPage page = new SearchPage();

        try {
            CustomerService.searchCustomersRemote(loadedIds,
                    CustomerListType.FOLLOW,
                    CustomerSearchResult.toProtoSearchType(lastSourceId < 0 ? CustomerSearchResult.toSearchCode(CustomerListType.FOLLOW) : lastSourceId),
                    keyword,
                    limit,
                    CustomerEditField.DEFAULT,
                    -1,
                    pageIndex,
                    new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> callbackInfo) {
                            if (!handleFailure(page, callbackInfo)) {
                                CustomerSearchResult searchResult = (CustomerSearchResult) callbackInfo.data;
                                if (searchResult != null) {
                                    // Stores the response's totalCount, which is used as the
                                    // search type on the next searchPage call.
                                    lastSourceId = searchResult.totalCount;
                                    List<Customer> customers = searchResult.customers;
                                    if (CollectionUtils.isNotEmpty(customers)) {
                                        addLoadedIds(customers);
                                    }
                                    // This runs even when the list is empty, so every successful
                                    // answer yields a page.
                                    page.vo = SearchResultVo.SearchVoFactory.forCustomers(customers);
                                    page.vo.pageInfo = searchResult.pageIndex;
                                    page.vo.cursor = cursor + page.vo.customers.size();
                                }
                            }
                        }
                    });
        } catch (IOException e) {
            logError("CustomerService.searchByNet", e);
            page.error = true;
            // An IOException from starting the request is reported as error code 10.
            page.errorCode = 10;
        }
        searchResult.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo result) {
        // Reads back the cursor written by searchAll or searchPage; the stored value must be a
        // Long for this cast to succeed.
        return (Long) result.cursor;
    }

    @Override
    public boolean hasMore(SearchResultVo searchResultVo) {
        return searchResultVo.customers.size() < limit;
    }

    @Override
    public void reset() {
        loadedIds.clear();
        pageIndex = 0;
        lastSourceId = -1;
    }

    /**
     * Appends each customer's serverId; a null or empty list adds nothing.
     */
    private void addLoadedIds(List<Customer> customers) {
        if (CollectionUtils.isNotEmpty(customers)) {
            for (Customer customer : customers) {
                loadedIds.add(customer.serverId);
            }
        }
    }

}
