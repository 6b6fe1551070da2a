package com.garsadex.pocket;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.moaserver.AttendanceHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.pocket.protobuf.PB_WaPosition;
import com.garsadex.pocket.protobuf.PB_WaSignRangeType;
import com.garsadex.pocket.protobuf.PB_WaSignResult;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceSettingActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.pocket.workattendance.data.AttendanceData;
import com.garsadex.pocket.workattendance.net.RequestType;
import com.garsadex.pocket.workattendance.net.SignInRequest;
import com.garsadex.pocket.workattendance.net.SignInResult;
import com.garsadex.pocket.workattendance.sync.AttendanceSyncHandler;
import com.garsadex.pocket.workattendance.wedgit.SignInItemLayout;
import com.garsadex.procuratorate.R;
import com.google.gson.JsonObject;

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
import java.util.List;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Attendance (workattendance): signing in for the day. The attendance rule 401 of data.json
 * (place 公司总部, 500 m, sign-in slot all day) applies to everyone; the screen syncs today's
 * attendance (17/4), the sign (17/5) is stored by the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class AttendanceJobTest {
    private static final double OFFICE_LAT = 39.9087;
    private static final double OFFICE_LON = 116.3975;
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
        LocationManager locations = allowLocation();
        LocationCache.getInstance().clear();

        final WorkAttendanceActivity screen = Robolectric.buildActivity(WorkAttendanceActivity.class,
                new Intent(main, WorkAttendanceActivity.class)).setup().get();
        final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.root_view);
        waitFor("today's attendance rows after the sync", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getVisibility() == View.VISIBLE && rows.getChildCount() > 0;
            }
        });
        SignInItemLayout first = (SignInItemLayout) rows.getChildAt(0);
        final Button button = (Button) first.findViewById(R.id.btn_signin);
        assertTrue("the sign-in button is not enabled", button.isEnabled());
        assertEquals("签到", button.getText().toString());

        // a fix near the office, which the screen keeps as a place it may sign from
        shadowOf(locations).simulateLocation(fix(OFFICE_LAT + 0.0005, OFFICE_LON));
        waitFor("the office fix to be taken", new Callable<Boolean>() {
            public Boolean call() {
                return LocationCache.getInstance().getRecentLocation() != null;
            }
        });

        button.performClick();
        waitFor("the screen to show the sign", new Callable<Boolean>() {
            public Boolean call() {
                SignInItemLayout row = (SignInItemLayout) rows.getChildAt(0);
                TextView signed = row == null ? null : (TextView) row.findViewById(R.id.tv_signed);
                return signed != null && signed.getVisibility() == View.VISIBLE && "已签到".contentEquals(signed.getText());
            }
        });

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
        assertEquals("the sign-in button still shows", View.GONE, row.findViewById(R.id.btn_signin).getVisibility());

        // 考勤管理 (what the title's 管理 opens) lists the rule he created (its place), from the stand-in's list
        final WorkAttendanceSettingActivity manage = Robolectric.buildActivity(WorkAttendanceSettingActivity.class,
                new Intent(screen, WorkAttendanceSettingActivity.class).putExtra("action_mode",
                        WorkAttendanceSettingActivity.AttendanceMode.MANAGER_MODE)).setup().get();
        waitFor("考勤管理 does not list the rule at 公司总部", new Callable<Boolean>() {
            public Boolean call() {
                android.widget.ListView list = listIn(manage.getWindow().getDecorView());
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (AppStartTest.hasText(list.getAdapter().getView(i, null, list), "公司总部")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** A slot is signed once: 李四's second sign-in of the same slot is refused and not stored. */
    @Test
    public void theSameSlotCannotBeSignedTwice() throws Exception {
        assertNotNull(logInAs("13800000002", "ls123456"));
        AttendanceData today = syncToday();
        Callback.CallbackInfo<?> first = sign(request(today, OFFICE_LAT, OFFICE_LON));
        assertFalse("first sign failed: " + first, first.error);
        assertEquals(PB_WaSignResult.WA_SIGN_SUCCESS, ((SignInResult) first.data).signResult);

        Callback.CallbackInfo<?> second = sign(request(today, OFFICE_LAT, OFFICE_LON));
        assertTrue(second.error);
        assertEquals(ErrorCodes.ATTENDANCE_SIGN_REPEATED, second.errorCode);
        assertEquals(1, AttendanceHandlers.signs(server, 20002).size());
    }

    /** 王五 signs in 5 km away from the office: stored and answered as an out-of-range exception. */
    @Test
    public void aSignAwayFromTheOfficeIsAnOutOfRangeException() throws Exception {
        assertNotNull(logInAs("13800000003", "ww123456"));
        AttendanceData today = syncToday();
        Callback.CallbackInfo<?> info = sign(request(today, OFFICE_LAT + 0.045, OFFICE_LON));
        assertFalse("sign failed: " + info, info.error);
        SignInResult result = (SignInResult) info.data;
        assertEquals(PB_WaSignResult.WA_SIGN_EXCEPTION, result.signResult);
        assertEquals(PB_WaSignRangeType.WA_RANGE_TYPE_OUT, result.rangeType);

        List<JsonObject> signs = AttendanceHandlers.signs(server, 20003);
        assertEquals(1, signs.size());
        assertEquals(PB_WaSignResult.WA_SIGN_EXCEPTION.name(), signs.get(0).get("result").getAsString());
        assertEquals(result.orderId, signs.get(0).get("id").getAsLong());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Logs in as AppStartTest does. Jobs the previous test's app left queued may still run on its
     * closed database ("already-closed" SQLiteDatabase): those are not this test's crashes.
     */
    private static Activity logInAs(String account, String password) throws Exception {
        LoginActivity login = openLogin();
        final Thread.UncaughtExceptionHandler fail = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (e instanceof IllegalStateException && String.valueOf(e.getMessage()).contains("already-closed")) {
                    System.out.println("left over from the previous test: " + e);
                } else {
                    fail.uncaughtException(t, e);
                }
            }
        });
        return logIn(login, account, password);
    }

    /** The sync the attendance screen starts; today's attendance as the screen then reads it. */
    private static AttendanceData syncToday() throws Exception {
        AttendanceDataLoader.sync(new AttendanceSyncHandler(), RequestType.SYNC_SIGN);
        waitFor("today's attendance after the sync", new Callable<Boolean>() {
            public Boolean call() {
                return AttendanceDataLoader.loadToday() != null;
            }
        });
        AttendanceData today = AttendanceDataLoader.loadToday();
        assertEquals(401, today.info.serverId);
        return today;
    }

    /** The request the screen's signIn builds for the first (sign-in) slot. */
    private static SignInRequest request(AttendanceData today, double lat, double lon) {
        SignInRequest req = new SignInRequest();
        req.serverId = today.info.serverId;
        req.index = today.signInVos.get(0).rule.index;
        req.waType = PB_WaType.WA_BEGIN_WORK;
        PB_WaPosition position = new PB_WaPosition();
        position.latitude = lat;
        position.longitude = lon;
        position.address = "";
        req.position = position;
        return req;
    }

    private static Callback.CallbackInfo<?> sign(SignInRequest req) throws Exception {
        final Callback.CallbackInfo<?>[] out = new Callback.CallbackInfo<?>[1];
        AttendanceDataLoader.signIn(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                out[0] = info;
            }
        }, false);
        waitFor("the sign answer", new Callable<Boolean>() {
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }

    private static LocationManager allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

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
