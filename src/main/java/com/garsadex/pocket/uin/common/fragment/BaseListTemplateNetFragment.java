/*
 * Runs list loads that come only from a network call on a background task, along with generic
 * sub-tasks keyed by an event number. executeRequest starts a NetLoadTask. Its doInBackground
 * calls createLoadResult for the list event 65280, or runSubTask for any other event. The returned
 * value reaches onPostExecute, which either applies the NetLoadResult to the list or hands the
 * value to onSubTaskResult. New items pass through filterDuplicates, using isSameItem, before they
 * are set or appended, and an empty page turns off pull-up paging.
 */
package com.garsadex.pocket.uin.common.fragment;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 只从网络拉数据, 不考虑本地数据
 */
public abstract class BaseListTemplateNetFragment<T extends Parcelable> extends BaseListRefreshFragment<T> {

    /**
     * Holds the event number and its arg; the task reads both to choose its branch.
     */
    private class NetTaskKey {
        public int what;
        public int arg;

        public NetTaskKey(int what, int arg) {
            this.what = what;
            this.arg = arg;
        }
    }

    protected abstract boolean hasLocalData();

    protected abstract boolean hasNetData();

    private boolean hasTitleText() {
        return !TextUtils.isEmpty(getTitleText());
    }

    protected abstract String getTitleText();

    protected void onExtraData(Object extra) {

    }

    protected boolean isEmptyResult(int error) {
        return false;
    }

    protected void onBeforeLoad() {

    }

    protected boolean isAutoLoad() {
        return true;
    }

    /**
     * list中是否有重复的逻辑
     */
    protected boolean isSameItem(@NonNull T left, @NonNull T right) {
        // With this default no items match, so filtering removes only nulls.
        return false;
    }


    @Override
    protected final boolean isPullLoadMoreEnabled() {
        return hasLocalData();
    }

    @Override
    protected final boolean isAutoLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    protected final boolean isPullRefreshEnabled() {
        return hasNetData();
    }

    /**
     * 继承需要实现的获取网络数据的方法,会运行在子线程中,所以需要自己切换线程
     *
     * @param last 翻页的时候需要传递过来最后一个的id
     */
    protected abstract NetLoadResult createLoadResult(@Nullable Object last);

    protected void onLoadStart() {

    }

    protected void executeRequest(int event, int from, Object... args) {
        // A new task is created for each call. For sub-tasks, args is handed to runSubTask on the
        // background thread.
        NetTaskKey key = new NetTaskKey(event, from);
        NetLoadTask task = new NetLoadTask(key);
        task.execute(args);
    }

    protected final void startLoad() {
        // onLoadStart runs whether or not the automatic first load is started.
        if (isAutoLoad()) {
            // 65280 为列表加载任务; arg: 0 首次加载, 1 加载更多, 2 下拉刷新
            executeRequest(65280, 0);
        }
        onLoadStart();
    }

    @Override
    protected final void onPullRefresh() {
        executeRequest(65280, 2);
        onLoadStart();
        onRefresh();
    }

    @Override
    protected final void onPullLoadMore() {
        // Load-more uses arg 1 and, unlike refresh, skips onLoadStart.
        executeRequest(65280, 1);
        onLoadMore();
    }

    protected void onRefresh() {

    }

    protected void onLoadMore() {

    }

    protected void onSubTask(int event, int from) {

    }

    /**
     * 异步处理完内部任务之后回调
     */
    protected void onSubTaskResult(int event, int from, Object result) {

    }

    protected Object runSubTask(int event, int from, Object[] args) {
        return null;
    }

    @Override
    protected void initData() {
        // For a first load, the loading state is shown by the task's onPreExecute rather than
        // here.
        startLoad();
    }

    @Override
    protected final String getTitle() {
        return getTitleText();
    }

    /**
     * items is replaced with an empty list when null, so result handling can read it without a
     * null check. extra is passed to onExtraData before the items are applied.
     */
    public class NetLoadResult {
        public boolean success;
        public int errorCode;
        public List<T> items;
        public Object extra;

        public NetLoadResult(boolean success, int errorCode, List<T> items, Object extra) {
            this.success = success;
            this.errorCode = errorCode;
            if (items == null) {
                this.items = new ArrayList<T>();
            } else {
                this.items = items;
            }
            this.extra = extra;

        }
    }

    private class NetLoadTask extends BackgroundTask2<Object, Integer, Object> {

        private NetTaskKey key;

        public NetLoadTask(NetTaskKey key) {
            // A null key becomes event 0, which takes the sub-task path.
            this.key = key != null ? key : new NetTaskKey(0, 0);
        }

        @Override
        protected void onPreExecute() {
            if (key.what == 65280) {
                // Only a first load (arg 0) shows the loading state here.
                if (key.arg == 0) {
                    showLoading();
                }
                if (hasLocalData()) {
                    setPullLoadMoreEnabled(true);
                }
            } else {
                onSubTask(key.what, key.arg);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (key.what == 65280) {
                Object lastItemKey = null;
                // For load more, the subclass receives the key of the last shown item to continue
                // from; otherwise it gets null.
                if (key.arg == 1) {
                    //上拉加载
                    T last = getLastItem();
                    if (last != null) {
                        lastItemKey = getItemKey(last);
                    }
                }
                // Must return a NetLoadResult, because onPostExecute casts the result to that type
                // for the list event.
                return createLoadResult(lastItemKey);
            } else {
                return runSubTask(key.what, key.arg, params);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Results that arrive after the activity is detached or finishing are dropped,
            // sub-task results included.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (key.what == 65280) {
                NetLoadResult res = (NetLoadResult) result;
                // Args 0 and 2 replace the list and hide the loading state. No branch here handles
                // arg 3, so such a result has no effect.
                if (key.arg == 0 || key.arg == 2) {
                    hideLoading();
                    if (hasNetData()) {
                        onPullRefreshComplete();
                    }

                    // A true success flag takes the error branch: a first load shows the error
                    // view and a toast unless isEmptyResult holds for the code, while a refresh
                    // shows only the toast. A false flag applies the items and calls onBeforeLoad
                    // only on the first load.
                    if (res.success) {
                        if (key.arg == 0) {
                            if (!isEmptyResult(res.errorCode)) {
                                showErrorView(true);
                                if (shouldShowError(res.errorCode)) {
                                    if (getActivity() != null && !getActivity().isFinishing())
                                        new ErrorMessages().showErrorToast(getActivity(), res.errorCode);
                                }
                            }
                        } else {
                            if (getActivity() != null && !getActivity().isFinishing())
                                new ErrorMessages().showErrorToast(getActivity(), res.errorCode);
                        }
                    } else {
                        if (key.arg == 0) {
                            onBeforeLoad();
                        }
                        onExtraData(res.extra);
                        // The list is replaced, so only nulls and items matching an earlier item
                        // in the same list are removed.
                        removeDuplicates(res.items);
                        setItems(res.items, hasTitleText());
                        // An empty result stops further pull-up paging until the next list load.
                        if (!CollectionUtils.isNotEmpty(res.items)) {
                            setPullLoadMoreEnabled(false);
                        }
                    }

                } else if (key.arg == 1) {
                    onPullLoadMoreComplete();
                    if (res.success) {
                        if (getActivity() != null && !getActivity().isFinishing())
                            new ErrorMessages().showErrorToast(getActivity(), res.errorCode);
                    } else {
                        // Items already shown are filtered out of the new page before appending.
                        filterDuplicates(getItems(), res.items);
                        addItems(res.items);
                        if (!CollectionUtils.isNotEmpty(res.items)) {
                            setPullLoadMoreEnabled(false);
                        }
                    }
                }
            } else {
                onSubTaskResult(key.what, key.arg, result);
            }
        }

    }

    private void removeDuplicates(List<T> items) {
        filterDuplicates(null, items);
    }

    /**
     * Works in place on items. The first pass drops nulls and any later item matching an earlier
     * one, keeping the first. The second pass removes, for each pref item, its first match from
     * items. Example: pref [a] and items [a2, null, b], where a matches a2, gives [b].
     */
    private void filterDuplicates(List<T> pref, List<T> items) {

        if (CollectionUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == null) {
                    AppLogger.info(getClass().getName(), "[distinct]self remove null, i=" + i);
                    items.remove(i);
                    i--;
                } else {
                    for (int j = i + 1; j < items.size(); j++) {
                        if (items.get(j) == null) {
                            AppLogger.info(getClass().getName(), "[distinct]self remove null, j=" + j);
                            items.remove(j);
                            j--;
                            continue;
                        }
                        T left = items.get(i);
                        T right = items.get(j);
                        if (isSameItem(left, right)) {
                            AppLogger.info(getClass().getName(), "[distinct]self compareUseTemplate is true, i=" + i + ", j=" + j + ", left=" + left + ", right=" + right);
                            items.remove(j);
                            j--;
                        }
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(pref)) {
                for (int i = 0; i < pref.size(); i++) {
                    for (int j = 0; j < items.size(); j++) {
                        T left = pref.get(i);
                        T right = items.get(j);

                        if (isSameItem(left, right)) {
                            AppLogger.info(getClass().getName(), "[distinct]prev compareUseTemplate is true, i=" + i + ", j=" + j + ", left=" + left + ", right=" + right);
                            items.remove(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on the background thread during load more, with the last shown item.
     */
    protected abstract Object getItemKey(@NonNull T item);

    private boolean shouldShowError(int err) {
        // Returns true for every code, so whether a first-load toast appears depends only on
        // isEmptyResult.
        return true;
    }

}
