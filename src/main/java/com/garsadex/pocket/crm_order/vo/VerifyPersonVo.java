package com.garsadex.pocket.crm_order.vo;

import com.garsadex.pocket.crm_order.pojo.CrmOrderVerifyPerson;

/**
 * The order approval setting as loaded from the server, with its steps ready for editing.
 */
public class VerifyPersonVo {

    public CrmOrderVerifyPerson verifyPerson;

    public CrmOrderApprovalStepVo stepVo;

    public VerifyPersonVo() {
    }

    public static VerifyPersonVo fromPojo(CrmOrderVerifyPerson pojo) {
        VerifyPersonVo vo = new VerifyPersonVo();
        vo.verifyPerson = pojo;
        vo.stepVo = CrmOrderApprovalStepVo.fromVerifyPerson(pojo);
        return vo;
    }
}
