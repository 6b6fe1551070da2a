/*
 * Drives the subscription screens under Robolectric against a local MoaServer loaded from a JSON
 * data file, whose port reaches the app through the moa.server system property. A single test logs
 * in once and steps through the address book tab, the account list, a detail screen and the
 * accounts' own screens. After each step it checks three things: what the screen shows, what
 * SubscribeHandlers reads from the server's store, and what SubscribeDao holds on the phone.
 * Records made through other job tests' helpers (an opportunity, a follow-up, a payment, a
 * schedule) feed the report and record screens, so the steps depend on their order. The helpers
 * open, tapAccount and tapRow turn a started intent into a built screen and click a list row found
 * by its text.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.SalesOppHandlers;
import com.garsadex.moaserver.ScheduleHandlers;
import com.garsadex.moaserver.SubscribeHandlers;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.crm_backpay.activity.CrmBpCreateActivity;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.salesopp.activity.SalesOppRecordEditActivity;
import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.schedule.activity.ScheduleCreateActivity;
import com.garsadex.pocket.schedule.activity.ScheduleTodayListActivity;
import com.garsadex.pocket.subscribe.func.SubscribeDetailActivity;
import com.garsadex.pocket.subscribe.func.SubscribeMainActivity;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisInfoActivity;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisListActivity;
import com.garsadex.pocket.subscribe.func.cr.ComRecordNewsActivity;
import com.garsadex.pocket.subscribe.model.SubscribeApi;
import com.garsadex.pocket.subscribe.model.SubscribeDao;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import static com.garsadex.pocket.AddressBookJobTest.findText;
import static com.garsadex.pocket.AddressBookJobTest.laidOut;
import static com.garsadex.pocket.AddressBookJobTest.waitFor;
import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.crash;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subscriptions (subscribe): 张三 opens the subscription accounts from the address book tab, the
 * list shows the normal accounts the server stand-in serves (not the report ones), he subscribes to
 * 客户统计日报 on its detail screen (70/4 stores it), and its daily reports open. Also the rule that
 * an account whose product is not bought (工资条) is limited: shown as such and refused by the server.
 * Then the accounts opened by their own screens: 销售记录 (2) lists his follow-up, and 日程提醒 (14),
 * subscribed, lists the schedule he made for today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class SubscribeJobTest {
    /**
     * Started once for the class and closed after it; the test reads its store through the handler
     * classes to see what the app actually sent.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port. The data file is read as UTF-8 so the Chinese
        // names it holds equal the strings the test searches for.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // port() gives the port actually bound. The property is set before the test logs in, so
        // the login below reaches this server and not another one.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // server stays null if starting failed, so there is nothing to close. The property is
        // cleared together with it so later classes do not point at a closed port.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    /** One login for the whole job (a second login in one JVM is slowed down by the first). */
    @Test
    public void anAccountSubscribedOnItsScreenIsStoredAndItsReportsOpen() throws Exception {
        // The main screen returned here is the start for every later step, including the helpers
        // borrowed from the other job tests.
        final Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // In the loaded data, user 20001 has status 2 for account 3 before any tap. The subscribe
        // tap below must turn this into 1.
        assertEquals(2, SubscribeHandlers.status(server, 20001, 3));

        // the address book tab's subscription entry
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Jumps to the second page without animation; idle lets the pager attach that page's views
        // before they are searched.
        idle();
        // The entry is looked up in the laid-out main window, because the pager only creates a
        // page's views when it shows that page.
        View entry = laidOut(main).findViewById(R.id.subscribe_view);
        assertNotNull("no subscription entry on the address book tab", entry);
        entry.performClick();
        // open waits for the intent the click started and builds that screen. The accounts load
        // asynchronously, so their rows are polled rather than read at once.
        final SubscribeMainActivity list = open(main, SubscribeMainActivity.class);
        assertTrue("the list does not show the accounts", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                View root = laidOut(list);
                return findText(root, "客户统计日报") != null && findText(root, "客户跟踪记录") != null
                        && findText(root, "工资条") != null;
            }
        }));
        // Checked only after the wait above, so this absence cannot come from a list that has not
        // loaded yet.
        assertNull("a report account is listed", findText(laidOut(list), "工作日报"));

        // 客户统计日报: its detail screen, then subscribe
        tapRow(list, "客户统计日报");
        final SubscribeDetailActivity detail = open(list, SubscribeDetailActivity.class);
        // The row tap hands the account id over as the sid extra; 3 is the same id whose server
        // status is polled below.
        assertEquals(3L, detail.getIntent().getLongExtra("sid", -1));
        assertEquals(detail.getString(R.string.subscribe_detail_title),
                ((TextView) detail.findViewById(R.id.view_title_center)).getText().toString());
        // The name and the subscribe container only appear once the detail has loaded. Waiting for
        // both avoids clicking a container that is still hidden.
        assertTrue("the detail does not offer to subscribe", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return "客户统计日报".contentEquals(((TextView) detail.findViewById(R.id.txt_detail_name)).getText())
                        && detail.findViewById(R.id.container_subscribe).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals("每天汇总新增客户、跟进次数与客户分布",
                ((TextView) detail.findViewById(R.id.txt_func_intro_content)).getText().toString());
        // The click sends the request. The server status moves from 2 to 1 only when the request
        // arrives, which is why it is polled.
        detail.findViewById(R.id.container_subscribe).performClick();
        assertTrue("the server did not store the subscription", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return SubscribeHandlers.status(server, 20001, 3) == 1;
            }
        }));
        // After a successful subscription the detail finishes and starts the account's own screen,
        // which open(detail, …) picks up below.
        assertTrue("the detail did not close", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return detail.isFinishing();
            }
        }));
        // Status 1 in SubscribeDao shows that the server's answer was also written to the phone's
        // own copy, not only stored on the server.
        assertEquals("the phone's copy is not subscribed", 1, SubscribeDao.instance.getSubscribe(3L).status);

        // the account's own screen: its daily reports, today's first
        final CusAnalysisListActivity reports = open(detail, CusAnalysisListActivity.class);
        // The account id now arrives as extra_sid, not sid as on the detail.
        assertEquals(3L, reports.getIntent().getLongExtra("extra_sid", -1));
        // The report rows are labelled by their formatted date. Building today's label with the
        // same TimeUtils call keeps it equal to the row text.
        final String today = TimeUtils.formatDate(System.currentTimeMillis(), true);
        assertTrue("today's report is not listed: " + today, waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return findText(laidOut(reports), today) != null;
            }
        }));
        // today's report counts a new sales opportunity and its follow-up, and sums a payment of 1,200.50,
        // each written on its screen (the follow-up's screen as a starter passes the opportunity)
        long customer = ContractJobTest.createCustomer(server, "星河贸易有限公司");
        // fill prepares the opportunity form for the new customer; the title's right view submits
        // it. The name is then used to find the stored opportunity.
        SalesOppJobTest.fill(SalesOppJobTest.openList(main), "年度采购", customer, 0).findViewById(R.id.view_title_right).performClick();
        assertTrue(waitFor(() -> SalesOppHandlers.opportunities(server.store()).stream().anyMatch(c -> "年度采购".equals(c.scname))));
        // scid of the opportunity just stored. It goes to the follow-up screen as key_sales_sid,
        // which ties the follow-up to that opportunity.
        long opp = SalesOppHandlers.opportunities(server.store()).stream().filter(c -> "年度采购".equals(c.scname)).findFirst().get().scid;
        // Built straight from an intent with the customer, the opportunity id and key_is_sales
        // set, instead of being reached through taps.
        SalesOppRecordEditActivity follow = Robolectric.buildActivity(SalesOppRecordEditActivity.class, new Intent(main, SalesOppRecordEditActivity.class)
                .putExtra("key_customer", customer).putExtra("key_sales_sid", opp).putExtra("key_is_sales", true)).setup().get();
        ((EditText) follow.findViewById(R.id.edit_input)).setText("电话沟通采购数量");
        follow.findViewById(R.id.view_title_right).performClick();
        CrmBpCreateActivity pay = PaymentJobTest.openCreate(main);
        // The payment is filled for the same customer and for an order of 500000L that createOrder
        // makes for it.
        PaymentJobTest.fill(pay, customer, "星河贸易有限公司", ContractJobTest.createOrder(customer, 500000L));
        PaymentJobTest.money(pay).getEditText().setText("1200.50");
        pay.findViewById(R.id.view_title_right).performClick();
        // Both screens close only after their submissions are answered, so the report opened below
        // already counts them.
        assertTrue(waitFor(() -> follow.isFinishing() && pay.isFinishing()));
        tapRow(reports, today);
        final CusAnalysisInfoActivity report = open(reports, CusAnalysisInfoActivity.class);
        // The report shows the sum without its trailing zero: 1200.50 becomes "1200.5" followed by
        // the yuan string.
        final String sum = "1200.5" + report.getString(R.string.yuan);
        // The views are read in this order and compared with expected: one new opportunity, one
        // follow-up on it, and the payment sum.
        final int[] shown = {R.id.txt_newly_sales, R.id.txt_newly_sales_comrecord, R.id.txt_newly_bp_price};
        final String[] expected = {"1", "1", sum}, texts = new String[3];
        // The result of this wait is not asserted. The assertEquals below does the check and
        // reports the last texts read, so a timeout shows which value differed.
        waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                for (int i = 0; i < 3; i++) {
                    texts[i] = ((TextView) report.findViewById(shown[i])).getText().toString();
                }
                return java.util.Arrays.equals(expected, texts);
            }
        });
        assertEquals(java.util.Arrays.asList(expected), java.util.Arrays.asList(texts));

        // the limited account: shown as not subscribable, and the server refuses it
        final SubscribeMainActivity again = Robolectric.buildActivity(SubscribeMainActivity.class,
                new Intent(main, SubscribeMainActivity.class)).setup().get();
        // A newly built list screen, which loads its accounts again; the wait holds until the
        // limited account's row is shown.
        assertTrue(waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return findText(laidOut(again), "工资条") != null;
            }
        }));
        tapRow(again, "工资条");
        final SubscribeDetailActivity limited = open(again, SubscribeDetailActivity.class);
        // For this account the detail shows container_not_subscribe and keeps container_subscribe
        // hidden, so no tap can subscribe.
        assertTrue("the limited account offers to subscribe", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return limited.findViewById(R.id.container_not_subscribe).getVisibility() == View.VISIBLE
                        && limited.findViewById(R.id.container_subscribe).getVisibility() != View.VISIBLE;
            }
        }));
        // The callback may run off the test thread; the AtomicReference hands its answer to the
        // polling loop below.
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        // Calls the API directly, since the screen offers no subscribe button. Account 5 with
        // status 1 is the request the server must refuse.
        SubscribeApi.changeSubscription(5L, 1, new Callback() {
            public <T> void deliver(CallbackInfo<T> info) {
                answer.set(info);
            }
        });
        assertTrue(waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return answer.get() != null;
            }
        }));
        // The refusal comes back as an error with ERR_NO_PERMISSION, and the server keeps status 3
        // for account 5.
        assertTrue("subscribing a limited account succeeded", answer.get().error);
        assertEquals(ErrorCodes.ERR_NO_PERMISSION, answer.get().errorCode);
        assertEquals(3, SubscribeHandlers.status(server, 20001, 5));

        // 销售记录 (2), subscribed on its detail, lists the follow-up written above
        tapAccount(again, "销售记录");
        final SubscribeDetailActivity sales = open(again, SubscribeDetailActivity.class);
        // Clicking only once the container is visible; after this the detail closes and starts the
        // records screen, which open picks up.
        assertTrue(waitFor(() -> sales.findViewById(R.id.container_subscribe).getVisibility() == View.VISIBLE));
        sales.findViewById(R.id.container_subscribe).performClick();
        final ComRecordNewsActivity records = open(sales, ComRecordNewsActivity.class);
        // The follow-up text alone could match in any row. Climbing from it to the AdapterView's
        // child makes txt_name come from that same row, which must hold the writer's name.
        assertTrue("销售记录 does not list 张三's follow-up", waitFor(() -> {
            View row = findText(laidOut(records), "电话沟通采购数量");
            while (row != null && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            return row != null && "张三".contentEquals(((TextView) row.findViewById(R.id.txt_name)).getText());
        }));

        // 日程提醒 (14): a schedule made for today, later than now, on the schedule screen (its time wheels
        // turned from tomorrow 10:00 to today's last minute); the account subscribed on its detail lists it
        final String plan = "整理今天的客户资料 " + System.nanoTime();
        ScheduleCreateActivity create = ScheduleJobTest.openCreate(main);
        ((EditText) create.findViewById(R.id.et_content)).setText(plan);
        // Built by hand with both id fields and both name fields set to the customer created
        // above, the way a picked customer row carries them.
        CustomerLineVo star = new CustomerLineVo();
        star.serverId = star.customerId = customer;
        star.name = star.customerName = "星河贸易有限公司";
        ScheduleJobTest.chooseCustomer(create, star);
        // The time field opens a dialog of wheels. idle lets it show, and the latest dialog's
        // decor view holds the wheels, each tagged by its Calendar field.
        create.findViewById(R.id.tinf_schedule_time).performClick();
        idle();
        View wheels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WheelView day = (WheelView) wheels.findViewWithTag(Calendar.DATE);
        // Moves the day wheel one item back from the item it starts on.
        day.setCurrentItem(day.getCurrentItem() - 1);
        // For hour and minute, getItemCount() - 1 is the last item, the highest value that wheel
        // offers.
        for (int field : new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE}) {
            WheelView wheel = (WheelView) wheels.findViewWithTag(field);
            wheel.setCurrentItem(wheel.getViewAdapter().getItemCount() - 1);
        }
        wheels.findViewById(R.id.txt_ok).performClick();
        create.findViewById(R.id.view_title_right).performClick();
        // the answer opens the schedule's details and closes the screen: their start comes before the accounts' screen's
        assertTrue(waitFor(() -> ScheduleHandlers.schedules(server.store()).size() == 1 && create.isFinishing()));
        // A third list screen is built here, so the account's detail is reached from a list that
        // was loaded after the schedule exists.
        final SubscribeMainActivity third = Robolectric.buildActivity(SubscribeMainActivity.class,
                new Intent(main, SubscribeMainActivity.class)).setup().get();
        tapAccount(third, "日程提醒");
        final SubscribeDetailActivity remind = open(third, SubscribeDetailActivity.class);
        assertTrue(waitFor(() -> remind.findViewById(R.id.container_subscribe).getVisibility() == View.VISIBLE));
        remind.findViewById(R.id.container_subscribe).performClick();
        // Both conditions are needed: the server must store status 1 for account 14, and the
        // detail must close before a new list is built.
        assertTrue(waitFor(() -> SubscribeHandlers.status(server, 20001, 14) == 1 && remind.isFinishing()));
        // With the account now subscribed, tapping it opens today's schedules instead of the
        // detail.
        final SubscribeMainActivity fourth = Robolectric.buildActivity(SubscribeMainActivity.class,
                new Intent(main, SubscribeMainActivity.class)).setup().get();
        tapAccount(fourth, "日程提醒");
        final ScheduleTodayListActivity todays = open(fourth, ScheduleTodayListActivity.class);
        assertTrue("日程提醒 does not list today's schedule", waitFor(() -> findText(laidOut(todays), plan) != null));
        // Any crash recorded during the job fails it here, even if every wait above passed.
        assertNull(crash);
    }

    // ---------------------------------------------------------------- helpers

    /** The screen the activity started last, built; it must be of the class expected. */
    static <A extends Activity> A open(Activity from, Class<A> cls) throws Exception {
        // The loop polls for up to 20 seconds and stops early once a crash is recorded.
        Intent intent = null;
        long end = System.currentTimeMillis() + 20000;
        while (intent == null && System.currentTimeMillis() < end && crash == null) {
            idle();
            // The intent is looked for first on the application and then on the from activity,
            // since a screen may be started through either context.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            // Sleeping between polls gives the app's background threads time to answer before the
            // looper is idled again.
            Thread.sleep(50);
        }
        assertNull(crash);
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        // classOf gives the class the intent targets. A mismatch means some other screen was
        // started first.
        assertEquals(cls, classOf(intent));
        // setup runs the screen through create, start and resume, so its views exist when the
        // caller uses them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Scrolls the account list until the account's row shows (the later rows lie below the screen), then taps it. */
    static void tapAccount(final Activity list, final String name) throws Exception {
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        assertTrue("the list does not show " + name, waitFor(() -> {
            // Scrolls one position at a time and stops as soon as the row's text is laid out,
            // leaving that row on screen for tapRow.
            for (int i = 0; i < rows.getAdapter().getItemCount() && findText(laidOut(list), name) == null; i++) {
                rows.scrollToPosition(i);
            }
            return findText(laidOut(list), name) != null;
        }));
        tapRow(list, name);
    }

    /** Taps the list row (a RecyclerView or list item) whose text contains part. */
    static void tapRow(Activity a, String part) {
        TextView text = findText(laidOut(a), part);
        assertNotNull("no row " + part, text);
        View item = text;
        // Climbs from the matched text to the row, the direct child of the list. The text must lie
        // inside a RecyclerView or an AdapterView.
        while (!(item.getParent() instanceof RecyclerView) && !(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        // An AdapterView delivers row clicks through performItemClick with the row's position. A
        // RecyclerView row is clicked on itself.
        if (item.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            list.performItemClick(item, list.getPositionForView(item), 0);
        } else {
            item.performClick();
        }
        // idle lets the click's work run, so a screen it starts is recorded for open.
        idle();
    }
}
