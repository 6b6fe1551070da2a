/*
 * Task sort orders; the numbering starts at 1, so 0 names no value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 任务排序方式
 */
public enum PB_TaskSortType
{
	@ProtoEnum(1) TST_CREATE,		// 创建时间
	@ProtoEnum(2) TST_MODIFY,		// 修改时间
	@ProtoEnum(3) TST_DEADLINE;	// 截止时间
}
