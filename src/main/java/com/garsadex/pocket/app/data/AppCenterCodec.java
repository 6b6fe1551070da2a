/*
 * Builds app-centre protobuf requests, sends them on the calling thread through RequestSender with
 * one server type and timeout, and turns the answers into app-model data for a Callback. Most
 * public methods go through call, which runs send, then readAll, then a Wire parse, and then check
 * the answer's result field with isError. getAppList uses send plus parseResponse instead. A
 * transport status, a missing body, a parse failure or a negative result ends the request with one
 * error report; otherwise one success callback gets the converted data. A null result field counts
 * as success. No state is kept between calls, so the methods need no particular order.
 */
package com.garsadex.pocket.app.data;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.common.vo.IdVersionReq;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.protobuf.PB_ACApp;
import com.garsadex.pocket.protobuf.PB_ACAppAddUsedListReq;
import com.garsadex.pocket.protobuf.PB_ACAppAddUsedListRsp;
import com.garsadex.pocket.protobuf.PB_ACAppAdminBatchManageReq;
import com.garsadex.pocket.protobuf.PB_ACAppAdminBatchManageRsp;
import com.garsadex.pocket.protobuf.PB_ACAppFindRange;
import com.garsadex.pocket.protobuf.PB_ACAppFindReq;
import com.garsadex.pocket.protobuf.PB_ACAppFindRsp;
import com.garsadex.pocket.protobuf.PB_ACAppGetIconListReq;
import com.garsadex.pocket.protobuf.PB_ACAppGetIconListRsp;
import com.garsadex.pocket.protobuf.PB_ACAppGetListReq;
import com.garsadex.pocket.protobuf.PB_ACAppGetListResult;
import com.garsadex.pocket.protobuf.PB_ACAppGetListRsp;
import com.garsadex.pocket.protobuf.PB_ACAppRemoveUsedListReq;
import com.garsadex.pocket.protobuf.PB_ACAppRemoveUsedListRsp;
import com.garsadex.pocket.protobuf.PB_ACH5GetWhiteListReq;
import com.garsadex.pocket.protobuf.PB_ACH5GetWhiteListRsp;
import com.garsadex.pocket.protobuf.PB_ACH5WhiteList;
import com.garsadex.pocket.protobuf.PB_ACThirdAppLoginReq;
import com.garsadex.pocket.protobuf.PB_ACThirdAppLoginRsp;
import com.garsadex.pocket.protobuf.PB_ACThirdAppStartReq;
import com.garsadex.pocket.protobuf.PB_ACThirdAppStartRsp;
import com.garsadex.pocket.protobuf.PB_ACWebAppStartReq;
import com.garsadex.pocket.protobuf.PB_ACWebAppStartRsp;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.utils.ActivityUtils;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the app centre (server type 15, PB_AC* messages) and their conversion to the app
 * model. Every request is sent on the calling thread; transport errors and negative results go
 * to the callback as errors.
 */
public class AppCenterCodec {

    /**
     * Log tag used when a parse or read failure is logged.
     */
    private static final String TAG = "AppCenterCodec";
    /**
     * Server type of every request sent here; the protocol code passed with it selects the
     * operation.
     */
    private static final short SERVER_TYPE = 15;
    /**
     * Passed unchanged to RequestSender.sendWithTimeout for each request, so all app-centre calls
     * share this one limit.
     */
    private static final int TIMEOUT = 30;
    /** Client device type sent with the requests that carry one (Android). */
    private static final int CDT = 0;

    /**
     * Static-only holder; no instance is made.
     */
    private AppCenterCodec() {
    }

    /** The list request from the locally added apps: each app's id and version. */
    public static PB_ACAppGetListReq buildRequest(List<App> appList) {
        PB_ACAppGetListReq req = new PB_ACAppGetListReq();
        List<PB_ACApp> apps = new ArrayList<PB_ACApp>();
        // A null list sends an empty apps list, and null entries are skipped: for example, [a,
        // null, b] sends two apps.
        if (appList != null) {
            for (App app : appList) {
                if (app != null) {
                    apps.add(idVersion(app.appID, app.version));
                }
            }
        }
        req.apps = apps;
        req.cdt = CDT;
        req.client_version = ActivityUtils.getVersionName(MoaApplication.getInstance2());
        return req;
    }

    /**
     * Parses a list answer into the changes to apply. An error result goes to the callback, when
     * there is one, and gives null.
     */
    public static AppGetListResponse parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
        // readAll drains the stream first, so the stream is at its end after this line.
        PB_ACAppGetListRsp rsp = new Wire().parseFrom(readAll(in), PB_ACAppGetListRsp.class);
        // Only a negative result is an error; a missing result counts as success, as in isError.
        if (rsp.result != null && rsp.result < 0) {
            if (callback != null) {
                CallbackUtils.errorCallback(callback, rsp.result);
            }
            return null;
        }
        AppGetListResponse response = new AppGetListResponse();
        // Each server result becomes one AppGetListResult, in order; null entries are dropped.
        if (rsp.results != null) {
            for (PB_ACAppGetListResult result : rsp.results) {
                if (result == null) {
                    continue;
                }
                AppGetListResponse.AppGetListResult item = new AppGetListResponse.AppGetListResult();
                item.type = toChangeType(result.type);
                // Copied for every change type, with 0 when the server left the id out.
                item.delId = result.appid == null ? 0 : result.appid;
                // Converted whatever the change type; result.app is handed to AppConverter even
                // when it is absent.
                item.app = AppConverter.toApp(result.app);
                response.appList.add(item);
            }
        }
        return response;
    }

    /** The changes to the added apps since the given versions; the data is an AppGetListResponse. */
    public static void getAppList(List<IdVersionReq> idVersions, Callback callback) {
        // Only the id and version of each entry are copied, which is all buildRequest reads. A
        // null list sends an empty request.
        List<App> apps = new ArrayList<App>();
        if (idVersions != null) {
            for (IdVersionReq iv : idVersions) {
                App app = new App();
                app.appID = iv.serverId;
                app.version = iv.version;
                apps.add(app);
            }
        }
        byte[] body = send(ProtocolCodes.APP_GET_LIST, buildRequest(apps), callback);
        // On failure send has already reported to the callback, so returning here avoids a second
        // report.
        if (body == null) {
            return;
        }
        try {
            AppGetListResponse response = parseResponse(new ByteArrayInputStream(body), callback);
            // parseResponse reports a negative result itself and then gives null, so success is
            // sent only for a non-null response.
            if (response != null) {
                CallbackUtils.successCallback(callback, response);
            }
        } catch (IOException e) {
            AppLogger.logException(TAG, e);
            CallbackUtils.ioErrorCallback(callback);
        }
    }

    /** Searches the app library; the data is an AppPage. */
    public static void findApps(String key, PB_ACAppFindRange range, Long startAppId, Callback callback) {
        PB_ACAppFindReq req = new PB_ACAppFindReq();
        req.findkey = key;
        req.findrange = range;
        // startAppId may be null, which leaves that field out of the request.
        req.start_appid = startAppId;
        PB_ACAppFindRsp rsp = call(ProtocolCodes.APP_FIND, req, PB_ACAppFindRsp.class, callback);
        // A failed send or parse was already reported inside call, and a negative result is
        // reported by isError; either way nothing further is sent.
        if (rsp == null || isError(rsp.result, callback)) {
            return;
        }
        AppPage page = new AppPage();
        if (rsp.apps != null) {
            // Apps that AppConverter turns into null are left out, so the page can hold fewer apps
            // than the answer.
            for (PB_ACApp pbApp : rsp.apps) {
                App app = AppConverter.toApp(pbApp);
                if (app != null) {
                    page.appList.add(app);
                }
            }
        }
        CallbackUtils.successCallback(callback, page);
    }

    /** The address a web app starts at; the data is an AppKeyValue (key the url, value its parameters). */
    public static void fetchApp(long appId, Callback callback) {
        PB_ACWebAppStartReq req = new PB_ACWebAppStartReq();
        req.appid = appId;
        PB_ACWebAppStartRsp rsp = call(ProtocolCodes.APP_WEB_START, req, PB_ACWebAppStartRsp.class, callback);
        // The url and its parameters are passed on as the answer gives them; either may be null.
        if (rsp != null && !isError(rsp.result, callback)) {
            AppKeyValue data = new AppKeyValue();
            data.key = rsp.url;
            data.value = rsp.url_param;
            CallbackUtils.successCallback(callback, data);
        }
    }

    /** Adds the apps to the used list. */
    public static void openApps(List<Long> appIds, Callback callback) {
        PB_ACAppAddUsedListReq req = new PB_ACAppAddUsedListReq();
        req.appids = appIds;
        PB_ACAppAddUsedListRsp rsp = call(ProtocolCodes.APP_ADD_USED_LIST, req, PB_ACAppAddUsedListRsp.class, callback);
        if (rsp != null && !isError(rsp.result, callback)) {
            // The success data is the version from the answer, which may be null.
            CallbackUtils.successCallback(callback, rsp.version);
        }
    }

    /** Removes the apps from the used list. */
    public static void closeApps(List<Long> appIds, Callback callback) {
        PB_ACAppRemoveUsedListReq req = new PB_ACAppRemoveUsedListReq();
        req.appids = appIds;
        PB_ACAppRemoveUsedListRsp rsp = call(ProtocolCodes.APP_REMOVE_USED_LIST, req, PB_ACAppRemoveUsedListRsp.class,
                callback);
        if (rsp != null && !isError(rsp.result, callback)) {
            // As in openApps, the success data is rsp.version.
            CallbackUtils.successCallback(callback, rsp.version);
        }
    }

    /** The Android start information of a third-party app; the data is its android part. */
    public static void getThirdAppInfo(long appId, Callback callback) {
        PB_ACThirdAppStartReq req = new PB_ACThirdAppStartReq();
        req.appid = appId;
        req.cdt = CDT;
        PB_ACThirdAppStartRsp rsp = call(ProtocolCodes.APP_THIRD_START, req, PB_ACThirdAppStartRsp.class, callback);
        if (rsp != null && !isError(rsp.result, callback)) {
            // rsp.android is passed on as is, so the callback gets null when the answer has no
            // Android part.
            CallbackUtils.successCallback(callback, rsp.android);
        }
    }

    /** The code a third-party app logs in with; the data is a String. */
    public static void getAppDownloadUrl(long appId, Callback callback) {
        PB_ACThirdAppLoginReq req = new PB_ACThirdAppLoginReq();
        req.appid = appId;
        req.cdt = CDT;
        PB_ACThirdAppLoginRsp rsp = call(ProtocolCodes.APP_THIRD_LOGIN, req, PB_ACThirdAppLoginRsp.class, callback);
        // Sends the third-app login request and gives back its code; nothing else is read from the
        // answer.
        if (rsp != null && !isError(rsp.result, callback)) {
            CallbackUtils.successCallback(callback, rsp.code);
        }
    }

    /** Creates, changes (with name, icon, url) or deletes (id only) the company's web apps. */
    public static void setWebAppStoreApps(List<App> apps, Callback callback) {
        PB_ACAppAdminBatchManageReq req = new PB_ACAppAdminBatchManageReq();
        // This method only wraps AppConverter's list; it adds no per-app information of its own.
        req.apps = AppConverter.toPbAppList(apps);
        PB_ACAppAdminBatchManageRsp rsp = call(ProtocolCodes.APP_ADMIN_BATCH_MANAGE, req,
                PB_ACAppAdminBatchManageRsp.class, callback);
        if (rsp != null && !isError(rsp.result, callback)) {
            // The per-app results are handed on in their protobuf form, unconverted.
            CallbackUtils.successCallback(callback, rsp.results);
        }
    }

    /** The icons offered for web apps; the dataList holds Attachments. */
    public static void getWebAppIconList(Callback callback) throws IOException {
        PB_ACAppGetIconListReq req = new PB_ACAppGetIconListReq();
        // The request always carries version 0, whatever icons the caller already holds.
        req.version = 0;
        PB_ACAppGetIconListRsp rsp = call(ProtocolCodes.APP_GET_ICON_LIST, req, PB_ACAppGetIconListRsp.class, callback);
        if (rsp == null || isError(rsp.result, callback)) {
            return;
        }
        List<Attachment> icons = new ArrayList<Attachment>();
        // Either the list or its attachments may be absent; both cases give the callback an empty,
        // non-null list.
        if (rsp.list != null && rsp.list.atts != null) {
            for (PB_Attachment att : rsp.list.atts) {
                Attachment icon = AppConverter.toAttachment(att);
                if (icon != null) {
                    icons.add(icon);
                }
            }
        }
        CallbackUtils.successCallback(callback, icons);
    }

    /** The hosts H5 apps may load, newer than the version held; the data is a GetH5WhiteListResponse. */
    public static void getH5WhiteList(int version, Callback callback) {
        PB_ACH5GetWhiteListReq req = new PB_ACH5GetWhiteListReq();
        req.white = new PB_ACH5WhiteList();
        req.white.version = version;
        PB_ACH5GetWhiteListRsp rsp = call(ProtocolCodes.APP_H5_GET_WHITE_LIST, req, PB_ACH5GetWhiteListRsp.class,
                callback);
        if (rsp == null || isError(rsp.result, callback)) {
            return;
        }
        // An answer without a white list still succeeds, with null data, so the callback must
        // handle null.
        GetH5WhiteListResponse data = rsp.white == null ? null
                : new GetH5WhiteListResponse(rsp.white.hosts, rsp.white.version);
        CallbackUtils.successCallback(callback, data);
    }

    private static PB_ACApp idVersion(long appId, int version) {
        PB_ACApp app = new PB_ACApp();
        app.appid = appId;
        app.appname = ""; // required by the message (as AppConverter.toPbAppList fills it)
        app.version = version;
        return app;
    }

    /** The list change types as PB_ACAppGetListType numbers them: 1 added, 2 updated, 3 deleted. */
    private static ChangeType toChangeType(Integer type) {
        // An absent or unknown type (for example 4) becomes TYPE_NONE instead of failing the whole
        // parse.
        if (type == null) {
            return ChangeType.TYPE_NONE;
        }
        switch (type) {
            case 1:
                return ChangeType.TYPE_ADD;
            case 2:
                return ChangeType.TYPE_MODIFY;
            case 3:
                return ChangeType.TYPE_DEL;
            default:
                return ChangeType.TYPE_NONE;
        }
    }

    private static boolean isError(Integer result, Callback callback) {
        // Null counts as success; only a negative code is reported. For example, -2 goes to
        // errorCallback as -2 and true is returned.
        if (result != null && result < 0) {
            CallbackUtils.errorCallback(callback, result);
            return true;
        }
        return false;
    }

    /** Sends the request; the answer bytes, or null after telling the callback what failed. */
    private static byte[] send(int code, Message req, Callback callback) {
        MoaResult result = new MoaResult();
        // Runs on the calling thread; a non-zero status is handed to the callback as the error
        // code.
        int status = RequestSender.sendWithTimeout(SERVER_TYPE, code, req.toByteArray(), result, TIMEOUT);
        if (status != 0) {
            CallbackUtils.errorCallback(callback, status);
            return null;
        }
        // A request that gets no answer body is its own error case, separate from a transport
        // status.
        if (result.objectBytes == null) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return null;
        }
        try {
            // Copies the answer into an array, so both call and parseResponse can parse from
            // bytes.
            return readAll(result.objectBytes);
        } catch (IOException e) {
            CallbackUtils.ioErrorCallback(callback);
            return null;
        }
    }

    /**
     * Used by every public method except getAppList: it runs send, then a Wire parse into the
     * given type. Null means the callback was already told.
     */
    private static <T extends Message> T call(int code, Message req, Class<T> type, Callback callback) {
        byte[] body = send(code, req, callback);
        if (body == null) {
            return null;
        }
        try {
            return new Wire().parseFrom(body, type);
        } catch (IOException e) {
            AppLogger.logException(TAG, e);
            CallbackUtils.ioErrorCallback(callback);
            return null;
        }
    }

    private static byte[] readAll(ByteArrayInputStream in) throws IOException {
        // On a ByteArrayInputStream, available() is the count of bytes left, so one read fills the
        // array.
        byte[] bytes = new byte[in.available()];
        int n = ((InputStream) in).read(bytes);
        // A short read is trimmed to the bytes actually read. If read gives -1 on an exhausted
        // stream, Math.max keeps the copy length at 0, so an empty answer yields an empty array.
        if (n < bytes.length) {
            byte[] copy = new byte[Math.max(n, 0)];
            System.arraycopy(bytes, 0, copy, 0, copy.length);
            return copy;
        }
        return bytes;
    }
}
