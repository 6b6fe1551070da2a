/*
 * Captures the visible image, saves it as a PNG, uploads it and stores the upload's file hash as a
 * team group's thumbnail label. readIntentExtras loads the target group from the intent.
 * captureImage hands work to a background thread running captureAndSave, which writes the file to
 * a fixed path and calls uploadBitmapFile. The upload callback moves to the UI thread for
 * updateGroupThumb, whose database-update callback sets the activity result and finishes. The
 * loaded group and the inherited bitmapPath are the state shared along this chain, and a group
 * that was not loaded stops it before any local update.
 */
package com.garsadex.pocket.roster.activity.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.ImageScaleActivity;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.SQLException;

public class ImageScaleWithSyncActivity extends ImageScaleActivity{
    public static final String TAG = ImageScaleWithSyncActivity.class.getSimpleName();
    /**
     * Server id of the team from the extra_team_group_id extra; it is 0 when the extra is missing.
     */
    private long teamGroupId;
    /**
     * Local copy of the team, loaded once in readIntentExtras. It stays null if the id was not
     * positive or the lookup threw, and updateGroupThumb then saves nothing.
     */
    private Group teamGroup;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getIntent();
        if(intent != null) {
            teamGroupId = intent.getLongExtra("extra_team_group_id", 0);
            // Only positive ids are looked up. Zero or a negative id shows the team_dismissed
            // toast but does not close the screen here.
            if(teamGroupId > 0){
                try {
                    teamGroup = GroupDao.RosterGroupService.getGroupByServerId(teamGroupId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                showToastById(R.string.team_dismissed);
            }
        }
    }

    @Override
    protected void captureImage() {
        // Capture, file write and upload run off the main thread; finish() in captureAndSave
        // therefore also runs on this worker thread, while its toasts are posted to the UI thread.
        new Thread(new Runnable() {
           @Override
            public void run() {
                captureAndSave();
            }
        }).start();
    }


    protected void captureAndSave(){
        showProgress(R.string.updating);

        // 截取可见区域内的图片（四周各去掉 2 像素）
        Rect rect = new Rect();
        catchImageView.getGlobalVisibleRect(rect);
        View view = this.getWindow().getDecorView();
        // The drawing cache must be enabled before getDrawingCache, so that the decor view is
        // rendered into a bitmap the crop can read.
        view.setDrawingCacheEnabled(true);
        // With a visible rect of left 10, top 100, right 510, bottom 600, the crop starts at x 12,
        // y 102 and is 496 by 496 pixels. A rect narrower or shorter than 5 pixels gives a width
        // or height of zero or less, which Bitmap.createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(),
                rect.left + 2, rect.top + 2, rect.right - rect.left - 4,
                rect.bottom - rect.top - 4);
        if(StorageUtils.isExternalStorageMounted()) {
            File file = new File(StoragePaths.STORAGE_DIR);
            if(!file.exists()){
                file.mkdirs();
            }
            // Every capture overwrites the same file, and the path is kept in the inherited
            // bitmapPath for the upload and for the result intent.
            bitmapPath = StoragePaths.STORAGE_DIR + "/image";


            try {
                FileOutputStream out = new FileOutputStream(bitmapPath);
                // The quality value 100 is ignored for PNG, which is lossless. Only a successful
                // compress leads on to the upload.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    uploadBitmapFile();
                } else {
                    toastOnUi(R.string.imageloaderror);
                }
            } catch (FileNotFoundException e) {
                toastOnUi(R.string.file_not_exist);
                if (!file.mkdirs()) {
                    file.mkdirs();
                }
                e.printStackTrace();
            }
        } else {
            toastOnUi(R.string.sdcard_unmounted);
            // Only this branch finishes the activity directly. A failed compress or a file that
            // cannot be opened leaves the screen open after its toast.
            finish();
        }
    }

    /**
     * Toast.makeText needs a thread with a Looper, so captureAndSave's worker thread posts its
     * toasts here instead of showing them itself.
     */
    private void toastOnUi(final int resId){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ImageScaleWithSyncActivity.this, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the uploaded file's key and size into the team group's thumbnail label and saves the
     * group. An empty key or a null group returns with nothing saved and the activity still open.
     */
    private void updateGroupThumb(final String fileKey){
        if(!TextUtils.isEmpty(fileKey)){
            if(teamGroup != null){
                ImJsonParser.FileHashEntity hash = new ImJsonParser.FileHashEntity();
                hash.setFileKey(fileKey);
                if(!TextUtils.isEmpty(bitmapPath)){
                    File f = new File(bitmapPath);
                    if(f.exists()){
                        // The size stays unset if the file no longer exists at this point.
                        hash.setSize(f.length());
                    }
                }
                // The label is the JSON form of the hash entity: the file key plus the length in
                // bytes.
                teamGroup.thumbLabel = new Gson().toJson(hash);
                try {
                    GroupDao.RosterGroupService.updateGroup(teamGroup, new Callback() {

                        @Override
                        public <T> void deliver(CallbackInfo<T> cb) {
                            // A finishing or destroyed activity is left alone, so no result is set
                            // on it and finish is not called again.
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            if(cb == null){
                                onRefresh();
                                finish();
                            }else {
                                if(cb.error){
                                    showLoadingResource(cb.errorCode);
                                    finish();
                                    return;
                                }

                                // Null data counts as -1. A value of 1 returns RESULT_OK with the
                                // saved path under bitmappath, and -1 is logged. Any other value,
                                // such as 0, ends the screen with no result set.
                                int results = cb.data == null ? -1 : (Integer) cb.data;
                                if(results == -1){
                                    AppLogger.error(TAG, "update local group failure");
                                }else if(results == 1){
                                    //更新成功
                                    Intent data = new Intent();
                                    data.putExtra("bitmappath", bitmapPath);
                                    setResult(RESULT_OK, data);
                                }

                                onRefresh();
                                finish();
                            }
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传固定路径下的文件到服务器
     */
    private void uploadBitmapFile(){
        // The upload only happens when the captured file exists; otherwise the method does
        // nothing.
        if(!TextUtils.isEmpty(bitmapPath)
                && new File(bitmapPath).exists()){
            // The hash is computed once and captured, so the value uploaded with the file is the
            // same one later stored as the thumbnail's file key.
            final String fileHash = MoaClient.getInstance().getJni().getFileHash(bitmapPath);
            FileProtobuf.uploadFileToNet(bitmapPath, fileHash, null, null,new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> cb) {
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    if(cb.error){
                        int errorCode = cb.errorCode;
                        // Among errors, only code 2 gets a response: a refresh, the upload-failure
                        // toast and finish. Other codes return without touching the screen.
                        if(errorCode == 2){
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    onRefresh();
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showToastById(R.string.upload_avator_fail);
                                            finish();
                                        }
                                    });
                                }
                            });
                        }
                    }else{
                        int errorCode = cb.errorCode;
                        // On a successful upload, only code 1 moves on to the local group update,
                        // which runs on the UI thread.
                        if(errorCode == 1){
                            //更新本地图片吧
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    updateGroupThumb(fileHash);
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
