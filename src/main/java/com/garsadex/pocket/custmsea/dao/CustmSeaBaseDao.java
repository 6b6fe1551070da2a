package com.garsadex.pocket.custmsea.dao;

import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.custmsea.proto.CustmSea;

/**
 * 客户公海基础dao
 */
public abstract class CustmSeaBaseDao extends BaseDao2<CustmSea> {
}
