/*
 * Turns one deleted-payment record from the server into a row with the payment line already
 * filled, the contact who deleted it, the delete time and the reason.
 */
package com.garsadex.pocket.crm_backpay.vo;

import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.protobuf.order.PB_DelReceivedPayments;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

/**
 * One deleted payment received (or refund): the payment row, who deleted it, when and why.
 */
public class CrmBpDeletedLineVo {

    public CrmBpLineVo backpayLine;

    public Contact deleter;

    public long deleteTime;

    public String deleteReason;

    public CrmBpDeletedLineVo() {
    }

    public static CrmBpDeletedLineVo fromPb(PB_DelReceivedPayments pb) {
        if (pb == null) {
            return null;
        }
        CrmBpDeletedLineVo vo = new CrmBpDeletedLineVo();
        if (pb.receive_payments != null) {
            // The line is filled at once, so customer, owner and pay way are looked up while
            // converting. backpayLine stays null when the record carries no payment.
            vo.backpayLine = new CrmBpLineVo(CrmBp.fromProto(pb.receive_payments));
            vo.backpayLine.fill();
        }
        if (pb.pid != null) {
            // The deleter stays null when the record has no pid.
            vo.deleter = ContactService.getContact(pb.pid);
        }
        vo.deleteTime = pb.del_time == null ? 0 : pb.del_time;
        vo.deleteReason = pb.reason;
        return vo;
    }
}
