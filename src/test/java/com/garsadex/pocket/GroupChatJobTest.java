package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.GroupChatHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.IM.activity.ImListConverter;
import com.garsadex.pocket.IM.activity.discuss.DiscussListActivity;
import com.garsadex.pocket.IM.activity.groupchat.GroupChatGridActivity;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.team.TeamDetailActivity;
import com.garsadex.pocket.roster.activity.team.create.CreateModifyTeamActivity;
import com.garsadex.pocket.roster.activity.team.show.ShowTeamActivity;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sync.service.SyncTableService;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.garsadex.pocket.AddressBookJobTest.laidOut;
import static com.garsadex.pocket.AddressBookJobTest.waitFor;
import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.crash;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The group chat job: 张三 makes a chat group with 李四 and 王五 through 新建群组, its chat opens, he sends
 * it texts, each shown in the group's row of his 消息 list, the team's detail and its member grid show; 李四
 * logs in, sees the texts unread and reads them, a later text then unread alone; 王五, who had read the group on
 * his other phone, logs in on this one: his row counts only the text after his read mark, after its sender's name,
 * and takes the next text live.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class GroupChatJobTest {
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

    /**
     * 张三 opens the address book's group entry, taps 新建群组, names the group, chooses 李四 and 王五 in the
     * chooser (the company, 销售部, 确认), finishes; the intent of the new group's chat that the screen starts.
     */
    private static Intent createOnScreen(LaunchActivity main, String name) throws Exception {
        ShowTeamActivity teams = openTeams(main);
        teams.findViewById(R.id.view_title_right).performClick();
        ActivityController<CreateModifyTeamActivity> creating = Robolectric.buildActivity(CreateModifyTeamActivity.class,
                shadowOf(teams).getNextStartedActivity()).setup();
        final CreateModifyTeamActivity create = creating.get();
        AppStartTest.idle();
        ((EditText) create.findViewById(R.id.name)).setText(name);
        create.findViewById(R.id.stepTitleView).findViewById(R.id.view_title_right).performClick();
        AppStartTest.idle();
        // the chooser: the company, its 销售部, tick 李四 and 王五, 确认
        create.findViewById(R.id.team_select_contact).performClick();
        Intent in = shadowOf(create).getNextStartedActivity();
        assertEquals(CommonChooseActivity.class, classOf(in));
        final Activity chooser = Robolectric.buildActivity(CommonChooseActivity.class, in).setup().get();
        assertTrue("the chooser does not show the company", waitFor(() -> AddressBookJobTest.shows(chooser, "示例贸易有限公司")));
        AddressBookJobTest.tapRow(chooser, "示例贸易有限公司");
        in = shadowOf(chooser).getNextStartedActivity();
        final Activity members = Robolectric.buildActivity(classOf(in), in).setup().get();
        assertTrue("the company shows no 销售部", waitFor(() -> AddressBookJobTest.shows(members, "销售部")));
        AddressBookJobTest.tapRow(members, "销售部");
        assertTrue("销售部 does not show 王五", waitFor(() -> AddressBookJobTest.shows(members, "王五")));
        AddressBookJobTest.tapRow(members, "李四");
        AddressBookJobTest.tapRow(members, "王五");
        members.findViewById(R.id.btn_complete).performClick();
        AppStartTest.idle();
        creating.newIntent(shadowOf(members).getNextStartedActivity());
        create.findViewById(R.id.stepTitleView).findViewById(R.id.view_title_right).performClick();
        final AtomicReference<Intent> next = new AtomicReference<Intent>();
        assertTrue("the new group's chat did not open", waitFor(() -> {
            AppStartTest.idle();
            next.compareAndSet(null, shadowOf(create).getNextStartedActivity());
            return next.get() != null;
        }));
        assertEquals(MoaChatActivity.class, classOf(next.get()));
        return next.get();
    }

    /** The address book's group entry: the group list. */
    private static ShowTeamActivity openTeams(LaunchActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        AppStartTest.idle();
        main.getPagerAdapter().getFragment(1).getView().findViewById(R.id.group_view).performClick();
        AppStartTest.idle();
        return Robolectric.buildActivity(ShowTeamActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    private static Activity openGrid(Activity from, long gid) {
        return Robolectric.buildActivity(GroupChatGridActivity.class,
                new Intent(from, GroupChatGridActivity.class).putExtra("gid", gid)).setup().get();
    }

    @Test
    public void groupIsCreatedItsTextStoredAndAMemberReceivesIt() throws Exception {
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);

        // 张三 makes the group 周会 with 李四 and 王五 on the address book's screens; its chat opens
        final Intent chatIntent = createOnScreen(main, "周会");
        final long gid = ((Group) chatIntent.getParcelableExtra("entity")).serverId;
        assertEquals("周会", GroupChatHandlers.name(server, gid));
        assertEquals(Arrays.asList(20001L, 20002L, 20003L), GroupChatHandlers.members(server, gid));
        assertEquals(20001, GroupChatHandlers.owner(server, gid));

        // the chat with the group: 张三 types and sends; the server stores it for the group, and his 消息
        // list (under the chat) takes the group's row with the text
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
        ActivityController<MoaChatActivity> chatScreen = Robolectric.buildActivity(MoaChatActivity.class, chatIntent).setup();
        MoaChatActivity chat = chatScreen.get();
        ((EditText) chat.findViewById(R.id.edttxt_content)).setText("周五下午三点开会");
        chat.findViewById(R.id.btn_send_content).performClick();
        assertTrue("the server did not store the group's text", waitFor(
                () -> GroupChatHandlers.groupTexts(server, gid).contains("20001: 周五下午三点开会")));
        assertTrue("张三's list has no row of the group with its text", waitFor(() -> named(main, "周五下午三点开会", "周会")));
        // 20 more texts: the first one is on the second page
        for (int i = 0; i < 20; i++) {
            ((EditText) chat.findViewById(R.id.edttxt_content)).setText("议题" + i);
            chat.findViewById(R.id.btn_send_content).performClick();
        }
        assertTrue("the server did not store the texts", waitFor(() -> GroupChatHandlers.groupTexts(server, gid).size() == 21));
        assertTrue("张三's group row does not take his later text", waitFor(() -> named(main, "议题19", "周会")));
        // @ in the input offers the group's members; 李四 picked, the text mentions her
        ((EditText) chat.findViewById(R.id.edttxt_content)).setText("@");
        ((EditText) chat.findViewById(R.id.edttxt_content)).setSelection(1);
        ShadowActivity.IntentForResult at = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("@ offered no members", at);
        final Activity pick = Robolectric.buildActivity(classOf(at.intent), at.intent).setup().get();
        assertTrue("the members do not show 李四", waitFor(() -> AddressBookJobTest.shows(pick, "李四")));
        AddressBookJobTest.tapRow(pick, "李四");
        shadowOf(chat).receiveResult(at.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ((EditText) chat.findViewById(R.id.edttxt_content)).append("记得带报表");
        chat.findViewById(R.id.btn_send_content).performClick();
        assertTrue("the server did not store the mention", waitFor(
                () -> GroupChatHandlers.groupTexts(server, gid).contains("20001: @李四 记得带报表")));

        // the title's team button opens the team's detail screen with its chat-record row
        assertTrue("the chat's title does not name 周会", waitFor(() -> "周会".contentEquals(
                ((TextView) chat.findViewById(R.id.txt_title_center)).getText())));
        chat.findViewById(R.id.imgbtn_title_right).performClick();
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class, classOf(detail));
        final Activity team = Robolectric.buildActivity(TeamDetailActivity.class, detail).setup().get();
        assertTrue("the team's detail does not show", waitFor(() -> hasText(laidOut(team), "周会")));
        assertEquals(View.VISIBLE, team.findViewById(R.id.chat_record).getVisibility());

        // the member grid shows the three members and stops refreshing once they agree with the group
        final Activity grid = openGrid(main, gid);
        assertTrue("the grid does not show 李四 and 王五", waitFor(
                () -> hasText(laidOut(grid), "李四") && hasText(laidOut(grid), "王五")));
        assertEquals(3, new AddMembersTask().getLocalMembers(gid).size());
        assertEquals(3, new GroupService2().getGroup(gid).memberCount);
        assertNull(crash);

        // 李四 logs in, has the group and sees the text in its chat
        chatScreen.pause().stop().destroy();
        MoaApplication.getInstance2().logout();
        final Activity lisi = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("李四 did not reach the main screen", lisi);
        assertTrue("李四 does not have the group", waitFor(() -> new GroupService2().getGroup(gid) != null));
        // her message list has the group's row with its last text, 2 unread; the row opens the group's chat
        assertTrue("李四's message list does not show the group's text as unread", waitFor(
                () -> "22".equals(badge(lisi, "记得带报表"))));
        // she was mentioned: the row says so
        assertTrue("李四's group row does not show 有人@我", waitFor(
                () -> AddressBookJobTest.findText(laidOut(lisi), "[有人@我]") != null));
        AddressBookJobTest.tapRow(lisi, "记得带报表");
        AppStartTest.idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the group's row did not open its chat", opened);
        assertEquals(gid, ((Group) opened.getParcelableExtra("entity")).serverId);
        final ActivityController<MoaChatActivity> lisiChatScreen = Robolectric.buildActivity(MoaChatActivity.class, opened).setup();
        final MoaChatActivity lisiChat = lisiChatScreen.get();
        // the chat shows the latest page; scrolled up, the older messages
        assertTrue("李四 did not receive the group's text", waitFor(() -> chatHolds(lisiChat, "议题19")));
        assertFalse(chatHolds(lisiChat, "周五下午三点开会"));
        ListView list = (ListView) lisiChat.findViewById(android.R.id.list);
        list.setSelection(0);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue("scrolling up shows no older messages", waitFor(() -> chatHolds(lisiChat, "周五下午三点开会")));
        assertTrue("the unread count was not cleared", waitFor(() -> "".equals(badge(lisi, "记得带报表"))));

        // she leaves the chat; 王五 writes: her row counts his text alone, the ones she read stay read
        lisiChatScreen.pause().stop().destroy();
        assertTrue(GroupChatHandlers.postText(server, 20003, gid, "会议室改到三楼") > 0);
        assertTrue("李四's read group row does not count the new text alone", waitFor(() -> "1".equals(badge(lisi, "会议室改到三楼"))));

        // 王五 wrote 会议室改到三楼 on his other phone, so he had read the group up to it; 李四 writes, and he
        // logs in on this phone, new to him: his group row counts her text alone, after her name; it takes
        // 张三's next text live, one more unread, and no other row shows them; so again at his next login
        assertTrue(GroupChatHandlers.postText(server, 20002, gid, "样品明天寄出") > 0);
        MoaApplication.getInstance2().logout();
        final Activity wangwu = logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull("王五 did not reach the main screen", wangwu);
        assertTrue("王五's new phone does not count the text after his read mark alone", waitFor(
                () -> "1".equals(badge(wangwu, "李四:样品明天寄出"))));
        assertTrue(named(wangwu, "样品明天寄出", "周会"));
        assertTrue(GroupChatHandlers.postText(server, 20001, gid, "报表周四前交") > 0);
        assertTrue("王五's group row does not take 张三's text", waitFor(
                () -> named(wangwu, "报表周四前交", "周会") && "2".equals(badge(wangwu, "张三:报表周四前交"))));
        MoaApplication.getInstance2().logout();
        final Activity again = logIn(openLogin(), "13800000003", "ww123456");
        assertTrue("王五's group row differs at his next login", waitFor(
                () -> named(again, "报表周四前交", "周会") && "2".equals(badge(again, "张三:报表周四前交"))));
        assertNull(crash);
    }

    /**
     * The owner of a group made on screen quits through the grid's quit button (confirmed): the
     * server drops him and hands the group on, the group is gone from his groups and his group list, and
     * his later texts in the chat he had open are refused.
     */
    @Test
    public void whoQuitsAGroupCannotSendToIt() throws Exception {
        LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final Intent chatIntent = createOnScreen(main, "临时群");
        final long gid = ((Group) chatIntent.getParcelableExtra("entity")).serverId;
        assertEquals(Arrays.asList(20001L, 20002L, 20003L), GroupChatHandlers.members(server, gid));
        final MoaChatActivity chat = Robolectric.buildActivity(MoaChatActivity.class, chatIntent).setup().get();
        final Activity grid = openGrid(main, gid);
        assertTrue("the grid does not show 李四", waitFor(() -> hasText(laidOut(grid), "李四")));
        AclJobTest.usableRow(grid, "删除并退出").performClick();
        AppStartTest.idle();
        assertTrue("the dialog does not ask to quit", AppStartTest.dialogShows("确定要退出该群聊吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        assertTrue("张三 did not leave the group", waitFor(() -> !GroupChatHandlers.members(server, gid).contains(20001L)));
        assertEquals(Arrays.asList(20002L, 20003L), GroupChatHandlers.members(server, gid));
        assertEquals(20002, GroupChatHandlers.owner(server, gid));
        assertTrue("the main screen did not open after quitting", waitFor(() -> {
            Intent next = shadowOf(grid).getNextStartedActivity();
            return next != null && "quit_group".equals(next.getStringExtra("from_where"));
        }));
        // the group is gone from his groups and from the group list
        assertNull(new GroupService2().getGroup(gid));
        final ShowTeamActivity teams = openTeams(main);
        assertTrue(waitFor(() -> AddressBookJobTest.shows(teams, "已加入")));
        assertFalse("the group list still shows the group he quit", AddressBookJobTest.shows(teams, "临时群"));

        // what he sends to the group now is refused and marked failed
        ((EditText) chat.findViewById(R.id.edttxt_content)).setText("我还在吗");
        chat.findViewById(R.id.btn_send_content).performClick();
        assertTrue("the refused text is not marked failed", waitFor(() -> {
            synchronized (chat.messages) {
                for (IMBaseChatMessage m : chat.messages) {
                    if (m.sendStatus == SendStatus.FAILURE) {
                        return true;
                    }
                }
            }
            return false;
        }));
        assertTrue(GroupChatHandlers.groupTexts(server, gid).isEmpty());
        assertNull(crash);
    }

    /**
     * On a new phone, 李四 opens 项目小组 from her message list after 王五's first text there; his next
     * text (stored under an early row id) shows in the open chat.
     */
    @Test
    public void aNewPhoneShowsTheNextTextOfAGroupInItsOpenChat() throws Exception {
        final Activity lisi = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("李四 did not reach the main screen", lisi);
        assertTrue(GroupChatHandlers.postText(server, 20003, 3003, "明早九点集合") > 0);
        assertTrue("李四's row does not take the first text", waitFor(() -> "1".equals(badge(lisi, "明早九点集合"))));
        AddressBookJobTest.tapRow(lisi, "明早九点集合");
        AppStartTest.idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final MoaChatActivity chat = Robolectric.buildActivity(MoaChatActivity.class, opened).setup().get();
        assertTrue("the chat does not show the first text", waitFor(() -> chatHolds(chat, "明早九点集合")));
        assertTrue(GroupChatHandlers.postText(server, 20003, 3003, "记得带样品") > 0);
        assertTrue("the open chat does not show the next text", waitFor(() -> chatHolds(chat, "记得带样品")));
        // she deletes the first text, so the local ids have a gap; the discuss list, left, keeps the latest one's id
        List<IMGroupChatMessage> stored = GroupChatMessageDaoImpl.instance.queryMessages(3003, 0, 0);
        GroupChatMessageDaoImpl.instance.deleteMessageById(stored.get(0).id);
        Robolectric.buildActivity(DiscussListActivity.class).setup().pause();
        assertEquals(stored.get(stored.size() - 1).id, new SyncTableService().getGroupLastMsgId());
        assertNull(crash);
    }

    /** A discussion group's unread text becomes a list row counting one unread, not the text's server id. */
    @Test
    public void aDiscussionTextRowCountsItUnread() throws Exception {
        assertNotNull("李四 did not reach the main screen", logIn(openLogin(), "13800000002", "ls123456"));
        IMGroupChatMessage msg = new IMGroupChatMessage();
        msg.group = new Group();
        msg.group.serverId = 3003;
        msg.group.name = "项目小组";
        msg.group.type = GroupType.JOB_RELATED;
        msg.from = new Contact();
        msg.from.name = "王五";
        msg.fromServerId = 20003;
        msg.msgServerId = 5021;
        msg.contentType = IMContentType.TXT;
        IMChatContent text = new IMChatContent();
        text.text = "明早九点集合";
        msg.contents.add(text);
        assertEquals(1, new ImListConverter().toListVO(msg).unreadCount);
        msg.isRead = true;
        assertEquals(0, new ImListConverter().toListVO(msg).unreadCount);
        assertNull(crash);
    }

    /** Whether the message list shows part, and each of its rows that shows it names the group. */
    private static boolean named(Activity main, String part, String group) {
        laidOut(main);
        ListView list = (ListView) ((LaunchActivity) main).getPagerAdapter().getFragment(0).getView().findViewById(android.R.id.list);
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AddressBookJobTest.findText(list.getChildAt(i), part) != null) {
                shown = true;
                if (!hasText(list.getChildAt(i), group)) {
                    return false;
                }
            }
        }
        return shown;
    }

    /** The unread badge (R.id.txt_icon) of the message list's row that shows part, "" when none. */
    private static String badge(Activity main, String part) {
        View row = AddressBookJobTest.findText(laidOut(main), part);
        while (row != null && !(row.getParent() instanceof ListView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        TextView icon = row == null ? null : (TextView) row.findViewById(R.id.txt_icon);
        return icon == null || icon.getVisibility() != View.VISIBLE ? (row == null ? null : "") : icon.getText().toString();
    }

    private static boolean chatHolds(MoaChatActivity chat, String text) {
        synchronized (chat.messages) {
            for (IMBaseChatMessage m : chat.messages) {
                if (m.contents != null && !m.contents.isEmpty() && text.equals(m.contents.get(0).text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
