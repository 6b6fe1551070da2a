/*
 * Shows one attendance sign-on or sign-off deviation record: time, person, reason text, location
 * and picture attachments. onCreate reads the intent extras and builds the views. It then either
 * binds a sign record passed in the intent, or asks AttendanceDataLoader for the attachments and
 * binds them when the callback delivers. bindReasonData turns either source into a
 * WrkAttAttachment list, and renderAttachments routes each entry by type code and type string to
 * the text, location or picture views. Tapping the location opens a map, either with the positions
 * already held or after querying the record's standard position.
 */
package com.garsadex.pocket.workattendance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.MapActivity;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.protobuf.PB_WaUserType;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.api.WorkAttendanceRequests;
import com.garsadex.pocket.workattendance.net.GetExtraStatDetailRsp;
import com.garsadex.pocket.workattendance.net.WaUserSetting;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.AttachmentList;
import com.garsadex.pocket.workattendance.pojo.WaGetStdPosition;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workattendance.pojo.WrkAttAttachment;
import com.garsadex.pocket.workattendance.wedgit.BindPhoneHintView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so the title bar, retry text, location text and head image
 * all share the one onClick switch.
 */
public class WorkAttendanceReasonActivity extends BaseFragmentActivity implements View.OnClickListener {
	public final String TAG = WorkAttendanceReasonActivity.class.getSimpleName();

	private LayoutInflater inflater;
	/**
	 * When true and the shown person is the current user, bindReasonData keeps the other-person
	 * header hidden.
	 */
	private boolean hidePhoto;

	private TitleBar titleBar;
	private TextView timeView;
	private TextView locationView;
	private TextView contentView9;
	private LinearLayout attachContainer;
	private View otherPersonView;
	private ImageView headImage;
	private TextView nameView;

	private Contact contact;

	private TextView detailView;
	private ImageWorker imageLoader;

	private long personId;

	/**
	 * serverId and date default to -1 when the extra is missing. For workType, 0 means sign-on and
	 * any other value means sign-off, in titles, time labels, the request type and the map sign
	 * type.
	 */
	private long serverId;
	private long date;
	private int workType;

	private TextView tryLoadView;

	private View contentLayout6;

	/**
	 * Filled only by a successful server load; bindReasonData converts it only when no
	 * sumSignResponse was passed.
	 */
	private List<PB_Attachment> attachments;

	/**
	 * Once a location attachment is rendered, holds "longitude,latitude,address". Location taps do
	 * nothing while it is null or empty.
	 */
	private String address = "";

	private int userType = 0;

	private TextView otherTimeView;

	private int wrkIndex;

	private boolean isExtra;

	private boolean isOverTime;
	private BindPhoneHintView bindPhoneHintView;

	/**
	 * Same "longitude,latitude,address" form; comes from the intent or is rebuilt by
	 * queryStdPositionAndOpenMap from the standard position.
	 */
	private String originalAddress = "";
	private boolean fromRecord = false;
	/**
	 * -1 when no bound_type extra was given; it is compared with the WA_BOUND_INVALID ordinal to
	 * choose the title.
	 */
	private int boundType = -1;

	private GetExtraStatDetailRsp extraData = null;
	/**
	 * When present, the record is bound straight from the intent, with extraDataList as its
	 * attachments, and no network load is made.
	 */
	private WorkAttendanceSumSignResponse sumSignResponse = null;
	private ArrayList<WrkAttAttachment> extraDataList = null;
	private ArrayList<WaPosition> moreAddressList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_attendance_reason);
		// Passed through to AttendanceDataLoader.loadReason on every load, including retries.
		fromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted, false);
		// readExtras must run before initViews, because the title is chosen from boundType,
		// workType and isOverTime.
		readExtras();
		initViews();

		if (sumSignResponse != null) {
			try {
				tryLoadView.setVisibility(View.GONE);
				contentLayout6.setVisibility(View.VISIBLE);
				// endHour, when set, serves as the bind type for the phone hint.
				if (sumSignResponse.endHour != null) {
					updateBindPhoneHint(sumSignResponse.endHour.intValue());
				}

				bindReasonData();

				// Runs after bindReasonData, so a non-empty deviceId replaces any text attachment
				// shown in contentView9.
				if (!TextUtils.isEmpty(sumSignResponse.deviceId)) {
					contentView9.setVisibility(View.VISIBLE);
					contentView9.setText(sumSignResponse.deviceId);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadReasonData();
		}
	}

	private void readExtras() {
		// Each missing extra falls back to its default; the string and parcelable extras come back
		// null when absent.
		serverId = getIntent().getLongExtra("serverid", -1);
		personId = getIntent().getLongExtra("pid", -1);
		date = getIntent().getLongExtra("date", -1);
		workType = getIntent().getIntExtra("worktype", 0);
		userType = getIntent().getIntExtra("user_type", 0);
		contact = getIntent().getParcelableExtra("contact");
		hidePhoto = getIntent().getBooleanExtra("hide_photo", false);
		address = getIntent().getStringExtra("address");
		originalAddress = getIntent().getStringExtra("original_address");
		isExtra = getIntent().getBooleanExtra("is_extra", false);
		isOverTime = getIntent().getBooleanExtra("wrk_extra", false);
		wrkIndex = getIntent().getIntExtra("wrk_index", 0);
		boundType = getIntent().getIntExtra("bound_type", -1);
		extraData = getIntent().getParcelableExtra("wrk_extra_data");
		sumSignResponse = getIntent().getParcelableExtra("wrk_extra_his_data");
		extraDataList = getIntent().getParcelableArrayListExtra("wrk_extra_data_list");
		moreAddressList = getIntent().getParcelableArrayListExtra("more_address_list");
	}

	private void initViews() {
		AppLogger.info(TAG, "look reason UI");
		titleBar = TitleBar.create(this, this, this, this, R.string.attendance_deviation,
				WorkAttendanceReasonActivity.this, ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER);
		// This fetcher is the one paused and resumed in onPause and onResume. bindReasonData may
		// replace it with a fresh one.
		imageLoader = new ImageWorker2(WorkAttendanceReasonActivity.this).imageFetcher;
		imageLoader.setLoadingResource(R.drawable.default_image);
		imageLoader.setUseDefaultImages(false);

		timeView = (TextView) findViewById(R.id.reason_time);
		locationView = (TextView) findViewById(R.id.reason_location);
		contentView9 = (TextView) findViewById(R.id.reason_content);
		attachContainer = (LinearLayout) findViewById(R.id.linear_attach_content);

		otherPersonView = findViewById(R.id.other_person);
		headImage = (ImageView) findViewById(R.id.item_head);
		nameView = (TextView) findViewById(R.id.item_name);
		detailView = (TextView) findViewById(R.id.item_detail);
		otherTimeView = (TextView) findViewById(R.id.reason_other_time);

		inflater = LayoutInflater.from(WorkAttendanceReasonActivity.this);
		// An invalid bound type takes priority. Otherwise workType and isOverTime pick one of four
		// titles.
		if (boundType != -1 && boundType == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()) {
			titleBar.setCenterItemResource(R.string.sign_unbound);
		} else {
			if (workType == 0) {
				titleBar.setCenterItemResource(isOverTime ? R.string.morning_signout
						: R.string.on_exception_reason);
			} else {
				titleBar.setCenterItemResource(isOverTime ? R.string.noon_signout
						: R.string.off_exception_reason);
			}
		}
		AppLogger.info(TAG, "isExtra:" + isExtra + " isOverTime:" + isOverTime + " index:" + wrkIndex);
		// Hidden until bindReasonData decides whether the person header applies.
		otherPersonView.setVisibility(View.GONE);

		tryLoadView = (TextView) findViewById(R.id.try_load);
		contentLayout6 = findViewById(R.id.content_layout);
		tryLoadView.setOnClickListener(this);
		locationView.setOnClickListener(this);

		headImage.setOnClickListener(this);
	}

	/**
	 * Shows the hint in change-only mode, with its click listeners cleared, only when bindType
	 * equals the WA_BOUND_INVALID ordinal; any other value hides it.
	 */
	private void updateBindPhoneHint(int bindType) {
		bindPhoneHintView = (BindPhoneHintView) findViewById(R.id.bindPhoneHintView);
		if (bindType == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()) {
			bindPhoneHintView.setVisibility(View.VISIBLE);
			bindPhoneHintView.showChangeOnly();
			bindPhoneHintView.clearClickListener();
		} else {
			bindPhoneHintView.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定考勤异常原因
	 * 
	 */
	private void bindReasonData() {
		// When the current user views their own record with hidePhoto set, timeView stays visible.
		// Otherwise the header is shown, timeView is hidden and the time appears in otherTimeView.
		if (personId == MoaApplication.getInstance2().getCurrentUserId() && hidePhoto) {
			otherPersonView.setVisibility(View.GONE);
		} else {
			otherPersonView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.GONE);
			if (this.contact != null) {
				// A fresh fetcher is created and unpaused for the head image; it also serves later
				// picture attachments and the pause/resume calls.
				imageLoader = new ImageWorker2(WorkAttendanceReasonActivity.this).getImageFetcher();
				imageLoader.setPaused(false);
				PictureInfo picInfo = PictureInfo.newContactSmall(contact.getThumbLabel());
				// The contact's small-picture descriptor is serialised to JSON and used as the
				// image key.
				String cookie = new Gson().toJson(picInfo);
				imageLoader.displayImage(cookie, contact.name, headImage);
				nameView.setText(contact.name);

				this.detailView.setText(AttendanceUtils.getDeptPost(this.contact));
			}
		}

		String timeStr = "";
		if (workType == 0) {
			timeStr = getString(R.string.sign_on_workattendance) + "  ";
		} else {
			timeStr = getString(R.string.sign_off_workattendance) + "  ";
		}
		// Both labels get the same text, so whichever view is visible shows it.
		timeView.setText(timeStr + TimeUtils.formatTime(date));
		otherTimeView.setText(timeStr + TimeUtils.formatTime(date));

		// renderattachments
		ArrayList<WrkAttAttachment> attlist = null;
		// A record passed in the intent takes priority over server attachments. If neither exists,
		// attlist stays null and nothing is rendered.
		if (sumSignResponse != null) {
			attlist = extraDataList;
		} else if (attachments != null) {
			attlist = new ArrayList<WrkAttAttachment>();
			for (int i = 0; i < attachments.size(); i++) {
				WrkAttAttachment mWrkAttachment = WrkAttAttachment.fromProto(attachments.get(i));
				// Entries that fromProto cannot convert are dropped.
				if (mWrkAttachment != null) {
					attlist.add(mWrkAttachment);
				}
			}
		}

		renderAttachments(attlist);
	}

	// ----------渲染附件
	private void renderAttachments(ArrayList<WrkAttAttachment> attlist) {
		// A null or empty list renders nothing, leaving the text and location views in their
		// layout state.
		if (attlist != null && attlist.size() != 0) {
			for (WrkAttAttachment attachments : attlist) {
				// Entries missing the type string or JSON value are skipped. Each parse below
				// swallows its own exception, so one bad entry does not stop the rest.
				if (attachments != null && attachments.typeInfo != null && attachments.value != null) {
					String type = attachments.typeInfo;
					String json = attachments.value;
					Gson gson = new Gson();
					// 10000: picture attachments; 10001: text and location attachments
					if (attachments.type == 10000) {
						// 自定义图片
						if (type.equals("picture")) {
							try {
								addPictureView(gson.fromJson(json,
										TransTypeJsonParser.TransTypePicture.class));
							} catch (Exception e) {
							}
						}
					} else if (attachments.type == 10001) {
						// 自定义文本信息
						if (type.equals("text")) {
							try {
								TransTypeJsonParser.TransTypeText transTypeText = gson.fromJson(json,
										TransTypeJsonParser.TransTypeText.class);
								// With several text attachments, the last one parsed wins.
								contentView9.setText(transTypeText.getText());
								contentView9.setVisibility(View.VISIBLE);
							} catch (Exception e) {
							}

							// 自定义位置信息
						} else if (type.equals("location")) {
							try {
								TransTypeJsonParser.TransTypeLocation transTypeLocation = gson.fromJson(json,
										TransTypeJsonParser.TransTypeLocation.class);
								locationView.setVisibility(View.VISIBLE);

								// A coordinate that is not a number throws here, so neither the
								// location text nor address is set for that entry.
								double longitude = Double.parseDouble(transTypeLocation
										.getLongitude());
								double latitude = Double.parseDouble(transTypeLocation.getLatitude());
								// An empty address or the literal string "null" triggers reverse
								// geocoding. The callback then puts the resolved address into
								// locationView.
								if (TextUtils.isEmpty(transTypeLocation.getAddress())
										|| transTypeLocation.getAddress().equals("null")) {
									AddressResolver addessResolver = new AddressResolver(latitude,
											longitude);
									addessResolver.resolve(this, new AddressResolver.AddressCallback() {
										@Override
										public void onAddressResolved(String address) {
											locationView.setText(address);
										}
									});
								}
								locationView.setText(transTypeLocation.getAddress());
								// For example, longitude "116.3", latitude "39.9" and address
								// "Gate" give "116.3,39.9,Gate". That string is later handed to
								// the map.
								address = transTypeLocation.getLongitude() + ","
										+ transTypeLocation.getLatitude() + ","
										+ transTypeLocation.getAddress();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 加载考勤异常原因
	 * 
	 */
	private void loadReasonData() {
		// Copies the record identifiers from the extras into the setting exactly as assigned here.
		// workType 0 maps to WA_BEGIN_WORK and anything else to WA_END_WORK; userType 0 maps to
		// CREATE_USER and anything else to NORMAL_USER.
		WaUserSetting waSetting = new WaUserSetting();
		waSetting.userId = date;
		waSetting.endTime = personId;
		waSetting.beginTime = serverId;
		waSetting.waType = workType == 0 ? PB_WaType.WA_BEGIN_WORK
				: PB_WaType.WA_END_WORK;
		waSetting.userType = userType == 0 ? PB_WaUserType.CREATE_USER : PB_WaUserType.NORMAL_USER;
		waSetting.level = wrkIndex;
		waSetting.isOpen = isExtra;
		showLoading(R.string.load_now);
		AttendanceDataLoader.loadReason(waSetting, fromRecord, new Callback() {

			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
				// Results arriving after the activity is finishing or destroyed are dropped, so no
				// views are touched.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				ActivityUtils.runOnUiThread(WorkAttendanceReasonActivity.this, new Runnable() {
					@Override
					public void run() {
						// Called before either branch, so it runs on both success and failure.
						onRefresh();
						// On failure the content is hidden and the retry text shown. Tapping it
						// calls loadReasonData again.
						if (info.error) {
							tryLoadView.setVisibility(View.VISIBLE);
							contentLayout6.setVisibility(View.GONE);
							Toast.makeText(WorkAttendanceReasonActivity.this,
									R.string.data_load_failed, Toast.LENGTH_LONG).show();

						} else {
							try {
								tryLoadView.setVisibility(View.GONE);
								contentLayout6.setVisibility(View.VISIBLE);
								// A data value of any other type throws ClassCastException, which
								// the catch below logs without binding.
								AttachmentList AttachmentList = (AttachmentList) info.data;
								attachments = AttachmentList.attachments;
								if (AttachmentList.total != null) {
									updateBindPhoneHint(AttachmentList.total.intValue());
								}
								
								bindReasonData();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});

	}

	public void addPictureView(TransTypeJsonParser.TransTypePicture transTypePicture) {
		// A picture without a fileKey adds no view and only shows a toast.
		if (transTypePicture != null && !TextUtils.isEmpty(transTypePicture.getFileKey())) {
			View itemview = inflater.inflate(R.layout.workattendance_attach_item, null);
			final ImageView img = (ImageView) itemview.findViewById(R.id.img_content);

			ImJsonParser.ImPictureOrFile picorfile = new ImJsonParser.ImPictureOrFile();
			picorfile.height = transTypePicture.height;
			picorfile.width = transTypePicture.width;
			picorfile.size = transTypePicture.size;
			picorfile.fileKey = transTypePicture.fileKey;

			// The tag holds this picture's string form. getAttachmentTags collects these tags, in
			// child order, for the image viewer.
			itemview.setTag(picorfile.toString());
			itemview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped view's position among the container's children becomes the start
					// index of the viewer; it stays 0 if not found.
					int index = 0;
					for (int i = 0; i < attachContainer.getChildCount(); i++) {
						if (attachContainer.getChildAt(i) == v) {
							index = i;
							break;
						}
					}
					AppRouter.MiscIntents.startImageShow(WorkAttendanceReasonActivity.this,
							getAttachmentTags(), true, false, index);
					ActivityUtils.applyTransition(WorkAttendanceReasonActivity.this);
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			itemview.setLayoutParams(layoutParams);

			attachContainer.addView(itemview);
			// Sizes are set after addView, at 80dp each way. At a density of 2.0 that is 160 by
			// 160 pixels.
			itemview.getLayoutParams().width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
			itemview.getLayoutParams().height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

			String json = new Gson().toJson(transTypePicture);
			// The thumbnail is keyed by the picture's own JSON.
			PictureInfo picInfo = PictureInfo.newImageSmall(json, false);
			imageLoader.displayImage(picInfo, img);
		} else {
			Toast.makeText(this, R.string.pic_load_fail, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns an empty list when the container is missing or has no children. Children with a null
	 * tag are left out.
	 */
	private ArrayList<String> getAttachmentTags() {
		ArrayList<String> fileMessages = new ArrayList<String>();
		if (attachContainer != null) {
			int size = attachContainer.getChildCount();
			if (size > 0) {
				String jsonStr = null;
				View childView;
				for (int i = 0; i < size; i++) {
					childView = attachContainer.getChildAt(i);
					jsonStr = (String) childView.getTag();
					if (jsonStr != null) {
						fileMessages.add(jsonStr);
					}
				}
			}
		}
		return fileMessages;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Image loading is paused while the activity is in the background and resumed when it
		// returns.
		imageLoader.setPaused(true);
		super.onPause();
	}

	@Override
	protected void onResume() {
		imageLoader.setPaused(false);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
			case R.id.try_load: {// 重新加载
				loadReasonData();
			}
			break;

			case R.id.item_head:
				// A null contact opens the detail with -1 instead of personId.
				if (contact == null) {
					RosterNavigator.openPersonDetail(this, -1);

				} else {
					RosterNavigator.openPersonDetail(this, personId);
				}
				break;
			case R.id.reason_location:// 点击定位显示地图

				// Taps are ignored until address holds a value.
				if (!TextUtils.isEmpty(address)) {
					MapActivity.SignType type;
					if (workType == 0) {
						type = MapActivity.SignType.SIGN_ON;
					} else {
						type = MapActivity.SignType.SIGN_OFF;
					}
					// Three paths, in order: standard and extra positions already known open the
					// map directly; a passed record queries the position by its fields; otherwise
					// the query uses serverId and the date.
					if (!TextUtils.isEmpty(originalAddress) && CollectionUtils.isNotEmpty(moreAddressList)) {
						AppRouter.MiscIntents.startMapWorkflowLocation(this, type, originalAddress,
								moreAddressList, address);
					} else if (extraData != null || sumSignResponse != null) {
						long id = 0;
						int yyyyMMdd = 0;
						// extraData is preferred: updateTime becomes the id and sortKey the date
						// key. Otherwise extraTime and distance from sumSignResponse are used.
						if (extraData != null) {
							id = extraData.updateTime;
							yyyyMMdd = extraData.sortKey;
						} else {
							id = sumSignResponse.extraTime;
							yyyyMMdd = sumSignResponse.distance;
						}
						showProgressMessage("");
						queryStdPositionAndOpenMap(type, id, yyyyMMdd);
					} else {
						String yyyyMMdd;
						// The timestamp is formatted with the resource's yyyyMMdd pattern in the
						// app time zone, then parsed into an int.
						yyyyMMdd = String.valueOf(TimeUtils.formatTime(date, getString(R.string.date_format_yyyyMMdd_int),
								TimeUtils.getTimeZone()));
						int dateInt = Integer.parseInt(yyyyMMdd);
						long id = serverId;
						showProgressMessage("");
						queryStdPositionAndOpenMap(type, id, dateInt);
					}
				}
				break;
		}
	}

	/**
	 * On success, replaces moreAddressList (null when no positions come back) and, if present,
	 * originalAddress, then opens the map. A null result or an error opens nothing.
	 */
	private void queryStdPositionAndOpenMap(final MapActivity.SignType type, final long id, final int dateInt) {
		WorkAttendanceRequests.loadStdPosition(id, dateInt, new LoadCallback<WaGetStdPosition>() {

			@Override
			public void onSuccess(final WaGetStdPosition data) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				WorkAttendanceReasonActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onRefresh();
						if (data != null) {
							if (CollectionUtils.isNotEmpty(data.positions)) {
								// This cast assumes the returned positions list is an ArrayList.
								moreAddressList = (ArrayList<WaPosition>) data.positions;
							} else {
								moreAddressList = null;
							}
							if (data.stdPosition != null) {
								originalAddress = data.stdPosition.longitude + ","
										+ data.stdPosition.latitude + "," + data.stdPosition.address;
							}
							AppRouter.MiscIntents.startMapWorkflowLocation(WorkAttendanceReasonActivity.this,
									type, originalAddress, moreAddressList, address);
						}
					}
				});
			}

			@Override
			public void onError(int code, String msg) {
				// As on success, late callbacks are dropped; otherwise onRefresh is run on the UI
				// thread.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				WorkAttendanceReasonActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onRefresh();
					}
				});
			}
		});
	}

}
