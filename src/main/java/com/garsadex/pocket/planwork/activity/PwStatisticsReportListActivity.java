/*
 * Shows the report links for one statistic period. Pages of 20 are read through
 * PlanworkPermitHandler.getStatReports using the PwStatComParam from the intent; local loading is
 * on and network loading is off. parseIntentExtras must supply comParam first, because the title
 * type and every page request depend on it. After each finished load, a header showing the
 * intent's topTime text is placed over the list. Tapping a row opens that report with the same
 * comParam and topTime.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.adapter.PwReportStatAdapter;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.vo.PwStatReportLinkVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class PwStatisticsReportListActivity extends BaseListTemplateNetActivity {

    private View headerView;
    /**
     * Any value other than 0 or 1 falls back to the monthly title in getReportTitle.
     */
    private int reportType = 0;// 类别 周计划为0,月计划为1
    private String topTime;
    private PwStatComParam comParam;

    @Override
    protected Object getItemKey(@NonNull Object item) {
        // Items are keyed by their pageKey, via getLinkKey.
        return getLinkKey((PwStatReportLinkVo) item);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        topTime = getIntent().getStringExtra("topTime");
        // comParam is dereferenced on the next line, so the intent must carry "PwStatComParam".
        comParam = (PwStatComParam) getIntent().getParcelableExtra("PwStatComParam");
        reportType = comParam.pwType;
        return super.parseIntentExtras(intent);
    }

    @Override
    public String getTitleText() {
        return getReportTitle();
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    protected BaseListAdapter<PwStatReportLinkVo> createAdapter() {
        return new PwReportStatAdapter(this, new ArrayList<PwStatReportLinkVo>());
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {

    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The click position is shifted down by one before lookup, so position 1 maps to the first
        // item.
        PwNavigator.openStatReport(this, (PwStatReportLinkVo) getItem2(position - 1), topTime, comParam);
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    protected Object getLinkKey(@NonNull PwStatReportLinkVo link) {
        return link.pageKey;
    }

    @Override
    protected TaskResult newPageResult(Object from) {
        // A null cursor means the first page and is sent as 0.
        if (from == null) {
            from = 0L;
        }
        // Requests up to 20 reports starting from the cursor. The error flag, error code and list
        // are passed unchanged into the TaskResult.
        CallbackInfo info = PlanworkPermitHandler.getStatReports(comParam, (Long) from, 20);//加载统计列表
        return new TaskResult(info.error, info.errorCode, info.dataList);
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.no_data);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Runs after every finished load, and each run inflates and adds a new header view.
        addTimeHeader();
        getListView().setSelector(R.color.transparent);
    }

    // 顶部标题
    private String getReportTitle() {
        String title;
        switch (reportType) {
            case 0:
                title = getString(R.string.planwork_week_report_title);
                break;
            case 1:
                title = getString(R.string.planwork_month_report_title);
                break;
            default:
                title = getString(R.string.planwork_month_report_title);
                break;
        }
        return title;
    }

    /**
     * 添加列表头部时间
     */
    private void addTimeHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.public_wrk_time, null);
        TextView timeTV = (TextView) headerView.findViewById(R.id.day_time);
        timeTV.setText(topTime);
        // Added over the frame with null layout parameters.
        addViewOnFrame(headerView, (FrameLayout.LayoutParams) null);
    }}
