/*
 * Shows one staff member's track for one day. The staff id and date come from a WtTrackLineVo
 * passed in the launching Intent, and the detail is fetched asynchronously through
 * RealTimeDataRepository. It is presented either on a map or as a list, depending on the segmented
 * tab. Both onCreate and onNewIntent run parseIntent and findViews before loadData, which binds
 * the header and calls fetchTrack. The callback returns to the UI thread, stores the result in
 * trackData and the filtered trackItems list shared with TrackAdapter, then picks a map, list,
 * blank, empty-hint or retry state from reportType and the detail list.
 */
package com.garsadex.pocket.worktrack.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.DrawableUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.adapter.TrackAdapter;
import com.garsadex.pocket.worktrack.pojo.WtTrack;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;
import com.garsadex.pocket.worktrack.vo.TimelineDetailVo;
import com.garsadex.pocket.worktrack.vo.TrackDataVo;
import com.garsadex.pocket.worktrack.vo.WtTrackLineVo;
import com.garsadex.pocket.worktrack.wedgit.WtDetailMapView;
import com.garsadex.procuratorate.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 员工轨迹详细页(详情)
 */
public class WorkTrackDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

    // 轨迹时间
    private long trackDate;
    // 轨迹实体
    private WtTrackLineVo lineVo;
    // 数据显示形式：0 地图，1 列表
    private int showType = 0;
    // 用户id
    private long staffId;
    // 来源页面
    private Class formClass;
    // 是否显示历史轨迹按钮
    private boolean showHistory = false;

    int state = 0;

    /**
     * Source retention means the annotation is dropped at compile time and never appears in class
     * files; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType {
    }

    // 图片管理器
    private ImageWorker2 pictureManager;
    // 图片显示器
    private ImageWorker pictureDisplayer;

    // 加载中提示布局
    private LinearLayout loadLayout;
    // 加载进度动画控件
    private ProgressBar loadProgress;
    // 文字提示控件
    private TextView loadHintView;
    // 用户头像控件
    private ImageView userHeaderView;
    // 用户名控件
    private TextView userNameView;
    // 轨迹时间控件
    private TextView dateView;
    // 轨迹描述信息控件
    private TextView descView;
    // 提示布局
    private LinearLayout hintLayout;
    // 提示文本控件
    private TextView hintView;
    // 地图布局
    private RelativeLayout mapLayout;
    // 文本列表布局
    private LinearLayout textLayout;

    // 地图控件
    private WtDetailMapView mapView;

    // 历史轨迹按钮
    private Button historyButton;
    // 刷新按钮
    private ImageView refreshView;

    // 自定义下拉列表控件
    private FreePullListView pullListView;
    // 列表控件
    private FreeListView listView;
    // 列表适配器
    private TrackAdapter trackAdapter;
    // 列表头部占位控件
    private View headerSpacer;
    // 列表尾部占位控件
    private View footerSpacer;

    // 轨迹项目列表
    private List<TimelineDetailVo> trackItems = new ArrayList<TimelineDetailVo>();
    // 轨迹数据实体
    private TrackDataVo trackData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the status bar becomes translucent and content draws beneath it, so
        // initViews and updateListHeader add the status-bar height to their top offsets under the
        // same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams iWinLayoutParams = getWindow().getAttributes();
            iWinLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        // Must run before the views are set up, because findViews reads showType to pick the
        // checked tab.
        parseIntent(getIntent());
        // The layout must be inflated before initViews and findViews look up view ids, but after
        // parseIntent so showType is already known.
        setContentView(R.layout.activity_worktrack_details);

        // pictureDisplayer is taken from this manager and is used by bindHeader to load the
        // avatar, so both must be assigned before loadData runs.
        pictureManager = new ImageWorker2(this);
        pictureDisplayer = pictureManager.getImageFetcher();

        // initViews assigns the panels, the list and the adapter that loadData, bindHeader and the
        // fetch callback all use, so it has to come before loadData.
        initViews();
        findViews();
        loadData();

        // The map view gets the saved state here; every later lifecycle callback below is
        // forwarded to it the same way.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses the existing instance for a new track: the extras are re-read and the tab
        // selection is re-applied from the new showType.
        super.onNewIntent(intent);
        if (intent != null) {
            parseIntent(intent);

            findViews();

            // With trackData cleared, hasReportData returns false until the new fetch delivers, so
            // switching tabs in the meantime redraws nothing.
            trackData = null;
            trackItems.clear();
            // The adapter holds the same trackItems list, so it must be notified after the clear
            // or it keeps showing rows it no longer has.
            if (trackAdapter != null) {
                trackAdapter.notifyDataSetChanged();
            }
            // Both content layouts are hidden so the previous track is not visible behind the
            // loading panel while the new one loads.
            textLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.GONE);

            loadData();
        }
    }

    /**
     * 解析意图
     */
    protected void parseIntent(Intent intent) {
        // If the line extra is missing the activity finishes, and staffId, trackDate, showType and
        // the other extras keep their previous values.
        lineVo = intent.getParcelableExtra("extra_wttrack_linevo");
        if (lineVo == null) {
            finish();
        } else {
            staffId = lineVo.staffId;
            if (lineVo.track != null) {
                // trackDate is only replaced when the line carries a track; otherwise it stays at
                // its previous value, which is 0 on first launch.
                this.trackDate = lineVo.track.date;
            }
            // Missing extra defaults to 0, the map tab; the history button stays hidden unless its
            // extra is true.
            this.showType = intent.getIntExtra("extra_showtype", 0);
            this.formClass = (Class) intent.getSerializableExtra("extra_form_activity");
            this.showHistory = intent.getBooleanExtra("extra_show_history", false);
        }
    }

    /**
     * 获取控件引用
     */
    protected void findViews() {
        // ===== 顶部标题栏 ==============
        ImageView imgLeft = (ImageView) findViewById(R.id.iv_left);
        // The back arrow is routed through onClick to onBackPressed, so both exits run the same
        // cleanup.
        imgLeft.setOnClickListener(this);

        RadioGroup rgGroup = (RadioGroup) findViewById(R.id.rb_radioGroup);
        RadioButton rbLeft = (RadioButton) findViewById(R.id.rbtn_left);
        RadioButton rbRight = (RadioButton) findViewById(R.id.rbtn_right);

        // The grey resource is the unchecked text and segment colour, and white from the
        // pull-refresh library is the checked one; both tabs share one ColorStateList.
        int normalTxtColor = getResources().getColor(R.color.worktrce_4d4d4d);
        int checkedTxtColor = getResources().getColor(com.jalnenix.pullrefresh.R.color.white);

        ColorStateList iListStateList = DrawableUtils.createColorStateList(normalTxtColor, checkedTxtColor);
        rbLeft.setTextColor(iListStateList);
        rbRight.setTextColor(iListStateList);

        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The segment index passed is 1 for the left tab and 2 for the right one.
            rbLeft.setBackground(DrawableUtils.createSegmentBackground(this, 1, checkedTxtColor, normalTxtColor));
        } else {
            rbLeft.setBackgroundDrawable(DrawableUtils.createSegmentBackground(this, 1, checkedTxtColor, normalTxtColor));
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rbRight.setBackground(DrawableUtils.createSegmentBackground(this, 2, checkedTxtColor, normalTxtColor));
        } else {
            rbRight.setBackgroundDrawable(DrawableUtils.createSegmentBackground(this, 2, checkedTxtColor, normalTxtColor));
        }

        // Any showType other than 0 checks the right (list) tab.
        if (showType == 0) {
            rbLeft.setChecked(true);
            rbRight.setChecked(false);
        } else {
            rbLeft.setChecked(false);
            rbRight.setChecked(true);
        }

        // Switching tabs only updates showType and redraws from the already fetched trackData; it
        // never starts a new fetch.
        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                if (checkedId == R.id.rbtn_left) {
                    showType = 0;
                } else if (checkedId == R.id.rbtn_right) {
                    showType = 1;
                }

                // When there is no usable data the current loading or hint panel is left as it is.
                if (hasReportData()) {

                    // Same decision order as the fetch callback: reportType 1 with details gives
                    // the list state, and reportType 3 whose only detail has type 6 gives the
                    // blank state. Everything else gives the map state. These checks read
                    // trackData.details directly, not the filtered trackItems.
                    if (trackData.lineVo.track.reportType == 1 && trackData.details != null && trackData.details.size() > 0) {
                        showListState();
                    } else if (trackData.lineVo.track.reportType == 3 && trackData.details != null && trackData.details.size() == 1 && trackData.details.get(0).type == 6) {
                        showBlankState();
                    } else {
                        showMapState();
                    }
                }
            }
        });
    }

    private boolean hasReportData() {

        // Returns false when trackData, its line or its track is null, when reportType is 0, or
        // when reportType is 1 with no details. For example, reportType 2 with null details
        // returns true and leads to showMapState.
        if (trackData == null || trackData.lineVo == null || trackData.lineVo.track == null) {
            return false;
        }
        if (trackData.lineVo.track.reportType == 0) {
            return false;
        }
        if (trackData.lineVo.track.reportType == 1 && !CollectionUtils.isNotEmpty(trackData.details)) {
            return false;
        }
        return true;
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        // The top bar gets a 3dp margin, plus the status-bar height on KitKat and later. At
        // density 2, a 50px status bar gives 50 + 6 = 56px.
        LinearLayout iLlTopLayout = (LinearLayout) findViewById(R.id.ll_top_layout);
        RelativeLayout.LayoutParams topIvLayoutParams = (RelativeLayout.LayoutParams) iLlTopLayout.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topIvLayoutParams.topMargin = getStatusBarHeight()
                    + DensityUtils.dpToPx(this, 3.0F);
        }else {
            topIvLayoutParams.topMargin=DensityUtils.dpToPx(this, 3.0F);
        }
        iLlTopLayout.setLayoutParams(topIvLayoutParams);

        // 放大按钮
        findViewById(R.id.iv_magnify).setOnClickListener(this);
        // 缩小按钮
        findViewById(R.id.iv_narrow).setOnClickListener(this);

        loadLayout = (LinearLayout) findViewById(R.id.ll_load_layout);
        loadProgress = (ProgressBar) findViewById(R.id.progressBar);
        loadHintView = (TextView) findViewById(R.id.tv_load_hint);
        // 顶部提示文本
        hintView = (TextView) findViewById(R.id.tv_hint);
        // 用户头像
        userHeaderView = (ImageView) findViewById(R.id.iv_userheader);
        // 用户名
        userNameView = (TextView) findViewById(R.id.tv_username);
        // 轨迹时间
        dateView = (TextView) findViewById(R.id.tv_date);
        // 轨迹描述
        descView = (TextView) findViewById(R.id.tv_desc);
        // 提示文本布局
        hintLayout = (LinearLayout) findViewById(R.id.ll_hint_layout);

        // 地图布局
        mapLayout = (RelativeLayout) findViewById(R.id.rl_map_layout);
        // 文本列表布局
        textLayout = (LinearLayout) findViewById(R.id.ll_text_layout);

        // 地图视图
        mapView = (WtDetailMapView) findViewById(R.id.wtDetailMapView);

        // 历史轨迹按钮
        historyButton = (Button) findViewById(R.id.btn_history);
        historyButton.setOnClickListener(this);

        // 刷新按钮
        refreshView = (ImageView) findViewById(R.id.iv_refresh);
        refreshView.setOnClickListener(this);

        // Pull-to-refresh and pull-to-load are both disabled; reloading is only possible through
        // the refresh icon or the retry hint.
        pullListView = (FreePullListView) findViewById(R.id.plv_worktrack);
        pullListView.setPullRefreshEnabled(false);
        pullListView.setPullLoadEnabled(false);

        listView = pullListView.getRefreshableView();
        listView.setBackgroundColor(getResources().getColor(R.color.activity_bg2));
        // A fully transparent colour (0) as selector removes the pressed highlight on rows.
        listView.setSelector(new ColorDrawable(0));

        // Needs hintLayout and listView, so it must stay after both lookups above.
        updateListHeader();

        // The adapter keeps this exact list instance; fetchTrack refills it in place, so
        // trackItems must never be reassigned.
        trackAdapter = new TrackAdapter(this, trackItems);
        listView.setAdapter(trackAdapter);
    }

    private void updateListHeader() {
        int spaceHeight;
        // 计算占位控件高度
        if (hintLayout.getVisibility() == View.GONE) {
            spaceHeight = DensityUtils.dpToPx(this, 104.0F)
                    + DensityUtils.dpToPx(this, 20.0F);
        } else {
            spaceHeight = DensityUtils.dpToPx(this, 133.0F)
                    + DensityUtils.dpToPx(this, 20.0F);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            spaceHeight += getStatusBarHeight() + DensityUtils.dpToPx(this, 3.0F);
        }

        // 列表占位控件
        if (headerSpacer == null) {
            // The header spacer is created and appended once; later calls from bindHeader only
            // resize it, so repeated binding never stacks extra headers.
            headerSpacer = new View(this);
            ViewGroup.LayoutParams iParams = new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeight);
            headerSpacer.setLayoutParams(iParams);
            listView.appendHeader(headerSpacer);
        }else{
            ViewGroup.LayoutParams iParams = headerSpacer.getLayoutParams();
            iParams.height = spaceHeight;
            headerSpacer.setLayoutParams(iParams);
        }

        // The footer spacer has a fixed 35dp height and is added only on the first call.
        if(footerSpacer == null){
            footerSpacer = new View(this);
            ViewGroup.LayoutParams iFooterParams = new ViewGroup
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(this, 35.0F));
            footerSpacer.setLayoutParams(iFooterParams);
            listView.appendFooter(footerSpacer);
        }
    }

    /**
     * 加载轨迹数据
     */
    protected void loadData() {
        // The list is emptied without notifying the adapter; the visible list is refreshed later
        // by showListState or showMapState.
        trackItems.clear();
        loadLayout.setVisibility(View.VISIBLE);
        loadHintView.setVisibility(View.GONE);
        loadProgress.setVisibility(View.VISIBLE);

        // The header is bound from the Intent's line first, so name and date appear before the
        // fetch returns.
        bindHeader(lineVo);
        if (!showHistory) {
            // The cast assumes loadLayout sits in a LinearLayout. The 48dp bottom margin is set
            // only while the history button is shown.
            historyButton.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) loadLayout.getLayoutParams()).bottomMargin = 0;
        } else {
            historyButton.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) loadLayout.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(this, 48.0F);
        }

        // Always passes true, so the spinner is shown and a failed load offers the retry panel.
        fetchTrack(true);
    }

    /**
     * 获取轨迹数据
     */
    private void fetchTrack(final boolean refresh) {
        // 显示进度条
        if (refresh) {
            // refresh is true from loadData and from the retry hint, and false from the refresh
            // icon. With false, a failure only shows a toast and leaves the current content.
            showLoading();
        }

        // Looks up the track by the staffId and trackDate set in parseIntent; the callback is
        // handed back on the UI thread below.
        RealTimeDataRepository.loadTrackDetail(staffId, trackDate, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // Results are dropped once the activity is finishing or destroyed, so views are
                // not touched after teardown; the check is made before posting, not inside run.
                if (!isFinishing() && !isActivityDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            onRefresh();
                            // 隐藏进度条
                            hideLoading();
                            if (info.error) {
                                // The error code is turned into a readable message by
                                // ErrorMessages and shown as a centred toast.
                                WorkTrackDetailsActivity.this.showCenterToast(new ErrorMessages().resolveErrorString(WorkTrackDetailsActivity.this, info.errorCode));
                                if (refresh) {
                                    // 显示重来提示
                                    showRetry();
                                }
                            } else {
                                // Unchecked cast: the repository is expected to deliver a
                                // TrackDataVo for this request.
                                trackData = (TrackDataVo) info.data;
                                if (trackData != null && trackData.lineVo != null) {
                                    if (trackData.lineVo != null) {
                                        // Sets the no-track text first. In map mode the reportType
                                        // 1 list branch leaves this text on screen, because
                                        // showListState makes the hint visible without changing
                                        // its text.
                                        showMessage4(getString(R.string.work_track_no_track));

                                        WtTrack iWtTrack = trackData.lineVo.track;
                                        if (iWtTrack != null) {
                                            // Rebinding with the fetched line can change
                                            // hintLayout visibility and therefore the list header
                                            // spacer height.
                                            bindHeader(trackData.lineVo);

                                            // && binds tighter than ||, so this matches reportType
                                            // 0, or reportType 1 with null or empty details. Both
                                            // content layouts are hidden and only the empty hint
                                            // remains.
                                            if (iWtTrack.reportType == 0 ||
                                                    iWtTrack.reportType == 1 &&
                                                    (trackData.details == null || trackData.details.size() == 0)) {

                                                textLayout.setVisibility(View.GONE);
                                                mapLayout.setVisibility(View.GONE);

                                                showMessage4(buildEmptyHint(trackData.lineVo.track));
                                                return;
                                            }
                                            if (iWtTrack.reportType == 1 && trackData.details != null && trackData.details.size() > 0) {
                                                // Copies every detail except those of type 6 into
                                                // the shared list, and passes the showDetail flag to
                                                // the adapter before the list is drawn.
                                                trackItems.clear();
                                                trackAdapter.setShowDetail(trackData.showDetail);
                                                if (trackData.details != null) {
                                                    for (TimelineDetailVo iDetail : trackData.details) {
                                                        if (iDetail.type == 6) {
                                                            continue;
                                                        }
                                                        trackItems.add(iDetail);
                                                    }
                                                }
                                                // 显示列表
                                                showListState();
                                                return;
                                            }
                                            // For reportType 3 whose single detail has type 6,
                                            // trackItems is not refilled and keeps whatever it
                                            // held before.
                                            if (iWtTrack.reportType == 3 && trackData.details != null && trackData.details.size() == 1 && trackData.details.get(0).type == 6) {
                                                showBlankState();
                                                return;
                                            }
                                        }
                                    }
                                    // Reached for reportType 2, for reportType 3 with any other
                                    // details, for other values, or when the track is null. For
                                    // example, reportType 3 with details of type 6 and type 2
                                    // keeps one list item and shows the map.
                                    hideLoading();
                                    trackItems.clear();
                                    trackAdapter.setShowDetail(trackData.showDetail);
                                    if (trackData.details != null) {
                                        for (TimelineDetailVo iDetail : trackData.details) {
                                            if (iDetail.type == 6) {
                                                continue;
                                            }
                                            trackItems.add(iDetail);
                                        }
                                    }
                                    showMapState();
                                    bindHeader(trackData.lineVo);
                                } else {
                                    // No data or no line was delivered, so the decision falls back
                                    // to the line from the Intent.
                                    textLayout.setVisibility(View.GONE);
                                    mapLayout.setVisibility(View.GONE);

                                    if(lineVo!=null&&lineVo.track!=null){
                                        // Only reportType 0 and 1 get an empty hint here; any
                                        // other value, or a missing line or track, ends in the
                                        // retry panel.
                                        switch (lineVo.track.reportType) {
                                            case 0:
                                            case 1:
                                                showMessage4(buildEmptyHint(lineVo.track));
                                                return;
                                            default:
                                                break;
                                        }
                                    }

                                    // 显示重来提示
                                    trackItems.clear();
                                    // Detail display is switched off, because the list is empty.
                                    trackAdapter.setShowDetail(false);
                                    showRetry();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void showBlankState() {
        // Map tab: the track is drawn on the map with both panels hidden. List tab: no list is
        // shown, only the blank hint text.
        if (showType == 0) {
            textLayout.setVisibility(View.GONE);
            loadLayout.setVisibility(View.GONE);
            loadHintView.setVisibility(View.GONE);

            mapLayout.setVisibility(View.VISIBLE);
            // Compared by reference, so toggling tabs does not redraw the same trackData; the map
            // is redrawn only when it holds a different object.
            if(mapView.getData()!=trackData){
                mapView.showTrack(trackData, trackData != null ? trackData.showDetail : false);
            }
        } else {
            mapLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);

            loadLayout.setVisibility(View.VISIBLE);
            loadHintView.setVisibility(View.VISIBLE);
            loadHintView.setText(getString(R.string.work_track_blank_hint));
        }
    }

    private void showListState() {
        // Map tab: the list is hidden and the hint panel shows its current text. Neither branch
        // changes mapLayout visibility.
        if (showType == 0) {
            textLayout.setVisibility(View.GONE);

            loadLayout.setVisibility(View.VISIBLE);
            loadHintView.setVisibility(View.VISIBLE);
        } else {
            textLayout.setVisibility(View.VISIBLE);
            loadLayout.setVisibility(View.GONE);
            loadHintView.setVisibility(View.GONE);
            // Makes the adapter pick up trackItems as filled by the fetch callback.
            trackAdapter.notifyDataSetChanged();
        }
    }

    private void showMapState() {
        // Map tab: shows the map and redraws it only when the map holds a different object. List
        // tab: hides the map, shows the list and notifies the adapter.
        if (showType == 0) {
            textLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            if (mapView.getData() != trackData) {
                mapView.showTrack(trackData, trackData != null ? trackData.showDetail : false);
            }
        } else {
            textLayout.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
            trackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 绑定页头
     */
    private void bindHeader(WtTrackLineVo lineVo) {
        // A null line leaves the header untouched.
        if(lineVo != null) {
            final Contact contact = lineVo.contact;
            WtTrack wtTrack = lineVo.track;

            if (contact != null) {
                // 设置用户信息
                PictureInfo info = PictureInfo.newContactSmall(contact.thumbLabel);
                pictureDisplayer.displayImage(info, contact.name, userHeaderView);
                userNameView.setText(contact.name);

                // Tapping the avatar opens the contact's detail page by serverId; any exception
                // from the navigator is only printed, so the tap never crashes the screen.
                userHeaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            RosterNavigator.openPersonDetail((Context) WorkTrackDetailsActivity.this, contact.serverId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Without a contact the avatar is reset to the default image and the name shows a
                // placeholder string.
                pictureDisplayer.setDefaultImage(userHeaderView);
                userNameView.setText(R.string.workflow_wu);
            }

            if (wtTrack != null) {
                // 设置日期
                dateView.setText(TimeUtils.formatDate(wtTrack.date));

                // 设置描述信息
                descView.setText(getString(R.string.work_track_details_top_hint,
                        MoneyFormatter.format(wtTrack.moveDistance, ""),
                        TimeUtils.formatDuration(this, wtTrack.stayTime)));
                hintView.setText(buildSummary(wtTrack));

                // reportType 0 or 3 shows only the description, 1 shows only the hint bar, and any
                // other value shows both.
                if(wtTrack.reportType == 0||wtTrack.reportType==3) {
                    // 隐藏提示布局，显示描述控件
                    hintLayout.setVisibility(View.GONE);
                    descView.setVisibility(View.VISIBLE);
                } else if(wtTrack.reportType == 1){
                    //隐藏描述控件，显示提示文本
                    hintLayout.setVisibility(View.VISIBLE);
                    descView.setVisibility(View.GONE);
                }else{
                    //都显示
                    hintLayout.setVisibility(View.VISIBLE);
                    descView.setVisibility(View.VISIBLE);
                }

                // Header height depends on hintLayout visibility, so the spacer is recomputed on
                // every bind that has a track.
                updateListHeader();
            }
        }
    }

    /**
     * 生成概述信息
     */
    private String buildSummary(WtTrack wtTrack) {
        String iStrResult = "";
        // reportType 3 and any unknown value give an empty summary. For reportType 1, a lostTime
        // above zero adds the formatted duration; a lostTime of 0 gives the plain no-track text.
        switch (wtTrack.reportType) {
            case 0:
                iStrResult = getString(R.string.work_track_today_noneed);
                break;
            case 1:
                if (wtTrack.lostTime > 0) {
                    iStrResult = getString(R.string.work_track_no_track_desc, TimeUtils.formatDuration(this, wtTrack.lostTime));
                } else {
                    iStrResult = getString(R.string.work_track_no_track);
                }
                break;
            case 2:
                // String.format over the resource string gives the same result as getString with
                // the duration as its argument.
                iStrResult = String.format(getString(R.string.work_track_staff_detail_lost_time), TimeUtils.formatDuration(this, wtTrack.lostTime));
                break;
            default:
                break;
        }
        return iStrResult;
    }

    private String buildEmptyHint(WtTrack wtTrack) {
        String iStrResult = "";
        // Only reportType 0 and 1 produce text; both callers in fetchTrack reach this method only
        // for those two values.
        switch (wtTrack.reportType) {
            case 0:
                iStrResult = getString(R.string.work_track_today_noneed);
                break;
            case 1:
                iStrResult = getString(R.string.work_track_no_track);
                break;
            default:
                break;
        }
        return iStrResult;
    }

    /**
     * 显示加载中控件
     */
    private void showLoading() {
        // Shows the spinner and hides the hint text inside the same panel.
        loadLayout.setVisibility(View.VISIBLE);
        loadHintView.setVisibility(View.GONE);
        loadProgress.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载中控件
     */
    private void hideLoading() {
        // Hides the whole panel, including the spinner and the hint.
        loadHintView.setVisibility(View.GONE);
        loadProgress.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * 显示重试提示
     */
    private void showRetry() {
        // The hint text becomes a retry button that restarts a full fetch with the spinner and
        // retry panel enabled.
        loadLayout.setVisibility(View.VISIBLE);
        loadHintView.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.GONE);
        loadHintView.setText(R.string.touch_the_screen_to_retry);
        loadHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                fetchTrack(true);
            }
        });
    }

    private void showMessage4(String hint) {
        loadLayout.setVisibility(View.VISIBLE);
        loadHintView.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.GONE);
        loadHintView.setText(hint);
        // The listener is cleared so an informational hint does not act as a leftover retry button
        // from showRetry.
        loadHintView.setOnClickListener(null);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Finishes and then calls the history screen's clearCache; the back arrow goes through
        // here as well.
        WorkTrackStaffHistoryActivity.clearCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test://临时测试
                trackData.lineVo.track.reportType = 3;
                trackData.details = WorkTrackSampleFactory.buildSampleTrack(6);
                break;
            case R.id.iv_refresh:
                // Refresh uses refresh=false, so a failure only shows a toast and the previous map
                // or list stays visible.
                showLoading(R.string.load_now);
                fetchTrack(false);
                break;
            case R.id.iv_magnify:
                // moveCamera changes the zoom one step at once, without animation; the narrow
                // button does the same in the other direction.
                mapView.getMap().moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.iv_narrow:
                mapView.getMap().moveCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.btn_history:
                // Opens the history screen for the same staff member, passing the current tab so
                // it opens in the same view.
                WorkTrackNavigator.openHistory(this, showType, staffId);
                break;
            case R.id.iv_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each activity lifecycle callback from here on is passed to the map view, matching the
        // forwarding in onCreate.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
