/*
 * Base screen for the work report statistic lists: it runs a fixed setup sequence and shows a
 * progress dialog while the first page loads. It then shows the header views and list, or a retry
 * view on failure. Subclasses read extra intent data, build the title bar, headers and adapter,
 * and load pages. Scrolling to the end of the list calls loadNextPage, and results go into the
 * shared items list through replaceItems and appendItems.
 */
package com.garsadex.pocket.workreport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public abstract class WrkReportBaseStatListActivity<T> extends BaseImageCacheActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

	public String activityName;

	protected ListView contentListView;
	protected View retryView;
	protected TitleBar titleBar;
	protected PullListView listView;

	private List<View> headerViews;

	private BaseAdapter adapter;

	/**
	 * Changed in place and never reassigned, so the adapter built from it keeps working on the
	 * same list object.
	 */
	protected List<T> items = new ArrayList<T>();

	/**
	 * Start of the reported period, taken from the intent; 0 when the extra is absent.
	 */
	protected long startTime;

	private Button reviewButton;
	private View reviewLine;

	/**
	 * Hides the list on the main thread and opens a progress dialog; showContent or onLoadFailed
	 * closes it.
	 */
	public void showLoading(String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.setVisibility(View.GONE);
			}
		});
		showProgressDialog(null, msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityName = this.getClass().getSimpleName();

		setContentView(R.layout.activity_wrkreport_base_stat);
		// The order matters: intent data is read before the title bar uses it, and the views and
		// adapter exist before loadFirstPage delivers items.
		readIntent();
		createTitleBar();
		setupViews();

		showLoading("");
		loadFirstPage();
	}

	protected void readIntent() {
		startTime = getIntent().getLongExtra("extra_start_time", 0);
	}

	protected void setupViews() {
		retryView = findViewById(R.id.tv_touch_to_retry);
		retryView.setOnClickListener(this);

		listView = (PullListView) findViewById(R.id.list_view);
		reviewLine = findViewById(R.id.line_review_daily_list);
		reviewButton = (Button) findViewById(R.id.btn_review_daily_list);

		contentListView = listView.getRefreshableView();
		listView.setOnRefreshListener(this);
		// Pull-down refresh and the pull-up gesture are off; only scroll-to-end loading is on, and
		// it reaches loadNextPage through onPullUpToRefresh.
		listView.setPullRefreshEnabled(false);
		listView.setScrollLoadEnabled(true);
		listView.setPullLoadEnabled(false);

		// Headers are added before setAdapter, since ListView before Android 4.4 rejects
		// addHeaderView once an adapter is set. They are added as not selectable, so they get no
		// item clicks.
		headerViews = createHeaderViews();
		if (headerViews != null && headerViews.size() > 0) {
			for (View header : headerViews) {
				contentListView.addHeaderView(header, null, false);
			}
		}
		initExtraViews();

		adapter = createAdapter();
		contentListView.setAdapter(adapter);
	}

	/** Sets up the screen's other views, once the header views are in the list. */
	protected void initExtraViews() {
	}

	protected void showRetryView() {
		retryView.setVisibility(View.VISIBLE);
	}

	protected void hideRetryView() {
		retryView.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		return;
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadNextPage();
	}

	protected void showContent() {
		dismissProgressDialog();
		if (headerViews != null) {
			for (View header : headerViews) {
				header.setVisibility(View.VISIBLE);
			}
		}
		listView.setVisibility(View.VISIBLE);
	}

	protected void onLoadFailed(int errCode) {
		dismissProgressDialog();
		showRetryView();
	}

	/**
	 * Ends the pending load-more and records whether more pages may follow.
	 */
	protected void updateHasMore(boolean hasMore) {
		listView.onPullUpRefreshComplete();
		listView.setHasMoreData(hasMore);
	}

	protected void showError(int errCode) {
		new ErrorMessages().showErrorToast(this, errCode);
		listView.onPullUpRefreshComplete();
	}

	protected void clearItems() {
		items.clear();
		adapter.notifyDataSetChanged();
	}

	protected void replaceItems(List<T> itemsNew) {
		items.clear();
		items.addAll(itemsNew);
		adapter.notifyDataSetChanged();
	}

	protected void appendItems(List<T> itemsNew) {
		items.addAll(itemsNew);
		adapter.notifyDataSetChanged();
	}

	protected List<T> getItems() {
		return items;
	}

	/**
	 * Starts over after a failed first load: hides the retry view, empties the list, shows the
	 * dialog again and reloads.
	 */
	private void retry() {
		hideRetryView();
		clearItems();
		showLoading("");
		loadFirstPage();
	}

	protected abstract void createTitleBar();

	protected abstract void loadFirstPage();

	protected abstract void loadNextPage();

	protected abstract List<View> createHeaderViews();

	protected abstract BaseAdapter createAdapter();

	protected abstract void onLeftClick();

	protected abstract void onRightClick();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			onLeftClick();
			break;
		case R.id.view_title_right:
			onRightClick();
			break;
		case R.id.tv_touch_to_retry:
			retry();
			break;
		}

		return;
	}

	/**
	 * Shows the review line and button with the text and listener that subclasses give; the
	 * defaults are an empty-string resource and no listener.
	 */
	public void showEmptyView() {

		reviewLine.setVisibility(View.VISIBLE);
		reviewButton.setVisibility(View.VISIBLE);

		reviewButton.setText(getEmptyButtonText());
		reviewButton.setOnClickListener(getEmptyButtonListener());
	}

	public int getEmptyButtonText() {
		return R.string.empty_string;
	}

	protected View.OnClickListener getEmptyButtonListener() {
		return null;
	}
}
