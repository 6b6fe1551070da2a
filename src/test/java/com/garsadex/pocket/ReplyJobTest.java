package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.ReplyHandlers;
import com.garsadex.moaserver.WorkReportHandlers;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_RpModule;
import com.garsadex.pocket.protobuf.PB_RpReply;
import com.garsadex.pocket.protobuf.PB_WorkReport;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.data.ReplyCount;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyDeleteItem;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.activity.untreatevent.UnReadCommentActivity;
import com.garsadex.pocket.subscribe.func.SubscribeDetailActivity;
import com.garsadex.pocket.subscribe.func.SubscribeMainActivity;
import com.garsadex.pocket.workreport.activity.WrkReportDetailsActivity;
import com.garsadex.pocket.workreport.activity.WrkreportRecvedActivity;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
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
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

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
 * Replies on another part's items, through the reply service (ReplyService / ReplyRequests, server
 * type 22) that work reports, tasks, field visits, notices, customer and sales talks and moments
 * share. 张三 opens one of his daily reports by its route; the report's comment bar sends nothing
 * while empty; a comment sent there is stored by the stand-in as his, on that report, and listed
 * under the report; the report opened afresh lists it from the stand-in; the counts the lists ask
 * for (ReplyService.loadReplyCounts) give one comment and no like. Then the rules, on 王五's daily
 * report to 李四, who manages his department (her 我收到的 row shows his name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ReplyJobTest {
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
    public void commentOnAWorkReportIsStoredAndListed() throws Exception {
        final Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final String content = "今日完成了季度报表 " + System.nanoTime();
        final String comment = "数据再核对一下华南区 " + System.nanoTime();

        final long sid = submitReport(content);

        WrkReportDetailsActivity details = openReport(main, sid);
        // the comment is addressed to the report's writer, whom the screen has with the report
        waitFor("the report screen does not show the report", () -> AddressBookJobTest.shows(details, content) ? true : null);
        final EditText edit = (EditText) details.findViewById(R.id.moa_editText);
        assertNotNull("the report has no comment bar", edit);
        View send = details.findViewById(R.id.moa_send_text);

        // the rule: an empty comment is not sent
        edit.setText("   ");
        send.performClick();
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertNull("an empty comment was sent", comment(sid));

        edit.setText(comment);
        send.performClick();
        PB_RpReply stored = waitFor("the stand-in stored no comment", () -> comment(sid));
        assertEquals(Long.valueOf(20001), stored.uid);
        assertEquals(Long.valueOf(20001), stored.subuid);
        assertTrue(stored.content, stored.content.contains(comment));
        waitFor("the report does not list the comment", () -> lists(details, comment) ? true : null);
        assertEquals("the comment bar was not cleared", "", edit.getText().toString());

        // the report opened afresh lists it from the stand-in
        final WrkReportDetailsActivity fresh = openReport(main, sid);
        waitFor("a fresh report screen does not list the comment", () -> lists(fresh, comment) ? true : null);

        // the counts the lists show
        ReplyCount count = counts(sid);
        assertEquals(sid, count.targetId);
        assertEquals(1, count.count);
        assertEquals(0, count.likeCount);
    }

    /**
     * The reply rules, through ReplyService as the comment screens call it: 王五 writes a daily
     * report to 李四 and comments on it; 李四 likes it twice (one like), cannot delete 王五's comment
     * (refused, it stays on the stand-in), comments from the report's screen, whose report and
     * comment rows show the writers' names, and deletes her own; 取消 withdraws her like. Her next
     * comment reaches 王五 as the comment account's (评论) message, whose row in his messages tab opens
     * its chat; 未读评论 (as that account's push notification opens it) lists it and opens the report.
     */
    @Test
    public void onlyTheAuthorDeletesACommentAndALikeCountsOnce() throws Exception {
        assertNotNull(logIn(openLogin(), "13800000003", "ww123456"));
        final String content = "日报：完成两个项目的验收 " + System.nanoTime();
        final long sid = submitReport(content);
        final long wwRid = ((ReplyLineVo) answer(cb -> ReplyService.createReply(reply(sid, "验收材料已归档"), cb)).data).serverId;
        assertNotNull(stored(wwRid));

        MoaApplication.getInstance2().logout();
        Activity main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull(main);
        // her 我收到的 shows the report in a row with its writer's name
        AppRouter.WorkReportIntents.startWrkreportRecved(main, 0);
        final WrkreportRecvedActivity recv = Robolectric.buildActivity(WrkreportRecvedActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("我收到的 does not show the report with 王五's name", () -> {
            ListView list = find(recv.getWindow().getDecorView());
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (hasText(row, content) && hasText(row, "王五")) {
                    return true;
                }
            }
            return null;
        });
        for (int i = 0; i < 2; i++) {
            assertFalse(answer(cb -> ReplyService.togglePraise(Reply.ReplyModule.WORK_REPORT, sid, 20003, true, cb)).error);
        }
        Callback.CallbackInfo<?> refused = answer(cb -> ReplyService.deleteReply(Reply.ReplyModule.WORK_REPORT, item(sid, wwRid), cb));
        assertTrue("李四 deleted 王五's comment", refused.error);
        assertEquals(ErrorCodes.NO_PERMISSION, refused.errorCode);
        assertNotNull("王五's comment is gone", stored(wwRid));

        // 李四 comments from the report's screen: the report and the comment rows show the writers' names
        final WrkReportDetailsActivity details = openReport(main, sid);
        final TextView writer = (TextView) details.findViewById(R.id.txt_user_name);
        waitFor("the report does not show its writer", () -> "王五".contentEquals(writer.getText()) ? true : null);
        ((EditText) details.findViewById(R.id.moa_editText)).setText("辛苦了");
        details.findViewById(R.id.moa_send_text).performClick();
        final long lsRid = waitFor("the stand-in stored no comment of 李四", () -> {
            for (PB_RpReply r : ReplyHandlers.all(server.store())) {
                if (r.subid == sid && r.uid == 20002 && r.type == PB_RpReply.PB_Type.TXT) {
                    return r.rid;
                }
            }
            return null;
        });
        final WrkReportDetailsActivity fresh = openReport(main, sid);
        waitFor("the comment rows do not show 李四 and 王五", () -> rowShows(fresh, "辛苦了", "李四")
                && rowShows(fresh, "验收材料已归档", "王五") ? true : null);
        assertNull(AppStartTest.crash);
        assertFalse(answer(cb -> ReplyService.deleteReply(Reply.ReplyModule.WORK_REPORT, item(sid, lsRid), cb)).error);
        assertNull("his own comment was not deleted", stored(lsRid));
        ReplyCount count = counts(sid);
        assertEquals(1, count.count);
        assertEquals("a second like counted again", 1, count.likeCount);

        assertFalse(answer(cb -> ReplyService.togglePraise(Reply.ReplyModule.WORK_REPORT, sid, 20003, false, cb)).error);
        assertEquals("the like was not withdrawn", 0, counts(sid).likeCount);

        // her comment from the report's screen reaches 王五: 订阅号's 未读评论 lists it and opens the report
        ((EditText) fresh.findViewById(R.id.moa_editText)).setText("请补充验收照片");
        fresh.findViewById(R.id.moa_send_text).performClick();
        waitFor("the stand-in stored no second comment of 李四", () -> {
            for (PB_RpReply r : ReplyHandlers.all(server.store())) {
                if (r.uid == 20002 && r.content.contains("请补充验收照片")) {
                    return true;
                }
            }
            return null;
        });
        MoaApplication.getInstance2().logout();
        final Activity wang = logIn(openLogin(), "13800000003", "ww123456");
        waitFor("王五's messages show no row of the comment", () -> AddressBookJobTest.findText(
                AddressBookJobTest.laidOut(wang), "李四:请补充验收照片") != null ? true : null);
        // the messages tab's row of the comment account (评论) is an ordinary chat row: its tap opens the chat
        AddressBookJobTest.tapRow(wang, "李四:请补充验收照片");
        idle();
        Intent chat = shadowOf(wang).getNextStartedActivity();
        assertNotNull("the comment's row opened nothing", chat);
        assertEquals(MoaChatActivity.class, classOf(chat));
        // 通讯录 → 订阅号 → 未读评论 (subscribed on its detail screen) lists the comment the comment account sent
        ((ViewPager) wang.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        AddressBookJobTest.laidOut(wang).findViewById(R.id.subscribe_view).performClick();
        final SubscribeMainActivity accounts = SubscribeJobTest.open(wang, SubscribeMainActivity.class);
        final RecyclerView rows = (RecyclerView) accounts.findViewById(R.id.recycler_view);
        waitFor("the subscription list does not show 未读评论", () -> { // it is among the last rows
            rows.scrollToPosition(Math.max(0, rows.getAdapter().getItemCount() - 1));
            return AddressBookJobTest.findText(AddressBookJobTest.laidOut(accounts), "未读评论") != null ? true : null;
        });
        SubscribeJobTest.tapRow(accounts, "未读评论");
        final SubscribeDetailActivity detail = SubscribeJobTest.open(accounts, SubscribeDetailActivity.class);
        waitFor("未读评论's detail does not offer to subscribe", () ->
                detail.findViewById(R.id.container_subscribe).getVisibility() == View.VISIBLE ? true : null);
        detail.findViewById(R.id.container_subscribe).performClick();
        final UnReadCommentActivity unread = SubscribeJobTest.open(detail, UnReadCommentActivity.class);
        assertEquals(UnReadCommentActivity.COMMENT_ACCOUNT_ID, unread.getIntent().getLongExtra("sid", 0));
        final ListView comments = find(unread.getWindow().getDecorView());
        waitFor("未读评论 does not list 李四's comment", () -> {
            StringBuilder shown = new StringBuilder();
            for (int i = 0; comments.getAdapter() != null && i < comments.getAdapter().getCount(); i++) {
                texts(comments.getAdapter().getView(i, null, comments), shown);
            }
            return shown.toString().contains("工作报告回复\n李四:请补充验收照片") ? true : null;
        });
        comments.performItemClick(null, 0, 0);
        Intent opened = shadowOf(unread).getNextStartedActivity();
        assertEquals(WrkReportDetailsActivity.class, classOf(opened));
        assertEquals(sid, opened.getLongExtra("extra_wrkreport_sid", 0));
    }

    // ---------------------------------------------------------------- steps

    /** A daily report of the logged-in person, sent as the create screen sends it (that screen is the work report job's). */
    private static long submitReport(final String content) throws Exception {
        final WrkReport report = new WrkReport();
        report.content = content;
        report.reportType = WrkReport.ReportType.DAILY;
        report.reportDate = System.currentTimeMillis();
        report.dataType = WrkReport.ReportDataType.NORMAL;
        report.createdBy = String.valueOf(MoaApplication.getInstance2().getCurrentUserId());
        report.createdTime = System.currentTimeMillis();
        report.departId = 3002; // 销售部, whose owner 李四 reads its reports
        new Thread(() -> WrkReportService.submit(report, null)).start();
        return waitFor("the report was not stored", () -> {
            for (PB_WorkReport r : WorkReportHandlers.reports(server.store())) {
                if (content.equals(r.content)) {
                    return r.work_report_id;
                }
            }
            return null;
        });
    }

    /** A text comment on the report as CommentFragment.onSend makes it. */
    private static Reply reply(long sid, String text) {
        MoaApplication app = MoaApplication.getInstance2();
        Reply reply = new Reply();
        reply.setModule(Reply.ReplyModule.WORK_REPORT);
        reply.setType(Reply.ReplyKind.TXT);
        reply.setNotificationId(sid);
        reply.setSubUid(app.getCurrentUserId());
        Reply.ContentJsonData content = new Reply.ContentJsonData();
        content.text = text;
        reply.setContextJsonData(content);
        reply.setCreatedBy(String.valueOf(app.getCurrentUserId()));
        reply.setCreateByDid(app.getCurrentDid());
        reply.setCreatedTime(System.currentTimeMillis());
        return reply;
    }

    private static ReplyDeleteItem item(long sid, long rid) {
        ReplyDeleteItem item = new ReplyDeleteItem();
        item.replySid = rid;
        item.notificationId = sid;
        return item;
    }

    /** The counts the lists ask for (on a thread of their own, as the lists do). */
    private static ReplyCount counts(final long sid) throws Exception {
        Callback.CallbackInfo<?> info = answer(cb -> new Thread(() -> ReplyService.loadReplyCounts(
                Reply.ReplyModule.WORK_REPORT, Collections.singletonList(sid), cb)).start());
        assertFalse("no counts: " + info.errorCode, info.error);
        return (ReplyCount) info.dataList.get(0);
    }

    private static Callback.CallbackInfo<?> answer(Consumer<Callback> call) throws Exception {
        final AtomicReference<Callback.CallbackInfo<?>> got = new AtomicReference<Callback.CallbackInfo<?>>();
        call.accept(new Callback() {
            public <T> void deliver(CallbackInfo<T> info) {
                got.set(info);
            }
        });
        return waitFor("no answer came", got::get);
    }

    private static PB_RpReply stored(long rid) throws Exception {
        for (PB_RpReply r : ReplyHandlers.all(server.store())) {
            if (r.rid == rid) {
                return r;
            }
        }
        return null;
    }

    private static WrkReportDetailsActivity openReport(Activity main, long sid) {
        AppRouter.WorkReportIntents.startWrkReportDetails(main, sid, false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the report route opened nothing", intent);
        assertEquals(WrkReportDetailsActivity.class, classOf(intent));
        WrkReportDetailsActivity details = Robolectric.buildActivity(WrkReportDetailsActivity.class, intent).setup().get();
        idle();
        return details;
    }

    private static PB_RpReply comment(long sid) throws Exception {
        for (PB_RpReply r : ReplyHandlers.all(server.store())) {
            if (r.module == PB_RpModule.WORKREPORT && r.subid == sid && r.type == PB_RpReply.PB_Type.TXT) {
                return r;
            }
        }
        return null;
    }

    /** Whether a row of the screen's list, made as the list makes it, shows the text. */
    private static boolean lists(Activity screen, String text) {
        ListView list = find(screen.getWindow().getDecorView());
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (hasText(adapter.getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether one row of the screen's list shows the text and the name (the name row may pad it). */
    private static boolean rowShows(Activity screen, String text, String name) {
        ListView list = find(screen.getWindow().getDecorView());
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder shown = new StringBuilder();
            texts(row, shown);
            if (hasText(row, text) && shown.toString().replace(" ", "").contains("[" + name + "]")) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the view and its children, each in brackets. */
    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
