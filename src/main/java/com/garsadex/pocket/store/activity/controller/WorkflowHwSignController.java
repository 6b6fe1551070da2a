/*
 * Store controller for the hwSign product setting, shown as an on/off second row that is disabled
 * by default. Binding the row clears it and asks StoreService3 for the hwSign configs, and the
 * first config's info value decides whether the row reads the kaiqi or the close string. Tapping
 * the row opens the product status setting screen with the current state. onActivityResult then
 * updates the row from the returned setting_status under request code 1112.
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
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

import java.util.List;

public class WorkflowHwSignController extends EnterpriseServiceController implements View.OnClickListener{

    public WorkflowHwSignController(Product p, BaseStoreDetailActivity a) {
        super(p, a);
    }

    @Override
    protected boolean defaultEnabled() {
        return false;
    }

    @Override
    public void onFormReady(TextImageNormalForm form) {
        form.setName(R.string.workflow_hwsign_store_setting_title);
        form.setOnClickListener(this);
    }

    @Override
    public void onFormBound(TextImageNormalForm form, ServerItemInfo item, boolean enabled) {
        loadHwSignStatus(form);
    }

    @Override
    protected boolean showsSecondItem() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The current state is read back from the row's text: for example, a row showing the close
        // string, or still empty because the load has not finished, gives open = 0.
        int open = activity.getString(R.string.kaiqi).equals(periodForm.getValueTrim().toString()) ? 1 : 0;
		// 1112 is the request code that onActivityResult matches; the title and the hwSign name
		// are passed along with the state.
		AppRouter.StoreIntents.startProductStatusSetting(activity, open, 1112, activity.getString(R.string.workflow_hwsign_store_setting_title), "hwSign");
    }

    void loadHwSignStatus(final TextImageNormalForm form) {
        // Clearing first keeps a value from an earlier bind from showing while the new load runs;
        // if the load errors, the row stays empty.
        form.setValue("");
        StoreService3.loadProductConfigs("hwSign", new LoadCallback<List<ProductConfig>>() {

            @Override
            public void onSuccess(final List<ProductConfig> list) {
                if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                if (list == null)
                    return;
                // UI changes are posted with runOnUiThread, so it does not matter which thread the
                // callback arrives on.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (list!=null && list.size()>0) {
                            ProductConfig config = list.get(0);

                            form.setVisibility(View.VISIBLE);
                            periodLine.setVisibility(View.VISIBLE);

                            // Only the first config counts: info 1 shows the kaiqi string and any
                            // other value shows close, while an empty list leaves the row blank.
                            if (config.info == 1) {
                                form.setValue(R.string.kaiqi);
                            } else {
                                form.setValue(R.string.close);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorReason) {
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseStoreDetailActivity theActivity = activity;

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1112:
                if (data != null && data.hasExtra("setting_status")) {
                    int status = data.getIntExtra("setting_status", 0);
                    if (status == 1) {
                        periodForm.setValue(R.string.kaiqi);
                    } else {
                        periodForm.setValue(R.string.close);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
