/*
 * Runs the advanced cloud management row of a store detail screen. It always shows the second form
 * item, labels it, and fills its value with an opened or closed label loaded from the "seniorMgr"
 * product configs. A click opens the senior management settings screen with the current state and
 * request code 1111. onActivityResult reads the chosen state back under the same code and updates
 * the row. isAvailable always returns true while defaultEnabled returns false.
 */
package com.garsadex.pocket.store.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.service.StoreConfigService;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 高级云管理服务
 */
public class AdvancedCloudServiceController extends EnterpriseServiceController implements View.OnClickListener {

    public AdvancedCloudServiceController(Product product, BaseStoreDetailActivity activity) {
        super(product, activity);
    }

    @Override
    protected boolean showsSecondItem() {
        return true;
    }

    @Override
    public void onFormReady(TextImageNormalForm iform) {
        iform.setName(R.string.form_text_cloud_advanced_manage);
        iform.setOnClickListener(this);
    }

    @Override
    public void onFormBound(TextImageNormalForm iform, ServerItemInfo info, boolean ignoreOnsale) {
        refreshStatus(iform);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected boolean defaultEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Reads the text currently shown in the row, which refreshStatus or onActivityResult set
        // to the opened or closed label; an empty value, before configs arrive, counts as not
        // opened.
        String valueStr = periodForm.getValueTrim().toString();
        // 当前为“开启”状态时传1，否则传0
        boolean isOpened = activity.getString(R.string.kaiqi).equals(valueStr);
        // Request code 1111 must match the case in onActivityResult, otherwise the state returned
        // by the settings screen is never shown in the row.
        AppRouter.StoreIntents.startSeniorMgrSetting(activity, isOpened==true?1:0, 1111);
    }

    void refreshStatus(final TextImageNormalForm iform) {
        // Clears the old value first, so the row stays blank if loading fails or returns an empty
        // list.
        iform.setValue("");
        StoreConfigService.loadProductConfigs("seniorMgr", new LoadCallback<List<ProductConfig>>() {
            @Override
            public void onSuccess(final List<ProductConfig> result) {
                // The load finishes asynchronously, so a finished or destroyed activity is skipped
                // before any view is touched.
                if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                if (result == null) {
                    return;
                }
                // Views are updated on the UI thread; only the first config counts, and info equal
                // to 1 shows the opened label while any other value shows closed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.size() > 0) {
                            ProductConfig config = result.get(0);
                            iform.setVisibility(View.VISIBLE);
                            periodLine.setVisibility(View.VISIBLE);
                            if (config.info == 1L) {
                                iform.setValue(R.string.kaiqi);
                            } else {
                                iform.setValue(R.string.close);
                            }

                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go straight to the superclass; OK results are handled below and then
        // passed on as well, so the superclass sees each result once.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1111: {
                /*"setting_status" = 1 表示开启*/
                if (data != null && data.hasExtra("setting_status")) {
                    int status = data.getIntExtra("setting_status", 0);
                    periodForm.setValue(status == 1 ? R.string.kaiqi : R.string.close);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
