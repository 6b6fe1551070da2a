package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.activity.CrmOrderCreateActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderMainListActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderMyLookListActivity;
import com.garsadex.pocket.crm_order.net.CrmOrderApi;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.crm_order.wedgit.AutoCreateProductLayout;
import com.garsadex.pocket.crm_product.activity.CrmProductSelectConcludeActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductSelectListActivity;
import com.garsadex.pocket.customer.activity.CustomerListSelectActivity;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_ProductInOrder;
import com.garsadex.pocket.uin.widget.AdjustableForm;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.pojo.Contact;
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
import java.util.List;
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
 * and the order list shows it. Also the screen's product rule and the server's order rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrderJobTest {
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

    @Test
    public void anOrderCreatedOnTheScreenIsStoredAndListed() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        long custmid = createCustomer("远景贸易有限公司");
        final CrmOrderCreateActivity screen = openNewOrder(main);

        chooseCustomer(screen, custmid, "远景贸易有限公司");
        chooseProduct(screen, "激光打印机", "2");
        ((TextEditableForm) screen.findViewById(R.id.tef_sum_of_order)).getEditText().setText("2598");
        chooseDate(screen);
        screen.findViewById(R.id.view_title_right).performClick();

        idle();
        final long customer = custmid;
        waitFor("the order to be stored on the server (toast: " + ShadowToast.getTextOfLatestToast() + ")", new Callable<Boolean>() {
            public Boolean call() {
                return !ordersOf(customer).isEmpty();
            }
        });
        PB_Order o = ordersOf(custmid).get(0);
        assertEquals(Long.valueOf(custmid), o.customer.custmid);
        assertEquals(Long.valueOf(259800), o.price);
        assertEquals(Long.valueOf(20001), o.owner_pid);
        assertEquals(Integer.valueOf(2), o.status);
        assertEquals(1, o.product.size());
        PB_ProductInOrder line = o.product.get(0);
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
        Intent listIntent = nextStarted();
        assertEquals(CrmOrderMainListActivity.class, classOf(listIntent));
        final Activity list = Robolectric.buildActivity(CrmOrderMainListActivity.class, listIntent).setup().get();
        final long orderId = o.order_id;
        waitFor("the order list to show the order", new Callable<Boolean>() {
            public Boolean call() {
                for (CrmOrderLineVo line : items(list.getWindow().getDecorView(), CrmOrderLineVo.class)) {
                    if (line.order != null && line.order.serverId == orderId) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertTrue("no row shows the customer", hasText(laidOut(list), "远景贸易有限公司"));
        // numbered automatically (the setting's 0): DD, the day and its sequence, shown on the row
        assertTrue("no order number: " + o.snumber, o.snumber != null && o.snumber.matches("DD\\d{8}\\d{3}"));
        assertTrue("no row shows the number", hasText(laidOut(list), o.snumber));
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
        screen.findViewById(R.id.view_title_right).performClick();
        idle();
        assertEquals(screen.getString(R.string.please_select_product), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(ordersOf(custmid).isEmpty());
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
        PB_ProductInOrder paper = new PB_ProductInOrder();
        paper.product_id = 702L;
        paper.price = 12000L;
        paper.new_sell_count = 3.0;
        paper.discount = 8000;
        paper.sell_money = 1L;

        assertTrue(create(0, 28800L, paper).result < 0);
        assertTrue(create(custmid, 28800L).result < 0);
        assertTrue(ordersOf(custmid).isEmpty());
        assertEquals(Integer.valueOf(0), create(custmid, 28800L, paper).result);
        PB_Order stored = ordersOf(custmid).get(0);
        assertEquals(Long.valueOf(28800), stored.product.get(0).sell_money);
        assertEquals("复印纸", stored.product.get(0).product_name);
    }

    /**
     * 订单管理 → 审批设置: the screen shows the steps the server keeps; 李四 added as approver of
     * orders and of payments is kept, the screen opened again shows him, and a new order goes to
     * him instead of being confirmed, and he lists it among the orders he may look at (runs after the
     * tests that expect confirmed orders). With 订单信息设置 switched to typed-in numbers, the order
     * keeps the number typed on the new-order screen.
     */
    @Test
    public void theApprovalStepsSendANewOrderToItsApprover() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        CrmOrderLauncher.startManager(main);
        Activity manager = Robolectric.buildActivity(CrmOrderManagerActivity.class, nextStarted()).setup().get();
        manager.findViewById(R.id.tfv_approval_step).performClick();
        Intent stepsIntent = nextStarted();
        assertEquals(CrmOrderApprovalStepActivity.class, classOf(stepsIntent));
        ActivityController<CrmOrderApprovalStepActivity> steps =
                Robolectric.buildActivity(CrmOrderApprovalStepActivity.class, stepsIntent).setup();
        // the address book knows 李四 (as after browsing the chooser; the app loads contacts lazily)
        new Thread(new Runnable() {
            public void run() {
                ContactService.loadContacts(java.util.Collections.singletonList(20002L));
            }
        }).start();
        waitFor("the address book to hold 李四", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ContactDaoImpl.INSTANCE.getContact(20002L) != null;
            }
        });
        Contact lisi = ContactDaoImpl.INSTANCE.getContact(20002L);
        for (int list : new int[]{R.id.list_view_order_step, R.id.list_view_bp_step}) {
            final View stepList = steps.get().findViewById(list);
            waitFor("the step to show", new Callable<Boolean>() {
                public Boolean call() {
                    laidOut(steps.get());
                    return addButton(stepList) != null;
                }
            });
            addButton(stepList).performClick();
            assertEquals(CommonChooseActivity.class, classOf(shadowOf(steps.get()).getNextStartedActivity()));
            MoaApplication.getInstance2().getRosterChooser().setSelected(java.util.Collections.singletonList(lisi));
            steps.newIntent(new Intent(steps.get(), CrmOrderApprovalStepActivity.class).putExtra("has_choose_type", 1));
            waitFor("the step to show 李四", new Callable<Boolean>() {
                public Boolean call() {
                    return hasText(laidOut(steps.get()).findViewById(stepList.getId()), "李四");
                }
            });
        }
        steps.get().findViewById(R.id.view_title_right).performClick();
        idle();
        waitFor("the steps to be saved (toast: " + ShadowToast.getLatestToast() + ")", new Callable<Boolean>() {
            public Boolean call() {
                return steps.get().isFinishing();
            }
        });
        final CrmOrderApprovalStepActivity again = Robolectric.buildActivity(CrmOrderApprovalStepActivity.class, stepsIntent).setup().get();
        waitFor("the reopened steps to show 李四", new Callable<Boolean>() {
            public Boolean call() {
                return hasText(laidOut(again).findViewById(R.id.list_view_order_step), "李四");
            }
        });

        // 订单信息设置: numbers typed in (手动输入) are kept, and the new order keeps the number typed
        manager.findViewById(R.id.tfv_crmorder_info).performClick();
        final Activity setting = Robolectric.buildActivity(CrmOrderInfoSettingActivity.class, nextStarted()).setup().get();
        waitFor("the setting to load", () -> hasText(laidOut(setting), setting.getString(R.string.crm_order_no_auto)));
        setting.findViewById(R.id.tfv_no_setting).performClick();
        ShadowActivity.IntentForResult started = startedForResult(setting, CrmOrderNoSettingActivity.class);
        Activity noType = Robolectric.buildActivity(CrmOrderNoSettingActivity.class, started.intent).setup().get();
        noType.findViewById(R.id.tfv_input).performClick();
        shadowOf(setting).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(noType).getResultIntent());
        setting.findViewById(R.id.view_title_right).performClick();
        waitFor("the setting to be saved", setting::isFinishing);

        long custmid = createCustomer("青木家具有限公司");
        CrmOrderCreateActivity screen = openNewOrder(main);
        chooseCustomer(screen, custmid, "青木家具有限公司");
        chooseProduct(screen, "复印纸", "3");
        ((TextEditableForm) screen.findViewById(R.id.tef_no_of_order)).getEditText().setText("QM-0001");
        ((TextEditableForm) screen.findViewById(R.id.tef_sum_of_order)).getEditText().setText("360");
        chooseDate(screen);
        screen.findViewById(R.id.view_title_right).performClick();
        final long customer = custmid;
        waitFor("the order to be stored", new Callable<Boolean>() {
            public Boolean call() {
                return !ordersOf(customer).isEmpty();
            }
        });
        assertEquals(Integer.valueOf(1), ordersOf(custmid).get(0).status);
        assertEquals(Long.valueOf(20002), ordersOf(custmid).get(0).wf_pid);
        assertEquals("QM-0001", ordersOf(custmid).get(0).snumber);

        // 李四, no administrator, lists the order he must approve among the orders he may look at
        MoaApplication.getInstance2().logout();
        assertNotNull(logIn(openLogin(), "13800000002", "ls123456"));
        final Activity look = Robolectric.buildActivity(CrmOrderMyLookListActivity.class).setup().get();
        final long orderId = ordersOf(custmid).get(0).order_id;
        waitFor("李四's list to show the order to approve", new Callable<Boolean>() {
            public Boolean call() {
                for (CrmOrderLineVo line : items(look.getWindow().getDecorView(), CrmOrderLineVo.class)) {
                    if (line.order != null && line.order.serverId == orderId) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    /** The shown "+" (add an approver) of the step list's first step. */
    private static View addButton(View v) {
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

    /** The new-order screen as the order list's "+" opens it, once its fields are set up. */
    private static CrmOrderCreateActivity openNewOrder(Activity main) throws Exception {
        CrmOrderLauncher.startMainList(main);
        Intent listIntent = nextStarted();
        assertEquals(CrmOrderMainListActivity.class, classOf(listIntent));
        Activity list = Robolectric.buildActivity(CrmOrderMainListActivity.class, listIntent).setup().get();
        idle();
        list.findViewById(R.id.view_title_right).performClick();
        Intent intent = nextStarted();
        assertEquals(CrmOrderCreateActivity.class, classOf(intent));
        final CrmOrderCreateActivity screen = Robolectric.buildActivity(CrmOrderCreateActivity.class, intent).setup().get();
        waitFor("the order fields", new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.tinf_custm).getVisibility() == View.VISIBLE
                        && screen.findViewById(R.id.tinf_product).getVisibility() == View.VISIBLE;
            }
        });
        return screen;
    }

    /** Taps the customer field and answers as the customer chooser does. */
    private static void chooseCustomer(Activity screen, long custmid, String name) throws Exception {
        screen.findViewById(R.id.tinf_custm).performClick();
        ShadowActivity.IntentForResult chooser = startedForResult(screen, CustomerListSelectActivity.class);
        CustomerLineVo vo = new CustomerLineVo();
        vo.serverId = vo.customerId = custmid;
        vo.name = vo.customerName = name;
        ArrayList<CustomerLineVo> chosen = new ArrayList<CustomerLineVo>();
        chosen.add(vo);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_customer_vos_selected", chosen));
    }

    /** Taps the product field, adds the product from the product list, sets the count, finishes. */
    private static void chooseProduct(final Activity screen, final String productName, String count) throws Exception {
        screen.findViewById(R.id.tinf_product).performClick();
        ShadowActivity.IntentForResult started = startedForResult(screen, CrmProductSelectConcludeActivity.class);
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
        tap(productRow(pick, productName));
        pick.findViewById(R.id.btn_complete).performClick();
        assertTrue(pick.isFinishing());
        shadowOf(conclude).receiveResult(pickStart.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        idle();
        ViewGroup products = (ViewGroup) conclude.findViewById(R.id.ll_home_of_products);
        assertEquals(1, products.getChildCount());
        assertTrue(products.getChildAt(0) instanceof AutoCreateProductLayout);
        ((AdjustableForm) products.getChildAt(0).findViewById(R.id.af_num_of_create_product_layout))
                .getEditText().setText(count);
        conclude.findViewById(R.id.view_title_right).performClick();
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
        dialog.findViewById(R.id.txt_ok).performClick();
        idle();
    }

    private static long createCustomer(final String name) throws Exception {
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        Customer c = new Customer();
        c.name = name;
        c.contactIds = new ArrayList<Long>();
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
        for (PB_Customer pc : server.store().customers()) {
            if (name.equals(pc.name)) {
                return pc.custmid;
            }
        }
        throw new AssertionError("customer not stored: " + answer.get().errorCode);
    }

    private static List<PB_Order> ordersOf(long custmid) {
        List<PB_Order> list = new ArrayList<PB_Order>();
        for (PB_Order o : server.store().orders()) {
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
        o.snumber = "DD" + custmid;
        if (custmid > 0) {
            o.customer = new PB_Customer();
            o.customer.custmid = custmid;
        }
        o.product = new ArrayList<PB_ProductInOrder>(java.util.Arrays.asList(lines));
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
        return (PB_OrderCreateRsp) answer.get().data;
    }

    /** The screen of the class started for a result (the recorded starts of other screens are skipped). */
    private static ShadowActivity.IntentForResult startedForResult(final Activity from, final Class<?> screen) throws Exception {
        final AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<ShadowActivity.IntentForResult>();
        waitFor(screen.getSimpleName() + " to be started", new Callable<Boolean>() {
            public Boolean call() {
                ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
                while (next != null && !screen.getName().equals(next.intent.getComponent().getClassName())) {
                    next = shadowOf(from).getNextStartedActivityForResult();
                }
                started.set(next);
                return next != null;
            }
        });
        assertTrue(started.get().requestCode > 0);
        return started.get();
    }

    private static Intent nextStarted() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }
}
