/*
 * After the user confirms a captured image, crops and compresses it off the main thread, wraps the
 * written file as a picture attachment and opens a scale preview with that attachment. The
 * attachment value carries a picture description built from the compression result: its height and
 * width, its hash as the file key, and its byte size. A successful result from the launched screen
 * closes this activity.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.uin.common.CommonImageCatchActivity;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class StoreCatchImageActivity extends CommonImageCatchActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onConfirmClicked() {
		// Compression writes a file, so it runs only when external storage is mounted; otherwise
		// the user gets a short toast and the failure is logged.
		if (StorageUtils.isExternalStorageMounted()) {
			showProgress(R.string.handling);
			new BackgroundTask<Void, Void, BitmapUtils.CompResult>() {
				@Override
				protected BitmapUtils.CompResult doInBackground(Void... params) {
					return cropAndCompress();
				}

				@Override
				protected void onPostExecute(BitmapUtils.CompResult result) {
					super.onPostExecute(result);
					// onRefresh runs before the result is checked, so it happens on success and on
					// both failure paths alike.
					onRefresh();
					if (result != null) {
						// A null result and a missing output file end in the same save-error
						// toast; only the logged message differs.
						if (result.file != null && result.file.exists()) {
							ArrayList<Attachment> originAttachs = new ArrayList<Attachment>();
							Attachment attachment = new Attachment();
							attachment.attachName = result.file.getName();
							attachment.attachType = 10000;
							attachment.attachInfo = "picture".getBytes();
							ImJsonParser.ImPictureOrFile imPictureOrFile = new ImJsonParser.ImPictureOrFile();
							imPictureOrFile.height = result.size.height;
							imPictureOrFile.width = result.size.width;
							imPictureOrFile.fileKey = result.hash;
							imPictureOrFile.size = result.fileSize;
							// The attachment value holds the bytes of the description's string
							// form, and the same description object is also handed to the preview
							// separately.
							attachment.attachValue = imPictureOrFile.toString().getBytes();
							originAttachs.add(attachment);
							AppRouter.storeIntents.startScalePreview(StoreCatchImageActivity.this, originAttachs, imPictureOrFile);
						} else {
							AppLogger.error("StoreCatchImageActivity", "压缩图片生成文件不存在或文件路径不存在");
							showToast(getString(R.string.save_pic_err));
						}
					} else {
						AppLogger.error("StoreCatchImageActivity", "压缩图片生成对象为空");
						showToast(getString(R.string.save_pic_err));
					}
				}
			}.execute();
		} else {
			Toast.makeText(this, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();
			AppLogger.error("StoreCatchImageActivity", "SD卡未挂载");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result finishes this screen, whatever the request code; other results leave it
		// open.
		if (RESULT_OK == resultCode) {
			finish();
		}
	}
}
