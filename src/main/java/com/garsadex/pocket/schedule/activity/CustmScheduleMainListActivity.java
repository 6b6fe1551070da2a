/*
 * Shows a paged list of one customer's schedules, styling rows whose valid flag is set apart from
 * those that are not. Each load builds a sync request on a single-thread executor and passes a
 * callback to the sync helper; results and errors are posted back to the UI thread, where
 * showSchedules merges them into the items list that the adapter renders. A first page (last
 * schedule time 0) replaces the list, while later pages use the last item's time and server id as
 * a cursor and append to it. The customer id read in handleIntent is sent with every request.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SdRelateSynReq;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.ScheduleRepeatFormatter;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.vo.SchedulePair;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ListBaseActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 客户联系日程的页面.
 */
public class CustmScheduleMainListActivity extends ListBaseActivity {
    /**
     * Single worker thread, so sync requests run one at a time in the order they were submitted.
     * It is shut down in onDestroy, after which loadData does nothing.
     */
    private ExecutorService executor;
    private com.garsadex.pocket.schedule.remote.ScheduleSyncHelper scheduleNetService;

    /**
     * Backing list shared with the adapter. It is only changed in showSchedules, which is reached
     * here through runOnUiThread and ends with notifyDataSetChanged.
     */
    private List<ScheduleListItem> items;
    private ScheduleListAdapter adapter;

    /**
     * Set from the intent extra, defaulting to true, and read by initTitleBar to decide whether
     * the title bar gets the add button.
     */
    public boolean showAddButton = true;

    /**
     * 相应的客户
     */
    private long customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println();
        executor = Executors.newSingleThreadExecutor();
        scheduleNetService = new com.garsadex.pocket.schedule.remote.ScheduleSyncHelper();
        items = new ArrayList<ScheduleListItem>();
        adapter = new ScheduleListAdapter(this, items);
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // 透明的白色
        setListBackgroundColor(0x00FFFFFF);
        setEmptyTextRes(R.string.no_schdule_data);

        // Header and container start white and the footer starts in the invalid-item color;
        // updateItemBackgrounds recolors them once data has been shown.
        Resources rs = getResources();
        setHeaderColor(rs.getColor(com.jalnenix.pullrefresh.R.color.white));
        setFooterColor(rs.getColor(R.color.staff_sc_invalide_item_bg_color));
        setContainerBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scroll loading is re-enabled on every resume because showSchedules turns it off when a
        // page brings nothing new. The first page is then reloaded with the size from getPageSize.
        setScrollLoadEnabled(true);
        loadData(0, 0, true, false, getPageSize(null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Without the extra the id is -1, and it is sent in the request unchanged.
        customerId = intent.getLongExtra("key_cus_id", -1);
        showAddButton = intent.getBooleanExtra("extra_show_add", true);
    }

    /**
     * Starts an asynchronous load of one page. A lastScheduleTime of 0 means the first page;
     * otherwise it and lastServerId form the cursor taken from the last loaded item.
     * displayProgress only matters for a first page while the list is empty, and retry only
     * changes how a first-page error is reported.
     */
    public void loadData(final long lastScheduleTime, final long lastServerId, boolean displayProgress, final boolean retry,
                         final int pageSize) {
        AppLogger.debug("ScheduleMainListActivity", "加载数据 lastTime:" + lastScheduleTime + " lastSid:" + lastServerId);
        // After onDestroy the executor has been shut down, so the method returns instead of
        // submitting a task.
        if (executor.isShutdown() || executor.isTerminated()) {
            return;
        }
        if (lastScheduleTime == 0 && displayProgress && !CollectionUtils.isNotEmpty(items)) {
            ProgressDialogUtils.showProgress(this, 0);
        }

        List<Long> currentServerIds = null;
        // For later pages the server ids of every loaded item that holds a Schedule are sent with
        // the request; the first page sends null.
        if (lastScheduleTime != 0) {
            currentServerIds = new ArrayList<Long>();
            for (ScheduleListItem item : items) {
                if (item.data != null) {
                    currentServerIds.add(((Schedule) item.data).serverId);
                }
            }
        }
        // Effectively final copy so the anonymous Runnable can capture it.
        final List<Long> carriedServerIds = currentServerIds;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                PB_SdRelateSynReq req = new PB_SdRelateSynReq();
                req.id = customerId;
                req.invalid_last_schedule_time = lastScheduleTime;
                req.invalid_last_sid = lastServerId;
                req.module = 4;
                scheduleNetService.syncRelated(req, carriedServerIds, pageSize, new Callback() {

                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        // The progress dialog and the refresh indicator are cleared on both
                        // outcomes before branching; each branch posts its UI work to the UI
                        // thread.
                        ProgressDialogUtils.dismissProgress();
                        completeRefresh();
                        if (info.error) {
                            showLoadError(lastScheduleTime, info.errorCode, retry);
                        } else {
                            handleLoadResult(lastScheduleTime, info);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pull-to-refresh passes retry as true, so a failure shows a toast instead of the reload
     * dialog.
     */
    @Override
    public void onRefresh() {
        // 只重新加载第一页
        loadData(0, 0, false, true, getPageSize(null));
    }

    /**
     * 返回要加载的日程条数
     */
    private int getPageSize(Long ticks) {
        // The size is the number of loaded invalid items, at least 10 (15 when ticks is non-null,
        // its only use) and at most 40. Example: 30 items with 22 valid give 8 invalid, raised to
        // 10; 55 invalid items are capped at 40.
        int maxSize = 40;
        // 当前加载的的未过期日程条数
        int validCount = countValidItems();
        // 当前加载的的过期日程条数
        int invalidCount = items.size() - validCount;

        int count = invalidCount;
        int pageSize = ticks == null ? 10 : 15;
        count = Math.max(count, pageSize);
        count = Math.min(count, maxSize);
        return count;
    }

    /**
     * @return 未过期日程条数
     */
    private int countValidItems() {
        // Counts items whose valid flag is set; an empty list gives 0.
        int sum = 0;
        for (ScheduleListItem item : items) {
            sum = item.valid ? sum + 1 : sum;
        }
        return sum;
    }

    @Override
    public void onLoadMore() {
        // With no items there is no cursor to page from, so only the loading indicator is ended.
        if (CollectionUtils.isNotEmpty(items)) {
            ScheduleListItem scheduleItem = items.get(items.size() - 1);
            if (scheduleItem.data != null) {
                // The last item's lastScheduleTime and serverId are the cursor for the next page,
                // which is always requested with 15 items.
                loadData(((Schedule) scheduleItem.data).lastScheduleTime, ((Schedule) scheduleItem.data).serverId, false, false, 15);
            } else {
                // No request is made when the last item has no Schedule.
                AppLogger.debug("ScheduleMainListActivity", "datas not exist.");
            }
        } else {
            completeRefresh();
        }
    }

    public void handleLoadResult(final long lastScheduleTime, Callback.CallbackInfo info) {
        // info.data is cast to SchedulePair on the callback's thread; only the display step is
        // posted to the UI thread.
        final SchedulePair pair = (SchedulePair) info.data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSchedules(lastScheduleTime, pair);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // 这儿的pos是ListView的Position
        if (CollectionUtils.isValidIndex(items, index)) {
            ScheduleListItem scheduleItem = items.get(index);
            if (scheduleItem.data != null) {
                ScheduleNavigator.startCustmEdit(this, ((Schedule) scheduleItem.data).serverId);
            }
        }
    }

    /**
     * Colors the areas around the rows to match their neighbours: the header follows the first
     * item's validity, and the container, pull list, list and footer follow the last item's, white
     * for valid and the invalid background color otherwise. An empty list makes all but the header
     * white.
     */
    private void updateItemBackgrounds() {
        int count = items.size();
        if (count == 0) {
            setContainerBackgroundColor(Color.WHITE);
            setPullListBackgroundColor(Color.WHITE);
            setListBackgroundColor(Color.WHITE);
            setFooterColor(Color.WHITE);
        } else {

            // 上半部分
            if (items.get(0).valid) {
                setHeaderColor(Color.WHITE);
            } else {
                setHeaderColor(getResources().getColor(R.color.staff_sc_invalide_item_bg_color));
            }

            // 下半部分
            if (items.get(count - 1).valid) {
                setContainerBackgroundColor(Color.WHITE);
                setPullListBackgroundColor(Color.WHITE);
                setListBackgroundColor(Color.WHITE);
                setFooterColor(Color.WHITE);
            } else {
                int invalidColor = getResources().getColor(R.color.staff_sc_invalide_item_bg_color);
                setContainerBackgroundColor(invalidColor);
                setPullListBackgroundColor(invalidColor);
                setListBackgroundColor(invalidColor);
                setFooterColor(invalidColor);
            }
        }

    }

    /**
     * Merges a loaded pair into items. On the first page items is replaced by the primary
     * schedules with fromRelate false. The secondary schedules are then appended with fromRelate
     * true, and any equal item already present is removed first, so a duplicate moves to the end
     * instead of appearing twice. Example: items A, B, C plus secondary B, D give A, C, B, D.
     */
    public void showSchedules(long lastScheduleTime, SchedulePair pair) {
        if (lastScheduleTime == 0) {
            List<Schedule> schedules = pair.primary;
            // 清空，然后用主要数据
            items.clear();
            for (Schedule schedule : schedules) {
                ScheduleListItem<Schedule> item = ScheduleListItem.fromSchedule(this, schedule, false);
                items.add(item);
            }
        }

        List<Schedule> newSchedules = pair.secondary;
        // 过滤新数据的重复日程
        List<ScheduleListItem> filterItems = new ArrayList<ScheduleListItem>();
        // 要移除现有的在缓存中映射的schedule项
        ArrayList<ScheduleListItem> tempRemovedList = new ArrayList<ScheduleListItem>();
        for (Schedule schedule : newSchedules) {
            ScheduleListItem<Schedule> item = ScheduleListItem.fromSchedule(this, schedule, true);
            filterItems.add(item);
            if (items.contains(item)) {
                items.remove(items.indexOf(item));
                tempRemovedList.add(item);
            }
        }

        items.addAll(filterItems);
        // 如果过滤的数据剔除后没有数据, 说明到底了,后面不用可以pull了
        if (tempRemovedList.size() == newSchedules.size()) {
            setScrollLoadEnabled(false);
        }
        adapter.notifyDataSetChanged();

        if (lastScheduleTime == 0) { // 首次加载的回调
            // The empty-list text is only updated after a first-page load.
            setEmptyTextVisibility(CollectionUtils.isNotEmpty(items) ? View.GONE : View.VISIBLE);
        }

        // Backgrounds are recomputed last because the first and last items may have changed.
        updateItemBackgrounds();
    }

    /**
     * Reports a load failure on the UI thread. A first-page failure without retry hides the empty
     * text and shows the reload view and a confirm dialog whose click reloads the first page with
     * progress and 10 items. A retry or a later page only shows a toast for errorCode.
     */
    public void showLoadError(final long lastScheduleTime, final int errorCode, final boolean retry) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lastScheduleTime == 0) {
                    if (!retry) {
                        setEmptyTextVisibility(View.GONE);
                        setNullFreshVisibility(View.VISIBLE);
                        showConfirmDialog(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                setNullFreshVisibility(View.GONE);
                                loadData(0, 0, true, false, 10);

                            }
                        });
                    } else {
                        new ErrorMessages().showErrorToast(CustmScheduleMainListActivity.this, errorCode);
                    }
                } else {
                    new ErrorMessages().showErrorToast(CustmScheduleMainListActivity.this, errorCode);
                }
            }
        });

    }

    @Override
    public void initTitleBar() {
        if (showAddButton) {
            // The two extra trailing arguments add a right-hand image button using title_add.
            titleBar = TitleBar.create(this, this, this, this, R.string.schedule2, this, ImageButton.class,
                    R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.title_add);
        } else {
            titleBar = TitleBar.create(this, this, this, this, R.string.schedule2, this, ImageButton.class,
                    R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.view_title_left:
                finish();
                break;

            case R.id.view_title_right:
                // Opens schedule creation for the customer id taken from the intent.
                ScheduleNavigator.startCustmNew(this, customerId);
                break;

            default:
                break;

        }
    }

    /**
     * List row model built from a Schedule: data holds the source Schedule, and the other fields
     * copy the parts the adapter draws.
     */
    public static class ScheduleListItem<T> {

        // 对应的schedule
        public T data;

        /**
         * A value of 2 picks the branch in fromSchedule and the row view type; when drawing, 4
         * selects describeDetail and 2 selects describeRepeat.
         */
        public int relateModule;

        // 显示的数据部分
        public String content;

        public boolean valid;
        // 数据部分
        public long nextScheduleTime;

        public long lastScheduleTime;

        public long remindTime;

        /**
         * True for rows built from the secondary list in showSchedules; only stored when
         * relateModule is 2.
         */
        public boolean fromRelate;

        public int repeatType;

        public int repeatFrequency;

        public List<Integer> repeatDays;

        // 由Schedule生成列表显示项
        public static ScheduleListItem<Schedule> fromSchedule(Context context, Schedule schedule, boolean fromRelate) {

            // For relateModule 2, fromRelate and the repeat fields are copied but not remindTime
            // or repeatDays. Other modules copy those two and leave fromRelate false. Only the
            // second branch checks the attachment text for null, so content can be null for module
            // 2; the adapter shows null content as empty text.
            ScheduleListItem<Schedule> item = new ScheduleListItem<Schedule>();
            item.relateModule = schedule.relateModule;
            item.data = schedule;
            if (schedule.relateModule == 2) {
                item.fromRelate = fromRelate;
                if (schedule.attachmentVo != null) {
                    item.content = schedule.attachmentVo.text;
                } else {
                    item.content = "";
                }
                item.valid = schedule.valid;
                item.lastScheduleTime = schedule.lastScheduleTime;
                item.nextScheduleTime = schedule.nextScheduleTime;
                item.repeatFrequency = schedule.repeatFrequency;
                item.repeatType = schedule.repeatType;
            } else {
                if (schedule.attachmentVo != null && schedule.attachmentVo.text != null) {
                    item.content = schedule.attachmentVo.text;
                } else {
                    item.content = "";
                }
                item.valid = schedule.valid;
                item.nextScheduleTime = schedule.nextScheduleTime;
                item.lastScheduleTime = schedule.lastScheduleTime;
                item.remindTime = schedule.remindTime;
                item.repeatType = schedule.repeatType;
                item.repeatFrequency = schedule.repeatFrequency;
                item.repeatDays = schedule.repeatWeekdays;
            }

            return item;
        }

        /**
         * Two rows are equal when both hold Schedule data that Schedule.equals matches;
         * showSchedules finds duplicates through this via contains and indexOf. Anything else,
         * including rows with null data, is unequal.
         */
        public boolean equals(Object o) {
            if (o instanceof ScheduleListItem) {
                ScheduleListItem model = (ScheduleListItem) o;

                if (model.data instanceof Schedule && this.data instanceof Schedule) {
                    return ((Schedule) model.data).equals((Schedule) this.data);
                }
            }
            return false;
        }

    }

    /**
     * 日程列表适配器
     */
    private class ScheduleListAdapter extends BaseItemAdapter<ScheduleListItem> {
        private ScheduleRepeatFormatter repeatFormatter;

        private final int TYPE_NORMAL = 0;
        private final int TYPE_REPEAT = 1;

        protected ScheduleListAdapter(Context context, List<ScheduleListItem> list) {
            super(context, list);
            repeatFormatter = new ScheduleRepeatFormatter(context);
        }

        @Override
        public int getItemViewType(int position) {
            ScheduleListItem item = (ScheduleListItem) getItem(position);
            // relateModule 2 maps to TYPE_NORMAL and every other module to TYPE_REPEAT, the two
            // types reported by getViewTypeCount.
            return item.relateModule == 2 ? TYPE_NORMAL : TYPE_REPEAT;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View createItemView(int position, ScheduleListItem t, View view, ViewGroup parent, LayoutInflater inflater) {
            getItemViewType(position);
            ViewHolder holder = null;
            // New views are inflated and their child views are cached in a ViewHolder tag;
            // recycled views reuse that holder.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_schedule_mainlist, parent, false);

                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.contentView = (TextView) view.findViewById(R.id.tv_schedule_content);
                holder.overtimeView = (TextView) view.findViewById(R.id.txt_has_overtime);
                holder.repeatTimesView = (TextView) view.findViewById(R.id.tx_repeat_times);
                holder.repeatLayout = view.findViewById(R.id.repeat_layout);
                holder.lineView = view.findViewById(R.id.line);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.lineView.getLayoutParams();
            // 处理分界线,之间都是线,有效部分和无效部分之间无线
            if (position < this.getCount() - 1 && ((ScheduleListItem) getItem(position + 1)).valid != t.valid) {
                layoutParams.leftMargin = 0;
            } else {
                layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.public_form_padding);
            }
            holder.lineView.setLayoutParams(layoutParams);

            StringBuilder timeout = new StringBuilder();
            if (t.content != null) {
                holder.contentView.setText(t.content);
            } else {
                holder.contentView.setText("");
            }
            if (t.valid) {
                view.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));

                // 有效部分
                holder.contentView.setTextColor(getResources().getColor(R.color.staff_sc_content_txt_valide_color));

                holder.overtimeView.setVisibility(View.GONE);
                // formatScheduleTime writes the text for the next time into timeout and returns a
                // state; states 1 and 2 get the highlight color.
                int state = TimeUtils.formatScheduleTime(t.nextScheduleTime, timeout);
                holder.timeView.setText(timeout.toString());
                if (state == 1 || state == 2) {
                    holder.timeView.setTextColor(getResources().getColor(R.color.staff_sc_time_txt_highlight_color));
                } else {
                    holder.timeView.setTextColor(getResources().getColor(R.color.staff_sc_time_txt_valide_color));
                }
                // A repeatType of 1 hides the repeat row. Otherwise module 4 uses describeDetail,
                // module 2 uses describeRepeat, and any other module shows an empty description.
                if (t.repeatType == 1) {
                    holder.repeatLayout.setVisibility(View.GONE);
                } else {
                    String describe = "";
                    if (t.relateModule == 4) {
                        describe = repeatFormatter.describeDetail(t);
                    } else if (t.relateModule == 2) {
                        describe = repeatFormatter.describeRepeat(t);
                    }
                    holder.repeatTimesView.setText(describe);
                    holder.repeatLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // 无效部分
                view.setBackgroundColor(getResources().getColor(R.color.staff_sc_invalide_item_bg_color));
                // Invalid rows show the last schedule time, the overtime label and no repeat row;
                // the returned state is not used here.
                TimeUtils.formatScheduleTime(t.lastScheduleTime, timeout);
                holder.timeView.setText(timeout.toString());
                holder.timeView.setTextColor(getResources().getColor(R.color.staff_sc_time_txt_invalide_color));
                holder.contentView.setTextColor(getResources().getColor(R.color.staff_sc_content_txt_invalide_color));
                holder.overtimeView.setVisibility(View.VISIBLE);
                holder.repeatLayout.setVisibility(View.GONE);
            }

            return view;
        }

        private class ViewHolder {
            public TextView timeView;

            public TextView contentView;

            public View lineView;

            public TextView overtimeView;

            public TextView repeatTimesView;

            public View repeatLayout;

        }
    }

}
