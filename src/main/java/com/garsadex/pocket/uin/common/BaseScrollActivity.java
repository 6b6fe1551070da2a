/*
 * Hosts a subclass's layout inside a pull-to-refresh ScrollView. onContentViewAttach takes the
 * refresh view from the fixed layout, sets it up and inflates getContentLayoutId into its scroll
 * view. scrollY is captured in onSaveStart and kept as a SaveInstance field; onRestoreStart
 * applies it again after refreshFrame.
 */
package com.garsadex.pocket.uin.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshScrollView;

public abstract class BaseScrollActivity extends RefreshActivity<ScrollView> {

	private PullToRefreshScrollView refreshView;
	private ScrollView scrollView;
	@SaveInstance
	private int scrollY;
	protected LayoutInflater inflater;

	@Override
	public final int getLayoutRes() {
		return R.layout.view_refresh_scrollview;
	}

	@Override
	protected PullToRefreshBase getRefreshView() {
		return refreshView;
	}

	@Override
	public void onContentViewAttach(View contentView) {
		super.onContentViewAttach(contentView);
		refreshView = (PullToRefreshScrollView) contentView;
		setupRefreshView(refreshView);
		// isFillViewport is read only once, here, so overriding it has effect only if it is in
		// place before the content view attaches.
		refreshView.setFillViewport(isFillViewport());
		scrollView = refreshView.getRefreshableView();

		// 子布局
		int contentId = getContentLayoutId();
		// 布局注入到scrollview上
		inflater = LayoutInflater.from(this);
		View content = inflater.inflate(contentId, null);
		scrollView.addView(content);
	}

	@Override
	public void onSaveStart() {
		super.onSaveStart();
		scrollY = scrollView.getScrollY();
	}

	@Override
	public void onRestoreStart() {
		super.onRestoreStart();
		refreshFrame();
		postToFrame(new Runnable() {

			@Override
			public void run() {
				// The scroll is deferred through postToFrame rather than run inline.
				scrollView.scrollTo(0, scrollY);
			}

		});
	}

	protected boolean isFillViewport() {
		return false;
	}

	protected ScrollView getScrollView() {
		return scrollView;
	}

	/**
	 * 子布局
	 */
	protected abstract int getContentLayoutId();

	protected void setLoadEnabled(boolean enable) {
		// Does nothing until onContentViewAttach has set refreshView.
		if (refreshView != null) {
			refreshView.setScrollLoadEnabled(enable);
		}
	}

	protected final View inflate2(int resource, ViewGroup root, boolean attactToRoot) {
		// The inflater is created on demand, because callers may inflate before
		// onContentViewAttach has set it.
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		return inflater.inflate(resource, root, attactToRoot);
	}

	/**
	 * scrollView滚动到最下面的高度
	 */
	public void scrollToBottom() {
		// onContentViewAttach must have run first, because scrollView and refreshView are set
		// there; the same holds for setHeadMode.
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	public void setHeadMode(int mode) {
		refreshView.setHeadMode(mode);
	}
}
