package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.ScheduleHandlers;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.activity.ScheduleCreateActivity;
import com.garsadex.pocket.schedule.activity.StaffScheduleMainListActivity;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The form rules (FormUtils.validateForm reading each screen's @Validate): on the schedule create
 * screen an empty content is refused with the form's "enter the content" message, then a content
 * without a customer with its "select a customer" message, and nothing reaches the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class FormRulesJobTest {
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and server.port() reads back the one it chose.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // If start threw, server is null, so there is nothing to close and the property was never
        // set.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void scheduleFormRefusesMissingContentAndCustomer() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // startMain only records the intent, so the list screen is built from the next started
        // intent on shadowOf(main).
        ScheduleNavigator.startMain(main);
        StaffScheduleMainListActivity list = Robolectric.buildActivity(StaffScheduleMainListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        list.findViewById(R.id.view_title_right).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the add button opened nothing", intent);
        ScheduleCreateActivity create = Robolectric.buildActivity(ScheduleCreateActivity.class, intent).setup().get();
        idle();

        // Finish is tapped with the content still empty, so the content message is expected before
        // any customer rule.
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        assertEquals(create.getString(R.string.enter_schedule_content), ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.et_content)).setText("拜访客户");
        // With content set, the same tap now fails on the missing customer, which shows the rules
        // are checked in that order.
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        assertEquals(create.getString(R.string.please_select_custm), ShadowToast.getTextOfLatestToast());

        // Twenty rounds of idle plus 50 ms sleeps give any background send about a second to
        // arrive before the store is counted.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("a refused schedule was sent", 0, ScheduleHandlers.schedules(server.store()).size());
    }
}
