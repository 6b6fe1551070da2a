package com.garsadex.pocket.workattendance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.workattendance.activity.TwiceAttendActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;

/**
 * 考勤管理 (可编辑) 或考勤查看 (lookMode) 的列表: 管理时点开编辑, 查看时点开考勤记录.
 */
public class WorkAttendanceManagerFragment extends BaseSettingFragment {

    private static final String ARG_LOOK_MODE = "look_mode";

    public boolean lookMode;

    public static WorkAttendanceManagerFragment newInstance(boolean lookMode) {
        WorkAttendanceManagerFragment fragment = new WorkAttendanceManagerFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_LOOK_MODE, lookMode);
        fragment.setArguments(args);
        fragment.lookMode = lookMode;
        return fragment;
    }

    /** 列表不在 fragment 之外缓存, 没有要清的 */
    public static void clearCache() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lookMode = getArguments().getBoolean(ARG_LOOK_MODE, lookMode);
        }
    }

    @Override
    protected RecordAdapter createAdapter(Context context) {
        return new AttendanceAdapter(context);
    }

    @Override
    protected void onRecordClick(AttendanceRecord record) {
        Intent intent = new Intent();
        intent.putExtra("serverid", record.getServerId());
        if (lookMode) {
            intent.setClass(getActivity(), WorkAttendanceRecordActivity.class);
        } else {
            intent.setClass(getActivity(), TwiceAttendActivity.class);
            intent.putExtra("sign_mode", 1);
        }
        startActivity(intent);
    }

    public static class AttendanceAdapter extends RecordAdapter {
        public AttendanceAdapter(Context context) {
            super(context);
        }
    }
}
