/*
 * Store controller for the phone-binding rule of work attendance, shown as an on/off second row
 * that is disabled by default. Binding the row loads the current value through
 * AttendanceDataLoader, caches it in settingStatus and shows the kaiqi or close string. A tap
 * opens ProductStatusSettingActivity under request code 1111, passing the cached value, a title
 * and the attendanceBinding function name. onActivityResult stores and displays the value the
 * screen returns.
 */
package com.garsadex.pocket.store.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.activity.setting.ProductStatusSettingActivity;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.procuratorate.R;

public class WrkAttBindPhoneController extends EnterpriseServiceController implements View.OnClickListener {
	
	/**
	 * Last known state, with 1 meaning on. It starts at 0 and is what onClick hands to the
	 * settings screen, so a tap before the load completes opens it as off.
	 */
	private int settingStatus = 0;

    public WrkAttBindPhoneController(Product p, BaseStoreDetailActivity a) {
        super(p, a);
    }

    @Override
    protected boolean defaultEnabled() {
        return false;
    }

    @Override
    protected boolean showsSecondItem() {
        return true;
    }

    @Override
    public void onFormReady(TextImageNormalForm form) {
        form.setName(R.string.bind_phone_wrkatt);
        form.setOnClickListener(this);
    }

    @Override
    public void onFormBound(TextImageNormalForm form, ServerItemInfo item, boolean enabled) {
        loadAttendanceStatus(form);
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent(activity, ProductStatusSettingActivity.class);
        it.putExtra("setting_status", settingStatus);
        it.putExtra("setting_title", activity.getString(R.string.bind_phone_wrkatt));
        it.putExtra("setting_function_name","attendanceBinding");
        activity.startActivityForResult(it, 1111);
    }

    void loadAttendanceStatus(final TextImageNormalForm form) {
        form.setValue("");
        AttendanceDataLoader.loadBindPhoneSetting(new LoadCallback<Integer>() {

            @Override
            public void onSuccess(final Integer res) {
                if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                // A null value is ignored, which also keeps the unboxing in res == 1 below from
                // being reached with null.
                if (res==null) return;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        form.setVisibility(View.VISIBLE);
                        periodLine.setVisibility(View.VISIBLE);
                        // The cache is updated on the UI thread together with the row: a loaded 1
                        // stores 1 and shows kaiqi, while 0 or 2 show close.
                        settingStatus = res;
                        if (res == 1) {
                            form.setValue(R.string.kaiqi);
                        } else {
                            form.setValue(R.string.close);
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
                    // The returned status replaces the cache before it is displayed, so the next
                    // tap passes the newly chosen value.
                    settingStatus = data.getIntExtra("setting_status", 0);
                    if (settingStatus == 1) {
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
