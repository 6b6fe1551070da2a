/*
 * Drives the plan-work screens end to end against a local MoaServer loaded from a JSON file, with
 * Robolectric building each activity from the intent the previous screen started. The first test
 * publishes a plan straight into the server's store and checks that the main screen shows today's
 * shift, clocks in, and refuses a repeated clock. The second test builds and edits a plan through
 * the app's own screens, then logs in as two colleagues to clock with reasons, and finally reads
 * the statistics back as the admin. Started activities are taken from one shared queue, so most
 * steps first drain earlier starts (the next helper does this). Results between screens are handed
 * over by delivering the result intent by hand. Most waits poll a callable until it returns
 * something other than null.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.garsadex.moaserver.MoaServer;
import android.support.v4.view.ViewPager;
import com.garsadex.pocket.map.activity.CommonChooseMapActivity;
import com.garsadex.pocket.planwork.activity.PwChooseOffsetActivity;
import com.garsadex.pocket.planwork.activity.PwModifyLooksActivity;
import com.garsadex.pocket.planwork.activity.PwModifyMembersActivity;
import com.garsadex.pocket.planwork.activity.PwManageMainActivity;
import com.garsadex.pocket.planwork.activity.PwShiftListActivity;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.planwork.activity.PwStaffAutoSettingActivity;
import com.garsadex.pocket.planwork.activity.PwStaffMyMonthTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwStaffAllTableActivity;
import com.garsadex.pocket.planwork.activity.PwStaffMyTableActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsMainActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsOneDayDetailActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsPersonListActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsPersonReportDetailActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsPunchDetailActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsRecordActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsReportListActivity;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.planwork.vo.PwStatReportLinkVo;
import com.garsadex.pocket.planwork.activity.PwContinueMonthTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwReuseMonthTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwTableContinueActivity;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.planwork.activity.PwBaseTableActivity;
import com.garsadex.pocket.planwork.activity.PwChooseMonthTimeRankActivity;
import com.garsadex.pocket.planwork.activity.PwChoosePeriodActivity;
import com.garsadex.pocket.planwork.activity.PwDetailActivity;
import com.garsadex.pocket.planwork.activity.PwPersonMonthTableActivity;
import com.garsadex.pocket.planwork.activity.PwShiftFormActivity;
import com.garsadex.pocket.planwork.activity.PwTableCreateActivity;
import com.garsadex.pocket.planwork.activity.shift.LinkedCellItem;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.moaserver.PlanWorkHandlers;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.activity.PwMainActivity;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.protobuf.PB_PwBase;
import com.garsadex.pocket.protobuf.PB_PwClock;
import com.garsadex.pocket.protobuf.PB_PwLocation;
import com.garsadex.pocket.protobuf.PB_PwPoint;
import com.garsadex.pocket.protobuf.PB_PwShift;
import com.garsadex.pocket.protobuf.PB_PwShiftDetail;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import com.garsadex.pocket.planwork.activity.entity.PuchClockExceptionEntity;
import com.garsadex.pocket.planwork.activity.exception.PunchClockExceptionActivity;
import com.garsadex.pocket.planwork.activity.exception.SelectExceptionTypeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plan-work job (排班, app 80). todaysShiftIsShownAndClockedIn: 张三's plan from the web console
 * (PlanWorkHandlers.publish), an all-day shift at the head office; the screen shows today's shift
 * from PW_SYNC and clocks in; a second clock of the item is refused. adminPlansColleaguesClockAndStatisticsCount:
 * the admin's shifts and month plan made on the app's screens, changed and continued; 李四's tables,
 * far clock with its reason and auto-sign setting; 王五's 上班 and early 下班 with its reason; the admin's statistics
 * of those clocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class PlanWorkJobTest {
    /**
     * Head-office coordinates in degrees, used as the published plan's point and as the place
     * picked on the map. Clocks are placed by offsets from them: 0.0005 degrees of latitude is
     * about 55 m and 0.05 is about 5.5 km.
     */
    private static final double LAT = 39.9087, LNG = 116.3975;
    /**
     * Started once for the class and shared by both tests; its store is not reset between them, so
     * the second test filters clocks by plan id where it needs exact counts.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // the clock read once: the run's zone puts it at noon, so the plans' hours (two hours from now,
        // 00:01–23:59) hold at any hour for the app and the stand-in alike
        int offset = 720 - (int) (System.currentTimeMillis() / 60000 % 1440);
        // Builds a custom ID of the form GMT+hh:mm. The sign comes from the offset and the hours
        // and minutes from its absolute value, so -510 gives "GMT-08:30".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
        // Port 0 lets the server take any free port; server.port() reads the actual one back for
        // the system property.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // The app finds the server through this property, so it has to be set here, before either
        // test builds a screen.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // The server is null if start threw, and then there is nothing to close or clear.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
        // Passing null reverts the default zone to the JVM's own, undoing the noon zone set in
        // startServer.
        TimeZone.setDefault(null);
    }

    @Test
    public void todaysShiftIsShownAndClockedIn() throws Exception {
        // The account used here is contact 20001, the only person in the plan publishPlan creates
        // later.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);

        PwNavigator.openMain(main);
        // Takes the intent that openMain started, so the same intent can build the screen twice:
        // once before the plan exists and once after.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the plan-work route opened nothing", intent);
        assertEquals(PwMainActivity.class, classOf(intent));
        // no plan yet: the admin's hint names the way to 新建排班
        final PwMainActivity none = Robolectric.buildActivity(PwMainActivity.class, intent).setup().get();
        waitFor("the admin's hint does not name the way to 新建排班", new Callable<Boolean>() {
            public Boolean call() {
                return shows(none.getWindow().getDecorView(), "可前往管理创建排班") ? true : null;
            }
        });
        // The plan goes into the server's store directly. A new screen is then built from the same
        // intent, so its sync picks up the plan the first screen never saw.
        final long planId = publishPlan();
        final PwMainActivity screen = Robolectric.buildActivity(PwMainActivity.class, intent).setup().get();

        // today's shift from the sync: the clock-in row with its button
        final Button clockIn = waitFor("the screen does not show today's shift", new Callable<Button>() {
            public Button call() {
                // The row and its button exist only once the sync has delivered today's shift;
                // until then the lookup yields null and the wait repeats.
                View row = screen.findViewById(R.id.sigin_item_on);
                Button b = row == null ? null : (Button) row.findViewById(R.id.btn_signin);
                return b != null && b.isShown() ? b : null;
            }
        });

        // a fix at the office, then clock in
        LocationPointInfo fix = new LocationPointInfo();
        // About 55 m north of the plan's point, well inside the 500 m deviation publishPlan sets,
        // so the clock is in range.
        fix.latitude = LAT + 0.0005;
        fix.longitude = LNG;
        fix.address = fix.shortAddress = "公司总部";
        fix.time = System.currentTimeMillis();
        // The location is fed to the screen before the click, so the submitted clock carries it.
        screen.onLocationChanged(fix);
        clockIn.performClick();
        PB_PwClock stored = waitFor("the server stand-in stored no clock", new Callable<PB_PwClock>() {
            public PB_PwClock call() throws Exception {
                // Reads the clocks from the server's store; the list is empty until the submission
                // lands.
                List<PB_PwClock> clocks = PlanWorkHandlers.clocks(server.store());
                return clocks.isEmpty() ? null : clocks.get(0);
            }
        });
        // The stored clock must belong to the published plan and to its first detail: index 0,
        // clock type 0, matching detail(0, 0, in) in publishPlan.
        assertEquals(Long.valueOf(planId), stored.b_id);
        assertEquals(Integer.valueOf(0), stored.index);
        assertEquals(Integer.valueOf(0), stored.clock_type);
        assertNotNull(stored.location);
        // The stored latitude must be the one fed to the screen, compared within 1e-9.
        assertEquals(LAT + 0.0005, stored.location.point.latitude, 1e-9);

        // the row now says clocked
        final String clocked = screen.getString(R.string.punch_clocked);
        waitFor("the row does not show the clock", new Callable<Boolean>() {
            public Boolean call() {
                View row = screen.findViewById(R.id.sigin_item_on);
                return row != null && hasText(row, clocked) ? true : null;
            }
        });

        // the same clock again (as the service sends it): refused, nothing more stored
        PB_PwClock again = new PB_PwClock();
        // Copies every identifying field of the stored clock, so the server sees the same plan,
        // shift, date and index a second time.
        again.b_id = stored.b_id;
        again.r_b_id = stored.r_b_id;
        again.sf_id = stored.sf_id;
        again.date = stored.date;
        again.index = stored.index;
        again.clock_type = stored.clock_type;
        again.location = stored.location;
        // Carries the callback's info from whichever thread delivers it to the polling below;
        // waitFor stops once it is set.
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        // Submits through the service directly, bypassing the screen, whose row already shows the
        // clock.
        PlanWorkAutoSwitch.submitClock(again, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                answer.set(info);
            }
        });
        Callback.CallbackInfo<?> refused = waitFor("no answer to the second clock", new Callable<Callback.CallbackInfo<?>>() {
            public Callback.CallbackInfo<?> call() {
                return answer.get();
            }
        });
        // The duplicate must come back as an error with the clock-exists code, and the store must
        // still hold exactly one clock.
        assertTrue(refused.error);
        assertEquals(ErrorCodes.PLANWORK_CLOCK_EXIST, refused.errorCode);
        assertEquals(1, PlanWorkHandlers.clocks(server.store()).size());

        // out of range: 外勤类型 names its three choices; 外勤人员 opens the reason screen under that title
        PwClockInfoVo outside = new PwClockInfoVo();
        // Status 2 is the out-of-range case named in the comment above; the clock time is now, so
        // the exception screen has a time to show.
        outside.status = 2;
        outside.clockTime = System.currentTimeMillis();
        PwNavigator.openNetworkException(screen, new PuchClockExceptionEntity(outside));
        Intent next;
        // Skips whatever the screen started earlier until the type chooser's intent. next is then
        // null if the chooser was never started.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null && classOf(next) != SelectExceptionTypeActivity.class) {
            // earlier starts of the screen
        }
        SelectExceptionTypeActivity types = Robolectric.buildActivity(SelectExceptionTypeActivity.class, next).setup().get();
        assertTrue(hasText(types.getWindow().getDecorView(), "外勤类型"));
        assertTrue(hasText(types.findViewById(R.id.tinf_outside), "外勤人员"));
        assertTrue(hasText(types.findViewById(R.id.tinf_travel), "出差人员"));
        assertTrue(hasText(types.findViewById(R.id.tinf_other), "其他"));
        // Choosing 外勤人员 must start the reason screen, and the reason screen must carry that choice
        // as its title.
        types.findViewById(R.id.tinf_outside).performClick();
        next = shadowOf(types).getNextStartedActivity();
        assertEquals(PunchClockExceptionActivity.class, classOf(next));
        PunchClockExceptionActivity reason = Robolectric.buildActivity(PunchClockExceptionActivity.class, next).setup().get();
        assertTrue("the reason screen's title is blank", hasText(reason.findViewById(R.id.view_title_center), "外勤人员"));
    }

    /**
     * The admin, from the 应用 tab's 排班 tile, makes a shift on the shift form and a month's
     * plan for 李四 and 王五, chosen in the roster chooser (each one's month filled on the person's
     * month table, 李四 shift A, 王五 shift B made there with 00:01–23:59 after a refused
     * 09:00–08:00; 班次管理 shows both, and a shift made from its "+" with 13:00–21:45 picked on the
     * form's rows), opens its detail and record, changes its members, viewers, offset and place,
     * continues it, and deletes shifts (one in use: refused); then 李四, 王五 (in after 00:01: late, out
     * before 23:59: an early leave) and the statistics.
     */
    @Test
    public void adminPlansColleaguesClockAndStatisticsCount() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // openTile goes through next, which registers the screen's controller; choosePersons below
        // relies on this to hand its result back.
        PwMainActivity pw = openTile(main);

        // a shift on the shift form (the server names it)
        PwShiftLinkVo a = createShift(pw);
        // The form sends no name; "A" is the name the server gives the first shift it makes.
        assertEquals("A", a.name);

        // 新建排班: the persons in the roster chooser, then 月排班, this month, each one's month table
        final List<Contact> colleagues = contacts(20002L, 20003L);
        pw.findViewById(R.id.btn_create_pw).performClick();
        choosePersons(pw, "李四", "王五");
        PwChoosePeriodActivity period = next(pw, PwChoosePeriodActivity.class);
        period.findViewById(R.id.form_month).performClick();
        PwChooseMonthTimeRankActivity months = next(period, PwChooseMonthTimeRankActivity.class);
        // Position 0 is the list's header, so position 1 is the first month, the current one.
        months.onItemClick(null, null, 1, 0); // under the list's header: this month
        final PwTableCreateActivity table = next(months, PwTableCreateActivity.class);
        // Row 1 gets shift A on every day. Row 2 first creates shift B through the panel, with
        // wheel indexes for 00:01 and 23:59 after a refused attempt, and then gets B on every day.
        fillMonth(table, 1, colleagues.get(0), "A", null);
        fillMonth(table, 2, colleagues.get(1), "B", new int[][] {{0, 0, 1}, {23, 59}});
        table.findViewById(R.id.view_title_right).performClick();
        // A one-slot array so the anonymous callable can record the management list's intent for
        // the code after it.
        final Intent[] manageIntent = new Intent[1];
        final Intent detailIntent = waitFor("the plan was not created", new Callable<Intent>() {
            public Intent call() {
                Intent i;
                // Every intent before the detail's is kept, so the slot ends up holding the last
                // start before the detail.
                while ((i = shadowOf(table).getNextStartedActivity()) != null && classOf(i) != PwDetailActivity.class) {
                    manageIntent[0] = i; // the management list under it
                }
                return i;
            }
        });

        // 班次管理 (the management list's title button): B with the times chosen
        for (Intent i; manageIntent[0] == null && (i = shadowOf(table).getNextStartedActivity()) != null; ) {
            manageIntent[0] = classOf(i) == PwManageMainActivity.class ? i : null;
        }
        assertEquals(PwManageMainActivity.class, classOf(manageIntent[0]));
        PwManageMainActivity manage = Robolectric.buildActivity(PwManageMainActivity.class, manageIntent[0]).setup().get();
        manage.findViewById(R.id.view_title_right).performClick();
        final PwShiftListActivity shiftList = next(manage, PwShiftListActivity.class);
        waitFor("班次管理 does not show B at 00:01-23:59", new Callable<Boolean>() {
            public Boolean call() {
                // 00:01-23:59 is B as chosen on the wheels; 09:00-18:00 is A, made with the form's
                // default times. Both must be listed.
                return AddressBookJobTest.shows(shiftList, "00:01-23:59") && AddressBookJobTest.shows(shiftList, "09:00-18:00")
                        ? true : null;
            }
        });
        // 班次管理's "+": the form's 上班 13:00 and 下班 21:45 chosen on the picker its rows open, 完成
        shiftList.findViewById(R.id.view_title_right).performClick();
        // Peeks rather than takes, so the request intent is still available for receiveResult
        // after next has consumed it.
        Intent formIntent = shadowOf(shiftList).peekNextStartedActivity();
        final PwShiftFormActivity form = next(shiftList, PwShiftFormActivity.class);
        // Rows 0 and 1 of the form's time list are 上班 and 下班. The indexes {0, 13, 0} and {21, 45}
        // set 13:00 and 21:45 on their wheels.
        pickTimes((android.view.ViewGroup) form.findViewById(R.id.cus_work_time), new int[][] {{0, 13, 0}, {21, 45}});
        form.findViewById(R.id.view_title_right).performClick();
        waitFor("the form's shift was not made", new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing() ? true : null;
            }
        });
        // Hands the form's result back to the shift list by hand, as if the form had returned;
        // without this the list would not learn of the new shift.
        shadowOf(shiftList).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitFor("班次管理 does not show the form's shift at 13:00-21:45", new Callable<Boolean>() {
            public Boolean call() {
                return AddressBookJobTest.shows(shiftList, "13:00-21:45") ? true : null;
            }
        });
        // The plan's server id travels as an extra on the detail's intent; 0 would mean it was
        // missing.
        final long planId = detailIntent.getLongExtra("extra_server_id", 0);

        // 排班详情: members, and its one record
        final PwDetailActivity detail = Robolectric.buildActivity(PwDetailActivity.class, detailIntent).setup().get();
        waitFor("the detail does not show its members and record", new Callable<Boolean>() {
            public Boolean call() {
                // The members must be listed, and the record row (form_time) must exist before the
                // edits below.
                return shows(detail.getWindow().getDecorView(), "李四") && shows(detail.getWindow().getDecorView(), "王五")
                        && detail.findViewById(R.id.form_time) != null
                        ? true : null;
            }
        });

        // 人员: 张三 joins; 可查看人: 李四 too; 偏差: the first preset; 地点: the head office
        detail.findViewById(R.id.form_members).performClick();
        final PwModifyMembersActivity members = next(detail, PwModifyMembersActivity.class);
        // Sets the chooser's selection in code and replays it through handleIntent, instead of
        // walking the roster screens again. The empty intent only triggers the handling.
        MoaApplication.getInstance2().getRosterChooser().setSelected(contacts(20001L));
        members.handleIntent(new Intent());
        waitFor("张三 did not join", new Callable<Boolean>() {
            public Boolean call() {
                return lists(members, "张三") ? true : null;
            }
        });
        detail.findViewById(R.id.form_looks).performClick();
        final PwModifyLooksActivity looks = next(detail, PwModifyLooksActivity.class);
        MoaApplication.getInstance2().getRosterChooser().setSelected(contacts(20002L));
        looks.handleIntent(new Intent());
        waitFor("李四 is no viewer", new Callable<Boolean>() {
            public Boolean call() {
                return lists(looks, "李四") ? true : null;
            }
        });
        detail.findViewById(R.id.form_offset).performClick();
        final PwChooseOffsetActivity offset = next(detail, PwChooseOffsetActivity.class);
        // Position 0 of the offset list is the first preset; the screen finishes once the choice
        // is saved.
        offset.onItemClick(null, null, 0, 0);
        waitFor("the offset was not kept", new Callable<Boolean>() {
            public Boolean call() {
                return offset.isFinishing() ? true : null;
            }
        });
        detail.findViewById(R.id.form_position).performClick();
        final CommonChooseMapActivity map = next(detail, CommonChooseMapActivity.class);
        LocationPointInfo office = new LocationPointInfo();
        office.latitude = LAT;
        office.longitude = LNG;
        office.address = office.shortAddress = "公司总部";
        // The place is picked in code, then confirmed with 是 in the dialog that follows; the map
        // screen finishes once the place is kept.
        map.onLocationPicked(office);
        clickInDialog("是");
        waitFor("the place was not kept", new Callable<Boolean>() {
            public Boolean call() {
                return map.isFinishing() ? true : null;
            }
        });
        // 返回: the management list is brought back, handed the changed plan
        detail.findViewById(R.id.view_title_left).performClick();
        Intent back;
        // Drains earlier starts until the management list's intent; it must carry the changed plan
        // under extra_modify_data.
        while ((back = shadowOf(detail).getNextStartedActivity()) != null && classOf(back) != PwManageMainActivity.class) {
            // earlier starts
        }
        assertNotNull("返回 does not bring back the management list", back);
        assertTrue("the management list is not handed the plan", back.hasExtra("extra_modify_data"));

        // 继续排班: the next month, not reusing this one, each member's month filled
        detail.findViewById(R.id.btn_continue).performClick();
        PwContinueMonthTimeRankActivity nextMonths = next(detail, PwContinueMonthTimeRankActivity.class);
        // Matches the month entries of the continue list, which are PwTimesVo items; any such
        // month is tapped.
        Matcher month = new Matcher() {
            public boolean matches(Object item) {
                return item instanceof PwTimesVo;
            }
        };
        clickItem(nextMonths, month);
        // 沿用, then 取消 on its record list: the list closes
        clickInDialog(pw.getString(R.string.planwork_detail_continue_time_rank_reuse_dialog_yes));
        PwReuseMonthTimeRankActivity reuse = next(nextMonths, PwReuseMonthTimeRankActivity.class);
        clickableWithText(reuse.getWindow().getDecorView(), reuse.getString(R.string.title_cancel)).performClick();
        assertTrue("取消 leaves the reuse list open", reuse.isFinishing());
        clickItem(nextMonths, month);
        // Answering no opens an empty continue table instead. Its rows 1 to 3 are then filled with
        // B on every day.
        clickInDialog(pw.getString(R.string.planwork_detail_continue_time_rank_reuse_dialog_no));
        final PwTableContinueActivity more = next(nextMonths, PwTableContinueActivity.class);
        for (int row = 1; row <= 3; row++) {
            fillMonth(more, row, colleagues.get(0), "B", null);
        }
        more.findViewById(R.id.view_title_right).performClick();
        waitFor("the plan was not continued", new Callable<Intent>() {
            public Intent call() {
                Intent i;
                // The continued plan is saved once the continue table starts a detail screen.
                while ((i = shadowOf(more).getNextStartedActivity()) != null && classOf(i) != PwDetailActivity.class) {
                    // earlier starts
                }
                return i;
            }
        });

        // a shift in use is not deleted; a new one, unused, is
        PwNavigator.startEditShift(pw, a);
        final PwShiftFormActivity editA = next(pw, PwShiftFormActivity.class);
        // A is used in the plan, so deleting it must show the in-use notice rather than finish the
        // form.
        editA.findViewById(R.id.form_delete).performClick();
        final String inUse = editA.getString(R.string.planwork_shift_has_used);
        waitFor("no in-use notice", new Callable<Boolean>() {
            public Boolean call() {
                return AppStartTest.dialogShows(inUse) ? true : null;
            }
        });
        // C is fresh and appears in no plan, so its delete goes through after 是 and the form
        // finishes.
        PwShiftLinkVo c = createShift(pw);
        PwNavigator.startEditShift(pw, c);
        final PwShiftFormActivity editC = next(pw, PwShiftFormActivity.class);
        editC.findViewById(R.id.form_delete).performClick();
        clickInDialog("是");
        waitFor("the unused shift was not deleted", new Callable<Boolean>() {
            public Boolean call() {
                return editC.isFinishing() ? true : null;
            }
        });

        // as 李四: 我的月排班 lists the months, the newest one's 我的排班表 shows shift B
        MoaApplication.getInstance2().logout();
        PwMainActivity mine = openTile(logIn(openLogin(), "13800000002", "ls123456"));
        final PwMainActivity mineScreen = mine;
        waitFor("李四's day shows no plan", new Callable<Boolean>() {
            public Boolean call() {
                // Taps the bottom layout on each poll until something is started, because the tap
                // does nothing until the day's plan has loaded.
                mineScreen.findViewById(R.id.rl_bottom_layout).performClick();
                return shadowOf(mineScreen).peekNextStartedActivity() != null ? true : null;
            }
        });
        final PwStaffMyMonthTimeRankActivity myMonths = next(mine, PwStaffMyMonthTimeRankActivity.class);
        // The started-activity queue still holds starts from the admin's screens; they are
        // drained, so the probe below sees only starts from this list.
        while (shadowOf(myMonths).getNextStartedActivity() != null) {
            // starts of the admin's screens before
        }
        waitFor("我的月排班 lists nothing", new Callable<Boolean>() {
            public Boolean call() {
                // Tries list positions 0 to 2 on each poll until one of them starts a table,
                // covering a header row or an empty leading row.
                for (int p = 0; p < 3 && shadowOf(myMonths).peekNextStartedActivity() == null; p++) {
                    myMonths.onItemClick(null, null, p, 0);
                }
                return shadowOf(myMonths).peekNextStartedActivity() != null ? true : null;
            }
        });
        final PwStaffMyTableActivity myTable = next(myMonths, PwStaffMyTableActivity.class);
        waitFor("我的排班表 (the newest, the continued month) does not show shift B", new Callable<Boolean>() {
            public Boolean call() {
                return shows(myTable.getWindow().getDecorView(), "B") ? true : null;
            }
        });
        waitFor("我的排班表 does not show the month's grid", new Callable<Boolean>() {
            public Boolean call() {
                View grid = myTable.findViewById(R.id.data_table);
                return grid != null && grid.isShown() ? true : null;
            }
        });
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // A month that has a table must not show the 暂无排班 tip, either in the view tree or as the
        // latest toast.
        assertTrue("a month with a table shows the 暂无排班 tip", !shows(myTable.getWindow().getDecorView(), "暂无排班")
                && (toast == null || !toast.contains("暂无排班")));
        // 查看全部: 全部排班表 shows the month's persons and their shift
        myTable.findViewById(R.id.view_title_right).performClick();
        final PwStaffAllTableActivity all = next(myTable, PwStaffAllTableActivity.class);
        waitFor("全部排班表 does not show the plan's persons and shift", new Callable<Boolean>() {
            public Boolean call() {
                View root = all.getWindow().getDecorView();
                return shows(root, "李四") && shows(root, "王五") && shows(root, "B") ? true : null;
            }
        });

        // far from the office: the clock is out of place, kept with its reason (外勤人员)
        final Button clockIn = openButton(mineScreen, R.id.sigin_item_on);
        LocationPointInfo far = new LocationPointInfo();
        // About 5.5 km north of the office: far outside the range, so the clock asks for a reason
        // type.
        far.latitude = LAT + 0.05;
        far.longitude = LNG;
        far.address = far.shortAddress = "客户公司";
        far.time = System.currentTimeMillis();
        mine.onLocationChanged(far);
        clockIn.performClick();
        // The far clock must start the type chooser from the main screen before anything is
        // stored.
        Intent outside = waitFor("the far clock asks for no reason", new Callable<Intent>() {
            public Intent call() {
                Intent i = shadowOf(mineScreen).getNextStartedActivity();
                return i != null && classOf(i) == SelectExceptionTypeActivity.class ? i : null;
            }
        });
        SelectExceptionTypeActivity types = Robolectric.buildActivity(SelectExceptionTypeActivity.class, outside).setup().get();
        types.findViewById(R.id.tinf_outside).performClick();
        PunchClockExceptionActivity reason = next(types, PunchClockExceptionActivity.class);
        ((android.widget.EditText) reason.findViewById(R.id.et_exception_reason)).setText("拜访客户");
        reason.findViewById(R.id.view_title_right).performClick();
        PB_PwClock kept = waitFor("the reason was not kept", new Callable<PB_PwClock>() {
            public PB_PwClock call() throws Exception {
                for (PB_PwClock clock : PlanWorkHandlers.clocks(server.store())) {
                    // out_type 1 marks the 外勤人员 choice made above; the first such clock in the
                    // store is taken as this one.
                    if (clock.exception != null && Integer.valueOf(1).equals(clock.exception.out_type)) {
                        return clock;
                    }
                }
                return null;
            }
        });
        // The kept clock must belong to the plan built in this test.
        assertEquals(Long.valueOf(planId), kept.b_id);

        // 自动打卡设置: switched on, still on when opened again
        PwNavigator.openAutoClockSetting(mine);
        final PwStaffAutoSettingActivity auto = next(mine, PwStaffAutoSettingActivity.class);
        final android.widget.CheckBox autoBox = waitFor("自动打卡设置 did not load", new Callable<android.widget.CheckBox>() {
            public android.widget.CheckBox call() {
                android.widget.CheckBox box = find(auto.findViewById(R.id.open_auto_item), android.widget.CheckBox.class);
                return box != null && box.isShown() ? box : null;
            }
        });
        // One click switches the setting on; the wait confirms that the server's store holds true
        // for contact 20002.
        autoBox.performClick();
        waitFor("the setting was not saved", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.TRUE.equals(PlanWorkHandlers.autoSign(server.store(), 20002L)) ? true : null;
            }
        });
        auto.finish();
        // A second screen is opened after the first finishes; its box must load as checked from
        // the server.
        PwNavigator.openAutoClockSetting(mine);
        final PwStaffAutoSettingActivity again = next(mine, PwStaffAutoSettingActivity.class);
        waitFor("自动打卡 is off after reopening", new Callable<Boolean>() {
            public Boolean call() {
                android.widget.CheckBox box = find(again.findViewById(R.id.open_auto_item), android.widget.CheckBox.class);
                return box != null && box.isChecked() ? true : null;
            }
        });

        // as 王五 at the office: 上班 after 00:01 (late), then 下班 before 23:59, an early leave kept with its reason
        MoaApplication.getInstance2().logout();
        final PwMainActivity wang = openTile(logIn(openLogin(), "13800000003", "ww123456"));
        office.time = System.currentTimeMillis();
        // The office point itself, with a fresh time, so both clocks are in range. The plan's
        // 00:01 start and 23:59 end at local noon make the in late and the out early.
        wang.onLocationChanged(office);
        for (final int row : new int[] {R.id.sigin_item_on, R.id.sigin_item_off}) {
            // Unlike the far clock, an in-range but late or early clock goes straight to the
            // reason screen, without the type chooser.
            openButton(wang, row).performClick();
            Intent why = waitFor("the late 上班 or early 下班 asks for no reason", new Callable<Intent>() {
                public Intent call() {
                    Intent i = shadowOf(wang).getNextStartedActivity();
                    return i != null && classOf(i) == PunchClockExceptionActivity.class ? i : null;
                }
            });
            final PunchClockExceptionActivity said = Robolectric.buildActivity(PunchClockExceptionActivity.class, why).setup().get();
            ((android.widget.EditText) said.findViewById(R.id.et_exception_reason)).setText(row == R.id.sigin_item_on ? "路上堵车" : "家中有事");
            said.findViewById(R.id.view_title_right).performClick();
            waitFor("the reason was not kept", new Callable<Boolean>() {
                public Boolean call() {
                    return said.isFinishing() ? true : null;
                }
            });
        }
        // the main screen's 下班 row says clocked at once
        waitFor("the 下班 row does not show the clock", () -> hasText(wang.findViewById(R.id.sigin_item_off),
                wang.getString(R.string.punch_clocked)) ? true : null);
        // the plan's clocks (type: exception type): 李四's 上班 外勤 (2), 王五's 上班 迟到 (0) and 下班 早退 (1)
        String clocks = "";
        for (PB_PwClock clock : PlanWorkHandlers.clocks(server.store())) {
            if (Long.valueOf(planId).equals(clock.b_id)) {
                // Each clock of this plan adds " type:exceptionType", or "-" when it has no
                // exception, in the order the store lists them.
                clocks += " " + clock.clock_type + ":" + (clock.exception == null ? "-" : clock.exception.exception_type);
            }
        }
        // Expected: a clock-in with exception 2, a clock-in with 0, then a clock-out with 1, as
        // the comment above names them.
        assertEquals(" 0:2 0:0 1:1", clocks);

        // as the admin: 排班统计 counts 李四's clock out of place
        MoaApplication.getInstance2().logout();
        PwMainActivity admin = openTile(logIn(openLogin(), "13800000001", "zs123456"));
        PwNavigator.openStatistics(admin);
        final PwStatisticsMainActivity stats = next(admin, PwStatisticsMainActivity.class);
        clickItem(stats, new Matcher() {
            public boolean matches(Object item) {
                // Taps the statistics row of the plan built here, matched by its server id.
                return item instanceof PwLinkVo && ((PwLinkVo) item).planWork.serverId == planId;
            }
        });
        final PwStatisticsRecordActivity records = next(stats, PwStatisticsRecordActivity.class);
        // 排班记录: today's row, its day detail
        waitFor("排班记录 shows no day", new Callable<View>() {
            public View call() {
                View row = records.findViewById(R.id.date_layout);
                return row != null && row.isShown() ? row : null;
            }
        }).performClick();
        // The record row is tapped once shown, and its day detail opens.
        final PwStatisticsOneDayDetailActivity day = next(records, PwStatisticsOneDayDetailActivity.class);
        // its rows by state, from 准时 (0): 外勤 (3) opens only with someone in it
        final android.widget.ListView states = waitFor("the day detail shows no states", new Callable<android.widget.ListView>() {
            public android.widget.ListView call() {
                android.widget.ListView list = find(day.getWindow().getDecorView(), android.widget.ListView.class);
                // More than four rows is required so that position 4 exists for the tap below.
                return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 4 ? list : null;
            }
        });
        // Position 1 + 3 skips one leading row and reaches state 3, counting from state 0 at
        // position 1.
        states.performItemClick(null, 1 + 3, 0);
        final PwStatisticsPersonListActivity persons = next(day, PwStatisticsPersonListActivity.class);
        clickItem(persons, new Matcher() {
            public boolean matches(Object item) {
                // Contact 20002 is the one whose far clock was counted as 外勤.
                return item instanceof Contact && ((Contact) item).serverId == 20002L;
            }
        });
        final PwStatisticsPunchDetailActivity punch = next(persons, PwStatisticsPunchDetailActivity.class);
        waitFor("the punch detail shows no clock", new Callable<Boolean>() {
            public Boolean call() {
                android.widget.ListView list = find(punch.getWindow().getDecorView(), android.widget.ListView.class);
                // The punch detail must list at least one clock.
                return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() > 0
                        ? true : null;
            }
        });
        // 月报: 王五 came late and left early one day, each counted; 李四 out of place one day, his 下班 (open
        // all day) not yet missed
        records.findViewById(R.id.month_layout).performClick();
        final PwStatisticsReportListActivity report = next(records, PwStatisticsReportListActivity.class);
        clickItem(report, new Matcher() {
            public boolean matches(Object item) {
                // The report row for contact 20003 must count one early day and one late day. The
                // tap starts a screen that is not looked at.
                return item instanceof PwStatReportLinkVo && ((PwStatReportLinkVo) item).personSid == 20003L
                        && ((PwStatReportLinkVo) item).earlyDays == 1 && ((PwStatReportLinkVo) item).lateDays == 1;
            }
        });
        // Removes that report's start from the queue, so next below finds the one for contact
        // 20002.
        shadowOf(report).getNextStartedActivity(); // 王五's report, not looked at
        clickItem(report, new Matcher() {
            public boolean matches(Object item) {
                // Contact 20002 must show one out-of-range day and no missed-clock days, because
                // the 下班 window stays open until 23:59:59.999.
                return item instanceof PwStatReportLinkVo && ((PwStatReportLinkVo) item).personSid == 20002L
                        && ((PwStatReportLinkVo) item).outRangeDays == 1 && ((PwStatReportLinkVo) item).noClockDays == 0;
            }
        });
        final PwStatisticsPersonReportDetailActivity person = next(report, PwStatisticsPersonReportDetailActivity.class);
        waitFor("李四's month report does not show", new Callable<Boolean>() {
            public Boolean call() {
                return shows(person.getWindow().getDecorView(), "李四") ? true : null;
            }
        });
        // the time worked (a clock-in only: none), its unit once
        assertTrue("the month report shows no time worked", shows(person.getWindow().getDecorView(), "0小时"));
        assertTrue("the month report repeats the unit", !shows(person.getWindow().getDecorView(), "小时小时"));
    }

    /**
     * Lets the helpers below pick a list item by any test on the adapter's object.
     */
    private interface Matcher {
        boolean matches(Object item);
    }

    /** The button of the row (上班 or 下班) once the day's data opens it. */
    private static Button openButton(final Activity screen, final int row) throws Exception {
        // Returns the row's button only when it is shown and enabled; otherwise it keeps polling.
        // The failure message names the row.
        return waitFor("the screen's " + (row == R.id.sigin_item_on ? "上班" : "下班") + " does not open",
                new Callable<Button>() {
                    public Button call() {
                        View r = screen.findViewById(row);
                        Button b = r == null ? null : (Button) r.findViewById(R.id.btn_signin);
                        return b != null && b.isShown() && b.isEnabled() ? b : null;
                    }
                });
    }

    /** Waits for the screen's list to hold a matching item, and taps it. */
    private static void clickItem(final Activity screen, final Matcher matcher) throws Exception {
        // A one-slot array so the callable can hand the found list to the tap after the wait.
        final android.widget.ListView[] list = new android.widget.ListView[1];
        int position = waitFor(screen.getClass().getSimpleName() + " lists no such item", new Callable<Integer>() {
            public Integer call() {
                list[0] = find(screen.getWindow().getDecorView(), android.widget.ListView.class);
                // Searches the first ListView under the window on each poll, since the list or its
                // adapter may not exist yet. The loop ends at the first match.
                for (int i = 0; list[0] != null && list[0].getAdapter() != null && i < list[0].getAdapter().getCount(); i++) {
                    if (matcher.matches(list[0].getAdapter().getItem(i))) {
                        return i;
                    }
                }
                return null;
            }
        });
        // The position is the adapter index of the first match, passed on unchanged as the clicked
        // position.
        list[0].performItemClick(null, position, 0);
    }

    /**
     * Waits for the latest dialog to be showing and to hold a clickable view whose text starts
     * with text, then taps it. Only the newest dialog is searched.
     */
    private static void clickInDialog(final String text) throws Exception {
        waitFor("no dialog with " + text, new Callable<View>() {
            public View call() {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() ? clickableWithText(d.getWindow().getDecorView(), text) : null;
            }
        }).performClick();
    }

    /** The screen's list holds the person named. */
    private static boolean lists(Activity screen, String name) {
        // Looks only at the first ListView found; the person counts as listed when an adapter item
        // is a Contact with exactly that name.
        android.widget.ListView list = find(screen.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Contact && name.equals(((Contact) item).name)) {
                return true;
            }
        }
        return false;
    }

    /** A shown text view holds text. */
    private static boolean shows(View v, String text) {
        // Matches on containment, and only for text views that are shown, so hidden text never
        // counts.
        if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        // Depth-first over the children; the first match ends the search.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T> T find(View v, Class<T> type) {
        // Checks v itself before its children and takes the first instance in depth-first order.
        // Visibility is not checked here; callers check isShown themselves.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The 应用 tab's 排班 tile opens the plan-work main screen. */
    private static PwMainActivity openTile(Activity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        View tile = AppsTabRoutesTest.tile(main, "排班");
        assertNotNull("no 排班 tile", tile);
        tile.performClick();
        // Goes through next, so the screen's controller is registered for intents delivered later.
        return next(main, PwMainActivity.class);
    }

    /** 新建班次 with the form's default times, saved by its title's 完成: the shift the server made. */
    private static PwShiftLinkVo createShift(Activity from) throws Exception {
        PwNavigator.startCreateShift(from);
        final PwShiftFormActivity form = next(from, PwShiftFormActivity.class);
        // Saves with the form's default times, since no row is changed.
        form.findViewById(R.id.view_title_right).performClick();
        return waitFor("the shift was not made", new Callable<PwShiftLinkVo>() {
            public PwShiftLinkVo call() {
                Intent result = shadowOf(form).getResultIntent();
                // The shift is taken from the form's result intent only once the form is
                // finishing, so a partly set result is never read.
                return form.isFinishing() && result != null
                        ? (PwShiftLinkVo) result.getParcelableExtra("extra_shift_data") : null;
            }
        });
    }

    /**
     * The member's month table (row), every day the shift named; its result goes back to the table.
     * With times (the wheels of 上班 and 下班), the shift is first made in the panel's "+": once with
     * 下班 08:00 (refused, the dialog says why), then with the times.
     */
    private static void fillMonth(final PwBaseTableActivity table, int row, Contact member, final String shift,
            int[][] times) throws Exception {
        waitFor("the table has no shifts", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // shiftLinks is private to the base table class, so it is read by reflection; the
                // table can only offer shifts once it is set.
                return field(PwBaseTableActivity.class, table, "shiftLinks") != null ? true : null;
            }
        });
        // Selecting the row's cell with the member starts the person's month table, which is built
        // from that intent.
        table.onItemSelected(0, row, 1, new LinkedCellItem(member));
        Intent open = shadowOf(table).getNextStartedActivity();
        PwPersonMonthTableActivity month = Robolectric.buildActivity(PwPersonMonthTableActivity.class, open).setup().get();
        List<?> cells = (List<?>) field(PwPersonMonthTableActivity.class, month, "cells");
        final View select = month.findViewById(R.id.cus_shift_select);
        for (int i = 0; i < cells.size(); i++) {
            // Only the cells whose class is ShiftCell take a shift; any other cell of the month is
            // skipped.
            if (cells.get(i).getClass().getSimpleName().equals("ShiftCell")) {
                month.onCellClick(i, 0, 0, (com.garsadex.pocket.planwork.widget.grid.item.CellItem) cells.get(i));
                if (times != null) {
                    // With times, the first shift cell first opens the panel's "+" for 09:00 to
                    // 08:00, which must be refused with the invalid-time tip. The real times then
                    // create the shift.
                    newShift(select, new int[][] {{0, 9, 0}, {8, 0}}, month.getString(R.string.planwork_shift_time_invalid));
                    newShift(select, times, null);
                    // Clearing times limits the creation to the first shift cell; the later cells
                    // only pick the shift.
                    times = null;
                }
                waitFor("no shift " + shift + " to choose", new Callable<View>() {
                    public View call() {
                        // The shift's label starts with its name followed by a line break, so "B"
                        // matches B's label but not another name that begins with B.
                        return clickableWithText(select, shift + "\n");
                    }
                }).performClick();
            }
        }
        month.findViewById(R.id.view_title_right).performClick();
        // The month table must finish with RESULT_OK, and its result is handed back to the table
        // by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(month).getResultCode());
        shadowOf(table).receiveResult(open, Activity.RESULT_OK, shadowOf(month).getResultIntent());
    }

    /**
     * The shift panel's "+": the dialog's 上班 and 下班 set on their wheels, 完成. refusal: the tip
     * the dialog shows (and stays open for); none: the dialog closes.
     */
    private static void newShift(final View select, int[][] times, String refusal) throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A refused attempt leaves its dialog open, so the second call reuses it instead of
        // tapping "+" again.
        if (dialog == null || !dialog.isShowing()) {
            waitFor("no + in the shift panel", new Callable<View>() {
                public View call() {
                    return clickableWithText(select, "+");
                }
            }).performClick();
            dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        assertTrue("新建班次 did not open", dialog != null && dialog.isShowing());
        // The dialog's time list has one row per time; pickTimes sets each row on its own picker.
        pickTimes((android.view.ViewGroup) dialog.findViewById(R.id.time), times);
        // Cleared before 完成, so the latest toast read below can only come from this attempt.
        org.robolectric.shadows.ShadowToast.reset();
        dialog.findViewById(R.id.tv_finish).performClick();
        // Runs pending main-thread work, so the dialog's check and its toast or dismissal have
        // happened before the asserts.
        AppStartTest.idle();
        if (refusal != null) {
            assertEquals(refusal, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertTrue("the refused shift's dialog closed", dialog.isShowing());
        } else {
            assertTrue("the dialog did not close", !dialog.isShowing());
        }
    }

    /** Each time row tapped, the picker it opens (the latest dialog) set to times[i] on its wheels, back. */
    private static void pickTimes(android.view.ViewGroup rows, int[][] times) {
        // Needs rows to have at least times.length children. Row i is tapped, and the newest
        // dialog must be a picker with a wheel view.
        for (int i = 0; i < times.length; i++) {
            rows.getChildAt(i).performClick();
            android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue("the time row opened no picker", picker != null && picker.isShowing() && picker.findViewById(R.id.mwsv) != null);
            ((com.garsadex.pocket.uin.widget.MultipleWheelSelectView) picker.findViewById(R.id.mwsv)).setSelectedIndexes(times[i]);
            // The picker's back button closes it, so the next row's tap opens a fresh latest
            // dialog.
            picker.findViewById(R.id.ib_back).performClick();
        }
    }

    private static Object field(Class<?> type, Object o, String name) throws Exception {
        // Reads the field declared on type itself, not on o's runtime class, so private fields of
        // a superclass can be reached.
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static List<Contact> contacts(final long... pids) throws Exception {
        final List<Contact> list = new ArrayList<Contact>();
        // The lookups run on their own thread, so the test thread stays free to run the main
        // looper until they end.
        Thread t = new Thread(new Runnable() {
            public void run() {
                for (long pid : pids) {
                    list.add(ContactService.getContactReturnCallback(pid).contact);
                }
            }
        });
        t.start();
        // Idles the main looper every 50 ms while the lookup thread lives. Seeing isAlive false
        // also makes that thread's additions to the list visible here. If a lookup throws, the
        // thread ends early and the list is shorter.
        while (t.isAlive()) {
            AppStartTest.idle();
            Thread.sleep(50);
        }
        return list;
    }

    /** The activity of the type the screen started last, built and shown. */
    private static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent;
        String seen = "";
        // Every start before the wanted type is consumed and dropped; their components are
        // collected for the failure message.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null && classOf(intent) != type) {
            seen += " " + intent.getComponent(); // earlier starts
        }
        assertNotNull(type.getSimpleName() + " was not opened;" + seen, intent);
        org.robolectric.android.controller.ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        // Keeps the controller so later code can deliver new intents to this screen, as
        // choosePersons does.
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** The screens built by next, for the new intents the system gives them. */
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS =
            new java.util.HashMap<Activity, org.robolectric.android.controller.ActivityController<?>>();

    /** The roster chooser from: the company, 销售部, the persons named, 完成; its result back to from. */
    private static void choosePersons(Activity from, String... names) throws Exception {
        // The roster chooser is the screen from just started; it must show the company before its
        // row is tapped.
        final CommonChooseActivity chooser = next(from, CommonChooseActivity.class);
        waitFor("the chooser does not show the company", new Callable<Boolean>() {
            public Boolean call() {
                return AddressBookJobTest.shows(chooser, "示例贸易有限公司") ? true : null;
            }
        });
        AddressBookJobTest.tapRow(chooser, "示例贸易有限公司");
        Intent in = shadowOf(chooser).getNextStartedActivity();
        // The company screen is built from whatever class the tap started; its rows include the
        // department and then the persons.
        final Activity company = Robolectric.buildActivity(classOf(in), in).setup().get();
        waitFor("the company shows no 销售部", new Callable<Boolean>() {
            public Boolean call() {
                return AddressBookJobTest.shows(company, "销售部") ? true : null;
            }
        });
        AddressBookJobTest.tapRow(company, "销售部");
        for (final String name : names) {
            waitFor("销售部 does not show " + name, new Callable<Boolean>() {
                public Boolean call() {
                    return AddressBookJobTest.shows(company, name) ? true : null;
                }
            });
            // Each name is tapped once it is shown, selecting that person in the chooser.
            AddressBookJobTest.tapRow(company, name);
        }
        company.findViewById(R.id.btn_complete).performClick();
        AppStartTest.idle();
        // 完成 sends the selection back as an intent to from's class; it has to be taken after idle
        // has run the completion.
        Intent back = shadowOf(company).getNextStartedActivity();
        assertNotNull("the chooser gave nothing back", back);
        assertEquals(from.getClass(), classOf(back));
        // from must have been built by next; otherwise no controller is registered and this lookup
        // yields null.
        CONTROLLERS.get(from).newIntent(back);
    }

    /** The clickable view (or one in a clickable parent) whose text starts with text. */
    private static View clickableWithText(View v, String text) {
        // The text must start with the given text and be shown; starts-with lets a label such as
        // "B" followed by a line break be matched by its name plus the break.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith(text)
                && v.isShown()) {
            // Climbs from the text view through its parents and returns the first clickable one,
            // which may be the view itself.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable()) {
                    return p;
                }
            }
        }
        // Depth-first in child order; the first clickable match wins.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = clickableWithText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web console's plan for 张三: the head office, 500 m, one shift (in and out) open all day. */
    private static long publishPlan() {
        PB_PwBase base = new PB_PwBase();
        // One member, contact 20001, with a 500 m deviation around the office point, so only the
        // test's logged-in account is planned.
        base.type = 0;
        base.pids = new ArrayList<Long>(Arrays.asList(20001L));
        base.deviation = 500d;
        PB_PwPoint point = new PB_PwPoint();
        point.latitude = LAT;
        point.longitude = LNG;
        point.address = "公司总部";
        base.gps_location = new PB_PwLocation();
        base.gps_location.location_type = 0;
        base.gps_location.point = point;
        PB_PwShift shift = new PB_PwShift();
        shift.name = "弹性班";
        shift.details = new ArrayList<PB_PwShiftDetail>();
        // in by two hours from now (not late), out a minute later; both open all day
        java.util.Calendar day = java.util.Calendar.getInstance();
        // now is read before the calendar is cleared to midnight, so the difference is the time
        // elapsed today.
        long now = day.getTimeInMillis();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        // Elapsed time plus two hours, capped at 86340000 ms (23:59). At local noon this gives
        // 14:00, so a clock-in now is not late.
        long in = Math.min(now - day.getTimeInMillis() + 7200000L, 86340000L);
        shift.details.add(detail(0, 0, in));
        // The clock-out standard is one minute after the clock-in standard: 14:01 in the noon
        // case.
        shift.details.add(detail(1, 1, in + 60000L));
        // Returns the plan id the server assigns, which the first test compares with the stored
        // clock's b_id.
        return PlanWorkHandlers.publish(server.store(), base, shift);
    }

    private static PB_PwShiftDetail detail(int index, int type, long standard) {
        PB_PwShiftDetail d = new PB_PwShiftDetail();
        d.index = index;
        d.clock_type = type;
        // Both windows run from 0 to 86399999 ms, the day's last millisecond, so either clock is
        // open at any hour of the test day.
        d.begin = 0L;
        d.standard = standard;
        d.end = 86399999L;
        return d;
    }
}
