/*
 * Runs the bought salary-slip flow end to end under Robolectric against a local stub server loaded
 * from a JSON data file. The server is started once for the class, and its address reaches the app
 * through a system property. The test drives the screens with helpers shared from other test
 * classes, then checks the screens and the server's stored workflow records.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.subscribe.func.SubscribeDetailActivity;
import com.garsadex.pocket.subscribe.func.SubscribeMainActivity;
import com.garsadex.pocket.subscribe.func.wage.WageInfoActivity;
import com.garsadex.pocket.subscribe.func.wage.WageMainListActivity;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static com.garsadex.pocket.AddressBookJobTest.findText;
import static com.garsadex.pocket.AddressBookJobTest.laidOut;
import static com.garsadex.pocket.AddressBookJobTest.waitFor;
import static com.garsadex.pocket.AppStartTest.crash;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.SubscribeJobTest.open;
import static com.garsadex.pocket.SubscribeJobTest.tapAccount;
import static com.garsadex.pocket.SubscribeJobTest.tapRow;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 工资条 with the product "salary" bought (the test's own call): 李四 subscribes to it from the
 * address book tab's subscriptions, its list shows her slip, her password is asked, and the slip
 * opens with its items and is kept as read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class SalaryJobTest {
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed here, and the port actually bound is read back through server.port()
        // for the property below.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // The server is null if start threw in startServer, so the guard keeps cleanup from
        // failing a second time.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void aBoughtSalarySlipIsListedAskedForThePasswordAndOpened() throws Exception {
        // The product is marked bought before login, so the state is in place before any screen is
        // opened.
        server.store().markBought("salary");
        final Activity main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("the main screen did not open", main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        laidOut(main).findViewById(R.id.subscribe_view).performClick();
        SubscribeMainActivity list = open(main, SubscribeMainActivity.class);
        tapAccount(list, "工资条");
        final SubscribeDetailActivity detail = open(list, SubscribeDetailActivity.class);
        // The container is clicked only after it is shown, since a click before then could fail to
        // open the wage list.
        assertTrue(waitFor(() -> detail.findViewById(R.id.container_subscribe).isShown()));
        detail.findViewById(R.id.container_subscribe).performClick();
        final WageMainListActivity wages = open(detail, WageMainListActivity.class);

        assertTrue("the list does not show 李四's slip", waitFor(() -> findText(laidOut(wages), "2026年11月工资条") != null));
        // The most recent dialog is taken to be the password prompt, and is checked below to be
        // showing and to hold the input field.
        final Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("no password is asked", ask != null && ask.isShowing()
                && ask.findViewById(R.id.edit_input) != null);
        ((EditText) ask.findViewById(R.id.edit_input)).setText("ls123456");
        ask.findViewById(R.id.tv_right_btn_of_double_dialog).performClick();
        // The dialog closing is taken as the sign that the password was accepted.
        assertTrue("the password was not accepted", waitFor(() -> !ask.isShowing()));

        // The same title text that proved the slip was listed is used to tap its row.
        tapRow(wages, "2026年11月工资条");
        final WageInfoActivity slip = open(wages, WageInfoActivity.class);
        assertTrue("the slip shows no items", waitFor(() -> findText(laidOut(slip), "8680.00") != null
                && findText(laidOut(slip), "基本工资") != null));
        // Exactly one salary_read record must exist, and its id must be 7001, so a duplicate or
        // missing record both fail.
        assertTrue("the slip is not kept as read", waitFor(() -> server.store().workflowRecords("salary_read").size() == 1
                && server.store().workflowRecords("salary_read").get(0).getAsJsonObject().get("id").getAsLong() == 7001));
        // The crash field shared from AppStartTest must still be null when the flow ends.
        assertNull(crash);
    }
}
