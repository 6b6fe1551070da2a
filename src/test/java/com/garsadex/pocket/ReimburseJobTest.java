/*
 * Runs the expense-claim flow end to end under Robolectric against a MoaServer started for each
 * test from a JSON seed file, logging in as applicant 20001, approver 20002 and cashier 20003 in
 * turn. Each test creates consumption records and approval steps through the app's own service
 * calls. It then walks the screens by building each activity from the Intent its predecessor
 * started, and checks both what the screens show and what the server's store holds. The private
 * helpers split into steps, which act through screens or services, and readers, which search view
 * trees and the store. Anything that settles asynchronously goes through waitFor, with callables
 * that answer null until their condition holds and a non-null result once it does.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.moaserver.ExpensesHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.expenses.activity.BaseExpensesListActivity;
import com.garsadex.pocket.expenses.activity.CreateExpensesActivity;
import com.garsadex.pocket.expenses.activity.EditExpensesActivity;
import com.garsadex.pocket.expenses.activity.ExpenseDeleteListActivity;
import com.garsadex.pocket.expenses.activity.ExpensesApplyFinishActivity;
import com.garsadex.pocket.expenses.activity.ExpensesAnalysisActivity;
import com.garsadex.pocket.expenses.activity.ExpensesApprovalActivity;
import com.garsadex.pocket.expenses.activity.ExpensesHandledListActivity;
import com.garsadex.pocket.expenses.activity.ExpensesHandlingListActivity;
import com.garsadex.pocket.expenses.activity.ExpensesMainActivity;
import com.garsadex.pocket.expenses.activity.ExpensesPayListActivity;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseChooseListActivity;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseListActivity;
import com.garsadex.pocket.expenses.activity.ExpensesSubmitListActivity;
import com.garsadex.pocket.expenses.activity.manager.CheckApprovalStepActivity;
import com.garsadex.pocket.expenses.activity.manager.ExpensesAdminHintActivity;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.expenses.net.ExpenseProtobufNet;
import com.garsadex.pocket.expenses.net.request.ConsumeSaveRequest;
import com.garsadex.pocket.expenses.net.response.CreatedRecordResponse;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.expenses.service.ApprovalService;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.mine.activity.RestoreExpenseActivity;
import com.garsadex.pocket.mine.activity.RetrieveDataActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.search.activity.SearchMainActivity;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.procuratorate.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.classOf;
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
 * The reimbursement job: 张三's approval steps are 李四 then the cashier 王五 (set as the admin's
 * step screen sets them); he picks 新建报销 on the expenses screen, chooses his consumption
 * records, names the claim and sends it; the server stand-in holds the claim at 李四, who finds it
 * in 待我审批, opens it and approves or rejects it; 王五 pays the approved claim from 待支付的报销
 * and 张三 sees it paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ReimburseJobTest {
    /**
     * Created before each test and closed after it, so every test starts from the seed data;
     * claim() and the ExpensesHandlers reads all query this server's store.
     */
    private MoaServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the operating system pick a free port, which server.port() then reports, so
        // runs never clash over a fixed port.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // Publishes the address as host:port under the moa.server property for the rest of the
        // test run.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.close();
        // Clearing the property after closing means no later test can see the address of a server
        // that is already shut.
        System.clearProperty("moa.server");
    }

    @Test
    public void claimGoesToTheApproverWhoApprovesIt() throws Exception {
        // Each test logs in first, because the service calls that follow act as the logged-in
        // user; 20001 is the applicant throughout.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // The nanoTime suffix keeps titles apart across runs. For example, a nanoTime ending in
        // ...1234567 gives 34567. claim(title) finds the stored claim by exactly this string.
        final String title = "客户拜访 " + System.nanoTime() % 100000;
        long taxi = record(36.5, "{\"id\":401,\"type\":\"交通\"}", "出租车");
        long meal = record(120, "{\"id\":402,\"type\":\"餐饮\"}", "午餐");
        // The arguments are the person, the approver and the cashier. The claim's executePersonPid
        // is then expected to move 20002 → 20003 on approval and back to 20001 on rejection.
        setSteps(20001, 20002, 20003);

        // 新建报销: the records to claim
        ExpensesMainActivity expenses = openExpensesMain(main);
        // openChoose goes through the add menu's second entry, so this also checks that 新建报销 leads
        // to the record choice once steps are set.
        PurchaseChooseListActivity choose = openChoose(expenses);
        ListView records = ((PullListView) choose.findViewById(R.id.list)).getRefreshableView();
        pick(records, "出租车");
        pick(records, "午餐");
        // Confirming does not open the form directly; the started Intent is captured and used to
        // build CreateExpensesActivity, which carries over whatever extras the choice screen put
        // in it.
        choose.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertNotNull("confirming the choice opened nothing", next);
        assertEquals(CreateExpensesActivity.class, classOf(next));
        final CreateExpensesActivity create = Robolectric.buildActivity(CreateExpensesActivity.class, next).setup().get();

        // the claim form: its approvers come from the steps; a title, then send and confirm
        final ListView form = (ListView) create.findViewById(R.id.plv_create_list);
        // The form loads its approvers asynchronously from the steps set above, so the title field
        // is filled only after the approver's row appears.
        waitFor("the claim form does not show the approver", new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(form, "李四") >= 0 ? Boolean.TRUE : null;
            }
        });
        // Row 0 of the form is its header holding the title and subsidy fields. getView with a
        // null convertView builds a fresh view on each call.
        View header = form.getAdapter().getView(0, null, form);
        ((EditFieldView) header.findViewById(R.id.efv_title)).getEditText().setText(title);
        // the keyboard's action key on the title (no key event) keeps the form
        ((EditFieldView) header.findViewById(R.id.efv_title)).getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // a digit typed over the selected subsidy replaces it; then the subsidy is cleared again
        EditText subsidy = ((EditFieldView) header.findViewById(R.id.efv_subsidy)).getEditText();
        subsidy.setText("5");
        subsidy.getText().replace(0, 1, "8");
        assertEquals("8", subsidy.getText().toString());
        // With the subsidy cleared, the total stays the sum of the two records: 36.5 + 120 =
        // 156.5, which the confirm dialog must show.
        subsidy.setText("");
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue("sending showed no total to confirm", confirm != null && confirm.isShowing());
        // The match is by substring in any visible TextView of the dialog, so "156.5" may appear
        // within a longer label.
        assertTrue(hasText(confirm.getWindow().getDecorView(), "156.5", true));
        confirm.getWindow().getDecorView().findViewById(R.id.tv_right).performClick();

        // Sending is asynchronous; the claim only becomes visible once the server has stored one
        // whose reimTitle equals the title.
        JsonObject claim = waitFor("the server stand-in stored no claim", new Callable<JsonObject>() {
            public JsonObject call() {
                return claim(title);
            }
        });
        // The asserted fields pin the server's view of a fresh claim: started by 20001, totalling
        // 156.5, holding exactly the two records, status 1, waiting on 20002. The record ids are
        // sorted before comparing, so the order in which they are stored does not matter.
        assertEquals(20001, claim.get("startUserId").getAsLong());
        assertEquals(156.5, claim.get("totalAmount").getAsDouble(), 0.001);
        assertEquals(Arrays.asList(taxi, meal), sorted(claim.getAsJsonArray("reimBurses")));
        assertEquals(1, claim.get("status").getAsInt());
        assertEquals(20002, claim.get("executePersonPid").getAsLong());
        final String id = claim.get("processInstId").getAsString();

        // the expense search (搜索费用报销) finds it by its title, its row naming the applicant
        SearchLauncher.startSearch(main, SearchType.EXPENSE, null);
        // The search screen is started from the main activity; its Intent is read from the
        // application's shadow and not the activity's.
        final SearchMainActivity search = Robolectric.buildActivity(SearchMainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.edit_search_input)).setText(title);
        // The row must contain the applicant's name and amount in one label, which shows the
        // search result names who applied.
        waitFor("the search row does not name the applicant", () -> AddressBookJobTest.shows(search, "张三：金额：156.5") ? true : null);

        // after sending, the claim's page: at 李四
        next = waitFor("sending opened no claim page", new Callable<Intent>() {
            public Intent call() {
                return shadowOf(create).getNextStartedActivity();
            }
        });
        // The finish page must be opened for the same server claim; its extra is compared with the
        // processInstId read from the store.
        assertEquals(ExpensesApplyFinishActivity.class, classOf(next));
        assertEquals(id, next.getStringExtra("extra_expense_serverid"));
        // The result is held as an ExpensesApprovalActivity, which the compiler only allows if
        // ExpensesApplyFinishActivity is that class or a subclass of it; showsClaim can therefore
        // read it like any claim page.
        ExpensesApprovalActivity sent = Robolectric.buildActivity(ExpensesApplyFinishActivity.class, next).setup().get();
        showsClaim(sent, "报销金额：￥156.5", "李四");

        // 李四: 待我审批 lists it; he opens it and approves with a note
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("李四 did not reach the main screen", main);
        // Header entry 1 is 待我审批. The title, the amount line and the waiting state must all be in
        // the same row for it to be opened.
        ExpensesApprovalActivity approval = openFromList(openExpensesMain(main), 1, title, "张三: 金额：156.5", "等待我处理");
        showsClaim(approval, "报销金额：￥156.5", "出租车");
        reasonBox(approval).setText("同意报销");
        button(approval, "同意").performClick();
        // Approval shows in the store as status 3. The callable hands back the claim only then, so
        // the next assertions read the approved state.
        claim = waitFor("the server stand-in holds no approval", new Callable<JsonObject>() {
            public JsonObject call() {
                JsonObject c = claim(title);
                return c.get("status").getAsInt() == 3 ? c : null;
            }
        });
        // After approval the claim waits on the cashier 20003. The last comment records the
        // approver's uid, the opinion "pass" and the typed reason.
        assertEquals(20003, claim.get("executePersonPid").getAsLong());
        JsonObject opinion = last(claim);
        assertEquals(20002, opinion.get("uid").getAsLong());
        assertEquals("pass", opinion.get("opinion").getAsString());
        assertEquals("同意报销", opinion.get("reason").getAsString());
        // the page reloads: the approval shows and the buttons are gone
        showsClaim(approval, "同意报销", "李四");
        // The bottom bar is searched only through visible views, so a hidden 同意 button counts as
        // gone.
        waitFor("the approved claim still offers approval", new Callable<Boolean>() {
            public Boolean call() {
                return findButton(approval.findViewById(R.id.ll_approval_layout_bottom), "同意") == null ? Boolean.TRUE : null;
            }
        });

        // 王五, the cashier: 待支付的报销 lists it; he opens it and pays
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull("王五 did not reach the main screen", main);
        // The count of claims to pay is filled by this fetch, which runs off the main thread as in
        // the app's own sync; the wait below needs exactly one claim, so it only passes once the
        // fetch has finished.
        new Thread(new Runnable() {
            public void run() {
                ExpenseService.reimReordCountSync.fetch(null, false); // the counts login's sync (and the pay push) fetch
            }
        }).start();
        waitFor("王五 has no claim to pay", new Callable<Boolean>() {
            public Boolean call() {
                return ExpenseService.getCountOfShouldPay() == 1 ? Boolean.TRUE : null;
            }
        });
        // Header entry 2 is 待支付的报销; its row must show both the title and 待支付.
        final ExpensesApprovalActivity pay = openFromList(openExpensesMain(main), 2, title, "待支付");
        showsClaim(pay, "报销金额：￥156.5");
        button(pay, "确认支付").performClick();
        claim = waitFor("the server stand-in holds no payment", new Callable<JsonObject>() {
            public JsonObject call() {
                JsonObject c = claim(title);
                return c.get("status").getAsInt() == 4 ? c : null;
            }
        });
        // Payment shows as status 4 with payPid set to the cashier who paid.
        assertEquals(20003, claim.get("payPid").getAsLong());
        waitFor("the paid claim still offers payment", new Callable<Boolean>() {
            public Boolean call() {
                return findButton(pay.findViewById(R.id.ll_pay_layout), "确认支付") == null ? Boolean.TRUE : null;
            }
        });

        // 张三's 我提交的: finished and paid
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("张三 did not reach the main screen", main);
        // Back as the applicant, the claim's row in 我提交的 must show both 已通过 and the state 已支付.
        submitted(main, title, "已通过", "已支付");
    }

    /**
     * No claim without a record, a record is claimed once, and none before the approval steps are
     * set; only the cashier pays, and only an approved claim.
     */
    @Test
    public void claimRules() throws Exception {
        // This test also checks rules the server enforces, so several steps call the services
        // directly instead of tapping through screens.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        long hotel = record(300, "{\"id\":403,\"type\":\"住宿\"}", "酒店");
        record(18, "{\"id\":404,\"type\":\"办公用品\"}", "文具");
        setSteps(20001, 20002, 20003);

        // nothing chosen: nothing to confirm
        PurchaseChooseListActivity choose = openChoose(openExpensesMain(main));
        View confirm = choose.findViewById(R.id.btn_confirm);
        // The confirm button is not clickable until a record is picked; picking one makes it
        // clickable.
        assertFalse("confirming is offered with nothing chosen", confirm.isClickable());
        pick(((PullListView) choose.findViewById(R.id.list)).getRefreshableView(), "酒店");
        assertTrue(confirm.isClickable());

        // the server stand-in refuses a claim without records, and takes a record once only
        assertEquals(ErrorCodes.INVALID_PARAM, claimByService(null, "空报销"));
        assertTrue(ExpensesHandlers.claims(server.store()).isEmpty());
        // The hotel record is claimed once successfully; claiming it again answers STATUS_CHANGED
        // and the store still holds one claim.
        Object stay = claimByService(null, "住宿报销", hotel);
        assertTrue(stay instanceof Expense);
        assertEquals(ErrorCodes.STATUS_CHANGED, claimByService(null, "再报一次", hotel));
        assertEquals(1, ExpensesHandlers.claims(server.store()).size());
        // only the claim's cashier pays, and only once it is approved
        assertEquals(ErrorCodes.NO_PERMISSION, payByService(((Expense) stay).serverId));

        // the choice now offers the free record only
        final ListView free = ((PullListView) openChoose(openExpensesMain(main)).findViewById(R.id.list)).getRefreshableView();
        // A fresh choice screen must list the unclaimed stationery record, and the claimed hotel
        // record must not appear (rowWith answers -1).
        waitFor("the choice does not list the free record", new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(free, "文具") >= 0 ? Boolean.TRUE : null;
            }
        });
        assertEquals(-1, rowWith(free, "酒店"));

        // 王五 has no steps: after 张三 on this device, 新建报销 leads him to setting them, not to a claim
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull("王五 did not reach the main screen", main);
        // Even the claim's cashier gets STATUS_CHANGED while the claim is still at status 1, and
        // the status stays 1.
        assertEquals(ErrorCodes.STATUS_CHANGED, payByService(((Expense) stay).serverId));
        assertEquals(1, claim("住宿报销").get("status").getAsInt());
        // Without steps of his own, the cashier's 新建报销 opens one of two step-related screens, and
        // the test accepts either one.
        Class<?> to = classOf(newClaim(openExpensesMain(main)));
        assertTrue(to.getSimpleName(), to == ExpensesAdminHintActivity.class || to == CheckApprovalStepActivity.class);
    }

    /** 李四 rejects a claim (a reason is required): it goes back to 张三, whose list shows it rejected; he sends it again. */
    @Test
    public void rejectedClaimGoesBackToTheApplicant() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // The suffix works as in the first test and keeps this claim's title apart from those of
        // other runs.
        final String title = "出差交通 " + System.nanoTime() % 100000;
        long bus = record(52.5, "{\"id\":401,\"type\":\"交通\"}", "机场大巴");
        setSteps(20001, 20002, 20003);
        // The claim is sent through the service directly; 我提交的 must then show it as waiting on the
        // approver.
        assertTrue(claimByService(null, title, bus) instanceof Expense);
        submitted(main, title, "李四审批中");

        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("李四 did not reach the main screen", main);
        ExpensesApprovalActivity page = openFromList(openExpensesMain(main), 1, title, "张三: 金额：52.5", "等待我处理");
        showsClaim(page, "报销金额：￥52.5", "机场大巴");
        // The first 驳回 has no reason: it must only toast the refuse-reason string and leave the
        // claim at status 1.
        button(page, "驳回").performClick();
        idle();
        assertEquals(page.getString(R.string.workflow_refuse_reason), latestToast());
        assertEquals(1, claim(title).get("status").getAsInt());
        reasonBox(page).setText("缺少发票");
        button(page, "驳回").performClick();
        // With a reason typed, rejection shows as status 0, back with the applicant 20001, and the
        // last comment is "reject" with that reason.
        JsonObject claim = waitFor("the server stand-in holds no rejection", new Callable<JsonObject>() {
            public JsonObject call() {
                JsonObject c = claim(title);
                return c.get("status").getAsInt() == 0 ? c : null;
            }
        });
        assertEquals(20001, claim.get("executePersonPid").getAsLong());
        assertEquals("reject", last(claim).get("opinion").getAsString());
        assertEquals("缺少发票", last(claim).get("reason").getAsString());
        // The anonymous Callable can only capture effectively final locals, and page is reassigned
        // later, so a final copy is taken.
        final ExpensesApprovalActivity rejected = page;
        waitFor("the rejected claim still offers rejection", new Callable<Boolean>() {
            public Boolean call() {
                return findButton(rejected.findViewById(R.id.ll_approval_layout_bottom), "驳回") == null ? Boolean.TRUE : null;
            }
        });
        showsClaim(page, "缺少发票");
        // his 已审批 with the status 已驳回 lists it
        ExpensesMainActivity expenses = openExpensesMain(main);
        // Header entry 1 opens 待我审批; the rl_headerview in its first row then opens 已审批.
        ListView head = ((PullListView) expenses.findViewById(R.id.plv_consume_records)).getRefreshableView();
        ((ViewGroup) head.getAdapter().getView(0, null, head)).getChildAt(1).performClick();
        Activity handling = Robolectric.buildActivity(ExpensesHandlingListActivity.class, shadowOf(expenses).getNextStartedActivity()).setup().get();
        ListView waiting = ((PullListView) handling.findViewById(R.id.list)).getRefreshableView();
        waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.rl_headerview).performClick();
        Activity handled = Robolectric.buildActivity(ExpensesHandledListActivity.class, shadowOf(handling).getNextStartedActivity()).setup().get();
        // The filter bar's first child holds the filter faces. The one whose visible text contains
        // 全部状态 is tapped to open the state popup.
        ViewGroup faces = (ViewGroup) ((ViewGroup) handled.findViewById(R.id.filterbar)).getChildAt(0);
        for (int i = 0; i < faces.getChildCount(); i++) {
            if (hasText(faces.getChildAt(i), "全部状态", true)) {
                faces.getChildAt(i).performClick();
            }
        }
        idle();
        // The popup's list offers the states; the row with 已驳回 is tapped by building its view and
        // clicking it.
        ListView states = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_data);
        states.getAdapter().getView(rowWith(states, "已驳回"), null, states).performClick();
        // The main looper is advanced by 500 ms so anything the filter posts with a delay has run
        // before the list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        final ListView done = ((PullListView) handled.findViewById(R.id.list)).getRefreshableView();
        waitFor("已审批's 已驳回 does not list the rejected claim", () -> rowWith(done, title) >= 0 ? true : null);

        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("张三 did not reach the main screen", main);
        // As the applicant, the claim's row in 我提交的 must now read 已驳回.
        ExpensesSubmitListActivity mine = submitted(main, title, "已驳回");

        // its page's 修改报销: the form shows the claim's title
        ListView rows = ((PullListView) mine.findViewById(R.id.list)).getRefreshableView();
        // Tapping the row starts the claim page, which is built from the captured Intent.
        rows.performItemClick(null, rowWith(rows, title), 0);
        page = Robolectric.buildActivity(ExpensesApprovalActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        final View modify = page.findViewById(R.id.ll_modify_layout);
        // findButton answers null until 修改报销 is visible, so this waitFor also yields that button.
        waitFor("the rejected claim offers no 修改报销", () -> findButton(modify, "修改报销"));
        findButton(modify, "修改报销").performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditExpensesActivity.class, classOf(edit));
        // The edit form's header row must show the claim's stored title in its title field.
        final ListView form = (ListView) Robolectric.buildActivity(EditExpensesActivity.class, edit).setup().get().findViewById(R.id.plv_create_list);
        waitFor("the edit form does not show the claim's title", () -> title.equals(((EditFieldView) form.getAdapter()
                .getView(0, null, form).findViewById(R.id.efv_title)).getEditText().getText().toString()) ? true : null);

        // he sends it again (修改报销): at 李四 once more
        assertTrue(claimByService(claim.get("processInstId").getAsString(), title, bus) instanceof Expense);
        claim = claim(title);
        assertEquals(1, claim.get("status").getAsInt());
        assertEquals(20002, claim.get("executePersonPid").getAsLong());
        // Sending again returns the claim to status 1 at the approver, and the last comment's opt
        // is reApply.
        assertEquals("reApply", last(claim).get("opt").getAsString());
    }


    /**
     * 张三 withdraws (撤销) a claim no one has handled from its page: it leaves 我提交的 and its
     * record is free again; 李四 approves the other claim, and his 已审批 → 统计 sums its records
     * per type, 交通's list showing 张三's taxi.
     */
    @Test
    public void withdrawnClaimLeavesTheListAndTheApprovedAreCounted() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        long taxi = record(36.5, "{\"id\":401,\"type\":\"交通\"}", "出租车");
        long meal = record(120, "{\"id\":402,\"type\":\"餐饮\"}", "午餐");
        long hotel = record(300, "{\"id\":403,\"type\":\"住宿\"}", "酒店");
        setSteps(20001, 20002, 20003);
        // Two claims, 156.5 over two records and 300 over one, so one can be withdrawn while the
        // other is approved and counted.
        assertTrue(claimByService(null, "拜访客户", taxi, meal) instanceof Expense);
        assertTrue(claimByService(null, "出差住宿", hotel) instanceof Expense);

        // 出差住宿's page → 删除报销 → 是: gone from the stand-in's lists, back to 我提交的 without it
        ExpensesSubmitListActivity mine = submitted(main, "出差住宿", "李四审批中");
        ListView claims = ((PullListView) mine.findViewById(R.id.list)).getRefreshableView();
        int row = rowWith(claims, "出差住宿");
        // The item id passed along is the adapter's own id for that row.
        claims.performItemClick(null, row, claims.getAdapter().getItemId(row));
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(ExpensesApprovalActivity.class, classOf(intent));
        final ExpensesApprovalActivity page = Robolectric.buildActivity(ExpensesApprovalActivity.class, intent).setup().get();
        showsClaim(page, "报销金额：￥300", "酒店");
        ListAdapter adapter = approvalList(page).getAdapter();
        // The delete button sits in the claim page's footer, the last row of its list.
        Button delete = findButton(adapter.getView(adapter.getCount() - 1, null, approvalList(page)), "删除报销");
        assertNotNull("the claim page offers no 删除报销", delete);
        delete.performClick();
        idle();
        // The confirm dialog's positive button goes ahead with the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // The server marks a withdrawn claim with a deleteTime and keeps it in the store, which is
        // why claim() still finds it.
        waitFor("the stand-in did not withdraw the claim", new Callable<Boolean>() {
            public Boolean call() {
                return claim("出差住宿").has("deleteTime") ? Boolean.TRUE : null;
            }
        });
        // After withdrawal the page starts 我提交的 again; that list must keep the other claim and
        // drop this one.
        intent = waitFor("撤销 went nowhere", new Callable<Intent>() {
            public Intent call() {
                return shadowOf(page).getNextStartedActivity();
            }
        });
        assertEquals(ExpensesSubmitListActivity.class, classOf(intent));
        mine = Robolectric.buildActivity(ExpensesSubmitListActivity.class, intent).setup().get();
        final ListView left = ((PullListView) mine.findViewById(R.id.list)).getRefreshableView();
        waitFor("我提交的 still lists the withdrawn claim", new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(left, "拜访客户") >= 0 && rowWith(left, "出差住宿") < 0 ? Boolean.TRUE : null;
            }
        });
        // The applicant's consumptions must no longer name this claim's id as their reimId, which
        // frees the hotel record.
        assertFalse(ExpensesHandlers.consumes(server.store(), 20001).toString().contains("\"reimId\":" + claim("出差住宿").get("id")));
        // its record claimed again, 找回企业数据 → 已删除报销 → 恢复 fails: the toast, and its progress is gone
        assertTrue(claimByService(null, "再次住宿", hotel) instanceof Expense);
        // Company screen → 找回企业数据 → 已删除报销, each opened through RosterAdminJobTest.open.
        RosterAdminJobTest.openCompany(main).get().findViewById(R.id.retrieve_data).performClick();
        RosterAdminJobTest.open(RetrieveDataActivity.class).get().findViewById(R.id.expenses_deleted).performClick();
        ExpenseDeleteListActivity deleted = RosterAdminJobTest.open(ExpenseDeleteListActivity.class).get();
        final ListView gone = ((PullListView) deleted.findViewById(R.id.list)).getRefreshableView();
        // The callable answers the row index itself once the withdrawn claim is listed.
        row = waitFor("已删除报销 does not list the claim", () -> rowWith(gone, "出差住宿") >= 0 ? rowWith(gone, "出差住宿") : null);
        gone.performItemClick(gone.getAdapter().getView(row, null, gone), row, row);
        // Tapping the row shows a dialog, and its 恢复 entry starts RestoreExpenseActivity for a
        // result.
        assertTrue(WorkflowManageJobTest.tapRowView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "恢复"));
        RestoreExpenseActivity restore = Robolectric.buildActivity(RestoreExpenseActivity.class,
                shadowOf(deleted).getNextStartedActivityForResult().intent).setup().get();
        ((PublicUnModifyPermissionView) restore.findViewById(R.id.public_ll)).getBtn().performClick();
        // The restore must end with the 操作失败 toast and with its progress dialog no longer showing.
        waitFor("the failed 恢复 keeps showing its progress", () -> "操作失败".equals(latestToast())
                && !ShadowDialog.getLatestDialog().isShowing() ? true : null);

        // 李四 approves 拜访客户; 待我审批 → 已审批 → 统计: 交通 36.5 and 餐饮 120, 住宿 not at all
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("李四 did not reach the main screen", main);
        // Only the visit claim is waiting; the approver opens it by title and amount, then
        // approves it without a note.
        ExpensesApprovalActivity approval = openFromList(openExpensesMain(main), 1, "拜访客户", "张三: 金额：156.5");
        showsClaim(approval, "报销金额：￥156.5");
        button(approval, "同意").performClick();
        waitFor("the stand-in holds no approval", new Callable<Boolean>() {
            public Boolean call() {
                return claim("拜访客户").get("status").getAsInt() == 3 ? Boolean.TRUE : null;
            }
        });
        ExpensesMainActivity expenses = openExpensesMain(main);
        ListView list = ((PullListView) expenses.findViewById(R.id.plv_consume_records)).getRefreshableView();
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        intent = shadowOf(expenses).getNextStartedActivity();
        ExpensesHandlingListActivity handling = Robolectric.buildActivity(ExpensesHandlingListActivity.class, intent).setup().get();
        ListView waiting = ((PullListView) handling.findViewById(R.id.list)).getRefreshableView();
        waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.rl_headerview).performClick();
        intent = shadowOf(handling).getNextStartedActivity();
        assertEquals(ExpensesHandledListActivity.class, classOf(intent));
        final ExpensesHandledListActivity handled = Robolectric.buildActivity(ExpensesHandledListActivity.class, intent).setup().get();
        // The list is refreshed explicitly so the claim just approved is loaded.
        handled.refreshData();
        final ListView done = ((PullListView) handled.findViewById(R.id.list)).getRefreshableView();
        waitFor("已审批 does not list the approved claim", new Callable<Boolean>() {
            public Boolean call() {
                // The analysis button must be visible as well as the row, since it is tapped next.
                return rowWith(done, "拜访客户") >= 0 && handled.findViewById(R.id.ibtn_analysis).getVisibility() == View.VISIBLE
                        ? Boolean.TRUE : null;
            }
        });
        handled.findViewById(R.id.ibtn_analysis).performClick();
        intent = shadowOf(handled).getNextStartedActivity();
        assertEquals(ExpensesAnalysisActivity.class, classOf(intent));
        ExpensesAnalysisActivity analysis = Robolectric.buildActivity(ExpensesAnalysisActivity.class, intent).setup().get();
        // The analysis screen's list is read through its list controller and not by view id.
        final ListView types = analysis.getListController().listView;
        waitFor("统计 does not sum the approved claim's records per type", new Callable<Boolean>() {
            public Boolean call() {
                int i = rowWith(types, "交通");
                int j = rowWith(types, "餐饮");
                // Each type's amount must sit in that type's row. 住宿 must not appear at all, since
                // neither hotel claim is approved.
                return i >= 0 && rowWith(types, "￥36.5") == i && j >= 0 && rowWith(types, "￥120") == j
                        && rowWith(types, "住宿") < 0 ? Boolean.TRUE : null;
            }
        });
        row = rowWith(types, "交通");
        types.performItemClick(null, row, types.getAdapter().getItemId(row));
        intent = shadowOf(analysis).getNextStartedActivity();
        assertEquals(PurchaseListActivity.class, classOf(intent));
        PurchaseListActivity lines = Robolectric.buildActivity(PurchaseListActivity.class, intent).setup().get();
        final ListView taxis = lines.getListController().listView;
        waitFor("交通's list does not show 张三's taxi", new Callable<Boolean>() {
            public Boolean call() {
                int i = rowWith(taxis, "张三");
                // The taxi list must have exactly one row, showing the applicant and 36.5.
                return i >= 0 && rowWith(taxis, "￥36.5") == i && taxis.getAdapter().getCount() == 1 ? Boolean.TRUE : null;
            }
        });
    }

    // ---------------------------------------------------------------- steps

    /** Records a consumption as the record screen sends it; answers its server id. */
    private static long record(double amount, String type, String note) throws Exception {
        // The request is filled as the record screen fills it, dated one day back (86400000 ms).
        // appFlagId gets a nanoTime suffix so repeated notes stay distinct.
        final ConsumeSaveRequest request = new ConsumeSaveRequest();
        request.amount = amount;
        request.consumeType = type;
        request.consumeDate = System.currentTimeMillis() - 86400000L;
        request.description = note;
        request.appFlagId = note + System.nanoTime();
        // A one-slot array carries the callback's answer out of the anonymous class. It ends up
        // holding the boxed error code or the response.
        final Object[] answer = new Object[1];
        new Thread(new Runnable() {
            public void run() {
                ExpenseProtobufNet.createConsume(request, new Callback() {
                    public <T> void deliver(CallbackInfo<T> info) {
                        answer[0] = info.error ? (Object) info.errorCode : info.data;
                    }
                });
            }
        }).start();
        // If the call failed, the slot holds an Integer and the cast below throws, which fails the
        // test.
        Object got = waitFor("the record was not stored", new Callable<Object>() {
            public Object call() {
                return answer[0];
            }
        });
        return ((CreatedRecordResponse) got).id;
    }

    /** The admin's step screen (MyExpensesStepActivity.onSubmit): approvers and a cashier for one person. */
    private static void setSteps(long pid, final long approver, final long cashier) throws Exception {
        // The contacts are loaded on a worker thread, as the person chooser has them; the wait
        // below holds until the DAO knows both people.
        new Thread(new Runnable() {
            public void run() {
                ContactService.loadContacts(Arrays.asList(approver, cashier)); // as the person chooser has them
            }
        }).start();
        waitFor("the approver and cashier are not known", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ContactDaoImpl.INSTANCE.getContact(approver) != null
                        && ContactDaoImpl.INSTANCE.getContact(cashier) != null ? Boolean.TRUE : null;
            }
        });
        final Object[] answer = new Object[1];
        List<Contact> approvers = new ArrayList<Contact>();
        approvers.add(ContactDaoImpl.INSTANCE.getContact(approver));
        // false and the singleton list set the steps for one person: one approver and one cashier.
        ApprovalService.setManagerApprovalStep(false, Arrays.asList(pid), approvers,
                ContactDaoImpl.INSTANCE.getContact(cashier), new ResultCallback<ApprovalStepVo>() {
                    public void onSuccess(ApprovalStepVo data, List<ApprovalStepVo> list) {
                        answer[0] = Boolean.TRUE;
                    }

                    public void onError(int code) {
                        answer[0] = code;
                    }
                });
        // On error the slot holds the Integer code, so the assertion fails and shows the code.
        assertEquals(Boolean.TRUE, waitFor("the steps were not set", new Callable<Object>() {
            public Object call() {
                return answer[0];
            }
        }));
    }

    private static ExpensesMainActivity openExpensesMain(Activity main) {
        // The navigator starts the expenses screen from main; the started Intent is checked and
        // used to build it.
        ExpenseNavigator.openExpensesMain(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpensesMainActivity.class, classOf(intent));
        ExpensesMainActivity expenses = Robolectric.buildActivity(ExpensesMainActivity.class, intent).setup().get();
        // idle lets the screen's first posted work run before callers read its header.
        idle();
        return expenses;
    }

    /** The add button's menu, its second entry (新建报销): where the app leads. */
    private static Intent newClaim(final ExpensesMainActivity expenses) throws Exception {
        // The title bar's right button opens a popup menu; child 1 of its items is the second
        // entry, 新建报销.
        expenses.findViewById(R.id.view_title_right).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the add button showed no menu", popup);
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.ll_string_list_popup_items);
        items.getChildAt(1).performClick();
        // Where it leads depends on whether the user has approval steps, so the caller checks the
        // class.
        return waitFor("新建报销 opened nothing", new Callable<Intent>() {
            public Intent call() {
                return shadowOf(expenses).getNextStartedActivity();
            }
        });
    }

    private static PurchaseChooseListActivity openChoose(ExpensesMainActivity expenses) throws Exception {
        Intent intent = newClaim(expenses);
        assertEquals(PurchaseChooseListActivity.class, classOf(intent));
        return Robolectric.buildActivity(PurchaseChooseListActivity.class, intent).setup().get();
    }

    /** Taps the record row with the note once the list shows it. */
    private static void pick(final ListView list, final String note) throws Exception {
        // The list loads asynchronously; the callable answers the row index once the note appears.
        int row = waitFor("the choice does not list " + note, new Callable<Integer>() {
            public Integer call() {
                int i = rowWith(list, note);
                return i >= 0 ? i : null;
            }
        });
        // The built row view, its position and its adapter id are passed as the list's own tap
        // would pass them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        idle();
    }

    /** 待我审批 (1) or 待支付的报销 (2) from the expenses screen's header, pulled down, and the claim opened from it. */
    private static ExpensesApprovalActivity openFromList(final ExpensesMainActivity expenses, final int item,
            final String title, final String... texts) throws Exception {
        // Row 0 of the expenses list is its header, whose children are the entries: 0 我提交的, 1
        // 待我审批, 2 待支付的报销.
        final ListView list = ((PullListView) expenses.findViewById(R.id.plv_consume_records)).getRefreshableView();
        ViewGroup header = waitFor("the expenses header has no entry " + item, new Callable<ViewGroup>() {
            public ViewGroup call() {
                ViewGroup h = (ViewGroup) list.getAdapter().getView(0, null, list);
                // Waiting for the entry to be visible covers headers that hide an entry until a
                // count arrives.
                return h.getChildAt(item).getVisibility() == View.VISIBLE ? h : null;
            }
        });
        header.getChildAt(item).performClick();
        Intent intent = shadowOf(expenses).getNextStartedActivity();
        // Entry 1 must open the handling list and entry 2 the pay list; both are built as
        // BaseExpensesListActivity.
        assertEquals(item == 1 ? ExpensesHandlingListActivity.class : ExpensesPayListActivity.class, classOf(intent));
        final BaseExpensesListActivity<?> handling = (BaseExpensesListActivity<?>)
                Robolectric.buildActivity(classOf(intent), intent).setup().get();
        handling.refreshData();
        final ListView claims = ((PullListView) handling.findViewById(R.id.list)).getRefreshableView();
        // Every text must be in the title's row. For example, a title at row 3 keeps i = 3 only if
        // each text is first found at row 3; a text first found at row 1 sets i to -1 and the wait
        // goes on.
        int row = waitFor("the list does not show the claim with " + Arrays.toString(texts), new Callable<Integer>() {
            public Integer call() {
                int i = rowWith(claims, title);
                for (String t : texts) {
                    i = rowWith(claims, t) == i ? i : -1;
                }
                return i >= 0 ? i : null;
            }
        });
        claims.performItemClick(null, row, claims.getAdapter().getItemId(row));
        intent = shadowOf(handling).getNextStartedActivity();
        assertNotNull("tapping the claim opened nothing", intent);
        assertEquals(ExpensesApprovalActivity.class, classOf(intent));
        return Robolectric.buildActivity(ExpensesApprovalActivity.class, intent).setup().get();
    }

    /**
     * What the claim form's send calls (CreateExpensesActivity.submitExpense; with the claim's id,
     * EditExpensesActivity's): the claimed Expense or the error code.
     */
    private static Object claimByService(String serverId, String title, long... records) throws Exception {
        // Only the purchases' server ids are set, since the claim refers to existing records.
        Expense expense = new Expense();
        expense.serverId = serverId;
        expense.title = title;
        expense.remark = "";
        expense.purchases = new ArrayList<Purchase>();
        for (long id : records) {
            Purchase p = new Purchase();
            p.serverId = id;
            expense.purchases.add(p);
        }
        final Object[] answer = new Object[1];
        ResultCallback<Expense> callback = new ResultCallback<Expense>() {
            public void onSuccess(Expense data, List<Expense> list) {
                answer[0] = data;
            }

            public void onError(int code) {
                answer[0] = code;
            }
        };
        // A null serverId creates a new claim; any other value modifies that claim.
        if (serverId == null) {
            ExpenseService.createExpense(expense, callback);
        } else {
            ExpenseService.modifyExpense(expense, callback);
        }
        // The answer is the created or modified Expense, or the boxed error code, so callers
        // compare with instanceof or ErrorCodes.
        return waitFor("the claim got no answer", new Callable<Object>() {
            public Object call() {
                return answer[0];
            }
        });
    }

    /** What the claim page's 确认支付 calls: the claim's id or the error code. */
    private static Object payByService(String serverId) throws Exception {
        final Object[] answer = new Object[1];
        // Pays as whoever is logged in; the answer is the claim's id string or the boxed error
        // code.
        ExpenseService.payProcessReim(serverId, new ResultCallback<String>() {
            public void onSuccess(String data, List<String> list) {
                answer[0] = data;
            }

            public void onError(int code) {
                answer[0] = code;
            }
        });
        return waitFor("the payment got no answer", new Callable<Object>() {
            public Object call() {
                return answer[0];
            }
        });
    }

    /** 我提交的 from the expenses screen's header: the claim's row shows the state. */
    private static ExpensesSubmitListActivity submitted(Activity main, final String title, final String state, final String... more) throws Exception {
        // Header entry 0 opens 我提交的 for the logged-in user.
        ExpensesMainActivity expenses = openExpensesMain(main);
        ListView list = ((PullListView) expenses.findViewById(R.id.plv_consume_records)).getRefreshableView();
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).performClick();
        Intent intent = shadowOf(expenses).getNextStartedActivity();
        assertEquals(ExpensesSubmitListActivity.class, classOf(intent));
        ExpensesSubmitListActivity mine = Robolectric.buildActivity(ExpensesSubmitListActivity.class, intent).setup().get();
        final ListView claims = ((PullListView) mine.findViewById(R.id.list)).getRefreshableView();
        // The title's row must also contain each extra text and "状态: " followed by the state; rows
        // are matched by first occurrence, as in openFromList.
        waitFor("我提交的 does not show the claim " + state, new Callable<Boolean>() {
            public Boolean call() {
                int i = rowWith(claims, title);
                for (String t : more) {
                    i = rowWith(claims, t) == i ? i : -1;
                }
                return i >= 0 && rowWith(claims, "状态: " + state) == i ? Boolean.TRUE : null;
            }
        });
        return mine;
    }

    /** Waits until the claim's page (its list rows and bottom bar) shows all the texts. */
    private static void showsClaim(final ExpensesApprovalActivity page, final String... texts) throws Exception {
        // Unlike openFromList, the texts may be spread over any rows of the page.
        waitFor("the claim page does not show " + Arrays.toString(texts), new Callable<Boolean>() {
            public Boolean call() {
                ListView list = approvalList(page);
                for (String t : texts) {
                    if (rowWith(list, t) < 0) {
                        return null;
                    }
                }
                return Boolean.TRUE;
            }
        });
    }

    private static ListView approvalList(ExpensesApprovalActivity page) {
        // The claim page's steps list holds all its rows, with header and footer included.
        return ((PullListView) page.findViewById(R.id.plv_steps_list)).getRefreshableView();
    }

    /** The reason box in the page's footer (the list's last row). */
    private static EditText reasonBox(ExpensesApprovalActivity page) {
        ListView list = approvalList(page);
        ListAdapter adapter = list.getAdapter();
        // The footer is the last adapter row, and its first EditText, found depth-first, is the
        // reason box.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        EditText box = find(footer, EditText.class);
        assertNotNull("the claim page has no reason box", box);
        return box;
    }

    private static Button button(ExpensesApprovalActivity page, String text) {
        // 确认支付 lives in the pay bar; every other action lives in the approval bottom bar.
        Button b = findButton(page.findViewById(text.equals("确认支付") ? R.id.ll_pay_layout : R.id.ll_approval_layout_bottom), text);
        assertNotNull("the claim page offers no " + text, b);
        return b;
    }

    // ---------------------------------------------------------------- reading

    private JsonObject claim(String title) {
        // Answers the first stored claim whose reimTitle equals the title, or null when none does.
        for (JsonObject c : ExpensesHandlers.claims(server.store())) {
            if (title.equals(c.get("reimTitle").getAsString())) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject last(JsonObject claim) {
        com.google.gson.JsonArray comments = claim.getAsJsonArray("comments");
        // The last entry is the latest opinion or operation; the claim must have at least one
        // comment.
        return comments.get(comments.size() - 1).getAsJsonObject();
    }

    private static List<Long> sorted(com.google.gson.JsonArray ids) {
        // The ids are converted to Long and sorted ascending, so only the set of ids is compared.
        List<Long> list = new ArrayList<Long>();
        for (JsonElement e : ids) {
            list.add(e.getAsLong());
        }
        java.util.Collections.sort(list);
        return list;
    }

    /** The first row of the list (headers and footers included) showing a text containing the given one. */
    private static int rowWith(ListView list, String text) {
        // Each row is built fresh with a null convertView, and the adapter is the list's own, so
        // header and footer rows count too. A list with no adapter answers -1.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v != null && hasText(v, text, true)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasText(View v, String text, boolean part) {
        // EditTexts are skipped so typed input never matches. A matching TextView counts only when
        // it is visible.
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().contains(text)) {
            return v.getVisibility() == View.VISIBLE;
        }
        // Only a visible ViewGroup is searched, so anything inside a hidden group never matches.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text, part)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Button findButton(View v, String text) {
        // The button's whole text must equal the given text; a partial match does not count.
        if (v instanceof Button && text.contentEquals(((Button) v).getText()) && v.getVisibility() == View.VISIBLE) {
            return (Button) v;
        }
        // The search is depth-first through visible groups and returns the first visible match.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first, regardless of visibility; answers null when no view of the type is found.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String latestToast() {
        // Answers null when no toast has been shown.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with the custom verify-message view answers that view's text; any other toast
        // answers its plain text.
        View custom = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast_verify_message);
        return custom != null ? ((TextView) custom).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
