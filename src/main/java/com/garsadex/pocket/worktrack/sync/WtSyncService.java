/*
 * Keeps three cached field-track values in step with the server: the admin setting, the
 * ordinary-user setting and the permit. Each lives in a static CrmConfigCache whose buildMessage,
 * sendRequest and handleResponse make up one round trip. A NetTask carries the request, its result
 * processor turns the protobuf reply into a pojo, and handleResponse merges that with the cached
 * value before passing it to callbackResult. handlePush maps a change push onto the fetch methods.
 * The modify methods edit the cached value in place and save it without contacting the server.
 */
package com.garsadex.pocket.worktrack.sync;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.CrmConfigCache;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.common.service.net.NetTask.ResultProcessor;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.worktrack.PB_WtChangePush;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPermitReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPermitRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingGetReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingGetRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSyncCtrl;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSyncReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSyncRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTime;
import com.garsadex.pocket.utils.tools.task.ProtoParser;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtEmptyEvent;
import com.garsadex.pocket.worktrack.pojo.WtPermit;
import com.garsadex.pocket.worktrack.pojo.WtSettingAdmin;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.state.WorkTrackFlags;
import com.garsadex.pocket.worktrack.util.WtSpUtils;
import com.squareup.wire.Message;
import org.greenrobot.eventbus.EventBus;

public class WtSyncService extends BaseService {

    private static final String TAG = "WtSyncService";

    /**
     * Admin setting cache; the request carries the cached version, and a reply whose version
     * equals the cached one keeps the cached object.
     */
    public static CrmConfigCache<WtSettingAdmin> adminSettingSync = new CrmConfigCache<WtSettingAdmin>(
            "sync_worktrack_admin_setting", 13, "sync_worktrack_admin_setting_failed",
            WtSettingAdmin.class, false) {
        @Override
        public Message buildMessage() {
            PB_WtSettingGetReq req = new PB_WtSettingGetReq();

            WtSettingAdmin admin = get();
            // Sends the cached version, or null when nothing is cached yet.
            req.version = admin != null ? admin.version : null;

            return req;
        }

        @Override
        protected void sendRequest(final Callback callback) {
            NetTask<PB_WtSettingGetReq, PB_WtSettingGetRsp> task = new NetTask<PB_WtSettingGetReq, PB_WtSettingGetRsp>(
                    "getAdminSetting");
            task.setRequest((PB_WtSettingGetReq) buildMessage())
                    .setCommand((short) 87, ProtocolCodes.WT_SETTING_GET, PB_WtSettingGetRsp.class)
                    .addResultProcessor(new ResultProcessor<PB_WtSettingGetRsp>() {
                        @Override
                        public Object process(PB_WtSettingGetRsp pb, Object arg1, Callback uiCallback) {
                            // A reply without a setting succeeds with no data, so handleResponse
                            // reaches callbackResult with a null setting.
                            if (pb.setting == null) {
                                CallbackUtils.successCallback(uiCallback);
                            } else {
                                CallbackUtils.successCallback(uiCallback, WtSettingAdmin.fromPb(pb.setting));
                            }
                            return null;
                        }
                    })
                    .execute(callback);
        }

        @Override
        protected <T> void handleResponse(CallbackInfo<T> info, Callback callback) {
            if (!info.error) {
                // The declaration of newSetting as null means an empty reply passes null on rather
                // than the cached value.
                WtSettingAdmin setting = (WtSettingAdmin) info.data, newSetting = null;
                if (info.data != null) {
                    // 版本未变时沿用缓存的设置
                    newSetting = get();
                    // With no cached setting, or with cached version 4 and reply version 5, the
                    // server object replaces the cache and its onlineCount is reset from the
                    // member list size, 0 when the list is null; otherwise the cached object is
                    // passed on unchanged.
                    if (newSetting == null || newSetting.version != setting.version) {
                        newSetting = setting;
                        newSetting.synced = true;
                        if (setting.members != null) {
                            newSetting.onlineCount = setting.members.size();
                        } else {
                            newSetting.onlineCount = 0;
                        }
                        newSetting.lastUploadTime = setting.lastUploadTime;
                        newSetting.version = setting.version;
                    }
                }
                AppLogger.debug(TAG, "Sync Admin Setting : " + (newSetting == null ? null : newSetting.toString()));
                callbackResult(callback, newSetting, null, Integer.valueOf(-1));
            } else {
                // Errors are forwarded with their code and the cache is left untouched.
                callbackError(callback, info.errorCode);
            }
        }
    };

    /**
     * Gate for opening the upload prompt; it starts true, and within this class it is only ever
     * set to true, by a need_location push.
     */
    public static boolean locationPending = true;
    /**
     * Ordinary-user setting cache, fetched through the sync command, which also drives the upload
     * prompt and the upload service.
     */
    public static CrmConfigCache<WtSettingOrdinary> ordinarySettingSync = new CrmConfigCache<WtSettingOrdinary>(
            "sync_worktrack_ordinary_setting", 14, "sync_worktrack_ordinary_setting_failed",
            WtSettingOrdinary.class, false) {
        @Override
        public Message buildMessage() {
            PB_WtSyncReq req = new PB_WtSyncReq();
            PB_WtSyncCtrl ctrl = new PB_WtSyncCtrl();
            // Every ctrl flag is set to true on each request.
            ctrl.upload_location = ctrl.location_time = ctrl.last_location_time = ctrl.frequency = true;
            WtSettingOrdinary ordinary = get();
            // The cached time's id and version are echoed back; with no cache or no cached time
            // the request has no time part.
            if (ordinary != null && ordinary.time != null) {
                PB_WtTime time = new PB_WtTime();
                time.id = ordinary.time.id;
                time.version = ordinary.time.version;
                req.time = time;
            }
            req.ctrl = ctrl;
            return req;
        }

        @Override
        protected void sendRequest(final Callback callback) {
            NetTask<PB_WtSyncReq, PB_WtSyncRsp> task = new NetTask<PB_WtSyncReq, PB_WtSyncRsp>("getOrdinarySetting");
            task.setRequest((PB_WtSyncReq) buildMessage())
                    .setCommand((short) 87, ProtocolCodes.WT_SYNC, PB_WtSyncRsp.class)
                    .addResultProcessor(new ResultProcessor<PB_WtSyncRsp>() {
                        @Override
                        public Object process(PB_WtSyncRsp pb, Object arg1, Callback uiCallback) {
                            // A reply without location_time succeeds with no data; handleResponse
                            // then passes null on and skips both the prompt and the service start.
                            if (pb.location_time == null) {
                                CallbackUtils.successCallback(uiCallback);
                            } else {
                                CallbackUtils.successCallback(uiCallback, WtSettingOrdinary.fromResponse(pb));
                            }
                            return null;
                        }
                    })
                    .execute(callback);
        }

        @Override
        protected <T> void handleResponse(CallbackInfo<T> info, Callback callback) {
            if (!info.error) {
                WtSettingOrdinary setting = (WtSettingOrdinary) info.data;

                // id和version相同时，取缓存的
                WtSettingOrdinary ordinary = get();
                // When the reply's time has the same id and version as the cached one (for example
                // id 7, version 3 in both), the cached time object is kept in place of the fresh
                // one.
                if (ordinary != null && ordinary.time != null && setting != null && setting.time != null
                        && setting.time.id == ordinary.time.id && setting.time.version == ordinary.time.version) {
                    setting.time = ordinary.time;
                }

                AppLogger.info(TAG, "Sync Ordinary Setting : " + (setting == null ? null : setting.toString()));
                // The result is delivered before the prompt or the upload service is touched, so
                // those side effects run after the callback.
                callbackResult(callback, setting, null, Integer.valueOf(-1));

                // An uploadLocation of -1 with a time set triggers the prompt; while the chooser's
                // all-members-chosen flag is set only the shown flag is set and no prompt opens.
                if (setting != null && setting.uploadLocation == -1 && setting.time != null) {
                    // Checked first, so the prompt never opens while the chooser's flag is set,
                    // whatever pendingAlert or locationPending hold.
                    if (MoaApplication.getInstance2().isAllMembersChosen()) {
                        WorkTrackFlags.alertShown = true;
                    } else if (!WorkTrackFlags.pendingAlert && locationPending) {
                        // The prompt receives the result of cloneOrdinarySetting rather than the
                        // setting just passed to callbackResult.
                        WorkTrackNavigator.showUploadPrompt(MoaApplication.getInstance2(), cloneOrdinarySetting(setting));
                    }
                }

                // Runs independently of the prompt branch: any successful sync that carries a time
                // wakes the upload service, whatever uploadLocation is.
                if (setting != null && setting.time != null) {
                    AppLogger.info(TAG, "同步普通用户设置成功-开启定位服务");
                    AppServiceWakeUpHelper.start2(ServiceTarget.WT_UPLOAD);
                }
            } else {
                callbackError(callback, info.errorCode);
            }
        }
    };

    /**
     * Permit cache; its request has no fields, so every sync asks for the full permit.
     */
    public static CrmConfigCache<WtPermit> permissionSync =
            new CrmConfigCache<WtPermit>("sync_worktrack_permission", 15,
                    "sync_worktrack_ordinary_setting_failed", WtPermit.class, false) {
                @Override
                public Message buildMessage() {
                    return new PB_WtGetPermitReq();
                }

                @Override
                protected void sendRequest(final Callback callback) {
                    NetTask<PB_WtGetPermitReq, PB_WtGetPermitRsp> task =
                            new NetTask<PB_WtGetPermitReq, PB_WtGetPermitRsp>("getPermission");
                    task.setRequest((PB_WtGetPermitReq) buildMessage())
                            .setCommand((short) 87, ProtocolCodes.WT_GET_PERMIT, PB_WtGetPermitRsp.class)
                            .addResultProcessor(new ResultProcessor<PB_WtGetPermitRsp>() {
                                @Override
                                public Object process(PB_WtGetPermitRsp pb, Object arg1, Callback uiCallback) {
                                    // Unlike the other two processors, there is no null check
                                    // here, so every successful reply is converted through
                                    // WtPermit.fromResponse.
                                    CallbackUtils.successCallback(uiCallback, WtPermit.fromResponse(pb));
                                    return null;
                                }
                            })
                            .execute(callback);
                }

                @Override
                protected <T> void handleResponse(CallbackInfo<T> info, Callback callback) {
                    if (!info.error) {
                        WtPermit setting = (WtPermit) info.data;

                        AppLogger.info(TAG, "Sync Permit : " + (info.data == null ? null : info.data.toString()));
                        callbackResult(callback, setting, null, Integer.valueOf(-1));

                        // The synced flag in shared preferences only flips from false to true
                        // here, the first time a sync returns a permission.
                        if (WtPermitUtil.hasPermission(setting) && !WtSpUtils.isPermitSynced()) {
                            AppLogger.info(TAG, "第一次同步到外勤轨迹相关权限，修改SP文件内容");
                            WtSpUtils.setPermitSynced(true);
                        }

                        // Posted after every successful permit sync, whatever the permit holds, so
                        // listeners re-read state; on error nothing is posted.
                        EventBus.getDefault().post(new WtEmptyEvent());
                    } else {
                        callbackError(callback, info.errorCode);
                    }
                }
            };

    /**
     * Only WT_CHANGE_PUSH is handled; any other cmd returns without doing anything.
     */
    public static void handlePush(int cmd, byte[] body) {
        if (cmd == ProtocolCodes.WT_CHANGE_PUSH) {
            try {
                // A parse failure or any exception below is logged and swallowed, so a bad push
                // never reaches the caller.
                PB_WtChangePush pb = ProtoParser.parse(body, PB_WtChangePush.class);
                if (pb != null) {
                    AppLogger.info(TAG, "handlePush : " + pb.toString());
                    // Push flags are boxed Booleans: a missing flag is null and counts as false.
                    if (pb.setting != null && pb.setting) {
                        fetchAdminSetting();
                    }
                    // The permission fetch is started first, and locationPending is reset before
                    // the ordinary fetch so that the fetch's response handling can show the prompt
                    // again.
                    if (pb.need_location != null && pb.need_location) {
                        fetchPermission();
                        locationPending = true;
                        fetchOrdinarySetting();
                    }
                    // A push carrying need_location together with frequency or location_time calls
                    // fetchOrdinarySetting twice.
                    if ((pb.frequency != null && pb.frequency) ||
                            (pb.location_time != null && pb.location_time)) {
                        fetchOrdinarySetting();
                    }
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "handlePush : PB_WtChangePush" + e.getMessage());
            }
        }
    }

    /**
     * Asks the server (a cached setting is not enough: a change was just made) and returns the
     * holder that the callback fills; if the server answers later, the caller sees an empty result.
     */
    public static CallbackInfo<WtSettingAdmin> fetchAdminSetting() {
        // The holder is returned at once; its fields change only when the callback runs, and each
        // outcome is logged.
        final CallbackInfo<WtSettingAdmin> result = new CallbackInfo<WtSettingAdmin>();
        adminSettingSync.fetch(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    result.error = true;
                    result.errorCode = info.errorCode;
                    AppLogger.info(TAG, "同步管理员设置失败-" + info.errorCode);
                } else {
                    result.error = false;
                    result.data = (WtSettingAdmin) info.data;
                    AppLogger.info(TAG, "同步管理员设置成功");
                }
            }
        }, false);
        return result;
    }

    /**
     * Uses load, as fetchPermission does, where fetchAdminSetting uses fetch; the returned holder
     * is filled only when the callback runs, and only failures are logged.
     */
    public static CallbackInfo<WtSettingOrdinary> fetchOrdinarySetting() {
        final CallbackInfo<WtSettingOrdinary> result = new CallbackInfo<WtSettingOrdinary>();
        ordinarySettingSync.load(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    result.error = true;
                    result.errorCode = info.errorCode;
                    AppLogger.info(TAG, "同步普通用户设置失败-" + info.errorCode);
                } else {
                    result.error = false;
                    result.data = (WtSettingOrdinary) info.data;
                }
            }
        }, false);
        return result;
    }

    /**
     * Same pattern as fetchOrdinarySetting, with the permit cache, and both outcomes logged.
     */
    public static CallbackInfo<WtPermit> fetchPermission() {
        final CallbackInfo<WtPermit> result = new CallbackInfo<WtPermit>();
        permissionSync.load(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (info.error) {
                    result.error = true;
                    result.errorCode = info.errorCode;
                    AppLogger.info(TAG, "同步外勤轨迹权限失败-" + info.errorCode);
                } else {
                    result.error = false;
                    result.data = (WtPermit) info.data;
                    AppLogger.info(TAG, "同步外勤轨迹权限成功");
                }
            }
        }, false);
        return result;
    }

    /**
     * 修改管理员设置
     */
    public static void modifyAdminSetting(int changeCount, int paramType, int changeType) {
        // paramType picks the field (0 onlineCount, 1 offlineCount, 2 lastUploadTime) and
        // changeType the operation (0 add, 1 subtract, 2 set); for example changeCount 3 with
        // types 0 and 0 turns onlineCount 5 into 8. paramType 2 honours only changeType 2, and
        // unknown values change nothing.
        WtSettingAdmin admin = adminSettingSync.get();
        // With nothing cached the call is a no-op and nothing is saved.
        if (admin != null) {
            switch (paramType) {
                case 0:
                    if (changeType == 0) {
                        admin.onlineCount += changeCount;
                    } else if (changeType == 1) {
                        admin.onlineCount -= changeCount;
                    } else if (changeType == 2) {
                        admin.onlineCount = changeCount;
                    }
                    break;
                case 1:
                    if (changeType == 0) {
                        admin.offlineCount += changeCount;
                    } else if (changeType == 1) {
                        admin.offlineCount -= changeCount;
                    } else if (changeType == 2) {
                        admin.offlineCount = changeCount;
                    }
                    break;
                case 2:
                    if (changeType == 2) {
                        admin.lastUploadTime = changeCount;
                    }
                    break;
            }

            AppLogger.info(TAG, "modifyAdminSetting{" +
                    "changeCount: " + changeCount + "," +
                    "paramType: " + paramType + "," +
                    "changeType: " + changeType +
                    "}");

            // Saved even when no field changed, and only locally; no request is sent.
            adminSettingSync.saveValue(admin, Integer.valueOf(-1));
        }
    }

    /**
     * 修改普通员工设置
     */
    public static void modifyOrdinarySetting(int uploadLocation) {
        // Changes only the cached copy and saves it; the server is not contacted, and a null cache
        // means nothing happens.
        WtSettingOrdinary ordinary = ordinarySettingSync.get();
        if (ordinary != null) {
            if (ordinary.uploadLocation != uploadLocation) {
                ordinary.uploadLocation = uploadLocation;
            }
            AppLogger.info(TAG, "modifyOrdinarySetting{" +
                    "upload_location:" + uploadLocation +
                    "}");
            ordinarySettingSync.saveValue(ordinary, Integer.valueOf(-1));
        }
    }

    /**
     * Delegates to VoHelper.applyRelations with the WtSettingOrdinary class and 2; used to hand
     * the upload prompt its setting.
     */
    public static WtSettingOrdinary cloneOrdinarySetting(WtSettingOrdinary setting) {
        return VoHelper.applyRelations(setting, WtSettingOrdinary.class, 2);
    }

}
