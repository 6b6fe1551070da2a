package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.NoteHandlers;
import com.garsadex.pocket.protobuf.PB_Note;
import com.garsadex.pocket.notepad.activity.NoteNewActivity;
import com.garsadex.pocket.notepad.activity.NotepadListActivity;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.notepad.storage.NoteStorage;
import com.garsadex.pocket.ui.common.ImageShowActivity;
import com.garsadex.pocket.utils.BitmapUtils;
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
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.dialogShows;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notes job (记事本 of a group, opened from the group chat's route): 王五 opens the notepad of
 * 项目小组, taps add, writes a note and taps finish; the note is saved in the local database for
 * the group and the list shows it; it is sent (the stand-in keeps it for the group as his) and
 * its row shows it sent with his name. 李四 then opens the group's notepad and sees it with
 * 王五's name; 张三, the group's manager, deletes it, and it is gone from the stand-in and from his
 * list opened again; 王五's list, at his next login, no longer shows it (the phone drops the notes
 * the server names deleted). Before that, an empty note is refused; no row shows 加载失败 or a
 * loading bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class NotepadJobTest {
    private static final long GROUP = 3003L;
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
    public void aNoteIsSentAndSeenWithItsAuthor() throws Exception {
        Activity main = logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull("the main screen did not open", main);
        final String text = "周五下午三点项目例会，带上样品 " + System.nanoTime();

        AppRouter.NoteIntents.startNotepadList(main, GROUP);
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(NotepadListActivity.class, classOf(listIntent));
        ActivityController<NotepadListActivity> listController =
                Robolectric.buildActivity(NotepadListActivity.class, listIntent).setup();
        final NotepadListActivity list = listController.get();
        // the group's notes from the stand-in (none yet): a page that comes after the new note would drop its row
        waitFor("the list does not show 暂无记事", () -> list.findViewById(R.id.tv_empty_view).isShown() ? true : null);

        // add: the new-note screen for the group
        list.findViewById(R.id.view_title_right).performClick();
        Intent newIntent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the add button opened nothing", newIntent);
        assertEquals(NoteNewActivity.class, classOf(newIntent));
        assertEquals(GROUP, newIntent.getLongExtra("extra_gid", 0));
        listController.pause().stop();
        NoteNewActivity note = Robolectric.buildActivity(NoteNewActivity.class, newIntent).setup().get();
        idle();

        // an empty note is refused
        note.findViewById(R.id.view_title_right).performClick();
        idle();
        assertTrue("an empty note was not refused", dialogShows(note.getString(R.string.note_content_validate)));
        assertTrue(!note.isFinishing());

        // four pictures from the gallery; in the viewer he deletes the second, then (swiped on) the
        // last, then (wrapped to the start) the first: the viewer hands back 1, 2, 0, each counted
        // in the list as it was then, and only the third picture stays
        note.findViewById(R.id.imgbtn_get_photo).performClick();
        Intent picker = shadowOf(note).getNextStartedActivity();
        ArrayList<BitmapUtils.CompResult> picked = new ArrayList<BitmapUtils.CompResult>();
        for (int i = 0; i < 4; i++) {
            picked.add(MomentJobTest.picture(note, ("note picture " + i + " " + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
        }
        shadowOf(note).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_photo_comp_result", picked));
        idle();
        ((ViewGroup) note.findViewById(R.id.gl_photo_container)).getChildAt(1).performClick();
        Intent show = shadowOf(note).getNextStartedActivity();
        assertEquals(ImageShowActivity.class, classOf(show));
        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
        viewer.findViewById(R.id.show_delete).performClick();
        ((ViewPager) viewer.findViewById(R.id.show_list)).setCurrentItem(2);
        viewer.findViewById(R.id.show_delete).performClick();
        viewer.findViewById(R.id.show_delete).performClick();
        viewer.onBackPressed();
        shadowOf(note).receiveResult(show, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        idle();

        // the note: saved locally, handed back to the list
        ((EditText) note.findViewById(R.id.edit_note_text)).setText(text);
        note.findViewById(R.id.view_title_right).performClick();
        idle();
        assertTrue("the new-note screen did not close", note.isFinishing());
        Intent result = shadowOf(note).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        final int id = (int) result.getLongExtra("extra_new_note_id", 0);
        assertTrue("no local id handed back", id > 0);
        Note saved = new NoteStorage().getNote(id);
        assertNotNull("the note is not in the local database", saved);
        assertEquals(text, saved.textContent);
        assertEquals(GROUP, saved.gid);
        assertEquals(1, saved.pictureInfos.size());
        assertEquals("a picture he did not delete is gone", picked.get(2).hash, saved.pictureInfos.get(0).getFileKey());

        listController.restart().start().resume();
        shadowOf(list).receiveResult(newIntent, Activity.RESULT_OK, result);
        final ListView listView = find(list.getWindow().getDecorView(), ListView.class);
        assertNotNull(listView);
        waitFor("the list does not show the note", new Callable<View>() {
            public View call() {
                return row(listView, text);
            }
        });

        // the note is sent: the stand-in keeps it for the group as 王五's, and the row shows it sent
        PB_Note kept = waitFor("the stand-in did not keep the note", new Callable<PB_Note>() {
            public PB_Note call() throws Exception {
                for (PB_Note n : NoteHandlers.notes(server, GROUP)) {
                    if (text.equals(n.content)) {
                        return n;
                    }
                }
                return null;
            }
        });
        assertEquals(Long.valueOf(20003), kept.uid);
        final String failed = list.getString(R.string.send_fail);
        final String sending = list.getString(R.string.sending);
        View sent = waitFor("the row does not show the note sent", new Callable<View>() {
            public View call() {
                View r = row(listView, text);
                return r != null && !hasText(r, failed) && !hasText(r, sending) ? r : null;
            }
        });
        assertEquals("the row shows 加载失败", View.GONE, sent.findViewById(R.id.tv_touch_to_retry).getVisibility());
        assertEquals("the row shows a loading bar", View.GONE, sent.findViewById(R.id.pb_loading).getVisibility());

        // 李四 opens the group's notepad: the note is listed with its author's name
        MoaApplication.getInstance2().logout();
        Activity main2 = logIn(openLogin(), "13800000002", "ls123456");
        AppRouter.NoteIntents.startNotepadList(main2, GROUP);
        final NotepadListActivity other = Robolectric.buildActivity(NotepadListActivity.class,
                shadowOf(main2).getNextStartedActivity()).setup().get();
        final ListView otherList = find(other.getWindow().getDecorView(), ListView.class);
        waitFor("李四 does not see 王五's note", new Callable<View>() {
            public View call() {
                View r = row(otherList, text);
                return r != null && hasText(r, "王五") ? r : null;
            }
        });

        // 张三, the group's manager, deletes it: the stand-in no longer keeps it, and his list, opened again, is empty
        MoaApplication.getInstance2().logout();
        Activity main3 = logIn(openLogin(), "13800000001", "zs123456");
        AppRouter.NoteIntents.startNotepadList(main3, GROUP);
        NotepadListActivity manager = Robolectric.buildActivity(NotepadListActivity.class,
                shadowOf(main3).getNextStartedActivity()).setup().get();
        final ListView managerList = find(manager.getWindow().getDecorView(), ListView.class);
        waitFor("张三 may not delete the note", new Callable<View>() {
            public View call() {
                View r = row(managerList, text);
                return r != null && r.findViewById(R.id.ib_delete).getVisibility() == View.VISIBLE ? r : null;
            }
        }).findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("the stand-in still keeps the deleted note", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return NoteHandlers.notes(server, GROUP).isEmpty() ? Boolean.TRUE : null;
            }
        });
        AppRouter.NoteIntents.startNotepadList(main3, GROUP);
        final NotepadListActivity again = Robolectric.buildActivity(NotepadListActivity.class,
                shadowOf(main3).getNextStartedActivity()).setup().get();
        waitFor("the deleted note is listed again", new Callable<Boolean>() {
            public Boolean call() {
                return again.findViewById(R.id.tv_empty_view).getVisibility() == View.VISIBLE ? Boolean.TRUE : null;
            }
        });

        // 王五, at his next login, no longer keeps it: his list, refreshed and then opened again from what the phone holds, is empty
        MoaApplication.getInstance2().logout();
        Activity author = logIn(openLogin(), "13800000003", "ww123456");
        for (int i = 0; i < 2; i++) {
            AppRouter.NoteIntents.startNotepadList(author, GROUP);
            final NotepadListActivity mine = Robolectric.buildActivity(NotepadListActivity.class,
                    shadowOf(author).getNextStartedActivity()).setup().get();
            final ListView mineList = find(mine.getWindow().getDecorView(), ListView.class);
            waitFor("王五's list shows the deleted note", new Callable<Boolean>() {
                public Boolean call() {
                    return mine.findViewById(R.id.tv_empty_view).getVisibility() == View.VISIBLE
                            && row(mineList, text) == null ? Boolean.TRUE : null;
                }
            });
        }
        assertNull(AppStartTest.crash);
    }

    private static View row(ListView listView, String text) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, listView);
            if (v != null && hasText(v, text)) {
                return v;
            }
        }
        return null;
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
