/*
 * Shows the expense home screen: a header of shortcut entries with pending-count badges sits above
 * a pull-to-refresh list of the user's own purchase lines, with a title-bar create menu and a
 * manager entry. onCreate builds the views, registers on EventBus and starts the first pull-down
 * load. loadData fetches one page in the background using the lastTime/lastId cursor, and
 * onDataLoaded merges it into purchaseLines according to loadType. onResume rechecks the manager
 * privilege and, on a background task, recounts badges, decides whether to add the pay entry and
 * may swap the create menu. EventBus events insert, replace or remove single lines, or trigger a
 * reload or a recount, and the same purchaseLines instance backs the adapter throughout.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.event.ContactEvent;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.expenses.activity.manager.CheckApprovalStepActivity;
import com.garsadex.pocket.expenses.activity.manager.ExpensesAdminHintActivity;
import com.garsadex.pocket.expenses.activity.manager.ExpensesManagerActivity;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseChooseListActivity;
import com.garsadex.pocket.expenses.adapter.ExpensesMainAdapter;
import com.garsadex.pocket.expenses.adapter.PurchaseLineAdapter;
import com.garsadex.pocket.expenses.request.ConsumeParam;
import com.garsadex.pocket.expenses.request.IntParam;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.service.PurchaseService;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.expenses.vo.SelfApprovalStepVo;
import com.garsadex.pocket.expenses.wedgit.ExpensesMainHeaderView;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @ClassName: ExpensesMainActivity
 * @Description: 报销主界面
 */

public class ExpensesMainActivity extends BaseExpensesActivity {

    /**
     * Log tag used by every AppLogger call in this class.
     */
    public static final String TAG19 = ExpensesMainActivity.class.getSimpleName();

    /**
     * Empty-list tip. It is shown only when a load leaves purchaseLines empty while the network is
     * up and no -99999 failure code arrived, and it is hidden whenever lines exist.
     */
    private TextView emptyTipView;

    /**
     * Backing data for the header entries, in click order: index 0 is the submit list, 1 the
     * handling list and 2 the pay list. Index 2 exists only after updatePayItem adds it, and both
     * the header click listener and refreshCounts depend on these positions.
     */
    private ArrayList<ExpensesMainAdapter.ListItemValue> headerItems = new ArrayList<>();
    /**
     * A LinkedList so event handling can addFirst. This instance is handed to the adapter in
     * initViews, so it is changed in place and never reassigned, and each change is followed by
     * notifyDataSetChanged on the UI thread.
     */
    private LinkedList<PurchaseLineVo> purchaseLines = new LinkedList<>();

    private PurchaseLineAdapter adapter;

    private ExpensesMainHeaderView headerView;

    private StringListPopup popupMenu;

    /**
     * Paging cursor passed to getSelfPurchaseLine. When both are 0 the first page is requested;
     * loadMore sets them from the purchaseTime and serverId of the last loaded line.
     */
    private long lastTime = 0;
    private long lastId = 0;

    /**
     * Total record count taken from result.code after a load; updateCountText prefers it over the
     * list size when it is above 0.
     */
    private long totalCount;

    /**
     * Set by each loadData call and read later by onDataLoaded to choose between replacing and
     * appending, so a result is merged according to the most recent call, not the one that started
     * that load.
     */
    protected ListAction loadType;

    private ListSeparator separatorView;

    private PullListView listView;

    /**
     * Page size requested for each load, copied from the inherited pageSize when the activity is
     * constructed.
     */
    private int pageSize2 = pageSize;

    /**
     * Created on the UI thread together with the activity; used to delay the retry refresh started
     * from the null view.
     */
    private Handler handler = new Handler();

    /**
     * Badge counts. updatePayItem also reads payCount and skips querying it again while it is
     * non-zero.
     */
    int submitCount, handlingCount, payCount;

    /**
     * initViews must run before initHeaderItems, because initHeaderItems pushes data into
     * headerView and initViews creates it. The EventBus register here pairs with the unregister in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_main_activity);

        createTitleBar();
        initViews();

        EventBus.getDefault().register(this);

        initHeaderItems();
        pullDownRefresh();
    }

    /**
     * Reload hook from the base class; it always restarts from the first page rather than
     * reloading at the current cursor.
     */
    @Override
    protected void loadData() {
        pullDownRefresh();
    }

    /** The manager entry (right item 1) shows only to users holding the privilege. */
    protected void showManagerByPrivilege(PrivilegeType type, TitleBar bar) {
        if (bar != null) {
            if (PrivilegeChecker.hasPrivilege(type)) {
                bar.showRightItem(1);
            } else {
                bar.hideRightItem(1);
            }
        }
    }

    /**
     * Runs from onResume, so the manager entry follows the current privilege each time the screen
     * returns. The right mode is set before item 1 is shown or hidden.
     */
    protected void checkManagePrivilege() {
        titleBar.setRightMode(1);
        showManagerByPrivilege(PrivilegeType.PRVLG_MNG_EXPENSE, titleBar);
    }

    /**
     * One click listener dispatches by view id: left and right go to the activity's own handlers
     * (right opens the create popup), and right2 opens the manager screen. The create menu starts
     * from the first array, and showCreateHintIfNeeded may replace it later.
     */
    @Override
    protected void createTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.expenses_main_title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        ExpensesMainActivity.this.onLeftClick(v);
                        break;
                    case R.id.view_title_right:
                        ExpensesMainActivity.this.onRightClick(v);
                        break;
                    case R.id.view_title_right2:
                        Intent intent = new Intent(ExpensesMainActivity.this, ExpensesManagerActivity.class);
                        startActivity(intent);
                        break;

                }

            }
        }, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.title_add, TextView.class, R.string.manager);

        titleBar.setCenterTextValue(AppCenterService.getAppName((short) 28));
        showCreateMenu(R.array.new_create_expenes);
    }

    /**
     * Called from the background task in onResume, so the local approval read runs on that thread
     * and only the menu swap is posted to the UI thread. When the stored step has status 2, the
     * create popup is rebuilt from the second array; otherwise the current menu stays.
     */
    private void showCreateHintIfNeeded() {
        final OnReturnResultWithCode<SelfApprovalStepVo> result = ApprovalService.getSelfApprovalStepsLocal();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isFinishing() && !isActivityDestroyed()) {
                    if (result != null && result.data != null) {
                        SelfApprovalStepVo approval = result.data;
                        if (approval.status == 2) {
                            showCreateMenu(R.array.new_create_expenes2);

                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new popup on each call, replacing the previous one. Positions map to actions
     * whichever array supplied the labels: 0 opens purchase creation, 1 checks the approval state
     * before navigating, and 2 opens the personal step screen. Any other position still applies
     * the transition and dismisses the popup.
     */
    private void showCreateMenu(int ids) {
        popupMenu = new StringListPopup(ExpensesMainActivity.this, ids);
        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {

            @Override
            public void onItemSelected(int pos, String name) {
                switch (pos) {
                    case 0:
                        ExpenseNavigator.openPurchaseCreate(ExpensesMainActivity.this);
                        break;
                    case 1:
                        loadApprovalState();
                        break;
                    case 2:
                        Intent intent = new Intent(ExpensesMainActivity.this, MyExpensesStepActivity.class);
                        startActivity(intent);
                        break;
                }
                ActivityUtils.applyTransition(ExpensesMainActivity.this);
                popupMenu.dismiss();
            }
        });
    }

    /**
     * Does nothing until createTitleBar has built the popup.
     */
    @Override
    protected void onRightClick(View parent) {
        if (popupMenu != null) {
            popupMenu.showDropDownAt(parent);
        }
    }

    /**
     * Wires the retry view, the header with its entry targets, and the list. separatorView is
     * taken from the header, so the header must exist before the separator text is set at the end.
     */
    @Override
    protected void initViews() {
        emptyTipView = (TextView) findViewById(R.id.tv_empty_tip);
        View nullView = findViewById(R.id.tv_null_refresh);
        if (nullView != null) {
            nullView.setOnClickListener(new View.OnClickListener() {

                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    // ignore repeated clicks within 300 ms
                    if (lastClickTime == 0) {
                        // The very first click is always accepted and only records its time.
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        // Example: a click 200 ms after the last accepted one returns here; a
                        // click at 350 ms is accepted and becomes the new reference.
                        if (System.currentTimeMillis() - lastClickTime < 300) {
                            return;
                        } else {
                            lastClickTime = System.currentTimeMillis();
                        }
                    }
                    if (emptyTipView.getVisibility() == View.VISIBLE) {
                        emptyTipView.setVisibility(View.GONE);
                    }
                    hideNullView();
                    showError("");
                    // The list is cleared before the refresh so the retry starts from an empty
                    // screen; the refresh itself waits 500 ms through the handler.
                    if (purchaseLines != null && adapter != null) {
                        purchaseLines.clear();
                        adapter.notifyDataSetChanged();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullDownRefresh();

                        }
                    }, 500);
                }
            });
        }

        headerView = new ExpensesMainHeaderView(this);
        listView = (PullListView) findViewById(R.id.plv_consume_records);
        headerView.setData(headerItems);
        separatorView = this.headerView.getListSeparatorView();
        headerView.setOnItemClickListener(new ExpensesMainHeaderView.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position, long id) {
                Intent intent = new Intent();
                // Positions 0, 1 and 2 follow the order of headerItems.
                if (position == 0) {
                    intent.setClass(ExpensesMainActivity.this, ExpensesSubmitListActivity.class);
                } else if (position == 1) {
                    intent.setClass(ExpensesMainActivity.this, ExpensesHandlingListActivity.class);
                } else if (position == 2) {
                    intent.setClass(ExpensesMainActivity.this, ExpensesPayListActivity.class);
                }
                startActivity(intent);
            }
        });
        // The header is added before initListView calls setAdapter, so the ListView wraps the
        // adapter and list positions include the header row.
        listView.getRefreshableView().addHeaderView(headerView);
        adapter = new PurchaseLineAdapter(this, this.purchaseLines);

        initListView();

        // Shows 0 until the first load calls updateCountText.
        separatorView.setText(getString(R.string.my_consumption_records, "0"));
    }

    private void initListView() {
        listView.getRefreshableView().setAdapter(adapter);
        listView.setPullRefreshEnabled(true);
        listView.setPullLoadEnabled(true);
        // Paging comes only from an explicit pull-up gesture, not from scrolling to the end of the
        // list.
        listView.setScrollLoadEnabled(false);
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem on the wrapping adapter accounts for the header offset and returns null
                // for the header row, which the null check skips. Lines still marked SENDING do
                // not open.
                PurchaseLineVo line = (PurchaseLineVo) parent.getAdapter().getItem(position);
                if (line != null) {
                    if (line.sendStatus != SendStatus.SENDING) {
                        PurchaseLineVo vo = (PurchaseLineVo) parent.getAdapter().getItem(position);
                        ExpenseNavigator.openPurchaseDetail(ExpensesMainActivity.this, vo);
                    }
                }

            }
        });
        // Pull-down restarts from the first page; pull-up continues from the last loaded line.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDownRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        adapter.setActionListener(new PurchaseLineAdapter.OnActionListener() {
            @Override
            public void onDelete(final PurchaseLineVo line) {
                final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(ExpensesMainActivity.this);
                builder.setMessage(getString(R.string.expenses_delete_consume_hint));
                builder.setPositiveText(getString(R.string.yes));
                builder.setNegativeText(getString(R.string.no));
                builder.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                        // The network check runs after the dialog closes and before anything is
                        // deleted; without a connection only a toast appears.
                        if (!NetChangeReciver.isNetworkAvailable()) {
                            showCenterToastById(R.string.workflow_network_failed_msg);
                            return;
                        }
                        if (line != null) {
                            // The success callback goes through runOnUiThread because the list
                            // behind the adapter must only change on the UI thread. Removal
                            // matches by equals against the line the adapter passed in.
                            PurchaseService.deletePurchaseLocal(line.localId, new ResultCallback<Integer>() {

                                @Override
                                public void onSuccess(Integer data, List<Integer> serverIds) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            purchaseLines.remove(line);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                @Override
                                public void onError(int errCode) {
                                }
                            });
                        }
                    }
                });
                builder.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }

            @Override
            public void onResend(final PurchaseLineVo line) {
                if (line != null) {
                    // Marking the line SENDING before the call redraws its state and stops the
                    // item click from opening it while the resend is in progress.
                    line.sendStatus = SendStatus.SENDING;
                    adapter.notifyDataSetChanged();
                    PurchaseService.resendPurchase(line.localId, new ResultCallback<PurchaseLineVo>() {
                        @Override
                        public void onSuccess(final PurchaseLineVo data, List<PurchaseLineVo> serverIds) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The original line is found again by equals because the list
                                    // may have changed meanwhile. If it is gone, nothing is
                                    // replaced, but the adapter is still refreshed.
                                    int index = purchaseLines.indexOf(line);
                                    if (index >= 0 && index < purchaseLines.size()) {
                                        purchaseLines.set(index, data);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onError(int errCode) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on a new thread so the privilege check and the approval reads stay off the UI thread.
     * Local steps are tried first. Only when there is no data, or the data is not marked loaded,
     * does it show progress, fetch from the network, call onRefresh and then navigate. The result
     * is a field of the Runnable, not a local, because it is reassigned after the network fetch
     * and the posted Runnables must see the new value.
     */
    private void loadApprovalState() {
        new Thread(new Runnable() {

            private OnReturnResultWithCode<SelfApprovalStepVo> result;

            @Override
            public void run() {
                final boolean isManager = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_EXPENSE);
                result = ApprovalService.getSelfApprovalStepsLocal();
                if (result.data == null || !result.data.loaded) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showProgress(R.string.load_now);
                        }
                    });
                    result = ApprovalService.getSelfApprovalStepsNet();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The activity may have closed during the network fetch, so navigation
                            // is skipped in that case.
                            if (!isFinishing() && !isActivityDestroyed()) {
                                onRefresh();
                                navigateByApproval(result.data, isManager);
                            }
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing() && !isActivityDestroyed()) {
                                navigateByApproval(result.data, isManager);
                            }
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * Example: status 2 opens the purchase chooser in CREATE mode whatever isManager is. Any other
     * status sends a manager to the admin hint and anyone else to the step checker with the
     * approval step attached. With no approval data the same split applies, but no step extra is
     * passed.
     */
    private void navigateByApproval(SelfApprovalStepVo approval, boolean isManager) {
        if (approval != null) {
            if (approval.status == 2) {
                Intent intent = new Intent(ExpensesMainActivity.this, PurchaseChooseListActivity.class);
                intent.putExtra(PurchaseChooseListActivity.modelExtraKey, EditAction.CREATE.name());
                startActivity(intent);
            } else {
                if (isManager) {
                    startActivity(new Intent(ExpensesMainActivity.this, ExpensesAdminHintActivity.class));
                } else {
                    Intent intent = new Intent(ExpensesMainActivity.this, CheckApprovalStepActivity.class);
                    intent.putExtra("extra_approval_step", approval.approvalStep);
                    startActivity(intent);
                }
            }
        } else {
            if (isManager) {
                startActivity(new Intent(ExpensesMainActivity.this, ExpensesAdminHintActivity.class));
            } else {
                startActivity(new Intent(ExpensesMainActivity.this, CheckApprovalStepActivity.class));
            }

        }
    }

    /**
     * Rebuilds only the two fixed entries. updatePayItem appends the pay entry later, so index 2
     * is absent until then. Needs headerView, so it runs after initViews.
     */
    private void initHeaderItems() {
        showError("");
        if (headerItems == null) {
            headerItems = new ArrayList<>();
        }
        headerItems.clear();

        ExpensesMainAdapter.ListItemValue listItemValue = new ExpensesMainAdapter.ListItemValue();
        listItemValue.resId = R.drawable.my_submit_expense_icon;
        listItemValue.name = getString(R.string.submit_expenses_list);
        headerItems.add(listItemValue);

        ExpensesMainAdapter.ListItemValue listItemValue2 = new ExpensesMainAdapter.ListItemValue();
        listItemValue2.resId = R.drawable.handling_expense_icon;
        listItemValue2.name = getString(R.string.handling_expenses_list);
        headerItems.add(listItemValue2);

        headerView.setData(headerItems);

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkManagePrivilege();
        // The background work runs in order: updatePayItem, then refreshCounts, then
        // showCreateHintIfNeeded, and each posts its own UI changes. onPostExecute then calls
        // onRefresh only if the activity is still alive.
        new BackgroundTask2<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                updatePayItem();
                refreshCounts();
                showCreateHintIfNeeded();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (!isFinishing() && !isActivityDestroyed()) {
                    onRefresh();
                    super.onPostExecute(result);
                }
            }
        }.executeTask();
    }

    /**
     * Runs on the background thread. The pay entry is needed when the local cashier check returns
     * TRUE or the pay count is above 0; the count is queried only for non-cashiers and only while
     * payCount is still 0. Example: a non-cashier with payCount 0 whose query returns 3 gets the
     * entry with badge 3, and a cashier gets the entry even at 0.
     */
    private void updatePayItem() {
        try {
            OnReturnResultWithCode<Boolean> cashierResult = ExpenseService.checkIsCashierLocal();
            boolean needPay = false;
            if (cashierResult == null || !Boolean.TRUE.equals(cashierResult.data)) {
                if (payCount == 0) {
                    payCount = ExpenseService.getCountOfShouldPay();
                }
            }
            if ((cashierResult != null && Boolean.TRUE.equals(cashierResult.data)) || payCount > 0) {
                needPay = true;
            }
            if (needPay) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ExpensesMainAdapter.ListItemValue listItemValue = new ExpensesMainAdapter.ListItemValue();
                        listItemValue.resId = R.drawable.pay_expense_icon;
                        listItemValue.name = getString(R.string.pay_expenses_list);
                        // payCount is read when this Runnable runs on the UI thread, so it may
                        // already hold the value that refreshCounts stored after this was posted.
                        listItemValue.hintNum = payCount;
                        AppLogger.info(TAG19, "listItemValue=" + listItemValue);
                        // contains and indexOf use ListItemValue.equals, so an existing pay entry
                        // is replaced in place rather than appended a second time.
                        if (!headerItems.contains(listItemValue)) {
                            headerItems.add(listItemValue);
                            headerView.setData(headerItems);
                        } else {
                            int index = headerItems.indexOf(listItemValue);
                            if (index >= 0 && index < headerItems.size()) {
                                headerItems.set(index, listItemValue);
                            }
                            headerView.setData(headerItems);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // An exception is only printed, and the header stays as it was.
            e.printStackTrace();
        }

    }

    /**
     * 刷新待处理数字
     */
    private void refreshCounts() {
        // Called from the onResume background task and from the push event handler. The counts are
        // read on the calling thread and written into existing entries by index, so the pay badge
        // is set only when the pay entry already exists. Only the setData call is posted to the UI
        // thread.
        submitCount = ExpenseService.getCountOfSelfUndo();
        handlingCount = ExpenseService.getCountOfOtherTodo();
        // Unconditionally refreshes payCount, which also replaces the cached value that
        // updatePayItem checks.
        payCount = ExpenseService.getCountOfShouldPay();
        AppLogger.info(TAG19, "ExpenseService.getCountOfShouldPay--->payCount=" + payCount);
        if (headerItems != null && headerItems.size() > 0) {
            headerItems.get(0).hintNum = submitCount;
        }
        if (headerItems != null && headerItems.size() > 1) {
            headerItems.get(1).hintNum = handlingCount;
        }
        if (headerItems != null && headerItems.size() > 2) {
            headerItems.get(2).hintNum = payCount;
        }
        runOnUiThread(new Runnable() {
            // 回到主线程
            @Override
            public void run() {
                if (!isFinishing() && !isActivityDestroyed()) {
                    headerView.setData(headerItems);
                }
            }
        });
    }

    /**
     * Ends both pull states because the caller does not know which gesture started the load, then
     * stamps the update time.
     */
    protected void completeRefresh() {
        listView.onPullUpRefreshComplete();
        listView.onPullDownRefreshComplete();
        listView.setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * Resetting the cursor to 0/0 makes the next load fetch the first page, and PULLDOWN makes
     * onDataLoaded replace the list instead of appending.
     */
    public void pullDownRefresh() {
        lastTime = 0;
        lastId = 0;
        loadData(ListAction.PULLDOWN);
    }

    /**
     * With an empty list the cursor keeps its current values; otherwise the last line's time and
     * server id become the cursor. Example: after a first page of 20 lines, the 20th line's
     * purchaseTime and serverId are sent for the next page.
     */
    public void loadMore() {
        if (purchaseLines != null && purchaseLines.size() > 0) {
            lastTime = purchaseLines.get(purchaseLines.size() - 1).purchaseTime;
            lastId = purchaseLines.get(purchaseLines.size() - 1).serverId;
        }
        loadData(ListAction.LOADMORE);
    }

    /**
     * Loads one page of the caller's own purchase lines in the background, using lastTime/lastId
     * as the cursor (both 0 means first page); onPostExecute delivers to onDataLoaded, and any failure
     * or null result is reported with the code -99999.
     */
    protected void loadData(ListAction loadType) {
        this.loadType = loadType;
        // Only a CREATE load clears the error display first.
        if (this.loadType == ListAction.CREATE) {
            showError("");
        }
        new BackgroundTask2<Object, Object, OnReturnResultWithCode<PurchaseLineVo>>() {

            @Override
            protected OnReturnResultWithCode<PurchaseLineVo> doInBackground(Object... params) {
                OnReturnResultWithCode<PurchaseLineVo> result = null;
                try {
                    result = PurchaseService.getSelfPurchaseLine(lastTime, lastId, pageSize2);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.info(TAG19, "loadData---->" + e.toString());
                }
                return result;
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<PurchaseLineVo> result) {
                if (result != null && !result.error) {
                    List<PurchaseLineVo> lines = result.dataList;
                    // On success result.code is taken as the total record count and
                    // result.errorCode is passed on. On failure the count is still kept whenever a
                    // result exists.
                    totalCount = result.code;
                    onDataLoaded(result.errorCode, "", result.dataList);
                } else {
                    if (result != null) {
                        totalCount = result.code;
                    }
                    onDataLoaded(-99999, "", result != null ? result.dataList : null);
                }
            }
        }.executeTask();
    }

    /**
     * Results are ignored once the activity is finishing or destroyed. CREATE and PULLDOWN replace
     * the list and LOADMORE appends. An empty list shows the retry view when offline or on code
     * -99999, and the empty tip otherwise.
     */
    protected void onDataLoaded(int code, String desc, List<PurchaseLineVo> data) {
        if (!isFinishing() && !isActivityDestroyed()) {
            onRefresh();
            completeRefresh();
            if (loadType == ListAction.CREATE || loadType == ListAction.PULLDOWN) {
                purchaseLines.clear();
            }
            if (data != null && data.size() > 0)
                purchaseLines.addAll(data);
            if (purchaseLines != null && purchaseLines.size() != 0) {
                emptyTipView.setVisibility(View.GONE);
            } else {
                if (loadType == ListAction.CREATE) {
                }
                // Example: a pull-down whose background call threw arrives here with null data and
                // code -99999, so the retry view is shown instead of the empty tip.
                if (!NetChangeReciver.isNetworkAvailable() || code == -99999) {
                    showNullView();
                    if (emptyTipView.getVisibility() == View.VISIBLE) {
                        emptyTipView.setVisibility(View.GONE);
                    }
                } else {
                    emptyTipView.setVisibility(View.VISIBLE);
                }

            }
            // Any non-empty page re-enables pull-up. Only an empty LOADMORE page disables it, so
            // an empty pull-down leaves the setting as it was.
            if (data != null && data.size() > 0) {
                listView.setPullLoadEnabled(true);
            } else {
                if (loadType == ListAction.LOADMORE) {
                    listView.setPullLoadEnabled(false);
                }
            }

            updateCountText();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            // When a single line arrives and the list holds more than 15, the list scrolls to its
            // last row.
            if (data != null && data.size() == 1 && purchaseLines.size() > 15) {
                listView.getRefreshableView().setSelection(purchaseLines.size() - 1);
            }

        }
    }

    /**
     * Example: with totalCount 0 and 7 lines loaded the label shows 7; with totalCount 42 it shows
     * 42 however many lines are loaded.
     */
    private void updateCountText() {
        if (totalCount > 0) {
            separatorView.setText(getString(R.string.my_consumption_records, "" + totalCount));
        } else {
            separatorView.setText(getString(R.string.my_consumption_records, "" + purchaseLines.size()));
        }
    }

    /**
     * Applies a single-line change from EventBus. The work is posted to the UI thread because the
     * default subscriber mode delivers on the posting thread. Type -502 removes the equal line and
     * shows the delete toast; any other type replaces an equal line or inserts the line at the
     * head. The list is then sorted by PurchaseLineVo's natural order, so an inserted line stays
     * at the head only if it sorts there.
     */
    @Subscribe
    public void onEventMainThread(final ContactEvent<PurchaseLineVo> event) {
        AppLogger.info(TAG19, "======PurchaseLineVo==>onEventMainThread======");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (event != null && event.data != null) {
                    AppLogger.info(TAG19, "======PurchaseLineVo==>onEventMainThread=====event.data=" + event.data);
                    if (event.type != -502) {
                        PurchaseLineVo result = null;
                        for (PurchaseLineVo line : purchaseLines) {
                            if (line.equals(event.data)) {
                                result = line;
                                break;
                            }
                        }
                        if (result == null) {
                            purchaseLines.addFirst(event.data);
                        } else {
                            int index = purchaseLines.indexOf(result);
                            if (index >= 0 && index < purchaseLines.size()) {
                                purchaseLines.set(index, event.data);
                            }
                        }
                    } else {
                        int index = purchaseLines.indexOf(event.data);
                        if (index >= 0 && index < purchaseLines.size()) {
                            purchaseLines.remove(index);
                        }
                        showCenterToastById(R.string.expenses_consume_delete_msg);
                    }
                    Collections.sort(purchaseLines);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    updateCountText();
                }
                // Runs even when the event carried no data, so the empty tip is hidden whenever
                // lines exist.
                if (purchaseLines != null && purchaseLines.size() > 0 && emptyTipView.getVisibility() == View.VISIBLE) {
                    emptyTipView.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Any ConsumeParam event reloads from the first page. The tip check is posted to the UI
     * thread, while pullDownRefresh is called directly on the delivering thread.
     */
    @Subscribe
    public void onEventMainThread(final ConsumeParam event) {
        AppLogger.info(TAG19, "======ExpensePurchaseEvent==>onEventMainThread======" + "event=" + event);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (purchaseLines != null && purchaseLines.size() > 0 && emptyTipView.getVisibility() == View.VISIBLE) {
                    emptyTipView.setVisibility(View.GONE);
                }
            }
        });
        pullDownRefresh();
    }


    /**
     * Push events only recount the badges; refreshCounts reads the counts on the delivering thread
     * and posts the header update itself.
     */
    @Subscribe
    public void onEventMainThread(final IntParam event) { //处理Push的事件
        AppLogger.info(TAG19, "======ExpensePushEvent==>onEventMainThread======" + "event=" + event);
        refreshCounts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus stops delivering events to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
