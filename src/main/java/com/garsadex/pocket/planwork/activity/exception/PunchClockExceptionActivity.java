/*
 * Collects a written reason and camera photos (at most three) for a punch-clock exception, submits
 * them, and closes when the submit result arrives. initData reads the exception entity from the
 * intent. initViews wires the reason field and the photo button. updateHints picks the title, hint
 * and address visibility from entity.type and entity.flag. A photo goes from takePhoto to
 * onActivityResult with request 3, then to compressPicture and addPictureView; the thumbnails in
 * attachLayout, tagged with their hashes, are the picture list, and pictureFiles maps each hash to
 * its file path. onRightClick submits through PlanWorkAutoSwitch, and a SecondClockEvent from
 * EventBus decides whether to finish or show an error.
 */
package com.garsadex.pocket.planwork.activity.exception;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.activity.entity.PuchClockExceptionEntity;
import com.garsadex.pocket.planwork.event.SecondClockEvent;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.utils.PwRequestBuilder;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;
import com.garsadex.pocket.utils.BitmapUtils.PictureSize;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PunchClockExceptionActivity extends BaseExceptionActivity {

	private ScrollView scrollView;
	private TextView timeView;
	private TextView addressView;
	private ImageButton pictureButton;
	private EditText reasonEdit;
	private LinearLayout attachLayout;
	private HorizontalScrollView attachScroller;

	/**
	 * Blocks a second camera launch while one is pending; set on the button click and cleared in
	 * onActivityResult for request code 3, whatever the result code.
	 */
	private boolean isTakingPhoto = false;
	private PuchClockExceptionEntity entity;
	private boolean isAnim = false;
	/**
	 * Maps each thumbnail's tag (the compressed file's hash) to the compressed file's path;
	 * buildPictureList and buildPictureJsonList read width, height and byte size through it.
	 */
	private HashMap<String, String> pictureFiles = new HashMap<String, String>();

	private Handler handler = new Handler();

	/**
	 * Holds a single space while a missing address is being resolved, then the resolved address.
	 */
	private String addressText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive the submit result; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected int getContentLayoutRes() {
		return R.layout.activity_pw_exception_make_reason;
	}

	@Override
	protected void initData() {
		super.initData();
		try {
			entity = getIntent().getParcelableExtra("extra_puchclock_exception_data");
			// Defaults to true, so callers that pass no flag get the transition.
			isAnim = getIntent().getBooleanExtra("is_anim", true);
			if (isAnim) ActivityUtils.applyTransition(PunchClockExceptionActivity.this);
			// A missing entity, or any exception while reading the extras, closes the screen,
			// since later steps such as updateHints and showCancelDialog read entity's fields.
			if (null == entity) finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void initViews() {
		scrollView = (ScrollView) findViewById(R.id.sv_scrolling_block);
		timeView = (TextView) findViewById(R.id.tv_time);
		addressView = (TextView) findViewById(R.id.tv_address);
		pictureButton = (ImageButton) findViewById(R.id.ibtn_picture);
		reasonEdit = (EditText) findViewById(R.id.et_exception_reason);
		attachLayout = (LinearLayout) findViewById(R.id.ll_attach_content);
		attachScroller = (HorizontalScrollView) findViewById(R.id.horizon_scroller);
		attachScroller.setVisibility(View.GONE);
		// A touch anywhere in the scroll view focuses the reason field and opens the keyboard
		// after 100 ms; returning false leaves the touch to the scroll view's own handling.
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null == reasonEdit) return false;
				if (v.getId() == R.id.et_exception_reason) {
					// nothing
				} else {
					scrollView.postDelayed(new Runnable() {

						@Override
						public void run() {
							reasonEdit.requestFocus();
							KeyboardUtils.showKeyboard(PunchClockExceptionActivity.this, reasonEdit);
						}
					}, 100);
				}
				return false;
			}
		});

		reasonEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit re-checks whether submit may be enabled.
				updateSubmitState();
			}
		});
		pictureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isTakingPhoto) return;
				if (canAddPicture()) {
					isTakingPhoto = true;
					KeyboardUtils.hideKeyboard(PunchClockExceptionActivity.this);

					handleActivityResult = false;
					takePhoto();
					AppLogger.info("BaseFragmentActivity", "打卡补充理由拍照.");
				}
			}
		});

		// Both calls need entity and the views found above, so they run last.
		updateHints();
		updateSubmitState();
	}

	@Override
	public void finish() {
		super.finish();
		ActivityUtils.onActivityFinish(PunchClockExceptionActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard reopens 250 ms after every resume, not only the first.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				KeyboardUtils.showKeyboard(PunchClockExceptionActivity.this, reasonEdit);
			}
		}, 250);
	}

	/**
	 * Type 4 is leaving early, 3 is late, 2 is outside work and 20 is a supplementary sign; any
	 * other type leaves the title and hint empty. Only type 2 shows the address, and its title
	 * comes from the out_side array by flag: 1 gives entry 0, 0 gives entry 1, 10 gives entry 2.
	 * These are the flags set by SelectExceptionTypeActivity.
	 */
	private void updateHints() {
		String title = "";
		String hint = "";
		if (entity.type == 4) {
			title = getString(R.string.planwork_leave_early);
			hint = getString(R.string.leave_early_result);
			addressView.setVisibility(View.GONE);
		} else if (entity.type == 3) {
			title = getString(R.string.planwork_late);
			hint = getString(R.string.later_result);
			addressView.setVisibility(View.GONE);
		} else if (entity.type == 2) {
			hint = getString(R.string.outside_overtime);
			String[] strs = getResources().getStringArray(R.array.out_side);
			addressView.setVisibility(View.VISIBLE);
			showLocation(entity.clockInfo.location);
			if (entity.flag == 1) {
				title = strs[0];
				hint = getString(R.string.outside_overtime_legwordk);
			} else if (entity.flag == 0) {
				title = strs[1];
				hint = getString(R.string.outside_overtime_travel);
			} else if (entity.flag == 10) {
				title = strs[2];
				hint = getString(R.string.outside_overtime_other);
			}
		} else if (entity.type == 20) {
			title = getString(R.string.supplementary_sign_reason);
			hint = getString(R.string.later_result);
			addressView.setVisibility(View.GONE);
		}
		// The time line is shown for every type, including the unrecognised ones.
		timeView.setText(TimeUtils.formatTime(entity.targetTime));
		setTitleText(title);
		reasonEdit.setHint(hint);
	}

	/**
	 * 显示地址信息，如果外勤传入地址为空，则直接通过经纬度转换成地址
	 */
	private void showLocation(final PwPosition position) {
		// With no position nothing is shown. An empty address, or the literal text "null", is
		// resolved from latitude and longitude asynchronously, and the callback writes the result
		// back into position.address so it is kept with the clock info.
		if (null == position) return;
		if (TextUtils.isEmpty(position.address) || position.address.equals("null")) {
			addressText = " ";
			AddressResolver addressResolver = new AddressResolver(position.latitude, position.longitude);
			addressResolver.resolve(this, new AddressResolver.AddressCallback() {

				@Override
				public void onAddressResolved(String address) {
					addressText = address;
					position.address = addressText;
					addressView.setText(addressText);
					bindLocationView(addressView, position, null == entity.clockInfo ? null : entity.clockInfo.position);
				}
			});
		} else {
			addressView.setText(position.address);
			bindLocationView(addressView, position, null == entity.clockInfo ? null : entity.clockInfo.position);
		}
	}

	/**
	 * 允许拍照
	 */
	public boolean canAddPicture() {
		// True only while fewer than 3 thumbnails exist; with 3 it shows the limit toast and
		// returns false. It also returns false if the layout was never found.
		boolean canAdd = false;
		if (null != attachLayout) {
			if (attachLayout.getChildCount() < 3) {
				canAdd = true;
			} else {
				showCenterToast(getResources().getString(
						R.string.pic_num_limit,
						3));
			}
		}
		return canAdd;
	}

	private int getPictureCount() {
		return null == attachLayout ? 0 : attachLayout.getChildCount();
	}

	private String getReasonText() {
		String reason = reasonEdit.getText().toString();
		reason = (reason == null) ? reason : reason.trim();
		return reason == null ? "" : reason;
	}

	@Override
	protected void onLeftClick(View v) {
		// Leaving with a blank (trimmed) reason and no pictures finishes at once; anything typed
		// or attached asks for confirmation first.
		if (TextUtils.isEmpty(getReasonText())
				&& getPictureCount() == 0) {
			finish();
		} else {
			showCancelDialog();
		}
	}

	@Override
	public void onBackPressed() {
		onLeftClick(null);
	}

	private void showCancelDialog() {
		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		// Type 20 gets its own cancel title; all other types share the punch-exception one.
		if (entity.type == 20) {
			dialog.setTitle(getString(R.string.cancle_supply_reason));
		} else {
			dialog.setTitle(getString(R.string.cancel_punch_exception));
		}
		dialog.setMessage("");
		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setPositiveListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PunchClockExceptionActivity.this.finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onRightClick(View v) {
		//点“提交”时判断只有理由没有图片也可以算填写了信息
		String reason = getReasonText();

		// Submission needs either a non-blank reason or at least one picture, and a network
		// connection.
		if (TextUtils.isEmpty(reason)
				&& getPictureCount() == 0) {
			showCenterToastById(R.string.please_enter_reason);
		} else if (!NetChangeReciver.isNetworkAvailable()) {
			showCenterToastById(R.string.error_no_net);
		} else {
			showProgress(R.string.sending);

			// Null when no thumbnails exist; otherwise one entry per picture whose size could be
			// read.
			List<ImPictureOrFile> imimages = buildPictureList();
			long clockTime = entity.clockTime;
			int status = entity.status;
			int type = entity.type;
			int flag = entity.flag;
			// The result comes back asynchronously as a SecondClockEvent, handled in
			// onEventMainThread.
			PlanWorkAutoSwitch.submit(PwRequestBuilder.build(entity.clockInfo, imimages, reason, type, flag), imimages);
		}
	}

	@Subscribe
	public void onEventMainThread(final SecondClockEvent event) {
		AppLogger.info("BaseFragmentActivity", "======SecondClockEvent==>onEventMainThread======event=" + event);
		PunchClockExceptionActivity.this.runOnUiThread(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// Events that arrive after the screen started closing are ignored.
				if (isFinishing() || isActivityDestroyed()) return;
				PunchClockExceptionActivity.this.onRefresh();
				// A null event shows the generic clock error toast.
				if (null == event) {
					showToastById(R.string.merr_planwork_clock_err);
				} else {
					// Parsed as (data present and resultCode 5) or success. Either case closes the
					// screen; anything else shows the message resolved from errorCode.
					if (event.data != null && ((PwClockInfoVo) event.data).resultCode == 5 ||
							event.success) {
						PunchClockExceptionActivity.this.finish();
					} else {
						AppLogger.info("BaseFragmentActivity", "失败:" + event.success + "错误码:" + event.errorCode);
						showCenterToast(new ErrorMessages().resolveErrorString(PunchClockExceptionActivity.this, event.errorCode));
					}
				}
			}
		});
	}

	/**
	 * Builds the upload list in thumbnail order from each hash's file: pixel size, byte length and
	 * the hash as fileKey. A picture whose lookup throws is logged and left out.
	 */
	private List<ImPictureOrFile> buildPictureList() {
		List<ImPictureOrFile> imimages = null;
		if (attachLayout.getChildCount() == 0) {

		} else {
			ArrayList<String> keys = getPictureKeys();
			imimages = new ArrayList<ImPictureOrFile>();
			if (keys != null && keys.size() > 0) {
				for (String key : keys) {
					try {
						ImPictureOrFile image = new ImPictureOrFile();
						PictureSize size = BitmapUtils.getImageSize(pictureFiles.get(key));
						image.height = size.height;
						image.width = size.width;
						image.size = new File(pictureFiles.get(key)).length();
						image.fileKey = key;
						imimages.add(image);
					} catch (Exception e) {
						AppLogger.info("BaseFragmentActivity", e.toString());
					}
				}
			}
		}
		return imimages;
	}

	/**
	 * Returns thumbnail tags in display order and skips views without a tag; it is empty, never
	 * null, when there are no thumbnails.
	 */
	private ArrayList<String> getPictureKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		if (null != attachLayout) {
			int size = attachLayout.getChildCount();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					String path = (String) attachLayout.getChildAt(i).getTag();
					if (null != path) keys.add(path);
				}
			}
		}
		return keys;
	}

	/**
	 * Same per-picture data as buildPictureList, but each entry is serialized with toString for
	 * the image viewer, and the list is empty rather than null when there are no pictures.
	 */
	private ArrayList<String> buildPictureJsonList() {
		ArrayList<String> keys = getPictureKeys();
		ArrayList<String> imimages = new ArrayList<String>();
		if (keys != null && keys.size() > 0) {
			for (String key : keys) {
				try {
					ImPictureOrFile image = new ImPictureOrFile();
					PictureSize size = BitmapUtils.getImageSize(pictureFiles.get(key));
					image.height = size.height;
					image.width = size.width;
					image.size = new File(pictureFiles.get(key)).length();
					image.fileKey = key;
					imimages.add(image.toString());
				} catch (Exception e) {
					AppLogger.info("BaseFragmentActivity", e.toString());
				}
			}
		}
		return imimages;
	}

	/**
	 * photoPath is set by the camera flow; an empty path shows the photo error toast. Running out
	 * of memory while compressing is caught here and reported with its own toast.
	 */
	public void handleCameraResult() {
		try {
			if (isEmptyString(photoPath)) {
				AppLogger.info("BaseFragmentActivity", "图片路径不存在");
				showToastById(R.string.take_pho_err);
				System.gc();
			} else {
				compressPicture();
			}
		} catch (OutOfMemoryError e) {
			AppLogger.info("BaseFragmentActivity", "内存溢出");
			System.gc();
			showToastById(R.string.bitmap_get_fail);
			e.printStackTrace();
		}
	}

	/**
	 * 压缩当前图片
	 */
	public void compressPicture() {
		try {
			// The compressed copy is the one kept: its file goes into the thumbnail and its hash
			// becomes the picture's key. A missing result or missing file shows the save error
			// toast; any other exception or error is only logged.
			final CompResult standardResult = BitmapUtils.standarCompressToCache(photoPath);
			if (null != standardResult) {
				if (null != standardResult.file && standardResult.file.exists()) {
					addPictureView(standardResult.file, standardResult.hash);
				} else {
					AppLogger.info("BaseFragmentActivity", "压缩图片生成文件不存在或文件路径不存在");
					showToast(getString(R.string.save_pic_err));
				}
			} else {
				AppLogger.info("BaseFragmentActivity", "压缩图片生成对象为空");
				showToast(getString(R.string.save_pic_err));
			}
		} catch (Exception | Error e) {
			AppLogger.info("BaseFragmentActivity", "handleFirstScaleBitmap:" + e.toString());
		}
	}

	/**
	 * 创建图片控件，使用拍照压缩后的图片文件.
	 */
	public void addPictureView(File file, String hash) {
		// Builds a 54dp square, center-cropped thumbnail with a 17dp right margin, tags it with
		// the hash and records hash to path before adding it to the strip.
		attachScroller.setVisibility(View.VISIBLE);
		ImageView imageView = new ImageView(this);
		LayoutParams layoutParams =
				new LayoutParams(getResources().getDimensionPixelSize(R.dimen.toolbar_item_54dp),
						getResources().getDimensionPixelSize(R.dimen.toolbar_item_54dp));
		layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.toolbar_item_17dp);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setTag(hash);
		pictureFiles.put(hash, file.getPath());
		// Checks that the original photo still exists, then decodes the compressed file at up to
		// 400 by 400; a missing original, a failed decode or out-of-memory falls back to the
		// default image.
		if (new File(photoPath).exists()) {
			Bitmap bm = null;
			try {
				bm = BitmapUtils.getSmallBitmap(file.getPath(), 400, 400);
			} catch (OutOfMemoryError e) {}

			if (bm != null) {
				imageView.setImageBitmap(bm);
			} else imageView.setImageResource(R.drawable.default_image);
		} else {
			imageView.setImageResource(R.drawable.default_image);
		}
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds the tapped thumbnail's position (0 if not found) and opens the viewer
				// there with request code 15, so deletions made in the viewer return through
				// onActivityResult.
				int index = 0;
				for (int i = 0; i < attachLayout.getChildCount(); i++) {
					if (attachLayout.getChildAt(i) == v) {
						index = i;
						break;
					}
				}
				IntentManager.MiscIntents.startImageShow(
						PunchClockExceptionActivity.this,
						buildPictureJsonList(),
						true,
						true,
						index,
						15);
				ActivityUtils.applyTransition(PunchClockExceptionActivity.this);
			}
		});
		attachLayout.addView(imageView);
		// The picture count changed, so submit may become enabled.
		updateSubmitState();
	}

	/**
	 * Each entry is an ImPictureOrFile in JSON form, matched to thumbnails by fileKey. Indexes run
	 * from last to first so removeViewAt never shifts a child still to be checked. A JSON parse
	 * failure stops the remaining removals and is only logged.
	 */
	public void removePictures(ArrayList<String> hashsToDel) {
		if (null == hashsToDel || hashsToDel.size() == 0) return;
		ArrayList<String> keys = getPictureKeys();
		Gson gson = new Gson();
		String hashTmp;
		try {
			for (int i = keys.size() - 1; i >= 0; i--) {
				for (String hashJson : hashsToDel) {
					ImPictureOrFile obj = gson.fromJson(hashJson, ImPictureOrFile.class);
					hashTmp = obj.getFileKey();
					if (null != hashTmp && hashTmp.equals(keys.get(i))) {
						attachLayout.removeViewAt(i);
						pictureFiles.remove(hashJson);
					}
				}
			}
			// The strip is hidden again once the last thumbnail is gone.
			if (attachLayout.getChildCount() == 0) {
				attachScroller.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			AppLogger.info("BaseFragmentActivity", "解析图片json失败：" + e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing the flag on any result, cancel included, lets the photo button work again.
		if (requestCode == 3) {
			isTakingPhoto = false;
		}
		if (resultCode != RESULT_OK) {

		} else {
			if (requestCode == 3) {
				AppLogger.info("BaseFragmentActivity", "拍照结束开始处理图片:" + photoPath);
				handleCameraResult();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 500);
			} else if (requestCode == 15) {
				if (null != data) {
					// Request 15 is the image viewer opened from a thumbnail; it returns the
					// deleted pictures' JSON entries.
					removePictures(data.getStringArrayListExtra("extra_picture_hash_deleted_list"));
					updateSubmitState();
				}
			}
		}
	}

	/**
	 * 更新提交按钮状态
	 */
	private void updateSubmitState() {
		// Submit (right item 0) is disabled only when the trimmed reason is empty and there are no
		// thumbnails; for example, a reason of "  " with one photo still enables it.
		if (TextUtils.isEmpty(reasonEdit.getText().toString().trim()) && attachLayout.getChildCount() <= 0) {
			titleBar.disableRightItem(0);
		} else {
			titleBar.enableRightItem(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
