package com.garsadex.pocket;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyListener;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.workflow.activity.WorkFlowApplyListActivity;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.common.WorkflowUrls;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.entity.response.StartProcessResp;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The approval job: 张三 applies for leave with 李四 as approver (what the leave form's submit sends,
 * through FileNetService and the workflow proxy), the server stand-in keeps it, 李四 finds it in his
 * to-do list and passes it (the approve screen's submitOpinion call), and 张三's "my applications"
 * screen then shows it ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ApprovalJobTest {
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
        System.clearProperty("moa.server");
    }

    @Test
    public void leaveAppliedByZhangSanIsApprovedByLiSiAndShownEndedInHisList() throws Exception {
        logInAs("13800000001", "zs123456");
        StartProcessResp started = apply("家中有事，请假一天", 20002L, "李四");
        assertTrue("the application was not accepted: " + started, started.success);
        JsonObject kept = instance(started.data.processInstID);
        assertEquals("20001", kept.get("submitUser").getAsString());
        assertEquals("20002", kept.get("currentUsers").getAsString());
        assertEquals("家中有事，请假一天", kept.get("info").getAsString());
        assertEquals("1", kept.get("currentState").getAsString());
        assertTrue(hasText(openMyApplications("家中有事，请假一天"),
                text(R.string.workflow_status) + " 李四" + text(R.string.workflow_handling)));

        switchTo("13800000002", "ls123456");
        WorkflowEntity todo = null;
        for (WorkflowEntity e : inBackground(() -> {
            WorkflowCache.getInstance().pullTodo(Integer.MAX_VALUE, false);
            return WorkflowCache.getInstance().queryTodo(null);
        })) {
            if (started.data.processInstID.equals(e.processInstanceId)) {
                todo = e;
            }
        }
        assertNotNull("李四's to-do list lacks the application", todo);
        JsonObject answer = submitOpinion(todo, "pass", "同意");
        assertTrue("the approval was refused: " + answer, answer.get("success").getAsBoolean());
        assertEquals("3", instance(started.data.processInstID).get("currentState").getAsString());

        switchTo("13800000001", "zs123456");
        assertTrue("张三's list does not show the application ended",
                hasText(openMyApplications("家中有事，请假一天"), text(R.string.workflow_end)));
    }

    /** Only the current approver may decide, and only once; an application needs an approver. */
    @Test
    public void onlyTheCurrentApproverDecidesOnceAndAnApproverIsRequired() throws Exception {
        logInAs("13800000001", "zs123456");
        StartProcessResp none = apply("没有审批人", 0L, "");
        assertFalse(none.success);
        StartProcessResp started = apply("外出办事", 20002L, "李四");
        assertTrue(started.success);
        WorkflowEntity mine = new WorkflowEntity();
        mine.processInstanceId = started.data.processInstID;
        mine.taskInstanceId = started.data.taskInstID;
        mine.taskOrigin = "comflow";
        JsonObject byApplicant = submitOpinion(mine, "pass", "自己批准");
        assertFalse("the applicant approved his own application", byApplicant.get("success").getAsBoolean());
        assertEquals("1", instance(started.data.processInstID).get("currentState").getAsString());

        switchTo("13800000002", "ls123456");
        assertTrue(submitOpinion(mine, "reject", "时间冲突").get("success").getAsBoolean());
        assertEquals("0", instance(started.data.processInstID).get("currentState").getAsString());
        assertFalse("a decided application was decided again",
                submitOpinion(mine, "pass", "再次").get("success").getAsBoolean());
    }

    // ---------------------------------------------------------------- the app's paths

    private static void logInAs(String account, String password) throws Exception {
        Activity main = AppStartTest.logIn(AppStartTest.openLogin(), account, password);
        assertNotNull(account + " did not reach the main screen", main);
    }

    /** Logs out as the app does on switching accounts, then logs in again. */
    private static void switchTo(String account, String password) throws Exception {
        MoaApplication.getInstance().logout();
        logInAs(account, password);
    }

    /**
     * What the leave form's submit sends (CreateLeaveApplyActivity.onFinishStep with the approver
     * of ApplyChooseApprovalerActivity): the form data through FileNetService, whose answer comes
     * to the observer registered under the form's key.
     */
    private static StartProcessResp apply(String reason, long approver, String approverName) throws Exception {
        final Object[] result = new Object[1];
        TaskCallback observer = new TaskCallback() {
            @Override
            public void onResult(Object data) {
                result[0] = data;
            }
        };
        ObjectKey key = ApplyRequestHelper.createFileService(-10000, observer);
        try {
            WorkflowFormData request = new WorkflowFormData();
            request.type = -10000;
            request.formData = new HashMap<String, Object>();
            request.formData.put("processDefineId", "3");
            request.extras = new HashMap<String, Object>();
            request.extras.put("reason", reason);
            if (approver != 0) {
                Map<String, Object> assignUserID = new HashMap<String, Object>();
                assignUserID.put("value", approver);
                assignUserID.put("text", approverName);
                request.extras.put("assignUserID", assignUserID);
            }
            FileNetService.getInstance().uploadFiles(new LinkedHashSet<UploadInfo>(), request);
            waitFor("the application's answer", () -> result[0] != null);
        } finally {
            FileNetService.getInstance().unregister(key, observer);
        }
        assertTrue(result[0] instanceof NotifyListener.NotifyPayload);
        return (StartProcessResp) ((NotifyListener.NotifyPayload) result[0]).data;
    }

    /** The approve screen's submitOpinion request (NewWorkFlowApprovalActivity.submitApprovalOpinion). */
    private static JsonObject submitOpinion(WorkflowEntity item, String opinion, String reason) throws Exception {
        String url = "srv.action?reqId=" + System.currentTimeMillis() + "&"
                + WorkflowUrls.comflowApproveUrl(item.taskInstanceId, item.processInstanceId, item.taskOrigin)
                        .replace("file:///android_asset/comflow/approve.html?", "")
                + "&isNeedExtInfo=1&method=submitOpinion";
        JsonObject body = new JsonObject();
        body.addProperty("cid", "pre");
        body.addProperty("reason", reason);
        body.addProperty("opinion", opinion);
        body.addProperty("tid", item.taskInstanceId);
        body.addProperty("signature", "");
        final String[] result = new String[1];
        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(url);
        builder.setPostBody(body.toString());
        builder.setMethod(HttpAsyncThread.HttpMethod.JSON);
        builder.setCallback(new HttpAsyncThread.HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String s) {
                result[0] = s == null ? "" : s;
            }
        });
        builder.start();
        waitFor("the opinion's answer", () -> result[0] != null);
        return new JsonParser().parse(result[0]).getAsJsonObject();
    }

    /** The row of the "my applications" list, after a pull-down refresh, whose reason is the given one. */
    private static View openMyApplications(String reason) throws Exception {
        WorkFlowApplyListActivity list = Robolectric.buildActivity(WorkFlowApplyListActivity.class).setup().get();
        final ListView lv = ((PullListView) list.findViewById(R.id.list)).getRefreshableView();
        list.refreshData();
        final String shown = "事由：" + reason;
        final View[] row = new View[1];
        // the broadcasts after the pulls reload the rows from the app's cache
        waitFor("the row of " + reason, () -> {
            for (int i = 0; i < lv.getAdapter().getCount() && row[0] == null; i++) {
                View v = lv.getAdapter().getView(i, null, lv);
                if (AppStartTest.hasText(v, shown)) {
                    row[0] = v;
                }
            }
            return row[0] != null;
        });
        for (int i = 0; i < 10; i++) {
            AppStartTest.idle();
            Thread.sleep(50);
        }
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (AppStartTest.hasText(v, shown)) {
                return v;
            }
        }
        return row[0];
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject instance(String id) {
        for (JsonElement e : server.store().workflowRecords("instance")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("the server did not keep application " + id);
    }

    private static String text(int id) {
        return MoaApplication.getInstance().getString(id);
    }

    private static boolean hasText(View v, String text) {
        AppStartTest.print(v, "  ");
        return AppStartTest.hasText(v, text);
    }

    private static <T> T inBackground(final Callable<T> work) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        Thread t = new Thread(() -> {
            try {
                result[0] = work.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        t.start();
        waitFor("the background work", () -> !t.isAlive());
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (AppStartTest.crash != null) {
                throw new AssertionError("crash while waiting for " + what, AppStartTest.crash);
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            AppStartTest.idle();
            Thread.sleep(50);
        }
    }
}
