/*
 * Binds the generic BaseDao2 base to the Schedule entity type, for schedule DAOs to extend.
 */
package com.garsadex.pocket.schedule.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.schedule.pojo.Schedule;

public abstract class ScheduleDaoBase extends BaseDao2<Schedule> {

}
