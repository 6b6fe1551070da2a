/*
 * Full-screen preview step of choosing a startup image: the launching intent supplies a picture to
 * display and a list of attachments to submit. The back button closes the screen. The confirm
 * button sends the attachments through StoreService3.submitStartUpImages; on success it opens
 * SetStartUpResultActivity and finishes with RESULT_OK so the caller can close as well. Errors are
 * shown as a toast and logged, and the preview stays open.
 */
package com.garsadex.pocket.store.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.vo.AttachmentBundle;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/*
 * 图片预览(普通应用商店的图片选择界面) 页面
 */
public class ScalePreviewActivity extends BaseFragmentActivity implements OnClickListener {
	
	private ImageView previewImage;
	
	private View backView;
	
	private View confirmView;
	
	/**
	 * Read from the intent and passed unchanged to the submit call; null when the extra is absent.
	 */
	private ArrayList<Attachment> attachments;
	
	private ImJsonParser.ImPictureOrFile picture;
	
	private ImageWorker imageFetcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // 取消标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature above must run before this call, or Android throws.
		setContentView(R.layout.activity_imagescale_preview);
		
		// Extras are read first so that showPreview can use picture; initViews must run before
		// showPreview because it creates imageFetcher and previewImage.
		readExtras();
		
		initViews();
		
		showPreview();
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		previewImage = (ImageView) findViewById(R.id.preview_image);
		backView = findViewById(R.id.image_back);
		confirmView = findViewById(R.id.image_confirm);
		
		backView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		
		imageFetcher = new ImageWorker2(this, false).getImageFetcher();
		imageFetcher.setLoadingBitmap((Bitmap)null);
		imageFetcher.setUseDefaultImages(false);
		imageFetcher.setPaused(false);
	}
	
	/**
	 * 解析界面数据
	 */
	private void readExtras() {
		picture = getIntent().getParcelableExtra("pic_extra");
		attachments = getIntent()
				.getParcelableArrayListExtra("attachment_extra");
	}
	
	/**
	 * 展示图片
	 */
	private void showPreview() {
		// With no picture extra nothing is displayed, but confirm still submits the attachments.
		if (picture != null) {
			// Only the picture's string form identifies the image to load.
			PictureInfo info = PictureInfo.newImageLarge(picture.toString());
			imageFetcher.displayImage(info, previewImage);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view id fall through and are ignored.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_confirm:
			commitImage();
			break;
		}
	}
	
	/**
	 *提交操作
	 */
	private void commitImage() {
		// Both callbacks call onRefresh before anything else, so whatever showProgress set up is
		// followed by the same call on success and on failure.
		showProgress(R.string.commiting);
		StoreService3.submitStartUpImages(attachments, new LoadCallback<AttachmentBundle>() {

			@Override
			public void onSuccess(AttachmentBundle data) {
				onRefresh();
				
				Intent intent = new Intent(ScalePreviewActivity.this, SetStartUpResultActivity.class);
				// The result screen is started before this activity finishes, so it appears in
				// place of the preview.
				startActivity(intent);
				
				// 结束之前设置页面
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(int errCode, String errDesc) {
				onRefresh();
				showCenterToast(new ErrorMessages().resolveErrorMessage(ScalePreviewActivity.this,
						errCode, errDesc));
				// The activity is not finished here, so the user can confirm again or go back.
				AppLogger.error("ScalePreviewActivity", "onFail:" + errCode+ " message" + errDesc);
			}
		});
	}

}
