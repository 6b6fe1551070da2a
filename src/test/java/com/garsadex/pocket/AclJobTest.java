package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.moaserver.AclHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.acl.activity.LegWrkPermissionActivity;
import com.garsadex.pocket.acl.activity.LegWrkPermissionRecordActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.activity.LegWrkMainListActivity;
import com.garsadex.pocket.legwork.permission2.LegWorkPermissionService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission.PermissionType;
import com.garsadex.pocket.mine.activity.AdminCompanyActivity;
import com.garsadex.pocket.mine.activity.BaseAssignManagerActivity;
import com.garsadex.pocket.mine.activity.PermitAssignActivity;
import com.garsadex.pocket.roster.activity.DomainPrivacySettingActivity;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permissions job: 张三, the company's administrator (data.json), opens 客户拜访 from the apps
 * tab; the privilege sync makes its 管理 item show; 管理 -> 查看权限 lists who may see whose field
 * visits (read from the stand-in); he adds 王五 through 添加成员 and the contact chooser; the
 * stand-in stores 王五's field-visit permit over all members (his work-report permit stays as it was),
 * the list shows him with 全部成员, and
 * the screen opened afresh reads it back. The rule: 李四, no administrator, gets no 管理 item and
 * the stand-in refuses a permit he sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class AclJobTest {
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void adminGivesFieldVisitPermitThroughManagement() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final LegWrkMainListActivity legwork = LegworkJobTest.openFromAppsTab(main, "客户拜访", LegWrkMainListActivity.class);

        // the privilege sync says he administers field visits: 管理 shows
        View manage = waitFor("管理 does not show for the administrator", () -> {
            View v = legwork.findViewById(R.id.view_title_right2);
            return v != null && v.getVisibility() == View.VISIBLE && hasText(v, "管理") ? v : null;
        });
        manage.performClick();
        Intent intent = shadowOf(legwork).getNextStartedActivity();
        assertEquals(LegWrkPermissionActivity.class, classOf(intent));
        assertEquals(PermissionType.PERMISSION_LEG_WRK, intent.getSerializableExtra("permission_type"));
        LegWrkPermissionActivity manager = Robolectric.buildActivity(LegWrkPermissionActivity.class, intent).setup().get();
        assertTrue("the manager's row shows no name", hasText(manager.findViewById(R.id.look_recode), "查看权限设置"));
        manager.findViewById(R.id.look_recode).performClick();
        final Intent recordIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(LegWrkPermissionRecordActivity.class, classOf(recordIntent));

        // the address book knows 李四 and 王五 (as after browsing 销售部; the app loads contacts lazily)
        new Thread(() -> ContactService.loadContacts(Arrays.asList(20002L, 20003L))).start();
        waitFor("李四 and 王五 are not known", () -> ContactDaoImpl.INSTANCE.getContact(20002L) != null
                && ContactDaoImpl.INSTANCE.getContact(20003L) != null ? true : null);

        // the list read from the stand-in: 张三 and 李四 hold the permit, 王五 does not
        ActivityController<LegWrkPermissionRecordActivity> controller =
                Robolectric.buildActivity(LegWrkPermissionRecordActivity.class, recordIntent).setup();
        final LegWrkPermissionRecordActivity record = controller.get();
        waitFor("the permit holders are not listed",
                () -> row(record, "张三") != null && row(record, "李四") != null ? true : null);
        assertNull(row(record, "王五"));
        assertNull(AclHandlers.permitGroups(server.store(), 20003, "PMT_LEGWORK"));

        // 添加成员 in the title menu opens the chooser; it returns 王五
        record.findViewById(R.id.view_title_right).performClick();
        PopupWindow menu = (PopupWindow) field(record, "menuPopup");
        assertTrue("the title menu did not show", menu.isShowing());
        find(menu.getContentView(), "添加成员").performClick();
        assertEquals(CommonChooseActivity.class, classOf(shadowOf(record).getNextStartedActivity()));
        Contact wangwu = ContactDaoImpl.INSTANCE.getContact(20003L);
        MoaApplication.getInstance2().getRosterChooser().setSelected(Collections.singletonList(wangwu));
        controller.newIntent(new Intent(record, LegWrkPermissionRecordActivity.class).putExtra("has_choose_type", 1));

        // the stand-in stores it: 王五 may see the field visits of all members (group 1), and the list shows it
        List<Long> groups = waitFor("the stand-in stored no permit for 王五",
                () -> AclHandlers.permitGroups(server.store(), 20003, "PMT_LEGWORK"));
        assertEquals(Collections.singletonList(1L), groups);
        assertEquals("the grant widened his work-report permit", Collections.<Long>emptyList(),
                AclHandlers.permitGroups(server.store(), 20003, "PMT_WORKREPORT"));
        waitFor("the list does not show 王五's permit",
                () -> row(record, "王五") != null && hasText(row(record, "王五"), "全部成员") ? true : null);

        // opened afresh, the screen reads the stored permit back from the stand-in
        final LegWrkPermissionRecordActivity again =
                Robolectric.buildActivity(LegWrkPermissionRecordActivity.class, recordIntent).setup().get();
        waitFor("the reopened list does not show 王五's permit", () -> row(again, "王五") != null
                && hasText(row(again, "王五"), "全部成员") && row(again, "张三") != null ? true : null);

        // 我 -> 单位 -> 隐私设置 (the domain set asked at login lets the chooser open): 隐藏人员 hides 王五's number
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        View company = waitFor("the mine tab shows no 单位", () -> main.findViewById(R.id.company_item));
        company.performClick();
        Intent companyIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdminCompanyActivity.class, classOf(companyIntent));
        Robolectric.buildActivity(AdminCompanyActivity.class, companyIntent).setup().get()
                .findViewById(R.id.domain_privacy_setting).performClick();
        Intent privacyIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DomainPrivacySettingActivity.class, classOf(privacyIntent));
        ActivityController<DomainPrivacySettingActivity> privacy =
                Robolectric.buildActivity(DomainPrivacySettingActivity.class, privacyIntent).setup();
        waitFor("隐藏人员 shows no count", () -> hasText(privacy.get().findViewById(R.id.formToHidePerson), "已隐藏 0 人") ? true : null);
        privacy.get().findViewById(R.id.formToHidePerson).performClick();
        assertEquals(CommonChooseActivity.class, classOf(shadowOf(privacy.get()).getNextStartedActivity()));
        MoaApplication.getInstance2().getRosterChooser().setSelected(Collections.singletonList(wangwu));
        privacy.newIntent(new Intent(privacy.get(), DomainPrivacySettingActivity.class).putExtra("has_choose_type", 1));
        waitFor("the label does not count the hidden person", () ->
                hasText(privacy.get().findViewById(R.id.formToHidePerson), "已隐藏 1 人") ? true : null);

        assertEquals("the stand-in does not keep 王五 hidden", Collections.singletonList(20003L),
                AclHandlers.hiddenPersons(server.store()));
        // (opened afresh the screen would list him from the stand-in; the local save of the hidden
        // flags leaves the database locked: ContactDaoImpl.saveAll nests batch tasks, see the report)

        // what the main screen asked at start: the day the company was set up (FIND_DOMAIN)
        waitFor("the company's creation day did not come", () -> MoaApplication.getInstance2().getKvStore()
                .getLong("domain_active_time") == 1704067200000L ? true : null);
    }

    @Test
    public void nonAdminGetsNoManagementAndIsRefused() throws Exception {
        Activity main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("the main screen did not open", main);
        waitFor("the privilege sync did not reach the app", () -> new PreferenceStore(MoaApplication.getInstance2(),
                "privilege_checker").getString("privileges_20002") != null ? true : null);
        // 我 -> 单位: his 单位主页 row, no 权限分配 and no admin's homepage label
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        View row = waitFor("the mine tab shows no 单位", () -> main.findViewById(R.id.company_item));
        row.performClick();
        AdminCompanyActivity company = Robolectric.buildActivity(AdminCompanyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        usableRow(company, company.getString(R.string.company_homepage, DomainService.getDomainType()));
        assertNull("权限分配 shows for 李四", AppsTabRoutesTest.clickableWithText(ProductJobTest.laidOut(company), "权限分配"));
        assertFalse(company.findViewById(R.id.admin_tv_homepage).isShown());

        LegWrkMainListActivity legwork = Robolectric.buildActivity(LegWrkMainListActivity.class).setup().get();
        for (int i = 0; i < 40; i++) {
            idle();
            View manage = legwork.findViewById(R.id.view_title_right2);
            assertFalse("管理 shows for 李四", manage != null && manage.getVisibility() == View.VISIBLE);
            Thread.sleep(50);
        }

        // the stand-in refuses a permit set by him: 王五 still may not see customers
        LegWorkPermission permit = new LegWorkPermission();
        permit.pid = 20003;
        permit.groupIds.add(1L);
        final Callback.CallbackInfo<?>[] answer = new Callback.CallbackInfo<?>[1];
        LegWorkPermissionService.setLegWorkPermission(new ArrayList<LegWorkPermission>(Collections.singletonList(permit)),
                ChangeType.TYPE_ADD, PermissionType.PERMISSION_CUSTOMER, new Callback() {
                    public <T> void deliver(CallbackInfo<T> info) {
                        answer[0] = info;
                    }
                });
        Callback.CallbackInfo<?> refused = waitFor("no answer to the refused permit", () -> answer[0]);
        assertEquals(ErrorCodes.ERR_NO_PERMISSION, refused.error ? refused.errorCode : 0);
        assertNull(AclHandlers.permitGroups(server.store(), 20003, "PMT_CUSTOMER"));
    }

    /**
     * 权限分配 (我 -> 单位 -> 权限分配 -> its first kind, 成员管理): 张三 adds 王五 to its managers through
     * the chooser; the stand-in keeps it, and after his next login the screen shows 王五 again.
     */
    @Test
    public void anAssignmentInPermitAssignIsKeptAfterTheNextLogin() throws Exception {
        ActivityController<BaseAssignManagerActivity> controller = openAssign(logIn(openLogin(), "13800000001", "zs123456"));
        final View members = controller.get().findViewById(R.id.ml_member);
        waitFor("the managers do not show 张三", () -> hasText(members, "张三") ? true : null);
        assertFalse("加载失败 shows after a good load", controller.get().findViewById(R.id.try_load).isShown());
        usableRow(controller.get(), "审批人");
        members.findViewWithTag(-1).findViewById(R.id.img_head).performClick();
        assertEquals(CommonChooseActivity.class, classOf(shadowOf(controller.get()).getNextStartedActivity()));
        new Thread(() -> ContactService.loadContacts(Arrays.asList(20003L))).start();
        Contact wangwu = waitFor("王五 is not known", () -> ContactDaoImpl.INSTANCE.getContact(20003L));
        MoaApplication.getInstance2().getRosterChooser().setSelected(Collections.singletonList(wangwu));
        controller.newIntent(new Intent(controller.get(), BaseAssignManagerActivity.class)
                .putExtra("has_choose_type", 1).putExtra("extension_tag", 15));
        waitFor("the managers do not show 王五", () -> hasText(members, "王五") ? true : null);
        controller.destroy();

        MoaApplication.getInstance2().logout();
        final View again = openAssign(logIn(openLogin(), "13800000001", "zs123456")).get().findViewById(R.id.ml_member);
        waitFor("after the next login the managers do not show 王五", () -> hasText(again, "王五") && hasText(again, "张三") ? true : null);
    }

    /** 我 -> 单位 -> 权限分配, its first row. */
    private static ActivityController<BaseAssignManagerActivity> openAssign(Activity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        View company = waitFor("the mine tab shows no 单位", () -> main.findViewById(R.id.company_item));
        company.performClick();
        Intent companyIntent = shadowOf(main).getNextStartedActivity();
        AdminCompanyActivity admin = Robolectric.buildActivity(AdminCompanyActivity.class, companyIntent).setup().get();
        usableRow(admin, admin.getString(R.string.company_homepage, DomainService.getDomainType()));
        usableRow(admin, "权限分配").performClick();
        Intent permitIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermitAssignActivity.class, classOf(permitIntent));
        PermitAssignActivity permits = Robolectric.buildActivity(PermitAssignActivity.class, permitIntent).setup().get();
        ListView kinds = (ListView) permits.findViewById(android.R.id.list);
        waitFor("权限分配 lists no kind", () -> kinds.getAdapter().getCount() > 0 ? true : null);
        kinds.performItemClick(null, 0, 0);
        Intent assign = shadowOf(permits).getNextStartedActivity();
        assertEquals(BaseAssignManagerActivity.class, classOf(assign));
        return Robolectric.buildActivity(BaseAssignManagerActivity.class, assign).setup();
    }

    // ---------------------------------------------------------------- helpers

    /** The shown view a user taps for the text on the laid-out screen; it must be a row's height (40 dp or more). */
    static View usableRow(Activity screen, String text) {
        View row = AppsTabRoutesTest.clickableWithText(ProductJobTest.laidOut(screen), text);
        assertNotNull("nothing to tap shows " + text, row);
        assertTrue(text + " is only " + row.getHeight() + " px high",
                row.getHeight() >= 40 * screen.getResources().getDisplayMetrics().density);
        return row;
    }

    /** The list row showing the person's name, null when none. */
    private static View row(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v.getVisibility() == View.VISIBLE && hasText(v, name)) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = LegWrkPermissionRecordActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
