package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.WorkReportHandlers;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.protobuf.PB_WorkReport;
import com.garsadex.pocket.workreport.activity.CreateWorkReportActivity;
import com.garsadex.pocket.workreport.activity.WrkReportMainListActivity;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
 * The work report job: 张三 opens 工作汇报, starts a daily report (what the list's add menu does),
 * types it and taps finish; the server stand-in stores it and the list of his sent reports shows
 * it as sent, with the server's id.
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
    public void dailyReportIsStoredAndListedAsSent() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final String content = "拜访了三家客户, 签下一份合同 " + System.nanoTime();
        int before = WorkReportHandlers.reports(server.store()).size();

        CreateWorkReportActivity create = openDailyReport(main);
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
        assertEquals(Long.valueOf(20001), stored.create_pid);
        assertEquals(Integer.valueOf(WrkReport.ReportType.DAILY.ordinal()), stored.type);
        assertTrue("no report date", stored.wrdate != null && stored.wrdate > 0);
        assertTrue("the create screen stayed open", create.isFinishing());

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
    }

    // ---------------------------------------------------------------- steps

    private static WrkReportMainListActivity openList(Activity main) {
        AppRouter.WorkReportIntents.startWrkReportMainList(main, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the work report route opened nothing", intent);
        assertEquals(WrkReportMainListActivity.class, classOf(intent));
        WrkReportMainListActivity list = Robolectric.buildActivity(WrkReportMainListActivity.class, intent).setup().get();
        idle();
        return list;
    }

    /** The work report list, then what its add menu's 日报 item does: the create screen for a daily report. */
    private static CreateWorkReportActivity openDailyReport(Activity main) {
        WrkReportMainListActivity list = openList(main);
        AppRouter.WorkReportIntents.startCreateWorkReport(list, WrkReport.ReportType.DAILY);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the create route opened nothing", intent);
        assertEquals(CreateWorkReportActivity.class, classOf(intent));
        CreateWorkReportActivity create = Robolectric.buildActivity(CreateWorkReportActivity.class, intent).setup().get();
        idle();
        return create;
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
