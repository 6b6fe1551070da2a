/*
 * Uploads an image returned by the parent screen and records it as a team group's thumbnail.
 * readImagePath loads the group from the extra_team_group_id extra. returnImagePath hashes and
 * uploads the file, and on success updateGroupThumb, run on the UI thread, saves the group and
 * returns the image path as the result before finishing. The group loaded in readImagePath is the
 * only state carried between these steps, so nothing is updated locally unless that lookup found a
 * group.
 */
package com.garsadex.pocket.roster.activity.team;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.ImageScaleNewActivity;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;

public class ImageScaleWithSyncNewActivity extends ImageScaleNewActivity{
    public static final String TAG = ImageScaleWithSyncNewActivity.class.getSimpleName();
    private long teamGroupId;
    /**
     * Null when the id was not positive or the query threw; updateGroupThumb then saves nothing.
     */
    private Group teamGroup;

    @Override
    protected void readImagePath(Intent intent) {
        super.readImagePath(intent);
        if(intent != null) {
            teamGroupId = intent.getLongExtra("extra_team_group_id", 0);
            // A zero or negative id, including a missing extra, shows the team_dismissed toast and
            // skips the lookup.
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
    public void returnImagePath(final Intent data, final String imagePath) {
        // Returns before showing progress when the path is empty or the file does not exist, so
        // nothing is uploaded.
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            return;
        }
        showProgress(R.string.updating);
        // The hash is computed before the upload and passed on as the key that updateGroupThumb
        // checks.
        final String fileHash = MoaClient.getInstance().getJni().getFileHash(imagePath);
        FileProtobuf.uploadFileToNet(imagePath, fileHash, null, null,new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> cb) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if(cb.error){
                    int errorCode = cb.errorCode;
                    // Only error code 2 is answered, with a refresh, the upload-failure toast and
                    // finish. Other codes leave the screen as it is.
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
                    // Code 1 on a successful upload triggers the local update on the UI thread.
                    if(errorCode == 1){
                        //更新本地图片吧
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateGroupThumb(fileHash, imagePath);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * fileKey only decides whether the update happens. The label stored on the group is the text
     * form of an ImPictureOrFile built from the local image path, not from the key.
     */
    private void updateGroupThumb(final String fileKey, final String imagePath){
        if(!TextUtils.isEmpty(fileKey)){
            if(teamGroup != null){
                ImJsonParser.ImPictureOrFile iFile = new ImJsonParser.ImPictureOrFile();
                iFile.setProperty(imagePath);
                teamGroup.thumbLabel = iFile.toString();
                try {
                    GroupDao.RosterGroupService.updateGroup(teamGroup, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> cb) {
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

                                // Null data is read as -1, which is logged. A value of 1 returns
                                // RESULT_OK with the image path under bitmappath, and other values
                                // finish with no result set.
                                int results = cb.data == null ? -1 : (Integer) cb.data;
                                if(results == -1){
                                    AppLogger.error(TAG, "update local group failure");
                                }else if(results == 1){
                                    //更新成功
                                    Intent data = new Intent();
                                    data.putExtra("bitmappath", imagePath);
                                    setResult(RESULT_OK, data);
                                }

                                onRefresh();
                                finish();
                            }
                        }
                    });
                } catch (SQLException e) {
                    AppLogger.logException(TAG, e);
                }
            }
        }
    }
}
