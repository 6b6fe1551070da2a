/*
 * Runs list loads and custom background jobs for a scrolling screen, and routes their results to
 * subclass hooks. Each request is a type and subType pair run by a LoadTask. Type 65280 follows
 * the built-in list flow: subType 0 is the first load from refreshData, 1 a pull-up page from
 * onPullUpRefresh, 2 a pull-down from onPullDownRefresh, and 3 another full load. Every other type
 * goes to the onCustomTaskPreExecute, doCustomTaskInBackground and onCustomTaskResult hooks. After
 * each successful list result paging is switched off unless onResultIntercept returns true, and
 * onPreExecute turns it back on when isNeedRefresh() is true.
 */
package com.garsadex.pocket.uin.common;

import android.support.annotation.Nullable;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.utils.BackgroundTask2;

/**
 * 自定义基于Android-ScrollView的自定义业务列表页面基类
 *
 * @param <T>
 */

public abstract class BaseScrollTemplateNetActivity<T> extends BaseScrollActivity {

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
    }

    /**
     * 负责结构化返回的信息
     */
    public class TaskResult {

        /**
         * 为true时表示加载出错
         */
        public boolean success;

        /**
         * 错误代码
         */
        public int errorCode;

        /**
         * 附加的数据信息
         */
        public Object extra;

        /**
         * 返回的数据信息
         */
        public T data;

        /**
         * extra is not set here and stays null unless assigned afterwards. success true marks a
         * failed load, and onPostExecute treats it that way. As an inner class, a TaskResult needs
         * an enclosing activity instance.
         */
        public TaskResult(boolean success, int errorCode, T data) {
            super();
            this.success = success;
            this.errorCode = errorCode;
            this.data = data;
        }

    }

    /**
     * 负责存储请求信息
     */
    private class TaskRequest {

        /**
         * 主要类型 ，用于区分是哪一个模块
         */
        public int type;

        /**
         * 次要类型 ，用于描述具体的操作时类型 如：正常加载，重试，翻页...
         */
        public int subType;

        public TaskRequest(int type, int subType) {
            this.type = type;
            this.subType = subType;
        }

    }

    /**
     * 处理额外数据
     */
    protected void onTaskMessage(int type, @Nullable Object extra) {

    }

    /** Runs after a full load's data (first load, pull-down, reload) was handed to onDataReady. */
    protected void onLoadComplete() {

    }

    /**
     * 上拉加载成功返回结果时回调
     */
    protected void onResultReceived(TaskResult result) {

    }

    /**
     * 任务执行
     */
    private class LoadTask extends BackgroundTask2<Object, Integer, Object> {

        private TaskRequest request;

        /**
         * A null request becomes type 0, subType 0. That is not the list type, so the custom task
         * hooks run instead.
         */
        public LoadTask(TaskRequest request) {
            // 没有指定请求时使用默认请求
            this.request = request == null ? new TaskRequest(0, 0) : request;
        }

        @Override
        protected void onPreExecute() {
            // 65280: 列表加载任务
            if (request.type == 65280) {
                // Only subTypes 0 and 3 show the full loading view; pull-up (1) and pull-down (2)
                // show none here.
                if (request.subType == 0) {
                    /**
                     * 第一次加载显示loading
                     */
                    showLoadingView();
                } else if (request.subType == 3) {
                    showLoadingView();
                }
                // Paging is re-enabled before every list load when isNeedRefresh() is true,
                // undoing the setLoadEnabled(false) applied after the previous result.
                if (isNeedRefresh()) {
                    setLoadEnabled(true);
                }
            } else {
                onCustomTaskPreExecute(request.type, request.subType);
            }
        }

        @Override
        protected Object doInBackground(Object... args) {
            if (request.type == 65280) {
                // 上拉加载(subType 1)时传入附加参数
                Object extra = request.subType == 1 ? getLoadMoreExtra() : null;
                return loadInBackground(extra);
            } else {
                return doCustomTaskInBackground(request.type, request.subType, args);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (request.type == 65280) {
                // The cast holds for the list type because loadInBackground is declared to return
                // a TaskResult.
                TaskResult taskResult = (TaskResult) result;
                if (request.subType == 0
                        || request.subType == 2
                        || request.subType == 3) {

                    // Full loads (0, 2, 3) restore the refresh view and finish any running
                    // pull-down before the result is examined.
                    showRefreshView();
                    if (isPullDownRefreshEnabled()) {
                        completePullDown();
                    }

                    if (taskResult.success) {
                        // On failure a pull-down (2) always shows the error toast. Loads 0 and 3
                        // first ask shouldIgnoreError and, unless told to ignore, show the
                        // progress view and the toast.
                        if (request.subType != 0
                                && request.subType != 3) {
                            ErrorMessages msgs = new ErrorMessages();
                            msgs.showErrorToast(BaseScrollTemplateNetActivity.this,
                                    taskResult.errorCode);
                        } else {
                            boolean handle = shouldIgnoreError(taskResult.errorCode);
                            if (!handle) {
                                setProgressVisible(true);
                                if (isValidType(taskResult.errorCode)) {
                                    ErrorMessages errMsgs = new ErrorMessages();
                                    errMsgs.showErrorToast(BaseScrollTemplateNetActivity.this,
                                            taskResult.errorCode);
                                }
                            }
                        }
                    } else {
                        // Hooks run in this order on success: onFirstLoad (subType 0 only),
                        // onTaskMessage with the extra, onDataReady with the data, onLoadComplete,
                        // then the paging check.
                        if (request.subType == 0) {
                            onFirstLoad();
                        }
                        onTaskMessage(request.subType, taskResult.extra);
                        onDataReady(request.subType, taskResult.data);
                        onLoadComplete();
                        if (!onResultIntercept(taskResult)) {
                            setLoadEnabled(false);
                        }
                    }

                } else if (request.subType == 1) {
                    // A pull-up result never reaches onDataReady; the page goes to
                    // onResultReceived instead, followed by the same paging check.
                    completePullUp();
                    if (taskResult.success) {
                        ErrorMessages errMsgs = new ErrorMessages();
                        errMsgs.showErrorToast(BaseScrollTemplateNetActivity.this,
                                taskResult.errorCode);
                    } else {
                        onResultReceived(taskResult);
                        if (!onResultIntercept(taskResult)) {
                            setLoadEnabled(false);
                        }
                    }
                }
            } else {
                onCustomTaskResult(request.type, request.subType, result);
            }

        }

    }

    /**
     * 数据返回时，返回false则关闭加载
     */
    protected boolean onResultIntercept(TaskResult result) {
        // The default false switches paging off after every successful result unless a subclass
        // returns true.
        return false;
    }

    /**
     * ui上没有数据，进行修复时用
     *
     * @param errCode 出错时的错误代码
     * @return true : 不进行提示 false : 进行提示
     */
    protected boolean shouldIgnoreError(int errCode) {
        return false;
    }

    /**
     * 第一次加载成功时回调
     */
    protected void onFirstLoad() {
    }

    /**
     * 数据加载前
     */
    protected void onLoadStart3() {

    }

    /**
     * 下拉刷新开始时
     */
    protected void onRetryStart() {

    }

    /**
     * 上拉加载更多前
     */
    protected void onPullUpLoadStart() {

    }

    /**
     * 在加载之前做的事情
     */
    protected void onCustomTaskPreExecute(int type, int subType) {

    }

    /**
     * 通过自定义的数据 进行UI刷新
     */
    protected void onCustomTaskResult(int type, int subType, Object result) {

    }

    /**
     * 后台处理自定义的类型
     */
    protected Object doCustomTaskInBackground(int type, int subType, Object[] arg) {
        return null;
    }

    /**
     * 返回自定义的空数据文字
     */
    @Override
    public final String getEmptyText() {
        // Final, so subclasses change the text through getEmptyListText(), which defaults to null.
        return getEmptyListText();
    }

    /**
     * 获取个性化的空数据文字
     */
    protected String getEmptyListText() {
        return null;
    }

    /**
     * 是否显示错误提示
     */
    private boolean isValidType(int errorCode) {
        return true;
    }

    /**
     * 是否启用加载
     */
    protected abstract boolean isNeedRefresh();


    /**
     * 数据加载回调
     */
    protected abstract void onDataReady(int type, @Nullable T data);


    /**
     * 开始加载数据
     */
    protected abstract TaskResult loadInBackground(@Nullable Object extra);

    /**
     * 是否启用下拉刷新
     */
    protected abstract boolean isPullDownRefreshEnabled();

    /**
     * 上拉加载时传给loadInBackground的参数
     */
    protected abstract Object getLoadMoreExtra();

    @Override
    protected final boolean isScrollLoadEnabled() {
        // Scroll paging follows isNeedRefresh(), while the pull-up gesture is always off.
        return isNeedRefresh();
    }

    @Override
    protected final boolean isPullLoadEnabled() {
        return false;
    }

    @Override
    protected final boolean isPullRefreshEnabled() {
        // Pull-to-refresh is enabled exactly when isPullDownRefreshEnabled() returns true.
        return isPullDownRefreshEnabled();
    }

    /**
     * 在页面加载后立马刷新数据
     */
    protected boolean isNetEnabled() {
        return true;
    }

    /**
     * 第一次加载数据
     */
    @Override
    protected final void refreshData() {
        // The background colour is applied first, and onLoadStart3 runs even when isNetEnabled()
        // is false and no task starts.
        setAllBackgroundColor(getBackgroundColor());
        if (isNetEnabled()) {
            runTask2(65280, 0);
        }
        onLoadStart3();
    }

    /**
     * 执行下拉刷新
     */
    @Override
    protected final void onPullDownRefresh() {
        // onLoadStart3 and onRetryStart run after the task has been started, not before it.
        runTask2(65280, 2);
        onLoadStart3();
        onRetryStart();
    }

    /**
     * 执行上拉加载
     */
    @Override
    protected final void onPullUpRefresh() {
        runTask2(65280, 1);
        onPullUpLoadStart();
    }

    /**
     * Each call builds a new LoadTask. The varargs pass through execute to doInBackground, where
     * only non-list types receive them.
     */
    protected void runTask2(int type, int subType, Object... args) {
        TaskRequest request = new TaskRequest(type, subType);
        // 将可变参数放进去
        new LoadTask(request).execute(args);
    }

}
