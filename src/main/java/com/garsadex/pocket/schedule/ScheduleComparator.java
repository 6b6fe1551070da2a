/*
 * Orders schedules for the client list: non-null before null, valid before invalid, valid ones by
 * ascending nextTime and invalid ones by descending lastTime, with ties returning 0.
 */
package com.garsadex.pocket.schedule;

import com.garsadex.pocket.schedule.vo.ScheduleVo;

import java.util.Comparator;

/**
 * 客户端日程列表的排序规则<br>
 * 有效日程排在无效日程前面, 有效日程按nextTime升序排列<br>
 * 无效日程按lastTime倒序排列<br>
 *
 */
public class ScheduleComparator implements Comparator<ScheduleVo> {

	@Override
	public int compare(ScheduleVo lhs, ScheduleVo rhs) {
		return compareSchedules(lhs, rhs);
	}

	public int compareSchedules(ScheduleVo lhs, ScheduleVo rhs) {
		int c = 0;
		if (lhs != null) {
			if (rhs == null) {
				c = -1;
			} else {
				// 不能让一个是不可用日程, 另一个是可用日程
				// 也就是不允许不可用日程显示在可用日程的上方
				if (lhs.valid && !rhs.valid) {// 可用日程排在上面
					c = -1;
				} else if (!lhs.valid && rhs.valid) {
					c = 1;
				} else {
					// 判断两个日程下次到达时间的顺序,对于有效日程来说时间早的排在前面
					if (lhs.valid && rhs.valid) {
						// Example: nextTime 100 against 200 returns -1, so the sooner schedule
						// comes first; equal times fall through to 0.
						if (lhs.nextTime < rhs.nextTime)
							return -1;
						else if (lhs.nextTime > rhs.nextTime)
							return 1;
					}
					// 非有效日程应按照最后操作的时间顺序倒叙排列
					if (!lhs.valid && !rhs.valid) {
						// Reversed: lastTime 300 against 200 returns -1, putting the most recently
						// touched invalid schedule first.
						if (lhs.lastTime < rhs.lastTime)
							return 1;
						else if (lhs.lastTime > rhs.lastTime)
							return -1;
					}
				}
			}
		} else {
			c = 1;
		}
		return c;
	}
}
