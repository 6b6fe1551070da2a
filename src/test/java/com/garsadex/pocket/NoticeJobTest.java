package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.NoticeHandlers;
import com.garsadex.pocket.main.activity.UriJumpHandler;
import com.garsadex.pocket.notify.activity.NotifyContentActivity;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.protobuf.PB_Notification;
import com.garsadex.pocket.protobuf.PB_NotifyUserAction;
import com.garsadex.procuratorate.R;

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
import java.util.Arrays;
import java.util.Collections;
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
 * The notice job: 李四 publishes a notice to the group 项目小组 (张三 is in it) and one to 王五
 * only, the way the company's server takes it; 张三 opens 公告 the way the app routes to it
 * ("notify"), sees the first and not the second, opens it: the detail shows it and it is marked
 * read on the server and in the app's store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class NoticeJobTest {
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
    public void noticeToTheGroupReachesZhangsanAndIsMarkedReadWhenOpened() throws Exception {
        final String title = "国庆放假通知 " + System.nanoTime();
        final String content = "十月一日至七日放假，八日正常上班。" + System.nanoTime();
        final long nid = publish(20002L, title, content, Collections.<Long>emptyList(), Arrays.asList(3003L));
        final String other = "周会改到周四。" + System.nanoTime();
        publish(20002L, "销售部周会改期", other, Arrays.asList(20003L), Collections.<Long>emptyList());

        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        UriJumpHandler.jumpTo(main, "notify");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the notify route opened nothing", intent);
        assertEquals(NotifyContentListActivity.class, classOf(intent));
        final NotifyContentListActivity list = Robolectric.buildActivity(NotifyContentListActivity.class, intent).setup().get();

        final ListView listView = listView(list);
        int position = waitFor("the notice list does not show the notice", new Callable<Integer>() {
            public Integer call() {
                int p = row(listView, content);
                return p >= 0 ? p : null;
            }
        });
        assertEquals("a notice to 王五 only is listed for 张三", -1, row(listView, other));
        PB_NotifyUserAction before = NoticeHandlers.action(server.store(), nid, 20001L);
        assertTrue("the notice was read before it was opened", before == null || !Boolean.TRUE.equals(before.read));

        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position,
                listView.getAdapter().getItemId(position));
        Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(NotifyContentActivity.class, classOf(detailIntent));
        assertEquals(nid, detailIntent.getLongExtra("serverid", -1));
        final NotifyContentActivity detail = Robolectric.buildActivity(NotifyContentActivity.class, detailIntent).setup().get();
        waitFor("the detail does not show the notice", new Callable<Boolean>() {
            public Boolean call() {
                return title.equals(text(detail, R.id.txt_notify_title))
                        && text(detail, R.id.txt_notify_content).contains("十月一日") ? true : null;
            }
        });

        PB_NotifyUserAction read = waitFor("the notice was not marked read on the server", new Callable<PB_NotifyUserAction>() {
            public PB_NotifyUserAction call() throws Exception {
                PB_NotifyUserAction a = NoticeHandlers.action(server.store(), nid, 20001L);
                return a != null && Boolean.TRUE.equals(a.read) ? a : null;
            }
        });
        assertTrue(read.read);
        waitFor("the app's store does not hold it as read", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Notification n = NotificationDaoImpl.instance.findBySid(nid);
                return n != null && n.isRead() ? true : null;
            }
        });
        PB_NotifyUserAction lisi = NoticeHandlers.action(server.store(), nid, 20002L);
        assertFalse("the read mark went to another receiver", lisi != null && Boolean.TRUE.equals(lisi.read));
        idle();
    }

    // ---------------------------------------------------------------- helpers

    /** Publishes as the person would through NOTIFY_ADD; returns the new nid. */
    private static long publish(long publisher, String title, String content, java.util.List<Long> pids,
                                java.util.List<Long> gids) {
        PB_Notification n = new PB_Notification();
        n.title = title;
        n.content = content;
        n.pub_uids = pids;
        n.pub_gids = gids;
        Long nid = NoticeHandlers.publish(server.store(), publisher, n).nid;
        assertNotNull("the stand-in refused the notice", nid);
        return nid;
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static int row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v != null && contains(v, text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ListView listView(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listView(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static ListView listView(Activity activity) {
        return listView(activity.findViewById(R.id.pullrefresh_swipe_container));
    }
}
