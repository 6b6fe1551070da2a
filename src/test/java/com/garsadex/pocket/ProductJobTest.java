/*
 * Robolectric tests that log in, drive the product screens through their activities and check what
 * they show against a MoaServer, which this class starts on a free local port unless a
 * "moa.server" system property is already set. A test takes the intent the app started from the
 * shadow application, builds that activity itself, and then polls with waitFor until the
 * asynchronous replies reach the views. Recursive view walkers do the finding: laidOut forces a
 * layout pass so list rows exist, items and listed collect adapter items, and productRow and tap
 * scroll to a row and click it through its ListView. Several tests read server.store() directly,
 * so they share the one static server and the products, classes and orders the other tests leave
 * in it.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.activity.CrmProductDetailActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductInfoActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductMainListActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductChooseStateActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductChooseUnitActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductNewCreateActivity;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_analysis.vo.CrmAnalysisLineVo;
import com.garsadex.pocket.crm_product.activity.analysis.CrmProductAnalysisMainActivity;
import com.garsadex.pocket.crm_product.activity.analysis.CrmProductAnalysisOrderActivity;
import com.garsadex.pocket.crm_product.vo.CrmPbSaleOrderVo;
import com.jalnenix.pullrefresh.ui.PullToRefreshListView;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_ProductInOrder;
import com.garsadex.pocket.utils.NumberUtils;
import android.widget.TextView;
import com.garsadex.pocket.crm_product.activity.manager.CrmProductCategoryActivity;
import com.garsadex.pocket.crm_product.activity.manager.CrmProductManagerActivity;
import com.garsadex.pocket.protobuf.product.PB_Product;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.procuratorate.R;
import com.garsadex.pocket.crm_product.net.CrmProductNetApi;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.req.ProductLineQuery;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.search.result.SearchResult2;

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
import static com.garsadex.pocket.AppStartTest.hasText;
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
 * Products (crm_product): 张三 opens the product list as the apps tab does; it loads the company's
 * products from the server stand-in (84/11) and shows them; tapping one opens its detail, which
 * shows its name and price, each with its unit and class. A new product is deleted from its detail
 * and leaves the list. Also the list's class filter and status, and the product search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ProductJobTest {
    /**
     * Set only when startServer started a server itself, and left null when an address was given
     * beforehand, so stopServer closes only what this class opened.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A preset property means another server is used as is; otherwise port 0 lets the system
        // choose a free port, and the chosen host and port are published under the same property
        // name.
        if (System.getProperty("moa.server") == null) {
            // The server's data is read as UTF-8 from the JSON file, so the Chinese names and
            // texts the tests compare against come through intact.
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared only when this class set it, which leaves an address given from
        // outside in place.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void theProductListShowsTheCompanysProductsAndOpensTheirDetail() throws Exception {
        // logIn returns the screen the login leads to, or null, which the assertion reports.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        CrmProductNavigator.openProductList(main);
        // Robolectric records started activities but does not launch them, so the test takes the
        // intent the navigator started and builds the activity itself; setup() runs it through
        // create, start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrmProductMainListActivity.class, classOf(intent));
        final Activity list = Robolectric.buildActivity(CrmProductMainListActivity.class, intent).setup().get();
        // The products arrive from the server after the screen opens, so the check is repeated
        // inside waitFor until the three names are listed.
        waitFor("the product list to show the products", new Callable<Boolean>() {
            public Boolean call() {
                return names(listed(list.getWindow().getDecorView())).containsAll(Arrays.asList("传真机", "复印纸", "激光打印机"));
            }
        });
        // newest first, every status
        assertTrue(names(listed(list.getWindow().getDecorView())).toString().endsWith("传真机, 复印纸, 激光打印机]"));
        // tap 激光打印机 (scrolled into view): its detail
        View row = productRow(list, "激光打印机");
        assertNotNull(row);
        // containsText ignores commas, so a price shown with a thousands separator still matches
        // the digits "1299".
        assertTrue("the row does not show the price", containsText(row, "1299"));
        assertTrue("the row does not show its unit", containsText(row, "元/台"));
        assertTrue("the row does not show its class", hasText(row, "办公设备"));
        // tap goes through performItemClick, so the list's own item listener opens the detail, as
        // a real tap would.
        tap(row);
        Intent infoIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrmProductInfoActivity.class, classOf(infoIntent));
        // The detail is addressed by the product id extra; the default of 0 would mean the extra
        // was missing.
        assertEquals(701L, infoIntent.getLongExtra("crm_product_id", 0));
        final Activity info = Robolectric.buildActivity(CrmProductInfoActivity.class, infoIntent).setup().get();
        waitFor("the detail to show the name and price", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll lays the screen out again, because the detail's views change once the
                // server's reply is applied.
                View root = laidOut(info);
                return hasText(root, "激光打印机") && containsText(root, "1299") && containsText(root, "元/台") && containsText(root, "办公设备");
            }
        });
    }

    /**
     * Screens whose rows were empty layouts: a product's 分享 (its detail's title button) shows its
     * choices and 复制链接 copies the product's link from the server (84/23); as administrator, 王五's
     * edit → 更多隐私数据: 地址 changed is shown when the edit screen opens it again, and by 王五's
     * 名片 once he logs in (RST_MODIFY_PERSONS keeps it in PB_Person._extends).
     */
    @Test
    public void aProductsShareCopiesItsLinkAndPrivacyDataIsEdited() throws Exception {
        // The login result is cast to LaunchActivity because it is handed later to the roster
        // helpers, after the product part.
        com.garsadex.pocket.main.activity2.LaunchActivity main = (com.garsadex.pocket.main.activity2.LaunchActivity)
                logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        CrmProductNavigator.openProductList(main);
        final Activity list = Robolectric.buildActivity(CrmProductMainListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor("the list", () -> productRow(list, "激光打印机") != null);
        tap(productRow(list, "激光打印机"));
        final Activity info = Robolectric.buildActivity(CrmProductInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor("the detail", () -> hasText(laidOut(info), "激光打印机"));
        // Tapping the detail's top block starts the full product description screen, built next
        // from the started intent.
        info.findViewById(R.id.layout_crm_product_info_top).performClick();
        final Activity detail = Robolectric.buildActivity(CrmProductDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor("the product's detail", () -> hasText(laidOut(detail), "A4 黑白激光打印机"));
        // The title's right button opens the share choices as a dialog; idle() runs the main
        // looper so the dialog exists before it is read.
        detail.findViewById(R.id.view_title_right).performClick();
        idle();
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        View choices = share.getWindow().getDecorView();
        // The dialog has its own window, which laidOut does not cover, so it is measured and laid
        // out here at the same 720-pixel width.
        choices.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 720, 1280);
        assertTrue("分享 shows no choices", hasText(choices, detail.getString(R.string.share_to_contact)));
        // The click goes to the label's parent because the clickable choice is the row around the
        // text, not the text view itself.
        View copy = AddressBookJobTest.findText(choices, detail.getString(R.string.share_copy));
        ((View) copy.getParent()).performClick();
        final android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The link may come from the server after the click, so the clipboard is polled; "/pd/701"
        // ties the copied link to product id 701 asserted in the first test.
        waitFor("复制链接 to copy the link", () -> clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/pd/701"));

        // The roster helper opens the edit screen for that contact; the AtomicReference it is
        // given is not read here.
        com.garsadex.pocket.roster.activity.EditContactActivity edit = RosterAdminJobTest.edit(main, "王五", new AtomicReference<>());
        edit.findViewById(R.id.txt_more_privacy).performClick();
        // getNextStartedActivityForResult keeps the request intent so that the answer can be
        // passed back to edit with receiveResult further down.
        Intent privacyIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        Activity privacy = Robolectric.buildActivity(com.garsadex.pocket.roster.activity.PrivacyActivity.class, privacyIntent).setup().get();
        ((View) AddressBookJobTest.findText(laidOut(privacy), "地址").getParent().getParent()).performClick();
        Intent ask = shadowOf(privacy).getNextStartedActivityForResult().intent;
        Activity field = Robolectric.buildActivity(com.garsadex.pocket.mine.activity.ContactExtendActivity.class, ask).setup().get();
        ((android.widget.EditText) field.findViewById(R.id.mail_txt)).setText("上海市浦东新区世纪大道100号");
        // The title's right button saves the field and sets its result; Robolectric does not pass
        // results between activities it builds separately, so the next line passes them back by
        // hand.
        field.findViewById(R.id.view_title_right).performClick();
        shadowOf(privacy).receiveResult(ask, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        // Going back finishes the privacy screen with its result, which is then handed to edit the
        // same way.
        privacy.onBackPressed();
        shadowOf(edit).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        // Reopening from edit checks that the changed address was kept in what edit hands to the
        // privacy screen, not only on the screen that was closed.
        edit.findViewById(R.id.txt_more_privacy).performClick();
        final Activity reopened = Robolectric.buildActivity(com.garsadex.pocket.roster.activity.PrivacyActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        waitFor("the reopened 更多隐私数据 to show the address", () -> hasText(laidOut(reopened), "上海市浦东新区世纪大道100号"));

        // Logging out first lets the second account log in on the same application instance.
        com.garsadex.pocket.MoaApplication.getInstance2().logout();
        final com.garsadex.pocket.roster.activity.CoStructActivity org = RosterAdminJobTest.openSales(
                (com.garsadex.pocket.main.activity2.LaunchActivity) logIn(openLogin(), "13800000003", "ww123456"));
        waitFor("销售部 to list 王五", () -> AddressBookJobTest.shows(org, "王五"));
        AddressBookJobTest.tapRow(org, "王五");
        // RosterAdminJobTest.open builds the activity whose start was recorded last, here the
        // person's detail.
        final Activity person = RosterAdminJobTest.open(com.garsadex.pocket.roster.activity.PersonDetailActivity.class).get();
        waitFor("王五's detail", () -> AddressBookJobTest.shows(person, "销售代表"));
        person.findViewById(R.id.personal_card).performClick();
        final Activity card = RosterAdminJobTest.open(com.garsadex.pocket.roster.activity.VisitingCardActivity.class).get();
        waitFor("王五's 名片, after his login, to show the address the server kept", () -> hasText(laidOut(card), "上海市浦东新区世纪大道100号"));
    }

    /**
     * 录入产品: a new product (静音碎纸机 458.80 台, off sale so the other tests' lists stay as they
     * are) is kept by the server (84/26) and listed; the list opened again (when only changes come
     * from the server) still shows every product.
     */
    @Test
    public void aNewProductIsKeptAndTheListStaysFullOnReopening() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        CrmProductNavigator.openProductList(main);
        Intent listIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity list = Robolectric.buildActivity(CrmProductMainListActivity.class, listIntent).setup().get();
        // The new product screen is started from the list, so its intent is the next one recorded.
        CrmProductNavigator.openNewProduct(list);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrmProductNewCreateActivity.class, classOf(intent));
        final CrmProductNewCreateActivity screen = Robolectric.buildActivity(CrmProductNewCreateActivity.class, intent).setup().get();
        // idle() lets the screen finish its work started in setup before the fields are filled in.
        idle();
        ((TextEditableForm) screen.findViewById(R.id.et_product_name)).getEditText().setText("静音碎纸机");
        ((TextEditableForm) screen.findViewById(R.id.et_product_money)).getEditText().setText("458.80");
        // the unit and state choosers answer as they do
        screen.findViewById(R.id.tv_product_unit).performClick();
        Intent unit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CrmProductChooseUnitActivity.class, classOf(unit));
        // The unit chooser is not run; its answer is given directly as a unit with id 601, in the
        // shape the screen reads from "unit_vo".
        shadowOf(screen).receiveResult(unit, Activity.RESULT_OK, new Intent().putExtra("unit_vo", new CrmProductUnit(601, "台")));
        screen.findViewById(R.id.tv_product_state).performClick();
        Intent state = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CrmProductChooseStateActivity.class, classOf(state));
        // The state chooser is answered with the same off-shelf string resource the screen
        // compares against.
        shadowOf(screen).receiveResult(state, Activity.RESULT_OK,
                new Intent().putExtra("str_product_choose_state", screen.getString(R.string.crm_product_off_shelf)));
        // Saving sends the product; the screen finishing is taken as the sign the server accepted
        // it.
        screen.findViewById(R.id.view_title_right).performClick();
        waitFor("the new product screen to close", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        PB_Product kept = null;
        // The loop keeps the last product whose name matches, so kept stays null only when the
        // server has none.
        for (PB_Product p : server.store().crmProducts()) {
            kept = "静音碎纸机".equals(p.pdname) ? p : kept;
        }
        assertNotNull("the product was not kept", kept);
        // The price is kept in hundredths: 458.80 entered becomes 45880, and status 0 is what the
        // off-shelf choice produces here.
        assertEquals(Long.valueOf(45880), kept.price);
        assertEquals("台", kept.unit_name);
        assertEquals(Integer.valueOf(0), kept.status);
        // Two fresh lists are built from the same intent, each must show exactly these four names
        // in this order, so an opening that dropped or repeated rows fails the equals.
        for (int i = 0; i < 2; i++) {
            final Activity again = Robolectric.buildActivity(CrmProductMainListActivity.class, listIntent).setup().get();
            Thread.sleep(1000);
            waitFor("the list to show all four products", new Callable<Boolean>() {
                public Boolean call() {
                    return names(listed(again.getWindow().getDecorView())).equals(
                            Arrays.asList("静音碎纸机", "传真机", "复印纸", "激光打印机"));
                }
            });
        }

        // 删除: its detail's menu → 删除 → 确定; it leaves the list and the server
        final Activity again = Robolectric.buildActivity(CrmProductMainListActivity.class, listIntent).setup().get();
        // A new list is built here; it is used below to see the product drop out without being
        // reopened.
        waitFor("the list to show the new product", () -> productRow(again, "静音碎纸机") != null);
        tap(productRow(again, "静音碎纸机"));
        final Activity info = Robolectric.buildActivity(CrmProductInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor("the detail to show the new product", () -> hasText(laidOut(info), "静音碎纸机"));
        info.findViewById(R.id.view_title_right).performClick();
        // The detail's menu is a popup window; its second item is the one tapped, then the alert's
        // positive button confirms.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_string_list_popup_items)).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("the detail to close", info::isFinishing);
        // The same list object is polled, so it has to drop the row on its own once the product is
        // deleted.
        waitFor("the list to drop the product", () -> names(listed(again.getWindow().getDecorView())).equals(
                Arrays.asList("传真机", "复印纸", "激光打印机")));
        // Every product left on the server is checked, so a copy kept under the same name also
        // fails.
        for (PB_Product p : server.store().crmProducts()) {
            assertFalse("the server kept the deleted product", "静音碎纸机".equals(p.pdname));
        }
    }

    /**
     * 销售分析 → 产品: an order of 3 复印纸 made here shows in the product analysis (84/14, 84/15,
     * 84/17, 84/20): the count sold and the money of the stored orders, and the product ranked; with
     * a second order of 16 lines, its order list shows every line, page after page.
     */
    @Test
    public void theProductAnalysisShowsTheOrdersSales() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        // createCustomer returns the new customer's id, used by both orders below.
        long custmid = ContractJobTest.createCustomer(server, "青山纸业有限公司");
        PB_ProductInOrder paper = new PB_ProductInOrder();
        paper.product_id = 702L;
        paper.new_sell_count = 3.0;
        // A result of 0 is taken as success for the order call.
        assertEquals(Integer.valueOf(0), OrderJobTest.create(custmid, 36000L, paper).result);
        PB_ProductInOrder[] sixteen = new PB_ProductInOrder[16];
        // Arrays.fill puts the same line object in all 16 places, so the second order has 16 lines
        // of product 702, each of quantity 3.
        java.util.Arrays.fill(sixteen, paper);
        assertEquals(Integer.valueOf(0), OrderJobTest.create(custmid, 576000L, sixteen).result);
        // The totals run over every order the server holds, including any made by other tests;
        // lines without a product id are skipped. With only these two orders, count is 3 + 16 × 3
        // = 51 and rows is 17.
        double count = 0;
        long money = 0;
        int rows = 0;
        for (PB_Order o : server.store().orders()) {
            for (PB_ProductInOrder line : o.product) {
                count += line.product_id != null ? line.new_sell_count : 0;
                money += line.product_id != null ? line.sell_money : 0;
                rows += line.product_id != null ? 1 : 0;
            }
        }
        // These are lower bounds only, because earlier orders may add to both totals.
        assertTrue(count >= 3 && money >= 36000L);
        final Activity analysis = CrmAnalysisJobTest.openSummary(main, 0, CrmAnalysisLineVo.TYPE_PRODUCT_SALES,
                CrmProductAnalysisMainActivity.class);
        // The expected text is formatted by the same NumberUtils.formatPrice call, so it matches
        // the screen's formatting of the count.
        final String sales = NumberUtils.formatPrice(count);
        waitFor("the analysis to show " + sales + " sold", new Callable<Boolean>() {
            public Boolean call() {
                return sales.contentEquals(((TextView) analysis.findViewById(R.id.tv_sales)).getText());
            }
        });
        // Money is in hundredths, so it is divided by 100.0, thousands-formatted and prefixed with
        // "¥" before being compared with the screen.
        assertEquals("¥" + NumberUtils.formatThousands(NumberUtils.divide2(money, 100.0)),
                ((TextView) analysis.findViewById(R.id.tv_money)).getText().toString());
        assertTrue("复印纸 is not ranked", hasText(laidOut(analysis), "复印纸"));
        // its orders: the first page of 15 lines, then the rest when the list is pulled up at its end
        analysis.findViewById(R.id.layout_top_sale).performClick();
        final Activity orders = Robolectric.buildActivity(CrmProductAnalysisOrderActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The first page holds 15 lines; the remaining ones appear only after the pull at the end.
        waitFor("the first page of orders", new Callable<Boolean>() {
            public Boolean call() {
                return items(laidOut(orders), CrmPbSaleOrderVo.class).size() == 15;
            }
        });
        PullToRefreshListView list = ApprovalJobTest.find(laidOut(orders), PullToRefreshListView.class);
        // Selecting the last row puts the list at its end, where the pull up is what asks for the
        // next page.
        list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
        laidOut(orders);
        // A drag is made from 13 events: DOWN at y 300, MOVE every 50 pixels upward to -250, and
        // UP at -300, a 600-pixel pull upward that the list takes as a request for more.
        for (int y = 300, action = android.view.MotionEvent.ACTION_DOWN; y >= -300; y -= 50) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, y == -300 ? android.view.MotionEvent.ACTION_UP : action, 100, y, 0));
            action = android.view.MotionEvent.ACTION_MOVE;
        }
        // The expected count is rows over every stored order, for example 17 when only this test's
        // two orders exist.
        final int all = rows;
        waitFor("all " + all + " order lines", new Callable<Boolean>() {
            public Boolean call() {
                return items(laidOut(orders), CrmPbSaleOrderVo.class).size() == all;
            }
        });
    }

    /** 产品管理 → 分类: a class added, one renamed and a sub class added on another level are kept by the server (84/3); reopened, the screen lists them. */
    @Test
    public void classesAddedAndRenamedAreKept() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        // The manager screen's class field opens the category screen, whose intent is kept for
        // reopening it at the end.
        CrmProductNavigator.openManager(main);
        Activity manager = Robolectric.buildActivity(CrmProductManagerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        manager.findViewById(R.id.tfv_product_category).performClick();
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrmProductCategoryActivity.class, classOf(intent));
        final Activity screen = Robolectric.buildActivity(CrmProductCategoryActivity.class, intent).setup().get();
        waitFor("the classes", new Callable<Boolean>() {
            public Boolean call() {
                return classNames(laidOut(screen)).contains("办公耗材");
            }
        });
        // The add-root button adds an empty row; the short sleep and idle() let that row be
        // created before it is searched for.
        tap(screen, "+ " + screen.getString(R.string.crm_product_addroot_category));
        Thread.sleep(300);
        idle();
        // classEdit returns the first shown field with exactly the given text, so "" finds the
        // newly added, still empty class.
        classEdit(laidOut(screen), "").setText("维修服务");
        // A class is renamed by replacing the text of its field, which is what is sent on saving.
        classEdit(laidOut(screen), "办公耗材").setText("办公用品");
        // a sub class added to 办公设备; back on the first level its edits are still sent
        ((ListView) screen.findViewById(android.R.id.list)).setSelection(0);
        // Scrolling to the top first keeps the field of the named class among the laid-out rows;
        // the loop then climbs until it reaches the view holding the row's more button.
        View row = classEdit(laidOut(screen), "办公设备");
        while (row.findViewById(R.id.rl_more_layout) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.rl_more_layout).performClick();
        // The more button's dialog offers adding a child class, which moves the screen to the sub
        // level.
        AppsTabRoutesTest.clickableWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.crm_product_addchild_category)).performClick();
        // On the sub level the add button has a different label, and it adds one empty sub class
        // row.
        tap(screen, screen.getString(R.string.crm_product_add_category));
        Thread.sleep(300);
        idle();
        classEdit(laidOut(screen), "").setText("打印机");
        screen.onBackPressed();
        // The toast text is read once, when the message is built before waiting, so a failure
        // reports the toast shown at that moment.
        screen.findViewById(R.id.view_title_right).performClick();
        waitFor("the classes to be saved (toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        final Activity again = Robolectric.buildActivity(CrmProductCategoryActivity.class, intent).setup().get();
        waitFor("the reopened screen to list the kept classes", new Callable<Boolean>() {
            public Boolean call() {
                // Each class is followed by its first child only, so the expected list checks the
                // new sub class under its parent and the order of the first level.
                List<String> names = new ArrayList<String>();
                for (CrmProductClass c : items(laidOut(again), CrmProductClass.class)) {
                    names.add(c.name);
                    if (c.children != null && !c.children.isEmpty()) {
                        names.add(c.children.get(0).name);
                    }
                }
                return names.equals(Arrays.asList("办公设备", "打印机", "办公用品", "维修服务"));
            }
        });
    }

    /**
     * Texts of every shown class field in depth-first child order; isShown leaves out fields of
     * rows that are hidden.
     */
    private static List<String> classNames(View v) {
        List<String> names = new ArrayList<String>();
        if (v instanceof android.widget.EditText && v.getId() == R.id.et_content && v.isShown()) {
            names.add(((android.widget.EditText) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            names.addAll(classNames(((ViewGroup) v).getChildAt(i)));
        }
        return names;
    }

    /**
     * Depth-first search for the first shown class field whose text equals text exactly; returns
     * null when none matches.
     */
    private static android.widget.EditText classEdit(View v, String text) {
        if (v instanceof android.widget.EditText && v.getId() == R.id.et_content && v.isShown()
                && text.equals(((android.widget.EditText) v).getText().toString())) {
            return (android.widget.EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = classEdit(((ViewGroup) v).getChildAt(i), text);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /**
     * Lays the screen out first, since clickable rows exist only after layout, and fails with the
     * text when nothing matches.
     */
    private static void tap(Activity screen, String text) {
        View v = AppsTabRoutesTest.clickableWithText(laidOut(screen), text);
        assertNotNull("nothing to tap: " + text, v);
        v.performClick();
    }

    /** The list's class filter (with its sub classes) and on-sale status, as the screen asks the server. */
    @Test
    public void theListFiltersByClassAndStatus() throws Exception {
        assertNotNull(logIn(openLogin(), "13800000001", "zs123456"));
        // The query is built by hand: 15 per page, status 2 and the class with id 501, and it must
        // return exactly the two office machines, in this order.
        ProductLineQuery q = new ProductLineQuery();
        q.pageSize = 15;
        q.status = 2;
        q.productClass = new CrmProductClass();
        q.productClass.id = 501;
        // loadNet returns its result directly, so error and dataList are read at once.
        OnReturnResultWithCode<CrmProductLineVo> office = CrmProductLineCache.loadNet(q);
        assertFalse(office.error);
        assertEquals(Arrays.asList("传真机", "激光打印机"), names(office.dataList));

        // Reading the asserted results, the third argument true keeps only products on sale and
        // the second, 0, starts from the beginning.
        OnReturnResultWithCode<CrmProductLineVo> onSale = CrmProductLineCache.loadProductLines(15, 0, true);
        assertFalse(onSale.error);
        assertEquals(Arrays.asList("复印纸", "激光打印机"), names(onSale.dataList));

        // the second page starts after the last product of the first
        OnReturnResultWithCode<CrmProductLineVo> page2 = CrmProductLineCache.loadProductLines(15, 702, true);
        assertEquals(Arrays.asList("激光打印机"), names(page2.dataList));
    }

    /** The search finds products by part of the name or description, of the status asked. */
    @Test
    public void theSearchFindsProductsByNameOrDescription() throws Exception {
        assertNotNull(logIn(openLogin(), "13800000001", "zs123456"));
        // The key matches the description only, and status 2 lets it find 复印纸; 传真 with status 1
        // finds nothing for the same product.
        assertEquals(Arrays.asList("复印纸"), names(search("A4 70克", 2)));
        assertEquals(Arrays.asList("传真机"), names(search("传真", 2)));
        assertEquals(new ArrayList<String>(), names(search("传真", 1)));
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private static List<CrmProductLineVo> search(String key, int status) throws Exception {
        // The answer is read right after search returns, so the callback must be delivered before
        // that; otherwise the assertNotNull below fails.
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        CrmProductNetApi.search(key, 0, 20, status, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                answer.set(info);
            }
        });
        assertNotNull(answer.get());
        assertFalse("search failed: " + answer.get().errorCode, answer.get().error);
        // The data is cast to the search result type without a check; items that are null become
        // an empty list.
        List<CrmProductLineVo> hits = ((SearchResult2<CrmProductLineVo>) answer.get().data).items;
        return hits == null ? new ArrayList<CrmProductLineVo>() : hits;
    }

    /**
     * A null list gives an empty list of names, in the list's own order.
     */
    private static List<String> names(List<CrmProductLineVo> lines) {
        List<String> names = new ArrayList<String>();
        if (lines != null) {
            for (CrmProductLineVo vo : lines) {
                names.add(vo.product.pdName);
            }
        }
        return names;
    }

    private static List<CrmProductLineVo> listed(View v) {
        return items(v, CrmProductLineVo.class);
    }

    /** The items of the type in the lists under v. */
    static <T> List<T> items(View v, Class<T> type) {
        List<T> items = new ArrayList<T>();
        if (v instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (type.isInstance(adapter.getItem(i))) {
                    items.add(type.cast(adapter.getItem(i)));
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                items.addAll(items(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return items;
    }

    /** The row of the product named name in the screen's list, scrolled into view; null if not shown. */
    static View productRow(Activity screen, String name) {
        // listOf picks the first list holding any product, so the screen must show exactly one
        // such list.
        ListView lv = listOf(laidOut(screen));
        for (int pos = 0; lv != null && pos < lv.getAdapter().getCount(); pos++) {
            Object item = lv.getAdapter().getItem(pos);
            if (item instanceof CrmProductLineVo && name.equals(((CrmProductLineVo) item).product.pdName)) {
                lv.setSelection(pos);
                laidOut(screen);
                // Children hold only the visible rows, so the index is shifted: with pos 5 and the
                // first visible position 3, the row is child 2.
                View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
                // The row is returned only if it really shows the name, which guards against a row
                // not yet rebound to that product.
                return row != null && hasText(row, name) ? row : null;
            }
        }
        return null;
    }

    static void tap(View row) {
        // The row must be a direct child of a ListView; its position there is taken from the list
        // rather than from the row's index.
        ListView lv = (ListView) row.getParent();
        int pos = lv.getPositionForView(row);
        lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
    }

    private static ListView listOf(View v) {
        // Only a list holding at least one product item counts, so empty or other lists on the
        // screen are passed over.
        if (v instanceof ListView && !listed(v).isEmpty()) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listOf(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** The screen's views after a layout pass on a tall screen (list rows exist only once laid out). */
    static View laidOut(Activity activity) {
        // A 4000-pixel-high layout lets long lists create many rows at once; the decor view is
        // returned for the walkers.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
        return root;
    }

    private static boolean containsText(View v, String part) {
        // Only the view's own visibility is checked, not its parents', and commas are removed
        // before the part is searched for.
        if (v instanceof android.widget.TextView && v.getVisibility() == View.VISIBLE
                && ((android.widget.TextView) v).getText().toString().replace(",", "").contains(part)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (containsText(((ViewGroup) v).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds; the loop also stops early once AppStartTest.crash records a
        // failure in the app.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && AppStartTest.crash == null) {
            // idle() runs pending main-looper work, such as delivered server replies, before each
            // check, and sleeping 50 ms between checks lets background work go on.
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // Reached on timeout or on a crash; a crash is reported first, with what was being waited
        // for.
        assertNull("crash while waiting for " + what, AppStartTest.crash);
        throw new AssertionError("timed out waiting for " + what);
    }
}
