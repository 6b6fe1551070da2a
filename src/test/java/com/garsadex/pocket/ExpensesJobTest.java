package com.garsadex.pocket;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.moaserver.ExpensesHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.expenses.activity.ChooseExpensesTypeActivity;
import com.garsadex.pocket.expenses.activity.ExpensesMainActivity;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseCreateActivity;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseDetailActivity;
import com.garsadex.pocket.uin.widget.EditableForm;
import com.garsadex.procuratorate.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.classOf;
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
 * The expenses job: 张三 opens 费用报销 from the apps tab's route, picks 新建消费记录 from the add
 * menu, and records a consumption (amount on the calculator field, a type chosen on the type
 * screen loaded from the server, a date from the date picker, a note); the server stand-in
 * stores it for him, the main screen lists it and its detail shows it as the server has it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class ExpensesJobTest {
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

    /**
     * One login for the whole job: first the form's rules (amount, type and date required: a
     * warning each, nothing sent), then the consumption record.
     */
    @Test
    public void consumptionIsStoredAndListed() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final String note = "客户拜访出租车 " + System.nanoTime();

        ExpensesMainActivity expenses = openExpensesMain(main);
        PurchaseCreateActivity create = openCreate(expenses);

        // the rules: no amount, a warning and nothing sent
        submitRefused(create, R.string.expense_purchase_num_hint2);
        // then the type and the date are required, one after the other
        ((EditableForm) create.findViewById(R.id.efv_purchase_num)).getEditText().setText("36.5");
        submitRefused(create, R.string.expense_purchase_type_hint2);
        chooseType(create, "交通");
        submitRefused(create, R.string.expense_purchase_date_hint2);
        chooseDate(create, 2026, Calendar.DECEMBER, 10);
        ((EditableForm) create.findViewById(R.id.efv_purchase_desc)).getEditText().setText(note);
        Thread.sleep(800); // the form drops a second tap within 700 ms
        create.findViewById(R.id.view_title_right).performClick();

        JsonObject stored = waitFor("the server stand-in stored no consumption", new Callable<JsonObject>() {
            public JsonObject call() {
                for (JsonObject c : ExpensesHandlers.consumes(server.store(), 20001)) {
                    if (c.has("description") && note.equals(c.get("description").getAsString())) {
                        return c;
                    }
                }
                return null;
            }
        });
        assertEquals(36.5, stored.get("amount").getAsDouble(), 0.001);
        JsonObject type = new JsonParser().parse(stored.get("consumeType").getAsString()).getAsJsonObject();
        assertEquals("交通", type.get("type").getAsString());
        assertEquals(401, type.get("id").getAsLong());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(stored.get("consumeDate").getAsLong());
        assertEquals(10, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.DECEMBER, day.get(Calendar.MONTH));

        // after sending the create screen goes back to the expenses main screen
        Intent back = shadowOf(create).getNextStartedActivity();
        assertNotNull("the create screen went nowhere", back);
        assertEquals(ExpensesMainActivity.class, classOf(back));
        assertTrue(create.isFinishing());

        // the expenses main screen, opened again, lists it from the server's answer
        ExpensesMainActivity again = openExpensesMain(main);
        final ListView list = ((com.garsadex.pocket.uin.common.PullListView)
                again.findViewById(R.id.plv_consume_records)).getRefreshableView();
        Integer position = waitFor("the expenses main screen does not list the consumption", new Callable<Integer>() {
            public Integer call() {
                ListAdapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    View v = adapter.getView(i, null, list);
                    if (v != null && adapter.getItem(i) != null && hasText(v, "交通") && hasText(v, note)
                            && hasText(v, "￥36.5") && !hasText(v, "发送中…") && !hasText(v, "发送失败，点击重发")) {
                        return i;
                    }
                }
                return null;
            }
        });

        // its detail, read from the server
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        Intent detailIntent = shadowOf(again).getNextStartedActivity();
        assertNotNull("tapping the consumption opened nothing", detailIntent);
        assertEquals(PurchaseDetailActivity.class, classOf(detailIntent));
        final PurchaseDetailActivity detail =
                Robolectric.buildActivity(PurchaseDetailActivity.class, detailIntent).setup().get();
        waitFor("the detail does not show the consumption", new Callable<Boolean>() {
            public Boolean call() {
                View root = detail.getWindow().getDecorView();
                return detail.findViewById(R.id.fl_main_layout).getVisibility() == View.VISIBLE
                        && hasText(root, "36.5") && hasText(root, "交通") && hasText(root, note) ? Boolean.TRUE : null;
            }
        });
    }

    // ---------------------------------------------------------------- steps

    /** 费用报销 from the apps tab's route (server type 28). */
    private static ExpensesMainActivity openExpensesMain(Activity main) {
        ExpenseNavigator.openExpensesMain(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the expenses route opened nothing", intent);
        assertEquals(ExpensesMainActivity.class, classOf(intent));
        ExpensesMainActivity expenses = Robolectric.buildActivity(ExpensesMainActivity.class, intent).setup().get();
        idle();
        return expenses;
    }

    /** The add button's menu, its first entry (新建消费记录): the create screen. */
    private static PurchaseCreateActivity openCreate(ExpensesMainActivity expenses) {
        expenses.findViewById(R.id.view_title_right).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the add button showed no menu", popup);
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.ll_string_list_popup_items);
        items.getChildAt(0).performClick();
        Intent intent = shadowOf(expenses).getNextStartedActivity();
        assertNotNull("the menu opened nothing", intent);
        assertEquals(PurchaseCreateActivity.class, classOf(intent));
        return Robolectric.buildActivity(PurchaseCreateActivity.class, intent).setup().get();
    }

    /** Taps finish on an incomplete form: the warning shows and nothing is sent. */
    private static void submitRefused(PurchaseCreateActivity create, int warning) throws Exception {
        Thread.sleep(800); // the form drops a second tap within 700 ms
        create.findViewById(R.id.view_title_right).performClick();
        idle();
        assertEquals(create.getString(warning), latestToast());
        assertTrue(ExpensesHandlers.consumes(server.store(), 20001).isEmpty());
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    /** Taps the type field, picks the named type on the type screen, and hands the choice back. */
    private static void chooseType(PurchaseCreateActivity create, final String name) throws Exception {
        Thread.sleep(800); // the form drops a second tap within 700 ms
        create.findViewById(R.id.tfv_purchase_type).performClick();
        final Intent intent = shadowOf(create).getNextStartedActivity();
        assertNotNull("the type field opened nothing", intent);
        assertEquals(ChooseExpensesTypeActivity.class, classOf(intent));
        final ChooseExpensesTypeActivity chooser =
                Robolectric.buildActivity(ChooseExpensesTypeActivity.class, intent).setup().get();
        final RecyclerView types = (RecyclerView) chooser.findViewById(R.id.choose_type);
        View item = waitFor("the type screen does not show " + name, new Callable<View>() {
            public View call() {
                View root = chooser.getWindow().getDecorView();
                root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 720, 1280);
                for (int i = 0; i < types.getChildCount(); i++) {
                    if (hasText(types.getChildAt(i), name)) {
                        return types.getChildAt(i);
                    }
                }
                return null;
            }
        });
        item.performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(create).receiveResult(intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
    }

    /** Taps the date field and sets the day on the date picker. */
    private static void chooseDate(PurchaseCreateActivity create, int year, int month, int day) throws Exception {
        Thread.sleep(800); // the form drops a second tap within 700 ms
        create.findViewById(R.id.tfv_purchase_date).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the date field showed no date picker", dialog);
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.tv_toast_verify_message)).getText().toString();
    }
}
