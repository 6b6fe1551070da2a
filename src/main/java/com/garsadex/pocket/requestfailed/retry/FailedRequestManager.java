/*
 * Builds and deletes FailedRequest rows through a new FailedRequestDaoImpl on each call.
 */
package com.garsadex.pocket.requestfailed.retry;

import com.garsadex.pocket.requestfailed.FailedRequestDao;
import com.garsadex.pocket.requestfailed.FailedRequestDaoImpl;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;

import java.sql.SQLException;

public class FailedRequestManager {

	public long addRequest(int operType, FailedRequest.OperateDetailType type, byte[] byteArray) throws SQLException {
		FailedRequestDao dao = new FailedRequestDaoImpl();
		FailedRequest request = new FailedRequest();
		request.operType = operType;
		request.type = type;
		// A null byteArray leaves the field at its FailedRequest default.
		if (byteArray != null) {
			request.byteArray = byteArray;
		}

		// Returns a positive value once the request is stored.
		return dao.createWithId(request, 0);
	}

	public int deleteRequest(int id) throws SQLException {
		// Returns the deleted row count from deleteById; the callbacks repeat this call while it
		// is negative.
		return new FailedRequestDaoImpl().deleteById(FailedRequest.class, id);
	}

}
