package com.garsadex.pocket.workflow.common;

/**
 * 审批实例状态
 */
public enum ApprovalState {
    /**
     * 驳回
     */
    REJECT,
    /**
     * 处理中
     */
    HANDLING,
    /**
     * 待完结
     */
    WAIT_CONFIRM,
    /**
     * 完结
     */
    FINISH,
    /**
     * 作废
     */
    CANCEL
}
