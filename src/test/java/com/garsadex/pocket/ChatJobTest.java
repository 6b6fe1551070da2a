package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garsadex.moaserver.ChatHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.garsadex.pocket.AddressBookJobTest.shows;
import static com.garsadex.pocket.AddressBookJobTest.waitFor;
import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.crash;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat job: 张三 opens a one-to-one chat with 李四, types a text and sends it, and the server
 * stores it; a text 李四 sends reaches 张三's chat screen and message list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ChatJobTest {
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

    /** Logs in as 张三 and opens the chat with 李四 the way the person screen opens it. */
    private MoaChatActivity openChatWithLisi(LaunchActivity main) {
        Contact lisi = new Contact();
        lisi.serverId = 20002;
        lisi.name = "李四";
        new ChatNavigator().openContactChat(main, lisi);
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the chat did not open", next);
        assertEquals(MoaChatActivity.class, classOf(next));
        return Robolectric.buildActivity(MoaChatActivity.class, next).setup().get();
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

    @Test
    public void sentTextIsStoredAndLisisTextArrives() throws Exception {
        final LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final MoaChatActivity chat = openChatWithLisi(main);
        final int before = ChatHandlers.userMessages(server, 20001, 20002).size();

        // a blank input sends nothing (one login per class: a second login in one JVM hangs)
        ((EditText) chat.findViewById(R.id.edttxt_content)).setText("   ");
        chat.findViewById(R.id.btn_send_content).performClick();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("a blank text was sent", before, ChatHandlers.userMessages(server, 20001, 20002).size());

        // 张三 types and sends
        ((EditText) chat.findViewById(R.id.edttxt_content)).setText("李四你好，下午三点开会");
        chat.findViewById(R.id.btn_send_content).performClick();
        assertTrue("the server did not store the message", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() throws Exception {
                return ChatHandlers.userMessages(server, 20001, 20002).size() > before;
            }
        }));
        List<PB_ImUserMessage> stored = ChatHandlers.userMessages(server, 20001, 20002);
        assertEquals(before + 1, stored.size());
        assertEquals("李四你好，下午三点开会", ChatHandlers.text(stored.get(before)));
        assertEquals(Long.valueOf(20002), stored.get(before).to_pid);
        assertTrue("the sent text is not on the chat screen", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return chatHolds(chat, "李四你好，下午三点开会");
            }
        }));
        assertEquals("the input was not cleared", "",
                ((EditText) chat.findViewById(R.id.edttxt_content)).getText().toString());

        // 李四 answers: the server pushes it to 张三's connection
        assertTrue(ChatHandlers.postText(server, 20002, 20001, "收到，准时到") > 0);
        assertTrue("李四's text did not reach the chat screen", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return chatHolds(chat, "收到，准时到");
            }
        }));
        assertTrue("李四's text is not shown", shows(chat, "收到，准时到"));

        // and the message list on the main screen has the conversation with 李四's last text
        assertTrue("the message list does not show 李四's text", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                // the row: 李四 as its name, her text as its last content
                View list = AddressBookJobTest.laidOut(main);
                return AppStartTest.hasText(list, "李四") && AppStartTest.hasText(list, "收到，准时到");
            }
        }));
        assertNull(crash);
    }
}
