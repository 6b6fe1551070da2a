/*
 * Storage access for saved failed requests: base operations plus a query for those still due a
 * retry.
 */
package com.garsadex.pocket.requestfailed;

import com.garsadex.pocket.common.dao.BaseDao;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;

import java.sql.SQLException;
import java.util.List;

public interface FailedRequestDao extends BaseDao<FailedRequest> {
    public List<FailedRequest> queryRetryRequests() throws SQLException;
}
