/*
 * Shows a sorted list of work items of several kinds (attendance, workflow, notifications,
 * legwork, missions, expenses, plan work and their drafts), with incomplete rows highlighted and
 * completed rows greyed with a check, and opens the matching screen when a row is tapped. A loader
 * supplies the base list. onLoadFinished sorts it into the shared items list, saves the attendance
 * and workflow ids, then fetches unread notifications over the network and merges them in. A
 * broadcast, an EventBus StringParam event or a return to the screen each trigger a reload by
 * calling onContentChanged on the loader. The adapter reads the same items list and recomputes
 * which rows show the today, yesterday and earlier headers on every data change. On finish the
 * unread notification count is stored and the main screen is opened at index 0.
 */
package com.garsadex.pocket.IM.activity.untreatevent;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.IM.activity.message.MsgItemVo.MsgType;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.HandlerCallback;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.expenses.request.StringParam;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.notify.model.NotificationLine;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.activity.entity.PuchClockExceptionEntity;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.SortUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 未处理事项
 */
public class UnTreatEventActivity extends BaseImageCacheActivity implements LoaderManager.LoaderCallbacks<Object>, AdapterView.OnItemClickListener {

    private static final String TAG = "UnTreatEventActivity";

    private TitleBar titleBar;

    private ListView listView;

    private TextView emptyView;

    private UntreatAdapter adapter;

    /**
     * Same list instance the adapter reads; it is cleared and refilled in place so the adapter
     * sees every change once notifyDataSetChanged is called.
     */
    private List<MsgItemVo> items;

    /**
     * Created anew on every onResume and unregistered in onPause, so update broadcasts only reach
     * the screen while it is in the foreground.
     */
    private UntreatChangeReceiver changeReceiver;
    /**
     * True from onCreate until the first onResume ends; it stops that first resume from forcing a
     * second load right after initLoader has already started one.
     */
    private boolean justCreated;

    /**
     * Holds the first list position that shows each section header: index 0 is today, 1 is
     * yesterday, 2 is earlier. A value of -1 means no row has claimed that section yet. The
     * positions are recomputed whenever the adapter data changes, so only those positions show
     * the header.
     */
    private int[] sectionFirstRows = new int[]{-1, -1, -1};

    /**
     * The title bar and list view must exist before the adapter is attached. onLoadFinished checks
     * emptyView for null, so looking it up after initLoader does not break the first result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_view_title_list);
        setupTitleBar();
        initListView();
        items = new ArrayList<MsgItemVo>();
        adapter = new UntreatAdapter(this, items);
        listView.setAdapter(adapter);
        initLoader2();
        listView.setOnItemClickListener(this);
        emptyView = (TextView) this.findViewById(R.id.txt_no_data);
        listView.setBackgroundColor(Color.parseColor("#ffffff"));
        justCreated = true;
    }

    /**
     * Any StringParam posted on EventBus while the screen is resumed marks the loader's content as
     * changed, which reloads it and runs onLoadFinished again; the text itself is only logged.
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(StringParam param) {
        AppLogger.info(TAG, "收到报销更新推送：" + (param == null ? "" : param.text));
        if (getSupportLoaderManager().getLoader(LOADER_ALL) != null) {
            getSupportLoaderManager().getLoader(LOADER_ALL).onContentChanged();
        }
    }

    /**
     * Only the left back button has a handler; tapping it calls the overridden finish(), which
     * also stores the unread notification count and opens the main screen.
     */
    public void setupTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.unhandle_problem,
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.view_title_left) {
                        finish();
                    }
                }
            }, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn),
            TitleBar.LEFT_MARKER);
    }

    public void initListView() {
        listView = (ListView) findViewById(android.R.id.list);
    }


    /**
     * Starts or reconnects to the single loader with id LOADER_ALL, with this activity receiving
     * its callbacks.
     */
    public void initLoader2() {
        getSupportLoaderManager().initLoader(LOADER_ALL, null, this);
    }

    /**
     * Destroys the loader so it no longer delivers results after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(LOADER_ALL);
    }

    /**
     * Every refresh starts here: the loader's result replaces the list, the title count, section
     * headers, saved ids and empty view are updated, and then the network notification fetch is
     * started. Example: 5 loaded rows, 3 incomplete, give a title count of (3) before
     * notifications are merged.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (items == null) {
            items = new ArrayList<MsgItemVo>();
        }
        ProgressDialogUtils.dismissProgress();

        switch (loader.getId()) {
            case LOADER_ALL: {
                // Unchecked cast: the loader created in onCreateLoader must return a List of
                // MsgItemVo.
                List<MsgItemVo> list = (List<MsgItemVo>) data;

                List<MsgItemVo> tmp = new ArrayList<MsgItemVo>();
                keepReadNotifyOnly(tmp);
                tmp.addAll(list);
                // Cleared in place rather than reassigned because the adapter holds this same
                // list.
                items.clear();

                items.addAll(SortUtils.sortMsgItems(tmp));
                updateTitleCount();
                // Recomputes the section header rows before the list redraws.
                adapter.notifyDataSetChanged();

                // Saves the ids of WA and WORKFLOW rows from the freshly loaded list.
                collectPendingIds();

                if (emptyView != null) {
                    emptyView.setVisibility(items.size() <= 0 ? View.VISIBLE : View.GONE);
                }

                // Notifications are merged only after the loader list is in place, because the
                // merge starts from the current items.
                loadNotifyList();
            }
            break;
        }
    }

    /**
     * Removes in place, through the iterator, every item that is not a completed NOTIFY. Using
     * iterator.remove avoids the ConcurrentModificationException that removing inside a for-each
     * would raise. Example: [NOTIFY complete, NOTIFY unread, WA] becomes [NOTIFY complete].
     */
    public void keepReadNotifyOnly(List<MsgItemVo> toList) {
        for (Iterator<MsgItemVo> it = toList.iterator(); it.hasNext(); ) {
            MsgItemVo vo = it.next();
            if (vo.msgType != MsgType.NOTIFY || !vo.complete) {
                it.remove();
            }
        }
    }

    /**
     * Builds string ids for WA and WORKFLOW rows; rows with a null type and rows of any other type
     * are skipped. Both lists are always non-null here, so both keys are rewritten each time, as
     * an empty JSON array when no row matches. Example: WA rows with serverId 12 and 40 give
     * ["12","40"].
     */
    public void collectPendingIds() {
        List<String> waIds = new ArrayList<String>();
        List<String> sevIds = new ArrayList<String>();

        for (MsgItemVo vo : items) {
            if (vo.msgType == null) {
                continue;
            }
            switch (vo.msgType) {
                case WA:
                    waIds.add("" + vo.serverId);
                    break;
                case WORKFLOW:
                    sevIds.add("" + vo.serverId);
                    break;
            }
        }
        saveUntreatJson(waIds, sevIds);
    }

    /**
     * The unread NOTIFY count is written only after a successful network load and only when it is
     * above zero, so a count of zero leaves the previously stored value in place. The main screen
     * is then opened at index 0 before the activity finishes.
     */
    @Override
    public void finish() {
        if (dataLoaded) {
            int unreads = 0;
            for (MsgItemVo vo : items) {
                if (!vo.complete && vo.msgType == MsgType.NOTIFY) {
                    unreads++;
                }
            }
            if (unreads > 0) {
                MoaApplication.getInstance2().getKvStore().put("untreat_notify_number", unreads);
            }
        }

        new MainIntentManager().startAtIndex(this, 0, "from_im_activity");
        super.finish();
    }

    /**
     * 保存待处理考勤和流程的ID
     */
    public void saveUntreatJson(List<String> waIds, List<String> sevIds) {
        // A null list leaves its key as it was. Each list is stored as a Gson JSON array under its
        // own key.
        PreferenceStore prefs = MoaApplication.getInstance2().getKvStore();
        Gson gson = new Gson();

        if (waIds != null) {
            String json = gson.toJson(waIds);
            prefs.put("untreat_wa_json", json);
        }
        if (sevIds != null) {
            String json = gson.toJson(sevIds);
            prefs.put("untreat_workflow_json", json);
        }
    }

    /**
     * 保存未读通知的刷新标记
     */
    public void saveNotifyMarker(long notifyId) {
        // Overwrites the previous marker; loadNotifyList passes 0 when no unread notification
        // remains.
        PreferenceStore prefs = MoaApplication.getInstance2().getKvStore();
        prefs.put("untreat_notify", notifyId);
    }

    /**
     * 更新标题中待处理项的计数
     */
    public void updateTitleCount() {
        // Counts every incomplete item of any type, so completed rows kept in the list do not add
        // to it. Example: 4 rows with one complete give the title label followed by (3).
        int count = 0;
        for (MsgItemVo vo : items) {
            if (!vo.complete) {
                count++;
            }
        }
        titleBar.setCenterText(getString(R.string.unhandle_problem) + "(" + count + ")");
    }

    /**
     * The receiver and EventBus are registered here and released in onPause, so refresh triggers
     * are handled only in the foreground. On a return from another screen the loader is told its
     * content changed, so the list reloads. The first resume skips this because onCreate already
     * started a load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerChangeReceiver();
        EventBus.getDefault().register(this);
        if (!justCreated) {
            AppLogger.info(TAG, "再次进入未处理工作界面.");
            if (getSupportLoaderManager().getLoader(LOADER_ALL) != null) {
                getSupportLoaderManager().getLoader(LOADER_ALL).onContentChanged();
            }
        }
        justCreated = false;
    }

    /**
     * Mirrors onResume: unregisters from EventBus only if it is registered, then drops the
     * broadcast receiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterChangeReceiver();
    }

    /**
     * 注册广播接收器
     */
    public void registerChangeReceiver() {
        // A failure here is logged and swallowed, so the screen still works without live update
        // broadcasts.
        try {
            changeReceiver = new UntreatChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastActions.ALERT_UNTREAT_UPDATE);
            registerReceiver(changeReceiver, filter);
        } catch (Exception e) {
            AppLogger.error("exception", e);
        }
    }

    /**
     * 注销广播接收器
     */
    public void unregisterChangeReceiver() {
        // Exceptions are caught, which covers a receiver that failed to register in onResume;
        // Android raises IllegalArgumentException when unregistering a receiver that is not
        // registered.
        try {
            unregisterReceiver(changeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches unread notifications through FavoriteManager and merges them into items in the
     * callback. A callback that reports an error, or that arrives when items or adapter is null,
     * leaves the list and dataLoaded unchanged.
     */
    public void loadNotifyList() {
        AppLogger.info(TAG, " 开始加载未处理通知网络数据.");
        FavoriteManager manager = new FavoriteManager();
        manager.loadUntreatNotifies(-1L, -1, new HandlerCallback() {

            @Override
            public void handleInfo(com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> info) {
                if (items == null || adapter == null || info.error) {
                    return;
                }

                // Records that notifications have loaded at least once, which lets finish() store
                // the unread count.
                dataLoaded = true;

                List<NotificationLine> list = (List<NotificationLine>) info.dataList;
                if (list != null) {
                    AppLogger.info(TAG, "未处理通知网络数据加载完成.总数：" + list.size() + ", detail:" + list);
                    List<MsgItemVo> allItems = new ArrayList<MsgItemVo>();
                    // Works on a copy so that items changes in one step, cleared and refilled
                    // below.
                    allItems.addAll(items);
                    // Drops unread notifications from the current rows so the newly fetched ones
                    // replace them instead of appearing twice; completed notifications stay.
                    removeUnreadNotify(allItems);

                    // Counts only notifications that fromNotifyDetail turned into a row; null
                    // entries and failed conversions are skipped.
                    int notifyCount = 0;
                    for (NotificationLine notify : list) {
                        if (notify != null) {
                            MsgItemVo messageItem = MsgItemVo.fromNotifyDetail(notify);
                            if (messageItem != null) {
                                notifyCount++;
                                allItems.add(messageItem);
                            }
                        }
                    }
                    // Passes the number of merged notifications as the third argument; every other
                    // argument is -1.
                    new UntreatEventClearer().clearModuleUntreated(-1, -1, notifyCount, -1, -1, -1, -1, -1, -1, -1);
                    items.clear();
                    items.addAll(SortUtils.sortMsgItems(allItems));
                    adapter.notifyDataSetChanged();
                    updateTitleCount();
                    if (emptyView != null) {
                        emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
                    }

                    // Takes the serverId of the first unread notification in sorted order, or 0 if
                    // there is none, and stores it as the marker. Example: sorted rows [WA, NOTIFY
                    // unread id 88, NOTIFY unread id 75] give 88.
                    long lastNotifyId = 0;
                    for (MsgItemVo vo : items) {
                        if (vo.msgType == MsgType.NOTIFY && !vo.complete) {
                            lastNotifyId = vo.serverId;
                            break;
                        }
                    }
                    saveNotifyMarker(lastNotifyId);
                } else {
                    // A null list still reports zero notifications to the clearer but leaves
                    // items, the title and the marker unchanged.
                    AppLogger.info(TAG, "未处理通知为空");
                    new UntreatEventClearer().clearModuleUntreated(-1, -1, 0, -1, -1, -1, -1, -1, -1, -1);
                }
            }
        }, true);
    }

    /**
     * Removes every incomplete NOTIFY row from the given list through the iterator; completed
     * notifications and all other types are kept.
     */
    public void removeUnreadNotify(List<MsgItemVo> fromList) {
        for (Iterator<MsgItemVo> it = fromList.iterator(); it.hasNext(); ) {
            MsgItemVo item = it.next();
            if (item.msgType == MsgType.NOTIFY && !item.complete) {
                it.remove();
            }
        }
    }

    /**
     * Nothing to release here, because the adapter holds the activity's own list rather than
     * loader data.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * The progress dialog appears only while the list is still empty, which means on the first
     * load, and onLoadFinished dismisses it. Any id other than LOADER_ALL yields null.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        Loader<Object> menuListLoader = null;
        switch (id) {
            case LOADER_ALL:
                if (!CollectionUtils.isNotEmpty(items)) {
                    ProgressDialogUtils.showProgress(this, 0);
                }
                menuListLoader = new UnTreatEventLoader(this, 2);
                break;
        }
        return menuListLoader;
    }

    /**
     * Set only in the notification callback; it gates the count that finish() writes.
     */
    private boolean dataLoaded = false;
    /**
     * Id of the only loader this screen uses.
     */
    static final int LOADER_ALL = 0;

    /**
     * Handles ALERT_UNTREAT_UPDATE broadcasts by triggering a reload through the loader, and does
     * nothing when the loader does not exist.
     */
    private class UntreatChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getSupportLoaderManager().getLoader(LOADER_ALL) != null) {
                getSupportLoaderManager().getLoader(LOADER_ALL).onContentChanged();
            }
        }
    }

    /**
     * The bounds check ignores taps outside the adapter's rows. WA builds an Intent that reaches
     * startActivity below; the other named types start their screens through their navigators and
     * return early.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < adapter.getCount() && position >= 0) {
            MsgItemVo item = (MsgItemVo) adapter.getItem(position);

            Intent intent = null;
            switch (item.msgType) {
                case WA: {
                    intent = new Intent(this, WorkAttendanceActivity.class);
                    intent.putExtra("back_to_from", true);
                }
                break;
                case WORKFLOW:
                    AppRouter.WorkflowIntents.startWorkflowDetail(this, String.valueOf(item.serverId), "enter_from_untreat_work");
                    return;
                case NOTIFY: {
                    //跳转到通知详情界面
                    AppRouter.NotifyIntents.startNotifyContent(this, item.serverId, UnTreatEventActivity.class.getSimpleName(), true);
                    return;
                }
                case LEGWRK:
                    // An incomplete legwork row reopens its local draft by localId, and a
                    // completed one opens the server record by serverId.
                    if (!item.complete) {
                        AppRouter.LegworkIntents.startLegworkFromDraft(this, (int) item.localId,
                            item.locationTime, 11);
                    } else {
                        AppRouter.LegworkIntents.startLegWrkDetail(this, item.serverId, 0L);
                    }
                    return;
                case LEGWRK_DRAFT:
                    // A completed draft does nothing on tap.
                    if (!item.complete) {
                        AppRouter.LegworkIntents.startLegworkFromDraft(this, (int) item.localId,
                            item.locationTime, 11);
                    }
                    return;
                case WA_DRAFT: {
                    // Nothing opens when the row carries no attendance data.
                    if (item.attendanceInfo != null) {
                        AppRouter.AttendanceIntents.startWorkAttendanceUnNormal(this, com.garsadex.pocket.workattendance.model.AttendanceDetail.from(item.attendanceInfo));
                    }
                    return;
                }
                case MISSION:
                    AppRouter.MissionIntents.startMissionDetailsDefault(this, item.serverId, UnTreatEventActivity.class, UnTreatEventActivity.class);
                    return;
                case EXPENSES:
                    ExpenseNavigator.openExpenseApproval(this, item.taskInstanceId, false, "enter_from_other");
                    return;
                case PW:
                    PwNavigator.startPlanWork(this);
                    return;
                case PW_DRAFT:
                    // The clock info stored in the row is wrapped into the entity the exception
                    // screen takes.
                    PwNavigator.openLocationException(this, new PuchClockExceptionEntity(item.clockInfo));
                    return;
                default:
                    break;
            }
            startActivity(intent);
        }
    }

    /**
     * Reads the activity's items list directly, so in-place changes show once notifyDataSetChanged
     * is called. As an inner class it uses the activity's getString, getResources and
     * sectionFirstRows.
     */
    public class UntreatAdapter extends BaseAdapter {

        private List<MsgItemVo> items;

        private Context context;

        private LayoutInflater inflater;

        public UntreatAdapter(Context context, List<MsgItemVo> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.items = items;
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
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        /**
         * Finds the first index of each section label before the redraw; labels that match none of
         * the three sections map to -1 and are ignored. Example: labels [today, today, earlier,
         * yesterday] give {0, 3, 2}.
         */
        @Override
        public void notifyDataSetChanged() {
            int[] firstRows = new int[]{-1, -1, -1};
            for (int i = 0; i < items.size(); i++) {
                String label = items.get(i).sectionsContent;
                int section = getString(R.string.today).equals(label) ? 0
                    : getString(R.string.yesterday).equals(label) ? 1
                    : getString(R.string.earlier).equals(label) ? 2 : -1;
                if (section >= 0 && firstRows[section] == -1) {
                    firstRows[section] = i;
                }
            }
            // A new array is assigned before super.notifyDataSetChanged, so the rows it redraws
            // read the new positions.
            UnTreatEventActivity.this.sectionFirstRows = firstRows;
            super.notifyDataSetChanged();
        }

        /**
         * Reuses convertView and its ViewHolder when one is passed in, otherwise inflates the row
         * and caches its child views. Any exception is printed and null is returned.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder = null;
                View v;
                if (convertView == null) {
                    holder = new ViewHolder();
                    v = inflater.inflate(R.layout.new_item_untreat_event, parent, false);
                    holder.contentText = (TextView) v.findViewById(R.id.txt_event_content);
                    holder.timeText = (TextView) v.findViewById(R.id.txt_create_time);
                    holder.typeIcon = (ImageView) v.findViewById(R.id.img_type_icon);
                    holder.divider = (ImageView) v.findViewById(R.id.img_line);
                    holder.sectionLayout = (FrameLayout) v.findViewById(R.id.sections);
                    holder.sectionText = (TextView) v.findViewById(R.id.txt_sections);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    v = convertView;
                }
                final MsgItemVo vo = items.get(position);
                // Picks the icon by type: incomplete rows get the coloured icon and completed rows
                // the grey one where a grey variant exists; WA_DRAFT and PW_DRAFT always use the
                // coloured icon.
                switch (vo.msgType) {
                    case WA:
                        if (!vo.complete) {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_ic__workattendence);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_gray__workattendance);
                        }
                        break;
                    case WORKFLOW:
                        if (!vo.complete) {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_ic__workflow);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_gray__workflow);
                        }
                        break;
                    case NOTIFY:
                        if (!vo.complete) {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_ic__notify);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_gray__notify);
                        }
                        break;
                    case LEGWRK:
                        if (!vo.complete) {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_ic__legwork);
                        }
                        break;
                    case LEGWRK_DRAFT:
                        if (!vo.complete) {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_ic__legwork);
                        }
                        break;
                    case EXPENSES:
                        holder.typeIcon.setImageResource(vo.complete ? R.drawable.v2__apps_gray__expense
                            : R.drawable.v2__apps_ic__expense);
                        break;
                    case WA_DRAFT:
                        holder.typeIcon.setImageResource(R.drawable.v2__apps_ic__workattendence);
                        break;
                    case MISSION:
                        if (!vo.complete) {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_ic__task);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_gray__task);
                        }
                        break;
                    case PW:
                        if (!vo.complete) {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_ic__plan_work);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.v2__apps_gray__plan_work);
                        }
                        break;
                    case PW_DRAFT:
                        holder.typeIcon.setImageResource(R.drawable.v2__apps_ic__plan_work);
                        break;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.timeText.getLayoutParams();
                // Completed rows get a 15dp right margin and a check icon instead of a time;
                // incomplete rows get 10dp and show the time.
                params.rightMargin = (int) DensityUtils.dpToPx(getResources(), vo.complete ? 15 : 10);
                if (vo.complete) {
                    holder.contentText.setTextColor(Color.parseColor("#cccccc"));
                    holder.timeText.setText("");
                    holder.timeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                } else {
                    // Attendance rows show only hours and minutes, and other types show a friendly
                    // relative time from TimeUtils.
                    if (vo.msgType != MsgType.WA) {
                        String timeString = TimeUtils.formatFriendlyTime(vo.receiveTime);
                        holder.timeText.setText(timeString);
                    } else {
                        String timeString = TimeUtils.formatTime(vo.receiveTime, "HH:mm");
                        holder.timeText.setText(timeString);
                    }
                    holder.timeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.contentText.setTextColor(Color.parseColor("#000000"));
                }
                // The stored text may be rich text, so it is reduced to plain text for the row.
                holder.contentText.setText(RichTextCodec.toPlainText(vo.untreatedInfo));

                // 每个分组（今天、昨天、更早）只在首行显示标题
                if (isEmptyString(vo.sectionsContent)) {
                    // Rows with no section label never show a header.
                    holder.sectionLayout.setVisibility(View.GONE);
                    holder.sectionText.setText("");
                } else {
                    // A row shows its header only when it is the first row of its section. If
                    // notifyDataSetChanged left that section at -1, the row being drawn claims it.
                    // Example: with today at rows 0 to 2, row 0 shows the today header and rows 1
                    // and 2 hide it, whatever order recycled views are drawn in.
                    if (vo.sectionsContent.equals(getString(R.string.today))) {
                        if (UnTreatEventActivity.this.sectionFirstRows[0] == -1) {
                            UnTreatEventActivity.this.sectionFirstRows[0] = position;
                            holder.sectionText.setText(vo.sectionsContent);
                            holder.sectionLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (UnTreatEventActivity.this.sectionFirstRows[0] == position) {
                                holder.sectionText.setText(vo.sectionsContent);
                                holder.sectionLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.sectionLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (vo.sectionsContent.equals(getString(R.string.yesterday))) {
                        if (UnTreatEventActivity.this.sectionFirstRows[1] == -1) {
                            UnTreatEventActivity.this.sectionFirstRows[1] = position;
                            holder.sectionText.setText(vo.sectionsContent);
                            holder.sectionLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (UnTreatEventActivity.this.sectionFirstRows[1] == position) {
                                holder.sectionText.setText(vo.sectionsContent);
                                holder.sectionLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.sectionLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if (vo.sectionsContent.equals(getString(R.string.earlier))) {
                        if (UnTreatEventActivity.this.sectionFirstRows[2] == -1) {
                            UnTreatEventActivity.this.sectionFirstRows[2] = position;
                            holder.sectionText.setText(vo.sectionsContent);
                            holder.sectionLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (UnTreatEventActivity.this.sectionFirstRows[2] == position) {
                                holder.sectionText.setText(vo.sectionsContent);
                                holder.sectionLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.sectionLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                }

                return v;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Held on each row view through setTag, so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {

            TextView contentText;
            TextView timeText;
            TextView sectionText;
            ImageView typeIcon;
            ImageView divider;
            FrameLayout sectionLayout;

        }

    }


}
