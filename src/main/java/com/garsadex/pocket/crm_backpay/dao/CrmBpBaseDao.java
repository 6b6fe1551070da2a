/*
 * Common parent for the CrmBp DAO, typed on BaseDao2.
 */
package com.garsadex.pocket.crm_backpay.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;

public abstract class CrmBpBaseDao extends BaseDao2<CrmBp> {
}
