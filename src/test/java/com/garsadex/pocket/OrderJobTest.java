/*
 * Robolectric tests that drive the order, payment and approval screens with the app's own taps and
 * then read the outcome from a MoaServer running in the same JVM, whose store they query through
 * the static server field. Class setup starts that server from a JSON data file on a free port and
 * publishes its host:port in the moa.server system property; teardown undoes both. Each screen is
 * opened by taking the intent the previous screen recorded and building the target activity from
 * it, and Robolectric does not pass results between the activities it builds, so chooser results
 * are handed back with receiveResult. Tests run in name order against one shared server, so
 * anything a test stores stays visible to later tests, and each test therefore uses customer names
 * of its own.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.adapter.SwitchListAdapter;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.crm_order.adapter.CrmBpLineAdapter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_backpay.activity.CrmBpCreateActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpDetailActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpEditActivity;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.activity.CrmOrderCreateActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderInfoActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderMainListActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderModifyActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderMyLookListActivity;
import com.garsadex.pocket.crm_order.net.CrmOrderApi;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.crm_order.wedgit.AutoCreateProductLayout;
import com.garsadex.pocket.crm_product.activity.CrmProductSelectConcludeActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductSelectListActivity;
import com.garsadex.pocket.customer.activity.CustomerListSelectActivity;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_ProductInOrder;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.AdjustableForm;
import com.garsadex.pocket.workflow.activity.WorkFlowHandlingListActivity;
import com.garsadex.pocket.workflow.activity.WorkflowMainActivity;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.widget.WorkflowMainHeaderView;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import org.junit.runners.MethodSorters;
import org.robolectric.android.controller.ActivityController;
import com.garsadex.pocket.crm_order.activity.manager.CrmOrderApprovalStepActivity;
import com.garsadex.pocket.crm_order.activity.manager.CrmOrderInfoSettingActivity;
import com.garsadex.pocket.crm_order.activity.manager.CrmOrderManagerActivity;
import com.garsadex.pocket.crm_order.activity.manager.CrmOrderNoSettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.ProductJobTest.items;
import static com.garsadex.pocket.ProductJobTest.laidOut;
import static com.garsadex.pocket.ProductJobTest.productRow;
import static com.garsadex.pocket.ProductJobTest.tap;
import static com.garsadex.pocket.ProductJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders (crm_order): 张三 opens the order list as the apps tab does, taps "+" for a new order,
 * picks a customer, picks 激光打印机 from the product list (2 of them), enters the sum and the
 * date and submits: the server stand-in stores the order (81/10) with the line amount computed,
 * and the order list shows it; its 编辑 changes the amount (81/19). Also the screen's product rule and the server's order rules; and with
 * approvers set, an order's approval, a rejected order withdrawn (撤销) and deleted (删除), and one
 * awaiting approval deleted from its approval, which leaves the approver's 待我审批.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrderJobTest {
    /**
     * Set only when this class started the server itself; every store lookup in the helpers below
     * goes through it.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // An address already in moa.server means a server was started elsewhere, so nothing is
        // started here.
        if (System.getProperty("moa.server") == null) {
            // Port 0 lets the operating system pick a free port, and the port actually bound is
            // read back with port() for the property.
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Only a server this class started is closed and has its property cleared, so an address
        // set from outside the class survives the run.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void anOrderCreatedOnTheScreenIsStoredAndListed() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // The customer is created through CustomerService rather than through the screens, so the
        // test has a known id to pick its order out of the store.
        long custmid = createCustomer("远景贸易有限公司");
        final CrmOrderCreateActivity screen = openNewOrder(main);

        chooseCustomer(screen, custmid, "远景贸易有限公司");
        // Two units of the product, then the sum typed in whole currency units: the store keeps
        // amounts in hundredths, so the 2598 typed next is expected back as 259800.
        chooseProduct(screen, "激光打印机", "2");
        ((TextEditableForm) screen.findViewById(R.id.tef_sum_of_order)).getEditText().setText("2598");
        chooseDate(screen);
        // The title bar's right button submits. The request runs asynchronously, so the test idles
        // and then polls the server store instead of checking straight away.
        screen.findViewById(R.id.view_title_right).performClick();

        idle();
        final long customer = custmid;
        // The latest toast is read once, when the message is built just after the submit, so a
        // failed wait shows what the screen said at that point.
        waitFor("the order to be stored on the server (toast: " + ShadowToast.getTextOfLatestToast() + ")", new Callable<Boolean>() {
            public Boolean call() {
                return !ordersOf(customer).isEmpty();
            }
        });
        PB_Order o = ordersOf(custmid).get(0);
        // Each field is checked against what the screen was given: the chosen customer, the typed
        // sum in hundredths and the count of 2.
        assertEquals(Long.valueOf(custmid), o.customer.custmid);
        assertEquals(Long.valueOf(259800), o.price);
        assertEquals(Long.valueOf(20001), o.owner_pid);
        // Status 2 is the value the approval test later waits for as confirmed; no approvers have
        // been set at this point, and the new order already has that status.
        assertEquals(Integer.valueOf(2), o.status);
        assertEquals(1, o.product.size());
        PB_ProductInOrder line = o.product.get(0);
        // The order's single line carries the picked product and the count typed on the products
        // screen, and its computed amount equals the order sum, 259800.
        assertEquals(Long.valueOf(701), line.product_id);
        assertEquals(2.0, line.new_sell_count, 0.0);
        assertEquals(Long.valueOf(259800), line.sell_money);
        waitFor("the new-order screen to close", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });

        // the order list, as the apps tab opens it
        CrmOrderLauncher.startMainList(main);
        // Under Robolectric the start is only recorded, so nextStarted takes that intent and the
        // list is built with the same extras the apps tab would pass.
        Intent listIntent = nextStarted();
        assertEquals(CrmOrderMainListActivity.class, classOf(listIntent));
        final Activity list = Robolectric.buildActivity(CrmOrderMainListActivity.class, listIntent).setup().get();
        final long orderId = o.order_id;
        waitFor("the order list to show the order", new Callable<Boolean>() {
            public Boolean call() {
                // items walks the list's adapters for rows of that type. A row matches on its
                // order's server id, so orders left by other tests do not satisfy the wait.
                for (CrmOrderLineVo line : items(list.getWindow().getDecorView(), CrmOrderLineVo.class)) {
                    if (line.order != null && line.order.serverId == orderId) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Also polled, because the rows can be laid out only after the data has arrived.
        waitFor("no row shows the customer", () -> hasText(laidOut(list), "远景贸易有限公司"));
        // numbered automatically (the setting's 0): DD, the day and its sequence, shown on the row
        assertTrue("no order number: " + o.snumber, o.snumber != null && o.snumber.matches("DD\\d{8}\\d{3}"));
        // hasText searches the laid-out list, so a row must show the number exactly as stored, for
        // example DD followed by eleven digits.
        assertTrue("no row shows the number", hasText(laidOut(list), o.snumber));

        // 编辑 on the order's screen: the amount changed to 2800 is kept, and the order screen shows it
        final Activity info = openOrder(main, orderId);
        // A new order has no payments yet, so the payment section shows its empty text. Waiting
        // until that text is shown means the screen has finished loading the order.
        waitFor("the order screen to say it has no payments yet", () -> {
            View none = textView(laidOut(info), "暂无回款");
            return none != null && none.isShown();
        });
        // menu opens the title bar's popup and taps the entry whose text equals the label, here
        // the edit entry.
        menu(info, "编辑");
        // The order screen starts the edit screen for a result, which is why its answer can be
        // handed back with receiveResult further down.
        ShadowActivity.IntentForResult edit = startedForResult(info, CrmOrderModifyActivity.class);
        final Activity modify = Robolectric.buildActivity(CrmOrderModifyActivity.class, edit.intent).setup().get();
        final EditText sum = ((TextEditableForm) modify.findViewById(R.id.tef_sum_of_order)).getEditText();
        // The stored 259800 comes back as the field's text with two decimals, 2598.00, and the
        // screen is only used once that text is there.
        waitFor("the edit screen to show the amount", () -> "2598.00".contentEquals(sum.getText()));
        sum.setText("2800");
        modify.findViewById(R.id.view_title_right).performClick();
        // Finishing is taken as the sign that the save went through; the toast in the message
        // shows the reason when it does not.
        waitFor("the edit to be saved (toast: " + ShadowToast.getTextOfLatestToast() + ")", modify::isFinishing);
        // The edit screen's result is passed to the order screen by hand, since Robolectric does
        // not deliver it; after that the order screen is expected to show the new amount.
        shadowOf(info).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        waitFor("the order screen to show ¥2800.00", () -> hasText(laidOut(info), "¥2800.00"));
        // The 2800 typed in is kept in hundredths on the server: 280000.
        assertEquals(Long.valueOf(280000), stored(orderId).price);
    }

    /** Without a product the screen says so and nothing reaches the server. */
    @Test
    public void anOrderWithoutProductIsRefusedOnTheScreen() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long custmid = createCustomer("晨光文具有限公司");
        CrmOrderCreateActivity screen = openNewOrder(main);
        chooseCustomer(screen, custmid, "晨光文具有限公司");
        ((TextEditableForm) screen.findViewById(R.id.tef_sum_of_order)).getEditText().setText("100");
        chooseDate(screen);
        // Submitted with a customer, a sum and a date, but with no product chosen.
        screen.findViewById(R.id.view_title_right).performClick();
        idle();
        // The refusal is compared with the string resource rather than a literal, so the check
        // follows whatever text the app resolves.
        assertEquals(screen.getString(R.string.please_select_product), ShadowToast.getTextOfLatestToast());
        // The short pause gives any request the screen might have sent time to reach the store
        // before the test checks that the store is still empty.
        Thread.sleep(300);
        assertTrue(ordersOf(custmid).isEmpty());
        // A refused screen stays open, so the missing product can still be added.
        assertFalse(screen.isFinishing());
    }

    /**
     * The server refuses an order without customer or without product, and computes each line's
     * amount as price × count × discount whatever the client sent.
     */
    @Test
    public void theServerRefusesIncompleteOrdersAndComputesLineAmounts() throws Exception {
        assertNotNull(logIn(openLogin(), "13800000001", "zs123456"));
        long custmid = createCustomer("新华书店有限公司");
        // This line goes straight to the API, bypassing the screen. Price 12000, count 3 and
        // discount 8000 give 12000 × 3 × 8000 / 10000 = 28800, while the sell_money of 1 sent here
        // differs from that, so a stored 28800 can only come from the server's own computation.
        PB_ProductInOrder paper = new PB_ProductInOrder();
        paper.product_id = 702L;
        paper.price = 12000L;
        paper.new_sell_count = 3.0;
        paper.discount = 8000;
        paper.sell_money = 1L;

        // Customer id 0 makes create leave the customer out entirely, and the server answers with
        // a negative result.
        assertTrue(create(0, 28800L, paper).result < 0);
        // A customer with no lines is refused in the same way, and the next assertion checks that
        // neither refusal stored anything.
        assertTrue(create(custmid, 28800L).result < 0);
        assertTrue(ordersOf(custmid).isEmpty());
        // Result 0 marks an accepted order, which is then stored once for the customer.
        assertEquals(Integer.valueOf(0), create(custmid, 28800L, paper).result);
        PB_Order stored = ordersOf(custmid).get(0);
        assertEquals(Long.valueOf(28800), stored.product.get(0).sell_money);
        // The line was sent without a name; the server fills it in from the product id.
        assertEquals("复印纸", stored.product.get(0).product_name);
    }

    /**
     * 订单管理 → 审批设置: the screen shows the steps the server keeps; 王五 added as approver of
     * orders and of payments is kept, the screen opened again shows him, and a new order goes to
     * him instead of being confirmed (runs after the tests that expect confirmed orders): 张三's
     * order screen shows it awaiting approval, its status bar opening the approval. 王五 finds it in
     * 审批's 待我审批 with the order's customer and amount and approves it, and rejects a second
     * order with his opinion; 张三's order screens then show the first confirmed and the second
     * rejected, whose status bar opens the approval with 王五's opinion. A payment on the confirmed
     * order awaits 王五 in 待我审批 too, and is confirmed when he approves it; a second one, deleted from its
     * approval, leaves his 待我审批; a third he rejects, 张三 changes from its approval (修改) and its screen shows the
     * new amount awaiting approval again. With 订单信息设置
     * switched to typed-in numbers, the order keeps the number typed on the new-order screen.
     */
    @Test
    public void theApprovalStepsSendANewOrderToItsApprover() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        // startManager only records the manager screen's start, and the screen is built from that
        // record; its rows lead to the settings screens used below.
        CrmOrderLauncher.startManager(main);
        Activity manager = Robolectric.buildActivity(CrmOrderManagerActivity.class, nextStarted()).setup().get();
        // The approval-step row opens the steps screen, which holds one step list for orders and
        // one for payments.
        manager.findViewById(R.id.tfv_approval_step).performClick();
        Intent stepsIntent = nextStarted();
        assertEquals(CrmOrderApprovalStepActivity.class, classOf(stepsIntent));
        ActivityController<CrmOrderApprovalStepActivity> steps =
                Robolectric.buildActivity(CrmOrderApprovalStepActivity.class, stepsIntent).setup();
        // Both lists are handled the same way: wait for the first step's add button, pick the
        // approver through the roster chooser, then check that the step now shows that person.
        for (int list : new int[]{R.id.list_view_order_step, R.id.list_view_bp_step}) {
            final View stepList = steps.get().findViewById(list);
            waitFor("the step to show", new Callable<Boolean>() {
                public Boolean call() {
                    // The screen is laid out again on every poll, because the add button only
                    // counts once it is shown.
                    laidOut(steps.get());
                    return addButton(stepList) != null;
                }
            });
            addButton(stepList).performClick();
            // the roster chooser: the company, 销售部, 王五, 完成; it gives its choice back to the steps
            Intent in = nextStarted();
            assertEquals(CommonChooseActivity.class, classOf(in));
            Activity chooser = Robolectric.buildActivity(CommonChooseActivity.class, in).setup().get();
            // A tapped row can start a deeper chooser level. When it does, that screen is built
            // and used for the next row; otherwise the same screen is kept.
            for (String row : new String[]{"示例贸易有限公司", "销售部", "王五"}) {
                final Activity at = chooser;
                waitFor("the chooser to show " + row, () -> AddressBookJobTest.shows(at, row));
                AddressBookJobTest.tapRow(at, row);
                idle();
                in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // The application's record of started activities tells whether the tap opened a
                // new level; null means the current chooser stays in use.
                chooser = in == null ? at : Robolectric.buildActivity(classOf(in), in).setup().get();
            }
            // Completing the choice starts the steps screen again with the chosen person, and
            // steps.newIntent delivers that intent to the existing steps activity instead of
            // building a new one.
            chooser.findViewById(R.id.btn_complete).performClick();
            steps.newIntent(nextStarted());
            waitFor("the step to show 王五", new Callable<Boolean>() {
                public Boolean call() {
                    return hasText(laidOut(steps.get()).findViewById(stepList.getId()), "王五");
                }
            });
        }
        // The title bar's right button saves the steps. Finishing is taken as a successful save,
        // and the latest toast goes into the message in case the screen never finishes.
        steps.get().findViewById(R.id.view_title_right).performClick();
        idle();
        waitFor("the steps to be saved (toast: " + ShadowToast.getLatestToast() + ")", new Callable<Boolean>() {
            public Boolean call() {
                return steps.get().isFinishing();
            }
        });
        // A fresh steps screen built from the same intent loads the steps from the server again,
        // so seeing the approver there shows the save was persisted.
        final CrmOrderApprovalStepActivity again = Robolectric.buildActivity(CrmOrderApprovalStepActivity.class, stepsIntent).setup().get();
        waitFor("the reopened steps to show 王五", new Callable<Boolean>() {
            public Boolean call() {
                return hasText(laidOut(again).findViewById(R.id.list_view_order_step), "王五");
            }
        });

        // 订单信息设置: numbers typed in (手动输入) are kept, and the new order keeps the number typed
        manager.findViewById(R.id.tfv_crmorder_info).performClick();
        // The info-setting screen is built from the manager's recorded start, and it first shows
        // the automatic numbering as the current choice.
        final Activity setting = Robolectric.buildActivity(CrmOrderInfoSettingActivity.class, nextStarted()).setup().get();
        waitFor("the setting to load", () -> hasText(laidOut(setting), setting.getString(R.string.crm_order_no_auto)));
        setting.findViewById(R.id.tfv_no_setting).performClick();
        // The number-type screen is started for a result. Tapping the typed-in option sets its
        // result, which is handed back to the setting screen by hand before saving.
        ShadowActivity.IntentForResult started = startedForResult(setting, CrmOrderNoSettingActivity.class);
        Activity noType = Robolectric.buildActivity(CrmOrderNoSettingActivity.class, started.intent).setup().get();
        noType.findViewById(R.id.tfv_input).performClick();
        shadowOf(setting).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(noType).getResultIntent());
        // The setting has to be saved before the orders below, because their typed numbers are
        // checked as kept.
        setting.findViewById(R.id.view_title_right).performClick();
        waitFor("the setting to be saved", setting::isFinishing);

        long custmid = createCustomer("青木家具有限公司");
        // Now that an approver is set, the new order waits: status 1 instead of the 2 the first
        // test saw, with the typed number stored as typed.
        final PB_Order approved = newOrder(main, custmid, "青木家具有限公司", "QM-0001", "360");
        assertEquals(Integer.valueOf(1), approved.status);
        assertEquals(Long.valueOf(20003), approved.wf_pid);
        assertEquals("QM-0001", approved.snumber);
        long rejectedCustomer = createCustomer("白桦木业有限公司");
        // The order that will be rejected gets its own customer, because newOrder returns the
        // first stored order of the customer it was given.
        final PB_Order rejected = newOrder(main, rejectedCustomer, "白桦木业有限公司", "QM-0002", "120");
        // 张三's order screen: awaiting approval; its status bar opens the approval, waiting for 王五
        Activity waiting = openOrder(main, approved.order_id);
        // While the order waits, the status bar oisb shows the not-yet-confirmed text, and tapping
        // it opens the approval.
        assertTrue(hasText(waiting.findViewById(R.id.oisb), waiting.getString(R.string.bp_detail_top_no_confirmed)));
        waiting.findViewById(R.id.oisb).performClick();
        // openedApproval also checks that the approval it opened belongs to this order's workflow.
        final Activity pending = openedApproval(approved.workflow_id);
        waitFor("the approval to show the order waiting for 王五", () -> ApprovalJobTest.stepsShow(pending, "王五 审批中")
                && ApprovalJobTest.stepsShow(pending, pending.getString(R.string.customer) + ": 青木家具有限公司"));

        // 王五: 审批 → 待我审批 lists the order; opened, it shows the customer and the amount; he approves it
        MoaApplication.getInstance2().logout();
        // The session was logged out just above, so screens built from here on act as the
        // approver.
        main = logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull(main);
        // openToDo waits for the submitter's order row in the to-do list, opens it, and waits for
        // the decision buttons and the customer line.
        NewWorkFlowApprovalActivity approve = openToDo(main, "客户订单", approved.workflow_id, "青木家具有限公司");
        assertTrue("the approval does not show the order", ApprovalJobTest.stepsShow(approve, approve.getString(R.string.customer) + ": 青木家具有限公司")
                && ApprovalJobTest.stepsShow(approve, approve.getString(R.string.sum_of_order) + ": ¥ 360.00")
                && ApprovalJobTest.stepsShow(approve, approve.getString(R.string.no_of_order) + ": QM-0001"));
        // decide taps the button, writes the opinion in its dialog and confirms; the server then
        // moves the order to status 2.
        decide(approve, R.id.btn_agree, "同意");
        waitFor("the order to be confirmed", () -> stored(approved.order_id).status == 2);
        NewWorkFlowApprovalActivity refuse = openToDo(main, "客户订单", rejected.workflow_id, "白桦木业有限公司");
        assertTrue(ApprovalJobTest.stepsShow(refuse, refuse.getString(R.string.customer) + ": 白桦木业有限公司"));
        // Rejecting with an opinion moves the second order to status 3, which is the value this
        // wait polls for.
        decide(refuse, R.id.btn_refuse, "价格有误");
        waitFor("the order to be rejected", () -> stored(rejected.order_id).status == 3);

        // 张三: the first order confirmed; the second rejected, its status bar opening 王五's opinion
        MoaApplication.getInstance2().logout();
        // Back as the submitter; the order screens now reflect the approver's two decisions.
        main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        final Activity confirmed = openOrder(main, approved.order_id);
        // A confirmed order hides the status bar and offers to add payments instead, so both
        // conditions are checked together.
        waitFor("the order screen to offer 添加回款", () -> hasText(laidOut(confirmed), confirmed.getString(R.string.add_bp_plus))
                && confirmed.findViewById(R.id.oisb).getVisibility() == View.GONE);
        Activity refused = openOrder(main, rejected.order_id);
        // The rejected order's bar offers to change it, and tapping it opens the approval with the
        // opinion.
        assertTrue(hasText(refused.findViewById(R.id.oisb), refused.getString(R.string.order_rejected_and_modify)));
        refused.findViewById(R.id.oisb).performClick();
        final Activity opinion = openedApproval(rejected.workflow_id);
        waitFor("the approval to show 王五's opinion", () -> ApprovalJobTest.stepsShow(opinion, "王五")
                && ApprovalJobTest.stepsShow(opinion, opinion.getString(R.string.workflow_reason_refuse) + "价格有误"));
        // he withdraws it (撤销) and deletes it (删除, with a reason): it leaves the orders
        menu(refused, "撤销");
        // Withdrawing asks for confirmation in an alert whose positive button is tapped here;
        // status 4 marks a withdrawn order.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("the order to be withdrawn", () -> stored(rejected.order_id).status == 4);
        // The order screen is opened again after the withdrawal and before deleting.
        final Activity withdrawn = openOrder(main, rejected.order_id);
        menu(withdrawn, "删除");
        // Deleting asks for a reason in a two-button dialog. The first visible edit field takes
        // the reason and the right button confirms.
        Dialog reason = ShadowDialog.getLatestDialog();
        editText(reason.getWindow().getDecorView()).setText("客户取消订单");
        reason.findViewById(R.id.tv_right_btn_of_double_dialog).performClick();
        // A deleted order is removed from the store, so stored returns null, and the order screen
        // closes.
        waitFor("the order to be deleted", () -> stored(rejected.order_id) == null && withdrawn.isFinishing());
        // an order awaiting 王五 (its number typed with a space, which its approval shows as typed) he deletes from
        // its approval (删除): it leaves the orders and 王五's 待我审批
        final PB_Order dropped = newOrder(main, createCustomer("红杉建材有限公司"), "红杉建材有限公司", "QM 0003", "80");
        // This third order waits for approval as well, so its approval offers the delete button
        // that the next steps use.
        assertEquals(Integer.valueOf(1), dropped.status);
        openOrder(main, dropped.order_id).findViewById(R.id.oisb).performClick();
        final Activity droppedApproval = openedApproval(dropped.workflow_id);
        waitFor("the approval to show the order's number as typed", () -> ApprovalJobTest.stepsShow(droppedApproval,
                droppedApproval.getString(R.string.no_of_order) + ": QM 0003"));
        // The delete button sits in a list footer, so it is looked for among the list rows rather
        // than by id on the screen.
        waitFor("the approval to offer 删除", () -> footerButton(droppedApproval, R.id.btn_delete) != null);
        footerButton(droppedApproval, R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // Once confirmed, the order leaves the store and the approval screen finishes.
        waitFor("the waiting order to be deleted", () -> stored(dropped.order_id) == null && droppedApproval.isFinishing());

        // two payments on the confirmed order await 王五 (回款 approver) too; the second 张三 deletes from its
        // approval (the payment screen's status bar, 删除): it leaves the payments and 王五's 待我审批
        for (String sum : new String[]{"100", "50", "80"}) {
            // The payments are 100, 50 and 80, kept in hundredths as 10000, 5000 and 8000, and
            // paymentOf tells them apart by that amount.
            CrmBpCreateActivity payment = PaymentJobTest.openCreate(main);
            PaymentJobTest.fill(payment, custmid, "青木家具有限公司", stored(approved.order_id));
            PaymentJobTest.money(payment).getEditText().setText(sum);
            payment.findViewById(R.id.view_title_right).performClick();
            // Long.parseLong(sum) * 100 turns the typed text into the stored amount, for example
            // "50" into 5000.
            waitFor("the payment to await approval", () -> paymentOf(approved.order_id, Long.parseLong(sum) * 100) != null);
        }
        // Payments also go to the approver, so the first one waits with status 1.
        assertEquals(Integer.valueOf(1), paymentOf(approved.order_id, 10000L).status);
        final PB_ReceivedPayments droppedPay = paymentOf(approved.order_id, 5000L);
        // The payment screen is built directly with its id in the crm_bp_id extra rather than
        // through the order screen.
        final Activity payScreen = Robolectric.buildActivity(CrmBpDetailActivity.class,
                new Intent(main, CrmBpDetailActivity.class).putExtra("crm_bp_id", (long) droppedPay.id)).setup().get();
        waitFor("the payment's screen to show it awaiting approval", () -> payScreen.getString(R.string.bp_detail_top_no_confirmed)
                .contentEquals(((TextView) payScreen.findViewById(R.id.tv_top_title)).getText()));
        // Drains every start recorded so far, so that the next nextStarted returns the approval
        // opened by the tap below.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the starts before
        }
        // Tapping the top title of a waiting payment opens its approval.
        payScreen.findViewById(R.id.layout_top_title).performClick();
        final Activity payApproval = openedApproval(droppedPay.flow_id);
        waitFor("the approval to offer 删除", () -> footerButton(payApproval, R.id.btn_delete) != null);
        footerButton(payApproval, R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // The deleted payment leaves the store and its approval screen finishes.
        waitFor("the waiting payment to be deleted", () -> paymentOf(approved.order_id, 5000L) == null && payApproval.isFinishing());
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull(main);
        // The to-do list is read as the approver. Waiting for the remaining payment first makes
        // sure the list has loaded before the absence checks that follow.
        final ListView toDo = toDoList(main);
        waitFor("待我审批 to list the payment", () -> row(toDo, "回款", paymentOf(approved.order_id, 10000L).flow_id) >= 0);
        // row returns -1 when no entry matches, so a negative value means the deleted order no
        // longer waits for the approver.
        assertTrue("the deleted order still waits for 王五", row(toDo, "客户订单", dropped.workflow_id) < 0);
        assertTrue("the deleted payment still waits for 王五", row(toDo, "回款", droppedPay.flow_id) < 0);
        // The first payment, 10000, is approved with an opinion through the same decide helper
        // used for orders.
        decide(openToDo(main, "回款", paymentOf(approved.order_id, 10000L).flow_id, "青木家具有限公司"), R.id.btn_agree, "已到账");
        // After the approval the order's received_money equals the 10000 alone, without the
        // deleted 5000 or the still-waiting 8000.
        waitFor("the payment to be confirmed", () -> paymentOf(approved.order_id, 10000L).status == 2
                && stored(approved.order_id).received_money == 10000L);
        // the third he rejects; 张三 changes it from its approval (修改, whose edit screen loads it again: 82/20) to 90
        decide(openToDo(main, "回款", paymentOf(approved.order_id, 8000L).flow_id, "青木家具有限公司"), R.id.btn_refuse, "金额有误");
        // The rejected payment is looked up again after the rejection to get its flow id and
        // payment id for the submitter's side.
        waitFor("the payment to be rejected", () -> paymentOf(approved.order_id, 8000L).status == 3);
        final PB_ReceivedPayments refusedPay = paymentOf(approved.order_id, 8000L);
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000001", "zs123456");
        // As the submitter, the rejected payment's screen shows the rejected title, and its title
        // opens the approval.
        final Activity refusedScreen = Robolectric.buildActivity(CrmBpDetailActivity.class,
                new Intent(main, CrmBpDetailActivity.class).putExtra("crm_bp_id", (long) refusedPay.id)).setup().get();
        waitFor("the payment's screen to show it rejected", () -> refusedScreen.getString(R.string.bp_detail_top_reject)
                .contentEquals(((TextView) refusedScreen.findViewById(R.id.tv_top_title)).getText()));
        // Older starts are drained again, for the same reason as before the previous approval.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the starts before
        }
        refusedScreen.findViewById(R.id.layout_top_title).performClick();
        final Activity change = openedApproval(refusedPay.flow_id);
        // The change button is shown only on the rejected approval, so the test waits until it is
        // shown.
        waitFor("the approval to offer 修改", () -> change.findViewById(R.id.btn_modify).isShown());
        change.findViewById(R.id.btn_modify).performClick();
        // The edit screen is started from the approval activity itself, so that activity's own
        // record is read.
        Intent editIntent = shadowOf(change).getNextStartedActivity();
        assertEquals(CrmBpEditActivity.class, classOf(editIntent));
        final Activity editor = Robolectric.buildActivity(CrmBpEditActivity.class, editIntent).setup().get();
        // startsWith allows the loaded amount to be shown with decimals, such as 80.00.
        waitFor("the edit screen to show 80", () -> PaymentJobTest.money(editor).getEditText().getText().toString().startsWith("80"));
        PaymentJobTest.money(editor).getEditText().setText("90");
        editor.findViewById(R.id.view_title_right).performClick();
        // The same payment now holds 9000 and waits again with status 1, and the edit screen has
        // closed.
        waitFor("the new amount to be kept, awaiting 王五 again", () -> paymentOf(approved.order_id, 9000L) != null
                && paymentOf(approved.order_id, 9000L).status == 1 && editor.isFinishing());
        // The screen is built with the same payment id, since editing kept the payment rather than
        // creating a new one.
        final Activity changed = Robolectric.buildActivity(CrmBpDetailActivity.class,
                new Intent(main, CrmBpDetailActivity.class).putExtra("crm_bp_id", (long) refusedPay.id)).setup().get();
        waitFor("the payment's screen to show 90", () -> ((TextView) changed.findViewById(R.id.tv_bp_detail_money)).getText().toString().contains("90")
                && changed.getString(R.string.bp_detail_top_no_confirmed).contentEquals(((TextView) changed.findViewById(R.id.tv_top_title)).getText()));
    }

    /** The order screen's payment lists: adding to a key's list keeps what the list already shows. */
    @Test
    public void thePaymentListsAddToAKeysItems() {
        SwitchListAdapter<CrmBpLineVo> pages = new SwitchListAdapter<CrmBpLineVo>(RuntimeEnvironment.getApplication(), new ArrayList<CrmBpLineVo>());
        Map<Integer, BaseListAdapter<CrmBpLineVo>> byKey = new HashMap<Integer, BaseListAdapter<CrmBpLineVo>>();
        // A single key, 0, maps to a payment-line adapter, and every call below uses that key.
        byKey.put(0, new CrmBpLineAdapter(RuntimeEnvironment.getApplication(), null));
        pages.setAdapters(byKey);
        pages.setListForKey(0, Arrays.asList(new CrmBpLineVo()));
        // Adding after a set appends, so 1 + 1 gives 2 items for the key.
        pages.addAllForKey(0, Arrays.asList(new CrmBpLineVo()));
        assertEquals(2, pages.getCountForKey(0));
        // Setting again replaces the key's items instead of appending, which brings the count back
        // to 1.
        pages.setListForKey(0, Arrays.asList(new CrmBpLineVo()));
        assertEquals(1, pages.getCountForKey(0));
    }

    /**
     * Finds a payment in the server store by order id and amount in hundredths, or null. The first
     * match wins, so each amount is used once per order.
     */
    private static PB_ReceivedPayments paymentOf(long orderId, long money) {
        for (PB_ReceivedPayments p : server.store().payments()) {
            if (p.order_id == orderId && p.money == money) {
                return p;
            }
        }
        return null;
    }

    /** A new order from the order list's "+", with a typed number: the order stored. */
    private static PB_Order newOrder(Activity main, final long custmid, String name, String number, String sum) throws Exception {
        // Each order gets the copy-paper product with a count of 3, plus the typed number and sum.
        CrmOrderCreateActivity screen = openNewOrder(main);
        chooseCustomer(screen, custmid, name);
        chooseProduct(screen, "复印纸", "3");
        ((TextEditableForm) screen.findViewById(R.id.tef_no_of_order)).getEditText().setText(number);
        ((TextEditableForm) screen.findViewById(R.id.tef_sum_of_order)).getEditText().setText(sum);
        // The current day is accepted as the order date, the same way for every order.
        chooseDate(screen);
        screen.findViewById(R.id.view_title_right).performClick();
        waitFor("the order to be stored", new Callable<Boolean>() {
            public Boolean call() {
                return !ordersOf(custmid).isEmpty();
            }
        });
        // Returns the first stored order of the customer, so the customer must not already have an
        // order.
        return ordersOf(custmid).get(0);
    }

    /** 订单 from the apps tab, then the order's row: its order screen, once it shows the order. */
    private static Activity openOrder(Activity main, final long orderId) throws Exception {
        // The list is opened from the apps tab as a user would open it, not through the launcher.
        final Activity list = fromAppsTab(main, "订单", CrmOrderMainListActivity.class);
        // Carries the row found inside the poll out of the anonymous callable.
        final AtomicReference<View> row = new AtomicReference<View>();
        waitFor("the order list to show the order", new Callable<Boolean>() {
            public Boolean call() {
                row.set(orderRow(list, orderId));
                return row.get() != null;
            }
        });
        // Tapping the row records a start of the order screen, which is checked and built next.
        tap(row.get());
        Intent intent = nextStarted();
        assertEquals(CrmOrderInfoActivity.class, classOf(intent));
        final Activity info = Robolectric.buildActivity(CrmOrderInfoActivity.class, intent).setup().get();
        // The status bar shows while an order waits or was rejected, and a confirmed order hides
        // it and shows the add-payment text instead, so either state counts as loaded.
        waitFor("the order screen to show its status", () -> laidOut(info).findViewById(R.id.oisb) != null
                && (info.findViewById(R.id.oisb).getVisibility() == View.VISIBLE || hasText(laidOut(info), info.getString(R.string.add_bp_plus))));
        return info;
    }

    /** The apps tab's tile of the app (scrolled to), tapped: the screen it opens. */
    private static <T extends Activity> T fromAppsTab(Activity main, String name, Class<T> screen) throws Exception {
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        // With the pager switched to page 2 without animation just above, the app's tile is found
        // by its name.
        View tile = AppsTabRoutesTest.tile(main, name);
        assertNotNull("no tile for " + name, tile);
        tile.performClick();
        Intent next = nextStarted();
        assertEquals(screen, classOf(next));
        // The screen is built from the recorded start and idled, so the data it asks for can
        // arrive before it is returned.
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return opened;
    }

    /** The row of the order on the list screen (scrolled to). */
    private static View orderRow(Activity screen, long orderId) {
        // Searches every ListView of the laid-out screen and matches rows on the order's server
        // id.
        for (ListView lv : lists(laidOut(screen))) {
            for (int pos = 0; lv.getAdapter() != null && pos < lv.getAdapter().getCount(); pos++) {
                Object item = lv.getAdapter().getItem(pos);
                if (item instanceof CrmOrderLineVo && ((CrmOrderLineVo) item).order != null
                        && ((CrmOrderLineVo) item).order.serverId == orderId) {
                    // setSelection scrolls the row into view, and a new layout creates its view.
                    // The child index is the adapter position minus the first visible position:
                    // position 12 with 10 first visible gives child 2.
                    lv.setSelection(pos);
                    laidOut(screen);
                    return lv.getChildAt(pos - lv.getFirstVisiblePosition());
                }
            }
        }
        return null;
    }

    /**
     * Depth-first collection of every ListView under v, starting with v itself, including lists
     * nested deeper inside other views.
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

    /** The approve screen the status bar started, for the approval. */
    private static Activity openedApproval(Long workflowId) {
        Intent intent = nextStarted();
        assertEquals(NewWorkFlowApprovalActivity.class, classOf(intent));
        // The approval receives the workflow id as a string extra; comparing it ties the opened
        // approval to the expected order or payment.
        assertEquals(String.valueOf(workflowId), intent.getStringExtra("EXTRA_PROCESSINSTID"));
        return Robolectric.buildActivity(NewWorkFlowApprovalActivity.class, intent).setup().get();
    }

    /**
     * 审批 from the apps tab → 待我审批: 张三's row of the type for the approval, tapped; the approve
     * screen it opens, showing the customer and offering its buttons.
     */
    private static NewWorkFlowApprovalActivity openToDo(Activity main, final String type, final Long workflowId,
            final String customer) throws Exception {
        // The to-do list is opened fresh each time, so it reflects the server's current state.
        final ListView lv = toDoList(main);
        waitFor("待我审批 to list 张三's " + type, () -> row(lv, type, workflowId) >= 0);
        // Clears the application's older start records, so only the tap below matters.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the starts before
        }
        Thread.sleep(800); // taps closer than the fast-click guard (700 ms) are dropped
        int position = row(lv, type, workflowId);
        // performItemClick gets a freshly made view for the position, as a tap on that row would
        // pass it.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
        // The start is read from the list activity's own record, where the item click recorded it.
        Intent open = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
        assertEquals(NewWorkFlowApprovalActivity.class, classOf(open));
        final NewWorkFlowApprovalActivity approve = Robolectric.buildActivity(NewWorkFlowApprovalActivity.class, open).setup().get();
        // The bottom bar being visible and the customer line being shown together mean the
        // approval has finished loading.
        waitFor("the approve screen to offer its buttons and show the customer",
                () -> approve.findViewById(R.id.ll_approval_layout_bottom).getVisibility() == View.VISIBLE
                        && ApprovalJobTest.stepsShow(approve, approve.getString(R.string.customer) + ": " + customer));
        return approve;
    }

    /** 审批 from the apps tab → 待我审批: its list. */
    private static ListView toDoList(Activity main) throws Exception {
        WorkflowMainActivity home = fromAppsTab(main, "审批", WorkflowMainActivity.class);
        final WorkflowMainHeaderView menu = (WorkflowMainHeaderView) home.findViewById(R.id.workflow_menu);
        // The header menu fills asynchronously; its first entry opens the handling list checked
        // below.
        waitFor("the approvals' menu", () -> menu.getChildAt(0).getVisibility() == View.VISIBLE);
        menu.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkFlowHandlingListActivity.class, classOf(next));
        WorkFlowHandlingListActivity list = Robolectric.buildActivity(WorkFlowHandlingListActivity.class, next).setup().get();
        // The pull-to-refresh view wraps the actual ListView, which getRefreshableView returns.
        return ((PullListView) list.findViewById(R.id.list)).getRefreshableView();
    }

    /** The shown button of that id in the footer of the screen's lists, or null. */
    private static View footerButton(Activity screen, int id) {
        for (ListView lv : lists(laidOut(screen))) {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                // Rows are made anew with getView rather than read from the screen, so a footer
                // scrolled out of view is still found. A button counts only when both it and its
                // row are visible.
                View row = lv.getAdapter().getView(i, null, lv);
                View b = row == null ? null : row.findViewById(id);
                if (b != null && b.getVisibility() == View.VISIBLE && row.getVisibility() == View.VISIBLE) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The order screen's menu (the title bar's right button), its item tapped. */
    private static void menu(Activity info, String item) throws Exception {
        // The title bar's right button appears only after the order has loaded, so the test waits
        // for it to be shown.
        waitFor("the order screen's menu", () -> info.findViewById(R.id.view_title_right) != null
                && info.findViewById(R.id.view_title_right).isShown());
        info.findViewById(R.id.view_title_right).performClick();
        idle();
        // The menu is a popup window, so its items are looked for in the latest popup's content
        // view, not in the activity.
        View entry = textView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
        assertNotNull("the menu offers no " + item, entry);
        entry.performClick();
        idle();
    }

    private static View textView(View v, String text) {
        // contentEquals compares the shown text with the label whatever its CharSequence type; the
        // first match in depth-first order is returned.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The position of 张三's row of the type for the approval on 待我审批, -1 when none. */
    private static int row(ListView lv, String type, Long workflowId) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            View v = lv.getAdapter().getView(i, null, lv);
            // A row matches only when the entry's processInstanceId equals the workflow id as text
            // and the row view shows both the type and the submitter's name.
            if (item instanceof WorkflowEntity && String.valueOf(workflowId).equals(((WorkflowEntity) item).processInstanceId)
                    && hasText(v, type) && hasText(v, "张三")) {
                return i;
            }
        }
        return -1;
    }

    /** The approve screen's 同意 or 驳回, the opinion written in its dialog, confirmed. */
    private static void decide(Activity approve, int button, String opinion) {
        approve.findViewById(button).performClick();
        // The dialog is the one the button just opened, the latest shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(opinion);
        dialog.findViewById(R.id.tv_right_btn_of_double_dialog).performClick();
    }

    private static EditText editText(View v) {
        // Hidden fields are skipped, so the text goes into the field the dialog shows; the first
        // visible match in depth-first order wins.
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks up the order in the server store by id, or returns null once it has been deleted.
     */
    private static PB_Order stored(long orderId) {
        for (PB_Order o : server.store().orders()) {
            if (o.order_id == orderId) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** The shown "+" (add an approver) of the step list's first step. */
    private static View addButton(View v) {
        // The add control is the wrap_circle view that has a click listener and is shown;
        // wrap_circle views without a listener, or hidden ones, are passed over.
        if (v.getId() == R.id.wrap_circle && v.hasOnClickListeners() && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = addButton(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** The new-order screen as the order list's "+" opens it, once it shows its setting and owner. */
    static CrmOrderCreateActivity openNewOrder(Activity main) throws Exception {
        // Opened through the launcher rather than the apps tab, which is enough to reach the
        // list's add button.
        CrmOrderLauncher.startMainList(main);
        Intent listIntent = nextStarted();
        assertEquals(CrmOrderMainListActivity.class, classOf(listIntent));
        Activity list = Robolectric.buildActivity(CrmOrderMainListActivity.class, listIntent).setup().get();
        idle();
        // The list's title-bar right button is the "+" that opens the new-order screen.
        list.findViewById(R.id.view_title_right).performClick();
        Intent intent = nextStarted();
        assertEquals(CrmOrderCreateActivity.class, classOf(intent));
        final CrmOrderCreateActivity screen = Robolectric.buildActivity(CrmOrderCreateActivity.class, intent).setup().get();
        // the fields are there before the screen has its data: the setting's 备注 and the owner, 张三
        // (its reads wait behind the list's; not waited for, they ran on into the next test)
        waitFor("the new-order screen to show 备注 and the owner", () -> hasText(screen.findViewById(R.id.pfl_remark), "备注")
                && hasText(screen.findViewById(R.id.tinf_owner_of_order), "张三"));
        // Returned only after the wait above, so the screen's own loads have finished before the
        // caller fills it in.
        return screen;
    }

    /** Taps the customer field and the customer's row on 选择客户, which gives its choice back. */
    static void chooseCustomer(Activity screen, long custmid, String name) throws Exception {
        screen.findViewById(R.id.tinf_custm).performClick();
        // The customer field starts the chooser for a result, which is built from that record.
        ShadowActivity.IntentForResult chooser = startedForResult(screen, CustomerListSelectActivity.class);
        Activity customers = Robolectric.buildActivity(CustomerListSelectActivity.class, chooser.intent).setup().get();
        waitFor("the chooser to list " + name, () -> AddressBookJobTest.shows(customers, name));
        AddressBookJobTest.tapRow(customers, name);
        // Tapping a row finishes the chooser with the customer's id in
        // extra_customer_sid_selected. Checking it before handing the result back makes sure the
        // intended customer goes into the order.
        assertTrue("the customer chooser stayed open", customers.isFinishing());
        assertEquals(custmid, shadowOf(customers).getResultIntent().getLongExtra("extra_customer_sid_selected", 0));
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(customers).getResultIntent());
    }

    /** Taps the product field, adds the product from the product list, sets the count, finishes. */
    static void chooseProduct(final Activity screen, final String productName, String count) throws Exception {
        screen.findViewById(R.id.tinf_product).performClick();
        ShadowActivity.IntentForResult started = startedForResult(screen, CrmProductSelectConcludeActivity.class);
        // The products screen collects the chosen products with their counts, and its own add
        // button opens the product list.
        Activity conclude = Robolectric.buildActivity(CrmProductSelectConcludeActivity.class, started.intent).setup().get();
        idle();
        conclude.findViewById(R.id.afb_add_product).performClick();
        ShadowActivity.IntentForResult pickStart = startedForResult(conclude, CrmProductSelectListActivity.class);
        final Activity pick = Robolectric.buildActivity(CrmProductSelectListActivity.class, pickStart.intent).setup().get();
        waitFor("the product list to show " + productName, new Callable<Boolean>() {
            public Boolean call() {
                return productRow(pick, productName) != null;
            }
        });
        // Tapping the row selects the product, and completing returns the selection to the
        // products screen.
        tap(productRow(pick, productName));
        pick.findViewById(R.id.btn_complete).performClick();
        assertTrue(pick.isFinishing());
        shadowOf(conclude).receiveResult(pickStart.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        idle();
        ViewGroup products = (ViewGroup) conclude.findViewById(R.id.ll_home_of_products);
        // Exactly one product layout appears after adding one product, and its count field takes
        // the count.
        assertEquals(1, products.getChildCount());
        assertTrue(products.getChildAt(0) instanceof AutoCreateProductLayout);
        ((AdjustableForm) products.getChildAt(0).findViewById(R.id.af_num_of_create_product_layout))
                .getEditText().setText(count);
        conclude.findViewById(R.id.view_title_right).performClick();
        // Finishing the products screen shows it accepted the count; the toast explains why if it
        // did not.
        assertTrue("the products screen stayed: " + ShadowToast.getTextOfLatestToast(), conclude.isFinishing());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(conclude).getResultIntent());
        idle();
    }

    /** Taps the date field and confirms the date wheel's current day. */
    private static void chooseDate(Activity screen) {
        screen.findViewById(R.id.tinf_date_of_order).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no date dialog", dialog);
        // The date wheel opens on the current day, which is confirmed unchanged.
        dialog.findViewById(R.id.txt_ok).performClick();
        idle();
    }

    private static long createCustomer(final String name) throws Exception {
        // compareAndSet keeps only the first answer delivered.
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        Customer c = new Customer();
        c.name = name;
        c.contactIds = new ArrayList<Long>();
        // The customer gets one contact id, 20001, the same value the first test expects as the
        // order's owner_pid.
        c.contactIds.add(20001L);
        c.contacts = new ArrayList<Customer.CusContact>();
        CustomerService.createCustomer(c, true, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                answer.compareAndSet(null, info);
            }
        });
        waitFor("the customer", new Callable<Boolean>() {
            public Boolean call() {
                return answer.get() != null;
            }
        });
        // The id is taken from the server store by name, so the first customer stored under the
        // name is returned; names therefore have to differ between tests that share the server.
        for (PB_Customer pc : server.store().customers()) {
            if (name.equals(pc.name)) {
                return pc.custmid;
            }
        }
        // When no customer with that name was stored, the answer's error code is reported.
        throw new AssertionError("customer not stored: " + answer.get().errorCode);
    }

    private static List<PB_Order> ordersOf(long custmid) {
        List<PB_Order> list = new ArrayList<PB_Order>();
        for (PB_Order o : server.store().orders()) {
            // Orders without a customer are skipped, since they cannot belong to custmid.
            if (o.customer != null && o.customer.custmid == custmid) {
                list.add(o);
            }
        }
        return list;
    }

    /** An order of the lines for the customer (0: none), sent with CrmOrderApi.createOrder as CrmOrderDataProvider does. */
    static PB_OrderCreateRsp create(long custmid, long price, PB_ProductInOrder... lines) throws Exception {
        PB_Order o = new PB_Order();
        o.price = price;
        // The number is DD followed by the customer id, for example DD0 when there is no customer.
        o.snumber = "DD" + custmid;
        // Only a positive id attaches a customer; 0 sends the order without one, which the server
        // refuses.
        if (custmid > 0) {
            o.customer = new PB_Customer();
            o.customer.custmid = custmid;
        }
        // The varargs lines are copied into a mutable list, and passing none sends an order with
        // no products.
        o.product = new ArrayList<PB_ProductInOrder>(Arrays.asList(lines));
        PB_OrderCreateReq req = new PB_OrderCreateReq();
        req.orders = new ArrayList<PB_Order>();
        req.orders.add(o);
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        CrmOrderApi.createOrder(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                answer.set(info);
            }
        });
        // The answer is read right after createOrder returns, so the callback has to have run by
        // then for data to be present.
        return (PB_OrderCreateRsp) answer.get().data;
    }

    /** The screen of the class started for a result (the recorded starts of other screens are skipped). */
    private static ShadowActivity.IntentForResult startedForResult(final Activity from, final Class<?> screen) throws Exception {
        final AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<ShadowActivity.IntentForResult>();
        waitFor(screen.getSimpleName() + " to be started", new Callable<Boolean>() {
            public Boolean call() {
                // Records of other classes are discarded on the way, so an earlier start for a
                // result does not hide the one wanted.
                ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
                while (next != null && !screen.getName().equals(next.intent.getComponent().getClassName())) {
                    next = shadowOf(from).getNextStartedActivityForResult();
                }
                started.set(next);
                return next != null;
            }
        });
        // A positive request code shows the screen was started for a result rather than with a
        // plain start.
        assertTrue(started.get().requestCode > 0);
        return started.get();
    }

    private static Intent nextStarted() {
        // idle runs first, so starts posted by the last action are recorded before the
        // application's record is read.
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }
}
