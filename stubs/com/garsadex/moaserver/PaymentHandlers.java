// Stand-in for the company server (not part of the app): its received-payment service (payments and
// refunds against orders), server type 82. It records payments (amount, date, pay way, and a stored
// order of a known customer required), lists them by owner or for the whole company, checks who may
// see one, answers details and counts a customer's payments, all from the payments kept in the Store;
// it also keeps edits (82/12), withdrawals of payments awaiting approval (82/14) and deletions (82/7),
// and lists an order's payments or refunds (82/18) to whoever sees the order.
// A payment (or refund) with no approver set for its kind (OrderHandlers' 审批设置) is confirmed at
// once, else it awaits its approver, as an approval (回款/退款, ApprovalHandlers) whose decision confirms or
// rejects it; the order's received money is its confirmed payments less its
// confirmed refunds (as CrmOrder sums them), kept on the order with its payment lists.
// A deleted payment is kept aside with who deleted it, when and why (82/10 lists them, 82/13 restores
// one), and an approval it awaited ends with it. The company's pay ways (82/3, set by administrators
// on 82/4, each counting the payments made with it; one in use cannot be dropped) start as 现金,
// 银行转账, 支票 and 其他. Also a customer's payments (82/9) and one payment or its deletion (82/20).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.order.PB_DelReceivedPayments;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWay;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWayGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWaySetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWaySetRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailPartReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailPartRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetByCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetByCustomerRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsRecoverReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsRecoverRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCheckPermitReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCheckPermitRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetByOrderReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetByOrderRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCountGetByCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsModifyReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsModifyRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsUndoReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsUndoRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCountGetByCustomerRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCreateReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetRsp;
import com.garsadex.pocket.protobuf.order.PB_Result;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.google.gson.JsonObject;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The payment handlers: create, list, by order, permission check, detail. */
final class PaymentHandlers {

    /** A new payment awaits confirmation (1); 2 confirmed, 3 rejected, 4 cancelled. */
    private static final int STATUS_CONFIRMING = 1;
    static final int STATUS_CONFIRMED = 2;

    private final Store store;
    private final Wire wire = new Wire();
    /** Deleted payments and refunds by id, with who deleted them, when and why; guarded by the Store. */
    private final Map<Long, PB_DelReceivedPayments> deleted = new LinkedHashMap<Long, PB_DelReceivedPayments>();
    /** The company's pay ways and their version; guarded by the Store. */
    private List<PB_OrderCustomPayWay> payWays = new ArrayList<PB_OrderCustomPayWay>();
    private int payWaysVersion = 1;

    private PaymentHandlers(Store store) {
        this.store = store;
        String[] names = {"现金", "银行转账", "支票", "其他"};
        for (int i = 0; i < names.length; i++) {
            PB_OrderCustomPayWay w = new PB_OrderCustomPayWay();
            w.type_id = i + 1;
            w.name = names[i];
            w.sort_id = i + 1;
            payWays.add(w);
        }
    }

    static void register(MoaServer server) {
        final PaymentHandlers h = new PaymentHandlers(server.store);
        server.on(ProtocolCodes.RECEIVED_PAYMENTS_CREATE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.create(s, h.wire.parseFrom(body, PB_ReceivedPaymentsCreateReq.class));
            }
        });
        server.on(ProtocolCodes.RECEIVED_PAYMENTS_GET, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.list(s, h.wire.parseFrom(body, PB_ReceivedPaymentsGetReq.class));
            }
        });
        server.on(ProtocolCodes.RECEIVED_PAYMENT_CHECK_PERMIT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.permit(s, h.wire.parseFrom(body, PB_ReceivedPaymentCheckPermitReq.class));
            }
        });
        server.on(ProtocolCodes.RECEIVED_PAYMENTS_COUNT_GET_BY_CUSTOMER, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.count(s, h.wire.parseFrom(body, PB_ReceivedPaymentsCountGetByCustomerReq.class));
            }
        });
        server.on(ProtocolCodes.RECEIVED_PAYMENTS_MODIFY, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.modify(s, h.wire.parseFrom(body, PB_ReceivedPaymentsModifyReq.class));
            }
        });
        server.on(ProtocolCodes.RECEIVED_PAYMENTS_UNDO, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.undo(s, h.wire.parseFrom(body, PB_ReceivedPaymentsUndoReq.class));
            }
        });
        server.on(ProtocolCodes.RECEIVED_PAYMENTS_DELETE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.delete(s, h.wire.parseFrom(body, PB_ReceivedPaymentsDeleteReq.class));
            }
        });
        server.on(ProtocolCodes.RECEIVED_PAYMENT_GET_BY_ORDER, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.byOrder(s, h.wire.parseFrom(body, PB_ReceivedPaymentGetByOrderReq.class));
            }
        });
        server.on(ProtocolCodes.RECEIVED_PAYMENT_GET_DETAIL, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.detail(s, h.wire.parseFrom(body, PB_ReceivedPaymentGetDetailReq.class));
            }
        });
        server.on(ProtocolCodes.ORDER_CUSTOM_PAY_WAY_GET, (s, body) -> h.payWays());
        server.on(ProtocolCodes.ORDER_CUSTOM_PAY_WAY_SET, (s, body) -> h.setPayWays(s, h.wire.parseFrom(body, PB_OrderCustomPayWaySetReq.class)));
        server.on(ProtocolCodes.RECEIVED_PAYMENTS_GET_BY_CUSTOMER,
                (s, body) -> h.ofCustomer(s, h.wire.parseFrom(body, PB_ReceivedPaymentsGetByCustomerReq.class)));
        server.on(ProtocolCodes.RECEIVED_PAYMENTS_GET_DELETE, (s, body) -> h.deletedList(s, h.wire.parseFrom(body, PB_ReceivedPaymentsGetDeleteReq.class)));
        server.on(ProtocolCodes.RECEIVED_PAYMENTS_RECOVER, (s, body) -> h.recover(s, h.wire.parseFrom(body, PB_ReceivedPaymentsRecoverReq.class)));
        server.on(ProtocolCodes.RECEIVED_PAYMENT_GET_DETAIL_PART,
                (s, body) -> h.detailPart(s, h.wire.parseFrom(body, PB_ReceivedPaymentGetDetailPartReq.class)));
    }

    // ---------------------------------------------------------------- rules

    private PB_ReceivedPayments copy(PB_ReceivedPayments p) throws IOException {
        return wire.parseFrom(p.toByteArray(), PB_ReceivedPayments.class);
    }

    /** Its owner and its creator see a payment; an administrator sees every payment. */
    private boolean sees(long pid, PB_ReceivedPayments p) {
        Store.Person person = store.persons.get(pid);
        return pid == p.owner_pid || pid == p.create_pid || (person != null && person.admin);
    }

    /** Whether the order is stored and is the customer's (OrderHandlers keeps the orders). */
    private boolean orderOf(long orderId, long customerId) {
        PB_Order o = store.orders.get(orderId);
        return o != null && o.customer != null && o.customer.custmid != null && o.customer.custmid == customerId;
    }

    private static PB_Result fail(int code, Long id) {
        PB_Result r = new PB_Result();
        r.result = code;
        r.fail = id;
        return r;
    }

    private static long value(Long v) {
        return v == null ? 0 : v;
    }

    /**
     * A payment (refund) awaiting approval goes to the first approver of its kind, as an approval
     * under its flow id with its details as the approve screen reads them (CrmBackpayInfo, a refund
     * with its reason: CrmRefundInfo). Called under the store's lock.
     */
    private void approval(Session s, PB_ReceivedPayments p) {
        boolean refund = p.refunds != null && p.refunds == 1;
        List<Long> approvers = OrderHandlers.approvers(store, refund ? 3 : 2, s.pid);
        if (p.status != STATUS_CONFIRMING || approvers.isEmpty()) {
            return;
        }
        PB_Order o = store.orders.get(p.order_id);
        Store.Person owner = store.persons.get(p.owner_pid);
        PB_Customer customer = store.customers.get(p.customer_id);
        JsonObject details = new JsonObject();
        details.addProperty("bpId", p.id);
        details.addProperty("bpDate", p.rp_time);
        details.addProperty("money", p.money);
        details.addProperty("remark", p.remark);
        details.addProperty("payType", p.pay_way.name);
        details.addProperty("owner", p.owner_pid);
        details.addProperty("ownerName", owner == null ? "" : owner.name);
        details.addProperty("orderId", p.order_id);
        details.add("order", OrderHandlers.details(store, o));
        details.addProperty("customerId", p.customer_id);
        if (refund) {
            details.addProperty("reason", p.refund_reason);
        }
        ApprovalHandlers.startRecord(store, p.flow_id, refund ? ApprovalHandlers.REFUND : ApprovalHandlers.PAYMENT,
                refund ? "退款" : "回款", customer == null ? "" : customer.name, s.pid, approvers.get(0), "paymentId", p.id, details);
    }

    /**
     * The approver's decision on a payment (refund) awaiting approval under the flow: approved, it
     * is confirmed; rejected, it is rejected. Its version rises and its order's money follows.
     */
    static void decided(Store store, long id, long flowId, boolean pass) throws IOException {
        synchronized (store) {
            PB_ReceivedPayments p = store.payments.get(id);
            if (p == null || p.status == null || p.status != STATUS_CONFIRMING || p.flow_id == null || p.flow_id != flowId) {
                return;
            }
            p.status = pass ? STATUS_CONFIRMED : 3;
            p.rp_confirm_time = pass ? Long.valueOf(System.currentTimeMillis()) : null;
            p.version = value(p.version) + 1;
            received(store, p.order_id);
            MoaServer.log("payment " + id + (pass ? " confirmed" : " rejected"));
        }
    }

    /**
     * Keeps the order's payments and refunds on it, its received money (confirmed payments less
     * confirmed refunds) and its last payment date; its version rises. Called under the store's lock.
     */
    static void received(Store store, Long orderId) throws IOException {
        PB_Order o = orderId == null ? null : store.orders.get(orderId);
        if (o == null) {
            return;
        }
        Wire wire = new Wire();
        List<PB_ReceivedPayments> rps = new ArrayList<PB_ReceivedPayments>();
        List<PB_ReceivedPayments> refunds = new ArrayList<PB_ReceivedPayments>();
        long money = 0;
        long recent = 0;
        for (PB_ReceivedPayments p : store.payments.values()) {
            if (orderId.equals(p.order_id)) {
                boolean refund = p.refunds != null && p.refunds == 1;
                (refund ? refunds : rps).add(wire.parseFrom(p.toByteArray(), PB_ReceivedPayments.class));
                if (p.status != null && p.status == STATUS_CONFIRMED) {
                    money += refund ? -value(p.money) : value(p.money);
                    recent = refund ? recent : Math.max(recent, value(p.rp_time));
                }
            }
        }
        o.receive_payments = rps;
        o.refunds = refunds;
        o.received_money = money;
        o.recent_rp_time = recent > 0 ? recent : null;
        o.version = value(o.version) + 1;
    }

    /** The count of the customer's payments (not refunds) the person sees. */
    private Message count(Session s, PB_ReceivedPaymentsCountGetByCustomerReq req) {
        PB_ReceivedPaymentsCountGetByCustomerRsp rsp = new PB_ReceivedPaymentsCountGetByCustomerRsp();
        long n = 0;
        synchronized (store) {
            for (PB_ReceivedPayments p : store.payments.values()) {
                if (p.customer_id != null && p.customer_id.equals(req.customer_id) && (p.refunds == null || p.refunds != 1)
                        && sees(s.pid, p)) {
                    n++;
                }
            }
        }
        rsp.result = 0;
        rsp.cnt = n;
        return rsp;
    }

    // ---------------------------------------------------------------- create (82/6)

    /**
     * Each payment needs a positive amount, a date, a pay way, a customer the server knows and a
     * stored order of that customer, and an owner who is a person of the company; otherwise nothing
     * is stored and the answer carries the first failure. A new payment gets an id, version 1, its
     * creator and creation time, and awaits confirmation.
     */
    private Message create(Session s, PB_ReceivedPaymentsCreateReq req) throws IOException {
        PB_ReceivedPaymentsCreateRsp rsp = new PB_ReceivedPaymentsCreateRsp();
        if (req.receive_payments == null || req.receive_payments.isEmpty()) {
            rsp.result = ErrorCodes.BP_PARAM_ERROR;
            return rsp;
        }
        synchronized (store) {
            for (PB_ReceivedPayments in : req.receive_payments) {
                int code = 0;
                if (value(in.money) <= 0 || value(in.rp_time) <= 0 || in.pay_way == null
                        || value(in.order_id) <= 0 || in.customer_id == null) {
                    code = ErrorCodes.BP_PARAM_ERROR;
                } else if (!store.customers.containsKey(in.customer_id)) {
                    code = ErrorCodes.CUSTM_IS_DEL;
                } else if (!orderOf(in.order_id, in.customer_id)) {
                    code = ErrorCodes.BP_ORDER_DELETED_1;
                } else if (value(in.owner_pid) > 0 && !store.persons.containsKey(in.owner_pid)) {
                    code = ErrorCodes.ORDER_BP_OWNER_DIMISSION_1;
                }
                if (code != 0) {
                    MoaServer.log("payment refused for pid " + s.pid + ": " + code);
                    rsp.result = code;
                    rsp.fail_result = Collections.singletonList(fail(code, in.id));
                    return rsp;
                }
            }
            long now = System.currentTimeMillis();
            List<PB_ReceivedPayments> created = new ArrayList<PB_ReceivedPayments>();
            for (PB_ReceivedPayments in : req.receive_payments) {
                PB_ReceivedPayments p = copy(in);
                p.id = store.newId();
                p.version = 1L;
                p.owner_pid = value(in.owner_pid) > 0 ? in.owner_pid : s.pid;
                p.create_pid = s.pid;
                p.create_time = now;
                p.modify_pid = s.pid;
                p.refunds = in.refunds == null ? 0 : in.refunds;
                p.status = OrderHandlers.approvers(store, p.refunds == 1 ? 3 : 2, s.pid).isEmpty() ? STATUS_CONFIRMED : STATUS_CONFIRMING;
                p.rp_confirm_time = p.status == STATUS_CONFIRMED ? Long.valueOf(now) : null;
                p.flow_id = p.status == STATUS_CONFIRMED ? null : Long.valueOf(store.newId());
                store.payments.put(p.id, p);
                received(store, p.order_id);
                approval(s, p);
                MoaServer.log((p.refunds == 1 ? "refund " : "payment ") + p.id + " of " + p.money + " cents on order "
                        + p.order_id + " for customer " + p.customer_id + " created by pid " + s.pid);
                created.add(copy(p));
            }
            rsp.result = 0;
            rsp.receive_payments = created;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- modify (82/12), undo (82/14), delete (82/7)

    /** 0, or why the person may not change the stored payment (missing, not seen, cancelled). */
    private int changeable(long pid, PB_ReceivedPayments p) {
        if (p == null) {
            return ErrorCodes.BACKPAY_DELETED;
        }
        if (!sees(pid, p)) {
            return ErrorCodes.BP_NO_PERMISSION;
        }
        return p.status != null && p.status == 4 ? ErrorCodes.BP_CANCELLED : 0;
    }

    /**
     * Each edited payment keeps its id, order, customer and creator and takes those of the amount,
     * date, pay way, owner, remark and refund reason sent (the edit screen sends only what changed);
     * the result is checked as at creation; its version rises and it goes through approval again
     * (confirmed at once when no approver applies). Its order's money follows.
     */
    private Message modify(Session s, PB_ReceivedPaymentsModifyReq req) throws IOException {
        PB_ReceivedPaymentsModifyRsp rsp = new PB_ReceivedPaymentsModifyRsp();
        List<PB_ReceivedPayments> changed = new ArrayList<PB_ReceivedPayments>();
        synchronized (store) {
            for (int i = 0; req.receive_payments != null && i < req.receive_payments.size(); i++) {
                PB_ReceivedPayments in = req.receive_payments.get(i);
                PB_ReceivedPayments old = in.id == null ? null : store.payments.get(in.id);
                int code = changeable(s.pid, old);
                PB_ReceivedPayments p = code == 0 ? copy(old) : null;
                if (p != null) {
                    p.money = in.money != null ? in.money : p.money;
                    p.rp_time = in.rp_time != null ? in.rp_time : p.rp_time;
                    p.pay_way = in.pay_way != null ? in.pay_way : p.pay_way;
                    p.owner_pid = value(in.owner_pid) > 0 ? in.owner_pid : p.owner_pid;
                    p.remark = in.remark != null ? in.remark : p.remark;
                    p.refund_reason = in.refund_reason != null ? in.refund_reason : p.refund_reason;
                }
                if (code == 0 && (value(p.money) <= 0 || value(p.rp_time) <= 0 || p.pay_way == null)) {
                    code = ErrorCodes.BP_PARAM_ERROR;
                } else if (code == 0 && value(in.owner_pid) > 0 && !store.persons.containsKey(in.owner_pid)) {
                    code = ErrorCodes.ORDER_BP_OWNER_DIMISSION_1;
                }
                if (code != 0) {
                    rsp.result = code;
                    rsp.fail_result = Collections.singletonList(fail(code, in.id));
                    return rsp;
                }
                p.modify_pid = s.pid;
                p.version = value(old.version) + 1;
                p.status = OrderHandlers.approvers(store, p.refunds != null && p.refunds == 1 ? 3 : 2, s.pid).isEmpty()
                        ? STATUS_CONFIRMED : STATUS_CONFIRMING;
                p.rp_confirm_time = p.status == STATUS_CONFIRMED ? Long.valueOf(System.currentTimeMillis()) : null;
                p.flow_id = p.status == STATUS_CONFIRMED ? null : Long.valueOf(store.newId());
                store.payments.put(p.id, p);
                received(store, p.order_id);
                approval(s, p);
                changed.add(copy(p));
            }
        }
        rsp.result = 0;
        rsp.receive_payments = changed;
        return rsp;
    }

    /** A payment awaiting approval is withdrawn (cancelled, 4) by its owner or creator; a confirmed one cannot be. */
    private Message undo(Session s, PB_ReceivedPaymentsUndoReq req) throws IOException {
        PB_ReceivedPaymentsUndoRsp rsp = new PB_ReceivedPaymentsUndoRsp();
        List<PB_ReceivedPayments> changed = new ArrayList<PB_ReceivedPayments>();
        synchronized (store) {
            for (int i = 0; req.receive_payments != null && i < req.receive_payments.size(); i++) {
                Long id = req.receive_payments.get(i).id;
                PB_ReceivedPayments p = id == null ? null : store.payments.get(id);
                int code = changeable(s.pid, p);
                if (code == 0 && p.status != null && p.status != STATUS_CONFIRMING && p.status != 5) {
                    code = ErrorCodes.ORDER_BP_UNDO_1;
                }
                if (code != 0) {
                    rsp.result = code;
                    rsp.fail_result = Collections.singletonList(fail(code, id));
                    return rsp;
                }
                p.status = 4;
                p.version = value(p.version) + 1;
                p.modify_pid = s.pid;
                received(store, p.order_id);
                changed.add(copy(p));
            }
        }
        rsp.result = 0;
        rsp.receive_payments = changed;
        return rsp;
    }

    /** Each payment the person may change is removed, kept aside with the reason; an approval it awaited ends; its order's money follows. */
    private Message delete(Session s, PB_ReceivedPaymentsDeleteReq req) throws IOException {
        PB_ReceivedPaymentsDeleteRsp rsp = new PB_ReceivedPaymentsDeleteRsp();
        synchronized (store) {
            for (int i = 0; req.receive_payments != null && i < req.receive_payments.size(); i++) {
                PB_ReceivedPayments in = req.receive_payments.get(i).receive_payments;
                Long id = in == null ? null : in.id;
                PB_ReceivedPayments p = id == null ? null : store.payments.get(id);
                int code = p == null ? ErrorCodes.BACKPAY_DELETED : sees(s.pid, p) ? 0 : ErrorCodes.BP_NO_PERMISSION;
                if (code != 0) {
                    rsp.result = code;
                    rsp.fail_result = Collections.singletonList(fail(code, id));
                    return rsp;
                }
                store.payments.remove(id);
                PB_DelReceivedPayments d = new PB_DelReceivedPayments();
                d.receive_payments = p;
                d.pid = s.pid;
                d.del_time = System.currentTimeMillis();
                d.reason = req.receive_payments.get(i).reason;
                deleted.put(id, d);
                if (p.status != null && p.status == STATUS_CONFIRMING) {
                    ApprovalHandlers.recordDeleted(store, p.flow_id, s.pid, true);
                }
                received(store, p.order_id);
                MoaServer.log("payment " + id + " deleted by pid " + s.pid);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- list (82/8)

    /**
     * The payments (refunds when refunds is 1) owned by look_person's pids, or all the person sees
     * when a group is given (none given: the person's own), in the statuses asked (none: all) and
     * with a payment date in [begin_time, end_time] where given; newest first (sort_type 0: by
     * creation, else by payment date), after last_rp, at most count. Payments the client holds at
     * the same version are not sent again; held ids no longer stored or seen come back in del_rps.
     */
    private Message list(Session s, PB_ReceivedPaymentsGetReq req) throws IOException {
        PB_ReceivedPaymentsGetRsp rsp = new PB_ReceivedPaymentsGetRsp();
        List<Long> pids = new ArrayList<Long>();
        boolean all = false;
        if (req.look_person != null) {
            if (req.look_person.gids != null && !req.look_person.gids.isEmpty()) {
                all = true;
            } else if (req.look_person.pids != null) {
                pids.addAll(req.look_person.pids);
            }
        }
        if (!all && pids.isEmpty()) {
            pids.add(s.pid);
        }
        int refunds = req.refunds == null ? 0 : req.refunds;
        Map<Long, Long> held = new HashMap<Long, Long>();
        if (req.local_rps != null) {
            for (PB_ReceivedPayments l : req.local_rps) {
                if (l.id != null) {
                    held.put(l.id, l.version == null ? -1L : l.version);
                }
            }
        }
        final boolean byCreation = req.sort_type == null || req.sort_type == 0;
        List<PB_ReceivedPayments> matching = new ArrayList<PB_ReceivedPayments>();
        List<Long> gone = new ArrayList<Long>();
        synchronized (store) {
            for (PB_ReceivedPayments p : store.payments.values()) {
                if (sees(s.pid, p) && (all || pids.contains(p.owner_pid)) && (p.refunds == null ? 0 : p.refunds) == refunds
                        && (req.status == null || req.status.isEmpty() || req.status.contains(p.status))
                        && (req.begin_time == null || value(p.rp_time) >= req.begin_time)
                        && (req.end_time == null || value(p.rp_time) <= req.end_time)) {
                    matching.add(p);
                }
            }
            for (Long id : held.keySet()) {
                PB_ReceivedPayments p = store.payments.get(id);
                if (p == null || !sees(s.pid, p)) {
                    gone.add(id);
                }
            }
            Collections.sort(matching, new Comparator<PB_ReceivedPayments>() {
                public int compare(PB_ReceivedPayments a, PB_ReceivedPayments b) {
                    long ta = value(byCreation ? a.create_time : a.rp_time);
                    long tb = value(byCreation ? b.create_time : b.rp_time);
                    return ta != tb ? (ta < tb ? 1 : -1) : (a.id < b.id ? 1 : (a.id.equals(b.id) ? 0 : -1));
                }
            });
            int from = 0;
            if (req.last_rp != null && req.last_rp.id != null) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).id.equals(req.last_rp.id)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_ReceivedPayments> page = new ArrayList<PB_ReceivedPayments>();
            for (int i = from; i < matching.size() && i < from + count; i++) {
                PB_ReceivedPayments p = matching.get(i);
                Long v = held.get(p.id);
                if (v == null || v.longValue() != p.version.longValue()) {
                    page.add(copy(p));
                }
            }
            rsp.result = 0;
            rsp.rps = page;
            rsp.del_rps = gone;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- by order (82/18)

    /**
     * The payments (refunds when refunds is 1) on an order the person sees, in the statuses asked
     * (none: all), newest first, created before create_time where given, at most count (total: all
     * of them). Held payments at the same version are not sent again; held ids no longer on the
     * order come back in del_rps.
     */
    private Message byOrder(Session s, PB_ReceivedPaymentGetByOrderReq req) throws IOException {
        PB_ReceivedPaymentGetByOrderRsp rsp = new PB_ReceivedPaymentGetByOrderRsp();
        int refunds = req.refunds == null ? 0 : req.refunds;
        List<PB_ReceivedPayments> matching = new ArrayList<PB_ReceivedPayments>();
        List<Long> gone = new ArrayList<Long>();
        synchronized (store) {
            PB_Order o = req.order_id == null ? null : store.orders.get(req.order_id);
            if (o == null || !OrderHandlers.sees(store, s.pid, o)) {
                rsp.result = o == null ? ErrorCodes.ORDER_NOT_EXISTS : ErrorCodes.ORDER_NO_PERMISSION_1;
                return rsp;
            }
            for (PB_ReceivedPayments p : store.payments.values()) {
                if (req.order_id.equals(p.order_id) && (p.refunds == null ? 0 : p.refunds) == refunds
                        && (req.status == null || req.status.isEmpty() || req.status.contains(p.status))) {
                    matching.add(p);
                }
            }
            for (int i = 0; req.local_rps != null && i < req.local_rps.size(); i++) {
                PB_ReceivedPayments p = req.local_rps.get(i).id == null ? null : store.payments.get(req.local_rps.get(i).id);
                if (p == null || !req.order_id.equals(p.order_id)) {
                    gone.add(req.local_rps.get(i).id);
                }
            }
            Collections.sort(matching, new Comparator<PB_ReceivedPayments>() {
                public int compare(PB_ReceivedPayments a, PB_ReceivedPayments b) {
                    return value(b.create_time) != value(a.create_time) ? Long.compare(value(b.create_time), value(a.create_time))
                            : Long.compare(b.id, a.id);
                }
            });
            long count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_ReceivedPayments> page = new ArrayList<PB_ReceivedPayments>();
            for (PB_ReceivedPayments p : matching) {
                if (page.size() < count && (value(req.create_time) <= 0 || value(p.create_time) < req.create_time)) {
                    PB_ReceivedPayments held = null;
                    for (int i = 0; req.local_rps != null && i < req.local_rps.size(); i++) {
                        held = p.id.equals(req.local_rps.get(i).id) ? req.local_rps.get(i) : held;
                    }
                    if (held == null || !p.version.equals(held.version)) {
                        page.add(copy(p));
                    }
                }
            }
            rsp.result = 0;
            rsp.receive_payments = page;
            rsp.del_rps = gone;
            rsp.total = (long) matching.size();
        }
        return rsp;
    }

    // ---------------------------------------------------------------- permission (82/16), detail (82/19)

    private Message permit(Session s, PB_ReceivedPaymentCheckPermitReq req) {
        PB_ReceivedPaymentCheckPermitRsp rsp = new PB_ReceivedPaymentCheckPermitRsp();
        synchronized (store) {
            PB_ReceivedPayments p = req.rp_id == null ? null : store.payments.get(req.rp_id);
            if (p == null) {
                rsp.result = ErrorCodes.BACKPAY_DELETED;
                return rsp;
            }
            rsp.result = 0;
            rsp.permit = sees(s.pid, p) ? 1 : 0;
        }
        return rsp;
    }

    /** The asked payments the person sees; each other one is a failure (deleted or no permission). */
    private Message detail(Session s, PB_ReceivedPaymentGetDetailReq req) throws IOException {
        PB_ReceivedPaymentGetDetailRsp rsp = new PB_ReceivedPaymentGetDetailRsp();
        List<PB_ReceivedPayments> found = new ArrayList<PB_ReceivedPayments>();
        List<PB_Result> fails = new ArrayList<PB_Result>();
        synchronized (store) {
            if (req.rp_id != null) {
                for (Long id : req.rp_id) {
                    PB_ReceivedPayments p = id == null ? null : store.payments.get(id);
                    if (p == null) {
                        fails.add(fail(ErrorCodes.BACKPAY_DELETED, id));
                    } else if (!sees(s.pid, p)) {
                        fails.add(fail(ErrorCodes.BP_NO_PERMISSION, id));
                    } else {
                        found.add(copy(p));
                    }
                }
            }
        }
        rsp.result = 0;
        rsp.receive_payments = found;
        rsp.fail_result = fails;
        return rsp;
    }

    // ---------------------------------------------------------------- pay ways (82/3, 82/4)

    /** The kept pay ways in their order, each with how many stored payments use it. */
    private PB_OrderCustomPayWayGetRsp payWays() throws IOException {
        PB_OrderCustomPayWayGetRsp rsp = new PB_OrderCustomPayWayGetRsp();
        synchronized (store) {
            rsp.pay_ways = countedPayWays();
            rsp.version = payWaysVersion;
        }
        rsp.result = 0;
        return rsp;
    }

    /** Under the store's lock. */
    private List<PB_OrderCustomPayWay> countedPayWays() throws IOException {
        List<PB_OrderCustomPayWay> list = new ArrayList<PB_OrderCustomPayWay>();
        for (PB_OrderCustomPayWay w : payWays) {
            PB_OrderCustomPayWay c = wire.parseFrom(w.toByteArray(), PB_OrderCustomPayWay.class);
            long n = 0;
            for (PB_ReceivedPayments p : store.payments.values()) {
                n += p.pay_way != null && w.type_id.equals(p.pay_way.type_id) ? 1 : 0;
            }
            c.count = n;
            list.add(c);
        }
        return list;
    }

    /**
     * An administrator sets the pay ways: each named, no name twice; a new one (no type id) gets the
     * next id; one left out that payments use refuses the whole (BP_PAY_METHOD_USED). The order sent
     * is kept, the version rises.
     */
    private PB_OrderCustomPayWaySetRsp setPayWays(Session s, PB_OrderCustomPayWaySetReq req) throws IOException {
        PB_OrderCustomPayWaySetRsp rsp = new PB_OrderCustomPayWaySetRsp();
        synchronized (store) {
            Store.Person p = store.persons.get(s.pid);
            if (p == null || !p.admin) {
                rsp.result = ErrorCodes.ORDER_NO_PERMISSION_2;
                return rsp;
            }
            List<PB_OrderCustomPayWay> kept = new ArrayList<PB_OrderCustomPayWay>();
            List<String> names = new ArrayList<String>();
            int last = 0;
            for (PB_OrderCustomPayWay w : payWays) {
                last = Math.max(last, w.type_id);
            }
            for (PB_OrderCustomPayWay in : req.pay_ways == null ? new ArrayList<PB_OrderCustomPayWay>() : req.pay_ways) {
                String name = in.name == null ? "" : in.name.trim();
                if (name.isEmpty() || names.contains(name)) {
                    rsp.result = ErrorCodes.BP_PARAM_ERROR;
                    return rsp;
                }
                names.add(name);
                PB_OrderCustomPayWay w = new PB_OrderCustomPayWay();
                w.type_id = in.type_id == null || in.type_id <= 0 ? ++last : in.type_id;
                w.name = name;
                w.sort_id = kept.size() + 1;
                kept.add(w);
            }
            for (PB_OrderCustomPayWay old : countedPayWays()) {
                boolean still = false;
                for (PB_OrderCustomPayWay w : kept) {
                    still |= w.type_id.equals(old.type_id);
                }
                if (!still && old.count > 0) {
                    rsp.result = ErrorCodes.BP_PAY_METHOD_USED;
                    return rsp;
                }
            }
            payWays = kept;
            payWaysVersion++;
            MoaServer.log("pay ways set by pid " + s.pid + ": " + names);
            rsp.pay_ways = countedPayWays();
            rsp.version = payWaysVersion;
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- by customer (82/9)

    /** The customer's payments (not refunds) the person sees, newest first, created before create_time where given, at most count; total counts them all. */
    private PB_ReceivedPaymentsGetByCustomerRsp ofCustomer(Session s, PB_ReceivedPaymentsGetByCustomerReq req) throws IOException {
        PB_ReceivedPaymentsGetByCustomerRsp rsp = new PB_ReceivedPaymentsGetByCustomerRsp();
        List<PB_ReceivedPayments> matching = new ArrayList<PB_ReceivedPayments>();
        synchronized (store) {
            if (req.customer_id == null || !store.customers.containsKey(req.customer_id)) {
                rsp.result = ErrorCodes.CUSTM_IS_DEL;
                return rsp;
            }
            for (PB_ReceivedPayments p : store.payments.values()) {
                if (req.customer_id.equals(p.customer_id) && (p.refunds == null || p.refunds != 1) && sees(s.pid, p)) {
                    matching.add(0, p);
                }
            }
            long count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_ReceivedPayments> page = new ArrayList<PB_ReceivedPayments>();
            for (PB_ReceivedPayments p : matching) {
                if (page.size() < count && (value(req.create_time) <= 0 || value(p.create_time) < req.create_time)) {
                    page.add(copy(p));
                }
            }
            rsp.receive_payments = page;
            rsp.total = (long) matching.size();
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- deleted (82/10), restore (82/13), one (82/20)

    /** The deleted payments (refunds when refunds is 1) the person saw, last deleted first, deleted before last_del_time, at most count; cnt counts them all. */
    private PB_ReceivedPaymentsGetDeleteRsp deletedList(Session s, PB_ReceivedPaymentsGetDeleteReq req) throws IOException {
        PB_ReceivedPaymentsGetDeleteRsp rsp = new PB_ReceivedPaymentsGetDeleteRsp();
        int refunds = req.refunds == null ? 0 : req.refunds;
        List<PB_DelReceivedPayments> seen = new ArrayList<PB_DelReceivedPayments>();
        synchronized (store) {
            for (PB_DelReceivedPayments d : deleted.values()) {
                PB_ReceivedPayments p = d.receive_payments;
                if ((p.refunds == null ? 0 : p.refunds) == refunds && sees(s.pid, p)) {
                    seen.add(0, d);
                }
            }
            int count = req.count == null || req.count <= 0 ? seen.size() : req.count;
            List<PB_DelReceivedPayments> page = new ArrayList<PB_DelReceivedPayments>();
            for (PB_DelReceivedPayments d : seen) {
                if (page.size() < count && (value(req.last_del_time) <= 0 || d.del_time < req.last_del_time)) {
                    page.add(wire.parseFrom(d.toByteArray(), PB_DelReceivedPayments.class));
                }
            }
            rsp.del_receive_payments = page;
            rsp.cnt = seen.size();
        }
        rsp.result = 0;
        return rsp;
    }

    /** A deleted payment the person saw comes back as it was, if its order is still stored; an approval it awaited waits again. */
    private PB_ReceivedPaymentsRecoverRsp recover(Session s, PB_ReceivedPaymentsRecoverReq req) throws IOException {
        PB_ReceivedPaymentsRecoverRsp rsp = new PB_ReceivedPaymentsRecoverRsp();
        synchronized (store) {
            PB_DelReceivedPayments d = req.rp_id == null ? null : deleted.get(req.rp_id);
            PB_ReceivedPayments p = d == null ? null : d.receive_payments;
            rsp.result = p == null ? ErrorCodes.BACKPAY_DELETED : !sees(s.pid, p) ? ErrorCodes.BP_NO_PERMISSION
                    : !store.orders.containsKey(p.order_id) ? ErrorCodes.BP_ORDER_DELETED_1 : 0;
            if (rsp.result != 0) {
                return rsp;
            }
            deleted.remove(p.id);
            p.version = value(p.version) + 1;
            store.payments.put(p.id, p);
            if (p.status != null && p.status == STATUS_CONFIRMING) {
                ApprovalHandlers.recordDeleted(store, p.flow_id, s.pid, false);
            }
            received(store, p.order_id);
            MoaServer.log("payment " + p.id + " restored by pid " + s.pid);
            rsp.receive_payments = copy(p);
        }
        return rsp;
    }

    /** A stored payment with whether the person may see it (permit 1), or a deleted one as deleted; else BACKPAY_DELETED. */
    private PB_ReceivedPaymentGetDetailPartRsp detailPart(Session s, PB_ReceivedPaymentGetDetailPartReq req) throws IOException {
        PB_ReceivedPaymentGetDetailPartRsp rsp = new PB_ReceivedPaymentGetDetailPartRsp();
        synchronized (store) {
            PB_ReceivedPayments p = req.rp_id == null ? null : store.payments.get(req.rp_id);
            PB_DelReceivedPayments d = req.rp_id == null ? null : deleted.get(req.rp_id);
            if (p != null) {
                rsp.permit = sees(s.pid, p) ? 1 : 0;
                rsp.receive_payments = rsp.permit == 1 ? copy(p) : null;
            } else if (d != null && sees(s.pid, d.receive_payments)) {
                rsp.del_rp = wire.parseFrom(d.toByteArray(), PB_DelReceivedPayments.class);
            } else {
                rsp.result = d == null ? ErrorCodes.BACKPAY_DELETED : ErrorCodes.BP_NO_PERMISSION;
                return rsp;
            }
        }
        rsp.result = 0;
        return rsp;
    }
}
