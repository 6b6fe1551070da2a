// Stand-in for the company server (not part of the app): its customer service, server type 54.
// It creates customers (with the server's duplicate-name check), modifies them (the fields the
// request's control names, version raised), reads them by id, answers the followed-customer list
// the app syncs against its local copy, and searches customers by name, all from the customers
// kept in the Store. It keeps follow-ups (talks) per customer, counts a customer's neighbours and
// attachments (73/1), answers the label/attribute sync by version, and computes the customer
// analysis (statistics, 54/5; customer count, 54/3) from the stored customers, follow-ups, orders
// and payments in the asked range, within the asker's rights.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentCountReq;
import com.garsadex.pocket.protobuf.PB_ASGetAttachmentCountRsp;
import com.garsadex.pocket.protobuf.PB_AddCusTalkReq;
import com.garsadex.pocket.protobuf.PB_AddCusTalkRsp;
import com.garsadex.pocket.protobuf.PB_CusTalk;
import com.garsadex.pocket.protobuf.PB_CustContact;
import com.garsadex.pocket.protobuf.PB_CustContactCtrol;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisCond;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisStatReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisStatRsp;
import com.garsadex.pocket.protobuf.PB_CustmFollowerChangeType;
import com.garsadex.pocket.protobuf.PB_CustmModifyReq;
import com.garsadex.pocket.protobuf.PB_CustmModifyRsp;
import com.garsadex.pocket.protobuf.PB_CustmOaList;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByCountReq;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByCountRsp;
import com.garsadex.pocket.protobuf.PB_CustmSyncWithLabelsReq;
import com.garsadex.pocket.protobuf.PB_CustmSyncWithLabelsRsp;
import com.garsadex.pocket.protobuf.PB_CustomerCtrol;
import com.garsadex.pocket.protobuf.PB_GetCusTalksNumReq;
import com.garsadex.pocket.protobuf.PB_GetCusTalksNumRsp;
import com.garsadex.pocket.protobuf.PB_GetCusTalksReq;
import com.garsadex.pocket.protobuf.PB_GetCusTalksRsp;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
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
    /** Follow-ups (talks) by customer id, oldest first; guarded by the Store. */
    private final Map<Long, List<PB_CusTalk>> talks = new HashMap<Long, List<PB_CusTalk>>();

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
        server.on(ProtocolCodes.NETCMD_CUSTM_MODIFY, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_CustmModifyReq.class)));
        server.on(ProtocolCodes.CUS_TALK_ADD, (s, body) -> h.addTalk(s, h.wire.parseFrom(body, PB_AddCusTalkReq.class)));
        server.on(ProtocolCodes.CUS_TALK_GET_LIST, (s, body) -> h.talks(s, h.wire.parseFrom(body, PB_GetCusTalksReq.class)));
        server.on(ProtocolCodes.CUS_TALK_GET_NUM, (s, body) -> h.talkCount(s, h.wire.parseFrom(body, PB_GetCusTalksNumReq.class)));
        server.on(ProtocolCodes.CUSTM_ANALYSIS_STAT, (s, body) -> h.stat(s, h.wire.parseFrom(body, PB_CustmAnalysisStatReq.class)));
        server.on(ProtocolCodes.CUSTM_ANALYSIS_IR, (s, body) -> h.ir(s, h.wire.parseFrom(body, PB_CustmAnalysisIrReq.class)));
        server.on(ProtocolCodes.CUSTM_SYNC_WITH_LABELS, (s, body) -> h.syncLabels(h.wire.parseFrom(body, PB_CustmSyncWithLabelsReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_SYNC_WITH_LABELS, (s, body) -> h.syncLabels(h.wire.parseFrom(body, PB_CustmSyncWithLabelsReq.class)));
        server.on(ProtocolCodes.CUSTM_STORE_NEAR_BY_COUNT, (s, body) -> h.nearBy(s, h.wire.parseFrom(body, PB_CustmStoreNearByCountReq.class)));
        server.on(ProtocolCodes.AS_GET_ATTACHMENT_COUNT, (s, body) -> h.attachments(s, h.wire.parseFrom(body, PB_ASGetAttachmentCountReq.class)));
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

    /** One result per known id the person sees (or approves an order of); unknown ids are left out. */
    private Message info(Session s, PB_CustmGetCustmInfoReq req) throws IOException {
        PB_CustmGetCustmInfoRsp rsp = new PB_CustmGetCustmInfoRsp();
        List<PB_CustmGetCustmInfoRsp.PB_CustmInfoResult> results = new ArrayList<PB_CustmGetCustmInfoRsp.PB_CustmInfoResult>();
        synchronized (store) {
            if (req.custmids != null) {
                for (Long id : req.custmids) {
                    PB_Customer c = id == null ? null : store.customers.get(id);
                    if (c != null && (sees(s.pid, c) || OrderHandlers.approves(store, s.pid, id))) {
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

    // ---------------------------------------------------------------- modify (54/24)

    /**
     * A follower (or an administrator) changes the fields the control flags; the customer gets its
     * version raised and the modifier and time. Contacts per the control's entries: a stored id the
     * request no longer sends is removed, a sent one has its flagged fields taken, an id the
     * customer does not have adds the sent contacts that are new (the -1 entry with every flag
     * replaces them all). Followers: added and removed ones per change type, else the full list.
     */
    private Message modify(Session s, PB_CustmModifyReq req) throws IOException {
        PB_CustmModifyRsp rsp = new PB_CustmModifyRsp();
        PB_Customer in = req.custm;
        PB_CustomerCtrol ctl = req.custctrol == null ? new PB_CustomerCtrol() : req.custctrol;
        if (in == null || in.custmid == null || (on(ctl.name) && norm(in.name).isEmpty())) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            PB_Customer c = store.customers.get(in.custmid);
            if (c == null || c.status == null || c.status != 0) {
                rsp.result = ErrorCodes.CUSTM_IS_DEL;
                return rsp;
            }
            if (!sees(s.pid, c)) {
                rsp.result = ErrorCodes.NO_PERMISSION;
                return rsp;
            }
            if (on(ctl.name)) {
                c.name = in.name.trim();
            }
            if (on(ctl.addr)) {
                c.addr = in.addr;
            }
            if (on(ctl.post)) {
                c.post = in.post;
            }
            if (on(ctl.note)) {
                c.note = in.note;
            }
            if (on(ctl.ctype)) {
                c.ctype = in.ctype;
            }
            if (on(ctl.lbl)) {
                c.lbl_doc = in.lbl_doc;
            }
            if (on(ctl.custmno)) {
                c.custmno = in.custmno;
            }
            if (on(ctl.websites)) {
                c.websites = in.websites;
            }
            if (on(ctl.introduction)) {
                c.introduction = in.introduction;
            }
            if (on(ctl.properties)) {
                c.properties = in.properties;
            }
            if (ctl.contacts != null && !ctl.contacts.isEmpty()) {
                modifyContacts(c, in.contacts == null ? new ArrayList<PB_CustContact>() : in.contacts, ctl.contacts);
            }
            if (on(ctl.followers) && in.followers != null) {
                modifyFollowers(c, in.followers);
            }
            c.version = c.version + 1;
            c.modify_pid = s.pid;
            c.modify_time = System.currentTimeMillis();
            MoaServer.log("customer " + c.custmid + " \"" + c.name + "\" modified by pid " + s.pid + ", version " + c.version);
            rsp.result = 0;
            rsp.custm = copy(c);
        }
        return rsp;
    }

    private static boolean on(Boolean flag) {
        return flag != null && flag;
    }

    private void modifyContacts(PB_Customer c, List<PB_CustContact> sent, List<PB_CustContactCtrol> ctls) {
        List<PB_CustContact> stored = c.contacts == null ? new ArrayList<PB_CustContact>() : new ArrayList<PB_CustContact>(c.contacts);
        Map<Long, PB_CustContact> storedById = new HashMap<Long, PB_CustContact>();
        for (PB_CustContact ct : stored) {
            storedById.put(ct.contactid, ct);
        }
        Map<Long, PB_CustContact> sentById = new HashMap<Long, PB_CustContact>();
        for (PB_CustContact ct : sent) {
            sentById.put(ct.contactid, ct);
        }
        boolean addNew = false;
        for (PB_CustContactCtrol cc : ctls) {
            PB_CustContact old = storedById.get(cc.contactid);
            PB_CustContact now = sentById.get(cc.contactid);
            if (cc.contactid == null || cc.contactid < 0 && on(cc.name) && on(cc.sex) && on(cc.mobile) && on(cc.fax) && on(cc.hobby) && on(cc.weibo)) {
                stored.clear(); // every contact changed: the sent ones replace them
                addNew = true;
                storedById.clear();
            } else if (old != null && now == null) {
                stored.remove(old);
            } else if (old != null) {
                old.name = on(cc.name) ? now.name : old.name;
                old.sex = on(cc.sex) ? now.sex : old.sex;
                old.titles = on(cc.title) ? now.titles : old.titles;
                old.mobiles = on(cc.mobile) ? now.mobiles : old.mobiles;
                old.phones = on(cc.phone) ? now.phones : old.phones;
                old.ims = on(cc.im) ? now.ims : old.ims;
                old.mails = on(cc.mail) ? now.mails : old.mails;
                old.faxs = on(cc.fax) ? now.faxs : old.faxs;
                old.note = on(cc.note) ? now.note : old.note;
                old.address = on(cc.address) ? now.address : old.address;
                old.hobby = on(cc.hobby) ? now.hobby : old.hobby;
                old.wechats = on(cc.wechat) ? now.wechats : old.wechats;
                old.weibos = on(cc.weibo) ? now.weibos : old.weibos;
                old.birthday = on(cc.birthday) ? now.birthday : old.birthday;
                old.properties = on(cc.properties) ? now.properties : old.properties;
            } else {
                addNew = true;
            }
        }
        if (addNew) {
            for (PB_CustContact ct : sent) {
                if (!storedById.containsKey(ct.contactid)) {
                    ct.contactid = store.newId();
                    stored.add(ct);
                }
            }
        }
        c.contacts = stored;
    }

    private void modifyFollowers(PB_Customer c, List<PB_CustmFollowerRecord> sent) {
        List<PB_CustmFollowerRecord> now = c.followers == null ? new ArrayList<PB_CustmFollowerRecord>() : new ArrayList<PB_CustmFollowerRecord>(c.followers);
        boolean changes = false;
        for (PB_CustmFollowerRecord f : sent) {
            changes |= f.fctype != null;
        }
        if (!changes) {
            now.clear();
        }
        long time = System.currentTimeMillis();
        for (PB_CustmFollowerRecord f : sent) {
            if (f.pid == null || !store.persons.containsKey(f.pid)) {
                continue;
            }
            boolean present = follows(c, f.pid) && changes;
            if (f.fctype == PB_CustmFollowerChangeType.CFCT_DEL) {
                for (int i = now.size() - 1; i >= 0; i--) {
                    if (f.pid.equals(now.get(i).pid)) {
                        now.remove(i);
                    }
                }
            } else if (!present) {
                PB_CustmFollowerRecord r = new PB_CustmFollowerRecord();
                r.pid = f.pid;
                r.start_time = time;
                now.add(r);
            }
        }
        c.followers = now;
    }

    // ---------------------------------------------------------------- follow-ups (54/35, 54/39, 54/40)

    /** The customer the person may follow up, or null with the refusal in code[0]. */
    private PB_Customer talkable(Session s, Long custmid, int[] code) {
        PB_Customer c = custmid == null ? null : store.customers.get(custmid);
        if (c == null || c.status == null || c.status != 0) {
            code[0] = ErrorCodes.CUSTM_IS_DEL;
            return null;
        }
        if (!sees(s.pid, c)) {
            code[0] = ErrorCodes.NO_PERMISSION;
            return null;
        }
        return c;
    }

    /**
     * A follow-up with text or attachments on a customer the writer sees: kept with an id, the
     * writer, version 1 and the time; the customer's last follow time and count go up.
     */
    private Message addTalk(Session s, PB_AddCusTalkReq req) throws IOException {
        PB_AddCusTalkRsp rsp = new PB_AddCusTalkRsp();
        PB_CusTalk in = req.talk;
        if (in == null || (norm(in.content).isEmpty() && (in.atts == null || in.atts.isEmpty()))) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = talkable(s, in.cusid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            PB_CusTalk t = wire.parseFrom(in.toByteArray(), PB_CusTalk.class);
            long now = System.currentTimeMillis();
            t.tkid = store.newId();
            t.did = store.company.did;
            t.uid = s.pid;
            t.ver = 1;
            t.publish_time = now;
            t.modify_time = now;
            List<PB_CusTalk> list = talks.get(c.custmid);
            if (list == null) {
                list = new ArrayList<PB_CusTalk>();
                talks.put(c.custmid, list);
            }
            list.add(t);
            c.lftime = now;
            c.fcnt = list.size();
            c.version = c.version + 1;
            MoaServer.log("follow-up " + t.tkid + " on customer " + c.custmid + " by pid " + s.pid);
            rsp.result = 0;
            rsp.tkid = t.tkid;
            rsp.publish_time = now;
        }
        return rsp;
    }

    /**
     * The customer's follow-ups newest first, published before prev_time when given, at most count;
     * ids the client names in nexts that are gone come back in dels.
     */
    private Message talks(Session s, PB_GetCusTalksReq req) throws IOException {
        PB_GetCusTalksRsp rsp = new PB_GetCusTalksRsp();
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = talkable(s, req.cusid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            List<PB_CusTalk> list = talks.containsKey(c.custmid) ? talks.get(c.custmid) : new ArrayList<PB_CusTalk>();
            int count = req.count == null || req.count <= 0 ? list.size() : req.count;
            List<PB_CusTalk> page = new ArrayList<PB_CusTalk>();
            Set<Long> ids = new HashSet<Long>();
            for (int i = list.size() - 1; i >= 0; i--) {
                PB_CusTalk t = list.get(i);
                ids.add(t.tkid);
                if (page.size() < count && (req.prev_time == null || t.publish_time < req.prev_time)) {
                    page.add(wire.parseFrom(t.toByteArray(), PB_CusTalk.class));
                }
            }
            List<Long> dels = new ArrayList<Long>();
            if (req.nexts != null) {
                for (PB_GetCusTalksReq.PB_Id id : req.nexts) {
                    if (id.tkid != null && !ids.contains(id.tkid)) {
                        dels.add(id.tkid);
                    }
                }
            }
            rsp.result = 0;
            rsp.talks = page;
            rsp.dels = dels;
        }
        return rsp;
    }

    private Message talkCount(Session s, PB_GetCusTalksNumReq req) {
        PB_GetCusTalksNumRsp rsp = new PB_GetCusTalksNumRsp();
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = talkable(s, req.cusid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            rsp.result = 0;
            rsp.num = talks.containsKey(c.custmid) ? talks.get(c.custmid).size() : 0;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- analysis (54/5, 54/3)

    /** Days without a follow-up after which a customer counts as one that may be lost. */
    private static final long LOSS_DAYS = 30;

    /**
     * The customers the condition covers within the asker's rights: followed by the chosen persons
     * (and the chosen groups' members); with none chosen, every customer for an administrator, else
     * the asker's own. A person who is not an administrator is only given his own. Pooled (sea)
     * customers are left out.
     */
    private List<PB_Customer> scope(Session s, PB_CustmAnalysisCond cond) {
        Store.Person asker = store.persons.get(s.pid);
        boolean admin = asker != null && asker.admin;
        Set<Long> pids = new HashSet<Long>();
        if (cond != null && cond.pids != null) {
            pids.addAll(cond.pids);
        }
        if (cond != null && cond.gids != null) {
            for (Long gid : cond.gids) {
                Store.Group g = store.groups.get(gid);
                if (g != null) {
                    pids.addAll(g.pids);
                }
            }
        }
        boolean all = pids.isEmpty() && admin;
        if (!admin) {
            pids.clear();
            pids.add(s.pid);
        }
        List<PB_Customer> list = new ArrayList<PB_Customer>();
        for (PB_Customer c : store.customers.values()) {
            if (c.status == null || c.status != 0 || (c.psid != null && c.psid > 0)) {
                continue;
            }
            boolean in = all;
            for (Long pid : pids) {
                in |= pid != null && follows(c, pid);
            }
            if (in) {
                list.add(c);
            }
        }
        return list;
    }

    private static boolean within(Long t, long from, long to) {
        return t != null && t >= from && t < to;
    }

    /**
     * In the range [stime, etime) (open ends: from the start, until now): new customers, their
     * follow-ups, customers followed up in the range (else counted as not followed up in time),
     * customers with no follow-up for 30 days at the range's end, customers with an order and with
     * a payment (refunds left out), and the orders' money.
     */
    private Message stat(Session s, PB_CustmAnalysisStatReq req) {
        PB_CustmAnalysisStatRsp rsp = new PB_CustmAnalysisStatRsp();
        PB_CustmAnalysisCond cond = req.cond;
        long from = cond == null || cond.stime == null ? 0 : cond.stime;
        long to = cond == null || cond.etime == null ? System.currentTimeMillis() + 1 : cond.etime;
        if (to < from) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        int created = 0, followUps = 0, late = 0, lost = 0, ordered = 0, paid = 0;
        long money = 0;
        synchronized (store) {
            for (PB_Customer c : scope(s, cond)) {
                if (c.create_time != null && c.create_time >= to) {
                    continue;
                }
                if (within(c.create_time, from, to)) {
                    created++;
                }
                long last = c.create_time == null ? 0 : c.create_time;
                int inRange = 0;
                for (PB_CusTalk t : talks.containsKey(c.custmid) ? talks.get(c.custmid) : new ArrayList<PB_CusTalk>()) {
                    if (within(t.publish_time, from, to)) {
                        inRange++;
                    }
                    if (t.publish_time != null && t.publish_time < to) {
                        last = Math.max(last, t.publish_time);
                    }
                }
                followUps += inRange;
                late += inRange == 0 ? 1 : 0;
                lost += to - last > LOSS_DAYS * 24 * 3600 * 1000L ? 1 : 0;
                boolean hasOrder = false;
                for (PB_Order o : store.orders.values()) {
                    Long when = o.ordered_time != null && o.ordered_time > 0 ? o.ordered_time : o.create_time;
                    if (o.customer != null && c.custmid.equals(o.customer.custmid) && within(when, from, to)) {
                        hasOrder = true;
                        money += o.price == null ? 0 : o.price;
                    }
                }
                ordered += hasOrder ? 1 : 0;
                for (PB_ReceivedPayments p : store.payments.values()) {
                    Long when = p.rp_time != null && p.rp_time > 0 ? p.rp_time : p.create_time;
                    if (c.custmid.equals(p.customer_id) && (p.refunds == null || p.refunds == 0) && within(when, from, to)) {
                        paid++;
                        break;
                    }
                }
            }
        }
        rsp.result = 0;
        rsp.new_custm_cnt = created;
        rsp.follow_cnt = followUps;
        rsp.nit_cnt = late;
        rsp.lw_cnt = lost;
        rsp.order_cnt = ordered;
        rsp.money_back_cnt = paid;
        PB_CustmOaList oa = new PB_CustmOaList();
        oa.lable_id = req.lable_id;
        oa.name = "订单";
        PB_CustmOaList.PB_SubStat sub = new PB_CustmOaList.PB_SubStat();
        sub.sub_name = "订单金额";
        sub.money = money;
        oa.substats = new ArrayList<PB_CustmOaList.PB_SubStat>();
        oa.substats.add(sub);
        rsp.order_analysis = oa;
        rsp.token = store.newId();
        return rsp;
    }

    /** How many customers the condition covers that existed by the range's end. */
    private Message ir(Session s, PB_CustmAnalysisIrReq req) {
        PB_CustmAnalysisIrRsp rsp = new PB_CustmAnalysisIrRsp();
        long to = req.cond == null || req.cond.etime == null ? Long.MAX_VALUE : req.cond.etime;
        int count = 0;
        synchronized (store) {
            for (PB_Customer c : scope(s, req.cond)) {
                if (c.create_time == null || c.create_time < to) {
                    count++;
                }
            }
        }
        rsp.result = 0;
        rsp.count = count;
        rsp.ir_token = store.newId();
        return rsp;
    }

    // ---------------------------------------------------------------- labels sync (54/8, 54/31)

    /**
     * The company's customer labels and attributes by version: the stand-in keeps none of its own
     * (version 0), so a client at another version gets the empty label document and no attribute
     * document (it then uses its configured attributes); a client at version 0 gets nothing new.
     */
    private Message syncLabels(PB_CustmSyncWithLabelsReq req) {
        PB_CustmSyncWithLabelsRsp rsp = new PB_CustmSyncWithLabelsRsp();
        rsp.result = 0;
        if (req.labelversion != null && req.labelversion != 0) {
            rsp.lbl_doc = new com.garsadex.pocket.protobuf.PB_CustmLabelDoc();
            rsp.lbl_doc.version = 0L;
            rsp.lbl_doc.clbls = new ArrayList<com.garsadex.pocket.protobuf.PB_CustmLabelRecord>();
        }
        return rsp;
    }

    // ---------------------------------------------------------------- neighbours (54/7), attachments (73/1)

    /** Metres between two points on the earth (haversine). */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The other customers the person sees within distance metres of the customer's position. */
    private Message nearBy(Session s, PB_CustmStoreNearByCountReq req) {
        PB_CustmStoreNearByCountRsp rsp = new PB_CustmStoreNearByCountRsp();
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = talkable(s, req.custmid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            int n = 0;
            if (c.post != null && c.post.lat != null && c.post.lon != null) {
                double radius = req.distance == null ? 0 : req.distance;
                for (PB_Customer o : store.customers.values()) {
                    if (o != c && o.post != null && o.post.lat != null && o.post.lon != null && sees(s.pid, o)
                            && metres(c.post.lat, c.post.lon, o.post.lat, o.post.lon) <= radius) {
                        n++;
                    }
                }
            }
            rsp.result = 0;
            rsp.count = n;
        }
        return rsp;
    }

    /** Module 0 is the customer: its attachments as stored with it. */
    private Message attachments(Session s, PB_ASGetAttachmentCountReq req) {
        PB_ASGetAttachmentCountRsp rsp = new PB_ASGetAttachmentCountRsp();
        if (req.moudle_id == null || req.moudle_id != 0) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = talkable(s, req.subid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            rsp.result = 0;
            rsp.count = c.attrs == null ? 0 : c.attrs.size();
        }
        return rsp;
    }
}
