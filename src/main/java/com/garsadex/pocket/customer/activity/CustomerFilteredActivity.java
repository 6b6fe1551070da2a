/*
 * Shows a list of customers handed over in the launching Intent, optionally with distances, and
 * loads further pages through the pull-up callback, with scroll loading on and pull-down refresh
 * off. readExtras must run before initViews, because the adapter is built around the same
 * customers list and the showDistance flag that readExtras fills. Each later page is appended
 * straight into that shared list, followed by notifyDataSetChanged, so the adapter never holds its
 * own copy. Tapping a row opens that customer's info screen, and the left title item closes the
 * screen.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.net.CustomerLineResult;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 经过筛选后的客户列表界面
 * <p/>
 */
public class CustomerFilteredActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener {
	protected TitleBar titleBar;

	protected View emptyView;

	protected PullListView pullListView;

	protected ListView listView;

	protected FilteredAdapter adapter;

	/**
	 * Read from the Intent and handed to the adapter to decide whether the distance view is shown.
	 */
	private boolean showDistance;

	/**
	 * Total passed by the caller, 0 when the extra is absent.
	 */
	private int customerAmount;

	/**
	 * These three fields form the filter sent with every further page request; position and
	 * distance stay null and 0 when the caller left them out.
	 */
	private List<CustomerType> customerTypes;

	private MapPosition position;

	private int distance;

	/**
	 * Holds every row shown; the adapter keeps this same list object, so rows added here appear
	 * after notifyDataSetChanged.
	 */
	private List<CustomerLineVo> customers = new ArrayList<CustomerLineVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custm_filtered);
		// Must come before initViews, since the adapter is created from customers and showDistance
		// as filled here.
		readExtras();
		initViews();
	}

	/**
	 * 获取其它Activity传递过来的对象等
	 */
	@SuppressWarnings("unchecked")
	protected void readExtras() {
		Intent intent = getIntent();
		this.showDistance = intent.getBooleanExtra(
				"extra_show_distance", false);

		ArrayList<CustomerLineVo> vos = intent
				.getParcelableArrayListExtra("extra_custm_filtered");
		if (vos != null) {
			// Rows are copied into the existing list rather than replacing it, so the reference
			// later given to the adapter is the one being filled.
			customers.addAll(vos);
		}

		this.customerAmount = intent.getIntExtra(
				"extra_custm_amount", 0);

		// 所选择的客户类型
		customerTypes = intent.getParcelableArrayListExtra("extra_custm_type");

		// 当前位置
		position = (MapPosition) intent
				.getSerializableExtra("extra_position");
		distance = intent.getIntExtra("extra_distance", 0);
	}

	/**
	 * 初始化视图、事件等
	 */
	protected void initViews() {
		titleBar = TitleBar.create(this, this, this, this,
				R.string.customers_filtered, this, ImageButton.class,
				R.drawable.new_back_btn);

		emptyView = findViewById(R.id.tv_empty_view);
		pullListView = (PullListView) findViewById(R.id.list_view);
		// Only loading at the bottom is active; pull-down refresh and pull-up loading by gesture
		// are switched off.
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		pullListView.setPullRefreshEnabled(false);
		pullListView.setOnRefreshListener(this);
		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(this);

		// 设置适配器
		adapter = new FilteredAdapter(this, customers);
		adapter.setShowDistance(showDistance);
		listView.setAdapter(adapter);

		// Runs once, after the Intent rows are already in place.
		updateEmptyView();
	}

	private void updateEmptyView() {
		// Shows the empty view when the list is null or has no rows; this method never hides it
		// again.
		if (customers == null || customers.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		showToast("down");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The last row's id is the paging cursor, e.g. rows ending with id 57 request the page
		// after 57; an empty list or a negative id starts from 0.
		long lastCustomerId = customers != null && customers.size() > 0 ? customers
				.get(customers.size() - 1).id : 0;
		if (lastCustomerId < 0) {
			lastCustomerId = 0;
		}

		// Requests up to 30 rows with the same filter; distance is multiplied by 1000 before
		// sending, so an extra of 5 goes out as 5000.
		CustomerService.syncCustomerTypes(this.customerTypes, lastCustomerId, 30, this.position, distance * 1000, new com.garsadex.pocket.common.callback.Callback() {

			@Override
			public <T> void deliver(final com.garsadex.pocket.common.callback.Callback.CallbackInfo<T> info) {
				// The result is handled on the UI thread because it touches the list view and the
				// adapter.
				runOnUiThread(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// The loading footer is ended first, so it stops on error and on success
						// alike.
						pullListView.onPullUpRefreshComplete();
						if (info.error) {
							new ErrorMessages().showErrorToast(
									CustomerFilteredActivity.this,
									info.errorCode);
						} else if (info.data != null) {
							CustomerLineResult result = (CustomerLineResult) info.data;
							if (result.lines != null
									&& result.lines.size() > 0) {
								customers.addAll(result.lines);
								adapter.notifyDataSetChanged();
							} else {
								// An empty page, or a result with no data, switches off further
								// loading.
								pullListView.setHasMoreData(false);
							}
						} else {
							pullListView.setHasMoreData(false);
						}
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		// Header rows shift positions, so the index is made relative to customers; clicks on
		// headers or past the end are ignored.
		index = index
				- ((ListView) parent)
						.getHeaderViewsCount();

		if (index < 0 || index >= customers.size()) {
			return;
		} else {
			CustomerLineVo customerVo = customers.get(index);
			AppRouter.CustomerIntents.startCustomerInfo(this, customerVo.id,false);
		}
	}

	/**
	 * 客户列表适配器
	 * <p/>
	 */
	public static class FilteredAdapter extends BaseAdapter {

		/**
		 * The same list object passed in by the activity, read on every getCount, getItem and
		 * getView call.
		 */
		protected List<CustomerLineVo> customers;

		protected LayoutInflater inflater;

		/**
		 * Used to hide the follower line on rows the current user already follows.
		 */
		protected Contact currentUser;

		protected String separator;

		protected String followManLabel;

		protected Context context;

		/**
		 * Set before the adapter is attached; it is applied to the distance view only when a row
		 * view is first inflated, so recycled rows keep the setting they were created with.
		 */
		private boolean showDistance;

		public FilteredAdapter(Context ctx, List<CustomerLineVo> customers) {
			this.customers = customers;
			this.context = ctx;
			this.inflater = LayoutInflater.from(ctx);
			this.currentUser = ApplicationUtils.getCurrentContact();
			this.separator = ctx.getString(R.string.comma);
			this.followManLabel = ctx.getString(R.string.follow_man);
		}

		public void setShowDistance(boolean showDistance) {
			this.showDistance = showDistance;
		}

		@Override
		public int getCount() {
			return customers.size();
		}

		@Override
		public Object getItem(int position) {
			return customers.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Row ids are customer ids, not list positions.
			return customers.get(id).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilteredAdapter.ViewHolder holder = null;
			// A new row is inflated and its child views cached in a ViewHolder tag only when no
			// recycled view is offered.
			if (convertView == null) {
				holder = new FilteredAdapter.ViewHolder();
				convertView = inflater.inflate(
						R.layout.item_custm_filtered, null, false);
				holder.mainText = (TextView) convertView
						.findViewById(R.id.txt_main_text);
				holder.subText = (TextView) convertView
						.findViewById(R.id.txt_sub_text);
				holder.distanceText = (TextView) convertView
						.findViewById(R.id.txt_distance);
				holder.locationTag = (ImageView) convertView
						.findViewById(R.id.img_location_tag);
				if (showDistance) {
					holder.distanceText.setVisibility(View.VISIBLE);
				} else {
					holder.distanceText.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (FilteredAdapter.ViewHolder) convertView.getTag();
			}
			CustomerLineVo customer = (CustomerLineVo) getItem(position);
			// 设置主要文本 即客户的名字
			holder.mainText.setText(customer.name);
			// 设置子文本 即 跟进人
			if (customer.followerNames != null && customer.followerNames.size() > 0) {
				// 如果跟进人没有当前用户的名字，则显示
				if (!customer.followerNames.contains(currentUser.getName())) {

					// Joins every follower name with the separator, e.g. followers A and B give
					// the label, a colon, then A, the separator and B; the line is hidden when the
					// current user is among them.
					StringBuilder builder = new StringBuilder(
							customer.followerNames.get(0));
					for (int i = 1; i < customer.followerNames.size(); ++i) {
						builder.append(separator);
						builder.append(customer.followerNames.get(i));
					}
					holder.subText.setText(followManLabel + ": "
							+ builder.toString());
					holder.subText.setVisibility(View.VISIBLE);
				} else {
					holder.subText.setVisibility(View.GONE);
				}
			} else {
				holder.subText.setVisibility(View.GONE);
			}

			// 设置距离文本
			if (showDistance && customer.hasLocation) {
				String distance = null;
				// Above 1000 the value is shown in kilometres with one decimal, e.g. 1500 gives
				// 1.5; otherwise in whole meters with the fraction cut off, e.g. 999.7 gives 999
				// and exactly 1000 stays in meters.
				if (customer.distance > 1000) {
					distance = context.getString(
							R.string.distance_n_kms, String.format("%.1f",
									customer.distance / 1000));
				} else {
					distance = context.getString(
							R.string.distance_n_meters, (int) customer.distance);
				}
				holder.distanceText.setText(distance);
			} else {
				// Rows without a location get an empty distance text.
				holder.distanceText.setText("");
			}

			// The location tag follows hasLocation alone, whether or not distances are shown.
			if (customer.hasLocation) {
				holder.locationTag.setVisibility(View.VISIBLE);
			} else {
				holder.locationTag.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches the four child views of one row so getView avoids repeated findViewById lookups.
		 */
		private class ViewHolder {

			/** 客户全名 */
			public TextView mainText;

			/** “跟进人：xxx、xxx、xxx” */
			public TextView subText;

			/** N公里 或 N米 */
			public TextView distanceText;

			/** 定位标签 */
			public ImageView locationTag;
		}
	}
}
