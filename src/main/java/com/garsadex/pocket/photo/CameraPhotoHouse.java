/*
 * Takes a picture with the system camera. takePhoto starts the capture and remembers the target
 * file path, and handleResultWithRules later saves that stored path at normal quality, ignoring
 * the returned intent. The path must therefore still be set when the result arrives; it is marked
 * @SaveInstance and has a setter so it can be put back.
 */
package com.garsadex.pocket.photo;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.IntentUtils;

import java.io.File;

/**
 * 调用系统相机获取图片的方式
 * <br>注意： 自己的业务流程为这种方式时，默认返回的路径为 缓存路径
 */
public class CameraPhotoHouse extends AbsPhotoHouse {

    public CameraPhotoHouse(Activity activity, ImageWorker imageWorker, boolean createThumbnail) {
        super(activity, imageWorker, createThumbnail);
    }

    @Override
    public boolean handleResultWithRules(Intent data, PictureList list, BitmapUtils.Rules rules) {
        // 0: 普通品质
        return savePhoto(filePath, list, 0, rules);
    }

    public boolean takePhoto(int requestCode) {
        boolean result = true;

        File file = IntentUtils.captureImage(activity, requestCode, true);

        // A null file means no target file was created; the path is cleared so that a later result
        // cannot save a stale photo.
        if (file == null) {
            filePath = null;
            result = false;
        } else {
            filePath = file.getAbsolutePath();
        }

        return result;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @SaveInstance
    protected String filePath;
}
