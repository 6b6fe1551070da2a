/*
 * Fills a LinearLayout on the activity with one text line per clock-result day count, then a
 * work-hours line. setData clears the container first, so calling it again replaces the rows. A
 * null link leaves the container empty, and a missing container makes setData and
 * setInfoVisibility do nothing.
 */
package com.garsadex.pocket.planwork.widget;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.R;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.vo.PwStatReportLinkVo;

/**
 * 个人排班统计: 各种打卡结果的天数与工时, 显示在页面的 ll_pw_person_stat 中.
 */
public class PwStatisticsPersonInfo {

	private final Activity activity;
	private final LinearLayout container;

	public PwStatisticsPersonInfo(Activity activity) {
		this.activity = activity;
		this.container = (LinearLayout) activity.findViewById(R.id.ll_pw_person_stat);
	}

	public void setData(PwStatReportLinkVo link, PwStatComParam param) {
		if (container == null) return;
		container.removeAllViews();
		if (link == null) return;
		addRow(R.string.planwork_stat_normal, link.normalDays);
		addRow(R.string.planwork_late, link.lateDays);
		addRow(R.string.planwork_leave_early, link.earlyDays);
		addRow(R.string.planwork_out_of_range, link.outRangeDays);
		addRow(R.string.planwork_no_punch, link.noClockDays);
		addRow(R.string.planwork_absenteeism_statistics, link.absentDays);
		// workHours is in milliseconds; dividing by 3600000.0 gives hours as a double, so 27000000
		// becomes 7.5.
		addText(activity.getString(R.string.planwork_work_hourse_statistics) + "  "
				+ activity.getString(R.string.planwork_stat_hours, link.workHours / 3600000.0));
	}

	private void addRow(int labelRes, int days) {
		addText(activity.getString(labelRes) + "  " + activity.getString(R.string.planwork_stat_days, days));
	}

	private void addText(String text) {
		TextView tv = new TextView(activity);
		// 12dp is converted to pixels for the screen density; vertical padding is half of that.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
		tv.setPadding(pad, pad / 2, pad, pad / 2);
		tv.setText(text);
		container.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setInfoVisibility(int visibility) {
		if (container != null) container.setVisibility(visibility);
	}
}
