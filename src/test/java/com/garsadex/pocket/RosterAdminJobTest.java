/*
 * Drives the address book's administration screens under Robolectric against a local server loaded
 * from a JSON data file, then checks what the server stored through RosterAdminHandlers. Each test
 * logs in with the shared login helpers and walks the screens by clicking views. It builds each
 * next activity from the intent the previous one started (started and open) and polls asynchronous
 * results with waitFor. The static helpers chain: openSales leads to edit, setLeave extends edit,
 * and confirm finishes the leave screen, so tests reach deep screens by composing them. Every test
 * gets a fresh server, so one test's changes, such as a member set as left, never reach the next.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.RosterAdminHandlers;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.pocket.login.activity.RegisterActivity;
import com.garsadex.pocket.mine.activity.AdminCompanyActivity;
import com.garsadex.pocket.mine.activity.ComSelectSetting;
import com.garsadex.pocket.mine.activity.DeptAndPostionSetting;
import com.garsadex.pocket.mine.activity.LoginSelfSettingActivity;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.AdminSetLeaveActivity;
import com.garsadex.pocket.roster.activity.CoStructActivity;
import com.garsadex.pocket.roster.activity.DepartmentEditActivity;
import com.garsadex.pocket.roster.activity.EditContactActivity;
import com.garsadex.pocket.roster.activity.PersonDetailActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.uin.common.MoaCustomDialog;
import com.garsadex.procuratorate.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.garsadex.pocket.AddressBookJobTest.findText;
import static com.garsadex.pocket.AddressBookJobTest.laidOut;
import static com.garsadex.pocket.AddressBookJobTest.orgRow;
import static com.garsadex.pocket.AddressBookJobTest.shows;
import static com.garsadex.pocket.AddressBookJobTest.tap;
import static com.garsadex.pocket.AddressBookJobTest.tapRow;
import static com.garsadex.pocket.AddressBookJobTest.waitFor;
import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.crash;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address book's administration: the administrator 张三 sets 王五 as left from his detail
 * screen (edit, work status, confirmation code); the stand-in takes him out of his department and
 * the organization screen no longer lists him, nor does his login succeed. The administrator
 * moves 王五 to another department (部门岗位 screen); the organization screen lists him there.
 * One who owns a department (李四) must name who takes it over. A colleague who is no administrator gets no edit entry and is refused by the server;
 * he may change his own position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class RosterAdminJobTest {
    /**
     * Per instance rather than static, because startServer gives each test its own server and
     * stopServer closes it.
     */
    private MoaServer server;

    /** Fresh data for each test: one test's leaver must not be refused at the next one's login. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port; the chosen port is read back from
        // server.port() for the app's server property.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // The app finds the server through this system property, so it must be set before any test
        // logs in.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        // Closing after each test drops every change that test made; the next test reloads the
        // data file from scratch.
        server.close();
        // Cleared so that nothing run afterwards reaches the closed server at its old address.
        System.clearProperty("moa.server");
    }

    /** The next start of a cls screen (earlier starts of others pass), waited for. */
    static Intent started(Class<? extends Activity> cls) throws Exception {
        // Holds the last intent taken, so the polling lambda can hand it back once waitFor
        // returns.
        final AtomicReference<Intent> intent = new AtomicReference<>();
        // Each poll pops one started intent from the application's shadow. Intents of other
        // classes are consumed and dropped, so a wanted start queued behind them is still found.
        // If it never comes, waitFor's false fails the assertion with the class's simple name.
        assertTrue(cls.getSimpleName() + " did not open", waitFor(() -> {
            intent.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // A null intent means nothing new has started yet, and the loop keeps polling.
            return intent.get() != null && classOf(intent.get()) == cls;
        }));
        // The intent of the wanted class, with its extras intact, so the screen can be built from
        // it.
        return intent.get();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls) throws Exception {
        // setup runs the screen through create, start and resume. The controller is returned so
        // that callers can later pause, resume, send new intents or destroy it.
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    /** The address book's company row, the top department, then the row of 销售部. */
    static CoStructActivity openSales(LaunchActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Idle after the page switch so the address book fragment has its view before that view is
        // read.
        idle();
        // Page 1 of the main pager is the address book; its company_view entry starts the
        // organization screen.
        main.getPagerAdapter().getFragment(1).getView().findViewById(R.id.company_view).performClick();
        idle();
        final CoStructActivity org = open(CoStructActivity.class).get();
        // The organization screen loads its rows asynchronously, so each row is awaited before it
        // is tapped: first the company, then 销售部 under it.
        assertTrue(waitFor(() -> orgRow(org, "示例贸易有限公司") != null));
        tap(orgRow(org, "示例贸易有限公司"));
        assertTrue("no row 销售部", waitFor(() -> orgRow(org, "销售部") != null));
        tap(orgRow(org, "销售部"));
        // After the second tap this same screen instance shows 销售部's members, so callers search it
        // for people.
        return org;
    }

    static boolean editShows(Activity detail) {
        TextView right = (TextView) detail.findViewById(R.id.view_title_right);
        // True only when the title bar's right view is both shown and labelled 编辑. A hidden view
        // or one with another label counts as no edit entry.
        return right != null && right.isShown() && "编辑".contentEquals(right.getText());
    }

    static boolean isAdmin() {
        Contact self = MoaApplication.getInstance2().getCurrentContact();
        // Either the ADMIN pid type or the roster management privilege counts. While the current
        // contact is still null the result is false, which is why callers poll this check rather
        // than read it once.
        return self != null && (self.pidType == PidType.ADMIN || PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_ROSTER));
    }

    /** As administrator: who's detail from 销售部, its edit entry: the edit screen. */
    static EditContactActivity edit(LaunchActivity main, String who,
            AtomicReference<ActivityController<PersonDetailActivity>> detailOut) throws Exception {
        // The person is reached through 销售部, so who must be listed in that department in the data.
        CoStructActivity org = openSales(main);
        assertTrue("the sales department does not list " + who, waitFor(() -> shows(org, who)));
        // The edit entry depends on the admin state, so the test waits for it before opening the
        // detail.
        assertTrue("the app does not know 张三 as administrator", waitFor(() -> isAdmin()));
        tapRow(org, who);
        final ActivityController<PersonDetailActivity> detail = open(PersonDetailActivity.class);
        // The detail's controller is handed out before the edit screen opens, so that callers can
        // later deliver the intent that returns to the detail.
        detailOut.set(detail);
        assertTrue("the administrator gets no edit entry", waitFor(() -> editShows(detail.get())));
        detail.get().findViewById(R.id.view_title_right).performClick();
        // The edit screen is started for a result, so it is read from the detail's for-result
        // queue and not through started.
        Intent editIntent = shadowOf(detail.get()).getNextStartedActivityForResult().intent;
        assertEquals(EditContactActivity.class, classOf(editIntent));
        // Only the built activity is returned; its controller is not kept.
        return Robolectric.buildActivity(EditContactActivity.class, editIntent).setup().get();
    }

    /** As administrator: who's detail from 销售部, its edit entry, work status 离职: the leave screen. */
    static ActivityController<AdminSetLeaveActivity> setLeave(LaunchActivity main, String who,
            AtomicReference<ActivityController<PersonDetailActivity>> detailOut) throws Exception {
        EditContactActivity edit = edit(main, who, detailOut);
        // The row must mention 状态, which confirms that the tap below hits the work-status row.
        assertTrue("the work-status row shows no name", hasText(edit.findViewById(R.id.linear_work_statue), "状态"));
        edit.findViewById(R.id.linear_work_statue).performClick();
        // The status chooser is also started for a result from the edit screen.
        ComSelectSetting status = Robolectric.buildActivity(ComSelectSetting.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) status.findViewById(android.R.id.list);
        // The list must be laid out before getChildAt can return its row views.
        laidOut(status);
        // The test relies on the second row being 离职. Picking it makes the app start
        // AdminSetLeaveActivity, which open then awaits.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ActivityController<AdminSetLeaveActivity> leave = open(AdminSetLeaveActivity.class);
        // Lets work posted by the new leave screen run before callers read or tap it.
        idle();
        return leave;
    }

    /** Types the confirmation code the screen shows and taps 完成. */
    static void confirm(Activity leave) {
        // The code is the run of four digits anchored at the very end of the message; a message
        // ending in 4821, for example, yields 4821.
        Matcher code = Pattern.compile("(\\d{4})$").matcher(((TextView) leave.findViewById(R.id.tv_msg)).getText());
        // Fails when the message does not end in four digits.
        assertTrue("no confirmation code", code.find());
        ((EditText) leave.findViewById(R.id.et_input)).setText(code.group(1));
        // 完成 is the title bar's right view; clicking it submits the typed code.
        leave.findViewById(R.id.view_title_right).performClick();
    }

    @Test
    public void adminSetsAColleagueAsLeft() throws Exception {
        // 张三 is the account the other tests confirm the app treats as administrator.
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        AtomicReference<ActivityController<PersonDetailActivity>> detail = new AtomicReference<>();
        // 王五 owns no group, so no handover: the confirmation step comes at once
        confirm(setLeave(main, "王五", detail).get());

        // the stand-in stored it: 王五 left, in no department
        assertTrue("the server did not set 王五 as left",
                waitFor(() -> "LEAVE".equals(RosterAdminHandlers.person(server, 20003).get(0))));
        // Index 2 of the server's record holds the department ids; an empty list means he is in no
        // department.
        assertEquals(Collections.emptyList(), RosterAdminHandlers.person(server, 20003).get(2));

        // the app returns to his detail, which shows him as left
        detail.get().newIntent(started(PersonDetailActivity.class));
        // newIntent hands the returning intent to the existing detail controller, and idle lets
        // the detail redraw before 已离职 is looked for.
        idle();
        assertNotNull("the detail does not show 王五 as left", findText(laidOut(detail.get().get()), "已离职"));

        // the organization screen, opened again, no longer counts nor lists him in 销售部
        boolean lisi = ((List<?>) RosterAdminHandlers.person(server, 20002).get(2)).contains(3002L);
        CoStructActivity org = openSales(main);
        // When 李四 is still in 3002 on the server, her row is awaited first. This proves the rows
        // have loaded, so 王五's absence below is not read off an empty list.
        assertTrue(!lisi || waitFor(() -> shows(org, "李四")));
        assertNull("王五 is still listed in 销售部", findText(laidOut(org), "王五"));

        // 设为离职后该成员将无法登录: his own login is refused with the login screen's error
        MoaApplication.getInstance2().logout();
        // The four-argument logIn gives null here because the login is refused; the next line
        // checks the refusal dialog's text.
        assertNull(logIn(openLogin(), "13800000003", "ww123456", "账号错误或已被删除"));
        assertTrue("王五 may still log in", AppStartTest.dialogShows("账号错误或已被删除"));
        // crash is the shared record of an uncaught crash; null means the app ran through the
        // whole test without one.
        assertNull(crash);
    }

    /** 我 -> 单位 (the administrator's company screen). */
    static ActivityController<AdminCompanyActivity> openCompany(Activity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Page 3 is the 我 tab; company_item is polled for because the tab's views exist only once
        // laid out.
        assertTrue(waitFor(() -> laidOut(main).findViewById(R.id.company_item) != null));
        main.findViewById(R.id.company_item).performClick();
        return open(AdminCompanyActivity.class);
    }

    /** 王五 is deleted from his edit screen (删除, the code typed back); 找回单位数据 -> 离职人员 lists him. */
    @Test
    public void adminDeletesAColleagueWhoIsThenListedAmongTheLeft() throws Exception {
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // edit also waits until 张三 is seen as administrator before it uses the edit entry.
        EditContactActivity edit = edit(main, "王五", new AtomicReference<>());
        edit.findViewById(R.id.btn_delete).performClick();
        idle();
        // The delete button raises a dialog, which is fetched as the latest one the shadow
        // recorded.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        // Unlike confirm, this takes the first run of four digits anywhere in the message, not
        // only at its end.
        Matcher code = Pattern.compile("(\\d{4})").matcher(((TextView) ask.findViewById(R.id.msg)).getText());
        assertTrue("no confirmation code", code.find());
        ((EditText) ask.findViewById(R.id.code)).setText(code.group(1));
        ((android.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The edit screen finishes only after the delete is answered, so polling isFinishing waits
        // out the server call.
        assertTrue("the edit screen did not close after deleting", waitFor(() -> edit.isFinishing()));
        // A deleted member is stored the same way as a leaver: status LEAVE and an empty
        // department list.
        assertEquals("LEAVE", RosterAdminHandlers.person(server, 20003).get(0));
        assertEquals(Collections.emptyList(), RosterAdminHandlers.person(server, 20003).get(2));

        openCompany(main).get().findViewById(R.id.retrieve_data).performClick();
        // 单位 leads to 找回单位数据 and then to 离职人员; each click starts the next screen, which open
        // awaits and builds.
        open(com.garsadex.pocket.mine.activity.RetrieveDataActivity.class).get().findViewById(R.id.txt_quit_member).performClick();
        final Activity left = open(com.garsadex.pocket.main.activity.QuitMemberActivity.class).get();
        assertTrue("离职人员 does not list 王五", waitFor(() -> findText(laidOut(left), "王五") != null));
        assertNull(findText(laidOut(left), "李四"));
        // The row must show the quit_at label followed directly by today's date in yyyy-MM-dd
        // form.
        assertNotNull("离职人员 does not show the day 王五 left", findText(laidOut(left),
                left.getString(R.string.quit_at) + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));

        // the company level of 通讯录 does not list him (a deleted member has no department)
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        main.getPagerAdapter().getFragment(1).getView().findViewById(R.id.company_view).performClick();
        idle();
        CoStructActivity top = open(CoStructActivity.class).get();
        assertTrue(waitFor(() -> orgRow(top, "示例贸易有限公司") != null));
        // Polls for three seconds and asserts absence on every round, because a single check could
        // pass before the company-level rows had loaded.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            assertNull("王五 is still listed at the company level", orgRow(top, "王五"));
        }

        // he is gone from 销售部
        CoStructActivity org = openSales(main);
        // Waiting for 李四 first makes sure 销售部's rows are present before 王五's absence counts.
        assertTrue(waitFor(() -> shows(org, "李四")));
        assertNull("王五 is still listed in 销售部", findText(laidOut(org), "王五"));
        assertNull(crash);
    }

    /**
     * 单位 -> 修改单位名称: the administrator renames the company; then 权限分配 -> 转让管理员 to 李四 (the
     * success screen logs him out). 李四 logs in as the administrator and sees the new name; 张三 no
     * longer gets the edit entry.
     */
    @Test
    public void adminRenamesTheCompanyAndHandsOverTheAdministrator() throws Exception {
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // The admin state is awaited before the company screen and its administrator entries are
        // used.
        assertTrue("the app does not know 张三 as administrator", waitFor(() -> isAdmin()));
        ActivityController<AdminCompanyActivity> company = openCompany(main);
        company.get().findViewById(R.id.admin_setting_name).performClick();
        // The rename screen takes the new name in mail_txt and saves it when its title's right
        // view is clicked.
        Activity rename = open(com.garsadex.pocket.mine.activity.CompanySetting.class).get();
        ((EditText) rename.findViewById(R.id.mail_txt)).setText("示例国际贸易有限公司");
        rename.findViewById(R.id.view_title_right).performClick();
        // The screen closes only once the save returns, so its finishing marks the rename as done.
        assertTrue("the rename screen did not close", waitFor(() -> rename.isFinishing()));
        // The company screen is paused and resumed so that its resume path runs again before the
        // new name is looked for.
        company.pause().resume();
        assertNotNull("单位 does not show the new name", findText(laidOut(company.get()), "示例国际贸易有限公司"));

        company.get().findViewById(R.id.permission_assignment).performClick();
        Activity permits = open(com.garsadex.pocket.mine.activity.PermitAssignActivity.class).get();
        permits.findViewById(R.id.btn_move_admin).performClick();
        idle();
        // The transfer asks for confirmation in a dialog; its positive view leads on to the
        // administrator chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        Activity change = open(com.garsadex.pocket.mine.activity.ChangeAdminActivity.class).get();
        // The chooser is walked level by level, with each row awaited and then tapped: the company
        // (matched by 示例), the department, then 李四.
        for (String row : new String[] {"示例", "销售部", "李四"}) {
            assertTrue("the chooser shows no " + row, waitFor(() -> shows(change, row)));
            tapRow(change, row);
            idle();
        }
        change.findViewById(R.id.view_title_right).performClick();
        Activity done = open(com.garsadex.pocket.mine.activity.SucessAction.class).get();
        assertTrue(hasText(laidOut(done), "已将管理员转让给李四"));
        done.findViewById(R.id.sucess_btn).performClick();
        // The success screen's button ends 张三's session; the login screen starting afterwards
        // confirms it.
        started(LoginActivity.class);

        // 李四 logs in: the administrator, with the new name (the phone's own copy of it dropped)
        MoaApplication.getInstance2().getKvStore().put("company", "");
        LaunchActivity lisi = (LaunchActivity) logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("李四 cannot log in", lisi);
        assertTrue("the app does not know 李四 as administrator", waitFor(() -> isAdmin()));
        assertTrue("李四 does not learn the new name", waitFor(() ->
                "示例国际贸易有限公司".equals(MoaApplication.getInstance2().getKvStore().getString("company"))));
        assertNull(crash);
    }

    /**
     * 申请加入 from the login screen: 赵六 gives the company's number (10001), his name and number; the
     * administrator's address book shows 新成员申请, where he accepts him. 赵六 then logs in with his
     * number and the company's first password.
     */
    @Test
    public void aJoinRequestIsAcceptedByTheAdministrator() throws Exception {
        // 10001 is the company number typed in, and the lookup must show the company's name; the
        // request ends on the confirmation screen.
        applyToJoin("10001", "示例贸易有限公司", "赵六", "13800000004");

        // 张三's address book: 新成员申请 (1), 接受
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // The 新成员申请 entry is polled until it is both present and shown.
        assertTrue("the address book shows no join request", waitFor(() -> {
            View v = laidOut(main).findViewById(R.id.apply_view);
            return v != null && v.isShown();
        }));
        main.findViewById(R.id.apply_view).performClick();
        final Activity applies = open(com.garsadex.pocket.roster.activity.joincompany.AdminApprovalActivity.class).get();
        assertTrue("新成员申请 does not list 赵六", waitFor(() -> findText(laidOut(applies), "赵六") != null));
        View row = findText(laidOut(applies), "赵六");
        // Climbs from the matched text up to the list row that holds it, so that this row's own
        // accept button is clicked and not another row's.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.apply_accept).performClick();
        // pid stays 0 while no person has the number; a non-zero value means the server took 赵六
        // in.
        assertTrue("the stand-in did not take 赵六 in", waitFor(() -> RosterAdminHandlers.pid(server, "13800000004") != 0));

        MoaApplication.getInstance2().logout();
        // 赵六 logs in with mo123456, the company's first password, not a password he chose.
        assertNotNull("赵六 cannot log in", logIn(openLogin(), "13800000004", "mo123456"));
        assertNull(crash);
    }

    /** 新成员申请 opened offline fails; back online, a tap on its error view lists 赵六, the error view gone. */
    @Test
    public void aJoinRequestListFailedOfflineLoadsOnRetry() throws Exception {
        applyToJoin("10001", "示例贸易有限公司", "赵六", "13800000004");
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        assertTrue(waitFor(() -> laidOut(main).findViewById(R.id.apply_view) != null && main.findViewById(R.id.apply_view).isShown()));
        // Every network the connectivity service reports is marked disconnected, so the list's
        // first load fails.
        android.net.NetworkInfo[] nets = ((android.net.ConnectivityManager) main.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        for (android.net.NetworkInfo n : nets) {
            shadowOf(n).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        }
        main.findViewById(R.id.apply_view).performClick();
        final Activity applies = open(com.garsadex.pocket.roster.activity.joincompany.AdminApprovalActivity.class).get();
        View error = applies.findViewById(R.id.txt_null_fresh);
        // A click listener on txt_null_fresh is taken as the sign that the failed load put up its
        // error view.
        assertTrue("the offline load shows no error view", waitFor(() -> error.hasOnClickListeners()));
        // The same network objects are reconnected, so the retry can go through.
        for (android.net.NetworkInfo n : nets) {
            shadowOf(n).setConnectionStatus(android.net.NetworkInfo.State.CONNECTED);
        }
        error.performClick();
        assertTrue("the retry does not list 赵六", waitFor(() -> findText(laidOut(applies), "赵六") != null));
        // After a successful retry the error view must be hidden, not left lying over the list.
        assertTrue("the error view stays over the list", !error.isShown());
        assertNull(crash);
    }

    /** 申请加入 from the login screen: the company's number shows its name; the applicant's name and number are sent. */
    static void applyToJoin(String number, String company, String name, String phone) throws Exception {
        LoginActivity login = openLogin();
        // The apply screen is started for a result from the login screen, so it is built from that
        // queue.
        login.findViewById(R.id.apply_add_company).performClick();
        final Activity apply = Robolectric.buildActivity(
                com.garsadex.pocket.roster.activity.joincompany.ApplyAddCompanyActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) apply.findViewById(R.id.company_account)).setText(number);
        apply.findViewById(R.id.view_title_right).performClick();
        // txt_name only appears once the company number has been found, so its presence marks a
        // successful lookup.
        assertTrue("the company was not found", waitFor(() -> laidOut(apply).findViewById(R.id.txt_name) != null));
        assertNotNull("the company's name is not shown", findText(laidOut(apply), company));
        ((EditText) apply.findViewById(R.id.txt_name)).setText(name);
        ((EditText) apply.findViewById(R.id.txt_cellphone)).setText(phone);
        // The second click sends the name and number; the start of the confirmation screen is the
        // only sign of success that is checked.
        apply.findViewById(R.id.view_title_right).performClick();
        started(com.garsadex.pocket.roster.activity.joincompany.ConfirmAddCompanyActivity.class);
    }

    /**
     * 注册 from the login screen: the number, the SMS code, a name the stand-in's company has (the
     * screen offers to join it), then a new name, the password and the administrator's name; the
     * stand-in keeps the new company with him. The app logs him in by itself: the administrator of
     * his company, its only member. A colleague then finds the new company by its number (申请加入).
     */
    @Test
    public void aNewCompanyIsRegisteredFromTheLoginScreen() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.register_account).performClick();
        ActivityController<RegisterActivity> screen = open(RegisterActivity.class);
        final RegisterActivity reg = screen.get();
        // The SMS code is only requested once the connection is up.
        assertTrue("no connection", waitFor(() -> com.garsadex.pocket.connect.ConnectManager.getInstance().isConnected2()));
        ((EditText) reg.findViewById(R.id.phone_number)).setText("13900000009");
        reg.findViewById(R.id.send_btn).performClick();
        // The server keeps the code it sent for each number, so the test reads it back and types
        // it as a user would.
        assertTrue("no SMS code sent", waitFor(() -> server.store().smsCode("13900000009") != null));
        ((EditText) reg.findViewById(R.id.veritycode)).setText(server.store().smsCode("13900000009"));
        ((EditText) reg.findViewById(R.id.company_name)).setText("示例贸易有限公司");
        reg.findViewById(R.id.view_title_right).performClick();
        // A name already present in the data is answered with a dialog offering to join; pressing
        // back on it leaves the registration on its first step.
        assertTrue("a taken name is not offered to join", waitFor(() ->
                AppStartTest.dialogShows(reg.getString(R.string.reg_dumlicate_company))));
        ShadowDialog.getLatestDialog().onBackPressed();

        ((EditText) reg.findViewById(R.id.company_name)).setText("新星科技有限公司");
        reg.findViewById(R.id.view_title_right).performClick();
        // Each step appears in place on the same screen: step_2 for the password, then
        // step_sucess.
        assertTrue("the password step did not open", waitFor(() -> reg.findViewById(R.id.step_2).isShown()));
        ((EditText) reg.findViewById(R.id.passwd)).setText("xx123456");
        reg.findViewById(R.id.view_title_right).performClick();
        assertTrue("the success step did not open", waitFor(() -> reg.findViewById(R.id.step_sucess).isShown()));
        ((EditText) reg.findViewById(R.id.person_name)).setText("周七");
        // start_use sends the administrator's name, and the server keeps it against the new
        // company.
        reg.findViewById(R.id.start_use).performClick();
        assertTrue("the stand-in did not keep the administrator's name", waitFor(() ->
                "周七".equals(server.store().registeredAdminName("新星科技有限公司"))));
        // The app starts the main screen by itself, and open awaits that start.
        LaunchActivity main = open(LaunchActivity.class).get();
        assertTrue("the app does not know 周七 as administrator", waitFor(() -> isAdmin()));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        main.getPagerAdapter().getFragment(1).getView().findViewById(R.id.company_view).performClick();
        CoStructActivity org = open(CoStructActivity.class).get();
        assertTrue("the organization does not show his company", waitFor(() -> orgRow(org, "新星科技有限公司") != null));
        tap(orgRow(org, "新星科技有限公司"));
        assertTrue("his company does not list 周七", waitFor(() -> shows(org, "周七")));
        // Only the new company's own member may appear; neither 张三 nor 销售部 from the data file is
        // shown.
        assertTrue("the data file's people are listed", findText(laidOut(org), "张三") == null && findText(laidOut(org), "销售部") == null);
        screen.destroy(); // no countdown left running into the next test
        // The new company's number is the current did, which the colleague then types to find it.
        String number = String.valueOf(MoaApplication.getInstance2().getCurrentDid());
        MoaApplication.getInstance2().logout();
        // applyToJoin asserts that this number shows the new company's name.
        applyToJoin(number, "新星科技有限公司", "吴九", "13900000010");
        assertNull(crash);
    }

    /** 王五 moves from 销售部 to the company's top department (部门岗位 screen, department chooser). */
    @Test
    public void adminMovesAColleagueToAnotherDepartment() throws Exception {
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        EditContactActivity edit = edit(main, "王五", new AtomicReference<>());
        // The department row opens the 部门岗位 screen for a result.
        edit.findViewById(R.id.linear_depart).performClick();
        ActivityController<DeptAndPostionSetting> dept = Robolectric.buildActivity(DeptAndPostionSetting.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup();
        // The screen starts out with 王五's current department.
        assertEquals("销售部", ((TextView) dept.get().findViewById(R.id.txt_depart)).getText().toString());
        dept.get().findViewById(R.id.linear_depart).performClick();

        // the department chooser: the top department is chosen
        Intent choose = started(CommonChooseActivity.class);
        // The chooser's answer is set directly: the pending groups are replaced by group 3001, and
        // finishChoose returns as if that group had been picked.
        List<com.garsadex.pocket.roster.pojo.Group> pending = MoaApplication.getInstance2().getPendingGroups();
        pending.clear();
        pending.add(new GroupDao().queryByServerId(3001));
        ChooserFragmentFactory.finishChoose(RuntimeEnvironment.getApplication(), true,
                (ChooserParamHolder) choose.getParcelableExtra("choose_param"));
        // The choice reaches the 部门岗位 screen as a new intent. Afterwards it shows the company
        // name, the top department, as his department.
        dept.newIntent(started(DeptAndPostionSetting.class));
        idle();
        assertEquals("示例贸易有限公司", ((TextView) dept.get().findViewById(R.id.txt_depart)).getText().toString());
        // Saving sends the move, which the server check below waits for as department list [3001].
        dept.get().findViewById(R.id.view_title_right).performClick();

        // the stand-in stored it; the organization screen lists him at the top, 销售部 keeps 李四 only
        assertTrue("the server did not move 王五", waitFor(() -> Collections.singletonList(3001L)
                .equals(RosterAdminHandlers.person(server, 20003).get(2))));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        main.getPagerAdapter().getFragment(1).getView().findViewById(R.id.company_view).performClick();
        idle();
        // Reopened after the save, the organization screen must list 王五 at the top level beside
        // the 销售部 row.
        final CoStructActivity org = open(CoStructActivity.class).get();
        assertTrue(waitFor(() -> orgRow(org, "示例贸易有限公司") != null));
        tap(orgRow(org, "示例贸易有限公司"));
        assertTrue("王五 is not listed under the top department",
                waitFor(() -> orgRow(org, "销售部") != null && shows(org, "王五")));
        assertNull(crash);
    }

    /** 编辑部门 at the top department: a mistyped over-long code keeps 销售部, the code shown removes it. */
    @Test
    public void aDepartmentIsRemovedOnlyWithTheCodeShown() throws Exception {
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // Waits for the roster privilege before the top department's edit menu is used.
        assertTrue(waitFor(() -> PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_ROSTER)));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        main.getPagerAdapter().getFragment(1).getView().findViewById(R.id.company_view).performClick();
        idle();
        final CoStructActivity org = open(CoStructActivity.class).get();
        assertTrue(waitFor(() -> orgRow(org, "示例贸易有限公司") != null));
        tap(orgRow(org, "示例贸易有限公司"));
        assertTrue(waitFor(() -> orgRow(org, "销售部") != null));
        // The second title view opens a popup window; its edit_unit entry starts the department
        // editor for a result.
        org.findViewById(R.id.view_title_right2).performClick();
        findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                org.getString(R.string.edit_unit)).performClick();
        final DepartmentEditActivity edit = Robolectric.buildActivity(DepartmentEditActivity.class,
                shadowOf(org).getNextStartedActivityForResult().intent).setup().get();
        assertTrue("销售部 is not listed", waitFor(() -> findText(laidOut(edit), "销售部") != null));
        View row = findText(laidOut(edit), "销售部");
        // Climbs from the text up to the RecyclerView's row, so that this row's own delete icon is
        // clicked.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.img_delete).performClick();
        MoaCustomDialog dialog = (MoaCustomDialog) ShadowDialog.getLatestDialog();
        // Eleven digits can never equal the four-digit code, so the dialog must stay open and 销售部
        // must stay listed.
        dialog.getInputView().setText("12345678901");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertTrue("a wrong code removed 销售部", dialog.isShowing() && findText(laidOut(edit), "销售部") != null);
        // The code is the first run of four digits in the dialog's message.
        Matcher code = Pattern.compile("\\d{4}").matcher(((TextView) dialog.findViewById(R.id.txt_msg_content)).getText());
        assertTrue("no confirmation code", code.find());
        dialog.getInputView().setText(code.group());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The removal is polled for, because the row disappears only after the editor handles the
        // confirmation.
        assertTrue("the code shown does not remove 销售部", waitFor(() -> findText(laidOut(edit), "销售部") == null));
        assertNull(crash);
    }

    /** 王五 changes his own position (我 → his row → 部门岗位); it is kept, and shown after logging in again. */
    @Test
    public void aColleagueChangesHisOwnPosition() throws Exception {
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull("the main screen did not open", main);
        // The current contact must be loaded before his own settings are opened from the 我 tab.
        assertTrue(waitFor(() -> MoaApplication.getInstance2().getCurrentContact() != null));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        idle();
        // On page 3, the 我 tab, person_item opens his own settings screen.
        main.findViewById(R.id.person_item).performClick();
        LoginSelfSettingActivity self = open(LoginSelfSettingActivity.class).get();
        self.findViewById(R.id.linear_depart).performClick();
        ActivityController<DeptAndPostionSetting> dept = Robolectric.buildActivity(DeptAndPostionSetting.class,
                shadowOf(self).getNextStartedActivityForResult().intent).setup();
        ((EditText) dept.get().findViewById(R.id.txt_postion)).setText("高级销售代表");
        dept.get().findViewById(R.id.view_title_right).performClick();
        assertTrue("the stand-in did not keep the position",
                waitFor(() -> "高级销售代表".equals(RosterAdminHandlers.person(server, 20003).get(3))));
        assertEquals(Collections.singletonList(3002L), RosterAdminHandlers.person(server, 20003).get(2));

        MoaApplication.getInstance2().logout();
        final LaunchActivity again = (LaunchActivity) logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull("王五 cannot log in again", again);
        assertTrue("the app does not learn his new position", waitFor(() -> MoaApplication.getInstance2().getCurrentContact() != null
                && "高级销售代表".equals(MoaApplication.getInstance2().getCurrentContact().getPost())));
        // Pausing and resuming the main screen through the instrumentation runs its resume path
        // again, so the mine tab can show the reloaded position.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(again);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(again);
        ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(3, false);
        assertTrue("the mine tab does not show the new position", waitFor(() ->
                "高级销售代表".contentEquals(((TextView) laidOut(again).findViewById(R.id.person_position)).getText())));
        assertNull(crash);
    }

    /** 李四 owns 销售部: before she leaves, someone must take it over. */
    @Test
    public void aLeaverWhoOwnsADepartmentHandsItOver() throws Exception {
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        ActivityController<AdminSetLeaveActivity> leave = setLeave(main, "李四", new AtomicReference<>());
        // Submitting without a handover person is refused with the dialog checked below, because
        // 李四 owns a department.
        leave.get().findViewById(R.id.view_title_right).performClick();
        idle();
        assertTrue("no handover person was asked for", AppStartTest.dialogShows("请选择交接人"));
        ShadowDialog.getLatestDialog().dismiss();

        // the roster chooser: 张三 takes over
        leave.get().findViewById(R.id.rl_handover_men).performClick();
        // The chooser's answer is set directly: the current contact, 张三, is added to the roster
        // chooser, and finishChoose returns that choice.
        Intent choose = started(CommonChooseActivity.class);
        MoaApplication.getInstance2().getRosterChooser().add(MoaApplication.getInstance2().getCurrentContact());
        ChooserFragmentFactory.finishChoose(RuntimeEnvironment.getApplication(), true,
                (ChooserParamHolder) choose.getParcelableExtra("choose_param"));
        // The leave screen receives the choice as a new intent and must then show 张三 as the
        // handover person.
        leave.newIntent(started(AdminSetLeaveActivity.class));
        idle();
        assertEquals("张三", ((TextView) leave.get().findViewById(R.id.tv_handover_men_value)).getText().toString());
        // With the handover set, 完成 moves on to the confirmation code, which confirm types.
        leave.get().findViewById(R.id.view_title_right).performClick();
        idle();
        confirm(leave.get());

        assertTrue("the server did not set 李四 as left",
                waitFor(() -> "LEAVE".equals(RosterAdminHandlers.person(server, 20002).get(0))));
        // Department 3002 is now owned by 20001, the person who took it over.
        assertEquals(20001L, RosterAdminHandlers.owner(server, 3002));
        assertNull(crash);
    }

    @Test
    public void aColleagueWhoIsNoAdministratorMayNotEdit() throws Exception {
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("the main screen did not open", main);
        assertTrue(waitFor(() -> MoaApplication.getInstance2().getCurrentContact() != null));
        // Opens 王五's detail directly by server id, not through the organization screen.
        RosterNavigator.openPersonDetail(main, 20003);
        final PersonDetailActivity detail = open(PersonDetailActivity.class).get();
        assertTrue("王五's detail does not show", waitFor(() -> findText(laidOut(detail), "王五") != null));
        assertTrue("李四 gets an edit entry", !isAdmin() && !editShows(detail));

        // the server refuses her change of 王五's job number
        Contact wangwu = new Contact();
        wangwu.serverId = 20003;
        wangwu.name = "王五";
        wangwu.employeeId = "A-17";
        // employee_id is set on the basic control for part scope, so the job number is among the
        // fields the update carries.
        PB_PersonContral contral = new PersonContralBuilder().buildBasicContral(RequestScope.PART);
        contral.employee_id = true;
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        // Calls the network layer directly, bypassing the screen that hides the edit entry, so
        // that the server's own refusal of 李四 is what gets checked.
        ContactNet.updateContact(wangwu, contral, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                answer.set(info);
            }
        });
        assertTrue(waitFor(() -> answer.get() != null));
        // The refusal arrives as an error callback with ORG_NO_PERMISSION, not as a crash or
        // silence.
        assertTrue(answer.get().error);
        assertEquals(ErrorCodes.ORG_NO_PERMISSION, answer.get().errorCode);
        // Index 1 of the server's record is still null, so nothing of the refused change was
        // stored.
        assertNull(RosterAdminHandlers.person(server, 20003).get(1));
        assertNull(crash);
    }
}
