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
import com.garsadex.moaserver.SubscribeHandlers;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.crm_backpay.activity.CrmBpCreateActivity;
import com.garsadex.pocket.salesopp.activity.SalesOppRecordEditActivity;
import com.garsadex.pocket.subscribe.func.SubscribeDetailActivity;
import com.garsadex.pocket.subscribe.func.SubscribeMainActivity;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisInfoActivity;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisListActivity;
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

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class SubscribeJobTest {
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    /** One login for the whole job (a second login in one JVM is slowed down by the first). */
    @Test
    public void anAccountSubscribedOnItsScreenIsStoredAndItsReportsOpen() throws Exception {
        final Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        assertEquals(2, SubscribeHandlers.status(server, 20001, 3));

        // the address book tab's subscription entry
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        View entry = laidOut(main).findViewById(R.id.subscribe_view);
        assertNotNull("no subscription entry on the address book tab", entry);
        entry.performClick();
        final SubscribeMainActivity list = open(main, SubscribeMainActivity.class);
        assertTrue("the list does not show the accounts", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                View root = laidOut(list);
                return findText(root, "客户统计日报") != null && findText(root, "客户跟踪记录") != null
                        && findText(root, "工资条") != null;
            }
        }));
        assertNull("a report account is listed", findText(laidOut(list), "工作日报"));

        // 客户统计日报: its detail screen, then subscribe
        tapRow(list, "客户统计日报");
        final SubscribeDetailActivity detail = open(list, SubscribeDetailActivity.class);
        assertEquals(3L, detail.getIntent().getLongExtra("sid", -1));
        assertEquals(detail.getString(R.string.subscribe_detail_title),
                ((TextView) detail.findViewById(R.id.view_title_center)).getText().toString());
        assertTrue("the detail does not offer to subscribe", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return "客户统计日报".contentEquals(((TextView) detail.findViewById(R.id.txt_detail_name)).getText())
                        && detail.findViewById(R.id.container_subscribe).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals("每天汇总新增客户、跟进次数与客户分布",
                ((TextView) detail.findViewById(R.id.txt_func_intro_content)).getText().toString());
        detail.findViewById(R.id.container_subscribe).performClick();
        assertTrue("the server did not store the subscription", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return SubscribeHandlers.status(server, 20001, 3) == 1;
            }
        }));
        assertTrue("the detail did not close", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return detail.isFinishing();
            }
        }));
        assertEquals("the phone's copy is not subscribed", 1, SubscribeDao.instance.getSubscribe(3L).status);

        // the account's own screen: its daily reports, today's first
        final CusAnalysisListActivity reports = open(detail, CusAnalysisListActivity.class);
        assertEquals(3L, reports.getIntent().getLongExtra("extra_sid", -1));
        final String today = TimeUtils.formatDate(System.currentTimeMillis(), true);
        assertTrue("today's report is not listed: " + today, waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return findText(laidOut(reports), today) != null;
            }
        }));
        // today's report counts a new sales opportunity and its follow-up, and sums a payment of 1,200.50,
        // each written on its screen (the follow-up's screen as a starter passes the opportunity)
        long customer = ContractJobTest.createCustomer(server, "星河贸易有限公司");
        SalesOppJobTest.fill(SalesOppJobTest.openList(main), "年度采购", customer, 0).findViewById(R.id.view_title_right).performClick();
        assertTrue(waitFor(() -> SalesOppHandlers.opportunities(server.store()).stream().anyMatch(c -> "年度采购".equals(c.scname))));
        long opp = SalesOppHandlers.opportunities(server.store()).stream().filter(c -> "年度采购".equals(c.scname)).findFirst().get().scid;
        SalesOppRecordEditActivity follow = Robolectric.buildActivity(SalesOppRecordEditActivity.class, new Intent(main, SalesOppRecordEditActivity.class)
                .putExtra("key_customer", customer).putExtra("key_sales_sid", opp).putExtra("key_is_sales", true)).setup().get();
        ((EditText) follow.findViewById(R.id.edit_input)).setText("电话沟通采购数量");
        follow.findViewById(R.id.view_title_right).performClick();
        CrmBpCreateActivity pay = PaymentJobTest.openCreate(main);
        PaymentJobTest.fill(pay, customer, "星河贸易有限公司", ContractJobTest.createOrder(customer, 500000L));
        PaymentJobTest.money(pay).getEditText().setText("1200.50");
        pay.findViewById(R.id.view_title_right).performClick();
        assertTrue(waitFor(() -> follow.isFinishing() && pay.isFinishing()));
        tapRow(reports, today);
        final CusAnalysisInfoActivity report = open(reports, CusAnalysisInfoActivity.class);
        final String sum = "1200.5" + report.getString(R.string.yuan);
        final int[] shown = {R.id.txt_newly_sales, R.id.txt_newly_sales_comrecord, R.id.txt_newly_bp_price};
        final String[] expected = {"1", "1", sum}, texts = new String[3];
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
        assertTrue(waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return findText(laidOut(again), "工资条") != null;
            }
        }));
        tapRow(again, "工资条");
        final SubscribeDetailActivity limited = open(again, SubscribeDetailActivity.class);
        assertTrue("the limited account offers to subscribe", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return limited.findViewById(R.id.container_not_subscribe).getVisibility() == View.VISIBLE
                        && limited.findViewById(R.id.container_subscribe).getVisibility() != View.VISIBLE;
            }
        }));
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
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
        assertTrue("subscribing a limited account succeeded", answer.get().error);
        assertEquals(ErrorCodes.ERR_NO_PERMISSION, answer.get().errorCode);
        assertEquals(3, SubscribeHandlers.status(server, 20001, 5));
        assertNull(crash);
    }

    // ---------------------------------------------------------------- helpers

    /** The screen the activity started last, built; it must be of the class expected. */
    static <A extends Activity> A open(Activity from, Class<A> cls) throws Exception {
        Intent intent = null;
        long end = System.currentTimeMillis() + 20000;
        while (intent == null && System.currentTimeMillis() < end && crash == null) {
            idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            Thread.sleep(50);
        }
        assertNull(crash);
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        assertEquals(cls, classOf(intent));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the list row (a RecyclerView or list item) whose text contains part. */
    static void tapRow(Activity a, String part) {
        TextView text = findText(laidOut(a), part);
        assertNotNull("no row " + part, text);
        View item = text;
        while (!(item.getParent() instanceof RecyclerView) && !(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        if (item.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            list.performItemClick(item, list.getPositionForView(item), 0);
        } else {
            item.performClick();
        }
        idle();
    }
}
