package com.garsadex.pocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.moaserver.CloudHandlers;
import com.garsadex.moaserver.MoaServer;
import com.garsadex.pocket.cloud.CloudManger;
import com.garsadex.pocket.cloud.activity.CloudMainListActivity;
import com.garsadex.pocket.cloud.activity.FileChooseActivity;
import com.garsadex.pocket.cloud.activity.HtmlViwerActivity;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.download.DownloadUtils;
import com.garsadex.pocket.download.service.DownloadService;
import com.garsadex.pocket.protobuf.PB_CloudDisk;
import com.garsadex.pocket.ui.common.FileDetailActivity;
import com.garsadex.procuratorate.R;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.garsadex.pocket.AppStartTest.classOf;
import static com.garsadex.pocket.AppStartTest.hasText;
import static com.garsadex.pocket.AppStartTest.logIn;
import static com.garsadex.pocket.AppStartTest.openLogin;
import static com.garsadex.pocket.TaskJobTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud drive job: 张三 opens 云盘 the way the apps tab routes to it, the root lists his own
 * folder from the server stand-in, he enters it, picks 上传文件 in the add menu, chooses a file
 * the test wrote in the file chooser and taps finish; the bytes go up over HTTP, the stand-in
 * stores the file entry in his folder and the folder's list shows it as stored. Removed locally, the
 * file opens from the list in its detail and 下载 brings the same bytes back from the stand-in.
 * Another file under the same name is refused by the stand-in and its row shows the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMoaApplication.class)
public class CloudJobTest {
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
    public void fileUploadedToOwnFolderIsStoredAndListed() throws Exception {
        Activity main = logIn(openLogin(), "13800000001", "zs123456");
        assertNotNull("the main screen did not open", main);

        // the route of the apps tab for servertype 66
        CloudManger.open(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the cloud route opened nothing", intent);
        assertEquals(CloudMainListActivity.class, classOf(intent));
        final CloudMainListActivity cloud = Robolectric.buildActivity(CloudMainListActivity.class, intent).setup().get();

        final PB_CloudDisk own = waitFor("the root shows no own folder from the stand-in", new Callable<PB_CloudDisk>() {
            public PB_CloudDisk call() throws Exception {
                PB_CloudDisk folder = entry("我的文件", 1L);
                return folder != null && row(cloud, "我的文件") >= 0 ? folder : null;
            }
        });
        assertEquals(Long.valueOf(20001), own.create_pid);
        ListView list = listView(cloud);
        int pos = row(cloud, "我的文件");
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        waitFor("the own folder did not open", new Callable<Boolean>() {
            public Boolean call() {
                View empty = cloud.findViewById(R.id.tv_empty_view);
                return empty.getVisibility() == View.VISIBLE
                        && hasText(cloud.findViewById(R.id.title_container), "我的文件") ? true : null;
            }
        });

        // 上传文件 in the add menu, the file picked in the chooser
        final String name = "季度报告-" + System.nanoTime() + ".txt";
        final byte[] content = ("第三季度销售额 1280 万元 " + name).getBytes(StandardCharsets.UTF_8);
        upload(cloud, name, content);

        // the stand-in stores the entry in the own folder, with the uploaded bytes behind it
        final PB_CloudDisk stored = waitFor("the stand-in stored no file entry", () -> entry(name, own.id));
        assertEquals(Integer.valueOf(2), stored.cloud_disk_type);
        assertEquals(Long.valueOf(20001), stored.create_pid);
        String key = new String(stored.attr.value.toByteArray(), StandardCharsets.UTF_8);
        String hash = key.replaceAll("(?s).*\"fileKey\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        assertArrayEquals("the stand-in does not serve the uploaded bytes", content,
                read(new URL("http://127.0.0.1:" + server.httpPort() + "/f/" + hash)));

        // the folder's list shows it, now with the server's id
        CloudLineVo shown = waitFor("the folder does not list the stored file", () -> listed(cloud, name, stored.id));
        assertTrue(row(cloud, name) >= 0);
        assertEquals(own.id.longValue(), shown.parentId);

        // removed locally, he opens it from the list: the detail shows it, 下载 fetches the same bytes
        assertTrue(new File(Environment.getExternalStorageDirectory(), name).delete());
        ListView rows = listView(cloud);
        int pos2 = 0;
        while (rows.getAdapter().getItem(pos2) != shown) {
            pos2++;
        }
        rows.performItemClick(rows.getAdapter().getView(pos2, null, rows), pos2, rows.getAdapter().getItemId(pos2));
        Intent detailIntent = shadowOf(cloud).getNextStartedActivity();
        assertEquals(FileDetailActivity.class, classOf(detailIntent));
        FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class, detailIntent).setup().get();
        assertTrue("the detail does not show the file", hasText(detail.getWindow().getDecorView(), name));
        // the device: a mounted sdcard, and the download service bound as Android would
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent bind = new Intent(detail, DownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(detail, DownloadService.class), Robolectric.setupService(DownloadService.class).onBind(bind));
        detail.findViewById(R.id.btn_file_download).performClick();
        File downloaded = waitFor("the download wrote no file", () -> {
            File f = DownloadUtils.getDownloadFile(name);
            return f != null && f.isFile() && f.length() == content.length ? f : null;
        });
        assertArrayEquals("the downloaded bytes differ", content, Files.readAllBytes(downloaded.toPath()));
        // 打开: the downloaded .txt opens in the app's text viewer, which loads that file
        detail.findViewById(R.id.btn_file_open).performClick();
        Intent viewerIntent = waitFor("打开 opened no viewer", () -> NoticeJobTest.started(detail, HtmlViwerActivity.class));
        HtmlViwerActivity viewer = Robolectric.buildActivity(HtmlViwerActivity.class, viewerIntent).setup().get();
        String loaded = shadowOf((android.webkit.WebView) viewer.findViewById(R.id.text_web_view)).getLastLoadedUrl();
        assertTrue("the viewer did not load the file: " + loaded, loaded != null && android.net.Uri.decode(loaded).endsWith("/" + name));
        assertTrue("the viewer does not name the file", hasText(viewer.getWindow().getDecorView(), name));

        // the rule: another file under the same name in the folder is refused, its row shows it failed
        upload(cloud, name, ("第三季度销售额修订 " + name).getBytes(StandardCharsets.UTF_8));
        waitFor("the refused upload does not show as failed",
                () -> listed(cloud, name, 0) != null && listed(cloud, name, 0).progress == -1 ? true : null);
        int named = 0;
        for (PB_CloudDisk d : CloudHandlers.entries(server.store())) {
            named += name.equals(d.name) ? 1 : 0;
        }
        assertEquals("a second entry of the same name was stored", 1, named);

        // 删除 in the stored row's menu, confirmed: gone from the stand-in and from the list
        ListView list2 = listView(cloud);
        int at = 0;
        while (list2.getAdapter().getItem(at) != listed(cloud, name, stored.id)) {
            at++;
        }
        list2.getAdapter().getView(at, null, list2).findViewById(R.id.img_controll).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_moa_select_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (hasText(items.getChildAt(i), "删除")) {
                items.getChildAt(i).performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deleted file is still listed or stored",
                () -> listed(cloud, name, stored.id) == null && entry(name, own.id) == null ? true : null);

        // the rule: his own folder in the root is not deleted (the stand-in refuses, the app reports it)
        final Callback.CallbackInfo<?>[] refused = new Callback.CallbackInfo<?>[1];
        CloudService.deleteCloud(own.id, new Callback() {
            public <T> void deliver(CallbackInfo<T> info) {
                refused[0] = info;
            }
        });
        Callback.CallbackInfo<?> answer = waitFor("no answer to deleting the own folder", () -> refused[0]);
        assertEquals(ErrorCodes.CLOUD_NO_PERMISSION, answer.error ? answer.errorCode : 0);
        assertNotNull("the own folder was deleted", entry("我的文件", 1L));
    }

    /** Opens the add menu's 上传文件, picks the file (written with the content) in the chooser and returns it. */
    private static void upload(CloudMainListActivity cloud, String name, byte[] content) throws Exception {
        cloud.findViewById(R.id.view_title_right).performClick();
        PopupWindow menu = (PopupWindow) field(cloud, "menuDialog");
        assertTrue("the add menu did not show", menu != null && menu.isShowing());
        View upload = find(menu.getContentView(), "上传文件");
        assertNotNull(upload);
        upload.performClick();
        Intent chooserIntent = shadowOf(cloud).getNextStartedActivityForResult().intent;
        assertEquals(FileChooseActivity.class, classOf(chooserIntent));

        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(content);
        out.close();
        final FileChooseActivity chooser = Robolectric.buildActivity(FileChooseActivity.class, chooserIntent).setup().get();
        ListView files = (ListView) chooser.findViewById(R.id.lv_cloud_fc_files);
        int filePos = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (hasText(files.getAdapter().getView(i, null, files), name)) {
                filePos = i;
            }
        }
        assertTrue("the chooser does not list the file", filePos >= 0);
        files.performItemClick(files.getAdapter().getView(filePos, null, files), filePos, filePos);
        chooser.findViewById(R.id.view_title_right).performClick();
        waitFor("the chooser did not return the file", () -> chooser.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(cloud).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    // ---------------------------------------------------------------- helpers

    private static PB_CloudDisk entry(String name, long parent) throws Exception {
        for (PB_CloudDisk d : CloudHandlers.entries(server.store())) {
            if (name.equals(d.name) && d.parent_id != null && d.parent_id == parent) {
                return d;
            }
        }
        return null;
    }

    /** The list's entry of the name and server id, null when none. */
    private static CloudLineVo listed(Activity activity, String name, long serverId) {
        ListAdapter adapter = listView(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CloudLineVo && name.equals(((CloudLineVo) item).name)
                    && ((CloudLineVo) item).serverId == serverId) {
                return (CloudLineVo) item;
            }
        }
        return null;
    }

    /** The list position of the row showing the text, -1 when none. */
    private static int row(Activity activity, String text) {
        ListView list = listView(activity);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (v != null && hasText(v, text)) {
                return i;
            }
        }
        return -1;
    }

    private static ListView listView(Activity activity) {
        View frag = activity.findViewById(R.id.fl_frag);
        return (ListView) find(frag, ListView.class);
    }

    private static View find(View v, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = CloudMainListActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static byte[] read(URL url) throws Exception {
        InputStream in = url.openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
