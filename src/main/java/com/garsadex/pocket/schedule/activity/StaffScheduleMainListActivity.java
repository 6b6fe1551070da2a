/*
 * Shows list type 2 of StaffScheduleBaseListActivity, titled with the name AppCenterService
 * returns for its app code. It replays child results that StaffScheduleMineReleaseActivity tags
 * with extra_from_create; everything else is inherited.
 */
package com.garsadex.pocket.schedule.activity;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.procuratorate.R;

/**
 * 员工日程列表
 */
public class StaffScheduleMainListActivity extends StaffScheduleBaseListActivity {

    public String getLogTag() {
        return "StaffScheduleMainListActivity";
    }

    @Override
    public String getTitleText() {
        return AppCenterService.getAppName((short) 67);
    }


    public void onResume2() {
        super.onResume2();
    }

    public String getEmptyText() {
        return getString(R.string.staff_schedule_no_data);
    }

    @Override
    public int getListType() {
        return 2;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request code 10401 is routed by its extra_from_create tag: from_create
        // to onCreateResult, from_detail to onDetailResult, and other values are ignored. Other
        // codes and non-OK results go to the base class.
        if (Activity.RESULT_OK == resultCode) {
            String fromActivity;
            switch (requestCode) {
                case 10401:
                    fromActivity = data.getStringExtra("extra_from_create");
                    if ("from_create".equals(fromActivity)) {
                        super.onCreateResult(data);
                    } else if ("from_detail".equals(fromActivity)) {
                        super.onDetailResult(data);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
