/*
 * Shows one CRM contract read-only: its title, serial number, configurable property rows, pictures
 * and linked order, with a title-bar menu to edit or delete it. Loading starts in onResume through
 * loadContract, which first rebuilds propertyMap from the configured contract properties; that map
 * decides which fields each bind step shows. When the screen is opened without the load-order
 * extra, a ContractLoadTask fetches the detail directly. Otherwise action 301 runs a query first,
 * binds its data, then chains into the same task. EventBus events only set refreshNeeded, so the
 * reload happens on the next onResume.
 */
package com.garsadex.pocket.crm_contract.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.CustomerViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.event.ContactEvent;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.crm_contract.service.ContractListDataHelper;
import com.garsadex.pocket.crm_contract.view.CrmStatusBinder;
import com.garsadex.pocket.crm_contract.vo.CrmContractDetailVo;
import com.garsadex.pocket.crm_contract.wedgit.CrmContractBuildView;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.factory.OrderWidgetFactory;
import com.garsadex.pocket.crm_order.event.IndexedOrderLine;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.crm_order.wedgit.FormPropView;
import com.garsadex.pocket.crm_order.wedgit.ItemDisplayOptions;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.widget.BubbleWidget;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DateFormats;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrmContractDetailActivity extends BaseScrollActivity implements FlexiblePictureLayout.OnPictureClickListener {
    /**
     * Read from the intent extra and 0 when absent; every reload, retry and delete uses it.
     */
    long contractId;
    /**
     * Last contract that was bound; null until a load returns data, and updateContractDetail keeps
     * it when a later load returns null data.
     */
    protected CrmContractDetailVo contractVo;
    FlexiblePictureLayout pictureLayout;
    TextView orderText = null;
    BubbleWidget orderBubble = null;
    TextView contractNumText = null;
    TextView customerText = null;
    TextView dateText = null;
    TextView numberText = null;
    View orderInfoView = null;
    TextView titleText = null;
    TextView serialText = null;
    FormPropView<CrmContractProperty> propView = null;
    View dividerView = null;
    /**
     * Configured contract properties keyed by propId, rebuilt on each loadContract; a field is
     * shown only when its entry exists with visible == 1. Keys 1, 2 and 52 gate the title, the
     * serial number and the pictures.
     */
    SparseArray<CrmContractProperty> propertyMap = null;
    TextView emptyText = null;
    /**
     * The task started last; startLoadTask cancels it before starting the next one.
     */
    ContractLoadTask loadTask = null;
    /**
     * Set at the start of every loadContract, so onResume loads only the first time unless
     * refreshNeeded is set.
     */
    private boolean loaded = false;
    public boolean loadOrder = false;
    /**
     * Always the inverse of loadOrder (see parseIntentExtras); true makes loadContract skip the
     * action-301 query and start ContractLoadTask directly.
     */
    public boolean showContractDetail = false;
    /**
     * Set by the EventBus handlers and consumed by onResume, which clears it and reloads.
     */
    private boolean refreshNeeded = false;
    private ImageView orderImage = null;
    private StringListPopup menuPopup = null;

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume loads because loaded is still false; later resumes reload only after an
        // event flagged a change. It is not a pull refresh, so the loading state is shown.
        if (!this.loaded || this.refreshNeeded) {
            if (this.refreshNeeded) {
                this.refreshNeeded = false;
            }
            loadContract(this.contractId, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected String getLoggingTag() {
        return "CrmContractDetailActivity";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_crm_contract_detail_layout;
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // The id defaults to 0 and loadOrder to false when the extras are missing.
        this.contractId = intent.getLongExtra("extra_contract_id", 0L);
        this.loadOrder = intent.getBooleanExtra("extra_load_order", false);
        this.showContractDetail = !this.loadOrder;
        return super.parseIntentExtras(intent);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn_white, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.v3_public_menu_shrink};
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.contract_empty_hint);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_contract_detail);
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The menu button stays hidden until a load produces a contract; postLoadingState and the
        // two detail setters show it again.
        this.titleBar.hideRightItem(0);
        this.dividerView = findViewById(R.id.img_divid_line);
        this.titleText = (TextView) findViewById(R.id.tx_contract_title);
        this.serialText = (TextView) findViewById(R.id.tx_snumber);
        this.propView = (FormPropView) findViewById(R.id.form_prop_view);
        this.orderText = (TextView) findViewById(R.id.txt_contract_order);
        this.contractNumText = (TextView) findViewById(R.id.txt_contract_num);
        this.customerText = (TextView) findViewById(R.id.txt_contract_customer);
        this.dateText = (TextView) findViewById(R.id.txt_contract_date);
        this.numberText = (TextView) findViewById(R.id.txt_contract_number);
        this.orderBubble = (BubbleWidget) findViewById(R.id.bwOrderView);
        this.emptyText = (TextView) findViewById(R.id.card_empty_txt);
        this.orderBubble.setOnClickListener(this);
        this.orderInfoView = findViewById(R.id.orderInfoId);
        // The order status image lives inside the order info block, so it is looked up there.
        this.orderImage = (ImageView) this.orderInfoView.findViewById(R.id.img_order);
        this.pictureLayout = (FlexiblePictureLayout) findViewById(R.id.gl_photo_container);
        this.pictureLayout.setImageWorker(getImageCache());
        this.pictureLayout.setOnPictureClicListener(this);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        getScrollView().setVerticalScrollBarEnabled(false);
        int color = getResources().getColor(R.color.color_445c95);
        setTitleBarBackground(color);
        // The spacer is 22.4% of the screen height in the title bar colour; for example, 1920 px
        // gives 430.08, truncated to 430 px.
        setSpacerHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.224d), color);
        setHeadMode(2);
        // Registration happens here and is undone in onDestroy; events posted before this point
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        // Retry reruns a normal, non-pull load, so the loading state is shown again.
        loadContract(this.contractId, false);
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // Anchors the dropdown menu to the first right title-bar item.
        showMenu(this.titleBar.getRightView(0));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bwOrderView:
                CrmOrderLauncher.CrmOrderLaunchParams crmOrderLaunchParams = new CrmOrderLauncher.CrmOrderLaunchParams();
                // Opens the order screen with the order line from the last bound contract and that
                // order's server id.
                crmOrderLaunchParams.order = this.contractVo.orderLine;
                crmOrderLaunchParams.orderSid = this.contractVo.orderLine.order.serverId;
                CrmOrderLauncher.startInfo(this, crmOrderLaunchParams);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onPullDownRefresh() {
        super.onPullDownRefresh();
        // A pull-down reload shows no loading state, and its task closes the pull indicators when
        // it finishes.
        loadContract(this.contractId, true);
    }

    @Override
    protected void postLoadingState(boolean empty) {
        // empty == true means there is no contract to show: hide the menu and show the empty hint.
        // false restores the menu and hides the hint.
        if (empty) {
            this.titleBar.hideRightItem(0);
            this.emptyText.setText(getEmptyText());
            this.emptyText.setVisibility(View.VISIBLE);
            return;
        }
        this.titleBar.showRightItem(0);
        this.emptyText.setVisibility(View.GONE);
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    public boolean isListLoaded() {
        return true;
    }

    @Override
    protected boolean shouldWrapContentInCard() {
        return true;
    }

    @Override
    protected boolean isCardEnabled() {
        return false;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    /**
     * Fetches one contract detail in doInBackground and applies it in onPostExecute. startLoadTask
     * fills the three flags in order: forceRefresh gets loadOrder, loadOrderFlag gets whether an
     * earlier stage already bound data, and refreshOrder gets whether this is a pull refresh.
     */
    public class ContractLoadTask extends BackgroundTask2<Long, Integer, OnReturnResultWithCode<CrmContractDetailVo>> {
        boolean forceRefresh;
        boolean loadOrderFlag;
        boolean refreshOrder;

        public ContractLoadTask(boolean forceRefresh, boolean loadOrderFlag, boolean refreshOrder) {
            this.forceRefresh = forceRefresh;
            this.loadOrderFlag = loadOrderFlag;
            this.refreshOrder = refreshOrder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected OnReturnResultWithCode<CrmContractDetailVo> doInBackground(Long[] ids) {
            // Only the first id is used. forceRefresh here carries the activity's loadOrder value,
            // not the pull-to-refresh flag: the contract's order is loaded with it.
            return ContractListDataHelper.getContractDetail(ids[0].longValue(), this.forceRefresh);
        }

        @Override
        protected void onPostExecute(OnReturnResultWithCode<CrmContractDetailVo> result) {
            super.onPostExecute(result);
            // The loading UI is dismissed whether the load succeeded or failed.
            CrmContractDetailActivity.this.dismissLoadingSafely();
            // Only pull-refresh loads close the pull-down and pull-up indicators.
            if (this.refreshOrder) {
                CrmContractDetailActivity.this.completePullDown();
                CrmContractDetailActivity.this.completePullUp();
            }
            if (result.error) {
                // loadOrderFlag is passed as hasData, so the progress view is not shown when data
                // is already on screen. Errors that are not permission or deletion cases keep the
                // content state and show a toast for the error code.
                if (!CrmContractDetailActivity.this.handleLoadError(this.loadOrderFlag, true, result.errorCode)) {
                    CrmContractDetailActivity.this.postLoadingState(false);
                    new ErrorMessages().showErrorToast(CrmContractDetailActivity.this, result.errorCode);
                    return;
                }
                return;
            }
            // A successful result with null data leaves a contract that is already shown in place,
            // or shows the empty state if there is none.
            CrmContractDetailActivity.this.updateContractDetail(result.data);
        }
    }

    /**
     * Prepares a non-pull load: it leaves the empty hint hidden and the menu showing, calls
     * setProgressVisible(false) and starts a progress message with empty text.
     */
    public void showLoadingState() {
        postLoadingState(false);
        setProgressVisible(false);
        showProgressMessage("");
    }

    /**
     * Returns true when the error is fully handled here. A permission error shows a dialog that
     * cannot be cancelled and closes the screen on confirm. A deleted contract switches to the
     * empty state. Any other code returns false so the caller can toast it; for a normal load with
     * no data yet, it first calls setProgressVisible(true).
     */
    public boolean handleLoadError(boolean hasData, boolean fromLoad, int errorCode) {
        if (errorCode == CommonConstants.ErrorCodes.NO_PERMISSION) {
            MoaAlertDialog dialog = new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.ONE).setMessage(getString(R.string.no_access_tocontract_warning)).setPositiveText(getString(R.string.sure)).setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrmContractDetailActivity.this.finish();
                }
            }).create();
            dialog.setCancelable(false);
            dialog.show();
            return true;
        } else if (CommonConstants.ErrorCodes.DELETED == errorCode) {
            postLoadingState(true);
            return true;
        } else {
            if (fromLoad && !hasData) {
                setProgressVisible(true);
            }
            return false;
        }
    }

    /**
     * Applies the first-stage (action 301) result. Unlike updateContractDetail, null data replaces
     * the current contract with null and hides the menu without touching the empty hint.
     */
    public void setContractDetail(CrmContractDetailVo crmContractDetailVo) {
        this.contractVo = crmContractDetailVo;
        if (crmContractDetailVo == null) {
            this.titleBar.hideRightItem(0);
            return;
        }
        this.titleBar.showRightItem(0);
        bindContractDetail(crmContractDetailVo);
        bindOrderLine(crmContractDetailVo.orderLine);
    }

    /**
     * Applies the ContractLoadTask result. Null data is ignored while a contract is shown; with
     * nothing shown it becomes the empty state.
     */
    public void updateContractDetail(CrmContractDetailVo crmContractDetailVo) {
        if (crmContractDetailVo == null) {
            if (this.contractVo == null) {
                this.titleBar.hideRightItem(0);
                postLoadingState(true);
                return;
            }
            return;
        }
        this.contractVo = crmContractDetailVo;
        postLoadingState(false);
        this.titleBar.showRightItem(0);
        bindContractDetail(crmContractDetailVo);
        bindOrderLine(crmContractDetailVo.orderLine);
    }

    @Override
    public void onClick(int index, String url, List<String> urls) {
        // Opens the image viewer at the tapped index over a new list copied from urls.
        IntentManager.MiscIntents.startImageShow(this, new ArrayList<String>(urls), true, index);
    }

    /**
     * Fills the header, the property rows and the pictures, checking propertyMap for each; null
     * input leaves the views as they are.
     */
    protected void bindContractDetail(CrmContractDetailVo crmContractDetailVo) {
        if (crmContractDetailVo != null) {
            CrmContractProperty crmContractProperty = this.propertyMap.get(1);
            // The title text is cleared, not hidden, when property 1 is missing or not visible.
            if (crmContractProperty == null || crmContractProperty.visible != 1) {
                this.titleText.setText("");
            } else {
                this.titleText.setText(crmContractDetailVo.contract.title);
            }
            // The serial row is hidden when there is no serial number or when property 2 is
            // missing or not visible.
            if (TextUtils.isEmpty(crmContractDetailVo.contract.serialNumber)) {
                this.serialText.setVisibility(View.GONE);
            } else {
                CrmContractProperty crmContractProperty2 = this.propertyMap.get(2);
                if (crmContractProperty2 == null || crmContractProperty2.visible != 1) {
                    this.serialText.setVisibility(View.GONE);
                } else {
                    this.serialText.setVisibility(View.VISIBLE);
                    this.serialText.setText(getString(R.string.contract_prop_number_title, crmContractDetailVo.contract.serialNumber));
                }
            }
            List<CrmContractProperty> propertyList = new ArrayList<>();
            // Built-in rows come first: start time (3) and end time (4), formatted with the
            // default date format and TimeUtils' time zone, or an empty string when the time is 0
            // or less; remark (51) follows. Server properties come after them. For example,
            // startTime 0 gives value "", so the factory drops that row unless it carries an
            // option.
            propertyList.add(createProperty(3, getString(R.string.contract_prop_stime), crmContractDetailVo.contract.startTime > 0 ? TimeUtils.formatTime(crmContractDetailVo.contract.startTime, DateFormats.DEFAULT_FORMAT, TimeUtils.getTimeZone()) : "", 2, 1, 2));
            propertyList.add(createProperty(4, getString(R.string.contract_prop_etime), crmContractDetailVo.contract.endTime > 0 ? TimeUtils.formatTime(crmContractDetailVo.contract.endTime, DateFormats.DEFAULT_FORMAT, TimeUtils.getTimeZone()) : "", 2, 1, 2));
            propertyList.add(createProperty(51, getString(R.string.contract_prop_mark), crmContractDetailVo.contract.remark, 2, 1, 0));
            if (crmContractDetailVo.properties != null) {
                propertyList.addAll(crmContractDetailVo.properties);
            }
            if (CollectionUtils.isNotEmpty(propertyList)) {
                this.propView.setVisibility(View.VISIBLE);
                // The factory runs for each row; returning null leaves that row out.
                this.propView.renderTextRows(propertyList, new OrderWidgetFactory<CrmContractProperty>() {
                    @Override
                    public ItemDisplayOptions createWidget(CrmContractProperty crmContractProperty3) {
                        ItemDisplayOptions itemDisplayOptions;
                        // Visibility and the shown title come from the configured property with
                        // the same propId, not from the row. Built-in row names are therefore
                        // replaced by the configured names.
                        CrmContractProperty crmContractProperty4 = CrmContractDetailActivity.this.propertyMap.get(crmContractProperty3.propId);
                        if (crmContractProperty4 == null || crmContractProperty4.visible != 1) {
                            return null;
                        }
                        // Rows with neither an option nor a value are skipped.
                        if (crmContractProperty3.option == null && TextUtils.isEmpty(crmContractProperty3.value)) {
                            return null;
                        }
                        ItemDisplayOptions itemDisplayOptions2 = new ItemDisplayOptions();
                        itemDisplayOptions2.title = crmContractProperty4.name;
                        // Option-typed properties show the option's label instead of the raw value
                        if (crmContractProperty3.valueType == 4) {
                            itemDisplayOptions = itemDisplayOptions2;
                            itemDisplayOptions.subtitle = crmContractProperty3.option != null ? crmContractProperty3.option.label : crmContractProperty3.value;
                        } else {
                            itemDisplayOptions = itemDisplayOptions2;
                            itemDisplayOptions.subtitle = crmContractProperty3.value;
                        }
                        return itemDisplayOptions;
                    }
                });
            } else {
                this.propView.setVisibility(View.GONE);
            }
            // Property 52 gates the picture block; even when it is visible, showPictures hides the
            // block if there are no pictures.
            if (isOrderPropVisible()) {
                this.pictureLayout.setVisibility(View.VISIBLE);
                showPictures(crmContractDetailVo.pictures);
                return;
            }
            this.pictureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the linked-order block; nothing happens unless onResume2 found both the
     * divider and the order info view.
     */
    protected void bindOrderLine(CrmOrderLineVo crmOrderLineVo) {
        if (this.dividerView != null && this.orderInfoView != null) {
            if (crmOrderLineVo == null) {
                this.dividerView.setVisibility(View.GONE);
                this.orderInfoView.setVisibility(View.GONE);
                return;
            }
            // The status image is set from the order's status before the block is made visible.
            CrmStatusBinder.bindStatus(this.orderImage, crmOrderLineVo.order.status);
            this.dividerView.setVisibility(View.VISIBLE);
            this.orderInfoView.setVisibility(View.VISIBLE);
            // price stays null if formatting throws WrappedException, and setText(null) then shows
            // empty text. For example, a stored price of 12345 shows as 123.45 after the money
            // symbol.
            String price = null;
            try {
                // Price is stored in cents
                price = getString(R.string.money_symbol) + NumberUtils.formatTwoDecimals(NumberUtils.divide(crmOrderLineVo.order.price, 100.0d));
            } catch (WrappedException e) {
            }
            String snumber = crmOrderLineVo.order.snumber;
            // The ordered time uses the same format and time zone as the contract dates.
            String orderedTime = TimeUtils.formatTime(crmOrderLineVo.order.orderedTime, DateFormats.DEFAULT_FORMAT, TimeUtils.getTimeZone());
            this.contractNumText.setText(price);
            CustomerViewUtils.setCustomerName(crmOrderLineVo.customer, this.customerText);
            this.numberText.setText(snumber);
            this.dateText.setText(orderedTime);
        }
    }

    /**
     * Builds a new popup on each call from the menu string array and switches the right icon to
     * its expanded form while the popup is open. Dismissal and selection both restore the
     * collapsed icon.
     */
    private void showMenu(View view) {
        this.titleBar.setRightItemResource(0, R.drawable.menu_expand);
        String[] stringArray = getResources().getStringArray(R.array.crm_contract_detail_menu);
        this.menuPopup = new StringListPopup(this, stringArray);
        this.menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CrmContractDetailActivity.this.titleBar.setRightItemResource(0, R.drawable.v3_public_menu_shrink);
            }
        });
        this.menuPopup.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                // Position 0 opens the editor and 1 asks to delete; any other position only closes
                // the menu.
                switch (position) {
                    case 0:
                        CrmContractDetailActivity.this.openEditPage();
                        break;
                    case 1:
                        CrmContractDetailActivity.this.confirmDelete();
                        break;
                }
                CrmContractDetailActivity.this.titleBar.setRightItemResource(0, R.drawable.v3_public_menu_shrink);
                if (CrmContractDetailActivity.this.menuPopup != null && CrmContractDetailActivity.this.menuPopup.isShowing()) {
                    CrmContractDetailActivity.this.menuPopup.dismiss();
                }
            }
        });
        // The x offset moves the popup left by its reported width, back right by the anchor width,
        // then 14 px further left, lining the popup's right edge 14 px inside the anchor's right
        // edge.
        this.menuPopup.showAsDropDown(view, (-this.menuPopup.getWidth()) + view.getWidth() + (-14), 0);
    }

    /**
     * A two-button dialog; only the positive button starts deleteContract.
     */
    private void confirmDelete() {
        new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.TWO).setMessage(getString(R.string.contract_delete_promote)).setPositiveText(getString(R.string.yes)).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrmContractDetailActivity.this.deleteContract();
            }
        }).setNegativeText(getString(R.string.no)).create().show();
    }

    /**
     * Shows a progress message, then deletes by contractId. The callback is ignored once the
     * activity is finishing or destroyed, and its handling is posted to the UI thread.
     */
    protected void deleteContract() {
        showProgressMessage(getString(R.string.contract_deleting_promote));
        ContractListDataHelper.deleteContract(this.contractId, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
                final BaseActivity baseActivity = CrmContractDetailActivity.this;
                if (!baseActivity.isFinishing() && !baseActivity.isActivityDestroyed()) {
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CrmContractDetailActivity.this.dismissLoadingSafely();
                            if (callbackInfo.error) {
                                // A contract that was already deleted only shows a toast and keeps
                                // the screen open. Other errors show the message for their code.
                                // Success closes the screen.
                                if (callbackInfo.errorCode == CommonConstants.ErrorCodes.DELETED) {
                                    CrmContractDetailActivity.this.showToast(R.string.error_rpct_ct_has_been_deleted);
                                    return;
                                } else {
                                    new ErrorMessages().showErrorToast(baseActivity, callbackInfo.errorCode);
                                    return;
                                }
                            }
                            CrmContractDetailActivity.this.finish();
                        }
                    });
                }
            }
        });
    }

    private void openEditPage() {
        // Hands the bound detail and the loadOrder flag to the contract editor.
        ContractNavigator.startContractEdit(this, this.contractVo, this.loadOrder);
    }

    /**
     * Checks property 52, the one that gates the picture block.
     */
    private boolean isOrderPropVisible() {
        CrmContractProperty crmContractProperty = this.propertyMap.get(52);
        return crmContractProperty != null && crmContractProperty.visible == 1;
    }

    /**
     * Rebuilds propertyMap from the configured properties, or leaves it empty when none are
     * returned, so visibility changes apply on each load; a later duplicate propId replaces an
     * earlier one. It then picks the direct task when showContractDetail is true, otherwise the
     * action-301 query that chains into the task.
     */
    public void loadContract(long id, boolean pullRefresh) {
        this.loaded = true;
        List<CrmContractProperty> allProperties = CrmContractBuildView.getAllProperties();
        if (allProperties != null) {
            this.propertyMap = new SparseArray<>(allProperties.size());
            for (CrmContractProperty crmContractProperty : allProperties) {
                this.propertyMap.put(crmContractProperty.propId, crmContractProperty);
            }
        } else {
            this.propertyMap = new SparseArray<>(0);
        }
        if (this.showContractDetail) {
            startLoadTask(id, false, pullRefresh);
        } else {
            requestContract(id, pullRefresh);
        }
    }

    public void requestContract(long id, boolean pullRefresh) {
        // Mode 1 marks a pull refresh and 2 a normal load; onTaskResult turns the mode back into
        // the flag.
        dispatchAction(301, pullRefresh ? 1 : 2, Long.valueOf(id));
    }

    /**
     * Cancels any running task, shows the loading state for non-pull loads, then starts a task
     * with the current loadOrder. hasData lets the task's error handling know whether data is
     * already on screen.
     */
    public void startLoadTask(long id, boolean hasData, boolean pullRefresh) {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        if (!pullRefresh) {
            showLoadingState();
        }
        this.loadTask = new ContractLoadTask(this.loadOrder, hasData, pullRefresh);
        this.loadTask.execute(new Long[]{Long.valueOf(id)});
    }

    /**
     * Second step of the action-301 path: a successful result is bound at once, then
     * ContractLoadTask always runs, with hasData true only when that binding happened. For
     * example, a failed query still starts the task with hasData false, so its own error can show
     * the progress view.
     */
    protected void handleLoadResult(OnReturnResultWithCode<CrmContractDetailVo> result, boolean pullRefresh) {
        boolean hasData;
        if (result.error) {
            hasData = false;
        } else {
            setContractDetail(result.data);
            hasData = true;
        }
        startLoadTask(this.contractId, hasData, pullRefresh);
    }

    /**
     * Builds a built-in row (builtIn = 1); option is not set here.
     */
    protected CrmContractProperty createProperty(int propId, String name, String value, int style, int visible, int valueType) {
        CrmContractProperty crmContractProperty = new CrmContractProperty();
        crmContractProperty.propId = propId;
        crmContractProperty.value = value;
        crmContractProperty.visible = visible;
        crmContractProperty.valueType = valueType;
        crmContractProperty.name = name;
        crmContractProperty.style = style;
        crmContractProperty.builtIn = 1;
        return crmContractProperty;
    }

    /**
     * Replaces all pictures, and a single picture gets free sizing. A null or empty list hides the
     * layout and clears it.
     */
    void showPictures(List<ImJsonParser.ImPictureOrFile> list) {
        if (list != null && list.size() > 0) {
            this.pictureLayout.removeAll();
            this.pictureLayout.setVisibility(View.VISIBLE);
            this.pictureLayout.setImageSizeFree(list.size() == 1);
            for (ImJsonParser.ImPictureOrFile imPictureOrFile : list) {
                this.pictureLayout.add(imPictureOrFile);
            }
            return;
        }
        this.pictureLayout.setVisibility(View.GONE);
        this.pictureLayout.removeAll();
    }

    /**
     * Action 301 queries the detail for the id in args[0]; any other action returns null.
     */
    @Override
    public Object runTask(int action, int mode, Object... args) {
        OnReturnResultWithCode<CrmContractDetailVo> result;
        switch (action) {
            case 301:
                result = ContractListDataHelper.queryContractDetail(((Long) args[0]).longValue());
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    @Override
    public void onTaskResult(int action, int mode, Object result) {
        super.onTaskResult(action, mode, result);
        switch (action) {
            case 301:
                // Mode 1, set by requestContract, means pull refresh.
                boolean pullRefresh = mode == 1;
                handleLoadResult(result == null ? null : (OnReturnResultWithCode) result, pullRefresh);
                return;
            default:
                return;
        }
    }

    @Override
    public void onTaskPreExecute(int action, int mode) {
        super.onTaskPreExecute(action, mode);
    }

    /**
     * A successful ContactEvent marks the screen stale; the reload waits for onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactEvent contactEvent) {
        if (contactEvent != null && contactEvent.success) {
            this.refreshNeeded = true;
        }
    }

    // Reload on resume when the linked order was changed elsewhere
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IndexedOrderLine indexedOrderLine) {
        if (indexedOrderLine != null && this.contractVo != null) {
            // For index 2, the event's order must match the server id of the order line that is
            // shown.
            if (indexedOrderLine.index == 2 && this.contractVo.orderLine != null && indexedOrderLine.line != null && indexedOrderLine.line.order.serverId == this.contractVo.orderLine.order.serverId) {
                this.refreshNeeded = true;
            } else if (indexedOrderLine.index == 3 && indexedOrderLine.line != null && indexedOrderLine.line.order.serverId == this.contractVo.contract.orderId) {
                this.refreshNeeded = true;
            }
        }
    }
}
