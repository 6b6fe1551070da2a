/*
 * Store controller for the signatureForApproval setting, presented as an on/off second row that is
 * disabled by default. On bind it empties the row and loads the signatureForApproval configs from
 * StoreService3, then shows the kaiqi string when the first config's info is 1 and close
 * otherwise. A tap opens the signature setting screen through AppRouter with request code 1111.
 * onActivityResult writes the returned setting_status back into the row.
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

public class WorkflowSignApprovalController extends EnterpriseServiceController implements View.OnClickListener{

    public WorkflowSignApprovalController(Product p, BaseStoreDetailActivity a) {
        super(p, a);
    }

    @Override
    protected boolean defaultEnabled() {
        return false;
    }

    @Override
    public void onFormReady(TextImageNormalForm form) {
        form.setName(R.string.workflow_sign_approval);
        form.setOnClickListener(this);
    }

    @Override
    public void onFormBound(TextImageNormalForm form, ServerItemInfo item, boolean enabled) {
        loadApprovalStatus(form);
    }

    @Override
    protected boolean showsSecondItem() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The open flag comes from the displayed text: only an exact match with the kaiqi string
        // gives 1, so an empty row before the load completes sends 0.
        int open = activity.getString(R.string.kaiqi).equals(periodForm.getValueTrim().toString()) ? 1 : 0;
        AppRouter.StoreIntents.startSignatureSetting(activity, open, 1111);
    }

    void loadApprovalStatus(final TextImageNormalForm form) {
        // Emptied before loading so a stale state is not shown; if the load fails, the row stays
        // empty.
        form.setValue("");
        StoreService3.loadProductConfigs("signatureForApproval", new LoadCallback<List<ProductConfig>>() {

            @Override
            public void onSuccess(final List<ProductConfig> list) {
                // Results that arrive after the screen has closed are ignored rather than touching
                // its views.
                if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                if (list == null)
                    return;
                // View updates are posted to the UI thread via runOnUiThread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (list!=null && list.size()>0) {
                            ProductConfig config = list.get(0);

                            // The row and its divider line are made visible only once a config
                            // exists; for example, a list of one config with info 0 shows the row
                            // reading close.
                            form.setVisibility(View.VISIBLE);
                            periodLine.setVisibility(View.VISIBLE);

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
            case 1111:
                if (data != null && data.hasExtra("setting_status")) {
                    // A missing status would read as 0, but the hasExtra check above already skips
                    // the update when the extra is absent, leaving the row unchanged.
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
