/*
 * Builds readable repeat descriptions for schedules from string resources and a fixed table of
 * Chinese weekday characters. Repeat type 1 gives an empty string, and types 2, 3, 4 and 5 use
 * day, week, month and year wording. Any other type, or an empty day list for week or month, also
 * ends in an empty string. describeRule applies the shared steps to raw values, describeDetail and
 * describeWithOptions apply the same steps to list items and ScheduleVo, and describeWithEndTime
 * appends a repeat suffix and an optional end date. Every template goes through formatText.
 */
package com.garsadex.pocket.schedule;

import android.content.Context;
import android.content.res.Configuration;

import com.garsadex.pocket.schedule.activity.CustmScheduleMainListActivity;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ScheduleRepeatFormatter {

	private String everyText;
	private String everyNYearText;
	private String everyMonthText;
	private String everyWeekText;
	private String everyYearText;
	private String everyNDayText;
	private String everyNDayShortText;
	private String everyNDayPerTimeText;
	/**
	 * Sunday-first, so week repeat days must be indexes 0 to 6; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] weekdayNames;
	private String weekTemplate;
	private String dayOfMonthTemplate;
	private String monthTemplate;
	private Context context;
	/**
	 * Read once in the constructor; formatText takes its locale from this configuration.
	 */
	Configuration configuration;

	public ScheduleRepeatFormatter(Context context) {
		this.everyNDayText = context.getString(R.string.staff_schedule_every_n_day);
		this.everyNDayShortText = context.getString(R.string.every_n_day);
		this.weekTemplate = context.getString(R.string.staff_schedule_every_day_of_week);
		this.dayOfMonthTemplate = context.getString(R.string.staff_schedule_day_of_month);
		this.monthTemplate = context.getString(R.string.staff_schedule_every_month);
		this.everyText = context.getString(R.string.staff_schedule_every);
		this.everyNYearText = context.getString(R.string.staff_schedule_every_n_year);
		this.everyNDayPerTimeText = context.getString(R.string.every_s_day_per_time);
		this.everyMonthText = context.getString(R.string.every_s_month);
		this.everyWeekText = context.getString(R.string.every_s_week);
		this.everyYearText = context.getString(R.string.every_s_year);

		this.weekdayNames = new String[] { "日", "一", "二", "三", "四", "五", "六" };

		this.context = context;
		configuration = context.getResources().getConfiguration();
	}

	// 重复类型: 1不重复, 2按天, 3按周, 4按月, 5按年
	public String describeRepeat(CustmScheduleMainListActivity.ScheduleListItem item) {
		// Uses the every_s_* templates with the repeat frequency. For day and year repeats, a
		// frequency of 1 passes an empty string so no number is shown, while week and month always
		// pass the number. Types outside 2 to 5 leave the builder empty and return an empty
		// string.
		StringBuilder builder = new StringBuilder();
		switch (item.repeatType) {
		case 1:
			builder = new StringBuilder("");
			break;
		case 2:
			builder.append(formatText(everyNDayPerTimeText, item.repeatFrequency == 1 ? "" : "" + item.repeatFrequency));
			break;
		case 3:
			builder.append(formatText(everyWeekText, item.repeatFrequency));
			break;
		case 4:
			builder.append(formatText(everyMonthText, item.repeatFrequency));
			break;
		case 5:
			builder = new StringBuilder(formatText(everyYearText, item.repeatFrequency == 1 ? "" : "" + item.repeatFrequency));
			break;
		}

		return (builder == null) ? "" : builder.toString();
	}

	/**
	 * Produces the long form for a list item; unlike describeRepeat, week and month repeats list
	 * the chosen days, and an empty day list or an unknown type returns an empty string.
	 */
	public String describeDetail(CustmScheduleMainListActivity.ScheduleListItem item) {
		StringBuilder builder = null;
		switch (item.repeatType) {
		case 1:
			builder = new StringBuilder("");
			break;
		case 2:
			String dayInterval = "";
			if (item.repeatFrequency != 1) {
				builder = new StringBuilder(formatText(everyNDayText, item.repeatFrequency));
			} else {
				builder = new StringBuilder(formatText(everyNDayText, dayInterval));
			}
			break;
		case 3:
			List repeatDays = item.repeatDays;
			if (repeatDays.size() > 0) {
				builder = new StringBuilder(everyText);
				int i;
				// The loop stops before the last entry so separators go only between days; for
				// example, repeatDays [1, 3] gives everyText, the week text for 一, then 、, then
				// the week text for 三.
				for (i = 0; i < repeatDays.size() - 1; i++) {
					String weekDaName = weekdayNames[(Integer) repeatDays.get(i)];
					builder.append(formatText(weekTemplate, weekDaName));
					builder.append("、");
				}
				String weekDaName = weekdayNames[(Integer) repeatDays.get(i)];
				builder.append(formatText(weekTemplate, weekDaName));
			}
			break;
		case 4:
			repeatDays = item.repeatDays;
			if (repeatDays.size() > 0) {
				builder = new StringBuilder(monthTemplate);
				int i;
				for (i = 0; i < repeatDays.size() - 1; i++) {
					builder.append(formatText(dayOfMonthTemplate, repeatDays.get(i)));
					builder.append("、");
				}
				builder.append(formatText(dayOfMonthTemplate, repeatDays.get(i)));
			}
			break;
		case 5:
			// The year template is formatted with no arguments, so the frequency never appears.
			builder = new StringBuilder(formatText(everyNYearText));
			break;
		}
		return (builder == null) ? "" : builder.toString();
	}

	public String describe(ScheduleVo schedule) {
		return describeWithOptions(schedule, false);
	}

	/**
	 * shortText only changes day repeats: the short template always gets the frequency, even 1,
	 * while the long form passes an empty string for 1.
	 */
	public String describeWithOptions(ScheduleVo schedule, boolean shortText) {
		StringBuilder builder = null;
		switch (schedule.repeatType) {
		case 1:
			builder = new StringBuilder("");
			break;
		case 2:
			if (shortText) {
				builder = new StringBuilder(formatText(everyNDayShortText, schedule.repeatFrequency));
			} else {
				if (schedule.repeatFrequency != 1) {
					builder = new StringBuilder(formatText(everyNDayText, schedule.repeatFrequency));
				} else {
					builder = new StringBuilder(formatText(everyNDayText, ""));
				}
			}
			break;
		case 3:
			List repeatDays = schedule.repeatDays;
			if (repeatDays.size() > 0) {
				builder = new StringBuilder(everyText);
				int i;
				for (i = 0; i < repeatDays.size() - 1; i++) {
					String weekDaName = weekdayNames[(Integer) repeatDays.get(i)];
					builder.append(formatText(weekTemplate, weekDaName));
					builder.append("、");
				}
				String weekDaName = weekdayNames[(Integer) repeatDays.get(i)];
				builder.append(formatText(weekTemplate, weekDaName));
			}
			break;
		case 4:
			repeatDays = schedule.repeatDays;
			if (repeatDays.size() > 0) {
				builder = new StringBuilder(monthTemplate);
				int i;

				// Day numbers are passed to the template unchanged, with 、 between entries.
				for (i = 0; i < repeatDays.size() - 1; i++) {
					builder.append(formatText(dayOfMonthTemplate, repeatDays.get(i)));
					builder.append("、");
				}
				builder.append(formatText(dayOfMonthTemplate, repeatDays.get(i)));
			}
			break;
		case 5:
			builder = new StringBuilder(formatText(everyNYearText));
			break;
		}
		return (builder == null) ? "" : builder.toString();
	}

	/**
	 * Follows the same rules as the long form of describeWithOptions but takes the type, frequency
	 * and day list directly; repeatDays must be non-null for types 3 and 4.
	 */
	public String describeRule(int ruleRepeatType, int frequency, List<Integer> repeatDays) {
		StringBuilder builder = null;
		switch (ruleRepeatType) {
		case 1:
			builder = new StringBuilder("");
			break;
		case 2:
			if (frequency != 1) {
				builder = new StringBuilder(formatText(everyNDayText, frequency));
			} else {
				builder = new StringBuilder(formatText(everyNDayText, ""));
			}
			break;
		case 3:
			if (repeatDays.size() > 0) {
				builder = new StringBuilder(everyText);
				int i;
				for (i = 0; i < repeatDays.size() - 1; i++) {
					String weekDaName = weekdayNames[(Integer) repeatDays.get(i)];
					builder.append(formatText(weekTemplate, weekDaName));
					builder.append("、");
				}
				String weekDaName = weekdayNames[(Integer) repeatDays.get(i)];
				builder.append(formatText(weekTemplate, weekDaName));
			}
			break;
		case 4:
			if (repeatDays.size() > 0) {
				builder = new StringBuilder(monthTemplate);
				int i;
				for (i = 0; i < repeatDays.size() - 1; i++) {
					builder.append(formatText(dayOfMonthTemplate, repeatDays.get(i)));
					builder.append("、");
				}
				builder.append(formatText(dayOfMonthTemplate, repeatDays.get(i)));
			}
			break;
		case 5:
			builder = new StringBuilder(formatText(everyNYearText));
			break;
		}
		return (builder == null) ? "" : builder.toString();
	}

	/**
	 * 描述日程的重复日期设置，如果有终止日期描述终止日期
	 * 
	 * @param schedule
	 * @return
	 */
	public String describeWithEndTime(ScheduleVo schedule) {
		// Always uses the short form, then appends a space and the repeat label; for example, a
		// day repeat becomes the short every-n-day text followed by a space and the repeat string.
		StringBuilder repeatRuleBuilder = new StringBuilder(describeWithOptions(schedule, true));
		repeatRuleBuilder.append(" ").append(context.getString(R.string.staff_schedule_repeat));
		// An end time of 0 means no end date, so only nonzero values add the comma and the
		// formatted date.
		if (schedule.repeatEndTime != 0) {
			repeatRuleBuilder.append("，");
			String endTime = TimeUtils.formatTime(schedule.repeatEndTime, TimeUtils.DATE_FORMAT);
			repeatRuleBuilder.append(context.getString(R.string.staff_schedule_repeat_end_time, endTime));
		}
		return repeatRuleBuilder.toString();
	}

	/**
	 * Formats with String.format under the configuration's locale; surplus arguments are ignored
	 * and missing ones throw.
	 */
	public String formatText(String template, Object... params) {
		return String.format(configuration.locale, template, params);
	}

}
