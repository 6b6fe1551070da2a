/*
 * Creates a new CRM product with the same layout and controller as the edit screen but no existing
 * detail. A fresh start loads property definitions from local storage and then from the network.
 * Each result goes through applyProductResult, which shows the properties from
 * ProductFilter.excludeTypes1to8 and passes ProductFilter.findFirstType8's pick to the controller,
 * or else hides the property section. Cancel, back and finish go through the controller, picker
 * results are forwarded to it, and a ProductCreateEvent on the main thread closes the screen on
 * success or shows an error toast.
 */
package com.garsadex.pocket.crm_product.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.crm_product.controller.CrmProductController;
import com.garsadex.pocket.crm_product.event.ProductCreateEvent;
import com.garsadex.pocket.crm_product.helper.ProductFilter;
import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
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

public class CrmProductNewCreateActivity extends BaseImageCacheActivity implements View.OnClickListener {

    private CrmProductController controller;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_crm_product_new_create);
        // Paired with unregister in onDestroy so the bus drops this activity when it goes away.
        EventBus.getDefault().register(this);
        initViews();
        // Loads only on a fresh start; after recreation the controller restores the form from the
        // bundle instead.
        if (savedInstanceState == null) {
            loadProducts();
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

    /**
     * 初始控件
     */
    private void initViews() {
        // Unlike the edit screen, the title bar is not kept in a field; nothing here changes its
        // items later.
        TitleBar.create(this, this, this, this, R.string.crm_product_new_crate,
                this, new Object[]{this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                        TextView.class, R.string.finish});

        this.controller = new CrmProductController(this);
    }

    /**
     * 加载产品属性列表
     */
    private void loadProducts() {
        new BackgroundTask2<Object, Object, CallbackInfo<CrmProduct2>>() {


            @Override
            protected CallbackInfo<CrmProduct2> doInBackground(Object[] params) {
                return fetchInBackground(params);
            }

            @Override
            protected void onPostExecute(CallbackInfo<CrmProduct2> crmProductCallbackInfo) {
                onResult(crmProductCallbackInfo);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The form is hidden while loading; applyProductResult turns scrolling back on
                // whatever the result.
                controller.setScrollVisible(false);
                showError("");
            }

            protected CallbackInfo<CrmProduct2> fetchInBackground(Object... params) {
                return CrmProductSyncService.getPropLocal();
            }

            protected void onResult(CallbackInfo<CrmProduct2> result) {
                super.onPostExecute(result);
                // Skips rendering and the network fetch when the activity went away during the
                // local read.
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                // The local result is rendered first and the network fetch follows whatever its
                // outcome, so the network list, when it comes, is rendered over it.
                applyProductResult(result);
                loadProductDetails();
            }
        }.execute();
    }

    /**
     * 网络获取产品属性列表
     */
    private void loadProductDetails() {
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
                return CrmProductSyncService.getPropNet();
            }

            protected void onResult(CallbackInfo<CrmProduct2> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                // A null or failed network result hides the properties, even if the local pass
                // showed them.
                applyProductResult(result);
            }
        }.execute();
    }

    /**
     * 渲染产品属性
     */
    private void applyProductResult(CallbackInfo<CrmProduct2> result) {
        this.onRefresh();
        // Scrolling is turned on before any check, so it stays on even on the paths that hide the
        // properties.
        this.controller.setScrollVisible(true);
        List<CrmProduct2> props = null;
        if(result == null) {
            this.controller.hideProps();
            return;
        }

        if (!result.error) {
            props = result.dataList;  //属性列表
            // Only the list returned by ProductFilter.excludeTypes1to8 is shown, while the
            // unfiltered list is still passed to findFirstType8 for restoreProps.
            List<CrmProduct2> normalProps = ProductFilter.excludeTypes1to8(props);//普通属性
            // Worked case: a successful result whose filtered list is empty hides the properties,
            // the same as an error result.
            if (CollectionUtils.isNotEmpty(normalProps)) {  //展示普通属性
                this.controller.showProps(normalProps);
                this.controller.restoreProps(null, ProductFilter.findFirstType8(props));
            } else {
                this.controller.hideProps();
            }
        } else {
            this.controller.hideProps();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:// 点击返回按钮
                // Cancel and back both go through tryExitCreate, so the controller decides whether
                // the screen closes.
                controller.tryExitCreate();
                break;
            case R.id.view_title_right:// 点击完成按钮
                controller.submit(CrmProductController.ActionType.CREATE);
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
        // super.onBackPressed is not called, so the back key never closes the screen by itself.
        controller.tryExitCreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProductCreateEvent event) {
        this.onRefresh();
        // A null event is logged and treated as a failed action with a generic toast.
        if (event != null) {
            AppLogger.info("CrmProductNewCreateActivity", "接收到新建产品回调event" + " " + " event = " + event.toString());
            if (event.success) {
                finish();
            } else {
                if (event.errorCode == 24) {// 24 权限不足
                    showCenterToast(getString(R.string.no_permission_cloud));
                } else {
                    showCenterToast(new ErrorMessages().resolveErrorString(this, event.errorCode));
                }
            }
        } else {
            AppLogger.info("CrmProductNewCreateActivity", "接收到新建产品回调event" + " " + " event = null");
            showCenterToast(getString(R.string.action_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with request codes 100 to 105 reach the controller; cancelled
        // picks and other codes are ignored.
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

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
