/*
 * Runs three Robolectric tests against a local MoaServer, in name order, so that the purchase made
 * by the third test cannot reach the two unpaid checks that sort before it. startServer starts a
 * server only when the moa.server property is unset. It rewrites one birth date in the data file
 * to the current month and publishes the server's address through that property, which is how the
 * app finds it; stopServer closes only a server this class started. Each test logs in, takes the
 * Intent the app recorded, builds that activity itself and polls with waitFor until the expected
 * state appears. shownText and listOf search view trees depth-first.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.ChatHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.store.activity.CommonStoreDetailActivity;
import com.garsadex.pocket.store.activity.StoreMainListActivity;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.storefunction.birthdaybless.BirthdayBlessEditNavigator;
import com.garsadex.pocket.storefunction.birthdaybless.activity.BirthdayBlessSettingActivity;
import com.garsadex.pocket.storefunction.birthdaybless.activity.BirthdayListActivity;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthdayBlessVo;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Birthday blessings (storefunction/birthdaybless) are a paid store function (happyBirthday). The
 * stand-in's store answers unpaid, so they stay locked: the store's 生日祝福 detail shows no
 * blessing-words entry, and the blessing settings screen, opened as that entry would open it, gets
 * the server's refusal and offers nothing to save. Bought by the test's own call (run last), the
 * birthday chat gets the month's card, which lists 李四 (her data.json birthday moved into this
 * month), and a tap on her sends her the blessing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BirthdayJobTest {
    /**
     * Shared by all three tests, so a purchase marked by one test is still in the store for any
     * test that runs later; null when the moa.server property already named a server.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A server named from outside is reused as is, and neither the date rewrite nor the close
        // in stopServer applies to it.
        if (System.getProperty("moa.server") == null) {
            String data = new String(Files.readAllBytes(Paths.get("stubs/com/garsadex/moaserver/data.json")), StandardCharsets.UTF_8);
            // The replace only matches the exact text "birth": "1990-06-18"; run in March, %02d
            // turns it into "1990-03-18", so the birthday always falls in the current month. Port
            // 0 lets the system pick a free port, which server.port() then reports.
            server = MoaServer.start("127.0.0.1", 0, new StringReader(data.replace("\"birth\": \"1990-06-18\"",
                    String.format("\"birth\": \"1990-%02d-18\"", LocalDate.now().getMonthValue()))));
            // The app builds its server address from this property, so it must be set before any
            // test logs in.
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.close();
            // Cleared only together with the close, so a property set by whoever started an
            // outside server is left in place.
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void theStoresBirthdayDetailStaysLockedWhileUnpaid() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        // The router only records the start; the store activity is built from the captured Intent
        // on the next lines.
        AppRouter.StoreIntents.startStoreMainList(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreMainListActivity.class, classOf(intent));
        final StoreMainListActivity store = Robolectric.buildActivity(StoreMainListActivity.class, intent).setup().get();
        final ListView list = listOf(store.getWindow().getDecorView());
        assertNotNull(list);
        // A one-element array lets the polling lambda store the found index, because locals
        // captured by a lambda must be effectively final.
        final int[] position = {-1};
        waitFor("the store to list 生日祝福", () -> {
            ListAdapter adapter = list.getAdapter();
            // The adapter is re-read on every poll because it may not be set yet, and the null
            // check ends the loop until it is; rows that are not Product items are skipped, and
            // when several rows match, the last index is kept.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof Product && hasText(adapter.getView(i, null, list), "生日祝福")) {
                    position[0] = i;
                }
            }
            // waitFor keeps polling while the lambda returns null and stops at the first non-null
            // value.
            return position[0] >= 0 ? Boolean.TRUE : null;
        });
        // A null view is enough for performItemClick here, since the listener gets the position
        // and the id from the adapter.
        list.performItemClick(null, position[0], list.getAdapter().getItemId(position[0]));
        Intent detailIntent = shadowOf(store).getNextStartedActivity();
        assertEquals(CommonStoreDetailActivity.class, classOf(detailIntent));
        final CommonStoreDetailActivity detail =
                Robolectric.buildActivity(CommonStoreDetailActivity.class, detailIntent).setup().get();
        waitFor("the detail to load the company's service", () -> {
            // Each poll advances the main looper by 100 ms so delayed posts run; the lambda
            // returns serverItemInfo, which stays null until the detail has loaded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return detail.serverItemInfo;
        });
        // One more idle lets the layout reflect the loaded data before the visibility check.
        AppStartTest.idle();
        // shownText skips hidden views, so an entry present in the layout but not shown still
        // passes.
        assertFalse("the blessing-words entry shows while unpaid",
                shownText(detail.getWindow().getDecorView(), detail.getString(R.string.birthday_bless_word_setting)));
        // Checks the client's module flag and the server's record separately, so a stray purchase
        // on either side would fail the test.
        assertFalse(StoreService3.isModuleEnabled(ConfigureModule.DC_HAPPY_BIRTHDAY));
        assertFalse(server.store().isBought("happyBirthday"));
    }

    /** The settings screen as the store entry opens it: the server refuses, nothing to list or save. */
    @Test
    public void theBlessingSettingsAreRefusedWhileUnpaid() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        BirthdayBlessEditNavigator.start(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BirthdayBlessSettingActivity.class, classOf(intent));
        final BirthdayBlessSettingActivity screen =
                Robolectric.buildActivity(BirthdayBlessSettingActivity.class, intent).setup().get();
        // The retry view becomes visible when the settings load fails, which is the point at which
        // the refusal has arrived.
        waitFor("the refusal to show", () -> screen.findViewById(R.id.tv_touch_to_retry).isShown() ? Boolean.TRUE : null);
        // Exactly one toast, the refusal; a second toast, such as one from a retry, would fail the
        // count.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("blessings listed while unpaid", 0,
                ProductJobTest.items(screen.getWindow().getDecorView(), BirthdayBlessVo.class).size());
        assertFalse("the save button shows while unpaid",
                shownText(screen.getWindow().getDecorView(), screen.getString(R.string.title_finish)));
        assertFalse(screen.isFinishing());
    }

    /**
     * Bought: 张三's birthday chat (生日祝福) shows this month's card with one person; it opens the
     * list, which shows 李四 with her birthday, and a tap on her sends her 张三's blessing.
     */
    @Test
    public void whenBoughtTheMonthsCardListsTheBirthdaysAndATapSendsTheBlessing() throws Exception {
        // Marked before logging in, so the data the app fetches at login already includes the
        // purchase.
        server.store().markBought("happyBirthday");
        final Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        // findText returns the matching view or null, so waitFor ends as soon as the row is laid
        // out.
        waitFor("the message list to show the birthday chat",
                () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(main), "生日祝福"));
        AddressBookJobTest.tapRow(main, "生日祝福");
        AppStartTest.idle();
        // Read from the application's record of started activities, which is where the row tap's
        // start is captured.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MoaChatActivity.class, classOf(next));
        final MoaChatActivity chat = Robolectric.buildActivity(MoaChatActivity.class, next).setup().get();
        waitFor("the chat to show the month card",
                () -> AddressBookJobTest.findText(AddressBookJobTest.laidOut(chat), "月有1人过生日")).performClick();
        next = shadowOf(chat).getNextStartedActivity();
        assertEquals(BirthdayListActivity.class, classOf(next));
        final BirthdayListActivity list = Robolectric.buildActivity(BirthdayListActivity.class, next).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.grid_view);
        // The list must hold exactly one person, and "-18" matches the day of the rewritten birth
        // date, so a birthday left in June would fail here.
        waitFor("the list to show 李四", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1
                && AddressBookJobTest.findText(grid.getAdapter().getView(0, null, grid), "李四") != null
                && AddressBookJobTest.findText(grid.getAdapter().getView(0, null, grid), "-18") != null ? Boolean.TRUE : null);
        // Tapping the only cell sends the blessing.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        waitFor("李四 to get the blessing", () -> {
            // Scans every stored message from 20001 to 20002 on each poll; the attachment must
            // carry the type bytes "birthbless" and a value containing the greeting for 李四.
            for (PB_ImUserMessage m : ChatHandlers.userMessages(server, 20001, 20002)) {
                for (PB_Attachment a : m.atts) {
                    if ("birthbless".equals(new String(a.typeinfo.toByteArray(), StandardCharsets.UTF_8))
                            && new String(a.value.toByteArray(), StandardCharsets.UTF_8).contains("李四，祝你生日快乐！")) {
                        return Boolean.TRUE;
                    }
                }
            }
            return null;
        });
    }

    /**
     * Depth-first search for a shown TextView whose text equals text; a hidden view stops the
     * search of its whole subtree, and contentEquals compares characters only, so styled text
     * still matches.
     */
    private static boolean shownText(View v, String text) {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shownText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first ListView in depth-first order, or null when the tree has none.
     */
    private static ListView listOf(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listOf(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }
}
