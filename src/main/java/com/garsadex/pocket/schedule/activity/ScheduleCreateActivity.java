/*
 * Creates a new schedule reminder. It seeds the form with no repetition, a default remind option
 * and a start time of 10:00 the next day, and it can load one customer whose id came in the
 * intent. On submit it builds a Schedule with the current user as first participant and sends it
 * through ScheduleNetService.createSchedule. The customer fetch goes through dispatchAction and
 * the 301 branches of runTask and onTaskResult. On success it opens the new schedule's detail
 * screen and finishes; the activity registers with ActivityUtils in onShowLoading and unregisters
 * in finish, so the two calls stay paired.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.pojo.RemindTimeOption;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.pojo.ScheduleUiEntity;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 创建行程提醒界面
 */
@FormEntity(value = ScheduleUiEntity.class)
public class ScheduleCreateActivity extends ScheduleBaseSubmitActivity {
    /** 客户ID */
    private Long customerSid;
    /**
     * Holds the customer built from the fetch; it stays null until onCustomerLoaded stores a
     * non-null result.
     */
    private CustomerLineVo customer;
    /**
     * Comes from extra_entry_type, defaulting to 1, and is copied onto the submitted Schedule.
     */
    private int entryType;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        entryType = intent.getIntExtra("extra_entry_type", 1);
        // An absent extra yields 0 and only positive ids are kept, so customerSid then stays null
        // and refreshData skips the customer fetch.
        long cid = intent.getLongExtra("extra_custm_sid", 0L);
        if (cid > 0) {
            customerSid = cid;
        }
        return intent;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.create_schedule);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class,
                R.string.title_finish };
    }

    @Override
    protected void onConfirmExit() {
        // Asks before discarding the new schedule; only the positive button calls finish.
        new MoaAlertDialog.Builder(this).setMessage(getString(R.string.cancel_new))
                .setNegativeText(getString(R.string.no))
                .setPositiveText(getString(R.string.yes)).setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // 初始化重复类型的数据
        repeatTypeVo = RepeatTypeVo.findByCode(this, 1);
        // Repeat code 1 is the code the repeat-type screen pairs with R.string.repeat_no when no
        // type is passed to it.
        repeatType = 1;
        // 初始化提醒时间的数据
        between = new RemindTimeOption(getString(R.string.schedule_default_remind_time), DateUtils.MINUTE_IN_MILLIS);
        // Registered here and removed in this class's finish, so any close through that finish
        // drops it from ActivityUtils again.
        ActivityUtils.addActivity(this);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        refreshRepeatView();
        setDefaultStartTime();
        // initForm runs after the repeat view and the default start time are in place.
        initForm();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        if (customerSid != null) {
            // Runs only when an id came in the intent; the result returns through the 301 cases of
            // runTask and onTaskResult.
            dispatchAction(301, 0, customerSid);
        }
    }

    @Override
    public Object runTask(int taskId, int actionId, Object... params) {
        Object result;
        switch (taskId) {
        case 301:
            // A one-slot array lets the anonymous callback pass its value out; result is whatever
            // the callback stored before fetchCustomersWithCallback returned, otherwise null.
            final Object[] holder = new Object[1];
            Set<Long> customerSids = new HashSet<Long>();
            customerSids.add((Long) params[0]);
            CustomerService.fetchCustomersWithCallback(customerSids, new Callback() {

                @Override
                public <T> void deliver(CallbackInfo<T> callbackInfo) {
                    if (callbackInfo.error) {
                        // Failures become the frame controller's error result, which
                        // onCustomerLoaded detects with isErrorResult.
                        holder[0] = getFrameController().createErrorResult();
                        return;
                    }
                    List<T> list = callbackInfo.dataList;
                    // Only the first entry is used, since the set holds a single id; a null or
                    // empty list leaves the holder null.
                    if (list != null && list.size() > 0) {
                        holder[0] = CustomerLineVo.CustomerLineVoFactory.fromCustomer(((Customer) list.get(0)), null);
                    }

                }
            });

            result = holder[0];
            break;
        default:
            result = super.runTask(taskId, actionId, params);
            break;
        }
        return result;
    }

    @Override
    public void onTaskResult(int taskId, int actionId, Object result) {
        switch (taskId) {
        case 301:
            onCustomerLoaded(result);
            break;
        default:
            super.onTaskResult(taskId, actionId, result);
            break;
        }
    }

    protected void onCustomerLoaded(Object result) {
        // An error result shows a one-button alert and leaves customer unset, so
        // getSelectedCustomer still falls back to the bare id.
        if (getFrameController().isErrorResult(result)) {
            logMessage("Fail to load custm  sid = " + customerSid);
            buildAlertDialog(null, MoaAlertDialog.ButtonStyle.ONE,
                    getString(R.string.custm_load_failed_prompt), getString(R.string.ok), null, false);
            return;
        }

        customer = (CustomerLineVo) result;
        if (customer != null) {
            List<CustomerLineVo> customerList = new ArrayList<CustomerLineVo>();
            customerList.add(customer);
            List<Long> idList = new ArrayList<Long>();
            idList.add(customer.serverId);
            // Passes the one customer and its server id as single-element lists to removePhotos
            // before the form is rebuilt.
            removePhotos(customerList, idList);
            initForm();
        } else {
            logMessage("Custm loaded successfully but is null");
        }
    }

    @Override
    protected CustomerLineVo getSelectedCustomer() {
        // Prefers the fully loaded customer; otherwise returns a placeholder carrying only
        // serverId, and with no id at all returns null.
        CustomerLineVo customerVo = null;
        if (customer != null) {
            customerVo = customer;
        } else if (customerSid != null) {
            customerVo = new CustomerLineVo();
            customerVo.serverId = customerSid;
        }
        return customerVo;

    }

    /** 设置默认的开始时间 */
    protected void setDefaultStartTime() {
        // 取下一天
        Calendar calendar = TimeUtils.getCalendar();
        // Example: if the offset-adjusted current time is 14:35, the default becomes 10:00:00.000
        // on the following day.
        calendar.setTimeInMillis(System.currentTimeMillis() + timeOffset);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        TimeUtils.clearFields(calendar, new int[] { Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND });
        setScheduleTime(calendar);

    }

    @Override
    protected void onFormDataReady(Object formData) {
        ScheduleUiEntity old = (ScheduleUiEntity) formData;
        // Participants always start with the current user's server id, and addParticipants may
        // then append more.
        old.participantIds = new ArrayList<Long>();
        old.participantIds.add(ApplicationUtils.getServerId());
        addParticipants(old.participantIds);
        // remindTime is overwritten with beginTime, so any remind value held in the form entity is
        // replaced before toSchedule.
        old.remindTime = old.beginTime;
        Schedule schedule = old.toSchedule();
        schedule.entryType = entryType;
        // relateModule 5 is the value ScheduleEditActivity's isNotCustomerRelated compares
        // against.
        schedule.relateModule = 5;
        showProgress(R.string.submitting);
        ScheduleNetService.createSchedule(schedule, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback hops to the UI thread and does nothing once the activity is
                        // finishing or destroyed.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        dismissLoadingSafely();
                        if (info.error) {
                            new ErrorMessages().showErrorToast(ScheduleCreateActivity.this, info.errorCode);
                            return;
                        }

                        // On success data is the new schedule's server id, unboxed into
                        // openScheduleDetail's long parameter.
                        Long scheduleId = (Long) info.data;
                        openScheduleDetail(scheduleId);
                    }

                });
            }
        });
    }

    /**
     * Screens that preselect participants add their ids here; the plain create screen adds none.
     */
    protected void addParticipants(List<Long> participantIds) {
    }

    /**
     * 进入行程详情界面
     */
    protected void openScheduleDetail(long sid) {
        // FLAG_ACTIVITY_FORWARD_RESULT hands any result the detail screen sets back to whoever
        // started this screen, since this screen finishes right after.
        ScheduleNavigator.startRevisitDetailsFrom(this, sid, ScheduleCreateActivity.class, true,
                Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // This class's finish() is used here, so ActivityUtils.removeActivity is also reached on
        // this path.
        finish();

    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the addActivity call in onShowLoading.
        ActivityUtils.removeActivity(this);
    }
}
