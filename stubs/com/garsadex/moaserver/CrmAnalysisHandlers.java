// Stand-in for the company server (not part of the app): the sales analysis (销售分析) of its order
// and received-payment services. The order summary (81/4): the orders the person sees whose owner is
// in the look scope, ordered within [begin_time, end_time], counted and summed, with the money
// received on them and the orders still unpaid; orders at risk are those not fully paid whose last
// payment (or order date) lies more than 30 days back. The payment summary (82/15): the payments and
// refunds the person sees, owned within the look scope, dated (rp_time) within the range and not
// rejected or cancelled, counted and summed with their distinct orders and customers. All computed
// from the orders and payments kept in the Store. Also the CRM permissions the analysis screen asks
// for (56/5): for type ALL the asking person's CRM modules (the person's permits) with the groups they
// cover; for type PERSON those of the persons asked (oneself, or anyone for an administrator).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_GetCrmPermitReq;
import com.garsadex.pocket.protobuf.PB_GetCrmPermitRsp;
import com.garsadex.pocket.protobuf.PB_PmtModule;
import com.garsadex.pocket.protobuf.order.PB_LookPerson;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The analysis handlers: order summary, payment summary, CRM permissions. */
final class CrmAnalysisHandlers {

    /** A payment rejected (3) or cancelled (4) counts nowhere. */
    private static final int REJECTED = 3;
    private static final int CANCELLED = 4;
    /** An unpaid order whose last payment or order date is older than this is at risk. */
    static final long RISK_AGE = 30L * 24 * 3600 * 1000;

    private final Store store;
    private final Wire wire = new Wire();

    private CrmAnalysisHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final CrmAnalysisHandlers h = new CrmAnalysisHandlers(server.store);
        server.on(ProtocolCodes.ORDER_ANALYSIS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.orders(s, h.wire.parseFrom(body, PB_OrderAnalysisReq.class));
            }
        });
        server.on(ProtocolCodes.RECEIVED_PAYMENT_ANALYSIS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.payments(s, h.wire.parseFrom(body, PB_ReceivedPaymentAnalysisReq.class));
            }
        });
        server.on(ProtocolCodes.GET_CRM_PERMIT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.permits(s, h.wire.parseFrom(body, PB_GetCrmPermitReq.class));
            }
        });
    }

    private static long value(Long v) {
        return v == null ? 0L : v;
    }

    private static boolean within(long time, Long begin, Long end) {
        return (begin == null || begin <= 0 || time >= begin) && (end == null || end <= 0 || time <= end);
    }

    /** An administrator sees everything; others what they own or created. */
    private boolean sees(long pid, long owner, long creator) {
        Store.Person p = store.persons.get(pid);
        return (p != null && p.admin) || owner == pid || creator == pid;
    }

    /** Whether the owner is in the look scope: its pids, or a group's members (group 1: the company); none: the asking person. */
    private boolean inScope(long pid, PB_LookPerson scope, long owner) {
        boolean any = false;
        if (scope != null && scope.pids != null && !scope.pids.isEmpty()) {
            any = true;
            if (scope.pids.contains(owner)) {
                return true;
            }
        }
        if (scope != null && scope.gids != null && !scope.gids.isEmpty()) {
            any = true;
            for (Long gid : scope.gids) {
                Store.Group g = gid == null ? null : store.groups.get(gid);
                if ((gid != null && gid == OrderHandlers.ALL_GROUP) || (g != null && g.pids.contains(owner))) {
                    return true;
                }
            }
        }
        return !any && owner == pid;
    }

    private PB_GetCrmPermitRsp permits(Session s, PB_GetCrmPermitReq req) {
        Store.Person asker = store.persons.get(s.pid);
        List<Long> uids = req.type == PB_GetCrmPermitReq.PB_Type.PERSON && req.uids != null
                ? req.uids : Collections.singletonList(s.pid);
        List<PB_GetCrmPermitRsp.PB_PmtInfo> perms = new ArrayList<PB_GetCrmPermitRsp.PB_PmtInfo>();
        synchronized (store) {
            for (Long uid : uids) {
                Store.Person p = uid == null ? null : store.persons.get(uid);
                if (p == null || (uid != s.pid && (asker == null || !asker.admin))) {
                    continue;
                }
                // the modules over the same groups in one entry
                java.util.Map<List<Long>, PB_GetCrmPermitRsp.PB_PmtInfo> byGroups =
                        new java.util.LinkedHashMap<List<Long>, PB_GetCrmPermitRsp.PB_PmtInfo>();
                for (java.util.Map.Entry<String, List<Long>> permit : p.permits.entrySet()) {
                    PB_GetCrmPermitRsp.PB_PmtInfo info = byGroups.get(permit.getValue());
                    if (info == null) {
                        info = new PB_GetCrmPermitRsp.PB_PmtInfo();
                        info.uid = uid;
                        info.sortid = -1;
                        info.pids = new ArrayList<Long>();
                        info.gids = new ArrayList<Long>(permit.getValue());
                        info.modules = new ArrayList<PB_PmtModule>();
                        byGroups.put(permit.getValue(), info);
                        perms.add(info);
                    }
                    info.modules.add(PB_PmtModule.valueOf(permit.getKey()));
                }
            }
        }
        PB_GetCrmPermitRsp rsp = new PB_GetCrmPermitRsp();
        rsp.result = 0;
        rsp.perms = perms;
        return rsp;
    }

    private PB_OrderAnalysisRsp orders(Session s, PB_OrderAnalysisReq req) {
        int count = 0;
        int paid = 0;
        int risk = 0;
        long total = 0;
        long received = 0;
        long now = System.currentTimeMillis();
        synchronized (store) {
            for (PB_Order o : store.orders.values()) {
                if (!sees(s.pid, value(o.owner_pid), value(o.create_pid)) || !inScope(s.pid, req.look_person, value(o.owner_pid))
                        || !within(value(o.ordered_time), req.begin_time, req.end_time)) {
                    continue;
                }
                count++;
                total += value(o.price);
                long got = value(o.received_money);
                received += got;
                if (got > 0) {
                    paid++;
                }
                long last = Math.max(value(o.recent_rp_time), value(o.ordered_time));
                if (got < value(o.price) && now - last > RISK_AGE) {
                    risk++;
                }
            }
        }
        PB_OrderAnalysisRsp rsp = new PB_OrderAnalysisRsp();
        rsp.result = 0;
        rsp.order_count = count;
        rsp.total_money = total;
        rsp.received_count = paid;
        rsp.rp_money = received;
        rsp.nrp_money = Math.max(0, total - received);
        rsp.risk_count = risk;
        MoaServer.log("order analysis for pid " + s.pid + " [" + req.begin_time + ", " + req.end_time + "] scope "
                + (req.look_person == null ? null : req.look_person.pids + "/" + req.look_person.gids) + ": " + count + " orders, " + total);
        return rsp;
    }

    private PB_ReceivedPaymentAnalysisRsp payments(Session s, PB_ReceivedPaymentAnalysisReq req) {
        int paidCount = 0;
        int refundCount = 0;
        long paid = 0;
        long refunded = 0;
        Set<Long> orders = new HashSet<Long>();
        Set<Long> customers = new HashSet<Long>();
        Set<Long> refundOrders = new HashSet<Long>();
        Set<Long> refundCustomers = new HashSet<Long>();
        synchronized (store) {
            for (PB_ReceivedPayments p : store.payments.values()) {
                int status = p.status == null ? 0 : p.status;
                if (status == REJECTED || status == CANCELLED || !sees(s.pid, value(p.owner_pid), value(p.create_pid))
                        || !inScope(s.pid, req.look_person, value(p.owner_pid))
                        || !within(value(p.rp_time), req.begin_time, req.end_time)) {
                    continue;
                }
                if (p.refunds != null && p.refunds == 1) {
                    refundCount++;
                    refunded += value(p.money);
                    refundOrders.add(value(p.order_id));
                    refundCustomers.add(value(p.customer_id));
                } else {
                    paidCount++;
                    paid += value(p.money);
                    orders.add(value(p.order_id));
                    customers.add(value(p.customer_id));
                }
            }
        }
        PB_ReceivedPaymentAnalysisRsp rsp = new PB_ReceivedPaymentAnalysisRsp();
        rsp.result = 0;
        rsp.received_count = paidCount;
        rsp.total_money = paid;
        rsp.order_count = orders.size();
        rsp.customer_count = customers.size();
        rsp.refund_count = refundCount;
        rsp.refund_money = refunded;
        rsp.refund_orders = refundOrders.size();
        rsp.refund_customers = refundCustomers.size();
        return rsp;
    }
}
