/*
 * Splits an attendance day by clock time in GMT+8: 06:00 to 10:30 is the morning period, 10:30 to
 * 17:30 is the afternoon period, and any other time is outside both. The constructor fixes the
 * three boundaries for the day of the device clock plus offset, then colours the given view.
 * applyStatusColor and updateLayoutAt compare a fresh or supplied time with those stored
 * boundaries. refreshLayout instead derives the boundaries from the sign-in time's own day.
 */
package com.garsadex.pocket.workattendance.wedgit;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.garsadex.pocket.workattendance.pojo.AttendType;
import com.garsadex.procuratorate.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 签到时间辅助类<br>
 * <li>上午：早上6：00~10：30</li> <li>下午：10：30~17：30</li> <li>非签到时间：17：30~次日早上6：00</li>
 */
public class SignInTimeHelper {
	private long startTime; // 06:00时间点
	private long lateTime; // 10:30 时间点
	private long endTime; // 17:30

	protected long currentTime;
	protected Context context;
	protected View view; // 设置颜色的区域

	// 日期数据
	protected Calendar calendar;
	/**
	 * Added to System.currentTimeMillis() every time the current time is read.
	 */
	protected long offset;

	public SignInTimeHelper(Context context, View view, long offset) {
		this.context = context;
		this.view = view;
		this.offset = offset;

		initTimes();
	}

	private void initTimes() {
		calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		currentTime = System.currentTimeMillis() + offset;

		calendar.setTimeInMillis(currentTime);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int date = calendar.get(Calendar.DAY_OF_MONTH);

		// clear() zeroes every field, seconds and milliseconds included, so each boundary falls
		// exactly on its minute. Later set calls change only the fields they name, which is why
		// HOUR_OF_DAY 17 combined with the earlier MINUTE 30 gives 17:30.
		calendar.clear();

		calendar.set(year, month, date, 6, 0, 0);
		startTime = calendar.getTimeInMillis();

		// 设置上午签到时间
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 30);
		lateTime = calendar.getTimeInMillis();

		// 设置下午签到时间
		calendar.set(Calendar.HOUR_OF_DAY, 17);
		endTime = calendar.getTimeInMillis();

		// 初始化时，设置颜色
		applyStatusColor(view);
	}

	/**
	 * Affects only later time reads. The boundaries are not recalculated, so they stay on the day
	 * of construction.
	 */
	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void applyStatusColor(View view) {
		if (view == null) {
			return;
		}

		this.view = view;

		currentTime = System.currentTimeMillis() + offset;

		Resources res = context.getResources();
		long timeBase = currentTime;
		// For example, 09:15 is at or after 06:00 and before 10:30, so it is green. 18:00 fails
		// all three checks and gets purple, the same as any time before 06:00.
		if (timeBase < startTime) {
			view.setBackgroundColor(res.getColor(R.color.wrk_attend_purple));
		} else if (timeBase < lateTime)//上午考勤
		{
			view.setBackgroundColor(res.getColor(R.color.wrk_attend_green));
		} else if (timeBase < endTime)//下午考勤
 {
			view.setBackgroundColor(res.getColor(R.color.wrk_attend_blue));
		} else {
			view.setBackgroundColor(res.getColor(R.color.wrk_attend_purple));
		}
	}

	public void updateLayout(SignInItemLayout layout, long timeSign, AttendType attendType) {
		if (layout != null) {
			currentTime = System.currentTimeMillis() + offset;
			updateLayoutAt(layout, timeSign, currentTime, attendType);
		}
	}

	/**
	 * 更新布局：按当前时间设置颜色，按签到时间设置图标
	 * 
	 * @param layout
	 * @param timeSign
	 * @param timeNow
	 * @param attendType 签到类型
	 */
	public void updateLayoutAt(SignInItemLayout layout, long timeSign, long timeNow,
			AttendType attendType) {
		if (layout != null) {
			currentTime = timeNow;

			// 还没到时间 或 非签到时间
			if (currentTime < startTime) {

				layout.setPurpleState();
			} else if (currentTime < lateTime)//上午考勤
			{

				layout.setGreenState();
			} else if (currentTime < endTime)//下午考勤
 {

				layout.setBlueState();
			} else {
				// 今天签到时间已过
				layout.setPurpleState();
			}

			// 如果还没有签到，则显示当前应该进行的签到类型
			if (timeSign == 0) {
				if (attendType == AttendType.B_WORK) {
					layout.setSunshineIcon(); // 待签上班，显示下午签到图标
				} else {
					layout.setMoonIcon();
				}
			} else { // 已经签过了
				if (timeSign < startTime) {
					layout.setMoonIcon();
				} else if (timeSign < lateTime) {
					layout.setSunriseIcon();
				} else if (timeSign < endTime) {
					layout.setSunshineIcon();
				} else {
					layout.setMoonIcon();
				}
			}
		}
	}

	public void refreshLayout(SignInItemLayout layout, long timeSign, AttendType attendType) {
		if (layout != null) {
			long patternTime = timeSign;

			// Always purple here. Unlike updateLayoutAt, the colour does not follow the current
			// time.
			layout.setPurpleState();
			long am06 = 0;
			long pm1030 = 0;
			long pm1700 = 0;
			if (patternTime > 0) {
				// The boundaries use the sign-in's own date in the device default time zone, not
				// GMT+8. They keep its milliseconds, because only hours, minutes and seconds are
				// reset.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(patternTime);

				calendar.set(Calendar.HOUR_OF_DAY, 6);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				am06 = calendar.getTimeInMillis();

				calendar.set(Calendar.HOUR_OF_DAY, 10);
				calendar.set(Calendar.MINUTE, 30);
				pm1030 = calendar.getTimeInMillis();

				calendar.set(Calendar.HOUR_OF_DAY, 17);
				calendar.set(Calendar.MINUTE, 30);
				pm1700 = calendar.getTimeInMillis();

			}

			// 如果还没有签到，则显示当前应该进行的签到类型
			if (patternTime == 0) {
				if (attendType == AttendType.B_WORK) {
					layout.setSunshineIcon(); // 待签上班，显示下午签到图标
				} else {
					layout.setMoonIcon();
				}
			} else { // 已经签过了
				if (patternTime < am06) {
					layout.setMoonIcon();
				} else if (patternTime < pm1030) {
					layout.setSunriseIcon();
				} else if (patternTime < pm1700) {
					layout.setSunshineIcon();
				} else {
					layout.setMoonIcon();
				}
			}
		}
	}

}
