/*
 * Base for ways of getting a picture back from another activity: subclasses read the result in
 * handleResultWithRules and call savePhoto with a file path. savePhoto checks that the file
 * exists, then either compresses it into the cache or moves it with rotation. It can also make a
 * thumbnail under the given rules, and it appends a TransTypePicture with paths, key, size and
 * dimensions to the list. The constructor stores the activity, the image worker and the thumbnail
 * switch that subclasses and savePhoto use.
 */
package com.garsadex.pocket.photo;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;

import java.io.File;
import java.util.ArrayList;

/**
 * 获取图片的方式的基类
 */
public abstract class AbsPhotoHouse {
    public AbsPhotoHouse(Activity activity, ImageWorker imageWorker, boolean createThumbnail) {
        this.activity = activity;
        this.pictureLoader = imageWorker;
        thumbnail = createThumbnail;
    }

    /**
     *
     * @param data
     *            前一个Activity返回的intent
     * @param list
     *            保存返回图片结果的列表。
     *            <br>注意：
     *                1. 如果为null，自动创建一个PictureList；如果list不为NULL，则会直接把要添加的图片添加到现有的list里面；
     *                2. list不能轻易重新赋值，否则返回的图片可能会丢失
     */
    public boolean handleResult(Intent data, PictureList list) {
        // Delegates with null rules.
        return handleResultWithRules(data, list, null);
    }

    /**
     *
     * @param data
     *            前一个Activity返回的intent
     * @param list
     *            保存返回图片结果的列表。
     *            <br>注意：
     *                1. 如果为null，自动创建一个PictureList；如果list不为NULL，则会直接把要添加的图片添加到现有的list里面；
     *                2. list不能轻易重新赋值，否则返回的图片可能会丢失
     */
    public abstract boolean handleResultWithRules(Intent data, PictureList list, BitmapUtils.Rules rules);

    /**
     * 压缩图片并添加到列表中
     *
     * @param quality
     *            0 为普通品质（压缩），其他为原始品质
     */
    protected boolean savePhoto(String filePath, PictureList list, int quality, BitmapUtils.Rules rules) {
        // Starts true and is cleared on each failure path: missing file, failed compression or
        // failed thumbnail.
        boolean success = true;

        // Guards the File constructor, which throws on a null path; a null path is logged the same
        // way as a missing file.
        boolean fileExists = filePath == null ? false : new File(filePath).exists();

        // 如果从相机添加图片，相机的图片不存在 ->拍照失败
        if (filePath == null || !fileExists) {
            success = false;
            AppLogger.info("AbsPhotoHouse", "photo taken does not exist " + " [photo = " + filePath + ", exist = " + fileExists + "]");
        } else {

            // 只是为返回成功时添加记录用的
            if (list == null) {
                list = new PictureList();
            }
            if (list.pictures == null) {
                list.pictures = new ArrayList<TransTypePicture>();
            }

            TransTypePicture tmpOrigin = new TransTypePicture();
            // 对拍照的图片 进行压缩
            CompResult result = null;

            // For example, quality 0 compresses to the cache, while 1 or any other value keeps the
            // original quality and only moves the file while applying its rotation.
            if (quality == 0) {
                AppLogger.info("AbsPhotoHouse", "Photo quality: Normal");
                result = BitmapUtils.standarCompressToCache(filePath);
            } else {
                AppLogger.info("AbsPhotoHouse", "Photo quality: Original");
                result = BitmapUtils.moveWithRotation(filePath);
            }

            // A null result means the compress or move step failed; nothing is added and false is
            // returned.
            if (result != null) {
                // 图片压缩成功
                String rotatedPath = result.file.getAbsolutePath();
                // 是否要生成缩略图
                if (thumbnail) {
                    // Built from the cached copy at rotatedPath, not from filePath, and also
                    // receives the compress result and the rules.
                    CompResult thumbnailRes = BitmapUtils.compressThumbToCache(rotatedPath, result, rules);
                    if (thumbnailRes == null) {
                        // 缩略图片生成失败
                        success = false;
                        // Returns before the picture is added, so a thumbnail failure leaves the
                        // list unchanged even though the main cached file was already produced.
                        return success;
                    }
                    tmpOrigin.setThumbCachedPath(thumbnailRes.file.getAbsolutePath());
                }

                // The cached path is the processed copy and the original path is the source file;
                // fileKey is the hash from the compress result.
                tmpOrigin.setCachedPath(rotatedPath);
                tmpOrigin.setFileKey(result.hash);
                tmpOrigin.setHeight(result.size.height);
                tmpOrigin.setSize(result.fileSize);
                tmpOrigin.setWidth(result.size.width);
                tmpOrigin.setOriginalPath(filePath);
                tmpOrigin.setName(result.fileName);
                list.pictures.add(tmpOrigin);
            } else {
                success = false;
            }
        }

        return success;
    }

    /**
     * Activity对象
     */
    protected Activity activity;
    /**
     * 图片加载器
     */
    protected ImageWorker pictureLoader;
    /**
     * 是否要创建缩略图
     */
    protected boolean thumbnail;
}
