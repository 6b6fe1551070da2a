/*
 * Shows the attendance list either for managing or for viewing, and lookMode picks which, on top
 * of BaseSettingFragment's list. newInstance stores the flag in the field and in the arguments,
 * and onCreate reads it back from the arguments, so a fragment the system rebuilds keeps its mode.
 * In manage mode, onCreateView adds a header that asks the host WorkAttendanceSettingActivity to
 * choose a location. A click on a row opens either the record screen or the editor for that
 * attendance's server id.
 */
package com.garsadex.pocket.workattendance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.workattendance.activity.TwiceAttendActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceSettingActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;
import com.garsadex.procuratorate.R;

/**
 * 考勤管理 (可编辑) 或考勤查看 (lookMode) 的列表: 管理时点开编辑, 查看时点开考勤记录;
 * 管理时列表头的新建考勤先选地点 (WorkAttendanceSettingActivity.chooseLocation).
 */
public class WorkAttendanceManagerFragment extends BaseSettingFragment {

    /**
     * Bundle key under which newInstance saves lookMode so that onCreate can restore it.
     */
    private static final String ARG_LOOK_MODE = "look_mode";

    /**
     * When true, the list is read-only and rows open the sign records; when false, rows open the
     * editor and a new-attendance header is shown. newInstance sets it, then onCreate overwrites
     * it from the arguments.
     */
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
            // The current field value is the default, so a missing key leaves the mode that
            // newInstance set.
            lookMode = getArguments().getBoolean(ARG_LOOK_MODE, lookMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header below is added to listView, which relies on super.onCreateView having created
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (!lookMode) {
            TextView add = new TextView(getActivity());
            add.setId(R.id.new_workattendance);
            add.setText(R.string.new_attendance);
            add.setTextSize(15);
            add.setGravity(Gravity.CENTER);
            // Converts 12 dp to pixels; at density 2.0 this gives 24 px, truncated to an int.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            add.setPadding(pad, pad, pad, pad);
            // The click casts the host activity, so in manage mode this fragment must be hosted by
            // WorkAttendanceSettingActivity or the cast throws.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WorkAttendanceSettingActivity) getActivity()).chooseLocation();
                }
            });
            // Only the manage mode gets this header; lookMode lists have no way to create an
            // attendance.
            listView.addHeaderView(add);
        }
        return view;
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

    /**
     * Adds nothing to RecordAdapter; it only gives this fragment its own adapter type.
     */
    public static class AttendanceAdapter extends RecordAdapter {
        public AttendanceAdapter(Context context) {
            super(context);
        }
    }
}
