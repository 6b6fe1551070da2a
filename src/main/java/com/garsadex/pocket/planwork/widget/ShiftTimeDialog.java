/*
 * Extends a wheel dialog for picking a shift time, building label sets for day, hours 00–23 and
 * minutes 00–59. The day labels are today and the next day. The constructor builds the labels,
 * creates tagged wheels and makes this dialog the changing listener on every wheel. A change on
 * the wheel tagged 1 passes the hour labels to setWheelItems and then runs the hour handling for
 * the second wheel's current item. A change on the wheel tagged 2 passes the minute labels.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.procuratorate.R;

public class ShiftTimeDialog extends WheelDialog {

	private Object[] dayLabels;
	private Object[] hourLabels;
	private Object[] minuteLabels;

	private int dayIndex = 0;
	private int hourIndex = 0;
	private int minuteIndex = 0;

	private boolean nextDayEnabled;

	@Deprecated
	public ShiftTimeDialog(Context context, Object[]... wheels) {
		super(context, wheels);
	}

	public ShiftTimeDialog(Context context, boolean nextDayEnabled) {
		this(context, new Object[0]);

		this.nextDayEnabled = nextDayEnabled;

		dayLabels = new String[] { context.getString(R.string.planwork_today), context.getString(R.string.planwork_next_day) };
		hourLabels = new String[24];
		for (int i = 0; i < hourLabels.length; i++) {
			// Values under 10 get a leading zero, e.g. 7 becomes "07" while 15 stays "15".
			if (i < 10) {
				hourLabels[i] = "0" + i;
			} else {
				hourLabels[i] = i + "";
			}
		}

		minuteLabels = new String[60];
		for (int i = 0; i < minuteLabels.length; i++) {
			if (i < 10) {
				minuteLabels[i] = "0" + i;
			} else {
				minuteLabels[i] = i + "";
			}
		}

		if (nextDayEnabled) {
			createTaggedWheels(new Object[] {}, new Object[][] {});
		} else {
			createTaggedWheels(new Object[] {}, new Object[][] {});
		}
		bindWheels();
	}

	public String getDayLabel(int index) {
		// Out-of-range indexes and index 0 both return an empty string, so only the next-day entry
		// yields visible text.
		if (index < 0 || index >= dayLabels.length) {
			return "";
		}

		if (index == 0) {
			return "";
		}
		return (String) dayLabels[index];
	}

	public String getHourLabel(int index) {
		if (index < 0 || index >= hourLabels.length) {
			return "";
		}
		return (String) hourLabels[index];
	}

	public String getMinuteLabel(int index) {
		if (index < 0 || index >= minuteLabels.length) {
			return "";
		}
		return (String) minuteLabels[index];
	}

	protected void bindWheels() {
		// Existing changing listeners are cleared first, so calling this again does not register
		// the dialog twice on a wheel.
		if (wheelViews != null) {
			for (WheelView wv : wheelViews) {
				wv.clearChangingListeners();
				wv.addChangingListener(this);
			}
		}
	}

	private void onDayChanged(int newVal) {
		if (dayLabels == null || newVal >= dayLabels.length) {
			return;
		}

		Object dayValue = dayLabels[newVal];
		setWheelItems(5, hourLabels);

		onHourChanged(getCurrentItem(1));
	}

	private void onHourChanged(int newVal) {
		setWheelItems(3, minuteLabels);
	}

	/** 第 index 个滚轮当前选中的序号. */
	protected int getCurrentItem(int index) {
		// Returns 0 when the wheels are not built or the index is out of range.
		return wheelViews != null && index >= 0 && index < wheelViews.size() ? wheelViews.get(index).getCurrentItem() : 0;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		super.onChanged(wheel, oldValue, newValue);

		Object tag = wheel.getTag();
		// Wheels with no Integer tag, or a tag other than 1 or 2, get only the base class
		// handling.
		if (!(tag instanceof Integer)) {
			return;
		}

		switch ((Integer) tag) {
			case 1:
				onDayChanged(newValue);
				break;
			case 2:
				onHourChanged(newValue);
				break;
			default:
				break;
		}
	}
}
