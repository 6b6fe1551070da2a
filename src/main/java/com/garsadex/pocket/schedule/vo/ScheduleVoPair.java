/*
 * Holds two lists of ScheduleVo, named primary and secondary.
 */
package com.garsadex.pocket.schedule.vo;

import java.util.List;

public class ScheduleVoPair {

	public List<ScheduleVo> primary;

	public List<ScheduleVo> secondary;

}
