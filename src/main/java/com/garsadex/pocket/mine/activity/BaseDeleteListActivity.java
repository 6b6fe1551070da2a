/*
 * Generic base for a pull-to-refresh list of deleted items that can be viewed or restored.
 * onCreate calls initArgs, initData, initViews and reloadData in that order. initData must set
 * items first, because the adapter built in initViews keeps that list reference and reads it for
 * counts and rows. Subclasses supply fetching, paging, row binding, detail viewing and restoring.
 * Tapping a row opens a two-option dialog. A result with request code 101 either restores the
 * returned id through restoreCustomer or, when the id extra is missing, finishes the activity.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.List;

public abstract class BaseDeleteListActivity<T> extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	protected int itemIndex;

	protected PullListView pullListView;
	protected CusListView listView;

	protected TextView emptyView;
	protected TextView retryView;

	protected TitleBar titleBar;

	protected int extensionTag = 15;
	/**
	 * DeletedListAdapter holds this same list object. Assigning a new list here after initViews
	 * would leave the adapter showing the old one.
	 */
	protected List<T> items;
	protected BaseAdapter adapter;
	protected long currentSid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deleted_customer);
		initArgs();
		initData();
		initViews();
		reloadData();
	}

	protected abstract void initArgs();

	protected abstract void initData();

	protected abstract void fetchData();

	protected abstract void loadMore();

	private void initViews() {
		initHeader();
		pullListView = (PullListView) findViewById(R.id.list_view);
		listView = (CusListView) pullListView.getRefreshableView();

		pullListView.setOnRefreshListener(this);
		// The pull-up gesture is turned off and scroll loading is turned on; onPullUpToRefresh
		// forwards to loadMore.
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);

		adapter = new DeletedListAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		emptyView = (TextView) findViewById(R.id.tv_empty_view);
		retryView = (TextView) findViewById(R.id.tv_touch_to_retry);
		retryView.setOnClickListener(this);
	}

	protected abstract void initHeader();

	/**
	 * Visibility is changed only when it differs from the current state; the other show and hide
	 * helpers follow the same pattern.
	 */
	protected void showEmptyView() {
		// 空数据页
		if (emptyView.getVisibility() != View.VISIBLE) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideEmptyView() {
		// 空数据页
		if (emptyView.getVisibility() != View.GONE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	protected void reloadData() {
		showError("");
		fetchData();
	}

	protected void showRetryView() {
		if (retryView.getVisibility() != View.VISIBLE) {
			retryView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideRetryView() {
		if (retryView.getVisibility() != View.GONE) {
			retryView.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike reloadData, this also hides the retry view before fetching again.
	 */
	protected void retry() {
		hideRetryView();
		showError("");
		fetchData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down hides the empty view before fetching, so stale "empty" text isn't shown over
		// new results.
		hideEmptyView();
		fetchData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.tv_touch_to_retry:
				retry();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results with request code 101 are handled; all others are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 101:
					handleRestoreResult(data);
					break;
				default:
					break;
			}
		}
	}

	private void handleRestoreResult(Intent data) {
		if (data != null) {
			// -1 is the default when the extra is absent. In that case the activity finishes
			// instead of restoring anything.
			long sid = data.getLongExtra("extra_customer_sid_restored", -1);
			if (sid == -1) {
				finish();
			} else {
				restoreCustomer(sid);
			}
		}
	}

	protected abstract void loadPage(int requestCode);

	protected abstract void restoreCustomer(long customerSid);

	protected abstract void checkDetail(T t);

	protected abstract void bindItem(T t, ItemViewHolder holder);

	public class DeletedListAdapter extends BaseAdapter {
		private List<T> items;
		private LayoutInflater inflater;

		public DeletedListAdapter(Context context, List<T> items) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder vh;
			// View holder pattern: a row is inflated and its views are looked up once, then reused
			// through the tag. bindItem runs on every call, so it must set every field.
			if (convertView == null) {
				vh = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.item_deleted_customer, parent, false);
				vh.nameView = (TextView) convertView.findViewById(R.id.tv_customer_name);
				vh.actionView = (TextView) convertView.findViewById(R.id.tv_delete_action);
				vh.reasonView = (TextView) convertView.findViewById(R.id.tv_delete_reason);
				vh.iconView = (ImageView) convertView.findViewById(R.id.iv_location);
				convertView.setTag(vh);
			} else {
				vh = (ItemViewHolder) convertView.getTag();
			}
			bindItem(items.get(position), vh);
			return convertView;
		}
	}

	protected class ItemViewHolder {
		public TextView nameView;
		public TextView actionView;
		public TextView reasonView;
		public ImageView iconView;
	}

	private void showItemOptions(final T t) {
		// The dialog's indexes follow this array: 0 opens the detail and 1 restores the item.
		new MoaSelectDialog(this, R.string.operation, new int[] { R.string.check_detail, R.string.restore },
				new MoaSelectDialog.OnItemSelectListener() {

					@Override
					public void onItemSelected(int index, String item) {
						switch (index) {
							case 0:
								checkDetail(t);
								break;
							case 1:
								restoreItem(t);
								break;
							default:
								break;
						}
					}
				})
				.show();
	}

	protected abstract void restoreItem(T t);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is used directly as an index into items.
		showItemOptions(items.get(position));
	}
}
