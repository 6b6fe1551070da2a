/*
 * A full-screen crop screen that sizes a 9:16 frame in the middle of the display. On confirm, it
 * cuts that frame's area out of the scaled image's drawing cache, inset by 2dp on every side. The
 * crop is written as a JPEG into the image cache directory, recompressed by BitmapUtils, wrapped
 * in a picture Attachment, and handed to the store scale-preview screen. When any screen started
 * from here returns RESULT_OK, this one closes too.
 */
package com.garsadex.pocket.store.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.ImageScaleBaseActivity;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageScaleForStoreActivity extends ImageScaleBaseActivity {

    private ImageView catchImageView2;

    private final int aspectWidth = 9;
    private final int aspectHeight = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//set full screen

        setContentView(R.layout.activity_imagescale_rect);
        readIntentExtras();

        initViews();
        initImageView();
        maskImageView.setVisibility(View.GONE);
    }

    private void initImageView() {
        catchImageView2 = (ImageView) findViewById(R.id.catchimage);
        // The frame's height is only known at the first draw, so its width is set in a one-shot
        // pre-draw listener that unregisters itself first.
        catchImageView2.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                catchImageView2.getViewTreeObserver().removeOnPreDrawListener(this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) catchImageView2.getLayoutParams();
                if (params != null) {
                    // Width = height × 9 / 16, rounded, and the leftover screen width is split
                    // into equal side margins. With a height of 1280 the width is 720, and on a
                    // 1080-pixel-wide screen each margin is 180.
                    int width = Math.round(catchImageView2.getHeight() * aspectWidth / (float) aspectHeight);
                    DisplayMetrics dm = ImageScaleForStoreActivity.this.getResources().getDisplayMetrics();
                    if (dm != null) {
                        int margin = (dm.widthPixels - width) / 2;
                        params.leftMargin = params.rightMargin = margin;
                        catchImageView2.setLayoutParams(params);
                    }
                }
                // Returning false cancels this draw pass, so the frame is drawn with the new
                // margins on the next pass.
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back: {
                finish();
                break;
            }
            // saveCroppedImage throws OutOfMemoryError itself when no drawing cache is available,
            // so that case ends in the same retry toast as a real memory failure.
            case R.id.image_confirm: {
                try {
                    saveCroppedImage();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(this, R.string.image_handle_failed_try_again, Toast.LENGTH_SHORT).show();
                    System.gc();
                }
                break;
            }
        }

    }

    private void saveCroppedImage() {
        Rect srceenRect = new Rect();
        catchImageView.getGlobalVisibleRect(srceenRect);
        scaleImageView.setDrawingCacheEnabled(true);
        final Bitmap b = scaleImageView.getDrawingCache();
        if (b == null) {
            throw new OutOfMemoryError();
        }
        // The crop starts 2dp inside the frame's on-screen rect and is 4dp smaller in each
        // dimension. If dpToPx(2) is 4 px, a rect of (180, 0, 900, 1280) gives a crop at (184, 4)
        // of size 712 × 1272.
        Bitmap finalBitmap = Bitmap.createBitmap(b, srceenRect.left + dpToPx(2), srceenRect.top + dpToPx(2), srceenRect.right - srceenRect.left
                - dpToPx(4), srceenRect.bottom - srceenRect.top - dpToPx(4));
        boolean needRecycle = true;
        // Disabling the drawing cache frees its bitmap. When the crop matches the cache bitmap,
        // the cache is kept until the JPEG is written and then disabled further down.
        if (BitmapUtils.isEqual(b, finalBitmap)) {
            needRecycle = false;
        } else {
            scaleImageView.setDrawingCacheEnabled(false);
        }
        if (StorageUtils.isExternalStorageMounted()) {
            File fileFolder = new File(StoragePaths.imageCacheDir);
            if (!fileFolder.exists()) {// 判断文件夹是否存在
                fileFolder.mkdirs();// 创建多级文件夹路径
            }
            FileOutputStream fos;
            try {
                // Every crop is written to the same file name and overwrites the previous one.
                String imagePath = StoragePaths.imageCacheDir + "/image";
                fos = new FileOutputStream(imagePath);
                boolean success = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 89, fos);// 把该bitmap压缩为jpeg文件后输出
                try {
                    // A failed close counts as a failed write, so nothing is forwarded to the
                    // preview.
                    fos.close();
                } catch (IOException e) {
                    success = false;
                    AppLogger.error(ImageScaleForStoreActivity.class.getSimpleName(), "exception:" + e.toString());
                }
                if (!needRecycle) {
                    scaleImageView.setDrawingCacheEnabled(false);
                }
                if (success) {
                    // The JPEG is recompressed into the cache. A null result or a missing output
                    // file ends in a save-error toast.
                    BitmapUtils.CompResult cr = BitmapUtils.standarCompressToCache(imagePath);
                    if (cr == null) {
                        AppLogger.error(ImageScaleForStoreActivity.class.getSimpleName(), "压缩图片生成对象为空");
                        showToast(getString(R.string.save_pic_err));
                        return;
                    }
                    if (cr.file != null && cr.file.exists()) {
                        ArrayList<Attachment> attList = new ArrayList<Attachment>();
                        Attachment attachment = new Attachment();
                        attachment.attachName = cr.file.getName();
                        // The attachment carries type 10000 with the bytes of "picture" as its
                        // info. Its value is the picture record's text form, holding the
                        // compressed size, hash and file size.
                        attachment.attachType = 10000;
                        attachment.attachInfo = "picture".getBytes();
                        ImJsonParser.ImPictureOrFile picture = new ImJsonParser.ImPictureOrFile();
                        picture.height = cr.size.height;
                        picture.width = cr.size.width;
                        picture.fileKey = cr.hash;
                        picture.size = cr.fileSize;
                        attachment.attachValue = new String(picture.toString()).getBytes();
                        attList.add(attachment);
                        AppRouter.StoreIntents.startScalePreview(this, attList, picture);
                    } else {
                        AppLogger.error(ImageScaleForStoreActivity.class.getSimpleName(), "压缩图片生成文件不存在或文件路径不存在");
                        showToast(getString(R.string.save_pic_err));
                    }
                } else {
                    AppLogger.error(ImageScaleForStoreActivity.class.getSimpleName(), "图片生成失败");
                    Toast.makeText(this, R.string.imageloaderror, Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                // The cache folder is created again here so that a later confirm can open the
                // file.
                Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                if (!fileFolder.mkdirs()) {
                    fileFolder.mkdirs();
                }
                AppLogger.error(ImageScaleForStoreActivity.class.getSimpleName(), "exception:" + e.toString());
            }
        } else {
            // Without mounted external storage nothing is written and the preview is not opened.
            Toast.makeText(this, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();
            AppLogger.error(ImageScaleForStoreActivity.class.getSimpleName(), "SD卡未挂载");
        }

    }
}
