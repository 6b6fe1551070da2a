/*
 * Lets the user write or edit a communication record with up to nine camera photos, extending a
 * base class that holds the shared state (contentEdit, photoItems, editRecord, rootLayout and the
 * line locations). A keyboard listener resizes the text field so the photo grid sits above the
 * divider line in both keyboard states. The done button creates a record, or updates it when
 * editRecord is set. Photo results return through onActivityResult, and bindBitmapToImageView
 * redraws the grid from photoItems.
 */
package com.garsadex.pocket.salesopp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.PictureTransformer;
import com.garsadex.pocket.customer.activity.ComunicateRecordBaseActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardLayout;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.List;

public class SalesOppRecordEditActivity extends ComunicateRecordBaseActivity implements View.OnClickListener, KeyboardLayout.OnKeyboardStateListener {

	// 拍照
	private ImageButton takePhotoButton;
	// 选择图片
	private ImageButton getPhotoButton;

	@Override
	public void initTitleBar() {
		// The cancel and done text buttons are both handled in onClick.
		titleBar = TitleBar.create(this, this, this, this,
				R.string.add_comunicate_record_2, this, TextView.class, R.string.cancel,
				TitleBar.LEFT_MARKER, TextView.class, R.string.task_complete);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_salesopp_record_edit;
	}

	@Override
	public void initViews() {
		contentEdit = (EditText) findViewById(R.id.edit_input);

		photoLayout = (FlexiblePictureLayout) findViewById(R.id.gl_photo_container);
		photoLayout.setImageWorker(sharedImageWorker);
		takePhotoButton = (ImageButton) findViewById(R.id.imgbtn_take_photo);
		getPhotoButton = (ImageButton) findViewById(R.id.imgbtn_get_photo);

		lineImage = (ImageView) findViewById(R.id.img_line);

		rootLayout = (KeyboardListenLinearLayout) findViewById(R.id.root_view);
	}

	@Override
	public void bindListeners() {

		rootLayout.setOnKeyboardStateChangedListener(this);

		photoLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
			@Override
			public void onClick(int index, String fileKey, List<String> fileKeys) {
				// Opens the preview in its editable form with request code 111, so deletions
				// return to onActivityResult.
				AppRouter.MiscIntents.startImageShow(SalesOppRecordEditActivity.this, getPhotoList(), false, true, index, 111);
			}
		});

		takePhotoButton.setOnClickListener(this);
		getPhotoButton.setOnClickListener(this);
	}

	@Override
	public void onKeyboardState(int keyboardState) {

		// Skips the resize until the grid has been laid out, and whenever the keyboard state has
		// not changed.
		if (photoLayout.getHeight() == 0 || lastKeyboardState == keyboardState) {
			return;
		}

		// -3: 键盘弹出
		if (keyboardState == -3) {
			AppLogger.info("BaseFragmentActivity", "KEYBOARD_STATE_SHOW");
			// The divider's window position is measured once per state and cached; a y of 0 means
			// it has not been measured yet.
			if (showLineLocation[1] == 0) {
				lineImage.getLocationInWindow(showLineLocation);
			}

			int[] r = new int[2];
			contentEdit.getLocationInWindow(r);

			Log.i("BaseFragmentActivity", "line top:" + showLineLocation[1] + " editText top:" + r[1] + " editText Height:" + contentEdit.getHeight() + " glPhotoContainer:" + photoLayout.getHeight()
					+ " glPhotoContainer bottom:" + photoLayout.getBottom());

			final int minHeight = showLineLocation[1] - photoLayout.getHeight() - r[1] - DensityUtils.dpToPx(getResources(), 27);

			// The new minimum height is applied after 200 ms, and then the root is laid out again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					contentEdit.setMinHeight(minHeight);
					Log.i("BaseFragmentActivity", "KEYBOARD_STATE_SHOW setMinHeight:" + minHeight);
					rootLayout.requestLayout();
				}
			}, 200);
		} else {
			// Cached separately from the shown-keyboard position.
			if (hideLineLocation[1] == 0) {
				lineImage.getLocationInWindow(hideLineLocation);
			}

			int[] r = new int[2];
			contentEdit.getLocationInWindow(r);

			Log.i("BaseFragmentActivity", "line top:" + hideLineLocation[1] + " editText top:" + r[1] + " editText Height:" + contentEdit.getHeight() + " glPhotoContainer:" + photoLayout.getHeight()
					+ " glPhotoContainer bottom:" + photoLayout.getBottom());

			final int minHeight = hideLineLocation[1] - photoLayout.getHeight() - r[1] - DensityUtils.dpToPx(getResources(), 27);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					contentEdit.setMinHeight(minHeight);
					Log.i("BaseFragmentActivity", "KEYBOARD_STATE_SHOW setMinHeight:" + minHeight);
					rootLayout.requestLayout();
				}
			}, 200);
		}
		// Remembering the state lets repeated events with the same state return early.
		lastKeyboardState = keyboardState;

	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		switch (vId) {
			case R.id.view_title_left:
				// Unsaved changes open the discard dialog, and the screen stays open.
				if (hasUnsavedChanges()) {
					showDiscardDialog();
					return;
				}
				KeyboardUtils2.hideKeyboard(this);
				finish();
				break;
			case R.id.view_title_right:
				// Empty or whitespace-only text is rejected with a toast.
				if (contentEdit.getText().toString().trim().length() > 0) {
					if (editRecord != null) {
						updateRecord();
					} else {
						createRecord();
					}
				} else {
					showToastById(R.string.input_record_alert2);
				}
				break;
			case R.id.imgbtn_take_photo:
				// The camera is allowed only below 9 photos; picking photos has no count check
				// here.
				if (getPhotoCount() < 9) {
					KeyboardUtils2.hideKeyboard(this);
					takePhoto();
				} else {
					showToast(getResources().getString(R.string.select_n_photos_at_most, 9));
				}
				break;
			case R.id.imgbtn_get_photo:
				pickPhotos();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled: 3 for the camera, 100 for the picker and 111 for
		// deletions in the preview.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 3:
					AppLogger.info("BaseFragmentActivity", "拍照结束开始处理图片:" + cameraPhotoPath);
					handleCameraPhoto();
					break;
				case 100:
					handleSelectedFiles(data);
					break;
				case 111:
					// 图片删除
					handleDeletedPhotos(data);
					break;
			}

		}
	}

	@Override
	public void bindBitmapToImageView() {

		AppLogger.info("BaseFragmentActivity", "bindBitmapToImageView");

		// Rebuilds the grid from photoItems, skipping items without fileData.
		photoLayout.removeAll();

		for (int i = 0; i < photoItems.size(); i++) {
			PhotoItem item = photoItems.get(i);
			if (item.fileData != null) {
				ImJsonParser.ImPictureOrFile file = PictureTransformer.toPictureOrFile(item.fileData);

				photoLayout.add(file.fileKey, file.toString());
			}
		}
	}

}
