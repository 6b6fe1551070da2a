/*
 * Shows a short list of display-time choices for one sign record and returns the index of the
 * tapped row. The record comes from the data extra; without it an error toast is shown and the
 * screen finishes. Each row label is choices[position] followed by a bracketed detail worked out
 * from the record's accuracy, extraId and signTime. The row equal to selectedIndex, read from
 * select_index with a default of -1, is marked editable. The title's left button finishes without
 * setting a result.
 */
package com.garsadex.pocket.workattendance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.procuratorate.R;

/**
 *  显示时间选择
 */
public class WorkattendanceChooseShowTime extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ListView listView;
    private ShowTimeAdapter adapter;

    /**
     * 选择的项目索引，-1为未选择
     * */
    private int selectedIndex;

    private String[] choices;

    /**
     * Read by the adapter for every row, so rows can only be bound while it is non-null.
     */
    public WorkAttendanceSumSignResponse signData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_time);
        ActivityUtils.applyTransition(this);
        initViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取初始化数据
     * */
    private void initViews(){
        TitleBar.create(this,this,this,this,R.string.show_time,this,TextView.class,R.string.cancel,TitleBar.LEFT_MARKER);
        selectedIndex = getIntent().getIntExtra("select_index", -1);
        signData = getIntent().getParcelableExtra("data");
        // The layout's list view must be a CusListView for this cast to succeed.
        listView = (CusListView) findViewById(android.R.id.list);
        adapter = new ShowTimeAdapter(this);
        // Loaded before setAdapter so the adapter's first count sees the full array.
        choices = getResources().getStringArray(R.array.show_time_choose);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (signData == null) {
            showToastById(R.string.data_error);
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.notifyDataSetChanged();
        selectedIndex = position;
        Intent intent = new Intent();
        // The caller gets the tapped row position back as select_index.
        intent.putExtra("select_index", selectedIndex);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        // Every close goes through here, including cancel, data error and row taps, so
        // ActivityUtils.onActivityFinish runs after super.finish each time.
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    private class ShowTimeAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        public ShowTimeAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }
        @Override
        public int getCount() {
            return choices == null ? 0:choices.length;
        }

        @Override
        public Object getItem(int position) {
            return choices == null ? null:choices[position];
        }

        @Override
        public long getItemId(int position) {
            return choices == null ? -1:position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ShowTimeViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ShowTimeViewHolder();
                view = inflater.inflate(R.layout.item_workattendance_showtime, null);
                // The row layout's root view is itself the TextImageNormalForm, so no child lookup
                // is needed.
                viewHolder.content = (TextImageNormalForm)view;
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ShowTimeViewHolder)(view.getTag());
            }
            StringBuilder content = new StringBuilder();
            content.append(choices[position]);
            content.append("(");
            // Row 0 shows a time of day. With accuracy 0, the recorded sign time appears only when
            // extraId is non-zero and the sign time of day is later than extraId; otherwise the
            // fixed text is used.
            if (position == 0) {
                if (signData.accuracy == 0) {
                    if (signData.extraId != 0 && AttendanceUtils.toTimeOfDay(signData.signTime) > signData.extraId) {
                        String time = TimeUtils.formatTimeOfDay(signData.signTime);
                        content.append(time);
                    } else {
                        content.append("09:10");
                    }

                } else {
                    // For non-zero accuracy the test is reversed: the recorded time shows only
                    // when its time of day is earlier than extraId.
                    if (signData.extraId != 0 && AttendanceUtils.toTimeOfDay(signData.signTime) < signData.extraId) {
                        String time = TimeUtils.formatTimeOfDay(signData.signTime);
                        content.append(time);
                    } else {
                        content.append("17:50");
                    }
                }
            } else {
                // Every other row shows a label and a duration; accuracy 0 selects the sign_late
                // string, any other value the leave_early string.
                if (signData.accuracy == 0) {
                    content.append(getString(R.string.sign_late));
                    if (signData.extraId != 0 && AttendanceUtils.toTimeOfDay(signData.signTime) > signData.extraId) {
                        // The time of day of signTime is compared with extraId, and the difference uses
                        // toTimeOfDay(signTime) - extraId. For example, a time of day 9:25 against
                        // an extraId of 9:00 gives 25 minutes late, in whatever unit
                        // formatDuration expects.
                        content.append(AttendanceUtils.formatDuration(AttendanceUtils.toTimeOfDay(signData.signTime) - signData.extraId, WorkattendanceChooseShowTime.this));
                    } else {
                        // The fallback duration is the minute_num string filled with 10 whenever
                        // extraId is 0 or the sign time is not past it.
                        content.append(getString(R.string.minute_num, 10));
                    }
                } else {
                    content.append(getString(R.string.leave_early));
                    if (signData.extraId != 0 && AttendanceUtils.toTimeOfDay(signData.signTime) < signData.extraId) {
                        // The subtraction is reversed from the late case so the duration stays
                        // positive when the sign time is before extraId.
                        content.append(AttendanceUtils.formatDuration(signData.extraId - AttendanceUtils.toTimeOfDay(signData.signTime), WorkattendanceChooseShowTime.this));
                    } else {
                        content.append(getString(R.string.minute_num, 10));
                    }
                }
            }
            content.append(")");
            viewHolder.content.setName(content.toString());
            // Only the row equal to selectedIndex is editable; with the default -1 no row is.
            if (selectedIndex == position) {
                viewHolder.content.setEditable(true);
            } else {
                viewHolder.content.setEditable(false);
            }
            return view;
        }
    }
    private class ShowTimeViewHolder {
        TextImageNormalForm content;
    }
}
