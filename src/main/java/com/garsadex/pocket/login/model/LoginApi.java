package com.garsadex.pocket.login.model;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.connect.dns.DnsCacheManagement;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.protobuf.PB_AthCaptchaSendReq;
import com.garsadex.pocket.protobuf.PB_AthCaptchaSendRsp;
import com.garsadex.pocket.protobuf.PB_AthFindPasswordReq;
import com.garsadex.pocket.protobuf.PB_AthFindPasswordRsp;
import com.garsadex.pocket.protobuf.PB_AthKickWebReq;
import com.garsadex.pocket.protobuf.PB_AthKickWebRsp;
import com.garsadex.pocket.protobuf.PB_AthLogoutReq;
import com.garsadex.pocket.protobuf.PB_AthLogoutRsp;
import com.garsadex.pocket.protobuf.PB_AthModifyPasswordReq;
import com.garsadex.pocket.protobuf.PB_AthModifyPasswordRsp;
import com.garsadex.pocket.protobuf.PB_AthPwdForceModifyReq;
import com.garsadex.pocket.protobuf.PB_AthPwdForceModifyRsp;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;
import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 账号相关的请求 (服务类型 2, PB_Ath* 消息): 验证码, 找回/修改密码, 注销, 网页版下线, 扫码确认,
 * 以及服务端下发的入口 IP. 密码一律以 BytesDigest.digest 的摘要发送 (同 CHECK_PASSWORD).
 * 每个请求在调用线程上同步发送, 负的 result 作为错误回调.
 */
public class LoginApi {

    private static final String TAG = "LoginApi";
    private static final short SERVER_TYPE = 2;
    private static final int TIMEOUT = 30;

    /** 找回密码流程的各步 (LoginRecord.credential). */
    public enum LoginRequestType {
        /** 按手机号查找账号 (多个公司时返回公司列表) */
        AFPT_LOGIN,
        /** 为选定的公司发送验证码 */
        AFPT_GET_PASSWD,
        /** 校验验证码 */
        AFPT_CAPTCHA,
        /** 提交新密码 */
        AFPT_MODIFY
    }

    /** 扫码确认的方式: 控制台或网页版. */
    public enum ConfirmType {
        CONTRAL, WEB
    }

    /** 注销登录. */
    public static void checkLoginState(Callback callback) {
        PB_AthLogoutReq req = new PB_AthLogoutReq();
        req.login_account = MoaApplication.getStoredAccount();
        req.cdt = 0;
        req.did = MoaApplication.getInstance2().getCurrentDid();
        PB_AthLogoutRsp rsp = call(ProtocolCodes.SYSTEM_LOGOUT, req, PB_AthLogoutRsp.class, callback);
        if (rsp != null) {
            deliver(callback, rsp.result, null);
        }
    }

    /** 修改密码: cp.account 为原密码, cp.password 为新密码; 成功时保存服务端换发的 ticket. */
    public static void loginWithRequest(CredentialPair cp, Callback callback) {
        PB_AthModifyPasswordReq req = new PB_AthModifyPasswordReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pid = MoaApplication.getInstance2().getCurrentUserId();
        req.old_password = passwordDigest(cp.account);
        req.new_password = passwordDigest(cp.password);
        PB_AthModifyPasswordRsp rsp = call(ProtocolCodes.MODIFY_PASSWORD, req, PB_AthModifyPasswordRsp.class, callback);
        if (rsp == null) {
            return;
        }
        if ((rsp.result == null || rsp.result >= 0) && rsp.ticket != null) {
            new LoginUtils().updateTicket(new String(rsp.ticket.toByteArray()));
        }
        deliver(callback, rsp.result, null);
    }

    /** 设置密码 (首次登录须设置密码时). */
    public static void loginWithAccount(String password, Callback callback) {
        PB_AthPwdForceModifyReq req = new PB_AthPwdForceModifyReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pid = MoaApplication.getInstance2().getCurrentUserId();
        req.password = passwordDigest(password);
        PB_AthPwdForceModifyRsp rsp = call(ProtocolCodes.PWD_FORCE_MODIFY, req, PB_AthPwdForceModifyRsp.class,
                callback);
        if (rsp != null) {
            deliver(callback, rsp.result, null);
        }
    }

    /** 下线网页版. */
    public static void cancelWebLogin(Callback callback) {
        PB_AthKickWebReq req = new PB_AthKickWebReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        req.pid = MoaApplication.getInstance2().getCurrentUserId();
        PB_AthKickWebRsp rsp = call(ProtocolCodes.KICK_WEB, req, PB_AthKickWebRsp.class, callback);
        if (rsp != null) {
            deliver(callback, rsp.result, null);
        }
    }

    /**
     * 确认扫码登录. 没有对应的 protobuf 消息, 以 JSON 发送 (serverFlag 8):
     * {"bar_code": 码, "ticket": 当前 ticket, "type": "CONTRAL"|"WEB"}, 应答 {"result": n}.
     */
    public static void confirmBarCode(String barCode, byte[] ticket, ConfirmType type, Callback callback)
            throws IOException {
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("bar_code", barCode);
            json.put("ticket", ticket == null ? "" : new String(ticket, Charset.forName("UTF-8")));
            json.put("type", type.name());
            body = json.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        MoaResult result = new MoaResult();
        int status = RequestSender.sendWithServerFlag(SERVER_TYPE, ProtocolCodes.BARCODE_CONFIRM,
                body.getBytes(Charset.forName("UTF-8")), result, TIMEOUT);
        if (status != 0) {
            CallbackUtils.errorCallback(callback, status);
            return;
        }
        if (result.objectBytes == null) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return;
        }
        try {
            JSONObject rsp = new JSONObject(readString(result.objectBytes));
            deliver(callback, rsp.has("result") ? rsp.getInt("result") : null, null);
        } catch (JSONException e) {
            CallbackUtils.handleError(callback);
        }
    }

    /** 给账号发送登录验证码. */
    public void sendCaptcha(String account, Callback callback) {
        PB_AthCaptchaSendReq req = new PB_AthCaptchaSendReq();
        req.login_account = account;
        PB_AthCaptchaSendRsp rsp = call(ProtocolCodes.SYSTEM_SMS_CODE, req, PB_AthCaptchaSendRsp.class, callback);
        if (rsp != null) {
            deliver(callback, rsp.result, null);
        }
    }

    /**
     * 找回密码的一步 (record.credential). LoginRecord 的字段按步复用: name 为手机号, expireTime 为
     * 选定公司的 did, host 为验证码, token 为新密码. 结果 DOMAIN_LIST 以成功回调, errorCode 为
     * DOMAIN_LIST, dataList 为公司列表; LOCAL_NETWORK/EXTERNAL_NETWORK 先更新入口 IP, 同样以成功回调.
     */
    public void request(LoginRecord record, Callback callback) throws IOException {
        PB_AthFindPasswordReq req = new PB_AthFindPasswordReq();
        req.login_account = record.name;
        req.unique_code = DeviceUidUtils.getUid(MoaApplication.getInstance2());
        if (record.expireTime > 0) {
            req.did = record.expireTime;
        }
        if (record.credential == LoginRequestType.AFPT_GET_PASSWD) {
            req.inc_captcha = 1;
        } else if (record.credential == LoginRequestType.AFPT_CAPTCHA) {
            req.captcha = record.host;
        } else if (record.credential == LoginRequestType.AFPT_MODIFY) {
            req.new_password = passwordDigest(record.token);
        }
        PB_AthFindPasswordRsp rsp = call(ProtocolCodes.SYSTEM_RESET_PASSWORD, req, PB_AthFindPasswordRsp.class,
                callback);
        if (rsp == null) {
            return;
        }
        int result = rsp.result == null ? 0 : rsp.result;
        if (result == ErrorCodes.DOMAIN_LIST) {
            Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
            info.errorCode = result;
            info.dataList = rsp.domains == null ? null : new ArrayList<Object>(rsp.domains);
            callback.deliver(info);
        } else if (result == ErrorCodes.LOCAL_NETWORK || result == ErrorCodes.EXTERNAL_NETWORK) {
            updateIps(rsp.ips);
            Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
            info.errorCode = result;
            callback.deliver(info);
        } else {
            deliver(callback, rsp.result, null);
        }
    }

    /**
     * 服务端下发的入口地址 (IP 或域名, 可带端口): 解析后存为临时 IP, 下次连接最先尝试, 第一个为主.
     */
    public void updateIps(List<String> ips) {
        if (ips == null || ips.isEmpty()) {
            return;
        }
        ArrayList<DnsCacheManagement.IpProperty> props = new ArrayList<DnsCacheManagement.IpProperty>();
        for (String entry : ips) {
            if (entry == null || entry.trim().length() == 0) {
                continue;
            }
            String host = entry.trim();
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(':') == colon) {
                host = host.substring(0, colon);
            }
            InetAddress[] addresses = DnsCacheManagement.lookupAddresses(host);
            if (addresses == null) {
                continue;
            }
            for (InetAddress address : addresses) {
                if (address == null) {
                    continue;
                }
                DnsCacheManagement.IpProperty prop = new DnsCacheManagement.IpProperty();
                prop.ip = address.getHostAddress();
                prop.main = props.isEmpty();
                props.add(prop);
            }
        }
        AppLogger.info(TAG, "updateIps " + ips + " -> " + props.size());
        if (!props.isEmpty()) {
            DnsCacheManagement.getInstance().saveTempIps(props);
        }
    }

    /**
     * Sends req and parses the answer as type; transport errors and an unreadable answer go to the
     * callback, and null is returned.
     */
    public static <T extends Message> T call(int code, Message req, Class<T> type, Callback callback) {
        MoaResult result = new MoaResult();
        int status = RequestSender.sendWithTimeout(SERVER_TYPE, code, req.toByteArray(), result, TIMEOUT);
        if (status != 0) {
            CallbackUtils.errorCallback(callback, status);
            return null;
        }
        if (result.objectBytes == null) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return null;
        }
        try {
            return new Wire().parseFrom(result.objectBytes, type);
        } catch (IOException e) {
            AppLogger.logException(TAG, e);
            CallbackUtils.ioErrorCallback(callback);
            return null;
        }
    }

    /** A negative result is the error; anything else is success with data. */
    static <T> void deliver(Callback callback, Integer result, T data) {
        if (result != null && result < 0) {
            CallbackUtils.errorCallback(callback, result.intValue());
        } else {
            CallbackUtils.successCallback(callback, data);
        }
    }

    static ByteString passwordDigest(String password) {
        return ByteString.of(BytesDigest.digest((password == null ? "" : password).getBytes()));
    }

    private static String readString(ByteArrayInputStream in) throws IOException {
        byte[] bytes = new byte[in.available()];
        int n = in.read(bytes);
        return new String(bytes, 0, Math.max(n, 0), Charset.forName("UTF-8"));
    }
}
