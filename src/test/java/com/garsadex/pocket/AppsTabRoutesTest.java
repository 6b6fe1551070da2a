/*
 * Drives the apps tab end to end under Robolectric against a MoaServer started on a free local
 * port from data.json, whose address reaches the app through the moa.server system property. Each
 * test logs in through AppStartTest and switches the main pager to the apps tab. It then works the
 * tab like a user: tile finds a tile by its text while scrolling the tab's RecyclerView, and
 * clickableWithText picks the view to tap. The intent the tap started is read back from the
 * application's shadow and built into its activity. The lambdas given to TaskJobTest.waitFor
 * return null while their condition is unmet and the awaited value once it holds; crashes are read
 * from AppStartTest.crash.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.app.activity.AppManagerActivity;
import com.garsadex.pocket.app.activity.AppWebBrowserActivity;
import com.garsadex.moaserver.PlanWorkHandlers;
import com.garsadex.pocket.planwork.activity.PwManageMainActivity;
import com.garsadex.pocket.planwork.activity.PwStatisticsMainActivity;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.protobuf.PB_PwBase;
import com.garsadex.pocket.protobuf.PB_PwShift;
import com.garsadex.pocket.protobuf.PB_PwShiftDetail;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.procuratorate.R;
import com.google.gson.JsonObject;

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
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The apps tab: each app the server gives the user opens its screen, a light app its web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class AppsTabRoutesTest {
    /**
     * Shared by every test of the class: started once before them on port 0, so the system picks a
     * free port that server.port() then reports, and closed after them.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // The app takes the server address from this property, so it must be set before any test
        // logs in; stopServer clears it so a later class can set its own.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
        System.clearProperty("moa.server");
    }

    @Test
    public void eachAppOpensItsScreen() throws Exception {
        // Logs in as account 13800000001; a null result means the login never reached the main
        // screen.
        Activity main = AppStartTest.logIn(AppStartTest.openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        // the apps come from the server after login (data.json), each tile opens its part's screen (统计分析
        // shows as 月度分析 to one who may see customers)
        String[][] apps = {{"审批", "workflow"}, {"外勤签到", "workattendance"}, {"客户拜访", "legwork"},
                {"外勤轨迹", "worktrack"}, {"月度分析", "crm_analysis"}, {"云盘", "cloud"}, {"公告", "notify"},
                {"费用报销", "expenses"}, {"任务", "task"}, {"客户", "customer"}, {"工作汇报", "workreport"}, {"销售机会", "salesopp"}, {"日程", "schedule"},
                {"订单", "crm_order"}, {"回款", "crm_backpay"}, {"合同", "crm_contract"}, {"产品", "crm_product"},
                {"客户公海", "custmsea"}, {"销售日报", "subscribe"}, {"排班", "planwork"}};
        // Each pair is a tile's text and a package segment that the opened activity's class name
        // must contain; e.g. {"任务", "task"} passes only if the class name holds ".task.", so a
        // tile opening the wrong part fails even when it opens something.
        for (String[] app : apps) {
            View tile = tile(main, app[0]);
            assertNotNull("no tile for " + app[0], tile);
            tile.performClick();
            AppStartTest.idle();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the activity its own tap started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(app[0] + " opened nothing", next);
            String screen = next.getComponent().getClassName();
            System.out.println(app[0] + " -> " + screen);
            assertTrue(screen, screen.contains("." + app[1] + "."));
            // The intent is built into a real activity and run through setup; that activity must
            // neither set AppStartTest.crash nor start finishing at once.
            Activity opened = Robolectric.buildActivity(AppStartTest.classOf(next), next).setup().get();
            AppStartTest.idle();
            assertNull("crash in " + screen, AppStartTest.crash);
            assertEquals(false, opened.isFinishing());
        }

        // the light app (a web app, data.json): its tile opens the web view, given the address the stand-in answers
        View tile = tile(main, "员工手册");
        assertNotNull("no tile for the light app", tile);
        Thread.sleep(1100); // taps on web apps closer than a second are dropped
        tile.performClick();
        AppStartTest.idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the light app opened nothing", next);
        assertEquals(AppWebBrowserActivity.class, AppStartTest.classOf(next));
        // The light app's id must reach the web screen in the key_app_id extra as 307; -1 is only
        // the default used when the extra is missing.
        assertEquals(307L, next.getLongExtra("key_app_id", -1));
        final WebView web = (WebView) Robolectric.buildActivity(AppWebBrowserActivity.class, next).setup().get()
                .findViewById(R.id.webView);
        // The address is read from the web view's shadow and polled, since the screen may load it
        // only after some background work.
        String url = TaskJobTest.waitFor("the web view was given no address", () -> shadowOf(web).getLastLoadedUrl());
        // Only the beginning of the address is checked: the page plus its did and pid query
        // values, so any further query parameters may vary.
        assertTrue(url, url.startsWith("https://handbook.demo.local/index.html?did=10001&pid=20001"));
        // the page loaded (in the web view's history), its share button calls the app (moa://), whose share
        // dialog offers 微信好友; the share is kept as the page's use
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "moa://{\"action\":\"shareWebpage\",\"title\":\"员工手册\"}");
        // showing is used instead of the latest dialog, because other dialogs may be showing at
        // the same moment.
        clickableWithText(TaskJobTest.waitFor("no share dialog", () -> showing("微信好友")), "微信好友").performClick();
        // Returns the record only when the server holds exactly one webpage_use record; any other
        // count, zero or more than one, keeps the wait going until it gives up.
        JsonObject use = TaskJobTest.waitFor("the share was not kept", () -> server.store().workflowRecords("webpage_use")
                .size() == 1 ? server.store().workflowRecords("webpage_use").get(0).getAsJsonObject() : null);
        // The record's webpagekey names the share target picked in the dialog.
        assertEquals("分享到微信好友", use.get("webpagekey").getAsString());
        assertTrue(use.toString(), use.get("url").getAsString().startsWith("https://handbook.demo.local/index.html"));

        // the third-party app (data.json): not installed, its start information offers the download, which opens its address
        Thread.sleep(1100);
        tile(main, "企业邮箱").performClick();
        // With the app not installed, the tap shows an install offer; its 去下载 then starts an
        // ACTION_VIEW intent on the download address instead of the app itself.
        clickableWithText(TaskJobTest.waitFor("no offer to install", () -> showing("尚未安装“企业邮箱”，是否下载安装？")), "去下载").performClick();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://mail.demo.local/android.apk", next.getDataString());
    }

    /**
     * 应用管理 (administrators): 张三 takes 销售日报 off the company's apps (移除应用, confirmed) and it
     * leaves the apps tab (pushed, no new login); checked again, it is back.
     */
    @Test
    public void adminRemovesAnAppAndAddsItBack() throws Exception {
        Activity main = AppStartTest.logIn(AppStartTest.openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        assertNotNull(tile(main, "销售日报"));
        setAppChecked(main, "销售日报", false);
        // A final copy of main, so the lambdas below can capture it.
        final Activity tab = main;
        // The wait needs a non-null value to end, so the lambda gives true once the tile is gone
        // and null while it still shows; each missing-tile check sleeps at least 200 × 50 ms = 10
        // s inside tile.
        TaskJobTest.waitFor("销售日报 is still on the apps tab", () -> tile(tab, "销售日报") == null ? true : null);
        // Another tile still showing proves the tab was refreshed rather than emptied.
        assertNotNull(tile(main, "审批"));
        setAppChecked(main, "销售日报", true);
        // Here the tile itself is the awaited value, null until the app shows on the tab again.
        TaskJobTest.waitFor("销售日报 did not come back", () -> tile(tab, "销售日报"));
    }

    /** 应用管理 from the apps tab's foot: the app's box (shown the other way) tapped, a removal confirmed; the box then shows the change. */
    private static void setAppChecked(Activity main, String name, boolean checked) throws Exception {
        // The app-manage entry sits on the apps tab and is found by its string resource like any
        // other tile.
        tile(main, main.getString(R.string.app_manage)).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppManagerActivity.class, AppStartTest.classOf(next));
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class, next).setup().get();
        final ListView list = (ListView) manager.findViewById(android.R.id.list);
        // Scans the manager's rows for the name and returns that row's checkbox; while the adapter
        // is still null the loop guard treats the list as empty, and the wait goes on.
        final CheckBox box = TaskJobTest.waitFor("应用管理 does not list " + name, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // getView with a null convertView builds a fresh row from the adapter's current
                // data, so the checkbox state read below follows the data and not an old row on
                // screen.
                View row = list.getAdapter().getView(i, null, list);
                if (AppStartTest.hasText(row, name)) {
                    return (CheckBox) row.findViewById(R.id.checkbox_choose);
                }
            }
            return null;
        });
        // The box must show the opposite of the wanted state; e.g. checked=false expects the app
        // to be on the tab now, box checked.
        assertEquals(!checked, box.isChecked());
        box.performClick();
        AppStartTest.idle();
        // Only a removal asks for confirmation; the right button of the two-button dialog confirms
        // it, and an addition goes through without a dialog.
        if (!checked) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn_of_double_dialog).performClick();
        }
        // Done only when a row with the name shows the wanted state and the manager reports no
        // loading in progress, so the screen is not closed in the middle of its request.
        TaskJobTest.waitFor("the change of " + name + " was not confirmed", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (AppStartTest.hasText(row, name) && ((CheckBox) row.findViewById(R.id.checkbox_choose)).isChecked() == checked
                        && !manager.isLoadingActive()) {
                    return true;
                }
            }
            return null;
        });
        // Closing the manager leaves the main screen in front for the tab checks that follow.
        manager.finish();
    }

    /** The apps tab's tile with the text, its list scrolled down to it (back to the top at its end), null when none. */
    static View tile(Activity main, String name) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_main);
        View tile = null;
        // Up to 200 passes. Each pass idles the app and searches the whole window; when the tile
        // is not found it scrolls 200 px down, or, once the list cannot scroll further down, by
        // -100000 px back to the top. A long list is thus walked downward, and after the bottom
        // each search starts again from the top.
        for (int i = 0; i < 200 && tile == null; i++) {
            AppStartTest.idle();
            tile = clickableWithText(main.getWindow().getDecorView(), name);
            if (tile == null) {
                list.scrollBy(0, list.canScrollVertically(1) ? 200 : -100000);
            }
            // Gives background loading 50 ms between passes, so a missing tile costs at least 10 s
            // before null comes back.
            Thread.sleep(50);
        }
        return tile;
    }

    /**
     * The shown dialog that holds the text, null when none; not only the latest, as the screens opened before
     * show and close their loading dialogs as their answers come.
     */
    static View showing(String text) {
        // Every dialog shown so far is checked, but only those still showing count.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppStartTest.hasText(dialog.getWindow().getDecorView(), text)) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** The clickable view that holds the text (a tile's root, or the view itself). */
    static View clickableWithText(View v, String text) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A clickable view holding the text still has its children searched first, so the deepest
        // clickable match wins; e.g. a clickable tile inside a clickable row returns the tile, and
        // the row is returned only when no child qualifies.
        if (v.hasOnClickListeners() && AppStartTest.hasText(v, text)) {
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View inner = clickableWithText(((ViewGroup) v).getChildAt(i), text);
                    if (inner != null) {
                        return inner;
                    }
                }
            }
            return v;
        }
        // A view that is not clickable, or that does not hold the text, has its children searched
        // in order, and the first hit is returned.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first-commit screens that nothing in the app opens yet open with the extras they read. */
    @Test
    public void leftOutScreensOpen() throws Exception {
        // Only a login is needed, because the screens below are opened straight by class name and
        // not through any tap.
        assertNotNull(AppStartTest.logIn(AppStartTest.openLogin(), "13800000001", "zs123456"));
        Contact lisi = new Contact();
        lisi.serverId = 20002;
        lisi.name = "李四";
        String pkg = "com.garsadex.pocket.";
        String[][] screens = {
                {"IM.activity.ImChatActivity", "contact"}, {"main.activity.MoaFragmentTabActivity", null},
                {"IM.activity.subscriptonnumber.SubscriptionNumberActivity", null},
                {"legwork.activity.LegwrkCopyToListActivity", null}, {"store.activity.BirthdayBlesStoreActivity", "happyBirthday"},
                {"store.activity.CloudUploadServiceStoreActivity", "fileSizeUnlimit"},
                {"store.activity.CustomerAnalysisStoreDetailActivity", "customerDailyReport"},
                {"store.activity.CustomerFollowTimeDetailActivity", "customerFollowupTime"},
                {"store.activity.CustomerPhotoAndAttachmentDetailActivity", "customerPhotoAndAttachment"},
                {"store.activity.StartUpStoreDetailActivity", "startupSreen"},
                {"store.activity.WorkReportBindStoreDetailActivity", "attendanceBinding"},
                {"store.activity.WrkReportStoreDetailActivity", "workReportMerge"}, {"com.garsadex.pockettest.activity.TestShiftViewActivity", null}};
        for (String[] screen : screens) {
            // Entries starting with "com." are full class names and the rest are relative to pkg;
            // e.g. "IM.activity.ImChatActivity" becomes
            // "com.garsadex.pocket.IM.activity.ImChatActivity".
            String name = screen[0].startsWith("com.") ? screen[0] : pkg + screen[0];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
            // The second entry picks the extras. "contact" passes the Contact as entity. Any other
            // non-null value is a product type, sent with one fixed product id. The copy-to list
            // screen gets the Contact in a one-element list, and the other null entries get no
            // extras at all.
            if ("contact".equals(screen[1])) {
                intent.putExtra("type", "contact").putExtra("entity", lisi);
            } else if (screen[1] != null) {
                intent.putExtra("extra_product_id", "144705271616603025801").putExtra("extra_product_type", screen[1]);
            } else if (name.endsWith("LegwrkCopyToListActivity")) {
                intent.putParcelableArrayListExtra("contacts", new ArrayList<Contact>(Collections.singletonList(lisi)));
            }
            Activity opened = Robolectric.buildActivity(AppStartTest.classOf(intent), intent).setup().get();
            AppStartTest.idle();
            // The same checks as for the tiles: no crash recorded and the screen not finishing;
            // the class name is the message that tells which screen failed.
            assertNull("crash in " + name, AppStartTest.crash);
            assertEquals(name, false, opened.isFinishing());
        }
        // 排班管理 and 排班统计 list the plan the web console published with 张三 among its viewers
        PB_PwBase base = new PB_PwBase();
        base.type = 0;
        // The plan is put straight into the server's store with 20002 in pids and 20001, the
        // logged-in account, in look_up_pids.
        base.pids = new ArrayList<Long>(Collections.singletonList(20002L));
        base.look_up_pids = new ArrayList<Long>(Collections.singletonList(20001L));
        PB_PwShift shift = new PB_PwShift();
        shift.name = "白班";
        shift.details = new ArrayList<PB_PwShiftDetail>();
        // publish returns the stored plan's id, which both list screens must then show.
        final long planId = PlanWorkHandlers.publish(server.store(), base, shift);
        for (Class<? extends BaseListActivity> screen : Arrays.asList(PwManageMainActivity.class, PwStatisticsMainActivity.class)) {
            final BaseListActivity<?> list = Robolectric.buildActivity(screen, new Intent()).setup().get();
            // Each screen must list exactly one item whose plan has that serverId; Boolean.TRUE or
            // null keeps to the wait's non-null convention.
            TaskJobTest.waitFor(screen.getSimpleName() + " does not list the plan", () -> list.getCount2() == 1
                    && ((PwLinkVo) list.getItem2(0)).planWork.serverId == planId ? Boolean.TRUE : null);
        }
    }
}
