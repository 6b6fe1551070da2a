/*
 * Takes an image path from the intent, sends the image for business-card recognition, and on a
 * non-empty result opens a new-customer screen and finishes. onCreate reads the extras and starts
 * the first upload through ComCardNetUtils. Its callback runs on the worker thread, reports
 * success or failure, then switches to the UI thread to dismiss the progress dialog. On failure a
 * dialog offers a retry through takePhoto. The new photo is handled in onActivityResult under
 * request code 3, where it is compressed and uploaded with the same callback logic. Entry from
 * customer search routes by customerSid instead of by the recognized text.
 */
package com.garsadex.pocket.uin.common.comcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.Serializable;

public class BlankActivity extends BaseImageCacheActivity {

    /**
     * Null when the extra is missing or not a Class. It is passed on unchanged to both routing
     * calls.
     */
    private Class fromActivityClass;
    private boolean fromCustomerSearch;
    /**
     * Read from the intent; it defaults to 0 when the extra is absent.
     */
    private long customerSid;
    /**
     * Starts as the intent's path and is replaced by the compressed file after a retry photo.
     */
    private String imagePath;

    private ImageView scaleImage;
    private TextView dataText;
    private ComCardNetUtils camCardNetUtils;

    private RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_blank);
        readIntent();
        initViews();
        // If decoding returns null, the views are left as inflated and the upload still starts.
        Bitmap bitmap = BitmapUtils.decodeFile(imagePath);
        if (bitmap != null) {
            scaleImage.setImageBitmap(bitmap);
            // The image and its statistics are filled in but hidden. The text reads like
            // "width:1024 \nheight:768 \nsize:<bytes>", where size is the file length in bytes.
            scaleImage.setVisibility(View.GONE);
            String data = "width:" + bitmap.getWidth() + " \nheight:" + bitmap.getHeight() + " \nsize:" + new File(imagePath).length();
            dataText.setText(data);
            dataText.setVisibility(View.GONE);
        }
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        // The translucent backdrop is shown while recognition is running; showRecognizeFailDialog switches it to
        // opaque white behind the retry dialog.
        rootView.setBackgroundColor(Color.parseColor("#88000000"));

        camCardNetUtils = new ComCardNetUtils(this);
        // The progress dialog is shown before the upload starts and is dismissed on the UI thread
        // in the callback; a failed upload calls back with a null result.
        ProgressDialogUtils.createProgress(this, R.string.sending);
        camCardNetUtils.upload(imagePath, new ComCardNetUtils.UploadCallback() {

            @Override
            public void onResult(final String result) {
                // Usage is reported on the worker thread before switching to the UI thread.
                if (TextUtils.isEmpty(result)) {
                    new OprtProto().reportWebpageUse(getString(R.string.call_CamCard_failed));
                } else {
                    new OprtProto().reportWebpageUse(getString(R.string.call_CamCard_success));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtils.dismissProgress();
                        if (TextUtils.isEmpty(result)) {
                            showRecognizeFailDialog();
                        } else {
                            // From customer search, the recognized text is not passed on; only the
                            // sid is forwarded, with null as the last argument.
                            if (fromCustomerSearch) {
                                AppRouter.CustomerIntents
                                        .startCustomerNewInSea(BlankActivity.this, customerSid,
                                                fromActivityClass, null);
                            } else {
                                AppRouter.CustomerIntents.startCustomerNewFromScan(BlankActivity.this, result, fromActivityClass);
                            }
                            // The activity finishes only on success. On failure it stays open
                            // behind the retry dialog.
                            finish();
                        }
                    }
                });
            }
        });
    }

    public void showRecognizeFailDialog() {
        // An opaque white backdrop replaces the translucent one while the dialog is shown.
        rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        ConfirmDialog.showConfirm(this, "", getString(R.string.recog_fail), getString(R.string.recog_retry), getString(R.string.cancel),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry calls takePhoto, and onActivityResult processes the returned photo
                        // under request code 3.
                        takePhoto();
                    }

                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is handled; other codes fall through after the super call.
        switch (requestCode) {
            case 3:
                AppLogger.info("BlankActivity", "拍照结束开始处理图片:" + photoPath);
                if (resultCode == RESULT_OK) {
                    try {
                        BitmapUtils.EdgeLimit edgeLimit = new BitmapUtils.EdgeLimit();
                        // The compression limits are 1024 on the longer edge and 768 on the
                        // shorter edge, at quality 70. A new image file is created only to obtain
                        // the output directory, and imagePath then points at the compressed
                        // result.
                        edgeLimit.longerEdge = 1024;
                        edgeLimit.shorterEdge = 768;
                        File destDir = FileUtils2.createImageFile();
                        imagePath = BitmapUtils.compressToCache(photoPath, edgeLimit, 70, false, destDir.getParentFile()).file.getAbsolutePath();
                        // The translucent backdrop is restored for the second recognition pass.
                        rootView.setBackgroundColor(Color.parseColor("#88000000"));
                        ProgressDialogUtils.createProgress(this, R.string.sending);
                        // This duplicates the onCreate callback, so any change to result handling
                        // must be made in both places.
                        camCardNetUtils.upload(imagePath, new ComCardNetUtils.UploadCallback() {

                            @Override
                            public void onResult(final String result) {
                                if (TextUtils.isEmpty(result)) {
                                    new OprtProto().reportWebpageUse(getString(R.string.call_CamCard_failed));
                                } else {
                                    new OprtProto().reportWebpageUse(getString(R.string.call_CamCard_success));
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressDialogUtils.dismissProgress();
                                        if (TextUtils.isEmpty(result)) {
                                            showRecognizeFailDialog();
                                        } else {
                                            if (fromCustomerSearch) {
                                                AppRouter.CustomerIntents
                                                        .startCustomerNewInSea(BlankActivity.this,
                                                                customerSid,
                                                                fromActivityClass, null);
                                            } else {
                                                AppRouter.CustomerIntents.startCustomerNewFromScan(BlankActivity.this, result, fromActivityClass);
                                            }
                                            finish();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        AppLogger.info("BlankActivity", "拍照处理异常。" + Log.getStackTraceString(exception));
                    }
                } else {
                    // A cancelled or failed camera result closes the activity.
                    finish();
                }
                break;
        }
    }

    public void readIntent() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("key_path");
        Serializable serializableFromActivityClsss = intent.getSerializableExtra("key_from_activity");
        if (serializableFromActivityClsss instanceof Class)
            fromActivityClass = (Class) serializableFromActivityClsss;
        fromCustomerSearch = intent.getBooleanExtra("extra_from_custmsea", false);
        customerSid = intent.getLongExtra("extra_custmsea_sid", 0);
        AppLogger.info("BlankActivity", "进入名片识别界面，传入文件:" + imagePath);
    }

    public void initViews() {
        scaleImage = (ImageView) findViewById(R.id.img_scale);
        dataText = (TextView) findViewById(R.id.txt_data);
    }
}
