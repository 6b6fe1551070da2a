/*
 * Shows every location time fetched through WorkTrackApi and keeps the list in step with
 * data-change events from the EventBus. Creating and editing open their screens with mode 0, and
 * the events they cause insert, remove or replace the matching entry before the adapter and empty
 * hint are refreshed. The subscription starts in onCreate and ends in onDestroy, so events reach
 * the list only while the activity exists.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.os.Bundle;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtDataChangeEvent;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 考勤地址管理页面
 */
public class WorkTrackTimeListManagerActivity extends WorkTrackTimeListBaseActivity {

    @Override
    protected String getLoggingTag() {
        return "WorkTrackTimeListManagerActivity";
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected BaseListTemplateNetActivity<WtLocationTime>.TaskResult createDefaultListConfig() {
        // The call's error flag, error code and data list go straight into the page result.
        Callback.CallbackInfo info = WorkTrackApi.getLocationTimes();
        return new TaskResult(info.error, info.errorCode, info.dataList);
    }

    @Override
    protected void onCreateClick() {
        // Opens creation in mode 0 with -1 as the id, where the settings screen passes its first
        // item's id instead.
        WorkTrackNavigator.openCreateLocationTime(this, 0, -1L);
    }

    @Override
    protected void onTimeClick(final WtLocationTime timeLine) {
        WorkTrackNavigator.openEditLocationTime(this, 0, timeLine, null);
    };

    @Subscribe
    public void onEventMainThread(final WtDataChangeEvent<WtLocationTime> event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (event == null) {
                    return;
                }
                // Only events with action 2 change the list: type 17 inserts at the top, 18
                // removes by id and 19 replaces by id. Any other type in such an event only
                // refreshes the adapter and hint.
                if (event.action == 2) {
                    switch (event.type) {
                        case 17://插入
                            addTimeToTop(event.data);
                            break;
                        case 18://删除
                            removeTime(event.data);
                            break;
                        case 19://编辑
                            replaceTime(event.data);
                            break;
                        default:
                            break;
                    }
                    adapter.notifyDataSetChanged();
                    refreshEmptyHint();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
