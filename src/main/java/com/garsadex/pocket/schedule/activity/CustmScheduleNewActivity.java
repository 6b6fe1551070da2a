/*
 * Creates a new schedule for a customer on top of the shared edit screen. Data only counts as
 * ready with a positive customer server id. The screen starts with the current contact selected,
 * the new repeat form and a default time at the start of the next hour, and it sends the filled
 * schedule through the sync helper. Cancelling asks for confirmation only when content, time,
 * repeat or contacts have changed.
 */
package com.garsadex.pocket.schedule.activity;

import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.schedule.fragment.NewRepeatFragment;
import com.garsadex.pocket.schedule.fragment.OldRepeatFragment;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.remote.ScheduleSyncHelper;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.Calendar;

public class CustmScheduleNewActivity extends CustmScheduleBaseEditActivity {

    private MoaAlertDialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean usesOldRepeatForm() {
        // Always false, so refreshView takes the NewRepeatFragment branch.
        return false;
    }

    @Override
    protected boolean isDataReady() {
        if (super.isDataReady()) {
            // A non-positive customer id shows a toast, and the data does not count as ready.
            if (custmServerId <= 0) {
                showToast(getString(R.string.customer_not_visible_or_not_exist));
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPrepareData() {
        super.onPrepareData();
        selectedContacts.add(ApplicationUtils.getCurrentContact());
        // originalContacts gets the same current contact, so the selected and original lists start
        // out equal.
        originalContacts.addAll(selectedContacts);
    }

    @Override
    protected void findViews() {
        super.findViews();
        addRepeatFragment();
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // The customer is only loaded when the id is positive.
        if (custmServerId > 0) {
            loadCustomer();
        }
        initDefaultTime();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        if (usesOldRepeatForm()) {
            OldRepeatFragment fragment = ((OldRepeatFragment) repeatFragment);
            fragment.setModeValue(getString(R.string.never_repeat));
            fragment.setModeExtra(createNoRepeatOption());
            fragment.setModeBackup(fragment.getModeData());
        } else {
            NewRepeatFragment fragment = ((NewRepeatFragment) repeatFragment);
            // Starts with repeat type code 1 and opens both the mode and the frequency selectors.
            fragment.setRepeatType(RepeatTypeVo.findByCode(this, 1));
            fragment.refreshModeValue();
            fragment.openModeSelect();
            fragment.openFrequencySelect();
        }

    }

    @Override
    protected int getTitleResId() {
        return R.string.new_schedule;
    }

    protected void initDefaultTime() {
        // 默认为当前时间+1小时, 清除分、秒、毫秒
        Calendar c = TimeUtils.getCalendar();
        // Example: 14:37:12.500 with a zero timeOffset clears to 14:00:00.000 and then becomes
        // 15:00:00.000.
        c.setTimeInMillis(System.currentTimeMillis() + timeOffset);
        TimeUtils.clearFields(c, new int[]{Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND});
        c.add(Calendar.HOUR_OF_DAY, 1);
        updateScheduledTime(c);
        // Stores the default time as the form's backup value.
        scheduledTimeForm.setBackup(scheduledTimeForm.getExtra());
    }

    private void onButtonClick() {
    }

    private void createCancelDialog() {
        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
        cancelDialog = builder
                .setMessage(getString(R.string.is_cancel_create))
                .setPositiveText(getString(R.string.yes))
                .setNegativeText(getString(R.string.no))
                .setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).create();

    }

    @Override
    protected void onCancel() {
        // The dialog is built on first need and reused after that; confirming it finishes the
        // activity.
        if (hasContent() || isTimeChanged() || isRepeatChanged() || isContactsChanged()) {
            if (cancelDialog == null)
                createCancelDialog();
            cancelDialog.showDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void submitSchedule() {
        showProgress(R.string.submitting);
        Schedule schedule = fillSchedule(null);
        ScheduleSyncHelper scheduleNetService = new ScheduleSyncHelper();
        scheduleNetService.saveSchedule(schedule, new Callback() {

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // The result is handled on the UI thread and dropped if the activity is finishing
                // or destroyed. onRefresh runs on both outcomes; then an error shows a toast and a
                // success closes the screen.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }

                        onRefresh();
                        if (info.error) {
                            new ErrorMessages().showErrorToast(CustmScheduleNewActivity.this, info.errorCode);
                        } else {
                            finish();
                        }
                    }
                });
            }
        }, true);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The btn id goes to onButtonClick; every other id falls through to the base handler.
            case R.id.btn:
                onButtonClick();
                break;
            default:
                super.onClick(view);
                break;
        }

    }
}
