/*
 * Edits an existing schedule reminder. After the base load it reads the Schedule from
 * ScheduleDaoImpl by the server id from the intent, binds it into the form, then fetches its
 * related customers, both through dispatchAction and the 301 and 302 branches of runTask and
 * onTaskResult. On submit the form entity becomes a Schedule, is adjusted by the participant rules
 * in normalizeSchedule and is sent through ScheduleNetService.modifySchedule. A successful save
 * returns RESULT_OK with extra_modified true and the returned sid, while onSubmitData returns
 * extra_modified false without sending anything. The same participant test also decides whether
 * the customer form is locked.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.emoji.EmojiMessageParser;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.pojo.RemindTimeOption;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.pojo.ScheduleUiEntity;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;

/**
 * 编辑界面
 */
@FormEntity(value = ScheduleUiEntity.class)
public class ScheduleEditActivity extends ScheduleBaseSubmitActivity {

    /** 提醒信息的sid */
    private long scheduleSid;
    /** 要编辑的行程提醒信息 */
    private ScheduleUiEntity scheduleVo;
    /**
     * Comes from extra_entry_type, defaulting to 1; normalizeSchedule uses it only when it resets
     * participants to the current user.
     */
    private int entryType;

    @Override
    protected String getLoggingTag() {
        return "ScheduleEditActivity";
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class,
                R.string.title_finish };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.schedule_edit);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        // An absent extra gives 0, which is passed to findByServerId unchanged.
        scheduleSid = intent.getLongExtra("extra_schedule_sid", 0L);
        entryType = intent.getIntExtra("extra_entry_type", 1);
        return intent;
    }

    @Override
    protected void onConfirmExit() {
        // Only the positive button finishes; nothing is saved on this path.
        new MoaAlertDialog.Builder(this).setMessage(getString(R.string.sure_to_quit_edit))
                .setNegativeText(getString(R.string.no))
                .setPositiveText(getString(R.string.yes)).setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();

    }

    @Override
    protected void onSubmitData() {
        // Closes with RESULT_OK but extra_modified false and makes no network call, so the caller
        // can tell no change was sent.
        Intent data = new Intent();
        data.putExtra("extra_modified", false);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected Object getFormData2() {
        // Returns the entity stored by bindSchedule; it is null until the 301 load has completed.
        return scheduleVo;
    }

    private void normalizeSchedule(Schedule schedule) {
        boolean isNotCustomerRelated = isNotCustomerRelated(schedule);
        boolean hasMultipleMembers = hasMultipleMembers(schedule);
        boolean containSelf = containsCurrentUser(schedule);

        // Example: relateModule 3, participants [A, B] and current user C pass all three tests, so
        // relateIds are dropped, entryType becomes 0 and A and B stay. In any other case, such as
        // the user being among the participants, participants reset to just the current user,
        // relateServerId becomes 0 and entryType comes from the intent.
        if (isNotCustomerRelated && hasMultipleMembers && !containSelf) {
            // 不是客户模块的日程，参与者多于一人且不包含自己
            schedule.relateIds = null;
            schedule.entryType = 0;
        } else {
            schedule.relateServerId = 0L;
            // A null list is replaced rather than cleared so the add below has a list to work on.
            if (schedule.participantIds == null) {
                schedule.participantIds = new ArrayList<Long>();
            } else {
                schedule.participantIds.clear();
            }
            schedule.participantIds.add(ApplicationUtils.getServerId());
            schedule.entryType = entryType;
        }
    }

    /**
     * Uses the same three tests as normalizeSchedule; true means a save keeps the other
     * participants and drops relateIds, and disableRepeatEditing then locks the customer form.
     */
    private boolean canRemoveSelf(Schedule schedule) {
        boolean isNotCustomerRelated = isNotCustomerRelated(schedule);
        boolean hasMultipleMembers = hasMultipleMembers(schedule);
        boolean containSelf = containsCurrentUser(schedule);
        return isNotCustomerRelated && hasMultipleMembers && !containSelf;
    }

    private boolean isNotCustomerRelated(Schedule schedule) {
        // A null schedule never counts, and relateModule 5 is the value ScheduleCreateActivity
        // assigns.
        return schedule != null && schedule.relateModule != 5;
    }

    private boolean hasMultipleMembers(Schedule schedule) {
        // Needs strictly more than one participant; a single participant does not qualify.
        return schedule != null && schedule.participantIds != null && schedule.participantIds.size() > 1;
    }

    private boolean containsCurrentUser(Schedule schedule) {
        // Uses List.contains, so the current user's server id must equal one of the stored ids.
        return schedule != null && schedule.participantIds != null
                && schedule.participantIds.contains(ApplicationUtils.getServerId());
    }

    @Override
    protected void onFormDataReady(Object formData) {
        ScheduleUiEntity old = (ScheduleUiEntity) formData;
        Schedule schedule = old.toSchedule();
        // Runs before the request so participants, relateIds and entryType follow the rules in
        // normalizeSchedule.
        normalizeSchedule(schedule);
        showProgress(R.string.submitting);
        ScheduleNetService.modifySchedule(schedule, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replies are ignored once the activity is finishing or destroyed.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        dismissLoadingSafely();
                        if (info.error) {
                            // SCHEDULE_INVALID gets a one-button dialog whose button closes the
                            // screen; every other error only shows a toast and keeps the editor
                            // open.
                            if (info.errorCode == ErrorCodes.SCHEDULE_INVALID) {
                                new MoaAlertDialog.Builder(ScheduleEditActivity.this,
                                        MoaAlertDialog.AlertButtonStyle.ONE)
                                        .setMessage(getString(R.string.schedule_is_invalid_so_fail_to_save))
                                        .setPositiveListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        }).show();
                            } else {
                                new ErrorMessages().showErrorToast(ScheduleEditActivity.this,
                                        info.errorCode);
                            }
                            return;
                        }

                        // data holds the sid the server returned for the saved schedule.
                        Long sid = (Long) info.data;

                        Intent data = new Intent();
                        data.putExtra("extra_modified", true);
                        // 返回新的日程提醒SID
                        data.putExtra("extra_schedule_sid", sid);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // The local schedule is loaded only after the base load finishes, using the sid from the
        // intent.
        dispatchAction(301, 0, scheduleSid);
    }

    @Override
    public Object runTask(int taskId, int actionId, Object... params) {
        Object result = null;
        switch (taskId) {
        case 301:
            Schedule schedule;
            try {
                // A SQLException is logged and leaves result null, and bindSchedule then receives
                // that null.
                schedule = ScheduleDaoImpl.instance.findByServerId((Long) params[0]);
                result = schedule;
            } catch (SQLException e) {
                logMessage(Log.getStackTraceString(e));
            }
            break;
        case 302:
            // A null list skips the fetch, leaving result null.
            List<Long> relateIds = (List<Long>) params[0];
            if (relateIds != null) {
                final List<CustomerLineVo> customerVos = new ArrayList<CustomerLineVo>();
                // The LinkedHashSet drops duplicate ids and keeps their order, e.g. [7, 3, 7]
                // becomes [7, 3].
                final LinkedHashSet<Long> customerIdSet = new LinkedHashSet<Long>(relateIds);
                CustomerService.fetchCustomersWithCallback(customerIdSet, new Callback() {

                    @Override
                    public <T> void deliver(CallbackInfo<T> callbackInfo) {
                        // An error only logs, leaving customerVos empty, so the task returns null.
                        if (callbackInfo.error) {
                            logMessage("Error occurs in CustomerService.getCustomersSync");
                            return;
                        }
                        List<Customer> cs = (List<Customer>) callbackInfo.dataList;
                        if (CollectionUtils.isNotEmpty(cs)) {
                            ListIterator<Customer> iterator = cs.listIterator();
                            while (iterator.hasNext()) {
                                Customer current = iterator.next();
                                // Null entries and customers marked IsDelete.YES are removed in
                                // place before conversion.
                                if (current == null || current.isDelete == IsDelete.YES) {
                                    iterator.remove();
                                }
                            }

                            List<CustomerLineVo> tempCustomerVos = CustomerLineVo.CustomerLineVoFactory
                                    .fromCustomers(cs, null);
                            if (tempCustomerVos != null) {
                                customerVos.addAll(tempCustomerVos);
                            }

                        } else {
                            logMessage("cs is not valid");
                        }
                    }
                });
                // The list is read once fetchCustomersWithCallback returns, and an empty list is
                // reported as null.
                result = (customerVos.isEmpty() == false) ? customerVos : null;
            }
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
            Schedule schedule = (Schedule) result;
            bindSchedule(schedule);
            break;
        case 302:
            bindCustomers((List<CustomerLineVo>) result);
            break;
        default:
            super.onTaskResult(taskId, actionId, result);
            break;
        }
    }

    private void bindSchedule(Schedule schedule) {
        ScheduleUiEntity old = ScheduleUiEntity.fromSchedule(schedule);
        old.text = EmojiMessageParser.spansToEmojiNames(old.text, this);
        // scheduleVo is what getFormData2 later hands back for submission.
        scheduleVo = old;
        // 出入数据
        bindField(old, getFormId());
        contentInput.setSelection(contentInput.length());// 让指针移到最后面
        // 重复类型等
        repeatTypeVo = RepeatTypeVo.findByCode(this, repeatType);
        // 提醒时间
        between = RemindTimeOption.findByMillis(this, betweenOption);
        // 是否设置结束时间
        if (old.repeatEndTime != 0L && old.repeatType != 1) {
            hasEndOfRepeat = true;
        }
        // 取客户
        dispatchAction(302, 0, old.relateIds);

        // 刷新UI
        refreshScheduleTimeView();
        refreshRepeatView();

        // Locks the customer form when canRemoveSelf holds.
        disableRepeatEditing(schedule);
        initForm();
    }

    private void disableRepeatEditing(Schedule schedule) {
        if (schedule == null) {
            return;
        }

        if (canRemoveSelf(schedule)) {
            customersForm.setEditable(false);
            customersForm.setEnabled(false);
        }
    }

    private void bindCustomers(List<CustomerLineVo> list) {
        List<Long> idList = null;
        // For a null or empty list idList stays null, and both values go to removePhotos as they
        // are.
        if (CollectionUtils.isNotEmpty(list)) {
            idList = new ArrayList<Long>(list.size());
            for (CustomerLineVo customerVo : list) {
                idList.add(customerVo.serverId);
            }
        }
        removePhotos(list, idList);
        initForm();
    }

}
