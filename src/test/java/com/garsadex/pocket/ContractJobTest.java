/*
 * Robolectric tests that drive the contract screens end to end against a local MoaServer, which is
 * started once for the class unless the "moa.server" property already names one. Each test logs
 * in, seeds customers and orders through the app's own service calls, taps through screens built
 * from the intents that earlier taps started, and checks results in the server's store. Helpers
 * find views by walking view trees for text, hints, form names or adapter items. Because
 * getNextStartedActivity consumes intents in order, each tap must be followed by reading its
 * intent before the next tap. waitFor polls with the main looper idled between checks.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_contract.activity.CrmContractCreateActivity;
import com.garsadex.pocket.crm_contract.activity.CrmContrastInOrderListActivity;
import com.garsadex.pocket.crm_contract.activity.CrmContractDetailActivity;
import com.garsadex.pocket.crm_contract.activity.CrmContractEditActivity;
import com.garsadex.pocket.crm_contract.activity.CrmContractMainListActivity;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.crm_order.activity.CrmOrderInfoActivity;
import com.garsadex.pocket.crm_order.net.CrmOrderApi;
import com.garsadex.pocket.crm_contract.activity.OrderCustomerSelectActivity;
import com.garsadex.pocket.customer.activity.CustomerSearchActivity;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.search.activity.SearchMainActivity;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.protobuf.order.PB_Contract;
import com.garsadex.pocket.protobuf.order.PB_DelOrder;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ProductInOrder;
import com.garsadex.pocket.uin.widget.NormalForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.crm_contract.activity.manager.CrmContractInfoSettingActivity;
import com.garsadex.pocket.crm_contract.activity.manager.CrmContractManagerActivity;
import com.garsadex.pocket.uin.widget.TextImageSelectForm;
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
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contracts (crm_contract): 张三 opens the contract list from the apps tab's route, taps add, picks a
 * customer and one of its orders on the new-contract screen, gives a title and finishes; the
 * server stand-in (83/2) stores the contract and the list (83/8) shows it; its details' 编辑 changes
 * its title, the list's search finds it, its order's 合同 row lists it and its details' 删除 deletes it. Also the screen's order check and the server's refusal of another customer's order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ContractJobTest {
    /**
     * Set only when this class starts the server itself; it stays null when "moa.server" was
     * already set, so stopServer then leaves that outside server running.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A server is started only when no address is given already; port 0 lets the system pick a
        // free port, and the chosen port is then published in the property the app reads.
        if (System.getProperty("moa.server") == null) {
            // Initial data comes from the JSON file, read as UTF-8 so the Chinese names in it load
            // intact.
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Only a server this class started is closed, and only then is the property cleared.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void aContractCreatedForACustomerIsStoredAndListed() throws Exception {
        // One long flow: later steps reuse the contract c, the details intent and the order screen
        // from earlier steps, so steps cannot be moved freely.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // The customer and its order are created through the app's own calls before any screen
        // opens, so the choosers have something to list; 3000000 is the price in cents.
        long customerId = createCustomer(server, "华星电子科技有限公司");
        PB_Order order = createOrder(customerId, 3000000L);

        Activity list = openList(main);
        // 管理 → 合同信息设置: 备注 switched off and 完成 is kept (83/4); opened again it shows it off
        Activity settings = openFieldSettings(list);
        // The tap toggles the 备注 switch off; the title bar's right button then saves, and the
        // screen finishing is taken as the sign that the save went through.
        remarkSwitch(settings).performClick();
        settings.findViewById(R.id.view_title_right).performClick();
        waitFor("the settings to be saved", settings::isFinishing);
        // A freshly opened settings screen reads the setting back, so an unselected switch shows
        // the change was kept rather than only shown.
        assertFalse(remarkSwitch(openFieldSettings(list)).isSelected());
        CrmContractCreateActivity screen = openCreate(list);
        // the customer chooser shows its search bar above the customers; tapped, it opens the customer search
        screen.findViewById(R.id.tinf_customer_picker).performClick();
        // Idling lets the tap start the chooser; its intent is then read from this screen's own
        // shadow, not from the application's.
        idle();
        Activity chooser = Robolectric.buildActivity(OrderCustomerSelectActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor("the chooser to list the customer", () -> AddressBookJobTest.shows(chooser, "华星电子科技有限公司"));
        View searchBar = chooser.findViewById(R.id.search_input_edittext);
        assertNotNull("the chooser shows no search bar", searchBar);
        ((View) searchBar.getParent()).performClick();
        // The customer search is only checked to have been started; the pick below goes through
        // its own chooser.
        assertEquals(CustomerSearchActivity.class, classOf(shadowOf(chooser).getNextStartedActivity()));
        pickCustomer(screen, customerId, "华星电子科技有限公司");
        pickOrder(screen, order);
        titleField(screen).setText("华星电子年度供货合同");
        // The serial number field is found by its hint within the same form as the title.
        findEdit(screen.findViewById(10100), "合同编号").setText("HT-2026-001");
        screen.findViewById(R.id.view_title_right).performClick();

        // Polls the server's store by title, since the save runs asynchronously.
        waitFor("the contract to be stored on the server", () -> stored("华星电子年度供货合同") != null);
        PB_Contract c = stored("华星电子年度供货合同");
        assertEquals(Long.valueOf(customerId), c.customer.custmid);
        assertEquals(order.order_id, c.order_id);
        // 20001 is the same id createCustomer passes by default as the follower.
        assertEquals(Long.valueOf(20001), c.owner_pid);
        assertEquals(Long.valueOf(20001), c.create_pid);
        assertEquals("HT-2026-001", c.serial_number);
        // The new-contract screen finishing is checked only after the store holds the contract.
        waitFor("the new-contract screen to close", () -> screen.isFinishing());

        // the list opened again shows it; so does one opened later, when the phone holds it already
        Activity again = null;
        // Two list screens are built in turn; after the loop, again holds the second one, which
        // later steps use.
        for (int i = 0; i < 2; i++) {
            again = Robolectric.buildActivity(CrmContractMainListActivity.class,
                    new Intent(main, CrmContractMainListActivity.class)).setup().get();
            // This sleep lies outside waitFor, so it does not count against that method's
            // 20-second limit.
            Thread.sleep(1000);
            // root is captured because again is reassigned in the loop and so cannot be used
            // inside the lambda.
            View root = again.getWindow().getDecorView();
            waitFor("the contract list to show the new contract", () -> listed(root).contains(c.id));
        }

        // its row opens the details, which show its title and number
        assertTrue(clickRow(again.getWindow().getDecorView(), c.id));
        // Item clicks start activities through the application, so the intent is read from the
        // application's shadow.
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrmContractDetailActivity.class, classOf(detailIntent));
        // detailIntent is kept; it is reused below to open two more details screens of the same
        // contract.
        Activity detail = Robolectric.buildActivity(CrmContractDetailActivity.class, detailIntent).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tx_contract_title);
        TextView number = (TextView) detail.findViewById(R.id.tx_snumber);
        waitFor("the details to show the title", () -> "华星电子年度供货合同".contentEquals(title.getText()));
        assertEquals(View.VISIBLE, number.getVisibility());
        assertTrue("number shown: " + number.getText(), number.getText().toString().contains("HT-2026-001"));

        // its order's bubble opens the order, whose 合同 row counts the contract
        View bubble = detail.findViewById(R.id.bwOrderView);
        // The bubble is tapped only once the order info view inside it is visible.
        waitFor("the order bubble", () -> detail.findViewById(R.id.orderInfoId).getVisibility() == View.VISIBLE);
        bubble.performClick();
        Intent orderIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrmOrderInfoActivity.class, classOf(orderIntent));
        Activity orderInfo = Robolectric.buildActivity(CrmOrderInfoActivity.class, orderIntent).setup().get();
        // The label comes from the string resource, so the lookup by form name matches whatever
        // text the order screen shows.
        String label = orderInfo.getString(R.string.contract);
        // form may return null or a plain NormalForm while the order still loads; both count as
        // not yet.
        waitFor("the order's 合同 count to be 1", () -> {
            NormalForm f = form(orderInfo.getWindow().getDecorView(), label);
            return f instanceof TextImageNormalForm && "1".equals(((TextImageNormalForm) f).getValue());
        });

        // 编辑 from the details' menu: the title changed and finished is stored (83/9)
        detail.findViewById(R.id.view_title_right).performClick();
        idle();
        // Idling above lets the menu popup appear; the latest popup's content is then searched for
        // the 编辑 entry.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑");
        Intent editIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrmContractEditActivity.class, classOf(editIntent));
        Activity edit = Robolectric.buildActivity(CrmContractEditActivity.class, editIntent).setup().get();
        // The form is checked for existence first because titleField asserts it is non-null and
        // would fail outright instead of letting the wait retry.
        waitFor("the edit form to show the title", () -> edit.findViewById(10100) != null
                && "华星电子年度供货合同".contentEquals(titleField(edit).getText()));
        titleField(edit).setText("华星电子年度供货合同（修订）");
        edit.findViewById(R.id.view_title_right).performClick();
        waitFor("the edit to be stored", () -> stored("华星电子年度供货合同（修订）") != null);
        // The same id shows the edit updated the existing contract rather than storing a new one,
        // and the serial number survived the edit.
        assertEquals(c.id, stored("华星电子年度供货合同（修订）").id);
        assertEquals("HT-2026-001", stored("华星电子年度供货合同（修订）").serial_number);
        waitFor("the edit screen to close", edit::isFinishing);

        // the contract list's search (合同) finds it by a word of its title (83/11)
        SearchLauncher.startSearch(again, SearchType.CONTRACT, null);
        Intent searchIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchMainActivity.class, classOf(searchIntent));
        Activity search = Robolectric.buildActivity(SearchMainActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.edit_search_input)).setText("修订");
        waitFor("the search to find the contract", () -> AddressBookJobTest.shows(search, "华星电子年度供货合同（修订）"));

        // the order's 合同 row lists the order's contracts (83/7); the details' 删除, confirmed, deletes it (83/4)
        form(orderInfo.getWindow().getDecorView(), label).performClick();
        Intent inOrder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrmContrastInOrderListActivity.class, classOf(inOrder));
        View contracts = Robolectric.buildActivity(CrmContrastInOrderListActivity.class, inOrder).setup().get().getWindow().getDecorView();
        waitFor("the order's contracts to list it", () -> listed(contracts).contains(c.id));
        // A second details screen from the same intent holds the contract while the first one
        // deletes it.
        Activity stale = Robolectric.buildActivity(CrmContractDetailActivity.class, detailIntent).setup().get();
        waitFor("a second details screen to show it", () -> "华星电子年度供货合同（修订）".contentEquals(
                ((TextView) stale.findViewById(R.id.tx_contract_title)).getText()));
        // On the first pass the first details screen deletes the contract; on the second, stale
        // tries again. By then the wait's condition already holds, so the refusal is checked
        // separately below.
        for (Activity shown : new Activity[] {detail, stale}) {
            shown.findViewById(R.id.view_title_right).performClick();
            idle();
            clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
            // The confirm dialog's positive button is what actually sends the delete.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
            waitFor("the contract to be deleted", () -> stored("华星电子年度供货合同（修订）") == null && detail.isFinishing());
        }
        // the second screen's 删除 of the contract already deleted is refused: it says so and stays open
        waitFor("the refusal to be shown", () -> ShadowToast.showedToast(stale.getString(R.string.error_rpct_ct_has_been_deleted)));
        assertFalse("the refused delete closed the details", stale.isFinishing());
        // opened again, its details say it is gone
        TextView gone = Robolectric.buildActivity(CrmContractDetailActivity.class, detailIntent).setup().get().findViewById(R.id.card_empty_txt);
        waitFor("the deleted hint", () -> gone.getVisibility() == View.VISIBLE && stale.getString(R.string.contract_empty_hint).contentEquals(gone.getText()));
    }

    /** The list's 管理 → 合同信息设置, once its fields show. */
    private static Activity openFieldSettings(Activity list) throws Exception {
        // The list's second title button opens the manager screen; each started intent is read
        // right after its tap, in order.
        list.findViewById(R.id.view_title_right2).performClick();
        Activity manager = Robolectric.buildActivity(CrmContractManagerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        manager.findViewById(R.id.tfv_contract_info).performClick();
        Activity settings = Robolectric.buildActivity(CrmContractInfoSettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The settings fields load asynchronously, so this returns only once the 备注 row is shown.
        waitFor("the fields", () -> AddressBookJobTest.shows(settings, "备注"));
        return settings;
    }

    /** The switch of the 备注 row of the field settings. */
    private static View remarkSwitch(Activity settings) {
        // Climbs from the 备注 label to the enclosing row form, so the switch found belongs to that
        // row and not to another one.
        View row = AddressBookJobTest.findText(AddressBookJobTest.laidOut(settings), "备注");
        while (!(row instanceof TextImageSelectForm)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.sv_check);
    }

    /** Taps the text view showing text under v. */
    private static void clickText(View v, String text) {
        // Every matching TextView under v is clicked, not only the first: a match ends only its
        // own branch, and its siblings are still searched.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
            idle();
            return;
        }
        // The instanceof test in the loop condition makes a non-group view end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            clickText(((ViewGroup) v).getChildAt(i), text);
        }
    }

    /** The form named name under v, or null. */
    private static NormalForm form(View v, String name) {
        // Depth-first; the first form in tree order with an equal name wins, and null is returned
        // when there is none.
        if (v instanceof NormalForm && name.equals(((NormalForm) v).getName())) {
            return (NormalForm) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NormalForm f = form(((ViewGroup) v).getChildAt(i), name);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the row of the contract with that server id in the lists under v. */
    private static boolean clickRow(View v, long id) {
        // Adapter items are checked before child views; an item is matched on its contract's
        // server id, and items without a contract are skipped.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof CrmContractLineVo && ((CrmContractLineVo) item).contract != null
                        && ((CrmContractLineVo) item).contract.serverId == id) {
                    // The click is made with a null view and the adapter's item id; its result
                    // becomes the method's result, so true means a listener handled it.
                    return list.performItemClick(null, i, list.getAdapter().getItemId(i));
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickRow(((ViewGroup) v).getChildAt(i), id)) {
                return true;
            }
        }
        return false;
    }

    /** Without an order the screen says so and sends nothing. */
    @Test
    public void aContractWithoutAnOrderIsRefusedOnTheScreen() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long customerId = createCustomer(server, "远航物流有限公司");
        // No order is picked here, which is the case under test.
        CrmContractCreateActivity screen = openCreate(openList(main));
        pickCustomer(screen, customerId, "远航物流有限公司");
        titleField(screen).setText("远航物流运输合同");
        screen.findViewById(R.id.view_title_right).performClick();
        idle();
        // The warning is expected as a custom toast carrying the text in its verify-message view.
        String message = screen.getString(R.string.contracts_order_no_exist_warning);
        assertTrue("the screen did not say: " + message,
                ShadowToast.showedCustomToast(message, R.id.tv_toast_verify_message));
        // The sleep and idle give any request that was wrongly sent time to reach the server
        // before checking that nothing was stored.
        Thread.sleep(300);
        idle();
        assertNull(stored("远航物流运输合同"));
        assertFalse(screen.isFinishing());
    }

    /**
     * An order deleted after it was picked (as from another phone) is refused by the server; the
     * screen says so, stays open and nothing is stored.
     */
    @Test
    public void aContractOnAnOrderDeletedMeanwhileIsRefusedByTheServer() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long customerId = createCustomer(server, "晨光文具有限公司");
        PB_Order order = createOrder(customerId, 100000L);
        final CrmContractCreateActivity screen = openCreate(openList(main));
        pickCustomer(screen, customerId, "晨光文具有限公司");
        pickOrder(screen, order);
        // The order is deleted directly through the order API with no callback after it was picked
        // on the screen, so the screen still holds an order the server no longer has.
        PB_OrderDeleteReq delete = new PB_OrderDeleteReq();
        delete.del_orders = Collections.singletonList(new PB_DelOrder());
        delete.del_orders.get(0).order = order;
        CrmOrderApi.deleteOrders(delete, null);
        // Deletion is confirmed from the server's own store before the form is submitted.
        waitFor("the order deleted", () -> server.store().orders().stream().noneMatch(o -> o.order_id.equals(order.order_id)));
        titleField(screen).setText("他人订单上的合同");
        screen.findViewById(R.id.view_title_right).performClick();
        String message = screen.getString(R.string.error_order_not_exists);
        waitFor("the screen to say: " + message,
                () -> ShadowToast.showedCustomToast(message, R.id.tv_toast_verify_message));
        assertNull(stored("他人订单上的合同"));
        // The screen must stay open after the refusal so the user can change the order.
        assertFalse("the screen closed though nothing was stored", screen.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The contract list as the apps tab opens it (ContractNavigator.startMain). */
    private static Activity openList(Activity main) {
        // The list is started the way the apps tab starts it, then built from the intent that call
        // produced.
        ContractNavigator.startContractMainList(main);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the contract list was not started", intent);
        assertEquals(CrmContractMainListActivity.class, classOf(intent));
        return Robolectric.buildActivity(CrmContractMainListActivity.class, intent).setup().get();
    }

    /** The list's add button opens the new-contract screen; waits for its form. */
    private static CrmContractCreateActivity openCreate(final Activity list) throws Exception {
        Intent intent = tapTitleRight(list);
        assertNotNull("the new-contract screen was not started", intent);
        assertEquals(CrmContractCreateActivity.class, classOf(intent));
        final CrmContractCreateActivity screen = Robolectric.buildActivity(CrmContractCreateActivity.class, intent)
                .setup().get();
        // The form is looked up by view id 10100; its presence marks the screen as ready for
        // input.
        waitFor("the new-contract form", () -> screen.findViewById(10100) != null);
        return screen;
    }

    /** Taps the title bar's right button once it is bound; the screen it starts. */
    static Intent tapTitleRight(final Activity screen) throws Exception {
        // Clicking before the listener is bound would do nothing, so the wait checks the listener,
        // not only the view.
        waitFor("the title bar's right button", () -> {
            View v = screen.findViewById(R.id.view_title_right);
            return v != null && shadowOf(v).getOnClickListener() != null;
        });
        screen.findViewById(R.id.view_title_right).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks the customer by tapping its row on the customer chooser. */
    private static void pickCustomer(Activity screen, long customerId, String name) throws Exception {
        // Delegates to PaymentJobTest's chooser helper with this screen's customer picker id.
        PaymentJobTest.chooseCustomer(screen, R.id.tinf_customer_picker, customerId, name);
    }

    /** Picks the stored order by tapping its row on the order chooser. */
    private static void pickOrder(Activity screen, PB_Order order) throws Exception {
        // Delegates to PaymentJobTest's order helper with this screen's order picker id.
        PaymentJobTest.chooseOrder(screen, R.id.tinf_order_picker, order);
    }

    /** The form's title field (its hint is 合同标题). */
    private static EditText titleField(Activity screen) {
        // The title field is looked up by its hint inside the form with id 10100.
        EditText e = findEdit(screen.findViewById(10100), "合同标题");
        assertNotNull("no title field", e);
        return e;
    }

    /**
     * Returns the first visible EditText whose hint equals the given text, depth-first; hidden
     * fields and fields without a hint are skipped, and null means none matched.
     */
    private static EditText findEdit(View v, String hint) {
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE && ((EditText) v).getHint() != null
                && hint.contentEquals(((EditText) v).getHint())) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i), hint);
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Server ids of the contract rows in the lists under v. */
    private static List<Long> listed(View v) {
        // Collects ids from every adapter view under v, including nested ones; an empty list means
        // no contract rows are shown yet.
        List<Long> ids = new ArrayList<Long>();
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof CrmContractLineVo && ((CrmContractLineVo) item).contract != null) {
                    ids.add(((CrmContractLineVo) item).contract.serverId);
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ids.addAll(listed(((ViewGroup) v).getChildAt(i)));
            }
        }
        return ids;
    }

    /**
     * Returns the first stored contract whose title matches exactly, or null; the tests use it
     * both to wait for a save and to check a deletion.
     */
    private static PB_Contract stored(String title) {
        for (PB_Contract c : server.store().contracts()) {
            if (title.equals(c.title)) {
                return c;
            }
        }
        return null;
    }

    /** A customer created as the new-customer screen creates it (CustomerService.createCustomer). */
    static long createCustomer(MoaServer server, final String name) throws Exception {
        // 20001 is passed as the follower when none is given.
        return createCustomer(server, name, 20001L);
    }

    /** A customer followed by the person. */
    static long createCustomer(MoaServer server, final String name, long follower) throws Exception {
        // compareAndSet keeps only the first answer, so a later delivery cannot overwrite it.
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        Customer c = new Customer();
        c.name = name;
        // The follower becomes the customer's only contact id; the contacts list starts empty.
        c.contactIds = new ArrayList<Long>();
        c.contactIds.add(follower);
        c.contacts = new ArrayList<Customer.CusContact>();
        CustomerService.createCustomer(c, false, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                answer.compareAndSet(null, info);
            }
        });
        waitFor("the customer to be created", () -> answer.get() != null);
        assertFalse("customer create failed: " + answer.get().errorCode, answer.get().error);
        // The id is read back from the server's store by name, and the first customer with that
        // name wins, so each test uses a name of its own.
        for (PB_Customer pc : server.store().customers()) {
            if (name.equals(pc.name)) {
                return pc.custmid;
            }
        }
        throw new AssertionError("customer not stored: " + name);
    }

    /** An order of the customer for price cents, created as the new-order screen sends it (CrmOrderApi.createOrder). */
    static PB_Order createOrder(long customerId, long price) throws Exception {
        // A single product line of count one at the full price; sell_money equals price, so the
        // line total matches the order's price.
        PB_ProductInOrder line = new PB_ProductInOrder();
        line.desc = "年度供货";
        line.price = price;
        line.new_sell_count = 1.0;
        line.discount = 10000;
        line.sell_money = price;
        PB_Order o = new PB_Order();
        o.price = price;
        // The order number is derived from the customer id, e.g. customer 42 gives "DD42".
        o.snumber = "DD" + customerId;
        o.customer = new PB_Customer();
        o.customer.custmid = customerId;
        o.product = new ArrayList<PB_ProductInOrder>();
        o.product.add(line);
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
        // The answer is asserted right after the call with no wait, so this relies on the callback
        // arriving during the call.
        assertNotNull("no answer to the new order", answer.get());
        assertFalse("order create failed: " + answer.get().errorCode, answer.get().error);
        PB_OrderCreateRsp rsp = (PB_OrderCreateRsp) answer.get().data;
        // Exactly one order must come back, and it is returned with its server-assigned order_id.
        assertTrue("order create failed: " + rsp.result, rsp.orders != null && rsp.orders.size() == 1);
        return rsp.orders.get(0);
    }

    /**
     * Polls about every 50 ms for up to 20 seconds, idling the looper before each check; a crash
     * recorded by AppStartTest ends the wait early and is reported ahead of any timeout.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && AppStartTest.crash == null) {
            idle();
            // A condition that already holds on the first check returns at once, before any sleep.
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertNull("crash while waiting for " + what, AppStartTest.crash);
        throw new AssertionError("timed out waiting for " + what);
    }
}
