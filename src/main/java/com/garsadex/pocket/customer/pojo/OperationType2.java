/*
 * Four values in declared order, from INSERT at ordinal 0 to NO_OPERATION at 3; stored ordinals
 * stay valid only while this order is kept.
 */
package com.garsadex.pocket.customer.pojo;

/**
 * 客户操作类型
 */
public enum OperationType2 {

	INSERT, UPDATE, DELETE, NO_OPERATION
}
