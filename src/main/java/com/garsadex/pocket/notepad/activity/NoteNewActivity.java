/*
 * Builds a new note from text, up to maxPhotoCount pictures and an optional location, then saves
 * it locally and starts the picture uploads. onCreate binds the views, reads the gid and preloads
 * text, a location address and picture JSON from the launching intent. The camera, gallery, image
 * viewer and map screens are started with request codes. Their results come back through
 * onActivityResult, which adds pictures, removes pictures or sets the location. The pictures list
 * is the source of truth: displayedPictures mirrors it and the photo layout is filled from it, so
 * the three must change together. Saving requires non-empty trimmed text, builds a Note, inserts
 * it with SENDING status, queues the uploads with FileNetService and returns the new id to the
 * caller.
 */
package com.garsadex.pocket.notepad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardLayout;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.notepad.storage.NoteStorage;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class NoteNewActivity extends BaseImageCacheActivity implements DialogInterface.OnDismissListener, TextWatcher,
		View.OnClickListener {

	private static final String TAG = NoteNewActivity.class.getSimpleName();

	/**
	 * Serializable so the whole list can be stored in the saved-instance bundle. Equality and hash
	 * use only path, so two items with the same file path count as equal whatever their picture
	 * metadata.
	 */
	static class PictureItem implements Serializable {

		public String path;
		public TransTypeJsonParser.TransTypePicture picture;

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PictureItem))
				return false;
			return path.equals(((PictureItem) o).path);
		}

		@Override
		public int hashCode() {
			return path.hashCode();
		}

	}

	private Validator validator;

	private TitleBar titleBar;

	private EditText noteEditText;

	private LinearLayout scrollWrapper;
	/**
	 * 地点所在的布局
	 */
	private RelativeLayout locationContainer;
	private TextView locationText;
	private ImageButton getPhotoButton;
	private ImageButton takePhotoButton;
	private FlexiblePictureLayout photoLayout;
	private Drawable locationIcon;
	private Drawable signLocationIcon;

	private LinearLayout bottomBlock;

	private MoaAlertDialog abortDialog;

	private KeyboardListenLinearLayout rootLayout;

	private TouchFeedbackListener touchListener;

	/**
	 * 所有选择的图片，包含选择图片之后的选择
	 */
	private List<PictureItem> pictures;

	/**
	 * Editor height captured on its first pre-draw pass; adjustEditTextHeight never sets the
	 * minimum height below this value.
	 */
	private int editTextHeight;

	private String address;

	private int selectedCount = 0;
	private int maxPhotoCount;

	/**
	 * Stays true until the keyboard is first shown; that first show reloads the picture layout
	 * instead of resizing the editor.
	 */
	private boolean keyboardShowPending = true;

	/**
	 * 用于图片显示的列表
	 */
	private List<PictureItem> displayedPictures = new LinkedList<PictureItem>();

	/**
	 * 键盘是否在显示展现
	 */
	private boolean keyboardShowing;

	NoteStorage noteStorage;

	/**
	 * Read from the intent or the saved state; 0 when absent, and copied into every note built
	 * here.
	 */
	private long gid = 0;

	/**
	 * 表示已经选择了的图片列表中是否包含图片
	 */
	private boolean hasPictures() {
		return pictures != null && pictures.size() > 0;
	}

	private String location;

	/**
	 * 是否正在处理从相册选择的图片
	 */
	private boolean photoProcessing;
	/**
	 * 是否从外界（非拍照）界面传递图片
	 */
	private boolean hasInitialPictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		touchListener = new TouchFeedbackListener();
		imageCache.setLoadingResource(R.drawable.default_image);
		imageCache.setUseDefaultImages(false);
		setContentView(R.layout.activity_note_new_and_edit);
		maxPhotoCount = getResources().getInteger(R.integer.pic_count);
		pictures = new ArrayList<PictureItem>();
		bindViews();
		readGidFromIntent();
		loadIntentData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The ArrayList and its PictureItem elements are Serializable, so the cast holds.
		// photoPath is saved too, because the activity may be recreated while the camera is open
		// and handleCameraResult still needs that file.
		outState.putSerializable("extra_total_picture_detail", (Serializable) pictures);
		outState.putLong("extra_gid", gid);
		outState.putString("extra_location", location);
		outState.putString("extra_address", address);
		outState.putString("extra_logo_path", photoPath);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The restored picture list replaces pictures and is shown again.
		List<PictureItem> restoredPictures = (List<PictureItem>) savedInstanceState
				.getSerializable("extra_total_picture_detail");
		pictures = restoredPictures;
		reloadPicturesIntoLayout();
		refreshDisplayedPictures();
		// onRestoreInstanceState runs after onCreate, so these values overwrite whatever
		// readGidFromIntent and loadIntentData set.
		gid = savedInstanceState.getLong("extra_gid", 0);
		location = savedInstanceState.getString("extra_location");
		address = savedInstanceState.getString("extra_address");
		refreshLocationView();
		photoPath = savedInstanceState.getString("extra_logo_path");
	}

	@Override
	public void finish() {
		super.finish();
		ActivityUtils.onActivityFinish(this);
	}

	private void addPicture(PictureItem picture) {
		pictures.add(picture);
	}

	/**
	 * Rebuilds the mirror as a full copy of pictures, in the same order. Callers run it after each
	 * change so that index i refers to the same picture in both lists.
	 */
	private synchronized void refreshDisplayedPictures() {
		displayedPictures.clear();
		for (PictureItem pic : pictures) {
			displayedPictures.add(pic);
		}
	}

	/**
	 * 解析来自意图的数据
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		String textContent = intent.getStringExtra("text_content");
		// Existing editor text is kept and separated from the new text by a blank line.
		if (!TextUtils.isEmpty(textContent)) {
			if (!TextUtils.isEmpty(noteEditText.getText().toString())) {
				noteEditText.append("\n\n");
			}
			noteEditText.append(textContent);
		}

		String locationContent = intent.getStringExtra("extra_location");
		if (!TextUtils.isEmpty(locationContent)) {
			// The location extra is comma-separated and only its third field, the address, is
			// appended. For example, "a,b,Main St" appends "Main St"; fewer than three fields
			// appends nothing.
			String temp[] = locationContent.split(",");
			if (temp.length >= 3) {
				noteEditText.append(temp[2]);
			}
		}

		ArrayList<String> pictureJsons = intent.getStringArrayListExtra("extra_picture_jsons");
		if (pictureJsons != null && pictureJsons.size() > 0) {
			hasInitialPictures = true;
			Gson gson = new Gson();
			for (String json : pictureJsons) {
				// Pictures beyond maxPhotoCount are dropped silently.
				if (pictures.size() >= maxPhotoCount)
					break;
				PictureItem picture = new PictureItem();
				TransTypeJsonParser.TransTypePicture transPicture = gson.fromJson(json,
						TransTypeJsonParser.TransTypePicture.class);
				// The local path is derived from the attachment string built from the parsed JSON,
				// so it points at the cached original file rather than at anything in the extra.
				File file = ImageWorker.getOriginalFile(PictureInfo.Type.IMAGE,
						AttachmentConverter.toPictureFile(transPicture).toString());
				picture.path = file.getAbsolutePath();
				picture.picture = transPicture;
				addPicture(picture);
			}

		}

	}

	private void readGidFromIntent() {
		Intent intent = getIntent();
		gid = intent.getLongExtra("extra_gid", 0);
		if (gid == 0) {
			AppLogger.info(TAG, "getIntentData: mGid = 0");
		}
	}

	/**
	 * 根据当前地点的字符串情况更新显示
	 */
	private void refreshLocationView() {

		// A non-empty address shows the sign icon, link colour and the address. An empty or null
		// address falls back to the default icon and the add-location prompt.
		if (!TextUtils.isEmpty(address)) {
			locationText.setCompoundDrawables(signLocationIcon, null, null, null);
			locationText.setTextColor(getResources().getColor(R.color.public_link_text_color));
			locationText.setText(address);
		} else {
			locationText.setCompoundDrawables(locationIcon, null, null, null);
			locationText.setTextColor(getResources().getColor(R.color.publish_location_text_without_address));
			locationText.setText(R.string.add_location);
		}
	}

	private void bindViews() {
		scrollWrapper = (LinearLayout) findViewById(R.id.ll_scroll_wrapper);
		rootLayout = (KeyboardListenLinearLayout) findViewById(R.id.ll_root);
		noteEditText = (EditText) findViewById(R.id.edit_note_text);
		locationText = (TextView) findViewById(R.id.text_location);
		locationContainer = (RelativeLayout) findViewById(R.id.rl_location_container);
		bottomBlock = (LinearLayout) findViewById(R.id.ll_still_block);

		// Caps note text at 2000 characters as it is typed or pasted.
		noteEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2000) });
		locationIcon = getResources().getDrawable(R.drawable.location_edit);
		signLocationIcon = getResources().getDrawable(R.drawable.sign_location);
		int drawableLeftEdge = getResources().getDimensionPixelSize(R.dimen.note_new_location_drawable_left_edge);

		// setCompoundDrawables draws with the drawable's own bounds, so both icons get square
		// bounds first or they would not appear.
		signLocationIcon.setBounds(0, 0, drawableLeftEdge, drawableLeftEdge);
		locationIcon.setBounds(0, 0, drawableLeftEdge, drawableLeftEdge);

		locationText.setCompoundDrawables(locationIcon, null, null, null);
		getPhotoButton = (ImageButton) findViewById(R.id.imgbtn_get_photo);
		takePhotoButton = (ImageButton) findViewById(R.id.imgbtn_take_photo);
		photoLayout = (FlexiblePictureLayout) findViewById(R.id.gl_photo_container);
		photoLayout.setImageWorker(imageCache);
		initTitleBar();
		bindListeners();
	}

	private void initTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.edit_note, this, TextView.class,
				Integer.valueOf(R.string.title_cancel), TitleBar.LEFT_MARKER, TextView.class,
				Integer.valueOf(R.string.title_finish));
	}

	private ArrayList<String> getPicturePaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (PictureItem item : pictures) {
			paths.add(item.path);
		}
		return paths;
	}

	private List<TransTypeJsonParser.TransTypePicture> getPictureInfos() {
		List<TransTypeJsonParser.TransTypePicture> infos = new ArrayList<TransTypeJsonParser.TransTypePicture>();
		for (PictureItem item : pictures) {
			infos.add(item.picture);
		}
		return infos;
	}

	private void bindListeners() {
		getPhotoButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		noteEditText.addTextChangedListener(this);
		locationContainer.setOnClickListener(this);
		getPhotoButton.setOnTouchListener(touchListener);
		takePhotoButton.setOnTouchListener(touchListener);
		// Touching the location pad closes the keyboard and consumes the event by returning true.
		findViewById(R.id.rl_location_pad).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyboardUtils2.hideKeyboard(NoteNewActivity.this);
				return true;
			}
		});

		noteEditText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removes itself so the height is read only once. Returning false cancels that one
				// draw pass.
				noteEditText.getViewTreeObserver().removeOnPreDrawListener(this);
				editTextHeight = noteEditText.getHeight();
				return false;
			}
		});

		rootLayout.setOnKeyboardStateChangedListener(new KeyboardLayout.OnKeyboardStateListener() {

			@Override
			public void onKeyboardState(int state) {

				// -3：键盘弹出，-2：键盘收起
				if ((!keyboardShowing) && (-3 == state)) {
					keyboardShowing = true;
					// The work is posted with a 2 ms delay, so it runs after this callback returns
					// rather than inside it.
					rootLayout.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (keyboardShowPending) {
								reloadPicturesIntoLayout();
								keyboardShowPending = false;
							} else {
								adjustEditTextHeight();
							}
						}
					}, 2);
				} else if (keyboardShowing && -2 == state) {
					keyboardShowing = false;
					rootLayout.postDelayed(new Runnable() {

						@Override
						public void run() {
							adjustEditTextHeight();
						}
					}, 2);
				}
			}
		});

		photoLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {

			@Override
			public void onClick(int index, String picturePath, List<String> paths) {

				// Opens the viewer at the tapped index with the layout's labels. Request code 1003
				// sends any deletions back to removeDeletedPictures.
				IntentManager.MiscIntents.startImageShow(NoteNewActivity.this,
						new ArrayList<String>(photoLayout.getLabels()), false, true, index, 1003);
			}
		});
	}

	private void validateAndSave() {
		// Disables Finish so the note cannot be submitted twice. Only the invalid path re-enables
		// it; a valid save finishes the activity.
		titleBar.disableRightItem(0);
		KeyboardUtils2.hideKeyboard(this);
		// The validator is built once and reused for later taps.
		if (validator == null) {
			List<Validator.Validation> list = new ArrayList<Validator.Validation>();

			// Requires at least one character. The input is trimmed first, so text made only of
			// whitespace fails.
			list.add(new Validator.Validation("(\\s|.){1,}", this.getString(R.string.note_content_validate)));

			validator = new Validator(list, new ValidatorCallback() {

				@Override
				public void onValid(String contents) {
					saveNote();
				}

				@Override
				public void onInvalid(String message) {
					titleBar.enableRightItem(0);
					DialogUtils.showErrorDialog(NoteNewActivity.this, message, NoteNewActivity.this);
				}
			});
		}
		validator.setInput(noteEditText.getText().toString().trim());
		validator.validate();
	}

	@Override
	public void onClick(View view) {
		handleActivityResult = false;
		switch (view.getId()) {
		case R.id.view_title_left:
			// 如果有未填写的数据，提示用户是否放弃编辑，否则直接退出
			if (hasUnsavedContent()) {
				showAbortDialog();
			} else {
				KeyboardUtils2.hideKeyboard(this);
				finish();
			}
			break;
		case R.id.view_title_right:
			validateAndSave();
			break;
		case R.id.imgbtn_take_photo: {
			if (canTakeMorePhotos()) {
				KeyboardUtils2.hideKeyboard(this);

				takePhoto3();

			}
			break;
		}
		case R.id.imgbtn_get_photo:

			KeyboardUtils2.hideKeyboard(this);
			openGalleryPicker();

			break;
		case R.id.rl_location_container:
			KeyboardUtils2.hideKeyboard(this);
			openLocationPicker();
			break;

		default:
			break;
		}

	}

	private void openGalleryPicker() {
		// Asks for only the free slots; for example, with a maximum of 9 and 3 pictures chosen, up
		// to 6 can be picked.
		IntentManager.PhotoPickerIntents.startCompressMultiplePhoto(this, maxPhotoCount - pictures.size(), false, null, null,
				true, 10001);

	}

	private void takePhoto3() {
		// photoPath is kept so that handleCameraResult can compress the captured file under
		// request code 10000; it becomes null when no file could be created.
		File file = IntentUtils.captureImage(this, 10000, true);
		if (null == file) {
			photoPath = null;
		} else {
			photoPath = file.getAbsolutePath();
		}
	}

	private boolean canTakeMorePhotos() {
		if (pictures.size() >= maxPhotoCount) {
			String errorMessage = getResources().getString(R.string.select_n_photos_at_most, maxPhotoCount);
			showCenterToast(errorMessage);
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		KeyboardUtils2.hideKeyboard(this);
		return false;
	}

	private boolean hasUnsavedContent() {
		// Counts text, any picture or a location as unsaved work; address alone is not checked.
		return ((!TextUtils.isEmpty(noteEditText.getText().toString())) || pictures.size() > 0 || (!TextUtils
				.isEmpty(location)));
	}

	@Override
	public void onBackPressed() {
		if (hasUnsavedContent()) {
			showAbortDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void showAbortDialog() {
		// The dialog is built once and reused. Yes finishes the activity; No adds no action of its
		// own.
		if (abortDialog == null) {
			MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
			builder.setMessage(getString(R.string.note_abort_creating_note)).setPositiveListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					}).setNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
				}
			}).setPositiveText(getResources().getString(R.string.yes))
					.setNegativeText(getResources().getString(R.string.no));
			abortDialog = builder.create();
		}
		if (!abortDialog.isShowing()) {
			abortDialog.show();
		}
	}

	private Note note;

	private Note buildNote() {
		Note note = new Note();
		note.gid = gid;
		// Text is trimmed here, as in validation. pictureInfos and picturePaths are read from the
		// same list in the same order, so index i of each describes the same picture.
		note.textContent = noteEditText.getText().toString().trim();
		note.uid = MoaApplication.getInstance2().getCurrentUserId();
		note.pictureInfos = getPictureInfos();
		note.picturePaths = getPicturePaths();
		note.location = location;
		// 图片信息转化成ImPictureOrFile格式的字符串
		note.pictureJsons = toJsonList(note.pictureInfos);
		note.setCreatedTime(System.currentTimeMillis());
		return note;
	}

	/**
	 * Null picture entries are skipped, so the result can be shorter than the picture list.
	 */
	private List<String> toJsonList(List<TransTypeJsonParser.TransTypePicture> pictures) {
		List<String> strList = new ArrayList<String>();
		for (TransTypeJsonParser.TransTypePicture transPicture : pictures) {
			if (transPicture == null)
				continue;
			ImJsonParser.ImPictureOrFile tempPic = AttachmentConverter.toPictureFile(transPicture);
			strList.add(tempPic.toString());
		}
		return strList;

	}

	private void openLocationPicker() {
		// Passes the current location so the map can show it. The result arrives under request
		// code 10002.
		IntentManager.MiscIntents.startMapProcessUse(this, 10002, "", location, true);
	}

	private void finishWithNewNoteId() {
		Intent data = new Intent(this, NotepadListActivity.class);
		// setResult must run before finish so the caller receives the new note id.
		data.putExtra("extra_new_note_id", ((long) note.getId()));
		setResult(RESULT_OK, data);
		finish();
	}

	private void uploadPictures(final int id) {

		// LinkedHashSet keeps the upload order the same as the picture order.
		Set<UploadInfo> uploadInfos = new LinkedHashSet<UploadInfo>();
		List<TransTypeJsonParser.TransTypePicture> pictures = note.pictureInfos;
		List<String> paths = note.picturePaths;
		// Entries are paired by index, so they are built only when both lists have the same
		// length; otherwise an empty set is passed.
		if (pictures != null && pictures.size() == paths.size()) {
			for (int i = 0; i < pictures.size(); i++) {
				UploadInfo info = new UploadInfo();
				info.reportType = 1;
				info.key = pictures.get(i).getFileKey();
				info.path = paths.get(i);
				info.height = pictures.get(i).getHeight();
				info.width = pictures.get(i).getWidth();
				info.size = pictures.get(i).getSize();
				uploadInfos.add(info);
			}
		}
		FileNetService.getInstance().uploadFiles(uploadInfos, note);
	}

	/**
	 * Order matters: note must be assigned and carry its database id before uploadPictures and
	 * finishWithNewNoteId read it.
	 */
	private void saveNote() {
		note = buildNote();
		note.sendStatus = SendStatus.SENDING;
		if (noteStorage == null) {
			noteStorage = new NoteStorage();
		}
		// The returned row id is narrowed to int for the note's id.
		long id = noteStorage.insert(note, 0);
		note.setId((int) id);
		uploadPictures(0);
		finishWithNewNoteId();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		KeyboardUtils2.showKeyboard(this, noteEditText);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {}

	/**
	 * 调整输入框高度
	 */
	private void adjustEditTextHeight() {
		int top = noteEditText.getTop();
		@SuppressWarnings("unused")
		int editHeight = noteEditText.getHeight();
		int bottom = bottomBlock.getTop();
		int photoMarginTop = getResources().getDimensionPixelSize(R.dimen.note_new_picture_text_margin);
		// photoProcessing keeps the picture branch while gallery results are being added and the
		// list is still empty.
		if (!hasPictures() && !photoProcessing) {
			noteEditText.setHeight(bottom - top - photoMarginTop - scrollWrapper.getTop());
		} else {
			int singlePhotoHeight = getResources().getDimensionPixelSize(R.dimen.pic_width_when_create);
			int row = photoLayout.getLineCount();
			int marginInSpace = row > 1 ? getResources().getDimensionPixelSize(R.dimen.note_new_picture_margin_left) : 0;
			int editBlockHeight = bottom - top - row * singlePhotoHeight - marginInSpace * (row - 1) - photoMarginTop
					- scrollWrapper.getTop();
			if (editBlockHeight < editTextHeight) {
				noteEditText.setMinHeight(editTextHeight);
			} else {
				noteEditText.setMinHeight(editBlockHeight);
			}

		}

	}

	/**
	 * Synchronized on the activity, as refreshDisplayedPictures is, so the two do not change
	 * displayedPictures at the same time.
	 */
	private synchronized void removeDeletedPictures(final Intent data) {
		ArrayList<Integer> deleteList = data.getIntegerArrayListExtra("delete_image_index");
		if (deleteList != null && deleteList.size() > 0) {
			// Indexes are applied in the order received: the viewer records each one against the
			// list as it was at that deletion. All three lists are cut at the same index each time
			// so they stay aligned.
			for (Integer index : deleteList) {
				photoLayout.remove((int) index);
				displayedPictures.remove((int) index);
				pictures.remove((int) index);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave all pictures and location state unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 10000:
			// 压缩拍照的图片文件并加入图片列表
			AppLogger.info(TAG, "\u62cd\u7167\u7ed3\u675f\u5f00\u59cb\u5904\u7406\u56fe\u7247:" + photoPath);
			handleCameraResult(data);
			break;
		case 3:

			break;
		case 1003:
			removeDeletedPictures(data);
			break;
		case 10002:
			handleLocationResult(data);
			break;
		// photoProcessing is set here and cleared at the end of handleCompressedPictures.
		case 10001:
			photoProcessing = true;
			handleCompressedPictures(data);
			break;

		default:
			AppLogger.info(TAG, "onActivityResult: switch statment reaches default");
			break;
		}
	}

	private void showPictureTooLargeError() {
		showCenterToastById(R.string.error_picture_too_large);
	}

	/**
	 * 处理从相册选择并已压缩的图片
	 * 
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	private void handleCompressedPictures(final Intent data) {
		// 处理期间禁止点击图片和完成按钮
		photoLayout.disableClick();
		titleBar.disableRightItem(0);
		List<BitmapUtils.CompResult> compoList = data.getParcelableArrayListExtra("extra_photo_comp_result");
		int quality = data.getIntExtra("extra_photo_quality", 0);
		for (final BitmapUtils.CompResult compResult : compoList) {
			if (compResult != null) {
				TransTypeJsonParser.TransTypePicture transPicture = new TransTypeJsonParser.TransTypePicture();
				PictureItem item = new PictureItem();
				String fileKey = compResult.hash;
				item.path = compResult.file.getAbsolutePath();
				transPicture.setFileKey(fileKey);
				transPicture.setHeight(compResult.size.height);
				transPicture.setWidth(compResult.size.width);
				transPicture.setSize(compResult.fileSize);
				transPicture.flag = quality == 1 ? 1 : 0;
				item.picture = transPicture;
				pictures.add(item);
				addPictureToLayout(fileKey, AttachmentConverter.toPictureFile(transPicture).toString());
			}
		}
		// The mirror is refreshed once, after all new pictures are in the list.
		refreshDisplayedPictures();
		photoProcessing = false;
		photoLayout.enableClick();
		titleBar.enableRightItem(0);
	}

	private void reloadPicturesIntoLayout() {
		photoLayout.removeAll();
		// Clears the layout first so entries are never doubled. The loop iterates over an array
		// copy of pictures.
		for (Object obj : pictures.toArray()) {
			PictureItem item = (PictureItem) obj;
			ImJsonParser.ImPictureOrFile tempPic = AttachmentConverter.toPictureFile(item.picture);
			photoLayout.add(tempPic.fileKey, tempPic.toString());
		}
	}

	private void addPictureToLayout(String fileKey, String label) {
		final String key = fileKey;
		final String pathAndHeight = label;
		// runOnUiThread runs at once when already on the UI thread and otherwise posts to it, so
		// layout changes always happen on the main thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				photoLayout.add(key, pathAndHeight);
			}
		});
	}

	private void handleCameraResult(Intent data) {

		PictureItem item = new PictureItem();
		// A null result means the photo is too large. The error is shown and nothing is added.
		BitmapUtils.CompResult compResult = BitmapUtils.standarCompressToCache(photoPath);
		// 如果发现有的图片文件过大，弹出提示
		if (null == compResult) {
			showPictureTooLargeError();
		} else {
			long fileSize = compResult.fileSize;
			String fileKey = compResult.hash;
			item.path = compResult.file.getAbsolutePath();
			BitmapUtils.compressThumbToCache(compResult.file.getAbsolutePath(), compResult);
			TransTypeJsonParser.TransTypePicture transPicture = new TransTypeJsonParser.TransTypePicture();
			transPicture.setFileKey(fileKey);
			transPicture.setHeight(compResult.size.height);
			transPicture.setSize(fileSize);
			transPicture.setWidth(compResult.size.width);
			item.picture = transPicture;
			// 这里是添加到了内部实际的图片列表
			addPicture(item);

			refreshDisplayedPictures();
			addPictureToLayout(fileKey, AttachmentConverter.toPictureFile(transPicture).toString());
			// The camera's full-size file is deleted only after the compressed copy and its
			// thumbnail are cached, because the item path points at the compressed file.
			new File(photoPath).delete();
			new Thread(TAG) {

				@Override
				public void run() {
					super.run();
					System.gc();
				}
			}.start();
		}
	}

	private void handleLocationResult(Intent data) {
		// On delete, location and address are both cleared. Otherwise the third comma-separated
		// field becomes the address; for example, "a,b,Main St" gives "Main St". With fewer than
		// three fields, location is stored but the address and view stay as they were.
		boolean isDelete = data.getBooleanExtra("is_delete", false);
		location = data.getStringExtra("location");
		if (!isDelete) {
			String temp[] = location.split(",");
			if (temp.length >= 3) {
				address = temp[2];
				refreshLocationView();
			}
		} else {
			address = "";
			location = "";
			refreshLocationView();
		}
	}
}
