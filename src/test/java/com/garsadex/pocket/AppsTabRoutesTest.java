package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.app.activity.AppWebBrowserActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The apps tab: each app the server gives the user opens its screen, a light app its web page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class AppsTabRoutesTest {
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

    @Test
    public void eachAppOpensItsScreen() throws Exception {
        Activity main = AppStartTest.logIn(AppStartTest.openLogin(), "13800000001", "zs123456");
        assertNotNull(main);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        // the apps come from the server after login (data.json): approval, attendance
        String[][] apps = {{"审批", "workflow"}, {"外勤签到", "workattendance"}};
        for (String[] app : apps) {
            View tile = null;
            for (int i = 0; i < 200 && tile == null; i++) {
                AppStartTest.idle();
                tile = clickableWithText(main.getWindow().getDecorView(), app[0]);
                Thread.sleep(50);
            }
            assertNotNull("no tile for " + app[0], tile);
            tile.performClick();
            AppStartTest.idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(app[0] + " opened nothing", next);
            String screen = next.getComponent().getClassName();
            System.out.println(app[0] + " -> " + screen);
            assertEquals(true, screen.contains("." + app[1] + "."));
            Activity opened = Robolectric.buildActivity(AppStartTest.classOf(next), next).setup().get();
            AppStartTest.idle();
            assertNull("crash in " + screen, AppStartTest.crash);
            assertEquals(false, opened.isFinishing());
        }

        // the light app (a web app, data.json): its tile opens the web view, given the address the stand-in answers
        View tile = null;
        for (int i = 0; i < 200 && tile == null; i++) {
            AppStartTest.idle();
            tile = clickableWithText(main.getWindow().getDecorView(), "员工手册");
            Thread.sleep(50);
        }
        assertNotNull("no tile for the light app", tile);
        Thread.sleep(1100); // taps on web apps closer than a second are dropped
        tile.performClick();
        AppStartTest.idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the light app opened nothing", next);
        assertEquals(AppWebBrowserActivity.class, AppStartTest.classOf(next));
        assertEquals(307L, next.getLongExtra("key_app_id", -1));
        final WebView web = (WebView) Robolectric.buildActivity(AppWebBrowserActivity.class, next).setup().get()
                .findViewById(R.id.webView);
        String url = TaskJobTest.waitFor("the web view was given no address", () -> shadowOf(web).getLastLoadedUrl());
        assertTrue(url, url.startsWith("https://handbook.demo.local/index.html?did=1001&pid=20001"));
    }

    /** The clickable view that holds the text (a tile's root, or the view itself). */
    static View clickableWithText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.hasOnClickListeners() && AppStartTest.hasText(v, text)) {
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View inner = clickableWithText(((ViewGroup) v).getChildAt(i), text);
                    if (inner != null) {
                        return inner;
                    }
                }
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
