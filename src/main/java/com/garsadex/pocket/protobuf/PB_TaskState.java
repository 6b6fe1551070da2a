package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 任务状态
 */
public enum PB_TaskState
{
	/**
	 * Numbering starts at 1, so a state of 0 maps to no value.
	 */
	@ProtoEnum(1) TS_INIT,	// 创建时即是
	@ProtoEnum(2) TS_HANDING,	// 处理中 (收到反馈后)
	@ProtoEnum(3) TS_FINISHED;	// 已完成
}
