/*
 * Edits an existing CRM product. A fresh start reads the product detail and id from the intent,
 * then chains three background loads: property definitions from local storage, the same
 * definitions from the network, then the product detail itself. Each result is applied on the main
 * thread only while the activity is still alive. Form state, saving and restoring it, submission,
 * exit handling and picker results all belong to CrmProductController. A ProductEditEvent on the
 * main thread closes the screen on success or shows an error toast, and a detail load that reports
 * the product deleted replaces the form with a disabled hint.
 */
package com.garsadex.pocket.crm_product.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.crm_product.controller.CrmProductController;
import com.garsadex.pocket.crm_product.event.ProductEditEvent;
import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.crm_product.vo.CrmProductDetailVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrmProductEditActivity extends BaseImageCacheActivity implements View.OnClickListener {
    // data
    private long productId;
    /**
     * Detail handed over in the intent extra crm_product_vo. It may be null; the form is then
     * never filled from the local or network properties, and null is passed on to the detail
     * fetch.
     */
    private CrmProductDetailVo productDetail;
    // controller
    private CrmProductController controller;
    //view
    private ScrollView scrollView;
    private TitleBar titleBar;
    /**
     * Bound to R.id.try_load and used only by showDeletedState to tell the user the product is
     * gone.
     */
    private TextView deleteHintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityUtils here and removed again in finish(), so the two calls stay
        // paired.
        ActivityUtils.addActivity(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_crm_product_new_create);
        // Registration must be undone in onDestroy; otherwise the bus keeps a reference to this
        // finished activity.
        EventBus.getDefault().register(this);
        setup();
        // Loading runs only on a fresh start; after recreation the controller rebuilds the form
        // from the bundle in onRestoreInstanceState instead of loading again.
        if (savedInstanceState == null) {
            loadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.controller.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.controller.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 初始化工作
     */
    private void setup() {
        readIntentExtras();
        initViews();
    }

    /**
     * 读取intent 数据
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        if (i != null) {
            this.productDetail = i.getParcelableExtra("crm_product_vo");
            // Reads the same intent a second time; -1 stands for a missing crm_product_id and is
            // still passed to CrmProductLineCache.fetchDetail.
            this.productId = getIntent().getLongExtra("crm_product_id", -1L);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // The left item is a cancel text and the right item a finish text; this activity is the
        // click listener, and onClick dispatches on view_title_left and view_title_right.
        titleBar = TitleBar.create(this, this, this, this,
                R.string.crm_product_edit, this,
                new Object[]{this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                        TextView.class, R.string.finish});
        this.controller = new CrmProductController(this);
        this.scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        this.deleteHintView = (TextView) this.findViewById(R.id.try_load);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        fetchProducts();
    }

    /**
     * 获取产品属性
     */
    private void fetchProducts() {
        new BackgroundTask2<Object, Object, CallbackInfo<CrmProduct2>>() {

            @Override
            protected CallbackInfo<CrmProduct2> doInBackground(Object[] params) {
                return fetchInBackground(params);
            }

            @Override
            protected void onPostExecute(CallbackInfo<CrmProduct2> crmProductCallbackInfo) {
                onResult(crmProductCallbackInfo);
            }

            protected CallbackInfo<CrmProduct2> fetchInBackground(Object... params) {
                return CrmProductSyncService.getPropLocal();
            }

            protected void onResult(CallbackInfo<CrmProduct2> result) {
                // onPostExecute is overridden to forward here, so the base task's own post-execute
                // work runs through this call.
                super.onPostExecute(result);
                // The activity may have been destroyed while the work ran; its views must not be
                // touched then.
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                // A usable local result is rendered without asking for the detail (needSummary
                // false). A null, failed or empty result hides the form and shows an error
                // instead. Both paths start the network fetch, so a later network result can still
                // fill the form.
                if (result != null && !result.error && CollectionUtils.isNotEmpty(result.dataList)) {
                    applyProductResult(result, false);
                    fetchProductSummary();
                } else {
                    scrollView.setVisibility(View.GONE);
                    showError("");
                    fetchProductSummary();
                }
            }
        }.execute();
    }

    /**
     * 网络获取产品属性
     */
    private void fetchProductSummary() {
        new BackgroundTask2<Object, Object, CallbackInfo<CrmProduct2>>() {

            @Override
            protected CallbackInfo<CrmProduct2> doInBackground(Object[] params) {
                return fetchInBackground(params);
            }

            @Override
            protected void onPostExecute(CallbackInfo<CrmProduct2> crmProductCallbackInfo) {
                onResult(crmProductCallbackInfo);
            }

            protected CallbackInfo<CrmProduct2> fetchInBackground(Object... params) {
                // The network result is passed on even when null or failed, because
                // applyProductResult with needSummary true is what starts the detail fetch.
                return CrmProductSyncService.getPropNet();
            }

            protected void onResult(CallbackInfo<CrmProduct2> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                applyProductResult(result, true);
            }
        }.execute();
    }

    /**
     * 渲染产品属性
     */
    private void applyProductResult(CallbackInfo<CrmProduct2> result, boolean needSummary) {
        onRefresh();
        this.controller.setScrollVisible(true);
        // props stays null for a null or failed result; e.g. result.error true leaves it null, so
        // the fill below is skipped.
        List<CrmProduct2> props = null;
        if (result != null && !result.error) {
            props = result.dataList;
        }
        // The form is filled only when both an intent detail and at least one property exist.
        if (this.productDetail != null && CollectionUtils.isNotEmpty(props)) {
            this.controller.fillDetail(this.productDetail, props);
        }
        // Only the network pass sets needSummary, so the detail is fetched once, with the network
        // property list, which may be null.
        if (needSummary) {
            fetchProductDetail(this.productDetail, props);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProductEditEvent event) {
        onRefresh();
        // A null event counts as a failed action and only shows the generic failure toast.
        if (event != null) {
            if (event.success) {
                this.finish();
            } else {
                AppLogger.info("BaseFragmentActivity", "编辑产品错误码:" + event.errorCode);
                if (event.errorCode == 24) {// 24 权限不足
                    showCenterToast(getString(R.string.no_permission_cloud));
                } else {
                    showCenterToast(new ErrorMessages().resolveErrorString(this, event.errorCode));
                }
            }
        } else {
            showCenterToast(getString(R.string.action_fail));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                // Cancel and back both go through tryExitEdit rather than finishing directly, so
                // the controller decides whether to leave.
                controller.tryExitEdit();
                break;
            case R.id.view_title_right:
                controller.submit(CrmProductController.ActionType.EDIT);
                break;
            default:
                break;
        }
    }


    @Override
    public void finish() {
        super.finish();
        ActivityUtils.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes the screen on its own;
        // leaving goes through the controller.
        controller.tryExitEdit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with request codes 100 to 105 reach the controller; cancelled
        // picks and any other code are dropped.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:// 从本地相册选取图片回调
                    controller.onGalleryResult(data);
                    break;
                case 101:// 拍照回调
                    controller.onCameraResult(data);
                    break;
                case 102:// 选取单位回调
                    controller.onUnitResult(data);
                    break;
                case 103: // 产品状态
                    controller.onStateResult(data);
                    break;
                case 104:// 选取分类
                    controller.onCatalogResult(data);
                    break;
                case 105:// 删除图片
                    controller.onDeleteImages(data);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Last step of the chain: loads the detail for productId, with the intent detail passed along,
     * and fills the form with it and the captured property list.
     */
    private void fetchProductDetail(final CrmProductDetailVo prodDetail, final List<CrmProduct2> props) {
        new BackgroundTask2<Object, Object, CallbackInfo<CrmProductDetailVo>>() {

            @Override
            protected CallbackInfo<CrmProductDetailVo> doInBackground(Object[] params) {
                return fetchInBackground(params);
            }

            @Override
            protected void onPostExecute(CallbackInfo<CrmProductDetailVo> crmProductDetailVoCallbackInfo) {
                onResult(crmProductDetailVoCallbackInfo);
            }

            protected CallbackInfo<CrmProductDetailVo> fetchInBackground(Object... params) {
                return CrmProductLineCache.fetchDetail(productId, prodDetail);
            }

            protected void onResult(CallbackInfo<CrmProductDetailVo> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                // A null result leaves the form as it is, with no message.
                if (result == null) {
                    return;
                }
                if (result.error) {
                    // 产品已被删除
                    if (result.errorCode == CommonConstants.ErrorCodes.DATA_DELETED) {
                        // The deleted case replaces the form with a hint instead of a toast.
                        showDeletedState();
                    } else {
                        showCenterToast(new ErrorMessages().resolveErrorString(CrmProductEditActivity.this, result.errorCode));
                    }
                } else {
                    CrmProductDetailVo newDetail = result.data;
                    // Unlike applyProductResult, this fill does not check props, so it runs with a
                    // null or empty list too.
                    if (newDetail != null) {
                        controller.fillDetail(newDetail, props);
                    }
                }
            }
        }.execute();
    }

    private void showDeletedState() {
        this.scrollView.setVisibility(View.GONE);
        this.deleteHintView.setEnabled(false);
        this.deleteHintView.setVisibility(View.VISIBLE);
        this.deleteHintView.setText(getString(R.string.crm_product_has_delete));
        // Hiding the finish item removes the title action that calls controller.submit.
        this.titleBar.hideRightItem(0);//隐藏右边按钮
    }
}
