package com.garsadex.pocket.crm_product.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.pojo.SalesUpdate;

import java.sql.SQLException;
import java.util.List;

/**
 * 产品model数据库操作
 */
public abstract class CrmProductDao extends BaseDao2<CrmProduct> {

    /**
     * 获取产品列表
     *
     * @param lastCreateTime 获取列表的分页起始时间
     * @param limit 最多返回的条数，小于0时不限制
     * @return 产品列表
     * @throws SQLException
     */
    public abstract List<CrmProduct> queryList(long lastCreateTime, int limit) throws SQLException;

    /**
     * 批量保存产品
     */
    public abstract boolean saveAll(List<CrmProduct> products) throws SQLException;

    /**
     * 更新销售增长额
     * @param newSales 产品的服务器id及新的销售增长额
     * @throws SQLException
     */
    public abstract void updateSales(SalesUpdate newSales) throws SQLException;

    /**
     * 批量更新销售增长额
     * @param sales 要更新的列表
     * @throws SQLException
     */
    public abstract void updateSalesBatch(List<SalesUpdate> sales) throws SQLException;


    /**
     * 获取某个产品的销售增长额
     * @param serverId 产品的服务器id
     * @return 未找到时返回0
     * @throws SQLException
     */
    public abstract double getNewSales(long serverId) throws SQLException;


}
