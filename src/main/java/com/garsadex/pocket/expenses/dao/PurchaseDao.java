/*
 * Abstract purchase store built on BaseDao2; save and savePurchase route a single purchase to
 * persist and a list to saveBatch while holding the instance's lock. Concrete subclasses supply
 * the storage, queries and deletes.
 */
package com.garsadex.pocket.expenses.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.expenses.pojo.Purchase;

import java.sql.SQLException;
import java.util.List;

public abstract class PurchaseDao extends BaseDao2<Purchase> {

    /**
     * Passes forwardId as the report id and treats the purchase as not created by me.
     */
    @Override
    public long save(Purchase t, long forwardId) throws SQLException {
        return savePurchase(t, null, forwardId, false);
    }


    /**
     * 保存消费明细记录，可批量保存。
     *
     * @param purchase 单个审批明细的保存；如果传为null，则为批量保存
     * @param purchases 批量审批明细保存；如果传为null，则为单个保存
     * @param reportId 审批记录id
     * @param isMyCreate 是否是我创建的审批
     * @return 单个保存时返回其结果，否则为0
     * @throws java.sql.SQLException
     */
    public synchronized long savePurchase(Purchase purchase, List<Purchase> purchases, long reportId, boolean isMyCreate) throws SQLException {
        // A single purchase wins when both arguments are given, and the list is ignored. Batch
        // saves return 0 whatever saveBatch reports; 0 is also returned when both arguments are
        // null.
        long purchaseId = 0;
        if (purchase != null) {
            purchaseId = persist(purchase, reportId, isMyCreate);
        } else if (purchases != null) {
            saveBatch(purchases);
        }
        return purchaseId;
    }

    protected abstract long persist(Purchase t, long forwardId, boolean isMyCreate) throws SQLException;

    public abstract Purchase queryById(int id) throws SQLException;

    public abstract List<Purchase> queryAll() throws SQLException;

    public abstract List<Purchase> queryPage(long startId, long endId, int pageSize) throws SQLException;

    public abstract void deleteById(long id) throws SQLException;

    public abstract void deleteByIds(List<Long> ids) throws SQLException;

    protected abstract boolean saveBatch(List<Purchase> purchases)throws SQLException;

    public abstract long countAll() throws SQLException;

    public abstract void deleteByType(int reportId) throws SQLException;
}
