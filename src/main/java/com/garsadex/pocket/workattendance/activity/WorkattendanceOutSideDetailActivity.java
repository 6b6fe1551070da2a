/*
 * Shows a field-attendance summary with three counts, for field personnel, business travel and
 * other, for one server, day, work index and optional group. onCreate reads the extras in
 * initViews, sets the title, then loadOutsideStat calls AttendanceDataLoader.loadOutsideStat. Its
 * callback returns early once the activity is finishing or destroyed, and otherwise stores the
 * WaStatus on the UI thread and calls refreshViews. A tap on a row with a non-zero count opens
 * WorkattendanceReasonList for that category, with the same query extras.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.net.WaStatus;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤统计 外勤统计记录/外勤签到详情界面
 */
public class WorkattendanceOutSideDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = WorkattendanceOutSideDetailActivity.class.getSimpleName();


    private TitleBar            titleBar;
    private View                rootView;
    private TextView            retryView;


    private long                serverId;

    private int                 dataType;
    private long                date;
    private String              originalAddress;
    private int                 workIndex;
    private int                 workNum;
    /**
     * Read in onCreate with default 0 and forwarded unchanged to the reason list; initViews reads
     * the extra again with default -1 to fill gidList.
     */
    private long                gid;
    private boolean             isTwice;
    private ArrayList<WaPosition> moreAddressList;


    private TextImageNormalForm personnelForm;
    private TextImageNormalForm travelForm;
    private TextImageNormalForm otherForm;

    /**
     * Null until a successful response; an error leaves any earlier value in place.
     */
    private WaStatus           statistics;

    private List<Long>          gidList        = new ArrayList<Long>();

    private boolean             fromRecord           = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workattendance_outside_detail);
        fromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted,false);
        gid = getIntent().getLongExtra("gid", 0l);
        initViews();
        loadOutsideStat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadOutsideStat() {
        showLoading(R.string.load_now);
        AttendanceDataLoader.loadOutsideStat(serverId, date, gidList, dataType, workIndex,fromRecord, new Callback(){

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // Drops responses that arrive after the screen is closing, so no views of a dead
                // activity are touched.
                if (isFinishing() || isActivityDestroyed()) {// 此判断防止 请求数据时间过长完成时activity已经销毁
                    return;
                }
                ActivityUtils.runOnUiThread(WorkattendanceOutSideDetailActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        // Both branches call refreshViews, but only success replaces statistics,
                        // so a first-load error shows the retry view.
                        if (info.error) {
                            refreshViews();
                        } else {
                            statistics = (WaStatus)info.data;
                            refreshViews();
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        dataType = getIntent().getIntExtra("extra_workattendance_data", 0);
        serverId = getIntent().getLongExtra("serverid", -1);
        date = getIntent().getLongExtra("date", -1);
        originalAddress = getIntent().getStringExtra("original_address");
        workIndex = getIntent().getIntExtra("wrk_index", 0);
        moreAddressList = getIntent().getParcelableArrayListExtra("more_address_list");

        titleBar = TitleBar.create(this, this,
                this, this, R.string.work_attendance_detail,
                this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        long gid = getIntent().getLongExtra("gid", -1);
        if(gid > 0) {
            gidList.add(gid);
        }

        isTwice = getIntent().getBooleanExtra("is_twice", false);

        workNum = getIntent().getIntExtra("wrk_num",0);
        String prefixString = "";
        // Only for two-part days: work index 0 gets the morning prefix and any other index the
        // afternoon one.
        if(isTwice) {
            prefixString = getString(workIndex == 0 ? R.string.morning : R.string.afternoon);
        }
        // Only data types 2 and 6 get a count title; any other value keeps the default detail
        // title.
        if(dataType == 2){
            titleBar.setCenterTextValue(prefixString + getString(R.string.morning_signout_num,workNum));
        }
        else if(dataType == 6){
            titleBar.setCenterTextValue(prefixString + getString(R.string.noon_signout_num,workNum));
        }
        AppLogger.info(TAG,"mType:"+dataType);


        rootView = findViewById(R.id.root_view);
        // Content stays hidden until refreshViews has statistics to show.
        rootView.setVisibility(View.GONE);
        retryView = (TextView) findViewById(R.id.try_load);

        personnelForm = (TextImageNormalForm) findViewById(R.id.outside_personnnel);
        travelForm = (TextImageNormalForm) findViewById(R.id.outside_travel);
        otherForm = (TextImageNormalForm) findViewById(R.id.outside_other);

        retryView.setOnClickListener(this);
        personnelForm.setOnClickListener(this);
        travelForm.setOnClickListener(this);
        otherForm.setOnClickListener(this);
    }

    /**
     * 刷新界面
     */
    private void refreshViews(){
        if(statistics == null){
            retryView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.GONE);
        } else{
            retryView.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);

            int personnel = statistics.fieldPersonnelCount;
            setArrowAlpha(personnel, R.id.outside_personnnel_arrow);
            // A zero count disables the row, so it cannot open an empty reason list.
            personnelForm.setEnabled(personnel > 0);
            personnelForm.setValue(personnel + getString(R.string.people));

            int travel = statistics.businessTravelCount;
            setArrowAlpha(travel, R.id.outside_travel_arrow);
            travelForm.setEnabled(travel > 0);
            travelForm.setValue(travel + getString(R.string.people));

            int other = statistics.otherCount;
            setArrowAlpha(other, R.id.outside_other_arrow);
            otherForm.setEnabled(other > 0);
            otherForm.setValue(other + getString(R.string.people));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.try_load:
                loadOutsideStat();
                break;
            case R.id.outside_personnnel:
                // statistics is non-null here, since these rows sit in rootView, which is made
                // visible only when statistics is set.
                openReasonList(AttendanceCategory.FIELD_PERSONNEL, statistics.fieldPersonnelCount);
                break;
            case R.id.outside_travel:
                openReasonList(AttendanceCategory.BUSINESS_TRAVEL, statistics.businessTravelCount);
                break;
            case R.id.outside_other:
                openReasonList(AttendanceCategory.OTHER, statistics.otherCount);
                break;
        }
    }

    private void openReasonList(AttendanceCategory c, int num) {
        Intent it = new Intent(this, WorkattendanceReasonList.class);
        it.putExtra(WorkAttendanceRecordActivity.extraDeleted,fromRecord);
        it.putExtra("extra_workattendance_data", dataType);
        // The category travels as its enum name, and the row's count is sent as wrk_num for the
        // next title.
        it.putExtra("out_side", c.name());
        it.putExtra("serverid", serverId);
        it.putExtra("date", date);
        it.putExtra("wrk_index", workIndex);
        it.putExtra("original_address", originalAddress);
        it.putExtra("wrk_num", num);
        it.putExtra("is_twice", isTwice);
        it.putExtra("gid",gid);
        it.putParcelableArrayListExtra("more_address_list", moreAddressList);
        startActivity(it);
    }

    /**
     * Dims a row's arrow to 50% opacity when its count is 0, and shows it fully otherwise. A
     * missing view is skipped, and the call runs only on SDK levels above 11, since View.setAlpha
     * does not exist on older releases.
     */
    private void setArrowAlpha(int num,int resId){
        View v = findViewById(resId);
        if(v != null) {
            try {
                if (Build.VERSION.SDK_INT > 11) {
                    v.setAlpha(num > 0 ? 1f : 0.5f);
                }
            } catch(Exception e){
            }
        }
    }

}
