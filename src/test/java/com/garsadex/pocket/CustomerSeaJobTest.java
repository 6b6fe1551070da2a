/*
 * Robolectric tests for the customer sea screens, run against a MoaServer that the class starts
 * from a JSON data file unless the moa.server property already names one. Each test logs in
 * through the AppStartTest helpers, pops the intent the previous screen started, and builds that
 * activity itself, so screens open one by one in test order. The helpers walk view trees to read
 * adapter rows (customer names, sea names), find visible views, tap rows, and poll with waitFor
 * until asynchronous loads land. The server and its store are shared by every test, so
 * NAME_ASCENDING order matters: the purchase made by whenBoughtAnAdministratorMakesASea persists.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.custmsea.CustmSeaNavigator;
import com.garsadex.pocket.custmsea.activity.CustmseaDetailsActivity;
import com.garsadex.pocket.custmsea.activity.manager.CustmSeaCreateActivity;
import com.garsadex.pocket.custmsea.activity.manager.CustmSeaMangerActivity;
import com.garsadex.pocket.custmsea.activity.manager.CustmSeaSelectTypeActivity;
import com.garsadex.pocket.custmsea.dao.CustmSeaDao;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;
import com.garsadex.pocket.customer.activity.info.CustomerInfoActivity;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.uin.widget.TextEditableForm;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.dialogShows;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public customer sea (custmsea): 张三 opens the sea from the apps tab and its pooled customers
 * come from the server stand-in (86/5). The sea is a paid store module (appCustmSea) and the
 * stand-in answers it unpaid, so claiming stays locked: the pooled customer's screen refuses with
 * the no-permission notice and offers no claim, the customer stays pooled; the sea opened from
 * outside the apps tab (a link) refuses at once. Bought, the manager makes a new sea (86/1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CustomerSeaJobTest {
    /**
     * Server id of the sea under test; pooled() and the psid check on the refused customer both
     * compare against it.
     */
    private static final long SEA = 4001;
    /**
     * Stays null when moa.server was already set before the class ran, so stopServer then leaves
     * that external server alone.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which server.port() reads back into the host:port
        // value stored in moa.server.
        if (System.getProperty("moa.server") == null) {
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Only a server this class started is closed, and only then is the property cleared, so a
        // later class starting its own server is not pointed at a closed one.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    /** A sea saved again from a freshly built object keeps the already-get count stored for it. */
    @Test
    public void aSeaSavedAgainKeepsItsStoredAlreadyGetCount() throws Exception {
        assertNotNull("the main screen did not open", logIn(openLogin(), "13800000001", "zs123456"));
        CustmSea sea = new CustmSea();
        sea.sId = 990001;
        sea.name = "华南客户公海";
        // The first save stores 3; the second object below never assigns alreayGet, so reading
        // back 3 shows batchInsertOrUpdate kept the stored count instead of taking the new
        // object's value.
        sea.alreayGet = 3;
        assertTrue(CustmSeaDao.INSTANCE.batchInsertOrUpdate(Collections.singletonList(sea)));
        CustmSea again = new CustmSea();
        again.sId = 990001;
        again.name = "华南客户公海";
        assertTrue(CustmSeaDao.INSTANCE.batchInsertOrUpdate(Collections.singletonList(again)));
        assertEquals(3, CustmSeaDao.INSTANCE.queryByServerId(CustmSea.class, 990001).alreayGet);
    }

    @Test
    public void theSeaListsItsPooledCustomersAndClaimingStaysLockedWhileUnpaid() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        CustmSeaNavigator.openDetails(main, true); // the apps tab's route for servertype 86
        // Robolectric records started activities instead of launching them, so the test pops the
        // intent and builds the activity from it by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustmseaDetailsActivity.class, classOf(intent));
        final Activity sea = Robolectric.buildActivity(CustmseaDetailsActivity.class, intent).setup().get();
        final List<PB_Customer> pooled = pooled();
        // The data file pools six customers in this sea; the list wait below compares against this
        // count rather than a fixed number.
        assertEquals(6, pooled.size());
        // The list fills asynchronously, so the test polls until the row count matches the
        // server's pooled count.
        waitFor("the sea to list its customers", () -> listed(sea.getWindow().getDecorView()).size() == pooled.size());
        // pooled() reverses store order, so index 0 is the last matching customer in the server's
        // list.
        final PB_Customer chosen = pooled.get(0);
        assertTrue(listed(sea.getWindow().getDecorView()).contains(chosen.name));

        // 管理 opens the sea manager, which lists the sea 张三 (an administrator) manages
        sea.findViewById(R.id.view_title_right2).performClick();
        Intent mngIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustmSeaMangerActivity.class, classOf(mngIntent));
        final Activity manager = Robolectric.buildActivity(CustmSeaMangerActivity.class, mngIntent).setup().get();
        waitFor("the manager to list the sea", () -> seas(manager.getWindow().getDecorView()).contains("华东客户公海"));
        // Exactly one sea row, so the manager shows only the sea this user manages.
        assertEquals(1, seas(manager.getWindow().getDecorView()).size());

        // The boolean result is ignored; if no row matched, no intent is started and the
        // assertNotNull below fails instead.
        click(sea.getWindow().getDecorView(), chosen.name);
        Intent infoIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the customer's screen was not opened", infoIntent);
        assertEquals(CustomerInfoActivity.class, classOf(infoIntent));
        final Activity info = Robolectric.buildActivity(CustomerInfoActivity.class, infoIntent).setup().get();
        final String refused = info.getString(R.string.has_no_permission);
        waitFor("the screen to refuse the unpaid sea's customer", () -> dialogShows(refused));
        // shown() matches only a view that is shown along with all its ancestors, so a claim
        // button that exists but is hidden still counts as absent.
        assertNull("a claim button is offered", shown(info.getWindow().getDecorView(), R.id.view_title_right2));
        // Read back from the server's store: the customer still belongs to the sea and has no
        // followers, so the refusal changed nothing on the server.
        assertEquals(Long.valueOf(SEA), customer(chosen.custmid).psid);
        assertTrue(customer(chosen.custmid).followers.isEmpty());
    }

    /** Opened from outside the apps tab (a link), the unpaid sea refuses at once. */
    @Test
    public void theSeaOpenedFromALinkRefusesWhileUnpaid() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        CustmSeaNavigator.openDetails(main, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity sea = Robolectric.buildActivity(CustmseaDetailsActivity.class, intent).setup().get();
        String refused = sea.getString(R.string.has_no_permission);
        waitFor("the sea to refuse", () -> dialogShows(refused));
        // The pooled count is unchanged after the refusal.
        assertEquals(6, pooled().size());
    }

    /**
     * Once the company bought the sea (the test's own call, as the store would on payment), 张三
     * makes a sea from the manager's 新建公海: type 仅分配, a name, 李四 as member, himself as manager;
     * the manager screen opened after it lists the new sea. (Named to run last: the purchase stays
     * for the class's server.)
     */
    @Test
    public void whenBoughtAnAdministratorMakesASea() throws Exception {
        // Marked before logging in, on the shared store, and never undone.
        server.store().markBought("appCustmSea");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        CustmSeaNavigator.openDetails(main, true);
        Activity sea = Robolectric.buildActivity(CustmseaDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Only waits for some row to appear, since the count is not checked here.
        waitFor("the sea to list its customers", () -> !listed(sea.getWindow().getDecorView()).isEmpty());
        sea.findViewById(R.id.view_title_right2).performClick();
        final Activity manager = Robolectric.buildActivity(CustmSeaMangerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor("the manager to list the sea", () -> seas(manager.getWindow().getDecorView()).contains("华东客户公海"));
        // createRow returns the clickable ancestor of the label, because the label's own TextView
        // may have no click listener.
        View create = createRow(manager.getWindow().getDecorView(), manager.getString(R.string.custmsea_create));
        assertNotNull("no 新建公海", create);
        create.performClick();
        Intent typeIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustmSeaSelectTypeActivity.class, classOf(typeIntent));
        Activity types = Robolectric.buildActivity(CustmSeaSelectTypeActivity.class, typeIntent).setup().get();
        types.findViewById(R.id.tinf_custmsea_type_only_alloc).performClick();
        Intent createIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustmSeaCreateActivity.class, classOf(createIntent));
        ActivityController<CustmSeaCreateActivity> form = Robolectric.buildActivity(CustmSeaCreateActivity.class, createIntent).setup();
        ((TextEditableForm) form.get().findViewById(R.id.efv_custmsea_name)).getEditText().setText("华南客户公海");
        // Contacts load on their own thread while waitFor keeps idling the main looper and polls
        // the contact DAO until both ids are stored.
        new Thread(() -> ContactService.loadContacts(java.util.Arrays.asList(20001L, 20002L))).start();
        waitFor("the address book to hold 张三 and 李四", () -> ContactDaoImpl.INSTANCE.getContact(20001L) != null
                && ContactDaoImpl.INSTANCE.getContact(20002L) != null);
        // Each field gets its own request code, carried back in the request_code extra of the
        // intent that answers the form.
        choose(form, R.id.tinf_custmsea_members, 10301, ContactDaoImpl.INSTANCE.getContact(20002L));
        choose(form, R.id.tinf_custmsea_managers, 10302, ContactDaoImpl.INSTANCE.getContact(20001L));
        // The title's right button submits the form; the form finishing is the signal that the sea
        // was made.
        form.get().findViewById(R.id.view_title_right).performClick();
        waitFor("the new sea to be made", () -> form.get().isFinishing());
        // The next started intent after finishing must be the manager, which is rebuilt fresh to
        // show the new sea.
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustmSeaMangerActivity.class, classOf(back));
        final Activity again = Robolectric.buildActivity(CustmSeaMangerActivity.class, back).setup().get();
        waitFor("the manager to list the new sea", () -> seas(again.getWindow().getDecorView()).contains("华南客户公海"));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the form's chooser and answers as the roster chooser does (the persons picked, back by onNewIntent). */
    private static void choose(ActivityController<CustmSeaCreateActivity> form, int field, int requestCode, Contact person) {
        // The assertion also pops the chooser intent, so later getNextStartedActivity calls see
        // only intents started after it.
        form.get().findViewById(field).performClick();
        assertNotNull("no chooser was started", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The pick is placed on the application's shared roster chooser before the form is told
        // about it, so it is already there when the intent arrives.
        MoaApplication.getInstance2().getRosterChooser().setSelected(java.util.Collections.singletonList(person));
        // ActivityController.newIntent delivers through onNewIntent on the live form, the way a
        // chooser returning to it would.
        form.newIntent(new Intent(form.get(), CustmSeaCreateActivity.class).putExtra("has_choose_type", 1)
                .putExtra("request_code", requestCode));
        // Idling runs the work posted by onNewIntent before the text check.
        idle();
        // One person was picked, so the field must show the staff-count string formatted with "1".
        String one = form.get().getString(R.string.number_of_staff_can_see, "1");
        assertTrue("the form does not show " + one, AppStartTest.hasText(form.get().findViewById(field), one));
    }

    /** The clickable row around the text in the lists under v (the manager's 新建公海), or null. */
    private static View createRow(View v, String text) {
        // Checks v itself, then rows built from an AdapterView's adapter via getView with no
        // reused view, then child views, stopping at the first match.
        View found = null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found = v;
        }
        // Adapter rows are built fresh here because list rows off screen or not yet laid out may
        // not exist as children.
        for (int i = 0; found == null && v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null
                && i < ((AdapterView<?>) v).getAdapter().getCount(); i++) {
            found = createRow(((AdapterView<?>) v).getAdapter().getView(i, null, (ViewGroup) v), text);
        }
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = createRow(((ViewGroup) v).getChildAt(i), text);
        }
        // Climbs parents until one has a click listener; if none does before a parent that is not
        // a View, the result is null.
        while (found != null && !found.hasOnClickListeners()) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        return found;
    }

    /** The customers pooled in the sea on the server, newest first. */
    private static List<PB_Customer> pooled() {
        List<PB_Customer> list = new ArrayList<PB_Customer>();
        for (PB_Customer c : server.store().customers()) {
            // psid can be null; Long.equals then gives false, so such customers are skipped
            // instead of failing.
            if (Long.valueOf(SEA).equals(c.psid)) {
                // Inserting at index 0 reverses store order: stored A, B, C comes back as C, B, A.
                list.add(0, c);
            }
        }
        return list;
    }

    /**
     * First customer in the store with that id, or null; the callers dereference it directly.
     */
    private static PB_Customer customer(long id) {
        for (PB_Customer c : server.store().customers()) {
            if (c.custmid == id) {
                return c;
            }
        }
        return null;
    }

    /** Names of the customer rows in the lists under v. */
    private static List<String> listed(View v) {
        List<String> names = new ArrayList<String>();
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof CustomerLineVo) {
                    CustomerLineVo vo = (CustomerLineVo) item;
                    // Uses customerName when set and falls back to name, matching how click()
                    // accepts either field.
                    names.add(vo.customerName != null ? vo.customerName : vo.name);
                }
            }
        }
        // Recurses into every child too, so lists nested anywhere under the decor view are
        // collected.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                names.addAll(listed(((ViewGroup) v).getChildAt(i)));
            }
        }
        return names;
    }

    /** Names of the sea rows in the lists under v. */
    private static List<String> seas(View v) {
        List<String> names = new ArrayList<String>();
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Sea rows whose data is null add no name.
                if (adapter.getItem(i) instanceof CustmSeaItemVo && ((CustmSeaItemVo) adapter.getItem(i)).data != null) {
                    names.add(((CustmSeaItemVo) adapter.getItem(i)).data.name);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            names.addAll(seas(((ViewGroup) v).getChildAt(i)));
        }
        return names;
    }

    /** The shown view of that id under v, or null. */
    private static View shown(View v, int id) {
        // isShown is true only when this view and all its ancestors are visible and attached.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row of the customer named name in the lists under v. */
    private static boolean click(View v, String name) {
        // Returns true at the first matching row, so only one row is ever tapped even if names
        // repeat.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof CustomerLineVo && (name.equals(((CustomerLineVo) item).customerName)
                        || name.equals(((CustomerLineVo) item).name))) {
                    // A null view is passed; the list's item click listener receives the position
                    // and the adapter's item id.
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Deadline of 20 seconds; each pass idles the main looper, checks the condition, then
        // sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000;
        // Stops early once AppStartTest.crash is set, so a crash is not hidden behind a long
        // timeout.
        while (System.currentTimeMillis() < end && AppStartTest.crash == null) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // A recorded crash fails with its own message; otherwise the wait ran out and a timeout
        // error naming what was awaited is thrown.
        assertNull("crash while waiting for " + what, AppStartTest.crash);
        throw new AssertionError("timed out waiting for " + what);
    }
}
