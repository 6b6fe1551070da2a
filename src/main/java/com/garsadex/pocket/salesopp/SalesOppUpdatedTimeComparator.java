/*
 * Orders sales opportunities by updatedTime in descending order, newest first.
 */
package com.garsadex.pocket.salesopp;

import com.garsadex.pocket.salesopp.pojo.SalesOpp;

import java.util.Comparator;

/**
 * 根据更新时间排序时使用的比较器
 */
public class SalesOppUpdatedTimeComparator implements Comparator{

	@Override
	public int compare(Object objA, Object objB) {
		// A null on either side compares as equal.
		if (objA == null || objB == null)
			return 0;
		SalesOpp salesOppA = (SalesOpp)objA;
		SalesOpp salesOppB = (SalesOpp)objB;
		
		//更新时间降序排序
		if (salesOppA.updatedTime < salesOppB.updatedTime) {
			return 1;
		} else if (salesOppA.updatedTime > salesOppB.updatedTime) {
			return -1;
		}
		
		return 0;
	}

}
