/*
 * Shows the detail page of one store product and serves as the base class for concrete detail
 * screens. The launching intent supplies a Product or just its id. The page builds a
 * pull-to-refresh scroll view around a subclass-supplied content view and loads the product and
 * its service info from StoreService3 or ProfessionStoreService. Results go to the abstract
 * showProduct and showServiceInfo. An asynchronous admin check sets isManager, which together with
 * the profession switch and the product type decides whether buying is enabled or a
 * privilege-request headline is shown. Network callbacks move to the UI thread and stop if the
 * activity is already destroyed. The EventBus registration made in onCreate and removed in
 * onDestroy lets posted StoreModelBase events trigger a reload.
 */
package com.garsadex.pocket.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_OprtManGetPublicMsgRsp;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.activity.chooser.style.ListStyle;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.constants.StoreAdminHelper;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ProfessionStorePara;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.model.StoreModelBase;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.ProfessionStoreService;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshScrollView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Subclasses must supply getLayoutResId, createContentView, showProduct and showServiceInfo, and
 * may hook in through onPostInit, initSubviews, isUiReady, applyImMode and openPurchase;
 * storeDetailView is never assigned in this class, so every use of it here is null-checked.
 */
public abstract class BaseStoreDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Id read from the "extra_product_id" extra; it is what gets loaded when no Product parcel was
     * passed in.
     */
    protected String productId;
    /**
     * Taken from the parcel's function when a product is given, otherwise parsed from
     * "extra_product_type" only when that extra is non-empty, so it can stay UNKNOWN.
     */
    public ProductType productKind = ProductType.UNKNOWN;
    /**
     * Passed as the product name to service-info loading when no product object exists.
     */
    public String productType = "";

    /**
     * Set from the "product_info" parcel here; products fetched by loadProductFromNet are handed
     * to showProduct and are not written to this field by this class.
     */
    protected Product product;
    protected TitleBar titleBar;
    /**
     * Blocks overlapping fetchServiceInfo calls; set before a request and cleared on error or
     * after the result has been shown.
     */
    private boolean serviceLoading;
    /**
     * The subclass view from createContentView; it is hidden while a load with the loading state
     * runs and shown again on success.
     */
    private View contentView7;
    /**
     * Tap-to-retry view; it is shown after a failed load with the loading state, and tapping it
     * runs reload.
     */
    private View retryView;
    protected AttachmentGridAdapter adapter;
    protected PullToRefreshScrollView pullRefreshView;

    protected LinearLayout buyApplyLayout;
    protected TextView headlineView;

    protected LinearLayout buyProbateLayout;
    protected TextView buyTextView;
    protected LinearLayout probateLayout;
    protected TextView probateTextView;
    protected StoreDetailTextView storeDetailView;
    protected TextView tipView;
    /**
     * 是否需要从Im跳转过来
     */
    protected boolean fromIm;
    protected View footerView;

    /**
     * Starts from the "extra_is_manager" extra and is overwritten when an admin check succeeds; a
     * failed check keeps the earlier value.
     */
    public boolean isManager;

    /**
     * Last service info delivered to the load callback, possibly null; its persons list feeds
     * openPurchase.
     */
    public ServerItemInfo serverItemInfo;

    protected RecyclerView recyclerView;

    /**
     * Number dialled by the title bar's right button; it is filled from preferences in
     * loadServicePhone and may later be replaced by the server value in fetchStorePhone.
     */
    private String servicePhone;

    /**
     * Class from the "extra_return_when_bought" extra, forwarded unchanged to the submit-order
     * screen.
     */
    protected Class returnWhenBoughtClass;

    /**
     * Created when the activity is constructed on the main thread, so delayed runnables posted
     * here run on the UI thread and may touch views.
     */
    protected Handler handler = new Handler();

    /**
     * Setup order matters here: setContentView must come before any findViewById, the intent
     * extras must be read before views that test product, and initSubviews runs after initViews
     * has added the content view. Only then is the first product rendered, the phone numbers
     * resolved and the EventBus subscription made, after which the first network load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_detail_activity);
        // finish() inside readIntentExtras only schedules closing the activity, so the rest of
        // onCreate still runs after it.
        readIntentExtras();
        onPostInit();
        initViews();
        initToolbar();
        // 子类的 subviews 依赖 initViews 中创建的内容视图
        initSubviews();

        // Renders the product from the intent right away, even when it is null, before any network
        // data arrives.
        showProduct(product, true);
        refreshProfessionStatus();
        bindDetailClick();

        loadServicePhone();
        fetchStorePhone();
        // 注册event
        EventBus.getDefault().register(this);
        pullRefreshView.onPullDownRefreshComplete();

        // With a parcelled product the page can already be drawn, so the admin check only decides
        // when a quiet reload and the buy-row update happen; both the success and the error path
        // run them.
        if (product != null) {
            // 获取后台是否管理员
            StoreAdminHelper.loadStoreAdmin(new LoadCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    isManager = result;
                    refreshProductData();
                    updateBuyVisibility();
                }

                @Override
                public void onError(int errorCode, String message) {
                    refreshProductData();
                    updateBuyVisibility();
                }
            });
        } else {
            showError("");
            StoreAdminHelper.loadStoreAdmin(new LoadCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    isManager = result;
                    loadWithoutProduct();
                }

                @Override
                public void onError(int errorCode, String message) {
                    loadWithoutProduct();
                }
            });
        }

        // In profession mode the price area and the title bar's right view, the customer-service
        // button styled in initToolbar, are hidden.
        if (StorePermissionHelper.isProfessionEnabled()) {
            storeDetailView.hidePriceLayout();
            View v = titleBar.getRightView(0);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        if (fromIm) {
            applyImMode();
        }

    }

    /**
     * The admin callback may arrive off the UI thread, so the work is posted with runOnUiThread.
     * The product is loaded with the loading state, so content is hidden and retry appears on
     * failure. The scroll back to the top is delayed 400 ms for managers and 600 ms otherwise.
     */
    private void loadWithoutProduct() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadProductFromNet(productId, true);
                loadServiceInfo(productId, productType);
                long delay = 400;
                if (!isManager) {
                    delay = 600;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                    }
                }, delay);
            }
        });
    }

    public Class getReturnWhenBoughtClass() {
        return returnWhenBoughtClass;
    }

    protected void setRetryVisible(boolean visible) {
        retryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Retry path: the admin check is started but not awaited, so the buy-row update triggered by
     * the product load uses whatever isManager holds at that moment.
     */
    protected void reload() {
        retryView.setVisibility(View.GONE);
        StoreAdminHelper.loadStoreAdmin(new LoadCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                BaseStoreDetailActivity.this.isManager = result;
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
        loadProductFromNet(productId, true);
        loadServiceInfo(productId, productType);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Used when the page is opened from IM: the price area, the profession on/off switch and the
     * title bar's right view are all hidden.
     */
    protected void applyImMode() {
        storeDetailView.hidePriceLayout();
        storeDetailView.hideProfessionOnOff();
        View v = titleBar.getRightView(0);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * The unregister pairs with the register in onCreate, so no EventBus events reach this
     * activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.shutdownExecutor();
        }

        // 反注册event
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs only when a product object exists: after 300 ms it reloads the product quietly (no
     * loading state) and fetches its service info, then 500 ms later scrolls the page to the top,
     * about 800 ms after the admin callback.
     */
    private void refreshProductData() {
        if (product != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadProduct(product.productId);
                    loadServiceInfo(product.productId, product.getFunctionName());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                        }
                    }, 500);
                }
            }, 300);
        }
    }

    /**
     * The preference key depends on whether the session is a private cloud; a missing or empty
     * stored value falls back to the bundled custom_phone string.
     */
    private void loadServicePhone() {
        PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
        if (AppSession.isPrivateCloud()) {
            servicePhone = kvStore.getString("store_phone_private");
        } else {
            servicePhone = kvStore.getString("store_phone");
        }
        if (TextUtils.isEmpty(servicePhone)) {
            servicePhone = getString(R.string.custom_phone);
        }
    }

    /**
     * Finds the shared views, calls the subclass's createContentView once and puts it inside the
     * pull-to-refresh scroll view, then builds the privilege headline; this is also why
     * createContentView runs after onPostInit but before initToolbar.
     */
    public void initViews() {

        buyApplyLayout = (LinearLayout) findViewById(R.id.ll_buy_apply);
        headlineView = (TextView) findViewById(R.id.textViewHeadline);
        buyProbateLayout = (LinearLayout) findViewById(R.id.ll_buy_probate);
        buyTextView = (TextView) findViewById(R.id.txt_buy);

        probateLayout = (LinearLayout) findViewById(R.id.ll_probate);
        probateTextView = (TextView) findViewById(R.id.txt_probate);

        retryView = findViewById(R.id.tv_touch_to_retry);
        retryView.setOnClickListener(this);
        pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.pull_view);
        pullRefreshView.getRefreshableView().setBackgroundResource(R.color.activity_bg2);
        contentView7 = createContentView();
        pullRefreshView.getRefreshableView().addView(contentView7);
        pullRefreshView.getRefreshableView().setFillViewport(true);
        pullRefreshView.setPullRefreshEnabled(true);
        // Pulling down reloads the product quietly together with its service info, but only when a
        // product object is set; pulling up does nothing.
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (product != null) {
                    loadProduct(product.productId);
                    loadServiceInfo(product.productId, product.getFunctionName());
                }
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        // Only the apply_privile part of the headline is coloured: with "Need access?" and "Apply"
        // the text is "Need access? Apply", start is 13 and end is 18. indexOf finds the first
        // match, so if the prefix itself contained the apply text, that earlier occurrence would
        // be coloured instead.
        String prePart = getString(R.string.apply_privile);
        String applyPrefx = getString(R.string.ask_for_store_privilege) + " " + prePart;
        int start = applyPrefx.indexOf(prePart);
        int end = start + prePart.length();
        SpannableStringBuilder sb = new SpannableStringBuilder(applyPrefx);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.workflow_link_text_color));
        sb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        headlineView.setText(sb);
        // When the page was opened with only an id, the buy row is first decided once
        // loadProductFromNet succeeds.
        if (product != null) {
            updateBuyVisibility();
        }
    }

    /**
     * Profession mode hides both the headline and the buy row. Otherwise a non-manager viewing a
     * product of type 2 gets the headline, which opens the store-privilege workflow, and the buy
     * button is disabled. Every other case hides the headline and enables buying. The work is
     * posted to the UI thread because network callbacks call this.
     */
    protected void updateBuyVisibility() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StorePermissionHelper.isProfessionEnabled()) {
                    headlineView.setVisibility(View.GONE);
                    buyApplyLayout.setVisibility(View.GONE);
                } else {
                    if (!isManager) {
                        if (product != null && 2 == product.type) {
                            // 没有权限，显示headline
                            headlineView.setVisibility(View.VISIBLE);
                            buyApplyLayout.setVisibility(View.VISIBLE);
                            headlineView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppRouter.WorkflowIntents.startStorePrivilege(BaseStoreDetailActivity.this, "-13", "");
                                }
                            });
                            if (storeDetailView != null) {
                                storeDetailView.setBuyButton(false);
                            }
                            return;
                        }
                    }
                    headlineView.setVisibility(View.GONE);
                    buyApplyLayout.setVisibility(View.GONE);
                    if (storeDetailView != null) {
                        storeDetailView.setBuyButton(true);
                    }
                }
            }
        });
    }

    /**
     * Layout id handed to TitleBar.create in initToolbar.
     */
    public abstract int getLayoutResId();

    /**
     * The right view at index 0 is a TextView; it gets grey text, a size from toolbar_item_17dp in
     * pixels and a phone icon on its left. Clicks on the title bar views reach onClick, where the
     * right one dials servicePhone.
     */
    public void initToolbar() {
        titleBar = TitleBar.create(this, this, this, this, getLayoutResId(), this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.custom_service);
        TextView tv = (TextView) titleBar.getRightView(0);
        if (tv != null) {
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.toolbar_item_17dp));
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.v3_public_toolbar_phone), null, null, null);
        }
    }

    /** Runs after the intent extras are read and before the content view is created. */
    protected void onPostInit() {
    }

    // 初始化 subviews
    protected void initSubviews() {

    }

    /**
     * Fails fast when neither a product parcel nor an id is present: it logs and finishes without
     * reading the type or return-class extras. When both are present, the parcel's function
     * decides productKind and productType.
     */
    public void readIntentExtras() {
        product = getIntent().getParcelableExtra("product_info");
        productId = getIntent().getStringExtra("extra_product_id");
        fromIm = getIntent().getBooleanExtra("extra_form_im", false);
        isManager = getIntent().getBooleanExtra("extra_is_manager", false);
        if (product == null && TextUtils.isEmpty(productId)) {
            AppLogger.debug("BaseStoreDetailActivity", "productInfo is null");
            finish();
        } else {
            if (product != null) {
                productKind = product.getFunction();
                productType = product.getFunctionName();
            } else {
                this.productType = getIntent().getStringExtra("extra_product_type");
                if (!TextUtils.isEmpty(productType)) {
                    this.productKind = Product.parseFunction(productType);
                }
            }
            returnWhenBoughtClass = (Class) getIntent().getSerializableExtra("extra_return_when_bought");
        }
    }

    /**
     * Back closes the page, the right title view dials customer service, and the retry view
     * reloads; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                callServicePhone();
                break;
            case R.id.tv_touch_to_retry:
                reload();
                break;
            default:
                break;
        }
    }

    /**
     * Uses whichever number servicePhone holds at tap time, so a server number fetched after
     * startup takes effect without further wiring.
     */
    private void callServicePhone() {
        IntentUtils.confirmDialPhoneWithTitle(this, getString(R.string.store_callservice_phone), servicePhone);
    }

    /**
     * Does nothing when the subclass has not set storeDetailView by this point in onCreate.
     */
    private void bindDetailClick() {
        if (storeDetailView != null) {
            storeDetailView.setClickListener(new OnViewClickCallback() {
                @Override
                public void onClick(View view) {
                    openPurchase();
                }
            });
        }
    }

    /**
     * The persons from the last service info are copied into a new list, which is empty when there
     * is no info or no persons, and passed with the current product and returnWhenBoughtClass to
     * the submit-order screen.
     */
    protected void openPurchase() {
        ArrayList<PersonInfo> psnInfos = new ArrayList<>();
        if (serverItemInfo != null && CollectionUtils.isNotEmpty(serverItemInfo.persons)) {
            psnInfos.addAll(serverItemInfo.persons);
        }
        AppRouter.StoreIntents.startSubmitOrder(BaseStoreDetailActivity.this, product, psnInfos, returnWhenBoughtClass);
    }

    /**
     * Quiet reload: content stays visible and a failure only shows a toast.
     */
    public void loadProduct(String productId) {
        loadProductFromNet(productId, false);
    }

    /**
     * With withLoading, content is hidden first and onRefresh runs on both outcomes; a success
     * also starts a coupon load, and a failure shows retry. Without it, a failure shows a resolved
     * error toast. Either way the pull spinner is completed and showProduct and
     * refreshProfessionStatus run; only a success updates the buy row.
     */
    public void loadProductFromNet(String productId, final boolean withLoading) {
        AppLogger.debug("BaseStoreDetailActivity", "loadNet productId:" + productId);
        if (withLoading) {
            contentView7.setVisibility(View.GONE);
            showError("");
        }
        StoreService3.loadProduct(productId, new LoadCallback<Product>() {
            @Override
            public void onSuccess(final Product product) {
                AppLogger.debug("BaseStoreDetailActivity", "loadNet productId success");
                if (withLoading) {
                    // The fetched coupon list is not used here; only a failure is logged.
                    StoreService3.loadCoupons(null, new LoadCallback<List<Coupon>>() {
                        @Override
                        public void onSuccess(List<Coupon> obj) {
                        }

                        @Override
                        public void onError(int error, String desc) {
                            AppLogger.debug("BaseStoreDetailActivity", "getCouponLists failed  error = " + error + " message : " + desc);
                        }
                    }, false);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        if (withLoading) {
                            onRefresh();
                        }
                        contentView7.setVisibility(View.VISIBLE);
                        pullRefreshView.onPullDownRefreshComplete();
                        showProduct(product, true);
                        refreshProfessionStatus();
                        updateBuyVisibility();
                    }
                });
            }

            @Override
            public void onError(int error, final String desc) {
                AppLogger.debug("BaseStoreDetailActivity", "loadNet productId failed error:" + error + " message:" + desc);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        if (!withLoading) {
                            showCenterToast(new ErrorMessages().resolveErrorMessage(BaseStoreDetailActivity.this, error, desc));
                        } else {
                            onRefresh();
                            setRetryVisible(true);
                        }
                        pullRefreshView.onPullDownRefreshComplete();
                        // The failure is reported to the subclass as showProduct(null, false), so
                        // subclasses must handle a null product.
                        showProduct(null, false);
                        refreshProfessionStatus();
                    }
                });
            }
        });
    }

    /**
     * Called with the intent product (which may be null) and true in onCreate, with each fetched
     * product and true, and with null and false after a failed fetch.
     */
    public abstract void showProduct(Product product, boolean success);

    /**
     * Receives the loaded info, null when profession mode skips type-2 products, and null after
     * the profession switch is turned off.
     */
    public abstract void showServiceInfo(ServerItemInfo serverItemInfo);

    /**
     * Always asks for the loading variant of the service-info request.
     */
    public void loadServiceInfo(String productId, String productName) {

        fetchServiceInfo(productId, productName, true);
    }

    /**
     * Subclasses may return false to stop the success callback from posting showServiceInfo;
     * serverItemInfo is still stored.
     */
    public boolean isUiReady() {
        return true;
    }

    /**
     * Returns at once while a request is in flight. In profession mode a type-2 product never
     * reaches the network: the callback is called directly with null on the caller's thread. Other
     * products, or a missing product, are looked up by name in ProfessionStoreService. Outside
     * profession mode StoreService3 is asked by product id.
     */
    public void fetchServiceInfo(String productId, String productName, final boolean withLoading) {
        if (serviceLoading) {
            return;
        }

        serviceLoading = true;
        final LoadCallback<ServerItemInfo> callback = new LoadCallback<ServerItemInfo>() {

            @Override
            public void onSuccess(final ServerItemInfo serviceInfo) {
                AppLogger.debug("BaseStoreDetailActivity", "loadServiceInfo  success");
                serverItemInfo = serviceInfo;
                if (isUiReady()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Showing the info and clearing the flag happen only while the
                            // activity is still alive.
                            if (!isActivityDestroyed()) {

                                showServiceInfo(serviceInfo);
                                serviceLoading = false;
                            }
                        }
                    });
                }

            }

            @Override
            public void onError(final int error, final String desc) {
                serviceLoading = false;
                AppLogger.debug("BaseStoreDetailActivity", "loadServiceInfo  failed error:" + error + " message:" + desc);
            }
        };
        if (StorePermissionHelper.isProfessionEnabled()) {
            if (product != null) {
                if (product.type == 2) {
                    callback.onSuccess(null);
                } else {
                    ProfessionStoreService.getServiceInfo(this, productName, callback);
                }
            } else {
                ProfessionStoreService.getServiceInfo(this, productName, callback);
            }
        } else {
            StoreService3.loadServiceInfo(productId, callback, withLoading);
        }
    }

    /**
     * Called once from initViews; the returned view becomes the scrollable body of the page.
     */
    public abstract View createContentView();

    /**
     * Never returns null: a null product or an empty picture list yields an empty list. Otherwise
     * it keeps only non-null entries whose typeInfo is "picture" and whose value is set; for
     * example [picture A, null, video B, picture with null value] gives [A].
     */
    public List<StoreAttachment> getPictureAttachments(Product product) {
        List<StoreAttachment> filter = new ArrayList<StoreAttachment>();
        if (product == null || !CollectionUtils.isNotEmpty(product.getPictureList())) {
            return filter;
        } else {
            for (StoreAttachment att : product.getPictureList()) {
                if (att != null && "picture".equals(att.typeInfo) && att.value != null) {
                    filter.add(att);
                }
            }
            return filter;
        }
    }


    /**
     * On success the first entry of store_phones replaces servicePhone. An error, a null response
     * or an empty list is only logged and the number from preferences stays. Nothing runs once the
     * activity is destroyed or finishing.
     */
    private void fetchStorePhone() {
        ContactService.loadStorePhone(new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }
                        if (info.error) {
                            AppLogger.debug("BaseStoreDetailActivity", "get service number return error:  "
                                    + new ErrorMessages().resolveErrorString(BaseStoreDetailActivity.this, info.errorCode) + "  (" + info.errorCode + ")");
                            return;
                        } else {
                            PB_OprtManGetPublicMsgRsp rsp = (PB_OprtManGetPublicMsgRsp) info.data;
                            if (rsp != null) {
                                List<String> storephoneList = rsp.store_phones;
                                if (storephoneList != null && storephoneList.size() > 0) {
                                    servicePhone = storephoneList.get(0);
                                } else {
                                    AppLogger.debug("BaseStoreDetailActivity", "rsp.phones == " + rsp.phones);
                                }
                            } else {
                                AppLogger.debug("BaseStoreDetailActivity", "rsp == null");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the product's configs by name and uses only the first one: an info value of 1 shows
     * the kaiqi text, any other value shows close, and the item and its row become visible with
     * the listener attached. A null or empty list, or an error, leaves the views untouched.
     */
    @SuppressWarnings("unused")
    protected void bindConfigItem(String productName, final TextFieldView item, final View itemView, final View.OnClickListener listener) {
        StoreService3.loadProductConfigs(productName, new LoadCallback<List<ProductConfig>>() {
            @Override
            public void onSuccess(final List<ProductConfig> productConfigs) {
                if (isActivityDestroyed() || isFinishing() || productConfigs == null) {
                    return;
                }
                BaseStoreDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (productConfigs != null && productConfigs.size() > 0) {
                            ProductConfig config = productConfigs.get(0);
                            item.setVisibility(View.VISIBLE);
                            itemView.setVisibility(View.VISIBLE);
                            if (config.info == 1l) {
                                item.setTextItemValue(R.string.kaiqi);
                            } else {
                                item.setTextItemValue(R.string.close);
                            }
                            item.setOnClickListener(listener);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String des) {

            }
        });
    }

    @Subscribe
    public void onEventMainThread(StoreModelBase storeModelBase) {
        AppLogger.debug("BaseStoreDetailActivity", "onEventMainThread ProductEvent");
        if (product != null) {
            loadProduct(product.productId);
            loadServiceInfo(product.productId, product.getFunctionName());
        }
    }

    /**
     * Same as the five-argument form with no starting page index.
     */
    public static void startContactChooser(Activity activity, String title, boolean needAll, List<Contact> chooseContacts) {
        startContactChooser(activity, title, needAll, chooseContacts, null);
    }

    /**
     * Clears the application-wide roster chooser, chooser params and pending groups before each
     * launch. needAll adds an all-members group; otherwise the given contacts, or an empty list
     * when null, are preselected. The page index is set only when current is non-null, and the
     * built params travel in the "choose_param" extra.
     */
    public static void startContactChooser(Activity activity, String title, boolean needAll, List<Contact> chooseContacts, Integer current) {
        if (chooseContacts == null) {
            chooseContacts = new ArrayList<>();
        }
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();

        MoaApplication.getInstance2().getRosterChooser().reset();
        ChooserParamHolder.resetAll();
        if (MoaApplication.getInstance2().getPendingGroups() != null) {
            MoaApplication.getInstance2().getPendingGroups().clear();
        }
        if (MoaApplication.getInstance2().getRosterChooser() != null) {
            MoaApplication.getInstance2().getRosterChooser().clear();
        }
        if (needAll) {
            MoaApplication.getInstance2().getPendingGroups().add(
                    ChooserFragmentFactory.createAllMembersGroup(activity));
        } else {
            if (MoaApplication.getInstance2().getRosterChooser() != null) {
                MoaApplication.getInstance2().getRosterChooser().setSelected(chooseContacts);
            }
        }
        builder.setChooseType(ChooserType.TYPE_CHOOSE_CUSTOMIZE)
                .setMaxNum(0)
                .setChoiceMode(false)
                .setEnabled(false)
                .setActivity(activity)
                .setConfirmRequired(false)
                .setEnableSearch(true)
                .setEnableFilter(true)
                .setListStyle(ListStyle.TYPE_DEFAULT).setSelectionType(ContactCheckState.TYPE_NONE).setTitle(title);

        if (current != null) {
            builder.setPageIndex(current);
        }

        Intent intent = new Intent(activity,
                CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", true);
        activity.startActivity(intent);
    }

    /**
     * 服务是否可用
     */
    public boolean isServiceAvailable(ServerItemInfo itemInfo) {
        // Compares against midnight of today, built by formatting the current time as a date and
        // parsing it back with 00:00:00; a ParseException leaves the bound at 0. Without persons
        // the service counts as available only when endTime is later than midnight, so an endTime
        // exactly at midnight gives false. With persons it counts as available when countExpiring
        // is above zero. A null itemInfo gives false.
        long dataTime = 0l;
        try {
            String sTime = TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT);
            dataTime = TimeUtils.parseTime(sTime + " 00:00:00", TimeUtils.DATE_TIME_FORMAT);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (itemInfo != null && (itemInfo.persons == null || itemInfo.persons.size() == 0)) {
            AppLogger.debug("BaseStoreDetailActivity", "endTIme:" + itemInfo.endTime + " server time:" + dataTime);
            if (itemInfo.endTime > dataTime) return true;
        } else if (itemInfo != null && itemInfo.persons != null && itemInfo.persons != null && itemInfo.persons.size() > 0) {
            int count = StoreTextHelper.countExpiring(itemInfo.persons);
            if (count > 0) return true;
        }
        return false;
    }

    /**
     * 刷新企业版状态
     */
    public void refreshProfessionStatus() {
        // Outside profession mode the on/off switch is always hidden. In profession mode the price
        // area is hidden, and the switch is hidden when there is no product or the product is of
        // type 3. Otherwise it reflects whether the product's mapped module is enabled and is
        // shown unless the page came from IM.
        if (StorePermissionHelper.isProfessionEnabled()) {
            if (storeDetailView != null) {
                storeDetailView.hidePriceLayout();
                if (product != null) {
                    if (product.type == 3) {
                        storeDetailView.hideProfessionOnOff();
                    } else {
                        boolean isOpen = StoreService3.isModuleEnabled(StoreModuleMapping.getModule(product.getFunctionName()));
                        storeDetailView.setProfessionOnOffStatus(isOpen);
                        storeDetailView.setProfessionOnOffClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The switch is read after the tap and treated as the requested
                                // state, so each failure path sets it back to the opposite value.
                                final boolean isOn = storeDetailView.getProfessionOnOffStatus();
                                ProfessionStorePara storePara = new ProfessionStorePara();
                                storePara.productName = product.getFunctionName();
                                storePara.status = isOn ? 1 : 0;
                                if (!NetChangeReciver.isNetworkAvailable()) {
                                    showCenterToastById(R.string.network_is_not_currently_available);
                                    storeDetailView.setProfessionOnOffStatus(!isOn);
                                } else {
                                    showProgressMessage(getString(isOn ? R.string.opening_now : R.string.closing));
                                    // On success the switch is set and the module status is pushed
                                    // to StoreService3's processor. Turning on refetches service
                                    // info, by object or by id and type; turning off clears it
                                    // with showServiceInfo(null). onRefresh runs after either.
                                    ProfessionStoreService.updateStatus(storePara, new ResultCallback<ProfessionStorePara>() {
                                        @Override
                                        public void onSuccess(final ProfessionStorePara t, List<ProfessionStorePara> data) {
                                            if (isFinishing() || isActivityDestroyed()) {
                                                return;
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    storeDetailView.setProfessionOnOffStatus(isOn);
                                                    ProductStatus productStatus = new ProductStatus(t.productName, isOn);
                                                    StoreService3.ProductStatusProcessor.process(StoreModuleMapping.getModule(productStatus.productName), productStatus, null);
                                                    if (isOn) {
                                                        //重新加载serverItem数据
                                                        if (product != null) {
                                                            loadServiceInfo(product.productId, product.getFunctionName());
                                                        } else {
                                                            loadServiceInfo(productId, productType);
                                                        }
                                                    } else {
                                                        showServiceInfo(null);
                                                    }
                                                    BaseStoreDetailActivity.this.onRefresh();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final int errorCode) {
                                            if (isFinishing() || isActivityDestroyed()) {
                                                return;
                                            }
                                            // On failure the progress message shows the localized
                                            // error, and the switch is reverted on the UI thread.
                                            BaseStoreDetailActivity.this.updateLoadingMessage(getLocalizedString(errorCode));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    storeDetailView.setProfessionOnOffStatus(!isOn);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                        if (!fromIm) {
                            storeDetailView.showProfessionOnOff();
                        } else {
                            storeDetailView.hideProfessionOnOff();
                        }
                    }
                } else {
                    storeDetailView.hideProfessionOnOff();
                }
            }
        } else {
            if (storeDetailView != null) {
                storeDetailView.hideProfessionOnOff();
            }
        }
    }

}
