/*
 * Decides whether a product line passes a ProductLineQuery. The product's class id must be among
 * the ids collected for the query's class, and its status must equal the query's status unless the
 * query status is 2.
 */
package com.garsadex.pocket.crm_product.display;

import com.garsadex.pocket.crm_product.req.ProductLineQuery;
import com.garsadex.pocket.crm_product.service.CrmProductSyncService;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.List;

/**
 * 产品线的过滤器
 */
public class ProductLineFilter {

	public static boolean matches(CrmProductLineVo vo, ProductLineQuery query) {
		boolean result = false;

		// Missing input counts as a match.
		if (vo == null || query == null || vo.product == null) {
			result = true;
			return result;
		}

		// 分类
		do {
			if (query.productClass == null) {
				break;
			}
			// 分类ID列表
			List<Long> catales = CrmProductSyncService.collectClassIds(query.productClass);
			// An empty id list rejects every line. For example, ids [3, 4] accept classId 4 and
			// reject classId 5.
			if (!CollectionUtils.isNotEmpty(catales) || !catales.contains(vo.product.classId)) {
				return result;
			}
		} while (false);
		// 状态
		if (query.status != 2 && vo.product.status != query.status) {
			return result;
		}

		return true;
	}
}
