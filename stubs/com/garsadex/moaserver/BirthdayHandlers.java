// Stand-in for the company server (not part of the app): the birthday blessing service (生日祝福, a
// paid store function "happyBirthday"), server type 26. It keeps the company's blessing words:
// reading them (26/5) and replacing them (26/11, administrators only). Both need the function
// bought by the company; the stand-in's store sells nothing, so until a test marks it bought both
// answer NO_PERMISSION. A replaced set gets the next version, and new words (no id) the next ids.
// While bought, a person's first message sync (SYNC_ALL_MSG) in a month first gets the birthday
// chat's 本月生日 card from data.json's 生日祝福 account: a birthbless attachment holding
// {type month_reminder, curr_month, birthinfo: [{pid, pname, birth (MM-dd)}]}, the colleagues whose
// data.json birth (yyyy-MM-dd) falls in this month.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_BirthBless;
import com.garsadex.pocket.protobuf.PB_DomainBless;
import com.garsadex.pocket.protobuf.PB_GetDomainBlessReq;
import com.garsadex.pocket.protobuf.PB_GetDomainBlessRsp;
import com.garsadex.pocket.protobuf.PB_UpdateDomainBlessReq;
import com.garsadex.pocket.protobuf.PB_UpdateDomainBlessRsp;
import com.squareup.wire.Wire;

import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.wire.ByteString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The birthday blessing handlers: get and update the company's blessing words. */
final class BirthdayHandlers {

    static final String PRODUCT = "happyBirthday";
    /** data.json's account that sends the birthday chat's cards. */
    static final long BIRTHDAY_ACCOUNT = 1204794L;

    private final Store store;
    private final Wire wire = new Wire();
    /** The company's blessing words as last saved. */
    private PB_DomainBless bless = new PB_DomainBless();
    /** Per person, the month (yyyy-MM) whose card he got. */
    private final Map<Long, String> carded = new HashMap<Long, String>();

    private BirthdayHandlers(Store store) {
        this.store = store;
        bless.did = store.company.did;
        bless.version = 0;
        bless.birth_bless = new ArrayList<PB_BirthBless>();
    }

    static void register(MoaServer server) {
        final BirthdayHandlers h = new BirthdayHandlers(server.store);
        server.on(ProtocolCodes.GET_DOMAIN_BLESS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.get(s, h.wire.parseFrom(body, PB_GetDomainBlessReq.class));
            }
        });
        server.on(ProtocolCodes.UPDATE_DOMAIN_BLESS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.update(s, h.wire.parseFrom(body, PB_UpdateDomainBlessReq.class));
            }
        });
        final MoaServer.Handler sync = server.handler(ProtocolCodes.SYNC_ALL_MSG);
        server.on(ProtocolCodes.SYNC_ALL_MSG, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                h.monthCard(server, s.pid);
                return sync.handle(s, body);
            }
        });
    }

    /** The month's card, once a month per person, while bought. */
    private synchronized void monthCard(MoaServer server, long pid) {
        LocalDate today = LocalDate.now();
        String month = today.toString().substring(0, 7);
        Store.Person account = store.persons.get(BIRTHDAY_ACCOUNT);
        if (!store.isBought(PRODUCT) || account == null || store.persons.get(pid) == null || month.equals(carded.get(pid))) {
            return;
        }
        carded.put(pid, month);
        JsonArray people = new JsonArray();
        for (Store.Person p : store.persons.values()) {
            if (!p.desk && p.birth != null && p.birth.substring(5, 7).equals(month.substring(5))) {
                JsonObject o = new JsonObject();
                o.addProperty("pid", p.pid);
                o.addProperty("pname", p.name);
                o.addProperty("birth", p.birth.substring(5));
                people.add(o);
            }
        }
        JsonObject card = new JsonObject();
        card.addProperty("type", "month_reminder");
        card.addProperty("curr_month", today.getMonthValue());
        card.add("birthinfo", people);
        byte[] value = card.toString().getBytes(StandardCharsets.UTF_8);
        PB_Attachment att = new PB_Attachment();
        att.type = ChatHandlers.TEXT_ATTACHMENT;
        att.typeinfo = ByteString.of("birthbless".getBytes(StandardCharsets.UTF_8));
        att.value = ByteString.of(value);
        att.size = (long) value.length;
        PB_ImUserMessage msg = new PB_ImUserMessage();
        msg.atts = new ArrayList<PB_Attachment>();
        msg.atts.add(att);
        msg.to_pid = pid;
        msg.client_msg_id = store.newId();
        Handlers.deliverUserMessage(server, account, msg);
        MoaServer.log("birthday card of " + month + " sent to pid " + pid + ": " + people.size() + " people");
    }

    private synchronized PB_GetDomainBlessRsp get(Session s, PB_GetDomainBlessReq req) throws IOException {
        PB_GetDomainBlessRsp rsp = new PB_GetDomainBlessRsp();
        if (!store.isBought(PRODUCT)) {
            rsp.result = ErrorCodes.NO_PERMISSION;
        } else if (req.did == null || req.did != store.company.did) {
            rsp.result = ErrorCodes.INVALID_PARAM;
        } else {
            rsp.result = 0;
            rsp.domain_bless = wire.parseFrom(bless.toByteArray(), PB_DomainBless.class);
        }
        MoaServer.log("birthday blessings of company " + req.did + " asked by pid " + s.pid + ": result " + rsp.result);
        return rsp;
    }

    private synchronized PB_UpdateDomainBlessRsp update(Session s, PB_UpdateDomainBlessReq req) throws IOException {
        PB_UpdateDomainBlessRsp rsp = new PB_UpdateDomainBlessRsp();
        Store.Person p = store.persons.get(s.pid);
        PB_DomainBless in = req.domain_bless;
        if (!store.isBought(PRODUCT) || p == null || !p.admin) {
            rsp.result = ErrorCodes.NO_PERMISSION;
            MoaServer.log("birthday blessings not saved for pid " + s.pid + ": not bought or not an administrator");
            return rsp;
        }
        if (in == null || (in.did != null && in.did != store.company.did)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        int next = 0;
        for (PB_BirthBless b : in.birth_bless) {
            next = Math.max(next, b.id == null ? 0 : b.id);
        }
        PB_DomainBless saved = wire.parseFrom(in.toByteArray(), PB_DomainBless.class);
        saved.did = store.company.did;
        saved.version = bless.version + 1;
        saved.birth_bless = new ArrayList<PB_BirthBless>();
        for (PB_BirthBless b : in.birth_bless) {
            PB_BirthBless c = wire.parseFrom(b.toByteArray(), PB_BirthBless.class);
            if (c.id == null || c.id <= 0) {
                c.id = ++next;
            }
            c.version = saved.version;
            saved.birth_bless.add(c);
        }
        bless = saved;
        MoaServer.log("birthday blessings of company " + saved.did + " saved by pid " + s.pid + ": version " + saved.version
                + ", " + saved.birth_bless.size() + " words");
        rsp.result = 0;
        return rsp;
    }
}
