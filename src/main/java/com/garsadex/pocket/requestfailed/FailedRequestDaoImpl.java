/*
 * Stores failed network requests through ORMLite and reads back those still due a retry. The
 * generic entry points cast their Object arguments and delegate to insertRequest and
 * updateRequest, which stamp owner and client fields before writing. The deprecated id-based
 * methods route into those same paths or into the superclass.
 */
package com.garsadex.pocket.requestfailed;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;

import java.sql.SQLException;
import java.util.List;

public class FailedRequestDaoImpl extends BaseDao2<FailedRequest> implements FailedRequestDao {

    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        // A non-FailedRequest argument fails here with ClassCastException.
        return insertRequest(dao, (FailedRequest) obj);
    }

    @Deprecated
    @Override
    public long createWithId(FailedRequest obj, long specId) throws SQLException {
        return insertWithId(obj, specId);
    }

    @Deprecated
    @Override
    public FailedRequest findById(Class<? extends Object> cls, long id) throws SQLException {
        return findRequestById(cls, id);
    }

    @Override
    public long update(Dao dao, Object obj, Object requestNow) throws SQLException {
        return updateRequest(dao, (FailedRequest) obj, (FailedRequest) requestNow);
    }

    @Deprecated
    public FailedRequest findRequestById(Class<? extends Object> cls, long id) throws SQLException {
        // The explicit super call matters: a plain findById would re-enter the override above and
        // recurse.
        return (FailedRequest) super.findById(cls, id);
    }

    @Deprecated
    public long insertWithId(FailedRequest failedRequest, long specId) throws SQLException {
        // specId is not kept: the row gets a new local id.
        return insertRequest(DaoResolver.daoFor(FailedRequest.class), failedRequest);
    }

    @Deprecated
    @Override
    public int deleteById(Class<FailedRequest> pojoClass, int id) throws SQLException {
        return super.deleteById(pojoClass, id);
    }

    public long updateRequest(Dao<?, Integer> dao, FailedRequest obj, FailedRequest requestNow) throws SQLException {
        if (dao == null) {
            throw new IllegalArgumentException("Dao<?, Integer> dao is null");
        }
        if (obj == null) {
            throw new IllegalArgumentException("FailedRequest is null");
        }
        // Precondition: requestNow carries the stored id, above zero, of the row that obj's fields
        // will overwrite.
        if (requestNow.getId() <= 0) {
            throw new IllegalArgumentException("FailedRequest's id must > 0; id = " + obj.getId());
        }

        obj.setId(requestNow.getId());
        obj.clientId = ApplicationUtils.getDid();

        // The raw Dao cast lets a FailedRequest pass where Dao<?, Integer> would reject it.
        int result = ((Dao) dao).update(obj);
        // Returns obj's id, now requestNow's, when any row changed; for example id 7 with one row
        // updated gives 7, and zero rows gives 0.
        return result > 0 ? obj.getId() : 0;
    }

    public long insertRequest(Dao<?, Integer> dao, FailedRequest obj) throws SQLException {
        if (dao == null) {
            throw new IllegalArgumentException("Dao<?, Integer> dao is null");
        }
        if (obj == null) {
            throw new IllegalArgumentException("FailedRequest is null");
        }

        // Clearing the id keeps a caller's id from reaching the insert; owner and client id are
        // overwritten whatever the caller set.
        obj.setId(0);
        obj.setOwnId(MoaApplication.getInstance2().getCurrentUserId());
        obj.clientId = ApplicationUtils.getDid();

        int result = ((Dao) dao).create(obj);
        // Yields 1 when exactly one row was created, otherwise 0; the generated id is not
        // returned.
        return result == 1 ? 1L : 0L;
    }

    /**
     * 查询需要重做的网络请求
     */
    @Override
    public List<FailedRequest> queryRetryRequests() throws SQLException {
        QueryBuilder<?, Integer> qb = DaoResolver.daoFor(FailedRequest.class).queryBuilder();
        Where where = qb.where();
        where.lt("retry_count", 3);
        where.and();
        DaoUtils.restrictToOwnerClient(where);
        return (List) qb.query();
    }
}
