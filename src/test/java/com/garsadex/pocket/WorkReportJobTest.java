package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.WorkReportHandlers;
import com.garsadex.pocket.acl.activity.WrkReportPermissionActivity;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.roster.activity.CoStructActivity;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.protobuf.PB_WRCreateWorkReportReq;
import com.garsadex.pocket.protobuf.PB_WorkReport;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.subscribe.func.wrkreport_report.WrkReportReportActivity;
import com.garsadex.pocket.workreport.activity.CreateWorkReportActivity;
import com.garsadex.pocket.workreport.activity.EditWorkReportActivity;
import com.garsadex.pocket.workreport.activity.FormTemplateNewtActivity;
import com.garsadex.pocket.workreport.activity.QueryReportCountActivity;
import com.garsadex.pocket.workreport.activity.WeeklyReportPerWeekStatActivity;
import com.garsadex.pocket.workreport.activity.WrkReportCheckActivity;
import com.garsadex.pocket.workreport.activity.WrkReportDetailsActivity;
import com.garsadex.pocket.workreport.activity.WrkReportEditTemplateActivity;
import com.garsadex.pocket.workreport.activity.WrkReportMainListActivity;
import com.garsadex.pocket.workreport.activity.WrkreportFormTemplateActivity;
import com.garsadex.pocket.workreport.activity.WrkreportRecvedActivity;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AddressBookJobTest.laidOut;
import static com.garsadex.pocket.AddressBookJobTest.shows;
import static com.garsadex.pocket.AddressBookJobTest.tapRow;
import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.RosterAdminJobTest.open;
import static com.garsadex.pocket.RosterAdminJobTest.started;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work report job: 王五 opens 工作汇报, starts a daily report (what the list's add menu does),
 * types it and taps finish; the server stand-in stores it and the list of his sent reports shows
 * it as sent under today, with the server's id; he edits it (修改), the details show the new text,
 * and deletes another (删除), which leaves the list. He writes a weekly report too. 李四, who manages
 * his department, finds both in 我收到的 and opens one; after a second daily report of his, 我收到的
 * shows it above 以下为已读汇报; her 工作日报 report counts him once today, and 周报统计 counts 王五
 * as having submitted this week and lists his report under 全部周报.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class WorkReportJobTest {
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

    /**
     * One login for the whole job (a second login in the same JVM is slowed down by the first
     * app's leftover threads): first the form's rule (nothing written: a warning, nothing sent),
     * then the daily report.
     */
    @Test
    public void reportsAreStoredListedReceivedAndCounted() throws Exception {
        Activity main = logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull("the main screen did not open", main);
        final String content = "拜访了三家客户, 签下一份合同 " + System.nanoTime();
        int before = WorkReportHandlers.reports(server.store()).size();

        CreateWorkReportActivity create = openReport(main, WrkReport.ReportType.DAILY);
        create.findViewById(R.id.view_title_right).performClick();
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(create.getString(R.string.wrk_report_content_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertEquals("an empty report was sent", before, WorkReportHandlers.reports(server.store()).size());

        ((EditText) create.findViewById(R.id.et_report_content)).setText(content);
        create.findViewById(R.id.view_title_right).performClick();

        PB_WorkReport stored = waitFor("the server stand-in stored no report", new Callable<PB_WorkReport>() {
            public PB_WorkReport call() throws Exception {
                for (PB_WorkReport r : WorkReportHandlers.reports(server.store())) {
                    if (content.equals(r.content)) {
                        return r;
                    }
                }
                return null;
            }
        });
        assertEquals(Long.valueOf(20003), stored.create_pid);
        assertEquals(Integer.valueOf(WrkReport.ReportType.DAILY.ordinal()), stored.type);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        assertEquals("not dated today", Long.valueOf(today.getTimeInMillis()), stored.wrdate);
        assertTrue("the create screen stayed open", create.isFinishing());

        // a report from his other client, to be deleted below
        PB_WRCreateWorkReportReq extra = new PB_WRCreateWorkReportReq();
        extra.workreport = new PB_WorkReport();
        extra.workreport.type = WrkReport.ReportType.DAILY.ordinal();
        extra.workreport.wrdate = today.getTimeInMillis();
        extra.workreport.content = "一份要删除的日报";
        final long extraId = WorkReportHandlers.submit(server, 20003, extra);

        // the list of sent reports, opened from its route, shows it as sent with the server's id
        WrkReportMainListActivity list = openList(main);
        final ListView listView = (ListView) find(list.getWindow().getDecorView(), ListView.class);
        final long sid = stored.work_report_id;
        WrkReportVo vo = waitFor("the sent-reports list does not show the report as sent", new Callable<WrkReportVo>() {
            public WrkReportVo call() {
                ListAdapter adapter = listView.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item instanceof WrkReportVo && ((WrkReportVo) item).serverId == sid
                            && ((WrkReportVo) item).sendStatus == SendStatus.SUCCESS) {
                        return (WrkReportVo) item;
                    }
                }
                return null;
            }
        });
        assertEquals(content, vo.content);
        boolean shown = false;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (listView.getAdapter().getItem(i) == vo) {
                shown = hasText(listView.getAdapter().getView(i, null, listView), content);
            }
        }
        assertTrue("the report's row does not show its content", shown);

        // 修改: the report's details → menu → 修改 → new text → 完成; the details show the new text
        final WrkReportDetailsActivity mine = openDetails(list, listView, sid);
        final String edited = content + " 下午补充一家";
        mine.findViewById(R.id.view_title_right).performClick();
        popupItem(1);
        // 修改 reads the report in the background before it opens the edit screen (the details' own
        // start stays recorded before it): the edit screen, once started, shows the report's text
        final Intent editIntent = started(EditWorkReportActivity.class);
        CreateWorkReportActivity edit = Robolectric.buildActivity(EditWorkReportActivity.class, editIntent).setup().get();
        final EditText words = (EditText) edit.findViewById(R.id.et_report_content);
        waitFor("the edit screen does not show the report's text", () -> content.equals(words.getText().toString()) ? true : null);
        words.setText(edited);
        edit.findViewById(R.id.view_title_right).performClick();
        waitFor("the edit screen stayed open", () -> edit.isFinishing() ? true : null);
        shadowOf(mine).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor("the details do not show the new text", () -> hasText(mine.getWindow().getDecorView(), edited) ? true : null);
        waitFor("the stand-in did not keep the new text", () -> {
            for (PB_WorkReport r : WorkReportHandlers.reports(server.store())) {
                if (r.work_report_id == sid && edited.equals(r.content) && r.version == 2) {
                    return true;
                }
            }
            return null;
        });

        // 删除: the other report's details → menu → 删除 → 是; the list opened again no longer holds it
        final WrkReportDetailsActivity doomed = openDetails(list, listView, extraId);
        doomed.findViewById(R.id.view_title_right).performClick();
        popupItem(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("删除 did not close the details", () -> doomed.isFinishing() ? true : null);
        final ListView relisted = (ListView) find(openList(main).getWindow().getDecorView(), ListView.class);
        waitFor("the deleted report stays on the list", () -> rowOf(relisted, sid) >= 0 && rowOf(relisted, extraId) < 0 ? true : null);
        assertEquals(0, WorkReportHandlers.reports(server.store()).stream().filter(r -> r.work_report_id == extraId).count());

        CreateWorkReportActivity weekly = openReport(main, WrkReport.ReportType.WEEKLY);
        final String weekContent = "本周拜访十二家客户 " + System.nanoTime();
        ((EditText) weekly.findViewById(R.id.et_report_content)).setText(weekContent);
        weekly.findViewById(R.id.view_title_right).performClick();
        final PB_WorkReport week = waitFor("the stand-in stored no weekly report", new Callable<PB_WorkReport>() {
            public PB_WorkReport call() throws Exception {
                for (PB_WorkReport r : WorkReportHandlers.reports(server.store())) {
                    if (weekContent.equals(r.content)) {
                        return r;
                    }
                }
                return null;
            }
        });

        // 李四 manages 王五's department: both reports are in 我收到的, and the daily one opens
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000002", "ls123456");
        AppRouter.WorkReportIntents.startWrkreportRecved(main, 0);
        Intent recvIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(WrkreportRecvedActivity.class, classOf(recvIntent));
        WrkreportRecvedActivity recv = Robolectric.buildActivity(WrkreportRecvedActivity.class, recvIntent).setup().get();
        final ListView recvList = (ListView) find(recv.getWindow().getDecorView(), ListView.class);
        int row = waitFor("我收到的 lacks 王五's reports", new Callable<Integer>() {
            public Integer call() {
                int daily = -1;
                boolean weeklyShown = false;
                for (int i = 0; recvList.getAdapter() != null && i < recvList.getAdapter().getCount(); i++) {
                    Object item = recvList.getAdapter().getItem(i);
                    if (item instanceof WrkReportVo && ((WrkReportVo) item).serverId == sid) {
                        daily = i;
                    }
                    weeklyShown |= item instanceof WrkReportVo && ((WrkReportVo) item).serverId == week.work_report_id;
                }
                return daily >= 0 && weeklyShown ? daily : null;
            }
        });
        recvList.performItemClick(null, row, 0);
        Intent open = shadowOf(recv).getNextStartedActivity();
        assertEquals(WrkReportDetailsActivity.class, classOf(open));
        final WrkReportDetailsActivity details = Robolectric.buildActivity(WrkReportDetailsActivity.class, open).setup().get();
        waitFor("the opened report does not show its content and writer", new Callable<Boolean>() {
            public Boolean call() {
                View shown = details.getWindow().getDecorView();
                return hasText(shown, edited) && hasText(shown, "王五") ? true : null;
            }
        });

        // 王五 writes another daily report (from his other client): 我收到的 opened again lists it above
        // 以下为已读汇报, shown on the newest report she had been shown, his weekly one
        PB_WRCreateWorkReportReq again = new PB_WRCreateWorkReportReq();
        again.workreport = new PB_WorkReport();
        again.workreport.type = WrkReport.ReportType.DAILY.ordinal();
        again.workreport.wrdate = today.getTimeInMillis();
        again.workreport.content = "下午又拜访了一家客户";
        final long later = WorkReportHandlers.submit(server, 20003, again);
        WrkreportRecvedActivity recvAgain = Robolectric.buildActivity(WrkreportRecvedActivity.class, recvIntent).setup().get();
        final ListView againList = (ListView) find(recvAgain.getWindow().getDecorView(), ListView.class);
        waitFor("我收到的 does not put 以下为已读汇报 on the weekly report", () -> {
            int at = rowOf(againList, week.work_report_id);
            return rowOf(againList, later) >= 0 && at >= 0 && againList.getAdapter().getView(at, null, againList)
                    .findViewById(R.id.txt_pivot).getVisibility() == View.VISIBLE ? true : null;
        });
        assertEquals(View.GONE, againList.getAdapter().getView(rowOf(againList, later), null, againList)
                .findViewById(R.id.txt_pivot).getVisibility());

        // her 工作日报 report counts one person for his two daily reports today
        SubscribeIntentManager.openWrkReportReport(main, 0, "工作日报");
        Intent reportIntent = shadowOf(main).getNextStartedActivity();
        WrkReportReportActivity report = Robolectric.buildActivity(WrkReportReportActivity.class, reportIntent).setup().get();
        SimpleDateFormat day = new SimpleDateFormat(report.getString(R.string.date_format_day));
        final String todayLine = day.format(today.getTime()) + "    " + report.getString(R.string.wrk_report_submit_count, 1);
        final ListView lines = (ListView) report.findViewById(R.id.lv_wrkreport_list);
        waitFor("工作日报 does not count today's report", new Callable<Boolean>() {
            public Boolean call() {
                return lines.getAdapter().getCount() > 0 && todayLine.equals(lines.getAdapter().getItem(0)) ? true : null;
            }
        });

        // 周报统计 (汇报统计's second row) counts 王五 as having submitted this week
        QueryReportCountActivity query = Robolectric.buildActivity(QueryReportCountActivity.class,
                new Intent(main, QueryReportCountActivity.class)).setup().get();
        ListView kinds = (ListView) query.findViewById(R.id.lv_wrkreport_list);
        kinds.performItemClick(null, 1, 1);
        Intent statIntent = shadowOf(query).getNextStartedActivity();
        assertEquals(WeeklyReportPerWeekStatActivity.class, classOf(statIntent));
        final WeeklyReportPerWeekStatActivity stat =
                Robolectric.buildActivity(WeeklyReportPerWeekStatActivity.class, statIntent).setup().get();
        waitFor("周报统计 does not count 王五's weekly report", new Callable<Boolean>() {
            public Boolean call() {
                TextView total = (TextView) stat.findViewById(R.id.tv_total_of);
                return total != null && "1".contentEquals(total.getText()) ? true : null;
            }
        });
        // 全部周报: the week's reports she may read, 王五's among them
        stat.findViewById(R.id.btn_review_daily_list).performClick();
        Intent checkIntent = shadowOf(stat).getNextStartedActivity();
        assertEquals(WrkReportCheckActivity.class, classOf(checkIntent));
        final WrkReportCheckActivity check = Robolectric.buildActivity(WrkReportCheckActivity.class, checkIntent).setup().get();
        waitFor("全部周报 does not list 王五's weekly report", new Callable<Boolean>() {
            public Boolean call() {
                return hasText(check.getWindow().getDecorView(), weekContent) ? true : null;
            }
        });
    }

    /**
     * 张三 (an administrator) makes a daily report template for 示例贸易有限公司: 工作汇报 → 管理 → 自定义日报 →
     * 新建 (the department chooser, which asks which departments templates already hold), then a
     * field 客户拜访 and 完成; the list shows it; opened, it shows its department, whose chooser
     * (适用部门) keeps it choosable once unchecked; a second daily template's chooser shows it as
     * 已创建, a weekly template's does not; 删除 removes it. A weekly template for 销售部 shows as 已创建
     * one level down (the company's department screen) in another weekly template's chooser, not in a daily one's.
     */
    @Test
    public void adminMakesAndDeletesADailyTemplate() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final WrkReportMainListActivity list = openList(main);
        waitFor("管理 is not shown", () -> list.findViewById(R.id.view_title_right2).isShown() ? true : null);
        list.findViewById(R.id.view_title_right2).performClick();
        WrkReportPermissionActivity manage = open(WrkReportPermissionActivity.class).get();
        manage.findViewById(R.id.custom_day).performClick();
        ActivityController<FormTemplateNewtActivity> templates = open(FormTemplateNewtActivity.class);
        final FormTemplateNewtActivity shown = makeTemplate(templates, "客户拜访", COMPANY);

        tapRow(shown, "客户拜访");
        Intent editIntent = started(WrkReportEditTemplateActivity.class);
        final WrkReportEditTemplateActivity edit = Robolectric.buildActivity(WrkReportEditTemplateActivity.class, editIntent).setup().get();
        waitFor("the template does not show its department", () -> shows(edit, COMPANY) ? true : null);
        // the same template open on a second screen, to be deleted there once it is gone
        final WrkReportEditTemplateActivity stale = Robolectric.buildActivity(WrkReportEditTemplateActivity.class, editIntent).setup().get();
        waitFor("the second screen does not show the template", () -> shows(stale, COMPANY) ? true : null);
        // Its 适用部门: the department is the template's own, so unchecked it stays choosable (not 已创建).
        edit.findViewById(R.id.dept_rl).performClick();
        ActivityController<CommonChooseActivity> depts = open(CommonChooseActivity.class);
        ((View) companyRow(depts.get()).getParent()).findViewById(R.id.check_choose).performClick();
        depts.pause().resume(); // the user comes back to the chooser
        assertEquals("its own department shows 已创建", COMPANY, companyRow(depts.get()).getText().toString());
        depts.get().finish();
        // Another daily template's chooser shows it as 已创建; a weekly template's does not.
        shown.findViewById(R.id.new_report).performClick();
        assertEquals(COMPANY + "(已创建)", companyRow(deptChooser()).getText().toString());
        manage.findViewById(R.id.custom_week).performClick();
        ActivityController<FormTemplateNewtActivity> weeks = open(FormTemplateNewtActivity.class);
        weeks.get().findViewById(R.id.new_report).performClick();
        assertEquals("a weekly template's chooser shows 已创建", COMPANY, companyRow(deptChooser()).getText().toString());
        // A weekly template for 销售部 (under the company): another weekly one's chooser shows it 已创建 one level down.
        makeTemplate(weeks, "周计划", SALES).findViewById(R.id.new_report).performClick();
        TextView taken = salesRow(openCompany(deptChooser()));
        assertEquals(SALES + "(已创建)", taken.getText().toString());
        assertEquals("a held department can be ticked", View.INVISIBLE, ((View) taken.getParent()).findViewById(R.id.check_choose).getVisibility());
        edit.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("the template was not deleted", () -> edit.isFinishing() ? true : null);
        shadowOf(shown).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitFor("the list still shows the template", () -> shows(shown, "客户拜访") ? null : true);
        // 删除 of the template already deleted: refused, the screen stays open and usable
        stale.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        assertTrue(stale.isLoadingActive());
        waitFor("a refused 删除 leaves the loading dialog up", () -> stale.isLoadingActive() ? null : true);
        assertFalse(stale.isFinishing());
        // A daily template's chooser, the company free again, shows 销售部 one level down not 已创建.
        shown.findViewById(R.id.new_report).performClick();
        assertEquals(SALES, salesRow(openCompany(deptChooser())).getText().toString());
    }

    // ---------------------------------------------------------------- steps

    private static final String COMPANY = "示例贸易有限公司";
    private static final String SALES = "销售部";

    /**
     * 新建 on the template list: in the chooser, once it has the departments' status, dept's tick (the company's,
     * or 销售部's one level down) and 确定; a field, 完成; listed.
     */
    private static FormTemplateNewtActivity makeTemplate(ActivityController<FormTemplateNewtActivity> templates,
            String name, String dept) throws Exception {
        templates.get().findViewById(R.id.new_report).performClick();
        final CommonChooseActivity chooser = deptChooser();
        waitFor("the chooser did not load the templates' departments",
                () -> chooser.findViewById(R.id.txt_null_fresh).getVisibility() == View.GONE ? true : null);
        Activity at = SALES.equals(dept) ? openCompany(chooser) : chooser;
        TextView row = at == chooser ? companyRow(chooser) : salesRow((CoStructActivity) at);
        ((View) row.getParent()).findViewById(R.id.check_choose).performClick();
        idle();
        at.findViewById(R.id.btn_complete).performClick();
        templates.newIntent(started(FormTemplateNewtActivity.class));

        Intent formIntent = started(WrkreportFormTemplateActivity.class);
        WrkreportFormTemplateActivity form = Robolectric.buildActivity(WrkreportFormTemplateActivity.class, formIntent).setup().get();
        laidOut(form).findViewById(R.id.add_form_layout).performClick();
        Dialog field = ShadowDialog.getLatestDialog();
        ((PureEditableForm) field.findViewById(R.id.pef_name_of_customer_form_double_btn_dialog)).setValue(name);
        field.findViewById(R.id.tv_btn_of_single_dialog).performClick();
        form.findViewById(R.id.view_title_right).performClick();
        waitFor("the template was not created", () -> form.isFinishing() ? true : null);
        shadowOf(templates.get()).receiveResult(formIntent, Activity.RESULT_OK, null);
        final FormTemplateNewtActivity shown = templates.get();
        waitFor("the list does not show the template", () -> shows(shown, name) && shows(shown, dept) ? true : null);
        return shown;
    }

    /** The chooser's company row tapped once it has the departments' status: the department screen one level down. */
    private static CoStructActivity openCompany(CommonChooseActivity c) throws Exception {
        waitFor("the chooser did not load the departments' status",
                () -> c.findViewById(R.id.txt_null_fresh).getVisibility() == View.GONE ? true : null);
        String company = companyRow(c).getText().toString();
        ListView list = ((PullListView) c.findViewById(R.id.pull)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppStartTest.hasText(row, company)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                break;
            }
        }
        return open(CoStructActivity.class).get();
    }

    /** 销售部's row on the department screen, once listed. */
    private static TextView salesRow(CoStructActivity dept) throws Exception {
        return waitFor("the department screen does not list " + SALES, () -> AddressBookJobTest.orgRow(dept, SALES));
    }

    /** The department chooser the screen opened. */
    private static CommonChooseActivity deptChooser() throws Exception {
        return open(CommonChooseActivity.class).get();
    }

    /** The name on the chooser's row of the company's top department (已创建 added if taken), once listed. */
    static TextView companyRow(CommonChooseActivity c) throws Exception {
        ListView list = ((PullListView) c.findViewById(R.id.pull)).getRefreshableView();
        return waitFor("the chooser does not list " + COMPANY, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.txt_contact_group);
                if (name != null && name.getText().toString().startsWith(COMPANY)) {
                    return name;
                }
            }
            return null;
        });
    }

    private static WrkReportMainListActivity openList(Activity main) {
        AppRouter.WorkReportIntents.startWrkReportMainList(main, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the work report route opened nothing", intent);
        assertEquals(WrkReportMainListActivity.class, classOf(intent));
        WrkReportMainListActivity list = Robolectric.buildActivity(WrkReportMainListActivity.class, intent).setup().get();
        idle();
        return list;
    }

    /** The work report list, then what its add menu's item does: the create screen for a report of the type. */
    private static CreateWorkReportActivity openReport(Activity main, WrkReport.ReportType type) {
        WrkReportMainListActivity list = openList(main);
        AppRouter.WorkReportIntents.startCreateWorkReport(list, type);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the create route opened nothing", intent);
        assertEquals(CreateWorkReportActivity.class, classOf(intent));
        CreateWorkReportActivity create = Robolectric.buildActivity(CreateWorkReportActivity.class, intent).setup().get();
        idle();
        return create;
    }

    /** The report's details, opened by a tap on its row once the list shows it. */
    private static WrkReportDetailsActivity openDetails(Activity list, ListView rows, long sid) throws Exception {
        int row = waitFor("the list does not show report " + sid, () -> rowOf(rows, sid) >= 0 ? rowOf(rows, sid) : null);
        rows.performItemClick(null, row, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(WrkReportDetailsActivity.class, classOf(intent));
        WrkReportDetailsActivity details = Robolectric.buildActivity(WrkReportDetailsActivity.class, intent).setup().get();
        waitFor("the details do not load", () -> hasText(details.getWindow().getDecorView(), "王五") ? true : null);
        return details;
    }

    /** Taps the item of the action menu the details' title button opened. */
    private static void popupItem(int index) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.ll_string_list_popup_items)).getChildAt(index).performClick();
    }

    /** The row of the report on the list, -1 if none. */
    private static int rowOf(ListView list, long sid) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof WrkReportVo && ((WrkReportVo) item).serverId == sid) {
                return i;
            }
        }
        return -1;
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
