/*
 * Uploads a picture file as the current contact's avatar and saves it on the contact. The method
 * first checks the network and that the file exists, then recycles the caller's old bitmap and
 * compresses the image toward the ImConfig size into the temp-file directory. It then uploads the
 * compressed file under its hash. When the upload callback reports code 1, it builds a JSON
 * picture descriptor, stores it in the current contact's thumbLabel and saves the contact through
 * ContactService, restoring the old label if the save fails. Each early failure shows a toast and
 * closes the activity unless it is a LoginSelfSettingActivity.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class ContactPhotoUpdater {

	/**
	 * Tag used for every AppLogger and Log call in this class.
	 */
	final String tag = "LoginSelfSettingHelper";

	/**
	 * 设置用户头像
	 *
	 * @param imgPath
	 */
	public void setContactPhoto(String imgPath, BaseFragmentActivity activity) {

		// Passes no bitmap to recycle and no callback, so in the login flow a successful save
		// notifies nobody.
		setContactPhoto(imgPath, activity, null, null);
	}

	/**
	 * 设置用户头像
	 *
	 * @param imgPath
	 */
	public void setContactPhoto(final String imgPath, final BaseFragmentActivity activity, final Bitmap settedBitmap, final Callback cb) {
		/**
		 * 如果是登录引导设置头像的过程，那么在发现没有网络或者上传失败之后，不能关闭页面
		 */
		final boolean finish = !(activity instanceof LoginSelfSettingActivity);
		// 无网络不能更新用户信息
		if (!NetChangeReciver.isNetworkAvailable()) {
			activity.showToastById(R.string.not_net_work);
			if (finish) {
				activity.finish();
			}
			return;
		}
		// The image must exist before its size is read and it is compressed; a missing file ends
		// the flow the same way as having no network.
		if (!new File(imgPath).exists()) {
			activity.showToastById(R.string.error_image_fail);
			if (finish) {
				activity.finish();
			}
			return;
		}

		// Frees the pixel memory of the bitmap the caller was showing before the new image is
		// decoded, so the caller must not draw settedBitmap after this call.
		if (settedBitmap != null && !settedBitmap.isRecycled()) {
			settedBitmap.recycle();
		}

		// Compares the source image size with the target ImConfig.imageWidth by
		// ImConfig.imageHeight to get the scale used for compression.
		final BitmapUtils.ScaleInfo scale = BitmapUtils.getScaleInfo(BitmapUtils.getImageSize(imgPath), new BitmapUtils.PictureSize(ImConfig.imageWidth, ImConfig.imageHeight));

		final BitmapUtils.CompressParams params = new BitmapUtils.CompressParams(scale);
		params.imgPath = imgPath;

		try {
			// Only the parent directory of the temp file is used as the output directory; an
			// IOException from getTempFile aborts before the progress dialog is shown.
			String destPath = FileUtils2.getTempFile().getParent();
			params.destDir = destPath;
		} catch (IOException e) {
			AppLogger.error(tag, Log.getStackTraceString(e));
			activity.showToastById(R.string.error_set_contact_photo);
			if (finish) {
				activity.finish();
			}
			return;
		}
		params.quality = 89;

		// The progress dialog is dismissed when compression returns null or the upload fails.
		ProgressDialogUtils.createProgress(activity, R.string.updating);
		// 压缩图片
		final BitmapUtils.CompResult cr = BitmapUtils.smartCompress(params);
		// Without a compressed file and its hash there is nothing to upload, so no upload callback
		// will ever run.
		if (cr == null) {
			ProgressDialogUtils.dismissProgress();
			activity.showToastById(R.string.error_set_contact_photo);
			if (finish) {
				activity.finish();
			}
			return;
		}
		// 上传图片
		final String hash = cr.hash;

		// Copy of finish that the nested callbacks read.
		final boolean isFinsh = finish;
		// UI work inside deliver is posted through runOnUiThread, so the callback is not assumed
		// to run on the UI thread.
		FileProtobuf.uploadFileIfExists(cr.file, hash, null, null, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				// On an error, a toast is shown and the page is closed when allowed.
				// The finish call is not posted to the UI thread.
				if (info.error) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!activity.isFinishing()) {
									ProgressDialogUtils.dismissProgress();
									AppLogger.error(tag, "Update load image failed");
									activity.showToastById(R.string.error_set_contact_photo);
								}
							}
						});

					if (!activity.isFinishing() && isFinsh) {
						activity.finish();
					}
					return;
				}

				// Code 2 closes the page without changing the contact, code 1 saves the new
				// avatar, and any other code is ignored.
				switch (info.errorCode) {
					case 2:
						if (!activity.isFinishing() && isFinsh) {
							activity.finish();
						}
						break;
					// 保存新头像到当前联系人
					case 1:
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The descriptor holds the hash as fileKey, the compressed file's
								// byte length if the file still exists, and the configured
								// ImConfig width and height.
								ImJsonParser.ImPictureOrFile pf = new ImJsonParser.ImPictureOrFile();
								pf.fileKey = hash;
								if (cr.file.exists()) {
									pf.size = cr.file.length();
								}
								pf.width = ImConfig.imageWidth;
								pf.height = ImConfig.imageHeight;

								final Contact c = AppSession.getCurrentContact();
								// A null or empty old label is kept as "", so a later restore
								// writes "" and never null.
								String oldThumb = "";
								if (!TextUtils.isEmpty(c.thumbLabel)) {
									oldThumb = c.thumbLabel;
								}
								// The label is changed in memory before the save, which is why the
								// failure branch below has to put the old value back.
								c.thumbLabel = new Gson().toJson(pf);
								try {
									final String fOldThumb = oldThumb;
									ContactService.updateContact(c, new RequestSingleCallbackImpl() {
										@Override
										public void onResult(CallbackInfo<?> info) {
											if (!activity.isFinishing()) {
												ProgressDialogUtils.dismissProgress();
												// Reverting keeps the in-memory current contact in
												// line with the stored record when the update fails.
												if (info.error) {
													activity.showToastById(R.string.modify_avatar_fail);
													Log.i(tag, "");
													c.thumbLabel = fOldThumb;
													if (isFinsh) {
														activity.finish();
													}
												} else {
													// On success outside the login flow,
													// LoginSelfSettingActivity is opened, this page is
													// closed and LOGIN_SET_PHOTO is broadcast. Inside
													// the login flow, only cb is told.
													ApplicationUtils.refreshContact();
													if (isFinsh) {
														activity.startActivity(new Intent(activity, LoginSelfSettingActivity.class));
														activity.finish();
														activity.sendBroadcast(new Intent(BroadcastActions.LOGIN_SET_PHOTO));
													} else {
														if (cb != null) {
															// A fresh CallbackInfo with no fields set is the
															// success signal passed to cb.
															CallbackInfo info1 = new CallbackInfo<>();
															cb.deliver(info1);
														}
													}
												}
											}
										}
									});
								} catch (SQLException e) {
									AppLogger.error(tag, Log.getStackTraceString(e));
								}
							}
						});
						break;
					default: {
						break;
					}
				}

			}
		});
	}
}
