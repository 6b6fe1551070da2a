/*
 * Invisible launcher for picking a startup image source. It makes its window transparent,
 * immediately shows a dialog offering camera or gallery, and closes itself when the dialog is
 * cancelled or when any activity result arrives. A photo taken (request code 3) or a single
 * gallery pick (request code 16) is forwarded as a file path to
 * AppRouter.MiscIntents.startStoreCatchImage.
 */
package com.garsadex.pocket.store.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 普通应用商店设置里边设置启动页 透明页
 */
public class ScaleTranslucentActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设定透明色
		if (getWindow() != null) {
			// A fully transparent background lets the previous screen show through behind the
			// dialog.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}

		setContentView(R.layout.activity_transparent);

		showPhotoSourceDialog();
	}

	/**
	 * 展示界面
	 */
	public void showPhotoSourceDialog() {
		// 自动弹出选择图片来源的对话框
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.camera));
		items.add(getString(R.string.select_grally));

		MoaSelectDialog moaSelectDialog = new MoaSelectDialog(this, R.string.photo, items,
				new MoaSelectDialog.OnItemSelectListener() {

					@Override
					public void onItemSelected(int id, String item) {
						switch (id) {
						case 0:
							// 打开系统相机
							takePhoto();
							break;
						case 1:
							// 打开系统本地相册,只能选择单张图片
							AppRouter.PhotoPickerIntents.startPhotoPickerSingle(ScaleTranslucentActivity.this,
									false, 16);
							break;
						default:
							break;
						}
					}
				}, new MoaSelectDialog.SelectItem[0]);
		moaSelectDialog.setCancelable(true);
		moaSelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog closes this otherwise empty screen.
				finish();
			}
		});
		moaSelectDialog.showDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 跳转到缩放图片界面
			final Intent intent = new Intent(this, ImageScaleForStoreActivity.class);
			switch (requestCode) {
			case 3:
				// 拍照
				if (!isEmptyString(photoPath)) {
					AppRouter.MiscIntents.startStoreCatchImage(
							this, photoPath);
				} else {
					System.gc();
					showToastById(R.string.cameraerror);
					dismissProgressDialog();
				}
				break;
			case 16:
				// 从相册中选择
				handlePickedPhoto(intent, data);
				break;
			}
		}
		// Reached for every result, including cancelled results and unknown request codes, so this
		// screen closes after any result.
		finish();
	}

	@Override
	public void handlePickedPhoto(final Intent intent, Intent data) {
		if (data != null) {
			List<String> pathList = data.getStringArrayListExtra("extra_output_photo_path_selected");
			// Only the first path is used; a null or empty list shows a failure toast, and null
			// data does nothing.
			if (pathList != null && pathList.size() > 0) {
				photoPath = pathList.get(0);
				AppRouter.MiscIntents.startStoreCatchImage(this,
						photoPath);
			} else {
				showToastById(R.string.fail_to_get_pics);
			}
		}
	}

}
