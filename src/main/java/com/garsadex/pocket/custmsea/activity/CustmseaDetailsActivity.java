/*
 * Shows one custmsea's details: a detail block, filter bars and a paged list of its customers,
 * plus a dialog for switching to another custmsea. onLoadFinished2 wires a StandardsListHelper to
 * the local and server loaders (MainVoLocalLoader, MainVoLoader). Each CustmSeaFetchResult arrives
 * in onSpecDataLoaded, which stores it in mainVo and updates custmseaSid, and onMainVoSelected
 * then fills the detail block. Filter, label and location callbacks from CustomerFilterController
 * go through refreshCustomers to reload rows, and EventBus messages insert rows or reload
 * everything. initDetailBlock creates filterHelper and onLoadFinished2 creates
 * standardsListHelper, and refreshData and the loaders dereference both.
 */
package com.garsadex.pocket.custmsea.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.common.interfaces.DetailLoadResult;
import com.garsadex.pocket.common.interfaces.ListLoadResult;
import com.garsadex.pocket.common.keys.SidKey;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.custmsea.CustmSeaNavigator;
import com.garsadex.pocket.custmsea.message.CustmSeaVoMessage;
import com.garsadex.pocket.custmsea.message.CustomerLineMessage;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.custmsea.request.CustmSeaLoadResult;
import com.garsadex.pocket.custmsea.service.CustmSeaApi;
import com.garsadex.pocket.custmsea.service.CustmSeaApi.CustmSeaFetchResult;
import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;
import com.garsadex.pocket.custmsea.wedgit.CustmseaDetailBlock;
import com.garsadex.pocket.customer.CustomerLabelFilterLoader;
import com.garsadex.pocket.customer.adapter.CustomerLineAdapter;
import com.garsadex.pocket.customer.net.CustomerFilter;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelProviders;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.util.CustomerFilterController;
import com.garsadex.pocket.customer.util.CustomerLocator;
import com.garsadex.pocket.customer.util.CustomerSortConverter;
import com.garsadex.pocket.customer.util.CustomerStoreStatusLoader;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.callback.ListDataListener;
import com.garsadex.pocket.logics.list.listener.ListFilter;
import com.garsadex.pocket.logics.list.callback.SpecDataSource;
import com.garsadex.pocket.logics.list.callback.SpecTaskUpdater;
import com.garsadex.pocket.logics.list.request.ListRequestParams;
import com.garsadex.pocket.logics.list.task.PageRequestConfig;
import com.garsadex.pocket.logics.list.request.SpecRequestParams;
import com.garsadex.pocket.logics.list.standards.ListStandards;
import com.garsadex.pocket.logics.list.standards.SpecStandards;
import com.garsadex.pocket.logics.list.standards.StandardsController;
import com.garsadex.pocket.logics.list.standards.helper.PagedListHelper;
import com.garsadex.pocket.logics.list.standards.helper.StandardsListHelper;
import com.garsadex.pocket.sangforwidget.dialog.FilterListDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.FlexibleHelpUseActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.common.adapter.SingleSelectAdapter;
import com.garsadex.pocket.uin.common.comcard.BlankActivity;
import com.garsadex.pocket.uin.widget.NoDataAndCreateView;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 公海详情界面Activity
 */
public class CustmseaDetailsActivity extends BaseListActivity<CustomerLineVo> implements
		BaseListAdapter.KeyProvider<CustmSeaItemVo>,

		CustomerLabelFilterLoader.LabelsLoadedListener,
		CustomerLabelFilterLoader.LabelSelectedListener,
		CustomerLabelFilterLoader.VersionResetListener,

		CustomerLocator.LocationResultCallback,
		CustomerStoreStatusLoader.StoreStatusCallback,

		CustomerFilterController.FilterChangeListener,
		CustomerFilterController.GroupProvider,

		// 和dataLogic相关的接口
		LogicListener,
		ListFilter,
		ListDataListener<CustmSeaItemVo, ListResult<CustmSeaItemVo>>,
		SpecDataSource,
		SpecTaskUpdater<CustmSeaInfoVo, CustomerLineVo, CustmSeaFetchResult>,
		SpecStandards.ItemFilter<CustmSeaInfoVo, CustomerLineVo, CustmSeaFetchResult>,
		StandardsController.StateListener<CustmSeaInfoVo> {

	/**
	 * 业务数据
	 */
	private long custmseaSid;
    /**
     * Stays null until onAclChanged reports PRVLG_MNG_CRM; showCreateView treats null the same as
     * false.
     */
    private Boolean hasPermission;
    /**
     * Filled lazily by getCurrentUserId, so the server id is read at most once.
     */
    private Long currentUserId;// 当前用户的id

	/**
	 * 定制数据
	 */
	private CustomerLabelProviders.AllocStateLabels labelDoc;
	/**
	 * These three label providers are created on the first onLabelsLoaded and reused on later
	 * calls.
	 */
	protected CustomerLabelProviders.FollowStateLabels customerStatusDoc;
	private CustomerLabelProviders.TradeStateLabels dynamicDoc;

	/**
	 * ui相关的控件
	 */
    private StringListPopup popupMenu;
    /**
     * Built on the first showCreateView(true, ...) and reused afterwards.
     */
    private NoDataAndCreateView emptyView;
	private CustmseaDetailBlock detailBlock;
	/**
	 * Hidden in initFilterBars and shown only by bindMainVo once non-null info arrives.
	 */
	private FilterBar topFilterBar;
	private FilterBar bottomFilterBar;

	/**
	 * The dialog and selectListHelper are created together on the first click of the detail block;
	 * selectAdapter is created earlier, in initListViews.
	 */
	private FilterListDialog<CustmSeaItemVo> selectDialog;
	private SingleSelectAdapter<CustmSeaItemVo> selectAdapter;

	/**
	 * 和自定义标签相关
	 */
    private CustomerFilterController filterHelper;
	/**
	 * Created in onLoadFinished2, so finish checks it for null before cancelling.
	 */
	private CustomerStoreStatusLoader locationHelper;

	/**
	 * 列表相关
	 */
	private CustomerLineAdapter customerAdapter;

	/**
	 * 数据逻辑相关
	 */
	private ListController<CustomerLineVo> listController;
	/**
	 * Holds the current main info; reset to null when another custmsea is picked in the dialog.
	 */
	private StandardsController<CustmSeaInfoVo> standardsController;
	private StandardsListHelper<CustmSeaInfoVo, CustomerLineVo, CustmSeaFetchResult> standardsListHelper;
	private PagedListHelper<CustmSeaItemVo, ListResult<CustmSeaItemVo>> selectListHelper;

	/**
	 * Latest main fetch result. getMainVo exposes only its info, and MainVoLoader prefers this
	 * info over locally cached info.
	 */
	private CustmSeaFetchResult mainVo;// 主数据
	/**
	 * Set by takePhoto and read by handleTakePhotoResult when request 10302 returns.
	 */
	private String logPath; // 拍照保存的图片路径
	/**
	 * Created once and reused; MainVoLoader overwrites every field on each server load.
	 */
	private CustomerFilter customerQuery;// 客户筛选条件

    /**
     * Set when a row is opened and consumed once by the next onStart, which reloads that row.
     */
    private Long pendingCustomerId;// 进入详情界面后的customerId, 用于刷新
    /**
     * When true, the no-permission dialogs in onSpecDataLoaded and handleFirstPageError are
     * skipped; it is also passed to the server load.
     */
    private boolean fromApp;

	@Override
	public void onTitleShown() {
		super.onTitleShown();
		// Both right items start hidden. updateTitleButtons shows item 0 for managers and
		// onAclChanged shows item 1 when the privilege is granted.
		titleBar.hideRightItem(0);
		titleBar.hideRightItem(1);
	}

	@Override
	public void initListViews() {
		super.initListViews();
		// Shared with the selection dialog. Its key provider is this activity, so setSelectedId is
		// matched against each custmsea's sId.
		selectAdapter = new SingleSelectAdapter<CustmSeaItemVo>(this, new ArrayList<CustmSeaItemVo>());
		selectAdapter.setKeyProvider(this);

		initPopupMenu();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the row of the customer opened in onItemClick. The id is cleared so a later
		// onStart does not repeat the reload.
		if (pendingCustomerId != null) {
			dispatchAction(101, 0, pendingCustomerId);
			pendingCustomerId = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call made in onLoadFinished2.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void finish() {
		super.finish();
		if (locationHelper != null) {
			locationHelper.cancelLoad();
		}
	}

    @Override
	protected void refreshData() {
		// The ACL result comes back through onAclChanged; the list refresh runs without waiting
		// for it.
		requestAclCheck(PrivilegeType.PRVLG_MNG_CRM);

		standardsListHelper.refresh();
	}

	@Override
	protected void onAclChanged(PrivilegeType aclType, boolean has) {
		super.onAclChanged(aclType, has);
		if (aclType == PrivilegeType.PRVLG_MNG_CRM) {
			if (has) {
				// The item is only ever shown here, never hidden; onTitleShown already hid it. The
				// flag is recorded either way for showCreateView.
				titleBar.showRightItem(1);
			}
            hasPermission = has;
        }
	}

	// 进入详情界面刷新数据
	@Override
	public Object runTask(int taskType, int firstParam, Object... arg) {
		Object result = null;
		switch (taskType) {
		case 101:
			// A customer that is missing, deleted, or no longer in this custmsea gives a null
			// result, which onTaskResultWithArgs treats as removal.
			long customerId = (Long) arg[0];
			Customer c = CustomerService.queryCustomer(customerId);
			if (c == null || c.isDelete == IsDelete.YES || !isCustomerInCustmsea(custmseaSid, c)) {
				c = null;
			}

			CustomerLineVo vo = null;
			if (c != null) {
                vo = CustomerLineVo.CustomerLineVoFactory.fromCustomer(c, null);
				// Distance is taken from the filter controller's current position, so rows in
				// NEAR_BY mode show an up-to-date value.
				vo.calcDistance(filterHelper.getCurrentPosition());
				vo.updateDistance();
            }
			result = vo;
			break;
		default:
			result = super.runTask(taskType, firstParam, arg);
			break;
		}
		return result;
	}

    /** Matches the list row of the customer with this (local) id. */
    private static FilterUtils.Filter2<CustomerLineVo> byId(final long customerId) {
        return new FilterUtils.Filter2<CustomerLineVo>() {
            @Override
            public boolean matches(CustomerLineVo element) {
                // Compares the local id, not a server id; null rows never match.
                return element != null && element.id == customerId;
            }
        };
    }

    protected boolean isCustomerInCustmsea(long custmseaServerId, Customer customer) {
        // Compares the customer's custmSeaId with the custmsea sId. For example, sId 7 and
        // custmSeaId 7 give true; a null customer gives false.
        return customer != null && customer.custmSeaId == custmseaServerId;
    }

	// 结束刷新列表
	@Override
	public void onTaskResultWithArgs(int taskType, int firstParam, Object result, Object... args) {
		switch (taskType) {
		case 101:
			long customerId = (Long) args[0];
			// A null result means task 101 rejected the customer, so the row is removed using the
			// id from the task arguments.
			final CustomerLineVo vo = (CustomerLineVo) result;
			if (vo != null) {
				updateItem(byId(vo.id), vo);
			} else {
                // 客户已不在当前公海，从列表中移除
				removeItemAndRefresh(byId(customerId), true);
			}
			break;
		default:
			super.onTaskResultWithArgs(taskType, firstParam, result, args);
			break;
		}
	}

	/**
	 * 刷新客户列表
	 */
	private void refreshCustomers() {
		// Rows and status text are cleared first. For NEAR_BY a fresh location is requested
		// instead of loading at once, and the reload then happens in onLocationResult when
		// locating succeeds.
		clearData();
		setStatusText("");
		if (filterHelper.getSelectedGroup() == CustomerSortType.NEAR_BY) {
			filterHelper.resetLocation();
		} else {
			standardsListHelper.refreshItems();
		}
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();

		// Everything that refreshData and the filter callbacks use is built here, so they must not
		// run before this method.
		locationHelper = new CustomerStoreStatusLoader(this);
		EventBus.getDefault().register(this);

		listController = getListManager();

		standardsController = new StandardsController<CustmSeaInfoVo>(this, this).setup();
		standardsController.setStateListener(this);

		// Customer pages hold 20 rows and are bound to the activity's own list controller.
		PageRequestConfig pageConfig = new PageRequestConfig(this, this).init().setPageSize(20)
				.bindList(listController);
		// The helper gets this activity as data source, task updater, item filter and list filter,
		// along with the local and server loaders for the main data.
		standardsListHelper = new StandardsListHelper<CustmSeaInfoVo, CustomerLineVo, CustmSeaFetchResult>(this,
				this, listController, standardsController, this, new MainVoLocalLoader(), new MainVoLoader()).setup();
		standardsListHelper.setSpecDataSource(this);
		standardsListHelper.setSpecTaskUpdater(this);
		standardsListHelper.setItemFilter(this);
		standardsListHelper.setListFilter(this);
		standardsListHelper.setPageConfig(pageConfig);
	}

	@Override
	protected void onListReady() {
		super.onListReady();
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		super.parseIntentExtras(intent);
        // A missing extra gives 0; the EventBus handler also resets the id to 0 before a full
        // reload.
        custmseaSid = intent.getLongExtra("extra_custmsea_sid", 0L);
        fromApp = intent.getBooleanExtra("extra_from_app", false);
		return intent;
	}

	@Override
	protected BaseListAdapter<CustomerLineVo> createAdapter() {
		customerAdapter = new CustomerLineAdapter(this, new ArrayList<CustomerLineVo>());
		customerAdapter.setKeyProvider(new BaseListAdapter.EntityKeyProvider());
		return customerAdapter;
	}

	@Override
	protected String getLoggingTag() {
		return "CustmseaDetailsActivity";
	}

	@Override
	public String getTitleText() {
		return getString(R.string.custmsea);
	}

	@Override
	public Object[] getTitleArgs() {
		// The entries come in class/resource pairs; LEFT_MARKER separates the back button from the
		// right-hand add button and manager text.
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class,
				R.drawable.title_add, TextView.class, R.string.manager };
	}

    @Override
    protected void onRightButtonClick() {
        showPopupMenu();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        // The second right item (the manager text) opens the custmsea manager screen.
        case R.id.view_title_right2:// 点击进入公海管理列表界面
			CustmSeaNavigator.openManager(this);
			break;
		default:
			super.onClick(v);
			break;
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10301 returns without calling super; 10302 and unknown codes fall through to
        // super. Results that are not RESULT_OK go straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10301:
                    onCustomerCreated(data);
                    return;
                case 10302:
                    handleTakePhotoResult(data);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onCustomerCreated(Intent data) {
    }

    @Override
    public void onLabelSelected(CustomerLabelDoc doc, boolean isFirst) {
        // Only the first selection reloads; later selections do nothing here.
        if (isFirst) {
            refreshWithTitle(false);
            refreshCustomers();
        }
    }

    @Override
	public void onStatusLoaded(boolean isDistanceAvailable) {
	}

	@Override
	public void onLocationResult(boolean locateResult) {
		if (locateResult) {
			// The list was already cleared by refreshCustomers, so a failed location leaves it
			// empty and only a log line is written.
			standardsListHelper.refreshItems();
		} else {
			logMessage("Locate failed");
		}
	}

	@Override
	public void onFilterChanged(CustomerSortType group, Long interval, boolean isChanged) {
		if (isChanged) {
			// Distance mode is set before the reload so the new rows render with or without
			// distance.
			customerAdapter.setDistanceMode(group == CustomerSortType.NEAR_BY);
			refreshCustomers();
		}
	}

	/**
	 * The customer labels changed, so the label filter was cleared; the list is loaded again
	 * without it.
	 */
	@Override
	public void resetVersion(int version) {
		refreshCustomers();
	}

	@Override
	public Long getKey(CustmSeaItemVo data) {
		// The key is the custmsea's sId; it is null when the item or its data is missing.
		return data != null && data.data != null ? data.data.sId : null;
	}

	@Override
	public CustomerSortType getFilterGroup(int index) {
		// Tab indexes 0–2 map to distinct sort types, indexes 3–5 all fall back to
		// LAST_FOLLOW_TIME, and any other index returns null.
		CustomerSortType order = null;
		switch (index) {
		case 0:
			order = CustomerSortType.CREATE_TIME;
			break;
		case 1:
			order = CustomerSortType.LAST_FOLLOW_TIME;
			break;
		case 2:
			order = CustomerSortType.NEAR_BY;
			break;
		case 3:
		case 4:
		case 5:
			order = CustomerSortType.LAST_FOLLOW_TIME;
			break;
		default:
			break;
		}
		return order;
	}

	@Override
	public void onTabSelected(int index) {
	}

	@Override
	public void onLabelsLoaded(List<Object> result, List<CustomerLabelDoc.CustomerLabelRecord> records) {
		if (labelDoc == null)
			labelDoc = new CustomerLabelProviders.AllocStateLabels(this);
		if (customerStatusDoc == null)
			customerStatusDoc = new CustomerLabelProviders.FollowStateLabels(this);
		if (dynamicDoc == null)
			dynamicDoc = new CustomerLabelProviders.TradeStateLabels(this);
		// The three fixed label groups always come first in the caller's list, followed by the
		// loaded records when there are any.
		result.add(labelDoc.buildRecord());
		result.add(customerStatusDoc.buildRecord());
		result.add(dynamicDoc.buildRecord());

		if (records != null) {
			result.addAll(records);
		}
	}

	@Override
	protected String getPageName() {
		return getString(R.string.order_customer_empty_hint);
	}

	@Override
	public String getNotExistHint() {
		return getString(R.string.custmsea_not_exixt);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The top filter bar is a list header. With one header, position 1 becomes item 0, and a
		// tap on the header gives a negative value that is ignored.
		position = position - getListHeaderCount();
		if (position >= 0) {
			CustomerLineVo vo = getItem2(position);
			if (vo != null) {
				// Remembered so that onStart reloads this row after the detail screen closes.
				pendingCustomerId = vo.id;
                IntentManager.CustomerIntents.startCustomerSeaInfo(this, vo.id);
            }
        }
    }

	@Override
	protected boolean isPullDownEnabled() {
		return true;
	}

	protected boolean hasFilterChecked() {
		// False until initFilterBars has created the controller.
		return filterHelper != null && filterHelper.hasFilter();
	}

	@Override
	protected boolean isEmptyHintShown() {
		return true;
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		return null;
	}

	@Override
	public int getBackgroundColor() {
		return -394759;
	}

	@Override
	public boolean onItemOperation(
			SpecStandards.SpecStandardOperation<CustmSeaInfoVo, CustomerLineVo, CustmSeaFetchResult> operation,
			int action, int mode) {
		// While any filter is active, operations in mode 1 are refused; all other combinations are
		// allowed.
		if (mode == 1 && hasFilterChecked()) {
			return false;
		}

		return true;
	}

	@Override
	public void onSpecStateChanged(ListController<CustomerLineVo> listController,
			StandardsController<CustmSeaInfoVo> controller, int action, int mode) {
	}

	@Override
	public void onMainVoSelected(CustmSeaInfoVo vo, int index) {
		// Only index 2 (the tab that isSecondTab accepts) lets a null info show the empty state.
		bindMainVo(vo, index == 2);
	}

	public void onSpecDataLoaded(CustmSeaFetchResult fetched, CustmSeaFetchResult incoming,
			ListController<CustomerLineVo> listManager, StandardsController<CustmSeaInfoVo> controller, int action,
			int mode) {
		// 一旦数据库存在数据或者从服务器取到数据，那么便将它清空
		filterHelper.clearFilter();
		// Every main-data load clears the label filter and saves the selected sort group, whatever
		// the action or mode.
		filterHelper.saveSelectedGroup();

		// In mode 1, actions 1, 2, 4, 5 and 6 merge the result. A fresh mainVo is adopted whole;
		// otherwise only info is replaced. custmseaSid then follows info.custmSea.sId when
		// present. Other actions change nothing.
		if (mode == 1) {
			switch (action) {
			case 6:
			case 4:
			case 5:
			case 1:
			case 2:
                if (mainVo == null) {
                    mainVo = fetched;
                } else if (fetched != null && fetched.info != null) {
                    mainVo.info = fetched.info;
                }
                if (mainVo != null && mainVo.info != null) {
                    if (mainVo.info.custmSea != null) {
                        custmseaSid = mainVo.info.custmSea.sId;
                        if (selectAdapter != null) {
                            selectAdapter.setSelectedId(custmseaSid);
                        }
                    }
                }
                break;
            default:
                break;
			}
		} else if (action != 3) {
			// In the other modes, every action except 3 replaces mainVo outright. custmseaSid
			// becomes 0 when the result carries no custmsea. Status 0 hides the create view; a
			// null result or any other status shows it.
			mainVo = fetched;
			custmseaSid = fetched != null && fetched.info != null && fetched.info.custmSea != null
					? fetched.info.custmSea.sId : 0;
			if (fetched != null && fetched.status == 0) {
				showCreateView(false, null);
			} else {
				showCreateView(true, fetched != null ? fetched.status : null);
			}
			if (selectAdapter != null) {
				selectAdapter.setSelectedId(custmseaSid);
			}
			// Even after a successful load, a disabled custmsea module shows the no-permission
			// dialog unless the screen was opened with fromApp.
			if (!fromApp && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTMSEA)) {
				showNoPermissionDialog();
			}
		}
	}

	@Override
	public void onListStateChanged(ListController<CustmSeaItemVo> listManager, int action, int mode) {
	}

	public void onListDataLoaded(ListResult<CustmSeaItemVo> fetched, ListResult<CustmSeaItemVo> incoming,
			ListController<CustmSeaItemVo> listManager, int action, int mode) {
	}

	@Override
	public boolean handleFirstPageError(int action, Throwable fault, int method, int ptype) {
		// Only ptype 2 with a method other than 3 is handled here. It returns true to mark the
		// error handled; anything else returns false.
		if (ptype == 2 && method != 3) {
			// Here the action argument carries the error code. NO_CUSTMSEA stops loading and posts
			// the loading state instead of showing an error.
			if (!fromApp && action == CommonConstants.ErrorCodes.NO_CUSTMSEA) {
				listController.stopLoading();
				postLoadingState(true);
			} else if (!fromApp && (action == CommonConstants.ErrorCodes.NO_PERMISSION
					|| !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTMSEA))) {
				// 没有权限
				showNoPermissionDialog();
			} else {
				// With data already on screen only an error message appears; with nothing loaded,
				// the retry view replaces the list.
				if (mainVo != null && mainVo.hasData()) {
					// 提示错误信息
					new ErrorMessages().showError(this, action);
				} else {
					// 显示重试
					listController.stopLoading();
					listController.setErrorVisible(true);
				}
			}
			logMessage("error in load first page of custm   code = " + action);
			return true;
		}
		return false;
	}

	private void showNoPermissionDialog() {
		// The dialog's single button closes the activity.
		buildAlertDialog(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, MoaAlertDialog.ButtonStyle.ONE, getString(R.string.has_no_permission), getString(R.string.ok), null,
				false);
	}

	/**
	 * 显示和隐藏创建界面
	 * 
	 * @param show
	 * @param errorCode
	 */
	private void showCreateView(boolean show, Integer errorCode) {
		if (show) {
			if (emptyView == null) {
				emptyView = new NoDataAndCreateView(CustmseaDetailsActivity.this);
				emptyView.setEmptyText(R.string.no_custmsea_yet);
				emptyView.setButtonText(R.string.custmsea_create);
				emptyView.setOnButtonClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CustmSeaNavigator.openSelectType(CustmseaDetailsActivity.this, 0, true, false, 0);
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				emptyView.setLayoutParams(lp);
			}
			// A null code or code 1 lets hasPermission decide the create button. Code 2 hides it,
			// and any other code leaves its previous visibility.
			if (errorCode != null && errorCode != 1) {
				if (errorCode == 2) {
					emptyView.setButtonVisible(false);
				}
			} else if (hasPermission != null && hasPermission) {
				emptyView.setButtonVisible(true);
			} else {
				emptyView.setButtonVisible(false);
			}

			// The view is removed before being added so repeated calls never attach it twice.
			removeViewFromContent(emptyView);
			addViewOnContent(emptyView);
		} else {
			if (emptyView != null) {
				removeViewFromContent(emptyView);
			}
		}
	}

	@Override
	public Object getMainData() {
		return getMainVo();
	}

	@Override
	public boolean isSecondTab(int tab) {
		return tab == 2;
	}

	@Override
	public long getCustmseaSid() {
		return custmseaSid;
	}

	public CustmSeaInfoVo getMainVo() {
		// Null until a fetch result with info has been stored.
		return mainVo != null ? mainVo.info : null;
	}

	/**
	 * EventBus 事件接收者
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Object event) {
		Log.e("test", "onEventMainThread   " + event);
		if (event != null) {
			// A type-1 customer message puts its row at the top of the list; other types are
			// ignored.
			if (event instanceof CustomerLineMessage) {
				CustomerLineMessage msg = (CustomerLineMessage) event;
				switch (msg.type) {
				case 1: {
					CustomerLineVo vo = msg.vo;
					if (vo != null) {
						// 新增数据到列表第一行
						insertItem(0, vo, true);
					}
					break;
				}
				default:
					break;
				}
			} else if (event instanceof CustmSeaVoMessage) {
				CustmSeaVoMessage msg = (CustmSeaVoMessage) event;
				switch (msg.type) {
				// Types 1, 2 and 3 all clear the selected custmsea and reload everything. With sId
				// 0, MainVoLoader sends a placeholder info carrying sId 0 when no local data
				// exists.
				case 1:
					custmseaSid = 0;
					reloadStandardsList();
					break;
				case 2:
					custmseaSid = 0;
					reloadStandardsList();
					break;
				case 3:
					custmseaSid = 0;
					reloadStandardsList();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 重新加载公海列表
	 */
	private void reloadStandardsList() {
		standardsListHelper.reloadAll();
	}

	// ========================== 各种初始化 ===========================

	private void initFilterBars() {
		// Called from initDetailBlock; the activity registers itself for filter, label, location,
		// sort and group callbacks.
		filterHelper = new CustomerFilterController(this);
		filterHelper.setSearchClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search is scoped to the currently selected custmsea sId.
				IntentManager.CustomerIntents.startCustomerSearchPublicSea(CustmseaDetailsActivity.this, custmseaSid);
			}
		});
		filterHelper.setFilterListener(this);
		filterHelper.setTopContainer(getContentLayout());
		filterHelper.setBottomContainer(getViewContainer());
		filterHelper.setLabelSelectedListener(this);
		filterHelper.setLocationCallback(this);
		filterHelper.setFilterChangeListener(this);
		filterHelper.setSortListener(this);
		filterHelper.setGroupProvider(this);
		topFilterBar = filterHelper.createTopFilterBar();
		bottomFilterBar = filterHelper.createBottomFilterBar();
		// Links the two bars so one covers the other.
		topFilterBar.setCover(bottomFilterBar);
		// 生成筛选元素
		filterHelper.initFilterItems();

		topFilterBar.setVisibility(View.GONE); // 初始化为不可见的

		View filterDiv = inflateView(R.layout.view_divider, getContentLayout(), false);
		setDecoration(filterHelper.createItemVisibilityListener());
		addViewToLinear(bottomFilterBar, null);
		// Added as a list header, which is why onItemClick subtracts the header count.
		addHeaderView(topFilterBar);
		addTopView(filterDiv);
	}

	/**
	 * 初始化界面元素
	 * 
	 */
	@Override
	public void initDetailBlock() {
		super.initDetailBlock();

		View container = LayoutInflater.from(this).inflate(R.layout.widget_custmsea_details_block, getContentLayout(),
				false);
		detailBlock = (CustmseaDetailBlock) container.findViewById(R.id.widget_cdb);
		// Hidden until bindMainVo receives non-null info.
		detailBlock.setVisibility(View.GONE);
		detailBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectDialog == null) {
					selectDialog = new FilterListDialog<CustmSeaItemVo>(CustmseaDetailsActivity.this);
					selectDialog.setTitle(R.string.select_custmsea);
					selectDialog.setPageSize(R.string.no_custmsea_yet);
					selectDialog.setEmptyHintRes(-1);
					selectDialog.setAdapter(selectAdapter);
					selectDialog.setEmptyEnabled(false);
					selectDialog.setPullEnabled(true);
					selectDialog.setCanceledOnTouchOutside(false);
					selectDialog.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Subtracts the dialog list's header views so the position indexes the
							// adapter.
							position = position - ((ListView) parent).getHeaderViewsCount();
							CustmSeaItemVo item = selectAdapter.getItem(position);
							Long selectedId = item.getServerId();
							// A null server id becomes 0, the value used for "no custmsea".
							custmseaSid = selectedId != null ? selectedId.longValue() : 0;
							selectAdapter.setSelectedId(custmseaSid);
							selectAdapter.notifyDataSetChanged();
							// 刷新主要数据
							mainVo = null;
							standardsController.setMainVo(null, 0);
							standardsListHelper.reloadMain();
							selectDialog.dismiss();
						}
					});
					selectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Dismissing the dialog cancels any page load still running for it.
							selectListHelper.cancelLoading();
						}
					});
					// Pages through custmseas with a cache loader and a server loader, 15 per
					// page. Results go to onListDataLoaded.
					selectListHelper = new PagedListHelper<CustmSeaItemVo, ListResult<CustmSeaItemVo>>(
							CustmseaDetailsActivity.this, CustmseaDetailsActivity.this, selectDialog.getListView(),
							CustmseaDetailsActivity.this, new CacheListPageLoader(), new ListPageLoader());
					PageRequestConfig pageConfig = new PageRequestConfig(CustmseaDetailsActivity.this,
							CustmseaDetailsActivity.this).init();
					pageConfig.setPageSize(15);
					selectListHelper.setRequestConfig(pageConfig);
					selectListHelper.setDataListener(CustmseaDetailsActivity.this);
				}
				selectDialog.show();
				// The list reloads every time the dialog opens, not just the first time.
				selectListHelper.refresh();
			}
		});
		addTopView(container);

		initFilterBars();

		setHeaderColor2(getResources().getColor(R.color.custmsea_detail_blue));
		setFooterColor2(Color.WHITE);
		setTitleBarBackground(Color.WHITE);
	}

	/**
	 * 填入数据
	 * 
	 * @param vo
	 */
	private void bindMainVo(CustmSeaInfoVo vo, boolean handle) {
		// The title buttons are updated first, including for null, so item 0 is hidden when no
		// info is present.
		updateTitleButtons(vo);
		if (vo != null) {
			showError();
			detailBlock.setVisibility(View.VISIBLE);
			topFilterBar.setVisibility(View.VISIBLE);
			fillDetailBlock(vo);
		} else if (handle) {
			showEmpty();
		}
	}

	/**
	 * 当前用户为公海管理员时显示标题栏按钮
	 * 
	 * @param vo
	 */
	private void updateTitleButtons(CustmSeaInfoVo vo) {
		if (vo != null) {
			long userId = getCurrentUserId();
			// The user counts as admin only when managerIds is non-empty and contains the current
			// server id.
			boolean isAdmin = CollectionUtils.isNotEmpty(vo.managerIds) && vo.managerIds.contains(userId);
			if (isAdmin) {
				titleBar.showRightItem(0);
			} else {
				titleBar.hideRightItem(0);
			}
		} else {
			titleBar.hideRightItem(0);
		}
	}

	private void fillDetailBlock(CustmSeaInfoVo vo) {
		detailBlock.setData(vo, onSelectClickListener, onHelpClickListener);
	}

	/**
	 * 显示完善
	 */
	private OnClickListener onSelectClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustmSeaNavigator.openEdit(CustmseaDetailsActivity.this, mainVo != null ? mainVo.info : null, true, null);
		}
	};

	// 进入帮助界面
	private OnClickListener onHelpClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			IntentManager.MiscIntents.startFlexibleHelpUse(CustmseaDetailsActivity.this, getString(R.string.help),
					new CustmseaHelp());
		}
	};

	private long getCurrentUserId() {
		if (currentUserId == null) {
			// Read once and cached in currentUserId.
			currentUserId = ApplicationUtils.getServerId();
		}
		return currentUserId;
	}

	// ========================= popupMenu ====================
	/********************** 弹出菜单 *************************/

	/**
	 * 显示右上角弹出菜单
	 */
	private void showPopupMenu() {
		View anchor = titleBar.getRightView(0);
		// Right-aligns the popup with the anchor. For example, a popup 300 wide and an anchor 100
		// wide give 100 − 300 − 14 = −214.
		int xOff = -popupMenu.getWidth() + anchor.getWidth() - 14;
		int yOff = -10;
		popupMenu.showAsDropDown(anchor, xOff, yOff);
	}

	public void initPopupMenu() {
		popupMenu = new StringListPopup(this, R.array.customer_new_for_custmsea);
		popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
			@Override
			public void onItemSelected(int position, String text) {
				switch (position) {
				case 0:
					takePhoto(10302);
					break;
				case 1:
					// Creating a customer needs loaded info for its custmsea sId; without it, a
					// dialog asks for a refresh and closes the screen.
					if (mainVo != null && mainVo.info != null) {
						IntentManager.CustomerIntents.startCustomerNewInSea(CustmseaDetailsActivity.this,
								mainVo.info.custmSea.sId, null, 10301);
					} else {
						logMessage("mainVo == null && result.s == null  mainVo = " + mainVo);
						buildAlertDialog(new OnClickListener() {
							@Override
							public void onClick(View view) {
								finish();
							}
						}, MoaAlertDialog.ButtonStyle.ONE, getString(R.string.data_wrong_please_refrsh),
								getString(R.string.ok), null, false);
					}
					break;
				case 2:
					Resources res = getResources();
					IntentManager.VerifyIntents.startWebConsole(CustmseaDetailsActivity.this,
							res.getString(R.string.web_pocket_input), res.getString(R.string.login_web_customer_alert),
							res.getString(R.string.login_web));
					break;
				default:
					break;
				}
				// The popup closes after any choice, including unmatched positions.
				popupMenu.dismiss();
			}
		});
	}

	public void takePhoto(int requestCode) {
		// When no capture file is returned, logPath becomes null.
		File f = IntentUtils.captureImage(this, requestCode, true);
		if (f == null) {
			logPath = null;
		} else {
			logPath = f.getAbsolutePath();
		}
	}

	private void handleTakePhotoResult(Intent data) {
		try {
			// This block only logs the file's state; any exception is logged and processing
			// continues.
			File file = new File(logPath);
			logMessage("拍照结束开始处理图片:" + logPath + " file:" + file.exists() + " length:" + file.length());
		} catch (Exception e) {
			logMessage("LogoPath文件异常:" + Log.getStackTraceString(e));
		}
		// Nothing is compressed or started once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		BitmapUtils.EdgeLimit limit = new BitmapUtils.EdgeLimit();
		// The photo is compressed within a 1024×768 edge limit into the temp image directory
		// before being handed on.
		limit.width = 1024;
		limit.height = 768;
		try {
			File cache = FileUtils2.createTempImageFile();
			BitmapUtils.CompResult cr = BitmapUtils.compressToCache(logPath, limit, 70, false, cache.getParentFile());
			Intent intent = new Intent(this, BlankActivity.class);
			intent.putExtra("key_path", cr.file.getAbsolutePath());
			Class<?> rClass = getReturnActivity();
			// The return activity falls back to this class when getReturnActivity gives null.
			intent.putExtra("key_from_activity", rClass == null ? getClass() : rClass);
			intent.putExtra("extra_from_custmsea", true);
			intent.putExtra("extra_custmsea_sid", custmseaSid);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			logMessage(Log.getStackTraceString(e));
		}
	}

	/**
	 * A Parcelable help loader with no state: writeToParcel writes nothing and CREATOR rebuilds an
	 * empty instance, while load delegates to CustmSeaApi.loadHelp.
	 */
	private static class CustmseaHelp implements FlexibleHelpUseActivity.HelpLoader {
		public CustmseaHelp() {
		}

		@Override
		public void load(Callback callback) {
			CustmSeaApi.loadHelp(callback);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

		}

		protected CustmseaHelp(Parcel in) {
		}

		public static final Parcelable.Creator<CustmseaHelp> CREATOR = new Parcelable.Creator<CustmseaHelp>() {
			public CustmseaHelp createFromParcel(Parcel source) {
				return new CustmseaHelp(source);
			}

			public CustmseaHelp[] newArray(int size) {
				return new CustmseaHelp[size];
			}
		};
	}

	// ================================== 数据加载 ===========================
	/**
	 * 本地数据加载
	 */
	private class MainVoLocalLoader extends SpecStandards.SpecLocalAction {
		@Override
		public DetailLoadResult fetchError(Throwable fault) {
			return createErrorResult(fault);
		}

		@Override
		public DetailLoadResult fetch(SpecRequestParams p) {
			return createResult(p);
		}

		public CustmSeaFetchResult createResult(
				SpecRequestParams<CustmSeaInfoVo, CustomerLineVo, CustmSeaFetchResult> p) {
			// Uses the request's main id with its anchor and count.
			return CustmSeaApi.loadDetailFromLocal(p.mainId, p.anchor, p.count);
		}

		@Override
		public boolean isFromServer() {
			return false;
		}

		public CustmSeaFetchResult createErrorResult(Throwable fault) {
			CustmSeaFetchResult result = new CustmSeaFetchResult();
			// Errors are returned as a flagged result instead of being thrown.
			result.isError = true;
			result.exception = fault;
			return result;
		}

	}

	/**
	 * 服务器数据加载类
	 */
	private class MainVoLoader extends SpecStandards.SpecServerAction {
		@Override
		public DetailLoadResult fetchError(Throwable fault) {
			return createErrorResult(fault);
		}

		@Override
		public DetailLoadResult fetch(SpecRequestParams p) {
			return createResult(p);
		}

		public CustmSeaFetchResult createResult(
				SpecRequestParams<CustmSeaInfoVo, CustomerLineVo, CustmSeaFetchResult> p) {
			CustmSeaLoadResult params = new CustmSeaLoadResult();
			CustmSeaFetchResult localResult = p.localResult;
			long custmseaSid = p.mainId;
			// 本地总数据
			if (localResult != null && localResult.hasData()) {
				params.customers = localResult.customers;
				params.info = localResult.info;
				if (mainVo != null) {
					params.info = mainVo.info;
				}
			} else {
				params.customers = null;
				// Without local data, a placeholder info carries only the requested sId.
				params.info = new CustmSeaInfoVo();
				params.info.custmSea = new CustmSea();
				params.info.custmSea.sId = custmseaSid;
			}
			// 客户筛选条件
			if (customerQuery == null) {
				customerQuery = new CustomerFilter();
			}
			// The id list is replaced on every call with a single entry, the current user's server
			// id.
			customerQuery.customerIds = new ArrayList<Long>();
			customerQuery.customerIds.add(getCurrentUserId());
			// Position, sort type, label filter and time offset are all read from filterHelper at
			// load time.
			customerQuery.position = filterHelper.getCurrentPosition();
			customerQuery.sortType = CustomerSortConverter.toProtoSortType(filterHelper.getSelectedGroup());
			customerQuery.labelDoc = filterHelper.getLabelDoc();
			customerQuery.interval = filterHelper.getTimeOffset();
			params.filter = customerQuery;
			params.count = p.count;
			params.anchor = p.anchor;
			// 将当前的列表状态传下去

			if (p.isRefresh) {
				params.offset = 0;
			} else {
				params.offset = p.offset;
			}
			return CustmSeaApi.loadDetailFromServer(params, fromApp);
		}

		@Override
		public boolean isFromServer() {
			return true;
		}

		public CustmSeaFetchResult createErrorResult(Throwable fault) {
			return null;
		}

	}

	/**
	 * 公海列表服务器加载类
	 */
	private class ListPageLoader extends ListStandards.ListServerAction {
		@Override
		public ListLoadResult fetchError(Throwable fault) {
			return createErrorResult(fault);
		}

		@Override
		public ListLoadResult fetch(ListRequestParams p) {
			return createResult(p);
		}

		public ListResult<CustmSeaItemVo> createResult(
                ListRequestParams<CustmSeaItemVo, ListResult<CustmSeaItemVo>> p) {
			// The previous page's cursor is passed on when it is a SeaPageResult; otherwise null,
			// as for the first page.
			return CustmSeaApi.queryCustmSeasFromServer(p.count, p.anchor,
					p.lastResult instanceof CustmSeaApi.SeaPageResult ? ((CustmSeaApi.SeaPageResult) p.lastResult).cursor : null);
		}

		@Override
		public boolean isFromServer() {
			return true;
		}

		public ListResult<CustmSeaItemVo> createErrorResult(Throwable fault) {
			// Errors are returned as a flagged ListResult with the exception attached.
			ListResult<CustmSeaItemVo> result = new ListResult<CustmSeaItemVo>();
			result.isError = true;
			result.exception = fault;
			return result;
		}

	}

	/**
	 * Local counterpart of ListPageLoader for the custmsea dialog; it pages by count and anchor
	 * only.
	 */
	private class CacheListPageLoader extends ListStandards.ListLocalAction {
		@Override
		public ListLoadResult fetchError(Throwable fault) {
			return createErrorResult(fault);
		}

		@Override
		public ListLoadResult fetch(ListRequestParams p) {
			return createResult(p);
		}

		public ListResult<CustmSeaItemVo> createResult(
                ListRequestParams<CustmSeaItemVo, ListResult<CustmSeaItemVo>> p) {
			// Reads the requested count starting from the anchor.
			return CustmSeaApi.queryCustmSeasFromLocal(p.count, p.anchor);
		}

		@Override
		public boolean isFromServer() {
			return false;
		}

		public ListResult<CustmSeaItemVo> createErrorResult(Throwable fault) {
			ListResult<CustmSeaItemVo> result = new ListResult<CustmSeaItemVo>();
			result.isError = true;
			result.exception = fault;
			return result;
		}

	}
}
