/*
 * Base for paged record screens: it holds one shared list of records, a pull-up list that asks the
 * subclass for more, and an adapter that reads that list and hands row building back to the
 * subclass. onCreate sets the layout, notes the current year and calls initContent, where a
 * subclass sets up its title bar and calls initPullList. The adapter's getters return the live
 * list itself, so changes made through them or through records reach the list view once the
 * adapter is notified. formatMonth and formatYear give the month strings subclasses use in row
 * headers.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseRecordActivity extends BaseFragmentActivity implements OnClickListener,
        OnItemClickListener {
    /**
     * Backing list for RecordAdapter; it is appended to through addRecords and read directly in
     * createItemView.
     */
    protected List<Object> records = new ArrayList<Object>();
    protected LayoutInflater inflater;
    protected RecordAdapter adapter; // 主界面列表
    protected PullListView pullListView;
    protected CusListView listView; // 列表视图
    /**
     * Set by subclasses while a page request is in flight, so that pull-up loads don't overlap.
     */
    protected boolean loading = false; // 是否在加载数据
    protected TitleBar titleBar; // 主页面标题栏

    protected TextView tryLoadView;
    /**
     * Set in initPullList from a stored value plus the device clock.
     */
    protected long serverTime;

    /**
     * Taken once in onCreate, so rows compare against the year the screen was opened in.
     */
    protected int year; // 当前年份
    /**
     * Created with the activity, so work posted to it runs on the thread that built the activity.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_attendance_record);

        inflater = LayoutInflater.from(this);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);

        // Subclasses build the title bar and list inside initContent, so those fields are unset until
        // this call returns.
        initContent();
    }

    protected abstract void initContent();

    protected abstract void loadMore();

    protected void initPullList() {
        MoaApplication app = MoaApplication.getInstance2();
        // The long stored under this key is added to System.currentTimeMillis to give serverTime.
        serverTime = app.getKvStore().getLong("server_time_tick_range")
                + System.currentTimeMillis();

        pullListView = (PullListView) this.findViewById(R.id.pull);
        listView = (CusListView) pullListView.getRefreshableView();

        // Only pull-up paging is on here; pull-down refresh and scroll-triggered loading are off,
        // and subclasses may change these afterwards.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(true);
        pullListView.setScrollLoadEnabled(false);
        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Retry or empty-state text; its clicks go to onClick.
        tryLoadView = (TextView) this.findViewById(R.id.try_load);
        tryLoadView.setOnClickListener(this);

        // 上拉加载
        pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 载入更多数据
                loadMore();
            }
        });
    }

    /**
     * Keeps no data of its own: every call works on the outer records list, and the context
     * argument is not used.
     */
    public class RecordAdapter extends BaseAdapter {
        public RecordAdapter(Context context) {}

        public void addRecords(List<Object> oldlist) {
            // A null page is ignored, so callers can pass a result without checking it first.
            if (oldlist != null) {
                records.addAll(oldlist);
            }
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        /**
         * getRecords, getItems and getDataList all return the same live list, not a copy.
         */
        public List<Object> getRecords() {
            return records;
        }

        public List<Object> getItems() {
            return records;
        }

        public List<Object> getDataList() {
            return records;
        }

        /** 换成这一页 */
        public void replaceItems(List<Object> list) {
            // The list is cleared before adding so it holds exactly the new page; a null list
            // leaves it empty.
            records.clear();
            addRecords(list);
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id changes when rows before it are added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }
    }

    public abstract View createItemView(int position, View convertView, ViewGroup parent);

    public class ViewHolder {
        public TextImageNormalForm dateLayout;// 具体日期item
        public RelativeLayout monthLayout;// 月份layout
        public TextView monthText;// 月份的文本
        public LinearLayout contentLayout;// 内容的item


    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both formatters pass the timestamp through TimeUtils.toMillis and use a pattern from
     * resources; they differ only in the pattern.
     */
    protected String formatMonth(long timeMillis) {
        return TimeUtils.formatTime(TimeUtils.toMillis(timeMillis),
                getString(R.string.month_format));
    }

    protected String formatYear(long timeMillis) {
        return TimeUtils.formatTime(TimeUtils.toMillis(timeMillis),
                getString(R.string.year_month));
    }
}
