// Stand-in for the company server (not part of the app): the customers' group SMS (群发短信, server
// type 27 and 54/28-29). It sends no SMS: it keeps each send (who, what, to how many numbers, how
// many SMS it bills) and counts the company's remaining SMS from data.json's customer.smsAllotment
// less what the kept sends billed. The send check needs the group-SMS module (27, given by an
// administrator), SMS left and the hours of data.json's customer.smsSendBegin/End; the filtered
// words are data.json's customer.smsWords. The recipients are the customers the filter names
// (followed by the chosen persons, else all the sender sees; carrying the chosen labels) that
// have a contact with a mobile.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_CustContact;
import com.garsadex.pocket.protobuf.PB_CustmFilter;
import com.garsadex.pocket.protobuf.PB_CustmSmsGetListReq;
import com.garsadex.pocket.protobuf.PB_CustmSmsGetListRsp;
import com.garsadex.pocket.protobuf.PB_CustmSmsSendReq;
import com.garsadex.pocket.protobuf.PB_CustmSmsSendRsp;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.protobuf.PB_DsFindKeyWordReq;
import com.garsadex.pocket.protobuf.PB_DsFindKeyWordRsp;
import com.garsadex.pocket.protobuf.PB_DsGetRemainRsp;
import com.garsadex.pocket.protobuf.PB_DsSendCheckResult;
import com.garsadex.pocket.protobuf.PB_DsSendCheckRsp;
import com.garsadex.pocket.protobuf.PB_DsSendListReq;
import com.garsadex.pocket.protobuf.PB_DsSendListRsp;
import com.garsadex.pocket.protobuf.PB_DsSendStat;
import com.google.gson.JsonElement;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The group SMS: send check, remaining count, filtered words, recipients, sending, the sends list. */
final class CustomerSmsHandlers {

    /** The group-SMS module a person must be given (AclHandlers' modules). */
    private static final int MODULE = 27;

    private final Store store;
    private final Wire wire = new Wire();
    /** The kept sends, oldest first; guarded by the Store. */
    private final List<PB_DsSendStat> sends = new ArrayList<PB_DsSendStat>();

    private CustomerSmsHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final CustomerSmsHandlers h = new CustomerSmsHandlers(server.store);
        server.on(ProtocolCodes.DS_SEND_CHECK, (s, body) -> h.check(s));
        server.on(ProtocolCodes.DS_GET_REMAIN, (s, body) -> h.remain());
        server.on(ProtocolCodes.DS_FIND_KEY_WORD, (s, body) -> h.findWords(h.wire.parseFrom(body, PB_DsFindKeyWordReq.class)));
        server.on(ProtocolCodes.DS_SEND_LIST, (s, body) -> h.sendList(s, h.wire.parseFrom(body, PB_DsSendListReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_SMS_GET_LIST, (s, body) -> h.recipients(s, h.wire.parseFrom(body, PB_CustmSmsGetListReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_SMS_SEND, (s, body) -> h.send(s, h.wire.parseFrom(body, PB_CustmSmsSendReq.class)));
    }

    // ---------------------------------------------------------------- rules

    private String conf(String key, String otherwise) {
        return store.customer != null && store.customer.has(key) ? store.customer.get(key).getAsString() : otherwise;
    }

    /** The SMS left: the allotment less what the kept sends billed. */
    private long left() {
        long left = Long.parseLong(conf("smsAllotment", "0"));
        for (PB_DsSendStat st : sends) {
            left -= st.bill_cnt;
        }
        return Math.max(0, left);
    }

    /** Today's time of an hh:mm:ss of data.json, in this machine's zone. */
    private long today(String hms) {
        String[] parts = hms.split(":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        c.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private boolean inSendHours() {
        long now = System.currentTimeMillis();
        return now >= today(conf("smsSendBegin", "00:00")) && now < today(conf("smsSendEnd", "00:00"));
    }

    /** PB_DsSendCheckResult's value for the person now (1 success). */
    private int checkResult(Store.Person p) {
        if (p == null || !p.modules.contains(MODULE)) {
            return PB_DsSendCheckResult.DS_SEND_CHECK_FAILED_PERMIT_DENY.ordinal() + 1;
        }
        if (left() <= 0) {
            return PB_DsSendCheckResult.DS_SEND_CHECK_FAILED_REMAIN_EMPTY.ordinal() + 1;
        }
        if (!inSendHours()) {
            return PB_DsSendCheckResult.DS_SEND_CHECK_FAILED_INVALID_SEND_TIME.ordinal() + 1;
        }
        return PB_DsSendCheckResult.DS_SEND_CHECK_SUCCESS.ordinal() + 1;
    }

    /** The filtered words the text contains. */
    private List<String> words(String text) {
        List<String> found = new ArrayList<String>();
        if (store.customer != null && store.customer.has("smsWords") && text != null) {
            for (JsonElement w : store.customer.getAsJsonArray("smsWords")) {
                if (text.contains(w.getAsString())) {
                    found.add(w.getAsString());
                }
            }
        }
        return found;
    }

    private static Set<String> mobiles(PB_Customer c) {
        Set<String> set = new HashSet<String>();
        for (PB_CustContact ct : c.contacts == null ? new ArrayList<PB_CustContact>() : c.contacts) {
            for (String m : ct.mobiles == null ? new ArrayList<String>() : ct.mobiles) {
                if (m != null && !m.trim().isEmpty()) {
                    set.add(m.trim());
                }
            }
        }
        return set;
    }

    /**
     * The active (not pooled) customers the filter names that the person sees and that have a
     * mobile, oldest first, less the excepted ones.
     */
    private List<PB_Customer> recipients(Session s, PB_CustmFilter cond, List<Long> except) {
        Store.Person p = store.persons.get(s.pid);
        Set<Long> out = new HashSet<Long>();
        if (except != null) {
            out.addAll(except);
        }
        if (cond.except_pids != null) {
            out.addAll(cond.except_pids);
        }
        List<Long> pids = new ArrayList<Long>();
        if (cond.pids != null) {
            pids.addAll(cond.pids);
        }
        for (Long gid : cond.gids == null ? new ArrayList<Long>() : cond.gids) {
            Store.Group g = store.groups.get(gid);
            if (g != null) {
                pids.addAll(g.pids);
            }
        }
        List<PB_Customer> list = new ArrayList<PB_Customer>();
        for (PB_Customer c : store.customers.values()) {
            boolean byPerson = pids.isEmpty();
            for (Long pid : pids) {
                byPerson |= CustomerHandlers.follows(c, pid);
            }
            boolean sees = CustomerHandlers.follows(c, s.pid) || (p != null && p.admin);
            if (c.status != null && c.status == 0 && (c.psid == null || c.psid == 0) && sees && byPerson
                    && !out.contains(c.custmid) && CustomerHandlers.hasLabels(c, cond.lbl_doc) && !mobiles(c).isEmpty()) {
                list.add(c);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- check (27/3), remain (27/2), words (27/1)

    private Message check(Session s) {
        PB_DsSendCheckRsp rsp = new PB_DsSendCheckRsp();
        synchronized (store) {
            rsp.result = 0;
            rsp.check_result = checkResult(store.persons.get(s.pid));
            rsp.remain_send_cnt = (int) left();
            rsp.send_begin_time = today(conf("smsSendBegin", "00:00"));
            rsp.send_end_time = today(conf("smsSendEnd", "00:00"));
            rsp.sign = conf("smsSign", "");
            rsp.bill_border = Integer.parseInt(conf("smsLength", "70")); // the app reads it as the characters per SMS
        }
        return rsp;
    }

    private Message remain() {
        PB_DsGetRemainRsp rsp = new PB_DsGetRemainRsp();
        synchronized (store) {
            rsp.result = 0;
            rsp.remain = left();
        }
        return rsp;
    }

    private Message findWords(PB_DsFindKeyWordReq req) {
        PB_DsFindKeyWordRsp rsp = new PB_DsFindKeyWordRsp();
        rsp.result = 0;
        rsp.key_words = words(req.content);
        return rsp;
    }

    // ---------------------------------------------------------------- recipients (54/28), send (54/29)

    /** A page of the recipients after start_custmid, their count and the count of their mobiles. */
    private Message recipients(Session s, PB_CustmSmsGetListReq req) throws IOException {
        PB_CustmSmsGetListRsp rsp = new PB_CustmSmsGetListRsp();
        if (req.cond == null) {
            rsp.result = ErrorCodes.MASS_TEXTING_INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            List<PB_Customer> all = recipients(s, req.cond, null);
            int from = 0, numbers = 0;
            for (int i = 0; i < all.size(); i++) {
                numbers += mobiles(all.get(i)).size();
                if (all.get(i).custmid.equals(req.start_custmid)) {
                    from = i + 1;
                }
            }
            int count = req.count == null || req.count <= 0 ? all.size() : req.count;
            List<PB_Customer> page = new ArrayList<PB_Customer>();
            for (int i = from; i < all.size() && page.size() < count; i++) {
                page.add(wire.parseFrom(all.get(i).toByteArray(), PB_Customer.class));
            }
            rsp.result = 0;
            rsp.custms = page;
            rsp.custm_count = all.size();
            rsp.mobile_count = numbers;
        }
        return rsp;
    }

    /**
     * Sends (keeps) the sign and text to every mobile of the recipients. Each number takes one SMS
     * per smsLength characters. Refused (check_result, result 0) without the module, out of hours,
     * with filtered words (key_words) or with too few SMS left (remain: left, bill: needed); an
     * empty text or no recipient is an error.
     */
    private Message send(Session s, PB_CustmSmsSendReq req) {
        PB_CustmSmsSendRsp rsp = new PB_CustmSmsSendRsp();
        String text = req.message == null ? "" : req.message.trim();
        if (text.isEmpty()) {
            rsp.result = ErrorCodes.MASS_TEXTING_CONTENT_EMPTY;
            return rsp;
        }
        if (req.cond == null) {
            rsp.result = ErrorCodes.MASS_TEXTING_INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            List<PB_Customer> to = recipients(s, req.cond, req.except_cids);
            if (to.isEmpty()) {
                rsp.result = ErrorCodes.MASS_TEXTING_INVALID_PARAM;
                return rsp;
            }
            int numbers = 0;
            for (PB_Customer c : to) {
                numbers += mobiles(c).size();
            }
            String content = conf("smsSign", "") + text;
            int length = Integer.parseInt(conf("smsLength", "70"));
            long bill = (long) numbers * ((content.length() + length - 1) / length);
            int check = checkResult(store.persons.get(s.pid));
            List<String> found = words(text);
            if (check == PB_DsSendCheckResult.DS_SEND_CHECK_SUCCESS.ordinal() + 1 && !found.isEmpty()) {
                check = PB_DsSendCheckResult.DS_SEND_CHECK_FAILED_FIND_KEY_WORD.ordinal() + 1;
            } else if (check == PB_DsSendCheckResult.DS_SEND_CHECK_SUCCESS.ordinal() + 1 && bill > left()) {
                check = PB_DsSendCheckResult.DS_SEND_CHECK_FAILED_REMAIN_EMPTY.ordinal() + 1;
            }
            rsp.result = 0;
            rsp.check_result = check;
            rsp.key_words = found;
            rsp.bill = bill;
            if (check == PB_DsSendCheckResult.DS_SEND_CHECK_SUCCESS.ordinal() + 1) {
                PB_DsSendStat st = new PB_DsSendStat();
                st.did = store.company.did;
                st.pid = s.pid;
                st.send_id = store.newId();
                st.module = 1;
                st.module_req_unique = String.valueOf(st.send_id);
                st.bill_cnt = bill;
                st.content = content;
                st.send_time = System.currentTimeMillis();
                st.desc = to.size() + "位客户，" + numbers + "个号码";
                sends.add(st);
                MoaServer.log("group SMS " + st.send_id + " by pid " + s.pid + " to " + numbers + " numbers, " + bill + " SMS");
            }
            rsp.remain = left();
        }
        return rsp;
    }

    // ---------------------------------------------------------------- sends list (27/4)

    /** The person's sends (an administrator's: the company's), newest first, before send_id when given, at most count. */
    private Message sendList(Session s, PB_DsSendListReq req) throws IOException {
        PB_DsSendListRsp rsp = new PB_DsSendListRsp();
        synchronized (store) {
            Store.Person p = store.persons.get(s.pid);
            int count = req.count == null || req.count <= 0 ? sends.size() : req.count;
            List<PB_DsSendStat> page = new ArrayList<PB_DsSendStat>();
            for (int i = sends.size() - 1; i >= 0 && page.size() < count; i--) {
                PB_DsSendStat st = sends.get(i);
                if ((st.pid == s.pid || (p != null && p.admin))
                        && (req.send_id == null || req.send_id <= 0 || st.send_id < req.send_id)) {
                    page.add(wire.parseFrom(st.toByteArray(), PB_DsSendStat.class));
                }
            }
            rsp.result = 0;
            rsp.stats = page;
        }
        return rsp;
    }
}
