package com.garsadex.pocket.common.dao;

import com.j256.ormlite.stmt.QueryBuilder;

/**
 * 查询结果输出列表前的回调接口
 * 
 * @param <T>
 *            对象类型
 * @param <ID>
 *            主键类型
 */
public interface QueryCallback<T, ID> {
	/**
	 * 通过回调的方式，可以进一步设计和修改查询条件
	 * 
	 * @param queryBuilder
	 *            查询条件建造者
	 */
	public void apply(QueryBuilder<T, ID> queryBuilder);
}
