// Stand-in for the company server's operations service (server type 51; not part of the app): the
// service desk's public contacts the settings' about screen shows (OPRTMAN_GET_PUBLIC_MSG), from
// data.json ("service": phones, pri_phones for private clouds, qqs).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_OprtManGetPublicMsgRsp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The settings' server operations. */
final class SettingsHandlers {

    private final Store store;

    private SettingsHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final SettingsHandlers h = new SettingsHandlers(server.store);
        server.on(ProtocolCodes.OPRTMAN_GET_PUBLIC_MSG, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                return h.publicMessages();
            }
        });
    }

    private PB_OprtManGetPublicMsgRsp publicMessages() {
        PB_OprtManGetPublicMsgRsp rsp = new PB_OprtManGetPublicMsgRsp();
        rsp.result = 0;
        rsp.phones = list("phones");
        rsp.pri_phones = list("pri_phones");
        rsp.qqs = list("qqs");
        return rsp;
    }

    private List<String> list(String key) {
        List<String> list = new ArrayList<String>();
        JsonObject service = store.service;
        if (service != null && service.has(key)) {
            for (JsonElement e : service.getAsJsonArray(key)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }
}
