/*
 * Shows one CRM order as a header (summary block, status bar, and customer, product and contract
 * rows) above a list that switches between payments (key 0) and refunds (key 1). Loading runs in
 * stages: the order is read through the task queue, then fetched again from the network by
 * refreshOrderInfo. Once an order is bound, each list's first page is requested a single time,
 * first through a task and then from the network through the shared callback objects. The order's
 * status decides the title menu, colour block, status bar, bottom add button and empty hint.
 * EventBus events, registered after the first bind and unregistered in onDestroy, patch list rows
 * or trigger reloads.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.adapter.SwitchListAdapter;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.CustomerViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.display.BpStatusStyle;
import com.garsadex.pocket.crm_backpay.event.CrmBpMainListEvent;
import com.garsadex.pocket.crm_backpay.service.BackpayService;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineByOrderReq;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_contract.model.ContractLineHolder;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.adapter.CrmBpLineAdapter;
import com.garsadex.pocket.crm_order.event.IndexedOrderLine;
import com.garsadex.pocket.crm_order.event.OrderLineItem;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProduct;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.crm_order.wedgit.OrderInfoBlock;
import com.garsadex.pocket.crm_order.wedgit.OrderInfoStatusBar;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.display.ProductNameFormatter;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.CloseButtonDecorator;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.SingleContentDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.MessagePart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.SingleButtonPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.SingleDialogTitlePart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.SpacePart;
import com.garsadex.pocket.uin.common.BaseInfoActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.widget.LeftWrapContentTextImageNormalForm;
import com.garsadex.pocket.uin.widget.ReplySwitchBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.VerticalFoldableLayout;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.filter.Filter;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.entity.CrmOrderInfo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the ReplySwitchBar listener itself, so a tab switch changes the adapter's selected
 * key, the loading, retry or empty view for that key, and the bottom button.
 */
public class CrmOrderInfoActivity extends BaseInfoActivity<CrmBpLineVo> implements
		ReplySwitchBar.OnSwitchListener {
	/**
	 * Task ids passed to dispatchAction and matched in runTask and onTaskResultWithArgs: 201 reads
	 * the order, 202 reads one page of payment or refund lines, and 203 checks the manager
	 * privilege before the order info dialog is built.
	 */
	private static final int REQ_READ_ORDER_INFO = 201;
	private static final int REQ_READ_BP = 202;
	private static final int REQ_CHECK_NEW_FEATURE_OF_ORDER_INFO = 203;
	/**
	 * Replaced with a new popup on every right-button click, so it always matches the menu for the
	 * current status.
	 */
	private StringListPopup actionPopup;

	private OrderInfoBlock orderInfoBlock;
	private OrderInfoStatusBar statusBar;
	private View colorBlock;
	private VerticalFoldableLayout foldableLayout;
	private TextImageNormalForm customerForm;
	private TextImageNormalForm productForm;
	private TextImageNormalForm contractForm;
	private View bottomView;
	private TextView bottomText;
	/**
	 * Can be filled from the intent before any load, and is replaced by each non-null task or
	 * network result; the binders and key checks test it, lineVo and order for null before reading
	 * the order.
	 */
	private CrmOrderInfoVo orderInfoVo;
	/**
	 * orderServerId keys every request made here; currentUserPid is set in onShowLoading and
	 * compared with the order's ownerPid and workflowPid.
	 */
	private long orderServerId, currentUserPid;
	/**
	 * The two loaded flags let each list's first page be requested once per order load; pull-down
	 * and payment events clear both so the next bound order reloads both lists.
	 * orderInfoDialogShown limits the dialog to one showing per activity instance.
	 */
	private boolean backpayLoaded, refundLoaded, orderInfoDialogShown;
	/**
	 * Built lazily by initDeleteValidations the first time the delete dialog opens, then reused.
	 */
	private List<Validator.Validation> reasonValidations;
	/**
	 * Read from "extra_from_tag" with default 0: values 1 and 3 keep the page open without
	 * permission, 1 also allows the info dialog, and 2 keeps deleted orders visible and passes
	 * false to the contract list.
	 */
	private int fromTag;

	/**
	 * Wraps backpayAdapter under key 0 and refundAdapter under key 1, and keeps a state code per
	 * key: 1 loading, 2 retry, 3 loaded, with 0 meaning nothing is shown for that key.
	 */
	private SwitchListAdapter<CrmBpLineVo> pageAdapter;
	private CrmBpLineAdapter backpayAdapter;
	private CrmBpLineAdapter refundAdapter;
	private ReplySwitchBar replyBar;

	/**
	 * One callback object per list and per load kind, reused for every request of that kind; the
	 * constructor argument is the adapter key. Because applyRequestList overwrites a callback's
	 * items field, it holds the local rows of the most recent request of that kind.
	 */
	private PageLoadCallback backpayPageCallback = new PageLoadCallback(0);
	private PageLoadCallback refundPageCallback = new PageLoadCallback(1);
	private MoreLoadCallback backpayMoreCallback = new MoreLoadCallback(0);
	private MoreLoadCallback refundMoreCallback = new MoreLoadCallback(1);


	@Override
	protected BaseListAdapter<CrmBpLineVo> createAdapter() {
		// The null checks keep the same adapter instances if createAdapter runs again, so loaded
		// rows survive and only the key map is rebuilt.
		if (pageAdapter == null) {
			pageAdapter = new SwitchListAdapter<CrmBpLineVo>(this, new ArrayList<CrmBpLineVo>());
		}
		if (backpayAdapter == null) {
			backpayAdapter = new CrmBpLineAdapter(this, null);
		}
		if (refundAdapter == null) {
			refundAdapter = new CrmBpLineAdapter(this, null);
		}
		// These keys are the same values sent as the request mode, kept as a callback's loadType
		// and mapped from tab positions in onSwitched.
		Map<Integer, BaseListAdapter<CrmBpLineVo>> pageAdapters = new HashMap<Integer, BaseListAdapter<CrmBpLineVo>>();
		pageAdapters.put(0, backpayAdapter);
		pageAdapters.put(1, refundAdapter);
		pageAdapter.setAdapters(pageAdapters);
		return pageAdapter;
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// A passed-in order line gives a header to show before any load. The numeric id extra is
		// read only when the line carried no order server id; if both are missing the id stays 0
		// and requests are made with 0.
		super.parseIntentExtras(intent);
		CrmOrderLineVo lineVo = (CrmOrderLineVo) intent.getParcelableExtra("extra_order");
		if (lineVo != null) {
			orderInfoVo = new CrmOrderInfoVo();
			orderInfoVo.lineVo = lineVo;
			if (lineVo.order != null) {
				orderServerId = lineVo.order.serverId;
			}
		}
		if (orderServerId == 0) {
			orderServerId = intent.getLongExtra("extra_order_sid", 0);
		}
		fromTag = intent.getIntExtra("extra_from_tag", 0);
		return intent;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the parsing from parseIntentExtras without starting a load. orderServerId is not
		// cleared first, so the new id extra is read only while the current id is still 0, while a
		// new line with an order replaces it.
		CrmOrderLineVo lineVo = (CrmOrderLineVo) intent.getParcelableExtra("extra_order");
		if (lineVo != null) {
			orderInfoVo = new CrmOrderInfoVo();
			orderInfoVo.lineVo = lineVo;
			if (lineVo.order != null) {
				orderServerId = lineVo.order.serverId;
			}
		}
		if (orderServerId == 0) {
			orderServerId = intent.getLongExtra("extra_order_sid", 0);
		}
		fromTag = intent.getIntExtra("extra_from_tag", 0);
	}

	@Override
	public void onShowLoading() {
		super.onShowLoading();
		// The user id is captured here so the owner and approver comparisons made after loading
		// have it; comparisons made before this runs see 0.
		currentUserPid = ApplicationUtils.getServerId();
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		initLayoutSizes();

		// The title menu stays hidden until bindStatusViews decides visibility from the order
		// status.
		titleBar.hideRightItem(0);
		// Binds whatever order the intent carried; bindOrderInfo returns without changes when
		// there is none.
		bindOrderInfo(false/*bRefresh*/);
		EventBus.getDefault().register(this);
		// the order, then its payments and refunds (once the order is read)
		requestOrderInfo(0, true);
	}

	private void initLayoutSizes() {
		Resources res = getResources();
		int screenH = res.getDisplayMetrics().heightPixels;
		int statusBarH = TitleBar.getStatusBarHeight(this);
		int titleBarH = res.getDimensionPixelSize(R.dimen.title_common_height);
		int crmBottomActionH = res.getDimensionPixelSize(R.dimen.public_bottom_add_height);
		int barH = res.getDimensionPixelSize(R.dimen.notify_content_comment_bar_height);
		int dividerH = res.getDimensionPixelSize(R.dimen.public_height_line) * 2 + barH;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Subscribed to every posted object type; work runs through runOnUiThread, and only four event
	 * types are handled, while any other non-null event just re-enables the empty hint.
	 */
	@Subscribe
	public void onEventMainThread(Object event) {
		if (event == null) {
			logMessage("event == null");
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setEmptyHintEnabled(true);
				if (event instanceof ContractLineHolder) {
					ContractLineHolder holder = (ContractLineHolder) event;
					// A contract event with holder position 1 or 3 re-reads the order without the
					// refresh view, so the header's contract count is rebound.
					if (holder.position == 1 || holder.position == 3) {
						requestOrderInfo(0/*method*/, false/*showRefresh*/);
					}
				} else if (event instanceof CrmBpMainListEvent) {
					// Clearing both flags makes the refreshOrderInfo call at the end of this
					// branch request both lists' first pages again once the fresh order is bound.
					backpayLoaded = refundLoaded = false;
					final CrmBpMainListEvent backpayEvent = (CrmBpMainListEvent) event;
					// Action 1 inserts the new line at the top of the list keyed by its bpModel
					// after 200 ms, when it carries a backpay.
					if (backpayEvent.action == 1 && backpayEvent.lineVo != null) {
						postDelayedOnUi(new Runnable() {
							@Override
							public void run() {
								if (backpayEvent.lineVo.backpay != null) {
									pageAdapter.insertItem(backpayEvent.lineVo.backpay.bpModel/*key*/, 0, backpayEvent.lineVo);
									updateNoDataView();
								}
							}
						}, 200L);
					} else if (backpayEvent.action == 4 &&
							backpayEvent.lineVo != null && backpayEvent.lineVo.backpay != null) {
						postDelayedOnUi(new Runnable() {
							@Override
							public void run() {
								// Action 4 copies only bpStatus onto the row whose backpay server
								// id matches the event's, after 1000 ms; nothing is redrawn if no
								// row matches.
								CrmBpLineVo updateItem = findItem(new Filter<CrmBpLineVo>() {
									@Override
									public boolean matches(CrmBpLineVo v) {
										return v != null && v.backpay != null && v.backpay.serverId == backpayEvent.lineVo.backpay.serverId;
									}
								});
								if (updateItem != null) {
									updateItem.backpay.bpStatus = backpayEvent.lineVo.backpay.bpStatus;
									notifyDataChanged();
								}
							}
						}, 1000L);
					} else if (backpayEvent.action == 3) {
						if (backpayEvent.lineVo != null && backpayEvent.lineVo.backpay != null) {
							// Action 3 removes the row with the event's backpay server id after
							// 200 ms and redraws only when a row was found.
							final long targetSid = backpayEvent.lineVo.backpay.serverId;
							postDelayedOnUi(new Runnable() {
								@Override
								public void run() {
									CrmBpLineVo removing = (CrmBpLineVo) removeItem(new Filter<CrmBpLineVo>() {
										@Override
										public boolean matches(CrmBpLineVo v) {
											return v != null && v.backpay != null
													&& v.backpay.serverId == targetSid;
										}
									});
									if (removing != null) {
										notifyDataChanged();
									}
								}
							}, 200L);
						}
					} else if (backpayEvent.action == 2) {
						if (backpayEvent.lineVo != null && backpayEvent.lineVo.backpay != null) {
							// Action 2 replaces the matching row with the event's line after 200
							// ms.
							postDelayedOnUi(new Runnable() {
								@Override
								public void run() {
									updateItem(new Filter<CrmBpLineVo>() {
										@Override
										public boolean matches(CrmBpLineVo item) {
											return item != null && item.backpay != null
													&& item.backpay.serverId == backpayEvent.lineVo.backpay.serverId;
										}
									}, backpayEvent.lineVo);
								}
							}, 200L);
						}
					}
					// Runs at once for every payment event, without waiting for the delayed
					// patches above; the list reload it leads to sets each list from server data.
					refreshOrderInfo(false/*showRefresh*/, false/*resetPullDown*/);
				} else if (event instanceof IndexedOrderLine) {
					IndexedOrderLine orderEvent = (IndexedOrderLine) event;
					// Only an index 4 event for this same order is applied: its status is copied;
					// status -1 puts the page into the loading view while it is alive, any other
					// status rebinds the status views and refreshes from the network.
					if (orderEvent.index == 4 && orderEvent.line != null &&
							orderEvent.line.order != null && orderInfoVo.lineVo.order != null &&
							orderInfoVo.lineVo.order.serverId == orderEvent.line.order.serverId) {
						orderInfoVo.lineVo.order.status = orderEvent.line.order.status;
						if (orderInfoVo.lineVo.order.status == -1) {
							if (!isFinishing() && !isActivityDestroyed()) {
								showLoading();
							}
						} else {
							bindStatusViews();
							refreshOrderInfo(false/*showRefresh*/, false/*resetPullDown*/);
						}
					}
				} else if (event instanceof OrderLineItem) {
					// An order item event with index 2 re-reads the order; any other index closes
					// the page.
					if (((OrderLineItem) event).index == 2) {
						requestOrderInfo(0, false);
					} else {
						finish();
					}
				}
			}
		});
	}

	private void bindOrderInfo(boolean bRefresh) {
		// Returns until a full order is present, so an intent without an order leaves the header
		// as inflated.
		if (orderInfoVo == null || orderInfoVo.lineVo == null || orderInfoVo.lineVo.order == null) {
			return;
		}
		orderInfoBlock.setContact(orderInfoVo.lineVo.contact);
		orderInfoBlock.setSum(orderInfoVo.lineVo.order.price);
		orderInfoBlock.setDate(orderInfoVo.lineVo.order.orderedTime);
		orderInfoBlock.setId(orderInfoVo.lineVo.order.snumber);

		customerForm.setValue(CustomerViewUtils.getCustomerName(orderInfoVo.lineVo.customer));
		productForm.setValue(ProductNameFormatter.joinProductNames(this, orderInfoVo.lineVo.products));
		// The contract count is shown as plain text, e.g. 3 becomes "3".
		contractForm.setValue(String.valueOf(orderInfoVo.lineVo.order.diyAllContractCount));

		bindStatusViews();
	}

	@Override
	protected void onRetry() {
		super.onRetry();
		// Retry restarts from the order read with showRefresh true, which also makes the info
		// dialog eligible again.
		requestOrderInfo(0, true);
	}

	private void loadOrderBackpays(boolean refresh, boolean allOrPartial, int key) {
		// The task flag is 0 for a first page and 1 for a later one; runTask and
		// onTaskResultWithArgs receive the arguments in this order: order id, refresh,
		// allOrPartial, key.
		dispatchAction(REQ_READ_BP, refresh ? 0 : 1, orderServerId, refresh, allOrPartial, key);
	}

	private void requestOrderInfo(int method, boolean showRefresh) {
		// method becomes the task flag; onPullDownRefresh passes 1, and the result handler then
		// completes the pull-down.
		dispatchAction(REQ_READ_ORDER_INFO, method, orderServerId, showRefresh);
	}

	private void applyRequestList(CrmBpLineByOrderReq req, ListCallback cb) {
		// The local rows are copied into the callback before the network call so MoreLoadCallback
		// can remove them when server rows arrive; null or empty local input leaves items null.
		if (CollectionUtils.isNotEmpty(req.local)) {
			cb.items = new ArrayList<CrmBpLineVo>(req.local);
		} else {
			cb.items = null;
		}
		BackpayService.getBpLinesNet(req, cb);
	}

	@Override
	public Object runTask(int taskId, int flag, Object... params) {
		if (taskId == REQ_READ_ORDER_INFO) {
			return CrmOrderDataProvider.getOrderInfo(((Long) params[0]).longValue());
		} else if (taskId == REQ_READ_BP) {
			CrmBpLineByOrderReq req = new CrmBpLineByOrderReq();
			req.orderSid = (Long) params[0];
			boolean refresh = (Boolean) params[1];
			boolean allOrPartial = (Boolean) params[2];
			int key = (Integer) params[3];
			// A first page asks for 5 rows; later pages ask for 10 rows following the last row
			// currently in the data list.
			if (refresh) {
				req.count = 5;
			} else {
				req.count = 10;
				if (getCount2() > 0) {
					req.last = getItem2(getDataList().size() - 1);
				}
			}
			// mode carries the adapter key, so one request type serves both the payment and the
			// refund list.
			req.fromServer = true;
			req.mode = key;
			return BackpayService.getBpLines(req);
		} else if (taskId == REQ_CHECK_NEW_FEATURE_OF_ORDER_INFO) {
			// The Boolean result decides whether the dialog adds the extra paragraph for managers.
			return Boolean.valueOf(PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_CRM));
		}
		return super.runTask(taskId, flag, params);
	}

	@Override
	public void onTaskResultWithArgs(final int taskId, int flag, Object result, final Object... params) {
		// Results that arrive after the page started finishing are dropped.
		if (isFinishing() || isActivityDestroyed()) {
			return;
		}
		if (taskId == REQ_READ_ORDER_INFO) {
			boolean showError = false;
			CrmOrderInfoVo orderInfo = (CrmOrderInfoVo) result;
			// A null read shows the error view only when nothing was loaded before; otherwise the
			// current header stays.
			if (orderInfo == null) {
				if (orderInfoVo == null) {
					showError = true;
					showLoadingView();
				}
			} else {
				orderInfoVo = orderInfo;
				bindOrderInfo(false/*bRefresh*/);
				// Bound orders start each list's first page once; the same guard in
				// refreshOrderInfo stops a second request.
				if (orderInfoVo.lineVo != null && orderInfoVo.lineVo.order != null) {
					if (!backpayLoaded) {
						backpayLoaded = true;
						loadOrderBackpays(true/*refresh*/, orderInfoVo.lineVo.order.ownerPid == currentUserPid, 0/*backpay*/);
					}
					if (!refundLoaded) {
						refundLoaded = true;
						loadOrderBackpays(true/*refresh*/, orderInfoVo.lineVo.order.ownerPid == currentUserPid, 1/*refund*/);
					}
				}
			}
			// The network refresh always follows, even after a null read; flag 1 from pull-down
			// completes the pull-down there.
			refreshOrderInfo(showError, flag == 1);
			// The dialog is considered only when the page was opened with fromTag 1, has not shown
			// it yet, and this read was requested with showRefresh true; reloadOrderInfo passes
			// just the id, so its results never qualify.
			if (fromTag == 1 &&
					!orderInfoDialogShown && params.length >= 2 && params[1] != null && (Boolean) params[1]) {
				boolean shown = MoaApplication.getInstance2().getKvStore()
						.getBoolean("has_order_info_dialog_shown", false/*defVal*/);
				// The dialog reads orderInfoVo.lineVo.order, so it is considered only once the
				// order has been bound.
				if (orderInfoVo != null && orderInfoVo.lineVo != null && orderInfoVo.lineVo.order != null
						&& (!shown || orderInfoVo.lineVo.order.status == 5)) {
					dispatchAction(REQ_CHECK_NEW_FEATURE_OF_ORDER_INFO, 0, shown);
				}
			}
		} else if (taskId == REQ_READ_BP) {
			// Arguments arrive in dispatch order: [0] order id, [1] refresh, [2] allOrPartial, [3]
			// key.
			boolean initial = (Boolean) params[1];
			boolean allOrPartial = (Boolean) params[2];
			int key = (Integer) params[3];

			OnReturnResultWithCode bpResult = (OnReturnResultWithCode) result;
			CrmBpLineVo lastItem = null;
			// For later pages (flag 1) the last shown row is kept so the network request continues
			// after it.
			if (flag != 0) {
				if (getCount2() > 0) {
					lastItem = getItem2(getCount2() - 1);
				}
			}
			List<CrmBpLineVo> items = null;
			// Local rows show immediately: a first page replaces the key's list, a later page
			// appends; on error the list and tab counts are left as they were.
			if (!bpResult.error) {
				if (CollectionUtils.isNotEmpty(bpResult.dataList)) {
					items = new ArrayList<CrmBpLineVo>(bpResult.dataList);
				}
				if (key == 0/*backpay*/ || key == 1/*refund*/) {
					if (initial) {
						pageAdapter.setItems(key, items);
					} else {
						pageAdapter.appendItems(key, items);
					}
					pageAdapter.notifyDataSetChanged();
				}
				updateTabCounts();
			}

			// The network request follows in every case; the local rows passed here are the ones
			// MoreLoadCallback removes before appending server rows.
			requestBackpayPage(initial, items, lastItem, key);
		} else if (taskId == REQ_CHECK_NEW_FEATURE_OF_ORDER_INFO) {
			final Boolean extra = (Boolean) result;
			postDelayedOnUi(new Runnable() {
				@Override
				public void run() {
					SingleDialogTitlePart titlePart = null;
					if (isFinishing() || isActivityDestroyed()) {
						return;
					}
					// params[0] is the persisted flag read before dispatch; the first display
					// stores true so later opens need status 5.
					boolean shown = (Boolean) params[0];
					if (!shown) {
						MoaApplication.getInstance2().getKvStore().putBoolean("has_order_info_dialog_shown", true);
					}

					MessagePart msgPart = new MessagePart(CrmOrderInfoActivity.this);
					MessagePart extraPart = null;
					// Status 5 gets a title, and with the manager privilege an extra message after
					// a spacer; other statuses get a top spacer in place of the title.
					if (orderInfoVo.lineVo.order.status == 5) {
						titlePart = new SingleDialogTitlePart(CrmOrderInfoActivity.this);
						if (extra) {
							extraPart = new MessagePart(CrmOrderInfoActivity.this);
						}
					}
					AppDialog.Builder dialogBuilder = new AppDialog.Builder(CrmOrderInfoActivity.this);
					if (titlePart != null) {
						dialogBuilder.add(titlePart);
					} else {
						SpacePart topSpace = new SpacePart(CrmOrderInfoActivity.this);
						topSpace.setHeight(getResources().getDimensionPixelSize(R.dimen.single_dialog_title_margin_top));
						dialogBuilder.add(topSpace);
					}
					dialogBuilder.add(msgPart);
					if (extraPart != null) {
						SpacePart msgSpace = new SpacePart(CrmOrderInfoActivity.this);
						msgSpace.setHeight(getResources().getDimensionPixelSize(R.dimen.space_between_msg_and_tips_in_order_info_dlg));
						dialogBuilder.add(msgSpace).add(extraPart);
					}
					SingleButtonPart buttonPart = new SingleButtonPart(CrmOrderInfoActivity.this);
					dialogBuilder.add(buttonPart);
					dialogBuilder.add(new CloseButtonDecorator(CrmOrderInfoActivity.this));
					final AppDialog dialog = dialogBuilder.build();
					if (titlePart != null) {
						titlePart.setTitle(R.string.order_info_dialog_title);
					}
					if (extraPart != null) {
						extraPart.setText(R.string.order_info_dialog_extra_text_for_manager);
					}
					msgPart.setText(R.string.order_info_dialog_text);
					buttonPart.setText(R.string.ok);
					buttonPart.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// The OK button only dismisses, and touching outside does not cancel the
					// dialog.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					// Set after showing so later qualifying reads in this instance skip the
					// dialog.
					orderInfoDialogShown = true;
				}
			}, 200L);
		} else {
			super.onTaskResult(taskId, flag, result);
		}
	}

	/**
	 * Requests one page from the network with the local rows attached. Example: a first refund
	 * page uses count 5 and refundPageCallback; a later payment page uses count 10, last set to
	 * lastItem, and backpayMoreCallback.
	 */
	private void requestBackpayPage(final boolean initial, final List<CrmBpLineVo> items, final CrmBpLineVo lastItem, final int key) {
		CrmBpLineByOrderReq bpReq = new CrmBpLineByOrderReq();
		bpReq.last = lastItem;
		bpReq.local = items;
		bpReq.orderSid = orderServerId;
		bpReq.fromServer = true;
		bpReq.mode = key;
		if (initial) {
			bpReq.count = 5;
		} else {
			bpReq.count = 10;
		}
		// The loading state is shown only for a first page when the data list is empty, so rows
		// already shown stay visible.
		if (initial && !CollectionUtils.isNotEmpty(getDataList())) {
			pageAdapter.setCurrentState(1/*loading*/);
			setLoadingVisible(true);
		}
		applyRequestList(bpReq, initial ? (key == 1 ? refundPageCallback : backpayPageCallback) :
				(key == 1 ? refundMoreCallback : backpayMoreCallback));
	}
	/**
	 * loadType is the adapter key the callback writes to; items holds the local rows of the latest
	 * request.
	 */
	private abstract class ListCallback implements Callback {
		protected int loadType;
		public List<CrmBpLineVo> items;

		public ListCallback(int loadType) {
			this.loadType = loadType;
		}
	}
	private class PageLoadCallback extends ListCallback {
		public PageLoadCallback(int loadType) {
			super(loadType);
		}
		@Override
		public <T> void deliver(CallbackInfo<T> info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing() || isActivityDestroyed()) {
						return;
					}
					setLoadingVisible(false);
					// State 3 is set before the error check so a failed empty list can override it
					// with the retry state.
					pageAdapter.setState(loadType, 3);
					if (info.error) {
						// With no rows, an error shows the retry view; with rows, a toast is shown
						// and the rows are kept.
						if (getCount2() <= 0) {
							setNoDataVisible(false);
							setRetryVisible(true);
							pageAdapter.setState(loadType, 2/*retry*/);
						} else {
							new ErrorMessages().showErrorToast(CrmOrderInfoActivity.this, info.errorCode);
						}
					} else {
						// The server page replaces the key's list, including the local rows; a
						// null list is treated as empty and clears it.
						List<CrmBpLineVo> items = (List<CrmBpLineVo>) info.dataList;
						if (items == null) {
							items = new ArrayList<CrmBpLineVo>();
						}
						if (loadType == 0 /*backpay*/) {
							pageAdapter.setItems(0, items);
						} else {
							pageAdapter.setItems(1, items);
						}
						notifyDataChanged();
						updateNoDataView();
						updateTabCounts();
						// With no rows left the empty hint is switched off.
						if (getCount2() <= 0) {
							setEmptyHintEnabled(false);
						}
					}
				}
			});
		}

	}
	private class MoreLoadCallback extends ListCallback {
		public MoreLoadCallback(int loadType) {
			super(loadType);
		}
		@Override
		public <T> void deliver(CallbackInfo<T> info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isFinishing() || isActivityDestroyed()) {
						return;
					}
					// The pull-up is completed on every outcome before the result is applied.
					completePullUp();
					if (info.error) {
						new ErrorMessages().showErrorToast(CrmOrderInfoActivity.this, info.errorCode);
						// On failure the rows shown before the request stay in place, so the list
						// does not shrink.
					} else {
						List<CrmBpLineVo> bpItems = (List<CrmBpLineVo>) info.dataList;
						if (loadType == 0  /*backpay*/ || loadType == 1 /*refund*/) {
							// Local rows appended from the task are removed before the server rows
							// are appended, so a page is not listed twice. Example: 3 local rows
							// were appended; the server returns 10, so the 3 go and the 10 are
							// added.
							if (items != null) {
								pageAdapter.removeItems(loadType, items);
							}
							if (CollectionUtils.isNotEmpty(bpItems)) {
								pageAdapter.appendItems(loadType, bpItems);
							} else {
								// An empty server page means no more rows, so pull-up loading is
								// switched off.
								setPullUpEnabled(false);
								setEmptyHintEnabled(false);
							}
							notifyDataChanged();
						}
					}
				}
			});
		}
	}
	private void refreshOrderInfo(final boolean showRefresh, final boolean completePull) {
		// Fetches the order from the network; the refresh view and pull-down completion run before
		// the error checks, so they happen on every outcome.
		CrmOrderDataProvider.getOrderInfoNet(orderServerId, new Callback() {
			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						if (showRefresh) {
							showRefreshView();
						}
						if (completePull) {
							completePullDown();
						}
						if (info.error) {
							logMessage("CrmOrderService.getOrderInfoNet with errors " + info.errorCode);
							// NOT_EXIST shows the loading view and hides the menu; other errors
							// except NO_PERMISSION show a toast; NO_PERMISSION exits unless
							// fromTag is 1 or 3, which falls through to read info.data.
							if (info.errorCode != ErrorCodes.NO_PERMISSION) {
								if (info.errorCode == ErrorCodes.NOT_EXIST) {
									showLoading();
									titleBar.hideRightItem(0);
									return;
								}
								new ErrorMessages().showErrorToast(CrmOrderInfoActivity.this, info.errorCode);
								return;
							}
							if (fromTag != 1 && fromTag != 3) {
								titleBar.hideRightItem(0);
								showNoPermissionAndExit();
								return;
							}
						}
						CrmOrderInfoVo vo = (CrmOrderInfoVo) info.data;
						// Null data shows an alert and keeps the current order, and the list
						// loading below still runs for that order.
						if (vo == null) {
							logMessage("order from net is null");
							CrmOrderInfoActivity.this.buildAlertDialog(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									},
									MoaAlertDialog.ButtonStyle.ONE,
									getString(R.string.data_load_failed),
									getString(R.string.ok),
									null, false);
						} else if (!(vo.hasPermission || fromTag == 1 || fromTag == 3)) {
							titleBar.hideRightItem(0);
							showNoPermissionAndExit();
							return;
						} else if (vo.deleted && fromTag != 2) {
							showLoading();
							titleBar.hideRightItem(0);
							return;
						} else {
							orderInfoVo = vo;
							bindOrderInfo(true);
						}
						// Same guard as the task path: whichever path binds an order first starts
						// the two first-page requests.
						if (orderInfoVo != null && orderInfoVo.lineVo != null && orderInfoVo.lineVo.order != null) {
							if (!backpayLoaded) {
								backpayLoaded = true;
								loadOrderBackpays(true/*refresh*/, orderInfoVo.lineVo.order.ownerPid == currentUserPid, 0/*backpay*/);
							}
							if (!refundLoaded) {
								refundLoaded = true;
								loadOrderBackpays(true/*refresh*/, orderInfoVo.lineVo.order.ownerPid == currentUserPid, 1/*refund*/);
							}
						}
					}
				});
			}
		});
	}

	@Override
	protected void loadFirstPage() {
		// Loads the first page of the selected list straight from the network, with no local rows;
		// no selection means payments.
		Integer selectedKey = pageAdapter.getSelectedKey();
		requestBackpayPage(true/*refresh*/, null/*items*/, null/*lastItem*/, (selectedKey == null ? 0 : selectedKey));
	}

	@Override
	protected void onRetryClick() {
		// The selected list is marked loading before the base retry runs.
		pageAdapter.setCurrentState(1);
		super.onRetryClick();
	}

	/**
	 * The counts come from the order, but a tab whose list has no rows shows its plain title.
	 * Example: diyAllRpCount 7 with payment rows gives the counted payment title; with no rows it
	 * gives the plain history title.
	 */
	private void updateTabCounts() {
		int bpCount = 0;
		int rfCount = 0;
		if (orderInfoVo != null && orderInfoVo.lineVo != null && orderInfoVo.lineVo.order != null) {
			bpCount = orderInfoVo.lineVo.order.diyAllRpCount;
			rfCount = orderInfoVo.lineVo.order.diyAllRefundsCount;
		}
		if (pageAdapter != null) {
			if (pageAdapter.getCountForKey(0) <= 0) {
				bpCount = 0;
			}
			if (pageAdapter.getCountForKey(1) <= 0) {
				rfCount = 0;
			}
		}
		if (bpCount > 0) {
			replyBar.setItemText(getString(R.string.backpay_count_d, bpCount), 0);
		} else {
			replyBar.setItemText(getString(R.string.history_of_backpay), 0);
		}
		if (rfCount > 0) {
			replyBar.setItemText(getString(R.string.refund_count_d, rfCount), 1);
		} else {
			replyBar.setItemText(getString(R.string.refund_history), 1);
		}
	}

	private void showNoPermissionAndExit() {
		// The page closes once the user taps OK.
		buildAlertDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, MoaAlertDialog.ButtonStyle.ONE,
				getString(R.string.has_no_permission),
				getString(R.string.ok), null, false);
	}

	private void showStatusConfirming() {
		// Status 1: the menu is hidden; an existing bottom view is passed to addViewOnRoot.
		titleBar.hideRightItem(0);
		if (bottomView != null) {
			addViewOnRoot(bottomView);
		}
		int color = getResources().getColor(R.color.order_info_confirming);
		colorBlock.setBackgroundColor(color);
	}

	private void showStatusConfirmingAlt() {
		// Status 5: same colour as status 1, but the menu is shown.
		titleBar.showRightItem(0);
		if (bottomView != null) {
			addViewOnRoot(bottomView);
		}
		int color = getResources().getColor(R.color.order_info_confirming);
		colorBlock.setBackgroundColor(color);
	}

	private void showStatusCancelled() {
		// Status 4: the menu is shown with the cancelled colour.
		titleBar.showRightItem(0);
		if (bottomView != null) {
			addViewOnRoot(bottomView);
		}
		int color = getResources().getColor(R.color.order_info_cancelled);
		colorBlock.setBackgroundColor(color);
	}

	private void showStatusCancelledAlt() {
		// The cancelled colour with the menu hidden, used for the special status in
		// bindStatusViews.
		titleBar.hideRightItem(0);
		if (bottomView != null) {
			addViewOnRoot(bottomView);
		}
		int color = getResources().getColor(R.color.order_info_cancelled);
		colorBlock.setBackgroundColor(color);
	}

	private void showStatusRejected() {
		// Status 3: only the user whose id equals the order's workflowPid gets the menu.
		if (orderInfoVo.lineVo.order.workflowPid == currentUserPid) {
			titleBar.showRightItem(0);
		} else {
			titleBar.hideRightItem(0);
		}
		if (bottomView != null) {
			addViewOnRoot(bottomView);
		}
		int color = getResources().getColor(R.color.order_info_rejected);
		colorBlock.setBackgroundColor(color);
	}

	private void showStatusConfirmed() {
		titleBar.showRightItem(0);
		// The bottom view is inflated once, on the first confirmed status, and reused; the other
		// status methods only reuse it if it exists.
		if (bottomView == null) {
			bottomView = inflateView(R.layout.view_bottom_gray, getFooterLayout(), false);
			bottomText = (TextView) bottomView.findViewById(R.id.tv);
		}
		addViewOnRoot(bottomView);
		// Sets the button text and click action for the selected tab before the view is passed to
		// addViewOnBottom.
		updateBottomButton();
		addViewOnBottom(bottomView, null/*layoutParams*/);
		int color = getResources().getColor(R.color.order_info_confirmed);
		colorBlock.setBackgroundColor(color);
	}

	private void updateBottomButton() {
		if (bottomText != null) {
			Integer key = pageAdapter.getSelectedKey();
			key = key == null ? 0 : key;
			// Payments (key 0 or no selection) get the add-payment action; refunds get the
			// add-refund action.
			if (key == 0) {
				bottomText.setText(R.string.add_bp_plus);
				bottomView.setOnClickListener(addBackpayClick);
			} else {
				bottomText.setText(R.string.add_refund_plus);
				bottomView.setOnClickListener(addRefundClick);
			}
		}
	}

	private View.OnClickListener addBackpayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens payment creation for the bound order and its customer; the bottom view exists
			// only after a confirmed order was bound.
			CrmBpNavigator.openBpCreate(CrmOrderInfoActivity.this, orderInfoVo.lineVo.order, false,
					CustomerLineVo.CustomerLineVoFactory.fromCustomer(orderInfoVo.lineVo.customer, null));
		}
	};
	private View.OnClickListener addRefundClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens refund creation for the bound order and its customer.
			CrmBpNavigator.openRefundCreate(CrmOrderInfoActivity.this, orderInfoVo.lineVo.order, false,
					CustomerLineVo.CustomerLineVoFactory.fromCustomer(orderInfoVo.lineVo.customer, null));
		}
	};

	private void bindStatusViews() {
		// Hides the menu and logs which level of the order data is missing.
		if (orderInfoVo == null || orderInfoVo.lineVo == null || orderInfoVo.lineVo.order == null) {
			titleBar.hideRightItem(0);
			StringBuilder sb = new StringBuilder();
			if (orderInfoVo == null) {
				sb.append("vo == null");
			} else if (orderInfoVo.lineVo == null) {
				sb.append("vo.lineVo == null");
			} else {
				sb.append("vo.lineVo.order == null");
			}
			logMessage(sb.toString());
			return;
		}
		// Maps the status to its colour, menu visibility and bottom view handling; -65151 uses the
		// cancelled variant with the menu hidden.
		switch (orderInfoVo.lineVo.order.status) {
			case -65151:
				showStatusCancelledAlt();
				break;
			case 1:
				showStatusConfirming();
				break;
			case 2:
				showStatusConfirmed();
				break;
			case 3:
				showStatusRejected();
				break;
			case 4:
				showStatusCancelled();
				break;
			case 5:
				showStatusConfirmingAlt();
				break;
			default:
				// Unknown statuses hide the menu and leave the colour as it was.
				titleBar.hideRightItem(0);
				logMessage("unknown status " + orderInfoVo.lineVo.order.status);
				break;
		}
		// The hint depends on status and tab, so it is reset each time the status is bound.
		setNoDataText(getNoDataHint());
		// The status bar shows for statuses 1, 3, 4 and 5; 1, 3 and 4 open the workflow detail on
		// click, while 5 clears the click listener.
		if (orderInfoVo.lineVo.order.status == 1 || orderInfoVo.lineVo.order.status == 4 ||
				orderInfoVo.lineVo.order.status == 3 ||  orderInfoVo.lineVo.order.status == 5) {
			statusBar.setVisibility(View.VISIBLE);
			statusBar.setStatus(orderInfoVo.lineVo.order);
			if (orderInfoVo.lineVo.order.status == 1 ||
					orderInfoVo.lineVo.order.status == 4 ||
					orderInfoVo.lineVo.order.status == 3) {
				statusBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApprovalPersonPicker.openWorkflowDetail(CrmOrderInfoActivity.this, "" + orderInfoVo.lineVo.order.workflowId);
					}
				});
			} else {
				statusBar.setOnClickListener(null);
			}
		} else {
			statusBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRightButtonClick() {
		// Nothing opens when the status has no menu.
		PopupAction popupAction = createPopupAction();
		if (popupAction != null) {
			actionPopup = new StringListPopup(this, popupAction.getMenuResId());
			actionPopup.setItemSelectListener(new PopupItemListener(actionPopup, popupAction));
			actionPopup.showAsDropDown(titleBar.getRightView(0));
		}
	}

	public PopupAction createPopupAction() {
		if (orderInfoVo == null || orderInfoVo.lineVo == null || orderInfoVo.lineVo.order == null) {
			return null;
		}
		// Status 2 edits or starts a workflow, 3 and 5 edit or undo, 4 deletes; any other status
		// gets no menu.
		switch (orderInfoVo.lineVo.order.status) {
			case 2:
				return new ConfirmedPopupAction();
			case 3:
				return new RejectedPopupAction();
			case 4:
				return new CancelledPopupAction();
			case 5:
				return new NoApproverPopupAction();
		}
		return null;
	}

	private class PopupItemListener implements StringListPopup.ItemSelectListener {
		PopupWindow popupWindow;
		PopupAction action;
		public PopupItemListener(PopupWindow popupWindow, PopupAction action) {
			this.popupWindow = popupWindow;
			this.action = action;
		}

		@Override
		public void onItemSelected(int position, String data) {
			// The popup is dismissed only after an action handled the selection.
			if (action != null) {
				action.handlePopupAction(position, data);
				popupWindow.dismiss();
			}
		}
	}

	private class ConfirmedPopupAction extends PopupAction {

		@Override
		void handlePopupAction(int position, String data) {
			// Position 0 edits the order; position 1 starts the approval workflow.
			if (position == 0) {
				openOrderEditor();
			} else if (position == 1) {
				startWorkflow();
			}
		}

		@Override
		Integer getMenuResId() {
			return R.array.crm_order_info_popwindow_confirmed;
		}
	}

	private class RejectedPopupAction extends PopupAction {

		@Override
		void handlePopupAction(int position, String data) {
			// Position 0 edits the order; position 1 undoes it after confirmation.
			if (position == 0) {
				openOrderEditor();
			} else if (position == 1) {
				confirmUndoOrder();
			}
		}

		@Override
		Integer getMenuResId() {
			return R.array.crm_order_info_popwindow_rejected;
		}
	}

	private class CancelledPopupAction extends PopupAction {

		@Override
		void handlePopupAction(int position, String data) {
			// Position 0 opens the delete dialog.
			if (position == 0) {
				showDeleteOrderDialog();
			}
		}

		@Override
		Integer getMenuResId() {
			return R.array.crm_order_info_popwindow_cancelled;
		}
	}

	private class NoApproverPopupAction extends PopupAction {

		@Override
		void handlePopupAction(int position, String data) {
			// Same items as the rejected menu: edit, then undo.
			if (position == 0) {
				openOrderEditor();
			} else if (position == 1) {
				confirmUndoOrder();
			}
		}

		@Override
		Integer getMenuResId() {
			return R.array.crm_order_info_popwindow_no_approver;
		}
	}

	/**
	 * Pairs a menu array resource with a handler indexed by the selected position.
	 */
	private abstract class PopupAction {
		abstract void handlePopupAction(int position, String data);
		abstract Integer getMenuResId();
	}

	private void openOrderEditor() {
		// Request code 10400 is matched in onActivityResult, which reloads the order after a
		// successful edit.
		CrmOrderLauncher.startModifyForResult(this, orderServerId, 10400);
	}

	private void confirmUndoOrder() {
		new MoaAlertDialog.AlertDialogBuilder(this)
				.setMessage(getString(R.string.sure_to_undo_order))
				.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The undo request runs only after the confirmation; onRefresh runs on
						// both outcomes and success closes the page.
						showProgress(R.string.undoing);
						CrmOrderDataProvider.undoOrder(orderServerId, true, new Callback() {
							@Override
							public <T> void deliver(final CallbackInfo<T> info) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isFinishing() || isActivityDestroyed()) {
											return;
										}
										onRefresh();
										if (info.error) {
											new ErrorMessages().showErrorToast(CrmOrderInfoActivity.this, info.errorCode);
										} else {
											finish();
										}
									}
								});
							}
						});
					}
				})
				.show();
	}

	private void startWorkflow() {
		showProgressMessage(getString(R.string.loading));
		// An error shows a toast, a non-empty approver list opens order approval with fields
		// copied from the bound order, and an empty list shows the no-step dialog.
		CrmOrderConfigService.getApproverList(null, 1, new Callback() {
			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLoadStart();
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						if (info.error) {
							new ErrorMessages().showErrorToast(CrmOrderInfoActivity.this, info.errorCode);
						} else if (CollectionUtils.isNotEmpty(info.dataList)) {
							CrmOrderInfo orderInfo = new CrmOrderInfo();
							CrmOrder order = orderInfoVo.lineVo.order;
							orderInfo.orderId = order.serverId;
							orderInfo.orderDate = order.orderedTime;
							orderInfo.orderNo = order.snumber;
							orderInfo.money = order.price;
							orderInfo.ownerId = order.ownerPid;
							orderInfo.contact = orderInfoVo.lineVo.contact;
							orderInfo.customerId = order.custmPid;
							orderInfo.customer = orderInfoVo.lineVo.customer;
							ApprovalPersonPicker.startOrderApproval(CrmOrderInfoActivity.this, orderInfo);
						} else {
							showNoOrderStepDialog();
						}
					}
				});
			}
		}, true);
	}

	private void showNoOrderStepDialog() {
		// A single OK button that only dismisses; back does not cancel the dialog.
		final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.ONE);
		dialog.setPositiveText(getString(R.string.ok));
		dialog.setMessage(getString(R.string.cancel_error_no_order_step));
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showDeleteOrderDialog() {
		// The reason field takes at most 500 characters; manual dismiss keeps the dialog open when
		// input is rejected.
		final SingleContentDialogBuilder builder = new SingleContentDialogBuilder(this, false)
				.finishSelf();
		builder.getTitlePart().setTitle(R.string.delete_order);
		builder.getContentPart().setHint(getString(R.string.please_input_reason_for_delete_order));
		builder.getContentPart().setMaxLength(500);
		builder.getContentPart().requestInputFocus();
		if (reasonValidations == null) {
			initDeleteValidations();
		}
		final Validator validator = new Validator(reasonValidations, new ValidatorCallback() {
			@Override
			public void onValid(String values) {
				// The dialog is dismissed before the request; NOT_EXIST shows an alert that closes
				// the page, other errors show a toast, and success closes the page.
				builder.dismiss();
				showProgress(R.string.deleting_now);
				CrmOrderDataProvider.deleteOrder(orderServerId, values, new Callback() {
					@Override
					public <T> void deliver(final CallbackInfo<T> info) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isFinishing() || isActivityDestroyed()) {
									return;
								}
								onRefresh();
								if (info.error) {
									if (info.errorCode == ErrorCodes.NOT_EXIST) {
										new MoaAlertDialog.AlertDialogBuilder(CrmOrderInfoActivity.this, MoaAlertDialog.ButtonStyle.ONE, true)
												.setMessage(getString(R.string.order_has_bean_deleted))
												.setPositiveListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														finish();
													}
												}).create().show();
									} else {
										new ErrorMessages().showErrorToast(CrmOrderInfoActivity.this, info.errorCode);
									}
								} else {
									builder.dismiss();
									finish();
								}
							}
						});
					}
				});
			}

			@Override
			public void onInvalid(String error) {
				showCenterToast(error);
			}
		});
		builder.getButtonPart().setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed before validation, so a reason of only spaces fails the first
				// rule.
				validator.setInput(builder.getContentPart().getValue().trim());
				validator.validate();
			}
		});
		builder.getButtonPart().setManualDismiss(true);
		builder.show();
	}

	private void initDeleteValidations() {
		// Each pattern matches any characters, line breaks included: the first needs at least one,
		// the second at least two. Example: "a" passes the first and fails the second, so its
		// message is shown.
		reasonValidations = new ArrayList<Validator.Validation>();
		reasonValidations.add(new Validator.Validation(Validator.Validation.Direction.POSSITIVE,
				"(\\s|.){1,}", getString(R.string.please_enter_reason)));
		reasonValidations.add(new Validator.Validation(Validator.Validation.Direction.POSSITIVE,
				"(\\s|.){2,}", getString(R.string.reason_at_least_2_words)));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The list position counts header rows. Example: with one header, position 3 gives row
		// index 2; positions on headers or past the end are ignored.
		int realIndex = position - getListHeaderCount();
		if (realIndex < 0 || realIndex >= getCount2()) {
			return;
		}
		CrmBpLineVo item = getItem2(realIndex);
		if (item == null || item.backpay == null) {
			StringBuilder sb = new StringBuilder();
			if (item == null) {
				sb.append("item == null");
			} else if (item.backpay == null) {
				sb.append("item.backpay == null");
			}
			logMessage(sb.toString());
			return;
		}
		// No selection is treated as payments, which open payment detail; refunds open refund
		// detail.
		if (pageAdapter.getSelectedKey() == null || pageAdapter.getSelectedKey() == 0) {
			CrmBpNavigator.openBpDetail(CrmOrderInfoActivity.this, item.backpay.serverId, false, false);
		} else {
			CrmBpNavigator.openRefundDetail(CrmOrderInfoActivity.this, item.backpay.serverId, false,
					false);
		}
	}

	@Override
	protected View createItemView(int position, View itemView, ViewGroup parent, LayoutInflater inflater) {
		BackpayItemHolder holder;
		// Row views are recycled with their holder stored as the tag.
		if (itemView == null) {
			holder = new BackpayItemHolder();
			itemView = inflater.inflate(R.layout.item_backpay_in_order_info, parent, false);
			holder.statusView = (TextView) itemView.findViewById(R.id.tv_status);
			holder.sumView = (TextView) itemView.findViewById(R.id.tv_sum);
			holder.dateView = (TextView) itemView.findViewById(R.id.tv_date);
			holder.ownerView = (TextView) itemView.findViewById(R.id.tv_owner);
			holder.remarkView = (TextView) itemView.findViewById(R.id.tv_remark);
			holder.wayView = (TextView) itemView.findViewById(R.id.tv_way);
			holder.dividerView = itemView.findViewById(R.id.v_divider);
			itemView.setTag(holder);
		} else {
			holder = (BackpayItemHolder) itemView.getTag();
		}

		CrmBpLineVo item = getItem2(position);
		int color = BpStatusStyle.getStatusTextColor(this, item.backpay.bpStatus);
		holder.statusView.setText(BpStatusStyle.getStatusText(this, item.backpay.bpStatus));
		holder.statusView.setTextColor(color);
		// Money is stored in hundredths: 123456 becomes 1234.56, formatted with 2 passed as the
		// second argument.
		holder.sumView.setText(getString(R.string.money_symbol_with_str, MoneyFormatter.format(item.backpay.money / 100.0, 2)));
		holder.sumView.setTextColor(color);
		holder.dateView.setText(getString(R.string.backpay_date_s, TimeUtils.formatTime(item.backpay.bpTime, TimeUtils.DATE_FORMAT)));
		if (item.backpay.payWay != null) {
			holder.wayView.setText(getString(R.string.backpay_way_s, item.backpay.payWay.name));
		} else {
			holder.wayView.setText("");
		}
		if (item.owner != null) {
			holder.ownerView.setText(getString(R.string.backpay_owner_s, item.owner.name));
		}
		if (TextUtils.isEmpty(item.backpay.remark)) {
			holder.remarkView.setVisibility(View.GONE);
		} else {
			holder.remarkView.setText(getString(R.string.backpay_remark_s, item.backpay.remark));
			holder.remarkView.setVisibility(View.VISIBLE);
		}
		// The divider is hidden on the last row only.
		holder.dividerView.setVisibility(position == getCount2() - 1 ? View.GONE : View.VISIBLE);
		return itemView;
	}

	protected class BackpayItemHolder {
		TextView statusView;
		TextView sumView;
		TextView dateView;
		TextView wayView;
		TextView ownerView;
		TextView remarkView;
		View dividerView;
	}

	@Override
	protected List<View> getExtraViews(ViewGroup parent) {
		List<View> views = new ArrayList<View>();
		// The views found here are the ones bindOrderInfo and bindStatusViews write to.
		View header = inflateView(R.layout.header_crm_order_info, parent, /*attach*/false);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header opens the full details with the current order data and id.
				CrmOrderLauncher.startDetails(CrmOrderInfoActivity.this, orderInfoVo, orderServerId);
			}
		});
		views.add(header);
		orderInfoBlock = (OrderInfoBlock) header.findViewById(R.id.oib_info_of_crm_order);
		orderInfoBlock.setImageWorker(imageCache);
		statusBar = (OrderInfoStatusBar) header.findViewById(R.id.oisb);
		colorBlock = header.findViewById(R.id.ll_color_block_of_order_info);
		foldableLayout = (VerticalFoldableLayout) header.findViewById(R.id.vfl_items_of_crm_order_info);
		Resources res = getResources();
		int itemNameTxtSize = res.getDimensionPixelSize(R.dimen.order_info_foldable_item_txt_size);
		int itemNameTxtColor = res.getColor(R.color.order_info_foldable_name_txt_color);
		int itemValueTxtColor = res.getColor(R.color.order_info_foldable_value_txt_color);
		{
			customerForm = new LeftWrapContentTextImageNormalForm(this);
			customerForm.setNameTextSize(itemNameTxtSize);
			customerForm.setNameTextColor(itemNameTxtColor);
			customerForm.setValueTextColor(itemValueTxtColor);
			customerForm.setName(R.string.customer);
			customerForm.useSingleLine();
			customerForm.setValueEllipsize(TextUtils.TruncateAt.END);
			customerForm.showTopDivider(true);
			customerForm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens customer info only when the order has a customer.
					if (orderInfoVo != null && orderInfoVo.lineVo != null && orderInfoVo.lineVo.customer != null) {
						AppRouter.CustomerIntents.startCustomerInfo(CrmOrderInfoActivity.this, orderInfoVo.lineVo.customer.serverId, false, CustomerLineVo.CustomerLineVoFactory.fromCustomer(orderInfoVo.lineVo.customer, null));
					}
				}
			});
		}
		{
			productForm = new LeftWrapContentTextImageNormalForm(this);
			productForm.setNameTextSize(itemNameTxtSize);
			productForm.setNameTextColor(itemNameTxtColor);
			productForm.setValueTextColor(itemValueTxtColor);
			productForm.setName(R.string.product);
			productForm.useSingleLine();
			productForm.setValueEllipsize(TextUtils.TruncateAt.END);
			productForm.showTopDivider(true);
			productForm.setTopDividerIndent(true);
			productForm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The product list is copied into a new list before it is passed on.
					if (orderInfoVo != null && orderInfoVo.lineVo != null && orderInfoVo.lineVo.products != null) {
						CrmProductNavigator.showProductList(CrmOrderInfoActivity.this,
								new ArrayList<CrmOrderProduct>(orderInfoVo.lineVo.products));
					}
				}
			});
		}
		{
			contractForm = new LeftWrapContentTextImageNormalForm(this);
			contractForm.setNameTextSize(itemNameTxtSize);
			contractForm.setNameTextColor(itemNameTxtColor);
			contractForm.setValueTextColor(itemValueTxtColor);
			contractForm.setName(R.string.contract);
			contractForm.showTopDivider(true);
			contractForm.setTopDividerIndent(true);
			contractForm.showBottomDivider(true);
			contractForm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the contract list for this order line; fromTag 2 passes false.
					ContractNavigator.startContrastInOrderList(CrmOrderInfoActivity.this,
							orderInfoVo.lineVo, fromTag != 2);
				}
			});
		}

		foldableLayout.addItem(customerForm);
		foldableLayout.addItem(productForm);
		foldableLayout.addItem(contractForm);
		return views;
	}

	private void reloadOrderInfo(Intent data) {
		// Only the id is passed, so the result uses flag 0 and never triggers the info dialog.
		dispatchAction(REQ_READ_ORDER_INFO, 0, orderServerId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the editor (10400) reloads; everything else goes to the
		// base class.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10400:
					reloadOrderInfo(data);
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	protected String getTitleText3() {
		return getString(R.string.history_of_backpay);
	}
	@Override
	protected Integer getNoDataHint() {
		// Picks the hint by tab and status. Example: refunds for a status 3 order give
		// no_refund_yet_2; payments for a status 2 order give no_backpay_yet.
		Integer key = null;
		if (pageAdapter != null) {
			key = pageAdapter.getSelectedKey();
		}
		key = key == null ? 0 : key;
		int res = key == 1 ? R.string.no_refund_yet : R.string.no_backpay_yet;
		if (orderInfoVo != null && orderInfoVo.lineVo != null && orderInfoVo.lineVo.order != null) {
			CrmOrder order = orderInfoVo.lineVo.order;
			if (order.status == 5 || order.status == 1 || order.status == 3) {
				res = key == 1 ? R.string.no_refund_yet_2 : R.string.no_backpay_yet_2;
			}
		}
		return res;
	}

	@Override
	public Object[] getTitleArgs() {
		// A back button on the left and a menu button as right item 0, which stays hidden until
		// the status allows it.
		return new Object [] {
				ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER,
				ImageButton.class, R.drawable.menu_shrink
		};
	}

	@Override
	public String getTitleText() {
		return getString(R.string.order_info);
	}

	@Override
	public void onTitleShown() {
		super.onTitleShown();
		// The menu is hidden again once the title shows, in case the title appears before the
		// status is known.
		titleBar.hideRightItem(0);
	}

	@Override
	protected boolean isPullLoadEnabled() {
		return true;
	}

	@Override
	protected void onPullDownRefresh() {
		// Clearing the flags makes both lists reload after the new order is bound; method 1
		// completes the pull-down.
		backpayLoaded = refundLoaded = false;
		requestOrderInfo(1, false);
		setEmptyHintEnabled(true);
	}

	@Override
	protected void onPullUpRefresh() {
		// Requests the next page of the selected list; no selection means payments.
		Integer key = pageAdapter.getSelectedKey();
		key = key == null ? 0 : key;
		loadOrderBackpays(false, orderInfoVo.lineVo.order.ownerPid == currentUserPid, key);
	}

	@Override
	protected String getPageName() {
		return "CrmOrderInfoActivity";
	}

	@Override
	public String getEmptyText() {
		return getString(R.string.crm_order_not_exists);
	}

	@Override
	protected View createTitleView(ViewGroup parent) {
		// Tab positions 0 and 1 map to adapter keys 0 and 1.
		View view = inflateView(R.layout.view_mission_reply_bar, parent, false);
		replyBar = (ReplySwitchBar) view.findViewById(R.id.rsb_bar);
		replyBar.addItem(getString(R.string.history_of_backpay));
		replyBar.addItem(getString(R.string.refund_history));
		replyBar.setOnSwitchListener(this);
		replyBar.selectItem(0, true);
		return view;
	}

	@Override
	protected boolean isItemVisibilityTracked() {
		return false;
	}

	@Override
	public void onSwitched(int position, int addItem) {
		Integer key = null;
		if (position == 0) {
			key = 0;
		} else if (position == 1) {
			key = 1;
		}

		pageAdapter.setSelectedKey(key);
		int count = 0;
		boolean loadVis = false;
		boolean retryVis = false;
		boolean emptyVis = false;
		if (key == 0) {
			count = pageAdapter.getState(0);
			if (count == 1) {
				// loading
				loadVis = true;
			} else if (count == 2) {
				// retry
				retryVis = true;
			} else if (count == 0) {
			} else {
				emptyVis = true;
			}
		} else if (key == 1) {
			count = pageAdapter.getState(1);
			if (count == 1) {
				// loading
				loadVis = true;
			} else if (count == 2) {
				// retry
				retryVis = true;
			} else if (count == 0) {
			} else {
				emptyVis = true;
			}
		}
		if (loadVis) {
			setLoadingVisible(true);
		} else if (retryVis) {
			setRetryVisible(true);
		} else if (emptyVis) {
			updateNoDataView();
		}
		// The bottom button text and action follow the new tab.
		updateBottomButton();
		setEmptyHintEnabled(true);
	}

}
