/*
 * Drives the app under Robolectric against a local MoaServer that the class starts once on a free
 * port and loads from data.json, publishing its address in the "moa.server" system property until
 * all tests end. Each test logs in through the AppStartTest helpers, taps a view, and then takes
 * the next activity the shadow application saw started and builds it with open(), or with
 * RosterAdminJobTest's helpers. Asynchronous effects are polled with waitFor. Results on the
 * server side are read back through ChatHandlers, SettingsHandlers and the server's store. Every
 * test reads the shared static crash field, and most assert at the end that it is still null.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.ChatHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.SettingsHandlers;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.login.activity.BarCodeConfirmActivity;
import com.garsadex.pocket.login.activity.JumpFromAnotherActivity;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.pocket.login.activity.VerifyActivity;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.mine.activity.AccountSettingActivity;
import com.garsadex.pocket.mine.activity.AdminCompanyActivity;
import com.garsadex.pocket.mine.activity.CommonSettingActivity;
import com.garsadex.pocket.mine.activity.ContactExtendActivity;
import com.garsadex.pocket.mine.activity.HelpAndFeedBackActivity;
import com.garsadex.pocket.mine.activity.ModifyCellphoneActivity;
import com.garsadex.pocket.mine.activity.MsgNotifyActivity;
import com.garsadex.pocket.mine.activity.SettingAboutActivity;
import com.garsadex.pocket.mine.activity.SettingActivity;
import com.garsadex.pocket.mine.activity.ShowBindedCellphoneActivity;
import com.garsadex.pocket.mine.activity.homepage.HomepageEditActivity;
import com.garsadex.pocket.mine.activity.homepage.HomepageMainActivity;
import com.garsadex.pocket.protobuf.PB_DcHomePage;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.garsadex.pocket.roster.activity.recommend.RecommendActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import androidx.test.platform.app.InstrumentationRegistry;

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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import static com.garsadex.pocket.AddressBookJobTest.findText;
import static com.garsadex.pocket.AddressBookJobTest.laidOut;
import static com.garsadex.pocket.AddressBookJobTest.waitFor;
import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.crash;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings (mine): the mine tab shows 张三 with his position; the earpiece switch turned on in the
 * common settings is kept in the preferences and shown on again when the screen reopens; the
 * about screen opens (and settles) with the service phones the server gives; the new-message switch
 * turned off stays off after logging in again; 帮助与反馈 lists its sections and 意见反馈 sends a text to
 * the service desk's chat; a web login code is confirmed, an unknown one refused; logging out from
 * the settings leads back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class SettingsJobTest {
    /**
     * Shared by every test in the class: static so the class-level start and stop methods can
     * reach it, and read by the tests for its store, its HTTP port and the messages and files it
     * has received.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick any free port. The data path is relative, so it resolves
        // against the JVM's working directory.
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        // Written as host:port from the port actually bound, before any test logs in, so code that
        // reads moa.server reaches this server.
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // If start threw, server is still null and the property was never set, so there is nothing
        // to close or clear.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    /** One login for the whole job (a second login in one JVM is slowed down by the first). */
    @Test
    public void mineTabShowsZhangsanASwitchIsKeptAndLogoutLeadsToLogin() throws Exception {
        // logIn returns null when the main screen does not appear, hence the assertion right after
        // it.
        final Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);

        // the app learns 张三's profile after login; the mine tab shows it once the main screen
        // resumes (as when he comes back to it)
        assertTrue("the app does not learn 张三's profile", waitFor(new AddressBookJobTest.Condition() {
            // The profile arrives some time after login, so this is polled through the
            // application's current contact rather than read once.
            public boolean holds() {
                Contact me = MoaApplication.getInstance2().getCurrentContact();
                return me != null && "张三".equals(me.name);
            }
        }));
        // Pausing and then resuming the main activity runs its resume path again now that the
        // profile is known, which is when the comment above says the tab picks it up.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        // waitFor returns false on timeout instead of throwing, which leaves room to print the
        // laid-out view tree before the assertion fails.
        boolean shown = waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                TextView name = (TextView) laidOut(main).findViewById(R.id.person_username);
                return name != null && name.getText().toString().contains("张三");
            }
        });
        if (!shown) {
            AppStartTest.print(laidOut(main), "");
        }
        assertTrue("the mine tab does not show 张三", shown);
        // An exact match on the position text, read from the main activity once the name is shown.
        assertEquals("总经理", ((TextView) main.findViewById(R.id.person_position)).getText().toString());

        // settings, then the common settings: turn the earpiece mode on
        main.findViewById(R.id.setting_item).performClick();
        // Each open consumes the next started intent, so taps and opens must stay paired in this
        // order or the class check in open fails.
        final SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.setting_common).performClick();
        CommonSettingActivity common = open(CommonSettingActivity.class);
        View earpiece = common.findViewById(R.id.linear_earpiece_model);
        // Checked first because a click toggles the switch: had it started on, the click would
        // turn it off.
        assertFalse("the earpiece mode is on from the start", earpiece.findViewById(R.id.img_choose).isSelected());
        earpiece.performClick();
        // Lets the work the click posted finish before both the view and the preferences are read.
        idle();
        assertTrue("the switch does not show on", earpiece.findViewById(R.id.img_choose).isSelected());
        // Read through a new PreferenceStore over the application context, so this checks what was
        // stored and not the view's state.
        assertTrue("the switch was not stored",
                new PreferenceStore(RuntimeEnvironment.getApplication()).getBoolean("setting_earpiece_model"));
        // Finished so that the reopened screen starts from the stored value and not from the
        // earlier instance.
        common.finish();
        // reopened, it shows on
        settings.findViewById(R.id.setting_common).performClick();
        common = open(CommonSettingActivity.class);
        assertTrue("the stored switch is not shown again",
                common.findViewById(R.id.linear_earpiece_model).findViewById(R.id.img_choose).isSelected());

        // the about screen opens and settles (laid out, its looper idles); it shows the service
        // phones the server gives (a private cloud: its own ones), and keeps them for next time
        settings.findViewById(R.id.setting_about).performClick();
        final SettingAboutActivity about = open(SettingAboutActivity.class);
        // The about screen must show this version text once laid out.
        assertNotNull(findText(laidOut(about), "v3.4.2"));
        assertTrue("the service phones are not shown", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                // contentEquals compares the TextView's CharSequence directly. The expected text
                // is two numbers joined by 、, as the server gives them.
                return "010-6688-1234、400-800-1234".contentEquals(
                        ((TextView) laidOut(about).findViewById(R.id.custom_phone)).getText());
            }
        }));
        // The same text must also be stored under customer_phone_private in the application's
        // key-value store.
        assertEquals("010-6688-1234、400-800-1234",
                MoaApplication.getInstance2().getKvStore().getString("customer_phone_private"));

        // 新消息通知: the message switch turned off (after logging in again it is still off)
        settings.findViewById(R.id.setting_news_notify).performClick();
        MsgNotifyActivity notify = open(MsgNotifyActivity.class);
        // The message switch starts selected, and a single click deselects it; no idle is needed
        // for the view's own state.
        assertTrue("new messages are not notified from the start", notify.findViewById(R.id.img_notify).isSelected());
        notify.findViewById(R.id.linear_if_msg_notify).performClick();
        assertFalse(notify.findViewById(R.id.img_notify).isSelected());

        // 帮助与反馈 lists the help file's sections; 意见反馈 opens the service desk's chat, where a text is sent
        main.findViewById(R.id.help_item).performClick();
        // Built from the intent RosterAdminJobTest.started returns for the help screen, rather
        // than through this class's open.
        final HelpAndFeedBackActivity help = (HelpAndFeedBackActivity) Robolectric.buildActivity(HelpAndFeedBackActivity.class,
                RosterAdminJobTest.started(HelpAndFeedBackActivity.class)).setup().get();
        // All three section titles must be laid out before the help file counts as loaded.
        assertTrue("帮助与反馈 lists no sections", waitFor(() -> findText(laidOut(help), "办公应用") != null
                && findText(laidOut(help), "销售应用") != null && findText(laidOut(help), "客户") != null));
        help.findViewById(R.id.view_title_right).performClick();
        // The tap on the title's right button starts the chat screen, which is built the same way
        // as the help screen.
        MoaChatActivity desk = Robolectric.buildActivity(MoaChatActivity.class, RosterAdminJobTest.started(MoaChatActivity.class)).setup().get();
        ((EditText) desk.findViewById(R.id.edttxt_content)).setText("通讯录加载很慢");
        desk.findViewById(R.id.btn_send_content).performClick();
        assertTrue("the feedback did not reach the service desk's chat", waitFor(() -> {
            // Only the last message sent from 20001 toward 645983 is compared, so earlier messages
            // in that chat do not matter.
            List<PB_ImUserMessage> sent = ChatHandlers.userMessages(server, 20001, 645983);
            return !sent.isEmpty() && "通讯录加载很慢".equals(ChatHandlers.text(sent.get(sent.size() - 1)));
        }));
        // The swapped ids look at the other direction of the same chat, which must hold at least
        // one message.
        assertFalse("the service desk did not greet", ChatHandlers.userMessages(server, 645983, 20001).isEmpty());

        // 登录网页版: the web page's code, scanned (the confirm screen the scanner opens) and confirmed
        String link = new Scanner(new URL("http://127.0.0.1:" + server.httpPort() + "/weblogin").openStream(),
                "UTF-8").useDelimiter("\\A").next();
        // useDelimiter("\\A") makes next() return the whole page body. The code is whatever
        // follows the first "code=", and + 5 skips those five characters: for "…?code=abc" it
        // gives "abc".
        final String code = link.substring(link.indexOf("code=") + 5);
        // Builds the confirm screen directly with the scanned text as extras, without a camera.
        final BarCodeConfirmActivity web = scanned(link);
        web.findViewById(R.id.button_confirm).performClick();
        // Passes once the server has recorded user 20001 for this code and the confirm screen is
        // finishing.
        assertTrue("the web login was not confirmed", waitFor(() -> SettingsHandlers.webLogin(server, code) == 20001 && web.isFinishing()));
        // a code the stand-in never gave is refused with the app's message
        final BarCodeConfirmActivity unknown = scanned(link.replace(code, "0123456789abcdef"));
        // The same link with only the code replaced, so nothing but the code differs from the
        // accepted case.
        unknown.findViewById(R.id.button_confirm).performClick();
        // The latest toast must exist, have a view, and show the web_login_failed text.
        assertTrue("an unknown code was not refused", waitFor(() -> ShadowToast.getLatestToast() != null
                && ShadowToast.getLatestToast().getView() != null
                && AppStartTest.hasText(ShadowToast.getLatestToast().getView(), unknown.getString(R.string.web_login_failed))));
        // A refused code leaves the confirm screen open.
        assertFalse(unknown.isFinishing());

        // log out: confirm, and the login screen opens
        settings.findViewById(R.id.btn_logout).performClick();
        // Lets the logout click show its dialog before the latest dialog is read.
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("no logout confirmation", confirm);
        // The yes button is found by its text inside the dialog's decor view.
        View yes = findText(confirm.getWindow().getDecorView(), settings.getString(R.string.yes));
        assertNotNull(yes);
        ((View) yes).performClick();
        // A one-element array, because the anonymous class can capture only final locals. It keeps
        // the login intent once seen, since each poll takes intents off the queue and later ones
        // may follow.
        final Intent[] login = new Intent[1];
        assertTrue("logging out did not lead to the login screen", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                    login[0] = next;
                }
                return login[0] != null;
            }
        }));
        // classOf turns the captured intent into its target class for an exact comparison.
        assertEquals(LoginActivity.class, classOf(login[0]));

        // logged in again, 新消息通知 shows the switch off: the phone's own copy dropped, it comes from the stand-in
        MoaApplication.getInstance2().getKvStore().putBoolean("setting_msg_notify", false);
        // A second login in the same JVM, now that the previous session has ended.
        final Activity again = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("张三 cannot log in again", again);
        ((ViewPager) again.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Lets the page change settle before the settings item is tapped.
        idle();
        again.findViewById(R.id.setting_item).performClick();
        // Opens settings and taps its 新消息通知 entry in one chain; the next open picks up the screen
        // that tap started.
        open(SettingActivity.class).findViewById(R.id.setting_news_notify).performClick();
        final MsgNotifyActivity reopened = open(MsgNotifyActivity.class);
        // Polled, because the switch's value may arrive after the screen opens.
        assertTrue("the switch turned off is on again", waitFor(() -> !reopened.findViewById(R.id.img_notify).isSelected()));
        assertNull(crash);
    }

    /**
     * 单位 -> 企业主页 -> 修改: 张三 writes the introduction and finishes; the stand-in keeps the page,
     * and 李四's 企业主页 shows it.
     */
    @Test
    public void aHomepageEditedByTheAdminIsShownToAColleague() throws Exception {
        // The nanoTime suffix makes the text unique per run, so a page kept on the server from an
        // earlier run cannot satisfy the checks.
        final String intro = "本公司专注外贸二十年。" + System.nanoTime();
        HomepageMainActivity page = openHomepage(logIn(openLogin(), "13800000001", "zs123456"), R.id.admin_homepage);
        // The 修改 button is looked up only after the page has loaded, so its presence is polled.
        assertTrue("no 修改 button for the administrator", waitFor(() -> page.findViewById(R.id.add_content) != null));
        page.findViewById(R.id.add_content).performClick();
        // The edit screen is started for a result, so its intent comes from the homepage's shadow
        // and not from the application's.
        HomepageEditActivity edit = Robolectric.buildActivity(HomepageEditActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ListView sections = (ListView) edit.findViewById(R.id.mine_homepage_list);
        // Clicks the first section with no view, which starts the text editor for a result.
        sections.performItemClick(null, 0, 0);
        Intent writeIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        ContactExtendActivity write = Robolectric.buildActivity(ContactExtendActivity.class, writeIntent).setup().get();
        ((EditText) write.findViewById(R.id.mail_txt)).setText(intro);
        write.findViewById(R.id.view_title_right).performClick();
        // Activities built separately are not linked, so the editor's result code and intent are
        // handed back to the edit screen by hand.
        shadowOf(edit).receiveResult(writeIntent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        // 添加内容: a section 公司风采, then (long press → 添加图片) a picture from the picker
        edit.findViewById(R.id.add_content).performClick();
        Intent titleIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        ContactExtendActivity titled = Robolectric.buildActivity(ContactExtendActivity.class, titleIntent).setup().get();
        ((EditText) titled.findViewById(R.id.mail_txt)).setText("公司风采");
        titled.findViewById(R.id.view_title_right).performClick();
        shadowOf(edit).receiveResult(titleIntent, shadowOf(titled).getResultCode(), shadowOf(titled).getResultIntent());
        // Long-presses position 1, the section just added after the introduction at position 0.
        sections.getOnItemLongClickListener().onItemLongClick(sections, null, 1, 1);
        ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(0).performClick();
        // The image picker the dialog's first item started. Its result below carries a one-element
        // list of pictures made from unique bytes.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        java.util.ArrayList<com.garsadex.pocket.utils.BitmapUtils.CompResult> photo = new java.util.ArrayList<>();
        photo.add(MomentJobTest.picture(edit, ("homepage " + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_photo_comp_result", photo));
        // The title's right button on the edit screen saves the page to the server.
        edit.findViewById(R.id.view_title_right).performClick();
        // The kept page must hold exactly two items: the introduction first, then 公司风采 with one
        // attachment whose bytes the server holds by that picture's hash.
        assertTrue("the stand-in did not keep the page", waitFor(() -> {
            PB_DcHomePage hp = SettingsHandlers.homepage(server.store());
            return hp.hp_items != null && hp.hp_items.size() == 2 && intro.equals(hp.hp_items.get(0).content)
                    && "公司风采".equals(hp.hp_items.get(1).title) && hp.hp_items.get(1).atts != null
                    && hp.hp_items.get(1).atts.size() == 1 && ChatHandlers.fileBytes(server, photo.get(0).hash) != null;
        }));

        // Ends 张三's session so that 李四 logs in as a different user.
        MoaApplication.getInstance2().logout();
        // 李四 reaches the page through the rl_homepage entry, 张三 through admin_homepage.
        HomepageMainActivity shown = openHomepage(logIn(openLogin(), "13800000002", "ls123456"), R.id.rl_homepage);
        // Both texts are searched in the homepage window's decor view.
        assertTrue("李四's 企业主页 does not show the page",
                waitFor(() -> findText(shown.getWindow().getDecorView(), intro) != null
                        && findText(shown.getWindow().getDecorView(), "公司风采") != null));
    }

    /**
     * 设置 -> 账号与安全 -> 手机号 -> 更换手机号: 王五 gives a wrong password (refused), his own, a new
     * number and the SMS code sent to it; he then logs in with the new number.
     */
    @Test
    public void aColleagueChangesHisMobileNumberAndLogsInWithIt() throws Exception {
        // 王五's session, used for the whole number change.
        final Activity main = logIn(openLogin(), "13800000003", "ww123456");
        assertNotNull("the main screen did not open", main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Waits until the settings entry is laid out after the page change.
        assertTrue(waitFor(() -> laidOut(main).findViewById(R.id.setting_item) != null));
        main.findViewById(R.id.setting_item).performClick();
        open(SettingActivity.class).findViewById(R.id.setting_change_pwd).performClick();
        open(AccountSettingActivity.class).findViewById(R.id.rl_cellphone_container).performClick();
        final ShowBindedCellphoneActivity bound = open(ShowBindedCellphoneActivity.class);
        // The screen must show the bound number in this exact text before the change starts.
        assertNotNull("his bound number is not shown", findText(laidOut(bound), "已绑定手机：13800000003"));
        bound.findViewById(R.id.btn_modify_cellphone_account).performClick();
        final ModifyCellphoneActivity modify = open(ModifyCellphoneActivity.class);

        // a wrong password is refused with the screen's message
        next(modify, "ww654321");
        // The refusal shows as a dialog, which is dismissed before the right password is tried.
        assertTrue("a wrong password was not refused", waitFor(() -> AppStartTest.dialogShows("密码错误")));
        ShadowDialog.getLatestDialog().dismiss();
        next(modify, "ww123456");
        // The input field is cleared once the password is accepted, which marks the move to the
        // next step.
        assertTrue("the password was not taken", waitFor(() ->
                ((EditText) laidOut(modify).findViewById(R.id.mine_input)).getText().length() == 0));
        // The new number must both be named in the sent-code prompt and have an SMS code recorded
        // by the server.
        next(modify, "13900000003");
        assertTrue("no code was asked for", waitFor(() -> findText(laidOut(modify),
                modify.getString(R.string.has_send_code_2_phone, "13900000003")) != null
                && server.store().smsCode("13900000003") != null));
        // Reads the code the server recorded for the new number and gives it as the last step.
        next(modify, server.store().smsCode("13900000003"));
        assertTrue("the change did not succeed", waitFor(() -> findText(laidOut(modify), modify.getString(
                R.string.mine_cellphone_changed, "13900000003")) != null));

        MoaApplication.getInstance2().logout();
        // The password stays the same; only the number used to log in changes.
        assertNotNull("王五 cannot log in with his new number", logIn(openLogin(), "13900000003", "ww123456"));
        assertNull(crash);
    }

    /** Types the text into the current step's field and taps 下一步 (完成). */
    private static void next(ModifyCellphoneActivity modify, String text) {
        // Idles first so the previous step's work is done and the current step's field is in
        // place.
        idle();
        ((EditText) laidOut(modify).findViewById(R.id.mine_input)).setText(text);
        // The title's right button advances the step.
        modify.findViewById(R.id.view_title_right).performClick();
    }

    /** 我 -> 单位 -> 企业主页 (the entry of that id). */
    private static HomepageMainActivity openHomepage(Activity main, int entry) throws Exception {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Waits until the company item exists after the page change.
        assertTrue(waitFor(() -> main.findViewById(R.id.company_item) != null));
        main.findViewById(R.id.company_item).performClick();
        // entry picks which homepage entry of the company screen is tapped.
        open(AdminCompanyActivity.class).findViewById(entry).performClick();
        return open(HomepageMainActivity.class);
    }

    /** The confirm screen the scanner opens for a scanned login code. */
    private static BarCodeConfirmActivity scanned(String link) {
        // is_to_login is set on the intent, and the scanned link travels as the bar_code extra.
        return Robolectric.buildActivity(BarCodeConfirmActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BarCodeConfirmActivity.class).putExtra("bar_code", link).putExtra("is_to_login", true)).setup().get();
    }

    /**
     * Fails unless the next started activity is exactly cls; each call consumes one started
     * intent.
     */
    private static <A extends Activity> A open(Class<A> cls) throws Exception {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        assertEquals(cls, classOf(intent));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * 推荐有奖, opened by a link (sangforpocket://…/mod=friend) while 张三 is logged in: the screen
     * shows the program the stand-in gives (data.json) and his reward.
     */
    @Test
    public void aLinkOpensTheRecommendProgram() throws Exception {
        // The link is opened only once a session exists.
        assertNotNull("the main screen did not open", logIn(openLogin(), "13800000001", "zs123456"));
        // An ACTION_VIEW intent for the link starts JumpFromAnotherActivity.
        Robolectric.buildActivity(JumpFromAnotherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sangforpocket://pocket/mod=friend"))).setup();
        // The screens are expected in this order: VerifyActivity, then LaunchActivity, then
        // RecommendActivity.
        RosterAdminJobTest.open(VerifyActivity.class);
        RosterAdminJobTest.open(LaunchActivity.class);
        final Activity recommend = RosterAdminJobTest.open(RecommendActivity.class).get();
        // Passes once the program text from the server is shown and the txt_pain view is visible.
        assertTrue("推荐有奖 does not show the program", waitFor(() -> findText(laidOut(recommend), "对方注册并有 5 人以上使用后") != null
                && recommend.findViewById(R.id.txt_pain).getVisibility() == View.VISIBLE));
        // Fails if a crash was recorded while the screens ran.
        assertNull(crash);
    }
}
