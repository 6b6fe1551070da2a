package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.procuratorate.R;

// 输入内容与预期一致后将联系人设为离职
class ComSelectSetting$5 implements View.OnClickListener {
    String expectedText;
    EditText input;
    ComSelectSetting activity;

    /**
     * Marks the contact as left only when the typed text equals expectedText exactly. Empty input
     * and a mismatch each get their own toast.
     */
    @Override
    public void onClick(View v) {
        if (input.length() <= 0) {
            activity.showCenterToastById(R.string.input_number_null_alert);
        } else if (input.getText().toString().equals(expectedText)) {
            activity.showLoading(R.string.setting_now);
            // The old status is saved so it can be put back if the page is gone before the reply
            // arrives.
            final WorkStatus oldStatus = WorkStatus.valueOf(activity.contact.workStatus.name());
            // The status is set before the request because updateContact sends the contact object
            // itself, with only the status flag set.
            activity.contact.workStatus = WorkStatus.LEAVE;
            try {
                PB_PersonContral personContral = new PersonContralBuilder()
                        .buildBasicContral(CommonConstants.RequestScope.PART);
                personContral.status = true;
                ContactNet.updateContact(activity.contact, personContral, new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        // When the page is gone, the local status is restored. On a server error
                        // while the page is alive, it stays LEAVE locally and is not reset.
                        if (activity.isFinishing() || activity.isActivityDestroyed()) {
                            activity.contact.workStatus = oldStatus;
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.onRefresh();
                                if (info.error) {
                                    Toast.makeText(
                                            activity,
                                            new ErrorMessages().resolveErrorString(activity,
                                                    info.errorCode), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The page closes only on success, returning the updated
                                    // contact. On an error it stays open so the user can try
                                    // again.
                                    DataRefreshService.setAppStartTime(System.currentTimeMillis());
                                    Intent data = new Intent();
                                    data.putExtra("contact",
                                            activity.contact);
                                    activity.setResult(Activity.RESULT_OK, data);
                                    activity.finish();
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.showCenterToastById(R.string.input_number_error_alert);
        }
    }
}
