/*
 * Shows the location times handed over in the intent for attendance settings to choose from,
 * rather than fetching them here. The list and the user time list are read from extras before the
 * base parses the rest, and the page result wraps that list with no error. Create and edit open
 * their screens with mode 1, and the edit screen also gets the user times. WtTimeLineEvent
 * messages from the EventBus then insert, replace or remove entries by id, and the adapter and
 * empty hint are refreshed afterwards.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtTimeLineEvent;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtUserTime;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 考勤设置中使用的考勤地址选择页面
 */
public class WorkTrackTimeListSettingsActivity extends WorkTrackTimeListBaseActivity {

    @Override
    protected String getLoggingTag() {
        return "WorkTrackTimeListSettingsActivity";
    }

    private ArrayList<WtLocationTime> locationTimes = new ArrayList<WtLocationTime>();

    private ArrayList<WtUserTime> pidTimes;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // getParcelableArrayListExtra returns null when the extra is missing, and that replaces
        // the empty default list.
        locationTimes = intent.getParcelableArrayListExtra("action_wt_location_vo_list");
        pidTimes = intent.getParcelableArrayListExtra("action_wt_pid_time_list");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected BaseListTemplateNetActivity<WtLocationTime>.TaskResult createDefaultListConfig() {
        return new TaskResult(false, 100, locationTimes);
    }

    @Override
    protected void onCreateClick() {
        // The create screen gets the id of the current first item, or -1 when the list is empty.
        WorkTrackNavigator.openCreateLocationTime(this, 1, CollectionUtils.isNotEmpty(getDataList()) ? ((WtLocationTime) getItem2(0)).id : -1L);
    }

    @Override
    protected void onTimeClick(final WtLocationTime timeLine) {
        WorkTrackNavigator.openEditLocationTime(this, 1, timeLine, pidTimes);
    };

    @Override
    protected void onBackClick() {
        finish();
    }

    @Subscribe
    public void onEventMainThread(final WtTimeLineEvent event) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (event == null) {
                    return;
                }
                // Type 3 inserts at the top, 4 replaces by id and 5 removes by id. The adapter and
                // empty hint are refreshed for every non-null event, including ones of other
                // types.
                switch (event.type) {
                    case 3://插入
                        addTimeToTop(event.location);
                        break;
                    case 4://编辑
                        replaceTime(event.location);
                        break;
                    case 5://删除
                        removeTime(event.location);
                        break;
                    default:
                        break;
                }
                adapter.notifyDataSetChanged();
                refreshEmptyHint();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription starts here and ends in onDestroy, so events reach the list only while
        // the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
