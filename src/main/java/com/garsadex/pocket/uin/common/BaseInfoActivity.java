/*
 * A list screen base that keeps a status header, holding the loading, no-data and retry views, at
 * the end of the list's header group. Any other header view is inserted ahead of it. onResume2
 * inflates the status header and appends it. onLoadFinished2 resets the list and then adds the
 * subclass's extra views and an optional title row. The data-update overrides show the no-data
 * text when the list is left empty.
 */
package com.garsadex.pocket.uin.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.uin.common.visibility.ItemVisibilityListener;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/** 模板as 基本信息界面
 */

public abstract class BaseInfoActivity<T> extends BaseListActivity<T>{
	private TextView noDataText;
	private ViewGroup loadingContainer;
	private TextView retryText;
	
	private View headerView;
	private View footerView;
	
	/**
	 * This and the other view setters need onResume2 to have run first, since that is where the
	 * views are looked up.
	 */
	public void setLoadingVisible(boolean isShow) {
		loadingContainer.setVisibility(isShow? View.VISIBLE: View.GONE);
	}
	
	/**
	 * 根据当前count的值来更新无数据的view
	 */
	public void updateNoDataView() {
		setNoDataVisible(getCount2() <= 0);
	}
	/**
	 * 无数据的文本，当为true的时候，会显示getNoDataHint()的文本
	 * @param isShow
	 */
	public void setNoDataVisible(boolean isShow) {
		if(isShow) {
			// The hint is set again before showing, so an overridden getNoDataHint takes effect.
			noDataText.setText(getNoDataHint());
		}
		noDataText.setVisibility(isShow? View.VISIBLE: View.GONE);
	}
	/**
	 * 重试的view
	 * @param isShow
	 */
	public void setRetryVisible(boolean isShow) {
		retryText.setVisibility(isShow? View.VISIBLE: View.GONE);
	}
	
	protected boolean shouldShowTitle() {
		return true;
	}
	
	protected boolean isItemVisibilityTracked() {
		return false;
	}
	
	protected abstract List<View> getExtraViews(ViewGroup root);
	
	@Override
	public String getTitleText() {
		return null;
	}
	
	@Override
	public void onResume2() {
		super.onResume2();
		// Inflated without attaching; the parent's addHeaderView below attaches it. Each call
		// replaces the stored reference with a new view.
		headerView = inflateView(R.layout.header_no_data_for_info_activity, getHeaderView(), false);
		loadingContainer = (ViewGroup) headerView.findViewById(R.id.frame_loading_data);
		noDataText = (TextView) headerView.findViewById(R.id.frame_no_data);
		retryText = (TextView) headerView.findViewById(R.id.tv_touch_to_retry_for_info_list);
		retryText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRetryClick();
			}
		});
		Integer noDataHint = getNoDataHint();
		// When the hint is null, the text from the layout is kept.
		if(noDataHint != null) {
			noDataText.setText(noDataHint);
		}
		// This class's addHeaderView would insert it ahead of itself, so the parent's version is
		// called to append it directly.
		super.addHeaderView(headerView);
	}
	
	protected void onRetryClick() {
		// The retry text is hidden before the reload starts.
		setRetryVisible(false);
		onRetry();
	}
	
	protected void onRetry() {
		loadFirstPage();
	}
	
	/** Loads the list's first page again; run on retry. */
	protected void loadFirstPage() {
	}
	
	protected Integer getNoDataHint() {
		return R.string.no_apply_content;
	}
	
	protected void setNoDataText(int resId) {
		noDataText.setText(resId);
	}
	
	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		resetList();
		// Each extra view is inserted before the status header rather than after it.
		List<View> views = getExtraViews(getHeaderView());
		if(CollectionUtils.isNotEmpty(views)) {
			for (View view : views) {
				// With headerView set, addHeaderView inserts the view just before the no-data header.
				addHeaderView(view);
			}
		}
		if(shouldShowTitle()) {
			View createTitleView = createTitleView(getHeaderView());
			if(createTitleView != null) {
				// With tracking on, the footer is created and loading is set; the listener then
				// shows the footer when an item reports shown and hides it when an item reports
				// hidden.
				if(isItemVisibilityTracked()) {
					footerView = createFooterView();
					setLoading(true);
					setDecoration(new ItemVisibilityListener() {
						@Override
						public void onItemShow(View view) {
							if(footerView != null && footerView.getVisibility() != View.VISIBLE) {
								footerView.setVisibility(View.VISIBLE);
							}
						}
						
						@Override
						public void onItemHide(View view) {
							if(footerView != null && footerView.getVisibility() != View.GONE) {
								footerView.setVisibility(View.GONE);
							}
						}
					});
					addHeaderView(createTitleView);
				} else {
					addHeaderView(createTitleView);
				}
			}
		}
	}
	
	protected View createFooterView() {
		return null;
	}
	
	protected View createTitleView(ViewGroup root) {
		View contentView = inflateView(R.layout.view_list_title_of_base_info, root, false);
		titleText = (TextView)contentView.findViewById(R.id.tv_of_list_title_of_base_info);
		titleText.setText(getTitleText3());
		return contentView;
	}
	
	/** The text of the list's title row; none unless overridden. */
	protected String getTitleText3() {
		return null;
	}
	private TextView titleText;
	
	@Override
	protected void setDataAndRefresh(List<T> list, boolean formLocal) {
		super.setDataAndRefresh(list, false);
		// Shows the no-data text only when local data leaves the list empty; it never hides it
		// here.
		if(formLocal && !CollectionUtils.isNotEmpty(getDataList())) {
			setNoDataVisible(true);
		}
	}
	
	@Override
	protected void appendData(List<T> data, boolean fromLocal) {
		super.appendData(data, fromLocal);
		if(fromLocal && !CollectionUtils.isNotEmpty(getDataList())) {
			setNoDataVisible(true);
		}
	}
	
	@Override
	protected void onItemUpdated(int position, T data, boolean fromLocal) {
		super.onItemUpdated(position, data, false);
		if(fromLocal) {
			// For local updates, visibility follows the item count.
			setNoDataVisible(getCount2() <= 0);
		}
	}
	
	@Override
	protected void addHeaderView(View view) {
		// Example: the header group holds [A, status], so childCount is 2 and the status index is
		// 1; min gives 1, and the result is [A, new, status].
		if(headerView != null) {
			// The view is inserted just before the no-data header, or appended while it is detached.
			addHeaderViewAt(view, getHeaderView().getChildCount());
		} else {
			super.addHeaderView(view);
		}
	}
	
	@Override
	protected void addFooterViewAt(View view, int toPosition) {
		if(headerView != null) {
			// The position is capped at the status header's index within the header group; if that
			// header isn't in the group, toPosition is used unchanged.
			int indexInHeader = getHeaderView().indexOfChild(headerView);
			if(indexInHeader < 0) {
				super.addFooterViewAt(view, toPosition);
			} else {
				super.addFooterViewAt(view, Math.min(indexInHeader, toPosition));
			}
		} else {
			super.addFooterViewAt(view, toPosition);
		}
	};
	
	@Override
	protected void addHeaderViewAt(View view, int toPosition) {
		if(headerView != null) {
			int indexInHeader = getHeaderView().indexOfChild(headerView);
			if(indexInHeader < 0) {
				super.addHeaderViewAt(view, toPosition);
			} else {
				super.addHeaderViewAt(view, Math.min(indexInHeader, toPosition));
			}
		} else {
			super.addHeaderViewAt(view, toPosition);
		}
	}
	
	@Override
	public void removeHeaderView(View view) {
		if(headerView != null) {
			super.removeHeaderView(view);
		} else {
			super.removeHeaderView(view);
		}
	}
	
	@Override
	protected int getHeaderHeight() {
		// While the status header is attached, the height is reported as one less than the
		// parent's value.
		if(headerView != null && getHeaderView().indexOfChild(headerView) >= 0) {
			return super.getHeaderHeight() - 1;
		} else {
			return super.getHeaderHeight();
		}
	}
	
	
}
