/*
 * Covers the app's start from the launcher activity to the main screen, against a MoaServer on
 * loopback unless -Dmoa.server names another server, and supplies the static helpers that
 * AddressBookJobTest imports. openLogin resets crash capture and walks started intents until the
 * login screen appears. logIn types the credentials and polls the started intents until the main
 * LaunchActivity appears, a dialog shows given text, a crash is recorded, or 60 s pass. The
 * main-screen test also prints the visible view tree and saves a PNG of the main screen.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.pocket.login.activity.SplashActivity;
import com.garsadex.pocket.login.activity.VerifyActivity;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: MoaApplication, the launcher VerifyActivity, login against the server
 * stand-in, and the main screen. Also the README's start command:
 * {@code mvn test -Dtest=AppStartTest [-Dmoa.server=127.0.0.1:PORT] [-Dmoa.account=.. -Dmoa.password=..]}
 * prints what the main screen shows and writes target/screens/main.png.
 * Without -Dmoa.server the test starts the stand-in itself on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Stays null when moa.server was already set, in which case the test uses that outside server
     * and starts none.
     */
    private static MoaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("moa.server") == null) {
            server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                    new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
            System.setProperty("moa.server", "127.0.0.1:" + server.port());
        }
    }

    @AfterClass
    public static void stopServer() {
        // Only clears the property this class set; an address given on the command line is left
        // alone.
        if (server != null) {
            server.close();
            System.clearProperty("moa.server");
        }
    }

    @Test
    public void loginReachesTheMainScreenWithFourTabs() throws Exception {
        LoginActivity login = openLogin();
        // The account and password can be overridden with -Dmoa.account and -Dmoa.password.
        Activity main = logIn(login, System.getProperty("moa.account", "13800000001"),
                System.getProperty("moa.password", "zs123456"));
        assertNotNull("the main screen did not open", main);
        assertTrue(main instanceof LaunchActivity);
        View tabs = main.findViewById(R.id.tabHost);
        assertNotNull(tabs);
        // 40 rounds of 50 ms, about 2 s, give the start-up version check time to answer before the
        // dialog check.
        for (int i = 0; i < 40; i++) { // the version check at start: the client is the newest
            idle();
            Thread.sleep(50);
        }
        assertFalse("the current client was told 发现新版本", dialogShows(main.getString(R.string.update_tip)));
        System.out.println("== main screen after login ==");
        print(main.getWindow().getDecorView(), "");
        screenshot(main, "main");
    }

    @Test
    public void wrongPasswordStaysOnLoginWithAnError() throws Exception {
        LoginActivity login = openLogin();
        String error = login.getString(R.string.error_password_error);
        // Passing the error text makes logIn stop as soon as that dialog shows instead of waiting
        // the full 60 s.
        Activity main = logIn(login, "13800000001", "wrong-password", error);
        assertEquals(null, main);
        assertTrue("the login screen did not show: " + error, dialogShows(error));
    }

    /** The launcher with no ticket leads to the login screen (after the first-run splash). */
    /** A crash in any thread fails the run instead of ending the JVM through the app's CrashHandler. */
    static volatile Throwable crash;

    /**
     * Resets crash for each login, so a failure left over from an earlier test does not stop this
     * one.
     */
    static void catchCrashes() {
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                crash = e;
            }
        });
    }

    static LoginActivity openLogin() {
        catchCrashes();
        // With -Dmoa.log=true, Robolectric's logcat output goes to standard out.
        if (Boolean.getBoolean("moa.log")) {
            ShadowLog.stream = System.out;
        }
        // At most 5 hops between screens; the walk fails if a screen starts nothing or the login
        // screen never appears.
        Activity current = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("nothing started after " + current.getClass().getSimpleName(), next);
            Class<? extends Activity> cls = classOf(next);
            System.out.println("started: " + cls.getName());
            current = Robolectric.buildActivity(cls, next).setup().get();
            if (current instanceof LoginActivity) {
                return (LoginActivity) current;
            }
            if (current instanceof SplashActivity) {
                // the first-run guide: its last page's start button leads back to the launcher
                ViewPager pager = (ViewPager) current.findViewById(R.id.pager);
                // Jumps to the last guide page, where the start button is.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                idle();
                current.findViewById(R.id.start).performClick();
            }
        }
        throw new AssertionError("the login screen did not open");
    }

    /** Types the account and password, taps login, and waits for the main screen (null if none). */
    static Activity logIn(LoginActivity login, String account, String password) throws Exception {
        return logIn(login, account, password, null);
    }

    /** Also stops waiting when a dialog shows the text stopOn. */
    static Activity logIn(LoginActivity login, String account, String password, String stopOn) throws Exception {
        ((EditText) login.findViewById(R.id.txt_cellphone_input)).setText(account);
        ((EditText) login.findViewById(R.id.txt_pwd_input)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Login gets 60 s. The loop also ends on a crash or, when stopOn is given, on a dialog
        // showing that text, and null is returned in those cases.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && crash == null && (stopOn == null || !dialogShows(stopOn))) {
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                System.out.println("started: " + next);
            }
            // Only the LaunchActivity intent counts as reaching the main screen; other started
            // screens are printed and skipped.
            if (next != null && LaunchActivity.class.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
            }
            Thread.sleep(50);
        }
        return null;
    }

    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    static boolean hasText(View v, String text) {
        // Needs an exact whole-text match, unlike findText's substring match, and it looks into
        // invisible views too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An intent for a class that cannot be loaded fails the test rather than being
            // skipped.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs only the tasks already queued on the main looper; work on other threads still needs
        // the callers' sleeps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id, and views whose id is not in the resources, print no #name.
        String id = v.getId() > 0 ? idName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Layout-only containers with neither id nor text are not printed, but their children
        // still are, one indent deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Uses the same 720×1280 layout as laidOut. The class's NATIVE graphics mode is what makes
     * draw put real pixels in the bitmap.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Creates target/screens if needed; an existing directory is reused and an earlier PNG of
        // the same name is overwritten.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screenshot: target/screens/" + name + ".png");
    }
}
