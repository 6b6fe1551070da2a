/*
 * Event that carries one CrmOrderInfoVo with the background flag and count handled by
 * ContactEvent, plus a separate total.
 */
package com.garsadex.pocket.crm_order.event;

import com.garsadex.pocket.common.event.ContactEvent;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;

public class CrmOrderInfoResult extends ContactEvent<CrmOrderInfoVo> {
    /**
     * Boxed, so it stays null until assigned after construction.
     */
    public Integer total;

    public CrmOrderInfoResult(boolean isBackground, int count, CrmOrderInfoVo list) {
        super(isBackground, count, list);
    }

    public CrmOrderInfoResult() {
    }
}
