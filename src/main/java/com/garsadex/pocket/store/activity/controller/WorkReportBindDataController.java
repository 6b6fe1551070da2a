/*
 * Store controller that shows and edits a work report's bound data in a second row of the product
 * detail screen. When the row is bound, loadBindData fetches the current binding from
 * WrkReportService in a BackgroundTask2 and writes its description into the row. A tap opens
 * WorkReportBindSettingActivity with that binding, and the edited binding comes back through
 * onActivityResult under request code 4097. The bindParam field is the state these three paths
 * share.
 */
package com.garsadex.pocket.store.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.activity.setting.WorkReportBindSettingActivity;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.procuratorate.R;

/**
 * 关联数据
 *
 */
public class WorkReportBindDataController extends EnterpriseServiceController implements View.OnClickListener {
    /**
     * Holds the last binding that was loaded or returned from the settings screen. It stays null
     * until a load succeeds with data, and onClick passes whatever it holds, null included.
     */
    WrkGetReportBindDataParamContoller bindParam=null;

    public WorkReportBindDataController(Product p, BaseStoreDetailActivity a) {
        super(p, a);
    }

    @Override
    protected boolean showsSecondItem() {
        return true;
    }

    @Override
    public void onFormReady(TextImageNormalForm form) {
        form.setName(R.string.workreport_binddata_setbindtile);
        form.setOnClickListener(this);
    }

    @Override
    public void onFormBound(TextImageNormalForm form, ServerItemInfo item, boolean enabled) {
        loadBindData(form);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WorkReportBindSettingActivity.class);
        intent.putExtra("init_data", bindParam);
        // Request code 4097 must match the case in onActivityResult, or the edited binding is
        // never read back.
        activity.startActivityForResult(intent, 4097);
    }

    void loadBindData(final TextImageNormalForm form) {
        new BackgroundTask2<Object, Void, OnReturnResultWithCode<WrkGetReportBindDataParamContoller>>() {
            @Override
            protected OnReturnResultWithCode<WrkGetReportBindDataParamContoller> doInBackground(Object... params) {
                OnReturnResultWithCode<WrkGetReportBindDataParamContoller> res = WrkReportService.getReportBindData();
                return res ==null ? null:res;
            }

            @Override
            protected void onPostExecute(OnReturnResultWithCode<WrkGetReportBindDataParamContoller> res) {
                // The task can finish after the user leaves the screen, so the result is dropped
                // when the activity is gone, finishing or destroyed.
                if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                // A null result, or one flagged as an error, leaves both bindParam and the row's
                // text as they were.
                if (res!=null && !res.error) {
                    bindParam = res.data;
                    if (bindParam!=null) {
                        String desc = bindParam.describeSelectedItems(activity);
                        form.setValue(desc);
                    }
                }
                super.onPostExecute(res);
            }
        }.execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseStoreDetailActivity theActivity = activity;

        // Cancelled or failed results skip the parsing and go straight to the base handler, which
        // each path calls exactly once.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 4097:
                if (data != null && data.hasExtra("init_data")) {
                    bindParam = data.getExtras().getParcelable("init_data");
                    String desc = bindParam.describeSelectedItems(activity);
                    periodForm.setValue(desc);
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
