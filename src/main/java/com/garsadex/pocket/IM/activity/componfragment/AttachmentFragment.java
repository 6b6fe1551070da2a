/*
 * Builds a chat's attachment panel: one pager page of eight slots, each holding an option such as
 * picture, camera, location, file, card, phone or mission, and reports the tapped option to the
 * host activity. The options depend on fragment arguments and on app-center flags. onCreateView
 * reads those flags on a background thread, then switches to the UI thread to build the item list
 * and the pager. The phone option can be greyed out by the "disabledPhone" argument, by
 * setDisablePhone or by a domain setting. A disabled item draws at 30% alpha and ignores taps.
 */
package com.garsadex.pocket.IM.activity.componfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.procuratorate.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AttachmentFragment extends BaseFragment {
	private ViewPager pager;
	private CirclePageIndicator indicator;
	private AttachmentPagerAdapter adapter;
	private LayoutInflater inflater;
	private Group group;

	private boolean hidePhone;
	private boolean hideMission;
	private boolean hideScheduler;
	private ExecutorService executor;
	private View rootView;

	/**
	 * Stores every parameter in the bundle that onCreate reads back. disabledPhone is stored as
	 * "disabledPhone" and hideSchedule as "hideScheduler".
	 */
	public static AttachmentFragment newInstance(Group group,
			boolean hidePhone, boolean hideMission, boolean disabledPhone,
			boolean hideSchedule) {
		AttachmentFragment f = null;
		Log.i("AttachmentFragment", "newInstance:" + disabledPhone);
		try {
			f = new AttachmentFragment();
			Bundle args = new Bundle();
			args.putParcelable("group", group);
			args.putBoolean("hidePhone", hidePhone);
			args.putBoolean("hideMission", hideMission);
			args.putBoolean("disabledPhone", disabledPhone);
			args.putBoolean("hideScheduler", hideSchedule);
			f.setArguments(args);
		} catch (StackOverflowError e) {
			f = new AttachmentFragment();
		}
		return f;
	}

	/**
	 * 是否禁用电话选项。 true：电话选项变灰且不可点击。 false：正常显示电话。
	 */
	private boolean disablePhone;
	private List<AttachmentItem> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = getArguments().getParcelable("group");
		hidePhone = getArguments().getBoolean("hidePhone");
		hideMission = getArguments().getBoolean("hideMission");
		hideScheduler = getArguments().getBoolean("hideScheduler");
		// The field is only overwritten while it is false, so a true set by setDisablePhone before
		// onCreate survives a false argument.
		if (!disablePhone)
			disablePhone = getArguments().getBoolean("disabledPhone");
		Log.i("AttachmentFragment", " onCreate:" + disablePhone);
	}

	/**
	 * Builds the items in display order. Picture, camera and location are always added. File is
	 * added only when the cloud app is open, then the card entry of type MOVIE follows. Phone is
	 * added only when there is no group and hidePhone is false. Mission is added only when the
	 * task app is open and hideMission is false. At most seven items result, so at least one of
	 * the eight slots stays empty.
	 */
	public void initAttachItems(boolean openCloudApp, boolean openMissionApp,
			boolean openScheduleApp) {
		items = new ArrayList<AttachmentFragment.AttachmentItem>();
		// 发送图片
		AttachmentItem item = new AttachmentItem();
		item.type = AttachmentType.PICTURE;
		item.iconRes = R.drawable.expand_img;
		item.label = getString(R.string.send_img);
		items.add(item);
		// 拍摄
		item = new AttachmentItem();
		item.type = AttachmentType.CAMERA;
		item.iconRes = R.drawable.expand_photo;
		item.label = getString(R.string.camera);
		items.add(item);
		// 位置
		item = new AttachmentItem();
		item.type = AttachmentType.LOCATE;
		item.iconRes = R.drawable.expand_locate;
		item.label = getString(R.string.sign_position);
		items.add(item);
		// 文件
		if (openCloudApp) {
			item = new AttachmentItem();
			item.type = AttachmentType.FILE;
			item.iconRes = R.drawable.expand_file;
			item.label = getString(R.string.file);
			items.add(item);
		}
		item = new AttachmentItem();
		item.type = AttachmentType.MOVIE;
		item.iconRes = R.drawable.expand_card;
		item.label = getString(R.string.card);
		items.add(item);
		Log.i("AttachmentFragment", " initAttachWrapper:" + disablePhone
				+ " this:" + this);
		// 电话
		DomainSetting setting = AppSession.getInstance().domainSetting;
		if (group == null && !hidePhone) {
			item = new AttachmentItem();
			item.type = AttachmentType.PHONE;
			item.iconRes = R.drawable.expand_phone;
			item.label = getString(R.string.phone);
			// A null domain setting leaves only the fragment flag to decide.
			item.disabled = this.disablePhone
					|| (setting != null && setting.hideContentNumber == DomainSetting.HIDE);
			items.add(item);
		}
		// 任务
		if (openMissionApp && !hideMission) {
			item = new AttachmentItem();
			item.type = AttachmentType.MISSION;
			item.iconRes = R.drawable.expand_mission;
			item.label = getString(R.string.mission);
			items.add(item);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context must implement OnAttachmentTypeSelectedListener, or this cast throws
		// ClassCastException.
		listener = (OnAttachmentTypeSelectedListener) context;

	}

	/**
	 * Before items exist, only the flag is stored for initAttachItems. Afterwards, the item whose
	 * label equals the phone string is updated. Because getItemPosition returns POSITION_NONE,
	 * notifyDataSetChanged rebuilds the page, and the newly inflated views start at full alpha, so
	 * re-enabling restores the look.
	 */
	public void setDisablePhone(boolean enable) {
		this.disablePhone = enable;
		Log.i("AttachmentFragment", "setDisablePhone:" + enable + " this:"
				+ this);
		if (items != null) {
			for (AttachmentItem it : items) {
				if (getString(R.string.phone).equals(it.label)) {
					it.disabled = enable;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_expression_all, container,
				false);
		// The AppCenterService checks run on one worker thread. Their results are posted to the UI
		// thread, where items and views are built. shutdown() lets the queued task finish and then
		// ends the thread. Until that post runs, the pager has no adapter.
		executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final boolean openCloudApp = AppCenterService
						.isOpenCloudApp();
				final boolean openMissionApp = AppCenterService
						.isOpenTaskApp();
				final boolean openScheduleApp = AppCenterService
						.isOpenScheduleApp();
				// If the fragment is detached by the time the checks finish, nothing is built.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								initAttachItems(openCloudApp, openMissionApp,
										openScheduleApp);
								initViews(rootView);
							} catch (Exception e) {
								AppLogger.error("AttachmentFragment", e);
								e.printStackTrace();
							}
						}
					});

				}
			}
		});
		executor.shutdown();
		return rootView;
	}

	public void setPagerHeight(ViewPager pager) {
		pager.getLayoutParams().height = PagerHeights.getPagerHeight(getResources());
	}

	public void initViews(View v) {
		pager = (ViewPager) v.findViewById(R.id.express_pager);
		setPagerHeight(pager);
		indicator = (CirclePageIndicator) v
				.findViewById(R.id.express_pager_indicator);
		adapter = new AttachmentPagerAdapter();
		inflater = LayoutInflater.from(getActivity());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	private class AttachmentPagerAdapter extends PagerAdapter implements
			View.OnClickListener {
		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every notifyDataSetChanged destroys and re-creates the page, which is how item
			// changes reach the screen.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = inflater.inflate(R.layout.view_attach_item, null);
			if (position == 1) {
				v.setVisibility(View.INVISIBLE);
			} else {
				List<LinearLayout> rows = new ArrayList<LinearLayout>();
				rows.add((LinearLayout) v.findViewById(R.id.item_row1));
				rows.add((LinearLayout) v.findViewById(R.id.item_row2));
				rows.add((LinearLayout) v.findViewById(R.id.item_row3));
				rows.add((LinearLayout) v.findViewById(R.id.item_row4));
				rows.add((LinearLayout) v.findViewById(R.id.item_row5));
				rows.add((LinearLayout) v.findViewById(R.id.item_row6));
				rows.add((LinearLayout) v.findViewById(R.id.item_row7));
				rows.add((LinearLayout) v.findViewById(R.id.item_row8));

				List<ImageView> imgs = new ArrayList<ImageView>();
				imgs.add((ImageView) v.findViewById(R.id.img_enable_row1));
				imgs.add((ImageView) v.findViewById(R.id.img_enable_row2));
				imgs.add((ImageView) v.findViewById(R.id.img_enable_row3));
				imgs.add((ImageView) v.findViewById(R.id.img_enable_row4));
				imgs.add((ImageView) v.findViewById(R.id.img_enable_row5));
				imgs.add((ImageView) v.findViewById(R.id.img_enable_row6));
				imgs.add((ImageView) v.findViewById(R.id.img_enable_row7));
				imgs.add((ImageView) v.findViewById(R.id.img_enable_row8));

				// Slot i shows items.get(i) and hides its img_enable image. Slots past the list
				// hide their icon and label and show that image instead. A binding failure is
				// logged, and the slot stays as inflated.
				for (int i = 0; i < rows.size(); i++) {
					LinearLayout ll = rows.get(i);
					ImageView img = imgs.get(i);
					if (items != null && i < items.size()) {
						try {
							bindItem(items.get(i), ll);
							img.setVisibility(View.GONE);

						} catch (Exception e) {
							AppLogger.error("AttachmentFragment", e);
						}
					} else {
						img.setVisibility(View.VISIBLE);
						hideItem(ll);
					}
				}
				container.addView(v);
			}
			return v;
		}

		public void bindItem(final AttachmentItem item, LinearLayout row) {
			ImageView img = (ImageView) row.findViewById(R.id.img_item);
			TextView txt = (TextView) row.findViewById(R.id.txt_item);

			img.setImageResource(item.iconRes);
			txt.setText(item.label);

			try {

				// Nothing here resets alpha to full. Enabled items rely on the newly inflated
				// views of each rebuild.
				if (item.disabled) {
					ViewCompat.setAlpha(img, 0.3f);
					ViewCompat.setAlpha(txt, 0.3f);
				}
			} catch (Exception | Error e) {
				AppLogger.error("exception", e);
			}

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// disabled is read at tap time from the shared item object, so a later change
					// to the flag also governs rows that are already bound.
					if (!item.disabled) {
						listener.onAttachmentTypeSelected(item.type);
					}
				}

			});

		}

		public void hideItem(LinearLayout row) {
			ImageView img = (ImageView) row.findViewById(R.id.img_item);
			TextView txt = (TextView) row.findViewById(R.id.txt_item);
			img.setVisibility(View.GONE);
			txt.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.frame_row1:
				listener.onAttachmentTypeSelected(AttachmentType.PICTURE);
				break;
			case R.id.frame_row2:
				listener.onAttachmentTypeSelected(AttachmentType.CAMERA);
				break;
			case R.id.frame_row3:
				listener.onAttachmentTypeSelected(AttachmentType.LOCATE);
				break;
			case R.id.frame_row4:
				listener.onAttachmentTypeSelected(AttachmentType.FILE);
				break;
			case R.id.frame_row5:
				listener.onAttachmentTypeSelected(AttachmentType.MOVIE);
				break;
			}
		}
	}

	OnAttachmentTypeSelectedListener listener;

	public interface OnAttachmentTypeSelectedListener {
		public void onAttachmentTypeSelected(AttachmentType type);
	}

	public static enum AttachmentType {
		PICTURE, CAMERA, MOVIE, LOCATE, MEDIA, PHONE, USER_CARD, FILE, MISSION
	}

	/**
	 * Holds one slot's option type, label, icon drawable id, and whether it is greyed out and
	 * ignores taps.
	 */
	private static class AttachmentItem {
		public AttachmentType type;
		public String label;
		public int iconRes;
		public boolean disabled;
	}
}
