package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.MomentHandlers;
import com.garsadex.pocket.main.activity.UriJumpHandler;
import com.garsadex.pocket.moment.activity.MomentMainActivity;
import com.garsadex.pocket.moment.activity.MomentNewActivity;
import com.garsadex.pocket.protobuf.PB_WorkMoment;
import com.garsadex.procuratorate.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The moments job: 张三 opens 同事圈 the way the app routes to it ("moment"), taps add, taps
 * finish with no text (not published, the screen stays), types a text and taps finish; the server stand-in
 * stores the moment as his, the feed shows it at once, and a feed opened afresh shows it from the
 * stand-in's list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class MomentJobTest {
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
    public void postedMomentIsStoredAndShownInTheFeed() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final String text = "今天签下了华东区的大单 " + System.nanoTime();

        ActivityController<MomentMainActivity> feed = openFeed(main);
        feed.get().findViewById(R.id.view_title_right).performClick();
        Intent newIntent = shadowOf(feed.get()).getNextStartedActivityForResult().intent;
        assertEquals(MomentNewActivity.class, classOf(newIntent));
        feed.pause();
        final MomentNewActivity post = Robolectric.buildActivity(MomentNewActivity.class, newIntent).setup().get();

        // the rule: a moment without text is not published and the screen stays for the text
        int before = MomentHandlers.moments(server.store()).size();
        post.findViewById(R.id.view_title_right).performClick();
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("a moment without text was published", before, MomentHandlers.moments(server.store()).size());
        assertFalse(post.isFinishing());

        ((EditText) post.findViewById(R.id.fe_content)).setText(text);
        post.findViewById(R.id.view_title_right).performClick();

        PB_WorkMoment stored = waitFor("the stand-in stored no moment", new Callable<PB_WorkMoment>() {
            public PB_WorkMoment call() throws Exception {
                for (PB_WorkMoment m : MomentHandlers.moments(server.store())) {
                    if (text.equals(m.content)) {
                        return m;
                    }
                }
                return null;
            }
        });
        assertEquals(Long.valueOf(20001), stored.pid);
        waitFor("the new-moment screen did not close", new Callable<Boolean>() {
            public Boolean call() {
                return post.isFinishing() ? true : null;
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        assertEquals(stored.wmid.longValue(), shadowOf(post).getResultIntent().getLongExtra("extra_moment_sid", -1));

        // back on the feed the new moment is on top
        shadowOf(feed.get()).receiveResult(newIntent, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        feed.resume();
        assertTrue("the feed does not show the posted moment", shows(feed.get(), text));

        // a feed opened afresh lists it from the stand-in
        final MomentMainActivity fresh = openFeed(main).get();
        waitFor("a fresh feed does not list the moment", new Callable<Boolean>() {
            public Boolean call() {
                return shows(fresh, text) ? true : null;
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private static ActivityController<MomentMainActivity> openFeed(Activity main) {
        UriJumpHandler.jumpTo(main, "moment");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the moment route opened nothing", intent);
        assertEquals(MomentMainActivity.class, classOf(intent));
        return Robolectric.buildActivity(MomentMainActivity.class, intent).setup();
    }

    /** Whether a row of the feed, bound as the list binds it, shows the text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean shows(Activity feed, String text) {
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            if (contains(holder.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
