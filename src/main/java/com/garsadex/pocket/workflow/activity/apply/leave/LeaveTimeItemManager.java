/*
 * Builds and manages the stack of leave-time rows on the leave application screen, each row an
 * OverTimeView with a start and an end time. Rows are added empty or from a stored range string,
 * then held in the inherited items list and container layout, and relabelled after every add or
 * remove. Tapping a row's start or end field opens one shared picker dialog, which writes the
 * chosen time back into that row. Before submitting, hasAnyTime and validateTimes check the rows.
 */
package com.garsadex.pocket.workflow.activity.apply.leave;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.pocket.workflow.activity.apply.overtime.OverTimeTimePickerDialog;
import com.garsadex.pocket.workflow.activity.apply.overtime.TimeRangeFormBase;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.pocket.workflow.widget.OverTimeView;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 管理请假时间项列表的控制器<br>
 */
public class LeaveTimeItemManager extends TimeRangeFormBase {
	/**
	 * Owning screen, used for dialogs, strings, toasts and finding the scroll view.
	 */
	private CreateNewLeaveApplyActivity activity;

	/**
	 * Created on first use and reused for every pick; each showTimePicker call replaces its title,
	 * initial value and listener.
	 */
	private OverTimeTimePickerDialog timeSelectDialog = null;

	/**
	 * The activity's layout must contain R.id.scroll_view for the cast lookup to find the
	 * scroller.
	 */
	public LeaveTimeItemManager(CreateNewLeaveApplyActivity activity, LinearLayout containerLayout) {
		this.activity = activity;
		this.containerLayout = containerLayout;
		this.scrollView = (ScrollView) activity.findViewById(R.id.scroll_view);
	}

	/**
	 * Expects "yyyyMMddHHmm-yyyyMMddHHmm". Each half is parsed separately, so an unparsable end
	 * still leaves a valid start set. An empty string gives a blank row.
	 */
	public OverTimeView addTimeItemFromRange(String timeItem, boolean animation) {
		OverTimeView times = addTimeItem(animation);
		if (!TextUtils.isEmpty(timeItem)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			String range[] = timeItem.split("-");
			if (timeItem != null) {
				int rengeLength = range.length;
				if (rengeLength >= 1) {
					try {
						long startTime = sdf.parse(range[0]).getTime();
						times.setStartTimeTextItemValue(startTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (rengeLength >= 2) {
					try {
						long endTime = sdf.parse(range[1]).getTime();
						times.setEndTimeTextItemValue(endTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return times;
	}

	public OverTimeView addTimeItem(boolean animation) {
		OverTimeView item = null;
		// At most ten rows; the eleventh attempt only shows an alert and returns null.
		if (items.size() >= 10) {
			MoaAlertDialog dialog = new MoaAlertDialog(activity, MoaAlertDialog.AlertButtonStyle.ONE);
			dialog.setMessage(activity.getString(R.string.max_ten_leavetime));
			dialog.setPositiveText(activity.getString(R.string.ok));
			dialog.showDialog();
		} else {
			final OverTimeView finalItem = createTimeItem();
			item = finalItem;
			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			items.add(item);
			containerLayout.addView(item, itemLayoutParams);
			// Relabel after adding so the numbering and delete buttons cover the new row.
			refreshItemLabels();
			item.requestFocus();
			if (animation) {
				scrollTo(130);
			}
		}
		return item;
	}

	/**
	 * A single row gets the plain label and no delete button. With several rows, each label gets
	 * its 1-based position, and only the first row hides its delete button. Three rows read "label
	 * 1", "label 2" and "label 3", with delete shown on the last two.
	 */
	public void refreshItemLabels() {
		int count = items.size();
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				OverTimeView item = (OverTimeView) items.get(i);
				item.setOverTimeNumText(activity.getString(R.string.leave_time) + " " + (i + 1));
				if (i == 0) {
					item.setDeleteBtnVisible(View.GONE);
				} else {
					item.setDeleteBtnVisible(View.VISIBLE);
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				OverTimeView item = (OverTimeView) items.get(i);
				item.setOverTimeNumText(activity.getString(R.string.leave_time));
				item.setDeleteBtnVisible(View.GONE);
			}
		}
	}

	/**
	 * True as soon as any row has either time filled, so a half-filled row counts as input.
	 */
	public boolean hasAnyTime() {
		if (items != null) {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				OverTimeView item = (OverTimeView) items.get(i);
				if (!TextUtils.isEmpty(item.getStartTimeTextItemValue())) {
					return true;
				}
				if (!TextUtils.isEmpty(item.getEndTimeTextItemValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stops at the first failing row and shows one toast for it. Checks run in order: missing
	 * start, missing end, then start not before end, so equal times also fail.
	 */
	public boolean validateTimes() {
		if (items != null) {
			int count = items.size();
			for (int i = 0; i < count; i++) {
				OverTimeView item = (OverTimeView) items.get(i);
				if (item != null) {
					if (TextUtils.isEmpty(item.getStartTimeTextItemValue())) {
						activity.showToast(R.string.please_select_start_time);
						return false;
					}
					if (TextUtils.isEmpty(item.getEndTimeTextItemValue())) {
						activity.showToast(R.string.please_select_end_time);
						return false;
					}
					if (item.getStartTime() >= item.getEndTime()) {
						activity.showToast(R.string.end_time_less_start_time);
						return false;
					}
				}

			}
		}
		return true;
	}

	private OverTimeView createTimeItem() {
		final OverTimeView item = new OverTimeView(activity, this);
		item.setStartTimeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores repeated quick taps so that one tap opens one dialog.
				if (!FastClickUtils.isFastClick())
					pickStartTime(item);
			}
		});
		item.setEndTimeOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastClickUtils.isFastClick())
					pickEndTime(item);
			}
		});
		return item;
	}

	/**
	 * type 1 edits the end time; any other value edits the start time. With no time set yet, the
	 * picker opens at the current hour with zero minutes and seconds.
	 */
	private void showTimePicker(final OverTimeView item, final int type) {
		if (timeSelectDialog == null)
			timeSelectDialog = new OverTimeTimePickerDialog(activity, 1);

		if (type == 1) {
			timeSelectDialog.setTitleText(R.string.select_end_time);
			Long endTime = item.getEndTime();
			if (endTime != null) {
				timeSelectDialog.setInitialValue(endTime);
			} else {
				Calendar c = java.util.Calendar.getInstance();
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				timeSelectDialog.setInitialValue(c.getTimeInMillis());
				timeSelectDialog.setInitialValue(c.getTimeInMillis());
			}
		} else {
			timeSelectDialog.setTitleText(R.string.select_start_time);
			Long startTime = item.getStartTime();
			if (startTime != null) {
				timeSelectDialog.setInitialValue(startTime);
			} else {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				timeSelectDialog.setInitialValue(c.getTimeInMillis());
			}
		}

		timeSelectDialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {
			@Override
			public void onClick(List<BaseTimeSelectDialog.OptionItem> chosenItems) {
				// Rebuilds the time from the picker columns: the day in millis, then the hour,
				// then the minute. Seconds and millis are zeroed. Picking [day, 14, 30] yields
				// that day at 14:30:00.000. Missing columns keep the current time's fields.
				Calendar calendar = Calendar.getInstance();
				int size = chosenItems.size();
				if (size >= 1)
					calendar.setTimeInMillis((Long) chosenItems.get(0).value);
				if (size >= 2)
					calendar.set(Calendar.HOUR_OF_DAY, (Integer) chosenItems.get(1).value);
				if (size >= 3)
					calendar.set(Calendar.MINUTE, (Integer) chosenItems.get(2).value);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				if (type == 1) {
					item.setEndTimeTextItemValue(calendar.getTimeInMillis());
				} else {
					item.setStartTimeTextItemValue(calendar.getTimeInMillis());
				}
			}
		});

		timeSelectDialog.show();
	}

	public void pickStartTime(OverTimeView item) {
		int index = 0;
		for (int count = items.size(); index < count; index++) {
			if (item == items.get(index)) {
				break;
			}
		}
		// Focus returns to the row after the dialog is requested.
		showTimePicker(item, 0);
		item.requestFocus();
	}

	public void pickEndTime(OverTimeView item) {
		int index = 0;
		for (int count = items.size(); index < count; index++) {
			if (item == items.get(index)) {
				break;
			}
		}
		showTimePicker(item, 1);
		item.requestFocus();
	}

	/**
	 * Relabelling after removal closes numbering gaps and hides the delete button on whichever row
	 * is now first.
	 */
	@Override
	public void removeItem(BaseWorkflowFieldView item) {
		items.remove(item);
		containerLayout.removeView(item);
		refreshItemLabels();
	}
}
