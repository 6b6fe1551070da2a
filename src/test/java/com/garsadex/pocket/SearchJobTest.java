package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.roster.activity.PersonDetailActivity;
import com.garsadex.pocket.roster.activity.SearchActivity;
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

import static com.garsadex.pocket.AddressBookJobTest.findText;
import static com.garsadex.pocket.AddressBookJobTest.laidOut;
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
 * Search (search): from the message tab's search bar 张三 types 李四's name, the search (the
 * search service over the address book the app synced) lists 李四, and tapping her row opens her
 * person screen. Also: a name nobody has lists nobody and says so; a department's name lists its
 * people.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class SearchJobTest {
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

    /** One login for the whole job (a second login in one JVM is slowed down by the first). */
    @Test
    public void theSearchBarFindsLisiAndOpensHerScreen() throws Exception {
        final Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);

        // the message tab's search bar: the header of its list whose text is 搜索
        TextView bar = findText(laidOut(main), main.getString(R.string.search));
        assertNotNull("no search bar on the message tab", bar);
        View header = bar;
        while (!(header.getParent() instanceof ListView)) {
            header = (View) header.getParent();
        }
        header.performClick();
        final SearchActivity search = open(SearchActivity.class);

        // a name nobody has: nothing listed, and the footer says so
        ((EditText) search.findViewById(R.id.edit_search_input)).setText("赵六");
        final String none = search.getString(R.string.no_result);
        assertTrue("no-result not shown", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return findText(laidOut(search), none) != null;
            }
        }));
        assertEquals(0, contacts(search));

        // 李四 is found and listed
        ((EditText) search.findViewById(R.id.edit_search_input)).setText("李四");
        AddressBookJobTest.Condition listed = new AddressBookJobTest.Condition() {
            public boolean holds() {
                return position(search, 20002) >= 0;
            }
        };
        if (!waitFor(listed) && !waitFor(listed)) {
            AppStartTest.print(laidOut(search), "");
            throw new AssertionError("李四 is not listed");
        }
        assertEquals("someone else is listed", 1, contacts(search));
        assertNotNull("李四's row is not shown", findText(laidOut(search), "李四"));

        // her row opens her person screen
        ListView list = (ListView) search.findViewById(android.R.id.list);
        int row = position(search, 20002) + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("tapping 李四 opened nothing", detail);
        assertEquals(PersonDetailActivity.class, classOf(detail));
        assertEquals(20002L, detail.getLongExtra("contactId", -1));
        final Activity person = Robolectric.buildActivity(PersonDetailActivity.class, detail).setup().get();
        assertTrue("her screen does not show her name", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return findText(laidOut(person), "李四") != null;
            }
        }));

        // a department's name finds its people: 李四 and 王五 of 销售部, not 张三
        ((EditText) search.findViewById(R.id.edit_search_input)).setText("销售部");
        assertTrue("销售部's people are not listed", waitFor(new AddressBookJobTest.Condition() {
            public boolean holds() {
                return position(search, 20002) >= 0 && position(search, 20003) >= 0;
            }
        }));
        assertEquals(2, contacts(search));
        assertNull(crash);
    }

    // ---------------------------------------------------------------- helpers

    private static <A extends Activity> A open(Class<A> cls) throws Exception {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        assertEquals(cls, classOf(intent));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The contacts the search lists. */
    private static int contacts(SearchActivity search) {
        ListView list = (ListView) search.findViewById(android.R.id.list);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Contact) {
                n++;
            }
        }
        return n;
    }

    /** The adapter position of the contact pid in the search's list (headers not counted), or -1. */
    private static int position(SearchActivity search, long pid) {
        ListView list = (ListView) search.findViewById(android.R.id.list);
        int headers = list.getHeaderViewsCount();
        for (int i = headers; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Contact && ((Contact) o).serverId == pid) {
                return i - headers;
            }
        }
        return -1;
    }
}
