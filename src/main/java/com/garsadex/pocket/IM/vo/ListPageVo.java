package com.garsadex.pocket.IM.vo;

import java.util.List;

/**
 * 列表数据，带分页
 */
public class ListPageVo<T> {
	/**
	 * 具体的数据项
	 */
	public List<T> items;
	/**
	 * 数据集合的总数
	 */
	public long total;
}
