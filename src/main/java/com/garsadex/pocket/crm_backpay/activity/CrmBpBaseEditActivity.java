/*
 * Base screen for editing a backpay record. Subclasses supply the views, controller, title, empty
 * text and form mode, while this class reads the intent extras, builds the controller and fills
 * the form. On a fresh start it shows a passed-in detail at once, or fetches one first, and then
 * always runs a second background fetch whose result onDetailLoaded applies. Title clicks, back
 * presses, new intents, results from started pages and instance state are all forwarded to the
 * shared controller.
 */
package com.garsadex.pocket.crm_backpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.crm_backpay.controller.CrmBpController;
import com.garsadex.pocket.crm_backpay.service.BackpayService;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDetailVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

public abstract class CrmBpBaseEditActivity extends BaseFragmentActivity implements View.OnClickListener,
        CrmBpController.OnClickListenerTryLoad {
    protected TitleBar loadingView;
    protected CrmBpController controller;
    protected long crmBpId;
    protected CrmBpDetailVo detailVo;

    protected abstract void initViews();

    /**
     * Defaults to 1, and readIntent overwrites it from the "form_type" extra. refreshDetail treats
     * 2 as the other form and any other value as the normal one.
     */
    public int formType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.applyTransition(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Order matters here: readIntent before initViews, so that hasOrder and formType are set.
        // initViews runs before initController, and the controller must exist before loadData uses it.
        initData(savedInstanceState);
    }

    private void initData(Bundle savedInstanceState) {
        readIntent();
        initViews();
        initController();
        loadData(savedInstanceState);
    }

    /**
     * Missing extras fall back to hasOrder false, no detail, id -1 and form type 1.
     */
    private void readIntent() {
        Intent intent = getIntent();
        hasOrder = intent.getBooleanExtra("action_has_order", false);
        detailVo = intent.getParcelableExtra("CrmBpDetailVo");
        crmBpId = intent.getLongExtra("crm_bp_id", -1);
        formType = getIntent().getIntExtra("form_type", 1);
    }

    /**
     * The controller's edit mode follows hasOrder and its log tag uses the subclass title. The bp
     * type is fixed at 1, and this activity becomes the try-load listener, so the controller's
     * retry button lands in onClickTryLoad.
     */
    protected void initController() {
        controller = createController();
        controller.setEditMode(hasOrder);
        controller.refreshVisibility();
        controller.setLogTag(getTitleText());
        controller.setBpType(1);
        controller.setTryLoadListener(this);
    }

    protected boolean hasOrder = false;

    private void loadData(Bundle savedInstanceState) {
        // No saved state means a first launch. With saved state, Android later calls
        // onRestoreInstanceState, which hands the bundle to controller.restoreState, so here only
        // the approval data is loaded, using bp type 1 and the subclass form mode.
        if (savedInstanceState == null) {
            showInitialData();
        } else {
            controller.loadApproval(1, getFormMode());
        }
    }

    /**
     * 如果传入了详情，则直接展示，如果传入了id，则先展示空，然后拉取详情，再更新
     */
    private void showInitialData() {
        // A passed-in detail is drawn immediately but still re-fetched, so the form ends up with
        // the server's latest copy.
        if (detailVo != null) {
            fillDetail(detailVo);
            refreshDetail(detailVo);
        } else {
            fetchDetail();
        }
    }

    private void fillDetail(CrmBpDetailVo vo) {
        controller.fillDetail(vo);
        loadingView.setCenterText(controller.getActionText());
    }

    /**
     * This is the first-load fetch and it uses hasOrder. A null result, an error or empty data all
     * fall through to refreshDetail(null), which shows the error view and then makes the second
     * fetch anyway.
     */
    private void fetchDetail() {
        new BackgroundTask2<Object, Object, OnReturnResultWithCode<CrmBpDetailVo>>() {

            @Override
            protected OnReturnResultWithCode<CrmBpDetailVo> doInBackground(Object... objects) {
                return BackpayService.loadDetail(crmBpId, hasOrder);
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<CrmBpDetailVo> result) {
                super.onPostExecute(result);

                // Results that arrive after the activity is gone or closing are dropped, so no
                // views are touched.
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }

                if (result == null) {
                    refreshDetail(null);
                    return;
                }
                if (result.error) {
                    refreshDetail(null);
                } else {
                    CrmBpDetailVo vo = result.data;
                    if (vo != null) {
                        fillDetail(vo);
                        refreshDetail(vo);
                    } else {
                        refreshDetail(null);
                    }
                }
            }
        }.execute();
    }


    /**
     * vo is the detail already on screen, or null when nothing is shown. With null, showError("")
     * runs on the UI thread before the background call starts. This fetch ignores hasOrder and
     * always passes true.
     */
    private void refreshDetail(final CrmBpDetailVo vo) {
        new BackgroundTask2<Object, Object, OnReturnResultWithCode<CrmBpDetailVo>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (vo == null) {
                    showError("");
                }
            }

            @Override
            protected OnReturnResultWithCode<CrmBpDetailVo> doInBackground(Object... objects) {
                // Form type 2 reads the latest other-form detail. Any other value, including the
                // default 1, uses the unchecked fetch.
                if (formType == 2) {
                    return BackpayService.fetchLatestOtherFormDetail(crmBpId, true);
                }
                return BackpayService.fetchDetailWithoutCheck(crmBpId, true);

            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<CrmBpDetailVo> result) {
                super.onPostExecute(result);
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }

                onDetailLoaded(result, vo);
            }
        }.execute();
    }

    /**
     * onRefresh runs on every outcome. A null result does nothing more after that.
     */
    protected void onDetailLoaded(OnReturnResultWithCode<CrmBpDetailVo> result, CrmBpDetailVo vo) {
        onRefresh();
        if (result == null) {
            return;
        }
        if (result.error) {
            // DETAIL_UNAVAILABLE puts the subclass's empty text on a disabled tip view. Any other
            // code is turned into a toast message by ErrorMessages.
            if (result.errorCode == ErrorCodes.DETAIL_UNAVAILABLE) {
                controller.emptyTipView.setText(getEmptyText());
                controller.emptyTipView.setEnabled(false);
            } else {
                showCenterToast(new ErrorMessages().resolveErrorString(this, result.errorCode));
            }

            // 首次加载失败
            if (vo == null) {
                // This runs only when nothing was displayed yet: right title item 0 is hidden and
                // the controller is put into its loading state.
                loadingView.hideRightItem(0);
                controller.setLoadingState(true);
            }
        } else {
            CrmBpDetailVo detailVo = result.data;
            if (detailVo != null) {
                // On success, right item 0 is shown and the form is overwritten with the fresh
                // data. A success with null data leaves the form as it was.
                loadingView.showRightItem(0);
                fillDetail(detailVo);
            }
        }
    }

    protected abstract String getEmptyText();

    protected abstract CrmBpController createController();

    protected abstract String getTitleText();

    protected abstract int getFormMode();

    @Override
    public void onClick(View v) {
        // The right title button submits with bp type 1 and the current id. The left one goes
        // through the controller's give-up handling. Other ids are ignored.
        switch (v.getId()) {
            case R.id.view_title_right:
                controller.submit(1, crmBpId);
                break;
            case R.id.view_title_left:
                controller.handleGiveUp();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back closes the screen only if the controller's give-up handling
        // does so.
        controller.handleGiveUp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent still returns the launch intent. The new one is
        // used only as a choose result.
        super.onNewIntent(intent);
        controller.handleChooseResult(intent);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    /**
     * 启动其他页面并且返回时
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Codes 1001, 1002 and 1003 go to the order, customer and
        // pay-way handlers, and any other code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    controller.applyOrderResult(data);
                    break;
                case 1002:
                    controller.applyCustomerResult(data);
                    break;
                case 1003:
                    controller.applyPayWayResult(data);
                    break;
            }
        }
    }

    @Override
    public void onClickTryLoad(View btn) {
        // Retry restarts the whole first-load path, including the second fetch that refreshDetail
        // makes.
        fetchDetail();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller writes its own state into the same bundle that later reaches loadData and
        // onRestoreInstanceState.
        controller.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        controller.restoreState(savedInstanceState);
    }

    public int getFormType() {
        return formType;
    }
}
