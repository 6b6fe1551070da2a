/*
 * Talks to the field-work server (service 55) and keeps a local ORMLite table of LegWork rows in
 * step with it. Each network call is a ProtoRequest2 whose buildRequest fills a protobuf request
 * and whose parseResponse decodes the reply, writes returned records into the local table through
 * saveFromServer, and reports through CallbackUtils. sendAsync runs most of these requests on a
 * BackgroundTask. The list loaders instead deliver twice to a SendingListener: local data first
 * (LOCALE), then the server reply (NET). Small settings (return-visit switch, customer-required
 * flag, default copy-to ids) live in the application key-value store, and the location mode lives
 * in a shared LocationModeCache.
 */
package com.garsadex.pocket.legwork.permission2;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.callback.OnReturnResult;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.legwork.LegWorkDateUtils;
import com.garsadex.pocket.legwork.dto.LegWorkGroups;
import com.garsadex.pocket.legwork.dto.RangeQuery;
import com.garsadex.pocket.legwork.dto.ReplyQuery;
import com.garsadex.pocket.legwork.permission.LegWorkDao;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.pojo.LocationMode;
import com.garsadex.pocket.legwork.vo.LegWorkCCGroupLineVo;
import com.garsadex.pocket.legwork.vo.LegWorkDetail;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.CrmMarkerVo;
import com.garsadex.pocket.protobuf.PB_AddLegworkReq;
import com.garsadex.pocket.protobuf.PB_AddLegworkRsp;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_DelLegworksReq;
import com.garsadex.pocket.protobuf.PB_DelLegworksRsp;
import com.garsadex.pocket.protobuf.PB_GetCcConfigReq;
import com.garsadex.pocket.protobuf.PB_GetCcConfigRsp;
import com.garsadex.pocket.protobuf.PB_GetCcDetailReq;
import com.garsadex.pocket.protobuf.PB_GetCcDetailRsp;
import com.garsadex.pocket.protobuf.PB_GetCcGroupsReq;
import com.garsadex.pocket.protobuf.PB_GetCcGroupsRsp;
import com.garsadex.pocket.protobuf.PB_GetLegworkReq;
import com.garsadex.pocket.protobuf.PB_GetLegworkRsp;
import com.garsadex.pocket.protobuf.PB_GetLegworksByTimeReq;
import com.garsadex.pocket.protobuf.PB_GetLegworksByTimeRsp;
import com.garsadex.pocket.protobuf.PB_GetLegworksReq;
import com.garsadex.pocket.protobuf.PB_GetLegworksRsp;
import com.garsadex.pocket.protobuf.PB_GetLocateModeReq;
import com.garsadex.pocket.protobuf.PB_GetLocateModeRsp;
import com.garsadex.pocket.protobuf.PB_GetLwConfigReq;
import com.garsadex.pocket.protobuf.PB_GetLwConfigRsp;
import com.garsadex.pocket.protobuf.PB_GetServerTimestampReq;
import com.garsadex.pocket.protobuf.PB_GetServerTimestampRsp;
import com.garsadex.pocket.protobuf.PB_Legwork;
import com.garsadex.pocket.protobuf.PB_LocateMode;
import com.garsadex.pocket.protobuf.PB_LwGetLegworksByIdsReq;
import com.garsadex.pocket.protobuf.PB_LwGetLegworksByIdsRsp;
import com.garsadex.pocket.protobuf.PB_MapPostion;
import com.garsadex.pocket.protobuf.PB_ModLegworkReq;
import com.garsadex.pocket.protobuf.PB_ModLegworkRsp;
import com.garsadex.pocket.protobuf.PB_ReturnVisitSwitch;
import com.garsadex.pocket.protobuf.PB_SearchLegworkMapReq;
import com.garsadex.pocket.protobuf.PB_SearchLegworkMapRsp;
import com.garsadex.pocket.protobuf.PB_SetLocateModeReq;
import com.garsadex.pocket.protobuf.PB_SetLocateModeRsp;
import com.garsadex.pocket.protobuf.PB_SetLwConfigReq;
import com.garsadex.pocket.protobuf.PB_SetLwConfigRsp;
import com.garsadex.pocket.protobuf.PB_SetReturnVisitSwitchReq;
import com.garsadex.pocket.protobuf.PB_SetReturnVisitSwitchRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;



/**
 * 外勤记录的收取、提交、删除和草稿，以及外勤相关的配置（回访短信、客户必选、定位方式、服务器时间）。
 */
public class LegWorkRepository {

    /**
     * Log tag used for every error and info message in this class.
     */
    private static final String TAG = "LegWorkRepository";

    /** 外勤服务 */
    private static final short SERVER_LEGWORK = 55;

    /**
     * Key-value store keys; each setter and its getter must use the same key, or reads fall back
     * to their defaults.
     */
    private static final String KEY_RETURN_VISIT_SWITCH = "legwork_return_visit_switch";
    private static final String KEY_CUSTOMER_REQUIRED = "legwork_customer_required";
    private static final String KEY_COPY_TO_IDS = "legwork_copy_to_ids";

    /**
     * One cache shared by all callers; getLocationMode writes it after a successful server reply
     * and reads it as the fallback when the server fails.
     */
    private static final LocationModeCache locationModeCache = new LocationModeCache();

    // ---------------- 服务器时间 ----------------

    /** 取服务器时间，callback 的 data 为 Long */
    public static void fetchServerTime(final Callback callback) {
        // The response is not checked for an error result; rsp.timestamp is passed on as is, and
        // may be null if the server left it out.
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                return new PB_GetServerTimestampReq();
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetServerTimestampRsp rsp = new Wire().parseFrom(in, PB_GetServerTimestampRsp.class);
                CallbackUtils.successCallback(cb, rsp.timestamp);
            }
        }, ProtocolCodes.LW_GET_SERVER_TIMESTAMP, callback);
    }

    // ---------------- 外勤配置 ----------------

    /** 取“外勤必须选择客户”的设置并存入本地，callback 的 data 为 Long（1 为必选） */
    public static void loadCustomerRequiredSetting(final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                return new PB_GetLwConfigReq();
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetLwConfigRsp rsp = new Wire().parseFrom(in, PB_GetLwConfigRsp.class);
                // A null result or any non-negative result counts as success, so a reply with
                // result 2 still stores and reports the flag; only negative results go to the
                // error path.
                if (rsp.result == null || rsp.result >= 0) {
                    saveCustomerRequired(rsp.customer_required);
                    // A missing customer_required is both stored and reported as 0, so callers
                    // never receive null.
                    CallbackUtils.successCallback(cb, rsp.customer_required == null ? 0L : rsp.customer_required);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.GET_LW_CONFIG, callback);
    }

    /** 本地保存“外勤必须选择客户”，null 存为 0 */
    public static void saveCustomerRequired(Long required) {
        // Saving null writes 0, which matches the default that getCustomerRevisitOption reads back
        // when the key is absent.
        MoaApplication.getInstance2().getKvStore().putLong(KEY_CUSTOMER_REQUIRED, required == null ? 0L : required);
    }

    /** 本地存的“外勤必须选择客户”，1 为必选 */
    public static long getCustomerRevisitOption() {
        return MoaApplication.getInstance2().getKvStore().getLong(KEY_CUSTOMER_REQUIRED, 0L);
    }

    /** 修改“外勤必须选择客户”（0/1），成功且 saveLocal 时存入本地 */
    public static void updateCustomerRevisitOption(final long value, final Callback callback, final boolean saveLocal) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SetLwConfigReq req = new PB_SetLwConfigReq();
                req.customer_required = value;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SetLwConfigRsp rsp = new Wire().parseFrom(in, PB_SetLwConfigRsp.class);
                // Unlike the read call, only a null or zero result is success here, so the local
                // value changes only after the server has accepted it.
                if (rsp.result == null || rsp.result == 0) {
                    if (saveLocal) {
                        saveCustomerRequired(value);
                    }
                    // The data delivered is the value that was requested, not a value read back
                    // from the reply.
                    CallbackUtils.successCallback(cb, value);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.SET_LW_CONFIG, callback);
    }

    /** 回访短信开关的状态码：0 未申请，1 已开通，2 已关闭 */
    public static int toReturnVisitState(PB_ReturnVisitSwitch rtswitch) {
        // Any other value, including null and SWITCH_NO_APPLY, maps to 0.
        if (rtswitch == PB_ReturnVisitSwitch.SWITCH_ON) {
            return 1;
        } else if (rtswitch == PB_ReturnVisitSwitch.SWITCH_OFF) {
            return 2;
        }
        return 0;
    }

    public static void saveReturnVisitSwitch(PB_ReturnVisitSwitch rtswitch) {
        // The enum is stored as its 0/1/2 state code, so getRevisitMsgState returns the code and
        // never the enum.
        MoaApplication.getInstance2().getKvStore().putInt(KEY_RETURN_VISIT_SWITCH, toReturnVisitState(rtswitch));
    }

    /** 本地存的回访短信开关状态码 */
    public static int getRevisitMsgState() {
        return MoaApplication.getInstance2().getKvStore().getInt(KEY_RETURN_VISIT_SWITCH, 0);
    }

    /** 设置回访短信开关（1 开通，2 关闭），成功且 saveLocal 时存入本地 */
    public static void updateRevisitMsgState(final int code, final Callback callback, final boolean saveLocal) {
        // 1 becomes SWITCH_ON and 2 SWITCH_OFF; any other code, such as 0 or 5, is sent as
        // SWITCH_NO_APPLY.
        final PB_ReturnVisitSwitch rtswitch = code == 1 ? PB_ReturnVisitSwitch.SWITCH_ON
                : code == 2 ? PB_ReturnVisitSwitch.SWITCH_OFF : PB_ReturnVisitSwitch.SWITCH_NO_APPLY;
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SetReturnVisitSwitchReq req = new PB_SetReturnVisitSwitchReq();
                req.rtswitch = rtswitch;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SetReturnVisitSwitchRsp rsp = new Wire().parseFrom(in, PB_SetReturnVisitSwitchRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    if (saveLocal) {
                        saveReturnVisitSwitch(rtswitch);
                    }
                    // Success reports the caller's original code, so a request made with 5 reports
                    // 5 even though SWITCH_NO_APPLY was sent and state 0 was stored.
                    CallbackUtils.successCallback(cb, code);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.SET_RETURN_VISIT_SWITCH, callback);
    }

    // ---------------- 当前用户的外勤角色 ----------------

    /** 外勤管理员为 1，其他为 2 */
    public static int getUserRole() {
        // Role depends only on the local PRVLG_MNG_LEGWORK privilege check; no server call is
        // made.
        return PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_LEGWORK) ? 1 : 2;
    }

    // ---------------- 定位方式 ----------------

    /** 从服务器取定位方式并存入本地；失败时退回本地存的。callback 的 data 为 LocationMode */
    public static void getLocationMode(final CompletionCallback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                return new PB_GetLocateModeReq();
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetLocateModeRsp rsp = new Wire().parseFrom(in, PB_GetLocateModeRsp.class);
                // TWICE becomes locationTime 1 and every other mode becomes 0, the same encoding
                // setLocationMode uses in reverse.
                if (rsp.result == null || rsp.result == 0) {
                    LocationMode mode = new LocationMode();
                    mode.locationTime = rsp.mode == PB_LocateMode.TWICE ? 1 : 0;
                    locationModeCache.saveLocationMode(mode);
                    CallbackUtils.successCallback(cb, mode);
                } else {
                    // A server error still succeeds when the cache holds a mode; the error code is
                    // delivered only when nothing is cached.
                    deliverCachedLocationMode(cb, rsp.result);
                }
            }
        }, ProtocolCodes.GET_LOCATE_MODE, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // With no callback the reply is dropped, but the request has already been sent and
                // a successful mode has already been cached in parseResponse.
                if (callback == null) {
                    return;
                }
                // onComplete always runs before the result is delivered, whether the result came
                // from the server or from the cache.
                callback.onComplete();
                // Covers failures that never reach parseResponse, such as network errors, which
                // report error with no data; those also fall back to the cached mode.
                if (info.error && info.data == null) {
                    deliverCachedLocationMode(callback, info.errorCode);
                } else {
                    callback.deliver(info);
                }
            }
        });
    }

    /**
     * Shared fallback for both failure paths of getLocationMode: the cached mode, or errorCode
     * when the cache is empty.
     */
    private static void deliverCachedLocationMode(Callback cb, int errorCode) {
        LocationMode cached = locationModeCache.getLocationMode();
        if (cached != null) {
            CallbackUtils.successCallback(cb, cached);
        } else {
            CallbackUtils.errorCallback(cb, errorCode);
        }
    }

    /** 设置定位方式（locationTime 0 一次，1 两次），成功后存入本地 */
    public static void setLocationMode(final LocationMode mode, final Callback callback) {
        // A null mode fails at once with -1 and nothing is sent.
        if (mode == null) {
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SetLocateModeReq req = new PB_SetLocateModeReq();
                // Only locationTime 1 maps to TWICE; 0 or any other value is sent as ONCE.
                req.mode = mode.locationTime == 1 ? PB_LocateMode.TWICE : PB_LocateMode.ONCE;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SetLocateModeRsp rsp = new Wire().parseFrom(in, PB_SetLocateModeRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    // The caller's mode object is cached as it is, so a locationTime such as 5,
                    // sent as ONCE, is cached as 5.
                    locationModeCache.saveLocationMode(mode);
                    CallbackUtils.successCallback(cb, mode);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.SET_LOCATE_MODE, callback);
    }

    // ---------------- 外勤记录（服务器） ----------------

    /** 先交本地记录，再交服务器记录（存入本地）；data 为 LegWorkDetail */
    public static void loadLegWork(final long serverId, final SendingListener listener, final boolean loadLocal) {
        // A null listener ends the call before either the local read or the network request.
        if (listener == null) {
            return;
        }
        // The local result is delivered on the caller's thread before the request is queued; its
        // data stays null when no row has this server id or the query throws, so the listener must
        // handle a LOCALE delivery with no data.
        if (loadLocal) {
            SendingInfo<LegWorkDetail> local = new SendingInfo<LegWorkDetail>();
            local.channel = SendingChannel.LOCALE;
            local.source = SendingChannel.LOCALE;
            try {
                LegWork work = LegWorkDao.INSTANCE.queryByServerId(serverId);
                if (work != null) {
                    local.data = LegWorkDetail.Factory.create(work);
                }
            } catch (SQLException e) {
                AppLogger.error(TAG, "loadLegWork local: " + e);
            }
            listener.deliver(local);
        }
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetLegworkReq req = new PB_GetLegworkReq();
                req.lwid = serverId;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetLegworkRsp rsp = new Wire().parseFrom(in, PB_GetLegworkRsp.class);
                // A reply with no legwork is an error even when result is 0; in that case result
                // is usually null, so the code becomes -1.
                if ((rsp.result == null || rsp.result == 0) && rsp.legwork != null) {
                    // The fetched record is written to the local table before the detail is built,
                    // so the next LOCALE read returns this version.
                    LegWork work = saveFromServer(rsp.legwork);
                    CallbackUtils.successCallback(cb, LegWorkDetail.Factory.create(work));
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result == null ? -1 : rsp.result);
                }
            }
        }, ProtocolCodes.LW_GET_LEGWORK, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // The callback result is copied into a NET SendingInfo; error and isError, and
                // channel and source, are each set to the same value.
                SendingInfo<T> net = new SendingInfo<T>();
                net.channel = SendingChannel.NET;
                net.source = SendingChannel.NET;
                net.error = info.error;
                net.isError = info.error;
                net.errorCode = info.errorCode;
                net.data = info.data;
                listener.deliver(net);
            }
        });
    }

    /** 按服务器id取多条外勤记录（存入本地），callback 的 dataList 为 LegWorkVo */
    public static void loadLegWorks(final List<Long> serverIds, final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_LwGetLegworksByIdsReq req = new PB_LwGetLegworksByIdsReq();
                // A null id list is sent as an empty list rather than leaving the protobuf field
                // unset.
                req.lwids = serverIds == null ? new ArrayList<Long>() : serverIds;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_LwGetLegworksByIdsRsp rsp = new Wire().parseFrom(in, PB_LwGetLegworksByIdsRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    List<LegWork> works = new ArrayList<LegWork>();
                    if (rsp.legworks != null) {
                        // Each returned record is saved locally before conversion, and the list
                        // keeps the server's order.
                        for (PB_Legwork pb : rsp.legworks) {
                            works.add(saveFromServer(pb));
                        }
                    }
                    CallbackUtils.successCallback(cb, LegWorkVo.Factory.convertList(works));
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.LW_GET_LEGWORKS_BY_IDS, callback);
    }

    /** 在服务器上新建外勤，callback 的 data 为服务器id */
    public static void createLegWork(final LegWork work, final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_AddLegworkReq req = new PB_AddLegworkReq();
                // toPb leaves lwid unset while serverId is not positive, so a new record goes out
                // without an id.
                req.legwork = toPb(work);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_AddLegworkRsp rsp = new Wire().parseFrom(in, PB_AddLegworkRsp.class);
                // Success needs both an OK result and a returned id; when result is 0 but lwid is
                // missing, the error code becomes -1.
                if ((rsp.result == null || rsp.result == 0) && rsp.lwid != null) {
                    // The caller's LegWork object is updated with the server id, publish time and
                    // SUCCESS, then saved under its existing local id, so the row that send
                    // created in SENDING state becomes the sent record.
                    work.serverId = rsp.lwid;
                    if (rsp.publish_time != null) {
                        work.createdTime = rsp.publish_time;
                    }
                    work.sendStatus = SendStatus.SUCCESS;
                    saveLocal(work);
                    CallbackUtils.successCallback(cb, rsp.lwid);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result == null ? -1 : rsp.result);
                }
            }
        }, ProtocolCodes.LW_ADD_LEGWORK, callback);
    }

    /** 在服务器上修改外勤，callback 的 data 为服务器id */
    public static void updateLegWork(final LegWork work, final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_ModLegworkReq req = new PB_ModLegworkReq();
                req.legwork = toPb(work);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_ModLegworkRsp rsp = new Wire().parseFrom(in, PB_ModLegworkRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    // updatedTime changes only when the server returns a modify time; otherwise
                    // the local value is kept.
                    if (rsp.modify_time != null) {
                        work.updatedTime = rsp.modify_time;
                    }
                    work.sendStatus = SendStatus.SUCCESS;
                    saveLocal(work);
                    // Reports the server id the work already had, because a modify reply carries
                    // no id.
                    CallbackUtils.successCallback(cb, work.serverId);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.LW_MOD_LEGWORK, callback);
    }

    /** 直接提交到服务器，成功后才回调 */
    public static void createLegworkDirectly(LegWork work, MapPosition position, Callback callback) {
        // The given position fills in only when the work has none, so a position set earlier is
        // never replaced.
        if (work.position == null) {
            work.position = position;
        }
        work.dataType = LegWork.WorkType.NORMAL;
        // Nothing is saved locally first; the row is written only inside createLegWork after the
        // server accepts it, so a failure leaves no local trace.
        createLegWork(work, callback);
    }

    /**
     * 先以发送中状态存入本地并回调（payload 为本地的 LegWork），再在后台提交；提交失败时标为发送失败，可重发
     */
    public static void createLegwork(final LegWork work, MapPosition position, Callback callback) {
        if (work.position == null) {
            work.position = position;
        }
        work.dataType = LegWork.WorkType.NORMAL;
        // The SENDING row is written before the network call, so the record is in the local table,
        // and in buildGroups' history group, while the request runs.
        work.sendStatus = SendStatus.SENDING;
        if (!saveLocal(work)) {
            // If the local save fails, nothing is sent and the caller gets the SQL error instead.
            CallbackUtils.sqlExceptionErrorCallback(callback);
            return;
        }
        // The caller gets success with the local object as soon as it is saved; the later server
        // outcome is not reported to this callback, only written to the row by send.
        CallbackUtils.successCallback(callback, work);
        send(work);
    }

    /** 提交外勤（签到），结果交给 callback */
    public static void submitLegWork(LegWork work, Callback callback) {
        // Same path as createLegworkDirectly without the position fallback: no local save before
        // the server accepts the record.
        work.dataType = LegWork.WorkType.NORMAL;
        createLegWork(work, callback);
    }

    /** 重发本地发送失败的外勤 */
    public static void resendLegwork(int localId, Callback callback) {
        try {
            LegWork work = LegWorkDao.INSTANCE.queryById(localId);
            if (work == null) {
                // An unknown local id fails with -1 and nothing is sent.
                CallbackUtils.errorCallback(callback, -1);
                return;
            }
            work.sendStatus = SendStatus.SENDING;
            // The save result is ignored here, so the work is still sent even if marking it
            // SENDING failed.
            saveLocal(work);
            CallbackUtils.successCallback(callback, work);
            send(work);
        } catch (SQLException e) {
            AppLogger.error(TAG, "resendLegwork: " + e);
            CallbackUtils.sqlExceptionErrorCallback(callback);
        }
    }

    /**
     * Background submit used by createLegwork and resendLegwork; success is written by
     * createLegWork or updateLegWork, and this callback handles only failure.
     */
    private static void send(final LegWork work) {
        Callback result = new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    AppLogger.info(TAG, "send legwork failed: " + info.errorCode);
                    // On failure the row is saved as FAILURE, which keeps it in the unsent group
                    // so resendLegwork can pick it up by local id.
                    work.sendStatus = SendStatus.FAILURE;
                    saveLocal(work);
                }
            }
        };
        // A positive serverId means the server already has the record, so it is modified;
        // otherwise it is created. For example, a record that failed after a create succeeded
        // (serverId 812) is resent as a modify.
        if (work.serverId > 0) {
            updateLegWork(work, result);
        } else {
            createLegWork(work, result);
        }
    }

    /** 删除服务器上的外勤，成功后删除本地记录 */
    public static void delete(final long serverId, final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_DelLegworksReq req = new PB_DelLegworksReq();
                // The batch-delete request is used with a one-element list.
                List<Long> ids = new ArrayList<Long>(1);
                ids.add(serverId);
                req.lwids = ids;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_DelLegworksRsp rsp = new Wire().parseFrom(in, PB_DelLegworksRsp.class);
                Integer result = rsp.result;
                // The overall result can be OK while the single id failed, so the first per-id
                // failure result is used when present; for example result 0 with fails[0].result 7
                // is reported as error 7.
                if ((result == null || result == 0) && rsp.fails != null && !rsp.fails.isEmpty()) {
                    result = rsp.fails.get(0).result;
                }
                if (result == null || result == 0) {
                    try {
                        // A failure to delete the local row is only logged; the caller still gets
                        // success, because the server deletion went through.
                        LegWorkDao.INSTANCE.deleteByServerId(LegWork.class, serverId);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "delete local: " + e);
                    }
                    CallbackUtils.successCallback(cb, serverId);
                } else {
                    CallbackUtils.errorCallback(cb, result);
                }
            }
        }, ProtocolCodes.LW_DEL_LEGWORKS, callback);
    }

    /** 删除外勤：已提交的先在服务器上删除，未提交的只删本地 */
    public static void deleteLegWork(final int localId, final Callback callback) {
        // If the lookup throws, work stays null and the call falls through to deleting the local
        // row only.
        LegWork work = null;
        try {
            work = LegWorkDao.INSTANCE.queryById(localId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "deleteLegWork: " + e);
        }
        // Records that reached the server are deleted there first, and the local row is removed
        // only on success; anything with serverId not positive is local only.
        if (work != null && work.serverId > 0) {
            final long serverId = work.serverId;
            delete(serverId, callback);
        } else {
            deleteByLocalId(localId, callback);
        }
    }

    /** 取时间段内有外勤的抄送部门，callback 的 dataList 为 LegWorkCCGroupLineVo */
    public static void getCCGroupLines(final long startTime, final long endTime, final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetCcGroupsReq req = new PB_GetCcGroupsReq();
                req.stime = startTime;
                req.etime = endTime;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetCcGroupsRsp rsp = new Wire().parseFrom(in, PB_GetCcGroupsRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    ArrayList<LegWorkCCGroupLineVo> lines = new ArrayList<LegWorkCCGroupLineVo>();
                    if (rsp.groups != null) {
                        GroupService2 groupService = new GroupService2();
                        for (PB_GetCcGroupsRsp.PB_GroupStatic g : rsp.groups) {
                            // Entries with no group id are skipped, so the result can be shorter
                            // than rsp.groups.
                            if (g.gid == null) {
                                continue;
                            }
                            LegWorkCCGroupLineVo vo = new LegWorkCCGroupLineVo();
                            vo.groupId = g.gid;
                            Group group = groupService.getGroup(g.gid);
                            if (group != null) {
                                vo.groupName = group.name;
                            } else {
                                vo.unresolved = true;
                                vo.deleted = true;
                            }
                            lines.add(vo);
                        }
                    }
                    CallbackUtils.successCallback(cb, lines);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.LW_GET_CC_GROUPS, callback);
    }

    /**
     * 取某天抄送给我的外勤（groupId 大于 0 时限于该部门），每页 count 条，lastLwtime 为上一页最后一条的外勤时间（0 为第一页）。
     * callback 的 dataList 为 LegWorkVo，pageKey 为外勤时间。
     */
    public static void loadVisitList(final long day, final long groupId, final int count, final long lastLwtime,
                                     final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetCcDetailReq req = new PB_GetCcDetailReq();
                req.day = day;
                List<Long> gids = new ArrayList<Long>();
                // A groupId of 0 or less sends an empty gids list, which leaves the request
                // without a department filter.
                if (groupId > 0) {
                    gids.add(groupId);
                }
                req.gids = gids;
                req.count = count;
                // Leaving prev_lwtime unset when lastLwtime is 0 asks for the first page.
                if (lastLwtime > 0) {
                    req.prev_lwtime = lastLwtime;
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetCcDetailRsp rsp = new Wire().parseFrom(in, PB_GetCcDetailRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    List<LegWork> works = new ArrayList<LegWork>();
                    // A LinkedHashSet drops repeat creators while keeping the order in which they
                    // first appear in the page.
                    Set<Long> signers = new LinkedHashSet<Long>();
                    if (rsp.legworks != null) {
                        for (PB_Legwork pb : rsp.legworks) {
                            works.add(saveFromServer(pb));
                            if (pb.uid != null) {
                                signers.add(pb.uid);
                            }
                        }
                    }
                    // 本地只有编号、没有名字的外勤人先从服务端取来, 列表才显示得出是谁
                    List<Contact> known = ContactService.queryContacts(signers);
                    // A null result from the contact query is treated as no known contacts, so
                    // every signer would be refreshed.
                    for (Contact c : known == null ? new ArrayList<Contact>() : known) {
                        if (c != null && !TextUtils.isEmpty(c.name)) {
                            signers.remove(c.serverId);
                        }
                    }
                    if (!signers.isEmpty()) {
                        // The refresh request is started only when at least one signer lacks a
                        // name; the list below is delivered without waiting for it.
                        ContactService.refreshContacts(signers);
                    }
                    List<LegWorkVo> vos = LegWorkVo.Factory.convertList(works);
                    if (vos != null) {
                        for (LegWorkVo vo : vos) {
                            // Each item's workTime becomes its pageKey, and the last item's
                            // pageKey is meant to be passed back as lastLwtime for the next page.
                            vo.pageKey = vo.workTime;
                        }
                    }
                    CallbackUtils.successCallback(cb, vos);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.LW_GET_CC_DETAIL, callback);
    }

    /** 取某天有抄送外勤的部门，callback 的 dataList 为 LegWorkCCGroupLineVo */
    public static void loadDepartGroups(long day, Callback callback) {
        // getDayRange turns one day into a two-element range; element 0 is passed as the start and
        // element 1 as the end.
        long[] range = LegWorkDateUtils.getDayRange(day);
        getCCGroupLines(range[0], range[1], callback);
    }

    /**
     * 外勤主列表：先交本地数据（LOCALE），再交服务器数据（NET，存入本地），data 均为 LegWorkGroups：
     * history 为未发送成功的外勤，current 为草稿，pending 为已发送的一页外勤（外勤时间早于 preLwTime，0 为第一页）。
     * isPullRefresh 只供调用方区分下拉刷新，两路数据照常交付。
     */
    public static void loadLegWorks(final long preLwTime, final int count, final SendingListener listener,
                                    final boolean isPullRefresh) {
        // A null listener ends the call before the background task is started.
        if (listener == null) {
            return;
        }
        new BackgroundTask() {
            @Override
            public void run() {
                SendingInfo<LegWorkGroups> local = new SendingInfo<LegWorkGroups>();
                local.channel = SendingChannel.LOCALE;
                local.source = SendingChannel.LOCALE;
                try {
                    // The local snapshot uses the same preLwTime and count as the server request,
                    // so both deliveries describe the same page.
                    local.data = buildGroups(queryLocalSent(preLwTime, count));
                } catch (SQLException e) {
                    AppLogger.error(TAG, "loadLegWorks local: " + e);
                    // A failed local read still leads to the network request; the listener gets a
                    // LOCALE delivery with error set and null data, then the NET one.
                    local.error = true;
                    local.isError = true;
                    local.errorCode = ErrorCodes.DEFAULT_ERROR;
                }
                listener.deliver(local);
                // The request is sent directly on this background thread instead of through
                // sendAsync, so the NET delivery always comes after the LOCALE one.
                new ProtoRequest2() {
                    @Override
                    public Message buildRequest() {
                        PB_GetLegworksReq req = new PB_GetLegworksReq();
                        req.type = PB_GetLegworksReq.PB_Type.PUBLISH;
                        req.count = count;
                        if (preLwTime > 0) {
                            req.prev_lwtime = preLwTime;
                        }
                        return req;
                    }

                    @Override
                    public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                        PB_GetLegworksRsp rsp = new Wire().parseFrom(in, PB_GetLegworksRsp.class);
                        // Only a non-null, non-zero result is an error here; a missing result is
                        // read as success.
                        if (rsp.result != null && rsp.result != 0) {
                            CallbackUtils.errorCallback(cb, rsp.result);
                            return;
                        }
                        // Ids the server reports as deleted are removed locally before the page is
                        // saved; a failure on one id is logged and the rest continue.
                        if (rsp.dels != null) {
                            for (Long id : rsp.dels) {
                                try {
                                    LegWorkDao.INSTANCE.deleteByServerId(LegWork.class, id);
                                } catch (SQLException e) {
                                    AppLogger.error(TAG, "loadLegWorks delete: " + e);
                                }
                            }
                        }
                        List<LegWork> works = new ArrayList<LegWork>();
                        if (rsp.legworks != null) {
                            for (PB_Legwork pb : rsp.legworks) {
                                works.add(saveFromServer(pb));
                            }
                        }
                        try {
                            // buildGroups reads the unsent and draft rows from the table again, so
                            // the NET delivery also includes local-only records.
                            CallbackUtils.successCallback(cb, buildGroups(works));
                        } catch (SQLException e) {
                            AppLogger.error(TAG, "loadLegWorks groups: " + e);
                            CallbackUtils.sqlExceptionErrorCallback(cb);
                        }
                    }
                }.send(SERVER_LEGWORK, ProtocolCodes.LW_GET_LEGWORKS, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        SendingInfo<T> net = new SendingInfo<T>();
                        net.channel = SendingChannel.NET;
                        net.source = SendingChannel.NET;
                        net.error = info.error;
                        net.isError = info.error;
                        net.errorCode = info.errorCode;
                        net.data = info.data;
                        listener.deliver(net);
                    }
                });
            }
        }.start();
    }

    /** 本地已发送的外勤，外勤时间早于 preLwTime（0 不限），按外勤时间倒序取 count 条 */
    private static List<LegWork> queryLocalSent(long preLwTime, int count) throws SQLException {
        // Returns only records the server has (server_id > 0) that are not drafts.
        Dao<LegWork, Integer> dao = DaoResolver.daoFor(LegWork.class);
        QueryBuilder<LegWork, Integer> qb = dao.queryBuilder();
        Where<LegWork, Integer> where = qb.where().gt("server_id", 0L).and().ne("f_data_type", LegWork.WorkType.DRAFT);
        // Strictly earlier than preLwTime, so the record at the page boundary is not repeated on
        // the next page.
        if (preLwTime > 0) {
            where.and().lt("f_lwtime", preLwTime);
        }
        // Newest first, at most count rows; for example count 20 with preLwTime 0 returns the 20
        // most recent sent records.
        return qb.orderBy("f_lwtime", false).limit((long) count).query();
    }

    /** 以 sent 为 pending，加上本地未发送成功的外勤（history）和草稿（current） */
    private static LegWorkGroups buildGroups(List<LegWork> sent) throws SQLException {
        Dao<LegWork, Integer> dao = DaoResolver.daoFor(LegWork.class);
        // history: every non-draft record with no server id yet, in SENDING or FAILURE state,
        // newest first and with no page limit.
        List<LegWork> unsent = dao.queryBuilder().orderBy("f_lwtime", false).where()
                .le("server_id", 0L).and().ne("f_data_type", LegWork.WorkType.DRAFT).query();
        // current: every draft, with no ordering or limit applied.
        List<LegWork> drafts = dao.queryBuilder().where().eq("f_data_type", LegWork.WorkType.DRAFT).query();
        LegWorkGroups groups = new LegWorkGroups();
        // Only pending depends on the page passed in; history and current are the full local sets
        // on every call.
        groups.pending = LegWorkVo.Factory.convertList(sent);
        groups.history = LegWorkVo.Factory.convertList(unsent);
        groups.current = LegWorkVo.Factory.convertList(drafts);
        return groups;
    }

    /** 客户的外勤，每页 count 条，prevLwtime 为上一页最后一条的外勤时间（0 为第一页）；callback 的 dataList 为 LegWorkVo */
    public static void loadCustomerLegWorks(final long customerId, final long prevLwtime, final int count,
                                            final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetLegworksReq req = new PB_GetLegworksReq();
                req.type = PB_GetLegworksReq.PB_Type.CUSTOMER;
                req.customer_id = customerId;
                req.count = count;
                // prev_lwtime is sent only for later pages; 0 leaves it out.
                if (prevLwtime > 0) {
                    req.prev_lwtime = prevLwtime;
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetLegworksRsp rsp = new Wire().parseFrom(in, PB_GetLegworksRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    // Records returned for a customer are also written to the local table, the
                    // same as records from the user's own list.
                    CallbackUtils.successCallback(cb, saveAllFromServer(rsp.legworks));
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.LW_GET_LEGWORKS, callback);
    }

    /**
     * 某成员在时间段内的外勤，每页 count 条，prevLwtime 为上一页最后一条的外勤时间（0 为第一页）；
     * ascending 为 true 时按时间正序，否则倒序。callback 的 dataList 为 LegWorkVo
     */
    public static void loadByContact(final long contactId, final long startTime, final long endTime, final int count,
                                     final long prevLwtime, final boolean ascending, final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetLegworksByTimeReq req = new PB_GetLegworksByTimeReq();
                req.uid = contactId;
                req.stime = startTime;
                req.etime = endTime;
                req.count = count;
                // Omitted on the first page; later pages continue from the last item's time in the
                // chosen sort order.
                if (prevLwtime > 0) {
                    req.prev_lwtime = prevLwtime;
                }
                req.sorttype = ascending ? PB_GetLegworksByTimeReq.PB_SortType.FORWARD
                        : PB_GetLegworksByTimeReq.PB_SortType.REVERSE;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetLegworksByTimeRsp rsp = new Wire().parseFrom(in, PB_GetLegworksByTimeRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    CallbackUtils.successCallback(cb, saveAllFromServer(rsp.legworks));
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }, ProtocolCodes.LW_GET_LEGWORKS_BY_TIME, callback);
    }

    /**
     * Writes each server record locally in order and converts the saved objects; a null list gives
     * an empty conversion.
     */
    private static List<LegWorkVo> saveAllFromServer(List<PB_Legwork> legworks) {
        List<LegWork> works = new ArrayList<LegWork>();
        if (legworks != null) {
            for (PB_Legwork pb : legworks) {
                works.add(saveFromServer(pb));
            }
        }
        return LegWorkVo.Factory.convertList(works);
    }

    /** 地图上一次最多显示的外勤数 */
    private static final long MAP_MARKER_LIMIT = 200;

    /**
     * 查地图区域内、时间段内（pid 大于 0 时限于该成员）的外勤；回调为 OnReturnResult，extra 为 query，
     * dataList 为 CrmMarkerVo。
     */
    public static void queryRange(final RangeQuery query, final Callback callback) {
        sendAsync(new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SearchLegworkMapReq req = new PB_SearchLegworkMapReq();
                req.top_left = query.topLeft;
                req.bottom_right = query.bottomRight;
                req.size = MAP_MARKER_LIMIT;
                List<Long> pids = new ArrayList<Long>();
                // pid 0 or less sends an empty pids list, which leaves the search without a member
                // filter.
                if (query.pid > 0) {
                    pids.add(query.pid);
                }
                req.pids = pids;
                req.stime = query.startTime;
                req.etime = query.endTime;
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SearchLegworkMapRsp rsp = new Wire().parseFrom(in, PB_SearchLegworkMapRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                List<CrmMarkerVo> markers = new ArrayList<CrmMarkerVo>();
                List<LegWork> works = new ArrayList<LegWork>();
                if (rsp.legworks != null) {
                    for (PB_Legwork pb : rsp.legworks) {
                        // Map results are only converted, not saved, so panning the map does not
                        // add rows to the local table.
                        works.add(toLegWork(pb));
                    }
                }
                List<LegWorkVo> vos = LegWorkVo.Factory.convertList(works);
                if (vos != null) {
                    for (LegWorkVo vo : vos) {
                        // Records without a sign-in position cannot be placed on the map and are
                        // dropped, so there can be fewer markers than records.
                        if (vo.position == null) {
                            continue;
                        }
                        CrmMarkerVo marker = new CrmMarkerVo();
                        marker.position = new LatLng(vo.position.lat, vo.position.lon);
                        // The customer name is the title; when it is empty the map address is used
                        // instead.
                        marker.title = TextUtils.isEmpty(vo.customerName) ? vo.position.mapaddr : vo.customerName;
                        marker.customerId = vo.customerId;
                        marker.customerName = vo.customerName;
                        marker.customerDeleted = vo.customerDeleted;
                        marker.legworkId = vo.serverId;
                        marker.time = vo.workTime;
                        marker.contactServerId = vo.creatorId;
                        marker.contact = vo.creator;
                        markers.add(marker);
                    }
                }
                OnReturnResult<CrmMarkerVo> result = new OnReturnResult<CrmMarkerVo>();
                // The originating query goes back with the markers, so the receiver can tell which
                // region and time range they belong to.
                result.extra = query;
                result.dataList = markers;
                // Delivered through cb.deliver as an OnReturnResult rather than through
                // CallbackUtils.successCallback.
                cb.deliver(result);
            }
        }, ProtocolCodes.LW_SEARCH_LEGWORK_MAP, callback);
    }

    /**
     * 部门成员的外勤统计，每页 pageSize 人；offset 大于 0 时从 detail（上次的统计）中翻页。
     * depIds 中的 0 表示当前用户可查看的全部成员（外勤查看权限中的成员和部门成员）。callback 的 data 为 LegWorkMemberVo
     */
    public static void getMemberStatistics(ReplyQuery detail, long startTime, long endTime, List<Long> depIds,
                                           int offset, int pageSize, Callback callback) {
        long userId = MoaApplication.getInstance2().getCurrentUserId();
        // Later pages reuse the earlier statistics in detail and pass no member list; a positive
        // offset with null detail falls through and gathers members again as for a first page.
        if (offset > 0 && detail != null) {
            new StatisLoadTask(offset, userId, startTime, endTime, null, callback, pageSize, detail).start();
            return;
        }
        // A LinkedHashSet drops members who appear in several departments or in both permission
        // lists, while keeping the order they were found in.
        Set<Long> memberIds = new LinkedHashSet<Long>();
        GroupService2 groupService = new GroupService2();
        if (depIds != null) {
            for (Long gid : depIds) {
                if (gid == null) {
                    continue;
                }
                // A positive id adds that department's members; any other id (0 or negative) adds
                // the user's field-work viewing permission: its listed contacts plus the members
                // of its listed groups.
                if (gid > 0) {
                    addGroupMembers(groupService, gid, memberIds);
                } else {
                    try {
                        LegWorkPermission permission = LegWorkPermissionDao.INSTANCE.findPermission(userId,
                                LegWorkPermission.PermissionType.PERMISSION_LEG_WRK);
                        if (permission != null) {
                            if (permission.contactIds != null) {
                                memberIds.addAll(permission.contactIds);
                            }
                            if (permission.groupIds != null) {
                                for (Long g : permission.groupIds) {
                                    addGroupMembers(groupService, g, memberIds);
                                }
                            }
                        }
                    } catch (SQLException e) {
                        // A failed permission lookup is logged and skipped, so the statistics go
                        // ahead with whatever members were already gathered, possibly none.
                        AppLogger.error(TAG, "getMemberStatistics permission: " + e);
                    }
                }
            }
        }
        // First page: offset 0, the gathered member list and no earlier detail.
        new StatisLoadTask(0, userId, startTime, endTime, new ArrayList<Long>(memberIds), callback, pageSize, null).start();
    }

    /** 一个成员的外勤统计（depIds 为其所在的部门，只用于界面），参数同 getMemberStatistics */
    public static void getPersonMemberStatistics(ReplyQuery detail, long startTime, long endTime, long personId,
                                                 List<Long> depIds, int offset, int pageSize, Callback callback) {
        long userId = MoaApplication.getInstance2().getCurrentUserId();
        // Same paging rule as getMemberStatistics: a positive offset with detail continues from
        // detail and ignores personId.
        if (offset > 0 && detail != null) {
            new StatisLoadTask(offset, userId, startTime, endTime, null, callback, pageSize, detail).start();
            return;
        }
        List<Long> memberIds = new ArrayList<Long>(1);
        memberIds.add(personId);
        new StatisLoadTask(0, userId, startTime, endTime, memberIds, callback, pageSize, null).start();
    }

    private static void addGroupMembers(GroupService2 groupService, Long gid, Set<Long> out) {
        // A null id, an unknown group or a group with no member list adds nothing.
        if (gid == null) {
            return;
        }
        Group group = groupService.getGroup(gid);
        if (group != null && group.groupBlob != null && group.groupBlob.conSIds != null) {
            out.addAll(group.groupBlob.conSIds);
        }
    }

    /**
     * 外勤默认抄送人：mode 为 0 时先交本地存的（LOCALE），再交服务器的（NET，存入本地）；其他值只取服务器的。
     * SendingInfo 的 list 为 Contact。
     */
    public static void loadCopyToContacts(final int mode, final SendingListener listener) {
        if (listener == null) {
            return;
        }
        new BackgroundTask() {
            @Override
            public void run() {
                // Any mode other than 0 skips the local delivery, so only a NET delivery arrives.
                if (mode == 0) {
                    SendingInfo<Contact> local = new SendingInfo<Contact>();
                    local.channel = SendingChannel.LOCALE;
                    local.source = SendingChannel.LOCALE;
                    // The stored value is a comma-joined id string; ids not found in the local
                    // contacts are dropped, so the list can be shorter than the stored ids.
                    local.list = toContacts(parseIds(MoaApplication.getInstance2().getKvStore().getString(KEY_COPY_TO_IDS)));
                    local.dataList = local.list;
                    listener.deliver(local);
                }
                new ProtoRequest2() {
                    @Override
                    public Message buildRequest() {
                        return new PB_GetCcConfigReq();
                    }

                    @Override
                    public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                        PB_GetCcConfigRsp rsp = new Wire().parseFrom(in, PB_GetCcConfigRsp.class);
                        if (rsp.result == null || rsp.result == 0) {
                            // A missing spec_cc is treated as empty, which overwrites the stored
                            // list with an empty string.
                            List<Long> ids = rsp.spec_cc == null ? new ArrayList<Long>() : rsp.spec_cc;
                            // The server's ids are stored before they are resolved, so the next
                            // local read starts from the full server list even if some contacts
                            // are not yet known locally.
                            MoaApplication.getInstance2().getKvStore().putString(KEY_COPY_TO_IDS, TextUtils.join(",", ids));
                            CallbackUtils.successCallback(cb, toContacts(ids));
                        } else {
                            CallbackUtils.errorCallback(cb, rsp.result);
                        }
                    }
                }.send(SERVER_LEGWORK, ProtocolCodes.LW_GET_CC_CONFIG, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        SendingInfo<T> net = new SendingInfo<T>();
                        net.channel = SendingChannel.NET;
                        net.source = SendingChannel.NET;
                        net.error = info.error;
                        net.isError = info.error;
                        net.errorCode = info.errorCode;
                        // This reply carries dataList rather than data, so both dataList and list
                        // are copied from it.
                        net.dataList = info.dataList;
                        net.list = info.dataList;
                        listener.deliver(net);
                    }
                });
            }
        }.start();
    }

    private static List<Long> parseIds(String joined) {
        List<Long> ids = new ArrayList<Long>();
        // A null or empty stored string gives an empty list.
        if (TextUtils.isEmpty(joined)) {
            return ids;
        }
        for (String part : joined.split(",")) {
            try {
                // Parts are trimmed and bad parts are skipped with a log line; for example "5,
                // 9,x" gives [5, 9].
                ids.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                AppLogger.error(TAG, "bad copy-to id: " + part);
            }
        }
        return ids;
    }

    /** 本地通讯录中能找到的联系人 */
    private static List<Contact> toContacts(List<Long> ids) {
        List<Contact> contacts = new ArrayList<Contact>();
        // Null ids and ids with no local contact are skipped, and the order of found contacts is
        // kept.
        for (Long id : ids) {
            Contact c = id == null ? null : ContactService.getContact(id);
            if (c != null) {
                contacts.add(c);
            }
        }
        return contacts;
    }

    // ---------------- 本地记录和草稿 ----------------

    /** 按本地id读取，callback 的 data 为 LegWork */
    public static void queryByLocalId(int localId, Callback callback) {
        try {
            // A missing row is not an error: success is delivered with null data.
            CallbackUtils.successCallback(callback, LegWorkDao.INSTANCE.queryById(localId));
        } catch (SQLException e) {
            AppLogger.error(TAG, "queryByLocalId: " + e);
            CallbackUtils.sqlExceptionErrorCallback(callback);
        }
    }

    /** 只删除本地记录 */
    public static void deleteByLocalId(int localId, Callback callback) {
        try {
            // Deleting an id with no row still reports success, with the local id as data.
            LegWorkDao.INSTANCE.deleteById(LegWork.class, localId);
            CallbackUtils.successCallback(callback, localId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "deleteByLocalId: " + e);
            CallbackUtils.sqlExceptionErrorCallback(callback);
        }
    }

    /** 当前线程读取本地草稿，callback 的 dataList 为 LegWorkVo */
    public static void loadDrafts(Callback callback) {
        try {
            Dao<LegWork, Integer> dao = DaoResolver.daoFor(LegWork.class);
            List<LegWork> drafts = dao.queryBuilder().where().eq("f_data_type", LegWork.WorkType.DRAFT).query();
            CallbackUtils.successCallback(callback, LegWorkVo.Factory.convertList(drafts));
        } catch (SQLException e) {
            AppLogger.error(TAG, "loadDrafts: " + e);
            CallbackUtils.sqlExceptionErrorCallback(callback);
        }
    }

    /** 保存草稿，callback 的 data 为本地id */
    public static void createDraft(final LegWork draft, final Callback callback) {
        new BackgroundTask() {
            @Override
            public void run() {
                // The type is set to DRAFT before saving, so the queries that select or exclude
                // drafts see the row right away.
                draft.dataType = LegWork.WorkType.DRAFT;
                if (saveLocal(draft)) {
                    // The id is read after the save, so a new draft reports the id the table
                    // assigned.
                    CallbackUtils.successCallback(callback, draft.id);
                } else {
                    CallbackUtils.sqlExceptionErrorCallback(callback);
                }
            }
        }.start();
    }

    public static void removeDraft(final int draftId, final Callback callback) {
        new BackgroundTask() {
            @Override
            public void run() {
                // Runs deleteByLocalId on a background thread, so the callback is called from that
                // thread.
                deleteByLocalId(draftId, callback);
            }
        }.start();
    }

    /** 清除本地外勤缓存（含草稿） */
    public static void clearCache() {
        try {
            // A delete builder with no where clause removes every row, including drafts and unsent
            // records.
            DaoResolver.daoFor(LegWork.class).deleteBuilder().delete();
        } catch (SQLException e) {
            AppLogger.error(TAG, "clearCache: " + e);
        }
    }

    /** 按本地id存（新建或更新），失败返回 false */
    private static boolean saveLocal(LegWork work) {
        try {
            // createOrUpdate decides by the object's id: an id already in the table updates that
            // row, otherwise a new row is inserted.
            DaoResolver.daoFor(LegWork.class).createOrUpdate(work);
            return true;
        } catch (SQLException e) {
            AppLogger.error(TAG, "saveLocal: " + e);
            return false;
        }
    }

    /** 把服务器记录按服务器id存入本地，返回存入的 LegWork */
    private static LegWork saveFromServer(PB_Legwork pb) {
        LegWork work = toLegWork(pb);
        try {
            // Matching on server id keeps one local row per server record; copying the old local
            // id makes the save below update that row instead of adding a second one.
            LegWork old = LegWorkDao.INSTANCE.queryByServerId(work.serverId);
            if (old != null) {
                work.id = old.id;
                // locationTimes and replyCount are not set by toLegWork, so they are carried over
                // from the existing row.
                work.locationTimes = old.locationTimes;
                work.replyCount = old.replyCount;
            }
        } catch (SQLException e) {
            // If the lookup fails, the record is saved with the id toLegWork left, so
            // createOrUpdate inserts a new row.
            AppLogger.error(TAG, "saveFromServer: " + e);
        }
        saveLocal(work);
        return work;
    }

    /** 在后台线程发送（ProtoRequest2.send 在调用线程上阻塞） */
    private static void sendAsync(final ProtoRequest2 request, final int code, final Callback callback) {
        new BackgroundTask() {
            @Override
            public void run() {
                // Every request sent this way goes to service 55 with the given protocol code, and
                // the callback is called from the background thread.
                request.send(SERVER_LEGWORK, code, callback);
            }
        }.start();
    }

    // ---------------- 转换 ----------------

    /** 服务器外勤记录转为 LegWork（不存本地） */
    public static LegWork toLegWork(PB_Legwork pb) {
        LegWork work = new LegWork();
        // Missing numeric fields become 0, so a record with no lwid gets serverId 0.
        work.serverId = pb.lwid == null ? 0 : pb.lwid;
        // The creator's numeric uid is stored as its decimal string; a missing uid leaves
        // createdBy null.
        work.createdBy = pb.uid == null ? null : String.valueOf(pb.uid);
        work.lwtime = pb.lwtime == null ? 0 : pb.lwtime;
        work.customerId = pb.customer_id == null ? 0 : pb.customer_id;
        work.position = toPosition(pb.pos);
        work.signOutPosition = toPosition(pb.signout_pos);
        work.signOutTime = pb.signout_time == null ? 0 : pb.signout_time;
        work.smsUid = pb.sms_uid == null ? 0 : pb.sms_uid;
        work.createdTime = pb.publish_time == null ? 0 : pb.publish_time;
        work.updatedTime = pb.modify_time == null ? 0 : pb.modify_time;
        // The cc list is copied into a new list, and a missing cc becomes an empty list.
        work.ccList = pb.cc == null ? new ArrayList<Long>() : new ArrayList<Long>(pb.cc);
        work.attachments = new ArrayList<RichAttachment>();
        if (pb.atts != null) {
            for (PB_Attachment att : pb.atts) {
                RichAttachment a = new RichAttachment();
                a.serverId = att.id == null ? 0 : att.id;
                a.name = att.name;
                a.setType(att.type == null ? 0 : att.type);
                a.size = att.size == null ? 0 : att.size;
                // Attachment value and typeinfo go from ByteString to bytes; typeinfo is decoded
                // as UTF-8 text.
                a.value = att.value == null ? null : att.value.toByteArray();
                a.typeInfo = att.typeinfo == null ? null : new String(att.typeinfo.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
                work.attachments.add(a);
            }
        }
        // Every server record becomes a sent, non-draft record, which places it in pending and not
        // in history or current.
        work.dataType = LegWork.WorkType.NORMAL;
        work.sendStatus = SendStatus.SUCCESS;
        return work;
    }

    private static PB_Legwork toPb(LegWork work) {
        PB_Legwork pb = new PB_Legwork();
        // Zero or negative ids are left unset so the server sees a new record; the same rule
        // applies to customer, sign-out time and sms uid below.
        if (work.serverId > 0) {
            pb.lwid = work.serverId;
        }
        pb.lwtime = work.lwtime;
        if (work.customerId > 0) {
            pb.customer_id = work.customerId;
        }
        pb.pos = toPb(work.position);
        pb.signout_pos = toPb(work.signOutPosition);
        if (work.signOutTime > 0) {
            pb.signout_time = work.signOutTime;
        }
        if (work.smsUid > 0) {
            pb.sms_uid = work.smsUid;
        }
        // A null cc list is sent as empty; otherwise the work's own list is placed in the request.
        pb.cc = work.ccList == null ? new ArrayList<Long>() : work.ccList;
        List<PB_Attachment> atts = new ArrayList<PB_Attachment>();
        if (work.attachments != null) {
            for (RichAttachment a : work.attachments) {
                PB_Attachment att = new PB_Attachment();
                att.id = a.serverId;
                att.name = a.name;
                // An attachment with no type is sent as FILE.
                att.type = a.type == null ? RichAttachment.RichAttachmentType.FILE.value() : a.type.value();
                att.size = a.size;
                if (a.value != null) {
                    att.value = ByteString.of(a.value);
                }
                if (a.typeInfo != null) {
                    // ByteString.of on the typeInfo String encodes it as bytes, the opposite of
                    // the UTF-8 decoding in toLegWork.
                    att.typeinfo = ByteString.of(a.typeInfo);
                }
                atts.add(att);
            }
        }
        pb.atts = atts;
        return pb;
    }

    private static MapPosition toPosition(PB_MapPostion pos) {
        if (pos == null) {
            return null;
        }
        // Missing lat or lon become 0, while the map address is passed through even when null.
        return new MapPosition(pos.lat == null ? 0 : pos.lat, pos.lon == null ? 0 : pos.lon, pos.mapaddr);
    }

    /**
     * A null position stays null, so the request field is left unset rather than sent as 0,0.
     */
    private static PB_MapPostion toPb(MapPosition pos) {
        if (pos == null) {
            return null;
        }
        PB_MapPostion pb = new PB_MapPostion();
        pb.lat = pos.lat;
        pb.lon = pos.lon;
        pb.mapaddr = pos.mapaddr;
        return pb;
    }
}
