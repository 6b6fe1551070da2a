/*
 * Forwards each click to onRetry of retryFragment, which must be set before the first click.
 */
package com.garsadex.pocket.uin.common.fragment;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    BaseScrollFragment retryFragment;

    @Override
    public void onClick(View v) {
        this.retryFragment.onRetry();
    }
}
