/*
 * Builds a work-hours editor that shows either one on/off pair of time fields or a
 * morning/afternoon pair, switching between two frames by visibility and recording the mode in
 * isTwoPeriod. setTimePoints fills the fields from a list of WtTimePoint and picks the mode from
 * the list size, while getTimePoints reads the current mode's fields back into points. Tapping any
 * field goes through onClick to showTimePicker, which opens a SelectTimeDialog. The picked value
 * is written only if checkTimeValid confirms it keeps the times in order against the neighbouring
 * fields; otherwise a toast explains why. Callers attach the inflated layout obtained from
 * getView.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SelectTimeDialog;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下班时间选择
 */
public class WorkTrackTimeItemView implements View.OnClickListener {
	private BaseActivity activity;
	/**
	 * Public and read by getTimePoints to decide which fields to read; switchTimeLayout and
	 * setTimePoints keep it in step with the visible frame, but assigning it directly does not
	 * change visibility.
	 */
	public boolean isTwoPeriod;

	private View rootView;

	private FrameLayout layoutOne;
	private FrameLayout layoutTwo;

	private TextImageNormalForm onWorkTime;
	public TextImageNormalForm offWorkTime;

	private TextImageNormalForm onWorkAmTime;
	private TextImageNormalForm offWorkAmTime;

	private TextImageNormalForm onWorkPmTime;
	public TextImageNormalForm offWorkPmTime;

	/**
	 * initViews must run here, because every other method dereferences the views it assigns.
	 */
	public WorkTrackTimeItemView(BaseActivity activity, boolean isTwoPeriod) {
		this.activity = activity;
		this.isTwoPeriod = isTwoPeriod;
		initViews();
	}

	private void initViews() {
		// Inflated with no parent, so the caller must add getView() to its own container.
		rootView = LayoutInflater.from(activity).inflate(R.layout.view_work_track_time_item, null, false);
		layoutOne = (FrameLayout) rootView.findViewById(R.id.layout_work_track_time_one);
		layoutTwo = (FrameLayout) rootView.findViewById(R.id.layout_work_track_time_two);

		onWorkTime = (TextImageNormalForm) rootView.findViewById(R.id.tfv_work_track_on_work_time);
		offWorkTime = (TextImageNormalForm) rootView.findViewById(R.id.tfv_work_track_off_work_time);

		// 上下午
		onWorkAmTime = (TextImageNormalForm) rootView.findViewById(R.id.tfv_work_track_on_work_am_time);
		offWorkAmTime = (TextImageNormalForm) rootView.findViewById(R.id.tfv_work_track_off_work_am_time);

		onWorkPmTime = (TextImageNormalForm) rootView.findViewById(R.id.tfv_work_track_on_work_pm_time);
		offWorkPmTime = (TextImageNormalForm) rootView.findViewById(R.id.tfv_work_track_off_work_pm_time);

		onWorkTime.setOnClickListener(this);
		offWorkTime.setOnClickListener(this);

		onWorkAmTime.setOnClickListener(this);
		offWorkAmTime.setOnClickListener(this);

		onWorkPmTime.setOnClickListener(this);
		offWorkPmTime.setOnClickListener(this);

		// The constructor flag only decides which frame is visible first; both frames are always
		// built and wired.
		if (isTwoPeriod) {
			showLayoutTwo();
		} else {
			showLayoutOne();
		}

	}

	/**
	 * Toggles based on layoutOne's current visibility rather than on isTwoPeriod. The label
	 * written to the given TextView names the mode the next tap will switch to. Values in the
	 * hidden frame are kept, not cleared.
	 */
	public void switchTimeLayout(TextView view) {
		if (layoutOne.getVisibility() == View.VISIBLE) {
			// 从一段变成两段
			view.setText(activity.getString(R.string.work_track_switch_to_one));
			layoutOne.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.VISIBLE);
			isTwoPeriod = true;
		} else {
			// 两段变一段
			view.setText(activity.getString(R.string.work_track_switch_to_two));
			layoutOne.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.GONE);
			isTwoPeriod = false;
		}
	}

	private void showLayoutOne() {
		layoutOne.setVisibility(View.VISIBLE);
		layoutTwo.setVisibility(View.GONE);
	}

	private void showLayoutTwo() {
		layoutOne.setVisibility(View.GONE);
		layoutTwo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Each field maps to an index that checkTimeValid uses to choose its neighbours: 0/1
		// single on/off, 2/3 morning on/off, 4/5 afternoon on/off.
		switch (v.getId()) {
			case R.id.tfv_work_track_on_work_time:
				showTimePicker(onWorkTime, 0);
				break;
			case R.id.tfv_work_track_off_work_time:
				showTimePicker(offWorkTime, 1);
				break;
			case R.id.tfv_work_track_on_work_am_time:
				showTimePicker(onWorkAmTime, 2);
				break;
			case R.id.tfv_work_track_off_work_am_time:
				showTimePicker(offWorkAmTime, 3);
				break;
			case R.id.tfv_work_track_on_work_pm_time:
				showTimePicker(onWorkPmTime, 4);
				break;
			case R.id.tfv_work_track_off_work_pm_time:
				showTimePicker(offWorkPmTime, 5);
				break;
		}

	}

	/**
	 * 设置时间
	 *
	 * @param list 时间列表
	 */
	public void setTimePoints(List<WtTimePoint> list) {
		// A null or empty list leaves the fields and the mode untouched.
		if (!CollectionUtils.isNotEmpty(list)) {
			return;
		}

		// Only sizes 2 and 4 are handled; any other size is ignored. In each point, index is the
		// period (1 morning or single, 2 afternoon) and type is 0 for on or 1 for off; other
		// combinations are skipped, and if a combination repeats, the last one wins.
		if (list.size() == 2) {
			for (WtTimePoint timePoint : list) {
				if (timePoint.index == 1 && timePoint.type == 0) {
					onWorkTime.setValue(WorkTrackFormatter.formatClock(timePoint.time));
				}
				if (timePoint.index == 1 && timePoint.type == 1) {
					offWorkTime.setValue(WorkTrackFormatter.formatClock(timePoint.time));
				}
			}
			// The mode is forced after filling, so a two-point list always shows the single-period
			// frame.
			layoutOne.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.GONE);
			isTwoPeriod = false;
		}

		if (list.size() == 4) {
			for (WtTimePoint timePoint : list) {
				if (timePoint.index == 1 && timePoint.type == 0) {
					onWorkAmTime.setValue(WorkTrackFormatter.formatClock(timePoint.time));
				}
				if (timePoint.index == 1 && timePoint.type == 1) {
					offWorkAmTime.setValue(WorkTrackFormatter.formatClock(timePoint.time));
				}
				if (timePoint.index == 2 && timePoint.type == 0) {
					onWorkPmTime.setValue(WorkTrackFormatter.formatClock(timePoint.time));
				}
				if (timePoint.index == 2 && timePoint.type == 1) {
					offWorkPmTime.setValue(WorkTrackFormatter.formatClock(timePoint.time));
				}
			}
			layoutOne.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.VISIBLE);
			isTwoPeriod = true;
		}
	}

	/**
	 * Points are always produced in the fixed order (1,0), (1,1), (2,0), (2,1), parsed from the
	 * visible mode's field text; values in the hidden frame are never returned.
	 */
	public List<WtTimePoint> getTimePoints() {
		List<WtTimePoint> timePoints = new ArrayList<WtTimePoint>();
		if (isTwoPeriod) {
			WtTimePoint timePoint1 = new WtTimePoint();
			timePoint1.index = 1;
			timePoint1.type = 0;
			timePoint1.time = TimeUtils.parseTime(onWorkAmTime.getValue());

			WtTimePoint timePoint2 = new WtTimePoint();
			timePoint2.index = 1;
			timePoint2.type = 1;
			timePoint2.time = TimeUtils.parseTime(offWorkAmTime.getValue());

			WtTimePoint timePoint3 = new WtTimePoint();
			timePoint3.index = 2;
			timePoint3.type = 0;
			timePoint3.time = TimeUtils.parseTime(onWorkPmTime.getValue());

			WtTimePoint timePoint4 = new WtTimePoint();
			timePoint4.index = 2;
			timePoint4.type = 1;
			timePoint4.time = TimeUtils.parseTime(offWorkPmTime.getValue());

			timePoints.add(timePoint1);
			timePoints.add(timePoint2);
			timePoints.add(timePoint3);
			timePoints.add(timePoint4);
		} else {
			WtTimePoint timePoint1 = new WtTimePoint();
			timePoint1.index = 1;
			timePoint1.type = 0;
			timePoint1.time = TimeUtils.parseTime(onWorkTime.getValue());

			WtTimePoint timePoint2 = new WtTimePoint();
			timePoint2.index = 1;
			timePoint2.type = 1;
			timePoint2.time = TimeUtils.parseTime(offWorkTime.getValue());

			timePoints.add(timePoint1);
			timePoints.add(timePoint2);
		}

		return timePoints;
	}

	/**
	 * The dialog starts at the field's current value, and its title is built from the field's
	 * name.
	 */
	private void showTimePicker(final TextImageNormalForm field, final int index) {
		final SelectTimeDialog dialog = new SelectTimeDialog(activity);
		dialog.setTitleText(activity.getString(R.string.set_time, field.getName()));
		dialog.setTime(field.getValue());
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dia) {
				dialog.dismiss();
			}
		});
		dialog.setCancelCallback(new SelectTimeDialog.CancelCallback() {
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {
			@Override
			public void onClick(List<BaseTimeSelectDialog.OptionItem> selected) {
				// Joins the first two selected options with a colon; for example, options "08" and
				// "30" give "08:30". One option gives just its value, and none gives the empty
				// string.
				String value = "";
				if (selected.size() >= 1) {
					value += selected.get(0).value;
				}
				if (selected.size() >= 2) {
					value += ":" + selected.get(1).value;
				}
				// When the check fails, the dialog stays open so another time can be picked;
				// checkTimeOrder has already shown the reason.
				if (checkTimeValid(index, value)) {
					field.setValue(value);
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Each index checks the changed time against its neighbours. Indexes 3 and 4 need two checks,
	 * and the second runs only if the first passes, so at most one toast appears. An index outside
	 * 0–5 returns false. Example for index 3: morning on 08:30, new morning off 12:00, afternoon
	 * on 13:30 gives 08:30<12:00, then 12:00<13:30, so the result is true.
	 */
	private boolean checkTimeValid(int index, String changedTime) {
		boolean result = false;
		if (index == 0) {
			result = checkTimeOrder(changedTime, offWorkTime.getValue(), activity.getString(R.string.work_track_time_start_end));
		} else if (index == 1) {
			result = checkTimeOrder(onWorkTime.getValue(), changedTime, activity.getString(R.string.work_track_time_start_end));
		} else if (index == 2) {
			result = checkTimeOrder(changedTime, this.offWorkAmTime.getValue(), activity.getString(R.string.work_track_current_time_early_am_end));
		} else if (index == 3) {
			if (checkTimeOrder(this.onWorkAmTime.getValue(), changedTime, activity.getString(R.string.work_track_current_time_later_am_start))) {
				result = checkTimeOrder(changedTime, this.onWorkPmTime.getValue(), activity.getString(R.string.work_track_current_time_early_pm_start));
			}
		} else if (index == 4) {
			if (checkTimeOrder(this.offWorkAmTime.getValue(), changedTime, activity.getString(R.string.work_track_current_time_later_am_end))) {
				result = checkTimeOrder(changedTime, this.offWorkPmTime.getValue(), activity.getString(R.string.work_track_current_time_early_pm_end));
			}
		} else if (index == 5) {
			result = checkTimeOrder(this.onWorkPmTime.getValue(), changedTime, activity.getString(R.string.work_track_current_time_later_pm_start));
		}
		return result;
	}

	/**
	 * The order must be strictly increasing: for example, 09:00 against 09:00 fails and shows msg.
	 * The comparison uses the values returned by TimeUtils.toComparableTime.
	 */
	private boolean checkTimeOrder(String t1, String t2, String msg) {
		if (TimeUtils.toComparableTime(t1) >= TimeUtils.toComparableTime(t2)) {
			activity.showToast(msg);
			return false;
		}
		return true;
	}

	public View getView() {
		return rootView;
	}
}
