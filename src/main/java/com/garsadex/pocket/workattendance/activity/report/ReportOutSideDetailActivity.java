/*
 * Shows a person's field-work sign records for one report month, grouped by sign type into blocks
 * of ReportOutsideItem views. In onCreate, initViews reads the server id, person id and month
 * report from the intent. The records then come either from a list passed in the intent or from
 * AttendanceDataLoader.loadReportDetail. showItems sorts the records into buckets and swaps the
 * blocks inside rootView, and updateEmptyState switches between that list and a retry view.
 * Tapping a group calls onOutsideTypeSelected, which opens ReportReasonList with that group's
 * records.
 */
package com.garsadex.pocket.workattendance.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.protobuf.PB_WaPersonReportDetailType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.net.PersonReportTypeData;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.wedgit.ReportOutsideItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤操作界面-出外勤页面
 */
public class ReportOutSideDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
        ReportOutsideItem.OutsideItemCallback {

    private PersonReportTypeData monthReport;
    private static final String className = ReportOutSideDetailActivity.class.getSimpleName();

    private long serverId;
    private LinearLayout rootView;
    private long personId;
    private TextView tryLoadView;
    private TitleBar titleBar;
    /**
     * Every showItems call adds to this list and nothing here removes from it, so after any load
     * returns records the page no longer counts as empty, even if later loads fail.
     */
    private ArrayList<WorkAttendanceSumSignResponse> signResponses = new ArrayList<WorkAttendanceSumSignResponse>();
    private boolean fromRecord = false;

    /**
     * When non-null, the caller supplied the records: the network load is skipped, and
     * onOutsideTypeSelected marks the next screen as history if the list is non-empty.
     */
    ArrayList<WorkAttendanceSumSignResponse> extraDataList = null;
    /**
     * Holds only the views added by showItems, so the next call removes exactly those and leaves
     * any other children of rootView in place.
     */
    private final List<View> itemViews = new ArrayList<View>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_outside);
        // Passed to the loader and forwarded to ReportReasonList unchanged.
        fromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);
        extraDataList = getIntent().getParcelableArrayListExtra("wrk_extra_data_list");
        // Must run before any load, because it sets serverId, personId and monthReport, and it may
        // finish the activity.
        initViews();
        // 数据异常时页面已关闭，不再加载
        if (isFinishing()) {
            // Without this return, loadOutsideDetail would dereference the null monthReport.
            return;
        }
        if (extraDataList == null) {
            loadOutsideDetail();
        } else {
            // True puts every record into a single block and ignores accuracy.
            showItems(extraDataList, true);
        }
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

    /**
     * 加载外勤明细数据
     */
    public void loadOutsideDetail() {
        showLoading(R.string.load_now);
        AttendanceDataLoader.loadReportDetail(serverId, personId, monthReport.reportDate, PB_WaPersonReportDetailType.WA_REPORT_OUT,
                monthReport.detailKey, fromRecord, new Callback() {
                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        // The result can arrive after the page has closed, so it is dropped rather
                        // than touching views. Posting to the UI thread keeps the view updates
                        // there, whichever thread delivers the result.
                        if (!isFinishing() && !isActivityDestroyed()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                    if (info.error) {
                                        // On error the retry view shows only if no records have
                                        // been collected by earlier loads.
                                        updateEmptyState();
                                    } else {
                                        // Unchecked cast: dataList is assumed to hold
                                        // WorkAttendanceSumSignResponse items.
                                        List<WorkAttendanceSumSignResponse> list = (List<WorkAttendanceSumSignResponse>) info.dataList;
                                        showItems(list, false);
                                    }
                                }
                            });
                        }
                    }
                });

    }

    /**
     * 将数据放入其相应的view中
     *
     * @param list -
     */
    private void showItems(List<WorkAttendanceSumSignResponse> list, boolean is) {
        // A null or empty list adds nothing, but the blocks below are still rebuilt, with empty
        // buckets.
        if (list != null && list.size() > 0) {
            signResponses.addAll(list);
        }
        //数据按照考勤类型进行归类
        ArrayList<WorkAttendanceSumSignResponse> field_personnels = new ArrayList<WorkAttendanceSumSignResponse>();
        ArrayList<WorkAttendanceSumSignResponse> business_travels = new ArrayList<WorkAttendanceSumSignResponse>();
        ArrayList<WorkAttendanceSumSignResponse> others = new ArrayList<WorkAttendanceSumSignResponse>();

        // These buckets collect records whose accuracy is non-zero. They are filled only when is
        // is false.
        ArrayList<WorkAttendanceSumSignResponse> field_personnels1 = new ArrayList<WorkAttendanceSumSignResponse>();
        ArrayList<WorkAttendanceSumSignResponse> business_travels1 = new ArrayList<WorkAttendanceSumSignResponse>();
        ArrayList<WorkAttendanceSumSignResponse> others1 = new ArrayList<WorkAttendanceSumSignResponse>();
        if (list != null && list.size() > 0) {
            for (WorkAttendanceSumSignResponse response : list) {
                if (response != null) {
                    if (is) {
                        if (response.signType == AttendanceCategory.FIELD_PERSONNEL) {
                            field_personnels.add(response);
                        } else if (response.signType == AttendanceCategory.BUSINESS_TRAVEL) {
                            business_travels.add(response);
                        } else {
                            others.add(response);
                        }
                    } else {
                        // 准确区间中
                        if (response.accuracy == 0) {
                            // Only accuracy exactly 0 goes to the first block, and any other value
                            // goes to the second. For example, accuracy 2 with signType
                            // BUSINESS_TRAVEL lands in business_travels1.
                            if (response.signType == AttendanceCategory.FIELD_PERSONNEL) {
                                field_personnels.add(response);
                            } else if (response.signType == AttendanceCategory.BUSINESS_TRAVEL) {
                                business_travels.add(response);
                            } else {
                                others.add(response);
                            }
                        } else {//精度外
                            if (response.signType == AttendanceCategory.FIELD_PERSONNEL) {
                                field_personnels1.add(response);
                            } else if (response.signType == AttendanceCategory.BUSINESS_TRAVEL) {
                                business_travels1.add(response);
                            } else {
                                others1.add(response);
                            }
                        }
                    }

                }

            }
        }

        // Visibility follows the accumulated signResponses, not just this call's list.
        updateEmptyState();

        // Removing the previous blocks first means a repeated load replaces them instead of
        // stacking a duplicate set.
        for (View old : itemViews) {
            rootView.removeView(old);
        }
        itemViews.clear();

        if (is) {
            ReportOutsideItem item = new ReportOutsideItem(this);
            // The final argument is 0 here, the same value used for the accuracy-0 block in the
            // two-block case.
            item.createView(this, field_personnels, business_travels, others, 0);
            // Blocks from an earlier load are removed above, so each load replaces them.
            rootView.addView(item.getView(), rootView.getChildCount());
            itemViews.add(item.getView());

        } else {
            //先添加精度内中的项，再添加精度外中的项。
            ReportOutsideItem item = new ReportOutsideItem(this);
            item.createView(this, field_personnels, business_travels, others, 0);
            ReportOutsideItem item1 = new ReportOutsideItem(this);
            item1.createView(this, field_personnels1, business_travels1, others1, 1);
            // Passing getChildCount as the index appends each block at the end, so the accuracy-0
            // block always sits above the other one.
            rootView.addView(item.getView(), rootView.getChildCount());
            rootView.addView(item1.getView(), rootView.getChildCount());
            itemViews.add(item.getView());
            itemViews.add(item1.getView());

        }


    }


    /**
     * 初始化View
     */
    private void initViews() {
        // Missing extras fall back to -1 and 0 and are not checked. Only monthReport is validated.
        serverId = getIntent().getLongExtra("serverid", -1L);
        personId = getIntent().getLongExtra("pid", 0L);
        monthReport = (PersonReportTypeData) getIntent().getParcelableExtra("month_report");
        if (monthReport == null || monthReport.reportDate == null) {
            // Returning here leaves titleBar, rootView and tryLoadView null, which is why onCreate
            // checks isFinishing before loading.
            this.finish();
            showToastById(R.string.data_error);
            return;
        }

        titleBar = TitleBar.create(this, this, this, this, R.string.work_attendance_detail,
                this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        // The count in the title comes from monthReport, not from the number of records loaded.
        titleBar.setCenterTextValue(getString(R.string.out_of_range) + "(" + monthReport.count + ")");


        rootView = (LinearLayout) findViewById(R.id.root_view);
        // The list stays hidden until updateEmptyState decides after the records are shown or the
        // load fails.
        rootView.setVisibility(View.GONE);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        tryLoadView.setOnClickListener(this);
    }

    private void updateEmptyState() {
        // signResponses is created with the field and never reassigned, so in practice only the
        // size test matters.
        if (signResponses != null && signResponses.size() == 0) {
            tryLoadView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.GONE);
        } else {
            tryLoadView.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the left title-bar button: TitleBar.create registers this activity as its
            // click listener.
            case R.id.view_title_left:
                finish();
                break;
            case R.id.try_load:
                // The retry view hides at once, and the load result decides its visibility again
                // through updateEmptyState.
                tryLoadView.setVisibility(View.GONE);
                loadOutsideDetail();
                break;
        }
    }

    @Override
    public void onOutsideTypeSelected(AttendanceCategory category, ArrayList<WorkAttendanceSumSignResponse> responses) {
        Intent intent = new Intent(this, ReportReasonList.class);
        intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
        // ReportReasonList receives the fixed value 2, and the category as its enum name, so the
        // receiver can turn it back with valueOf.
        intent.putExtra("extra_workattendance_data", 2);
        intent.putExtra("out_side", category.name());
        intent.putExtra("serverid", serverId);
        // Repeats the size of the list attached just below, so the receiver gets the count without
        // reading the list.
        intent.putExtra("wrk_num", responses.size());
        intent.putParcelableArrayListExtra("wrk_extra", responses);
        if (extraDataList != null && extraDataList.size() != 0) {
            // Set only when the records came from the launching intent and were not empty.
            intent.putExtra("extra_history", true);
        }
        startActivity(intent);


    }


}
