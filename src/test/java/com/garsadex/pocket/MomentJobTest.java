package com.garsadex.pocket;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.moaserver.ChatHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.moaserver.MomentHandlers;
import com.garsadex.moaserver.ReplyHandlers;
import com.garsadex.pocket.main.activity.MoaFragmentTabActivity;
import com.garsadex.pocket.main.activity.UriJumpHandler;
import com.garsadex.pocket.moment.activity.MomentBlacklistActivity;
import com.garsadex.pocket.moment.activity.MomentLabelSettingActivity;
import com.garsadex.pocket.moment.activity.MomentMainActivity;
import com.garsadex.pocket.moment.activity.MomentManagementActivity;
import com.garsadex.pocket.moment.activity.MomentNewActivity;
import com.garsadex.pocket.moment.activity.adapter.MomentAdapter.MomentViewHolder;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.wedgit.AddItem;
import com.garsadex.pocket.notepad.activity.CompressMultiplePhotoPicker;
import com.garsadex.pocket.protobuf.PB_RpModule;
import com.garsadex.pocket.protobuf.PB_RpReply;
import com.garsadex.pocket.protobuf.PB_WorkMoment;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.ImageShowActivity;
import com.garsadex.pocket.utils.BitmapUtils;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.idle;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The moments job: 张三 opens 同事圈 the way the app routes to it ("moment"), taps add, taps
 * finish with no text (not published, the screen stays), types a text and taps finish; the server stand-in
 * stores the moment as his, the feed shows it at once, and a feed opened afresh shows it from the
 * stand-in's list. On the form 拍照 starts the camera and 从相册选择 the picker; the two pictures picked
 * are uploaded (their bytes are on the stand-in) and sent with the moment; 王五's feed shows the
 * moment with both pictures and 张三 as its author, and his comment on it with his name. Comments and likes: on a moment of his in the feed 张三 taps 赞 (the stand-in
 * stores his like, the row offers 取消), opens the comment bar (send stays off without text), sends a
 * comment (stored as his, listed under the moment); a feed opened afresh shows both from the
 * stand-in; 取消 withdraws the like; tapping his own comment and choosing delete removes it there.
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

        // the photo dialog: 拍照 starts the camera (storage mounted), 从相册选择 the picker, whose two pictures the form takes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        choosePhotoSource(post, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(post).getNextStartedActivity().getAction());
        choosePhotoSource(post, 1);
        Intent picker = shadowOf(post).getNextStartedActivity();
        assertEquals(CompressMultiplePhotoPicker.class, classOf(picker));
        ArrayList<BitmapUtils.CompResult> picked = new ArrayList<BitmapUtils.CompResult>();
        for (int i = 0; i < 2; i++) {
            picked.add(picture(post, ("picture " + i + " " + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
        }
        // two more picked around them (x second, y last); in the viewer he deletes x, then y (third of three left)
        BitmapUtils.CompResult x = picture(post, ("picture x " + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        BitmapUtils.CompResult y = picture(post, ("picture y " + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra_photo_comp_result",
                new ArrayList<BitmapUtils.CompResult>(java.util.Arrays.asList(picked.get(0), x, picked.get(1), y))));
        ((ViewGroup) post.findViewById(R.id.gl_photo_container)).getChildAt(1).performClick();
        Intent show = shadowOf(post).getNextStartedActivity();
        assertEquals(ImageShowActivity.class, classOf(show));
        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
        viewer.findViewById(R.id.show_delete).performClick();
        ((ViewPager) viewer.findViewById(R.id.show_list)).setCurrentItem(2);
        viewer.findViewById(R.id.show_delete).performClick();
        viewer.onBackPressed();
        shadowOf(post).receiveResult(show, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());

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
        assertEquals(2, stored.atts.size());
        for (BitmapUtils.CompResult p : picked) {
            assertArrayEquals("a picture's bytes did not reach the stand-in", Files.readAllBytes(p.file.toPath()),
                    ChatHandlers.fileBytes(server, p.hash));
        }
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

        // 王五's feed shows it with its two pictures and 张三 as author; his comment shows him as its writer
        MoaApplication.getInstance2().logout();
        main = logIn(openLogin(), "13800000003", "ww123456");
        final MomentMainActivity other = openFeed(main).get();
        MomentViewHolder row = waitFor("王五's feed does not show the moment as 张三's", () -> {
            MomentViewHolder r = row(other, text);
            return r != null && "张三".contentEquals(r.nameView.getText()) ? r : null;
        });
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_1).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.img_2).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.img_3).getVisibility());
        final String comment = "恭喜张总 " + System.nanoTime();
        row.commentArea.performClick();
        ((EditText) other.findViewById(R.id.edttxt_content)).setText(comment);
        other.findViewById(R.id.btn_send_content).performClick();
        waitFor("the feed does not show 王五's comment", () -> row(other, "王五: " + comment));
        assertEquals("张三", row(other, comment).nameView.getText().toString());
        assertNull(AppStartTest.crash);
    }

    @Test
    public void commentAndLikeAreStoredAndShown() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);
        final String text = "本周客户拜访小结 " + System.nanoTime();
        final String comment = "辛苦了，继续加油 " + System.nanoTime();
        Moment moment = new Moment();
        moment.content = text;
        MomentService.createMoment(moment, null);
        final long wmid = waitFor("the moment was not published", () -> {
            for (PB_WorkMoment m : MomentHandlers.moments(server.store())) {
                if (text.equals(m.content)) {
                    return m.wmid;
                }
            }
            return null;
        });
        final MomentMainActivity feed = openFeed(main).get();
        // the feed lists it from the app's own store until its page from the stand-in replaces the rows:
        // liked once that page is shown
        waitFor("the feed did not load from the stand-in", () -> loaded(feed));
        waitFor("the feed does not list the moment as sent", () -> sent(feed, text)).zanContainer.performClick();
        PB_RpReply like = waitFor("the stand-in stored no like", () -> reply(wmid, PB_RpReply.PB_Type.LIKE));
        assertEquals(Long.valueOf(20001), like.uid);
        waitFor("the row does not offer 取消 after the like", () ->
                feed.getString(R.string.cancel).equals(row(feed, text).zanText.getText().toString()) ? true : null);

        row(feed, text).commentArea.performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.comment_layout).getVisibility());
        View send = feed.findViewById(R.id.btn_send_content);
        assertFalse("send is on without text", send.isEnabled());
        ((EditText) feed.findViewById(R.id.edttxt_content)).setText(comment);
        assertTrue(send.isEnabled());
        send.performClick();
        PB_RpReply stored = waitFor("the stand-in stored no comment", () -> reply(wmid, PB_RpReply.PB_Type.TXT));
        assertEquals(Long.valueOf(20001), stored.uid);
        assertTrue(stored.content, stored.content.contains(comment));
        waitFor("the feed does not list the comment", () -> row(feed, comment));

        // a feed opened afresh shows the comment and the like from the stand-in
        final MomentMainActivity fresh = openFeed(main).get();
        MomentViewHolder again = waitFor("a fresh feed does not list the comment", () -> row(fresh, comment));
        assertEquals(fresh.getString(R.string.cancel), again.zanText.getText().toString());
        assertTrue("the liking names are not shown", contains(again.commentView.zanListView, "张三"));

        // the rule: 取消 withdraws the like
        again.zanContainer.performClick();
        waitFor("the like was not withdrawn", () -> reply(wmid, PB_RpReply.PB_Type.LIKE) == null ? true : null);

        // the rule: one's own comment is deleted from its options
        find(again.commentView, comment).performClick();
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items);
        options.getChildAt(0).performClick();
        waitFor("the comment was not deleted", () -> reply(wmid, PB_RpReply.PB_Type.TXT) == null ? true : null);
        assertTrue("the feed still lists the deleted comment", row(fresh, comment) == null);
    }

    /**
     * 王五's moment lights the red dot on 张三's main screen; put on the blacklist in 圈子设置 → 黑名单
     * his moments are hidden from 张三's feed, and shown again once he is taken off.
     */
    @Test
    public void aColleaguesMomentLightsTheRedDotAndIsHiddenWhileHeIsBlacklisted() throws Exception {
        Activity main = logIn(openLogin(), "13800000003", "ww123456");
        final String text = "新品发布会筹备进展 " + System.nanoTime();
        Moment moment = new Moment();
        moment.content = text;
        MomentService.createMoment(moment, null);
        waitFor("王五's moment was not published", () -> MomentHandlers.moments(server.store()).stream()
                .anyMatch(m -> text.equals(m.content)) ? true : null);
        MoaApplication.getInstance2().logout();
        final Activity zs = logIn(openLogin(), "13800000001", "zs123456");
        // the tab screen a chat's back leads to (ImChatActivity.goBack) shows the red dot on 同事圈
        final Activity tabs = Robolectric.buildActivity(MoaFragmentTabActivity.class,
                new Intent(zs, MoaFragmentTabActivity.class).putExtra("index", 0)).setup().get();
        waitFor("no red dot on the main tabs", () -> redDot(tabs.getWindow().getDecorView()) ? true : null);

        ActivityController<MomentMainActivity> feed = openFeed(zs);
        waitFor("the feed does not show 王五's moment", () -> row(feed.get(), text));
        feed.get().findViewById(R.id.view_title_right2).performClick();
        Activity manage = Robolectric.buildActivity(MomentManagementActivity.class,
                shadowOf(feed.get()).getNextStartedActivity()).setup().get();
        AclJobTest.usableRow(manage, "黑名单").performClick();
        ActivityController<MomentBlacklistActivity> black = Robolectric.buildActivity(MomentBlacklistActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup();
        MoaApplication.getInstance2().getRosterChooser().clear();
        MoaApplication.getInstance2().getRosterChooser().add(ContactService.getContact(20003));
        black.newIntent(new Intent().putExtra("has_choose_type", 1));
        final ListView members = (ListView) black.get().findViewById(android.R.id.list);
        waitFor("王五 is not listed on the blacklist", () -> members.getCount() == 1
                && holds(members.getAdapter().getView(0, null, members), "王五") ? true : null);
        final MomentMainActivity hidden = openFeed(zs).get();
        waitFor("the feed did not load from the stand-in", () -> loaded(hidden));
        assertNull("the blacklisted colleague's moment is shown", row(hidden, text));

        // 移除成员 from the title bar's menu, then the row's delete button
        black.get().findViewById(R.id.view_title_right).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_string_list_popup_items)).getChildAt(1).performClick();
        members.getAdapter().getView(0, null, members).findViewById(R.id.privilege_member_delete).performClick();
        waitFor("王五 is still on the blacklist", () -> members.getCount() == 0 ? true : null);
        final MomentMainActivity shown = openFeed(zs).get();
        waitFor("the feed did not load from the stand-in", () -> loaded(shown));
        waitFor("the moment is not shown again", () -> row(shown, text));
    }

    /** The author deletes one of his two moments from the feed's 删除; reopened, the feed shows only the other. */
    @Test
    public void theAuthorDeletesOneOfTwoMomentsFromTheFeed() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        final String kept = "周一例会纪要 " + System.nanoTime();
        final String gone = "周二例会纪要 " + System.nanoTime();
        for (String text : new String[]{kept, gone}) {
            Moment moment = new Moment();
            moment.content = text;
            MomentService.createMoment(moment, null);
        }
        // the feed's page from the stand-in replaces its rows: asked for before both are kept, it lacks one
        waitFor("the moments were not published", () -> MomentHandlers.moments(server.store()).stream()
                .filter(m -> kept.equals(m.content) || gone.equals(m.content)).count() == 2 ? true : null);
        final MomentMainActivity feed = openFeed(main).get();
        waitFor("the feed did not load from the stand-in", () -> loaded(feed));
        waitFor("the feed does not list both as sent", () -> sent(feed, kept) != null ? sent(feed, gone) : null).deleteView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moa_alert_positive).performClick();
        waitFor("the moment was not deleted on the stand-in", () -> MomentHandlers.moments(server.store()).stream()
                .noneMatch(m -> gone.equals(m.content)) ? true : null);
        final MomentMainActivity fresh = openFeed(main).get();
        waitFor("the fresh feed did not load from the stand-in", () -> loaded(fresh));
        waitFor("the fresh feed does not list the kept one", () -> row(fresh, kept));
        assertNull("the deleted moment is listed", row(fresh, gone));
    }

    /** Two labels saved in 圈子设置 → 标签设置 are offered on 发动态. */
    @Test
    public void labelsSavedInTheLabelSettingsAreOfferedOnTheForm() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        ActivityController<MomentMainActivity> feed = openFeed(main);
        feed.get().findViewById(R.id.view_title_right2).performClick();
        Activity manage = Robolectric.buildActivity(MomentManagementActivity.class,
                shadowOf(feed.get()).getNextStartedActivity()).setup().get();
        AclJobTest.usableRow(manage, "标签设置").performClick();
        final Activity labels = Robolectric.buildActivity(MomentLabelSettingActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        final ViewGroup container = (ViewGroup) labels.findViewById(R.id.ll_label_home);
        waitFor("the labels did not load", () -> container.getChildCount() > 0 ? true : null);
        for (String label : new String[]{"客户拜访", "团队建设"}) {
            container.getChildAt(container.getChildCount() - 1).performClick();
            ((AddItem) container.getChildAt(container.getChildCount() - 2)).setValue(label);
        }
        labels.findViewById(R.id.view_title_right).performClick();
        waitFor("the label screen did not close", () -> labels.isFinishing() ? true : null);

        feed.get().findViewById(R.id.view_title_right).performClick();
        final MomentNewActivity post = Robolectric.buildActivity(MomentNewActivity.class,
                shadowOf(feed.get()).getNextStartedActivityForResult().intent).setup().get();
        waitFor("the form does not offer both labels", () -> holds(post.findViewById(R.id.ssl_labels), "客户拜访")
                && holds(post.findViewById(R.id.ssl_labels), "团队建设") ? true : null);

        // 显示位置 switched on and a fix taken: the form stops waiting and the moment is published
        android.location.LocationManager locations = LegworkJobTest.allowLocation();
        post.findViewById(R.id.ttv_cb_extra).performClick();
        shadowOf(locations).simulateLocation(LegworkJobTest.fix(31.23, 121.47));
        final String text = "外出拜访客户 " + System.nanoTime();
        ((EditText) post.findViewById(R.id.fe_content)).setText(text);
        waitFor("the form still shows 正在定位…", () -> holds(post.findViewById(R.id.ictl_show_position),
                post.getString(R.string.tip_locationing)) ? null : true);
        post.findViewById(R.id.view_title_right).performClick();
        waitFor("the stand-in stored no moment", () -> MomentHandlers.moments(server.store()).stream()
                .filter(m -> text.equals(m.content)).findFirst().orElse(null));
    }

    // ---------------------------------------------------------------- helpers

    /** Whether a shown red dot of the title bar is under v. */
    private static boolean redDot(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.shape_title_red_dot) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (redDot(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether a TextView under v holds the text, shown or not. */
    private static boolean holds(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the form's picture placeholder and picks the photo dialog's option (0 拍照, 1 从相册选择). */
    private static void choosePhotoSource(Activity form, int option) {
        ViewGroup grid = (ViewGroup) form.findViewById(R.id.gl_photo_container);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items);
        assertEquals(form.getString(option == 0 ? R.string.camera : R.string.gallery),
                ((TextView) options.getChildAt(option).findViewById(R.id.tv_moa_select_item)).getText().toString());
        options.getChildAt(option).performClick();
    }

    /** A picture as the picker hands it back: its file in the cache, named and keyed by its MD5. */
    static BitmapUtils.CompResult picture(Activity activity, byte[] bytes) throws Exception {
        BitmapUtils.CompResult result = new BitmapUtils.CompResult();
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hash.append(String.format("%02x", b & 0xff));
        }
        result.hash = hash.toString();
        result.fileName = result.hash + ".jpg";
        result.file = new File(activity.getCacheDir(), result.fileName);
        Files.write(result.file.toPath(), bytes);
        result.fileSize = bytes.length;
        result.size = new BitmapUtils.PictureSize(120, 90);
        return result;
    }

    private static PB_RpReply reply(long wmid, PB_RpReply.PB_Type type) throws Exception {
        for (PB_RpReply r : ReplyHandlers.all(server.store())) {
            if (r.module == PB_RpModule.WORKMOMENT && r.subid == wmid && r.type == type) {
                return r;
            }
        }
        return null;
    }

    private static ActivityController<MomentMainActivity> openFeed(Activity main) {
        UriJumpHandler.jumpTo(main, "moment");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the moment route opened nothing", intent);
        assertEquals(MomentMainActivity.class, classOf(intent));
        return Robolectric.buildActivity(MomentMainActivity.class, intent).setup();
    }

    /** The row of the feed, bound as the list binds it, that shows the text; null if none. */
    private static MomentViewHolder row(Activity feed, String text) {
        return row(feed, text, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static MomentViewHolder row(Activity feed, String text, boolean sent) {
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (holder instanceof MomentViewHolder && contains(holder.itemView, text)
                    && (!sent || ((MomentViewHolder) holder).otherContainer.getVisibility() == View.VISIBLE)) {
                return (MomentViewHolder) holder;
            }
        }
        return null;
    }

    /**
     * Whether the feed shows its page from the stand-in: the refresh mark, lowered while the feed loads, has
     * gone up again (MomentMainActivity.finishRefreshAnimation); the clock moves on for its animations.
     */
    private static Boolean loaded(Activity feed) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return feed.findViewById(R.id.fresh_container).getTranslationY() < 0 ? true : null;
    }

    /** The row that shows the text and the moment as sent (its time and actions, no send status); null if none. */
    private static MomentViewHolder sent(Activity feed, String text) {
        return row(feed, text, true);
    }

    private static boolean shows(Activity feed, String text) {
        return row(feed, text) != null;
    }

    private static boolean contains(View v, String text) {
        return find(v, text) != null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
