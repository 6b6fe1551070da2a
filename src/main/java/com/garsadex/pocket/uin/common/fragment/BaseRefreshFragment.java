/*
 * Abstract fragment base that joins BaseFragment with the refresh callback and pull-to-refresh
 * listener interfaces, and declares no members of its own.
 */
package com.garsadex.pocket.uin.common.fragment;

import android.os.Parcelable;

import com.garsadex.pocket.uin.common.fragment.activitylike.BaseFragment;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

public abstract class BaseRefreshFragment<T extends Parcelable> extends BaseFragment implements BaseFragment.RefreshCallback, PullToRefreshBase.OnRefreshListener<PullToRefreshBase> {

}
