/*
 * Runs a paged roster search through RealTimeDataRepository, turns the returned contacts into a
 * SearchResultVo page, and offers a helper that drops repeated roster lines between pages. The
 * next-page cursor lives in a static field: searchPage sets it, nextCursor reads it and reset
 * clears it, so every instance shares it. SearchService clears it by calling reset on a freshly
 * created dispatcher before a first page.
 */
package com.garsadex.pocket.search.dispatch;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CancelableResult;
import com.garsadex.pocket.search.callback.SearchCallback;
import com.garsadex.pocket.search.vo.SearchResultVo;
import com.garsadex.pocket.search.vo.SearchRosterLineVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;

import java.util.List;

/**
 * 对通讯录
 */
public class RosterSearchProvider extends SearchDispatcher {

    /**
     * Zero means start from the beginning, and it falls back to zero whenever a result carries no
     * requestId.
     */
    private static long lastCursor = 0L;

    @Override
    public void searchAll(String keyword, Object params, long cursor, final SearchSourceFactory.SearchParams searchParams, final SearchCallback callback) {
    }

    @Override
    public void searchPage(String keyword, Object params, long cursor, int count, final SearchCallback callback) {
        final SearchCallback.SearchPage page = new SearchCallback.SearchPage();
        // The anonymous callback fills page in place, and page is handed to callback.onResult once
        // searchRoster returns; when handleFailure returns true, vo is left unset.
        RealTimeDataRepository.searchRoster(keyword, cursor, count, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                if (!handleFailure(page, info)) {
                    CancelableResult result = (CancelableResult) info.data;

                    page.vo = SearchResultVo.SearchVoFactory.ofRosters(result.contacts);
                    lastCursor = result.requestId == null ? 0 : result.requestId;
                    // Example: five contacts with requestId -1 give flag 1, while five contacts
                    // with requestId 40 give flag 0 and a cursor of 40.
                    boolean noMore = (result.contacts == null || result.contacts.isEmpty()) || (result.requestId != null && result.requestId == -1);
                    page.vo.flag = noMore ? 1 : 0;
                }
            }
        });
        callback.onResult(page);
    }

    @Override
    public long nextCursor(SearchResultVo vo) {
        return lastCursor;
    }

    @Override
    public boolean hasMore(SearchResultVo vo) {
        return true; // 本地搜索都是有更多的
    }

    @Override
    public void reset() {
        lastCursor = 0L;
    }

    /**
     * Edits newLineVos in place: first it removes nulls and later equal copies inside it, then it
     * strips leading entries that repeat oldLineVos; oldLineVos is only read.
     */
    public static void removeDuplicates(List<SearchRosterLineVo> oldLineVos, List<SearchRosterLineVo> newLineVos) {
        if (CollectionUtils.isNotEmpty(newLineVos)) {
            // 会存在本地返回的结果中如果新的数组不为空且含有null，添加一个判断
            for (int i = 0; i < newLineVos.size(); i++) {
                // Stepping the index back after a remove keeps the element that slid into that
                // slot from being skipped, and the inner loop keeps the first of any equal
                // entries.
                if (newLineVos.get(i) == null) {
                    newLineVos.remove(i);
                    i--;
                    continue;
                }

                for (int j = i + 1; j < newLineVos.size(); j++) {
                    if (newLineVos.get(j) == null) {
                        newLineVos.remove(j);
                        j--;
                        continue;
                    }

                    if (newLineVos.get(i).equals(newLineVos.get(j))) {
                        newLineVos.remove(j);
                        j--;
                    }
                }
            }

            // 因为排序的oldLineVos看成是有序的，最后的"相同"都可能存在于头或者尾部
            if (CollectionUtils.isNotEmpty(oldLineVos)) {
                for (int i = 0; i < oldLineVos.size(); i++) {
                    // Example: old [A,B,C] and new [B,C,D]: A does not match B, B removes B, C
                    // removes C, leaving [D]. Only the head of newLineVos is compared, and
                    // oldLineVos must hold no null.
                    if (0 < newLineVos.size() && oldLineVos.get(i).equals(newLineVos.get(0))) {
                        newLineVos.remove(0);
                    }
                }
            }

        }
    }
}
