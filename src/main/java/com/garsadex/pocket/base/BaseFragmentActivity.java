/*
 * Base activity that wraps each layout with an extra full-size frame for fragments, records the
 * current and previous instance in static fields, and on every resume runs lock, late-sign,
 * plan-work and work-track checks. The late checks read one-shot flags from the app key-value
 * store, load data on worker threads and post any confirm dialog back to the UI thread. Photo
 * capture and gallery picking share the photoPath field: takePhoto or the picker result sets it,
 * and onActivityResult reads it to open the image scaling screen with request code 5. It also
 * offers toast helpers that can be called from any thread, a managed progress dialog and
 * phone-type mappings.
 */
package com.garsadex.pocket.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.ValueListener;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moapush.service.LockPushManager;
import com.garsadex.pocket.planwork.activity.entity.PuchClockExceptionEntity;
import com.garsadex.pocket.planwork.activity.exception.PunchClockExceptionActivity;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.pojo.PwDayDetail;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.ImageScaleNewActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.ui.widget.SingleSelectHelper;
import com.garsadex.pocket.ui.widget.SingleSelectHelper.OnItemSelectListener;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceUnNormalActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.data.AttendResult;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.state.WorkTrackFlags;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class BaseFragmentActivity extends BaseLaunchActivity implements ValueListener {

	/**
	 * Passed as the "from" extra to the image scaling screen for both camera and gallery results.
	 */
	public String fromSource;

	protected ProgressDialog progressDialog;
	/**
	 * Subclasses set this to false to stop the camera and gallery branches in onActivityResult
	 * from opening the scaling screen; results are still forwarded to fragments.
	 */
	protected boolean handleActivityResult = true;
	protected ErrorMessages resourceHelper = new ErrorMessages();
	/**
	 * When true, setContentView(int) inflates the layout itself and sends it through
	 * setContentView(View), so the fragment overlay frame is added.
	 */
	protected boolean inflateContentView = true;
	protected boolean useSystemLayout = true;
	/**
	 * Written by takePhoto and handlePickedPhoto, read by onActivityResult for request code 3 and
	 * by handlePickedPhoto's validity check.
	 */
	protected String photoPath;
	/**
	 * Overlay frame with id fragmentContent, stacked above the inflated layout; it is null until
	 * setContentView(View) has run.
	 */
	protected FrameLayout contentLayout;

	// 上一个和当前创建的Activity
	public static BaseFragmentActivity previousActivity;
	public static BaseFragmentActivity currentActivity;

	@Override
	public void setContentView(int layoutResID) {
		try {
			if (inflateContentView) {
				// Inflating with a null parent means the root's own layout params are dropped;
				// setContentView(View) replaces them with match-parent.
				View view = LayoutInflater.from(this).inflate(layoutResID,
						null);
				setContentView(view);

			} else {
				super.setContentView(layoutResID);
			}
		} catch (Exception e) {
			// Any failure while inflating is swallowed after asking for garbage collection, so the
			// activity is left without content instead of crashing.
			System.gc();
			System.gc();
		} catch (Error e) {
			System.gc();
			System.gc();
		}
	}

	@Override
	public void setContentView(View view) {
		// The inflated view goes in first and contentLayout second, so fragments placed in
		// R.id.fragmentContent draw on top of the layout and cover the same area.
		FrameLayout contentWrapper = new FrameLayout(this);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		contentWrapper.addView(view);

		this.contentLayout = new FrameLayout(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(params);
		contentLayout.setId(R.id.fragmentContent);
		contentWrapper.addView(contentLayout);

		super.setContentView(contentWrapper);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Updated only here, so after A opens B, previousActivity is A and currentActivity is B,
		// even if A is later finished.
		previousActivity = currentActivity;
		currentActivity = this;

		if (getWindow() != null) {
			int windowBgColor = getResources().getColor(
					R.color.base_window_color);
			getWindow().setBackgroundDrawable(
					new ColorDrawable(windowBgColor));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Puts a fixed marker pair into the bundle before the superclass saves its own state, so
		// the saved bundle always holds at least this entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Order matters: the lock check comes first, then the three prompt checks, and only then
		// is the app marked as in the foreground; onPause clears that flag.
		LockPushManager.getInstance().checkLock();

		checkAutoSignLate();
		checkPlanWorkLate();
		checkWorkTrackAlert();

		ActivityUtils.isForeground = true;

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityUtils.isForeground = false;
	}

	@Override
	protected boolean isTouchOutsideEditText(View v, MotionEvent event) {
		return super.isTouchOutsideEditText(v, event);
	}

	private void checkAutoSignLate() {
		// The flag is cleared before any other work, so each time it is set the prompt is
		// evaluated once, on the first resume of any activity built on this class.
		if (MoaApplication.getInstance2().getKvStore()
				.getBoolean("is_not_warned")) {
			MoaApplication.getInstance2().getKvStore()
					.putBoolean("is_not_warned", false);
			final Long lateTime = MoaApplication.getInstance2().getKvStore()
					.getLong("late_time");
			// A missing or non-positive late time ends the check here; the flag is already
			// cleared, so it will not be retried.
			if (lateTime <= 0) {
				return;
			}
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						// Both times are reduced to the start of their day; the current time is
						// shifted by the stored server offset. For example, a late time of 08:40
						// and a corrected now of 17:00 on the same date pass, while now on the
						// next date logs and returns.
						long lateDay = TimeUtils.getDayStartMillis(TimeUtils.toCalendar(lateTime));
						long currentDay = TimeUtils.getDayStartMillis(TimeUtils
								.toCalendar(System.currentTimeMillis()
										+ MoaApplication.getInstance2()
												.getKvStore()
												.getLong("server_time_tick_range")));
						if (lateDay == currentDay) {
							AppLogger
									.info("auto_sign_in",
											"[showAutoSignLateDialog]current and late is same day");
						} else {
							AppLogger
									.info("auto_sign_in",
											"[showAutoSignLateDialog]current and late is not same day!!! current: "
													+ currentDay
													+ "; late: "
													+ lateDay);
							return;
						}

						final AttendResult attendResult = AttendanceDataLoader
								.loadAttendance(lateDay);
						// The dialog is shown only when the server record for that day still has
						// the auto-sign exception status with no reason given.
						if (attendResult != null
								&& attendResult.getStatus() != null
								&& attendResult.getStatus() == TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON) {
							// Attendance is loaded on the worker thread; the dialog must be built
							// on the UI thread.
							BaseFragmentActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											String address = MoaApplication
													.getInstance2()
													.getKvStore()
													.getString("late_sign_address");
											int locType = MoaApplication
													.getInstance2()
													.getKvStore()
													.getInt("late_sign_loc_type");
											AppLogger
													.info("auto_sign_in",
															"[showAutoSignLateDialog]address is: "
																	+ address
																	+ "; locType:"
																	+ locType);
											showLateSignDialog(
													attendResult.getServerId(),
													attendResult.getTime(),
													attendResult.getOrderId(), address,
													locType);
										}
									});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}

	private void showLateSignDialog(final long serverId, final long time,
			final long orderId, final String address, final int locType) {
		showConfirmDialog(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The screen is started from the application context, which Android only allows
				// with FLAG_ACTIVITY_NEW_TASK.
				Intent intent = new Intent(MoaApplication.getInstance2(),
						WorkAttendanceUnNormalActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("time", time);
				intent.putExtra("type", 4);
				intent.putExtra("orderid", 0);
				intent.putExtra("serverid", serverId);
				intent.putExtra("address", address);
				// This second "orderid" put replaces the 0 written above, so the target screen
				// receives orderId.
				intent.putExtra("orderid", orderId);
				intent.putExtra("loc_type", locType);
				MoaApplication.getInstance2().startActivity(intent);
			}
		});
	}

	/**
	 * Plan-work counterpart of checkAutoSignLate, gated by its own one-shot "pw_is_not_warned" flag. The
	 * invalid-data branch only logs; the prompt is still decided by getLateDayDetail.
	 */
	private void checkPlanWorkLate() {
		if (MoaApplication.getInstance2().getKvStore()
				.getBoolean("pw_is_not_warned")) {
			MoaApplication.getInstance2().getKvStore()
					.putBoolean("pw_is_not_warned", false);
			new Thread() {
				public void run() {

					if (!PlanWorkAutoSwitch.isLocalDataValid()) {
						AppLogger
								.info("plan_work_auto",
										"本地数据失效 不弹出进行排班迟到提示！");
					}

					final PwDayDetail dayDetail = PlanWorkAutoSwitch.getLateDayDetail();

					if (dayDetail != null && dayDetail.clockInfo != null) {
						AppLogger
								.info("plan_work_auto",
										"在弹出进行排班迟到提示！");

						BaseFragmentActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								showConfirmDialog(new OnClickListener() {
									@Override
									public void onClick(View v) {
										PuchClockExceptionEntity entity = new PuchClockExceptionEntity(
												dayDetail.clockInfo);
										Intent intent = new Intent(
												MoaApplication
														.getInstance2(),
												PunchClockExceptionActivity.class);
										intent.putExtra(
												"extra_puchclock_exception_data",
												entity);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										MoaApplication.getInstance2()
												.startActivity(intent);
									}
								});
							}
						});

					}
				}
			}.start();
		}
	}

	/**
	 * Shared by both late prompts: same message and buttons, only the confirm action differs.
	 * Confirm runs the caller's listener and then dismisses; cancel just dismisses.
	 */
	private void showConfirmDialog(final OnClickListener listener) {
		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(MoaApplication
				.getInstance2()
				.getResources()
				.getString(R.string.auto_sign_in_late_message));
		dialog.setPositiveText(MoaApplication
				.getInstance2()
				.getResources()
				.getString(R.string.auto_sign_in_late_confirm_text));
		dialog.setNegativeText(MoaApplication
				.getInstance2()
				.getResources()
				.getString(R.string.auto_sign_in_late_cancel_text));
		dialog.setPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClick(v);
						dialog.dismissDialog();
					}
				});

		dialog.setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
			}
		});
		dialog.showDialog();
	}

	/**
	 * Posted with runOnUiThread, so these toast helpers can be called from worker threads; the
	 * String version shows a long toast and the id version a short one.
	 */
	public void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseFragmentActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showToastById(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseFragmentActivity.this,
						getResources().getString(id), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/** 屏幕中央显示提示 */
	public void showCenterToast(final String message) {
		// The center variants hide the soft keyboard first, then show a VerifyToast centered with
		// no offset.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    KeyboardUtils2.hideKeyboard(BaseFragmentActivity.this);
                VerifyToast toast = VerifyToast.makeText(BaseFragmentActivity.this, message);
				toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/** 屏幕中央显示提示 */
	public void showCenterToastById(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                KeyboardUtils2.hideKeyboard(BaseFragmentActivity.this);
                VerifyToast toast = VerifyToast.makeText(BaseFragmentActivity.this, id);
				toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/** 屏幕中央显示提示 */
	public void showCenterLongToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                KeyboardUtils2.hideKeyboard(BaseFragmentActivity.this);
                VerifyToast toast = VerifyToast.makeText(BaseFragmentActivity.this, message);
				toast.getToastManager();
				toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/** 屏幕中央显示提示 */
	public void showCenterLongToastById(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                KeyboardUtils2.hideKeyboard(BaseFragmentActivity.this);
                VerifyToast toast = VerifyToast.makeText(BaseFragmentActivity.this, id);
				toast.getToastManager();
				toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	public boolean isEmptyString(String str) {
		return TextUtils.isEmpty(str);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Id 1 is the spinner progress dialog used by showProgressDialog and
		// dismissProgressDialog; id 3 is the camera or gallery chooser.
		switch (id) {
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Null title or message become empty strings. The managed-dialog mechanism reuses a
			// dialog once it is created for an id, so these arguments take effect when the dialog
			// is first built.
			if (null != args) {
				progressDialog.setTitle(args.getString("title") == null ? ""
						: args.getString("title"));
				progressDialog
						.setMessage(args.getString("message") == null ? ""
								: args.getString("message"));

			}

			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.setCancelable(true);

			return progressDialog;
		case 3:

			List<String> contentList = Arrays.asList(getString(R.string.take_photo),
							getString(R.string.select_grally));
			// The chooser can't be cancelled, starts with index 1 (gallery) selected, and maps
			// position 0 to takePhoto and 1 to selectPhotoFromGallery.
			SingleSelectHelper singleSelect = new SingleSelectHelper(this,
					contentList, getString(R.string.photo));

			singleSelect.onCancelableChanged(false);
			singleSelect.onSelectionChanged(1);
			singleSelect.setOnItemSelectListener(new OnItemSelectListener() {

				@Override
				public void onItemSelected(int position, String item) {

					switch (position) {
					case 0:
						takePhoto();
						break;
					case 1:
						selectPhotoFromGallery();
						break;
					default:
						break;
					}

				}
			});

			// The helper shows itself; case 3 then returns whatever the superclass returns for
			// this id as the managed dialog.
			singleSelect.show();
			break;
		default:
			return super.onCreateDialog(id, args);
		}

		return super.onCreateDialog(id, args);
	}

	public void showProgressDialog(String title, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		// Goes through the activity's managed dialogs with id 1, which builds progressDialog in
		// onCreateDialog.
		showDialog(1, bundle);
	}

	public void showProgressDialogById(String title, int id) {
		showProgressDialog(title, getResources().getString(id));
	}

	public void dismissProgressDialog() {
		// Nothing is dismissed while the activity is finishing, or when the dialog was never
		// created or is already hidden.
		if (isFinishing())
			return;
		if (progressDialog != null && progressDialog.isShowing()) {
			dismissDialog(1);
		}
	}

	public void takePhoto() {
		// Starts the camera with request code 3 and records the target file path; a null file
		// leaves photoPath null, which makes onActivityResult show the camera error.
		File picPath = IntentUtils.captureImage(this,
	                3, true);
	    if (picPath == null) {
	        photoPath = null;
	    } else {
	        photoPath = picPath.getAbsolutePath();
	    }
	}

	public void selectPhotoFromGallery() {
		System.gc();

        // Single-photo picker with request code 4; the chosen path comes back in
        // handlePickedPhoto.
        AppRouter.PhotoPickerIntents.startPhotoPickerSingle(this, false, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent extra) {
		super.onActivityResult(requestCode, resultCode, extra);

        // Every non-null fragment gets the result before the result-code check, including
        // cancelled results and codes this activity ignores.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, extra);
                }
            }
        }

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		Intent intent = new Intent(BaseFragmentActivity.this,
				ImageScaleNewActivity.class);
		switch (requestCode) {
		// Code 3 is the camera; a missing path shows the camera error and closes any progress
		// dialog instead of opening the scaling screen.
		case 3:
			if (this.handleActivityResult) {

				if (!isEmptyString(photoPath)) {
					intent.putExtra("type", "camera");
					intent.putExtra("bitmappath", photoPath);
					intent.putExtra("from", fromSource);
					startActivityForResult(intent, 5);
				} else {
					System.gc();
					showToastById(R.string.cameraerror);
					dismissProgressDialog();
				}
			}

			break;
		// Code 4 is the gallery picker; code 5, the scaling screen's own result, falls to default
		// and is not handled here.
		case 4:
			if (this.handleActivityResult) {
				handlePickedPhoto(intent, extra);
			}
			break;
		default:

			break;
		}
	}

	public void handlePickedPhoto(Intent intent, Intent extra) { 
			// A null result intent does nothing. An empty selection list keeps the earlier
			// photoPath, for example a previous camera path, which is then checked like a new
			// pick.
			if (extra != null) { 
				List<String> photoPathSelected = extra
					.getStringArrayListExtra("extra_output_photo_path_selected");
				if (photoPathSelected != null && photoPathSelected.size() > 0) {
					photoPath = photoPathSelected.get(0);
				}

				// The path must be non-empty and the file must exist; otherwise a short error
				// toast is shown and no scaling screen opens.
				if (isEmptyString(photoPath) || !(new File(photoPath).exists())) {
					Toast.makeText(this, R.string.pick_pic_err, Toast.LENGTH_SHORT).show();
					System.gc();
					return;
				}

				// Unlike the camera branch, no "type" extra is set here.
				intent.putExtra("bitmappath", photoPath);
				intent.putExtra("from", this.fromSource);
				startActivityForResult(intent, 5);
			}
		}

	public String getPhoneTypeLabel(String phoneType) {
		String phoneTypeLable;
		// Switching on a String throws NullPointerException for null. WORK and HOME map to the
		// telephone label; OFTEN, MOBILE and any other value map to the cell-phone label.
		switch (phoneType) {
		case "OFTEN":
			phoneTypeLable = getString(R.string.cell_phone);
			break;
		case "WORK":
			phoneTypeLable = getString(R.string.telephone);
			break;
		case "HOME":
			phoneTypeLable = getString(R.string.telephone);
			break;
		case "MOBILE":
			phoneTypeLable = getString(R.string.cell_phone);
			break;
		default:
			phoneTypeLable = getString(R.string.cell_phone);
			break;
		}

		return phoneTypeLable;
	}

	public int getPhoneTypeCode(String phoneType) {
		int phoneTypeCode = -1;
		// Accepts either the raw type code or its localized label. WORK and HOME give 1, MOBILE
		// and OFTEN give 0, anything else, including null, gives -1.
		if ("WORK".equals(phoneType)
				|| getString(R.string.work).equals(phoneType)) {
			phoneTypeCode = 1;

		} else if ("HOME".equals(phoneType)
				|| getString(R.string.home).equals(phoneType)) {
			phoneTypeCode = 1;

		} else if ("MOBILE".equals(phoneType)
				|| getString(R.string.mobilephone).equals(phoneType)) {
			phoneTypeCode = 0;
		} else if ("OFTEN".equals(phoneType)
                || getString(R.string.often).equals(phoneType)) {
            phoneTypeCode = 0;
        }

		return phoneTypeCode;
	}

	public String getPhoneTypeFromLabel(String phoneTypeLable) {
		// Positions 0 to 3 of this array stand for OFTEN, WORK, HOME and MOBILE. A label that
		// matches none gives MOBILE, so the initial "OFTEN" is always overwritten. The array needs
		// at least four entries if no earlier one matches.
		String[] phoneTypeArray = getResources().getStringArray(
				R.array.alert_arrrays);

		String phoneType = "OFTEN";

		if (phoneTypeArray[0].equals(phoneTypeLable)) {
			phoneType = "OFTEN";

		} else if (phoneTypeArray[1].equals(phoneTypeLable)) {
			phoneType = "WORK";

		} else if (phoneTypeArray[2].equals(phoneTypeLable)) {
			phoneType = "HOME";

		} else if (phoneTypeArray[3].equals(phoneTypeLable)) {
			phoneType = "MOBILE";
		} else
			phoneType = "MOBILE";

		return phoneType;
	}

	public String getLocalizedString(int id) {
		return resourceHelper.getErrorMessage(this, id);
	}

	public boolean checkNetworkAvailable() {
		boolean result = true;
		// When there is no network, a centered toast is shown and false is returned, so callers
		// can just stop.
		if (!NetChangeReciver.isNetworkAvailable()) {
			showCenterToastById(R.string.network_is_not_currently_available);
			result = false;
		}
		return result;
	}

	@Override
	public void onValueChanged(int value) {
		// The value is used as a string resource id for a centered toast.
		showCenterToastById(value);
	}

	private void checkWorkTrackAlert() {
		// Runs only while WorkTrackFlags.alertShown is true. Settings are fetched off the UI
		// thread, and the result is dropped if the activity is gone or the call reported an error.
		if (WorkTrackFlags.alertShown) {
			new BackgroundTask2<Void, Void, Callback.CallbackInfo<WtSettingOrdinary>>() {

				@Override
				protected CallbackInfo<WtSettingOrdinary> doInBackground(Void... params) {
					return WorkTrackApi.getSettingOrdinary(true);
				}

				@Override
				protected void onPostExecute(CallbackInfo<WtSettingOrdinary> result) {
					super.onPostExecute(result);
					if (isActivityDestroyed() || isActivityDestroyed()) {
						return;
					}
					if (result.error) {
						return;
					}
					WtSettingOrdinary settings = result.data;
					// Only status -1 with a non-null detail is passed to the navigator, which uses
					// the application context rather than this activity.
					if (null != settings && settings.status == -1
							&& null != settings.detail) {
						WorkTrackNavigator.handleOrdinarySetting(MoaApplication.getInstance2(),
								settings);
					}

				}
			}.executeTask();
		}
	}
}
