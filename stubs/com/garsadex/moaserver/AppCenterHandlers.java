// Stand-in for the company server (not part of the app): its app center (server type 15) beyond the
// app list (Handlers). A web app's start (APP_WEB_START): the address the data file gives the app,
// for a person who has the app, with the company and person as its parameters. Adverts
// (APP_GET_AD): the newest advert kept for the app that is newer than the client's, else
// ERR_ITEM_NOT_EXIST (the app reads a success as carrying an advert); this stand-in keeps none. A use
// of a light app's page (OPRTMAN_WEBPAGE_USE, its JSON sent on sharing the page): kept with the person.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_ACWebAppStartReq;
import com.garsadex.pocket.protobuf.PB_ACWebAppStartRsp;
import com.garsadex.pocket.protobuf.PB_AppAd;
import com.garsadex.pocket.protobuf.PB_AppGetAdReq;
import com.garsadex.pocket.protobuf.PB_AppGetAdRsp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.Wire;

import java.nio.charset.StandardCharsets;

/** The web app start and the adverts of the app center. */
final class AppCenterHandlers {

    /** Adverts by id: "appid", "version", "name", "url" (none in the data file). */
    static final String ADVERTS = "advert";
    /** Uses of light apps' pages as sent: "webpagekey" (what was done), "url", the device's fields, "pid". */
    static final String WEBPAGE_USES = "webpage_use";

    private final Store store;
    private final Wire wire = new Wire();

    private AppCenterHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final AppCenterHandlers h = new AppCenterHandlers(server.store);
        server.on(ProtocolCodes.APP_WEB_START, (s, body) -> h.webStart(s, h.wire.parseFrom(body, PB_ACWebAppStartReq.class)));
        server.on(ProtocolCodes.APP_GET_AD, (s, body) -> h.advert(h.wire.parseFrom(body, PB_AppGetAdReq.class)));
        server.on(ProtocolCodes.OPRTMAN_WEBPAGE_USE, (s, body) -> h.webpageUse(s, body));
    }

    /** A page's use needs its key; it is kept with the person who sent it. */
    private String webpageUse(Session s, byte[] body) {
        JsonObject use = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!use.has("webpagekey")) {
            return "{\"result\":" + ErrorCodes.INVALID_PARAM + "}";
        }
        use.addProperty("pid", s.pid);
        store.saveRecord(WEBPAGE_USES, use, s.pid);
        MoaServer.log("pid " + s.pid + " used a page: " + use.get("webpagekey").getAsString());
        return "{\"result\":0}";
    }

    private PB_ACWebAppStartRsp webStart(Session s, PB_ACWebAppStartReq req) {
        PB_ACWebAppStartRsp rsp = new PB_ACWebAppStartRsp();
        Store.App app = req.appid == null ? null : store.apps.get(req.appid);
        Store.Person me = store.persons.get(s.pid);
        if (app == null) {
            rsp.result = ErrorCodes.APP_NOT_EXIST;
        } else if (app.type != 1 || app.url == null) {
            rsp.result = ErrorCodes.APP_TYPE_ERROR;
        } else if (me == null || !me.apps.contains(app.appid)) {
            rsp.result = ErrorCodes.APP_NO_PERMISSION;
        } else {
            rsp.result = 0;
            rsp.url = app.url;
            rsp.url_param = "did=" + store.company.did + "&pid=" + s.pid;
        }
        return rsp;
    }

    private PB_AppGetAdRsp advert(PB_AppGetAdReq req) {
        PB_AppGetAdRsp rsp = new PB_AppGetAdRsp();
        if (req.appid == null) {
            rsp.result = ErrorCodes.APP_PARAM_ERROR;
            return rsp;
        }
        int known = req.version == null ? 0 : req.version;
        JsonObject newest = null;
        for (JsonElement e : store.listRecords(ADVERTS, "appid", String.valueOf(req.appid))) {
            JsonObject ad = e.getAsJsonObject();
            int version = ad.get("version").getAsInt();
            if (version > known && (newest == null || version > newest.get("version").getAsInt())) {
                newest = ad;
            }
        }
        if (newest == null) {
            rsp.result = ErrorCodes.ERR_ITEM_NOT_EXIST;
        } else {
            rsp.result = 0;
            rsp.ad = new PB_AppAd();
            rsp.ad.adid = newest.get("id").getAsLong();
            rsp.ad.appid = req.appid;
            rsp.ad.ad_name = newest.get("name").getAsString();
            rsp.ad.url = newest.get("url").getAsString();
            rsp.ad.version = newest.get("version").getAsInt();
        }
        return rsp;
    }
}
