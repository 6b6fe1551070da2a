/*
 * Authenticates a login ticket with the server and turns the protobuf reply into a VerifyResult
 * delivered through a Callback. verifyTask and verifyAsync reject null arguments and move the work
 * off the caller's thread, verifySync runs it in place, and all three reach doVerify, which builds
 * the request, sends it with a timeout and branches on the reply's result code. Success stores
 * server settings, refreshes the entry IP pool through applyIpPool, syncs server time and marks
 * the connection up; negative codes update IPs or connection state and report an error. The static
 * verifying flag stays raised for the whole of doVerify.
 */
package com.garsadex.pocket.login.model;

import android.os.Build;
import android.text.TextUtils;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.util.ServiceTimeSync;
import com.garsadex.pocket.common.util.SignatureUtils;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.connect.ConnectStatusManager;
import com.garsadex.pocket.connect.IpPortUtils;
import com.garsadex.pocket.connect.dns.DnsCacheManagement;
import com.garsadex.pocket.database.AccountDbConfig;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.DeviceInfo;
import com.garsadex.pocket.login.state.LoginStatus;
import com.garsadex.pocket.protobuf.PB_AthSecureVerifyTicketReq;
import com.garsadex.pocket.protobuf.PB_AthSecureVerifyTicketRsp;
import com.garsadex.pocket.protobuf.PB_EntryIp;
import com.garsadex.pocket.protobuf.PB_EntryIpPool;
import com.garsadex.pocket.protobuf.PB_EntryIpType;
import com.garsadex.pocket.roster.net.ContactEnumMapper;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.squareup.wire.ByteString;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 认证
 */
public class VerifyProtoNet {

    private static final String TAG = "VerifyProtoNet";

    public static int retryCount = 0;
    /**
     * Set true on entry to doVerify and cleared in its outer finally, so it reads false again even
     * when verification throws.
     */
    public static AtomicBoolean verifying = new AtomicBoolean();

    private static void log(String msg) {
        AppLogger.info(TAG, msg);
    }

    /**
     * Rejects a null request or callback with only a log line, then runs verifySync on a
     * BackgroundTask; an IOException from it is printed and no callback is sent for it here.
     */
    public synchronized static void verifyTask(final VerifyRequest request, final boolean checkConnect, final Callback callback) {
        if (request == null) {
            log("request is null ");
            return;
        }
        if (callback == null) {
            log("callback is null ");
            return;
        }
        new com.garsadex.pocket.utils.BackgroundTask() {

            @Override
            public void run() {
                try {
                    verifySync(request, checkConnect, callback);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.execute(callback);
    }

    /**
     * Runs the check on the calling thread and passes true as the last flag, so an already
     * connected MOA session is reported as verified without a server round trip.
     */
    public synchronized static void verifySync(final VerifyRequest request, final boolean checkConnect, final Callback callback) throws IOException {
        doVerify(request, checkConnect, callback, true);
    }

    /**
     * Starts a plain thread and passes false as the last flag, so the ticket is sent even when MOA
     * is already connected; the class lock is held only while the thread is started.
     */
    public synchronized static void verifyAsync(final VerifyRequest request, final boolean checkConnect, final Callback callback) {
        if (request == null) {
            log("request is null ");
            return;
        }
        if (callback == null) {
            log("callback is null ");
            return;
        }
        log("开始异步认证");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doVerify(request, checkConnect, callback, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * cleckConnectIfVerified chooses the early shortcut and checkConnect chooses whether to
     * connect first. Every branch that reports to the callback sets status, and the inner finally
     * reports error 16 when none did.
     */
    private static void doVerify(final VerifyRequest request, final boolean checkConnect, final Callback callback,
                                 final boolean cleckConnectIfVerified) throws IOException {
        try {
            verifying.set(true);

            log("同步认证");
            if (retryCount >= 3) {
                retryCount = 0;
            }

            // The shortcut result carries only the request's did and pid; ticket, version and IP
            // fields stay unset.
            if (cleckConnectIfVerified && ConnectStatusManager.InstanceHolder.instance.isMoaConnected()) {
                log(" already verified");
                Callback.CallbackInfo info = new Callback.CallbackInfo();
                VerifyResult result = new VerifyResult();
                result.did = request.did;
                result.pid = request.pid;
                info.data = result;
                callback.deliver(info);
                return;
            }
            // Stays None until a branch reports; the inner finally turns a remaining None into
            // error 16.
            LoginStatus status = LoginStatus.None;
            try {
                MoaResult result = new MoaResult();
                Callback.CallbackInfo info = new Callback.CallbackInfo();

                // 直接调用认证的时候，当moa没连上时，会先连接moa
                if (checkConnect) {
                    ConnectManager conn = ConnectManager.getInstance();
                    // connect() runs only when isConnected2() is false, and a return of 0 counts
                    // as success; anything else reports a connection error and stops.
                    if (!(conn.isConnected2() || (conn.connect() == 0))) {
                        CallbackUtils.connectErrorCallback(callback);
                        status = LoginStatus.Error;
                        // status is set before returning so the finally below does not send a
                        // second error.
                        return;
                    }
                }
                byte[] requestTicket = request.ticket;

                // Left-pads the current milliseconds to 16 digits, e.g. a 13-digit value gains
                // three leading zeros.
                StringBuilder sb = new StringBuilder();
                sb.append(System.currentTimeMillis());
                if (sb.length() < 16) {
                    int length = sb.length();
                    for (int i = 0; i < (16 - length); i++) {
                        sb.insert(0, "0");
                    }
                } else {
                    sb.substring(sb.length() - 16, sb.length());
                }

                PB_AthSecureVerifyTicketReq req = new PB_AthSecureVerifyTicketReq();
                req.did = request.did;
                // A non-positive pid with an account set falls back to the signed-in user's id;
                // pid 0 with a null account is sent as 0.
                req.pid = request.pid <= 0 && request.account != null
                        ? MoaApplication.getInstance2().getCurrentUserId() : request.pid;
                req.ticket = ByteString.of(requestTicket);
                req.unique_code = request.uniqueCode;
                req.device_info = new DeviceInfo().toString();
                // Sends the numeric Android API level as text.
                req.client_system = Build.VERSION.SDK_INT + "";

                String mac = DnsCacheManagement.getInstance().getMacAddress();
                // Keyed by MAC address; applyIpPool writes the same key, so the server learns
                // which pool version this device already holds.
                String key = "ip_pool_version" + mac;
                req.ip_pool_ver = MoaApplication.getInstance2().getKvStore().getInt(key);

                String signatureMd5 = null;
                // A failure here is only logged: android_unique_flag stays unset and signatureMd5
                // stays null, which the SIGNATURE_INVALID branch below checks.
                try {
                    signatureMd5 = SignatureUtils.getSignatureMd5(MoaApplication.getInstance2());
                    req.android_unique_flag = signatureMd5;
                } catch (Exception e) {
                    AppLogger.error(TAG, e);
                }
                req.client_version = request.clientVersion;
                req.cdt = 0;

                int code = RequestSender.sendWithTimeout((short) 2,
                        ProtocolCodes.SECURE_VERIFY_TICKET, req.toByteArray(), result, 10);
                // 0 means the send succeeded; any other code marks the connection failed and is
                // passed to the callback as the error.
                if (code == 0) {
                    // An empty reply sets no status, so the inner finally reports error 16.
                    if (!StreamUtils.isStreamNull(result.objectBytes)) {
                        Wire w = new Wire();
                        PB_AthSecureVerifyTicketRsp pb = w.parseFrom(result.objectBytes, PB_AthSecureVerifyTicketRsp.class);
                        Integer ret = pb.result;
                        // A null or non-negative result is treated as success.
                        if (ret != null && ret < 0) {
                            if (ErrorCodes.IP_POOL_CHANGED == ret) {
                                // 更新IP池
                                List<String> ips = pb.ips;
                                new LoginApi().updateIps(ips);
                                // 设置当前连接状态
                                new ConnectStatusManager().onMoaConnectFailed();
                                CallbackUtils.errorCallback(callback, ret);
                                status = LoginStatus.Error;
                            } else if (ErrorCodes.ENTRY_IP_CHANGED == ret) {
                                // Unlike the IP_POOL_CHANGED branch, which hands pb.ips over as
                                // received, this branch passes them through IpPortUtils.extractIps
                                // first.
                                List<String> ips = IpPortUtils.extractIps(pb.ips);
                                // 更新IP池
                                new LoginApi().updateIps(ips);
                                // 设置当前连接状态
                                new ConnectStatusManager().onMoaConnectFailed();
                                CallbackUtils.errorCallback(callback, ret);
                                status = LoginStatus.Error;
                            } else if (ErrorCodes.CLIENT_VERSION_TOO_LOW == ret) {
                                // Only this error branch attaches data to the callback, carrying
                                // the latest version, update URL and update notes.
                                VerifyResult verifyResult = new VerifyResult();
                                // 填充客户端版本信息
                                fillResult(pb, verifyResult);
                                info.data = verifyResult;
                                //  设置当前连接状态
                                new ConnectStatusManager().onMoaConnectFailed();
                                CallbackUtils.errorCallback(callback, info, ret);
                                status = LoginStatus.Error;
                            } else if (ErrorCodes.SIGNATURE_INVALID == ret) {
                                // An empty signatureMd5 means the lookup before sending failed or
                                // returned nothing; the error is reported the same way either way.
                                if (TextUtils.isEmpty(signatureMd5)) {
                                    log("登陆失败：没有获取到签名 ");
                                }
                                // 设置当前连接状态
                                new ConnectStatusManager().onMoaConnectFailed();
                                CallbackUtils.errorCallback(callback, ret);
                                status = LoginStatus.Error;
                            } else {
                                CallbackUtils.errorCallback(callback, ret);
                                status = LoginStatus.Error;
                            }
                        } else {
                            VerifyResult vResult = new VerifyResult();
                            vResult.did = request.did;
                            vResult.pid = request.pid;
                            // Uses request.pid as the caller gave it for the account database key.
                            AccountDbConfig.setAccount(String.valueOf(request.pid));

                            // 以1.0开头的服务器版本号提示升级
                            String serverVersion = pb.server_version;
                            // For example "1.0.5" reports SERVER_VERSION_TOO_OLD and returns
                            // before the IP pool, time sync or connection state are touched;
                            // status is set first so the finally stays silent.
                            if (!TextUtils.isEmpty(serverVersion) && serverVersion.startsWith("1.0")) {
                                CallbackUtils.errorCallback(callback, ErrorCodes.SERVER_VERSION_TOO_OLD);
                                status = LoginStatus.Error;
                                return;
                            }

                            String domain = pb.domain_name;
                            if (!TextUtils.isEmpty(domain)) {
                                // Stores the server's domain name under "company"; an empty value
                                // leaves the stored one unchanged.
                                MoaApplication.getInstance2().getKvStore().putString("company", domain);
                            }


                            applyIpPool(pb.ip_pool);

                            String clientVersion = vResult.latestClientVersion;
                            if (!TextUtils.isEmpty(clientVersion)) {
                                // 保存当前版本
                                MoaApplication.getInstance2().getKvStore().putString("lastest_version_new", clientVersion);
                                MoaApplication.getInstance2().getKvStore().putString("app_update_url", vResult.updateUrl);

                                PreferenceStore store = MoaApplication.getInstance2().getKvStore();
                                // 是否显示提示红点
                                long lastShowUpdateTime = store.getLong("last_show_update_time");
                                // 604800000 ms is 7 days: the marker is turned on when the last
                                // recorded display is at least that old.
                                if (System.currentTimeMillis() - lastShowUpdateTime >= 604800000L) {
                                    store.putBoolean("setting_marker_visible", true);
                                }
                            }


                            // Missing reply fields leave the VerifyResult defaults, so ticket,
                            // webStatus and pidType stay null.
                            ByteString ticket = pb.ticket;
                            if (ticket != null) {
                                vResult.ticket = ticket.toByteArray();
                            }

                            Integer web_status = pb.web_status;
                            if (web_status != null) {
                                vResult.webStatus = ContactEnumMapper.toWebLoginState(web_status);
                            }

                            Integer ptype = pb.ptype;
                            if (ptype != null) {
                                vResult.pidType = ContactEnumMapper.toPidTypeValue(ptype);
                            }

                            // 同步时间
                            new ServiceTimeSync().syncServiceTime(pb.server_time);

                            // 私有云标识
                            Integer privateCloud = pb.is_private_cloud;
                            // A present flag is stored, but non-private values are reset again; an
                            // absent flag also resets, so only a private-cloud reply leaves the
                            // status set.
                            if (privateCloud != null) {
                                AppSession.setPrivateCloudStatus(privateCloud);
                                if (AppSession.isPrivateCloud()) log(" is private cloud");
                                else AppSession.resetPrivateCloudStatus();
                            } else {
                                AppSession.resetPrivateCloudStatus();
                            }

                            // 填充客户端版本信息
                            fillResult(pb, vResult);
                            // An absent sheet_status counts as enabled; otherwise only bit 0
                            // matters, e.g. 3 gives true and 2 gives false.
                            vResult.sheetEnabled = (pb.sheet_status == null || (pb.sheet_status & 1) == 1);

                            // 设置当前连接状态
                            new ConnectStatusManager().onMoaConnectSuccess();
                            info.data = vResult;
                            callback.deliver(info);
                            status = LoginStatus.Success;

                            // Records when this successful verification finished.
                            MoaApplication.getInstance2().getKvStore().putLong("app_connect_time", System.currentTimeMillis());
                        }

                    }
                } else {
                    // 设置当前连接状态
                    new ConnectStatusManager().onMoaConnectFailed();
                    CallbackUtils.errorCallback(callback, code);
                    status = LoginStatus.Error;
                }
            } finally {
                // Reached with None when the reply was empty or an exception escaped before any
                // branch set status; the error 16 callback then runs before the exception
                // propagates.
                if (status == LoginStatus.None) {
                    Callback.CallbackInfo info = new Callback.CallbackInfo();
                    CallbackUtils.errorCallback(callback, info, 16);
                }
            }
        } finally {
            verifying.set(false);
        }


    }

    /**
     * Resolves each entry of the server's pool into addresses, stores them as fixed IPs and saves
     * the pool version under the per-MAC key that doVerify sends back. A null pool or null ips
     * list saves nothing, leaving the old version in place.
     */
    public static void applyIpPool(PB_EntryIpPool entryIpPool) {
        if (entryIpPool == null) {
            log("server not send ip to client");
            return;
        }

        List<PB_EntryIp> pbEntryIps = entryIpPool.ips;
        if (pbEntryIps != null) {
            DnsCacheManagement.getInstance().initDomainName();
            ArrayList<String> mainIps = new ArrayList<String>();

            List<DnsCacheManagement.IpProperty> ipProps = new ArrayList<DnsCacheManagement.IpProperty>();

            ArrayList<String> domainList = new ArrayList<String>();
            for (PB_EntryIp info : pbEntryIps) {

                if (info == null) {
                    continue;
                }

                String domain = info.ip;
                // Entries in ip:port form are reduced with IpPortUtils.extractIp for lookup and
                // deduplication, while the unreduced string is collected in mainIps.
                if (!TextUtils.isEmpty(domain) && IpPortUtils.isIpPortFormat(domain)) {
                    domain = IpPortUtils.extractIp(domain);
                    mainIps.add(info.ip);
                }

                // Only the first entry per reduced value is resolved, so its type decides main for
                // all its addresses; later entries with the same value are skipped whatever their
                // type.
                if (domainList.contains(domain)) {
                    continue;
                }

                domainList.add(domain);
                int type = info.type;

                if (!TextUtils.isEmpty(domain)) {
                    InetAddress[] addrs = DnsCacheManagement.lookupAddresses(domain);
                    if (addrs != null) {
                        for (InetAddress addr : addrs) {
                            if (addr == null) {
                                continue;
                            }

                            DnsCacheManagement.IpProperty prop = new DnsCacheManagement.IpProperty();
                            prop.ip = addr.getHostAddress();
                            // Every address resolved from a PBEIT_MASTER entry is marked main,
                            // compared by enum ordinal.
                            prop.main = type == PB_EntryIpType.PBEIT_MASTER.ordinal();
                            ipProps.add(prop);
                        }
                    }
                }
            }

            // Called even when nothing resolved, with an empty list.
            DnsCacheManagement.getInstance().saveFixedIps(ipProps);
            if (mainIps.size() > 0) {
                IpPortUtils.extractIps(mainIps);
            }

            // The version is saved only after the addresses have been handed to saveFixedIps.
            int version = entryIpPool.version;
            // 保存ip池版本
            String mac = DnsCacheManagement.getInstance().getMacAddress();
            String key = "ip_pool_version" + mac;
            MoaApplication.getInstance2().getKvStore().putInt(key, version);
        }
    }

    /**
     * Copies the version fields; update_info goes into a new list, so a null list becomes empty
     * and the result does not share the protobuf's list.
     */
    private static void fillResult(PB_AthSecureVerifyTicketRsp pb, VerifyResult vResult) {

        // 版本信息
        vResult.latestClientVersion = pb.latest_client_ver;
        vResult.updateUrl = pb.update_url;
        List<String> updateLog = pb.update_info;
        ArrayList<String> copyContent = new ArrayList<String>();
        if (updateLog != null) {
            for (String s : updateLog) {
                copyContent.add(s);
            }
        }
        vResult.updateInfo = copyContent;
    }

}
