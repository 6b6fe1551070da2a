/*
 * Shows a paged, pull-to-refresh list of deleted attendance sign-in rules and lets the user view
 * or restore each one. onCreate binds the views and starts the first load. Pull-down, pull-up and
 * the reload button each end up in loadData(mode), which passes a time/id paging cursor to
 * AttendanceDataLoader; onLoadFinished then merges the results into the shared items list on the
 * UI thread and updates the empty views and the title count. The inner adapter groups each
 * record's per-weekday time settings into rows of days that share the same times, using the format
 * helpers at the end of the class. Restoring runs through a child activity, and its result removes
 * the pending item from the list.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.activity.BaseExpensesActivity;
import com.garsadex.pocket.mine.activity.RestoreWorkAttendanceActivity;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;
import com.garsadex.pocket.workattendance.net.SignRecordList;
import com.garsadex.pocket.workattendance.pojo.TimedWaData;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.RepeatTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 已删除的签到记录
 */
public class WorkAttendanceDeleteListActivity extends BaseExpensesActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = WorkAttendanceDeleteListActivity.class.getSimpleName();

    protected PullListView listView;
    protected DeleteListAdapter adapter;

    /**
     * 时间起点
     */
    protected long pageStartTime;
    /**
     * id起点
     */
    protected long pageStartId;

    /**
     * Backing list for the adapter, which receives it in initListView; CREATE and PULLDOWN loads
     * replace its contents, and LOADMORE loads append to it.
     */
    protected List<TimedWaData> items = new ArrayList<TimedWaData>();

    /**
     * Mode of the latest request, set in loadData(mode) and read when the callback arrives; a
     * newer request overwrites it, so results are handled by the latest mode.
     */
    protected LoadMode loadMode = LoadMode.CREATE;

    protected TextView emptyTipView;
    protected TextView emptyContentView;

    /**
     * Used only to delay the reload button's refresh by 500 ms.
     */
    protected Handler handler = new Handler();

    /** 已删除签到记录的总数 */
    protected int deletedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before loadData() looks up the list and empty views, and
        // loadData(mode) needs listView to exist, so these calls must stay in this order.
        setContentView(R.layout.workflow_delete_list_activity);
        createTitleBar();
        loadData();

        /** 加载网络数据 */
        loadData(LoadMode.CREATE);
    }

    @Override
    protected void createTitleBar() {
        // 标题栏
        titleBar = TitleBar.create(this, this, this, this, R.string.workattendance_deleted, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        onLeftClick(v);
                        break;
                }
            }
        }, ImageButton.class, R.drawable.new_back_btn);
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        if (titleBar != null) {
            TextView centerView = (TextView) titleBar.getCenterView();
            if (centerView != null) {
                if (deletedCount > 0) {
                    // Example: with 3 deleted records the title reads the deleted label followed
                    // by "(3)"; a count of zero or less shows the plain label.
                    centerView.setText(getString(R.string.workattendance_deleted) + "(" + deletedCount + ")");
                } else {
                    centerView.setText(getString(R.string.workattendance_deleted));
                }
            }
        }
    }

    @Override
    protected void loadData() {
        emptyTipView = (TextView) findViewById(R.id.tv_empty_tip);
        emptyContentView = (TextView) findViewById(R.id.tv_empty_content);
        // Must run before initListView, because emptyTipView is dereferenced here and again in
        // onLoadFinished.
        emptyTipView.setText(getEmptyTipText());

        // Pull refresh listview
        initListView();

        // 重新刷新
        View reloadButton = findViewById(R.id.tv_null_refresh);
        if (reloadButton != null) {
            reloadButton.setOnClickListener(new View.OnClickListener() {

                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    // Debounce: the first click is always accepted, and a later click counts only
                    // if it comes at least 300 ms after the last accepted one. Example: clicks at
                    // 1000, 1200 and 1350 ms; the 1200 click is ignored and lastClickTime stays
                    // 1000, so 1350 - 1000 = 350 is accepted.
                    if (0 == lastClickTime) {
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        long clickTime = System.currentTimeMillis();
                        if (clickTime - lastClickTime < 300) {
                            return;
                        }
                        lastClickTime = clickTime;
                    }

                    if (emptyContentView.getVisibility() == View.VISIBLE) {
                        emptyContentView.setVisibility(View.GONE);
                    }
                    hideNullView();
                    showError("");
                    // The list is emptied and redrawn right away, so old rows don't stay on screen
                    // while the delayed refresh runs.
                    if (items != null && adapter != null) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * 初始化listview
     */
    protected void initListView() {
        listView = (PullListView) findViewById(R.id.list);
        adapter = new DeleteListAdapter(this, items);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(this);
        // 禁止自动加载更多
        listView.setScrollLoadEnabled(false);
        // Pull-up loading is switched on again at every refresh and load; onLoadFinished switches
        // it off only when a LOADMORE request comes back empty without an error.
        listView.setPullLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * 下拉刷新，上拉加载更多
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMoreData();
        }
    };

    /**
     * 空列表提示
     */
    protected String getEmptyTipText() {
        return getString(R.string.workattendance_deleted_empty);
    }

    /**
     * 刷新最新数据
     */
    public void refreshData() {
        listView.setPullLoadEnabled(true);
        // The cursor is reset to zero so the request isn't tied to the last item of an earlier
        // page.
        pageStartTime = 0;
        pageStartId = 0;
        loadData(LoadMode.PULLDOWN);
    }

    /**
     * 加载更多
     */
    public void loadMoreData() {
        // The cursor for the next page is the time and server id of the last item shown. If that
        // item has no detail or attendance, the exception is caught and the previous cursor values
        // are used again.
        try {
            if (items != null && items.size() > 0) {
                TimedWaData lastData = items.get(items.size() - 1);
                pageStartTime = lastData.time;
                pageStartId = lastData.detail.attendance.serverId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadData(LoadMode.LOADMORE);
    }

    protected void loadData(LoadMode mode) {
        loadMode = mode;
        // pageSize is not declared in this class and is passed to the loader unchanged.
        listView.setPullLoadEnabled(true);
        if (loadMode == LoadMode.CREATE) {
            showError("");
        }

        AttendanceDataLoader.loadDeletedList(pageStartTime,
                pageStartId,
                pageSize, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> back) {
                // When no data comes back, the total is reported as 0, so the title falls back to
                // the plain label until a later load succeeds.
                if(back.data != null) {
                    SignRecordList recordList = (SignRecordList)back.data;
                    onLoadFinished(back.error, back.errorCode, recordList.records, recordList.totalCount);
                } else {
                    onLoadFinished(back.error, back.errorCode, null, 0);
                }
            }
        });
    }

    protected void onLoadFinished(final boolean hasError, final int errorCode, final List<TimedWaData> tempItems, final int total) {
        // Results that arrive after the activity has closed are dropped before any view is
        // touched.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pull indicators are stopped first, so they stop even when the result is an
                // error or an empty page.
                onRefresh();
                refreshComplete();
                // 错误
                new ErrorMessages().resolveErrorString(WorkAttendanceDeleteListActivity.this, errorCode);
                // 已获取列表
                if (loadMode == LoadMode.CREATE || loadMode == LoadMode.PULLDOWN) {
                    items.clear();
                }
                if (tempItems != null && tempItems.size() > 0) {
                    items.addAll(tempItems);
                } else {
                    // An empty LOADMORE without an error is taken as the end of the data and turns
                    // off pull-up. With an error, a toast is shown only when offline or when the
                    // error code is 4.
                    if (loadMode == LoadMode.LOADMORE) {
                        if (hasError) {
                            // 无网络时与错误码4同样处理
                            if (!NetChangeReciver.isNetworkAvailable() || errorCode == 4) {
                                new ErrorMessages().showErrorToast(WorkAttendanceDeleteListActivity.this, errorCode);
                            }
                        } else {
                            listView.setPullLoadEnabled(false);
                        }
                    }
                }

                // Offline with nothing to show uses the no-network view, which has its own reload
                // button, in place of the plain empty tip. In every other case the tip is visible
                // only when the list is empty.
                if (!NetChangeReciver.isNetworkAvailable() && items.size() == 0) {
                    showNullView();
                    emptyTipView.setVisibility(View.GONE);
                } else {
                    if (items.size() == 0) {
                        emptyTipView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTipView.setVisibility(View.GONE);
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // 加载更多
                if (tempItems != null && tempItems.size() == 1 && items.size() > 15) {
                    listView.getRefreshableView().setSelection(items.size() - 1);
                }

                // 更新已删除的总数
                deletedCount = total;
                updateTitle();
            }
        });
    }

    protected void refreshComplete() {
        listView.onPullUpRefreshComplete();
        listView.onPullDownRefreshComplete();
        listView.setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * Binds each deleted record as a group-name header plus a container of rows built at bind
     * time. startData and remainingData are working state shared by every bind, and bindItem
     * clears them first, so bindings must not overlap.
     */
    class DeleteListAdapter extends BaseListAdapter<TimedWaData> {

        public TwiceData startData;

        public ArrayList<TwiceData> remainingData = new ArrayList<TwiceData>();

        protected ImageWorker imageProcessor;

        public DeleteListAdapter(Context context, List<TimedWaData> items) {
            super(context, items);

            // Thumbnail fetcher kept on the adapter; the rows bound below don't use it.
            imageProcessor = new ImageWorker2(context).getImageFetcher();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) { // if it's not recycled, initialize some
                                // attributes
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.workattend_delete_list_item, parent, false);

                initHolder(holder, view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            TimedWaData item = items2.get(position);
            bindItem(item, holder, position, view, parent);
            return view;
        }

        protected void initHolder(ViewHolder holder, View view) {
            holder.deptTitleLayout = (View) view.findViewById(R.id.dept_title_layout);
            holder.deptTitleText = (TextView) view.findViewById(R.id.dept_title_txt);
            holder.container = (LinearLayout) view.findViewById(R.id.container);
            view.setTag(holder);
        }

        protected void bindItem(TimedWaData timedItem, ViewHolder holder, int position, View view, ViewGroup parent) {
            AttendanceRecord item = timedItem.detail;
            holder.deptTitleText.setText(formatGroupNames(timedItem.detail));

            // Row views are recycled, so the rows built for an earlier record are removed before
            // rebuilding.
            holder.container.removeAllViews();

            remainingData.clear();
            remainingData.addAll(item.twiceDataList);

            // Sorting uses TwiceData's own ordering. takeFirstUnit then picks the first entry with
            // non-empty times as the reference, or the first entry when none has times.
            Collections.sort(remainingData);

            startData = takeFirstUnit(remainingData);
            // Each pass takes out every entry whose times match startData, along with any entry
            // whose times are invalid, and shows the matching group as one row: its weekdays as
            // the title and its one or two time lines below. The next reference is whatever entry
            // comes first among those left.
            while (remainingData != null && remainingData.size() > 0) {
                List<TwiceData> sortDataList = takeOtherDataUnit();
                if (sortDataList != null && sortDataList.size() > 0) {
                    View subView = inflater.inflate(R.layout.twice_setting_item, null);
                    TextView workday = (TextView) subView.findViewById(R.id.work_day_title);
                    TextView workday_time = (TextView) subView.findViewById(R.id.work_day_time);
                    TextView workday_time1 = (TextView) subView.findViewById(R.id.work_day_time1);
                    holder.container.addView(subView, holder.container.getChildCount());
                    workday.setText(formatWorkDays(sortDataList));
                    String[] timeString = formatTimePairs(sortDataList.get(0));
                    // formatTimePairs always returns two slots; a null or empty slot hides its
                    // line, so a single-shift setting shows only the first time line.
                    if (timeString != null && timeString.length == 2) {
                        if (!TextUtils.isEmpty(timeString[0])) {
                            workday_time.setText(timeString[0]);
                            workday_time.setVisibility(View.VISIBLE);
                        } else {
                            workday_time.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(timeString[1])) {
                            workday_time1.setText(timeString[1]);
                            workday_time1.setVisibility(View.VISIBLE);
                        } else {
                            workday_time1.setVisibility(View.GONE);
                        }
                    }
                }
                if (remainingData != null && remainingData.size() > 0) {
                    startData = remainingData.get(0);
                }
            }
            // 指定范围
            if ((item.customDates != null && item.customDates.size() > 0)
                    || (item.attendance.specialDates != null && item.attendance.specialDates.size() > 0)) {
                View subView1 = inflater.inflate(R.layout.twice_setting_item, null);
                TextView workday1 = (TextView) subView1.findViewById(R.id.work_day_title);
                TextView workday_time2 = (TextView) subView1.findViewById(R.id.work_day_time);
                holder.container.addView(subView1, holder.container.getChildCount());
                workday1.setText(R.string.customer_date);
                workday_time2.setVisibility(View.GONE);
            }
            // Only for the last row of a list with at least 15 entries: adds a row with empty red
            // title text and a hidden time line.
            if (items2.size() == position + 1 && items2.size() >= 15) {
                View subView1 = inflater.inflate(R.layout.twice_setting_item, null);
                TextView workday1 = (TextView) subView1.findViewById(R.id.work_day_title);
                TextView workday_time2 = (TextView) subView1.findViewById(R.id.work_day_time);
                holder.container.addView(subView1, holder.container.getChildCount());
                workday1.setTextColor(WorkAttendanceDeleteListActivity.this.getResources().getColor(R.color.color_red_orange));
                workday_time2.setVisibility(View.GONE);
                workday1.setText("");
            }
        }

        /**
         * 格式化分组
         */
        public String formatGroupNames(AttendanceRecord item) {
            // Example: groups [A, B deleted, C] give "A、C". A single group with server id 1 gives
            // the all-members label. When every group is deleted, or there are none, the result is
            // the "none" label.
            if (item == null) {
                return "";
            }

            String groups = "";
            List<Group> g = item.groups;

            if (g != null && g.size() > 0) {
                if (g.size() == 1) {
                    if (g.get(0) != null) {
                        // This check sits ahead of the deletion check, so a single group with
                        // server id 1 shows the all-members label whether or not it is deleted.
                        if (g.get(0).serverId == 1L) {
                            return getStringRes(R.string.all_member);
                        }
                        if (g.get(0).isDelete == IsDelete.NO) {
                            groups = g.get(0).getName();
                        }
                    }
                } else {
                    for (int i = 0; i < g.size(); i++) {
                        if (i != (g.size() - 1)) {
                            if (g.get(i) != null && g.get(i).isDelete == IsDelete.NO) {
                                groups += g.get(i).getName() + "、";
                            }
                        } else {
                            if (g.get(i) != null && g.get(i).isDelete == IsDelete.NO) {
                                groups += g.get(i).getName();
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(groups)) {
                groups = getStringRes(R.string.none);
            }
            return groups;
        }

        /**
         * 获取一个完整的时间片段：从剩余数据中取出与startData时间相同的数据，无效数据直接移除
         * @return 相同时间的数据集
         */
        public List<TwiceData> takeOtherDataUnit() {
            // Works on a copy so entries can be removed from remainingData during the loop.
            // Entries are removed both when they match startData and when their times are invalid,
            // which is what lets the bind loop in bindItem shrink remainingData.
            List<TwiceData> sortDataList = new ArrayList<TwiceData>();
            if (remainingData == null || remainingData.size() == 0)
                return sortDataList;
            List<TwiceData> temp = new ArrayList<TwiceData>();
            temp.addAll(remainingData);
            // unit collects the matched weekdays but is not returned.
            String unit = "";
            for (TwiceData td : temp) {
                if (AttendanceUtils.isValidTimes(td.timeItems) && startData != null) {
                    if (AttendanceUtils.sameItems(td.timeItems, startData.timeItems)) {
                        sortDataList.add(td);
                        unit += td.weekDay;
                        remainingData.remove(td);
                    }
                } else {
                    remainingData.remove(td);
                }
            }
            return sortDataList;
        }

        /**
         * 取第一个关键打卡时间
         */
        public TwiceData takeFirstUnit(ArrayList<TwiceData> list) {
            // Returns null only for a null or empty list. Otherwise it falls back to the first
            // element even when every entry has empty times.
            if (list == null || list.size() == 0)
                return null;
            for (TwiceData td : list) {
                if (td != null && !AttendanceUtils.isEmptyTimes(td.timeItems)) {
                    return td;
                }
            }
            return list.get(0);
        }
    }

    class ViewHolder {

        public View deptTitleLayout;

        public TextView deptTitleText;

        public LinearLayout container;
    }


    /**
     * 显示操作菜单
     */
    private void showOperationDialog(final TimedWaData item) {
        // The option indices follow the order of the string array: 0 opens details and 1 starts a
        // restore.
        new MoaSelectDialog(this,
                R.string.operation,
                new int[]{R.string.check_detail, R.string.restore},
                new MoaSelectDialog.OnItemSelectListener(){
                    @Override
                    public void onItemSelected(int i, String s) {
                        switch (i) {
                            case 0://查看详情
                                openCheckDetail(item);
                                break;
                            case 1://恢复
                                restoreItem(item);
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 查看某条签到记录的详情
     */
    protected void openCheckDetail(TimedWaData t) {
        // Null record, detail or attendance is ignored without any feedback.
        if (t == null || t.detail == null || t.detail.attendance == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            // The creator id is stored as a string and parsed here. A non-numeric value throws
            // NumberFormatException, which is caught, so nothing opens.
            intent.putExtra("pid", Long.parseLong(t.detail.attendance.getCreatedBy()));
            intent.putExtra("serverid", t.detail.attendance.serverId);
            intent.putExtra("groupname", adapter.formatGroupNames(t.detail));
            // The record screen gets the deleted flag, along with the group names formatted the
            // same way as the list header.
            intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, true);
            intent.setClass(this, WorkAttendanceRecordActivity.class);
            startActivity(intent);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The record being restored, remembered so onActivityResult can remove it. It is set before
     * the child screen starts and is not cleared afterwards.
     */
    private TimedWaData pendingItem = null;

    /**
     * 恢复指定的已删除的记录
     */
    protected void restoreItem(TimedWaData t) {
        if(t == null || t.detail == null || t.detail.attendance == null) {
            return;
        }

        try {
            Intent i = new Intent(this, RestoreWorkAttendanceActivity.class);
            pendingItem = t;
            i.putExtra(RestoreWorkAttendanceActivity.EXTRA_SERVER_ID, t.detail.attendance.serverId);
            // Request code 100 is matched in onActivityResult; the child screen gets only the
            // attendance server id.
            startActivityForResult(i, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list is changed only when the restore screen returns RESULT_OK. Cancelling or
        // failing leaves the item and the count as they were.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100: //恢复删除项后返回
                    if(pendingItem != null) {
                        // The item is removed locally with no reload, and the count is lowered by
                        // one to match, so the title updates straight away.
                        items.remove(pendingItem);
                        adapter.notifyDataSetChanged();
                        deletedCount -= 1;
                        updateTitle();
                    }

                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is used as a direct index into items.
        showOperationDialog(items.get(position));
    }

    public String[] formatTimePairs(TwiceData data) {
        // result[0] and result[1] start out null. Two time items give one line with plain on/off
        // labels in result[0]. Four items give a morning pair and an afternoon pair. Any other
        // count leaves both slots null.
        String[] result = new String[2];
        if (data != null) {
            if (data.timeItems != null && data.timeItems.size() == 2) {
                result[0] = formatTimeRange(data.timeItems.get(0), data.timeItems.get(1), true);
            } else if (data.timeItems != null && data.timeItems.size() == 4) {
                result[0] = formatTimeRange(data.timeItems.get(0), data.timeItems.get(1), false);
                result[1] = formatTimeRange(data.timeItems.get(2), data.timeItems.get(3), false);
            }
        }
        return result;
    }

    /**
     * Builds one line from an on/off pair, showing only the selected times. Example: "09:00" and
     * "18:00", both selected, full mode gives "<on label>:  09:00     <off label>:  18:00". Only
     * the on time selected gives just the first part, and neither selected gives "".
     */
    public String formatTimeRange(RepeatTimeItem onDuty, RepeatTimeItem offDuty, boolean full) {
        if (onDuty == null || offDuty == null) {
            return "";
        }
        String onDutyTime = onDuty.value;
        String offDutyTime = offDuty.value;
        String onDutyText, offDutyText;
        if (full) {
            onDutyText = getString(R.string.on_work) + ":  " + onDutyTime;
            offDutyText = getString(R.string.off_work) + ":  " + offDutyTime;
        } else {
            // In split mode, the label set depends only on the on-duty item's position: 0 uses the
            // morning labels and anything else uses the noon labels.
            if (onDuty.position == 0) {
                onDutyText = getString(R.string.mor_on_work) + ":  " + onDutyTime;
                offDutyText = getString(R.string.mor_off_work) + ":  " + offDutyTime;
            } else {
                onDutyText = getString(R.string.noon_on_work) + ":  " + onDutyTime;
                offDutyText = getString(R.string.noon_off_work) + ":  " + offDutyTime;
            }
        }
        String result = onDutyText;
        if (onDuty.selected == 1 && offDuty.selected == 1) {
            result += "     " + offDutyText;
        } else if (onDuty.selected == 1 && offDuty.selected == 0) {
            // 只显示上班时间
        } else if (onDuty.selected == 0 && offDuty.selected == 1) {
            result = offDutyText;
        } else {
            result = "";
        }
        return result;
    }

    public String formatWorkDays(List<TwiceData> tds) {
        String ret = "";
        if (tds == null || tds.size() == 0) {
            return ret;
        }
        String[] workDays = getResources().getStringArray(R.array.work_day_time_arrrays);
        // Seven entries give the every-day label. Five entries whose first weekDay is 0 and fifth
        // is 4 give the workday label; this check uses the list's current order. Other cases list
        // the days, so each weekDay must be a valid index into the string array.
        if (tds.size() == 7) {
            ret = getString(R.string.repeat_day);
        } else if (tds.size() == 5 && tds.get(0).weekDay == 0 && tds.get(4).weekDay == 4) {
            ret = getString(R.string.work_day);
        } else {
            if (tds.size() == 1) {
                ret = workDays[tds.get(0).weekDay];
            } else {
                // This sorts the caller's list in place. Only the first day keeps its full label;
                // later days drop the first two characters of their label and are joined with "、".
                Collections.sort(tds);
                for (int i = 0; i < tds.size(); i++) {
                    if (i == 0) {
                        ret += workDays[tds.get(i).weekDay] + "、";
                    } else if (i == tds.size() - 1) {
                        ret += workDays[tds.get(i).weekDay].substring(2);
                    } else {
                        ret += workDays[tds.get(i).weekDay].substring(2) + "、";
                    }
                }
            }
        }
        return ret;
    }
}
