/*
 * Drives the work-track feature end to end under Robolectric against a local MoaServer, started
 * once per class from a JSON data file; its state carries from one test to the next, which run in
 * name order. The first test logs in, waits for the synced setting, runs two rounds of
 * WtUploadLoop (one to get a simulated fix, one to send it) and checks that the server and the
 * track screens hold the point, then walks the realtime, search, staff-track and manager screens
 * to change the frequency and to create, edit and delete a location time. The second test checks
 * that an upload from a user in no location time is refused, and the third has four users report
 * and then reads the online strip. Each screen is built from the intent its caller recorded, so a
 * step only works right after the click that started it.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Service;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import com.garsadex.moaserver.RosterAdminHandlers;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.roster.activity.AdminAddUserActivity;
import com.garsadex.pocket.roster.activity.AdminAddUserManualActivity;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.widget.CalendarView;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.worktrack.activity.WorkTrackDialogActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackTimeSelectManagerActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackCalendarViewActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackSelectDateActivity;
import com.garsadex.pocket.worktrack.wedgit.OnlineUserListDialog;
import com.garsadex.pocket.worktrack.vo.WtUserPointVo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.WorkTrackHandlers;
import com.garsadex.pocket.appservice.loop.WtUploadLoop;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTime;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.worktrack.activity.WorkTrackDetailsActivity;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SelectTimeDialog;
import com.garsadex.pocket.worktrack.activity.WorkTrackMainListActivity;
import com.garsadex.pocket.search.activity.SearchMainActivity;
import com.garsadex.pocket.worktrack.activity.RealtimeLocationActivity;
import com.garsadex.pocket.worktrack.activity.WorkTrackStaffListActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackCreateTimeActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackEditTimeActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackFrequencyManagerActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackManagerActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackStaffListManagerActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackTimeListManagerActivity;import com.garsadex.pocket.worktrack.adapter.TrackAdapter;
import com.garsadex.pocket.worktrack.pojo.WtPoint;
import com.garsadex.pocket.worktrack.pojo.WtSettingAdmin;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.sync.WtSyncService;
import com.garsadex.pocket.worktrack.sync.WtUploadHelper;
import com.garsadex.pocket.worktrack.vo.TimelineDetailVo;
import com.garsadex.pocket.worktrack.vo.WtTrackLineVo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.LegworkJobTest.allowLocation;
import static com.garsadex.pocket.LegworkJobTest.fix;
import static com.garsadex.pocket.LegworkJobTest.waitFor;
import static com.garsadex.pocket.LegworkJobTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work track (server type 87): 张三 reports his location all day (data.json "worktrack": time
 * 501, he agreed before). After login the app syncs his setting; the upload loop the app schedules
 * (WtUploadLoop, every few minutes) takes a fix and reports it to the server stand-in, which keeps
 * it; the track screens (外勤轨迹 on the apps tab, then the day's detail) show the stored point.
 * As the manager he sees himself 在线 and 李四, 王五 无需定位 (实时位置), finds himself by its search and
 * opens his day from 员工轨迹; from 管理 he sets the upload frequency, adds a location time, changes
 * its end and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkTrackJobTest {
    /**
     * Reported by every simulated fix; the assertions compare against it within 1e-4 degrees.
     */
    private static final double LAT = 39.9210;
    private static final double LON = 116.4430;
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the operating system pick a free port, and server.port() then reads the one
        // actually bound.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // The bound address is published under the moa.server system property for the code under
        // test.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Closing the server and clearing the property keep both from leaking into other test
        // classes run in the same JVM.
        server.close();
        System.clearProperty("moa.server");
    }

    /** The service the app's upload loop runs in. */
    public static class Host extends Service {
        /**
         * Only needs to exist as a running Service, which is handed to WtUploadLoop.onAttach.
         */
        @Override
        public IBinder onBind(Intent intent) {
            // No client ever binds to it, so no binder is returned.
            return null;
        }
    }

    @Test
    public void aScheduledUploadIsStoredAndShownOnTheDaysTrack() throws Exception {
        // The first account, pid 20001, which the data file puts in location time 501.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // The returned LocationManager is the one whose shadow later receives the simulated fix.
        LocationManager locations = allowLocation();

        // the sync after login: 张三 reports now, and agreed to
        WtSettingOrdinary setting = waitFor("the work track setting after login", new Callable<WtSettingOrdinary>() {
            public WtSettingOrdinary call() {
                // Polled until the sync has filled in a setting that also has its time; returning
                // null while either is missing keeps the wait going.
                WtSettingOrdinary s = WtSyncService.ordinarySettingSync.get();
                return s != null && s.time != null ? s : null;
            }
        });
        // Both expected values come from the data file loaded in startServer.
        assertEquals(1, setting.uploadLocation);
        assertEquals(501, setting.time.id);
        assertTrue("the app does not upload now", WtUploadHelper.isUploadEnabled());

        // two rounds of the upload loop: the first takes the fix, the next reports it
        WtUploadLoop loop = new WtUploadLoop();
        // Robolectric creates and starts the service, so the loop gets a live host.
        Service host = Robolectric.setupService(Host.class);
        loop.onAttach(host);
        // The first round only asks for a location.
        loop.doWork();
        // The fix has to arrive between the two rounds, and idle() lets the main looper deliver it
        // before the second round sends it.
        shadowOf(locations).simulateLocation(fix(LAT, LON));
        idle();
        loop.doWork();
        JsonObject point = waitFor("the server stand-in stored no point", new Callable<JsonObject>() {
            public JsonObject call() {
                // Points are looked up per pid, here the logged-in first account.
                List<JsonObject> points = WorkTrackHandlers.points(server, 20001);
                return points.isEmpty() ? null : points.get(0);
            }
        });
        assertEquals(LAT, point.get("latitude").getAsDouble(), 1e-4);
        assertEquals(LON, point.get("longitude").getAsDouble(), 1e-4);
        // Detached so the loop does not stay tied to this host for the rest of the test.
        loop.onDetach(host);

        // 外勤轨迹 from the apps tab: today's row, then the day's track with the point
        final WorkTrackMainListActivity list = LegworkJobTest.openFromAppsTab(main, "外勤轨迹", WorkTrackMainListActivity.class);
        // Local midnight today, which the row search compares exactly against each track's date.
        final long today = today();
        // A one-element array, because the anonymous Callable can only assign into a final
        // reference; it stays -1 until a matching row is found.
        final int[] row = {-1};
        waitUntil("the track list shows no row for today", new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getCount2(); i++) {
                    WtTrackLineVo vo = list.getItem2(i);
                    if (vo != null && vo.track != null && vo.track.date == today) {
                        row[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // The position is shifted by one because the list places the realtime entry above the data
        // rows, so data row i sits at position i + 1.
        list.onItemClick(list.getListView(), null, row[0] + 1, 0);
        // Pops the intent the click recorded, which is then used to build the detail screen.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the row opened nothing", intent);
        assertEquals(WorkTrackDetailsActivity.class, classOf(intent));
        // setup() runs create, start and resume, so the screen begins loading its track.
        WorkTrackDetailsActivity detail = Robolectric.buildActivity(WorkTrackDetailsActivity.class, intent).setup().get();
        final FreePullListView items = (FreePullListView) detail.findViewById(R.id.plv_worktrack);
        WtPoint shown = waitFor("the day's track shows no point", new Callable<WtPoint>() {
            public WtPoint call() {
                ListAdapter adapter = items.getRefreshableView().getAdapter();
                // The pull list wraps its adapter when it has headers, so the TrackAdapter has to
                // be unwrapped first.
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                TrackAdapter track = adapter instanceof TrackAdapter ? (TrackAdapter) adapter : null;
                // A null track, meaning the adapter is not set yet, ends the loop at once and the
                // wait polls again.
                for (int i = 0; track != null && i < track.getCount(); i++) {
                    TimelineDetailVo vo = track.getItem(i);
                    if (vo.points != null && !vo.points.isEmpty()) {
                        return vo.points.get(0);
                    }
                }
                return null;
            }
        });
        assertEquals(LAT, shown.latitude, 1e-4);
        assertEquals(LON, shown.longitude, 1e-4);
        // The shown time must equal the stored one to the millisecond, so the detail screen shows
        // the kept point and not another fix.
        assertEquals(point.get("time").getAsLong(), shown.time);

        // 实时位置 (the list's header): 张三 在线, 李四 and 王五 无需定位; its search finds him by
        // name; 员工轨迹 lists his day, which opens his track
        AddressBookJobTest.laidOut(list).findViewById(R.id.ll_work_track_staff_location_title).performClick();
        ActivityController<RealtimeLocationActivity> turned = Robolectric.buildActivity(RealtimeLocationActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        AddressBookJobTest.laidOut(turned.get());
        // the phone turned: the new screen's 在线 page loads him
        final RealtimeLocationActivity realtime = turned.recreate().get();
        // The tab label carries its count, so "(1)" proves one user is online, and the hidden
        // empty hint proves the rows are drawn.
        waitUntil("实时位置 shows none 在线", () -> AddressBookJobTest.shows(realtime, "在线(1)")
                && realtime.findViewById(R.id.tv_empty_hint).getVisibility() == View.GONE);
        // The tab is found by its label before loading, which reads 0; after the tap the label
        // must change to 2.
        AppsTabRoutesTest.clickableWithText(AddressBookJobTest.laidOut(realtime), "无需定位(0)").performClick();
        waitUntil("无需定位 does not list 李四 and 王五", () -> AddressBookJobTest.shows(realtime, "无需定位(2)")
                && AddressBookJobTest.shows(realtime, "李四") && AddressBookJobTest.shows(realtime, "王五"));
        // The title's right button opens the search screen, built from the intent it records.
        realtime.findViewById(R.id.view_title_right).performClick();
        final SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class,
                shadowOf(realtime).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.edit_search_input)).setText("张");
        // Typing a single character is enough for the search to list the matching user.
        waitUntil("the search does not find 张三", () -> AddressBookJobTest.shows(search, "张三"));
        // The track list is still alive, so its second header entry is clicked for the staff-track
        // screen.
        AddressBookJobTest.laidOut(list).findViewById(R.id.ll_work_track_staff_track_title).performClick();
        final WorkTrackStaffListActivity staffTracks = Robolectric.buildActivity(WorkTrackStaffListActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil("员工轨迹 does not list 张三's day", () -> AddressBookJobTest.shows(staffTracks, "张三"));
        AddressBookJobTest.tapRow(staffTracks, "张三");
        // Tapping a staff row must open the same detail screen that the list's own rows open.
        assertEquals(WorkTrackDetailsActivity.class, classOf(shadowOf(staffTracks).getNextStartedActivity()));

        // 管理 (the list's right button) → 定位频率: 10 minutes chosen and saved, the setting the
        // app reads back from the stand-in says 10
        list.findViewById(R.id.view_title_right).performClick();
        // The right title button of the track list leads to the manager screen.
        Intent managerIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(WorkTrackManagerActivity.class, classOf(managerIntent));
        WorkTrackManagerActivity manager = Robolectric.buildActivity(WorkTrackManagerActivity.class, managerIntent).setup().get();
        manager.findViewById(R.id.tfv_work_track_staff_location_frequency).performClick();
        Intent frequencyIntent = shadowOf(manager).getNextStartedActivity();
        assertEquals(WorkTrackFrequencyManagerActivity.class, classOf(frequencyIntent));
        final WorkTrackFrequencyManagerActivity frequencies =
                Robolectric.buildActivity(WorkTrackFrequencyManagerActivity.class, frequencyIntent).setup().get();
        // Finds the list index of the 10-minute option, polling until the options have loaded.
        int ten = waitFor("the frequencies are not listed", new Callable<Integer>() {
            public Integer call() {
                for (int i = 0; i < frequencies.getCount2(); i++) {
                    if (Integer.valueOf(10).equals(frequencies.getItem2(i))) {
                        return i;
                    }
                }
                return null;
            }
        });
        // The same one-row offset as the track list: option index i is clicked at position i + 1.
        frequencies.onItemClick(null, null, ten + 1, 0);
        // Saves the choice, after which the admin setting synced back from the server must read
        // 10.
        frequencies.findViewById(R.id.view_title_right).performClick();
        waitUntil("the setting read back does not say 10 minutes", new Callable<Boolean>() {
            public Boolean call() {
                WtSettingAdmin admin = WtSyncService.adminSettingSync.get();
                return admin != null && admin.frequency == 10;
            }
        });
        // A saved frequency screen closes itself; isFinishing serves as the Callable<Boolean>.
        waitUntil("the frequency screen stayed open", frequencies::isFinishing);

        // 需要定位的员工 → 定位时间 → 新建定位时间: the default (工作日) saved; the stand-in keeps a
        // second time, and the list shows both
        manager.findViewById(R.id.tfv_work_track_need_location_staff).performClick();
        // The staff list screen, whose location-time row only appears after it has loaded.
        Intent staffIntent = shadowOf(manager).getNextStartedActivity();
        assertEquals(WorkTrackStaffListManagerActivity.class, classOf(staffIntent));
        final WorkTrackStaffListManagerActivity staff =
                Robolectric.buildActivity(WorkTrackStaffListManagerActivity.class, staffIntent).setup().get();
        waitFor("the staff list shows no location time row", new Callable<View>() {
            public View call() {
                return AddressBookJobTest.laidOut(staff).findViewById(R.id.ll_work_track_location_time_time);
            }
        }).performClick();
        Intent timesIntent = shadowOf(staff).getNextStartedActivity();
        assertEquals(WorkTrackTimeListManagerActivity.class, classOf(timesIntent));
        final WorkTrackTimeListManagerActivity times =
                Robolectric.buildActivity(WorkTrackTimeListManagerActivity.class, timesIntent).setup().get();
        // The data file holds exactly one location time at this point.
        waitUntil("the location times are not listed", () -> times.getCount2() == 1);
        // the company's time (00:00-23:59), tapped: its edit screen shows both
        times.onLocationTimeClick(0);
        // Built from the intent the tap recorded, to read the company time's start and end.
        final WorkTrackEditTimeActivity company = Robolectric.buildActivity(WorkTrackEditTimeActivity.class,
                shadowOf(times).getNextStartedActivity()).setup().get();
        waitUntil("the company's time shows no 上班 and 下班", () -> "00:00".equals(((TextImageNormalForm) company
                .findViewById(R.id.tfv_work_track_on_work_time)).getValue()) && "23:59".equals(((TextImageNormalForm) company
                .findViewById(R.id.tfv_work_track_off_work_time)).getValue()));
        // Closed without saving, so the company time stays as it was.
        company.finish();
        waitFor("no 新建定位时间 row", new Callable<View>() {
            public View call() {
                return AddressBookJobTest.laidOut(times).findViewById(R.id.btn_header_new_create_button);
            }
        }).performClick();
        Intent createIntent = shadowOf(times).getNextStartedActivity();
        assertEquals(WorkTrackCreateTimeActivity.class, classOf(createIntent));
        final WorkTrackCreateTimeActivity create =
                Robolectric.buildActivity(WorkTrackCreateTimeActivity.class, createIntent).setup().get();
        // The new-time screen is ready once it shows the default work-day label.
        waitUntil("the new time shows no days", () -> AddressBookJobTest.findText(
                AddressBookJobTest.laidOut(create), create.getString(R.string.work_day)) != null);
        // the end first: a start is only taken when it lies before the end
        pickTime(create, R.id.tfv_work_track_off_work_time, "18:00");
        // Set after the end time, so 09:00 lies before the 18:00 already chosen and is accepted.
        pickTime(create, R.id.tfv_work_track_on_work_time, "09:00");
        create.findViewById(R.id.view_title_right).performClick();
        // The server keeps times in order, so the new one is at index 1 once there are two.
        PB_WtTime made = waitFor("the stand-in kept no new time", new Callable<PB_WtTime>() {
            public PB_WtTime call() throws Exception {
                List<PB_WtTime> kept = WorkTrackHandlers.times(server);
                return kept.size() == 2 ? kept.get(1) : null;
            }
        });
        // The default days are the five numbered 1 to 5.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), made.details.get(0).days);
        // Times are kept as milliseconds after midnight: 9 × 3,600,000 = 32,400,000 for 09:00, and
        // 64,800,000 for 18:00 on the next line.
        assertEquals(Long.valueOf(9 * 3600000L), made.bases.get(0).time);
        assertEquals(Long.valueOf(18 * 3600000L), made.bases.get(1).time);
        waitUntil("the new-time screen stayed open", create::isFinishing);
        // A fresh list screen built from the same intent reads the times back from the server.
        final WorkTrackTimeListManagerActivity again =
                Robolectric.buildActivity(WorkTrackTimeListManagerActivity.class, timesIntent).setup().get();
        waitUntil("the list does not show both times", () -> again.getCount2() == 2);

        // the new time, tapped: its end moved to 17:30 and saved, the stand-in keeps it; tapped
        // again, 删除 (nobody reports in it) confirmed: the list shows the first time only
        WorkTrackEditTimeActivity edit = openTime(again, timesIntent);
        // 17:30 becomes 17.5 × 3,600,000 = 63,000,000 ms, the value checked after saving.
        pickTime(edit, R.id.tfv_work_track_off_work_time, "17:30");
        // and its 日期 → 自定义日期: the next Saturday, a rest day, made a workday in the calendar
        final Calendar saturday = Calendar.getInstance();
        // Starting from local midnight keeps the dates at midnight, so they can be compared
        // exactly with what is stored.
        saturday.setTimeInMillis(today());
        // If today is already a Saturday, today itself is used.
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            saturday.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Before the tap, a rest day's switch offers the work-day label; the tap then makes
        // Saturday a workday.
        assertEquals(edit.getString(R.string.work_track_settings_work_day), customDate(edit, saturday, true));
        // and the next Monday, a weekly workday, made a rest day there
        final Calendar monday = Calendar.getInstance();
        monday.setTimeInMillis(today());
        // A do-while, so a Monday today is skipped and the next Monday is used.
        do {
            monday.add(Calendar.DAY_OF_MONTH, 1);
        } while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        // A weekly workday's switch offers the holiday label, and tapping it excludes that Monday.
        assertEquals(edit.getString(R.string.switch_holiday), customDate(edit, monday, true));
        edit.findViewById(R.id.view_title_right).performClick();
        // All three parts must land in the kept time at index 1: the end as 63,000,000 ms, the
        // Saturday as the first added date, and the Monday as the only excluded date.
        waitUntil("the stand-in kept no change", () -> WorkTrackHandlers.times(server).get(1).bases.get(1).time == 63000000L
                && WorkTrackHandlers.times(server).get(1).selfdef_time.add_dates.get(0).date == saturday.getTimeInMillis()
                && WorkTrackHandlers.times(server).get(1).selfdef_time.exclude_dates.equals(Arrays.asList(monday.getTimeInMillis())));
        waitUntil("the edit screen stayed open", edit::isFinishing);
        final WorkTrackTimeListManagerActivity edited =
                Robolectric.buildActivity(WorkTrackTimeListManagerActivity.class, timesIntent).setup().get();
        waitUntil("the list does not show the new end", () -> edited.getCount2() == 2 && AddressBookJobTest.shows(edited, "17:30"));
        // The list passed in is not null, so the intent argument goes unused here.
        final WorkTrackEditTimeActivity delete = openTime(edited, timesIntent);
        // After reopening, each switch must offer the opposite label, proving the custom dates
        // were loaded back; toggle false leaves them unchanged.
        assertEquals("the Saturday is no workday after reopening", delete.getString(R.string.switch_holiday),
                customDate(delete, saturday, false));
        assertEquals("the Monday is no rest day after reopening", delete.getString(R.string.work_track_settings_work_day),
                customDate(delete, monday, false));
        // The bottom button on the edit screen deletes the time, but only after a confirmation
        // dialog.
        delete.findViewById(R.id.btn_bottom).performClick();
        waitUntil("no delete confirmation", () -> AppStartTest.dialogShows(delete.getString(R.string.work_track_delete_date_dialog_title)));
        // Confirms through the positive button of the latest dialog, the one checked on the line
        // above.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // Only the company time must remain on the server.
        waitUntil("the stand-in kept the time", () -> WorkTrackHandlers.times(server).size() == 1);
        waitUntil("the edit screen stayed open", delete::isFinishing);
        final WorkTrackTimeListManagerActivity left =
                Robolectric.buildActivity(WorkTrackTimeListManagerActivity.class, timesIntent).setup().get();
        // A final fresh list confirms the deletion as read back from the server.
        waitUntil("the list does not show one time", () -> left.getCount2() == 1);
    }

    /**
     * Only the people in a location time report: 李四 is in none, so an upload from him (what the
     * upload loop sends) is refused as not opened, and is not kept.
     */
    @Test
    public void someoneWithoutALocationTimeCannotReport() throws Exception {
        // The second account, pid 20002, which belongs to no location time in the data.
        assertNotNull(logIn(openLogin(), "13800000002", "ls123456"));
        // A fix built by hand with success set, so the upload is tried without any location
        // service.
        final LocationPointInfo info = new LocationPointInfo();
        info.success = true;
        info.latitude = LAT;
        info.longitude = LON;
        info.time = System.currentTimeMillis();
        // answer runs the upload and returns what it passed to the callback.
        Callback.CallbackInfo<?> out = LegworkJobTest.answer("the answer to the upload", cb -> new WtUploadHelper().upload(info, cb));
        assertTrue(out.error);
        // The refusal must carry the not-opened code, not some other error.
        assertEquals(ErrorCodes.WT_NOT_OPENED, out.errorCode);
        // Nothing is kept for pid 20002.
        assertTrue(WorkTrackHandlers.points(server, 20002).isEmpty());
    }

    /**
     * Four online: 张三 adds 吴迪 (通讯录 → 添加成员 → 手动添加) and, from 管理 → 需要定位的员工 → 添加成员,
     * puts 李四, 王五 and 吴迪 in the location time; each logs in, agrees to report (the prompt after
     * login) and the upload loop reports a point. 张三's 实时位置 shows the strip of those online;
     * tapped, it lists the four (87/17).
     */
    @Test
    public void theStripOfFourOnlineListsThem() throws Exception {
        // Cast because the ViewPager and the add-member button belong to the launch screen.
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // idle() lets the page switch settle before the button is clicked.
        idle();
        main.findViewById(R.id.launch_title_add_member).performClick();
        // Each open call builds the screen the previous click started.
        RosterAdminJobTest.open(AdminAddUserActivity.class).get().findViewById(R.id.tv_add_user_with_hand).performClick();
        final Activity manual = RosterAdminJobTest.open(AdminAddUserManualActivity.class).get();
        manual.findViewById(R.id.txt_add_user).performClick();
        // The manual-add form is the latest dialog shown.
        Dialog form = ShadowDialog.getLatestDialog();
        ((PureEditableForm) form.findViewById(R.id.pef_name_of_moa_add_user_dialog)).setValue("吴迪");
        ((PureEditableForm) form.findViewById(R.id.pef_tel_of_moa_add_user_dialog)).setValue("13655556666");
        // The form's confirm button is found by its text in the dialog's window.
        AddressBookJobTest.findText(form.getWindow().getDecorView(), manual.getString(R.string.user_add_data_alert)).performClick();
        // The new number showing on the manual-add screen means the server accepted the member.
        waitUntil("吴迪 was not added", () -> AddressBookJobTest.shows(manual, "13655556666"));
        // The server assigns the new member's pid, so it is read back by number.
        final long wudi = RosterAdminHandlers.pid(server, "13655556666");

        // 管理 → 需要定位的员工 → 添加成员: the chooser's three, then the location time
        WorkTrackMainListActivity list = LegworkJobTest.openFromAppsTab(main, "外勤轨迹", WorkTrackMainListActivity.class);
        // The manager screen is reached the same way as in the first test.
        list.findViewById(R.id.view_title_right).performClick();
        WorkTrackManagerActivity manager = Robolectric.buildActivity(WorkTrackManagerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        manager.findViewById(R.id.tfv_work_track_need_location_staff).performClick();
        final Intent staffIntent = shadowOf(manager).getNextStartedActivity();
        ActivityController<WorkTrackStaffListManagerActivity> staff =
                Robolectric.buildActivity(WorkTrackStaffListManagerActivity.class, staffIntent).setup();
        // Only the first account is in the remaining location time, as the first test leaves it.
        waitUntil("the staff list does not list 张三", () -> staff.get().getCount2() == 1);
        staff.get().findViewById(R.id.view_title_right).performClick();
        // The add-member entry is in a popup window, searched by its text.
        AddressBookJobTest.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                staff.get().getString(R.string.admin_add_member)).performClick();
        // The chooser screen is only checked to be started, not driven.
        assertEquals(CommonChooseActivity.class, classOf(shadowOf(staff.get()).getNextStartedActivity()));
        // Loads the three contacts on another thread so the DAO has them to read; the wait below
        // polls the DAO until all three are there.
        new Thread(() -> ContactService.loadContacts(Arrays.asList(20002L, 20003L, wudi))).start();
        List<com.garsadex.pocket.roster.pojo.Contact> chosen = waitFor("the three are not known", () -> {
            List<com.garsadex.pocket.roster.pojo.Contact> c = Arrays.asList(ContactDaoImpl.INSTANCE.getContact(20002L),
                    ContactDaoImpl.INSTANCE.getContact(20003L), ContactDaoImpl.INSTANCE.getContact(wudi));
            // A null entry means a contact has not loaded yet, so the wait keeps polling.
            return c.contains(null) ? null : c;
        });
        // Sets the chooser's selection directly instead of tapping in the chooser screen.
        MoaApplication.getInstance2().getRosterChooser().setSelected(chosen);
        // The time-select screen is built directly with has_choose_type 1, reading the selection
        // set above.
        final WorkTrackTimeSelectManagerActivity times = Robolectric.buildActivity(WorkTrackTimeSelectManagerActivity.class,
                new Intent(staff.get(), WorkTrackTimeSelectManagerActivity.class).putExtra("has_choose_type", 1)).setup().get();
        waitUntil("the location times are not listed", () -> times.getCount2() == 1);
        // Choosing the only time records a result intent, which newIntent on the next line hands
        // back to the staff screen.
        times.onLocationTimeClick(0);
        staff.newIntent(shadowOf(times).getNextStartedActivity());
        // A fresh staff screen from the saved intent reads the members back from the server.
        final WorkTrackStaffListManagerActivity again =
                Robolectric.buildActivity(WorkTrackStaffListManagerActivity.class, staffIntent).setup().get();
        waitUntil("the staff list read back does not list the four", () -> again.getCount2() == 4);

        // each logs in, agrees and reports once
        String[][] others = {{"13800000002", "ls123456"}, {"13800000003", "ww123456"}, {"13655556666", "mo123456"}};
        // pids[i] belongs to the login at others[i].
        long[] pids = {20002L, 20003L, wudi};
        for (int i = 0; i < others.length; i++) {
            // Drains every intent the previous session queued, so the wait below finds the prompt
            // of this login and not an older screen.
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // the screens the last one left started
            }
            // Logs out before switching to the next account.
            MoaApplication.getInstance2().logout();
            assertNotNull(logIn(openLogin(), others[i][0], others[i][1]));
            // After login the app starts the prompt asking the user to agree to report.
            Intent prompt = waitFor("no prompt to report", () -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && WorkTrackDialogActivity.class.equals(classOf(next)) ? next : null;
            });
            // the first turns the phone while the prompt shows: it stays
            ActivityController<WorkTrackDialogActivity> asked = Robolectric.buildActivity(WorkTrackDialogActivity.class, prompt).setup();
            // Only the first user's prompt is recreated, which checks that a rotation does not
            // close it.
            WorkTrackDialogActivity yes = (i == 0 ? asked.recreate() : asked).get();
            assertTrue("the prompt closed", !yes.isFinishing());
            yes.findViewById(R.id.btn_yes).performClick();
            waitUntil("the prompt stayed open", yes::isFinishing);
            // report runs the two-round upload for this user and waits for the server to keep the
            // point.
            report(pids[i]);
        }

        // 张三's 实时位置: 在线(4) and the strip; tapped, the list of the four
        MoaApplication.getInstance2().logout();
        // The first account logs in again and reports too, so four users are online.
        main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        report(20001L);
        list = LegworkJobTest.openFromAppsTab(main, "外勤轨迹", WorkTrackMainListActivity.class);
        AddressBookJobTest.laidOut(list).findViewById(R.id.ll_work_track_staff_location_title).performClick();
        final RealtimeLocationActivity realtime = Robolectric.buildActivity(RealtimeLocationActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil("实时位置 does not show 在线(4)", () -> AddressBookJobTest.shows(realtime, "在线(4)"));
        // The strip only becomes visible once the online users are loaded.
        final View strip = realtime.findViewById(R.id.wtOnlineUsersView);
        // One child per online user inside the strip's content layout.
        waitUntil("the strip is not shown", () -> strip.getVisibility() == View.VISIBLE && ((android.view.ViewGroup) strip
                .findViewById(R.id.ll_content_layout)).getChildCount() == 4);
        // Tapping the strip opens the online-user list as a dialog.
        strip.performClick();
        final OnlineUserListDialog online = (OnlineUserListDialog) ShadowDialog.getLatestDialog();
        waitUntil("the list does not show the four", () -> {
            ListView rows = listIn(online.getWindow().getDecorView());
            List<String> shown = new java.util.ArrayList<String>();
            // A not-yet-found ListView ends the loop, so the wait polls again.
            for (int i = 0; rows != null && i < rows.getAdapter().getCount(); i++) {
                Object row = rows.getAdapter().getItem(i);
                // Rows that are not WtUserPointVo or have no contact are skipped.
                if (row instanceof WtUserPointVo && ((WtUserPointVo) row).contact != null) {
                    shown.add(((WtUserPointVo) row).contact.name);
                }
            }
            // containsAll allows extra rows; all four names must be present.
            return shown.containsAll(Arrays.asList("张三", "李四", "王五", "吴迪"));
        });
        // Dismissed so the dialog does not stay shown for later tests.
        online.dismiss();
    }

    /**
     * Depth-first: returns v if it is itself a ListView, otherwise the first ListView below it, or
     * null.
     */
    private static ListView listIn(View v) {
        // The loop condition stops at once when v is a ListView, and for any non-group view.
        for (int i = 0; !(v instanceof ListView) && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Reached when no child held a ListView; it returns v only if v is a ListView.
        return v instanceof ListView ? (ListView) v : null;
    }

    /** The upload loop of the one logged in, twice: the first takes the fix, the next reports it. */
    private static void report(long pid) throws Exception {
        // Location access must be granted anew for each user who reports.
        LocationManager locations = allowLocation();
        // Waits until the user's setting lets the app upload, which follows agreeing to the
        // prompt.
        waitUntil("the app does not upload", WtUploadHelper::isUploadEnabled);
        WtUploadLoop loop = new WtUploadLoop();
        Service host = Robolectric.setupService(Host.class);
        loop.onAttach(host);
        // The same two rounds as the first test, with the fix delivered between them.
        loop.doWork();
        shadowOf(locations).simulateLocation(fix(LAT, LON));
        idle();
        loop.doWork();
        // Only the given pid's points are checked, so earlier reports of other users do not count.
        waitUntil("the stand-in stored no point of " + pid, () -> !WorkTrackHandlers.points(server, pid).isEmpty());
        loop.onDetach(host);
    }

    /** The second time of the list (this one, or a new one opened with the intent) tapped: its edit screen. */
    private static WorkTrackEditTimeActivity openTime(WorkTrackTimeListManagerActivity times, Intent intent) throws Exception {
        // A null list builds a fresh one from the intent; the only caller here passes a non-null
        // list.
        final WorkTrackTimeListManagerActivity shown = times != null ? times
                : Robolectric.buildActivity(WorkTrackTimeListManagerActivity.class, intent).setup().get();
        waitUntil("the list does not show the second time", () -> shown.getCount2() == 2);
        // Index 1 is the time created by the first test, behind the company time.
        shown.onLocationTimeClick(1);
        Intent edit = shadowOf(shown).getNextStartedActivity();
        assertEquals(WorkTrackEditTimeActivity.class, classOf(edit));
        return Robolectric.buildActivity(WorkTrackEditTimeActivity.class, edit).setup().get();
    }

    /**
     * 日期 → 自定义日期 on the time's screen; in the calendar the day tapped (its month turned to
     * first), what its switch then offers read, the switch tapped if toggle; both screens left
     * back, each handing its result on. Returns the text read.
     */
    private static String customDate(Activity time, Calendar day, boolean toggle) {
        // The date row opens the screen that chooses between date options.
        time.findViewById(R.id.tfv_work_track_date).performClick();
        Intent dates = shadowOf(time).getNextStartedActivity();
        WorkTrackSelectDateActivity select = Robolectric.buildActivity(WorkTrackSelectDateActivity.class, dates).setup().get();
        // The custom-date option opens the calendar screen.
        select.findViewById(R.id.self_view).performClick();
        Intent days = shadowOf(select).getNextStartedActivity();
        assertEquals(WorkTrackCalendarViewActivity.class, classOf(days));
        WorkTrackCalendarViewActivity calendar = Robolectric.buildActivity(WorkTrackCalendarViewActivity.class, days).setup().get();
        // Laid out so the calendar view has the width and height used below.
        AddressBookJobTest.laidOut(calendar);
        View view = calendar.findViewById(R.id.calendarview);
        // One draw into an off-screen bitmap runs the view's drawing pass before any touch is
        // sent.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // Integer division of the content width into seven columns; a content width of 720 px
        // gives 102 px.
        float width = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 7;
        // Only the next month is reached: a day outside the current month triggers one tap at the
        // top-right column, just inside the top padding.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            touch(view, view.getWidth() - view.getPaddingRight() - width / 2, view.getPaddingTop() + 1);
        }
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // A Sunday-first grid counted from 0: DAY_OF_WEEK runs from 1 for Sunday, so the first day
        // lands at DAY_OF_WEEK - 1 and day d at DAY_OF_WEEK - 2 + d; in a month starting on a
        // Wednesday, the 15th is cell 17, at row 2 and column 3.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 2 + day.get(Calendar.DAY_OF_MONTH);
        // x is the middle of the column; y is 44 + 40 dp below the top padding plus 48 dp per row
        // plus 24, so row 2 lands at 204 dp.
        touch(view, view.getPaddingLeft() + width * (cell % 7 + 0.5f), view.getPaddingTop()
                + ((CalendarView) view).dpToPx(44 + 40 + 48 * (cell / 7) + 24));
        // Read before any tap, so it returns the label the switch offers for that day.
        String offered = ((TextView) calendar.findViewById(R.id.switch_workday)).getText().toString();
        if (toggle) {
            calendar.findViewById(R.id.switch_workday).performClick();
        }
        // Going back sets the calendar's result, which is passed to the date screen by hand on the
        // next line, since nothing delivers it between separately built activities.
        calendar.onBackPressed();
        shadowOf(select).receiveResult(days, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        select.onBackPressed();
        // The same hand-off carries the date screen's result to the time screen, which then holds
        // the custom dates.
        shadowOf(time).receiveResult(dates, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return offered;
    }

    private static void touch(View view, float x, float y) {
        // A down and an up at the same point with zero times make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the time row; its wheel dialog turned to the time and confirmed. */
    private static void pickTime(Activity screen, int row, String time) throws Exception {
        screen.findViewById(row).performClick();
        // idle() lets the click show its wheel dialog.
        idle();
        // The latest dialog must be the time wheel, or the cast fails.
        SelectTimeDialog dialog = (SelectTimeDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the time row showed no wheels", dialog);
        // The time is given as "HH:mm" text to the wheels.
        dialog.setTime(time);
        dialog.findViewById(R.id.txt_ok).performClick();
        // idle() lets the confirmed time reach the row.
        idle();
    }

    private static long today() {
        // Built in the default time zone, so it is the local midnight of the current day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
