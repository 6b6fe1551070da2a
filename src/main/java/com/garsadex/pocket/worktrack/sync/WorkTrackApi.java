/*
 * Exposes work-track operations to the rest of the app, each built as a NetTask sent with the
 * SERVER code and a protocol command, plus cached reads of the permission and the two settings
 * held by WtSyncService. The cached getters wrap an existing cache entry as a local success and
 * otherwise call the matching WtSyncService fetch. Changing the user's own upload choice writes
 * the new value into the ordinary-setting cache and then lets WtUploadHelper reschedule its alarm.
 * Admin changes go through modifySetting or saveSettings, which re-fetch the admin setting before
 * reporting success. Methods that return CallbackInfo fill it from a callback passed to execute
 * and return it afterwards.
 */
package com.garsadex.pocket.worktrack.sync;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.common.service.net.NetTask.ResultProcessor;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.worktrack.PB_WtFrequencyGetReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtFrequencyGetRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtLocationTimeGetUserReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtLocationTimeGetUserRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSetting;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingCreateReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingCreateRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTime;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserLocationTimeGetReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserLocationTimeGetRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserTime;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.worktrack.pojo.WtUserTime;
import com.garsadex.pocket.worktrack.vo.WtSettingVo;
import com.garsadex.pocket.worktrack.vo.WtUserTimeLineVo;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingCtrl;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingModifyReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSettingModifyRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeCreateReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeCreateRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeDeleteReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeDeleteRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeGetListReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeGetListRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeModifyReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeModifyRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserSetSettingReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserSetSettingRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtPermit;
import com.garsadex.pocket.worktrack.pojo.WtSettingAdmin;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.vo.WorkTrackState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 外勤轨迹的接口：设置与权限（经 WtSyncService 的缓存），定位时间的增删改查，上报状态、频率与查看范围。
 * 返回 CallbackInfo 的方法是同步的，应在后台线程调用。
 */
public class WorkTrackApi {
    private static final String TAG = "WorkTrackApi";
    /**
     * Server code passed as the first argument of every setCommand call in this class.
     */
    private static final short SERVER = 87;

    /** 进入外勤轨迹时：后台刷新权限与两种设置 */
    public static void initialize() {
        // Runs the three fetches one after another on a single new thread, in the order
        // permission, ordinary setting, admin setting; their results are discarded here, so
        // callers wanting the data read it later through the getters.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WtSyncService.fetchPermission();
                WtSyncService.fetchOrdinarySetting();
                WtSyncService.fetchAdminSetting();
            }
        }, "WorkTrackApi.initialize").start();
    }

    // ---- 权限 ----

    /** 本地缓存的权限，没有缓存时从服务器取 */
    public static CallbackInfo<WtPermit> loadPermit() {
        // A cached permit is wrapped by local as a success; only a null cache triggers the
        // blocking fetch, whose result is returned as is, error included.
        WtPermit permit = WtSyncService.permissionSync.get();
        return permit != null ? local(permit) : WtSyncService.fetchPermission();
    }

    public static CallbackInfo<WtPermit> refreshPermit() {
        // Skips the cache entirely, for when the cached permit may be stale.
        return WtSyncService.fetchPermission();
    }

    // ---- 设置 ----

    /** @param forceNet true 时总是从服务器取，否则优先用本地缓存 */
    public static CallbackInfo<WtSettingOrdinary> getSettingOrdinary(boolean forceNet) {
        // Setting s to null when forceNet is true sends the same fallback below down the network
        // path; with forceNet false and a cached value, that value returns without any request.
        WtSettingOrdinary s = forceNet ? null : WtSyncService.ordinarySettingSync.get();
        return s != null ? local(s) : WtSyncService.fetchOrdinarySetting();
    }

    public static CallbackInfo<WtSettingOrdinary> refreshSettingOrdinary() {
        return WtSyncService.fetchOrdinarySetting();
    }

    public static CallbackInfo<WtSettingAdmin> getSettingAdmin(boolean forceNet) {
        // Same cache-or-fetch pattern as getSettingOrdinary, applied to the admin setting.
        WtSettingAdmin s = forceNet ? null : WtSyncService.adminSettingSync.get();
        return s != null ? local(s) : WtSyncService.fetchAdminSetting();
    }

    /** 只读本地缓存；allowNet 为 true 且没有缓存时再从服务器取 */
    public static CallbackInfo<WtSettingAdmin> getLocalSettingAdmin(boolean allowNet) {
        WtSettingAdmin s = WtSyncService.adminSettingSync.get();
        // Unlike getSettingAdmin, a missing cache with allowNet false is not fetched: local(null)
        // then returns error false with data null, so callers must null-check data rather than
        // rely on error.
        if (s == null && allowNet) {
            return WtSyncService.fetchAdminSetting();
        }
        return local(s);
    }

    /** 应用列表用的状态：有权限才显示，已同意上报且有定位时间为开启 */
    public static WorkTrackState queryState() {
        // Both calls may block on the network when their caches are empty, so this must not run on
        // the UI thread.
        WtPermit permit = loadPermit().data;
        WtSettingOrdinary ordinary = getSettingOrdinary(false).data;
        // Same test as WtUploadHelper.isTrackOpen, but against a setting that may have just been
        // fetched.
        boolean opened = ordinary != null && ordinary.time != null && ordinary.uploadLocation == 1;
        return new WorkTrackState(WtPermitUtil.hasPermission(permit), opened);
    }

    /**
     * Builds a success result around already-held data; errorCode and dataList stay at their
     * defaults.
     */
    private static <T> CallbackInfo<T> local(T data) {
        CallbackInfo<T> info = new CallbackInfo<T>();
        info.error = false;
        info.data = data;
        return info;
    }

    // ---- 本人的上报状态 ----

    /** 设置本人是否上报位置：1 同意，0 拒绝；成功后更新本地设置与上报服务 */
    public static void setReportState(final int state, Callback callback) {
        PB_WtUserSetSettingReq req = new PB_WtUserSetSettingReq();
        // state goes out unchanged as upload_location; nothing here limits it to 0 or 1.
        req.upload_location = state;
        new NetTask<PB_WtUserSetSettingReq, PB_WtUserSetSettingRsp>("setReportState")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_USER_SET_SETTING, PB_WtUserSetSettingRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtUserSetSettingRsp>() {
                    @Override
                    public Object process(PB_WtUserSetSettingRsp rsp, Object last, Callback uiCallback) {
                        // Order matters: the cache is updated first because refreshState reads it
                        // through isTrackOpen to decide between scheduling and clearing the alarm.
                        WtSyncService.modifyOrdinarySetting(state);
                        WtUploadHelper.refreshState();
                        // The UI callback receives the submitted state, not the response object.
                        CallbackUtils.successCallback(uiCallback, state);
                        return null;
                    }
                })
                .execute(callback);
    }

    /** 确认弹窗的结果：1 确认上报，0 取消 */
    public static void submitConfirmState(int state, Callback callback) {
        // The pending flag is cleared before the request is sent, so it stays cleared even if the
        // request fails.
        WtSyncService.locationPending = false;
        setReportState(state, callback);
    }

    // ---- 管理员设置 ----

    /** 可选的上报频率（分钟） */
    public static CallbackInfo<Integer> getFrequencyInfo() {
        // Filled inside deliver and returned after execute, so the caller sees results only if
        // execute has delivered before returning; the values arrive in dataList, not data.
        final CallbackInfo<Integer> result = new CallbackInfo<Integer>();
        new NetTask<PB_WtFrequencyGetReq, PB_WtFrequencyGetRsp>("getFrequencyInfo")
                .setRequest(new PB_WtFrequencyGetReq())
                .setCommand(SERVER, ProtocolCodes.WT_FREQUENCY_GET, PB_WtFrequencyGetRsp.class)
                .execute(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        result.error = info.error;
                        result.errorCode = info.errorCode;
                        PB_WtFrequencyGetRsp rsp = (PB_WtFrequencyGetRsp) info.data;
                        // A missing response or frequency list yields an empty list, so dataList
                        // is not null once deliver has run; the server list is copied.
                        result.dataList = rsp == null || rsp.frequencys == null
                                ? new ArrayList<Integer>() : new ArrayList<Integer>(rsp.frequencys);
                    }
                });
        return result;
    }

    public static void setFrequency(final int frequency, Callback callback) {
        PB_WtSettingCtrl ctrl = new PB_WtSettingCtrl();
        // The ctrl flag marks frequency as the field carried in this modify request; other setting
        // fields stay unset.
        ctrl.frequency = true;
        PB_WtSetting setting = new PB_WtSetting();
        setting.frequency = frequency;
        modifySetting("setFrequency", ctrl, setting, callback);
    }

    /** 保存可查看位置的范围；permissions 为修改后的完整列表 */
    public static void saveRangePermissions(List<LegWorkPermissionVo> permissions, ChangeType type, Callback callback) {
        // LinkedHashSet drops ids repeated across entries while keeping first-seen order, e.g. two
        // entries that both hold contacts 5 and 7 send pids [5, 7].
        Set<Long> pids = new LinkedHashSet<Long>();
        Set<Long> gids = new LinkedHashSet<Long>();
        // A null list sends both id lists empty; type is only logged and never reaches the
        // request.
        if (permissions != null) {
            for (LegWorkPermissionVo vo : permissions) {
                if (vo == null) {
                    continue;
                }
                for (Contact c : vo.contacts) {
                    pids.add(c.serverId);
                }
                for (Group g : vo.groups) {
                    gids.add(g.serverId);
                }
            }
        }
        AppLogger.info(TAG, "saveRangePermissions type=" + type + " pids=" + pids.size() + " gids=" + gids.size());
        PB_WtSettingCtrl ctrl = new PB_WtSettingCtrl();
        // Both flags are set even when one list is empty, so contacts and groups always travel
        // together as the full range.
        ctrl.pids = true;
        ctrl.gids = true;
        PB_WtSetting setting = new PB_WtSetting();
        setting.pids = new ArrayList<Long>(pids);
        setting.gids = new ArrayList<Long>(gids);
        modifySetting("saveRangePermissions", ctrl, setting, callback);
    }

    /**
     * Shared path for every admin-setting change: ctrl flags which fields of setting the request
     * carries.
     */
    private static void modifySetting(String tag, PB_WtSettingCtrl ctrl, PB_WtSetting setting, Callback callback) {
        PB_WtSettingModifyReq req = new PB_WtSettingModifyReq();
        req.ctrl = ctrl;
        req.setting = setting;
        new NetTask<PB_WtSettingModifyReq, PB_WtSettingModifyRsp>(tag)
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_SETTING_MODIFY, PB_WtSettingModifyRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtSettingModifyRsp>() {
                    @Override
                    public Object process(PB_WtSettingModifyRsp rsp, Object last, Callback uiCallback) {
                        // The admin setting is re-fetched before the UI callback fires, so a
                        // screen reacting to success reads a refreshed cache; the callback
                        // receives the raw response.
                        WtSyncService.fetchAdminSetting();
                        CallbackUtils.successCallback(uiCallback, rsp);
                        return null;
                    }
                })
                .execute(callback);
    }

    // ---- 定位时间 ----

    /** 全部定位时间，结果在 dataList */
    public static CallbackInfo<WtLocationTime> getLocationTimes() {
        // Same fill-then-return pattern as getFrequencyInfo; a null response passes null to
        // fromPbList.
        final CallbackInfo<WtLocationTime> result = new CallbackInfo<WtLocationTime>();
        new NetTask<PB_WtTimeGetListReq, PB_WtTimeGetListRsp>("getLocationTimes")
                .setRequest(new PB_WtTimeGetListReq())
                .setCommand(SERVER, ProtocolCodes.WT_TIME_GET_LIST, PB_WtTimeGetListRsp.class)
                .execute(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        result.error = info.error;
                        result.errorCode = info.errorCode;
                        PB_WtTimeGetListRsp rsp = (PB_WtTimeGetListRsp) info.data;
                        result.dataList = WtLocationTime.fromPbList(rsp == null ? null : rsp.times);
                    }
                });
        return result;
    }

    /** 新建定位时间，成功时回调新记录 */
    public static void createLocationTime(WtLocationTime time, Callback callback) {
        PB_WtTimeCreateReq req = new PB_WtTimeCreateReq();
        req.time = WtLocationTime.toPb(time);
        new NetTask<PB_WtTimeCreateReq, PB_WtTimeCreateRsp>("createLocationTime")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_TIME_CREATE, PB_WtTimeCreateRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtTimeCreateRsp>() {
                    @Override
                    public Object process(PB_WtTimeCreateRsp rsp, Object last, Callback uiCallback) {
                        // The success value is the record converted from the server's response,
                        // not the object that was passed in.
                        CallbackUtils.successCallback(uiCallback, WtLocationTime.fromPb(rsp.time));
                        return null;
                    }
                })
                .execute(callback);
    }

    /** 提交修改后的定位时间 */
    public static void commitRecord(WtLocationTime time, Callback callback) {
        PB_WtTimeModifyReq req = new PB_WtTimeModifyReq();
        req.time = WtLocationTime.toPb(time);
        // No result processor here or in deleteRecord, so the callback gets whatever NetTask
        // delivers by default for the response.
        new NetTask<PB_WtTimeModifyReq, PB_WtTimeModifyRsp>("commitRecord")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_TIME_MODIFY, PB_WtTimeModifyRsp.class)
                .execute(callback);
    }

    public static void deleteRecord(long recordId, Callback callback) {
        PB_WtTimeDeleteReq req = new PB_WtTimeDeleteReq();
        req.id = recordId;
        new NetTask<PB_WtTimeDeleteReq, PB_WtTimeDeleteRsp>("deleteRecord")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_TIME_DELETE, PB_WtTimeDeleteRsp.class)
                .execute(callback);
    }

    /** 定位时间是否仍有人使用：回调 Boolean，true 为有人使用 */
    public static void queryRecord(long recordId, Callback callback) {
        PB_WtLocationTimeGetUserReq req = new PB_WtLocationTimeGetUserReq();
        req.id = recordId;
        new NetTask<PB_WtLocationTimeGetUserReq, PB_WtLocationTimeGetUserRsp>("queryRecord")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_LOCATION_TIME_GET_USER, PB_WtLocationTimeGetUserRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtLocationTimeGetUserRsp>() {
                    @Override
                    public Object process(PB_WtLocationTimeGetUserRsp rsp, Object last, Callback uiCallback) {
                        // Only whether the pids list has entries matters: a null or empty list
                        // reports false, meaning no one uses the record.
                        CallbackUtils.successCallback(uiCallback, rsp.pids != null && !rsp.pids.isEmpty());
                        return null;
                    }
                })
                .execute(callback);
    }

    // ---- 首次设置与需定位的员工 ----

    /** 首次保存外勤轨迹设置：定位时间、上报频率与查看范围、各员工所用的定位时间；成功后刷新管理员设置 */
    public static void saveSettings(List<WtLocationTime> locationTimes, WtSettingVo settingVo,
                                    List<WtUserTime> userTimes, Callback callback) {
        PB_WtSettingCreateReq req = new PB_WtSettingCreateReq();
        // times is always a list, empty when locationTimes is null; null entries are skipped.
        req.times = new ArrayList<PB_WtTime>();
        if (locationTimes != null) {
            for (WtLocationTime t : locationTimes) {
                if (t != null) {
                    req.times.add(WtLocationTime.toPb(t));
                }
            }
        }
        PB_WtSetting setting = new PB_WtSetting();
        // With a null settingVo the setting is sent with none of its fields assigned.
        if (settingVo != null) {
            setting.frequency = settingVo.frequency;
            // Contact ids are copied directly, while groups are reduced to their serverId with
            // null groups skipped.
            setting.pids = new ArrayList<Long>(settingVo.contactIds);
            setting.gids = new ArrayList<Long>();
            for (Group g : settingVo.groups) {
                if (g != null) {
                    setting.gids.add(g.serverId);
                }
            }
        }
        req.setting = setting;
        List<PB_WtUserTime> pbTimes = WtUserTime.toProtoList(userTimes);
        // Falls back to an empty list so user_times is never null in the request.
        req.user_times = pbTimes != null ? pbTimes : new ArrayList<PB_WtUserTime>();
        new NetTask<PB_WtSettingCreateReq, PB_WtSettingCreateRsp>("saveSettings")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_SETTING_CREATE, PB_WtSettingCreateRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtSettingCreateRsp>() {
                    @Override
                    public Object process(PB_WtSettingCreateRsp rsp, Object last, Callback uiCallback) {
                        // As in modifySetting, the admin setting is re-fetched before success is
                        // reported.
                        WtSyncService.fetchAdminSetting();
                        CallbackUtils.successCallback(uiCallback, rsp);
                        return null;
                    }
                })
                .execute(callback);
    }

    /** 需定位的员工及各自的定位时间，结果在 dataList(WtUserTimeLineVo)；同步执行 */
    public static CallbackInfo<WtUserTimeLineVo> fetchUserTimeLines() {
        // Lines come back in dataList; on error or with no user_times, dataList is an empty list
        // rather than null.
        final CallbackInfo<WtUserTimeLineVo> result = new CallbackInfo<WtUserTimeLineVo>();
        new NetTask<PB_WtUserLocationTimeGetReq, PB_WtUserLocationTimeGetRsp>("fetchUserTimeLines")
                .setRequest(new PB_WtUserLocationTimeGetReq())
                .setCommand(SERVER, ProtocolCodes.WT_USER_LOCATION_TIME_GET, PB_WtUserLocationTimeGetRsp.class)
                .execute(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        result.error = info.error;
                        result.errorCode = info.errorCode;
                        PB_WtUserLocationTimeGetRsp rsp = (PB_WtUserLocationTimeGetRsp) info.data;
                        List<WtUserTimeLineVo> lines = new ArrayList<WtUserTimeLineVo>();
                        if (!info.error && rsp != null && rsp.user_times != null) {
                            List<WtLocationTime> times = WtLocationTime.fromPbList(rsp.location_times);
                            for (PB_WtUserTime ut : rsp.user_times) {
                                // Entries without a pid are dropped, since they cannot be tied to
                                // a contact.
                                if (ut == null || ut.pid == null) {
                                    continue;
                                }
                                WtUserTimeLineVo vo = new WtUserTimeLineVo();
                                vo.pid = ut.pid;
                                vo.serverId = ut.pid;
                                // The contact comes from the local roster lookup, not from the
                                // response.
                                vo.contact = ContactService.getContact(ut.pid);
                                // Linear search of the returned location times for the one whose
                                // id equals the user's: a user with id 3 gets the time with id 3,
                                // and a user with no id or no match keeps locationTime and record
                                // null.
                                if (ut.id != null && times != null) {
                                    for (WtLocationTime t : times) {
                                        if (t != null && t.id == ut.id) {
                                            vo.locationTime = t;
                                            // record and locationTime point to the same object.
                                            vo.record = t;
                                            break;
                                        }
                                    }
                                }
                                lines.add(vo);
                            }
                        }
                        result.dataList = lines;
                    }
                });
        return result;
    }

    /** 需定位的员工(加入新选的员工后)：完整名单交给服务器 */
    public static void saveUserTimes(List<Long> pids, Callback callback) {
        PB_WtSettingCtrl ctrl = new PB_WtSettingCtrl();
        ctrl.pids = true;
        PB_WtSetting setting = new PB_WtSetting();
        // The list is copied, so later edits by the caller don't alter the request; it must be the
        // complete list of employees.
        setting.pids = new ArrayList<Long>(pids);
        modifySetting("saveUserTimes", ctrl, setting, callback);
    }

    /** 从需定位的员工中去掉 removedPid：把其余员工的完整名单交给服务器 */
    public static void deleteUserTimes(long removedPid, List<Long> remainingPids, Callback callback) {
        // removedPid is only logged; the server sees the removal only because that pid is absent
        // from remainingPids.
        AppLogger.info(TAG, "deleteUserTimes pid=" + removedPid);
        PB_WtSettingCtrl ctrl = new PB_WtSettingCtrl();
        ctrl.pids = true;
        PB_WtSetting setting = new PB_WtSetting();
        // A null remainingPids sends an empty list.
        setting.pids = remainingPids != null ? new ArrayList<Long>(remainingPids) : new ArrayList<Long>();
        modifySetting("deleteUserTimes", ctrl, setting, callback);
    }
}
