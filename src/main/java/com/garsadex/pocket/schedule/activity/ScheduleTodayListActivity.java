/*
 * Lists today's reminder schedules, with a passed contact's name as the title. After the base
 * load, onLoadFinished2 dispatches TASK_ID_LOAD_TODAY with action 0, which reads the local list,
 * when ScheduleNetService has today marked. Otherwise it uses action 1, which fetches from the
 * server; paging and pull-down always use action 1. runTask performs the load, and
 * onTaskResultWithArgs ends the pull-down and shows the list when the result has not failed and
 * has a list.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.schedule.vo.ScheduleVo;

/**
 * 某一天的提醒日程列表: 当天已从服务器刷新过时读本地, 否则走网络
 */
public class ScheduleTodayListActivity extends ScheduleBaseListActivity {

    /**
     * Task ids other than this one are passed on to the base class in runTask and
     * onTaskResultWithArgs.
     */
    private static final int TASK_ID_LOAD_TODAY = 203;

    /**
     * Set once from the clock when the intent is parsed; every load after that uses the same
     * value.
     */
    private long dayTime;
    private Contact contact;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        Intent i = super.parseIntentExtras(intent);
        // extra_pid holds the 日程 account's pid (SubscribeMainActivity's opener), not a day: the list is today's
        dayTime = System.currentTimeMillis();
        contact = (Contact) intent.getParcelableExtra("extra_contact_data");
        return i;
    }

    public String getLogTag() {
        return "ScheduleTodayListActivity";
    }

    @Override
    public String getTitleText() {
        // A missing contact or an empty name falls back to the base title.
        return contact != null && !TextUtils.isEmpty(contact.name) ? contact.name : super.getTitleText();
    }

    @Override
    protected int getScheduleType() {
        return 2;
    }

    @Override
    protected void openDetail(ScheduleVo schedule) {
        // DETAIL_CODE is the request code for the detail screen.
        ScheduleNavigator.startStaffDetails(this, schedule.scheduleId, DETAIL_CODE);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        dispatchAction(TASK_ID_LOAD_TODAY, ScheduleNetService.isScheduleMarked(dayTime) ? 0 : 1);
    }

    @Override
    protected void loadNextPage() {
        // Every request goes to the server with the same dayTime and no page number.
        dispatchAction(TASK_ID_LOAD_TODAY, 1);
    }

    @Override
    protected void onPullDownRefresh() {
        loadNextPage();
    }

    /**
     * actionId 0 reads the local list, 1 fetches it from the server.
     */
    @Override
    public Object runTask(int taskId, int actionId, Object... params) {
        if (taskId == TASK_ID_LOAD_TODAY) {
            return actionId == 0 ? ScheduleNetService.getLocalScheduleDetails(dayTime)
                    : ScheduleNetService.fetchTodayScheduleList(dayTime);
        }
        return super.runTask(taskId, actionId, params);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskResultWithArgs(int taskId, int actionId, Object retObj, Object... params) {
        if (taskId != TASK_ID_LOAD_TODAY) {
            super.onTaskResultWithArgs(taskId, actionId, retObj, params);
            return;
        }
        // The pull-down is ended for every result of this task, including a failed or null one.
        completePullDown();
        ListResult<ScheduleVo> result = (ListResult<ScheduleVo>) retObj;
        // On failure, a null result or a missing list, the rows already shown are kept.
        if (result != null && !result.failed && result.list != null) {
            setData(result.list);
        }
    }
}
