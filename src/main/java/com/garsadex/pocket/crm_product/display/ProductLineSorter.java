/*
 * Orders product lines newest first and decides where a new line belongs. sortByCreated sorts a
 * list in place by product creation time, then by serverId, both descending. addAndSort appends a
 * line and re-sorts the whole list. isLatest compares a line with the one SelectionDiffer picks
 * from a list. unitComparator orders product units by sortId, largest first.
 */
package com.garsadex.pocket.crm_product.display;

import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_product.req.ProductLineQuery;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.SelectionDiffer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 产品线辅助类
 */
public class ProductLineSorter {

	/** 单位按排序值从大到小 */
	public static Comparator<CrmProductUnit> unitComparator = new Comparator<CrmProductUnit>() {

		@Override
		public int compare(CrmProductUnit unit1, CrmProductUnit unit2) {
			// A null unit compares equal to anything, so null units have no fixed place in the
			// order.
			if (unit1 != null && unit2 != null) {
				if (unit1.sortId > unit2.sortId) {
					return -1;
				}
				if (unit1.sortId < unit2.sortId) {
					return 1;
				}
			}
			return 0;
		}
	};

	/**
	 * 判断是否比列表中选出的产品线更新
	 * 
	 * @param vo 一个产品线
	 * @param list 数据列表
	 * @param query 查询条件
	 */
	public static boolean isLatest(CrmProductLineVo vo, List<CrmProductLineVo> list,
			ProductLineQuery query) {
		// Invalid input or an empty list reports the line as the latest.
		if (vo == null || query == null || vo.product == null || !CollectionUtils.isNotEmpty(list)) {
			// 数据非法
			return true;
		}

		// 对比
		CrmProductLineVo latest = SelectionDiffer.findSelected(list);
		if (latest == null || latest.product == null) {
			return true;
		}

		// Example: with equal createdTime 1000, serverId 9 against 7 gives true. An older
		// createdTime gives false whatever the ids are.
		return vo.product.createdTime > latest.product.createdTime ? true :
		// 时间相等的话，ID
				vo.product.createdTime == latest.product.createdTime ? vo.product.serverId > latest.product.serverId : false;
	}

	public static void addAndSort(CrmProductLineVo vo, List<CrmProductLineVo> list,
			ProductLineQuery query) {
		if (vo == null || query == null || vo.product == null || list == null) {
			return;
		}

		// 加入排序
		list.add(vo);
		sortByCreated(list, query);
	}

	public static void sortByCreated(List<CrmProductLineVo> list, ProductLineQuery query) {
		// Newest first, ties broken by larger serverId first. Lines without a product go last. Two
		// equal elements compare as equal.
		Collections.sort(list, new Comparator<CrmProductLineVo>() {

			@Override
			public int compare(CrmProductLineVo object1, CrmProductLineVo object2) {
				// 从最近到最远
				int result = -1;

				do {
					if (object1.product == null || object2.product == null) {
						// When both products are null they compare as equal.
						result = object1.product == null && object2.product == null ? 0
								: (object1.product == null ? 1 : -1);
						break;
					}

					// 按创建时间
					if (object1.product.createdTime > object2.product.createdTime) {
						break;
					}
					if (object1.product.createdTime < object2.product.createdTime) {
						result = 1;
						break;
					}

					// serverId排序
					if (object1.product.serverId > object2.product.serverId) {
						break;
					}
					// Equal times and equal ids give 0. For example, serverId 5 against 7 gives 1,
					// so the line with 7 comes first.
					result = object1.product.serverId < object2.product.serverId ? 1 : 0;

				} while (false);

				return result;
			}

		});
	}
}
