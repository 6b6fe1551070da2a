/*
 * Shows the list of approvals the current user has already handled. The list is fetched page by
 * page from the workflow service and narrowed by a three-section filter bar for time range,
 * process type and submitter. Every list load goes through loadWorkflows, which records a
 * RefreshType and starts or restarts loader 0. createListLoader turns the filter indexes, the
 * chosen submitter and the paging cursor into request parameters, and the reply passes through
 * dispatchLoadResult, onWorkflowsLoaded and applyWorkflowData into workflowList. Process types
 * arrive separately through loader 10 or a direct HttpAsyncThread request, and both paths feed
 * processTypes and rebuildTypeOptions.
 */
package com.garsadex.pocket.workflow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.BottomFloatView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.activity.analysis.WorkflowAnalysisActivity;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.common.ApprovalListTab;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.http.MyHttpAsyncLoader;
import com.garsadex.pocket.workflow.parsejson.WorkFlowData;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.widget.DropDownAdapter;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 审批成果列表页面
 */
public class WorkflowHandledListActivity extends BaseWorkflowListActivity
        implements LoaderManager.LoaderCallbacks<String>, AdapterView.OnItemClickListener {

    /**
     * Number of records requested per page as maxRecord. applyWorkflowData also compares each
     * reply with it: a page of 15 may have more after it, while a shorter page, such as 9, turns
     * pull-up loading off.
     */
    public static int pageSize = 15;

    /**
     * 标题栏
     */
    protected TitleBar titleBar;

    /**
     * 过滤条栏（时间、类型、成员）
     */
    protected FilterBar filterBar;

    /**
     * 列表父布局
     */
    protected LinearLayout mainLayout;

    /**
     * 列表为空时提示文本
     */
    protected TextView emptyTip;

    /**
     * 筛选后没有内容时的提示文字
     */
    protected TextView noContentView;

    /**
     * 列表
     */
    protected PullListView listView;

    /**
     * 审批统计按钮
     */
    protected BottomFloatView analysisButton;

    /**
     * 过滤条时间选项上的副文字
     */
    protected TextView sectionSubText;

    /**
     * 过滤条时间选项上的主文字
     */
    protected TextView sectionName;

    /**
     * 所有时间范围选项
     */
    List<BaseWorkflowListActivity.DateRangeItem> timeOptions = new ArrayList<BaseWorkflowListActivity.DateRangeItem>();

    /**
     * 所有类型范围选项
     */
    List<DropDownAdapter.Item> typeOptions = new ArrayList<DropDownAdapter.Item>();

    /**
     * 所有成员范围选项
     */
    List<DropDownAdapter.Item> memberOptions = new ArrayList<DropDownAdapter.Item>();

    /**
     * 时间范围下拉框被选中的项索引
     */
    int timeIndex = 0;

    /**
     * 类型下拉框被选中的项索引
     */
    int typeIndex = 0;

    /**
     * 成员下拉框被选中的项索引
     */
    int memberIndex = 0;

    /**
     * 流程类型定义
     */
    public static class ProcessType {
        /**
         * Gson binds the JSON key exactly as written in this annotation to typeId, so changing the
         * annotation changes which key is read.
         */
        @SerializedName("typdId")
        public String typeId;
        /**
         * processName becomes the text of one type dropdown entry in rebuildTypeOptions.
         */
        @SerializedName("processName")
        public String processName;
    }

    /**
     * 所有流程类型定义
     */
    List<ProcessType> processTypes = new ArrayList<ProcessType>();

    /**
     * 审批成果列表适配器
     */
    HandledListAdapter adapter;

    /**
     * 审批成果列表（显示在列表上的所有审批单，按请求返回的顺序）
     */
    ArrayList<WorkflowEntity> workflowList = new ArrayList<WorkflowEntity>();

    /**
     * Submitter chosen in the member filter. Null means no submitter restriction, and
     * createListLoader then sends an empty submitUser.
     */
    Contact selectedSubmitter;

    /**
     * Paging cursor sent as sortStartTime on load-more requests. applyWorkflowData sets it to the
     * endTime of the last listed record, or back to "-1" when the list ends up empty.
     */
    String lastSortTime = "-1";

    /**
     * Reason for the current load. createListLoader reads it to decide paging, and
     * applyWorkflowData reads it to decide whether to replace or append and when to show the empty
     * tip.
     */
    enum RefreshType {
        /**
         * 打开界面
         */
        CREATE,

        /**
         * 刷新全部
         */
        REFRESH_LIST,

        /**
         * 下拉刷新
         */
        PULLDOWN,

        /**
         * 上拉加载
         */
        LOADMORE,

        /**
         * 过滤条过滤
         */
        FILTER
    }

    /**
     * Set by loadWorkflows before the loader is created or restarted, and read again when the
     * reply arrives. A newer call overwrites it, so a reply is handled with the type of the latest
     * load.
     */
    RefreshType refreshType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_handled);
        // Views and the filter bar are built before any load, because applyWorkflowData and the
        // filter callbacks use listView, adapter, noContentView and filterBar.
        initTitleBar();
        initFilter();
        initViews();

        // On a fresh instance typeOptions is still the empty list created at field initialisation,
        // so the process type request on loader 10 starts alongside the first list load.
        if (typeOptions == null || typeOptions.size() <= 0) {
            loadProcessTypes();
        }

        // CREATE shows the loading state at once. If the first page comes back empty with no
        // filter set, applyWorkflowData resets the filter bar and shows the empty tip.
        loadWorkflows(RefreshType.CREATE);
        resumedOnce = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial touch-down is checked, letting the filter bar close its dropdown when
        // the touch lands outside it. The event is then dispatched normally in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (filterBar != null) {
                filterBar.dismissIfTouchOutside(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected FilterBar initFilterBar() {
        // Section positions 1, 2 and 3, registered below, are time, type and member. The same
        // numbers are used by the selection listener, by filterListener.onLoad and by
        // setSectionText calls elsewhere.
        filterBar = (FilterBar) findViewById(R.id.filterbar);
        this.filterBar.setBackgroundColor(0xfffafafa);
        // 设置左边按钮
        this.filterBar.setLeftBtnShow(true);
        this.filterBar.clearFaces();

        // 时间筛选项
        View timePart = LayoutInflater.from(this).inflate(R.layout.my_filterbar_view_section, null);
        TextView section_name_tv = (TextView) timePart.findViewById(R.id.tv_section_name);
        if (section_name_tv != null) {
            section_name_tv.setText(R.string.all_time);
        }
        this.filterBar.addSection(timePart, this.filterListener, 1);
        this.filterBar.setSectionText(R.string.all_time, 1);

        // 类型筛选项
        this.filterBar.addSingleFace(this.filterListener, 2);
        this.filterBar.setSectionText(R.string.all_type, 2);

        // 成员筛选项
        this.filterBar.addSingleFace(this.filterListener, 3);
        this.filterBar.setSectionText(R.string.all_member, 3);

        // Only the single-selection callbacks for section 1 do any work. They restyle the time
        // section's icon and text colours for its shown and hidden states, and keep sectionSubText
        // and sectionName pointing at its views.
        this.filterBar.setDecorator(new FilterBar.FilterDecorator() {
            @Override
            public boolean onShow(View[] items, View[] sections, int itemPosition, int sectionPosition) {
                // 时间筛选项起作用时的设计样式
                if (items != null && items.length == 1 && sectionPosition == 1) {
                    // updateFilterText reads these fields. Until one of these callbacks has run,
                    // it finds both fields null and changes nothing.
                    sectionSubText = (TextView) items[0].findViewById(R.id.tv_section_sub_text);
                    sectionName = (TextView) items[0].findViewById(R.id.tv_section_name);
                    ImageView iv = (ImageView) items[0].findViewById(R.id.iv);
                    styleFilterSection(sectionSubText, sectionName, iv, R.drawable.filter_dismiss, "#ff5000", "#ff5000");
                }
                return false;
            }

            @Override
            public boolean onShow(View[] items, View[] sections, Map<Integer, Set<Integer>> selected, int sectionPosition) {
                return false;
            }

            @Override
            public boolean onHide(View[] items, View[] sections, int itemPosition, int sectionPosition) {
                // 时间筛选项未起作用时的设计样式
                if (items != null && items.length == 1 && sectionPosition == 1) {
                    sectionSubText = (TextView) items[0].findViewById(R.id.tv_section_sub_text);
                    sectionName = (TextView) items[0].findViewById(R.id.tv_section_name);
                    ImageView iv = (ImageView) items[0].findViewById(R.id.iv);
                    styleFilterSection(sectionSubText, sectionName, iv, R.drawable.filter_show, "#666666", "#333333");
                }
                return false;
            }

            @Override
            public boolean onHide(View[] items, View[] sections, Map<Integer, Set<Integer>> selected, int sectionPosition) {
                return false;
            }
        });

        // 时间、类型筛选项单选
        this.filterBar.setOnSingleItemSelectListener(new FilterBar.OnFilterItemListener() {
            @Override
            public int onItemSelected(int position, int sectionPosition) {
                switch (sectionPosition) {
                    case 1:
                        // timeOptions must already hold the options here. filterListener.onLoad
                        // fills it when the time dropdown is loaded.
                        timeIndex = position;
                        DateRangeItem timeOption = timeOptions.get(timeIndex);
                        String text = timeOption.label;
                        updateFilterText(timeIndex, text);
                        break;

                    case 2:
                        typeIndex = position;

                        // typeOptions entry 0 is the all-types item, so position is stored as is,
                        // and createListLoader subtracts one from it to index processTypes.
                        filterBar.setSectionText(typeOptions.get(position).text, sectionPosition);
                        break;

                    case 3:
                        // Member position 0 clears the submitter. Position 1 opens the contact
                        // chooser and returns without reloading; the reload happens later in
                        // selectFirstSubmitter or onActivityResult once a contact is picked.
                        if (position == 0) {
                            selectedSubmitter = null;
                            memberIndex = 0;
                            filterBar.setSectionText(memberOptions.get(position).text, sectionPosition);
                            break;
                        } else if (position == 1) {
                            openContactChooser();
                            return 0;
                        }
                        break;

                    default:
                        break;
                }

                // 清空列表
                showLoading("");
                workflowList.clear();
                adapter.notifyDataSetChanged();
                if (noContentView.getVisibility() == View.VISIBLE) {
                    noContentView.setVisibility(View.GONE);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadWorkflows(RefreshType.FILTER);
                    }
                }, 500);

                return 0;
            }
        });

        this.filterBar.setOnMultipleItemsSelectListener(new FilterBar.MultiSelectListener() {
            @Override
            public void onItemsSelected(Map<Integer, Integer[]> indexes, int itemPosition, int sectionPosition) {
                // 多选未用到
            }
        });
        return filterBar;
    }

    /**
     * 更新筛选条时间栏目项名称
     *
     * @param position 选中项索引
     * @param text     选中项名称
     */
    protected void updateFilterText(int position, String text) {
        // Index 0 is the all-time option, shown as a single main text with the sub text hidden.
        if (position == 0) {
            if (sectionSubText != null) {
                sectionSubText.setVisibility(View.GONE);
            }
            if (sectionName != null) {
                sectionName.setText(text);
            }
        } else if (text != null) {

            // 部分显示
            String[] split = text.split(" ");
            if (split != null && split.length == 2) {
                if (sectionSubText != null) {
                    sectionSubText.setText(split[0]);
                    sectionSubText.setVisibility(View.VISIBLE);
                }
                if (sectionName != null) {
                    sectionName.setVisibility(View.VISIBLE);
                    sectionName.setText(split[1]);
                }
            }
        }
    }

    /**
     * 设置时间筛选栏目项的样式
     */
    protected void styleFilterSection(TextView sectionSubText, TextView sectionName, ImageView iv, int drawRes,
                                      String subTvColor, String textColor) {
        // Each view is optional, and null ones are skipped. Color.parseColor throws
        // IllegalArgumentException on malformed text, so callers pass #RRGGBB or #AARRGGBB
        // strings.
        if (iv != null) {
            iv.setImageResource(drawRes);
        }

        if (sectionSubText != null) {
            sectionSubText.setTextColor(Color.parseColor(subTvColor));
        }

        if (sectionName != null) {
            sectionName.setTextColor(Color.parseColor(textColor));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    private boolean resumedOnce = false;

    @Override
    protected void onResume() {
        super.onResume();

        if (resumedOnce) {
        }

        if (!resumedOnce) {
            resumedOnce = true;
        }

        // Every visible row is rebound on each resume, which redraws submitter names, avatars and
        // states from the current entity fields.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public BroadcastReceiver createReceiver() {
        // The receiver reacts only to WORK_FLOW_ENTITY_STATE_CHANGE. It reloads the list with
        // REFRESH_LIST, which fetches the first page only and replaces any load-more pages already
        // shown.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BroadcastActions.WORK_FLOW_ENTITY_STATE_CHANGE.equals(intent.getAction())) {
                    intent.getStringExtra("data");
                    intent.getStringExtra("appCallBack");
                    refreshList();
                }
            }
        };
    }

    @Override
    public List<String> obtainActions() {
        // Lists the same action that onReceive checks; onReceive ignores every other action.
        List<String> actions = new ArrayList<String>();
        actions.add(BroadcastActions.WORK_FLOW_ENTITY_STATE_CHANGE);
        return actions;
    }

    protected void initTitleBar() {
        // The left button closes the screen. applyTitle then sets the centre text again, and
        // subclasses can override it to retitle the page.
        titleBar = TitleBar.create(this, this, this, this, R.string.approvaled_workflow,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, ImageButton.class, R.drawable.new_back_btn);
        applyTitle();
    }

    protected void initFilter() {
        filterBar = initFilterBar();
    }


    protected void applyTitle() {
        titleBar.setCenterItemResource(R.string.approvaled_workflow);
    }

    /**
     * Overridable, so a subclass showing a different list can change the empty-state message.
     */
    protected String getEmptyTipText() {
        return getString(R.string.no_handled_workflow);
    }

    protected void initViews() {
        mainLayout = (LinearLayout) this.findViewById(R.id.main_layout);
        emptyTip = (TextView) this.findViewById(R.id.empty_bg_tip);
        emptyTip.setText(getEmptyTipText());
        noContentView = (TextView) this.findViewById(R.id.tv_no_content);

        listView = (PullListView) findViewById(R.id.list);
        // The adapter wraps workflowList itself, so every later change to that list needs only
        // notifyDataSetChanged to appear.
        adapter = new HandledListAdapter(this, workflowList);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(this);
        // Pull-up loads the next page and pull-down reloads from the top, while scroll loading
        // stays off. applyWorkflowData re-enables or disables pull-up after each reply.
        listView.setScrollLoadEnabled(false);
        listView.setPullLoadEnabled(true);
        listView.setPullRefreshEnabled(true);
        listView.setOnRefreshListener(refreshListener);

        // 统计按钮
        analysisButton = (BottomFloatView) findViewById(R.id.ibtn_analysis);
        analysisButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAnalysis();
            }
        });

        // The refresh view is optional in the layout. When it is present, a tap reloads from the
        // top.
        View tvNullRefresh = findViewById(R.id.tv_null_refresh);
        if (tvNullRefresh != null) {

            tvNullRefresh.setOnClickListener(new View.OnClickListener() {

                private long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    {
                        // Simple debounce: the first tap records its time, and a later tap is
                        // ignored when it comes under 300 ms after the last accepted one. Taps at
                        // 0, 200 and 450 ms run only the first and the third.
                        if (lastClickTime == 0) {
                            lastClickTime = System.currentTimeMillis();
                        } else {
                            if (System.currentTimeMillis() - lastClickTime < 300) {
                                return;
                            }
                            lastClickTime = System.currentTimeMillis();
                        }
                    }

                    if (noContentView.getVisibility() == View.VISIBLE) {
                        noContentView.setVisibility(View.GONE);
                    }
                    // The loading state replaces the null view and the list is emptied before the
                    // delayed pull-down reload, following the same steps as a filter change.
                    hideNullView();
                    showLoading(null);
                    if (workflowList != null && adapter != null) {
                        workflowList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshFromTop();
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Opens WorkflowAnalysisActivity with queryType "approval". The method is protected, so
     * subclasses can send a different query type.
     */
    protected void openAnalysis() {
        Intent intent = new Intent(this, WorkflowAnalysisActivity.class);
        intent.putExtra("queryType", "approval");
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // FastClickUtils filters rapid repeat taps. The tapped entity is passed whole as the
        // "dataitem" extra, so WorkflowEntity has to be a type that Intent extras accept.
        if (!FastClickUtils.isFastClick()) {
            WorkflowEntity workflowEntity = workflowList.get(position);
            Intent intent = new Intent(this, NewWorkFlowApprovalActivity.class);
            intent.putExtra("dataitem", workflowEntity);
            startActivity(intent);
        }
    }

    protected void finishRefresh() {
        // Both indicators are completed because a reply can answer either gesture. The stored
        // update time for the pull header is refreshed as well.
        listView.onPullUpRefreshComplete();
        listView.onPullDownRefreshComplete();
        listView.setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * Pull-down maps to PULLDOWN through refreshFromTop, and pull-up maps to LOADMORE through
     * loadMore.
     */
    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refreshFromTop();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMore();
        }
    };

    /**
     * 下拉刷新调用本方法，本方法再请求数据
     */
    public void refreshFromTop() {
        loadWorkflows(RefreshType.PULLDOWN);
    }

    /**
     * 开启强制刷新列表
     */
    public void refreshList() {
        loadWorkflows(RefreshType.REFRESH_LIST);
    }

    /**
     * 上拉刷新调用本方法，本方法再调用请求数据方法
     */
    public void loadMore() {
        loadWorkflows(RefreshType.LOADMORE);
    }

    /**
     * Sent as the string form of the enum ordinal, so reordering ApprovalListType changes the
     * value the server receives.
     */
    protected int getQueryType() {
        return ApprovalListTab.ApprovalListType.HANDLED.ordinal();
    }

    protected Loader<String> createListLoader(int loaderId, Bundle loaderArgs) {
        // Request parameters come from the current filter state: timeIndex picks the date range,
        // typeIndex the process type and selectedSubmitter the submitter. The paging cursor is
        // added only for load-more.
        MyHttpAsyncLoader.HttpLoaderBuilder builder = new MyHttpAsyncLoader.HttpLoaderBuilder(this);
        builder.putParam("method", "get");
        builder.putParam("actorUser", MoaApplication.getInstance2().getCurrentUserIdString());
        builder.putParam("startTime", getStartTime());
        builder.putParam("endTime", getEndTime());
        // typeIndex 0 means all types and sends an empty id. Otherwise processTypes at typeIndex -
        // 1 is used, so typeIndex 2 sends the id of the second process type; an index past the
        // loaded types also falls back to empty.
        builder.putParam("processTypeId", (typeIndex <= 0 || typeIndex - 1 >= processTypes.size()) ? "" : processTypes.get(typeIndex - 1).typeId);
        if (selectedSubmitter != null) {
            builder.putParam("submitUser", selectedSubmitter.getServerId());
        } else {
            builder.putParam("submitUser", "");
        }

        builder.setUrl(WorkflowUrls.getServiceUrl());
        builder.setHttpVerb(MyHttpAsyncLoader.HttpVerb.GET);
        builder.putParam("queryType", "" + getQueryType());
        // Only load-more continues from lastSortTime. Every other refresh type asks for the first
        // page.
        if (refreshType == RefreshType.LOADMORE) {
            builder.putParam("sortStartTime", lastSortTime);
        }
        builder.putParam("maxRecord", pageSize);
        return builder.build();
    }

    @Override
    public Loader<String> onCreateLoader(int loaderId, Bundle loaderArgs) {
        // Id 0 builds the approval list request from the current filters, and id 10 builds the
        // process type request. Any other id yields null.
        Loader loader = null;
        if (loaderId == 0) {
            loader = createListLoader(loaderId, loaderArgs);
        } else if (loaderId == 10) {
            MyHttpAsyncLoader.HttpLoaderBuilder builder = new MyHttpAsyncLoader.HttpLoaderBuilder(this);
            builder.setUrl(WorkflowUrls.getProcessTypeUrl());
            builder.setHttpVerb(MyHttpAsyncLoader.HttpVerb.GET);
            loader = builder.build();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String data) {
        // Both loaders share this callback, so dispatchLoadResult picks the handler by loader id.
        dispatchLoadResult(loader, data);
    }

    /**
     * 获取流程类型定义后回调本方法
     *
     * @param loader loader
     * @param result 服务端返回的json字符串
     */
    protected void onProcessTypesLoaded(Loader<String> loader, String result) {
        // A reply that arrives after the screen has started closing is dropped.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }

        final int id = loader.getId();
        // Even an empty reply rebuilds the type options, which then hold only the all-types entry
        // until process types are known.
        if (id == 10 && !TextUtils.isEmpty(result)) {
            parseProcessTypes(result);
        }
        rebuildTypeOptions();
    }

    /**
     * 解析流程类型定义
     *
     * @param result 服务端返回的json字符串
     */
    private void parseProcessTypes(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JsonParser jsonParser = new JsonParser();
            // The reply must be a JSON object whose "success" is true; "data" is then read as an
            // array of ProcessType. processTypes is replaced only when that array parses, so a
            // failed or malformed reply keeps the previous types. Any parse exception is printed
            // and swallowed.
            JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
            JsonElement ele = jsonObject.get("success");
            if (ele != null && ele.getAsBoolean()) {
                JsonElement data = jsonObject.get("data");
                if (data != null) {
                    Gson gson = new Gson();
                    List<ProcessType> processTypeList = gson.fromJson(data, new TypeToken<List<ProcessType>>() {
                    }.getType());
                    if (processTypeList != null) {
                        processTypes.clear();
                        processTypes.addAll(processTypeList);
                    }
                }
            } else {
                AppLogger.error("WorkflowHandledListActivity", "load process type failure");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务端访问完成后回调本方法
     *
     * @param loader loader
     * @param json   服务端返回的json字符串
     */
    protected void onWorkflowsLoaded(Loader<String> loader, final String json) {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }

        // Parsing and contact lookup run in doInBackground. Only onPostExecute touches the list
        // and views, after checking again that the screen is still alive.
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] params) {
                return parseWorkFlowData(params);
            }

            @Override
            protected void onPostExecute(Object value) {
                final WorkFlowData workflowData = (WorkFlowData) value;
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                applyWorkflowData(workflowData);
            }

            protected WorkFlowData parseWorkFlowData(Object... params) {
                WorkFlowData wfd = null;
                try {
                    Gson gson = new Gson();
                    // If the JSON cannot be parsed, or parses to null, the exception is caught and
                    // wfd comes back null. applyWorkflowData treats a null result as no data.
                    wfd = gson.fromJson(json, WorkFlowData.class);
                    // Only the first inner list of datas carries records; further lists are
                    // ignored here and in applyWorkflowData.
                    List<List<WorkflowEntity>> entities = wfd.datas;
                    if (entities != null && entities.size() > 0) {
                        List<WorkflowEntity> list = entities.get(0);
                        resolveSubmitContacts(list);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return wfd;
            }
        }.execute(new Object[0]);
    }

    /**
     * 根据申请人id，获取申请人
     *
     * @param list
     */
    protected void resolveSubmitContacts(List<WorkflowEntity> list) {
        if (list == null) {
            return;
        }

        for (WorkflowEntity we : list) {
            if (we == null) {
                continue;
            }
            try {
                // submitUser must be a decimal id. A null or non-numeric value raises
                // NumberFormatException, which is printed, and that entity keeps its current
                // contact.
                long id = Long.valueOf(we.submitUser);
                // The contact service is tried first and WorkflowJsonParser.findContact is the
                // fallback. If the fallback also returns null, submitContact is null, and
                // bindWorkflowItem later asks for the contact to be refreshed.
                Contact contact = ContactService.getContact(id);
                if (contact != null) {
                    we.submitContact = contact;
                } else {
                    we.submitContact = WorkflowJsonParser.findContact(id);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyWorkflowData(WorkFlowData workflowData) {
        // Paging flags and pull indicators are reset first, so a failed or empty reply does not
        // leave a refresh indicator running.
        listView.setPullLoadEnabled(true);
        listView.setScrollLoadEnabled(false);
        finishRefresh();

        onRefresh();

        // 解析服务端返回的审批单列表
        if (workflowData != null) {
            String retCode = workflowData.retCode;
            String retMsg = workflowData.retMsg;
            // retCode "0" marks success. Any other code is logged with retMsg, and the list keeps
            // its current rows.
            if ("0".equals(retCode)) {
                // 更新列表
                if (refreshType != RefreshType.LOADMORE) {
                    workflowList.clear();
                    adapter.notifyDataSetChanged();
                }

                List<List<WorkflowEntity>> entities = workflowData.datas;
                if (entities != null && entities.size() > 0) {
                    List<WorkflowEntity> list = entities.get(0);
                    workflowList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // 判断有没有更多
                    if (list.size() < pageSize) {
                        listView.setPullLoadEnabled(false);
                        listView.setScrollLoadEnabled(false);
                        listView.setHasMoreData(false);
                    } else {
                        listView.setPullLoadEnabled(true);
                    }
                } else {
                    listView.setPullLoadEnabled(false);
                    listView.setHasMoreData(false);
                    listView.setScrollLoadEnabled(false);
                }
            } else {
                AppLogger.error("WorkflowHandledListActivity", retMsg);
            }
        }

        // 切换显示
        if (workflowList != null && workflowList.size() > 0) {
            analysisButton.setVisibility(View.VISIBLE);
            // 定位下一次读取哪一条以后的记录
            lastSortTime = workflowList.get(workflowList.size() - 1).endTime;
            setListVisibility(View.VISIBLE, View.INVISIBLE);
            if (noContentView.getVisibility() == View.VISIBLE) {
                noContentView.setVisibility(View.GONE);
            }
        } else {
            analysisButton.setVisibility(View.GONE);
            // With no rows, the cursor returns to "-1" and the analysis button is hidden.
            lastSortTime = "-1";
            // When the network is unavailable, the null view with its refresh control is shown
            // instead of the no-content text.
            if (!NetChangeReciver.isNetworkAvailable()) {
                showNullView();
                if (noContentView.getVisibility() == View.VISIBLE) {
                    noContentView.setVisibility(View.GONE);
                }
            } else {
                // With all three filters at index 0, the empty tip replaces the list only after
                // the first load. With any filter set, the no-content text reports the empty
                // filtered result and the list layout keeps its current visibility.
                if (timeIndex == 0 && typeIndex == 0 && memberIndex == 0) {
                    if (refreshType == RefreshType.CREATE) {
                        // 重置过滤条
                        resetFilterBar();
                        setListVisibility(View.INVISIBLE, View.VISIBLE);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noContentView.setVisibility(View.VISIBLE);
                            noContentView.setText(R.string.no_apply_content);
                        }
                    });
                }
            }

        }
    }

    /**
     * 给每一条审批单设置类型
     *
     * @param workflowEntityList 所有审批单
     * @param taskType           审批单类型
     */
    protected void assignTaskType(List<WorkflowEntity> workflowEntityList, TaskType taskType) {
        WorkflowCache manager = WorkflowCache.getInstance();
        try {
            if (workflowEntityList == null) {
                workflowEntityList = new ArrayList<WorkflowEntity>();
            }
            if (workflowEntityList != null) {
                // Every entity gets taskType, and copy-to entities are also saved in
                // WorkflowCache. Submitters still lacking a contact have their numeric ids
                // collected for a single batch lookup.
                Set<Long> ids = new HashSet<Long>();
                int size = workflowEntityList.size();
                for (int i = 0; i < size; i++) {
                    WorkflowEntity entity = workflowEntityList.get(i);
                    entity.taskType = taskType;
                    if (taskType == TaskType.copyto) {
                        manager.save(entity);
                    }
                    if (entity != null && entity.submitContact == null) {
                        try {
                            ids.add(Long.parseLong(entity.submitUser));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Contacts are matched back by comparing their serverId as a string with
                // submitUser, so serverId 42 matches submitUser "42". Entities with no match keep
                // a null submitContact.
                List<Contact> contacts = WorkflowJsonParser.findContacts(ids);
                if (contacts != null && contacts.size() > 0) {
                    for (WorkflowEntity entity : workflowEntityList) {
                        for (Contact c : contacts) {
                            String id = "" + c.serverId;
                            String sf = entity.submitUser;
                            if (id.equals(sf)) {
                                entity.submitContact = c;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Exceptions from the filter bar reset are printed and ignored.
     */
    protected void resetFilterBar() {
        try {
            if (filterBar != null) {
                filterBar.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatchLoadResult(Loader<String> loader, String json) {
        // Loader id 0 carries approval list replies and id 10 carries process type replies; other
        // ids are ignored.
        if (loader.getId() == 0) {
            onWorkflowsLoaded(loader, json);
        } else if (loader.getId() == 10) {
            onProcessTypesLoaded(loader, json);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void setListVisibility(final int dataVisibility, final int emptyTipVisibility) {
        // The change is posted to the UI thread, so this method can be called from any thread.
        // mainLayout holds the list, and emptyTip holds the empty-state text.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mainLayout.setVisibility(dataVisibility);
                emptyTip.setVisibility(emptyTipVisibility);
            }
        });
    }

    /**
     * Adapter over workflowList that delegates row building to the activity's bindViewHolder and
     * bindWorkflowItem, so subclasses can restyle rows by overriding those methods.
     */
    protected class HandledListAdapter extends BaseListAdapter<WorkflowEntity> {
        public HandledListAdapter(Context context, List<WorkflowEntity> objects) {
            super(context, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder mHolder;

            // A new row inflates the item layout and stores its holder as the view tag. A recycled
            // row gets its holder back from that tag.
            if (convertView == null) {
                mHolder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.item_workflow_result, null);
                bindViewHolder(mHolder, convertView);
            } else {
                mHolder = (ItemViewHolder) convertView.getTag();
            }
            // Reads workflowList directly, which is the same list passed to the constructor.
            WorkflowEntity entity = workflowList.get(position);
            bindWorkflowItem(entity, mHolder, position, convertView, parent);
            return convertView;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // Only an intent with has_choose_type set to 1 applies a chosen submitter; other intents
        // are ignored.
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            selectFirstSubmitter();
        }
    }


    public void selectFirstSubmitter() {
        // Only the first contact selected in the application's roster chooser is used. Member
        // options are rebuilt so entry 1 shows its name, that entry is selected and the list
        // reloads with FILTER.
        List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        if (CollectionUtils.isNotEmpty(contacts)) {
            Contact contact = contacts.get(0);
            if (contact != null) {
                selectedSubmitter = contact;
                rebuildMemberOptions();
                memberIndex = 1;
                filterBar.setSectionText(selectedSubmitter.getName(), 3);
                showLoading("");
                loadWorkflows(RefreshType.FILTER);
            }
        }
        // The filter bar is reset whether or not a contact was found.
        if (filterBar != null) {
            filterBar.reset();
        }
    }


    public void openContactChooser() {
        // Shared chooser parameters are cleared through ChooserParamHolder.resetAll before this
        // request's parameters are built and passed as the "choose_param" extra.
        ChooserParamHolder.resetAll();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                .setActivity(this)
                .setMaxNum(2)
                .setEnabled(false)
                .setChoiceMode(true);
        Intent it = new Intent(this, CommonChooseActivity.class);
        it.putExtra("choose_param", builder.build());
        it.putExtra("animType", true);
        startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1092, RESULT_OK and an "extra_result_contact" parcel selects
        // that contact in the same way as selectFirstSubmitter, then reloads with FILTER.
        if (requestCode == 1092
                && resultCode == RESULT_OK && data != null && data.hasExtra("extra_result_contact")) {
            Contact contact = data.getParcelableExtra("extra_result_contact");
            if (contact != null) {
                selectedSubmitter = contact;
                rebuildMemberOptions();
                memberIndex = 1;
                filterBar.setSectionText(selectedSubmitter.getName(), 3);
                showLoading("");
                loadWorkflows(RefreshType.FILTER);
            }
        }
    }

    /**
     * 开始异步访问审批类型
     */
    protected void loadProcessTypes() {
        // The first call creates loader 10, and later calls restart it, so a fresh request is sent
        // instead of LoaderManager returning the previous result.
        if (getSupportLoaderManager().getLoader(10) == null) {
            getSupportLoaderManager().initLoader(10, null, this);
        } else {
            getSupportLoaderManager().restartLoader(10, null, this);
        }
    }

    /**
     * 开始异步访问审批单
     *
     * @param refreshType 刷新类型
     */
    protected void loadWorkflows(RefreshType refreshType) {
        // refreshType is stored before the loader is created, because createListLoader and the
        // reply handling both read it.
        this.refreshType = refreshType;
        if (this.refreshType == RefreshType.CREATE) {
            showLoading("");
        } else if (this.refreshType == RefreshType.FILTER) {
        }

        // restartLoader discards the previous loader and calls onCreateLoader again, so the new
        // request carries the current filters and cursor. initLoader alone would reuse an existing
        // loader and its old parameters.
        if (getSupportLoaderManager().getLoader(0) == null) {
            getSupportLoaderManager().initLoader(0, null, this);
        } else {
            getSupportLoaderManager().restartLoader(0, null, this);
        }
    }

    protected void rebuildTimeOptions() {
        timeOptions.clear();

        // The field is replaced with the list from getDateRangeItems. Until the time dropdown
        // first loads, timeOptions stays empty, and getStartTime and getEndTime send empty
        // strings.
        timeOptions = getDateRangeItems();
    }

    /**
     * 过滤条点击监听器
     */
    FilterBar.FilterEventListener filterListener = new FilterBar.FilterEventListener() {

        @Override
        public void retry(FilterBar.FilterOptionsHolder holder, int section) {

        }

        @Override
        public void onLoad(final FilterBar.FilterOptionsHolder holder, int section) {
            switch (section) {
                case 1: {
                    rebuildTimeOptions();
                    ArrayList<Object> data = new ArrayList<Object>();
                    data.addAll(timeOptions);
                    holder.setOptions(data, timeIndex, 1);
                    break;
                }
                case 2:
                    // More than one entry means process types are already known beyond the
                    // all-types item, so the options are shown at once. Otherwise the dropdown
                    // shows loading and the types are fetched directly.
                    if (typeOptions != null && typeOptions.size() > 1) {
                        rebuildTypeOptions();
                        ArrayList<Object> data = new ArrayList<Object>();
                        data.addAll(typeOptions);
                        holder.setOptions(data, typeIndex, 2);
                        break;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.setLoading(2);
                        }
                    });

                    try {
                        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
                        builder.setUrl(WorkflowUrls.getProcessTypeUrl());
                        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
                        // When the request finishes, the reply is parsed into processTypes and the
                        // options rebuilt, then handed to the dropdown on the UI thread. Nothing
                        // happens if the screen is closing.
                        builder.setCallback(new HttpAsyncThread.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish(String result) {
                                if (!isFinishing() && !isActivityDestroyed()) {
                                    parseProcessTypes(result);
                                    rebuildTypeOptions();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ArrayList<Object> newData = new ArrayList<Object>();
                                            newData.addAll(typeOptions);
                                            holder.setOptions(newData, typeIndex, 2);
                                        }
                                    });
                                }
                            }
                        });
                        builder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rebuildTypeOptions();
                                ArrayList<Object> newData = new ArrayList<Object>();
                                newData.addAll(typeOptions);
                                holder.setOptions(newData, typeIndex, 2);
                            }
                        });
                    }
                    break;
                case 3: {
                    // Member options are rebuilt each time, so entry 1 carries the currently
                    // chosen submitter's name.
                    rebuildMemberOptions();
                    ArrayList<Object> data = new ArrayList<Object>();
                    data.addAll(memberOptions);
                    holder.setOptions(data, memberIndex, 3);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onReload(FilterBar.FilterOptionsHolder holder, int section) {

        }
    };

    /**
     * Entry 0 is the all-types item, followed by one entry per process type in the order received.
     * This offset is why createListLoader reads processTypes at typeIndex - 1.
     */
    protected void rebuildTypeOptions() {
        typeOptions.clear();
        DropDownAdapter.Item item = new DropDownAdapter.Item();
        item.text = getString(R.string.all_type);
        typeOptions.add(item);
        if (processTypes != null) {
            int size = processTypes.size();
            for (int i = 0; i < size; i++) {
                ProcessType type = processTypes.get(i);
                DropDownAdapter.Item iType = new DropDownAdapter.Item();
                iType.text = type.processName;
                typeOptions.add(iType);
            }
        }
    }

    protected void rebuildMemberOptions() {
        memberOptions.clear();
        // Options come from the query_as_member string array. Entry 0 clears the submitter and
        // entry 1 opens the chooser; once a submitter is chosen, entry 1 reads as the array text
        // followed by the name in parentheses.
        String[] members = getResources().getStringArray(R.array.query_as_member);
        if (members != null) {
            int size = members.length;
            for (int i = 0; i < size; i++) {
                DropDownAdapter.Item iMember = new DropDownAdapter.Item();
                if (i == 1 && selectedSubmitter != null) {
                    iMember.text = members[i] + "(" + selectedSubmitter.name + ")";
                } else {
                    iMember.text = members[i];
                }
                memberOptions.add(iMember);
            }
        }
    }

    public String getStartTime() {
        // An index beyond the loaded time options sends an empty start time, which includes any
        // index while timeOptions is still empty. getEndTime uses the same guard.
        return timeIndex < timeOptions.size() ? timeOptions.get(timeIndex).beginDate : "";
    }

    public String getEndTime() {
        return timeIndex < timeOptions.size() ? timeOptions.get(timeIndex).endDate : "";
    }

    /**
     * 绑定ItemViewHolder viewe对象和holder对象
     *
     * @param mHolder  ItemViewHolder对象
     * @param tempView View对象
     */
    protected void bindViewHolder(ItemViewHolder mHolder, View tempView) {
        // Looks up the row's views once and stores the holder as the view tag, where getView finds
        // it for recycled rows.
        mHolder.timeView = (TextView) tempView.findViewById(R.id.txt_apply_time);
        mHolder.typeView = (TextView) tempView.findViewById(R.id.txt_apply_type);
        mHolder.stateView = (TextView) tempView.findViewById(R.id.txt_apply_state);
        mHolder.submitNameView = (TextView) tempView.findViewById(R.id.txt_user_name);
        mHolder.avatarView = (ImageView) tempView.findViewById(R.id.img_rounded_head);
        tempView.setTag(mHolder);
    }

    protected void setSubmitTime(WorkflowEntity we, ItemViewHolder mHolder) {
        // endTime is preferred, and createTime is used only when endTime is null. Both are read as
        // 14-digit yyyyMMddHHmmss text, converted through TimeUtils and shown formatted; a parse
        // failure is printed and leaves the time view unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
        long time;
        try {
            Date date = we.endTime != null ? sdf.parse(we.endTime)
                    : sdf.parse(we.createTime);
            time = date.getTime();
            time = TimeUtils.toMillis(time);
            String timeText = TimeUtils.formatTime(time, true);
            mHolder.timeView.setText(timeText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    protected void setSubmitName(ItemViewHolder mHolder, WorkflowEntity we) {
        // When the name is empty and the contact is missing or marked deleted, the workflow_wu
        // string is shown. Otherwise submitUserName is shown as it stands.
        if (TextUtils.isEmpty(we.replaceInfo) || "".equals(we.replaceInfo.trim())) {
            if (TextUtils.isEmpty(we.submitUserName) && (we.submitContact == null || we.submitContact.isDelete == IsDelete.YES)) {
                mHolder.submitNameView.setText(getString(R.string.workflow_wu));
            } else {
                mHolder.submitNameView.setText(we.submitUserName);
            }
        } else {
            if (TextUtils.isEmpty(we.submitUserName) && (we.submitContact == null || we.submitContact.isDelete == IsDelete.YES)) {
                mHolder.submitNameView.setText(getString(R.string.workflow_wu));
            } else {
                mHolder.submitNameView.setText(we.submitUserName);
            }
        }
    }

    /**
     * 初始化审批单
     *
     * @param we       审批单
     * @param mHolder  ItemViewHolder对象
     * @param position position
     * @param view     View对象
     * @param parent   view parent
     */
    protected void bindWorkflowItem(final WorkflowEntity we, final ItemViewHolder mHolder, final int position, final View view, final ViewGroup parent) {

        // submitUserName is recomputed from submitContact on every bind. It is empty when the
        // contact is missing or not IsDelete.NO; otherwise it is the contact's name, or empty when
        // that name is null.
        mHolder.typeView.setText(we.type);
        if (we.submitContact == null || we.submitContact.isDelete() != IsDelete.NO) {
            we.submitUserName = "";
        } else {
            we.submitUserName = we.submitContact.name == null ? "" : we.submitContact.name;
        }
        setSubmitTime(we, mHolder);

        final String submitUser = we.submitUser;
        final Contact contact = we.submitContact;
        // Without a contact, ContactService.refreshContact is asked for it. When the callback
        // delivers one, it is stored on the entity, the name and avatar are set on the UI thread,
        // and the adapter is notified so the row is rebound.
        if (contact == null) {
            try {
                ContactService.refreshContact(Long.valueOf(submitUser), new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info != null) {
                            final Contact contact = (Contact) info.data;
                            if (contact != null) {
                                we.submitContact = contact;
                                if (we.submitContact == null || we.submitContact.isDelete() != IsDelete.NO) {
                                    we.submitUserName = "";
                                    WorkflowHandledListActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setSubmitName(mHolder, we);
                                            imageCache.setDefaultImage(mHolder.avatarView);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                } else {
                                    we.submitUserName = we.submitContact.name == null ? "" : we.submitContact.name;
                                    WorkflowHandledListActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setSubmitName(mHolder, we);
                                            PictureInfo pi = PictureInfo.newContactSmall(contact.thumbLabel);
                                            imageCache.displayImage(pi, we.submitUserName, mHolder.avatarView);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }, false);
            } catch (Exception e) {
                AppLogger.error("WorkflowHandledListActivity", Log.getStackTraceString(e));
            }
        } else {
            // An active contact shows its name and thumbnail through the image cache. A deleted
            // one shows an empty name and the default avatar.
            if (we.submitContact.isDelete() == IsDelete.NO) {
                we.submitUserName = we.submitContact.name == null ? "" : we.submitContact.name;
                setSubmitName(mHolder, we);
                PictureInfo pi = PictureInfo.newContactSmall(contact.thumbLabel);
                imageCache.displayImageInView(pi, contact.name, mHolder.avatarView, position, view, parent, contact.thumbLabel);
            } else {
                we.submitUserName = "";
                setSubmitName(mHolder, we);
                imageCache.setDefaultImage(mHolder.avatarView);
            }
        }

        try {
            // currentState must be a decimal number. States 0 to 4 each map to their own string
            // resource, with 0 to 2 coloured workflow_ff8000 and 3 and 4 workflow_gray. State 1
            // and any unlisted number build the text from workflow_status, currentUserNames and
            // workflow_handling, the latter using rgb(243, 156, 18). A non-numeric state leaves
            // the state view unchanged.
            int state = Integer.parseInt(we.currentState);
            switch (state) {
                case 0:
                    mHolder.stateView.setText(R.string.workflow_apply_rejected);
                    mHolder.stateView.setTextColor(getResources().getColor(R.color.workflow_ff8000));
                    break;
                case 1: {
                    String status = getString(R.string.workflow_status) + we.currentUserNames + getString(R.string.workflow_handling);
                    mHolder.stateView.setText(status);
                    mHolder.stateView.setTextColor(getResources().getColor(R.color.workflow_ff8000));
                    break;
                }
                case 2:
                    mHolder.stateView.setText(R.string.workflow_apply_allowed_need_confirm);
                    mHolder.stateView.setTextColor(getResources().getColor(R.color.workflow_ff8000));
                    break;
                case 3:
                    mHolder.stateView.setText(R.string.workflow_end);
                    mHolder.stateView.setTextColor(getResources().getColor(R.color.workflow_gray));
                    break;
                case 4:
                    mHolder.stateView.setText(R.string.workflow_cancel);
                    mHolder.stateView.setTextColor(getResources().getColor(R.color.workflow_gray));
                    break;
                default:
                    String status = getString(R.string.workflow_status) + we.currentUserNames + getString(R.string.workflow_handling);
                    mHolder.stateView.setText(status);
                    mHolder.stateView.setTextColor(Color.rgb(243, 156, 18));
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Holds a row's views, looked up once in bindViewHolder and reused when the row is recycled.
     */
    public class ItemViewHolder {
        // 申请单状态
        public TextView stateView;

        // 申请单种类
        public TextView typeView;

        // 头像
        public ImageView avatarView;

        // 申请单提交人名字
        public TextView submitNameView;

        // 申请单提交时间
        public TextView timeView;

        public ImageView badgeView;
    }
}
