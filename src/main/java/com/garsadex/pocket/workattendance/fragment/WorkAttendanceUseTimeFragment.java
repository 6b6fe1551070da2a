/*
 * Lists existing attendances while a new one is being created, so that one can be picked as a
 * template for its times. A click opens TwiceAttendActivity with the picked attendance's server id
 * and with the location already chosen on the host WorkAttendanceSettingActivity, which must
 * therefore host this fragment.
 */
package com.garsadex.pocket.workattendance.fragment;

import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.workattendance.activity.TwiceAttendActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceSettingActivity;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;

/**
 * 设置考勤时间: 新建考勤 (已选地点与部门) 选一个已有的考勤沿用其时间设置.
 */
public class WorkAttendanceUseTimeFragment extends BaseSettingFragment {

    public static WorkAttendanceUseTimeFragment newInstance() {
        return new WorkAttendanceUseTimeFragment();
    }

    /** 列表不在 fragment 之外缓存, 没有要清的 */
    public static void clearCache() {
    }

    @Override
    protected RecordAdapter createAdapter(Context context) {
        return new AttendanceAdapter(context);
    }

    @Override
    protected void onRecordClick(AttendanceRecord record) {
        Intent intent = new Intent(getActivity(), TwiceAttendActivity.class);
        intent.putExtra("serverid", record.getServerId());
        // Reads location from the host at click time, so the choice made earlier in the activity
        // is the one passed on.
        intent.putExtra("location", ((WorkAttendanceSettingActivity) getActivity()).location);
        startActivity(intent);
    }

    public static class AttendanceAdapter extends RecordAdapter {
        public AttendanceAdapter(Context context) {
            super(context);
        }
    }
}
