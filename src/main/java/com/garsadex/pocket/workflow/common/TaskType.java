package com.garsadex.pocket.workflow.common;

/**
 * 节点类型(根据流程阶段)
 */
public enum TaskType {
	/** 我的工作流 */
	submit,
	/** 待审 */
	todo,
	/** 抄送我的 */
	copyto,
}
