/*
 * Adds an optional loading view that can be shown or hidden, and hides it on retry.
 * setLoadingVisible does nothing while loadingView is null.
 */
package com.garsadex.pocket.uin.common.fragment;

import android.view.View;

public abstract class BaseScrollFragment extends BaseRefreshFragment {

    private View loadingView;

    View emptyView = null;

    public void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void onRetry() {
        setLoadingVisible(false);
    }
}
