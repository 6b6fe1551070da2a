/*
 * Shows one switch that turns automatic sign-in on or off for the contact held by the application,
 * and keeps that contact, the server and the auto sign-in service in step. onCreate sets the
 * layout and title bar, then a controller builds the switch and shows the stored status. A toggle
 * flips the contact's status at once and sends it to the server. When the answer arrives, an error
 * undoes the flip and a success starts or stops the service; either way the switch is then redrawn
 * from the contact on the UI thread.
 */
package com.garsadex.pocket.workattendance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.BaseActivityController;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.CheckableItem;
import com.garsadex.pocket.ui.common.CheckableItem.ToggleListener;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * 具备自动签到功能
 */
public class AutoSignHelperActivity extends BaseFragmentActivity implements OnClickListener,
        ToggleListener {

    /**
     * Created in SigninAppInitializer.loadData, so it is null until that runs; it is read again
     * when the server answers a toggle.
     */
    private CheckableItem autoSignCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autosign_helper);

        TitleBar.create(this, this, this, this, R.string.auto_sign_title, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        // The controller is not kept in a field; building it is what sets up the switch.
        new SigninAppInitializer(this);
    }

    /**
     * setupListeners reads autoSignCheckBox, so it depends on loadData having run first.
     */
    private class SigninAppInitializer extends BaseActivityController implements OnClickListener {

        public SigninAppInitializer(Activity activity) {
            super(activity);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void loadData() {
            autoSignCheckBox = new CheckableItem(activity, R.id.ll_automatically);
            autoSignCheckBox.setIndicatorId(R.id.img_choose);
            autoSignCheckBox.setToggleListener(AutoSignHelperActivity.this);
        }

        @Override
        public void setupViews(Activity activity) {
        }

        @Override
        public void setupListeners(Activity activity) {
            // Status 1 means on; any other value leaves the switch unchecked.
            autoSignCheckBox.setChecked(MoaApplication.getInstance2().getCurrentContact().autoAttendanceStatus == 1);
        }

        @Override
        public void setupData(Activity activity) {

        }

    }

    @Override
    public void onToggle(int viewId, boolean flag) {
        // Only the auto sign-in row is handled and the flag is not used; the new state comes from
        // the contact's status inside toggleAutoSign.
        switch (viewId) {
        case R.id.ll_automatically:
            toggleAutoSign();
            break;
        default:
            break;
        }
    }




    private void toggleAutoSign() {
        showLoading(R.string.setting_now);

        Contact currentContact = MoaApplication.getInstance2().getCurrentContact();
        // The status is flipped before the request so the update carries the new value, e.g. 1
        // becomes 0 and 0 is sent.
        currentContact.autoAttendanceStatus = currentContact.autoAttendanceStatus == 1 ? 0 : 1;
        ContactNet.updateAutoSignStatus(currentContact, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    // On error the same flip is applied again, restoring the old value, e.g. the
                    // sent 0 goes back to 1.
                    currentContact.autoAttendanceStatus = currentContact.autoAttendanceStatus == 1 ? 0
                            : 1;
                } else {
                    // On success the auto sign-in service is started or stopped to match the saved
                    // status.
                    if (currentContact.autoAttendanceStatus == 1) {
                        AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_SIGN_IN);
                    } else {
                        AppServiceWakeUpHelper.stop(ServiceTarget.AUTO_SIGN_IN);
                    }
                }

                // The callback can arrive after the screen is gone; its views are then left alone,
                // the contact state and the service above are still brought in line.
                if (isFinishing() || isActivityDestroyed())
                    return;

                // Posted to the main thread whichever thread delivers the callback, since the
                // block touches views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Read back from the contact so the switch shows the saved value, or the
                        // restored one after an error.
                        autoSignCheckBox.setChecked(MoaApplication.getInstance2()
                                .getCurrentContact().autoAttendanceStatus == 1);

                        if (info.error) {
                            // A toast is shown only on failure; success is shown by the switch
                            // alone.
                            Toast.makeText(AutoSignHelperActivity.this,
                                    R.string.error_set_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                        onRefresh();
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;
        default:
            break;
        }
    }
}
