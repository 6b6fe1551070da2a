/*
 * Settings page with an earpiece-mode toggle and two cache-clearing actions, one for pictures and
 * one for IM messages. onCreate builds a CommonController, whose callbacks look up the views and
 * create settingStore, and then uses clearPicItem and clearImItem directly, so it depends on the
 * controller having filled them during construction. The earpiece toggle saves its state in
 * settingStore and switches the audio mode and volume stream. Cache size is measured on a
 * background thread. A clear request goes through confirmClean, which may skip the dialog, and
 * then cleanCache, which deletes data in a BackgroundTask and reports the result on the UI thread.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.BaseActivityController;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.download.DownloadUtils;
import com.garsadex.pocket.download.dao.DownloadDaoImpl;
import com.garsadex.pocket.download.service.DownloadManager;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moapush.service.LockPushManager;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.salesopp.dao.SalesOppDao;
import com.garsadex.pocket.schedule.remote.ScheduleSyncHelper;
import com.garsadex.pocket.ui.common.CheckableItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.image.BitmapLoader;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.workreport.c.WrkReportDao;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;

/**
 * 通用设置页面
 *
 */
public class CommonSettingActivity extends BaseFragmentActivity implements AudioManager.OnAudioFocusChangeListener, View.OnClickListener, CheckableItem.ToggleListener {
    final String TAG = "CommonSettingActivity";
    private PreferenceStore settingStore;
    private CheckableItem earpieceItem;    //扬声器、听筒
    private TextImageNormalForm clearPicItem;        //清除图片缓存
    private TextImageNormalForm clearImItem;  //清除IM缓存

    /**
     * Set only after an IM clear returns 0; from then on, an IM clear request skips the dialog
     * until the activity is created again.
     */
    private boolean imCleared = false;//IM消息是否已清除
    /**
     * Set on the UI thread once computeCacheSize returns; until then a picture clear always shows
     * the dialog, whatever the size.
     */
    private boolean cacheSizeLoaded = false;//缓存大小是否已计算完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        new CommonController(this);
        clearPicItem.setOnClickListener(this);
        clearImItem.setOnClickListener(this);
        loadCacheInfo();
    }

    private void loadEarpieceSetting() {
        // Reads the same key that onToggle writes, so the row shows the last saved choice.
        boolean isEarpieceModel = settingStore.getBoolean("setting_earpiece_model");
        earpieceItem.setChecked(isEarpieceModel);
    }

    @Override
    public void onToggle(int id, boolean checked) {
        switch (id) {
            case R.id.linear_earpiece_model:
                AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                if (!checked) {
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } else {
                    int audioMode;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        audioMode = AudioManager.MODE_IN_COMMUNICATION;
                    } else {
                        audioMode = AudioManager.MODE_IN_CALL;
                    }
                    mAudioManager.setMode(audioMode);
                    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }
                settingStore.putBoolean("setting_earpiece_model", checked);
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                break;
        }
    }

    /**
     * Needed as the listener for requestAudioFocus; focus changes are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    private class CommonController extends BaseActivityController {

        /**
         * Its overridden hooks fill the activity's fields, so the controller needs no reference to
         * it other than the Activity passed to the base class.
         */
        public CommonController(Activity activity) {
            super(activity);
        }

        @Override
        public void loadData() {
            TitleBar.create(CommonSettingActivity.this, CommonSettingActivity.this, CommonSettingActivity.this,
                    CommonSettingActivity.this, R.string.common, CommonSettingActivity.this, ImageButton.class,
                    R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
            // The row is bound by its layout id, and the indicator image shows the checked state.
            earpieceItem = new CheckableItem(activity, R.id.linear_earpiece_model);
            earpieceItem.setIndicatorId(R.id.img_choose);
            clearPicItem = (TextImageNormalForm) activity.findViewById(R.id.linear_clean_pic);
            clearImItem = (TextImageNormalForm) activity.findViewById(R.id.linear_clean_im);
            settingStore = new PreferenceStore(activity);
        }

        @Override
        public void onPostInit() {
        }

        @Override
        public void setupViews(Activity activity) {
        }

        @Override
        public void setupListeners(Activity activity) {
            // loadEarpieceSetting is called here, not in loadData, because it needs settingStore
            // and earpieceItem set first.
            loadEarpieceSetting();
        }

        @Override
        public void setupData(Activity activity) {
            // The listener is added after setChecked in loadEarpieceSetting, in case restoring the
            // saved state would otherwise start the audio switching.
            earpieceItem.setToggleListener(CommonSettingActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                this.finish();
                break;
            case R.id.linear_clean_pic:
                confirmClean(CleanType.CLEAN_PIC);
                break;
            case R.id.linear_clean_im:
                confirmClean(CleanType.CLEAN_IM);
                break;
        }
    }

    /**
     * 加载缓存信息
     */
    private void loadCacheInfo() {
        // The size is computed off the UI thread; the flag is set back on the UI thread so
        // confirmClean, which runs there, reads it without a race.
        new Thread() {
            @Override
            public void run() {
                MoaApplication.getInstance2().getImageCache().computeCacheSize(CommonSettingActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeLoaded = true;
                    }
                });
            };

        }.start();
    }

    private enum CleanType {
        CLEAN_PIC,CLEAN_IM
    }
    //清除前确认
    private void confirmClean(final CleanType type){
        // A null type does nothing.
        if(type == null){
            return;
        }

        // When the size reads 0 after the measurement has finished, the cache is empty and the
        // page reports success without clearing anything.
        if(cacheSizeLoaded && MoaApplication.getInstance2().getImageCache().getCacheSize()== 0 && type == CleanType.CLEAN_PIC){
            showCenterLongToastById(R.string.clean_sucess);
            return;
        }

        //IM消息已清除
        if(imCleared && type == CleanType.CLEAN_IM) {
            showCenterLongToastById(R.string.clean_sucess);
            return;
        }

        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        if(type == CleanType.CLEAN_IM){
            dialog.setTitle(getString(R.string.cache_clean_im));
        }else if(type == CleanType.CLEAN_PIC){
            dialog.setTitle(getString(R.string.cache_clean_pic));
        }
        // The dialog shows its title only, with an empty message.
        dialog.setMessage("");

        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveText(getString(R.string.yes));
        // The dialog is dismissed before cleaning starts, and the progress shown by cleanCache
        // takes its place.
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cleanCache(type);
            }
        });

        dialog.show();
    }
    /**
     * 清除缓存
     */
    private void cleanCache(final CleanType type) {
        // Progress is shown before the task starts; onPostExecute calls onRefresh as its last
        // step.
        showProgress(R.string.del_emtry_now);
        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // 0 means success and -1 means the IM deletion threw. The picture branch always
                // returns 0 because its only checked exception is just printed.
                int i = 0;
                if(type == CleanType.CLEAN_PIC){
                    // Pending downloads are cancelled before their records and files are deleted.
                    DownloadManager.getInstance(MoaApplication.getInstance2()).cancelAll();
                    try {
                        DownloadDaoImpl.instance.deleteAll();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    BitmapLoader loader = MoaApplication.getInstance2().getImageCache();
                    loader.clearMemoryCache();
                    loader.deleteFiles(new File(StoragePaths.IMAGE_CACHE_PATH),false);
                    AppSession.getInstance().getThumbLoader().clearCache();
                    AppSession.getInstance().getOriginalLoader().clearCache();

                    // Besides image files, the picture clear also removes cached data from work
                    // reports, customers, sales opportunities, downloads, field work, schedules
                    // and lock push.
                    WrkReportDao.getInstance().deleteOtherUsers();
                    CustomerDaoImpl.INSTANCE.deleteAllNotFollowed();
                    SalesOppDao.getInstance().clearCache();
                    DownloadUtils.clearCacheData();

                    //清除外勤缓存
                    LegWorkRepository.clearCache();

                    //清除日程缓存
                    new ScheduleSyncHelper().clearCache();
                    LockPushManager.getInstance().clearCache();
                }else{
                    try {
                        // The three IM stores are deleted in order; an exception at any step skips
                        // the remaining ones and marks the result -1.
                        new GroupChatMessageDaoImpl().deleteAllMessages();//删除所有消息
                        new IMUserMessageDaoImpl().deleteAll();
                        //删除消息缓存
                        new MessageCacheDaoImpl().deleteAll();
                    }catch(Exception e){
                        AppLogger.error(TAG,Log.getStackTraceString(e));
                        i = -1;
                    }
                }
                return i;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // When the page has closed during the clear, no toast is shown and imCleared is
                // not updated.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                if(type == CleanType.CLEAN_PIC){
                    // The picture clear always reports success, since its branch never returns a
                    // nonzero result.
                    showCenterLongToastById(R.string.clean_sucess);
                }else {
                    if(result == 0){
                        //IM消息已清除
                        imCleared = true;
                        showCenterLongToastById(R.string.clean_sucess);
                    }else{
                        showCenterLongToastById(R.string.clean_fail);
                    }
                }
                onRefresh();
            }

        }.execute();
    }
}
