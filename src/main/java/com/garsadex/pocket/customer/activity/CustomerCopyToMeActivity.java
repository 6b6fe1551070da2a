/*
 * Shows a paged, filterable list of the customers the current user may view, built on
 * CustomerListActivity's list handling. A CustomerListFilter created in createFilterController
 * supplies both filter bars and every filter argument of loadCustomerPage. It is also handed new
 * intents and told about contact selection through onContactSelected. loadCustomers handles two
 * kinds of delivery, local and network. On the first page, local rows go to postDataToList with
 * false and network rows with true. On later pages, local rows are appended and then swapped for
 * the network rows. The right title item, which opens a request-more-access hint, starts hidden
 * and is shown only when reloadFilter's permission task reports index 1.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.customer.CustomerMemberFilterLoader;
import com.garsadex.pocket.customer.CustomerNavigator;
import com.garsadex.pocket.customer.adapter.BaseCustomerLineAdapter;
import com.garsadex.pocket.customer.adapter.CustomerSectionAdapter;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.service.CustomerService.ContactEntry;
import com.garsadex.pocket.customer.util.CustomerFilterController;
import com.garsadex.pocket.customer.util.CustomerListFilter;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission.PermissionType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.UnPermissionModifyHintActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我可以查看的客户列表
 */
public class CustomerCopyToMeActivity extends CustomerListActivity implements CustomerMemberFilterLoader.ContactSelectedListener {

	/**
	 * Cached rows from the latest later-page local delivery. They are kept so that the network
	 * delivery for that page can take exactly these rows back out of customerList.
	 */
	protected List<CustomerLineVo> localCustomers;
	/**
	 * Created only in createFilterController. Both filter bars, every filter argument of
	 * loadCustomerPage, and the executor shutdown in finish all go through it.
	 */
	private CustomerListFilter scanHelper;
    /**
     * When true, reloadFilter leaves the right title item hidden even if the permission task
     * reports index 1.
     */
    protected boolean initialLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        if (supportsLocalFilter()) {
        }
        super.onCreate(savedInstanceState);
        noDataView.setText(R.string.no_customer_could_scan);
        reloadFilter();

        // Exact class-name test, so subclasses of this screen do not get the list advert.
        if (getClass().getSimpleName().equals("CustomerCopyToMeActivity")){
        	AdvertBanner.showListAdvert(this, pullListView.getRefreshableView(), adapter, "mylookcustomer");
        }
    }

    @Override
    protected BaseCustomerLineAdapter createAdapter(List<CustomerLineVo> customerList) {
        // Section adapter with the follow time shown on each row.
        CustomerSectionAdapter customerSectionAdapter = new CustomerSectionAdapter(this, customerList);
        customerSectionAdapter.setFollowTimeEnabled(true);
        return customerSectionAdapter;
    }

    @Override
	public void finish() {
		super.finish();
		if(supportsLocalFilter()){
			// Guarded like onNewIntent. scanHelper must already exist here, which it does once
			// createFilterController has run.
			scanHelper.shutdownExecutor();
		}
		ActivityUtils.onActivityFinish(this);
	}

	public void initLocator() {
		// Runs this class's finish(), so back and the title back button also run the executor
		// shutdown and ActivityUtils.onActivityFinish.
		finish();
	}

	/**
	 * super.onBackPressed is not called, so the back key ends the screen only through initLocator.
	 */
	@Override
	public void onBackPressed() {
		initLocator();
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the new intent to scanHelper only when local filtering is supported, the same
		// condition finish uses.
		if(supportsLocalFilter()){
			scanHelper.applyIntent(intent);
		}
	}

	@Override
	public String getPageName() {
		return getString(R.string.umengpage_customer_mine_scan);
	}

	@Override
	protected boolean supportsFilterIcon() {
		return true;
	}

	/*
	 * 检查是否拥有客户管理权限
	 */
	public void reloadFilter() {
		// Users holding PRVLG_MNG_CRM skip the task entirely, so the right title item hidden in
		// createTitleBar stays hidden for them.
		if (!PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM)) {
			CustomerService.startPermissionTask(new RequestSingleCallbackImpl() {
				@Override
				public void onResult(CallbackInfo<?> callbackInfo) {
					if (callbackInfo.error) {
						Log.e("CustomerListActivity", "callback error:" + callbackInfo.error);
					} else {
						ContactEntry entiry = (ContactEntry) callbackInfo.data;
						// 拥有客户管理权限
						if (entiry != null && entiry.index == 1) {

							// Index 1 alone is not enough: initialLoad must also be false for the
							// item to appear.
							if (!initialLoad) {
								helper.showRightItem(0);
							}
						} else {
							helper.hideRightItem(0);
						}
					}
				}
			}, PermissionType.PERMISSION_CUSTOMER);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void createTitleBar() {
		helper = TitleBar.create(this, this, this, this, R.string.customer, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.apply_leg_wrk_look_record_title);
		// Starts hidden; only reloadFilter's permission result can show it.
		helper.hideRightItem(0);
		helper.setCenterItemResource(R.string.customer_could_scan);

		((TextView) findViewById(R.id.view_title_center)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		((TextView) findViewById(R.id.view_title_right)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
	}

	/**
	 * 重写系统下拉刷新接口
	 */
	@Override
	public void onDataRefreshed(DataRefresh dataRefresh) {
		// Without refresh data, the current time is shown as the last update.
		if (dataRefresh != null) {
			pullListView.setLastUpdateTime(dataRefresh.updatedTime);
		} else {
			pullListView.setLastUpdateTime(System.currentTimeMillis());
		}
	}

    @Override
    public void loadCustomers(final long startId, int count, long sortTime,final boolean isPullRefresh,final boolean showDialog) {
        AppLogger.info("CustomerListActivity", "开始加载 我可以查看的客户 startId:" + startId + "  count:" + count + "  sortTime:" + sortTime + " ispullRefresh:" + isPullRefresh + " showdialog:" + showDialog);
        emptyRefreshView.setVisibility(View.GONE);
        CustomerService.loadFollowCustomerLines(startId, count, new SendingListener() {
			@Override
			public <T> void deliver(SendingInfo<T> info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//如果是第一页，需要关闭dialog(等意同于第一次加载)
						if (startId == 0L) {
                            // Dismissed on every first-page delivery, local or network, whether or
                            // not a dialog was requested.
                            ProgressDialogUtils.dismissProgress();
                            if (info.channel == SendingListener.SendingChannel.LOCALE) {
                                if (!info.error) {
                                    // Cancels any DataRefreshTask still running from an earlier
                                    // first-page load before starting a new one for
                                    // COPY_TO_ME_CUSTOMERS, so two such tasks are not left running
                                    // together.
                                    if (loadLocalTask != null && !loadLocalTask.isCancelled()) {
                                        loadLocalTask.cancel(true);
                                        loadLocalTask = null;
                                    }
                                    loadLocalTask = new DataRefreshTask();
                                    loadLocalTask.execute(ProtocolCodes.COPY_TO_ME_CUSTOMERS);

                                    final List<CustomerLineVo> tempvos = (List<CustomerLineVo>) info.dataList;
                                    AppLogger.info("CustomerListActivity", "我查看的客户本地数据：" + tempvos + "  开始id:" + startId);
                                    if (CollectionUtils.isNotEmpty(tempvos)) {
                                        // emptyContainer is made visible when there are rows and
                                        // gone when there are none, the reverse of what its name
                                        // suggests.
                                        if (emptyContainer != null && (emptyContainer.getVisibility() != View.VISIBLE)) {
                                            emptyContainer.setVisibility(View.VISIBLE);
                                        }
                                        postDataToList(tempvos, false);
                                        noDataView.setVisibility(View.GONE);
                                    } else {
                                        if (emptyContainer != null && (emptyContainer.getVisibility() != View.GONE)) {
                                            emptyContainer.setVisibility(View.GONE);
                                        }
                                        // No cached rows: the progress dialog is shown again and
                                        // stays up until the next first-page delivery dismisses
                                        // it.
                                        if (showDialog) {
                                            ProgressDialogUtils.showProgress(CustomerCopyToMeActivity.this, 0);
                                        }
                                    }
                                } else {
                                    AppLogger.info("CustomerListActivity", "我查看的客户本地查询失败：" + info.errorCode);
                                }
                            } else {
                                pullListView.onPullDownRefreshComplete();
                                if (showDialog) {
                                    ProgressDialogUtils.dismissProgress();
                                }
                                if (!info.error) {
                                    final List<CustomerLineVo> tempvos = (List<CustomerLineVo>) info.dataList;
                                    AppLogger.info("CustomerListActivity", "我查看的客户网络数据返回:" + tempvos + "  dismiss null dialog.  开始id:" + startId);
                                    // A null network list is treated as empty, so postDataToList
                                    // still receives a list and the container is hidden.
                                    final List<CustomerLineVo> list = tempvos != null ? tempvos : (new ArrayList<CustomerLineVo>());
                                    if (list.size() > 0 && emptyContainer != null && (emptyContainer.getVisibility() != View.VISIBLE)) {
                                        emptyContainer.setVisibility(View.VISIBLE);
                                    } else if (list.size() <= 0 && emptyContainer != null && (emptyContainer.getVisibility() != View.GONE)) {
                                        emptyContainer.setVisibility(View.GONE);
                                    }
                                    postDataToList(list, true);
                                    // A successful first page turns pull-to-load back on, after an
                                    // empty later page may have turned it off.
                                    pullListView.setPullLoadEnabled(true);
                                } else {
                                    //加载失败且列表为空时，显示刷新
                                    if (!CollectionUtils.isNotEmpty(customerList)) {
                                        setEmptyRefreshVisibility(View.VISIBLE);
                                    }

                                    AppLogger.info("CustomerListActivity", "我查看的客户网络请求失败:" + info.errorCode);
                                }
                            }
                        } else {
                            final List<CustomerLineVo> tempvos = (List<CustomerLineVo>) info.dataList;
                            if (info.channel == SendingListener.SendingChannel.LOCALE) {
                                // Replaced on every later-page local delivery, even an empty one,
                                // so it only ever holds the latest page's cached rows.
                                localCustomers = new ArrayList<CustomerLineVo>();
                                if (CollectionUtils.isNotEmpty(tempvos)) {
                                    localCustomers.addAll(tempvos);
                                    customerList.addAll(tempvos);
                                    adapter.notifyDataSetChanged();
                                    pullListView.onPullUpRefreshComplete();
                                }
                                AppLogger.info("CustomerListActivity", "我查看的客户本地数据：" + customerList + "  开始id:" + startId);
                            } else {
                                pullListView.onPullUpRefreshComplete();
                                if (!info.error) {
                                    if (localCustomers == null) {
                                        localCustomers = new ArrayList<CustomerLineVo>();
                                    }
                                    AppLogger.info("CustomerListActivity", "我查看的客户网络数据返回:" + customerList + "  dismiss null dialog.  开始id:" + startId);
                                    //如果网络条数不为0，则范围结果，否则设置pullToLoad=false
                                    if (CollectionUtils.isNotEmpty(tempvos)) {
                                        // Example: customerList is [A,B] and the local page [C,D]
                                        // was appended, giving [A,B,C,D]. The network page [C,E]
                                        // first removes C and D, then appends C and E, giving
                                        // [A,B,C,E]. removeAll and contains use equals, so a row
                                        // from an earlier page equal to a cached one is also
                                        // removed, and rows already shown are not added twice.
                                        customerList.removeAll(localCustomers);
                                        for (CustomerLineVo item : tempvos) {
                                            if (!customerList.contains(item)) {
                                                customerList.add(item);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        //当网络无数据时，将本地从customerList list里删除
                                        customerList.removeAll(localCustomers);
                                        adapter.notifyDataSetChanged();

                                        // An empty network page ends paging: pull-up loading stays
                                        // off until a successful first page turns it on again.
                                        pullListView.setPullLoadEnabled(false);
                                        Log.e("CustomerListActivity", "tempvos is invalid..");
                                    }
                                } else {
                                    AppLogger.info("CustomerListActivity", "我查看的客户网络请求失败:" + info.errorCode);
                                    // Any exception thrown while showing the error is swallowed,
                                    // so it never escapes the UI runnable.
                                    try {
                                        new ErrorMessages().showError(CustomerCopyToMeActivity.this, info.errorCode);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
					}
				});
			}
		}, isPullRefresh);
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			// Same path as back.
			initLocator();
			break;
		// Only reachable once the item is shown. Opens a hint screen whose title, text and button
		// label are passed as string extras.
		case R.id.view_title_right:
			Intent umdIntent = new Intent(this, UnPermissionModifyHintActivity.class);
			umdIntent.putExtra("key_title", getString(R.string.want_more));
			umdIntent.putExtra("key_content", getString(R.string.cur_look));
			umdIntent.putExtra("key_btn", getString(R.string.apply_look_more));
			umdIntent.putExtra("contact_action", 4);
			startActivity(umdIntent);
			break;
		default:
			break;
		}

	}

	@Override
	public void initHeaderViews() {
		// Set before super so the inherited header setup already reads false.
		showArrowHeader = false;
		super.initHeaderViews();
	}

	@Override
	protected CustomerFilterController createFilterController() {
		// Must run before createBottomFilterBar and createTopFilterBar, which dereference
		// scanHelper without a null check. Registering this activity routes contact selection to
		// onContactSelected.
		scanHelper = new CustomerListFilter(this);
		scanHelper.setFilterChangeListener((CustomerMemberFilterLoader.ContactSelectedListener) this);
		return scanHelper;
	}

	@Override
	protected FilterBar createBottomFilterBar() {
		return scanHelper.getBottomFilterBar();
	}

	@Override
	protected FilterBar createTopFilterBar() {
		return scanHelper.createTopFilterBar();
	}

	@Override
	protected boolean showDividerBeforeFilter() {
		return false;
	}

	@Override
	protected boolean hasSearchBar() {
		return false;
	}

	@Override
	protected boolean useSideFilterBar() {
		return true;
	}

	@Override
	protected boolean useFilterBar(){
		return false;
	}

	@Override
	protected void loadCustomerPage(long startId, int count, boolean pullRefresh) {
		// locateMode is set on every page request. Every filter argument comes from scanHelper's
		// current state. The result goes to refreshCallback for a pull refresh and to
		// loadMoreCallback otherwise.
		locateMode = true;
		CustomerService.getFilterCCCustomerLine(startId, scanHelper.getCurrentPosition(), count,
				scanHelper.getLabelDoc(), scanHelper.getSelectedGroup(), scanHelper.getSelectedContactIds(), scanHelper.getTimeOffset(), pullRefresh ? refreshCallback : loadMoreCallback);
	}

	@Override
	protected void openMapModel() {
		CustomerNavigator.openMapModel(this, 1, true);
	}

	@Override public void onContactSelected(boolean selected,
			Contact contact) {
		// Only a selection resets the filter; deselecting a contact leaves the filter as it is.
		if (selected) {
			resetFilter();
		}
	}
}
