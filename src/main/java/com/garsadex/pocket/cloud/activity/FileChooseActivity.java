/*
 * Lets the user browse external storage from its root and tick up to maxCount files that pass the
 * type and size limits. A copy of the selection then goes to a ChooseAction run on an AsyncTask.
 * The limits arrive through a static field that is set before the start and consumed once in
 * parseIntentExtras. showDir refills the shared entries list that the adapter reads, while the
 * selection survives directory changes, so files from several folders can be chosen together. Back
 * and the left title button go up one level and close the screen at the root.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.cloud.FilterFileConfigure;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 从手机存储中选择要上传的文件：逐级浏览目录，最多选 maxCount 个；完成后在后台交给 ChooseAction 处理，
 * 由它设置结果并关闭页面。
 */
public class FileChooseActivity extends BaseActivity {

    public static final String EXTRA_MAX_COUNT = "max_count";
    public static final String EXTRA_ACTION = "choose_action";

    /** 选完文件后的处理，在 FileChooseActivity 中执行 */
    public interface ChooseAction {
        /**
         * Runs on the UI thread before the background work starts.
         */
        void onPreExecute(BaseActivity selfRef);

        /**
         * Runs on a worker thread with the chosen files and the values from getParams; its return
         * value goes to onPostExecute.
         */
        Object doInBackground(BaseActivity selfRef, List files, Object[] exParams);

        /**
         * Runs on the UI thread with the value returned by doInBackground.
         */
        void onPostExecute(BaseActivity selfRef, Object data);

        /** 交给 doInBackground 的附加参数 */
        Object[] getParams();
    }

    /** 文件限制不能放进 Intent，由 CloudManger 在打开页面前交给这里 */
    private static FilterFileConfigure pendingConfigure;

    /**
     * The field is static, so the value is shared by the whole process and taken by the next
     * instance that parses its extras.
     */
    public static void setPendingConfigure(FilterFileConfigure configure) {
        pendingConfigure = configure;
    }

    private int maxCount;
    private ChooseAction action;
    private FilterFileConfigure configure;
    private File rootDir;
    private File currentDir;
    /**
     * Rows of currentDir, directories first; rebuilt on each showDir.
     */
    private final List<File> entries = new ArrayList<File>();
    /**
     * Files chosen across all visited directories, matched by File.equals on the path; navigation
     * never clears it.
     */
    private final List<File> selected = new ArrayList<File>();
    private BaseAdapter adapter;
    private TextView pathView;

    @Override
    protected String getLoggingTag() {
        return "FileChooseActivity";
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Without the extra, only one file may be chosen.
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 1);
        Parcelable p = intent.getParcelableExtra(EXTRA_ACTION);
        // A Parcelable that is not a ChooseAction is ignored, leaving action null, so finishing
        // only closes the screen.
        action = p instanceof ChooseAction ? (ChooseAction) p : null;
        configure = pendingConfigure != null ? pendingConfigure : new FilterFileConfigure();
        // Cleared once taken, so a later opening without setPendingConfigure gets default limits
        // instead of stale ones.
        pendingConfigure = null;
        // This root bounds browsing: goUp closes the screen rather than going above it.
        rootDir = Environment.getExternalStorageDirectory();
        currentDir = rootDir;
        return super.parseIntentExtras(intent);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.cloud_fc_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class,
                R.string.title_finish};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_cloud_file_choose;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The list is built on the first resume only, so later resumes keep the current directory
        // and selection.
        if (adapter != null) {
            return;
        }
        pathView = (TextView) findViewById(R.id.tv_cloud_fc_path);
        ListView listView = (ListView) findViewById(R.id.lv_cloud_fc_files);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public Object getItem(int position) {
                return entries.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                        : (CheckedTextView) LayoutInflater.from(FileChooseActivity.this).inflate(
                        android.R.layout.simple_list_item_multiple_choice, parent, false);
                File f = entries.get(position);
                if (f.isDirectory()) {
                    view.setText(getString(R.string.cloud_fc_dir, f.getName()));
                    // Directories get no check mark, because a click opens them instead of
                    // selecting them.
                    view.setCheckMarkDrawable(null);
                } else {
                    view.setText(f.getName());
                    // Reset to unchecked first, because a recycled row may still show another
                    // file's checked mark.
                    view.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
                    if (selected.contains(f)) {
                        view.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
                    }
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = entries.get(position);
                if (f.isDirectory()) {
                    showDir(f);
                } else {
                    toggle(f);
                }
            }
        });
        // This must follow setAdapter, because showDir notifies the adapter and would fail while
        // it is null.
        showDir(currentDir);
    }

    private void showDir(File dir) {
        currentDir = dir;
        entries.clear();
        // listFiles gives null for an unreadable path or a non-directory, which leaves the list
        // empty instead of failing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isHidden() && f.canRead()) {
                    entries.add(f);
                }
            }
        }
        File[] sorted = entries.toArray(new File[entries.size()]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File l, File r) {
                // Directories sort before files, and names compare ignoring case, so a, Docs (a
                // folder) and b become Docs, a, b.
                if (l.isDirectory() != r.isDirectory()) {
                    return l.isDirectory() ? -1 : 1;
                }
                return l.getName().compareToIgnoreCase(r.getName());
            }
        });
        entries.clear();
        entries.addAll(Arrays.asList(sorted));
        if (pathView != null) {
            pathView.setText(dir == null ? "" : dir.getPath());
        }
        adapter.notifyDataSetChanged();
    }

    private void toggle(File f) {
        // A click on an already selected file always unselects it, even when the limit is reached.
        if (selected.remove(f)) {
            adapter.notifyDataSetChanged();
            return;
        }
        if (selected.size() >= maxCount) {
            showToast(getString(R.string.cloud_fc_max, maxCount));
            return;
        }
        // The type is judged from the file name alone; by default, video files are refused.
        if (configure.blockedTypes != null && configure.blockedTypes.contains(MimeTypes.getFileType(f.getName()))) {
            showToast(getString(R.string.cloud_fc_type_blocked));
            return;
        }
        // Megabytes become bytes in long arithmetic, so large limits cannot overflow int. 100 MB
        // is 104,857,600 bytes, and a file of exactly that size passes because the check is
        // strict. A limit of 0 or less turns the size check off.
        if (configure.wifiLimitMb > 0 && f.length() > configure.wifiLimitMb * 1024L * 1024L) {
            showToast(getString(R.string.cloud_fc_too_large, configure.wifiLimitMb));
            return;
        }
        selected.add(f);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRightButtonClick() {
        // With nothing selected, the only effect is a toast.
        if (selected.isEmpty()) {
            showToast(getString(R.string.cloud_fc_none));
            return;
        }
        if (action == null) {
            finish();
            return;
        }
        // A copy is handed over, so later taps cannot change the list the background work reads.
        final List<File> files = new ArrayList<File>(selected);
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                action.onPreExecute(FileChooseActivity.this);
            }

            @Override
            protected Object doInBackground(Void... params) {
                return action.doInBackground(FileChooseActivity.this, files, action.getParams());
            }

            @Override
            protected void onPostExecute(Object data) {
                action.onPostExecute(FileChooseActivity.this, data);
            }
        }.execute();
    }

    @Override
    protected void onLeftButtonClick() {
        goUp();
    }

    @Override
    public void onBackPressed() {
        goUp();
    }

    /** 返回上一级目录，已在根目录时关闭页面 */
    private void goUp() {
        // Moves up only while below rootDir; at the root, or when there is no parent, the screen
        // closes.
        if (currentDir != null && rootDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            showDir(currentDir.getParentFile());
        } else {
            finish();
        }
    }
}
