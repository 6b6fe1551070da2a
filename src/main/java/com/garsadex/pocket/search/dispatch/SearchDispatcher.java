/*
 * Defines the common contract for per-module search dispatchers and the helpers they share. Each
 * subclass runs a local search in searchAll or a network search in searchPage and reports the
 * outcome through a SearchCallback as a SearchPage. It then derives the next cursor from that
 * result and clears its own paging state in reset. The shared helpers copy callback errors into a
 * page and start loading the contacts and customers that result items refer to. The page size is
 * set through setLimit and read by subclasses.
 */
package com.garsadex.pocket.search.dispatch;

import android.text.TextUtils;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.callback.SearchCallback.SearchPage;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory.SearchParams;
import com.garsadex.pocket.search.vo.SearchResultVo;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 搜索调度工具
 */
public abstract class SearchDispatcher {
    /**
     * 分页大小
     */
    protected int limit;
    /**
     * 另外需要缓存的id
     */
    public LinkedHashSet<Long> ids = new LinkedHashSet();

    /**
     * Prefixes the message with a fixed tag and passes the exception to the app log.
     */
    protected void logError(String msg, Exception e) {
        AppLogger.error("[SearchService]SearchDiapatcher异常： " + msg, e);
    }

    /**
     * Returns true on error, after copying the error flag and code into page, so callers build a
     * result only when it returns false.
     */
    protected boolean handleFailure(SearchPage page, Callback.CallbackInfo callbackInfo) {
        if (callbackInfo.error) {
            page.error = true;
            page.errorCode = callbackInfo.errorCode;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only non-null, positive ids are fetched. A null set skips the call, while a set that filters
     * down to nothing still calls fetchCustomers with an empty set.
     */
    protected void cacheCustomerIds(CustomerIdProvider provider) {
        Set<Long> ids = provider.getCustomerIds();
        if (ids != null) {
            Set<Long> idsParam = new HashSet<>();
            for (Long value : ids) {
                if (value != null && value > 0) {
                    idsParam.add(value);
                }
            }
            CustomerService.fetchCustomers(idsParam);
        }
    }

    /**
     * Creator ids arrive as strings: empty ones are skipped, unparseable ones are printed and
     * skipped, and only positive values are kept. For example, "12", "", "abc" and "-3" leave just
     * 12.
     */
    protected void cacheContactIds(CreatorProvider provider) {
        Set<String> ids = provider.getCreators();
        if (ids != null) {
            Set<Long> idsParam = new HashSet<>();
            for (String value : ids) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        long id = Long.valueOf(value);
                        if (id > 0) {
                            idsParam.add(id);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            ContactService.loadContacts(idsParam);
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * A null or empty set changes nothing; the linked set keeps first-insertion order and drops
     * repeats.
     */
    public void addIds(LinkedHashSet<Long> ids){
        if(ids!=null && ids.size()>0){
            this.ids.addAll(ids);
        }
    }

    /**
     * 对搜索游标特殊处理。
     *
     * @param cursor 需要特殊处理的游标
     */
    public long toPageCursor(long cursor) {
        // Returns the cursor unchanged, as toQueryCursor also does; none of the dispatchers here
        // override either method.
        return cursor;
    }

    /**
     * 对搜索游标特殊处理。
     *
     * @param cursor 需要特殊处理的游标
     */
    public long toQueryCursor(long cursor) {
        return cursor;
    }

    /**
     * 获取下一次的分页查询游标
     */
    public abstract long nextCursor(SearchResultVo searchResult);

    /**
     * 重新设置
     */
    public abstract void reset();

    /**
     * 分页本地搜索
     *
     * @param keyword      关键字
     * @param extra        特殊参数
     * @param cursor       游标（对于类型可能为时间）
     * @param params       搜索参数
     * @param searchResult 搜索结果回调
     */
    public abstract void searchAll(String keyword, Object extra, long cursor, SearchParams params,
                                   SearchCallback searchResult);

    /**
     * 分页网络搜索
     *
     * @param keyword      关键字
     * @param extra        特殊参数
     * @param cursor       游标
     * @param limit        分页大小
     * @param searchResult 搜索结果回调
     */
    public abstract void searchPage(String keyword, Object extra, long cursor, int limit,
                                    SearchCallback searchResult);

    /**
     * 是否有更多下一页
     */
    public abstract boolean hasMore(SearchResultVo result);


    /**
     * Supplies a page's creator ids as strings for cacheContactIds.
     */
    interface CreatorProvider {

        public Set<String> getCreators();
    }

    /**
     * Supplies a page's customer ids for cacheCustomerIds, which filters out null entries.
     */
    interface CustomerIdProvider {

        public Set<Long> getCustomerIds();
    }
}
