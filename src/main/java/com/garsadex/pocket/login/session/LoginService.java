package com.garsadex.pocket.login.session;

import android.os.Build;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.util.ServiceTimeSync;
import com.garsadex.pocket.common.util.SignatureUtils;
import com.garsadex.pocket.connect.dns.DnsCacheManagement;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.ContactInfo;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.pocket.login.model.LoginApi;
import com.garsadex.pocket.login.model.LoginRequest;
import com.garsadex.pocket.login.model.VerifyProtoNet;
import com.garsadex.pocket.protobuf.PB_AthAlgorithm;
import com.garsadex.pocket.protobuf.PB_AthAuthCaptchaReq;
import com.garsadex.pocket.protobuf.PB_AthAuthCaptchaRsp;
import com.garsadex.pocket.protobuf.PB_AthAuthReq;
import com.garsadex.pocket.protobuf.PB_AthAuthRsp;
import com.garsadex.pocket.protobuf.PB_AthLoginReq;
import com.garsadex.pocket.protobuf.PB_AthLoginRsp;
import com.garsadex.pocket.protobuf.PB_PidType;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.net.ContactEnumMapper;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.DeviceInfo;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;
import com.squareup.wire.ByteString;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 账号密码登录 (服务类型 2), 两步:
 * 1. SYSTEM_CONNECT 发送 PB_AthLoginReq (账号, 客户端版本, 设备, 签名摘要), 应答 PB_AthLoginRsp 给出
 *    版本检查结果, 是否需要验证码, 以及加密密码用的 auth_seed/auth_algo;
 * 2. SYSTEM_AUTH 发送 PB_AthAuthReq, encrypt_data 为密码摘要 (BytesDigest.digest): auth_algo 为
 *    PBALGO_AES 时以 AES/ECB/PKCS5Padding 加密, 密钥为 MD5(auth_seed); 否则原样.
 *    带验证码登录时改为 SYSTEM_CHECK_SMS_CODE 发送 PB_AthAuthCaptchaReq.
 * 成功时回调 ContactInfo (ticket, pid, did, 公司名, 用户). 须在后台线程调用.
 */
public class LoginService {

    private static final String TAG = "LoginService";

    public void login(PreferenceStore prefs, LoginActivity.LoginParams params, Callback callback) {
        try {
            doLogin(prefs, params, callback);
        } catch (RuntimeException e) {
            AppLogger.logException(TAG, e);
            CallbackUtils.exceptionCallback(callback);
        }
    }

    private void doLogin(PreferenceStore prefs, LoginActivity.LoginParams params, Callback callback) {
        MoaApplication app = MoaApplication.getInstance2();
        PB_AthLoginReq loginReq = new PB_AthLoginReq();
        loginReq.domain_name = prefs != null ? prefs.getString("domain_name") : null;
        loginReq.login_account = params.account;
        loginReq.client_version = ActivityUtils.getVersionName(app);
        loginReq.cdt = 0;
        loginReq.unique_code = DeviceUidUtils.getUid(app);
        loginReq.device_info = new DeviceInfo().toString();
        loginReq.client_system = Build.VERSION.SDK_INT + "";
        String mac = DnsCacheManagement.getInstance().getMacAddress();
        loginReq.ip_pool_ver = app.getKvStore().getInt("ip_pool_version" + mac);
        try {
            // The signing-certificate digest, as the ticket check sends it.
            loginReq.android_unique_flag = SignatureUtils.getSignatureMd5(app);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
        PB_AthLoginRsp loginRsp = LoginApi.call(ProtocolCodes.SYSTEM_CONNECT, loginReq, PB_AthLoginRsp.class, callback);
        if (loginRsp == null) {
            return;
        }
        int result = loginRsp.result == null ? 0 : loginRsp.result;
        if (result < 0) {
            if (result == ErrorCodes.CLIENT_VERSION_TOO_LOW) {
                // The version gate: the update info goes with the error for the upgrade dialog.
                LoginRequest update = new LoginRequest();
                update.headers = loginRsp.update_info;
                update.signature = loginRsp.update_url;
                update.ciphertext = loginRsp.latest_client_ver;
                Callback.CallbackInfo<LoginRequest> info = new Callback.CallbackInfo<LoginRequest>();
                info.data = update;
                CallbackUtils.errorCallback(callback, info, result);
            } else {
                failed(callback, result, loginRsp.ips);
            }
            return;
        }
        VerifyProtoNet.applyIpPool(loginRsp.ip_pool);
        boolean hasCaptcha = !TextUtils.isEmpty(params.captchaCode);
        if (!hasCaptcha && loginRsp.need_captcha != null && loginRsp.need_captcha == 1) {
            ContactInfo needCaptcha = new ContactInfo();
            needCaptcha.count = 1;
            CallbackUtils.successCallback(callback, needCaptcha);
            return;
        }

        Authed authed;
        if (hasCaptcha) {
            PB_AthAuthCaptchaReq req = new PB_AthAuthCaptchaReq();
            req.login_account = params.account;
            req.captcha = params.captchaCode;
            req.client_version = loginReq.client_version;
            PB_AthAuthCaptchaRsp rsp = LoginApi.call(ProtocolCodes.SYSTEM_CHECK_SMS_CODE, req, PB_AthAuthCaptchaRsp.class,
                    callback);
            if (rsp == null) {
                return;
            }
            authed = new Authed(rsp.result, rsp.did, rsp.pid, rsp.ticket, rsp.domain_name, rsp.ptype, rsp.server_time,
                    rsp.ips);
        } else {
            PB_AthAuthReq req = new PB_AthAuthReq();
            req.login_account = params.account;
            req.encrypt_data = encryptPassword(params.password, loginRsp.auth_seed, loginRsp.auth_algo);
            if (req.encrypt_data == null) {
                CallbackUtils.exceptionCallback(callback);
                return;
            }
            PB_AthAuthRsp rsp = LoginApi.call(ProtocolCodes.SYSTEM_AUTH, req, PB_AthAuthRsp.class, callback);
            if (rsp == null) {
                return;
            }
            authed = new Authed(rsp.result, rsp.did, rsp.pid, rsp.ticket, rsp.domain_name, rsp.ptype, rsp.server_time,
                    rsp.ips);
        }
        if (authed.result < 0) {
            failed(callback, authed.result, authed.ips);
            return;
        }
        if (authed.pid <= 0 || authed.ticket == null) {
            CallbackUtils.errorCallback(callback, ErrorCodes.LOGIN_FAILED);
            return;
        }
        new ServiceTimeSync().syncServiceTime(authed.serverTime);

        ContactInfo contactInfo = new ContactInfo();
        contactInfo.tickets = authed.ticket;
        contactInfo.serverId = authed.pid;
        contactInfo.userId = authed.did;
        contactInfo.label = authed.domainName;
        contactInfo.pidType = authed.ptype == null ? null : ContactEnumMapper.toPidTypeValue(pidNumber(authed.ptype));
        contactInfo.enabled = true;
        contactInfo.contact = loadContact(authed, contactInfo);
        CallbackUtils.successCallback(callback, contactInfo);
    }

    /** The stored contact of the user, else one made from the login answer. */
    private Contact loadContact(Authed authed, ContactInfo contactInfo) {
        Contact contact = null;
        try {
            contact = new ContactDaoImpl().getContact(authed.pid);
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
        // The server lets in only staff whose account is active: a stored "not activated" (an
        // administrator's copy on this phone from before his first login) is out of date.
        if (contact == null || contact.workStatus == WorkStatus.INIT) {
            contact = contact == null ? new Contact() : contact;
            contact.serverId = authed.pid;
            contact.workStatus = WorkStatus.ON_WORK;
        }
        contact.did = authed.did;
        if (contactInfo.pidType != null) {
            contact.pidType = contactInfo.pidType;
        }
        return contact;
    }

    /** Entry-address errors carry the addresses to use; they are stored before reporting. */
    private void failed(Callback callback, int result, List<String> ips) {
        if (result == ErrorCodes.IP_POOL_CHANGED || result == ErrorCodes.ENTRY_IP_CHANGED
                || result == ErrorCodes.LOCAL_NETWORK || result == ErrorCodes.EXTERNAL_NETWORK) {
            new LoginApi().updateIps(ips);
        }
        CallbackUtils.errorCallback(callback, result);
    }

    private static int pidNumber(PB_PidType type) {
        switch (type) {
            case PID_PUBLIC:
                return 1;
            case PID_ADMIN:
                return 2;
            case PID_SUBSCRIPTION:
                return 3;
            default:
                return 0;
        }
    }

    /** The password digest, AES-encrypted with MD5(seed) as the key when the server asks for AES. */
    static ByteString encryptPassword(String password, ByteString seed, PB_AthAlgorithm algorithm) {
        byte[] digest = BytesDigest.digest((password == null ? "" : password).getBytes());
        if (algorithm != PB_AthAlgorithm.PBALGO_AES) {
            return ByteString.of(digest);
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(seed == null ? new byte[0] : seed.toByteArray());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return ByteString.of(cipher.doFinal(digest));
        } catch (GeneralSecurityException e) {
            AppLogger.logException(TAG, e);
            return null;
        }
    }

    /** The fields the password and the captcha login answers share. */
    private static final class Authed {
        final int result;
        final long did;
        final long pid;
        final byte[] ticket;
        final String domainName;
        final PB_PidType ptype;
        final Long serverTime;
        final List<String> ips;

        Authed(Integer result, Long did, Long pid, ByteString ticket, String domainName, PB_PidType ptype,
                Long serverTime, List<String> ips) {
            this.result = result == null ? 0 : result;
            this.did = did == null ? 0 : did;
            this.pid = pid == null ? 0 : pid;
            this.ticket = ticket == null ? null : ticket.toByteArray();
            this.domainName = domainName;
            this.ptype = ptype;
            this.serverTime = serverTime;
            this.ips = ips;
        }
    }
}
