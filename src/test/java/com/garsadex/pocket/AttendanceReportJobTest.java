/*
 * Robolectric tests of the attendance screens: each test logs a user in through the app, puts
 * signs straight into a local MoaServer with AttendanceHandlers, then opens the records list, a
 * day's record, a month report or a member's report and checks the text the views render. The
 * server starts once for the class unless the moa.server property is already set, and all tests
 * share its data, so signs one test adds stay visible to the others unless removed, as the last
 * test does in its finally block. Each screen is built from the Intent the previous tap started,
 * and waitFor polls the main looper until the asynchronously loaded rows appear, the app crashes
 * or 20 s pass.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.AttendanceHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.map.MapActivity;
import com.garsadex.pocket.protobuf.PB_WaOutType;
import com.garsadex.pocket.protobuf.PB_WaPersonSign;
import com.garsadex.pocket.protobuf.PB_WaPosition;
import com.garsadex.pocket.protobuf.PB_WaSignReq;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.AttendanceHistoryLauncher;
import com.garsadex.pocket.workattendance.activity.MyAttendanceHistoryDetailActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.activity.report.MonthReportActivity;
import com.garsadex.pocket.workattendance.activity.report.PersonalReportActivity;
import com.garsadex.procuratorate.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My attendance records (workattendance): the days a person signed on (17/27) and a day's slots
 * with its signs (17/28), as the stand-in keeps them. Rule 401 of data.json: sign-in any time of
 * the day, sign-out on time from 18:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class AttendanceReportJobTest {
    /**
     * The office position. sign() uses it as every seeded sign's default position, and the first
     * test's location fix uses it too; offsets added to OFFICE_LAT produce the signs 300 m and 5
     * km away.
     */
    private static final double OFFICE_LAT = 39.9087;
    private static final double OFFICE_LON = 116.3975;
    /**
     * 24 × 3,600,000 = 86,400,000 ms. The L suffix makes the multiplication long arithmetic.
     */
    private static final long DAY = 24 * 3600000L;
    /**
     * Set only when this class started the server itself; stopServer uses null to leave a server
     * named from outside running.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which server.port() then reports.
        if (System.getProperty("moa.server") == null) {
            // The seed data is read as UTF-8 so the Chinese names and addresses in data.json load
            // intact.
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Only a server this class started is closed, and only then is the property cleared, so an
        // address supplied from outside survives.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    /** 张三 signs in today; his records list today and the day's record shows the sign-in on time. */
    @Test
    public void todaysSignInIsListedAndShownInTheDaysRecord() throws Exception {
        // Phone 13800000001 is person 20001, whose signs are read back below.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // he signs in at the office on the attendance screen
        android.location.LocationManager locations = AttendanceJobTest.allowLocation();
        // Clears the cached position so the sign uses the fix delivered next, not one left by an
        // earlier test.
        com.garsadex.pocket.workattendance.api.LocationCache.getInstance().clear();
        android.widget.LinearLayout signRows = AttendanceJobTest.openRows(main);
        // The fix is delivered before the tap so the sign carries the office position.
        AttendanceJobTest.takeFix(locations, OFFICE_LAT, OFFICE_LON);
        signRows.getChildAt(0).findViewById(R.id.btn_signin).performClick();
        // The sign reaches the server asynchronously, so the test polls until exactly one sign is
        // stored for person 20001.
        waitFor("张三's sign-in on the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return AttendanceHandlers.signs(server, 20001).size() == 1;
            }
        });
        // Uses the time the server stored, so the day-start and formatted-time checks match what
        // was recorded rather than the test's own clock.
        long time = AttendanceHandlers.signs(server, 20001).get(0).get("time").getAsLong();

        List<View> days = openHistory(main, 1);
        MyAttendanceHistoryDetailActivity day = openDay(days.get(0), TimeUtils.getDayStart(time));
        // Two slot rows: row 0 is the sign-in slot with today's sign; row 1 is the sign-out slot,
        // still unsigned.
        List<String> rows = rows(day, 2);
        assertTrue(rows.get(0), rows.get(0).contains("上班"));
        assertTrue(rows.get(0), rows.get(0).contains("签到正常"));
        assertTrue(rows.get(0), rows.get(0).contains(TimeUtils.formatTime(time)));
        assertTrue(rows.get(1), rows.get(1).contains("下班") && rows.get(1).contains("未签退"));
    }

    /** The sign-out's boundary is the rule's 18:00: at 17:59 it is early, at 18:00 on time. */
    @Test
    public void aSignOutBeforeTheRulesTimeIsEarlyAndAtItOnTime() throws Exception {
        Activity main = logIn(openLogin(), "13800000002", "ls123456");
        // Midnight today. The two sign-outs go one and two days back, giving exactly two listed
        // days for person 20002.
        long today = TimeUtils.getDayStart(System.currentTimeMillis());
        // Slot index 1 is the sign-out slot. 17:59 is one minute before the rule's 18:00, and the
        // next line signs exactly at 18:00.
        AttendanceHandlers.signAt(server, 20002, sign(PB_WaType.WA_END_WORK, 1), at(today - 2 * DAY, 17, 59));
        AttendanceHandlers.signAt(server, 20002, sign(PB_WaType.WA_END_WORK, 1), at(today - DAY, 18, 0));

        // Newest day first: row 0 is yesterday and row 1 is two days ago, which openDay confirms
        // through the date extra.
        List<View> days = openHistory(main, 2);
        String early = rows(openDay(days.get(1), today - 2 * DAY), 2).get(1);
        assertTrue(early, early.contains("下班") && early.contains("早退") && early.contains("17:59"));
        // A fresh list is opened for the second day because each openDay consumes one started
        // Intent and leaves the detail screen on top.
        String onTime = rows(openDay(openHistory(main, 2).get(0), today - DAY), 2).get(1);
        assertTrue(onTime, onTime.contains("下班") && onTime.contains("签退正常") && onTime.contains("18:00"));
    }

    /**
     * 王五's last month: the 3rd signed in and out on time, the 4th out at 17:00, the 5th never out.
     * The 5th shows the sign-out missed; the month's report, opened from the month's heading,
     * counts one normal day, one early and one missed sign-out.
     */
    @Test
    public void aPastMonthsReportCountsTheEarlyAndTheMissedSignOut() throws Exception {
        Activity main = logIn(openLogin(), "13800000003", "ww123456");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(TimeUtils.getDayStart(System.currentTimeMillis()));
        // Back one month from today's midnight. Days 3 to 5 exist in every month, so
        // set(DAY_OF_MONTH) never rolls over.
        c.add(Calendar.MONTH, -1);
        long[] days = new long[3];
        for (int i = 0; i < 3; i++) {
            c.set(Calendar.DAY_OF_MONTH, 3 + i);
            days[i] = c.getTimeInMillis();
            // All three days get an on-time 09:30 sign-in in slot 0.
            AttendanceHandlers.signAt(server, 20003, sign(PB_WaType.WA_BEGIN_WORK, 0), at(days[i], 9, 30));
        }
        // The 3rd signs out at 18:30 (on time), the 4th at 17:00 (early) and the 5th never, which
        // gives one normal day and two exception counts.
        AttendanceHandlers.signAt(server, 20003, sign(PB_WaType.WA_END_WORK, 1), at(days[0], 18, 30));
        AttendanceHandlers.signAt(server, 20003, sign(PB_WaType.WA_END_WORK, 1), at(days[1], 17, 0));

        // Row 0 is the newest of the three days, the 5th, whose sign-out slot must read as missed.
        List<String> rows = rows(openDay(openHistory(main, 3).get(0), days[2]), 2);
        assertTrue(rows.get(0), rows.get(0).contains("签到正常") && rows.get(0).contains("09:30"));
        assertTrue(rows.get(1), rows.get(1).contains("下班") && rows.get(1).contains("未签退"));

        // The month heading is looked up through the root view of a day row from a freshly opened
        // list.
        View heading = openHistory(main, 3).get(0).getRootView().findViewById(R.id.month_layout);
        assertEquals(View.VISIBLE, heading.getVisibility());
        heading.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The heading passes the newest listed day, the 5th, as the report's date.
        assertEquals(days[2], intent.getLongExtra("date", -1));
        Activity month = Robolectric.buildActivity(AppStartTest.classOf(intent), intent).setup().get();
        final ListView types = (ListView) month.findViewById(android.R.id.list);
        // The counts load asynchronously; the test waits until the list has at least one row.
        waitFor("the month's counts", new Callable<Boolean>() {
            public Boolean call() {
                return types.getAdapter() != null && types.getAdapter().getCount() > 0;
            }
        });
        assertEquals("正常1天", ((TextView) month.findViewById(R.id.normal_times)).getText().toString());
        List<String> counts = new ArrayList<String>();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            // texts() ends each TextView with a space; collapsing and trimming turns label plus
            // count into a single-spaced string such as "早退 1次".
            counts.add(texts(types.getAdapter().getView(i, null, types)).replaceAll("\\s+", " ").trim());
        }
        // Exactly two count rows: early and missed sign-out. The on-time 3rd shows only in
        // normal_times.
        assertEquals(2, counts.size());
        assertTrue(counts.toString(), counts.contains("早退 1次") && counts.contains("下班未签退 1次"));
    }

    /**
     * The manager 张三 opens rule 401's report of two months ago as its record's month heading does:
     * 李四 signed in and out on time on the 3rd (one normal day, perfect); 王五 signed out early on
     * the 3rd 300 m from the office and not at all on the 4th, when he signed in 5 km away as 外勤人员;
     * 张三 signed in and out (at 16:00) on the 6th, a day the rule leaves out. Each member's row opens
     * that member's counts: 张三's one overtime, none an exception, which lists his 6th as one 7-hour record; 王五's 早退 row lists his sign-out
     * 300 m away, and its place opens the map at that distance; his 外勤 row opens his out-of-range
     * sign under 外勤人员.
     */
    @Test
    public void theManagersMonthReportListsEachMembersCounts() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(TimeUtils.getDayStart(System.currentTimeMillis()));
        c.add(Calendar.MONTH, -2);
        // The 3rd of two months ago. c then moves to the 4th for the away sign-in.
        c.set(Calendar.DAY_OF_MONTH, 3);
        long third = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_MONTH, 1);
        AttendanceHandlers.signAt(server, 20002, sign(PB_WaType.WA_BEGIN_WORK, 0), at(third, 9, 0));
        AttendanceHandlers.signAt(server, 20002, sign(PB_WaType.WA_END_WORK, 1), at(third, 18, 30));
        AttendanceHandlers.signAt(server, 20003, sign(PB_WaType.WA_BEGIN_WORK, 0), at(third, 9, 0));
        PB_WaSignReq early = sign(PB_WaType.WA_END_WORK, 1);
        // 0.0027° of latitude at about 111 km per degree is about 300 m, which the early-list row
        // and the map must show as 300.
        early.person_wa_sign.position.latitude = OFFICE_LAT + 0.0027;
        AttendanceHandlers.signAt(server, 20003, early, at(third, 17, 0));
        PB_WaSignReq away = sign(PB_WaType.WA_BEGIN_WORK, 0);
        // 0.045° ≈ 5 km, well beyond the 300 m sign, and marked as field personnel.
        away.person_wa_sign.position.latitude = OFFICE_LAT + 0.045;
        away.person_wa_sign.out_type = PB_WaOutType.WA_OUT_FIELD_PERSONNEL;
        AttendanceHandlers.signAt(server, 20003, away, at(c.getTimeInMillis(), 9, 0));
        // c moves from the 4th to the 6th, the day taken out of the rule below.
        c.add(Calendar.DAY_OF_MONTH, 2);
        // The rule object held by the server is edited in place, so the report sees the changed
        // days at once.
        JsonObject rule = AttendanceHandlers.rules(server).get(0);
        // days keeps the original array for the restore in finally; workDays is the copy that gets
        // edited.
        JsonArray days = rule.getAsJsonArray("days"), workDays = new JsonArray();
        workDays.addAll(days);
        // DAY_OF_WEEK runs 1 (Sunday) to 7; minus one gives 0 to 6. For example, a Wednesday (4)
        // removes 3. If the value is not in the array, nothing is removed.
        workDays.remove(new JsonPrimitive(c.get(Calendar.DAY_OF_WEEK) - 1));
        rule.add("days", workDays);
        AttendanceHandlers.signAt(server, 20001, sign(PB_WaType.WA_BEGIN_WORK, 0), at(c.getTimeInMillis(), 9, 0));
        // 09:00 to 16:00 is the 7 hours the overtime list must show.
        AttendanceHandlers.signAt(server, 20001, sign(PB_WaType.WA_END_WORK, 1), at(c.getTimeInMillis(), 16, 0));
        try {
            // try/finally restores the rule and removes the seeded signs even when an assertion
            // fails.
            openMonthReport(main, third);
        } finally { // the other tests list these people's days on rule 401's days
            rule.add("days", days);
            // From the 3rd's midnight plus four days, which covers 20001's signs on the 6th. The
            // other two ranges cover the 3rd and 4th.
            AttendanceHandlers.unsign(server, 20001, third, third + 4 * DAY);
            AttendanceHandlers.unsign(server, 20002, third, third + 2 * DAY);
            AttendanceHandlers.unsign(server, 20003, third, third + 2 * DAY);
        }
    }

    /**
     * Opens rule 401's month report straight from its extras, the way a record's month heading
     * starts it.
     */
    private static void openMonthReport(Activity main, long third) throws Exception {
        Intent intent = new Intent(main, MonthReportActivity.class);
        intent.putExtra("date", third);
        intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, false);
        intent.putExtra("serverid", 401L);
        Activity month = Robolectric.buildActivity(MonthReportActivity.class, intent).setup().get();
        final ListView members = ((PullListView) month.findViewById(R.id.pull)).getRefreshableView();
        waitFor("the members' rows", new Callable<Boolean>() {
            public Boolean call() {
                // At least three member rows; only the first three are checked.
                return members.getAdapter() != null && members.getAdapter().getCount() >= 3;
            }
        });
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            names.add(texts(members.getAdapter().getView(i, null, members)).trim());
        }
        // Rows are expected in this order, and openMember checks the pids 20001, 20002 and 20003.
        assertEquals("[张三, 李四, 王五]", names.toString());

        Activity zs = openMember(members, 0, 20001);
        assertEquals("1次", ((TextView) zs.findViewById(R.id.extra_times)).getText().toString());
        // The 6th is not a work day after the rule edit, so its 16:00 sign-out counts as overtime,
        // not as a normal or early day.
        assertEquals("正常0天", ((TextView) zs.findViewById(R.id.normal_times)).getText().toString());
        assertEquals("[]", counted(zs).toString());
        zs.findViewById(R.id.extra_times).performClick();
        Intent extra = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity overtime = Robolectric.buildActivity(AppStartTest.classOf(extra), extra).setup().get();
        final ListView extraSigns = ((PullListView) overtime.findViewById(R.id.pull)).getRefreshableView();
        waitFor("张三's overtime signs listed", new Callable<Boolean>() {
            public Boolean call() {
                return extraSigns.getAdapter() != null && extraSigns.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, extraSigns.getAdapter().getCount()); // his sign-in and sign-out of the 6th, one record
        String listed = texts(extraSigns.getAdapter().getView(0, null, extraSigns));
        assertTrue(listed, listed.contains("09:00") && listed.contains("16:00") && listed.contains("7小时"));

        Activity ls = openMember(members, 1, 20002);
        assertEquals("正常1天", ((TextView) ls.findViewById(R.id.normal_times)).getText().toString());
        // Person 20002's single on-time day shows the perfect-attendance image; 20003's report
        // below hides it.
        assertEquals(View.VISIBLE, ls.findViewById(R.id.prefect_img).getVisibility());
        Activity ww = openMember(members, 2, 20003);
        assertEquals("正常0天", ((TextView) ww.findViewById(R.id.normal_times)).getText().toString());
        assertEquals(View.GONE, ww.findViewById(R.id.prefect_img).getVisibility());
        // counts() and counted() each build a fresh row view from adapter position 0, so the index
        // of a text in shown picks the matching child in rows.
        ViewGroup rows = counts(ww);
        List<String> shown = counted(ww);
        assertEquals(3, shown.size());
        assertTrue(shown.toString(), shown.contains("早退 1次") && shown.contains("下班未签退 1次") && shown.contains("外勤 1次"));

        rows.getChildAt(shown.indexOf("早退 1次")).performClick();
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity earlyList = Robolectric.buildActivity(AppStartTest.classOf(list), list).setup().get();
        final ListView signs = ((PullListView) earlyList.findViewById(R.id.pull)).getRefreshableView();
        waitFor("王五's early sign-out listed", new Callable<Boolean>() {
            public Boolean call() {
                return signs.getAdapter() != null && signs.getAdapter().getCount() > 0;
            }
        });
        View sign = signs.getAdapter().getView(0, null, signs);
        String row = texts(sign);
        assertTrue(row, row.contains("300米") && row.contains("17:00"));
        // The map starts asynchronously after the tap, so the test waits for an Intent to be
        // queued before building the activity.
        sign.findViewById(R.id.tv_location).performClick();
        waitFor("the map opened", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Activity map = Robolectric.buildActivity(MapActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("下班签退距离 300 米", ((TextView) map.findViewById(R.id.txt_range)).getText().toString());

        rows.getChildAt(shown.indexOf("外勤 1次")).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity out = Robolectric.buildActivity(AppStartTest.classOf(next), next).setup().get();
        // The out-of-range screen fills its count asynchronously; the test waits until 1次 is
        // shown.
        waitFor("the out-of-range list counting 1 外勤人员", new Callable<Boolean>() {
            public Boolean call() {
                View personnel = out.findViewById(R.id.outside_personnnel_txt);
                return personnel != null && "1次".contentEquals(((TextView) personnel).getText());
            }
        });
    }

    /** The count rows of a member's report. */
    private static ViewGroup counts(Activity report) {
        ListView counts = (ListView) report.findViewById(android.R.id.list);
        // Exactly one list item; its container holds all of a member's count rows, one child per
        // exception type.
        assertEquals(1, counts.getAdapter().getCount());
        return (ViewGroup) counts.getAdapter().getView(0, null, counts).findViewById(R.id.container);
    }

    /** The texts of the count rows of a member's report. */
    private static List<String> counted(Activity report) {
        ViewGroup rows = counts(report);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(texts(rows.getChildAt(i)).replaceAll("\\s+", " ").trim());
        }
        return shown;
    }

    /** Taps the month report's row and opens the member's report as the tap starts it. */
    private static Activity openMember(ListView members, int row, long pid) {
        // The tap uses the row's freshly built view, its position and id 0; the app's click
        // handler must start PersonalReportActivity with the member's pid.
        members.performItemClick(members.getAdapter().getView(row, null, members), row, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalReportActivity.class, AppStartTest.classOf(intent));
        assertEquals(pid, intent.getLongExtra("pid", -1));
        return Robolectric.buildActivity(PersonalReportActivity.class, intent).setup().get();
    }

    // ---------------------------------------------------------------- helpers

    /** A sign of rule 401's slot at the office. */
    private static PB_WaSignReq sign(PB_WaType type, int index) {
        // Each call builds new objects, so callers can change the position or out_type of one sign
        // without affecting another. Slot 0 is sign-in and slot 1 sign-out of rule 401.
        PB_WaPersonSign s = new PB_WaPersonSign();
        s.id = 401L;
        s.index = index;
        s.type = type;
        PB_WaPosition p = new PB_WaPosition();
        p.latitude = OFFICE_LAT;
        p.longitude = OFFICE_LON;
        p.address = "公司总部";
        s.position = p;
        PB_WaSignReq req = new PB_WaSignReq();
        req.person_wa_sign = s;
        return req;
    }

    /**
     * Sets hour and minute in the default time zone and keeps the day's seconds and milliseconds,
     * which are zero for a day start; for example, at(third, 17, 0) is 17:00 on the 3rd.
     */
    private static long at(long day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    /** The records screen as the app starts it; the day rows once count days are listed. */
    private static List<View> openHistory(Activity from, final int count) throws Exception {
        // The launcher only starts the Intent; the test builds the activity from it itself.
        AttendanceHistoryLauncher.startHistory(from);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity history = Robolectric.buildActivity(AppStartTest.classOf(intent), intent).setup().get();
        final ListView list = ((PullListView) history.findViewById(R.id.pull)).getRefreshableView();
        final List<View> days = new ArrayList<View>();
        waitFor("the listed days", new Callable<Boolean>() {
            public Boolean call() {
                // The callable runs on each poll, so the list is rebuilt from scratch every time.
                days.clear();
                ListAdapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    View row = adapter.getView(i, null, list);
                    // Rows without a date_layout are skipped, so only day rows are counted, and
                    // the tappable date_layout is returned rather than the whole row.
                    if (row != null && row.findViewById(R.id.date_layout) != null) {
                        days.add(row.findViewById(R.id.date_layout));
                    }
                }
                return days.size() >= count;
            }
        });
        // More days than expected fail here instead of passing the >= wait.
        assertEquals(count, days.size());
        return days;
    }

    /** Taps a listed day and opens the day's record as the tap starts it. */
    private static MyAttendanceHistoryDetailActivity openDay(View day, long date) {
        day.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the day's record did not start", intent);
        assertEquals(MyAttendanceHistoryDetailActivity.class, AppStartTest.classOf(intent));
        assertEquals(date, intent.getLongExtra("date", -1));
        // The day record must be opened for rule 401.
        assertEquals(401, intent.getLongExtra("serverid", -1));
        return Robolectric.buildActivity(MyAttendanceHistoryDetailActivity.class, intent).setup().get();
    }

    /** The texts of each sign row of the day's record, once count rows show. */
    private static List<String> rows(MyAttendanceHistoryDetailActivity day, final int count) throws Exception {
        final LinearLayout signs = (LinearLayout) day.findViewById(R.id.ll_sign_layout);
        waitFor("the day's sign rows", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for at least count rows; the exact count is checked after collection.
                return signs.getChildCount() >= count;
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < signs.getChildCount(); i++) {
            rows.add(texts(signs.getChildAt(i)));
        }
        assertEquals(rows.toString(), count, rows.size());
        return rows;
    }

    private static String texts(View v) {
        // Hidden views contribute no text, so labels that are GONE or INVISIBLE never match the
        // checks.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // The trailing space keeps neighbouring texts apart; callers trim or collapse it.
            return ((TextView) v).getText() + " ";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 20-second limit for each wait.
        long end = System.currentTimeMillis() + 20000;
        // Stops early if the app recorded a crash in AppStartTest.crash, so the failure reports
        // the real cause instead of a timeout.
        while (System.currentTimeMillis() < end && AppStartTest.crash == null) {
            // Runs pending main-looper work before each check, so posted UI updates have been
            // applied.
            idle();
            if (condition.call()) {
                return;
            }
            // The 50 ms pause gives background threads and server responses time to progress
            // between polls.
            Thread.sleep(50);
        }
        // A crash is rethrown with the crash attached, naming what the test was waiting for.
        if (AppStartTest.crash != null) {
            throw new AssertionError("crashed while waiting for " + what, AppStartTest.crash);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
