/*
 * Builds deleted-order records from the server's PB_DelOrder messages: the order becomes a line
 * row wrapped in a detail marked deleted, and the deleter is resolved from the local contacts.
 */
package com.garsadex.pocket.crm_order.vo;

import com.garsadex.pocket.protobuf.order.PB_DelOrder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.List;

/**
 * A deleted order: the order's detail, who deleted it, when and why.
 */
public class CrmOrderVo {

    public CrmOrderInfoVo detail;

    public Contact deleter;

    public long deletedTime;

    public String deleteReason;

    public static CrmOrderVo fromPb(PB_DelOrder pb) {
        if (pb == null) {
            return null;
        }
        CrmOrderVo vo = new CrmOrderVo();
        // The detail is always created; its lineVo is null when the message has no order.
        vo.detail = new CrmOrderInfoVo();
        vo.detail.lineVo = CrmOrderLineVo.fromPb(pb.order);
        vo.detail.deleted = true;
        // deleter stays null when no id is sent or when getContact returns null.
        if (pb.pid != null) {
            vo.deleter = ContactService.getContact(pb.pid);
        }
        // A missing time reads as 0; the reason may stay null.
        vo.deletedTime = pb.del_time == null ? 0 : pb.del_time;
        vo.deleteReason = pb.reason;
        return vo;
    }

    /**
     * A null list gives an empty one, and null messages are dropped.
     */
    public static List<CrmOrderVo> fromPbList(List<PB_DelOrder> list) {
        List<CrmOrderVo> result = new ArrayList<CrmOrderVo>();
        if (list != null) {
            for (PB_DelOrder pb : list) {
                CrmOrderVo vo = fromPb(pb);
                if (vo != null) {
                    result.add(vo);
                }
            }
        }
        return result;
    }
}
