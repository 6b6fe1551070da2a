/*
 * Lets the user browse cloud-drive directories and copy one local file, named by the launching
 * intent, into the directory being viewed. The base class keeps a stack of directory items:
 * pushItem and onBackToItem track depth, and onItemStart asks presenter3 for a listing and updates
 * the title bar. presenter3 answers through the CloudLineView callbacks, which fill childCache,
 * keyed by the parent item, and that cache drives the list adapter methods. Tapping the bottom tip
 * runs the FileSizeChecker checks, and startCopy then stores a local Cloud record on the
 * single-thread executor and hands it to the upload service. The root item is pushed only once a
 * login ticket exists, a contact session is chosen and the product config is loaded.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.action.MimeTypes.FileType;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.cloud.FilterFileConfigure;
import com.garsadex.pocket.cloud.activity.base.CloudListAbsActivity;
import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.cloud.activity.presenter.CloudListPresenter;
import com.garsadex.pocket.cloud.activity.presenter.CloudListPresenterImpl;
import com.garsadex.pocket.cloud.activity.presenter.FileSizeChecker;
import com.garsadex.pocket.cloud.activity.view.CloudLineView;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.pojo.Cloud.CloudType;
import com.garsadex.pocket.cloud.pojo.Cloud.PermitType;
import com.garsadex.pocket.cloud.pojo.Cloud.UploadStatus;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.cloud.service.CloudUploadFileService2;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.file.relation.FileHashRelevanceService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 转移的目录列表
 */
public class CloudCopyListActivity extends CloudListAbsActivity<CloudLineVo> implements CloudLineView, FileSizeChecker.FileSizeListener {
    /**
     * Holds the copy target; the tip click clears it and puts in only currentVo, and getItemView
     * ticks the checkbox of any listed item found here.
     */
    private List<CloudLineVo> selectedVos;

    // 当前浏览的目录
    private CloudLineVo currentVo;

    // 当前所在文件层数
    private int depth = 0;
    // 第一次加载与恢复区分
    private boolean restored2;
    /**
     * onResume runs on every return to the foreground, so this flag keeps the cloud-open check and
     * contact loading to one run per instance.
     */
    private boolean loadRequested = false;

    /**
     * Created in initPresenter and shut down in finish. Because it has one thread, the cloud-open
     * check and any copy job run one after another in the order they were queued.
     */
    private ExecutorService executor;
    private FileSizeChecker fileChecker;
    private FilterFileConfigure filterConfig;
    /**
     * Local path of the file to copy. parseIntentPath sets it and clears it again when it lies
     * inside the app's own data directory, and onCreate finishes the activity when it ends up
     * empty.
     */
    private String filePath;

    // tip
    private FrameLayout moveTipContainer;// 提示容器
    /**
     * Created lazily in onCreate or addMoveTipView, whichever runs first, so the tip and the row
     * layouts always have an inflater.
     */
    private LayoutInflater inflater;

    /**
     * Loads directory listings and reports back through this activity's CloudLineView methods; the
     * base class's presenter handles config, selection and the single-level mode. It is destroyed
     * in onDestroy.
     */
    private CloudListPresenter presenter3;

    /**
     * 11 dp converted to pixels once, then reused as the left margin of every row's type icon.
     */
    private int itemMarginLeft;

    /**
     * Set by onBackToItem and cleared at the end of onItemStart; retry passes its current value
     * straight to loadDirectory.
     */
    private boolean needRefresh = false;

    /**
     * 选择的企业
     */
    private int selectedIndex = -1;

    /**
     * 等待被移走的vo
     */
    private CloudLineVo pendingVo;

    /**
     * Makes the directory being viewed the only target, then runs the file checks. startCopy runs
     * only when every check passes; otherwise the FileSizeChecker listener methods below report
     * the problem.
     */
    private View.OnClickListener tipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedVos.clear();
            selectedVos.add(currentVo);
            if (canUploadFile()) {
                startCopy();
            }
        }
    };

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it. Each show method
     * overwrites it with a new dialog.
     */
    MoaAlertDialog alertDialog;

    /**
     * 不带 层级结构的，子对象缓存 。
     */
    private Map<CloudLineVo, List<CloudLineVo>> childCache = new HashMap<CloudLineVo, List<CloudLineVo>>();

    /**
     * Returns the cached list for currentVo, so currentVo must be set before this is called.
     */
    private List<CloudLineVo> currentChildren() {
        return getChildren(currentVo);
    }

    /**
     * Creates and stores an empty list on the first lookup, so callers always get a non-null list
     * that they fill or clear in place. Lookups depend on CloudLineVo's equals and hashCode.
     */
    private List<CloudLineVo> getChildren(CloudLineVo vo) {
        List<CloudLineVo> list = childCache.get(vo);
        if (list == null) {
            list = new ArrayList<CloudLineVo>();
            childCache.put(vo, list);
        }
        return list;
    }

    @Override
    protected void pushItem(CloudLineVo vo, boolean startActivity) {
        super.pushItem(vo, startActivity);
        // Counts levels after the base push; onBackToItem undoes it and onItemStart reads it to
        // choose which back button to show.
        depth++;
        Log.i("CloudCopyList", "当前层数" + depth);
    }

    /**
     * Pushes a newly created root item without starting another activity, which makes it the first
     * level of the directory stack.
     */
    public void pushRootItem() {
        pushItem(CloudLineVo.CloudLineVoFactory.createRoot(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so filePath is already known when the branch below is
        // chosen. Both branches still call super.onCreate, which Android requires even when the
        // activity finishes at once.
        parseIntentPath();
        // With no usable path, the activity shows a toast and finishes itself here.
        if (TextUtils.isEmpty(filePath)) {
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "参数非法", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            super.onCreate(savedInstanceState);
            if (inflater == null) {
                inflater = LayoutInflater.from(this);
            }
            titleBar.setCenterItemResource(R.string.copy_to);

            if (savedInstanceState != null) {
                // Falls back to the fragment back-stack size when no depth was saved.
                depth = savedInstanceState.getInt("STATE_DEPTH", getSupportFragmentManager().getBackStackEntryCount());
                // Marks a restored instance, so onResume skips the first-load sequence.
                restored2 = true;
            } else {
                restored2 = false;
            }
            titleBar.hideLeftItem(0);
            titleBar.hideRightItem(0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stores the level count so onCreate can restore it after the activity is recreated.
            outState.putInt("STATE_DEPTH", depth);
        }
    }

    @Override
    protected void onResume() {
        // Without loginRequired, the activity only records its class and filePath in AppSession's
        // typeRef and loads nothing. With it and a login ticket, the first resume checks whether
        // the cloud app is open and loads the contact session, and every resume refreshes the file
        // checker.
        super.onResume();
        AppLogger.info("CloudCopyList", "isLaunched:" + loginRequired);
        if (!loginRequired) {
            AppLogger.info("CloudCopyList", "[拷贝到]检测到没有登录,给MoaConfigure赋值.filePath:" + filePath);

            AppSession.TypeRef typeRef = new AppSession.TypeRef();
            typeRef.clazz = CloudCopyListActivity.class;
            typeRef.name = filePath;

            AppSession.getInstance().typeRef = typeRef;
        } else {
            if (new LoginUtils().hasTicket()) {
                // Restored instances skip this block, which keeps onCreate's restored depth.
                if (!loadRequested && !restored2) {
                    loadRequested = true;
                    // 不允许云盘
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Queried on the executor thread, off the UI thread. When the cloud
                            // app is closed, a confirm dialog on the UI thread sends the user to
                            // main screen index 0 and finishes this activity.
                            boolean isCloudOpen = AppCenterService.isOpenCloudApp();
                            AppLogger.info("CloudCopyList", "云盘是否开启:" + isCloudOpen);
                            if (!isCloudOpen) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The check result can arrive after the activity has
                                        // started finishing, and no dialog is shown then.
                                        if (!isFinishing()) {
                                            ConfirmDialog.show(CloudCopyListActivity.this, R.string.cloud_not_open_alert, R.string.ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    new MainIntentManager().startAtIndex(CloudCopyListActivity.this, 0, "from_im_activity");
                                                    finish();
                                                }
                                            }, false);
                                        }
                                    }
                                });

                            }
                        }
                    });
                    // Started right after the cloud check is queued, without waiting for its
                    // result, so both run at the same time.
                    CloudActivityUtils.loadContact(this, new CloudActivityUtils.SessionCallback() {
                        @Override
                        public void onSessionChosen(final int i, final Contact contact) {
                            try {
                                if (!isFinishing()) {
                                    selectedIndex = i;

                                    // The root is pushed only when the config is already loaded
                                    // and no directory chain exists yet. Otherwise loading the
                                    // config leads to onConfigChanged or onPermissionResult, and
                                    // both of those call pushRootItem.
                                    if (presenter.isConfigLoaded()) {
                                        if (getDirChain() == null || getDirChain().isEmpty()) {
                                            pushRootItem();
                                        }
                                    } else {
                                        presenter.loadConfig(CloudCopyListActivity.this, CloudCopyListActivity.this);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Runs on every resume that has a ticket, so the size limits follow the current
                // state before the tip is tapped again.
                fileChecker.refresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter3 stays null when initPresenter never ran, so it is destroyed only when it
        // exists.
        if (presenter3 != null)
            presenter3.destroy();
    }

    @Override
    public void initPresenter() {
        // Builds the checker, executor, presenter3 and selection list that onResume, the tip click
        // and the view callbacks use. Those fields stay null until this runs.
        super.initPresenter();
        filterConfig = new FilterFileConfigure();
        fileChecker = new FileSizeChecker(filterConfig, this);
        executor = Executors.newSingleThreadExecutor();
        presenter3 = new CloudListPresenterImpl(this, this);
        // Paired with removeActivity in finish, so the activity is registered with ActivityUtils
        // for the whole time it is alive.
        ActivityUtils.addActivity(this);
        selectedVos = new ArrayList<CloudLineVo>();
        itemMarginLeft = DensityUtils.dpToPx(getResources(), 11);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void retry(CloudLineVo vo) {
        // With no current directory, enters the root again. Otherwise the load is chosen by id: 1
        // reloads the root directories, -1 reloads the shared list, and any other id reloads that
        // directory.
        if (currentVo == null) {
            enterItem(CloudLineVo.CloudLineVoFactory.createRoot());
        } else if (vo.id == 1L) {
            presenter3.loadRootDirs(false, 0, presenter.isSingleLevel());
            fileChecker.refresh();
        } else if (vo.id == -1L) {
            presenter3.loadSharedDirs(false, 0, true);
        } else {
            // Matches the call in onItemStart, except that needRefresh is read now and the call is
            // not delayed.
            presenter3.loadDirectory(vo, needRefresh, CloudType.ALL, 0, false, 4097, false);
        }
        // Hides the retry view right after the reload request is issued.
        setRetryVisible(false);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.removeActivity(this);

        try {
            // shutdownNow interrupts the worker thread and drops queued tasks, so a copy still in
            // progress when the activity finishes can be cut short.
            executor.shutdownNow();
        } catch (Exception e) {
            executor.shutdownNow();
            e.printStackTrace();
        }
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.none_dir);
    }

    @Override
    protected Object[] getTitleBarButtons() {
        // onItemStart switches between left items 0 and 1 depending on depth, and onCreate hides
        // left item 0 and right item 0 at first.
        return new Object[] { ImageButton.class, R.drawable.new_back_btn, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish };
    }

    /**
     * The data URI's path is used first. Only when there is no URI is the "transfor_data" extra
     * read, and only when it holds a String.
     */
    public void parseIntentPath() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (null != uri) {
            filePath = uri.getPath();
            AppLogger.info("CloudCopyList", "外部传入的uri:" + uri + " 获得path:" + filePath);
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("transfor_data")) {
                Object o = bundle.get("transfor_data");
                if (o instanceof String) {
                    filePath = o.toString();
                    AppLogger.info("CloudCopyList", "登录后传入path:" + filePath);
                }
            }
        }
        // Paths inside the app's own data directory are dropped, which makes onCreate finish the
        // activity.
        if (!TextUtils.isEmpty(filePath) && isInAppDataDir(filePath)) {
            filePath = null;
        }
    }

    /**
     * Compares canonical paths, so "." and ".." parts and symbolic links are resolved before the
     * check. With a data dir D, "D/files/a.txt" matches, but "Dx/a.txt" does not, because of the
     * appended separator. When canonicalisation fails, the path is treated as inside and rejected.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    protected void setupBottomLayout(FrameLayout v) {
        // The base class supplies the bottom container, which becomes the clickable copy tip.
        moveTipContainer = v;
        addMoveTipView();
        moveTipContainer.setOnClickListener(tipClickListener);
    }

    /**
     * Checks in order: the file type, then file errors, then the size, using the Wi-Fi limit when
     * the network type name equals the wifi_net string. Only a size result of 0 allows the upload;
     * a failure at any step returns false.
     */
    public boolean canUploadFile() {
        boolean canUpload = false;
        File file = new File(filePath);
        if (fileChecker.checkType(file) && !fileChecker.hasFileError(file)) {
            String max = ActivityUtils.getNetworkTypeName(this);
            boolean wifiContext = getString(R.string.wifi_net).equals(max);
            // 大小检查
            int sizeCheck = fileChecker.checkSize(file, wifiContext);
            if (sizeCheck == 0) {
                canUpload = true;
            }
        }
        return canUpload;
    }

    public void startCopy() {
        // The catch below covers only this method's own steps on the UI thread; exceptions inside
        // the queued task are not caught here.
        try {
            final File file = new File(filePath);

            if (!file.exists()) {
                Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            }
            // Shown before the work is queued, because buildCloud hashes the file and writes to
            // the database on the executor thread.
            ProgressDialogUtils.createProgress(this, R.string.handling);
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Images go through compressSeries first, but a null result is only logged and
                    // the copy continues with the original path.
                    if (MimeTypes.getFileType(filePath) == FileType.IMG) {
                        List<String> listPd = new ArrayList<String>();
                        listPd.add(filePath);
                        Map res = BitmapUtils.compressSeries(listPd, 1, false);
                        BitmapUtils.CompResult[] result = (BitmapUtils.CompResult[]) res.get(filePath);
                        if (result == null) {
                            AppLogger.info("CloudCopyList", "图片处理失败.继续上传:" + filePath);
                        }
                    }
                    // buildCloud returns null when the local insert fails. That case leads to the
                    // "数据库异常" toast instead of an upload.
                    final Cloud cloud = buildCloud(file);
                    if (cloud != null) {
                        // Runs on the executor thread, before the success UI is posted.
                        uploadFile(cloud, file);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                showCenterLongToastById(R.string.copy_to_success);
                                // An existing cloud main list is finished and a new one started,
                                // so the user lands on a freshly created list, and then this
                                // activity finishes.
                                if (CloudMainListActivity.instance != null) {
                                    CloudMainListActivity.instance.finish();
                                }
                                final Intent intent = new Intent(CloudCopyListActivity.this, CloudMainListActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                startActivity(intent);

                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(CloudCopyListActivity.this, "数据库异常.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.info("CloudCopyList", "拷贝到" + getString(R.string.app_name) + "异常." + Log.getStackTraceString(ex));
            Toast.makeText(this, "未知错误,请重新选择需要拷贝的文件。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one file, keyed by its hash, into currentVo's directory. The LinkedHashMap keeps
     * insertion order, so the values list and the keySet list line up index by index, one
     * UploadInfo paired with one callback.
     */
    public void uploadFile(Cloud cloud, File file) {
        Map<NoopCallback, UploadInfo> uploadCallbacks = new LinkedHashMap<NoopCallback, UploadInfo>();
        Set<Integer> moaFileIds = new HashSet<Integer>();

        UploadInfo info = new UploadInfo();
        info.key = cloud.hashcode;
        info.path = filePath;
        info.reportType = 1;
        info.size = file.length();

        NoopCallback callback = new NoopCallback();

        moaFileIds.add(cloud.id);
        CloudUploadFileService2 uploadService = new CloudUploadFileService2();
        uploadCallbacks.put(callback, info);

        // currentVo.id is read on the executor thread, so it is the directory that was current
        // when startCopy ran, as long as the user has not navigated away.
        uploadService.uploadBatch(currentVo.id, new ArrayList(uploadCallbacks.values()), new ArrayList(uploadCallbacks.keySet()));
    }

    /**
     * Builds the Cloud record under currentVo, inserts it into the local store and returns it with
     * the new id, or returns null when the insert reports an error. It runs on the executor thread
     * and reads the whole file to compute its hash.
     */
    public Cloud buildCloud(File file) {

        Cloud cloud = new Cloud();
        // 文件名字要缩短
        cloud.parentId = currentVo.id;
        cloud.name = CloudService.formatName(file.getName());
        // Names are formatted first and then cut to at most 200 characters.
        cloud.name = CloudService.limitLength(cloud.name, 200);

        FileType fileType = MimeTypes.getFileType(file.getName());
        cloud.cloudType = CloudType.FILE;
        cloud.filePath = filePath;
        cloud.hashcode = new MOA_JNI().getFileHash(filePath);
        FileHashRelevanceService service = new FileHashRelevanceService();
        // Records the link between the hash and the local path before the upload starts.
        service.saveFile(cloud.hashcode, filePath, RichAttachment.RichAttachmentType.FILE);
        AppLogger.info("CloudCopyList", "[拷贝到] 添加文件关联 hashcode:" + cloud.hashcode + " filePath:" + filePath);

        cloud.status = UploadStatus.UPLOADING;

        cloud.createdTime = ApplicationUtils.getCurrentTime();

        Attachment attatch = new Attachment();
        attatch.attachType = Attachment.ATTACH_TYPE_FILE;
        attatch.attachName = cloud.name;
        attatch.attachSize = file.length();

        ImJsonParser.ImPictureOrFile json = new ImJsonParser.ImPictureOrFile();
        json.setFileKey(cloud.hashcode);
        json.setSize(file.length());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight and decodes
        // no pixels, so this is cheap even for large files.
        options.inJustDecodeBounds = true;
        BitmapUtils.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth > 0)// 防止图片文件内容不正确无法获得长宽信息
            json.setWidth(options.outWidth);
        if (options.outHeight > 0)
            json.setHeight(options.outHeight);

        json.flag = 1;
        // The same JSON string is stored as the attachment bytes (platform default charset) and as
        // cloud.expand.
        attatch.attachValue = json.toString().getBytes();

        if (fileType == FileType.IMG) {
            attatch.attachInfo = "picture".getBytes();
        } else {
            attatch.attachInfo = "file".getBytes();
        }
        cloud.expand = json.toString();
        cloud.attachment = attatch;

        Callback.CallbackInfo info = CloudService.createOrModifyCloudLocal(cloud);
        if (info.error) {
            cloud = null;
        } else {
            // The local store returns the new row id in data, which is cast to Integer; uploadFile
            // then uses it.
            cloud.id = (Integer) info.data;
        }

        return cloud;
    }

    /**
     * Each call adds another tip view to the container; setupBottomLayout calls it once. The
     * container's height is set to 54 dp, and the tip content is centred.
     */
    public void addMoveTipView() {
        if (moveTipContainer != null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(this);
            }

            View tipContentView = inflater.inflate(R.layout.view_file_move, moveTipContainer, false);
            ImageView tipIcon = (ImageView) tipContentView.findViewById(R.id.img_icon);

            TextView tipText = (TextView) tipContentView.findViewById(R.id.txt_tips);
            tipText.setText(R.string.copy_to_curdir);
            ViewGroup.LayoutParams containerParams = moveTipContainer.getLayoutParams();
            containerParams.height = DensityUtils.dpToPx(getResources(), 54);
            FrameLayout.LayoutParams iconTips = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            iconTips.gravity = Gravity.CENTER;
            tipContentView.setLayoutParams(iconTips);
            moveTipContainer.addView(tipContentView);
            moveTipContainer.setBackgroundColor(Color.parseColor("#ff7f00"));
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, int position, CloudLineVo item) {
        // item is the directory being shown, and position indexes its cached children; an
        // out-of-range position does nothing.
        List<CloudLineVo> children = getChildren(item);
        if (CollectionUtils.isValidIndex(position, children)) {
            CloudLineVo vo = children.get(position);
            // 一层列表移动操作
            if (presenter.isSingleLevel()) {
                // In single-level mode, directories and both file-group kinds are selected in the
                // presenter and entered. In multi-level mode only DIR items are entered, and
                // DOMAIN-permit items are skipped when session 0 is chosen. Files are never
                // entered.
                if (vo.cloudType == CloudType.DIR || vo.cloudType == CloudType.FAKE_CD_FILEGROUP_DIR || vo.cloudType == CloudType.CD_FILEGROUP) {
                    Log.i("CloudCopyList", "start step info");
                    presenter.select(vo);
                    enterItem(vo);
                }
            } else if (!(selectedIndex == 0 && vo.permitType == PermitType.DOMAIN)) {
                // 检查文件夹
                if (vo.cloudType == CloudType.DIR) {
                    enterItem(vo);
                }
            }
        }

    }

    @Override
    protected boolean isDataLoaded() {
        // Always reports false.
        return false;
    }

    protected void updateTipsVisibility(CloudLineVo vo) {
        // file of domain and share folder cannot move file here
        moveTipContainer.setVisibility(vo.id == 1L || vo.id == -1L ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onItemStart(final CloudLineVo vo) {
        if (vo != null) {
            setEmptyVisible(false);
            updateTipsVisibility(vo);

            if (vo.id == 1L) {
                presenter3.loadRootDirs(false, 0, presenter.isSingleLevel());
            } else if (vo.id == -1L) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter3.loadSharedDirs(false, 0, true);
                    }
                }, 200);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter3.loadDirectory(vo, needRefresh, CloudType.ALL, 0, false, 4097, false);
                    }
                }, 200);
            }
            // From here on, setItems, mergeItems and updateFileStatus accept only responses whose
            // parentId equals this item's id, so replies for a directory already left are dropped.
            currentVo = vo;
            if (currentVo.id != 1L) {
                if (CloudService.isCompanyRoot(currentVo)) {
                    titleBar.setCenterTextValue(getString(R.string.root_company_file_name, DomainService.getDomainType()));
                } else if (currentVo.id == -1L) {
                    titleBar.setCenterItemResource(R.string.file_of_share_dir);
                } else {
                    titleBar.setCenterTextValue(currentVo.name);
                }
            } else {
                titleBar.setCenterItemResource(R.string.copy_to);
            }

            // Example: at the root, depth is 1, so left item 1 is shown and item 0 hidden;
            // entering a subfolder makes depth 2 and swaps them.
            if (depth <= 1) {
                titleBar.hideLeftItem(0);
                titleBar.showLeftItem(1);
            } else {
                titleBar.hideLeftItem(1);
                titleBar.showLeftItem(0);
            }

            needRefresh = false;
        }
    }

    @Override
    protected void onBackToItem(CloudLineVo vo) {
        super.onBackToItem(vo);
        // Undoes the increment done in pushItem.
        depth--;
        setRetryVisible(false);

        // Drops the cached children of the item returned to, so its list starts empty and is
        // refilled by the next load.
        childCache.remove(vo);
        notifyDataChanged();
        needRefresh = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left2:
                // This title button walks one level back through the base class; other ids fall
                // through to the base handler.
                goBack();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected int getItemCount(CloudLineVo vo) {
        // Creating an empty cache entry on lookup means an unloaded directory reports 0 rows, not
        // an error.
        return getChildren(vo).size();
    }

    @Override
    protected CloudLineVo getItem3(int position, CloudLineVo vo) {
        return getChildren(vo).get(position);
    }

    @Override
    protected long getItemId3(int position, CloudLineVo vo) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    protected int getViewTypeCount3(CloudLineVo vo) {
        // Matches the three LayoutType values that getItemViewType3 returns.
        return 3;
    }

    @Override
    protected int getItemViewType3(int position, CloudLineVo vo) {
        // CD_FILEGROUP maps to the group layout, FAKE_CD_FILEGROUP_DIR to the fake
        // shared-directory layout, and every other type, DIR and FILE included, to the file
        // layout.
        CloudLineVo v = getItem3(position, vo);

        if (v.cloudType == CloudType.CD_FILEGROUP) {
            return CloudListAbsActivity.LayoutType.FILE_GROUP_LAYOUT.ordinal();
        } else if (v.cloudType == CloudType.FAKE_CD_FILEGROUP_DIR) {
            return CloudListAbsActivity.LayoutType.FAKE_FILE_FROUP_DIR_LAYOUT.ordinal();
        } else {
            return CloudListAbsActivity.LayoutType.FILE_LAYOUT.ordinal();
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, CloudLineVo vo) {

        CloudListAbsActivity.ViewHolder holder = null;
        // The view type decides the holder class. Because recycled views are handed back only for
        // the same type, the tag cast in each branch matches the holder stored when the view was
        // inflated.
        int afterBase = getItemViewType3(position, vo);
        if (afterBase == CloudListAbsActivity.LayoutType.FILE_LAYOUT.ordinal()) {

            FileViewHolder fileHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_cloud_list_check, parent, false);
                fileHolder = new FileViewHolder();

                fileHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choose);
                fileHolder.checkContainer = (FrameLayout) convertView.findViewById(R.id.check_container);
                fileHolder.typeIcon = (ImageView) convertView.findViewById(R.id.img_file_type);
                fileHolder.nameText = (TextView) convertView.findViewById(R.id.txt_file_name);
                fileHolder.permitText = (TextView) convertView.findViewById(R.id.txt_permit);
                fileHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.img_arrow);
                fileHolder.lineIcon = (ImageView) convertView.findViewById(R.id.img_line_not_margin);
                fileHolder.shareLockIcon = (ImageView) convertView.findViewById(R.id.img_share_lock);
                convertView.setTag(fileHolder);
            } else {
                fileHolder = (FileViewHolder) convertView.getTag();
            }
            CloudLineVo file = getItem3(position, vo);

            // Items the config presenter marks as not selectable show the lock icon and a disabled
            // checkbox.
            if (CloudConfigPresenter.isSelectable(presenter.isSingleLevel(), file)) {
                fileHolder.shareLockIcon.setVisibility(View.INVISIBLE);
                fileHolder.checkBox.setEnabled(true);
            } else {
                fileHolder.shareLockIcon.setVisibility(View.VISIBLE);
                fileHolder.checkBox.setEnabled(false);
            }

            if (CloudService.isCompanyRoot(file)) {
                fileHolder.nameText.setText(getString(R.string.root_company_file_name, DomainService.getDomainType()));
            } else {
                fileHolder.nameText.setText(file.name);
            }

            fileHolder.checkBox.setChecked(selectedVos.contains(file));
            fileHolder.arrowIcon.setVisibility(View.GONE);
            // 企业文件第一层权限显示
            if (selectedIndex == 0 && file.permitType == PermitType.DOMAIN) {
                fileHolder.permitText.setVisibility(View.VISIBLE);
            } else {
                fileHolder.permitText.setVisibility(View.GONE);
            }

            // The check area is hidden for every row, even though its state is set above.
            fileHolder.checkContainer.setVisibility(View.GONE);
            ViewGroup.LayoutParams fileTypeParam = fileHolder.typeIcon.getLayoutParams();
            if (fileTypeParam instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) fileTypeParam).leftMargin = itemMarginLeft;
            }

            // Image files show a small thumbnail from the image cache, and other files show an
            // icon for their type. Items without picture data, or that are not files, show the
            // company icon for the domain root and the folder icon for everything else.
            if (file.picture != null && file.cloudType == Cloud.CloudType.FILE && file.fileType != null) {
                switch (file.fileType) {
                    case IMG:
                        PictureInfo info = PictureInfo.newImageSmall(file.picture.value, false);
                        imageCache.displayImage(info, fileHolder.typeIcon);
                        break;
                    default:
                        fileHolder.typeIcon.setImageResource(MimeTypes.getFileIconRes(file.fileType));
                        break;
                }
            } else {
                fileHolder.typeIcon.setImageResource(isDomainRoot(file) ? R.drawable.company_file : R.drawable.icon_dir);
            }
            // 文件置灰显示
            if (file.cloudType == Cloud.CloudType.FILE) {
                // View.setAlpha(float) was added in API 11; this check runs it only above that
                // level.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                    fileHolder.typeIcon.setAlpha((float) 0.6);
                }
                // Files are dimmed because onItemClicked never enters them, so only directories
                // work as copy targets.
                fileHolder.nameText.setTextColor(Color.parseColor("#bbbbbb"));
            } else {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                    fileHolder.typeIcon.setAlpha((float) 1);
                }
                fileHolder.nameText.setTextColor(Color.parseColor("#000000"));
            }
        } else if (afterBase == CloudListAbsActivity.LayoutType.FILE_GROUP_LAYOUT.ordinal()) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_file_group_layout, parent, false);
                holder = new CloudListAbsActivity.ViewHolder();

                holder.iconView = (ImageView) convertView.findViewById(R.id.img_file_type);
                holder.titleView = (TextView) convertView.findViewById(R.id.tx_file_group_name);
                holder.detailView = (TextView) convertView.findViewById(R.id.tx_number);

                convertView.setTag(holder);
            }

            CloudLineVo item = getItem3(position, vo);
            // A newly inflated view already has its holder; a recycled one is read back from its
            // tag.
            if (holder == null) {
                holder = (CloudListAbsActivity.ViewHolder) convertView.getTag();
            }

            if (CloudService.isCompanyRoot(item)) {
                holder.titleView.setText(getString(R.string.root_company_file_name, DomainService.getDomainType()));
            } else {
                holder.titleView.setText(item.name);
            }

            // The member-count text is always hidden in this list.
            holder.detailView.setVisibility(View.GONE);

        } else {
            // This row shows only a fixed icon and the shared-directory label; the item's own
            // fields are not read.
            FileViewHolder fileHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_cloud_list_check, parent, false);
                fileHolder = new FileViewHolder();

                fileHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choose);
                fileHolder.checkContainer = (FrameLayout) convertView.findViewById(R.id.check_container);
                fileHolder.typeIcon = (ImageView) convertView.findViewById(R.id.img_file_type);
                fileHolder.nameText = (TextView) convertView.findViewById(R.id.txt_file_name);
                fileHolder.permitText = (TextView) convertView.findViewById(R.id.txt_permit);
                fileHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.img_arrow);
                fileHolder.lineIcon = (ImageView) convertView.findViewById(R.id.img_line_not_margin);
                convertView.setTag(fileHolder);
            } else {
                fileHolder = (FileViewHolder) convertView.getTag();
            }

            final ViewGroup.LayoutParams fileTypeParam = fileHolder.typeIcon.getLayoutParams();
            if (fileTypeParam instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) fileTypeParam).leftMargin = itemMarginLeft;
                fileHolder.typeIcon.setLayoutParams((RelativeLayout.LayoutParams) fileTypeParam);
            }
            fileHolder.checkContainer.setVisibility(View.GONE);
            fileHolder.checkBox.setVisibility(View.GONE);
            fileHolder.arrowIcon.setVisibility(View.GONE);
            fileHolder.permitText.setVisibility(View.GONE);

            // 伪造的私有共享文件目录
            fileHolder.typeIcon.setImageResource(R.drawable.company_file);
            fileHolder.nameText.setText(R.string.file_of_share_dir);
        }
        return convertView;
    }

    @Override
    public String getLogTag() {
        return "CloudCopyListActivity";
    }

    /**
     * shareLockIcon is looked up only when the file layout is built. Holders made in the
     * fake-directory branch leave it null and are reused only for that view type.
     */
    private class FileViewHolder {
        CheckBox checkBox;
        ImageView typeIcon;
        TextView nameText;
        ImageView shareLockIcon;
        TextView permitText;
        ImageView arrowIcon;
        FrameLayout checkContainer;
        ImageView lineIcon;
    }

    @Override
    public void setItems(long parentId, List<CloudLineVo> list) {
        // Appends only the items not already cached (by equals) to the current directory's list;
        // replies for other directories are ignored. The shared list (-1) passes true to
        // setItemScrollLoad and every other directory passes false.
        if (parentId == currentVo.id) {
            List<CloudLineVo> children = currentChildren();
            for (CloudLineVo vo : list) {
                if (!children.contains(vo)) {
                    children.add(vo);
                }
            }
            notifyDataChanged();

            if (parentId == -1L) {
                // 特殊处理
                setItemScrollLoad(true, getCurrentItem());
            } else {
                setItemScrollLoad(false, getCurrentItem());
            }
        }
    }

    @Override
    public void mergeItems(long parentId, List<CloudLineVo> items, List<CloudLineVo> otherItems) {
        // Replaces the current directory's cache with items, shows the empty view when the result
        // has no items, and ends both pull indicators.
        if (parentId == currentVo.id) {
            List<CloudLineVo> children = currentChildren();
            children.clear();
            children.addAll(items);
            notifyDataChanged();
            setEmptyVisible(CollectionUtils.isNotEmpty(children) ? false : true);
            finishPullUp(currentVo);
            finishPullDown(currentVo);

            if (parentId == -1L) {
                // 特殊处理
                setItemScrollLoad(true, getCurrentItem());
            } else {
                setItemScrollLoad(false, getCurrentItem());
            }
        }
    }

    @Override
    protected void onPullUpRefresh(CloudLineVo vo) {
        // Loads more only when something is cached already; an empty directory just ends the pull
        // indicator.
        List<CloudLineVo> children = getChildren(vo);
        if (CollectionUtils.isNotEmpty(children)) {
            CloudLineVo lastChild = children.get(children.size() - 1);

            AppLogger.info("CloudCopyList", "开始分页加载:" + vo);
            // Unlike the first load, this passes 1 and no refresh.
            presenter3.loadDirectory(vo, false, CloudType.ALL, 1, false, 4097, false);
        } else {
            finishPullDown(vo);
        }
    }

    @Override
    public void showFiles(long parentId, long currentId, List<CloudLineVo> list, int remain) {
        // Appends a page when the cache is empty or when parentId matches the last cached child's
        // parentId. Example: last child has parentId 42, so a page with parentId 42 is appended
        // and one with parentId 7 is dropped.
        List<CloudLineVo> children = currentChildren();
        if (!CollectionUtils.isNotEmpty(children) || parentId == children.get(children.size() - 1).parentId) {
            children.addAll(list);
            finishPullUp(currentVo);
            // Passes true only when the page was empty and remain is 0.
            setItemScrollLoad(!CollectionUtils.isNotEmpty(list) && remain == 0, currentVo);
        }
    }

    @Override
    public List<CloudLineVo> getSelectedItems() {
        // Returns the live cached list of the current directory, not a copy.
        return currentChildren();
    }

    @Override
    public void updateFileStatus(long parentId, long scrollId, int errCode) {
        if (parentId == currentVo.id) {
            // A failed first load (scrollId 0 or less) shows the retry view when nothing is
            // cached; a failed later page shows an error toast for errCode instead.
            if (scrollId <= 0) {
                setRetryVisible(CollectionUtils.isNotEmpty(currentChildren()) ? false : true);
            } else {
                ErrorMessages em = new ErrorMessages();
                em.showErrorToast(this, errCode);
            }
            finishPullDown(currentVo);
        }
    }

    @Override
    protected void onPullDownRefresh(CloudLineVo vo) {
        // Passes false before reloading, and the reply callbacks set it again.
        setItemScrollLoad(false, vo);
        AppLogger.info("CloudCopyList", "开始下拉刷新:" + vo);

        // Chosen by id like retry, but a normal directory is loaded with the last argument true.
        if (vo.id == 1L) {
            presenter3.loadRootDirs(false, 0, presenter.isSingleLevel());
        } else if (vo.id == -1L) {
            presenter3.loadSharedDirs(false, 0, true);
        } else {
            presenter3.loadDirectory(vo, false, CloudType.ALL, 0, false, 4097, true);
        }
    }

    @Override
    public void removeItem(CloudLineVo vo) {
        // Only records the item; this method removes nothing from the list.
        pendingVo = vo;
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void showUnsupportedType(File file) {
        // One-button notice; its listener dismisses the dialog and clears the field.
        alertDialog = new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.ONE).setMessage(getString(R.string.file_video_type_limit)).setPositiveText(getString(R.string.sure)).setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismissDialog();
                alertDialog = null;
            }
        }).create();
        alertDialog.showDialog();
    }

    @Override
    public void showSizeOverWifiLimit(File file, int limit) {
        // The message shows fileChecker's Wi-Fi limit.
        alertDialog = new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.ONE).setMessage(getString(R.string.file_size_out_of_limit_inwifi, fileChecker.getWifiLimit())).setPositiveText(getString(R.string.sure)).setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismissDialog();
                alertDialog = null;
            }
        }).create();
        alertDialog.showDialog();
    }

    @Override
    public void showSizeOverNoWifiLimit(File file, int limit) {
        // Cancel only dismisses the dialog, while Continue dismisses it and calls startCopy
        // directly, skipping the size check that failed.
        alertDialog = new MoaAlertDialog.Builder(this).setPositiveText(getString(R.string.daialog_continue)).setNegativeText(getString(R.string.cancel))
                .setMessage(getString(R.string.file_size_out_of_limit_no_wifi, fileChecker.getNoWifiLimit())).setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismissDialog();
                    }
                }).setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismissDialog();
                        startCopy();
                    }
                }).create();
        alertDialog.showDialog();
    }

    @Override
    public void showZeroSizeWarning(File file) {
        showCenterToastById(R.string.file_size_zero_warnning);
    }

    @Override
    public void showPathUnreachable(File file) {
        showCenterToastById(R.string.path_unreachable);
    }
    
	@Override
	public void onConfigChanged(ProductConfig product) {
		// Reached after presenter.loadConfig in onResume; once loading is dismissed, the root is
		// pushed as the first level.
		dismissLoadingSafely();
		pushRootItem();
    }

	@Override
	public void onPermissionResult(int status) {
		// Handled like a config change: loading is dismissed and the root is pushed.
		dismissLoadingSafely();
		pushRootItem();
	}
}
