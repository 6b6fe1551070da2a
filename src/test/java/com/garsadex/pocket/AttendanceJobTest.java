/*
 * Runs the attendance screens under Robolectric against a MoaServer started from data.json, unless
 * the moa.server property already names one, and checks what AttendanceHandlers reads back from
 * the server. The tests share the server's state and run in name order, so each one's counts rest
 * on the signs and rule changes made before it: the out-of-range sign-in of 20003, the sign-ins of
 * 20001 and 20002, the rule edit and the new rule, the sign-outs of 20002 and 20003, and last the
 * deletion and restore of both rules. Location comes through the LocationManager shadow as points
 * north of the office. Every wait goes through waitFor, which calls AppStartTest.idle, polls a
 * condition for up to 20 s and fails early once AppStartTest.crash is set.
 */
package com.garsadex.pocket;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.moaserver.AttendanceHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignResult;
import com.garsadex.pocket.protobuf.PB_WaSignTimeType;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.subscribe.func.ReportMainActivity;
import com.garsadex.pocket.subscribe.func.attendance_analysis.AttendanceAnalysisActivity;
import com.garsadex.pocket.workattendance.activity.AttendanceAnalysisDetailActivity;
import com.garsadex.pocket.workattendance.activity.SettingAPPActivity;
import com.garsadex.pocket.workattendance.activity.TwiceAttendActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;
import com.garsadex.pocket.mine.activity.RestoreWorkAttendanceActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceDeleteListActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceDetailActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceDetailSignActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceSettingActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceUnNormalActivity;
import com.garsadex.pocket.workattendance.activity.WorkattendanceOutsideWriteResult;
import com.garsadex.pocket.workattendance.fragment.WorkAttendanceUseTimeFragment;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.pocket.workattendance.wedgit.SignInItemLayout;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SelectTimeDialog;
import com.garsadex.procuratorate.R;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attendance (workattendance): signing in for the day. The attendance rule 401 of data.json
 * (place 公司总部, 500 m, sign-in slot all day) applies to everyone; the screen syncs today's
 * attendance (17/4), the sign (17/5) is stored by the server stand-in. 张三, its creator, changes
 * it in 考勤管理 (300 m, sign-out at 12:00; 17/7) after his sign-in; the last test (by name) signs
 * 李四 out by the changed rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AttendanceJobTest {
    /**
     * The point every location is offset from, northward only. At about 111 km per degree of
     * latitude the offsets used below come to: 0.0005° ≈ 56 m, 0.0036° ≈ 400 m and 0.045° ≈ 5 km,
     * measured against the rule's 500 m and its later 300 m.
     */
    private static final double OFFICE_LAT = 39.9087;
    private static final double OFFICE_LON = 116.3975;
    /**
     * Stays null when another class has already set moa.server; this class then neither starts nor
     * closes a server.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("moa.server") == null) {
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Only a server this class started is closed, and only then is the property cleared, so a
        // server started elsewhere keeps running.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    /** 张三 opens the attendance screen as the apps tab does, and signs in at the office. */
    @Test
    public void signInOnTheAttendanceScreenIsStoredAndShownSigned() throws Exception {
        Activity main = logInAs("13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // Location is granted and enabled before the screen opens, and the cache is emptied so the
        // wait in takeFix sees only this test's location.
        LocationManager locations = allowLocation();
        LocationCache.getInstance().clear();

        final LinearLayout rows = openRows(main);
        // Row 0 of the screen is the sign-in slot; the sign-out slot, when shown, is row 1.
        SignInItemLayout first = (SignInItemLayout) rows.getChildAt(0);
        final Button button = (Button) first.findViewById(R.id.btn_signin);
        assertTrue("the sign-in button is not enabled", button.isEnabled());
        assertEquals("签到", button.getText().toString());

        // 0.0005° north is about 56 m from the office, inside the rule's 500 m, so the sign must
        // be a success.
        takeFix(locations, OFFICE_LAT + 0.0005, OFFICE_LON);

        button.performClick();
        // The row is read afresh on every poll instead of being kept from before the click.
        waitFor("the screen to show the sign", new Callable<Boolean>() {
            public Boolean call() {
                SignInItemLayout row = (SignInItemLayout) rows.getChildAt(0);
                TextView signed = row == null ? null : (TextView) row.findViewById(R.id.tv_signed);
                return signed != null && signed.getVisibility() == View.VISIBLE && "已签到".contentEquals(signed.getText());
            }
        });

        // The server must hold exactly one sign for 20001: under rule 401, a begin-work success at
        // the given latitude, to within 1e-9.
        List<JsonObject> signs = AttendanceHandlers.signs(server, 20001);
        assertEquals(1, signs.size());
        JsonObject sign = signs.get(0);
        assertEquals(401, sign.get("rule").getAsLong());
        assertEquals(PB_WaType.WA_BEGIN_WORK.name(), sign.get("type").getAsString());
        assertEquals(PB_WaSignResult.WA_SIGN_SUCCESS.name(), sign.get("result").getAsString());
        assertEquals(OFFICE_LAT + 0.0005, sign.get("latitude").getAsDouble(), 1e-9);

        SignInItemLayout row = (SignInItemLayout) rows.getChildAt(0);
        TextView time = (TextView) row.findViewById(R.id.tv_signin_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertFalse(time.getText().toString().isEmpty());
        // Once signed, the row shows its time and hides its button.
        assertEquals("the sign-in button still shows", View.GONE, row.findViewById(R.id.btn_signin).getVisibility());

        // 考勤 opened again shows the sign, at its time, from the day kept on the phone
        final String at = time.getText().toString();
        // openRows builds a new attendance screen, which must show the sign without a new one
        // being made.
        final LinearLayout again = openRows(main);
        waitFor("考勤 opened again to show the sign-in at " + at, () -> {
            TextView signed = (TextView) again.getChildAt(0).findViewById(R.id.tv_signed);
            return signed.getVisibility() == View.VISIBLE && "已签到".contentEquals(signed.getText())
                    && at.contentEquals(((TextView) again.getChildAt(0).findViewById(R.id.tv_signin_time)).getText());
        });

        // 考勤提醒 (the screen's 自动签到 row): his first reminder, turned on, is kept; with no network a time
        // picked for it is refused, and the reminder stays on
        final Activity attendance = (Activity) again.getContext();
        // Tapping the image of the first reminder row turns that reminder on.
        reminders(attendance).getChildAt(0).findViewById(R.id.linear_remind_img).performClick();
        // A one-element array lets the lambda hand back the rows of the screen it reopened.
        final LinearLayout[] kept = {null};
        // Each poll opens 考勤提醒 again and keeps its rows; the wait ends when the first row's time
        // text shows, which is how an enabled reminder looks.
        waitFor("考勤提醒 opened again to show the reminder on", () -> (kept[0] = reminders(attendance))
                .getChildAt(0).findViewById(R.id.linear_remind_txt).getVisibility() == View.VISIBLE);
        android.net.NetworkInfo network = ((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The network is off only around the time pick and is turned back on right after, so the
        // later steps and tests have a network again.
        shadowOf(network).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        kept[0].getChildAt(0).findViewById(R.id.linear_remind_txt).performClick();
        // The latest dialog is the time picker; its 确认 submits the time while offline.
        AddressBookJobTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
        shadowOf(network).setConnectionStatus(android.net.NetworkInfo.State.CONNECTED);
        // The time text still showing means the refused change left the reminder on.
        assertEquals("the reminder went off", View.VISIBLE, kept[0].getChildAt(0).findViewById(R.id.linear_remind_txt).getVisibility());
    }

    /** 考勤提醒, opened from the attendance screen's 自动签到 row: its reminder rows, once loaded. */
    private static LinearLayout reminders(Activity attendance) throws Exception {
        // Tapping the 自动签到 row starts SettingAPPActivity; its intent is taken from the attendance
        // activity's shadow and built.
        attendance.findViewById(R.id.auto_sign_layout).performClick();
        final LinearLayout rows = (LinearLayout) Robolectric.buildActivity(SettingAPPActivity.class,
                shadowOf(attendance).getNextStartedActivity()).setup().get().findViewById(R.id.container);
        // The reminder rows are filled after the screen opens, so their count is polled.
        waitFor("考勤提醒 listing the reminders", () -> rows.getChildCount() > 0);
        return rows;
    }

    /**
     * 张三 opens 考勤管理 by the title's 管理, opens his rule (its 应用部门 chooser keeps its own department
     * choosable), is refused a save without a repeat day,
     * changes it to 300 m and 09:00 to 12:00 (after the sign-ins of the tests before, by name).
     */
    @Test
    public void whenTheCreatorSavesAChangedRuleTheStandInKeepsIt() throws Exception {
        Activity first = logInAs("13800000001", "zs123456");
        final WorkAttendanceActivity screen = Robolectric.buildActivity(WorkAttendanceActivity.class,
                new Intent(first, WorkAttendanceActivity.class)).setup().get();
        // 管理 shows for the attendance admin, 统计 for the rule's creator (the sync stored his rule);
        // 考勤管理 lists the rule he created (its place), from the stand-in's list
        waitFor("the title's 管理 and 统计", new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.view_title_right2).getVisibility() == View.VISIBLE
                        && screen.findViewById(R.id.view_title_right).getVisibility() == View.VISIBLE;
            }
        });
        // 统计 opens the list of the rules he may look at (the sync told the app he may)
        screen.findViewById(R.id.view_title_right).performClick();
        // getNextStartedActivity removes each intent it returns, so the poll drops other intents
        // until one carries LOOK_MODE as action_mode; that screen itself is never built.
        waitFor("统计 to open the look list", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(screen).getNextStartedActivity();
                return next != null && next.getSerializableExtra("action_mode") == WorkAttendanceSettingActivity.AttendanceMode.LOOK_MODE;
            }
        });
        screen.findViewById(R.id.view_title_right2).performClick();
        // The controller is kept so that newIntent can later hand the screen what the department
        // chooser would return.
        final org.robolectric.android.controller.ActivityController<WorkAttendanceSettingActivity> managing =
                Robolectric.buildActivity(WorkAttendanceSettingActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        final WorkAttendanceSettingActivity manage = managing.get();
        // A one-element array, so the lambdas can store the index of the row they found.
        final int[] at = {-1};
        waitFor("考勤管理 does not list the rule at 公司总部", new Callable<Boolean>() {
            public Boolean call() {
                android.widget.ListView list = listIn(manage.getWindow().getDecorView());
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (AppStartTest.hasText(list.getAdapter().getView(i, null, list), "公司总部")) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        android.widget.ListView list = listIn(manage.getWindow().getDecorView());
        // A freshly built row view is passed with its position and the list's id for it, as a real
        // tap would.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getItemIdAtPosition(at[0]));
        final TwiceAttendActivity edit = Robolectric.buildActivity(TwiceAttendActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertFalse("the rule's edit screen closed", edit.isFinishing());
        // Before the change the deviation form reads 500米, the rule as data.json gives it.
        assertEquals("500米", ((TextImageNormalForm) edit.findViewById(R.id.linear_attendance_deviation)).getValue());
        // 应用部门: the rule's own department, unchecked, stays choosable (not 已创建 as another rule's)
        edit.findViewById(R.id.linear_attendance_dept).performClick();
        final org.robolectric.android.controller.ActivityController<CommonChooseActivity> depts =
                RosterAdminJobTest.open(CommonChooseActivity.class);
        // The chooser hides txt_null_fresh once it has loaded the departments' status.
        waitFor("the chooser did not load the departments' status",
                () -> depts.get().findViewById(R.id.txt_null_fresh).getVisibility() == View.GONE);
        ((View) WorkReportJobTest.companyRow(depts.get()).getParent()).findViewById(R.id.check_choose).performClick();
        // Pausing and resuming redraws the chooser, after which the company row must still read
        // just the company's name.
        depts.pause().resume();
        assertEquals("示例贸易有限公司", WorkReportJobTest.companyRow(depts.get()).getText().toString());
        // The chooser is closed without a choice, so the rule's departments are left as they were.
        depts.get().finish();

        // no repeat day chosen: refused on the screen, nothing sent
        edit.findViewById(R.id.linear_attendance_repeat).performClick();
        Intent days = shadowOf(edit).getNextStartedActivity();
        // The repeat-day screen's intent carries all 7 week days in select_pos; they are kept to
        // be sent back later.
        ArrayList<Parcelable> weekDays = days.getParcelableArrayListExtra("select_pos");
        assertEquals(7, weekDays.size());
        // An empty select_pos, returned as that screen's result, leaves the rule with no repeat
        // day.
        shadowOf(edit).receiveResult(days, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("select_pos", new ArrayList<Parcelable>()).putExtra("exclude_date", new long[0])
                .putParcelableArrayListExtra("define_pos", new ArrayList<Parcelable>()));
        edit.findViewById(R.id.view_title_right).performClick();
        idle();
        // The save must be refused by a toast, and the server's rule 401 must still be at version
        // 1, so nothing was sent.
        assertTrue("no 请选择重复时间", AppStartTest.hasText(ShadowToast.getLatestToast().getView(), "请选择重复时间"));
        assertEquals(1, rule(401).get("version").getAsInt());

        // every day again, 300 m, 09:00 to 12:00; saved to the stand-in
        edit.findViewById(R.id.linear_attendance_repeat).performClick();
        // All 7 days are returned this time, so the save below can go through.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("select_pos", weekDays).putExtra("exclude_date", new long[0])
                .putParcelableArrayListExtra("define_pos", new ArrayList<Parcelable>()));
        edit.findViewById(R.id.linear_attendance_deviation).performClick();
        // Deviation choice 0 comes back as 300 m in the saved rule, as asserted below; choice 2
        // further down comes back as 1000 m.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("select_pos", 0).putExtra("custon_deciation", 0));
        LinearLayout times = (LinearLayout) edit.findViewById(R.id.container);
        // Child 0 of the time rows is the sign-in time and child 1 the sign-out time; each is set
        // through its picker dialog.
        pickTime(times.getChildAt(0), "09:00");
        pickTime(times.getChildAt(1), "12:00");
        edit.findViewById(R.id.view_title_right).performClick();
        // Each accepted save raises the rule's version on the server, so version 2 marks the first
        // change that went through.
        waitFor("the changed rule on the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return rule(401).get("version").getAsInt() == 2;
            }
        });
        JsonObject changed = rule(401);
        assertEquals(300, changed.get("deviation").getAsDouble(), 0);
        // Slot 1 is the sign-out, now late at 12:00, and slot 0 the sign-in at 09:00.
        assertEquals("12:00", changed.getAsJsonArray("slots").get(1).getAsJsonObject().get("late").getAsString());
        assertEquals("09:00", changed.getAsJsonArray("slots").get(0).getAsJsonObject().get("late").getAsString());
        assertEquals(7, changed.getAsJsonArray("days").size());

        // 考勤管理's 新建考勤: a place on the map, the department 示例贸易有限公司 in the chooser, then
        // 设置考勤时间 lists his rule, whose times seed the new one; saved, the stand-in keeps it
        manage.findViewById(R.id.new_workattendance).performClick();
        // The map screen's result is one string whose second field is the latitude:
        // "116.3100,39.9800,…" gives the 39.98 asserted below.
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("location", "116.3100,39.9800,西区办公室"));
        // The next screen is the department chooser; only its class is checked, and it is never
        // built.
        assertEquals(CommonChooseActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        // Instead of driving the chooser, group 3001 is added to the application's pending groups,
        // and the manage screen gets a new intent with has_choose_type 1 as the chooser's return.
        // The new rule's gids then read [3001].
        MoaApplication.getInstance2().getPendingGroups().add(new GroupService2().getGroup(3001L));
        managing.newIntent(new Intent(manage, WorkAttendanceSettingActivity.class).putExtra("has_choose_type", 1));
        final android.widget.ListView[] seeds = {null};
        waitFor("设置考勤时间 listing his rule", new Callable<Boolean>() {
            public Boolean call() {
                android.support.v4.app.Fragment f = manage.getSupportFragmentManager().findFragmentById(R.id.frg_container);
                // The fragment is looked up on every poll, because it replaces the list only after
                // the new intent has been handled.
                seeds[0] = f instanceof WorkAttendanceUseTimeFragment ? ((WorkAttendanceUseTimeFragment) f).listView : null;
                return seeds[0] != null && seeds[0].getCount() == 1;
            }
        });
        // Picking the one existing rule seeds the new rule's times from it, so the new rule gets
        // the same 2 slots and 7 days.
        seeds[0].performItemClick(seeds[0].getAdapter().getView(0, null, seeds[0]), 0, seeds[0].getItemIdAtPosition(0));
        TwiceAttendActivity create = Robolectric.buildActivity(TwiceAttendActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        create.findViewById(R.id.view_title_right).performClick();
        waitFor("the new rule on the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return AttendanceHandlers.rules(server).size() == 2;
            }
        });
        // Index 1 is the rule just made; index 0 is still rule 401.
        JsonObject made = AttendanceHandlers.rules(server).get(1);
        assertEquals(20001, made.get("create_pid").getAsLong());
        assertEquals("[3001]", made.get("gids").toString());
        assertEquals("西区办公室", made.getAsJsonObject("position").get("address").getAsString());
        assertEquals(39.98, made.getAsJsonObject("position").get("latitude").getAsDouble(), 1e-9);
        assertEquals(2, made.getAsJsonArray("slots").size());
        assertEquals(7, made.getAsJsonArray("days").size());
        // back on 设置考勤时间, its 取消 opens 考勤管理 from the phone's rules (the stand-in pushed the change,
        // the app synced them): the new rule opens in this session, and its change (1000 m) is kept
        manage.findViewById(R.id.view_title_left2).performClick();
        final org.robolectric.android.controller.ActivityController<WorkAttendanceSettingActivity> local =
                Robolectric.buildActivity(WorkAttendanceSettingActivity.class, shadowOf(manage).getNextStartedActivity()).setup();
        // Counts polls; every 10th poll that still lacks the row pauses and resumes the screen, so
        // it reads the phone's rules again.
        final int[] tries = {0};
        waitFor("考勤管理 listing the new rule from the phone", () -> {
            // Reset on every poll, so a row seen once and then gone does not count.
            at[0] = -1;
            android.widget.ListView rules = listIn(local.get().getWindow().getDecorView());
            for (int i = 0; rules != null && rules.getAdapter() != null && i < rules.getAdapter().getCount(); i++) {
                // The index ends at the last row holding the address.
                at[0] = AppStartTest.hasText(rules.getAdapter().getView(i, null, rules), "西区办公室") ? i : at[0];
            }
            if (at[0] < 0 && ++tries[0] % 10 == 0) {
                local.pause().resume();
            }
            return at[0] >= 0;
        });
        list = listIn(local.get().getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getItemIdAtPosition(at[0]));
        TwiceAttendActivity edit2 = Robolectric.buildActivity(TwiceAttendActivity.class,
                shadowOf(local.get()).getNextStartedActivity()).setup().get();
        // The edit screen finishing at once would mean the phone could not open the new rule.
        assertFalse("the new rule's edit screen closed (数据错误)", edit2.isFinishing());
        edit2.findViewById(R.id.linear_attendance_deviation).performClick();
        shadowOf(edit2).receiveResult(shadowOf(edit2).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("select_pos", 2).putExtra("custon_deciation", 0));
        edit2.findViewById(R.id.view_title_right).performClick();
        // The new rule's own version reaches 2 after this first change.
        waitFor("the new rule's change on the stand-in", () -> rule(made.get("id").getAsLong()).get("version").getAsInt() == 2);
        assertEquals(1000, rule(made.get("id").getAsLong()).get("deviation").getAsDouble(), 0);
        // 管理 again: 考勤管理 lists the new rule, from the stand-in's list
        screen.findViewById(R.id.view_title_right2).performClick();
        final WorkAttendanceSettingActivity again = Robolectric.buildActivity(WorkAttendanceSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor("考勤管理 listing the rule at 西区办公室", new Callable<Boolean>() {
            public Boolean call() {
                android.widget.ListView list = listIn(again.getWindow().getDecorView());
                return list != null && AppStartTest.hasText(AddressBookJobTest.laidOut(again), "西区办公室");
            }
        });

        // 考勤分析 (the address book's 报表 → 订阅号 11) lists today, the day of the sign-ins of the tests before
        final AttendanceAnalysisActivity analysis = openAnalysis((LaunchActivity) first);
        at[0] = -1;
        // Today's midnight in local time; the analysis list's items are day starts as Long millis,
        // so today's row is the one equal to it.
        final java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        waitFor("考勤分析 listing today", new Callable<Boolean>() {
            public Boolean call() {
                android.widget.ListView days = listIn(analysis.getWindow().getDecorView());
                for (int i = 0; days != null && days.getAdapter() != null && i < days.getAdapter().getCount(); i++) {
                    if (Long.valueOf(today.getTimeInMillis()).equals(days.getAdapter().getItem(i))) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // today's row: the day's counts of rule 401, 张三 and 李四 signed in on time, 王五 out of range
        list = listIn(analysis.getWindow().getDecorView());
        list.getAdapter().getView(at[0], null, list).findViewById(R.id.date_layout).performClick();
        final Activity daySums = Robolectric.buildActivity(AttendanceAnalysisDetailActivity.class,
                shadowOf(analysis).getNextStartedActivity()).setup().get();
        // Two on time are the sign-ins of 20001 and 20002 and one out of range is that of 20003,
        // all made by the tests before.
        waitFor("考勤分析's day counting 2 on time, 1 out of range", () -> rowShows(daySums, R.id.tv_number_on_time, "2")
                && rowShows(daySums, R.id.tv_number_out_range, "1"));
        // 统计, the rule: its 考勤记录 lists today, whose sign-ins are 2 on time, 1 out of range
        screen.findViewById(R.id.view_title_right).performClick();
        final WorkAttendanceSettingActivity look = Robolectric.buildActivity(WorkAttendanceSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor("统计 listing the rule at 公司总部", () -> {
            android.widget.ListView rules = listIn(look.getWindow().getDecorView());
            for (int i = 0; rules != null && rules.getAdapter() != null && i < rules.getAdapter().getCount(); i++) {
                if (AppStartTest.hasText(rules.getAdapter().getView(i, null, rules), "公司总部")) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        list = listIn(look.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getItemIdAtPosition(at[0]));
        final Activity record = Robolectric.buildActivity(WorkAttendanceRecordActivity.class,
                shadowOf(look).getNextStartedActivity()).setup().get();
        // Polled until the record list has its first row, which is expected to be today.
        waitFor("考勤记录 listing today", () -> listIn(record.getWindow().getDecorView()).getAdapter().getCount() > 0);
        list = listIn(record.getWindow().getDecorView());
        list.getAdapter().getView(0, null, list).findViewById(R.id.date_layout).performClick();
        final Activity day = Robolectric.buildActivity(WorkAttendanceDetailActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        waitFor("the day's record counting 2 on time, 1 out of range", () -> rowShows(day, R.id.txt_on_time, "2人")
                && rowShows(day, R.id.txt_out_location, "1人"));
        // the sign-ins' 2人 on time: 正常签到 lists 张三 and 李四; no one's sign-out is missed while it can be made (till 23:59)
        list = listIn(day.getWindow().getDecorView());
        // Every row with a no-sign count must read 0人, and the row whose on-time count is 2人 is
        // tapped to open its list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.txt_no_sign) != null) {
                assertEquals("0人", ((TextView) row.findViewById(R.id.txt_no_sign)).getText().toString());
            }
            if (row.findViewById(R.id.txt_on_time) != null
                    && "2人".contentEquals(((TextView) row.findViewById(R.id.txt_on_time)).getText())) {
                row.findViewById(R.id.on_time).performClick();
            }
        }
        // This intent is kept so the same list can be opened a second time below.
        Intent onTimeList = shadowOf(day).getNextStartedActivity();
        final Activity onTime = Robolectric.buildActivity(WorkAttendanceDetailSignActivity.class, onTimeList).setup().get();
        waitFor("正常签到 listing 张三 and 李四", () -> {
            android.widget.ListView signed = listIn(onTime.getWindow().getDecorView());
            return signed.getAdapter().getCount() == 2 && AppStartTest.hasText(signed.getAdapter().getView(0, null, signed), "张三")
                    && AppStartTest.hasText(signed.getAdapter().getView(1, null, signed), "李四");
        });
        assertTrue(AppStartTest.hasText(onTime.getWindow().getDecorView(), "正常签到(2)"));
        // 张三's row opens the map at his sign's place
        android.widget.ListView signs = listIn(onTime.getWindow().getDecorView());
        // Row 0 is the first account's sign.
        signs.performItemClick(signs.getAdapter().getView(0, null, signs), 0, 0);
        Intent where = shadowOf(onTime).getNextStartedActivity();
        // ApprovalJobTest.find digs the MapView out of the map screen, and its map's camera is
        // read.
        final com.amap.api.maps.AMap map = ApprovalJobTest.find(Robolectric.buildActivity(com.garsadex.pocket.map.MapActivity.class, where).setup().get()
                .getWindow().getDecorView(), com.amap.api.maps.MapView.class).getMap();
        // The camera must end on the first account's sign, at OFFICE_LAT + 0.0005, to within 1e-9.
        waitFor("the map at 张三's sign", () -> map.getCameraPosition() != null
                && Math.abs(map.getCameraPosition().target.latitude - OFFICE_LAT - 0.0005) < 1e-9);
        // opened again, its right tab tapped before the left tab's first page came: that tab lists the latest first
        org.robolectric.android.controller.ActivityController<WorkAttendanceDetailSignActivity> opening =
                Robolectric.buildActivity(WorkAttendanceDetailSignActivity.class, onTimeList).create();
        // Only create has run when the right tab is tapped; start, postCreate, resume and visible
        // follow, so the tap lands before the left tab's first page has come.
        opening.get().findViewById(R.id.radio_right_button).performClick();
        final Activity latest = opening.start().postCreate(null).resume().visible().get();
        waitFor("the right tab listing 李四, then 张三", () -> {
            android.widget.ListView signed = listIn(latest.getWindow().getDecorView());
            // Footer views are subtracted, so only the two sign rows are counted.
            return signed.getCount() - signed.getFooterViewsCount() == 2 && AppStartTest.hasText(signed.getAdapter().getView(0, null, signed), "李四")
                    && AppStartTest.hasText(signed.getAdapter().getView(1, null, signed), "张三");
        });
    }

    /**
     * 张三 deletes both rules (a rule in 考勤管理 → 删除考勤 → 是; last by name, after the signs under them);
     * 我 → 管理企业 → 找回企业数据 → 已删除考勤 lists them; 恢复 brings back 西区办公室's rule (示例贸易有限公司),
     * then 公司总部's (示例贸易有限公司、销售部) is refused: its company is held again.
     */
    @Test
    public void whenTheRulesAreDeletedTheAdminRestoresThemFromRetrieveData() throws Exception {
        Activity main = logInAs("13800000001", "zs123456");
        WorkAttendanceActivity screen = Robolectric.buildActivity(WorkAttendanceActivity.class,
                new Intent(main, WorkAttendanceActivity.class)).setup().get();
        // Deletes both rules in turn; the server must then hold none.
        deleteRule(screen, "公司总部");
        deleteRule(screen, "西区办公室");
        assertTrue(AttendanceHandlers.rules(server).isEmpty());

        // openCompany opens 管理企业, whose 找回企业数据 entry is tapped.
        RosterAdminJobTest.openCompany(main).get().findViewById(R.id.retrieve_data).performClick();
        RosterAdminJobTest.open(com.garsadex.pocket.mine.activity.RetrieveDataActivity.class).get()
                .findViewById(R.id.workattendance_deleted).performClick();
        final WorkAttendanceDeleteListActivity deleted = RosterAdminJobTest.open(WorkAttendanceDeleteListActivity.class).get();
        // Both rows must show, matched by their exact department titles, and the header must count
        // 2.
        waitFor("已删除考勤 listing both rules", () -> deletedRow(deleted, "示例贸易有限公司") >= 0
                && deletedRow(deleted, "示例贸易有限公司、销售部") >= 0
                && AppStartTest.hasText(deleted.getWindow().getDecorView(), "已删除考勤(2)"));

        RestoreWorkAttendanceActivity restore = restore(deleted, "示例贸易有限公司");
        // Waits for rule 402 to be back on the server and for the restore screen to finish.
        waitFor("西区办公室's rule kept again", () -> rule(402) != null && restore.isFinishing());
        // The restore screen's result is passed back to the list by hand, because these activities
        // were built apart; the list must then drop that row and count 1.
        shadowOf(deleted).receiveResult(restore.getIntent(),
                shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
        assertEquals(-1, deletedRow(deleted, "示例贸易有限公司"));
        assertTrue(AppStartTest.hasText(deleted.getWindow().getDecorView(), "已删除考勤(1)"));

        RestoreWorkAttendanceActivity refused = restore(deleted, "示例贸易有限公司、销售部");
        waitFor("所选部门已设置考勤规则 shown", () -> ShadowToast.getLatestToast() != null
                && AppStartTest.hasText(ShadowToast.getLatestToast().getView(), "所选部门已设置考勤规则"));
        // A refused restore keeps its screen open.
        assertFalse(refused.isFinishing());
        // Rule 401 stays absent after the refusal.
        assertNull(rule(401));
    }

    /** 考勤管理's rule at the address, 删除考勤 → 是, until its screen closes. */
    private static void deleteRule(WorkAttendanceActivity screen, String address) throws Exception {
        // 管理 shows only after the screen's sync, so it is polled before each deletion.
        waitFor("the title's 管理", () -> screen.findViewById(R.id.view_title_right2).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.view_title_right2).performClick();
        final WorkAttendanceSettingActivity manage = Robolectric.buildActivity(WorkAttendanceSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        final int[] at = {-1};
        waitFor("考勤管理 listing the rule at " + address, () -> {
            android.widget.ListView rules = listIn(manage.getWindow().getDecorView());
            for (int i = 0; rules != null && rules.getAdapter() != null && i < rules.getAdapter().getCount(); i++) {
                // The index ends at the last row holding the address, and stays -1 while none
                // does.
                at[0] = AppStartTest.hasText(rules.getAdapter().getView(i, null, rules), address) ? i : at[0];
            }
            return at[0] >= 0;
        });
        android.widget.ListView rules = listIn(manage.getWindow().getDecorView());
        rules.performItemClick(rules.getAdapter().getView(at[0], null, rules), at[0], rules.getItemIdAtPosition(at[0]));
        final TwiceAttendActivity edit = Robolectric.buildActivity(TwiceAttendActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        waitFor("删除考勤 on the rule", () -> edit.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.btn_delete).performClick();
        // The alert's positive button is the 是 that confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // The edit screen finishing is taken as the sign that the server accepted the deletion.
        waitFor("the rule's screen to close after 删除成功", edit::isFinishing);
    }

    /** The rule at the address in 考勤管理's or 统计's list, tapped: the screen it opens. */
    private static Activity openRule(final Activity rules, String address) throws Exception {
        final int[] at = {-1};
        waitFor("the list of rules showing " + address, () -> {
            android.widget.ListView l = listIn(rules.getWindow().getDecorView());
            for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                // Keeps the last row holding the address, as in deleteRule.
                at[0] = AppStartTest.hasText(l.getAdapter().getView(i, null, l), address) ? i : at[0];
            }
            return at[0] >= 0;
        });
        android.widget.ListView l = listIn(rules.getWindow().getDecorView());
        l.performItemClick(l.getAdapter().getView(at[0], null, l), at[0], l.getItemIdAtPosition(at[0]));
        // peekNextStartedActivity gives the class without using up the intent, and
        // getNextStartedActivity then takes it, so whatever screen the row opens is built.
        return Robolectric.buildActivity(AppStartTest.classOf(shadowOf(rules).peekNextStartedActivity()),
                shadowOf(rules).getNextStartedActivity()).setup().get();
    }

    /** 已删除考勤's row of the departments, or -1. */
    private static int deletedRow(Activity deleted, String depts) {
        // The list sits inside a PullListView and is reached through getRefreshableView.
        android.widget.ListView l = ((com.garsadex.pocket.uin.common.PullListView) deleted.findViewById(R.id.list)).getRefreshableView();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            View row = l.getAdapter().getView(i, null, l);
            // The title must match exactly, so a title naming one department does not match one
            // naming two.
            if (row != null && depts.contentEquals(((TextView) row.findViewById(R.id.dept_title_txt)).getText())) {
                return i;
            }
        }
        return -1;
    }

    /** The row's 恢复 in its menu, confirmed on the restore screen it opens. */
    private static RestoreWorkAttendanceActivity restore(Activity deleted, String depts) {
        android.widget.ListView l = ((com.garsadex.pocket.uin.common.PullListView) deleted.findViewById(R.id.list)).getRefreshableView();
        int at = deletedRow(deleted, depts);
        // The row's position also serves as its id.
        l.performItemClick(l.getAdapter().getView(at, null, l), at, at);
        // Tapping the row opens a menu dialog, and its 恢复 entry is tapped.
        assertTrue(WorkflowManageJobTest.tapRowView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "恢复"));
        RestoreWorkAttendanceActivity restore = Robolectric.buildActivity(RestoreWorkAttendanceActivity.class,
                shadowOf(deleted).getNextStartedActivityForResult().intent).setup().get();
        ((com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView) restore.findViewById(R.id.public_ll)).getBtn().performClick();
        return restore;
    }

    /** Whether a row of the screen's list shows the text in its view of the id. */
    private static boolean rowShows(Activity screen, int id, String text) {
        android.widget.ListView l = listIn(screen.getWindow().getDecorView());
        // Rows are built fresh from the adapter, and a view missing or not a TextView just does
        // not match.
        for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l).findViewById(id);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * After the change (the test before), 李四's sign-out on the screen 400 m from the office is
     * out of range, early or on time by 12:00 (he signed in in theSameSlotCannotBeSignedTwice).
     */
    @Test
    public void whenTheRuleIsChangedALaterSignOutIsJudgedByIt() throws Exception {
        Activity main = logInAs("13800000002", "ls123456");
        LocationManager locations = allowLocation();
        LocationCache.getInstance().clear();
        final LinearLayout rows = (LinearLayout) Robolectric.buildActivity(WorkAttendanceActivity.class,
                new Intent(main, WorkAttendanceActivity.class)).setup().get().findViewById(R.id.root_view);
        // Row 1 is the sign-out slot; it is polled until its button is shown and enabled.
        waitFor("the sign-out row enabled", new Callable<Boolean>() {
            public Boolean call() {
                View button = rows.getChildCount() < 2 ? null : rows.getChildAt(1).findViewById(R.id.btn_signin);
                return button != null && button.isEnabled() && button.getVisibility() == View.VISIBLE;
            }
        });
        // 0.0036° is about 400 m, inside the old 500 m but outside the changed 300 m, so the
        // sign-out must be out of range.
        shadowOf(locations).simulateLocation(fix(OFFICE_LAT + 0.0036, OFFICE_LON));
        idle();
        // The time is taken just before the tap, because the expected time type depends on it.
        long now = System.currentTimeMillis();
        rows.getChildAt(1).findViewById(R.id.btn_signin).performClick();
        // Two signs: the sign-in from theSameSlotCannotBeSignedTwice and this sign-out.
        waitFor("李四's sign-out on the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return AttendanceHandlers.signs(server, 20002).size() == 2;
            }
        });
        JsonObject out = AttendanceHandlers.signs(server, 20002).get(1);
        assertEquals(PB_WaType.WA_END_WORK.name(), out.get("type").getAsString());
        assertEquals(PB_WaSignRangeType.WA_RANGE_TYPE_OUT.name(), out.get("range").getAsString());
        // Only hour and minute are set, so noon keeps the current seconds and milliseconds.
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        // A tap at 11:59 expects WA_TIME_EARLY; one at 12:00 or later expects WA_TIME_ON.
        assertEquals((now >= noon.getTimeInMillis() ? PB_WaSignTimeType.WA_TIME_ON : PB_WaSignTimeType.WA_TIME_EARLY).name(),
                out.get("timeType").getAsString());
        // Out of range makes the result an exception whatever the time type.
        assertEquals(PB_WaSignResult.WA_SIGN_EXCEPTION.name(), out.get("result").getAsString());
        // 考勤 opened again shows the sign-out as an exception, at its time
        final LinearLayout again = openRows(main);
        // The server's sign time, formatted as the screen formats it, must match the row.
        final String at = com.garsadex.pocket.utils.TimeUtils.formatTime(out.get("time").getAsLong());
        waitFor("考勤 opened again to show 签退异常 at " + at, () -> {
            View row = again.getChildAt(again.getChildCount() - 1); // the last: a signed-out day shows the overtime row first
            return "签退异常".contentEquals(((TextView) row.findViewById(R.id.btn_signin)).getText())
                    && at.contentEquals(((TextView) row.findViewById(R.id.tv_signin_time)).getText());
        });

        // 李四 may not look at the rule: his 考勤分析 has no day
        final AttendanceAnalysisActivity analysis = openAnalysis((LaunchActivity) main);
        // Polled until the no-data text shows, because the list loads after the screen opens.
        waitFor("李四's 考勤分析 to show 暂无数据", new Callable<Boolean>() {
            public Boolean call() {
                return AppStartTest.hasText(analysis.getWindow().getDecorView(), analysis.getString(R.string.no_data));
            }
        });
    }

    /**
     * Overtime: 张三 takes today out of his rule's repeat days (after the signs of the tests before, by
     * name), then 王五 signs out on the screen, out of range, and his reason is kept with the sign-out (slot 1);
     * 统计's 考勤记录 opens today as an overtime day, whose 加班 counts the three who signed today and lists 王五.
     */
    @Test
    public void whenTheRuleLeavesTodayOutTodaysSignsAreOvertime() throws Exception {
        Activity first = logInAs("13800000001", "zs123456");
        final WorkAttendanceActivity screen = Robolectric.buildActivity(WorkAttendanceActivity.class,
                new Intent(first, WorkAttendanceActivity.class)).setup().get();
        // Calendar's DAY_OF_WEEK, with Sunday as 1 and Saturday as 7.
        final int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        waitFor("the title's 管理", () -> screen.findViewById(R.id.view_title_right2).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.view_title_right2).performClick();
        Activity edit = openRule(Robolectric.buildActivity(WorkAttendanceSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get(), "公司总部");
        edit.findViewById(R.id.linear_attendance_repeat).performClick();
        Intent repeat = shadowOf(edit).getNextStartedActivity();
        ArrayList<Parcelable> days = new ArrayList<Parcelable>();
        for (Parcelable d : repeat.<Parcelable>getParcelableArrayListExtra("select_pos")) {
            // (today + 5) % 7 turns Sunday 1 … Saturday 7 into 6, 0, …, 5, so on a Monday (2) the
            // day whose weekDay is 0 is left out and the other six are kept.
            if (((com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData) d).weekDay != (today + 5) % 7) {
                days.add(d);
            }
        }
        shadowOf(edit).receiveResult(repeat, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("select_pos", days).putExtra("exclude_date", new long[0])
                .putParcelableArrayListExtra("define_pos", new ArrayList<Parcelable>()));
        edit.findViewById(R.id.view_title_right).performClick();
        // The server's days must then hold 6 entries and must not contain today - 1, e.g. 1 on a
        // Monday.
        waitFor("the rule without today", () -> rule(401).getAsJsonArray("days").size() == 6
                && !rule(401).getAsJsonArray("days").toString().contains(String.valueOf(today - 1)));

        // Logging out lets the next login switch to the third account in the same run.
        MoaApplication.getInstance2().logout();
        Activity ww = logInAs("13800000003", "ww123456");
        LocationManager locations = allowLocation();
        LocationCache.getInstance().clear();
        LinearLayout rows = openRows(ww);
        waitFor("the sign-out row enabled", () -> rows.getChildAt(1).findViewById(R.id.btn_signin).isEnabled());
        // 0.045° is about 5 km from the office, far outside the rule's range.
        shadowOf(locations).simulateLocation(fix(OFFICE_LAT + 0.045, OFFICE_LON));
        idle();
        rows.getChildAt(1).findViewById(R.id.btn_signin).performClick();
        // Two signs: the sign-in from aSignAwayFromTheOfficeIsAnOutOfRangeException and this
        // sign-out.
        waitFor("王五's sign-out on the stand-in", () -> AttendanceHandlers.signs(server, 20003).size() == 2);
        // Slot 1 is the sign-out, so the reason must be kept on the sign with index 1.
        giveOutsideReason(1, "送货");

        MoaApplication.getInstance2().logout();
        first = logInAs("13800000001", "zs123456");
        WorkAttendanceActivity again = Robolectric.buildActivity(WorkAttendanceActivity.class,
                new Intent(first, WorkAttendanceActivity.class)).setup().get();
        // Back as the first account, whose 统计 lists the rules he may look at.
        waitFor("the title's 统计", () -> again.findViewById(R.id.view_title_right).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.view_title_right).performClick();
        final Activity record = openRule(Robolectric.buildActivity(WorkAttendanceSettingActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get(), "公司总部");
        waitFor("考勤记录 listing today", () -> listIn(record.getWindow().getDecorView()).getAdapter().getCount() > 0);
        android.widget.ListView list = listIn(record.getWindow().getDecorView());
        list.getAdapter().getView(0, null, list).findViewById(R.id.date_layout).performClick();
        // The class comes from the intent, since an overtime day opens a different screen from a
        // normal one.
        final Activity overtime = Robolectric.buildActivity(AppStartTest.classOf(shadowOf(record).peekNextStartedActivity()),
                shadowOf(record).getNextStartedActivity()).setup().get();
        // Three who signed today: 20001, 20002 and 20003.
        waitFor("today's 加班 counting 3", () -> "3人".contentEquals(((TextView) overtime.findViewById(R.id.work_over_time_txt)).getText()));
        overtime.findViewById(R.id.work_over_time).performClick();
        final Activity signed = Robolectric.buildActivity(AppStartTest.classOf(shadowOf(overtime).peekNextStartedActivity()),
                shadowOf(overtime).getNextStartedActivity()).setup().get();
        waitFor("加班 listing 王五", () -> {
            android.widget.ListView l = listIn(signed.getWindow().getDecorView());
            // The overtime list must hold three rows, one of them the third account's.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 3
                    && AppStartTest.hasText(AddressBookJobTest.laidOut(signed), "王五");
        });
    }

    /**
     * A slot is signed once: 李四 has two attendance screens open; after signing in on the first,
     * the second's 签到 is refused (shown) and not stored.
     */
    @Test
    public void theSameSlotCannotBeSignedTwice() throws Exception {
        Activity main = logInAs("13800000002", "ls123456");
        LocationManager locations = allowLocation();
        LocationCache.getInstance().clear();
        // Both screens are opened before either signs, so the second still shows an enabled 签到
        // from before the sign.
        final LinearLayout first = openRows(main);
        final LinearLayout second = openRows(main);
        // The location is right at the office, so the first sign must succeed.
        takeFix(locations, OFFICE_LAT, OFFICE_LON);
        first.getChildAt(0).findViewById(R.id.btn_signin).performClick();
        waitFor("李四's sign-in on the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return AttendanceHandlers.signs(server, 20002).size() == 1;
            }
        });
        assertEquals(PB_WaSignResult.WA_SIGN_SUCCESS.name(), AttendanceHandlers.signs(server, 20002).get(0).get("result").getAsString());

        // The expected refusal text is what ErrorMessages gives for ATTENDANCE_SIGN_REPEATED.
        final String refused = new com.garsadex.pocket.common.ErrorMessages().getErrorMessage(main, ErrorCodes.ATTENDANCE_SIGN_REPEATED);
        second.getChildAt(0).findViewById(R.id.btn_signin).performClick();
        waitFor("the refusal shown", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null && AppStartTest.hasText(ShadowToast.getLatestToast().getView(), refused);
            }
        });
        // The refused sign must not have been stored: the count stays 1.
        assertEquals(1, AttendanceHandlers.signs(server, 20002).size());
    }

    /** 王五 signs in on the screen 5 km away from the office: stored as an out-of-range exception; his reason as 外勤人员 keeps that out type. */
    @Test
    public void aSignAwayFromTheOfficeIsAnOutOfRangeException() throws Exception {
        Activity main = logInAs("13800000003", "ww123456");
        LocationManager locations = allowLocation();
        LocationCache.getInstance().clear();
        LinearLayout rows = openRows(main);
        // 0.045° is about 5 km from the office; the location is pushed and the app idled, without
        // waiting for the cache as takeFix does.
        shadowOf(locations).simulateLocation(fix(OFFICE_LAT + 0.045, OFFICE_LON));
        idle();
        rows.getChildAt(0).findViewById(R.id.btn_signin).performClick();
        waitFor("王五's sign on the stand-in", new Callable<Boolean>() {
            public Boolean call() {
                return AttendanceHandlers.signs(server, 20003).size() == 1;
            }
        });
        JsonObject sign = AttendanceHandlers.signs(server, 20003).get(0);
        assertEquals(PB_WaSignResult.WA_SIGN_EXCEPTION.name(), sign.get("result").getAsString());
        assertEquals(PB_WaSignRangeType.WA_RANGE_TYPE_OUT.name(), sign.get("range").getAsString());
        // Slot 0 is the sign-in, so the reason attaches to the sign with index 0.
        giveOutsideReason(0, "拜访客户");
        // The first type row, picked in giveOutsideReason, is stored as WA_OUT_FIELD_PERSONNEL.
        assertEquals("WA_OUT_FIELD_PERSONNEL", AttendanceHandlers.signs(server, 20003).get(0).get("outType").getAsString());
    }

    /** The out-of-range sign's reason screens the attendance screen opened: the out type's row, the text, 提交; kept with the sign. */
    private static void giveOutsideReason(int index, String text) throws Exception {
        final Intent[] next = {null};
        // Takes started intents from the application until one targets
        // WorkattendanceOutsideWriteResult, dropping any others on the way.
        waitFor("the out type's screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && WorkattendanceOutsideWriteResult.class.getName().equals(next[0].getComponent().getClassName()));
        Activity types = Robolectric.buildActivity(WorkattendanceOutsideWriteResult.class, next[0]).setup().get();
        android.widget.ListView l = (android.widget.ListView) types.findViewById(android.R.id.list);
        // Always the first out type row.
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        Activity reason = Robolectric.buildActivity(WorkAttendanceUnNormalActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) reason.findViewById(R.id.result_txt)).setText(text);
        reason.findViewById(R.id.view_title_right).performClick();
        waitFor("the reason kept with the sign", () -> {
            // Only the signs of 20003 are searched, so this helper fits the third account's tests;
            // the wait ends when the sign with that index has a non-empty reason array.
            for (JsonObject sign : AttendanceHandlers.signs(server, 20003)) {
                if (sign.get("index").getAsInt() == index && sign.has("reason") && sign.getAsJsonArray("reason").size() > 0) {
                    return true;
                }
            }
            return false;
        });
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Logs in as AppStartTest does. Jobs the previous test's app left queued may still run on its
     * closed database ("already-closed" SQLiteDatabase): those are not this test's crashes.
     */
    private static Activity logInAs(String account, String password) throws Exception {
        LoginActivity login = openLogin();
        // The handler in place is kept so every other exception still reaches it; each call wraps
        // whatever handler was set at that moment.
        final Thread.UncaughtExceptionHandler fail = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // String.valueOf turns a null message into "null", so an exception without a
                // message falls through to the kept handler.
                if (e instanceof IllegalStateException && String.valueOf(e.getMessage()).contains("already-closed")) {
                    System.out.println("left over from the previous test: " + e);
                } else {
                    fail.uncaughtException(t, e);
                }
            }
        });
        return logIn(login, account, password);
    }

    /** The attendance screen, opened as the apps tab does, once its sync shows today's rows. */
    static LinearLayout openRows(Activity main) throws Exception {
        // A new attendance screen is built on every call; earlier ones stay alive.
        final LinearLayout rows = (LinearLayout) Robolectric.buildActivity(WorkAttendanceActivity.class,
                new Intent(main, WorkAttendanceActivity.class)).setup().get().findViewById(R.id.root_view);
        waitFor("today's attendance rows after the sync", new Callable<Boolean>() {
            public Boolean call() {
                // The rows are shown only after the sync, so visibility and child count are polled
                // together.
                return rows.getVisibility() == View.VISIBLE && rows.getChildCount() > 0;
            }
        });
        return rows;
    }

    /** A fix at the place, which the screens keep as the place they may sign from. */
    static void takeFix(LocationManager locations, double lat, double lon) throws Exception {
        // Unlike a bare simulateLocation, this waits until LocationCache holds a recent location
        // before returning.
        shadowOf(locations).simulateLocation(fix(lat, lon));
        waitFor("the fix to be taken", new Callable<Boolean>() {
            public Boolean call() {
                return LocationCache.getInstance().getRecentLocation() != null;
            }
        });
    }

    /**
     * Grants both location permissions and turns on location and the GPS provider, so the screens
     * can get locations pushed through the shadow.
     */
    static LocationManager allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /**
     * A GPS location with 10 m accuracy, stamped with the current wall-clock and elapsed-realtime
     * times.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The address book tab's 报表, its 考勤分析 row (订阅号 11, subscribed): the analysis screen it opens. */
    private static AttendanceAnalysisActivity openAnalysis(LaunchActivity main) throws Exception {
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Idles so the address book page is laid out before its report view is looked up.
        idle();
        // Page 1's fragment holds report_view, the 报表 entry.
        main.getPagerAdapter().getFragment(1).getView().findViewById(R.id.report_view).performClick();
        idle();
        final Activity reports = Robolectric.buildActivity(ReportMainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor("报表 listing 考勤分析", new Callable<Boolean>() {
            public Boolean call() {
                return AddressBookJobTest.findText(AddressBookJobTest.laidOut(reports), "考勤分析") != null;
            }
        });
        View row = AddressBookJobTest.findText(AddressBookJobTest.laidOut(reports), "考勤分析");
        // Climbs from the text to the view directly inside the RecyclerView, the item root that
        // takes the tap.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(reports).getNextStartedActivity();
        assertEquals(AttendanceAnalysisActivity.class.getName(), next.getComponent().getClassName());
        // 考勤分析 must open with subscription id 11 in extra_sid.
        assertEquals(11L, next.getLongExtra("extra_sid", -1));
        return Robolectric.buildActivity(AttendanceAnalysisActivity.class, next).setup().get();
    }

    /** Taps the time row and picks the time on its wheels. */
    private static void pickTime(View row, String time) {
        row.findViewById(R.id.work_item_time).performClick();
        // The latest dialog is taken to be the picker the row's tap just opened.
        SelectTimeDialog picker = (SelectTimeDialog) ShadowDialog.getLatestDialog();
        picker.setTime(time);
        picker.findViewById(R.id.txt_ok).performClick();
    }

    /**
     * Linear search over the server's rules; null when none has the id, e.g. rule 401 after its
     * deletion.
     */
    private static JsonObject rule(long id) {
        for (JsonObject r : AttendanceHandlers.rules(server)) {
            if (r.get("id").getAsLong() == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first ListView, the view itself included; null when the
     * tree has none.
     */
    private static android.widget.ListView listIn(View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView found = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls for up to 20000 ms: each round idles the app, checks the condition and sleeps 50 ms,
     * so a condition that holds on the third check returns after about 100 ms of sleeping. A crash
     * ends the wait at once and fails with the crash as cause, while a timeout fails with the
     * given text.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && AppStartTest.crash == null) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        if (AppStartTest.crash != null) {
            throw new AssertionError("crashed while waiting for " + what, AppStartTest.crash);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
