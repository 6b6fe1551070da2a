/*
 * Hosts the attendance list on the attendance settings screen. onCreateView builds a
 * pull-to-refresh list around a subclass-supplied RecordAdapter, sends pull gestures to
 * WorkAttendanceSettingActivity.syncAttendance and passes clicked records to onRecordClick.
 * setData may run before the view exists; the data is then held in pendingData and applied when
 * onCreateView creates the adapter. Each RecordAdapter row is built in code with two text views:
 * the address, and the start and end times.
 */
package com.garsadex.pocket.workattendance.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceSettingActivity;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤设置页里的考勤列表: 下拉刷新、上拉加载交给 WorkAttendanceSettingActivity.syncAttendance,
 * 点一条由子类处理.
 */
public abstract class BaseSettingFragment extends Fragment {

    /**
     * Set in onCreateView and null before it runs.
     */
    public PullListView pullListView;
    public ListView listView;
    /**
     * Typed as BaseAdapter but filled with the RecordAdapter from createAdapter; setData checks
     * the type before using it.
     */
    public BaseAdapter adapter;

    /** 列表建好之前给的数据 */
    private List<AttendanceRecord> pendingData;

    protected abstract RecordAdapter createAdapter(Context context);

    protected abstract void onRecordClick(AttendanceRecord record);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pullListView = new PullListView(getActivity());
        listView = pullListView.getRefreshableView();
        final RecordAdapter recordAdapter = createAdapter(getActivity());
        adapter = recordAdapter;
        // Earlier data goes in before setAdapter, so the first layout already shows it; clearing
        // pendingData keeps it from being applied twice.
        if (pendingData != null) {
            recordAdapter.setData(pendingData);
            pendingData = null;
        }
        listView.setAdapter(recordAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asking the parent rather than the adapter keeps positions right when the list
                // has header rows, and the instanceof check skips rows that are not records.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AttendanceRecord) {
                    onRecordClick((AttendanceRecord) item);
                }
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only this host activity can sync; under any other activity, pulls do nothing. A
                // pull down reloads from the start with 0 and false.
                if (getActivity() instanceof WorkAttendanceSettingActivity) {
                    ((WorkAttendanceSettingActivity) getActivity()).syncAttendance(0L, false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (getActivity() instanceof WorkAttendanceSettingActivity) {
                    // 按 serverId 往下翻页: 以最后一条的 serverId 为起点
                    int count = recordAdapter.getCount();
                    // An empty list sends 0, the same start as a pull down, but with true for
                    // paging.
                    long last = count == 0 ? 0L : ((AttendanceRecord) recordAdapter.getItem(count - 1)).getServerId();
                    ((WorkAttendanceSettingActivity) getActivity()).syncAttendance(last, true);
                }
            }
        });
        return pullListView;
    }

    public void setData(List<AttendanceRecord> data) {
        if (adapter instanceof RecordAdapter) {
            ((RecordAdapter) adapter).setData(data);
        } else {
            // Before the view exists the list is copied, so later changes by the caller are not
            // seen; null clears any pending data.
            pendingData = data == null ? null : new ArrayList<AttendanceRecord>(data);
        }
    }

    /** 一行: 考勤地点与上下班时间 */
    public static class RecordAdapter extends BaseAdapter {
        private final Context context;
        private final List<AttendanceRecord> items = new ArrayList<AttendanceRecord>();

        public RecordAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<AttendanceRecord> data) {
            items.clear();
            // setData replaces and addData appends; both end with notifyDataSetChanged, even for
            // null data.
            addData(data);
        }

        public void addData(List<AttendanceRecord> data) {
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids do not follow records across setData.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            TextView title;
            TextView detail;
            // A recycled row is taken to be one built below, with the title at child 0 and the
            // detail at child 1.
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                title = (TextView) row.getChildAt(0);
                detail = (TextView) row.getChildAt(1);
            } else {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                // 12dp converted to pixels for this screen's density, e.g. 24 px at density 2.
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        context.getResources().getDisplayMetrics());
                row.setPadding(pad, pad, pad, pad);
                title = new TextView(context);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setTextColor(0xFF333333);
                detail = new TextView(context);
                detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                detail.setTextColor(0xFF999999);
                row.addView(title);
                row.addView(detail);
            }
            AttendanceRecord record = items.get(position);
            title.setText(record.getAddress());
            // A start time of zero or less shows an empty detail line. Otherwise both times are
            // formatted with TIME_FORMAT and joined by " - ".
            detail.setText(record.getStartTime() > 0
                    ? TimeUtils.formatTime(record.getStartTime(), TimeUtils.TIME_FORMAT) + " - "
                    + TimeUtils.formatTime(record.getEndTime(), TimeUtils.TIME_FORMAT) : "");
            return row;
        }
    }
}
