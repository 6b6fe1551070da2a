/*
 * Shared form for creating or editing a purchase record. initAll reads the mode and the edited
 * line from the intent, builds the views, then calls the subclass's initData, and the title bar's
 * right button calls onSubmit. Photos are kept both in the pictures list and in the
 * PictureLayoutController, and each add or remove changes both at the same index so they stay in
 * step. The results of the type chooser, photo viewer, camera and gallery all come back through
 * onActivityResult.
 */
package com.garsadex.pocket.expenses.activity.purchase;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.expenses.activity.BaseExpensesActivity;
import com.garsadex.pocket.expenses.pojo.PurchaseType;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture;
import com.garsadex.pocket.photo.CameraPhotoHouse;
import com.garsadex.pocket.photo.PictureList;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.PictureLayoutController;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shared part of the purchase (consumption record) form: create or edit mode from the intent, the
 * title bar, the photo area, the date picker and the type chooser's result. Subclasses build the
 * form fields, validate and submit.
 */
public abstract class BasePurchaseCreateActivity extends BaseExpensesActivity
		implements FlexiblePictureLayout.OnPictureClickListener, MoaSelectDialog.OnItemSelectListener {

	/**
	 * These request codes are distinct so onActivityResult can tell the results apart;
	 * MAX_PHOTO_COUNT caps the photos in both the layout and the gallery pick.
	 */
	private static final int REQUEST_PURCHASE_TYPE = 360;
	private static final int REQUEST_SHOW_PICTURES = 10100;
	private static final int REQUEST_TAKE_PHOTO = 10101;
	private static final int REQUEST_SELECT_PHOTOS = 10102;
	private static final int MAX_PHOTO_COUNT = 6;

	/**
	 * Stays CREATE when the intent has no mode extra.
	 */
	protected EditAction createOrEditMode = EditAction.CREATE;
	protected PurchaseLineVo purchaseLine;
	protected TitleBar titleBar2;
	protected LinearLayout mainLayout;
	protected FlexiblePictureLayout pictureLayout;
	protected MoaAlertDialog alertDialog;

	private PictureLayoutController pictureManager;
	/**
	 * Mirrors the controller index for index; getAttachments converts this list.
	 */
	private final List<ImPictureOrFile> pictures = new ArrayList<ImPictureOrFile>();
	private CameraPhotoHouse photoStudio;

	public abstract void initData();

	public abstract void onSubmit();

	protected abstract boolean isValid();

	public abstract void onPurchaseTypeSelected(PurchaseType type);

	/** Reads the mode and the edited line from the intent, then builds the views and fills them. */
	protected void initAll() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String mode = extras.getString("extra_create_or_edit_mode");
			if (mode != null) {
				// valueOf throws IllegalArgumentException for a name that is not an EditAction
				// constant.
				createOrEditMode = EditAction.valueOf(mode);
			}
			// Without the extra, purchaseLine stays null.
			purchaseLine = extras.getParcelable("extra_edit_mode_data");
		}
		// The views are built first so that initData can fill them.
		initViews();
		initData();
	}

	protected void initViews() {
		createTitleBar();
		titleBar2 = titleBar;
		titleBar2.setCenterTextResource(R.string.expense_purchase_create);
		mainLayout = (LinearLayout) findViewById(R.id.ll_main_layout);
		// An edit screen stays hidden, without its finish button, until initData has filled it.
		if (createOrEditMode == EditAction.EDIT) {
			mainLayout.setVisibility(View.GONE);
			titleBar2.hideRightItem(0);
		}
		pictureLayout = (FlexiblePictureLayout) findViewById(R.id.fpl_picture_layout);
		pictureLayout.setImageWorker(imageCache);
		pictureLayout.setOnPictureClicListener(this);
		pictureManager = new PictureLayoutController(pictureLayout, MAX_PHOTO_COUNT);
		// The layout is reset before any photo is added.
		pictureManager.resetLayout();
		photoStudio = new CameraPhotoHouse(this, imageCache, true);
	}

	@Override
	protected void loadData() {
		// A reload runs initData again on the same views.
		initData();
	}

	@Override
	protected void onRightClick(View v) {
		onSubmit();
	}

	@Override
	protected void onLeftClick(View v) {
		onBackPressed();
	}

	public static String formatDate(long time) {
		return TimeUtils.formatDate(time);
	}

	/** The date as the form shows it: day and weekday, like the detail screen. */
	public String formatDateTime(long time) {
		return formatDate(time) + "  " + TimeUtils.formatWeek(time);
	}

	/** Lets the user pick a day; the form shows it and keeps the time in millis as its tag. */
	protected void showDatePicker(final TextImageNormalForm form, String title) {
		final Calendar calendar = Calendar.getInstance();
		Object tag = form.getTag();
		// A Long tag above 0 opens the picker on that day; otherwise it opens on today.
		if (tag instanceof Long && (Long) tag > 0L) {
			calendar.setTimeInMillis((Long) tag);
		}
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				// clear() zeroes the time fields, so the stored time is midnight of the chosen day
				// in the default time zone; month is 0-based as DatePicker gives it, so 2 and 5
				// mean March 5.
				picked.clear();
				picked.set(year, month, dayOfMonth);
				long time = picked.getTimeInMillis();
				form.setValue(formatDateTime(time));
				// The next showDatePicker call opens on this tag.
				form.setTag(time);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(title);
		dialog.show();
	}

	// MARK: photos

	public int getPhotoCount() {
		return pictures.size();
	}

	/** The photos as attachments, in the order shown; empty when there are none. */
	public List<Attachment> getAttachments() {
		List<Attachment> list = AttachmentConverter.toAttachmentList(pictures);
		// A null from the converter becomes an empty list, so callers never get null.
		return list == null ? new ArrayList<Attachment>() : list;
	}

	public void setAttachments(List<Attachment> attachments) {
		// Both stores are cleared before the refill so their indexes stay matched.
		pictures.clear();
		pictureManager.clear();
		List<ImPictureOrFile> list = AttachmentConverter.parseAttachmentList(attachments, new Gson());
		if (list != null) {
			for (ImPictureOrFile picture : list) {
				addPicture(picture);
			}
		}
	}

	private void addPicture(ImPictureOrFile picture) {
		pictures.add(picture);
		pictureManager.addPicture(picture);
	}

	@Override
	public void onClick(int index, String label, List<String> labels) {
		// When the controller does not handle the click itself, the viewer opens on the real
		// photos starting at the clicked index.
		if (!pictureManager.onPlaceholderClick(this, label, this)) {
			ArrayList<String> keys = new ArrayList<String>(pictureManager.getPictureKeys());
			// Placeholder keys are removed so the viewer gets only photos.
			keys.remove(FlexiblePictureLayout.ADD_IMAGE);
			keys.remove(FlexiblePictureLayout.DEFAULT_IMG);
			IntentManager.MiscIntents.startImageShow(this, keys, false, true, index, REQUEST_SHOW_PICTURES);
		}
	}

	@Override
	public void onItemSelected(int position, String text) {
		// Example: with 4 photos, remaining is 2 and the gallery allows 2 more; at 6 a toast is
		// shown and nothing opens.
		int remaining = MAX_PHOTO_COUNT - pictures.size();
		if (remaining <= 0) {
			showCenterToast(getResources().getString(R.string.select_n_photos_at_most, MAX_PHOTO_COUNT));
			return;
		}
		// Position 0 opens the camera and 1 the gallery; other positions do nothing.
		if (position == 0) {
			photoStudio.takePhoto(REQUEST_TAKE_PHOTO);
		} else if (position == 1) {
			IntentManager.PhotoPickerIntents.startCompressMultiplePhoto(this, remaining, false, null, null,
					true, REQUEST_SELECT_PHOTOS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result other than OK, such as a cancel, goes to the base class.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case REQUEST_PURCHASE_TYPE:
				PurchaseTypeVo vo = data == null ? null : (PurchaseTypeVo) data.getParcelableExtra("purchase_type");
				// A missing extra reaches the subclass as a null type.
				onPurchaseTypeSelected(vo == null ? null : PurchaseTypeVo.PurchaseTypeFactory.toPurchaseType(vo));
				break;
			case REQUEST_SHOW_PICTURES:
				if (data != null) {
					ArrayList<Integer> deleted = data.getIntegerArrayListExtra("delete_image_index");
					if (deleted != null) {
						// In the order deleted: each index is in the list as it was at that deletion.
						for (Integer i : deleted) {
							// intValue() makes remove use the index rather than look up an equal
							// object; for example, deleting [1, 1] from A, B, C removes B and then
							// C.
							pictures.remove(i.intValue());
							pictureManager.removePicture(i.intValue());
						}
					}
				}
				break;
			case REQUEST_TAKE_PHOTO:
				PictureList taken = new PictureList();
				// If the camera result cannot be read, a toast is shown and nothing is added.
				if (photoStudio.handleResultWithRules(data, taken, null)) {
					for (TransTypePicture tp : taken.pictures) {
						addPicture(AttachmentConverter.toPictureFile(tp));
					}
				} else {
					showCenterToastById(R.string.fail_to_get_pics);
				}
				break;
			case REQUEST_SELECT_PHOTOS:
				ArrayList<CompResult> results = data == null ? null
						: data.<CompResult>getParcelableArrayListExtra("extra_photo_comp_result");
				// A missing or empty result list shows a toast and adds nothing.
				if (results == null || results.isEmpty()) {
					showCenterToastById(R.string.fail_to_get_pics);
					break;
				}
				for (CompResult result : results) {
					// Null entries in the results are skipped.
					if (result != null) {
						addPicture(AttachmentConverter.toPictureFile(TransTypePicture.fromCompResult(result)));
					}
				}
				break;
			default:
				// Other request codes go to the base class.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
