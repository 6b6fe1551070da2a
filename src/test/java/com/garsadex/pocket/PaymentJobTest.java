/*
 * Drives the payment-received screens end to end under Robolectric against a local MoaServer
 * loaded from a JSON data file, then checks what the server's store recorded and what the payment,
 * order, customer and analysis screens list. Each test logs in and creates a customer and an order
 * on the server. openCreate then reaches the new-payment screen through the payment list, and fill
 * walks the customer, order and pay-way choosers and the date wheel, handing each chooser's result
 * back through receiveResult. All tests share the static server, and they run in name order, so
 * purchases marked in the last test stay on that server. Helpers read the store back and search
 * view trees for rows, buttons and fields.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisBpListActivity;
import com.garsadex.pocket.crm_backpay.activity.manager.CrmBackpayManagerActivity;
import com.garsadex.pocket.crm_backpay.activity.manager.CrmBackpayTypeListActivity;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisCustomerListActivity;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisMainActivity;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisOrderListActivity;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisTrendActivity;
import com.garsadex.pocket.crm_backpay.vo.CrmBpAnalysisCustomerLineVo;
import com.garsadex.pocket.crm_order.activity.CrmOrderAnalysisListActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderTrendAnalysisActivity;
import com.garsadex.pocket.uin.widget.histogram.HistogramData;
import com.garsadex.pocket.uin.widget.histogram.HistogramView;
import com.garsadex.pocket.crm_backpay.activity.CrmBpChoosePayMethodActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpCreateActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpDetailActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpEditActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpMainListActivity;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.crm_contract.activity.OrderCustomerSelectActivity;
import com.garsadex.pocket.workflow.custom.item.ItemCustomerValue;
import com.garsadex.pocket.crm_order.activity.CrmOrderInfoActivity;
import com.garsadex.pocket.customer.activity.info.CustmTabListActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderSelectActivity;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.crm_analysis.vo.CrmAnalysisLineVo;
import com.garsadex.pocket.crm_order.activity.CrmOrderAnalysisMainActivity;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_ProductInOrder;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.crm_order.activity.CrmOrderCreateActivity;
import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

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

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.dialogShows;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.ContractJobTest.createCustomer;
import static com.garsadex.pocket.ContractJobTest.createOrder;
import static com.garsadex.pocket.ContractJobTest.tapTitleRight;
import static com.garsadex.pocket.ContractJobTest.waitFor;
import static com.garsadex.pocket.ProductJobTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payments received (crm_backpay): 张三 opens the payment list from the apps tab's route, taps add,
 * picks a customer, one of its orders (选择订单) and a pay way (选择回款方式), sets the date and the amount and
 * finishes; the server stand-in (82/6) records the payment and the list (82/8) shows it, and the
 * order's screen lists its payments (82/18), so does the customer's 回款 tab (82/9). Also the rules of
 * the screen: an amount is required, and an amount over the order's price needs confirming (also
 * when raised on the payment's 编辑, which keeps the new amount: 82/12).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentJobTest {
    /**
     * Set only when startServer launches a server itself; it stays null when moa.server was
     * already set before the class ran.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // An existing moa.server property is kept as it is, and no server is started for this
        // class then.
        if (System.getProperty("moa.server") == null) {
            // Port 0 lets the system pick a free port, and the port actually bound is then written
            // into moa.server as host:port.
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Only a server this class started is closed, and only then is the property cleared, so an
        // outside setting survives the class.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void aPaymentRecordedOnTheScreenIsStoredAndListed() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // createCustomer returns the customer's server id, which later matches rows on the
        // choosers and the stored payment's customer_id.
        long customerId = createCustomer(server, "华星电子科技有限公司");
        // an order of 2 lines: 2 激光打印机 (2,598.00) and installation (2,402.00)
        PB_ProductInOrder printers = new PB_ProductInOrder();
        // The printer line gives only a product id and a count of 2, so its price comes from that
        // product; the installation line carries its own money.
        printers.product_id = 701L;
        printers.new_sell_count = 2.0;
        PB_ProductInOrder setup = new PB_ProductInOrder();
        setup.desc = "安装调试";
        // Money is held in hundredths: 240200 is 2,402.00, and the order total 500000 below is
        // 5,000.00.
        setup.price = 240200L;
        setup.new_sell_count = 1.0;
        setup.sell_money = 240200L;
        // Only the first order of the created batch is used; its order_id ties the payments, the
        // choosers and the order screen together.
        final PB_Order order = OrderJobTest.create(customerId, 500000L, printers, setup).orders.get(0);

        final CrmBpCreateActivity screen = openCreate(main);
        fill(screen, customerId, "华星电子科技有限公司", order);
        // The typed 1200.50 is expected back as 120050 hundredths in the stored payment.
        money(screen).getEditText().setText("1200.50");
        // The title bar's right button submits the form; storing is asynchronous, hence the wait
        // that follows.
        screen.findViewById(R.id.view_title_right).performClick();

        waitFor("the payment to be stored on the server", () -> onOrder(order.order_id).size() == 1);
        PB_ReceivedPayments p = onOrder(order.order_id).get(0);
        assertEquals(Long.valueOf(120050L), p.money);
        assertEquals(Long.valueOf(customerId), p.customer_id);
        assertEquals(order.order_id, p.order_id);
        assertEquals(Long.valueOf(20001), p.owner_pid);
        assertEquals("现金", p.pay_way.name);
        // A fresh payment carries no refund, and the analysis sum below counts only payments whose
        // refunds are 0.
        assertEquals(Integer.valueOf(0), p.refunds);
        // rp_time comes from the date picked on the wheel in fill, so a null or zero time means
        // the date never reached the request.
        assertTrue("no payment date", p.rp_time != null && p.rp_time > 0);
        waitFor("the new-payment screen to close", () -> screen.isFinishing());
        // with no approver set the payment is confirmed: the order owes the rest
        assertEquals(Integer.valueOf(2), p.status);
        // The order is read again from the store because its received_money changes once the
        // payment is confirmed.
        PB_Order owed = stored(order.order_id);
        assertEquals(Long.valueOf(120050L), owed.received_money);
        // 管理 → 回款方式设置: 微信 added (82/4) is offered on 选择回款方式 and taken by the second payment
        Activity list = Robolectric.buildActivity(CrmBpMainListActivity.class, new Intent(main, CrmBpMainListActivity.class)).setup().get();
        // The manager entry is found by its label text and then clicked, which starts the manager
        // screen that open picks up next.
        AppsTabRoutesTest.clickableWithText(laidOut(list), list.getString(R.string.manager)).performClick();
        open(CrmBackpayManagerActivity.class, null).findViewById(R.id.tfv_backpay_info).performClick();
        Activity ways = open(CrmBackpayTypeListActivity.class, null);
        // Waiting for an existing pay way by name makes sure the list is loaded before the add row
        // is searched for.
        waitFor("the pay ways", () -> AddressBookJobTest.findText(laidOut(ways), "银行转账") != null);
        View add = AddressBookJobTest.findText(laidOut(ways), ways.getString(R.string.add_backpay_text));
        // Climbs from the add label's text up to the view that is a direct child of the ListView,
        // so the click lands on the whole row.
        while (!(add.getParent() instanceof ListView)) {
            add = (View) add.getParent();
        }
        add.performClick();
        idle();
        // The new row's field is the only shown EditText that is still empty, which is how
        // emptyEdit tells it apart from the saved rows.
        emptyEdit(laidOut(ways)).setText("微信");
        ways.findViewById(R.id.view_title_right).performClick();
        waitFor("the pay ways to be saved", ways::isFinishing);
        // a second payment of 4,000.00 is 200.50 over what the order, as the order chooser answers it, still owes
        CrmBpCreateActivity second = openCreate(main);
        // owed, not order, is passed so the chooser row is matched on the order as it stands after
        // the first payment.
        fill(second, customerId, "华星电子科技有限公司", owed, "微信");
        money(second).getEditText().setText("4000");
        second.findViewById(R.id.view_title_right).performClick();
        idle();
        // 5,000.00 minus the 1,200.50 already received leaves 3,799.50; 4,000.00 minus 3,799.50
        // gives the 200.50 the question must name.
        String question = second.getString(R.string.bp_money_than_order_money, "200.50");
        assertTrue("the screen did not ask: " + question, dialogShows(question));
        // Confirming with yes is what lets the over-amount payment be sent at all.
        click(ShadowDialog.getLatestDialog(), second.getString(R.string.yes));
        waitFor("the second payment to be stored", () -> onOrder(order.order_id).size() == 2);
        // The 400000 payment (4,000.00) is picked out by amount, since the store's order of the
        // two payments is not relied on.
        assertEquals("微信", onOrder(order.order_id).stream().filter(x -> x.money == 400000L).findFirst().get().pay_way.name);
        // the order's screen lists both payments (回款(2))
        final Activity info = Robolectric.buildActivity(CrmOrderInfoActivity.class,
                new Intent(main, CrmOrderInfoActivity.class).putExtra("extra_order_sid", (long) order.order_id)).setup().get();
        // Both checks must hold at once: two payment rows in the order screen's lists and the
        // count label formatted with 2.
        waitFor("the order's screen to list both payments", () -> listed(info.getWindow().getDecorView()).size() == 2
                && AppStartTest.hasText(info.getWindow().getDecorView(), info.getString(R.string.backpay_count_d, 2)));
        // the customer's screen, opened from the customer list: its 回款 tab lists both payments
        final Activity customer = CustomerJobTest.openInfo(main, "华星电子科技有限公司");
        // The tab is only searched for after the screen has laid out, and bpTab stays null until
        // the tab is shown.
        waitFor("the customer's 回款 tab", () -> laidOut(customer) != null && bpTab(customer) != null);
        bpTab(customer).performClick();
        // Tapping the tab starts the tab's list screen, which open takes from the next started
        // activity.
        Activity bps = open(CustmTabListActivity.class, null);
        // The row text is the amount label, a space, the currency symbol and the amount, so the
        // 4,000 payment reads as that prefix followed by 4000.
        String shown = bps.getString(R.string.bp_money) + " " + bps.getString(R.string.rmb_symbol);
        waitFor("the 回款 tab to list both payments", () -> listed(laidOut(bps)).size() == 2
                && AppStartTest.hasText(bps.getWindow().getDecorView(), shown + "4000"));
        // the sales analysis' order summary: received and still owed
        CrmAnalysisJobTest.showsMonthsOrders(server, CrmAnalysisJobTest.openSummary(main, 0,
                CrmAnalysisLineVo.TYPE_ORDER, CrmOrderAnalysisMainActivity.class));

        // the list opened again shows it; so does one opened later, when the phone holds it already
        for (int i = 0; i < 2; i++) {
            // The first pass opens the list fresh; the second runs after the payments have already
            // been loaded once, so both ways of showing the list are checked.
            Activity again = Robolectric.buildActivity(CrmBpMainListActivity.class,
                    new Intent(main, CrmBpMainListActivity.class)).setup().get();
            // The pause gives the list's load time to start before the wait polls for the
            // payment's id.
            Thread.sleep(1000);
            waitFor("the payment list to show the new payment",
                    () -> listed(again.getWindow().getDecorView()).contains(p.id));
        }
    }

    /** Without an amount the screen says so and sends nothing. */
    @Test
    public void anAmountIsRequired() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long customerId = createCustomer(server, "远航物流有限公司");
        // The 5,000.00 order is enough for the payment to be valid apart from its empty amount.
        PB_Order order = createOrder(customerId, 500000L);
        CrmBpCreateActivity screen = openCreate(main);
        fill(screen, customerId, "远航物流有限公司", order);
        // Submitting with the amount field left empty must stop at the check on the screen.
        screen.findViewById(R.id.view_title_right).performClick();
        idle();
        String message = screen.getString(R.string.bp_please_input_money);
        // The message is looked for as a custom toast whose text view has the verify-message id.
        assertTrue("the screen did not say: " + message,
                ShadowToast.showedCustomToast(message, R.id.tv_toast_verify_message));
        // The pause and second idle give any request time to reach the server, so the zero count
        // below means nothing was sent and not just not yet.
        Thread.sleep(300);
        idle();
        assertEquals(0, onOrder(order.order_id).size());
        assertFalse(screen.isFinishing());
    }

    /** An amount over the order's price is asked about first; confirmed, it is recorded; raised on 编辑, kept. */
    @Test
    public void anAmountOverTheOrderPriceNeedsConfirming() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long customerId = createCustomer(server, "晨光文具有限公司");
        // The order is 1,000.00, so any amount above 100000 hundredths triggers the question.
        final PB_Order order = createOrder(customerId, 100000L);
        final CrmBpCreateActivity screen = openCreate(main);
        fill(screen, customerId, "晨光文具有限公司", order);
        money(screen).getEditText().setText("1500");
        screen.findViewById(R.id.view_title_right).performClick();
        idle();
        // 1,500 against the 1,000.00 order is 500.00 over, the figure the question must show.
        String question = screen.getString(R.string.bp_money_than_order_money, "500.00");
        assertTrue("the screen did not ask: " + question, dialogShows(question));
        Thread.sleep(300);
        idle();
        // Counting after the pause proves the question came before sending, not alongside it.
        assertEquals("recorded before it was confirmed", 0, onOrder(order.order_id).size());

        click(ShadowDialog.getLatestDialog(), screen.getString(R.string.yes));
        waitFor("the confirmed payment to be stored", () -> onOrder(order.order_id).size() == 1);
        final PB_ReceivedPayments kept = onOrder(order.order_id).get(0);
        // The confirmed 1,500 is stored as 150000 hundredths.
        assertEquals(Long.valueOf(150000L), kept.money);

        // its screen's 编辑: 1,800 (asked about again) is kept, the rest of the payment with it
        final Activity detail = Robolectric.buildActivity(CrmBpDetailActivity.class,
                new Intent(main, CrmBpDetailActivity.class).putExtra("crm_bp_id", (long) kept.id)).setup().get();
        // The amount is shown with a grouping comma, so the wait looks for 1,500 and not 1500.
        waitFor("the payment's screen to show 1,500", () -> ((TextView) detail.findViewById(R.id.tv_bp_detail_money))
                .getText().toString().contains("1,500"));
        // The title's right button opens a popup menu whose 编辑 entry starts the editor.
        detail.findViewById(R.id.view_title_right).performClick();
        idle();
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑").performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(CrmBpEditActivity.class, classOf(edit));
        final Activity editor = Robolectric.buildActivity(CrmBpEditActivity.class, edit).setup().get();
        // Waits until the stored amount has been loaded into the field before overwriting it.
        waitFor("the edit screen to show the amount", () -> money(editor).getEditText().length() > 0);
        money(editor).getEditText().setText("1800");
        editor.findViewById(R.id.view_title_right).performClick();
        idle();
        // 1,800 is 800.00 over the 1,000.00 order, so the editor asks again and yes is tapped
        // without checking the wording.
        click(ShadowDialog.getLatestDialog(), editor.getString(R.string.yes));
        waitFor("the new amount to be kept", () -> onOrder(order.order_id).get(0).money == 180000L);
        // The edit must change only the amount: the date and the pay way stay as they were stored.
        assertEquals(kept.rp_time, onOrder(order.order_id).get(0).rp_time);
        assertEquals("现金", onOrder(order.order_id).get(0).pay_way.name);
    }

    /**
     * With the order and payment analyses bought (the test's own call, as the store would on payment; named
     * to run last: the purchase stays for the class's server), 销售分析's order summary opens its lists: the
     * orders with money received (81/7) and those not fully paid (81/5) both list a part-paid order, 风险订单
     * (81/6) an unpaid one dated a year back on the new-order screen and not the fresh one, and 分析趋势 (81/8) charts this month's ordered sum and money received. The 回款 summary opens its customers
     * (82/17), whose row lists the customer's payments (82/2), its orders (82/21), and its trend (82/22).
     */
    @Test
    public void whenBoughtTheAnalysesListWhatTheyCount() throws Exception {
        // Both analyses are marked bought on the shared store before login, so their summary
        // screens open with data.
        server.store().markBought("crmOrderAnalyze");
        server.store().markBought("crmBpAnalyze");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        final long customerId = createCustomer(server, "青山机械有限公司");
        // A 9,000.00 order paid 3,000 is part-paid: it must appear among orders with money
        // received and among those not fully paid.
        final PB_Order order = createOrder(customerId, 900000L);
        CrmBpCreateActivity screen = openCreate(main);
        fill(screen, customerId, "青山机械有限公司", order);
        money(screen).getEditText().setText("3000");
        screen.findViewById(R.id.view_title_right).performClick();
        waitFor("the payment to be stored", () -> onOrder(order.order_id).size() == 1);
        final long paymentId = onOrder(order.order_id).get(0).id;
        // an unpaid order dated a year back on the new-order screen (the date wheel's year turned back one)
        CrmOrderCreateActivity old = OrderJobTest.openNewOrder(main);
        OrderJobTest.chooseCustomer(old, customerId, "青山机械有限公司");
        OrderJobTest.chooseProduct(old, "复印纸", "1");
        ((TextEditableForm) old.findViewById(R.id.tef_sum_of_order)).getEditText().setText("100");
        old.findViewById(R.id.tinf_date_of_order).performClick();
        idle();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // The wheel's year column is found by its tag, the Calendar.YEAR constant, and moved back
        // one item to date the order a year earlier.
        WheelView year = (WheelView) wheel.getWindow().getDecorView().findViewWithTag(java.util.Calendar.YEAR);
        year.setCurrentItem(year.getCurrentItem() - 1);
        wheel.findViewById(R.id.txt_ok).performClick();
        old.findViewById(R.id.view_title_right).performClick();
        // The store already holds the first order, so a size above one together with the screen
        // closing means the old order was saved.
        waitFor("the old order to be stored", () -> server.store().orders().size() > 1 && old.isFinishing());
        // The newest order is taken as the last one in the store's list.
        final PB_Order aged = server.store().orders().get(server.store().orders().size() - 1);
        // 300L keeps the arithmetic in long: 300 × 24 × 3600 × 1000 is 25,920,000,000 ms, past the
        // int range, and 300 days leaves slack under a full year.
        assertTrue(aged.customer.custmid == customerId && aged.ordered_time < System.currentTimeMillis() - 300L * 24 * 3600 * 1000);

        Activity orders = CrmAnalysisJobTest.openSummary(main, 0, CrmAnalysisLineVo.TYPE_ORDER, CrmOrderAnalysisMainActivity.class);
        CrmAnalysisJobTest.showsMonthsOrders(server, orders);
        // Each of the two count boxes opens an order list, and the part-paid order must be on
        // both.
        for (int box : new int[]{R.id.container_order_bp_count, R.id.container_order_unbp_count}) {
            orders.findViewById(box).performClick();
            row(open(CrmOrderAnalysisListActivity.class, null), CrmOrderLineVo.class, l -> l.order.serverId == order.order_id, false);
        }
        // 风险订单 (81/6): the year-old unpaid order, not the fresh part-paid one
        waitFor("the risk row to open", () -> orders.findViewById(R.id.ll_recommond).isEnabled());
        orders.findViewById(R.id.ll_recommond).performClick();
        Activity risk = open(CrmOrderAnalysisListActivity.class, null);
        row(risk, CrmOrderLineVo.class, l -> l.order.serverId == aged.order_id, false);
        // Every ListView on the risk screen is scanned to show the fresh part-paid order is absent
        // from all of them.
        for (ListView lv : lists(risk.getWindow().getDecorView())) {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                Object item = lv.getAdapter().getItem(i);
                assertFalse(item instanceof CrmOrderLineVo && ((CrmOrderLineVo) item).order.serverId == order.order_id);
            }
        }
        // The expected bars add up every order in the store dated this month, those from earlier
        // tests on the shared server included; the year-old order falls outside.
        long ordered = 0;
        long received = 0;
        for (PB_Order o : server.store().orders()) {
            ordered += thisMonth(o.ordered_time) ? o.price : 0;
            received += thisMonth(o.ordered_time) ? o.received_money : 0;
        }
        // tapTitleRight returns the intent the trend screen was started with, and the two values
        // are checked against its bars in order: ordered, then received.
        charts(open(CrmOrderTrendAnalysisActivity.class, tapTitleRight(orders)), ordered, received);

        Activity bps = CrmAnalysisJobTest.openSummary(main, 0, CrmAnalysisLineVo.TYPE_BP, CrmBpAnalysisMainActivity.class);
        waitFor("the payment summary", () -> ((TextView) bps.findViewById(R.id.txt_backpay_num)).length() > 0);
        bps.findViewById(R.id.ll_customer).performClick();
        // The customer row must report one payment of 300000, the 3,000 paid here; it is tapped to
        // open that customer's payment list.
        row(open(CrmBpAnalysisCustomerListActivity.class, null), CrmBpAnalysisCustomerLineVo.class,
                c -> c.customerId == customerId && c.count == 1 && c.money == 300000L, true);
        row(open(CrmBpAnalysisBpListActivity.class, null), CrmBpLineVo.class, b -> b.backpay.serverId == paymentId, false);
        bps.findViewById(R.id.ll_order).performClick();
        row(open(CrmBpAnalysisOrderListActivity.class, null), CrmOrderLineVo.class, l -> l.order.serverId == order.order_id, false);
        long paid = 0;
        for (PB_ReceivedPayments p : server.store().payments()) {
            // Only this month's payments with no refund and status 2, the confirmed status the
            // first test checks, count toward the received bar.
            paid += thisMonth(p.rp_time) && p.refunds == 0 && p.status == 2 ? p.money : 0;
        }
        charts(open(CrmBpAnalysisTrendActivity.class, tapTitleRight(bps)), paid);
    }

    // ---------------------------------------------------------------- helpers

    /** The screen of the class, from the intent given or else the one started last. */
    private static <A extends Activity> A open(Class<A> screen, Intent intent) {
        // Idling first lets a pending start be recorded; without an intent the one started last on
        // the application is used, and its class must match.
        idle();
        intent = intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " was not started", intent);
        assertEquals(screen, classOf(intent));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen's list to show an item of the type that matches; taps its row when asked. */
    private static <T> void row(Activity screen, Class<T> type, java.util.function.Predicate<T> match, boolean tap) throws Exception {
        // The search runs inside waitFor and repeats until a row of the type passes the match;
        // rows of other types are skipped through isInstance.
        waitFor("the list to show the " + type.getSimpleName(), () -> {
            for (ListView lv : lists(screen.getWindow().getDecorView())) {
                for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                    Object item = lv.getAdapter().getItem(i);
                    if (type.isInstance(item) && match.test(type.cast(item))) {
                        if (tap) {
                            // The item click is sent to the ListView with no row view, using the
                            // row's position and id, as a tap on the row would.
                            lv.performItemClick(null, i, lv.getItemIdAtPosition(i));
                        }
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Collects every ListView under v depth-first, including v itself and lists nested inside
     * other views.
     */
    private static List<ListView> lists(View v) {
        List<ListView> found = new ArrayList<ListView>();
        if (v instanceof ListView) {
            found.add((ListView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(lists(((ViewGroup) v).getChildAt(i)));
        }
        return found;
    }

    /** Waits for the trend screen's chart to show, in this month's bars, the values (in order). */
    private static void charts(Activity trend, long... values) throws Exception {
        // Calendar.MONTH counts from 0, so March, with MONTH 2, becomes the label 3月 that the
        // chart's x labels use.
        final String month = (java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1) + "月";
        // The chart's data lives in a private field of HistogramView, read through reflection.
        java.lang.reflect.Field data = HistogramView.class.getDeclaredField("data");
        data.setAccessible(true);
        waitFor("the chart to show " + java.util.Arrays.toString(values) + " in " + month, () -> {
            HistogramData shown = (HistogramData) data.get(trend.findViewById(R.id.hv));
            // The column index of this month's label; -1 when there is no data yet or the label is
            // missing.
            int at = shown == null ? -1 : shown.xLabels.indexOf(month);
            for (int i = 0; at >= 0 && i < values.length; i++) {
                // The i-th bar's value in that column must equal values[i]; one mismatch sets the
                // index to -1, which ends the loop and makes this attempt fail.
                at = shown.bars.get(i).values.get(at) == values[i] ? at : -1;
            }
            return at >= 0;
        });
    }

    /** The shown EditText under v that is still empty (a new row's), or null. */
    private static android.widget.EditText emptyEdit(View v) {
        // The first shown, empty EditText found depth-first is returned, so with one new row its
        // field is found before any hidden one.
        if (v instanceof android.widget.EditText && v.isShown() && ((android.widget.EditText) v).length() == 0) {
            return (android.widget.EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = emptyEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /**
     * A null time is treated as 0, the epoch, so a missing time does not count as this month; year
     * and month are compared in the default time zone.
     */
    private static boolean thisMonth(Long time) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(time == null ? 0 : time);
        return at.get(java.util.Calendar.YEAR) == now.get(java.util.Calendar.YEAR)
                && at.get(java.util.Calendar.MONTH) == now.get(java.util.Calendar.MONTH);
    }

    /** The payment list as the apps tab opens it (CrmBpNavigator.startMain), then its add button. */
    static CrmBpCreateActivity openCreate(Activity main) throws Exception {
        // openBpMainList starts the list the way the apps tab does, and the started intent is then
        // built into a live screen.
        CrmBpNavigator.openBpMainList(main);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the payment list was not started", intent);
        assertEquals(CrmBpMainListActivity.class, classOf(intent));
        final Activity list = Robolectric.buildActivity(CrmBpMainListActivity.class, intent).setup().get();
        // The radio group in the title must show 回款, which checks the list opened on payments.
        assertTrue("the title shows no 回款", AppStartTest.hasText(list.findViewById(R.id.rb_radioGroup), "回款"));
        // tapTitleRight taps the list's add button and returns the intent it started.
        intent = tapTitleRight(list);
        assertNotNull("the new-payment screen was not started", intent);
        assertEquals(CrmBpCreateActivity.class, classOf(intent));
        CrmBpCreateActivity screen = Robolectric.buildActivity(CrmBpCreateActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Picks the customer by tapping its row on 选择客户, the stored order by tapping its row on 选择订单, the
     * pay way by tapping 现金 on 选择回款方式, and today's date on the date wheel.
     */
    static void fill(Activity screen, long customerId, String name, final PB_Order order) throws Exception {
        // Picks the cash pay way by default.
        fill(screen, customerId, name, order, "现金");
    }

    /** As above, with the pay way of that name tapped on 选择回款方式. */
    static void fill(Activity screen, long customerId, String name, final PB_Order order, String way) throws Exception {
        // The customer is chosen first and then the order; the order chooser lists the customer's
        // orders.
        chooseCustomer(screen, R.id.tv_bp_custom_name, customerId, name);
        chooseOrder(screen, R.id.tv_bp_corresponding_order_info, order);
        // 选择回款方式: the company's pay ways as the chooser lists them (82/3); the way's row is tapped
        screen.findViewById(R.id.tv_bp_method).performClick();
        idle();
        Intent wayIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CrmBpChoosePayMethodActivity.class, classOf(wayIntent));
        CrmBpChoosePayMethodActivity ways = Robolectric.buildActivity(CrmBpChoosePayMethodActivity.class, wayIntent).setup().get();
        // Rows are matched on the adapter's pay-way items, so the header row is skipped but still
        // counted in positions.
        final ListView wayRows = ways.getListView();
        // The chooser loads its pay ways asynchronously, so the row is waited for before it is
        // tapped.
        waitFor("the chooser to list " + way, () -> wayRow(wayRows, way) >= 0);
        wayRows.performItemClick(null, wayRow(wayRows, way), 0);
        assertTrue("the pay-way chooser stayed open", ways.isFinishing());
        // The chooser's result intent is handed back to the payment screen as if the chooser had
        // returned, which fills in the pay way.
        shadowOf(screen).receiveResult(wayIntent, Activity.RESULT_OK, shadowOf(ways).getResultIntent());
        idle();

        screen.findViewById(R.id.tv_bp_date).performClick();
        idle();
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertNotNull("the date wheel did not show", wheel);
        // OK is tapped without moving the wheel, so the payment takes the date the wheel opens on.
        wheel.findViewById(R.id.txt_ok).performClick();
        idle();
    }

    /** The form opens 选择客户, the customers an order may be for as the chooser lists them (81/11); the customer's row is tapped. */
    static void chooseCustomer(Activity screen, int form, long customerId, String name) throws Exception {
        // The form id is passed in, so any screen whose form opens this customer chooser can be
        // driven here.
        screen.findViewById(form).performClick();
        idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderCustomerSelectActivity.class, classOf(intent));
        Activity customers = Robolectric.buildActivity(OrderCustomerSelectActivity.class, intent).setup().get();
        // Both id and name must match, and the matching row is tapped, which finishes the chooser
        // with the customer as its result.
        row(customers, ItemCustomerValue.class, c -> c.id == customerId && name.equals(c.name), true);
        assertTrue("the customer chooser stayed open", customers.isFinishing());
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(customers).getResultIntent());
        idle();
    }

    /** The form opens 选择订单, the customer's orders as the chooser lists them; the order's row is tapped. */
    static void chooseOrder(Activity screen, int form, PB_Order order) throws Exception {
        screen.findViewById(form).performClick();
        idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CrmOrderSelectActivity.class, classOf(started));
        CrmOrderSelectActivity chooser = Robolectric.buildActivity(CrmOrderSelectActivity.class, started).setup().get();
        final ListView rows = chooser.getListView();
        // The chooser's orders load asynchronously, so the order's row position is waited for
        // before it is tapped.
        waitFor("the chooser to list the order", () -> rowOf(rows, order.order_id) >= 0);
        rows.performItemClick(null, rowOf(rows, order.order_id), 0);
        assertTrue("the chooser stayed open", chooser.isFinishing());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
        // After the result is received the order form must show the order's number, proving the
        // choice was applied.
        assertEquals(order.snumber, ((TextImageNormalForm) screen.findViewById(form)).getValue());
    }

    /**
     * The amount field lives under the same id on both the new-payment and the edit screens, so
     * both go through this helper.
     */
    static TextEditableForm money(Activity screen) {
        return (TextEditableForm) screen.findViewById(R.id.ed_bp_money);
    }

    private static void click(Dialog dialog, String text) {
        // The button is found by its exact text anywhere in the dialog's view tree; a missing
        // button fails the test here.
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        idle();
    }

    private static View find(View v, String text) {
        // contentEquals compares the text whatever CharSequence type it is; the first match found
        // depth-first wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Searches the store's current orders by id and fails the test with an AssertionError if the
     * order is absent.
     */
    private static PB_Order stored(Long orderId) {
        for (PB_Order o : server.store().orders()) {
            if (orderId.equals(o.order_id)) {
                return o;
            }
        }
        throw new AssertionError("no order " + orderId);
    }

    /** The stored payments on the order. */
    private static List<PB_ReceivedPayments> onOrder(Long orderId) {
        // A new list is built on each call, so repeated calls inside waitFor see the store as it
        // is at that moment.
        List<PB_ReceivedPayments> list = new ArrayList<PB_ReceivedPayments>();
        for (PB_ReceivedPayments p : server.store().payments()) {
            if (orderId.equals(p.order_id)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The position of the order's row in the chooser's list, or -1. */
    private static int rowOf(ListView rows, long orderId) {
        // Items without an order are skipped; a null adapter, while loading, gives -1.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof CrmOrderLineVo && ((CrmOrderLineVo) item).order != null
                    && ((CrmOrderLineVo) item).order.serverId == orderId) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the pay way's row in the chooser's list (after its header), or -1. */
    private static int wayRow(ListView rows, String name) {
        // Only pay-way items are compared, so header positions are skipped but still count toward
        // the returned index.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof CrmBpPayWay && name.equals(((CrmBpPayWay) item).name)) {
                return i;
            }
        }
        return -1;
    }

    /** The customer screen's 回款 tab (its text: 回款 and the count), once shown. */
    private static View bpTab(Activity customer) {
        // Only the first three tab ids are checked, and a tab must be shown and start with the 回款
        // label, since its text also carries a count.
        for (int id : new int[]{R.id.tab1, R.id.tab2, R.id.tab3}) {
            TextView tab = (TextView) customer.findViewById(id);
            if (tab.isShown() && tab.getText().toString().startsWith(customer.getString(R.string.custm_tab_bp))) {
                return tab;
            }
        }
        return null;
    }

    /** Server ids of the payment rows in the lists under v. */
    private static List<Long> listed(View v) {
        List<Long> ids = new ArrayList<Long>();
        // Each AdapterView's items are read, and only payment rows that hold a payment add their
        // server ids.
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof CrmBpLineVo && ((CrmBpLineVo) item).backpay != null) {
                    ids.add(((CrmBpLineVo) item).backpay.serverId);
                }
            }
        }
        // Children are searched as well, so lists nested anywhere under v are included.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ids.addAll(listed(((ViewGroup) v).getChildAt(i)));
            }
        }
        return ids;
    }
}
