// Stand-in for the company server (not part of the app): its customer service, server type 54.
// It creates customers (with the server's duplicate-name check), reads them by id, answers the
// followed-customer list the app syncs against its local copy, and searches customers by name,
// all from the customers kept in the Store.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_CustContact;
import com.garsadex.pocket.protobuf.PB_CustmCreateReq;
import com.garsadex.pocket.protobuf.PB_CustmCreateRsp;
import com.garsadex.pocket.protobuf.PB_CustmEsSearchReq;
import com.garsadex.pocket.protobuf.PB_CustmEsSearchRsp;
import com.garsadex.pocket.protobuf.PB_CustmFollowerRecord;
import com.garsadex.pocket.protobuf.PB_CustmGetCustmInfoReq;
import com.garsadex.pocket.protobuf.PB_CustmGetCustmInfoRsp;
import com.garsadex.pocket.protobuf.PB_CustmGetListWithLabelReq;
import com.garsadex.pocket.protobuf.PB_CustmGetListWithLabelRsp;
import com.garsadex.pocket.protobuf.PB_CustmSearchType;
import com.garsadex.pocket.protobuf.PB_CustmSimilar;
import com.garsadex.pocket.protobuf.PB_CustmSimilarType;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_GetCustmReq;
import com.garsadex.pocket.protobuf.PB_GetCustmRsp;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The customer handlers: create, get, get info, followed list, search. */
final class CustomerHandlers {

    private final Store store;
    private final Wire wire = new Wire();

    private CustomerHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final CustomerHandlers h = new CustomerHandlers(server.store);
        server.on(ProtocolCodes.NETCMD_CUSTM_CREATE, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.create(s, h.wire.parseFrom(body, PB_CustmCreateReq.class));
            }
        });
        server.on(ProtocolCodes.NETCMD_CUSTM_GET_CUSTM, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.get(s, h.wire.parseFrom(body, PB_GetCustmReq.class));
            }
        });
        server.on(ProtocolCodes.NETCMD_CUSTM_GETINFO, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.info(s, h.wire.parseFrom(body, PB_CustmGetCustmInfoReq.class));
            }
        });
        server.on(ProtocolCodes.NETCMD_CUSTM_GET_LIST_WITH_LABEL, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.list(s, h.wire.parseFrom(body, PB_CustmGetListWithLabelReq.class));
            }
        });
        server.on(ProtocolCodes.NETCMD_CUSTM_ES_SEARCH, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.search(s, h.wire.parseFrom(body, PB_CustmEsSearchReq.class));
            }
        });
    }

    // ---------------------------------------------------------------- rules

    private PB_Customer copy(PB_Customer c) throws IOException {
        return wire.parseFrom(c.toByteArray(), PB_Customer.class);
    }

    private static boolean follows(PB_Customer c, long pid) {
        if (c.followers != null) {
            for (PB_CustmFollowerRecord f : c.followers) {
                if (f.pid != null && f.pid == pid) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A follower sees the customer; an administrator sees every customer. */
    private boolean sees(long pid, PB_Customer c) {
        Store.Person p = store.persons.get(pid);
        return follows(c, pid) || (p != null && p.admin);
    }

    private static String norm(String text) {
        return text == null ? "" : text.trim().toLowerCase();
    }

    private static Set<String> mobiles(PB_Customer c) {
        Set<String> set = new HashSet<String>();
        if (c.contacts != null) {
            for (PB_CustContact ct : c.contacts) {
                if (ct.mobiles != null) {
                    for (String m : ct.mobiles) {
                        if (m != null && !m.trim().isEmpty()) {
                            set.add(m.trim());
                        }
                    }
                }
            }
        }
        return set;
    }

    // ---------------------------------------------------------------- create (54/12)

    /**
     * A customer needs a name. Unless forced, a customer with the same name or a shared contact
     * mobile is answered as a possible duplicate (CUSTM_POSSIBLE_SIMILAR with the similar ones,
     * their version one above the stored one, as the app expects). A new customer gets an id,
     * version 1, its creator, and the creator as follower when none is given.
     */
    private Message create(Session s, PB_CustmCreateReq req) throws IOException {
        PB_CustmCreateRsp rsp = new PB_CustmCreateRsp();
        PB_Customer in = req.custm;
        if (in == null || norm(in.name).isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        boolean force = req.force_create != null && req.force_create == 1;
        synchronized (store) {
            if (!force) {
                int max = req.similar_count == null || req.similar_count <= 0 ? Integer.MAX_VALUE : req.similar_count;
                Set<String> newMobiles = mobiles(in);
                List<PB_CustmSimilar> similars = new ArrayList<PB_CustmSimilar>();
                for (PB_Customer c : store.customers.values()) {
                    Set<String> shared = mobiles(c);
                    shared.retainAll(newMobiles);
                    if ((norm(c.name).equals(norm(in.name)) || !shared.isEmpty()) && similars.size() < max) {
                        PB_CustmSimilar sim = new PB_CustmSimilar();
                        sim.custm = copy(c);
                        sim.custm.version = c.version + 1;
                        sim.type = follows(c, s.pid) ? PB_CustmSimilarType.CST_FOLLOWER.ordinal()
                                : PB_CustmSimilarType.CST_NONE.ordinal();
                        similars.add(sim);
                    }
                }
                if (!similars.isEmpty()) {
                    rsp.result = ErrorCodes.CUSTM_POSSIBLE_SIMILAR;
                    rsp.similars = similars;
                    return rsp;
                }
            }
            PB_Customer c = copy(in);
            long now = System.currentTimeMillis();
            c.custmid = store.newId();
            c.version = 1L;
            c.name = in.name.trim();
            c.create_pid = s.pid;
            c.create_time = now;
            c.modify_pid = s.pid;
            c.modify_time = now;
            c.status = 0;
            List<PB_CustmFollowerRecord> followers = new ArrayList<PB_CustmFollowerRecord>();
            if (in.followers != null) {
                for (PB_CustmFollowerRecord f : in.followers) {
                    if (f.pid != null && f.pid > 0 && store.persons.containsKey(f.pid)) {
                        PB_CustmFollowerRecord r = new PB_CustmFollowerRecord();
                        r.pid = f.pid;
                        r.start_time = now;
                        followers.add(r);
                    }
                }
            }
            if (followers.isEmpty()) {
                PB_CustmFollowerRecord r = new PB_CustmFollowerRecord();
                r.pid = s.pid;
                r.start_time = now;
                followers.add(r);
            }
            c.followers = followers;
            if (c.contacts != null) {
                for (PB_CustContact ct : c.contacts) {
                    ct.contactid = store.newId();
                }
            }
            store.customers.put(c.custmid, c);
            MoaServer.log("customer " + c.custmid + " \"" + c.name + "\" created by pid " + s.pid);
            rsp.result = 0;
            rsp.custmid = c.custmid;
            rsp.create_time = now;
            rsp.version = c.version;
            rsp.custm = copy(c);
            return rsp;
        }
    }

    // ---------------------------------------------------------------- get (54/17) and info (54/16)

    private Message get(Session s, PB_GetCustmReq req) throws IOException {
        PB_GetCustmRsp rsp = new PB_GetCustmRsp();
        synchronized (store) {
            PB_Customer c = req.custmid == null ? null : store.customers.get(req.custmid);
            if (c == null || !sees(s.pid, c)) {
                rsp.result = c == null ? ErrorCodes.CUSTM_IS_DEL : ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            rsp.result = 0;
            rsp.custm = copy(c);
        }
        return rsp;
    }

    /** One result per known id the person sees; unknown ids are left out. */
    private Message info(Session s, PB_CustmGetCustmInfoReq req) throws IOException {
        PB_CustmGetCustmInfoRsp rsp = new PB_CustmGetCustmInfoRsp();
        List<PB_CustmGetCustmInfoRsp.PB_CustmInfoResult> results = new ArrayList<PB_CustmGetCustmInfoRsp.PB_CustmInfoResult>();
        synchronized (store) {
            if (req.custmids != null) {
                for (Long id : req.custmids) {
                    PB_Customer c = id == null ? null : store.customers.get(id);
                    if (c != null && sees(s.pid, c)) {
                        PB_CustmGetCustmInfoRsp.PB_CustmInfoResult r = new PB_CustmGetCustmInfoRsp.PB_CustmInfoResult();
                        r.result = 0;
                        r.custm = copy(c);
                        results.add(r);
                    }
                }
            }
        }
        rsp.result = 0;
        rsp.cinfo = results;
        return rsp;
    }

    // ---------------------------------------------------------------- followed list (54/19)

    /**
     * The customers followed by the filter's persons (the asking person when none), newest first,
     * after start_custmid when that is one of them, at most count. Customers the client already
     * has at the same version are not sent again; ids the client has that are no longer in the
     * list come back in dels and not_in_pages.
     */
    private Message list(Session s, PB_CustmGetListWithLabelReq req) throws IOException {
        PB_CustmGetListWithLabelRsp rsp = new PB_CustmGetListWithLabelRsp();
        List<Long> pids = new ArrayList<Long>();
        if (req.filter != null && req.filter.pids != null) {
            pids.addAll(req.filter.pids);
        }
        if (pids.isEmpty()) {
            pids.add(s.pid);
        }
        Map<Long, Long> known = new HashMap<Long, Long>();
        if (req.custms != null) {
            for (PB_CustmGetListWithLabelReq.PB_CustmIdver iv : req.custms) {
                if (iv.custmid != null) {
                    known.put(iv.custmid, iv.version == null ? -1L : iv.version.longValue());
                }
            }
        }
        List<PB_Customer> matching = new ArrayList<PB_Customer>();
        synchronized (store) {
            for (PB_Customer c : store.customers.values()) {
                for (Long pid : pids) {
                    if (pid != null && follows(c, pid) && sees(s.pid, c)) {
                        matching.add(0, c);
                        break;
                    }
                }
            }
            int from = 0;
            if (req.start_custmid != null) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).custmid.equals(req.start_custmid)) {
                        from = i + 1;
                    }
                }
            }
            int count = req.count == null || req.count <= 0 ? matching.size() : req.count;
            List<PB_Customer> updates = new ArrayList<PB_Customer>();
            Set<Long> listed = new HashSet<Long>();
            for (PB_Customer c : matching) {
                listed.add(c.custmid);
            }
            for (int i = from; i < matching.size() && i < from + count; i++) {
                PB_Customer c = matching.get(i);
                Long v = known.get(c.custmid);
                if (v == null || v.longValue() != c.version.longValue()) {
                    updates.add(copy(c));
                }
            }
            List<Long> gone = new ArrayList<Long>();
            for (Long id : known.keySet()) {
                if (!listed.contains(id)) {
                    gone.add(id);
                }
            }
            rsp.result = 0;
            rsp.total = matching.size();
            rsp.updates = updates;
            rsp.dels = gone;
            rsp.not_in_pages = gone;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- search (54/14)

    /**
     * Customers whose name (or a contact's name or mobile) contains the key, among those the
     * person sees (CSRCFT_FOLLOWED: only the followed ones), less the client's local ids, from
     * the offset, at most size. ended is 1 when no more follow; type carries the match count.
     */
    private Message search(Session s, PB_CustmEsSearchReq req) throws IOException {
        PB_CustmEsSearchRsp rsp = new PB_CustmEsSearchRsp();
        String key = norm(req.key);
        if (key.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        boolean followedOnly = req.type == null || req.type == PB_CustmSearchType.CSRCFT_FOLLOWED;
        Set<Long> local = req.local_custmids == null ? new HashSet<Long>() : new HashSet<Long>(req.local_custmids);
        List<PB_Customer> hits = new ArrayList<PB_Customer>();
        synchronized (store) {
            for (PB_Customer c : store.customers.values()) {
                if (local.contains(c.custmid) || !sees(s.pid, c) || (followedOnly && !follows(c, s.pid))) {
                    continue;
                }
                boolean match = norm(c.name).contains(key);
                if (!match && c.contacts != null) {
                    for (PB_CustContact ct : c.contacts) {
                        match |= norm(ct.name).contains(key);
                        if (ct.mobiles != null) {
                            for (String m : ct.mobiles) {
                                match |= norm(m).contains(key);
                            }
                        }
                    }
                }
                if (match) {
                    hits.add(copy(c));
                }
            }
        }
        int size = req.size == null || req.size <= 0 ? 20 : req.size;
        int from = req.from == null || req.from < 0 ? 0 : req.from * size; // from is a page number
        int to = Math.min(hits.size(), from + size);
        rsp.result = 0;
        rsp.custms = from >= to ? new ArrayList<PB_Customer>() : new ArrayList<PB_Customer>(hits.subList(from, to));
        rsp.ended = to >= hits.size() ? 1 : 0;
        rsp.type = hits.size();
        return rsp;
    }
}
