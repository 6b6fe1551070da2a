/*
 * Base activity that connects a pull-to-refresh view to overridable hooks. setupRefreshView
 * applies the three enable flags and registers this activity as the listener. Pull events then
 * reach onPullDownRefresh or onPullUpRefresh, and subclasses call completePullDown or
 * completePullUp to end the indicator on the view from getRefreshView.
 */
package com.garsadex.pocket.uin.common;

import android.view.View;

import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

public abstract class RefreshActivity<V extends View> extends BaseActivity implements PullToRefreshBase.OnRefreshListener<V> {

	@Override
	protected String getLoggingTag() {
		return "RefreshActivity";
	}

	/** The page name this screen's tracking and its list's loading title carry. */
	protected String getPageName() {
		return getClass().getSimpleName();
	}

	/**
	 * 初始化下拉刷新和上拉加载
	 */
	protected void setupRefreshView(PullToRefreshBase l) {
		l.setPullRefreshEnabled(isPullRefreshEnabled());
		l.setPullLoadEnabled(isPullLoadEnabled());
		l.setScrollLoadEnabled(isScrollLoadEnabled());
		l.setOnRefreshListener(this);
	}

	/**
	 * 下拉刷新时的具体操作
	 */
	protected void onPullDownRefresh() {
	}

	/**
	 * 上拉加载的具体操作
	 */
	protected void onPullUpRefresh() {
	}

	/**
	 * Defaults read by setupRefreshView: pull-down refresh on, pull-up and scroll loading off.
	 */
	protected boolean isPullRefreshEnabled() {
		return true;
	}

	protected boolean isScrollLoadEnabled() {
		return false;
	}

	protected boolean isPullLoadEnabled() {
		return false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {

		// Any pull-up in progress on the view is ended first, then the subclass refresh runs.
		PullToRefreshBase l = getRefreshView();
		if (null != l) {
			l.onPullUpRefreshComplete();

		}

		onPullDownRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
		onPullUpRefresh();
	}

	protected void completePullDown() {
		PullToRefreshBase l = getRefreshView();
		if (null != l) {
			l.onPullDownRefreshComplete();
		}
	}

	protected void completePullUp() {
		PullToRefreshBase l = getRefreshView();
		if (null != l) {
			l.onPullUpRefreshComplete();
		}
	}

	protected final void setHeaderColor2(int color) {
		// Unlike the completion methods, there is no null check here, so getRefreshView must
		// already return a view.
		getRefreshView().setHeaderColor(color);
	}

	/**
	 * 设置列表脚部颜色 参考 {@link PullToRefreshBase#setFooterColor(int)}
	 * 
	 * @param color
	 */
	protected final void setFooterColor2(int color) {
		getRefreshView().setFooterColor(color);
	}

	protected abstract PullToRefreshBase getRefreshView();
}
