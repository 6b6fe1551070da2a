/*
 * Serializable entry in an expense's processing history, recording who acted, which operation code
 * (1 to 5), when, and for rejections the reason and target.
 */
package com.garsadex.pocket.expenses.pojo;

import java.io.Serializable;

/**
 * 报销流程记录--更新逻辑
 * 
 *
 */
public class Process implements Serializable {
    private static final long serialVersionUID = -3066280741464166689L;
    
    //操作人id
    public long pid;
    
    /**
     * 1:同意，2：驳回，3：修改提交，4：发单，5：付款
     */
    public int operation;
    /**
     * 处理时间
     */
    public long dealTime;
    
    /**
     * 驳回理由
     */
    public String reason;
    
    /**
     * 驳回至谁
     */
    public long rejectTo;
}
