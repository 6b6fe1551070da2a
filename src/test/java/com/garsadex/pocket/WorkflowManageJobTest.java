/*
 * Runs end-to-end Robolectric scenarios about approval types against a MoaServer that is started
 * once for the whole class from a JSON fixture on the loopback address. Each test logs in as one
 * of three accounts (user ids 20001, 20002 and 20003), builds each started Intent into a real
 * activity, passes results back by hand with receiveResult, and polls with waitFor until the UI or
 * the server's store reaches the expected state. The server is not restarted between tests, so
 * anything one test saves stays in its store. The wizard helpers openWizard, fillWizard, addStep
 * and save must run in the wizard's page order (name, template, steps, description), because each
 * presses the title-right button to leave whichever page the previous helper left open.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.IM.activity.untreatevent.UnTreatEventActivity;
import com.garsadex.pocket.customer.activity.CustomerListSelectActivity;
import com.garsadex.pocket.uin.common.DirectMultipleSelectActivity;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.mine.activity.RestoreWorkflowActivity;
import com.garsadex.pocket.mine.activity.RetrieveDataActivity;
import com.garsadex.pocket.workflow.activity.WorkFlowApplyListActivity;
import com.garsadex.pocket.workflow.activity.WorkflowDeleteListActivity;
import com.garsadex.pocket.workflow.activity.WorkflowMainActivity;
import com.garsadex.pocket.workflow.activity.approval.NewWorkFlowApprovalActivity;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeMainActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyChooseActivity;
import com.garsadex.pocket.workflow.common.SelectContactActivity;
import com.garsadex.pocket.workflow.custom.CustomWorkflowApplyActivity;
import com.garsadex.pocket.workflow.custom.SelectRadioItemActivity;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.pocket.workflow.widget.TextAreaFieldView;
import com.garsadex.pocket.workflow.manager.CreateWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.WorkflowTypeNewListActivity;
import com.garsadex.procuratorate.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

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
 * Managing approval types: 张三, administrator, opens 审批 from the apps tab; the privilege sync
 * shows him 审批管理; its list (read from the stand-in) holds 请假; 新建 leads through the create
 * wizard (name, template, steps: none is refused, one with 李四 as approver, description) and 完成 saves it; the
 * stand-in keeps the type with its step and approver, and the apply list then offers it; its edit
 * screen shows each row's label, its steps and description. The form: 王五 applies with it, and it
 * goes to its first step's approver; he deletes it, and 张三's 找回单位数据 → 已删除 lists it; its 恢复
 * brings it back. The
 * rule: 李四, no administrator, gets no 审批管理; the create wizard, opened all the same, shows the
 * stand-in's refusal of the type he saves, and nothing is kept. A designed form (物品领用): 王五 picks its option
 * from the option list, its date from the date picker, two uses from the multiple choice list and a customer from
 * the customer list, and 李四's approve screen (from 待我审批, and from 未处理事项) shows them; he refuses it, and 王五's change of it shows them again, the
 * picture too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class WorkflowManageJobTest {
    /**
     * One server for every test and helper; instance and process read its store directly to check
     * what the app actually sent, instead of trusting the UI.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for any free port; the port really bound is read back through server.port()
        // on the next line.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // Set once before any test runs, so every login in this class uses this host and port.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // The null check covers a startup that failed before assignment; then there is nothing to
        // close and the property was never set.
        if (server != null) {
            server.close();
            // The property is cleared only after the server has closed, so it is never left naming
            // a server that no longer listens.
            System.clearProperty("moa.server");
        }
    }

    /**
     * The administrator (20001) builds a two-step type and checks what the server stored, then
     * finds the type in the manager list, the edit screen and the apply list. User 20003 applies
     * with it, is held back until a photo is attached, sends it and then deletes it. Finally the
     * administrator finds it under deleted data and restores it.
     */
    @Test
    public void adminCreatesApprovalTypeThatTheApplyListOffers() throws Exception {
        // logIn gives back the main activity or null; the assert turns a null into a failure with
        // a readable message.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // Polls until the privilege entry for user 20001 appears in the privilege_checker
        // preferences, since openWizard needs 审批管理 to be visible. The ternary turns false into
        // null, which is the value waitFor keeps polling on.
        waitFor("the privilege sync did not reach the app", () -> new PreferenceStore(MoaApplication.getInstance2(),
                "privilege_checker").getString("privileges_20001") != null ? true : null);
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(main, "审批", WorkflowMainActivity.class);
        // 审批管理 → 新建: the wizard's steps (none is refused), 部门审批 with 李四, then 总经理审批 with 张三
        final CreateWorkflowTypeActivity create = openWizard(home);
        // The approver is reached through a path of groups: company, then department, then person.
        // The returned ListView is the wizard's step list, which addStep uses again on the next
        // line.
        final ListView steps = fillWizard(create, "采购申请", "部门审批", "示例贸易有限公司", "销售部", "李四");
        // Here the approver is picked directly inside the company group, with no department in
        // between, so the chooser path has two entries instead of three.
        addStep(create, steps, "总经理审批", "示例贸易有限公司", "张三");
        assertNotNull("the step list does not show the second step", row(steps, "总经理审批"));
        // save moves from the steps page to the description page, writes the description and
        // presses 完成.
        save(create, "办公用品采购");

        // the stand-in keeps it with its step and approver; the wizard returns to the list
        JsonObject kept = waitFor("the stand-in kept no 采购申请", () -> process("采购申请"));
        JsonArray activities = kept.getAsJsonArray("activities");
        // The two activities are kept in the order they were added: the step from fillWizard
        // first, then the one from addStep.
        assertEquals(2, activities.size());
        assertEquals("部门审批", activities.get(0).getAsJsonObject().get("name").getAsString());
        // The first step's executor is user 20002, the approver chosen in fillWizard; the same id
        // later appears as the application's currentUsers.
        assertEquals("20002", activities.get(0).getAsJsonObject().getAsJsonArray("executors").get(0)
                .getAsJsonObject().get("id").getAsString());
        assertEquals("0", kept.get("status").getAsString());
        // returnedToList drains every started intent until it finds the manager list; the contact
        // chooser intents that addStep started earlier are passed over.
        Intent next = returnedToList(create);

        // its row in the list opens the edit screen: each row's label, the custom template's, its steps and description
        WorkflowTypeNewListActivity types = Robolectric.buildActivity(WorkflowTypeNewListActivity.class, next).setup().get();
        // PullListView wraps the real ListView; its rows are read from the refreshable view.
        final ListView again = ((PullListView) types.findViewById(R.id.pull_list)).getRefreshableView();
        // position counts header rows too, and the same index is passed as both position and id in
        // the click on the next line.
        int at = waitFor("the manager list lacks 采购申请", () -> position(again, "采购申请"));
        // The clicked view is a fresh row view built from the adapter for that position.
        again.performItemClick(again.getAdapter().getView(at, null, again), at, at);
        next = shadowOf(types).getNextStartedActivity();
        assertEquals(EditWorkflowTypeMainActivity.class, classOf(next));
        final EditWorkflowTypeMainActivity edit = Robolectric.buildActivity(EditWorkflowTypeMainActivity.class, next).setup().get();
        // The edit screen loads the type after it starts, so the test first waits for the name
        // value before checking the labels.
        waitFor("the edit screen did not read the type", () -> hasText(edit.findViewById(R.id.tfv_workflow_name), "采购申请") ? true : null);
        // hasText searches the whole field view, so each field is checked once for its label here
        // and, for the name, once for its value above.
        assertTrue(hasText(edit.findViewById(R.id.tfv_workflow_name), edit.getString(R.string.workflow_type_name_label)));
        assertTrue(hasText(edit.findViewById(R.id.tfv_workflow_template), edit.getString(R.string.template_custom_label)));
        assertTrue(hasText(edit.findViewById(R.id.tfv_approval_step), edit.getString(R.string.workflow_type_step_label)));
        // step_count formatted with 2 matches the two steps saved through the wizard.
        assertTrue(hasText(edit.findViewById(R.id.tfv_approval_step), edit.getString(R.string.step_count, 2)));
        assertTrue(hasText(edit.findViewById(R.id.tfv_workflow_desc), edit.getString(R.string.workflow_desc)));
        // the description is set as a CharSequence (its emoji spans), which the form shows as its value
        android.widget.TextView desc = (android.widget.TextView) edit.findViewById(R.id.tfv_workflow_desc).findViewById(R.id.tv_value_of_text_image_right_part);
        // toString drops the spans, so only the plain text of the description is compared.
        assertEquals("办公用品采购", desc.getText().toString());

        // the apply list offers it
        home.findViewById(R.id.btn_new_workflow).performClick();
        // The apply chooser is started from the same home activity as before, so it is the next
        // intent that home started.
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkflowApplyChooseActivity.class, classOf(next));
        WorkflowApplyChooseActivity apply = Robolectric.buildActivity(WorkflowApplyChooseActivity.class, next).setup().get();
        final ListView applyList = ((PullListView) apply.findViewById(R.id.list)).getRefreshableView();
        // The created type must appear next to the fixture's 请假, which shows that the list holds
        // both kinds of type.
        waitFor("the apply list does not offer 采购申请", () -> row(applyList, "采购申请"));
        assertNotNull(row(applyList, "请假"));

        // 王五 fills its form (the type's 事由 field) and sends it to the first step's 李四
        MoaApplication.getInstance2().logout();
        // Logging out and in switches the account within the same application object, while the
        // server keeps the saved type.
        main = logIn(openLogin(), "13800000003", "ww123456");
        home = LegworkJobTest.openFromAppsTab(main, "审批", WorkflowMainActivity.class);
        // openApplyForm opens the apply form for the named type and casts it to the expected
        // activity class.
        final CustomWorkflowApplyActivity form = ApprovalJobTest.openApplyForm(home, "采购申请", CustomWorkflowApplyActivity.class);
        final android.widget.LinearLayout fields = (android.widget.LinearLayout) form.findViewById(R.id.ll_custom_fields);
        // The fields are added only after the type's form definition loads, so the test waits for
        // at least one child.
        waitFor("the form shows no field", () -> fields.getChildCount() > 0 ? true : null);
        // the plain type's 申请事由: a multi-line box, its label the box's hint
        android.widget.EditText reason = ((TextAreaFieldView) fields.getChildAt(0)).getEditText();
        // Child 0 is the reason text area; its hint, not a separate label, carries the field name.
        assertTrue(reason.getHint().toString().contains("事由"));
        reason.setText("采购打印纸十箱");
        // and its required photo field: without a picture nothing is sent
        form.findViewById(R.id.view_title_right).performClick();
        // idle drains the main looper, so any request that pressing send had queued would have run
        // before the store is checked.
        idle();
        // instance looks up the application by submitter id and type id; null here shows that the
        // missing photo blocked sending.
        assertNull(instance("20003", kept.get("id").getAsString()));
        // Child 2 of the form is the photo grid; attachPicture feeds a generated picture through
        // the gallery result.
        attachPicture(form, (android.widget.GridView) fields.getChildAt(2));
        form.findViewById(R.id.view_title_right).performClick();
        JsonObject sent = waitFor("the stand-in kept no application of 王五", () -> instance("20003", kept.get("id").getAsString()));
        // processDefineId ties the application to the new type's id, and currentUsers names the
        // first step's approver.
        assertEquals(kept.get("id").getAsString(), sent.get("processDefineId").getAsString());
        assertEquals("20002", sent.get("currentUsers").getAsString());
        assertEquals("1", sent.get("currentState").getAsString());
        // The whole form object is serialised and searched, so the check does not depend on which
        // field key holds the reason.
        assertTrue(sent.getAsJsonObject("form").toString().contains("采购打印纸十箱"));
        // The form finishing confirms the app saw the send succeed, not just that the server
        // stored it.
        waitFor("the form did not close after sending", () -> form.isFinishing() ? true : null);

        // while it waits for 李四, 王五 deletes it from his applications' approve screen
        WorkFlowApplyListActivity mine = Robolectric.buildActivity(WorkFlowApplyListActivity.class).setup().get();
        final ListView mineList = ((PullListView) mine.findViewById(R.id.list)).getRefreshableView();
        // refreshData is called explicitly so the list is fetched again after the application
        // exists.
        mine.refreshData();
        at = waitFor("王五's applications lack 采购申请", () -> position(mineList, "采购申请"));
        // Unlike the manager list, the id passed here is 0; only the position identifies the row.
        mineList.performItemClick(mineList.getAdapter().getView(at, null, mineList), at, 0);
        next = shadowOf(mine).getNextStartedActivity();
        final NewWorkFlowApprovalActivity detail = Robolectric.buildActivity(NewWorkFlowApprovalActivity.class, next).setup().get();
        final ListView records = ((PullListView) detail.findViewById(R.id.plv_steps_list)).getRefreshableView();
        // stepsShow looks for the applicant's name in the step records, which shows that the
        // detail has loaded.
        waitFor("the approve screen did not load 王五's application", () -> ApprovalJobTest.stepsShow(detail, "王五") ? true : null);
        // The delete button lives inside one of the record rows; the loop builds each row and
        // returns the first visible delete button, or null while none is shown yet.
        View delete = waitFor("the approve screen offers no 删除", () -> {
            for (int i = 0; records.getAdapter() != null && i < records.getAdapter().getCount(); i++) {
                View d = records.getAdapter().getView(i, null, records).findViewById(R.id.btn_delete);
                if (d != null && d.getVisibility() == View.VISIBLE) return d;
            }
            return null;
        });
        delete.performClick();
        // The confirmation alert is the latest dialog; its positive button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // sent is the object held in the server's store, and the test relies on the store setting
        // deleteTime on that same object.
        waitFor("the stand-in did not keep it as deleted", () -> sent.has("deleteTime") ? true : null);
        waitFor("the approve screen did not close", () -> detail.isFinishing() ? true : null);

        // 张三: 找回单位数据 → 已删除 lists it, by 王五
        MoaApplication.getInstance2().logout();
        // Back as the administrator, who can see data deleted by other users.
        assertNotNull(logIn(openLogin(), "13800000001", "zs123456"));
        // RetrieveDataActivity is built without an intent, as it would be opened from the user's
        // own menu.
        RetrieveDataActivity retrieve = Robolectric.buildActivity(RetrieveDataActivity.class).setup().get();
        retrieve.findViewById(R.id.workflow_deleted).performClick();
        next = shadowOf(retrieve).getNextStartedActivity();
        assertEquals(WorkflowDeleteListActivity.class, classOf(next));
        final WorkflowDeleteListActivity deleted = Robolectric.buildActivity(WorkflowDeleteListActivity.class, next).setup().get();
        final ListView deletedList = ((PullListView) deleted.findViewById(R.id.list)).getRefreshableView();
        at = waitFor("已删除 lacks 采购申请", () -> position(deletedList, "采购申请"));
        // The deleted row also shows the applicant, so the entry is tied to user 20003.
        assertTrue(hasText(deletedList.getAdapter().getView(at, null, deletedList), "王五"));
        // The deleted entry's title carries the count in parentheses; (1) means only this one
        // application is deleted.
        assertTrue(hasText(deleted.getWindow().getDecorView(), deleted.getString(R.string.workflow_deleted) + "(1)"));
        // tv_null_refresh is the load-failure view, and it must stay hidden after a load that
        // succeeded.
        assertFalse("加载失败 shows on 已删除 after a good load", deleted.findViewById(R.id.tv_null_refresh).isShown());

        // its row's 恢复, confirmed on the restore screen: it leaves 已删除 and is 王五's application again
        deletedList.performItemClick(deletedList.getAdapter().getView(at, null, deletedList), at, at);
        // Tapping a deleted row opens a dialog menu rather than an activity.
        Dialog menu = ShadowDialog.getLatestDialog();
        // tapRowView finds the first clickable view in the menu whose subtree shows the restore
        // text.
        assertTrue(tapRowView(menu.getWindow().getDecorView(), deleted.getString(R.string.restore)));
        // The restore screen is started for a result; the list only removes the row once that
        // result reaches it.
        ShadowActivity.IntentForResult restoring = shadowOf(deleted).getNextStartedActivityForResult();
        assertEquals(RestoreWorkflowActivity.class, classOf(restoring.intent));
        final RestoreWorkflowActivity restore = Robolectric.buildActivity(RestoreWorkflowActivity.class, restoring.intent).setup().get();
        ((PublicUnModifyPermissionView) restore.findViewById(R.id.public_ll)).getBtn().performClick();
        // The ternary is inverted here: polling succeeds once deleteTime has been removed from the
        // stored record.
        waitFor("the stand-in did not recover it", () -> sent.has("deleteTime") ? null : true);
        waitFor("the restore screen did not close", () -> restore.isFinishing() ? true : null);
        // Robolectric does not deliver results between activities that were built by hand, so the
        // restore screen's result code and intent are copied to the list by hand.
        shadowOf(deleted).receiveResult(restoring.intent, shadowOf(restore).getResultCode(), shadowOf(restore).getResultIntent());
        // After the result, the row and the (1) count must both disappear without a new load being
        // started.
        assertNull("已删除 still lists it", position(deletedList, "采购申请"));
        assertFalse("已删除 still counts it", hasText(deleted.getWindow().getDecorView(), deleted.getString(R.string.workflow_deleted) + "(1)"));
    }

    /**
     * Checks state across recreation: a wizard recreated on its template page stays on that page,
     * and a contact chooser recreated inside a group shows one list.
     */
    @Test
    public void wizardTurnedOnItsTemplatePageStaysThere() throws Exception {
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(logIn(openLogin(), "13800000001", "zs123456"), "审批", WorkflowMainActivity.class);
        // The wizard is rebuilt from openWizard's intent inside an ActivityController, so that
        // recreate() can imitate a configuration change; the activity openWizard returned is not
        // used further.
        ActivityController<CreateWorkflowTypeActivity> wizard = Robolectric.buildActivity(CreateWorkflowTypeActivity.class,
                openWizard(home).getIntent()).setup();
        ((PureEditableForm) wizard.get().findViewById(R.id.workflow_name)).getEditText().setText("用车申请");
        // Leaves the name page for the template page before the recreation.
        nextStep(wizard.get());
        // the device turned: the template page and its title show, no name page over them
        CreateWorkflowTypeActivity turned = wizard.recreate().get();
        idle();
        // The template grid exists and the name field does not, so only the template page was
        // restored.
        assertNotNull(turned.findViewById(R.id.grid_layout_template));
        assertNull("a name page shows over the template page", turned.findViewById(R.id.workflow_name));
        // The left title showing the previous-step text confirms that the title bar also matches
        // the template page.
        assertTrue(hasText(turned.findViewById(R.id.view_title_left), turned.getString(R.string.pre_step)));

        // on the steps, the approver chooser turned inside a group shows one list, not two over each other
        nextStep(turned);
        // One nextStep moves from the template page to the step list, whose ListView uses
        // android.R.id.list.
        ListView steps = waitFor("the step list did not open", () -> (ListView) turned.findViewById(android.R.id.list));
        // The last row of the step list is the add row, which opens the step dialog.
        steps.getAdapter().getView(steps.getAdapter().getCount() - 1, null, steps).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tinf_approver_of_edit_approval_dialog).performClick();
        ActivityController<SelectContactActivity> chooser = Robolectric.buildActivity(SelectContactActivity.class,
                shadowOf(turned).getNextStartedActivityForResult().intent).setup();
        // The tap enters the company group, so the chooser is inside a group when it is recreated.
        waitFor("the chooser does not list 示例贸易有限公司", () -> tapRow(chooser.get().getWindow().getDecorView(), "示例贸易有限公司"));
        SelectContactActivity pick = chooser.recreate().get();
        idle();
        // Exactly one child in fragmentContent means the recreation did not stack a second list
        // over the restored one.
        assertEquals(1, ((android.view.ViewGroup) pick.findViewById(R.id.fragmentContent)).getChildCount());
    }

    /**
     * The administrator saves a type on the seal template with himself as approver; user 20002
     * fills its fields, attaches the required photo and sends it; the administrator's approve
     * screen shows the fields and the photo.
     */
    @Test
    public void sealTypeWithRequiredPhotoIsSentWithItsFieldsAndPhoto() throws Exception {
        // 张三 makes a 用印 type (its template's fields: the photo required) with himself as approver
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(logIn(openLogin(), "13800000001", "zs123456"), "审批", WorkflowMainActivity.class);
        final CreateWorkflowTypeActivity create = openWizard(home);
        ((PureEditableForm) create.findViewById(R.id.workflow_name)).getEditText().setText("公章外借");
        nextStep(create);
        // The template is chosen by tapping the grid cell that shows the seal template's string.
        assertTrue(tapRowView(create.findViewById(R.id.grid_layout_template), create.getString(R.string.template_use_seal)));
        nextStep(create);
        // After the template page, the step list is read straight from the activity, since
        // fillWizard is not used here.
        addStep(create, (ListView) create.findViewById(android.R.id.list), "行政审批", "示例贸易有限公司", "张三");
        // An empty string leaves the description blank; save still presses 完成.
        save(create, "");
        // Only the stored type's id is kept; instance uses it below to find the application.
        final String type = waitFor("the stand-in kept no 公章外借", () -> process("公章外借")).get("id").getAsString();

        // 李四 fills its fields, attaches the photo it requires and sends it
        MoaApplication.getInstance2().logout();
        home = LegworkJobTest.openFromAppsTab(logIn(openLogin(), "13800000002", "ls123456"), "审批", WorkflowMainActivity.class);
        final com.garsadex.pocket.workflow.activity.apply.office.CreateUseSealApplyActivity form = ApprovalJobTest.openApplyForm(home,
                "公章外借", com.garsadex.pocket.workflow.activity.apply.office.CreateUseSealApplyActivity.class);
        // The seal form loads before its fields can be filled; the files field being shown marks
        // that point.
        waitFor("the 用印 form did not load", () -> form.findViewById(R.id.efv_seal_files).isShown() ? true : null);
        ((EditFieldView) form.findViewById(R.id.efv_seal_type)).getEditText().setText("财务专用章");
        ((EditFieldView) form.findViewById(R.id.efv_seal_files)).getEditText().setText("银行开户申请书");
        ((android.widget.EditText) form.findViewById(R.id.et_workflow_reason)).setText("办理新账户");
        // The photo is required by this template, so it is attached before sending.
        attachPicture(form, (android.widget.GridView) form.findViewById(R.id.igv_prove_image));
        form.findViewById(R.id.view_title_right).performClick();
        // The submitter is user 20002 and the type is the one just saved.
        waitFor("the stand-in kept no 公章外借 of 李四", () -> instance("20002", type));

        // 张三's 待我审批: each field with its value, and the photo
        MoaApplication.getInstance2().logout();
        assertNotNull(logIn(openLogin(), "13800000001", "zs123456"));
        // openToDo returns the intent of the to-do row for this type and applicant; the approve
        // screen is built from it.
        final NewWorkFlowApprovalActivity approve = Robolectric.buildActivity(NewWorkFlowApprovalActivity.class,
                ApprovalJobTest.openToDo("公章外借", "李四")).setup().get();
        // The approve screen shows each field as label, colon, value, and both pairs must appear
        // in the records.
        waitFor("the approve screen does not show the fields", () -> ApprovalJobTest.stepsShow(approve, "用印类型: 财务专用章")
                && ApprovalJobTest.stepsShow(approve, "文件名称: 银行开户申请书") ? true : null);
        // pictureShown walks the whole window for a visible picture layout that has children.
        waitFor("the approve screen shows no photo", () -> pictureShown(approve.getWindow().getDecorView()) ? true : null);
    }

    /**
     * User 20003 fills the fixture's 物品领用 form using every picker, sends it and checks each stored
     * value. User 20002 sees them from 待我审批 and from 未处理事项 and refuses it. User 20003 then opens
     * the change screen, which shows the saved values and picture, and sends it again.
     */
    @Test
    public void customFormOptionAndDateArePickedAndTheApproverSeesThem() throws Exception {
        Activity main = logIn(openLogin(), "13800000003", "ww123456");
        // createCustomer adds a customer for user 20003 on the server and returns its id; the
        // customer field's stored value is later checked against this id.
        final long custmid = ContractJobTest.createCustomer(server, "青禾文具有限公司", 20003L);
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(main, "审批", WorkflowMainActivity.class);
        final CustomWorkflowApplyActivity form = ApprovalJobTest.openApplyForm(home, "物品领用", CustomWorkflowApplyActivity.class);
        final android.widget.LinearLayout fields = (android.widget.LinearLayout) form.findViewById(R.id.ll_custom_fields);
        // The form has seven fields, used by index: 0 option, 1 date, 2 number, 3 photo label, 4
        // photo grid, 5 multiple choice, 6 customer.
        waitFor("the form shows no field", () -> fields.getChildCount() == 7 ? true : null);
        // 物品: its option list, 墨盒 tapped
        fields.getChildAt(0).performClick();
        // The option list is started for a result; its choice reaches the form only through the
        // receiveResult call below.
        ShadowActivity.IntentForResult picking = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SelectRadioItemActivity.class, classOf(picking.intent));
        final SelectRadioItemActivity picker = Robolectric.buildActivity(SelectRadioItemActivity.class, picking.intent).setup().get();
        ListView options = (ListView) picker.findViewById(android.R.id.list);
        // Row 0 is 打印纸, so the click on row 1 chooses the next option, which the field is later
        // expected to show as 墨盒.
        assertTrue(hasText(options.getAdapter().getView(0, null, options), "打印纸"));
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // The looper clock is advanced by 300 ms before the check, so a finish posted with a delay
        // up to that long has already run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue("the option list did not close", picker.isFinishing());
        shadowOf(form).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(hasText(fields.getChildAt(0), "墨盒"));
        // 领用日期: the date picker's day
        fields.getChildAt(1).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month index 11 shows as month 12 in the
        // field.
        date.updateDate(2026, 11, 20);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows the date as year, month and day joined by dashes, which is also the form
        // the approver screen shows.
        assertTrue(hasText(fields.getChildAt(1), "2026-12-20"));
        ((EditFieldView) fields.getChildAt(2)).getEditText().setText("3");
        // 照片 (under its label): a picture from the picker
        assertTrue(hasText(fields.getChildAt(3), "照片"));
        // The returned picture is kept so that its hash and bytes can be compared with what the
        // server stored.
        com.garsadex.pocket.utils.BitmapUtils.CompResult picture = attachPicture(form, (android.widget.GridView) fields.getChildAt(4));
        // 用途: its multiple choice list, 打印 and 传真 checked, back
        fields.getChildAt(5).performClick();
        ShadowActivity.IntentForResult choosing = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(DirectMultipleSelectActivity.class, classOf(choosing.intent));
        Activity uses = Robolectric.buildActivity(DirectMultipleSelectActivity.class, choosing.intent).setup().get();
        ListView useList = (ListView) uses.findViewById(R.id.lv_abs_list_select);
        // Row 1 is 复印; the clicks go to rows 2 and then 0, leaving it unchecked.
        assertTrue(hasText(useList.getAdapter().getView(1, null, useList), "复印"));
        for (int i : new int[] {2, 0}) {
            useList.performItemClick(useList.getAdapter().getView(i, null, useList), i, i);
        }
        // The title-left button both closes the list and sets its result; the result is then
        // passed to the form by hand.
        uses.findViewById(R.id.view_title_left).performClick();
        shadowOf(form).receiveResult(choosing.intent, shadowOf(uses).getResultCode(), shadowOf(uses).getResultIntent());
        assertTrue(hasText(fields.getChildAt(5), "打印,传真"));
        // 客户: the customer list's 青禾文具有限公司
        fields.getChildAt(6).performClick();
        ShadowActivity.IntentForResult customerPick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CustomerListSelectActivity.class, classOf(customerPick.intent));
        Activity customers = Robolectric.buildActivity(CustomerListSelectActivity.class, customerPick.intent).setup().get();
        // The customer list loads from the server, so the test waits for the customer created
        // above.
        waitFor("the customer list does not show 青禾文具有限公司", () -> AddressBookJobTest.shows(customers, "青禾文具有限公司") ? true : null);
        AddressBookJobTest.tapRow(customers, "青禾文具有限公司");
        // As with the other pickers, the chosen customer reaches the form only through this
        // hand-delivered result.
        shadowOf(form).receiveResult(customerPick.intent, shadowOf(customers).getResultCode(), shadowOf(customers).getResultIntent());
        assertTrue(hasText(fields.getChildAt(6), "青禾文具有限公司"));
        form.findViewById(R.id.view_title_right).performClick();
        // The stored application is found by submitter 20003 and the type id the test uses for
        // this fixture form.
        JsonObject sent = waitFor("the stand-in kept no 物品领用", () -> instance("20003", "4"));
        // The stored form is keyed by field id; the option and the multiple-choice values are
        // stored as plain strings.
        assertEquals("墨盒", sent.getAsJsonObject("form").get("10000").getAsString());
        assertEquals("打印,传真", sent.getAsJsonObject("form").get("10004").getAsString());
        // The customer field holds a JSON array serialised as a string, so it is parsed before its
        // first element's id is read.
        assertEquals(custmid, new com.google.gson.JsonParser().parse(sent.getAsJsonObject("form").get("10005").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong());
        // The photo field is an array of objects, and each object's fileKey is the picture's hash.
        assertEquals(picture.hash, sent.getAsJsonObject("form").getAsJsonArray("10003").get(0).getAsJsonObject().get("fileKey").getAsString());
        // The bytes stored on the server under the hash must equal the local file, which shows the
        // upload carried the real picture.
        assertTrue("the picture did not reach the stand-in", java.util.Arrays.equals(java.nio.file.Files.readAllBytes(picture.file.toPath()),
                com.garsadex.moaserver.ChatHandlers.fileBytes(server, picture.hash)));

        // 李四's 待我审批: the approve screen shows the option and the date
        MoaApplication.getInstance2().logout();
        // User 20002 is the approver who should see the application in 待我审批.
        assertNotNull(logIn(openLogin(), "13800000002", "ls123456"));
        final NewWorkFlowApprovalActivity approve = Robolectric.buildActivity(NewWorkFlowApprovalActivity.class,
                ApprovalJobTest.openToDo("物品领用", "王五")).setup().get();
        // All four values must appear in the records in label: value form; the polling stops only
        // once every one is present.
        waitFor("the approve screen does not show the options, the date and the customer", () -> ApprovalJobTest.stepsShow(approve, "物品: 墨盒")
                && ApprovalJobTest.stepsShow(approve, "领用日期: 2026-12-20") && ApprovalJobTest.stepsShow(approve, "用途: 打印,传真")
                && ApprovalJobTest.stepsShow(approve, "客户: 青禾文具有限公司") ? true : null);
        // and the picture
        waitFor("the approve screen shows no picture", () -> pictureShown(approve.getWindow().getDecorView()) ? true : null);
        // the same from his 未处理事项: its row opens the application, not an id that matches none
        final UnTreatEventActivity pending = Robolectric.buildActivity(UnTreatEventActivity.class).setup().get();
        // 未处理事项 rows sit in a plain ListView under android.R.id.list.
        final ListView pendingRows = (ListView) pending.findViewById(android.R.id.list);
        // The expected row text comes from the string resource filled with the applicant and the
        // type name.
        final String toDo = pending.getString(R.string.new_workflow_should_handle, "王五", "物品领用");
        int row = waitFor("未处理事项 lacks 王五's 物品领用", () -> position(pendingRows, toDo));
        // Opening from this row must reach the same application, which the next check confirms by
        // its option value.
        pendingRows.performItemClick(pendingRows.getAdapter().getView(row, null, pendingRows), row, row);
        final NewWorkFlowApprovalActivity fromPending = Robolectric.buildActivity(NewWorkFlowApprovalActivity.class,
                shadowOf(pending).getNextStartedActivity()).setup().get();
        waitFor("the application opened from 未处理事项 did not load", () -> ApprovalJobTest.stepsShow(fromPending, "物品: 墨盒") ? true : null);

        // 李四 refuses it; 王五's change of it (his application → 修改) shows what was saved, the picture too
        approve.findViewById(R.id.btn_refuse).performClick();
        // Refusing opens an opinion dialog; its text box and OK button are found by searching its
        // window.
        Dialog opinion = ShadowDialog.getLatestDialog();
        ApprovalJobTest.find(opinion.getWindow().getDecorView(), android.widget.EditText.class).setText("请注明型号");
        ApprovalJobTest.tap(opinion.getWindow().getDecorView(), approve.getString(R.string.moa_alert_ok));
        // The wait message treats currentState "0" as refused; the record is re-read from the
        // store each time.
        waitFor("the application was not refused", () -> "0".equals(instance("20003", "4").get("currentState").getAsString()) ? true : null);
        MoaApplication.getInstance2().logout();
        assertNotNull(logIn(openLogin(), "13800000003", "ww123456"));
        WorkFlowApplyListActivity mine = Robolectric.buildActivity(WorkFlowApplyListActivity.class).setup().get();
        final ListView rows = ((PullListView) mine.findViewById(R.id.list)).getRefreshableView();
        // The list is refreshed so the refused state is loaded.
        mine.refreshData();
        // The instance id is what openApplication matches against each row's WorkflowEntity.
        final String id = instance("20003", "4").get("id").getAsString();
        // The predicate only asks that the row shows the type's name.
        final NewWorkFlowApprovalActivity own = openApplication(rows, id, v -> hasText(v, "物品领用"));
        waitFor("his refused application offers no 修改", () -> own.findViewById(R.id.btn_modify).isShown() ? true : null);
        own.findViewById(R.id.btn_modify).performClick();
        // The change screen is started through the application context, so the intent is read from
        // the application's shadow, not the activity's.
        Intent change = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomWorkflowApplyActivity.class, classOf(change));
        final CustomWorkflowApplyActivity changing = Robolectric.buildActivity(CustomWorkflowApplyActivity.class, change).setup().get();
        final android.widget.LinearLayout again = (android.widget.LinearLayout) changing.findViewById(R.id.ll_custom_fields);
        // The change screen rebuilds all seven fields, and the image grid at index 4 must hold the
        // one saved picture.
        waitFor("the change does not show the saved picture", () -> again.getChildCount() == 7
                && ((com.garsadex.pocket.workreport.wedgit.ImageGridView) again.getChildAt(4)).getPictureCount() == 1 ? true : null);
        // The option and customer values must be filled from the saved application, not left
        // empty.
        assertTrue(hasText(again.getChildAt(0), "墨盒") && hasText(again.getChildAt(6), "青禾文具有限公司"));

        // he sends it with 数量 5: 我发起的 still holds one 物品领用, no longer refused, and it shows 数量: 5
        ((EditFieldView) again.getChildAt(2)).getEditText().setText("5");
        changing.findViewById(R.id.view_title_right).performClick();
        // The change screen finishing shows the app treated the resend as sent.
        waitFor("the change was not sent", () -> changing.isFinishing() ? true : null);
        mine.refreshData();
        final String refused = mine.getString(R.string.workflow_apply_rejected);
        // Exactly one 物品领用 row and no refused text on it show that the resend updated the
        // application instead of adding a second one.
        final NewWorkFlowApprovalActivity sentAgain = openApplication(rows, id, v -> rowsShowing(rows, "物品领用").size() == 1 && !hasText(v, refused));
        // The new quantity shows on the approve screen, so the change reached the stored form.
        waitFor("the changed application does not show 数量: 5", () -> ApprovalJobTest.stepsShow(sentAgain, "数量: 5") ? true : null);
    }

    /** The rows of the list that show the text. */
    private static java.util.List<Integer> rowsShowing(ListView rows, String text) {
        // The list is empty when no row matches or the adapter is not set yet.
        java.util.List<Integer> found = new java.util.ArrayList<>();
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            // Every row view is built from the adapter, so rows that are off screen are checked
            // too.
            if (hasText(rows.getAdapter().getView(i, null, rows), text)) {
                found.add(i);
            }
        }
        return found;
    }

    /**
     * 我发起的's row of the application with the id, once its row shows as wanted, tapped (again while the
     * tap opens nothing, as a list re-sorting under it or a tap too soon after the last): its approve screen.
     */
    private static NewWorkFlowApprovalActivity openApplication(final ListView rows, final String id,
            final java.util.function.Predicate<View> wanted) throws Exception {
        // A one-element array holds the time of the last tap so the lambda can change it; 0 lets
        // the first poll tap straight away.
        final long[] tapped = {0};
        Intent opened = waitFor("王五's applications do not show " + id + " as wanted", () -> {
            // Intents started by earlier taps are drained first; only one whose dataitem extra is
            // a WorkflowEntity with this instance id ends the wait, and any other intent is
            // discarded.
            for (Intent next; (next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                Object item = next.getExtras() == null ? null : next.getExtras().get("dataitem");
                if (item instanceof WorkflowEntity && id.equals(((WorkflowEntity) item).processInstanceId)) {
                    return next;
                }
            }
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                Object item = rows.getAdapter().getItem(i);
                // A row is tapped again only 1500 ms after the last tap: a tap at 0 ms and a poll
                // at 1000 ms give no new tap, while a poll at 1600 ms does.
                if (System.currentTimeMillis() - tapped[0] > 1500 && item instanceof WorkflowEntity
                        && id.equals(((WorkflowEntity) item).processInstanceId) && wanted.test(rows.getAdapter().getView(i, null, rows))) {
                    tapped[0] = System.currentTimeMillis();
                    // The click passes id 0, as elsewhere on this list; the intent it starts is
                    // picked up at the start of the next poll.
                    rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
                }
            }
            return null;
        });
        // The approve screen is built from the matched intent, with its dataitem extra.
        return Robolectric.buildActivity(NewWorkFlowApprovalActivity.class, opened).setup().get();
    }

    /** A photo field's add cell, 从相册选择, the picker's picture (its original kept under its hash). */
    private static com.garsadex.pocket.utils.BitmapUtils.CompResult attachPicture(Activity form, android.widget.GridView grid) throws Exception {
        // Position 0 of the photo grid is the add cell, which opens the source dialog.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(1).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(com.garsadex.pocket.notepad.activity.CompressMultiplePhotoPicker.class, classOf(gallery));
        // The bytes include System.nanoTime, so each call makes different picture content.
        com.garsadex.pocket.utils.BitmapUtils.CompResult picture = MomentJobTest.picture(form, ("picture " + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        // findFileInDir gives the path the picture is cached under in http_original, named by its
        // hash.
        java.io.File original = com.garsadex.pocket.bitmapfun.ImageWorker.findFileInDir(picture.hash, "http_original");
        original.getParentFile().mkdirs();
        // The picture is copied there so that a lookup by hash in http_original finds the file.
        java.nio.file.Files.copy(picture.file.toPath(), original.toPath());
        // The gallery's result is imitated: RESULT_OK with the picture inside an ArrayList under
        // extra_photo_comp_result.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("extra_photo_comp_result",
                new java.util.ArrayList<>(java.util.Collections.singletonList(picture))));
        return picture;
    }

    /** A FlexiblePictureLayout under v that shows a picture. */
    private static boolean pictureShown(View v) {
        // Only a FlexiblePictureLayout counts, and only when it is visible and has at least one
        // child.
        if (v instanceof com.garsadex.pocket.uin.widget.FlexiblePictureLayout) {
            return v.getVisibility() == View.VISIBLE && ((android.view.ViewGroup) v).getChildCount() > 0;
        }
        // Other views are searched depth first; views that are not groups end the loop at once.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (pictureShown(((android.view.ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The clickable view under v that shows the text, tapped. */
    static boolean tapRowView(View v, String text) {
        // Returns performClick's result; a clickable parent whose subtree shows the text is
        // clicked before any of its children is tried.
        if (v.hasOnClickListeners() && hasText(v, text)) {
            return v.performClick();
        }
        // If v itself does not match, its children are tried in order, and the first successful
        // tap stops the search.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (tapRowView(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in's application of the type by the person, null when none. */
    private static JsonObject instance(String pid, String type) {
        // Returns the first record with both the submitter id and the type id; both are compared
        // as strings.
        for (JsonElement e : server.store().workflowRecords("instance")) {
            if (pid.equals(e.getAsJsonObject().get("submitUser").getAsString())
                    && type.equals(e.getAsJsonObject().get("processDefineId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * User 20002, who is not an administrator, never sees 审批管理; a create wizard opened directly
     * shows the server's refusal on 完成, stays open, and nothing is stored.
     */
    @Test
    public void nonAdminGetsNoManagementAndIsRefused() throws Exception {
        Activity main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("the main screen did not open", main);
        // Waits for this user's privileges to arrive, so the visibility checks below run after the
        // privileges are known.
        waitFor("the privilege sync did not reach the app", () -> new PreferenceStore(MoaApplication.getInstance2(),
                "privilege_checker").getString("privileges_20002") != null ? true : null);
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(main, "审批", WorkflowMainActivity.class);
        // Forty rounds of idling and 50 ms sleeps check for about two seconds, so a privilege
        // update that arrived late and showed the entry would be caught.
        for (int i = 0; i < 40; i++) {
            idle();
            assertFalse("审批管理 shows for 李四", home.findViewById(R.id.tv_manager_workflow).getVisibility() == View.VISIBLE);
            Thread.sleep(50);
        }

        // no entry leads him to the create wizard; opened all the same, its 完成 shows the stand-in's refusal
        CreateWorkflowTypeActivity create = Robolectric.buildActivity(CreateWorkflowTypeActivity.class).setup().get();
        // The approver path is company then person, and the step list that is returned is not
        // needed afterwards.
        fillWizard(create, "私自审批", "审批", "示例贸易有限公司", "张三");
        save(create, "");
        // The refusal text must appear in the latest dialog, which shows it came from the server's
        // answer to the save.
        waitFor("李四 was not shown the refusal", () -> ShadowDialog.getLatestDialog() != null
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您没有管理审批的权限") ? true : null);
        // The wizard stays open after the refusal, and the store holds no type of that name.
        assertFalse(create.isFinishing());
        assertNull(process("私自审批"));
    }

    // ---------------------------------------------------------------- helpers

    private static void nextStep(Activity create) {
        // The title-right button is both 下一步 and, on the last page, 完成.
        create.findViewById(R.id.view_title_right).performClick();
        // idle lets the page change run before the caller looks for the next page's views.
        idle();
    }

    /** 审批管理 on 审批's home: the manager list (read from the stand-in) holds 请假; its 新建 opens the create wizard. */
    static CreateWorkflowTypeActivity openWizard(WorkflowMainActivity home) throws Exception {
        // The entry only shows once privileges have loaded, hence the polling.
        final View manage = home.findViewById(R.id.tv_manager_workflow);
        waitFor("审批管理 does not show for the administrator", () -> manage.getVisibility() == View.VISIBLE ? true : null);
        manage.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WorkflowTypeNewListActivity.class, classOf(next));
        WorkflowTypeNewListActivity types = Robolectric.buildActivity(WorkflowTypeNewListActivity.class, next).setup().get();
        final ListView typeList = ((PullListView) types.findViewById(R.id.pull_list)).getRefreshableView();
        // The fixture's 请假 row shows the list has loaded from the server.
        waitFor("the manager list lacks 请假", () -> row(typeList, "请假"));
        // The first row holds the 新建 button; row(…, null) returns it whatever text it shows.
        row(typeList, null).findViewById(R.id.new_workflow).performClick();
        next = shadowOf(types).getNextStartedActivity();
        assertEquals(CreateWorkflowTypeActivity.class, classOf(next));
        CreateWorkflowTypeActivity create = Robolectric.buildActivity(CreateWorkflowTypeActivity.class, next).setup().get();
        // idle lets the wizard's first page settle before the caller fills the name.
        idle();
        return create;
    }

    /** The wizard's name and template (as offered), 下一步 on each; on the step list, none is refused, then one step is added. */
    static ListView fillWizard(final CreateWorkflowTypeActivity create, String name, String step, String... approver) throws Exception {
        ((PureEditableForm) create.findViewById(R.id.workflow_name)).getEditText().setText(name);
        // The name is set before 下一步; the template page is left at its offered default.
        nextStep(create);
        waitFor("the template step did not open", () -> create.findViewById(R.id.grid_layout_template));
        nextStep(create);
        ListView steps = waitFor("the step list did not open", () -> (ListView) create.findViewById(android.R.id.list));
        // Pressing 下一步 with no steps must be refused: the add_step toast shows and the description
        // page does not open.
        nextStep(create);
        assertTrue("a type without steps went on", LegworkJobTest.toastShows(create.getString(R.string.add_step))
                && create.findViewById(R.id.et_workflow_desc) == null);
        // The approver varargs are the chooser's path of groups ending at a person; with none
        // given, the step is saved without an approver.
        addStep(create, steps, step, approver);
        assertNotNull("the step list does not show the step", row(steps, step));
        return steps;
    }

    /** The step list's add row: the step dialog, named, the approver chosen in the contact chooser (its path of groups), 确定. */
    private static void addStep(Activity create, ListView steps, String name, String... approver) throws Exception {
        // The adapter's last row is the add row.
        steps.getAdapter().getView(steps.getAdapter().getCount() - 1, null, steps).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the step dialog did not show", dialog.isShowing());
        ((PureEditableForm) dialog.findViewById(R.id.pef_step_name_of_edit_approval_dialog)).getEditText().setText(name);
        // The step is named before the approver is chosen, so the name stays in the open dialog
        // while the chooser runs.
        if (approver.length > 0) { // else the step is kept without one
            dialog.findViewById(R.id.tinf_approver_of_edit_approval_dialog).performClick();
            ShadowActivity.IntentForResult chooser = shadowOf(create).getNextStartedActivityForResult();
            assertEquals(SelectContactActivity.class, classOf(chooser.intent));
            final SelectContactActivity pick = Robolectric.buildActivity(SelectContactActivity.class, chooser.intent).setup().get();
            // Each entry is tapped in turn, one level deeper each time; tapping the final person
            // finishes the chooser.
            for (final String entry : approver) {
                waitFor("the chooser does not list " + entry, () -> tapRow(pick.getWindow().getDecorView(), entry));
            }
            assertTrue("the chooser did not return the approver", pick.isFinishing());
            // RESULT_OK is passed as a fixed value, together with the chooser's own result intent.
            shadowOf(create).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
            // The dialog must show the person's name, the last entry of the path.
            assertTrue(hasText(dialog.getWindow().getDecorView(), approver[approver.length - 1]));
        }
        // The confirm button is found by its text in the dialog, and idle lets the step list
        // update.
        AppsTabRoutesTest.clickableWithText(dialog.getWindow().getDecorView(), create.getString(R.string.confirm)).performClick();
        idle();
    }

    /** On from the steps to the description, written, and 完成. */
    static void save(final Activity create, String desc) throws Exception {
        // The first nextStep leaves the step list; the description field marks the page.
        nextStep(create);
        waitFor("the description step did not open", () -> create.findViewById(R.id.et_workflow_desc));
        ((android.widget.EditText) create.findViewById(R.id.et_workflow_desc)).setText(desc);
        // The second nextStep is 完成.
        nextStep(create);
    }

    /** The manager list the saved wizard returned to (intents started before, the approver chooser's, are skipped). */
    static Intent returnedToList(final Activity create) throws Exception {
        return waitFor("the wizard did not return to the list", () -> {
            // Every started intent is drained until one opens the manager list; an intent of any
            // other class is discarded.
            for (Intent i; (i = shadowOf(create).getNextStartedActivity()) != null; ) {
                if (classOf(i) == WorkflowTypeNewListActivity.class) return i;
            }
            return null;
        });
    }

    /** The row showing the text in a list under the view, tapped; null when none shows it. */
    private static Boolean tapRow(View v, String text) {
        // A ListView is searched by row text; any other view is searched through its children.
        if (v instanceof ListView) {
            Integer at = position((ListView) v, text);
            // Returns true only when performItemClick reports that a listener handled the click,
            // and null otherwise so that waitFor keeps polling.
            return at == null ? null : ((ListView) v).performItemClick(null, at, at) ? true : null;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            // The first list, in depth-first order, that has a matching row ends the search.
            if (tapRow(((android.view.ViewGroup) v).getChildAt(i), text) != null) {
                return true;
            }
        }
        return null;
    }

    /** The position of the list row (headers included) showing the text, null when none. */
    private static Integer position(ListView list, String text) {
        // The index counts header rows, the same as performItemClick's position.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return null;
    }

    /** The list row (headers included) showing the text; the first row when text is null. */
    private static View row(ListView list, String text) {
        // The adapter is read once, and each row is built with no view to reuse.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (text == null || hasText(v, text)) {
                return v;
            }
        }
        return null;
    }

    /** The stand-in's approval type of the name, null when none. */
    private static JsonObject process(String name) {
        for (JsonElement e : server.store().workflowRecords("process")) {
            JsonElement n = e.getAsJsonObject().get("name");
            // Records whose name is missing or not a primitive are skipped instead of failing the
            // test.
            if (n != null && n.isJsonPrimitive() && name.equals(n.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A type whose step has no approver, with 抄送: 张三 designs 外出登记 (its step 主管审核 without approver, 李四 and
     * 王五 copied) and applies with it; 下一步 opens the approver picker, where he picks 李四, who approves it from
     * 待我审批; 李四 and 王五 find it in 抄送我的.
     */
    @Test
    public void typeWithoutApproverGoesToThePickedOneAndToItsCopies() throws Exception {
        // The administrator account designs the type and later applies with it himself.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        waitFor("the privilege sync did not reach the app", () -> new PreferenceStore(MoaApplication.getInstance2(),
                "privilege_checker").getString("privileges_20001") != null ? true : null);
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(main, "审批", WorkflowMainActivity.class);
        final CreateWorkflowTypeActivity create = openWizard(home);
        // With no approver given, fillWizard saves the step without executors.
        fillWizard(create, "外出登记", "主管审核");
        // Moves from the step list to the description page, where the copy-to count is shown.
        nextStep(create);
        // 抄送: the roster chooser's 销售部, 李四 and 王五, 完成
        View cc = waitFor("the description step did not open", () -> create.findViewById(R.id.tv_cc_count));
        // The copy-to view opens a roster chooser through a plain start, not one started for a
        // result.
        cc.performClick();
        Intent next = shadowOf(create).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(classOf(next), next).setup().get();
        // Groups open a new chooser activity, so after the company and department taps the latest
        // one is built and used; after the first person tap nothing is read, and a tap that starts
        // nothing leaves the current chooser.
        for (String row : new String[] {"示例贸易有限公司", "销售部", "李四", "王五"}) {
            final Activity at = chooser;
            waitFor("the chooser does not show " + row, () -> AddressBookJobTest.shows(at, row) ? true : null);
            AddressBookJobTest.tapRow(chooser, row);
            next = row.startsWith("李") ? null : shadowOf(chooser).getNextStartedActivity();
            chooser = next == null ? chooser : Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        chooser.findViewById(R.id.btn_complete).performClick();
        idle();
        // The chooser's completion starts an intent back to the wizard; it is delivered through
        // onNewIntent by reflection, as the activity would receive it if it were relaunched.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(create, "onNewIntent", org.robolectric.util.ReflectionHelpers
                .ClassParameter.from(Intent.class, shadowOf(chooser).getNextStartedActivity()));
        // This nextStep is 完成 on the description page.
        nextStep(create);
        JsonObject kept = waitFor("the stand-in kept no 外出登记", () -> process("外出登记"));
        // The saved step has no executors, and two users are kept as copies.
        assertEquals(0, kept.getAsJsonArray("activities").get(0).getAsJsonObject().getAsJsonArray("executors").size());
        assertEquals(2, kept.getAsJsonArray("copyto").size());

        // his form offers 下一步; with its text and required photo, the approver picker: 李四
        final CustomWorkflowApplyActivity form = ApprovalJobTest.openApplyForm(home, "外出登记", CustomWorkflowApplyActivity.class);
        final android.widget.LinearLayout fields = (android.widget.LinearLayout) form.findViewById(R.id.ll_custom_fields);
        final android.widget.TextView send = (android.widget.TextView) form.findViewById(R.id.view_title_right);
        // The send button reads 下一步 instead of sending, which the test takes as the form asking
        // for an approver.
        waitFor("the form does not offer 下一步", () -> fields.getChildCount() > 2
                && send.getText().toString().equals(form.getString(R.string.next_step)) ? true : null);
        ((TextAreaFieldView) fields.getChildAt(0)).getEditText().setText("下午拜访青禾文具");
        // Child 0 is the text area and child 2 the photo grid; the hash is kept to check the
        // upload.
        String photo = attachPicture(form, (android.widget.GridView) fields.getChildAt(2)).hash;
        send.performClick();
        next = shadowOf(form).getNextStartedActivity();
        // Pressing 下一步 opens ApplyChooseApprovalerActivity, where the approver is picked.
        assertEquals(com.garsadex.pocket.workflow.activity.apply.ApplyChooseApprovalerActivity.class, classOf(next));
        Activity picker = Robolectric.buildActivity(classOf(next), next).setup().get();
        // choose marks user 20002 in the picker, and the title-right button sends the application.
        ApprovalJobTest.choose(picker, "李四");
        picker.findViewById(R.id.view_title_right).performClick();
        final JsonObject sent = waitFor("the stand-in kept no 外出登记 of 张三", () -> instance("20001", kept.get("id").getAsString()));
        // The picked approver becomes the application's current user.
        assertEquals("20002", sent.get("currentUsers").getAsString());
        // fileBytes finding bytes under the hash shows the photo was uploaded.
        assertNotNull("the photo did not reach the stand-in", com.garsadex.moaserver.ChatHandlers.fileBytes(server, photo));

        // 李四 approves it from 待我审批; he and 王五 find it in 抄送我的
        for (String[] person : new String[][] {{"13800000002", "ls123456"}, {"13800000003", "ww123456"}}) {
            MoaApplication.getInstance2().logout();
            assertNotNull(logIn(openLogin(), person[0], person[1]));
            // Only the account ending in 2, the picked approver, approves; both accounts then
            // check the copies list.
            if (person[0].endsWith("2")) {
                final NewWorkFlowApprovalActivity approve = Robolectric.buildActivity(NewWorkFlowApprovalActivity.class,
                        ApprovalJobTest.openToDo("外出登记", "张三")).setup().get();
                final View bottom = approve.findViewById(R.id.ll_approval_layout_bottom);
                // The bottom bar must be visible with the agree button before it is tapped, along
                // with the text and the photo.
                waitFor("李四's approve screen lacks the text, the photo or 同意", () -> ApprovalJobTest.stepsShow(approve, "事由: 下午拜访青禾文具")
                        && pictureShown(approve.getWindow().getDecorView()) && bottom.getVisibility() == View.VISIBLE
                        && hasText(bottom, approve.getString(R.string.workflow_agree_title)) ? true : null);
                ApprovalJobTest.tap(bottom, approve.getString(R.string.workflow_agree_title));
                ApprovalJobTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), approve.getString(R.string.moa_alert_ok));
                // The wait message reads currentState "3" as the end of the application after the
                // single step passes.
                waitFor("李四's pass did not end it", () -> "3".equals(sent.get("currentState").getAsString()) ? true : null);
            }
            WorkflowMainActivity approvals = Robolectric.buildActivity(WorkflowMainActivity.class).setup().get();
            ((android.view.ViewGroup) approvals.findViewById(R.id.workflow_menu)).getChildAt(2).performClick();
            next = shadowOf(approvals).getNextStartedActivity();
            assertEquals(com.garsadex.pocket.workflow.activity.WorkflowCcToMeListActivity.class, classOf(next));
            final ListView copied = ((PullListView) Robolectric.buildActivity(classOf(next), next).setup().get()
                    .findViewById(R.id.list)).getRefreshableView();
            // Both users must find the type in their copies list.
            waitFor("抄送我的 lacks 外出登记 for " + person[0], () -> position(copied, "外出登记"));
        }
    }
}
