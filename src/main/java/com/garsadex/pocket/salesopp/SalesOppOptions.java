/*
 * Builds the option lists for the sales-opportunity filters: stage, member, sort and time choices
 * as FilterItem lists, and year/quarter/month and member choices as FilterView.Option lists. Every
 * builder reads localized strings from the resources returned by MoaApplication.getInstance2().
 * Each non-empty list numbers its entries by position from id 0, and a separate value field
 * carries what the filter acts on. Stage labels come either from a supplied SalesStage list or
 * from SalesStageService lookups for types 1 to 6. getTimeOptions uses getNumberText for its
 * quarter and month labels, and every call returns a new list without keeping state.
 */
package com.garsadex.pocket.salesopp;

import android.content.res.Resources;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.vo.FilterItem;
import com.garsadex.pocket.salesopp.vo.SalesOppQuery;
import com.garsadex.pocket.uin.widget.FilterView;
import com.garsadex.procuratorate.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * 商机筛选相关
 */
public class SalesOppOptions {

	/**
	 * 获取商机阶段的选项
	 */
	public static ArrayList<FilterItem> getStageOptions(List<SalesStage> list) {

		// When the list is non-null, the result always starts with an "all stages" entry (id 0,
		// value 0); a null list yields an empty result without that entry.
		ArrayList<FilterItem> result = new ArrayList<FilterItem>();
		if (list != null) {
			// The "#" pattern prints the percent with no fraction digits and rounds half-even,
			// e.g. 37.5 gives "38" and 12.5 gives "12".
			DecimalFormat df = new DecimalFormat("#");
			Resources resources = MoaApplication.getInstance2().getResources();

			// 初始化数据
			FilterItem item0 = new FilterItem();
			item0.id = 0;
			item0.text = resources.getString(R.string.sales_stage_no0);
			item0.value = 0;
			result.add(item0);

			Iterator it = list.iterator();

			// The counter advances only for stages that are kept, so ids stay contiguous when
			// deleted stages are skipped.
			int no = 1;
			FilterItem item = null;
			SalesStage sts0 = null;
			boolean filter = false;

			while (it.hasNext()) {
				filter = false;
				sts0 = (SalesStage) it.next();
				// Stages that are not deleted are kept; a deleted stage is kept only when its type
				// is -99.
				if (!sts0.isDeleted) {
					filter = true;
				} else if (sts0.isDeleted) {
					if (sts0.type == -99) {
						filter = true;
					}

				}

				if (filter) {
					item = new FilterItem();
					item.id = no;
					if (sts0.type == -99) {
						item.text = sts0.name;// 类型为 -99 的阶段只显示名称
					} else {
						item.text = sts0.name + "(" + df.format(sts0.percent) + "%)";
					}
					// The value holds the stage type, not the position, e.g. [type 1 live, type 2
					// deleted, type 3 live] gives ids 1 and 2 with values 1 and 3.
					item.value = sts0.type;
					result.add(item);
					no++;
				}
			}
		}
		return result;

	}

	/**
	 * 获取默认商机阶段的选项
	 */
	public static ArrayList<FilterItem> getDefaultStageOptions() {

		// The result is always seven entries: id 0 for "all", then ids 1 to 6 with values equal to
		// stage types 1 to 6.
		Resources resources = MoaApplication.getInstance2().getResources();
		ArrayList<FilterItem> result = new ArrayList<FilterItem>();

		// 初始化数据
		FilterItem item0 = new FilterItem();
		item0.id = 0;
		item0.text = resources.getString(R.string.sales_stage_no0);
		item0.value = 0;
		result.add(item0);

		int no = 1;
		FilterItem item1 = new FilterItem();
		item1.id = no++;
		item1.value = 1;
		item1.text = resources.getString(R.string.sales_stage_no1);
		// The resource label is only a fallback; a stage found by type replaces it with its name
		// and percent, truncated by the int cast (37.9 gives "37"), unlike the rounding in
		// getStageOptions.
		SalesStage ss1 = SalesStageService.getStageByType(1);
		if (ss1 != null) {
			item1.text = ss1.name + "(" + String.valueOf((int) ss1.percent) + "%)";
		}
		result.add(item1);

		FilterItem item2 = new FilterItem();
		item2.id = no++;
		item2.text = resources.getString(R.string.sales_stage_no2);
		SalesStage ss2 = SalesStageService.getStageByType(2);
		if (ss2 != null) {
			item2.text = ss2.name + "(" + String.valueOf((int) ss2.percent) + "%)";
		}
		item2.value = 2;
		result.add(item2);

		FilterItem item3 = new FilterItem();
		item3.id = no++;
		item3.text = resources.getString(R.string.sales_stage_no3);
		SalesStage ss3 = SalesStageService.getStageByType(3);
		if (ss3 != null) {
			item3.text = ss3.name + "(" + String.valueOf((int) ss3.percent) + "%)";
		}
		item3.value = 3;
		result.add(item3);

		FilterItem item4 = new FilterItem();
		item4.id = no++;
		item4.text = resources.getString(R.string.sales_stage_no4);
		SalesStage ss4 = SalesStageService.getStageByType(4);
		if (ss4 != null) {
			item4.text = ss4.name + "(" + String.valueOf((int) ss4.percent) + "%)";
		}
		item4.value = 4;
		result.add(item4);

		FilterItem item5 = new FilterItem();
		item5.id = no++;
		item5.text = resources.getString(R.string.sales_stage_no5);
		SalesStage ss5 = SalesStageService.getStageByType(5);
		if (ss5 != null) {
			item5.text = ss5.name + "(" + String.valueOf((int) ss5.percent) + "%)";
		}
		item5.value = 5;
		result.add(item5);

		FilterItem item6 = new FilterItem();
		item6.id = no++;
		item6.text = resources.getString(R.string.sales_stage_no6);
		SalesStage ss6 = SalesStageService.getStageByType(6);
		if (ss6 != null) {
			item6.text = ss6.name + "(" + String.valueOf((int) ss6.percent) + "%)";
		}
		item6.value = 6;
		result.add(item6);

		return result;

	}

	/**
	 * 获取成员选项（全部成员、选择其他成员）
	 * 
	 * @param contact
	 *            已经选择的人，可为空
	 */
	public static List<FilterItem> getMemberOptions(Contact contact) {

		Resources resources = MoaApplication.getInstance2().getResources();
		List<FilterItem> result = new ArrayList<FilterItem>();

		// If resources are null, an empty list is returned.
		if (resources != null) {
			// 显示所有选项的初始化
			FilterItem item0 = new FilterItem();
			item0.id = 0;
			item0.text = resources.getString(R.string.all_member);
			item0.value = 0;
			result.add(item0);

			// 显示其他人选项的初始化
			FilterItem item1 = new FilterItem();
			item1.id = 1;
			String contactName = "";
			// A chosen contact's name is appended in parentheses to the "choose other member"
			// label; a null contact leaves the plain label.
			if (contact != null) {
				contactName = "(" + contact.name + ")";
			}
			item1.text = resources.getString(R.string.choose_other_member) + contactName;
			item1.value = 1;
			// Only the second entry is flagged custom.
			item1.custom = true;
			result.add(item1);

		}

		return result;

	}

	/**
	 * 获取商机排序选项
	 */
	public static ArrayList<FilterItem> getSortOptions() {

		Resources resources = MoaApplication.getInstance2().getResources();
		ArrayList<FilterItem> result = new ArrayList<FilterItem>();

		// 初始化数据
		FilterItem item0 = new FilterItem();
		item0.id = 0;
		item0.text = resources.getString(R.string.sales_sort_no0);
		// Ids follow display order (0 to 2), while the values 3, 2 and 5 are the sort codes the
		// filter uses.
		item0.value = 3;
		result.add(item0);

		FilterItem item1 = new FilterItem();
		item1.id = 1;
		item1.text = resources.getString(R.string.sales_sort_no1);
		item1.value = 2;
		result.add(item1);

		FilterItem item2 = new FilterItem();
		item2.id = 2;
		item2.text = resources.getString(R.string.sales_sort_no2);
		item2.value = 5;
		result.add(item2);

		return result;

	}

	/**
	 * 获取商机排序选项-次级排序
	 */
	public static ArrayList<FilterItem> getSecondarySortOptions() {

		Resources resources = MoaApplication.getInstance2().getResources();
		ArrayList<FilterItem> result = new ArrayList<FilterItem>();

		// 初始化数据
		FilterItem item0 = new FilterItem();
		// The same labels and codes (2 and 5) as the last two primary entries, but with ids
		// renumbered from 0, so an id here does not match the primary id for the same sort.
		item0.id = 0;
		item0.text = resources.getString(R.string.sales_sort_no1);
		item0.value = 2;
		result.add(item0);

		FilterItem item1 = new FilterItem();
		item1.id = 1;
		item1.text = resources.getString(R.string.sales_sort_no2);
		item1.value = 5;
		result.add(item1);

		return result;

	}

	/**
	 * 获取时间选项
	 */
	public static ArrayList<FilterItem> getTimeOptions() {
		Resources resources = MoaApplication.getInstance2().getResources();
		String year_s = resources.getString(R.string.year);
		String month_s = resources.getString(R.string.month);
		String quater_s = resources.getString(R.string.quater);

		ArrayList<FilterItem> result = new ArrayList<FilterItem>();

		// Every time label starts with the year formatted from date using this pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + year_s);

		Date date = new Date();
		Calendar c = new GregorianCalendar();
		// The labels come from date and the Period years come from nowYear, so the two must be
		// shifted together.
		int nowYear = c.get(Calendar.YEAR);

		SalesOppQuery.Period period = new SalesOppQuery.Period();

		FilterItem item = new FilterItem();
		item.id = 0;
		item.text = resources.getString(R.string.all_time);
		// The "all time" entry carries a null value instead of a Period.
		item.value = null;
		result.add(item);

		FilterItem item1 = new FilterItem();
		item1.id = 1;
		item1.text = sdf.format(date) + " " + resources.getString(R.string.year_all);
		period = new SalesOppQuery.Period();
		period.year = nowYear;
		item1.value = period;
		result.add(item1);

		// The layout is: id 0 for all time, 1 for the current year, 2 to 5 for its quarters, 6 to
		// 17 for its months, 18 for the previous year, 19 to 22 and 23 to 34 for its quarters and
		// months, 35 entries in all.
		int no = 2;
		for (int i = 0; i < 4; i++) {
			FilterItem item2 = new FilterItem();
			item2.id = no;
			no++;
			item2.text = sdf.format(date) + " " + getNumberText(i + 1) + quater_s;
			period = new SalesOppQuery.Period();
			period.year = nowYear;
			period.quarter = i + 1;
			item2.value = period;
			result.add(item2);
		}

		for (int i = 0; i < 12; i++) {
			FilterItem item3 = new FilterItem();
			item3.id = no;
			no++;
			item3.text = sdf.format(date) + " " + getNumberText(i + 1) + month_s;
			period = new SalesOppQuery.Period();
			period.year = nowYear;
			period.month = i + 1;
			item3.value = period;
			result.add(item3);
		}

		// This moves date back one year, and nowYear is decremented with it, so the labels and
		// Periods of the second block both name the previous year.
		date.setYear(date.getYear() - 1);
		nowYear--;
		FilterItem item4 = new FilterItem();
		item4.id = no;
		no++;
		item4.text = sdf.format(date) + " " + resources.getString(R.string.year_all);
		period = new SalesOppQuery.Period();
		period.year = nowYear;
		item4.value = period;
		result.add(item4);

		for (int i = 0; i < 4; i++) {
			FilterItem item5 = new FilterItem();
			item5.id = no;
			no++;
			item5.text = sdf.format(date) + " " + getNumberText(i + 1) + quater_s;
			period = new SalesOppQuery.Period();
			period.year = nowYear;
			period.quarter = i + 1;
			item5.value = period;
			result.add(item5);
		}

		for (int i = 0; i < 12; i++) {
			FilterItem item6 = new FilterItem();
			item6.id = no;
			no++;
			item6.text = sdf.format(date) + " " + getNumberText(i + 1) + month_s;
			period = new SalesOppQuery.Period();
			period.year = nowYear;
			period.month = i + 1;
			item6.value = period;
			result.add(item6);
		}

		return result;
	}

	/**
	 * 获取年度、季度、月份的筛选选项
	 */
	public static List<FilterView.Option> getYearMonthFilterOptions() {

		Resources resources = MoaApplication.getInstance2().getResources();

		// 列表初始化
		List<FilterView.Option> options = new ArrayList<FilterView.Option>();
		// If resources are null, an empty list is returned.
		if (resources != null) {

			// The array must hold at least 12 entries, since indices 0 to 11 are read.
			String[] number = resources.getStringArray(R.array.chinese_number);

			// 初始化年度信息
			FilterView.Option option = new FilterView.Option();
			option.id = 0;
			option.text = resources.getString(R.string.year_all);
			// Value codes: -1 for the whole year, 12 to 15 for quarters 1 to 4, 0 to 11 for months
			// one to twelve; the ids run from 0 to 16.
			option.value = -1;
			options.add(option);
			int select_id = 1;

			// 初始化季度信息
			for (int i = 0; i < 4; i++) {
				option = new FilterView.Option();
				option.id = select_id;
				option.text = number[i] + resources.getString(R.string.quater);
				// Quarter values start at 12, so they never collide with the month values 0 to 11.
				option.value = i + 12;
				select_id++;
				options.add(option);
			}

			// 初始化月份信息
			for (int i = 0; i < 12; i++) {
				option = new FilterView.Option();
				option.id = select_id;
				select_id++;
				option.text = number[i] + resources.getString(R.string.month);
				// Month values are zero-based: the first month is 0 and the twelfth is 11.
				option.value = i;
				options.add(option);
			}
		}

		return options;
	}

	/**
	 * 获取成员选择列表
	 * 
	 * @param contact
	 *            已经选择的人
	 */
	public static List<FilterView.Option> getMemberFilterOptions(Contact contact) {

		Resources resources = MoaApplication.getInstance2().getResources();

		List<FilterView.Option> options = new ArrayList<FilterView.Option>();
		FilterView.Option option;
		// Ids are positional, but values are fixed (0 for all, 1 for self, 2 for other). Without a
		// current contact, the "other" entry gets id 1 while its value stays 2.
		int select_id = 0;
		if (resources != null) {

			// 全部员工
			option = new FilterView.Option();
			option.id = select_id;
			option.text = resources.getString(R.string.all_member);
			option.value = 0;
			options.add(option);
			select_id++;

			// 本人
			Contact current = MoaApplication.getInstance2().getCurrentContact();
			if (current != null) {
				option = new FilterView.Option();
				option.id = select_id;
				option.text = current.name;
				option.value = 1;
				options.add(option);
				select_id++;
			}

			// 选择其他成员
			option = new FilterView.Option();
			option.id = select_id;
			select_id++;
			String contactName = "";
			if (contact != null) {
				contactName = "(" + contact.name + ")";
			}
			option.text = resources.getString(R.string.choose_other_member) + contactName;
			option.value = 2;
			option.custom = true;
			options.add(option);

		}

		return options;
	}

	/**
	 * 按照数字的顺序获取对应的字，非一定为数字
	 */
	public static String getNumberText(int number) {
		Resources resources = MoaApplication.getInstance2().getResources();
		String result = "";
		// Numbers 1 to 12 map to string resources; any other number falls back to its decimal
		// digits, e.g. 13 gives "13" and 0 gives "0".
		switch (number) {
		case 1:
			result = resources.getString(R.string.nubmer_1);
			break;
		case 2:
			result = resources.getString(R.string.nubmer_2);
			break;
		case 3:
			result = resources.getString(R.string.nubmer_3);
			break;
		case 4:
			result = resources.getString(R.string.nubmer_4);
			break;
		case 5:
			result = resources.getString(R.string.nubmer_5);
			break;
		case 6:
			result = resources.getString(R.string.nubmer_6);
			break;
		case 7:
			result = resources.getString(R.string.nubmer_7);
			break;
		case 8:
			result = resources.getString(R.string.nubmer_8);
			break;
		case 9:
			result = resources.getString(R.string.nubmer_9);
			break;
		case 10:
			result = resources.getString(R.string.nubmer_10);
			break;
		case 11:
			result = resources.getString(R.string.nubmer_11);
			break;
		case 12:
			result = resources.getString(R.string.nubmer_12);
			break;
		default:
			result = number + "";
			break;
		}

		return result;
	}

}
