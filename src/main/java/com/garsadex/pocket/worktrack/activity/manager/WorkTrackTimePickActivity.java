/*
 * Shows a list of location times and hands the tapped one back for one person. When the intent
 * carries a location time list, that list is shown as is and a tap posts a WtTimeLineEvent.
 * Otherwise the list is fetched through WorkTrackApi, and a tap returns the time and pid as an
 * activity result. Whether locationTimes is null decides the branch in list loading, tap handling
 * and create.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtTimeLineEvent;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 给一名员工选定位时间。管理中(无 action_wt_location_vo_list)从服务器取列表，选中后以 RESULT_OK 带回
 * action_wt_location_vo 与 action_wt_pid；设置中用带来的列表，选中后发 WtTimeLineEvent(2) 给员工列表。
 */
public class WorkTrackTimePickActivity extends WorkTrackTimeListBaseActivity {

    /**
     * Non-null only when the caller supplied the list; every branch in this class tests it.
     */
    private ArrayList<WtLocationTime> locationTimes;
    private long pid;

    @Override
    protected String getLoggingTag() {
        return "WorkTrackTimePickActivity";
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        locationTimes = intent.getParcelableArrayListExtra("action_wt_location_vo_list");
        // -1 when the caller sends no pid; returned unchanged along with the chosen time.
        pid = intent.getLongExtra("action_wt_pid", -1L);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected BaseListTemplateNetActivity<WtLocationTime>.TaskResult createDefaultListConfig() {
        if (locationTimes != null) {
            return new TaskResult(false, 100, locationTimes);
        }
        Callback.CallbackInfo info = WorkTrackApi.getLocationTimes();
        // Passes the server call's error flag, error code and data list straight into the list
        // result.
        return new TaskResult(info.error, info.errorCode, info.dataList);
    }

    @Override
    protected void onTimeClick(WtLocationTime timeLine) {
        if (locationTimes != null) {
            EventBus.getDefault().post(new WtTimeLineEvent(2, timeLine));
        } else {
            Intent data = new Intent();
            data.putExtra("action_wt_location_vo", timeLine);
            data.putExtra("action_wt_pid", pid);
            setResult(Activity.RESULT_OK, data);
        }
        // Closes after a tap in both branches.
        finish();
    }

    @Override
    protected void onCreateClick() {
        if (locationTimes != null) {
            // Passes the id of the first supplied time, or -1 when the list is empty.
            WorkTrackNavigator.openCreateLocationTime(this, 1, locationTimes.isEmpty() ? -1L : locationTimes.get(0).id);
        } else {
            WorkTrackNavigator.openCreateLocationTime(this, 0, -1L);
        }
    }

    @Override
    protected void onBackClick() {
        finish();
    }
}
