/*
 * Data access interface for Vote rows, adding nothing to BaseDao.
 */
package com.garsadex.pocket.notify.dao;

import com.garsadex.pocket.common.dao.BaseDao;
import com.garsadex.pocket.notify.pojo.Vote;

public interface VoteDao extends BaseDao<Vote> {
}
