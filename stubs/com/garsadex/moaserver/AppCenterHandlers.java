// Stand-in for the company server (not part of the app): its app center (server type 15) beyond the
// app list (Handlers). A web app's start (APP_WEB_START): the address the data file gives the app,
// for a person who has the app, with the company and person as its parameters. Adverts
// (APP_GET_AD): the newest advert kept for the app that is newer than the client's, else
// ERR_ITEM_NOT_EXIST (the app reads a success as carrying an advert); this stand-in keeps none. A use
// of a light app's page (OPRTMAN_WEBPAGE_USE, its JSON sent on sharing the page): kept with the person.
// 应用管理 (administrators): the library (APP_FIND: every app kept, or those the asker lacks, by a
// word of the name); removing an app from the company's used apps (APP_REMOVE_USED_LIST) takes it
// from every person who had it, kept with their ids, and adding it (APP_ADD_USED_LIST) gives it back
// to them and to the administrator. The 应用库's web apps (APP_ADMIN_BATCH_MANAGE, with the paid
// product webApp bought): made for every member, changed, or deleted, each with the icon chosen from
// those the data file offers (APP_GET_ICON_LIST, webAppIcons); each change is pushed to the company's
// connected members (APP_PUSH: ADD_ACAPP for one made or changed, on which the app fetches its list
// again, DELETE_ACAPP for one deleted); so are removing (REMOVE_ACAPP) and adding (ADD_ACAPP) used
// apps. The app list (Handlers) answers them as the 应用库 does.
// Third-party apps (type 3): the Android start information kept for the app (APP_THIRD_START; the
// data file's "android") and a login code per request (APP_THIRD_LOGIN), kept with the person and app; both for
// a person who has the app.
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_ACApp;
import com.garsadex.pocket.protobuf.PB_ACAppAddUsedListReq;
import com.garsadex.pocket.protobuf.PB_ACAppAddUsedListRsp;
import com.garsadex.pocket.protobuf.PB_ACAppAdminBatchManageReq;
import com.garsadex.pocket.protobuf.PB_ACAppAdminBatchManageResult;
import com.garsadex.pocket.protobuf.PB_ACAppAdminBatchManageRsp;
import com.garsadex.pocket.protobuf.PB_ACAppFindRange;
import com.garsadex.pocket.protobuf.PB_ACAppFindReq;
import com.garsadex.pocket.protobuf.PB_ACAppFindRsp;
import com.garsadex.pocket.protobuf.PB_ACAppGetIconListRsp;
import com.garsadex.pocket.protobuf.PB_ACAppPush;
import com.garsadex.pocket.protobuf.PB_ACAppPushType;
import com.garsadex.pocket.protobuf.PB_ACAppIconList;
import com.garsadex.pocket.protobuf.PB_ACAppRemoveUsedListReq;
import com.garsadex.pocket.protobuf.PB_ACAppRemoveUsedListRsp;
import com.garsadex.pocket.protobuf.PB_ACAppType;
import com.garsadex.pocket.protobuf.PB_ACBuiltAppInfo;
import com.garsadex.pocket.protobuf.PB_ACThirdAppAndroidInfo;
import com.garsadex.pocket.protobuf.PB_ACThirdAppInfo;
import com.garsadex.pocket.protobuf.PB_ACThirdAppLoginReq;
import com.garsadex.pocket.protobuf.PB_ACThirdAppLoginRsp;
import com.garsadex.pocket.protobuf.PB_ACThirdAppStartReq;
import com.garsadex.pocket.protobuf.PB_ACThirdAppStartRsp;
import com.garsadex.pocket.protobuf.PB_ACWebAppInfo;
import com.garsadex.pocket.protobuf.PB_ACWebAppStartReq;
import com.garsadex.pocket.protobuf.PB_ACWebAppStartRsp;
import com.garsadex.pocket.protobuf.PB_AppAd;
import com.garsadex.pocket.protobuf.PB_AppGetAdReq;
import com.garsadex.pocket.protobuf.PB_AppGetAdRsp;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.Wire;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The web app start and the adverts of the app center. */
final class AppCenterHandlers {

    /** Adverts by id: "appid", "version", "name", "url" (none in the data file). */
    static final String ADVERTS = "advert";
    /** Uses of light apps' pages as sent: "webpagekey" (what was done), "url", the device's fields, "pid". */
    static final String WEBPAGE_USES = "webpage_use";
    /** Apps taken off the company's used apps: "appid", "pids" (who had it). */
    static final String REMOVED_APPS = "app_removed";
    /** The 应用库's web apps' icons: "appid", "icon" (its PB_Attachment, Base64). */
    static final String ICONS = "app_icon";
    /** Login codes given to third-party apps: "appid", "pid", "code". */
    static final String THIRD_CODES = "third_login";

    private final Store store;
    private final MoaServer server;
    private final Wire wire = new Wire();
    /** Grows with each change of the company's used apps (the answers' version). */
    private int usedVersion = 1;

    private AppCenterHandlers(Store store, MoaServer server) {
        this.store = store;
        this.server = server;
    }

    static void register(MoaServer server) {
        final AppCenterHandlers h = new AppCenterHandlers(server.store, server);
        server.on(ProtocolCodes.APP_WEB_START, (s, body) -> h.webStart(s, h.wire.parseFrom(body, PB_ACWebAppStartReq.class)));
        server.on(ProtocolCodes.APP_GET_AD, (s, body) -> h.advert(h.wire.parseFrom(body, PB_AppGetAdReq.class)));
        server.on(ProtocolCodes.OPRTMAN_WEBPAGE_USE, (s, body) -> h.webpageUse(s, body));
        server.on(ProtocolCodes.APP_FIND, (s, body) -> h.find(s, h.wire.parseFrom(body, PB_ACAppFindReq.class)));
        server.on(ProtocolCodes.APP_ADD_USED_LIST, (s, body) -> h.addUsed(s,
                h.wire.parseFrom(body, PB_ACAppAddUsedListReq.class).appids));
        server.on(ProtocolCodes.APP_REMOVE_USED_LIST, (s, body) -> h.removeUsed(s,
                h.wire.parseFrom(body, PB_ACAppRemoveUsedListReq.class).appids));
        server.on(ProtocolCodes.APP_ADMIN_BATCH_MANAGE, (s, body) -> h.manageWebApps(s,
                h.wire.parseFrom(body, PB_ACAppAdminBatchManageReq.class)));
        server.on(ProtocolCodes.APP_GET_ICON_LIST, (s, body) -> h.icons(s));
        server.on(ProtocolCodes.APP_THIRD_START, (s, body) -> h.thirdStart(s, h.wire.parseFrom(body, PB_ACThirdAppStartReq.class)));
        server.on(ProtocolCodes.APP_THIRD_LOGIN, (s, body) -> h.thirdLogin(s, h.wire.parseFrom(body, PB_ACThirdAppLoginReq.class)));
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

    /** The library: every app kept (ACAFR_ALL) or those the asker lacks, with a word of the name when given, after start_appid. */
    private PB_ACAppFindRsp find(Session s, PB_ACAppFindReq req) {
        PB_ACAppFindRsp rsp = new PB_ACAppFindRsp();
        List<PB_ACApp> found = new ArrayList<PB_ACApp>();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            boolean after = req.start_appid == null || req.start_appid <= 0;
            for (Store.App app : store.apps.values()) {
                boolean wanted = req.findrange != PB_ACAppFindRange.ACAFR_NOT_USED || me == null || !me.apps.contains(app.appid);
                if (after && wanted && (req.findkey == null || app.name.contains(req.findkey))) {
                    found.add(toApp(app));
                }
                after |= req.start_appid != null && req.start_appid == app.appid;
            }
        }
        rsp.result = 0;
        rsp.apps = found;
        return rsp;
    }

    private PB_ACApp toApp(Store.App app) {
        PB_ACApp a = new PB_ACApp();
        a.did = store.company.did;
        a.appid = app.appid;
        a.appname = app.name;
        a.appdesc = app.desc;
        a.no = app.no;
        a.type = app.type;
        a.apptype = app.type == 1 ? PB_ACAppType.WEBAPP : app.type == 3 ? PB_ACAppType.THIRD : PB_ACAppType.BUILTIN;
        a.version = app.version;
        if (app.type == 1) {
            a.webappinfo = new PB_ACWebAppInfo();
            a.webappinfo.url = app.url;
            a.icon = keptIcon(store, app.appid);
            // the 应用库's own web apps (those with a kept icon) are type 1, as the app sends them
            a.webappinfo.type = a.icon != null ? 1 : 0;
        } else if (app.type == 3) {
            a.third = new PB_ACThirdAppInfo();
            a.third.android = android(app);
        } else {
            a.builtinappinfo = new PB_ACBuiltAppInfo();
            a.builtinappinfo.servertype = app.servertype;
        }
        return a;
    }

    /** The icon kept for a 应用库's web app (made through APP_ADMIN_BATCH_MANAGE), else null; also for the app list. */
    static PB_Attachment keptIcon(Store store, long appid) {
        JsonArray icon = store.listRecords(ICONS, "appid", String.valueOf(appid));
        try {
            return icon.size() == 0 ? null : new Wire().parseFrom(Base64.getDecoder().decode(
                    icon.get(0).getAsJsonObject().get("icon").getAsString()), PB_Attachment.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An administrator's check, then each id a kept app: else the refusal's code, or 0. */
    private int mayManage(Session s, List<Long> appids) {
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            return ErrorCodes.APP_NO_PERMISSION;
        }
        if (appids == null || appids.isEmpty()) {
            return ErrorCodes.APP_PARAM_ERROR;
        }
        for (Long id : appids) {
            if (id == null || !store.apps.containsKey(id)) {
                return ErrorCodes.APP_NOT_EXIST;
            }
        }
        return 0;
    }

    /** 移除应用: the apps leave every person who had them; who had them is kept. */
    private PB_ACAppRemoveUsedListRsp removeUsed(Session s, List<Long> appids) {
        PB_ACAppRemoveUsedListRsp rsp = new PB_ACAppRemoveUsedListRsp();
        synchronized (store) {
            rsp.result = mayManage(s, appids);
            if (rsp.result != 0) {
                return rsp;
            }
            for (Long id : appids) {
                JsonObject removed = new JsonObject();
                removed.addProperty("appid", id);
                JsonArray pids = new JsonArray();
                for (Store.Person p : store.persons.values()) {
                    if (p.apps.remove(id)) {
                        pids.add(p.pid);
                    }
                }
                for (JsonElement old : store.listRecords(REMOVED_APPS, "appid", String.valueOf(id))) {
                    for (JsonElement pid : old.getAsJsonObject().getAsJsonArray("pids")) {
                        if (!pids.contains(pid)) {
                            pids.add(pid);
                        }
                    }
                    store.deleteRecord(REMOVED_APPS, old.getAsJsonObject().get("id").getAsLong());
                }
                removed.add("pids", pids);
                store.saveRecord(REMOVED_APPS, removed, s.pid);
                MoaServer.log("app " + id + " removed by pid " + s.pid + " from " + pids);
            }
            rsp.version = ++usedVersion;
        }
        pushUsed(appids, PB_ACAppPushType.REMOVE_ACAPP);
        return rsp;
    }

    /** 添加应用: the apps go back to those who had them, and to the administrator. */
    private PB_ACAppAddUsedListRsp addUsed(Session s, List<Long> appids) {
        PB_ACAppAddUsedListRsp rsp = new PB_ACAppAddUsedListRsp();
        synchronized (store) {
            rsp.result = mayManage(s, appids);
            if (rsp.result != 0) {
                return rsp;
            }
            for (Long id : appids) {
                List<Long> pids = new ArrayList<Long>();
                pids.add(s.pid);
                for (JsonElement old : store.listRecords(REMOVED_APPS, "appid", String.valueOf(id))) {
                    for (JsonElement pid : old.getAsJsonObject().getAsJsonArray("pids")) {
                        pids.add(pid.getAsLong());
                    }
                    store.deleteRecord(REMOVED_APPS, old.getAsJsonObject().get("id").getAsLong());
                }
                for (Long pid : pids) {
                    Store.Person p = store.persons.get(pid);
                    if (p != null && !p.apps.contains(id)) {
                        p.apps.add(id);
                    }
                }
                MoaServer.log("app " + id + " added by pid " + s.pid + " for " + pids);
            }
            rsp.version = ++usedVersion;
        }
        pushUsed(appids, PB_ACAppPushType.ADD_ACAPP); // the members' apps fetch their list again
        return rsp;
    }

    /** Pushes a change of the used apps to the company's connected members (APP_PUSH). */
    private void pushUsed(List<Long> appids, PB_ACAppPushType type) {
        for (Long id : appids) {
            PB_ACAppPush push = new PB_ACAppPush();
            push.did = store.company.did;
            push.appid = id;
            push.type = type;
            server.push(0, ProtocolCodes.APP_PUSH, push);
        }
    }

    /**
     * The 应用库's web apps, by an administrator of a company that bought webApp: an app without id
     * is made (name and url needed) for every member, one with name changes, one with id only is deleted.
     */
    private PB_ACAppAdminBatchManageRsp manageWebApps(Session s, PB_ACAppAdminBatchManageReq req) {
        PB_ACAppAdminBatchManageRsp rsp = new PB_ACAppAdminBatchManageRsp();
        rsp.results = new ArrayList<PB_ACAppAdminBatchManageResult>();
        java.util.Map<Long, PB_ACAppPushType> pushes = new java.util.LinkedHashMap<Long, PB_ACAppPushType>();
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || !me.admin || !store.isBought("webApp")) {
                rsp.result = ErrorCodes.APP_NO_PERMISSION;
                return rsp;
            }
            for (PB_ACApp a : req.apps == null ? new ArrayList<PB_ACApp>() : req.apps) {
                PB_ACAppAdminBatchManageResult r = new PB_ACAppAdminBatchManageResult();
                Store.App app = a.appid == null || a.appid <= 0 ? null : store.apps.get(a.appid);
                boolean make = a.appid == null || a.appid <= 0;
                if (!make && (app == null || app.type != 1)) {
                    r.result = ErrorCodes.APP_NOT_EXIST;
                } else if (a.appname == null && !make) {
                    store.apps.remove(app.appid);
                    pushes.put(app.appid, PB_ACAppPushType.DELETE_ACAPP);
                    for (Store.Person p : store.persons.values()) {
                        p.apps.remove(app.appid);
                    }
                    for (JsonElement icon : store.listRecords(ICONS, "appid", String.valueOf(app.appid))) {
                        store.deleteRecord(ICONS, icon.getAsJsonObject().get("id").getAsLong());
                    }
                    r.result = 0;
                    r.appid = app.appid;
                } else if (a.appname == null || a.appname.trim().isEmpty() || a.webappinfo == null || a.webappinfo.url == null) {
                    r.result = ErrorCodes.APP_PARAM_ERROR;
                } else {
                    if (make) {
                        app = new Store.App();
                        app.appid = store.newId();
                        app.type = 1;
                        app.no = store.apps.size() + 1;
                        store.apps.put(app.appid, app);
                        for (Store.Person p : store.persons.values()) {
                            if (!p.desk) {
                                p.apps.add(app.appid);
                            }
                        }
                    }
                    app.name = a.appname.trim();
                    app.url = a.webappinfo.url;
                    app.version++;
                    if (a.icon != null) {
                        for (JsonElement icon : store.listRecords(ICONS, "appid", String.valueOf(app.appid))) {
                            store.deleteRecord(ICONS, icon.getAsJsonObject().get("id").getAsLong());
                        }
                        JsonObject icon = new JsonObject();
                        icon.addProperty("appid", app.appid);
                        icon.addProperty("icon", Base64.getEncoder().encodeToString(a.icon.toByteArray()));
                        store.saveRecord(ICONS, icon, s.pid);
                    }
                    r.result = 0;
                    r.appid = app.appid;
                    pushes.put(app.appid, PB_ACAppPushType.ADD_ACAPP); // the members' apps fetch their list again
                }
                rsp.results.add(r);
            }
        }
        for (java.util.Map.Entry<Long, PB_ACAppPushType> change : pushes.entrySet()) {
            PB_ACAppPush push = new PB_ACAppPush();
            push.did = store.company.did;
            push.appid = change.getKey();
            push.type = change.getValue();
            server.push(0, ProtocolCodes.APP_PUSH, push);
        }
        rsp.result = 0;
        return rsp;
    }

    /** The icons the data file offers for the 应用库's web apps, for a company that bought webApp. */
    private PB_ACAppGetIconListRsp icons(Session s) {
        PB_ACAppGetIconListRsp rsp = new PB_ACAppGetIconListRsp();
        if (!store.isBought("webApp")) {
            rsp.result = ErrorCodes.APP_NO_PERMISSION;
            return rsp;
        }
        rsp.list = new PB_ACAppIconList();
        rsp.list.atts = new ArrayList<PB_Attachment>();
        for (JsonObject icon : store.webAppIcons) {
            PB_Attachment att = new PB_Attachment();
            att.id = icon.get("id").getAsLong();
            att.name = icon.get("name").getAsString();
            att.type = icon.get("type").getAsInt();
            att.size = icon.get("size").getAsLong();
            att.value = com.squareup.wire.ByteString.of(icon.get("value").getAsString().getBytes(StandardCharsets.UTF_8));
            rsp.list.atts.add(att);
        }
        rsp.list.version = store.webAppIcons.size();
        rsp.result = 0;
        return rsp;
    }

    /** A kept app the person has, else the refusal's code in the array's first place. */
    private Store.App ownApp(Session s, Long appid, int[] refusal) {
        Store.App app = appid == null ? null : store.apps.get(appid);
        Store.Person me = store.persons.get(s.pid);
        refusal[0] = app == null ? ErrorCodes.APP_NOT_EXIST : me == null || !me.apps.contains(app.appid) ? ErrorCodes.APP_NO_PERMISSION : 0;
        return refusal[0] == 0 ? app : null;
    }

    /** A third-party app's Android start information as kept for it (data.json's "android"). */
    private PB_ACThirdAppStartRsp thirdStart(Session s, PB_ACThirdAppStartReq req) {
        PB_ACThirdAppStartRsp rsp = new PB_ACThirdAppStartRsp();
        int[] refusal = new int[1];
        Store.App app = ownApp(s, req.appid, refusal);
        if (app == null) {
            rsp.result = refusal[0];
        } else if (app.android == null) {
            rsp.result = ErrorCodes.APP_TYPE_ERROR;
        } else {
            rsp.android = android(app);
            rsp.result = 0;
        }
        return rsp;
    }

    /** The start information kept for a third-party app; also for the app lists. */
    static PB_ACThirdAppAndroidInfo android(Store.App app) {
        JsonObject o = app.android;
        PB_ACThirdAppAndroidInfo a = new PB_ACThirdAppAndroidInfo();
        a.packet_name = o.has("packet_name") ? o.get("packet_name").getAsString() : null;
        a.download_url = o.has("download_url") ? o.get("download_url").getAsString() : null;
        a.jump_info = o.has("jump_info") ? o.get("jump_info").getAsString() : null;
        a.action = o.has("action") ? o.get("action").getAsString() : null;
        return a;
    }

    /** A new login code for a third-party app the person has, kept with him and the app. */
    private PB_ACThirdAppLoginRsp thirdLogin(Session s, PB_ACThirdAppLoginReq req) {
        PB_ACThirdAppLoginRsp rsp = new PB_ACThirdAppLoginRsp();
        int[] refusal = new int[1];
        Store.App app = ownApp(s, req.appid, refusal);
        if (app == null) {
            rsp.result = refusal[0];
        } else if (app.android == null) {
            rsp.result = ErrorCodes.APP_TYPE_ERROR;
        } else {
            JsonObject code = new JsonObject();
            code.addProperty("appid", app.appid);
            code.addProperty("pid", s.pid);
            code.addProperty("code", Store.hex(store.randomBytes(16)));
            store.saveRecord(THIRD_CODES, code, s.pid);
            rsp.code = code.get("code").getAsString();
            rsp.result = 0;
        }
        return rsp;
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
