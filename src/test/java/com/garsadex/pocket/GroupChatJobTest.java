package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garsadex.moaserver.GroupChatHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.activity.groupchat.GroupChatGridActivity;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
 * The group chat job: 张三 creates a chat group with 李四 and 王五, sends it a text, its member grid
 * shows the three of them; 李四 logs in and receives the text.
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

    /** Creates a chat group with these persons through the roster's group service; its answer. */
    private static Callback.CallbackInfo<?> createChat(String name, long... pids) throws Exception {
        Group group = new Group();
        group.type = GroupType.IM_GROUP;
        group.name = name;
        group.groupOwnId = MoaApplication.getInstance2().getCurrentUserId();
        List<ContactGroup> members = new ArrayList<ContactGroup>();
        for (long pid : pids) {
            ContactGroup cg = new ContactGroup();
            cg.contactServerId = pid;
            members.add(cg);
        }
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        GroupDao.RosterGroupService.createGroup(group, members, new Callback() {
            public <T> void deliver(CallbackInfo<T> info) {
                answer.set(info);
            }
        });
        assertTrue("no answer to the group's creation", waitFor(() -> answer.get() != null));
        return answer.get();
    }

    private static Activity openGrid(Activity from, long gid) {
        return Robolectric.buildActivity(GroupChatGridActivity.class,
                new Intent(from, GroupChatGridActivity.class).putExtra("gid", gid)).setup().get();
    }

    @Test
    public void groupIsCreatedItsTextStoredAndAMemberReceivesIt() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);

        // 张三 creates the group with 李四 and 王五: the server keeps it with the three of them
        Callback.CallbackInfo<?> created = createChat("周会", 20002L, 20003L);
        assertFalse("the group was not created: " + created.errorCode, created.error);
        final long gid = (Long) created.data; // the new group's id, as CreateModifyTeamActivity reads it
        final Group group = new GroupService2().getGroup(gid);
        assertTrue(GroupChatHandlers.chatGroupsOf(server, 20001).contains(gid));
        assertEquals(Arrays.asList(20001L, 20002L, 20003L), GroupChatHandlers.members(server, gid));
        assertEquals(20001, GroupChatHandlers.owner(server, gid));

        // the chat with the group: 张三 types and sends; the server stores it for the group
        new ChatNavigator().openGroupChat(main, group);
        AppStartTest.idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the group chat did not open", next);
        assertEquals(MoaChatActivity.class, classOf(next));
        MoaChatActivity chat = Robolectric.buildActivity(MoaChatActivity.class, next).setup().get();
        ((EditText) chat.findViewById(R.id.edttxt_content)).setText("周五下午三点开会");
        chat.findViewById(R.id.btn_send_content).performClick();
        assertTrue("the server did not store the group's text", waitFor(
                () -> GroupChatHandlers.groupTexts(server, gid).contains("20001: 周五下午三点开会")));

        // the member grid shows the three members and stops refreshing once they agree with the group
        final Activity grid = openGrid(main, gid);
        assertTrue("the grid does not show 李四 and 王五", waitFor(
                () -> hasText(laidOut(grid), "李四") && hasText(laidOut(grid), "王五")));
        assertEquals(3, new AddMembersTask().getMembers(gid).size());
        assertEquals(3, new GroupService2().getGroup(gid).memberCount);
        assertNull(crash);

        // 李四 logs in, has the group and sees the text in its chat
        MoaApplication.getInstance().logout();
        final Activity lisi = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("李四 did not reach the main screen", lisi);
        assertTrue("李四 does not have the group", waitFor(() -> new GroupService2().getGroup(gid) != null));
        // her message list has the group's row with its text; the row opens the group's chat
        assertTrue("李四's message list does not show the group's text", waitFor(
                () -> AddressBookJobTest.findText(laidOut(lisi), "周五下午三点开会") != null));
        AddressBookJobTest.tapRow(lisi, "周五下午三点开会");
        AppStartTest.idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the group's row did not open its chat", opened);
        assertEquals(gid, ((Group) opened.getParcelableExtra("entity")).serverId);
        final MoaChatActivity lisiChat = Robolectric.buildActivity(MoaChatActivity.class, opened).setup().get();
        assertTrue("李四 did not receive the group's text", waitFor(() -> chatHolds(lisiChat, "周五下午三点开会")));
        assertNull(crash);
    }

    /**
     * A chat group needs someone besides its creator; its owner quits through the grid's quit
     * button (confirmed): the server drops him, hands the group on and refuses his later texts.
     */
    @Test
    public void aGroupNeedsMembersAndWhoQuitCannotSend() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        int before = GroupChatHandlers.chatGroupsOf(server, 20001).size();
        Callback.CallbackInfo<?> alone = createChat("独自");
        assertTrue("a group without members was created", alone.error);
        assertEquals(ErrorCodes.ARGUMENTS_ERROR, alone.errorCode);
        assertEquals(before, GroupChatHandlers.chatGroupsOf(server, 20001).size());

        final long gid = (Long) createChat("项目", 20002L, 20003L).data;
        final Group group = new GroupService2().getGroup(gid);
        final Activity grid = openGrid(main, gid);
        assertTrue("the grid does not show 李四", waitFor(() -> hasText(laidOut(grid), "李四")));
        grid.findViewById(R.id.btn_cancel_group_chat).performClick();
        AppStartTest.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        assertTrue("张三 did not leave the group", waitFor(() -> !GroupChatHandlers.members(server, gid).contains(20001L)));
        assertEquals(Arrays.asList(20002L, 20003L), GroupChatHandlers.members(server, gid));
        assertEquals(20002, GroupChatHandlers.owner(server, gid));
        assertTrue("the main screen did not open after quitting", waitFor(() -> {
            Intent next = shadowOf(grid).getNextStartedActivity();
            return next != null && "quit_group".equals(next.getStringExtra("from_where"));
        }));

        // what he sends to the group now is refused and marked failed
        new ChatNavigator().openGroupChat(main, group);
        AppStartTest.idle();
        final MoaChatActivity chat = Robolectric.buildActivity(MoaChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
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
