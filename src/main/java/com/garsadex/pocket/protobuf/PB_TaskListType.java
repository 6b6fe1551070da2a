package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * The values 0 to 2 match the list_type doc in PB_TaskFilter.
 */
public enum PB_TaskListType
{
	@ProtoEnum(0) T_TODO,		// 待完成
	@ProtoEnum(1) T_CREATED,	// 创建的
	@ProtoEnum(2) T_FAVORITE;	// 收藏的 (预留)
}
