/*
 * Drives the approval workflow end to end through the app's real activities under Robolectric,
 * against a MoaServer started once for the class on a free local port and inspected through its
 * store. Each test logs accounts in and out in turn (applicant, approver, added approver). It
 * builds every screen from the Intent that the previous screen queued, and it polls adapters or
 * server records instead of relying on fixed timing. The helpers share static state: applyLeave
 * sets leaveTypeChosen, and openMyApplications sets mine and minePosition, which the first test
 * then clicks. byReason finds an application by its reason text, so each test uses its own reason.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.activity.untreatevent.UnTreatEventActivity;
import com.garsadex.pocket.ui.widget.CalendarView;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.activity.WorkFlowApplyListActivity;
import com.garsadex.pocket.workflow.activity.WorkFlowHandlingListActivity;
import com.garsadex.pocket.workflow.activity.WorkflowHandledListActivity;
import com.garsadex.pocket.workflow.activity.WorkflowMainActivity;
import com.garsadex.pocket.workflow.activity.analysis.WorkflowAnalysisActivity;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.activity.apply.ApplyCcToListActivity;
import com.garsadex.pocket.workflow.activity.apply.ApplyChooseApprovalerActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyChooseActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowLeaveTypeListActivity;
import com.garsadex.pocket.workflow.activity.apply.leave.CreateLeaveApplyActivity;
import com.garsadex.pocket.workflow.activity.apply.office.CreateUseCarApplyActivity;
import com.garsadex.pocket.workflow.manager.WorkflowMoreSettingActivity;
import com.garsadex.pocket.workflow.manager.WorkflowTypeNewListActivity;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeMainActivity;
import com.garsadex.pocket.workflow.widget.BaseApprovalHeaderView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workflow.widget.WorkflowMainHeaderView;
import com.garsadex.procuratorate.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import static com.garsadex.pocket.LegworkJobTest.waitUntil;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The approval job, from the screens: 李四 opens 审批 → 发起审批 → 请假, whose form the stand-in
 * answers from its data file's leave type (labels, fields, step); he picks a leave type and a day,
 * is refused without a reason, writes one, goes on to the approver screen, picks 张三 and sends.
 * 张三's 待我审批 lists it with the applicant, today's date and the type; its row opens the approve
 * screen, where he rejects it with his opinion, and finds it in 已审批 by its type and in 统计; 李四's "my applications" screen then shows it
 * rejected, and opened, 张三 and his opinion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ApprovalJobTest {
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks the OS for any free port, and server.port() reads the chosen one back. The
        // data file path is relative to the working directory the tests run from.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Closing the server and clearing the property keeps a stale address from remaining in
        // this JVM for later test classes.
        server.close();
        System.clearProperty("moa.server");
    }

    @Test
    public void leaveFilledByLiSiOnTheFormIsRejectedByZhangSanWithHisOpinionShown() throws Exception {
        // Runs the whole applicant flow and returns the application as the server stored it.
        // leaveTypeChosen is copied right away because any later applyLeave overwrites the static
        // field.
        final JsonObject kept = applyLeave("家中有事，请假一天");
        String leaveType = leaveTypeChosen;
        // While the application is pending, the applicant's own row shows the status label, the
        // approver's name and the "handling" label joined as one string.
        assertTrue(hasText(openMyApplications("家中有事，请假一天"),
                text(R.string.workflow_status) + " 张三" + text(R.string.workflow_handling)));

        // 张三's 待我审批: 李四, today, 请假; its row opens the approve screen, where he rejects it
        switchTo("13800000001", "zs123456");
        // his 未处理事项 lists the 请假 copied to him
        final ListView pending = (ListView) Robolectric.buildActivity(UnTreatEventActivity.class).setup().get().findViewById(android.R.id.list);
        // The exact text a copied-to notice must show, formatted from the new_workflow_copyto
        // resource with the applicant and the type.
        final String copied = MoaApplication.getInstance2().getString(R.string.new_workflow_copyto, "李四", "请假");
        // Each poll re-reads the adapter. The adapter may still be null before the first load, so
        // the loop checks for null before calling getCount.
        waitUntil("未处理事项 lacks the 请假 copied to 张三", () -> {
            for (int i = 0; pending.getAdapter() != null && i < pending.getAdapter().getCount(); i++) {
                if (AppStartTest.hasText(pending.getAdapter().getView(i, null, pending), copied)) {
                    return true;
                }
            }
            return false;
        });
        // today's date as the list shows it, of the application's time (not the minute the test reaches here)
        String today = TimeUtils.formatTime(TimeUtils.toMillis(kept.get("createTime").getAsLong()), true);
        // Checks that the application was created on today's date. formatTime(..., true) gives
        // "<date> <time>", so split(" ")[0] keeps only the date part. The check fails if the run
        // crosses midnight between submitting and this line.
        assertTrue(today, today.startsWith(TimeUtils.formatTime(TimeUtils.toMillis(System.currentTimeMillis()), true).split(" ")[0]));
        // The returned Intent is the one the pending row queues when tapped. The row must show the
        // type, the applicant and the created time together.
        Intent open = openToDo("请假", "李四", today);
        assertEquals(NewWorkFlowApprovalActivity.class, AppStartTest.classOf(open));
        final NewWorkFlowApprovalActivity approve = Robolectric.buildActivity(NewWorkFlowApprovalActivity.class, open).setup().get();
        // The bottom action bar turns visible only once the screen has loaded an application that
        // is still awaiting this user.
        waitUntil("the approve screen offers no 驳回", () -> approve.findViewById(R.id.ll_approval_layout_bottom).getVisibility() == View.VISIBLE);
        // find returns the first visible ListView under the steps view, depth first. Row 0 is the
        // form header that carries the leave type.
        ListView steps = find(approve.findViewById(R.id.plv_steps_list));
        assertTrue("the approve screen shows no 驳回 or no leave type name", hasText(approve.findViewById(R.id.btn_refuse), "驳回")
                && hasText(steps.getAdapter().getView(0, null, steps), "请假类型: " + leaveType));
        // The first 驳回 is cancelled to prove that 取消 only closes the dialog. The record stays
        // pending until the second, confirmed 驳回.
        approve.findViewById(R.id.btn_refuse).performClick();
        Dialog dropped = ShadowDialog.getLatestDialog();
        tap(dropped.getWindow().getDecorView(), text(R.string.moa_alert_cancel));
        assertFalse("取消 left the opinion dialog open", dropped.isShowing());
        approve.findViewById(R.id.btn_refuse).performClick();
        Dialog opinion = ShadowDialog.getLatestDialog();
        // The opinion goes into the first EditText found in the dialog's view tree.
        find(opinion.getWindow().getDecorView(), EditText.class).setText("时间冲突");
        tap(opinion.getWindow().getDecorView(), text(R.string.moa_alert_ok));
        // The server record's currentState becomes "0" once the rejection is stored. That is the
        // value this wait treats as rejected.
        waitUntil("the application was not rejected", () -> "0".equals(byReason("家中有事，请假一天").get("currentState").getAsString()));
        // The bar hides after the decision, so the screen no longer offers actions on a closed
        // application.
        waitUntil("the approve screen still offers 驳回", () -> approve.findViewById(R.id.ll_approval_layout_bottom).getVisibility() != View.VISIBLE);
        // 讨论: the application's discussion opens (made for it, with him in it); he writes in it
        approve.findViewById(R.id.view_title_right).performClick();
        // getNextStartedActivity consumes the queued Intent, so each read returns a later start.
        final MoaChatActivity talk = Robolectric.buildActivity(MoaChatActivity.class, shadowOf(approve).getNextStartedActivity()).setup().get();
        // getGroup is null until the discussion loads. The approver must also be a member to write
        // in it.
        waitUntil("the discussion did not load", () -> talk.getGroup() != null && talk.controller.isGroupMember());
        // "20001" is the approver's user id as the server prefixes his texts. The question is sent
        // first, then 20 more texts. This puts the question outside the latest texts the
        // applicant's screen loads first, which the end of the test checks.
        say(talk, "哪天回来？", "20001");
        for (int i = 0; i < 20; i++) {
            say(talk, "第" + i + "件事", "20001");
        }
        // 已审批: its type filter offers the company's types; with 请假 picked it lists 李四's leave, whose
        // 统计 counts it
        final WorkflowHandledListActivity handled = Robolectric.buildActivity(WorkflowHandledListActivity.class).setup().get();
        // The "all types" label opens a popup whose list offers the company's workflow types.
        AppsTabRoutesTest.clickableWithText(handled.getWindow().getDecorView(), text(R.string.all_type)).performClick();
        AppStartTest.idle();
        // Robolectric records the last popup shown by the app, which is the type filter opened
        // just above.
        final ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_data);
        // waitFor keeps polling while the lambda returns null and returns the first non-null
        // value, here the row view showing 请假.
        View leaveOption = waitFor("the type filter does not offer 请假", () -> {
            for (int i = 0; types.getAdapter() != null && i < types.getAdapter().getCount(); i++) {
                View v = types.getAdapter().getView(i, null, types);
                if (AppStartTest.hasText(v, "请假")) {
                    return v;
                }
            }
            return null;
        });
        leaveOption.performClick();
        // Advances the main looper's virtual clock 600 ms, past the list's 500 ms delayed reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the list reloads 500 ms after the choice
        final ListView done = ((PullListView) handled.findViewById(R.id.list)).getRefreshableView();
        View row = waitFor("已审批 of 请假 does not list 李四's leave", () -> {
            for (int i = 0; done.getAdapter() != null && i < done.getAdapter().getCount(); i++) {
                if (AppStartTest.hasText(done.getAdapter().getView(i, null, done), "李四")) {
                    // getView is called again to return a fresh row view, not the one already
                    // tested.
                    return done.getAdapter().getView(i, null, done);
                }
            }
            return null;
        });
        // endTime is the decision time stored by the server. The row must show it in the same
        // format the list uses, not the created time.
        assertTrue("已审批 does not date the leave when it was decided", AppStartTest.hasText(row, com.garsadex.pocket.utils.TimeUtils
                .formatTime(byReason("家中有事，请假一天").get("endTime").getAsLong(), true)));
        handled.findViewById(R.id.ibtn_analysis).performClick();
        Intent analysis = shadowOf(handled).getNextStartedActivity();
        assertEquals(WorkflowAnalysisActivity.class, AppStartTest.classOf(analysis));
        final WorkflowAnalysisActivity counts = Robolectric.buildActivity(WorkflowAnalysisActivity.class, analysis).setup().get();
        final ListView sums = ((PullListView) counts.findViewById(R.id.pls_analysis_list)).getRefreshableView();
        // The first analysis row must name 请假 with a count of 1 followed by the time unit, for
        // example "1次" if num_time_unit is "次".
        waitUntil("审批 统计 does not count the leave", () -> sums.getAdapter().getCount() > 0
                && AppStartTest.hasText(sums.getAdapter().getView(0, null, sums), "请假")
                && AppStartTest.hasText(sums.getAdapter().getView(0, null, sums), "1" + text(R.string.num_time_unit)));

        // Back to the applicant. openMyApplications also refreshes mine and minePosition for the
        // click below.
        switchTo("13800000002", "ls123456");
        assertTrue("李四's list does not show the application rejected",
                hasText(openMyApplications("家中有事，请假一天"), text(R.string.workflow_apply_rejected)));
        // her application opened from the list: applied and rejected when they were, by 张三 with his opinion
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the starts before
        }
        // The drain loop above empties the application-wide queue of started activities. The next
        // Intent read is therefore the one this item click starts.
        mine.performItemClick(mine.getAdapter().getView(minePosition, null, mine), minePosition, 0);
        Intent mineOpen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewWorkFlowApprovalActivity.class, AppStartTest.classOf(mineOpen));
        final Activity shown = Robolectric.buildActivity(NewWorkFlowApprovalActivity.class, mineOpen).setup().get();
        // records[0].time is the time of the first recorded decision, here the rejection.
        long decided = byReason("家中有事，请假一天").getAsJsonArray("records").get(0).getAsJsonObject().get("time").getAsLong();
        // The steps must show the approver and the refusal prefix followed by his opinion, for
        // example the workflow_reason_refuse label then "时间冲突".
        waitUntil("her application does not show 张三's opinion", () -> stepsShow(shown, "张三")
                && stepsShow(shown, text(R.string.workflow_reason_refuse) + "时间冲突"));
        // Both the created time and the decided time must appear in BaseApprovalHeaderView's
        // date-time format.
        assertTrue(stepsShow(shown, BaseApprovalHeaderView.formatDateTime(kept.get("createTime").getAsLong())));
        assertTrue(stepsShow(shown, BaseApprovalHeaderView.formatDateTime(decided)));
        // her application's 讨论: 张三's discussion, which she is not in: she reads his latest texts, the
        // first one (only on the server) when scrolled up, joins and answers
        shown.findViewById(R.id.view_title_right).performClick();
        final MoaChatActivity hers = Robolectric.buildActivity(MoaChatActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        // The applicant's view of the discussion loads the latest texts first. "第19件事" is the last
        // of the 20 sent above, while the earlier question must still be absent.
        waitUntil("she does not read his text", () -> holds(hers, "第19件事"));
        assertFalse(holds(hers, "哪天回来？"));
        // setSelection(0) moves to the top row. The scroll listener is then called by hand with
        // SCROLL_STATE_IDLE so the screen reacts as if the user had stopped scrolling there.
        ListView list = (ListView) hers.findViewById(android.R.id.list);
        list.setSelection(0);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("scrolling up shows no older text", () -> holds(hers, "哪天回来？"));
        // The applicant is not a member of the discussion, so the join button appears and hides
        // once she has joined.
        waitUntil("she is offered no 加入", () -> hers.findViewById(R.id.chat_join_in_discuss).getVisibility() == View.VISIBLE);
        hers.findViewById(R.id.chat_join_in_discuss).performClick();
        waitUntil("she did not join", () -> hers.findViewById(R.id.chat_join_in_discuss).getVisibility() != View.VISIBLE);
        // The applicant writes as user id 20002 after joining.
        say(hers, "明天下午回来", "20002");
    }

    /**
     * 加签: 张三 allows it on 请假 (审批管理 → 更多设置), then opens 李四's leave from 待我审批, taps 加签 → 在本环节后加签 and picks 王五, then passes it
     * (请假 has one step): it does not end but goes on to 王五, whose 待我审批 lists it and whose
     * 同意 ends it.
     */
    @Test
    public void zhangSanAddsWangWuAfterHisStepAndWangWuApprovesNext() throws Exception {
        // Logs in as the administrator, turns on adding approvers for 请假, then logs out. Every
        // later login starts from a logged-out app.
        allowAddingApproversOnLeave();
        // Uses a reason of its own so that byReason cannot match the first test's application.
        applyLeave("陪家人看病，请假一天");
        switchTo("13800000001", "zs123456");
        Intent open = openToDo("请假", "李四");
        // The controller is kept so that the chooser's result can later be delivered through
        // newIntent.
        final org.robolectric.android.controller.ActivityController<NewWorkFlowApprovalActivity> controller =
                Robolectric.buildActivity(NewWorkFlowApprovalActivity.class, open).setup();
        final NewWorkFlowApprovalActivity approve = controller.get();
        // The add-sign entry is one of the steps' rows and appears only after the steps load.
        waitUntil("the approve screen offers no 加签", () -> stepsShow(approve, text(R.string.workflow_add_sign_dialog_title)));
        ListView steps = find(approve.findViewById(R.id.plv_steps_list));
        // Taps the first row that shows the add-sign title. The loop stops after one tap so the
        // option dialog opens once.
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            View row = steps.getAdapter().getView(i, null, steps);
            if (AppStartTest.hasText(row, text(R.string.workflow_add_sign_dialog_title))) {
                tap(row, text(R.string.workflow_add_sign_dialog_title));
                break;
            }
        }
        // The option dialog's "after this step" choice opens the contact chooser.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.workflow_add_sign_after_link));
        Intent choose = shadowOf(approve).getNextStartedActivity();
        assertEquals(CommonChooseActivity.class, AppStartTest.classOf(choose));
        // the chooser's pick of 王五, handed back as the chooser returns it to the screen that opened it
        ChooserParamHolder param = choose.getParcelableExtra("choose_param");
        // Waits for contact 20003 to reach the local contact DAO, since the selection below is
        // built from it.
        waitUntil("王五 is not in the contacts", () -> ContactDaoImpl.INSTANCE.getContact(20003L) != null);
        // Sets the chooser's selection directly instead of driving the chooser screen.
        MoaApplication.getInstance2().getRosterChooser().setSelected(Collections.singletonList(ContactDaoImpl.INSTANCE.getContact(20003L)));
        // Returns the selection the way the chooser would. request_code comes from the chooser's
        // own param so the screen can match it to the pending add-sign request.
        controller.newIntent(new Intent(approve, NewWorkFlowApprovalActivity.class)
                .putExtra("has_choose_type", 1).putExtra("request_code", param.requestCode));
        // The server lists the added approver's id under afterUsers once the addition is stored.
        waitUntil("王五 was not added after the step", () -> "20003".equals(string(byReason("陪家人看病，请假一天"), "afterUsers")));
        // The steps show the add-sign count formatted with 1.
        waitUntil("the approve screen does not show 王五 added", () -> stepsShow(approve, approve.getString(R.string.workflow_add_sign_nums, 1)));

        // 同意 on the bar, then OK in its confirm dialog.
        tap(approve.findViewById(R.id.ll_approval_layout_bottom), text(R.string.workflow_agree_title));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.moa_alert_ok));
        // The request has one step, yet passing it does not end it. currentUsers moves to 20003
        // and currentState stays "1" (pending).
        waitUntil("the leave did not go on to 王五", () -> "20003".equals(string(byReason("陪家人看病，请假一天"), "currentUsers")));
        assertEquals("1", byReason("陪家人看病，请假一天").get("currentState").getAsString());

        // Logs in as the added approver, whose pending list should now hold the application.
        switchTo("13800000003", "ww123456");
        final NewWorkFlowApprovalActivity next = Robolectric.buildActivity(NewWorkFlowApprovalActivity.class,
                openToDo("请假", "李四")).setup().get();
        waitUntil("王五's approve screen offers no 同意", () -> next.findViewById(R.id.ll_approval_layout_bottom).getVisibility() == View.VISIBLE
                && hasText(next.findViewById(R.id.ll_approval_layout_bottom), text(R.string.workflow_agree_title)));
        tap(next.findViewById(R.id.ll_approval_layout_bottom), text(R.string.workflow_agree_title));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.moa_alert_ok));
        // The added approver's 同意 ends the application, which the server shows as currentState
        // "3".
        waitUntil("王五's pass did not end the leave", () -> "3".equals(string(byReason("陪家人看病，请假一天"), "currentState")));
    }

    /** 发起审批 → 用车申请 (an office type): its form loads as the type's (目的地 only, no 车辆信息), not 加载失败. */
    @Test
    public void useCarFormLoadsAsItsType() throws Exception {
        // Reaches the approvals home from the apps tab as the applicant.
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(logInAs("13800000002", "ls123456"), "审批", WorkflowMainActivity.class);
        final CreateUseCarApplyActivity car = openApplyForm(home, "用车申请", CreateUseCarApplyActivity.class);
        // The form counts as loaded only when the car-info field is GONE and the destination field
        // is VISIBLE, as this office type's fields require.
        waitUntil("the use-car form did not load its type", () -> car.findViewById(R.id.efv_use_car_info).getVisibility() == View.GONE
                && car.findViewById(R.id.efv_use_car_dest).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- the app's paths

    private static Activity logInAs(String account, String password) throws Exception {
        // A null result means the login did not reach the main screen, and the assertion names the
        // account.
        Activity main = AppStartTest.logIn(AppStartTest.openLogin(), account, password);
        assertNotNull(account + " did not reach the main screen", main);
        return main;
    }

    /**
     * 张三 (an administrator): 审批管理 → 请假 → 更多设置, 加签 switched on, back, 完成; the stand-in keeps
     * it on 请假 (whose step names no approver). Then he logs out.
     */
    private static void allowAddingApproversOnLeave() throws Exception {
        // Administrator login; 审批管理 is expected to become visible only for this account.
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(logInAs("13800000001", "zs123456"), "审批",
                WorkflowMainActivity.class);
        final View manage = home.findViewById(R.id.tv_manager_workflow);
        waitUntil("审批管理 does not show for the administrator", () -> manage.getVisibility() == View.VISIBLE);
        manage.performClick();
        // Builds the type list from the Intent queued by the 审批管理 click.
        WorkflowTypeNewListActivity types = Robolectric.buildActivity(WorkflowTypeNewListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = ((PullListView) types.findViewById(R.id.pull_list)).getRefreshableView();
        // Returns the index of the 请假 row, or null to keep polling while the list loads.
        int at = waitFor("the manager list lacks 请假", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (AppStartTest.hasText(list.getAdapter().getView(i, null, list), "请假")) {
                    return i;
                }
            }
            return null;
        });
        // The third argument of performItemClick is the row id. Here it is the position itself.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        final EditWorkflowTypeMainActivity edit = Robolectric.buildActivity(EditWorkflowTypeMainActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        // Waits until the edit screen shows the type's name, meaning it has read the type.
        waitUntil("the edit screen did not read 请假", () -> AppStartTest.hasText(edit.findViewById(R.id.tfv_workflow_name), "请假"));
        edit.findViewById(R.id.tfv_workflow_more_setting).performClick();
        // The more-settings screen starts for a result, so the Intent is read from the for-result
        // queue.
        ShadowActivity.IntentForResult more = shadowOf(edit).getNextStartedActivityForResult();
        WorkflowMoreSettingActivity settings = Robolectric.buildActivity(WorkflowMoreSettingActivity.class, more.intent).setup().get();
        // The add-sign switch starts off, so one click turns it on.
        settings.findViewById(R.id.stfv_add_sign).performClick();
        settings.onBackPressed();
        // Hands the settings screen's result code and Intent back to the edit screen, as the
        // framework would on return.
        shadowOf(edit).receiveResult(more.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        edit.findViewById(R.id.view_title_right).performClick();
        // Polls the server's stored process definitions until 请假 has addApproval "1".
        waitUntil("the stand-in's 请假 does not allow adding approvers", () -> {
            for (JsonElement e : server.store().workflowRecords("process")) {
                if ("请假".equals(string(e.getAsJsonObject(), "name")) && "1".equals(string(e.getAsJsonObject(), "addApproval"))) {
                    return true;
                }
            }
            return false;
        });
        // the edit screen goes back to its list from its request's thread, after the stand-in kept it
        waitUntil("the edit screen did not go back to its list", () -> {
            // The start back to the list happens on a request's thread after the save, so it is
            // polled for instead of read once.
            Intent back = shadowOf(edit).getNextStartedActivity();
            return back != null && AppStartTest.classOf(back) == WorkflowTypeNewListActivity.class;
        });
        // Empties the application-wide start queue so the next test's reads begin from an empty
        // queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the starts before
        }
        // Logs out so the next login in the calling test starts clean.
        MoaApplication.getInstance2().logout();
    }

    /** The leave type picked on the form last filled. */
    private static String leaveTypeChosen;

    /**
     * 李四 opens 审批 → 发起审批 → 请假, picks a leave type and a day, copies it to 张三, is refused without a
     * reason, writes the reason, goes on to the approver screen, picks 张三 and sends: the application the stand-in keeps.
     */
    private static JsonObject applyLeave(String reason) throws Exception {
        // Applicant login. The app starts logged out here or after a helper's logout.
        Activity main = logInAs("13800000002", "ls123456");
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(main, "审批", WorkflowMainActivity.class);
        final CreateLeaveApplyActivity leave = openApplyForm(home, "请假", CreateLeaveApplyActivity.class);
        // main_layout turns visible once the form has loaded its type.
        waitUntil("the leave form did not load", () -> leave.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertTrue(hasText(leave.findViewById(R.id.tfv_leavetype), "请假类型"));
        assertTrue(hasText(leave.findViewById(R.id.ltv_leave_time), "请假时间"));
        assertTrue(hasText(leave.findViewById(R.id.tfv_select_ccto), "抄送"));
        assertTrue(hasText(leave.getWindow().getDecorView(), "请假"));
        // The title-right button reads "next step" here, not "send". Sending happens on the
        // approver screen.
        final View send = leave.findViewById(R.id.view_title_right);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(text(R.string.next_step), ((TextView) send).getText().toString());

        // the leave type from its list, a day from the calendar
        leave.findViewById(R.id.tfv_leavetype).performClick();
        // The for-result start is also recorded in the plain started queue. Consuming it there
        // lets the assertNull before sending check only starts made by the send click.
        ShadowActivity.IntentForResult pick = shadowOf(leave).getNextStartedActivityForResult();
        shadowOf(leave).getNextStartedActivity(); // the same start, in the plain queue
        final WorkflowLeaveTypeListActivity types = Robolectric.buildActivity(WorkflowLeaveTypeListActivity.class, pick.intent).setup().get();
        ListView typeList = (ListView) types.findViewById(android.R.id.list);
        // Picks the first leave type, whichever the server's data lists first.
        typeList.performItemClick(typeList.getAdapter().getView(0, null, typeList), 0, 0);
        // The type list closes itself 200 ms after the tap, so 300 ms of virtual time passes
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the list closes 200 ms after the tap
        waitUntil("the leave type list did not close", () -> types.isFinishing());
        // Delivers the chosen type back to the form as the framework would on return.
        shadowOf(leave).receiveResult(pick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        // Reads the value the form now shows, so later assertions can compare it with the approve
        // screen.
        leaveTypeChosen = ((TextFieldView) leave.findViewById(R.id.tfv_leavetype)).getTextItemValue().toString();
        assertFalse(leaveTypeChosen.isEmpty());
        leave.findViewById(R.id.ltv_leave_time).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((CalendarView) calendar.findViewById(R.id.calendarview)).setDayState(CalendarView.SelectType.ALL, Calendar.getInstance());
        // The calendar's state is set to today before confirming, which fills in the leave time.
        calendar.findViewById(R.id.btn_right_confirm).performClick();
        copyToZhangSan(leave);

        // no reason: refused on the form; with one, on to the approver screen
        send.performClick();
        // An empty reason shows the input_apply_reason toast and starts nothing.
        assertTrue("an empty reason was not refused", LegworkJobTest.toastShows(text(R.string.input_apply_reason)));
        assertNull(shadowOf(leave).getNextStartedActivity());
        ((EditText) leave.findViewById(R.id.et_workflow_reason)).setText(reason);
        send.performClick();
        // With a reason set, the same click starts the approver chooser.
        Intent next = shadowOf(leave).getNextStartedActivity();
        assertEquals(ApplyChooseApprovalerActivity.class, AppStartTest.classOf(next));
        ApplyChooseApprovalerActivity chooser = Robolectric.buildActivity(ApplyChooseApprovalerActivity.class, next).setup().get();
        // Selects the approver by name, walking into groups if he is not at the top level.
        choose(chooser, "张三");
        chooser.findViewById(R.id.view_title_right).performClick();
        // waitFor polls until byReason finds the record, then returns it.
        final JsonObject kept = waitFor("the stand-in kept no application", () -> byReason(reason));
        // Expected ids: submitter 20002 (applicant), current handler 20001 (approver), process
        // definition 3, state "1" (pending).
        assertEquals("20002", kept.get("submitUser").getAsString());
        assertEquals("20001", kept.get("currentUsers").getAsString());
        assertEquals("3", kept.get("processDefineId").getAsString());
        assertEquals("1", kept.get("currentState").getAsString());
        JsonObject form = kept.getAsJsonObject("form");
        // leaveTime must contain today's date as yyyy-MM-dd. Locale.US keeps the digits ASCII
        // whatever the default locale is.
        assertTrue(form.get("leaveTime").getAsString().contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
        assertTrue(form.has("leaveType"));
        // After the cc list edits, copyTo holds exactly one entry, and its id is the approver's.
        assertEquals("the application is not copied to 张三 alone", 1, form.getAsJsonArray("copyTo").size());
        assertEquals("20001", string(form.getAsJsonArray("copyTo").get(0).getAsJsonObject(), "id"));
        return kept;
    }

    /**
     * 抄送 on the form: 添加成员 picks 张三 and 王五, whose rows the list lays out as on a phone; 移除成员
     * and 王五's 删除 leave 张三, whom the form then counts.
     */
    private static void copyToZhangSan(Activity form) throws Exception {
        form.findViewById(R.id.tfv_select_ccto).performClick();
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        // Consumes the plain-queue copy of the for-result start, as in applyLeave.
        shadowOf(form).getNextStartedActivity(); // the same start, in the plain queue
        ActivityController<ApplyCcToListActivity> controller = Robolectric.buildActivity(ApplyCcToListActivity.class, open.intent).setup();
        ApplyCcToListActivity cc = controller.get();
        // 添加成员 opens the contact chooser, which is skipped by setting the selection below.
        tap(cc.getWindow().getDecorView(), text(R.string.admin_add_member));
        assertEquals(CommonChooseActivity.class, AppStartTest.classOf(shadowOf(cc).getNextStartedActivity()));
        waitUntil("张三 and 王五 are not in the contacts", () -> ContactDaoImpl.INSTANCE.getContact(20001L) != null
                && ContactDaoImpl.INSTANCE.getContact(20003L) != null);
        MoaApplication.getInstance2().getRosterChooser().setSelected(Arrays.asList(
                ContactDaoImpl.INSTANCE.getContact(20001L), ContactDaoImpl.INSTANCE.getContact(20003L)));
        // This newIntent carries no request_code. has_choose_type 1 alone marks the Intent as a
        // chooser return.
        controller.newIntent(new Intent(cc, ApplyCcToListActivity.class).putExtra("has_choose_type", 1));
        ListView list = (ListView) cc.findViewById(android.R.id.list);
        // Rows are looked up through layout, not the adapter, so they must actually be laid out on
        // screen.
        assertNotNull("the 抄送 list shows no 张三", laidOutRow(list, "张三"));
        // The title-right button opens a popup menu whose 移除成员 puts the rows into remove mode.
        cc.findViewById(R.id.view_title_right).performClick();
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text(R.string.remove_member));
        View wangWu = laidOutRow(list, "王五");
        // The row's delete icon reveals a 删除 control, which is then tapped within the same row.
        wangWu.findViewById(R.id.member_delete).performClick();
        tap(wangWu, text(R.string.delete));
        // The list is laid out again, so the removed row must no longer be among the children.
        assertNull("王五's 删除 left him on the 抄送 list", laidOutRow(list, "王五"));
        assertNotNull(laidOutRow(list, "张三"));
        cc.onBackPressed();
        shadowOf(form).receiveResult(open.intent, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
        // The form's cc field counts one person, for example "1人" if the person string is "人".
        assertTrue(hasText(form.findViewById(R.id.tfv_select_ccto), "1" + text(R.string.person)));
    }

    /** The list's row showing the name, the list measured and laid out as a phone's screen does. */
    private static View laidOutRow(ListView list, String name) {
        // The list is measured and laid out as 480 by 800 px with EXACTLY specs, so only rows that
        // fit on such a screen exist as children. A row past 800 px returns null even if the
        // adapter holds it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStartTest.hasText(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The discussion shows text. */
    private static boolean holds(MoaChatActivity discussion, String text) {
        // The check runs while holding the messages list's monitor. Only the first content of each
        // message is compared, and only by exact equality.
        synchronized (discussion.messages) {
            for (com.garsadex.pocket.IM.pojo.IMBaseChatMessage m : discussion.messages) {
                if (m.contents != null && !m.contents.isEmpty() && text.equals(m.contents.get(0).text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Writes text in the discussion; the stand-in keeps it from pid. */
    private static void say(final MoaChatActivity discussion, String text, String pid) throws Exception {
        ((EditText) discussion.findViewById(R.id.edttxt_content)).setText(text);
        // The send is confirmed on the server, not on screen. The group's texts must contain "pid:
        // text", for example "20001: 哪天回来？".
        discussion.findViewById(R.id.btn_send_content).performClick();
        waitUntil("the text did not reach the discussion", () -> com.garsadex.moaserver.GroupChatHandlers.groupTexts(
                server, discussion.getGroup().serverId).contains(pid + ": " + text));
    }

    /** Logs out as the app does on switching accounts, then logs in again. */
    private static void switchTo(String account, String password) throws Exception {
        // Logging out first clears the previous account before the next login.
        MoaApplication.getInstance2().logout();
        logInAs(account, password);
    }

    /** 发起审批 on the approvals' home, then the type's row: the form it opens. */
    static <T extends Activity> T openApplyForm(WorkflowMainActivity home, String type, Class<T> form) throws Exception {
        // 发起审批 starts the type chooser, whose list loads from the server.
        home.findViewById(R.id.btn_new_workflow).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkflowApplyChooseActivity.class, AppStartTest.classOf(next));
        WorkflowApplyChooseActivity apply = Robolectric.buildActivity(WorkflowApplyChooseActivity.class, next).setup().get();
        final ListView list = ((PullListView) apply.findViewById(R.id.list)).getRefreshableView();
        // Finds the first row showing the type name; null keeps waitFor polling until the list
        // loads.
        int position = waitFor("the apply list does not offer " + type, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (AppStartTest.hasText(list.getAdapter().getView(i, null, list), type)) {
                    return i;
                }
            }
            return null;
        });
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        next = shadowOf(apply).getNextStartedActivity();
        assertEquals(form, AppStartTest.classOf(next));
        // Builds and returns the form activity from the Intent the row started, typed as the
        // caller's class.
        return Robolectric.buildActivity(form, next).setup().get();
    }

    /** On the approver screen: the person's row, going into the company's group (and 销售部) when he is not at the top. */
    static void choose(Activity chooser, String name) throws Exception {
        // Tries the name at the top level first. If it is absent, nothing is clicked and the loop
        // moves on to the company group row, then the name, then the 销售部 row, then the name. Each
        // click on a group row breaks out of the inner loop and moves to the next entry; clicking
        // the name returns. For example, a person inside 销售部 takes company, 销售部, name.
        for (String row : new String[] {name, "示例贸易有限公司", name, "销售部", name}) {
            // The list is searched for again on each entry because opening a group can replace the
            // fragment's list.
            final ListView list = waitFor("the approver list is empty", () -> {
                ListView l = find(chooser.findViewById(R.id.fragmentContent));
                return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null;
            });
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                if (AppStartTest.hasText(v, row)) {
                    list.performItemClick(v, i, 0);
                    // Lets the click's posted work run before the next list is searched.
                    AppStartTest.idle();
                    if (row.equals(name)) {
                        return;
                    }
                    break;
                }
            }
        }
        // Reached only when no entry ever matched the name.
        fail(name + " is not on the approver screen");
    }

    /** The "my applications" list last opened and the row of the reason on it. */
    private static ListView mine;
    private static int minePosition;

    /** The row of the "my applications" list, after a pull-down refresh, whose reason is the given one. */
    private static View openMyApplications(String reason) throws Exception {
        // refreshData pulls the list from the server, as a pull-down would.
        WorkFlowApplyListActivity list = Robolectric.buildActivity(WorkFlowApplyListActivity.class).setup().get();
        final ListView lv = ((PullListView) list.findViewById(R.id.list)).getRefreshableView();
        list.refreshData();
        final String shown = "事由：" + reason;
        // A one-element array, because the lambda cannot assign a local variable.
        final View[] row = new View[1];
        // the broadcasts after the pulls reload the rows from the app's cache
        waitUntil("the row of " + reason, () -> {
            for (int i = 0; i < lv.getAdapter().getCount() && row[0] == null; i++) {
                View v = lv.getAdapter().getView(i, null, lv);
                if (AppStartTest.hasText(v, shown)) {
                    row[0] = v;
                }
            }
            return row[0] != null;
        });
        // Ten rounds of idling and 50 ms sleeps let later reloads settle before the position is
        // taken.
        for (int i = 0; i < 10; i++) {
            AppStartTest.idle();
            Thread.sleep(50);
        }
        mine = lv;
        // Rescans after the reloads, since the row's position may have changed. This sets
        // minePosition for the click in the first test.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (AppStartTest.hasText(v, shown)) {
                minePosition = i;
                return v;
            }
        }
        // Falls back to the row found first if the rescan no longer matches.
        return row[0];
    }

    /** 待我审批 from the approvals' home, after its pull: the row of the type, showing the texts; tapped, the screen it opens. */
    static Intent openToDo(String type, String... shown) throws Exception {
        Intent intent = new Intent(MoaApplication.getInstance2(), WorkflowMainActivity.class);
        WorkflowMainActivity home = Robolectric.buildActivity(WorkflowMainActivity.class, intent).setup().get();
        WorkflowMainHeaderView menu = (WorkflowMainHeaderView) home.findViewById(R.id.workflow_menu);
        // The menu's first child is 待我审批. It becomes visible only once the menu is filled.
        waitUntil("the approvals' menu is empty", () -> menu.getChildAt(0).getVisibility() == View.VISIBLE);
        menu.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkFlowHandlingListActivity.class, AppStartTest.classOf(next));
        WorkFlowHandlingListActivity list = Robolectric.buildActivity(WorkFlowHandlingListActivity.class, next).setup().get();
        final ListView lv = ((PullListView) list.findViewById(R.id.list)).getRefreshableView();
        // A row matches only if it shows the type and every given text. The &= keeps all false
        // once any text is missing.
        int position = waitFor("待我审批 lacks the " + type + " with " + String.join(", ", shown), () -> {
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
                View v = lv.getAdapter().getView(i, null, lv);
                boolean all = AppStartTest.hasText(v, type);
                for (String text : shown) {
                    all &= AppStartTest.hasText(v, text);
                }
                if (all) {
                    return i;
                }
            }
            return null;
        });
        // The list drops taps that come within 700 ms of the last one, so the test waits 800 ms
        // (real time, not virtual) before tapping.
        Thread.sleep(800); // taps closer than the fast-click guard (700 ms) are dropped
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject byReason(String reason) {
        // Searches the server's stored instances for one whose info equals the reason. It returns
        // null when none matches, so waitFor keeps polling.
        for (JsonElement e : server.store().workflowRecords("instance")) {
            JsonElement info = e.getAsJsonObject().get("info");
            // Skips records whose info is missing or not a primitive, since getAsString would
            // throw on them.
            if (info != null && info.isJsonPrimitive() && reason.equals(info.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether a row of the approve screen's steps (its form header too) shows the text. */
    static boolean stepsShow(Activity screen, String text) {
        // Casts to FreePullListView, so the screen's steps view must be one. The adapter's rows
        // include the form header.
        ListView steps = ((FreePullListView) screen.findViewById(R.id.plv_steps_list)).getRefreshableView();
        for (int i = 0; steps.getAdapter() != null && i < steps.getAdapter().getCount(); i++) {
            if (AppStartTest.hasText(steps.getAdapter().getView(i, null, steps), text)) {
                return true;
            }
        }
        return false;
    }

    private static String string(JsonObject o, String key) {
        // Returns null when the object is null, the key is missing or its value is JSON null;
        // otherwise the value's string form.
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /** Taps the view showing exactly the text (or the first of its holders that takes taps). */
    static void tap(View root, String shown) {
        // Finds a visible TextView whose trimmed text equals shown exactly. It then climbs to the
        // nearest ancestor with a click listener.
        TextView label = labelled(root, shown);
        assertNotNull("nothing shows " + shown, label);
        View v = label;
        // If no view up the chain has a listener, the climb stops at the root. performClick then
        // returns false and the assertion fails.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertTrue(shown + " takes no taps", v.performClick());
        // Runs the click's posted main-looper work before returning.
        AppStartTest.idle();
    }

    private static TextView labelled(View v, String shown) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The view's text is trimmed before comparing, so a label padded with spaces still
        // matches.
        if (v instanceof TextView && shown.equals(((TextView) v).getText().toString().trim())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = labelled(((ViewGroup) v).getChildAt(i), shown);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView find(View v) {
        return find(v, ListView.class);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Only the match must be visible. A hidden ViewGroup is still searched, so a visible child
        // inside a GONE parent can be returned.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(int id) {
        // Resolves a string resource through the app, so texts follow the app's configured
        // resources.
        return MoaApplication.getInstance2().getString(id);
    }

    private static boolean hasText(View v, String text) {
        // Prints the view tree before checking, so a failing assertion leaves the screen's
        // contents in the output.
        AppStartTest.print(v, "  ");
        return AppStartTest.hasText(v, text);
    }

}
