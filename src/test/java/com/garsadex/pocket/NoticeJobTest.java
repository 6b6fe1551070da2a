/*
 * Drives the notice module's screens under Robolectric against a local MoaServer loaded from a
 * JSON fixture, logging in by phone and password as users 20001, 20002 and 20003. Each step
 * captures the intent a screen started, builds the next activity from it, or hands back a result
 * or new intent to imitate the screen that would have answered. Progress is confirmed by polling
 * with waitFor, either the server's store (NoticeHandlers, AclHandlers, workflow records) or the
 * app's own views and DAOs. The three tests share one server for the whole class, so notices,
 * grants and purchases one test stores remain visible to the tests that run after it.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.AclHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.NoticeHandlers;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.main.activity.UriJumpHandler;
import com.garsadex.pocket.mine.activity.UnModifyHintActivity;
import com.garsadex.pocket.notify.activity.MyFavoriteActivity;
import com.garsadex.pocket.notify.activity.NotifyAddVoteActivity;
import com.garsadex.pocket.notify.activity.NotifyAnalysisActivity;
import com.garsadex.pocket.notify.activity.NotifyVoteAnalysisActivity;
import com.garsadex.pocket.notify.activity.NotifyContentActivity;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.notify.activity.NotifyNewAndEditActivity;
import com.garsadex.pocket.notify.activity.NotifyOwnSendContentListActivity;
import com.garsadex.pocket.notify.activity.PrivilegeManageActivity;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.protobuf.PB_Notification;
import com.garsadex.pocket.protobuf.PB_NotifyUserAction;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.store.activity.CommonStoreDetailActivity;
import com.garsadex.pocket.store.activity.StoreMainListActivity;
import com.garsadex.pocket.store.activity.controller.NotifyRemindStoreController;
import com.garsadex.pocket.uin.common.DirectSingleSelectActivity;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AddressBookJobTest.laidOut;
import static com.garsadex.pocket.AddressBookJobTest.shows;
import static com.garsadex.pocket.AddressBookJobTest.tapRow;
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
 * The notice job: 张三 opens 公告 the way the app routes to it ("notify"), taps add; the app asks
 * whether he may write notices, opens the receiver chooser, which returns 李四 and 王五; he writes the
 * notice in the editor, adds a vote (聚餐地点, three options) and taps finish: the stand-in keeps it,
 * with the vote, for both. 李四 logs in, opens 公告, sees it and opens it: the detail shows it and it is marked read
 * on the server and in the app's store, for 李四 only. 李四, holding no grant to write notices, is told so when he taps add.
 * 王五 opens it and votes on its detail; 张三's detail opens 统计 and from it 投票详情, which count his vote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class NoticeJobTest {
    /**
     * Shared by every test in the class; it stays null if startServer fails, which is why
     * stopServer checks it.
     */
    private static MoaServer server;

    /**
     * Port 0 lets the operating system pick a free port; server.port() reports the bound one, and
     * it is published in moa.server before any test logs in.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The fixture is read as UTF-8 explicitly, so its Chinese names decode the same whatever
        // the platform's default charset is.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    /**
     * Runs once after all tests; closing the server and clearing the property keeps this class's
     * address from leaking into later test classes.
     */
    @AfterClass
    public static void stopServer() {
        // When startup failed the property was never set, so both steps are skipped together.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    /**
     * One long flow: publish with a vote, read and mark read, favourite, grant check, voting, then
     * the publisher's statistics and 我发布的 list.
     */
    @Test
    public void zhangsanPublishesANoticeThatLisiReadsAndWangwuVotesOn() throws Exception {
        // The nanoTime suffix makes the title unique, so searches of the server's notices and of
        // list rows match only this run's notice and not one left by another test.
        final String title = "国庆放假通知 " + System.nanoTime();
        // The content carries its own suffix because some lists below are searched by content and
        // others by title.
        final String content = "十月一日至七日放假，八日正常上班。" + System.nanoTime();

        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // The controller is kept, not just the activity, so a new intent can be delivered to the
        // list later to imitate the chooser's answer.
        ActivityController<NotifyContentListActivity> notices = openNotices(main);
        final NotifyContentListActivity list = notices.get();

        // add: he may write notices (the module list from the stand-in), the receiver chooser opens
        list.findViewById(R.id.view_title_right).performClick();
        // waitFor keeps calling until a non-null value comes back; the chooser starts only after
        // the app has decided he may write, which can come after the click returns.
        Intent chooser = waitFor("add opened no receiver chooser", () -> shadowOf(list).getNextStartedActivity());
        assertEquals(CommonChooseActivity.class, classOf(chooser));
        // Contacts are loaded on their own thread; the two waitFor calls that follow poll the
        // contact DAO until each contact is stored and return it.
        new Thread(() -> ContactService.loadContacts(Arrays.asList(20002L, 20003L))).start();
        Contact lisiContact = waitFor("李四 is not known", () -> ContactDaoImpl.INSTANCE.getContact(20002L));
        Contact wangContact = waitFor("王五 is not known", () -> ContactDaoImpl.INSTANCE.getContact(20003L));
        // These three steps stand in for the chooser's answer: the selection goes into the app's
        // roster chooser, pending groups are cleared so only the two contacts count, and the list
        // receives the new intent that makes it start the editor.
        MoaApplication.getInstance2().getRosterChooser().setSelected(Arrays.asList(lisiContact, wangContact));
        MoaApplication.getInstance2().getPendingGroups().clear();
        // has_choose_type 1 goes with this intent; the assertions below confirm that the editor is
        // what it starts.
        notices.newIntent(new Intent(list, NotifyContentListActivity.class).putExtra("has_choose_type", 1));
        // The editor is started for result, so its intent is read from the for-result queue and
        // not the plain one.
        Intent editorIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(NotifyNewAndEditActivity.class, classOf(editorIntent));

        // the editor: title, content, a vote (its form: subject and two options), finish; the
        // stand-in keeps the vote and the notice holding it for 李四
        NotifyNewAndEditActivity editor = Robolectric.buildActivity(NotifyNewAndEditActivity.class, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.title_input)).setText(title);
        ((EditText) editor.findViewById(R.id.edittxt_input_content)).setText(content);
        // The vote form is also started for result; its answer is handed back to the editor at the
        // receiveResult call below.
        editor.findViewById(R.id.fl_has_vote).performClick();
        Intent voteIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(NotifyAddVoteActivity.class, classOf(voteIntent));
        // Declared final because the lambda that waits for it to finish captures it.
        final NotifyAddVoteActivity voteForm = Robolectric.buildActivity(NotifyAddVoteActivity.class, voteIntent).setup().get();
        ((TextEditableForm) voteForm.findViewById(R.id.form_desc)).setValue("聚餐地点");
        ViewGroup options = (ViewGroup) voteForm.findViewById(R.id.linear_notice_add_vote_content);
        // Taps add until there are three option rows; with the two rows the form starts with, that
        // is one tap.
        while (options.getChildCount() < 3) {
            voteForm.findViewById(R.id.linear_add_vote).performClick();
        }
        ((EditText) options.getChildAt(0).findViewById(R.id.editTxt_vote_item_description)).setText("食堂");
        ((EditText) options.getChildAt(1).findViewById(R.id.editTxt_vote_item_description)).setText("火锅店");
        ((EditText) options.getChildAt(2).findViewById(R.id.editTxt_vote_item_description)).setText("烤鸭店");
        // Finishing sends the vote to the server; the form closes only after the id comes back,
        // hence the wait on isFinishing.
        voteForm.findViewById(R.id.view_title_right).performClick();
        waitFor("the vote form did not close", () -> voteForm.isFinishing() ? true : null);
        Intent vote = shadowOf(voteForm).getResultIntent();
        // 0 is the default for a missing extra, so the following check also fails when no id was
        // returned at all.
        long voteId = vote.getLongExtra("voteId", 0);
        assertTrue("the stand-in gave the vote no id", voteId > 0);
        // Passing the form's result to the editor attaches the vote id to the notice it will
        // publish.
        shadowOf(editor).receiveResult(voteIntent, Activity.RESULT_OK, vote);
        editor.findViewById(R.id.view_title_right).performClick();
        // Polls every notice in the server's store for the unique title, returning null until the
        // publish has arrived.
        final PB_Notification stored = waitFor("the stand-in kept no notice", () -> {
            for (PB_Notification n : NoticeHandlers.notices(server.store())) {
                if (title.equals(n.title)) {
                    return n;
                }
            }
            return null;
        });
        // Long.valueOf is needed because uid is a boxed Long; an int literal would box to Integer
        // and never be equal.
        assertEquals(Long.valueOf(20001), stored.uid);
        // The long literals make a List<Long>, matching pub_uids element by element and in the
        // order the chooser returned them.
        assertEquals(Arrays.asList(20002L, 20003L), stored.pub_uids);
        // Exactly one vote, the one the form created; a second or missing id fails the equality.
        assertEquals(Collections.singletonList(voteId), stored.votes);
        // The server-side notice id is used from here on for server actions, the local DAO and the
        // detail intents.
        final long nid = stored.nid;
        // the editor opens the published notice's detail by its id
        Intent published = waitFor("the editor opened no detail", () -> started(editor, NotifyContentActivity.class));
        // -1 as the default separates a missing serverid extra from any real id.
        assertEquals(nid, published.getLongExtra("serverid", -1));

        // 李四 logs in and reads it
        MoaApplication.getInstance2().logout();
        // main now refers to the second user's main screen; the first user's screens are simply
        // abandoned.
        main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("李四's main screen did not open", main);
        // The first user's list is not reused, because reading must happen under the second user's
        // login.
        final NotifyContentListActivity lisi = openNotices(main).get();
        final ListView listView = listView(lisi);
        // row returns -1 when the content is absent; the callable turns that into null so waitFor
        // keeps polling, and otherwise yields the position.
        int position = waitFor("李四's notice list does not show the notice", new Callable<Integer>() {
            public Integer call() {
                int p = row(listView, content);
                return p >= 0 ? p : null;
            }
        });
        // The row was found by content; its title view is checked on its own, on a row freshly
        // inflated by passing null as the convertView.
        assertEquals("李四's row does not show the title", title, ((TextView) listView.getAdapter()
                .getView(position, null, listView).findViewById(R.id.notify_item_title)).getText().toString());
        // Before opening, the server either has no action record for (nid, 20002) or one whose
        // read is not TRUE.
        PB_NotifyUserAction before = NoticeHandlers.action(server.store(), nid, 20002L);
        // Boolean.TRUE.equals treats a null read flag as unread, so a record without the field
        // passes.
        assertTrue("the notice was read before it was opened", before == null || !Boolean.TRUE.equals(before.read));

        // A freshly inflated row is passed as the clicked view; the list starts the detail for
        // result.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position,
                listView.getAdapter().getItemId(position));
        // Read from the for-result queue, since the list starts the detail that way.
        Intent detailIntent = shadowOf(lisi).getNextStartedActivityForResult().intent;
        assertEquals(NotifyContentActivity.class, classOf(detailIntent));
        assertEquals(nid, detailIntent.getLongExtra("serverid", -1));
        // Built from the exact intent the list started, so it carries serverid equal to nid.
        final NotifyContentActivity detail = Robolectric.buildActivity(NotifyContentActivity.class, detailIntent).setup().get();
        // text returns an empty string when the view is missing or is not a TextView, so the
        // condition just stays false until the detail is filled.
        waitFor("the detail does not show the notice", new Callable<Boolean>() {
            public Boolean call() {
                return title.equals(text(detail, R.id.txt_notify_title))
                        && text(detail, R.id.txt_notify_content).contains("十月一日") ? true : null;
            }
        });

        // Opening the detail must reach the server: polls the action for (nid, 20002) until read
        // is TRUE.
        PB_NotifyUserAction read = waitFor("the notice was not marked read on the server", new Callable<PB_NotifyUserAction>() {
            public PB_NotifyUserAction call() throws Exception {
                PB_NotifyUserAction a = NoticeHandlers.action(server.store(), nid, 20002L);
                return a != null && Boolean.TRUE.equals(a.read) ? a : null;
            }
        });
        assertTrue(read.read);
        // The local copy looked up by the same nid must be read too; a missing row returns null
        // and polling goes on.
        waitFor("the app's store does not hold it as read", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Notification n = NotificationDaoImpl.instance.queryById(nid);
                return n != null && n.isRead() ? true : null;
            }
        });
        // The publisher, 20001, must have no read mark, so the mark went only to the reader who
        // opened it.
        PB_NotifyUserAction zhangsan = NoticeHandlers.action(server.store(), nid, 20001L);
        assertFalse("the read mark went to another receiver", zhangsan != null && Boolean.TRUE.equals(zhangsan.read));

        // 收藏: a long press on the notice, 收藏; the stand-in keeps it for 李四, 我的收藏 lists it
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getAdapter().getView(position, null, listView),
                position, listView.getAdapter().getItemId(position));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(0).performClick();
        // Polls until the server's action for (nid, 20002) has archive set to TRUE.
        waitFor("the stand-in did not keep the favourite", () -> {
            PB_NotifyUserAction a = NoticeHandlers.action(server.store(), nid, 20002L);
            return a != null && Boolean.TRUE.equals(a.archive) ? true : null;
        });
        // 我的收藏 lists what the app keeps: the answer (kept in the app) shows 归档成功 first
        waitFor("the list does not say the notice is kept", () -> AppStartTest.dialogShows(lisi.getString(R.string.archive_sucess)) ? true : null);
        // A local copy is needed because main was reassigned above, so the lambdas below may not
        // capture it.
        final Activity mine = main;
        ((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Runs pending main-looper work after the pager switches to page 3 without animation, so
        // that page's views exist before they are tapped.
        idle();
        mine.findViewById(R.id.favorite_item).performClick();
        // Polls until the tap has started a screen, then checks that it is 我的收藏.
        Intent favourites = waitFor("我的收藏 did not open", () -> shadowOf(mine).getNextStartedActivity());
        assertEquals(MyFavoriteActivity.class, classOf(favourites));
        // The favourites screen's list is found under its pull-to-refresh container, like the
        // notice lists.
        final ListView kept = listView(Robolectric.buildActivity(MyFavoriteActivity.class, favourites).setup().get());
        // 我的收藏 is matched by title, polled until the kept notice appears.
        waitFor("我的收藏 does not list the notice", () -> row(kept, title) >= 0 ? true : null);

        // the rule: 李四 holds no notice grant, so add tells him he may not write notices
        lisi.findViewById(R.id.view_title_right).performClick();
        // started returns null until the hint screen has been launched, so this polls until the
        // grant check answers.
        waitFor("add opened no hint for 李四", () -> started(lisi, UnModifyHintActivity.class));

        // 王五's detail shows the vote; he picks 火锅店 and submits; the stand-in keeps his choice
        MoaApplication.getInstance2().logout();
        // Logs in as 20003 and opens the notice list in one chain.
        final NotifyContentListActivity wang = openNotices(logIn(openLogin(), "13800000003", "ww123456")).get();
        final ListView wangList = listView(wang);
        // row runs twice per poll: once to test for a match, once to return the position.
        int at = waitFor("王五's notice list does not show the notice", () -> row(wangList, content) >= 0 ? row(wangList, content) : null);
        // The click starts the detail for result, which is taken from the for-result queue on the
        // next line.
        wangList.performItemClick(wangList.getAdapter().getView(at, null, wangList), at, wangList.getAdapter().getItemId(at));
        final NotifyContentActivity wangDetail = Robolectric.buildActivity(NotifyContentActivity.class,
                shadowOf(wang).getNextStartedActivityForResult().intent).setup().get();
        // The vote widget holds the subject, the options and the submit button.
        final View voteView = wangDetail.findViewById(R.id.choice_notify_vote);
        // find needs an exact text match and returns null until the options have loaded.
        waitFor("王五's detail does not show the vote", () -> find(voteView, "火锅店"));
        // The vote's subject must also be on the detail.
        assertTrue(shows(wangDetail, "聚餐地点"));
        ((ViewGroup) voteView.findViewById(R.id.layout_choice_content)).getChildAt(1).performClick();
        // The option at child index 1 was just picked; it is the second one typed into the form,
        // 火锅店. Submit sends that choice.
        voteView.findViewById(R.id.btn_choice_submit).performClick();
        // Polls the server's action for (nid, 20003) until its vote flag is TRUE.
        waitFor("the stand-in did not keep 王五's vote", () -> {
            PB_NotifyUserAction a = NoticeHandlers.action(server.store(), nid, 20003L);
            return a != null && Boolean.TRUE.equals(a.vote) ? true : null;
        });
        // After voting, the detail shows the 您的选择 label and still the chosen option's text.
        waitFor("the detail does not show his choice", () -> shows(wangDetail, "您的选择") && find(voteView, "火锅店") != null ? true : null);

        // 张三's detail (the one the editor opened): 统计 counts 王五's vote and 李四 not voted, 投票详情 too
        MoaApplication.getInstance2().logout();
        // Back to the publisher; statistics are his to see.
        Activity zhang = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(zhang);
        // Rebuilt from the intent the editor started, so this detail has serverid equal to nid.
        final NotifyContentActivity own = Robolectric.buildActivity(NotifyContentActivity.class, published).setup().get();
        // The title's right button is polled until it is visible, which this flow expects only for
        // the publisher.
        View statistics = waitFor("统计 does not show for the publisher", () -> {
            View v = own.findViewById(R.id.view_title_right);
            return v != null && v.getVisibility() == View.VISIBLE ? v : null;
        });
        statistics.performClick();
        // started pulls the analysis intent from the publisher's detail.
        final Activity analysis = Robolectric.buildActivity(NotifyAnalysisActivity.class,
                started(own, NotifyAnalysisActivity.class)).setup().get();
        // With two receivers and one vote: one vote for 火锅店 is 1 of 1 votes cast, 100, and one
        // voter out of two receivers is 50. The strings stop before the percent so the format
        // after the number does not matter.
        waitFor("统计 does not count the vote", () -> shows(analysis, "火锅店") && shows(analysis, "1票（100")
                && shows(analysis, "1人（50") ? true : null);
        // Tapping the vote's title in the statistics opens the per-vote details.
        analysis.findViewById(R.id.form_item_vote_title).performClick();
        final Activity voteAnalysis = Robolectric.buildActivity(NotifyVoteAnalysisActivity.class,
                started(analysis, NotifyVoteAnalysisActivity.class)).setup().get();
        // The per-vote screen must show the subject and the same counts.
        waitFor("投票详情 does not count the vote", () -> shows(voteAnalysis, "聚餐地点")
                && shows(voteAnalysis, "1票（100") && shows(voteAnalysis, "1人（50") ? true : null);

        // 我发布的 (from 公告's header) lists his notice by its title; tapped, its detail shows title and text
        final NotifyContentListActivity zhangList = openNotices(zhang).get();
        // The 我发布的 entry in the list header is polled until it is actually shown.
        View sent = waitFor("我发布的 does not show", () -> {
            View v = zhangList.findViewById(R.id.rl_own_send);
            return v.isShown() ? v : null;
        });
        // Tapping it starts the screen of the publisher's own notices, taken next through started.
        sent.performClick();
        final NotifyOwnSendContentListActivity sentScreen = Robolectric.buildActivity(NotifyOwnSendContentListActivity.class,
                started(zhangList, NotifyOwnSendContentListActivity.class)).setup().get();
        // That screen's list is also found under its pull-to-refresh container.
        final ListView sentList = listView(sentScreen);
        // This list is searched by title; row runs twice, once to test and once for the position.
        int sentAt = waitFor("我发布的 does not list the notice by its title", () -> row(sentList, title) >= 0 ? row(sentList, title) : null);
        // Opening the row must start the notice's detail, which started then picks out.
        sentList.performItemClick(sentList.getAdapter().getView(sentAt, null, sentList), sentAt, sentList.getAdapter().getItemId(sentAt));
        final NotifyContentActivity sentDetail = Robolectric.buildActivity(NotifyContentActivity.class,
                started(sentScreen, NotifyContentActivity.class)).setup().get();
        // Title equal and content containing the text's opening: the same check as the reader's
        // detail.
        waitFor("the sent notice's detail does not show it", () -> title.equals(text(sentDetail, R.id.txt_notify_title))
                && text(sentDetail, R.id.txt_notify_content).contains("十月一日") ? true : null);
        // Drains pending main-looper work before the test ends.
        idle();
    }

    /**
     * 公告管理 -> 发布公告: 张三 adds 李四 and 王五 through 添加成员 and the chooser, then removes 李四
     * (移除成员); the stand-in keeps whom it grants. 王五 may then write a notice (add opens the
     * receiver chooser); 李四, removed, is told she may not.
     */
    @Test
    public void publishersAddedInManagementMayWriteAndOneRemovedMayNot() throws Exception {
        // The management entry is looked for as user 20001, who already manages notice publishers
        // in the fixture data.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        // A new list activity for this test; nothing from the first test's screens is reused.
        NotifyContentListActivity list = openNotices(main).get();
        // view_title_right2 is polled until visible, since it may appear only once the app knows
        // his rights.
        View manage = waitFor("公告管理 does not show", () -> {
            View v = list.findViewById(R.id.view_title_right2);
            return v.getVisibility() == View.VISIBLE ? v : null;
        });
        // Opens the publisher management screen with a plain start, not for result.
        manage.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PrivilegeManageActivity.class, classOf(intent));
        // The controller is kept so the chooser's answer can later be delivered to this screen as
        // a new intent.
        ActivityController<PrivilegeManageActivity> controller = Robolectric.buildActivity(PrivilegeManageActivity.class, intent).setup();
        PrivilegeManageActivity publishers = controller.get();
        // The screen's list uses the platform's android.R.id.list id.
        final ListView rows = (ListView) publishers.findViewById(android.R.id.list);
        // Until the list shows 20001, the management screen has not loaded its members.
        waitFor("the publishers do not show 张三", () -> row(rows, "张三") >= 0 ? true : null);

        // 添加成员: the chooser returns 李四 and 王五
        publishers.findViewById(R.id.view_title_right).performClick();
        // menuItem reads the popup opened by the title button and returns its entry with the exact
        // text.
        menuItem(publishers, "添加成员").performClick();
        // Only the class of the chooser is checked; its answer is imitated below as in the first
        // test.
        assertEquals(CommonChooseActivity.class, classOf(shadowOf(publishers).getNextStartedActivity()));
        // As in the first test: load both contacts off the test thread, wait until the DAO holds
        // each, then place them in the roster chooser.
        new Thread(() -> ContactService.loadContacts(Arrays.asList(20002L, 20003L))).start();
        Contact lisi = waitFor("李四 is not known", () -> ContactDaoImpl.INSTANCE.getContact(20002L));
        Contact wangwu = waitFor("王五 is not known", () -> ContactDaoImpl.INSTANCE.getContact(20003L));
        MoaApplication.getInstance2().getRosterChooser().setSelected(Arrays.asList(lisi, wangwu));
        // Delivering has_choose_type 1 to the management screen is what makes it send the grant
        // for both chosen users.
        controller.newIntent(new Intent(publishers, PrivilegeManageActivity.class).putExtra("has_choose_type", 1));
        // Polls the server until module 1 is among the modules granted to both 20002 and 20003.
        waitFor("the stand-in did not grant both", () -> AclHandlers.modules(server.store(), 20002).contains(1)
                && AclHandlers.modules(server.store(), 20003).contains(1) ? true : null);
        // The list must then show both added members.
        waitFor("the publishers do not show both", () -> row(rows, "李四") >= 0 && row(rows, "王五") >= 0 ? true : null);

        // 移除成员, then 李四's delete button
        publishers.findViewById(R.id.view_title_right).performClick();
        // Switching to 移除成员 puts the list in its deleting mode.
        menuItem(publishers, "移除成员").performClick();
        // The preceding wait proved the row exists, so the position here is not -1.
        int position = row(rows, "李四");
        // The delete button is clicked on a freshly inflated view of that row.
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.privilege_member_delete).performClick();
        // isEmpty requires every module granted to 20002 to be gone, not only module 1.
        waitFor("the stand-in did not take 李四's grant", () -> AclHandlers.modules(server.store(), 20002).isEmpty() ? true : null);
        // The management list must drop the removed member too.
        waitFor("the publishers still show 李四", () -> row(rows, "李四") < 0 ? true : null);

        // 王五 may write a notice: add opens the receiver chooser
        MoaApplication.getInstance2().logout();
        // As 20003, now granted, tapping add must start the receiver chooser.
        NotifyContentListActivity wang = openNotices(logIn(openLogin(), "13800000003", "ww123456")).get();
        wang.findViewById(R.id.view_title_right).performClick();
        // started returns null until the chooser is launched, so this polls for it.
        waitFor("add opened no receiver chooser for 王五", () -> started(wang, CommonChooseActivity.class));

        // 李四, removed, may not
        MoaApplication.getInstance2().logout();
        // As 20002, whose grant was removed, the same tap must lead to the hint screen instead.
        NotifyContentListActivity li = openNotices(logIn(openLogin(), "13800000002", "ls123456")).get();
        li.findViewById(R.id.view_title_right).performClick();
        waitFor("add opened no hint for 李四", () -> started(li, UnModifyHintActivity.class));
        // Drains pending main-looper work before the test ends.
        idle();
    }

    /**
     * 未读通知重复提醒, once the company bought it (the test's own call, as the store would on payment):
     * 张三 opens it in the store, taps 提醒时间 and picks 提前2分钟提醒; the stand-in keeps the interval
     * and the detail shows it.
     */
    @Test
    public void theUnreadRemindIntervalIsSetFromTheStore() throws Exception {
        // The purchase is recorded in the server's store before login, so every request the app
        // makes after logging in already sees it as bought.
        server.store().markBought("unreadNotifyRepeatRemind");
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        // The store's product list is reached through the app's router, and its intent is read
        // from the main screen.
        AppRouter.StoreIntents.startStoreMainList(main);
        StoreMainListActivity store = Robolectric.buildActivity(StoreMainListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The store screen has no pull-to-refresh container here, so the list is looked for in the
        // whole decor view.
        ListView products = listView(store.getWindow().getDecorView());
        // Polls until the product row is present; row runs twice, once to test and once to return
        // the position.
        int at = waitFor("the store does not list it", () -> row(products, "未读通知重复提醒") >= 0 ? row(products, "未读通知重复提醒") : null);
        // Passes null as the clicked view; only the position and id go with the click.
        products.performItemClick(null, at, products.getAdapter().getItemId(at));
        // The click must have started the product's detail; started picks it from the queue.
        Intent detailIntent = started(store, CommonStoreDetailActivity.class);
        CommonStoreDetailActivity detail = Robolectric.buildActivity(CommonStoreDetailActivity.class, detailIntent).setup().get();
        // Each poll first runs the main looper for 100 ms so delayed posts run, then looks for
        // second_item, the 提醒时间 row, until it is shown.
        waitFor("the detail shows no 提醒时间", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            View v = laidOut(detail).findViewById(R.id.second_item);
            return v.isShown() ? v : null;
        }).performClick();
        // The interval picker is started for result; its intent comes from that queue.
        Intent pickIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        DirectSingleSelectActivity pick = Robolectric.buildActivity(DirectSingleSelectActivity.class, pickIntent).setup().get();
        // tapRow picks the entry with the text 提前2分钟提醒.
        tapRow(pick, "提前2分钟提醒");
        // The picker closes once the choice is made; polled with isFinishing.
        waitFor("the picker did not close", () -> pick.isFinishing() ? true : null);
        // The server's first notifyinterval record must hold twice
        // NotifyRemindStoreController.defaultInterval, the interval for the 2-minute option.
        assertEquals(2 * NotifyRemindStoreController.defaultInterval,
                server.store().workflowRecords("notifyinterval").get(0).getAsJsonObject().get("interval").getAsLong());
        // Hands the picker's result to the detail so it can show the chosen entry.
        shadowOf(detail).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The detail must then show the option's own text.
        assertTrue("the detail does not show the interval", shows(detail, "提前2分钟提醒"));
    }

    /** The title menu's item with the text. */
    private static View menuItem(PrivilegeManageActivity activity, String text) throws Exception {
        // popupMenu is a private field declared on BasePrivilegeActivity, so it is looked up on
        // that class and not on the activity's runtime class.
        java.lang.reflect.Field f = com.garsadex.pocket.notify.activity.BasePrivilegeActivity.class.getDeclaredField("popupMenu");
        // Needed because the field is private; without it the get below throws
        // IllegalAccessException.
        f.setAccessible(true);
        android.widget.PopupWindow menu = (android.widget.PopupWindow) f.get(activity);
        // The popup must be open, meaning the title button's tap really opened the menu.
        assertTrue("the title menu did not show", menu.isShowing());
        // Searches the menu's content view for the entry whose whole text is equal.
        return find(menu.getContentView(), text);
    }

    /**
     * Depth-first search for the first TextView, in child order, whose entire text equals the
     * given one; unlike contains, a substring does not count.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test in the loop's condition ends it at once for views that have no
        // children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The next started screen of that class; the screens started before it are passed over. */
    static Intent started(Activity a, Class<? extends Activity> screen) {
        // Each getNextStartedActivity call takes one intent off the activity's queue, so skipped
        // intents are gone for later calls; it returns null when the queue is empty, which lets
        // waitFor retry.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (screen.equals(classOf(i))) {
                return i;
            }
        }
        return null;
    }

    /** 公告 the way the app routes to it. */
    private static ActivityController<NotifyContentListActivity> openNotices(Activity main) {
        // Opens 公告 through the app's own route name, as its links do, and not by naming the
        // activity.
        UriJumpHandler.jumpTo(main, "notify");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the notify route opened nothing", intent);
        assertEquals(NotifyContentListActivity.class, classOf(intent));
        // setup takes the list through create, start and resume before it is returned.
        return Robolectric.buildActivity(NotifyContentListActivity.class, intent).setup();
    }

    // ---------------------------------------------------------------- helpers

    private static String text(Activity activity, int id) {
        // Yields an empty string, never null, when the id is missing or is not a TextView.
        View v = activity.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /**
     * Returns the first position whose row holds the text as a substring, or -1, also when there
     * is no adapter. Each row is inflated anew with a null convertView, so adapter data count even
     * when they are not on screen.
     */
    static int row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v != null && contains(v, text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first over a view and its descendants; true as soon as any TextView's text contains
     * the given string.
     */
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

    /**
     * Returns the first ListView in depth-first order, the view itself if it is one, or null when
     * there is none.
     */
    static ListView listView(View v) {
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

    /**
     * Looks only under pullrefresh_swipe_container; a screen without it gives null, as
     * listView(null) fails the instanceof checks and returns null.
     */
    private static ListView listView(Activity activity) {
        return listView(activity.findViewById(R.id.pullrefresh_swipe_container));
    }
}
