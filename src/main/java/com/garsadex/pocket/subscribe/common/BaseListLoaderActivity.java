/*
 * Adds loader result handling to the list screen. onLoadFinished casts the raw data to
 * LoaderResult and passes it through onLoadResult to handleLoadResult. handleLoadResult shows a
 * toast for errors, and a failed state when the first page fails during a refresh.
 * updateEmptyState chooses between the empty view and the content. A retry calls onDataChanged,
 * which is empty here, as is reloadData.
 */
package com.garsadex.pocket.subscribe.common;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 该类实现带下拉刷新、上拉加载的列表界面基类，适用于继承列表基类的界面使用loader加载数据的情况
 */
public abstract class BaseListLoaderActivity<T> extends BaseListActivity implements
        LoaderManager.LoaderCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks interface is raw, so the result arrives as Object; data that is not a
        // LoaderResult fails this cast.
        onLoadResult(loader, (LoaderResult) data);
    }

    public void onLoadResult(Loader<LoaderResult<T>> loader, LoaderResult<T> result) {
        handleLoadResult(loader, result);
    }

    public void handleLoadResult(Loader<LoaderResult<T>> loader, LoaderResult<T> result) {
        // Null results and loaders that are not BaseLoader are ignored, because the refresh flag
        // and the request are read from BaseLoader.
        if (result == null || !(loader instanceof BaseLoader)) {
            return;
        }

        BaseLoader baseLoader = (BaseLoader) loader;
        if (result.error) {
            showCenterToast(new ErrorMessages().getErrorMessage(this, result.errorCode));
            // The failed state replaces the list only when the first page (startId 0) is being
            // refreshed; other failures show only the toast.
            if (baseLoader.refreshing && baseLoader.request.startId == 0) {
                // 显示加载失败的状态
                listController.showLoadFailed();
            }
        }
    }

    public void updateEmptyState(Loader<LoaderResult<T>> loader, List curList, String emptyTip) {
        if (!(loader instanceof BaseLoader)) {
            return;
        }
        BaseLoader baseLoader = (BaseLoader) loader;
        if (baseLoader.request == null) {
            return;
        }
        // An empty first page shows the empty view with emptyTip, or with the no_content string
        // when the tip is null or empty; every other case shows the content.
        if (baseLoader.request.startId == 0 && !CollectionUtils.isNotEmpty(curList)) {
            // 设置界面为空的状态view
            if (TextUtils.isEmpty(emptyTip)) {
                listController.setNoDataText(getString(R.string.no_content));
            } else {
                listController.setNoDataText(emptyTip);
            }
            listController.showEmptyView();
        } else {
            // 状态view置空，显示内容
            listController.showContent();
        }
    }

    public void onDataChanged() {

    }

    public void reloadData() {
    }

    @Override
    public void onRetry() {
        onDataChanged();
    }
}
