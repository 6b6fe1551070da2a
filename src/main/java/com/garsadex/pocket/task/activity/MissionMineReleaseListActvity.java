/*
 * Shows the missions the user has released, loaded in pages through
 * TaskService.queryTasksWithFilter and merged into the one tasks list that backs the adapter.
 * onCreate sets a default PB_TaskFilter and marks the first load. onResume reloads the first page
 * and registers a broadcast receiver, and onPause unregisters it. The filter bar has two sections:
 * section 1 picks the sort type, and section 2 either clears the person filter or opens a person
 * chooser, whose result comes back through onNewIntent. Each filter change builds a new
 * PB_TaskFilter, empties the list and reloads from id 0, and pull-up paging then continues from
 * the last finished row.
 */
package com.garsadex.pocket.task.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.protobuf.PB_TaskFilter;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.task.vo.MissionListVo;
import com.garsadex.pocket.task.vo.MissionPage;
import com.garsadex.pocket.task.vo.TaskVo;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我发起的任务列表
 */
public class MissionMineReleaseListActvity extends MissionListBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, FilterBar.OnItemSelectListener, FilterBar.OnSectionBinder, FilterBar.OnCheckListener {
    private PullListView pullListView;
    private ListView listView;
    private TextView noDataView;
    private TextView nullFreshView;
    /**
     * Created once in initAdapter and never reassigned, because the adapter holds this same
     * instance; every change is made in place (clear, merge, remove) and followed by
     * notifyDataSetChanged.
     */
    private List<MissionListVo> tasks;
    private MissionListAdapter adapter;
    private ReleaseRefreshReceiver receiver;
    /** 上次是否加载过一次了 */
    private boolean initialLoad = false;
    private FilterBar filterBar;

    private String[] filterSections;
    private String[] personSections;
    /**
     * Replaced by a new object on each filter change rather than edited. A load callback therefore
     * keeps the filter it started with, while pull and broadcast reloads read this field at the
     * moment they run.
     */
    private PB_TaskFilter filter;
    /**
     * When non-null, its serverId is the single entry in filter.pids and its name is appended to
     * the second option label of section 2.
     */
    private Contact chosenContact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_main_list);
        findViewById(R.id.mission_filter_container).setVisibility(View.VISIBLE);

        filterSections = getResources().getStringArray(R.array.mission_filter_section);
        personSections = getResources().getStringArray(R.array.mission_person_section);

        initTitleBar();
        initViews();
        initAdapter();

        // Sort type 1 and list type 1 are the values isFiltered treats as unfiltered. Setting
        // initialLoad makes the first onResume show the loading indicator.
        PB_TaskFilter filter = new PB_TaskFilter();
        filter.sort_type = 1;
        filter.list_type = 1;
        this.filter = filter;
        initialLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first page reloads on every resume. The third argument is true only on the first
        // resume after onCreate, and inside loadTasks it only decides whether showLoading is
        // called.
        loadTasks(0, 10, initialLoad, filter);
        initialLoad = false;
        registerRefreshReceiver();
        if (noDataView != null) {
            noDataView.setText(!isFiltered() ? R.string.no_release_mission : R.string.no_content);
        }
    }

    /**
     * If any loaded row is finished, both the pull container and the list get the alternate
     * colour; otherwise, and for an empty list, they stay white.
     */
    public void updateListBackground() {
        boolean isFinished = false;
        for (MissionListVo task : tasks) {
            if (task.taskStatue == Task.TaskStatue.TS_FINISHED) {
                isFinished = true;
                break;
            }
        }
        pullListView.setBackgroundColor(isFinished ? Color.parseColor("#fbfbf9") : Color.parseColor("#ffffff"));
        listView.setBackgroundColor(isFinished ? Color.parseColor("#fbfbf9") : Color.parseColor("#ffffff"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerRefreshReceiver in onResume, so the receiver is registered only
        // while the screen is in the foreground.
        unregisterRefreshReceiver();
    }

    public void initTitleBar() {
        TitleBarHelper.create(this, this, this, this, R.string.release_mission, this, ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.NONE, ImageButton.class, R.drawable.title_add);
    }

    @Override
    public String getPageName() {
        return getString(R.string.umengpage_mission_mine_release);
    }

    public void registerRefreshReceiver() {
        // A new receiver replaces the field on each resume. It reloads the first page whenever
        // UNFINISH_TASK_CHANGE is broadcast.
        receiver = new ReleaseRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.UNFINISH_TASK_CHANGE);
        registerReceiver(receiver, intentFilter);
    }

    public void unregisterRefreshReceiver() {
        try {
            // unregisterReceiver throws if this receiver is not registered; that exception is
            // printed and ignored.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        pullListView = (PullListView) findViewById(R.id.pull);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A paged load can turn pull-up off, so a pull-down turns it back on before
                // reloading the first page with a count of 15.
                pullListView.setPullLoadEnabled(true);
                loadTasks(0, 15, false, filter);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging continues only from a finished last row, using its finishId as the
                // cursor. Any other last row ends paging and disables pull-up. An empty list
                // only ends the pull.
                if (tasks.isEmpty()) {
                    pullListView.onPullUpRefreshComplete();
                    return;
                }
                MissionListVo lastVo = tasks.get(tasks.size() - 1);
                if (lastVo.taskStatue == Task.TaskStatue.TS_FINISHED) {
                    loadTasks(lastVo.finishId, 15, false, filter);
                } else {
                    pullListView.onPullUpRefreshComplete();
                    pullListView.setPullLoadEnabled(false);
                }
            }
        });
        listView = pullListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        initFilterBar();
        noDataView = (TextView) findViewById(R.id.txt_no_data);
        nullFreshView = (TextView) findViewById(R.id.txt_null_fresh);
        this.pullListView.setPullLoadEnabled(true);
    }

    public void initFilterBar() {
        filterBar = createFilterBar();
        // Both section labels start at the first entry of their string arrays, which matches the
        // default filter.
        this.filterBar.setSectionText(filterSections[0], 1);
        this.filterBar.setSectionText(personSections[0], 2);
    }

    protected FilterBar createFilterBar() {
        FilterBar filterBar = (FilterBar) findViewById(R.id.mission_filter_cover);
        filterBar.setBackgroundColor(0xfffafafa);
        filterBar.setLeftBtnShow(true);
        filterBar.clearFaces();
        filterBar.clearFaces();
        // Sections 1 and 2 are the numbers that onLoad, onItemSelected and decorateItem switch on.
        filterBar.addSingleFace(this, 1);
        filterBar.addSingleFace(this, 2);
        filterBar.setSingleSelectItemDecorator(this);
        filterBar.setCheckController(new FilterBar.CheckController());
        filterBar.setOnSingleItemSelectListener(this);
        filterBar.setEllipsize(TextUtils.TruncateAt.END, 2);
        return filterBar;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A chooser result is applied first. If the intent also names a deleted task, only the
        // first row with the same serverId is removed; the loop breaks right after the removal,
        // before the iterator is used again.
        handleIntentExtras(intent);
        // 刚删除的
        TaskVo taskJustDeleted = (TaskVo) intent.getParcelableExtra("extra_task_deleted");
        if (taskJustDeleted != null) {
            for (MissionListVo innerVo : tasks) {
                if (taskJustDeleted.serverId == innerVo.serverId) {
                    tasks.remove(innerVo);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void initAdapter() {
        tasks = new ArrayList<MissionListVo>();
        adapter = new MissionListAdapter(this, tasks);
        adapter.setImageWorker(imageCache);
        listView.setAdapter(adapter);
        noDataView.setText(R.string.no_release_mission);
    }

    /**
     * An id of 0 asks for the first page; any other id is a cursor, the finishId of the last
     * finished row. Callers pass 10 or 15 as the count argument, and onlyCache only toggles the
     * loading indicator.
     */
    public void loadTasks(final long id, int offset, boolean onlyCache, final PB_TaskFilter filter) {
        if (onlyCache) {
            showLoading();
        }
        if (id == 0) {
            // A first-page load hides the empty view up front, and handleTaskResult decides later
            // whether to show it again.
            noDataView.setVisibility(View.GONE);
        }
        ArrayList<Task> uids = new ArrayList<Task>();
        TaskService.queryTasksWithFilter(uids, id, filter, offset, new RequestSingleCallbackImpl() {

            @Override
            public void onResult(Callback.CallbackInfo<?> info) {
                // Both pull indicators are completed on every result, success or error.
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();
                hideLoading();
                if (info.error) {
                    // The retry view appears only when a first-page load fails and nothing is
                    // shown yet. Tapping it hides the view and reloads with the loading indicator,
                    // using the filter captured by this request.
                    if (id == 0 && !CollectionUtils.isNotEmpty(tasks)) {
                        nullFreshView.setVisibility(View.VISIBLE);
                        nullFreshView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                nullFreshView.setVisibility(View.GONE);
                                loadTasks(0, 15, true, filter);
                            }
                        });
                    }
                    Log.e("MissionMineRelease", "info errorcode:" + info.errorCode);
                } else {
                    // The sort type comes from the filter captured by this request, not from the
                    // current field.
                    handleTaskResult(id, info, filter.sort_type);
                }
                setFinishOnDismiss(true);
            }
        });
    }

    /**
     * 处理新的网络请求结果
     */
    public void handleTaskResult(long id, Callback.CallbackInfo<?> info, int sortType) {
        // A non-zero errorCode shows a toast, but the page in info.data is still merged below.
        if (info.errorCode != 0) {
            new ErrorMessages().showErrorToast(this, info.errorCode);
        }
        MissionPage missionPage = (MissionPage) info.data;

        // Paged loads decide whether pull-up stays on. Rows already in tasks, matched by equals,
        // are dropped from a copy of otherMissions, and pull-up stays on only if new rows remain.
        // An error keeps it on so the user can pull again. For example, a page of 15 rows that are
        // all already shown leaves the copy empty, so pull-up is turned off.
        if (id > 0) {
            if (!CollectionUtils.isNotEmpty(missionPage.otherMissions)) {
                if (info.errorCode != 0) {
                    pullListView.setPullLoadEnabled(true);
                } else {
                    pullListView.setPullLoadEnabled(false);
                }
            } else {
                List<MissionListVo> results = new ArrayList<MissionListVo>();
                results.addAll(missionPage.otherMissions);
                Iterator<MissionListVo> it = results.iterator();
                while (it.hasNext()) {
                    MissionListVo vo = it.next();
                    // 为了判断是否有更多数据了
                    if (tasks.contains(vo)) {
                        it.remove();
                    }
                }
                if (info.errorCode != 0) {
                    pullListView.setPullLoadEnabled(true);
                } else {
                    pullListView.setPullLoadEnabled(CollectionUtils.isNotEmpty(results));
                }
            }
        }
        // removeAll followed by addAll swaps existing equal entries for fresh copies and appends
        // new ones without duplicates. The same is done first for missions and then for
        // otherMissions.
        tasks.removeAll(missionPage.missions);
        tasks.addAll(missionPage.missions);

        tasks.removeAll(missionPage.otherMissions);
        tasks.addAll(missionPage.otherMissions);
        // 移除要删除的
        Iterator<MissionListVo> it = tasks.iterator();
        while (it.hasNext()) {
            MissionListVo vo = it.next();
            if (missionPage.ids != null && missionPage.ids.contains(vo.serverId)) {
                it.remove();
            }
        }
        // 重新排序
        sortRecords(tasks, sortType);
        adapter.notifyDataSetChanged();
        // The empty view is shown only for a first-page load that leaves the list empty; paged
        // loads always hide it.
        if (id == 0 && !CollectionUtils.isNotEmpty(tasks)) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        updateListBackground();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                closeActivity();
                break;
            case R.id.view_title_right:
                AppRouter.TaskRoutes.startMissionCreate(this, MissionMineReleaseListActvity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // closeActivity calls super.finish directly, so back and the left title button skip this
        // class's finish override and its ActivityUtils call.
        closeActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The click position counts header views, so they are subtracted to get an index into
            // tasks; an index outside the list is ignored.
            int index = position - listView.getHeaderViewsCount();
            if (index >= 0 && index <= tasks.size() - 1) {
                AppRouter.TaskRoutes.startMissionDetailsDefault(this, tasks.get(position - listView.getHeaderViewsCount()).serverId, MissionMineReleaseListActvity.class,
                        MissionMineReleaseListActvity.class);
            }
        } catch (Exception e) {
        }
    }

    private class ReleaseRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the first page using the filter field as it is when the broadcast arrives.
            loadTasks(0, 15, false, filter);
        }
    }

    @Override
    public void onLoad(FilterBar.ChoiceCallback callback, int section) {
        switch (section) {
            case 1:
                List<Object> data1 = new ArrayList<Object>();
                for (String section1 : filterSections) {
                    data1.add(section1);
                }
                callback.setOptions(data1, -1, 1);
                break;
            case 2:
                List<Object> data2 = new ArrayList<Object>();
                for (int i = 0; i < personSections.length; i++) {
                    String section2 = personSections[i];
                    // Only the second person option, which opens the chooser, gets the chosen
                    // contact's name in parentheses, giving a label like "Label(Name)".
                    if (i == 1 && chosenContact != null) {
                        section2 = section2 + "(" + chosenContact.name + ")";
                    }
                    data2.add(section2);
                }
                // The second argument is 0 when no contact is chosen and -1 otherwise; section 1
                // always passes -1.
                if (chosenContact == null) {
                    callback.setOptions(data2, 0, 2);
                } else {
                    callback.setOptions(data2, -1, 2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void retry(FilterBar.ChoiceCallback callback, int section) {

    }

    @Override
    public void onReload(FilterBar.ChoiceCallback callback, int section) {

    }

    public boolean isFiltered() {
        // True when a contact is chosen, when there is no filter, or when the sort or list type is
        // not 1. The result picks the empty-list text.
        return chosenContact != null || filter == null || filter.sort_type != 1 || filter.list_type != 1;
    }

    @Override
    public int onItemSelected(int position, int section) {
        switch (section) {
            case 1:
                // The list position maps to a sort type of position + 1, so position 2 gives
                // sort_type 3. The list type resets to 1, a chosen contact is kept in pids, and
                // the list is cleared and reloaded from the first page.
                this.filterBar.setSectionText(filterSections[position % filterSections.length], section);
                PB_TaskFilter filter = new PB_TaskFilter();
                filter.sort_type = position + 1;
                filter.list_type = 1;
                if (this.chosenContact != null) {
                    List<Long> pids = new ArrayList<Long>();
                    pids.add(chosenContact.serverId);
                    filter.pids = pids;
                }
                this.filter = filter;
                tasks.clear();
                adapter.notifyDataSetChanged();
                loadTasks(0, 10, true, this.filter);
                break;
            case 2:
                // Position 1 only opens the chooser; the filter changes later, when onNewIntent
                // delivers the result. Any other position drops the contact and keeps the current
                // sort and list types without pids.
                if (position == 1) {
                    openPersonChooser();
                } else {
                    //隐藏filterbar并发送网络请求带人员筛选条件
                    this.filterBar.setSectionText(personSections[position % filterSections.length], section);
                    chosenContact = null;
                    PB_TaskFilter filterPerson = new PB_TaskFilter();
                    filterPerson.sort_type = this.filter.sort_type;
                    filterPerson.list_type = this.filter.list_type;
                    this.filter = filterPerson;
                    tasks.clear();
                    adapter.notifyDataSetChanged();
                    loadTasks(0, 10, true, this.filter);
                }
                break;
        }
        noDataView.setText(!isFiltered() ? R.string.no_release_mission : R.string.no_content);
        // Returns 0 for every selection.
        return 0;
    }

    public void openPersonChooser() {
        // Shared chooser parameters are reset before the builder is filled in, so a later pick
        // starts from these settings alone.
        ChooserParamHolder.resetAll();
        ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                .setActivity(this)
                .setMaxNum(2)
                .setEnabled(false)
                .setChoiceMode(true);
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", true);
        startActivity(intent);
    }

    public void handleIntentExtras(Intent intent) {
        int type = intent.getIntExtra("has_choose_type", 0);
        // A has_choose_type of 1 marks an intent that carries a chooser selection; any other
        // value, including a missing extra (0), changes nothing.
        if (type == 1) {
            applyChosenContact();
        }

    }

    public void applyChosenContact() {
        // Takes the first selected contact. If none is selected, the previous chosenContact is
        // kept, and if that is non-null the filter is still rebuilt and reloaded. The shared
        // selection is cleared afterwards either way.
        List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        if (CollectionUtils.isNotEmpty(contacts)) {
            chosenContact = contacts.get(0);
        }
        if (chosenContact != null) {
            filterBar.setSectionText(chosenContact.name, 2);
            PB_TaskFilter filterPerson = new PB_TaskFilter();
            filterPerson.sort_type = this.filter.sort_type;
            filterPerson.list_type = this.filter.list_type;
            List<Long> pids = new ArrayList<Long>();
            pids.add(chosenContact.serverId);
            filterPerson.pids = pids;
            this.filter = filterPerson;
            tasks.clear();
            adapter.notifyDataSetChanged();
            loadTasks(0, 10, true, this.filter);
        }
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    @Override
    public void finish() {
        super.finish();
        // Only this path calls ActivityUtils.onActivityFinish; closeActivity bypasses it.
        ActivityUtils.onActivityFinish(this);
    }

    public void closeActivity() {
        super.finish();
    }

    @Override
    public boolean decorateItem(ImageView iv, int position, int selectedPosition, int tag) {
        boolean returnValue = false;
        Log.i("MissionMineRelease", "iv:" + iv + " position:" + position + "  selectedPosition" + selectedPosition + " tag:" + tag);
        // Only option 1 of section 2, the person chooser entry, is decorated: a check when it is
        // the selected option, otherwise a visible arrow. The method returns true for that entry
        // and false for all others.
        if (tag == 2 && position == 1) {
            if (selectedPosition == 1) {
                iv.setImageResource(R.drawable.list_item_check);
            } else {
                iv.setImageResource(R.drawable.contents_arrow);
                iv.setVisibility(View.VISIBLE);
            }
            returnValue = true;
        }
        return returnValue;
    }
}
