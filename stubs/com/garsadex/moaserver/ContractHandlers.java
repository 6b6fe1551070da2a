// Stand-in for the company server (not part of the app): its contract service, server type 83.
// It creates contracts (a title, and a stored order of a known customer required), lists them by owner or for the
// whole company, answers details and a customer's contracts, all from the contracts kept in the Store.
// The contract fields the company uses (83/3) are the server's default fields, answered by version.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.order.PB_Contract;
import com.garsadex.pocket.protobuf.order.PB_ContractByCustReq;
import com.garsadex.pocket.protobuf.order.PB_ContractByCustRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractCreateReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomProperty;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetReq;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomSettingGetRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetDeatilReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetDeatilRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractGetListReq;
import com.garsadex.pocket.protobuf.order.PB_ContractGetListRsp;
import com.garsadex.pocket.protobuf.order.PB_ContractIdVer;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_Result;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The contract handlers: create, list, detail, by customer. */
final class ContractHandlers {

    /** The fields' version: the default fields never change here. */
    private static final int FIELDS_VERSION = 1;
    /** The server's default contract fields (all built in and switched on): id and name. */
    private static final int[] FIELD_IDS = {1, 2, 3, 4, 51, 52};
    private static final String[] FIELD_NAMES = {"合同标题", "合同编号", "开始时间", "结束时间", "备注", "附件"};

    private final Store store;
    private final Wire wire = new Wire();

    private ContractHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final ContractHandlers h = new ContractHandlers(server.store);
        server.on(ProtocolCodes.CONTRACT_CREATE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.create(s, h.wire.parseFrom(body, PB_ContractCreateReq.class));
            }
        });
        server.on(ProtocolCodes.CONTRACT_GET_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.list(s, h.wire.parseFrom(body, PB_ContractGetListReq.class));
            }
        });
        server.on(ProtocolCodes.CONTRACT_GET_DETAIL, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.detail(s, h.wire.parseFrom(body, PB_ContractGetDeatilReq.class));
            }
        });
        server.on(ProtocolCodes.CONTRACT_BY_CUSTOMER, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.byCustomer(s, h.wire.parseFrom(body, PB_ContractByCustReq.class));
            }
        });
        server.on(ProtocolCodes.CONTRACT_CUSTOM_SETTING_GET, (s, body) -> h.fields(h.wire.parseFrom(body, PB_ContractCustomSettingGetReq.class)));
    }

    // ---------------------------------------------------------------- rules

    private PB_Contract copy(PB_Contract c) throws IOException {
        return wire.parseFrom(c.toByteArray(), PB_Contract.class);
    }

    /** Its owner and its creator see a contract; an administrator sees every contract. */
    private boolean sees(long pid, PB_Contract c) {
        Store.Person p = store.persons.get(pid);
        return pid == c.owner_pid || pid == c.create_pid || (p != null && p.admin);
    }

    /** Whether the order is stored and is the customer's (OrderHandlers keeps the orders). */
    private boolean orderOf(long orderId, long custmid) {
        PB_Order o = store.orders.get(orderId);
        return o != null && o.customer != null && o.customer.custmid != null && o.customer.custmid == custmid;
    }

    private static PB_Result fail(int code, Long id) {
        PB_Result r = new PB_Result();
        r.result = code;
        r.fail = id;
        return r;
    }

    private static long time(Long t) {
        return t == null ? 0 : t;
    }

    // ---------------------------------------------------------------- create (83/2)

    /**
     * Each contract needs a title, a customer the server knows and a stored order of that customer,
     * and an owner who is a person of the company; otherwise nothing is stored and the answer
     * carries the first failure. A new contract gets an id, version 1, its creator and times;
     * without an owner its creator owns it.
     */
    private Message create(Session s, PB_ContractCreateReq req) throws IOException {
        PB_ContractCreateRsp rsp = new PB_ContractCreateRsp();
        if (req.contracts == null || req.contracts.isEmpty()) {
            rsp.result = ErrorCodes.RPCT_PARAM_ERROR;
            return rsp;
        }
        synchronized (store) {
            for (PB_Contract in : req.contracts) {
                int code = 0;
                if (in.title == null || in.title.trim().isEmpty() || in.order_id == null || in.order_id <= 0
                        || in.customer == null || in.customer.custmid == null) {
                    code = ErrorCodes.RPCT_PARAM_ERROR;
                } else if (!store.customers.containsKey(in.customer.custmid)) {
                    code = ErrorCodes.CUSTM_IS_DEL;
                } else if (!orderOf(in.order_id, in.customer.custmid)) {
                    code = ErrorCodes.ORDER_NOT_EXISTS;
                } else if (in.owner_pid != null && in.owner_pid > 0 && !store.persons.containsKey(in.owner_pid)) {
                    code = ErrorCodes.RPCT_CONTRACT_OWNER_ERROR;
                }
                if (code != 0) {
                    MoaServer.log("contract refused for pid " + s.pid + ": " + code);
                    rsp.result = code;
                    rsp.fail_result = Collections.singletonList(fail(code, in.id));
                    return rsp;
                }
            }
            long now = System.currentTimeMillis();
            List<PB_Contract> created = new ArrayList<PB_Contract>();
            for (PB_Contract in : req.contracts) {
                PB_Contract c = copy(in);
                c.id = store.newId();
                c.version = 1L;
                c.title = in.title.trim();
                c.customer = new PB_Customer();
                c.customer.custmid = in.customer.custmid;
                c.owner_pid = in.owner_pid != null && in.owner_pid > 0 ? in.owner_pid : s.pid;
                c.create_pid = s.pid;
                c.create_time = now;
                c.modify_pid = s.pid;
                c.modify_time = now;
                c.status = in.status == null ? 0 : in.status;
                store.contracts.put(c.id, c);
                PB_Order o = store.orders.get(c.order_id);
                List<PB_Contract> ofOrder = o.contract == null ? new ArrayList<PB_Contract>() : new ArrayList<PB_Contract>(o.contract);
                ofOrder.add(copy(c));
                o.contract = ofOrder; // the order lists its contracts (its detail screen counts them)
                o.version = o.version == null ? 1L : o.version + 1;
                MoaServer.log("contract " + c.id + " \"" + c.title + "\" for customer " + c.customer.custmid
                        + " created by pid " + s.pid);
                created.add(copy(c));
            }
            rsp.result = 0;
            rsp.contracts = created;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- list (83/8)

    /**
     * The contracts owned by look_person's pids, or all the person sees when a group is given
     * (none given: the person's own), sorted by creation (sort_type 0) or end time (1), newest
     * first, after last_id, at most count. Contracts the client holds at the same version are not
     * sent again; held ids no longer stored or seen come back in dels.
     */
    private Message list(Session s, PB_ContractGetListReq req) throws IOException {
        PB_ContractGetListRsp rsp = new PB_ContractGetListRsp();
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
        Map<Long, Long> held = new HashMap<Long, Long>();
        if (req.id_ver != null) {
            for (PB_ContractIdVer iv : req.id_ver) {
                if (iv.id != null) {
                    held.put(iv.id, iv.version == null ? -1L : iv.version);
                }
            }
        }
        final boolean byEnd = req.sort_type != null && req.sort_type == 1;
        List<PB_Contract> matching = new ArrayList<PB_Contract>();
        List<Long> gone = new ArrayList<Long>();
        synchronized (store) {
            for (PB_Contract c : store.contracts.values()) {
                if (sees(s.pid, c) && (all || pids.contains(c.owner_pid))) {
                    matching.add(c);
                }
            }
            for (Long id : held.keySet()) {
                PB_Contract c = store.contracts.get(id);
                if (c == null || !sees(s.pid, c)) {
                    gone.add(id);
                }
            }
            Collections.sort(matching, new Comparator<PB_Contract>() {
                public int compare(PB_Contract a, PB_Contract b) {
                    long ta = time(byEnd ? a.end_time : a.create_time);
                    long tb = time(byEnd ? b.end_time : b.create_time);
                    return ta != tb ? (ta < tb ? 1 : -1) : (a.id < b.id ? 1 : (a.id.equals(b.id) ? 0 : -1));
                }
            });
            int from = 0;
            if (req.last_id != null) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).id.equals(req.last_id)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_Contract> updates = new ArrayList<PB_Contract>();
            for (int i = from; i < matching.size() && i < from + count; i++) {
                PB_Contract c = matching.get(i);
                Long v = held.get(c.id);
                if (v == null || v.longValue() != c.version.longValue()) {
                    updates.add(copy(c));
                }
            }
            rsp.result = 0;
            rsp.updates = updates;
            rsp.dels = gone;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- detail (83/7)

    /** The asked contracts the person sees; each other one is a failure (deleted or no permission). */
    private Message detail(Session s, PB_ContractGetDeatilReq req) throws IOException {
        PB_ContractGetDeatilRsp rsp = new PB_ContractGetDeatilRsp();
        List<PB_Contract> found = new ArrayList<PB_Contract>();
        List<PB_Result> fails = new ArrayList<PB_Result>();
        synchronized (store) {
            if (req.contracts != null) {
                for (PB_Contract asked : req.contracts) {
                    PB_Contract c = asked.id == null ? null : store.contracts.get(asked.id);
                    if (c == null) {
                        fails.add(fail(ErrorCodes.CONTRACT_DELETED, asked.id));
                    } else if (!sees(s.pid, c)) {
                        fails.add(fail(ErrorCodes.RPCT_NO_PERMISSION, asked.id));
                    } else {
                        found.add(copy(c));
                    }
                }
            }
        }
        rsp.result = 0;
        rsp.contracts = found;
        rsp.fail_result = fails;
        return rsp;
    }

    // ---------------------------------------------------------------- by customer (83/1)

    /** The customer's contracts the person sees, newest first, after last_contract, at most count. */
    private Message byCustomer(Session s, PB_ContractByCustReq req) throws IOException {
        PB_ContractByCustRsp rsp = new PB_ContractByCustRsp();
        List<PB_Contract> matching = new ArrayList<PB_Contract>();
        synchronized (store) {
            for (PB_Contract c : store.contracts.values()) {
                if (c.customer != null && c.customer.custmid != null && c.customer.custmid.equals(req.customer_id)
                        && sees(s.pid, c)) {
                    matching.add(0, c);
                }
            }
            int from = 0;
            if (req.last_contract != null && req.last_contract.id != null) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).id.equals(req.last_contract.id)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_Contract> page = new ArrayList<PB_Contract>();
            for (int i = from; i < matching.size() && i < from + count; i++) {
                page.add(copy(matching.get(i)));
            }
            rsp.result = 0;
            rsp.contracts = page;
            rsp.end = from + count >= matching.size();
        }
        return rsp;
    }

    // ---------------------------------------------------------------- fields (83/3)

    /** The contract fields, unless the client already holds their version. */
    private Message fields(PB_ContractCustomSettingGetReq req) {
        PB_ContractCustomSettingGetRsp rsp = new PB_ContractCustomSettingGetRsp();
        rsp.result = 0;
        rsp.verison = FIELDS_VERSION;
        if (req.verison == null || req.verison != FIELDS_VERSION) {
            rsp.custom_propertys = new ArrayList<PB_ContractCustomProperty>();
            for (int i = 0; i < FIELD_IDS.length; i++) {
                PB_ContractCustomProperty p = new PB_ContractCustomProperty();
                p.id = FIELD_IDS[i];
                p.property_name = FIELD_NAMES[i];
                p.is_system = 1;
                p.disable = 0;
                p.off_on = 1;
                p.data_type = FIELD_IDS[i] == 3 || FIELD_IDS[i] == 4 ? 2 : 0;
                p.sort_id = i;
                rsp.custom_propertys.add(p);
            }
        }
        return rsp;
    }
}
