/*
 * Drives the sales-opportunity screens end to end under Robolectric against a MoaServer loaded
 * from a JSON data file. Each test logs in first. Helpers create customers and opportunities
 * through the app's own services. Screens are opened by building the activities whose Intents the
 * app records, and results are checked by reading the server store through SalesOppHandlers. Every
 * wait goes through the local waitFor, which idles the main looper and polls until a condition
 * holds or 20 seconds pass. The server and the moa.server system property are set up once and
 * shared by all tests in the class.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.SalesOppHandlers;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.acl.activity.SalesPermissionActivity;
import com.garsadex.pocket.acl.activity.SetSalesActivity;
import com.garsadex.pocket.acl.activity.SetSalesItem;
import com.garsadex.pocket.mine.activity.DeletedSalesListActivity;
import com.garsadex.pocket.mine.activity.RestoreSalesActivity;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_SalesChance;
import com.garsadex.pocket.salesopp.SalesOppOptions;
import com.garsadex.pocket.salesopp.vo.FilterItem;
import com.garsadex.pocket.salesopp.activity.OppEditActivity;
import com.garsadex.pocket.salesopp.activity.OppNewActivity;
import com.garsadex.pocket.salesopp.activity.SalesOppActivity;
import com.garsadex.pocket.salesopp.activity.SalesOppDetailActivity;
import com.garsadex.pocket.salesopp.activity.SalesTargetPriceActivity;
import com.garsadex.pocket.salesopp.activity.SimilarOppActivity;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.search.activity.SearchMainActivity;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.widget.EditableLayout;
import com.garsadex.pocket.uin.widget.ItemLayout;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
 * Sales opportunities (salesopp): 张三 opens the opportunity list as the apps tab does, creates an
 * opportunity for one of his customers on the new-opportunity screen (64/7 stores it on the server
 * stand-in), the list shows it, and on its edit screen he moves it on to the next stage (64/6).
 * Also the similar-opportunity rule of creating and the screen's required stage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class SalesOppJobTest {
    /**
     * Set only when this class starts its own server, so stopServer closes the server and clears
     * the property only in that case.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // If moa.server is already set, no server is started here. Otherwise a server is started
        // on port 0, and the port the OS picked is published as host:port for the app to reach.
        if (System.getProperty("moa.server") == null) {
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Leaves alone a moa.server property this class did not set.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void anOpportunityCreatedOnTheScreenIsStoredListedAndMovedToTheNextStage() throws Exception {
        // Each test logs in afresh; logIn returns the main activity, and the assertion below
        // treats null as a failed login.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // The returned id is the server's custmid, and it is only returned once the local DAO also
        // holds the customer, because the new-opportunity screen's picker result carries that id.
        long customerId = customer("星辰软件有限公司");
        SalesOppActivity list = openList(main);

        // Stage index 0 is the first entry of the stage dialog; the server record is then expected
        // to hold scstep 1.
        OppNewActivity screen = fill(list, "办公系统采购", customerId, 0);
        ((EditableLayout) screen.findViewById(R.id.el_opp_amount)).setValue("120000");
        // The save is asynchronous, so the next step polls the server store rather than the
        // screen.
        screen.findViewById(R.id.view_title_right).performClick();

        waitFor("the opportunity to be stored on the server", () -> stored("办公系统采购").size() == 1);
        PB_SalesChance c = stored("办公系统采购").get(0);
        // The stored record must point at the chosen customer, sit at step 1, and carry the amount
        // parsed from "120000". Its creator must be pid 20001, and that creator must be among its
        // followers.
        assertEquals(Long.valueOf(customerId), c.custmid);
        assertEquals(Integer.valueOf(1), c.scstep);
        assertEquals(120000d, c.scprice, 0.001);
        assertEquals(Long.valueOf(20001), c.create_pid);
        assertTrue("张三 does not follow it", c.followers.stream().anyMatch(f -> f.pid == 20001L));
        // next waits until the head of the started-activity queue is a SalesOppActivity and
        // removes it, so later next calls see what was started after it.
        next(SalesOppActivity.class); // the screen returns to the list
        // listed walks every adapter under the decor view and matches a SalesOpp by serverId equal
        // to the server's scid.
        waitFor("the open list to show it", () -> listed(list.getWindow().getDecorView(), c.scid) != null);

        // a list opened afresh asks the server for the page of 张三's opportunities
        SalesOppActivity fresh = openList(main);
        // Both conditions must hold at once, so the row alone is not enough; the customer's name
        // must also be resolved on the fresh list.
        waitFor("a new list to show it with its customer", () -> listed(fresh.getWindow().getDecorView(), c.scid) != null
                && AddressBookJobTest.shows(fresh, "星辰软件有限公司"));

        // the list's sort face: the drop-down shows the options the list hands over when it opens
        // (onLoad), and the chosen one (onItemSelected) names the face
        ViewGroup faces = (ViewGroup) filterBar(fresh.getWindow().getDecorView()).getChildAt(0);
        View sortFace = faces.getChildAt(faces.getChildCount() - 1);
        sortFace.performClick();
        idle();
        // The drop-down opens as a popup window, so its list is found through the latest popup the
        // shadow application recorded.
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_data);
        List<FilterItem> sorts = SalesOppOptions.getSortOptions();
        // Header and footer views are subtracted so the count is only option rows, which must
        // equal the options SalesOppOptions provides.
        assertEquals(sorts.size(), options.getCount() - options.getHeaderViewsCount() - options.getFooterViewsCount());
        // Adapter position header count + 1 is the second option, sorts.get(1). The view the
        // adapter builds is clicked, which runs that row's click listener.
        options.getAdapter().getView(options.getHeaderViewsCount() + 1, null, options).performClick();
        idle();
        // The face's label must now read the chosen option's toString.
        assertEquals(sorts.get(1).toString(), ((TextView) sortFace.findViewById(R.id.tv)).getText().toString());
        // the stage face (multiple choice) lists the synced stages the list hands over on onLoad
        faces.getChildAt(2).performClick();
        // The expected count comes from the synced stages. The popup may fill after opening, so
        // the count is polled rather than read once.
        final int stages = SalesOppOptions.getStageOptions(SalesStageService.getSalesStages()).size();
        final ListView stageList = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_data);
        waitFor("the stages in the drop-down", () -> stageList.getCount() - stageList.getHeaderViewsCount()
                - stageList.getFooterViewsCount() == stages);

        // the next stage, on the edit screen reached from the opportunity's detail
        AppRouter.SalesOppIntents.startSalesOppDetail(fresh, c.scid, 1, true);
        Activity detail = Robolectric.buildActivity(SalesOppDetailActivity.class, next(SalesOppDetailActivity.class)).setup().get();
        detail.findViewById(R.id.view_title_right).performClick();
        final OppEditActivity edit = Robolectric.buildActivity(OppEditActivity.class, next(OppEditActivity.class)).setup().get();
        // the opportunity is read first, its customer after it (from the stand-in when the app lacks it)
        waitFor("the edit screen to load the opportunity and its customer", () ->
                "办公系统采购".equals(((EditableLayout) edit.findViewById(R.id.el_opp_name)).getValueTrim())
                        && AppStartTest.hasText(edit.findViewById(R.id.tl_opp_customer), "星辰软件有限公司"));
        // Index 1 in the edit screen's stage dialog moves the opportunity to step 2, which the
        // server check below expects.
        chooseStage(edit, R.id.tl_opp_stage, 1);
        edit.findViewById(R.id.view_title_right).performClick();
        waitFor("the new stage on the server", () -> stored("办公系统采购").get(0).scstep == 2);
        // One update after creation leaves the server's version at 2.
        assertEquals(Long.valueOf(2), stored("办公系统采购").get(0).version);
        waitFor("the edit screen to close", edit::isFinishing);
        // Checked only after the screen closes, so the local copy must also carry step 2 by then.
        assertEquals(2, SalesStageService.getLocalOpp(c.scid).salesStep);
    }

    /** A second opportunity of the same name for the same customer opens the similar-opportunity screen instead. */
    @Test
    public void aSecondOpportunityOfTheSameNameForTheCustomerIsShownAsSimilar() throws Exception {
        // Same login as the other tests; the main screen must open before any opportunity is made.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long customerId = customer("远山建材有限公司");
        SalesOppActivity list = openList(main);
        // Stage index 2 is chosen; no amount field is filled for this opportunity.
        fill(list, "仓库改造", customerId, 2).findViewById(R.id.view_title_right).performClick();
        next(SalesOppActivity.class);
        // saved without an amount: its row shows none, not -1.00
        waitFor("the list to show it", () -> stored("仓库改造").size() == 1
                && listed(list.getWindow().getDecorView(), stored("仓库改造").get(0).scid) != null);
        // laidOut forces a layout of the list so findText sees the rows; a null result means no
        // row text reads "-1.00".
        assertNull("the row shows an amount of -1.00", AddressBookJobTest.findText(AddressBookJobTest.laidOut(list), "-1.00"));
        // A second form with the same name and customer as the saved one.
        fill(list, "仓库改造", customerId, 2).findViewById(R.id.view_title_right).performClick();
        // The started SimilarOppActivity carries exactly one similar entry, the opportunity saved
        // above.
        assertEquals(1, next(SimilarOppActivity.class).getParcelableArrayListExtra("extra_similar_vos").size());
        // The server still holds one opportunity of this name, so the second form created nothing.
        assertEquals(1, stored("仓库改造").size());
    }

    /** Without a stage the screen says so and sends nothing. */
    @Test
    public void anOpportunityWithoutAStageIsRefusedOnTheScreen() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long customerId = customer("青禾农业有限公司");
        // Stage -1 makes fill skip chooseStage, leaving the stage unset.
        OppNewActivity screen = fill(openList(main), "灌溉设备", customerId, -1);
        screen.findViewById(R.id.view_title_right).performClick();
        idle();
        String message = screen.getString(R.string.opp_stage_required);
        // dialogShows checks that a shown dialog carries the required-stage message text.
        assertTrue("the screen did not say: " + message, dialogShows(message));
        // A 300 ms pause gives any request that was sent time to reach the server before the store
        // is checked for nothing.
        Thread.sleep(300);
        assertEquals(0, stored("灌溉设备").size());
        // The form must stay open after the refusal.
        assertFalse(screen.isFinishing());
    }

    /** A stage added in 管理 → 销售阶段设置 is kept on the server and offered on the new-opportunity screen. */
    @Test
    public void aStageSavedInTheStageSettingsIsOfferedOnANewOpportunity() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long customerId = customer("云帆物流有限公司");
        SalesOppActivity list = openList(main);
        // the title's 管理 shows for the administrator and opens 商机管理员, whose 销售阶段设置 row opens the settings
        final View manage = list.findViewById(R.id.view_title_right2);
        waitFor("管理 in the title", () -> manage.getVisibility() == View.VISIBLE && AppStartTest.hasText(manage, "管理"));
        manage.performClick();
        Activity manager = Robolectric.buildActivity(SalesPermissionActivity.class, next(SalesPermissionActivity.class)).setup().get();
        // AclJobTest.usableRow finds the 销售阶段设置 row on the manager screen; tapping it starts the
        // settings screen.
        AclJobTest.usableRow(manager, "销售阶段设置").performClick();
        SetSalesActivity settings = Robolectric.buildActivity(SetSalesActivity.class, next(SetSalesActivity.class)).setup().get();
        // Tapping the add-stage text appends a new stage item to the editable container.
        AddressBookJobTest.findText(AddressBookJobTest.laidOut(settings), settings.getString(R.string.add_sales_step)).performClick();
        ViewGroup items = (ViewGroup) settings.findViewById(R.id.linear_self_edit_container);
        ((SetSalesItem) items.getChildAt(items.getChildCount() - 2)).getEditView().setText("样品试用");
        settings.findViewById(R.id.view_title_right).performClick();
        // Waits on SalesStageService rather than the server store, so the app's own stage list
        // must hold the new stage.
        waitFor("the stage on the server", () -> SalesStageService.getSalesStages().stream().anyMatch(st -> "样品试用".equals(st.name)));
        waitFor("the settings to close", settings::isFinishing);

        OppNewActivity screen = fill(list, "冷链仓储", customerId, -1);
        screen.findViewById(R.id.tl_opp_stage).performClick();
        idle();
        // The stage item opens an AlertDialog, and its ListView holds the offered stages.
        ListView offered = ShadowAlertDialog.getLatestAlertDialog().getListView();
        boolean found = false;
        for (int i = 0; i < offered.getAdapter().getCount(); i++) {
            // startsWith is used because an offered row's text may hold more than the stage name
            // alone.
            found |= offered.getAdapter().getItem(i).toString().startsWith("样品试用");
        }
        assertTrue("the new stage is not offered", found);
    }

    /** The sales-opportunity search (as SearchLauncher opens it) finds two opportunities by a word of their names; a row names its customer. */
    @Test
    public void theSearchFindsOpportunitiesByAWordOfTheirNames() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long customerId = customer("智慧城科技有限公司");
        openList(main);
        // Two names share the word 园区 and the third does not, so the search must return exactly
        // the first two.
        create("智慧园区一期", customerId);
        create("智慧园区二期", customerId);
        create("办公家具", customerId);
        // Opens the search as SearchLauncher does for the sales-opportunity type.
        SearchLauncher.startSearch(main, SearchType.SALES_OPP, null);
        final Activity search = Robolectric.buildActivity(SearchMainActivity.class, next(SearchMainActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.edit_search_input)).setText("园区");
        waitFor("both opportunities listed", () -> AddressBookJobTest.shows(search, "智慧园区一期")
                && AddressBookJobTest.shows(search, "智慧园区二期"));
        assertFalse(AddressBookJobTest.shows(search, "办公家具"));
        View row = AddressBookJobTest.findText(AddressBookJobTest.laidOut(search), "智慧园区一期");
        // Climbs from the matched text to the direct child of the RecyclerView, the whole row, so
        // the customer name is looked for inside that row only.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        assertNotNull("the row does not name its customer", AddressBookJobTest.findText(row, "智慧城科技有限公司"));

        // a colleague's follow-up on it; the row opens its detail (the phone's copy gone): its record and its history
        long first = stored("智慧园区一期").get(0).scid;
        com.garsadex.pocket.legwork.pojo.ComRecord record = new com.garsadex.pocket.legwork.pojo.ComRecord();
        record.setCustomerServerId(customerId);
        record.setSalesOppServerId(first);
        record.setContent("现场演示已约");
        // The follow-up is sent with a callback that ignores its answer; the detail wait below is
        // what proves it arrived.
        com.garsadex.pocket.legwork.permission2.ComRecordFetcher.createComRecord(record, new Callback() {
            public <T> void deliver(CallbackInfo<T> info) {
            }
        });
        // The local copy is deleted so the detail must load the opportunity from the server.
        com.garsadex.pocket.salesopp.dao.SalesOppDao.getInstance().deleteByServerId(SalesOpp.class, first);
        row.performClick();
        final Activity detail = Robolectric.buildActivity(SalesOppDetailActivity.class, next(SalesOppDetailActivity.class)).setup().get();
        // The detail must show both the follow-up content and the history line that add_field
        // builds from the sc_name label and the opportunity's name.
        waitFor("the detail to show its follow-up and its creation", () -> AddressBookJobTest.shows(detail, "现场演示已约")
                && AddressBookJobTest.shows(detail, detail.getString(R.string.add_field, detail.getString(R.string.sc_name) + ": 智慧园区一期")));
        assertFalse(detail.isFinishing());
    }

    /** An opportunity deleted (on the web console) is listed under 已删除的销售机会 and is back in the list after 恢复. */
    @Test
    public void aDeletedOpportunityIsListedAndBackInTheListAfterRestoring() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        long customerId = customer("松木家居有限公司");
        openList(main);
        final long scid = create("展厅翻新", customerId);
        // Deletes directly in the server store as pid 20001 with a reason; that reason text is
        // what the deleted list is then checked to show.
        assertTrue(SalesOppHandlers.delete(server.store(), scid, 20001, "客户取消"));

        // The deleted list is built without an Intent, as a plain launch.
        final Activity deleted = Robolectric.buildActivity(DeletedSalesListActivity.class).setup().get();
        waitFor("the deleted opportunity listed", () -> AddressBookJobTest.shows(deleted, "客户取消"));
        // Tapping the row opens a choice dialog, and its second item (index 1) starts the restore
        // screen.
        AddressBookJobTest.tapRow(deleted, "展厅翻新");
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(1).performClick();
        final Activity restore = Robolectric.buildActivity(RestoreSalesActivity.class, next(RestoreSalesActivity.class)).setup().get();
        ((PublicUnModifyPermissionView) restore.findViewById(R.id.public_ll)).getBtn().performClick();
        waitFor("the restore screen to close", restore::isFinishing);
        final SalesOppActivity fresh = openList(main);
        // A list opened after the restore must hold a row with the same server id again.
        waitFor("the list to show it again", () -> listed(fresh.getWindow().getDecorView(), scid) != null);
    }

    /** 张三 sets 李四's targets of the year and of next year; reopened, the screen shows the month's target from the server. */
    @Test
    public void aMonthsTargetForAColleagueIsKeptAfterReopening() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        // The year comes from the device calendar, so the test holds for whatever year it runs in.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        final Activity targets = targetScreen(main, year);
        // The month fields are tagged 0 to 11. Tag 2, March, gets 56000, so it differs from the
        // other months' 10000 and cannot be matched by chance.
        for (int month = 0; month < 12; month++) {
            ((EditableLayout) targets.findViewById(R.id.fragment_container).findViewWithTag(month)).setValue(month == 2 ? "56000" : "10000");
        }
        // The first tap on the title's right view moves to the next step, and the second, after
        // idling, submits.
        targets.findViewById(R.id.view_title_right).performClick(); // 下一步
        idle();
        targets.findViewById(R.id.view_title_right).performClick(); // 完成
        waitFor("the targets screen to close", targets::isFinishing);

        final Activity again = targetScreen(main, year);
        // The shown value may carry thousands separators and a .00 tail; both are stripped, so
        // "56,000.00" compares as "56000".
        waitFor("March's target shown again", () -> "56000".equals(((EditableLayout) again.findViewById(R.id.fragment_container)
                .findViewWithTag(2)).getValue().replace(",", "").replace(".00", "")));

        // Next year's targets, on the screen opened for next year, are asked for with that year.
        final Activity coming = targetScreen(main, year + 1);
        for (int month = 0; month < 12; month++) {
            ((EditableLayout) coming.findViewById(R.id.fragment_container).findViewWithTag(month)).setValue("20000");
        }
        coming.findViewById(R.id.view_title_right).performClick(); // 下一步
        idle();
        coming.findViewById(R.id.view_title_right).performClick(); // 完成
        waitFor("the targets screen to close", coming::isFinishing);
        final Activity comingAgain = targetScreen(main, year + 1);
        // Reopened for next year, March must show the 20000 saved for that year, not this year's
        // 56000.
        waitFor("next year's target shown again", () -> "20000".equals(((EditableLayout) comingAgain.findViewById(R.id.fragment_container)
                .findViewWithTag(2)).getValue().replace(",", "").replace(".00", "")));
    }

    // ---------------------------------------------------------------- helpers

    /** 业绩目标 for 李四 in the year, as IntentManager's startSalesTargetPrice opens it, once loaded. */
    private static Activity targetScreen(Activity main, int year) throws Exception {
        // The screen is opened for pid 20002 with the year and a display name in the extras.
        Intent intent = new Intent(main, SalesTargetPriceActivity.class).putExtra("key_pid", 20002L)
                .putExtra("key_year", year).putExtra("key_name", "李四");
        final Activity screen = Robolectric.buildActivity(SalesTargetPriceActivity.class, intent).setup().get();
        // txt_null_fresh turning INVISIBLE is taken as the sign that the targets have loaded.
        waitFor("the targets loaded", () -> screen.findViewById(R.id.txt_null_fresh).getVisibility() == View.INVISIBLE);
        return screen;
    }

    /** An opportunity of 张三's for the customer at the first stage, created as the new-opportunity screen does. */
    private static long create(String name, long customerId) throws Exception {
        // Built as the new-opportunity screen would build it, at step 1 with the stage
        // SalesStageService gives for type 1.
        SalesOpp opp = new SalesOpp();
        opp.content = name;
        opp.custSid = customerId;
        opp.salesStep = 1;
        opp.stage = SalesStageService.getStageByType(1);
        // Passes no callback; the wait below polls the server store for the name instead. That
        // wait is also why names passed here must not already exist there.
        SalesStageService.createOpp(opp, true, null);
        waitFor("the opportunity " + name, () -> stored(name).size() == 1);
        return stored(name).get(0).scid;
    }

    /** The list as the apps tab opens it (servertype 64), once the stages synced at login are kept. */
    static SalesOppActivity openList(Activity main) throws Exception {
        // The list and the new-opportunity screen need the stage list, so the wait runs until the
        // stages synced at login are non-empty.
        waitFor("the sales stages synced at login", () -> SalesStageService.getSalesStages() != null
                && !SalesStageService.getSalesStages().isEmpty());
        Intent intent = new Intent(main, SalesOppActivity.class);
        return Robolectric.buildActivity(SalesOppActivity.class, intent).setup().get();
    }

    /** The new-opportunity screen from the list's add button, with name, customer (from the picker) and stage (unless -1). */
    static OppNewActivity fill(SalesOppActivity list, String name, final long customerId, int stage) throws Exception {
        // The list's title-right view is its add button, and it starts the new-opportunity screen.
        list.findViewById(R.id.view_title_right).performClick();
        final OppNewActivity screen = Robolectric.buildActivity(OppNewActivity.class, next(OppNewActivity.class)).setup().get();
        ((EditableLayout) screen.findViewById(R.id.el_opp_name)).setValue(name);
        screen.findViewById(R.id.tl_opp_customer).performClick();
        // getNextStartedActivity removes the picker Intent from the queue, so a later next call
        // does not see it.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the customer picker was not started", picker);
        // Answers the picker as it would, with RESULT_OK and the chosen customer's server id.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_customer_sid_selected", customerId));
        // The customer item stores the id as its extra once the screen has handled the result, so
        // the wait polls for that.
        waitFor("the customer to be filled in", () ->
                Long.valueOf(customerId).equals(((ItemLayout) screen.findViewById(R.id.tl_opp_customer)).getExtra()));
        if (stage >= 0) {
            chooseStage(screen, R.id.tl_opp_stage, stage);
        }
        return screen;
    }

    /** The shown filter bar under v, or null. */
    private static FilterBar filterBar(View v) {
        // isShown skips bars that are not visible, so a hidden FilterBar earlier in the tree is
        // passed over.
        if (v instanceof FilterBar && v.isShown()) {
            return (FilterBar) v;
        }
        // Depth-first over the children, returning the first shown bar found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            FilterBar bar = filterBar(((ViewGroup) v).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    /** The next screen started, once it is one of the class. */
    private static Intent next(final Class<?> cls) throws Exception {
        // Peeks rather than takes, so an Intent of another class is not consumed while waiting. An
        // unconsumed Intent of another class at the head of the queue keeps the wait going until
        // it times out.
        waitFor(cls.getSimpleName() + " to be started", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && classOf(next) == cls;
        });
        // Only after the peek matches is the Intent removed from the queue and returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the stage item and picks the stage at index in the list it shows. */
    private static void chooseStage(Activity screen, int itemId, int index) {
        screen.findViewById(itemId).performClick();
        idle();
        // The stage item opens an AlertDialog; clickOnItem picks the row at the given index as a
        // user tap would.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no stage list shown", dialog);
        shadowOf(dialog).clickOnItem(index);
        idle();
    }

    /** A customer of 张三's, created as the new-customer screen does and kept on the phone. */
    private static long customer(final String name) throws Exception {
        // compareAndSet keeps only the first answer delivered, so a later delivery cannot replace
        // it.
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        Customer c = new Customer();
        c.name = name;
        // The customer lists pid 20001 as its contact.
        c.contactIds = new ArrayList<Long>(java.util.Collections.singletonList(20001L));
        c.contacts = new ArrayList<Customer.CusContact>();
        CustomerService.createCustomer(c, false, new Callback() {
            public <T> void deliver(CallbackInfo<T> info) {
                answer.compareAndSet(null, info);
            }
        });
        waitFor("the customer", () -> answer.get() != null);
        // The error code is put in the message so a failed creation shows why.
        assertFalse("customer not created: " + answer.get().errorCode, answer.get().error);
        // The newest customer is taken as the last entry in the server store, and its name is
        // checked to prove it is the one just made.
        List<PB_Customer> all = server.store().customers();
        final long id = all.get(all.size() - 1).custmid;
        assertEquals(name, all.get(all.size() - 1).name);
        // The id is returned only after the phone's DAO also holds the customer.
        waitFor("the customer kept on the phone", () -> CustomerDaoImpl.INSTANCE.findById(id) != null);
        return id;
    }

    private static List<PB_SalesChance> stored(String name) throws Exception {
        // Filters every opportunity in the server store by scname and returns all matches, so
        // size() counts duplicates of the same name.
        return SalesOppHandlers.opportunities(server.store()).stream().filter(c -> name.equals(c.scname))
                .collect(java.util.stream.Collectors.toList());
    }

    /** The row of the opportunity in the lists under v, or null. */
    private static SalesOpp listed(View v, long scid) {
        // An AdapterView is matched through its adapter's items rather than its child views, so
        // rows not yet laid out still count.
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof SalesOpp && ((SalesOpp) item).serverId == scid) {
                    return (SalesOpp) item;
                }
            }
        }
        // Any view group, adapter view or not, is then searched depth-first, so nested lists are
        // found too.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SalesOpp found = listed(((ViewGroup) v).getChildAt(i), scid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 20000 ms deadline. The loop also stops as soon as AppStartTest records a crash.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && AppStartTest.crash == null) {
            // Idling before each poll runs the main-looper work the condition depends on; there
            // are 50 ms sleeps between polls.
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // Checked first so that a crash is reported as the cause rather than as a timeout.
        assertNull("crash while waiting for " + what, AppStartTest.crash);
        throw new AssertionError("timed out waiting for " + what);
    }
}
