/*
 * Drives the task screens under Robolectric against a local MoaServer, switching among three
 * accounts by logging out and in again. A single test first checks that a task without a principal
 * is refused before any request is sent. It then creates tasks, finishes, reopens, edits,
 * reassigns and deletes one, quits another, and changes the finish rule, checking after each step
 * what TaskHandlers reads from the server's store. Screens are built from the intents taken off
 * shadow activities, and a chooser's answer is replayed by setting the roster chooser's selection
 * and handing the screen a tagged intent. waitFor idles the main looper until a Callable returns
 * non-null, so every condition returns null for "not yet".
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.TaskHandlers;
import com.garsadex.pocket.protobuf.PB_Task;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.task.activity.MissionCreateActivity;
import com.garsadex.pocket.task.activity.MissionDetailsActivity;
import com.garsadex.pocket.task.activity.MissionEditActivity;
import com.garsadex.pocket.task.activity.MissionMainListActvity;
import com.garsadex.pocket.task.activity.MissionMineReleaseListActvity;
import com.garsadex.pocket.task.activity.MissionSettingActivity;
import com.garsadex.pocket.task.activity.SetTaskRuleActivity;
import com.garsadex.pocket.task.activity.TaskPermissionActivity;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.vo.MissionListVo;
import com.garsadex.pocket.uin.common.ListContactsWithActionActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.dialogShows;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task job: 李四 opens 我发起的 (released tasks), taps add, picks 王五 as the task's principal
 * the way the contact chooser hands him back, types the content and taps finish; the server
 * stand-in stores the task and the released-tasks list shows it. 王五 opens it from his task
 * list, taps 完成 and confirms; 李四's list shows it done, and she reopens it; its 修改记录 shows
 * his finish. In its 设置 she edits its content, adds 张三 as a member, makes him the 负责人 and
 * deletes it (删除任务). A second task of hers, for 张三 with 王五 as member, 王五 quits (退出).
 * 张三, an administrator, sets the company's 完成设置 to 全部.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class TaskJobTest {
    /**
     * Started before the test and closed after it; task() and the waits read its store to see what
     * the app sent.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the UTF-8 reader keeps the Chinese names in the
        // data file intact.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // Set before the first login in the test, so that login and every later one reach this
        // server.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Nothing to close if starting failed; the property is cleared so it does not outlive the
        // server.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    /**
     * One login for the whole job (a second login in the same JVM is slowed down by the first
     * app's leftover threads): first the form's rule (no principal: a warning, nothing sent),
     * then the task with 王五 as principal, finished by him.
     */
    @Test
    public void taskForWangwuIsFinishedByHimThenEditedAndDeletedByHer() throws Exception {
        // This account is person 20002, the creator the stored task must name.
        Activity main = logIn(openLogin(), "13800000002", "ls123456");
        assertNotNull("the main screen did not open", main);
        // The nanoTime suffix makes the content unique; it is the key used to find the task in the
        // store and in the lists.
        final String content = "整理第三季度销售报表 " + System.nanoTime();
        // Counted before the attempt, so a task sent without a principal would show up as one
        // more.
        int before = TaskHandlers.tasks(server.store()).size();

        // The create screen is reached through the released-tasks list's add button, as
        // openCreateFromReleasedList does.
        MissionCreateActivity create = openCreateFromReleasedList(main);
        EditText details = (EditText) create.findViewById(R.id.et_details);
        details.setText(content);
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        // The warning appears on the screen before any request is made.
        assertTrue("no warning about the missing principal",
                dialogShows(create.getString(R.string.mission_validate_select_principal)));
        // Ten rounds of idling and sleeping give any request that was sent anyway time to reach
        // the store before the count is compared.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("a task without principal was sent", before, TaskHandlers.tasks(server.store()).size());
        // The screen also must not move on to the task's details.
        assertNull(shadowOf(create).getNextStartedActivity());

        // Replays the chooser closing with person 20003 picked. On this screen that person becomes
        // the principal, as the stored heads show below.
        chooseMembers(create, 20003L);
        create.findViewById(R.id.view_title_right).performClick();

        // Among whatever the store already holds, the task is found by its unique content.
        PB_Task stored = waitFor("the server stand-in stored no task", new Callable<PB_Task>() {
            public PB_Task call() throws Exception {
                for (PB_Task t : TaskHandlers.tasks(server.store())) {
                    if (content.equals(t.content)) {
                        return t;
                    }
                }
                return null;
            }
        });
        // Creator 20002, a single head 20003 with his name, and no members: the principal is not
        // also stored as a member.
        assertEquals(Long.valueOf(20002), stored.creator.pid);
        assertEquals(1, stored.heads.size());
        assertEquals(Long.valueOf(20003), stored.heads.get(0).pid);
        assertEquals("王五", stored.heads.get(0).name);
        assertTrue(stored.members == null || stored.members.isEmpty());

        // after the answer the create screen opens the new task's details and closes
        final Activity createScreen = create;
        // The details intent is only recorded once the server has answered, so it is polled.
        Intent detailsIntent = waitFor("the task details did not open", new Callable<Intent>() {
            public Intent call() {
                return shadowOf(createScreen).getNextStartedActivity();
            }
        });
        assertEquals(MissionDetailsActivity.class, classOf(detailsIntent));
        // The details screen receives the server's tid as extra_task_sid.
        assertEquals(stored.tid.longValue(), detailsIntent.getLongExtra("extra_task_sid", -1));
        assertTrue(create.isFinishing());

        // the released-tasks list, opened again, shows it from the server's answer
        MissionMineReleaseListActvity list = openReleasedList(main);
        // The first ListView found in the window is taken as the task list.
        final ListView listView = findListView(list);
        assertNotNull(listView);
        View row = waitFor("the released-tasks list does not show the task", new Callable<View>() {
            public View call() {
                // getView builds each row from the adapter, so a row is checked even when it lies
                // outside the laid-out part of the list.
                ListAdapter adapter = listView.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    View v = adapter.getView(i, null, listView);
                    if (v != null && hasText(v, content)) {
                        return v;
                    }
                }
                return null;
            }
        });
        assertNotNull(row);

        // a second task: 张三 its principal, 王五 its member
        final String quitContent = "盘点仓库 " + System.nanoTime();
        MissionCreateActivity second = openCreateFromReleasedList(main);
        ((EditText) second.findViewById(R.id.et_details)).setText(quitContent);
        // Two persons chosen; the stored task is later matched by its single member 20003.
        chooseMembers(second, 20001L, 20003L);
        second.findViewById(R.id.view_title_right).performClick();
        // Takes the details intent off the create screen and discards any intents recorded before
        // it.
        started(second, MissionDetailsActivity.class);
        // Matching on the content and on exactly one member, 20003, keeps this lookup from picking
        // another task; the tid is used later to open the task and check it.
        final long quitTid = waitFor("the stand-in stored no second task", () -> {
            for (PB_Task t : TaskHandlers.tasks(server.store())) {
                if (quitContent.equals(t.content) && t.members.size() == 1 && t.members.get(0).pid == 20003L) {
                    return t.tid;
                }
            }
            return null;
        });

        // 王五 opens it from his task list and taps 完成, confirmed
        main = switchTo("13800000003", "ww123456");
        // The route starts the list from the main screen; its intent is read from the shadow and
        // built by hand.
        AppRouter.MissionIntents.startMissionMainList(main);
        Intent mainListIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MissionMainListActvity.class, classOf(mainListIntent));
        final MissionMainListActvity his =
                Robolectric.buildActivity(MissionMainListActvity.class, mainListIntent).setup().get();
        final long tid = stored.tid;
        // Waits until his list holds the first task, in any state, and gives its adapter position.
        int position = rowOf(his, tid, null);
        ListView hisList = findListView(his);
        // Clicked by position through the list; no row view is passed.
        hisList.performItemClick(null, position, 0);
        Intent open = shadowOf(his).getNextStartedActivity();
        assertEquals(MissionDetailsActivity.class, classOf(open));
        final MissionDetailsActivity screen =
                Robolectric.buildActivity(MissionDetailsActivity.class, open).setup().get();
        // item_2 exists once the details have loaded their actions; on this open task it is the
        // finish action.
        View finish = waitFor("the details screen shows no finish action", new Callable<View>() {
            public View call() {
                return screen.findViewById(R.id.item_2);
            }
        });
        finish.performClick();
        idle();
        assertTrue("no confirmation", dialogShows(screen.getString(R.string.mission_complete_alert)));
        // The alert's positive button confirms the action; ShadowDialog gives the dialog shown
        // last.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // The store marks the finish with state 3 and finisher 20003. The Callable returns null
        // until both hold, so waitFor keeps polling.
        waitFor("the stand-in did not keep the task finished", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (PB_Task t : TaskHandlers.tasks(server.store())) {
                    if (t.tid == tid && t.state != null && t.state == 3 && t.finisher.pid == 20003L) {
                        return true;
                    }
                }
                return null;
            }
        });

        // he opens the second task's 设置 and quits it (退出, confirmed): the stand-in drops him
        findListView(his).performItemClick(null, rowOf(his, quitTid, null), 0);
        // The second task's details, taken off his list by class.
        final MissionDetailsActivity member =
                Robolectric.buildActivity(MissionDetailsActivity.class, started(his, MissionDetailsActivity.class)).setup().get();
        // waitFor treats only non-null as done, so the false branch is turned into null to keep
        // waiting until the button shows.
        waitFor("the member's details offer no 设置",
                () -> member.findViewById(R.id.view_title_right).getVisibility() == View.VISIBLE ? true : null);
        member.findViewById(R.id.view_title_right).performClick();
        final MissionSettingActivity quit = Robolectric.buildActivity(MissionSettingActivity.class,
                started(member, MissionSettingActivity.class)).setup().get();
        // The same button deletes or quits; for this member it asks to quit, as the quit alert
        // confirms.
        quit.findViewById(R.id.ifb_delete_or_quit).performClick();
        idle();
        assertTrue("no confirmation", dialogShows(quit.getString(R.string.mission_quit_alert)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("设置 did not close after quitting", () -> quit.isFinishing() ? true : null);
        // Null or empty members both count as him having been dropped.
        PB_Task quitted = task(quitTid);
        assertTrue("the stand-in still keeps him a member", quitted.members == null || quitted.members.isEmpty());

        // 李四 sees it done in her released tasks, opens it and reopens it (未完成, confirmed)
        main = switchTo("13800000002", "ls123456");
        // Logged in again as the creator, whose released list is opened anew.
        MissionMineReleaseListActvity hers = openReleasedList(main);
        // Clicked only once the row shows TS_FINISHED, so the details open in their finished
        // layout.
        findListView(hers).performItemClick(null, rowOf(hers, tid, Task.TaskStatue.TS_FINISHED), 0);
        final MissionDetailsActivity done =
                Robolectric.buildActivity(MissionDetailsActivity.class, shadowOf(hers).getNextStartedActivity()).setup().get();
        // A finished task has no item_2, and item_1 is then the reopen action. Returning null
        // while item_2 still exists keeps waiting for that layout.
        View reopen = waitFor("the finished task offers no reopening", new Callable<View>() {
            public View call() {
                return done.findViewById(R.id.item_2) == null ? done.findViewById(R.id.item_1) : null;
            }
        });
        reopen.performClick();
        idle();
        assertTrue("no confirmation", dialogShows(done.getString(R.string.mission_uncomplete_alert)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        // State 2 with no finisher is how the store keeps a reopened task.
        waitFor("the stand-in did not keep the task reopened", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (PB_Task t : TaskHandlers.tasks(server.store())) {
                    if (t.tid == tid && t.state != null && t.state == 2 && t.finisher == null) {
                        return true;
                    }
                }
                return null;
            }
        });

        // 修改记录: the task's history shows 王五's finish
        View history = AddressBookJobTest.findText(AddressBookJobTest.laidOut(done), done.getString(R.string.mission_history));
        while (!history.hasOnClickListeners()) {
            history = (View) history.getParent();
        }
        history.performClick();
        // listShows builds rows through the adapter and also searches nested views, so the entry
        // is found wherever the history list sits.
        waitFor("修改记录 does not show 王五's finish",
                () -> listShows(done.getWindow().getDecorView(), "完成了任务") ? true : null);

        // 设置 from the details: her edit of the content is kept and shown
        done.findViewById(R.id.view_title_right).performClick();
        // The controller is kept so that newIntent can later be delivered to this same screen.
        ActivityController<MissionSettingActivity> settingScreen = Robolectric.buildActivity(MissionSettingActivity.class,
                started(done, MissionSettingActivity.class)).setup();
        final MissionSettingActivity settings = settingScreen.get();
        settings.findViewById(R.id.tinf_task_details).performClick();
        // The edit screen is started for a result; its result intent is fed back to this screen
        // through receiveResult below.
        Intent editIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MissionEditActivity.class, classOf(editIntent));
        final MissionEditActivity edit = Robolectric.buildActivity(MissionEditActivity.class, editIntent).setup().get();
        final EditText editText = (EditText) edit.findViewById(R.id.et_details);
        // Waits until the edit screen has loaded the current content, so setText below replaces it
        // rather than being overwritten by the load.
        waitFor("the edit screen does not show the content", () -> content.equals(editText.getText().toString()) ? true : null);
        final String edited = content + " 补充华南区";
        editText.setText(edited);
        edit.findViewById(R.id.view_title_right).performClick();
        waitFor("the edit screen did not close", () -> edit.isFinishing() ? true : null);
        // The server holds the new content before the result is handed back to the settings
        // screen.
        assertEquals(edited, task(tid).content);
        // Passes the edit screen's result to the settings screen the way the system would when the
        // edit screen returns.
        shadowOf(settings).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue("设置 does not show the edited content", hasText(settings.findViewById(R.id.tinf_task_details), edited));

        // 张三 added through the member chooser
        MoaApplication.getInstance2().getRosterChooser().setSelected(contacts(20001L));
        // The selection is set first; newIntent then delivers the same tags chooseMembers uses,
        // has_choose_type 1 and extension_tag 15, to the resumed settings screen.
        settingScreen.newIntent(new Intent(settings, MissionSettingActivity.class).putExtra("has_choose_type", 1)
                .putExtra("extension_tag", 15));
        waitFor("设置 does not show 张三 among the members",
                () -> hasText(settings.findViewById(R.id.ml_member), "张三") ? true : null);
        // Adding the member changes the stored task: exactly one member, person 20001.
        PB_Task withMember = task(tid);
        assertEquals(1, withMember.members.size());
        assertEquals(Long.valueOf(20001), withMember.members.get(0).pid);

        // 负责人: she picks 张三 on the principal chooser; the stand-in makes 王五 a member
        settings.findViewById(R.id.tinf_principal).performClick();
        // The principal chooser is started for a result and built from that intent.
        Intent pickIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        final ListContactsWithActionActivity picker =
                Robolectric.buildActivity(ListContactsWithActionActivity.class, pickIntent).setup().get();
        final ListView people = findListView(picker);
        // The position passed is that of the adapter item whose Contact has serverId 20001.
        people.performItemClick(null, waitFor("the chooser does not list 张三", () -> {
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                Object c = people.getAdapter().getItem(i);
                if (c instanceof Contact && ((Contact) c).serverId == 20001L) {
                    return i;
                }
            }
            return null;
        }), 0);
        waitFor("the chooser did not close", () -> picker.isFinishing() ? true : null);
        // Passes the chooser's result back to the settings screen.
        shadowOf(settings).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue("设置 does not show 张三 as 负责人", hasText(settings.findViewById(R.id.tinf_principal), "张三"));
        // After the change 20001 is the head, and the former head 20003 is now the stored member.
        assertEquals(Long.valueOf(20001), task(tid).heads.get(0).pid);
        assertEquals(Long.valueOf(20003), task(tid).members.get(0).pid);

        // 删除任务, confirmed: the stand-in drops it and the screen returns to her released tasks
        settings.findViewById(R.id.ifb_delete_or_quit).performClick();
        // For the creator the same button deletes, as the delete alert confirms.
        idle();
        assertTrue("no confirmation", dialogShows(settings.getString(R.string.sure_to_delete_mission)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("设置 did not close after the deletion", () -> settings.isFinishing() ? true : null);
        assertNull("the stand-in still keeps the task", task(tid));
        // After the deletion the settings screen starts her released-tasks list.
        assertNotNull("设置 did not return to the released tasks", started(settings, MissionMineReleaseListActvity.class));

        // 张三, an administrator: 管理's 完成设置 shows the rule (负责人); he picks 全部 and saves it
        main = switchTo("13800000001", "zs123456");
        // Logged in as person 20001, who gets the manage screen through view_title_right2.
        AppRouter.MissionIntents.startMissionMainList(main);
        MissionMainListActvity tasks = Robolectric.buildActivity(MissionMainListActvity.class,
                started(main, MissionMainListActvity.class)).setup().get();
        tasks.findViewById(R.id.view_title_right2).performClick();
        TaskPermissionActivity manage = Robolectric.buildActivity(TaskPermissionActivity.class,
                started(tasks, TaskPermissionActivity.class)).setup().get();
        manage.findViewById(R.id.complete_setting).performClick();
        final SetTaskRuleActivity rule = Robolectric.buildActivity(SetTaskRuleActivity.class,
                started(manage, SetTaskRuleActivity.class)).setup().get();
        final TextImageNormalForm all = (TextImageNormalForm) rule.findViewById(R.id.all_layout);
        final TextImageNormalForm head = (TextImageNormalForm) rule.findViewById(R.id.header_layout);
        // The screen loads the current rule: the head form reports isEditable true and the all
        // form false.
        waitFor("完成设置 does not show the rule", () -> head.isEditable() && !all.isEditable() ? true : null);
        all.performClick();
        rule.findViewById(R.id.view_title_right).performClick();
        // The screen finishing is taken as the sign that the rule was saved.
        waitFor("完成设置 did not save the rule", () -> rule.isFinishing() ? true : null);
    }

    /** The stand-in's task, null when it keeps none with that id. */
    private static PB_Task task(long tid) throws Exception {
        // Reads the store on every call, so each assert sees its current state.
        for (PB_Task t : TaskHandlers.tasks(server.store())) {
            if (t.tid == tid) {
                return t;
            }
        }
        return null;
    }

    /** The next started screen of that class; the screens started before it are passed over. */
    private static Intent started(Activity a, Class<? extends Activity> screen) throws Exception {
        // Intents of other classes are taken off the queue and dropped, so a later call never sees
        // them.
        return waitFor(screen.getSimpleName() + " did not open", () -> {
            for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
                if (screen.equals(classOf(i))) {
                    return i;
                }
            }
            return null;
        });
    }

    /**
     * Logs the current account out and logs the other in through a new login screen; the screen
     * returned belongs to that account.
     */
    private static Activity switchTo(String account, String password) throws Exception {
        MoaApplication.getInstance2().logout();
        Activity main = logIn(openLogin(), account, password);
        assertNotNull(account + " did not reach the main screen", main);
        return main;
    }

    /** The list position (headers counted) of the task, waiting for it (and for the state, if given). */
    private static int rowOf(Activity list, final long tid, final Task.TaskStatue state) throws Exception {
        // Items that are not MissionListVo, such as headers, are skipped. The position returned
        // still counts them, as performItemClick expects; a null state accepts any state.
        final ListView listView = findListView(list);
        return waitFor("the list does not show the task" + (state == null ? "" : " as " + state), new Callable<Integer>() {
            public Integer call() {
                ListAdapter adapter = listView.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item instanceof MissionListVo && ((MissionListVo) item).serverId == tid
                            && (state == null || ((MissionListVo) item).taskStatue == state)) {
                        return i;
                    }
                }
                return null;
            }
        });
    }

    // ---------------------------------------------------------------- steps

    /** 我发起的 from its route, then its add button: the task create screen. */
    private static MissionCreateActivity openCreateFromReleasedList(Activity main) throws Exception {
        MissionMineReleaseListActvity list = openReleasedList(main);
        // The title's right view is the add button.
        list.findViewById(R.id.view_title_right).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the add button opened nothing", intent);
        assertEquals(MissionCreateActivity.class, classOf(intent));
        return Robolectric.buildActivity(MissionCreateActivity.class, intent).setup().get();
    }

    private static MissionMineReleaseListActvity openReleasedList(Activity main) throws Exception {
        // The route starts the list from the main screen; the shadow records the intent it
        // started.
        AppRouter.MissionIntents.startMissionMineRelease(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the released-tasks route opened nothing", intent);
        assertEquals(MissionMineReleaseListActvity.class, classOf(intent));
        MissionMineReleaseListActvity list =
                Robolectric.buildActivity(MissionMineReleaseListActvity.class, intent).setup().get();
        // Lets the list start its load before the caller reads it.
        idle();
        return list;
    }

    /** What the contact chooser does when it closes: the chosen contacts, and a new intent tagged 15. */
    private static void chooseMembers(MissionCreateActivity create, final long... pids) throws Exception {
        MoaApplication.getInstance2().getRosterChooser().setSelected(contacts(pids));
        // Same tags as a real chooser answer: has_choose_type 1 and extension_tag 15.
        Intent back = new Intent(create, MissionCreateActivity.class);
        back.putExtra("has_choose_type", 1);
        back.putExtra("extension_tag", 15);
        // handleIntent gets the tagged intent directly on the created screen; idle then lets its
        // work finish.
        create.handleIntent(back);
        idle();
    }

    /** The persons' contacts, loaded off the main thread as the chooser has them. */
    private static ArrayList<Contact> contacts(final long... pids) throws Exception {
        // The lookups run on their own thread while the main looper keeps idling, so any work they
        // post to the main thread can run.
        final AtomicReference<List<Contact>> got = new AtomicReference<List<Contact>>();
        Thread t = new Thread(new Runnable() {
            public void run() {
                List<Contact> contacts = new ArrayList<Contact>();
                for (long pid : pids) {
                    // A person without a contact is skipped, and the count check below then fails.
                    Contact c = ContactService.getContactReturnCallback(pid).contact;
                    if (c != null) {
                        contacts.add(c);
                    }
                }
                got.set(contacts);
            }
        });
        t.start();
        // Idling continues until the thread ends, after which got is set.
        while (t.isAlive()) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("contacts not found", pids.length, got.get().size());
        // Returned as a new ArrayList, the type setSelected is given.
        return new ArrayList<Contact>(got.get());
    }

    /** Whether a list of the screen has a row (as its adapter makes it) with the text. */
    private static boolean listShows(View v, String text) {
        // A ListView's rows are built from its adapter; children are searched as well, so nested
        // lists are found.
        if (v instanceof ListView) {
            ListAdapter adapter = ((ListView) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ListView) v);
                if (row != null && hasText(row, text)) {
                    return true;
                }
            }
        }
        // Recurses into each child of a ViewGroup; for any other view the loop ends at once.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (listShows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first ListView found searching the window's views depth first.
     */
    private static ListView findListView(Activity activity) {
        return find(activity.getWindow().getDecorView(), ListView.class);
    }

    /**
     * The root itself is checked first, then its children depth first; the result is null if no
     * view has the type.
     */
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

    /** Idles the main looper until the condition gives a value (20 s at most). */
    static <T> T waitFor(String failure, Callable<T> condition) throws Exception {
        // Polls for at most 20 seconds, idling the main looper before each check.
        long end = System.currentTimeMillis() + 20000;
        // Stops early once the app has crashed, so a crash is not hidden behind a timeout.
        while (System.currentTimeMillis() < end && AppStartTest.crash == null) {
            idle();
            T value = condition.call();
            // Only a non-null value ends the wait, which is why conditions return null, never
            // false, to keep waiting.
            if (value != null) {
                return value;
            }
            // Sleeping between checks gives background threads time to answer.
            Thread.sleep(50);
        }
        // The crash is thrown as the cause, so its trace shows instead of the failure message.
        if (AppStartTest.crash != null) {
            throw new AssertionError("the app crashed", AppStartTest.crash);
        }
        throw new AssertionError(failure);
    }
}
