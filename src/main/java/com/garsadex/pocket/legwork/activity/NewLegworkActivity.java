/*
 * Drives a form for recording a field visit in one of several modes: a new sign-in, a sign-out
 * that adds a second location fix to a saved draft, an edit of a stored record, or a record tied
 * to a customer passed in the intent. preProcessIntenData reads the intent extras that choose the
 * mode. onCreate then builds the views and loads earlier state from the auto-save store, a local
 * draft or the stored record, and onResume starts the location and server-time lookups that fill
 * the time-and-place line. The user adds a text summary or a voice note, pictures and a customer;
 * submitForm validates these, can wait for the customer to load, runs a chain of confirmation
 * dialogs and hands a built LegWork to LegWorkRepository. Leaving the form either discards it,
 * saves a draft or asks first, and local recordings and pictures are backed up so a draft or
 * auto-save can find them again.
 */
package com.garsadex.pocket.legwork.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.componfragment.VoiceRecordFragment;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseLocationActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.action.CacheKeys;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.SimpleCallback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.file.relation.FileDownloadService;
import com.garsadex.pocket.legwork.permission.LegWorkDao;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.permission2.LegWorkUntreatRefresher;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.login.activity.KeyboardListener;
import com.garsadex.pocket.model.autosave.AutoSave;
import com.garsadex.pocket.notepad.activity.CompressMultiplePickerParams;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.photo.CameraPhotoHouse;
import com.garsadex.pocket.photo.PictureList;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.schedule.RevisitRemindLogic;
import com.garsadex.pocket.store.constants.StoreAccessHelper;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.RecordEditBar;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.FormTips;
import com.garsadex.pocket.uin.widget.IsolatedFormButton;
import com.garsadex.pocket.uin.widget.PictureLayoutController;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.WatermarkUtils;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 签到页面
 */
public class NewLegworkActivity extends BaseLocationActivity implements DialogInterface.OnDismissListener,
        View.OnClickListener, View.OnTouchListener, VoiceRecordFragment.RecordListener, RecordEditBar.OperationTeller,
        FlexiblePictureLayout.OnPictureClickListener {

    /**
     * Hint text over the voice panel. Its wording and color are set by onRecordStart, onRecordStop
     * and onAbortHintChanged.
     */
    private TextView ivRecordTips;
    private RelativeLayout rlVoiceTxtSwitcherRect;
    private ScrollView sv;
    /**
     * Mode held before the last toggle or voice delete. It is saved under PRE_STATE, and
     * onKeyboardHidden reads it to collapse the voice panel after a switch from voice back to
     * text.
     */
    private EditMode previousEditMode;
    private TextView tvVoiceTxtSwitcher;
    // 图片框
    private FlexiblePictureLayout glPhotoContainer;
    private PictureLayoutController picturePresenter;
    /**
     * Local id that buildLegwork copies only when it is above zero, so a restored draft is written
     * back as the same record. doRestore sets it from the draft id and applyLegwork sets it from
     * the loaded record.
     */
    private int mLegworkId;
    /**
     * True while loadCustomerAsync is reading the database. submitForm defers on it, and
     * validateBeforeSubmit skips its missing-customer checks while it is set.
     */
    private boolean mIsCustomerLoading;
    private AutoSave autoSave;
    private Gson mGson4pic;
    /**
     * Summary text read back from auto-save. restoreForm puts it into the field only when the
     * restored mode is not voice.
     */
    private String mEditedSummary;
    /**
     * Result of doRestore. When true, setupData fills the form from memory instead of the
     * database, onResume asks for a new fix instead of trusting the saved one, and saveAndExit
     * rewrites the draft.
     */
    private boolean mRestoreComplete;
    /**
     * Cached the first time the keyboard appears. Zero or less means it has not been read yet.
     */
    private int mToolbarHeight;
    /**
     * Set from the intent. It hides the location, customer and draft controls, loads the stored
     * record by server id and routes submission to submitEdit.
     */
    private boolean mEditMode;
    /**
     * Server id of the record to edit. preProcessIntenData rejects zero or less with a toast.
     */
    private long editLegworkSid;
    /**
     * 编辑模式下读取的签到数据
     */
    private LegWork data;
    private FileDownloadService downloader;
    /**
     * True when the intent names a customer for an entry that is not a sign-out, or when an edit
     * is flagged as coming from that path. It fixes the customer, hides the picker and the draft
     * button, skips auto-save and sends submission down the direct-create path.
     */
    private boolean fromCommunication;
    /**
     * 定位次数：0 为签到，1 为签退
     */
    private int locationTimes;
    /**
     * True when the loaded setting equals 1, which makes validateBeforeSubmit require a loaded
     * customer.
     */
    private boolean isCustomerForceEnable;
    /**
     * Bit flags reloaded from the key-value store each time they are needed. Bit 0x1 means at
     * least one picture is required to submit, bit 0x2 limits the source dialog to the camera, and
     * zero offers both camera and gallery.
     */
    private long cameraOptionFlags;
    /**
     * 记录从草稿进入的时候图片的缺失
     */
    private boolean pictureLost;
    /**
     * Set when a draft or auto-saved voice file cannot be found or restored. Together with
     * pictureLost it chooses the words of the missing-attachment dialog.
     */
    private boolean voiceLost;
    /**
     * Set in onCreate and cleared by the first onResume, so location lookups start once per
     * creation and not on every resume.
     */
    private boolean recoveredBeforeOnStart;
    /**
     * Revisit-reminder helper, created only outside edit mode. Callers that can run in edit mode
     * test it for null first.
     */
    private RevisitRemindLogic scheduleHelper;
    /**
     * Reminder time read from auto-save. loadCustomerAsync applies it to scheduleHelper only after
     * it has set the customer sid there.
     */
    private Long scheduleTimeSec;
    /**
     * Camera helper. Its output path is put in the instance-state bundle so that a camera result
     * arriving after recreation can still find the photo.
     */
    private CameraPhotoHouse cph;
    // 拍照或选择相册后获取的图片
    private PictureList photoPocket;
    // 已经设置的定位数据
    private LocationPointInfo locationPointInfo;
    // 第二次定位数据
    LocationPointInfo locationTwoTimesSignout;
    /**
     * Server time in seconds of the sign-in fix. Zero means not fetched yet, and hasLocationTime,
     * validation and draft saving treat that as missing.
     */
    private long locationTimeSec;
    /**
     * Server time in seconds of the sign-out fix. When it is zero, buildLegwork uses
     * AppSession.getServerTime() instead.
     */
    private long twiceLocationTimeSec;
    /**
     * Failed fixes since the last rebuild of the location client. The sixth failure rebuilds the
     * client and resets the count to zero.
     */
    int mLocationFailCount;
    /**
     * Set in onStop and cleared in onStart. syncServerTime stops retrying once it is set.
     */
    private boolean hasStopped;
    private CustomerService.PermissionLoadTask customerTask;
    /**
     * Sign-out flag from the intent. It stops key_customer from turning on fromCommunication and
     * sends submission down the direct-create path.
     */
    private boolean mIsSignOut;
    /**
     * Server id of the chosen customer, where zero or less means none. It can be set before the
     * customer has loaded, so hasCustomerSelected also checks mTargetCustomer.
     */
    private long mCustomerSid;
    /**
     * Customer loaded by loadCustomerAsync. It stays null until a lookup finds the record.
     */
    private Customer mTargetCustomer;
    /**
     * Path of the local voice file. Null or empty means there is no local recording.
     */
    private String mRecordPath;
    /**
     * In edit mode, the file key of the stored voice note. onDeleteRecord clears it.
     */
    private String mRemoteRecordKey;
    /**
     * The voice file key as first loaded. editedChanged and prepareEditedLegwork compare against
     * it to tell a deleted voice note from one that never existed.
     */
    private String remoteRecordFileKey;
    /**
     * 语音文件长度（秒）
     */
    private long mRecordLength;
    private int screenHeight;
    /**
     * True when the intent carries a positive draft id.
     */
    private boolean reUseDraft;
    /**
     * Draft id from the intent, zero for a new entry. It also names the AutoSave store, so each
     * draft has its own store and every new entry shares the store named "0".
     */
    private int mDraftId;
    /**
     * 记录从草稿编辑状态之前的签到内容
     */
    private String editedContentBeforeDraftEdit;
    /**
     * 记录从草稿编辑签到之前的客户
     */
    private long origialCustomerSid;
    /**
     * 本地从草稿编辑版本初始保存下的录音地址
     */
    private String originalRecordPath;
    /**
     * Pictures as first loaded from auto-save or from a record. picturesChanged compares
     * photoPocket against it.
     */
    private PictureList originalPictureList;
    Handler handler;
    /**
     * 是否需要继续提交，只有customer load 完后才需要 continue
     */
    private boolean mContinuedSubmit;
    /**
     * 附件的JSON转换类
     */
    private Gson gson4;
    /**
     * Last abort-hint state, so onAbortHintChanged changes the hint text only when the state
     * flips.
     */
    private boolean recordingActive;
    /**
     * True between onRecordStart and onRecordStop. While it is set, mode toggles and the back and
     * home keys are blocked.
     */
    private boolean recording;
    /**
     * True from ACTION_DOWN until ACTION_UP, as tracked in dispatchTouchEvent. It blocks the
     * voice/text switch and the back and home keys.
     */
    private boolean touching;
    /**
     * Picture limit read from resources. It caps the picture layout, and the gallery picker asks
     * only for the slots still free.
     */
    private int mPicCount;
    private TitleBar titleBar;
    private KeyboardListenLinearLayout rootLayout;
    /**
     * 拜访地点
     */
    TextView tvPosition;
    private TextImageNormalForm tinfCusVisited;
    private FormTips rlStoreTips;
    /**
     * 重新定位按钮
     */
    TextView tvLocationAgain;
    private RelativeLayout rlCcsContainer;
    private IsolatedFormButton buttonSaveDraft;
    private EditText etVisitedSummary;
    private View llVoiceTxtSwpRect;
    private ImageView ivSloganLabel;
    ImageView alertIcon;
    private VoiceRecordFragment frag;
    /**
     * 语音输入面板
     */
    private FrameLayout flFragContainer;
    private FrameLayout flMask;
    private RecordEditBar rlRecordPlayBar;
    private TextImageNormalForm tinfNextRevisit;
    /**
     * 签退时两次定位的距离限制，超过这个距离要弹警告提示框
     */
    private final int LOCATION_LIMIT = 500;
    /**
     * 语音输入/键盘输入 功能切换控制
     */
    private EditMode competent = EditMode.TEXT;
    /**
     * Distance delivered with the sign-out fix, and -1 until that fix arrives. Since -1 is below
     * LOCATION_LIMIT, no warning is raised before a second fix exists.
     */
    double mTwoTimesLocationDis = -1.0;
    AtomicBoolean locating = new AtomicBoolean(false);
    /**
     * Set to true only when a successful status load reports the product as bought. Once true it
     * is never set back to false here.
     */
    private boolean mWatermarkBought = false;
    /**
     * Set only after a successful product-status load. Until then handlePictureResult checks again
     * before it processes a picture.
     */
    private boolean mWatermarkChecked = false;
    /**
     * Set when the second callback passed to checkStoreAccess is delivered. It disables the
     * customer row and lifts the required-customer rule in validateBeforeSubmit.
     */
    private boolean mInfiniteRunning = false;

    /**
     * Handles fixes for the sign-in location. A fix counts only if it is present, flagged as a
     * success and not at zero for both latitude and longitude.
     */
    private BaseLocationActivity.LocationCallback singleLocationCallback = new BaseLocationActivity.LocationCallback() {
        @Override
        public void locationCallback(LocationPointInfo info, LocationCache cache, double distance) {
            if (info != null && info.success && (info.longitude != 0.0 || info.latitude != 0.0)) {
                AppLogger.info("NewLegworkActivity", "Location once success");
                onLocated(info);
            } else {
                AppLogger.info("NewLegworkActivity", "Location failed time == " + mLocationFailCount);
                // The count is incremented before the test, so the rebuild happens on the sixth
                // failure (6 > 5). The count is not reset by a successful fix.
                if (++mLocationFailCount > 5) {
                    // 重建定位客户端
                    stopLocation();
                    startLocation();
                    mLocationFailCount = 0;
                    startLocationByMode();
                }
                // A null result fails without any toast; otherwise the error message from the
                // result is shown on each failure.
                if (info != null) {
                    Toast.makeText(NewLegworkActivity.this, info.errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Stores the fix, stops updates so no more callbacks arrive, and then fetches server time
        // so the time and address can be shown together.
        private void onLocated(LocationPointInfo info) {
            setLocation(info);
            stopLocating();
            syncServerTime(true);
        }
    };

    // 签退的第二次定位回调
    private BaseLocationActivity.LocationCallback twiceLocationCallback = new BaseLocationActivity.LocationCallback() {
        @Override
        public void locationCallback(LocationPointInfo info, LocationCache cache, double distance) {
            // Uses the same validity test as the sign-in callback. The distance passed by the base
            // class is kept for the LOCATION_LIMIT checks in openTimeEditor and
            // continueSubmitAfterLocation. This callback has no failure count and no client
            // rebuild.
            if (info != null && info.success && (info.longitude != 0.0 || info.latitude != 0.0)) {
                locationTwoTimesSignout = info;
                mTwoTimesLocationDis = distance;
                stopLocating();
                syncServerTime(true);
            } else if (info != null) {
                Toast.makeText(NewLegworkActivity.this, info.errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Posts the keyboard-driven layout changes after a short delay.
     */
    private Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Intent flags have to be read before initSchedule and initViews test
        // mEditMode and locationTimes, views have to exist before listeners are attached and state
        // is restored, and setupData runs last because it fills those views.
        super.onCreate(savedInstanceState);
        recoveredBeforeOnStart = true;
        setContentView(R.layout.activity_new_legwork);
        handler = new Handler();
        initWidthAndHeight();
        preProcessIntenData();
        initSchedule();
        initViews();
        setListeners();
        initHelpers();
        setupData();
    }

    protected void initSchedule() {
        // Read here because initViews needs the limit to size the picture layout. In edit mode the
        // reminder helper is not created.
        mPicCount = getResources().getInteger(R.integer.pic_count);
        if (!mEditMode) {
            scheduleHelper = new RevisitRemindLogic(this, this, this, 3).init();
        }
    }

    private void showEditTextForeShow() {
        // Only in edit mode, the keyboard opens on the summary field 200 ms after the stored
        // record has been put on screen.
        if (mEditMode) {
            etVisitedSummary.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils2.showKeyboard(NewLegworkActivity.this, etVisitedSummary);
                }
            }, 200L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // For new entries and drafts, any auto-save is cleared on each start. doRestore has
        // already read it in onCreate, and onSaveInstanceState writes a fresh one when the state
        // is saved. Watermark status is refreshed here with no follow-up callback.
        super.onStart();
        hasStopped = false;
        if (!mEditMode && !fromCommunication) {
            if (autoSave == null) {
                autoSave = AutoSave.create(this, String.valueOf(mDraftId));
            }
            autoSave.clear();
        }
        checkWatermarkBought(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the server-time retry loop and stops any voice playback.
        hasStopped = true;
        rlRecordPlayBar.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop on pause. onResume restarts them only on the first resume after
        // creation.
        stopLocating();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location start-up runs once per creation; later resumes only reload the setting and
        // the access check below.
        if (recoveredBeforeOnStart) {
            recoveredBeforeOnStart = false;
            // New entries that are neither drafts nor edits. A location that is already present
            // and did not come from auto-save keeps its fix and only fetches a missing time. An
            // auto-saved location, or no location at all, leads to a new fix with the callback for
            // the current mode.
            if (!reUseDraft && !mEditMode) {
                AppLogger.info("NewLegworkActivity", "onResume: location once  isLocationFetched ? " + hasLocation() + "   isLocationTimeFetched ? " + hasLocationTime() + "  restoreFromAutoSave ? " + mRestoreComplete);

                if (hasLocation() && !mRestoreComplete) {
                    if (!hasLocationTime()) {
                        syncServerTime(true);
                    }
                } else {
                    if (isSignInMode()) {
                        setLocationCallback(singleLocationCallback);
                    } else {
                        setLocationCallback(twiceLocationCallback);
                    }
                    startLocating();
                    startLocationByMode();
                }
            } else if (reUseDraft && draftSignoutEdited()) {
                AppLogger.info("NewLegworkActivity", "onResume: location twice  locationTwoTimesSignout == null ? " + (locationTwoTimesSignout == null) + "  restoredFromAutoSave ? " + mRestoreComplete);

                if (locationTwoTimesSignout != null && !mRestoreComplete) {
                    if (!hasLocationTime()) {
                        syncServerTime(true);
                    }
                } else {
                    setLocationCallback(twiceLocationCallback);
                    startLocating();
                    startLocationByMode();
                }
            }
        }

        // Reads whether a customer is required. A value of 1 turns on isCustomerForceEnable, and
        // an error leaves the previous value in place.
        LegWorkRepository.loadCustomerRequiredSetting(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!info.error) {
                    isCustomerForceEnable = ((Long) info.data).longValue() == 1L;
                }
            }
        });

        try {
            // The first callback does nothing. The second shows the store tips and turns the
            // customer row into a disabled, red "cannot use" entry with no click handler. Errors
            // and exceptions from the check are only logged.
            StoreAccessHelper.checkStoreAccess(this, 54L, AppCenterService.getAppName((short) 55), null, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                }
            }, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    mInfiniteRunning = true;
                    rlStoreTips.setVisibility(View.VISIBLE);
                    tinfCusVisited.setArrowVisible(false);
                    tinfCusVisited.setValue(R.string.can_not_ues);
                    tinfCusVisited.setValueTextColor(getResources().getColor(R.color.color_red_orange));
                    tinfCusVisited.setOnClickListener(null);
                    tinfCusVisited.setEnabled(false);
                }
            });
        } catch (Error e) {
            AppLogger.info("NewLegworkActivity", Log.getStackTraceString(e));
        } catch (Exception e) {
            AppLogger.info("NewLegworkActivity", Log.getStackTraceString(e));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Auto-save covers new entries and drafts but not edits or entries from a customer. Each
        // save replaces the whole list.
        super.onSaveInstanceState(outState);
        // 自动保存不需要签到编辑项和草稿的编辑
        if (!mEditMode && !fromCommunication) {
            if (autoSave == null) {
                autoSave = AutoSave.create(this, "" + mDraftId);
            }

            AutoSave.SaveList infoMap = autoSave.readList();

            // Old entries are removed so that keys from an earlier save cannot linger.
            if (infoMap.size() > 0) {
                infoMap.clear();
            }

            infoMap.put("SUMMARY", etVisitedSummary.getText().toString());
            // Modes are stored by enum name so that doRestore can read them back with
            // EditMode.valueOf.
            infoMap.put("EDIT_STATE", competent != null ? competent.name() : EditMode.TEXT.name());
            infoMap.put("PRE_STATE", previousEditMode != null ? previousEditMode.name() : "");
            if (photoPocket != null && photoPocket.pictures != null && photoPocket.pictures.size() > 0) {
                if (mGson4pic == null) {
                    mGson4pic = new Gson();
                }
                String jsonPics = mGson4pic.toJson(photoPocket.pictures);
                infoMap.put("PICTURES", jsonPics);
                // The pictures' cache files are backed up to private storage after being saved as
                // JSON. restoreForm later restores them and drops any picture that cannot be
                // restored, flagging pictureLost.
                clearPictureCache(photoPocket);
            } else {
                infoMap.put("PICTURES", "");
            }
            // Empty strings stand for no location; doRestore rebuilds the point only when
            // longitude, latitude and address are all non-empty. The LONTITUDE key has to match
            // the one doRestore reads.
            infoMap.put("LONTITUDE", locationPointInfo != null ? String.valueOf(locationPointInfo.longitude) : "");
            infoMap.put("LATITUDE", locationPointInfo != null ? String.valueOf(locationPointInfo.latitude) : "");
            infoMap.put("ADDRESS", locationPointInfo != null ? locationPointInfo.address : "");
            // Stored as decimal strings, with 0 when no server time has been fetched.
            infoMap.put("LOCATION_TIME", String.valueOf(locationTimeSec));
            infoMap.put("TWICE_LOCATION_TIME", String.valueOf(twiceLocationTimeSec));

            infoMap.put("CUSTM_SID", String.valueOf(mCustomerSid));

            infoMap.put("RECORD_PATH", mRecordPath == null ? "" : mRecordPath);
            // Copies the recording into private files under the hash of its path, so restoreForm
            // can get it back through downloadIfLost.
            copyRecordToFiles();
            infoMap.put("RECORD_LEN", String.valueOf(mRecordLength));
            Long time = null;

            if (scheduleHelper != null && scheduleHelper.hasTime()) {
                time = scheduleHelper.getSelectedTime();
            }

            // An empty string means no reminder time was chosen.
            infoMap.put("SCHEDULE_TIME", time != null ? String.valueOf(time) : "");

            autoSave.save();
        }

        // Keeps the camera output path across recreation; onRestoreInstanceState hands it back to
        // cph.
        if (cph != null) {
            outState.putString("key_photo", cph.getFilePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied only when both the saved path and the helper exist; cph is built in onCreate,
        // which runs before this.
        String path = savedInstanceState.getString("key_photo");
        if (path != null && cph != null) {
            cph.setFilePath(path);
        }
    }

    /**
     * Reads the auto-save list back into fields and reports whether any auto-save existed. SUMMARY
     * is written on every save, so when it is missing nothing is changed and the method returns
     * false.
     */
    protected boolean doRestore() {
        if (autoSave == null) {
            autoSave = AutoSave.create(this, "" + mDraftId);
        }
        AutoSave.SaveList infoMap = autoSave.readList();

        String value = infoMap.get("SUMMARY");
        if (value == null) {
            return false;
        }

        // Reusing the draft id as the record id makes a later draft save replace the same draft.
        mLegworkId = mDraftId;
        mEditedSummary = value;
        // Becomes the baseline that summaryChanged compares against.
        editedContentBeforeDraftEdit = value;
        value = infoMap.get("EDIT_STATE");
        // A null or unknown name falls back to TEXT through the caught exception.
        try {
            competent = EditMode.valueOf(value);
        } catch (Exception e) {
            competent = EditMode.TEXT;
        }
        value = infoMap.get("PRE_STATE");
        // An empty PRE_STATE means no previous mode. A null value makes valueOf throw, and the
        // catch then also gives null.
        if ("".equals(value)) {
            previousEditMode = null;
        } else {
            try {
                previousEditMode = EditMode.valueOf(value);
            } catch (Exception e) {
                previousEditMode = null;
            }
        }

        value = infoMap.get("PICTURES");

        // An empty string means no pictures were saved. Otherwise the JSON is parsed back into the
        // TransTypePicture list and copied as the comparison baseline.
        if (!"".equals(value)) {
            if (photoPocket == null) {
                photoPocket = new PictureList();
            }
            if (mGson4pic == null) {
                mGson4pic = new Gson();
            }
            photoPocket.pictures = mGson4pic.fromJson(value, new TypeToken<List<TransTypeJsonParser.TransTypePicture>>() {
            }.getType());
            if (originalPictureList == null) {
                originalPictureList = new PictureList();
            }
            // 原始数据使用拷贝，因为photoPocket 在之后流程中有可能发生增加
            originalPictureList.addAll(photoPocket);
        }

        String longitude = infoMap.get("LONTITUDE");
        String latitude = infoMap.get("LATITUDE");
        String address = infoMap.get("ADDRESS");
        // The point is rebuilt only when all three parts are present. Any earlier fix stays
        // untouched otherwise.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(address)) {
            locationPointInfo = new LocationPointInfo();
            locationPointInfo.longitude = Double.parseDouble(longitude);
            locationPointInfo.latitude = Double.parseDouble(latitude);
            locationPointInfo.address = address;
        }

        value = infoMap.get("LOCATION_TIME");
        if (value != null) {
            // A value that cannot be parsed is logged, and the time keeps its default of zero.
            try {
                locationTimeSec = Long.parseLong(value);
            } catch (Exception e) {
                AppLogger.info("NewLegworkActivity", Log.getStackTraceString(e));
            }
        }

        value = infoMap.get("TWICE_LOCATION_TIME");
        if (value != null) {
            try {
                twiceLocationTimeSec = Long.parseLong(value);
            } catch (Exception e) {
                AppLogger.info("NewLegworkActivity", Log.getStackTraceString(e));
            }
        }

        value = infoMap.get("CUSTM_SID");
        if (value != null) {
            try {
                // The restored customer also becomes the baseline for customerChanged.
                origialCustomerSid = mCustomerSid = Long.parseLong(value);
            } catch (Exception e) {
                AppLogger.info("NewLegworkActivity", Log.getStackTraceString(e));
            }
        }

        value = infoMap.get("RECORD_PATH");
        // An empty string means no recording. The path also becomes the baseline for
        // recordChanged.
        if (!"".equals(value)) {
            mRecordPath = value;
            originalRecordPath = value;
        }

        value = infoMap.get("RECORD_LEN");
        if (value != null) {
            try {
                mRecordLength = Long.parseLong(value);
            } catch (Exception e) {
                AppLogger.info("NewLegworkActivity", Log.getStackTraceString(e));
            }
        }

        value = infoMap.get("SCHEDULE_TIME");

        // Applied only later, in loadCustomerAsync, after the customer sid has been set on the
        // helper.
        if (value != null && !"".equals(value)) {
            try {
                scheduleTimeSec = Long.parseLong(value);
            } catch (Exception e) {
                AppLogger.info("NewLegworkActivity", Log.getStackTraceString(e));
            }
        }

        // Clearing the store means one auto-save is restored only once.
        autoSave.clear();
        AppLogger.info("NewLegworkActivity", "restoreAutoSave ok");
        return true;
    }

    private void restoreForm() {
        // Applies the state that doRestore read to the views, dropping attachments whose local
        // files are gone.
        AppLogger.info("NewLegworkActivity", "restoreUI:  mEditState = " + competent);

        if (competent == EditMode.VOICE) {
            // A missing recording is first copied back from the private backup. If that fails, or
            // voice mode has no path at all, the form falls back to text mode and voiceLost is
            // set.
            if (mRecordPath != null) {
                if (!new File(mRecordPath).exists()) {
                    downloadIfLost(mRecordPath);
                    if (!new File(mRecordPath).exists()) {
                        originalRecordPath = null;
                        mRecordPath = null;
                        competent = EditMode.TEXT;
                        voiceLost = true;
                    } else {
                        etVisitedSummary.setVisibility(View.GONE);
                        rlRecordPlayBar.setVisibility(View.VISIBLE);
                        // The length is shown in seconds followed by a double quote mark, so 12 is
                        // shown as 12".
                        rlRecordPlayBar.setRecordLenth(mRecordLength + "\"");
                    }
                } else {
                    etVisitedSummary.setVisibility(View.GONE);
                    rlRecordPlayBar.setVisibility(View.VISIBLE);
                    rlRecordPlayBar.setRecordLenth(mRecordLength + "\"");
                }
            } else {
                competent = EditMode.TEXT;
                originalRecordPath = null;
                voiceLost = true;
            }
        } else if (mEditedSummary != null) {
            // Restored text is shown only when the form is not in voice mode, with the cursor
            // placed after the last character.
            etVisitedSummary.setText(mEditedSummary);
            etVisitedSummary.setSelection(mEditedSummary.length());
        }
        if (photoPocket != null && photoPocket.pictures != null) {
            AppLogger.info("NewLegworkActivity", "has pictures ");
            ListIterator<TransTypeJsonParser.TransTypePicture> ite = photoPocket.pictures.listIterator();
            while (ite.hasNext()) {
                TransTypeJsonParser.TransTypePicture pic = ite.next();
                if (pic == null) {
                    ite.remove();
                    continue;
                }
                // Because && binds tighter than ||, files are checked for drafts and for new
                // entries outside the customer path. Null entries are removed in every case. A
                // checked picture needs a cached path and must be placed in the image cache, or it
                // is removed and pictureLost is set.
                if (reUseDraft || !mEditMode && !fromCommunication) {
                    if (pic.getCachedPath() == null) {
                        ite.remove();
                        pictureLost = true;
                        continue;
                    }
                    if (!imageCache.ensureInCache(PictureInfo.newImageSmall(AttachmentConverter.toPictureFile(pic).toString(), false))) {
                        ite.remove();
                        pictureLost = true;
                        continue;
                    }
                }
                ImJsonParser.ImPictureOrFile picture = AttachmentConverter.toPictureWithWatermark(pic);
                // Each surviving picture is added to the layout together with its watermark.
                picturePresenter.addPictureMaybeWatermarked(picture, true);
            }
        }
        if (pictureLost || voiceLost) {
            // The format arguments are the picture word, "and" only when both kinds were lost, and
            // the voice word. For example, a lost voice note alone gives "", "" and the voice
            // word.
            new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.ONE).setMessage(getString(R.string.legwrk_draft_attach_missed, pictureLost ? getString(R.string.image_single) : "", pictureLost && voiceLost ? getString(R.string.and) : "", voiceLost ? getString(R.string.notify_voice) : "")).show();
        }
        // 存在地点时间
        if (locationPointInfo != null && isSignInMode()) {
            // Only sign-in mode shows the saved time and place here; a sign-out draft waits for
            // its own second fix.
            showTimeAndAddress(locationTimeSec, locationPointInfo.address);
        }
        if (mCustomerSid > 0L) {
            // The customer load also applies the saved reminder time once the customer is known.
            loadCustomerAsync(mCustomerSid);
        }
    }

    private void initWidthAndHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Used only to place the recording hint a fixed share of the way down the screen.
        screenHeight = dm.heightPixels;
    }

    private void startLocationByMode() {
        // Sign-in asks for a single fix and sign-out asks for continuous updates. Any other value
        // of locationTimes starts nothing.
        if (isSignInMode()) {
            startSingleLocation();
        } else if (draftSignoutEdited()) {
            startLocationUpdates(false);
        }
    }

    private void syncServerTime(final boolean adressToo) {
        // Fetches the server time for the fix that has just arrived. The time goes to
        // locationTimeSec in sign-in mode and to twiceLocationTimeSec in sign-out mode, and with
        // adressToo it is shown with that fix's address.
        LegWorkRepository.fetchServerTime(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The result is dropped once the activity is finishing.
                if (!isFinishing()) {
                    if (!info.error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Long timeSec = (Long) info.data;
                                // Null data leaves both times unchanged.
                                if (timeSec != null) {
                                    if (isSignInMode()) {
                                        locationTimeSec = timeSec;
                                    } else if (draftSignoutEdited()) {
                                        twiceLocationTimeSec = timeSec;
                                    }
                                    if (adressToo) {
                                        if (isSignInMode()) {
                                            showTimeAndAddress(timeSec.longValue(), locationPointInfo.address);
                                        } else if (draftSignoutEdited()) {
                                            showTimeAndAddress(timeSec.longValue(), locationTwoTimesSignout.address);
                                        }
                                    }
                                }
                            }
                        });
                    } else if (!hasStopped) {
                        // 获取失败且页面未停止时重试
                        LegWorkRepository.fetchServerTime(this);
                    }
                }
            }
        });
    }

    private void setLocation(LocationPointInfo info) {
        locationPointInfo = info;
    }

    private void showTimeAndAddress(long sec, String address) {
        // In sign-out mode the address argument is not used: the line shows the time spent between
        // the sign-in time and sec, in hours and minutes, with the digits colored. In sign-in mode
        // it shows sec formatted as MM-dd HH:mm followed by the address.
        if (draftSignoutEdited()) {
            StringBuilder builder = new StringBuilder("");
            // When either time is zero, the line is set to empty text.
            if (locationTimeSec > 0L && sec > 0L) {
                String prefix = getString(R.string.legwrk_time);
                builder.append(prefix);
                TimeUtils timeUtil = new TimeUtils();
                TimeUtils.TimeSpan trick = timeUtil.getTimeSpan(locationTimeSec, sec);
                timeUtil.adjust(trick);
                StringBuilder hourBuilder = new StringBuilder();
                if (trick.hours > 0) {
                    // Whole days are folded into hours, so a span of 1 day and 2 hours shows 26
                    // hours.
                    int h = trick.days * 24 + trick.hours;
                    builder.append(getString(R.string.legwrk_time_hour2, " ", "" + h));
                    hourBuilder.append(h);
                }
                StringBuilder minuteBuilder = new StringBuilder();
                if (trick.minutes > 0) {
                    builder.append(getString(R.string.legwrk_time_minute2, " ", "" + trick.minutes));
                    minuteBuilder.append(trick.minutes);
                }
                // 不足一分钟时按一分钟显示
                if (builder.length() == prefix.length()) {
                    builder.append(getString(R.string.legwrk_time_minute2, " ", "1"));
                    minuteBuilder.append(1);
                }
                SpannableString string = new SpannableString(builder);
                // Hours are found by their first occurrence and minutes by their last. With no
                // hours, hourBuilder is empty, indexOf returns 0 and that span has zero length.
                int start = builder.indexOf(hourBuilder.toString());
                int lastIndex = builder.lastIndexOf(minuteBuilder.toString());
                string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_dotting_color)), start, hourBuilder.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_dotting_color)), lastIndex, minuteBuilder.length() + lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvPosition.setText(string);
            } else {
                tvPosition.setText(builder.toString());
            }
            // Once the sign-out duration is shown, the position line is no longer clickable.
            tvPosition.setOnClickListener(null);
        } else if (isSignInMode()) {
            // Sign-in text is drawn in the link color; tapping it goes through onClick to the time
            // editor.
            tvPosition.setTextColor(getResources().getColor(R.color.public_link_text_color));
            tvPosition.setText(TimeUtils.formatTime(sec, "MM-dd HH:mm") + "   " + address);
        }
    }

    private void initViews() {
        if (mEditMode) {
            findViewById(R.id.rl_location_container).setVisibility(View.GONE);
            findViewById(R.id.view_act_as_block).setVisibility(View.VISIBLE);
            findViewById(R.id.view_place_holder).setVisibility(View.VISIBLE);
        }

        rootLayout = (KeyboardListenLinearLayout) findViewById(R.id.klll_root);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvLocationAgain = (TextView) findViewById(R.id.location_again);
        alertIcon = (ImageView) findViewById(R.id.img_alert);
        tinfCusVisited = (TextImageNormalForm) findViewById(R.id.tinf_cus_visited);
        rlStoreTips = (FormTips) findViewById(R.id.ft_custm_store_tips);
        rlCcsContainer = (RelativeLayout) findViewById(R.id.rl_ccs_container);
        buttonSaveDraft = (IsolatedFormButton) findViewById(R.id.ifb_save_or_delete_draft);

        etVisitedSummary = (EditText) findViewById(R.id.et_visited_summary);
        llVoiceTxtSwpRect = findViewById(R.id.voice_txt_switcher);
        tvVoiceTxtSwitcher = (TextView) findViewById(R.id.tv_voice_txt_switcher);
        tvVoiceTxtSwitcher.setTag(Boolean.valueOf(false));

        ivSloganLabel = (ImageView) findViewById(R.id.iv_edit_mode_label);
        flFragContainer = (FrameLayout) findViewById(R.id.fl_frag_container);
        flMask = (FrameLayout) findViewById(R.id.fl_mask);
        ivRecordTips = (TextView) findViewById(R.id.iv_record_tips);

        // 录音栏，播放和删除功能
        rlRecordPlayBar = (RecordEditBar) findViewById(R.id.rl_record_play_bar);
        rlRecordPlayBar.setVisibility(View.GONE);
        rlRecordPlayBar.setOperationTeller(this);

        // 图片框
        glPhotoContainer = (FlexiblePictureLayout) findViewById(R.id.gl_photo_container);
        // The layout and its controller are both capped at mPicCount.
        glPhotoContainer.setMaxCount(mPicCount);
        glPhotoContainer.setImageWorker(imageCache);
        picturePresenter = new PictureLayoutController(glPhotoContainer, mPicCount);
        picturePresenter.resetLayout();
        // 录音提示文案
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the recording hint at a fifth-ish of the screen height; for example, 1920 px
        // gives a top margin of 400 px.
        params.topMargin = (int) (screenHeight / 4.8);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        ivRecordTips.setLayoutParams(params);

        rlVoiceTxtSwitcherRect = (RelativeLayout) findViewById(R.id.rl_voice_txt_switch_rect);
        sv = (ScrollView) findViewById(R.id.sv);
        frag = (VoiceRecordFragment) getSupportFragmentManager().findFragmentById(R.id.frag_voice_record);
        // Recording length is not capped here.
        frag.setMaxRecordLength(Integer.MAX_VALUE);

        setupTitleBar();
        // Edits cannot change the customer, the location or the draft.
        if (mEditMode) {
            findViewById(R.id.ll_save_draft_wrapper).setVisibility(View.GONE);
            tinfCusVisited.setArrowVisible(false);
            tvPosition.setVisibility(View.GONE);
            tinfCusVisited.setVisibility(View.GONE);
            tinfCusVisited.setEnabled(false);
        }
        // Sign-out drafts keep the customer from the draft, so the picker is hidden.
        if (reUseDraft && draftSignoutEdited()) {
            tinfCusVisited.setVisibility(View.GONE);
        }
        if (fromCommunication) {
            tinfCusVisited.setEnabled(false);
            tinfCusVisited.setArrowVisible(false);
            tinfCusVisited.setVisibility(View.GONE);
            findViewById(R.id.ll_save_draft_wrapper).setVisibility(View.GONE);
        }
        // The reminder form is bound for every entry outside edit mode, and in edit mode only for
        // a sign-out that has a customer.
        if (!mEditMode || draftSignoutEdited() && mCustomerSid > 0L) {
            tinfNextRevisit = (TextImageNormalForm) findViewById(R.id.tinf_next_revisit);
            // Adds a top margin where the customer row above it is hidden.
            if (fromCommunication || draftSignoutEdited()) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tinfNextRevisit.getLayoutParams();
                param.topMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin_new);
                tinfNextRevisit.setLayoutParams(param);
            }

            scheduleHelper.bindTimeForm(tinfNextRevisit);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Lets the recording fragment refresh its state when focus changes, if it is attached.
        if (frag != null && frag.isAdded()) {
            frag.refreshState();
        }
    }

    private void setupTitleBar() {
        // The title is chosen in order: edit, then sign-out, then customer path, then new. The
        // left item is a cancel text and the right item a finish text; their taps reach onClick as
        // view_title_left and view_title_right.
        boolean isNewInSignout = draftSignoutEdited();
        titleBar = TitleBar.create(this, this, this, this, mEditMode ? R.string.customer_visit_edit_title2 : isNewInSignout ? R.string.legwrk_sign_out : fromCommunication ? R.string.add_legwrk : R.string.customer_visit_new_title, this, TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish);

        // A plain new entry has its title replaced by the "create" text followed by the app name.
        if (!mEditMode && !isNewInSignout && !fromCommunication) {
            String start = getString(R.string.create);
            titleBar.setCenterTextValue(start + AppCenterService.getAppName((short) 55));
        }
    }

    private void initHelpers() {
        // The downloader is needed only to fetch the stored voice note for playback in edit mode.
        if (mEditMode) {
            downloader = new FileDownloadService();
        }
        cph = new CameraPhotoHouse(this, imageCache, true);
    }

    private void startLocating() {
        startLocation();
    }

    final void stopLocating() {
        stopLocation();
    }

    /**
     * 显示拍照获取相册的dialog
     */
    private void showPhotoSourceDialog() {
        // Flags are reloaded first. Zero offers camera and gallery, a set 0x2 bit offers only the
        // camera, and any other value keeps both.
        loadPhotoOptions();
        PhotoSourceListener listener = new PhotoSourceListener();
        // The listener gets the same flags so it can map the chosen index to the items actually
        // shown.
        listener.cameraOptionFlags = cameraOptionFlags;
        int[] source = new int[]{R.string.camera, R.string.gallery};

        if (cameraOptionFlags == 0L) {
            source = new int[]{R.string.camera, R.string.gallery};
        } else if ((cameraOptionFlags & 0x2L) == 0x2L) {
            source = new int[]{R.string.camera};
        }
        new MoaSelectDialog(this, R.string.photo, source, listener, new MoaSelectDialog.SelectItem[0]).show();
    }

    private void loadPhotoOptions() {
        cameraOptionFlags = MoaApplication.getInstance2().getKvStore().getLong(CacheKeys.legworkPhotoConfigKey);
    }

    private void setListeners() {
        tvPosition.setOnClickListener(this);
        tvLocationAgain.setOnClickListener(this);
        glPhotoContainer.setOnPictureClicListener(this);
        tinfCusVisited.setOnClickListener(this);
        rlCcsContainer.setOnClickListener(this);
        buttonSaveDraft.setOnClickListener(this);
        tvVoiceTxtSwitcher.setOnClickListener(this);
        flMask.setOnClickListener(this);
        rlVoiceTxtSwitcherRect.setOnClickListener(this);
        sv.setOnTouchListener(this);
        rootLayout.setOnKeyboardStateChangedListener(new KeyboardListener.OnKeyboardStateListener() {
            @Override
            public void onStateChanged(int state) {
                // Keyboard state -3 is handled as the keyboard showing and -2 as it hiding; any
                // other state is ignored.
                switch (state) {
                    case -3:
                        onKeyboardShown();
                        break;
                    case -2:
                        onKeyboardHidden();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void onKeyboardShown() {
        // After 100 ms, and only in text mode, the voice switcher appears and the summary field
        // gets bottom padding equal to the toolbar height.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (competent == EditMode.TEXT) {
                    //键盘显示，显示切换语音的按钮区域
                    llVoiceTxtSwpRect.setVisibility(View.VISIBLE);
                    llVoiceTxtSwpRect.setEnabled(true);
                    //为免键盘出现时候文字遮挡切换语音按钮，做一个底部预留
                    if (mToolbarHeight <= 0) {
                        mToolbarHeight = getResources().getDimensionPixelSize(R.dimen.publish_toolbar_height);
                    }
                    etVisitedSummary.setPadding(0, 0, 0, mToolbarHeight);
                }
            }
        }, 100L);
    }

    private void onKeyboardHidden() {
        // After 100 ms, voice mode shows the recording panel. Text mode hides the switcher,
        // collapses the panel when the switch came from voice, and removes the padding.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (competent == EditMode.VOICE) {
                    //显示语音面板
                    flFragContainer.setVisibility(View.VISIBLE);
                } else if (competent == EditMode.TEXT) {
                    llVoiceTxtSwpRect.setVisibility(View.INVISIBLE);
                    llVoiceTxtSwpRect.setEnabled(false);
                    if (previousEditMode == EditMode.VOICE) {
                        //收起语音面板
                        flFragContainer.setVisibility(View.GONE);
                    }
                    etVisitedSummary.setPadding(0, 0, 0, 0);
                }
            }
        }, 100L);
    }

    private void openTimeEditor() {
        // Opens the place-and-time editor with request code 105, whose result handleLocationResult
        // reads. The third argument is true only for new entries. In sign-out mode it opens only
        // when the two fixes are at most LOCATION_LIMIT (500) apart, and it passes the sign-in
        // coordinates together with the sign-out time.
        if (isSignInMode()) {
            AppRouter.MiscIntents.startMapLegworkRefresh(this, locationTimeSec, !(reUseDraft || mEditMode), false, 105, getString(R.string.title_visit_place), locationPointInfo != null ? locationPointInfo.longitude : 0.0, locationPointInfo != null ? locationPointInfo.latitude : 0.0, locationPointInfo != null ? locationPointInfo.address : "");
        } else if (draftSignoutEdited() && mTwoTimesLocationDis <= LOCATION_LIMIT) {
            AppRouter.MiscIntents.startMapLegworkRefresh(this, twiceLocationTimeSec, !(reUseDraft || mEditMode), false, 105, getString(R.string.title_visit_place), locationPointInfo != null ? locationPointInfo.longitude : 0.0, locationPointInfo != null ? locationPointInfo.latitude : 0.0, locationPointInfo != null ? locationPointInfo.address : "");
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed while recording or while a touch is in progress. Otherwise
        // default handling applies, which for back leads to onBackPressed.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                if (recording || touching)
                    ret = true;
                else
                    ret = super.onKeyDown(keyCode, event);
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                onBackAction();
                break;
            case R.id.view_title_right:
                submitForm();
                break;
            case R.id.tv_position:
                // The editor opens only once the fix and time for the current mode are both known.
                if (isSignInMode() && hasLocation() && hasLocationTime() || draftSignoutEdited() && locationTwoTimesSignout != null && twiceLocationTimeSec > 0L) {
                    openTimeEditor();
                }
                break;
            case R.id.location_again:
                // The position line shows the "locating" text until a new fix arrives, and
                // validateBeforeSubmit refuses to submit while that text is shown.
                locating.set(true);
                tvPosition.setText(R.string.tip_locationing);
                tvLocationAgain.setVisibility(View.GONE);
                alertIcon.setVisibility(View.GONE);

                // The previous fix becomes a target with a radius of 500 before locating starts
                // again.
                if (locationPointInfo != null) {
                    BaseLocationActivity.SignInTarget target = new BaseLocationActivity.SignInTarget();
                    target.latitude = locationPointInfo.latitude;
                    target.longitude = locationPointInfo.longitude;
                    target.radius = 500;
                    setSignInTarget(target);
                }
                startLocating();
                startLocationByMode();
                break;
            case R.id.tinf_cus_visited:
                openCustomerPicker();
                break;
            case R.id.ifb_save_or_delete_draft:
                // The button stays disabled until saveDraft or confirmDeleteDraft enables it
                // again.
                v.setEnabled(false);
                saveDraft();
                break;
            // 编辑键盘切换
            case R.id.fl_mask:
                // Tapping the mask switches modes, except while recording.
                if (recording)
                    break;
                toggleVoiceText();
                break;
            case R.id.rl_voice_txt_switch_rect:
            case R.id.tv_voice_txt_switcher:
                if (recording || touching)
                    break;
                // Recording is switched off before the toggle; toggleVoiceText switches it back on
                // when it enters voice mode.
                frag.setRecordEnabled(false);
                toggleVoiceText();
                break;
            default:
                break;
        }
    }

    private void quitIfUnchanged() {
        // Exit path for edits: ask only if the text, the voice note or the pictures differ from
        // what was loaded.
        if (summaryChanged() || editedChanged() || picturesChanged()) {
            // 存在变更
            confirmDiscard();
        } else {
            finish();
        }
    }

    private void confirmQuitOnBack() {
        // Exit path for new entries: ask if anything was entered. Because && binds tighter, a
        // customer counts only outside the customer path, where the customer was preset.
        if (!fromCommunication && hasCustomerSelected() || hasSummaryText() || hasVoiceRecord() || hasPictures()) {
            confirmDiscard();
        } else {
            finish();
        }
    }

    private void saveAndExit() {
        // Exit path for drafts. Any change, including the customer or the reminder time, leads to
        // the discard dialog, which saves the draft again on "yes".
        if (customerChanged() || summaryChanged() || editedChanged() || picturesChanged() || isScheduleUnsaved()) {
            confirmDiscard();
        } else if (mRestoreComplete) {
            LegWork legwork = buildLegwork();
            legwork.dataType = LegWork.WorkType.DRAFT;
            legwork.locationTimes = locationTimes;
            LegWorkRepository.createDraft(legwork, new SimpleCallback() {
                @Override
                public void onResult(CallbackInfo<?> info) {
                    // Backs up the pictures and the recording before finishing so that the stored
                    // draft can find them later.
                    clearPictureCache(photoPocket);
                    copyRecordToFiles();
                    finish();
                }
            });
        } else {
            clearPictureCache(photoPocket);
            copyRecordToFiles();
            finish();
        }
    }

    private boolean customerChanged() {
        return mCustomerSid != origialCustomerSid;
    }

    private boolean summaryChanged() {
        // A missing baseline counts as empty. The field is trimmed first, so "abc " equals a
        // baseline of "abc".
        if (editedContentBeforeDraftEdit == null) {
            editedContentBeforeDraftEdit = "";
        }
        return !etVisitedSummary.getText().toString().trim().equals(editedContentBeforeDraftEdit);
    }

    private boolean recordChanged() {
        // Returns false when both paths are empty (null or "") or when the paths are equal. Any
        // other combination counts as a change.
        boolean ret = true;
        if (mRecordPath == null) {
            if (originalRecordPath == null || "".equals(originalRecordPath)) {
                ret = false;
            }
        } else if (mRecordPath.equals(originalRecordPath)) {
            ret = false;
        }
        return ret;
    }

    private boolean editedChanged() {
        // Outside edit mode only the local path matters. In edit mode, a cleared key with no
        // original key falls back to comparing the local paths, a cleared key whose original
        // existed counts as a deleted voice note, and equal keys mean no change.
        boolean ret = true;
        if (!mEditMode) {
            ret = recordChanged();
        } else if (mRemoteRecordKey == null) {
            if (remoteRecordFileKey == null || "".equals(remoteRecordFileKey)) {
                ret = recordChanged();
            }
        } else if (mRemoteRecordKey.equals(remoteRecordFileKey)) {
            ret = false;
        }
        return ret;
    }

    private boolean picturesChanged() {
        // Without a baseline, any picture counts as a change. With one, PictureList.equals
        // decides.
        boolean ret;
        if (originalPictureList == null) {
            if (photoPocket == null || photoPocket.pictures == null || photoPocket.pictures.size() == 0) {
                ret = false;
            } else {
                ret = true;
            }
        } else {
            if (originalPictureList.equals(photoPocket)) {
                ret = false;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    private boolean isScheduleUnsaved() {
        // True only when the helper exists and reports that the time differs from its backup.
        return scheduleHelper != null && scheduleHelper.isTimeChanged();
    }

    private void onBackAction() {
        // New entries use confirmQuitOnBack, drafts use saveAndExit, and edits use
        // quitIfUnchanged.
        if (!mEditMode) {
            if (!reUseDraft) {
                confirmQuitOnBack();
            } else {
                saveAndExit();
            }
        } else {
            quitIfUnchanged();
        }
    }

    private boolean canTakePhoto() {
        // The flags are reloaded so that a changed setting takes effect; validateBeforeSubmit uses
        // the result to require a picture.
        loadPhotoOptions();
        //值为1表示，要拍照
        return (cameraOptionFlags & 0x1L) == 0x1L;
    }

    /**
     * @return ==true 进行提交操作，否则不提交
     */
    private boolean validateBeforeSubmit() {
        boolean canSubmit = false;
        // Requires the sign-in fix and its time, and in sign-out mode also the second fix, while
        // the position line is not still showing the "locating" text. Each failed check shows a
        // toast, except for an invalid reminder time, which just returns false.
        if (hasLocation() && hasLocationTime() && (!draftSignoutEdited() || locationTwoTimesSignout != null) && !getString(R.string.tip_locationing).equals(tvPosition.getText())) {
            if (TextUtils.isEmpty(etVisitedSummary.getText().toString().trim()) && !hasVoiceRecord()) {
                showCenterToastById(R.string.please_enter_summary_or_voice);
            } else {
                // Sign-out drafts (reUseDraft with locationTimes 1) are exempt. A new entry is
                // asked to pick a customer; the customer and edit paths are told that loading
                // failed.
                if (isCustomerForceEnable && !mInfiniteRunning) {
                    if (!mIsCustomerLoading && (mCustomerSid <= 0L || mTargetCustomer == null) && (!reUseDraft || locationTimes != 1)) {
                        if (!fromCommunication && !mEditMode) {
                            showCenterToastById(R.string.please_select_customer);
                            return canSubmit;
                        }
                        showCenterToastById(R.string.custm_load_failed_prompt);
                        return canSubmit;
                    }
                } else if (!mIsCustomerLoading && (mCustomerSid <= 0L || mTargetCustomer == null) && fromCommunication) {
                    showCenterToastById(R.string.custm_load_failed_prompt);
                    return canSubmit;
                }
                // When flag 0x1 is set, at least one picture is needed. After that the reminder
                // time must be valid if one was set, and edit mode skips that check.
                if (canTakePhoto() && (photoPocket == null || photoPocket.size() == 0)) {
                    showCenterToastById(R.string.please_select_pic);
                } else if (mEditMode || !scheduleHelper.hasTime() || scheduleHelper.isTimeValid()) {
                    canSubmit = true;
                }
            }
        } else {
            showCenterToastById(R.string.please_wait_while_locating);
        }
        return canSubmit;
    }

    private boolean hasCustomer() {
        // True only when the loaded customer already has a position.
        return mTargetCustomer != null && mTargetCustomer.position != null;
    }

    /**
     * 客户没有地址，提示存入客户地址
     */
    private void showSaveAddressDialog() {
        // Both answers go on to submit. "Yes" first stores the sign-in location as the customer's
        // position and ignores the result of that update.
        MoaAlertDialog dialog = new MoaAlertDialog.Builder(this).setMessage(getString(R.string.save_visit_position_as_customer_address)).setPositiveText(getString(R.string.yes)).setNegativeText(getString(R.string.no)).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTargetCustomer.position = new MapPosition(locationPointInfo.latitude, locationPointInfo.longitude, locationPointInfo.address);
                CustomerService.updateCustomer(mTargetCustomer, "", new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                    }
                });
                confirmScheduleThenSubmit();
            }
        }).setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmScheduleThenSubmit();
            }
        }).create();
        // Dismissing the dialog in any way enables the submit button again through onDismiss.
        dialog.setOnDismissListener(this);
        dialog.showDialog();
    }

    private void submitLegwork() {
        MapPosition loc = null;
        LegWork legwork = buildLegwork();
        // For drafts the untreated counts are refreshed before creating the record.
        clearLegworkCache();
        // The customer and sign-out paths create the record directly behind a progress dialog and
        // just finish on success.
        if (fromCommunication || mIsSignOut) {
            showProgress(R.string.submitting);

            // loc stays null, so with no loaded customer a null position is passed.
            LegWorkRepository.createLegworkDirectly(legwork, mTargetCustomer != null ? mTargetCustomer.position : loc, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (!isFinishing() && !isActivityDestroyed()) {
                        dismissLoadingSafely();
                        if (info.error) {
                            new ErrorMessages().showError(NewLegworkActivity.this, info.errorCode);
                            // Enables submit again so that the user can retry.
                            titleBar.enableRightItem(0);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Plain entries go through createLegwork. On success the list screen is brought
            // forward with CLEAR_TOP and SINGLE_TOP, with the created record handed over through
            // setPendingLegwork and its id as an extra.
            LegWorkRepository.createLegwork(legwork, mTargetCustomer != null ? mTargetCustomer.position : loc, new Callback() {
                @Override
                public <T> void deliver(final CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!info.error) {
                                if (!fromCommunication) {
                                    LegWork created = (LegWork) info.data;
                                    Intent intent = new Intent(NewLegworkActivity.this, LegWrkMainListActivity.class);
                                    LegWrkMainListActivity.setPendingLegwork(LegWorkVo.Factory.convert(created));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("extra_legwrk_id", created.id);
                                    startActivity(intent);
                                }
                                finish();
                                if (!fromCommunication) {
                                    // The auto-save store is cleared only after a successful
                                    // create, so a failed submit leaves it in place.
                                    if (autoSave == null) {
                                        autoSave = AutoSave.create(NewLegworkActivity.this, "" + mDraftId);
                                    }
                                    autoSave.clear();
                                }
                            } else {
                                titleBar.enableRightItem(0);
                                new ErrorMessages().showError(NewLegworkActivity.this, info.errorCode);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A chosen schedule time must be saved first, and the legwork is submitted only if that
     * succeeds. On failure the error is shown and the title button is enabled again.
     */
    private void confirmScheduleThenSubmit() {
        // Edit mode, or no reminder time, skips the reminder save.
        if (mEditMode || !scheduleHelper.hasTime()) {
            submitLegwork();
            return;
        }

        scheduleHelper.submit(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                if (!info.error) {
                    submitLegwork();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleBar.enableRightItem(0);
                            new ErrorMessages().showError(NewLegworkActivity.this, info.errorCode);
                        }
                    });
                }
            }
        });
    }

    private void clearLegworkCache() {
        // Only drafts refresh the untreated counts.
        if (reUseDraft) {
            LegWorkUntreatRefresher.refreshUntreatCounts();
        }
    }

    private void submitForm() {
        // While a deferred submit is pending, further taps are ignored, and invalid forms stop
        // here.
        if (mContinuedSubmit || !validateBeforeSubmit()) {
            return;
        }

        if (mIsCustomerLoading) {
            // 客户仍在加载，加载完成后继续提交
            mContinuedSubmit = true;
            titleBar.disableLeftItem(0);
        } else {
            // Blocks repeated taps. Error callbacks and dialog dismissal enable the button again.
            titleBar.disableRightItem(0);
            if (!mEditMode) {
                continueSubmitAfterLocation();
            } else {
                submitEdit();
            }
        }
    }

    public void submitEdit() {
        // Sends the loaded record, merged by prepareEditedLegwork with the current text, voice and
        // pictures. On success it returns RESULT_OK to the caller.
        showProgress(R.string.submitting);
        LegWorkRepository.updateLegWork(prepareEditedLegwork(data), new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingSafely();
                        if (info.error) {
                            new ErrorMessages().showError(NewLegworkActivity.this, info.errorCode);
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        });
    }

    private void continueSubmitAfterLocation() {
        // Runs the confirmation chain: first a warning when the two fixes are more than
        // LOCATION_LIMIT apart, otherwise an offer to store the address for a customer with no
        // position, and then the reminder save followed by submission. After the distance warning
        // the address offer is skipped.
        if (draftSignoutEdited() && mTwoTimesLocationDis > LOCATION_LIMIT) {
            showTwiceLocationWarning();
        } else if (mTargetCustomer != null && !hasCustomer()) {
            // 客户没有地址，弹出对话框保存客户地址
            showSaveAddressDialog();
        } else {
            confirmScheduleThenSubmit();
        }
    }

    /**
     * 两次定位距离超过限制时弹出
     */
    private void showTwiceLocationWarning() {
        // Under 1000 m the distance is shown in whole metres and above that in kilometres with one
        // decimal; for example, 750.4 gives "750" and 1500 gives "1.5". Only "yes" continues; "no"
        // just dismisses, and submit is enabled again.
        MoaAlertDialog dialog = new MoaAlertDialog.Builder(this).setMessage(mTwoTimesLocationDis < 1000.0 ? getString(R.string.wrkleg_signout_exception, String.format("%.0f", mTwoTimesLocationDis)) : getString(R.string.location_two_times_sign_out_exception2, String.format("%.1f", mTwoTimesLocationDis / 1000.0))).setPositiveText(getString(R.string.yes)).setNegativeText(getString(R.string.no)).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmScheduleThenSubmit();
            }
        }).create();
        dialog.setOnDismissListener(this);
        dialog.showDialog();
    }

    /**
     * 异步加载客户信息
     */
    private void loadCustomerAsync(final long customerSid) {
        if (customerSid > 0L) {
            // The flag is set before the thread starts, so a submit tapped during the read is
            // deferred.
            mIsCustomerLoading = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Reads from the local database off the main thread; all view changes go
                        // back through runOnUiThread.
                        final Customer loaded = new CustomerDaoImpl().findById(customerSid);
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    titleBar.enableLeftItem(0);
                                    // When no customer is found, a new entry only gets a toast.
                                    // The customer and edit paths show a dialog whose button
                                    // closes the screen, and any deferred submit is cancelled.
                                    if (loaded == null) {
                                        if (!fromCommunication && !mEditMode) {
                                            showToastById(R.string.customer_not_visible_or_not_exist);
                                            mIsCustomerLoading = false;
                                        } else {
                                            mIsCustomerLoading = false;
                                            mContinuedSubmit = false;
                                            new MoaAlertDialog.Builder(NewLegworkActivity.this, MoaAlertDialog.AlertButtonStyle.ONE).setMessage(getString(R.string.custm_load_failed_prompt)).setPositiveListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            }).show();
                                        }
                                    } else {
                                        mTargetCustomer = loaded;
                                        // The sid is taken again from the loaded record, and the
                                        // reminder helper gets the customer before any restored
                                        // time is applied.
                                        tinfCusVisited.setValue(mTargetCustomer.name);
                                        mCustomerSid = mTargetCustomer.serverId;
                                        mIsCustomerLoading = false;
                                        if (!mEditMode) {
                                            scheduleHelper.setCustomerSid(mCustomerSid);
                                            if (scheduleTimeSec != null) {
                                                scheduleHelper.setTime(scheduleTimeSec.longValue());
                                            }
                                        }
                                        // Resumes a submit that was deferred while the customer
                                        // loaded; edit mode goes to submitEdit and other modes to
                                        // the confirmation chain.
                                        if (mContinuedSubmit) {
                                            if (mEditMode) {
                                                submitEdit();
                                            } else {
                                                continueSubmitAfterLocation();
                                            }
                                            mContinuedSubmit = false;
                                        }
                                    }
                                }
                            });
                        }
                    } catch (SQLException e1) {
                        // On a database error the left item is enabled again, and the
                        // deferred-submit flag stays as it was.
                        e1.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleBar.enableLeftItem(0);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    private void applyLegwork(LegWork legwork) {
        // Copies a stored record or draft into the form and sets the customer baseline. The
        // sign-out fix is rebuilt only in edit mode for sign-out records; a missing sign-out
        // position leaves an empty point and is logged.
        mLegworkId = legwork.id;
        locationTimeSec = legwork.lwtime;
        mCustomerSid = origialCustomerSid = legwork.customerId;
        loadCustomerAsync(mCustomerSid);
        locationPointInfo = new LocationPointInfo();
        locationPointInfo.latitude = legwork.position.lat;
        locationPointInfo.longitude = legwork.position.lon;
        locationPointInfo.address = legwork.position.mapaddr;
        if (mEditMode && draftSignoutEdited()) {
            twiceLocationTimeSec = legwork.signOutTime;
            locationTwoTimesSignout = new LocationPointInfo();
            if (legwork.signOutPosition != null) {
                locationTwoTimesSignout.latitude = legwork.signOutPosition.lat;
                locationTwoTimesSignout.longitude = legwork.signOutPosition.lon;
                locationTwoTimesSignout.address = legwork.signOutPosition.mapaddr;
            } else {
                AppLogger.info("NewLegworkActivity", " two time locaiton , signout point is null");
            }
        }

        RichAttachment attach = null;
        if (legwork.attachments != null && legwork.attachments.size() > 0) {
            boolean hasVoice = false;
            // Attachments are handled in list order. Once a voice note has been seen, later text
            // attachments are skipped; text that comes before the voice note is still restored.
            for (int i = 0; i < legwork.attachments.size(); i++) {
                attach = legwork.attachments.get(i);

                if ("picture".equals(attach.typeInfo)) {
                    boolean has = restorePicture(attach, reUseDraft);
                    // Only drafts check local files, so lost flags are raised only for drafts.
                    if (reUseDraft && !has) {
                        pictureLost = true;
                    }
                } else if ("voice".equals(attach.typeInfo)) {
                    boolean has = restoreVoice(attach, reUseDraft);
                    if (reUseDraft && !has) {
                        voiceLost = true;
                    }
                    hasVoice = true;
                } else if ("text".equals(attach.typeInfo) && !hasVoice) {
                    restoreText(attach);
                }
            }

            if (pictureLost || voiceLost) {
                new MoaAlertDialog.Builder(NewLegworkActivity.this, MoaAlertDialog.AlertButtonStyle.ONE).setMessage(getString(R.string.legwrk_draft_attach_missed, pictureLost ? getString(R.string.image_single) : "", pictureLost && voiceLost ? getString(R.string.and) : "", voiceLost ? getString(R.string.notify_voice) : "")).show();
            }
        }
        // The stored reminder time is also backed up, so isTimeChanged reports only changes made
        // after loading.
        if (scheduleHelper != null && legwork.scheduleTime != null) {
            scheduleHelper.setTime(legwork.scheduleTime.longValue());
            scheduleHelper.backupTime();
        }
    }

    private boolean restorePicture(RichAttachment attach, boolean checkKey) {
        // Parses the picture JSON and adds the picture to the layout, the baseline list and
        // photoPocket. With checkKey, a draft picture needs a file path and must be placed in the
        // image cache, or it is skipped and false is returned.
        if (gson4 == null) {
            gson4 = new Gson();
        }
        byte[] value = attach.getValue();
        ImJsonParser.ImPictureOrFile picInfo = gson4.fromJson(new String(value), ImJsonParser.ImPictureOrFile.class);
        if (checkKey) {
            if (attach.filePath == null) {
                return false;
            }
            if (!imageCache.ensureInCache(PictureInfo.newImageSmall(picInfo.toString(), false))) {
                return false;
            }
        }

        if (originalPictureList == null) {
            originalPictureList = new PictureList();
        }
        if (photoPocket == null) {
            photoPocket = new PictureList();
        }
        PictureList pictureList = new PictureList();
        pictureList.pictures = new ArrayList<>();
        TransTypeJsonParser.TransTypePicture rp = new TransTypeJsonParser.TransTypePicture();
        pictureList.pictures.add(rp);

        rp.setHeight(picInfo.getHeight());
        rp.setWidth(picInfo.getWidth());
        rp.setSize(attach.size);
        rp.setFileKey(picInfo.getFileKey());
        rp.setCachedPath(attach.filePath);
        rp.watermark = picInfo.watermark;
        // The attachment's hash code is set to the file key, which is how prepareEditedLegwork
        // matches stored picture attachments to the pictures left on screen.
        attach.setHashCode(picInfo.getFileKey());
        picturePresenter.addPictureMaybeWatermarked(picInfo, true);
        originalPictureList.addAll(pictureList);
        photoPocket.addAll(pictureList);

        return true;
    }

    /**
     * @param needCheck 是否需要检查语音本地文件
     */
    private boolean restoreVoice(RichAttachment attach, boolean needCheck) {
        if (gson4 == null) {
            gson4 = new Gson();
        }
        String checkKey = attach.getFilePath();
        // The path is recorded as both current and original before any checks, and the needCheck
        // step then tries the private backup when the file is missing.
        originalRecordPath = checkKey;
        mRecordPath = checkKey;
        if (needCheck) {
            if (checkKey == null) {
                return false;
            }
            if (!new File(checkKey).exists()) {
                downloadIfLost(checkKey);
                if (!new File(checkKey).exists()) {
                    return false;
                }
            }
        }

        ImJsonParser.ImVoiceOrMedia voice = gson4.fromJson(new String(attach.value), ImJsonParser.ImVoiceOrMedia.class);
        mRecordLength = voice.getLength();

        // Both key fields get the stored key, so editedChanged sees no change until the voice note
        // is deleted.
        remoteRecordFileKey = mRemoteRecordKey = voice.getFileKey();
        competent = EditMode.VOICE;
        etVisitedSummary.setVisibility(View.GONE);
        rlRecordPlayBar.setVisibility(View.VISIBLE);
        rlRecordPlayBar.setRecordLenth(mRecordLength + "\"");
        return true;
    }

    private void restoreText(RichAttachment attach) {
        if (gson4 == null) {
            gson4 = new Gson();
        }
        // Null text leaves the field and the baseline unchanged.
        if (attach.value != null) {
            ImJsonParser.ImText text = gson4.fromJson(new String(attach.value), ImJsonParser.ImText.class);
            etVisitedSummary.setText(text.getText());
            etVisitedSummary.setSelection(etVisitedSummary.getText().toString().length());
            editedContentBeforeDraftEdit = text.getText();
        }
    }

    private LegWork prepareEditedLegwork(LegWork lw) {
        /** 文本处理，目前限制文本仅有一条生效 */
        ListIterator<RichAttachment> ite = null;

        // Removes only the first text attachment; a fresh one is added below.
        if (lw.attachments != null) {
            ite = lw.attachments.listIterator();
            while ((ite.hasNext())) {
                RichAttachment attach = ite.next();
                if ("text".equals(attach.typeInfo)) {
                    ite.remove();
                    break;
                }
            }
        }

        /** 语音优先*/
        if (TextUtils.isEmpty(mRecordPath) && (!TextUtils.isEmpty(mRemoteRecordKey) || TextUtils.isEmpty(remoteRecordFileKey))) {
            // No local recording, and either the stored voice note is kept or none ever existed,
            // so the current text is added and any stored voice attachment stays.
            lw.attachments.add(buildTextAttachment());
        } else {
            // Otherwise a local recording exists or the stored voice note was deleted: every voice
            // attachment is removed, then a new voice attachment is added for a local file, or
            // text if there is none. For example, deleting the stored voice note clears
            // mRemoteRecordKey while remoteRecordFileKey still holds the key, so it is replaced by
            // text.
            if (lw.attachments != null) {
                ite = lw.attachments.listIterator();
                while ((ite.hasNext())) {
                    RichAttachment attach = ite.next();
                    if ("voice".equals(attach.typeInfo)) {
                        ite.remove();
                    }
                }
            } else {
                lw.attachments = new ArrayList<>();
            }

            if (!TextUtils.isEmpty(mRecordPath)) {
                lw.attachments.add(buildVoiceAttachment());
            } else {
                lw.attachments.add(buildTextAttachment());
            }
        }

        // Stored picture attachments are matched to on-screen pictures by file key. A match
        // removes that picture from photoPocket so it is not built again, and a stored picture
        // with no match is removed as deleted. Whatever is left in photoPocket is then added as
        // new attachments.
        if (photoPocket != null && photoPocket.pictures != null && photoPocket.pictures.size() > 0) {
            if (lw.attachments != null) {
                ite = lw.attachments.listIterator();
                while ((ite.hasNext())) {
                    RichAttachment attach = ite.next();
                    if ("picture".equals(attach.typeInfo)) {
                        boolean has = false;
                        ListIterator<TransTypeJsonParser.TransTypePicture> pic = photoPocket.pictures.listIterator();

                        while (pic.hasNext()) {
                            TransTypeJsonParser.TransTypePicture picInfo = pic.next();
                            if (picInfo.getFileKey().equals(attach.getHashCode())) {
                                pic.remove();
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            ite.remove();
                        }
                    }
                }
            } else {
                lw.attachments = new ArrayList<>();
            }
            lw.attachments.addAll(buildPictureAttachments());
        } else {
            // With no pictures left, every stored picture attachment is removed.
            ite = lw.attachments.listIterator();
            while ((ite.hasNext())) {
                RichAttachment attach = ite.next();
                if ("picture".equals(attach.typeInfo)) {
                    ite.remove();
                }
            }
        }

        return lw;
    }

    private LegWork buildLegwork() {
        // Builds a fresh record from the current state. Pictures come first, then either the voice
        // note or the text, never both.
        LegWork legwork = new LegWork();
        // The id is set only when it is known, so a draft is rewritten in place.
        if (mLegworkId > 0) {
            legwork.id = mLegworkId;
        }
        legwork.createdBy = String.valueOf(AppSession.getUserId());
        legwork.lwtime = locationTimeSec;
        if (locationPointInfo != null) {
            legwork.position = new MapPosition(locationPointInfo.latitude, locationPointInfo.longitude, locationPointInfo.address);
        } else {
            AppLogger.info("NewLegworkActivity", "mLocation is null");
        }
        if (draftSignoutEdited()) {
            legwork.signOutTime = twiceLocationTimeSec;
            // A sign-out with no fetched time uses the session's server time.
            if (legwork.signOutTime == 0L) {
                legwork.signOutTime = AppSession.getServerTime();
            }
            if (locationTwoTimesSignout != null) {
                legwork.signOutPosition = new MapPosition(locationTwoTimesSignout.latitude, locationTwoTimesSignout.longitude, locationTwoTimesSignout.address);
            } else {
                AppLogger.info("NewLegworkActivity", "locationTwoTimesSignout is null");
            }
        }
        legwork.attachments = new ArrayList<>();

        //图片附件
        legwork.attachments.addAll(buildPictureAttachments());

        // A voice attachment is used whenever there is a recording; when the file cannot be read,
        // no summary attachment is added at all.
        if (hasVoiceRecord()) {
            RichAttachment attach = buildVoiceAttachment();
            if (attach != null) {
                legwork.attachments.add(attach);
            }
        } else {
            RichAttachment attach = buildTextAttachment();
            if (attach != null) {
                legwork.attachments.add(attach);
            }
        }
        legwork.customerId = mCustomerSid;
        legwork.dataType = LegWork.WorkType.NORMAL;
        if (scheduleHelper != null && scheduleHelper.hasTime()) {
            legwork.scheduleTime = scheduleHelper.getSelectedTime();
        }
        return legwork;
    }

    private RichAttachment buildTextAttachment() {
        // Wraps the trimmed summary in the IM text JSON and stores its bytes as a TXT attachment
        // tagged "text".
        RichAttachment attach = null;
        if (gson4 == null) {
            gson4 = new Gson();
        }
        ImJsonParser.ImText text = new ImJsonParser.ImText();
        text.setText(etVisitedSummary.getText().toString().trim());
        String json = gson4.toJson(text);
        attach = new RichAttachment(0L, "txt", RichAttachment.RichAttachmentType.TXT, 0L, json.getBytes(), "", "");
        attach.typeInfo = "text";
        return attach;
    }

    private RichAttachment buildVoiceAttachment() {
        // Returns null when there is no usable recording or the file cannot be read. The file key
        // is a hash of the file's bytes, and the length is the stored seconds cast to int.
        RichAttachment attach = null;
        if (gson4 == null) {
            gson4 = new Gson();
        }
        if (hasVoiceRecord()) {
            // 声音文件
            File file = new File(mRecordPath);
            if (file.exists()) {
                byte[] audio = FileUtils2.readBytes(file);
                if (audio != null) {
                    String fileHash = new MOA_JNI().getStreamHash(audio);
                    ImJsonParser.ImVoiceOrMedia voiceInfo = new ImJsonParser.ImVoiceOrMedia();
                    voiceInfo.setSize(file.length());
                    voiceInfo.setFileKey(fileHash);
                    voiceInfo.setLength((int) mRecordLength);
                    String json = gson4.toJson(voiceInfo);

                    attach = new RichAttachment(0L, file.getName(), RichAttachment.RichAttachmentType.FILE, file.length(), json.getBytes(), fileHash, mRecordPath);
                    attach.typeInfo = "voice";
                    attach.filePath = mRecordPath;
                }
            }
        }

        return attach;
    }

    private List<RichAttachment> buildPictureAttachments() {
        // One FILE attachment tagged "picture" per picture, holding JSON that includes the
        // watermark, with the cached path as the file path.
        if (gson4 == null) {
            gson4 = new Gson();
        }
        List<RichAttachment> pics = new ArrayList<>();
        if (hasPictures()) {
            for (TransTypeJsonParser.TransTypePicture ps : photoPocket.pictures) {
                String json = AttachmentConverter.toPictureWithWatermark(ps).toStringWithWatermark();
                RichAttachment attach = new RichAttachment(0L, ps.getName(), RichAttachment.RichAttachmentType.FILE, ps.getSize(), json.getBytes(), ps.getFileKey(), null);
                attach.typeInfo = "picture";
                attach.filePath = ps.getCachedPath();
                pics.add(attach);
            }
        }

        return pics;
    }

    private void toggleVoiceText() {
        // The current mode is stored first so that onKeyboardHidden can tell where the switch came
        // from. Text to voice shows the mask and hides the keyboard, and the hidden-keyboard
        // handler then shows the panel. Voice to text slides the panel away and then opens the
        // keyboard.
        previousEditMode = competent;
        if (competent == EditMode.TEXT) {
            competent = EditMode.VOICE;
            frag.setRecordEnabled(true);
            tvVoiceTxtSwitcher.setText(R.string.enter_text);
            ivSloganLabel.setImageResource(R.drawable.text_label);
            flMask.setVisibility(View.VISIBLE);
            KeyboardUtils2.hideKeyboard(this);
        } else if (competent == EditMode.VOICE) {
            competent = EditMode.TEXT;
            animateVoicePanel(new Runnable() {
                @Override
                public void run() {
                    flFragContainer.setVisibility(View.GONE);
                    KeyboardUtils2.showKeyboard(NewLegworkActivity.this, etVisitedSummary);
                }
            });
        }
    }

    private void animateVoicePanel(final Runnable off) {
        // Slides the voice panel down by its own height over 200 ms. Because fillAfter is false,
        // the view snaps back at the end, so the caller's runnable has to hide it.
        int delta = this.flFragContainer.getHeight();

        // 语音面板下滑动画
        TranslateAnimation animator = new TranslateAnimation(0.0F, 0.0F, 0.0F, delta);
        animator.setInterpolator(new LinearInterpolator());
        animator.setFillAfter(false);
        animator.setRepeatCount(0);
        animator.setDuration(200L);
        animator.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Resets the switcher text and icon and hides the mask as soon as the slide
                // begins.
                tvVoiceTxtSwitcher.setText(R.string.record_voice);
                ivSloganLabel.setImageResource(R.drawable.voice_label);
                llVoiceTxtSwpRect.setVisibility(View.INVISIBLE);
                llVoiceTxtSwpRect.setEnabled(false);
                flMask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (off != null) {
                    off.run();
                }
            }
        });
        this.flFragContainer.startAnimation(animator);
    }

    private boolean hasCustomerSelected() {
        return mCustomerSid > 0L && mTargetCustomer != null;
    }

    private boolean hasSummaryText() {
        return !TextUtils.isEmpty(etVisitedSummary.getText());
    }

    private boolean hasPictures() {
        return photoPocket != null && photoPocket.size() > 0;
    }

    private boolean hasVoiceRecord() {
        // Outside edit mode the local file must exist. In edit mode either a stored key or a local
        // path is enough.
        boolean ret = false;
        if (!mEditMode) {
            if (!TextUtils.isEmpty(mRecordPath)) {
                ret = new File(mRecordPath).exists();
            }
        } else if (!TextUtils.isEmpty(mRemoteRecordKey) || !TextUtils.isEmpty(mRecordPath)) {
            ret = true;
        }
        return ret;
    }

    private void confirmDiscard() {
        // The message depends on mode: new entry, sign-in draft, sign-out draft or edit. "Yes"
        // saves a draft again and finishes only if that succeeds, deletes the local recording and
        // cached picture files for a new entry, or just finishes an edit.
        MoaAlertDialog.Builder tipBuilder = new MoaAlertDialog.Builder(this);
        if (!mEditMode) {
            if (!reUseDraft) {
                tipBuilder.setMessage(getString(R.string.cancel_new));
            } else if (isSignInMode()) {
                tipBuilder.setMessage(getString(R.string.quit_edit_draft));
            } else {
                tipBuilder.setMessage(getString(R.string.quit_edit_signout));
            }
        } else {
            tipBuilder.setMessage(getString(R.string.quit_modify));
        }
        tipBuilder.setPositiveText(getString(R.string.yes)).setNegativeText(getString(R.string.no)).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap once the activity is already finishing.
                if (!isFinishing()) {
                    if (!mEditMode) {
                        if (reUseDraft) {
                            LegWork legwork = buildLegwork();
                            legwork.locationTimes = locationTimes;
                            legwork.dataType = LegWork.WorkType.DRAFT;
                            LegWorkRepository.createDraft(legwork, new SimpleCallback() {
                                @Override
                                public void onResult(CallbackInfo<?> info) {
                                    if (!info.error) {
                                        finish();
                                    } else {
                                        new ErrorMessages().showError(NewLegworkActivity.this, info.errorCode);
                                    }
                                }
                            });
                        } else {
                            if (mRecordPath != null) {
                                File file = new File(mRecordPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            if (photoPocket != null) {
                                photoPocket.deleteCachedFiles();
                            }
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        });
        tipBuilder.show();
    }

    private boolean hasLocation() {
        return locationPointInfo != null;
    }

    private boolean hasLocationTime() {
        return locationTimeSec > 0L;
    }

    private void openCustomerPicker() {
        // Opens the customer list with request code 103, passing the current fix when there is one
        // and the current customer so it can be marked.
        boolean hasPosi = locationPointInfo != null;
        MapPosition position = hasPosi ? new MapPosition(locationPointInfo.latitude, locationPointInfo.longitude, locationPointInfo.address) : null;
        AppRouter.CustomerIntents.startCustomerListSelect(this, NewLegworkActivity.class, hasPosi, position, false, false, mCustomerSid, 103);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.onActivityFinish(this);
        if (customerTask != null && !customerTask.isCancelled()) {
            customerTask.cancel(true);
            customerTask = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Accepts a customer sid delivered by a new intent. Zero or an absent extra leaves the
        // current customer unchanged.
        if (intent != null && intent.hasExtra("extra_customer_sid_selected")) {
            long customerSid = intent.getLongExtra("extra_customer_sid_selected", 0L);
            if (customerSid > 0L) {
                mCustomerSid = customerSid;
                loadCustomerAsync(customerSid);
            }
        }
    }

    private void preProcessIntenData() {
        // Reads the mode flags that the rest of creation depends on.
        Intent intent = getIntent();
        // 针对草稿箱签到编辑
        mDraftId = intent.getIntExtra("extra_legwork_draft_id", 0);
        // A positive draft id marks a draft. locationTimes comes from the intent (0 for sign-in, 1
        // for sign-out) and is 0 when the extra is missing.
        if (mDraftId > 0) {
            reUseDraft = true;
            int locationSec = intent.getIntExtra("extra_location_times", -1);
            if (locationSec > -1) {
                locationTimes = locationSec;
            } else {
                locationTimes = 0;
            }
        }

        // 签退模式
        mIsSignOut = intent.getBooleanExtra("extra_legwork_signout", false);

        mCustomerSid = intent.getLongExtra("key_customer", 0L);

        // A customer id without the sign-out flag switches on the customer path.
        if (mCustomerSid > 0L && !mIsSignOut) {
            fromCommunication = true;
        }

        // 编辑模式
        mEditMode = intent.getBooleanExtra("extra_edit_state", false);
        // In edit mode the customer-path flag is taken from its own extra, replacing the value
        // derived above.
        if (mEditMode) {
            editLegworkSid = intent.getLongExtra("extra_legwrk_sid_to_edit", 0L);
            // Returns before the transition extra is read. The rest of onCreate still runs, and
            // setupData then reads with a zero id.
            if (editLegworkSid <= 0L) {
                showCenterToastById(R.string.legwork_not_exist);
                return;
            }

            fromCommunication = intent.getBooleanExtra("extra_from_communication", false);
        }

        // Applies the entry transition only when the caller asks for it.
        if (intent.getBooleanExtra("extra_anim", false)) {
            ActivityUtils.applyTransition(this);
        }
    }

    private void setupData() {
        // The customer path only loads the customer. Other new entries first try auto-save, and
        // drafts fall back to the database when no auto-save exists.
        if (!mEditMode) {
            if (fromCommunication) {
                loadCustomerAsync(mCustomerSid);
            } else {
                mRestoreComplete = doRestore();
                // Sign-in drafts turn the save button into a delete button and restore either from
                // auto-save or from the stored draft.
                if (reUseDraft && isSignInMode()) {
                    findViewById(R.id.tv_save_draft_tips).setVisibility(View.GONE);
                    buttonSaveDraft.setText(R.string.delete_draft);
                    buttonSaveDraft.setTextColor(getResources().getColor(R.color.form_delete));
                    buttonSaveDraft.setTextGravity(Gravity.CENTER);
                    if (!mRestoreComplete) {
                        loadDraftAsync(mDraftId);
                    } else {
                        restoreForm();
                    }
                } else {
                    // Sign-out drafts get the same button change. The stored draft is loaded only
                    // when there was no auto-save, and restoreForm then runs for any auto-saved
                    // state.
                    if (reUseDraft && draftSignoutEdited()) {
                        findViewById(R.id.tv_save_draft_tips).setVisibility(View.GONE);
                        buttonSaveDraft.setText(R.string.legwrk_del);
                        buttonSaveDraft.setTextColor(getResources().getColor(R.color.form_delete));
                        buttonSaveDraft.setTextGravity(Gravity.CENTER);
                        if (!mRestoreComplete) {
                            loadDraftAsync(mDraftId);
                        }
                    }
                    if (mRestoreComplete) {
                        restoreForm();
                    }
                }
            }
        } else {
            // Edit mode reads the record by server id on a worker thread and applies it on the UI
            // thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        data = new LegWorkDao().queryByServerId(editLegworkSid);
                        if (data == null) {
                            showCenterToastById(R.string.legwork_not_exist);
                            finish();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Applies the record, shows its sign-in time and address, and
                                    // opens the keyboard.
                                    applyLegwork(data);
                                    showTimeAndAddress(data.lwtime, data.position.mapaddr);
                                    showEditTextForeShow();
                                }
                            });
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        showCenterToastById(R.string.legwork_fail_to_read);
                    }
                }
            }.start();
        }
    }

    private void loadDraftAsync(final int draftSid) {
        // Loads a draft by local id on a worker thread. A missing draft closes the screen with a
        // mode-specific toast, and a draft with no position closes it once the dialog is
        // confirmed.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    final LegWork draft = new LegWorkDao().queryById(draftSid);
                    if (draft == null) {
                        if (isSignInMode()) {
                            showCenterToastById(R.string.legwork_draft_not_exist);
                        } else {
                            showCenterToastById(R.string.signin_legwork_not_exist);
                        }
                        finish();
                    } else if (draft.position == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(NewLegworkActivity.this, MoaAlertDialog.AlertButtonStyle.ONE);
                                builder.setMessage(getString(R.string.posigion_of_legwrk_draft_missed)).setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).create().setCanceledOnTouchOutside(false);
                                builder.show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A sign-out draft switches to the second-fix callback, applies
                                // the draft, sets a 500 radius target on the sign-in fix and
                                // starts continuous updates.
                                if (reUseDraft && draftSignoutEdited()) {
                                    setLocationCallback(twiceLocationCallback);
                                    applyLegwork(draft);

                                    if (locationPointInfo != null) {
                                        BaseLocationActivity.SignInTarget target = new BaseLocationActivity.SignInTarget();
                                        target.latitude = locationPointInfo.latitude;
                                        target.longitude = locationPointInfo.longitude;
                                        target.radius = 500;
                                        setSignInTarget(target);
                                    }
                                    startLocating();
                                    startLocationByMode();
                                } else {
                                    // A sign-in draft just applies the data and shows its saved
                                    // time and address.
                                    applyLegwork(draft);
                                    showTimeAndAddress(draft.lwtime, draft.position.mapaddr);
                                }
                            }
                        });
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void clearPictureCache(PictureList pics) {
        // For every picture, passes its small-image entry to imageCache.downloadToCache. Null or
        // empty lists do nothing.
        if (pics != null && pics.pictures != null && !pics.pictures.isEmpty()) {
            for (TransTypeJsonParser.TransTypePicture pic : pics.pictures) {
                String path = AttachmentConverter.toPictureFile(pic).toString();
                imageCache.downloadToCache(PictureInfo.newImageSmall(path, false));
            }
        }
    }

    /**
     * 将录音文件以路径哈希为名拷贝到应用私有目录
     */
    private void copyRecordToFiles() {
        if (hasVoiceRecord()) {
            String srcPath = mRecordPath;
            if (srcPath != null) {
                // The name is a hash of the path text, not of the file contents, so downloadIfLost
                // can rebuild the same name from the path alone.
                String hash = new MOA_JNI().getStreamHash(srcPath.getBytes());
                FileOutputStream writer;
                try {
                    writer = openFileOutput(hash, Context.MODE_PRIVATE);
                    FileUtils2.copyStream(new FileInputStream(srcPath), writer);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 录音文件丢失时从应用私有目录的备份恢复
     */
    private void downloadIfLost(String dstPath) {
        if (!new File(dstPath).exists()) {
            // Looks up the backup by the same path hash that copyRecordToFiles wrote. A missing
            // backup is only logged, and callers then check the file again.
            String hash = new MOA_JNI().getStreamHash(dstPath.getBytes());
            FileOutputStream writer;
            try {
                FileInputStream reader = openFileInput(hash);
                writer = new FileOutputStream(dstPath);
                FileUtils2.copyStream(reader, writer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveDraft() {
        // A new entry needs a fix and its time before it can be saved as a sign-in draft
        // (locationTimes 0). On success the pictures and recording are backed up and the list
        // screen is brought forward. For an existing draft the same button asks to delete it.
        if (!reUseDraft) {
            if (!hasLocation() || !hasLocationTime()) {
                buttonSaveDraft.setEnabled(true);
                showCenterToastById(R.string.please_wait_while_locating);
                return;
            }
            LegWork draft = buildLegwork();
            draft.locationTimes = 0;
            LegWorkRepository.createDraft(draft, new Callback() {
                @Override
                public <T> void deliver(final CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!info.error) {
                                clearPictureCache(photoPocket);
                                copyRecordToFiles();
                                Intent intent = new Intent(NewLegworkActivity.this, LegWrkMainListActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                buttonSaveDraft.setEnabled(true);
                                new ErrorMessages().showError(NewLegworkActivity.this, info.errorCode);
                            }
                        }
                    });
                }
            });
        } else {
            confirmDeleteDraft();
        }
    }

    private void deleteDraft() {
        // On success the local recording and cached pictures are removed and RESULT_OK is
        // returned. On failure the button is enabled again and the error shown.
        LegWorkRepository.removeDraft(mDraftId, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!info.error) {
                    if (mRecordPath != null) {
                        File file = new File(mRecordPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (photoPocket != null) {
                        photoPocket.deleteCachedFiles();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonSaveDraft.setEnabled(true);
                        }
                    });

                    new ErrorMessages().showError(NewLegworkActivity.this, info.errorCode);
                }
            }
        });
    }

    private void confirmDeleteDraft() {
        // The message differs for sign-in and sign-out drafts. The button is enabled again as soon
        // as the dialog is shown, whatever the answer.
        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
        String content = "";
        if (isSignInMode()) {
            content = getString(R.string.wether_delete_draft);
        } else if (draftSignoutEdited()) {
            content = getString(R.string.wether_delete_legwork);
        }
        builder.setMessage(content).setPositiveText(getString(R.string.yes)).setNegativeText(getString(R.string.no)).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDraft();
            }
        }).show();
        buttonSaveDraft.setEnabled(true);
    }

    /**
     * @return 是否为签退（第二次定位）
     */
    final boolean draftSignoutEdited() {
        return locationTimes == 1;
    }

    /**
     * @return 是否为签到（首次定位）
     */
    final boolean isSignInMode() {
        return locationTimes == 0;
    }

    private void handlePictureResult(final int requestCode, final Intent data) {
        // Pictures are processed only once the watermark status is known, so the watermark
        // decision uses fresh data. Until then picture clicks and submit are disabled; the
        // handlers enable them again.
        if (mWatermarkChecked) {
            dispatchPictureResult(requestCode, data);
        } else {
            AppLogger.info("WaterMark", "检测未同步水印信息 先尝试同步再处理相片");
            glPhotoContainer.disableClick();
            titleBar.disableRightItem(0);
            // The check delivers its callback after both success and error, so the picture is
            // processed either way unless the activity is finishing.
            checkWatermarkBought(new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dispatchPictureResult(requestCode, data);
                        }
                    });
                }
            });
        }
    }

    private void dispatchPictureResult(int requestCode, Intent data) {
        switch (requestCode) {
            case 101:
                handleCameraPicture(data);
                break;
            case 102:
                handleGalleryPictures(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 100 is the picture viewer's delete list, 101 the camera, 102 the gallery
        // picker, 103 the customer list and 105 the place-and-time editor. Results other than
        // RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        deletePictures(data.getStringArrayListExtra("extra_picture_hash_deleted_list"), data.getIntegerArrayListExtra("delete_image_index"));
                    }
                    break;
                case 101:
                case 102:
                    handlePictureResult(requestCode, data);
                    break;
                case 103:
                    handleCustomerResult(data);
                    break;
                case 105:
                    handleLocationResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleLocationResult(Intent data) {
        // Reads an optional point string and a time that defaults to the current sign-in time. The
        // new time is always applied to the current mode's field, but the point replaces a fix
        // only when one already exists.
        if (data != null) {
            String point = data.getStringExtra("extra_legwork_location");
            long time = data.getLongExtra("extra_time", locationTimeSec);
            LocationPointInfo location = null;
            if (point != null) {
                // The string is split on commas as longitude, latitude and an optional address, so
                // "lon,lat,addr" fills all three and an address that contains commas keeps only
                // its first part.
                String[] parts = point.split(",");
                if (parts.length >= 2) {
                    location = new LocationPointInfo();
                    location.longitude = Double.parseDouble(parts[0]);
                    location.latitude = Double.parseDouble(parts[1]);
                    if (parts.length >= 3) {
                        location.address = parts[2];
                    }
                }
            }
            if (isSignInMode()) {
                locationTimeSec = time;
                if (locationPointInfo != null && location != null) {
                    locationPointInfo = location;
                }
                if (locationPointInfo != null) {
                    showTimeAndAddress(locationTimeSec, locationPointInfo.address);
                }
            } else if (draftSignoutEdited()) {
                twiceLocationTimeSec = time;
                if (locationTwoTimesSignout != null && location != null) {
                    locationTwoTimesSignout = location;
                }
                if (locationTwoTimesSignout != null) {
                    showTimeAndAddress(twiceLocationTimeSec, locationTwoTimesSignout.address);
                }
            }
        }
    }

    private void handleCustomerResult(Intent data) {
        // Takes the picked customer sid, where a missing extra gives 0, and starts loading it.
        if (data != null) {
            mCustomerSid = data.getLongExtra("extra_customer_sid_selected", 0L);
            loadCustomerAsync(mCustomerSid);
        }
    }

    /**
     * The viewer records each index in the list as it was at that deletion, so the indices are
     * removed in the order given. The hash list is not read here.
     */
    private void deletePictures(List<String> list, List<Integer> indexList) {
        for (Integer index : indexList) {
            // The presenter and photoPocket are both cut at the same index, which keeps them
            // aligned.
            picturePresenter.removePicture(index.intValue());
            if (photoPocket != null) {
                photoPocket.removeAt(index.intValue());
                continue;
            }
            AppLogger.info("NewLegworkActivity", "Cannot remove photo from photoPocket when photoPocket is null.");
        }
    }

    private void handleCameraPicture(Intent data) {
        // cph fills the list from the camera result. Only the first picture is shown in the
        // layout, but the whole list is added to photoPocket.
        glPhotoContainer.disableClick();
        titleBar.disableRightItem(0);
        PictureList pictures = new PictureList();
        if (!cph.handleResult(data, pictures)) {
            showCenterToastById(R.string.fail_to_get_pics);
            glPhotoContainer.enableClick();
            titleBar.enableRightItem(0);
            AppLogger.info("NewLegworkActivity", "failed to get pic from taking photo");
            return;
        }
        TransTypeJsonParser.TransTypePicture firstPicture = pictures.pictures.get(0);
        if (firstPicture != null) {
            if (mWatermarkBought) {
                // When the watermark was bought, it is built from the camera file path.
                firstPicture.watermark = WatermarkUtils.buildWatermark(cph.getFilePath());
            }
            ImJsonParser.ImPictureOrFile picture = AttachmentConverter.toPictureWithWatermark(firstPicture);
            picturePresenter.addPicture(picture);
        }
        if (photoPocket == null) {
            photoPocket = new PictureList();
        }
        photoPocket.addAll(pictures);
        glPhotoContainer.enableClick();
        titleBar.enableRightItem(0);
    }

    private void handleGalleryPictures(Intent data) {
        // Each compressed result becomes a picture. Quality 1 sets flag 1 and anything else sets
        // 0, and a bought watermark is built from the result's file path, or from null when there
        // is no file.
        glPhotoContainer.disableClick();
        titleBar.disableRightItem(0);
        int quality = data.getIntExtra("extra_photo_quality", 0);

        List<BitmapUtils.CompResult> compResults = data.getParcelableArrayListExtra("extra_photo_comp_result");

        if ((compResults != null) && compResults.size() > 0) {
            if (photoPocket == null) {
                photoPocket = new PictureList();
            }
            for (BitmapUtils.CompResult cr : compResults) {
                if (cr != null) {
                    TransTypeJsonParser.TransTypePicture info = TransTypeJsonParser.TransTypePicture.fromCompResult(cr);
                    info.flag = quality == 1 ? 1 : 0;

                    if (mWatermarkBought) {
                        info.watermark = WatermarkUtils.buildWatermark(cr.file == null ? null : cr.file.getAbsolutePath());
                    }
                    photoPocket.addPicture(info);
                    picturePresenter.addPicture(AttachmentConverter.toPictureWithWatermark(info));
                }
            }
            glPhotoContainer.enableClick();
            titleBar.enableRightItem(0);
        } else {
            glPhotoContainer.enableClick();
            titleBar.enableRightItem(0);
            showCenterToastById(R.string.fail_to_get_pics);
            AppLogger.info("NewLegworkActivity", "failed to get pic from selecting photos");
        }
    }

    private void showRecordedVoice(String voicePath, long recordLength) {
        // Swaps the text field for the play bar and slides the panel away, hiding it at the end of
        // the animation.
        this.mRecordPath = voicePath;
        etVisitedSummary.setVisibility(View.GONE);
        rlRecordPlayBar.setVisibility(View.VISIBLE);
        rlRecordPlayBar.setRecordLenth(recordLength + "\"");
        animateVoicePanel(new Runnable() {
            @Override
            public void run() {
                flFragContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRecordFinished(String absolutePath, long timeLength) {
        mRecordPath = absolutePath;
        // Converts milliseconds to rounded seconds; for example, 2600 ms gives Math.round(2.6f),
        // which is 3.
        mRecordLength = Math.round(timeLength / 1000.0F);
        showRecordedVoice(absolutePath, mRecordLength);
    }

    @Override
    public void onAbortHintChanged(boolean doAbort) {
        // Acts only while recording. The text and color change only when the abort state flips,
        // and recordingActive always records the latest state.
        if (recording) {
            if (doAbort && !recordingActive) {
                ivRecordTips.setText(R.string.unpress_to_abort_recording);
                ivRecordTips.setTextColor(getResources().getColor(R.color.record_tips_text_color_orange));
                recordingActive = doAbort;
            } else if (!doAbort && recordingActive) {
                ivRecordTips.setText(R.string.recording);
                ivRecordTips.setTextColor(getResources().getColor(R.color.record_tips_text_color_white));
                recordingActive = doAbort;
            } else {
                recordingActive = doAbort;
            }
        }
    }

    @Override
    public void onRecordStart() {
        ivRecordTips.setText(R.string.recording);
        recording = true;
    }

    @Override
    public void onRecordStop() {
        ivRecordTips.setText(R.string.long_press_to_record);
        ivRecordTips.setTextColor(getResources().getColor(R.color.record_tips_text_color_white));
        recording = false;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Tracks whether a finger is down over the whole window before normal dispatch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Scroll-view touches are passed to the activity's own onTouchEvent, and its result is
        // returned.
        return super.onTouchEvent(event);
    }

    @Override
    public void requestPlayPath(String path, final RecordEditBar.PlayCallback callback) {
        // New entries play the local file. Edit mode fetches the stored voice file by its key and
        // plays the returned path.
        if (!mEditMode) {
            callback.onPlayReady(mRecordPath);
        } else {
            downloader.loadFileAsync(mRemoteRecordKey, new CallbackWithType(0) {
                @Override
                public void onResult(int seq, final CallbackInfo<?> info) {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On error the message is shown while the activity is live.
                                // Playback completion is reported only if it is already finishing.
                                if (info.error) {
                                    if (!isFinishing())
                                        new ErrorMessages().showError(NewLegworkActivity.this, info.errorCode);
                                    else
                                        callback.onPlayComplete();
                                } else {
                                    String remotePath = (String) info.data;
                                    callback.onPlayReady(remotePath);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onDeleteRecord() {
        // New entries delete the local file. In edit mode only the references are cleared;
        // editedChanged and prepareEditedLegwork read the cleared key as a deleted voice note.
        // Both modes return the form to text.
        if (!mEditMode) {
            if (mRecordPath != null) {
                File file = new File(mRecordPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            mRecordPath = null;
        } else {
            mRemoteRecordKey = null;
            mRecordPath = null;
        }
        rlRecordPlayBar.setVisibility(View.GONE);
        etVisitedSummary.setVisibility(View.VISIBLE);
        previousEditMode = competent;
        competent = EditMode.TEXT;
    }

    @Override
    public void onPlayError() {
        showCenterToastById(R.string.voice_init_fail);
    }

    @Override
    public void onClick(int position, String picUrl, List<String> parameters) {
        // The two placeholder keys stand for the default and add cells and open the source dialog.
        // Any other tap opens the viewer with request code 100 on the real pictures.
        if (!"garsadex_hash_default_img".equals(picUrl) && !"garsadex_hash_add_img".equals(picUrl)) {
            List<String> pictureKeys = picturePresenter.getPictureKeys();
            pictureKeys.remove("garsadex_hash_add_img");
            pictureKeys.remove("garsadex_hash_default_img");
            ArrayList<String> watermarkList = new ArrayList<String>();
            if (gson4 == null) {
                gson4 = new Gson();
            }
            for (int i = 0; i < pictureKeys.size(); i++) {
                ImJsonParser.ImPictureOrFile imPictureOrFile;
                // Keys that contain "watermark" are parsed as picture JSON and split into a plain
                // key and its watermark. Other keys get an empty watermark, which keeps the two
                // lists the same length.
                if (pictureKeys.get(i).contains("watermark")
                        && (imPictureOrFile = gson4.fromJson(pictureKeys.get(i), ImJsonParser.ImPictureOrFile.class)) != null) {
                    pictureKeys.set(i, imPictureOrFile.toString());
                    watermarkList.add(imPictureOrFile.watermark);
                } else {
                    watermarkList.add("");
                }
            }
            // With no photoPocket both lists passed to the viewer are empty.
            AppRouter.MiscIntents.startImageShow(this, photoPocket != null ? new ArrayList<String>(pictureKeys) : new ArrayList<String>(), photoPocket == null ? new ArrayList<String>() : watermarkList, false, true, position, 100);
        } else {
            // 添加图片
            showPhotoSourceDialog();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dialog that registers this listener enables submit again when it closes.
        titleBar.enableRightItem(0);
    }

    protected void checkWatermarkBought(final Callback callback) {
        // Loads the status of the photo watermark product. Success marks the status as checked and
        // records a purchase. Both success and error deliver null to the optional callback, but
        // only while the activity is neither finishing nor destroyed.
        StoreService3.loadProductStatus(ConfigureModule.DC_PHOTO_TIMEMARK, new ResultCallback<ProductStatus>() {
            @Override
            public void onSuccess(ProductStatus productStatus, List<ProductStatus> list) {
                if (!isFinishing() && !isActivityDestroyed()) {
                    mWatermarkChecked = true;
                    if (productStatus != null) {
                        if (productStatus.bought) {
                            AppLogger.info("WaterMark", "检测到 已购买 水印相片");
                            mWatermarkBought = true;
                        } else {
                            AppLogger.info("WaterMark", "检测 未购买 水印相片");
                        }
                    }
                    if (callback != null) {
                        callback.deliver(null);
                    }
                }
            }

            @Override
            public void onError(int errordcode) {
                if (!isFinishing() && !isActivityDestroyed()) {
                    AppLogger.info("WaterMark", "检测是否购买水印审批出错 errordcode= " + errordcode);
                    if (callback != null) {
                        callback.deliver(null);
                    }
                }
            }
        });
    }

    /**
     * 编辑模式：文字或语音
     */
    public enum EditMode {
        TEXT,
        VOICE
    }

    private class BackOnClickListener implements View.OnClickListener {
        NewLegworkActivity activity;

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    private class PhotoSourceListener implements MoaSelectDialog.OnItemSelectListener {
        /**
         * Maps the selected index to an action, using the flags the dialog was built with.
         */
        public long cameraOptionFlags;

        @Override
        public void onItemSelected(int which, String value) {
            // With flags 0 or bit 0x1 set, index 0 takes a photo (request 101) and index 1 opens
            // the gallery (request 102). Otherwise a set 0x2 bit allows only the camera.
            if (cameraOptionFlags == 0L || (cameraOptionFlags & 0x1L) == 0x1L) {
                switch (which) {
                    case 0:
                        // 拍照
                        cph.takePhoto(101);
                        break;
                    case 1:
                        // 相册
                        CompressMultiplePickerParams params = new CompressMultiplePickerParams(photoPocket == null ? mPicCount : mPicCount - photoPocket.size(), false, null, null, true);
                        AppRouter.PhotoPickerIntents.startCompressMultiplePhoto(NewLegworkActivity.this, params, 102);
                        break;
                    default:
                        break;
                }
            } else if ((cameraOptionFlags & 0x2L) == 0x2L) {
                switch (which) {
                    case 0:
                        cph.takePhoto(101);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
