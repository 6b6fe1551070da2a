// Stand-in for the company server (not part of the app): its customer service, server type 54.
// It creates customers (with the server's duplicate-name check), modifies them (the fields the
// request's control names, version raised), reads them by id, answers the followed-customer list
// the app syncs against its local copy, and searches customers by name, all from the customers
// kept in the Store. Deleting keeps a customer as deleted (status 1, with its reason) for the
// deleted list, from which it is restored. It keeps each customer's edit history, follow-ups
// (talks; read, changed and deleted one by one), the company's labels and field settings (the
// server's default fields until the app sets them; answered to the label/attribute sync), and
// answers the customer types from data.json's customer.types. It counts a customer's neighbours and attachments (73/1), finds
// customers by type, near a point or on a map's rectangle, and computes the customer analysis
// (statistics, 54/5; customer count, 54/3; their lists, 54/1 and 54/4; the trend, 54/2; the
// orders' money, 54/6) from the stored customers, follow-ups, field visits, orders and payments in
// the asked range, within the asker's rights. A follow-up's or field visit's return-visit SMS (55/6-7) is
// worded and kept, not sent. A module's customer chooser pages through the customers one follows or sees.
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
import com.garsadex.pocket.protobuf.PB_CustmDeleteReq;
import com.garsadex.pocket.protobuf.PB_CustmDeleteRsp;
import com.garsadex.pocket.protobuf.PB_CustmGetDeleteListReq;
import com.garsadex.pocket.protobuf.PB_CustmGetDeleteListRsp;
import com.garsadex.pocket.protobuf.PB_CustmRestoreReq;
import com.garsadex.pocket.protobuf.PB_CustmRestoreRsp;
import com.garsadex.pocket.protobuf.PB_GetOptLogListReq;
import com.garsadex.pocket.protobuf.PB_GetOptLogListRsp;
import com.garsadex.pocket.protobuf.PB_OptLogRecord;
import com.garsadex.pocket.protobuf.PB_OptLogInfo;
import com.garsadex.pocket.protobuf.PB_OptLogType;
import com.garsadex.pocket.protobuf.PB_OptPerson;
import com.garsadex.pocket.protobuf.PB_CustmGetTypeRsp;
import com.garsadex.pocket.protobuf.PB_CustmTypeDoc;
import com.garsadex.pocket.protobuf.PB_CustmTypeRecord;
import com.garsadex.pocket.protobuf.PB_CustmSetAttrbutesReq;
import com.garsadex.pocket.protobuf.PB_CustmSetAttrbutesRsp;
import com.garsadex.pocket.protobuf.PB_CustmAttrs;
import com.garsadex.pocket.protobuf.PB_CustmAttrsDoc;
import com.garsadex.pocket.protobuf.PB_CustmSelfProperty;
import com.garsadex.pocket.protobuf.PB_CustmGetLabelRsp;
import com.garsadex.pocket.protobuf.PB_CustmSetLabelReq;
import com.garsadex.pocket.protobuf.PB_CustmSetLabelRsp;
import com.garsadex.pocket.protobuf.PB_CustmLabelDoc;
import com.garsadex.pocket.protobuf.PB_CustmLabelRecord;
import com.garsadex.pocket.protobuf.PB_CustmLabel;
import com.garsadex.pocket.protobuf.PB_CustmFilterReq;
import com.garsadex.pocket.protobuf.PB_CustmFilterRsp;
import com.garsadex.pocket.protobuf.PB_CustmNearByReq;
import com.garsadex.pocket.protobuf.PB_CustmNearByRsp;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByReq;
import com.garsadex.pocket.protobuf.PB_CustmStoreNearByRsp;
import com.garsadex.pocket.protobuf.PB_CustmStoreMapSearchReq;
import com.garsadex.pocket.protobuf.PB_CustmStoreMapSearchRsp;
import com.garsadex.pocket.protobuf.PB_MapPostion;
import com.garsadex.pocket.protobuf.PB_GetCusTalkReq;
import com.garsadex.pocket.protobuf.PB_GetCusTalkRsp;
import com.garsadex.pocket.protobuf.PB_ModCusTalkReq;
import com.garsadex.pocket.protobuf.PB_ModCusTalkRsp;
import com.garsadex.pocket.protobuf.PB_DelCusTalksReq;
import com.garsadex.pocket.protobuf.PB_DelCusTalksRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetListReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetListRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrListReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrListRsp;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetTrendReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetTrendRsp;
import com.garsadex.pocket.protobuf.PB_CustmModuleGetListReq;
import com.garsadex.pocket.protobuf.PB_CustmModuleGetListRsp;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.protobuf.PB_CustmOrderAnalysisReq;
import com.garsadex.pocket.protobuf.PB_CustmOrderAnalysisRsp;
import com.garsadex.pocket.protobuf.PB_ReturnVisitType;
import com.garsadex.pocket.protobuf.PB_GetReturnVisitSmsReq;
import com.garsadex.pocket.protobuf.PB_GetReturnVisitSmsRsp;
import com.garsadex.pocket.protobuf.PB_SendReturnVisitSmsReq;
import com.garsadex.pocket.protobuf.PB_SendReturnVisitSmsRsp;
import com.garsadex.pocket.protobuf.PB_Legwork;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The customer handlers: create, get, get info, followed list, search, delete and restore, follow-ups, labels, analysis. */
final class CustomerHandlers {

    private final Store store;
    private final Wire wire = new Wire();
    /** Follow-ups (talks) by customer id, oldest first; guarded by the Store. */
    private final Map<Long, List<PB_CusTalk>> talks = new HashMap<Long, List<PB_CusTalk>>();
    /** Edit history (54/21) by customer id, oldest first; guarded by the Store. */
    private final Map<Long, List<PB_OptLogRecord>> optLogs = new HashMap<Long, List<PB_OptLogRecord>>();
    /** The company's customer labels as last set (54/33); guarded by the Store. */
    private PB_CustmLabelDoc labelDoc = new PB_CustmLabelDoc();
    /** The server's default customer fields, by attribute type (0-20, all on; name, type and contact name fixed). */
    private static final String[] ATTR_NAMES = {"客户名称", "客户类型", "公司地址", "地图", "姓名", "手机号", "公司电话",
            "职务", "电子邮件", "IM帐号", "传真", "备注", "客户编号", "网站", "客户备注", "微信", "微博", "性别", "生日", "爱好", "地址"};
    /** The customer field settings: the default ones (version 1) until an administrator sets them (54/27); guarded by the Store. */
    private PB_CustmAttrsDoc attrDoc = new PB_CustmAttrsDoc();
    /** When each follow-up's or visit's return-visit SMS was last kept as sent (55/7); guarded by the Store. */
    private final Map<Long, Long> returnVisitSent = new HashMap<Long, Long>();

    private CustomerHandlers(Store store) {
        this.store = store;
        labelDoc.version = 0L;
        labelDoc.clbls = new ArrayList<PB_CustmLabelRecord>();
        attrDoc.version = 1L;
        attrDoc.attrs = new ArrayList<PB_CustmAttrs>();
        for (int type = 0; type < ATTR_NAMES.length; type++) {
            PB_CustmAttrs a = new PB_CustmAttrs();
            a.attrtype = type;
            a.name = ATTR_NAMES[type];
            a.disabled = type == 0 || type == 1 || type == 4 ? 1 : 0;
            a.off_on = 1;
            a.user_def = 0;
            attrDoc.attrs.add(a);
        }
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
        server.on(ProtocolCodes.NETCMD_CUSTM_DELETE, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_CustmDeleteReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_GET_DELETELIST, (s, body) -> h.deleteList(s, h.wire.parseFrom(body, PB_CustmGetDeleteListReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_RESTORE, (s, body) -> h.restore(s, h.wire.parseFrom(body, PB_CustmRestoreReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_GET_OPTLOG_LIST, (s, body) -> h.optLogs(s, h.wire.parseFrom(body, PB_GetOptLogListReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_GET_TYPE, (s, body) -> h.types());
        server.on(ProtocolCodes.NETCMD_CUSTM_SET_ATTR, (s, body) -> h.setAttributes(s, h.wire.parseFrom(body, PB_CustmSetAttrbutesReq.class)));
        server.on(ProtocolCodes.NETCMD_GET_CUSTM_LABEL, (s, body) -> h.labels());
        server.on(ProtocolCodes.NETCMD_SET_CUSTM_LABEL, (s, body) -> h.setLabels(s, h.wire.parseFrom(body, PB_CustmSetLabelReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_FILTER, (s, body) -> h.filter(s, h.wire.parseFrom(body, PB_CustmFilterReq.class)));
        server.on(CommonConstants.CUSTM_MODULE_GET_LIST, (s, body) -> h.moduleList(s, h.wire.parseFrom(body, PB_CustmModuleGetListReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_GET_NEARBY, (s, body) -> h.nearby(s, h.wire.parseFrom(body, PB_CustmNearByReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_GET_STORE_NEARBY, (s, body) -> h.storeNearby(s, h.wire.parseFrom(body, PB_CustmStoreNearByReq.class)));
        server.on(ProtocolCodes.NETCMD_CUSTM_STORE_MAP_SEARCH, (s, body) -> h.mapSearch(s, h.wire.parseFrom(body, PB_CustmStoreMapSearchReq.class)));
        server.on(ProtocolCodes.CUS_TALK_GET, (s, body) -> h.talk(s, h.wire.parseFrom(body, PB_GetCusTalkReq.class)));
        server.on(ProtocolCodes.CUS_TALK_MOD, (s, body) -> h.modifyTalk(s, h.wire.parseFrom(body, PB_ModCusTalkReq.class)));
        server.on(ProtocolCodes.CUS_TALK_DEL, (s, body) -> h.deleteTalks(s, h.wire.parseFrom(body, PB_DelCusTalksReq.class)));
        server.on(ProtocolCodes.CUSTM_ANALYSIS_GET_LIST, (s, body) -> h.analysisList(s, h.wire.parseFrom(body, PB_CustmAnalysisGetListReq.class)));
        server.on(ProtocolCodes.CUSTM_ANALYSIS_IR_LIST, (s, body) -> h.irList(s, h.wire.parseFrom(body, PB_CustmAnalysisIrListReq.class)));
        server.on(ProtocolCodes.CUSTM_ANALYSIS_GET_TREND, (s, body) -> h.trend(s, h.wire.parseFrom(body, PB_CustmAnalysisGetTrendReq.class)));
        server.on(ProtocolCodes.CUSTM_ORDER_ANALYSIS, (s, body) -> h.orderAnalysis(s, h.wire.parseFrom(body, PB_CustmOrderAnalysisReq.class)));
        server.on(ProtocolCodes.NETCMD_GET_RETURN_VISIT_SMS, (s, body) -> h.returnVisitSms(s, h.wire.parseFrom(body, PB_GetReturnVisitSmsReq.class)));
        server.on(ProtocolCodes.NETCMD_SEND_RETURN_VISIT_SMS, (s, body) -> h.sendReturnVisitSms(s, h.wire.parseFrom(body, PB_SendReturnVisitSmsReq.class)));
    }

    // ---------------------------------------------------------------- rules

    private PB_Customer copy(PB_Customer c) throws IOException {
        return wire.parseFrom(c.toByteArray(), PB_Customer.class);
    }

    static boolean follows(PB_Customer c, long pid) {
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
            if (c == null || !active(c) || !sees(s.pid, c)) {
                rsp.result = c == null || !active(c) ? ErrorCodes.CUSTM_IS_DEL : ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            rsp.result = 0;
            rsp.custm = copy(c);
        }
        return rsp;
    }

    /**
     * One result per known id the person sees (or approves an order of); unknown ids are left out,
     * deleted ones come with CUSTM_IS_DEL.
     */
    private Message info(Session s, PB_CustmGetCustmInfoReq req) throws IOException {
        PB_CustmGetCustmInfoRsp rsp = new PB_CustmGetCustmInfoRsp();
        List<PB_CustmGetCustmInfoRsp.PB_CustmInfoResult> results = new ArrayList<PB_CustmGetCustmInfoRsp.PB_CustmInfoResult>();
        synchronized (store) {
            if (req.custmids != null) {
                for (Long id : req.custmids) {
                    PB_Customer c = id == null ? null : store.customers.get(id);
                    if (c != null && (sees(s.pid, c) || OrderHandlers.approves(store, s.pid, id))) {
                        PB_CustmGetCustmInfoRsp.PB_CustmInfoResult r = new PB_CustmGetCustmInfoRsp.PB_CustmInfoResult();
                        r.result = active(c) ? 0 : ErrorCodes.CUSTM_IS_DEL;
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
     * The active customers followed by the filter's persons (the asking person when none), newest first,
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
                    if (pid != null && active(c) && follows(c, pid) && sees(s.pid, c)) {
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
                if (local.contains(c.custmid) || !active(c) || !sees(s.pid, c) || (followedOnly && !follows(c, s.pid))) {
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
     * version raised and the modifier and time, and a changed name, address or note is kept in its
     * edit history. Contacts per the control's entries: a stored id the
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
            List<PB_OptLogInfo> changes = new ArrayList<PB_OptLogInfo>();
            if (on(ctl.name) && !in.name.trim().equals(c.name)) {
                changes.add(change(PB_OptLogType.OPT_MODIFIFY, "name", c.name, in.name.trim(), null));
            }
            if (on(ctl.addr) && !norm(in.addr).equals(norm(c.addr))) {
                changes.add(change(PB_OptLogType.OPT_MODIFIFY, "addr", c.addr, in.addr, null));
            }
            if (on(ctl.note) && !norm(in.note).equals(norm(c.note))) {
                changes.add(change(PB_OptLogType.OPT_MODIFIFY, "note", c.note, in.note, null));
            }
            if (!changes.isEmpty()) {
                log(s, c, changes.toArray(new PB_OptLogInfo[0]));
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

    /** What the range [from, to) holds for one customer. */
    private static final class Facts {
        boolean existed; // created before the range's end
        boolean created; // created in the range
        int followUps; // follow-ups in the range
        boolean visited; // a field visit to it in the range
        boolean ordered; // an order in the range
        boolean paid; // a payment (no refund) in the range
        long money; // the orders' money in the range
    }

    private Facts facts(PB_Customer c, long from, long to, List<PB_Legwork> visits) {
        Facts f = new Facts();
        f.existed = c.create_time == null || c.create_time < to;
        f.created = within(c.create_time, from, to);
        for (PB_CusTalk t : talks.containsKey(c.custmid) ? talks.get(c.custmid) : new ArrayList<PB_CusTalk>()) {
            if (within(t.publish_time, from, to)) {
                f.followUps++;
            }
        }
        for (PB_Legwork lw : visits) {
            f.visited |= c.custmid.equals(lw.customer_id) && within(lw.lwtime, from, to);
        }
        for (PB_Order o : store.orders.values()) {
            Long when = o.ordered_time != null && o.ordered_time > 0 ? o.ordered_time : o.create_time;
            if (o.customer != null && c.custmid.equals(o.customer.custmid) && within(when, from, to)) {
                f.ordered = true;
                f.money += o.price == null ? 0 : o.price;
            }
        }
        for (PB_ReceivedPayments p : store.payments.values()) {
            Long when = p.rp_time != null && p.rp_time > 0 ? p.rp_time : p.create_time;
            f.paid |= c.custmid.equals(p.customer_id) && (p.refunds == null || p.refunds == 0) && within(when, from, to);
        }
        return f;
    }

    private static long start(PB_CustmAnalysisCond cond) {
        return cond == null || cond.stime == null ? 0 : cond.stime;
    }

    private static long end(PB_CustmAnalysisCond cond) {
        return cond == null || cond.etime == null ? System.currentTimeMillis() + 1 : cond.etime;
    }

    /**
     * In the range [stime, etime) (open ends: from the start, until now): new customers, customers
     * visited in the field (lw_cnt, which the screen shows as 外勤拜访), their follow-ups, customers
     * not followed up in the range, customers with an order and with a payment (refunds left out),
     * and the orders' money.
     */
    private Message stat(Session s, PB_CustmAnalysisStatReq req) throws IOException {
        PB_CustmAnalysisStatRsp rsp = new PB_CustmAnalysisStatRsp();
        long from = start(req.cond), to = end(req.cond);
        if (to < from) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        int created = 0, followUps = 0, late = 0, visited = 0, ordered = 0, paid = 0;
        long money = 0;
        synchronized (store) {
            List<PB_Legwork> visits = LegworkHandlers.legworks(store);
            for (PB_Customer c : scope(s, req.cond)) {
                Facts f = facts(c, from, to, visits);
                if (!f.existed) {
                    continue;
                }
                created += f.created ? 1 : 0;
                followUps += f.followUps;
                late += f.followUps == 0 ? 1 : 0;
                visited += f.visited ? 1 : 0;
                ordered += f.ordered ? 1 : 0;
                paid += f.paid ? 1 : 0;
                money += f.money;
            }
        }
        rsp.result = 0;
        rsp.new_custm_cnt = created;
        rsp.follow_cnt = followUps;
        rsp.nit_cnt = late;
        rsp.lw_cnt = visited;
        rsp.order_cnt = ordered;
        rsp.money_back_cnt = paid;
        rsp.order_analysis = orderMoney(req.lable_id, money);
        rsp.token = store.newId();
        return rsp;
    }

    private static PB_CustmOaList orderMoney(Long labelId, long money) {
        PB_CustmOaList oa = new PB_CustmOaList();
        oa.lable_id = labelId;
        oa.name = "订单";
        PB_CustmOaList.PB_SubStat sub = new PB_CustmOaList.PB_SubStat();
        sub.sub_name = "订单金额";
        sub.money = money;
        oa.substats = new ArrayList<PB_CustmOaList.PB_SubStat>();
        oa.substats.add(sub);
        return oa;
    }

    /** The orders' money of the customers the condition covers, in its range (54/6). */
    private Message orderAnalysis(Session s, PB_CustmOrderAnalysisReq req) throws IOException {
        PB_CustmOrderAnalysisRsp rsp = new PB_CustmOrderAnalysisRsp();
        long from = start(req.cond), to = end(req.cond), money = 0;
        synchronized (store) {
            List<PB_Legwork> visits = LegworkHandlers.legworks(store);
            for (PB_Customer c : scope(s, req.cond)) {
                money += facts(c, from, to, visits).money;
            }
        }
        rsp.result = 0;
        rsp.order_analysis = orderMoney(req.lable_id, money);
        return rsp;
    }

    /**
     * The customers behind one count of the statistics (type: 0 new, 1 visited in the field, 2 followed up,
     * 3 not followed up in time, 5 with an order, 6 with a payment), newest first, after last_cid,
     * at most size; ended is 1 on the last page (54/1).
     */
    private Message analysisList(Session s, PB_CustmAnalysisGetListReq req) throws IOException {
        PB_CustmAnalysisGetListRsp rsp = new PB_CustmAnalysisGetListRsp();
        int type = req.type == null ? 0 : req.type;
        long from = start(req.cond), to = end(req.cond);
        List<PB_Customer> hits = new ArrayList<PB_Customer>();
        synchronized (store) {
            List<PB_Legwork> visits = LegworkHandlers.legworks(store);
            for (PB_Customer c : scope(s, req.cond)) {
                Facts f = facts(c, from, to, visits);
                boolean in = type == 0 ? f.created : type == 1 ? f.visited : type == 2 ? f.followUps > 0
                        : type == 3 ? f.followUps == 0 : type == 5 ? f.ordered : type == 6 && f.paid;
                if (f.existed && in) {
                    hits.add(0, c);
                }
            }
            List<PB_Customer> page = page(hits, req.last_cid, req.size == null ? 20 : req.size);
            rsp.result = 0;
            rsp.custms = page;
            rsp.ended = after(hits, req.last_cid) + page.size() >= hits.size() ? 1 : 0;
        }
        return rsp;
    }

    private List<PB_Customer> page(List<PB_Customer> list, Long lastId, long size) throws IOException {
        List<PB_Customer> page = new ArrayList<PB_Customer>();
        for (int i = after(list, lastId); i < list.size() && page.size() < size; i++) {
            page.add(copy(list.get(i)));
        }
        return page;
    }

    /** The customers the customer count (54/3) counts, newest first, after last_cid, at most size (54/4). */
    private Message irList(Session s, PB_CustmAnalysisIrListReq req) throws IOException {
        PB_CustmAnalysisIrListRsp rsp = new PB_CustmAnalysisIrListRsp();
        long to = req.cond == null || req.cond.etime == null ? Long.MAX_VALUE : req.cond.etime;
        List<PB_Customer> hits = new ArrayList<PB_Customer>();
        synchronized (store) {
            for (PB_Customer c : scope(s, req.cond)) {
                if (c.create_time == null || c.create_time < to) {
                    hits.add(0, c);
                }
            }
            List<PB_Customer> page = page(hits, req.last_cid, req.size == null ? 20 : req.size);
            rsp.result = 0;
            rsp.custms = page;
            rsp.ended = after(hits, req.last_cid) + page.size() >= hits.size() ? 1 : 0;
        }
        return rsp;
    }

    /** Per time slice: new customers, follow-ups, customers visited in the field, with an order, with a payment (54/2). */
    private Message trend(Session s, PB_CustmAnalysisGetTrendReq req) throws IOException {
        PB_CustmAnalysisGetTrendRsp rsp = new PB_CustmAnalysisGetTrendRsp();
        PB_CustmAnalysisCond cond = new PB_CustmAnalysisCond();
        cond.pids = req.pids;
        cond.gids = req.gids;
        List<PB_CustmAnalysisGetTrendRsp.PB_Point> points = new ArrayList<PB_CustmAnalysisGetTrendRsp.PB_Point>();
        synchronized (store) {
            List<PB_Customer> customers = scope(s, cond);
            List<PB_Legwork> visits = LegworkHandlers.legworks(store);
            for (PB_CustmAnalysisGetTrendReq.PB_Time t : req.times == null ? new ArrayList<PB_CustmAnalysisGetTrendReq.PB_Time>() : req.times) {
                long from = t.stime == null ? 0 : t.stime, to = t.etime == null ? System.currentTimeMillis() + 1 : t.etime;
                PB_CustmAnalysisGetTrendRsp.PB_Point p = new PB_CustmAnalysisGetTrendRsp.PB_Point();
                p.stime = from;
                p.etime = to;
                p.new_custm_cnt = 0;
                p.follow_cnt = 0;
                p.visit_cnt = 0;
                p.order_cnt = 0;
                p.money_back_cnt = 0;
                for (PB_Customer c : customers) {
                    Facts f = facts(c, from, to, visits);
                    p.new_custm_cnt += f.created ? 1 : 0;
                    p.follow_cnt += f.followUps;
                    p.visit_cnt += f.visited ? 1 : 0;
                    p.order_cnt += f.ordered ? 1 : 0;
                    p.money_back_cnt += f.paid ? 1 : 0;
                }
                points.add(p);
            }
        }
        rsp.result = 0;
        rsp.points = points;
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
     * The company's customer labels and field settings by version: a client at another version
     * than the kept one gets the kept document; the field settings (the default ones until an
     * administrator sets them) are always sent.
     */
    private Message syncLabels(PB_CustmSyncWithLabelsReq req) throws IOException {
        PB_CustmSyncWithLabelsRsp rsp = new PB_CustmSyncWithLabelsRsp();
        rsp.result = 0;
        synchronized (store) {
            if (req.labelversion == null || !req.labelversion.equals(labelDoc.version)) {
                rsp.lbl_doc = wire.parseFrom(labelDoc.toByteArray(), PB_CustmLabelDoc.class);
            }
            rsp.attr_doc = wire.parseFrom(attrDoc.toByteArray(), PB_CustmAttrsDoc.class);
        }
        return rsp;
    }

    // ---------------------------------------------------------------- neighbours (54/7), attachments (73/1)

    /** Metres between two points on the earth (haversine). */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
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

    // ---------------------------------------------------------------- delete (54/13), deleted list (54/18), restore (54/26)

    /** The customer a follower (or an administrator) may change, or null with the refusal in code[0]. */
    private PB_Customer own(Session s, Long custmid, int[] code) {
        PB_Customer c = custmid == null ? null : store.customers.get(custmid);
        if (c == null) {
            code[0] = ErrorCodes.CUSTOMER_NOT_EXIST;
        } else if (!sees(s.pid, c)) {
            code[0] = ErrorCodes.NO_PERMISSION;
        } else {
            return c;
        }
        return null;
    }

    /**
     * Deleting keeps the customer (status 1, with the reason, the deleter and the time) so that
     * the deleted list shows it and it can be restored. Every id must be the caller's: an unknown
     * or another's customer refuses the whole request; one already deleted comes back in fails
     * as CUSTOMER_DELETED (the app says another member deleted it).
     */
    private Message delete(Session s, PB_CustmDeleteReq req) throws IOException {
        PB_CustmDeleteRsp rsp = new PB_CustmDeleteRsp();
        if (req.dels == null || req.dels.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            int[] code = new int[1];
            for (PB_CustmDeleteReq.PB_CustmDel d : req.dels) {
                if (own(s, d.custmid, code) == null) {
                    rsp.result = code[0];
                    return rsp;
                }
            }
            List<PB_CustmDeleteRsp.PB_DelFail> fails = new ArrayList<PB_CustmDeleteRsp.PB_DelFail>();
            long now = System.currentTimeMillis();
            for (PB_CustmDeleteReq.PB_CustmDel d : req.dels) {
                PB_Customer c = store.customers.get(d.custmid);
                if (c.status != null && c.status != 0) {
                    PB_CustmDeleteRsp.PB_DelFail f = new PB_CustmDeleteRsp.PB_DelFail();
                    f.custmid = c.custmid;
                    f.result = ErrorCodes.CUSTOMER_DELETED;
                    fails.add(f);
                    continue;
                }
                c.status = 1;
                c.del_reason = d.reason;
                c.version = c.version + 1;
                c.modify_pid = s.pid;
                c.modify_time = now;
                log(s, c, change(PB_OptLogType.OPT_DELETE, "customer", null, null, d.reason));
                MoaServer.log("customer " + c.custmid + " \"" + c.name + "\" deleted by pid " + s.pid);
            }
            rsp.result = 0;
            rsp.fails = fails;
        }
        return rsp;
    }

    /**
     * The deleted customers the person sees, last deleted first, from start_custmid (0: the
     * first), at most count; next_custmid is the first of the next page (0: none).
     */
    private Message deleteList(Session s, PB_CustmGetDeleteListReq req) throws IOException {
        PB_CustmGetDeleteListRsp rsp = new PB_CustmGetDeleteListRsp();
        synchronized (store) {
            List<PB_Customer> deleted = new ArrayList<PB_Customer>();
            for (PB_Customer c : store.customers.values()) {
                if (c.status != null && c.status != 0 && sees(s.pid, c)) {
                    deleted.add(c);
                }
            }
            deleted.sort((a, b) -> Long.compare(b.modify_time, a.modify_time));
            int from = 0;
            for (int i = 0; req.start_custmid != null && req.start_custmid > 0 && i < deleted.size(); i++) {
                if (deleted.get(i).custmid.equals(req.start_custmid)) {
                    from = i;
                }
            }
            int count = req.count == null || req.count <= 0 ? deleted.size() : req.count;
            List<PB_Customer> page = new ArrayList<PB_Customer>();
            for (int i = from; i < deleted.size() && page.size() < count; i++) {
                page.add(copy(deleted.get(i)));
            }
            rsp.result = 0;
            rsp.custms = page;
            rsp.total_count = deleted.size();
            rsp.next_custmid = from + page.size() < deleted.size() ? deleted.get(from + page.size()).custmid : 0L;
        }
        return rsp;
    }

    /**
     * A deleted customer the person sees is active again, followed by the chosen persons (its
     * followers when none are chosen). Refusals come back per customer in crestores.
     */
    private Message restore(Session s, PB_CustmRestoreReq req) throws IOException {
        PB_CustmRestoreRsp rsp = new PB_CustmRestoreRsp();
        List<PB_CustmRestoreRsp.PB_CustmRestoreResult> fails = new ArrayList<PB_CustmRestoreRsp.PB_CustmRestoreResult>();
        synchronized (store) {
            for (PB_CustmRestoreReq.PB_CustmRestoreInfo r : req.restores == null
                    ? new ArrayList<PB_CustmRestoreReq.PB_CustmRestoreInfo>() : req.restores) {
                int[] code = new int[1];
                PB_Customer c = own(s, r.custmids, code);
                if (c != null && (c.status == null || c.status == 0)) {
                    c = null;
                    code[0] = ErrorCodes.INVALID_PARAM; // not deleted
                }
                if (c == null) {
                    PB_CustmRestoreRsp.PB_CustmRestoreResult f = new PB_CustmRestoreRsp.PB_CustmRestoreResult();
                    f.custmid = r.custmids;
                    f.result = code[0];
                    fails.add(f);
                    continue;
                }
                long now = System.currentTimeMillis();
                List<PB_CustmFollowerRecord> followers = new ArrayList<PB_CustmFollowerRecord>();
                for (Long pid : r.pids == null ? new ArrayList<Long>() : r.pids) {
                    if (pid != null && store.persons.containsKey(pid) && !follows(c, pid)) {
                        PB_CustmFollowerRecord f = new PB_CustmFollowerRecord();
                        f.pid = pid;
                        f.start_time = now;
                        followers.add(f);
                    }
                }
                if (!followers.isEmpty()) {
                    c.followers = followers;
                }
                c.status = 0;
                c.del_reason = null;
                c.version = c.version + 1;
                c.modify_pid = s.pid;
                c.modify_time = now;
                log(s, c, change(PB_OptLogType.OPT_RESTORE, "restore", null, null, null));
                MoaServer.log("customer " + c.custmid + " \"" + c.name + "\" restored by pid " + s.pid);
            }
        }
        rsp.result = 0;
        rsp.crestores = fails;
        return rsp;
    }

    // ---------------------------------------------------------------- edit history (54/21)

    private static PB_OptLogInfo change(PB_OptLogType type, String member, String from, String to, String reason) {
        PB_OptLogInfo i = new PB_OptLogInfo();
        i.type = typeCode(type);
        i.member_name = member;
        i.org_value = new ArrayList<String>();
        i.dest_value = new ArrayList<String>();
        if (from != null) {
            i.org_value.add(from);
        }
        if (to != null) {
            i.dest_value.add(to);
        }
        i.reason = reason;
        return i;
    }

    private static int typeCode(PB_OptLogType type) {
        switch (type) {
            case OPT_ADD: return 0;
            case OPT_MODIFIFY: return 1;
            case OPT_DELETE: return 2;
            case OPT_CREATE: return 3;
            case OPT_RESTORE: return 4;
            default: return 1;
        }
    }

    /** Keeps one edit-history entry of the customer, by the person, now. */
    private void log(Session s, PB_Customer c, PB_OptLogInfo... infos) {
        PB_OptLogRecord r = new PB_OptLogRecord();
        r.id = store.newId();
        r.custmid = c.custmid;
        r.opt_person = new PB_OptPerson();
        r.opt_person.pid = s.pid;
        Store.Person p = store.persons.get(s.pid);
        r.opt_person.name = p == null ? null : p.name;
        r.opt_time = System.currentTimeMillis();
        r.opt_logs = new ArrayList<PB_OptLogInfo>(java.util.Arrays.asList(infos));
        List<PB_OptLogRecord> list = optLogs.get(c.custmid);
        if (list == null) {
            list = new ArrayList<PB_OptLogRecord>();
            optLogs.put(c.custmid, list);
        }
        list.add(r);
    }

    /** The customer's edit history, newest first, from start_optlogid (none: the newest), at most count. */
    private Message optLogs(Session s, PB_GetOptLogListReq req) throws IOException {
        PB_GetOptLogListRsp rsp = new PB_GetOptLogListRsp();
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = own(s, req.custmid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            List<PB_OptLogRecord> all = optLogs.containsKey(c.custmid) ? optLogs.get(c.custmid) : new ArrayList<PB_OptLogRecord>();
            int start = all.size() - 1;
            for (int i = 0; req.start_optlogid != null && i < all.size(); i++) {
                if (all.get(i).id.equals(req.start_optlogid)) {
                    start = i;
                }
            }
            long count = req.count == null || req.count <= 0 ? all.size() : req.count;
            List<PB_OptLogRecord> page = new ArrayList<PB_OptLogRecord>();
            int i = start;
            for (; i >= 0 && page.size() < count; i--) {
                page.add(wire.parseFrom(all.get(i).toByteArray(), PB_OptLogRecord.class));
            }
            rsp.result = 0;
            rsp.records = page;
            rsp.next_optlogid = i >= 0 ? all.get(i).id : null;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- types (54/23), attributes (54/27), labels (54/32, 54/33)

    /** The company's customer types, from data.json's customer.types, all of them whatever version the client has. */
    private Message types() {
        PB_CustmGetTypeRsp rsp = new PB_CustmGetTypeRsp();
        rsp.ctypes = new PB_CustmTypeDoc();
        rsp.ctypes.ctypes = new ArrayList<PB_CustmTypeRecord>();
        JsonObject conf = store.customer;
        rsp.ctypes.version = conf != null && conf.has("typesVersion") ? conf.get("typesVersion").getAsLong() : 0L;
        if (conf != null && conf.has("types")) {
            for (JsonElement e : conf.getAsJsonArray("types")) {
                PB_CustmTypeRecord t = new PB_CustmTypeRecord();
                t.type_id = e.getAsJsonObject().get("type_id").getAsInt();
                t.name = e.getAsJsonObject().get("name").getAsString();
                rsp.ctypes.ctypes.add(t);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * The customer field settings (which fields are on, the company's own properties) are kept
     * as sent by an administrator, version raised; new properties get ids.
     */
    private Message setAttributes(Session s, PB_CustmSetAttrbutesReq req) throws IOException {
        PB_CustmSetAttrbutesRsp rsp = new PB_CustmSetAttrbutesRsp();
        Store.Person p = store.persons.get(s.pid);
        if (p == null || !p.admin) {
            rsp.result = ErrorCodes.NO_PERMISSION;
            return rsp;
        }
        if (req.attrdocs == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            PB_CustmAttrsDoc doc = wire.parseFrom(req.attrdocs.toByteArray(), PB_CustmAttrsDoc.class);
            int next = 1;
            for (PB_CustmSelfProperty prop : doc.properties == null ? new ArrayList<PB_CustmSelfProperty>() : doc.properties) {
                next = Math.max(next, prop.prop_id == null ? 0 : prop.prop_id + 1);
            }
            for (PB_CustmSelfProperty prop : doc.properties == null ? new ArrayList<PB_CustmSelfProperty>() : doc.properties) {
                if (prop.prop_id == null || prop.prop_id <= 0) {
                    prop.prop_id = next++;
                }
            }
            doc.version = attrDoc.version + 1;
            attrDoc = doc;
            MoaServer.log("customer field settings version " + doc.version + " set by pid " + s.pid);
            rsp.result = 0;
            rsp.version = doc.version;
            rsp.properties = doc.properties;
        }
        return rsp;
    }

    /** The company's label document as kept (version 0 and no labels until one is set). */
    private Message labels() throws IOException {
        PB_CustmGetLabelRsp rsp = new PB_CustmGetLabelRsp();
        synchronized (store) {
            rsp.result = 0;
            rsp.lbl_doc = wire.parseFrom(labelDoc.toByteArray(), PB_CustmLabelDoc.class);
        }
        return rsp;
    }

    /**
     * The label document as sent replaces the kept one (the app sends the whole tree: new,
     * changed, removed and re-sorted labels), version raised; labels without an id (or with a
     * negative one) get the next free id. Labels need names.
     */
    private Message setLabels(Session s, PB_CustmSetLabelReq req) throws IOException {
        PB_CustmSetLabelRsp rsp = new PB_CustmSetLabelRsp();
        if (req.lbl_doc == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            PB_CustmLabelDoc doc = wire.parseFrom(req.lbl_doc.toByteArray(), PB_CustmLabelDoc.class);
            List<PB_CustmLabel> all = new ArrayList<PB_CustmLabel>();
            collect(doc.clbls, all);
            int next = 1;
            for (PB_CustmLabel l : all) {
                if (norm(l.lbl_name).isEmpty()) {
                    rsp.result = ErrorCodes.INVALID_PARAM;
                    rsp.lbl_doc = wire.parseFrom(labelDoc.toByteArray(), PB_CustmLabelDoc.class);
                    return rsp;
                }
                next = Math.max(next, l.lbl_id == null ? 0 : l.lbl_id + 1);
            }
            for (PB_CustmLabel l : all) {
                if (l.lbl_id == null || l.lbl_id < 0) {
                    l.lbl_id = next++;
                }
            }
            doc.version = labelDoc.version + 1;
            if (doc.clbls == null) {
                doc.clbls = new ArrayList<PB_CustmLabelRecord>();
            }
            labelDoc = doc;
            MoaServer.log("customer labels version " + doc.version + " (" + all.size() + " labels) set by pid " + s.pid);
            rsp.result = 0;
            rsp.lbl_doc = wire.parseFrom(doc.toByteArray(), PB_CustmLabelDoc.class);
        }
        return rsp;
    }

    private static void collect(List<PB_CustmLabelRecord> records, List<PB_CustmLabel> into) {
        for (PB_CustmLabelRecord r : records == null ? new ArrayList<PB_CustmLabelRecord>() : records) {
            if (r.lbl != null) {
                into.add(r.lbl);
            }
            collect(r.sub_lbls, into);
        }
    }

    /**
     * Whether the customer carries the filter's labels: for each label group of the filter that
     * names labels, one of them.
     */
    static boolean hasLabels(PB_Customer c, PB_CustmLabelDoc filter) {
        if (filter == null || filter.clbls == null) {
            return true;
        }
        List<PB_CustmLabel> own = new ArrayList<PB_CustmLabel>();
        collect(c.lbl_doc == null ? null : c.lbl_doc.clbls, own);
        Set<Integer> ids = new HashSet<Integer>();
        for (PB_CustmLabel l : own) {
            ids.add(l.lbl_id);
        }
        for (PB_CustmLabelRecord group : filter.clbls) {
            List<PB_CustmLabel> wanted = new ArrayList<PB_CustmLabel>();
            collect(group.sub_lbls, wanted);
            boolean any = wanted.isEmpty();
            for (PB_CustmLabel l : wanted) {
                any |= ids.contains(l.lbl_id);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- by type (54/15), nearby (54/20, 54/22), map (54/30)

    private static boolean active(PB_Customer c) {
        return c.status != null && c.status == 0;
    }

    /** Metres from the position to the customer's, or -1 when either has no point. */
    private static double distance(PB_MapPostion from, PB_Customer c) {
        if (from == null || from.lat == null || from.lon == null || c.post == null || c.post.lat == null || c.post.lon == null) {
            return -1;
        }
        return metres(from.lat, from.lon, c.post.lat, c.post.lon);
    }

    /** The index after the entry with the id in the list, 0 when the id is not there. */
    private static int after(List<PB_Customer> list, Long id) {
        for (int i = 0; id != null && i < list.size(); i++) {
            if (list.get(i).custmid.equals(id)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The person's followed customers of the chosen types (any type when none is chosen), within
     * distance of the position when one is sent (nearest first, else newest first), after
     * start_custmid, at most count.
     */
    private Message filter(Session s, PB_CustmFilterReq req) throws IOException {
        PB_CustmFilterRsp rsp = new PB_CustmFilterRsp();
        Set<Integer> types = new HashSet<Integer>();
        for (PB_CustmTypeRecord t : req.types == null ? new ArrayList<PB_CustmTypeRecord>() : req.types) {
            types.add(t.type_id);
        }
        synchronized (store) {
            List<PB_Customer> hits = new ArrayList<PB_Customer>();
            for (PB_Customer c : store.customers.values()) {
                double d = distance(req.current_pos, c);
                if (active(c) && follows(c, s.pid) && (types.isEmpty() || (c.ctype != null && types.contains(c.ctype.type_id)))
                        && (req.current_pos == null || req.distance == null || req.distance <= 0 || (d >= 0 && d <= req.distance))) {
                    hits.add(0, c);
                }
            }
            if (req.current_pos != null) {
                hits.sort((a, b) -> Double.compare(far(req.current_pos, a), far(req.current_pos, b)));
            }
            int from = after(hits, req.start_custmid);
            int count = req.count == null || req.count <= 0 ? hits.size() : req.count;
            List<PB_CustmFilterRsp.PB_CustmFileted> page = new ArrayList<PB_CustmFilterRsp.PB_CustmFileted>();
            for (int i = from; i < hits.size() && page.size() < count; i++) {
                PB_CustmFilterRsp.PB_CustmFileted f = new PB_CustmFilterRsp.PB_CustmFileted();
                f.custm = copy(hits.get(i));
                f.distance = distance(req.current_pos, hits.get(i));
                page.add(f);
            }
            rsp.result = 0;
            rsp.fileted_custms = page;
            rsp.total = hits.size();
        }
        return rsp;
    }

    /**
     * The customer list a module's chooser pages through (e.g. a schedule's 关联客户): permit_type 0
     * the customers the person follows, else every customer he sees; newest first, after
     * last_custmid, at most count. A local copy of the same version is left out; locals he no
     * longer sees come back in dels; ended 1 when no more follow.
     */
    private Message moduleList(Session s, PB_CustmModuleGetListReq req) throws IOException {
        PB_CustmModuleGetListRsp rsp = new PB_CustmModuleGetListRsp();
        Map<Long, Long> held = new HashMap<Long, Long>();
        for (PB_CustmModuleGetListReq.PB_Local l : req.locals == null ? new ArrayList<PB_CustmModuleGetListReq.PB_Local>() : req.locals) {
            held.put(l.cid, l.ver);
        }
        synchronized (store) {
            List<PB_Customer> hits = new ArrayList<PB_Customer>();
            for (PB_Customer c : store.customers.values()) {
                boolean permitted = req.permit_type == null || req.permit_type == 0 ? follows(c, s.pid) : sees(s.pid, c);
                if (active(c) && permitted) {
                    hits.add(0, c);
                }
            }
            int from = after(hits, req.last_custmid);
            int count = req.count == null || req.count <= 0 ? hits.size() : req.count;
            rsp.updates = new ArrayList<PB_Customer>();
            rsp.dels = new ArrayList<Long>();
            int to = Math.min(hits.size(), from + count);
            for (PB_Customer c : hits.subList(from, to)) {
                if (!held.containsKey(c.custmid) || !java.util.Objects.equals(held.get(c.custmid), c.version)) {
                    rsp.updates.add(copy(c));
                }
            }
            for (Long cid : held.keySet()) {
                boolean listed = false;
                for (PB_Customer c : hits) {
                    listed |= c.custmid.equals(cid);
                }
                if (!listed) {
                    rsp.dels.add(cid);
                }
            }
            rsp.ended = to >= hits.size() ? 1 : 0;
            rsp.result = 0;
        }
        return rsp;
    }

    private static double far(PB_MapPostion from, PB_Customer c) {
        double d = distance(from, c);
        return d < 0 ? Double.MAX_VALUE : d;
    }

    /**
     * Near the position: the person's followed customers (CSRCFT_FOLLOWED) or the others he sees
     * (CSRCFT_PRIVILEGE; CSRCFT_ALL both). Those within distance come in scope_custms with their
     * distance (also in the customer's own, which the app shows), nearest first; the rest, newest first, after start_custmid and at most count, in
     * custms. Local ids that are not among them any more come back in del_cids.
     */
    private Message nearby(Session s, PB_CustmNearByReq req) throws IOException {
        PB_CustmNearByRsp rsp = new PB_CustmNearByRsp();
        PB_CustmSearchType type = req.type == null ? PB_CustmSearchType.CSRCFT_FOLLOWED : req.type;
        synchronized (store) {
            List<PB_Customer> near = new ArrayList<PB_Customer>();
            List<PB_Customer> rest = new ArrayList<PB_Customer>();
            Set<Long> ids = new HashSet<Long>();
            for (PB_Customer c : store.customers.values()) {
                boolean followed = follows(c, s.pid);
                boolean wanted = type == PB_CustmSearchType.CSRCFT_ALL || (type == PB_CustmSearchType.CSRCFT_FOLLOWED) == followed;
                if (!active(c) || !sees(s.pid, c) || !wanted) {
                    continue;
                }
                ids.add(c.custmid);
                double d = distance(req.current_pos, c);
                if (d >= 0 && req.distance != null && d <= req.distance) {
                    near.add(c);
                } else {
                    rest.add(0, c);
                }
            }
            near.sort((a, b) -> Double.compare(far(req.current_pos, a), far(req.current_pos, b)));
            List<PB_CustmNearByRsp.PB_CustmScoped> scoped = new ArrayList<PB_CustmNearByRsp.PB_CustmScoped>();
            for (PB_Customer c : near) {
                PB_CustmNearByRsp.PB_CustmScoped sc = new PB_CustmNearByRsp.PB_CustmScoped();
                sc.custm = copy(c);
                sc.distance = distance(req.current_pos, c);
                sc.custm.distance = sc.distance;
                scoped.add(sc);
            }
            int from = after(rest, req.start_custmid);
            int count = req.count == null || req.count <= 0 ? 0 : req.count;
            List<PB_Customer> page = new ArrayList<PB_Customer>();
            for (int i = from; i < rest.size() && page.size() < count; i++) {
                page.add(copy(rest.get(i)));
            }
            List<Long> gone = new ArrayList<Long>();
            for (Long id : req.local_cids == null ? new ArrayList<Long>() : req.local_cids) {
                if (!ids.contains(id)) {
                    gone.add(id);
                }
            }
            rsp.result = 0;
            rsp.scope_custms = scoped;
            rsp.custms = page;
            rsp.del_cids = gone;
            rsp.total = ids.size();
        }
        return rsp;
    }

    /**
     * The other customers the person sees within distance metres of the customer's position,
     * nearest first, after start_custmid, at most page_size.
     */
    private Message storeNearby(Session s, PB_CustmStoreNearByReq req) throws IOException {
        PB_CustmStoreNearByRsp rsp = new PB_CustmStoreNearByRsp();
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = talkable(s, req.custmid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            List<PB_Customer> near = new ArrayList<PB_Customer>();
            for (PB_Customer o : store.customers.values()) {
                double d = distance(c.post, o);
                if (o != c && active(o) && sees(s.pid, o) && d >= 0 && d <= (req.distance == null ? 0 : req.distance)) {
                    near.add(o);
                }
            }
            near.sort((a, b) -> Double.compare(far(c.post, a), far(c.post, b)));
            int from = after(near, req.start_custmid);
            int size = req.page_size == null || req.page_size <= 0 ? near.size() : req.page_size;
            List<PB_CustmStoreNearByRsp.PB_CustmScoped> page = new ArrayList<PB_CustmStoreNearByRsp.PB_CustmScoped>();
            for (int i = from; i < near.size() && page.size() < size; i++) {
                PB_CustmStoreNearByRsp.PB_CustmScoped sc = new PB_CustmStoreNearByRsp.PB_CustmScoped();
                sc.custm = copy(near.get(i));
                sc.distance = distance(c.post, near.get(i));
                sc.custm.distance = sc.distance;
                page.add(sc);
            }
            rsp.result = 0;
            rsp.scope_custms = page;
        }
        return rsp;
    }

    /**
     * The customers on the map's rectangle: followed by pid (or by a member of gid), else all the
     * person sees, carrying the labels asked for, from from, at most size; total counts them all.
     */
    private Message mapSearch(Session s, PB_CustmStoreMapSearchReq req) throws IOException {
        PB_CustmStoreMapSearchRsp rsp = new PB_CustmStoreMapSearchRsp();
        if (req.top_left == null || req.bottom_right == null || req.top_left.lat == null || req.bottom_right.lat == null
                || req.top_left.lon == null || req.bottom_right.lon == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        double north = Math.max(req.top_left.lat, req.bottom_right.lat), south = Math.min(req.top_left.lat, req.bottom_right.lat);
        double west = Math.min(req.top_left.lon, req.bottom_right.lon), east = Math.max(req.top_left.lon, req.bottom_right.lon);
        synchronized (store) {
            Set<Long> pids = new HashSet<Long>();
            if (req.pid != null && req.pid > 0) {
                pids.add(req.pid);
            }
            Store.Group g = req.gid == null ? null : store.groups.get(req.gid);
            if (g != null) {
                pids.addAll(g.pids);
            }
            List<PB_Customer> hits = new ArrayList<PB_Customer>();
            for (PB_Customer c : store.customers.values()) {
                boolean byPerson = pids.isEmpty();
                for (Long pid : pids) {
                    byPerson |= follows(c, pid);
                }
                if (active(c) && sees(s.pid, c) && byPerson && hasLabels(c, req.lbl_doc) && c.post != null
                        && c.post.lat != null && c.post.lon != null && c.post.lat <= north && c.post.lat >= south
                        && c.post.lon >= west && c.post.lon <= east) {
                    hits.add(c);
                }
            }
            int from = req.from == null || req.from < 0 ? 0 : req.from.intValue();
            long size = req.size == null || req.size <= 0 ? hits.size() : req.size;
            List<PB_Customer> page = new ArrayList<PB_Customer>();
            for (int i = from; i < hits.size() && page.size() < size; i++) {
                page.add(copy(hits.get(i)));
            }
            rsp.result = 0;
            rsp.custms = page;
            rsp.total = hits.size();
        }
        return rsp;
    }

    // ---------------------------------------------------------------- one follow-up: get (54/38), change (54/36), delete (54/37)

    private static PB_CusTalk find(List<PB_CusTalk> list, Long tkid) {
        for (PB_CusTalk t : list == null ? new ArrayList<PB_CusTalk>() : list) {
            if (t.tkid.equals(tkid)) {
                return t;
            }
        }
        return null;
    }

    /** The follow-up by id (on the customer, when one is named) of a customer the person sees. */
    private Message talk(Session s, PB_GetCusTalkReq req) throws IOException {
        PB_GetCusTalkRsp rsp = new PB_GetCusTalkRsp();
        synchronized (store) {
            for (Map.Entry<Long, List<PB_CusTalk>> e : talks.entrySet()) {
                PB_CusTalk t = find(e.getValue(), req.tkid);
                if (t != null && (req.cusid == null || req.cusid.equals(e.getKey()))) {
                    int[] code = new int[1];
                    if (talkable(s, e.getKey(), code) == null) {
                        rsp.result = code[0];
                        return rsp;
                    }
                    rsp.result = 0;
                    rsp.talk = wire.parseFrom(t.toByteArray(), PB_CusTalk.class);
                    return rsp;
                }
            }
        }
        rsp.result = ErrorCodes.NOT_EXIST;
        return rsp;
    }

    /** Its writer changes a follow-up's text and attachments; its version goes up. */
    private Message modifyTalk(Session s, PB_ModCusTalkReq req) {
        PB_ModCusTalkRsp rsp = new PB_ModCusTalkRsp();
        PB_CusTalk in = req.talk;
        if (in == null || in.tkid == null || (norm(in.content).isEmpty() && (in.atts == null || in.atts.isEmpty()))) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = talkable(s, in.cusid, code);
            PB_CusTalk t = c == null ? null : find(talks.get(c.custmid), in.tkid);
            if (c == null || t == null) {
                rsp.result = c == null ? code[0] : ErrorCodes.NOT_EXIST;
                return rsp;
            }
            if (!t.uid.equals(s.pid)) {
                rsp.result = ErrorCodes.NO_PERMISSION;
                return rsp;
            }
            t.content = in.content;
            t.atts = in.atts;
            t.ver = t.ver + 1;
            t.modify_time = System.currentTimeMillis();
            MoaServer.log("follow-up " + t.tkid + " changed by pid " + s.pid + ", version " + t.ver);
            rsp.result = 0;
            rsp.ver = t.ver;
            rsp.modify_time = t.modify_time;
        }
        return rsp;
    }

    /**
     * Follow-ups deleted by their writer or an administrator; ids that are not there or not the
     * person's come back in fails. The customer's follow-up count follows.
     */
    private Message deleteTalks(Session s, PB_DelCusTalksReq req) {
        PB_DelCusTalksRsp rsp = new PB_DelCusTalksRsp();
        synchronized (store) {
            int[] code = new int[1];
            PB_Customer c = talkable(s, req.cusid, code);
            if (c == null) {
                rsp.result = code[0];
                return rsp;
            }
            Store.Person p = store.persons.get(s.pid);
            List<PB_CusTalk> list = talks.containsKey(c.custmid) ? talks.get(c.custmid) : new ArrayList<PB_CusTalk>();
            List<PB_DelCusTalksRsp.PB_DelFail> fails = new ArrayList<PB_DelCusTalksRsp.PB_DelFail>();
            for (Long id : req.tkids == null ? new ArrayList<Long>() : req.tkids) {
                PB_CusTalk t = find(list, id);
                if (t == null || !(t.uid.equals(s.pid) || (p != null && p.admin))) {
                    PB_DelCusTalksRsp.PB_DelFail f = new PB_DelCusTalksRsp.PB_DelFail();
                    f.tkid = id;
                    f.result = t == null ? ErrorCodes.NOT_EXIST : ErrorCodes.NO_PERMISSION;
                    fails.add(f);
                    continue;
                }
                list.remove(t);
                MoaServer.log("follow-up " + id + " deleted by pid " + s.pid);
            }
            c.fcnt = list.size();
            c.version = c.version + 1;
            rsp.result = 0;
            rsp.fails = fails;
        }
        return rsp;
    }

    // ---------------------------------------------------------------- return-visit SMS (55/6, 55/7)

    /** Whether the follow-up (CUSTOMER_TALK) or field visit (CUSTOMER_LEGWOKR) exists and the person sees it. */
    private boolean visitSeen(Session s, PB_ReturnVisitType type, Long rvid) throws IOException {
        if (rvid == null) {
            return false;
        }
        if (type == PB_ReturnVisitType.CUSTOMER_LEGWOKR) {
            for (PB_Legwork lw : LegworkHandlers.legworks(store)) {
                if (rvid.equals(lw.lwid)) {
                    return true;
                }
            }
            return false;
        }
        for (Map.Entry<Long, List<PB_CusTalk>> e : talks.entrySet()) {
            if (find(e.getValue(), rvid) != null) {
                return talkable(s, e.getKey(), new int[1]) != null;
            }
        }
        return false;
    }

    private String visitUrl(Long rvid) {
        return "http://" + store.company.domain + "/rv/" + rvid;
    }

    /** The thank-you SMS for a follow-up or visit: the customer's and the company's names, the person's, a link. */
    private Message returnVisitSms(Session s, PB_GetReturnVisitSmsReq req) throws IOException {
        PB_GetReturnVisitSmsRsp rsp = new PB_GetReturnVisitSmsRsp();
        synchronized (store) {
            if (!visitSeen(s, req.type, req.rvid)) {
                rsp.result = ErrorCodes.NOT_EXIST;
                return rsp;
            }
            Store.Person p = store.persons.get(s.pid);
            String company = req.dname == null || req.dname.isEmpty() ? store.company.name : req.dname;
            rsp.result = 0;
            rsp.url = visitUrl(req.rvid);
            rsp.sms_content = (req.cname == null ? "" : req.cname) + "您好，我是" + company + "的" + (p == null ? "" : p.name)
                    + "，感谢您的接待，详情请见 " + rsp.url;
        }
        return rsp;
    }

    /**
     * Keeps (sends no) return-visit SMS of a follow-up or visit to the numbers given; the same
     * visit's SMS is refused again within an hour.
     */
    private Message sendReturnVisitSms(Session s, PB_SendReturnVisitSmsReq req) throws IOException {
        PB_SendReturnVisitSmsRsp rsp = new PB_SendReturnVisitSmsRsp();
        if (req.sms_content == null || req.sms_content.trim().isEmpty() || req.phone_nums == null || req.phone_nums.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            if (!visitSeen(s, req.type, req.rvid)) {
                rsp.result = ErrorCodes.NOT_EXIST;
                return rsp;
            }
            long now = System.currentTimeMillis();
            Long last = returnVisitSent.get(req.rvid);
            if (last != null && now - last < 3600 * 1000L) {
                rsp.result = ErrorCodes.SENT_WITHIN_ONE_HOUR;
                return rsp;
            }
            returnVisitSent.put(req.rvid, now);
            MoaServer.log("return-visit SMS of " + req.rvid + " by pid " + s.pid + " to " + req.phone_nums.size() + " numbers");
            rsp.result = 0;
        }
        return rsp;
    }
}
