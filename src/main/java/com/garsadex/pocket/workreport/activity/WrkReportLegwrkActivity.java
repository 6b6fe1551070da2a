/*
 * Lists the legwork records linked to one work report in a pull-to-refresh list, fetched from
 * WrkReportService ten at a time. Intent extras give the report id, date and type, and onCreate
 * builds the adapter around the items list that each load fills. Every onResume reloads the first
 * page, showing a progress dialog only the first time. Pull-down reloads from the start, pull-up
 * asks for the page after the last item's workTime, and tapping a row opens that record's legwork
 * detail.
 */
package com.garsadex.pocket.workreport.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.legwork.activity.BaseLegWrkListActivity;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class WrkReportLegwrkActivity extends BaseLegWrkListActivity {

    private long workReportSid;//汇报id
    private WrkReport.ReportType reportType;//汇报类型type
    private long reportDate;//汇报日期

    private List<LegWorkVo> items;
    private WrkReportLegwrkAdapter adapter;
    /**
     * True only until the first onResume, so the blocking progress dialog appears on the first
     * load and never on later resumes.
     */
    private boolean firstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it during its own setup; this activity
        // starts its loads from onResume.
        this.autoLoad = false;
        super.onCreate(savedInstanceState);

        readIntent();
        items = new ArrayList<LegWorkVo>();

        pullListView.setPullLoadEnabled(true);//显示历史
        pullListView.setPullRefreshEnabled(true);
        listView = pullListView.getRefreshableView();
        adapter = new WrkReportLegwrkAdapter(this, items);
        adapter.setImageWorker(imageWorker);
        listView.setAdapter(adapter);

        noDataText.setVisibility(View.GONE);
        // 设置监听
        setupListeners();
        firstLoad = true;
    }

    /**
     * 读取Intent中的字段
     */
    public void readIntent() {
        // Missing numeric extras default to 0. The title shows the report date formatted for the
        // resolved type.
        Intent intent = getIntent();
        workReportSid = intent
                .getLongExtra(
                        "sid", 0L);

        reportDate = intent.getLongExtra(
                "report_date", 0L);
        String reportTypeStr = intent
                .getStringExtra("report_type");
        // valueOf throws both for a null and for an unknown name, and either case falls back to
        // DAILY.
        try {
            reportType = WrkReport.ReportType
                    .valueOf(reportTypeStr);
        } catch (Exception e) {
            reportType = WrkReport.ReportType.DAILY;
        }
        if (titleBar != null) {
            titleBar.hideRightItem(0);
            titleBar.setCenterText(TimeUtils
                    .formatReportDate(reportDate, reportType));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so the list is refreshed when returning from a detail screen.
        loadReports(0L, false, firstLoad);
        firstLoad = false;
    }

    /**
     * 设置相关的监听器
     */
    public void setupListeners() {
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Re-enables pull-up, which an empty later page turns off.
                        pullListView
                                .setPullLoadEnabled(true);
                        loadReports(0L, true, false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The last item's workTime is the paging cursor. With no items there is
                        // nothing to page from, so the pull-up is just completed.
                        if (CollectionUtils.isNotEmpty(items)) {
                            LegWorkVo vo = items.get(items
                                    .size() - 1);
                            long lastId = vo.workTime;
                            loadReports(lastId, false, false);
                        } else {
                            pullListView
                                    .onPullUpRefreshComplete();
                        }
                    }
                });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View v,
                                    final int position, long id) {
                // The header offset is removed and out-of-range positions are ignored, so a tap on
                // a header does nothing.
                int pos = position - listView.getHeaderViewsCount();
                if (pos < 0 || pos > items.size() - 1) {
                    return;
                }
                try {
                    LegWorkVo vo = items.get(pos);
                    if (vo == null || vo.creator == null) {
                        return;
                    }
                    AppRouter.LegworkIntents
                            .startLegWrkDetail(
                                    WrkReportLegwrkActivity.this, vo.serverId,
                                    vo.creator.serverId);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * lastId 0 requests the first page and any other value continues after that workTime. The
     * dialog appears only for a first-page load that is not a pull-down and asks for it.
     */
    public void loadReports(final long lastId, final boolean pullDown, boolean showDialog) {
        if (lastId == 0L && !pullDown && showDialog) {
            ProgressDialogUtils
                    .showProgress(this, 0);
        }
        WrkReportService.loadReportLegworks(workReportSid, reportDate, reportType, lastId, 10, new RequestSingleCallbackImpl() {
            @Override
            public void onResult(Callback.CallbackInfo<?> info) {
                ProgressDialogUtils.dismissProgress();
                pullListView.onPullDownRefreshComplete();
                pullListView.onPullUpRefreshComplete();

                // Errors while paging or pulling down show a toast. A failed first load shows
                // tap-to-retry text, which reloads the first page with the dialog.
                if (info.error) {
                    Log.e("WrkReportLegwrkActivity", "info errorcode:" + info.errorCode);
                    if (pullDown || lastId != 0L) {
                        new ErrorMessages().showErrorToast(WrkReportLegwrkActivity.this, info.errorCode);
                    } else {
                        nullFreshText.setVisibility(View.VISIBLE);
                        nullFreshText.setText(R.string.touch_the_screen_to_retry);
                        nullFreshText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nullFreshText.setText("");
                                loadReports(0L, false, true);
                            }
                        });
                    }
                } else {

                    nullFreshText.setVisibility(View.GONE);

                    List<LegWorkVo> voList = (List<LegWorkVo>) (List) info.dataList;
                    // A first page replaces the list and shows the no-record text when empty.
                    // Later pages are appended, skipping entries already present by equals, and an
                    // empty later page turns off pull-up loading.
                    if (lastId == 0L) {
                        items.clear();
                        items.addAll(voList);
                        if (!CollectionUtils.isNotEmpty(voList)) {
                            noDataText.setVisibility(View.VISIBLE);
                            noDataText.setText(R.string.has_not_record);
                        } else {
                            noDataText.setVisibility(View.GONE);
                        }
                    } else {
                        for (LegWorkVo vo : voList) {
                            if (!items.contains(vo)) {
                                items.add(vo);
                            }
                        }

                        if (!CollectionUtils.isNotEmpty(voList)) {
                            pullListView.setPullLoadEnabled(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 外勤列表适配器
     */
    private class WrkReportLegwrkAdapter extends BaseLegWrkListActivity.BaseLegwrkListAdapter<LegWorkVo> {
        public WrkReportLegwrkAdapter(Activity activity, List<LegWorkVo> items) {
            super(activity, items);
        }

        @Override
        public LegWorkVo getLegWork(int position) {
            // Reads the activity's own items list, the same one the adapter was built with.
            return items.get(position);
        }

        @Override
        public int getRecordLength(int position) {
            // Always -1 for every row in this list.
            return -1;
        }

        @Override
        public void onClickCallback(int position) {

        }
    }

}
