package com.garsadex.pocket.crm_product.req;

import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;

import java.util.List;

/**
 * The query of the product list: page, shelf state and category.
 */
public class ProductLineQuery {

    /** status value meaning every shelf state */
    public static final int STATUS_ALL = 2;

    public int pageSize;
    /** server id of the last row shown; -1 for the first page */
    public Long lastServerId = -1L;
    /** rows already shown */
    public List<CrmProductLineVo> localList;
    /** shelf state to show (0 off, 1 on), or STATUS_ALL */
    public int status = STATUS_ALL;
    /** category (with its sub-categories); null for all */
    public CrmProductClass productClass;

    @Override
    public String toString() {
        return "ProductLineQuery{pageSize=" + pageSize + ", lastServerId=" + lastServerId + ", status=" + status
                + ", productClass=" + (productClass == null ? null : productClass.id) + "}";
    }
}
