/*
 * Keeps organization ("domain") settings, launch image data and a VPN config cache in step between
 * the server, local storage and the in-memory AppSession. Domain settings come back from
 * DomainSetRequester into DomainSettingCallback or setOrganizationType, and saveDomainSetting
 * writes them both to AppSession.domainSetting and, as JSON, to the DOMAIN_SETTING configure row.
 * Readers such as restoreDomainSetting and getDomainType reload that stored JSON when the session
 * copy is null. Launch image data is stored as AttachmentBundle JSON whose count field holds the
 * server version, which applyStartImage compares to decide whether to save and download. A
 * key-value store holds the company creation time, the last seen app version and the VPN config
 * cache.
 */
package com.garsadex.pocket.roster.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.app.pojo.AppConfig;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.AttachmentDownloader;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.common.vo.AttachmentBundle;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_DcStartImage;
import com.garsadex.pocket.protobuf.PB_DcStartImageStatus;
import com.garsadex.pocket.protobuf.PB_DcSyncStartImageRsp;
import com.garsadex.pocket.protobuf.PB_DomainSet;
import com.garsadex.pocket.protobuf.PB_DomainSetContral;
import com.garsadex.pocket.protobuf.PB_DomainSetContralType;
import com.garsadex.pocket.protobuf.PB_SrvmapDomainFindRsp;
import com.garsadex.pocket.protobuf.vpn.PB_DcGetMixCfgReq;
import com.garsadex.pocket.protobuf.vpn.PB_DcGetMixCfgRsp;
import com.garsadex.pocket.protobuf.vpn.PB_DcMixCfg;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.DomainSetRequester;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 域同步工程Service
 * 
 */
public class DomainService extends BaseService {

    /**
     * Sends the given set through getDomainSet and passes the reply to DomainSettingCallback. That
     * callback saves a returned DomainSetting, or reloads the stored one when the reply has no
     * data.
     */
    public void uploadDomainSet(PB_DomainSet set) {
        DomainSetRequester requester = new DomainSetRequester();
        requester.getDomainSet(set, new DomainSettingCallback());
    }

    /** 载入本地的单位设置，并向服务器取最新的（结果由 DomainSettingCallback 保存） */
    public void syncDomain() {
        // Loading the stored copy first gives readers the last known settings while the request is
        // pending. restoreDomainSetting only fills AppSession when it is empty, so an existing
        // session copy is kept until the reply arrives.
        restoreDomainSetting();
        uploadDomainSet(new PB_DomainSet());
    }

    /**
     * Returns true only when AppSession had no settings and a stored copy was found and put there.
     * It returns false both when the session already held settings and when nothing is stored.
     */
    public boolean restoreDomainSetting() {
        DomainSetting setting = AppSession.getInstance().domainSetting;
        if (setting == null) {
            // loadDomainSetting uses no instance state, so a fresh instance gives the same result
            // as calling it on this one.
            setting = new DomainService().loadDomainSetting();
            if (setting != null) {
                AppSession.getInstance().domainSetting = setting;
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the DOMAIN_SETTING configure row and parses its JSON. Returns null when no row exists
     * or when parsing throws; the exception is logged.
     */
    public DomainSetting loadDomainSetting() {
        DomainSetting setting = null;
        PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.DOMAIN_SETTING, null);
        if (configure != null) {
            try {
                Gson gson = new Gson();
                setting = gson.fromJson(configure.configureJson, DomainSetting.class);
            } catch (Exception e) {
                AppLogger.error("exception", e);
            }
        }
        return setting;
    }

    /**
     * The control sets hide_account to 1 and op to PDSCT_PART, flagging hide_account as the field
     * this partial request carries. The result goes straight to cb, and no local settings are
     * changed here.
     */
    public void updateDomainSetPartially(PB_DomainSet set, Callback cb) {
        PB_DomainSetContral contral = new PB_DomainSetContral();
        contral.hide_account = 1;
        contral.op = PB_DomainSetContralType.PDSCT_PART.ordinal();
        DomainSetRequester requester = new DomainSetRequester();
        requester.setDomainSet(set, contral, cb);
    }

    public void syncCompanyCreateTime() {
        // 只同步一次
        if (MoaApplication.getInstance2().getKvStore().getLong("domain_active_time") == 0L) {
            AppLogger.info("interface",
                    "\u767b\u5f55\u540e\u7b2c\u4e00\u6b21\u540c\u6b65\u516c\u53f8\u521b\u5efa\u65f6\u95f4");
            // The lookup runs on a BackgroundTask, so the caller does not wait for the network
            // request.
            new BackgroundTask() {
                @Override
                public void run() {
                    long did = ApplicationUtils.getDid();
                    DomainSetRequester requester = new DomainSetRequester();
                    requester.findDomain(did, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> result) {
                            if (!result.error) {
                                PB_SrvmapDomainFindRsp rsp = (PB_SrvmapDomainFindRsp) result.data;
                                // Each level of the reply is null-checked, and only a present
                                // create_time is stored. Storing it is what makes the check above
                                // skip later calls.
                                if ((rsp != null) && (rsp.smdom != null) && (rsp.smdom.create_time != null)) {
                                    AppLogger.info("interface",
                                            "\u516c\u53f8\u521b\u5efa\u65f6\u95f4\uff0crsp.smdom.create_time="
                                            + rsp.smdom.create_time + ", logTime="
                                            + TimeUtils.formatTime(rsp.smdom.create_time.longValue()));
                                    MoaApplication.getInstance2().getKvStore()
                                            .putLong("domain_active_time", rsp.smdom.create_time.longValue());
                                }
                            } else {
                                AppLogger.info("interface",
                                        "\u516c\u53f8\u521b\u5efa\u65f6\u95f4\u540c\u6b65\u5931\u8d25\uff0cerrorCode="
                                        + result.errorCode);
                            }
                        }
                    });
                };
            }.start();
        }
    }

    /**
     * The int status from the reply is widened to long for applyStartImage, which compares it
     * against enum ordinals.
     */
    public void handleStartImageSync(PB_DcSyncStartImageRsp rsp, AttachmentBundle localData) {
        int status = rsp.status;
        PB_DcStartImage svrData = rsp.start_image;

        applyStartImage(svrData, status, localData);

    }

    /**
     * The status decides the action. ENABLE stores and downloads a newer image; DISABLE, EXPIRE
     * and NOT_BUY clear the saved data; any other status does nothing.
     */
    public void applyStartImage(PB_DcStartImage svrData, long status, AttachmentBundle localData) {

        if (status == PB_DcStartImageStatus.STATUS_ENABLE.ordinal()) {
            if (svrData == null) {
                AppLogger.info("DomainService", "PB_DcStartImage is null");
                return;
            }

            // The code goes on only when no local bundle exists or the server version is greater
            // than the stored count. For example, server version 3 with local count 3 returns
            // unchanged, while version 4 goes on.
            if (localData == null) {
                // no local data yet
            } else if (svrData.version > localData.count) {
                // server version is newer
            } else {
                return;
            }

            // save data
            byte[] downAttachmentId;
            AttachmentBundle serverData = new AttachmentBundle();

            List<Attachment> attachments = AttachmentConverter.fromPbAttachments(svrData.images);
            // A null or empty converted list stops the update before anything is saved, so the
            // stored version is not raised without images.
            if (attachments == null || attachments.size() == 0) {
                AppLogger.info("DomainService", "PB_attachment have error data");
                return;
            }

            serverData.count = svrData.version;
            serverData.attachments = attachments;

            // The download starts only after saveStartImage returns a positive value. Only the
            // first attachment's attachValue is downloaded.
            if (saveStartImage(serverData) > 0 && attachments.size() > 0) {

                downAttachmentId = attachments.get(0).attachValue;

                // download file
                AttachmentDownloader download = new AttachmentDownloader();
                download.downloadAttachment(downAttachmentId);
            }

        } else if (status == PB_DcStartImageStatus.STATUS_DISABLE.ordinal()
                || status == PB_DcStartImageStatus.STATUS_EXPIRE.ordinal()
                || status == PB_DcStartImageStatus.STATUS_NOT_BUY.ordinal()) {
            // clear saved data
            clearStartImage();
        }
    }

    /**
     * Serializes the bundle to JSON and writes the APP_START_IMAGE row, retrying once on
     * SQLException. Returns the save result, or -1 when both attempts fail. If toJson throws,
     * configureJson stays null and null is what gets saved.
     */
    public long saveStartImage(AttachmentBundle serverData) {

        String configureJson = null;
        try {
            Gson gson = new Gson();
            configureJson = gson.toJson(serverData);
        } catch (Exception e) {
            AppLogger.info("DomainService", Log.getStackTraceString(e));
        }

        try {
            return PersonalConfigureService.saveConfigure(ConfigureModule.APP_START_IMAGE, configureJson, null);
        } catch (SQLException e) {
            try {
                return PersonalConfigureService.saveConfigure(ConfigureModule.APP_START_IMAGE, configureJson, null);
            } catch (SQLException e2) {
                AppLogger.info("DomainService", Log.getStackTraceString(e));
            }
        }

        return -1;
    }

    /**
     * Returns null when there is no row or the stored JSON is empty. A parse failure is logged and
     * also yields null.
     */
    public AttachmentBundle loadStartImage() {

        AttachmentBundle attachmentBundle = null;
        PersonalConfigure configure = PersonalConfigureService.queryConfigure(ConfigureModule.APP_START_IMAGE, null);
        if (configure == null) {
            return null;
        }

        String configureJson = configure.configureJson;
        if (TextUtils.isEmpty(configureJson)) {
            AppLogger.info("DomainService", "configureJson is null");
            return null;
        }

        try {
            Gson gson = new Gson();
            attachmentBundle = gson.fromJson(configureJson, AttachmentBundle.class);
        } catch (Exception e) {
            AppLogger.info("DomainService", Log.getStackTraceString(e));
        }

        return attachmentBundle;
    }

    /**
     * Deletes the start image file under ROOT_DIR; a failed delete is only logged. Returns the
     * APP_START_IMAGE row count from countConfigures, or -1 on SQLException.
     */
    public long clearStartImage() {
        try {
            File file = new File(StoragePaths.ROOT_DIR
                    + new StoragePaths().startImageFileName);
            if (!file.delete()) {
                AppLogger.info("DomainService", "delete start image failed");
            }
            return PersonalConfigureService.countConfigures(ConfigureModule.APP_START_IMAGE, null);
        } catch (SQLException e) {
            AppLogger.info("DomainService", Log.getStackTraceString(e));
        }

        return -1;
    }

    /**
     * Lowers the stored count by one, so the next applyStartImage with the same server version
     * counts as newer and downloads again. For example, count 5 becomes 4, and server version 5
     * then passes the version > count check. Returns 0 when nothing is stored.
     */
    public long rollbackStartImageVersion() {
        AttachmentBundle data = loadStartImage();
        if (data != null) {
            data.count -= 1;
            return saveStartImage(data);
        } else {
            return 0;
        }
    }

    /**
     * Fallback type label, read from the domain_type_comp string resource the first time it is
     * needed and then reused.
     */
    private static String defaultDomainType;

    // 获取类型
    public static String getDomainType() {
        // Uses the same fallback as restoreDomainSetting: when the session copy is null, the
        // stored JSON is loaded and placed into AppSession.
        DomainSetting domainSet = AppSession.getInstance().domainSetting;
        if (domainSet == null) {
            domainSet = new DomainService().loadDomainSetting();
            if (domainSet != null) {
                AppSession.getInstance().domainSetting = domainSet;
            }
        }
        // Returns the stored type when it is non-empty; otherwise returns the cached resource
        // label.
        if (domainSet != null && !TextUtils.isEmpty(domainSet.type)) {
            return domainSet.type;
        } else {
            if (TextUtils.isEmpty(defaultDomainType)) {
                defaultDomainType = MoaApplication.getInstance2().getString(R.string.domain_type_comp);
            }
            return defaultDomainType;
        }

    }

    // 设置类型
    public static void setOrganizationType(final String organization, final Callback callback) {
        // Sends only organization, flagged in the control with op PDSCT_PART. On success the new
        // type is written into the session settings and saved. callback is called on both success
        // and failure, so it must not be null.
        PB_DomainSet req = new PB_DomainSet();
        req.organization = organization;

        PB_DomainSetContral contral = new PB_DomainSetContral();
        contral.organization = 1;
        contral.op = PB_DomainSetContralType.PDSCT_PART.ordinal();
        DomainSetRequester requester = new DomainSetRequester();
        requester.setDomainSet(req, contral, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                if (!result.error) {
                    DomainSetting domainSet = AppSession.getInstance().domainSetting;
                    if (domainSet == null)
                        domainSet = new DomainSetting();
                    domainSet.type = organization;
                    saveDomainSetting(domainSet);
                }
                callback.deliver(result);
            }
        });
    }

    /**
     * Sets the session copy before writing JSON. A SQLException is only logged, so the session can
     * then hold settings that storage lacks.
     */
    public static void saveDomainSetting(DomainSetting domainSetting) {
        AppSession.getInstance().domainSetting = domainSetting;
        try {
            PersonalConfigureService.saveConfigureJson(ConfigureModule.DOMAIN_SETTING, new Gson().toJson(domainSetting));
        } catch (SQLException e) {
            AppLogger.info("DomainService", Log.getStackTraceString(e));
        }
    }

    /**
     * Key-value key holding versionName followed by versionCode from the last check.
     */
    final static String APP_VERSION_KEY = "domain_last_app_version";

    /**
     * 检查APP升级
     */
    public static void checkAppUpdate() {
        AppLogger.info("DomainService", "checkUpdate()");

        PackageManager pm = MoaApplication.getInstance2().getPackageManager();
        if (pm == null) {
            AppLogger.info("DomainService", "checkUpdate: packageManager is null");
            return;
        }

        try {
            PackageInfo pi = pm.getPackageInfo(MoaApplication.getInstance2().getPackageName(), 0);
            // The two values are joined with no separator. For example, versionName "2.1" and
            // versionCode 15 give "2.115".
            String currentVersionName = pi.versionName + pi.versionCode;
            String localVersionName = MoaApplication.getInstance2().getKvStore().getString(APP_VERSION_KEY);
            // On the first check (empty key) or any change, the new string is stored and the
            // domain version is reset to 0.
            if (TextUtils.isEmpty(localVersionName) || !currentVersionName.equals(localVersionName)) {
                AppLogger.info("DomainService", "localVersionName: " + localVersionName
                        + "; currentVersionName: " + currentVersionName + ", version change, clearDomainVersion");
                MoaApplication.getInstance2().getKvStore().putString(APP_VERSION_KEY, currentVersionName);
                resetDomainVersion();
            }
        } catch (Exception e) {
            AppLogger.error("DomainService", e);
        }
    }

    /**
     * 重置域版本号
     */
    public static void resetDomainVersion() {
        // Reads from storage rather than the session. When nothing is stored, nothing is reset.
        DomainSetting domainSetting = new DomainService().loadDomainSetting();
        if (domainSetting != null) {
            domainSetting.version = 0;
            saveDomainSetting(domainSetting);
            if (AppSession.getInstance().domainSetting != null) {
                AppSession.getInstance().domainSetting.version = 0;
            }
        }
    }

    /**
     * 清除记录的APP版本
     */
    public static void clearLastAppVersion() {
        // Removing the key makes the next checkAppUpdate see an empty value and reset the domain
        // version.
        MoaApplication.getInstance2().getKvStore().remove(APP_VERSION_KEY);
    }

    /**
     * 获取域数目
     */
    public static CallbackInfo<Long> getDomainNumber() {
        // The returned CallbackInfo is filled inside the fetchPersonNumber callback: error copies
        // r.error, and data takes the Long on success. An exception while starting the fetch sets
        // error instead.
        final CallbackInfo<Long> result = new CallbackInfo<Long>();
        try {
            log("DomainService", "getDomainNumber", "");
            ContactNet.fetchPersonNumber(new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> r) {
                    result.error = r.error;
                    if (!r.error) {
                        result.data = (Long) r.data;
                    }
                }
            });
        } catch (Exception e) {
            logException(e);
            result.error = true;
        }
        return result;
    }

    /**
     * Returns the session's appConfig, or a new empty map when no settings are loaded; it does not
     * read from storage. If the loaded settings hold a null appConfig, null is returned.
     */
    public Map<String, AppConfig> getAppConfig() {
        DomainSetting setting = AppSession.getInstance().domainSetting;
        return setting == null ? new HashMap<String, AppConfig>(0) : setting.appConfig;
    }

    /**
     * On success with data, the settings are saved to both the session and storage. On success
     * without data, the stored copy is reloaded into the session only. On error, the failure is
     * only logged.
     */
    public static class DomainSettingCallback implements Callback {
        public <T> void deliver(CallbackInfo<T> result) {
            if (!result.error) {
                DomainSetting domainSet = (DomainSetting) result.data;
                if (domainSet != null) {
                    saveDomainSetting(domainSet);
                } else {
                    domainSet = (new DomainService()).loadDomainSetting();
                    if (domainSet != null) {
                        AppSession.getInstance().domainSetting = domainSet;
                    } else {
                        AppLogger.info("DomainService", "query domain setting from local is null");
                    }
                }
            } else {
                AppLogger.info("DomainService", "get domain setting failed");
            }
        }
    }

    public void fetchVpnConfig(final Callback cb) {
        final PB_DcMixCfg mixCfg = new PB_DcMixCfg();
        mixCfg.type = 1;
        // Sends the cached version with type 1. The version is replaced by 0 when no cached config
        // text exists, so a version number is not sent without the data it belongs to.
        mixCfg.version = MoaApplication.getInstance2().getKvStore().getInt("vpn_cfg_version");
        final String localConfigData = MoaApplication.getInstance2().getKvStore()
                .getString("vpn_cfg_data");
        if (TextUtils.isEmpty(localConfigData)) {
            mixCfg.version = 0;
        }

        PB_DcGetMixCfgReq request = new PB_DcGetMixCfgReq();
        request.cfg = mixCfg;
        new NetTask<PB_DcGetMixCfgReq, PB_DcGetMixCfgRsp>("getVPNConfig").setRequest(request)
                .setCommand((short) 26, ProtocolCodes.DC_GET_MIX_CFG,
                        PB_DcGetMixCfgRsp.class)
                .addResultProcessor(new NetTask.ResultProcessor<PB_DcGetMixCfgRsp>() {

                    @Override
                    public Object process(PB_DcGetMixCfgRsp rsp, Object request, final Callback cb) {
                        // Stores a returned version and any non-empty config text. When the
                        // reply's text is empty, the cached text is put into the reply, so the
                        // caller receives config either way. For example, a reply carrying a
                        // version but no text passes on the cached text.
                        if (rsp != null && rsp.cfg != null) {
                            Integer version = rsp.cfg.version;
                            if (version != null) {
                                MoaApplication.getInstance2().getKvStore()
                                        .putInt("vpn_cfg_version", version.intValue());
                            }
                            if (!TextUtils.isEmpty(rsp.cfg.cfg)) {
                                MoaApplication.getInstance2().getKvStore()
                                        .putString("vpn_cfg_data", rsp.cfg.cfg);
                            }

                            if (TextUtils.isEmpty(rsp.cfg.cfg) && !TextUtils.isEmpty(localConfigData)) {
                                rsp.cfg.cfg = localConfigData;
                            }

                        }
                        // A reply with no cfg gets a new PB_DcMixCfg that holds only the cached
                        // text, which may itself be empty.
                        if (rsp != null && rsp.cfg == null) {
                            rsp.cfg = new PB_DcMixCfg();
                            rsp.cfg.cfg = localConfigData;
                        }

                        // The result is delivered with error unset; a null reply is passed on as
                        // null data.
                        CallbackInfo<PB_DcGetMixCfgRsp> pbInfo = new CallbackInfo<PB_DcGetMixCfgRsp>();
                        pbInfo.data = rsp;
                        cb.deliver(pbInfo);
                        return null;
                    }

                }).executeAsync(cb);
    }

}
