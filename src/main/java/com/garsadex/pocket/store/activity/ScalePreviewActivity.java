/*
 * Shows a chosen picture full screen and, on confirm, uploads the attachments it was given as the
 * startup screen. onCreate reads the picture and the attachment list from the intent, builds an
 * image fetcher with disk caching off, and displays the picture. The two click targets either
 * close the screen or submit. A successful upload opens SetStartUpResultActivity and returns
 * RESULT_OK to the caller. A failed upload shows an error toast and keeps the screen open so the
 * user can confirm again.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.bitmapfun.ImageFetcherBuilder;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.vo.ResponseVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.callback.InvoiceCallback;
import com.garsadex.pocket.store.service.InvoiceService;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class ScalePreviewActivity extends BaseFragmentActivity implements View.OnClickListener{

    private View backView,confirmView;

    private ImageView previewImage;

    private ImageFetcher imageWorker;

    private ArrayList<Attachment> attachments;

    private ImJsonParser.ImPictureOrFile picture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the no-title feature to be requested before setContentView; the window
        // is also made fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_imagescale_preview);
        // readExtras comes first and showPreview last because showPreview needs both the picture
        // and the fetcher built in initViews.
        readExtras();
        initViews();
        showPreview();
    }

    private void initViews(){
            previewImage = (ImageView) findViewById(R.id.preview_image);
            backView = findViewById(R.id.image_back);
            confirmView = findViewById(R.id.image_confirm);
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

            imageWorker = new ImageFetcherBuilder(this, false).build();
            imageWorker.setLoadingBitmap((Bitmap) null);
            imageWorker.setImageFadeIn(false);
            // 设置是否缓存到存储卡
            imageWorker.setDiskCacheEnabled(false);
    }

    private void readExtras() {
        picture = getIntent().getParcelableExtra("pic_extra");
        // The list is passed unchanged to setStartupScreen on confirm, and it is null if the extra
        // is missing.
        attachments = getIntent().getParcelableArrayListExtra("attachment_extra");
    }

    private void showPreview(){
        // With no picture extra the image view stays empty, but confirm still submits the
        // attachments.
        if (picture!=null){
            // The picture's string form is the source handed to the large-image loader.
            PictureInfo info = PictureInfo.newImageLarge(picture.toString());
            imageWorker.displayImage(info,previewImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.image_confirm:
                submit();
                break;
        }
    }

    private void submit(){
        // The loading indicator is dismissed first in both callbacks.
        showLoading(R.string.commiting);
        InvoiceService.setStartupScreen(attachments,new InvoiceCallback<ResponseVo>(){

            @Override
            public void onSuccess(ResponseVo data) {
                dismissLoading();
                Intent intent = new Intent(ScalePreviewActivity.this,SetStartUpResultActivity.class);
                startActivity(intent);
                // RESULT_OK is set before finish so the activity that started this one receives
                // it.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                dismissLoading();
                // The error code and message are turned into a readable toast, and the screen
                // stays open.
                showToast(new ErrorHandler().getErrorMessage(ScalePreviewActivity.this, errorCode, message));
                AppLogger.info("ScalePreviewActivity", "onFail:" + errorCode + " message" + message);
            }
        });
    }

}
