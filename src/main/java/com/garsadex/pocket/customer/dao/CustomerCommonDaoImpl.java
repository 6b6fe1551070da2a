/*
 * Persists the one CustomerCommon record kept for the current device. saveCustomer looks that
 * record up by client_id, then inserts or updates it. Both write paths first pack customerControls
 * into bytes through CustomerDaoUtils.serializeCommon and stamp the current user and device ids.
 * findCurrentCustomer unpacks those bytes after reading. The Object-typed insert and update
 * overrides cast to CustomerCommon and delegate to the typed methods.
 */
package com.garsadex.pocket.customer.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.customer.pojo.CustomerCommon;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;

public class CustomerCommonDaoImpl extends BaseDao2<CustomerCommon> {

    // 静态实例
    public static CustomerCommonDaoImpl INSTANCE = new CustomerCommonDaoImpl();

    @Override
    public long insert(com.j256.ormlite.dao.Dao dao, Object customer) throws SQLException {
        return insertCustomer(dao, (CustomerCommon) customer);
    }

    @Override
    public long update(com.j256.ormlite.dao.Dao dao, Object newObj, Object oldObj) throws SQLException {
        return updateCustomer(dao, (CustomerCommon) newObj, (CustomerCommon) oldObj);
    }

    /**
     * Returns -1 for a null customer, otherwise the row count from the ORMLite update. objDb must
     * be non-null, because its id is copied onto customer so the existing row is the one
     * overwritten.
     */
    public long updateCustomer(Dao<?, Integer> dao, CustomerCommon customer, CustomerCommon objDb) throws SQLException {
        if (customer == null) {
            AppLogger.error("CustomerCommonDaoImpl", "update: customer is null ! ");
            return -1;
        }

        // 对数据序列化处理
        CustomerDaoUtils.serializeCommon(customer);

        // 设置当前用户和设备id
        long userId = MoaApplication.getInstance2().getCurrentUserId();
        // A non-positive user or device id leaves the value already on customer untouched; for
        // example, a did of 0 keeps whatever clientId the caller set.
        if (userId > 0) {
            customer.setOwnId(userId);
        }
        long did = MoaApplication.getInstance2().getCurrentDid();
        if (did > 0) {
            customer.clientId = did;
        }

        // 设置id
        customer.setId(objDb.getId());

        // 更新
        return ((Dao) dao).update(customer);
    }

    /**
     * Prepares customer the same way as updateCustomer, then creates it, returning -1 for null
     * input or else the rows ORMLite reports added.
     */
    public long insertCustomer(Dao<?, Integer> dao, CustomerCommon customer) throws SQLException {
        if (customer == null) {
            AppLogger.error("CustomerCommonDaoImpl", "insert: customer is null ! ");
            return -1;
        }

        // 数据序列化
        CustomerDaoUtils.serializeCommon(customer);

        // 设置当前用户和设备id
        long userId = MoaApplication.getInstance2().getCurrentUserId();
        if (userId > 0) {
            customer.setOwnId(userId);
        }
        long did = MoaApplication.getInstance2().getCurrentDid();
        if (did > 0) {
            customer.clientId = did;
        }

        // 插入
        return ((Dao) dao).create(customer);
    }

    /**
     * Returns the row whose client_id equals the current device id, or null when none matches or
     * the query throws; a query failure is logged, not rethrown.
     */
    public CustomerCommon findCurrentCustomer() throws SQLException {
        CustomerCommon result = null;
        Dao<CustomerCommon, Integer> dao = DaoResolver.daoFor(CustomerCommon.class);
        QueryBuilder<CustomerCommon, Integer> qb = dao.queryBuilder();
        long did = MoaApplication.getInstance2().getCurrentDid();
        qb.where().eq("client_id", did);
        Log.i("CustomerCommonDaoImpl", "sql:" + qb.prepareStatementString());
        try {
            result = ModelUtil.queryFirst(qb);
        } catch (Exception e) {
            Log.e("CustomerCommonDaoImpl", "sql:" + e.toString());
        }

        // 反序列化
        CustomerDaoUtils.deserializeCommon(result);

        // 除客户名称外的控制项全部关闭
        if (result != null && result.customerControls != null && result.customerControls.size() > 0) {
            // On the returned object, every control except the one named NM_CUSTMOMER is switched
            // to SWITCH_OFF and null entries are skipped; nothing is written back to the stored
            // row here.
            for (CustomerCommon.CustomerControl these : result.customerControls) {
                if (these == null || these == null) {
                    continue;
                }
                if (these.commonControlName != CustomerCommon.CommonName.NM_CUSTMOMER) {
                    these.commonControlSwitch = CustomerCommon.CommonSwitch.SWITCH_OFF;
                    continue;
                }
            }
        }
        return result;
    }

    /**
     * 判断是否有，没有就插入，有就更新
     */
    public long saveCustomer(CustomerCommon customer) throws SQLException {
        // A null customer throws here, unlike the typed insert and update, which return -1.
        if (customer == null) {
            throw new IllegalArgumentException("T is null");
        }
        Dao dao = DaoResolver.daoFor(customer.getClass());

        // The lookup only chooses between insert and update and supplies the row id; the found
        // object's contents are not merged into customer.
        CustomerCommon objDB = findCurrentCustomer();
        if (objDB == null) {
            return insertCustomer(dao, customer);
        } else {
            return updateCustomer(dao, customer, objDB);
        }
    }
}
