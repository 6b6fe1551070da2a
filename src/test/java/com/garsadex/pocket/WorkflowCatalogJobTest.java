package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workflow.activity.WorkflowMainActivity;
import com.garsadex.pocket.workflow.manager.CreateWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.WorkflowClassifyTagActivity;
import com.garsadex.pocket.workflow.manager.WorkflowNewClassifyTagActivity;
import com.garsadex.pocket.workflow.manager.WorkflowTypeNewListActivity;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeMainActivity;
import com.garsadex.procuratorate.R;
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

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static com.garsadex.pocket.AddressBookJobTest.laidOut;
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
 * Classify tags and editing a type: 张三, administrator, makes a type in 审批管理's create wizard and
 * drags it past 请假 in 排序, which the list keeps; opens it from the manager list in the edit screen (read from
 * the stand-in), its 分类标签 chooser has no tags, 新建 adds 行政类 and 人事类 (the stand-in keeps them) and the chooser then
 * lists them; 行政类 chosen, with the name changed to 采购审批, 完成 saves the type under the tag, and the manager list shows it
 * under the 行政类 header; 排序 -> 分类排序 drags 行政类 above 人事类, which the stand-in keeps. The rule:
 * 李四, no administrator, is refused a tag he adds; the stand-in keeps none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class WorkflowCatalogJobTest {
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
    public void adminAddsClassifyTagAndFilesARenamedTypeUnderIt() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        waitFor("the privilege sync did not reach the app", () -> new PreferenceStore(MoaApplication.getInstance2(),
                "privilege_checker").getString("privileges_20001") != null ? true : null);
        // 审批 → 审批管理 → 新建: 采购申请 with one step (李四 approves), saved; the wizard returns to the manager list
        WorkflowMainActivity home = LegworkJobTest.openFromAppsTab(main, "审批", WorkflowMainActivity.class);
        CreateWorkflowTypeActivity create = WorkflowManageJobTest.openWizard(home);
        WorkflowManageJobTest.fillWizard(create, "采购申请", "部门审批", "示例贸易有限公司", "销售部", "李四");
        WorkflowManageJobTest.save(create, "");

        // the manager list: its 采购申请 row opens the edit screen, which reads the type
        WorkflowTypeNewListActivity types = Robolectric.buildActivity(WorkflowTypeNewListActivity.class,
                WorkflowManageJobTest.returnedToList(create)).setup().get();
        final ListView typeList = ((PullListView) types.findViewById(R.id.pull_list)).getRefreshableView();
        int at = waitFor("the manager list lacks 采购申请", () -> position(typeList, "请假") != null ? position(typeList, "采购申请") : null);
        // 排序: the lower of 请假 and 采购申请 dragged above the other; 完成 keeps the order, which the list then shows
        final boolean newFirst = at < position(typeList, "请假");
        types.findViewById(R.id.view_title_right).performClick();
        drag(types, (DragSortListView) types.findViewById(android.R.id.list), newFirst ? "请假" : "采购申请", newFirst ? "采购申请" : "请假");
        types.findViewById(R.id.view_title_right).performClick();
        at = waitFor("the list does not show the new order", () -> hasText(types.findViewById(R.id.view_title_right), types.getString(R.string.workflow_type_sort))
                && position(typeList, "请假") != null && position(typeList, "采购申请") != null
                && position(typeList, "采购申请") < position(typeList, "请假") != newFirst ? position(typeList, "采购申请") : null);
        typeList.performItemClick(typeList.getAdapter().getView(at, null, typeList), at, at);
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(EditWorkflowTypeMainActivity.class, classOf(next));
        final EditWorkflowTypeMainActivity edit = Robolectric.buildActivity(EditWorkflowTypeMainActivity.class, next).setup().get();
        waitFor("the edit screen did not read the type", () -> hasText(edit.findViewById(R.id.tfv_workflow_name), "采购申请") ? true : null);

        // 分类标签: none yet; 新建 adds 行政类
        edit.findViewById(R.id.tfv_classify_tag).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(WorkflowClassifyTagActivity.class, classOf(chooser.intent));
        ActivityController<WorkflowClassifyTagActivity> tagController = Robolectric.buildActivity(WorkflowClassifyTagActivity.class, chooser.intent).setup();
        final WorkflowClassifyTagActivity tags = tagController.get();
        waitFor("the chooser does not show that there are no tags",
                () -> tags.findViewById(R.id.layout_ll_no_data).getVisibility() == View.VISIBLE ? true : null);
        JsonObject catalog = addTag(tagController, "行政类");
        addTag(tagController, "人事类");
        tagController.pause().stop().destroy();

        // (Robolectric keeps one request code per target screen, and that return replaced it: the
        // chooser is opened again.) Chosen, the edit screen shows it; the name changes; 完成 saves
        edit.findViewById(R.id.tfv_classify_tag).performClick();
        chooser = shadowOf(edit).getNextStartedActivityForResult();
        final WorkflowClassifyTagActivity choose = Robolectric.buildActivity(WorkflowClassifyTagActivity.class, chooser.intent).setup().get();
        final ListView chooseList = ((PullListView) choose.findViewById(R.id.listView)).getRefreshableView();
        at = waitFor("the chooser does not list 行政类", () -> position(chooseList, "行政类"));
        chooseList.performItemClick(chooseList.getAdapter().getView(at, null, chooseList), at, at);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertTrue(hasText(edit.findViewById(R.id.tfv_classify_tag), "行政类"));
        edit.findViewById(R.id.tfv_workflow_name).performClick();
        chooser = shadowOf(edit).getNextStartedActivityForResult();
        EditWorkflowTypeActivity rename = Robolectric.buildActivity(EditWorkflowTypeActivity.class, chooser.intent).setup().get();
        ((PureEditableForm) rename.findViewById(R.id.workflow_name)).getEditText().setText("采购审批");
        rename.findViewById(R.id.view_title_left).performClick();
        assertTrue("the name screen did not return the name", rename.isFinishing());
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        // the screens opened for a result stay recorded: only the start after the stand-in's answer counts
        shadowOf(edit).clearNextStartedActivities();
        edit.findViewById(R.id.view_title_right).performClick();
        JsonObject kept = waitFor("the stand-in did not keep the new name", () -> record("process", "name", "采购审批"));
        assertEquals(catalog.get("id").getAsLong(), kept.get("catalogId").getAsLong());
        assertEquals(1, kept.getAsJsonArray("activities").size());
        next = waitFor("the edit screen did not return to the list", () -> shadowOf(edit).getNextStartedActivity());
        assertEquals(WorkflowTypeNewListActivity.class, classOf(next));

        // the manager list shows it under the 行政类 header
        WorkflowTypeNewListActivity again = Robolectric.buildActivity(WorkflowTypeNewListActivity.class, next).setup().get();
        final ListView list = ((PullListView) again.findViewById(R.id.pull_list)).getRefreshableView();
        View row = waitFor("the manager list does not file 采购审批 under 行政类", () -> {
            Integer p = position(list, "采购审批");
            return p != null && hasText(list.getAdapter().getView(p, null, list), "行政类") ? list.getAdapter().getView(p, null, list) : null;
        });
        assertEquals(View.VISIBLE, row.findViewById(R.id.title).getVisibility());

        // 排序 -> 分类排序: 行政类 dragged above 人事类 (the newer tag shows first); 完成 keeps the tags' order
        again.findViewById(R.id.view_title_right).performClick();
        again.findViewById(R.id.rb_workflow_type_sort_classify).performClick();
        final DragSortListView tagRows = (DragSortListView) again.findViewById(R.id.workflow_type_sort_classify_listView2);
        waitFor("分类排序 does not list the tags", () -> tagRows.getAdapter() != null && tagRows.getAdapter().getCount() == 2 ? true : null);
        drag(again, tagRows, "行政类", "人事类");
        again.findViewById(R.id.view_title_right).performClick();
        waitFor("the tags' order was not kept", () -> hasText(again.findViewById(R.id.view_title_right), again.getString(R.string.workflow_type_sort))
                && record("catalog", "catalogName", "行政类").get("orderId").getAsInt() > record("catalog", "catalogName", "人事类").get("orderId").getAsInt() ? true : null);
    }

    @Test
    public void nonAdminCannotAddClassifyTag() throws Exception {
        Activity main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("the main screen did not open", main);
        WorkflowNewClassifyTagActivity add = Robolectric.buildActivity(WorkflowNewClassifyTagActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edit_unit_content)).setText("私设分类");
        add.findViewById(R.id.view_title_right).performClick();
        waitFor("李四 was not told he may not", () -> LegworkJobTest.toastShows("您没有管理审批的权限") ? true : null);
        assertNull(record("catalog", "catalogName", "私设分类"));
        assertFalse(add.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The chooser's 新建: a tag of the name, kept by the stand-in; the chooser then lists it. */
    private static JsonObject addTag(ActivityController<WorkflowClassifyTagActivity> chooser, String name) throws Exception {
        chooser.get().findViewById(R.id.btn_new_classify_tag).performClick();
        Intent next = shadowOf(chooser.get()).getNextStartedActivity();
        assertEquals(WorkflowNewClassifyTagActivity.class, classOf(next));
        WorkflowNewClassifyTagActivity add = Robolectric.buildActivity(WorkflowNewClassifyTagActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.edit_unit_content)).setText(name);
        shadowOf(add).clearNextStartedActivities();
        add.findViewById(R.id.view_title_right).performClick();
        JsonObject catalog = waitFor("the stand-in kept no " + name, () -> record("catalog", "catalogName", name));
        next = waitFor("the new-tag screen did not return to the chooser", () -> shadowOf(add).getNextStartedActivity());
        assertEquals(WorkflowClassifyTagActivity.class, classOf(next));
        chooser.newIntent(next);
        final ListView tagList = ((PullListView) chooser.get().findViewById(R.id.listView)).getRefreshableView();
        waitFor("the chooser does not list " + name, () -> position(tagList, name));
        return catalog;
    }

    /** Drags the shown row of what by its handle onto the row of onto. */
    private static void drag(Activity screen, DragSortListView list, String what, String onto) {
        laidOut(screen);
        View from = null, to = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            from = hasText(row, what) ? row : from;
            to = hasText(row, onto) ? row : to;
        }
        View handle = from.findViewById(R.id.dsls_drag_handle);
        View at = handle != null ? handle : from;
        float x = from.getLeft() + (at == from ? 0 : at.getLeft()) + at.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x,
                from.getTop() + (at == from ? 0 : at.getTop()) + at.getHeight() / 2f, 0));
        if (handle == null) { // rows without a handle are dragged after a long press
            list.getOnItemLongClickListener().onItemLongClick(list, from, list.getPositionForView(from), 0);
        }
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, to.getTop() + to.getHeight() / 2f, 0));
        }
        idle();
    }

    /** The position of the list row (headers included) showing the text, null when none. */
    private static Integer position(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (hasText(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return null;
    }

    /** The stand-in's record of the collection whose field has the value, null when none. */
    private static JsonObject record(String collection, String field, String value) {
        for (JsonElement e : server.store().workflowRecords(collection)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.isJsonPrimitive() && value.equals(v.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
