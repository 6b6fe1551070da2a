package com.garsadex.pocket.moment.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.moment.pojo.Moment;

/**
 * DAO操作
 */
public abstract class MomentBaseDao extends BaseDao2<Moment> {

}
