/*
 * Crops the part of the zoomable image that lies under the crop frame and saves it as a JPEG at
 * quality 89 to the fixed path IMAGE_DIR + "/image", overwriting earlier crops. When the screen is
 * opened from "main_message_list", the file goes to ContactPhotoUpdater as the photo. Otherwise
 * its path is returned as "bitmappath" with RESULT_OK.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.mine.activity.ContactPhotoUpdater;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageScaleActivity extends ImageScaleBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the no-title feature and the full-screen flags are set before setContentView, since
        // requestWindowFeature must come before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imagescale);

        // 接受Intent
        readIntentExtras();

        // 初始化views
        initViews();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_confirm:
                // A failed crop surfaces as OutOfMemoryError, including the null drawing cache
                // case in captureImage, and becomes a toast so the user can retry.
                try {
                    captureImage();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(this, R.string.image_handle_failed_try_again, Toast.LENGTH_SHORT).show();
                    System.gc();
                }
                break;
        }

    }

    /**
     * 取图片并通知
     */
    protected void captureImage() {

        // 将截取图片坐标转换为当前屏幕坐标。
        Rect rect = new Rect();
        catchImageView.getGlobalVisibleRect(rect);

        // 设置ScaleImageView 是否可以绘制缓存在下面调用getDrawingCache（）的时候会用到
        scaleImageView.setDrawingCacheEnabled(true);
        // 获取缓存到bitmap对象，会缓存当前显示在图片下面的截取框的图片
        Bitmap bitmap = scaleImageView.getDrawingCache();
        // A null drawing cache is rethrown as OutOfMemoryError so that onClick reports it like a
        // real memory failure.
        if (bitmap == null) {
            throw new OutOfMemoryError();
        }
        // 根据rect 矩形（截取框的尺寸和坐标）来从bitmap上截取相应的图片
        Bitmap new_bitmap = Bitmap.createBitmap(bitmap, rect.left + dpToPx(2), rect.top + dpToPx(2), rect.right
                - rect.left - dpToPx(4), rect.bottom - rect.top - dpToPx(4));

        Intent intent = new Intent();
        if (StorageUtils.isExternalStorageMounted())
        {
            File file = new File(StoragePaths.IMAGE_DIR);
            if (!file.exists())
                file.mkdirs();
            String strBufferImagePath = StoragePaths.IMAGE_DIR + "/image";
            try {
                FileOutputStream out = new FileOutputStream(strBufferImagePath);
                boolean compressed = new_bitmap.compress(Bitmap.CompressFormat.JPEG, 89, out);
                // A failed close means the file may be incomplete, so it counts as a failed
                // compression.
                try {
                    out.close();
                } catch (IOException closeError) {
                    compressed = false;
                }
                if (compressed) {
                    if("main_message_list".equals(from) || "main_message_list".equals(transferData)){//从消息首页设置头像
                        new ContactPhotoUpdater().setContactPhoto(strBufferImagePath, this);
                    }else{
                        intent.putExtra("bitmappath", strBufferImagePath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } else
                    Toast.makeText(this, R.string.imageloaderror, Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                // 重建目录
                if (!file.mkdirs()) {
                    file.mkdirs();
                }

                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
