/*
 * Drives the schedule screens under Robolectric against a MoaServer that this class always starts
 * from the JSON data file. The first test runs one long job on a single login. It refuses a repeat
 * that ends before its start and stores a schedule for tomorrow 10:00 with two customers. It then
 * lists it, edits it, sends and reuses an SMS from the details, and opens the customer's schedule
 * tab. The other tests check the details' customer title and the customer chooser's paging. Waits
 * use TaskJobTest.waitFor: conditions return null while not yet met, and the non-null value they
 * return is used as the found item.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.ScheduleHandlers;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_SdInfo;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.customer.activity.info.CustomerInfoActivity;
import com.garsadex.pocket.schedule.activity.CustmScheduleListActivity;
import com.garsadex.pocket.schedule.activity.MessageSelectScheduleReminderActivity;
import com.garsadex.pocket.schedule.activity.RevisitScheduleDetailsActivity;
import com.garsadex.pocket.schedule.activity.ScheduleCreateActivity;
import com.garsadex.pocket.schedule.activity.ScheduleEditActivity;
import com.garsadex.pocket.schedule.activity.StaffScheduleMainListActivity;
import com.garsadex.pocket.schedule.activity.StaffScheduleMineReleaseActivity;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.garsadex.pocket.AddressBookJobTest.findText;
import static com.garsadex.pocket.AddressBookJobTest.laidOut;
import static com.garsadex.pocket.AddressBookJobTest.shows;
import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.dialogShows;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule job (日程, app 67): 张三 opens the staff schedule list by its route, taps add, writes
 * the content, links a customer the way the customer chooser hands it back and taps finish; the
 * server stand-in stores the schedule for tomorrow 10:00 (the form's default day) with 张三 to be
 * reminded, the details open, and the list shows it for tomorrow; its 我发布的日程 lists it. Before that, the form's rule: a
 * repeat that ends before it starts is refused without sending anything. After it, 编辑 from the
 * details' menu: the changed content is kept. Then 群发 -> 短信 from the details: the text is sent
 * and kept, and 常用短信 lists it the next time; the details' customer opens its 日程 tab, which lists
 * the schedule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ScheduleJobTest {
    /**
     * Started before the tests and closed after them; the store is read through ScheduleHandlers
     * and server.store().
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Unlike the sales test, the server is started and the property set every time this class
        // runs.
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

    /** One login for the whole job: first the form's rules, then the schedule itself. */
    @Test
    public void scheduleForTomorrowIsStoredAndListed() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        CustomerLineVo customer = createCustomer("晨光文具有限公司");
        CustomerLineVo second = createCustomer("远航办公用品有限公司");
        // The nanoTime suffix makes the content unique, so text checks cannot match a schedule
        // made by another run of the same text.
        final String content = "拜访客户，洽谈年度采购 " + System.nanoTime();

        // a daily repeat ending before the first day: refused, nothing sent
        ScheduleCreateActivity create = openCreate(main);
        ((EditText) create.findViewById(R.id.et_content)).setText(content);
        chooseCustomer(create, customer);
        // Tapping the repeat row starts a picker; its answer is given directly with RepeatTypeVo
        // code 2 and frequency 1 instead of driving that screen.
        create.findViewById(R.id.tinf_repeat_type).performClick();
        Intent repeat = new Intent();
        repeat.putExtra("extra_repeat_type", (android.os.Parcelable) RepeatTypeVo.findByCode(create, 2));
        repeat.putExtra("extra_repeat_frequency", 1);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, repeat);
        create.findViewById(R.id.tinf_end_of_repeat).performClick();
        Intent end = new Intent();
        // One hour (3600000 ms) before tomorrow 10:00, the form's default start, so the repeat
        // ends before it begins.
        end.putExtra("extra_end_of_repeat", tomorrowAt10() - 3600000L);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, end);
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        assertTrue("no refusal of a repeat ending before its start", dialogShows(
                create.getString(R.string.time_of_end_of_schedule_cannot_be_ahead_of_schedule_time)));
        // About half a second of idling gives any request that was sent time to reach the server
        // before the store is checked for none.
        settle();
        assertEquals("a refused schedule was sent", 0, ScheduleHandlers.schedules(server.store()).size());
        // The refused form is closed so the next openCreate starts from a fresh form.
        create.finish();

        // the schedule: content, two customers, tomorrow 10:00 once
        create = openCreate(main);
        ((EditText) create.findViewById(R.id.et_content)).setText(content);
        // Two customers are passed; the server's first related id is checked to be the first one.
        chooseCustomer(create, customer, second);
        create.findViewById(R.id.view_title_right).performClick();
        PB_SdInfo stored = waitFor("the server stand-in stored no schedule", new Callable<PB_SdInfo>() {
            public PB_SdInfo call() throws Exception {
                List<PB_SdInfo> all = ScheduleHandlers.schedules(server.store());
                // null keeps waitFor polling until the server holds a schedule; the first one is
                // returned.
                return all.isEmpty() ? null : all.get(0);
            }
        });
        // The content is kept as bytes and decoded as UTF-8 before the text check.
        String text = new String(stored.contents.get(0).value.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains(content));
        // The start is compared with tomorrowAt10 computed here, so the form must default to
        // tomorrow at 10:00. With no repeat chosen, repeat_type 1 is expected.
        assertEquals(Long.valueOf(tomorrowAt10()), stored.begin_time);
        assertEquals(Integer.valueOf(1), stored.repeat_type);
        assertEquals("the reminder is not at the start", stored.begin_time, stored.awoke_time);
        assertEquals(Long.valueOf(20001), stored.create_pid);
        // Only the creator, pid 20001, is to be reminded.
        assertEquals(1, stored.awoke_pids.size());
        assertEquals(Long.valueOf(20001), stored.awoke_pids.get(0));
        assertEquals(Long.valueOf(customer.serverId), stored.relate_ids.get(0));

        // the answer opens the new schedule's details and closes the form
        final Activity form = create;
        Intent details = waitFor("the schedule details did not open", new Callable<Intent>() {
            public Intent call() {
                // Returns null until the form starts the details, so the wait polls for it.
                return shadowOf(form).getNextStartedActivity();
            }
        });
        assertEquals(RevisitScheduleDetailsActivity.class, classOf(details));
        // The details Intent carries the server's sid; -1 is only the default when the extra is
        // missing.
        assertEquals(stored.sid.longValue(), details.getLongExtra("extra_schedule_sid", -1));
        assertTrue(create.isFinishing());

        // the schedule list, opened again, shows it for tomorrow
        StaffScheduleMainListActivity list = openList(main);
        final ListView listView = list.getListView();
        assertNotNull(listView);
        // Builds each row's view through the adapter and returns the first one holding the
        // content, so the row's other text can be checked.
        View row = waitFor("the schedule list does not show the schedule", new Callable<View>() {
            public View call() {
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
        assertTrue("the row does not say tomorrow 10:00", hasText(row, "明天 10:00"));

        // 我发布的日程 above the list: the schedules 张三 made, the new one among them
        findText(laidOut(list), "我发布的日程").performClick();
        // 我发布的日程 is started for a result, so its Intent and request code are read from the
        // for-result queue.
        org.robolectric.shadows.ShadowActivity.IntentForResult mine = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(StaffScheduleMineReleaseActivity.class, classOf(mine.intent));
        assertEquals(10401, mine.requestCode);
        final StaffScheduleMineReleaseActivity released =
                Robolectric.buildActivity(StaffScheduleMineReleaseActivity.class, mine.intent).setup().get();
        // NoticeJobTest.row gives the row index or a negative value; a negative result maps to
        // null so the wait goes on.
        waitFor("我发布的 does not list the schedule", () -> NoticeJobTest.row(released.getListView(), content) >= 0 ? true : null);

        // its details' menu, 编辑: the new content is kept (version 2) and the edit screen closes
        final RevisitScheduleDetailsActivity shown =
                Robolectric.buildActivity(RevisitScheduleDetailsActivity.class, details).setup().get();
        shown.findViewById(R.id.view_title_right).performClick();
        // The menu popup is held in a private field, read by reflection; the first item of its
        // list is 编辑.
        java.lang.reflect.Field menu = RevisitScheduleDetailsActivity.class.getDeclaredField("menu");
        menu.setAccessible(true);
        ((ViewGroup) ((PopupWindow) menu.get(shown)).getContentView().findViewById(R.id.ll_string_list_popup_items))
                .getChildAt(0).performClick();
        // 编辑 starts the edit screen for a result, so the Intent comes from the for-result queue.
        Intent editIntent = shadowOf(shown).getNextStartedActivityForResult().intent;
        assertEquals(ScheduleEditActivity.class, classOf(editIntent));
        final ScheduleEditActivity edit = Robolectric.buildActivity(ScheduleEditActivity.class, editIntent).setup().get();
        final EditText editContent = (EditText) edit.findViewById(R.id.et_content);
        // The edit screen loads the content asynchronously, so the field is polled before it is
        // changed.
        waitFor("the edit screen does not show the content",
                () -> editContent.getText().toString().contains(content) ? true : null);
        final String edited = content + "，带上样品";
        editContent.setText(edited);
        edit.findViewById(R.id.view_title_right).performClick();
        waitFor("the edit screen did not close", () -> edit.isFinishing() ? true : null);
        // One edit makes version 2 while create_time stays as first stored.
        PB_SdInfo changed = ScheduleHandlers.schedules(server.store()).get(0);
        assertTrue(new String(changed.contents.get(0).value.toByteArray(), StandardCharsets.UTF_8).contains(edited));
        assertEquals(Integer.valueOf(2), changed.version);
        assertEquals(stored.create_time, changed.create_time);

        // 群发 -> 短信: the text written is sent (an SMS to the customers) and kept by the stand-in
        final String sms = "明天十点拜访，请备好报价 " + System.nanoTime();
        MessageSelectScheduleReminderActivity write = openReminder(shown);
        ((EditText) write.findViewById(R.id.schedule_reminder_message_edit)).setText(sms);
        write.findViewById(R.id.view_title_right).performClick();
        // The reminder screen closes as soon as the text is sent; the server is then polled for
        // the kept text.
        assertTrue("the text was not sent", write.isFinishing());
        // The kept SMS texts are read through workflowRecords("sdmsg"), and their string form is
        // searched for the unique text.
        waitFor("the stand-in did not keep the text", () -> server.store().workflowRecords("sdmsg").toString().contains(sms) ? true : null);
        // the next time, 常用短信 lists it
        final MessageSelectScheduleReminderActivity again = openReminder(shown);
        again.findViewById(R.id.schedule_reminder_message_history_tv).performClick();
        // Runs main-looper tasks due within 300 ms so the history list opens before it is polled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        waitFor("常用短信 does not list the sent text", () -> NoticeJobTest.row(NoticeJobTest.listView(again.getWindow().getDecorView()), sms) >= 0 ? true : null);
        // picked there and changed before sending: the changed text is what is sent
        ListView history = NoticeJobTest.listView(again.getWindow().getDecorView());
        // Picks the history row holding the sent text; the edit field is then overwritten, so the
        // changed text is what must reach the server.
        history.performItemClick(null, NoticeJobTest.row(history, sms), 0);
        idle();
        final String changedSms = sms + "，改到下午三点";
        ((EditText) again.findViewById(R.id.schedule_reminder_message_edit)).setText(changedSms);
        again.findViewById(R.id.view_title_right).performClick();
        waitFor("the changed text was not sent", () -> server.store().workflowRecords("sdmsg").toString().contains(changedSms) ? true : null);

        // the details' customer row -> its 日程 tab: the customer's schedules show it
        ListView customers = NoticeJobTest.listView(shown.getWindow().getDecorView());
        int at = NoticeJobTest.row(customers, customer.name);
        assertTrue("the details do not list the customer", at >= 0);
        // A row click with the adapter's item id, as a tap on the details' customer row would
        // give.
        customers.performItemClick(null, at, customers.getAdapter().getItemId(at));
        Intent info = NoticeJobTest.started(shown, CustomerInfoActivity.class);
        assertNotNull("the customer row opened nothing", info);
        final Activity customerInfo = Robolectric.buildActivity(CustomerInfoActivity.class, info).setup().get();
        // The found 日程 tab view is the wait's result, and it is tapped directly.
        waitFor("the customer has no 日程 tab", () -> findText(laidOut(customerInfo), "日程")).performClick();
        Intent related = NoticeJobTest.started(customerInfo, CustmScheduleListActivity.class);
        assertNotNull("日程 opened nothing", related);
        final Activity schedules = Robolectric.buildActivity(CustmScheduleListActivity.class, related).setup().get();
        // The customer's list must show the edited content, so it reflects the edit made above.
        waitFor("the customer's schedules do not show it", () -> shows(schedules, edited) ? true : null);
    }

    /** The new schedule's details show its content and, above its customer, the 客户 title. */
    @Test
    public void theDetailsShowTheScheduleAndItsCustomerTitle() throws Exception {
        // A separate login and customer, so this test does not depend on the first one's schedule.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        CustomerLineVo customer = createCustomer("青禾农场有限公司");
        final String content = "回访青禾农场 " + System.nanoTime();
        final ScheduleCreateActivity create = openCreate(main);
        ((EditText) create.findViewById(R.id.et_content)).setText(content);
        chooseCustomer(create, customer);
        create.findViewById(R.id.view_title_right).performClick();
        // The lambda returns null until the form starts the details, and the Intent is then used
        // to build them.
        Intent details = waitFor("the details did not open", () -> shadowOf(create).getNextStartedActivity());
        final RevisitScheduleDetailsActivity shown = Robolectric.buildActivity(RevisitScheduleDetailsActivity.class, details).setup().get();
        waitFor("the details do not show the content", () -> findText(laidOut(shown), content));
        // The 客户 title is looked for by the customer string resource, not a literal.
        waitFor("no 客户 title", () -> findText(laidOut(shown), shown.getString(R.string.customer)));
    }

    /** The details' 群发, 短信: the screen to write the text. */
    /**
     * 日程 → 新建 → 关联客户: the chooser lists the customers 张三 made on the new-customer screen,
     * 20 a page, and the next page, when the list comes to rest at its end, brings the 25th.
     */
    @Test
    public void theCustomerChooserPagesThroughTheFollowedCustomers() throws Exception {
        // The user must be logged in before the 25 customers can be made.
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final List<String> made = new ArrayList<String>();
        for (int i = 1; i <= 25; i++) {
            // %02d pads the index, so customer 7 is 东湖商贸07有限公司 and all 25 names differ.
            made.add(String.format("东湖商贸%02d有限公司", i));
            final com.garsadex.pocket.customer.activity.CustomerNewActivity screen = CustomerJobTest.openNewCustomer(main);
            CustomerJobTest.nameField(screen).getEditText().setText(made.get(i - 1));
            screen.findViewById(R.id.view_title_right).performClick();
            // Each customer is made through the new-customer screen, and the loop waits for it to
            // close before making the next.
            waitFor("customer " + i + " was not made", () -> screen.isFinishing() ? true : null);
        }
        ScheduleCreateActivity create = openCreate(main);
        create.findViewById(R.id.tinf_custms).performClick();
        Intent intent = shadowOf(create).getNextStartedActivity();
        // The customers row of the create form starts the multiple-choice customer chooser.
        assertEquals(com.garsadex.pocket.customer.activity.choose.CustmMultipleChooseActivity.class, classOf(intent));
        final Activity chooser = Robolectric.buildActivity(
                com.garsadex.pocket.customer.activity.choose.CustmMultipleChooseActivity.class, intent).setup().get();
        // Waits until a ListView exists and the name of customer 25 is on screen, taken as the
        // first page having loaded.
        final ListView list = waitFor("the chooser lists no customers", () -> {
            ListView lv = listOf(laidOut(chooser));
            return lv != null && findText(chooser.getWindow().getDecorView(), "东湖商贸25有限公司") != null ? lv : null;
        });
        // The first page holds 20 customer rows.
        assertEquals(20, customers(list).size());
        // at the list's end, pulled up and let go
        list.setSelection(list.getAdapter().getCount() - 1);
        laidOut(chooser);
        // The pull gesture is handled by the PullToRefreshListView that wraps the list, so the
        // events go to that ancestor.
        View pull = list;
        while (!(pull instanceof com.jalnenix.pullrefresh.ui.PullToRefreshListView)) {
            pull = (View) pull.getParent();
        }
        // Presses 10 px above the bottom and moves up in 30 px steps to 600 px higher, 20 moves,
        // then lets go there.
        int bottom = pull.getHeight() - 10;
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, bottom, 0));
        for (int y = bottom - 30; y >= bottom - 600; y -= 30) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 300, bottom - 600, 0));
        // Half a second of main-looper time lets the footer settle before the next page is polled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the footer settles, then it loads
        waitFor("the next page did not bring the 25th customer", () -> customers(list).containsAll(made) ? true : null);
        // The list size must equal its size as a set, so no name appears twice across the two
        // pages.
        assertEquals("a customer is listed twice", customers(list).size(), new java.util.HashSet<String>(customers(list)).size());
    }

    private static ListView listOf(View v) {
        // Depth-first; the first ListView found is returned.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The names of the customer rows the list holds. */
    private static List<String> customers(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only CustomerLineVo items count, so rows of other types are skipped.
            if (item instanceof CustomerLineVo) {
                names.add(((CustomerLineVo) item).name);
            }
        }
        return names;
    }

    private static MessageSelectScheduleReminderActivity openReminder(Activity details) throws Exception {
        // Waits for the 群发 button to exist, then taps it; the dialog's third item (index 2) is 短信.
        waitFor("the details show no 群发", () -> (View) details.findViewById(R.id.afb_mass_texting)).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(2).performClick();
        Intent intent = NoticeJobTest.started(details, MessageSelectScheduleReminderActivity.class);
        assertNotNull("短信 opened nothing", intent);
        return Robolectric.buildActivity(MessageSelectScheduleReminderActivity.class, intent).setup().get();
    }

    // ---------------------------------------------------------------- steps

    private static StaffScheduleMainListActivity openList(Activity main) {
        // ScheduleNavigator records the list's Intent on the main activity; the activity is then
        // built from it, since started activities are not launched.
        ScheduleNavigator.startMain(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the schedule route opened nothing", intent);
        assertEquals(StaffScheduleMainListActivity.class, classOf(intent));
        StaffScheduleMainListActivity list =
                Robolectric.buildActivity(StaffScheduleMainListActivity.class, intent).setup().get();
        idle();
        return list;
    }

    /** The list's add button: the create screen, as a staff schedule (entry type 2). */
    static ScheduleCreateActivity openCreate(Activity main) {
        StaffScheduleMainListActivity list = openList(main);
        list.findViewById(R.id.view_title_right).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("the add button opened nothing", intent);
        assertEquals(ScheduleCreateActivity.class, classOf(intent));
        // The add button must open the form with entry type 2.
        assertEquals(2, intent.getIntExtra("extra_entry_type", 0));
        ScheduleCreateActivity create = Robolectric.buildActivity(ScheduleCreateActivity.class, intent).setup().get();
        idle();
        return create;
    }

    /** Taps the customers row and answers as the customer chooser does when one is picked. */
    static void chooseCustomer(ScheduleCreateActivity create, CustomerLineVo... customers) {
        create.findViewById(R.id.tinf_custms).performClick();
        Intent chooser = shadowOf(create).getNextStartedActivity();
        assertNotNull("the customers row opened no chooser", chooser);
        Intent data = new Intent();
        ArrayList<Long> ids = new ArrayList<Long>();
        ArrayList<CustomerLineVo> vos = new ArrayList<CustomerLineVo>();
        for (CustomerLineVo customer : customers) {
            // The chooser's answer is given as both server ids and the customer value objects,
            // since the form reads both extras.
            ids.add(customer.serverId);
            vos.add(customer);
        }
        data.putExtra("extra_customer_sids_selected", ids);
        data.putParcelableArrayListExtra("extra_customer_vos_selected", vos);
        shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, data);
        idle();
    }

    /** A customer 张三 follows, created through the customer service as the customer screens do. */
    private static CustomerLineVo createCustomer(final String name) throws Exception {
        final AtomicReference<Callback.CallbackInfo<?>> answer = new AtomicReference<Callback.CallbackInfo<?>>();
        Customer c = new Customer();
        c.name = name;
        c.contactIds = new ArrayList<Long>();
        c.contactIds.add(20001L);
        c.contacts = new ArrayList<Customer.CusContact>();
        // Creates through CustomerService with pid 20001 as contact; the first answer is kept by
        // compareAndSet.
        CustomerService.createCustomer(c, true, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                answer.compareAndSet(null, info);
            }
        });
        // Polls until any answer arrives; unlike the sales helper, an error answer is not checked
        // here.
        waitFor("no answer to the customer's creation", new Callable<Object>() {
            public Object call() {
                return answer.get();
            }
        });
        PB_Customer stored = null;
        // Searches the whole store by name; if the name appears more than once, the last match is
        // kept.
        for (PB_Customer pc : server.store().customers()) {
            if (name.equals(pc.name)) {
                stored = pc;
            }
        }
        assertNotNull("the customer was not stored", stored);
        // The value object carries the server id as both serverId and customerId, as the chooser's
        // answer needs.
        CustomerLineVo vo = new CustomerLineVo();
        vo.serverId = stored.custmid;
        vo.customerId = stored.custmid;
        vo.name = name;
        vo.customerName = name;
        return vo;
    }

    private static long tomorrowAt10() {
        // Local time. The day is added before the fields are set, so Calendar rolls a month or
        // year end over, and any time of day gives tomorrow at 10:00:00.000.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of idling with 50 ms sleeps, about half a second in all.
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(50);
        }
    }
}
