/*
 * Abstract base that fixes BaseDao2's type parameter to CrmContract.
 */
package com.garsadex.pocket.crm_contract.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;

public abstract class CrmContractBaseDao extends BaseDao2<CrmContract> {
}
