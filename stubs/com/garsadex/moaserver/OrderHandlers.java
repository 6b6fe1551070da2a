// Stand-in for the company server (not part of the app): its CRM order service, server type 81.
// It answers and keeps the company's order setting (numbering and order fields), keeps the approvers
// of orders, payments and refunds (审批设置: one level, or steps each for a range of groups) and answers
// the approval flow that applies to a person from them; a new order goes to its first approver, as an
// approval of the workflow part (客户订单, ApprovalHandlers) under its workflow id whose decision confirms or
// rejects it, or is confirmed at once when none applies. It creates orders (a known customer and at least one product
// required; line amounts computed from price, count and discount; numbered DD, the day and its
// sequence while the setting's numbering is automatic, 0, else by the unused number typed in), lists
// them by owner scope, status, date and sort, reads them by id and by customer, and counts a
// customer's orders and contracts; all from the orders, customers, products and contracts kept in the
// Store. It also keeps edits (81/19: the fields sent), withdrawals of orders awaiting approval or
// rejected (81/21, cancelled, 4), deletions with their reason (81/15; kept aside, listed on 81/18 and restored on 81/20),
// an order's approval ending with its withdrawal or deletion; and answers the customers an order may
// be for (81/11, 81/12: those the person follows, all for an administrator).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_CustmFollowerRecord;
import com.garsadex.pocket.protobuf.order.PB_Contract;
import com.garsadex.pocket.protobuf.order.PB_DelOrder;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerListGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerListGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerSearchReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomerSearchRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_OrderDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderGetDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_OrderGetDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderInfo;
import com.garsadex.pocket.protobuf.order.PB_OrderModifyReq;
import com.garsadex.pocket.protobuf.order.PB_OrderModifyRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderRecoveryReq;
import com.garsadex.pocket.protobuf.order.PB_OrderRecoveryRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderUndoReq;
import com.garsadex.pocket.protobuf.order.PB_OrderUndoRsp;
import com.garsadex.pocket.protobuf.order.PB_LookPerson;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderCountGetByCustReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCountGetByCustRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomProperty;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSetting;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingUpdateReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomSettingUpdateRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderFail;
import com.garsadex.pocket.protobuf.order.PB_OrderGetByCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_OrderGetByCustomerRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailReq;
import com.garsadex.pocket.protobuf.order.PB_OrdersGetDetailRsp;
import com.garsadex.pocket.protobuf.order.PB_ProductInOrder;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetRsp;
import com.garsadex.pocket.protobuf.order.PB_VerifyPerson;
import com.garsadex.pocket.protobuf.order.PB_VerifyPersonGetRsp;
import com.garsadex.pocket.protobuf.order.PB_VerifyPersonSetReq;
import com.garsadex.pocket.protobuf.order.PB_VerifyPersonSetRsp;
import com.garsadex.pocket.protobuf.order.PB_SingleWorkFlow;
import com.garsadex.pocket.protobuf.order.PB_GroupSelectReq;
import com.garsadex.pocket.protobuf.order.PB_GroupSelectRsp;
import com.garsadex.pocket.protobuf.order.PB_GroupSelectInfo;
import com.garsadex.pocket.protobuf.order.PB_GroupSelectGidsInfo;
import com.garsadex.pocket.protobuf.order.PB_WorkFlowDefineGetReq;
import com.garsadex.pocket.protobuf.product.PB_Product;
import com.google.gson.JsonObject;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The order handlers: setting, approval flow, create, list, detail, by customer, count, edit, withdraw, delete, restore, customers. */
final class OrderHandlers {

    /** Order status: 1 awaiting approval, 2 confirmed, 3 rejected (CrmOrderStatusHelper). */
    static final int CONFIRMING = 1;
    static final int CONFIRMED = 2;
    static final int REJECTED = 3;
    static final int CANCELLED = 4;
    /** The look scope's group id meaning the whole company (LookPerson.defaultGroupPerson). */
    static final long ALL_GROUP = 1L;

    private final Store store;
    private final Wire wire = new Wire();
    private volatile PB_OrderCustomSetting setting = new PB_OrderCustomSetting();
    /** Deleted orders by id, with who deleted them, when and why; guarded by the Store. */
    private final Map<Long, PB_DelOrder> deleted = new LinkedHashMap<Long, PB_DelOrder>();

    private OrderHandlers(Store store) {
        this.store = store;
        // The system fields every company starts with, all on: amount, customer, products, order
        // date, owner and remark (ids as CrmOrderBaseEditActivity reads them; data types 1 text,
        // 3 date, 5 money).
        setting.snumber_setting = 0;
        setting.version = 1;
        setting.custom_propertys = new ArrayList<PB_OrderCustomProperty>();
        Object[][] fields = {{1, "订单金额", 5}, {2, "所属客户", 1}, {3, "产品", 1}, {4, "下单日期", 3},
                {5, "负责人", 1}, {57, "备注", 1}};
        int sort = 0;
        for (Object[] f : fields) {
            PB_OrderCustomProperty p = new PB_OrderCustomProperty();
            p.id = (Integer) f[0];
            p.property_name = (String) f[1];
            p.data_type = (Integer) f[2];
            p.is_system = 1;
            p.disable = 1;
            p.off_on = 1;
            p.sort_id = ++sort;
            setting.custom_propertys.add(p);
        }
    }

    static void register(MoaServer server) {
        final OrderHandlers h = new OrderHandlers(server.store);
        server.on(ProtocolCodes.ORDER_CUSTOM_SETTING_GET, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                PB_OrderCustomSettingGetRsp rsp = new PB_OrderCustomSettingGetRsp();
                rsp.result = 0;
                rsp.setting = h.setting;
                return rsp;
            }
        });
        server.on(ProtocolCodes.ORDER_CUSTOM_SETTING_UPDATE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.setSetting(s, h.wire.parseFrom(body, PB_OrderCustomSettingUpdateReq.class));
            }
        });
        server.on(ProtocolCodes.WORK_FLOW_DEFINE_GET, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.workflow(s, h.wire.parseFrom(body, PB_WorkFlowDefineGetReq.class));
            }
        });
        server.on(ProtocolCodes.VERIFY_PERSON_GET, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_VerifyPersonGetRsp rsp = new PB_VerifyPersonGetRsp();
                rsp.result = 0;
                rsp.verify_person = h.verifyPerson();
                return rsp;
            }
        });
        MoaServer.Handler set = new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.setVerifyPerson(s, h.wire.parseFrom(body, PB_VerifyPersonSetReq.class));
            }
        };
        server.on(ProtocolCodes.VERIFY_PERSON_SET, set);
        server.on(ProtocolCodes.VERIFY_PERSON_UPDATE, set);
        server.on(ProtocolCodes.GROUP_SELECT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.groupSelect(h.wire.parseFrom(body, PB_GroupSelectReq.class));
            }
        });
        server.on(ProtocolCodes.ORDER_CREATE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.create(s, h.wire.parseFrom(body, PB_OrderCreateReq.class));
            }
        });
        server.on(ProtocolCodes.ORDER_GET, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.list(s, h.wire.parseFrom(body, PB_OrderGetReq.class));
            }
        });
        server.on(ProtocolCodes.ORDERS_GET_DETAIL, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.detail(s, h.wire.parseFrom(body, PB_OrdersGetDetailReq.class));
            }
        });
        server.on(ProtocolCodes.ORDER_GET_BY_CUSTOMER, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.byCustomer(s, h.wire.parseFrom(body, PB_OrderGetByCustomerReq.class));
            }
        });
        server.on(ProtocolCodes.ORDER_COUNT_GET_BY_CUST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.count(s, h.wire.parseFrom(body, PB_OrderCountGetByCustReq.class));
            }
        });
        server.on(ProtocolCodes.ORDER_MODIFY, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_OrderModifyReq.class)));
        server.on(ProtocolCodes.ORDER_UNDO, (s, body) -> h.undo(s, h.wire.parseFrom(body, PB_OrderUndoReq.class)));
        server.on(ProtocolCodes.ORDER_DELETE, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_OrderDeleteReq.class)));
        server.on(ProtocolCodes.ORDER_GET_DELETE, (s, body) -> h.deletedList(s, h.wire.parseFrom(body, PB_OrderGetDeleteReq.class)));
        server.on(ProtocolCodes.ORDER_RECOVERY, (s, body) -> h.recover(s, h.wire.parseFrom(body, PB_OrderRecoveryReq.class)));
        server.on(ProtocolCodes.ORDER_CUSTOMER_LIST_GET, (s, body) -> h.customers(s, h.wire.parseFrom(body, PB_OrderCustomerListGetReq.class)));
        server.on(ProtocolCodes.ORDER_CUSTOMER_SEARCH, (s, body) -> h.searchCustomers(s, h.wire.parseFrom(body, PB_OrderCustomerSearchReq.class)));
    }

    // ---------------------------------------------------------------- rules

    private PB_Order copy(PB_Order o) throws IOException {
        return wire.parseFrom(o.toByteArray(), PB_Order.class);
    }

    /** An administrator sees every order; others the orders they own, created or must approve. */
    static boolean sees(Store store, long pid, PB_Order o) {
        Store.Person p = store.persons.get(pid);
        return (p != null && p.admin) || o.owner_pid == pid || o.create_pid == pid
                || (o.wf_pid != null && o.wf_pid == pid);
    }

    /** Its owner, its creator and administrators may change or delete an order (its approver only decides). */
    private boolean mayChange(long pid, PB_Order o) {
        Store.Person p = store.persons.get(pid);
        return (p != null && p.admin) || o.owner_pid == pid || o.create_pid == pid;
    }

    /** Whether the person is the approver of an order of the customer (its approval shows the customer). Under the store's lock. */
    static boolean approves(Store store, long pid, long custmid) {
        for (PB_Order o : store.orders.values()) {
            if (o.wf_pid != null && o.wf_pid == pid && o.customer != null && o.customer.custmid != null
                    && o.customer.custmid == custmid) {
                return true;
            }
        }
        return false;
    }

    /** Whether the order's owner is in the look scope (no scope: the asking person). */
    private boolean inScope(long pid, PB_LookPerson scope, PB_Order o) {
        boolean any = false;
        if (scope != null && scope.pids != null && !scope.pids.isEmpty()) {
            any = true;
            if (scope.pids.contains(o.owner_pid)) {
                return true;
            }
        }
        if (scope != null && scope.gids != null && !scope.gids.isEmpty()) {
            any = true;
            for (Long gid : scope.gids) {
                Store.Group g = gid == null ? null : store.groups.get(gid);
                if ((gid != null && gid == ALL_GROUP) || (g != null && g.pids.contains(o.owner_pid))) {
                    return true;
                }
            }
        }
        return !any && o.owner_pid == pid;
    }

    /** price × count × discount / 10000, rounded to the fen (CrmOrderProduct.computeAmount). */
    static long lineAmount(long price, double count, int discount) {
        return BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(count)).multiply(BigDecimal.valueOf(discount))
                .divide(BigDecimal.valueOf(10000L), 0, RoundingMode.HALF_UP).longValue();
    }

    private static PB_OrderFail fail(int index, int result) {
        PB_OrderFail f = new PB_OrderFail();
        f.index = index;
        f.result = result;
        return f;
    }

    // ---------------------------------------------------------------- setting (81/14)

    /**
     * An administrator keeps the setting sent (numbering 0 automatic, 1 typed in; the order
     * fields, a new one given the next id); its version goes up, and the kept setting is answered.
     */
    private Message setSetting(Session s, PB_OrderCustomSettingUpdateReq req) throws IOException {
        PB_OrderCustomSettingUpdateRsp rsp = new PB_OrderCustomSettingUpdateRsp();
        synchronized (store) {
            Store.Person p = store.persons.get(s.pid);
            if (p == null || !p.admin || req.setting == null) {
                rsp.result = p == null || !p.admin ? ErrorCodes.ORDER_NO_PERMISSION_2 : ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            PB_OrderCustomSetting kept = wire.parseFrom(req.setting.toByteArray(), PB_OrderCustomSetting.class);
            kept.snumber_setting = kept.snumber_setting == null ? 0 : kept.snumber_setting;
            kept.custom_propertys = kept.custom_propertys == null ? new ArrayList<PB_OrderCustomProperty>() : kept.custom_propertys;
            int last = 0;
            for (PB_OrderCustomProperty f : kept.custom_propertys) {
                last = Math.max(last, f.id == null ? 0 : f.id);
            }
            for (PB_OrderCustomProperty f : kept.custom_propertys) {
                f.id = f.id == null || f.id <= 0 ? ++last : f.id;
            }
            kept.version = setting.version + 1;
            setting = kept;
            MoaServer.log("order setting set by pid " + s.pid + ": " + kept);
        }
        rsp.result = 0;
        rsp.setting = setting;
        return rsp;
    }

    // ---------------------------------------------------------------- approvers (81/22, 81/23, 81/1, 81/24)

    /** The kept approvers; before any is set: one level, no approvers, refunds as payments. */
    private PB_VerifyPerson verifyPerson() throws IOException {
        synchronized (store) {
            PB_VerifyPerson v = store.verifyPerson == null ? new PB_VerifyPerson()
                    : wire.parseFrom(store.verifyPerson.toByteArray(), PB_VerifyPerson.class);
            v.multi_wf = v.multi_wf == null ? 0 : v.multi_wf;
            v.use_rp = v.use_rp == null ? 1 : v.use_rp;
            if (v.multi_wf == 0) {
                // one level: the one step of each kind (for the whole company) shows its approvers
                v.single_order_wf = oneLevel(v.overify_pids);
                v.single_rp_wf = oneLevel(v.pverify_pids);
                v.single_refund_wf = oneLevel(v.refund_pids);
            }
            return v;
        }
    }

    private static List<PB_SingleWorkFlow> oneLevel(List<Long> pids) {
        List<PB_SingleWorkFlow> flows = new ArrayList<PB_SingleWorkFlow>();
        PB_SingleWorkFlow f = new PB_SingleWorkFlow();
        f.gids = Collections.singletonList(ALL_GROUP);
        f.vpids = pids == null ? new ArrayList<Long>() : new ArrayList<Long>(pids);
        flows.add(f);
        return flows;
    }

    /**
     * An administrator sets the approvers. Orders and payments need approvers (refunds too, unless
     * they follow the payments); every approver must be a person of the company, and each step of
     * several a range of groups.
     */
    private Message setVerifyPerson(Session s, PB_VerifyPersonSetReq req) throws IOException {
        PB_VerifyPersonSetRsp rsp = new PB_VerifyPersonSetRsp();
        synchronized (store) {
            Store.Person p = store.persons.get(s.pid);
            PB_VerifyPerson v = req.verify_person;
            if (p == null || !p.admin) {
                rsp.result = ErrorCodes.ORDER_NO_PERMISSION_2;
                return rsp;
            }
            boolean multi = v != null && v.multi_wf != null && v.multi_wf != 0;
            boolean useRp = v != null && v.use_rp != null && v.use_rp == 1;
            int error = v == null ? ErrorCodes.INVALID_PARAM : 0;
            if (error == 0 && multi) {
                error = Math.min(checkFlows(v.single_order_wf, true), checkFlows(v.single_rp_wf, true));
                error = Math.min(error, useRp ? 0 : checkFlows(v.single_refund_wf, false));
            } else if (error == 0) {
                error = Math.min(checkPids(v.overify_pids), checkPids(v.pverify_pids));
                error = Math.min(error, useRp ? 0 : checkPids(v.refund_pids));
            }
            if (error != 0) {
                MoaServer.log("order approvers refused for pid " + s.pid + ": " + error + " " + v);
                rsp.result = error;
                return rsp;
            }
            PB_VerifyPerson kept = wire.parseFrom(v.toByteArray(), PB_VerifyPerson.class);
            store.verifyPerson = kept;
            MoaServer.log("order approvers set by pid " + s.pid + ": " + kept);
        }
        rsp.result = 0;
        return rsp;
    }

    /** 0, or why the steps cannot be kept (each needs approvers, and a range where asked). */
    private int checkFlows(List<PB_SingleWorkFlow> flows, boolean range) {
        if (flows == null || flows.isEmpty()) {
            return ErrorCodes.ORDER_NO_VERIFY_PERSONS;
        }
        for (PB_SingleWorkFlow f : flows) {
            int error = checkPids(f.vpids);
            if (error != 0 || (range && (f.gids == null || f.gids.isEmpty()))) {
                return error != 0 ? error : ErrorCodes.INVALID_PARAM;
            }
        }
        return 0;
    }

    private int checkPids(List<Long> pids) {
        if (pids == null || pids.isEmpty()) {
            return ErrorCodes.ORDER_NO_VERIFY_PERSONS;
        }
        for (Long pid : pids) {
            if (pid == null || !store.persons.containsKey(pid)) {
                return ErrorCodes.INVALID_PARAM;
            }
        }
        return 0;
    }

    /**
     * The approvers of a kind (1 orders, 2 payments, 3 refunds) that apply to the person: one
     * level, the kind's approvers; with steps, those of the first step whose range holds the
     * person (the whole company, or a group of the person or above the person's group). Called
     * under the store's lock.
     */
    static List<Long> approvers(Store store, int type, long pid) {
        PB_VerifyPerson v = store.verifyPerson;
        List<Long> none = new ArrayList<Long>();
        if (v == null) {
            return none;
        }
        boolean useRp = v.use_rp != null && v.use_rp == 1;
        int kind = type == 3 && useRp ? 2 : type;
        if (v.multi_wf == null || v.multi_wf == 0) {
            List<Long> pids = kind == 1 ? v.overify_pids : kind == 2 ? v.pverify_pids : v.refund_pids;
            return pids == null ? none : new ArrayList<Long>(pids);
        }
        List<PB_SingleWorkFlow> flows = kind == 1 ? v.single_order_wf : kind == 2 ? v.single_rp_wf : v.single_refund_wf;
        for (int i = 0; flows != null && i < flows.size(); i++) {
            PB_SingleWorkFlow f = flows.get(i);
            boolean applies = kind == 3 || f.gids == null || f.gids.isEmpty();
            for (int j = 0; !applies && j < f.gids.size(); j++) {
                applies = inGroup(store, f.gids.get(j), pid);
            }
            if (applies && f.vpids != null) {
                return new ArrayList<Long>(f.vpids);
            }
        }
        return none;
    }

    /** Whether the person is in the group or one of its sub groups (group 1: the whole company). */
    private static boolean inGroup(Store store, Long gid, long pid) {
        if (gid == null) {
            return false;
        }
        if (gid == ALL_GROUP) {
            return true;
        }
        for (Store.Group g : store.groups.values()) {
            if (g.pids.contains(pid)) {
                for (long id = g.gid, depth = 0; id != 0 && depth < 32; depth++) {
                    if (id == gid) {
                        return true;
                    }
                    Store.Group parent = store.groups.get(id);
                    id = parent == null ? 0 : parent.parent;
                }
            }
        }
        return false;
    }

    /** For each kind, the approvers that apply to the person asked about (none: the asker). */
    private Message workflow(Session s, PB_WorkFlowDefineGetReq req) {
        PB_WorkFlowDefineGetRsp rsp = new PB_WorkFlowDefineGetRsp();
        long pid = req.pid == null || req.pid <= 0 ? s.pid : req.pid;
        rsp.datas = new ArrayList<PB_WorkFlowDefineGetRsp.PB_WfData>();
        synchronized (store) {
            for (int type = 1; type <= 3; type++) {
                if (req.type != null && !req.type.isEmpty() && !req.type.contains(type)) {
                    continue;
                }
                List<Long> vpids = approvers(store, type, pid);
                if (!vpids.isEmpty()) {
                    PB_WorkFlowDefineGetRsp.PB_WfData d = new PB_WorkFlowDefineGetRsp.PB_WfData();
                    d.type = type;
                    d.vpids = vpids;
                    d.define_id = (long) type;
                    rsp.datas.add(d);
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** For each kind asked, the groups the steps' ranges already hold (status 2: chosen). */
    private Message groupSelect(PB_GroupSelectReq req) {
        PB_GroupSelectRsp rsp = new PB_GroupSelectRsp();
        rsp.infos = new ArrayList<PB_GroupSelectInfo>();
        synchronized (store) {
            PB_VerifyPerson v = store.verifyPerson;
            boolean multi = v != null && v.multi_wf != null && v.multi_wf != 0;
            for (int i = 0; req.types != null && i < req.types.size(); i++) {
                Integer type = req.types.get(i);
                PB_GroupSelectInfo info = new PB_GroupSelectInfo();
                info.type = type;
                info.gidsinfo = new ArrayList<PB_GroupSelectGidsInfo>();
                List<PB_SingleWorkFlow> flows = !multi || type == null ? null
                        : type == 1 ? v.single_order_wf : type == 2 ? v.single_rp_wf : v.single_refund_wf;
                for (int j = 0; flows != null && j < flows.size(); j++) {
                    for (int k = 0; flows.get(j).gids != null && k < flows.get(j).gids.size(); k++) {
                        Long gid = flows.get(j).gids.get(k);
                        Store.Group g = gid == null ? null : store.groups.get(gid);
                        PB_GroupSelectGidsInfo gi = new PB_GroupSelectGidsInfo();
                        gi.gid = gid;
                        gi.status = 2;
                        gi.parent_gid = g == null ? 0L : g.parent;
                        info.gidsinfo.add(gi);
                    }
                }
                rsp.infos.add(info);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- create (81/10)

    /**
     * Each order needs a known customer, a sum of 0 or more, and at least one product: a product
     * of the catalogue (existing, count above 0) or a described one. A catalogue line takes the
     * product's name and its amount is price × count × discount / 10000. The owner defaults to the
     * creator and must be a person of the company; an order number, needed while numbers are typed
     * in, must be unused.
     * It goes to the first approver of orders that applies to its creator; with none it is
     * confirmed at once.
     */
    private Message create(Session s, PB_OrderCreateReq req) throws IOException {
        PB_OrderCreateRsp rsp = new PB_OrderCreateRsp();
        List<PB_Order> created = new ArrayList<PB_Order>();
        List<PB_OrderFail> fails = new ArrayList<PB_OrderFail>();
        synchronized (store) {
            for (int i = 0; req.orders != null && i < req.orders.size(); i++) {
                PB_Order in = req.orders.get(i);
                int error = check(s, in);
                if (error != 0) {
                    fails.add(fail(i, error));
                    continue;
                }
                PB_Order o = copy(in);
                long now = System.currentTimeMillis();
                o.order_id = store.newId();
                o.version = 1L;
                o.create_pid = s.pid;
                o.create_time = now;
                o.owner_pid = in.owner_pid == null || in.owner_pid <= 0 ? s.pid : in.owner_pid;
                o.ordered_time = in.ordered_time == null || in.ordered_time <= 0 ? now : in.ordered_time;
                List<Long> approvers = approvers(store, 1, s.pid);
                if (approvers.isEmpty()) {
                    o.status = CONFIRMED;
                    o.confirmed_time = now;
                } else {
                    o.status = CONFIRMING;
                    o.workflow_id = store.newId();
                    o.wf_pid = approvers.get(0);
                }
                if (setting.snumber_setting == null || setting.snumber_setting == 0) {
                    o.snumber = nextNumber(now);
                }
                o.received_money = 0L;
                o.customer = wire.parseFrom(store.customers.get(in.customer.custmid).toByteArray(), PB_Customer.class);
                for (PB_ProductInOrder line : o.product) {
                    PB_Product p = line.product_id == null ? null : store.crmProducts.get(line.product_id);
                    if (p != null) {
                        double count = line.new_sell_count != null ? line.new_sell_count : line.sell_count;
                        long price = line.price != null ? line.price : p.price;
                        int discount = line.discount != null ? line.discount : 10000;
                        line.product_name = p.pdname;
                        line.version = (long) p.version;
                        line.price = price;
                        line.discount = discount;
                        line.new_sell_count = count;
                        line.sell_count = (long) count;
                        line.sell_money = lineAmount(price, count, discount);
                    }
                }
                store.orders.put(o.order_id, o);
                if (o.status == CONFIRMING) {
                    ApprovalHandlers.startRecord(store, o.workflow_id, ApprovalHandlers.NEW_ORDER, "客户订单",
                            o.customer.name, s.pid, o.wf_pid, "orderId", o.order_id, details(store, o));
                }
                MoaServer.log("order " + o.order_id + " for customer " + in.customer.custmid + " created by pid " + s.pid);
                created.add(copy(o));
            }
        }
        rsp.result = fails.isEmpty() ? 0 : fails.get(0).result;
        rsp.orders = created;
        rsp.fails = fails;
        return rsp;
    }

    /** The order's details as the approve screen reads them (CrmOrderInfo). Under the store's lock. */
    static JsonObject details(Store store, PB_Order o) {
        Store.Person owner = store.persons.get(o.owner_pid);
        JsonObject details = new JsonObject();
        details.addProperty("orderId", o.order_id);
        details.addProperty("orderDate", o.ordered_time);
        details.addProperty("orderNo", o.snumber);
        details.addProperty("customerId", o.customer.custmid);
        details.addProperty("money", o.price);
        details.addProperty("owner", o.owner_pid);
        details.addProperty("ownerName", owner == null ? "" : owner.name);
        return details;
    }

    /**
     * The approver's decision on an order awaiting approval: approved, it is confirmed; rejected, it
     * is rejected (the approval keeps the opinion) and waits for its creator (wf_pid) to edit or
     * withdraw it, as the order screen offers to him. Its version rises.
     */
    static void decided(Store store, long orderId, long workflowId, boolean pass) {
        synchronized (store) {
            PB_Order o = store.orders.get(orderId);
            if (o == null || o.status != CONFIRMING || o.workflow_id == null || o.workflow_id != workflowId) {
                return;
            }
            o.status = pass ? CONFIRMED : REJECTED;
            o.confirmed_time = pass ? Long.valueOf(System.currentTimeMillis()) : null;
            o.wf_pid = pass ? o.wf_pid : o.create_pid;
            o.version = o.version == null ? 1L : o.version + 1;
            MoaServer.log("order " + orderId + (pass ? " confirmed" : " rejected"));
        }
    }

    /** The next automatic order number: DD, the day (yyyyMMdd) and the day's sequence from 001. Under the store's lock. */
    private String nextNumber(long now) {
        String day = "DD" + new SimpleDateFormat("yyyyMMdd").format(new Date(now));
        int n = 1;
        for (PB_Order o : store.orders.values()) {
            n += o.snumber != null && o.snumber.startsWith(day) ? 1 : 0;
        }
        return day + String.format("%03d", n);
    }

    /** 0, or why the order cannot be created. */
    private int check(Session s, PB_Order in) {
        if (in.customer == null || in.customer.custmid == null || in.customer.custmid <= 0
                || in.product == null || in.product.isEmpty() || in.price == null || in.price < 0) {
            return ErrorCodes.INVALID_PARAM;
        }
        if (!store.customers.containsKey(in.customer.custmid)) {
            return ErrorCodes.CUSTM_IS_DEL;
        }
        for (PB_ProductInOrder line : in.product) {
            if (line.product_id != null && line.product_id > 0) {
                if (!store.crmProducts.containsKey(line.product_id)) {
                    return ErrorCodes.PRODUCT_NOT_EXISTS;
                }
                double count = line.new_sell_count != null ? line.new_sell_count
                        : line.sell_count != null ? line.sell_count : 0;
                if (count <= 0 || (line.discount != null && line.discount < 0)) {
                    return ErrorCodes.INVALID_PARAM;
                }
            } else if (line.desc == null || line.desc.trim().isEmpty()) {
                return ErrorCodes.INVALID_PARAM;
            }
        }
        if (in.owner_pid != null && in.owner_pid > 0 && !store.persons.containsKey(in.owner_pid)) {
            return ErrorCodes.INVALID_PARAM;
        }
        boolean typed = in.snumber != null && !in.snumber.trim().isEmpty();
        if (!typed && setting.snumber_setting != 0) {
            return ErrorCodes.INVALID_PARAM;
        }
        if (typed) {
            for (PB_Order o : store.orders.values()) {
                if (in.snumber.trim().equals(o.snumber)) {
                    return ErrorCodes.ORDER_ID_EXISTED;
                }
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- list (81/16)

    /**
     * The orders the person sees whose owner is in the look scope, of the statuses (none or 0:
     * all), ordered in [begin_time, end_time], sorted newest first (sort_type 1: largest sum
     * first), after last_order, at most count. Local ids no longer stored come back in del_orders.
     */
    private Message list(Session s, PB_OrderGetReq req) throws IOException {
        PB_OrderGetRsp rsp = new PB_OrderGetRsp();
        List<PB_Order> matching = new ArrayList<PB_Order>();
        List<Long> dels = new ArrayList<Long>();
        boolean allStatus = req.status == null || req.status.isEmpty() || req.status.contains(0);
        synchronized (store) {
            for (PB_Order o : store.orders.values()) {
                if (sees(store, s.pid, o) && inScope(s.pid, req.look_person, o)
                        && (allStatus || req.status.contains(o.status))
                        && (req.begin_time == null || req.begin_time <= 0 || o.ordered_time >= req.begin_time)
                        && (req.end_time == null || req.end_time <= 0 || o.ordered_time <= req.end_time)) {
                    matching.add(o);
                }
            }
            if (req.local_orders != null) {
                for (PB_Order local : req.local_orders) {
                    if (local.order_id != null && !store.orders.containsKey(local.order_id)) {
                        dels.add(local.order_id);
                    }
                }
            }
            final boolean bySum = req.sort_type != null && req.sort_type == 1;
            Collections.sort(matching, new Comparator<PB_Order>() {
                public int compare(PB_Order a, PB_Order b) {
                    int c = bySum ? b.price.compareTo(a.price) : b.create_time.compareTo(a.create_time);
                    return c != 0 ? c : b.order_id.compareTo(a.order_id);
                }
            });
            int from = 0;
            if (req.last_order != null && req.last_order.order_id != null) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).order_id.equals(req.last_order.order_id)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_Order> page = new ArrayList<PB_Order>();
            for (int i = from; i < matching.size() && i < from + count; i++) {
                page.add(copy(matching.get(i)));
            }
            rsp.orders = page;
        }
        rsp.result = 0;
        rsp.del_orders = dels;
        return rsp;
    }

    // ---------------------------------------------------------------- detail (81/2)

    /** Each asked order the person sees; others are fails (ORDER_NOT_EXISTS) by index. */
    private Message detail(Session s, PB_OrdersGetDetailReq req) throws IOException {
        PB_OrdersGetDetailRsp rsp = new PB_OrdersGetDetailRsp();
        List<PB_Order> orders = new ArrayList<PB_Order>();
        List<PB_OrderFail> fails = new ArrayList<PB_OrderFail>();
        synchronized (store) {
            for (int i = 0; req.local_orders != null && i < req.local_orders.size(); i++) {
                Long id = req.local_orders.get(i).order_id;
                PB_Order o = id == null ? null : store.orders.get(id);
                if (o == null) {
                    fails.add(fail(i, ErrorCodes.ORDER_NOT_EXISTS));
                } else if (!sees(store, s.pid, o)) {
                    fails.add(fail(i, ErrorCodes.ORDER_NO_PERMISSION_1));
                } else {
                    orders.add(copy(o));
                }
            }
        }
        rsp.result = 0;
        rsp.orders = orders;
        rsp.fails = fails;
        return rsp;
    }

    // ---------------------------------------------------------------- by customer (81/17), count (81/9)

    /** The customer's orders the person sees (findall 1: all of them), of the statuses, newest first, after last_oid. */
    private Message byCustomer(Session s, PB_OrderGetByCustomerReq req) throws IOException {
        PB_OrderGetByCustomerRsp rsp = new PB_OrderGetByCustomerRsp();
        List<PB_Order> matching = new ArrayList<PB_Order>();
        boolean all = req.findall != null && req.findall == 1;
        boolean allStatus = req.status == null || req.status.isEmpty() || req.status.contains(0);
        synchronized (store) {
            for (PB_Order o : store.orders.values()) {
                if (o.customer != null && o.customer.custmid != null && o.customer.custmid.equals(req.customer_id)
                        && (all || sees(store, s.pid, o)) && (allStatus || req.status.contains(o.status))) {
                    matching.add(0, o);
                }
            }
            int from = 0;
            if (req.last_oid != null && req.last_oid > 0) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).order_id.equals(req.last_oid)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_Order> page = new ArrayList<PB_Order>();
            for (int i = from; i < matching.size() && i < from + count; i++) {
                page.add(copy(matching.get(i)));
            }
            rsp.orders = page;
            rsp.total = (long) matching.size();
        }
        rsp.result = 0;
        return rsp;
    }

    private Message count(Session s, PB_OrderCountGetByCustReq req) {
        PB_OrderCountGetByCustRsp rsp = new PB_OrderCountGetByCustRsp();
        long orders = 0;
        long contracts = 0;
        synchronized (store) {
            for (PB_Order o : store.orders.values()) {
                if (o.customer != null && o.customer.custmid != null && o.customer.custmid.equals(req.cid) && sees(store, s.pid, o)) {
                    orders++;
                }
            }
            for (PB_Contract c : store.contracts.values()) {
                if (c.customer != null && c.customer.custmid != null && c.customer.custmid.equals(req.cid)) {
                    contracts++;
                }
            }
        }
        rsp.result = 0;
        rsp.order_cnt = orders;
        rsp.contract_cnt = contracts;
        return rsp;
    }

    // ---------------------------------------------------------------- edit (81/19), withdraw (81/21)

    /**
     * Each edited order the person may change takes the fields marked as sent (number, sum, owner,
     * order date, products; a number typed in must be unused); its version rises. A missing order
     * fails ORDER_NOT_EXISTS, one of others ORDER_NO_PERMISSION_1, a withdrawn one ORDER_CANCELLED.
     */
    private Message modify(Session s, PB_OrderModifyReq req) throws IOException {
        PB_OrderModifyRsp rsp = new PB_OrderModifyRsp();
        List<PB_Order> changed = new ArrayList<PB_Order>();
        List<PB_OrderFail> fails = new ArrayList<PB_OrderFail>();
        synchronized (store) {
            for (int i = 0; req.orderinfo != null && i < req.orderinfo.size(); i++) {
                PB_OrderInfo info = req.orderinfo.get(i);
                PB_Order in = info.order;
                PB_Order o = in == null || in.order_id == null ? null : store.orders.get(in.order_id);
                int error = o == null ? ErrorCodes.ORDER_NOT_EXISTS : !mayChange(s.pid, o) ? ErrorCodes.ORDER_NO_PERMISSION_1
                        : o.status == CANCELLED ? ErrorCodes.ORDER_CANCELLED : 0;
                if (error == 0 && on(info.price) && (in.price == null || in.price < 0)) {
                    error = ErrorCodes.INVALID_PARAM;
                } else if (error == 0 && on(info.owner_pid) && (in.owner_pid == null || !store.persons.containsKey(in.owner_pid))) {
                    error = ErrorCodes.INVALID_PARAM;
                } else if (error == 0 && on(info.snumber)) {
                    String number = in.snumber == null ? "" : in.snumber.trim();
                    for (PB_Order other : store.orders.values()) {
                        error = other != o && number.equals(other.snumber) ? ErrorCodes.ORDER_ID_EXISTED : error;
                    }
                    error = error == 0 && number.isEmpty() && setting.snumber_setting != 0 ? ErrorCodes.INVALID_PARAM : error;
                }
                if (error != 0) {
                    fails.add(fail(i, error));
                    continue;
                }
                if (on(info.snumber)) {
                    o.snumber = in.snumber.trim();
                }
                if (on(info.price)) {
                    o.price = in.price;
                }
                if (on(info.owner_pid)) {
                    o.owner_pid = in.owner_pid;
                }
                if (on(info.ordered_time) && in.ordered_time != null && in.ordered_time > 0) {
                    o.ordered_time = in.ordered_time;
                }
                if (on(info.product) && in.product != null && !in.product.isEmpty()) {
                    o.product = copy(in).product;
                }
                o.version = o.version == null ? 1L : o.version + 1;
                MoaServer.log("order " + o.order_id + " edited by pid " + s.pid);
                changed.add(copy(o));
            }
        }
        rsp.result = fails.isEmpty() ? 0 : fails.get(0).result;
        rsp.orders = changed;
        rsp.fails = fails;
        return rsp;
    }

    private static boolean on(Boolean flag) {
        return flag != null && flag;
    }

    /**
     * An order awaiting approval (1, 5) or rejected (3) is withdrawn (cancelled, 4) by whoever may
     * change it (the order screen's 撤销); an approval it awaited ends. A confirmed one cannot be.
     */
    private Message undo(Session s, PB_OrderUndoReq req) throws IOException {
        PB_OrderUndoRsp rsp = new PB_OrderUndoRsp();
        List<PB_Order> changed = new ArrayList<PB_Order>();
        List<PB_OrderFail> fails = new ArrayList<PB_OrderFail>();
        synchronized (store) {
            for (int i = 0; req.orders != null && i < req.orders.size(); i++) {
                Long id = req.orders.get(i).order_id;
                PB_Order o = id == null ? null : store.orders.get(id);
                int error = o == null ? ErrorCodes.ORDER_NOT_EXISTS : !mayChange(s.pid, o) ? ErrorCodes.ORDER_NO_PERMISSION_1
                        : o.status != CONFIRMING && o.status != REJECTED && o.status != 5 ? ErrorCodes.ORDER_BP_UNDO_1 : 0;
                if (error != 0) {
                    fails.add(fail(i, error));
                    continue;
                }
                if (o.status == CONFIRMING) {
                    ApprovalHandlers.recordDeleted(store, o.workflow_id, s.pid, true);
                }
                o.status = CANCELLED;
                o.version = o.version == null ? 1L : o.version + 1;
                MoaServer.log("order " + id + " withdrawn by pid " + s.pid);
                changed.add(copy(o));
            }
        }
        rsp.result = fails.isEmpty() ? 0 : fails.get(0).result;
        rsp.orders = changed;
        rsp.fails = fails;
        return rsp;
    }

    // ---------------------------------------------------------------- delete (81/15), deleted (81/18), restore (81/20)

    /**
     * Each order the person may change leaves the orders, kept aside with who deleted it, when and
     * why; an approval it awaited ends. Others fail by index.
     */
    private Message delete(Session s, PB_OrderDeleteReq req) throws IOException {
        PB_OrderDeleteRsp rsp = new PB_OrderDeleteRsp();
        List<PB_OrderFail> fails = new ArrayList<PB_OrderFail>();
        synchronized (store) {
            for (int i = 0; req.del_orders != null && i < req.del_orders.size(); i++) {
                PB_DelOrder in = req.del_orders.get(i);
                Long id = in.order == null ? null : in.order.order_id;
                PB_Order o = id == null ? null : store.orders.get(id);
                int error = o == null ? (id != null && deleted.containsKey(id) ? ErrorCodes.ORDER_DELETED : ErrorCodes.ORDER_NOT_EXISTS)
                        : mayChange(s.pid, o) ? 0 : ErrorCodes.ORDER_NO_PERMISSION_1;
                if (error != 0) {
                    fails.add(fail(i, error));
                    continue;
                }
                store.orders.remove(id);
                PB_DelOrder d = new PB_DelOrder();
                d.order = o;
                d.pid = s.pid;
                d.del_time = System.currentTimeMillis();
                d.reason = in.reason;
                deleted.put(id, d);
                if (o.status == CONFIRMING) {
                    ApprovalHandlers.recordDeleted(store, o.workflow_id, s.pid, true);
                }
                MoaServer.log("order " + id + " deleted by pid " + s.pid + ": " + in.reason);
            }
        }
        rsp.result = 0;
        rsp.fails = fails;
        return rsp;
    }

    /** The deleted orders the person sees, last deleted first, deleted before last_del_time, at most count; total_cnt counts them all. */
    private Message deletedList(Session s, PB_OrderGetDeleteReq req) throws IOException {
        PB_OrderGetDeleteRsp rsp = new PB_OrderGetDeleteRsp();
        List<PB_DelOrder> seen = new ArrayList<PB_DelOrder>();
        synchronized (store) {
            for (PB_DelOrder d : deleted.values()) {
                if (sees(store, s.pid, d.order)) {
                    seen.add(0, d);
                }
            }
            int count = req.count == null || req.count <= 0 ? seen.size() : req.count;
            List<PB_DelOrder> page = new ArrayList<PB_DelOrder>();
            for (PB_DelOrder d : seen) {
                if (page.size() < count && (req.last_del_time == null || req.last_del_time <= 0 || d.del_time < req.last_del_time)) {
                    page.add(wire.parseFrom(d.toByteArray(), PB_DelOrder.class));
                }
            }
            rsp.del_orders = page;
            rsp.total_cnt = (long) seen.size();
        }
        rsp.result = 0;
        return rsp;
    }

    /** Each deleted order the person sees comes back as it was (an approval it awaited waits again); its version rises. */
    private Message recover(Session s, PB_OrderRecoveryReq req) {
        PB_OrderRecoveryRsp rsp = new PB_OrderRecoveryRsp();
        List<PB_OrderFail> fails = new ArrayList<PB_OrderFail>();
        synchronized (store) {
            for (int i = 0; req.order_id != null && i < req.order_id.size(); i++) {
                Long id = req.order_id.get(i);
                PB_DelOrder d = id == null ? null : deleted.get(id);
                if (d == null || !mayChange(s.pid, d.order)) {
                    fails.add(fail(i, d == null ? ErrorCodes.ORDER_NOT_EXISTS : ErrorCodes.ORDER_NO_PERMISSION_1));
                    continue;
                }
                deleted.remove(id);
                PB_Order o = d.order;
                o.version = o.version == null ? 1L : o.version + 1;
                store.orders.put(id, o);
                if (o.status == CONFIRMING) {
                    ApprovalHandlers.recordDeleted(store, o.workflow_id, s.pid, false);
                }
                MoaServer.log("order " + id + " restored by pid " + s.pid);
            }
        }
        rsp.result = 0;
        rsp.fails = fails;
        return rsp;
    }

    // ---------------------------------------------------------------- customers for an order (81/11, 81/12)

    /** The customers the person may make an order for (those he follows, every one for an administrator), not pooled, not deleted, whose name holds the key. Under the store's lock. */
    private List<PB_Customer> orderCustomers(long pid, String key) {
        Store.Person p = store.persons.get(pid);
        List<PB_Customer> list = new ArrayList<PB_Customer>();
        for (PB_Customer c : store.customers.values()) {
            boolean follows = false;
            for (int i = 0; c.followers != null && i < c.followers.size(); i++) {
                PB_CustmFollowerRecord f = c.followers.get(i);
                follows |= f.pid != null && f.pid == pid;
            }
            if ((follows || (p != null && p.admin)) && (c.psid == null || c.psid == 0) && (c.status == null || c.status == 0)
                    && (key == null || (c.name != null && c.name.contains(key.trim())))) {
                list.add(0, c);
            }
        }
        return list;
    }

    private Message customers(Session s, PB_OrderCustomerListGetReq req) throws IOException {
        PB_OrderCustomerListGetRsp rsp = new PB_OrderCustomerListGetRsp();
        synchronized (store) {
            List<PB_Customer> all = orderCustomers(s.pid, null);
            int from = req.from == null || req.from < 0 ? 0 : req.from;
            int size = req.size == null || req.size <= 0 ? all.size() : req.size;
            rsp.custms = new ArrayList<PB_Customer>();
            for (int i = from; i < all.size() && i < from + size; i++) {
                rsp.custms.add(wire.parseFrom(all.get(i).toByteArray(), PB_Customer.class));
            }
            rsp.total = all.size();
            rsp.ended = from + size >= all.size() ? 1 : 0;
        }
        rsp.result = 0;
        return rsp;
    }

    private Message searchCustomers(Session s, PB_OrderCustomerSearchReq req) throws IOException {
        PB_OrderCustomerSearchRsp rsp = new PB_OrderCustomerSearchRsp();
        if (req.key == null || req.key.trim().isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            List<PB_Customer> all = orderCustomers(s.pid, req.key);
            int from = req.from == null || req.from < 0 ? 0 : req.from;
            int size = req.size == null || req.size <= 0 ? all.size() : req.size;
            rsp.custms = new ArrayList<PB_Customer>();
            for (int i = from; i < all.size() && i < from + size; i++) {
                rsp.custms.add(wire.parseFrom(all.get(i).toByteArray(), PB_Customer.class));
            }
            rsp.total = all.size();
            rsp.ended = from + size >= all.size() ? 1 : 0;
        }
        rsp.result = 0;
        return rsp;
    }
}
