/*
 * Lists each day of one month for one contact and marks whether a daily report was submitted that
 * day; tapping a submitted day opens that contact's daily reports for it. onCreate resolves the
 * contact, builds the list of day starts, and sets up the header and list. It then fills the list
 * either from submit dates passed in the intent or, when none are passed, by calling load() to
 * fetch them from the server. showSubmitted() is the single place that turns submit timestamps
 * into the submitted set and the display lines, and it refreshes the adapter.
 */
package com.garsadex.pocket.workreport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 某成员一个月的日报: 月初(extra_first_day_of_month)到月末(或今天)每天是否提交, 点提交了的一天看当天的日报.
 * 提交的日期由 extra_day_of_submit 给出, 只给成员 id(extra_contact_sid)时从服务端取.
 */
public class DailyReportPersonalMonthlyStatActivity extends BaseImageCacheActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * One day in milliseconds; day entries are built by adding multiples of this to the month
     * start.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Start-of-day millis for each listed day, in order; list positions map one-to-one onto this
     * list.
     */
    private final List<Long> days = new ArrayList<Long>();
    /**
     * Day starts that have a report; filled only through dayStart(), so lookups with entries of
     * days match exactly.
     */
    private final Set<Long> submitted = new HashSet<Long>();
    /**
     * Text backing the ArrayAdapter, one line per entry of days; it is changed in place and the
     * adapter is then notified.
     */
    private final List<String> lines = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private long monthStart;
    private long contactSid;
    private String contactName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrkreport_simple_list);
        Contact contact = (Contact) getIntent().getParcelableExtra("extra_contact");
        // A parcelled Contact wins; otherwise the raw id extra is used, defaulting to 0 when
        // absent.
        contactSid = contact != null ? contact.serverId : getIntent().getLongExtra("extra_contact_sid", 0);
        // The contact is looked up locally only for a positive id, so the title can still show a
        // name.
        if (contact == null && contactSid > 0) {
            contact = ContactService.getContact(contactSid);
        }
        contactName = contact != null ? contact.name : "";
        TitleBar titleBar = TitleBar.create(this, this, this, this, R.string.wrk_report_daily_stat, this,
                ImageButton.class, R.drawable.new_back_btn);
        titleBar.setCenterTextValue(contactName);

        // Truncates the given time, or the current time, to 00:00:00.000 on the 1st of its month.
        Calendar c = TimeUtils.getCalendar();
        c.setTimeInMillis(getIntent().getLongExtra("extra_first_day_of_month", System.currentTimeMillis()));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        monthStart = c.getTimeInMillis();
        // Only days whose start has already passed are listed. For a 30-day month viewed on the
        // 12th, the loop adds 12 days and stops at the 13th; for a past month all 30 days are
        // added.
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < max; i++) {
            long day = monthStart + i * DAY;
            if (day > System.currentTimeMillis()) {
                break;
            }
            days.add(day);
        }

        TextView header = (TextView) findViewById(R.id.tv_wrkreport_list_header);
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month_year));
        sdf.setTimeZone(TimeUtils.getTimeZone());
        header.setText(sdf.format(monthStart));
        header.setVisibility(View.VISIBLE);
        emptyView = (TextView) findViewById(R.id.tv_wrkreport_list_empty);
        emptyView.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_wrkreport_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Submit dates passed by the caller skip the server request entirely.
        ArrayList<Long> given = (ArrayList<Long>) getIntent().getSerializableExtra("extra_day_of_submit");
        if (given != null) {
            showSubmitted(given);
        } else {
            load();
        }
    }

    /**
     * Hides the retry view while loading; on error the view is shown again, and tapping it calls
     * load() once more.
     */
    private void load() {
        emptyView.setVisibility(View.GONE);
        showProgressDialogById(null, R.string.loading);
        // The queried range runs from the month start to the end of the last listed day; with 12
        // listed days that is monthStart + 12 days.
        WrkReportService.loadSubmitDates(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (info.error) {
                            new ErrorMessages().showErrorToast(DailyReportPersonalMonthlyStatActivity.this, info.errorCode);
                            emptyView.setText(R.string.touch_the_screen_to_retry);
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        showSubmitted((List<Long>) (List) info.dataList);
                    }
                });
            }
        }, contactSid, WrkReport.ReportType.DAILY.ordinal(), monthStart, monthStart + days.size() * DAY);
    }

    /**
     * Rebuilds both the submitted set and the display lines from scratch; null input or null
     * entries leave every day shown as not submitted.
     */
    private void showSubmitted(List<Long> dates) {
        submitted.clear();
        if (dates != null) {
            for (Long date : dates) {
                if (date != null) {
                    // Each timestamp is cut to its day start, so a report made at 14:30 on the 5th
                    // matches the 5th's entry.
                    submitted.add(dayStart(date));
                }
            }
        }
        lines.clear();
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_day));
        sdf.setTimeZone(TimeUtils.getTimeZone());
        for (Long day : days) {
            lines.add(sdf.format(day) + "    " + getString(submitted.contains(day)
                    ? R.string.wrk_report_submitted : R.string.wrk_report_not_submitted));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Truncates a time to midnight in the calendar from TimeUtils, the same calendar used to build
     * the month start.
     */
    private long dayStart(long time) {
        Calendar c = TimeUtils.getCalendar();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Days without a report are ignored, so only submitted days open the report list.
        if (position >= 0 && position < days.size() && submitted.contains(days.get(position))) {
            AppRouter.WorkReportIntents.startPersonalDailyReportList(this, contactSid, contactName, days.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) {
            finish();
        } else if (v.getId() == R.id.tv_wrkreport_list_empty) {
            load();
        }
    }
}
