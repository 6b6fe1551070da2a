package com.garsadex.pocket.crm_order.req;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetReq;

/**
 * Requests for the approval workflow definitions of orders, payments received and refunds.
 */
public class WorkFlowDefineReq {

    private WorkFlowDefineReq() {
    }

    /** The definitions that apply to the current user, of every type. */
    public static PB_WorkFlowDefineGetReq defaultRequest() {
        PB_WorkFlowDefineGetReq req = new PB_WorkFlowDefineGetReq();
        req.pid = ApplicationUtils.getServerId();
        return req;
    }
}
