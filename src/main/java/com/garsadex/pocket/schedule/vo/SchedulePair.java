/*
 * Holds two lists of Schedule records, named primary and secondary.
 */
package com.garsadex.pocket.schedule.vo;

import com.garsadex.pocket.schedule.pojo.Schedule;

import java.util.List;

public class SchedulePair {

	public List<Schedule> primary;

	public List<Schedule> secondary;

}
