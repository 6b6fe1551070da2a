package com.garsadex.pocket.workreport.activity;

import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;

/**
 * Month-specific layer of the department statistics screens. It fixes the report type to MONTHLY
 * and puts the month and year of startTime in the header.
 */
public abstract class MonthlyReportBaseDepartStatActivity extends WrkReportBaseDepartStatActivity {

    @Override
    protected int getReportTypeOrdinal() {
        return WrkReport.ReportType.MONTHLY.ordinal();
    }

    @Override
    protected void showTotalCount(int count) {
        super.showTotalCount(count);
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month_year));
        // The formatter uses the app's time zone, not the device's, so a period start shows the
        // same month on every device.
        sdf.setTimeZone(TimeUtils.getTimeZone());
        timeView.setText(sdf.format(startTime));
        reportTypeView.setText(R.string.monthly_report);
    }
}
