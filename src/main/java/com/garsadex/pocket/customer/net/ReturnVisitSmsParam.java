/*
 * Holds the inputs for sending a return-visit SMS as a Serializable object and converts them into
 * the protobuf send request.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.protobuf.PB_ReturnVisitType;
import com.garsadex.pocket.protobuf.PB_SendReturnVisitSmsReq;

import java.io.Serializable;
import java.util.List;

public class ReturnVisitSmsParam implements Serializable {

    private static final long serialVersionUID = -1000539491295411110L;

    public int visitType;

    public long returnVisitId;

    public String smsContent;

    public List<String> phoneNums;

    public ReturnVisitSmsParam(int visitType, long returnVisitId, String smsContent, List<String> phoneNums) {
        this.visitType = visitType;
        this.returnVisitId = returnVisitId;
        this.smsContent = smsContent;
        this.phoneNums = phoneNums;
    }

    public ReturnVisitSmsParam() {
    }

    /**
     * param must not be null; its fields go straight into the request with no checks.
     */
    public static PB_SendReturnVisitSmsReq toProtobuf(ReturnVisitSmsParam param) {
        PB_SendReturnVisitSmsReq req = new PB_SendReturnVisitSmsReq();

        // Only visitType 1 maps to CUSTOMER_LEGWOKR; any other value, including the 0 left by the
        // no-arg constructor, becomes CUSTOMER_TALK.
        req.type = (param.visitType == 1) ? PB_ReturnVisitType.CUSTOMER_LEGWOKR
                : PB_ReturnVisitType.CUSTOMER_TALK;
        req.rvid = param.returnVisitId;
        req.sms_content = param.smsContent;
        // The same list object is assigned, so later changes to phoneNums also show up in the
        // request.
        req.phone_nums = param.phoneNums;
        return req;
    }
}
