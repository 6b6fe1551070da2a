/*
 * Sort orders for listing sales chances. On the wire each constant is carried by its ProtoEnum
 * number, 1 to 7, not by its position in the declaration.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_ScSortType {
	/**
	 * 按每次修改步猚期望签单日期降序
	 */
	@ProtoEnum(1) SST_DEADLINE,
	/**
	 * 按最近修改时间排序
	 */
	@ProtoEnum(2) SST_MODIFY_TIME,
	/**
	 * 按每次跟踪时间
	 */
	@ProtoEnum(3) SST_FOLLOW_TIME,
	/**
	 * 按创建时间排序
	 */
	@ProtoEnum(4) SST_CREATE_TIME,
	/**
	 * 按每次修改步猚估计价格降序
	 */
	@ProtoEnum(5) SST_PRICE,
	/**
	 * 按每次修改步猚期望签单时间升序
	 */
	@ProtoEnum(6) SST_DEADLINE_ASC,
	/**
	 * 按每次修改步猚估计价格升序
	 */
	@ProtoEnum(7) SST_PRICE_ASC,
}
