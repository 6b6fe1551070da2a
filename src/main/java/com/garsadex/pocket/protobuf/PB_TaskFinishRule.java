/*
 * Task finish rules, encoded by their ProtoEnum numbers 0 and 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 任务完成规则
 */
public enum PB_TaskFinishRule {

	@ProtoEnum(0) TFR_ALL,	// 全部参与人完成了才算完成
	@ProtoEnum(1) TFR_HEAD;	// 只要负责人完成了就算完成
}
