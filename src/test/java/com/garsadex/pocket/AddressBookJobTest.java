/*
 * Drives one long address-book session from a phone number and password login to the added
 * member's first login, against a MoaServer started on a free loopback port from the stubs data
 * file. Each step clicks real views and then polls with waitFor, because the app's network and
 * database work finishes on other threads while idle only drains the main looper. Screens the app
 * starts are not launched by Robolectric itself: the test takes each next started intent and
 * builds that activity by hand. findText, laidOut, tap and orgRow locate rows by visible text and
 * tap them as list item clicks, and PhoneContacts serves one fake phone contact.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.roster.activity.AdminAddUserActivity;
import com.garsadex.pocket.roster.activity.AdminAddUserManualActivity;
import com.garsadex.pocket.roster.activity.AiInputPersonActivity;
import com.garsadex.pocket.roster.activity.CoStructActivity;
import com.garsadex.pocket.roster.activity.PersonDetailActivity;
import com.garsadex.pocket.roster.activity.SearchActivity;
import com.garsadex.pocket.roster.activity.VisitingCardActivity;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.procuratorate.R;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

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
 * The address book job: after login the company's departments reach the app, and the address
 * book's company row opens the organization screen, where the departments lead to 李四 and 王五;
 * 李四's 名片详情 lists her mobile and office numbers.
 * The administrator 张三 imports members from a photo (添加成员 → 拍照批量导入) and adds 吴迪 by hand
 * (手动添加); 吴迪's detail says he is not activated and 张三 resends his notice; 吴迪 then logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class AddressBookJobTest {
    /**
     * Shared by every test in the class; the test reads its store to check what the app sent.
     */
    private static MoaServer server;

    /**
     * Port 0 lets the system pick a free port, and the real port is then published as host:port
     * under the moa.server property, so it must run before any test opens the app.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = MoaServer.start("127.0.0.1", 0, new InputStreamReader(
                new FileInputStream("stubs/com/garsadex/moaserver/data.json"), StandardCharsets.UTF_8));
        System.setProperty("moa.server", "127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        // Clears the property too, so a later test class that checks for moa.server starts its own
        // server instead of pointing at this closed one.
        server.close();
        System.clearProperty("moa.server");
    }

    /**
     * Lets a lambda or anonymous class throw checked exceptions, which a plain BooleanSupplier
     * could not.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 50 ms for up to 20 s and returns true as soon as the condition holds. It gives
     * up early once a crash has been recorded. After the loop it drains the looper once more and
     * checks one last time, so a condition met just as time ran out still counts.
     */
    static boolean waitFor(Condition c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && crash == null) {
            idle();
            if (c.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        idle();
        return c.holds();
    }

    /** The first visible TextView whose text contains part, or null. */
    static TextView findText(View v, String part) {
        // An invisible view hides its whole subtree, so text inside a GONE row or panel never
        // matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on a substring, so a search for a name also finds a row that reads the name
        // plus a post. The search is depth-first, so the first match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), part);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Lays the screen out so that list rows exist. */
    static View laidOut(Activity a) {
        // A ListView only creates its row views during layout, so without this measure and layout
        // pass findText would see an empty list. The size is a fixed 720×1280 portrait screen.
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return root;
    }

    /** Taps the row of the shown list whose text contains part. */
    static void tapRow(Activity a, String part) {
        TextView row = findText(laidOut(a), part);
        // Fails with the missing text in the message rather than hitting a NullPointerException
        // inside tap.
        assertNotNull("no row " + part, row);
        tap(row);
    }

    /** The organization screen's row (in its list, not its title) whose text contains part, or null. */
    static TextView orgRow(Activity org, String part) {
        // Searching only under fragmentContent1 keeps the screen title, which can hold the same
        // department name, from matching.
        return findText(laidOut(org).findViewById(R.id.fragmentContent1), part);
    }

    /** Taps the list row holding this view. */
    static void tap(View row) {
        View item = row;
        // Precondition: the view must sit inside a ListView, because the walk climbs parents until
        // it finds one and the cast fails if it reaches the window root.
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ListView list = (ListView) item.getParent();
        int position = list.getPositionForView(item);
        // An item click at the row's adapter position runs the list's OnItemClickListener, which
        // is what a user tap on the row does, rather than a click on the TextView alone.
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
    }

    static boolean shows(Activity a, String part) {
        return findText(laidOut(a), part) != null;
    }

    @Test
    public void companyRowOpensTheOrganizationWithTheColleagues() throws Exception {
        // Logs in with the administrator account that the later add-member steps need.
        final LaunchActivity main = (LaunchActivity) logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);

        // the roster sync after login stores the company's departments
        assertTrue("the departments did not reach the app", waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Server ids 3001 and 3002 come from the data file. Both departments must be
                // stored, with 3002 named 销售部, before the organization screen can show them.
                Group sales = GroupDao.INSTANCE.queryByServerId(3002);
                return sales != null && "销售部".equals(sales.name) && GroupDao.INSTANCE.queryByServerId(3001) != null;
            }
        }));

        // the address book tab and its company row
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        View book = main.getPagerAdapter().getFragment(1).getView();
        assertNotNull("the address book shows nothing", book);
        View company = book.findViewById(R.id.company_view);
        assertNotNull(company);
        company.performClick();
        idle();
        // Taking the next started intent also removes it, so a later call sees only activities
        // started after this point.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the company row opened nothing", next);
        assertEquals(CoStructActivity.class, classOf(next));
        final Activity org = Robolectric.buildActivity(CoStructActivity.class, next).setup().get();

        // the company level: its top department; then that department: 销售部 and 张三
        assertTrue("the company level does not show the company's department", waitFor(new Condition() {
            public boolean holds() {
                return orgRow(org, "示例贸易有限公司") != null;
            }
        }));
        // Each tap goes one level down in the organization, and the following wait confirms the
        // list was redrawn for that level.
        tap(orgRow(org, "示例贸易有限公司"));
        assertTrue("the top department does not show 销售部 and 张三", waitFor(new Condition() {
            public boolean holds() {
                return orgRow(org, "销售部") != null && shows(org, "张三");
            }
        }));
        tap(orgRow(org, "销售部"));
        assertTrue("the sales department does not list 李四 and 王五", waitFor(new Condition() {
            public boolean holds() {
                return shows(org, "李四") && shows(org, "王五");
            }
        }));
        assertNotNull("李四's post is not shown", findText(laidOut(org), "销售经理"));
        // Once the list is at the sales level, the administrator's row must be gone, which shows
        // the list was replaced and not appended to.
        assertNull("张三 is not in the sales department", findText(laidOut(org), "张三"));

        // 李四's 名片详情 lists her two numbers, each under its kind
        tapRow(org, "李四");
        Activity person = RosterAdminJobTest.open(PersonDetailActivity.class).get();
        assertTrue("李四's detail does not load", waitFor(() -> shows(person, "销售经理")));
        person.findViewById(R.id.personal_card).performClick();
        Activity card = RosterAdminJobTest.open(VisitingCardActivity.class).get();
        // Both numbers and both kind labels must be on the card; the labels are read from the
        // app's own resources.
        assertTrue("名片详情 does not list both numbers", shows(card, "13800000002") && shows(card, "021-55550102")
                && shows(card, card.getString(R.string.cell_phone)) && shows(card, card.getString(R.string.telephone)));
        // 发消息 on her detail opens the chat with her over the screens it clears, not on top of them
        person.findViewById(R.id.linear_take_im).performClick();
        // Masking out the one flag checks only FLAG_ACTIVITY_CLEAR_TOP, whatever other flags the
        // chat intent carries.
        assertEquals("发消息 does not clear the screens above her chat", Intent.FLAG_ACTIVITY_CLEAR_TOP,
                RosterAdminJobTest.started(MoaChatActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // 添加成员 (the address book tab's title button, shown to 张三 as an administrator) → 手动添加:
        // 吴迪 13655556666; the list shows him once the stand-in has created him
        View addMember = main.findViewById(R.id.launch_title_add_member);
        assertEquals("the address book tab shows no 添加成员", View.VISIBLE, addMember.getVisibility());
        addMember.performClick();
        Activity add = RosterAdminJobTest.open(AdminAddUserActivity.class).get();
        // The add-member screen is opened with extra_tag 1; 0 is the default when the extra is
        // missing.
        assertEquals(1, add.getIntent().getIntExtra("extra_tag", 0));

        // 从手机通讯录添加: 赵敏 (13977778888, on the phone) → 添加并发送短信; the list opened again shows her invited
        Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
        add.findViewById(R.id.tv_add_user_from_contact).performClick();
        final Activity phone = RosterAdminJobTest.open(com.garsadex.pocket.uin.common.ContactListActivity.class).get();
        final String offer = phone.getString(R.string.add_and_send_message);
        assertTrue("赵敏 is not offered 添加并发送短信", waitFor(() -> shows(phone, "13977778888") && shows(phone, offer)));
        findText(laidOut(phone), offer).performClick();
        // The server keeps one invitation record per invitation sent, so exactly 1 means a single
        // tap sent one.
        assertTrue("the invitation was not kept", waitFor(() -> server.store().workflowRecords("invitation").size() == 1));
        // tapping her row redraws it: its button stays off, so the invitation cannot go out twice
        tapRow(phone, "赵敏");
        // The button text changes to the added-and-notified string and the button must stay
        // disabled after the row is redrawn.
        assertTrue("赵敏's row offers the invitation again",
                !findText(laidOut(phone), phone.getString(R.string.has_added_and_notify)).isEnabled());
        // Finishing and reopening the list checks that the invited state comes from stored data,
        // not from the old screen's views.
        phone.finish();
        add.findViewById(R.id.tv_add_user_from_contact).performClick();
        final Activity again = RosterAdminJobTest.open(com.garsadex.pocket.uin.common.ContactListActivity.class).get();
        assertTrue("赵敏 is not shown invited", waitFor(() -> shows(again, "13977778888")
                && shows(again, again.getString(R.string.has_invited)) && !shows(again, offer)));

        // 拍照批量导入: the photo the camera takes of a staff list is uploaded and listed as being typed in
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        add.findViewById(R.id.btn_web_bash_input).performClick();
        final Activity ai = RosterAdminJobTest.open(AiInputPersonActivity.class).get();
        laidOut(ai).findViewById(R.id.layer_fg).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items)).getChildAt(0).performClick();
        Intent camera = shadowOf(ai).getNextStartedActivityForResult().intent;
        // No real camera runs, so a blank 640×480 JPEG is written to the path the app asked for,
        // before the result is delivered.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(
                ((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath())) {
            shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the app has to read the photo from the file it named.
        shadowOf(ai).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue("the photo is not listed as being typed in", waitFor(() -> shows(ai, ai.getString(R.string.cute_loading))));
        // One upload is expected on the server for the one photo.
        assertEquals(1, server.store().workflowRecords("oprtman_docs").size());
        add.findViewById(R.id.tv_add_user_with_hand).performClick();
        final Activity manual = RosterAdminJobTest.open(AdminAddUserManualActivity.class).get();
        manual.findViewById(R.id.txt_add_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((PureEditableForm) dialog.findViewById(R.id.pef_name_of_moa_add_user_dialog)).setValue("吴迪");
        ((PureEditableForm) dialog.findViewById(R.id.pef_tel_of_moa_add_user_dialog)).setValue("13655556666");
        // The dialog's confirm view is found by its string resource text because no id is used for
        // it here.
        findText(dialog.getWindow().getDecorView(), manual.getString(R.string.user_add_data_alert)).performClick();
        assertTrue("吴迪 was not added", waitFor(() -> shows(manual, "13655556666")));
        assertNull(crash);

        // he has never logged in: found by the address book's search, his detail says 该成员尚未激活;
        // its resend is kept by the stand-in and the button says 已通知
        long wudi = com.garsadex.moaserver.RosterAdminHandlers.pid(server, "13655556666");
        book.findViewById(R.id.search_view).performClick();
        final SearchActivity search = RosterAdminJobTest.open(SearchActivity.class).get();
        ((android.widget.EditText) search.findViewById(R.id.edit_search_input)).setText("吴迪");
        final ListView found = (ListView) search.findViewById(android.R.id.list);
        // The result list may have header rows, so the first real result is at index
        // getHeaderViewsCount(). It must be a Contact whose serverId is the new member's id.
        assertTrue("the search does not find 吴迪", waitFor(() -> found.getAdapter().getCount() > found.getHeaderViewsCount()
                && found.getAdapter().getItem(found.getHeaderViewsCount()) instanceof Contact
                && ((Contact) found.getAdapter().getItem(found.getHeaderViewsCount())).serverId == wudi));
        // A null view is passed because the result row may not be laid out; the click listener
        // gets its data from the position.
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        final Activity detail = RosterAdminJobTest.open(PersonDetailActivity.class).get();
        assertTrue("his detail does not say he is not activated", waitFor(() -> shows(detail, detail.getString(R.string.unactivite_msg))));
        detail.findViewById(R.id.linear_action_unactive).performClick();
        assertTrue("the resend does not say 已通知", waitFor(() -> shows(detail, detail.getString(R.string.notified))));
        // A single resend request must leave exactly one activation notice on the server.
        assertEquals(1, server.store().workflowRecords("activation_notice").size());

        // 吴迪 logs in with the company's initial password
        String initial = new JsonParser().parse(new InputStreamReader(new FileInputStream("stubs/com/garsadex/moaserver/data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("company").get("initial_password").getAsString();
        // Logs the administrator out so openLogin goes through the launcher to the login screen
        // again.
        MoaApplication.getInstance2().logout();
        assertNotNull("吴迪 cannot log in", logIn(openLogin(), "13655556666", initial));
        // The first field of the server's person record holds the status; ONWORK after login shows
        // the account was activated.
        assertEquals("his login did not activate him", "ONWORK", com.garsadex.moaserver.RosterAdminHandlers.person(server, wudi).get(0));
        assertNull(crash);
    }

    /** The phone's contacts: 赵敏, 13977778888. */
    public static class PhoneContacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any Uri whose path contains phones gets the phone-number columns, and every other
            // Uri gets the contact columns. Projection, selection and sort order are ignored.
            boolean phones = uri.getPath().contains("phones");
            android.database.MatrixCursor c = new android.database.MatrixCursor(phones ? new String[] {"contact_id", "data1"}
                    : new String[] {"_id", "display_name", "has_phone_number"});
            c.addRow(phones ? new Object[] {1, "13977778888"} : new Object[] {1, "赵敏", 1});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
