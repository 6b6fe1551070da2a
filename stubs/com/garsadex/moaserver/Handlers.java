// Stand-in for the company server (not part of the app): the handlers of the protocol codes it
// answers from its Store. Every other code gets an empty answer (MoaServer.dispatch).
// The account's operations: SMS codes (kept in the Store, the log shows them), 修改手机号 (the
// password again, the new number, the code sent to it), the password a person must set, 退出网页版,
// 修改单位名称 and 解散单位 (administrators; disbanding with the SMS code, then no one logs in), and
// 申请加入 (the company, the data file's or a registered one, looked up by its number before login,
// its join request kept pending until an administrator accepts it, making the applicant a person
// of the top department, or rejects it),
// and 注册 of a new company (the SMS code and a name no company has, a ticket, the password making
// the company and its administrator, then his name; kept in Store.registrations, and served with a
// Store of its own, to which the login of its people hands their connection over).
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_ACBuiltAppInfo;
import com.garsadex.pocket.protobuf.PB_ACThirdAppInfo;
import com.garsadex.pocket.protobuf.PB_ACWebAppInfo;
import com.garsadex.pocket.protobuf.PB_AthAlgorithm;
import com.garsadex.pocket.protobuf.PB_AthAuthReq;
import com.garsadex.pocket.protobuf.PB_AthAuthRsp;
import com.garsadex.pocket.protobuf.PB_AthLoginReq;
import com.garsadex.pocket.protobuf.PB_AthLoginRsp;
import com.garsadex.pocket.protobuf.PB_AthLogoutRsp;
import com.garsadex.pocket.protobuf.PB_AthModifyPasswordReq;
import com.garsadex.pocket.protobuf.PB_AthModifyPasswordRsp;
import com.garsadex.pocket.protobuf.PB_AthSecureVerifyTicketReq;
import com.garsadex.pocket.protobuf.PB_AthSecureVerifyTicketRsp;
import com.garsadex.pocket.protobuf.PB_AthWebStatus;
import com.garsadex.pocket.protobuf.PB_DcGetProductStatusReq;
import com.garsadex.pocket.protobuf.PB_DcGetProductStatusRsp;
import com.garsadex.pocket.protobuf.PB_Department;
import com.garsadex.pocket.protobuf.PB_FileUploadCbReq;
import com.garsadex.pocket.protobuf.PB_FileUploadCbRsp;
import com.garsadex.pocket.protobuf.PB_FileUploadInfo;
import com.garsadex.pocket.protobuf.PB_FileUploadReq;
import com.garsadex.pocket.protobuf.PB_FileUploadResult;
import com.garsadex.pocket.protobuf.PB_FileUploadRsp;
import com.garsadex.pocket.protobuf.PB_FileDownloadResult;
import com.garsadex.pocket.protobuf.PB_FileDownloadRsp;
import com.garsadex.pocket.protobuf.PB_GetPermitReq;
import com.garsadex.pocket.protobuf.PB_GetPermitRsp;
import com.garsadex.pocket.protobuf.PB_Group;
import com.garsadex.pocket.protobuf.PB_GroupType;
import com.garsadex.pocket.protobuf.PB_ImGroupMessage;
import com.garsadex.pocket.protobuf.PB_ImNotifyGroupMsg;
import com.garsadex.pocket.protobuf.PB_ImNotifyUserMsg;
import com.garsadex.pocket.protobuf.PB_ImPostGroupMsgReq;
import com.garsadex.pocket.protobuf.PB_ImPostGroupMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImPostUserMsgReq;
import com.garsadex.pocket.protobuf.PB_ImPostUserMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImSyncAllMsgReq;
import com.garsadex.pocket.protobuf.PB_ImSyncAllMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImSyncGroupMsgInfo;
import com.garsadex.pocket.protobuf.PB_ImSyncGroupMsgReq;
import com.garsadex.pocket.protobuf.PB_ImSyncGroupMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImSyncGroupType;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.garsadex.pocket.protobuf.PB_Permit;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.PB_PersonStatus;
import com.garsadex.pocket.protobuf.PB_PhoneNumber;
import com.garsadex.pocket.protobuf.PB_PidType;
import com.garsadex.pocket.protobuf.PB_PmtModule;
import com.garsadex.pocket.protobuf.PB_PrivilegeGetModuleListReq;
import com.garsadex.pocket.protobuf.PB_PrivilegeGetModuleListRsp;
import com.garsadex.pocket.protobuf.PB_RstGetAdminRsp;
import com.garsadex.pocket.protobuf.PB_RstGetAllGroupReq;
import com.garsadex.pocket.protobuf.PB_RstGetAllGroupRsp;
import com.garsadex.pocket.protobuf.PB_RstGetPersonAllGroupReq;
import com.garsadex.pocket.protobuf.PB_RstGetPersonAllGroupResult;
import com.garsadex.pocket.protobuf.PB_RstGetPersonAllGroupRsp;
import com.garsadex.pocket.protobuf.PB_RstOpType;
import com.garsadex.pocket.protobuf.PB_Sex;
import com.garsadex.pocket.protobuf.PB_SubReqParam;
import com.garsadex.pocket.protobuf.PB_SubRspParam;
import com.garsadex.pocket.protobuf.PB_UnifiedReq;
import com.garsadex.pocket.protobuf.PB_UnifiedRsp;
import com.garsadex.pocket.protobuf.PB_WorkflowProxyReq;
import com.garsadex.pocket.protobuf.PB_WorkflowProxyRsp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import com.squareup.wire.Wire;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The handlers, registered on the server by protocol code. */
final class Handlers {

    private static final long YEAR_MS = 365L * 24 * 3600 * 1000;
    /** Workflow URL parameters that are not record fields. */
    private static final List<String> AUTH_AND_ROUTE = Arrays.asList("t", "d", "p", "v", "method");

    private final MoaServer server;
    private final Store store;
    private final Wire wire = new Wire();

    private Handlers(MoaServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(MoaServer server) {
        final Handlers h = new Handlers(server);
        server.on(ProtocolCodes.SYSTEM_CONNECT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_AthLoginReq req = h.wire.parseFrom(body, PB_AthLoginReq.class);
                MoaServer company = server.companyOf(req.login_account);
                return company != server ? handOver(s, company, ProtocolCodes.SYSTEM_CONNECT, body) : h.connect(s, req);
            }
        });
        server.on(ProtocolCodes.SYSTEM_AUTH, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_AthAuthReq req = h.wire.parseFrom(body, PB_AthAuthReq.class);
                MoaServer company = server.companyOf(req.login_account);
                return company != server ? handOver(s, company, ProtocolCodes.SYSTEM_AUTH, body) : h.auth(s, req);
            }
        });
        server.on(ProtocolCodes.SECURE_VERIFY_TICKET, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                PB_AthSecureVerifyTicketReq req = h.wire.parseFrom(body, PB_AthSecureVerifyTicketReq.class);
                MoaServer company = server.companyOfTicket(req.ticket == null ? null : req.ticket.toByteArray());
                return company != server ? handOver(s, company, ProtocolCodes.SECURE_VERIFY_TICKET, body) : h.verify(s, req);
            }
        });
        server.on(ProtocolCodes.SYSTEM_LOGOUT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                return h.logout(s);
            }
        });
        server.on(ProtocolCodes.MODIFY_PASSWORD, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.modifyPassword(s, h.wire.parseFrom(body, PB_AthModifyPasswordReq.class));
            }
        });
        server.on(ProtocolCodes.UNIFIED_REQ, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.unified(s, h.wire.parseFrom(body, PB_UnifiedReq.class));
            }
        });
        server.on(ProtocolCodes.RST_GET_PERSON_ALL_GROUP, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.addressBook(s, h.wire.parseFrom(body, PB_RstGetPersonAllGroupReq.class));
            }
        });
        server.on(ProtocolCodes.RST_GET_ALL_GROUP, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.allGroups(s, h.wire.parseFrom(body, PB_RstGetAllGroupReq.class));
            }
        });
        server.on(ProtocolCodes.RST_GET_ADMIN, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) {
                return h.admins();
            }
        });
        server.on(ProtocolCodes.PRIVILEGE_GET_MODULE_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.moduleList(s, h.wire.parseFrom(body, PB_PrivilegeGetModuleListReq.class));
            }
        });
        server.on(ProtocolCodes.GET_PERMIT, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.permits(s, h.wire.parseFrom(body, PB_GetPermitReq.class));
            }
        });
        server.on(ProtocolCodes.APP_GET_LIST, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.appList(s, h.wire.parseFrom(body, AppListReq.class));
            }
        });
        server.on(ProtocolCodes.DC_GET_PRODUCT_STATUS, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.productStatus(h.wire.parseFrom(body, PB_DcGetProductStatusReq.class));
            }
        });
        server.on(ProtocolCodes.POST_USER_MSG, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.postUserMessage(s, h.wire.parseFrom(body, PB_ImPostUserMsgReq.class));
            }
        });
        server.on(ProtocolCodes.POST_GROUP_MSG, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.postGroupMessage(s, h.wire.parseFrom(body, PB_ImPostGroupMsgReq.class));
            }
        });
        server.on(ProtocolCodes.SYNC_ALL_MSG, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.syncAll(s, h.wire.parseFrom(body, PB_ImSyncAllMsgReq.class));
            }
        });
        server.on(ProtocolCodes.SYNC_GROUP_MSG, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.syncGroup(s, h.wire.parseFrom(body, PB_ImSyncGroupMsgReq.class));
            }
        });
        server.on(ProtocolCodes.WORKFLOW_PROXY, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.workflow(s, h.wire.parseFrom(body, PB_WorkflowProxyReq.class));
            }
        });
        server.on(ProtocolCodes.FILE_UPLOAD, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.upload(h.wire.parseFrom(body, PB_FileUploadReq.class));
            }
        });
        server.on(ProtocolCodes.FILE_UPLOAD_CALLBACK, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.uploaded(h.wire.parseFrom(body, PB_FileUploadCbReq.class));
            }
        });
        server.on(ProtocolCodes.FILE_DOWNLOAD, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.download(h.wire.parseFrom(body, DownloadReq.class));
            }
        });
        server.on(ProtocolCodes.RST_FAV_CHANGE, (s, body) -> h.changeFavorites(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_RstFavChangeReq.class)));
        server.on(ProtocolCodes.RST_GET_FAVORITES, (s, body) -> h.favorites(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_RstGetFavoritesReq.class)));
        server.on(ProtocolCodes.FIND_DOMAIN, (s, body) -> h.findDomain(
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_SrvmapDomainFindReq.class)));
        server.on(ProtocolCodes.GET_JOIN_APPLY_NUM, (s, body) -> h.joinApplyNum(s));
        server.on(ProtocolCodes.SERVICE_GET_VERSION, (s, body) -> h.clientVersion(
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_AthVersionUpdateReq.class)));
        server.on(ProtocolCodes.OPRTMAN_CHANNEL_RELATE, (s, body) -> h.channelRelate(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_OprtManChannelRelateReq.class)));
        server.on(ProtocolCodes.SYSTEM_SMS_CODE, (s, body) -> h.sendSmsCode(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_AthCaptchaSendReq.class)));
        server.on(ProtocolCodes.CHECK_PASSWORD, (s, body) -> h.checkPassword(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_AthCheckPasswordReq.class)));
        server.on(ProtocolCodes.CHANGE_ACCOUNT, (s, body) -> h.changeAccount(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_RstChangeAccountReq.class)));
        server.on(ProtocolCodes.CHANGE_ACCOUNT_ALTERNATE, (s, body) -> h.resendAccountCode(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_RstChangeAccountReq.class)));
        server.on(ProtocolCodes.CHANGE_ACCOUNT_WITH_AUTH_CODE, (s, body) -> h.confirmAccount(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_RstChangeAccountReq.class)));
        server.on(ProtocolCodes.PWD_FORCE_MODIFY, (s, body) -> h.forcePassword(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_AthPwdForceModifyReq.class)));
        server.on(ProtocolCodes.KICK_WEB, (s, body) -> h.kickWeb(s));
        server.on(ProtocolCodes.RENAME_DOMAIN, (s, body) -> h.renameDomain(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_RenameDomainReq.class)));
        server.on(ProtocolCodes.DELETE_DOMAIN, (s, body) -> h.deleteDomain(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_DeleteDomainReq.class)));
        // 申请加入 before login: the company with the number asked for answers (and keeps the request)
        server.on(ProtocolCodes.SEARCH_DOMAIN, (s, body) -> {
            com.garsadex.pocket.protobuf.PB_SearchDomainReq req = h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_SearchDomainReq.class);
            MoaServer company = server.companyOfDid(req.did);
            return company != server ? company.handler(ProtocolCodes.SEARCH_DOMAIN).handle(s, body) : h.searchDomain(req);
        });
        server.on(ProtocolCodes.JOIN_DOMAIN, (s, body) -> {
            com.garsadex.pocket.protobuf.PB_JoinDomainReq req = h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_JoinDomainReq.class);
            MoaServer company = server.companyOfDid(req.did);
            return company != server ? company.handler(ProtocolCodes.JOIN_DOMAIN).handle(s, body) : h.joinDomain(req);
        });
        server.on(ProtocolCodes.GET_JOIN_APPLY, (s, body) -> h.joinApplies(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_GetJoinApplyReq.class)));
        // registrations are kept by home's Store, whichever company's connection asks
        final Handlers home = server.home == server ? h : new Handlers(server.home);
        server.on(ProtocolCodes.SYSTEM_REGISTER, (s, body) -> home.registerDomain(
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_RegDomainReq.class)));
        server.on(ProtocolCodes.SET_REG_PASSWORD, (s, body) -> home.setRegPassword(
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_SetRegPwdReq.class)));
        server.on(ProtocolCodes.SET_REG_USERNAME, (s, body) -> home.setRegUsername(
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_SetRegUsernameReq.class)));
        server.on(ProtocolCodes.SET_JOIN_APPLY, (s, body) -> h.setJoinApplies(s,
                h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_SetJoinApplyReq.class)));
    }

    // ---------------------------------------------------------------- login (server type 2)

    /** The connection is now the company's: its server answers this request and the later ones. */
    private static Object handOver(Session s, MoaServer company, int code, byte[] body) throws Exception {
        s.company = company;
        return company.handler(code).handle(s, body);
    }

    /** Step 1: the account must exist; the answer carries the seed for the password's encryption. */
    private Message connect(Session s, PB_AthLoginReq req) {
        PB_AthLoginRsp rsp = new PB_AthLoginRsp();
        Store.Person p = store.byAccount(req.login_account);
        if (p == null) {
            rsp.result = ErrorCodes.ACCOUNT_WRONG;
            return rsp;
        }
        s.loginAccount = req.login_account;
        s.authSeed = store.randomBytes(16);
        rsp.result = 0;
        rsp.server_version = store.company.server_version;
        rsp.auth_seed = ByteString.of(s.authSeed);
        rsp.auth_algo = PB_AthAlgorithm.PBALGO_AES;
        rsp.need_captcha = 0;
        return rsp;
    }

    /** Step 2: checks the password digest (AES/ECB with MD5(seed) when a seed was given) and issues a ticket. */
    private Message auth(Session s, PB_AthAuthReq req) throws Exception {
        PB_AthAuthRsp rsp = new PB_AthAuthRsp();
        Store.Person p = store.byAccount(req.login_account);
        if (p == null) {
            rsp.result = ErrorCodes.ACCOUNT_WRONG;
            return rsp;
        }
        byte[] digest = req.encrypt_data == null ? null : req.encrypt_data.toByteArray();
        if (digest != null && s.authSeed != null && req.login_account.equals(s.loginAccount)) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Store.md5(s.authSeed), "AES"));
                digest = cipher.doFinal(digest);
            } catch (java.security.GeneralSecurityException e) {
                digest = null;
            }
        }
        s.authSeed = null;
        if (!store.passwordMatches(p, digest)) {
            MoaServer.log("wrong password for " + req.login_account);
            // the code the login screen answers with its "wrong password" message
            rsp.result = ErrorCodes.PASSWORD_WRONG;
            return rsp;
        }
        if (store.company.disbanded) {
            MoaServer.log(req.login_account + ": the company is disbanded, login refused");
            rsp.result = ErrorCodes.ACCOUNT_DELETED; // the login screen's "account wrong or deleted"
            return rsp;
        }
        if ("LEAVE".equals(p.status)) {
            // set as left by an administrator: no longer let in (the login screen's "account wrong or deleted")
            MoaServer.log(req.login_account + " has left: login refused");
            rsp.result = ErrorCodes.ACCOUNT_ERROR_OR_DELETED;
            return rsp;
        }
        if (PB_PersonStatus.INIT.name().equals(p.status)) {
            p.status = PB_PersonStatus.ONWORK.name(); // an added person is activated by his first login
            store.company.version++;
        }
        s.pid = p.pid;
        rsp.result = 0;
        rsp.did = store.company.did;
        rsp.pid = p.pid;
        rsp.ticket = ByteString.of(store.issueTicket(p.pid));
        rsp.web_status = webOnline(p.pid) ? PB_AthWebStatus.AWS_ONLINE : PB_AthWebStatus.AWS_OFFLINE;
        rsp.domain_name = store.company.name; // the app shows it as the company (单位)
        rsp.ptype = p.admin ? PB_PidType.PID_ADMIN : PB_PidType.PID_PERSONAL;
        rsp.server_time = System.currentTimeMillis();
        rsp.is_private_cloud = store.company.is_private_cloud;
        MoaServer.log(p.account + " logged in (pid " + p.pid + ")");
        return rsp;
    }

    /** The ticket must be one issued to the pid asked for. The signing-certificate hash is only logged. */
    private Message verify(Session s, PB_AthSecureVerifyTicketReq req) {
        PB_AthSecureVerifyTicketRsp rsp = new PB_AthSecureVerifyTicketRsp();
        long owner = store.ticketOwner(req.ticket == null ? null : req.ticket.toByteArray());
        Store.Person p = store.persons.get(owner);
        if (p == null || (req.pid != null && req.pid != owner)) {
            s.verified = false;
            rsp.result = ErrorCodes.SESSION_EXPIRED;
            return rsp;
        }
        MoaServer.log("ticket of pid " + owner + " verified (certificate hash sent: " + req.android_unique_flag + ")");
        s.pid = owner;
        s.verified = true;
        rsp.result = 0;
        rsp.domain_name = store.company.name; // the app shows it as the company (单位)
        rsp.login_account = p.account;
        rsp.ticket = req.ticket;
        rsp.web_status = 0;
        rsp.ptype = p.admin ? 2 : 0;
        rsp.server_version = store.company.server_version;
        rsp.server_time = System.currentTimeMillis();
        rsp.is_private_cloud = store.company.is_private_cloud;
        return rsp;
    }

    private Message logout(Session s) {
        if (s.pid != 0) {
            store.dropTickets(s.pid);
            MoaServer.log("pid " + s.pid + " logged out");
            s.loggedOutPid = s.pid;
        }
        s.pid = 0;
        s.verified = false;
        PB_AthLogoutRsp rsp = new PB_AthLogoutRsp();
        rsp.result = 0;
        return rsp;
    }

    /** Old and new password come as digests; a change ends the other tickets and gives a new one. */
    private Message modifyPassword(Session s, PB_AthModifyPasswordReq req) {
        PB_AthModifyPasswordRsp rsp = new PB_AthModifyPasswordRsp();
        Store.Person p = store.persons.get(s.pid);
        if (p == null || req.old_password == null || req.new_password == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
        } else if (!store.passwordMatches(p, req.old_password.toByteArray())) {
            rsp.result = ErrorCodes.OLD_PWD_ERROR;
        } else {
            store.setPassword(p, req.new_password.toByteArray());
            store.dropTickets(p.pid);
            rsp.result = 0;
            rsp.ticket = ByteString.of(store.issueTicket(p.pid));
        }
        return rsp;
    }

    // ---------------------------------------------------------------- UNIFIED_REQ (45)

    /** Each sub-request goes through the same dispatcher by its srvop; every sub-answer has data. */
    private Message unified(Session s, PB_UnifiedReq req) {
        PB_UnifiedRsp rsp = new PB_UnifiedRsp();
        rsp.result = 0;
        List<PB_SubRspParam> answers = new ArrayList<PB_SubRspParam>();
        if (req.subreq != null) {
            for (PB_SubReqParam sub : req.subreq) {
                PB_SubRspParam a = new PB_SubRspParam();
                a.reqid = sub.reqid == null ? 0 : sub.reqid;
                byte[] data = sub.data == null ? new byte[0] : sub.data.toByteArray();
                a.data = ByteString.of(server.dispatch(s, sub.srvop == null ? 0 : sub.srvop, data, false));
                answers.add(a);
            }
        }
        rsp.subrsp = answers;
        return rsp;
    }

    // ---------------------------------------------------------------- roster (3)

    /** The groups the person sees: the company (group 1), every department and custom group, chat groups only as a member. */
    private List<Store.Group> visibleGroups(long pid, PB_GroupType type) {
        List<Store.Group> list = new ArrayList<Store.Group>();
        synchronized (store) {
            if (type == null || type == PB_GroupType.GT_ORGAN) {
                list.add(companyGroup());
            }
            for (Store.Group g : store.groups.values()) {
                PB_GroupType t = PB_GroupType.valueOf(g.type);
                if ((type == null || type == t) && (t != PB_GroupType.GT_CHAT || g.pids.contains(pid))) {
                    list.add(g);
                }
            }
        }
        return list;
    }

    /** The whole company as the app reads group 1 (全公司, as in a permit over all members): every member of it. */
    private Store.Group companyGroup() {
        Store.Group c = new Store.Group();
        c.gid = AddressBookHandlers.COMPANY_GID;
        c.type = PB_GroupType.GT_ORGAN.name();
        c.name = store.company.name;
        c.version = store.company.version;
        for (Store.Person p : store.persons.values()) {
            if (!p.desk && !"LEAVE".equals(p.status)) {
                c.pids.add(p.pid);
            }
        }
        return c;
    }

    private PB_Group toPbGroup(Store.Group g) {
        PB_Group pb = new PB_Group();
        pb.gid = g.gid;
        pb.gtype = PB_GroupType.valueOf(g.type);
        pb.name = g.name;
        pb.owner_pid = g.owner;
        pb.department_gid = g.gid == AddressBookHandlers.COMPANY_GID ? 0L // the company is group 1, as AddressBookHandlers sends it
                : g.parent == 0 ? AddressBookHandlers.COMPANY_GID : g.parent;
        pb.person_cnt = (long) g.pids.size();
        List<Long> children = new ArrayList<Long>();
        synchronized (store) {
            for (Store.Group c : store.groups.values()) {
                if (c.parent == g.gid) {
                    children.add(c.gid);
                }
            }
        }
        pb.group_cnt = (long) children.size();
        pb.gids = children;
        pb.pids = new ArrayList<Long>(g.pids);
        pb.udversion = g.version;
        return pb;
    }

    /** A diff against the client's gid/udversion list: create, update, no change, delete. */
    private Message addressBook(Session s, PB_RstGetPersonAllGroupReq req) {
        Map<Long, Integer> known = new HashMap<Long, Integer>();
        if (req.groups != null) {
            for (PB_Group g : req.groups) {
                if (g.gid != null) {
                    known.put(g.gid, g.udversion == null ? -1 : g.udversion);
                }
            }
        }
        List<PB_RstGetPersonAllGroupResult> results = new ArrayList<PB_RstGetPersonAllGroupResult>();
        for (Store.Group g : visibleGroups(s.pid, req.gtype)) {
            PB_RstGetPersonAllGroupResult r = new PB_RstGetPersonAllGroupResult();
            r.gid = g.gid;
            Integer version = known.remove(g.gid);
            if (version == null) {
                r.op = PB_RstOpType.ROT_CREATE;
                r.group = toPbGroup(g);
            } else if (version != g.version) {
                r.op = PB_RstOpType.ROT_UPDATE;
                r.group = toPbGroup(g);
            } else {
                r.op = PB_RstOpType.ROT_NOCHANGE;
            }
            results.add(r);
        }
        for (Long gone : known.keySet()) {
            PB_RstGetPersonAllGroupResult r = new PB_RstGetPersonAllGroupResult();
            r.op = PB_RstOpType.ROT_DELETE;
            r.gid = gone;
            results.add(r);
        }
        PB_RstGetPersonAllGroupRsp rsp = new PB_RstGetPersonAllGroupRsp();
        rsp.result = 0;
        rsp.results = results;
        return rsp;
    }

    /** Groups page by page from start_gid (count per page, default all). */
    private Message allGroups(Session s, PB_RstGetAllGroupReq req) {
        List<Store.Group> all = visibleGroups(s.pid, req.gtype);
        long start = req.start_gid == null ? 0 : req.start_gid;
        int count = req.count == null || req.count <= 0 ? Integer.MAX_VALUE : req.count;
        PB_RstGetAllGroupRsp rsp = new PB_RstGetAllGroupRsp();
        List<PB_Group> page = new ArrayList<PB_Group>();
        for (Store.Group g : all) {
            if (g.gid < start) {
                continue;
            }
            if (page.size() == count) {
                rsp.next_gid = g.gid;
                break;
            }
            page.add(toPbGroup(g));
        }
        rsp.result = 0;
        rsp.groups = page;
        rsp.total = (long) all.size();
        return rsp;
    }

    private PB_Person toPbPerson(Store.Person p) {
        PB_Person pb = new PB_Person();
        pb.pid = p.pid;
        pb.ptype = p.admin ? 2 : 0;
        pb.name = p.name;
        pb.login_account = p.account;
        pb.sex = p.sex == null ? null : PB_Sex.valueOf(p.sex);
        pb.position = p.position;
        if (p.phone != null) {
            PB_PhoneNumber phone = new PB_PhoneNumber();
            phone.type = PB_PhoneNumber.PhoneType.MOBILE;
            phone.number = p.phone;
            List<PB_PhoneNumber> phones = new ArrayList<PB_PhoneNumber>();
            phones.add(phone);
            pb.phones = phones;
        }
        pb.status = p.status == null ? PB_PersonStatus.ONWORK : PB_PersonStatus.valueOf(p.status);
        List<PB_Department> departments = new ArrayList<PB_Department>();
        for (Store.Group g : store.groupsOf(p.pid)) {
            if (PB_GroupType.GT_ORGAN.name().equals(g.type)) {
                PB_Department d = new PB_Department();
                d.gid = g.gid;
                d.name = g.name;
                departments.add(d);
            }
        }
        pb.departments = departments;
        pb.udversion = store.company.version;
        pb._extends = RosterAdminHandlers.extendsOf(p);
        return pb;
    }

    /** The company's administrators (result left unset: the app reads null or >= 0 as success). */
    private Message admins() {
        PB_RstGetAdminRsp rsp = new PB_RstGetAdminRsp();
        List<PB_Person> list = new ArrayList<PB_Person>();
        synchronized (store) {
            for (Store.Person p : store.persons.values()) {
                if (p.admin) {
                    list.add(toPbPerson(p));
                }
            }
        }
        rsp.admins = list;
        return rsp;
    }

    // ---------------------------------------------------------------- privileges, permits, apps, products

    /** May the session's person read the data of pid? Itself, or an administrator. */
    private boolean mayRead(Session s, long pid) {
        Store.Person me = store.persons.get(s.pid);
        return pid == s.pid || (me != null && me.admin);
    }

    private Message moduleList(Session s, PB_PrivilegeGetModuleListReq req) {
        PB_PrivilegeGetModuleListRsp rsp = new PB_PrivilegeGetModuleListRsp();
        long pid = req.pid == null || req.pid == 0 ? s.pid : req.pid;
        Store.Person p = store.persons.get(pid);
        if (p == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
        } else if (!mayRead(s, pid)) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
        } else {
            rsp.result = 0;
            // none: -1, the app's mark that the person needs an administrator's grant
            rsp.module_ids = p.modules.isEmpty() ? Arrays.asList(-1) : new ArrayList<Integer>(p.modules);
        }
        return rsp;
    }

    /** The permit of each asked person for the module (type ALL: everyone the asker may see). */
    private Message permits(Session s, PB_GetPermitReq req) {
        PB_GetPermitRsp rsp = new PB_GetPermitRsp();
        rsp.module = req.module;
        List<Long> uids = new ArrayList<Long>();
        if (req.type == PB_GetPermitReq.PB_Type.PERSON) {
            if (req.uids != null) {
                uids.addAll(req.uids);
            }
        } else {
            synchronized (store) {
                uids.addAll(store.persons.keySet());
            }
        }
        List<PB_Permit> perms = new ArrayList<PB_Permit>();
        for (Long uid : uids) {
            Store.Person p = store.persons.get(uid);
            if (p == null || !mayRead(s, uid) || req.module == null || !p.permits.containsKey(req.module.name())) {
                continue;
            }
            PB_Permit permit = new PB_Permit();
            permit.uid = uid;
            permit.gids = new ArrayList<Long>(p.permits.get(req.module.name()));
            permit.sortid = -1;
            List<PB_PmtModule> modules = new ArrayList<PB_PmtModule>();
            modules.add(req.module);
            permit.modules = modules;
            perms.add(permit);
        }
        rsp.result = 0;
        rsp.perms = perms;
        return rsp;
    }

    /** The person's apps against the client's id/version list: 1 add, 2 modify, 3 delete. */
    private Message appList(Session s, AppListReq req) {
        Map<Long, Integer> known = new LinkedHashMap<Long, Integer>();
        if (req.apps != null) {
            for (AppView a : req.apps) {
                if (a.appid != null) {
                    known.put(a.appid, a.version == null ? -1 : a.version);
                }
            }
        }
        Store.Person p = store.persons.get(s.pid);
        List<AppResult> results = new ArrayList<AppResult>();
        for (Long id : p == null ? new ArrayList<Long>() : p.apps) {
            Store.App app = store.apps.get(id);
            if (app == null) {
                continue;
            }
            Integer version = known.remove(id);
            if (version != null && version == app.version) {
                continue;
            }
            AppResult r = new AppResult();
            r.type = version == null ? 1 : 2;
            r.appid = app.appid;
            r.app = toAppView(app);
            results.add(r);
        }
        for (Long gone : known.keySet()) {
            AppResult r = new AppResult();
            r.type = 3;
            r.appid = gone;
            results.add(r);
        }
        AppListRsp rsp = new AppListRsp();
        rsp.result = 0;
        rsp.results = results;
        return rsp;
    }

    private AppView toAppView(Store.App app) {
        AppView v = new AppView();
        v.did = store.company.did;
        v.appid = app.appid;
        v.appname = app.name;
        v.appdesc = app.desc;
        v.no = app.no;
        v.type = app.type;
        v.version = app.version;
        if (app.type == 1) {
            v.webappinfo = new PB_ACWebAppInfo();
            v.webappinfo.url = app.url;
            v.icon = AppCenterHandlers.keptIcon(store, app.appid);
            v.webappinfo.type = v.icon != null ? 1 : 0; // 1: the 应用库's own, as AppCenterHandlers answers
        } else if (app.type == 3) {
            v.third = new PB_ACThirdAppInfo();
            v.third.android = AppCenterHandlers.android(app);
        } else {
            v.builtinappinfo = new PB_ACBuiltAppInfo();
            v.builtinappinfo.servertype = app.servertype;
        }
        return v;
    }

    /** Every product answers unpaid unless a test marked it bought (Store.markBought); a bought one, its catalogue attr. */
    private Message productStatus(PB_DcGetProductStatusReq req) {
        List<PB_DcGetProductStatusRsp.PB_ProductStatus> list = new ArrayList<PB_DcGetProductStatusRsp.PB_ProductStatus>();
        if (req.product_name != null) {
            for (String name : req.product_name) {
                PB_DcGetProductStatusRsp.PB_ProductStatus st = new PB_DcGetProductStatusRsp.PB_ProductStatus();
                st.product_name = name;
                boolean bought = store.isBought(name);
                st.status = bought ? 1 : 0;
                st.tryout = 0;
                if (bought) {
                    st.end_time = System.currentTimeMillis() + YEAR_MS;
                    for (JsonObject p : store.storeProducts) { // the store's attributes of the product (its function)
                        if (p.has("attr") && name.equals(new JsonParser().parse(p.get("attr").getAsString())
                                .getAsJsonObject().get("function").getAsString())) {
                            st.attr = p.get("attr").getAsString();
                        }
                    }
                }
                list.add(st);
            }
        }
        PB_DcGetProductStatusRsp rsp = new PB_DcGetProductStatusRsp();
        rsp.result = 0;
        rsp.pstatus = list;
        return rsp;
    }

    // ---------------------------------------------------------------- chat (4)

    private Message postUserMessage(Session s, PB_ImPostUserMsgReq req) throws Exception {
        PB_ImPostUserMsgRsp rsp = new PB_ImPostUserMsgRsp();
        PB_ImUserMessage msg = req.msg;
        Store.Person from = store.persons.get(s.pid);
        if (msg == null || msg.to_pid == null || store.persons.get(msg.to_pid) == null || from == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        // a message posted again (the picture sender posts before and after its upload) keeps its first id
        for (PB_ImUserMessage kept : ChatHandlers.userMessages(server, s.pid, msg.to_pid)) {
            if (msg.client_msg_id != null && msg.client_msg_id.equals(kept.client_msg_id)) {
                rsp.result = 0;
                rsp.msg_id = kept.msg_id;
                return rsp;
            }
        }
        deliverUserMessage(server, from, msg);
        rsp.result = 0;
        rsp.msg_id = msg.msg_id;
        return rsp;
    }

    /** Gives a one-to-one message from `from` its id and sender, stores it and pushes it to the receiver's sessions. */
    static void deliverUserMessage(MoaServer server, Store.Person from, PB_ImUserMessage msg) {
        Store store = server.store;
        msg.msg_id = store.newId();
        msg.from_pid = from.pid;
        msg.from_did = store.company.did;
        msg.to_did = store.company.did;
        msg.from_name = from.name;
        msg.arrivetime = System.currentTimeMillis();
        store.addMessage(msg.msg_id, from.pid, msg.to_pid, 0, msg.toByteArray());
        PB_ImNotifyUserMsg notify = new PB_ImNotifyUserMsg();
        notify.msg = msg;
        notify.need_report = false;
        server.push(msg.to_pid, ProtocolCodes.IM_USER_MSG, notify);
    }

    private Message postGroupMessage(Session s, PB_ImPostGroupMsgReq req) throws Exception {
        PB_ImPostGroupMsgRsp rsp = new PB_ImPostGroupMsgRsp();
        PB_ImGroupMessage msg = req.msg;
        Store.Group g = msg == null || msg.to_gid == null ? null : store.groups.get(msg.to_gid);
        Store.Person from = store.persons.get(s.pid);
        if (g == null || from == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        if (!g.pids.contains(s.pid)) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        deliverGroupMessage(server, from, g, msg);
        rsp.result = 0;
        rsp.msg_id = msg.msg_id;
        return rsp;
    }

    /** Gives a message from `from` to g the group's next id and its sender, stores it and pushes it to the other members' sessions. */
    static void deliverGroupMessage(MoaServer server, Store.Person from, Store.Group g, PB_ImGroupMessage msg) {
        Store store = server.store;
        msg.from_pid = from.pid;
        msg.from_did = store.company.did;
        msg.to_did = store.company.did;
        msg.from_name = from.name;
        msg.arrivetime = System.currentTimeMillis();
        synchronized (store) {
            msg.msg_id = store.nextGroupMessageId(g.gid);
            store.addMessage(msg.msg_id, from.pid, 0, g.gid, msg.toByteArray());
        }
        PB_ImNotifyGroupMsg notify = new PB_ImNotifyGroupMsg();
        notify.msg = msg;
        notify.need_report = false;
        for (Long member : new ArrayList<Long>(g.pids)) {
            if (member != from.pid) {
                server.push(member, ProtocolCodes.IM_GROUP_MSG, notify);
            }
        }
    }

    /** User messages after the client's cursor; group messages after each group's cursor (all, for groups it did not list). */
    private Message syncAll(Session s, PB_ImSyncAllMsgReq req) throws Exception {
        long cursor = req.in_msg_id == null ? 0 : req.in_msg_id;
        List<PB_ImUserMessage> users = new ArrayList<PB_ImUserMessage>();
        long last = cursor;
        for (Store.ChatMessage m : store.userMessages(s.pid, cursor)) {
            users.add(wire.parseFrom(m.body, PB_ImUserMessage.class));
            last = Math.max(last, m.id);
        }
        Map<Long, Long> groupCursors = new HashMap<Long, Long>();
        if (req.in_group_infos != null) {
            for (PB_ImSyncGroupMsgInfo info : req.in_group_infos) {
                if (info.gid != null) {
                    groupCursors.put(info.gid, info.in_msg_id == null ? 0 : info.in_msg_id);
                }
            }
        }
        List<PB_ImGroupMessage> groups = new ArrayList<PB_ImGroupMessage>();
        for (Store.Group g : store.groupsOf(s.pid)) {
            Long from = groupCursors.get(g.gid);
            for (Store.ChatMessage m : store.groupMessages(g.gid, from == null ? 0 : from, false, 0)) {
                groups.add(wire.parseFrom(m.body, PB_ImGroupMessage.class));
            }
        }
        PB_ImSyncAllMsgRsp rsp = new PB_ImSyncAllMsgRsp();
        rsp.result = 0;
        rsp.out_msg_id = last;
        rsp.user_msgs = users;
        rsp.group_msgs = groups;
        return rsp;
    }

    /** A group's messages after the cursor (FORWARD) or before it, newest first (BACKWARD). */
    private Message syncGroup(Session s, PB_ImSyncGroupMsgReq req) throws Exception {
        PB_ImSyncGroupMsgRsp rsp = new PB_ImSyncGroupMsgRsp();
        Store.Group g = req.gid == null ? null : store.groups.get(req.gid);
        // a discussion's messages are read by anyone before joining it
        if (g == null || !g.pids.contains(s.pid) && g.relatedInfo == null) {
            rsp.result = g == null ? ErrorCodes.NOT_EXIST : ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        boolean backward = req.type == PB_ImSyncGroupType.BACKWARD;
        List<PB_ImGroupMessage> msgs = new ArrayList<PB_ImGroupMessage>();
        for (Store.ChatMessage m : store.groupMessages(g.gid, req.in_msg_id == null ? 0 : req.in_msg_id, backward,
                req.count == null ? 0 : req.count)) {
            msgs.add(wire.parseFrom(m.body, PB_ImGroupMessage.class));
        }
        rsp.result = 0;
        rsp.msgs = msgs;
        return rsp;
    }

    // ---------------------------------------------------------------- workflow proxy (6)

    /**
     * The URL's method parameter picks the operation on a small JSON store; t/p must be the
     * session's own ticket and person. The answer is {"result":0,"data":...} as a string.
     */
    private Message workflow(Session s, PB_WorkflowProxyReq req) throws Exception {
        PB_WorkflowProxyRsp rsp = new PB_WorkflowProxyRsp();
        Map<String, String> q = query(req.url_param);
        String t = q.get("t");
        String p = q.get("p");
        if ((t != null && store.ticketOwner(t) != s.pid) || (p != null && !p.equals(String.valueOf(s.pid)))) {
            rsp.result = ErrorCodes.SESSION_EXPIRED;
            return rsp;
        }
        JsonObject body = new JsonObject();
        if (req.post_body != null && req.post_body.trim().startsWith("{")) {
            body = new JsonParser().parse(req.post_body).getAsJsonObject();
        } else if (req.post_body != null) {
            for (Map.Entry<String, String> e : query("?" + req.post_body).entrySet()) {
                body.addProperty(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!body.has(e.getKey()) && !AUTH_AND_ROUTE.contains(e.getKey())) {
                body.addProperty(e.getKey(), e.getValue());
            }
        }
        String method = q.get("method");
        JsonElement data;
        long id = firstId(body, "id", "procId", "processId", "procDefId", "tid", "instanceId");
        if (method == null) {
            data = new JsonArray();
        } else if (method.equals("saveOrEditProcDefForPhone")) {
            data = store.saveRecord("process", body, s.pid);
        } else if (method.equals("loadAllProcessesForPhone") || method.equals("loadUserPermProcesses")) {
            data = store.listRecords("process", null, null);
        } else if (method.equals("loadProcessDefForPhone") || method.equals("getActsByProcId")) {
            data = store.record("process", id);
        } else if (method.equals("deleteProcessForPhone")) {
            data = null;
            if (!store.deleteRecord("process", id)) {
                rsp.result = ErrorCodes.NOT_EXIST;
                return rsp;
            }
        } else if (method.equals("addOrEditCatalog")) {
            data = store.saveRecord("catalog", body, s.pid);
        } else if (method.equals("loadCatalogList")) {
            data = store.listRecords("catalog", null, null);
        } else if (method.equals("loadInstance")) {
            data = store.record("instance", id);
        } else if (method.equals("getJobRelatedInfo")) {
            Store.Person me = store.persons.get(s.pid);
            JsonObject info = new JsonObject();
            info.addProperty("pid", me.pid);
            info.addProperty("name", me.name);
            info.addProperty("position", me.position);
            JsonArray departments = new JsonArray();
            for (Store.Group g : store.groupsOf(me.pid)) {
                JsonObject d = new JsonObject();
                d.addProperty("gid", g.gid);
                d.addProperty("name", g.name);
                departments.add(d);
            }
            info.add("departments", departments);
            data = info;
        } else {
            MoaServer.log("workflow method " + method + " not kept");
            rsp.result = ErrorCodes.INVALID_OPERATION;
            return rsp;
        }
        if (data == null && !method.startsWith("delete")) {
            rsp.result = ErrorCodes.NOT_EXIST;
            return rsp;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        if (data != null) {
            answer.add("data", data);
        }
        rsp.result = 0;
        rsp.resp_data = answer.toString();
        return rsp;
    }

    private static long firstId(JsonObject body, String... keys) {
        for (String k : keys) {
            JsonElement e = body.get(k);
            if (e != null && e.isJsonPrimitive()) {
                try {
                    return Long.parseLong(e.getAsString());
                } catch (NumberFormatException ignored) {
                    // not a number: try the next key
                }
            }
        }
        return 0;
    }

    /** The query parameters of a URL (after '?'). */
    private static Map<String, String> query(String url) throws Exception {
        Map<String, String> q = new LinkedHashMap<String, String>();
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return q;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    // ---------------------------------------------------------------- files (9)

    /** A token per file; the bytes then go to our HTTP side (sys_type 1 = private upload host). */
    private Message upload(PB_FileUploadReq req) {
        List<PB_FileUploadResult> results = new ArrayList<PB_FileUploadResult>();
        if (req.infos != null) {
            for (PB_FileUploadInfo info : req.infos) {
                if (info.hash == null) {
                    continue;
                }
                // Qiniu's form: access key, signature, URL-safe Base64 of the put policy (scope,
                // deadline in seconds), which the client's upload library checks before sending.
                String policy = "{\"scope\":\"moa:" + info.hash + "\",\"deadline\":"
                        + (System.currentTimeMillis() / 1000 + 3600) + "}";
                String token = "moa:" + Store.hex(store.randomBytes(16)) + ":"
                        + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                store.uploadTokens.put(token, info.hash);
                PB_FileUploadResult r = new PB_FileUploadResult();
                r.hash = info.hash;
                r.token = token;
                results.add(r);
            }
        }
        PB_FileUploadRsp rsp = new PB_FileUploadRsp();
        rsp.result = 0;
        rsp.results = results;
        rsp.sys_type = 1;
        rsp.ssl = 0;
        rsp.upload_host = server.http.host();
        rsp.upload_port = server.http.port();
        return rsp;
    }

    private Message uploaded(PB_FileUploadCbReq req) {
        PB_FileUploadCbRsp rsp = new PB_FileUploadCbRsp();
        Store.StoredFile f = req.hash == null ? null : store.files.get(req.hash);
        if (f == null || f.bytes == null) {
            rsp.result = ErrorCodes.NOT_EXIST;
        } else {
            f.type = req.type;
            f.confirmed = true;
            rsp.result = 0;
        }
        return rsp;
    }

    private Message download(DownloadReq req) {
        List<PB_FileDownloadResult> results = new ArrayList<PB_FileDownloadResult>();
        if (req.infos != null) {
            for (DownloadInfo info : req.infos) {
                PB_FileDownloadResult r = new PB_FileDownloadResult();
                r.hash = info.hash;
                Store.StoredFile f = info.hash == null ? null : store.files.get(info.hash);
                if (f == null || f.bytes == null) {
                    r.result = ErrorCodes.CLOUD_CURRENT_FILE_NOT_EXIST; // the file module's code for a file it does not have
                } else {
                    r.result = 0;
                    r.url = server.http.downloadUrl(info.hash);
                }
                results.add(r);
            }
        }
        PB_FileDownloadRsp rsp = new PB_FileDownloadRsp();
        rsp.result = 0;
        rsp.results = results;
        rsp.sys_type = 1;
        rsp.ssl = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- partial views
    // Same tags as PB_FileDownloadReq/PB_FileDownloadInfo and PB_ACAppGetListReq/Rsp/Result/PB_ACApp,
    // holding only the fields used here: those classes do not compile yet (PB_FileImageOffset and
    // PB_ACThirdAppAndroidInfo are missing). Switch to them once they do.

    public static final class DownloadReq extends Message {
        @ProtoField(tag = 1, label = Message.Label.REPEATED)
        public List<DownloadInfo> infos;
    }

    public static final class DownloadInfo extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.STRING)
        public String hash;
    }

    // ---------------------------------------------------------------- favourites, company, client version

    static final String FAVORITES = "favorite"; // per person (id = pid): "favs", the favourite persons
    static final String JOIN_APPLIES = "join_apply"; // requests to join the company, "state" 0 while pending
    static final String CHANNEL_RELATES = "channel_relate"; // the install channels the clients report

    private List<Long> favoritesOf(long pid) {
        List<Long> favs = new ArrayList<Long>();
        JsonObject record = store.record(FAVORITES, pid);
        if (record != null) {
            for (JsonElement e : record.getAsJsonArray("favs")) {
                favs.add(e.getAsLong());
            }
        }
        return favs;
    }

    /** Adds or removes the asker's favourite persons; each must be a person of the company. */
    private Message changeFavorites(Session s, com.garsadex.pocket.protobuf.PB_RstFavChangeReq req) {
        com.garsadex.pocket.protobuf.PB_RstFavChangeRsp rsp = new com.garsadex.pocket.protobuf.PB_RstFavChangeRsp();
        if (req.op == null || req.favs == null || req.favs.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        synchronized (store) {
            for (Long pid : req.favs) {
                if (pid == null || !store.persons.containsKey(pid)) {
                    rsp.result = ErrorCodes.CONTACT_NOT_EXIST;
                    return rsp;
                }
            }
            List<Long> favs = favoritesOf(s.pid);
            rsp.results = new ArrayList<com.garsadex.pocket.protobuf.PB_RstFavChangeResult>();
            for (Long pid : req.favs) {
                favs.remove(pid);
                if (req.op == com.garsadex.pocket.protobuf.PB_RstFavChangeType.RFCT_ADD) {
                    favs.add(pid);
                }
                com.garsadex.pocket.protobuf.PB_RstFavChangeResult r = new com.garsadex.pocket.protobuf.PB_RstFavChangeResult();
                r.pid = pid;
                r.result = 0;
                rsp.results.add(r);
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", s.pid);
            JsonArray list = new JsonArray();
            for (Long pid : favs) {
                list.add(pid);
            }
            record.add("favs", list);
            store.saveRecord(FAVORITES, record, s.pid);
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * The asker's favourites against the ids and versions the client holds: a favourite it lacks
     * is created, one of another version updated, one no longer a favourite deleted.
     */
    private Message favorites(Session s, com.garsadex.pocket.protobuf.PB_RstGetFavoritesReq req) {
        com.garsadex.pocket.protobuf.PB_RstGetFavoritesRsp rsp = new com.garsadex.pocket.protobuf.PB_RstGetFavoritesRsp();
        rsp.results = new ArrayList<com.garsadex.pocket.protobuf.PB_RstFavOp>();
        synchronized (store) {
            List<Long> favs = favoritesOf(s.pid);
            Map<Long, Integer> held = new HashMap<Long, Integer>();
            for (PB_Person p : req.persons == null ? java.util.Collections.<PB_Person>emptyList() : req.persons) {
                if (p.pid != null) {
                    held.put(p.pid, p.udversion);
                }
            }
            for (Long pid : favs) {
                Store.Person p = store.persons.get(pid);
                Integer version = held.get(pid);
                if (p == null || (held.containsKey(pid) && version != null && version == store.company.version)) {
                    continue;
                }
                com.garsadex.pocket.protobuf.PB_RstFavOp op = new com.garsadex.pocket.protobuf.PB_RstFavOp();
                op.op = held.containsKey(pid) ? PB_RstOpType.ROT_UPDATE : PB_RstOpType.ROT_CREATE;
                op.pid = pid;
                op.person = toPbPerson(p);
                rsp.results.add(op);
            }
            for (Long pid : held.keySet()) {
                if (!favs.contains(pid)) {
                    com.garsadex.pocket.protobuf.PB_RstFavOp op = new com.garsadex.pocket.protobuf.PB_RstFavOp();
                    op.op = PB_RstOpType.ROT_DELETE;
                    op.pid = pid;
                    rsp.results.add(op);
                }
            }
        }
        rsp.result = 0;
        return rsp;
    }

    /** The company by its id: name, members at work, the day it was created (data file). */
    private Message findDomain(com.garsadex.pocket.protobuf.PB_SrvmapDomainFindReq req) {
        com.garsadex.pocket.protobuf.PB_SrvmapDomainFindRsp rsp = new com.garsadex.pocket.protobuf.PB_SrvmapDomainFindRsp();
        if (req.did == null || req.did != store.company.did) {
            rsp.result = ErrorCodes.DOMAIN_NOT_EXISTS;
            return rsp;
        }
        com.garsadex.pocket.protobuf.PB_SrvmapDomain d = new com.garsadex.pocket.protobuf.PB_SrvmapDomain();
        d.did = store.company.did;
        d.dname = store.company.name;
        d.create_time = store.company.create_time;
        int working = 0;
        synchronized (store) {
            for (Store.Person p : store.persons.values()) {
                working += !p.desk && (p.status == null || PB_PersonStatus.ONWORK.name().equals(p.status)) ? 1 : 0;
            }
        }
        d.user_count = working;
        rsp.result = 0;
        rsp.smdom = d;
        return rsp;
    }

    /** Pending requests to join the company, for its administrators. */
    private Message joinApplyNum(Session s) {
        com.garsadex.pocket.protobuf.PB_GetJoinApplyNumRsp rsp = new com.garsadex.pocket.protobuf.PB_GetJoinApplyNumRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        rsp.result = 0;
        rsp.num = store.listRecords(JOIN_APPLIES, "state", "0").size();
        return rsp;
    }

    /** The newest client the service offers (data file "client"): its version and address only to an older client. */
    private Message clientVersion(com.garsadex.pocket.protobuf.PB_AthVersionUpdateReq req) {
        com.garsadex.pocket.protobuf.PB_AthVersionUpdateRsp rsp = new com.garsadex.pocket.protobuf.PB_AthVersionUpdateRsp();
        if (req.client_version == null || store.client == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        String latest = store.client.get("version").getAsString();
        rsp.result = 0;
        rsp.server_version = store.company.server_version;
        boolean older = compareVersions(req.client_version, latest) < 0;
        rsp.update_type = older ? 1 : 0;
        if (older) {
            rsp.latest_client_ver = latest;
            rsp.update_url = store.client.get("url").getAsString();
            rsp.update_info = new ArrayList<String>();
            for (JsonElement e : store.client.getAsJsonArray("info")) {
                rsp.update_info.add(e.getAsString());
            }
        }
        return rsp;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** Keeps the install channel a client reports for its device (and company, when given). */
    private Message channelRelate(Session s, com.garsadex.pocket.protobuf.PB_OprtManChannelRelateReq req) {
        com.garsadex.pocket.protobuf.PB_OprtChannelRelate r = req.channel_relate;
        if (r == null || r.unique_code == null) {
            return new MoaServer.ResultOnly(ErrorCodes.INVALID_PARAM);
        }
        if (r.did != null && r.did != store.company.did) {
            return new MoaServer.ResultOnly(ErrorCodes.DOMAIN_NOT_EXISTS);
        }
        JsonObject record = new JsonObject();
        record.addProperty("channel", r.channel);
        record.addProperty("relate_type", r.relate_type);
        record.addProperty("unique_code", r.unique_code);
        record.addProperty("mobile", r.mobile);
        record.addProperty("did", r.did);
        store.saveRecord(CHANNEL_RELATES, record, s.pid);
        com.garsadex.pocket.protobuf.PB_OprtManChannelRelateRsp rsp = new com.garsadex.pocket.protobuf.PB_OprtManChannelRelateRsp();
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- account: phone number, password, web, company

    /** Persons who gave their password again (修改手机号's first step) on this run, and the number each asked for. */
    private final java.util.Set<Long> passwordChecked = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Map<Long, String> newAccounts = new java.util.concurrent.ConcurrentHashMap<Long, String>();

    /**
     * An SMS code (kept in the Store, the log shows it): before login to the number given
     * (registration); a logged-in person's request (解散单位's confirmation, which names him by his
     * login account) to his own mobile.
     */
    private Message sendSmsCode(Session s, com.garsadex.pocket.protobuf.PB_AthCaptchaSendReq req) {
        com.garsadex.pocket.protobuf.PB_AthCaptchaSendRsp rsp = new com.garsadex.pocket.protobuf.PB_AthCaptchaSendRsp();
        Store.Person me = store.persons.get(s.pid);
        String number = me != null ? me.phone : req.login_account == null ? "" : req.login_account.trim();
        if (number == null || number.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        store.sendSmsCode(number);
        rsp.result = 0;
        return rsp;
    }

    /** The asker's password again (digest): PASSWORD_ERROR when it is not his. */
    private Message checkPassword(Session s, com.garsadex.pocket.protobuf.PB_AthCheckPasswordReq req) {
        com.garsadex.pocket.protobuf.PB_AthCheckPasswordRsp rsp = new com.garsadex.pocket.protobuf.PB_AthCheckPasswordRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || req.password == null || !store.passwordMatches(me, req.password.toByteArray())) {
            passwordChecked.remove(s.pid);
            rsp.result = ErrorCodes.PASSWORD_ERROR;
            return rsp;
        }
        passwordChecked.add(s.pid);
        rsp.result = 0;
        rsp.pid = s.pid;
        return rsp;
    }

    /** A new number for the asker, once his password was checked: one no one has gets an SMS code. */
    private Message changeAccount(Session s, com.garsadex.pocket.protobuf.PB_RstChangeAccountReq req) {
        com.garsadex.pocket.protobuf.PB_RstChangeAccountRsp rsp = new com.garsadex.pocket.protobuf.PB_RstChangeAccountRsp();
        String number = req.new_account == null ? "" : req.new_account.trim();
        Store.Person other = store.byAccount(number);
        if (!passwordChecked.contains(s.pid)) {
            rsp.result = ErrorCodes.PASSWORD_ERROR;
        } else if (!number.matches("1\\d{10}")) {
            rsp.result = ErrorCodes.INVALID_PARAM;
        } else if (other != null) {
            rsp.result = ErrorCodes.CELLPHONE_USED;
        } else {
            newAccounts.put(s.pid, number);
            store.sendSmsCode(number);
            rsp.result = 0;
        }
        return rsp;
    }

    /** The SMS code again, to the number asked for last (获取验证码 once the countdown ran out). */
    private Message resendAccountCode(Session s, com.garsadex.pocket.protobuf.PB_RstChangeAccountReq req) {
        com.garsadex.pocket.protobuf.PB_RstChangeAccountRsp rsp = new com.garsadex.pocket.protobuf.PB_RstChangeAccountRsp();
        String number = newAccounts.get(s.pid);
        if (number == null || !number.equals(req.new_account)) {
            rsp.result = ErrorCodes.VALIDATION_CODE_SEND_FAILED;
        } else {
            store.sendSmsCode(number);
            rsp.result = 0;
        }
        return rsp;
    }

    /** The code sent to the new number: the person's mobile (and login account, where it was the old one) becomes it. */
    private Message confirmAccount(Session s, com.garsadex.pocket.protobuf.PB_RstChangeAccountReq req) {
        com.garsadex.pocket.protobuf.PB_RstChangeAccountRsp rsp = new com.garsadex.pocket.protobuf.PB_RstChangeAccountRsp();
        String number = newAccounts.get(s.pid);
        synchronized (store) {
            Store.Person me = store.persons.get(s.pid);
            if (me == null || number == null || !number.equals(req.new_account)) {
                rsp.result = ErrorCodes.INVALID_PARAM;
            } else if (!store.takeSmsCode(number, req.auth_code)) {
                rsp.result = ErrorCodes.VALIDATION_CODE_ERROR;
            } else if (store.byAccount(number) != null) {
                rsp.result = ErrorCodes.CELLPHONE_USED;
            } else {
                if (me.account == null || me.account.equals(me.phone)) {
                    me.account = number;
                }
                MoaServer.log("pid " + me.pid + " changed his number " + me.phone + " to " + number);
                me.phone = number;
                store.company.version++;
                for (Store.Group g : store.groupsOf(me.pid)) {
                    g.version++;
                }
                newAccounts.remove(s.pid);
                passwordChecked.remove(s.pid);
                rsp.result = 0;
            }
        }
        return rsp;
    }

    /** The password a person must set (first login with the company's first password): only his own. */
    private Message forcePassword(Session s, com.garsadex.pocket.protobuf.PB_AthPwdForceModifyReq req) {
        com.garsadex.pocket.protobuf.PB_AthPwdForceModifyRsp rsp = new com.garsadex.pocket.protobuf.PB_AthPwdForceModifyRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || req.pid != null && req.pid != s.pid) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
        } else if (req.password == null || req.password.toByteArray().length == 0) {
            rsp.result = ErrorCodes.INVALID_PARAM;
        } else {
            store.setPassword(me, req.password.toByteArray());
            MoaServer.log("pid " + me.pid + " set his password");
            rsp.result = 0;
        }
        return rsp;
    }

    /** Whether the person's web version is on (a web login code he confirmed and did not end). */
    private boolean webOnline(long pid) {
        for (long[] login : store.webLogins.values()) {
            if (login[1] == pid) {
                return true;
            }
        }
        return false;
    }

    /** 退出网页版: the web logins the asker confirmed end (his phones are told); NOT_EXIST when none is on. */
    private Message kickWeb(Session s) {
        com.garsadex.pocket.protobuf.PB_AthKickWebRsp rsp = new com.garsadex.pocket.protobuf.PB_AthKickWebRsp();
        boolean any = store.webLogins.values().removeIf(login -> login[1] == s.pid);
        rsp.result = any ? 0 : ErrorCodes.NOT_EXIST;
        if (any) {
            MoaServer.log("pid " + s.pid + " ended his web login");
            SettingsHandlers.webStatus(server, s.pid, PB_AthWebStatus.AWS_OFFLINE);
        }
        return rsp;
    }

    /** 修改单位名称: administrators only; the name the login and FIND_DOMAIN answer from then on, and its top department's. */
    private Message renameDomain(Session s, com.garsadex.pocket.protobuf.PB_RenameDomainReq req) {
        com.garsadex.pocket.protobuf.PB_RenameDomainRsp rsp = new com.garsadex.pocket.protobuf.PB_RenameDomainRsp();
        Store.Person me = store.persons.get(s.pid);
        String name = req.dname == null ? "" : req.dname.trim();
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ORG_NO_PERMISSION;
        } else if (name.isEmpty()) {
            rsp.result = ErrorCodes.REG_DOMAIN_NAME_INVALID;
        } else {
            synchronized (store) {
                MoaServer.log("company renamed from " + store.company.name + " to " + name + " by pid " + s.pid);
                for (Store.Group g : store.groups.values()) {
                    if (g.parent == 0 && store.company.name.equals(g.name)) { // its top department bears its name
                        g.name = name;
                        g.version++;
                    }
                }
                store.company.name = name;
                store.company.version++;
            }
            rsp.result = 0;
        }
        return rsp;
    }

    /** 解散单位: an administrator, with the SMS code sent to his number; then no one logs in. */
    private Message deleteDomain(Session s, com.garsadex.pocket.protobuf.PB_DeleteDomainReq req) {
        com.garsadex.pocket.protobuf.PB_DeleteDomainRsp rsp = new com.garsadex.pocket.protobuf.PB_DeleteDomainRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ORG_NO_PERMISSION;
        } else if (!store.takeSmsCode(me.phone, req.auth_code)) {
            rsp.result = ErrorCodes.VALIDATION_CODE_ERROR;
        } else {
            store.company.disbanded = true;
            for (Store.Person p : store.persons.values()) {
                store.dropTickets(p.pid);
            }
            MoaServer.log("company " + store.company.did + " disbanded by pid " + s.pid);
            rsp.result = 0;
        }
        return rsp;
    }

    /** 申请加入's first step: the company by its number, with its (first) administrator's name and sex. */
    private Message searchDomain(com.garsadex.pocket.protobuf.PB_SearchDomainReq req) {
        com.garsadex.pocket.protobuf.PB_SearchDomainRsp rsp = new com.garsadex.pocket.protobuf.PB_SearchDomainRsp();
        synchronized (store) {
            if (req.did == null || req.did != store.company.did || store.company.disbanded) {
                rsp.result = ErrorCodes.DOMAIN_NOT_EXISTS;
                return rsp;
            }
            rsp.result = 0;
            rsp.dname = store.company.name;
            for (Store.Person p : store.persons.values()) {
                if (p.admin) {
                    rsp.admin_name = p.name;
                    rsp.sex = p.sex == null ? null : PB_Sex.valueOf(p.sex).ordinal();
                    break;
                }
            }
        }
        return rsp;
    }

    /** 申请加入: a request (name, number) to join the company, pending until an administrator answers it. */
    private Message joinDomain(com.garsadex.pocket.protobuf.PB_JoinDomainReq req) {
        com.garsadex.pocket.protobuf.PB_JoinDomainRsp rsp = new com.garsadex.pocket.protobuf.PB_JoinDomainRsp();
        String phone = req.phone == null ? "" : req.phone.trim();
        String name = req.username == null ? "" : req.username.trim();
        synchronized (store) {
            if (req.did == null || req.did != store.company.did || store.company.disbanded) {
                rsp.result = ErrorCodes.DOMAIN_NOT_EXISTS;
            } else if (phone.isEmpty() || name.isEmpty()) {
                rsp.result = ErrorCodes.INVALID_PARAM;
            } else if (store.byAccount(phone) != null) {
                rsp.result = ErrorCodes.USER_IN_THIS_COMPANY;
            } else {
                for (JsonElement e : store.listRecords(JOIN_APPLIES, "state", "0")) {
                    if (phone.equals(e.getAsJsonObject().get("phone").getAsString())) {
                        e.getAsJsonObject().addProperty("state", 3); // asked again: the newer request stands
                    }
                }
                JsonObject apply = new JsonObject();
                apply.addProperty("phone", phone);
                apply.addProperty("username", name);
                apply.addProperty("state", 0);
                apply.addProperty("seq", nextJoinApplySeq());
                store.saveRecord(JOIN_APPLIES, apply, 0);
                MoaServer.log(name + " (" + phone + ") asks to join the company");
                rsp.result = 0;
            }
        }
        return rsp;
    }

    /** The next request's sequence number (the app keeps the newest it has as an int version). */
    private int nextJoinApplySeq() {
        int max = 0;
        for (JsonElement e : store.listRecords(JOIN_APPLIES, null, null)) {
            max = Math.max(max, e.getAsJsonObject().get("seq").getAsInt());
        }
        return max + 1;
    }

    /** 新成员申请, for administrators: the pending requests newer than the version the app holds. */
    private Message joinApplies(Session s, com.garsadex.pocket.protobuf.PB_GetJoinApplyReq req) {
        com.garsadex.pocket.protobuf.PB_GetJoinApplyRsp rsp = new com.garsadex.pocket.protobuf.PB_GetJoinApplyRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        long held = req.version == null ? 0 : req.version;
        long version = held;
        rsp.apply = new ArrayList<com.garsadex.pocket.protobuf.PB_GetJoinApplyRsp.PB_Apply>();
        for (JsonElement e : store.listRecords(JOIN_APPLIES, "state", "0")) {
            JsonObject o = e.getAsJsonObject();
            long seq = o.get("seq").getAsLong();
            if (seq > held) {
                com.garsadex.pocket.protobuf.PB_GetJoinApplyRsp.PB_Apply a = new com.garsadex.pocket.protobuf.PB_GetJoinApplyRsp.PB_Apply();
                a.apply_id = o.get("id").getAsLong();
                a.phone = o.get("phone").getAsString();
                a.username = o.get("username").getAsString();
                a.apply_time = o.get("createTime").getAsLong();
                rsp.apply.add(a);
                version = Math.max(version, seq);
            }
        }
        rsp.result = 0;
        rsp.version = version;
        return rsp;
    }

    /**
     * 同意 or 拒绝 join requests (administrators): an accepted one becomes a person of the company's
     * top department, logging in with his number and the company's first password. Requests not
     * pending (or whose number joined meanwhile) are answered as failed.
     */
    private Message setJoinApplies(Session s, com.garsadex.pocket.protobuf.PB_SetJoinApplyReq req) {
        com.garsadex.pocket.protobuf.PB_SetJoinApplyRsp rsp = new com.garsadex.pocket.protobuf.PB_SetJoinApplyRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        if (req.action == null || req.apply_id == null || req.apply_id.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        rsp.failed = new ArrayList<com.garsadex.pocket.protobuf.PB_SetJoinApplyRsp.PB_Fail>();
        synchronized (store) {
            for (Long id : req.apply_id) {
                JsonObject apply = id == null ? null : store.record(JOIN_APPLIES, id);
                int result = 0;
                if (apply == null || apply.get("state").getAsInt() != 0) {
                    result = ErrorCodes.NOT_EXIST;
                } else if (req.action == com.garsadex.pocket.protobuf.PB_SetJoinApplyReq.PB_Action.ACCEPT
                        && store.byAccount(apply.get("phone").getAsString()) != null) {
                    result = ErrorCodes.USER_IN_THIS_COMPANY;
                }
                if (result != 0) {
                    com.garsadex.pocket.protobuf.PB_SetJoinApplyRsp.PB_Fail f = new com.garsadex.pocket.protobuf.PB_SetJoinApplyRsp.PB_Fail();
                    f.apply_id = id;
                    f.result = result;
                    rsp.failed.add(f);
                    continue;
                }
                boolean accept = req.action == com.garsadex.pocket.protobuf.PB_SetJoinApplyReq.PB_Action.ACCEPT;
                apply.addProperty("state", accept ? 1 : 2);
                apply.addProperty("by", s.pid);
                if (accept) {
                    Store.Person p = new Store.Person();
                    p.pid = java.util.Collections.max(store.persons.keySet()) + 1;
                    p.account = apply.get("phone").getAsString();
                    p.phone = p.account;
                    p.name = apply.get("username").getAsString();
                    p.digest = Store.passwordDigest(store.company.initial_password);
                    store.persons.put(p.pid, p);
                    for (Store.Group g : store.groups.values()) {
                        if (g.parent == 0 && PB_GroupType.GT_ORGAN.name().equals(g.type)) {
                            g.pids.add(p.pid);
                            g.version++;
                            break;
                        }
                    }
                    store.company.version++;
                }
                MoaServer.log("join request of " + apply.get("username").getAsString() + (accept ? " accepted" : " rejected")
                        + " by pid " + s.pid);
            }
        }
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- 注册 a company (before login)

    /**
     * Step 1: the SMS code last sent to the number (it stays good until the company is made) and the
     * company's name. A name or number a company already has answers COMPANY_NAME_EXISTS or
     * COMPANY_ID_EXISTS with that company, which the app offers to join; the ticket also lets the
     * user go on (继续注册).
     */
    private Message registerDomain(com.garsadex.pocket.protobuf.PB_RegDomainReq req) {
        com.garsadex.pocket.protobuf.PB_RegDomainRsp rsp = new com.garsadex.pocket.protobuf.PB_RegDomainRsp();
        String phone = req.phone == null ? "" : req.phone.trim();
        String name = req.dname == null ? "" : req.dname.trim();
        synchronized (store) {
            if (phone.isEmpty() || name.isEmpty()) {
                rsp.result = ErrorCodes.REG_PARAM_ERROR;
            } else if (req.auth_code == null || !req.auth_code.trim().equals(store.smsCode(phone))) {
                rsp.result = ErrorCodes.VALIDATION_CODE_ERROR;
            } else if (phoneTaken(phone)) {
                rsp.result = ErrorCodes.REG_PHONE_EXIST;
            } else {
                rsp.result = 0;
                Store.Person admin = null;
                if (!store.company.disbanded && (name.equals(store.company.name) || name.equals(String.valueOf(store.company.did)))) {
                    rsp.result = name.equals(store.company.name) ? ErrorCodes.COMPANY_NAME_EXISTS : ErrorCodes.COMPANY_ID_EXISTS;
                    rsp.did = store.company.did;
                    rsp.dname = store.company.name;
                    for (Store.Person p : store.persons.values()) {
                        if (p.admin && admin == null) {
                            admin = p;
                        }
                    }
                }
                for (Store.Registration r : store.registrations.values()) {
                    if (rsp.result == 0 && r.company != null && (name.equals(r.company.name) || name.equals(String.valueOf(r.company.did)))) {
                        rsp.result = name.equals(r.company.name) ? ErrorCodes.COMPANY_NAME_EXISTS : ErrorCodes.COMPANY_ID_EXISTS;
                        rsp.did = r.company.did;
                        rsp.dname = r.company.name;
                        admin = r.admin;
                    }
                }
                if (admin != null) {
                    rsp.admin_name = admin.name;
                    rsp.sex = admin.sex == null ? null : PB_Sex.valueOf(admin.sex).ordinal();
                }
                Store.Registration r = new Store.Registration();
                r.phone = phone;
                r.name = name;
                int ticket;
                do {
                    ticket = java.nio.ByteBuffer.wrap(store.randomBytes(4)).getInt() & 0x7fffffff;
                } while (ticket == 0 || store.registrations.containsKey(ticket));
                store.registrations.put(ticket, r);
                rsp.reg_ticket = ticket;
                MoaServer.log(phone + " registers " + name + " (ticket " + ticket + ", result " + rsp.result + ")");
            }
        }
        return rsp;
    }

    /** Whether the number logs in to the data file's company or a registered one. */
    private boolean phoneTaken(String phone) {
        return server.companyOf(phone).store.byAccount(phone) != null;
    }

    /**
     * Step 2: the ticket's company is made, its first user (the number, the password's digest in
     * hex) its administrator, and it is served with a Store of its own.
     */
    private Message setRegPassword(com.garsadex.pocket.protobuf.PB_SetRegPwdReq req) throws java.io.IOException {
        com.garsadex.pocket.protobuf.PB_SetRegPwdRsp rsp = new com.garsadex.pocket.protobuf.PB_SetRegPwdRsp();
        synchronized (store) {
            Store.Registration r = req.reg_ticket == null ? null : store.registrations.get(req.reg_ticket);
            if (r == null) {
                rsp.result = ErrorCodes.REG_PARAM_ERROR;
            } else if (r.company != null) {
                rsp.result = ErrorCodes.REG_ALREADY_SET;
            } else if (req.password == null || !req.password.matches("[0-9a-fA-F]{32}")) {
                rsp.result = ErrorCodes.REG_PASSWORD_ERROR;
            } else if (phoneTaken(r.phone)) {
                rsp.result = ErrorCodes.REG_PHONE_EXIST;
            } else {
                long did = store.company.did;
                for (Store.Registration other : store.registrations.values()) {
                    did = other.company == null ? did : Math.max(did, other.company.did);
                }
                Store.Company c = new Store.Company();
                c.did = did + 1;
                c.name = r.name;
                c.version = 1;
                c.create_time = System.currentTimeMillis();
                c.server_version = store.company.server_version;
                c.is_private_cloud = store.company.is_private_cloud; // on the same server
                c.initial_password = store.company.initial_password;
                Store.Person admin = new Store.Person();
                admin.pid = store.newId();
                admin.account = r.phone;
                admin.phone = r.phone;
                admin.admin = true;
                admin.digest = new byte[16];
                for (int i = 0; i < 16; i++) {
                    admin.digest[i] = (byte) Integer.parseInt(req.password.substring(2 * i, 2 * i + 2), 16);
                }
                r.company = c;
                r.admin = admin;
                server.addCompany(new Store(store, c, admin));
                rsp.result = 0;
                rsp.did = c.did;
                rsp.uid = admin.pid;
                MoaServer.log("company " + c.did + " " + c.name + " registered, administrator pid " + admin.pid);
            }
        }
        return rsp;
    }

    /** Step 3: the registered administrator's name, given with his company, his id and his password. */
    private Message setRegUsername(com.garsadex.pocket.protobuf.PB_SetRegUsernameReq req) {
        com.garsadex.pocket.protobuf.PB_SetRegUsernameRsp rsp = new com.garsadex.pocket.protobuf.PB_SetRegUsernameRsp();
        String name = req.username == null ? "" : req.username.trim();
        synchronized (store) {
            Store.Registration r = null;
            for (Store.Registration each : store.registrations.values()) {
                if (each.company != null && req.did != null && req.uid != null
                        && each.company.did == req.did && each.admin.pid == req.uid) {
                    r = each;
                }
            }
            if (r == null || name.isEmpty()) {
                rsp.result = ErrorCodes.REG_PARAM_ERROR;
            } else if (req.password == null || !Store.hex(r.admin.digest).equalsIgnoreCase(req.password)) {
                rsp.result = ErrorCodes.REG_PASSWORD_ERROR;
            } else {
                r.admin.name = name;
                rsp.result = 0;
                MoaServer.log("the administrator of company " + r.company.did + " is " + name);
            }
        }
        return rsp;
    }

    public static final class AppListReq extends Message {
        @ProtoField(tag = 1, label = Message.Label.REPEATED)
        public List<AppView> apps;
    }

    public static final class AppListRsp extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.INT32)
        public Integer result;
        @ProtoField(tag = 2, label = Message.Label.REPEATED)
        public List<AppResult> results;
    }

    public static final class AppResult extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.INT32)
        public Integer type;
        @ProtoField(tag = 2, type = Message.Datatype.INT64)
        public Long appid;
        @ProtoField(tag = 3)
        public AppView app;
    }

    public static final class AppView extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.INT64)
        public Long did;
        @ProtoField(tag = 3, type = Message.Datatype.INT64)
        public Long appid;
        @ProtoField(tag = 4, type = Message.Datatype.STRING)
        public String appname;
        @ProtoField(tag = 5, type = Message.Datatype.STRING)
        public String appdesc;
        @ProtoField(tag = 7, type = Message.Datatype.INT64)
        public Long no;
        @ProtoField(tag = 8)
        public com.garsadex.pocket.protobuf.PB_Attachment icon;
        @ProtoField(tag = 10, type = Message.Datatype.INT32)
        public Integer type;
        @ProtoField(tag = 11, type = Message.Datatype.INT32)
        public Integer version;
        @ProtoField(tag = 13)
        public PB_ACBuiltAppInfo builtinappinfo;
        @ProtoField(tag = 14)
        public PB_ACWebAppInfo webappinfo;
        @ProtoField(tag = 16)
        public PB_ACThirdAppInfo third;
    }
}
