/*
 * Lists the searchable modules and runs each search through a SearchDispatcher from
 * SearchSourceFactory, in one of three modes chosen per SearchType: local only, network only, or
 * local first with a network follow-up. doSearch picks the mode, resets dispatcher state on a
 * first page, and schedules searchLocal on its own thread pool or searchNet on a BackgroundTask.
 * Both work on a copy of a shared page template, convert cursors between page form and dispatcher
 * form, and pass the filled copy to the caller's callback. One call can therefore deliver one
 * result or two.
 */
package com.garsadex.pocket.search.service;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.dispatch.SearchDispatcher;
import com.garsadex.pocket.search.dispatch.SearchSourceFactory;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.search.vo.SearchRosterLineVo;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 跨模块搜索
 */
public class SearchService extends BaseService {

    /** the search's own pool, created lazily in runAsync (hides BaseService.executor) */
    private static ThreadPoolExecutor executor;

    /**
     * Always placed first in the list from getSearchModules, whether or not the app center has
     * synced.
     */
    public static SearchType[] defaultModules = {
            SearchType.ROSTER, SearchType.IM  //通讯录, 消息
    };

    /**
     * AppId的映射表
     */
    public static LinkedHashMap<SearchType, Short> moduleAppIds = new LinkedHashMap<SearchType, Short>();

    static {
        // The LinkedHashMap keeps this insertion order, so the modules that getSearchModules
        // appends come out in this order.
        moduleAppIds.put(SearchType.NOTIFY, (short) 1);
        moduleAppIds.put(SearchType.WORKFLOW, (short) 6);
        moduleAppIds.put(SearchType.CUSTOMER, (short) 54);
        moduleAppIds.put(SearchType.TASK, (short) 52);
        moduleAppIds.put(SearchType.CLOUD, (short) 66);
        moduleAppIds.put(SearchType.WORK_REPORT, (short) 57);
        moduleAppIds.put(SearchType.LEGWORK, (short) 55);
        moduleAppIds.put(SearchType.EXPENSE, (short) 28);
        moduleAppIds.put(SearchType.SALES_OPP, (short) 64);
    }

    /**
     * Example: after a sync where the local apps hold only the built-in app mapped for TASK, the
     * result is ROSTER, IM, TASK; an empty app list leaves only the two defaults.
     */
    public static List<SearchType> getSearchModules() {
        log("SearchService", "getSearchModuleLine", "");
        List<SearchType> modules = new ArrayList();
        Collections.addAll(modules, defaultModules);
        if (!AppCenterService.isAppCenterSynced()) {
            log("SearchService", "getSearchModuleLine", "还没有同步过应用的话，加载全部可支持的模块");
            //同步数据为空的情况
            //如果当前还没有请求过同步数据，需要把所有模块都显示
            for (SearchType st : moduleAppIds.keySet()) {
                modules.add(st);
            }
        } else {
            List<App> apps = AppCenterService.getAppLineLocalSync(true);
            if (CollectionUtils.isNotEmpty(apps)) {
                for (SearchType type : moduleAppIds.keySet()) {
                    if (AppCenterService.containsBuiltInApp(apps, moduleAppIds.get(type))) {
                        modules.add(type);
                    }
                }
            }
        }
        log("SearchService", "getSearchModuleLine", modules);
        return modules;
    }

    /**
     * 清除单个模块的缓存
     *
     * @param searchType 模块类型
     */
    public static void clearCache(SearchType searchType) {
        ArrayList<SearchType> types = new ArrayList<SearchType>();
        types.add(searchType);
        clearCaches(types);
    }


    /**
     * 清除多个模块的缓存
     *
     * @param searchTypes 模块类型
     */
    public static void clearCaches(List<SearchType> searchTypes) {

        if (searchTypes != null) {
            for (SearchType searchType : searchTypes) {
                // Params are null because only reset is called. A fresh dispatcher can still clear
                // paging state because the shown providers keep their cursor in static fields.
                SearchDispatcher searchDispatcher = SearchSourceFactory.create(searchType, null);
                if (searchDispatcher != null) {
                    searchDispatcher.reset();
                }
            }
        }
    }


    /**
     * 全局搜索
     */
    public static void search(SearchType searchType, String keyword, SearchSourceFactory.SearchParams searchParams, SearchCallback.SearchPage prevPage, SearchCallback callback) {
        // Same as doSearch with no extra parameter.
        doSearch(searchType, keyword, null, searchParams, prevPage, callback);
    }


    /**
     * 搜索行为
     */
    public static void doSearch(final SearchType type, final String k, final Object extraParam,
                                final SearchSourceFactory.SearchParams params, final SearchCallback.SearchPage prev, final SearchCallback callback
    ) {
        log("SearchService", "search", "searchType=" + type + ", keyword=" + k + ", extraParam=" + extraParam + ", prevPage=" + (prev != null ? prev.summary() : null));

        // A null keyword stays null; any other keyword loses leading and trailing whitespace
        // before it is compared with prevPage and searched.
        final String keyword = (k == null ? k : k.trim()); // k有可能是null

        final SearchCallback.SearchPage page = new SearchCallback.SearchPage(); // 需要传递的维度都在page中
        SearchCallback.SearchPage prevPage = prev; // prevPage可能在之后被修改

        if (prevPage != null && !prevPage.matches(type, keyword)) {
            prevPage = null; // 模块不匹配或者关键字不匹配都是认为直接第一页搜索
        }

        // 特定企业的通讯录只搜索一页, 搜索第二页直接返回空数据
        if (10000L == AppSession.getCacheTimestamp() && type == SearchType.ROSTER && prevPage != null) {
            log("SearchService", "search", "Acme公司 通讯录只能搜索一页");
            // A follow-up roster page under this cached timestamp value gets an empty roster
            // result on the calling thread, with no dispatcher or background work.
            page.keyword = keyword;
            page.mode = getSearchMode(type);
            page.searchType = type;

            SearchResultVo emptyVo = SearchResultVo.SearchVoFactory.ofRosters(new ArrayList<SearchRosterLineVo>());

            page.vo = emptyVo;
            callback.onResult(page);
            return;
        }

        // 采用异步任务前，首先清除cache, 然后再进行搜索
        if (prevPage == null) {
            // Runs on the calling thread before any task is queued, so a new first page never
            // reuses a cursor left over from an earlier search of this type.
            clearCache(type);
        }


        final SearchCallback.SearchMode mode = getSearchMode(type);
        page.keyword = keyword;
        page.mode = mode;
        page.searchType = type;

        // Background tasks take this copy as the previous page, and null still means a first page.
        final SearchCallback.SearchPage prev2 = (prevPage != null ? prevPage.copy() : null);

        if (mode == SearchCallback.SearchMode.LOCAL_ONLY) {
            // 仅搜索本地
            runAsync(new Runnable() {
                @Override
                public void run() {
                    // checkFlag true lets the local result's flag reach the caller.
                    searchLocal(type, keyword, extraParam, params, prev2, callback, page, true);
                }
            }, callback, page);
        } else if (mode == SearchCallback.SearchMode.LOCAL_AND_NET) {
            // A follow-up page whose previous page still had more goes straight to the network,
            // continuing from prevPage.nextStartIndex; params must be non-null here for
            // params.limit.
            if (prevPage != null && prevPage.hasMore) {
                runOnAsyncTask(new Runnable() {
                    @Override
                    public void run() {
                        searchNet(type, keyword, extraParam, params.limit, prev2, callback, page, false);
                    }
                }, callback, page);
            } else {
                // Example: with limit 20 and a local page of 8 items with hasMore true, the local
                // page reaches the caller first, then searchNet asks for 12 items starting from
                // cursor 0.
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // 先搜索本地, 数量不足或者错误时再搜索网络
                        searchLocal(type, keyword, extraParam, params, prev2, new SearchCallback() {
                            @Override
                            public void onResult(SearchCallback.SearchPage result) {
                                callback.onResult(result);
                                if (result.hasMore) {
                                    runOnAsyncTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            searchNet(type, keyword, extraParam, adjustCount(type, params.limit, result), prev2, callback, page, true);
                                        }
                                    }, callback, page);
                                } else {
                                    log("SearchService", "search", "本地搜索条数满足分页条数，不再请求网络");
                                }
                            }
                        }, page, false);
                    }
                }, callback, page);
            }
        } else if (mode == SearchCallback.SearchMode.NET_ONLY) {
            // Each page comes from the network, using the cursor from prev2, or 0 when there is no
            // previous page.
            runOnAsyncTask(new Runnable() {
                               @Override
                               public void run() {
                                   // 仅搜索网络
                                   searchNet(type, keyword, extraParam, params.limit, prev2, callback, page, false);
                               }
                           }, callback, page
            );
        }
    }

    private static void searchLocal(
            final SearchType type, final String keyword, final Object extraParam,
            final SearchSourceFactory.SearchParams params, final SearchCallback.SearchPage prevPage, final SearchCallback callback, final SearchCallback.SearchPage page,
            final boolean checkFlag // true时沿用本地结果的flag
    ) {
        log("SearchService", "searchLocal", "searchType=" + type + ", keyword=" + keyword + ", extraParam=" + extraParam + ", prevPage=" + (prevPage != null ? prevPage.summary() : null) + ", count=" + params.limit);

        // prevPage is the snapshot from doSearch, and null means a first page at cursor 0.
        long startCursor = (prevPage == null ? 0L : prevPage.nextStartIndex); // 本次请求的cursor是上一次回调的nextStartIndex
        final SearchCallback.SearchPage copy = page.copy(); // 注意了这里进行copy, 不要动到外面的数据
        copy.source = SearchCallback.SearchSource.LOCAL;

        // When no dispatcher exists for the type, the callback is never invoked for this call.
        final SearchDispatcher dispatcher = SearchSourceFactory.create(type, params);
        if (dispatcher != null) {
            // nextStartIndex是提供给外层使用的， 内层使用的是和后台定义的cursor
            long innerCursor = dispatcher.toQueryCursor(startCursor); // 向内层分发的cursor需要转化层内层合适的意义
            // Local search goes through searchAll with the caller's params; toQueryCursor and
            // toPageCursor translate between the page cursor and the dispatcher's own cursor.
            dispatcher.searchAll(keyword, extraParam, innerCursor, params, new SearchCallback() {
                @Override
                public void onResult(SearchCallback.SearchPage result) {
                    copy.error = result.error;
                    copy.errorCode = result.errorCode;
                    if (!result.error) {
                        copy.vo = result.vo;
                        // flag becomes 1 only when checkFlag is true and the local vo has flag 1,
                        // so in the local-then-network path it is always 0.
                        if (checkFlag && result.vo.flag == 1) {
                            copy.flag = 1;
                        } else {
                            copy.flag = 0;
                        }
                        // 外层使用的数据，需要进行加工后传递出去
                        copy.prevStartIndex = (prevPage == null ? 0L : prevPage.nextStartIndex);
                        // nextCursor can change dispatcher state as well as return a value; the
                        // work-report provider stores its createdTime cursor there.
                        copy.nextStartIndex = dispatcher.toPageCursor(dispatcher.nextCursor(copy.vo));

                        log("SearchService", "searchLocal", "nextPageStartIndex=" + copy.nextStartIndex);
                        // This value decides in doSearch whether the network follow-up runs.
                        copy.hasMore = dispatcher.hasMore(copy.vo); // 本地搜索用一个模块各自的方式判断
                    }

                    log("SearchService", "searchLocal", "cloneSearchCallbackInfo=" + copy);
                    callback.onResult(copy);
                }
            });
        }
    }

    private static void searchNet(
            final SearchType type, final String keyword, final Object extraParam,
            final int count, final SearchCallback.SearchPage prevPage, final SearchCallback callback, final SearchCallback.SearchPage page,
            final boolean costPage // true时从头开始请求网络
    ) {
        log("SearchService", "searchNet", "searchType=" + type + ", keyword=" + keyword + ", extraParam=" + extraParam + ", prevPage=" + (prevPage != null ? prevPage.summary() : null) + ", count=" + count);

        // When costPage is true the cursor is 0 whatever prevPage holds, which is how the
        // local-then-network path asks for the network page from the start.
        long startCursor = (costPage ? 0L : (prevPage == null ? 0L : prevPage.nextStartIndex)); // 本次请求的cursor是上一次回调的nextStartIndex
        final SearchCallback.SearchPage copy = page.copy(); // 注意了这里进行copy, 不要动到外面的数据
        copy.source = SearchCallback.SearchSource.NET;
        // Nothing later in this method changes it, so every network page reports hasMore as true.
        copy.hasMore = true; // 默认有更多的

        // Without a network the call ends here with error code 3 and networkError set, and no
        // dispatcher is created.
        if (!NetChangeReciver.isNetworkAvailable()) {
            // 网络错误
            copy.networkError = true;
            copy.error = true;
            copy.errorCode = 3;
            log("SearchService", "searchNet", "cloneSearchCallbackInfo=" + copy);
            callback.onResult(copy);
            return;
        }

        // A new params object that carries only the limit count replaces the caller's params for
        // the network dispatcher.
        final SearchSourceFactory.SearchParams searchParams = (new SearchSourceFactory.SearchParams.SearchParamsBuilder().setLimit(count).build());
        final SearchDispatcher dispatcher = SearchSourceFactory.create(type, searchParams);
        if (dispatcher != null) {
            try {
                // nextStartIndex是提供给外层使用的， 内层使用的是和后台定义的cursor
                long innerCursor = dispatcher.toQueryCursor(startCursor); // 向内层分发的cursor需要转化层内层合适的意义
                dispatcher.searchPage(keyword, extraParam, innerCursor, count, new SearchCallback() {
                    @Override
                    public void onResult(SearchCallback.SearchPage result) {
                        copy.error = result.error;
                        copy.errorCode = result.errorCode;
                        if (result.error) {
                            // These three codes mark networkError; 3 is also the code set above
                            // when no network is available.
                            if (result.errorCode == 9
                                    || result.errorCode == 3
                                    || result.errorCode == 4
                                    ) {
                                copy.networkError = true;
                            }
                        } else {
                            copy.vo = result.vo;
                            // 外层使用的数据，需要进行加工后传递出去
                            copy.prevStartIndex = (prevPage == null ? 0L : prevPage.nextStartIndex);
                            copy.nextStartIndex = dispatcher.toPageCursor(dispatcher.nextCursor(copy.vo));
                            // Unlike searchLocal, the dispatcher's flag is always copied through.
                            copy.flag = result.vo.flag;
                            log("SearchService", "searchNet", "nextPageStartIndex=" + copy.nextStartIndex);
                        }

                        log("SearchService", "searchNet", "cloneSearchCallbackInfo=" + copy);
                        callback.onResult(copy);
                    }
                });
            } catch (Exception e) {
                logException(e);
                copy.error = true;
                copy.errorCode = 15;
                callback.onResult(copy);
            }
        }

    }

    /**
     * 调整搜索的条目数
     *
     * @param type   模块类型
     * @param count  预期可以搜索的集合大小
     * @param netPg  本地返回的网页数据
     * @return 最终的值
     */
    private static int adjustCount(SearchType type, int count, SearchCallback.SearchPage netPg){
        // Example: count 20 after a local page of 8 items gives 12, while TASK keeps 20. The page
        // passed in is the local result.
        if (SearchType.TASK == type) {
            return count;
        }
        return count - netPg.vo.countItems();
    }


    /**
     * 根据搜索类型获取搜索模式
     *
     * @param st SearchType
     * @return 根据不同的<code>SearchType</code>返回对应的{@link SearchCallback.SearchMode}
     */
    private static SearchCallback.SearchMode getSearchMode(SearchType st) {
        SearchCallback.SearchMode searchMode;

        // Example: ROSTER is not listed, so it falls to LOCAL_AND_NET, while IM and AT_MEMBER are
        // local only.
        switch (st) {
            //本地搜索
            case IM:
                searchMode = SearchCallback.SearchMode.LOCAL_ONLY;
                break;
            // 这些模块目前只走网络搜索
            case NOTIFY:
            case WORK_REPORT:
            case LEGWORK:
            case CLOUD:
            case SALES_OPP:

            case SCHEDULE: // 目前缓存都是本地不支持搜索
            case EXPENSE:

            case WORKFLOW :
            case TASK :
            case CONTRACT :
            case PRODUCT :
            case WORKTRACK_STAFF : // 外勤应用签到人员没有限制搜索个数，搜索结果为网络搜索
                searchMode = SearchCallback.SearchMode.NET_ONLY;
                break;
            case AT_MEMBER:
                searchMode = SearchCallback.SearchMode.LOCAL_ONLY;
                break;
            default:
                searchMode = SearchCallback.SearchMode.LOCAL_AND_NET;
        }
        return searchMode;
    }

    /**
     * 使用独立的线程池来进行操作
     */
    private static void runAsync(final Runnable task, final SearchCallback callback, final SearchCallback.SearchPage page) {
        // The pool is created lazily and created again if it has been shut down. With an unbounded
        // queue, tasks wait in the queue once the three core threads are busy instead of growing
        // the pool toward five.
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(3, 5, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    logException(e);
                    // On an exception the shared page template, not a copy, is marked with error
                    // 15 and delivered, so the caller may receive it after earlier results from
                    // the same search.
                    if (callback != null) {
                        page.error = true;
                        page.errorCode = 15;
                        callback.onResult(page);
                    }
                }
            }
        });
    }

    private static void runOnAsyncTask(final Runnable task, final SearchCallback callback, final SearchCallback.SearchPage page) {
        // Same error handling as runAsync, but each task runs on a new BackgroundTask instead of
        // the pool.
        new BackgroundTask() {

            @Override
            protected void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    logException(e);
                    if (callback != null) {
                        page.error = true;
                        page.errorCode = 15;
                        callback.onResult(page);
                    }
                }
            }
        }.start();
    }

    public static ProductStatus getGlobalSearchStatus() {
        // Reads the global search status from the store service.
        return StoreService3.getProductStatus(ConfigureModule.GLOBAL_SEARCH_STATUS);
    }
}
