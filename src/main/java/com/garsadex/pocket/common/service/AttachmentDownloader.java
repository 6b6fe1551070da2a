/*
 * Fetches an image described by JSON bytes and stores it, fitted to the screen, under the
 * start-image directory and name. downloadAttachment parses the bytes on the caller's thread, then
 * hands the file key and PictureInfo to a new thread that runs saveAndCompress. That method
 * downloads the file, scales it against the screen size and copies the compressed result to the
 * fixed start-image name. A failed download instead rolls back the start image version through
 * DomainService.
 */
package com.garsadex.pocket.common.service;

import android.graphics.Point;
import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.bitmapfun.ImageDownloader;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.FileUtils2;

import java.io.File;

public class AttachmentDownloader {

    /**
     * Tag passed to every AppLogger call in this class.
     */
    final String placeholder = "";

    public void downloadAttachment(byte[] result) {
        if (result == null || result.length == 0) {
            AppLogger.info(placeholder, "attachment value is empty");
            return;
        }
        // Decoded with the platform default charset; the same string feeds both Gson and
        // PictureInfo.newImageLarge.
        final String value = new String(result);
        final ImJsonParser.ImPictureOrFile obj;
        try {
            obj = new Gson().fromJson(value, ImJsonParser.ImPictureOrFile.class);
        } catch (Exception e) {
            AppLogger.info(placeholder, Log.getStackTraceString(e));
            return;
        }

        final PictureInfo info = PictureInfo.newImageLarge(value);
        // temp lets the key be chosen conditionally and then fixed in the final key that the
        // anonymous Runnable captures; when Gson yields null, key stays null and info has no hash
        // entity.
        String temp = null;
        if (obj != null) {
            info.fileHashEntity = obj;
            temp = obj.fileKey;

        }
        final String key = temp;

        // Runs on a plain new thread, so the caller neither waits for the outcome nor is told
        // about it.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                saveAndCompress(key, info);

            }
        });
        t.start();

    }

    private void saveAndCompress(String key, PictureInfo info) {
        ImageDownloader downloader = new ImageDownloader();
        File dir = new File(StoragePaths.startImageDir);
        // Creates the directory tree before the download writes into it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File pathFile = new File(dir, new StoragePaths().startImageName);
        File downloadFile = downloader.downloadImage(key, info, pathFile);
        if (downloadFile == null) {
            AppLogger.info(placeholder, "download file failed ");
            DomainService domainService = new DomainService();
            long rollbackStartImageVersion = domainService.rollbackStartImageVersion();
            // A rollback result of 0 clears the stored start image.
            if (rollbackStartImageVersion == 0) {
                domainService.clearStartImage();
            }

        } else {
            BitmapUtils.PictureSize originSize = BitmapUtils.getImageSize(pathFile.getAbsolutePath());
            BitmapUtils.PictureSize bound = new BitmapUtils.PictureSize();
            Point point = ActivityUtils.getScreenSize(MoaApplication.getInstance2());
            bound.width = point.x;
            bound.height = point.y;
            // The scale ratio comes from fitting the original image size inside the screen's width
            // and height.
            BitmapUtils.ScaleInfo sinfo = BitmapUtils.getScaleInfo(originSize, bound);
            BitmapUtils.CompressParams params = new BitmapUtils.CompressParams();
            params.imgType = 1;
            params.imgPath = pathFile.getAbsolutePath();
            params.ratio = sinfo.ratio;
            params.clip = false;
            params.quality = 100;
            params.destDir = StoragePaths.startImageDir;
            BitmapUtils.CompResult compResult = BitmapUtils.smartCompress(params);
            if (compResult != null) {
                String filePath = compResult.file.getAbsolutePath();
                // 复制为固定文件名，再删除压缩产生的文件
                FileUtils2.copyFile(filePath, StoragePaths.startImageDir + new StoragePaths().startImageName);
                File deleteFile = new File(filePath);
                // A failed delete is only logged; the copy at the fixed name stays in place.
                boolean delete = deleteFile.delete();
                if (!delete) {
                    AppLogger.info(placeholder, "delete file = " + filePath + " failed");
                }
            }else{
                AppLogger.info(placeholder, "compressedInfo is null");
            }

        }

    }

}
