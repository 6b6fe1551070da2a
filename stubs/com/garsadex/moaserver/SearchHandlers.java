// Stand-in for the company server's person search (roster service, server type 3; not part of the
// app): the search the app's contact search asks for what the phone does not hold (3/36, the code
// the app's ContactNet keeps as RST_FIND_PERSON, which ProtocolCodes lacks). Persons of the Store
// whose name, account, phone, position or group names hold every word of the key, after start_pid,
// page by page; each person as the roster service gives it (RST_GET_PERSONS).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.PB_RstFindPersonReq;
import com.garsadex.pocket.protobuf.PB_RstFindPersonRsp;
import com.garsadex.pocket.protobuf.PB_RstGetPersonResult;
import com.garsadex.pocket.protobuf.PB_RstGetPersonsReq;
import com.garsadex.pocket.protobuf.PB_RstGetPersonsRsp;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

/** The person search. */
final class SearchHandlers {

    /** The app's ContactNet.RST_FIND_PERSON (3/36). */
    static final int RST_FIND_PERSON = 0x03000024;

    private final MoaServer server;
    private final Store store;
    private final Wire wire = new Wire();

    private SearchHandlers(MoaServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(MoaServer server) {
        final SearchHandlers h = new SearchHandlers(server);
        server.on(RST_FIND_PERSON, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.find(s, h.wire.parseFrom(body, PB_RstFindPersonReq.class));
            }
        });
    }

    private PB_RstFindPersonRsp find(Session s, PB_RstFindPersonReq req) throws Exception {
        PB_RstFindPersonRsp rsp = new PB_RstFindPersonRsp();
        String key = req.findkey == null ? "" : req.findkey.trim();
        if (key.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        String[] words = key.split("\\s+");
        long start = req.start_pid == null ? 0 : req.start_pid;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        List<PB_Person> asked = new ArrayList<PB_Person>();
        synchronized (store) {
            for (Store.Person p : store.persons.values()) {
                if (p.desk || p.pid <= start || (req.exclude_pids != null && req.exclude_pids.contains(p.pid))
                        || !matches(p, words)) {
                    continue;
                }
                if (asked.size() == count) {
                    rsp.next_pid = asked.get(asked.size() - 1).pid;
                    break;
                }
                PB_Person pb = new PB_Person();
                pb.pid = p.pid;
                asked.add(pb);
            }
        }
        // each found person as the roster service gives it
        List<PB_Person> found = new ArrayList<PB_Person>();
        if (!asked.isEmpty()) {
            PB_RstGetPersonsReq get = new PB_RstGetPersonsReq();
            get.persons = asked;
            Object answer = server.handler(ProtocolCodes.RST_GET_PERSONS).handle(s, ((Message) get).toByteArray());
            for (PB_RstGetPersonResult r : ((PB_RstGetPersonsRsp) answer).results) {
                if (r.person != null) {
                    found.add(r.person);
                }
            }
        }
        rsp.result = 0;
        rsp.persons = found;
        return rsp;
    }

    /** Every word in the name, account, phone, position or the name of a group of the person. */
    private boolean matches(Store.Person p, String[] words) {
        StringBuilder text = new StringBuilder();
        text.append(p.name).append(' ').append(p.account).append(' ').append(p.phone).append(' ').append(p.position);
        for (Store.Group g : store.groupsOf(p.pid)) {
            text.append(' ').append(g.name);
        }
        String all = text.toString().toLowerCase();
        for (String w : words) {
            if (!all.contains(w.toLowerCase())) {
                return false;
            }
        }
        return true;
    }
}
