/*
 * Converts lists of day numbers between numbering schemes; each method returns a new list and
 * passes null through as null.
 */
package com.garsadex.pocket.schedule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduleDayUtils {

	/**
	 * Wraps values of 7 or more modulo 7, then shifts each value up by one with 6 turning into 0,
	 * so [0, 6, 8] becomes [1, 0, 2].
	 */
	public static List<Integer> toSundayFirst(List<Integer> days) {
		if (days == null) {
			return null;
		}
		int temp = 0;
		List<Integer> weekdays = new ArrayList<Integer>();
		for (Iterator<Integer> it = days.iterator(); it.hasNext();) {
			Integer day = it.next();
			if (day >= 7) {
				temp = day % 7;
			} else {
				temp = day;
			}
			if (temp == 6) {
				weekdays.add(0);
			} else {
				weekdays.add(temp + 1);
			}
			
		}
		return weekdays;
	}

	/**
	 * Inverse of toSundayFirst: 0 turns into 6 and other values drop by one, so [1, 0] becomes [0,
	 * 6].
	 */
	public static List<Integer> toMondayFirst(List<Integer> days) {
		if (days == null) {
			return null;
		}
		int temp = 0;
		List<Integer> weekdays = new ArrayList<Integer>();
		for (Iterator<Integer> it = days.iterator(); it.hasNext();) {
			Integer day = it.next();
			if (day >= 7) {
				temp = day % 7;
			} else {
				temp = day;
			}
			if (temp == 0) {
				weekdays.add(6);
			} else {
				weekdays.add(temp - 1);
			}
			
		}
		return weekdays;
	}

	/**
	 * Adds one to each value after wrapping values of 31 or more modulo 31, so 30 becomes 31 and
	 * 31 becomes 1.
	 */
	public static List<Integer> toDayOfMonth(List<Integer> days) {
		if (days == null) {
			return null;
		}
		List<Integer> weekdays = new ArrayList<Integer>();
		for (Iterator<Integer> it = days.iterator(); it.hasNext();) {
			int day = it.next();
			if (day >= 31) {
				day = day % 31;
			}
			weekdays.add(day + 1);
		}
		return weekdays;
	}
	
	/**
	 * Subtracts one from each value; values of 32 or more first become 1 + value % 32, so 32
	 * yields 0 and 33 yields 1.
	 */
	public static List<Integer> toZeroBasedDays(List<Integer> days){
		if(days == null){
			return null;
		}
		List<Integer> weekdays = new ArrayList<Integer>();
		for (Iterator<Integer> it = days.iterator(); it.hasNext();) {
			int day = it.next();
			if (day >= 32) {
				day = 1 + day % 32;
			}
			weekdays.add(day - 1);
		}
		return weekdays;
	}

}
