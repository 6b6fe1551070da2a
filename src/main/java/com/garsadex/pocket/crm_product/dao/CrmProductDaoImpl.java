/*
 * Stores CrmProduct rows with OrmLite, scoped to the current user and device through the clientId
 * and ownId fields and owner-client filters. insert and update stamp each product with
 * ApplicationUtils.getDid and getServerId before writing. queryList pages newest first by
 * created_time, while updateSales and getNewSales touch only the new_sales column of the row that
 * matches a server id. saveAll and updateSalesBatch hand their lists to BatchTaskOptimize, whose
 * processBatch runs each list it is given inside a single callBatchTasks call.
 */
package com.garsadex.pocket.crm_product.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.pojo.SalesUpdate;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class CrmProductDaoImpl extends CrmProductDao {
    private static final String TAG = "CrmProductDaoImpl";

    /**
     * The single shared instance, created eagerly when the class loads.
     */
    private static CrmProductDao instance = new CrmProductDaoImpl();

    public static CrmProductDao getInstance() {
        return instance;
    }

    /**
     * Casts the generic arguments and delegates; oldObj is the stored row whose id is reused.
     */
    @Override
    public long update(Dao dao, Object newObj, Object oldObj) throws SQLException {
        CrmProduct crmProduct = (CrmProduct) newObj;
        CrmProduct exist = (CrmProduct) oldObj;

        return updateProduct(dao, crmProduct, exist);
    }

    /**
     * Overwrites the stored row with the new values while keeping the stored primary key. exist
     * must be non-null, because its id and newSales are read.
     */
    public long updateProduct(Dao<?, Integer> dao, CrmProduct crmProduct, CrmProduct exist) throws SQLException {
        AppLogger.info(TAG, "[update]crmProduct=" + crmProduct + "exist" + exist);
        long result = -1;
        if (crmProduct == null) {
            AppLogger.info(TAG, "[update]crmProduct == null!!!");
            return result;
        }
        crmProduct.clientId = ApplicationUtils.getDid();
        crmProduct.ownId = ApplicationUtils.getServerId();
        crmProduct.setId(exist.id);
        if (crmProduct.newSales == -1) {
            // -1 表示未设置销售增长额，沿用原数据中的值
            crmProduct.newSales = exist.newSales;
        }
        result = ((Dao) dao).update(crmProduct);
        AppLogger.info(TAG, "[update]end result=" + result + " crmProduct.id= " + crmProduct.id);
        // Returns the local id rather than OrmLite's changed-row count, so -1 comes back only for
        // a null product.
        result = crmProduct.id;
        return result;
    }


    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        CrmProduct crmProduct = (CrmProduct) obj;
        AppLogger.info(TAG, "[insert]crmProduct=" + crmProduct);
        long result = -1;
        if (crmProduct == null) {
            AppLogger.info(TAG, "[insert]crmProduct == null!!!");
            return result;
        }
        crmProduct.clientId = ApplicationUtils.getDid();
        crmProduct.ownId = ApplicationUtils.getServerId();
        // createIfNotExists looks up the id and returns the existing row if one is found,
        // otherwise it creates the row, so result is the id of whichever row comes back.
        CrmProduct product = (CrmProduct) ((Dao) dao).createIfNotExists(crmProduct);
        result = product.id;

        AppLogger.info(TAG, "[insert]end result=" + result);
        return result;
    }

    /**
     * Filters to the current owner and client. When lastCreateTime is positive, only rows created
     * strictly before it are kept, so passing the created_time of the last row shown fetches the
     * next, older page. A negative limit returns every matching row, newest first.
     */
    @Override
    public List<CrmProduct> queryList(long lastCreateTime, int limit) throws SQLException {
        AppLogger.info("interface", "[queryProductList] lastCreateTime=" + lastCreateTime + ", count" + limit);
        Dao<?, Integer> dao = DaoResolver.daoFor(CrmProduct.class);
        QueryBuilder<?, Integer> builder = dao.queryBuilder();
        Where where = builder.where();
        DaoUtils.restrictToOwnerClient(where);

        //添加翻页
        if (lastCreateTime > 0) {
            where.and();
            where.lt("created_time", lastCreateTime);
        }
        builder.orderBy("created_time", false);
        if (limit >= 0) {
            builder.limit(((long) limit));
        }

        List<CrmProduct> list = (List<CrmProduct>) builder.query();
        return list;

    }

    @Override
    public boolean saveAll(final List<CrmProduct> products) throws SQLException {
        // Within one batch, a product whose save throws or returns an id of 0 or less marks the
        // batch false, but the loop still saves the remaining products. Any exception that escapes
        // callBatchTasks leaves the batch result false, and saveAll returns whatever batchProcess
        // produces.
        return new BatchTaskOptimize<CrmProduct>() {
            @Override
            public boolean processBatch(final List<CrmProduct> products) {
                boolean result = false;
                try {
                    result = (Boolean) DaoResolver.daoFor(CrmProduct.class).callBatchTasks(new Callable() {

                        @Override
                        public Object call() throws Exception {
                            return runBatch();
                        }

                        public Boolean runBatch() throws Exception {
                            boolean result = true;
                            for (CrmProduct crmProduct : products) {
                                // Null entries are skipped and do not affect the result.
                                if (crmProduct != null) {
                                    long productId = 0;
                                    try {
                                        productId = save(crmProduct, crmProduct.serverId);
                                    } catch (SQLException e) {
                                        AppLogger.error(TAG, e);
                                    }
                                    if (productId <= 0) {
                                        result = false;
                                    }
                                }
                            }
                            return result;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }.batchProcess(products);
    }


    @Override
    public void updateSales(SalesUpdate updateSales) throws SQLException {
        // A null update is only logged.
        if (updateSales == null) {
            AppLogger.info(TAG, "[updateSales]updateSales==null");
            return;
        } else {
            UpdateBuilder updateBuilder = DaoResolver.daoFor(CrmProduct.class).updateBuilder();
            // Matches on server_id plus the owner-client filter, so only the current user's copy
            // changes; the update sets new_sales alone and leaves every other column as it is.
            Where where = updateBuilder.where();
            where.eq("server_id", updateSales.serverId);
            com.garsadex.pocket.common.dao.DaoUtils.addOwnerClientFilter(where);
            updateBuilder.updateColumnValue("new_sales", updateSales.newSales);
            // The number of changed rows is only logged, so a server id with no matching row is
            // not treated as an error.
            int result = updateBuilder.update();
            AppLogger.info(TAG, "[updateSales]end result=" + result);
        }
    }

    @Override
    public void updateSalesBatch(final List<SalesUpdate> salesList) throws SQLException {
        // Returns early, without touching the database, when CollectionUtils.isNotEmpty reports no
        // items.
        if (!CollectionUtils.isNotEmpty(salesList)) {
            AppLogger.info(TAG, "[updateSales]!CheckUtils.checkListIfValid(salesList)");
            return;
        }
        boolean saved = new BatchTaskOptimize<SalesUpdate>() {
            @Override
            public boolean processBatch(final List<SalesUpdate> salesList) {
                boolean result = false;
                try {
                    result = (Boolean) DaoResolver.daoFor(CrmProduct.class).callBatchTasks(new Callable() {

                        @Override
                        public Object call() throws Exception {
                            return runBatch();
                        }

                        // Each update goes through updateSales inside the batch; a SQLException
                        // marks the batch failed, but the later updates still run.
                        public Boolean runBatch() throws Exception {
                            boolean result = true;
                            for (SalesUpdate updateSales : salesList) {
                                if (updateSales != null) {
                                    try {
                                        updateSales(updateSales);
                                    } catch (SQLException e) {
                                        result = false;
                                        AppLogger.error(TAG, e);
                                    }
                                }
                            }
                            return result;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }.batchProcess(salesList);
        // Unlike saveAll, this method reports failure by throwing SQLException rather than by
        // returning false.
        if (!saved) {
            throw new SQLException("updateSalesBatch failed");
        }
    }

    @Override
    public double getNewSales(long serverId) throws SQLException {
        QueryBuilder<?, Integer> builder = DaoResolver.daoFor(CrmProduct.class).queryBuilder();
        // Only the ownership columns, the server id and new_sales are selected, so the other
        // fields of the returned product stay unset.
        builder.selectColumns("server_id", "own_id", "client_id", "new_sales");
        Where where = builder.where();
        where.eq("server_id", serverId);
        com.garsadex.pocket.common.dao.DaoUtils.addOwnerClientFilter(where);
        List<CrmProduct> list = (List<CrmProduct>) builder.query();
        // The first matching row wins, and an empty result or a null first row gives 0.
        if (CollectionUtils.isNotEmpty(list)) {
            CrmProduct product = list.get(0);
            if (product != null) {
                return product.newSales;
            }
        }
        return 0;
    }
}
