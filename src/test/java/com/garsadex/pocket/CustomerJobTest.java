/*
 * Runs the customer module end to end: screens are built with Robolectric from the intents the app
 * starts, and results are checked on screen and in the local MoaServer's store. Most tests log in,
 * create a customer through createOnScreen or create, then reach other screens (customer info,
 * edit, follow-ups, labels, photos, analyses, permissions, group SMS). The helpers for this take
 * the next started intent and build its activity. Views are found by recursive walks over the view
 * tree that match adapter items by type and text. Every wait goes through waitFor, which runs the
 * main looper, polls a condition for up to 20 seconds and stops early if AppStartTest has recorded
 * a crash.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.moaserver.LegworkHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.activity.CreateComunicateActivity;
import com.garsadex.pocket.customer.activity.CustomerComunicateTypeActivity;
import com.garsadex.pocket.customer.activity.CustmFilterMassTextingActivity;
import com.garsadex.pocket.customer.activity.CustmMassTextingActivity;
import com.garsadex.pocket.customer.activity.CustmsSelectedActivity;
import com.garsadex.pocket.customer.activity.CustmerPhotoAttachmentActivity;
import com.garsadex.pocket.uin.common.PossitiveActivity;
import com.garsadex.pocket.customer.activity.CustmerPhotoAttachmentActivity;
import com.garsadex.pocket.customer.activity.CustomerFilterTypeActivity;
import com.garsadex.pocket.customer.activity.CustomerFilteredActivity;
import com.garsadex.pocket.customer.activity.CustomerNewTagActivity;
import com.garsadex.pocket.customer.activity.CustomerRecordDetailActivity;
import com.garsadex.pocket.customer.activity.CustomerTagActivity;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.mine.activity.DeletedCustomerListActivity;
import com.garsadex.pocket.mine.activity.RestoreCustomerActivity;
import com.garsadex.pocket.customer.CustomerNavigator;
import com.garsadex.pocket.customer.activity.CustomerListActivity;
import com.garsadex.pocket.customer.activity.CustomerListSelectActivity;
import com.garsadex.pocket.customer.activity.CustomerMapModelActivity;
import com.garsadex.pocket.customer.activity.CustomerNearlyActivity;
import com.garsadex.pocket.customer.activity.analysis.CustomerAnalysisMainActivity;
import com.garsadex.pocket.customer.activity.CustomerNewActivity;
import com.garsadex.pocket.customer.activity.CustomerUpdateActivity;
import com.garsadex.pocket.customer.activity.info.CustomerInfoActivity;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.net.CustomerRequests;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.vo.SimilarCustomerVo;
import com.garsadex.pocket.legwork.activity.LegWrkMainListActivity;
import com.garsadex.pocket.legwork.activity.NewLegworkActivity;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.map.CrmMarkerVo;
import com.garsadex.pocket.protobuf.PB_CustmFollowerRecord;
import com.garsadex.pocket.protobuf.PB_CustmSearchType;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.search.vo.CustomerSearchVo;
import com.garsadex.pocket.subscribe.func.SubscribeDetailActivity;
import com.garsadex.pocket.subscribe.func.SubscribeMainActivity;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisListActivity;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.uin.widget.IconForm;
import com.garsadex.pocket.uin.widget.TextEditableForm;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.dialogShows;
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
 * Customers (customer): 张三 creates a customer on the new-customer screen (54/12 stores it on the
 * server stand-in), then the app's customer list shows it and the server's search (54/14) finds it
 * by part of its name. Also the duplicate-name rule of creating and the screen's name check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class CustomerJobTest {
    /**
     * Null when the moa.server property already named a running server at class start; only a
     * server this class started itself is closed in stopServer.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started only if no other class has set the moa.server property yet. Port 0
        // lets the system pick a free port, and the chosen host:port is then published in the
        // property.
        if (System.getProperty("moa.server") == null) {
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Only the class that started the server closes it and clears the property.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    /** The new-customer screen as the customer list's menu opens it; its customer-name field filled. */
    @Test
    public void aCustomerCreatedOnTheScreenIsStoredListedAndFoundByName() throws Exception {
        final Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final CustomerNewActivity screen = openNewCustomer(main);
        // Types into the EditText inside the form whose label is the customer-name string;
        // nameField finds that form by its label.
        nameField(screen).getEditText().setText("华星电子科技有限公司");
        // The title bar's right button submits the form; the test then watches the store for the
        // result.
        screen.findViewById(R.id.view_title_right).performClick();

        waitFor("the customer to be stored on the server", new Callable<Boolean>() {
            public Boolean call() {
                return stored("华星电子科技有限公司") != null;
            }
        });
        PB_Customer c = stored("华星电子科技有限公司");
        // 20001 is the pid of the account logged in with these credentials; the follower and owner
        // checks in this class use the same value.
        assertEquals(Long.valueOf(20001), c.create_pid);
        assertTrue("张三 does not follow the new customer", followers(c).contains(20001L));
        waitFor("the screen to close with the new customer", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The finished screen hands back the new customer's server id under
        // extra_custm_sid_created. getLongExtra falls back to 0, which cannot equal a stored
        // custmid.
        Intent result = shadowOf(screen).getResultIntent();
        assertNotNull(result);
        assertEquals((long) c.custmid, result.getLongExtra("extra_custm_sid_created", 0));

        // the customer list, as the apps tab opens it
        AppRouter.CustomerIntents.startCustomerList(main);
        // startCustomerList only records the start; the test reads that intent and builds the list
        // itself.
        Intent listIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomerListActivity.class, classOf(listIntent));
        final Activity list = Robolectric.buildActivity(CustomerListActivity.class, listIntent).setup().get();
        waitFor("the customer list to show 华星电子科技有限公司", new Callable<Boolean>() {
            public Boolean call() {
                return listedIds(list.getWindow().getDecorView(), "华星电子科技有限公司").size() > 0;
            }
        });
        // The first row with that name must carry the server's custmid as its customerId.
        assertEquals(c.custmid, listedIds(list.getWindow().getDecorView(), "华星电子科技有限公司").get(0));

        // the server's search, as the search screen asks it for what the phone does not have
        Callback.CallbackInfo<?> found = call(new Request() {
            public void send(Callback cb) throws Exception {
                // Searches followed customers with a part of the stored name as the keyword, so
                // the hit comes from a partial match.
                CustomerRequests.searchCustomers(null, PB_CustmSearchType.CSRCFT_FOLLOWED, null, "华星", 20, null, -1, 0, cb);
            }
        });
        assertFalse("search failed: " + found.errorCode, found.error);
        // On success the callback's data is a CustomerSearchVo, whose customers hold the server's
        // hits.
        List<Customer> hits = ((CustomerSearchVo) found.data).customers;
        assertEquals(1, hits.size());
        assertEquals("华星电子科技有限公司", hits.get(0).name);
        assertEquals((long) c.custmid, hits.get(0).serverId);
        assertTrue(hits.get(0).isFollow);
    }

    /** Paged by follow time (sort type 1), the page after a customer goes on with the one followed next. */
    @Test
    public void thePageAfterACustomerByFollowTimeStartsWithTheNextFollowed() throws Exception {
        assertNotNull("the main screen did not open", logIn(openLogin(), "13800000001", "zs123456"));
        // t is one day (86,400,000 ms) from now. first follows at t + 2000 and next at t + 1000,
        // so by follow time first sorts ahead of next.
        long t = System.currentTimeMillis() + 86400000L;
        Customer first = new Customer();
        first.serverId = 990001;
        first.name = "甲";
        first.isFollow = true;
        first.followTime = t + 2000;
        first.lastFollowedTime = 5L;
        first.createdTime = t;
        Customer next = new Customer();
        next.serverId = 990002;
        next.name = "乙";
        next.isFollow = true;
        next.followTime = t + 1000;
        next.createdTime = t;
        // Both rows go straight into the local database through the DAO, without the server.
        assertTrue(CustomerDaoImpl.INSTANCE.saveAll(Arrays.asList(first, next)));
        // Asks for the page that follows first. Since first followed 1 s later than next and next
        // is the row returned, the paging runs from later to earlier follow times.
        List<Customer> page = CustomerDaoImpl.INSTANCE.queryPage(first, 1, 1, 0, null);
        assertEquals(1, page.size());
        assertEquals(990002, page.get(0).serverId);
    }

    /**
     * Renamed on its edit screen (customer screen → menu → 修改客户), the customer is kept under the
     * new name, one version up, and after logging in again the customer list shows it so.
     */
    @Test
    public void aCustomerRenamedOnItsScreenIsListedUnderTheNewNameAfterLoggingInAgain() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        // createOnScreen returns the server id, which the list check at the end matches against
        // after the rename.
        long id = createOnScreen(main, "青松建材有限公司");
        final CustomerUpdateActivity edit = openEdit(main, "青松建材有限公司");
        nameField(edit).getEditText().setText("青松新材料有限公司");
        edit.findViewById(R.id.view_title_right).performClick();
        // Polls the server's store until a customer with the new name appears.
        waitFor("the new name to be kept", () -> stored("青松新材料有限公司") != null);
        // A freshly created customer is at version 1 and this one edit raises it to 2.
        assertEquals(Long.valueOf(2), stored("青松新材料有限公司").version);
        // The old name has disappeared from the store, which shows the edit renamed the existing
        // record rather than adding another one.
        assertEquals(0, count("青松建材有限公司"));
        waitFor("the edit screen to close", () -> edit.isFinishing());

        // Logs out and back in, so the list checked next is the one loaded after a new login.
        MoaApplication.getInstance2().logout(); // as the app logs out
        Activity again = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(again);
        AppRouter.CustomerIntents.startCustomerList(again);
        Intent listIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity list = Robolectric.buildActivity(CustomerListActivity.class, listIntent).setup().get();
        // Matches by id as well as by name, so the row must be the same customer under its new
        // name.
        waitFor("the list to show the new name", () -> listedIds(list.getWindow().getDecorView(), "青松新材料有限公司").contains(id));
        assertTrue(listedIds(list.getWindow().getDecorView(), "青松建材有限公司").isEmpty());
    }

    /** The customer's screen → menu → 修改客户: its edit screen, the form filled. */
    private static CustomerUpdateActivity openEdit(Activity main, String name) throws Exception {
        Activity info = openInfo(main, name);
        // The menu button becomes visible only after the customer screen has loaded, so clicking
        // earlier would do nothing.
        waitFor("the customer screen's menu", () -> info.findViewById(R.id.view_title_right).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.view_title_right).performClick();
        idle();
        // The title menu is a PopupWindow, and Robolectric keeps track of the most recent one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the menu did not open", menu);
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_string_list_popup_items)).getChildAt(0).performClick();
        final CustomerUpdateActivity edit = (CustomerUpdateActivity) next(CustomerUpdateActivity.class);
        // Waits until the form shows the current name. Text typed before the form loads would be
        // overwritten by the loaded value.
        waitFor("the edit form filled", () -> nameField(edit) != null && name.contentEquals(nameField(edit).getEditText().getText()));
        return edit;
    }

    /**
     * Two customers placed on their edit screens (定位: the map picker's points, 222 m and 333 m
     * north of 张三): the first is listed 222米 away when 张三, located, picks the customer of a new
     * field visit (客户拜访 → +, 拜访客户); visited, the customer analysis counts it alone under
     * 外勤拜访; with 附近客户 bought (the test's own call) its 附近 tab lists the other.
     */
    @Test
    public void aPlacedCustomerIsNearbyOnANewVisitAndCountedAsVisited() throws Exception {
        // Marks the nearby-customers module as bought before login so the customer screen offers
        // its 附近 tab.
        server.store().markBought("nearbyCustomerComp");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long id = createOnScreen(main, "松林花卉有限公司");
        // The point string is "lon,lat,address". The two customers differ only in latitude: 39.917
        // here and 39.918 for the second.
        place(main, "松林花卉有限公司", "116.404,39.917,松林花卉门店");
        createOnScreen(main, "竹溪茶庄有限公司");
        place(main, "竹溪茶庄有限公司", "116.404,39.918,竹溪茶庄");

        LocationManager locations = LegworkJobTest.allowLocation();
        LegworkJobTest.openFromAppsTab(main, "客户拜访", LegWrkMainListActivity.class).findViewById(R.id.view_title_right).performClick();
        final Activity visit = next(NewLegworkActivity.class);
        // The fix is 0.002° of latitude south of the first customer. At about 111 km per degree,
        // that gives the 222 m the picker is expected to show; the second customer, 0.003° away,
        // is about 333 m away.
        shadowOf(locations).simulateLocation(LegworkJobTest.fix(39.915, 116.404));
        // Once located, the position text starts with two digits, a dash, two digits and a space;
        // until then it does not match this pattern.
        waitFor("the visit located", () -> ((TextView) visit.findViewById(R.id.tv_position)).getText().toString().matches("\\d\\d-\\d\\d .*"));
        visit.findViewById(R.id.tinf_cus_visited).performClick();
        // The customer picker is started for a result; its intent is used to build the chooser
        // directly.
        Intent pick = shadowOf(visit).getNextStartedActivityForResult().intent;
        final Activity choose = Robolectric.buildActivity(CustomerListSelectActivity.class, pick).setup().get();
        final android.widget.ListView rows = first(choose.getWindow().getDecorView(), android.widget.ListView.class);
        waitFor("the customer listed 222米 away", () -> rowShows(rows, "松林花卉有限公司")
                && rowShows(rows, choose.getString(R.string.distance_n_meters, "222")));
        assertTrue(clickRow(choose.getWindow().getDecorView(), "松林花卉有限公司"));
        // Passes the chooser's result intent back to the visit screen, as the framework would
        // after the chooser closes.
        shadowOf(visit).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        ((EditText) visit.findViewById(R.id.et_visited_summary)).setText("送去新品花卉样品");
        visit.findViewById(R.id.view_title_right).performClick();
        // Long.valueOf(id).equals(...) compares the visit's customer_id by value and is false for
        // a visit whose customer_id is null.
        waitFor("the visit kept", () -> LegworkHandlers.legworks(server.store()).stream().anyMatch(lw -> Long.valueOf(id).equals(lw.customer_id)));

        CustomerNavigator.openAnalysisMain(main, CustomerAnalysisMainActivity.ACTIVITY_TYPE_SINGLE, 0);
        final Activity analysis = next(CustomerAnalysisMainActivity.class);
        // Only the first customer was visited, so the count must be exactly "1".
        waitFor("外勤拜访 to count the one visited customer", () ->
                "1".contentEquals(((TextView) analysis.findViewById(R.id.txt_leg_num)).getText()));

        final Activity info = openInfo(main, "松林花卉有限公司");
        // The tab label carries the nearby count; " 1" means only the other placed customer lies
        // inside the nearby range.
        final String tab = info.getString(R.string.custm_tab_near) + " 1";
        waitFor("the tab " + tab, () -> AppsTabRoutesTest.clickableWithText(info.getWindow().getDecorView(), tab) != null);
        AppsTabRoutesTest.clickableWithText(info.getWindow().getDecorView(), tab).performClick();
        final Activity near = next(CustomerNearlyActivity.class);
        final android.widget.ListView around = first(near.getWindow().getDecorView(), android.widget.ListView.class);
        waitFor("the other customer listed", () -> rowShows(around, "竹溪茶庄有限公司"));
    }

    /**
     * A followed customer with no place is listed each time 拜访客户 is opened from a new field
     * visit, also when it is opened again before the list is due for a full refresh.
     */
    @Test
    public void anUnplacedCustomerStaysListedWhenTheVisitsCustomerPickerIsOpenedAgain() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        createOnScreen(main, "青石建材有限公司");
        LocationManager locations = LegworkJobTest.allowLocation();
        LegworkJobTest.openFromAppsTab(main, "客户拜访", LegWrkMainListActivity.class).findViewById(R.id.view_title_right).performClick();
        final Activity visit = next(NewLegworkActivity.class);
        shadowOf(locations).simulateLocation(LegworkJobTest.fix(39.915, 116.404));
        waitFor("the visit located", () -> ((TextView) visit.findViewById(R.id.tv_position)).getText().toString().matches("\\d\\d-\\d\\d .*"));
        // Opens the picker three times from the same visit. Each round waits until the customer is
        // listed and the title bar shows no progress, so the next round does not start while a
        // refresh is running. Then it finishes the chooser.
        for (int open = 1; open <= 3; open++) {
            visit.findViewById(R.id.tinf_cus_visited).performClick();
            Intent pick = shadowOf(visit).getNextStartedActivityForResult().intent;
            final Activity choose = Robolectric.buildActivity(CustomerListSelectActivity.class, pick).setup().get();
            final android.widget.ListView rows = first(choose.getWindow().getDecorView(), android.widget.ListView.class);
            waitFor("the customer listed on opening " + open, () -> rowShows(rows, "青石建材有限公司")
                    && !titleBusy(choose));
            choose.finish();
        }
    }

    /** With 客户地图 bought (the test's own call), the customer list's 地图模式, located, shows a placed customer's marker. */
    @Test
    public void aPlacedCustomerShowsOnTheCustomerMap() throws Exception {
        // Marks the customer-map module as bought before login so the list offers the map entry.
        server.store().markBought("showCustomerOnMap");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long id = createOnScreen(main, "云杉家具有限公司");
        place(main, "云杉家具有限公司", "116.405,39.916,云杉家具展厅");
        LocationManager locations = LegworkJobTest.allowLocation();
        AppRouter.CustomerIntents.startCustomerList(main);
        final Activity list = next(CustomerListActivity.class);
        final String entry = list.getString(R.string.map_model_title);
        waitFor("the map entry", () -> AppsTabRoutesTest.clickableWithText(list.getWindow().getDecorView(), entry) != null);
        AppsTabRoutesTest.clickableWithText(list.getWindow().getDecorView(), entry).performClick();
        // peekNextStartedActivity checks for the start without taking it, so next() can still take
        // and check it.
        waitFor("the map screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        final Activity map = next(CustomerMapModelActivity.class);
        shadowOf(locations).simulateLocation(LegworkJobTest.fix(39.915, 116.404));
        // Takes the map object from the first MapView in the map screen's view tree.
        final com.amap.api.maps.AMap shown = first(map.getWindow().getDecorView(), com.amap.api.maps.MapView.class).getMap();
        // Matches a screen marker whose attached object is a CrmMarkerVo for this customer's id.
        waitFor("the customer's marker", () -> shown.getMapScreenMarkers().stream().anyMatch(m -> m.getObject() instanceof CrmMarkerVo
                && ((CrmMarkerVo) m.getObject()).customerId == id));
    }

    /** The customer's edit screen → 定位, the map picker answering the point ("lon,lat,address"), kept. */
    private static void place(Activity main, String name, String point) throws Exception {
        final CustomerUpdateActivity edit = openEdit(main, name);
        // Clicks the first IconForm on the edit screen to open the place picker, then answers that
        // picker's intent with RESULT_OK and the point under the "location" extra.
        first(edit.getWindow().getDecorView(), IconForm.class).performClick();
        shadowOf(edit).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("location", point));
        edit.findViewById(R.id.view_title_right).performClick();
        // The stored customer's post becomes non-null once the place has been saved.
        waitFor("the place kept", () -> stored(name).post != null);
    }

    /** Whether the title bar still shows its progress, as while a list waits for the server. */
    private static boolean titleBusy(Activity a) {
        // Looks through the siblings of the title's right button for a ProgressBar. The result is
        // true while one is attached there.
        ViewGroup title = (ViewGroup) a.findViewById(R.id.view_title_right).getParent();
        for (int i = 0; i < title.getChildCount(); i++) {
            if (title.getChildAt(i) instanceof android.widget.ProgressBar) {
                return true;
            }
        }
        return false;
    }

    /** The first view of the type under v. */
    private static <T extends View> T first(View v, Class<T> type) {
        // Pre-order, depth-first: v itself is tested before its children, and the first match
        // found is returned; null if there is none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Two follow-ups written from the customer's screen (跟进 → 跟进记录), the second with a next
     * revisit time, are listed there when it is opened again.
     */
    @Test
    public void twoFollowUpsWrittenOnACustomerAreListedOnItsScreenAfterReopeningIt() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        createOnScreen(main, "白鹭旅行社有限公司");
        String[] texts = {"首次电话沟通，客户有采购意向", "上门拜访，带去产品样册"};
        // One pass per text: each pass reopens the customer screen and adds one follow-up through
        // the type screen and the writing screen.
        for (String text : texts) {
            final Activity info = openInfo(main, "白鹭旅行社有限公司");
            // The follow-up button gets its click listener only once the customer screen has
            // loaded; checking for the listener avoids a click that does nothing.
            waitFor("the follow-up button", () -> shadowOf((View) info.findViewById(R.id.frame_bottom_gray)).getOnClickListener() != null);
            info.findViewById(R.id.frame_bottom_gray).performClick();
            Activity type = next(CustomerComunicateTypeActivity.class);
            type.findViewById(R.id.item_create_comunicate).performClick();
            final Activity write = next(CreateComunicateActivity.class);
            ((EditText) write.findViewById(R.id.edit_input)).setText(text);
            // Reference comparison works here because text is taken from the same array, so it is
            // true only on the second pass.
            if (text == texts[1]) { // with a next revisit time: 3 days later
                write.findViewById(R.id.tinf_next_revisit).performClick();
                ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(0).performClick();
            }
            write.findViewById(R.id.view_title_right).performClick();
            waitFor("the follow-up screen to close", () -> write.isFinishing());
        }
        // The stored customer's follow-up count must be 2 after both passes.
        assertEquals(Integer.valueOf(2), stored("白鹭旅行社有限公司").fcnt);

        final Activity info = openInfo(main, "白鹭旅行社有限公司");
        waitFor("both follow-ups listed", () -> followUps(info.getWindow().getDecorView()).containsAll(Arrays.asList(texts)));
        // Besides containing both texts, the screen must show no extra follow-up rows.
        assertEquals(2, followUps(info.getWindow().getDecorView()).size());
    }

    /**
     * The customer analysis (customer list → 客户分析, as CustomerNavigator.openAnalysisMain opens it)
     * counts a customer created today among the new ones and among 张三's customers.
     */
    @Test
    public void theCustomerAnalysisCountsACustomerCreatedToday() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        createOnScreen(main, "红杉咨询有限公司");
        // Midnight of today in local time; create_time values at or after it count as created
        // today.
        final long today = today();
        int created = 0, followed = 0;
        // The expected numbers come from the store: every customer followed by pid 20001, and
        // among those, the ones created today.
        for (PB_Customer c : server.store().customers()) {
            if (followers(c).contains(20001L)) {
                followed++;
                created += c.create_time >= today ? 1 : 0;
            }
        }
        assertTrue(created >= 1);
        CustomerNavigator.openAnalysisMain(main, CustomerAnalysisMainActivity.ACTIVITY_TYPE_SINGLE, 0);
        final Activity analysis = next(CustomerAnalysisMainActivity.class);
        final String newOnes = String.valueOf(created), all = String.valueOf(followed);
        // Waits for both the new-customer count and the total followed count to match.
        waitFor("the analysis to count " + newOnes + " new of " + all, () ->
                newOnes.contentEquals(((TextView) analysis.findViewById(R.id.txt_new_num)).getText())
                && all.contentEquals(((TextView) analysis.findViewById(R.id.tv_recommond_right_value)).getText()));

        // address book → 订阅号 → 客户统计日报, subscribed: today's report counts the company's new customers
        int companyNew = 0;
        for (PB_Customer c : server.store().customers()) {
            companyNew += c.create_time >= today && (c.psid == null || c.psid == 0) ? 1 : 0;
        }
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        AddressBookJobTest.laidOut(main).findViewById(R.id.subscribe_view).performClick();
        final Activity accounts = next(SubscribeMainActivity.class);
        waitFor("the accounts", () -> AddressBookJobTest.shows(accounts, "客户统计日报"));
        View row = AddressBookJobTest.findText(AddressBookJobTest.laidOut(accounts), "客户统计日报");
        // Climbs from the matching text view to the RecyclerView's direct child, which is the row
        // that handles the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        final Activity detail = next(SubscribeDetailActivity.class);
        waitFor("the subscribe button", () -> detail.findViewById(R.id.container_subscribe).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.container_subscribe).performClick();
        waitFor("the detail to close", () -> detail.isFinishing());
        final Activity reports = next(CusAnalysisListActivity.class);
        // The report list shows today's date formatted this way.
        final String day = TimeUtils.formatDate(System.currentTimeMillis(), true);
        waitFor("today's report", () -> AddressBookJobTest.shows(reports, day));
        // tapFirstRow taps position 0 of the first non-empty list under the view, which is the
        // newest day's report.
        assertTrue("no row for today", tapFirstRow(reports.getWindow().getDecorView()));
        final Activity report = next(com.garsadex.pocket.subscribe.func.cda.CusAnalysisInfoActivity.class);
        final String expected = String.valueOf(companyNew);
        waitFor("the report to count " + expected + " new customers", () ->
                expected.contentEquals(((TextView) report.findViewById(R.id.txt_newly_cus)).getText()));
    }

    private static long today() {
        // Sets the hour, minute, second and millisecond to zero in the default time zone. For
        // example, 15:42:07.123 becomes 00:00:00.000 of the same day.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A second customer of the same name is answered with the first as a possible duplicate and
     * is not stored; created anyway (forced) it is.
     */
    @Test
    public void aSecondCustomerOfTheSameNameIsAPossibleDuplicateUnlessForced() throws Exception {
        assertNotNull(logIn(openLogin(), "13800000001", "zs123456"));
        // The third argument of create is false here, so the server checks for customers with a
        // similar name.
        Callback.CallbackInfo<?> first = create("远航物流有限公司", false);
        assertFalse("first create failed: " + first.errorCode, first.error);
        // A null response in the SimilarCustomerVo means no similar customer was found and the
        // customer was stored.
        assertNull(((SimilarCustomerVo) first.data).response);
        PB_Customer stored = stored("远航物流有限公司");
        assertNotNull(stored);

        Callback.CallbackInfo<?> again = create("远航物流有限公司", false);
        // A possible duplicate is not an error. The server answers normally, with the similar
        // customers in the response.
        assertFalse("duplicate answered with an error: " + again.errorCode, again.error);
        SimilarCustomerVo vo = (SimilarCustomerVo) again.data;
        assertNotNull("no possible duplicates shown", vo.response);
        assertEquals(1, vo.response.similarCustomers.size());
        assertEquals((long) stored.custmid, vo.response.similarCustomers.get(0).customerLine.customerId);
        // The store still holds one customer with this name, so the duplicate was not stored.
        assertEquals(1, count("远航物流有限公司"));

        // With force true, the name check is skipped and a second customer with the same name is
        // stored.
        Callback.CallbackInfo<?> forced = create("远航物流有限公司", true);
        assertFalse(forced.error);
        assertEquals(2, count("远航物流有限公司"));
    }

    /** A one-character name is refused on the screen and never reaches the server; one with digits is made. */
    @Test
    public void aOneCharacterNameIsRefusedOnTheScreen() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        CustomerNewActivity screen = openNewCustomer(main);
        nameField(screen).getEditText().setText("华");
        screen.findViewById(R.id.view_title_right).performClick();
        idle();
        String message = screen.getString(R.string.customer_validate_name_must_has_2_char_at_least);
        assertTrue("the screen did not say: " + message, dialogShows(message));
        // Gives any request time to reach the server, so the zero count below shows that nothing
        // was sent rather than that nothing had arrived yet.
        Thread.sleep(300);
        assertEquals(0, count("华"));
        // The screen stays open after the refusal.
        assertFalse(screen.isFinishing());

        // a name with digits and a Latin letter is made without an error
        createOnScreen(main, "滨江B2栋物业管理有限公司");
    }

    /**
     * Deleted from its screen (menu → 删除客户, with a reason), the customer leaves the customer
     * list and is listed among the deleted customers with the reason; 恢复 brings it back.
     */
    @Test
    public void aDeletedCustomerIsListedAsDeletedAndBackInTheListAfterRestoring() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long id = createOnScreen(main, "明月五金有限公司");
        final Activity info = openInfo(main, "明月五金有限公司");
        waitFor("the customer screen's menu", () -> info.findViewById(R.id.view_title_right).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.view_title_right).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_string_list_popup_items)).getChildAt(1).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The reason goes into the first EditText in the confirmation dialog; its right button
        // confirms.
        editText(dialog).setText("客户已停业");
        dialog.findViewById(R.id.tv_right_btn_of_double_dialog).performClick();
        waitFor("the customer screen to close", info::isFinishing);
        // Deleting sets the stored status to 1; restoring sets it back to 0.
        assertEquals(Integer.valueOf(1), stored("明月五金有限公司").status);

        // 找回单位数据's deleted customers (its row is hidden there, so the list is opened itself)
        final Activity deleted = Robolectric.buildActivity(DeletedCustomerListActivity.class).setup().get();
        waitFor("the deleted customer listed with its reason", () -> AddressBookJobTest.shows(deleted, "明月五金有限公司")
                && AddressBookJobTest.shows(deleted, "客户已停业"));
        AddressBookJobTest.tapRow(deleted, "明月五金有限公司");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(1).performClick();
        final Activity restore = next(RestoreCustomerActivity.class);
        ((PublicUnModifyPermissionView) restore.findViewById(R.id.public_ll)).getBtn().performClick();
        waitFor("the restore screen to close", restore::isFinishing);
        assertEquals(Integer.valueOf(0), stored("明月五金有限公司").status);
        AppRouter.CustomerIntents.startCustomerList(main);
        final Activity list = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor("the list to show it again", () -> listedIds(list.getWindow().getDecorView(), "明月五金有限公司").contains(id));
    }

    /** A follow-up opened from the customer's screen takes a comment; edited (more → 编辑) it is kept and shown with the new text. */
    @Test
    public void aFollowUpOpenedAndEditedShowsTheNewText() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        createOnScreen(main, "晨光印刷有限公司");
        Activity info = openInfo(main, "晨光印刷有限公司");
        waitFor("the follow-up button", () -> shadowOf((View) info.findViewById(R.id.frame_bottom_gray)).getOnClickListener() != null);
        info.findViewById(R.id.frame_bottom_gray).performClick();
        next(CustomerComunicateTypeActivity.class).findViewById(R.id.item_create_comunicate).performClick();
        final Activity write = next(CreateComunicateActivity.class);
        ((EditText) write.findViewById(R.id.edit_input)).setText("电话沟通报价");
        write.findViewById(R.id.view_title_right).performClick();
        waitFor("the follow-up screen to close", write::isFinishing);

        final Activity again = openInfo(main, "晨光印刷有限公司");
        waitFor("the follow-up listed", () -> followUps(again.getWindow().getDecorView()).contains("电话沟通报价"));
        // tapFollowUp matches the ComRecordLineVo whose content equals the text and clicks that
        // adapter position.
        assertTrue(tapFollowUp(again.getWindow().getDecorView(), "电话沟通报价"));
        final Activity detail = next(CustomerRecordDetailActivity.class);
        waitFor("the follow-up's menu", () -> detail.findViewById(R.id.view_title_right).getVisibility() == View.VISIBLE
                && AddressBookJobTest.shows(detail, "电话沟通报价"));
        // the loaded follow-up takes a comment, which it lists and still lists when it is opened again
        assertTrue("the follow-up has no comment bar", detail.findViewById(R.id.moa_editText).isShown());
        ((EditText) detail.findViewById(R.id.moa_editText)).setText("请周五前回复报价");
        detail.findViewById(R.id.moa_send_text).performClick();
        waitFor("the comment listed", () -> AddressBookJobTest.shows(detail, "请周五前回复报价"));
        detail.findViewById(R.id.view_title_right).performClick();
        idle();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) more.getContentView().findViewById(R.id.ll_string_list_popup_items)).getChildAt(1).performClick();
        final Activity edit = next(CreateComunicateActivity.class);
        final EditText input = (EditText) edit.findViewById(R.id.edit_input);
        // Waits for the loaded text, because text typed before it arrives would be replaced.
        waitFor("the follow-up's text to edit", () -> "电话沟通报价".contentEquals(input.getText()));
        input.setText("电话沟通报价，客户要求九折");
        edit.findViewById(R.id.view_title_right).performClick();
        waitFor("the edit screen to close", edit::isFinishing);

        final Activity reopened = openInfo(main, "晨光印刷有限公司");
        waitFor("the new text listed", () -> followUps(reopened.getWindow().getDecorView()).contains("电话沟通报价，客户要求九折"));
        // Editing replaced the follow-up instead of adding another, so only one row is shown.
        assertEquals(1, followUps(reopened.getWindow().getDecorView()).size());

        // more → 删除, confirmed: the follow-up is gone from the customer's screen
        assertTrue(tapFollowUp(reopened.getWindow().getDecorView(), "电话沟通报价，客户要求九折"));
        final Activity shown = next(CustomerRecordDetailActivity.class);
        // Waits for the menu, the edited text and the earlier comment together, so the comment
        // shows it survived the edit.
        waitFor("the follow-up's menu and comment", () -> shown.findViewById(R.id.view_title_right).getVisibility() == View.VISIBLE
                && AddressBookJobTest.shows(shown, "电话沟通报价，客户要求九折") && AddressBookJobTest.shows(shown, "请周五前回复报价"));
        shown.findViewById(R.id.view_title_right).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_string_list_popup_items)).getChildAt(2).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("the follow-up's screen to close", shown::isFinishing);
        final Activity last = openInfo(main, "晨光印刷有限公司");
        // The customer screen shows its no-data view when no follow-up is left, and the stored
        // count drops to 0.
        waitFor("no follow-up shown", () -> last.findViewById(R.id.frame_no_data).getVisibility() == View.VISIBLE);
        assertTrue(followUps(last.getWindow().getDecorView()).isEmpty());
        assertEquals(Integer.valueOf(0), stored("晨光印刷有限公司").fcnt);
    }

    /** 筛选 (customer list) lists the company's customer types; 确定 without one lists 张三's customers. */
    @Test
    public void theTypeFilterListsTheTypesAndTheCustomers() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        createOnScreen(main, "海岸渔具有限公司");
        AppRouter.CustomerIntents.startCustomerFilterType(main);
        final Activity filter = next(CustomerFilterTypeActivity.class);
        // Reads the types from the activity's android.R.id.list; rowShows builds each row's view
        // so it also checks rows that are off screen.
        final android.widget.ListView types = (android.widget.ListView) filter.findViewById(android.R.id.list);
        waitFor("the types listed", () -> rowShows(types, "意向客户") && rowShows(types, "成交客户"));
        // Confirms with no type chosen, which is expected to list the logged-in account's
        // customers.
        filter.findViewById(R.id.view_title_right).performClick();
        waitFor("the filtered customers' screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        final Activity filtered = next(CustomerFilteredActivity.class);
        waitFor("the customer listed", () -> !listedIds(filtered.getWindow().getDecorView(), "海岸渔具有限公司").isEmpty());
    }

    /** A label made under 客户标签 (新建标签) is kept by the server and listed when the screen opens again. */
    @Test
    public void aNewLabelIsKeptAndListedAgain() throws Exception {
        assertNotNull(logIn(openLogin(), "13800000001", "zs123456"));
        final Activity tags = Robolectric.buildActivity(CustomerTagActivity.class).setup().get();
        waitFor("the labels screen", () -> AddressBookJobTest.shows(tags, tags.getString(R.string.new_label)));
        AddressBookJobTest.tapRow(tags, tags.getString(R.string.new_label));
        final Activity create = next(CustomerNewTagActivity.class);
        // The label name goes into the first EditText under the team_name view.
        editText(AddressBookJobTest.laidOut(create).findViewById(R.id.team_name)).setText("客户级别");
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        View add = AddressBookJobTest.findText(AddressBookJobTest.laidOut(create), create.getString(R.string.add_tag));
        // Climbs from the add-entry text to the ListView's direct child, which is the row that
        // handles the click.
        while (!(add.getParent() instanceof android.widget.ListView)) {
            add = (View) add.getParent();
        }
        add.performClick();
        idle();
        ((EditText) AddressBookJobTest.laidOut(create).findViewById(R.id.edit_unit_content)).setText("重点客户");
        create.findViewById(R.id.view_title_right).performClick();
        waitFor("the new label screen to close", create::isFinishing);

        final Activity again = Robolectric.buildActivity(CustomerTagActivity.class).setup().get();
        waitFor("the label listed", () -> AddressBookJobTest.shows(again, "客户级别"));
    }

    /**
     * A customer's label with a child chosen: its row on the customer's screen opens the chooser of that label's children.
     * The current child chosen again closes it; 无 chosen next clears the label, so the screen opened again shows none.
     */
    @Test
    public void aLabelRowOpensTheChooserOfItsChildrenAndNoneClearsIt() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        // Builds a parent label with one child; -1 is the id given to both records before the
        // server stores them.
        final CustomerLabelDoc.CustomerLabelRecord source = new CustomerLabelDoc.CustomerLabelRecord(), child = new CustomerLabelDoc.CustomerLabelRecord();
        source.customerLabel = new CustomerLabelDoc.CustomerLabel(-1, "客户来源");
        child.customerLabel = new CustomerLabelDoc.CustomerLabel(-1, "老客介绍");
        source.childCustomerLabels.add(child);
        final CustomerLabelDoc chosen = new CustomerLabelDoc();
        // setCustomerLabel returns the saved labels with their server ids. Only the record with
        // the parent's name is kept, so the new customer carries this one label with its child.
        for (CustomerLabelDoc.CustomerLabelRecord r : ((CustomerLabelDoc) call(cb -> CustomerService.setCustomerLabel(source, cb)).data).labelRecords) {
            if ("客户来源".equals(r.customerLabel.name)) chosen.labelRecords.add(r);
        }
        // Creates the customer directly through the service with force true and pid 20001 as
        // contact, and asserts the call did not fail.
        assertFalse(call(cb -> {
            Customer c = new Customer();
            c.name = "红枫家居有限公司";
            c.contactIds = new ArrayList<Long>(Arrays.asList(20001L));
            c.contacts = new ArrayList<Customer.CusContact>();
            c.customerLabelDoc = chosen;
            CustomerService.createCustomer(c, true, cb);
        }).error);
        final Activity info = openInfo(main, "红枫家居有限公司");
        // TaskJobTest.waitFor returns the first non-null value of the supplier, here the view
        // showing the chosen child's name.
        View row = TaskJobTest.waitFor("the chosen child shown", () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(info), "老客介绍"));
        while (!(row instanceof com.garsadex.pocket.uin.widget.TextImageNormalForm)) row = (View) row.getParent();
        row.performClick();
        // Choosing the current child again must close the chooser; the label stays set.
        chooseChild("老客介绍");
        row.performClick();
        // Choosing 无 clears the label; the chooser closes as well.
        chooseChild("无");
        final Activity again = openInfo(main, "红枫家居有限公司");
        waitFor("the label shown cleared", () -> {
            // The row is tagged with the parent label's name, and a cleared label shows an empty
            // value.
            View shown = again.getWindow().getDecorView().findViewWithTag("客户来源");
            return shown != null && ((com.garsadex.pocket.uin.widget.TextImageNormalForm) shown).getValue().isEmpty();
        });
    }

    /** In the label's chooser just opened, waits for 老客介绍 marked as the current child, taps the child named name; it closes. */
    private static void chooseChild(String name) throws Exception {
        final Activity select = next(com.garsadex.pocket.uin.common.LoadSingleSelectActivity.class);
        // Polls until the chooser's list exists and contains both the current child and the child
        // to tap. The current child's name must be drawn in the color 0xFFFF6000, which the test
        // treats as the current-choice mark. The supplier returns the list once all of these hold
        // and null otherwise.
        final ListView children = TaskJobTest.waitFor("the chooser marks 老客介绍 and lists " + name, () -> {
            ListView list = NoticeJobTest.listView(AddressBookJobTest.laidOut(select));
            int current = list == null ? -1 : NoticeJobTest.row(list, "老客介绍");
            return current >= 0 && NoticeJobTest.row(list, name) >= 0 && AddressBookJobTest.findText(list.getAdapter()
                    .getView(current, null, list), "老客介绍").getCurrentTextColor() == 0xFFFF6000 ? list : null;
        });
        // Clicks by adapter position with a null view; the id argument is 0.
        children.performItemClick(null, NoticeJobTest.row(children, name), 0);
        waitFor("the chooser to close", select::isFinishing);
    }

    /** 管理 → 客户信息设置: a field switched and 完成 is kept by the server; opened again the screen shows it so. */
    @Test
    public void aFieldSwitchedInTheInfoSettingsStaysSwitched() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        // The settings screen lists its fields in android.R.id.list.
        android.widget.ListView rows = (android.widget.ListView) openInfoSettings(main).findViewById(android.R.id.list);
        int i = 0;
        // Skips rows whose switch is disabled until it reaches the first one that can be switched.
        // The row views are built from the adapter, so off-screen rows are included.
        while (!rows.getAdapter().getView(i, null, rows).findViewById(R.id.sv_check).isEnabled()) {
            i++;
        }
        View row = rows.getAdapter().getView(i, null, rows);
        String name = ((TextView) row.findViewById(R.id.tv_name_of_text_image_check)).getText().toString();
        boolean was = row.findViewById(R.id.sv_check).isSelected();
        // Clicking the row switches its state; 完成 in the title then sends the settings.
        rows.performItemClick(row, i, 0);
        final Activity settings = (Activity) rows.getContext();
        settings.findViewById(R.id.view_title_right).performClick();
        waitFor("the settings to close", settings::isFinishing);

        rows = (android.widget.ListView) openInfoSettings(main).findViewById(android.R.id.list);
        // After reopening, the same position must hold the same field with its switch flipped.
        row = rows.getAdapter().getView(i, null, rows);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name_of_text_image_check)).getText().toString());
        assertEquals(!was, row.findViewById(R.id.sv_check).isSelected());
    }

    /**
     * 管理 → 权限记录: 李四's record opens its modules; 订单 unticked and 商机 ticked are kept when it opens again.
     * 王五's record, with no department, keeps 合同 and 回款/退款 ticked besides 客户.
     */
    @Test
    public void aRecordsModulesChangedStayChanged() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        // Positions are row indexes in the record's module list. The listed names are the ticked
        // rows expected afterwards, in list order.
        tickAndReopen(main, "李四", new int[] {1, 2}, "客户", "商机");
        tickAndReopen(main, "王五", new int[] {0, 3, 4}, "客户", "合同", "回款/退款");
    }

    /** Taps the rows of the person's record, 完成, and asserts the ticked rows when it opens again. */
    private static void tickAndReopen(Activity main, String name, int[] rows, String... ticked) throws Exception {
        ListView modules = openModules(main, name);
        for (int row : rows) {
            // Each position's click switches that row's tick.
            modules.performItemClick(modules.getAdapter().getView(row, null, modules), row, 0);
        }
        final Activity select = (Activity) modules.getContext();
        select.findViewById(R.id.view_title_right).performClick();
        waitFor("the modules to be kept", select::isFinishing);

        modules = openModules(main, name);
        List<String> now = new ArrayList<String>();
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            View row = modules.getAdapter().getView(i, null, modules);
            if (((android.widget.CheckBox) row.findViewById(R.id.cb_select)).isChecked()) {
                now.add(((TextView) row.findViewById(R.id.tv_transport_name)).getText().toString());
            }
        }
        // The comparison is ordered, so the ticked names must appear in the same order as the
        // rows.
        assertEquals(java.util.Arrays.asList(ticked), now);
    }

    /** The customer list's 管理 → 权限记录 → the person's record: its modules (李四: 客户 and 订单 ticked at first). */
    private static ListView openModules(Activity main, final String name) throws Exception {
        AppRouter.CustomerIntents.startCustomerList(main);
        Activity list = next(CustomerListActivity.class);
        final View manage = list.findViewById(R.id.view_title_right2);
        waitFor("管理 in the title", () -> manage.getVisibility() == View.VISIBLE);
        manage.performClick();
        // The permission screen's record entry opens the list of people's permission records.
        next(com.garsadex.pocket.acl.activity.CustomerPermissionActivity.class).findViewById(R.id.customer_recode).performClick();
        final com.garsadex.pocket.crm_order.activity.manager.CrmPermissionRecordActivity records =
                (com.garsadex.pocket.crm_order.activity.manager.CrmPermissionRecordActivity)
                        next(com.garsadex.pocket.crm_order.activity.manager.CrmPermissionRecordActivity.class);
        // Waits until the person's record appears in the loaded adapter.
        waitFor(name + "'s record", () -> recordOf(records, name) >= 0);
        ListView rows = (ListView) records.findViewById(android.R.id.list);
        int i = recordOf(records, name);
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
        return (ListView) next(com.garsadex.pocket.crm_order.activity.manager.SelectCrmPermissionActivity.class)
                .findViewById(android.R.id.list);
    }

    private static int recordOf(com.garsadex.pocket.crm_order.activity.manager.CrmPermissionRecordActivity records, String name) {
        // Linear search over the adapter's items that skips items without a contact. It returns
        // the first matching position, or -1.
        for (int i = 0; i < records.adapter.getItems().size(); i++) {
            if (records.adapter.getItems().get(i).contact != null && name.equals(records.adapter.getItems().get(i).contact.name)) {
                return i;
            }
        }
        return -1;
    }

    /** The customer list's 管理 → 客户信息设置, its fields listed. */
    private static Activity openInfoSettings(Activity main) throws Exception {
        AppRouter.CustomerIntents.startCustomerList(main);
        Activity list = next(CustomerListActivity.class);
        final View manage = list.findViewById(R.id.view_title_right2);
        waitFor("管理 in the title", () -> manage.getVisibility() == View.VISIBLE);
        manage.performClick();
        // The same permission screen's info entry opens the field settings.
        next(com.garsadex.pocket.acl.activity.CustomerPermissionActivity.class).findViewById(R.id.customer_info).performClick();
        waitFor("the settings screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        final Activity settings = next(com.garsadex.pocket.customer.activity.CustomerSetInfoActivity.class);
        // Waits until the settings adapter holds at least one field before returning the screen.
        waitFor("the fields", () -> ((android.widget.ListView) settings.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        return settings;
    }

    /**
     * 群发短信 (customer list → menu; 张三 may send, data.json): 下一步 counts his two customers with a
     * mobile, the text goes to both (the stand-in keeps it, sending none), and texting again shows
     * two SMS fewer left.
     */
    @Test
    public void aGroupSmsToTwoCustomersLeavesTwoSmsFewer() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        // Each customer gets one contact with one mobile, so the filter finds two customers with a
        // mobile.
        assertFalse(create("东海渔业有限公司", false, "13900000021").error);
        assertFalse(create("西山果园有限公司", false, "13900000022").error);
        final Activity texting = openTexting(main);
        // The balance shows 500 before sending.
        assertTrue(AddressBookJobTest.shows(texting, texting.getString(R.string.msg_balance_n_left, 500)));
        ((EditText) texting.findViewById(R.id.fet_msg)).setText("新品到店，欢迎选购");
        texting.findViewById(R.id.view_title_right).performClick();
        // Before sending, the app asks to confirm a count of 2 SMS, one per customer.
        waitFor("the count to confirm", () -> dialogShows(texting.getString(R.string.mass_texting_sms_count_prompt_1, 2)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("the texting screen to close", texting::isFinishing);
        // Takes the confirmation screen started after sending, which clears the queue of started
        // activities before the texting screen is opened again.
        next(PossitiveActivity.class);
        final Activity again = openTexting(main);
        // Two recipients use two SMS, so 500 becomes 498.
        assertTrue(AddressBookJobTest.shows(again, again.getString(R.string.msg_balance_n_left, 498)));
    }

    /**
     * With 客户照片附件 bought (the test's own call), the customer screen's 照片 tab opens its
     * attachments: a picture picked from the gallery is uploaded and listed, the tab counts it, the
     * row's menu renames it and 删除 removes it.
     */
    @Test
    public void aPictureAttachedToACustomerIsListedRenamedAndDeleted() throws Exception {
        server.store().markBought("customerPhotoAndAttachment");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        createOnScreen(main, "金桥装饰有限公司");
        final Activity photos = openPhotos(main, "金桥装饰有限公司", 0);
        waitFor("the empty list", () -> AddressBookJobTest.shows(photos, photos.getString(R.string.photo_attachment_no)));
        photos.findViewById(R.id.view_title_right).performClick();
        idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(1).performClick();
        // nanoTime makes the bytes, and so the hash, differ between runs.
        byte[] bytes = ("门店照片 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        BitmapUtils.CompResult picked = new BitmapUtils.CompResult();
        // The MD5 digest is read as a positive BigInteger and printed as hex; %032x zero-pads it,
        // so a digest with a leading zero byte still gives 32 characters.
        picked.hash = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
        picked.fileName = picked.hash + ".jpg";
        // The file goes where the picker leaves its results: the BitmapUtils cache directory,
        // named after the hash with .jpg.
        picked.file = new java.io.File(BitmapUtils.cacheDir(), picked.fileName); // where the picker leaves it
        java.nio.file.Files.write(picked.file.toPath(), bytes);
        picked.fileSize = bytes.length;
        picked.size = new BitmapUtils.PictureSize(120, 90);
        // Answers the picker's request with RESULT_OK and a one-item list of the prepared result.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_photo_comp_result", new ArrayList<BitmapUtils.CompResult>(Arrays.asList(picked))));
        // The stored customer holds exactly one attachment once the upload is kept.
        waitFor("the picture kept", () -> stored("金桥装饰有限公司").attrs != null && stored("金桥装饰有限公司").attrs.size() == 1);
        // The screen is reopened with a photo-tab count of 1, so the count has to be correct
        // before the attachments screen can open.
        final Activity listed = openPhotos(main, "金桥装饰有限公司", 1);
        waitFor("the picture listed", () -> AddressBookJobTest.shows(listed, picked.hash));

        // the row's menu → 重命名 keeps the extension; then → 删除, confirmed
        AddressBookJobTest.laidOut(listed).findViewById(R.id.img_controll).performClick();
        idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(1).performClick();
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        editText(dialog).setText("门头照片");
        dialog.findViewById(R.id.tv_right_btn_of_double_dialog).performClick();
        // The typed name had no extension; the app adds .jpg, both on screen and in the store.
        waitFor("the new name shown", () -> AddressBookJobTest.shows(listed, "门头照片.jpg"));
        assertEquals("门头照片.jpg", stored("金桥装饰有限公司").attrs.get(0).name);
        AddressBookJobTest.laidOut(listed).findViewById(R.id.img_controll).performClick();
        idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(2).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("the list empty again", () -> AddressBookJobTest.shows(listed, listed.getString(R.string.photo_attachment_no)));
        assertTrue(stored("金桥装饰有限公司").attrs.isEmpty());
    }

    /** The customer's screen, its 照片 tab counting n, tapped: the attachments screen. */
    private static Activity openPhotos(Activity main, String name, int n) throws Exception {
        final Activity info = openInfo(main, name);
        // The tab label is the photo string, a space and the count, so n must match the number of
        // stored attachments.
        final String tab = info.getString(R.string.custm_tab_photo) + " " + n;
        waitFor("the tab " + tab, () -> AppsTabRoutesTest.clickableWithText(info.getWindow().getDecorView(), tab) != null);
        AppsTabRoutesTest.clickableWithText(info.getWindow().getDecorView(), tab).performClick();
        return next(CustmerPhotoAttachmentActivity.class);
    }

    /** Customer list → menu → 群发短信 → 下一步 (his followed customers) → 下一步 once two are counted: the texting screen. */
    private static Activity openTexting(Activity main) throws Exception {
        AppRouter.CustomerIntents.startCustomerList(main);
        Activity list = next(CustomerListActivity.class);
        list.findViewById(R.id.view_title_right).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_string_list_popup_items)).getChildAt(3).performClick();
        waitFor("the filter screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(CustmFilterMassTextingActivity.class).findViewById(R.id.view_title_right).performClick();
        final Activity selected = next(CustmsSelectedActivity.class);
        // The selection screen shows the count of followed customers that have a mobile; this
        // waits for 2 before going on.
        String two = selected.getString(R.string.count_of_custm_with_mobile, 2);
        waitFor("two customers with a mobile", () -> AddressBookJobTest.shows(selected, two));
        selected.findViewById(R.id.view_title_right).performClick();
        return next(CustmMassTextingActivity.class);
    }

    /** Taps the follow-up row with the text in the lists under v. */
    private static boolean tapFollowUp(View v, String text) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // Goes through the adapter's items rather than child views, so rows scrolled off
            // screen still match. It clicks with a null view and the adapter's item id.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof ComRecordLineVo && text.equals(((ComRecordLineVo) item).content)) {
                    return list.performItemClick(null, i, list.getAdapter().getItemId(i));
                }
            }
        }
        // Depth-first; the first list that has a matching item handles the tap.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapFollowUp(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a row of the list shows the text. */
    private static boolean rowShows(android.widget.ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Builds each row's view from the adapter, so rows that are off screen are checked
            // too; findText searches that row view for the text.
            if (AddressBookJobTest.findText(list.getAdapter().getView(i, null, list), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The first EditText under v. */
    private static EditText editText(View v) {
        // Pre-order, depth-first; returns null when there is none.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** Creates the customer on the new-customer screen; its id once stored. */
    private static long createOnScreen(Activity main, final String name) throws Exception {
        // Fills in the name and submits. It waits for the store to hold the customer and for the
        // screen to finish, then returns the custmid of the first stored customer with that name.
        CustomerNewActivity screen = openNewCustomer(main);
        nameField(screen).getEditText().setText(name);
        screen.findViewById(R.id.view_title_right).performClick();
        waitFor("the customer to be stored", () -> stored(name) != null);
        waitFor("the new-customer screen to close", () -> screen.isFinishing());
        return stored(name).custmid;
    }

    /** Taps the first row (the newest day's report) of the list under v. */
    private static boolean tapFirstRow(View v) {
        // Clicks position 0 of the first non-empty AdapterView found depth-first; the view and id
        // arguments are null and 0.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null && ((AdapterView<?>) v).getAdapter().getCount() > 0) {
            return ((AdapterView<?>) v).performItemClick(null, 0, 0);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tapFirstRow(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The activity just started, of that class. */
    private static Activity next(Class<? extends Activity> cls) {
        // Takes the start from the application's queue, checks its class and builds the activity
        // through create, start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        assertEquals(cls, classOf(intent));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the follow-up rows in the lists under v. */
    private static List<String> followUps(View v) {
        // Collects the content of every ComRecordLineVo in every adapter under v, nested lists
        // included, in tree order.
        List<String> texts = new ArrayList<String>();
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof ComRecordLineVo) {
                    texts.add(((ComRecordLineVo) adapter.getItem(i)).content);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(followUps(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    /** The customer list as the apps tab opens it, then the customer's row: its screen. */
    static Activity openInfo(Activity main, final String name) throws Exception {
        // Each call starts and builds a fresh customer list, waits for the named row, clicks it
        // and builds the customer screen that the click started.
        AppRouter.CustomerIntents.startCustomerList(main);
        Intent listIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity list = Robolectric.buildActivity(CustomerListActivity.class, listIntent).setup().get();
        waitFor("the list to show " + name, () -> !listedIds(list.getWindow().getDecorView(), name).isEmpty());
        assertTrue(clickRow(list.getWindow().getDecorView(), name));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomerInfoActivity.class, classOf(intent));
        return Robolectric.buildActivity(CustomerInfoActivity.class, intent).setup().get();
    }

    /** Taps the row of the customer named name in the lists under v. */
    private static boolean clickRow(View v, String name) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // A row matches on either customerName or name, because both fields are checked
                // here.
                if (item instanceof CustomerLineVo && (name.equals(((CustomerLineVo) item).customerName)
                        || name.equals(((CustomerLineVo) item).name))) {
                    return list.performItemClick(null, i, list.getAdapter().getItemId(i));
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickRow(((ViewGroup) v).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }

    static CustomerNewActivity openNewCustomer(Activity main) throws Exception {
        // Builds the new-customer screen from the start that startCustomerNew records and waits
        // until its name form exists.
        AppRouter.CustomerIntents.startCustomerNew(main);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the new-customer screen was not started", intent);
        assertEquals(CustomerNewActivity.class, classOf(intent));
        final CustomerNewActivity screen = Robolectric.buildActivity(CustomerNewActivity.class, intent).setup().get();
        waitFor("the new-customer form", new Callable<Boolean>() {
            public Boolean call() {
                return nameField(screen) != null;
            }
        });
        return screen;
    }

    /** The form whose label is the customer name. */
    static TextEditableForm nameField(Activity screen) {
        // Matches by the visible label text, so it finds the name form on both the new-customer
        // and edit screens.
        return findForm(screen.getWindow().getDecorView(), screen.getString(R.string.customer_name));
    }

    private static TextEditableForm findForm(View v, String label) {
        if (v instanceof TextEditableForm) {
            // A TextEditableForm matches when its tv_name child shows the label; otherwise the
            // search goes on into its children.
            TextView name = (TextView) v.findViewById(R.id.tv_name);
            if (name != null && label.contentEquals(name.getText())) {
                return (TextEditableForm) v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextEditableForm f = findForm(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Ids of the rows named name in the lists under v. */
    private static List<Long> listedIds(View v, String name) {
        // Collects the customerId of every CustomerLineVo named name in every adapter under v. The
        // result is empty when there are none and holds several ids when rows repeat.
        List<Long> ids = new ArrayList<Long>();
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof CustomerLineVo
                        && (name.equals(((CustomerLineVo) item).customerName) || name.equals(((CustomerLineVo) item).name))) {
                    ids.add(((CustomerLineVo) item).customerId);
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ids.addAll(listedIds(((ViewGroup) v).getChildAt(i), name));
            }
        }
        return ids;
    }

    private static PB_Customer stored(String name) {
        // Reads the server's store directly, without the network. It returns the first customer
        // with that name, or null.
        for (PB_Customer c : server.store().customers()) {
            if (name.equals(c.name)) {
                return c;
            }
        }
        return null;
    }

    private static int count(String name) {
        // Counts stored customers with exactly this name; the duplicate tests depend on it.
        int n = 0;
        for (PB_Customer c : server.store().customers()) {
            if (name.equals(c.name)) {
                n++;
            }
        }
        return n;
    }

    private static List<Long> followers(PB_Customer c) {
        // The pids of the customer's follower records; the list is empty when followers is null.
        List<Long> pids = new ArrayList<Long>();
        if (c.followers != null) {
            for (PB_CustmFollowerRecord f : c.followers) {
                pids.add(f.pid);
            }
        }
        return pids;
    }

    /** CustomerService.createCustomer, as the new-customer screen calls it, with 张三 following (and a contact with the mobiles). */
    private static Callback.CallbackInfo<?> create(final String name, final boolean force, String... mobiles) throws Exception {
        // Builds the customer as the new-customer screen would, with pid 20001 as contact. Mobiles
        // passed in go to a single contact; with none given, the customer has no contacts.
        return call(new Request() {
            public void send(Callback cb) {
                Customer c = new Customer();
                c.name = name;
                c.contactIds = new ArrayList<Long>();
                c.contactIds.add(20001L);
                c.contacts = new ArrayList<Customer.CusContact>();
                if (mobiles.length > 0) { // one contact with the mobiles
                    c.contacts.add(new Customer.CusContact());
                    c.contacts.get(0).mobiles = Arrays.asList(mobiles);
                }
                CustomerService.createCustomer(c, force, cb);
            }
        });
    }

    /**
     * A callback-based request that may throw, so call() can take anonymous classes and lambdas
     * alike.
     */
    private interface Request {
        void send(Callback cb) throws Exception;
    }

    private static Callback.CallbackInfo<?> call(Request request) throws Exception {
        // compareAndSet keeps only the first delivery; any later delivery on the same callback is
        // ignored.
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        request.send(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                answer.compareAndSet(null, info);
            }
        });
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return answer.get() != null;
            }
        });
        return answer.get();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Twenty-second limit. Each round runs the main looper so queued callbacks and starts
        // happen, then checks the condition and sleeps 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && AppStartTest.crash == null) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // When AppStartTest recorded a crash, this fails with the crash; otherwise the wait timed
        // out.
        assertNull("crash while waiting for " + what, AppStartTest.crash);
        throw new AssertionError("timed out waiting for " + what);
    }
}
