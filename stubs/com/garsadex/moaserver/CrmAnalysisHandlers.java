// Stand-in for the company server (not part of the app): the sales analysis (销售分析) of its order
// and received-payment services. The order summary (81/4): the orders the person sees whose owner is
// in the look scope, ordered within [begin_time, end_time], counted and summed, with the money
// received on them and the orders still unpaid; orders at risk (counted whenever ordered) are those not fully
// paid whose last payment (or order date) lies more than 30 days back. The payment summary (82/15): the payments and
// refunds the person sees, owned within the look scope, dated (rp_time) within the range and not
// rejected or cancelled, counted and summed with their distinct orders and customers. All computed
// from the orders and payments kept in the Store. Also the CRM permissions the analysis screen asks
// for (56/5): for type ALL the asking person's CRM modules (the person's permits) with the groups they
// cover; for type PERSON those of the persons asked (oneself, or anyone for an administrator).
// Behind the summaries, the same orders listed (81/7 those with money received, 81/5 those not fully
// paid, 81/6 those at risk; by order sum, or by the sum unpaid, high or low first as the list's sort
// asks, the risk list newest first or by sum) and per month of the range (81/8: ordered sum and money received); the
// same payments (or refunds) per month (82/22), per customer (82/17, largest sum first), per order
// (82/21) and one customer's (82/2).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_GetCrmPermitReq;
import com.garsadex.pocket.protobuf.PB_GetCrmPermitRsp;
import com.garsadex.pocket.protobuf.PB_PmtModule;
import com.garsadex.pocket.protobuf.order.PB_LookPerson;
import com.garsadex.pocket.protobuf.order.PB_CustomerReceivedPaymentListReq;
import com.garsadex.pocket.protobuf.order.PB_CustomerReceivedPaymentListRsp;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisNRpReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisNRpRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRiskReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRiskRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRpReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRpRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisTrendReq;
import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisTrendRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderTrendInfo;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerInfo;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentOrderReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentOrderRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentTrendAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentTrendAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentTrendInfo;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The analysis handlers: order summary, payment summary, CRM permissions, the lists and trends behind them. */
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
        server.on(ProtocolCodes.ORDER_ANALYSIS_RP, (s, body) -> {
            PB_OrderAnalysisRpReq req = h.wire.parseFrom(body, PB_OrderAnalysisRpReq.class);
            PB_OrderAnalysisRpRsp rsp = new PB_OrderAnalysisRpRsp();
            List<PB_Order> all = h.orderList(s.pid, req.look_person, req.begin_time, req.end_time, 1, req.sort_type);
            rsp.orders = h.page(all, req.last_order, req.count);
            rsp.total = (long) all.size();
            rsp.result = 0;
            return rsp;
        });
        server.on(ProtocolCodes.ORDER_ANALYSIS_NRP, (s, body) -> {
            PB_OrderAnalysisNRpReq req = h.wire.parseFrom(body, PB_OrderAnalysisNRpReq.class);
            PB_OrderAnalysisNRpRsp rsp = new PB_OrderAnalysisNRpRsp();
            List<PB_Order> all = h.orderList(s.pid, req.look_person, req.begin_time, req.end_time, 2, req.sort_type);
            rsp.orders = h.page(all, req.last_order, req.count);
            rsp.total = (long) all.size();
            rsp.result = 0;
            return rsp;
        });
        server.on(ProtocolCodes.ORDER_ANALYSIS_RISK, (s, body) -> {
            PB_OrderAnalysisRiskReq req = h.wire.parseFrom(body, PB_OrderAnalysisRiskReq.class);
            PB_OrderAnalysisRiskRsp rsp = new PB_OrderAnalysisRiskRsp();
            List<PB_Order> all = h.orderList(s.pid, req.look_person, null, null, 3, req.sort_type);
            rsp.orders = h.page(all, req.last_order, req.count);
            rsp.total = (long) all.size();
            rsp.result = 0;
            return rsp;
        });
        server.on(ProtocolCodes.ORDER_ANALYSIS_TREND, (s, body) -> h.orderTrend(s, h.wire.parseFrom(body, PB_OrderAnalysisTrendReq.class)));
        server.on(ProtocolCodes.RECEIVED_PAYMENT_TREND_ANALYSIS,
                (s, body) -> h.paymentTrend(s, h.wire.parseFrom(body, PB_ReceivedPaymentTrendAnalysisReq.class)));
        server.on(ProtocolCodes.RECEIVED_PAYMENT_CUSTOMER, (s, body) -> h.byCustomer(s, h.wire.parseFrom(body, PB_ReceivedPaymentCustomerReq.class)));
        server.on(ProtocolCodes.RECEIVED_PAYMENT_ORDER, (s, body) -> h.byOrder(s, h.wire.parseFrom(body, PB_ReceivedPaymentOrderReq.class)));
        server.on(ProtocolCodes.CUSTOMER_RECEIVED_PAYMENT_LIST,
                (s, body) -> h.ofCustomer(s, h.wire.parseFrom(body, PB_CustomerReceivedPaymentListReq.class)));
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
            if (req.type == PB_GetCrmPermitReq.PB_Type.ALL && asker != null && asker.admin) {
                // ALL: an administrator's record list gets everyone's, his own first (the CRM analysis reads the first)
                uids = new ArrayList<Long>(uids);
                for (Long pid : store.persons.keySet()) {
                    if (pid != s.pid) {
                        uids.add(pid);
                    }
                }
            }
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
                if (!sees(s.pid, value(o.owner_pid), value(o.create_pid)) || !inScope(s.pid, req.look_person, value(o.owner_pid))) {
                    continue;
                }
                long got = value(o.received_money);
                long last = Math.max(value(o.recent_rp_time), value(o.ordered_time));
                if (got < value(o.price) && now - last > RISK_AGE) {
                    risk++; // whatever the range, as the risk list (81/6) it opens has none
                }
                if (!within(value(o.ordered_time), req.begin_time, req.end_time)) {
                    continue;
                }
                count++;
                total += value(o.price);
                received += got;
                if (got > 0) {
                    paid++;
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

    // ---------------------------------------------------------------- the orders behind the summary (81/5-8)

    /**
     * The orders the summary counts (seen, owner in scope, ordered within the range) of a kind: 1
     * with money received, 2 not fully paid, 3 at risk; sorted as the list asks: sort 0 the highest order sum
     * (kind 2: sum unpaid) first, 1 the lowest; the risk list 0 newest ordered first, 1 the highest sum first.
     */
    private List<PB_Order> orderList(long pid, PB_LookPerson scope, Long begin, Long end, int kind, Integer sort) throws IOException {
        List<PB_Order> list = new ArrayList<PB_Order>();
        long now = System.currentTimeMillis();
        synchronized (store) {
            for (PB_Order o : store.orders.values()) {
                long got = value(o.received_money);
                long last = Math.max(value(o.recent_rp_time), value(o.ordered_time));
                boolean kindOf = kind == 1 ? got > 0 : kind == 2 ? got < value(o.price) : got < value(o.price) && now - last > RISK_AGE;
                if (kindOf && sees(pid, value(o.owner_pid), value(o.create_pid)) && inScope(pid, scope, value(o.owner_pid))
                        && within(value(o.ordered_time), begin, end)) {
                    list.add(wire.parseFrom(o.toByteArray(), PB_Order.class));
                }
            }
        }
        Comparator<PB_Order> newest = (a, b) -> a.ordered_time.equals(b.ordered_time) ? b.order_id.compareTo(a.order_id)
                : b.ordered_time.compareTo(a.ordered_time);
        Comparator<PB_Order> bySum = Comparator.comparingLong(o -> kind == 2 ? value(o.price) - value(o.received_money) : value(o.price));
        boolean lowFirst = kind != 3 && sort != null && sort == 1;
        Collections.sort(list, kind == 3 && (sort == null || sort == 0) ? newest
                : (lowFirst ? bySum : bySum.reversed()).thenComparing(newest));
        return list;
    }

    /** The orders after the last one shown, at most count (none: all). */
    private List<PB_Order> page(List<PB_Order> all, PB_Order last, Integer count) {
        int from = 0;
        for (int i = 0; last != null && last.order_id != null && i < all.size(); i++) {
            from = all.get(i).order_id.equals(last.order_id) ? i + 1 : from;
        }
        int n = count == null || count <= 0 ? all.size() : count;
        return new ArrayList<PB_Order>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + n)));
    }

    /** The months (1-12) from begin to end, the last 12 when no range is given: each month's first moment. */
    private static List<Calendar> months(Long begin, Long end) {
        Calendar to = Calendar.getInstance();
        if (end != null && end > 0) {
            to.setTimeInMillis(end);
        }
        Calendar at = (Calendar) to.clone();
        if (begin != null && begin > 0) {
            at.setTimeInMillis(begin);
        } else {
            at.add(Calendar.MONTH, -11);
        }
        at.set(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        List<Calendar> list = new ArrayList<Calendar>();
        while (!at.after(to) && list.size() < 120) {
            list.add((Calendar) at.clone());
            at.add(Calendar.MONTH, 1);
        }
        return list;
    }

    /** The index of the month the time falls in, or -1. */
    private static int monthOf(List<Calendar> months, long time) {
        for (int i = months.size() - 1; i >= 0; i--) {
            if (time >= months.get(i).getTimeInMillis()) {
                Calendar next = (Calendar) months.get(i).clone();
                next.add(Calendar.MONTH, 1);
                return time < next.getTimeInMillis() ? i : -1;
            }
        }
        return -1;
    }

    /** Per month of the range: the sum of the orders ordered in it and the money received on them. */
    private PB_OrderAnalysisTrendRsp orderTrend(Session s, PB_OrderAnalysisTrendReq req) {
        List<Calendar> months = months(req.begin_time, req.end_time);
        long[] ordered = new long[months.size()];
        long[] received = new long[months.size()];
        synchronized (store) {
            for (PB_Order o : store.orders.values()) {
                int m = monthOf(months, value(o.ordered_time));
                if (m >= 0 && sees(s.pid, value(o.owner_pid), value(o.create_pid)) && inScope(s.pid, req.look_person, value(o.owner_pid))) {
                    ordered[m] += value(o.price);
                    received[m] += value(o.received_money);
                }
            }
        }
        PB_OrderAnalysisTrendRsp rsp = new PB_OrderAnalysisTrendRsp();
        rsp.infos = new ArrayList<PB_OrderTrendInfo>();
        for (int i = 0; i < months.size(); i++) {
            PB_OrderTrendInfo info = new PB_OrderTrendInfo();
            info.month = months.get(i).get(Calendar.MONTH) + 1;
            info.order_money = ordered[i];
            info.order_rp_money = received[i];
            rsp.infos.add(info);
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- the payments behind the summary (82/2, 82/17, 82/21, 82/22)

    /** The payments (refunds when refunds is 1) the summary counts: seen, owned in scope, dated within the range, neither rejected nor cancelled; newest first. */
    private List<PB_ReceivedPayments> counted(long pid, PB_LookPerson scope, Long begin, Long end, Integer refunds) throws IOException {
        List<PB_ReceivedPayments> list = new ArrayList<PB_ReceivedPayments>();
        int kind = refunds == null ? 0 : refunds;
        synchronized (store) {
            for (PB_ReceivedPayments p : store.payments.values()) {
                int status = p.status == null ? 0 : p.status;
                if (status != REJECTED && status != CANCELLED && (p.refunds == null ? 0 : p.refunds) == kind
                        && sees(pid, value(p.owner_pid), value(p.create_pid)) && inScope(pid, scope, value(p.owner_pid))
                        && within(value(p.rp_time), begin, end)) {
                    list.add(0, wire.parseFrom(p.toByteArray(), PB_ReceivedPayments.class));
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(value(b.rp_time), value(a.rp_time)));
        return list;
    }

    private PB_ReceivedPaymentTrendAnalysisRsp paymentTrend(Session s, PB_ReceivedPaymentTrendAnalysisReq req) throws IOException {
        List<Calendar> months = months(req.begin_time, req.end_time);
        long[] times = new long[months.size()];
        long[] money = new long[months.size()];
        for (PB_ReceivedPayments p : counted(s.pid, req.look_person, null, null, 0)) {
            int m = monthOf(months, value(p.rp_time));
            if (m >= 0) {
                times[m]++;
                money[m] += value(p.money);
            }
        }
        PB_ReceivedPaymentTrendAnalysisRsp rsp = new PB_ReceivedPaymentTrendAnalysisRsp();
        rsp.infos = new ArrayList<PB_ReceivedPaymentTrendInfo>();
        for (int i = 0; i < months.size(); i++) {
            PB_ReceivedPaymentTrendInfo info = new PB_ReceivedPaymentTrendInfo();
            info.receive_payments_times = times[i];
            info.receive_payments_money = money[i];
            rsp.infos.add(info);
        }
        rsp.result = 0;
        return rsp;
    }

    /** Per customer: how many payments and their sum, largest sum first, after last_info's customer, at most count. */
    private PB_ReceivedPaymentCustomerRsp byCustomer(Session s, PB_ReceivedPaymentCustomerReq req) throws IOException {
        Map<Long, PB_ReceivedPaymentCustomerInfo> per = new LinkedHashMap<Long, PB_ReceivedPaymentCustomerInfo>();
        for (PB_ReceivedPayments p : counted(s.pid, req.look_person, req.begin_time, req.end_time, req.refunds)) {
            PB_ReceivedPaymentCustomerInfo info = per.get(value(p.customer_id));
            if (info == null) {
                info = new PB_ReceivedPaymentCustomerInfo();
                info.customer_id = value(p.customer_id);
                info.cnt = 0;
                info.total_money = 0L;
                per.put(info.customer_id, info);
            }
            info.cnt++;
            info.total_money += value(p.money);
        }
        List<PB_ReceivedPaymentCustomerInfo> all = new ArrayList<PB_ReceivedPaymentCustomerInfo>(per.values());
        Collections.sort(all, (a, b) -> Long.compare(b.total_money, a.total_money));
        int from = 0;
        for (int i = 0; req.last_info != null && req.last_info.customer_id != null && i < all.size(); i++) {
            from = all.get(i).customer_id.equals(req.last_info.customer_id) ? i + 1 : from;
        }
        int n = req.count == null || req.count <= 0 ? all.size() : req.count;
        PB_ReceivedPaymentCustomerRsp rsp = new PB_ReceivedPaymentCustomerRsp();
        rsp.infos = new ArrayList<PB_ReceivedPaymentCustomerInfo>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + n)));
        rsp.total_count = (long) all.size();
        rsp.result = 0;
        return rsp;
    }

    /** The orders of the counted payments, as stored, the latest paid first, after last_info, at most count. */
    private PB_ReceivedPaymentOrderRsp byOrder(Session s, PB_ReceivedPaymentOrderReq req) throws IOException {
        List<PB_Order> all = new ArrayList<PB_Order>();
        Set<Long> ids = new HashSet<Long>();
        for (PB_ReceivedPayments p : counted(s.pid, req.look_person, req.begin_time, req.end_time, req.refunds)) {
            synchronized (store) {
                PB_Order o = store.orders.get(p.order_id);
                if (o != null && ids.add(o.order_id)) {
                    all.add(wire.parseFrom(o.toByteArray(), PB_Order.class));
                }
            }
        }
        PB_ReceivedPaymentOrderRsp rsp = new PB_ReceivedPaymentOrderRsp();
        rsp.infos = page(all, req.last_info, req.count);
        rsp.total = (long) all.size();
        rsp.result = 0;
        return rsp;
    }

    /** One customer's counted payments, newest first, after last_info, at most count. */
    private PB_CustomerReceivedPaymentListRsp ofCustomer(Session s, PB_CustomerReceivedPaymentListReq req) throws IOException {
        List<PB_ReceivedPayments> all = new ArrayList<PB_ReceivedPayments>();
        for (PB_ReceivedPayments p : counted(s.pid, req.look_person, req.begin_time, req.end_time, req.refunds)) {
            if (p.customer_id != null && p.customer_id.equals(req.customer_id)) {
                all.add(p);
            }
        }
        int from = 0;
        for (int i = 0; req.last_info != null && req.last_info.id != null && i < all.size(); i++) {
            from = all.get(i).id.equals(req.last_info.id) ? i + 1 : from;
        }
        int n = req.count == null || req.count <= 0 ? all.size() : req.count;
        PB_CustomerReceivedPaymentListRsp rsp = new PB_CustomerReceivedPaymentListRsp();
        rsp.infos = new ArrayList<PB_ReceivedPayments>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + n)));
        rsp.total = (long) all.size();
        rsp.result = 0;
        return rsp;
    }
}
