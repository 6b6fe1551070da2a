/*
 * Robolectric end-to-end tests of the field-visit (legwork) screens, run against a MoaServer
 * started on a free local port from a JSON data file, whose store the tests read directly to check
 * what the app sent, edited or deleted. The server is static and the methods run in name order, so
 * the settings the first test switches on are still in the store when the second runs. Screens are
 * opened by taking each intent an activity started from its Robolectric shadow and building that
 * activity with setup(). Background work is awaited with waitFor and waitUntil, which run idle()
 * and poll until a condition holds or time runs out. Helpers create visits through
 * LegWorkRepository directly, simulate GPS fixes and search view trees and list adapters.
 */
package com.garsadex.pocket;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.garsadex.moaserver.ChatHandlers;
import com.garsadex.moaserver.LegworkHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.activity.transform.TransformChatActivity;
import com.garsadex.pocket.acl.activity.LegWrkPermissionActivity;
import com.garsadex.pocket.acl.activity.SetLocationActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.customer.activity.CustomerListSelectActivity;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.activity.LegWrkCopyToActvity;
import com.garsadex.pocket.legwork.activity.LegWrkDetailActivity;
import com.garsadex.pocket.legwork.activity.LegWrkMainListActivity;
import com.garsadex.pocket.legwork.activity.LegWrkVisitListActivity;
import com.garsadex.pocket.legwork.activity.LegwrkCopyToListActivity;
import com.garsadex.pocket.legwork.activity.LegwrkCustomersActivity;
import com.garsadex.pocket.legwork.activity.LegwrkMapModelActivity;
import com.garsadex.pocket.legwork.activity.LegwrkPersonalActivity;
import com.garsadex.pocket.legwork.activity.LegwrkStatisticsActivity;
import com.garsadex.pocket.legwork.activity.NewLegworkActivity;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.main.activity.UriJumpHandler;
import com.garsadex.pocket.map.CrmMarkerVo;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.subscribe.func.ReportMainActivity;
import com.garsadex.pocket.subscribe.func.legwork_report.LegWrkReportActivity;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.protobuf.PB_Legwork;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.service.ContactService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Field visits (legwork, server type 55): 张三 opens 客户拜访 from the apps tab, starts a new visit,
 * the screen takes a location fix and the server time, he writes the summary and signs the visit
 * in at a customer (whose place he keeps as the visit's); the server stand-in stores it and the visit
 * list shows it as sent; he then edits its summary from its detail's menu, and the stand-in keeps the
 * edit, logged with its customer's place; as administrator he sets two locations
 * per visit (定位设置).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LegworkJobTest {
    /**
     * Latitude of every simulated fix and of every visit the second test creates directly; stored
     * positions are compared with it to within 1e-9. The second test's customer sits 0.001 further
     * north and east (39.9160, 116.4050), so a map marker at the customer's place can be told
     * apart from the fix.
     */
    private static final double LAT = 39.9150;
    private static final double LON = 116.4040;
    /**
     * Shared by both tests and the helpers; its store() is read directly to check what the app
     * sent.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; server.port() reports the one actually bound.
        // The data file path is resolved against the working directory the tests run in.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // The bound address goes into the moa.server system property, and stopServer clears it so
        // it does not carry over into later test classes.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // The server is closed before the property that names its address is removed.
        server.close();
        System.clearProperty("moa.server");
    }

    /**
     * One login for the whole job: first the screen's rules (no submit before the location is
     * known, none without a summary: nothing sent), then the visit.
     */
    @Test
    public void aVisitSignedInAtALocationIsStoredAndListedAsSent() throws Exception {
        // Logs in as account 13800000001, whose visits are stored under uid 20001 in the checks
        // below.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // Granted and enabled before the new-visit screen opens; the returned manager is kept so a
        // fix can be fed to it later.
        LocationManager locations = allowLocation();
        // The nanoTime suffix makes the summary unique to this run, so text searches in
        // attachments and rows can only match this visit.
        final String summary = "拜访客户, 洽谈续约 " + System.nanoTime();

        final LegWrkMainListActivity list = openFromAppsTab(main, "客户拜访", LegWrkMainListActivity.class);
        final View noData = list.findViewById(R.id.txt_no_data);
        // A visible no-data view means the first load has finished with no visits for this user.
        // The null check makes a missing view time out with a message instead of throwing.
        waitUntil("the visit list's first load", new Callable<Boolean>() {
            public Boolean call() {
                return noData != null && noData.getVisibility() == View.VISIBLE;
            }
        });

        // the title bar's add button: a new visit (the company locates once per visit)
        list.findViewById(R.id.view_title_right).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be taken only once.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the add button opened nothing", intent);
        assertEquals(NewLegworkActivity.class, classOf(intent));
        final NewLegworkActivity create = Robolectric.buildActivity(NewLegworkActivity.class, intent).setup().get();
        idle();
        for (String row : new String[]{"拜访客户", "下次回访", "保存草稿"}) {
            AclJobTest.usableRow(create, row);
        }

        ((EditText) create.findViewById(R.id.et_visited_summary)).setText(summary);
        // First submit, made with a summary but before any fix: the screen must refuse it and show
        // the locating hint.
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        assertTrue("no locating hint", toastShows(create.getString(R.string.please_wait_while_locating)));

        // The shadow manager hands this fix to the listeners the screen registered. The screen
        // then shows the time it fetched and the place.
        shadowOf(locations).simulateLocation(fix(LAT, LON));
        final TextView position = (TextView) create.findViewById(R.id.tv_position);
        waitUntil("the screen to show the visit's time and place", new Callable<Boolean>() {
            public Boolean call() {
                // The position text must begin with a two-digit month-day, a space and a two-digit
                // hour:minute; anything may follow, such as the place name.
                return position.getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d.*");
            }
        });

        ((EditText) create.findViewById(R.id.et_visited_summary)).setText("  ");
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        assertTrue("no summary hint", toastShows(create.getString(R.string.please_enter_summary_or_voice)));
        // Neither refused submit may reach the server: uid 20001 still has no stored visit.
        assertEquals("a visit was sent too early", 0, own(20001));

        // 拜访客户: a customer without a place; sent, 是 keeps the visit's place as the customer's
        final long custmid = ContractJobTest.createCustomer(server, "远山建材有限公司");
        create.findViewById(R.id.tinf_cus_visited).performClick();
        Intent chooser = shadowOf(create).getNextStartedActivity();
        assertEquals(CustomerListSelectActivity.class, classOf(chooser));
        // Plays back the customer chooser's answer, carrying the selected customer's server id, as
        // if the chooser had returned RESULT_OK.
        shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("extra_customer_sid_selected", custmid));
        waitUntil("the visit does not name the customer",
                () -> hasText(create.findViewById(R.id.tinf_cus_visited), "远山建材有限公司"));
        ((EditText) create.findViewById(R.id.et_visited_summary)).setText(summary);
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        // Pressing the positive button of the dialog shown on submit keeps the visit's place as
        // the customer's, which the edit check further down relies on.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // Polls the store until a visit of uid 20001 appears; returning null keeps the wait going.
        PB_Legwork stored = waitFor("the server stand-in stored no visit", new Callable<PB_Legwork>() {
            public PB_Legwork call() throws Exception {
                for (PB_Legwork lw : LegworkHandlers.legworks(server.store())) {
                    if (lw.uid == 20001) {
                        return lw;
                    }
                }
                return null;
            }
        });
        assertEquals(Long.valueOf(20001), stored.uid);
        assertEquals(Long.valueOf(custmid), stored.customer_id);
        assertEquals(LAT, stored.pos.lat, 1e-9);
        assertEquals(LON, stored.pos.lon, 1e-9);
        // lwtime is in milliseconds and must lie within 60000 ms of now, as the screen's time
        // comes from the server and not from a value the test chose.
        assertTrue("the visit time is not the server's", Math.abs(System.currentTimeMillis() - stored.lwtime) < 60000);
        assertTrue("the summary was not sent", hasAttachmentText(stored, summary));
        // Checked only after the store holds the visit, as the screen finishes after the send
        // succeeds.
        assertTrue("the new-visit screen stayed open", create.isFinishing());

        // the screen returns to the visit list, which shows the visit as sent with the server's id
        Intent back = shadowOf(create).getNextStartedActivity();
        assertNotNull("the new-visit screen did not return to the list", back);
        assertEquals(LegWrkMainListActivity.class, classOf(back));
        LegWrkMainListActivity shown = Robolectric.buildActivity(LegWrkMainListActivity.class, back).setup().get();
        final ListView listView = ((FreePullListView) shown.findViewById(R.id.pull)).getRefreshableView();
        final long lwid = stored.lwid;
        // A one-element array lets the anonymous Callable pass the found row index back out.
        final int[] row = {-1};
        waitUntil("the visit list does not show the visit as sent", new Callable<Boolean>() {
            public Boolean call() {
                // rows() returns the unwrapped adapter, so i is an adapter index and not a
                // ListView position that counts headers.
                LegWrkMainListActivity.LegWrkListAdapter adapter = rows(listView);
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    LegWorkVo item = adapter.getLegWork(i);
                    // The row must carry the id the server gave the visit and a SUCCESS send
                    // status. A row still sending or failed keeps the wait going.
                    if (item.serverId == lwid && item.sendStatus == SendStatus.SUCCESS) {
                        row[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // getView with a null convertView builds a fresh row view, whose text is searched for the
        // summary.
        assertTrue("the visit's row does not show its summary",
                hasText(rows(listView).getView(row[0], null, listView), summary));
        // Exactly one stored visit: the refused submits and the accepted one did not store a
        // duplicate.
        assertEquals(1, own(20001));

        // the visit's row opens its detail; its menu's 编辑 changes the summary: the stand-in keeps
        // it (version 2, the time and place as signed) and the detail shows it
        listView.performItemClick(null, row[0] + listView.getHeaderViewsCount(), 0);
        Intent detailIntent = shadowOf(shown).getNextStartedActivity();
        assertNotNull("the visit's row opened nothing", detailIntent);
        assertEquals(LegWrkDetailActivity.class, classOf(detailIntent));
        final LegWrkDetailActivity detail = Robolectric.buildActivity(LegWrkDetailActivity.class, detailIntent).setup().get();
        waitUntil("the detail does not show the summary",
                () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(detail), summary) != null);
        detail.findViewById(R.id.view_title_right).performClick();
        idle();
        // The application shadow records the last popup window shown; the detail's menu is
        // expected to be that one.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the detail's button showed no menu", menu);
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_string_list_popup_items)).getChildAt(1).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        assertNotNull("编辑 opened nothing", editIntent);
        assertEquals(NewLegworkActivity.class, classOf(editIntent));
        final NewLegworkActivity edit = Robolectric.buildActivity(NewLegworkActivity.class, editIntent).setup().get();
        final EditText words = (EditText) edit.findViewById(R.id.et_visited_summary);
        // the visit is read in the background, then its customer: both shown before 完成
        waitUntil("the edit screen does not show the summary and customer", () -> summary.equals(words.getText().toString())
                && hasText(edit.findViewById(R.id.tinf_cus_visited), "远山建材有限公司"));
        final String edited = summary + " 已签续约合同";
        words.setText(edited);
        edit.findViewById(R.id.view_title_right).performClick();
        // The edit is recognised by the same lwid at version 2; version 1 is the original send.
        PB_Legwork changed = waitFor("the stand-in kept no edit", () -> {
            for (PB_Legwork lw : LegworkHandlers.legworks(server.store())) {
                if (lw.lwid == lwid && lw.ver == 2) {
                    return lw;
                }
            }
            return null;
        });
        assertTrue("the edited summary was not kept", hasAttachmentText(changed, edited));
        // The customer's place was set from the visit's, so its logged longitude is LON.
        // Concatenating the double gives "\"longtitude\":116.404", the text searched for in the
        // attachments.
        assertTrue("the visit has no log of its customer's place", hasAttachmentText(changed, "\"longtitude\":" + LON));
        // The edit keeps the original signing time and latitude rather than taking new ones.
        assertEquals(stored.lwtime, changed.lwtime);
        assertEquals(LAT, changed.pos.lat, 1e-9);
        waitUntil("the edit screen stayed open", edit::isFinishing);
        // Hands the detail a RESULT_OK for its edit request, after which it is expected to reload
        // and show the new summary.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitUntil("the detail does not show the edited summary",
                () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(detail), edited) != null);
        // the menu's 删除, confirmed: the stand-in holds the visit no more, the detail closes
        detail.findViewById(R.id.view_title_right).performClick();
        idle();
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_string_list_popup_items)).getChildAt(2).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // Passes once no stored visit carries the deleted lwid.
        waitUntil("the stand-in kept the deleted visit", () -> LegworkHandlers.legworks(server.store()).stream().noneMatch(lw -> lw.lwid == lwid));
        waitUntil("the detail stayed open", detail::isFinishing);

        // 管理 → 外勤必须选择客户, switched on by him (an administrator): the stand-in keeps it
        list.findViewById(R.id.view_title_right2).performClick();
        LegWrkPermissionActivity manage = Robolectric.buildActivity(LegWrkPermissionActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The checkbox inside the 外勤必须选择客户 row; one click switches it on.
        manage.findViewById(R.id.tcnf_customer_vereist).findViewById(R.id.cb_check).performClick();
        waitUntil("the stand-in did not keep 外勤必须选择客户",
                () -> LegworkHandlers.config(server.store()).get("customer_required").getAsLong() == 1);

        // 管理 → 定位设置: 签到签退两次定位 chosen and 完成; opened again, it shows the kept mode
        manage.findViewById(R.id.location_setting).performClick();
        final SetLocationActivity mode = started(manage, SetLocationActivity.class);
        final TextImageNormalForm twice = (TextImageNormalForm) mode.findViewById(R.id.two_location);
        // Before any change the screen must show one location per visit: one_location checked and
        // two_location not.
        waitUntil("定位设置 shows no mode", () -> ((TextImageNormalForm) mode.findViewById(R.id.one_location)).isChecked()
                && !twice.isChecked());
        twice.performClick();
        // The title's right button is 完成; it saves the mode and closes the screen.
        mode.findViewById(R.id.view_title_right).performClick();
        waitUntil("定位设置 stayed open", mode::isFinishing);
        manage.findViewById(R.id.location_setting).performClick();
        // A freshly built screen reads the mode back, so its checks show what the server kept and
        // not state left in the closed screen.
        final SetLocationActivity again = started(manage, SetLocationActivity.class);
        waitUntil("定位设置 does not show two locations",
                () -> ((TextImageNormalForm) again.findViewById(R.id.two_location)).isChecked()
                        && !((TextImageNormalForm) again.findViewById(R.id.one_location)).isChecked());
    }

    /**
     * A visit is signed once: 王五's visit at a placed customer, sent again (the same signing time, as
     * a resend after a lost answer does), is refused as already there, and the stand-in keeps one.
     * 李四, who sees 销售部's visits, and 张三, the administrator, each find it under its day in 外勤查看
     * and open it; 张三's day map (bought) marks it at its customer's place; his 今日外勤 counts 1 for
     * 王五, whose row lists his visit. 张三's own visit's 转发 to 王五, who holds no legwork permit, shows
     * in 王五's chat with him as a visit, which opens its detail; 王五's 外勤 list shows his visit looked at by 2.
     */
    @Test
    public void theSameVisitSentAgainIsRefusedAndStoredOnce() throws Exception {
        // Marks the showLegworkOnMap feature as bought in the store, which the day list's map icon
        // checked below depends on.
        server.store().markBought("showLegworkOnMap");
        // Logs in as account 13800000003, whose visits are stored under uid 20003.
        assertNotNull(logIn(openLogin(), "13800000003", "ww123456"));
        final Callback.CallbackInfo<?> time = answer("the server time", cb -> LegWorkRepository.fetchServerTime(cb));
        // The server time, in milliseconds, is used as the signing time of both sends below, so
        // the second is an exact resend.
        long signed = (Long) time.data;
        // at a customer he creates with its place (as the new-customer screen's 定位 sends it)
        final Customer customer = new Customer();
        customer.name = "青松物流有限公司";
        // The customer's contact list holds 20003 himself.
        customer.contactIds = new ArrayList<Long>(Collections.singletonList(20003L));
        customer.contacts = new ArrayList<Customer.CusContact>();
        // The customer's place is 0.001 off the visit's fix in both axes, which lets the map check
        // tell the customer's place from the fix.
        customer.position = new MapPosition(LAT + 0.001, LON + 0.001, "青松物流仓库");
        assertFalse(answer("the customer's answer", cb -> CustomerService.createCustomer(customer, false, cb)).error);
        long custmid = 0;
        // Keeps the id of the last stored customer with this name; custmid stays 0 if none is
        // found.
        for (PB_Customer c : server.store().customers()) {
            custmid = customer.name.equals(c.name) ? c.custmid : custmid;
        }

        Callback.CallbackInfo<?> first = create(signed, custmid);
        assertFalse("the visit was refused: " + first.errorCode, first.error);
        Callback.CallbackInfo<?> again = create(signed, custmid);
        assertTrue(again.error);
        // The second send with the same signing time and customer is refused with
        // MERR_LEGWORK_RECORD_ALREALY_EXIST.
        assertEquals(ErrorCodes.MERR_LEGWORK_RECORD_ALREALY_EXIST, again.errorCode);

        int stored = 0;
        for (PB_Legwork lw : LegworkHandlers.legworks(server.store())) {
            // Counts only visits of uid 20003 at this signing time; each must carry the lwid the
            // first answer returned and copy only 20001.
            if (lw.uid == 20003 && lw.lwtime == signed) {
                stored++;
                assertEquals(first.data, lw.lwid);
                assertEquals("not copied to the fixed copy-to person", Collections.singletonList(20001L), lw.cc);
            }
        }
        assertEquals(1, stored);

        // his copy-to list shows the company's fixed copy-to person, 张三, as the stand-in answers him
        new Thread(() -> ContactService.loadContacts(Arrays.asList(20001L))).start();
        waitFor("张三 is not known", () -> ContactDaoImpl.INSTANCE.getContact(20001L));
        final LegwrkCopyToListActivity copyTo = Robolectric.buildActivity(LegwrkCopyToListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LegwrkCopyToListActivity.class)).setup().get();
        // The fixed copy-to person is shown in the list's header container, not among its rows.
        final View fixed = find(copyTo.getWindow().getDecorView(), FreeListView.class).getHeaderContainer();
        waitUntil("the copy-to list does not show 张三 as fixed", () -> hasText(fixed, "张三")
                && hasText(fixed, copyTo.getString(R.string.fix_copy_person)));

        // Account 13800000002 opens the visit first; the account 13800000001 opens it next and
        // stays logged in for the rest of the test.
        openOthersVisit("13800000002", "ls123456", (Long) first.data);
        final LegWrkVisitListActivity day = openOthersVisit("13800000001", "zs123456", (Long) first.data);
        // the day's map (bought): a marker for 王五's visit at its customer's place
        waitUntil("the day's list shows no map icon", () -> day.findViewById(R.id.map_icon).getVisibility() == View.VISIBLE);
        day.findViewById(R.id.map_icon).performClick();
        LegwrkMapModelActivity map = started(day, LegwrkMapModelActivity.class);
        shadowOf(allowLocation()).simulateLocation(fix(LAT, LON));
        final AMap shown = find(map.getWindow().getDecorView(), MapView.class).getMap();
        // A marker counts only if its object is a CrmMarkerVo for this visit placed at the
        // customer's latitude, LAT + 0.001, and not at the fix's.
        waitUntil("the map shows no marker for the visit", () -> shown.getMapScreenMarkers().stream().anyMatch(m ->
                m.getObject() instanceof CrmMarkerVo && ((CrmMarkerVo) m.getObject()).legworkId == (Long) first.data
                        && Math.abs(((CrmMarkerVo) m.getObject()).position.latitude - LAT - 0.001) < 1e-9));
        // 今日外勤 (the day's header): the day's count lists 王五 with his visit; his row, his visits
        TextView today = (TextView) day.findViewById(R.id.txt_header);
        assertEquals(day.getString(R.string.today_legwrk), today.getText().toString());
        today.performClick();
        LegwrkStatisticsActivity stats = started(day, LegwrkStatisticsActivity.class);
        final ListView statList = find(stats.getWindow().getDecorView(), ListView.class);
        // Returns the index of the first row showing both the name and "1人"; returning null keeps
        // polling. The index comes from the ListView's own adapter, so it is used below without
        // adding headers back.
        int who = waitFor("the day's count does not list 王五", () -> {
            for (int i = 0; statList.getAdapter() != null && i < statList.getAdapter().getCount(); i++) {
                View v = statList.getAdapter().getView(i, null, statList);
                if (hasText(v, "王五") && hasText(v, "1人")) {
                    return i;
                }
            }
            return null;
        });
        // 统计客户 (the header's customer count): the empty text shows only while it lists no customer
        stats.findViewById(R.id.txt_customer_person_number).performClick();
        final LegwrkCustomersActivity visited = started(stats, LegwrkCustomersActivity.class);
        final ListView visitedList = find(visited.getWindow().getDecorView(), ListView.class);
        // The two sides must differ: either the adapter has more entries than headers and the
        // empty text is hidden, or it has none beyond them and the empty text shows.
        waitUntil("统计客户 shows the empty text over its customers, or none for none", () -> (visitedList.getAdapter().getCount()
                > visitedList.getHeaderViewsCount()) != (visited.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE));
        statList.performItemClick(null, who, 0);
        final LegwrkPersonalActivity his = started(stats, LegwrkPersonalActivity.class);
        final ListView hisList = find(his.getWindow().getDecorView(), ListView.class);
        waitUntil("王五's visits do not list his visit", () -> {
            // The cast assumes the ListView wraps its adapter with headers; a null adapter keeps
            // the wait going.
            ListAdapter a = hisList.getAdapter() == null ? null : ((HeaderViewListAdapter) hisList.getAdapter()).getWrappedAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (((LegwrkPersonalActivity.LegwrkPersonalAdapter) a).getLegWork(i).serverId == (Long) first.data) {
                    return true;
                }
            }
            return false;
        });
        // 通讯录 → 报表 → 外勤统计 (订阅号 12, his from the start): the day's row counts 王五's visit
        SubscribeIntentManager.openReportMain(his);
        ReportMainActivity reports = started(his, ReportMainActivity.class);
        SubscribeJobTest.tapAccount(reports, "外勤统计");
        final LegWrkReportActivity report = started(reports, LegWrkReportActivity.class);
        // The report must show the number_legwrk text formatted with "1".
        waitUntil("外勤统计 does not count 王五's visit", () -> hasText(AddressBookJobTest.laidOut(report),
                report.getString(R.string.number_legwrk, "1")));

        // 张三's own visit, from his 外勤 list: its menu 转发 → 创建新聊天 → 王五 (no legwork permit), confirmed
        Callback.CallbackInfo<?> his2 = create(signed, custmid);
        assertFalse("张三's visit was refused: " + his2.errorCode, his2.error);
        // Opens the 外勤 list through the "legwork" jump, taking the intent from the report screen's
        // shadow.
        UriJumpHandler.jumpTo(report, "legwork");
        LegWrkMainListActivity zs = Robolectric.buildActivity(LegWrkMainListActivity.class,
                shadowOf(report).getNextStartedActivity()).setup().get();
        final ListView zsView = ((FreePullListView) zs.findViewById(R.id.pull)).getRefreshableView();
        int zsRow = waitFor("张三's 外勤 list does not show his visit", () -> {
            LegWrkMainListActivity.LegWrkListAdapter adapter = rows(zsView);
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getLegWork(i).serverId == (Long) his2.data) {
                    return i;
                }
            }
            return null;
        });
        // Adds the header count because zsRow is an index into the unwrapped adapter.
        zsView.performItemClick(null, zsRow + zsView.getHeaderViewsCount(), 0);
        final LegWrkDetailActivity mine = started(zs, LegWrkDetailActivity.class);
        // The menu button counts only once visible and the detail names its sender, which shows
        // the visit has loaded.
        waitUntil("his detail shows no menu", () -> mine.findViewById(R.id.view_title_right).getVisibility() == View.VISIBLE
                && hasText(mine.getWindow().getDecorView(), "张三"));
        mine.findViewById(R.id.view_title_right).performClick();
        idle();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_string_list_popup_items)).getChildAt(0).performClick();
        Intent toForward = waitFor("转发 opened nothing", () -> shadowOf(mine).getNextStartedActivity());
        // The controller is kept so the chooser's answer can later be delivered as a new intent.
        ActivityController<TransformChatActivity> forward = Robolectric.buildActivity(TransformChatActivity.class, toForward).setup();
        forward.get().findViewById(R.id.create_new_chat).performClick();
        final Activity chooser = started(forward.get(), CommonChooseActivity.class);
        waitUntil("the chooser does not show the company", () -> AddressBookJobTest.shows(chooser, "示例贸易有限公司"));
        AddressBookJobTest.tapRow(chooser, "示例贸易有限公司");
        Intent in = shadowOf(chooser).getNextStartedActivity();
        final Activity members = Robolectric.buildActivity(classOf(in), in).setup().get();
        waitUntil("the company shows no 销售部", () -> AddressBookJobTest.shows(members, "销售部"));
        AddressBookJobTest.tapRow(members, "销售部");
        waitUntil("销售部 does not show 王五", () -> AddressBookJobTest.shows(members, "王五"));
        AddressBookJobTest.tapRow(members, "王五");
        // The member screen may close by itself after a single pick; otherwise its complete button
        // ends the choice.
        if (!members.isFinishing()) {
            members.findViewById(R.id.btn_complete).performClick();
        }
        idle();
        // Delivers the intent the application started after the choice to the open forward screen,
        // which then asks for confirmation.
        forward.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        Intent chatIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoaChatActivity.class, classOf(chatIntent));
        Robolectric.buildActivity(MoaChatActivity.class, chatIntent).setup();
        // At least one stored message between 20001 and 20003 shows the forward reached the
        // server.
        waitUntil("the forwarded visit did not reach the stand-in", () -> !ChatHandlers.userMessages(server, 20001, 20003).isEmpty());

        // 王五's 外勤 list: his visit, looked at by 李四 and 张三
        MoaApplication.getInstance2().logout();
        Activity main = logIn(openLogin(), "13800000003", "ww123456");
        UriJumpHandler.jumpTo(main, "legwork");
        LegWrkMainListActivity own = Robolectric.buildActivity(LegWrkMainListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView listView = ((FreePullListView) own.findViewById(R.id.pull)).getRefreshableView();
        // Waits until the visit's row shows "2" in its look counter, for the two accounts that
        // opened it. A row with another count returns null, so the wait goes on.
        int row = waitFor("the 外勤 list does not show 2 looked", () -> {
            LegWrkMainListActivity.LegWrkListAdapter adapter = rows(listView);
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getLegWork(i).serverId == (Long) first.data) {
                    TextView look = (TextView) adapter.getView(i, null, listView).findViewById(R.id.btn_look);
                    return "2".equals(look.getText().toString()) ? i : null;
                }
            }
            return null;
        });

        // 王五's chat with 张三 shows the visit, which opens its detail
        waitUntil("王五's messages show no chat with 张三", () -> AddressBookJobTest.shows(main, "张三"));
        AddressBookJobTest.tapRow(main, "张三");
        idle();
        final MoaChatActivity chat = Robolectric.buildActivity(MoaChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The card's text starts with the legwrk_record string, followed by the sender's name and
        // "于".
        final String card = chat.getString(R.string.legwrk_record) + " 张三 于 ";
        TextView visit = waitFor("the chat shows no visit", () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(chat), card));
        visit.performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(LegWrkDetailActivity.class, classOf(opened));
        // The card must open the forwarded visit, identified by its serverid extra; -1 is returned
        // when the extra is missing.
        assertEquals((long) (Long) his2.data, opened.getLongExtra("serverid", -1));
        final LegWrkDetailActivity itsDetail = Robolectric.buildActivity(LegWrkDetailActivity.class, opened).setup().get();
        waitUntil("the detail does not show 张三's visit", () -> hasText(itsDetail.getWindow().getDecorView(), "张三"));
    }

    /** The person logs in and opens 王五's visit: 外勤查看, its day's row, the visit, its detail. */
    private static LegWrkVisitListActivity openOthersVisit(String account, String password, long lwid) throws Exception {
        MoaApplication.getInstance2().logout();
        Activity main = logIn(openLogin(), account, password);
        AppRouter.PermissionIntents.startLegWrkCopyTo(main, 1, null);
        Intent copyIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LegWrkCopyToActvity.class, classOf(copyIntent));
        final LegWrkCopyToActvity days = Robolectric.buildActivity(LegWrkCopyToActvity.class, copyIntent).setup().get();
        final ListView dayList = find(days.getWindow().getDecorView(), ListView.class);
        // the rows (days, newest first) hold no item: the first row after the headers is today's
        int row = waitFor("the manager's list shows no day with the visit", new Callable<Integer>() {
            public Integer call() {
                // A row beyond the headers and footers means a day has loaded. For example, 1
                // header, 1 footer and a count of 3 returns position 1, today's row; a count of 2
                // returns null and the wait goes on.
                int headers = dayList.getHeaderViewsCount();
                return dayList.getAdapter() != null
                        && dayList.getAdapter().getCount() > headers + dayList.getFooterViewsCount() ? headers : null;
            }
        });
        dayList.performItemClick(null, row, 0);
        Intent visitsIntent = shadowOf(days).getNextStartedActivity();
        assertEquals(LegWrkVisitListActivity.class, classOf(visitsIntent));
        final LegWrkVisitListActivity visits = Robolectric.buildActivity(LegWrkVisitListActivity.class, visitsIntent).setup().get();
        final ListView visitList = find(visits.getWindow().getDecorView(), ListView.class);
        // its rows hold no item either: the day's first visit, tapped, opens 王五's
        int top = waitFor("the day's list shows no visit", new Callable<Integer>() {
            public Integer call() {
                int headers = visitList.getHeaderViewsCount();
                return visitList.getAdapter() != null
                        && visitList.getAdapter().getCount() > headers + visitList.getFooterViewsCount() ? headers : null;
            }
        });
        // The day's first visit is taken to be 王五's; this check and the serverid check below fail
        // otherwise.
        assertTrue("the visit's row does not name 王五", hasText(visitList.getAdapter().getView(top, null, visitList), "王五"));
        visitList.performItemClick(null, top, 0);
        Intent detail = shadowOf(visits).getNextStartedActivity();
        assertEquals(LegWrkDetailActivity.class, classOf(detail));
        assertEquals(lwid, detail.getLongExtra("serverid", -1));
        final LegWrkDetailActivity opened = Robolectric.buildActivity(LegWrkDetailActivity.class, detail).setup().get();
        waitUntil("the detail does not show 王五's visit", () -> hasText(opened.getWindow().getDecorView(), "王五"));
        // Returns the day's visit list and not the detail, as the caller goes on from the list's
        // map icon and header.
        return visits;
    }

    /** The screen the activity started (waited for), opened. */
    private static <T extends Activity> T started(final Activity from, Class<T> screen) throws Exception {
        Intent next = waitFor(screen.getSimpleName() + " did not open", () -> shadowOf(from).getNextStartedActivity());
        assertEquals(screen, classOf(next));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Searches depth-first, checking v itself before its children in order, and returns the first
     * view of the type, or null when none is found.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the screen's send does with a visit signed at the time: LegWorkRepository.createLegWork. */
    private static Callback.CallbackInfo<?> create(long signed, long custmid) throws Exception {
        // Builds the visit the send path would build: signed at the given time, at the given
        // customer, at the LAT/LON fix, of the NORMAL type. Then it waits for the repository's
        // answer.
        final LegWork work = new LegWork();
        work.lwtime = signed;
        work.customerId = custmid;
        work.position = new MapPosition(LAT, LON, "客户公司");
        work.dataType = LegWork.WorkType.NORMAL;
        return answer("the answer to the visit", cb -> LegWorkRepository.createLegWork(work, cb));
    }

    /** What an app call delivers to its callback. */
    static Callback.CallbackInfo<?> answer(String what, Consumer<Callback> call) throws Exception {
        final Callback.CallbackInfo<?>[] out = new Callback.CallbackInfo<?>[1];
        call.accept(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                out[0] = info;
            }
        });
        waitUntil(what, new Callable<Boolean>() {
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }

    // ---------------------------------------------------------------- steps

    /** The apps tab's tile with the text, clicked: the screen it starts, of the given class. */
    static <T extends Activity> T openFromAppsTab(Activity main, String name, Class<T> screen) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        View tile = null;
        for (int i = 0; i < 400 && tile == null; i++) {
            idle();
            tile = AppsTabRoutesTest.clickableWithText(main.getWindow().getDecorView(), name);
            Thread.sleep(50);
        }
        assertNotNull("no tile for " + name, tile);
        tile.performClick();
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(name + " opened nothing", next);
        assertEquals(screen, classOf(next));
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return opened;
    }

    /** How many visits the stand-in keeps of the person. */
    private static int own(long pid) throws Exception {
        // Adds 1 for each stored visit whose uid equals pid; 0 when the person has none.
        int n = 0;
        for (PB_Legwork lw : LegworkHandlers.legworks(server.store())) {
            n += lw.uid == pid ? 1 : 0;
        }
        return n;
    }

    /** The list's own adapter (the list view wraps it with its headers). */
    private static LegWrkMainListActivity.LegWrkListAdapter rows(ListView listView) {
        // When the ListView wraps its adapter for headers, the adapter inside is taken.
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // null when the list is not yet set up with a LegWrkListAdapter; callers treat that as not
        // yet loaded.
        return adapter instanceof LegWrkMainListActivity.LegWrkListAdapter ? (LegWrkMainListActivity.LegWrkListAdapter) adapter : null;
    }

    /** The latest toast (the app's toasts are views with a text) shows the text. */
    static boolean toastShows(String text) {
        // Matches either the toast's plain text or any text inside a custom toast view; false when
        // no toast was shown.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast())
                || (toast.getView() != null && hasText(toast.getView(), text)));
    }

    private static boolean hasAttachmentText(PB_Legwork lw, String text) {
        if (lw.atts != null) {
            for (PB_Attachment a : lw.atts) {
                // Each attachment's bytes are decoded as UTF-8 and searched for the text;
                // attachments without a value are skipped.
                if (a.value != null && new String(a.value.toByteArray(), StandardCharsets.UTF_8).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static LocationManager allowLocation() {
        // Grants both location permissions, turns location on and enables the GPS provider, so the
        // screens can request updates that simulateLocation can answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Accuracy of 10 m, stamped with the current wall clock and elapsed-realtime clock, as a
        // fix just taken would be.
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    static void waitUntil(String what, final Callable<Boolean> condition) throws Exception {
        waitFor(what, new Callable<Object>() {
            public Object call() throws Exception {
                // False is turned into null, so waitFor keeps polling until the condition holds.
                return condition.call() ? Boolean.TRUE : null;
            }
        });
    }

    static <T> T waitFor(String what, Callable<T> condition) throws Exception {
        // The deadline is 20000 ms from now; each round runs idle(), checks the condition and then
        // sleeps 50 ms. An exception thrown by the condition ends the wait at once.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && AppStartTest.crash == null) {
            idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        // A crash recorded by AppStartTest stops the wait early and is attached as the cause of
        // the failure.
        if (AppStartTest.crash != null) {
            throw new AssertionError("crashed while waiting for " + what, AppStartTest.crash);
        }
        throw new AssertionError(what + " (timed out)");
    }
}
