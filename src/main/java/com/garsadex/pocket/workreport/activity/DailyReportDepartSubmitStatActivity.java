/*
 * Department statistics screen for daily reports, showing who wrote one. It gives the base class
 * the daily type and stat type 0 and colours the first header view. Its header shows the day of
 * startTime, the daily label and the written status.
 */
package com.garsadex.pocket.workreport.activity;

import android.view.View;

import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 部门日报提交过的统计展示
 */
public class DailyReportDepartSubmitStatActivity extends WrkReportBaseDepartStatActivity {

    @Override
    protected List<View> createHeaderViews() {
        List<View> vl = super.createHeaderViews();
        vl.get(0).setBackgroundColor(0xff2b2e40);
        return vl;
    }

    @Override
    protected int getReportTypeOrdinal() {
        return WrkReport.ReportType.DAILY.ordinal();
    }

    @Override
    protected int getStatType() {
        // The unsubmitted screen passes 1 here; the base class receives both values.
        return 0;
    }

    @Override
    protected void showTotalCount(int totalCount) {
        super.showTotalCount(totalCount);
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_day_month_year));
        sdf.setTimeZone(TimeUtils.getTimeZone());
        timeView.setText(sdf.format(startTime));
        reportTypeView.setText(R.string.daily_report);
        writeStatusView.setText(R.string.people_write);
    }
}
