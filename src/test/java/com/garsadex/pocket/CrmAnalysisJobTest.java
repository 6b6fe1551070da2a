/*
 * Runs the app's sales-analysis screens under Robolectric against a local MoaServer seeded from
 * data.json, and checks each summary against figures recomputed from that server's store. Each
 * test logs in, creates orders, payments or customers through helpers shared with other job tests,
 * and then calls openSummary. openSummary goes from the apps tab to the analysis screen, taps the
 * row of the wanted type and builds the screen that row starts. The order and payment checks
 * filter stored records by the inclusive millisecond range from thisMonth and compare the screen's
 * currency strings with the same DecimalFormat applied to the summed amounts. All tests of the
 * class share the static server, which is started once before them and closed after them.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisMainActivity;
import com.garsadex.pocket.customer.activity.analysis.CustomerAnalysisCustomerListActivity;
import com.garsadex.pocket.customer.activity.analysis.CustomerAnalysisMainActivity;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.crm_backpay.net.CrmReceivedPaymentRequests;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWay;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCreateReq;
import com.garsadex.pocket.crm_analysis.acitivty.CrmAnalysisActivity;
import com.garsadex.pocket.crm_analysis.vo.CrmAnalysisLineVo;
import com.garsadex.pocket.crm_order.activity.CrmOrderAnalysisMainActivity;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.store.activity.StoreHintActivity;
import com.garsadex.procuratorate.R;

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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.ContractJobTest.createCustomer;
import static com.garsadex.pocket.ContractJobTest.createOrder;
import static com.garsadex.pocket.ContractJobTest.waitFor;
import static com.garsadex.pocket.ProductJobTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sales analysis (crm_analysis): 张三 creates an order, opens 销售分析 from the apps tab (on the
 * company-wide tab, as he holds all four CRM permissions), taps the order row and the order summary
 * shows this month's order count and total as the server stand-in computes them from its stored
 * orders; a recorded payment shows likewise in the 回款 summary of the 我的分析 tab. The
 * detail lists behind the summaries are paid store modules: the stand-in's store answers unpaid, so
 * tapping one leads to the store hint instead, unless the test bought it (the customer analysis).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class CrmAnalysisJobTest {
    /**
     * Null when the moa.server property already named a running server at class start; only a
     * server this class started itself is closed in stopServer.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Another job test class in the same run may already have started a server and set the
        // property; in that case this class starts none.
        if (System.getProperty("moa.server") == null) {
            // Port 0 lets the system pick a free port, which port() reports. The reader feeds
            // data.json to the server as its initial data.
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            // Publishing host and port here is what makes the check above skip the start in
            // classes that run later.
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Runs only if this class started the server, so a server owned by another class stays
        // open and its property stays set.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void theOrderSummaryShowsTheMonthsStoredOrders() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        long custmid = createCustomer(server, "远景贸易有限公司");
        // Creates an order for the new customer with price 1234567. The summaries divide amounts
        // by 100, so this shows as ¥12,345.67.
        PB_Order order = createOrder(custmid, 1234567L);

        final CrmOrderAnalysisMainActivity summary =
                openSummary(main, 0, CrmAnalysisLineVo.TYPE_ORDER, CrmOrderAnalysisMainActivity.class);
        // The screen's activityType is 2 here because it opens on the company-wide tab. The
        // payment test asserts 0 for the 我的分析 tab.
        assertEquals("张三 (all four CRM permissions) starts on the company-wide tab", 2, summary.activityType);
        // The helper sums every order the store holds for this month, including orders from
        // earlier tests in the run. That is why it asserts at least the new order's price rather
        // than equality.
        assertTrue(showsMonthsOrders(server, summary) >= order.price);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.chart_view).getVisibility());

        // the order list behind the count is the paid module: unpaid, it leads to the store hint
        summary.findViewById(R.id.container_order_total).performClick();
        // Runs the main looper so the start that the click requested is recorded before the next
        // intent is read.
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(StoreHintActivity.class, classOf(next));
        // After leading to the store hint, the summary screen finishes itself.
        assertTrue(summary.isFinishing());
    }

    /**
     * A payment recorded on an order (as the new-payment screen sends it) shows in the payment
     * summary the analysis screen's 回款 row opens: this month's count, sum, orders and customers.
     */
    @Test
    public void thePaymentSummaryShowsTheMonthsStoredPayments() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long custmid = createCustomer(server, "晨光文具有限公司");
        PB_Order order = createOrder(custmid, 800000L);
        PB_ReceivedPayments pay = new PB_ReceivedPayments();
        pay.order_id = order.order_id;
        pay.customer_id = custmid;
        // Records 500000 (¥5,000) against an order of 800000, so the order is only partly paid.
        pay.money = 500000L;
        pay.rp_time = System.currentTimeMillis();
        pay.pay_way = new PB_OrderCustomPayWay();
        pay.pay_way.type_id = 1;
        pay.pay_way.name = "现金";
        PB_ReceivedPaymentsCreateReq req = new PB_ReceivedPaymentsCreateReq();
        req.receive_payments = new ArrayList<PB_ReceivedPayments>();
        req.receive_payments.add(pay);
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        // Sends the create request the way the new-payment screen does. The answer is kept in an
        // AtomicReference because the callback's thread and the waiting thread are different.
        CrmReceivedPaymentRequests.createReceivedPayments(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                answer.set(info);
            }
        });
        waitFor("the payment to be stored", () -> answer.get() != null);
        // Stops with the server's error code if the store refused the payment, before any summary
        // is opened.
        assertFalse("payment refused: " + answer.get().errorCode, answer.get().error);

        final CrmBpAnalysisMainActivity summary =
                openSummary(main, R.string.title_crm_analysis_of_mine, CrmAnalysisLineVo.TYPE_BP, CrmBpAnalysisMainActivity.class);
        assertEquals("the 我的分析 tab opens one's own payments", 0, summary.activityType);
        // The payment counts are rebuilt from the store with the same month bounds, limited to pid
        // 20001 (the logged-in account) and to payments with no refund.
        long[] month = thisMonth();
        int count = 0;
        long total = 0;
        Set<Long> orders = new HashSet<Long>();
        for (PB_ReceivedPayments p : server.store().payments()) {
            if (p.rp_time >= month[0] && p.rp_time <= month[1] && p.owner_pid == 20001L
                    && (p.refunds == null || p.refunds == 0)) {
                count++;
                total += p.money;
                // A set is used because several payments on one order count as one order on the
                // screen.
                orders.add(p.order_id);
            }
        }
        assertTrue(count >= 1);
        final String countText = String.valueOf(count);
        // Polls until the count text matches, because the summary loads asynchronously after the
        // screen is built.
        waitFor("the summary to show " + countText + " payments", () ->
                countText.contentEquals(((TextView) summary.findViewById(R.id.txt_backpay_num)).getText()));
        // Example: a total of 500000 becomes 5000.0 and "#,##0.##" drops the empty fraction,
        // giving "¥5,000"; 123456 would give "¥1,234.56".
        assertEquals("¥" + new DecimalFormat("#,##0.##").format(total / 100.0),
                ((TextView) summary.findViewById(R.id.txt_backpay_price)).getText().toString());
        assertEquals(String.valueOf(orders.size()),
                ((TextView) summary.findViewById(R.id.tv_backpay_order_right_value)).getText().toString());

        // the payment list behind the count is the paid module: unpaid, it leads to the store hint
        summary.findViewById(R.id.container_center_left).performClick();
        // nextStarted idles first, so the click's start request is recorded before it is read.
        Intent next = nextStarted();
        assertEquals(StoreHintActivity.class, classOf(next));
        assertTrue(summary.isFinishing());
    }

    /**
     * With the customer analysis bought (the test's own call, as the store would on payment), the
     * customer summary's 新增客户 count opens its list, which shows the customers it counts: one
     * created today among them.
     */
    @Test
    public void theNewCustomersCountOpensTheListOfThem() throws Exception {
        // Marks the module as bought before logging in, so the app sees it as paid when it loads.
        server.store().markBought("customerAnalyze");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        createCustomer(server, "青山茶业有限公司");
        final CustomerAnalysisMainActivity summary =
                openSummary(main, 0, CrmAnalysisLineVo.TYPE_CUSTOMER, CustomerAnalysisMainActivity.class);
        final TextView count = (TextView) summary.findViewById(R.id.txt_new_num);
        // Waits for a count that is neither empty nor "0", because the text starts blank or zero
        // until the server answers.
        waitFor("the new customers counted", () -> count.getText().length() > 0 && !"0".contentEquals(count.getText()));
        summary.findViewById(R.id.container_new_leg_left).performClick();
        Intent next = nextStarted();
        assertEquals(CustomerAnalysisCustomerListActivity.class, classOf(next));
        final Activity list = Robolectric.buildActivity(CustomerAnalysisCustomerListActivity.class, next).setup().get();
        waitFor("the new customer listed", () -> AddressBookJobTest.shows(list, "青山茶业有限公司"));
        // The list must contain as many customer rows as the summary counted.
        assertEquals(count.getText().toString(), String.valueOf(rows(laidOut(list))));
    }

    /** The customer rows of the lists under v. */
    private static int rows(View v) {
        // Counts CustomerLineVo items in every ListView adapter under v, then recurses into child
        // views. Nested lists therefore add to the total, and header or section items of other
        // types are skipped.
        int n = 0;
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) {
                n += ((ListView) v).getAdapter().getItem(i) instanceof CustomerLineVo ? 1 : 0;
            }
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            n += rows(((android.view.ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Waits for the order summary to show this month's stored orders: their count and sum, the
     * money received on them (their confirmed payments) and what they still owe; returns the sum.
     */
    static long showsMonthsOrders(MoaServer server, final Activity summary) throws Exception {
        // Recomputes the expected figures from the store: count, price total and received money of
        // every order whose ordered_time falls in this month's inclusive range.
        long[] month = thisMonth();
        int count = 0;
        long total = 0;
        long received = 0;
        for (PB_Order o : server.store().orders()) {
            if (o.ordered_time >= month[0] && o.ordered_time <= month[1]) {
                count++;
                total += o.price;
                received += o.received_money;
            }
        }
        assertTrue(count >= 1);
        final String countText = String.valueOf(count);
        waitFor("the summary to show " + countText + " orders", () ->
                countText.contentEquals(((TextView) summary.findViewById(R.id.txt_order_count)).getText()));
        DecimalFormat money = new DecimalFormat("#,##0.##");
        assertEquals("¥" + money.format(total / 100.0), text(summary, R.id.txt_order_price_total));
        assertEquals("¥" + money.format(received / 100.0), text(summary, R.id.txt_bp_money_total));
        // Outstanding money is the total minus the received amount, floored at zero. Example:
        // 800000 ordered and 500000 received shows "¥3,000"; an overpaid month shows "¥0".
        assertEquals("¥" + money.format(Math.max(0, total - received) / 100.0), text(summary, R.id.txt_unbp_money_total));
        return total;
    }

    /**
     * Reads a TextView's current text as a String; it throws if the id names no TextView on the
     * screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The apps tab's 销售分析 tile, then the analysis screen's row of the type, opening the screen of the class. */
    static <A extends Activity> A openSummary(final Activity main, int tab, int type, Class<A> screen) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        // The tile is matched by either of two app-name strings, so the lookup works whichever
        // label the apps tab shows for this module.
        final String name = main.getString(R.string.app_name_crm_analysis);
        final String monthly = main.getString(R.string.app_name_monthly_analysis);
        final AtomicReference<View> tile = new AtomicReference<View>();
        // Polls because the apps tab fills in asynchronously. The result goes into an
        // AtomicReference so the lambda can hand the found view out.
        waitFor("the analysis tile", () -> {
            View t = AppsTabRoutesTest.clickableWithText(main.getWindow().getDecorView(), name);
            tile.set(t != null ? t : AppsTabRoutesTest.clickableWithText(main.getWindow().getDecorView(), monthly));
            return tile.get() != null;
        });
        tile.get().performClick();
        Intent intent = nextStarted();
        assertEquals(CrmAnalysisActivity.class, classOf(intent));
        // Builds the analysis screen from the started intent. setup() runs it through create,
        // start and resume.
        final Activity analysis = Robolectric.buildActivity(CrmAnalysisActivity.class, intent).setup().get();
        final AtomicReference<ListView> list = new AtomicReference<ListView>();
        waitFor("the analysis rows", () -> {
            // rowsOf returns the first shown ListView whose first item is a CrmAnalysisLineVo;
            // laidOut is called first so that sizes and visibility are settled.
            list.set(rowsOf(laidOut(analysis)));
            return list.get() != null;
        });
        // A tab of 0 keeps the default tab. Any other value is a string resource whose text labels
        // the tab to click. After switching tabs, the row list is looked up again because the
        // shown list may be a different view.
        if (tab != 0) {
            View tabView = AppsTabRoutesTest.clickableWithText(analysis.getWindow().getDecorView(), analysis.getString(tab));
            assertNotNull("no tab " + analysis.getString(tab), tabView);
            tabView.performClick();
            idle();
            list.set(rowsOf(laidOut(analysis)));
        }
        ListView lv = list.get();
        for (int pos = 0; pos < lv.getAdapter().getCount(); pos++) {
            if (((CrmAnalysisLineVo) lv.getAdapter().getItem(pos)).type == type) {
                // ListView child indexes are relative to the first visible position, so the
                // adapter position is shifted before the child view is taken.
                lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, lv.getItemIdAtPosition(pos));
                Intent next = nextStarted();
                assertEquals(screen, classOf(next));
                return Robolectric.buildActivity(screen, next).setup().get();
            }
        }
        // Reached when no adapter item has the requested type.
        throw new AssertionError("no row of type " + type);
    }

    /** The shown list of analysis rows under v. */
    private static ListView rowsOf(View v) {
        // Needs the view to be shown and non-empty, with a CrmAnalysisLineVo in position 0. This
        // skips hidden lists on other tabs and lists that have not loaded yet.
        if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null
                && ((ListView) v).getAdapter().getCount() > 0
                && ((ListView) v).getAdapter().getItem(0) instanceof CrmAnalysisLineVo) {
            return (ListView) v;
        }
        // Depth-first over child views; the first match wins.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView l = rowsOf(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** [first, last] millisecond of the current month. */
    private static long[] thisMonth() {
        Calendar c = Calendar.getInstance();
        // Moves the calendar to midnight on day 1 of the current month in the default time zone.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long begin = c.getTimeInMillis();
        // Adding one month and subtracting 1 ms gives the last millisecond of this month. For
        // example, a month starting at B with 30 days gives [B, B + 30·86400000 − 1], and 31-day
        // months and February follow from the calendar.
        c.add(Calendar.MONTH, 1);
        return new long[]{begin, c.getTimeInMillis() - 1};
    }

    private static Intent nextStarted() {
        idle();
        // Reads and consumes the next recorded start; it fails if none was recorded.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }
}
