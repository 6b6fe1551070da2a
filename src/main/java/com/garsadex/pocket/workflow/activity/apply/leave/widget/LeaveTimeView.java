/*
 * Holds the leave days picked for one request. Setting the day list copies it in and derives the
 * leave time string and total day count through ApplyRequestHelper. The shown text is then the
 * total in days, or blank when there are none.
 */
package com.garsadex.pocket.workflow.activity.apply.leave.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garsadex.pocket.ui.widget.CalendarView.DayState;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 请假时间项目的封装
 */
public class LeaveTimeView extends TextFieldView {
	/**
	 * 所有的请假DAY的VO
	 */
	protected List<DayState> dayVoList = new ArrayList<DayState>();

	protected String leaveTimeStr;
	/**
	 * Total derived from dayVoList; 0 until a list is set.
	 */
	protected float days;

	public LeaveTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获得全部DAY
	 */
	public List<DayState> getDayVoList() {
		return dayVoList;
	}

	/**
	 * 设置全部的DAY
	 */
	public void setDayVoList(List<DayState> dayVoList) {
		// A null list keeps the earlier days and derived values but still redraws the text.
		if (dayVoList != null) {
			this.dayVoList.clear();
			this.dayVoList.addAll(dayVoList);
			leaveTimeStr = ApplyRequestHelper.buildLeaveTimeStr(this.dayVoList);
			days = ApplyRequestHelper.calcLeaveDays(this.dayVoList);
		}

		if (days > 0) {
			NumberFormat format = NumberFormat.getNumberInstance();
			// One decimal place at most: 1.5 shows as "1.5", and 2.0 shows as "2", followed by the
			// day unit.
			format.setMaximumFractionDigits(1);
			setTextItemValue(format.format(days) + getContext().getString(R.string.day_unit));
		} else {
			setTextItemValue("");
		}
	}

	/**
	 * 获得本次请假的总天数
	 */
	public float getDays() {
		return days;
	}

	public String getLeaveTimeStr() {
		return leaveTimeStr;
	}
}
