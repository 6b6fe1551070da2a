/*
 * Drives the chat features end to end against one MoaServer started from the unmodified data file,
 * with the app reaching it through the moa.server property. Tests log users in and out, open chats
 * through ChatNavigator or by tapping rows of the message list, take each Intent the app records
 * and build the target activity with Robolectric. Progress is polled in two places: the activity's
 * messages list, always read under its own lock, and the server's stored messages through
 * ChatHandlers. The helpers build on one another: unreadAfterLogin logs in and calls settled,
 * which calls badge, which calls row. unreadAfterLogin also leaves the activity it reached in the
 * static field shown. Server state, including purchases, is shared by every test method.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.ChatHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.activity.groupchat.GroupSingleChatActivity;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.common.pojo.SendStatus;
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
import java.util.Arrays;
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
 * The chat job: 张三 opens a one-to-one chat with 李四 and sends texts; 李四 logs in, finds them
 * in her message list and reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ChatJobTest {
    /**
     * One server for the whole class; messages and purchases from one test remain visible to the
     * others.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, published on the next line for the app.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Closed together with clearing the property, so no later test class reaches this server.
        server.close();
        System.clearProperty("moa.server");
    }

    /** Logs in as 张三 and opens the chat with 李四 the way the person screen opens it. */
    private MoaChatActivity openChatWithLisi(LaunchActivity main) {
        // Only serverId and name are filled in; that is all the navigator gets to open the chat
        // with user 20002.
        Contact lisi = new Contact();
        lisi.serverId = 20002;
        lisi.name = "李四";
        new ChatNavigator().openContactChat(main, lisi);
        // Runs pending main-thread work before the Intent the navigator started is read.
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the chat did not open", next);
        assertEquals(MoaChatActivity.class, classOf(next));
        return Robolectric.buildActivity(MoaChatActivity.class, next).setup().get();
    }

    /**
     * True when any message's first content has exactly this text; the list is read under its own
     * monitor, and messages with no contents are skipped.
     */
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

    /**
     * The first message with this text decides: it returns whether that message's status is
     * SUCCESS, so an earlier failed copy hides a later successful one.
     */
    private static boolean sent(MoaChatActivity chat, String text) {
        synchronized (chat.messages) {
            for (IMBaseChatMessage m : chat.messages) {
                if (m.contents != null && !m.contents.isEmpty() && text.equals(m.contents.get(0).text)) {
                    return m.sendStatus == SendStatus.SUCCESS;
                }
            }
        }
        return false;
    }

    /** Texts sent quickly, the last of them 带上上周的报表. */
    private static final String[] QUICK = {"议程一", "议程二", "议程三", "议程四", "议程五", "带上上周的报表"};

    /** Whether the chat shows the texts, in this order. */
    private static boolean inOrder(MoaChatActivity chat, String... texts) {
        // Collects, in chat order, the first-content texts that are among texts and compares them
        // with texts exactly; a text shown twice adds two entries, so that text must also appear
        // twice in the arguments for the result to be true.
        List<String> shown = new java.util.ArrayList<String>();
        synchronized (chat.messages) {
            for (IMBaseChatMessage m : chat.messages) {
                if (m.contents != null && !m.contents.isEmpty() && Arrays.asList(texts).contains(m.contents.get(0).text)) {
                    shown.add(m.contents.get(0).text);
                }
            }
        }
        return shown.equals(Arrays.asList(texts));
    }

    /**
     * Types into the input box and taps send, the same path a user takes; no waiting happens here.
     */
    private static void send(MoaChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edttxt_content)).setText(text);
        chat.findViewById(R.id.btn_send_content).performClick();
    }

    /** The message list's row that shows part, or null. */
    private static View row(Activity main, String part) {
        // Climbs from the matched text to the ancestor that is a direct child of a ListView, which
        // is the list row; the result is null if the text is not laid out or has no ListView above
        // it.
        View item = AddressBookJobTest.findText(AddressBookJobTest.laidOut(main), part);
        while (item != null && !(item.getParent() instanceof ListView)) {
            item = item.getParent() instanceof View ? (View) item.getParent() : null;
        }
        return item;
    }

    private static String badge(Activity main, String part) {
        View r = row(main, part);
        // Returns "" when there is no row, no txt_icon or the icon is not visible, and otherwise
        // the badge text, for example "9".
        TextView icon = r == null ? null : (TextView) r.findViewById(R.id.txt_icon);
        return icon == null || icon.getVisibility() != View.VISIBLE ? "" : icon.getText().toString();
    }

    /**
     * 张三 sends 李四 a text, then six quickly (kept and shown on both sides in the order sent), a picture and a
     * file, all shown as sent, under the title 李四, and his own list
     * shows the chat; 李四 logs in five times afterwards (messages waiting, no login hangs): her message list has
     * 张三's row with the last one and 9 unread; opening the row shows the texts and clears the count, which
     * stays cleared on reopening and at her next login; a text 张三 sends now reaches her open chat. Started
     * again, 张三's app still lists and shows his sent texts; 王五, logging in on her phone, sees none of
     * their chat, and at her next login her chat (her forward too) is whole.
     */
    @Test
    public void textsAreSentListedUnreadAndRead() throws Exception {
        final LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final MoaChatActivity chat = openChatWithLisi(main);
        assertTrue("the title does not name 李四", waitFor(() -> "李四".contentEquals(
                ((TextView) chat.findViewById(R.id.txt_title_center)).getText())));
        // Baseline count of stored messages from 20001 to 20002, since other tests in the class
        // may already have added some.
        final int before = ChatHandlers.userMessages(server, 20001, 20002).size();

        // a blank input sends nothing
        send(chat, "   ");
        // No event marks that nothing was sent, so the test idles for a fixed 1.5 s and then
        // compares the stored count with the baseline.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("a blank text was sent", before, ChatHandlers.userMessages(server, 20001, 20002).size());

        send(chat, "李四你好，下午三点开会");
        // This waitFor returns whether the condition became true, and the assertion turns a
        // timeout into a failure.
        assertTrue("the first text is not shown as sent", waitFor(() -> sent(chat, "李四你好，下午三点开会")));
        assertEquals("the input was not cleared", "",
                ((EditText) chat.findViewById(R.id.edttxt_content)).getText().toString());
        // texts sent one after another, each as soon as the last left the box: stored and shown in that order
        for (String t : QUICK) {
            send(chat, t);
        }
        assertTrue("the quick texts are not shown as sent", waitFor(() -> Arrays.stream(QUICK).allMatch(t -> sent(chat, t))));
        List<PB_ImUserMessage> stored = ChatHandlers.userMessages(server, 20001, 20002);
        // Example: with a baseline of 0 the store must hold 1 + 6 = 7 messages, with the quick
        // texts at indexes 1 to 6 in the order sent.
        assertEquals(before + 1 + QUICK.length, stored.size());
        for (int i = 0; i < QUICK.length; i++) {
            assertEquals(QUICK[i], ChatHandlers.text(stored.get(before + 1 + i)));
        }
        assertTrue("his chat shows the texts out of order", waitFor(() -> inOrder(chat, QUICK)));
        // The message at the baseline index is the first text, so its recipient must be user
        // 20002.
        assertEquals(Long.valueOf(20002), stored.get(before).to_pid);
        // his own list shows the conversation he started
        assertTrue("张三's list lacks the chat with 李四", waitFor(() -> row(main, "带上上周的报表") != null
                && AppStartTest.hasText(row(main, "带上上周的报表"), "李四")));
        // the app started again from the launcher: the row reopens his chat with his sent texts, and stays
        Robolectric.buildActivity(com.garsadex.pocket.login.activity.VerifyActivity.class).setup();
        final Activity again = RosterAdminJobTest.open(LaunchActivity.class).get();
        assertTrue("after a restart his list lacks the chat", waitFor(() -> row(again, "带上上周的报表") != null));
        final MoaChatActivity reopened = openRow(again, "带上上周的报表");
        assertTrue("after a restart his chat lacks his sent texts", waitFor(
                () -> chatHolds(reopened, "李四你好，下午三点开会") && inOrder(reopened, QUICK)));
        // settled gives the app 2 s more of work, so a row that disappears after loading would be
        // caught by the next assertion.
        settled(again, "带上上周的报表");
        assertTrue("after a restart his list lost the chat", AppStartTest.hasText(row(again, "带上上周的报表"), "李四"));
        assertNull(crash);

        // he sends a picture through the "+" menu: the picker's choice is sent and shown as sent
        chat.findViewById(R.id.imgbtn_send_menu).performClick();
        assertTrue("the + menu shows no picture item", waitFor(
                () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(chat), "图片") != null));
        ((View) AddressBookJobTest.findText(AddressBookJobTest.laidOut(chat), "图片").getParent()).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertNotNull("the picture item opened no picker", picker);
        // A 64×48 red bitmap compressed to JPEG in a temp file serves as the picked photo, handed
        // back under the picker's result key as a one-element list.
        java.io.File jpg = java.io.File.createTempFile("chat", ".jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpg)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "extra_output_photo_path_selected", new java.util.ArrayList<String>(java.util.Collections.singletonList(jpg.getPath()))));
        // The first picture message decides, as in sentKind.
        assertTrue("the picture is not shown as sent", waitFor(() -> {
            synchronized (chat.messages) {
                for (IMBaseChatMessage m : chat.messages) {
                    if (m.contents != null && !m.contents.isEmpty()
                            && m.contents.get(0).contentType == com.garsadex.pocket.IM.pojo.IMContentType.PICTURE) {
                        return m.sendStatus == SendStatus.SUCCESS;
                    }
                }
            }
            return false;
        }));
        // and the server keeps the picture's bytes
        final com.garsadex.pocket.IM.pojo.IMChatContent picture = pictureOf(chat);
        assertTrue("the picture's bytes did not reach the server", waitFor(
                () -> ChatHandlers.fileBytes(server, picture.attachHashCode) != null));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File(picture.originalPicturePath).toPath()),
                ChatHandlers.fileBytes(server, picture.attachHashCode)));
        assertNull(crash);

        // a file in his cloud folder, uploaded through 云盘's 上传文件
        final String fileName = "报价单-" + System.nanoTime() + ".txt";
        final byte[] fileBytes = ("报价合计 1280 万元 " + fileName).getBytes(StandardCharsets.UTF_8);
        com.garsadex.pocket.cloud.CloudManger.open(main);
        final Activity cloud = Robolectric.buildActivity(com.garsadex.pocket.cloud.activity.CloudMainListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue("云盘 shows no own folder", waitFor(() -> row(cloud, "我的文件") != null));
        AddressBookJobTest.tapRow(cloud, "我的文件");
        // The empty view shows once the own folder has loaded with nothing in it, so the upload
        // starts from an empty folder.
        assertTrue(waitFor(() -> cloud.findViewById(R.id.tv_empty_view).getVisibility() == View.VISIBLE));
        cloud.findViewById(R.id.view_title_right).performClick();
        // The upload menu is a PopupWindow held in a private field; getDeclaredField only finds it
        // if it is declared on the activity's own class, not on a superclass.
        java.lang.reflect.Field menu = cloud.getClass().getDeclaredField("menuDialog");
        menu.setAccessible(true);
        AddressBookJobTest.findText(((android.widget.PopupWindow) menu.get(cloud)).getContentView(), "上传文件").performClick();
        // Started for a result, so the chooser's result Intent can be passed back to the cloud
        // activity by hand.
        Intent chooseLocal = shadowOf(cloud).getNextStartedActivityForResult().intent;
        java.io.File sd = android.os.Environment.getExternalStorageDirectory();
        sd.mkdirs();
        // The file is written to the external storage root for the local chooser to list it.
        java.nio.file.Files.write(new java.io.File(sd, fileName).toPath(), fileBytes);
        final Activity local = Robolectric.buildActivity(com.garsadex.pocket.cloud.activity.FileChooseActivity.class, chooseLocal).setup().get();
        AddressBookJobTest.tapRow(local, fileName);
        local.findViewById(R.id.view_title_right).performClick();
        // The chooser finishes once confirmed; its result Intent is then delivered to the cloud
        // screen manually.
        assertTrue(waitFor(local::isFinishing));
        shadowOf(cloud).receiveResult(chooseLocal, Activity.RESULT_OK, shadowOf(local).getResultIntent());
        assertTrue("the upload was not stored", waitFor(() -> {
            // Looks through the server's cloud entries for the uploaded file's name.
            for (com.garsadex.pocket.protobuf.PB_CloudDisk d : com.garsadex.moaserver.CloudHandlers.entries(server.store())) {
                if (fileName.equals(d.name)) {
                    return true;
                }
            }
            return false;
        }));

        // the + panel's 文件 (shown with the cloud app, servertype 66 in his apps) opens the cloud chooser, whose choice is forwarded to this chat
        chat.findViewById(R.id.imgbtn_send_menu).performClick();
        assertTrue("the + menu shows no file item", waitFor(
                () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(chat), "文件") != null));
        ((View) AddressBookJobTest.findText(AddressBookJobTest.laidOut(chat), "文件").getParent()).performClick();
        Intent cloudChoice = shadowOf(chat).getNextStartedActivity();
        assertNotNull("文件 opened no chooser", cloudChoice);
        assertEquals(com.garsadex.pocket.cloud.activity.CloudCheckListActivity.class, classOf(cloudChoice));
        // The action extra must be the forward-to-chat callback, so a file chosen in the chooser
        // is sent into this chat.
        assertEquals("ForwardToChatCallback", cloudChoice.getSerializableExtra("action").getClass().getSimpleName());
        // he picks the uploaded file in his folder: it is sent to 李四 as a cloud file
        final Activity choose = Robolectric.buildActivity(com.garsadex.pocket.cloud.activity.CloudCheckListActivity.class, cloudChoice).setup().get();
        assertTrue("the chooser shows no own folder", waitFor(() -> row(choose, "我的文件") != null));
        AddressBookJobTest.tapRow(choose, "我的文件");
        assertTrue("the chooser does not list the file", waitFor(() -> row(choose, fileName) != null));
        AddressBookJobTest.tapRow(choose, fileName);
        choose.findViewById(R.id.view_title_right).performClick();
        // Confirming the choice starts a chat activity carrying the file, which then sends it.
        Intent withFile = shadowOf(choose).getNextStartedActivity();
        assertEquals(MoaChatActivity.class, classOf(withFile));
        final MoaChatActivity fileChat = Robolectric.buildActivity(MoaChatActivity.class, withFile).setup().get();
        assertTrue("the file is not shown as sent", waitFor(() -> {
            synchronized (fileChat.messages) {
                for (IMBaseChatMessage m : fileChat.messages) {
                    if (m.contents != null && !m.contents.isEmpty() && m.sendStatus == SendStatus.SUCCESS
                            && m.contents.get(0).contentType == com.garsadex.pocket.IM.pojo.IMContentType.CLOUD_DISK) {
                        return true;
                    }
                }
            }
            return false;
        }));

        // 李四 logs in five times with the texts, the picture and the file waiting: no login hangs
        for (int i = 0; i < 5; i++) {
            // 3 + QUICK.length = 9 unread: the first text, six quick texts, the picture and the
            // file; the row is found by the preview "[附件]" shown for the newest message, the file.
            // Each of the five logins must reach the same count.
            assertEquals("login " + i + " hangs", String.valueOf(3 + QUICK.length), unreadAfterLogin("[附件]"));
        }
        // shown is the activity reached by the last unreadAfterLogin.
        final Activity lisi = shown;

        // opening the row shows both texts and clears the count; reopening it leaves it read
        final MoaChatActivity lisiChat = openRow(lisi, "[附件]");
        assertTrue("the chat does not show both texts", waitFor(
                () -> chatHolds(lisiChat, "李四你好，下午三点开会") && chatHolds(lisiChat, "带上上周的报表")));
        assertTrue("her chat shows the texts out of order", waitFor(() -> inOrder(lisiChat, QUICK)));
        // scrolled down to the newest
        ListView bottom = (ListView) lisiChat.findViewById(android.R.id.list);
        // Selecting the last item scrolls the chat to the newest message, after which the row's
        // badge is polled until it is empty.
        bottom.setSelection(bottom.getCount() - 1);
        assertTrue("the unread count was not cleared", waitFor(() -> "".equals(badge(lisi, "[附件]"))));
        openRow(lisi, "[附件]");
        // Reopening the read chat must leave the badge empty once the app has settled.
        assertEquals("the read chat is unread after reopening", "", settled(lisi, "[附件]"));

        // she taps the picture's row: the picture viewer opens on the picture 张三 sent
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        assertTrue("the chat shows no picture row", waitFor(
                () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(lisiChat), "[图片]") != null));
        AddressBookJobTest.findText(AddressBookJobTest.laidOut(lisiChat), "[图片]").performClick();
        Intent show = shadowOf(lisiChat).getNextStartedActivity();
        assertEquals(com.garsadex.pocket.ui.common.ImageShowActivity.class, classOf(show));
        // The hash at the selected position must contain the sent picture's hash; with no
        // select_pos the index -1 makes get throw.
        assertTrue(show.getStringArrayListExtra("hashcode").get(show.getIntExtra("select_pos", -1)).contains(picture.attachHashCode));
        // the viewer loads it; her tap on save (again while it still loads) puts 张三's bytes into the gallery
        final Activity viewer = Robolectric.buildActivity(com.garsadex.pocket.ui.common.ImageShowActivity.class, show).setup().get();
        final java.io.File camera = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        assertTrue("the viewer shows no save button", waitFor(
                () -> AddressBookJobTest.laidOut(viewer).findViewById(R.id.ib_download).getVisibility() == View.VISIBLE));
        // Save is tapped again on every poll, because an early tap may come while the picture
        // still loads; after about 0.5 s of idling, every file in DCIM/Camera is compared with the
        // server's bytes.
        assertTrue("the saved picture differs from the one sent", waitFor(() -> {
            viewer.findViewById(R.id.ib_download).performClick();
            for (int i = 0; i < 10; i++) {
                idle();
                Thread.sleep(50);
            }
            java.io.File[] saved = camera.listFiles();
            for (int i = 0; saved != null && i < saved.length; i++) {
                if (java.util.Arrays.equals(ChatHandlers.fileBytes(server, picture.attachHashCode), java.nio.file.Files.readAllBytes(saved[i].toPath()))) {
                    return true;
                }
            }
            return false;
        }));

        // she taps the file's row: its detail's 下载 fetches the bytes 张三 uploaded
        assertTrue(new java.io.File(sd, fileName).delete());
        AddressBookJobTest.findText(AddressBookJobTest.laidOut(lisiChat), fileName).performClick();
        Intent detailIntent = shadowOf(lisiChat).getNextStartedActivity();
        assertEquals(com.garsadex.pocket.ui.common.FileDetailActivity.class, classOf(detailIntent));
        Activity detail = Robolectric.buildActivity(com.garsadex.pocket.ui.common.FileDetailActivity.class, detailIntent).setup().get();
        // Binds the component name to a DownloadService set up here, so the detail's bindService
        // connects to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(detail, com.garsadex.pocket.download.service.DownloadService.class),
                Robolectric.setupService(com.garsadex.pocket.download.service.DownloadService.class).onBind(
                        new Intent(detail, com.garsadex.pocket.download.service.DownloadService.class)));
        detail.findViewById(R.id.btn_file_download).performClick();
        assertTrue("the file's download differs", waitFor(() -> {
            // The downloaded file must exist and equal the uploaded bytes.
            java.io.File f = com.garsadex.pocket.download.DownloadUtils.getDownloadFile(fileName);
            return f != null && f.isFile() && java.util.Arrays.equals(fileBytes, java.nio.file.Files.readAllBytes(f.toPath()));
        }));
        assertNull(crash);

        // 张三's next text (his other client) reaches her open chat
        final long pushed = ChatHandlers.postText(server, 20001, 20002, "收到请回复");
        assertTrue(pushed > 0);
        assertTrue("the pushed text did not reach the chat", waitFor(() -> chatHolds(lisiChat, "收到请回复")));
        assertTrue("the open chat did not report the pushed text read", waitFor(() -> ChatHandlers.readMark(server, 20002, 20001) >= pushed));
        assertNull(crash);

        // a file the server does not have: its download fails with the app's message for a missing file
        final java.util.concurrent.atomic.AtomicReference<com.garsadex.pocket.common.callback.Callback.CallbackInfo<?>> missing =
                new java.util.concurrent.atomic.AtomicReference<>();
        // A hash the server does not hold; the callback stores whatever result arrives, and the
        // test waits until one has.
        new com.garsadex.pocket.file.relation.FileDownloadService().loadFileAsync("0000deadbeef0000",
                new com.garsadex.pocket.common.interfaces.CallbackWithType(0) {
                    @Override
                    public void onResult(int type, CallbackInfo<?> info) {
                        missing.set(info);
                    }
                });
        assertTrue("the missing file's download did not end", waitFor(() -> missing.get() != null));
        // The result must be an error whose code resolves to the app's message for a missing cloud
        // file.
        assertTrue(missing.get().error);
        assertEquals(lisiChat.getString(R.string.error_cloud_not_exist_current_file),
                new com.garsadex.pocket.common.ErrorMessages().resolveErrorString(lisiChat, missing.get().errorCode));

        // she long-presses 张三's text, picks 转发: the forward screen lists her recent chat with him, and the
        // confirmed target's chat sends it
        final int answered = ChatHandlers.userMessages(server, 20002, 20001).size();
        View text = AddressBookJobTest.findText(AddressBookJobTest.laidOut(lisiChat), "带上上周的报表");
        // Climbs to the row that is a direct child of the chat's ListView, whose position the
        // long-press listener needs.
        while (!(text.getParent() instanceof android.widget.ListView)) {
            text = (View) text.getParent();
        }
        android.widget.ListView bubbles = (android.widget.ListView) text.getParent();
        int at = bubbles.getPositionForView(text);
        // Calls the long-click listener directly with the row's position and id.
        bubbles.getOnItemLongClickListener().onItemLongClick(bubbles, text, at, bubbles.getItemIdAtPosition(at));
        android.view.ViewGroup longMenu = (android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.ll_moa_select_items);
        // The first item of the long-press menu must read 转发.
        assertTrue(AppStartTest.hasText(longMenu.getChildAt(0), lisiChat.getString(R.string.transform)));
        longMenu.getChildAt(0).performClick();
        final Activity transform = Robolectric.buildActivity(
                com.garsadex.pocket.IM.activity.transform.TransformChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue("the forward screen does not list the chat with 张三", waitFor(() -> shows(transform, "张三")));
        AddressBookJobTest.tapRow(transform, "张三");
        // Confirms the target in the alert dialog; the forward then opens the chat with 张三, which
        // sends the text.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the forward did not open the chat", forwarded);
        final MoaChatActivity zhangsanChat = Robolectric.buildActivity(MoaChatActivity.class, forwarded).setup().get();
        assertTrue("the forwarded text did not reach the server", waitFor(() -> {
            List<PB_ImUserMessage> sent = ChatHandlers.userMessages(server, 20002, 20001);
            for (PB_ImUserMessage m : sent.subList(answered, sent.size())) {
                if ("带上上周的报表".equals(ChatHandlers.text(m))) {
                    return true;
                }
            }
            return false;
        }));
        assertTrue("the forwarded text is not shown as sent", waitFor(() -> {
            synchronized (zhangsanChat.messages) {
                for (IMBaseChatMessage m : zhangsanChat.messages) {
                    // Only a message from 20002 with status SUCCESS counts, so 张三's own copy of
                    // the text does not.
                    if (m.from != null && m.from.serverId == 20002 && m.sendStatus == SendStatus.SUCCESS
                            && m.contents != null && !m.contents.isEmpty() && "带上上周的报表".equals(m.contents.get(0).text)) {
                        return true;
                    }
                }
            }
            return false;
        }));
        assertNull(crash);

        // at her next login the chat is still read
        assertEquals("the read chat is unread after the next login", "", unreadAfterLogin("带上上周的报表"));
        assertNull(crash);

        // 王五 logs in on her phone: his list holds his own chat only; 张三 writes her meanwhile, and at her
        // next login her chat is whole
        ChatHandlers.postText(server, 20002, 20003, "王五，样品已寄出");
        MoaApplication.getInstance2().logout();
        final Activity wangwu = logIn(openLogin(), "13800000003", "ww123456");
        assertTrue("王五's list lacks 李四's text to him", waitFor(() -> row(wangwu, "样品已寄出") != null));
        settled(wangwu, "样品已寄出");
        // scrolled down to its end
        ListView rows = (ListView) row(wangwu, "样品已寄出").getParent();
        rows.setSelection(rows.getCount() - 1);
        // Neither text of the 20001–20002 chat may appear in 王五's list.
        assertTrue("王五's list shows 张三's chat with 李四", row(wangwu, "收到请回复") == null && row(wangwu, "带上上周的报表") == null);
        ChatHandlers.postText(server, 20001, 20002, "样品请查收");
        // One message arrived since her last visit, so the badge must read "1".
        assertEquals("1", unreadAfterLogin("样品请查收"));
        final MoaChatActivity whole = openRow(shown, "样品请查收");
        // "带上上周的报表" is listed twice: once for the quick text and once for her forward; "议程五" is
        // checked apart because the sequence holds only the texts named here.
        assertTrue("her chat is not whole after 王五's login", waitFor(() -> inOrder(whole, "李四你好，下午三点开会",
                "带上上周的报表", "收到请回复", "带上上周的报表", "样品请查收") && chatHolds(whole, "议程五")));
        assertNull(crash);
    }

    /**
     * 王五 wrote 李四 22 texts: her chat shows the latest page, the older ones when scrolled up. 张三's + panel
     * to 王五: 位置 sends the place the map hands back, 拍摄 the camera's picture, 任务 opens a new task with 王五,
     * 名片 sends the colleague he picks (李四); 王五 opens the chat:
     * the place's row opens the map on it, the card's row 李四's person screen.
     */
    @Test
    public void aPlaceAndACardAreSentAndOpenedByTheOtherSide() throws Exception {
        // 22 texts from 20003 to 20002; the test expects the first screen to show the newest and
        // not the oldest.
        for (int i = 0; i < 22; i++) {
            ChatHandlers.postText(server, 20003, 20002, "第" + i + "条旧消息");
        }
        final Activity her = logIn(openLogin(), "13800000002", "ls123456");
        assertTrue("李四's list does not show 王五's row", waitFor(() -> row(her, "第21条旧消息") != null));
        final MoaChatActivity older = openRow(her, "第21条旧消息");
        assertTrue("the chat does not show the latest page", waitFor(() -> chatHolds(older, "第21条旧消息")));
        assertTrue(!chatHolds(older, "第0条旧消息"));
        ListView list = (ListView) older.findViewById(android.R.id.list);
        list.setSelection(0);
        // Selects the top row and calls the scroll listener's idle state directly, which makes the
        // chat load earlier messages.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue("scrolling up shows no older messages", waitFor(() -> chatHolds(older, "第0条旧消息")));

        MoaApplication.getInstance2().logout();
        final LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        Contact wangwu = new Contact();
        wangwu.serverId = 20003;
        wangwu.name = "王五";
        new ChatNavigator().openContactChat(main, wangwu);
        idle();
        // The controller is kept so that the card Intent can be delivered to this same chat
        // through newIntent.
        final org.robolectric.android.controller.ActivityController<MoaChatActivity> opened = Robolectric.buildActivity(
                MoaChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        final MoaChatActivity chat = opened.get();
        // Two numbers and an address in one comma-separated string, the form handed back by the
        // map.
        final String place = "116.307,39.984,北京市海淀区中关村大街1号";
        tapPanel(chat, "位置");
        org.robolectric.shadows.ShadowActivity.IntentForResult map = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("位置 opened no map", map);
        assertEquals(com.garsadex.pocket.constants.ActionNames.ACTION_MAP, map.intent.getAction());
        // The result extra "loc" carries the place that the chat sends.
        shadowOf(chat).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("loc", place));
        assertTrue("the place is not shown as sent", waitFor(() -> sentKind(chat, com.garsadex.pocket.IM.pojo.IMContentType.LOCATION)));

        // 拍摄: the camera's picture (written where the app asked) is sent as a picture
        tapPanel(chat, "拍照");
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera Intent names the output file; the test writes a JPEG there and returns null
        // data, so the chat must read the file it named.
        android.net.Uri shot = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot.getPath())) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue("the photo is not shown as sent", waitFor(() -> sentKind(chat, com.garsadex.pocket.IM.pojo.IMContentType.PICTURE)));
        // 任务: a new task with 王五
        tapPanel(chat, "任务");
        Intent task = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.garsadex.pocket.task.activity.MissionCreateActivity.class, classOf(task));
        // The task Intent must carry 20003 as its contact.
        assertEquals(20003L, task.getLongExtra("extra_contact_sid", 0));

        tapPanel(chat, "名片");
        Intent in = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity.class, classOf(in));
        // classOf(in) builds whichever chooser class the Intent names.
        final Activity chooser = Robolectric.buildActivity(classOf(in), in).setup().get();
        assertTrue("the chooser does not show the company", waitFor(() -> shows(chooser, "示例贸易有限公司")));
        AddressBookJobTest.tapRow(chooser, "示例贸易有限公司");
        in = shadowOf(chooser).getNextStartedActivity();
        final Activity members = Robolectric.buildActivity(classOf(in), in).setup().get();
        assertTrue("the company shows no 销售部", waitFor(() -> shows(members, "销售部")));
        AddressBookJobTest.tapRow(members, "销售部");
        assertTrue("销售部 does not show 李四", waitFor(() -> shows(members, "李四")));
        AddressBookJobTest.tapRow(members, "李四");
        // The chooser may finish on selection alone; otherwise the complete button confirms it.
        if (!members.isFinishing()) {
            members.findViewById(R.id.btn_complete).performClick();
        }
        idle();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoaChatActivity.class, classOf(back));
        // Delivers the chooser's result to the existing chat, which then sends the card.
        opened.newIntent(back);
        assertTrue("the card is not shown as sent", waitFor(() -> sentKind(chat, com.garsadex.pocket.IM.pojo.IMContentType.CT_USER_CARD)));
        assertNull(crash);

        // 王五 opens the chat: the place opens the map on it, the card 李四's person screen
        MoaApplication.getInstance2().logout();
        final Activity other = logIn(openLogin(), "13800000003", "ww123456");
        assertTrue("王五's list does not show 张三's row", waitFor(() -> row(other, "李四") != null));
        final MoaChatActivity hisChat = openRow(other, "李四");
        // The row text is the location label followed directly by the address; the card row adds a
        // space before the name.
        final String placeRow = hisChat.getString(R.string.location_type) + "北京市海淀区中关村大街1号";
        assertTrue("the chat shows no place with its address", waitFor(
                () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(hisChat), placeRow) != null));
        AddressBookJobTest.findText(AddressBookJobTest.laidOut(hisChat), placeRow).performClick();
        Intent shown = shadowOf(hisChat).getNextStartedActivity();
        assertEquals(com.garsadex.pocket.constants.ActionNames.ACTION_MAP, shown.getAction());
        // The map must open on exactly the place string that was sent.
        assertEquals(place, shown.getStringExtra("location"));
        final String cardRow = hisChat.getString(R.string.card_type) + " 李四";
        assertTrue("the chat shows no card with its name", waitFor(() -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(hisChat), cardRow) != null));
        AddressBookJobTest.findText(AddressBookJobTest.laidOut(hisChat), cardRow).performClick();
        Intent person = shadowOf(hisChat).getNextStartedActivity();
        assertEquals(com.garsadex.pocket.roster.activity.PersonDetailActivity.class, classOf(person));
        // The card's person screen must open on user 20002.
        assertEquals(20002L, person.getLongExtra("contactId", 0));
        assertNull(crash);
    }

    /**
     * Opens the + menu, waits for the label, then clicks its parent, which is the clickable panel
     * item.
     */
    private static void tapPanel(MoaChatActivity chat, String label) throws Exception {
        chat.findViewById(R.id.imgbtn_send_menu).performClick();
        assertTrue("the + menu shows no " + label, waitFor(
                () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(chat), label) != null));
        ((View) AddressBookJobTest.findText(AddressBookJobTest.laidOut(chat), label).getParent()).performClick();
    }

    /**
     * The first message whose first content has this kind decides, by whether its status is
     * SUCCESS.
     */
    private static boolean sentKind(MoaChatActivity chat, com.garsadex.pocket.IM.pojo.IMContentType kind) {
        synchronized (chat.messages) {
            for (IMBaseChatMessage m : chat.messages) {
                if (m.contents != null && !m.contents.isEmpty() && m.contents.get(0).contentType == kind) {
                    return m.sendStatus == SendStatus.SUCCESS;
                }
            }
        }
        return false;
    }

    /**
     * A chat's earlier messages on a new phone: 王五 wrote to 张三, who answered from his other phone; with
     * 聊天记录漫游 bought (the test's own purchase), 张三 logs in on this fresh app, opens the chat's
     * settings → 聊天记录 and 保存到本地: the earlier messages come from the stand-in (ROAM_USER_MSG) and
     * the record shows both.
     */
    @Test
    public void earlierMessagesReachANewPhoneThroughTheRecord() throws Exception {
        // The purchase stays in the shared store for any later test in the class.
        server.store().markBought("imRecordRoam");
        // Both messages are stored on the server before this login, so this app must fetch them
        // rather than receive them live.
        ChatHandlers.postText(server, 20003, 20001, "周五的会改到下午三点");
        ChatHandlers.postText(server, 20001, 20003, "收到，我通知大家");
        final LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        Contact wangwu = new Contact();
        wangwu.serverId = 20003;
        wangwu.name = "王五";
        new ChatNavigator().openContactChat(main, wangwu);
        idle();
        MoaChatActivity chat = Robolectric.buildActivity(MoaChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertTrue("the title does not name 王五", waitFor(() -> "王五".contentEquals(
                ((TextView) chat.findViewById(R.id.txt_title_center)).getText())));
        // The title's right button opens the chat's settings screen.
        chat.findViewById(R.id.imgbtn_title_right).performClick();
        idle();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupSingleChatActivity.class, classOf(next));
        final GroupSingleChatActivity settings = Robolectric.buildActivity(GroupSingleChatActivity.class, next).setup().get();
        // With roaming bought, the record entry shows the text for it switched on.
        assertTrue("聊天记录 does not show the roaming bought", waitFor(() -> AppStartTest.hasText(
                settings.findViewById(R.id.chat_record), settings.getString(R.string.chat_record_on))));
        settings.findViewById(R.id.chat_record).performClick();
        idle();
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoaChatActivity.class, classOf(next));
        final MoaChatActivity record = Robolectric.buildActivity(MoaChatActivity.class, next).setup().get();
        assertTrue("the record offers no 保存到本地", waitFor(() -> record.findViewById(R.id.txt_save_data).isShown()));
        // The view holding 保存到本地; the tap shows a confirmation dialog.
        record.findViewById(R.id.linear_right_3).performClick();
        idle();
        View ok = null;
        // Picks the positive button of the shown dialog whose message asks to sync the cloud chat;
        // if several match, the last one wins.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_moa_alert_message) != null && AppStartTest.hasText(
                    d.findViewById(R.id.tv_moa_alert_message), record.getString(R.string.sync_cloud_chat_to_local))) {
                ok = d.findViewById(R.id.tv_moa_alert_positive);
            }
        }
        assertNotNull("保存到本地 asks nothing", ok);
        ok.performClick();
        assertTrue("the record was not synced", waitFor(() -> LegworkJobTest.toastShows(record.getString(R.string.sync_success))));
        assertTrue("the record does not show the earlier messages", waitFor(() -> chatHolds(record, "周五的会改到下午三点")
                && chatHolds(record, "收到，我通知大家")));
        assertNull(crash);
    }

    /**
     * Set by unreadAfterLogin, so callers can reach the main screen that login produced.
     */
    private static Activity shown;

    /** 李四 logs in again: the unread badge of her list's row that shows part, once 张三's row shows and settles. */
    private static String unreadAfterLogin(final String part) throws Exception {
        // Logs out first, so the following login is a fresh one for user 20002.
        MoaApplication.getInstance2().logout();
        final Activity lisi = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("李四's login did not reach the main screen", lisi);
        shown = lisi;
        assertTrue("the message list does not show 张三's row", waitFor(
                () -> row(lisi, part) != null && AppStartTest.hasText(row(lisi, part), "张三")));
        return settled(lisi, part);
    }

    /** The badge of the row that shows part, after 2 s more of the app's work. */
    private static String settled(Activity main, String part) throws InterruptedException {
        // 40 rounds of idle plus 50 ms sleep give about 2 s of app work before the badge is read.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(50);
        }
        return badge(main, part);
    }

    /** Taps the message list's row that shows part; the chat it opens. */
    private static MoaChatActivity openRow(Activity main, String part) {
        // Taps the row, runs pending work, then builds the chat from the Intent the application
        // recorded.
        AddressBookJobTest.tapRow(main, part);
        idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the row did not open the chat", next);
        assertEquals(MoaChatActivity.class, classOf(next));
        return Robolectric.buildActivity(MoaChatActivity.class, next).setup().get();
    }

    /**
     * Returns the first content of the first picture message, or null when the chat has none.
     */
    private static com.garsadex.pocket.IM.pojo.IMChatContent pictureOf(MoaChatActivity chat) {
        synchronized (chat.messages) {
            for (IMBaseChatMessage m : chat.messages) {
                if (m.contents != null && !m.contents.isEmpty()
                        && m.contents.get(0).contentType == com.garsadex.pocket.IM.pojo.IMContentType.PICTURE) {
                    return m.contents.get(0);
                }
            }
        }
        return null;
    }
}
