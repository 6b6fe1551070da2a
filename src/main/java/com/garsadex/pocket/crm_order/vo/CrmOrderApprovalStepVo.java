/*
 * Holds the approval steps of three flows, each a list of CrmOrderStepGroup that
 * CrmOrderStepGroup.fromWorkFlows converts from a verify-person record; toString joins the three
 * lists so the whole setting renders as one string.
 */
package com.garsadex.pocket.crm_order.vo;

import com.garsadex.pocket.crm_order.pojo.CrmOrderVerifyPerson;

import java.util.ArrayList;
import java.util.List;

/**
 * The approval steps of orders, payments received and refunds, as the step screen edits them.
 */
public class CrmOrderApprovalStepVo {

    /**
     * All three lists start empty, so a null person leaves them empty rather than null.
     */
    public List<CrmOrderStepGroup> orderSteps = new ArrayList<CrmOrderStepGroup>();

    public List<CrmOrderStepGroup> bpSteps = new ArrayList<CrmOrderStepGroup>();

    public List<CrmOrderStepGroup> refundSteps = new ArrayList<CrmOrderStepGroup>();

    public CrmOrderApprovalStepVo() {
    }

    public static CrmOrderApprovalStepVo fromVerifyPerson(CrmOrderVerifyPerson person) {
        CrmOrderApprovalStepVo vo = new CrmOrderApprovalStepVo();
        if (person != null) {
            vo.orderSteps = CrmOrderStepGroup.fromWorkFlows(person.orderList);
            vo.bpSteps = CrmOrderStepGroup.fromWorkFlows(person.bpList);
            vo.refundSteps = CrmOrderStepGroup.fromWorkFlows(person.refundList);
        }
        return vo;
    }

    @Override
    public String toString() {
        return "{orderSteps=" + orderSteps + ", bpSteps=" + bpSteps + ", refundSteps=" + refundSteps + "}";
    }
}
