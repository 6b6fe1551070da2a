/*
 * Shows one customer's detail screen: a list header with the customer's info block, count tabs and
 * labels, above a pull-to-refresh list of communication records. onCreate reads the customer id
 * and a cached customer line from the Intent, wires views and the record adapter, and starts the
 * tab-config load. Each onResume (unless needsRefresh was cleared) reloads the detail, the first
 * record page and the record count. A detail delivery rebuilds the edit menu and starts a
 * permission check, which may bind an agent that rebuilds the title bar and menu. Background work
 * runs on the single-thread executor or in service callbacks, and view updates are posted back
 * with runOnUiThread.
 */
package com.garsadex.pocket.customer.activity.info;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.LoadState;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.custmsea.CustmSeaNavigator;
import com.garsadex.pocket.custmsea.activity.CustomerSeaSelectActivity;
import com.garsadex.pocket.custmsea.service.PublicSeaSearcher;
import com.garsadex.pocket.custmsea.vo.SeaMembership;
import com.garsadex.pocket.customer.CustomerNavigator;
import com.garsadex.pocket.customer.activity.CustomerComunicateTypeActivity;
import com.garsadex.pocket.customer.activity.CustomerDetailActivity;
import com.garsadex.pocket.customer.activity.CustomerRecordDetailActivity;
import com.garsadex.pocket.customer.activity.info.agent.CustomerAgentBase;
import com.garsadex.pocket.customer.adapter.CustomerRecordAdapter;
import com.garsadex.pocket.customer.net.CustomerIdCount;
import com.garsadex.pocket.customer.pojo.CustomerCount;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerSyncFlags;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.wedget.CustmInfoBlock;
import com.garsadex.pocket.customer.wedget.CustmInfoLabel;
import com.garsadex.pocket.customer.wedget.CustmInfoTab;
import com.garsadex.pocket.legwork.activity.LegWrkDetailActivity;
import com.garsadex.pocket.legwork.SendResult;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.data.ReplyCount;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserFactory;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog.AlertButtonStyle;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.SingleContentDialogBuilder;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so the default title bar, the bottom bar and the info block all
 * share one onClick that dispatches on view id.
 */
public class CustomerInfoActivity extends BaseUmengStatisActivity implements View.OnClickListener {
    /**
     * Latest detail, set by loadCustomerDetail deliveries or by a successful claim; null until the
     * first successful delivery. The tab and label hosts read it through getCustomerDetail.
     */
    private CustomerDetailVo customerDetail;
    private TitleBar titleBar;

    /**
     * Title-bar drop-down menu. initEditMenu rebuilds it on every detail delivery and
     * AllocatedAgent.onLoad replaces it, so its items depend on which of these ran last.
     */
    private StringListPopup actionMenu;

    /**
     * List header holding the info block, tabs, labels and the record title. addHeaderView
     * inflates it and bindHeaderViews looks up its children, so addHeaderView must run first. The
     * scroll listener enables pull-down refresh only when this view's top is 0.
     */
    private View headerView;
    private CustmInfoBlock customerInfoBlock;
    private CustmInfoTab customerInfoTab;
    private CustmInfoLabel customerInfoLabel;

    private TextView recordTitleText;
    private PullListView pullListView;
    private ListView listView;

    /**
     * Bottom bar; clicking it opens CustomerComunicateTypeActivity with the customer id.
     */
    private FrameLayout bottomFrame;
    /**
     * Shown with the customer-deleted text when the customer is reported deleted, hidden
     * otherwise.
     */
    private TextView emptyRefreshText;

    /**
     * Loading and no-data indicators inside the header, toggled only by switchHeaderViewStatus.
     */
    private LinearLayout loadingLayout;
    private TextView noDataText;

    // 交往数据
    private List<ComRecordLineVo> comRecords;
    /**
     * Holds a reference to comRecords itself, so code mutates comRecords in place and then calls
     * notifyDataSetChanged rather than handing the adapter a new list.
     */
    private CustomerRecordAdapter recordAdapter;

    // 验证删除原因
    private List<Validator.Validation> validations;

    /**
     * Paused in onPause and resumed in onResume, so image loads stop while the screen is not in
     * front.
     */
    private ImageWorker imageWorker;

    /**
     * Single-thread executor created at the end of onCreate and shut down in onDestroy.
     * loadTabData, refreshPermissionState and the reply-count loads check isShutdown first, so
     * work requested after onDestroy is skipped.
     */
    private ExecutorService executor;

    // from参数
    private ComponentName componentName;

    // 客户服务端ID
    private long customerId;
    // 客户
    private CustomerLineVo customerLineVo;

    /**
     * Number of LEGWORK_DRAFT rows in the last successful local first page, recomputed in
     * handleComRecordResult. loadRecordCount adds it to the server count, e.g. 12 records plus 2
     * drafts gives a title of 14.
     */
    private int draftCount;

    /**
     * True when opened from the customer sea; it forces bindAgent to bind an agent, and a
     * successful pull-back then reloads the detail instead of finishing.
     */
    private boolean fromCustomerSea = false;


    /**
     * Null unless bindAgent chooses AllocatedAgent or UnallocatedAgent; when null,
     * callAgentOnRefresh falls back to the default title bar.
     */
    private CustomerAgentBase agent;
    /**
     * Computed in each detail delivery from the sea module setting and the built-in app switch;
     * picks the edit-menu array and relaxes the no-contacts check in handlePermission.
     */
    private boolean custmSeaEnabled;
    /**
     * Set when the server reports the customer deleted; keeps the title bar's right item hidden in
     * updateDefaultTitleBar.
     */
    boolean customerDeleted = false;

    /**
     * Defaults to true so the title bar is not treated as forbidden before checkPermission
     * answers; loadPermission overwrites it before calling handlePermission.
     */
    private boolean permissionEnabled = true;
    /**
     * onResume reloads data only while this is true and then sets it back to true, so clearing it
     * (avatar click, cancelled child activity) skips exactly one reload.
     */
    private boolean needsRefresh = true;

    /**
     * Setup order matters: the Intent extras supply customerId for the adapter, bindViews supplies
     * the listView the header is inflated into, the header is added before setAdapter as older
     * ListView versions require, and the executor exists before loadTabData and onResume use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_customer_info);
        EventBus.getDefault().register(this);

        // 读取intent数据
        readIntentExtras();

        // 绑定控件
        bindViews();
        addHeaderView();

        // Created before the adapter because the adapter keeps this exact list instance.
        comRecords = new ArrayList<ComRecordLineVo>();

        initImageWorker();

        // After a row is removed the header switches to NO_DATA if the list emptied, otherwise
        // NORMAL, and the record count is refetched with the current draft offset.
        recordAdapter = new CustomerRecordAdapter(this, comRecords) {
            @Override
            public void onRecordRemoved() {
                if (!CollectionUtils.isNotEmpty(comRecords)) {
                    switchHeaderViewStatus(LoadState.NO_DATA);
                } else {
                    switchHeaderViewStatus(LoadState.NORMAL);
                }
                loadRecordCount(draftCount);
            }

            @Override
            public void onAvatarClicked() {
                // Suppresses the reload in the next onResume after an avatar click.
                needsRefresh = false;
            }
        };
        recordAdapter.setAvatarWorker(imageCache);
        recordAdapter.setImageWorker(imageWorker);
        // customerId is already set here because readIntentExtras ran first.
        recordAdapter.setCustomerServerId(customerId);

        // Registers an observer whose onChanged does nothing.
        recordAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
            }
        });

        // parent.getAdapter() is the header-wrapping adapter, so position maps straight to a row;
        // tapping the header yields null, which the null check ignores.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ComRecordLineVo comRecordLine = (ComRecordLineVo) parent.getAdapter().getItem(
                            position);
                    if (comRecordLine == null) {
                        return;
                    }
                    // LEGWORK rows open the legwork detail by server id, adding the contact's
                    // server id as pid when a contact is present; every other row type, drafts
                    // included, opens the record detail with the whole row plus the customer id
                    // and name.
                    if (comRecordLine.lineType == ComRecordFetcher.LineType.LEGWORK) {
                        Intent intent = new Intent(CustomerInfoActivity.this, LegWrkDetailActivity.class);
                        intent.putExtra("serverid", comRecordLine.serverId);
                        if (comRecordLine.contact != null) {
                            intent.putExtra("pid", comRecordLine.contact.serverId);
                        }
                        intent.putExtra("extra_show_keyboard_at_first", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("comrecord", comRecordLine);
                        intent.putExtra("customerServerId", customerId);
                        if (customerLineVo != null) {
                            intent.putExtra("customerName", customerLineVo.name);
                        } else {
                            // Sends an empty name when no customer line came with the Intent.
                            intent.putExtra("customerName", "");
                        }
                        intent.setClass(CustomerInfoActivity.this, CustomerRecordDetailActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setAdapter(recordAdapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the detail and refetches from the start at least five rows or
                // as many as are loaded, e.g. 12 loaded requests 12 and 3 loaded requests 5;
                // isDropDown true keeps a local delivery from changing the header state.
                loadCustomerDetail();
                if (comRecords == null) {
                    comRecords = new ArrayList<ComRecordLineVo>();
                }

                loadComRecords(0, comRecords.size() > 5 ? comRecords.size() : 5, true);

                loadRecordCount(draftCount);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (CollectionUtils.isNotEmpty(comRecords)) {
                    // The last row's createdTime is the paging cursor; after sortComRecords this
                    // is the oldest non-draft row, or a draft if only drafts are loaded. The next
                    // page asks for 10 rows before it.
                    long fromBt = comRecords.get(comRecords.size() - 1).createdTime;
                    loadComRecords(fromBt, 10, false);
                } else {
                    // With nothing loaded there is no cursor, so pull-up is turned off instead.
                    pullListView.setPullLoadEnabled(false);
                }
            }

        });

        // Must follow addHeaderView because it finds its views inside headerView.
        bindHeaderViews();
        initTitleBar();

        // Shows the Intent-supplied customer line at once, before any detail load delivers.
        bindCustomerLine(customerLineVo);

        // Created after the views are bound and before loadTabData, which submits to it
        // immediately.
        executor = Executors.newSingleThreadExecutor();

        loadTabData();

    }

    /**
     * Unregisters from EventBus only if registered, then stops the executor so pending background
     * tasks are dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (executor != null) {
            try {
                // shutdownNow interrupts running tasks; if it throws, plain shutdown is tried as a
                // fallback and both failures are logged.
                executor.shutdownNow();
            } catch (Exception e) {
                AppLogger.error("CustomerInfoActivity"
                        + "executorService.shutdownNow();", e);
                try {
                    executor.shutdown();
                } catch (Exception e2) {
                    AppLogger.error("CustomerInfoActivity"
                            + "executorService.shutdown();", e2);
                }
            }
        }
    }

    /**
     * Runs on the main thread, so it can read comRecords and notify the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(SendResult event) {
        try {
            for (ComRecordLineVo lineVo : comRecords) {
                // A successful event matches LEGWORK rows and a failed one matches all other row
                // types; the first row of that kind with the event's serverId gets hasSms set,
                // e.g. a successful event for 42 marks the LEGWORK row 42.
                boolean legworkMatch = event.success && lineVo.lineType == ComRecordFetcher.LineType.LEGWORK;
                boolean recordMatch = !event.success && lineVo.lineType != ComRecordFetcher.LineType.LEGWORK;
                if (legworkMatch || recordMatch) {
                    if (lineVo.serverId == event.serverId) {
                        lineVo.hasSms = true;
                        break;
                    }
                }
            }
            // Notified even when no row matched.
            recordAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches three open-state values on the executor, off the main thread, and hands them to
     * customerInfoTab.buildTabs on the UI thread; does nothing once the executor is shut down.
     */
    public void loadTabData() {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final ProductStatus orderStatus = CustomerService.getStoreConfig(1);
                    final ProductStatus salesRecord = StoreService3.getProductStatus(ConfigureModule.CUSTOMER_PHOTOANDATTACHMENT);
                    final HashMap bidStatusMap = AppCenterService.getOpenStatusMap(81, 82, 83, 84, 64);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            customerInfoTab.buildTabs(orderStatus, salesRecord, bidStatusMap);
                        }
                    });
                }
            });
        }
    }

    /**
     * Looks up the user role on the executor; role 1 allows editing records in the adapter and any
     * other value disallows it. Runs on every onResume regardless of needsRefresh.
     */
    public void refreshPermissionState() {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final int state = LegWorkRepository.getUserRole();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recordAdapter.setAllowEdit((state == 1 ? true : false));
                            recordAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * May be called from any thread, since the tab update is always posted to the UI thread.
     */
    public void showCustomerCount(final CustomerCount customerCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customerInfoTab.setNumber(customerCount);
            }
        });
    }

    /**
     * customer_sid defaults to 0 when absent. A return ComponentName is built only when both
     * from_pkg and from_activity are present; the no-permission dialog uses it to go back to the
     * caller.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();

        customerId = intent.getLongExtra("customer_sid", 0);

        String fromPkg = intent.getStringExtra("from_pkg");
        String fromActivity = intent.getStringExtra("from_activity");
        if (fromPkg != null && fromActivity != null) {
            componentName = new ComponentName(fromPkg, fromActivity);
        }

        customerLineVo = intent.getParcelableExtra("customer_data");

        fromCustomerSea = intent.getBooleanExtra("IS_FROM_CUATOMER_SEA", false);

    }

    /**
     * Pull-up loading starts enabled and pull-down refresh disabled; the scroll listener turns
     * pull-down on only while the header is at the top.
     */
    public void bindViews() {
        emptyRefreshText = (TextView) findViewById(R.id.txt_null_fresh);

        bottomFrame = (FrameLayout) findViewById(R.id.frame_bottom_gray);
        bottomFrame.setOnClickListener(this);

        pullListView = (PullListView) findViewById(R.id.pull);
        pullListView.setPullLoadEnabled(true);
        pullListView.setPullRefreshEnabled(false);
        listView = pullListView.getRefreshableView();

        // The no-op listener makes the deleted-customer text clickable without any action.
        emptyRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling stops; headerView is null until addHeaderView runs,
                // and a top of exactly 0 means the header is fully scrolled into view.
                if (headerView != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (headerView.getTop() == 0) {
                        pullListView.setPullRefreshEnabled(true);
                    } else {
                        pullListView.setPullRefreshEnabled(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    public void bindHeaderViews() {

        customerInfoBlock = (CustmInfoBlock) headerView.findViewById(R.id.custm_info_block);
        loadingLayout = (LinearLayout) headerView.findViewById(R.id.frame_loading_data);
        noDataText = (TextView) headerView.findViewById(R.id.frame_no_data);

        recordTitleText = (TextView) headerView.findViewById(R.id.txt_comunicate_record);

        customerInfoTab = (CustmInfoTab) headerView.findViewById(R.id.custm_info_tab);

        // The tab host reads the detail and id lazily from the activity, so the tabs always see
        // the latest values.
        customerInfoTab.init(this, new CustmInfoTab.TabHost() {

            @Override
            public CustomerDetailVo getDetail() {
                return getCustomerDetail();
            }

            @Override
            public long getCustomerId() {
                return customerId;
            }

            // Builds a fresh CustomerLineVo each call; the name comes from the detail if
            // non-empty, else the Intent line's name if non-empty, else an empty string.
            @Override
            public CustomerLineVo getCustomerLine() {
                CustomerDetailVo detail = getCustomerDetail();
                CustomerLineVo customerLine = new CustomerLineVo();
                customerLine.customerId = customerId;
                if (detail != null && !TextUtils.isEmpty(detail.name)) {
                    customerLine.name = detail.name;
                } else if (customerLineVo != null && !TextUtils.isEmpty(customerLineVo.name)) {
                    customerLine.name = customerLineVo.name;
                } else {
                    customerLine.name = "";
                }
                return customerLine;
            }

        });

        customerInfoLabel = (CustmInfoLabel) headerView.findViewById(R.id.custm_info_label);
        // The label host's refresh only re-renders the record list, as label edits can change what
        // the rows display.
        customerInfoLabel.init(this, new CustmInfoLabel.LabelHost() {

            @Override
            public void refresh() {
                // 有编辑更新动态显示
                if (recordAdapter != null) {
                    recordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public CustomerDetailVo getDetail() {
                return getCustomerDetail();
            }

            @Override
            public long getCustomerId() {
                return customerId;
            }

        });
    }

    /**
     * Ignored once the activity is finishing. LOADING_DATA shows the spinner only when no rows are
     * loaded, NO_DATA disables pull-up and shows the empty text, and NORMAL re-enables pull-up and
     * ends any pull-up animation.
     */
    public void switchHeaderViewStatus(LoadState status) {
        Log.i("CustomerInfoActivity", "switchHeaderViewStatus:" + status);
        if (isFinishing()) {
            return;
        }
        switch (status) {
            case LOADING_DATA:
                if (!CollectionUtils.isNotEmpty(comRecords)) {
                    pullListView.setPullLoadEnabled(false);
                    loadingLayout.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                }
                break;

            case NO_DATA:
                pullListView.setPullLoadEnabled(false);
                loadingLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                break;

            case NORMAL:
                pullListView.setPullLoadEnabled(true);
                pullListView.onPullUpRefreshComplete();
                loadingLayout.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    public void initImageWorker() {
        // Uses the fetcher from a new ImageWorker2 and sets no placeholder bitmap while images
        // load.
        imageWorker = new ImageWorker2(this).imageFetcher;
        imageWorker.setLoadingBitmap((Bitmap) null);
    }

    /**
     * Zero or a negative total shows the bare title; 7 shows the title followed by " (7)".
     */
    public void updateRecordTitle(int total) {
        String tempString = getString(R.string.comunication_record);

        if (total <= 0) {
            recordTitleText.setText(tempString);
        } else {
            recordTitleText.setText(tempString + " (" + total + ")");
        }
    }

    /**
     * Callbacks check this before touching views, because deliveries may arrive after the activity
     * started finishing or was destroyed.
     */
    public boolean isUiGone() {
        return isFinishing() || isActivityDestroyed();
    }

    /**
     * Two positive rules applied in order: the first needs at least one character and the second
     * at least two; (\s|.) also matches line breaks, so multi-line reasons count every character.
     */
    private void initValidations() {
        validations = new ArrayList<Validator.Validation>();
        validations
                .add(new Validator.Validation(Validator.Validation.Direction.POSSITIVE,
                        "(\\s|.){1,}",
                        getString(R.string.please_enter_reason)));
        validations.add(new Validator.Validation(Validator.Validation.Direction.POSSITIVE,
                "(\\s|.){2,}",
                getString(R.string.reason_at_least_2_words)));
    }

    /**
     * The customerId parameter shadows the field. Validation rules are created lazily on first use
     * and reused for later dialogs.
     */
    private void showDeleteDialog(final long customerId) {
        final SingleContentDialogBuilder builder = new SingleContentDialogBuilder(this, false)
                .finishSelf();

        builder.getTitlePart().setTitle(R.string.delete_customer);
        builder.getContentPart().setHintRes(R.string.please_input_reason_for_delete_customer);
        builder.getContentPart().setMaxLength(500);
        builder.getContentPart().showKeyboard();

        if (validations == null) {
            initValidations();
        }

        // onValid receives the entered reason, closes the dialog, shows a loading indicator and
        // sends the delete request; onInvalid shows the failing rule's message.
        final Validator validator = new Validator(validations, new ValidatorCallback() {
            @Override
            public void onValid(String contentWithHintStripped) {
                builder.dismiss();

                showLoading(R.string.customer_deleting);
                CustomerService.deleteCustomer(customerId, contentWithHintStripped, new Callback() {

                    @Override
                    public <T> void deliver(final CallbackInfo<T> result) {
                        // A delivery after the activity is finishing or gone is dropped, including
                        // the loading dismissal.
                        if (isFinishing()) {
                            return;
                        }
                        if (!isUiGone()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingSafely();
                                    // On success the first data item carries a count; if it equals
                                    // ErrorCodes.CUSTOMER_DELETED the customer was already deleted
                                    // by someone else, so a one-button alert explains this and
                                    // finishes on confirm. Any other success finishes immediately.
                                    if (!result.error) {
                                        if (!isFinishing()) {
                                            if (builder.isShowing()) {
                                                builder.dismiss();
                                            }
                                        }
                                        List<T> dataList = result.dataList;
                                        if (dataList != null && dataList.size() > 0) {
                                            CustomerIdCount countId = (CustomerIdCount) dataList.get(0);

                                            //客户被其他成员删除
                                            if (ErrorCodes.CUSTOMER_DELETED == countId.count) {
                                                MoaAlertDialog.Builder dialog = new MoaAlertDialog.Builder(CustomerInfoActivity.this, AlertButtonStyle.ONE);
                                                dialog.setMessage(getString(R.string.customer_has_been_deleted));
                                                dialog.setPositiveListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        finish();
                                                    }
                                                });
                                                dialog.show();
                                                return;
                                            }
                                        }
                                        finish();
                                    } else {
                                        // A failed delete keeps the screen open and shows the
                                        // error toast for the code.
                                        new ErrorMessages().showErrorToast(CustomerInfoActivity.this, result.errorCode);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onInvalid(String msg) {
                showError(msg);
            }
        });

        builder.getButtonPart().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before validation, so a reason of only spaces becomes empty and
                // fails the first rule.
                validator.setInput(builder.getContentPart().getValue().trim());
                validator.validate();
            }
        });

        builder.getButtonPart().setEnabled(true);
        builder.show();
    }

    /**
     * Positions follow the order of the chosen string array: 0 edit, 1 delete, 2 pull back to sea
     * when the sea is enabled or edit history otherwise, and 3 edit history.
     */
    public void initEditMenu() {
        int resId = custmSeaEnabled ? R.array.customer_edit_ps : R.array.customer_edit;
        actionMenu = new StringListPopup(this, resId);
        actionMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                switch (position) {
                    case 0://修改客户
                        openUpdate();
                        break;
                    case 1://删除客户
                        deleteCustomer();
                        break;
                    case 2:
                        if (custmSeaEnabled) {
                            pullBackToSea();
                        } else {
                            openEditHistory();
                        }
                        break;
                    case 3://编辑历史
                        openEditHistory();
                        break;
                    default:
                        break;
                }
                actionMenu.dismiss();
            }
        });
    }

    /**
     * onActivityResult runs before this on return from a child activity, so a cleared needsRefresh
     * there skips this reload. The permission state is refreshed every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            loadCustomerDetail();

            if (comRecords == null) {
                comRecords = new ArrayList<ComRecordLineVo>();
            }

            // isDropDown false lets a local delivery switch the header between loading and normal.
            loadComRecords(0, comRecords.size() > 5 ? comRecords.size() : 5, false);
            loadRecordCount(draftCount);
        }
        refreshPermissionState();
        // Reset after use so only one resume is ever skipped.
        needsRefresh = true;

        imageWorker.setPaused(false);
        pullListView.setPullLoadEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops image loading; audio playback in the record list is stopped as well.
        imageWorker.setPaused(true);
        if (recordAdapter != null) {
            recordAdapter.stopPlayback();
        }
    }

    @Override
    public String getPageName() {
        return getString(R.string.umengpage_customer_info);
    }

    /**
     * Only handles ids reached through this listener: the default title bar, the bottom bar and
     * the info block; agent title bars use their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                if (actionMenu != null) {
                    actionMenu.showDropDownAt(v);
                }
                break;

            case R.id.frame_bottom_gray:
                Intent intent = new Intent(this, CustomerComunicateTypeActivity.class);
                intent.putExtra("key_customer", customerId);
                startActivity(intent);
                break;

            case R.id.custm_info_block:
                intent = new Intent(this, CustomerDetailActivity.class);
                intent.putExtra("customer_sid", customerId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Request 1 comes from the sea selection in pullBackToSea and request 2 from
     * openCustomerTransfer. RESULT_OK finishes this screen; any other result clears needsRefresh
     * so the following onResume keeps the current data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:

                if (resultCode != Activity.RESULT_OK) {

                    needsRefresh = false;
                    break;
                }

                finish();
                break;

            case 2:

                if (resultCode != Activity.RESULT_OK) {

                    needsRefresh = false;
                    break;
                }

                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the info block from the lightweight line, which may be null if the Intent carried
     * none.
     */
    public void bindCustomerLine(CustomerLineVo customerLine) {
        customerInfoBlock.bindCustomerLine(customerLine, this);
    }

    /**
     * Always ends the pull-down animation. A non-null detail triggers a permission check; the
     * adapter, labels, info block and tabs are bound only when a current contact is also set in
     * the application.
     */
    public void bindCustomer(final CustomerDetailVo customerDetail) {
        pullListView.onPullDownRefreshComplete();
        if (customerDetail != null) {
            loadPermission();
        }

        if (customerDetail != null && MoaApplication.getInstance2().getCurrentContact() != null) {
            if (TextUtils.isEmpty(customerDetail.name)) {
                customerDetail.name = "";
            }
            recordAdapter.setCustomerName(customerDetail.name);
            recordAdapter.updatePosition(customerDetail.position);
            recordAdapter.notifyDataSetChanged();
            customerInfoLabel.showContacts(customerDetail.contactList);

            // The info block becomes clickable only after a detail is bound, and then opens
            // CustomerDetailActivity.
            customerInfoBlock.bindCustomer(customerDetail, custmSeaEnabled, this);
            customerInfoBlock.setOnClickListener(this);

            customerInfoLabel.rebalance();

            bottomFrame.setOnClickListener(this);
            customerInfoTab.bindClick();
        }
    }

    /**
     * fromBt 0 means a first page: the list is cleared and pull-up is disabled if fewer than 5
     * rows came back, e.g. 3 rows means nothing older to page. For later pages, an empty page
     * disables pull-up. A null page is treated as empty.
     */
    public void applyRecordPage(long fromBt, List<ComRecordLineVo> recordPage) {
        if (recordPage == null) {
            recordPage = new ArrayList<ComRecordLineVo>();
        }

        if (fromBt == 0) {
            comRecords.clear();

            if (recordPage.size() < 5) {// 少于size,禁止下拉
                pullListView.setPullLoadEnabled(false);
            }
        } else {
            if (!CollectionUtils.isNotEmpty(recordPage)) {
                pullListView.setPullLoadEnabled(false);
            }
        }
        for (ComRecordLineVo comRecord : recordPage) {
            // Rows already present, by equals, are skipped, so overlapping pages do not duplicate
            // rows.
            if (!comRecords.contains(comRecord)) {
                comRecords.add(comRecord);
            }
        }
        try {
            sortComRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordAdapter.notifyDataSetChanged();

        // Reply counts are then fetched for every loaded row, split into legwork ids and ids of
        // all other types, because each type uses a different reply module.
        if (comRecords != null && comRecords.size() > 0) {
            final List<Long> legworkSids = new ArrayList<Long>();
            final List<Long> incrementSids = new ArrayList<Long>();
            for (ComRecordLineVo lineVo : comRecords) {
                if (lineVo.lineType == ComRecordFetcher.LineType.LEGWORK) {
                    legworkSids.add(lineVo.serverId);
                } else {
                    incrementSids.add(lineVo.serverId);
                }
            }
            // Skipped after onDestroy shut the executor down.
            if (!executor.isTerminated() && !executor.isShutdown()) {
                executor.submit(new Runnable() {

                    @Override
                    public void run() {
                        // Each returned ReplyCount is matched to LEGWORK rows by id and stored on
                        // the row; the adapter is refreshed on the UI thread only when at least
                        // one count came back.
                        ReplyService.loadReplyCounts(Reply.ReplyModule.LEGWORK, legworkSids, new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> result) {
                                if (!result.error && result.dataList != null) {
                                    List<T> l = result.dataList;
                                    if (comRecords != null && comRecords.size() > 0 && l != null && l.size() > 0) {
                                        for (ComRecordLineVo lineVo : comRecords) {
                                            if (lineVo.lineType == ComRecordFetcher.LineType.LEGWORK) {
                                                for (T replyCount1 : l) {
                                                    ReplyCount replyCount = (ReplyCount) replyCount1;
                                                    if (lineVo.serverId == replyCount.id) {
                                                        lineVo.replyCount = replyCount.count;
                                                    }
                                                }
                                            }
                                        }
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                recordAdapter.notifyDataSetChanged();
                                            }

                                        });
                                    }

                                }
                            }
                        });
                        // Same matching for non-LEGWORK rows, using the customer-record reply
                        // module.
                        ReplyService.loadReplyCounts(Reply.ReplyModule.CUS_COMRECORD, incrementSids, new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> result) {
                                if (!result.error && result.dataList != null) {
                                    List<T> l = result.dataList;
                                    if (comRecords != null && comRecords.size() > 0 && l != null && l.size() > 0) {
                                        for (ComRecordLineVo lineVo : comRecords) {
                                            if (lineVo.lineType != ComRecordFetcher.LineType.LEGWORK) {
                                                for (T replyCount1 : l) {
                                                    ReplyCount replyCount = (ReplyCount) replyCount1;
                                                    if (lineVo.serverId == replyCount.id) {
                                                        lineVo.replyCount = replyCount.count;
                                                    }
                                                }
                                            }
                                        }
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                recordAdapter.notifyDataSetChanged();
                                            }

                                        });
                                    }

                                }
                            }
                        });
                    }

                });
            }
        }

    }

    /**
     * Orders rows so drafts come first, newest draft first, then all other rows newest first; null
     * rows sort last. Example: a draft at time 5 precedes a record at 9, and a record at 9
     * precedes one at 3.
     */
    public void sortComRecords() {
        // 草稿排在最前，其余按创建时间倒序
        Collections.sort(comRecords, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareRecords((ComRecordLineVo) object1, (ComRecordLineVo) object2);
            }

            public int compareRecords(ComRecordLineVo c1, ComRecordLineVo c2) {
                int result = -1;
                if (c1 == null) {
                    return 1;
                } else if (c2 == null) {
                    return result;
                }
                // Both drafts: c1 goes after c2 when it is older or equal.
                if (c1.lineType == ComRecordFetcher.LineType.LEGWORK_DRAFT && c2.lineType == ComRecordFetcher.LineType.LEGWORK_DRAFT) {
                    if (c1.createdTime <= c2.createdTime) {
                        result = 1;
                    }
                } else if (c1.lineType != ComRecordFetcher.LineType.LEGWORK_DRAFT && c2.lineType == ComRecordFetcher.LineType.LEGWORK_DRAFT) {
                    result = 1;
                } else if ((c1.lineType != ComRecordFetcher.LineType.LEGWORK_DRAFT
                        || c2.lineType == ComRecordFetcher.LineType.LEGWORK_DRAFT)
                        && c1.createdTime <= c2.createdTime) {
                    result = c1.createdTime == c2.createdTime ? 0 : 1;
                }

                return result;
            }
        });
    }

    /**
     * Ignored when the UI is gone or flags are null. Access is refused when the flags are
     * disabled, or when the loaded detail has no contacts and the sea module is off; otherwise the
     * agent is rebound and reloaded.
     */
    public void handlePermission(CustomerSyncFlags customerFlags) {
        if (isUiGone()) {
            return;
        }
        if (customerFlags == null) {
            return;
        }
        final boolean hasPermission = customerFlags.enabled;
        AppLogger.info("CustomerInfoActivity", "hasPermission:" + hasPermission);
        if (!hasPermission
                || (customerDetail != null && !CollectionUtils.isNotEmpty(customerDetail.contactList) && !custmSeaEnabled)) {
            ConfirmDialog.show(CustomerInfoActivity.this,
                    R.string.has_no_permission,
                    R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns to the caller when a ComponentName came with the Intent,
                            // with SINGLE_TOP and CLEAR_TOP so the caller's existing instance is
                            // reused and activities above it are cleared; without one, or if
                            // starting it throws, this screen finishes.
                            try {
                                if (componentName != null) {
                                    Intent returnIntent = new Intent();
                                    returnIntent.setComponent(componentName);
                                    returnIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    returnIntent
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(returnIntent);
                                } else {
                                    finish();
                                }
                            } catch (Exception e) {
                                finish();
                                e.printStackTrace();
                            }
                        }
                    }, false);

        } else {
            bindAgent(customerFlags);
            reloadAgent();
        }
    }

    /**
     * Inflated against listView without attaching so the header gets list layout params, then
     * added as a list header; the no-op click listener makes taps on the header handled by the
     * header itself.
     */
    public void addHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.header_customer_info, listView, false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        listView.addHeaderView(headerView);
    }

    /**
     * Always toasts the error. A network result with ErrorCodes.CUSTOMER_DELETED shows the deleted
     * text, hides the menu item and sets customerDeleted; other errors re-enable pull-up and hide
     * the deleted text.
     */
    public void onCustomerLoadResult(SendingInfo<?> result) {
        if (isUiGone()) {
            return;
        }
        new ErrorMessages().showErrorToast(this, result.errorCode);
        if (result.channel == SendingChannel.NET
                && result.errorCode == ErrorCodes.CUSTOMER_DELETED) {
            emptyRefreshText.setText(R.string.customer_delte);
            emptyRefreshText.setVisibility(View.VISIBLE);

            titleBar.hideRightItem(0);

            customerDeleted = true;
            return;
        } else {
            pullListView.setPullLoadEnabled(true);
            emptyRefreshText.setVisibility(View.GONE);
        }

    }

    /**
     * A local copy marked deleted shows the deleted text and hides the menu item; any other
     * delivery hides the text.
     */
    public void onCustomerDataChanged(SendingChannel channel, boolean hasUpdatePermission,
                                      CustomerDetailVo result) {
        if (channel == SendingChannel.LOCALE && result.deleted) {
            emptyRefreshText.setText(R.string.customer_delte);
            emptyRefreshText.setVisibility(View.VISIBLE);
            titleBar.hideRightItem(0);
        } else {
            emptyRefreshText.setVisibility(View.GONE);
        }
    }

    public CustomerDetailVo getCustomerDetail() {
        return customerDetail;
    }

    /**
     * Errors and late deliveries are dropped. permissionEnabled is stored before handlePermission
     * so a following updateDefaultTitleBar sees the new value.
     */
    public void loadPermission() {
        CustomerService.checkPermission(customerId, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> result) {
                if (isUiGone() || result.error) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomerSyncFlags csf = (CustomerSyncFlags) result.data;
                        permissionEnabled = csf.enabled;
                        handlePermission((CustomerSyncFlags) result.data);
                    }
                });
            }
        });
    }

    /**
     * A null server count counts as 0 before the offset is added, e.g. null plus 2 drafts gives 2;
     * errors leave the title unchanged.
     */
    public void loadRecordCount(final int offset) {
        ComRecordFetcher.fetchRecordCount(customerId,
                new SendingListener() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public <T> void deliver(SendingInfo<T> result) {
                        if (isUiGone() || result.error) {
                            return;
                        }
                        final Integer total = ((Integer) result.data == null ? 0 : (Integer) result.data) + offset;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateRecordTitle(total);
                            }

                        });
                    }

                });
    }

    /**
     * The delivery branches on result.channel, handling both local and network results. The sea
     * flag is computed before posting to the UI thread, and initEditMenu runs on every delivery,
     * error or not.
     */
    public void loadCustomerDetail() {
        CustomerService.getCustomerOrFetch(customerId,
                new SendingListener() {
                    @Override
                    public <T> void deliver(final SendingInfo<T> result) {
                        if (isUiGone()) {
                            return;
                        }
                        boolean moduleOpen = AppCenterService.isOpenBuiltInApp(86);
                        custmSeaEnabled = StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTMSEA) && moduleOpen;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initEditMenu();
                                if (result.error) {
                                    onCustomerLoadResult(result);
                                } else {
                                    @SuppressWarnings("unchecked")
                                    CustomerDetailVo custm = (CustomerDetailVo) result.data;
                                    customerDetail = custm;
                                    if (customerDetail != null) {
                                        onCustomerDataChanged(result.channel, permissionEnabled,
                                                customerDetail);
                                    }
                                    bindCustomer(customerDetail);
                                    // Only local deliveries parse the counts from jsonExtraInfo,
                                    // show them, and pass them to saveCustomerCount; with no
                                    // detail a null count is passed.
                                    if (result.channel == SendingChannel.LOCALE) {
                                        CustomerCount cc;
                                        if (customerDetail != null) {
                                            cc = GsonUtils.parseJson(customerDetail.jsonExtraInfo, CustomerCount.class);
                                            showCustomerCount(cc);
                                            saveCustomerCount(cc);
                                        } else {
                                            saveCustomerCount((CustomerCount) null);
                                        }
                                    }
                                    // Labels are fetched after each delivery that carried a
                                    // detail.
                                    if (customerDetail != null) {
                                        loadCustomerLabels();
                                    }
                                }

                            }
                        });
                    }

                }, true);
    }

    /**
     * Drops late or failed deliveries; a successful result is shown as the label document.
     */
    public void loadCustomerLabels() {
        CustomerService.convertAttrsToLabelDoc(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> result) {
                if (isUiGone()) {
                    return;
                }
                if (result.error) {
                    return;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CustomerLabelDoc doc = (CustomerLabelDoc) result.data;
                        customerInfoLabel.showLabels(doc);
                    }

                });
            }
        });
    }

    /**
     * pulledIndex 0 means a first-page load, handled by handleComRecordResult; any other value is
     * a paging cursor, handled by handleComRecordPage.
     */
    public void loadComRecords(final long pulledIndex, int step, final boolean isDropDown) {
        ComRecordFetcher.fetchRecords(customerId,
                pulledIndex, step, new SendingListener() {
                    @Override
                    public <T> void deliver(final SendingInfo<T> result) {
                        if (isUiGone()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pulledIndex == 0) {
                                    handleComRecordResult(result, isDropDown);
                                } else {
                                    handleComRecordPage(pulledIndex, result);
                                }
                            }
                        });
                    }

                });
    }

    public void handleComRecordResult(final SendingInfo<?> result, boolean isDropDown) {
        // Local results: an error shows NO_DATA; otherwise drafts are counted into draftCount and,
        // unless this is a pull-down, an empty page shows the loading state and a non-empty page
        // shows NORMAL.
        if (result.channel == SendingChannel.LOCALE) {
            if (result.error) {
                switchHeaderViewStatus(LoadState.NO_DATA);
            } else {
                List<?> recordPage = (List<?>) result.dataList;
                draftCount = 0;
                if (recordPage != null) {
                    for (ComRecordLineVo c : (List<ComRecordLineVo>) recordPage) {
                        if (c.lineType == ComRecordFetcher.LineType.LEGWORK_DRAFT) {
                            draftCount++;
                        }
                    }
                }
                if (!isDropDown) {
                    if (!CollectionUtils.isNotEmpty(recordPage)) {
                        switchHeaderViewStatus(LoadState.LOADING_DATA);
                    } else {
                        switchHeaderViewStatus(LoadState.NORMAL);
                    }
                }
                applyRecordPage(0, (List) recordPage);
            }
        } else {
            // Network errors retry a five-row first page every 2 seconds for as long as the UI is
            // alive and errors continue; a network error never changes the header state.
            if (result.error) {
                // 网络加载失败，2秒后重试
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isUiGone()) {
                            return;
                        }
                        Log.e("CustomerInfoActivity", "loadComRecord error:" + result.errorCode
                                + "  resend");
                        loadComRecords(0, 5, false);

                    }
                }, 2000);
            } else {
                // A network success shows NO_DATA or NORMAL by emptiness and then replaces the
                // list.
                List<?> recordPage = (List<?>) result.dataList;
                if (!CollectionUtils.isNotEmpty(recordPage)) {
                    switchHeaderViewStatus(LoadState.NO_DATA);
                } else {
                    switchHeaderViewStatus(LoadState.NORMAL);
                }
                applyRecordPage(0, (List) recordPage);
            }
        }
    }

    /**
     * Always switches to NORMAL and applies the page; a failed page has a null list, which
     * applyRecordPage treats as empty and disables pull-up, and the error then goes to
     * onCustomerLoadResult.
     */
    public void handleComRecordPage(final long pulledIndex, SendingInfo<?> result) {
        List<?> recordPage = (List<?>) result.dataList;

        switchHeaderViewStatus(LoadState.NORMAL);

        applyRecordPage(pulledIndex, (List) recordPage);
        if (result.error) {
            onCustomerLoadResult(result);
        }
    }

	/**
	 * Sends the counts parsed from the local detail, possibly null, and shows whatever count
	 * object comes back on success; failures are ignored.
	 */
	public void saveCustomerCount(CustomerCount cc) {
		CustomerService.getCustmExtraInfo(customerId, cc, new Callback() {

			@Override
			public <T> void deliver(CallbackInfo<T> result) {
				if(!result.error){
					CustomerCount customerCountNew = (CustomerCount) result.data;
					showCustomerCount(customerCountNew);
				}

			}
		});

	}

    /**
     * The right menu item starts hidden and is shown later by updateDefaultTitleBar or replaced by
     * an agent's title bar.
     */
    protected void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.customer_detail, this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER,
                ImageButton.class, Integer.valueOf(R.drawable.menu_shrink));
        titleBar.hideRightItem(0);
    }

    protected void openUpdate() {
        AppRouter.CustomerIntents.startCustomerUpdate(this, customerId);
    }

    protected void deleteCustomer() {
        showDeleteDialog(customerId);
    }

    /**
     * If isInSea() is true, a yes/no dialog confirms the pull-back, which is sent with a null
     * second argument; on success a sea-opened screen reloads, otherwise it finishes. If false, a
     * sea must be picked first, using request code 1 that onActivityResult handles.
     */
    protected void pullBackToSea() {
        if (customerDetail.isInSea()) {
            MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this, AlertButtonStyle.TWO)
                    .setNegativeText(getString(R.string.no))
                    .setPositiveText(getString(R.string.yes))
                    .setMessage(getString(R.string.dialog_promote_pull_back_cusea))
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading(R.string.dialog_hint_pulling_back_to_cus_sea);
                            PublicSeaSearcher.pullBackToSea(customerId,
                                    (Long) null,
                                    new Callback() {
                                        @Override
                                        public <T> void deliver(final CallbackInfo<T> result) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The result is dropped if the activity is finishing
                                                    // or gone, so the loading indicator is dismissed
                                                    // only while the screen is alive.
                                                    if (isFinishing() || isUiGone()) {
                                                        return;
                                                    }
                                                    dismissLoadingSafely();
                                                    if (result.error) {
                                                        new ErrorMessages().showErrorToast(CustomerInfoActivity.this, result.errorCode);
                                                    } else {
                                                        showMessage(getString(R.string.dialog_hint_pull_back_to_cus_sea_success));
                                                        if (fromCustomerSea) {
                                                            loadCustomerDetail();
                                                        } else {
                                                            finish();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    });
            MoaAlertDialog dialog = builder.create();
            dialog.showDialog();
        } else {
            CustmSeaNavigator.openSelectCustomerSea(this, customerDetail.serverId, customerDetail.seaId, 1,
                    CustomerSeaSelectActivity.createPullBackListener());
        }
    }

    protected void openEditHistory() {
        CustomerNavigator.openEditHistory(this, customerId);
    }

    /**
     * Request code 2 is handled in onActivityResult.
     */
    protected void openCustomerTransfer() {
        CustmSeaNavigator.openCustomerTransfer(this, customerId, customerDetail.seaId, 2);
    }

    /**
     * An agent is bound when opened from the sea, or when the detail has no contacts and isInSea()
     * is true; flags marked pending get AllocatedAgent, others UnallocatedAgent, otherwise agent
     * is cleared.
     */
    protected void bindAgent(CustomerSyncFlags customerFlags) {
        boolean shouldBindAgent = fromCustomerSea
                || (customerDetail != null
                && !CollectionUtils.isNotEmpty(customerDetail.contactList)
                && customerDetail.isInSea());

        if (!shouldBindAgent) {
            agent = null;
            return;
        } else {
            if (customerFlags.pending) {
                agent = new AllocatedAgent(customerFlags);
            } else {
                agent = new UnallocatedAgent(customerFlags);
            }
        }
    }

    protected void callAgentOnLoad() {
        if (agent != null) {
            agent.onLoad();
        }
    }

    /**
     * Without an agent the default title bar shows its menu item only if the customer is not
     * deleted and permission is enabled.
     */
    protected void callAgentOnRefresh() {
        if (agent != null) {
            agent.onRefresh();
        } else {
            updateDefaultTitleBar();
        }
    }

    protected void updateDefaultTitleBar() {
        if (customerDeleted || !permissionEnabled) {
            titleBar.hideRightItem(0);
        } else {
            titleBar.showRightItem(0);
        }
    }

    /**
     * onLoad builds the agent's menu before onRefresh creates the title bar whose menu button
     * opens it.
     */
    protected void reloadAgent() {
        callAgentOnLoad();
        callAgentOnRefresh();
    }

    /**
     * Returns true when the error is one of the two claim limits and an alert was shown; the
     * caller then skips the generic toast.
     */
    protected boolean showClaimLimitWarning(CallbackInfo<?> result) {
        boolean handled = false;
        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(CustomerInfoActivity.this, AlertButtonStyle.ONE)
                .setPositiveText(getString(R.string.sure));

        if (result.errorCode == ErrorCodes.CLAIM_DAY_LIMIT) {
            int day = 0;
            if (result.data != null) {
                // The limit arrives in milliseconds and is divided down to whole days, e.g.
                // 259,200,000 becomes 3; without data the message shows 0.
                long dayLong = (Long) result.data;
                day = (int) (dayLong / (24 * 60 * 60 * 1000));
            }
            builder.setMessage(getString(R.string.warning_same_custom_claimed_limit, day));
            handled = true;
        } else if (result.errorCode == ErrorCodes.CLAIM_COUNT_LIMIT) {
            builder.setMessage(getString(R.string.warning_custom_claimed_cont_limit));
            handled = true;
        }
        if (handled) {
            MoaAlertDialog dialog = builder.create();
            dialog.showDialog();
        }
        return handled;
    }

    /**
     * Agent for sea customers whose flags are pending: its title bar adds a text item that starts
     * follower allocation, and its menu adds transfer.
     */
    protected class AllocatedAgent extends CustomerAgentBase {

        public AllocatedAgent(CustomerSyncFlags flags) {
            super(flags);
        }

        /**
         * Fetches the customer's sea membership; with followers the in-app follower chooser opens,
         * otherwise the navigator's chooser opens with the candidate and selected ids.
         */
        public void checkAndChooseFollower() {
            PublicSeaSearcher.getSeaMembership(customerId,
                    new Callback() {
                        @Override
                        public <T> void deliver(final CallbackInfo<T> result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isUiGone() || isFinishing()) {
                                        return;
                                    }
                                    if (result.error) {
                                        new ErrorMessages().showErrorToast(CustomerInfoActivity.this, result.errorCode);
                                    } else {
                                        SeaMembership checkResult = (SeaMembership) result.data;
                                        if (checkResult != null) {
                                            List<Long> alreadSelected = checkResult.selectedIds;
                                            List<Long> alreadyixist = checkResult.candidateIds;
                                            if (checkResult.hasFollowers) {
                                                showFollowerChooser();
                                            } else {
                                                CustmSeaNavigator.openChooser(CustomerInfoActivity.this, alreadyixist, alreadSelected, customerId);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }, true);
        }

        /**
         * Builds a chooser whose intercept step turns a tapped Contact into an allocation
         * confirmation; the other handler callbacks do nothing.
         */
        protected void showFollowerChooser() {
            ChooserParamHolder.ItemClickHandler handler = new ChooserParamHolder.ItemClickHandler() {
                @Override
                public void onItemChosen(Activity activity, AdapterView<?> parent, View view, int position, long id, ListView listView, List<Object> list) {
                }

                @Override
                public boolean onItemIntercept(final Activity activity, AdapterView<?> parent,
                                               View view, int position, long id, final ListView listView,
                                               List<Object> list) {
                    // Subtracts the chooser's header rows, e.g. position 3 with one header is list
                    // index 2; positions outside the list are consumed without action.
                    int truePosition = position - listView.getHeaderViewsCount();
                    if (list == null || truePosition < 0 || truePosition >= list.size()) {
                        return true;
                    }
                    Object item = list.get(truePosition);
                    if (item instanceof Contact) {
                        final Contact contact = (Contact) item;
                        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(activity);
                        builder.setMessage(getString(R.string.promote_allcot_customer_check) + contact.getName());
                        builder.setPositiveText(getString(R.string.yes));
                        builder.setNegativeText(getString(R.string.no));

                        builder.setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final BaseFragmentActivity baseActivity;
                                if (activity instanceof BaseFragmentActivity) {
                                    baseActivity = (BaseFragmentActivity) activity;
                                } else {
                                    baseActivity = null;
                                }
                                if (baseActivity != null) {
                                    baseActivity.showLoading(R.string.promote_allcoting_customer);
                                }
                                PublicSeaSearcher.allotCustomer(
                                        customerId,
                                        contact.serverId,
                                        new Callback() {
                                            @Override
                                            public <T> void deliver(final CallbackInfo<T> result) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (activity.isFinishing()) {
                                                            return;
                                                        }
                                                        if (baseActivity != null) {
                                                            baseActivity.dismissLoadingSafely();
                                                        }
                                                        if (result.error) {
                                                            new ErrorMessages().showErrorToast(activity, result.errorCode);
                                                        } else {
                                                            if (baseActivity != null) {
                                                                baseActivity.showMessage(getString(R.string.promote_allcot_customer_success));
                                                            }
                                                            // After 400 ms the chooser params are reset, the
                                                            // application's recorded top activity is finished
                                                            // and cleared, and the chooser activity finishes.
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ChooserParamHolder.resetAll();
                                                                    if (MoaApplication.getInstance2().getTopActivity() != null
                                                                            && !MoaApplication.getInstance2().getTopActivity().isFinishing()) {
                                                                        MoaApplication.getInstance2().getTopActivity().finish();
                                                                    }
                                                                    MoaApplication.getInstance2().setTopActivity((Activity) null);
                                                                    activity.finish();
                                                                }
                                                            }, 400);
                                                        }
                                                    }

                                                });
                                            }
                                        });
                            }
                        });

                        MoaAlertDialog dlg = builder.create();
                        dlg.showDialog();
                        return true;
                    } else {
                        // Non-Contact items are not intercepted and return false.
                        return false;
                    }
                }

                @Override
                public void onResult(Context context, Object result) {
                }

            };

            ChooserParams params = ChooserFactory.create(
                    CustomerInfoActivity.this,
                    getString(R.string.title_selected_follower),
                    handler
            );
            // Clears any chooser params held from earlier chooser use before starting this one.
            ChooserParamHolder.resetAll();
            AppRouter.MiscIntents.startChooserFromParam(CustomerInfoActivity.this, params);
        }

        @Override
        public void onLoad() {
            // If isValid() is false the four-item menu is used: 0 edit, 1 delete, 2 transfer, 3
            // edit history; otherwise a five-item menu that inserts pull back to sea at 3.
            if (!customerDetail.isValid()) {
                actionMenu = new StringListPopup(CustomerInfoActivity.this,
                        R.array.customer_edit_cus_manage_for_un_allocted);
                actionMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        switch (position) {
                            case 0:
                                openUpdate();
                                break;
                            case 1:
                                deleteCustomer();
                                break;
                            case 2:
                                openCustomerTransfer();
                                break;
                            case 3:
                                openEditHistory();
                                break;
                            default:
                                break;
                        }
                        actionMenu.dismiss();
                    }
                });

            } else {
                actionMenu = new StringListPopup(CustomerInfoActivity.this, R.array.customer_edit_cus_manage_for_allocted);
                actionMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        switch (position) {
                            case 0:
                                openUpdate();
                                break;
                            case 1:
                                deleteCustomer();
                                break;
                            case 2:
                                openCustomerTransfer();
                                break;
                            case 3:
                                pullBackToSea();
                                break;
                            case 4:
                                openEditHistory();
                                break;
                            default:
                                break;
                        }
                        actionMenu.dismiss();
                    }
                });
            }
        }

        /**
         * Replaces the title bar with one that adds a text item at view_title_right2 for
         * allocation; actionMenu must already exist, which reloadAgent ensures by calling onLoad
         * first.
         */
        @Override
        public void onRefresh() {
            titleBar = TitleBar.create(
                    CustomerInfoActivity.this, CustomerInfoActivity.this, CustomerInfoActivity.this, CustomerInfoActivity.this,
                    R.string.customer_detail,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.view_title_left:
                                    CustomerInfoActivity.this.finish();
                                    break;
                                case R.id.view_title_right:
                                    actionMenu.showDropDownAt(v);
                                    break;
                                case R.id.view_title_right2:
                                    AllocatedAgent.this.checkAndChooseFollower();
                                    break;
                            }
                        }
                    },
                    ImageButton.class, Integer.valueOf(R.drawable.new_back_btn),
                    TitleBar.LEFT_MARKER,
                    ImageButton.class, Integer.valueOf(R.drawable.menu_shrink),
                    TextView.class, Integer.valueOf(R.string.allcot_customer));
        }

    }

    /**
     * Agent for sea customers whose flags are not pending: its title bar adds a claim item and
     * keeps the default edit menu.
     */
    protected class UnallocatedAgent extends CustomerAgentBase {
        public UnallocatedAgent(CustomerSyncFlags flags) {
            super(flags);
        }

        /**
         * On success a returned detail replaces customerDetail and is rebound; without one the
         * detail is reloaded. Limit errors show the claim-limit alert, other errors a toast.
         */
        public void claimCustomer() {
            CustomerInfoActivity.this.showLoading(R.string.claiming_customer);
            PublicSeaSearcher.claimFromSea(
                    customerId,
                    new Callback() {
                        @Override
                        public <T> void deliver(final CallbackInfo<T> result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing() || isUiGone()) {
                                        return;
                                    }
                                    dismissLoadingSafely();

                                    if (result.error) {
                                        boolean handled = showClaimLimitWarning(result);
                                        if (!handled) {
                                            new ErrorMessages().showErrorToast(CustomerInfoActivity.this, result.errorCode);
                                        }
                                    } else {
                                        showMessage(getString(R.string.claim_customer_success));
                                        CustomerDetailVo customerDetail = (CustomerDetailVo) result.data;
                                        if (customerDetail != null) {
                                            CustomerInfoActivity.this.customerDetail = customerDetail;
                                            CustomerInfoActivity.this.bindCustomer(CustomerInfoActivity.this.customerDetail);
                                        } else {
                                            loadCustomerDetail();
                                        }
                                    }
                                }
                            });
                        }
                    });
        }

        @Override
        public void onLoad() {
            CustomerInfoActivity.this.initEditMenu();
        }

        @Override
        public void onRefresh() {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.view_title_left:
                            CustomerInfoActivity.this.finish();
                            break;
                        case R.id.view_title_right:
                            CustomerInfoActivity.this.actionMenu.showDropDownAt(v);
                            break;
                        case R.id.view_title_right2:
                            UnallocatedAgent.this.claimCustomer();
                            break;
                    }
                }
            };

            // The title bar shows both the menu button and the claim text; the check below hides
            // one of them.
            titleBar = TitleBar.create(
                    CustomerInfoActivity.this, CustomerInfoActivity.this, CustomerInfoActivity.this, CustomerInfoActivity.this,
                    R.string.customer_detail, clickListener,
                    ImageButton.class, Integer.valueOf(R.drawable.new_back_btn),
                    TitleBar.LEFT_MARKER,
                    ImageButton.class, Integer.valueOf(R.drawable.menu_shrink),
                    TextView.class, Integer.valueOf(R.string.claim_customer));
            // When isCustomerActive() is true, right item 0 is hidden; otherwise right item 1 is
            // hidden.
            if (isCustomerActive()) {
                titleBar.hideRightItem(0);
            } else {
                titleBar.hideRightItem(1);
            }
        }
    }
}
