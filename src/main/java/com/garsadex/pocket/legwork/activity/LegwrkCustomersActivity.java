/*
 * Lists customers visited in a day or month window for one person and a set of customer groups,
 * loading them through NewlyLegedCustomerLoader. readIntent takes the window type, reference date,
 * person id and group ids from intent extras, and getDateRange turns them into start and end
 * millis for every loader request. onLoadResult clears customerList on a first-page pull refresh
 * and otherwise appends to it, records the paging cursor and destroys loader 0. Tapping a row
 * opens the customer info and remembers that row. On the next resume, a single-thread executor
 * re-reads that customer and then replaces or removes its row on the UI thread.
 */
package com.garsadex.pocket.legwork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.legwork.LegWorkDateUtils;
import com.garsadex.pocket.legwork.permission2.CustomerLineBundle;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.controller.CustomerLineHolder;
import com.garsadex.pocket.subscribe.loader.NewlyLegedCustomerLoader;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 拜访过的客户列表
 * 
 */
public class LegwrkCustomersActivity extends BaseListLoaderActivity {

	/**
	 * Holds the updateTime of the latest loaded bundle, and is passed as the start value of the
	 * next load-more request.
	 */
	public long cursor;
	private List<CustomerLineVo> customerList;// 拜访过的客户
	/**
	 * Set when a row is tapped, then consumed and cleared by refreshClickedCustomer on the next
	 * resume.
	 */
	public CustomerLineVo selectedItem;// 为了刷新
	/**
	 * Created in onCreate and shut down in onDestroy. onResume checks isShutdown before submitting
	 * work.
	 */
	private ExecutorService executor;

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		onLoadResult(loader, (LoaderResult) result);
	}

	/** 日期类型 */
	private int dateType = -1;

	/** 日期 毫秒数 */
	private long dateMillis;

	/** 员工id */
	private long personSid;
	/** 客户分组gid */
	private List<Long> groupIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so the list already exists if the base setup asks
		// createAdapter for an adapter, which wraps this same list.
		customerList = new ArrayList<CustomerLineVo>();
		super.onCreate(savedInstanceState);

		ProgressDialogUtils.showProgress(this, 0);
		readIntent();
		// getDateRange reads dateType, so readIntent must run first.
		long[] dateRange = getDateRange(dateMillis);
		NewlyLegedCustomerLoader.LoaderParams params = new NewlyLegedCustomerLoader.LoaderParams(dateRange[0], dateRange[1],
				personSid, groupIds, 0);
		Bundle bundle = BaseLoader.createBundleWithStatus(0, false, 20, params, true);
		// onLoadResult destroys loader 0 after each result. Later initLoader calls with id 0
		// therefore build a new loader with the new bundle instead of reusing the finished one.
		getSupportLoaderManager().initLoader(0, bundle, this);
		listController.setLoading(true);
		executor = Executors.newSingleThreadExecutor();

		listController.setNoDataText(getEmptyMessage());// 没有数据的时候显示
		titleBar.setCenterTextValue(getVisitedLabel());// 标题
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (executor.isShutdown()) {
			AppLogger.debug("LegwrkCustomersActivity",
					"executorService is shutdown ,can not async customer clicked");
		} else {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					refreshClickedCustomer();

				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		executor.shutdown();
	}

	@Override
	public Loader<LoaderResult<CustomerLineBundle>> onCreateLoader(int id, Bundle args) {
		NewlyLegedCustomerLoader loader = null;
		// Null args produce a null loader.
		if (args != null) {
			LoaderRequest params = args.getParcelable("params");
			loader = new NewlyLegedCustomerLoader(this, params);
			loader.refreshing = args.getBoolean("status");
		}
		return loader;
	}

	@Override
	public void onLoadResult(final Loader loader, final LoaderResult result) {
		if (customerList == null) {
			customerList = new ArrayList<CustomerLineVo>();
		}
		if (result != null) {
			final BaseLoader baseLoader = (BaseLoader) loader;
			listController.completePullRefresh();
			ProgressDialogUtils.dismissProgress();
			// Destroying loader 0 here lets the next initLoader call in reloadData or
			// onRefreshData start a fresh load.
			getSupportLoaderManager().destroyLoader(0);
			if (result.error) {
				handleLoadResult(loader, result);
			} else {
				listController.showLoading();
				if (result.results == null) {
					result.results = new CustomerLineBundle();
				}
				// The cursor is updated even when the page is empty, and a null bundle leaves it
				// at the bundle's default.
				cursor = ((CustomerLineBundle) result.results).updateTime;

				if (((CustomerLineBundle) result.results).customerLines == null) {
					((CustomerLineBundle) result.results).customerLines = new ArrayList<CustomerLineVo>(0);
				}
				// Only a pull refresh starting at id 0 clears the rows. Load-more requests begin
				// at the cursor, so their rows are appended.
				if (baseLoader.request != null && baseLoader.request.isPullRefresh && baseLoader.request.startId == 0) {
					customerList.clear();
				}
				// An empty page switches loading off, so the list stops asking for more.
				if (!CollectionUtils.isNotEmpty(((CustomerLineBundle) result.results).customerLines)) {
					listController.setLoading(false);
				}
				if (((CustomerLineBundle) result.results).customerLines != null) {
					customerList.addAll(((CustomerLineBundle) result.results).customerLines);
				}
				if (!CollectionUtils.isNotEmpty(customerList)) {
					getListController().showEmptyView();
				} else {
					getListController().showContent();
				}
				listController.completePullRefresh();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void initTitleBar() {
		titleBar = TitleBar.create(this,
				this,
				this,
				this,
				R.string.title_null,
				this,
				ImageButton.class,
				R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER);
	}

	public void readIntent() {
		Intent intent = getIntent();
		this.dateType = intent.getIntExtra("EXTRA_DATE_TYPE", -1);
		this.dateMillis = intent.getLongExtra("KEY_DATE", System.currentTimeMillis());
		long[] gids = intent.getLongArrayExtra("EXTRA_GIDS");
		if (gids != null) {
			this.groupIds = new ArrayList<Long>(gids.length);
			for (long g : gids) {
				this.groupIds.add(g);
			}
		} else {
			this.groupIds = new ArrayList<Long>(0);
		}
		this.personSid = intent.getLongExtra("KEY_PERSON_SID", 0);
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
	public void reloadData() {
		ProgressDialogUtils.showProgress(this, 0);
		listController.showLoading();
		long[] dateRange = getDateRange(dateMillis);
		NewlyLegedCustomerLoader.LoaderParams params = new NewlyLegedCustomerLoader.LoaderParams(dateRange[0], dateRange[1],
				personSid, groupIds, 0);
		Bundle bundle = BaseLoader.createBundleWithStatus(0, false, 20, params, true);
		getSupportLoaderManager().initLoader(0, bundle, this);
	}

	@Override
	public BaseAdapter createAdapter() {
		return new LegwrkCustomersAdapter(LegwrkCustomersActivity.this, customerList);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		selectedItem = customerList.get(position);
		try {
			// The header count is subtracted from the position: with one header, position 1 is
			// customerList index 0. Any exception raised while opening the screen is printed and
			// the tap is dropped.
			selectedItem = customerList.get(position - getListController().getHeaderViewsCount());
			AppRouter.CustomerIntents.startCustomerInfo(this,
					selectedItem.customerId,
					false,
					selectedItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefreshData() {
		listController.setLoading(true);
		long[] dateRange = getDateRange(dateMillis);
		NewlyLegedCustomerLoader.LoaderParams params = new NewlyLegedCustomerLoader.LoaderParams(dateRange[0], dateRange[1],
				personSid, groupIds, 0);
		Bundle bundle = BaseLoader.createBundle(0, true, 20, params);
		// A pull refresh restarts the window from 0 instead of the saved cursor.
		getSupportLoaderManager().initLoader(0, bundle, this);
	}

	@Override
	public void onLoadMoreData() {
		long[] dateRange = getDateRange(dateMillis);
		NewlyLegedCustomerLoader.LoaderParams params = new NewlyLegedCustomerLoader.LoaderParams(dateRange[0], dateRange[1],
				personSid, groupIds, cursor);
		// restartLoader replaces any running loader 0 with the new parameters. It passes
		// getLoaderKey, which is always 1, as the bundle's first argument.
		getSupportLoaderManager().restartLoader(
				0,
				BaseLoader.createBundle(getLoaderKey(), false, 20, params),
				this);
	}

	public long[] getDateRange(long dateMillis) {
		// dateType 2 selects the day range. Every other value, including 1 and the default -1,
		// selects the month range.
		return dateType == 2 ? LegWorkDateUtils.getDayRange(dateMillis) : LegWorkDateUtils
				.getMonthRange(dateMillis);
	}

	public long getLoaderKey() {
		return 1L;
	}

	/**
	 * 刷新点击过的客户
	 */
	private void refreshClickedCustomer() {
		// There is nothing to refresh unless a row was tapped since the last resume.
		if (selectedItem == null) {
			return;
		}
		if (CollectionUtils.isNotEmpty(customerList)) {
			// The query runs on the executor thread, and all list changes are posted back to the
			// UI thread.
			final Customer customer = CustomerService.queryCustomer(selectedItem.customerId);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (customer != null && customer.isDelete != IsDelete.YES) {

						CustomerLineVo newItem = CustomerLineVo.CustomerLineVoFactory.fromCustomer(customer,
								CustomerSortType.CREATE_TIME);

						// Replacement relies on CustomerLineVo equality, so the row changes only
						// when an equal item is already in the list.
						if (customerList.contains(newItem)) {
							customerList.set(customerList.indexOf(newItem), newItem);
						}
						clearController();
					} else {
						// A customer that is missing or marked deleted loses its row.
						customerList.remove(selectedItem);
						clearController();
					}
					if (!CollectionUtils.isNotEmpty(customerList)) {
						getListController().showEmptyView();
					}
					// Cleared so later resumes don't query the same customer again.
					selectedItem = null;
				}
			});
		}

	}

	/**
	 * 返回本月/当日拜访客户的标题
	 */
	protected String getVisitedLabel() {
		String visitedLabel = "";
		// A value of 1 gives the month title and 2 gives the day title. Any other value leaves the
		// title empty.
		switch (dateType) {
			case 1:
				visitedLabel = getString(R.string.month_visited_cus);
				break;
			case 2:
				visitedLabel = getString(R.string.day_visited_cus);
				break;
			default:
				break;
		}
		return visitedLabel;
	}

	/**
	 * 返回本月无客户被拜访/客户被拜访
	 */
	public String getEmptyMessage() {
		String emptyMessage = "";
		// Uses the same mapping as the title: 1 for month, 2 for day, otherwise empty.
		switch (dateType) {
			case 1:
				emptyMessage = getString(R.string.month_no_visited_customer);
				break;
			case 2:
				emptyMessage = getString(R.string.day_no_visited_customer);
				break;
			default:
				break;
		}
		return emptyMessage;
	}

	public static class LegwrkCustomersAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<CustomerLineVo> items;

		public LegwrkCustomersAdapter(Context mContext, List<CustomerLineVo> items) {
			this.inflater = LayoutInflater.from(mContext);
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CustomerLineHolder holder;
			// New rows store their holder in the view tag, and recycled rows read it back, so the
			// tag must always be a CustomerLineHolder.
			if (view == null) {
				view = inflater.inflate(R.layout.item_customer_section, parent, false);
				holder = new CustomerLineHolder(view, 10);
				view.setTag(holder);
			} else {
				holder = (CustomerLineHolder) view.getTag();
			}
			// Every row is bound from the shared list by position, then painted white.
			holder.bindCustomer(items.get(position), position);
			int kkk = Color.parseColor("#ffffff");
			view.setBackgroundColor(kkk);
			return view;
		}
	}
}
