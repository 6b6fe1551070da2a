// Stand-in for the company server's operations service (server type 51; not part of the app): the
// service desk's public contacts the settings' about screen shows (OPRTMAN_GET_PUBLIC_MSG), from
// data.json ("service": phones, pri_phones for private clouds, qqs). Also the 我 tab's new-message
// settings, kept per person (GET/SET_PUSH_SETTING), and the web version's login (登录网页版): the
// web page asks for a code (FileHttp's GET /weblogin), the app confirms the scanned code (BARCODE_CONFIRM;
// the person's phones are told the web version is on, WEB_STATUS_PUSH).
// 意见反馈 asks the service desk for its server-side message (PUBLIC_ACCOUNT_SEND_MSG): the desk sends
// the asker data.json's service.greeting in their chat. The company homepage (server type 26:
// DC_SYNC_HP answers the kept page to a client holding another version; DC_UPDATE_HP, for
// administrators and the homepage's managers, keeps a new version) and the company's VIP assistant
// (DC_GET_VIP_ASSISTANT: data.json's service.vip_assistant, none when it has none;
// DC_VIP_ASSISTANT_CONSULT keeps who contacted it). The private cloud's service (GET_PRIVATE_INFO:
// data.json's service.private_cloud, its users' limit counted against the persons at work), the VPN
// configuration (DC_GET_MIX_CFG: service.vpn, NOT_EXIST for a company without one; an unchanged
// version gets no config again) and a logout's unregistering of the device from pushes
// (UNREG_DEVICE_INFO, kept per person).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.protobuf.PB_DcGetVipAssistantRsp;
import com.garsadex.pocket.protobuf.PB_DcHomePage;
import com.garsadex.pocket.protobuf.PB_DcHomePageItem;
import com.garsadex.pocket.protobuf.PB_DcSyncHpReq;
import com.garsadex.pocket.protobuf.PB_DcSyncHpRsp;
import com.garsadex.pocket.protobuf.PB_DcUpdateHpReq;
import com.garsadex.pocket.protobuf.PB_DcUpdateHpRsp;
import com.garsadex.pocket.protobuf.PB_DcVipAssistant;
import com.garsadex.pocket.protobuf.PB_DcVipAssistantConsultReq;
import com.garsadex.pocket.protobuf.PB_DcVipAssistantConsultRsp;
import com.garsadex.pocket.protobuf.PB_GetPushSettingRsp;
import com.garsadex.pocket.protobuf.PB_Phone;
import com.garsadex.pocket.protobuf.PB_PhoneNumber;
import com.garsadex.pocket.protobuf.PB_OprtManGetPublicMsgRsp;
import com.garsadex.pocket.protobuf.PB_PushSetting;
import com.garsadex.pocket.protobuf.PB_SetPushSettingReq;
import com.garsadex.pocket.protobuf.PB_SetPushSettingRsp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.Wire;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The settings' server operations. */
public final class SettingsHandlers {

    /** How long a web login code may be confirmed after the web page asked for it. */
    static final long WEB_CODE_MILLIS = 120000;

    private final Store store;
    private final Wire wire = new Wire();
    /** Each person's push settings, as he set them (none yet: everything on, all day). */
    private final Map<Long, PB_PushSetting> push = new ConcurrentHashMap<Long, PB_PushSetting>();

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
        server.on(ProtocolCodes.GET_PUSH_SETTING, (s, body) -> h.pushSetting(s.pid));
        server.on(ProtocolCodes.SET_PUSH_SETTING, (s, body) -> h.setPushSetting(s.pid,
                h.wire.parseFrom(body, PB_SetPushSettingReq.class)));
        server.on(ProtocolCodes.PUBLIC_ACCOUNT_SEND_MSG, (s, body) -> h.deskGreeting(server, s.pid,
                new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
        server.on(ProtocolCodes.BARCODE_CONFIRM, (s, body) -> h.confirmWebLogin(server, s.pid,
                new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
        server.on(ProtocolCodes.DC_SYNC_HP, (s, body) -> h.homepage(h.wire.parseFrom(body, PB_DcSyncHpReq.class)));
        server.on(ProtocolCodes.DC_UPDATE_HP, (s, body) -> h.setHomepage(s.pid, h.wire.parseFrom(body, PB_DcUpdateHpReq.class)));
        server.on(ProtocolCodes.DC_GET_VIP_ASSISTANT, (s, body) -> h.vipAssistants());
        server.on(ProtocolCodes.DC_VIP_ASSISTANT_CONSULT, (s, body) -> h.vipConsult(s.pid,
                h.wire.parseFrom(body, PB_DcVipAssistantConsultReq.class)));
        server.on(ProtocolCodes.GET_PRIVATE_INFO, (s, body) -> h.privateCloud());
        server.on(ProtocolCodes.DC_GET_MIX_CFG, (s, body) -> h.vpnConfig(
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.vpn.PB_DcGetMixCfgReq.class)));
        server.on(ProtocolCodes.UNREG_DEVICE_INFO, (s, body) -> h.unregisterDevice(s.pid != 0 ? s.pid : s.loggedOutPid));
    }

    // ---------------------------------------------------------------- private cloud, VPN, push device

    static final String PUSH_DEVICES = "push_device"; // per person (id = pid): "registered", "changed"

    /** The private cloud's service period, users' limit (never below the persons at work) and serial number. */
    private Object privateCloud() {
        com.garsadex.pocket.protobuf.PB_DcGetPrivateInfoRsp rsp = new com.garsadex.pocket.protobuf.PB_DcGetPrivateInfoRsp();
        JsonObject pc = store.service == null ? null : store.service.getAsJsonObject("private_cloud");
        if (pc == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        com.garsadex.pocket.protobuf.PB_DcPrivateInfo info = new com.garsadex.pocket.protobuf.PB_DcPrivateInfo();
        int working = 0;
        synchronized (store) {
            for (Store.Person p : store.persons.values()) {
                working += !p.desk && !"LEAVE".equals(p.status) ? 1 : 0;
            }
        }
        info.limit = Math.max(pc.get("limit").getAsInt(), working);
        info.start = pc.get("start").getAsLong();
        info.end = pc.get("end").getAsLong();
        info.sn = pc.has("sn") ? pc.get("sn").getAsString() : null;
        rsp.result = 0;
        rsp.info = info;
        return rsp;
    }

    /** The company's VPN configuration of the type asked (the client's version current: no config again). */
    private Object vpnConfig(com.garsadex.pocket.protobuf.vpn.PB_DcGetMixCfgReq req) {
        com.garsadex.pocket.protobuf.vpn.PB_DcGetMixCfgRsp rsp = new com.garsadex.pocket.protobuf.vpn.PB_DcGetMixCfgRsp();
        JsonObject vpn = store.service == null ? null : store.service.getAsJsonObject("vpn");
        int type = req.cfg == null || req.cfg.type == null ? 1 : req.cfg.type;
        if (vpn == null || vpn.get("type").getAsInt() != type) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        com.garsadex.pocket.protobuf.vpn.PB_DcMixCfg cfg = new com.garsadex.pocket.protobuf.vpn.PB_DcMixCfg();
        cfg.type = type;
        cfg.version = vpn.get("version").getAsInt();
        boolean current = req.cfg != null && req.cfg.version != null && req.cfg.version.equals(cfg.version);
        cfg.cfg = current ? null : vpn.get("cfg").getAsString();
        rsp.result = 0;
        rsp.cfg = cfg;
        return rsp;
    }

    /** A logout (sent after it, for the person who logged out): his device gets no pushes until it registers again. */
    private Object unregisterDevice(long pid) {
        com.garsadex.pocket.protobuf.PB_UnRegDeviceInfoRsp rsp = new com.garsadex.pocket.protobuf.PB_UnRegDeviceInfoRsp();
        if (store.persons.get(pid) == null) {
            rsp.result = ErrorCodes.SESSION_EXPIRED;
            return rsp;
        }
        JsonObject device = new JsonObject();
        device.addProperty("id", pid);
        device.addProperty("registered", false);
        device.addProperty("changed", System.currentTimeMillis());
        store.saveRecord(PUSH_DEVICES, device, pid);
        MoaServer.log("pid " + pid + " unregistered his device from pushes");
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- the company homepage

    static final String HOMEPAGE = "homepage"; // one record, id the company's did: version and the page ("pb")

    /** The company's homepage as kept (none: empty, version 0). */
    private PB_DcHomePage keptHomepage() throws java.io.IOException {
        JsonObject record = store.record(HOMEPAGE, store.company.did);
        PB_DcHomePage hp = record == null ? new PB_DcHomePage()
                : wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_DcHomePage.class);
        hp.version = record == null ? 0 : record.get("version").getAsInt();
        return hp;
    }

    /** The company's homepage (for tests). */
    public static PB_DcHomePage homepage(Store store) throws java.io.IOException {
        synchronized (store) {
            return new SettingsHandlers(store).keptHomepage();
        }
    }

    /** The homepage for a client holding another version; the same version gets none. */
    private PB_DcSyncHpRsp homepage(PB_DcSyncHpReq req) throws java.io.IOException {
        PB_DcSyncHpRsp rsp = new PB_DcSyncHpRsp();
        synchronized (store) {
            PB_DcHomePage hp = keptHomepage();
            rsp.hp = req.version != null && req.version.equals(hp.version) ? null : hp;
        }
        rsp.result = 0;
        return rsp;
    }

    /** Administrators and the homepage's managers replace the page; each change is a new version. */
    private PB_DcUpdateHpRsp setHomepage(long pid, PB_DcUpdateHpReq req) throws java.io.IOException {
        PB_DcUpdateHpRsp rsp = new PB_DcUpdateHpRsp();
        synchronized (store) {
            if (!AclHandlers.holds(store, pid, PrivilegeType.PRVLG_MNG_HOMEPAGE)) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            if (req.hp == null) {
                rsp.result = ErrorCodes.INVALID_PARAM;
                return rsp;
            }
            PB_DcHomePage hp = new PB_DcHomePage();
            hp.hp_items = req.hp.hp_items == null ? new ArrayList<PB_DcHomePageItem>() : req.hp.hp_items;
            JsonObject record = new JsonObject();
            record.addProperty("id", store.company.did);
            record.addProperty("version", keptHomepage().version + 1);
            record.addProperty("pb", Base64.getEncoder().encodeToString(hp.toByteArray()));
            store.saveRecord(HOMEPAGE, record, pid);
            MoaServer.log("homepage version " + record.get("version") + ", " + hp.hp_items.size() + " items by pid " + pid);
            rsp.version = record.get("version").getAsInt();
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- the VIP assistant

    static final String VIP_CONSULTS = "vip_consult"; // who contacted the assistant, when

    /** The company's VIP assistant: data.json's service.vip_assistant; a company without one has none. */
    private PB_DcGetVipAssistantRsp vipAssistants() {
        PB_DcGetVipAssistantRsp rsp = new PB_DcGetVipAssistantRsp();
        rsp.assistants = new ArrayList<PB_DcVipAssistant>();
        JsonObject vip = store.service == null || !store.service.has("vip_assistant") ? null
                : store.service.getAsJsonObject("vip_assistant");
        if (vip != null) {
            PB_DcVipAssistant a = new PB_DcVipAssistant();
            a.id = vip.get("id").getAsLong();
            a.name = vip.get("name").getAsString();
            a.phones = new ArrayList<PB_Phone>();
            int type = 0; // PB_Phone type: 0 work, 1 home
            for (JsonElement e : vip.has("phones") ? vip.getAsJsonArray("phones") : new com.google.gson.JsonArray()) {
                PB_Phone phone = new PB_Phone();
                phone.type = type++;
                phone.phone = new PB_PhoneNumber();
                phone.phone.number = e.getAsString();
                a.phones.add(phone);
            }
            a.qq = new ArrayList<String>();
            for (JsonElement e : vip.has("qq") ? vip.getAsJsonArray("qq") : new com.google.gson.JsonArray()) {
                a.qq.add(e.getAsString());
            }
            rsp.assistants.add(a);
        }
        rsp.result = 0;
        return rsp;
    }

    /** Keeps that the person contacted the company's assistant; another assistant is not the company's. */
    private PB_DcVipAssistantConsultRsp vipConsult(long pid, PB_DcVipAssistantConsultReq req) {
        PB_DcVipAssistantConsultRsp rsp = new PB_DcVipAssistantConsultRsp();
        List<PB_DcVipAssistant> vips = vipAssistants().assistants;
        if (req.vip_id == null || vips.isEmpty() || !req.vip_id.equals(vips.get(0).id)) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        JsonObject record = new JsonObject();
        record.addProperty("pid", pid);
        record.addProperty("vip_id", req.vip_id);
        store.saveRecord(VIP_CONSULTS, record, pid);
        rsp.result = 0;
        return rsp;
    }

    /** Tells the person's phones that his web version is now on or off (WEB_STATUS_PUSH, the message tab's row). */
    static void webStatus(MoaServer server, long pid, com.garsadex.pocket.protobuf.PB_AthWebStatus status) {
        com.garsadex.pocket.protobuf.PB_AthWebStatusPush push = new com.garsadex.pocket.protobuf.PB_AthWebStatusPush();
        push.status = status;
        server.push(pid, ProtocolCodes.WEB_STATUS_PUSH, push);
    }

    /** A server-side public-account message (type 1, PAMT_SERVER): the service desk greets the asker. */
    private String deskGreeting(MoaServer server, long pid, JsonObject req) {
        Store.Person desk = null;
        for (Store.Person p : store.persons.values()) {
            desk = p.desk ? p : desk;
        }
        JsonElement greeting = store.service.get("greeting");
        if (desk == null || greeting == null || !req.has("type") || req.get("type").getAsInt() != 1) {
            return "{\"result\":" + ErrorCodes.INVALID_PARAM + "}";
        }
        ChatHandlers.postText(server, desk.pid, pid, greeting.getAsString());
        return "{\"result\":0}";
    }

    private PB_GetPushSettingRsp pushSetting(long pid) {
        PB_GetPushSettingRsp rsp = new PB_GetPushSettingRsp();
        PB_PushSetting setting = push.get(pid);
        if (setting == null) {
            setting = new PB_PushSetting();
            setting.enable = true;
            setting.show_detail = true;
            setting.all_day = true;
            setting.voice = true;
            setting.shake = true;
        }
        rsp.result = 0;
        rsp.setting = setting;
        return rsp;
    }

    /** The fields the request sets replace the person's; the others stay. */
    private synchronized PB_SetPushSettingRsp setPushSetting(long pid, PB_SetPushSettingReq req) {
        PB_SetPushSettingRsp rsp = new PB_SetPushSettingRsp();
        PB_PushSetting in = req.setting;
        if (in == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        PB_PushSetting kept = pushSetting(pid).setting;
        PB_PushSetting next = new PB_PushSetting();
        next.enable = in.enable != null ? in.enable : kept.enable;
        next.show_detail = in.show_detail != null ? in.show_detail : kept.show_detail;
        next.all_day = in.all_day != null ? in.all_day : kept.all_day;
        next.workingtime = in.workingtime != null ? in.workingtime : kept.workingtime;
        next.voice = in.voice != null ? in.voice : kept.voice;
        next.shake = in.shake != null ? in.shake : kept.shake;
        push.put(pid, next);
        MoaServer.log("push setting of pid " + pid + ": " + next);
        rsp.result = 0;
        return rsp;
    }

    /** A new web login code; the link the web page shows as a QR code (type 0: the web version). */
    static String newWebLoginCode(Store store, String page) {
        String code = Store.hex(store.randomBytes(8));
        store.webLogins.put(code, new long[] {System.currentTimeMillis(), 0});
        return page + "?type=0&code=" + code;
    }

    /** The web page's code confirmed by the person: known, not confirmed before, not expired, his own ticket. */
    private String confirmWebLogin(MoaServer server, long pid, JsonObject in) {
        Matcher m = Pattern.compile("[?&]code=([0-9a-f]+)").matcher(in.has("bar_code") ? in.get("bar_code").getAsString() : "");
        String code = m.find() ? m.group(1) : null;
        long[] login = code == null ? null : store.webLogins.get(code);
        int result;
        if (!in.has("ticket") || store.ticketOwner(in.get("ticket").getAsString()) != pid) {
            result = ErrorCodes.BARCODE_PARAM_ERROR;
        } else if (login == null) {
            result = ErrorCodes.BARCODE_LOGIN_ERROR_1;
        } else {
            synchronized (login) {
                if (login[1] != 0) {
                    result = ErrorCodes.BARCODE_LOGIN_ERROR_2;
                } else if (System.currentTimeMillis() - login[0] > WEB_CODE_MILLIS) {
                    result = ErrorCodes.BARCODE_TIMEOUT;
                } else {
                    login[1] = pid;
                    result = 0;
                    webStatus(server, pid, com.garsadex.pocket.protobuf.PB_AthWebStatus.AWS_ONLINE);
                }
            }
        }
        MoaServer.log("web login code " + code + " confirmed by pid " + pid + ": " + result);
        return "{\"result\":" + result + "}";
    }

    /** Who confirmed the web login code (0: no one yet), -1 for an unknown code (for tests). */
    public static long webLogin(MoaServer server, String code) {
        long[] login = server.store.webLogins.get(code);
        return login == null ? -1 : login[1];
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
