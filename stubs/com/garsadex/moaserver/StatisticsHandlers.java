// Stand-in for the company server (not part of the app): the operations service, server type 51
// (ProtocolCodes OPRTMAN_UPLOAD_PHOTO, OPRTMAN_FLUSH_STATES, RECOMMEND_GET). 批量导入: an
// administrator uploads photos of a staff list for the service's typists to enter; each photo is
// kept in the Store's records ("oprtman_docs": the photo as sent, who sent it, when, its state)
// and listed back with its state. Nobody types in the stand-in, so a photo stays waiting (state 1,
// OMDS_INIT). 推荐有奖: the program (brief, ways to share, questions, the reward per company) is
// data.json's "recommend"; what a person earned is the reward times the companies data.json says
// he recommended.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_OprtManDocInfo;
import com.garsadex.pocket.protobuf.PB_OprtManDocResult;
import com.garsadex.pocket.protobuf.PB_OprtManFlushStatesReq;
import com.garsadex.pocket.protobuf.PB_OprtManFlushStatesRsp;
import com.garsadex.pocket.protobuf.PB_OprtManUploadPhotoReq;
import com.garsadex.pocket.protobuf.PB_OprtManUploadPhotoRsp;
import com.garsadex.pocket.protobuf.PB_RecommendExplainInfo;
import com.garsadex.pocket.protobuf.PB_RecommendGetRsp;
import com.garsadex.pocket.protobuf.PB_RecommendInfo;
import com.garsadex.pocket.protobuf.PB_RecommendUrlInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The operations handlers: batch import photos and the recommend program. */
final class StatisticsHandlers {

    static final String DOCS = "oprtman_docs";
    /** PB_OprtManDocInfo.state: waiting to be typed in. */
    private static final int DOC_WAITING = 1;

    private final Store store;
    private final Wire wire = new Wire();

    private StatisticsHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final StatisticsHandlers h = new StatisticsHandlers(server.store);
        server.on(ProtocolCodes.OPRTMAN_UPLOAD_PHOTO, (s, body) -> h.upload(s, h.wire.parseFrom(body, PB_OprtManUploadPhotoReq.class)));
        server.on(ProtocolCodes.OPRTMAN_FLUSH_STATES, (s, body) -> h.states(s, h.wire.parseFrom(body, PB_OprtManFlushStatesReq.class)));
        server.on(ProtocolCodes.RECOMMEND_GET, (s, body) -> h.recommend(s));
    }

    /**
     * An administrator's photos (pictures with their file): each kept waiting, its answer naming
     * the photo by what was sent (file_hash); a photo already sent is refused (result of that doc).
     */
    private Message upload(Session s, PB_OprtManUploadPhotoReq req) {
        PB_OprtManUploadPhotoRsp rsp = new PB_OprtManUploadPhotoRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        if (req.docs == null || req.docs.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        rsp.docs_result = new ArrayList<PB_OprtManDocResult>();
        synchronized (store) {
            for (PB_Attachment doc : req.docs) {
                PB_OprtManDocResult r = new PB_OprtManDocResult();
                r.file_hash = doc.value;
                if (doc.value == null || doc.name == null) {
                    r.result = ErrorCodes.INVALID_PARAM;
                } else if (sent(doc)) {
                    r.result = ErrorCodes.ALREADY_SENT;
                } else {
                    JsonObject record = new JsonObject();
                    record.addProperty("id", store.newId());
                    record.addProperty("pid", s.pid);
                    record.addProperty("time", System.currentTimeMillis());
                    record.addProperty("state", DOC_WAITING);
                    record.addProperty("pb", Base64.getEncoder().encodeToString(doc.toByteArray()));
                    store.saveRecord(DOCS, record, s.pid);
                    r.result = 0;
                }
                rsp.docs_result.add(r);
            }
        }
        MoaServer.log(req.docs.size() + " batch import photo(s) from pid " + s.pid);
        rsp.result = 0;
        return rsp;
    }

    private boolean sent(PB_Attachment doc) {
        String pb = Base64.getEncoder().encodeToString(doc.toByteArray());
        for (JsonElement e : store.listRecords(DOCS, null, null)) {
            if (e.getAsJsonObject().get("pb").getAsString().equals(pb)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The company's photos with their states, newest first: count of them after the one named by
     * start_hash (its id; none: from the newest); next_hash names the last given when more follow.
     */
    private Message states(Session s, PB_OprtManFlushStatesReq req) throws IOException {
        PB_OprtManFlushStatesRsp rsp = new PB_OprtManFlushStatesRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        List<JsonObject> docs = new ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords(DOCS, null, null)) {
            docs.add(0, e.getAsJsonObject());
        }
        int from = 0;
        if (req.start_hash != null && !req.start_hash.isEmpty()) {
            from = -1;
            for (int i = 0; i < docs.size(); i++) {
                if (docs.get(i).get("id").getAsString().equals(req.start_hash)) {
                    from = i + 1;
                }
            }
            if (from < 0) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
        }
        int count = req.count == null || req.count <= 0 ? docs.size() : req.count;
        rsp.doc_info = new ArrayList<PB_OprtManDocInfo>();
        for (int i = from; i < docs.size() && rsp.doc_info.size() < count; i++) {
            JsonObject d = docs.get(i);
            PB_OprtManDocInfo info = new PB_OprtManDocInfo();
            info.docs = wire.parseFrom(Base64.getDecoder().decode(d.get("pb").getAsString()), PB_Attachment.class);
            info.state = d.get("state").getAsInt();
            info.success_count = 0;
            info.create_time = d.get("time").getAsLong();
            Store.Person by = store.persons.get(d.get("pid").getAsLong());
            info.op_name = by == null ? null : by.name;
            info.op_time = info.create_time;
            rsp.doc_info.add(info);
            if (rsp.doc_info.size() == count && i + 1 < docs.size()) {
                rsp.next_hash = d.get("id").getAsString();
            }
        }
        rsp.total_count = docs.size();
        rsp.result = 0;
        return rsp;
    }

    /** The program as data.json gives it, and the reward the person earned. */
    private Message recommend(Session s) {
        JsonObject r = store.recommend;
        if (r == null) {
            return new MoaServer.ResultOnly(ErrorCodes.NOT_EXIST);
        }
        PB_RecommendInfo info = new PB_RecommendInfo();
        info.version = r.get("version").getAsInt();
        info.brief = r.get("brief").getAsString();
        info.brief_all = r.get("brief_all").getAsString();
        info.unit_pay = r.get("unit_pay").getAsLong();
        info.limit_person = r.get("limit_person").getAsLong();
        info.pay_msg_psa = r.get("pay_msg_psa").getAsString();
        info.pay_msg_sms = r.get("pay_msg_sms").getAsString();
        info.urls = new ArrayList<PB_RecommendUrlInfo>();
        for (JsonElement e : r.getAsJsonArray("urls")) {
            PB_RecommendUrlInfo u = new PB_RecommendUrlInfo();
            u.way = e.getAsJsonObject().get("way").getAsInt();
            u.title = e.getAsJsonObject().get("title").getAsString();
            u.info = e.getAsJsonObject().get("info").getAsString();
            info.urls.add(u);
        }
        info.explains = new ArrayList<PB_RecommendExplainInfo>();
        for (JsonElement e : r.getAsJsonArray("explains")) {
            PB_RecommendExplainInfo x = new PB_RecommendExplainInfo();
            x.ask = e.getAsJsonObject().get("ask").getAsString();
            x.answer = e.getAsJsonObject().get("answer").getAsString();
            info.explains.add(x);
        }
        JsonObject recommended = r.getAsJsonObject("recommended");
        String pid = String.valueOf(s.pid);
        PB_RecommendGetRsp rsp = new PB_RecommendGetRsp();
        rsp.result = 0;
        rsp.pay = info.unit_pay * (recommended != null && recommended.has(pid) ? recommended.get(pid).getAsLong() : 0);
        rsp.info = info;
        return rsp;
    }
}
