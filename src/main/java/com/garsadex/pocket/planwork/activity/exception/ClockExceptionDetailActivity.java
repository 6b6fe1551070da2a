/*
 * Shows the detail of one clock-in exception: the punch time, the reason text and a location that
 * opens a map when tapped. initData reads the PwClockInfoVo, an optional target position and the
 * shift date from the Intent, and finishes when the info or its exception is missing.
 * initListeners then fills the views from that data. A position with no address is
 * reverse-resolved asynchronously and the result is written back into the position. Attachment
 * thumbnails go into attachLayout tagged with their keys, and a tap opens an image viewer over all
 * tagged keys, starting at the tapped one.
 */
package com.garsadex.pocket.planwork.activity.exception;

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

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.utils.PwDateUtils;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 异常打卡详情
 * <p/>
 */
public class ClockExceptionDetailActivity extends BaseExceptionActivity {

	public final String TAG = ClockExceptionDetailActivity.class.getSimpleName();
	private TextView locationView;
	private TextView timeView;
	private LinearLayout attachLayout;
	private LayoutInflater inflater;
	private TextView contentView;
	private View otherPersonView;
	private TextView nameView;
	private TextView detailView;
	private ImageView headView;
	private TextView otherTimeView;

	private PwClockInfoVo clockInfo;
	private PwPosition targetPosition;
	private long shiftDate;
	/**
	 * Set from the is_anim extra, which defaults to true when the extra is absent.
	 */
	private boolean animEnabled = false;

	@Override
	protected int getContentLayoutRes() {
		return R.layout.activity_pw_exception_detail;
	}

	@Override
	protected void initTitleBar() {
		// Replaces the base title bar with a single back image button on the left. Both left and
		// right taps still go through the same id dispatch.
		titleBar = TitleBar.create(this, this, this, this, R.string.punch_exception_title, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.view_title_left:
					onLeftClick(v);
					break;

				case R.id.view_title_right:
					onRightClick(v);
					break;
				default:
					break;
				}
			}
		}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
	}

	@Override
	protected void initViews() {
		// imageCache is inherited from the parent class. It must be assigned here because onPause
		// and onResume call it without a null check.
		imageCache = new ImageWorker2(this).imageFetcher;
		imageCache.setLoadingResource(R.drawable.default_image);
		imageCache.setImageFadeIn(false);
		timeView = (TextView) findViewById(R.id.reason_time);
		locationView = (TextView) findViewById(R.id.reason_location);
		contentView = (TextView) findViewById(R.id.reason_content);
		attachLayout = (LinearLayout) findViewById(R.id.linear_attach_content);
		otherPersonView = findViewById(R.id.other_person);
		headView = (ImageView) findViewById(R.id.item_head);
		nameView = (TextView) findViewById(R.id.item_name);
		detailView = (TextView) findViewById(R.id.item_detail);
		otherTimeView = (TextView) findViewById(R.id.reason_other_time);
		inflater = LayoutInflater.from(this);

		setTitleText("\u6253\u5361\u7406\u7531");
	}

	@Override
	protected void initData() {
		super.initData();
		try {

			clockInfo = (PwClockInfoVo) getIntent().getParcelableExtra("extra_exception_detail_data");
			targetPosition = (PwPosition) getIntent().getParcelableExtra("extra_exception_detail_target_position");
			// Defaults to 0 when absent. It is passed with the clock time to
			// PwDateUtils.getDayPrefix to build the day prefix.
			shiftDate = getIntent().getLongExtra("extra_exception_shift_date", 0);
			animEnabled = getIntent().getBooleanExtra("is_anim", true);

			if (animEnabled) {
				ActivityUtils.applyTransition(this);
			}

			// finish() only marks the activity to close; onCreate still goes on to run
			// initTitleBar, initViews and initListeners afterwards.
			if (clockInfo == null || clockInfo.exception == null) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onRightClick(View v) {
		finish();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		otherPersonView.setVisibility(View.GONE);
		// The text is the punch label, two spaces, the day prefix built from the shift date and
		// clock time, and then the formatted clock time.
		timeView.setText(getString(R.string.planwork_punch) + "  " + PwDateUtils.getDayPrefix(shiftDate,clockInfo.clockTime) + TimeUtils.formatTime(clockInfo.clockTime));

		if (!TextUtils.isEmpty(clockInfo.exception.reason)) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(clockInfo.exception.reason);
		}

		// For type 2 the clock location is shown first. The exception position is then shown in
		// the same locationView, so its text and click handler replace the first ones, unless a
		// pending address lookup returns later.
		if (clockInfo.exception != null && clockInfo.exception.type == 2) {
			//位置异常添加打卡地址
			showExceptionLocation(clockInfo.location);
		}
		showExceptionLocation(clockInfo.exception.position);
	}

	private void showExceptionLocation(final PwPosition position) {
		try {
			locationView.setVisibility(View.VISIBLE);
			final double longitude = position.longitude;
			final double latitude = position.latitude;
			// An address that is empty or the literal string "null" starts a reverse lookup from
			// the coordinates.
			if (TextUtils.isEmpty(position.address) || position.address.equals("null")) {
			
				AddressResolver resolver = new AddressResolver(latitude, longitude);
				resolver.resolve(ClockExceptionDetailActivity.this, new AddressResolver.AddressCallback() {

					@Override
					public void onAddressResolved(String address) {
						// Stores the resolved address on the position so the map opened from
						// bindLocationView receives it too.
						position.address = address;
						locationView.setText(address);
						bindLocationView(locationView, position, targetPosition);
					}

				});
			}
			// Runs whether or not a lookup was started. The view first shows the current address,
			// and the callback overwrites it when the lookup returns.
			locationView.setText(position.address);
			bindLocationView(locationView, position, targetPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addAttachments(List<ImJsonParser.ImPictureOrFile> attachdeList) {
		if (attachdeList == null || attachdeList.size() == 0) {
			return;
		}

		for (ImJsonParser.ImPictureOrFile attachment : attachdeList) {
			addAttachment(attachment);
		}
	}

	public void addAttachment(ImJsonParser.ImPictureOrFile attachment) {
		// A null attachment or an empty file key shows a load-failure toast and adds no view.
		if (attachment == null || TextUtils.isEmpty(attachment.getFileKey())) {
			Toast.makeText(ClockExceptionDetailActivity.this, R.string.pic_load_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		View item = inflater.inflate(R.layout.workattendance_attach_item, null);
		ImageView icon = (ImageView) item.findViewById(R.id.img_content);
		// The key stored as the tag is what getAttachmentPaths later collects, so only views added
		// here contribute paths.
		String key = attachment.toString();
		item.setTag(key);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds the tapped view's position among attachLayout's children so the viewer
				// opens on that image. The index stays 0 if the view is not found.
				int selectedIndex = 0;
				for (int index = 0; index < attachLayout.getChildCount(); index++) {
					if (attachLayout.getChildAt(index) == v) {
						selectedIndex = index;
						break;
					}
				}

				AppRouter.MiscIntents.startImageShow(ClockExceptionDetailActivity.this, getAttachmentPaths(), true, selectedIndex);
				ActivityUtils.applyTransition(ClockExceptionDetailActivity.this);
			}
		});
		item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams) item.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		attachLayout.addView(item);
		// The size is set after addView to 80dp converted to pixels; at a density of 2.0 that is
		// 160 px in each direction.
		item.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0f, getResources()
				.getDisplayMetrics());
		item.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0f, getResources()
				.getDisplayMetrics());

		imageCache.displayImage(PictureInfo.newImageSmall(key, false), icon);
	}

	private ArrayList<String> getAttachmentPaths() {
		ArrayList<String> arrayList = new ArrayList<String>();
		// Collects the tag strings of attachLayout's children in child order. A missing layout or
		// no children gives an empty list, and children without a tag are skipped.
		if (attachLayout == null) {
			return arrayList;
		}
		int total = attachLayout.getChildCount();
		if (total <= 0) {
			return arrayList;
		}

		for (int i = 0; i < total; i++) {
			View view = attachLayout.getChildAt(i);
			String path = (String) view.getTag();
			if (path != null) {
				arrayList.add(path);
			}
		}
		return arrayList;
	}

	@Override
	protected void onPause() {
		// Tells the image loader to pause while the screen is not in front; onResume lifts the
		// pause before the super call.
		imageCache.setPaused(true);
		super.onPause();
	}

	@Override
	protected void onResume() {
		imageCache.setPaused(false);
		super.onResume();
	}

}
