/*
 * Shows one backpay record. The activity reads the record id and flags from the launching intent,
 * inflates the detail layout into a pull-to-refresh scroll view, then runs background tasks whose
 * results bindDetail writes into the views. For a record not flagged as deleted,
 * loadNormalDetail's result is bound at once and then passed as cacheInfo to loadDetail.
 * loadDetail's second fetch decides, through handleDetailResult, whether an error replaces the
 * content or only shows a toast. The record's bpStatus picks the header look and which menu array
 * the title-bar popup offers. Popup choices lead to edit, revoke, delete-with-reason or approval
 * flows, and EventBus events reload or close the screen.
 */
package com.garsadex.pocket.crm_backpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.CustomerViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.event.CrmBpMainListEvent;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.crm_backpay.service.BackpayService;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDetailVo;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.service.CrmOrderConfigService;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.SingleContentDialogBuilder;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.entity.CrmBackpayInfo;
import com.garsadex.pocket.workflow.entity.CrmOrderInfo;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Detail screen for one backpay record, identified by the "crm_bp_id" extra. It shows cached data
 * first, then fresh data from the server, and keeps itself current through CrmBpMainListEvent posts
 * on the EventBus.
 */
public class CrmBpDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ScrollView> {

    protected static final String TAG = CrmBpDetailActivity.class.getSimpleName();
    protected ShapeView shapeViewRight;
    protected RelativeLayout lineLayout;
    protected View frameLine;
    /**
     * Rebuilt by every showMenu call and stays null until a status that calls showMenu has been
     * bound, so until then showPopup does nothing.
     */
    protected StringListPopup popup;
    /**
     * Starts as the intent's parcelable extra, which may be null, and is replaced by each
     * bindDetail; buildBackpayInfo and openEdit read it.
     */
    protected CrmBpDetailVo detailVo;
    /**
     * Taken from the "action_has_order" extra; bindOrderLine uses it to decide whether the order
     * block is visible, and openEdit passes it on.
     */
    protected boolean hasOrder = false;
    protected CrmBp bp;
    /**
     * Taken from the "crm_bp_is_delete" extra; when true, loading, retry and pull refresh all go
     * through loadDeletedDetail, and updateStatusUi hides the header.
     */
    protected boolean isDeleted = false;
    /**
     * Server id of the record, or -1 when the extra is missing; every fetch, revoke and delete
     * uses it, and events for any other id are ignored.
     */
    protected long bpId;
    protected CrmOrderLineVo orderLine;
    /**
     * Copied from the bound record in bindBp and passed as a string when the workflow detail is
     * opened.
     */
    protected long workflowId;
    /**
     * Written only when checkPermission gets a non-error result; a failed check leaves it at its
     * previous value.
     */
    protected boolean hasPermission;
    protected Contact ownerContact;
    /**
     * Built lazily by the first showDeleteDialog call and reused by every later delete dialog.
     */
    private List<Validator.Validation> validations;
    /**
     * Set during a pull-down refresh so that loadDetail leaves the current content visible;
     * handleDetailResult clears it when a result arrives.
     */
    protected boolean refreshing = false;
    /**
     * Defaults to true. When false, no permission check runs and loadDetail fetches through
     * fetchDetailWithoutCheck.
     */
    protected boolean checkPermit = true;

    protected TitleBar titleBar;
    protected PullToRefreshScrollView pullRefreshView;
    protected TextView moneyText;
    protected TextView dateText;
    protected TextView payMethodText;
    protected TextView personText;
    protected TextView remarksText;
    // 合同
    protected TextView contractPriceText;
    protected TextView contractCustomerText;
    protected TextView contractDateText;
    protected TextView contractNumberText;

    protected ImageView orderImage;

    protected LinearLayout orderInfoLayout;

    protected RelativeLayout topTitleLayout;
    protected TextView topTitleText;
    protected ImageView topArrow;
    protected ImageView topIcon;
    protected TextView topTitleRightText;
    protected TextView emptyTipText;

    protected LinearLayout remarksLayout;
    protected ScrollView contentScrollView;
    protected FrameLayout dataFrame;

    protected ShapeView shapeViewLeft;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so onEventMainThread is only reached while this instance is
        // alive.
        EventBus.getDefault().register(this);
        initData();
    }

    private void initData() {
        // Order matters: loadData reads bpId, isDeleted and checkPermit from readIntent, and the
        // loaders touch the views that initContentView creates.
        readIntent();
        initContentView();
        loadData();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            // With no extra the id is -1, and the loads still run with that value.
            bpId = intent.getLongExtra("crm_bp_id", -1);
            hasOrder = intent.getBooleanExtra("action_has_order", false);
            isDeleted = intent.getBooleanExtra("crm_bp_is_delete", false);
            detailVo = (CrmBpDetailVo) intent.getParcelableExtra("CrmBpDetailVo");
            checkPermit = intent.getBooleanExtra("crm_bp_has_check_permit", true);
        }
    }

    protected void setupTitleBar() {
        // The right item, the popup trigger, starts hidden; updateStatusUi shows it only for the
        // statuses that also build a menu.
        titleBar = TitleBar.create(this, this, this, this, R.string.bp_detail_title,
                this, ImageButton.class, R.drawable.new_back_btn_white, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.v3_public_menu_shrink);
        titleBar.hideRightItem(0);
        titleBar.setCenterTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        titleBar.setBackgroundColor2(getResources().getColor(R.color.color_445c95));
        titleBar.hideBottomLine();
    }

    private void initContentView() {
        setContentView(R.layout.activity_bp_detail);
        setupTitleBar();
        pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.pull_view);
        // Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
        pullRefreshView.setPullLoadEnabled(false);
        pullRefreshView.setPullRefreshEnabled(true);
        pullRefreshView.setHeadMode(2);
        contentScrollView = pullRefreshView.getRefreshableView();
        contentScrollView.setFillViewport(true);
        // Pull-down gestures call onPullDownToRefresh on this activity.
        pullRefreshView.setOnRefreshListener(this);

        emptyTipText = (TextView) findViewById(R.id.empty_bg_tip);
        emptyTipText.setOnClickListener(this);

        dataFrame = (FrameLayout) findViewById(R.id.layout_fr_data);
        // Inflated without a parent and bound before it is attached to the scroll view; all detail
        // widgets live in this view rather than in the activity layout.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_bp_detail_content, null);

        bindViews(contentView);
        contentScrollView.addView(contentView);
    }

    /**
     * Looks widgets up in the passed content view, not the activity, so it needs the view inflated
     * by initContentView. Every click listener set here routes into this activity's onClick.
     */
    protected void bindViews(View contentView) {
        moneyText = (TextView) contentView.findViewById(R.id.tv_bp_detail_money);
        dateText = (TextView) contentView.findViewById(R.id.tv_bp_detail_date);
        payMethodText = (TextView) contentView.findViewById(R.id.tv_bp_detail_pay_method);
        personText = (TextView) contentView.findViewById(R.id.tv_bp_detail_person);
        remarksText = (TextView) contentView.findViewById(R.id.tv_bp_detail_remarks);
        contractPriceText = (TextView) contentView.findViewById(R.id.txt_contract_num);
        contractCustomerText = (TextView) contentView.findViewById(R.id.txt_contract_customer);
        contractDateText = (TextView) contentView.findViewById(R.id.txt_contract_date);
        contractNumberText = (TextView) contentView.findViewById(R.id.txt_contract_number);

        orderImage = (ImageView) contentView.findViewById(R.id.image_order);


        shapeViewLeft = (ShapeView) contentView.findViewById(R.id.shape_view_left);
        shapeViewRight = (ShapeView) contentView.findViewById(R.id.shape_view_right);

        orderInfoLayout = (LinearLayout) contentView.findViewById(R.id.orderInfoId);
        View bwOrderView = contentView.findViewById(R.id.bwOrderView);
        bwOrderView.setOnClickListener(this);

        topTitleLayout = (RelativeLayout) contentView.findViewById(R.id.layout_top_title);
        topTitleLayout.setOnClickListener(this);
        topTitleText = (TextView) contentView.findViewById(R.id.tv_top_title);
        topArrow = (ImageView) contentView.findViewById(R.id.iv_bp_detail_arrow);
        lineLayout = (RelativeLayout) contentView.findViewById(R.id.layout_line);
        topIcon = (ImageView) contentView.findViewById(R.id.iv_bp_detail_left);
        topTitleRightText = (TextView) contentView.findViewById(R.id.tv_top_title_right);
        topTitleRightText.setOnClickListener(this);

        remarksLayout = (LinearLayout) contentView.findViewById(R.id.layout_crm_bp_detail_remarks);
        frameLine = contentView.findViewById(R.id.frame_line);

        orderInfoLayout.setOnClickListener(this);
    }

    /**
     * Both branches hide the content until a result arrives. The permission check and the detail
     * load run at the same time, and a denied permission only opens a dialog; it does not stop the
     * load.
     */
    private void loadData() {
        if (!isDeleted) {
            contentScrollView.setVisibility(View.GONE);
            if (checkPermit) {
                checkPermission();
            }
            loadNormalDetail();
        } else {
            contentScrollView.setVisibility(View.GONE);
            showError("");
            loadDeletedDetail();
        }
    }

    // 检测查看回款权限
    private void checkPermission() {
        // A null or error result changes nothing, so no dialog appears and hasPermission keeps its
        // value.
        new BackgroundTask2<Void, Void, OnReturnResultWithCode<Boolean>>() {

            @Override
            protected OnReturnResultWithCode<Boolean> doInBackground(Void... params) {
                return com.garsadex.pocket.crm_backpay.service.BackpayService.checkViewPermission(bpId);
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<Boolean> result) {
                super.onPostExecute(result);
                // Each background callback in this class returns early once the activity is
                // finishing or destroyed, so no view or dialog is touched after that.
                if (isActivityDestroyed() || isFinishing()) return;
                if (result != null && !result.error) {
                    hasPermission = result.data.booleanValue();
                    if (!hasPermission) {
                        showNoPermissionDialog();
                    }
                }
            }

        }.execute();
    }

    /**
     * Fetches without a permission check and has no cache step; a null result, a success without
     * data, and an error all lead to setViewState(11), which shows the tap-to-retry tip.
     */
    private void loadDeletedDetail() {
        new BackgroundTask2<Object, Object, OnReturnResultWithCode<CrmBpDetailVo>>() {

            @Override
            protected OnReturnResultWithCode<CrmBpDetailVo> doInBackground(Object... params) {
                return com.garsadex.pocket.crm_backpay.service.BackpayService.fetchDetailWithoutCheck(bpId, true);
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<CrmBpDetailVo> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) return;
                // The pull indicator is stopped before the result is examined, so it stops on
                // success and on failure alike.
                pullRefreshView.onPullDownRefreshComplete();
                if (null == result) {
                    // 结果为空，提示加载失败
                    setViewState(11);
                    showCenterToast(getString(R.string.action_fail));
                } else if (!result.error) {
                    // 成功
                    CrmBpDetailVo info = result.data;
                    if (null != info) {
                        bindDetail(info);
                    } else {
                        setViewState(11);
                    }
                } else {
                    // 出错
                    setViewState(11);
                    showCenterToast(new ErrorMessages().resolveErrorString(CrmBpDetailActivity.this, result.errorCode));
                }
            }

        }.execute();
    }

    /**
     * Whatever this first load returns, loadDetail runs next. Data from a success is bound
     * immediately and passed as cacheInfo; any failure or empty result passes null instead.
     */
    private void loadNormalDetail() {
        new BackgroundTask2<Object, Object, OnReturnResultWithCode<CrmBpDetailVo>>() {

            @Override
            protected OnReturnResultWithCode<CrmBpDetailVo> doInBackground(Object... params) {
                return com.garsadex.pocket.crm_backpay.service.BackpayService.loadDetail(bpId, true);
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<CrmBpDetailVo> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) return;
                if (result != null && !result.error) {
                    CrmBpDetailVo info = result.data;
                    if (null != info) {
                        bindDetail(info);
                        loadDetail(info);
                    } else {
                        loadDetail((CrmBpDetailVo) null);
                    }
                } else {
                    loadDetail((CrmBpDetailVo) null);
                }
            }

        }.execute();
    }

    /**
     * cacheInfo only affects what is shown while loading and how a failure is presented; the bound
     * data always comes from this second fetch.
     */
    private void loadDetail(final CrmBpDetailVo cacheInfo) {
        new BackgroundTask2<Object, Object, OnReturnResultWithCode<CrmBpDetailVo>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Example: on first open with no earlier data, cacheInfo is null and refreshing is
                // false, so the content is hidden. A pull refresh sets refreshing, so the current
                // content stays on screen.
                if (null == cacheInfo && !refreshing) {
                    contentScrollView.setVisibility(View.GONE);
                    showError("");
                }
            }

            @Override
            protected OnReturnResultWithCode<CrmBpDetailVo> doInBackground(Object... params) {
                return checkPermit ? com.garsadex.pocket.crm_backpay.service.BackpayService.fetchDetail(bpId, true) :
                        com.garsadex.pocket.crm_backpay.service.BackpayService.fetchDetailWithoutCheck(bpId, true);
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<CrmBpDetailVo> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) return;
                handleDetailResult(result, cacheInfo);
            }

        }.execute();
    }

    /**
     * Each part is bound only when present, so a missing bp or payWay leaves the previous text in
     * place. A missing order line hides the order block with INVISIBLE, which keeps its space in
     * the layout. The final setViewState(13) shows the content and hides the tip.
     */
    private void bindDetail(CrmBpDetailVo detail) {
        onRefresh();
        this.detailVo = detail;
        if (detail.bp != null)
            bindBp(detail.bp);
        if (detail.payWay != null)
            showPayWay(detail.payWay);
        if (detail.orderLine != null) {
            bindOrderLine(detail.orderLine);
        } else {
            frameLine.setVisibility(View.INVISIBLE);
            orderInfoLayout.setVisibility(View.INVISIBLE);
        }
        // 显示UI
        setViewState(13);
    }

    /**
     * A null or empty payment name gives an empty label rather than stale text.
     */
    private void showPayWay(CrmBpPayWay payWay) {
        String method;
        if (TextUtils.isEmpty(payWay.name))
            method = "";
        else
            method = payWay.name;

        payMethodText.setText(method);
    }

    /**
     * updateStatusUi runs first, so the header, colours and popup menu are set before the text
     * fields are filled.
     */
    protected void bindBp(CrmBp bp) {
        this.bp = bp;
        updateStatusUi(bp);
        String money = null;

        try {
            // The amount is stored in hundredths. For example, 123456 becomes 1234.56 before
            // formatThousands groups it, and the currency symbol and a space are put in front.
            money = getString(R.string.money_symbol) + " " + NumberUtils.formatThousands(NumberUtils.divide2(bp.money, 100.0));
        } catch (WrappedException e) {
            // 金额无法格式化时不显示
        }
        // If formatting threw, money is still null, and TextView shows null as empty text.
        moneyText.setText(money);

        String date = TimeUtils.formatTime(bp.bpTime, TimeUtils.PATTERN_BP_TIME, TimeUtils.getLocale());
        dateText.setText(date);

        if (!TextUtils.isEmpty(bp.remark)) {
            remarksText.setText(bp.remark);
            remarksLayout.setVisibility(View.VISIBLE);
        } else {
            remarksLayout.setVisibility(View.GONE);
        }

        workflowId = bp.workflowId;
        // The owner is looked up by ownerPid and kept for buildBackpayInfo, which copies it into
        // the approval data.
        ownerContact = ContactService.getContact(bp.ownerPid);
        ContactViewUtils.setContactText(this, ownerContact, personText);
    }

    /**
     * The order fields are filled even when hasOrder hides the block, so they are ready if the
     * block is later shown.
     */
    private void bindOrderLine(CrmOrderLineVo line) {
        orderLine = line;
        if (hasOrder) {
            orderInfoLayout.setVisibility(View.VISIBLE);
            frameLine.setVisibility(View.VISIBLE);
        } else {
            orderInfoLayout.setVisibility(View.INVISIBLE);
            frameLine.setVisibility(View.INVISIBLE);
        }
        if (line.order != null) {
            CrmOrder order = line.order;

            String snumber;
            if (TextUtils.isEmpty(order.snumber))
                snumber = "";
            else
                snumber = order.snumber;

            contractNumberText.setText(snumber);

            String orderDate = TimeUtils.formatTime(order.orderedTime, TimeUtils.PATTERN_ORDER_TIME, TimeUtils.getLocale());
            contractDateText.setText(orderDate);

            long price = order.price;
            // The price is also in hundredths. For example, 250000 is divided to 2500.0 and
            // formatted to two decimals.
            String money = getString(R.string.money_symbol) + " " + MoneyFormatter.format((double) price / 100, 2);
            contractPriceText.setText(money);
        }
        // The customer name is set even when line.order is null, so the customer can show without
        // any order fields.
        String customer = CustomerViewUtils.getCustomerName(line.customer);
        contractCustomerText.setText(customer);
    }

    /**
     * The branches are checked in order. On success the detail is bound, or, with no data, state
     * 12 is shown. A silent error changes nothing further. A deleted record gets the retry layout
     * with its tip text replaced and disabled. Any other error always toasts, but replaces the
     * content only when there was no cacheInfo. A null result does both only without cacheInfo.
     * Example: a refresh that fails with an error code while content is shown keeps that content
     * and only shows a toast.
     */
    protected void handleDetailResult(OnReturnResultWithCode<CrmBpDetailVo> result, CrmBpDetailVo cacheInfo) {
        pullRefreshView.onPullDownRefreshComplete();
        refreshing = false;
        // The pull indicator and the refreshing flag are reset above, before any branch, so even
        // the silent-error return leaves them cleared.
        if (result != null && !result.error) {
            CrmBpDetailVo detail = result.data;
            // 获取成功
            if (null != detail) {
                bindDetail(detail);
            } else {
                setViewState(12);
            }
        } else if (result != null && result.errorCode == ErrorCodes.SILENT_ERROR) {
            // 此错误码不做处理
            return;
        } else if (result != null && result.errorCode == ErrorCodes.DATA_DELETED) {
            // 记录已被删除
            setViewState(11);
            // This overwrites the retry text that setViewState(11) just set, and disabling the tip
            // means tapping it does not reload.
            emptyTipText.setText(getString(R.string.backpay_has_delete));
            emptyTipText.setEnabled(false);
        } else if (result != null) {
            // 如果缓存信息为空则显示错误
            if (cacheInfo == null)
                setViewState(11);
            showCenterToast(new ErrorMessages().resolveErrorString(this, result.errorCode));
            onRefresh();
        } else {
            onRefresh();
            if (cacheInfo == null) {
                setViewState(11);
                showCenterToast(getString(R.string.action_fail));
            }
        }
    }

    /**
     * checkPermission can run many times, on each retry tap and pull refresh, and this flag keeps
     * the no-permission dialog to a single showing.
     */
    private boolean noPermissionShown = false;

    private void showNoPermissionDialog() {
        if (noPermissionShown) return;
        // The dialog's only button finishes the activity, so a user without permission cannot stay
        // on the screen.
        ConfirmDialog.showOneButton(this, getString(R.string.has_no_permission), getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, false);
        noPermissionShown = true;
    }

    /**
     * For a deleted record the header and menu are hidden whatever bpStatus holds. Otherwise each
     * case sets its own header text, icon, colours, arrow and menu. A status outside 1 to 5
     * changes nothing, and status 1 builds no popup.
     */
    private void updateStatusUi(CrmBp bp) {
        if (isDeleted) {
            // 回款被删除
            topTitleLayout.setVisibility(View.GONE);
            titleBar.hideRightItem(0);
        } else {
            // The arrow's visibility set in these cases decides whether tapping the header opens
            // the workflow, as checked in onClick.
            switch (bp.bpStatus) {
                case 1:
                    titleBar.hideRightItem(0);
                    topTitleText.setText(getString(R.string.bp_detail_top_no_confirmed));
                    topTitleText.setTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
                    topTitleLayout.setVisibility(View.VISIBLE);
                    topIcon.setVisibility(View.VISIBLE);
                    topIcon.setImageResource(R.drawable.v3_public_confirming);
                    topTitleRightText.setVisibility(View.GONE);
                    topArrow.setVisibility(View.VISIBLE);
                    topArrow.setImageResource(R.drawable.contents_arrow_right);
                    topTitleLayout.setBackgroundResource(R.drawable.shape_bp_detail_top_state_dqd);
                    dataFrame.setBackgroundColor(getResources().getColor(R.color.color_445c95));
                    titleBar.setBackgroundColor2(getResources().getColor(R.color.color_445c95));

                    shapeViewLeft.setColor(getResources().getColor(R.color.color_445c95));
                    shapeViewRight.setColor(getResources().getColor(R.color.color_445c95));
                    moneyText.setTextColor(getResources().getColor(R.color.color_f26441));
                    orderImage.setImageResource(R.drawable.v3_public_order_info);
                    break;
                case 2:
                    topTitleLayout.setVisibility(View.VISIBLE);
                    topArrow.setVisibility(View.GONE);
                    topTitleText.setTextColor(getResources().getColor(R.color.color_445c95));
                    topTitleText.setText(getString(R.string.crm_backpay_status_confirmed));
                    topIcon.setVisibility(View.VISIBLE);
                    topIcon.setImageResource(R.drawable.v3_public_confirmed);
                    topTitleRightText.setVisibility(View.GONE);
                    showMenu(R.array.crm_bp_detail_yes);
                    titleBar.showRightItem(0);
                    dataFrame.setBackgroundColor(getResources().getColor(R.color.color_445c95));
                    titleBar.setBackgroundColor2(getResources().getColor(R.color.color_445c95));
                    shapeViewLeft.setColor(getResources().getColor(R.color.color_445c95));
                    shapeViewRight.setColor(getResources().getColor(R.color.color_445c95));
                    topTitleLayout.setBackgroundResource(R.drawable.shape_bp_detail_top_state_yzd);
                    moneyText.setTextColor(getResources().getColor(R.color.color_f26441));
                    orderImage.setImageResource(R.drawable.v3_public_order_info);
                    break;
                case 3:
                    // updatedBy is a string holding a user id. The menu appears only when it
                    // equals the current user's id, and an empty value is treated as -1 before the
                    // comparison.
                    long updateId;
                    if (TextUtils.isEmpty(bp.updatedBy)) {
                        updateId = -1;
                    } else {
                        updateId = Long.parseLong(bp.updatedBy);
                    }
                    if (updateId == MoaApplication.getInstance2().getCurrentUserId()) {
                        titleBar.showRightItem(0);
                        showMenu(R.array.crm_bp_detail_reject);
                    } else {
                        titleBar.hideRightItem(0);
                    }
                    topTitleText.setText(getString(R.string.bp_detail_top_reject));
                    topTitleLayout.setVisibility(View.VISIBLE);
                    topIcon.setVisibility(View.VISIBLE);
                    topIcon.setImageResource(R.drawable.v3_public_rejected);
                    topTitleRightText.setVisibility(View.GONE);
                    topTitleLayout.setBackgroundResource(R.drawable.shape_bp_detail_top_state_ybh);
                    topTitleText.setTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
                    topArrow.setVisibility(View.VISIBLE);
                    dataFrame.setBackgroundColor(getResources().getColor(R.color.color_445c95));
                    titleBar.setBackgroundColor2(getResources().getColor(R.color.color_445c95));
                    shapeViewLeft.setColor(getResources().getColor(R.color.color_445c95));
                    shapeViewRight.setColor(getResources().getColor(R.color.color_445c95));
                    moneyText.setTextColor(getResources().getColor(R.color.color_f26441));
                    orderImage.setImageResource(R.drawable.v3_public_order_info);
                    break;
                case 4:
                    // A cancelReason other than 0 or 1 leaves the header text, arrow and
                    // right-hand text as they were before this call.
                    if (bp.cancelReason == 0) {
                        topTitleText.setText(getString(R.string.bp_detail_top_delete));
                        topArrow.setVisibility(View.VISIBLE);
                        topTitleRightText.setVisibility(View.VISIBLE);
                    } else if (bp.cancelReason == 1) {
                        topTitleText.setText(getString(R.string.bp_order_zuofei));
                        topArrow.setVisibility(View.GONE);
                        topTitleRightText.setVisibility(View.GONE);
                    }
                    // Position 0 of this menu leads to showDeleteDialog, because the popup handler
                    // checks for status 4 when an item is chosen.
                    showMenu(R.array.crm_bp_detail_delete);
                    titleBar.showRightItem(0);
                    topTitleLayout.setVisibility(View.VISIBLE);
                    topIcon.setVisibility(View.VISIBLE);
                    topIcon.setImageResource(R.drawable.v3_public_cancelled);
                    topTitleRightText.setText(getString(R.string.bp_detail_see_reason));
                    topTitleLayout.setBackgroundResource(R.drawable.shape_bp_detail_top_state_yzf);
                    topArrow.setImageResource(R.drawable.contents_arrow);
                    dataFrame.setBackgroundColor(getResources().getColor(R.color.color_5c6566));
                    titleBar.setBackgroundColor2(getResources().getColor(R.color.color_5c6566));
                    topTitleText.setTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
                    shapeViewLeft.setColor(getResources().getColor(R.color.color_5c6566));
                    shapeViewRight.setColor(getResources().getColor(R.color.color_5c6566));
                    moneyText.setTextColor(getResources().getColor(R.color.color_5c6566));
                    orderImage.setImageResource(R.drawable.v3_public_order_info_gray);
                    break;
                case 5:// 不需要审批
                    showMenu(R.array.crm_bp_detail_no_approve);
                    topTitleText.setText(getString(R.string.bp_detail_top_no_approval_person));
                    topTitleText.setTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
                    topIcon.setVisibility(View.VISIBLE);
                    topIcon.setImageResource(R.drawable.v3_public_confirming);
                    titleBar.showRightItem(0);
                    topTitleLayout.setVisibility(View.VISIBLE);
                    topTitleRightText.setVisibility(View.GONE);
                    topArrow.setVisibility(View.GONE);
                    dataFrame.setBackgroundColor(getResources().getColor(R.color.color_445c95));
                    titleBar.setBackgroundColor2(getResources().getColor(R.color.color_445c95));
                    shapeViewLeft.setColor(getResources().getColor(R.color.color_445c95));
                    shapeViewRight.setColor(getResources().getColor(R.color.color_445c95));
                    moneyText.setTextColor(getResources().getColor(R.color.color_f26441));
                    topTitleLayout.setBackgroundResource(R.drawable.shape_bp_detail_top_state_dqd);
                    orderImage.setImageResource(R.drawable.v3_public_order_info);
                    break;
            }
        }
    }

    /**
     * The title-bar ids come from the item views that TitleBar.create wires to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                showPopup(v);
                break;
            case R.id.empty_bg_tip:
                // A disabled tip never gets here, so only the enabled retry state reloads. Because
                // refreshing is false, loadDetail(null) hides the content while it loads.
                emptyTipText.setVisibility(View.GONE);
                if (isDeleted) {
                    showError("");
                    loadDeletedDetail();
                    break;
                }
                checkPermission();
                loadDetail(null);
                break;
            case R.id.layout_top_title:
                // The header opens the workflow only when updateStatusUi made the arrow visible,
                // which happens for status 1, status 3, and status 4 with cancelReason 0.
                if (topArrow.getVisibility() == View.VISIBLE) {
                    ApprovalPersonPicker.openWorkflowDetail(this, String.valueOf(workflowId));
                }
                break;
            case R.id.tv_top_title_right:
                ApprovalPersonPicker.openWorkflowDetail(this, String.valueOf(workflowId));
                break;
            case R.id.bwOrderView:
                openOrderDetail();
                break;
        }
    }

    /**
     * Needs orderLine and orderLine.order to be set by bindOrderLine before the order view is
     * tapped.
     */
    private void openOrderDetail() {
        CrmOrderLauncher.CrmOrderLaunchParams params = new CrmOrderLauncher.CrmOrderLaunchParams();
        params.order = orderLine;
        params.orderSid = orderLine.order.serverId;
        CrmOrderLauncher.startInfo(this, params);
    }

    /**
     * bp.bpStatus is read when an item is chosen, so the record bound most recently decides the
     * action. Position 0 is delete for status 4 and edit otherwise. Position 1 is revoke for
     * status 3 or 5, the approval check for status 2, and only a dismiss for any other status.
     * Position 0 dismisses before acting and position 1 after.
     */
    protected void showMenu(int resId) {
        popup = new StringListPopup(CrmBpDetailActivity.this, resId);
        popup.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                switch (position) {
                    case 0:
                        popup.dismiss();
                        if (bp.bpStatus == 4) {
                            showDeleteDialog();
                        } else {
                            openEdit();
                        }
                        break;
                    case 1:
                        if (bp.bpStatus == 5 || bp.bpStatus == 3) {
                            showRejectDialog();
                        } else if (bp.bpStatus == 2) {
                            checkBpStep();
                        }
                        popup.dismiss();
                        break;
                }
            }
        });
    }

    /**
     * The revoke request is sent only after the user confirms.
     */
    protected void showRejectDialog() {
        ConfirmDialog.show(this, R.string.bp_is_revoke, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeBp();
            }
        });
    }

    /**
     * Both patterns match any characters, whitespace included. The first needs at least one
     * character and the second at least two, so after trimming an empty reason fails the first,
     * and a one-letter reason passes the first but fails the second.
     */
    private void buildValidations() {
        validations = new ArrayList<Validator.Validation>();
        validations.add(new Validator.Validation(Validator.Validation.Direction.POSSITIVE, "(\\s|.){1,}",
                getString(R.string.please_enter_reason)));
        validations.add(new Validator.Validation(Validator.Validation.Direction.POSSITIVE, "(\\s|.){2,}",
                getString(R.string.reason_at_least_2_words)));
    }

    /**
     * Manual dismiss keeps the dialog open when the input is invalid; only onValid closes it and
     * sends the trimmed reason to deleteBp. A new Validator is built for each dialog, while the
     * validation list is shared.
     */
    protected void showDeleteDialog() {
        final SingleContentDialogBuilder dialog = buildDeleteDialog();
        if (validations == null) {
            buildValidations();
        }
        final Validator mValidator = new Validator(validations, new ValidatorCallback() {
            @Override
            public void onValid(String data) {
                dialog.dismiss();
                deleteBp(data);
            }

            @Override
            public void onInvalid(String error) {
                showCenterToast(error);
            }
        });
        dialog.getButtonPart().setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mValidator.setInput(dialog.getContentPart().getValue().trim());
                mValidator.validate();

            }
        });
        dialog.getButtonPart().setManualDismiss(true);
        dialog.show();

    }

    /**
     * Reads from detailVo rather than from the bound fields. Any missing part leaves the matching
     * defaults, and an order object is attached even when no order line exists. The order's server
     * id goes into both data.orderId and order.orderId.
     */
    protected CrmBackpayInfo buildBackpayInfo() {
        CrmBackpayInfo data = new CrmBackpayInfo();
        CrmOrderInfo order = new CrmOrderInfo();
        if (detailVo != null) {
            CrmBp bp = detailVo.bp;
            if (bp != null) {
                data.backpayId = bp.serverId;
                data.backpayAmount = bp.money;
                data.backpayDate = bp.bpTime;
                data.remark = bp.remark;
                data.ownerId = bp.ownerPid;
                data.contact = ownerContact;
            }

            CrmBpPayWay payWay = detailVo.payWay;
            if (payWay != null) {
                if (!TextUtils.isEmpty(payWay.name)) {
                    data.payType = payWay.name;
                }
            }

            CrmOrderLineVo orderLine = detailVo.orderLine;
            if (orderLine != null) {
                CrmOrder crmOrder = orderLine.order;
                if (crmOrder != null) {
                    data.orderId = crmOrder.serverId;
                    order.orderId = crmOrder.serverId;
                    order.orderDate = crmOrder.orderedTime;
                    order.orderNo = crmOrder.snumber;
                }
                if (orderLine.customer != null) {
                    order.customer = orderLine.customer;
                    order.customerId = orderLine.customer.serverId;
                }
            }
        }
        data.order = order;

        return data;
    }

    /**
     * The callback is moved onto the UI thread with runOnUiThread before it touches any view. A
     * non-empty approver list starts the approval picker with the data from buildBackpayInfo; an
     * empty list shows a one-button dialog; an error shows a toast.
     */
    protected void checkBpStep() {
        showProgressMessage(getString(R.string.loading));
        CrmOrderConfigService.getApproverList(null, 3, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoadStart();
                        if (isFinishing() || isActivityDestroyed()) return;
                        if (info.error) {
                            new ErrorMessages().showErrorToast(CrmBpDetailActivity.this, info.errorCode);
                        } else {
                            if (CollectionUtils.isNotEmpty(info.dataList)) {
                                ApprovalPersonPicker.startBackpayApproval(CrmBpDetailActivity.this, buildBackpayInfo());
                            } else {
                                // 提示用户未设置审批流程
                                showOneButtonDialog(getString(R.string.cancel_error_no_bp_step));
                            }
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Passes hasOrder, the current detailVo and bpId to the editor, together with two fixed
     * arguments.
     */
    protected void openEdit() {
        CrmBpNavigator.openBpEdit(this, hasOrder, detailVo, bpId, 1, 0);
    }

    /**
     * On success the screen closes; an error shows the resolved message, and a null callback info
     * shows the generic failure text.
     */
    protected void revokeBp() {
        showProgressMessage(getString(R.string.bp_revokeing));
        BackpayService.revoke(bpId, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) return;
                        onRefresh();
                        if (info != null) {
                            if (info.error) {
                                showCenterToast(new ErrorMessages().resolveErrorString(CrmBpDetailActivity.this, info.errorCode));
                            } else {
                                finish();
                            }
                        } else {
                            showCenterToast(getString(R.string.action_fail));
                        }
                    }
                });
            }
        });
    }

    /**
     * data is the trimmed reason that passed validation. A DATA_DELETED error opens a dialog that
     * closes the screen; any other error only shows a toast, and success finishes at once.
     */
    private void deleteBp(String data) {
        showProgressMessage(getString(R.string.deleting_1));
        BackpayService.delete(bpId, data, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) return;
                        onRefresh();
                        if (info != null) {
                            if (info.error) {
                                if (info.errorCode == ErrorCodes.DATA_DELETED) {
                                    // 被设置为已删除
                                    showAlreadyDeletedDialog();
                                } else {
                                    showCenterToast(new ErrorMessages().resolveErrorString(CrmBpDetailActivity.this, info.errorCode));
                                }
                            } else {
                                finish();
                            }
                        } else {
                            showCenterToast(getString(R.string.action_fail));
                        }
                    }
                });
            }
        });
    }

    /**
     * The message comes from getDeletedMessage, so an override of that method changes this text.
     */
    private void showAlreadyDeletedDialog() {
        ConfirmDialog.showOneButton(this, getDeletedMessage(), getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, false);
    }

    protected void showPopup(View view) {
        if (popup != null) {
            popup.showDropDownAt(view);
        }
    }

    /**
     * State 11 shows an enabled retry tip, and state 12 shows the tip disabled with its text
     * unchanged. Both hide the content and the menu. State 13 shows the content but does not show
     * the menu again; updateStatusUi controls that. Any other value only calls onRefresh.
     */
    private void setViewState(int state) {
        onRefresh();
        switch (state) {
            case 11:
                titleBar.hideRightItem(0);
                contentScrollView.setVisibility(View.GONE);
                emptyTipText.setVisibility(View.VISIBLE);
                emptyTipText.setText(getString(R.string.touch_the_screen_to_retry));
                emptyTipText.setEnabled(true);
                lineLayout.setVisibility(View.GONE);
                break;
            case 12:
                titleBar.hideRightItem(0);
                contentScrollView.setVisibility(View.GONE);
                emptyTipText.setVisibility(View.VISIBLE);
                emptyTipText.setEnabled(false);
                lineLayout.setVisibility(View.GONE);
                break;
            case 13:
                contentScrollView.setVisibility(View.VISIBLE);
                emptyTipText.setVisibility(View.GONE);
                lineLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Events for other records or with missing data are dropped. Action 4 reloads unless the
     * record's bpStatus is -1. Action 3 closes the screen unless it came from a deleted error.
     * Action 2 reloads. Any other action is ignored. Reloads go through loadNormalDetail, which
     * also refreshes the cache step.
     */
    @Subscribe
    public void onEventMainThread(CrmBpMainListEvent event) {
        if (event == null || event.lineVo == null || event.lineVo.backpay == null) return;
        CrmBp bp = event.lineVo.backpay;
        if (bpId != bp.serverId) return;
        if (isActivityDestroyed() || isFinishing()) return;
        if (event.action == 4) {
            if (bp.bpStatus == -1) return;
            // 重新加载数据
            loadNormalDetail();
        } else if (event.action == 3) {
            if (event.isByDeletedError) return;
            finish();
        } else if (event.action == 2) {
            loadNormalDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The deleted path does not set refreshing, since loadDeletedDetail never checks it. The
     * normal path sets it first so that loadDetail keeps the content visible.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (isDeleted) {
            loadDeletedDetail();
        } else {
            refreshing = true;
            if (checkPermit) {
                checkPermission();
            }
            loadDetail(null);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    /**
     * Used as the message of the already-deleted dialog.
     */
    protected String getDeletedMessage() {
        return getString(R.string.backpay_has_delete);
    }

    protected SingleContentDialogBuilder buildDeleteDialog() {
        // The reason field accepts at most 500 characters and opens with the keyboard showing; the
        // right-hand button is wired up in showDeleteDialog.
        SingleContentDialogBuilder dialog = new SingleContentDialogBuilder(this, false).finishSelf();
        dialog.getTitlePart().setTitle(R.string.bp_delete_bp);
        dialog.getContentPart().setHint(getString(R.string.please_input_reason_for_delete_customer));
        dialog.getContentPart().setMaxLength(500);
        dialog.getContentPart().showKeyboard();

        return dialog;
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way to close it.
     */
    protected void showOneButtonDialog(final String title) {
        final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.ONE);
        dialog.setPositiveText(getString(R.string.ok));
        dialog.setMessage(title);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

}
