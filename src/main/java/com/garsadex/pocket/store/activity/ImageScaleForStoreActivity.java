/*
 * Crops the displayed image to the crop frame and sends the result as a picture attachment.
 * onCreate sets a full-screen window, fills the views through the inherited initViews and
 * initData, sizes the catch image to a 9:16 frame and hides the hint. Confirm captures the drawing
 * view's cache, cuts out the frame's area and writes it as JPEG. It recompresses that with
 * BitmapUtils.standarCompressToCache and passes the file and its metadata to
 * ActivityRouter.router.sendPicture. A RESULT_OK from a screen started here closes this one.
 */
package com.garsadex.pocket.store.activity;

import android.app.Activity;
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

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.ImageScaleBaseActivity;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.SdCardUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageScaleForStoreActivity extends ImageScaleBaseActivity {
    private ImageView catchImage;
    /**
     * Width-to-height proportions of the frame laid out by centerImageView.
     */
    private final int aspectWidth = 9;
    private final int aspectHeight = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_imagescale_rect);
        initViews();
        initData();
        centerImageView();
        hintView.setVisibility(View.GONE);


    }

    // 居中布局图片
    private void centerImageView() {
        catchImage = (ImageView) this.findViewById(R.id.catchimage);

        ViewTreeObserver vto = catchImage.getViewTreeObserver();
        // Runs once, just before the first draw, when the image has its measured height; the
        // listener removes itself at once so later draws don't re-run it.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                catchImage.getViewTreeObserver().removeOnPreDrawListener(this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) catchImage.getLayoutParams();
                if (null != params) {
                    // Width follows the 9:16 ratio from the height, and equal side margins centre
                    // it; e.g. height 1600 gives width 900, and a 1080 px screen gives margins of
                    // 90.
                    int width = Math.round(((float) (catchImage.getHeight()) * (aspectWidth)) / aspectHeight);
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    if (displayMetrics != null) {
                        int m = (displayMetrics.widthPixels - width) / 2;
                        params.leftMargin = params.rightMargin = m;
                        catchImage.setLayoutParams(params);
                    }
                }
                // Returning false cancels this draw pass so the view is drawn with the new
                // margins.
                return false;
            }
        });

    }


    //剪切图片
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.image_confirm:
                // The OutOfMemoryError catch also covers the one saveCroppedImage throws itself
                // when no drawing cache is available.
                try {
                    saveCroppedImage();
                } catch (OutOfMemoryError e) {
                    Toast.makeText(ImageScaleForStoreActivity.this, R.string.image_handle_failed_try_again, Toast.LENGTH_SHORT).show();
                    System.gc();
                }
                break;
        }
    }

    private void saveCroppedImage() {
        Rect bounds = new Rect();
        cropFrame.getGlobalVisibleRect(bounds);
        drawingView.setDrawingCacheEnabled(true);
        Bitmap temp = drawingView.getDrawingCache();
        if (null == temp) {
            throw new OutOfMemoryError();
        }
        // The frame's on-screen rectangle is used directly as pixel offsets into the cache bitmap,
        // inset by toPx(2) on each side; e.g. bounds 100..600 with toPx(2)=4 give x 104 and width
        // 492.
        Bitmap created = Bitmap.createBitmap(temp, bounds.left + this.toPx(2), bounds.top + this.toPx(2), bounds.right
                - bounds.left - this.toPx(4), bounds.bottom - bounds.top - this.toPx(4));
        // createBitmap can hand back the source bitmap itself; then the cache is kept until after
        // compression, since disabling it first could release the pixels about to be written.
        boolean fakeCrop = BitmapUtils.isTheSame(temp,created);
        if (!fakeCrop) {
            drawingView.setDrawingCacheEnabled(false);
        }

        // Output goes only to external storage; if it is not mounted nothing is saved.
        if (SdCardUtils.isMounted()) {
            File tempFolder = new File(StoragePaths.tempDir);
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }

            FileOutputStream imageOut;
            try {
                // The fixed name means each confirm overwrites the previous temporary crop.
                String path = StoragePaths.tempDir + "/image";
                imageOut = new FileOutputStream(path);
                boolean isSuccess = created.compress(Bitmap.CompressFormat.JPEG, 89,
                        imageOut);
                if (fakeCrop) {
                    drawingView.setDrawingCacheEnabled(false);
                }

                if (isSuccess) {
                    // The recompressed copy, not the raw JPEG, is what gets sent; a null result or
                    // a missing file stops with an error tip.
                    BitmapUtils.CompResult compResult = BitmapUtils.standarCompressToCache(path);
                    if (null != compResult){
                        if (null == compResult.file || !compResult.file.exists()){
                            AppLogger.info("ImageScaleForStoreActivity", "压缩图片生成文件不存在或文件路径不存在");
                            showErrorTip(getString(R.string.save_pic_err));
                            return;
                        }
                        // A single attachment carries the file name, the literal "picture" tag and
                        // the ImPictureOrFile text (size, width, height, file key) as bytes; the
                        // same object also goes to sendPicture directly.
                        List<Attachment> attas = new ArrayList<Attachment>();
                        Attachment attach = new Attachment();
                        attach.attachName = compResult.file.getName();
                        attach.attachType = 10000;
                        attach.attachInfo = "picture".getBytes();

                        ImJsonParser.ImPictureOrFile immsg = new ImJsonParser.ImPictureOrFile();
                        immsg.height = compResult.imageSize.height;
                        immsg.width = compResult.imageSize.width;
                        immsg.fileKey = compResult.fileKey;
                        immsg.size= compResult.fileSize;
                        attach.attachValue = immsg.toString().getBytes();
                        attas.add(attach);

                        ActivityRouter.router.sendPicture(this,attas,immsg);
                    }else{
                        AppLogger.info("ImageScaleForStoreActivity", "压缩图片生成对象为空");
                        showErrorTip(getString(R.string.save_pic_err));
                    }
                } else {
                    AppLogger.info("ImageScaleForStoreActivity", "图片生成失败");
                    Toast.makeText(this, R.string.imageloaderror, Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException ex) {
                Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                // Tries again to create the temp folder so a later confirm can open the file.
                if (!tempFolder.mkdirs()) {
                    tempFolder.mkdirs();
                }
                AppLogger.info("ImageScaleForStoreActivity", "exception:" + ex.toString());
            }
        } else {
            Toast.makeText(this, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();
            AppLogger.info("ImageScaleForStoreActivity", "SD卡未挂载");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                finish();
                break;
            default:
                break;
        }
    }


}
