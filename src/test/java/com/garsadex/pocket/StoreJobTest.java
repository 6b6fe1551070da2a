/*
 * Drives the app's store screens end to end under Robolectric, against a MoaServer started
 * in-process on a free local port. Each test logs in through the AppStartTest helpers and opens
 * the store list by its route. It then builds each next screen from the intent the previous one
 * started, because Robolectric records started activities rather than launching them. Loads that
 * finish later are awaited with waitFor, whose callables return null for "not yet" and a value to
 * stop; many of them also advance the main looper 100 ms so delayed posts run. Purchases are
 * marked on the one server that all tests share, and this class never clears them.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.search.service.SearchService;
import com.garsadex.pocket.store.activity.CommonStoreDetailActivity;
import com.garsadex.pocket.store.activity.StoreMainListActivity;
import com.garsadex.pocket.store.activity.order.OrderListActivity;
import com.garsadex.pocket.store.activity.order.SubmitOrderActivity;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app store: 张三 opens 增值服务 from the settings tab's route; the list shows the products the
 * server stand-in sells; a product's detail shows its description and price. The billing
 * stand-in answers unpaid, so the paid feature (全文搜索) stays locked: its service row stays
 * hidden, the search screen's status says not bought, and the buy button only leads to the order
 * screen, where paying would start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class StoreJobTest {
    /**
     * Shared by every test in the class: started once before any of them and closed after all of
     * them.
     */
    private static MoaServer server;

    /**
     * Reads the server's data file as UTF-8 text and rewrites is_private_cloud from 1 to 0 by
     * plain string replacement, so it only matches the exact spacing written in the pattern. Port
     * 0 lets the system pick a free port.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // data.json with its company on the public cloud (as shipped, a private cloud's)
        server = MoaServer.start("127.0.0.1", 0, new StringReader(new String(Files.readAllBytes(
                Paths.get("stubs/com/garsadex/moaserver/data.json")), StandardCharsets.UTF_8)
                .replace("\"is_private_cloud\": 1", "\"is_private_cloud\": 0")));
        // port() is read after start, so the property carries the port actually bound rather than
        // the 0 that was passed in.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Guarded because start may have thrown and left server null; the property was set only
        // after a successful start, so it is cleared under the same guard.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void storeListsProductsAndThePaidFeatureStaysLocked() throws Exception {
        // logIn returns the main activity, or null when login did not reach it, which the next
        // assertion reports.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);

        // The route starts an activity from main; the test takes the recorded intent and builds
        // that activity itself.
        AppRouter.StoreIntents.startStoreMainList(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the store route opened nothing", intent);
        assertEquals(StoreMainListActivity.class, classOf(intent));
        // setup() takes the activity through create, start and resume, so its views exist before
        // the list is searched.
        final StoreMainListActivity store = Robolectric.buildActivity(StoreMainListActivity.class, intent).setup().get();

        // the list shows the stand-in's catalogue: 全文搜索, 客户导出, and the export and start-page products
        final ListView list = find(store.getWindow().getDecorView(), ListView.class);
        assertNotNull(list);
        // A one-element array lets the anonymous callable hand the found row back to the test; -1
        // means not found yet.
        final int[] position = {-1};
        waitFor("the store does not list the stand-in's products", new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = list.getAdapter();
                boolean other = false;
                int exportsAndStartPage = 0;
                // While the adapter is unset the loop runs zero times and the call returns null,
                // so the wait keeps polling.
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    // Only Product items are counted; items of any other type are skipped.
                    if (adapter.getItem(i) instanceof Product) {
                        View row = adapter.getView(i, null, list);
                        // A row matches only when name, tagline and yearly price all appear in it;
                        // if several rows match, the last one wins.
                        if (hasText(row, "全文搜索") && hasText(row, "聊天记录、客户、审批一搜即得") && hasText(row, "¥999.00/年")) {
                            position[0] = i;
                        }
                        other |= hasText(row, "客户导出");
                        // A row showing any of the three names adds 1, even if it shows two of
                        // them. The check needs exactly 3; for example, one row each for 任务导出,
                        // 报销单导出 and 启动画面 gives 3.
                        exportsAndStartPage += hasText(row, "任务导出") || hasText(row, "报销单导出") || hasText(row, "启动画面") ? 1 : 0;
                    }
                }
                // The wait ends only when all three conditions hold at once; otherwise null keeps
                // it polling.
                return position[0] >= 0 && other && exportsAndStartPage == 3 ? Boolean.TRUE : null;
            }
        });

        // the product's detail
        list.performItemClick(null, position[0], list.getAdapter().getItemId(position[0]));
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity started from that screen.
        Intent detailIntent = shadowOf(store).getNextStartedActivity();
        assertNotNull("tapping the product opened nothing", detailIntent);
        assertEquals(CommonStoreDetailActivity.class, classOf(detailIntent));
        final CommonStoreDetailActivity detail =
                Robolectric.buildActivity(CommonStoreDetailActivity.class, detailIntent).setup().get();
        waitFor("the detail does not show the product", new Callable<Boolean>() {
            public Boolean call() {
                View root = detail.getWindow().getDecorView();
                return hasText(root, "全文搜索") && hasText(root, "在全公司的聊天记录、客户、审批和工作报告中按关键字搜索。")
                        ? Boolean.TRUE : null;
            }
        });
        // the detail reloads the product and the company's service for it (after a short delay)
        ServerItemInfo service = waitFor("the detail did not load the service info", new Callable<ServerItemInfo>() {
            public ServerItemInfo call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return detail.serverItemInfo;
            }
        });
        // The loaded service belongs to the product that was tapped.
        assertEquals("144705271616603025801", service.productId);
        // endTime 0 marks an unpaid service.
        assertEquals("an unpaid service has no service time", 0, service.endTime);
        // Runs pending main-looper work so the visibility below reflects the loaded info.
        idle();
        assertEquals("an unpaid service shows no service period", View.GONE,
                detail.findViewById(R.id.service_info).getVisibility());

        // the feature stays locked: the product status the app fetched says not bought
        assertFalse(server.store().isBought("globalSearch"));
        assertFalse(StoreService3.isModuleEnabled(ConfigureModule.GLOBAL_SEARCH_STATUS));
        ProductStatus status = SearchService.getGlobalSearchStatus();
        assertTrue("the search screen would unlock global search", status == null || !status.bought);

        // buying only opens the order screen (where paying starts); nothing is bought
        View buy = detail.findViewById(R.id.store_price_buy);
        // isShown is true only if the button and every ancestor are visible, so a hidden price bar
        // fails here too.
        assertTrue("no buy button for an unpaid product", buy != null && buy.isShown() && buy.isEnabled());
        assertEquals(detail.getString(R.string.buy_store), ((android.widget.TextView) buy).getText().toString());
        // The click is expected to start SubmitOrderActivity and nothing more; the checks below
        // confirm no purchase was recorded.
        buy.performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertNotNull("the buy button asked for nothing", order);
        assertEquals(SubmitOrderActivity.class, classOf(order));
        // The product travels as a Parcelable under extra_product_key and must be the one the
        // detail loaded.
        Product ordered = order.getParcelableExtra("extra_product_key");
        assertEquals("144705271616603025801", ordered.productId);
        assertFalse(server.store().isBought("globalSearch"));

        // the order screen names its button and shows the price before the unit
        SubmitOrderActivity orderScreen = Robolectric.buildActivity(SubmitOrderActivity.class, order).setup().get();
        // Lets the order screen finish its posted setup before its texts are read.
        idle();
        assertEquals(orderScreen.getString(R.string.store_submit_order_title),
                ((android.widget.TextView) orderScreen.findViewById(R.id.btn_submit)).getText().toString());
        // textWith returns the first text containing 元/ in view-tree order. The next check needs
        // it to start with a digit: "999.00元/年" passes, "¥999.00元/年" fails.
        String priceLine = textWith(orderScreen.getWindow().getDecorView(), "元/");
        assertTrue("the product line has no price: " + priceLine, priceLine != null && Character.isDigit(priceLine.charAt(0)));
        assertTrue("the order shows no 应付金额", hasText(orderScreen.findViewById(R.id.tfv_total_money), "应付金额"));

        // 购买记录 (the store's account, its row) opens empty: the company bought nothing
        store.findViewById(R.id.view_title_right).performClick();
        Intent accountIntent = shadowOf(store).getNextStartedActivity();
        // The account screen stays alive here and is reused below for 发票设置.
        Activity account = Robolectric.buildActivity(classOf(accountIntent), accountIntent).setup().get();
        account.findViewById(R.id.fi_history_of_buy).performClick();
        Intent ordersIntent = shadowOf(account).getNextStartedActivity();
        assertEquals(OrderListActivity.class, classOf(ordersIntent));
        // Built from the intent of 购买记录; the empty state appears only after the order list has
        // loaded.
        final OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, ordersIntent).setup().get();
        waitFor("购买记录 does not show 暂无订单", new Callable<Boolean>() {
            public Boolean call() {
                return orders.getFrameController().isEmptyShown() ? Boolean.TRUE : null;
            }
        });
        // The empty state must also show the no-orders string somewhere in the window.
        assertTrue(hasText(orders.getWindow().getDecorView(), orders.getString(R.string.no_order)));

        // 发票设置: once the server's regions are in, 所在地区's wheels offer them; turned to 广东, 确定 fills the field
        account.findViewById(R.id.fi_bill_setting).performClick();
        // Started from the same account screen; the intent removed earlier does not come back, so
        // this is the invoice screen's.
        Intent invoiceIntent = shadowOf(account).getNextStartedActivity();
        final Activity invoice = Robolectric.buildActivity(classOf(invoiceIntent), invoiceIntent).setup().get();
        // The picker needs the regions; this waits until the region response is held in
        // AccountService.
        waitFor("the regions were not loaded", new Callable<Boolean>() {
            public Boolean call() {
                return com.garsadex.pocket.store.service.AccountService.getRegionResponse() != null ? Boolean.TRUE : null;
            }
        });
        idle();
        // Clicking the field opens a dialog, which getLatestDialog then returns.
        invoice.findViewById(R.id.ttl_which_district).performClick();
        idle();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // findViewWithTag compares with equals, so the boxed Integer 1 matches a wheel tagged with
        // the int 1.
        com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView provinces =
                (com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView) picker.getWindow().getDecorView().findViewWithTag(1);
        assertNotNull("the picker has no province wheel", provinces);
        // Turns the province wheel to item 1; the assertion below expects the field to read 广东 广州
        // 天河区 afterwards.
        provinces.setCurrentItem(1);
        picker.findViewById(R.id.txt_ok).performClick();
        idle();
        // The field's text must come from the wheels once 确定 is pressed, not from any earlier
        // value.
        assertTrue("所在地区 does not show the picked region",
                hasText(invoice.findViewById(R.id.ttl_which_district), "广东 广州 天河区"));
    }

    /**
     * With web应用 bought (the test's own call), 张三 opens its detail from the store, 添加web应用, adds
     * an app with a name, an address and an icon from the offered ones, and 完成 saves it for all; the
     * apps tab then shows it.
     */
    @Test
    public void whenBoughtAnAdministratorAddsAWebApp() throws Exception {
        // Marked on the server before logging in.
        server.store().markBought("webApp");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        AppRouter.StoreIntents.startStoreMainList(main);
        final StoreMainListActivity store = Robolectric.buildActivity(StoreMainListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = find(store.getWindow().getDecorView(), ListView.class);
        // The lambda returns the row index once a Product row shows web应用, and null before that.
        int row = waitFor("the store does not list web应用", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof Product && hasText(list.getAdapter().getView(i, null, list), "web应用")) {
                    return i;
                }
            }
            return null;
        });
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        final CommonStoreDetailActivity detail = Robolectric.buildActivity(CommonStoreDetailActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        // second_item is the product's extra entry; it is polled until it is shown, which happens
        // after the delayed reload.
        final View add = waitFor("the detail shows no 添加web应用", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View v = detail.findViewById(R.id.second_item);
            return v != null && v.isShown() ? v : null;
        });
        add.performClick();
        Intent manageIntent = shadowOf(detail).getNextStartedActivity();
        final Activity manage = Robolectric.buildActivity(classOf(manageIntent), manageIntent).setup().get();
        ListView apps = find(manage.getWindow().getDecorView(), ListView.class);
        // Clicks the root_container of the list's last row, which starts the new-app form.
        apps.getAdapter().getView(apps.getAdapter().getCount() - 1, null, apps).findViewById(R.id.root_container).performClick();
        Intent newIntent = shadowOf(manage).getNextStartedActivity();
        final Activity form = Robolectric.buildActivity(classOf(newIntent), newIntent).setup().get();
        ((android.widget.EditText) form.findViewById(R.id.et_name)).setText("公司官网");
        ((android.widget.EditText) form.findViewById(R.id.et_url)).setText("https://www.example.com/");
        // The icon entry starts a chooser; its result is fed back to the form by hand below.
        form.findViewById(R.id.ll_icon).performClick();
        Intent iconIntent = shadowOf(form).getNextStartedActivity();
        final Activity icons = Robolectric.buildActivity(classOf(iconIntent), iconIntent).setup().get();
        final android.support.v7.widget.RecyclerView grid = find(icons.getWindow().getDecorView(),
                android.support.v7.widget.RecyclerView.class);
        // An explicit measure and layout at 1080×1920 makes the RecyclerView create and bind its
        // rows. The wait ends once the first row has a click listener.
        waitFor("the chooser shows no icons", () -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            return grid.getChildCount() > 0 && grid.getChildAt(0).hasOnClickListeners() ? Boolean.TRUE : null;
        });
        grid.getChildAt(0).performClick();
        // Robolectric does not hand results back by itself; receiveResult passes the chooser's
        // result code and intent into the form.
        shadowOf(form).receiveResult(iconIntent, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        form.findViewById(R.id.view_title_right).performClick();
        // Same hand-off from the form to the manage screen, after the form's 完成 has set its
        // result.
        shadowOf(manage).receiveResult(newIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("完成 of the new app failed", Activity.RESULT_OK, shadowOf(form).getResultCode());
        idle();
        // The new app is expected at the top of the list.
        assertTrue("the list lacks the new app", hasText(apps.getAdapter().getView(0, null, apps), "公司官网"));
        manage.findViewById(R.id.view_title_right).performClick();
        // The manage screen finishing is taken as the sign that its save has completed.
        waitFor("完成 did not save the app", () -> manage.isFinishing() ? Boolean.TRUE : null);
        // Exactly one app_icon record must exist on the server after the save.
        assertEquals("the stand-in kept no icon for the app", 1, server.store().workflowRecords("app_icon").size());

        // the stand-in's push makes the app fetch its list again: the apps tab shows the web app, which opens its page
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        View tile = AppsTabRoutesTest.tile(main, "公司官网");
        assertNotNull("the apps tab does not show the new web app", tile);
        Thread.sleep(1100); // taps on web apps closer than a second are dropped
        tile.performClick();
        // Checks that the tile started the web-browser activity.
        RosterAdminJobTest.started(com.garsadex.pocket.app.activity.AppWebBrowserActivity.class);
    }

    /**
     * With 工作报告汇总 bought (the test's own call), 张三 sets its 统计项 to 新建客户 and 订单 on its
     * setting screen; its detail shows them at once and reopened, and after logging in again (the
     * stand-in's product config). With 企业专业版 bought too, 我 (the company on the public cloud) shows its
     * row with its deadline, which opens its page.
     */
    @Test
    public void aBoughtProductKeepsItsSetting() throws Exception {
        // Marked on the server before logging in.
        server.store().markBought("workReportMerge");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        // openDetail returns as soon as the detail is set up; the waits below cover its later
        // loads.
        final CommonStoreDetailActivity detail = openDetail(main, "工作报告汇总");
        final View form = waitFor("the detail shows no 统计项 setting", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View v = detail.findViewById(R.id.second_item);
            return v != null && v.isShown() ? v : null;
        });
        form.performClick();
        Intent settingIntent = shadowOf(detail).getNextStartedActivity();
        final Activity setting = Robolectric.buildActivity(classOf(settingIntent), settingIntent).setup().get();
        // Forces 全选 on and then off, so whatever the saved state was, no item is checked before
        // exactly 新建客户 and 订单 are ticked.
        android.widget.CheckBox all = (android.widget.CheckBox) setting.findViewById(R.id.cb_all);
        if (!all.isChecked()) {
            all.performClick();
        }
        all.performClick(); // none
        setting.findViewById(R.id.cb_customer).performClick();
        setting.findViewById(R.id.cb_order).performClick();
        setting.findViewById(R.id.view_title_right).performClick();
        waitFor("完成 did not save the setting", () -> setting.isFinishing() ? Boolean.TRUE : null);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // Expected text: the two item names joined by 、 in this order.
        final String items = detail.getString(R.string.workreport_binddata_itemcustomer) + "、" + detail.getString(R.string.workreport_binddata_itemorder);
        // Delivers the setting's result to the detail, which should show the items without a
        // reload.
        shadowOf(detail).receiveResult(settingIntent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        waitFor("the detail does not show the items right after 完成", () -> hasText(form, items) ? Boolean.TRUE : null);
        // A fresh detail opened from the list, so the items must come from saved state rather than
        // from the old screen.
        final CommonStoreDetailActivity reopened = openDetail(main, "工作报告汇总");
        waitFor("the detail reopened does not show the items", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View v = reopened.findViewById(R.id.second_item);
            return v != null && v.isShown() && hasText(v, items) ? Boolean.TRUE : null;
        });

        // Logging out and in again checks that the setting is kept on the server, not only in the
        // running app.
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000001", "zs123456");
        final CommonStoreDetailActivity again = openDetail(main, "工作报告汇总");
        waitFor("the reopened detail does not show the kept 统计项", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View v = again.findViewById(R.id.second_item);
            return v != null && v.isShown() && hasText(v, again.getString(R.string.workreport_binddata_itemcustomer)
                    + "、" + again.getString(R.string.workreport_binddata_itemorder)) ? Boolean.TRUE : null;
        });

        // 企业专业版, bought (the test's own call): on the public cloud 我 shows its row with its deadline, which opens its page
        server.store().markBought("kdzlPro");
        MoaApplication.getInstance2().logout();
        final Activity mine = logIn(openLogin(), "13800000001", "zs123456");
        // Polls until the module is enabled, then returns its status; null until then keeps the
        // wait going.
        final ProductStatus pro = waitFor("the app does not hold 企业专业版 as bought",
                () -> StoreService3.isModuleEnabled(ConfigureModule.DC_PROFESSION) ? StoreService3.getProductStatus(ConfigureModule.DC_PROFESSION) : null);
        // The deadline must lie after the current wall-clock time.
        assertTrue("企业专业版 has no deadline ahead", pro.deadline > System.currentTimeMillis());
        // Runs onPause and then onResume on the main screen, with the bought status already held
        // by the app.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(mine);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(mine);
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(3, false);
        View row = waitFor("我 shows no 企业专业版 row with its deadline", () -> {
            View v = mine.findViewById(R.id.profession_item);
            // The row must show the deadline as formatted by TimeUtils.formatDate, and the wait
            // returns the row itself.
            return v.isShown() && hasText(v, "企业专业版") && hasText(v, com.garsadex.pocket.utils.TimeUtils.formatDate(pro.deadline)) ? v : null;
        });
        row.performClick();
        Intent page = shadowOf(mine).getNextStartedActivity();
        assertEquals(com.garsadex.pocket.ui.common.WebBrowserActivity.class, classOf(page));
        // The opened page's URL must contain the pro index path followed by its dname query
        // parameter.
        assertTrue(page.getStringExtra("extra_url").contains("/pro/index.html?dname="));
    }

    /** 任务导出, bought (the test's own call), opens from the store's list, and its detail loads who may export (none yet). */
    @Test
    public void whenBoughtTheTaskExportOpensFromTheList() throws Exception {
        // Marked on the server before logging in.
        server.store().markBought("taskExport");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        final CommonStoreDetailActivity detail = openDetail(main, "任务导出");
        // Passes when the row shows the export-staff label and a count of 0 followed by the person
        // unit, that is, nobody yet.
        waitFor("the detail does not show who may export", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View v = detail.findViewById(R.id.second_item);
            return v != null && v.isShown() && hasText(v, detail.getString(R.string.expenses_export_staff))
                    && hasText(v, "0" + detail.getString(R.string.person_title)) ? Boolean.TRUE : null;
        });
    }

    /** The store's detail of the named product, opened from its list. */
    private static CommonStoreDetailActivity openDetail(Activity main, final String name) throws Exception {
        // Same steps as the first test's list search: route, build from the recorded intent, wait
        // for the named Product row, then tap it.
        AppRouter.StoreIntents.startStoreMainList(main);
        final StoreMainListActivity store = Robolectric.buildActivity(StoreMainListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = find(store.getWindow().getDecorView(), ListView.class);
        int row = waitFor("the store does not list " + name, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof Product && hasText(list.getAdapter().getView(i, null, list), name)) {
                    return i;
                }
            }
            return null;
        });
        list.performItemClick(null, row, list.getAdapter().getItemId(row));
        // Returns right after setup; callers must wait for the detail's own loads.
        return Robolectric.buildActivity(CommonStoreDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
    }

    /** The first text on the screen that contains the part. */
    private static String textWith(View v, String part) {
        // Depth-first and parent-first: a TextView matches before its children are searched, and
        // children are searched in index order. Returns null when nothing matches.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(part)) {
            return ((android.widget.TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String found = textWith(((ViewGroup) v).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the root itself if it has the wanted type, otherwise the
     * first match in child order, or null when none is found.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
