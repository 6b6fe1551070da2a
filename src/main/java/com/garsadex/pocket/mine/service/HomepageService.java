/*
 * Loads the homepage sections through HomepageRepository on the calling thread, sorts them, and
 * wraps them in a result object. A runtime failure is logged and marked as an error instead of
 * being thrown.
 */
package com.garsadex.pocket.mine.service;

import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.data.HomepageRepository;
import com.garsadex.pocket.mine.vo.WebItemVo;

import java.util.Collections;
import java.util.List;

/**
 * 企业主页的内容 (见 HomepageRepository), 在调用线程上读出.
 */
public final class HomepageService {

    private static final String TAG = "HomepageService";

    private HomepageService() {
    }

    /** 主页内容, 按 position 排序; 结果的 dataList (与 list 同一份) 为内容列表. */
    @SuppressWarnings("unchecked")
    public static CallbackResult<WebItemVo> loadHomepageItems() {
        CallbackResult<WebItemVo> result = new CallbackResult<WebItemVo>();
        try {
            List<WebItemVo> items = HomepageRepository.loadItems();
            // Sorts in place by the items' natural order, so the loaded list must be modifiable.
            Collections.sort(items);
            result.dataList = items;
        } catch (RuntimeException e) {
            AppLogger.error(TAG, "load homepage", e);
            // dataList stays unset on error.
            result.isError = true;
        }
        return result;
    }
}
