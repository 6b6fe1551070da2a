/*
 * A mutable event that carries an action code, a back-payment list line and a flag that marks
 * whether it came from a deleted-record error. toString prints all three fields.
 */
package com.garsadex.pocket.crm_backpay.event;

import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;

public class CrmBpMainListEvent {
    public int action;
    public CrmBpLineVo lineVo;
    public boolean isByDeletedError;

    /**
     * This form leaves isByDeletedError at false.
     */
    public CrmBpMainListEvent(int action, CrmBpLineVo lineVo) {
        this.action = action;
        this.lineVo = lineVo;
    }

    /**
     * Sets the same fields as the two-argument form, plus the deleted-error flag.
     */
    public CrmBpMainListEvent(int action, CrmBpLineVo lineVo, boolean isByDeletedError) {
        this.action = action;
        this.isByDeletedError = isByDeletedError;
        this.lineVo = lineVo;
    }

    @Override
    public String toString() {
        return "CrmBpMainListEvent{" +
                "action=" + action +
                ", lineVo=" + lineVo +
                ", isByDeletedError=" + isByDeletedError +
                '}';
    }
}
