/*
 * Builds a PB_ReceivedPayments from the CrmBp in bp. Version, status and refunds are always sent,
 * and each optional business field is added only when its include flag is set.
 */
package com.garsadex.pocket.crm_backpay.service;

import android.text.TextUtils;

import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;

/**
 * 可以根据用途选择转换的业务字段.
 */
public class CrmBpPaymentConverter {
    public boolean includeMoney = false;
    public boolean includePayWay = false;
    public boolean includeOwner = false;
    public boolean includeRpTime = false;
    public boolean includeRemark = false;
    public boolean includeRefundReason = false;
    /**
     * Must be set before toPbPayments is called, which reads it directly.
     */
    public CrmBp bp;

    public PB_ReceivedPayments toPbPayments() {
        PB_ReceivedPayments pb = new PB_ReceivedPayments();
        // Ids of zero or below leave id, order_id and customer_id unset in the message instead of
        // sending them.
        if (bp.serverId > 0) {
            pb.id = bp.serverId;
        }
        pb.version = (long) bp.version;
        if (bp.orderId > 0) {
            pb.order_id = bp.orderId;
        }
        if (includeMoney) {
            pb.money = bp.money;
        }
        if (includeRpTime) {
            pb.rp_time = bp.bpTime;
        }
        if (includeOwner && bp.ownerPid > 0) {
            pb.owner_pid = bp.ownerPid;
        }
        if (includeRemark) {
            pb.remark = bp.remark;
        }
        pb.status = bp.bpStatus;
        if (includePayWay && bp.payWay != null) {
            pb.pay_way = bp.payWay.toProto();
        }
        if (bp.customerId > 0) {
            pb.customer_id = bp.customerId;
        }
        pb.refunds = bp.bpModel;
        // A refund reason is sent only for bpModel 1 with the flag set and non-empty text; for
        // example, bpModel 0 with a reason still sends none.
        if (bp.bpModel == 1 && includeRefundReason &&
                !TextUtils.isEmpty(bp.refundReason)) {
            pb.refund_reason = bp.refundReason;
        }
        return pb;
    }
}
