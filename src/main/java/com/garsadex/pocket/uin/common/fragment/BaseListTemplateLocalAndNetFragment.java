/*
 * Runs list loads that combine a local stage and a network stage on a background task, along with
 * generic sub-tasks identified by an event number. executeRequest packs the event and arg into a
 * key and starts a LocalAndNetLoadTask. For the list event 65280 the task calls createLoadResult
 * and then createNetLoadResult; other events go to runSubTask and then onSubTaskResult. List
 * results are applied to the screen in onProgressUpdate, so subclasses deliver them as progress on
 * the task they receive. New items are cleaned by filterDuplicates, using isSameItem, before they
 * are set or appended.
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
import com.garsadex.pocket.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以支持本地/网络数据的基类
 */
public abstract class BaseListTemplateLocalAndNetFragment<T extends Parcelable> extends BaseListRefreshFragment {

    protected abstract boolean hasLocalData();

    protected abstract boolean hasNetData();

    protected boolean isAutoLoad() {
        return true;
    }

    protected abstract String getTitleText();

    /**
     * Pull-up paging is offered only when the subclass reports local data. The final modifier
     * keeps subclasses from changing that link.
     */
    @Override
    protected final boolean isPullLoadMoreEnabled() {
        return hasLocalData();
    }

    @Override
    protected final boolean isAutoLoadMoreEnabled() {
        return false;
    }

    /**
     * Pull-down refresh is offered only when the subclass reports network data.
     */
    @Override
    protected final boolean isPullRefreshEnabled() {
        return hasNetData();
    }

    @Override
    protected final String getTitle() {
        return getTitleText();
    }

    /**
     * Each call builds a fresh task, so overlapping requests run independently. Event 65280
     * selects the list-load path; any other event takes the sub-task hooks, and args is passed on
     * to runSubTask.
     */
    protected void executeRequest(int event, int arg, Object... args) {

        LocalAndNetTaskKey key = new LocalAndNetTaskKey(event, arg);
        LocalAndNetLoadTask secondWheelTask = new LocalAndNetLoadTask(key);
        secondWheelTask.execute(args);
    }

    protected final void startLoad() {
        // onLoadStart runs even when isAutoLoad returns false, so a subclass that loads manually
        // still gets the start callback.
        if (isAutoLoad()) {
            // 65280 为列表加载任务; arg: 0 首次加载, 1 加载更多, 2 下拉刷新
            executeRequest(65280, 0);
        }
        onLoadStart();
    }

    @Override
    protected final void onPullRefresh() {
        // Refresh uses arg 2, which onProgressUpdate handles together with the first load by
        // replacing the whole list.
        executeRequest(65280, 2);
        onLoadStart();
        onRefresh();
    }

    @Override
    protected final void onPullLoadMore() {
        // Load-more uses arg 1 and, unlike refresh, does not call onLoadStart.
        executeRequest(65280, 1);
        onLoadMore();
    }

    @Override
    protected void initData() {
        super.initData();
        // The loading state is shown before any result arrives; onProgressUpdate hides it when a
        // first-load or refresh result comes in.
        showLoading();
        startLoad();
    }

    /**
     * Pairs the event number (what) with its arg. The task reads both in every phase to pick its
     * branch.
     */
    private class LocalAndNetTaskKey {
        public int what;
        public int arg;

        public LocalAndNetTaskKey(int what, int arg) {
            this.what = what;
            this.arg = arg;
        }
    }

    protected void onExtraData(Object extraData) {
    }

    /**
     * Returning true for an error code suppresses both the error view and the error toast on a
     * first load that has no items.
     */
    protected boolean isEmptyResult(int error) {
        return false;
    }

    protected void onBeforeLoad() {
    }

    protected void onLoadStart() {

    }

    protected void onRefresh() {

    }

    protected void onLoadMore() {

    }

    protected void onSubTask(int event, int from) {

    }

    protected Object runSubTask(int event, int from, Object[] args) {
        return null;
    }

    protected void onSubTaskResult(int event, int from, Object result) {

    }

    /**
     * Carries one list result to onProgressUpdate. items is never null after construction, because
     * a null list is replaced with an empty one. extra is set by neither constructor, so it stays
     * null unless assigned directly.
     */
    public class LocalAndNetLoadResult {
        public boolean success;
        public int errorCode;
        public List<T> items;
        public Object extra;

        public boolean notifyView = true;

        /**
         * When true, the background step does not repost the loading state, and a first-load error
         * shows a toast instead of the error view.
         */
        public boolean skipped = false;


        public LocalAndNetLoadResult(boolean success, int errorCode, List<T> items, boolean skiped, boolean notifyView) {
            this.success = success;
            this.errorCode = errorCode;
            this.skipped = skiped;
            if (items == null) {
                this.items = new ArrayList<T>();
            } else {
                this.items = items;
            }
            this.notifyView = notifyView;
        }

        /**
         * Leaves skipped at its default of false.
         */
        public LocalAndNetLoadResult(boolean success, int errorCode, List<T> items, boolean notifyView) {
            this.success = success;
            this.errorCode = errorCode;
            if (items == null) {
                this.items = new ArrayList<T>();
            } else {
                this.items = items;
            }
            this.notifyView = notifyView;
        }
    }

    /**
     * type is the request arg (0 first load, 1 load more, 2 refresh; 3 is handled too, but none of
     * the calls here pass it). compareItemKey is the key of the last shown item on load more and
     * null otherwise. This runs on the background thread.
     */
    protected abstract LocalAndNetLoadResult createLoadResult(int type, @Nullable Object compareItemKey, BackgroundTask2 task);

    /**
     * 在createLoadResult之后调用, 并传入其结果
     */
    protected abstract LocalAndNetLoadResult createNetLoadResult(int type, @Nullable Object compareItemKey, BackgroundTask2 task, LocalAndNetLoadResult result);

    private class LocalAndNetLoadTask extends BackgroundTask2<Object, Object, Object> {

        private LocalAndNetTaskKey key;

        public LocalAndNetLoadTask(LocalAndNetTaskKey key) {
            // A null key falls back to event 0, which is not the list event, so the task takes the
            // sub-task path.
            this.key = key != null ? key : new LocalAndNetTaskKey(0, 0);
        }

        @Override
        protected void onPreExecute() {
            if (key.what == 65280) {
                if (key.arg == 0) {
                }
                // Before every list load, paging is re-enabled when local data exists. This undoes
                // the disable applied after an earlier empty page.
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
                Object itemKey = null;
                // For load more, the last shown item's key tells the subclass where to continue.
                // If there is no last item, the key stays null.
                if (key.arg == 1) {
                    //上拉加载
                    T last = (T) getLastItem();
                    if (last != null) {
                        itemKey = getItemKey(last);
                    }
                }
                final LocalAndNetLoadResult result = createLoadResult(key.arg, itemKey, this);
                // On a first load, the loading state is reposted only when the list is still empty
                // and the local result either has success set or has no items. Arg 3 shows a
                // progress dialog instead. Both calls are posted to the UI thread because this
                // code runs in the background, and both are skipped once the activity is gone.
                if (!result.skipped) {
                    if ((key.arg == 0 && result != null && !CollectionUtils.isNotEmpty(getItems()))
                            && (result.success || (!result.success && !CollectionUtils.isNotEmpty(result.items)))) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading();
                                }
                            });
                        }
                    } else if (key.arg == 3) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogUtils.showProgress(getActivity(), 0);
                                }
                            });
                        }
                    }
                }
                // The local result is handed on so the network stage can build on it. The return
                // value is ignored, and null is returned, so onPostExecute does nothing for list
                // loads.
                createNetLoadResult(key.arg, itemKey, this, result);
                return null;
            } else {
                return runSubTask(key.what, key.arg, params);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onProgressUpdate(Object... values) {
            // Updates that arrive after the activity is detached or finishing are dropped.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (key.what == 65280) {
                // For the list event, values[0] must be a LocalAndNetLoadResult; any other type
                // fails the cast.
                LocalAndNetLoadResult result = (LocalAndNetLoadResult) values[0];
                if (key.arg == 0 || key.arg == 2 || key.arg == 3) {
                    hideLoading();

                    if (hasNetData()) {
                        onPullRefreshComplete();
                    }
                    // A true success flag takes the error branch. For a first load that has an
                    // empty list and is not skipped, or for arg 3, it shows the error view and a
                    // toast for errorCode, unless isEmptyResult holds. In every other case it
                    // shows only the toast. A false flag applies the items.
                    if (result.success) {
                        if ((key.arg == 0 && !CollectionUtils.isNotEmpty(getItems()) && !result.skipped)
                                || key.arg == 3) {
                            if (!isEmptyResult(result.errorCode)) {
                                showErrorView(true);
                                if (shouldShowError(result.errorCode)) {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        new ErrorMessages().showErrorToast(getActivity(), result.errorCode);
                                    }
                                }
                            }
                        } else {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                new ErrorMessages().showErrorToast(getActivity(), result.errorCode);
                            }
                        }
                    } else {
                        // onBeforeLoad runs only before the first load's items are set, not before
                        // a refresh.
                        if (key.arg == 0) {
                            onBeforeLoad();
                        }
                        onExtraData(result.extra);
                        // The whole list is replaced, so only nulls and duplicates inside the new
                        // items are removed. setItems is also told whether a title text is
                        // present.
                        removeDuplicates(result.items);
                        setItems(result.items, hasTitleText());
                        // An empty result turns off pull-up paging until the next list load
                        // re-enables it in onPreExecute.
                        if (!CollectionUtils.isNotEmpty(result.items)) {
                            setPullLoadMoreEnabled(false);
                        }
                    }
                } else if (key.arg == 1) {
                    onPullLoadMoreComplete();
                    if (result.success) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            new ErrorMessages().showErrorToast(getActivity(), result.errorCode);
                        }
                    } else {
                        // New page items that match any item already shown are dropped before
                        // appending.
                        filterDuplicates(getItems(), result.items);
                        addItems(result.items);
                        if (!CollectionUtils.isNotEmpty(result.items)) {
                            setPullLoadMoreEnabled(false);
                        }
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // List loads finish in onProgressUpdate, so only sub-tasks get a result callback here.
            if (key.what != 65280) {
                onSubTaskResult(key.what, key.arg, result);
            }
        }

    }

    /**
     * list中是否有重复的逻辑
     */
    protected boolean isSameItem(@NonNull T left, @NonNull T right) {
        // With this default no two items match, so filtering removes only nulls.
        return false;
    }

    private void removeDuplicates(List<T> items) {
        filterDuplicates(null, items);
    }

    /**
     * Works in place on items. The first pass keeps the first item of each matching group and
     * removes nulls. After each removal the index is decremented, so the element that slid into
     * that slot is checked again. Example: [a, null, b, a2], where a matches a2, becomes [a, b].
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
                // The break after a removal means each pref item removes at most one match. pref
                // itself is never changed.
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


    private boolean hasTitleText() {
        return !TextUtils.isEmpty(getTitleText());
    }

    /**
     * 是否需要显示服务器返回的错误码
     */
    private boolean shouldShowError(int err) {
        // Returns true for every code, so whether a first-load toast appears depends only on
        // isEmptyResult.
        return true;
    }

}
