/*
 * Runs a two-tab picker for contacts and groups: tab 0 shows the company tree and tab 1 shows
 * groups, with a SelectedContactsBar listing the current picks. A ChooserParamHolder read from the
 * intent configures the screen and holds the shared, mutable selection state (selected groups,
 * choice mode, cached contacts), and the same holder is handed to both tabs as fragment arguments.
 * Picks made inside the fragments reach the activity through a local broadcast, which toggles
 * entries in the bar. Each onResume rebuilds the bar from the holder. In work-attendance mode the
 * screen loads group status lines, works out each group's ancestor ids, drops unselected
 * self-marked groups and then refreshes the company tab, while a background task counts entry
 * points to drive the company tab's enter control.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.action.ActionCallback;
import com.garsadex.pocket.common.business.template.ComTemplateService;
import com.garsadex.pocket.common.business.template.TemplateGroupLimit;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.ChooseCallback;
import com.garsadex.pocket.common.statusbar.ImmersiveStatusBarUtil;
import com.garsadex.pocket.protobuf.PB_WaGroupStatus;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.activity.chooser.fragments.CompanyChooseFragment;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.fragment.GroupFragment;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.net.WorkAttendanceGroupStatueResponse;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonChooseActivity extends BaseImageCacheActivity implements ChooseCallback, CompanyChooseFragment.EnterClickListener,
        SelectedContactsBar.OnItemRemovedListener {
    /**
     * Created anew by each registerChooseReceiver call in onResume and unregistered in onPause, so
     * broadcasts are handled only while the screen is in the foreground.
     */
    private CommonChooseReceiver receiver;

    private TextView leftTitle;
    private TextView centerTitle;

    private ImageButton leftButton;
    private RelativeLayout rightWrapper;
    private TextView rightTitle;

    private FragmentTabHost tabHost;
    private SelectedContactsBar chooser;
    private CompanyChooseFragment companyFragment;
    /**
     * -1 means RootIdTask has not delivered its count yet; onFragmentAttached checks for this
     * before passing the count to the company tab.
     */
    private long rootId = -1;
    private TextView emptyView;
    private TextView alertView;
    /**
     * Taken from the "animType" extra; when true, a transition is applied on open and again in
     * finish.
     */
    private boolean animated;
    private ChooserParamHolder paramHolder;
    /**
     * Kept so onDestroy can cancel it; otherwise onPostExecute could still touch the fragment
     * after the activity is gone.
     */
    private RootIdTask rootIdTask;

    /**
     * Set only by loadTemplateGroups, which creates a new single-thread executor on each call;
     * onDestroy shuts down the one held here.
     */
    private ExecutorService executor;

    /**
     * Read from the contact_tabs array; indices 3 and 2 label the company and group tabs.
     */
    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_common_choose);
        // Clears the app-wide group list before this picker fills anything.
        MoaApplication.getAllGroupsStatic().clear();
        adjustStatusBar();
        // Sets paramHolder and animated, which every later step in onCreate reads.
        readIntent();
        if (animated)
            ActivityUtils.applyTransition(this);

        // Removes null entries from the selected groups so that the refresh loops and
        // applyGroupStatus can dereference every entry.
        Iterator<Group> iterator = paramHolder.getSelectedGroups().iterator();
        while (iterator.hasNext()) {
            Group next = iterator.next();
            if (next == null) {
                iterator.remove();
            }
        }
        chooser = new SelectedContactsBar(this);
        chooser.setPictureLoader(imageCache);
        chooser.setListener(this);
        // The confirm listener gets the same holder and bar, so it sees the selection the user
        // built here.
        chooser.setOnConfirmClickListener(new OnChooseCompleteListener(this, paramHolder, chooser, animated));
        chooser.setShowAll(paramHolder.isShowAll());
        chooser.setShowHeaderView(paramHolder.isShowHeaderView());
        emptyView = (TextView) findViewById(R.id.txt_null_fresh);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        alertView = (TextView) findViewById(R.id.txt_alert_approval);
        updateAlertView();
        // setup must run before addTab; it binds the tab host to the fragment manager and to the
        // realtabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabTitles = getResources().getStringArray(R.array.contact_tabs);

        // The company tab is added first (index 0) and the group tab second (index 1). Both get a
        // bundle holding the same holder, and the tab widget is hidden, so switchTab is the only
        // way to move between tabs.
        tabHost.addTab(tabHost.newTabSpec("componey").setIndicator(tabTitles[3]), CompanyChooseFragment.class, buildTabArgs());
        tabHost.addTab(tabHost.newTabSpec("group").setIndicator(tabTitles[2]), GroupFragment.class, buildTabArgs());
        tabHost.getTabWidget().setVisibility(View.GONE);

        tabHost.setCurrentTab(0);
        // 后台读取入口数量
        rootIdTask = new RootIdTask();
        // Counts entry points off the main thread; the result is stored in rootId and shown on the
        // company tab once both the count and the fragment are available.
        rootIdTask.execute();

        // Must run before switchTab, because switchTab changes leftButton and leftTitle, which
        // this call looks up.
        initTitleBar();
        // Starts the work-attendance loading when that mode is active; otherwise it hides the
        // empty view.
        refreshStatusView();
        if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_CUSTOMIZE) {
            loadCustomizeStatus();
        }
        chooser.setSearchHidden(!paramHolder.isAllowSearch());

        // For example, in mix mode with one preselected group whose type is not ORGAN, the screen
        // opens on the group tab instead of the company tree.
        if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_MIX && paramHolder.getSelectedGroups().size() == 1 &&
                paramHolder.getSelectedGroups().get(0).type != GroupType.ORGAN) {
            // 选中的是部门 or 群组，切换到群组tab页
            switchTab(1);
        }
    }


    /**
     * Copies visibility, background color, text color and text from the holder onto the alert
     * view. It runs in onCreate and again on every onResume, so changes made to the holder
     * meanwhile become visible.
     */
    public void updateAlertView() {
        if (alertView != null) {
            alertView.setVisibility(paramHolder.getTitleSize());
            alertView.setBackgroundColor(paramHolder.getTitleResId());
            alertView.setTextColor(paramHolder.getTitleColor());
            alertView.setText(paramHolder.getTitleText());
        }
    }

    /**
     * Reads the "choose_param" holder and links it back to this activity. If that extra is
     * missing, paramHolder stays null and the animation flag is not read.
     */
    public void readIntent() {
        Intent intent = getIntent();
        paramHolder = intent.getParcelableExtra("choose_param");
        if (paramHolder != null) {
            paramHolder.setActivity(this);
            animated = intent.getBooleanExtra("animType", false);
            paramHolder.setIncludeAll(animated);
            if (paramHolder != null) {
                // The two plain person-picking types start with no groups selected, so the bar
                // shows only contacts.
                if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_PERSON_CHAT || paramHolder.getChooseType() ==
                        ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                // 单纯人员选择类型，过滤部门数据
                {
                    paramHolder.getSelectedGroups().clear();
                }
            }
        }
    }

    /**
     * Sets the height of the status_bar placeholder view to the system status bar height. This
     * happens only when immersive bars are supported and this activity is a StatusBarHost with a
     * status bar.
     */
    public void adjustStatusBar() {
        if (this instanceof TitleBar.StatusBarHost && hasStatusBar() && ImmersiveStatusBarUtil.isSupported()) {
            ImmersiveStatusBarUtil barUtil = getStatusBarInfo();
            if (barUtil != null) {
                View barView = findViewById(R.id.status_bar);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // 非全屏时才调整状态栏高度
                if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                    // With FLAG_FULLSCREEN set there is no status bar to make room for, so the
                    // placeholder keeps its layout height.
                    barView.getLayoutParams().height = barUtil.getConfig().getStatusBarHeight();
                }
            }
        }
    }

    @Override
    public void onItemRemoved(Object objRemoved) {
        if (tabHost != null) {
            switch (tabHost.getCurrentTab()) {
                case 0:
                    companyFragment.refreshAll();
                    break;
                default:
                    break;
            }
            // In work-attendance mode, a removed group is also reported to the company fragment
            // whichever tab is showing.
            if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE && objRemoved instanceof Group) {
                Group group = (Group) objRemoved;
                companyFragment.onGroupUpdated(group);
            }
        }
    }

    /**
     * Looks up the title bar views, sets their text and wires their click handlers. It must run
     * before any switchTab call.
     */
    public void initTitleBar() {
        leftTitle = (TextView) findViewById(R.id.tv_title_left2);
        if (paramHolder != null && paramHolder.getFooterText() != null) {
            leftTitle.setText(paramHolder.getFooterText());
        } else {
            leftTitle.setText(R.string.cancel);
        }
        // Cancel: in mix mode it first clears the contact choice and the selected groups, then
        // resets all holder state and closes, the same as back on tab 0.
        leftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_MIX) {
                    paramHolder.getChoiceMode().reset();
                    paramHolder.getSelectedGroups().clear();
                }
                ChooserParamHolder.resetAll();
                finish();
            }
        });

        centerTitle = (TextView) findViewById(R.id.tv_title_center);

        leftButton = (ImageButton) findViewById(R.id.ib_title_left);
        // The back arrow appears only on tab 1 (see switchTab) and returns to the company tab.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });

        // The title is chosen in order: the holder's title, then a fixed title for
        // department-picking types, then the "isChooseFollow" extra read as a ChooserListType
        // name.
        if (TextUtils.isEmpty(paramHolder.getTitle())) {
            switch (paramHolder.getChooseType()) {
                case TYPE_CHOOSE_WORKATTENDANCE:
                case TYPE_CHOOSE_DEPART_SINGLE:
                    centerTitle.setText(R.string.depart_choose);
                    break;
                default:
                    String chooseType = getIntent().getStringExtra("isChooseFollow");
                    if (chooseType != null) {
                        try {
                            // valueOf throws on an unknown name and the catch shows the raw extra
                            // as the title, so "isChooseFollow" = "Team" gives the title "Team".
                            // Enum values not listed in the switch leave the title text unchanged.
                            ChooserListType type = ChooserListType.valueOf(chooseType);
                            switch (type) {
                                case TYPE_CHOOSE_FOLLOWS:
                                    centerTitle.setText(R.string.select_follows_title);
                                    break;
                                case TYPE_CHOOSE_MISSION_MEN:
                                    centerTitle.setText(R.string.choose_mission_men_title);
                                    break;
                                case TYPE_OTHERS:
                                    centerTitle.setText(R.string.contact_choose);
                                    break;

                            }
                        } catch (Exception e) {
                            centerTitle.setText(chooseType);
                        }

                    } else {
                        centerTitle.setText(R.string.contact_choose);
                    }
                    break;
            }
        } else {
            centerTitle.setText(paramHolder.getTitle());
        }

        rightWrapper = (RelativeLayout) findViewById(R.id.rl_title_right_wrapper);
        rightTitle = (TextView) findViewById(R.id.tv_title_right);
        // The right-hand action appears only when the holder's fragmentTag is non-empty, and that
        // text becomes its label. INVISIBLE keeps its space so the center title does not move.
        if (!TextUtils.isEmpty(paramHolder.getFragmentTag())) {
            rightTitle.setText(paramHolder.getFragmentTag());
            rightTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runClickListener(CommonChooseActivity.this, paramHolder);

                }
            });
            rightWrapper.setVisibility(View.VISIBLE);
        } else {
            rightWrapper.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Static so other activities can reuse it. It does nothing when the activity, the holder or
     * the holder's click listener is null.
     */
    public static void runClickListener(final BaseFragmentActivity activity, final ChooserParamHolder holder) {
        if (activity != null && holder != null) {
            ChooserParamHolder.ClickListener clickListener = holder.getClickListener();
            if (clickListener != null) {
                clickListener.onClick(activity);
            }
        }
    }


    /**
     * Each tab gets its own Bundle, but both carry the same holder.
     */
    public Bundle buildTabArgs() {
        Bundle args = new Bundle();
        args.putParcelable("choose_param", paramHolder);
        return args;
    }

    @Override
    public void onEnterClick() {
        switchTab(1);
    }

    /**
     * In work-attendance mode the empty view is shown with blank text as a cover while loading and
     * as a retry target. requestCode picks the source: a negative value loads group status, 1
     * loads template groups, 0 uses the entity's status loader. Any other positive value loads
     * nothing.
     */
    public void refreshStatusView() {
        if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("");
            if (paramHolder.requestCode < 0) {
                loadWorkAttendanceGroups();
            } else if (paramHolder.requestCode == 1)// 获取模板中配置的分组数据
            {
                loadTemplateGroups();
            } else if (paramHolder.requestCode == 0) {
                loadWorkAttendanceStatus();
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads group status for the entity id, or for 0 when there is no entity. Success goes to
     * applyGroupStatus with empty = false, so ancestors are found in the local database.
     */
    public void loadWorkAttendanceGroups() {
        ProgressDialogUtils.showProgress(this, 0);
        AttendanceDataLoader.loadGroupStatus(paramHolder.getWaEntity() == null ? 0l : paramHolder.getWaEntity().id, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {

                // All view work is posted with runOnUiThread so it runs on the main thread,
                // whichever thread deliver is called on.
                CommonChooseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                    }
                });

                // On failure a tap on the empty view retries this same load.
                if (info.error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtils.dismissProgress();
                            emptyView.setText(R.string.touch_the_screen_to_retry);
                            emptyView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadWorkAttendanceGroups();
                                }
                            });
                            Toast.makeText(CommonChooseActivity.this, R.string.init_status_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    final List<T> list = info.dataList;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyGroupStatus((List) list, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Used when requestCode is 0. Status comes from the entity's own loader, and success passes
     * empty = true, so ancestors are resolved from the status lines instead of the database.
     */
    public void loadWorkAttendanceStatus() {
        ProgressDialogUtils.showProgress(this, 0);
        if (paramHolder.getWaEntity() != null && paramHolder.getWaEntity().getStatusLoader() != null) {
            paramHolder.getWaEntity().getStatusLoader().load(new Callback() {
                @Override
                public <T> void deliver(Callback.CallbackInfo<T> info) {


                    CommonChooseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }

                        }
                    });

                    if (info.error) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtils.dismissProgress();
                                emptyView.setText(R.string.touch_the_screen_to_retry);
                                emptyView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadWorkAttendanceStatus();
                                    }
                                });
                                Toast.makeText(CommonChooseActivity.this, R.string.init_status_fail, Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        final List<T> list = info.dataList;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyGroupStatus((List) list, true);
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * 应用考勤权限数据
     */
    public void applyGroupStatus(List<WorkAttendanceGroupStatueResponse> groupLines, boolean empty) {
        // Stores the lines on the entity first, because applyOtherGroups and fillParentIds read
        // them back from there. The empty flag picks where ancestor ids come from: true uses the
        // status lines, false uses the local database.
        paramHolder.getWaEntity().setGroupStatuses(groupLines);
        if (empty) {
            applyOtherGroups();
        } else// 填充群组IDs
        {
            GroupDao groupDao = new GroupDao();
            List<Group> selectedList = paramHolder.getSelectedGroups();
            Group selectedGroup;
            Group parentGroup;

            // For each selected group, follows pid through queryByServerId until no row is found
            // or a SQLException occurs, adding each ancestor's server id once. For example,
            // 30→20→10 with no row for 10's pid gives parentServerids [20, 10].
            for (Group group : selectedList) {
                parentGroup = group;
                do {
                    try {
                        selectedGroup = parentGroup;
                        parentGroup = groupDao.queryByServerId(selectedGroup.pid);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        parentGroup = null;
                    }
                    if (parentGroup != null && !group.parentServerids.contains(parentGroup.getServerId())) {
                        group.parentServerids.add(parentGroup.getServerId());
                    }
                } while (parentGroup != null);
            }
        }
        // Changes groupLines in place, so the loop below sees only the lines that were kept.
        removeSelfGroups(groupLines);

        ProgressDialogUtils.dismissProgress();
        emptyView.setOnClickListener(null);
        // Only the first line with groupId 1 matters. If its status is WA_OTHER_MARK, the empty
        // view stays up showing extraData (when set) and the company tab is not refreshed. Any
        // other status breaks out, so the view is hidden and the tab refreshed.
        for (WorkAttendanceGroupStatueResponse line : groupLines) {
            if (line.groupId != 1) {
                continue;
            }

            if (line.groupStatus == PB_WaGroupStatus.WA_OTHER_MARK) {
                emptyView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(paramHolder.extraData)) {
                    emptyView.setText(paramHolder.extraData);
                }
                return;
            } else {
                break;
            }
        }

        emptyView.setVisibility(View.GONE);
        if (companyFragment != null) {
            companyFragment.refreshWorkAttendance();
        }
    }

    /**
     * Rebuilds the app-wide recent-groups list from scratch with one Group per WA_OTHER_MARK line.
     * The line's groupId becomes serverId and its startTime becomes pid, so in these lines
     * startTime carries the parent id.
     */
    public void applyOtherGroups() {
        List<Group> otherChoosedGroups = MoaApplication.getInstance2().getRecentGroups();
        otherChoosedGroups.clear();
        Group group;

        List<WorkAttendanceGroupStatueResponse> statusLines = paramHolder.getWaEntity().getGroupStatuses();
        for (WorkAttendanceGroupStatueResponse line : statusLines) {
            if (line.groupStatus != PB_WaGroupStatus.WA_OTHER_MARK) {
                continue;
            }
            group = new Group();
            group.serverId = line.groupId;
            group.pid = line.startTime;
            otherChoosedGroups.add(group);
        }
        // Runs after the list is built, because fillParentIds climbs the same status lines for
        // both the selected groups and these groups.
        fillParentIds(paramHolder.getSelectedGroups());
        fillParentIds(otherChoosedGroups);
        Log.i("CommonChooseActivity", "otherChoosedGroups:" + otherChoosedGroups);
    }

    /**
     * Climbs from each group's pid, using the status lines as a parent table where groupId maps to
     * startTime. Each id found is added once. The climb stops when the id is 1 or below, when no
     * line matches, or when the next parent equals the group's own pid. A null list is treated as
     * empty.
     */
    public void fillParentIds(List<Group> groups) {
        if (groups == null) {
            groups = new ArrayList<Group>();
        }
        List<WorkAttendanceGroupStatueResponse> statusLines = paramHolder.getWaEntity().getGroupStatuses();
        long parentId;
        for (Group group : groups) {
            parentId = group.pid;

            while (parentId > 1) {
                boolean containId = false;
                for (WorkAttendanceGroupStatueResponse line : statusLines) {
                    if (line.groupId != parentId) {
                        continue;
                    }

                    if (!group.parentServerids.contains(parentId)) {
                        group.parentServerids.add(parentId);
                    }
                    parentId = line.startTime;
                    containId = true;
                    break;
                }

                if (!containId || parentId == group.pid) {// 一次循环未找到相应group
                    parentId = 0;
                }
            }
        }
    }

    /**
     * 移除未被选中的WA_SELF_MARK部门
     */
    public void removeSelfGroups(List<WorkAttendanceGroupStatueResponse> applyGroupStatus) {
        List<WorkAttendanceGroupStatueResponse> selfGroupStatus = new ArrayList<WorkAttendanceGroupStatueResponse>();
        List<WorkAttendanceGroupStatueResponse> removeGroupStatus = new ArrayList<WorkAttendanceGroupStatueResponse>();

        for (WorkAttendanceGroupStatueResponse line : applyGroupStatus) {
            if (line.groupStatus == PB_WaGroupStatus.WA_SELF_MARK) {
                selfGroupStatus.add(line);
            }
        }
        List<Group> selectedList = paramHolder.getSelectedGroups();

        for (WorkAttendanceGroupStatueResponse line : selfGroupStatus) {
            boolean needRemove = true;
            long selfGroupId = line.groupId;
            for (Group group : selectedList) {
                if (group.getServerId() == selfGroupId) {
                    needRemove = false;
                    break;
                }
            }

            if (needRemove) {
                removeGroupStatus.add(line);
            }
        }

        for (WorkAttendanceGroupStatueResponse line : removeGroupStatus) {
            // Also drops that group's members from the holder's selection through the helper
            // before the line itself leaves the list.
            GroupChooserHelper.removeSoleAncestorMembersById(line.groupId, paramHolder);

        }

        // Removal from the list happens after the loops rather than inside them, so the lists
        // being iterated are not changed mid-loop.
        applyGroupStatus.removeAll(removeGroupStatus);

    }

    /**
     * Used when requestCode is 1. It queries template groups on a new single-thread executor,
     * passing 0 for module type and id when there is no entity, and posts the result to
     * applyTemplateGroups on the main thread.
     */
    public void loadTemplateGroups() {

        ProgressDialogUtils.showProgress(this, 0);
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                final Callback.CallbackInfo callbackInfo = ComTemplateService.queryTemplateGroups(1, paramHolder.getWaEntity() == null ? 0 : paramHolder.getWaEntity().moduleType, paramHolder.getWaEntity() == null ? 0 :
                        paramHolder.getWaEntity().id);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyTemplateGroups(callbackInfo);
                    }
                });
            }
        });
    }

    public void applyTemplateGroups(Callback.CallbackInfo callbackInfo) {
        // The posted result can arrive after the user has left, so views are not touched once
        // finishing.
        if (isFinishing()) {
            return;
        }
        if (callbackInfo.error) {
            ProgressDialogUtils.dismissProgress();
            emptyView.setText(R.string.touch_the_screen_to_retry);
            // The retry picks the loader again from requestCode; on this path it is 1, so the
            // template query runs again.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paramHolder.requestCode < 0) {
                        loadWorkAttendanceGroups();
                    } else if (paramHolder.requestCode == 1) {
                        loadTemplateGroups();
                    }

                }
            });

            ErrorMessages emessages = new ErrorMessages();
            showCenterToast(emessages.resolveErrorString(this, callbackInfo.errorCode));
        } else {
            // Template groups are converted to status lines and applied with empty = true, so
            // ancestors come from those lines.
            List<WorkAttendanceGroupStatueResponse> groupLines = TemplateGroupLimit.toResponses(callbackInfo.dataList);
            applyGroupStatus(groupLines, true);
        }
    }

    /**
     * Runs only in customize mode opened from share with a callback present. It shows the blank
     * cover and a progress dialog, then calls onConfirm and onConfirmWithResult in that order.
     * Success hides the cover and redraws the company tab; failure offers a tap to retry.
     */
    protected void loadCustomizeStatus() {
        if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_CUSTOMIZE) {
            final ChooserParamHolder.ChooseCallback customizeCallback = paramHolder.getChooseCallback();
            if (paramHolder.isOpenedFromShare() && customizeCallback != null) {
                ActionCallback callback = new ActionCallback<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtils.dismissProgress();
                                emptyView.setOnClickListener(null);
                                emptyView.setVisibility(View.GONE);
                                if (companyFragment != null) {
                                    companyFragment.refreshAll();
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(final int errcode, final String msg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogUtils.dismissProgress();
                                emptyView.setText(R.string.touch_the_screen_to_retry);
                                emptyView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadCustomizeStatus();
                                    }
                                });
                                // A message from the callback is preferred; otherwise the error
                                // code is turned into text.
                                if (!TextUtils.isEmpty(msg)) {
                                    showCenterToast(msg);
                                } else {
                                    ErrorMessages emessages = new ErrorMessages();
                                    showCenterToast(emessages.resolveErrorString(CommonChooseActivity.this, errcode));
                                }
                            }
                        });
                    }
                };
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("");
                ProgressDialogUtils.showProgress(this, 0);
                customizeCallback.onConfirm(this);
                customizeCallback.onConfirmWithResult(this, callback);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with onPause, so each resume creates and registers a fresh
        // receiver.
        registerChooseReceiver();

        updateAlertView();
        if (companyFragment != null) {
            companyFragment.refreshAll();
        }
        // Rebuilds the bar from the holder, picking up changes made while the screen was paused.
        refreshChooserList();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment != null) {
            if (fragment instanceof CompanyChooseFragment) {
                companyFragment = (CompanyChooseFragment) fragment;
                if (rootId != -1 && companyFragment != null) {
                    companyFragment.setEnterCount(rootId);
                }
                if (companyFragment != null) {
                    if (rootId > 0) {
                        companyFragment.setEnterVisibility(View.VISIBLE);
                    } else {
                        companyFragment.setEnterVisibility(View.GONE);
                    }
                }

                // A locked selection always hides the enter control and sets its count to 0,
                // whatever the count was.
                if (paramHolder != null && paramHolder.isLockSelection()) {
                    if (companyFragment != null) {
                        companyFragment.setEnterCount(0);
                        companyFragment.setEnterVisibility(View.GONE);
                    }
                }
            }
            Log.w("CommonChooseActivity", "un recognize fragment:" + fragment);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterChooseReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a pending count so its result is not applied after destruction.
        if (rootIdTask != null && !rootIdTask.isCancelled()) {
            rootIdTask.cancel(true);
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        // When the holder is enabled, its contact choice and cached contacts are cleared so the
        // next picker starts empty.
        if (paramHolder.isEnabled()) {
            paramHolder.getChoiceMode().reset();
            paramHolder.getCachedContacts().clear();
        }
    }

    @Override
    public void onBackPressed() {
        if (tabHost != null && tabHost.getCurrentTab() == 1) {
            switchTab(0);
        } else {
            if (paramHolder.getChooseType() == ChooserType.TYPE_CHOOSE_MIX) {
                paramHolder.getChoiceMode().reset();
                paramHolder.getSelectedGroups().clear();
            }
            ChooserParamHolder.resetAll();
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The exit transition runs after super.finish, and only when the screen opened with
        // animation.
        super.finish();
        if (animated) {
            ActivityUtils.onActivityFinish(this);
        }
    }


    /**
     * Counts entry points off the main thread and applies the count to the company tab in
     * onPostExecute.
     */
    private class RootIdTask extends AsyncTask<Object, Object, Long> {
        @Override
        protected Long doInBackground(Object... params) {
            return loadRootId(params);
        }

        @Override
        protected void onPostExecute(Long result) {
            applyRootId(result);
        }

        protected Long loadRootId(Object... params) {
            long enterCount = 0;
            try {
                GroupService2 groupService = new GroupService2();
                enterCount = groupService.queryEnterCount();
            } catch (SQLException e) {
                enterCount = 0;
                e.printStackTrace();
            }
            return new Long(enterCount);
        }

        /**
         * Stores the count in rootId even if the fragment is not attached yet. When the lock is
         * not ignored and the selection is locked, the control is forced to 0 and hidden, but
         * rootId keeps the real count.
         */
        protected void applyRootId(Long enterCount) {
            rootId = enterCount;
            if (companyFragment != null) {
                if (!ChooserFragmentFactory.isLockIgnored(paramHolder)) {
                    companyFragment.setEnterCount(rootId);
                    companyFragment.setEnterVisibility(rootId > 0 ? View.VISIBLE : View.GONE);
                    if (paramHolder.isLockSelection()) {
                        if (companyFragment != null) {
                            companyFragment.setEnterCount(0);
                            companyFragment.setEnterVisibility(View.GONE);
                        }
                    }
                } else {
                    companyFragment.setEnterCount(rootId);
                    companyFragment.setEnterVisibility(rootId > 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Handles ACTION_CHOOSE broadcasts whose "choose_entity" extra is the picked Contact or Group;
     * other types only trigger the refresh and the item handler.
     */
    public class CommonChooseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Parcelable model = intent.getParcelableExtra("choose_entity");
            // If "all members" was chosen, it is cleared first, so a specific pick replaces the
            // all-members entry rather than joining it.
            if (MoaApplication.getInstance2().isAllMembersChosen()) {
                chooser.clearSelection();
                MoaApplication.getInstance2().setAllMembersChosen(false);
                if (companyFragment != null) {
                    companyFragment.refreshCheckState();
                }
            }
            if (model instanceof Contact) {
                Contact contact = (Contact) model;
                chooser.toggleContact(contact, true);
            } else if (model instanceof Group) {
                Group group = (Group) model;
                chooser.toggleGroup(group, true);
            }
            if (companyFragment != null) {
                companyFragment.refreshCheckState();
            }
            // After the bar is updated, the holder's item handler receives the same context and
            // model.
            if (paramHolder != null && paramHolder.getItemClickHandler() != null) {
                paramHolder.getItemClickHandler().onResult(context, model);
            }
        }
    }

    /**
     * Rebuilds the bar by choose type. Group and mix types show a single all-members entry while
     * that app-wide flag is set. Types not listed show only the chosen contacts.
     */
    public void refreshChooserList() {
        switch (paramHolder.getChooseType()) {
            case TYPE_CHOOSE_WORKATTENDANCE:
                refreshWorkAttendanceGroups();
                break;
            case TYPE_CHOOSE_GROUP:
                if (MoaApplication.getInstance2().isAllMembersChosen()) {
                    showAllMember();
                } else {
                    refreshGroups();
                }
                break;
            case TYPE_CHOOSE_MIX:
                if (MoaApplication.getInstance2().isAllMembersChosen()) {
                    showAllMember();
                } else {
                    refreshGroups();
                    addContacts();
                }
                break;
            case TYPE_CHOOSE_CUSTOMIZE:
                refreshCustomizeSelection();
                break;
            default:
                chooser.clearSelection();
                addContacts();
                break;
        }
    }

    public void refreshGroups() {
        chooser.clearSelection();
        List<Group> selectedGroups = paramHolder.getSelectedGroups();
        for (Group selectedGroup : selectedGroups) {
            chooser.addGroup(selectedGroup, false);
        }
    }

    /**
     * Adds each contact from the choice mode without notifying, passing -1 as the position
     * argument. A null list adds nothing.
     */
    public void addContacts() {
        List<Contact> list = paramHolder.getChoiceMode().getSelected();
        if (list != null) {
            for (Contact contact : list) {
                chooser.insertContact(contact, false, -1);
            }
        }
    }

    /**
     * Server id 1 is the same id that applyGroupStatus and refreshCustomizeSelection check for the
     * all-members case.
     */
    public void showAllMember() {
        chooser.clearSelection();
        Group group = new Group();
        group.setServerId(1L);
        group.setName(getString(R.string.all_member));
        chooser.addGroup(group, false);
    }

    /**
     * Unlike showAllMember, this also puts the all-members group into the holder's selected
     * groups, using Group.equals to avoid adding it twice, so that choice is part of the selection
     * itself.
     */
    public void refreshWorkAttendanceGroups() {
        chooser.clearSelection();
        if (MoaApplication.getInstance2().isAllMembersChosen()) {
            Group group = new Group();
            group.setServerId(1L);
            group.setName(getString(R.string.all_member));
            if (!paramHolder.getSelectedGroups().contains(group)) {
                paramHolder.getSelectedGroups().add(group);
            }
            chooser.addGroup(group, false);
        } else {
            List<Group> selectedGroups = paramHolder.getSelectedGroups();
            for (Group selectedGroup : selectedGroups) {
                chooser.addGroup(selectedGroup, false);
            }
        }
    }

    /**
     * A selection of exactly one group with server id 1 is shown as the all-members entry;
     * otherwise the groups and then the contacts are listed.
     */
    public void refreshCustomizeSelection() {
        chooser.clearSelection();
        List<Group> selectedGroups = paramHolder.getSelectedGroups();
        if (selectedGroups.size() == 1 && selectedGroups.get(0).serverId == 1L) {
            showAllMember();
            return;
        }
        for (Group selectedGroup : selectedGroups) {
            chooser.addGroup(selectedGroup, false);
        }
        List<Contact> list = paramHolder.getChoiceMode().getSelected();
        if (list != null) {
            for (Contact contact : list) {
                chooser.insertContact(contact, false, -1);
            }
        }
    }


    /**
     * Tab 0 shows the cancel text and hides the back arrow; tab 1 does the reverse. Other indices
     * change nothing. It needs initTitleBar to have run first.
     */
    public void switchTab(int index) {
        switch (index) {
            case 0:
                leftButton.setVisibility(View.GONE);
                leftButton.setImageResource(R.drawable.new_back_btn);
                leftTitle.setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(0);
                break;
            case 1:
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setImageResource(R.drawable.new_back_btn);
                leftTitle.setVisibility(View.GONE);
                tabHost.setCurrentTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * Listens only for ChooserActions.ACTION_CHOOSE, and only within this app's local broadcasts.
     */
    public void registerChooseReceiver() {
        receiver = new CommonChooseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChooserActions.ACTION_CHOOSE);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public void unregisterChooseReceiver() {
        // Any exception from unregistering is ignored, so a second unregister is harmless.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            // receiver may be unregistered but no problem
        }
    }

}
