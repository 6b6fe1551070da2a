/*
 * Collects a written reason and up to three photos for an attendance punch that needs explaining,
 * then submits them as a sign-in request. The cases are late or early, outside the work area, a
 * make-up sign, and unbound. Punch details come from intent extras in readIntent, or from the
 * saved bundle in restoreState after the process was reclaimed. updateViewsByType then picks the
 * title, the hint, and whether the time and address rows show. Each photo is compressed and shown
 * as a tagged thumbnail in attachContent, with its hash mapped to a file path in picturePaths. The
 * finish button starts SubmitTask, which uploads every photo; once the uploaded attachments match
 * the thumbnail count, submitResult sends the request, and uploadCallback closes the screen on
 * success or shows the server error.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardLayout;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.main.activity.CrashLogUploader;
import com.garsadex.pocket.map.MapActivity;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_WaPosition;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sync.service.PullData;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.constants.AttendanceCategory;
import com.garsadex.pocket.workattendance.net.SignInRequest;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤异常、或者打卡超出范围，或者在非工作点打卡需要加入此界面
 * <p/>
 * 内存问题需要注意(断点状态需要记录的内容)
 */
public class WorkAttendanceUnNormalActivity extends BaseImageCacheActivity implements TextWatcher, View.OnClickListener {
    private final static String TAG = WorkAttendanceUnNormalActivity.class.getSimpleName();

    // type 1:迟到早退 2、3:外勤打卡 4:补签理由 5:未绑定
    private int type = 1;
    /**
     * Secondary reason type, with -1 meaning none. A value of 2 makes submitResult add the
     * location and outside type, as types 2 and 3 do. For type 5, any value other than -1 shows
     * the address row.
     */
    private int type2 = -1;
    //布局
    private KeyboardListenLinearLayout rootLayout;
    /**
     * Its top edge is the lower bound that adjustEditHeight lets resultEdit grow to.
     */
    private LinearLayout blockLayout;
    private TitleBar titleBar;
    private EditText resultEdit;
    /**
     * Holds one thumbnail view per photo, each tagged with its picture hash. Its child count
     * drives the three-photo limit, the submit button state and the check in submitResult that all
     * uploads are done.
     */
    private LinearLayout attachContent;
    private LayoutInflater inflater;

    /**
     * Attachments built from photos that finished uploading. It is cleared before each submit and
     * compared with the thumbnail count in submitResult.
     */
    public List<PB_Attachment> attachments = new ArrayList<PB_Attachment>();
    /**
     * Keyed by file path. doUpload re-sends these entries when the map is not empty.
     * uploadAttachment removes a finished path and calls submitResult once the map is empty.
     */
    public HashMap<String, PB_Attachment> pendingUploads = new HashMap<String, PB_Attachment>();
    // key是图片key,value是图片路径
    public HashMap<String, String> picturePaths = new HashMap<String, String>();
    private double longitude;
    private double latitude;
    private String address;
    private TextView addressView;
    private TextView timeView;
    /**
     * Punch time, shown through TimeUtils.formatTime and sent unchanged as the request time.
     */
    private long time;
    private int workType;//0上班,1下班
    /**
     * Passed to the map screen when the address row is tapped.
     */
    private String originalAddress = "";
    /**
     * Height of resultEdit at its first layout, captured once by a pre-draw listener and used as
     * the floor in adjustEditHeight.
     */
    private int editHeight;
    /**
     * Outside-punch category parsed from the out_side extra. Its ordinal indexes the out_side
     * string arrays, and it becomes the request's outside type for types 2 and 3 or type2 2.
     */
    private AttendanceCategory outSideMode;

    /**
     * Extra address choices handed to the map screen. It is null when the intent lacks the extra.
     */
    private ArrayList<WaPosition> moreAddressList;

    private long serverId;

    /**
     * Read with a default of -1 and sent as the request's orderId.
     */
    private long orderId;

    //是否加班
    private boolean isOverTime;

    //同一天的第几次上下班
    private int wrkIndex;

    //wifi信息
    private WifiInfo wifiInfo;
    //wifi匹配结果，0为匹配
    private int wifiMatch;
    //定位类型
    private int locType;
    //打卡点的类型，0:wifi点，1：GPS点
    private int pointType;

    /**
     * Defaults to true when the extra is absent; when true, a transition is applied on entry.
     */
    private boolean isAnim;

    /**
     * True from launching the camera until its result arrives, so repeated taps open only one
     * camera.
     */
    private boolean isPicking = false;

    /**
     * Last keyboard state seen by the root layout listener. Each real show or hide change triggers
     * one height adjustment.
     */
    private boolean keyboardShown;

    /**
     * Current submit task. A new submit cancels the previous one so only one runs at a time.
     */
    private SubmitTask submitTask;

    /**
     * Setup runs in a fixed order. Views must exist before updateSubmitState reads them. The
     * intent is read before saved state, so a restored bundle overrides it. updateViewsByType runs
     * last because it depends on type, workType and address. If inflating the main layout or
     * hooking the keyboard listener throws, the exception layout is used without a keyboard
     * listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info(TAG, "考勤补填理由界面");
        try {
            setContentView(R.layout.activity_unnormal_attendance);
            initKeyboardListener();
        } catch (Exception e) {
            setContentView(R.layout.activity_unnormal_attendance_exception);
        }
        initViews();
        updateSubmitState();
        readIntent(getIntent());
        restoreState(savedInstanceState);
        updateViewsByType();
    }

    /**
     * Acts only when the bundle carries the is_recycle flag that onSaveInstanceState writes. It
     * tells the user memory was low, then reloads every punch field with the same keys and
     * defaults as readIntent. The location is rebuilt from the saved longitude,latitude,address
     * string through parseLocation.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boolean isRecycle = savedInstanceState.getBoolean("is_recycle", false);
            if (isRecycle) {
                AppLogger.info(TAG, "内存不足，被系统回收");
                showCenterToastById(R.string.memory_low_clean_and_retry);
                time = savedInstanceState.getLong("time", 0);
                type = savedInstanceState.getInt("type", -1);
                type2 = savedInstanceState.getInt("type2", -1);
                String address = savedInstanceState.getString("address");
                workType = savedInstanceState.getInt("worktype", 0);
                serverId = savedInstanceState.getLong("serverid", 0L);
                orderId = savedInstanceState.getLong("orderid", -1);
                outSideMode = AttendanceUtils.parseOutSideMode(savedInstanceState.getString("out_side"));
                originalAddress = savedInstanceState.getString("original_address");
                isOverTime = savedInstanceState.getBoolean("wrk_extra", false);
                wrkIndex = savedInstanceState.getInt("wrk_index", 0);
                locType = savedInstanceState.getInt("loc_type", 0);
                wifiInfo = savedInstanceState.getParcelable("wifi_info");
                wifiMatch = savedInstanceState.getInt("wifi_match", 0);
                pointType = savedInstanceState.getInt("point_type", 0);
                AppLogger.info(TAG, "理由类型：" + type + " mServerId:" + serverId + " mOutSideMode:" + outSideMode + " isOverTime:" + isOverTime);
                parseLocation(address);
            }
        }
    }

    /**
     * 当拍完照片、补填理由退出时，让EditText获取焦点
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Posted on a new main-thread Handler with a 200 ms delay. It runs on every resume,
        // including the first one after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(WorkAttendanceUnNormalActivity.this, resultEdit);
            }
        }, 200);
    }

    private void initViews() {
        // The left item cancels and the right item submits. This activity listens to both, and
        // onClick tells them apart by the view_title_left and view_title_right ids.
        titleBar = TitleBar.create(this, this, this, this,
                R.string.sign_on_workattendance, this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish);
        blockLayout = (LinearLayout) findViewById(R.id.ll_still_block);

        imageCache.setLoadingResource(R.drawable.default_image);
        imageCache.setImageFadeIn(false);
        this.resultEdit = (EditText) findViewById(R.id.result_txt);
        this.attachContent = (LinearLayout) findViewById(R.id.linear_attach_content);
        this.inflater = LayoutInflater.from(this);
        this.addressView = (TextView) findViewById(R.id.address);
        this.timeView = (TextView) findViewById(R.id.time);
        findViewById(R.id.picture).setOnClickListener(this);
        this.resultEdit.addTextChangedListener(this);
        this.addressView.setOnClickListener(this);
        // Captures the laid-out height of resultEdit once. The listener removes itself on its
        // first call, and returning false cancels that single draw pass.
        resultEdit.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                resultEdit.getViewTreeObserver().removeOnPreDrawListener(this);
                editHeight = resultEdit.getHeight();
                return false;
            }
        });
    }

    /**
     * Throws if ll_root is missing or is not a KeyboardListenLinearLayout, and onCreate catches
     * that to fall back to the exception layout.
     */
    private void initKeyboardListener() {
        rootLayout = (KeyboardListenLinearLayout) findViewById(R.id.ll_root);
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardLayout.OnKeyboardStateListener() {
            @Override
            public void onKeyboardState(int keyBoardState) {
                // -3:键盘弹出 -2:键盘收起
                if (!keyboardShown && -3 == keyBoardState) {
                    keyboardShown = true;
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adjustEditHeight();
                        }
                    }, 2);
                } else if (keyboardShown && -2 == keyBoardState) {
                    keyboardShown = false;
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adjustEditHeight();
                        }
                    }, 2);
                }
            }
        });
    }

    /**
     * Extras use the same keys as the saved-state bundle. The defaults are type -1, type2 -1,
     * serverId 0, orderId -1 and workType 0, which means start of work. The address extra goes
     * through parseLocation, which finishes the activity when it is empty.
     */
    private void readIntent(Intent intent) {
        if (intent != null) {
            time = intent.getLongExtra("time", 0L);
            type = intent.getIntExtra("type", -1);
            type2 = intent.getIntExtra("type2", -1);
            String address = intent.getStringExtra("address");
            workType = intent.getIntExtra("worktype", 0);
            serverId = intent.getLongExtra("serverid", 0L);
            orderId = intent.getLongExtra("orderid", -1);
            this.outSideMode = AttendanceUtils.parseOutSideMode(intent.getStringExtra("out_side"));
            originalAddress = intent.getStringExtra("original_address");
            isOverTime = intent.getBooleanExtra("wrk_extra", false);
            wrkIndex = intent.getIntExtra("wrk_index", 0);
            locType = intent.getIntExtra("loc_type", 0);
            wifiInfo = intent.getParcelableExtra("wifi_info");
            wifiMatch = intent.getIntExtra("wifi_match", 0);
            pointType = getIntent().getIntExtra("point_type", 0);
            AppLogger.info(TAG, "理由类型：" + type + " mServerId:" + serverId + " mOutSideMode:" + outSideMode + " isOverTime:" + isOverTime);
            parseLocation(address);
            // The transition is on by default; callers pass is_anim false to skip it.
            isAnim = intent.getBooleanExtra("is_anim", true);
            if (isAnim) {
                ActivityUtils.applyTransition(this);
            }

            moreAddressList = getIntent().getParcelableArrayListExtra("more_address_list");
        }
    }

    /**
     * Empty input counts as no location: a toast is shown and the activity finishes, although
     * onCreate still runs the rest of its setup.
     */
    private void parseLocation(String address) {
        if (!TextUtils.isEmpty(address)) {
            // The input is "longitude,latitude[,address]". A string like "113.9,22.5,Shenzhen"
            // fills all three fields. Two parts set only the coordinates, one part leaves the fields
            // unchanged. The split stops at the third part, so an address that itself contains a
            // comma is kept whole.
            String[] values = address.split(",", 3);
            // A failed number parse leaves earlier values in place. If only the latitude fails,
            // for example, the longitude has already been overwritten.
            if (values.length == 3) {
                try {
                    longitude = Double.valueOf(values[0]);
                    latitude = Double.valueOf(values[1]);
                    this.address = values[2];
                } catch (Exception e) {
                    AppLogger.info(TAG, "location parse exception, location: " + address);
                }
            } else if (values.length == 2) {
                try {
                    longitude = Double.valueOf(values[0]);
                    latitude = Double.valueOf(values[1]);
                } catch (Exception e) {
                    AppLogger.info(TAG, "location parse exception, location: " + address);
                }
            }
        } else {
            AppLogger.info(TAG, "定位地址为空");
            showToastById(R.string.location_finish);
            finish();
        }
    }

    /**
     * Overrides the base-class hook that creates imageCache; initViews later sets its loading
     * image and turns fade-in off.
     */
    @Override
    protected void initImageCache() {
        imageCache = new ImageWorker2(this, false).imageFetcher;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                handleBack();
                break;
            // Submitting needs a network. Without one it stops here and leaves the upload state
            // untouched.
            case R.id.view_title_right:
                if (!NetChangeReciver.isNetworkAvailable()) {
                    showCenterToastById(R.string.error_no_net);
                    return;
                }
                AppLogger.info(TAG, "考勤理由" + resultEdit.getText().toString().trim());
                // Each submit starts from empty upload state. Any running task is cancelled with
                // interruption so its results do not mix with the new one.
                pendingUploads.clear();
                attachments.clear();
                if (submitTask != null) {
                    submitTask.cancel(true);
                    submitTask = null;
                }
                submitTask = new SubmitTask();
                // Above Honeycomb, AsyncTask.execute runs tasks one after another, so the
                // thread-pool executor lets this task run alongside others.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Void[0]);
                } else {
                    submitTask.execute(new Void[0]);
                }
                break;
            case R.id.address:
                // Sends the current point to the map screen in the same longitude,latitude,address
                // form that parseLocation reads. workType 0 maps to sign on and any other value to
                // sign off.
                String location = longitude + "," + latitude + "," + address;
                AppRouter.MiscIntents.startMapWorkflowLocation(this, workType == 0 ? MapActivity.SignType.SIGN_ON : MapActivity.SignType.SIGN_OFF, originalAddress, location, false, moreAddressList);
                break;
            case R.id.picture:
                // isPicking blocks a second camera launch until onActivityResult with request 3
                // clears it. canAddPicture also enforces the three-picture limit.
                if (!isPicking && canAddPicture()) {
                    isPicking = true;
                    KeyboardUtils.hideKeyboard(this);
                    handleActivityResult = false;
                    AppLogger.info(TAG, "考勤补充理由拍照.");
                    takePhoto();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request 3 is the camera, and isPicking is cleared for any of its results, including a
     * cancel, so the photo button works again. Request 15 is the image viewer opened from a
     * thumbnail, which returns the JSON of the pictures the user deleted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            isPicking = false;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                AppLogger.info(TAG, "拍照结束开始处理图片:" + photoPath);
                handleTakenPhoto();
            } else if (requestCode == 15) {
                if (data != null) {
                    ArrayList<String> deleted = data.getStringArrayListExtra("extra_picture_hash_deleted_list");
                    removePictures(deleted);
                    updateSubmitState();
                }
            }
        }
    }

    /**
     * Closes at once only when the trimmed reason is empty and there are no photos; otherwise it
     * asks for confirmation. Text made only of spaces counts as empty.
     */
    private void handleBack() {
        if (TextUtils.isEmpty(resultEdit.getText().toString().trim())
                && attachContent.getChildCount() == 0) {
            finish();
        } else {
            showCancelDialog();
        }
    }

    /**
     * Returns false with no toast when attachContent is null. Once three thumbnails exist, it
     * returns false and shows the limit toast. For example, two photos give true and three give
     * false.
     */
    public boolean canAddPicture() {
        boolean result = false;
        if (attachContent != null) {
            if (attachContent.getChildCount() < 3) {
                result = true;
            } else {
                showCenterToast(getResources().getString(R.string.pic_num_limit, 3));
            }
        }
        return result;
    }

    /**
     * Catches OutOfMemoryError from compression, so a large photo leads to a toast instead of a
     * crash.
     */
    public void handleTakenPhoto() {
        try {
            if (isEmptyString(photoPath)) {
                AppLogger.info(TAG, "图片路径不存在");
                showToastById(R.string.take_pho_err);
                System.gc();
            } else {
                compressPhoto();
            }
        } catch (OutOfMemoryError e) {
            AppLogger.info(TAG, "内存溢出");
            //进行复杂操作之后应该清理内存
            System.gc();
            showToastById(R.string.bitmap_get_fail);
            e.printStackTrace();
        }
    }

    /**
     * 压缩处理图片
     */
    public void compressPhoto() {
        // Compresses the camera file into the cache. Only an existing output file becomes a
        // thumbnail, keyed by the returned hash. Any other exception or error is logged and
        // swallowed with no toast.
        try {
            BitmapUtils.CompResult comp = BitmapUtils.standarCompressToCache(photoPath);
            if (comp != null) {
                if (comp.file != null && comp.file.exists()) {
                    addPictureView(comp.file, comp.hash);
                } else {
                    //文件不存在
                    AppLogger.info(TAG, "压缩图片生成文件不存在或文件路径不存在");
                    showToast(getString(R.string.save_pic_err));
                }
            } else {
                AppLogger.info(TAG, "压缩图片生成对象为空");
                showToast(getString(R.string.save_pic_err));
            }
        } catch (Exception | Error e) {
            AppLogger.info(TAG, "handleFirstScaleBitmap:" + e.toString());
        }
    }

    /**
     * Each deleted entry is JSON parsed into ImJsonParser.ImPictureOrFile and matched by its file
     * key against the thumbnail tags. Entries without a key are ignored.
     */
    public void removePictures(ArrayList<String> deleted) {
        if (deleted == null || deleted.size() == 0) {
            return;
        }
        ArrayList<String> cur = collectTags();
        Gson gson = new Gson();
        try {
            // 删除图片
            for (int i = cur.size() - 1; i >= 0; --i) {
                for (String old : deleted) {
                    ImJsonParser.ImPictureOrFile file = gson.fromJson(old, ImJsonParser.ImPictureOrFile.class);
                    if (file.getFileKey() == null) {
                        continue;
                    }
                    if (file.getFileKey().equals(cur.get(i))) {
                        attachContent.removeViewAt(i);
                        picturePaths.remove(old);
                    }
                }

            }
        } catch (Exception e) {
            AppLogger.info(TAG, "解析图片json失败：" + e.toString());
        }
    }

    /**
     * Builds a thumbnail tagged with the hash, records hash to path in picturePaths and refreshes
     * the submit button. The tag is what collectTags, removePictures and doUpload later read.
     */
    public void addPictureView(File pic, String hashcode) {
        final View addAttachment = inflater.inflate(
                R.layout.workattendance_attach_item, null);
        ImageView image = (ImageView) addAttachment
                .findViewById(R.id.img_content);
        addAttachment.setTag(hashcode);
        picturePaths.put(hashcode, pic.getPath());
        new PictureKey(hashcode, pic.getPath());
        // Checks that the camera file still exists, then decodes a small bitmap of the compressed
        // copy with 400 by 400 size arguments. A missing file, an out-of-memory decode or a null
        // result all fall back to the default image.
        if (new File(photoPath).exists()) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapUtils.getSmallBitmap(pic.getPath(), 400, 400);
            } catch (OutOfMemoryError e) {
                // empty
            }
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageResource(R.drawable.default_image);
            }
        } else {
            image.setImageResource(R.drawable.default_image);
        }
        // 点击查看大图
        addAttachment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finds the tapped thumbnail's position so the viewer opens there. If no child
                // matches, the loop ends at the child count and the index falls back to 0. Request
                // code 15 brings deletions back to onActivityResult.
                int i = -1;
                for (i = 0; i < attachContent.getChildCount(); i++) {
                    if (attachContent.getChildAt(i) == v) {
                        break;
                    }
                }
                i = i < attachContent.getChildCount() ? i : 0;
                ArrayList<String> photos = buildPictureJson();
                AppRouter.MiscIntents.startImageShow(WorkAttendanceUnNormalActivity.this, photos, true, true, i, 15);
                ActivityUtils.applyTransition(WorkAttendanceUnNormalActivity.this);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        addAttachment.setLayoutParams(params);
        // Width and height are set through the live layout params after addView, giving each
        // thumbnail 80 dp square.
        attachContent.addView(addAttachment);
        addAttachment.getLayoutParams().width = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
                        .getDisplayMetrics());
        addAttachment.getLayoutParams().height = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
                        .getDisplayMetrics());
        updateSubmitState();
    }

    /**
     * 获取所有图片的key
     */
    private ArrayList<String> collectTags() {
        // Tags come back in child order, so index i matches attachContent.getChildAt(i) as long as
        // every child has a tag. Untagged children are skipped.
        ArrayList<String> tags = new ArrayList<String>();
        if (attachContent != null) {
            int pictures = attachContent.getChildCount();
            if (pictures > 0) {
                for (int i = 0; i < pictures; ++i) {
                    View p = attachContent.getChildAt(i);
                    String tag = (String) p.getTag();
                    if (tag != null) {
                        tags.add(tag);
                    }
                }
            }
        }
        return tags;
    }

    /**
     * Describes each photo for the image viewer by pixel size, file length and key. A photo whose
     * path lookup or size read throws is logged and left out of the list.
     */
    private ArrayList<String> buildPictureJson() {
        ArrayList<String> tags = collectTags();
        ArrayList<String> jsons = new ArrayList<String>();
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                try {
                    ImJsonParser.ImPictureOrFile f = new ImJsonParser.ImPictureOrFile();
                    BitmapUtils.PictureSize size = BitmapUtils.getImageSize(picturePaths
                            .get(tag));
                    f.height = size.height;
                    f.width = size.width;
                    f.size = new File(picturePaths.get(tag)).length();
                    f.fileKey = tag;
                    jsons.add(f.toString());
                } catch (Exception e) {
                    AppLogger.info(TAG, e.toString());
                }
            }
        }
        return jsons;
    }

    /**
     * Type 4, the make-up sign, gets its own message. Other types ask about cancelling sign on or
     * sign off, depending on workType. Choosing yes closes the screen without submitting.
     */
    private void showCancelDialog() {
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        if (type == 4) {
            dialog.setMessage(getString(R.string.cancle_supply_reason));
        } else {
            dialog.setMessage(getString(workType == 0 ? R.string.cancel_on
                    : R.string.cancel_off));
        }
        dialog.setTitle("");

        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * The submit button is enabled when there is non-blank text or at least one photo, matching
     * the rule in handleBack.
     */
    private void updateSubmitState() {
        if (!TextUtils.isEmpty(resultEdit.getText().toString().trim())
                || (attachContent.getChildCount() > 0)) {
            titleBar.enableRightItem(0);

        } else {
            titleBar.disableRightItem(0);
        }
    }

    /**
     * Runs on every edit so the submit button tracks the text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // empty
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // empty
    }

    /**
     * Runs doUpload off the main thread. The task only starts the uploads; completion arrives
     * later through callbacks.
     */
    private class SubmitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            doUpload();
            return null;
        }
    }

    /**
     * Missing files and empty keys are skipped without any callback or message.
     */
    private void uploadAttachment(final File file, final String key) {
        if (file == null || !file.exists() || TextUtils.isEmpty(key)) {
            return;
        }
        FileProtobuf.uploadFileIfExists(file, key, null, null, new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                // Results that arrive after the screen has started closing are dropped.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                // An errorCode of 1 marks a finished upload here. The attachment is recorded on
                // the UI thread, so attachments and pendingUploads change only on that thread.
                if (info.error) {
                    showToastById(R.string.attach_upoad_fail);
                    onRefresh();
                } else if (info.errorCode == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attachments.add(AttachmentConverter.pictureToPbAttachment(file, key));
                            pendingUploads.remove(file.getPath());
                            if (pendingUploads.size() == 0) {
                                submitResult();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends only when every thumbnail has an uploaded attachment. For example, three photos need
     * three entries, and earlier calls return without sending. The final list is the photos, then
     * the location for outside punches (type 2 or 3, or type2 2), then the trimmed reason text.
     * Type 4 is passed to submitSign as the make-up flag.
     */
    private void submitResult() {
        if (attachments.size() == attachContent.getChildCount()) {
            List<PB_Attachment> lastAttachs = new ArrayList<>();
            lastAttachs.addAll(attachments);
            if (type == 2 || type == 3 || type2 == 2) {
                lastAttachs.add(AttachmentConverter.locationToPbAttachment(longitude, latitude, address));
            }
            if (!TextUtils.isEmpty(resultEdit.getText().toString().trim())) {
                lastAttachs.add(AttachmentConverter.textToPbAttachment(resultEdit.getText().toString().trim()));
            }
            SignInRequest request = new SignInRequest();
            request.serverId = serverId;
            // The device uid goes along with the server id to identify where the punch came from.
            request.deviceUid = DeviceUidUtils.getUid(this);
            PB_WaPosition waPosition = new PB_WaPosition();
            waPosition.latitude = latitude;
            waPosition.longitude = longitude;
            waPosition.address = address;

            request.position = waPosition;
            request.attachments = lastAttachs;
            request.time = time;
            request.orderId = orderId;
            request.overTime = isOverTime;
            request.workIndex = wrkIndex;
            if (type == 2 || type == 3 || type2 == 2) {
                request.outSideType = AttendanceUtils.toOutType(outSideMode);
            }
            // workType 0 is start of work and any other value is end of work.
            request.waType = workType == 0 ? PB_WaType.WA_BEGIN_WORK : PB_WaType.WA_END_WORK;
            request.wifiInfo = wifiInfo;
            request.locType = locType;
            AttendanceDataLoader.submitSign(request, uploadCallback, type == 4);
        }
    }

    /**
     * Runs on the SubmitTask thread. With no photos it submits the text directly. With photos it
     * starts one upload per thumbnail whose file exists, and the upload callbacks then call
     * submitResult.
     */
    private void doUpload() {
        showProgress(R.string.sending);

        PB_Attachment attachment;
        if (attachContent.getChildCount() == 0) {
            // 没有图片直接上传描述信息
            submitResult();
        } else if (pendingUploads.size() > 0) {
            // 获取上次失败信息重新上传
            for (Map.Entry<String, PB_Attachment> entry : pendingUploads.entrySet()) {
                // Retry entries use the map key as the file path and the stored attachment value
                // as the upload key.
                String path = entry.getKey();
                attachment = entry.getValue();
                uploadAttachment(new File(path), attachment.value.toString());
            }
        } else {
            // Keys come from the thumbnail tags, so uploads start in display order.
            ArrayList<String> keys = collectTags();
            if (keys != null) {
                for (String key : keys) {
                    String path = picturePaths.get(key);
                    File file = new File(path);
                    if (file != null && file.exists()) {

                        attachContent.setTag(path);
                        uploadAttachment(file, key);
                    }
                }
            }
        }
    }

    /**
     * 网络请求回调
     */
    private Callback uploadCallback = new Callback() {

        // Handles the sign request result. Only the filtered-word log backup runs on the
        // callback's thread; everything else is posted to the UI thread.
        @Override
        public <T> void deliver(final Callback.CallbackInfo<T> info) {
            if (isFinishing()) {
                return;
            }

            // 备份描述里有要过滤的词汇的日志
            if (!info.error && containsFilteredWords()) {
                CrashLogUploader.backupLogs(WorkAttendanceUnNormalActivity.this, StoragePaths.WORK_ATTENDANCE_LOG);
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (info.error) {
                        // These codes mean the attendance rules, schedule, position, wifi or group
                        // changed on the server. All attendance data is pulled again before the
                        // error toast appears.
                        if (info.errorCode == ErrorCodes.WA_RULE_CHANGED
                                || info.errorCode == ErrorCodes.WA_SCHEDULE_CHANGED
                                || info.errorCode == ErrorCodes.WA_POSITION_CHANGED
                                || info.errorCode == ErrorCodes.WA_WIFI_CHANGED
                                || info.errorCode == ErrorCodes.WA_GROUP_CHANGED) {
                            PullData data = new PullData();
                            data.pullWorkAttendanceAll();
                        }
                        AppLogger.info(TAG, "失败:" + info.error + "错误码:" + info.errorCode);
                        Toast.makeText(WorkAttendanceUnNormalActivity.this,
                                new ErrorMessages().resolveErrorString(
                                        WorkAttendanceUnNormalActivity.this,
                                        info.errorCode), Toast.LENGTH_SHORT).show();
                    } else {
                        // Success closes the screen; a failure keeps it open so the user can
                        // retry.
                        finish();
                    }
                    // Runs after both success and failure, once the result has been handled.
                    onRefresh();
                }
            });

        }
    };

    /**
     * 返回时若已填写内容则先确认
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * 根据图片和键盘状态调整编辑框高度
     */
    private void adjustEditHeight() {
        //编辑框的顶端位置
        int etMinimumHeight = resultEdit.getTop();
        // The edit box may stretch from its own top down to the top of blockLayout.
        int etMaximumHeight = blockLayout.getTop();
        // With photos, room for the photo row (icon edge plus text margin) is reserved. If the
        // remaining space is less than the original height, editHeight is kept as the minimum.
        // While the keyboard is up, the photo row's space is not taken from the maximum.
        if (attachContent.getChildCount() > 0) {
            //存在图片并且图片太多，而导致编辑框的高度小于最小高度
            int dlt = getResources().getDimensionPixelSize(R.dimen.note_new_picture_attachment_icon_edge);
            int deltaHeight = getResources().getDimensionPixelSize(R.dimen.note_new_picture_text_margin);
            if (etMaximumHeight - dlt - deltaHeight - etMinimumHeight < editHeight) {
                resultEdit.setMinHeight(editHeight);
                resultEdit.setMaxHeight((etMaximumHeight - etMinimumHeight) - etMinimumHeight);
            } else {
                int maxHeight;
                if (keyboardShown) {
                    maxHeight = etMaximumHeight - etMinimumHeight;
                } else {
                    maxHeight = etMaximumHeight - etMinimumHeight - deltaHeight - dlt;
                }
                resultEdit.setMaxHeight(maxHeight);
                resultEdit.setMinHeight(etMaximumHeight - deltaHeight - etMinimumHeight - dlt);
            }
        } else {
            // Without photos, the box fills the whole span from its top to blockLayout.
            resultEdit.setHeight(etMaximumHeight - etMinimumHeight);
        }
    }

    /**
     * Equality compares keys only. If the other object is not a PictureKey, or its key is null,
     * comparison falls back to identity.
     */
    static class PictureKey {
        String key = "";
        String path;

        public PictureKey(String key, String path) {
            this.key = key;
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof PictureKey) {
                try {
                    PictureKey pk = (PictureKey) o;
                    return pk.key.equals(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.equals(o);
        }
    }

    /**
     * The text shown is the field this.address; the parameter only chooses the path. An empty
     * address, or the literal "null", is replaced by a single space and resolved asynchronously
     * from latitude and longitude. The resolved text overwrites the field, so a later submit sends
     * it.
     */
    private void showAddress(String address) {
        if (!TextUtils.isEmpty(address) && !address.equals("null")) {
            addressView.setText(this.address);
        } else {
            this.address = " ";
            new AddressResolver(latitude, longitude).resolve(WorkAttendanceUnNormalActivity.this, new AddressResolver.AddressCallback() {
                @Override
                public void onAddressResolved(String address) {
                    WorkAttendanceUnNormalActivity.this.address = address;
                    addressView.setText(WorkAttendanceUnNormalActivity.this.address);
                }
            });
        }
    }

    /**
     * Type 1, late or early, shows only the time, with title and hint chosen by workType. Type 5,
     * unbound, shows the address only when type2 is set. Types 2 and 3, outside punches, show both
     * time and address.
     */
    private void updateViewsByType() {
        if (type == 1) {
            timeView.setText(TimeUtils.formatTime(time));
            this.timeView.setVisibility(View.VISIBLE);
            this.addressView.setVisibility(View.GONE);
            if (workType == 1) {
                titleBar.setCenterItemResource(R.string.leave_early);
                resultEdit.setHint(R.string.leave_early_result);
            } else {
                titleBar.setCenterItemResource(R.string.sign_late);
                resultEdit.setHint(R.string.later_result);
            }
        } else if (type == 5) {
            timeView.setText(TimeUtils.formatTime(time));
            timeView.setVisibility(View.VISIBLE);
            if (type2 != -1) {
                showAddress(address);
                this.addressView.setVisibility(View.VISIBLE);
            } else {
                this.addressView.setVisibility(View.GONE);
            }
            titleBar.setCenterItemResource(R.string.unbound_result_title);
            resultEdit.setHint(R.string.unbound_result);
        } else if (type == 2 ||
                type == 3) {
            timeView.setText(TimeUtils.formatTime(time));
            showAddress(address);
            timeView.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.VISIBLE);
            // For outside punches in overtime mode, locType 0 always gets the overtime hint.
            // Otherwise, a wifi mismatch at a wifi point gets the wifi hint and GPS points get the
            // overtime hint. A wifi match at a wifi point sets no hint.
            if (outSideMode == AttendanceCategory.OVER_TIME) {
                if (locType == 0) {
                    resultEdit.setHint(R.string.outside_overtime);
                } else {
                    if (wifiMatch != 0 && pointType == 0) {
                        resultEdit.setHint(R.string.wifi_not_match);
                    } else if (wifiMatch == 0 && pointType == 1) {
                        resultEdit.setHint(R.string.outside_overtime);
                    } else if (wifiMatch != 0 && pointType == 1) {//GPS点打卡，距离打卡点太远
                        resultEdit.setHint(R.string.outside_overtime);
                    }
                }
                titleBar.setCenterItemResource(workType == 0 ? R.string.sign_on_outside : R.string.sign_off_outside);
            } else {
                // The hint index is the category ordinal, moved up by one for OTHER at start of
                // work. If OTHER has ordinal n, signing on uses hint n+1 and signing off uses n,
                // so out_side_result must reach one index past OTHER's ordinal.
                int index = outSideMode.ordinal();
                if (workType == 0 && outSideMode == AttendanceCategory.OTHER) {
                    index++;
                }
                resultEdit.setHint(getResources().getStringArray(R.array.out_side_result)[index]);
                titleBar.setCenterTextValue(getResources().getStringArray(R.array.out_side)[outSideMode.ordinal()]);
            }
        } else if (type == 4) {
            // Type 4 shows the time with no address and leaves the hint unset.
            timeView.setText(TimeUtils.formatTime(time));
            timeView.setVisibility(View.VISIBLE);
            this.addressView.setVisibility(View.GONE);
            titleBar.setCenterItemResource(R.string.supplementary_sign_reason);
        }
    }

    /**
     * True when the trimmed reason contains any entry of the filter array as a substring. Empty
     * text never matches.
     */
    private boolean containsFilteredWords() {
        String[] filters = getResources().getStringArray(R.array.workattendance_exception_filter);
        String editString = resultEdit.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(editString)) {
            for (String filter : filters) {
                if (editString.contains(filter)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void finish() {
        // Every close, including the one from parseLocation, also goes through
        // ActivityUtils.onActivityFinish.
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    /**
     * Writes is_recycle so restoreState can tell a rebuild from a fresh start. The location is
     * saved in the longitude,latitude,address form that parseLocation reads, and a null
     * outSideMode is stored as an empty string.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_recycle", true);
        outState.putLong("time", time);
        outState.putInt("type", type);
        outState.putInt("type2", type2);
        outState.putString("address", longitude + "," + latitude + "," + address);
        outState.putInt("worktype", workType);
        outState.putLong("serverid", serverId);
        outState.putLong("orderid", orderId);
        outState.putString("out_side", outSideMode != null ? outSideMode.name() : "");
        outState.putString("original_address", originalAddress);
        outState.putBoolean("wrk_extra", isOverTime);
        outState.putInt("wrk_index", wrkIndex);
        outState.putInt("loc_type", locType);
        outState.putParcelable("wifi_info", wifiInfo);
        outState.putInt("wifi_match", wifiMatch);
        outState.putInt("point_type", pointType);
        super.onSaveInstanceState(outState);
    }
}
