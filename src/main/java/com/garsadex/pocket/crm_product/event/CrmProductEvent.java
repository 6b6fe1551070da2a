package com.garsadex.pocket.crm_product.event;

import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;

/**
 * A product changed: action 1 created, 2 edited, 3 deleted, 4 status changed.
 */
public class CrmProductEvent {

    public int action;

    public CrmProductLineVo lineVo;

    public CrmProductEvent(int action, CrmProductLineVo lineVo) {
        this.action = action;
        this.lineVo = lineVo;
    }
}
