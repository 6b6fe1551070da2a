/*
 * Offers two ways to show a clock time, based on the report item passed as "data". Each row label
 * joins an option name with a time taken from the item's shift and clock info. checkData walks
 * reportItem, then shiftItem, then clockInfo, and finishes with a data error at the first missing
 * link. Choosing a row stores a show-time type through PlanworkPermitHandler and returns the
 * 1-based row index. finish is overridden so the exit transition runs on every close path.
 */
package com.garsadex.pocket.planwork.activity;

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
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwStatUserReportItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.procuratorate.R;

public class PwChooseShowTimeActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private int selectedIndex;
    private ListView listView;
    private TimeAdapter adapter;
    private String[] items;
    
    private PwStatUserReportItemVo reportItem;
    private PwShiftItemVo shiftItem;
    private PwClockInfoVo clockInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_time);
        ActivityUtils.applyTransition(this);
        readExtras();
        // Runs before initViews because the adapter reads shiftItem and clockInfo when it draws
        // rows.
        checkData();
        initViews();
    }
    
    private void readExtras() {
        reportItem = getIntent().getParcelableExtra("data");
    }
    
    /**
     * At the first null link, fields further down the chain stay null.
     */
    private void checkData() {
        if (reportItem == null) {
            showToastById(R.string.data_error);
            finish();
        } else {
            shiftItem = reportItem.shiftItem;
            if (shiftItem == null) {
                showToastById(R.string.data_error);
                finish();
            } else {
                clockInfo = shiftItem.clockInfo;
                if (clockInfo == null) {
                    showToastById(R.string.data_error);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        TitleBar.create(this, this, this, this, R.string.show_time, this,
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER);
        // The index is 1-based. The default -1 gives selectedIndex - 1 == -2, which matches no
        // position, so no row is highlighted.
        selectedIndex = getIntent().getIntExtra("select_index", -1);
        listView = (CusListView) findViewById(android.R.id.list);
        adapter = new TimeAdapter(this);
        items = getResources().getStringArray(R.array.show_time_choose);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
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
        // Row 0 maps to type 1 and row 1 to type 2; any other row leaves the type unchanged but
        // still returns a result.
        if (position == 0) {
        	PlanworkPermitHandler.setShowTimeType(1);
        } else if (position == 1) {
        	PlanworkPermitHandler.setShowTimeType(2);
        }
        // Converts to the 1-based index the caller passed in, so tapping row 1 returns 2.
        selectedIndex = position + 1;
        Intent data = new Intent();
        data.putExtra("select_index", selectedIndex);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    private class ViewHolder {
        TextImageNormalForm content;
    }

    private class TimeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public TimeAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items[position];
        }

        @Override
        public long getItemId(int position) {
            return items == null ? -1 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_workattendance_showtime, null);
                holder.content = (TextImageNormalForm) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each label has the form "name(detail)"; a row with no matching branch below ends as
            // "name()".
            StringBuilder sb = new StringBuilder();
            sb.append(items[position]).append("(");
            int lastShiftType = shiftItem.type;
            long clockTime = clockInfo.clockTime;
            long offsetOnDutyTime = shiftItem.time;
            long offsetOffDutyTime = clockInfo.date;
            // Row 0 shows the clock time. If it falls on the same day as clockInfo.date, only the
            // time is shown; otherwise it gets the next-day prefix. A clockTime of 0 or less shows
            // the fixed "09:10".
            if (position == 0) {
                if (clockTime > 0) {
                    if (TimeUtils.isSameDay(clockTime, offsetOffDutyTime)) {
                        sb.append(TimeUtils.formatTime(clockTime));
                    } else {
                        sb.append(getString(R.string.planwork_next_day)+ TimeUtils.formatTime(clockTime));
                    }
                } else {
                    sb.append("09:10");
                }
            } else {
                // Other rows show a duration: late is clockTime - (time + date) for shift type 0,
                // early is (time + date) - clockTime for type 1. Example: date D, time 32400000
                // and clockTime D + 33000000 give a late duration of 600000.
                if (lastShiftType == 0) {
                    sb.append(getString(R.string.sign_late)).append(AttendanceUtils.formatDuration(clockTime - offsetOnDutyTime- offsetOffDutyTime, PwChooseShowTimeActivity.this));
                } else if (lastShiftType == 1) {
                    sb.append(getString(R.string.leave_early)).append(AttendanceUtils.formatDuration(offsetOnDutyTime + offsetOffDutyTime - clockTime, PwChooseShowTimeActivity.this));
                }
            }
            sb.append(")");
            holder.content.setName(sb.toString());
            // Only the row matching the 1-based selection is highlighted, in orange; all other
            // rows use black.
            if (selectedIndex - 1 == position) {
                holder.content.setEditable(true);
                holder.content.setNameTextColor(getResources().getColor(R.color.color_orange));
            } else {
                holder.content.setNameTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.black));
                holder.content.setEditable(false);
            }
            return convertView;
        }
    }
}
