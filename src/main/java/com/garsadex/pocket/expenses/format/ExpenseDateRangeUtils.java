/*
 * Builds the choices for the expense date filter and the payment state list, both from resources.
 * The date list has a fixed order: an all-time item with only a label, the current year, its
 * twelve months, the previous year and its twelve months, which makes 27 items. Each item except
 * the first gets millisecond start and end times stored as strings. One Calendar is reused, and
 * every bound is set explicitly before it is read.
 */
package com.garsadex.pocket.expenses.format;

import android.content.Context;

import com.garsadex.pocket.expenses.ExpenseFilterItem;
import com.garsadex.pocket.salesopp.SalesOppOptions;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExpenseDateRangeUtils {
    /**
     * 年月筛选日期list
     *
     * @param ctx 必传，这样直接在此取字符串了
     */
    public static ArrayList<ExpenseFilterItem> getDateFilters(Context ctx) {
        //默认显示全部时间，可选择具体年、月进行筛选
        String year = ctx.getResources().getString(R.string.year);
        String month = ctx.getResources().getString(R.string.month);
        ctx.getResources().getString(R.string.quater);
        ArrayList<ExpenseFilterItem> list = new ArrayList<ExpenseFilterItem>();
        // One formatter labels both years, printing only the year followed by the localized year
        // word, so later shifting date changes its output.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + year);
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int now_year = c.get(Calendar.YEAR);
        //全部时间
        ExpenseFilterItem item_quanbu = new ExpenseFilterItem();
        item_quanbu.label = ctx.getResources().getString(R.string.all_time);
        list.add(item_quanbu);
        //今年全部
        ExpenseFilterItem item_this_year = new ExpenseFilterItem();
        item_this_year.label = sdf.format(date) + " " + ctx.getResources().getString(R.string.year_all);
        item_this_year.year = now_year;
        // Month 0 is January and 11 is December. set does not touch MILLISECOND, so every bound
        // carries the milliseconds of the moment the calendar was created.
        c.set(now_year, 0, 1, 0, 0, 0);
        item_this_year.startTime = "" + c.getTimeInMillis();
        c.set(now_year, 11, 31, 23, 59, 59);
        item_this_year.endTime = "" + c.getTimeInMillis();
        list.add(item_this_year);
        //一月到十二月
        for (int rm_month = 0; rm_month < 12; rm_month++) {
            ExpenseFilterItem item = new ExpenseFilterItem();
            item.label = sdf.format(date) + " " + SalesOppOptions.getNumberText(rm_month + 1) + month;//x月
            item.year = now_year;
            item.month = rm_month;
            c.set(now_year, rm_month, 1, 0, 0, 0);
            item.startTime = "" + c.getTimeInMillis();
            // getActualMaximum is evaluated after the calendar was moved to the first of this
            // month, so it gives this month's length: for February, 29 in a leap year and 28
            // otherwise.
            c.set(now_year, rm_month, c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
            item.endTime = "" + c.getTimeInMillis();
            list.add(item);
        }
        // The label Date moves back one year here, while now_year drives the Calendar bounds; both
        // are decremented so the previous-year labels and times agree.
        date.setYear(date.getYear() - 1);  //设置上一年
        now_year = now_year - 1;
        //上一年
        ExpenseFilterItem item_last_year = new ExpenseFilterItem();
        item_last_year.label = sdf.format(date) + " " + ctx.getResources().getString(R.string.year_all);
        item_last_year.year = now_year;
        c.set(now_year, 0, 1, 0, 0, 0);
        item_last_year.startTime = "" + c.getTimeInMillis();
        c.set(now_year, 11, 31, 23, 59, 59);
        item_last_year.endTime = "" + c.getTimeInMillis();
        list.add(item_last_year);
        //上一年1月到12月
        for (int month1 = 0; month1 < 12; month1++) {
            ExpenseFilterItem item1 = new ExpenseFilterItem();
            item1.label = sdf.format(date) + " " + SalesOppOptions.getNumberText(month1 + 1) + month;//x月
            item1.year = now_year;
            item1.month = month1;
            c.set(now_year, month1, 1, 0, 0, 0);
            item1.startTime = "" + c.getTimeInMillis();
            c.set(now_year, month1, c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
            item1.endTime = "" + c.getTimeInMillis();
            list.add(item1);
        }
        return list;
    }

    /**
     * 支付状态
     */
    public static List<String> getPayStateList(Context context) {
        // The copy makes the returned list resizable, unlike the fixed-size Arrays.asList view.
        String payStateStr[] = context.getResources().getStringArray(R.array.expenes_paystate_list_new);
        List<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(payStateStr));
        return list;
    }
}
